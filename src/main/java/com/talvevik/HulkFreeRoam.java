/*
 * Runs an autonomous free-roam mode (mode 3) in which the player's body is steered by code instead
 * of by input. start checks readiness and mood, stores a fresh HulkFreeRoam in state.roam and sets
 * state.mode to 3. tick then runs each tick: it tracks the player's resisting against a control
 * value, escalates anger into a takeover, lets the combat brain, lair and activity handlers act
 * first, and only then calls roam. roam picks goals through choose and writes yaw, pitch, forward
 * and jump into the shared HulkLife.State. finish hands control back and clears state.roam, and
 * the two event handlers suppress attacks and interactions while mode 3 is active.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.class_11;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1642;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5134;

/**
 * Instance fields hold one roaming session and live only as long as state.roam points at the
 * instance. The static handlers are registered on the event bus for the "talvevik" mod id.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkFreeRoam {
    /**
     * Fallback goal for the "home" command: the nearest safe saved place found in start, or the
     * start position.
     */
    class_243 home;
    /**
     * Centre of the allowed range; goals and combat targets are measured from it. The "stay"
     * command moves it.
     */
    class_243 anchor;
    class_243 goal;
    /**
     * Position on the previous roam tick, used to count ticks without movement.
     */
    class_243 previous;
    class_1309 watching;
    /**
     * Pathfinding proxy entity, created lazily the first time a straight walk is blocked.
     */
    class_1642 navigator;
    class_11 path;
    /**
     * Age at which choose runs again even if the current goal was not reached.
     */
    int until;
    HulkActivities.Run activity;
    int nextActivity = 240;
    String spoken = "";
    /**
     * Clock time at which the anger warning turns into a takeover; 0 means no warning is pending.
     */
    long warning;
    int restUntil;
    int stuck;
    int hopUntil;
    /**
     * Starts at -400 so that age - lastHop > 240 already holds at age 0, letting the first hop
     * happen early.
     */
    int lastHop = -400;
    /**
     * Best distance value to the goal so far; it only counts as progress when it drops by more
     * than 0.25.
     */
    double closest = Double.MAX_VALUE;
    int progressAge;
    /**
     * Starts at -600, so the first line can be spoken at age 600 plus the random extra delay in
     * voice.
     */
    int voiceAge = -600;
    int quietTicks;
    boolean returning;
    boolean stay;
    String intention = "explore";

    /**
     * Instances come only from start, or from requestReturn when state.roam is missing.
     */
    HulkFreeRoam() {}

    /**
     * Returns false while the player is making no headway toward target. It resets its tracking
     * whenever the target's UUID changes, and the first call always resets because guardTarget
     * starts out null. If the position has not moved past the 0.25 threshold for more than 40
     * ticks, it blocks for 80 ticks. Example: a stationary player tracked from age 100 is blocked
     * at age 141 until age 221.
     */
    boolean guardProgress(class_3222 player, HulkLife.State state, class_1309 target) {
        if (!target.method_5667().equals(guardTarget)) {
            guardTarget = target.method_5667();
            guardPosition = player.method_19538();
            guardProgressAge = state.age;
            guardBlockedUntil = 0;
        }
        if (state.age < guardBlockedUntil) return false;
        if (guardPosition == null || player.method_19538().method_1025(guardPosition) > 0.25D) {
            guardPosition = player.method_19538();
            guardProgressAge = state.age;
        }
        if (state.age - guardProgressAge > 40) {
            guardBlockedUntil = state.age + 80;
            guardPosition = player.method_19538();
            // Setting progressAge to the end of the block means the 40-tick window starts again
            // only after the block expires, not from the moment it began.
            guardProgressAge = guardBlockedUntil;
            return false;
        }
        return true;
    }
    /**
     * Declared after guardProgress but shared with it; they persist across calls for one session.
     */
    UUID guardTarget;
    class_243 guardPosition;
    int guardProgressAge;
    int guardBlockedUntil;

    /**
     * Returns true only when the mode was actually entered. Each refusal path tells the player
     * why, except the GammaInhibitor check, which returns silently.
     */
    static boolean start(class_3222 player) {
        if (GammaInhibitor.blocks(player, 5)) return false;
        HulkLife.State state = HulkLife.obtain(player);
        class_2487 ego = HulkEgo.data(player);
        if (!HulkLife.hasPower(player) || Capture.held(player)
                || state.mode != 0 || !TalveVik.active(player)
                || !Transformation.ready(player) || MoveLoadout.busy(player)
                || HulkLeap.charging(player) || WallParkour.attached(player)
                || SeismicSlam.stunned(player)
                || player.method_5765() || !player.method_24828()
                || player.method_5816() || player.method_7325()
                || !player.method_5805()) {
            HulkEgo.say(player, "Hulk needs to be here, on solid ground, with hands free.");
            return false;
        }
        // Mood gate: any nonzero Withdrawal, Trust below 35 or Anger of 70 or more refuses the
        // turn.
        if (ego.method_10550("Withdrawal") != 0
                || ego.method_10583("Trust") < 35.0F
                || ego.method_10583("Anger") >= 70.0F) {
            HulkEgo.say(player, "Not now. Hulk needs a clearer head. Stay with Hulk.");
            return false;
        }
        HulkFreeRoam roam = new HulkFreeRoam();
        roam.home = roam.anchor = player.method_19538();
        // Only saved places closer than 96 blocks (compared on the squared scale) and in the
        // current dimension count. The nearest one that also passes safeFeet becomes home.
        double nearest = 96 * 96;
        String dimension = player.method_37908().method_27983().method_29177().toString();
        for (class_2520 place : HulkPersonality.list(ego, "Places")) {
            class_2487 value = (class_2487) place;
            class_243 at = class_243.method_24955(class_2338.method_10092(
                    value.method_10537("Pos")));
            double d = player.method_5707(at);
            if (dimension.equals(value.method_10558("Dimension"))
                    && d < nearest && safeFeet(player, at)) {
                nearest = d;
                roam.home = at;
            }
        }
        // The control value starts at 0, meaning the roaming code drives. lastInput at -1000
        // ensures no earlier input counts as current resistance.
        state.mode = 3;
        state.age = 0;
        state.control = 0;
        state.resisting = false;
        state.lastInput = -1000;
        state.yaw = player.method_36454();
        state.pitch = player.method_36455();
        state.forward = 0;
        state.jump = false;
        // A fresh brain, so no combat target carries over from before the session.
        state.brain = new BerserkBrain();
        state.roam = roam;
        HulkEgo.say(player, "Hulk drives. You stay with Hulk.");
        HulkLife.save(player, state);
        if (HulkJournal.once(player, "FreeTime")) HulkJournal.freeTime(player);
        return true;
    }

    /**
     * Sets a flag only; tick then waits until MoveLoadout is idle and calls finish. A missing roam
     * is created so that the flag has somewhere to live.
     */
    static void requestReturn(class_3222 player) {
        HulkLife.State state = HulkLife.obtain(player);
        if (state.mode != 3) return;
        if (state.roam == null) state.roam = new HulkFreeRoam();
        state.roam.returning = true;
        HulkEgo.say(player, "Okay. Hulk finishes this. Then your turn.");
    }

    /**
     * Hands control back (control 1, mode 0) and clears brain and roam. ImpulseReady is pushed
     * 6000 clock units ahead. Horizontal velocity is scaled to 0.2 while the vertical component is
     * kept, so the player does not keep sliding.
     */
    static void finish(class_3222 player, HulkLife.State state) {
        HulkEgo.data(player).method_10544("ImpulseReady", HulkLife.clock(player) + 6000L);
        HulkTactics.release(player);
        state.mode = 0;
        state.age = 0;
        state.forward = 0;
        state.jump = false;
        state.control = 1;
        state.resisting = false;
        state.brain = null;
        state.roam = null;
        HulkLife.setForm(player, true);
        player.method_5728(false);
        player.method_18799(player.method_18798().method_18805(0.2, 1.0, 0.2));
        HulkLife.save(player, state);
        HulkEgo.say(player, "Your turn. Hulk still here.");
    }

    /**
     * Handles a spoken command during free roam. The recognised commands are "home", "stay" and
     * "leave"; any other string means explore. The current activity, path, rest and progress
     * tracking are cleared first, so the next roam tick plans from scratch.
     */
    static void suggest(class_3222 player, String command) {
        HulkLife.State state = HulkLife.obtain(player);
        if (state.mode != 3 || state.roam == null) {
            HulkConversation.reply(player, "", "Let Hulk have a turn first.");
            return;
        }
        HulkFreeRoam roam = state.roam;
        class_2487 ego = HulkEgo.data(player);
        // The command is refused only when anger is high and trust is below 60; enough trust
        // overrides the anger.
        if (ego.method_10583("Anger") >= 70.0F && ego.method_10583("Trust") < 60.0F) {
            HulkConversation.reply(player, "", "Hulk hears. Too angry right now.");
            return;
        }
        if (roam.activity != null) HulkActivities.stop(player, state, roam);
        roam.path = null;
        roam.watching = null;
        roam.stuck = 0;
        roam.restUntil = 0;
        roam.closest = Double.MAX_VALUE;
        roam.progressAge = state.age;
        if (command.equals("home")) {
            class_243 home = HulkLair.homeGoal(player);
            roam.goal = home != null ? home : roam.home;
            roam.intention = "home";
            // Allows 800 ticks, twice the 400 that choose grants, because home can be far away.
            roam.until = state.age + 800;
            HulkConversation.reply(player, "", "Hulk remembers. Going back.");
        } else if (command.equals("stay")) {
            roam.stay = true;
            // Re-anchoring here makes choose and the combat limit in tick use their small ranges
            // (10 and 24) around this spot.
            roam.anchor = player.method_19538();
            roam.goal = null;
            roam.intention = "quiet";
            roam.restUntil = state.age + 100;
            HulkConversation.reply(player, "", "Hulk stays near here.");
        } else if (command.equals("leave")) {
            if (state.brain != null && state.brain.target != null) {
                ego.method_25927("SpareNow", state.brain.target.method_5667());
                ego.method_10544("SpareUntil", HulkLife.clock(player) + 600L);
                state.brain.abandon(state, false);
            }
            HulkTactics.release(player);
            roam.goal = null;
            roam.restUntil = state.age + 60;
            HulkConversation.reply(player, "", "Hulk leaves them alone.");
        } else {
            roam.stay = false;
            roam.goal = null;
            roam.intention = "explore";
            HulkConversation.reply(player, "", "Hulk wants to see more.");
        }
    }

    /**
     * A block state is hazardous if it holds any fluid or is one of the listed blocks; safeFeet
     * rejects spots touching such blocks.
     */
    static boolean hazardous(class_2680 state) {
        return !state.method_26227().method_15769()
                || state.method_27852(class_2246.field_10036)
                || state.method_27852(class_2246.field_22089)
                || state.method_27852(class_2246.field_10029)
                || state.method_27852(class_2246.field_10092)
                || state.method_27852(class_2246.field_17350)
                || state.method_27852(class_2246.field_23860)
                || state.method_27852(class_2246.field_16999)
                || state.method_27852(class_2246.field_27879)
                || state.method_27852(class_2246.field_10606);
    }

    /**
     * Tests whether the player's bounding box can stand with its feet at feet. The box must pass
     * the world's method_11966 check. Every block from 0.15 below the box to its top must be
     * loaded and not hazardous. The box must pass method_8587. Finally, each of the four corner
     * samples 0.2 below feet must have a shape for which method_1110 is false.
     */
    static boolean safeFeet(class_3222 player, class_243 feet) {
        class_238 box = player.method_18377(player.method_18376())
                .method_30757(feet).method_1011(0.03);
        if (!player.method_37908().method_8621().method_11966(box)) return false;
        for (class_2338 pos : class_2338.method_10097(
                class_2338.method_49637(box.field_1323, box.field_1322 - 0.15D, box.field_1321),
                class_2338.method_49637(box.field_1320, box.field_1325, box.field_1324))) {
            if (!player.method_37908().method_22340(pos)
                    || hazardous(player.method_37908().method_8320(pos))) return false;
        }
        if (!player.method_37908().method_8587(player, box)) return false;
        // Samples are inset by 0.05 from the box edges so a corner that touches a block boundary
        // is not read from the neighbouring block.
        for (double x : new double[]{box.field_1323 + 0.05, box.field_1320 - 0.05}) {
            for (double z : new double[]{box.field_1321 + 0.05, box.field_1324 - 0.05}) {
                class_2338 floor = class_2338.method_49637(x, feet.field_1351 - 0.2D, z);
                if (player.method_37908().method_8320(floor)
                        .method_26220(player.method_37908(), floor).method_1110()) return false;
            }
        }
        return true;
    }

    /**
     * Snaps near to a block centre and tries heights in the order 0, +1, -1, +2, -2, preferring
     * the same level. Example: near (10.7, 64.2, -3.4) tries x 10.5 and z -3.5 at y 64, 65, 63, 66
     * and 62. It returns null if all five fail.
     */
    static class_243 ground(class_3222 player, class_243 near) {
        for (int dy : new int[]{0, 1, -1, 2, -2}) {
            class_243 candidate = new class_243(Math.floor(near.field_1352) + 0.5,
                    Math.floor(near.field_1351) + dy, Math.floor(near.field_1350) + 0.5);
            if (safeFeet(player, candidate)) return candidate;
        }
        return null;
    }

    /** True when the first two blocks toward the target are level and safe to walk straight. */
    static boolean clearWalk(class_3222 player, class_243 target) {
        // More than 0.6 of height difference rules out straight walking at once; steps run every
        // 0.3 up to min(2, length), e.g. 0.3, 0.6 and 0.9 for a length of 1.0.
        class_243 offset = target.method_1020(player.method_19538());
        double length = offset.method_37267();
        if (Math.abs(offset.field_1351) > 0.6) return false;
        for (double d = 0.3; d <= Math.min(2.0, length) + 0.01; d += 0.3) {
            if (!safeFeet(player, player.method_19538().method_1019(offset.method_1029().method_1021(d))))
                return false;
        }
        return true;
    }

    /**
     * Picks the next goal. A roll of 0-3 looks for a visible friend within 20 blocks (8 when
     * staying). A roll below 6, or a failed friend search, looks within 10 blocks for a non-threat
     * with a curiosity entry. Otherwise, or on failure, it samples random spots. A roll of 9 with
     * no goal rests quietly for 160 ticks.
     */
    void choose(class_3222 player, HulkLife.State state) {
        watching = null;
        goal = null;
        path = null;
        closest = Double.MAX_VALUE;
        progressAge = state.age;
        until = state.age + 400;
        int roll = player.method_6051().method_43048(10);
        if (roll < 4) {
            watching = player.method_37908().method_8390(class_1309.class,
                    player.method_5829().method_1014(stay ? 8 : 20),
                    candidate -> {
                        return candidate != (Object) player && candidate.method_5805()
                                && player.method_6057(candidate) && !HulkSenses.hidden(candidate)
                                && HulkPersonality.friend(player, candidate);
                    }).stream().min(Comparator.comparingDouble(player::method_5858)).orElse(null);
            intention = "friend";
        }
        if (watching == null && roll < 6) {
            watching = player.method_37908().method_8390(class_1309.class,
                    player.method_5829().method_1014(10),
                    candidate -> {
                        return candidate != (Object) player && candidate.method_5805()
                                && player.method_6057(candidate) && !HulkSenses.hidden(candidate)
                                && !HulkCharacter.threat(player, candidate)
                                && !HulkCharacter.curiosity(candidate).isEmpty();
                    }).stream().min(Comparator.comparingDouble(player::method_5858)).orElse(null);
            intention = "observe";
        }
        if (watching != null) {
            // Unit horizontal vector from the watched entity toward the player, scaled to 3, so
            // the goal sits 3 blocks from the entity on the player's side.
            class_243 offset = player.method_19538().method_1020(watching.method_19538())
                    .method_18805(1, 0, 1).method_1029().method_1021(3);
            goal = ground(player, watching.method_19538().method_1019(offset));
        }
        // Goals beyond 48 blocks from the anchor (10 when staying) are dropped along with the
        // watched entity.
        if (goal != null && goal.method_1025(anchor) > (stay ? 10 * 10 : 48 * 48)) {
            goal = null;
            watching = null;
        }
        if (goal == null && roll == 9) {
            restUntil = state.age + 160;
            intention = "quiet";
            voice(player, state, "Stay here. Quiet here.");
            return;
        }
        if (goal == null) {
            // Up to 20 samples at distance 4-15 (4-7 when staying). Each valid sample overwrites
            // goal, so the last valid one wins unless a sample near water breaks the loop early.
            for (int i = 0; i < 20; i++) {
                double angle = player.method_6051().method_43058() * Math.PI * 2.0;
                double distance = 4 + player.method_6051().method_43048(stay ? 4 : 12);
                class_243 next = ground(player, player.method_19538().method_1031(
                        Math.cos(angle) * distance, 0, Math.sin(angle) * distance));
                if (next != null && !(next.method_1025(anchor) > (stay ? 10 * 10 : 48 * 48))) {
                    goal = next;
                    intention = "explore";
                    // Any loaded position in the 7x7 square one level below the sample that passes
                    // method_22351 marks it as "water".
                    for (int x = -3; x <= 3; x++) {
                        for (int z = -3; z <= 3; z++) {
                            class_2338 ground = class_2338.method_49638(next)
                                    .method_10069(x, -1, z);
                            if (player.method_37908().method_22340(ground)
                                    && player.method_37908().method_22351(ground)) {
                                intention = "water";
                            }
                        }
                    }
                    if (intention.equals("water")) break;
                }
            }
        }
        if (goal == null) {
            // No usable goal: wait 80 ticks before choose runs again.
            restUntil = state.age + 80;
            return;
        }
        voice(player, state, intention.equals("friend") ? "Hulk stays close to friend."
                : intention.equals("observe") ? "Hulk wants to look. Careful hands."
                : intention.equals("water") ? "Water quiet. Hulk likes that."
                : "Hulk wants to run.");
    }

    /**
     * Speaks a line subject to throttles. Nothing is spoken during an activity. A random gap of
     * 1200-2399 ticks, re-rolled on each call, is required since the last line, and 4800 ticks for
     * repeating the same line. A chat within 200 clock units also blocks it. Timers update only if
     * HulkCharacter.line reports success.
     */
    void voice(class_3222 player, HulkLife.State state, String line) {
        if (activity != null) return;
        if (state.age - voiceAge < 1200
                + player.method_6051().method_43048(1200)) return;
        if (line.equals(spoken) && state.age - voiceAge < 4800) return;
        if (HulkLife.clock(player) - HulkEgo.data(player).method_10537("LastChatTalk") < 200)
            return;
        if (HulkCharacter.line(player, line)) {
            voiceAge = state.age;
            spoken = line;
        }
    }

    /**
     * Steers toward the goal for one tick. forward and jump are zeroed first so nothing carries
     * over from an early return. Hop airtime, rest, a missing or expired goal, a lost watched
     * entity, arrival, lack of progress and being stuck are each checked in that order before any
     * movement.
     */
    void roam(class_3222 player, HulkLife.State state) {
        state.forward = 0;
        state.jump = false;
        if (state.age < hopUntil) return;
        if (state.age < restUntil) {
            if (watching != null && watching.method_5805()
                    && player.method_6057(watching)) HulkTactics.aim(player, state, watching);
            return;
        }
        if (goal == null || state.age >= until) {
            choose(player, state);
            return;
        }
        if (watching != null && (!watching.method_5805()
                || player.method_5858(watching) > 28D * 28D || !player.method_6057(watching))) {
            goal = null;
            return;
        }
        double remaining = player.method_5707(goal);
        if (remaining < 4) {
            goal = null;
            path = null;
            // After arrival it rests 100-240 ticks before choosing again.
            restUntil = state.age + 100 + player.method_6051().method_43048(141);
            return;
        }
        if (remaining < closest - 0.25) {
            closest = remaining;
            progressAge = state.age;
        }
        // More than 100 ticks without the distance improving abandons the goal, so an unreachable
        // spot cannot hold the roam forever.
        if (state.age - progressAge > 100) {
            goal = null;
            path = null;
            restUntil = state.age + 40;
            return;
        }
        // Movement under 0.002 on the squared scale counts as a stuck tick; 41 in a row drop the
        // goal.
        if (previous != null && player.method_19538().method_1025(previous) < 0.002) stuck++;
        else stuck = 0;
        previous = player.method_19538();
        if (stuck > 40) {
            goal = null;
            path = null;
            restUntil = state.age + 40;
            return;
        }
        class_243 target = goal;
        // When the next two blocks are not a safe level walk, a proxy entity plans a path. Its
        // dimensions are overridden to match the player's current ones, and its field_23717
        // attribute is set to 48. Each tick it is moved to the player's position and ground state
        // before any planning.
        if (!clearWalk(player, goal)) {
            if (navigator == null) {
                navigator = new class_1642(class_1299.field_6051, player.method_37908()) {
                    @Override
                    public class_4048 method_18377(class_4050 pose) {
                        return player.method_18377(player.method_18376());
                    }
                };
                navigator.method_49477(1);
                navigator.method_5996(class_5134.field_23717).method_6192(48);
            }
            navigator.method_18382();
            navigator.method_33574(player.method_19538());
            navigator.method_24830(player.method_24828());
            // It replans every 20 ticks so the path follows terrain changes without planning on
            // every tick.
            if (path == null || state.age % 20 == 0) {
                path = navigator.method_5942().method_6348(class_2338.method_49638(goal), 1);
            }
            if (path == null) {
                goal = null;
                restUntil = state.age + 40;
                return;
            }
            // Nodes closer than 1 to the player are skipped; a finished path ends the goal.
            while (!path.method_46() && path.method_49(navigator)
                    .method_1025(player.method_19538()) < 1) path.method_44();
            if (path.method_46()) {
                goal = null;
                return;
            }
            target = path.method_49(navigator);
        }
        class_243 offset = target.method_1020(player.method_19538());
        // Probes the ground 0.7 ahead horizontally. A missing floor or a height change over 1.05
        // cancels the goal rather than stepping off a ledge.
        class_243 floor = ground(player, player.method_19538().method_1019(offset
                .method_18805(1, 0, 1).method_1029().method_1021(0.7)));
        if (floor == null || Math.abs(floor.field_1351 - player.method_23318()) > 1.05) {
            goal = null;
            path = null;
            return;
        }
        // atan2(-x, z) gives the heading in degrees; e.g. offset (1, 0, 0) gives -90. Yaw turns at
        // most 10 per tick.
        float yaw = (float) Math.toDegrees(Math.atan2(-offset.field_1352, offset.field_1350));
        state.yaw = class_3532.method_15388(state.yaw, yaw, 10);
        state.pitch = class_3532.method_15348(state.pitch, 0, 3);
        // It moves only once within 35 degrees of the heading, so it turns roughly in place before
        // walking. It jumps only when the floor ahead is more than half a block up.
        if (Math.abs(class_3532.method_15393(yaw - state.yaw)) < 35) {
            state.forward = intention.equals("explore") ? 0.6F : 0.35F;
            state.jump = player.method_24828() && floor.field_1351 > player.method_23318() + 0.5;
        }
        // Occasional hop while exploring: on the ground, goal further than 6 away, 240 ticks since
        // the last hop, on a multiple of 40 ticks, with a 1-in-5 chance.
        if (intention.equals("explore") && player.method_24828() && remaining > 6 * 6
                && state.age - lastHop > 240 && state.age % 40 == 0
                && player.method_6051().method_43048(5) == 0) {
            class_243 direction = Thunderclap.forward(state.yaw);
            boolean clear = true;
            // All 12 samples out to 6 blocks must be safe footing with a collision-free box raised
            // by 1.5.
            for (double d = 0.5; d <= 6; d += 0.5) {
                if (!safeFeet(player, player.method_19538().method_1019(direction.method_1021(d)))
                        || !player.method_37908().method_8587(player, player.method_5829()
                        .method_997(direction.method_1021(d)).method_1012(0, 1.5, 0)))
                    clear = false;
            }
            if (clear) {
                // The impulse is 0.28 horizontal plus 0.42 up, and a packet is sent to the player.
                // hopUntil then suspends steering for 20 ticks of flight.
                player.method_18799(direction.method_1021(0.28).method_1031(0, 0.42, 0));
                player.field_6037 = true;
                player.field_13987.method_14364(new class_2743(player));
                lastHop = state.age;
                hopUntil = state.age + 20;
                state.forward = 0;
            }
        }
        player.method_36456(state.yaw);
        player.method_36457(state.pitch);
        player.method_5847(state.yaw);
    }

    /**
     * Per-tick driver; the order sets priorities. It stops if roam is missing or the player fails
     * the alive and state checks. Then it handles control, the pending return, the anger warning,
     * instinct protection, combat, stun, ashore, lair and activities, and only then roam.
     */
    static void tick(class_3222 player, HulkLife.State state) {
        if (state.roam == null || !player.method_5805() || player.method_7325() || player.method_5765()) {
            finish(player, state);
            return;
        }
        HulkFreeRoam roam = state.roam;
        state.age++;
        // Resistance counts only if input arrived within 12 clock units. Control then rises by
        // 0.025 per tick (40 ticks from 0 to 1) and otherwise decays by 0.02. Reaching 1 returns
        // control to the player.
        if (HulkLife.clock(player) - state.lastInput > 12) state.resisting = false;
        state.control = state.resisting ? Math.min(1, state.control + 0.025F)
                : Math.max(0, state.control - 0.02F);
        if (state.control >= 1) {
            finish(player, state);
            return;
        }
        if (roam.returning) {
            state.forward = 0;
            state.jump = false;
            if (!MoveLoadout.busy(player)) {
                finish(player, state);
                return;
            }
            // While returning, tactics still tick every 20 ticks until the current move finishes.
            if (state.age % 20 == 0 && state.brain != null) HulkTactics.tick(player, state, state.brain);
            return;
        }
        class_2487 ego = HulkEgo.data(player);
        // Danger starts a 100-clock-unit warning; any non-dangerous tick cancels it, and otherwise
        // takeOver follows.
        boolean danger = state.rage >= 80 && ego.method_10583("Anger") >= 70.0F && !HulkCharacter.safe(player);
        if (danger) {
            if (roam.warning == 0) {
                roam.warning = HulkLife.clock(player) + 100;
                HulkEgo.say(player, "Hulk getting too angry! Talk to Hulk. Help Hulk stay here!");
            } else if (HulkLife.clock(player) >= roam.warning) {
                HulkLife.takeOver(player, state);
                return;
            }
        } else roam.warning = 0;
        if (state.brain == null) state.brain = new BerserkBrain();
        if (HulkInstinct.protect(player, state)) return;
        // Targets beyond 80 blocks of the anchor (24 when staying) are abandoned so combat does
        // not drag the roam away.
        if (state.brain.target != null
                && state.brain.target.method_19538().method_1025(roam.anchor)
                > (roam.stay ? 24 * 24 : 80 * 80)) state.brain.abandon(state, true);
        // The brain runs when it has a target, every 10 ticks in unsafe surroundings, or during a
        // move. While it stays engaged, roaming is skipped and the quiet count resets.
        if (state.brain.target != null || ((state.age % 10) == 0 && !HulkCharacter.safe(player))
                || MoveLoadout.busy(player)) {
            state.brain.tick(player, state);
            if (state.brain.target != null || MoveLoadout.busy(player)) {
                roam.quietTicks = 0;
                return;
            }
        }
        if (SeismicSlam.stunned(player)) {
            state.forward = 0;
            state.jump = false;
            return;
        }
        if (state.brain.ashore(player, state)) return;
        if (HulkLair.free(player, state, roam)) return;
        if (!HulkActivities.tick(player, state, roam)) roam.roam(player, state);
        // Counts only ticks more than 160 clock units after combat; short-circuiting leaves the
        // counter untouched otherwise. Every 1200 counted ticks it grants 1 Trust, at most once
        // per 1200 clock units through FreeBondReady.
        if (HulkLife.clock(player) - state.lastCombat > 160 && ++roam.quietTicks >= 1200) {
            roam.quietTicks = 0;
            if (HulkLife.clock(player) >= ego.method_10537("FreeBondReady")) {
                HulkEgo.change(ego, "Trust", 1);
                ego.method_10544("FreeBondReady", HulkLife.clock(player) + 1_200);
                ego.method_10582("Memory", "Puny one gave Hulk time outside, without asking for a fight.");
            }
        }
    }

    /**
     * Cancels attacks made by a player in free roam on anything HulkCharacter.threat does not
     * flag. HIGHEST priority lets this run before other handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void protect(LivingAttackEvent event) {
        if (event.getSource().method_5529() instanceof class_3222 player
                && HulkLife.mode(player) == 3
                && !HulkCharacter.threat(player, event.getEntity())) event.setCanceled(true);
    }

    /**
     * Cancels every cancelable interaction by a player in free roam, so clicks cannot act while
     * the code drives.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent event) {
        if (HulkLife.mode(event.getEntity()) == 3 && event.isCancelable())
            event.setCanceled(true);
    }
}
