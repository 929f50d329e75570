/*
 * Turns what the Red Hulk drains, or is hit by, into typed energy. type(), foreign() and
 * classify() map a creature to one of seven charge indexes, and source() does the same for a hit.
 * gain() and spend() change the RedHulkCore.Body pool, which is capped at 100, and both end in
 * settle() so the per-type charges stay in line with that pool. dominant() and perk() read the
 * charges, and announce() messages and syncs only when the perk changes. depower() and rob() strip
 * a drained target, with drained() drawing the burst, and strike() applies a type's side effect to
 * an enemy.
 */
package com.talvevik.redhulk;

import com.talvevik.GammaWolf;
import com.talvevik.HulkLife;
import com.talvevik.TalveVik;
import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomMoves;
import com.talvevik.abomination.Abomination;
import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Matter;
import com.talvevik.compat.PalladiumLink;
import com.talvevik.juggernaut.Juggernaut;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.fml.ModList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1493;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1545;
import net.minecraft.class_1548;
import net.minecraft.class_1564;
import net.minecraft.class_1571;
import net.minecraft.class_1577;
import net.minecraft.class_1589;
import net.minecraft.class_1634;
import net.minecraft.class_1640;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4985;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

/**
 * Absorption of foreign powers. The Red Hulk drinks the energies of what he drains: gamma, Cyttorak's
 * momentum, the Power Cosmic, storm, heat and Asgardian magic.
 *
 * Each absorbed power lands in his energy pool as a typed charge. Pushing the pool past its cap can
 * trigger an overload.
 *
 * The most loaded charge gives a temporary PERK: absorbed gamma makes harder blows and fast healing,
 * absorbed cosmic makes his punches send waves, and so on.
 */
public final class RedAbsorption {

    /**
     * Indexes into Body.charge and into every per-type array below; TYPES is their count, so loops
     * over 0..TYPES-1 visit all seven.
     */
    public static final int KINETIC = 0, GAMMA = 1, CYTTORAK = 2, COSMIC = 3,
            STORM = 4, THERMAL = 5, ASGARD = 6, TYPES = 7;

    /**
     * Indexed by type number, so its order must match the constants above.
     */
    public static final String[] NAMES = {"Kinetic", "Gamma", "Cyttorak", "Cosmic", "Storm", "Thermal", "Asgardian"};
    /**
     * Chat formatting per type, in the same order as NAMES; announce applies it to the perk
     * message.
     */
    static final class_124[] CHAT = {class_124.field_1065, class_124.field_1060, class_124.field_1079,
            class_124.field_1068, class_124.field_1075, class_124.field_1061, class_124.field_1062};
    /**
     * Entry 0 is empty because perk() never yields KINETIC as a perk.
     */
    static final String[] PERKS = {
            "",
            "Gamma-fueled: harder blows and fast healing",
            "Crimson Momentum: unstoppable, sprint through anything",
            "Power Cosmic stolen from the Surfer: punches send cosmic waves",
            "Static Charge: every punch chains lightning",
            "Inferno: burning fists, hotter heat vision",
            "Asgardian Hide: skin as hard as stone"};

    /**
     * One value per type in index order, with KINETIC the lowest at 4.
     */
    static final float[] DRAIN_GAIN = {4.0F, 8.0F, 8.0F, 8.0F, 7.0F, 6.0F, 7.0F};
    /** Charge needed for a perk, and the least charge that makes a type dominant. */
    public static final float PERK = 25.0F, LEAN = 15.0F;

    /**
     * True when a mod with id "fsang" is loaded, the same namespace used by the POWER_COSMIC ids.
     */
    public static boolean cosmicExists() { return ModList.get().isLoaded("fsang"); }

    /** Powers that count as the Power Cosmic, whatever their names say. */
    static final Set<String> POWER_COSMIC = Set.of("fsang_secondary:cosmic", "fsang_hero:reality_herald");

    /**
     * Keyword lists matched as substrings, parallel to KEY_TYPES; the lists are tried in order, so
     * a path containing "godspeed" hits "speed" in the STORM list before "god" in the ASGARD list
     * and becomes STORM.
     */
    static final String[][] KEYS = {
            {"gamma", "hulk", "radiat", "soldier", "nuclear"},
            {"cyttorak", "juggernaut", "crimson"},
            {"flash", "storm", "thunder", "thor", "lightning", "electr", "volt", "speed", "magnet"},
            {"ghost", "hell", "fire", "flame", "torch", "pyro", "lava", "spawn", "inferno", "phoenix",
                    "genos", "incinerat", "krypton", "sentry", "solar"},
            {"strange", "magic", "mystic", "sorcer", "spell", "asgard", "loki", "ares",
                    "pantheon", "god", "wizard", "witch", "rune", "monarch", "rings"}
    };
    /**
     * KEYS[i] maps to KEY_TYPES[i]; COSMIC is absent, so keywords alone never produce it.
     */
    static final int[] KEY_TYPES = {GAMMA, CYTTORAK, STORM, THERMAL, ASGARD};

    /** Reads the instinct from the held powers' NAMESPACE and NAME; -1 when none are held. */
    static int foreign(class_1309 entity) {
        // Copies the Palladium list into a fresh list so the extra powers can be appended.
        ArrayList<class_2960> held = new ArrayList<>(PalladiumLink.powers(entity));
        // Only a class_3222 entity also gets its ZemoBakiAPI powers added.
        if (entity instanceof class_3222 player) {
            held.addAll(ZemoBakiAPI.powers(player));
        }
        if (held.isEmpty()) {
            return -1;
        }
        // Stays -1 when every held power is skipped below, so a creature holding only own or
        // built-in powers reads as having none.
        int best = -1;
        for (class_2960 power : held) {
            String namespace = power.method_12836();
            if (namespace.equals("talvevik") || namespace.equals("palladium")
                    || namespace.equals("minecraft")) {
                // Any other namespace goes on to be classified.
                continue; // own and built-in powers are not foreign
            }
            // An exact id match returns at once, overriding whatever the other powers classify as.
            if (POWER_COSMIC.contains(power.toString())) {
                return COSMIC;
            }
            // Classified on the lowercased "namespace:path"; an unmatched power still yields
            // KINETIC (0), which beats -1.
            int type = classify((namespace + ":" + power.method_12832()).toLowerCase(Locale.ROOT));
            // The highest type number wins, not the most common: powers classified GAMMA (1) and
            // THERMAL (5) give THERMAL.
            if (type > best) {
                best = type;
            }
        }
        return best;
    }

    /**
     * Returns the type of the first KEYS list holding a substring of the path, or KINETIC when
     * none does; it never returns -1 or COSMIC.
     */
    static int classify(String path) {
        for (int i = 0; i < KEYS.length; i++) {
            for (String key : KEYS[i]) {
                if (path.contains(key)) {
                    return KEY_TYPES[i];
                }
            }
        }
        return KINETIC;
    }

    /** The instinct a creature really has, read from its powers and known signatures. */
    public static int type(class_1309 entity) {
        // For players, the checks run in order and the first match wins, so a player who both owns
        // a hulk life and is in Juggernaut form reads as GAMMA.
        if (entity instanceof class_1657 player) {
            if (RedHulk.form(player) || HulkLife.owns(player) || Abom.has(player)) {
                return GAMMA; // hulks and abominations are gamma: he drinks their gamma
            }
            if (Juggernaut.form(player)) {
                return CYTTORAK;
            }
            if (Absorb.has(player)) {
                // Any absorbed matter other than Matter.GAMMA counts as ASGARD.
                return Absorb.matter(player) == Matter.GAMMA ? GAMMA : ASGARD;
            }
            // May return -1 for a player with no foreign powers, so callers must not index arrays
            // with this value unchecked.
            return foreign(player);
        }
        // Gamma is detected from a positive "HulkGammaExposure" value in persistent data or from
        // the RADIATION effect, as well as from two entity classes.
        if (entity instanceof Abomination
                || entity instanceof GammaWolf
                || entity.getPersistentData().method_10550("HulkGammaExposure") > 0
                || entity.method_6059(TalveVik.RADIATION.get())) {
            return GAMMA; // hulks and gamma-soaked monsters taste like gamma
        }
        // Only a creeper for which method_6872 is true is STORM; any other creeper falls through
        // to foreign().
        if (entity instanceof class_1548 creeper && creeper.method_6872()) {
            return STORM;
        }
        if (entity instanceof class_1545
                || entity instanceof class_1589
                || entity instanceof class_1571
                || entity instanceof class_4985) {
            return THERMAL;
        }
        // These two classes return KINETIC directly, so their powers are never read through
        // foreign().
        if (entity instanceof class_1510
                || entity instanceof class_1528) {
            return KINETIC;
        }
        if (entity instanceof class_1577
                || entity instanceof class_1564
                || entity instanceof class_1634
                || entity instanceof class_1640) {
            return ASGARD;
        }
        // Every other creature is judged by its held powers, which can give -1.
        return foreign(entity);
    }

    /** What an incoming hit is made of: the aggressor's kind first, the element of the damage otherwise. */
    static int source(class_1282 source, class_1309 entity) {
        // A self-inflicted hit is ignored here, and an attacker typed KINETIC or -1 falls through
        // to the damage checks below.
        if (source.method_5529() instanceof class_1309 attacker && attacker != entity) {
            int type = type(attacker);
            if (type > KINETIC) {
                return type;
            }
        }
        // Damage tags and damage-type keys come next, checked in order: STORM, then THERMAL, then
        // ASGARD.
        if (source.method_48789(class_8103.field_42253)) {
            return STORM;
        }
        if (source.method_48789(class_8103.field_42246) || source.method_48789(class_8103.field_42249)) {
            return THERMAL;
        }
        if (source.method_49708(class_8111.field_42349) || source.method_49708(class_8111.field_42329)) {
            return ASGARD;
        }
        return KINETIC;
    }

    /**
     * Adds amount to the pool as charge of the given type. Input of zero or less is ignored, and
     * anything past the 100 cap enriches this type at the other types' expense.
     */
    static void gain(RedHulkCore.Body body, long tick, float amount, int type) {
        if (amount <= 0.0f) {
            return;
        }
        // Overload needs a real gain above 0.3 that would reach at least 100.5, and more than 60
        // ticks since body.lastDischarge.
        if (amount > 0.3f && body.energy + amount >= 100.5f
                && tick - body.lastDischarge > 60L) {
            body.overload = true;
        }
        float before = body.energy;
        body.energy = Math.min(100.0f, body.energy + amount);
        // Only the part that fit under the cap is credited directly.
        float routed = body.energy - before;
        body.charge[type] += routed;
        amount -= routed;
        if (amount > 0.0f) {
            // Energy past the cap converts part of the other charges into this type.
            float others = 0.0f;
            for (int i = 0; i < TYPES; i++) {
                if (i != type) {
                    others += body.charge[i];
                }
            }
            // Half the overflow is taken from the other charges, scaled down proportionally. For
            // example, energy 90 with GAMMA 30 and others 60, plus 20 GAMMA: 10 fits, so GAMMA
            // becomes 40 and 10 is left over. enriched = min(5, 60) = 5, keep = 55/60, the others
            // shrink to 55 and GAMMA reaches 45, still summing to 100.
            float enriched = Math.min(amount * 0.5f, others);
            if (enriched > 0.0f) {
                float keep = (others - enriched) / others;
                for (int i = 0; i < TYPES; i++) {
                    if (i != type) {
                        body.charge[i] *= keep;
                    }
                }
                body.charge[type] += enriched;
            }
        }
        settle(body);
    }

    /**
     * Energy always drops by the full amount, but this type gives only what it holds; settle then
     * scales down the rest. For example, energy 50 with 10 of this type, spending 20: the type
     * goes to 0, energy to 30, and the other 40 are scaled by 0.75.
     */
    static void spend(RedHulkCore.Body body, float amount, int type) {
        float taken = Math.min(amount, body.charge[type]);
        body.charge[type] -= taken;
        body.energy = Math.max(0.0f, body.energy - amount);
        settle(body);
    }

    /** Keeps the typed charges in line with the energy pool they are part of. */
    static void settle(RedHulkCore.Body body) {
        // Sums the charges before the energy check; the sum is only used in the branches after it.
        float total = 0.0f;
        float[] charge = body.charge;
        for (float c : charge) {
            total += c;
        }
        // A near-empty pool clears every charge instead of leaving tiny fractions behind.
        if (body.energy <= 0.01f) {
            Arrays.fill(body.charge, 0.0f);
            return;
        }
        // An excess beyond 0.01 scales all charges by energy/total, keeping their proportions.
        if (total > body.energy + 0.01f) {
            float scale = body.energy / total;
            for (int i = 0; i < TYPES; i++) {
                body.charge[i] *= scale;
            }
        } else if (total < body.energy - 0.5f) {
            body.charge[KINETIC] += body.energy - total;
        }
    }

    /** The instinct that dominates: only a clear lean counts, never noise. */
    public static int dominant(RedHulkCore.Body body) {
        // The strict comparison keeps the lower index on a tie, so KINETIC wins ties at 0.
        int best = KINETIC;
        for (int i = 1; i < TYPES; i++) {
            if (body.charge[i] > body.charge[best]) {
                best = i;
            }
        }
        // A top charge below LEAN (15) counts as no lean and gives KINETIC, even though KINETIC's
        // own charge may be smaller.
        return body.charge[best] >= LEAN ? best : KINETIC;
    }

    static int perk(RedHulkCore.Body body) {
        int best = dominant(body);
        // Returns -1 when the leader is KINETIC or below PERK (25); a leader at 20 leans but gives
        // no perk.
        return best != KINETIC && body.charge[best] >= PERK ? best : -1;
    }

    static void announce(class_1309 entity, RedHulkCore.Body body, long tick) {
        int perk = perk(body);
        // Repeated calls with an unchanged perk cost nothing.
        if (perk == body.perk) {
            return;
        }
        body.perk = perk;
        // Losing a perk (-1) stores and syncs silently, with no message or sound.
        if (perk > KINETIC) {
            RedHulkCore.tell(entity, class_2561.method_43470(
                    NAMES[perk] + " energy absorbed - " + PERKS[perk]).method_27692(CHAT[perk]), true);
            entity.method_37908().method_8396(null, entity.method_24515(), class_3417.field_14891,
                    class_3419.field_15248, 0.8f, 1.4f);
        }
        // Sync runs on every change, including a drop to no perk.
        RedHulkCore.sync(entity, body, tick, true);
    }

    /** How many times he has sapped THIS source in a row; the count restarts after 30 ticks without one. */
    static int sapped(class_1309 entity, long tick) {
        class_2487 data = entity.getPersistentData();
        // Another sap within 30 ticks continues the count: saps at ticks 100, 110, 120 and 130
        // give 1 to 4, and a gap of 31 ticks starts again at 1.
        int count = tick - data.method_10537("RedHulkSappedAt") > 30L ? 1 : data.method_10550("RedHulkSapped") + 1;
        data.method_10569("RedHulkSapped", count);
        data.method_10544("RedHulkSappedAt", tick);
        return count;
    }

    /**
     * Strips power from a target he is draining. A sap only counts from the fourth in a row; then he can
     * tear out the Power Cosmic, take a Juggernaut's momentum for longer and turn a gamma wolf back into a wolf.
     */
    static void depower(class_1309 entity, RedHulkCore.Body body, class_1309 powered, float dpsScale,
            boolean sapping, long tick) {
        // The creeper is uncharged on every call, even before a sap counts.
        if (powered instanceof class_1548 creeper && creeper.method_6872()) {
            uncharge(creeper);
        }
        // Only a sustained sap counts as a real drain.
        boolean sapOpen = sapping && sapped(powered, tick) >= 4;
        // The cosmic tear needs an open sap and a negative body.cosmicStart, and it ends the call
        // once it runs.
        if (sapOpen && type(powered) == COSMIC && body.cosmicStart < 0L) {
            drained(entity, powered, COSMIC);
            RedHulkCore.say(entity, "He tears the Power Cosmic out of the Surfer!", class_124.field_1068);
            if (powered instanceof class_3222 player) {
                player.method_7353(class_2561.method_43470(
                        "The Red Hulk siphons your Power Cosmic!").method_27692(class_124.field_1068), true);
            }
            RedSkills.stealCosmic(entity, body, tick);
            return;
        }
        if (powered instanceof class_3222 player) {
            if (Abom.form(player)) {
                // Player effects scale with dpsScale, so a stronger tick drains more.
                AbomMoves.feed(player, -12.0F * dpsScale);
            }
            if (Juggernaut.form(player)
                    && Juggernaut.drain(player, 0.22F * dpsScale, sapOpen ? 200 : 0)) {
                drained(entity, player, CYTTORAK);
                player.method_7353(class_2561.method_43470(
                        "The Red Hulk drinks the power of Cyttorak: your momentum is gone.")
                        .method_27692(class_124.field_1079), true);
                RedHulkCore.say(entity, "Cyttorak's power, in his veins.", class_124.field_1079);
            }
            if (Absorb.has(player)) {
                Absorb.drain(player, Math.round(6.0F * dpsScale), false);
            }
            if (player != entity && RedHulk.form(player)) { // another Red Hulk's own energy, shed
                RedHulkCore.Body other = RedHulkCore.body(player);
                other.energy = Math.max(0.0F, other.energy - 8.0F * dpsScale);
                // Settling keeps the other Red Hulk's charges within its reduced pool.
                settle(other);
            }
            // Players return here, so the wolf branch below only reaches non-players.
            return;
        }
        if (sapOpen && powered instanceof GammaWolf wolf) {
            // Owner and tamed state are read before the replacement, so they can be copied onto w.
            UUID owner = wolf.method_6139();
            boolean tamed = wolf.method_6181();
            // method_29243 gives the replacement creature w, or null, which skips the rest.
            class_1493 w = wolf.method_29243(class_1299.field_6055, true);
            if (w != null) {
                if (body.grabNoAi) { w.method_5977(false); body.grabNoAi = false; }
                if (tamed && owner != null) { w.method_6173(true); w.method_6174(owner); }
                // Unlike rob(), which bursts on the original target, this burst is drawn on the
                // new wolf.
                drained(entity, w, GAMMA);
                RedHulkCore.say(entity, "The gamma is gone: just a wolf again.", class_124.field_1060);
            }
        }
    }

    /**
     * A full drain of a target: its kind feeds his energy, its power is stripped and, when it had any,
     * it is left weakened.
     */
    static void rob(class_1309 entity, RedHulkCore.Body body, class_1309 powered, long tick) {
        // Typed before uncharging, so a charged creeper is still read as STORM.
        int type = type(powered);
        if (powered instanceof class_1548 creeper && creeper.method_6872()) {
            uncharge(creeper);
        }
        // A cosmic target is torn out without calling gain(); the steal goes through
        // RedSkills.stealCosmic instead.
        if (type == COSMIC) {
            drained(entity, powered, COSMIC);
            RedHulkCore.say(entity, "He tears the Power Cosmic out of the Surfer!", class_124.field_1068);
            if (powered instanceof class_3222 player) {
                player.method_7353(class_2561.method_43470(
                        "The Red Hulk siphons your Power Cosmic!").method_27692(class_124.field_1068), true);
            }
            RedSkills.stealCosmic(entity, body, tick);
            return;
        }
        // Profit is 35 for GAMMA, 28 for any other power, and 12 for KINETIC or -1; Math.max turns
        // -1 into KINETIC so the charge index stays in range.
        float profit = type == GAMMA ? 35.0f : type > KINETIC ? 28.0f : 12.0f;
        gain(body, tick, profit, Math.max(KINETIC, type));
        drained(entity, powered, Math.max(KINETIC, type));
        if (powered instanceof class_3222 player) {
            // The gamma message shows only when the player owns a hulk life and TalveVik.active is
            // true.
            if (HulkLife.owns(player) && TalveVik.active(player)) {
                player.method_7353(class_2561.method_43470(
                        "The Red Hulk drinks some of your gamma.").method_27692(class_124.field_1060), true);
                RedHulkCore.say(entity, "Drained the Hulk's gamma.", class_124.field_1060);
            }
            if (Juggernaut.form(player) && Juggernaut.drain(player, 1.0f, 200)) {
                player.method_7353(class_2561.method_43470(
                        "The Red Hulk tore the power of Cyttorak out of you.").method_27692(class_124.field_1079), true);
                RedHulkCore.say(entity, "Cyttorak's power, in his veins.", class_124.field_1079);
            }
            if (Absorb.has(player)) {
                Absorb.drain(player, 40, false); // the stolen power, ripped back out
                player.method_7353(class_2561.method_43470(
                        "The Red Hulk drained some of what you absorbed.").method_27692(class_124.field_1062), true);
            }
            if (player != entity && RedHulk.form(player)) { // another Red Hulk's energy pool, emptied
                RedHulkCore.Body other = RedHulkCore.body(player);
                // A full drain empties another Red Hulk's pool outright, and settle then clears
                // its charges.
                other.energy = 0.0f;
                settle(other);
            }
            // Only a powered player (type above KINETIC) gets the 200-tick effect at amplifier 1.
            if (type > KINETIC) {
                player.method_6092(new class_1293(class_1294.field_5911, 200, 1));
            }
            return;
        }
        // A gamma wolf is replaced and gets no effects.
        if (powered instanceof GammaWolf wolf) {
            UUID owner = wolf.method_6139();
            boolean tamed = wolf.method_6181();
            class_1493 w = wolf.method_29243(class_1299.field_6055, true);
            if (w != null && body.grabNoAi) {
                w.method_5977(false); // give back the AI taken while it was grabbed
                body.grabNoAi = false;
            }
            if (w != null && tamed && owner != null) { // a tamed wolf keeps its owner
                w.method_6173(true);
                w.method_6174(owner);
            }
            RedHulkCore.say(entity, "The gamma is gone: just a wolf again.", class_124.field_1060);
            return;
        }
        // Powered non-players get two effects, for 300 and 120 ticks, both at amplifier 1.
        if (type > KINETIC) {
            powered.method_6092(new class_1293(class_1294.field_5911, 300, 1));
            powered.method_6092(new class_1293(class_1294.field_5909, 120, 1));
        }
    }

    /** The visual sign of a drained power: a burst in the drained entity's element. */
    static void drained(class_1309 entity, class_1309 drained, int type) {
        // Effect 31 is placed at 55% of the drained creature's height, with the type and that
        // height passed as parameters.
        RedHulkCore.fx(RedHulkCore.lvl(entity),
                31, entity, drained.method_19538().method_1031(0.0, drained.method_17682() * 0.55, 0.0),
                type, drained.method_17682(), 0.0F, 0);
        // Both sounds play at the drained creature's block position, not the Red Hulk's.
        entity.method_37908().method_8396(null, drained.method_24515(), class_3417.field_19344, class_3419.field_15248, 1.6F, 0.6F);
        entity.method_37908().method_8396(null, drained.method_24515(), class_3417.field_38068, class_3419.field_15248, 1.4F, 0.7F);
    }

    static void uncharge(class_1548 creeper) {
        // Saves the full entity data first, so loading it back changes only the "powered" flag.
        class_2487 data = new class_2487();
        creeper.method_5652(data);
        data.method_10556("powered", false);
        creeper.method_5749(data);
    }

    /** Secondary effect of the drained instinct on an enemy he strikes. */
    static void strike(class_1309 entity, class_1309 target, int type, float power) {
        // KINETIC, CYTTORAK and -1 have no side effect.
        switch (type) {
            // Duration grows with power: power 1.5 gives 100 + 120 = 220 ticks at amplifier 0.
            case GAMMA -> target.method_6092(new class_1293(TalveVik.RADIATION.get(),
                    100 + Math.round(80.0F * power), 0));
            // Power 1 gives 55 ticks at amplifier 1.
            case COSMIC -> target.method_6092(new class_1293(class_1294.field_5902,
                    25 + Math.round(30.0F * power), 1));
            case STORM -> {
                // Lightning arcs from the target to one other creature close by.
                class_243 origin = target.method_19538().method_1031(0.0, target.method_17682() * 0.6, 0.0);
                // The break after the first creature other than the target means at most one extra
                // creature is hit per strike.
                for (class_1309 other : RedHulkCore.around(entity, origin, 5.0)) {
                    if (other == target) {
                        continue;
                    }
                    class_243 there = other.method_19538().method_1031(0.0, other.method_17682() * 0.6, 0.0);
                    // Hit for 4 × power + 2, so power 1 deals 6; effect 17 is drawn from the
                    // target's origin to that creature.
                    RedSkills.hit(entity, other, 4.0F * power + 2.0F, false);
                    RedHulkCore.fx(RedHulkCore.lvl(entity),
                            17, entity, origin, (float) there.field_1352, (float) there.field_1351, (float) there.field_1350, 0);
                    break;
                }
            }
            // Called with 6 + round(4 × power), so power 1 gives 10.
            case THERMAL -> target.method_5639(6 + Math.round(4.0F * power));
            case ASGARD -> {
                // Fixed 60-tick effects, ignoring power, at amplifiers 3 and 2.
                target.method_6092(new class_1293(class_1294.field_5909, 60, 3));
                target.method_6092(new class_1293(class_1294.field_5901, 60, 2));
            }
            default -> { }
        }
    }

    /**
     * A private constructor; everything here is static.
     */
    private RedAbsorption() { }
}
