// Stand-in for Minecraft 1.20.1's class_2826 (intermediary name; a 16x16x16 section of a chunk): only what the mod calls.
package net.minecraft;

import java.util.function.Predicate;

/** A view of one section of a level's block map. */
public class class_2826 {
    private final class_1937 level;
    private final int baseX, baseY, baseZ;

    public class_2826(class_1937 level, int chunkX, int sectionY, int chunkZ) {
        this.level = level;
        this.baseX = chunkX << 4;
        this.baseY = sectionY << 4;
        this.baseZ = chunkZ << 4;
    }

    public class_2680 method_12254(int x, int y, int z) {
        return level.method_8320(new class_2338(baseX + x, baseY + y, baseZ + z));
    }

    /** Whether any state in the section passes the test. */
    public boolean method_19523(Predicate<class_2680> test) {
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (test.test(level.method_8320(p.method_10103(baseX + x, baseY + y, baseZ + z)))) return true;
        return false;
    }

    /** Only air. */
    public boolean method_38292() {
        // Scans all 4096 positions; Minecraft reads a kept count of non-air blocks.
        return !method_19523(s -> !s.method_26215());
    }
}
