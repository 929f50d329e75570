// Stand-in for Minecraft 1.20.1's class_1266 (intermediary name; the local difficulty at a place): only what the mod calls.
package net.minecraft;

public class class_1266 {
    private final class_1267 difficulty;
    private final float localDifficulty;

    public class_1266(class_1267 difficulty, long timeOfDay, long inhabitedTime, float moonSize) {
        this.difficulty = difficulty;
        // Inhabited time and moon size are ignored here, and so is the scaling by difficulty that
        // Minecraft applies.
        this.localDifficulty = difficulty == class_1267.field_5801 ? 0.0F : 0.75F + Math.min(1.0F, timeOfDay / 1440000.0F) * 0.25F;
    }

    public class_1267 method_5454() { return difficulty; }
    public float method_5457() { return localDifficulty; }
}
