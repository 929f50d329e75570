// Stand-in for Minecraft 1.20.1's class_1702 (intermediary name; a player's hunger: food level, saturation, exhaustion): only what the mod calls.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float exhaustion;
    private int foodTickTimer;

    public int method_7586() { return foodLevel; }
    public void method_7580(int level) { this.foodLevel = Math.max(0, Math.min(20, level)); }
    public float method_7589() { return saturation; }
    public void method_7581(float saturation) { this.saturation = Math.max(0.0F, Math.min(saturation, foodLevel)); }
    public float method_35219() { return exhaustion; }
    public boolean method_7587() { return foodLevel < 20; }

    /** Eats food worth this much hunger and saturation. */
    public void method_7585(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturation = Math.min(saturation + food * saturationModifier * 2.0F, foodLevel);
    }

    public void method_7583(float exhaustion) { this.exhaustion = Math.min(this.exhaustion + exhaustion, 40.0F); }

    /** One tick: exhaustion eats saturation then food; full food heals, empty food hurts. */
    public void method_7588(class_1657 player) {
        if (exhaustion > 4.0F) {
            exhaustion -= 4.0F;
            if (saturation > 0.0F) saturation = Math.max(saturation - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        // Only the 80-tick heal is kept; the game also heals faster from saturation when food is
        // 20.
        if (foodLevel >= 18 && player.method_6032() > 0 && player.method_6032() < player.method_6063()) {
            if (++foodTickTimer >= 80) {
                player.method_6025(1.0F);
                method_7583(6.0F);
                foodTickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++foodTickTimer >= 80) {
                // Starving stops at 10 health here whatever the difficulty; the game stops at 1 on
                // normal and never on hard.
                if (player.method_6032() > 10.0F) player.method_5643(player.method_48923().method_48829(), 1.0F);
                foodTickTimer = 0;
            }
        } else foodTickTimer = 0;
    }
}
