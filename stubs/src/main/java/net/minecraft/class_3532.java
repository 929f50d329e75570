// Stand-in for Minecraft 1.20.1's class_3532 (intermediary name; maths helpers): only what the mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /**
     * These call Math.sin and Math.cos directly, while the game reads a precomputed sine table, so
     * results can differ slightly.
     */
    public static float method_15374(float r) { return (float) Math.sin(r); }
    public static float method_15362(float r) { return (float) Math.cos(r); }
    public static float method_15355(float v) { return (float) Math.sqrt(v); }
    public static double method_15349(double y, double x) { return Math.atan2(y, x); }
    public static float method_15379(float v) { return Math.abs(v); }

    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static int method_15375(float v) { return (int) Math.floor(v); }
    public static int method_15384(double v) { return (int) Math.ceil(v); }
    public static int method_15386(float v) { return (int) Math.ceil(v); }

    public static int method_15340(int v, int lo, int hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float method_15363(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double method_15350(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float method_16439(float t, float a, float b) { return a + t * (b - a); }
    public static double method_16436(double t, double a, double b) { return a + t * (b - a); }
    public static float method_17821(float t, float a, float b) { return a + t * method_15393(b - a); }

    /** Positive remainder. */
    public static float method_15341(float a, float m) { return (a % m + m) % m; }
    /** Angle in degrees wrapped to [-180, 180). */
    public static float method_15393(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
    /** Moves from towards to by at most step. */
    public static float method_15348(float from, float to, float step) {
        step = Math.abs(step);
        return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
    }
    /** Moves an angle in degrees towards another along the shorter way, by at most step. */
    public static float method_15388(float from, float to, float step) {
        float d = method_15393(to - from);
        return from + method_15363(d, -Math.abs(step), Math.abs(step));
    }

    /** Hue, saturation, value in 0..1 to packed 0xRRGGBB. */
    public static int method_15369(float h, float s, float v) {
        // The hue is wrapped into 0..1 first, so -0.25 acts as 0.75; the game's version does no
        // wrapping and throws when a negative hue misses its six cases.
        float hh = (h - (float) Math.floor(h)) * 6f;
        int i = (int) hh % 6;
        float f = hh - (int) hh;
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return method_15340((int) (r * 255), 0, 255) << 16 | method_15340((int) (g * 255), 0, 255) << 8 | method_15340((int) (b * 255), 0, 255);
    }
}
