// Stand-in for Minecraft 1.20.1's class_1291 (intermediary name; a status effect: category, colour, attribute modifiers, periodic action): only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The periodic check and the periodic action do nothing here for any effect. Minecraft builds
 * regeneration, poison, wither, hunger and others into them.
 */
public class class_1291 {
    private final class_4081 category;
    private final int color;
    private final Map<class_1320, class_1322> modifiers = new LinkedHashMap<>();
    private String name;

    public class_1291(class_4081 category, int color) {
        this.category = category;
        this.color = color;
    }

    /** The vanilla effects of class_1294 by name (the game's registry ids minecraft:NAME). */
    private static final Map<String, class_1291> VANILLA = new LinkedHashMap<>();

    /** Gives the effect a readable name (used for the vanilla effects in class_1294). */
    class_1291 named(String name) {
        this.name = name;
        VANILLA.put(name, this);
        return this;
    }

    /** The vanilla effect with this name, or null (reading a field of class_1294 first loads it, which names its effects). */
    static class_1291 vanilla(String name) {
        return class_1294.field_5904 != null ? VANILLA.get(name) : null;
    }

    /** Whether method_5572 runs this tick, given the remaining duration and the amplifier. */
    public boolean method_5552(int duration, int amplifier) { return false; }

    /** The periodic action of the effect. */
    public void method_5572(class_1309 entity, int amplifier) {}

    /** The action of an instant effect. */
    public void method_5564(class_1297 source, class_1297 attacker, class_1309 target, int amplifier, double proximity) {
        // The periodic action always runs here. Minecraft first handles instant health and instant
        // damage, scaled by proximity, before falling back to it.
        method_5572(target, amplifier);
    }

    public boolean method_5561() { return false; }

    public class_4081 method_18792() { return category; }

    public int method_5556() { return color; }

    public class_1291 method_5566(class_1320 attribute, String uuid, double amount, class_1322.class_1323 operation) {
        modifiers.put(attribute, new class_1322(UUID.fromString(uuid), String.valueOf(name), amount, operation));
        return this;
    }

    public Map<class_1320, class_1322> method_5565() { return modifiers; }

    /** The modifier amount at this amplifier (level n multiplies the base amount by n). */
    public double method_5563(int amplifier, class_1322 modifier) { return modifier.method_6186() * (amplifier + 1); }

    /** Puts this effect's attribute modifiers on the entity. */
    public void method_5555(class_1309 entity, int amplifier) {
        for (Map.Entry<class_1320, class_1322> e : modifiers.entrySet()) {
            class_1324 inst = entity.method_5996(e.getKey());
            if (inst == null) continue;
            class_1322 base = e.getValue();
            inst.method_6200(base.method_6189());
            // The modifier is named with toString() here, while Minecraft uses the effect's
            // translation key.
            inst.method_26837(new class_1322(base.method_6189(), toString() + " " + amplifier,
                    method_5563(amplifier, base), base.method_6182()));
        }
    }

    /** Takes this effect's attribute modifiers off the entity. */
    public void method_5562(class_1309 entity, int amplifier) {
        for (Map.Entry<class_1320, class_1322> e : modifiers.entrySet()) {
            class_1324 inst = entity.method_5996(e.getKey());
            if (inst != null) inst.method_6200(e.getValue().method_6189());
        }
    }

    public String method_5567() {
        if (name != null) return "effect.minecraft." + name;
        class_2960 id = com.zemobaki.forgeport.registries.ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id != null ? "effect." + id.method_12836() + "." + id.method_12832() : "effect." + getClass().getSimpleName();
    }

    public class_2561 method_5560() { return class_2561.method_43471(method_5567()); }

    public boolean method_5573() { return category == class_1294.BENEFICIAL; }

    @Override public String toString() { return name != null ? name : getClass().getSimpleName(); }
}
