/*
 * Holds the Juggernaut power id and answers the shared questions about it: whether a player owns
 * it in ZemoBakiAPI, and whether they are in form (owns it, is not unmasked, and HulkPowers
 * reports it active). Stamina drain is forwarded to JuggernautSkills.
 */
package com.talvevik.juggernaut;

import com.talvevik.HulkPowers;
import com.zemobaki.core.api.ZemoBakiAPI;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class Juggernaut {
    /** ZemoBaki のパワーID。 */
    public static final class_2960 POWER = id("juggernaut");

    public static class_2960 id(String path) {
        return new class_2960("talvevik", path);
    }

    /** Juggernaut の ZB パワーを所有しているか。 */
    public static boolean has(class_1309 entity) {
        return entity instanceof class_1657 p && ZemoBakiAPI.has(p, POWER);
    }

    /** Juggernaut の姿：所持し、兜を外しておらず、パワーが有効。 */
    public static boolean form(class_1309 entity) {
        // The cast is reached only after has() proved a player, because && short-circuits.
        return Juggernaut.has(entity) && !JuggernautArmor.unmasked(entity)
                && HulkPowers.active((class_1657) entity, POWER);
    }

    /** Juggernaut のスタミナを削る。 */
    public static boolean drain(class_3222 sp, float stamina, int regenDelay) {
        return JuggernautSkills.drain(sp, stamina, regenDelay);
    }

    private Juggernaut() {}
}
