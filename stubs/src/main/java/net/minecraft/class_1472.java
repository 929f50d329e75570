// Stand-in for Minecraft 1.20.1's class_1472 (intermediary name; a sheep and its wool colour): only what the mod calls.
package net.minecraft;

public class class_1472 extends class_1429 {
    private class_1767 color = class_1767.field_7952;

    public class_1472(class_1299<? extends class_1472> type, class_1937 world) {
        super(type, world);
    }

    public class_1767 method_6633() { return color; }
    public void method_6631(class_1767 color) { this.color = color; }
}
