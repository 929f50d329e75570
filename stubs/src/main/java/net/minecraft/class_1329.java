// Stand-in for Minecraft 1.20.1's class_1329 (intermediary name; an attribute clamped to a range): only what the mod calls.
package net.minecraft;

public class class_1329 extends class_1320 {
    protected double minValue;
    protected double maxValue;

    public class_1329(String translationKey, double fallback, double min, double max) {
        super(translationKey, fallback);
        // Unlike the game, bad bounds or a bad fallback are not rejected here.
        this.minValue = min;
        this.maxValue = max;
    }

    public double method_35061() { return minValue; }
    public double method_35062() { return maxValue; }

    @Override
    public double method_6165(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }
}
