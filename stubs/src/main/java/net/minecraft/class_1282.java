// Stand-in for Minecraft 1.20.1's class_1282 (intermediary name; a damage source: type, direct and attacking entity, position): only what the mod calls.
package net.minecraft;

import java.util.Optional;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 source;
    private final class_1297 attacker;
    private final class_243 position;

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker, class_243 position) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
        this.position = position;
    }

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
        this(type, source, attacker, null);
    }

    public class_1282(class_6880<class_8110> type, class_243 position) {
        this(type, null, null, position);
    }

    public class_1282(class_6880<class_8110> type, class_1297 attacker) {
        this(type, attacker, attacker);
    }

    public class_1282(class_6880<class_8110> type) {
        this(type, null, null, null);
    }

    /** Whether the direct source is not the attacker (an arrow shot by someone, say). */
    public boolean method_48790() { return source != attacker; }

    /** The entity that dealt the blow directly (a projectile, or the attacker itself). */
    public class_1297 method_5526() { return source; }

    /** The entity responsible. */
    public class_1297 method_5529() { return attacker; }

    /** Where the damage came from: the given position, else the direct source's position. */
    public class_243 method_5510() {
        if (position != null) return position;
        return source != null ? source.method_19538() : null;
    }

    public class_243 method_48791() { return position; }

    public class_6880<class_8110> method_48793() { return type; }

    public class_8110 method_48792() { return type.comp_349(); }

    public String method_5525() { return method_48792().comp_1242(); }

    public float method_5528() { return method_48792().comp_1245(); }

    public boolean method_49708(class_5321<class_8110> key) { return type.method_40225(key); }

    /**
     * Minecraft answers this from the damage type's tags alone. The projectile-source fallback
     * below exists only here.
     */
    public boolean method_48789(class_6862<class_8110> tag) {
        Optional<class_5321<class_8110>> key = type.method_40230();
        if (key.isPresent() && class_8111.inTag(key.get(), tag)) return true;
        // A blow dealt by a projectile counts as a projectile hit.
        return source instanceof class_1676 && "is_projectile".equals(class_8111.tagName(tag));
    }

    /** True when the attacker is a player in creative mode. */
    public boolean method_5530() { return attacker instanceof class_1657 p && p.method_31549().field_7477; }

    @Override public String toString() { return "DamageSource (" + method_5525() + ")"; }
}
