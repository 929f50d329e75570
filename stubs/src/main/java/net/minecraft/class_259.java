// Stand-in for Minecraft 1.20.1's class_259 (intermediary name; factory of block shapes): only what the stand-in needs.
package net.minecraft;

import java.util.List;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private class_259() {}

    /** The empty shape. */
    public static class_265 method_1073() { return EMPTY; }

    /** The unit cube. */
    public static class_265 method_1077() { return FULL; }

    /** A box in block units (0..1). */
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        // No min-not-above-max check here; Minecraft throws IllegalArgumentException then.
        return new class_265(List.of(new class_238(x1, y1, z1, x2, y2, z2)));
    }
}
