/*
 * Tracks whether a Juggernaut player has taken the helmet off, stored as the "unmasked" flag under
 * the power id in ZemoBakiAPI. toggle() flips it with two sounds and an overlay message, refusing
 * to unmask during a move. migrate() moves a value kept under an older persistent-data key into
 * the flag. Every write goes through set(), which does nothing for players without the power.
 */
package com.talvevik.juggernaut;

import com.zemobaki.core.api.ZemoBakiAPI;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class JuggernautArmor {

    // 正本は ZemoBakiAPI の namespaced flag
    /** 兜を外している。 */
    public static boolean unmasked(class_1309 entity) {
        return entity instanceof class_1657 p && ZemoBakiAPI.flagged(p, Juggernaut.POWER, "unmasked");
    }

    static void set(class_3222 sp, boolean off) {
        // Writes only for owners of the power, so migrating a player without it still deletes the
        // old key and loses its value.
        if (ZemoBakiAPI.has(sp, Juggernaut.POWER))
            ZemoBakiAPI.setFlag(sp, Juggernaut.POWER, "unmasked", off);
    }

    /** 旧 key（persisted の JuggernautUnmasked）からの移行。旧鍵が無ければ何もしない（二重実行安全）。 */
    static final String KEY = "JuggernautUnmasked";

    public static void migrate(class_3222 sp) {
        // Reads the old value from the nested "PlayerPersisted" tag, deletes the key, and then
        // writes it as the flag.
        var tag = sp.getPersistentData().method_10562("PlayerPersisted");
        if (!tag.method_10545(KEY)) return;
        boolean off = tag.method_10577(KEY);
        tag.method_10551(KEY);
        set(sp, off);
    }

    /** 兜の着脱。技の最中は外すのを拒む。 */
    static void toggle(class_3222 sp) {
        boolean off = !unmasked(sp);
        long now = sp.method_37908().method_8510();
        var cast = JuggernautMoves.peek(sp);
        // Only taking the armour off is refused, while JuggernautMoves has an entry whose
        // acting(now) or on(241) holds; putting it back on is never blocked here.
        if (off && cast != null && (cast.acting(now) || cast.on(241)))
            { sp.method_7353(class_2561.method_43470("Can't take the armour off right now"), true); return; }
        set(sp, off);
        class_3218 sl = sp.method_51469();
        // Pitch tells the two directions apart: 0.7 and 1.4 when taking it off, 0.55 and 0.9 when
        // putting it on.
        sl.method_43128(null, sp.method_23317(), sp.method_23318(), sp.method_23321(), class_3417.field_21866,
                class_3419.field_15248, 1.2f, off ? 0.7f : 0.55f);
        sl.method_43128(null, sp.method_23317(), sp.method_23318(), sp.method_23321(), class_3417.field_14785,
                class_3419.field_15248, 0.35f, off ? 1.4f : 0.9f);
        sp.method_7353(class_2561.method_43470(off
                ? "Armour off - moves disabled (press your first move key to suit up)" : "The Juggernaut is back"), true);
    }

    private JuggernautArmor() {}
}
