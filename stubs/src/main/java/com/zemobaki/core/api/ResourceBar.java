// Stand-in for the ZemoBaki Core powers framework's ResourceBar: a named 0..max bar a power shows (energy, momentum...).
package com.zemobaki.core.api;

/** A bar's definition; each player's value is held by the framework and reported in the {@link View}. */
public final class ResourceBar {
    /** Where the HUD draws the bar. */
    public enum Placement { MOVES, HOTBAR }

    public final String id;
    public final String name;
    public final int color;
    public final float max;
    public final float start;
    public final Placement placement;

    private ResourceBar(Builder b) {
        this.id = b.id;
        this.name = b.name;
        this.color = b.color;
        this.max = b.max;
        this.start = Math.max(0, Math.min(b.max, b.start));
        this.placement = b.placement;
    }

    public static Builder builder(String id, String name) { return new Builder(id, name); }

    /** The value held in range 0..max. */
    public float clamp(float value) {
        if (Float.isNaN(value)) return start;
        return Math.max(0, Math.min(max, value));
    }

    public static final class Builder {
        private final String id;
        private final String name;
        private int color = 0xFFFFFF;
        private float max = 100F;
        private float start;
        private Placement placement = Placement.MOVES;

        private Builder(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public Builder color(int color) { this.color = color; return this; }

        public Builder max(float max) { this.max = max; return this; }

        public Builder start(float start) { this.start = start; return this; }

        public Builder placement(Placement placement) { this.placement = placement; return this; }

        public ResourceBar build() { return new ResourceBar(this); }
    }
}
