/*
 * Runs the server side of the Wendigo moves. start sets up a move chosen by its number and records
 * the resulting action through WendigoMoves.act. Each tick, tick advances the timed states on the
 * shared WendigoMoves.Body and then hands the running action, with its age in ticks, to one
 * routine such as rake, bite, leap, rampage or smash. Those routines share helpers that find
 * victims (cone, around, aimed), deal damage through strike, move bodies, and send effects and
 * sounds to nearby clients. Three static collections outlive single moves (DAZE, DEATHS, FLEEING),
 * and the event handlers at the end advance or clear them.
 */
package com.talvevik.wendigo;

import com.talvevik.TalveVik;
import com.talvevik.MeleeReach;
import com.talvevik.abom.AbomCombat;
import com.talvevik.abom.AbomEffects;
import com.talvevik.abom.AbomSkills;
import com.talvevik.abom.AbomSounds;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1321;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5532;
import net.minecraft.class_8103;

/** Server-side logic of the Wendigo moves. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class WendigoSkills {

    private WendigoSkills() {}

    // ---------- helpers ----------

    static void fx(class_1309 entity, int id, class_243 at, float scale, float fx, float fy, int extra) {
        // Sends the effect packet to clients within 160 blocks of the point, in the entity's
        // dimension. The numeric id selects the effect, and fx and fy mostly carry a horizontal
        // direction. Callers pass whatever the effect needs in extra: block ids from groundId,
        // entity ids, small variant numbers or -1.
        WendigoNet.NET.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(at.field_1352, at.field_1351,
                at.field_1350, 160.0, entity.method_37908().method_27983())),
            new WendigoNet.Fx(id, entity.method_5628(), (float) at.field_1352, (float) at.field_1351,
                (float) at.field_1350, scale, fx, fy, extra));
    }

    static void play(class_1309 entity, class_243 at, class_3414 sound, float volume, float pitch) {
        // A null first argument leaves no player out, so the emitting player hears the sound as
        // well as everyone nearby. Players and other entities use different sound categories.
        entity.method_37908().method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound,
            entity instanceof class_1657 ? class_3419.field_15248 : class_3419.field_15251, volume, pitch);
    }

    static class_243 flat(class_243 v) {
        // Drops the vertical component. If what remains is nearly zero (a vertical or zero
        // vector), this returns +z instead of normalizing a near-zero vector, so callers always
        // get a unit horizontal direction. Example: (3, 5, 4) becomes (3, 0, 4) and then (0.6, 0,
        // 0.8).
        class_243 out = new class_243(v.field_1352, 0.0, v.field_1350);
        return out.method_1027() < 1.0e-6 ? new class_243(0, 0, 1) : out.method_1029();
    }

    static class_243 look(class_1309 entity) {
        // Horizontal facing of the entity, built on flat, so it keeps the same +z fallback.
        return flat(entity.method_5720());
    }

    static float size(class_1309 entity) {
        // Every reach, radius and offset in this class is multiplied by this value, so the moves
        // grow with the body.
        return Wendigo.size(entity);
    }

    /** Chest height, scaled with the body size. */
    static class_243 chest(class_1309 entity) {
        return entity.method_19538().method_1031(0.0, 2.3 * size(entity), 0.0);
    }

    /** Jaw position in front of the head, scaled with the body size. */
    static class_243 mouth(class_1309 entity) {
        // With size 1 the jaw point is 1.3 blocks ahead along the horizontal facing and 2.65
        // blocks up; with size 2 both distances double.
        return entity.method_19538().method_1019(look(entity).method_1021(1.3 * size(entity)))
            .method_1031(0.0, 2.65 * size(entity), 0.0);
    }

    /** Centre of the bounding box. */
    static class_243 center(class_1309 entity) {
        return entity.method_5829().method_1005();
    }

    static void move(class_1309 entity, class_243 motion) {
        // Sets the velocity and marks it dirty so the server sends it to clients on the next
        // update; without the flag, watchers could miss the change.
        entity.method_18799(motion);
        entity.field_6037 = true;
    }

    /** Marks the velocity dirty and sends it straight to a server player. */
    static void push(class_1309 entity) {
        entity.field_6037 = true;
        // Server players also get a velocity packet right away, because their own client moves
        // them and would otherwise ignore the change.
        if (entity instanceof class_3222 player) {
            player.field_13987.method_14364(new class_2743(player));
        }
    }

    static void fling(class_1309 target, class_243 v, double mass) {
        // The factor is max(mass, 1 - attribute value), so mass is the lowest share of v that
        // still gets through. Example: mass 0.3 with an attribute of 0 gives factor 1, and with an
        // attribute of 0.9 gives the floor 0.3.
        target.method_18799(v.method_1021(Math.max(mass, 1.0 - target.method_26825(class_5134.field_23718))));
        // Resets the fall distance so a thrown body does not carry fall damage built up before the
        // throw.
        target.field_6017 = 0.0F;
        push(target);
    }

    static void bleed(class_1309 target, int duration, int amplifier) {
        class_1293 cur = target.method_6112(AbomEffects.BLEEDING.get());
        // Merges with an existing bleed by taking the larger amplifier and the larger duration, so
        // a weaker hit never shortens a stronger bleed. Example: an existing level 2 with 50 ticks
        // left, hit by (160, 1), becomes level 2 for 160 ticks.
        int amp = cur == null ? amplifier : Math.max(amplifier, cur.method_5578());
        int dur = cur == null ? duration : Math.max(duration, cur.method_5584());
        target.method_6092(new class_1293(AbomEffects.BLEEDING.get(), dur, amp, false, true, true));
    }

    /** Targets launched by the smash, with the ticks counted since the hit. */
    static final Map<class_1309, Integer> DAZE = new WeakHashMap<>();

    /** Converts a dazed target into the normal seismic stun once it touches terrain after being hurled. */
    static void daze(class_1309 target) {
        // Does nothing for entities that are not in the map, which covers almost every living
        // tick.
        Integer age = DAZE.get(target);
        if (age == null) {
            return;
        }
        if (!target.method_5805()) {
            DAZE.remove(target);
            return;
        }
        // The age is stored incremented, but the checks below use the old value.
        DAZE.put(target, age + 1);
        // The age > 4 guard keeps the victim from being stunned on the ground it was launched
        // from. Example: the calls at ages 0 to 4 never convert; the first call at age 5 or more
        // while on the ground or in water applies a 24-tick stun. After age 80 it converts anyway,
        // so a victim stuck in the air cannot stay in the map.
        if ((age > 4 && (target.method_24828() || target.method_5799())) || age > 80) {
            DAZE.remove(target);
            stun(target, 24);
        }
    }

    @SubscribeEvent
    public static void dazed(LivingEvent.LivingTickEvent event) {
        // Runs only on the logical server. The isEmpty check skips the lookup for every living
        // entity tick while nothing is dazed.
        if (!DAZE.isEmpty() && !event.getEntity().method_37908().field_9236) {
            daze(event.getEntity());
        }
    }

    static void stun(class_1309 target, int duration) {
        target.method_6092(new class_1293(TalveVik.SEISMIC_STUN.get(), duration, 0, false, true, true));
    }

    static boolean boss(class_1309 target) {
        // Any WendigoBeast counts as a boss here, so beasts ignore the howl and are never killed
        // by feast.
        return AbomSkills.boss(target) || target instanceof WendigoBeast;
    }

    public static boolean big(class_1309 target) {
        // Big means wider than 1.7, taller than 2.9 or a boss. hold and maul only stop big bodies
        // and never move them to a point.
        return target.method_17681() > 1.7f || target.method_17682() > 2.9f || boss(target);
    }

    static boolean eligible(class_1309 wendigo, class_1309 target) {
        // Null, self and dead targets are rejected before the shared combat rules are consulted,
        // so AbomCombat.eligible never sees them.
        if (target == null || target == wendigo || !target.method_5805()) {
            return false;
        }
        // Wendigo beasts never hit each other.
        if (wendigo instanceof WendigoBeast && target instanceof WendigoBeast) {
            return false;
        }
        return AbomCombat.eligible(wendigo, target);
    }

    /** Players need build rights; other creatures follow the mob griefing rule. */
    static boolean grief(class_1309 wendigo) {
        // method_7294 decides for players; for other entities the world's game rule decides.
        return wendigo instanceof class_1657 player
            ? player.method_7294()
            : wendigo.method_37908().method_8450().method_8355(class_1928.field_19388);
    }

    static class_1282 source(class_1309 wendigo) {
        // Players get a player attack source and other entities a mob attack source, so damage and
        // kills are credited to the wendigo itself.
        return wendigo instanceof class_1657 player
            ? wendigo.method_48923().method_48802(player)
            : wendigo.method_48923().method_48812(wendigo);
    }

    /** Move damage: players deal half again as much, and fury scales it further. */
    public static boolean hurt(class_1309 wendigo, class_1309 target, float amount) {
        // Example: a player at fury 1.2 using a 24-point move passes 24 × 1.5 × 1.2 = 43.2 to
        // strike, which then multiplies by power.
        float bonus = wendigo instanceof class_1657 ? 1.5f : 1.0f;
        return strike(wendigo, target, amount * bonus * WendigoMoves.fury(wendigo));
    }

    /** Claw damage scaled by fury. */
    public static boolean claw(class_1309 wendigo, class_1309 target, float amount) {
        // Unlike hurt, claws get no player bonus; only fury (here) and power (in strike) apply.
        return strike(wendigo, target, amount * WendigoMoves.fury(wendigo));
    }

    static boolean strike(class_1309 wendigo, class_1309 target, float amount) {
        // Every move's damage passes through here, so the eligibility rules hold for all of them.
        if (!eligible(wendigo, target)) {
            return false;
        }
        amount *= WendigoMoves.power(wendigo);
        // Clearing field_6008 before the hit lets strikes on back-to-back ticks land instead of
        // being swallowed by the victim's recovery window.
        target.field_6008 = 0;
        boolean done = target.method_5643(source(wendigo), amount);
        if (done) {
            // Only damage that was accepted feeds the wendigo, at 22% of the final amount.
            // Example: 40 damage feeds 8.8.
            WendigoMoves.feed(wendigo, amount * 0.22f);
        }
        return done;
    }

    static List<class_1309> around(class_1309 wendigo, class_243 center, double horiz, double vert) {
        // The box is 2 × horiz wide and 2 × vert tall around the centre. The filter then keeps
        // only bodies within horiz horizontally, measured at each body's own height, so the area
        // is a cylinder.
        class_238 box = new class_238(center, center).method_1009(horiz, vert, horiz);
        return wendigo.method_37908().method_8390(class_1309.class, box, e -> eligible(wendigo, e)
            && e.method_5649(center.field_1352, e.method_23318(), center.field_1350) <= horiz * horiz);
    }

    static List<class_1309> cone(class_1309 wendigo, double reach, double width) {
        class_243 eye = wendigo.method_33571();
        class_243 dir = wendigo.method_5720();
        // The cone runs from the eye down to a low point (MeleeReach.low at 0.4) and up to a chest
        // point 2.0 × size high. The query box gathers candidates, and MeleeReach.hit with a 2.6 ×
        // size vertical span makes the final decision.
        class_243 waist = MeleeReach.low(wendigo, 0.4);
        class_243 chest = wendigo.method_19538().method_1031(0, 2.0 * size(wendigo), 0);
        List<class_1309> out = new ArrayList<>();
        for (class_1309 entity : wendigo.method_37908()
            .method_18467(class_1309.class, MeleeReach.query(eye, waist, dir, reach, width))) {
            if (eligible(wendigo, entity)
                    && MeleeReach.hit(wendigo, entity, dir, reach, width, 2.6 * size(wendigo), eye, chest, waist) != null) {
                out.add(entity);
            }
        }
        return out;
    }

    static class_1309 aimed(class_1309 wendigo, double range, double minDot, Predicate<class_1309> predicate) {
        // A mob's current attack target wins outright when it is eligible, passes the predicate
        // and is within range plus its own width. The look direction is not checked for it.
        if (wendigo instanceof class_1308 mob && mob.method_5968() != null && eligible(wendigo, mob.method_5968())
            && predicate.test(mob.method_5968())
            && wendigo.method_5739(mob.method_5968()) <= range + mob.method_5968().method_17681()) {
            return mob.method_5968();
        }
        class_243 eye = wendigo.method_33571();
        class_243 dir = wendigo.method_5720();
        class_1309 best = null;
        double score = 1.0e9;
        // Otherwise every eligible body in the bounding box grown by range is scored; the lowest
        // score wins.
        for (class_1309 e : wendigo.method_37908().method_18467(class_1309.class, wendigo.method_5829().method_1014(range))) {
            if (!eligible(wendigo, e) || !predicate.test(e)) {
                continue;
            }
            class_243 to = center(e).method_1020(eye);
            // Distance is measured to the centre minus half the width, so wide bodies count as
            // closer.
            double length = to.method_1033() - e.method_17681() * 0.5;
            // The near-zero check keeps normalize from failing on a body whose centre is at the
            // eye.
            if (length > range || to.method_1027() < 1.0e-6) {
                continue;
            }
            // aim is the cosine between the look direction and the line to the target. Targets
            // below minDot or out of line of sight are skipped; 0.5 allows 60° off centre and 0.8
            // about 37°.
            double aim = to.method_1029().method_1026(dir);
            if (aim < minDot || !wendigo.method_6057(e)) {
                continue;
            }
            // Nearer and better-aimed targets score lower. Example: a target 3 blocks dead ahead
            // scores 3 × 1.2 = 3.6, while one 2 blocks away at aim 0.5 scores 2 × 1.7 = 3.4 and
            // wins.
            double value = length * (2.2 - aim);
            if (value < score) {
                score = value;
                best = e;
            }
        }
        return best;
    }

    /** Keeps a held victim at a point; big creatures are only stopped in place. */
    static void hold(class_1309 entity, class_243 at) {
        // Big victims only lose their velocity each tick and are never teleported.
        if (big(entity)) {
            entity.method_18799(class_243.field_1353);
            push(entity);
            return;
        }
        entity.field_6017 = 0.0F;
        entity.method_18799(class_243.field_1353);
        // Players must be moved through their connection, because their client owns their
        // position; other entities are placed directly with their own rotation kept.
        if (entity instanceof class_3222 player) {
            player.field_13987.method_14363(at.field_1352, at.field_1351, at.field_1350, player.method_36454(),
                player.method_36455());
        } else {
            entity.method_5808(at.field_1352, at.field_1351, at.field_1350, entity.method_36454(), entity.method_36455());
        }
        // Called every tick by bite, gutTick, grappleTick, slam and maul, so the victim is pinned
        // for the whole action.
        entity.field_6037 = true;
    }

    /** The position where the Wendigo grips a victim, using current scale and victim height. */
    static class_243 grip(class_1309 wendigo, class_1309 victim, double forward, double chestHeight) {
        // Forward is scaled by size, and half the victim's width is added so wide victims are not
        // pushed into the body. The height is the scaled chest height minus half the victim's
        // height, never below 0. Example: size 1, a victim 0.6 wide and 1.8 tall, forward 1.2,
        // chest 2.3 gives 1.5 blocks ahead and 1.4 up.
        double scale = size(wendigo);
        return wendigo.method_19538().method_1019(look(wendigo).method_1021(forward * scale + victim.method_17681() * 0.5))
            .method_1031(0, Math.max(0, chestHeight * scale - victim.method_17682() * 0.5), 0);
    }

    /** Raw id of the first solid, dry block under a position, used by effects. */
    static int groundId(class_1309 at, class_243 pos) {
        // Probes four blocks, starting 0.2 below the point and then 1, 2 and 3 blocks lower. It
        // returns the first one that is neither air nor holding fluid, and falls back to a fixed
        // block's id.
        for (int i = 0; i < 4; i++) {
            class_2680 state = at.method_37908()
                .method_8320(class_2338.method_49637(pos.field_1352, pos.field_1351 - 0.2 - i, pos.field_1350));
            if (!state.method_26215() && state.method_26227().method_15769()) {
                return class_2248.method_9507(state);
            }
        }
        return class_2248.method_9507(class_2246.field_10491.method_9564());
    }

    static void curse(class_1309 wendigo, class_1309 victim) {
        // Every victim gets the curse for 400 ticks; only WendigoBeast biting a server player also
        // triggers WendigoOrigin.bitten.
        victim.method_6092(new class_1293(WendigoOrigin.CURSE.get(), 400, 0, false, true, true));
        if (wendigo instanceof WendigoBeast && victim instanceof class_3222 player) {
            WendigoOrigin.bitten(player);
        }
    }

    /**
     * Ticks an uprooted tree is held while idle before tick calls hurl on its own.
     */
    static final int HOLD_MAX = 300;

    static void rake(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        // Tick 3 gives a forward hop, only when on the ground; the single strike comes at tick 9.
        if (tick == 3 && wendigo.method_24828()) {
            move(wendigo, body.dir.method_1021(0.95).method_1031(0, 0.12, 0));
        }
        if (tick != 9) {
            return;
        }
        boolean struck = false;
        // At size 1 the cone reaches 4.8 blocks and is 1.6 wide. The three sounds play once, and
        // only if at least one victim took damage.
        for (class_1309 victim : cone(wendigo, 4.8 * size(wendigo), 1.6 * size(wendigo))) {
            if (hurt(wendigo, victim, 24.0f)) {
                bleed(victim, 160, 1);
                fling(victim, body.dir.method_1021(0.75).method_1031(0, 0.6, 0), 0.3);
                fx(wendigo, 1, center(victim), 1.5f, 0, 0, 2);
                struck = true;
            }
        }
        if (struck) {
            play(wendigo, wendigo.method_19538(), WendigoSounds.CLAW.get(), 1.6f, 0.8f);
            play(wendigo, wendigo.method_19538(), AbomSounds.TEAR.get(), 1.4f, 0.9f);
            play(wendigo, wendigo.method_19538(), AbomSounds.SPLASH.get(), 1.1f, 0.9f);
        }
    }

    /** Lunges forward, then latches onto the nearest body at the jaws. */
    static void biteLunge(class_1309 wendigo, WendigoMoves.Body body, int tick, long now) {
        // A short hop at tick 1; from tick 5 on, every tick looks for something at the jaws.
        if (tick == 1 && wendigo.method_24828()) {
            move(wendigo, body.dir.method_1021(0.7).method_1031(0, 0.08, 0));
        }
        if (tick < 5) {
            return;
        }
        class_243 jaws = mouth(wendigo);
        class_1309 near = null;
        // best starts as the search radius (2.9 × size). It is compared squared and stored as a
        // plain distance, so each closer body shrinks the accepted radius.
        double best = 2.9 * size(wendigo);
        for (class_1309 entity : wendigo.method_37908().method_18467(class_1309.class,
                new class_238(jaws, jaws).method_1014(best))) {
            if (!eligible(wendigo, entity)) {
                continue;
            }
            // Squared distance from the jaw point to the body's box, so the edge of a large body
            // counts rather than its centre.
            double score = entity.method_5829().method_49271(jaws);
            if (score < best * best) {
                best = Math.sqrt(score);
                near = entity;
            }
        }
        if (near == null) {
            // Nothing was caught: only the last tick of action 3 plays the missed snap, so it
            // sounds once.
            if (tick == WendigoMoves.LENGTH[3] - 1) {
                play(wendigo, jaws, AbomSounds.BITE.get(), 1.2f, 1.2f);
                fx(wendigo, 21, jaws, 1.0f, (float) body.dir.field_1352, (float) body.dir.field_1350, -1);
            }
            return;
        }
        body.target = near;
        // A catch switches straight to action 4 (bite), with the caught body as the target.
        WendigoMoves.act(body, 4, now);
        play(wendigo, jaws, AbomSounds.BITE.get(), 1.6f, 0.85f);
    }

    static void bite(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        class_1309 victim = body.target;
        // The bite ends as soon as the victim dies or gets more than 6 × size away; setting action
        // 0 stops the dispatch in tick.
        if (victim == null || !victim.method_5805() || victim.method_5739(wendigo) > 6.0f * size(wendigo)) {
            body.target = null;
            body.action = 0;
            return;
        }
        // The victim is held at the mouth for the whole bite.
        hold(victim, grip(wendigo, victim, 1.2, 2.3));
        // Three bites at ticks 8, 18 and 28. Each one that deals damage heals 4, bleeds and feeds
        // 6 on top of the feeding in strike; only the third also curses. The pitch rises with the
        // tick, from 0.848 to 0.968.
        if (tick == 8 || tick == 18 || tick == 28) {
            if (hurt(wendigo, victim, 9.0f)) {
                wendigo.method_6025(4.0f);
                bleed(victim, 120, 0);
                WendigoMoves.feed(wendigo, 6.0f);
                if (tick == 28) {
                    curse(wendigo, victim);
                }
            }
            fx(wendigo, 2, mouth(wendigo), 1.0f, (float) body.dir.field_1352, (float) body.dir.field_1350,
                victim.method_5628());
            play(wendigo, mouth(wendigo), AbomSounds.BITE.get(), 1.5f, 0.8f + tick * 0.006f);
            if (tick == 18) {
                play(wendigo, mouth(wendigo), WendigoSounds.GROWL.get(), 1.2f, 1.2f);
            }
        }
        // Tick 36 throws the victim forward and lets go.
        if (tick == 36) {
            fling(victim, look(wendigo).method_1021(0.8).method_1031(0, 0.35, 0), 0.3);
            body.target = null;
        }
    }

    /** Claw flurry while walking forward. */
    static void frenzy(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        // Player wendigos steer with their view each tick; mobs keep the direction set in start.
        if (wendigo instanceof class_1657) {
            body.dir = look(wendigo);
        }
        // Forward walk at 0.16 a tick that keeps the current vertical speed, so gravity and jumps
        // still work.
        if (wendigo.method_24828()) {
            class_243 v = wendigo.method_18798();
            move(wendigo, new class_243(body.dir.field_1352 * 0.16, v.field_1351, body.dir.field_1350 * 0.16));
        }
        // A strike every six ticks from tick 5 to 41.
        if (tick < 5 || (tick - 5) % 6 != 0 || tick > 41) {
            return;
        }
        body.hits++;
        play(wendigo, wendigo.method_19538(), AbomSounds.WHOOSH.get(), 1.0f,
            0.95f + wendigo.method_6051().method_43057() * 0.2f);
        boolean any = false;
        // hits is reset in start, so odd strikes come from one side and even strikes from the
        // other.
        boolean left = body.hits % 2 == 1;
        class_243 side = new class_243(-body.dir.field_1350, 0, body.dir.field_1352).method_1021(left ? 1 : -1);
        for (class_1309 victim : cone(wendigo, 4.1 * size(wendigo), 1.45 * size(wendigo))) {
            if (hurt(wendigo, victim, 7.0f)) {
                // The bleed level grows with the strike count: hits 1–2 give 0, hits 3–5 give 1
                // and hits 6–7 give 2.
                bleed(victim, 90, Math.min(2, body.hits / 3));
                fling(victim, body.dir.method_1021(0.22).method_1019(side.method_1021(0.18)).method_1031(0, 0.12, 0), 0.2);
                fx(wendigo, 1, center(victim), 0.7f, (float) -side.field_1352, (float) -side.field_1350, 0);
                any = true;
            }
        }
        if (any) {
            play(wendigo, wendigo.method_19538(), WendigoSounds.CLAW.get(), 1.2f,
                1.0f + wendigo.method_6051().method_43057() * 0.2f);
        }
    }

    static void gutTick(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        class_1309 victim = body.target;
        // The victim is held at grip every tick until it dies or is flung at tick 38.
        if (victim == null || !victim.method_5805()) {
            body.target = null;
            return;
        }
        hold(victim, grip(wendigo, victim, 1.35, 2.5));
        if (tick == 20) {
            // Victims under 35% health take 45 instead of 30. Example: with 20 max health, a
            // victim at 6 health takes 45.
            float damage = victim.method_6032() < victim.method_6063() * 0.35f ? 45.0f : 30.0f;
            if (hurt(wendigo, victim, damage)) {
                bleed(victim, 240, 2);
                WendigoMoves.feed(wendigo, 10.0f);
            }
            fx(wendigo, 3, center(victim), 1.5f, (float) body.dir.field_1352, (float) body.dir.field_1350,
                victim.method_5628());
            play(wendigo, center(victim), AbomSounds.TEAR.get(), 1.8f, 0.75f);
            play(wendigo, center(victim), AbomSounds.SPLASH.get(), 1.4f, 0.8f);
            play(wendigo, center(victim), AbomSounds.BONE.get(), 1.2f, 0.9f);
        }
        if (tick == 28) {
            // The direction passed is the facing turned sideways.
            fx(wendigo, 1, center(victim), 1.2f, (float) -body.dir.field_1350, (float) body.dir.field_1352, 1);
        }
        if (tick == 38) {
            fling(victim, look(wendigo).method_1021(0.9).method_1031(0, 0.4, 0), 0.3);
            body.target = null;
            play(wendigo, wendigo.method_19538(), WendigoSounds.ROAR.get(), 1.6f, 1.1f);
        }
    }

    /** Jumps toward the target, or 12 blocks ahead, with a speed meant to land on it. */
    static void launch(class_1309 wendigo, WendigoMoves.Body body, long now) {
        class_1309 victim = body.target;
        // Aims at the target's feet, or 12 blocks ahead when there is no live target.
        class_243 goal = victim != null && victim.method_5805() ? victim.method_19538()
            : wendigo.method_19538().method_1019(body.dir.method_1021(12.0));
        class_243 delta = goal.method_1020(wendigo.method_19538()).method_18805(1, 0, 1);
        // Horizontal distance is capped at 22. The vertical speed is the larger of a
        // distance-based value and the speed needed to rise to the target's height plus 1.5 (v =
        // sqrt(2 × 0.08 × height)).
        double wanted = Math.min(22.0, delta.method_1033());
        double leap = Math.max(0.62 + wanted * 0.022,
            Math.sqrt(0.16 * Math.max(0.0, goal.field_1351 - wendigo.method_23318() + 1.5)) + 0.12);
        // Horizontal distance per unit of speed with 0.91 drag over the ticks of the jump.
        double travel = (1.0 - Math.pow(0.91, (int) Math.ceil(2.0 * leap / 0.08))) / 0.09;
        // A target right above or below keeps the old direction instead of normalizing a zero
        // vector.
        class_243 dir = delta.method_1027() < 1.0e-4 ? body.dir : delta.method_1029();
        body.dir = dir;
        move(wendigo, dir.method_1021(wanted / travel).method_1031(0, leap, 0));
        // Flag 8 marks the leap. airborne stays false until the body actually leaves the ground,
        // so leap does not count the take-off as a landing.
        body.set(8, true);
        body.airborne = false;
        body.airStart = now;
        WendigoMoves.act(body, 8, now);
        fx(wendigo, 17, wendigo.method_19538(), 1.0f, (float) dir.field_1352, (float) dir.field_1350,
            groundId(wendigo, wendigo.method_19538()));
        play(wendigo, wendigo.method_19538(), AbomSounds.WHOOSH.get(), 1.6f, 0.7f);
        play(wendigo, wendigo.method_19538(), WendigoSounds.SNARL.get(), 1.6f, 1.05f);
    }

    /** Airborne part of the launch: steers toward the target and mauls on contact or landing. */
    static void leap(class_1309 wendigo, WendigoMoves.Body body, int tick, long now) {
        // Keeps fall damage from building up during the leap.
        wendigo.field_6017 = 0.0F;
        if (!wendigo.method_24828()) {
            body.airborne = true;
        }
        class_1309 victim = body.target;
        // Touching the target mid-flight counts as an impact.
        if (victim != null && victim.method_5805() && tick > 3
                && victim.method_5829().method_1014(1.1 * size(wendigo)).method_994(wendigo.method_5829())) {
            maul(wendigo, body, now, victim);
            return;
        }
        if (victim != null && victim.method_5805() && body.airborne && tick < 40) {
            class_243 to = victim.method_19538().method_1020(wendigo.method_19538());
            double distance = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
            class_243 v = wendigo.method_18798();
            // A gentle turn toward the target, with a capped speed.
            class_243 steer = flat(to).method_1021(Math.min(1.9, distance * 0.16 + 0.15));
            move(wendigo, new class_243(v.field_1352 + (steer.field_1352 - v.field_1352) * 0.35, v.field_1351,
                v.field_1350 + (steer.field_1350 - v.field_1350) * 0.35));
        }
        // The leap ends on landing after being airborne, at the last tick of action 8, or in
        // water.
        if (body.airborne && wendigo.method_24828() || tick >= WendigoMoves.LENGTH[8] - 1 || wendigo.method_5799()) {
            body.set(8, false);
            class_1309 landing = null;
            // The intended target wins if it is in the landing area; otherwise the first body
            // found does.
            for (class_1309 entity : around(wendigo, wendigo.method_19538(), 3.4 * size(wendigo), 2.5)) {
                if (entity == victim || landing == null) {
                    landing = entity;
                }
            }
            if (landing != null) {
                maul(wendigo, body, now, landing);
                return;
            }
            // A landing with no one near goes into action 22 and drops the target.
            WendigoMoves.act(body, 22, now);
            fx(wendigo, 4, wendigo.method_19538(), 1.1f, 0, 0, groundId(wendigo, wendigo.method_19538()));
            play(wendigo, wendigo.method_19538(), AbomSounds.LAND.get(), 1.6f, 1.0f);
            body.target = null;
        }
    }

    static void maul(class_1309 wendigo, WendigoMoves.Body body, long now, class_1309 victim) {
        // Turns the impact into action 9 with this victim. The wendigo keeps no horizontal speed
        // and no upward speed, so it stops on top of the victim.
        body.set(8, false);
        body.target = victim;
        WendigoMoves.act(body, 9, now);
        stun(victim, 50);
        hurt(wendigo, victim, 12.0f);
        bleed(victim, 100, 0);
        fx(wendigo, 4, wendigo.method_19538(), 1.5f, 0, 0, groundId(wendigo, wendigo.method_19538()));
        fx(wendigo, 1, center(victim), 1.1f, 0, 0, 1);
        play(wendigo, wendigo.method_19538(), AbomSounds.LAND.get(), 2.0f, 0.9f);
        play(wendigo, wendigo.method_19538(), AbomSounds.SLAM.get(), 1.4f, 1.0f);
        play(wendigo, wendigo.method_19538(), WendigoSounds.SNARL.get(), 1.8f, 0.9f);
        move(wendigo, new class_243(0, Math.min(0.0, wendigo.method_18798().field_1351), 0));
    }

    /** Pins the target after the impact and claws it three times. */
    static void maul(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        class_1309 victim = body.target;
        if (victim == null || !victim.method_5805()) {
            body.target = null;
            return;
        }
        // Small victims are kept in front of the body and never lifted above the wendigo's height
        // plus 0.1, so they are pinned to the ground.
        if (!big(victim)) {
            // Big targets are not carried; they are struck in place.
            class_243 to = wendigo.method_19538()
                .method_1019(body.dir.method_1021(1.3 * size(wendigo) + victim.method_17681() * 0.5));
            hold(victim, new class_243(to.field_1352, Math.min(victim.method_23318(), wendigo.method_23318() + 0.1),
                to.field_1350));
        }
        // Renewed every tick so the stun lasts the whole maul.
        stun(victim, 12);
        // Claws at ticks 9, 18 and 27. The middle one flips the sideways direction so the swipes
        // alternate, and the pitch rises with the tick.
        if (tick == 9 || tick == 18 || tick == 27) {
            if (hurt(wendigo, victim, 9.0f)) {
                bleed(victim, 100, 1);
            }
            fx(wendigo, 1, center(victim), 0.9f, tick == 18 ? (float) body.dir.field_1350 : (float) -body.dir.field_1350,
                tick == 18 ? (float) -body.dir.field_1352 : (float) body.dir.field_1352, 0);
            play(wendigo, center(victim), WendigoSounds.CLAW.get(), 1.4f, 0.9f + tick * 0.008f);
            play(wendigo, center(victim), AbomSounds.TEAR.get(), 0.9f, 1.1f);
        }
        // Tick 34 releases the victim, which is not flung.
        if (tick == 34) {
            body.target = null;
        }
    }

    /** Frightens nearby players and makes nearby mobs flee from the howler. */
    static void howl(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        // Tick 6 plays the howl; the effects land at tick 12.
        if (tick == 6) {
            play(wendigo, wendigo.method_19538(), WendigoSounds.HOWL.get(), 5.0f, 0.95f);
            fx(wendigo, 5, mouth(wendigo), 1.0f, (float) look(wendigo).field_1352, (float) look(wendigo).field_1350, -1);
        }
        if (tick != 12) {
            return;
        }
        WendigoMoves.feed(wendigo, 5.0f);
        // At size 1 the radius is 20 blocks. The box is 8 blocks tall either way, and a distance
        // check trims it to a radius.
        double radius = 20.0f * size(wendigo);
        List<class_1309> hit = wendigo.method_37908().method_8390(class_1309.class,
            wendigo.method_5829().method_1009(radius, 8.0, radius),
            e -> e != wendigo && e.method_5805() && e.method_5739(wendigo) <= radius);
        for (class_1309 victim : hit) {
            // Other beasts and bosses are never affected.
            if (victim instanceof WendigoBeast || boss(victim)) {
                continue;
            }
            if (victim instanceof class_1657 player) {
                // Players who fail eligibility or for whom method_7337 is true are skipped. The
                // counter set by method_32317 is raised to at least 100, never lowered.
                if (eligible(wendigo, player) && !player.method_7337()) {
                    player.method_6092(new class_1293(class_1294.field_5909, 70, 2, false, true, true));
                    player.method_6092(new class_1293(class_1294.field_5911, 120, 0, false, true, true));
                    player.method_6092(new class_1293(class_1294.field_38092, 70, 0, false, false, true));
                    player.method_32317(Math.max(player.method_32312(), 100));
                }
            } else if (victim instanceof class_1308 mob) {
                // A player's own pets are spared.
                if (wendigo instanceof class_1657 self && mob instanceof class_1321 tame
                        && self.method_5667().equals(tame.method_6139())) {
                    continue;
                }
                // The mob loses its target and aggression, and server then keeps it running from
                // this spot for 160 ticks of game time.
                mob.method_5980(null);
                mob.method_19540(false);
                FLEEING.put(mob, new Flee(wendigo.method_19538(), wendigo.method_37908().method_8510() + 160));
            }
        }
    }

    static void feastTick(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        // Nothing happens when start found no food and set no feast point.
        if (body.feast == null) {
            return;
        }
        class_243 to = body.feast.method_1020(wendigo.method_19538());
        // Before tick 20 the body walks at 0.2 toward the feast point until it is within 1.7 ×
        // size horizontally.
        if (Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350) > 1.7 * size(wendigo)
                && wendigo.method_24828() && tick < 20) {
            class_243 d = flat(to);
            move(wendigo, new class_243(d.field_1352 * 0.2, wendigo.method_18798().field_1351, d.field_1350 * 0.2));
        }
        // Three bites at ticks 14, 28 and 42. Each heals 10% of max health and feeds 12, and
        // players also get food; only the last plays the bone sound.
        if (tick == 14 || tick == 28 || tick == 42) {
            wendigo.method_6025(wendigo.method_6063() * 0.1f);
            WendigoMoves.feed(wendigo, 12.0f);
            if (wendigo instanceof class_1657 player) {
                player.method_7344().method_7585(4, 0.6f);
            }
            fx(wendigo, 6, body.feast.method_1031(0, 0.3, 0), 1.0f, (float) body.dir.field_1352,
                (float) body.dir.field_1350, -1);
            play(wendigo, body.feast, WendigoSounds.CHEW.get(), 1.4f, 0.9f + tick * 0.004f);
            play(wendigo, body.feast, AbomSounds.TEAR.get(), 1.0f, 1.1f);
            if (tick == 42) {
                play(wendigo, body.feast, AbomSounds.BONE.get(), 1.3f, 0.8f);
            }
        }
    }

    /** Starts throwing the held tree, or drops the hold if the tree is gone. */
    static void hurl(class_1309 wendigo, WendigoMoves.Body body, long now) {
        // Flag 128 (holding) always ends here. A vanished tree ends the action; otherwise action
        // 14 starts the throw.
        body.set(128, false);
        if (body.tree == null || !body.tree.method_5805()) {
            body.tree = null;
            body.action = 0;
            return;
        }
        WendigoMoves.act(body, 14, now);
        play(wendigo, wendigo.method_19538(), WendigoSounds.SNARL.get(), 1.4f, 0.8f);
    }

    static void throwTree(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        // The tree leaves the hands at tick 7, and body.tree is cleared so interrupt and tick no
        // longer drop it.
        if (tick == 7 && body.tree != null) {
            class_243 dir = wendigo.method_5720();
            // The vertical part of the look is floored at −0.2 and raised by 0.12 before
            // normalizing to speed 1.9. Example: a level look (1, 0, 0) gives about (1.89, 0.23,
            // 0).
            class_243 velocity = new class_243(dir.field_1352, Math.max(-0.2, dir.field_1351) + 0.12, dir.field_1350)
                .method_1029().method_1021(1.9);
            body.tree.release(velocity);
            body.tree = null;
            play(wendigo, wendigo.method_19538(), AbomSounds.WHOOSH.get(), 2.4f, 0.5f);
            play(wendigo, wendigo.method_19538(), WendigoSounds.ROAR.get(), 1.6f, 1.0f);
        }
    }

    /** Soft blocks the rampage breaks through. */
    static boolean breakable(class_2680 state) {
        // Only blocks matching one of these tags or blocks are broken by rampage.
        return state.method_26164(class_3481.field_15475) || state.method_26164(class_3481.field_15503)
            || state.method_26164(class_3481.field_29823) || state.method_27852(class_2246.field_10491)
            || state.method_27852(class_2246.field_27879) || state.method_26164(class_3481.field_44470)
            || state.method_26164(class_3481.field_20339) || state.method_26164(class_3481.field_15462)
            || state.method_26164(class_3481.field_15467) || state.method_26164(class_3481.field_17619)
            || state.method_27852(class_2246.field_16999) || state.method_27852(class_2246.field_10343)
            || state.method_27852(class_2246.field_10428) || state.method_26164(class_3481.field_28621);
    }

    /** Charges forward, breaking soft blocks when griefing is allowed and knocking aside whatever it hits. */
    static void rampage(class_1309 wendigo, WendigoMoves.Body body, int tick, long now) {
        // The final tick of action 15 or entering water ends the charge without a crash.
        if (tick >= WendigoMoves.LENGTH[15] - 1 || wendigo.method_5799()) {
            rampageEnd(wendigo, body, now, false);
            return;
        }
        if (wendigo instanceof class_1657) {
            class_243 input = look(wendigo);
            // Players turn the charge 18% of the way toward their view each tick, so turns are
            // gradual.
            body.dir = flat(body.dir.method_1019(input.method_1020(body.dir).method_1021(0.18)));
        }
        double size = size(wendigo);
        class_243 force = wendigo.method_18798();
        // A fixed forward speed of 0.62 that keeps the vertical speed; fall distance is cleared so
        // drops during the charge do no harm.
        move(wendigo, new class_243(body.dir.field_1352 * 0.62, force.field_1351, body.dir.field_1350 * 0.62));
        wendigo.field_6017 = 0.0F;
        class_1937 level = wendigo.method_37908();
        int broken = 0;
        if (grief(wendigo)) {
            // Blocks are checked in a vertical sheet just ahead of the front of the body. Columns
            // are 0.5 apart across a span of 0.6 × width + 0.3 each side, and layers are 0.8 apart
            // up to the height plus 0.5. Example: width 1.4 gives five columns, from −1.14 to
            // 0.86.
            class_243 front = wendigo.method_19538().method_1019(body.dir.method_1021(wendigo.method_17681() * 0.5 + 0.7));
            class_243 side = new class_243(-body.dir.field_1350, 0, body.dir.field_1352);
            double span = wendigo.method_17681() * 0.6 + 0.3;
            for (double across = -span; across <= span; across += 0.5) {
                for (double y = 0; y < wendigo.method_17682() + 0.5; y += 0.8) {
                    class_2338 at = class_2338.method_49637(front.field_1352 + side.field_1352 * across,
                        wendigo.method_23318() + y + 0.1, front.field_1350 + side.field_1350 * across);
                    class_2680 state = level.method_8320(at);
                    if (!state.method_26215() && breakable(state)) {
                        level.method_8651(at, false, wendigo);
                        // Only the first two broken blocks in a tick send a break effect, which
                        // limits packets.
                        if (broken++ < 2) {
                            fx(wendigo, 9, class_243.method_24953(at), 1.0f, (float) body.dir.field_1352,
                                (float) body.dir.field_1350, class_2248.method_9507(state));
                        }
                    }
                }
            }
            if (broken > 0 && tick % 3 == 0) {
                play(wendigo, wendigo.method_19538(), WendigoSounds.CRACK.get(), 1.2f,
                    1.1f + wendigo.method_6051().method_43057() * 0.2f);
            }
        }
        if (tick % 2 == 0) {
            fx(wendigo, 9, wendigo.method_19538(), 0.8f, (float) body.dir.field_1352, (float) body.dir.field_1350,
                -groundId(wendigo, wendigo.method_19538()) - 2);
        }
        if (tick % 5 == 0) {
            play(wendigo, wendigo.method_19538(), WendigoSounds.STEP.get(), 1.4f, 0.8f);
        }
        class_243 impact = wendigo.method_19538().method_1019(body.dir.method_1021(1.2 * size)).method_1031(0, 1.2 * size, 0);
        for (class_1309 victim : wendigo.method_37908().method_8390(class_1309.class,
                new class_238(impact, impact).method_1009(1.5 * size, 1.6 * size, 1.5 * size), e -> eligible(wendigo, e))) {
            // Each body is hurt at most once per charge: its id goes into victims (cleared in
            // start) before the hit, so a body whose hit failed is not tried again.
            if (!body.victims.add(victim.method_5628()) || !hurt(wendigo, victim, 16.0f)) {
                continue;
            }
            class_243 away = flat(victim.method_19538().method_1020(wendigo.method_19538()));
            class_243 side = new class_243(-body.dir.field_1350, 0, body.dir.field_1352);
            // Victims are thrown forward and to whichever side of the path they stand on.
            double turn = side.method_1026(away) >= 0 ? 1 : -1;
            fling(victim, body.dir.method_1021(0.9).method_1019(side.method_1021(0.7 * turn)).method_1031(0, 0.6, 0), 0.3);
            fx(wendigo, 1, center(victim), 0.9f, (float) body.dir.field_1352, (float) body.dir.field_1350, 0);
            play(wendigo, victim.method_19538(), AbomSounds.HEAVY.get(), 1.4f, 0.9f);
        }
        // Hitting a wall after tick 6 crashes the charge, unless something broke this tick (grief
        // allowed), in which case the charge keeps going.
        if (tick > 6 && wendigo.field_5976 && broken == 0) {
            rampageEnd(wendigo, body, now, true);
        }
    }

    static void rampageEnd(class_1309 wendigo, WendigoMoves.Body body, long now, boolean crash) {
        // The flag guard makes the end run once, even though both the timeout and the crash can
        // reach it.
        if (!body.on(16)) {
            return;
        }
        body.set(16, false);
        WendigoMoves.act(body, 22, now);
        if (crash) {
            fx(wendigo, 10, wendigo.method_19538().method_1019(body.dir.method_1021(1.2 * size(wendigo))).method_1031(0, 1.4, 0),
                1.6f, (float) body.dir.field_1352, (float) body.dir.field_1350, groundId(wendigo, wendigo.method_19538()));
            play(wendigo, wendigo.method_19538(), AbomSounds.SLAM.get(), 1.6f, 0.9f);
        }
        class_243 v = wendigo.method_18798();
        // Keeps 20% of the horizontal speed so the charge does not stop dead.
        move(wendigo, new class_243(v.field_1352 * 0.2, v.field_1351, v.field_1350 * 0.2));
    }

    /** Drops whatever the body holds and ends its ongoing states. */
    static void interrupt(class_1309 wendigo, WendigoMoves.Body body, long now) {
        // A held tree is dropped forward gently rather than left attached.
        if (body.tree != null && body.tree.method_5805()) {
            body.tree.release(look(wendigo).method_1021(0.25).method_1031(0, 0.1, 0));
        }
        body.tree = null;
        if (body.target != null && body.target.method_5805()) {
            body.target.field_6017 = 0.0F;
        }
        body.target = null;
        // 157 is the sum of flags 1, 4, 8, 16 and 128 (scent, grapple, leap, rampage, tree held),
        // all cleared at once.
        body.set(157, false);
        // The timed state on flag 2 ends through urEnd, so the tired period still follows.
        if (body.on(2)) {
            urEnd(wendigo, body, now);
        }
        if (body.on(32)) {
            body.set(32, false);
        }
    }

    static void urEnd(class_1309 wendigo, WendigoMoves.Body body, long now) {
        // Ending it sets flag 64 for 200 ticks, which tick clears, and resets hunger.
        body.set(2, false);
        body.set(64, true);
        body.tiredUntil = now + 200L;
        body.hunger = 0.0f;
        fx(wendigo, 20, wendigo.method_19538().method_1031(0, 2.0, 0), 1.0f, 0, 0, -1);
        play(wendigo, wendigo.method_19538(), WendigoSounds.BREATH.get(), 2.0f, 0.7f);
    }

    /** Grabs a target in reach to squeeze it. */
    static void grapple(class_1309 wendigo, WendigoMoves.Body body, long now) {
        // Reach is 4 × size within 60° of the look. A failed search only sends a message; no
        // cooldown is spent.
        class_1309 victim = aimed(wendigo, 4f * size(wendigo), 0.5, e -> true);
        if (victim == null) {
            WendigoMoves.say(wendigo, "Nothing to crush");
            return;
        }
        body.set(4, true);
        body.target = victim;
        body.squeezes = 0;
        WendigoMoves.act(body, 16, now);
        // Records move 10's start time directly before cool runs for it.
        body.since[10] = now;
        WendigoMoves.cool(wendigo, body, 10, now);
        play(wendigo, wendigo.method_19538(), WendigoSounds.GROWL.get(), 1.5f, 0.9f);
        play(wendigo, wendigo.method_19538(), AbomSounds.HEAVY.get(), 1.2f, 0.9f);
    }

    static void grappleSlam(class_1309 wendigo, WendigoMoves.Body body, long now) {
        // The flag guard stops a second call from restarting the slam; flag 4 is cleared before
        // action 17 begins.
        if (!body.on(4)) {
            return;
        }
        body.set(4, false);
        WendigoMoves.act(body, 17, now);
    }

    static void scentEnd(class_1309 wendigo, WendigoMoves.Body body, long now) {
        body.set(1, false);
    }

    // ---------- lifecycle hooks the ticker calls ----------

    static void start(class_1309 wendigo, WendigoMoves.Body body, int move, long now) {
        // Move numbers map to actions: 0→2 rake, 1→3 bite lunge, 2→5 frenzy, 3→6 gut, 4→7 launch
        // wind-up, 5→10 scent, 6→11 howl, 7→12 feast, 8→13 uproot, 9→15 rampage, 10→16 grapple,
        // 11→18 smash, 12→19. Unknown numbers do nothing.
        switch (move) {
            case 0 -> {
                WendigoMoves.act(body, 2, now);
                body.dir = look(wendigo);
                WendigoMoves.cool(wendigo, body, move, now);
                play(wendigo, wendigo.method_19538(), WendigoSounds.SNARL.get(), 1.4f, 1.0f);
            }
            case 1 -> {
                WendigoMoves.act(body, 3, now);
                body.dir = look(wendigo);
                WendigoMoves.cool(wendigo, body, move, now);
                play(wendigo, wendigo.method_19538(), WendigoSounds.GROWL.get(), 1.3f, 1.1f);
            }
            case 2 -> {
                WendigoMoves.act(body, 5, now);
                body.dir = look(wendigo);
                body.hits = 0;
                WendigoMoves.cool(wendigo, body, move, now);
                play(wendigo, wendigo.method_19538(), WendigoSounds.SNARL.get(), 1.6f, 0.9f);
            }
            case 3 -> gut(wendigo, body, now);
            case 4 -> {
                // The target may be null, in which case the leap goes straight ahead. Range 22
                // with cosine 0.8 matches the 22-block cap in launch.
                body.target = aimed(wendigo, 22.0, 0.8, e -> true);
                WendigoMoves.act(body, 7, now);
                body.dir = body.target == null ? look(wendigo)
                    : flat(body.target.method_19538().method_1020(wendigo.method_19538()));
                WendigoMoves.cool(wendigo, body, move, now);
                play(wendigo, wendigo.method_19538(), WendigoSounds.GROWL.get(), 1.5f, 0.9f);
            }
            case 5 -> {
                body.set(1, true);
                // Scent runs as a timed flag until scentUntil. Its ready time adds the limit to
                // the cooldown, so the cooldown effectively starts when the scent ends; the body
                // is saved so the times persist.
                body.scentUntil = now + WendigoMoves.MOVES[move].limit();
                WendigoMoves.act(body, 10, now);
                body.ready[move] = now + WendigoMoves.MOVES[move].cooldown() + WendigoMoves.MOVES[move].limit();
                WendigoMoves.save(wendigo, body);
                play(wendigo, wendigo.method_19538(), AbomSounds.SNIFF.get(), 1.4f, 0.7f);
                fx(wendigo, 16, mouth(wendigo), 1.0f, 0, 0, -1);
            }
            case 6 -> {
                WendigoMoves.act(body, 11, now);
                WendigoMoves.cool(wendigo, body, move, now);
                play(wendigo, wendigo.method_19538(), WendigoSounds.BREATH.get(), 1.4f, 0.8f);
            }
            case 7 -> feast(wendigo, body, now);
            case 8 -> uproot(wendigo, body, now);
            case 9 -> {
                WendigoMoves.act(body, 15, now);
                // Flag 16 stays on only while action 15 runs; victims is cleared so each body can
                // be hit once in this charge.
                body.set(16, true);
                body.dir = look(wendigo);
                body.victims.clear();
                WendigoMoves.cool(wendigo, body, move, now);
                play(wendigo, wendigo.method_19538(), WendigoSounds.ROAR.get(), 2.2f, 1.05f);
            }
            case 10 -> grapple(wendigo, body, now);
            case 11 -> {
                WendigoMoves.act(body, 18, now);
                body.dir = look(wendigo);
                WendigoMoves.cool(wendigo, body, move, now);
                play(wendigo, wendigo.method_19538(), WendigoSounds.GROWL.get(), 1.5f, 0.8f);
            }
            case 12 -> {
                // Like scent, flag 2 runs until urUntil, its cooldown counts from the end, and the
                // state is saved.
                body.set(2, true);
                body.urUntil = now + WendigoMoves.MOVES[move].limit();
                WendigoMoves.act(body, 19, now);
                body.ready[move] = now + WendigoMoves.MOVES[move].cooldown() + WendigoMoves.MOVES[move].limit();
                WendigoMoves.save(wendigo, body);
                play(wendigo, wendigo.method_19538(), WendigoSounds.ROAR.get(), 5.0f, 0.62f);
                fx(wendigo, 11, wendigo.method_19538().method_1031(0, 1.5, 0), 1.0f, 0, 0,
                    groundId(wendigo, wendigo.method_19538()));
            }
            default -> { }
        }
    }

    /**
     * Effects only: a low growl and effect 14 at the mouth.
     */
    static void reverting(class_1309 wendigo, WendigoMoves.Body body, long now) {
        play(wendigo, wendigo.method_19538(), WendigoSounds.GROWL.get(), 1.2f, 0.55f);
        fx(wendigo, 14, mouth(wendigo), 0.8f, (float) look(wendigo).field_1352, (float) look(wendigo).field_1350, -1);
    }

    /**
     * Effects only: effect 12 above the feet, with the ground block id, and two sounds.
     */
    static void transform(class_1309 wendigo, WendigoMoves.Body body, long now) {
        fx(wendigo, 12, wendigo.method_19538().method_1031(0, 1, 0), 1.0f, 0, 0, groundId(wendigo, wendigo.method_19538()));
        play(wendigo, wendigo.method_19538(), WendigoSounds.GROWL.get(), 1.6f, 0.8f);
        play(wendigo, wendigo.method_19538(), AbomSounds.BONE.get(), 1.2f, 0.7f);
    }

    /** Seizes a target in reach to tear it open. */
    static void gut(class_1309 wendigo, WendigoMoves.Body body, long now) {
        // Same reach test as grapple but 4.2 × size; a miss sends a message and costs no cooldown.
        class_1309 victim = aimed(wendigo, 4.2 * size(wendigo), 0.5, e -> true);
        if (victim == null) {
            WendigoMoves.say(wendigo, "Nothing to tear open");
            return;
        }
        WendigoMoves.act(body, 6, now);
        body.target = victim;
        body.dir = look(wendigo);
        // The cooldown is recorded under move 3, since gut is reached from start case 3.
        WendigoMoves.cool(wendigo, body, 3, now);
        play(wendigo, wendigo.method_19538(), WendigoSounds.SNARL.get(), 1.6f, 0.85f);
    }

    /**
     * Where the mob runs from, and the game time after which server drops it.
     */
    record Flee(class_243 from, long until) {
    }

    /**
     * Recent deaths, oldest first; death caps the list at 64.
     */
    static final List<Carcass> DEATHS = new ArrayList<>();
    /**
     * Weak keys so mobs that are no longer referenced leave on their own; server also removes dead
     * or expired entries.
     */
    static final Map<class_1308, Flee> FLEEING = new WeakHashMap<>();

    record Carcass(class_5321<class_1937> dim, class_243 pos, float size, long time) {
    }

    /**
     * Nearest recorded death in the wendigo's dimension, at most 600 ticks old and strictly within
     * radius. The score starts at radius squared, so anything farther is never picked.
     */
    static Carcass carcass(class_1309 wendigo, double radius) {
        Carcass best = null;
        long now = wendigo.method_37908().method_8510();
        double score = radius * radius;
        for (Carcass death : DEATHS) {
            if (death.dim() != wendigo.method_37908().method_27983() || now - death.time() > 600) {
                continue;
            }
            double distance = death.pos().method_1025(wendigo.method_19538());
            if (distance < score) {
                score = distance;
                best = death;
            }
        }
        return best;
    }

    static class_2338 treeAt(class_1309 wendigo) {
        class_243 dir = look(wendigo);
        class_1937 level = wendigo.method_37908();
        // Walks forward in 0.4 steps from 0.6 to 4.6 × size, checking three heights at each step.
        // It returns the first block with tag field_15475 found, nearest first.
        for (double d = 0.6; d <= 4.6 * size(wendigo); d += 0.4) {
            for (int y = 0; y <= 2; y++) {
                class_2338 at = class_2338.method_49637(wendigo.method_23317() + dir.field_1352 * d,
                    wendigo.method_23318() + y + 0.2, wendigo.method_23321() + dir.field_1350 * d);
                if (level.method_8320(at).method_26164(class_3481.field_15475)) {
                    return at;
                }
            }
        }
        return null;
    }

    /** Eats a fresh carcass nearby, or kills and eats a weakened creature in reach. */
    static void feast(class_1309 wendigo, WendigoMoves.Body body, long now) {
        class_243 source;
        // A carcass within 6 × size takes priority and is used up. Otherwise a weak body is killed
        // on the spot.
        Carcass buried = carcass(wendigo, 6.0f * size(wendigo));
        if (buried != null) {
            source = buried.pos();
            DEATHS.remove(buried);
        } else {
            // Weak means non-boss with health at most max(6, 25% of max). Example: a 40-health
            // creature qualifies at 10 or below.
            class_1309 food = aimed(wendigo, 4.2 * size(wendigo), 0.5, e -> !boss(e)
                && e.method_6032() <= Math.max(6.0f, e.method_6063() * 0.25f));
            if (food == null) {
                WendigoMoves.say(wendigo, "Nothing fresh to feast on");
                return;
            }
            source = food.method_19538();
            food.field_6008 = 0;
            // health × 4 + 100 damage is meant to be lethal whatever armour does.
            food.method_5643(source(wendigo), food.method_6032() * 4.0f + 100.0f);
            // Deaths recorded within one block of the food's spot are dropped, so the kill just
            // made cannot be eaten a second time.
            DEATHS.removeIf(death -> death.pos().method_1025(source) < 1.0);
            fx(wendigo, 3, center(food), 1.2f, 0, 0, food.method_5628());
            play(wendigo, source, AbomSounds.TEAR.get(), 1.6f, 0.8f);
        }
        WendigoMoves.act(body, 12, now);
        body.feast = source;
        body.dir = flat(source.method_1020(wendigo.method_19538()));
        WendigoMoves.cool(wendigo, body, 7, now);
        play(wendigo, wendigo.method_19538(), WendigoSounds.GROWL.get(), 1.2f, 1.1f);
    }

    static void uproot(class_1309 wendigo, WendigoMoves.Body body, long now) {
        // A missing grief right or a missing tree only sends a message; no cooldown is spent.
        if (!grief(wendigo)) {
            WendigoMoves.say(wendigo, "You can't tear trees out here");
            return;
        }
        class_2338 seed = treeAt(wendigo);
        if (seed == null) {
            WendigoMoves.say(wendigo, "No tree in reach");
            return;
        }
        class_1937 level = wendigo.method_37908();
        class_2338 base = seed;
        // Walks down from the seed through blocks with the same tag, at most 6 blocks, to find the
        // base.
        while (level.method_8320(base.method_10074()).method_26164(class_3481.field_15475)
                && seed.method_10264() - base.method_10264() < 6) {
            base = base.method_10074();
        }
        Set<class_2338> trunk = new HashSet<>();
        ArrayDeque<class_2338> work = new ArrayDeque<>();
        work.add(base);
        trunk.add(base);
        int top = base.method_10264();
        // Breadth-first fill from the base through matching blocks, level or one step up, never
        // down. It stays within 4 blocks of the base horizontally and 30 above. The size check
        // runs per polled block, so the set can end slightly above 72.
        while (!work.isEmpty() && trunk.size() < 72) {
            class_2338 at = work.poll();
            for (int x = -1; x <= 1; x++) {
                for (int y = 0; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        class_2338 next = at.method_10069(x, y, z);
                        if (trunk.contains(next) || Math.abs(next.method_10263() - base.method_10263()) > 4
                                || Math.abs(next.method_10260() - base.method_10260()) > 4
                                || next.method_10264() - base.method_10264() > 30) {
                            continue;
                        }
                        if (level.method_8320(next).method_26164(class_3481.field_15475)) {
                            trunk.add(next);
                            work.add(next);
                            // top is the highest block found; with the base it fixes the thrown
                            // tree's length.
                            top = Math.max(top, next.method_10264());
                        }
                    }
                }
            }
        }
        class_2680 base_state = level.method_8320(base);
        class_2680 leaf_state = null;
        Set<class_2338> leaves = new LinkedHashSet<>();
        int span = 0;
        for (class_2338 log : trunk) {
            // Leaves are gathered in a box 7 wide and 6 tall around each trunk block. The 260
            // limit is only checked between trunk blocks, so it can be passed.
            if (leaves.size() > 260) {
                break;
            }
            for (int x = -3; x <= 3; x++) {
                for (int y = -2; y <= 3; y++) {
                    for (int z = -3; z <= 3; z++) {
                        class_2338 at = log.method_10069(x, y, z);
                        class_2680 leaf = level.method_8320(at);
                        // Player-placed (persistent) leaves stay.
                        if (leaf.method_26164(class_3481.field_15503) && !leaves.contains(at)
                                && (!leaf.method_28498(class_2397.field_11200)
                                || !leaf.method_11654(class_2397.field_11200))) {
                            leaves.add(at);
                            if (leaf_state == null) {
                                leaf_state = leaf;
                            }
                            // span is the widest horizontal reach of any leaf from the base, later
                            // clamped to 1–4 for the thrown tree.
                            span = Math.max(span, Math.max(Math.abs(at.method_10263() - base.method_10263()),
                                Math.abs(at.method_10260() - base.method_10260())));
                        }
                    }
                }
            }
        }
        // All leaves are set to air first with flag 2, then the trunk with flag 3, which adds
        // block updates.
        for (class_2338 at : leaves) {
            level.method_8652(at, class_2246.field_10124.method_9564(), 2);
        }
        for (class_2338 at : trunk) {
            level.method_8652(at, class_2246.field_10124.method_9564(), 3);
        }
        // The thrown tree's log count is the height, clamped to 3–14. Example: base at y 64 and
        // top at 70 gives 7.
        int logs = Math.max(3, Math.min(14, top - base.method_10264() + 1));
        // A leafless tree passes −1 as the leaf id. The entity appears at the centre of the base
        // and becomes body.tree, so tick, hurl and interrupt can reach it.
        ThrownTree visual = new ThrownTree(level, wendigo, class_2248.method_9507(base_state),
            leaf_state == null ? -1 : class_2248.method_9507(leaf_state), logs, Math.min(4, Math.max(1, span)));
        visual.method_24203(base.method_10263() + 0.5, base.method_10264(), base.method_10260() + 0.5);
        level.method_8649(visual);
        body.tree = visual;
        WendigoMoves.act(body, 13, now);
        body.dir = flat(class_243.method_24955(base).method_1020(wendigo.method_19538()));
        WendigoMoves.cool(wendigo, body, 8, now);
        fx(wendigo, 7, class_243.method_24955(base), 1.0f, logs, 0,
            groundId(wendigo, class_243.method_24955(base).method_1031(0, 0.2, 0)));
        play(wendigo, class_243.method_24953(base), WendigoSounds.CRACK.get(), 2.4f, 0.8f);
        play(wendigo, class_243.method_24953(base), AbomSounds.DEBRIS.get(), 1.5f, 0.8f);
        play(wendigo, wendigo.method_19538(), WendigoSounds.GROWL.get(), 1.5f, 0.75f);
    }

    /** Per-tick state: timed buffs, revival, tree holding and the running action. */
    static void tick(class_1309 wendigo, WendigoMoves.Body body, long now) {
        // The timed flags are handled first, so they expire even while the body is down.
        if (body.on(1) && now >= body.scentUntil) {
            scentEnd(wendigo, body, now);
        }
        if (body.on(2)) {
            // hunger is the percentage of the timed state still left. Example: a 600-tick limit
            // with 150 ticks left gives 25.
            body.hunger = Math.max(0.0f, 100.0f * (body.urUntil - now) / WendigoMoves.MOVES[12].limit());
            if (now >= body.urUntil) {
                urEnd(wendigo, body, now);
            }
        }
        if (body.on(64) && now >= body.tiredUntil) {
            body.set(64, false);
        }
        // While down, only the healing runs; no action is dispatched.
        if (body.on(32)) {
            down(wendigo, body, now);
            return;
        }
        // Actions 21 and 23 have no routine in the switch below; their cues are played here by
        // age.
        if (body.action == 21 && body.age(now) == 10) {
            play(wendigo, wendigo.method_19538(), WendigoSounds.ROAR.get(), 3.0f, 0.8f);
            fx(wendigo, 13, wendigo.method_19538().method_1031(0, 1.5, 0), 1.0f, 0, 0, -1);
        }
        if (body.action == 23) {
            int age = body.age(now);
            if (age == 10) {
                play(wendigo, wendigo.method_19538(), AbomSounds.BONE.get(), 1.3f, 0.9f);
            }
            if (age == 15) {
                fx(wendigo, 19, wendigo.method_19538().method_1031(0, 1, 0), 1.0f, 0, 0, -1);
            }
            if (age == 20) {
                play(wendigo, wendigo.method_19538(), AbomSounds.BONE.get(), 1.0f, 1.15f);
            }
        }
        if (body.action == 1) {
            int age = body.age(now);
            if (age == 14) {
                play(wendigo, wendigo.method_19538(), AbomSounds.BONE.get(), 1.4f, 0.6f);
            }
            if (age == 30) {
                play(wendigo, wendigo.method_19538(), WendigoSounds.HOWL.get(), 3.0f, 1.0f);
                fx(wendigo, 14, mouth(wendigo), 1.4f, (float) look(wendigo).field_1352, (float) look(wendigo).field_1350, -1);
            }
        }
        // Flags 8, 4 and 16 may only stay on while their own action runs. They are cleared here
        // when something else replaced the action. A grapple target is kept only when action 17
        // (slam) took over.
        if (body.on(8) && body.action != 8) {
            body.set(8, false);
        }
        if (body.on(4) && body.action != 16) {
            body.set(4, false);
            if (body.action != 17) {
                body.target = null;
            }
        }
        if (body.on(16) && body.action != 15) {
            body.set(16, false);
        }
        // When no action is running and none of flags 4, 8 or 16 (28) is on, the body is idle.
        if (!body.acting(now) && !body.on(28)) {
            // Idle without a live held tree, or in water, drops any tree still held; a tree
            // already flying is left alone.
            if (body.action != 13 || body.tree == null || !body.tree.method_5805() || wendigo.method_5799()) {
                if (body.on(128)) {
                    body.set(128, false);
                    if (body.tree != null && body.tree.method_5805() && !body.tree.flying()) {
                        body.tree.release(new class_243(0, -0.1, 0));
                    }
                    body.tree = null;
                }
                return;
            }
            // Holding an uprooted tree: throw it once it has been held long enough.
            if (!body.on(128)) {
                body.set(128, true);
                body.holdSince = now;
            }
            if (now - body.holdSince < HOLD_MAX) {
                return;
            }
            hurl(wendigo, body, now);
        }
        int tick = body.age(now);
        switch (body.action) {
            case 2 -> rake(wendigo, body, tick);
            case 3 -> biteLunge(wendigo, body, tick, now);
            case 4 -> bite(wendigo, body, tick);
            case 5 -> frenzy(wendigo, body, tick);
            case 6 -> gutTick(wendigo, body, tick);
            case 7 -> {
                // The wind-up keeps the body still horizontally on the ground, and launches on its
                // final tick.
                if (tick == WendigoMoves.LENGTH[7] - 1) {
                    launch(wendigo, body, now);
                } else if (wendigo.method_24828()) {
                    move(wendigo, new class_243(0, wendigo.method_18798().field_1351, 0));
                }
            }
            case 8 -> leap(wendigo, body, tick, now);
            case 9 -> maul(wendigo, body, tick);
            case 11 -> howl(wendigo, body, tick);
            case 12 -> feastTick(wendigo, body, tick);
            case 13 -> {
                // Action 13 only waits while the tree is held; the tree vanishing ends it.
                if (body.tree == null || !body.tree.method_5805()) {
                    body.tree = null;
                    body.action = 0;
                }
            }
            case 14 -> throwTree(wendigo, body, tick);
            case 15 -> rampage(wendigo, body, tick, now);
            case 16 -> grappleTick(wendigo, body, tick, now);
            case 17 -> slam(wendigo, body, tick);
            case 18 -> smash(wendigo, body, tick);
            default -> {
            }
        }
    }

    /** Holds the grabbed target, squeezing it every 20 ticks from tick 14, then slams it. */
    static void grappleTick(class_1309 wendigo, WendigoMoves.Body body, int tick, long now) {
        class_1309 victim = body.target;
        // Lets go when the victim dies or gets more than 7 × size away, clearing flag 4 and the
        // action.
        if (victim == null || !victim.method_5805() || victim.method_5739(wendigo) > 7.0f * size(wendigo)) {
            body.set(4, false);
            body.target = null;
            body.action = 0;
            return;
        }
        hold(victim, grip(wendigo, victim, 1.05, 2.35));
        // The grappling body is slowed to 30% of its horizontal speed each tick.
        if (wendigo.method_24828()) {
            move(wendigo, new class_243(wendigo.method_18798().field_1352 * 0.3, wendigo.method_18798().field_1351,
                wendigo.method_18798().field_1350 * 0.3));
        }
        // Squeezes come at ticks 14, 34, 54 and so on. Each raises the bone pitch by 0.05, and the
        // second adds a growl.
        if (tick >= 14 && (tick - 14) % 20 == 0) {
            body.squeezes++;
            if (hurt(wendigo, victim, 8.0f)) {
                victim.method_6092(new class_1293(class_1294.field_5909, 60, 2, false, true, true));
            }
            fx(wendigo, 15, center(victim), 1.0f, 0, 0, victim.method_5628());
            play(wendigo, center(victim), AbomSounds.BONE.get(), 1.5f, 0.8f + body.squeezes * 0.05f);
            if (body.squeezes == 2) {
                play(wendigo, wendigo.method_19538(), WendigoSounds.GROWL.get(), 1.4f, 1.0f);
            }
        }
        // Once the tick reaches move 10's limit, grappleSlam hands over to action 17.
        if (tick >= WendigoMoves.MOVES[10].limit()) {
            grappleSlam(wendigo, body, now);
        }
    }

    static void slam(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        class_1309 victim = body.target;
        if (victim == null) {
            return;
        }
        if (!victim.method_5805()) {
            body.target = null;
            return;
        }
        // For ticks 0–7 the victim rises 0.08 a tick, from 2.6 to 3.16 times size.
        if (tick < 8) {
            // Lift the victim higher each tick.
            hold(victim, grip(wendigo, victim, 1.1, 2.6 + tick * 0.08));
            return;
        }
        // Tick 8 sets the victim on the ground ahead of the body and hurts it; the stun applies
        // only if the hit landed, and a downward fling follows.
        if (tick == 8) {
            class_243 impact = wendigo.method_19538()
                .method_1019(look(wendigo).method_1021(1.6 * size(wendigo) + victim.method_17681() * 0.5));
            hold(victim, new class_243(impact.field_1352, wendigo.method_23318(), impact.field_1350));
            if (hurt(wendigo, victim, 20.0f)) {
                stun(victim, 40);
            }
            fling(victim, new class_243(0, -0.3, 0), 0.2);
            fx(wendigo, 10, impact, 2.2f, (float) look(wendigo).field_1352, (float) look(wendigo).field_1350,
                groundId(wendigo, impact));
            play(wendigo, impact, AbomSounds.SLAM.get(), 2.0f, 0.85f);
            play(wendigo, impact, AbomSounds.BONE.get(), 1.6f, 0.7f);
            body.target = null;
        }
    }

    /**
     * Ground smash in front of the body: hurts and launches nearby targets, dazing them, and breaks nearby blocks of
     * one kind when griefing is allowed.
     */
    static void smash(class_1309 wendigo, WendigoMoves.Body body, int tick) {
        // Everything happens at tick 15.
        if (tick != 15) {
            return;
        }
        double size = size(wendigo);
        // The impact point is 2.2 × size ahead, with a radius of 6.5 × size and a vertical reach
        // of 2.5 × size.
        class_243 impact = wendigo.method_19538().method_1019(body.dir.method_1021(2.2 * size));
        double radius = 6.5 * size;
        for (class_1309 victim : around(wendigo, impact, radius, 2.5 * size)) {
            double distance = Math.sqrt(victim.method_5649(impact.field_1352, victim.method_23318(), impact.field_1350));
            // Damage falls off linearly to half at the edge: 18 at the centre, 9 at the rim.
            if (!hurt(wendigo, victim, (float) (18.0 * (1.0 - distance / radius * 0.5)))) {
                continue;
            }
            // The horizontal push shrinks from 0.45 to 0.225 toward the rim and the lift from 1.15
            // to about 0.75. Each body that took damage enters DAZE at age 0.
            fling(victim, flat(victim.method_19538().method_1020(impact)).method_1021(0.45 * (1.0 - distance / radius * 0.5))
                .method_1031(0, 1.15 * (1.0 - distance / radius * 0.35), 0), 0.45);
            DAZE.put(victim, 0);
        }
        if (grief(wendigo)) {
            class_2338 origin = class_2338.method_49638(impact);
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    for (int y = -1; y <= 1; y++) {
                        // Within a disc where x² + z² ≤ 10 over three layers, only blocks equal to
                        // field_10477 are set to air.
                        if (x * x + z * z <= 10) {
                            class_2338 at = origin.method_10069(x, y, z);
                            if (wendigo.method_37908().method_8320(at).method_27852(class_2246.field_10477)) {
                                wendigo.method_37908().method_8652(at, class_2246.field_10124.method_9564(), 3);
                            }
                        }
                    }
                }
            }
        }
        fx(wendigo, 10, impact, (float) (3.4 * size), (float) body.dir.field_1352, (float) body.dir.field_1350,
            groundId(wendigo, impact));
        play(wendigo, impact, AbomSounds.SLAM.get(), 2.2f, 0.8f);
        play(wendigo, impact, AbomSounds.GROUND.get(), 2.0f, 0.9f);
        play(wendigo, impact, AbomSounds.QUAKE.get(), 1.6f, 1.0f);
        play(wendigo, impact, AbomSounds.DEBRIS.get(), 1.4f, 0.9f);
    }

    /** Cheats a lethal hit once per cooldown: the body goes down and slowly heals back up. */
    static boolean revive(class_1309 wendigo, class_1282 cause) {
        WendigoMoves.Body body = WendigoMoves.body(wendigo);
        long now = wendigo.method_37908().method_8510();
        // No revive while already down, or for damage of the two tagged kinds.
        if (body.on(32) || cause.method_48789(class_8103.field_42246) || cause.method_48789(class_8103.field_42242)) {
            return false;
        }
        if (now < body.reviveReady) {
            return false;
        }
        // interrupt drops held trees and targets and clears the running states before the body
        // goes down.
        interrupt(wendigo, body, now);
        wendigo.field_6213 = 0;
        // Players can revive again after 12000 ticks; for others the wait is so long that it works
        // once.
        body.reviveReady = now + (wendigo instanceof class_1657 ? 12000L : 1000000000L);
        if (wendigo instanceof WendigoBeast beast) {
            beast.revived();
        }
        body.set(32, true);
        // The body drops to 1 health and will heal to 45% of max while flag 32 holds it in action
        // 20. The state is saved and broadcast.
        body.healTo = wendigo.method_6063() * 0.45f;
        WendigoMoves.act(body, 20, now);
        wendigo.method_6033(1.0f);
        wendigo.method_5646();
        WendigoMoves.save(wendigo, body);
        fx(wendigo, 18, center(wendigo), 1.4f, 0, 0, -1);
        play(wendigo, wendigo.method_19538(), WendigoSounds.DEATH.get(), 2.2f, 0.9f);
        WendigoMoves.broadcast(wendigo, body, now, true);
        return true;
    }

    static void down(class_1309 wendigo, WendigoMoves.Body body, long now) {
        int age = body.age(now);
        // Heals (healTo − 1) / LENGTH[20] + 0.01 per tick, capped at healTo, so it reaches the
        // target within the down time. Example: max 100, healTo 45, length 100 gives 0.45 a tick.
        wendigo.method_6033(Math.min(body.healTo,
            wendigo.method_6032() + (body.healTo - 1.0f) / WendigoMoves.LENGTH[20] + 0.01f));
        if (wendigo.method_24828()) {
            move(wendigo, new class_243(0, wendigo.method_18798().field_1351, 0));
        }
        if (age % 20 == 10) {
            play(wendigo, wendigo.method_19538(), WendigoSounds.BREATH.get(), 1.2f, 0.7f);
        }
        // When the down time is up, flag 32 clears and action 21 begins, which plays its roar at
        // age 10 in tick.
        if (age >= WendigoMoves.LENGTH[20]) {
            body.set(32, false);
            WendigoMoves.act(body, 21, now);
        }
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        class_1309 entity = event.getEntity();
        if (entity.method_37908().field_9236) {
            return;
        }
        // Every server-side death is recorded with its dimension, position, width and game time,
        // for feast to find.
        DEATHS.add(new Carcass(entity.method_37908().method_27983(), entity.method_19538(), entity.method_17681(),
            entity.method_37908().method_8510()));
        // Drops the oldest entry beyond 64.
        if (DEATHS.size() > 64) {
            DEATHS.remove(0);
        }
    }

    @SubscribeEvent
    public static void server(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the end phase, and only when something is fleeing.
        if (event.phase != TickEvent.Phase.END || FLEEING.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<class_1308, Flee>> iterator = FLEEING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_1308, Flee> entry = iterator.next();
            class_1308 mob = entry.getKey();
            Flee flee = entry.getValue();
            // Entries leave through the iterator when the mob dies or its flee time passes.
            if (!mob.method_5805() || mob.method_37908().method_8510() > flee.until()) {
                iterator.remove();
                continue;
            }
            // The target is cleared every tick, so the mob cannot pick a fight while fleeing.
            mob.method_5980(null);
            // Mobs of type class_1314 pick a new spot every 10 ticks of their own age, or when
            // their current path is done. The spot is up to 16 blocks away horizontally and 7
            // vertically, away from the howl, and they run there at speed 1.7.
            if (mob instanceof class_1314 walker && (mob.field_6012 % 10 == 0 || mob.method_5942().method_6357())) {
                class_243 away = class_5532.method_31511(walker, 16, 7, flee.from());
                if (away != null) {
                    mob.method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.7);
                }
            }
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Both collections are static and would otherwise carry over into the next server started
        // in the same process.
        DEATHS.clear();
        FLEEING.clear();
    }

}
