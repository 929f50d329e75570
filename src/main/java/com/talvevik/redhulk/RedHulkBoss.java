/*
 * Runs a boss mob on both sides. On the server, each tick it sets the bar to current over maximum
 * method_6032, decays recentDamage and lets RedHulkCore act on the shared Body. It then applies
 * the motion owned by the running attack, and either advances a punch or lets brain pick the next
 * move. On the client it only tracks the walk cycle and the animation start. Moves other than the
 * punch are started through RedSkills and tracked in RedHulkCore.Body, so brain reads Body fields
 * to tell whether the boss is committed. The punch is tracked locally and reaches the renderer
 * through three synced ints.
 */
package com.talvevik.redhulk;

import com.talvevik.AttackMotion;
import com.talvevik.TalveVik;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1439;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Red Hulk boss mob: a melee brute with a boss bar that draws on the shared
 * Red Hulk move set and falls back to a punch combo up close.
 */
public class RedHulkBoss extends class_1588 {

    /**
     * Passed to class_2561.method_43471 to build the boss bar's title.
     */
    public static final String KEY = "boss.talvevik.red_hulk";
    /**
     * Returned by method_18377 for every pose; eye height is derived from HEIGHT in method_18394.
     */
    public static final float WIDTH = 1.0500001F, HEIGHT = 3.2F;
    /**
     * Local action codes: only the punch combo is tracked here, every other move lives in the
     * Body.
     */
    public static final int A_NONE = 0, A_PUNCH = 1;

    static final double HEALTH = 640;

    /**
     * Synced copy of action, read on the client through action().
     */
    static final class_2940<Integer> ACTION = class_2945.method_12791(RedHulkBoss.class, class_2943.field_13327);
    /**
     * Bumped on every punch start and on combo end, so the client restarts its animation clock
     * even when ACTION and VARIANT repeat.
     */
    static final class_2940<Integer> SEQ = class_2945.method_12791(RedHulkBoss.class, class_2943.field_13327);
    /**
     * Holds the punch hit id (5 to 8) that AttackMotion uses for impact tick and duration.
     */
    static final class_2940<Integer> VARIANT = class_2945.method_12791(RedHulkBoss.class, class_2943.field_13327);

    /**
     * Players are added and removed in method_5837 and method_5742; progress is set every server
     * tick.
     */
    final class_3213 bar = new class_3213(class_2561.method_43471(KEY), class_1259.class_1260.field_5784, class_1259.class_1261.field_5791);

    /**
     * age counts ticks into the current punch. recover holds off move selection in brain: 44 after
     * emerging, 10 after a move, 14 after a combo. combo counts the punches chained so far.
     */
    int action, age, recover, combo;
    /**
     * Server counter mirrored into SEQ; it only increases from 0.
     */
    int seq;

    /**
     * Windup length in ticks for move 0, rolled as 18 plus 0 to 13, so 18 to 31.
     */
    int charge;

    /**
     * Measured in field_6012 ticks, not world time, and compared against field_6012 in
     * method_5958.
     */
    long lastHurt;
    /**
     * Summed in method_5643 and multiplied by 0.96 each tick; above 40 it can trigger move 7.
     */
    float recentDamage;
    /**
     * launched makes the hammer lift fire once per hammer. meltedOnce is saved, so move 12 fires
     * at most once, even across reloads.
     */
    boolean launched, meltedOnce;

    /**
     * Saved as "Caller" only when set.
     */
    public UUID caller;

    /** Client render animation start. */
    public int clientStart = 0;
    /**
     * Starts at -1, which no SEQ value can equal, so the first observed SEQ always sets
     * clientStart.
     */
    public int clientSeq = -1;
    /**
     * The O fields keep the previous tick's values for interpolation.
     */
    public float walkPhase, walkPhaseO, run, runO;

    /**
     * repath counts down ticks until the path is rebuilt; goal is the target position used for the
     * last path.
     */
    int repath;
    class_243 goal;

    public RedHulkBoss(class_1299<? extends RedHulkBoss> type, class_1937 level) {
        super(type, level);
        method_49477(1.6F);
        field_6194 = 200;
        this.method_5971();
    }

    /**
     * field_23721 is also read in punchTick as the base punch damage.
     */
    static class_5132.class_5133 attributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, HEALTH)
                .method_26868(class_5134.field_23724, 0.0)
                .method_26868(class_5134.field_23725, 0.0)
                .method_26868(class_5134.field_23721, 1.0)
                .method_26868(class_5134.field_23719, 0.2)
                .method_26868(class_5134.field_23718, 0.0)
                .method_26868(class_5134.field_23717, 72.0);
    }

    /**
     * All three synced ints must be registered here, with defaults of 0, before action() or
     * variant() can read them.
     */
    @Override protected void method_5693() {
        super.method_5693();
        field_6011.method_12784(ACTION, 0);
        field_6011.method_12784(SEQ, 0);
        field_6011.method_12784(VARIANT, 0);
    }

    public int action() { return field_6011.method_12789(ACTION); }

    public int variant() { return field_6011.method_12789(VARIANT); }

    /**
     * Example: field_6012 120, clientStart 115, partialTick 0.5 gives 5.5 ticks into the
     * animation.
     */
    public float age(float partialTick) { return field_6012 - clientStart + partialTick; }

    @Override public void method_5674(class_2940<?> data) {
        super.method_5674(data);
        // Only the client reacts, and only when SEQ changed; an ACTION change with the same SEQ
        // keeps the running clock.
        if (method_37908().field_9236 && (data.equals(SEQ) || data.equals(ACTION))) {
            int s = field_6011.method_12789(SEQ);
            if (s != clientSeq) {
                clientSeq = s;
                clientStart = field_6012;
            }
        }
    }

    /** Starts the emergence, targeting the summoner if there is one. */
    public void emerge(class_1657 summoner) {
        // A null summoner clears caller, so no UUID from an earlier summon is kept.
        caller = summoner == null ? null : summoner.method_5667();
        if (summoner != null) method_5980(summoner);
        RedHulkCore.emerge(this);
        // Blocks brain's move selection for 44 ticks while the emergence plays.
        recover = 44;
    }

    @Override protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        // This wander goal is suppressed while the mob has a target.
        field_6201.method_6277(6, new class_1394(this, 0.8) {
            @Override public boolean method_6264() { return method_5968() == null && super.method_6264(); }
        });
        field_6201.method_6277(7, new class_1361(this, class_1657.class, 24.0f));
        field_6201.method_6277(8, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this));
        // Targets players unless method_7337 or method_7325 is true for them.
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, 10, true, false,
                t -> !((class_1657) t).method_7337() && !t.method_7325()));
        field_6185.method_6277(3, new class_1400<>(this, class_1439.class, true));
    }

    @Override public void method_5773() {
        super.method_5773();

        // The client does only animation bookkeeping and skips all server logic.
        if (method_37908().field_9236) { clientMotion(); return; }

        bar.method_5408(method_6032() / method_6063());

        // Past this point nothing runs once the mob is no longer alive.
        if (!method_5805()) return;
        if (recover > 0) recover--;
        // Example: 40 damage decays to about 17.7 after 20 ticks (40 × 0.96^20).
        recentDamage *= 0.96f;
        RedHulkCore.boss(this);
        var body = RedHulkCore.body(this);
        long now = method_37908().method_8510();

        // Runs before both the punch and brain, so rush and hammer physics keep applying every
        // tick.
        motion(body, now);

        // While punching, brain is skipped entirely.
        if (action == A_PUNCH) { age++; punchTick(); return; }

        brain(body, now);
    }

    /** Client-side walk cycle and run blend from position deltas. */
    void clientMotion() {
        walkPhaseO = walkPhase;
        runO = run;
        double dx = method_23317() - field_6014, dz = method_23321() - field_5969;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // run eases 20% of the way toward 1 when method_5624 is true, otherwise toward 0.
        run = class_3532.method_16439(0.2f, run, method_5624() ? 1 : 0);
        // Stride length blends from 2.8 to 4.4 with run. Example: 0.2 blocks moved at run 0
        // advances the phase by about 0.071. The phase only advances on the ground.
        if (method_24828()) walkPhase += (float) dist / class_3532.method_16439(run, 2.8f, 4.4f);
    }

    /** Server-only physics owned by attacks in progress: the rush glide and
     *  hammer descent. Everything else is default gravity. */
    void motion(RedHulkCore.Body body, long now) {
        // Ticks since the Body's current action began.
        long t = now - body.actionStart;
        var v = method_18798();
        // Rush (Body action 2): ticks 0 to 5 hold still horizontally, ticks 6 to 25 glide at 1.15
        // along rushDir, with upward speed capped at 0.1.
        if (now < body.rushUntil && body.action == 2) {
            var dir = body.rushDir;
            if (t >= 6 && t < 26) method_18800(dir.field_1352 * 1.15, Math.min(v.field_1351, 0.1), dir.field_1350 * 1.15);
            else if (t < 6) method_18800(0, v.field_1351, 0);
            field_6037 = true;
            method_5728(true);
        }
        // Hammer (Body action 3): from tick 7 it launches once. After that, once vertical speed
        // falls below 0.1 and the mob is airborne, it adds 0.09 downward per tick, down to -3.0.
        if (body.hammerStart >= 0 && body.action == 3) {
            if (t >= 7 && !launched) {
                launched = true;
                var look = method_5720();
                var flat = new class_243(look.field_1352, 0, look.field_1350);
                // When looking nearly straight up or down the flat look is near zero, so
                // normalizing it is avoided and class_243.field_1353 is used instead.
                var up = flat.method_1027() < 1.0E-4 ? class_243.field_1353 : flat.method_1029().method_1021(0.75);
                method_18800(up.field_1352, 1.05, up.field_1350);
                field_6007 = true;
                field_6037 = true;
            } else if (launched && v.field_1351 < 0.1 && !method_24828()) {
                method_18800(v.field_1352, Math.max(-3.0, v.field_1351 - 0.09), v.field_1350);
                field_6037 = true;
            }
        } else launched = false;
    }

    /**
     * Turns body, head and view toward a point 0.6 of the target's height up, clamping pitch to
     * ±40 degrees.
     */
    void aim(class_1309 target) {
        double dx = target.method_23317() - method_23317(), dz = target.method_23321() - method_23321();
        double dy = target.method_23318() + target.method_17682() * 0.6 - method_23320();
        // Converts atan2 radians to degrees and subtracts 90. Example: dx 0, dz 5 gives atan2 90°,
        // so yaw 0.
        float yaw = (float) (class_3532.method_15349(dz, dx) * 57.2957763671875) - 90;
        float pitch = (float) -(class_3532.method_15349(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875);
        method_36456(yaw);
        field_6283 = yaw;
        field_6241 = yaw;
        method_36457(class_3532.method_15363(pitch, -40, 40));
    }

    /** Whether a move is off cooldown. */
    boolean ready(RedHulkCore.Body body, int move, long now) {
        return !RedHulkCore.cooling(this, body, move, now);
    }

    /** Tries to start a move: checks its cooldown, starts it, then puts it on
     *  cooldown unless it is a kind-2 move. */
    boolean use(RedHulkCore.Body body, int move, long now) {
        if (!ready(body, move, now)) return false;
        if (!RedSkills.start(this, body, move, now)) return false;
        // Kind-2 moves are not put on cooldown here.
        if (RedHulkCore.MOVES[move].kind() != 2) RedHulkCore.cool(this, body, move, now);
        if (move == 0) charge = 18 + field_5974.method_43048(14);
        // Every started move holds off the next pick for 10 ticks.
        recover = 10;
        return true;
    }

    /** The fighting brain: picks moves by range and state, otherwise chases the target. */
    void brain(RedHulkCore.Body body, long now) {
        class_1309 target = method_5968();
        boolean tracking = target != null && target.method_5805() && target.method_37908() == method_37908();

        // During the move 0 windup the boss stands still, aims, and releases once charge ticks
        // have passed.
        if (body.windupStart >= 0) {
            if (tracking) aim(target);
            if (now - body.windupStart >= charge) RedSkills.releaseThunder(this, body, now);
            method_5942().method_6340();
            return;
        }

        // Timed or staged moves lock the boss in place; only beam and sear keep it turning toward
        // the target.
        boolean committed = now < body.beamUntil || now < body.siphonUntil
                || now < body.guardUntil || now < body.redirectUntil
                || body.searStart >= 0 || body.poundStart >= 0 || body.grabStart >= 0;
        if (committed) {
            if (tracking && (now < body.beamUntil || body.searStart >= 0)) aim(target);
            method_5942().method_6340();
            return;
        }

        if (!RedHulkCore.free(this, body, now)) { method_5942().method_6340(); return; }

        // While overheated, only move 5 may start, and only within 8 blocks.
        if (now < body.overheatUntil) {
            if (tracking && method_5739(target) < 8) use(body, 5, now);
            method_5942().method_6340();
            return;
        }

        if (!tracking) { method_5728(false); return; }

        double dist = method_5739(target);
        boolean seen = method_6057(target);

        // With recover still running the boss skips move selection but keeps chasing below.
        if (recover <= 0) {
            aim(target);

            // Checks run in priority order, and the first move that starts ends the tick. Move 12
            // needs under 30% health, heat of at least 60, and not having fired before.
            if (method_6032() < method_6063() * 0.30f && !meltedOnce && body.heat >= 60
                    && ready(body, 12, now) && use(body, 12, now)) { meltedOnce = true; return; }
            if (body.heat >= 92 && ready(body, 5, now) && dist < 9 && use(body, 5, now)) return;
            // recentDamage resets so a single burst triggers move 7 only once.
            if (recentDamage > 40 && dist < 10 && field_5974.method_43048(2) == 0 && use(body, 7, now)) { recentDamage = 0; return; }
            if (body.energy >= 35 && dist < 12 && field_5974.method_43048(3) == 0 && use(body, 11, now)) return;

            // Within 4.2 blocks each of six moves gets a 1 in 9 chance. The other three picks, or
            // a move that fails to start, open a fresh punch combo.
            if (dist < 4.2) {
                int pick = field_5974.method_43048(9);
                if (pick == 0 && use(body, 3, now)) return;
                if (pick == 1 && use(body, 6, now)) return;
                if (pick == 2 && use(body, 9, now)) return;
                if (pick == 3 && use(body, 5, now)) return;
                if (pick == 4 && use(body, 8, now)) return;
                if (pick == 5 && use(body, 0, now)) return;
                combo = 0;
                punch();
                return;
            }

            // At mid range, two of six picks do nothing, and move 2 needs more than 6 blocks and
            // the ground. Any miss falls through to chasing.
            if (dist < 12 && seen) {
                int pick = field_5974.method_43048(6);
                if (pick == 0 && use(body, 0, now)) return;
                if (pick == 1 && use(body, 1, now)) return;
                if (pick == 2 && dist > 6 && method_24828() && use(body, 2, now)) return;
                if (pick == 3 && use(body, 10, now)) return;
            } else if (dist < 32 && seen) {
                int pick = field_5974.method_43048(4);
                if (pick == 0 && use(body, 4, now)) return;
                if (pick == 1 && dist < 18 && method_24828() && use(body, 2, now)) return;
                if (pick == 2 && dist < 16 && use(body, 1, now)) return;
            }
        }

        method_5728(dist > 8);
        // The path is rebuilt when the counter expires, navigation reports method_6357, or the
        // target moved more than 1.5 blocks (2.25 squared) from the last goal.
        if (--repath <= 0 || method_5942().method_6357() || goal == null || goal.method_1025(target.method_19538()) > 2.25) {
            method_5942().method_6335(target, 1.0);
            goal = target.method_19538();
            repath = 8;
        }
        method_5988().method_6226(target, 30, 30);
    }

    void punch() {
        // combo 0 to 3 maps to hits 5 to 8; higher combo values stay on 8.
        int[] hits = {5, 6, 7, 8};
        action = A_PUNCH;
        age = 0;
        field_6011.method_12778(VARIANT, hits[Math.min(combo, hits.length - 1)]);
        field_6011.method_12778(ACTION, A_PUNCH);
        // Changing SEQ alongside VARIANT lets the client restart the animation for each chained
        // punch.
        field_6011.method_12778(SEQ, ++seq);
        method_5942().method_6340();
    }

    /** Runs the current punch: lands the hit on its impact tick if the target
     *  is in front, then chains the next punch or ends the combo. */
    void punchTick() {
        int hit = variant();
        class_1309 target = method_5968();
        // Aim tracks only for the first 3 ticks, so the swing commits to a direction.
        if (target != null && age < 3) aim(target);

        if (age == AttackMotion.impact(hit) && target != null && target.method_5805()
                && method_5739(target) < 4.6) {
            var away = target.method_19538().method_1020(method_19538()).method_18805(1, 0, 1);
            // Hits only if the target's horizontal direction is more than 0.3 along the facing (a
            // dot product), or the target is nearly at the same spot.
            if (away.method_1027() < 1.0E-4
                    || away.method_1029().method_1026(class_243.method_1030(0, method_36454())) > 0.3) {
                // Hit 8, the finisher, deals 1.25 times the attribute value.
                float damage = (float) method_26825(class_5134.field_23721) * (hit == 8 ? 1.25f : 1);
                target.field_6008 = 0;
                if (target.method_5643(method_48923().method_48812(this), damage)) {
                    // The finisher pushes less forward (0.5) but lifts more (0.8); other hits push
                    // 0.9 and lift 0.2.
                    var push = class_243.method_1030(0, method_36454())
                            .method_1021(hit == 8 ? 0.5 : 0.9)
                            .method_1031(0, hit == 8 ? 0.8 : 0.2, 0);
                    target.method_18799(target.method_18798().method_1019(push));
                    RedHulkCore.motion(target);
                    // Pitch rises by 0.05 for each combo step.
                    sound(TalveVik.PUNCH_IMPACT.get(), 1, 0.8f + combo * 0.05f);
                }
            }
        }

        // Chains up to four punches while the target stays alive within 4.4 blocks. Otherwise it
        // clears the action, bumps SEQ and holds off moves for 14 ticks.
        if (age >= AttackMotion.duration(hit)) {
            combo++;
            if (combo < 4 && target != null && target.method_5805() && method_5739(target) < 4.4) {
                punch();
            } else {
                action = A_NONE;
                field_6011.method_12778(ACTION, A_NONE);
                field_6011.method_12778(SEQ, ++seq);
                recover = 14;
            }
        }
    }

    void sound(class_3414 sound, float volume, float pitch) {
        // Plays at about head height, 1.6 blocks up.
        method_37908().method_43128(null, method_23317(), method_23318() + 1.6, method_23321(), sound, class_3419.field_15251, volume, pitch);
    }

    @Override public boolean method_6121(class_1297 target) { return false; }

    /**
     * lastHurt and recentDamage change only when the superclass call returns true.
     */
    @Override public boolean method_5643(class_1282 source, float amount) {
        boolean hit = super.method_5643(source, amount);
        if (hit) {
            lastHurt = field_6012;
            recentDamage += amount;
        }
        return hit;
    }

    @Override public class_4048 method_18377(class_4050 pose) {
        return class_4048.method_18384(WIDTH, HEIGHT);
    }

    @Override protected float method_18394(class_4050 pose, class_4048 dimensions) {
        // With HEIGHT 3.2, the first term is 3.1, so the result is 2.88.
        return Math.min(dimensions.field_18068 - 0.1f, 2.88f);
    }

    @Override protected void method_5958() {
        super.method_5958();
        // After 300 ticks without damage, and with no target and below maximum, it calls
        // method_6025(10) every 20 ticks.
        if (field_6012 - lastHurt > 300 && field_6012 % 20 == 0 && method_6032() < method_6063() && method_5968() == null) {
            method_6025(10);
        }
    }

    @Override public void method_5650(class_1297.class_5529 reason) {
        // Server-side, the Body entry is released whenever the mob is removed.
        if (!method_37908().field_9236) RedHulkCore.forget(this);
        super.method_5650(reason);
    }

    @Override public void method_6078(class_1282 source) {
        super.method_6078(source);
        if (method_37908() instanceof class_3218 level) {
            RedHulkCore.forget(this);
            // Four effects are stacked from 1 to 2.5 blocks up, 0.5 apart.
            for (int i = 0; i < 4; i++) RedHulkCore.fx(level, 1, this,
                    method_19538().method_1031(0, 1 + i * 0.5, 0), 1, 60f, 0, 0);
            sound(TalveVik.ROAR.get(), 3, 0.55f);
            // The message reaches players inside the bounding box grown by 48 in each direction.
            for (class_3222 viewer : level.method_18467(class_3222.class, method_5829().method_1014(48))) {
                viewer.method_43496(class_2561.method_43470("The red giant collapses. Thunderbolt Ross won't forget this.")
                        .method_27695(class_124.field_1079, class_124.field_1056));
            }
        }
    }

    @Override public void method_5837(class_3222 player) { super.method_5837(player); bar.method_14088(player); }

    @Override public void method_5742(class_3222 player) { super.method_5742(player); bar.method_14089(player); }

    @Override protected class_3414 method_5994() { return null; }

    @Override protected class_3414 method_6011(class_1282 source) { return class_3417.field_15007; }

    @Override protected class_3414 method_6002() { return class_3417.field_15146; }

    /**
     * Pitch is between 0.55 and 0.65.
     */
    @Override public float method_6017() { return 0.55f + field_5974.method_43057() * 0.1f; }

    @Override protected void method_5712(class_2338 pos, class_2680 state) {
        class_2498 sound = state.method_26231();
        method_5783(class_3417.field_14929, method_5624() ? 0.9f : 0.6f, 0.6f + field_5974.method_43057() * 0.1f);
        method_5783(sound.method_10594(), sound.method_10597() * 0.8f, sound.method_10599() * 0.6f);
    }

    @Override public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (caller != null) tag.method_25927("Caller", caller);
        tag.method_10556("Melted", meltedOnce);
    }

    @Override public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_25928("Caller")) caller = tag.method_25926("Caller");
        meltedOnce = tag.method_10577("Melted");
    }

    @Override public boolean method_5974(double dist) { return false; }
}
