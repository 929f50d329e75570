// Stand-in for the forgeport block snapshot: a position's block state, kept so a placement can be undone.
package com.zemobaki.forgeport.common.util;

import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5321;

public final class BlockSnapshot {
    private final class_5321<class_1937> dimension;
    private final class_1936 level;
    private final class_2338 pos;
    private final class_2680 replaced;

    private BlockSnapshot(class_5321<class_1937> dimension, class_1936 level, class_2338 pos, class_2680 replaced) {
        this.dimension = dimension;
        this.level = level;
        this.pos = pos.method_10062();
        this.replaced = replaced;
    }

    /** Records the state at pos now. */
    public static BlockSnapshot create(class_5321<class_1937> dimension, class_1936 level, class_2338 pos) {
        return new BlockSnapshot(dimension, level, pos, level.method_8320(pos));
    }

    public class_5321<class_1937> getDimension() {
        return dimension;
    }

    public class_1936 getLevel() {
        return level;
    }

    public class_2338 getPos() {
        return pos;
    }

    /** The state recorded when the snapshot was taken. */
    public class_2680 getReplacedBlock() {
        return replaced;
    }

    /** The state at the position now. */
    public class_2680 getCurrentState() {
        return level.method_8320(pos);
    }

    /** Puts the recorded state back (flag 3 updates neighbours and clients, 2 only clients). */
    public boolean restore(boolean force, boolean notifyNeighbors) {
        if (!force && getCurrentState() == replaced) {
            return false;
        }
        return level.method_8652(pos, replaced, notifyNeighbors ? 3 : 2);
    }
}
