// Stand-in for Minecraft 1.20.1's class_8109 (intermediary name; the factory of common damage sources an entity hands out): only what the mod calls.
package net.minecraft;

public class class_8109 {
    private static class_1282 of(class_5321<class_8110> key, class_1297 source, class_1297 attacker) {
        return new class_1282(class_8111.entry(key), source, attacker);
    }

    /**
     * Every call builds a new source here, while the game's factory keeps shared instances for the
     * types with no source or attacker.
     */
    private static class_1282 of(class_5321<class_8110> key) { return of(key, null, null); }

    public class_1282 method_48833() { return of(class_8111.field_42345); }
    public class_1282 method_48794() { return of(class_8111.IN_FIRE); }
    public class_1282 method_48796() { return of(class_8111.LIGHTNING_BOLT); }
    public class_1282 method_48809() { return of(class_8111.LIGHTNING_BOLT); }
    public class_1282 method_48813() { return of(class_8111.field_42339); }
    public class_1282 method_48824() { return of(class_8111.field_42343); }
    public class_1282 method_48826() { return of(class_8111.CACTUS); }
    public class_1282 method_48827() { return of(class_8111.FALL); }
    public class_1282 method_48829() { return of(class_8111.field_42345); }
    public class_1282 method_48830() { return of(class_8111.field_42351); }
    public class_1282 method_48831() { return of(class_8111.field_42349); }
    public class_1282 method_48802(class_1657 attacker) { return of(class_8111.field_42320, attacker, attacker); }
    public class_1282 method_48812(class_1309 attacker) { return of(class_8111.field_42360, attacker, attacker); }
    public class_1282 method_48815(class_1297 source, class_1309 attacker) { return of(class_8111.MOB_PROJECTILE, source, attacker); }
    public class_1282 method_48818(class_1297 attacker) { return of(class_8111.field_42330, attacker, attacker); }
    public class_1282 method_48819(class_1297 source, class_1297 attacker) { return of(class_8111.field_42329, source, attacker); }
    public class_1282 method_48798(class_1297 attacker) { return of(class_8111.field_42325, attacker, attacker); }
    public class_1282 method_48807(class_1927 explosion) {
        // The blast's own entity is the direct source, the living to blame the attacker; with both it is a player_explosion.
        class_1297 source = explosion == null ? null : explosion.entity();
        class_1309 cause = explosion == null ? null : explosion.method_8347();
        return of(source != null && cause != null ? class_8111.field_42335 : class_8111.EXPLOSION, source, cause);
    }
    public class_1282 method_48333(class_1297 source, class_1297 attacker) { return of(class_8111.EXPLOSION, source, attacker); }
    public class_1282 method_48811(class_1665 arrow, class_1297 attacker) { return of(class_8111.ARROW, arrow, attacker); }
    public class_1282 method_48817(class_1297 source, class_1297 attacker) { return of(class_8111.THROWN, source, attacker); }
}
