package com.talvevik.compat;

import com.talvevik.TalveVik;
import com.talvevik.absorb.Absorb;
import com.talvevik.juggernaut.JuggernautArmor;
import com.talvevik.skill.Skills;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Moves talvevik state saved through Palladium (superpowers, bought skills, the absorbed
 * energy bar and skin accessories) onto the Zemo Bakí powers, once per player.
 */
public final class LegacySave {
    /** Persisted flag set once a player has been migrated. */
    static final String DONE = "HulkLegacyDone";

    /** Captured Palladium data, keyed by player UUID until the player logs in. */
    static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    /**
     * The captured Palladium compound, plus whether this player still needs the full move. False
     * means only Palladium's copy is cleared.
     */
    record Pending(class_2487 palladium, boolean fresh) {}

    /** Skin accessory names; the index plus one is the "style" flag value. */
    static final String[] SKINS = {
            "grey_hulk", "red_hulk", "savage_hulk",
            "world_war_hulk", "immortal_hulk", "maestro_hulk",
    };

    /** Records the player's saved Palladium data if it lists any talvevik superpower. */
    public static void capture(class_3222 player, class_2487 tag) {
        // Tags without a Palladium compound are never captured, so migrate finds nothing pending
        // for them.
        if (!tag.method_10573("Palladium", 10)) return;
        class_2487 palladium = tag.method_10562("Palladium");
        class_2487 persisted = tag.method_10562("ForgeData").method_10562("PlayerPersisted");
        /* "Fresh": never migrated and no Curve2 flag in the saved skills. */
        boolean fresh = !persisted.method_10577(DONE)
                && !persisted.method_10562("HulkSkills").method_10577("Curve2");
        // One superpower id starting with "talvevik:" is enough to capture the whole compound.
        class_2499 superpowers = palladium.method_10562("Properties")
                .method_10554("superpowers", 8);
        boolean hasHulk = false;
        for (var s : superpowers) {
            if (s.method_10714().startsWith("talvevik:")) {
                hasHulk = true;
                break;
            }
        }
        if (hasHulk) {
            PENDING.put(player.method_5667(), new Pending(palladium.method_10553(), fresh));
        }
    }

    /**
     * Registered at HIGHEST priority so the move runs before lower-priority login listeners on the
     * same bus read the powers.
     */
    static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        migrate(player);
    }

    /** Move the captured Palladium state onto the Zemo Bakí powers. */
    public static void migrate(class_3222 player) {
        // Removing the entry consumes it, so a second call in the same session skips the Palladium
        // part.
        Pending pending = PENDING.remove(player.method_5667());
        Map<String, List<String>> skills = new HashMap<>();
        if (pending != null && !pending.fresh()) {
            /* Already migrated: only clear Palladium's copy. */
            PalladiumLink.forget(player);
            done(player);
        } else if (pending != null) {
        class_2487 palladium = pending.palladium();
        class_2487 props = palladium.method_10562("Properties");
        class_2487 powers = palladium.method_10562("Powers");
        class_2499 superpowers = props.method_10554("superpowers", 8);

        for (var entry : superpowers) {
            class_2960 id = class_2960.method_12829(entry.method_10714());
            if (id == null || !id.method_12836().equals("talvevik")) continue;
            // Ids that Zemo Bakí does not know are skipped, and they also get no entry in the
            // skills map.
            if (ZemoBakiAPI.get(id) == null) continue;
            // A power the player already has is not given again.
            if (!ZemoBakiAPI.has(player, id)) ZemoBakiAPI.give(player, id);

            class_2487 data = powers.method_10562(id.toString());
            List<String> fired = new ArrayList<>();
            // Only "skill_" entries marked "bought" count, with the prefix dropped. For example,
            // "skill_leap" becomes "leap", stored under the power's path.
            for (String key : data.method_10541()) {
                if (key.startsWith("skill_") && data.method_10562(key).method_10577("bought")) {
                    fired.add(key.substring("skill_".length()));
                }
            }
            skills.put(id.method_12832(), fired);

            if (id.equals(Absorb.POWER)) {
            int energy = data.method_10562("_EnergyBars").method_10562("absorbed_energy").method_10550("Value");
                // An energy value of zero or below leaves the current energy as it is.
                if (energy > 0) Absorb.setEnergy(player, energy);
            }
        }

        /* Skins were saved as Palladium accessories. */
        class_2499 accessories = palladium.method_10562("Accessories")
                .method_10554("talvevik:hulk_skin", 8);
        for (var acc : accessories) {
            // The style flag is the index plus one. For example, "red_hulk" at index 1 sets style
            // 2. If several accessories match, the last one wins.
            for (int flag = 0; flag < SKINS.length; flag++) {
                if (acc.method_10714().equals("talvevik:" + SKINS[flag])
                        && ZemoBakiAPI.has(player, TalveVik.POWER)) {
                    ZemoBakiAPI.setFlag(player, TalveVik.POWER, "style", flag + 1);
                }
            }
        }

        /* Clear Palladium's talvevik superpowers and mark the player migrated. */
        PalladiumLink.forget(player);
        done(player);
        }

        // These run on every call, even when nothing was captured. In that case the skills map is
        // empty.
        Skills.migrate(player, skills);
        JuggernautArmor.migrate(player);
    }

    /** Set the migrated flag, keeping the other persisted keys. */
    static void done(class_3222 player) {
        // capture looks for DONE under "PlayerPersisted". Once it is set, a later capture is not
        // fresh and only Palladium's copy gets cleared.
        class_2487 forge = player.getPersistentData();
        class_2487 mine = forge.method_10562("PlayerPersisted");
        mine.method_10556(DONE, true);
        forge.method_10566("PlayerPersisted", mine);
    }

    public static void register() {
        // Unconsumed captures are dropped on logout so that a stale entry cannot apply at the next
        // login.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, LegacySave::login);
        /* Drop captures that were never consumed. */
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent e) ->
                PENDING.remove(e.getEntity().method_5667()));
    }

    private LegacySave() {}
}
