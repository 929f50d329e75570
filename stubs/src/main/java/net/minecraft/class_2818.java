// Stand-in for Minecraft 1.20.1's class_2818 (intermediary name; a loaded chunk): only what the mod calls.
package net.minecraft;

import java.util.Map;

/** A 16-wide column of a level. */
public class class_2818 {
    private final class_1937 level;
    private final class_1923 pos;

    public class_2818(class_1937 level, class_1923 pos) {
        this.level = level;
        this.pos = pos;
    }

    public class_1923 method_12004() { return pos; }

    public class_1937 method_12200() { return level; }

    /** Index of a section height in method_12006 (negative or too large outside the level). */
    public int method_31603(int sectionY) { return sectionY - level.method_32891(); }

    /** The sections from the bottom of the level up. */
    public class_2826[] method_12006() {
        // Builds fresh views over the level on each call; Minecraft returns the chunk's own stored
        // sections.
        int n = level.method_31597() - level.method_32891();
        class_2826[] out = new class_2826[n];
        for (int i = 0; i < n; i++) out[i] = new class_2826(level, pos.field_9181, level.method_32891() + i, pos.field_9180);
        return out;
    }

    /** The block entities in this chunk by position. */
    public Map<class_2338, class_2586> method_12214() {
        return level.blockEntitiesIn(pos.field_9181, pos.field_9180);
    }
}
