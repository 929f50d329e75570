// Stand-in for Minecraft 1.20.1's class_2680 (intermediary name; a block with its property values): only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per block and combination of property values (made by the block's
 * StateHolder), so states compare by identity. A property never set reads as its first value.
 */
public final class class_2680 {
    private final class_2248 block;
    private final Map<Object, Object> values;
    final int id;

    class_2680(class_2248 block, Map<Object, Object> values, int id) {
        this.block = block;
        this.values = values;
        this.id = id;
    }

    public class_2248 method_26204() { return block; }

    public boolean method_27852(class_2248 other) { return block == other; }

    public boolean method_26215() { return block.field_23155.air; }

    public boolean method_26164(class_6862<class_2248> tag) { return class_2248.isIn(block, tag); }

    // --- properties ---------------------------------------------------------------------

    public boolean method_11654(class_2746 property) {
        Object v = values.get(property);
        return v instanceof Boolean b && b;
    }

    public int method_11654(class_2758 property) {
        Object v = values.get(property);
        return v instanceof Integer i ? i : property.min();
    }

    public class_2350 method_11654(class_2753 property) {
        Object v = values.get(property);
        return v instanceof class_2350 d ? d : property.values().get(0);
    }

    public <T extends Enum<T>> T method_11654(class_2754<T> property) {
        Object v = values.get(property);
        return v == null ? property.first() : property.method_11902().cast(v);
    }

    /** This state with one property changed. */
    public class_2680 method_11657(Object property, Object value) {
        // Any property is accepted here, even one the block lacks or a disallowed value; Minecraft
        // throws IllegalArgumentException for both.
        if (java.util.Objects.equals(values.get(property), value)) return this;
        Map<Object, Object> next = new HashMap<>(values);
        next.put(property, value);
        return block.field_10647.state(next);
    }

    public boolean method_28498(Object property) { return values.containsKey(property); }

    /** This state with a property moved on to its next value. */
    public class_2680 method_28493(Object property) {
        Object v = values.get(property);
        if (property instanceof class_2746) return method_11657(property, !(v instanceof Boolean b && b));
        if (property instanceof class_2753) {
            class_2350 d = v instanceof class_2350 dd ? dd : class_2350.field_11043;
            class_2350[] all = class_2350.values();
            // Cycles all six directions, so a horizontal facing can reach up or down; Minecraft
            // cycles only the property's values.
            return method_11657(property, all[(d.ordinal() + 1) % all.length]);
        }
        if (property instanceof class_2754<?> e) {
            Object[] all = e.method_11902().getEnumConstants();
            int i = v == null ? 0 : ((Enum<?>) v).ordinal();
            return method_11657(property, all[(i + 1) % all.length]);
        }
        // No wrap at the maximum here; Minecraft goes back to the property's lowest value.
        return method_11657(property, (v instanceof Integer i ? i : 0) + 1);
    }

    // --- what the block is made of ------------------------------------------------------------

    public class_3610 method_26227() { return block.fluidState(this); }

    public class_2498 method_26231() { return block.field_23155.sounds; }

    public float method_26214(class_1922 level, class_2338 pos) { return block.field_23155.hardness; }

    public class_3620 method_26205(class_1922 level, class_2338 pos) { return block.field_23155.mapColor; }

    public int method_26213() { return block.field_23155.luminance.applyAsInt(this); }

    /** Collides and is not a fluid. */
    public boolean method_51367() { return !method_26215() && block.field_23155.collidable && !(block instanceof class_2404); }

    public boolean method_29291() { return block.field_23155.toolRequired; }

    public boolean method_45474() { return block.field_23155.replaceable || method_26215() || block instanceof class_2404; }

    public boolean method_31709() { return block instanceof class_2237; }

    public class_2464 method_26217() { return block.method_9604(this); }

    public class_265 method_26220(class_1922 level, class_2338 pos) {
        return block.method_9549(this, level, pos, class_3726.method_16194());
    }

    public class_265 method_26218(class_1922 level, class_2338 pos) {
        return block.method_9530(this, level, pos, class_3726.method_16194());
    }

    /** A full solid cube: collides, is opaque and is not a fluid. */
    boolean fullCube() {
        return !method_26215() && block.field_23155.collidable && block.field_23155.opaque && !(block instanceof class_2404)
                && block.method_9530(this, null, class_2338.field_10980, class_3726.method_16194()) == class_259.method_1077();
    }

    /**
     * The side is ignored: only a full opaque cube counts, whereas Minecraft checks that face's
     * own shape.
     */
    public boolean method_26206(class_1922 level, class_2338 pos, class_2350 side) { return fullCube(); }

    public boolean method_26216(class_1922 level, class_2338 pos) { return fullCube(); }

    public boolean method_26234(class_1922 level, class_2338 pos) { return fullCube(); }

    public boolean method_26212(class_1922 level, class_2338 pos) { return fullCube(); }

    public boolean method_26184(class_4538 level, class_2338 pos) { return block.method_9558(this, level, pos); }

    public void method_26192(class_3218 level, class_2338 pos, class_5819 random) { block.method_9588(this, level, pos, random); }

    /** Tells the six neighbours that this position changed. */
    public void method_30101(class_1936 level, class_2338 pos, int flags) {
        // Levels that are not class_1937 get no updates here; Minecraft's version works on any
        // class_1936.
        if (!(level instanceof class_1937 l)) return;
        for (class_2350 d : class_2350.values()) {
            class_2338 n = pos.method_10093(d);
            class_2680 ns = l.method_8320(n);
            class_2680 updated = ns.method_26204().method_9559(ns, d.method_10153(), this, l, n, pos);
            if (updated != ns) l.method_8652(n, updated, flags);
        }
    }

    // --- Forge extensions ---------------------------------------------------------------------

    public boolean isFlammable(class_1922 level, class_2338 pos, class_2350 face) { return block.field_23155.burnable; }

    /**
     * Does nothing here; Forge passes this on to the block's own onCaughtFire.
     */
    public void onCaughtFire(class_1937 level, class_2338 pos, class_2350 face, class_1309 igniter) {
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
