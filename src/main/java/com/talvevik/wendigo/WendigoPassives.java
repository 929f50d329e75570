package com.talvevik.wendigo;

import com.talvevik.abom.AbomSounds;
import com.zemobaki.forgeport.common.ForgeMod;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

/** Passive traits of the wendigo form: attribute modifiers, fall immunity, the enhanced
 *  jump and its landing, damage handling and eating.
 *  {@link #tick(class_3222, WendigoMoves.Body, long)} runs the per-tick upkeep.
 *
 *  <p>Modifiers are compared before being set so reapplying them never stacks. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class WendigoPassives {
    static final UUID HEALTH = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b01");
    static final UUID ARMOR = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b02");
    static final UUID TOUGH = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b03");
    static final UUID KNOCK = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b04");
    static final UUID STEP = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b05");
    static final UUID SWIM = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b06");
    static final UUID HUNT = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b07");
    static final UUID WEARY = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b08");
    static final UUID STILL = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b09");
    static final UUID LOAD = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b0a");
    static final UUID REACH = UUID.fromString("4c1e8a52-7d3b-4f0e-9b6a-2e5d8c1f7b0b");
    /** Every modifier slot this form owns — only the ones actually present get cleared on
     *  loss of form. */
    static final UUID[] ALL = {HEALTH, ARMOR, TOUGH, KNOCK, STEP, SWIM, HUNT, WEARY, STILL, LOAD, REACH, Wendigo.SPRINT};
    /** Players the modifiers have been applied to, keyed weakly. */
    static final Set<class_1657> APPLIED = Collections.newSetFromMap(new WeakHashMap<>());
    /** Fall/leap bookkeeping keyed weakly on the player: apex height, ticks airborne, leap flag. */
    static final Map<class_1657, double[]> AIRBORNE = new WeakHashMap<>();

    private WendigoPassives() {
    }

    /**
     * Leaves a modifier within 0.001 of the wanted amount alone, so calling this every tick never
     * stacks or churns the attribute. Otherwise the old one goes first so the id is free. An
     * amount of 0 leaves the slot empty.
     */
    static void set(class_1657 player, class_1320 attribute, UUID id, String name, double amount, class_1322.class_1323 op) {
        class_1324 inst = player.method_5996(attribute);
        if (inst == null) {
            return;
        }
        class_1322 cur = inst.method_6199(id);
        if (cur != null && Math.abs(cur.method_6186() - amount) < 1.0e-3) {
            return;
        }
        if (cur != null) {
            inst.method_6200(id);
        }
        if (amount == 0) {
            return;
        }
        class_1322 mod = new class_1322(id, name, amount, op);
        if (id.equals(HEALTH)) {
            inst.method_26837(mod);
        } else {
            inst.method_26835(mod);
        }
    }

    /** Ground speed as vanilla computes it, minus the speed modifiers this form owns. */
    public static double viewSpeed(class_1657 player) {
        class_1324 inst = player.method_5996(class_5134.field_23719);
        if (inst == null) {
            return player.method_31549().method_7253();
        }
        // These are the form's own speed slots. Leaving them out reports the speed the player
        // would have without the form.
        Set<UUID> mine = Set.of(HUNT, WEARY, STILL, LOAD, Wendigo.SPRINT);
        double out = inst.method_6201();
        for (class_1322 mod : inst.method_6195()) {
            if (mod.method_6182() == class_1322.class_1323.field_6328 && !mine.contains(mod.method_6189())) {
                out += mod.method_6186();
            }
        }
        // g is the total after the first pass, so every field_6330 amount scales the same sum. For
        // example, base 0.1 plus a field_6328 of 0.02 gives 0.12. A field_6330 of 0.5 adds 0.06
        // for 0.18, and a field_6331 of 0.2 then gives 0.216.
        double g = out;
        for (class_1322 mod : inst.method_6195()) {
            if (mod.method_6182() == class_1322.class_1323.field_6330 && !mine.contains(mod.method_6189())) {
                out += g * mod.method_6186();
            }
        }
        for (class_1322 mod : inst.method_6195()) {
            if (mod.method_6182() == class_1322.class_1323.field_6331 && !mine.contains(mod.method_6189())) {
                out *= 1 + mod.method_6186();
            }
        }
        return Math.max(0, out);
    }

    /** Galloping: sprinting, not in water, not gliding, not flying and not riding. */
    static boolean galloping(class_1657 p) {
        return p.method_5624() && !p.method_5681() && !p.method_6128() && !p.method_31549().field_7479
                && !p.method_5765();
    }

    /** Applies the form's attribute modifiers, rescaling current health to a changed maximum. */
    static void attributes(class_3222 p, WendigoMoves.Body b) {
        APPLIED.add(p);
        class_1322.class_1323 add = class_1322.class_1323.field_6328;
        class_1322.class_1323 total = class_1322.class_1323.field_6331;
        // Read before HEALTH changes so current health can be rescaled. For example, 10 of 20
        // becomes 30 of 60.
        float oldMax = p.method_6063();
        float hp = p.method_6032();
        // Hunger 50 gives 0.5, so armor is 60 and the KNOCK amount is 0.775. Flag 2 counts as full
        // hunger.
        float pct = b.on(2) ? 1 : b.hunger / 100f;
        Wendigo.size(p);
        set(p, class_5134.field_23716, HEALTH, "Wendigo body", 60 + (b.on(2) ? 40 : 0), add);
        // A player at 0 health is left at 0, and an unchanged maximum leaves health alone.
        if (hp > 0 && oldMax != p.method_6063()) {
            p.method_6033(Math.min(p.method_6063(), hp * p.method_6063() / oldMax));
        }
        set(p, class_5134.field_23724, ARMOR, "Wendigo hide", 50 + 20 * pct, add);
        set(p, class_5134.field_23725, TOUGH, "Wendigo hide", 16, add);
        set(p, class_5134.field_23718, KNOCK, "Wendigo mass", 0.6 + 0.35 * pct, add);
        set(p, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP, "Wendigo stride", b.on(2) ? 1.1D : 0.6D, add);
        set(p, ForgeMod.SWIM_SPEED.get(), SWIM, "Wendigo paddle", 1.3, total);
        set(p, ForgeMod.ENTITY_REACH.get(), REACH, "Wendigo reach", b.on(2) ? 2.5D : 1.0D, add);
        set(p, class_5134.field_23719, Wendigo.SPRINT, "Wendigo gallop",
                galloping(p) ? 1.2 : 0, total);
        set(p, class_5134.field_23719, HUNT, "Blood Scent", b.on(1) ? 0.2 : 0, total);
        set(p, class_5134.field_23719, WEARY, "Exhausted", b.on(64) ? -0.3 : 0, total);
        /* Sleeping, or busy with action 1, roots the player in place. */
        set(p, class_5134.field_23719, STILL, "Cursed sleep",
                (b.on(32) || (b.action == 1 && b.acting(p.method_37908().method_8510()))) ? -1.0 : 0, total);
        set(p, class_5134.field_23719, LOAD, "Crushing Grapple",
                b.on(4) ? -0.4 : (b.on(128) ? -0.25 : 0), total);
    }

    /** Strips every slot this form can own, but only the ones actually holding a modifier,
     *  and rescales current health to the restored maximum. */
    static void clear(class_1657 p) {
        class_1324 mh = p.method_5996(class_5134.field_23716);
        // The player leaves APPLIED either way. The work is skipped only when the player wasn't in
        // the set and no HEALTH modifier is present, so a modifier left behind without a set entry
        // is still stripped.
        if (!APPLIED.remove(p) && (mh == null || mh.method_6199(HEALTH) == null)) {
            return;
        }
        float oldMax = p.method_6063();
        float hp = p.method_6032();
        class_1320[] attrs = {class_5134.field_23716, class_5134.field_23724, class_5134.field_23725, class_5134.field_23718,
                ForgeMod.STEP_HEIGHT_ADDITION.get(), ForgeMod.SWIM_SPEED.get(), ForgeMod.ENTITY_REACH.get(),
                class_5134.field_23719};
        for (class_1320 a : attrs) {
            class_1324 inst = p.method_5996(a);
            if (inst == null) {
                continue;
            }
            // The speed slots share one attribute, so every id is tried on every attribute.
            for (UUID id : ALL) {
                if (inst.method_6199(id) != null) {
                    inst.method_6200(id);
                }
            }
        }
        // Scales health back to the restored maximum. For example, 90 of 100 becomes 18 of 20.
        if (hp > 0 && oldMax != p.method_6063()) {
            p.method_6033(Math.min(p.method_6063(), hp * p.method_6063() / oldMax));
        }
    }

    /** Cold biome at the entity's position, or either of the entity's cold flags. */
    static boolean cold(class_1309 e) {
        class_2338 pos = e.method_24515();
        return (e.method_37908().method_23753(pos).comp_349().method_33599(pos))
                || e.field_27857 || e.field_28628;
    }

    /** Per-tick upkeep: thawing, clearing effects, regeneration, hunger decay, saving and attributes. */
    static void tick(class_3222 p, WendigoMoves.Body b, long gt) {
        if (p.method_32312() > 0) {
            p.method_32317(0);
        }
        if (p.method_6059(class_1294.field_5903)) {
            p.method_6016(class_1294.field_5903);
        }
        // Removed only on whole-second ticks, so this effect can last up to 19 ticks.
        if (p.method_6059(class_1294.field_5899) && gt % 20 == 0) {
            p.method_6016(class_1294.field_5899);
        }
        p.method_7322(0.006F);
        /* Regenerates faster in the cold, and not at all while asleep. */
        int tick = cold(p) ? 30 : 45;
        // The interval is 30 ticks in the cold and 45 elsewhere. The heal is 4 below 30% of
        // maximum and 3 above, so with a maximum of 60 the bigger heal applies below 18.
        if (gt % tick == 0 && p.method_5805() && p.method_6032() < p.method_6063()
                && !b.on(32)) {
            p.method_6025(p.method_6032() < p.method_6063() * 0.3F ? 4 : 3);
        }
        /* Hunger decays once a second after ten seconds without landing a hit. */
        if (gt % 20 == 0 && !b.on(2) && gt - b.lastHit > 200 && b.hunger > 0) {
            b.hunger = Math.max(0, b.hunger - 1);
        }
        // Saves every 100 ticks, not every tick.
        if (gt % 100 == 0) {
            WendigoMoves.save(p, b);
        }
        // Runs last, so hunger and flags changed above already shape this tick's modifiers.
        attributes(p, b);
    }

    /* ---------- eating: this body lives on meat ---------- */

    public static boolean meat(class_1799 s) {
        return s.method_31574(class_1802.field_8046) || s.method_31574(class_1802.field_8389)
                || s.method_31574(class_1802.field_8748) || s.method_31574(class_1802.field_8726)
                || s.method_31574(class_1802.field_8504) || s.method_31574(class_1802.field_8429)
                || s.method_31574(class_1802.field_8209) || s.method_31574(class_1802.field_8511);
    }

    /** Meat feeds and heals the form; outside the form the food goes to {@link WendigoOrigin}. */
    public static void ate(class_1309 e, class_1799 s) {
        if (!(e instanceof class_3222 p)) {
            return;
        }
        // Outside the form every food goes to WendigoOrigin, not just meat. Inside it, anything
        // that isn't meat does nothing.
        if (!Wendigo.form(p)) {
            WendigoOrigin.eaten(p, s);
            return;
        }
        if (!meat(s)) {
            return;
        }
        p.method_7344().method_7585(6, 0.9F);
        p.method_6025(4);
        p.method_6016(class_1294.field_5903);
        p.method_6016(class_1294.field_5899);
        WendigoMoves.feed(p, 10);
        WendigoSkills.play(p, p.method_19538(), WendigoSounds.CHEW.get(), 1.0F, 1.1F);
    }

    /* ---------- fall immunity ---------- */

    @SubscribeEvent
    public static void fall(LivingFallEvent e) {
        if (!Wendigo.beast(e.getEntity())) {
            return;
        }
        // The multiplier and field_6017 are zeroed as well as cancelling, so this fall deals no
        // damage through any of them.
        e.setCanceled(true);
        e.setDamageMultiplier(0);
        e.getEntity().field_6017 = 0;
    }

    /** Binary-searches the initial upward velocity whose rise under vanilla gravity and drag
     *  reaches at least {@code want} blocks. */
    static double jumpVelocity(double want) {
        // The loop simulates each tick: height grows by vy, then vy becomes (vy - 0.08) * 0.98.
        // Rise only grows with v, so 32 halvings of [0, 2] converge. For example, v = 0.42 rises
        // about 1.25 blocks. A want beyond what v = 2 reaches returns about 2.
        double lo = 0, hi = 2;
        for (int i = 0; i < 32; i++) {
            double v = (lo + hi) / 2;
            double t = 0;
            double vy = v;
            while (vy > 0) {
                t += vy;
                vy = (vy - 0.08) * 0.98;
            }
            if (t < want) {
                lo = v;
            } else {
                hi = v;
            }
        }
        return (lo + hi) / 2;
    }

    /** Enhanced jump: more height and forward push, scaled by hunger and size. */
    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent e) {
        if (!(e.getEntity() instanceof class_1657 p) || !Wendigo.form(p) || p.method_5816()) {
            return;
        }
        if (WendigoMoves.flag(p, 0x24) || (WendigoMoves.action(p) == 1 && WendigoMoves.busy(p))) {
            return;
        }
        float hunger = (float) (p.method_37908().field_9236 ? WendigoMoves.clientHunger.applyAsDouble(p) : WendigoMoves.hunger(p));
        class_243 v = p.method_18798();
        double dx = v.field_1352, dz = v.field_1350;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Below this horizontal speed there is no direction worth pushing along, and dividing by a
        // near-zero len would blow up.
        if (len > 0.03) {
            // Sprinting at hunger 100 and size 1 adds 0.5 * 1.5 = 0.75 along the direction of
            // travel.
            double s = (p.method_5624() ? 0.5 : 0.28) * (1.0f + hunger / 200.0f) * Wendigo.size(p);
            dx += dx / len * s;
            dz += dz / len * s;
        }
        /* Rise of 3 to 6 blocks by hunger, times size, never below the current upward velocity. */
        p.method_18800(dx, Math.max(v.field_1351, jumpVelocity((3.0f + 3.0f * hunger / 100.0f) * Wendigo.size(p))),
                dz);
    }

    /** A leap happened: arm the landing watch and play the launch sounds. */
    public static void leapt(class_3222 p, float strength) {
        // Entry layout: starting height as the apex, zero ticks airborne, leap flag 1. This
        // replaces any record from an airborne tick already counted, so apex and airtime restart
        // here.
        AIRBORNE.put(p, new double[]{p.method_23318(), 0, 1});
        WendigoSkills.play(p, p.method_19538(), WendigoSounds.SNARL.get(), 1.4F + strength * 0.6F, 0.85F);
        WendigoSkills.play(p, p.method_19538(), AbomSounds.WHOOSH.get(),
                1.0F + strength, 0.6F);
        WendigoSkills.play(p, p.method_19538(), WendigoSounds.STEP.get(), 1.6F, 0.6F);
    }

    /** Tracks the apex and airtime while airborne; on landing plays sounds by drop height and,
     *  after a leap or a long drop, damages and flings everything around. */
    @SubscribeEvent
    public static void landing(TickEvent.PlayerTickEvent e) {
        // Only the end phase on the server player is tracked.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof class_3222 p)) {
            return;
        }
        if (!Wendigo.form(p)) {
            // Leaving the form drops any half-tracked fall so it can't land later.
            AIRBORNE.remove(p);
            return;
        }
        boolean s = p.method_5816();
        boolean flying = p.method_31549().field_7479;
        double[] a = AIRBORNE.get(p);
        if (p.method_24828() || s || flying || p.method_5765()) {
            if (a == null) {
                return;
            }
            AIRBORNE.remove(p);
            // Swimming, flying or riding ends the record without a landing. Only real ground
            // contact goes on.
            if (s || flying || p.method_5765() || !p.method_24828()) {
                return;
            }
            /* Short hops and small drops without a leap are plain ground contact. */
            double drop = a[0] - p.method_23318();
            boolean leaped = a[2] > 0;
            // Fewer than 4 airborne ticks never counts as a landing, even after a leap.
            if (a[1] < 4 || (drop < 1.2 && !leaped)) {
                return;
            }
            float c = Wendigo.size(p);
            class_243 at = p.method_19538();
            WendigoSkills.play(p, at, WendigoSounds.STEP.get(),
                    (float) Math.min(2.2, 0.8 + drop * 0.12), 0.7F);
            if (drop > 3 || leaped) {
                WendigoSkills.play(p, at, AbomSounds.LAND.get(),
                        (float) Math.min(2.2, 0.6 + drop * 0.08), 0.95F);
            }
            if (drop > 12) {
                WendigoSkills.play(p, at, AbomSounds.QUAKE.get(), 1.5F, 1.0F);
            }
            // For example, a drop of 10 at size 1 gives radius min(7, 3.8) = 3.8 and damage
            // min(26, 11) = 11. Damage runs from the full 11 at the centre to half at the edge.
            if ((leaped && drop > 2.5) || drop > 8) {
                double r = Math.min(7.0, 2.4 + drop * 0.14) * c;
                float dmg = (float) Math.min(26, 6 + drop * 0.5);
                for (class_1309 t : WendigoSkills.around(p, at, r, 3)) {
                    // The target's own height stands in for at's y, so k depends on horizontal
                    // distance only.
                    double k = 1 - Math.sqrt(t.method_5649(at.field_1352, t.method_23318(), at.field_1350)) / r;
                    // A target is flung only if the hurt call returns true.
                    if (WendigoSkills.hurt(p, t, (float) (dmg * (0.5 + 0.5 * k)))) {
                        WendigoSkills.fling(t, WendigoSkills.flat(t.method_19538().method_1020(at))
                                .method_1021(0.35 + 0.6 * k).method_1031(0, 0.45 + 0.4 * k, 0), 0.3);
                    }
                }
                WendigoSkills.fx(p, 4, at, (float) Math.min(2.6, 0.9 + drop * 0.07), 0, 0, WendigoSkills.groundId(p, at));
            }
            return;
        }
        if (a == null) {
            // The first airborne tick without a leap starts a record with leap flag 0.
            AIRBORNE.put(p, a = new double[]{p.method_23318(), 0, 0});
        }
        a[0] = Math.max(a[0], p.method_23318());
        a[1]++;
    }

    /* ---------- damage ---------- */

    /** Lets {@link WendigoSkills#revive} cancel the death, unless the beast can't revive. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void death(LivingDeathEvent e) {
        class_1309 b = e.getEntity();
        // Revival is decided on the server only.
        if (b.method_37908().field_9236 || !Wendigo.beast(b)) {
            return;
        }
        if (b instanceof WendigoBeast bb && !bb.canRevive()) {
            return;
        }
        if (WendigoSkills.revive(b, e.getSource())) {
            e.setCanceled(true);
        }
    }

    /** Cancels attacks on the beast while flag 0x20 is set (except one damage tag) and
     *  attacks of another tag altogether. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void attack(LivingAttackEvent e) {
        class_1309 b = e.getEntity();
        if (!Wendigo.beast(b) || b.method_37908().field_9236) {
            return;
        }
        class_1282 src = e.getSource();
        // While 0x20 is set, only field_42242 sources get through. Sources tagged field_42252 are
        // cancelled in every case.
        if (WendigoMoves.flag(b, 0x20) && !src.method_48789(class_8103.field_42242)) {
            e.setCanceled(true);
            return;
        }
        if (src.method_48789(class_8103.field_42252)) {
            e.setCanceled(true);
            return;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent e) {
        class_1309 b = e.getEntity();
        if (!Wendigo.beast(b) || b.method_37908().field_9236) {
            return;
        }
        class_1282 src = e.getSource();
        float amt = e.getAmount();
        /* One damage tag hits twice as hard; flag 0x2 cuts damage to 60%. */
        if (src.method_48789(class_8103.field_42246)) {
            amt *= 2.0F;
        }
        if (WendigoMoves.flag(b, 0x2)) {
            amt *= 0.6F;
        }
        e.setAmount(amt);
        WendigoMoves.Body bb = WendigoMoves.peek(b);
        if (bb != null) {
            bb.lastHurt = b.method_37908().method_8510();
        }
        /* Taking damage feeds a player's hunger meter. */
        if (b instanceof class_1657) {
            WendigoMoves.feed(b, amt * 0.12F);
        }
    }

    /** Cancels knockback while any of the flags in 0x36 is set. */
    @SubscribeEvent
    public static void knock(LivingKnockBackEvent e) {
        // 0x36 covers flags 0x2, 0x4, 0x10 and 0x20.
        if (Wendigo.beast(e.getEntity()) && WendigoMoves.flag(e.getEntity(), 0x36)) {
            e.setCanceled(true);
        }
    }
}
