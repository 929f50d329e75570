// Stand-in for Minecraft 1.20.1's class_1571 (intermediary name; a ghast: floats and shoots fireballs): only what the mod calls.
package net.minecraft;

public class class_1571 extends class_1308 implements class_1569 {
    private boolean shooting;

    public class_1571(class_1299<? extends class_1571> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_7050() { return shooting; }
    public void method_7048(boolean shooting) { this.shooting = shooting; }
}
