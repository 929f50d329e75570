/*
 * Gives a player in Juggernaut form his passive powers, mostly on the server. tick is the per-tick
 * driver. It runs upkeep, cleanses every 5 ticks and heals every 20. It then updates momentum, and
 * only after that rebuilds the attribute modifiers from momentum and Body flags, so speed follows
 * this tick's momentum. It ends with the optional body check. The event handlers first filter on
 * Juggernaut.form and then read the same Body through JuggernautMoves.peek. attack cancels or
 * redirects sources, hurt scales the amount, and blow, which runs later, caps it per 10-tick
 * window. Shared state is the Body fields plus the APPLIED and PINGED collections.
 */
package com.talvevik.juggernaut;

import com.talvevik.TalveVik;
import com.talvevik.HulkProtection;
import com.zemobaki.forgeport.common.ForgeMod;
import com.zemobaki.forgeport.event.entity.ProjectileImpactEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.event.entity.living.MobEffectEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.Event;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1668;
import net.minecraft.class_1676;
import net.minecraft.class_1702;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

/** Juggernaut passive power layer: the body's attribute modifiers (mass, momentum, speed), upkeep (regeneration, cleansing), the unstoppable state, damage reduction and the stance's reflection. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class JuggernautPassives
{
    /**
     * Static holder only; every member is used through the class.
     */
    private JuggernautPassives() {}

    /**
     * Fixed ids let set find and replace its own modifier on each tick, and let clear strip it
     * later without touching modifiers from anywhere else.
     */
    static final UUID HEALTH = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e01");
    static final UUID ARMOR = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e02");
    static final UUID TOUGH = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e03");
    static final UUID KNOCK = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e04");
    static final UUID STEP = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e05");
    static final UUID RUSH = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e06");
    static final UUID BRACE = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e07");
    static final UUID LOAD = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e08");
    static final UUID DRIVE = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e09");
    static final UUID WEARY = UUID.fromString("5c8a7f20-3b6e-4d1a-9e2f-7a1c0b9d4e0a");
    /**
     * clear removes only ids listed here, so a new modifier id must be added here too or it stays
     * on the player after clear.
     */
    static final UUID[] ALL = {HEALTH, ARMOR, TOUGH, KNOCK, STEP, RUSH, BRACE, LOAD, DRIVE, WEARY};
    /**
     * Weak-keyed set of players that attributes has touched; an entry disappears once its player
     * object is collected, and clear uses membership to decide whether to run.
     */
    static final Set<class_1657> APPLIED = Collections.newSetFromMap(new WeakHashMap<>());

    public static final String ENERGY = "momentum";
    /**
     * Momentum starts draining only after more than this many consecutive near-still ticks, so the
     * drain begins on the 41st.
     */
    static final int STILL_TICKS = 40;
    /**
     * Fraction of the maximum read in blow; with a maximum of 80 the cap is 27.2 per window.
     */
    static final float MAX_BLOW = 0.34F;
    /**
     * Length in ticks of the window in which blow adds up damage against one cap.
     */
    static final int BURST = 10;
    /**
     * Last game time a ricochet or absorb effect was shown, keyed by player UUID; both methods
     * read it, so each can throttle the other, and logout removes the entry.
     */
    static final Map<UUID, Long> PINGED = new HashMap<>();

    /** Per-tick server pass: upkeep, regeneration, momentum, passive attributes, movement tracking and body checks. */
    static void tick(class_3222 player, JuggernautMoves.Body b, long now)
    {
        // Unconditional upkeep calls on each tick; the next two calls run only while their
        // counters are positive.
        player.method_5855(player.method_5748());
        if (player.method_20802() > 0) { player.method_5646(); }
        if (player.method_32312() > 0) { player.method_32317(0); }
        class_1702 food = player.method_7344();
        // Keeps the value read from food at 18 or more.
        if (food.method_7586() < 18) { food.method_7580(18); }
        // Cleansing runs every 5 ticks, so an effect that slips past denied can last up to 4
        // ticks.
        if (now % 5 == 0L) { cleanse(player, b); }
        // Healing runs once every 20 ticks, and only while alive and below the maximum.
        if (now % 20L == 0L && player.method_5805() && player.method_6032() < player.method_6063())
        {
            // Heals 2.5 if the last recorded hurt is more than 100 ticks old, otherwise 1.0; hurt
            // at 1000 and now 1120 gives 2.5.
            player.method_6025(now - b.lastHurt > 100L ? 2.5F : 1.0F);
        }
        // momentum must run before attributes so the speed and brace modifiers use this tick's
        // value.
        momentum(player, b);
        attributes(player, b);
        class_243 pos = player.method_19538();
        // Displacement since the previous tick, zero on the first tick; checkLast is kept apart
        // from momentumLast so the two passes do not overwrite each other.
        class_243 d = b.checkLast == null ? class_243.field_1353 : pos.method_1020(b.checkLast);
        b.checkLast = pos;
        if (player.method_5624()) { b.lastSprint = now; }
        // Needs momentum of at least 0.95 and sprinting within the last 10 ticks; at 0.03 per
        // tick, building from 0 takes 32 running ticks.
        boolean charging = b.momentum >= 0.95F && now - b.lastSprint <= 10L;
        // Flag 1 suppresses both kinds of body check; the momentum charge also needs action 0,
        // while flag 2 triggers the instinct variant without any momentum.
        if (charging && !b.on(1) && b.action == 0)
        {
            bodyCheck(player, b, d, now, false);
        }
        else if (b.on(2) && !b.on(1))
        {
            bodyCheck(player, b, d, now, true);
        }
    }

    /**
     * Every unstoppable test here goes through this one Body.on call, so cleanse, denied, immune
     * and knock all agree.
     */
    static boolean unstoppable(JuggernautMoves.Body b) { return b.on(19); }

    /** Wipes the debuffs the juggernaut shrugs off; while unstoppable also the ones that hold him in place. */
    static void cleanse(class_3222 player, JuggernautMoves.Body b)
    {
        // This list must match the one in denied: denied blocks new applications, and this loop
        // removes any that are already present.
        class_1291[] cleared = {
            class_1294.field_5899, class_1294.field_5920, class_1294.field_5903,
            class_1294.field_5916, class_1294.field_5919, class_1294.field_38092,
            TalveVik.RADIATION.get(), class_1294.field_5909, class_1294.field_5911, class_1294.field_5901
        };
        for (class_1291 e : cleared)
        {
            if (player.method_6059(e)) { player.method_6016(e); }
        }
        // The holding effects are removed only while unstoppable, mirroring the second check in
        // denied.
        if (unstoppable(b))
        {
            class_1291[] held = {class_1294.field_5902, JuggernautRegistry.BOUND.get(), TalveVik.SEISMIC_STUN.get()};
            for (class_1291 e : held)
            {
                if (player.method_6059(e)) { player.method_6016(e); }
            }
        }
    }

    /** @return true if {@code effect} must not be applied to this juggernaut right now. */
    static boolean denied(class_1309 entity, class_1291 effect)
    {
        // Non-players and players out of form are never denied anything.
        if (!(entity instanceof class_1657 p) || !Juggernaut.form(p)) { return false; }
        if (effect == class_1294.field_5899 || effect == class_1294.field_5920
            || effect == class_1294.field_5903 || effect == class_1294.field_5916
            || effect == class_1294.field_5919 || effect == class_1294.field_38092
            || effect == TalveVik.RADIATION.get() || effect == class_1294.field_5909
            || effect == class_1294.field_5911 || effect == class_1294.field_5901)
        {
            return true;
        }
        // Without a Body only the first list applies, because unstoppable cannot be checked.
        JuggernautMoves.Body b = JuggernautMoves.peek(p);
        return b != null && unstoppable(b)
            && (effect == class_1294.field_5902
                || effect == JuggernautRegistry.BOUND.get()
                || effect == TalveVik.SEISMIC_STUN.get());
    }

    /** @return true if this entity is a server-side juggernaut in the unstoppable state. */
    static boolean immune(class_1309 entity)
    {
        // The client side always answers false.
        if (!(entity instanceof class_1657 p) || entity.method_37908().field_9236) { return false; }
        JuggernautMoves.Body b = JuggernautMoves.peek(p);
        return b != null && Juggernaut.form(p) && unstoppable(b);
    }

    /** Builds momentum from sprinting on ground or in water and bleeds it out while standing still. */
    static void momentum(class_3222 player, JuggernautMoves.Body b)
    {
        class_243 pos = player.method_19538();
        // Horizontal distance moved since the last call, 0 on the first call.
        double step = b.momentumLast == null ? 0 :
            Math.hypot(pos.field_1352 - b.momentumLast.field_1352, pos.field_1350 - b.momentumLast.field_1350);
        b.momentumLast = pos;
        if (step > 2) { step = 0; } // too far for one tick of running
        // While game time is before severedUntil, momentum and the stillness count are both held
        // at zero.
        if (player.method_37908().method_8510() < b.severedUntil)
        {
            b.momentum = 0;
            b.still = 0;
            return;
        }
        // Flag 1 freezes momentum but still resets stillness, so the drain delay starts over
        // afterwards.
        if (b.on(1))
        {
            b.still = 0;
            return;
        }
        // Any tick with less than 0.03 blocks of travel counts as still, and that includes the
        // teleport steps zeroed above.
        b.still = step < 0.03 ? b.still + 1 : 0;
        boolean grounded = player.method_24828() || player.method_5799();
        // Gains 0.03 per qualifying tick, capped at 1; from 0.5 it reaches 0.95 in 15 ticks.
        if (grounded && player.method_5624() && step > 0.17)
        {
            b.momentum = Math.min(1, b.momentum + 0.03F);
        }
        else if (b.still > STILL_TICKS)
        {
            // Drains 0.05 per still tick, so a full bar empties 20 ticks after the drain begins.
            b.momentum = Math.max(0, b.momentum - 0.05F);
        }
        // rage keeps momentum at three quarters at least
        if (b.on(16)) { b.momentum = Math.max(b.momentum, 0.75F); }
    }

    /**
     * Idempotent: it returns early when the same id already holds an amount within 0.001, replaces
     * it otherwise, and an amount of 0 only removes. HEALTH is added with method_26837 and every
     * other id with method_26835.
     */
    static void set(class_1657 player, class_1320 attr, UUID id, String name, double amount, class_1322.class_1323 op)
    {
        class_1324 inst = player.method_5996(attr);
        // An attribute the player lacks is skipped silently.
        if (inst == null) { return; }
        class_1322 existing = inst.method_6199(id);
        if (existing != null && Math.abs(existing.method_6186() - amount) < 0.001) { return; }
        if (existing != null) { inst.method_6200(id); }
        if (amount == 0) { return; }
        class_1322 mod = new class_1322(id, name, amount, op);
        if (id.equals(HEALTH)) { inst.method_26837(mod); } else { inst.method_26835(mod); }
    }

    /**
     * Keeps health proportional when the maximum changes. Before 20 with health 10 and a new
     * maximum of 80 gives 40, limited to the new maximum.
     */
    static void rescale(class_1657 player, float before, float health)
    {
        // Does nothing when health is not positive or the maximum did not change.
        if (health <= 0 || before == player.method_6063()) { return; }
        player.method_6033(Math.min(player.method_6063(), health * player.method_6063() / before));
    }

    static void attributes(class_3222 player, JuggernautMoves.Body b)
    {
        // Recorded on each tick so clear knows this player carried modifiers.
        APPLIED.add(player);
        class_1322.class_1323 add = class_1322.class_1323.field_6328;
        class_1322.class_1323 mul = class_1322.class_1323.field_6331;
        // Read before the HEALTH modifier is set so rescale can compare the old and new maximum.
        float before = player.method_6063();
        float health = player.method_6032();
        set(player, class_5134.field_23716, HEALTH, "Juggernaut body", 60.0, add);
        // Only the HEALTH modifier changes the maximum, so rescale runs right after it and not
        // after the others.
        rescale(player, before, health);
        set(player, class_5134.field_23724, ARMOR, "Crimson bands", 60.0, add);
        set(player, class_5134.field_23725, TOUGH, "Crimson bands", 20.0, add);
        set(player, class_5134.field_23718, KNOCK, "Juggernaut mass", 0.6, add);
        set(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, "Juggernaut stride", 0.5, add);
        // Momentum is rounded to tenths, so these modifiers change only in 0.1 steps and set skips
        // the other ticks. For example 0.87 becomes 0.9, giving RUSH 0.198 and BRACE 0.54; RUSH is
        // 0 unless sprinting without flag 1.
        boolean charging = player.method_5624() && !b.on(1);
        set(player, class_5134.field_23719, RUSH, "Juggernaut momentum",
            charging ? Math.round(b.momentum * 10) / 10.0 * 0.22 : 0, mul); // at full: +22% speed
        set(player, class_5134.field_23718, BRACE, "Juggernaut momentum",
            Math.round(b.momentum * 10) / 10.0 * 0.6, add); // the more momentum, the harder he is to move
        set(player, class_5134.field_23719, LOAD, "Juggernaut load",
            b.on(96) ? -0.3 : 0, mul);
        // instinct and rage drive him faster
        set(player, class_5134.field_23719, DRIVE, "Unstoppable",
            b.on(2) ? 0.15 : b.on(16) ? 0.18 : 0, mul);
        // exhaustion slows him
        set(player, class_5134.field_23719, WEARY, "Exhausted",
            b.on(256) ? -0.4 : 0, mul);
    }

    /**
     * Strips every id in ALL from every attribute attributes touches, then rescales health back
     * down.
     */
    static void clear(class_1657 player)
    {
        class_1324 inst = player.method_5996(class_5134.field_23716);
        // Skips work unless the player is in APPLIED or still carries the HEALTH modifier; the
        // second check covers a player who is missing from the set.
        if (!APPLIED.remove(player) && (inst == null || inst.method_6199(HEALTH) == null)) { return; }
        // Captured before removal; a maximum of 80 with health 40 dropping to 20 leaves 10.
        float before = player.method_6063();
        float health = player.method_6032();
        for (class_1320 attr : new class_1320[] {class_5134.field_23716, class_5134.field_23724,
            class_5134.field_23725, class_5134.field_23718, ForgeMod.STEP_HEIGHT_ADDITION.get(), class_5134.field_23719})
        {
            class_1324 ins = player.method_5996(attr);
            if (ins != null)
            {
                // Every id is tried on every attribute; absent ones are skipped.
                for (UUID id : ALL)
                {
                    if (ins.method_6199(id) != null) { ins.method_6200(id); }
                }
            }
        }
        rescale(player, before, health);
    }

    /** Body check: hits and flings living things in the path ahead; with instinct it also plows through blocks. */
    static void bodyCheck(class_3222 player, JuggernautMoves.Body b, class_243 d, long now, boolean intuition)
    {
        class_243 pos = player.method_19538();
        // Horizontal speed taken from the tick displacement computed in tick.
        double speed = Math.hypot(d.field_1352, d.field_1350);
        if (speed > 2) { return; } // too far for one tick of running
        class_243 fwd;
        // The speed threshold is 0.08 with instinct and 0.17 otherwise; above it, forward is the
        // unit direction of motion.
        if (speed >= (intuition ? 0.08 : 0.17)) { fwd = new class_243(d.field_1352 / speed, 0, d.field_1350 / speed); } else
        {
            // Below the threshold the check goes on only if field_5976 is set, using flatLook as
            // forward and a nominal speed of 0.3.
            if (!player.field_5976) { return; }
            fwd = JuggernautSkills.flatLook(player);
            speed = 0.3;
        }
        // Block reach grows with speed: 0.9 + 0.3 × 2.5 = 1.65 at the nominal speed.
        if (intuition && JuggernautBreaker.grief(player))
        {
            JuggernautBreaker.plow(player, fwd, 0.9 + speed * 2.5, 0, 49.0F, 24, 0.8F);
        }
        // The player's box is widened 0.2 on each side and stretched 0.9 blocks forward.
        class_238 box = player.method_5829().method_1009(0.2, 0, 0.2).method_18804(fwd.method_1021(0.9));
        for (class_1309 t : player.method_37908().method_18467(class_1309.class, box))
        {
            // Targets hit within the last 16 ticks are skipped, so a target is struck once per
            // pass even though the box overlaps it on many ticks.
            if (!JuggernautCombat.eligible(player, t) || JuggernautSkills.recently(b, t, now, 16)) { continue; }
            class_243 rel = t.method_19538().method_1020(pos);
            if (rel.field_1352 * fwd.field_1352 + rel.field_1350 * fwd.field_1350 < 0) { continue; } // only what is ahead
            // The mark comes before hurt, so a target whose hurt fails is still on cooldown.
            JuggernautSkills.mark(b, t, now);
            // Deals 5 with instinct and 6 otherwise; a failed hit gets no fling or effects.
            if (!JuggernautSkills.hurt(player, b, t, intuition ? 5.0F : 6.0F)) { continue; }
            // Sign of the cross product, meaning which side of the path the target is on; exactly
            // on the line counts as the left side.
            double side = Math.signum(rel.field_1352 * (-fwd.field_1350) + rel.field_1350 * fwd.field_1352);
            class_243 left = new class_243(-fwd.field_1350, 0, fwd.field_1352).method_1021(side == 0 ? 1 : side);
            // Pushes forward, sideways and up. With forward (1,0,0) and a target at (1,0,0.5),
            // side is 1 and the velocity is (1.1, 0.42, 0.55).
            JuggernautSkills.fling(t, fwd.method_1021(1.1).method_1019(left.method_1021(0.55)).method_1031(0, 0.42, 0), 0.3);
            JuggernautMoves.fx(player, 25, JuggernautSkills.center(t), (float) fwd.field_1352, 0, (float) fwd.field_1350, t.method_5628());
            JuggernautSkills.play(player, JuggernautSkills.center(t), TalveVik.PUNCH_IMPACT.get(), 1, 0.8F);
        }
    }

    /** Damage types that get no damage reduction. */
    static boolean magic(class_1282 s)
    {
        return s.method_49708(class_8111.field_42349) || s.method_49708(class_8111.field_42329)
            || s.method_49708(class_8111.field_42351) || s.method_49708(class_8111.field_42333);
    }

    /** Sparks and a ping where a blocked shot came from, at most once every three ticks. */
    static void ricochet(class_3222 player, class_1282 s)
    {
        long now = player.method_37908().method_8510();
        // The timestamp is stored before the check, so suppressed hits also restart the clock.
        // With shots at 100, 102 and 104 only the first shows.
        Long last = PINGED.put(player.method_5667(), now);
        if (last != null && now - last < 3) { return; }
        class_1297 src = s.method_5526();
        // Without a direct entity the effect comes from the player's box center with zero
        // velocity.
        class_243 from = src != null ? src.method_19538() : player.method_5829().method_1005();
        class_243 vel = src != null ? src.method_18798() : class_243.field_1353;
        JuggernautMoves.fx(player, 17, from, (float) -vel.field_1352, (float) -vel.field_1351, (float) -vel.field_1350, 0);
        // Quiet ping whose pitch varies between 1.8 and 2.1.
        player.method_37908().method_43128(null, from.field_1352, from.field_1351, from.field_1350, class_3417.field_14785,
            class_3419.field_15248, 0.35F, 1.8F + player.method_6051().method_43057() * 0.3F);
    }

    /** The Gem of Cyttorak drinks lightning: the fire goes out and the wearer is fed.
     *  The effects and message show at most once every ten ticks. */
    static void absorb(class_3222 player)
    {
        long now = player.method_37908().method_8510();
        // Read but not stored yet, unlike ricochet: only a shown effect updates the time.
        Long last = PINGED.get(player.method_5667());
        // These three steps happen on every absorbed hit; only the effects and message are
        // throttled.
        player.method_5646();
        player.method_6092(new class_1293(class_1294.field_5898, 600, 1, false, true, true));
        player.method_6025(4.0F);
        // Ten-tick throttle on the same map ricochet writes, so a recent ricochet can hide this
        // message.
        if (last != null && now - last < 10) { return; }
        PINGED.put(player.method_5667(), now);
        JuggernautMoves.fx(player, 11, JuggernautSkills.center(player), 0, 0, 0, 0);
        JuggernautSkills.play(player, JuggernautSounds.SURGE.get(), 1.6F, 1.1F);
        player.method_7353(class_2561.method_43470("The Gem of Cyttorak drinks the lightning"), true);
    }

    /** Cancels the hazards the juggernaut ignores, lets the gem drink lightning, ricochets shots and, in stance, throws back close attackers. */
    @SubscribeEvent
    public static void attack(LivingAttackEvent event)
    {
        if (!(event.getEntity() instanceof class_1657 player) || !Juggernaut.form(player)) { return; }
        class_1282 s = event.getSource();
        // Sources with this tag pass untouched here, and hurt and blow make the same early return.
        if (s.method_48789(class_8103.field_42242)) { return; }
        // These tags and types are cancelled outright, on both sides, before any server-only
        // handling.
        if (s.method_48789(class_8103.field_42246) || s.method_48789(class_8103.field_42252)
            || s.method_48789(class_8103.field_42251) || s.method_48789(class_8103.field_42250)
            || s.method_49708(class_8111.field_42340) || s.method_49708(class_8111.field_42341)
            || s.method_49708(class_8111.field_42343) || s.method_49708(class_8111.field_42344)
            || s.method_49708(class_8111.field_42353) || s.method_49708(class_8111.field_42330)
            || s.method_49708(class_8111.field_42339) || s.method_49708(class_8111.field_42355)
            || s.method_49708(class_8111.field_42346) || s.method_49708(class_8111.field_42356)
            || s.method_49708(class_8111.field_42357) || s.method_49708(class_8111.field_42358))
        {
            event.setCanceled(true);
            return;
        }
        // Absorb, ricochet and the stance throw-back need a server player.
        if (!(player instanceof class_3222 sp)) { return; }
        if (s.method_49708(class_8111.field_42336))
        {
            event.setCanceled(true);
            absorb(sp);
            return;
        }
        // Blocked shots are cancelled and only produce the ricochet effect.
        if (s.method_48789(class_8103.field_42247) || HulkProtection.gun(s))
        {
            event.setCanceled(true);
            ricochet(sp, s);
            return;
        }
        JuggernautMoves.Body b = JuggernautMoves.peek(sp);
        // Only stance, flag 4, throws attackers back, and the attack itself is not cancelled.
        if (b == null || !b.on(4)) { return; }
        // The attacker must be a living entity other than the player and closer than 6 blocks.
        if (s.method_5526() instanceof class_1309 a && a != player && a.method_5739(player) < 6.0F)
        {
            class_243 out = JuggernautSkills.horizontal(a.method_19538().method_1020(player.method_19538()));
            JuggernautSkills.fling(a, out.method_1021(1.3).method_1031(0, 0.45, 0), 0.4);
            // The effect appears at the box edge facing the attacker, 0.55 of the width out from
            // the center.
            class_243 edge = sp.method_5829().method_1005().method_1019(out.method_1021(sp.method_17681() * 0.55));
            JuggernautMoves.fx(sp, 12, edge, (float) out.field_1352, 0, (float) out.field_1350, 0);
            JuggernautSkills.play(sp, edge, TalveVik.SHIELD_HIT.get(), 1.2F, 0.7F);
        }
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event)
    {
        if (!(event.getEntity() instanceof class_3222 p) || !Juggernaut.form(p)) { return; }
        if (event.getSource().method_48789(class_8103.field_42242)) { return; }
        JuggernautMoves.Body b = JuggernautMoves.peek(p);
        // lastHurt is recorded before the magic check, so even unreduced damage delays the faster
        // healing in tick.
        if (b != null && event.getAmount() > 0) { b.lastHurt = p.method_37908().method_8510(); }
        if (magic(event.getSource())) { return; }
        // crimson mass: thirty-five percent less from ordinary blows, three quarters less from falls
        float factor = event.getSource().method_48789(class_8103.field_42249) ? 0.25F : 0.65F;
        if (b != null && b.on(16)) { factor *= 0.6F; }
        if (b != null && b.on(4)) { factor *= 0.1F; } // stance: a tenth of the damage
        // Factors multiply: an ordinary 10 with rage and stance becomes 10 × 0.65 × 0.6 × 0.1 =
        // 0.39.
        event.setAmount(event.getAmount() * factor);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        // Drops the throttle entry so PINGED does not keep departed players.
        PINGED.remove(event.getEntity().method_5667());
    }

    /**
     * Lowest priority caps the amount after other damage handlers have changed it, and this event
     * follows hurt's reduction.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void blow(LivingDamageEvent event)
    {
        if (!(event.getEntity() instanceof class_3222 p) || !Juggernaut.form(p)) { return; }
        class_1282 s = event.getSource();
        if (s.method_48789(class_8103.field_42242)) { return; }
        float cap = p.method_6063() * MAX_BLOW;
        JuggernautMoves.Body b = JuggernautMoves.peek(p);
        // Without a Body only a per-hit cap applies.
        if (b == null)
        {
            event.setAmount(Math.min(event.getAmount(), cap));
            return;
        }
        long now = p.method_37908().method_8510();
        // A new window opens 10 ticks after burstStart, and all damage inside one window shares
        // one cap. With a cap of 27.2, hits of 20 at t=0 and t=5 deal 20 and 7.2; at t=10 the
        // total resets.
        if (now - b.burstStart >= BURST) { b.burstStart = now; b.burstTaken = 0; }
        // The max with 0 keeps the amount from going negative if the running total already exceeds
        // a lowered cap.
        float amount = Math.min(event.getAmount(), Math.max(0, cap - b.burstTaken));
        b.burstTaken += amount;
        event.setAmount(amount);
    }

    @SubscribeEvent
    public static void knock(LivingKnockBackEvent event)
    {
        if (!(event.getEntity() instanceof class_3222 p) || !Juggernaut.form(p)) { return; }
        JuggernautMoves.Body b = JuggernautMoves.peek(p);
        // Knockback is cancelled in stance, while unstoppable, at near-full momentum, or while
        // acting.
        if (b != null && (b.on(4) || unstoppable(b) || b.momentum >= 0.95F || b.acting(p.method_37908().method_8510())))
        {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void effect(MobEffectEvent.Applicable event)
    {
        // Only the server decides effect denial.
        if (event.getEntity().method_37908().field_9236) { return; }
        if (denied(event.getEntity(), event.getEffectInstance().method_5579()))
        {
            event.setResult(Event.Result.DENY);
        }
    }

    /** In stance, projectiles from others are sent back with the juggernaut as their owner. */
    @SubscribeEvent
    public static void projectile(ProjectileImpactEvent event)
    {
        // Only direct entity hits are reflected; block hits are ignored.
        if (!(event.getRayTraceResult() instanceof class_3966 hit)) { return; }
        if (!(hit.method_17782() instanceof class_3222 p) || !Juggernaut.form(p)) { return; }
        JuggernautMoves.Body b = JuggernautMoves.peek(p);
        if (b == null || !b.on(4)) { return; }
        class_1676 arrow = event.getProjectile();
        // The juggernaut's own projectiles, including ones already reflected, hit normally.
        if (arrow.method_24921() == p) { return; }
        // The projectile passes through instead of hitting the player.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        class_243 vel = arrow.method_18798();
        // Velocity is reversed and raised by 15%.
        arrow.method_18799(vel.method_1021(-1.15));
        // For class_1668 projectiles three more fields are negated along with the velocity.
        if (arrow instanceof class_1668 fb)
        {
            fb.field_7601 = -fb.field_7601;
            fb.field_7600 = -fb.field_7600;
            fb.field_7599 = -fb.field_7599;
        }
        // Ownership moves to the juggernaut, so the check above lets it hit him if it comes back.
        arrow.method_7432(p);
        arrow.field_6037 = true;
        JuggernautMoves.fx(p, 17, arrow.method_19538(), (float) -vel.field_1352, (float) -vel.field_1351, (float) -vel.field_1350, 0);
        // Debug output only when the JuggernautSkills flag is set.
        if (JuggernautSkills.DEBUG)
        {
            System.out.println("JUGG_REFLECT " + arrow.method_5864() + " v=" + vel);
        }
        JuggernautSkills.play(p, arrow.method_19538(), TalveVik.SHIELD_HIT.get(), 1.3F, 1.3F);
    }

    /** Bound entities cannot jump. */
    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event)
    {
        class_1309 e = event.getEntity();
        // Applies to any entity carrying BOUND, not only juggernauts, calling method_18800 with
        // zeros.
        if (e.method_6059(JuggernautRegistry.BOUND.get()))
        {
            e.method_18800(0, 0, 0);
        }
    }
}
