// Stand-in for Minecraft 1.20.1's class_1299 (intermediary name; an entity type: factory, spawn group, dimensions, id): only what the mod calls.
package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Types are kept only in the static BY_ID map, which every constructor call fills under its id. A
 * later type with the same id replaces the earlier one. The game looks its types up through the
 * entity registry instead.
 */
public class class_1299<T extends class_1297> {
    /** Every built type by id ("namespace:path"). */
    private static final Map<String, class_1299<?>> BY_ID = new ConcurrentHashMap<>();

    public static final class_1299<class_1297> field_20346 = vanilla("type_20346", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_21973 = vanilla("type_21973", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_22281 = vanilla("type_22281", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_23214 = vanilla("type_23214", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_23696 = vanilla("type_23696", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_25751 = vanilla("type_25751", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_28315 = vanilla("type_28315", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_28402 = vanilla("type_28402", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_37419 = vanilla("type_37419", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_38095 = vanilla("type_38095", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_38384 = vanilla("type_38384", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_40116 = vanilla("type_40116", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_42622 = vanilla("type_42622", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1548> field_6046 = vanilla("creeper", class_1548::new, class_1311.field_6302, 0.6F, 1.7F);
    public static final class_1299<class_1473> field_6047 = vanilla("snow_golem", class_1473::new, class_1311.field_17715, 0.7F, 1.9F);
    public static final class_1299<class_1297> field_6050 = vanilla("type_6050", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1642> field_6051 = vanilla("zombie", class_1642::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1641> field_6054 = vanilla("zombie_villager", class_1641::new, class_1311.field_6302, 0.6F, 1.95F);
    public static final class_1299<class_1493> field_6055 = vanilla("wolf", class_1493::new, class_1311.field_6294, 0.6F, 0.85F);
    public static final class_1299<class_1297> field_6059 = vanilla("type_6059", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6062 = vanilla("type_6062", null, class_1311.field_6302, 0.6F, 1.8F);
    /**
     * Types given a null factory here, such as slime, spider, cave_spider, enderman, skeleton and
     * blaze, make no entity because method_5883 gives null, and they are not summonable; in the
     * game these types make their mobs.
     */
    public static final class_1299<class_1297> field_6069 = vanilla("slime", null, class_1311.field_6302, 2.04F, 2.04F);
    public static final class_1299<class_1297> field_6070 = vanilla("type_6070", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6071 = vanilla("type_6071", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6073 = vanilla("type_6073", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6075 = vanilla("type_6075", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6076 = vanilla("type_6076", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6078 = vanilla("type_6078", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6079 = vanilla("spider", null, class_1311.field_6302, 1.4F, 0.9F);
    public static final class_1299<class_1297> field_6084 = vanilla("cave_spider", null, class_1311.field_6302, 0.7F, 0.5F);
    public static final class_1299<class_1297> field_6086 = vanilla("type_6086", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6087 = vanilla("type_6087", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6091 = vanilla("enderman", null, class_1311.field_6302, 0.6F, 2.9F);
    public static final class_1299<class_1297> field_6098 = vanilla("type_6098", null, class_1311.field_6302, 0.6F, 1.8F);
    /**
     * Built as not fire immune, although the game's blaze is fire immune.
     */
    public static final class_1299<class_1297> field_6099 = vanilla("blaze", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6102 = vanilla("type_6102", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6104 = vanilla("type_6104", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6107 = vanilla("type_6107", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6108 = vanilla("type_6108", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6109 = vanilla("type_6109", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6111 = vanilla("type_6111", null, class_1311.field_6302, 0.6F, 1.8F);
    /**
     * Here it is saved and tracked at range 8 every 3 ticks, while the game's lightning bolt is
     * not saved and has tracking range 16.
     */
    public static final class_1299<class_1538> field_6112 = vanilla("lightning_bolt", class_1538::new, class_1311.field_17715, 0.0F, 0.0F);
    public static final class_1299<class_1297> field_6113 = vanilla("type_6113", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6114 = vanilla("type_6114", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6116 = vanilla("type_6116", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6118 = vanilla("type_6118", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6119 = vanilla("type_6119", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6123 = vanilla("type_6123", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6128 = vanilla("type_6128", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6132 = vanilla("type_6132", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1297> field_6137 = vanilla("skeleton", null, class_1311.field_6302, 0.6F, 1.99F);
    public static final class_1299<class_1297> field_6143 = vanilla("type_6143", null, class_1311.field_6302, 0.6F, 1.8F);
    public static final class_1299<class_1439> field_6147 = vanilla("iron_golem", class_1439::new, class_1311.field_17715, 1.4F, 2.7F);
    public static final class_1299<class_1646> field_6077 = vanilla("villager", class_1646::new, class_1311.field_17715, 0.6F, 1.95F);
    public static final class_1299<class_1536> field_6103 = new class_1299<>(class_1536::new, class_1311.field_17715, false, false, false,
            class_4048.method_18384(0.25F, 0.25F), 4, 5, "minecraft:fishing_bobber");
    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final class_4048 dimensions;
    private final boolean fireImmune, summonable, saveable;
    private final int maxTrackingRange, trackingTickInterval;
    private final String id;

    /**
     * Unlike the game's constructor, which has no id parameter, this one takes an id and registers
     * the type in BY_ID; an id without a colon gets the minecraft namespace.
     */
    public class_1299(class_4049<T> factory, class_1311 spawnGroup, boolean saveable, boolean summonable, boolean fireImmune,
                      class_4048 dimensions, int maxTrackingRange, int trackingTickInterval, String id) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.saveable = saveable;
        this.summonable = summonable;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.maxTrackingRange = maxTrackingRange;
        this.trackingTickInterval = trackingTickInterval;
        this.id = id.contains(":") ? id : "minecraft:" + id;
        BY_ID.put(this.id, this);
    }

    private static <T extends class_1297> class_1299<T> vanilla(String name, class_4049<T> factory, class_1311 group, float w, float h) {
        return new class_1299<>(factory, group, true, factory != null, false, class_4048.method_18384(w, h), 8, 3, "minecraft:" + name);
    }

    /** The type registered under this id ("namespace:path"). */
    public static Optional<class_1299<?>> method_5898(String id) {
        if (id == null) return Optional.empty();
        return Optional.ofNullable(BY_ID.get(id.contains(":") ? id : "minecraft:" + id));
    }

    /** Makes a new entity of this type in the world, or null if this type cannot be made so. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    public String id() { return id; }
    public String method_35050() { return id; }
    public class_4048 method_18386() { return dimensions; }
    public float method_17685() { return dimensions.field_18067; }
    public float method_17686() { return dimensions.field_18068; }
    public class_1311 method_5891() { return spawnGroup; }
    public boolean method_19946() { return fireImmune; }
    public boolean method_5893() { return summonable; }
    public boolean method_5896() { return saveable; }
    public int method_18387() { return maxTrackingRange; }
    public int method_18388() { return trackingTickInterval; }

    public String method_5882() {
        int c = id.indexOf(':');
        return "entity." + id.substring(0, c) + "." + id.substring(c + 1).replace('/', '.');
    }

    public class_2561 method_5897() { return class_2561.method_43471(method_5882()); }

    /** The box an entity of this type would fill standing at the point. */
    public class_238 method_17683(double x, double y, double z) {
        return dimensions.method_30231(x, y, z);
    }

    /** Whether this type is in the tag. */
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        // Reads only the static TAGS map, so it is false for every tag until something fills that
        // map, unlike the game, which uses the tags loaded into the registry.
        return TAGS.getOrDefault(tag, java.util.Set.of()).contains(this);
    }

    /** Tag membership of entity types (filled by whoever loads tags). */
    public static final Map<class_6862<class_1299<?>>, java.util.Set<class_1299<?>>> TAGS = new ConcurrentHashMap<>();

    @Override public String toString() { return id; }

    /** Makes an entity of a type in a world. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 spawnGroup;
        private boolean saveable = true, summonable = true, fireImmune;
        private class_4048 dimensions = class_4048.method_18384(0.6F, 1.8F);
        private int maxTrackingRange = 5, trackingTickInterval = 3;

        private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }

        public class_1300<T> method_17687(float width, float height) {
            dimensions = class_4048.method_18384(width, height);
            return this;
        }

        public class_1300<T> method_5904() { summonable = false; return this; }
        public class_1300<T> method_5901() { saveable = false; return this; }
        public class_1300<T> method_19947() { fireImmune = true; return this; }
        public class_1300<T> method_27299(int range) { maxTrackingRange = range; return this; }
        public class_1300<T> method_27300(int interval) { trackingTickInterval = interval; return this; }

        /**
         * Building here also registers the type under id, while the game's build leaves
         * registration to the caller.
         */
        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, spawnGroup, saveable, summonable, fireImmune, dimensions, maxTrackingRange, trackingTickInterval, id);
        }
    }
}
