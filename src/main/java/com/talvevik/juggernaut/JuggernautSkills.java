/*
 * Runs the moves of a player form: start() begins an action by storing its code, timestamps and
 * flags on a JuggernautMoves.Body, and tick() is called once per server tick to advance it. tick()
 * checks the current action's age against its length, calls one-shot effects such as roar, slam,
 * tear or clap at fixed ages, then runs the upkeep for the charge, the leap, held objects, timed
 * stances and thrown bodies, in that order. All state lives on the Body: a flags bitmask, the
 * struck map that stops repeat hits, the carried and thrown lists, and the since/ready tick
 * arrays. Every damage goes through hurt() and every knockback through fling(). launch() adds a
 * thrown entry, and thrownTick() resolves it when the body hits a wall, lands or meets another
 * body.
 */
package com.talvevik.juggernaut;

import com.talvevik.TalveVik;
import com.talvevik.redhulk.RedHulk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_5712;

final class JuggernautSkills {

    /**
     * Throw kinds stored in each Thrown entry. The kind sets the minimum fling scale in launch(),
     * whether the flying body can collide with other bodies, and the impact damage in
     * thrownTick().
     */
    static final int THROW_RAM = 0;
    static final int THROW_HURL = 1;
    static final int THROW_CARRY = 2;
    /** Debug logging for the charge and the clash, for tuning only. */
    static final boolean DEBUG = Boolean.getBoolean("jugg.debug");
    /**
     * Multiplies every amount passed through hurt(), and the direct clash damage dealt to the
     * rival, but not the recoil damage the player takes in clash().
     */
    final static float DAMAGE_SCALE = 2.0f;

    /**
     * Only static members are used, so the private constructor stops instances from being made.
     */
    private JuggernautSkills() {
    }

    // ---- Shared physics ---------------------------------------------------

    static float power(JuggernautMoves.Body body) {
        // Flag 16 is set when action 12 starts, so its stance multiplies damage by 1.5. Flag 256
        // is set for a while after that stance ends, and during that window damage drops to 0.85.
        if (body.on(16)) {
            return 1.5f;
        }
        if (body.on(256)) {
            return 0.85f;
        }
        return 1.0f;
    }

    static class_243 dir(float yaw) {
        // Converts yaw from degrees to radians (0.017453292 is pi/180) and returns a unit vector
        // on the horizontal plane. Yaw 0 gives (0, 0, 1), and yaw 90 gives about (-1, 0, 0).
        float radians = yaw * 0.017453292f;
        return new class_243(-class_3532.method_15374(radians), 0.0, class_3532.method_15362(radians));
    }

    static class_243 flatLook(class_1657 player) {
        return dir(player.method_36454());
    }

    /**
     * Removes the vertical part and normalizes the rest, so knockback away from a point stays
     * level.
     */
    static class_243 horizontal(class_243 vector) {
        class_243 flat = new class_243(vector.field_1352, 0.0, vector.field_1350);
        // A vector shorter than 0.01 horizontally (squared length below 1e-4) cannot be normalized
        // reliably, so a body standing exactly on the center is pushed along +x.
        return flat.method_1027() < 1.0e-4 ? new class_243(1.0, 0.0, 0.0) : flat.method_1029();
    }

    static class_243 center(class_1297 entity) {
        return entity.method_5829().method_1005();
    }

    /**
     * Feeds the block state id under the position into the effect packets, so ground-based effects
     * can match the terrain.
     */
    static int groundId(class_3222 player, class_243 pos) {
        return JuggernautBreaker.stateId(JuggernautBreaker.ground(player.method_51469(), pos));
    }

    static void play(class_3222 player, class_243 pos, class_3414 sound, float volume, float pitch) {
        player.method_37908().method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, sound,
                class_3419.field_15248, volume, pitch);
    }

    static void play(class_3222 player, class_3414 sound, float volume, float pitch) {
        play(player, player.method_19538(), sound, volume, pitch);
    }

    /**
     * Returns false without damage for ineligible targets. Otherwise it returns what the damage
     * call reports, so callers can skip knockback and effects for targets that took nothing.
     */
    static boolean hurt(class_3222 player, JuggernautMoves.Body body, class_1309 target, float amount) {
        if (!JuggernautCombat.eligible(player, target)) {
            return false;
        }
        // Example: the first ram hit of 18 becomes 18 x 1.0 x 2 = 36. Under flag 16 it becomes 18
        // x 1.5 x 2 = 54.
        return target.method_5643(player.method_48923().method_48802(player), amount * power(body) * DAMAGE_SCALE);
    }

    /**
     * strength is a floor on the scale applied to push. With no knockback resistance the push is
     * applied in full.
     */
    static void fling(class_1309 entity, class_243 push, double strength) {
        // The scale is the larger of strength and 1 minus the resistance attribute. Example:
        // resistance 0.6 and strength 0.3 give max(0.3, 0.4) = 0.4 of push.
        entity.method_18799(push.method_1021(Math.max(strength, 1.0 - entity.method_26825(class_5134.field_23718))));
        // field_6017 is zeroed on every fling, as it is in the other places that move bodies here.
        entity.field_6017 = 0.0f;
        JuggernautCombat.push(entity);
    }

    /**
     * Answers whether this entity was marked within the last window ticks, using the struck map
     * keyed by entity id. Each caller picks its own window, such as 14 for the charge, 30 for the
     * ram and 40 for the fissure.
     */
    static boolean recently(JuggernautMoves.Body body, class_1297 entity, long now, int window) {
        Long struckAt = body.struck.get(entity.method_5628());
        return struckAt != null && now - struckAt < window;
    }

    /**
     * Overwrites any earlier time, so the window always counts from the latest hit.
     */
    static void mark(JuggernautMoves.Body body, class_1297 entity, long now) {
        body.struck.put(entity.method_5628(), now);
    }

    /**
     * Selects a vertical cylinder. The box reaches radius sideways and height up and down, and the
     * filter then keeps only candidates whose horizontal distance is at most radius. Each
     * candidate is measured at its own Y, so height differences never count.
     */
    static List<class_1309> around(class_3222 player, class_243 center, double radius, double height) {
        return player.method_37908().method_8390(class_1309.class,
                new class_238(center, center).method_1009(radius, height, radius),
                candidate -> JuggernautCombat.eligible(player, candidate)
                        && candidate.method_5649(center.field_1352, candidate.method_23318(), center.field_1350)
                        <= radius * radius);
    }

    /**
     * Horizontal distance only, measured the same way as in around(). Closeness values such as 1 -
     * d / radius therefore run from 1 at the center to 0 at the edge.
     */
    static double flatDistance(class_1297 entity, class_243 center) {
        return Math.sqrt(entity.method_5649(center.field_1352, entity.method_23318(), center.field_1350));
    }

    /**
     * Sent with the overlay argument true, so the text goes to the player alone rather than as a
     * broadcast.
     */
    static void fail(class_3222 player, String message) {
        player.method_7353(class_2561.method_43470(message), true);
    }

    // ---- Action start -----------------------------------------------------

    static void start(class_3222 player, JuggernautMoves.Body body, int action, long now, boolean fromCharge) {
        // Stored so later steps can see whether this action came straight out of a charge.
        body.fromCharge = fromCharge;
        // Maps the requested action 1 to 12 onto a JuggernautMoves.act code, which actionTick
        // later switches on by age. Actions 2, 10, 11 and 12 start timed stances and get their
        // cooldown only in stopTimed. Actions 6 and 8 get theirs only when the held object is
        // thrown or lost.
        switch (action) {
            case 1 -> {
                JuggernautMoves.act(body, 4, now);
                // Pulling actionStart back 6 ticks makes the age 6 higher. The ram window at ages
                // 8 to 15 therefore opens 2 ticks after the start instead of 8.
                if (fromCharge) {
                    body.actionStart -= 6; // coming out of a charge skips part of the wind-up
                }
                // After a charge, the ram keeps the charge heading, which turns at a limited rate,
                // rather than the raw look direction.
                body.dashDir = fromCharge ? dir(body.heading) : flatLook(player);
                // Resetting rammed means the next target hit becomes the hard first hit in
                // ramTick.
                body.rammed = false;
                body.struck.clear();
                JuggernautMoves.cool(player, body, action, now);
                play(player, JuggernautSounds.WHOOSH.get(), 1.2f, 0.85f);
            }
            case 2 -> {
                // Code 5 roars at age 7. Flag 2 then lasts until timedTick reaches its limit or
                // drain() ends it early.
                JuggernautMoves.act(body, 5, now);
                body.flags |= 2;
                body.since[action] = now;
                play(player, TalveVik.GAMMA_ROAR.get(), 2.0f, 0.85f);
            }
            case 3 -> {
                // Code 6 leaves the ground at age 9, or at age 3 when coming from a charge.
                JuggernautMoves.act(body, 6, now);
                if (fromCharge) {
                    body.actionStart -= 6;
                }
                JuggernautMoves.cool(player, body, action, now);
                play(player, TalveVik.STOMP_WINDUP.get(), 1.2f, 0.7f);
            }
            case 4 -> {
                // Code 8 detonates at age 14.
                JuggernautMoves.act(body, 8, now);
                JuggernautMoves.cool(player, body, action, now);
                play(player, JuggernautSounds.SURGE.get(), 1.4f, 1.15f);
                play(player, JuggernautSounds.HUM.get(), 1.2f, 1.25f);
            }
            case 5 -> {
                JuggernautMoves.act(body, 9, now);
                // The fissure direction is fixed now and fissureY seeds the height search, so the
                // front tracks the ground from the player's feet.
                body.dashDir = flatLook(player);
                body.struck.clear();
                body.fissureDone = false;
                body.fissureY = player.method_23318();
                JuggernautMoves.cool(player, body, action, now);
                play(player, JuggernautSounds.WHOOSH.get(), 1.1f, 0.8f);
                play(player, TalveVik.INNER_ARM_SWEEP.get(), 1.0f, 0.7f);
            }
            case 6 -> {
                // No cooldown here: tear() may fail, and the cooldown starts when the slab is
                // thrown or lost.
                JuggernautMoves.act(body, 10, now);
                body.dashDir = flatLook(player);
                play(player, TalveVik.GROUND_RIP_GRIP.get(), 1.2f, 0.8f);
            }
            case 7 -> {
                // Code 12 fires the clap at age 12.
                JuggernautMoves.act(body, 12, now);
                JuggernautMoves.cool(player, body, action, now);
                play(player, JuggernautSounds.HUM.get(), 1.0f, 1.4f);
                play(player, TalveVik.INNER_ARM_SWEEP.get(), 1.1f, 0.8f);
            }
            case 8 -> {
                // No cooldown here. grab() sets a short one on a miss, and hurl or holdTick sets
                // the full one later.
                JuggernautMoves.act(body, 13, now);
                play(player, TalveVik.INNER_ARM_SWEEP.get(), 1.1f, 1.0f);
            }
            case 9 -> {
                // Code 14 casts the bands at age 12.
                JuggernautMoves.act(body, 14, now);
                JuggernautMoves.cool(player, body, action, now);
                play(player, JuggernautSounds.HUM.get(), 1.4f, 1.4f);
            }
            case 10 -> {
                JuggernautMoves.act(body, 15, now);
                // Flag 4 marks the stance that timedTick ends after MOVES[10].limit() ticks. The
                // effect and sounds come at age 8 of code 15.
                body.flags |= 4;
                body.since[action] = now;
            }
            case 11 -> {
                JuggernautMoves.act(body, 16, now);
                body.flags |= 8;
                body.since[action] = now;
                // The stride counter and last position are reset, so timedTick does not count
                // distance walked before the stance began.
                body.walked = 0.0;
                body.strideLast = null;
            }
            case 12 -> {
                JuggernautMoves.act(body, 17, now);
                // Flag 16 is the one power() and chargeTick read for the 1.5 damage multiplier and
                // the enraged charge values.
                body.flags |= 0x10;
                body.since[action] = now;
                play(player, JuggernautSounds.SURGE.get(), 2.2f, 0.6f);
                play(player, JuggernautSounds.HUM.get(), 1.6f, 0.75f);
            }
            default -> {
            }
        }
    }

    // ---- Periodic tick ----------------------------------------------------

    static void tick(class_3222 player, JuggernautMoves.Body body, long now) {
        // Action code 0 means idle. An action ends on the first tick its age reaches LENGTH for
        // its code, so that tick runs no step for it.
        if (body.action != 0) {
            int age = body.age(now);
            if (age >= JuggernautMoves.LENGTH[body.action]) {
                body.action = 0;
            } else {
                actionTick(player, body, age, now);
            }
        }
        // The upkeep steps run every tick, whatever the action. The charge runs before the hold
        // and thrown steps, so bodies launched by the charge this tick are checked by thrownTick
        // in the same tick.
        if (body.on(1)) {
            chargeTick(player, body, now);
        }
        if (body.on(128)) {
            leapTick(player, body, now);
        }
        holdTick(player, body, now);
        timedTick(player, body, now);
        thrownTick(player, body, now);
        // Every 40 ticks, entries older than 100 ticks are dropped. This is longer than any window
        // passed to recently(), so pruning never changes a result.
        if (now % 40L == 0L) {
            body.struck.values().removeIf(then -> now - then > 100L);
        }
    }

    static void actionTick(class_3222 player, JuggernautMoves.Body body, int age, long now) {
        // Most cases fire a single step at one exact age. Only codes 4 and 9 act over a range of
        // ticks, and codes with no case, such as 1, 2 and 7, run nothing here.
        switch (body.action) {
            case 4 -> {
                if (age == 8) {
                    // A shock ring at the shoulder as the ram starts.
                    JuggernautMoves.fx(player, 18,
                            player.method_19538().method_1031(0.0, player.method_17682() * 0.5, 0.0),
                            (float) body.dashDir.field_1352, 0.0f, (float) body.dashDir.field_1350, 0);
                }
                // Eight ticks of ram contact, at ages 8 to 15. Each tick sweeps again, and the
                // 30-tick window in ramTick stops a target from being struck twice.
                if (age >= 8 && age < 16) {
                    ramTick(player, body, now);
                }
            }
            case 5 -> {
                if (age == 7) {
                    roar(player, body, now);
                }
            }
            case 6 -> {
                if (age == 9) {
                    leapOff(player, body, now);
                }
            }
            case 8 -> {
                if (age == 14) {
                    burst(player, body, now);
                }
            }
            case 9 -> {
                if (age == 12) {
                    slam(player, body, now);
                }
                // The fissure step counts from 0 on the slam tick, so age 12 is step 0 and age 27
                // is step 15, the last one fissure() accepts.
                if (age >= 12) {
                    fissure(player, body, age - 12, now);
                }
            }
            case 10 -> {
                // A failed tear sets the action to 0 at once, so the rest of code 10 is skipped.
                if (age == 10 && !tear(player, body, now)) {
                    body.action = 0; // nothing to tear, so the move ends here
                }
            }
            case 11 -> {
                if (age == 5) {
                    hurl(player, body, now);
                }
            }
            case 12 -> {
                if (age == 12) {
                    clap(player, body, now);
                }
            }
            case 13 -> {
                if (age == 5) {
                    grab(player, body, now);
                }
            }
            case 14 -> {
                if (age == 12) {
                    bands(player, body, now);
                }
            }
            case 15 -> {
                if (age == 8) {
                    JuggernautMoves.fx(player, 11, center(player), 0.0f, 0.0f, 0.0f, 0);
                    play(player, JuggernautSounds.SHIELD.get(), 1.6f, 1.0f);
                    play(player, TalveVik.SHIELD_ON.get(), 1.4f, 0.7f);
                }
            }
            case 16 -> {
                if (age == 8) {
                    quake(player, body, player.method_19538(), 4.4, 7.0f, 0.75, now, true);
                    play(player, JuggernautSounds.QUAKE.get(), 1.5f, 0.9f);
                    play(player, TalveVik.SEISMIC_RUMBLE.get(), 1.4f, 0.8f);
                }
            }
            case 17 -> {
                // Code 17 plays in three stages: the roar at 8, the size change at 16 and the
                // blast at 24. Its flag 16 was already set by start().
                if (age == 8) {
                    play(player, TalveVik.ROAR.get(), 2.0f, 0.85f);
                }
                if (age == 16) {
                    Size.grow(player, 1.0f);
                }
                if (age == 24) {
                    avatarBurst(player, body, now);
                }
            }
            default -> {
            }
        }
    }

    // ---- Charge -----------------------------------------------------------

    static void startCharge(class_3222 player, JuggernautMoves.Body body, long now) {
        // Code 1 is the charge wind-up. chargeTick measures run against LENGTH[1], so the charge
        // speeds up only once this wind-up has passed.
        JuggernautMoves.act(body, 1, now);
        body.flags |= 1;
        // since[0] marks the charge start. chargeTick derives the run length from it.
        body.since[0] = now;
        body.heading = player.method_36454();
        body.stuck = 0;
        // The first moved value is measured from this position, so the stuck counter does not jump
        // on the first tick.
        body.last = player.method_19538();
        // The carried and struck lists are emptied, so nothing held or marked by an earlier charge
        // carries over.
        body.carried.clear();
        body.struck.clear();
        // The charge starts with a shock ring rolling from the stomp.
        JuggernautMoves.fx(player, 22, player.method_19538(),
                (float) flatLook(player).field_1352, 0.0f, (float) flatLook(player).field_1350,
                groundId(player, player.method_19538()));
        play(player, JuggernautSounds.CHARGE.get(), 1.8f, 0.8f);
        play(player, TalveVik.STOMP_WINDUP.get(), 1.2f, 0.6f);
    }

    /**
     * Safe to call when no charge is running: the flag check makes repeated calls do nothing.
     */
    static void stopCharge(class_3222 player, JuggernautMoves.Body body, long now, boolean broken) {
        if (!body.on(1)) {
            return;
        }
        body.flags &= ~1;
        // The cooldown is stored under action 0, the same slot that since[0] uses for the charge.
        JuggernautMoves.cool(player, body, 0, now);
        // Carried bodies are thrown along the last charge heading, not the look direction.
        releaseCarried(player, body, dir(body.heading), now);
        // Only a forced stop, such as the one from drain(), plays code 2 and the tear sound. A
        // normal stop just ends the charge.
        if (broken) {
            JuggernautMoves.act(body, 2, now);
            play(player, TalveVik.GROUND_RIP_TEAR.get(), 0.9f, 1.4f);
        }
    }

    /**
     * Turns by the shortest way around the circle, limited to maxStep. Example: from 170 to -170
     * wraps to +20, clamps to +10 when maxStep is 10, and gives 180.
     */
    static float turn(float from, float to, float maxStep) {
        return from + class_3532.method_15363(class_3532.method_15393(to - from), -maxStep, maxStep);
    }

    /**
     * One tick of the charge: steers toward the look direction, breaks blocks ahead,
     * strikes or knocks aside what stands in the path and bumps when blocked.
     */
    static void chargeTick(class_3222 player, JuggernautMoves.Body body, long now) {
        // The charge ends quietly when the player is not alive, or when method_5765 or method_6128
        // reports true.
        if (!player.method_5805() || player.method_5765() || player.method_6128()) {
            stopCharge(player, body, now, false);
            return;
        }
        // run is negative during the wind-up and counts ticks of real charging after it. Example:
        // 15 ticks after the start with LENGTH[1] = 10 gives run = 5.
        int run = (int) (now - body.since[0]) - JuggernautMoves.LENGTH[1];
        boolean enraged = body.on(16);
        float chargeSpeed = JuggernautMoves.chargeSpeed(enraged, run);
        // The heading follows the look only at a limited turn rate.
        body.heading = turn(body.heading, player.method_36454(), JuggernautMoves.chargeTurn(enraged, chargeSpeed));
        // Momentum refills by 0.05 per charge tick up to 1.0, including during the wind-up, so an
        // empty bar is full again after 20 ticks. drain() spends it.
        body.momentum = Math.min(1.0f, body.momentum + 0.05f);
        if (run < -2) {
            return; // still winding up
        }

        class_243 forward = dir(body.heading);
        class_243 pos = player.method_19538();
        // Movement is measured as horizontal distance since the last tick. The first tick has no
        // previous position and assumes full speed.
        double moved = body.last == null ? chargeSpeed
                : Math.hypot(pos.field_1352 - body.last.field_1352, pos.field_1350 - body.last.field_1350);
        body.last = pos;

        // ---- barely moving counts toward a bump ----
        if (run > 6 && moved < chargeSpeed * 0.22) {
            // A tick counts as stuck only after 6 ticks of running and when the player moved less
            // than 22% of the charge speed. At speed 0.8 that is less than 0.176 blocks. Any freer
            // tick lowers the count by one.
            body.stuck++;
        } else {
            body.stuck = Math.max(0, body.stuck - 1);
        }
        if (DEBUG) {
            System.out.printf("JUGG_CHARGE run=%d speed=%.2f moved=%.3f stuck=%d pos=%.2f,%.2f,%.2f%n",
                    run, chargeSpeed, moved, body.stuck, pos.field_1352, pos.field_1351, pos.field_1350);
        }

        // ---- break blocks ahead (grief-gated); faster charges break harder blocks ----
        float strength = class_3532.method_15363((chargeSpeed - 0.3f) / ((enraged ? 1.15f : 0.95f) - 0.3f),
                0.0f, 1.0f);
        // strength maps speed into 0 to 1 between 0.3 and 0.95, or 1.15 when enraged, and picks
        // the fifth plow argument. Example: speed 0.625 when not enraged gives (0.625 - 0.3) /
        // 0.65 = 0.5, so 49 is passed. Below 0.35 it is 3, and from 0.75 up it is unlimited.
        float reach = strength < 0.35f ? 3.0f : (strength < 0.75f ? 7.0f * 7.0f : Float.MAX_VALUE);
        // Blocks are broken only when JuggernautBreaker.grief allows it. Damage and knockback
        // below still apply either way.
        if (JuggernautBreaker.grief(player)) {
            int broken = JuggernautBreaker.plow(player, forward,
                    0.6 + chargeSpeed * (2.2 + 2.6 * strength), 0.0, reach,
                    30 + (int) (70.0f * strength), 0.6f + chargeSpeed);
            // The wall sound plays only when at least 3 blocks broke and more than 7 ticks have
            // passed since the last one, so it does not repeat every tick.
            if (broken >= 3 && now - body.lastBreak > 7L) {
                body.lastBreak = now;
                play(player, player.method_19538().method_1019(forward.method_1021(1.5)),
                        JuggernautSounds.WALL_BREAK.get(), 1.4f,
                        0.85f + player.method_6051().method_43057() * 0.2f);
            }
        }

        // ---- hit what stands in the path ----
        class_238 sweep = player.method_5829().method_1009(0.3, 0.0, 0.3)
                .method_18804(forward.method_1021(1.1 + chargeSpeed));
        // The player's box is widened by 0.3 and stretched forward by 1.1 plus the speed, so
        // faster charges reach further ahead.
        for (class_1309 other : player.method_37908().method_18467(class_1309.class, sweep)) {
            // Bodies already being carried, and bodies struck within the last 14 ticks, are
            // skipped. Knocked-aside bodies are therefore not hit again while still next to the
            // player.
            if (!JuggernautCombat.eligible(player, other) || carrying(body, other)
                    || recently(body, other, now, 14)) {
                continue;
            }
            class_243 rel = other.method_19538().method_1020(pos);
            // A negative dot product with the heading means the body is behind the player's feet,
            // so the sweep box behind is ignored.
            if (rel.field_1352 * forward.field_1352 + rel.field_1350 * forward.field_1350 < 0.0) {
                continue;
            }
            // Running into a player who is in either hulk form ends the tick at once through
            // clash(). Carried bodies and the bump check are not processed on that tick.
            if (other instanceof class_1657 rival && (TalveVik.active(rival) || RedHulk.form(rival))) {
                clash(player, body, rival, forward, strength, now);
                return;
            }
            // The mark is made before the damage, so a target that refuses damage is still skipped
            // for the next 14 ticks.
            mark(body, other, now);
            // Base damage rises from 8 at zero strength to 20 at full strength. Example: strength
            // 0.5 gives 14 before power() and DAMAGE_SCALE.
            if (!hurt(player, body, other, 8.0f + 12.0f * strength)) {
                continue;
            }
            JuggernautMoves.fx(player, 0, center(other), 1.1f + 1.2f * strength, 0.0f, 0.0f,
                    other.method_5628());
            play(player, center(other), TalveVik.PUNCH_IMPACT.get(), 1.2f + 0.6f * strength,
                    0.75f - 0.15f * strength);
            play(player, center(other), TalveVik.GAUNTLET_HIT.get(), 0.8f, 0.7f);

            // Bosses take the hit but are not knocked aside.
            if (!(other instanceof class_1510 || other instanceof class_1528)) {
                // t is the sign of the cross product, telling which side of the heading the target
                // stands on. Example: heading (0, 0, 1) and rel (1, 0, 2) give t = -1, and the
                // side vector (-1, 0, 0) x -1 = (1, 0, 0) pushes toward +x, where the target is.
                double t = Math.signum(rel.field_1352 * -forward.field_1350 + rel.field_1350 * forward.field_1352);
                if (t == 0.0) {
                    t = player.method_6051().method_43056() ? 1.0 : -1.0;
                }
                class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352).method_1021(t);
                // Knocked to the side it stands on; large bodies fly less.
                float reduction = other.method_17681() > 1.5f || other.method_17682() > 3.2f ? 0.55f : 1.0f;
                // Sideways, forward and upward parts all grow with strength and share the same
                // size reduction. THROW_CARRY means thrownTick only counts a wall impact for it.
                launch(player, body, other, side.method_1021((0.9 + 1.5 * strength) * reduction)
                        .method_1019(forward.method_1021((0.5 + 0.9 * strength) * reduction))
                        .method_1031(0.0, (0.45 + 0.55 * strength) * reduction, 0.0), THROW_CARRY, now);
            }
        }
        // Held bodies are moved only after the sweep, so the sweep never strikes them and the
        // carrying() check stays true for this tick.
        carriedTick(player, body, forward, chargeSpeed, now);

        // ---- blocked for several ticks: bump ----
        if (body.stuck >= 4) {
            if (DEBUG) {
                System.out.println("JUGG_CHARGE_BUMP run=" + run);
            }
            // bump() resets the stuck counter, so the next bump needs four more blocked ticks.
            bump(player, body, now, forward);
        }
    }

    /**
     * Charging into a Hulk or Red Hulk player: the charge ends, both are hurt and
     * knocked apart, and the ground around the meeting point shakes.
     */
    static void clash(class_3222 player, JuggernautMoves.Body body, class_1657 other, class_243 forward,
            float strength, long now) {
        // The rival's velocity is used, so the force grows when the rival runs into the charge.
        class_243 rel = other.method_18798();
        // toward is positive when the rival moves against the heading. Example: strength 0.5 and
        // toward 0.2 give shove = 0.6 + 0.45 + 0.3 = 1.35, kept within 0.6 to 2.2.
        double toward = -(rel.field_1352 * forward.field_1352 + rel.field_1350 * forward.field_1350);
        // The charge strength sets the base force; the rival running into it adds more.
        float shove = class_3532.method_15363(0.6f + strength * 0.9f + (float) Math.max(0.0, toward) * 1.5f,
                0.6f, 2.2f);
        if (DEBUG) {
            System.out.printf("JUGG_CLASH force=%.2f k=%.2f toward=%.2f%n", shove, strength, toward);
        }
        // mid is halfway between the two box centers. Effects and sounds start there, while the
        // shock ring uses at, dropped to the lower feet.
        class_243 mid = center(player).method_1019(center(other)).method_1021(0.5);
        // The impact point sits at the lower of the two feet.
        class_243 at = new class_243(mid.field_1352, Math.min(player.method_23318(), other.method_23318()),
                mid.field_1350);
        // The charge flag is cleared and the cooldown set directly. stopCharge is not used, so the
        // broken code 2 is not played.
        body.flags &= ~1;
        JuggernautMoves.cool(player, body, 0, now);
        releaseCarried(player, body, forward, now);
        mark(body, other, now);
        // With shove 1.35 the rival takes 3 x 2 x 1.35 = 8.1 straight through the damage call,
        // bypassing hurt() and power(). The player takes 3 x 1.35 = 4.05 back.
        other.method_5643(player.method_48923().method_48802(player), 3.0f * DAMAGE_SCALE * shove);
        player.method_5643(other.method_48923().method_48802(other), 3.0f * shove);
        // The player recoils backward along the heading and the rival is thrown forward, a bit
        // harder and higher. field_6037 is set on both after their velocity changes.
        player.method_18799(forward.method_1021(-0.9 * shove).method_1031(0.0, 0.35 + 0.15 * shove, 0.0));
        player.field_6037 = true;
        other.method_18799(forward.method_1021(1.1 * shove).method_1031(0.0, 0.45 + 0.2 * shove, 0.0));
        other.field_6037 = true;
        other.field_6017 = 0.0f;
        player.field_6017 = 0.0f;

        // The shock ripples around the meeting point.
        double radius = 5.0f + 3.0f * shove;
        // The ring radius is 5 + 3 x shove, for example 9.05 at shove 1.35. A height of 3 keeps it
        // near the ground at the meeting point.
        for (class_1309 near : around(player, at, radius, 3.0)) {
            // The rival already took the direct hit and knockback, so the ring skips it.
            if (near == other) {
                continue;
            }
            // Ring damage and push fall off to their base values at the edge. hurt() still applies
            // its own eligibility check.
            double closeness = 1.0 - flatDistance(near, at) / radius;
            hurt(player, body, near, 4.0f + 6.0f * shove * (float) closeness);
            fling(near, horizontal(near.method_19538().method_1020(at)).method_1021(0.8 + 1.4 * closeness * shove)
                    .method_1031(0.0, 0.5 + 0.4 * closeness, 0.0), 0.3);
        }
        if (JuggernautBreaker.grief(player)) {
            // Blocks break around the meeting point. The radius grows with shove, and the sphere
            // is limited to 0.6 below the lower feet.
            JuggernautBreaker.sphere(player, at, 2.2 + 1.3 * shove, at.field_1351 - 0.6, 3.0f, 160);
        }
        JuggernautMoves.fx(player, 27, mid, shove, (float) forward.field_1352, (float) forward.field_1350,
                groundId(player, at));
        play(player, mid, JuggernautSounds.IMPACT.get(), 3.0f, 0.55f);
        play(player, mid, TalveVik.PUNCH_IMPACT.get(), 3.0f, 0.5f);
        play(player, mid, TalveVik.STOMP_IMPACT.get(), 2.5f, 0.6f);
        play(player, mid, TalveVik.SEISMIC_RUMBLE.get(), 2.2f, 0.7f);
        player.method_37908().method_43275(player, class_5712.field_28178, mid);
    }

    /**
     * Matches by identity against each carry entry, so this is a linear scan over the carried
     * list.
     */
    static boolean carrying(JuggernautMoves.Body body, class_1309 entity) {
        for (JuggernautMoves.Carry carry : body.carried) {
            if (carry.target == entity) {
                return true;
            }
        }
        return false;
    }

    /** Keeps carried targets pinned in front of the charge, side by side. */
    static void carriedTick(class_3222 player, JuggernautMoves.Body body, class_243 forward, float speed, long now) {
        // Walks backwards so that remove(i) does not skip the next entry.
        for (int i = body.carried.size() - 1; i >= 0; i--) {
            JuggernautMoves.Carry carry = body.carried.get(i);
            class_1309 riding = carry.target;
            // Dead, removed, or moved-to-another-world bodies are dropped silently, without a
            // throw.
            if (!riding.method_5805() || riding.method_31481() || riding.method_37908() != player.method_37908()) {
                body.carried.remove(i);
                continue;
            }
            // Carried too long: thrown ahead.
            if (now - carry.since > 50L) {
                // After 50 ticks a carried body is thrown ahead and takes an extra 6 on top of the
                // impact damage.
                body.carried.remove(i);
                launch(player, body, riding, forward.method_1021(2.0).method_1031(0.0, 0.5, 0.0), THROW_CARRY, now);
                hurt(player, body, riding, 6.0f);
            }
        }
        // The size is taken after removals, so the remaining bodies are spaced as one evenly
        // centered row.
        int size = body.carried.size();
        class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        // Each body is placed just beyond both half-widths plus 0.1, and offset sideways by (i -
        // (size - 1) / 2) x 0.95. Example: three bodies sit at -0.95, 0 and +0.95, and two at
        // -0.475 and +0.475.
        for (int i = 0; i < size; i++) {
            class_1309 riding = body.carried.get(i).target;
            class_243 pos = player.method_19538()
                    .method_1019(forward.method_1021(player.method_17681() * 0.5 + riding.method_17681() * 0.5 + 0.1))
                    .method_1019(side.method_1021((i - (size - 1) / 2.0) * 0.95))
                    .method_1031(0.0, 0.3, 0.0);
            // Position and velocity are both set each tick, so the body moves with the player and
            // keeps the charge speed.
            riding.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            riding.method_18799(forward.method_1021(speed));
            riding.field_6017 = 0.0f;
            // Carried targets take damage every half second.
            if ((now - body.carried.get(i).since) % 10L == 9L) {
                // The remainder of 9 fires on ticks 9, 19, 29 and so on after pickup. The 50-tick
                // limit above allows five such hits at most.
                hurt(player, body, riding, 3.0f);
            }
        }
    }

    /**
     * Only living bodies are thrown. The list is then cleared, so dead entries are discarded as
     * well.
     */
    static void releaseCarried(class_3222 player, JuggernautMoves.Body body, class_243 forward, long now) {
        for (JuggernautMoves.Carry carry : body.carried) {
            if (carry.target.method_5805()) {
                launch(player, body, carry.target, forward.method_1021(1.7).method_1031(0.0, 0.55, 0.0),
                        THROW_CARRY, now);
            }
        }
        body.carried.clear();
    }

    /** The charge is blocked: carried targets are slammed into the obstacle and dropped. */
    static void bump(class_3222 player, JuggernautMoves.Body body, long now, class_243 forward) {
        // The counter resets even when the bump is still on cooldown, so a blocked charge tries
        // again only after four more stuck ticks.
        body.stuck = 0;
        // Bumps are at least 16 ticks apart. Their damage and effects cannot stack while the
        // player pushes against a wall.
        if (now - body.lastBump < 16L) {
            return;
        }
        body.lastBump = now;
        // face is just in front of the player at 45% of its height, roughly where the obstacle is
        // struck.
        class_243 face = player.method_19538().method_1019(forward.method_1021(player.method_17681() * 0.5 + 0.35))
                .method_1031(0.0, player.method_17682() * 0.45, 0.0);
        // Carried bodies take 12, bounce back against the heading and are released. They are not
        // thrown again through launch().
        if (!body.carried.isEmpty()) {
            for (JuggernautMoves.Carry carry : body.carried) {
                if (carry.target.method_5805()) {
                    hurt(player, body, carry.target, 12.0f);
                    fling(carry.target, forward.method_1021(-0.35).method_1031(0.0, 0.55, 0.0), 0.3);
                }
            }
            body.carried.clear();
        }
        class_2680 state = player.method_37908().method_8320(class_2338.method_49638(face));
        // An air block gives no particles, so the default state of class_2246.field_10340 is used
        // in its place.
        if (state.method_26215()) {
            state = class_2246.field_10340.method_9564();
        }
        JuggernautMoves.fx(player, 19, face, (float) forward.field_1352, 0.0f,
                (float) forward.field_1350, class_2248.method_9507(state));
        play(player, face, TalveVik.PUNCH_IMPACT.get(), 1.4f, 0.65f);
        play(player, face, JuggernautSounds.IMPACT.get(), 1.1f, 0.9f);
    }

    // ---- Ram ----------------------------------------------------------------

    /**
     * Strikes whoever stands in front during the ram: the first hit is the hardest
     * and throws straight ahead, later hits knock targets aside.
     */
    static void ramTick(class_3222 player, JuggernautMoves.Body body, long now) {
        // Unlike the charge, the ram always uses the same fixed plow arguments. They do not depend
        // on speed.
        class_243 forward = body.dashDir;
        if (JuggernautBreaker.grief(player)) {
            JuggernautBreaker.plow(player, forward, 3.6, 0.0, Float.MAX_VALUE, 40, 1.8f);
        }
        // The box is widened by 0.5 and 0.1 and stretched 1.9 forward along the fixed ram
        // direction.
        class_238 sweep = player.method_5829().method_1009(0.5, 0.1, 0.5).method_18804(forward.method_1021(1.9));
        for (class_1309 other : player.method_37908().method_18467(class_1309.class, sweep)) {
            if (!JuggernautCombat.eligible(player, other) || recently(body, other, now, 30)) {
                continue;
            }
            class_243 rel = other.method_19538().method_1020(player.method_19538());
            // A target may be slightly behind the feet, with a dot product down to -0.3, and still
            // be hit. Bodies right at the shoulder are not missed.
            if (rel.field_1352 * forward.field_1352 + rel.field_1350 * forward.field_1350 < -0.3) {
                continue; // behind the shoulder
            }
            // The mark is set before the damage check, so a target that took no damage is still
            // skipped for 30 ticks.
            mark(body, other, now);
            boolean first = !body.rammed;
            // The first successful hit deals 18 and every later one deals 10, before power() and
            // DAMAGE_SCALE.
            if (!hurt(player, body, other, first ? 18.0f : 10.0f)) {
                continue;
            }
            // rammed is set only after damage was taken, so a refused first target does not use up
            // the hard hit.
            body.rammed = true;
            JuggernautMoves.fx(player, 0, center(other), first ? 2.2f : 1.3f, 0.0f, 0.0f,
                    other.method_5628());
            play(player, center(other), TalveVik.PUNCH_IMPACT.get(), 1.6f, first ? 0.6f : 0.8f);
            play(player, center(other), TalveVik.GAUNTLET_HIT.get(), 1.2f, first ? 0.7f : 0.9f);
            if (first) {
                launch(player, body, other, forward.method_1021(2.7).method_1031(0.0, 0.5, 0.0), THROW_RAM, now);
                play(player, center(other), JuggernautSounds.IMPACT.get(), 1.6f, 0.8f);
            } else {
                // As in the charge: pushed to the side the target stands on. A target dead ahead
                // goes to the positive side here instead of a random one.
                double t = Math.signum(rel.field_1352 * -forward.field_1350 + rel.field_1350 * forward.field_1352);
                class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352)
                        .method_1021(t == 0.0 ? 1.0 : t);
                launch(player, body, other,
                        forward.method_1021(1.0).method_1019(side.method_1021(1.1)).method_1031(0.0, 0.5, 0.0),
                        THROW_CARRY, now);
            }
        }
    }

    // ---- Roar and leap ------------------------------------------------------

    /** The roar: a short-range shove around the player. */
    static void roar(class_3222 player, JuggernautMoves.Body body, long now) {
        // The roar neither reads nor writes the struck map, so it also hits bodies struck moments
        // before.
        class_243 center = player.method_19538();
        for (class_1309 near : around(player, center, 5.5, 3.0)) {
            // Example: a body 2.75 blocks out has closeness 0.5 and gets a push of 1.0 outward and
            // 0.45 up. Damage is a flat 4 before scaling.
            double closeness = 1.0 - flatDistance(near, center) / 5.5;
            hurt(player, body, near, 4.0f);
            fling(near, horizontal(near.method_19538().method_1020(center)).method_1021(0.6 + 0.8 * closeness)
                    .method_1031(0.0, 0.35 + 0.2 * closeness, 0.0), 0.3);
        }
        JuggernautMoves.fx(player, 2, center, 5.5f, 0.0f, 0.0f, groundId(player, center));
        play(player, JuggernautSounds.SURGE.get(), 1.6f, 0.9f);
        play(player, JuggernautSounds.IMPACT.get(), 1.2f, 0.9f);
    }

    /** Leaves the ground; leapTick follows the flight until the landing. */
    static void leapOff(class_3222 player, JuggernautMoves.Body body, long leapStart) {
        // Flag 0x80 makes tick() call leapTick every tick until land() clears it or the 240-tick
        // limit runs out.
        body.flags |= 0x80;
        body.leapStart = leapStart;
        // The peak starts at take-off height, and leapTick raises it during the flight.
        body.peakY = player.method_23318();
        JuggernautMoves.fx(player, 23, player.method_19538(), 0.0f, 0.0f, 0.0f,
                groundId(player, player.method_19538()));
        play(player, TalveVik.STOMP_IMPACT.get(), 1.3f, 1.1f);
        play(player, JuggernautSounds.WHOOSH.get(), 1.2f, 0.9f);
    }

    /** Tracks the leap's peak and lands it on ground, water or lava; gives up after a long flight. */
    static void leapTick(class_3222 player, JuggernautMoves.Body body, long now) {
        // field_6017 is zeroed each tick, and the fall is measured only through peakY in land().
        body.peakY = Math.max(body.peakY, player.method_23318());
        player.field_6017 = 0.0f;
        long airTime = now - body.leapStart;
        // The first 3 ticks are ignored, because the player may still touch the ground right after
        // take-off.
        if (airTime > 3L && (player.method_24828() || player.method_5799() || player.method_5771())) {
            land(player, body, now);
            return;
        }
        // After 240 ticks in the air the leap ends without a landing, and no damage or effects
        // happen.
        if (airTime > 240L) {
            body.flags &= ~0x80;
        }
    }

    static void land(class_3222 player, JuggernautMoves.Body body, long now) {
        body.flags &= ~0x80;
        // drop is peak height minus landing height, never negative, so landing higher than the
        // take-off counts as a fall of 0.
        double drop = Math.max(0.0, body.peakY - player.method_23318());
        // Radius and damage grow with the fall height.
        float radius = (float) class_3532.method_15350(3.0 + drop * 0.22, 3.0, 9.5);
        // Example: a 20-block drop gives radius 3 + 4.4 = 7.4 and damage 10 + 15 = 25. Limits are
        // 3 to 9.5 for radius and 10 to 32 for damage.
        float damage = (float) class_3532.method_15350(10.0 + drop * 0.75, 10.0, 32.0);
        // Code 7 has no case in actionTick, so it only occupies the action slot.
        JuggernautMoves.act(body, 7, now);
        class_243 center = player.method_19538();
        for (class_1309 near : around(player, center, radius, 3.0)) {
            double closeness = 1.0 - flatDistance(near, center) / radius;
            // Damage runs from 100% at the center down to 50% at the edge of the radius.
            if (!hurt(player, body, near, (float) (damage * (0.5 + 0.5 * closeness)))) {
                continue;
            }
            fling(near, horizontal(near.method_19538().method_1020(center)).method_1021(0.35 + 0.7 * closeness)
                    .method_1031(0.0, 0.5 + 0.45 * closeness, 0.0), 0.3);
        }
        JuggernautMoves.fx(player, 3, center, radius, (float) drop, 0.0f, groundId(player, center));
        play(player, TalveVik.STOMP_IMPACT.get(), 2.0f, 0.8f);
        play(player, TalveVik.GROUND_RIP_IMPACT.get(), 1.6f, 0.8f);
        play(player, JuggernautSounds.QUAKE.get(), 1.6f, 1.0f);
        play(player, JuggernautSounds.IMPACT.get(), 1.6f, 0.8f);
        // Only a high fall leaves a crater.
        if (drop > 8.0 && JuggernautBreaker.grief(player)) {
            // Example: a drop of 20 with radius 7.4 gives a crater of radius about 2.8.
            JuggernautBreaker.crater(player, center, radius * 0.38);
        }
    }

    // ---- Burst --------------------------------------------------------------

    /**
     * Detonates around the player; the broken sphere is larger when the player
     * is cramped or has solid blocks overhead.
     */
    static void burst(class_3222 player, JuggernautMoves.Body body, long now) {
        class_3218 level = player.method_51469();
        // The player counts as enclosed when its box, shrunk by 0.2, collides with something, or
        // when the block 0.4 above the head is solid.
        boolean enclosed = !(level.method_8587(player, player.method_5829().method_1011(0.2))
                && !JuggernautBreaker.solid(level, class_2338.method_49637(player.method_23317(),
                player.method_5829().field_1325 + 0.4, player.method_23321())));
        double radius = enclosed ? 3.7 : 3.0;
        class_243 center = center(player);
        if (JuggernautBreaker.grief(player)) {
            // The lower bound sits just under the feet, so the floor stays and only what is around
            // and above the player breaks.
            JuggernautBreaker.sphere(player, center, radius, player.method_23318() - 0.01, 49.0f, 180);
        }
        // The hit radius of 6.5 is fixed, larger than the broken sphere, and does not depend on
        // enclosed.
        for (class_1309 target : around(player, center, 6.5, 4.0)) {
            double closeness = 1.0 - flatDistance(target, center) / 6.5;
            // Example: a body 3.25 blocks out has closeness 0.5 and takes 12 x 0.75 = 9 before
            // scaling.
            if (!hurt(player, body, target, (float) (12.0 * (0.5 + 0.5 * closeness)))) {
                continue;
            }
            fling(target, horizontal(target.method_19538().method_1020(center)).method_1021(0.4 + 1.2 * closeness)
                    .method_1031(0.0, 0.45 + 0.3 * closeness, 0.0), 0.3);
        }
        JuggernautMoves.fx(player, 4, center, (float) radius, enclosed ? 1.0f : 0.0f, 0.0f,
                groundId(player, player.method_19538()));
        play(player, JuggernautSounds.EXPLOSION.get(), 2.2f, 0.9f);
        play(player, JuggernautSounds.DEBRIS.get(), 1.4f, 1.0f);
        play(player, JuggernautSounds.WALL_BREAK.get(), 1.4f, 0.8f);
    }

    // ---- Fissure chain -----------------------------------------------------

    /** The ground slam that opens the fissure, just in front of the player. */
    static void slam(class_3222 player, JuggernautMoves.Body body, long now) {
        // The slam point is in front by half the player's width plus 1.1, along the direction
        // stored in start().
        class_243 at = player.method_19538()
                .method_1019(body.dashDir.method_1021(player.method_17681() * 0.5 + 1.1));
        JuggernautMoves.fx(player, 5, at, 2.6f, 0.0f, 0.0f, groundId(player, at));
        play(player, at, TalveVik.SEISMIC_IMPACT.get(), 2.0f, 0.8f);
        play(player, at, TalveVik.SEISMIC_RUMBLE.get(), 1.6f, 0.8f);
        play(player, at, JuggernautSounds.IMPACT.get(), 1.4f, 0.85f);
        // Bodies hit here are marked. fissure() checks a 40-tick window, so they are not struck
        // again by the first fronts.
        for (class_1309 other : around(player, at, 2.6, 2.0)) {
            mark(body, other, now);
            if (hurt(player, body, other, 10.0f)) {
                fling(other, horizontal(other.method_19538().method_1020(at)).method_1021(0.3)
                        .method_1031(0.0, 0.75, 0.0), 0.3);
            }
        }
    }

    /** The fissure front: each tick it moves one step further along the line and strikes what stands there. */
    static void fissure(class_3222 player, JuggernautMoves.Body body, int step, long now) {
        // Steps 0 to 15 give at most 16 fronts. Once fissureDone is set, the remaining ticks of
        // the action do nothing.
        if (body.fissureDone || step > 15) {
            return;
        }
        class_3218 level = player.method_51469();
        class_243 forward = body.dashDir;
        // Each front moves 1.05 further. Example: with a width of 0.6, step 4 sits 0.3 + 1.8 + 4.2
        // = 6.3 blocks ahead.
        class_243 origin = player.method_19538()
                .method_1019(forward.method_1021(player.method_17681() * 0.5 + 1.8 + step * 1.05));
        // The search starts from the previous front's height, so the line follows slopes step by
        // step rather than the player's height.
        Double surface = JuggernautBreaker.surface(level, origin.field_1352, body.fissureY, origin.field_1350);
        if (surface == null) { // no ground to follow: the front stops
            body.fissureDone = true;
            return;
        }
        body.fissureY = surface;
        class_243 at = new class_243(origin.field_1352, surface, origin.field_1350);
        for (class_1309 other : around(player, at, 1.9, 2.5)) {
            // The 40-tick window means each body is struck by at most one front, since the whole
            // line passes in 16 ticks.
            if (recently(body, other, now, 40)) {
                continue;
            }
            mark(body, other, now);
            if (hurt(player, body, other, 14.0f)) {
                fling(other, forward.method_1021(0.25).method_1031(0.0, 1.0, 0.0), 0.35);
            }
        }
        JuggernautMoves.fx(player, 6, at, (float) forward.field_1352, (float) forward.field_1350, step,
                groundId(player, at));
        // Sound plays only on steps 0, 3, 6, 9, 12 and 15, with the pitch rising 0.02 per step.
        if (step % 3 == 0) {
            play(player, at, TalveVik.STOMP_CRUMBLE.get(), 1.3f, 0.8f + step * 0.02f);
        }
    }

    // ---- The slab ---------------------------------------------------------

    /** Tears a slab of ground out in front of the player and holds it. */
    static boolean tear(class_3222 player, JuggernautMoves.Body body, long now) {
        // Returns false on failure so actionTick can end code 10 at once. On success it spawns the
        // slab, sets flag 0x20 and starts the hold timer.
        class_3218 level = player.method_51469();
        class_243 forward = body.dashDir;
        class_243 reach = player.method_19538().method_1019(forward.method_1021(player.method_17681() * 0.5 + 1.4));
        Double surface = JuggernautBreaker.surface(level, reach.field_1352, player.method_23318(), reach.field_1350);
        if (surface == null) {
            fail(player, "Nothing to tear out here");
            return false;
        }
        // The slab is cut from the ground surface in front.
        class_2338 base = class_2338.method_49637(reach.field_1352, surface - 0.5, reach.field_1350);
        // The two lists stay parallel: each cell has its block id at the same index.
        List<class_2338> cells = new ArrayList<>();
        List<Integer> remembered = new ArrayList<>();
        // Up to a 3x3x2 slab of solid, liftable blocks.
        for (int y = 0; y >= -1; y--) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    class_2338 at = base.method_10069(x, y, z);
                    class_2680 state = level.method_8320(at);
                    // Skipped: air, states whose fluid state is not empty, states for which
                    // method_31709 is true, and states with an empty collision shape.
                    if (state.method_26215() || !state.method_26227().method_15769() || state.method_31709()
                            || state.method_26220(level, at).method_1110()) {
                        continue;
                    }
                    float hardness = state.method_26214(level, at);
                    // Negative hardness and hardness above 6 are both excluded.
                    if (hardness < 0.0f || hardness > 6.0f) {
                        continue;
                    }
                    cells.add(at);
                    remembered.add(class_2248.method_9507(state));
                }
            }
        }
        // Too few liftable blocks.
        if (cells.size() < 4) {
            // At least 4 of the up to 18 cells must qualify, or the move fails with the same
            // message.
            fail(player, "Nothing to tear out here");
            return false;
        }
        // With griefing on, the blocks are really removed from the world.
        List<Integer> taken = new ArrayList<>();
        // Only cells that pass JuggernautBreaker.can and permitted are cleared. taken lists
        // exactly those, so without griefing it stays empty while the slab still shows all
        // remembered blocks.
        if (JuggernautBreaker.grief(player)) {
            for (class_2338 at : cells) {
                class_2680 state = level.method_8320(at);
                if (JuggernautBreaker.can(player, level, at, state, 6.0f)
                        && JuggernautBreaker.permitted(player, level, at)) {
                    // Set to the default state of class_2246.field_10124 with update flag 3,
                    // followed by a game event at the same spot.
                    level.method_8652(at, class_2246.field_10124.method_9564(), 3);
                    level.method_33596(player, class_5712.field_28165, at);
                    taken.add(class_2248.method_9507(state));
                }
            }
        }
        // The slab is created from remembered, whether or not any block was actually removed.
        JuggernautSlab slab = JuggernautSlab.create(level, player, remembered,
                new class_243(reach.field_1352, surface - 0.7, reach.field_1350));
        slab.taken = taken.stream().mapToInt(Integer::intValue).toArray();
        // The slab is stored by its UUID (method_5667), not held directly. slab() looks it up
        // again each time.
        body.slab = slab.method_5667();
        body.flags |= 0x20;
        // since[6] starts the hold timer that holdTick compares with MOVES[6].limit().
        body.since[6] = now;
        JuggernautMoves.fx(player, 20, new class_243(reach.field_1352, surface, reach.field_1350),
                (float) forward.field_1352, (float) forward.field_1350, 0.0f,
                JuggernautBreaker.stateId(class_2248.method_9531(remembered.get(0))));
        play(player, reach, JuggernautSounds.TEAR.get(), 1.8f, 0.85f);
        play(player, reach, TalveVik.GROUND_RIP_IMPACT.get(), 1.2f, 1.0f);
        play(player, reach, JuggernautSounds.DEBRIS.get(), 1.2f, 0.9f);
        return true;
    }

    /**
     * Returns null when no UUID is stored, when the lookup finds no JuggernautSlab, or when the
     * slab is no longer alive. Callers treat all three the same.
     */
    static JuggernautSlab slab(class_3222 player, JuggernautMoves.Body body) {
        if (body.slab == null) {
            return null;
        }
        return (player.method_51469().method_14190(body.slab) instanceof JuggernautSlab real) && real.method_5805()
                ? real : null;
    }

    /**
     * body.grabbed is an int entity id, where -1 means none. Any id that does not resolve to a
     * living class_1309 gives null.
     */
    static class_1309 grabbed(class_3222 player, JuggernautMoves.Body body) {
        return (player.method_37908().method_8469(body.grabbed) instanceof class_1309 live) && live.method_5805()
                ? live : null;
    }

    /** Starts the throw of whatever is held, unless a throw is already under way. */
    static void release(class_3222 player, JuggernautMoves.Body body, long now) {
        // A code 11 action that is still running is not restarted, so repeated release calls
        // cannot push its hurl at age 5 further back.
        if (body.action == 11 && body.age(now) < JuggernautMoves.LENGTH[11]) {
            return;
        }
        JuggernautMoves.act(body, 11, now);
    }

    static void hurl(class_3222 player, JuggernautMoves.Body body, long now) {
        // The full look vector, including pitch, aims the throw, so targets can be thrown up or
        // down.
        class_243 aim = player.method_5720();
        // The slab takes priority: when both are held, only the slab is thrown, and the grabbed
        // body stays for a later release.
        if (body.on(32)) {
            JuggernautSlab live = slab(player, body);
            body.flags &= ~0x20;
            body.slab = null;
            JuggernautMoves.cool(player, body, 6, now);
            if (live != null) {
                // The flags and cooldown are cleared even when the slab is already gone, so the
                // held state always ends here.
                live.launch(player, aim, power(body));
            }
            play(player, TalveVik.INNER_ARM_SWEEP.get(), 1.3f, 0.8f);
            play(player, JuggernautSounds.WHOOSH.get(), 1.4f, 1.0f);
            return;
        }
        if (body.on(64)) {
            class_1309 live = grabbed(player, body);
            body.flags &= ~0x40;
            body.grabbed = -1;
            JuggernautMoves.cool(player, body, 8, now);
            if (live != null) {
                // A hurl uses THROW_HURL, which in thrownTick can end on landing or on hitting
                // another body, and deals 14 on impact.
                launch(player, body, live, aim.method_1021(2.3).method_1031(0.0, 0.3, 0.0), THROW_HURL, now);
            }
            play(player, TalveVik.INNER_ARM_SWEEP.get(), 1.2f, 0.9f);
            play(player, JuggernautSounds.WHOOSH.get(), 1.2f, 1.05f);
        }
    }

    // ---- Clap and grab ------------------------------------------------------

    /** The clap: a blast along the look direction that hits visible targets in a forward cone. */
    static void clap(class_3222 player, JuggernautMoves.Body body, long now) {
        class_243 eye = player.method_33571();
        class_243 look = player.method_5720();
        // origin sits about chest height and 1.45 ahead. It is used only for the effect and
        // sounds, while hit tests measure from the eye.
        class_243 origin = eye.method_1031(0.0, -1.05, 0.0).method_1019(flatLook(player).method_1021(1.45));
        double reach = 12.0;
        // The query box is the player's box widened by 12. The exact 12-block sphere is checked
        // below.
        for (class_1309 target : player.method_37908().method_8390(class_1309.class,
                player.method_5829().method_1014(reach),
                candidate -> JuggernautCombat.eligible(player, candidate))) {
            class_243 toward = center(target).method_1020(eye);
            double distance = toward.method_1033();
            if (distance > reach) continue;
            // 0.55 is the cosine of about 56.6 degrees, so targets further off the look direction
            // are ignored.
            if (toward.method_1029().method_1026(look) < 0.55) continue;
            if (!JuggernautCombat.visible(player, eye, center(target))) continue;
            // Example: a target 6 blocks away has closeness 0.5 and takes 9 before scaling.
            double closeness = 1.0 - distance / reach;
            if (!hurt(player, body, target, (float) (6.0 + 6.0 * closeness))) continue;
            // The push follows the look with its vertical part cut to 35% and then normalized, so
            // looking up or down mostly sends targets level.
            fling(target, look.method_18805(1.0, 0.35, 1.0).method_1029()
                    .method_1021(0.9 + 1.5 * closeness).method_1031(0.0, 0.35 + 0.25 * closeness, 0.0), 0.35);
        }
        if (JuggernautBreaker.grief(player)) {
            JuggernautBreaker.cone(player, eye, look, 10.5, 0.6, 0.6f, 48);
        }
        JuggernautMoves.fx(player, 7, origin, (float) look.field_1352, (float) look.field_1351,
                (float) look.field_1350, 0);
        play(player, origin, JuggernautSounds.CLAP.get(), 2.4f, 0.8f);
        play(player, origin, TalveVik.SEISMIC_IMPACT.get(), 1.4f, 1.1f);
        play(player, origin, JuggernautSounds.IMPACT.get(), 1.3f, 1.2f);
    }

    /** The best visible eligible target inside the look cone. */
    static class_1309 pick(class_3222 player, double reach) {
        // Uses the same 0.55 cone and visibility test as the clap. The score decides between
        // targets that pass both.
        class_243 eye = player.method_33571();
        class_243 look = player.method_5720();
        class_1309 best = null;
        double bestScore = Double.MAX_VALUE;
        for (class_1309 target : player.method_37908().method_8390(class_1309.class,
                player.method_5829().method_1014(reach), candidate -> JuggernautCombat.eligible(player, candidate))) {
            class_243 toward = center(target).method_1020(eye);
            double distance = toward.method_1033();
            // Half the target's width is added, so the reach counts to the near side of large
            // bodies.
            if (distance > reach + target.method_17681() * 0.5) {
                continue;
            }
            double facing = toward.method_1029().method_1026(look);
            if (facing < 0.55 || !JuggernautCombat.visible(player, eye, center(target))) {
                continue;
            }
            // Example: a target 4 blocks away dead center (facing 1.0) scores 2.8. One 3 blocks
            // away at facing 0.6 scores 3.3, so the first is chosen.
            double score = distance * (1.7 - facing); // favors targets near the crosshair
            if (score < bestScore) {
                bestScore = score;
                best = target;
            }
        }
        return best;
    }

    static void grab(class_3222 player, JuggernautMoves.Body body, long now) {
        class_1309 target = pick(player, 5.4);
        if (target == null) {
            // A miss only gets a short cooldown.
            body.ready[8] = now + 30L;
            // ready[8] is written directly and then saved, so this 30-tick delay replaces the
            // normal cooldown for action 8.
            JuggernautMoves.save(player, body);
            JuggernautMoves.fx(player, 24, player.method_33571().method_1019(
                    player.method_5720().method_1021(2.5)), 0.0f, 0.0f, 0.0f, 0);
            return;
        }
        // Very large bodies and bosses cannot be lifted.
        if (target.method_17681() > 2.2f || target.method_17682() > 3.6f
                || target instanceof class_1528
                || target instanceof class_1510) {
            // Too large means wider than 2.2 or taller than 3.6, or one of the two excluded types.
            // This also sets the 30-tick delay.
            fail(player, "Too big to lift");
            body.ready[8] = now + 30L;
            JuggernautMoves.save(player, body);
            return;
        }
        // From now on holdTick moves the target overhead each tick, until hurl, a loss or the hold
        // limit ends it.
        body.grabbed = target.method_5628();
        body.flags |= 0x40;
        body.since[8] = now;
        hurt(player, body, target, 4.0f);
        // Mobs have their navigation stopped through method_6340, so they do not walk off against
        // the repositioning.
        if (target instanceof class_1308 mob) {
            mob.method_5942().method_6340();
        }
        JuggernautMoves.fx(player, 8, center(target), 0.0f, 0.0f, 0.0f, target.method_5628());
        play(player, center(target), TalveVik.PUNCH_IMPACT.get(), 1.0f, 0.65f);
        play(player, center(target), TalveVik.GROUND_RIP_GRIP.get(), 1.2f, 1.1f);
    }

    /** Held overhead, turning with the body. */
    static class_243 holdPoint(class_3222 player, class_1309 held) {
        // Uses field_6283 rather than the head yaw for the 0.2-block forward offset, and rises
        // 0.15 above the player's height.
        class_243 front = dir(player.field_6283);
        return player.method_19538().method_1019(front.method_1021(0.2))
                .method_1031(0.0, player.method_17682() + 0.15, 0.0);
    }

    /** Moves the entity to the point; players are teleported through their connection. */
    static void place(class_1309 entity, class_243 at) {
        // Players are moved through field_13987's teleport call, keeping their own yaw and pitch.
        // Other bodies are moved directly and have their velocity zeroed.
        if (entity instanceof class_3222 real) {
            real.field_13987.method_14363(at.field_1352, at.field_1351, at.field_1350, real.method_36454(),
                    real.method_36455());
        } else {
            entity.method_5814(at.field_1352, at.field_1351, at.field_1350);
            entity.method_18799(class_243.field_1353);
        }
        entity.field_6017 = 0.0f;
    }

    /** Upkeep for a held slab or grabbed target: both are thrown automatically when held too long. */
    static void holdTick(class_3222 player, JuggernautMoves.Body body, long now) {
        // A slab that disappeared clears flag 0x20 and starts the action 6 cooldown, without any
        // throw.
        if (body.on(32)) {
            JuggernautSlab live = slab(player, body);
            if (live == null) {
                body.flags &= ~0x20;
                body.slab = null;
                JuggernautMoves.cool(player, body, 6, now);
            } else if (now - body.since[6] >= JuggernautMoves.MOVES[6].limit()
                    && body.action != 11) {
                // Once the hold limit is reached, code 11 is started, whose hurl at age 5 throws
                // the slab. The action != 11 check keeps the throw from restarting every tick.
                JuggernautMoves.act(body, 11, now);
            }
        }
        if (body.on(64)) {
            class_1309 live = grabbed(player, body);
            // The grip is lost when the body is gone, more than 10 blocks away, or in another
            // world.
            if (live == null || live.method_5739(player) > 10.0f || live.method_37908() != player.method_37908()) {
                body.flags &= ~0x40;
                body.grabbed = -1;
                JuggernautMoves.cool(player, body, 8, now);
                return;
            }
            if (now - body.since[8] >= JuggernautMoves.MOVES[8].limit()
                    && body.action != 11) {
                JuggernautMoves.act(body, 11, now);
            }
            // Repositioned every tick, including during the throw wind-up, so it stays overhead
            // until hurl() launches it.
            place(live, holdPoint(player, live));
            // The grip hurts once a second.
            if ((now - body.since[8]) % 20L == 19L) {
                // The remainder of 19 fires on ticks 19, 39 and so on after the grab, dealing 2
                // before scaling.
                hurt(player, body, live, 2.0f);
            }
        }
    }

    /** Flings a target and follows it until it hits something or the throw expires. */
    static void launch(class_3222 player, JuggernautMoves.Body body, class_1309 target, class_243 velocity, int via,
            long now) {
        // A hurl applies at least 55% of the velocity even to resistant bodies, and other kinds at
        // least 35%.
        fling(target, velocity, via == THROW_HURL ? 0.55 : 0.35);
        // Any earlier entry for the same body is replaced, so one body is tracked by at most one
        // throw.
        body.thrown.removeIf(entry -> entry.target() == target);
        // Only the level direction is stored. thrownTick uses it for the wall probe and the impact
        // effects.
        body.thrown.add(new JuggernautMoves.Thrown(target, now, via, horizontal(velocity)));
        JuggernautMoves.fx(player, 21, target.method_19538(), (float) velocity.field_1352,
                (float) velocity.field_1351, (float) velocity.field_1350, target.method_5628());
    }

    static void thrownTick(class_3222 player, JuggernautMoves.Body body, long now) {
        // Walks backwards so that remove(i) leaves the unvisited entries in place.
        for (int i = body.thrown.size() - 1; i >= 0; i--) {
            JuggernautMoves.Thrown entry = body.thrown.get(i);
            class_1309 target = entry.target();
            long age = now - entry.since();
            // Entries end silently after 40 ticks, or when the body dies or changes world.
            if (age > 40L || !target.method_5805() || target.method_37908() != player.method_37908()) {
                body.thrown.remove(i);
                continue;
            }
            // Collision tests start only from the third tick, once the body has had two ticks of
            // flight after the launch.
            if (age < 2L) {
                continue;
            }
            class_243 dir = entry.dir();
            // The probe box is shifted 0.35 along the throw direction and 0.05 up, then shrunk by
            // 0.05. Any collision there counts as a wall.
            boolean walled = !target.method_37908().method_8587(target,
                    target.method_5829().method_989(dir.field_1352 * 0.35, 0.05, dir.field_1350 * 0.35)
                            .method_1011(0.05));
            // Only a hurl ends on landing, and only after 4 ticks, so a body thrown from the
            // ground is not counted as landed at once.
            boolean landed = entry.kind() == THROW_HURL && age > 4L && target.method_24828();
            class_1309 hit = null;
            // Targets knocked aside by the charge do not collide with other bodies.
            if (entry.kind() != THROW_CARRY) {
                for (class_1309 other : target.method_37908().method_8390(class_1309.class,
                        target.method_5829().method_1014(0.3),
                        candidate -> candidate != target && JuggernautCombat.eligible(player, candidate))) {
                    // Any eligible body within 0.3 of the thrown one ends the throw. Which one is
                    // taken first makes no difference to the result.
                    hit = other;
                    break;
                }
            }
            if (walled || landed || hit != null) {
                body.thrown.remove(i);
                if (entry.kind() == THROW_CARRY && !walled) {
                    continue; // a knocked-aside target only counts when it hits a wall
                }
                class_243 at = center(target);
                // Impact damage is 14 for a hurl, 9 for a ram and 6 for a carry throw, before
                // power() and DAMAGE_SCALE.
                hurt(player, body, target, entry.kind() == THROW_HURL ? 14.0f : entry.kind() == THROW_RAM ? 9.0f : 6.0f);
                // Horizontal speed is cut to 15% and vertical to 50%, so the body stops at the
                // impact rather than bouncing on.
                target.method_18799(target.method_18798().method_18805(0.15, 0.5, 0.15));
                JuggernautCombat.push(target);
                // The impact also hits bodies around it.
                for (class_1309 struck : around(player, at, 3.2, 2.5)) {
                    // The splash uses radius 3.2 and hits other bodies for 8 after a hurl or 5
                    // otherwise. Only those that took damage are knocked outward.
                    if (struck == target) continue;
                    if (hurt(player, body, struck, entry.kind() == THROW_HURL ? 8.0f : 5.0f)) {
                        fling(struck, horizontal(struck.method_19538().method_1020(at)).method_1021(0.8)
                                .method_1031(0.0, 0.5, 0.0), 0.3);
                    }
                }
                // The block sampled is 0.8 ahead along the throw and 0.3 up, so a wall impact
                // shows the wall's block.
                class_2680 under = JuggernautBreaker.ground(player.method_51469(),
                        at.method_1019(dir.method_1021(0.8)).method_1031(0.0, 0.3, 0.0));
                JuggernautMoves.fx(player, walled ? 19 : 9,
                        at, (float) dir.field_1352, 0.0f, (float) dir.field_1350, JuggernautBreaker.stateId(under));
                play(player, at, JuggernautSounds.BODY_FALL.get(), 1.6f, 0.9f);
                if (walled) {
                    play(player, at, JuggernautSounds.WALL_BREAK.get(), 1.4f, 1.0f);
                }
                play(player, at, JuggernautSounds.DEBRIS.get(), 1.0f, 1.1f);
                // A body thrown into a wall breaks a small hole in it.
                if (walled && JuggernautBreaker.grief(player)) {
                    // The hole is centered 0.9 past the impact along the throw, with radius 1.4,
                    // and stays above the thrown body's feet.
                    JuggernautBreaker.sphere(player, at.method_1019(dir.method_1021(0.9)), 1.4,
                            target.method_23318() - 0.01, 3.0f, 14);
                }
            }
        }
    }

    // ---- Bands, quakes and timed stances ----------------------------------

    /** Binds up to five nearby visible targets, nearest first. */
    static void bands(class_3222 player, JuggernautMoves.Body body, long now) {
        // The raised eye point is used only for the band effects. Visibility below is tested from
        // the real eye.
        class_243 eye = player.method_33571().method_1031(0.0, 0.4, 0.0);
        double reach = 13.0;
        // Candidates must be eligible, within 13 blocks, visible from the eye and not immune
        // according to JuggernautPassives.
        List<class_1309> list = player.method_37908().method_8390(class_1309.class,
                player.method_5829().method_1014(reach),
                candidate -> JuggernautCombat.eligible(player, candidate)
                        && candidate.method_5739(player) <= reach
                        && JuggernautCombat.visible(player, player.method_33571(), center(candidate))
                        && !JuggernautPassives.immune(candidate));
        // Sorted by squared distance, nearest first, so the five-target limit keeps the closest
        // ones.
        list.sort(Comparator.comparingDouble(e -> e.method_5858(player)));
        int count = 0;
        for (class_1309 target : list) {
            if (count >= 5) break;
            count++;
            // Applies JuggernautRegistry.BOUND for 90 ticks at level 0, credited to the player.
            target.method_37222(new class_1293(JuggernautRegistry.BOUND.get(), 90, 0, false, false, true), player);
            hurt(player, body, target, 3.0f);
            // All horizontal speed is removed and upward speed is cut to zero, while falling speed
            // is kept.
            target.method_18800(0.0, Math.min(0.0, target.method_18798().field_1351), 0.0);
            JuggernautCombat.push(target);
            if (target instanceof class_1308 mob) {
                mob.method_5942().method_6340();
            }
            // count goes into the effect, so each band is numbered 1 to 5. The bind sound plays
            // only for the first.
            JuggernautMoves.fx(player, 10, eye, 90.0f, count, 0.0f, target.method_5628());
            if (count == 1) {
                play(player, center(target), JuggernautSounds.BIND.get(), 1.4f, 1.0f);
            }
        }
        JuggernautMoves.fx(player, 26, eye, count, 0.0f, 0.0f, 0);
        play(player, JuggernautSounds.BANDS.get(), 2.0f, 1.0f);
        // Binding nothing only costs a quarter of the cooldown.
        if (count == 0) {
            // Example: a cooldown of 400 ticks gives ready = now + 100. The save keeps the
            // shortened value.
            body.ready[9] = now + JuggernautMoves.MOVES[9].cooldown() / 4;
            JuggernautMoves.save(player, body);
        }
    }

    /** A ground shock at a point: damage and an upward shove that fall off with distance. */
    static void quake(class_3222 player, JuggernautMoves.Body body, class_243 at, double radius, float damage,
            double fling, long now, boolean stomp) {
        // Each call uses a 10-tick struck window, so alternating stride quakes do not hit one body
        // on every step.
        for (class_1309 other : around(player, at, radius, 2.0)) {
            if (recently(body, other, now, 10)) {
                continue;
            }
            mark(body, other, now);
            double closeness = 1.0 - flatDistance(other, at) / radius;
            // Damage scales from 100% at the center to 50% at the edge. Bodies that take no damage
            // are not pushed.
            if (!hurt(player, body, other, damage * (float) (0.5 + 0.5 * closeness))) {
                continue;
            }
            fling(other, horizontal(other.method_19538().method_1020(at)).method_1021(0.25 + 0.35 * closeness)
                    .method_1031(0.0, fling * (0.6 + 0.4 * closeness), 0.0), 0.3);
        }
        // The stomp flag is passed to the effect, and it also picks a louder, lower sound. Stride
        // quakes get a slightly random pitch.
        JuggernautMoves.fx(player, 13, at, (float) radius, stomp ? 1.0f : 0.0f, 0.0f, groundId(player, at));
        play(player, at, JuggernautSounds.STEP.get(), stomp ? 2.0f : 1.3f,
                stomp ? 0.6f : 0.75f + player.method_6051().method_43057() * 0.1f);
    }

    /**
     * A fixed radius of 8 and damage of 8, scaled from 100% at the center to 50% at the edge, like
     * the other area blasts.
     */
    static void avatarBurst(class_3222 player, JuggernautMoves.Body body, long now) {
        class_243 center = player.method_19538();
        for (class_1309 target : around(player, center, 8.0, 4.0)) {
            double closeness = 1.0 - flatDistance(target, center) / 8.0;
            if (!hurt(player, body, target, (float) (8.0 * (0.5 + 0.5 * closeness)))) {
                continue;
            }
            fling(target, horizontal(target.method_19538().method_1020(center)).method_1021(0.5 + 1.3 * closeness)
                    .method_1031(0.0, 0.55 + 0.25 * closeness, 0.0), 0.3);
        }
        JuggernautMoves.fx(player, 14, center, 8.0f, 0.0f, 0.0f, groundId(player, center));
        play(player, JuggernautSounds.EXPLOSION.get(), 2.4f, 0.85f);
        play(player, JuggernautSounds.IMPACT.get(), 2.2f, 0.8f);
        play(player, JuggernautSounds.QUAKE.get(), 1.6f, 0.8f);
        player.method_7353(class_2561.method_43470("The Crimson Gem of Cyttorak burns within you"), true);
    }

    // ---- Per-stance upkeep and effects ------------------------------------

    static void timedTick(class_3222 player, JuggernautMoves.Body body, long now) {
        // These four actions are the timed stances, each ended once MOVES[action].limit() ticks
        // have passed since its since[] entry.
        for (int action : new int[]{2, 10, 11, 12}) {
            if (body.on(JuggernautMoves.timedFlag(action))
                    && now - body.since[action] >= JuggernautMoves.MOVES[action].limit()) {
                stopTimed(player, body, action, now);
            }
        }
        // Flag 256 is the post-stance window that stopTimed starts for action 12. It is cleared
        // once the tick reaches tiredUntil.
        if (body.on(256) && now >= body.tiredUntil) {
            body.flags &= ~0x100;
        }
        // While active, every stride on the ground sends a small quake, alternating feet.
        if (body.on(8)) {
            class_243 pos = player.method_19538();
            // Distance counts only on ticks spent on the ground, and only horizontally, so jumps
            // and falls do not trigger steps.
            if (body.strideLast != null && player.method_24828()) {
                body.walked += Math.hypot(pos.field_1352 - body.strideLast.field_1352,
                        pos.field_1350 - body.strideLast.field_1350);
            }
            body.strideLast = pos;
            // Strides are longer while a charge runs: 2.7 instead of 2.1.
            double stride = body.on(1) ? 2.7 : 2.1;
            if (body.walked >= stride) {
                // Only one stride is taken off, so extra distance carries over. Example: 2.5
                // walked with stride 2.1 fires one quake and leaves 0.4.
                body.walked -= stride;
                body.stepSide = !body.stepSide;
                // The foot is 0.5 to one side of the body yaw. stepSide flips each stride to
                // alternate the sides.
                class_243 foot = pos.method_1019(dir(player.field_6283 + 90.0f).method_1021(body.stepSide ? 0.5 : -0.5));
                quake(player, body, foot, 3.3, 5.0f, 0.55, now, false);
            }
        }
    }

    /**
     * Drains momentum and breaks off the charge and the roar. Returns true when the
     * momentum is spent and a new severed window of the given length begins.
     */
    public static boolean drain(class_3222 player, float cost, int silence) {
        // Returns false, changing nothing, when the player has no body or is not in this form.
        JuggernautMoves.Body body = JuggernautMoves.peek(player);
        if (body == null || !Juggernaut.form(player)) return false;
        long now = player.method_37908().method_8510();
        // Momentum is floored at 0.
        body.momentum = Math.max(0.0f, body.momentum - cost);
        if (body.on(1)) {
            // A running charge is broken, with code 2 and the tear sound. The roar stance (flag 2)
            // also ends.
            stopCharge(player, body, now, true);
        }
        if (body.on(2)) {
            stopTimed(player, body, 2, now);
        }
        // Example: momentum 0.3 and cost 0.5 give 0. With silence 60 and no severed window
        // running, severedUntil becomes now + 60 and true is returned. A later call inside that
        // window returns false.
        if (body.momentum <= 0.0f && silence > 0 && now >= body.severedUntil) {
            body.severedUntil = now + silence;
            return true;
        }
        return false;
    }

    /** Ends a timed stance and starts its cooldown. */
    static void stopTimed(class_3222 player, JuggernautMoves.Body body, int action, long now) {
        // timedFlag maps the action to its stance bit. Checking that bit first makes repeated
        // calls harmless.
        int flag = JuggernautMoves.timedFlag(action);
        if (!body.on(flag)) {
            return;
        }
        body.flags &= ~flag;
        JuggernautMoves.cool(player, body, action, now);
        // Ending action 12 starts a 120-tick tired window (flag 256), during which power() gives
        // 0.85. The size is also set back with Size.grow(player, 0).
        if (action == 12) {
            body.flags |= 0x100;
            body.tiredUntil = now + 120L;
            Size.grow(player, 0.0f);
            JuggernautMoves.fx(player, 15, center(player), 0.0f, 0.0f, 0.0f, 0);
            play(player, JuggernautSounds.SURGE.get(), 1.4f, 0.45f);
            fail(player, "The power of Cyttorak fades");
        } else if (action == 10) {
            play(player, TalveVik.SHIELD_HIT.get(), 1.0f, 0.6f);
        } else if (action == 2) {
            play(player, JuggernautSounds.SURGE.get(), 0.9f, 0.6f);
        }
    }

    /** Drops whatever is held and clears the leap, carried and thrown state. */
    static void drop(class_3222 player, JuggernautMoves.Body body, long now) {
        // The live slab entity is removed with method_31472, and the cooldowns for 6 and 8 start
        // only if those holds were active.
        JuggernautSlab live = slab(player, body);
        if (live != null) {
            live.method_31472();
        }
        if (body.on(32)) {
            JuggernautMoves.cool(player, body, 6, now);
        }
        if (body.on(64)) {
            JuggernautMoves.cool(player, body, 8, now);
        }
        body.slab = null;
        body.grabbed = -1;
        // 0xe0 is 0x20 | 0x40 | 0x80 and clears the slab, grab and leap flags together, without
        // touching any stance bit.
        body.flags &= ~0xe0;
        body.carried.clear();
        body.thrown.clear();
    }
}
