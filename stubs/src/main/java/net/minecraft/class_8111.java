// Stand-in for Minecraft 1.20.1's class_8111 (intermediary name; the built-in damage type keys): only what the mod calls,
// plus the types the damage-source factory (class_8109) hands out, and which of them are in class_8103's tags.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_8111 {
    /** Every type by key, with its message id; the registry of damage types is filled from here. */
    public static final Map<class_5321<class_8110>, class_8110> TYPES = new LinkedHashMap<>();

    public static final class_5321<class_8110> field_42320 = key("player_attack", 0.1F);
    public static final class_5321<class_8110> field_42360 = key("mob_attack", 0.1F);
    public static final class_5321<class_8110> field_42330 = key("thorns", 0.1F);
    public static final class_5321<class_8110> field_42349 = key("magic", 0.0F);
    public static final class_5321<class_8110> field_42329 = key("indirect_magic", 0.0F);
    public static final class_5321<class_8110> field_42351 = key("wither", 0.0F);
    public static final class_5321<class_8110> field_42333 = key("dragon_breath", 0.0F);
    public static final class_5321<class_8110> field_42336 = key("lightning_bolt", 0.1F); // the mod's Juggernaut and Absorbing Man read it as lightning
    public static final class_5321<class_8110> field_42338 = key("lava", 0.1F);
    public static final class_5321<class_8110> field_42339 = key("hot_floor", 0.1F);
    public static final class_5321<class_8110> field_42340 = key("in_wall", 0.0F);
    public static final class_5321<class_8110> field_42341 = key("cramming", 0.0F);
    public static final class_5321<class_8110> field_42342 = key("starve", 0.0F);
    public static final class_5321<class_8110> field_42343 = key("drown", 0.0F);
    public static final class_5321<class_8110> field_42344 = key("falling_block", 0.1F);
    public static final class_5321<class_8110> field_42345 = key("generic", 0.0F);
    public static final class_5321<class_8110> field_42346 = key("fly_into_wall", 0.0F);
    public static final class_5321<class_8110> field_42348 = key("out_of_world", 0.0F);
    public static final class_5321<class_8110> field_42350 = key("sting", 0.1F);
    public static final class_5321<class_8110> field_42353 = key("sweet_berry_bush", 0.1F);
    public static final class_5321<class_8110> field_42354 = key("freeze", 0.0F);
    public static final class_5321<class_8110> field_42355 = key("stalagmite", 0.0F);
    public static final class_5321<class_8110> field_42356 = key("falling_anvil", 0.1F);
    public static final class_5321<class_8110> field_42357 = key("falling_stalactite", 0.1F);
    public static final class_5321<class_8110> field_42358 = key("dry_out", 0.1F);
    public static final class_5321<class_8110> field_42325 = key("sonic_boom", 0.0F);
    public static final class_5321<class_8110> field_42327 = key("fireworks", 0.1F);
    public static final class_5321<class_8110> field_42335 = key("player_explosion", 0.1F);
    public static final class_5321<class_8110> field_44869 = key("generic_kill", 0.0F);
    // Types the mod does not name but the factory hands out.
    public static final class_5321<class_8110> IN_FIRE = key("in_fire", 0.1F);
    public static final class_5321<class_8110> ON_FIRE = key("on_fire", 0.0F);
    public static final class_5321<class_8110> LIGHTNING_BOLT = field_42336;
    public static final class_5321<class_8110> FALL = key("fall", 0.0F);
    public static final class_5321<class_8110> CACTUS = key("cactus", 0.1F);
    public static final class_5321<class_8110> EXPLOSION = key("explosion", 0.1F);
    public static final class_5321<class_8110> ARROW = key("arrow", 0.1F);
    public static final class_5321<class_8110> MOB_PROJECTILE = key("mob_projectile", 0.1F);
    public static final class_5321<class_8110> THROWN = key("thrown", 0.1F);

    /** Which types are in which damage-type tag (the tag keys are class_8103's). */
    static final Map<String, Set<class_5321<class_8110>>> TAGS = new HashMap<>();

    static {
        // Membership here is a fixed, hand-kept list, unlike the game, whose tags are read from
        // data packs and can hold further types that are not defined here.
        TAGS.put("bypasses_invulnerability", Set.of(field_42348, field_44869));
        TAGS.put("is_fire", Set.of(IN_FIRE, ON_FIRE, field_42338, field_42339));
        TAGS.put("is_projectile", Set.of(ARROW, THROWN, MOB_PROJECTILE));
        TAGS.put("witch_resistant_to", Set.of(field_42349, field_42329));
        TAGS.put("is_explosion", Set.of(EXPLOSION, field_42335, field_42327));
        TAGS.put("is_fall", Set.of(FALL, field_42355));
        TAGS.put("bypasses_armor", Set.of(field_42340, field_42341, field_42342, field_42343, field_42349, field_42329,
                field_42351, field_42333, field_42348, field_44869, field_42354, field_42346, field_42325, FALL, ON_FIRE));
        TAGS.put("is_drowning", Set.of(field_42343));
        TAGS.put("is_freezing", Set.of(field_42354));
        TAGS.put("is_lightning", Set.of(LIGHTNING_BOLT));
    }

    /** The tag name (this stand-in's label) of one of class_8103's damage-type tags, or null. */
    static String tagName(class_6862<class_8110> tag) {
        if (tag == null) return null;
        if (tag.equals(class_8103.field_42241)) return "bypasses_armor";
        if (tag.equals(class_8103.field_42242)) return "bypasses_invulnerability";
        if (tag.equals(class_8103.field_42246)) return "is_fire";
        if (tag.equals(class_8103.field_42247)) return "is_projectile";
        if (tag.equals(class_8103.field_42248)) return "witch_resistant_to"; // magic
        if (tag.equals(class_8103.field_42249)) return "is_explosion";
        if (tag.equals(class_8103.field_42250)) return "is_fall";
        if (tag.equals(class_8103.field_42251)) return "is_drowning";
        if (tag.equals(class_8103.field_42252)) return "is_freezing";
        if (tag.equals(class_8103.field_42253)) return "is_lightning";
        return null;
    }

    /** Whether the type with this key is in the tag. */
    public static boolean inTag(class_5321<class_8110> key, class_6862<class_8110> tag) {
        Set<class_5321<class_8110>> members = TAGS.get(tagName(tag));
        return members != null && key != null && members.contains(key);
    }

    /**
     * In the game a key only names a type that data packs define; here making a key also builds
     * the type and registers it in class_7923.DAMAGE_TYPES.
     */
    private static class_5321<class_8110> key(String name, float exhaustion) {
        class_5321<class_8110> k = class_5321.method_29179(class_7924.field_42534, new class_2960("minecraft", name));
        // The message id here is the key's path, while many of the game's types use another id
        // (in_fire's is inFire).
        TYPES.put(k, new class_8110(name, exhaustion));
        class_7923.DAMAGE_TYPES.register(k.method_29177(), TYPES.get(k));
        return k;
    }

    /** The registry entry of a built-in type. */
    public static class_6880<class_8110> entry(class_5321<class_8110> key) {
        class_8110 type = TYPES.get(key);
        // A key with no type gets a made-up type here, where the game's registry lookup fails on a
        // missing key.
        if (type == null) type = new class_8110(String.valueOf(key), 0.1F);
        return new class_6880.class_6883<>(key, type);
    }
}
