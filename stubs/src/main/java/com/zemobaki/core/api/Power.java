// Stand-in for the ZemoBaki Core powers framework's Power: one registered power (keys and wheels, bars, skills, styles, form).
package com.zemobaki.core.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

/** A power's definition, built once and registered with {@link ZemoBakiAPI#register}. */
public final class Power {
    /** One power key: its label and the wheel of choices behind it (null for a plain key). */
    public record Key(String name, Wheel wheel) {}

    public final class_2960 id;
    public final class_2561 name;
    public final int color;
    public final PowerLogic logic;
    public final List<Key> keys;
    public final List<ResourceBar> bars;
    public final SkillTree skills;
    /** Style id to shown name, in the order given; the "style" flag holds the index. */
    public final Map<String, String> styles;
    /** Flag that marks the power's form (null if none); while it is set, form wheels replace key wheels. */
    public final String formFlag;
    public final Map<Integer, Wheel> formWheels;

    private Power(Builder b) {
        id = b.id;
        name = class_2561.method_43470(b.name == null ? b.id.toString() : b.name);
        color = b.color;
        logic = b.logic;
        keys = List.copyOf(b.keys);
        bars = List.copyOf(b.bars);
        skills = b.skills;
        styles = java.util.Collections.unmodifiableMap(new LinkedHashMap<>(b.styles));
        formFlag = b.formFlag;
        formWheels = Map.copyOf(b.formWheels);
    }

    public static Builder builder(class_2960 id) { return new Builder(id); }

    /** The wheel behind a key: the form wheel while in form, else the key's own; null if none. */
    public Wheel wheel(int key, boolean form) {
        if (form && formWheels.containsKey(key)) return formWheels.get(key);
        return key >= 0 && key < keys.size() ? keys.get(key).wheel() : null;
    }

    public ResourceBar bar(String id) {
        for (ResourceBar b : bars) if (b.id.equals(id)) return b;
        return null;
    }

    @Override public String toString() { return id + " (" + name.getString() + ")"; }

    public static final class Builder {
        private final class_2960 id;
        private String name;
        private int color = 0xFFFFFF;
        private PowerLogic logic;
        private final List<Key> keys = new ArrayList<>();
        private final List<ResourceBar> bars = new ArrayList<>();
        private SkillTree skills;
        private final Map<String, String> styles = new LinkedHashMap<>();
        private String formFlag;
        private final Map<Integer, Wheel> formWheels = new LinkedHashMap<>();

        private Builder(class_2960 id) { this.id = id; }

        public Builder name(String name) { this.name = name; return this; }

        public Builder color(int color) { this.color = color; return this; }

        public Builder logic(PowerLogic logic) { this.logic = logic; return this; }

        public Builder key(String name) { return key(name, null); }

        public Builder key(String name, Wheel wheel) { keys.add(new Key(name, wheel)); return this; }

        public Builder bar(ResourceBar bar) { bars.add(bar); return this; }

        public Builder skills(SkillTree skills) { this.skills = skills; return this; }

        public Builder style(String id, String name) { styles.put(id, name); return this; }

        public Builder formFlag(String flag) { this.formFlag = flag; return this; }

        public Builder formWheel(int key, Wheel wheel) { formWheels.put(key, wheel); return this; }

        public Power build() { return new Power(this); }
    }
}
