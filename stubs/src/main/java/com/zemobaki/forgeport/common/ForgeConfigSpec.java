// Stand-in for the forgeport config spec: a builder of named values with defaults (and ranges) whose
// values are read and set in memory.
package com.zemobaki.forgeport.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** Every value by its dotted path. */
    public Map<String, ConfigValue<?>> getValues() {
        // The real spec hands back a nested config tree; this stub gives a flat map.
        return values;
    }

    /** Values live in memory here, so saving keeps them as they are. */
    public void save() {
        for (ConfigValue<?> v : values.values()) {
            v.save();
        }
    }

    /** Puts every value back to its default. */
    public void reset() {
        for (ConfigValue<?> v : values.values()) {
            v.reset();
        }
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String comment = "";
        private boolean built;

        public Builder() {
        }

        /** The comment of the next value (lines joined with newlines). */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > path.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " sections but only " + path.size() + " are pushed");
            }
            for (int i = 0; i < count; i++) {
                path.remove(path.size() - 1);
            }
            return this;
        }

        private String fullPath(String name) {
            List<String> parts = new ArrayList<>(path);
            parts.add(name);
            return String.join(".", parts);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (built) {
                throw new IllegalStateException("Builder already built");
            }
            if (values.containsKey(value.path())) {
                throw new IllegalArgumentException("Config value " + value.path() + " defined twice");
            }
            values.put(value.path(), value);
            comment = "";
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return define(name, defaultValue, v -> v != null && defaultValue.getClass().isInstance(v));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(name), comment, () -> defaultValue, validator));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(fullPath(name), comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(name), comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(name), comment, defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Config sections left open: " + path);
            }
            built = true;
            return new ForgeConfigSpec(values);
        }
    }

    /** One config value: its path, comment and default; get returns the current value. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final String comment;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(String path, String comment, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = path;
            this.comment = comment;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.value = defaultSupplier.get();
        }

        String path() {
            return path;
        }

        public List<String> getPath() {
            return List.of(path.split("\\."));
        }

        public String getComment() {
            return comment;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        @Override
        public T get() {
            // The real value is read from the loaded config file; this stub keeps it in a field
            // that starts at the default.
            return value;
        }

        /** Sets the value; a value the spec refuses (wrong type or out of range) is refused here too. */
        public void set(T newValue) {
            if (!validator.test(newValue)) {
                throw new IllegalArgumentException("Invalid value " + newValue + " for " + path);
            }
            value = newValue;
        }

        public void save() {
            // values live in memory here; nothing to write
        }

        void reset() {
            value = defaultSupplier.get();
        }

        @Override
        public String toString() {
            return path + "=" + value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, () -> defaultValue, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, () -> defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path + " outside " + min + ".." + max);
            }
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double defaultValue, double min, double max) {
            super(path, comment, () -> defaultValue, v -> v instanceof Double d && d >= min && d <= max);
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path + " outside " + min + ".." + max);
            }
        }
    }
}
