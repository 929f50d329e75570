// Stand-in for Minecraft 1.20.1's class_315 (intermediary name; the game options): only what the mod
// calls. Key bindings, perspective, the hidden-HUD flag, a few values and per-category volumes.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_315 {
    public final class_304 field_1903 = new class_304("key.jump", 32, "key.categories.movement");
    public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");
    public final class_304 field_1894 = new class_304("key.forward", 87, "key.categories.movement");
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
    public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1672, 2, "key.categories.gameplay");
    public final class_304 field_1869 = new class_304("key.drop", 81, "key.categories.inventory");
    public final class_304 field_1831 = new class_304("key.swapOffhand", 70, "key.categories.inventory");
    public final class_304 field_1822 = new class_304("key.inventory", 69, "key.categories.inventory");
    public final class_304 field_1824 = new class_304("key.togglePerspective", 294, "key.categories.misc");
    public final class_304[] field_1852 = new class_304[9]; // hotbar slots
    public boolean field_1842; // HUD hidden
    private class_5498 perspective = class_5498.field_26664;
    private final Option<Boolean> bobView = new Option<>(true);
    private final Option<Boolean> entityShadows = new Option<>(true);
    private final Option<Double> distortionEffectScale = new Option<>(1.0);
    private final Option<Integer> fov = new Option<>(70);
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);

    public class_315() {
        for (int i = 0; i < 9; i++) field_1852[i] = new class_304("key.hotbar." + (i + 1), 49 + i, "key.categories.inventory");
    }

    /** One option value. */
    public static final class Option<T> {
        private T value;

        Option(T value) { this.value = value; }

        public T method_41753() { return value; }

        /**
         * Stores any value as given; the game's option validates it, falls back to the default
         * when it is invalid, and runs its change callback.
         */
        public void set(T value) { this.value = value; }
    }

    public class_5498 method_31044() { return perspective; }

    public void method_31043(class_5498 perspective) { this.perspective = perspective; }

    /** View bobbing. */
    public Option<Boolean> method_42448() { return bobView; }

    /** Entity shadows. */
    public Option<Boolean> method_42435() { return entityShadows; }

    /** Screen distortion effect scale. */
    public Option<Double> method_42454() { return distortionEffectScale; }

    /** Field of view in degrees. */
    public Option<Integer> method_41808() { return fov; }

    /** Volume of a sound category (0..1). */
    public float method_1630(class_3419 category) { return volumes.getOrDefault(category, 1.0f); }

    public void setVolume(class_3419 category, float volume) { volumes.put(category, Math.max(0f, Math.min(1f, volume))); }
}
