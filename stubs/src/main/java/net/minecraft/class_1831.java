// Stand-in for Minecraft 1.20.1's class_1831 (intermediary name; an item made of a tool material): only what the mod calls.
package net.minecraft;

public class class_1831 extends class_1792 {
    private final class_1834 material;

    public class_1831(class_1834 material, class_1792.class_1793 settings) {
        super(settings.method_7898(material.durability));
        this.material = material;
    }

    public class_1834 method_8022() { return material; }
}
