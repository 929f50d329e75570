/*
 * Applies the body's standing effects to a player in form: a periodic routine, attribute modifiers
 * keyed by fixed UUIDs, and static event handlers that cancel, scale or redirect damage,
 * knockback, falls, effects, projectiles, targeting and jumps. tick is called with the body state
 * and the world time. It runs chores when that time hits multiples of 5, 20, 60 or 100, and then
 * reapplies every modifier through attributes. attributes writes each modifier through set and
 * records the player in APPLIED, so clear can later strip them all. Most handlers return early
 * unless the player is in form and AbomMoves.peek yields a body; the body's bloodlust and flag
 * bits drive armor, damage scaling and speed.
 */
package com.talvevik.abom;

import com.talvevik.TalveVik;
import com.talvevik.HulkProtection;
import com.zemobaki.forgeport.common.ForgeMod;
import com.zemobaki.forgeport.event.entity.ProjectileImpactEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingChangeTargetEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.event.entity.living.MobEffectEvent;
import com.zemobaki.forgeport.eventbus.api.Event;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1668;
import net.minecraft.class_1676;
import net.minecraft.class_1702;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

/**
 * The always-on passives of the Abomination body: attribute modifiers,
 * damage handling, effect immunity and the other event reactions.
 *
 * Every modifier this class adds is removed again by {@link #clear}. Every
 * max-health change rescales current health as a fraction.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AbomPassives {

    /** Fixed modifier UUIDs. */
    static final UUID HEALTH = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a01");
    static final UUID ARMOR = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a02");
    static final UUID TOUGH = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a03");
    static final UUID KNOCK = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a04");
    static final UUID STEP = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a05");
    static final UUID SWIM = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a06");
    static final UUID SPRINT = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a07");
    static final UUID SCALES = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a08");
    static final UUID WEARY = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a09");
    static final UUID HUNT = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a0a");
    static final UUID STILL = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a0b");
    static final UUID LOAD = UUID.fromString("9d1e6a40-2c7b-4f3e-8a5d-1b6c0e7f4a0c");
    /**
     * clear loops this array over each attribute it visits, so any new modifier UUID has to be
     * listed here for clear to remove it.
     */
    static final UUID[] ALL = {HEALTH, ARMOR, TOUGH, KNOCK, STEP, SWIM, SPRINT,
            SCALES, WEARY, HUNT, STILL, LOAD};

    /** Players we currently hold modifiers on. */
    static final Set<class_1657> APPLIED =
            Collections.newSetFromMap(new WeakHashMap<>());

    public static final String BLOODLUST = "bloodlust";

    /**
     * Chores are gated on the world time argument, so each fires only on calls whose time is a
     * multiple of its period. attributes runs on every call with on=true; because set skips
     * unchanged amounts, most calls change nothing.
     */
    static void tick(class_3222 player, AbomMoves.Body body, long time) {
        if (player.method_5869()) player.method_5855(player.method_5748());
        class_1702 food = player.method_7344();
        if (food.method_7586() < 16) food.method_7580(16);

        // Every 60 ticks of world time, a living player below the value tested as max health gains
        // 3.0 through method_6025, except while flag 64 (labelled Suspended Animation below) is
        // on.
        if (time % 60 == 0 && player.method_5805()
                && player.method_6032() < player.method_6063()
                && !body.on(64)) {
            player.method_6025(3.0F);
        }

        if (time % 20 == 0) {
            // Bloodlust decays by 1 every 20 ticks once more than 160 ticks have passed since
            // body.lastHit, and never while flag 128 is on; Math.max clamps at 0, so 0.4 drops to
            // 0 rather than -0.6.
            if (!body.on(128)
                    && time - body.lastHit > 160L
                    && body.bloodlust > 0) {
                body.bloodlust = Math.max(0, body.bloodlust - 1.0F);
            }
        }

        // Flag 128 strips slowing effects.
        if (time % 5 == 0 && body.on(128)) {
            // The array is built on each pass, so the SEISMIC_STUN registry value is read when the
            // loop runs; each of the four effects is removed only if present.
            for (class_1291 cleanse : new class_1291[]{class_1294.field_5909,
                    class_1294.field_5911, class_1294.field_5901,
                    TalveVik.SEISMIC_STUN.get()}) {
                if (player.method_6059(cleanse)) player.method_6016(cleanse);
            }
        }

        // Persists the body every 100 ticks of world time, before the attribute pass.
        if (time % 100 == 0) AbomMoves.save(player, body);
        attributes(player, body, true);
    }

    // =================================================================
    // Attributes
    // =================================================================

    /**
     * The movement speed the player would have with this body's own speed
     * modifiers set aside.
     */
    public static double speedWithoutOwn(class_1657 player) {
        class_1324 speed =
                player.method_5996(class_5134.field_23719);
        // A player without this attribute instance yields 0.0 rather than an exception.
        if (speed == null) return 0.0;
        // The six speed modifiers written by attributes plus AbomForm.LOCK are skipped at every
        // stage of the recomputation below.
        java.util.Set<UUID> ours = java.util.Set.of(SPRINT, SCALES, WEARY,
                HUNT, STILL, LOAD, AbomForm.LOCK);
        // Replays the modifier formula in three stages: the base plus each foreign amount of the
        // first operation; then that sum times each amount of the second operation, added on; then
        // the running total times 1 plus each amount of the third. Example: base 0.1, a foreign
        // 0.02 in stage one and 0.5 in stage two, with SPRINT 1.2 skipped: 0.12, then 0.12 + 0.06
        // = 0.18, returned through the attribute's method_6165.
        double value = speed.method_6201();
        for (class_1322 mod :
                speed.method_6193(class_1322.class_1323.field_6328)) {
            if (!ours.contains(mod.method_6189())) value += mod.method_6186();
        }
        double added = value;
        for (class_1322 mod :
                speed.method_6193(class_1322.class_1323.field_6330)) {
            if (!ours.contains(mod.method_6189())) added += value * mod.method_6186();
        }
        for (class_1322 mod :
                speed.method_6193(class_1322.class_1323.field_6331)) {
            if (!ours.contains(mod.method_6189())) added *= 1.0 + mod.method_6186();
        }
        return speed.method_6198().method_6165(added);
    }

    /**
     * Puts one modifier, keyed by uuid, on one attribute, and returns without effect when the
     * player lacks that attribute.
     */
    static void set(class_1657 player, class_1320 attribute, UUID uuid, String name,
                    double amount, class_1322.class_1323 op) {
        class_1324 instance = player.method_5996(attribute);
        if (instance == null) return;
        class_1322 existing = instance.method_6199(uuid);
        // Amounts within 0.001 of the current one are kept, so the per-tick calls from tick do not
        // remove and re-add identical modifiers; for example, 0.6 against 0.6004 is left alone.
        if (existing != null && Math.abs(existing.method_6186() - amount) < 1.0E-3) {
            return;
        }
        if (existing != null) instance.method_6200(uuid);
        // The removal happens before this check, so an amount of exactly 0.0 turns the modifier
        // off and adds nothing; attributes relies on this for each inactive flag.
        if (amount == 0.0) return;
        class_1322 fresh = new class_1322(uuid, name, amount, op);
        // The HEALTH modifier alone goes through method_26837; every other id uses method_26835.
        if (uuid.equals(HEALTH)) {
            instance.method_26837(fresh);
        } else {
            instance.method_26835(fresh);
        }
    }

    /** Keep health as a fraction across every max-health change. */
    static void rescale(class_1657 player, float old, float current) {
        // Sets health to current × new max / old, capped at the new max: 10 of 20 becomes 40 when
        // max rises to 80, and 30 of 80 becomes 7.5 when max drops to 20. Nothing changes when
        // current is 0 or the max did not move.
        if (current > 0.0F && old != player.method_6063()) {
            player.method_6033(Math.min(player.method_6063(),
                    current * player.method_6063() / old));
        }
    }

    static void attributes(class_3222 player, AbomMoves.Body body, boolean on) {
        // APPLIED holds players weakly, so an entry does not keep a player object alive; clear
        // tests it first to decide whether anything must be removed.
        APPLIED.add(player);
        class_1322.class_1323 add = class_1322.class_1323.field_6328;
        class_1322.class_1323 mult = class_1322.class_1323.field_6331;
        // growth from AbomForm.growth scales health, armor, toughness and knockback alike.
        float growth = AbomForm.growth(player, 0.0F);
        // old and current must be read before the HEALTH modifier changes, so that rescale can
        // keep the fraction. The health bonus is round(60 × growth); growth 0.5 adds 30.
        float old = player.method_6063();
        float current = player.method_6032();

        set(player, class_5134.field_23716, HEALTH, "Abomination body",
                Math.round(60.0F * growth), add);
        rescale(player, old, current);

        // Bloodlust is divided by 100: with bloodlust 50 and growth 1, armor is round(50 + 10) =
        // 60 and knockback 0.6 + 0.175 = 0.775, while toughness stays round(16). Every speed, step
        // and swim amount falls to 0.0 when on is false, which removes them through set. Prey Mark
        // needs a horizontal dot product with the flat look above 0.7 toward the mark while
        // sprinting.
        float rage = body.bloodlust / 100.0F;
        set(player, class_5134.field_23724, ARMOR, "Abomination scales",
                Math.round((50.0F + 20.0F * rage) * growth), add);
        set(player, class_5134.field_23725, TOUGH, "Abomination scales",
                Math.round(16.0F * growth), add);
        set(player, class_5134.field_23718, KNOCK, "Abomination mass",
                (0.6 + 0.35 * rage) * growth, add);
        set(player, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, "Abomination stride",
                on ? 0.5 : 0.0, add);
        set(player, ForgeMod.SWIM_SPEED.get(), SWIM, "Abomination gills",
                on ? 2.4 : 0.0, mult);

        // Movement speed modifiers that depend on sprinting or active flags.
        set(player, class_5134.field_23719, SPRINT, "Abomination sprint",
                on && player.method_5624() ? 1.2 : 0.0, mult);
        set(player, class_5134.field_23719, SCALES, "Scale Armor",
                on && body.on(32) ? -0.2 : 0.0, mult);
        set(player, class_5134.field_23719, WEARY, "Exhausted",
                on && body.on(256) ? -0.35 : 0.0, mult);
        // Prey Mark only speeds up a sprint aimed towards the marked entity.
        boolean hunting = on && body.on(512) && body.mark != null
                && player.method_5624()
                && AbomSkills.horizontal(body.mark.method_19538().method_1020(player.method_19538()))
                .method_1026(AbomSkills.flatLook(player)) > 0.7;
        set(player, class_5134.field_23719, HUNT, "Prey Mark",
                hunting ? 0.25 : 0.0, mult);
        // Suspended Animation stops movement entirely.
        set(player, class_5134.field_23719, STILL, "Suspended Animation",
                on && body.on(64) ? -1.0 : 0.0, mult);
        set(player, class_5134.field_23719, LOAD, "Human Flail",
                on && body.on(18) ? -0.3 : 0.0, mult);
    }

    /** Remove every modifier we ever granted - a player leaving the body. */
    public static void clear(class_1657 player) {
        // Proceeds when the player was in APPLIED or still carries a HEALTH modifier. The second
        // case covers a player who holds the modifier without being recorded in APPLIED.
        class_1324 health = player.method_5996(class_5134.field_23716);
        if (!APPLIED.remove(player)
                && (health == null || health.method_6199(HEALTH) == null)) {
            return;
        }
        // Read before any removal so rescale can keep the fraction: 90 of 120 becomes 15 when max
        // returns to 20.
        float old = player.method_6063();
        float current = player.method_6032();
        for (class_1320 attribute : new class_1320[]{class_5134.field_23716,
                class_5134.field_23724, class_5134.field_23725,
                class_5134.field_23718, ForgeMod.STEP_HEIGHT_ADDITION.get(),
                ForgeMod.SWIM_SPEED.get(), class_5134.field_23719}) {
            class_1324 instance = player.method_5996(attribute);
            if (instance == null) continue;
            // Each id in ALL is tried on each of the seven attributes, and only those present are
            // removed.
            for (UUID uuid : ALL) {
                if (instance.method_6199(uuid) != null) instance.method_6200(uuid);
            }
        }
        rescale(player, old, current);
    }

    // =================================================================
    // Damage
    // =================================================================

    /** Damage sources the body ignores entirely. */
    static boolean natural(class_1282 source) {
        // Four damage-type tags, the HulkProtection gun check, and its radiation check fed with
        // the id from the source type's optional key, or null when there is no key.
        return source.method_48789(class_8103.field_42246)
                || source.method_48789(class_8103.field_42252)
                || source.method_48789(class_8103.field_42250)
                || source.method_48789(class_8103.field_42249)
                || HulkProtection.gun(source)
                || HulkProtection.radiation(source.method_48793().method_40230()
                        .map(key -> key.method_29177())
                        .orElse(null));
    }

    /**
     * Runs at HIGH priority and checks in a fixed order: the flag 64 block first, then natural
     * sources, then the counter. A cancelled attack never reaches the later checks.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void attack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        if (!Abom.form(player)) return;
        class_1282 source = event.getSource();
        AbomMoves.Body body = AbomMoves.peek(player);
        if (body == null) return;

        // Under flag 64 every attack outside this tag is cancelled.
        if (body.on(64)
                && !source.method_48789(class_8103.field_42242)) {
            event.setCanceled(true);
            return;
        }

        if (natural(source)) {
            event.setCanceled(true);
            return;
        }

        // The counter requires a living attacker other than the player, within 6.5 by method_5739,
        // and a source outside tag field_42247. The attack is cancelled before AbomSkills.counter
        // runs, so the counter takes the place of the damage.
        long time = player.method_37908().method_8510();
        // Flag 1 counters a close attacker instead of taking the hit.
        if (body.on(1)
                && source.method_5526() instanceof class_1309 attacker
                && attacker != player
                && attacker.method_5739(player) < 6.5
                && !source.method_48789(class_8103.field_42247)) {
            event.setCanceled(true);
            AbomSkills.counter(player, body, attacker, time);
        }
    }

    /**
     * Sources in tag field_42242 bypass everything here, including the lastHurt stamp and the
     * damage scaling.
     */
    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        if (!Abom.form(player)) return;
        class_1282 source = event.getSource();
        if (source.method_48789(class_8103.field_42242)) return;
        AbomMoves.Body body = AbomMoves.peek(player);
        if (body == null) return;
        // lastHurt is stamped before the natural check, so a natural hit with a positive amount
        // still updates it even though the hurt is then cancelled.
        long time = player.method_37908().method_8510();
        // Remember when the body last took damage
        if (event.getAmount() > 0
                && !source.method_49708(class_8111.field_42348)) {
            body.lastHurt = time;
        }

        if (natural(source)) {
            event.setCanceled(true);
            return;
        }

        // Bloodlust lowers damage by up to 20% at 100, and flags 32 and 128 multiply in 0.4 and
        // 0.7. With all three, 0.8 × 0.4 × 0.7 = 0.224, so 10 damage becomes 2.24.
        float multiplier = 1.0F - 0.2F * body.bloodlust / 100.0F;
        if (body.on(32)) multiplier *= 0.4F;
        if (body.on(128)) multiplier *= 0.7F;
        event.setAmount(event.getAmount() * multiplier);

        // Flag 32 throws a close attacker back with thorns damage.
        if (body.on(32) && !source.method_49708(class_8111.field_42330)
                && source.method_5526() instanceof class_1309 attacker
                && attacker != player && attacker.method_5739(player) < 6.0F) {
            // out is the horizontal offset from the player to the attacker. The attacker's
            // field_6008 is set to 0 just before it takes 5.0 damage, and it is then flung along
            // out × 1.1 with 0.35 added upward.
            class_243 out = AbomSkills.horizontal(attacker.method_19538().method_1020(player.method_19538()));
            attacker.field_6008 = 0;
            attacker.method_5643(player.method_48923().method_48818(player), 5.0F);
            AbomSkills.fling(attacker, out.method_1021(1.1).method_1031(0.0, 0.35, 0.0), 0.30);
            // The effect point sits 0.6 × method_17681 from the player's box center, toward the
            // attacker.
            class_243 hit = player.method_5829().method_1005()
                    .method_1019(out.method_1021(player.method_17681() * 0.6));
            AbomMoves.fx(player, 13, hit, (float) out.field_1352, 0.0F, (float) out.field_1350, 0);
            AbomSkills.play(player, hit, AbomSounds.SCALES.get(), 0.9F, 1.4F);
        }
    }

    // =================================================================
    // Survival
    // =================================================================

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        // Unlike most handlers here, this one accepts any class_1657 and also cancels while
        // AbomForm.changing is true.
        if (!(event.getEntity() instanceof class_1657 player)) return;
        if (Abom.form(player) || AbomForm.changing(player)) event.setCanceled(true);
    }

    /** No knockback while certain flags are on or the body is acting. */
    @SubscribeEvent
    public static void knock(LivingKnockBackEvent event) {
        // Cancels when body.on(236) holds or body.acting is true at the current world time.
        if (!(event.getEntity() instanceof class_3222 player)) return;
        if (!Abom.form(player)) return;
        AbomMoves.Body body = AbomMoves.peek(player);
        if (body != null && (body.on(236)
                || body.acting(player.method_37908().method_8510()))) {
            event.setCanceled(true);
        }
    }

    /**
     * Denies through the event result rather than by cancelling. Four effects are denied for any
     * in-form player; four more only with flag 128, three of which tick also strips every 5 ticks.
     */
    @SubscribeEvent
    public static void effect(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        if (!Abom.form(player)) return;
        class_1291 effect =
                event.getEffectInstance().method_5579();
        // These effects never take hold on the body
        if (effect == TalveVik.RADIATION.get()
                || effect == AbomEffects.SICKNESS.get()
                || effect == class_1294.field_5899 || effect == class_1294.field_5903) {
            event.setResult(Event.Result.DENY);
            return;
        }
        AbomMoves.Body body = AbomMoves.peek(player);
        if (body != null && body.on(128)
                && (effect == class_1294.field_5909
                || effect == class_1294.field_5911
                || effect == TalveVik.SEISMIC_STUN.get()
                || effect == class_1294.field_5902)) {
            event.setResult(Event.Result.DENY);
        }
    }

    /** Flag 96 reflects incoming projectiles back, now owned by the player. */
    @SubscribeEvent
    public static void projectile(ProjectileImpactEvent event) {
        // Only entity hits on an in-form server player with flag 96 are reflected.
        if (!(event.getRayTraceResult() instanceof class_3966 hit)) return;
        if (!(hit.method_17782() instanceof class_3222 player)) return;
        if (!Abom.form(player)) return;
        AbomMoves.Body body = AbomMoves.peek(player);
        if (body == null || !body.on(96)) return;
        class_1676 projectile = event.getProjectile();
        // A projectile already owned by the player is left alone, so one it has reflected is not
        // turned again.
        if (projectile.method_24921() == player) return;
        // The player entity is skipped, and the velocity is reversed and scaled by 0.9: (1, 0, -2)
        // becomes (-0.9, 0, 1.8). For class_1668 the three fields are negated as well.
        event.setImpactResult(ProjectileImpactEvent.ImpactResult.SKIP_ENTITY);
        class_243 velocity = projectile.method_18798();
        projectile.method_18799(velocity.method_1021(-0.9));
        if (projectile instanceof class_1668 fireball) {
            fireball.field_7601 = -fireball.field_7601;
            fireball.field_7600 = -fireball.field_7600;
            fireball.field_7599 = -fireball.field_7599;
        }
        projectile.method_7432(player);
        projectile.field_6037 = true;
        // The effect direction uses the velocity read before reflection, negated.
        AbomMoves.fx(player, 13, projectile.method_19538(),
                (float) -velocity.field_1352, (float) -velocity.field_1351, (float) -velocity.field_1350, 1);
        AbomSkills.play(player, projectile.method_19538(), AbomSounds.SCALES.get(), 0.8F, 1.6F);
    }

    /** Mobs cannot target a player whose body has flag 64 on. */
    @SubscribeEvent
    public static void target(LivingChangeTargetEvent event) {
        // Reads the flag through AbomMoves.flag rather than peek, so no body lookup is made here.
        if (!(event.getNewTarget() instanceof class_3222 player)) return;
        if (Abom.form(player) && AbomMoves.flag(player, 64)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        // Credits only kills whose method_5529 entity is an in-form server player, and never the
        // player's own death.
        if (!(event.getSource().method_5529() instanceof class_3222 player)) return;
        if (!Abom.form(player) || event.getEntity() == player) return;
        AbomMoves.Body body = AbomMoves.peek(player);
        if (body == null) return;
        // Prey is the marked entity while flag 512 is on. Such a kill feeds 30 instead of 8 and
        // gives 8.0 through method_6025. 0x200 is 512, so clearing it together with mark ends the
        // mark, and the bonus applies once per mark.
        boolean prey = body.on(512) && body.mark == event.getEntity();
        // Every kill feeds the body - the marked prey feeds it more
        AbomMoves.feed(player, prey ? 30.0F : 8.0F);
        if (prey) {
            player.method_6025(8.0F);
            body.flags &= ~0x200;
            body.mark = null;
            AbomSkills.play(player, AbomSounds.GROWL.get(), 1.4F, 0.75F);
        }
        // Mob kills show the absorb effect
        if (event.getEntity() instanceof class_1308) {
            // The absorb effect fires only for class_1308 victims and passes the box center,
            // method_17681, method_17682 and method_5628.
            AbomMoves.fx(player, 22,
                    event.getEntity().method_5829().method_1005(),
                    event.getEntity().method_17681(), event.getEntity().method_17682(),
                    0.0F, event.getEntity().method_5628());
        }
    }

    /** The body jumps higher; under flag 64 it cannot jump at all. */
    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        // Skipped when method_5816 is true. Vertical velocity is raised to at least 0.78; under
        // flag 64 the floor is 0, and then all velocity is zeroed, so the jump does nothing.
        if (!(event.getEntity() instanceof class_1657 player)) return;
        if (!Abom.form(player) || player.method_5816()) return;
        class_243 v = player.method_18798();
        player.method_18800(v.field_1352,
                Math.max(v.field_1351, AbomMoves.flag(player, 64) ? 0.0 : 0.78), v.field_1350);
        if (AbomMoves.flag(player, 64)) {
            player.method_18800(0.0, 0.0, 0.0);
        }
    }

    /**
     * Not instantiable; everything is static.
     */
    private AbomPassives() {}
}
