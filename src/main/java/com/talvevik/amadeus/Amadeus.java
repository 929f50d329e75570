package com.talvevik.amadeus;

import com.talvevik.HulkPowers;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.common.ForgeMod;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

/** Amadeus Cho power: human and Hulk forms ("hulk" flag), per-form stat contributions,
 *  regeneration, a hit-dodge, Hulk-form damage immunities and no fall damage in Hulk form. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class Amadeus {

    public static final class_2960 POWER = new class_2960("talvevik", "amadeus_cho");
    /** Hulk form flag. */
    public static final String HULK = "hulk";
    /** Hit-dodge chance. */
    public static final float DODGE = 0.35F;

    // attribute modifier UUIDs
    static final UUID HP = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e01");
    static final UUID ARMOR = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e02");
    static final UUID TOUGH = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e03");
    static final UUID DAMAGE = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e04");
    static final UUID KNOCK = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e05");
    static final UUID SPEED = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e06");
    /** Step-up height. */
    static final UUID STEP = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e07");

    /** Reach. */
    static final UUID REACH = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e08");
    static final UUID BLOCK_REACH = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e09");

    /**
     * Per-side memory of the last Hulk flag seen, so dimensions are refreshed once per change
     * rather than every tick. Client and server keep separate maps because both sides can run in
     * one JVM. Weak keys let departed players drop out.
     */
    static final Map<class_1657, Boolean> SEEN = new WeakHashMap<>();
    static final Map<class_1657, Boolean> SEEN_CLIENT = new WeakHashMap<>();
    /** server: player uuid -> last game tick a dodge fired (anti-rapid-fire). */
    static final Map<UUID, Long> DODGED = new HashMap<>();

    public static boolean has(class_1297 e) {
        return e instanceof class_1657 p && ZemoBakiAPI.has(p, POWER);
    }

    public static boolean active(class_1297 e) {
        return e instanceof class_1657 p && HulkPowers.active(p, POWER);
    }

    /** Hulk form engaged. */
    public static boolean hulk(class_1297 e) {
        return e instanceof class_1657 p && ZemoBakiAPI.has(p, POWER) && ZemoBakiAPI.flagged(p, POWER, HULK);
    }

    /** Active but *not* in Hulk form. */
    public static boolean human(class_1297 e) {
        return active(e) && !hulk(e);
    }

    /** Sets the Hulk flag, refreshes dimensions and reapplies the stats. */
    public static void setHulk(class_3222 p, boolean on) {
        ZemoBakiAPI.setFlag(p, POWER, HULK, on);
        // The flag is set first so the dimension refresh reads the new form.
        p.method_18382();
        stats(p, active(p), on);
    }

    // ---- stat contributions (give/remove via UUID) ----

    /** Set (or clear) a modifier contribution identified by its UUID. */
    static void modifier(class_1309 p, class_1320 a, UUID id, double v, class_1322.class_1323 op, boolean on) {
        class_1324 inst = p.method_5996(a);
        if (inst == null) return;
        class_1322 cur = inst.method_6199(id);
        // Only the amount is compared, within 1.0E-4. An existing modifier with an equal amount is
        // kept as is.
        if (cur != null && on && Math.abs(cur.method_6186() - v) < 1.0E-4) return; // hot path: no-op if unchanged
        // An attribute instance holds one modifier per UUID, so the old one is removed before the
        // new amount is added.
        if (cur != null) inst.method_6200(id);
        if (on) inst.method_26835(new class_1322(id, "Amadeus Cho", v, op));
    }

    /** Applies the current form's contributions; the health ratio is kept when max health changes. */
    static void stats(class_1657 p, boolean on, boolean hulk) {
        // Captured before any modifier changes so the health ratio can be carried over. With base
        // 20, human max is 30 and Hulk max is 80, so 15/30 becomes 40/80 and back again.
        float maxBefore = p.method_6063();
        float hpBefore = p.method_6032();
        class_1322.class_1323 a = class_1322.class_1323.field_6328;
        modifier(p, class_5134.field_23716, HP, hulk ? 60.0 : 10.0, a, on);
        modifier(p, class_5134.field_23724, ARMOR, hulk ? 60.0 : 5.0, a, on);
        modifier(p, class_5134.field_23725, TOUGH, hulk ? 16.0 : 2.0, a, on);
        modifier(p, class_5134.field_23721, DAMAGE, hulk ? 17.0 : 5.0, a, on);
        modifier(p, class_5134.field_23718, KNOCK, 0.8, a, on && hulk);
        // Hulk speed boost: only while sprinting on foot.
        boolean sprinting = on && hulk && p.method_5805() && p.method_5624() && !p.method_5681()
                && !p.method_6128() && !p.method_31549().field_7479 && !p.method_5765();
        // This uses a different operation from the flat additions above, so 1.2 is not added as a
        // flat amount. Because stats runs every tick, the boost comes and goes with sprinting.
        modifier(p, class_5134.field_23719, SPEED, 1.2, class_1322.class_1323.field_6331, sprinting);
        // Step-up and reach in Hulk form.
        modifier(p, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, 0.6, a, on && hulk);
        modifier(p, ForgeMod.ENTITY_REACH.get(), REACH, 1.5, a, on && hulk);
        modifier(p, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH, 1.0, a, on && hulk);
        // Max health changed: scale current health to keep the same ratio.
        if (maxBefore != p.method_6063() && hpBefore > 0.0F) {
            // Clamped to at least 1 and at most the new max. The hpBefore > 0 check keeps a dead
            // player from being given health.
            p.method_6033(Math.min(p.method_6063(), Math.max(1.0F, hpBefore * p.method_6063() / maxBefore)));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Only the END phase runs, so all of this happens once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        class_1657 p = e.player;
        boolean hulk = hulk(p);
        Map<class_1657, Boolean> seen = p.method_37908().field_9236 ? SEEN_CLIENT : SEEN;
        // A player not yet in the map counts as non-Hulk, so the first refresh happens when the
        // flag is first true.
        if (seen.getOrDefault(p, false) != hulk) {
            seen.put(p, hulk);
            p.method_18382();
        }
        if (p.method_37908().field_9236) return; // stat/regen authority server-side
        boolean on = active(p);
        // This also runs with on=false, which strips every contribution once the power is
        // inactive. Unchanged modifiers return early in modifier().
        stats(p, on, hulk);
        if (!on || !p.method_5805()) return;

        // super healing factor: fast in Hulk form, slow otherwise
        int rate = hulk ? 20 : 160;
        // 1 HP every 20 ticks in Hulk form (1 HP/s at 20 tps), or every 160 ticks (8 s) otherwise.
        if (p.field_6012 % rate == 0 && p.method_6032() < p.method_6063()) {
            p.method_6025(1.0F);
        }

        // Hulk form shrugs off two harmful effects, freezing and burning
        if (hulk) {
            if (p.method_6059(class_1294.field_5899)) p.method_6016(class_1294.field_5899);
            if (p.method_6059(class_1294.field_5920)) p.method_6016(class_1294.field_5920);
            // Clears accumulated freezing and then fire. This repeats every tick while in Hulk
            // form.
            p.method_32317(0);
            p.method_5646();
        }
    }

    /** Hulk-form damage immunities, guard moves and the hit-dodge. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void attacked(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof class_3222 p) || !active(p)) return;
        class_1282 src = e.getSource();

        // damage immunities in Hulk form
        if (hulk(p) && (src.method_48789(class_8103.field_42250) || src.method_48789(class_8103.field_42252)
                || src.method_48789(class_8103.field_42246) || src.method_48789(class_8103.field_42249)
                || src.method_49708(class_8111.field_42344) || src.method_49708(class_8111.field_42353))) {
            e.setCanceled(true);
            return;
        }

        // guard moves may block the hit
        if (AmadeusMoves.guard(p, e)) {
            e.setCanceled(true);
            return;
        }

        // dodge only tagged hits that have a direct source entity (fall handled by LivingFallEvent)
        if (!src.method_48789(class_8103.field_42247) || src.method_5526() == null
                || src.method_48789(class_8103.field_42242)) return;

        // anti-rapid-fire: server-side cooldown between dodges
        long now = p.method_37908().method_8510();
        Long last = DODGED.get(p.method_5667());
        // The timestamp is only written on a successful dodge, so a failed roll starts no
        // cooldown.
        if (last != null && now - last < 10) return; // < 0.5s since last dodge
        // The roll is uniform in [0,1), so a hit is dodged when the value is below DODGE: a 35%
        // chance.
        if (p.method_6051().method_43057() >= DODGE) return; // roll
        DODGED.put(p.method_5667(), now);

        e.setCanceled(true);
        class_1297 attacker = src.method_5526();
        // Uses the attacker's travel direction, or, if it is nearly still, the reverse of the
        // player's facing.
        class_243 from = attacker.method_18798().method_1027() > 1.0E-4
                ? attacker.method_18798().method_1029() : p.method_5720().method_22882();
        // (-z, 0, x) is the horizontal perpendicular. For example, from (1,0,0) it gives (0,0,1).
        // A vertical "from" gives zero, hence the (1,0,0) fallback.
        class_243 perp = new class_243(-from.field_1350, 0, from.field_1352);
        class_243 d = perp.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : perp.method_1029();
        if (p.method_6051().method_43056()) d = d.method_22882(); // random left or right
        // The sideways shove is 0.35 in Hulk form and 0.55 in human form, plus a 0.08 lift. The
        // flag below marks the velocity as changed.
        p.method_18799(p.method_18798().method_1019(d.method_1021(hulk(p) ? 0.35 : 0.55)).method_1031(0, 0.08, 0));
        p.field_6037 = true;
        attacker.method_31472(); // remove the dodged hit's direct source entity
        AmadeusNet.fx(p, 0, attacker.method_19538(), from, 0);
    }

    /** No fall damage in Hulk form. */
    @SubscribeEvent
    public static void fall(LivingFallEvent e) {
        if (e.getEntity() instanceof class_1657 p && hulk(p)) { // human form keeps normal fall
            e.setDamageMultiplier(0.0F);
        }
    }

    /**
     * Disengage every Amadeus engine cleanly: side state, stats and Hulk form,
     * so no dangling upkeep survives.
     */
    public static void clear(class_3222 p) {
        AmadeusSide.reset(p);
        // Strips every contribution first. setHulk then re-runs stats with active(p), so
        // human-form contributions return if the power still counts as active.
        stats(p, false, false);
        if (hulk(p)) setHulk(p, false);
    }

    private Amadeus() {}
}
