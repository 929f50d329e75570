// Stand-in for Minecraft 1.20.1's class_3965 (intermediary name; a ray hit on a block, or a miss): only what the mod calls.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean missed, inside;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside) { this(false, pos, side, blockPos, inside); }

    private class_3965(boolean missed, class_243 pos, class_2350 side, class_2338 blockPos, boolean inside) {
        super(pos);
        this.missed = missed; this.side = side; this.blockPos = blockPos; this.inside = inside;
    }

    /** A miss that ended at pos. */
    public static class_3965 miss(class_243 pos, class_2350 side, class_2338 blockPos) { return new class_3965(true, pos, side, blockPos, false); }

    @Override public class_240 method_17783() { return missed ? class_240.field_1333 : class_240.field_1332; }
    public class_2338 method_17777() { return blockPos; }
    public class_2350 method_17780() { return side; }
    public boolean inside() { return inside; }
}
