// Stand-in for Minecraft 1.20.1's class_1738 (intermediary name; a piece of armour): only what the mod calls.
package net.minecraft;

public class class_1738 extends class_1792 {
    private final class_1741 material;
    private final int protection;

    /**
     * Protection is passed in directly; the game's constructor takes an armour type and reads
     * protection from the material.
     */
    public class_1738(class_1741 material, int protection, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
        this.protection = protection;
    }

    public class_1741 method_7686() { return material; }

    public int method_7687() { return protection; }
}
