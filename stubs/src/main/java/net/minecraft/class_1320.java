// Stand-in for Minecraft 1.20.1's class_1320 (intermediary name; an entity attribute such as max health): only what the mod calls.
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback;
    private boolean tracked;

    public class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }

    public double method_6169() { return fallback; }
    public double method_6165(double value) { return value; }
    public String method_26830() { return translationKey; }
    public boolean method_26834() { return tracked; }
    public class_1320 method_26829(boolean tracked) { this.tracked = tracked; return this; }
    @Override public String toString() { return translationKey; }
}
