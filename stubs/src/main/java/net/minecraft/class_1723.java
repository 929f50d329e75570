// Stand-in for Minecraft 1.20.1's class_1723 (intermediary name; the player's own inventory screen handler): only what the mod calls.
package net.minecraft;

public class class_1723 extends class_1703 {
    public static final class_2960 field_21668 = new class_2960("minecraft", "textures/atlas/blocks.png");
    private final class_1657 owner;

    /**
     * The inventory and onServer are ignored and no slots are made.
     */
    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) { this.owner = owner; }

    public class_1657 owner() { return owner; }
}
