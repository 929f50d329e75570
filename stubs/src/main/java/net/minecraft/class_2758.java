// Stand-in for Minecraft 1.20.1's class_2758 (intermediary name; a whole-number block property with a range): only what the mod calls.
package net.minecraft;

public final class class_2758 {
    private final String name;
    private final int min, max;

    private class_2758(String name, int min, int max) {
        if (min < 0 || max <= min) throw new IllegalArgumentException("bad range " + min + ".." + max + " for " + name);
        this.name = name; this.min = min; this.max = max;
    }

    public static class_2758 method_11867(String name, int min, int max) { return new class_2758(name, min, max); }

    public String method_11899() { return name; }
    public int min() { return min; }
    public int max() { return max; }
    @Override public String toString() { return name; }
}
