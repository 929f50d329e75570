// Stand-in for Minecraft 1.20.1's class_2622 (intermediary name; the packet updating a block entity on clients): only what the mod calls.
package net.minecraft;

public class class_2622 implements class_2596<class_2602> {
    private final class_2586 blockEntity;

    private class_2622(class_2586 blockEntity) { this.blockEntity = blockEntity; }

    /**
     * Holds the entity, not Minecraft's NBT copy.
     */
    public static class_2622 method_38585(class_2586 blockEntity) { return new class_2622(blockEntity); }

    public class_2586 blockEntity() { return blockEntity; }
}
