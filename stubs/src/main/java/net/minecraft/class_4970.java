// Stand-in for Minecraft 1.20.1's class_4970 (intermediary name; the common base of blocks): only what the mod calls.
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_2251 field_23155; // settings

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    /** Shape used for outlines and ray casts: a full cube unless a block says otherwise. */
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    /** Shape used for collisions: the outline shape, or empty for blocks without collision. */
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return field_23155.collidable ? method_9530(state, level, pos, context) : class_259.method_1073();
    }

    /** Whether the block can stand at a position. */
    public boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
        return true;
    }

    /** The state after a neighbour changed; unchanged by default. */
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 level,
            class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    /** Called when an entity is inside the block. */
    public void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
    }

    /** Whether mobs may path through the block: only where it does not collide. */
    public boolean method_9516(class_2680 state, class_1922 level, class_2338 pos, class_10 type) {
        // Minecraft decides by path type instead: land and air pass through any state that is not
        // a full cube, water only where the fluid is water.
        return !field_23155.collidable;
    }

    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** A scheduled tick. */
    public void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
    }

    /** Builder of block settings. */
    public static class class_2251 {
        float hardness = 0.0F;
        float resistance = 0.0F;
        class_2498 sounds = class_2498.field_11544;
        class_3620 mapColor = class_3620.field_16008;
        ToIntFunction<class_2680> luminance = s -> 0;
        boolean collidable = true;
        boolean opaque = true;
        boolean toolRequired = false;
        boolean dropsNothing = false;
        boolean randomTicks = false;
        boolean replaceable = false;
        boolean burnable = false;
        boolean air = false;
        float slipperiness = 0.6F;
        float velocityMultiplier = 1.0F;
        float jumpVelocityMultiplier = 1.0F;
        class_3619 pistonBehavior = class_3619.field_15974;
        /**
         * Every spawn is allowed here; Minecraft's default allows it only on a block with a solid
         * top face that emits light below 14.
         */
        class_4973<class_1299<?>> allowsSpawning = (s, w, p, t) -> true;
        class_4972 emissive = (s, w, p) -> false;

        public static class_2251 method_9637() { return new class_2251(); }

        /** A copy of another block's settings. */
        public static class_2251 method_9630(class_4970 block) {
            class_2251 o = block.field_23155, s = new class_2251();
            s.hardness = o.hardness; s.resistance = o.resistance; s.sounds = o.sounds; s.mapColor = o.mapColor;
            s.luminance = o.luminance; s.collidable = o.collidable; s.opaque = o.opaque; s.toolRequired = o.toolRequired;
            s.dropsNothing = o.dropsNothing; s.randomTicks = o.randomTicks; s.replaceable = o.replaceable; s.burnable = o.burnable; s.air = o.air;
            s.slipperiness = o.slipperiness; s.velocityMultiplier = o.velocityMultiplier;
            s.jumpVelocityMultiplier = o.jumpVelocityMultiplier; s.pistonBehavior = o.pistonBehavior;
            s.allowsSpawning = o.allowsSpawning; s.emissive = o.emissive;
            return s;
        }

        public class_2251 method_31710(class_3620 color) { mapColor = color; return this; }
        public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; this.resistance = Math.max(0.0F, resistance); return this; }
        public class_2251 method_9632(float strength) { return method_9629(strength, strength); }
        public class_2251 method_9626(class_2498 sounds) { this.sounds = sounds; return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
        public class_2251 method_22488() { opaque = false; return this; }
        public class_2251 method_9634() { collidable = false; opaque = false; return this; }
        public class_2251 method_42327() { dropsNothing = true; return this; }
        public class_2251 method_29292() { toolRequired = true; return this; }
        public class_2251 method_9640() { randomTicks = true; return this; }
        public class_2251 method_51371() { replaceable = true; return this; }
        public class_2251 method_50013() { burnable = true; return this; }
        /** Marks the block as air (stand-in only). */
        class_2251 air() { air = true; collidable = false; opaque = false; replaceable = true; return this; }
        public class_2251 method_9628(float slipperiness) { this.slipperiness = slipperiness; return this; }
        public class_2251 method_23351(float multiplier) { velocityMultiplier = multiplier; return this; }
        public class_2251 method_23352(float multiplier) { jumpVelocityMultiplier = multiplier; return this; }
        public class_2251 method_50012(class_3619 behavior) { pistonBehavior = behavior; return this; }
        public class_2251 method_26235(class_4973<class_1299<?>> predicate) { allowsSpawning = predicate; return this; }
        public class_2251 method_26249(class_4972 predicate) { emissive = predicate; return this; }
    }

    /** A test on a block state at a position. */
    @FunctionalInterface
    public interface class_4972 {
        boolean test(class_2680 state, class_1922 level, class_2338 pos);
    }

    /** A test on a block state at a position with one more value. */
    @FunctionalInterface
    public interface class_4973<A> {
        boolean test(class_2680 state, class_1922 level, class_2338 pos, A value);
    }
}
