/*
 * Keeps the client's record of which entity plays which synced gesture, and turns that record into
 * a per-frame Pose. Incoming syncs land in POSES through the HulkGestures.receive hook set in the
 * static block. pose() reads an entry, rebuilds its age from ClientMoveClock plus the partial
 * tick, and builds a weighted Pose. When no gesture applies it falls back to rest(), which picks a
 * floating pose or an idle fidget from the FLOAT and STILL maps. The end-of-tick handler drops
 * stale entries, updates FLOAT and STILL for every player, and clears all three maps when the
 * world object changes.
 */
package com.talvevik;

import com.talvevik.amadeus.client.AmadeusPoses;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.client.RedHulkClient;
import com.talvevik.redhulk.client.RedPoses;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

/**
 * The subscriber annotation registers the static tick method on the client-side event bus, so the
 * maps below are only maintained on the client.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class InstinctClient {

    /** Who is playing what, with the moment it started on our clock. */
    static final Map<Integer, HulkGestures.Sync> POSES = new HashMap<>();
    /**
     * Holds the world object last seen by tick; a different object there means a new world, and
     * every per-entity map is cleared because entity ids from the old world no longer apply.
     */
    static Object level;

    static {
        // Each sync's start is added to ClientMoveClock.local() on arrival, so POSES always holds
        // starts on the local clock; every later age is local() minus that start.
        HulkGestures.receive = s -> {
            // Kind 0 ends the entity's gesture early and never creates an entry.
            if (s.kind() == 0) POSES.remove(s.entity());
            else POSES.put(s.entity(), new HulkGestures.Sync(
                    s.entity(), s.kind(), ClientMoveClock.local() + s.start(),
                    s.duration(), s.strength()));
        };
    }

    /** One frame of a gesture. */
    public record Pose(float weight, float knees, float lean, float shoulder,
                       float spread, float elbow, float head, int kind,
                       float rShoulder, float rSpread, float rElbow, float yaw, float twist, float roll,
                       float legL, float legR, float rYaw, float shinL, float shinR, float footL, float footR, float drop) {
        /**
         * Fills in zero shins and drop, and feet of -legL and -legR, so each foot starts out
         * angled against its own leg.
         */
        public Pose(float weight, float knees, float lean, float shoulder,
                    float spread, float elbow, float head, int kind,
                    float rShoulder, float rSpread, float rElbow, float yaw, float twist, float roll,
                    float legL, float legR, float rYaw) {
            this(weight, knees, lean, shoulder, spread, elbow, head, kind, rShoulder, rSpread, rElbow, yaw, twist, roll, legL, legR, rYaw, 0f, 0f, -legL, -legR, 0f);
        }

        /**
         * Leaves twist, roll and both legs at zero and gives the right arm the same yaw as the
         * left.
         */
        public Pose(float weight, float knees, float lean, float shoulder,
                    float spread, float elbow, float head, int kind,
                    float rShoulder, float rSpread, float rElbow, float yaw) {
            this(weight, knees, lean, shoulder, spread, elbow, head, kind, rShoulder, rSpread, rElbow, yaw, 0f, 0f, 0f, 0f, yaw);
        }

        /**
         * Copies the left shoulder, spread and elbow onto the right arm, so gestures built this
         * way are mirror-symmetric with no arm yaw.
         */
        Pose(float weight, float knees, float lean, float shoulder,
                    float spread, float elbow, float head, int kind) {
            this(weight, knees, lean, shoulder, spread, elbow, head, kind, shoulder, spread, elbow, 0f);
        }

        float shin(boolean left) {
            return left ? shinL : shinR;
        }

        float foot(boolean left) {
            return left ? footL : footR;
        }

        float armYaw(boolean left) {
            return left ? yaw : rYaw;
        }

        float leg(boolean left) {
            return left ? legL : legR;
        }

        float shoulder(boolean left) {
            // Kind 1 ignores its stored shoulder values and always uses -20 on the left and 32 on
            // the right.
            if (kind == 1) return left ? -20f : 32f;
            return left ? shoulder : rShoulder;
        }

        float spread(boolean left) {
            return left ? spread : rSpread;
        }

        float elbow(boolean left) {
            return left ? elbow : rElbow;
        }

        boolean upper() {
            return HulkGestures.upper(kind);
        }
    }

    /**
     * Zero weight and kind 0 mark "no pose"; mouth() also returns 0 for it.
     */
    static final Pose NONE = new Pose(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0);

    /** Pose while no gesture plays: floating when hanging in the air, otherwise an idle fidget. */
    static Pose rest(class_1309 e, float p) {
        // Only players get FLOAT entries in tick, so any other entity reads null here and is
        // treated as grounded.
        float[] f = FLOAT.get(e.method_5628());
        // Interpolates from the previous tick's float weight (f[1]) to the current one (f[0]) by
        // the partial tick, so the blend moves smoothly between ticks.
        float b = f == null ? 0f : class_3532.method_16439(p, f[1], f[0]);
        // The 0.01 cut-off lets the eased weight, which never quite reaches 0, hand over to the
        // idle fidget once it has decayed.
        if (b > 0.01f) return RedPoses.floating(e.field_6012 + p, b);
        return idle(e, p);
    }

    /** Tick from which each player has been standing still. */
    static final Map<Integer, Integer> STILL = new HashMap<>();
    static final int FIDGET_CYCLE = 300, FIDGET_LENGTH = 64;

    /** Per player: current and previous float weight, eased toward 1 while hanging in the air. */
    static final Map<Integer, float[]> FLOAT = new HashMap<>();

    /** What he does while nobody tells him anything: an idle, now and then. */
    static Pose idle(class_1309 e, float p) {
        // Offsetting by id times 53 puts players out of step with each other, so they don't all
        // fidget on the same tick.
        long t = e.field_6012 + e.method_5628() * 53L;
        // ph is the position inside the 300-tick cycle; only the first 64 ticks play a fidget. For
        // example, age 920 and id 0 give t 920 and ph 20, so a fidget is under way.
        int ph = (int) Math.floorMod(t, (long) FIDGET_CYCLE);
        if (ph >= FIDGET_LENGTH) return NONE;                        // most of the time: nothing

        Integer since = STILL.get(e.method_5628());
        // The cycle began at age minus ph; STILL must be at or before that tick. With age 920 and
        // ph 20 the player must have been still since tick 900 or earlier, otherwise the fidget is
        // skipped for the whole cycle.
        if (since == null || e.field_6012 - ph < since) return NONE;  // only if he has stood still since the cycle began

        float tt = ph + p;
        // w fades the fidget in over its first 10 ticks and out over its last 12.
        float w = Transformation.smooth(tt, 0, 10)
                * (1 - Transformation.smooth(tt, FIDGET_LENGTH - 12, FIDGET_LENGTH));
        // The cycle count modulo 3 rotates through the three fidgets (kinds 31, 32, 33) in turn; t
        // 920 is cycle 3, so pick 0.
        int pick = Math.floorMod(Math.floorDiv(t, (long) FIDGET_CYCLE), 3);

        if (pick == 0) {
            // go keeps only the positive half of a sine and is gated to roughly ticks 12 to 46, so
            // the arms pulse a few times in the middle of the fidget and rest at the base angles
            // otherwise.
            float go = Math.max(0f, class_3532.method_15374((tt - 12f) * 0.55f))
                    * Transformation.smooth(tt, 12f, 16f) * (1f - Transformation.smooth(tt, 40f, 46f));
            return new Pose(w, 4, -4, 52 + 2f * go, -8, 98, -12, 31, 56 + 3f * go, -10, 102 + 6f * go, 30);
        }
        if (pick == 1) {
            // This fidget rises over ticks 4 to 24, holds, and falls back over ticks 40 to 58.
            float go = Transformation.smooth(tt, 4, 24) * (1 - Transformation.smooth(tt, 40, 58));
            return new Pose(w, 2, 9 * go, -10 * go, 20 + 14 * go, 40 + 10 * go, 12 * go, 32,
                    -10 * go, 20 + 14 * go, 40 + 10 * go, 0);
        }
        float t0 = Transformation.smooth(tt, 4, 16);
        // The wobble only runs between about ticks 18 and 44, while t0 has already brought the
        // right arm to its raised angles.
        float osc = class_3532.method_15374(tt * 0.8f) * Transformation.smooth(tt, 18, 22) * (1 - Transformation.smooth(tt, 40, 44));
        return new Pose(w, 4, -2, 12, 16, 30, -6 * t0, 33,
                74 * t0 + 2 * osc, -6 * t0, 128 * t0 + 6 * osc, 22 * t0);
    }

    public static boolean playing(class_1657 p, int anim) {
        HulkGestures.Sync s = POSES.get(p.method_5628());
        if (s == null || s.kind() != anim) return false;
        // Uses whole ticks with no partial, so this matches the server's own count; entries older
        // than their duration read as not playing, even before tick removes them.
        float age = (float) (ClientMoveClock.local() - s.start());
        return age >= 0 && age < s.duration();
    }

    /** How far into the gesture we are, or -1 if not playing. */
    public static float age(class_1657 p, int anim, float partial) {
        HulkGestures.Sync s = POSES.get(p.method_5628());
        if (s == null || s.kind() != anim) return -1;
        // Returns -1 both when no entry exists and when the age falls outside [0, duration), so
        // callers can test one value.
        float age = (float) (ClientMoveClock.local() - s.start()) + partial;
        return age >= 0 && age < s.duration() ? age : -1;
    }

    /** How long the server will play it. */
    public static int duration(class_1657 p) {
        HulkGestures.Sync s = POSES.get(p.method_5628());
        // An absent entry reports 0.
        return s == null ? 0 : s.duration();
    }

    static Pose pose(class_1309 e, float partial) {
        HulkGestures.Sync s = POSES.get(e.method_5628());
        // A player who can't gesture right now shows no pose at all.
        if (e instanceof class_1657 pl && (!HulkGestures.bodied(pl) || MoveLoadout.busy(pl)
                || HulkLeap.charging(pl) || WallParkour.attached(pl))) {
            // This check comes before any sync lookup, so a stored gesture stays silent while the
            // player is busy and reappears when that ends, if its time has not yet run out.
            return NONE;
        }
        // forged is true for every non-player entity and for players in RedHulk form; only those
        // get the rest pose, and anyone else shows nothing.
        boolean forged = !(e instanceof class_1657 player && !RedHulk.form(player));
        if (s == null) return forged ? rest(e, partial) : NONE;

        float age = (float) (ClientMoveClock.local() - s.start()) + partial;
        if (age < 0 || age >= s.duration()) return forged ? rest(e, partial) : NONE;

        float t = age, total = s.duration(), str = s.strength();
        // Fade-in time depends on the gesture; every gesture fades out over its last 8 ticks.
        float sk = Transformation.smooth(t, 0, s.kind() == 43 && s.strength() >= 2 ? 0.01f
                : (s.kind() == 1 || s.kind() == 35 || s.kind() == 37 || s.kind() == 42
                || s.kind() == 47 || s.kind() == 50 || s.kind() == 40
                || (s.kind() == 52 && s.strength() >= 2)) ? 2
                : s.kind() >= 34 ? 4 : 8);
        // Multiplies in the fade-out, so sk is the weight every case passes on; a kind-43 sync
        // with strength 2 or more reaches full weight almost at once.
        sk *= 1 - Transformation.smooth(t, total - 8, total);

        // Each case builds its angles from t, the ticks since start including the partial tick;
        // kinds with no case, such as 27, 30, 49 and 54, give NONE.
        Pose f = switch (s.kind()) {
            case 1 -> new Pose(sk, 12 + 55 * str, -8 - 24 * str, -18, 12, 0, 12, s.kind());
            case 2 -> new Pose(sk, 38, -20, 35, 10, 45, -18, s.kind());
            case 3 -> new Pose(sk, 32, -24, 52, 7, 30, -24, s.kind());
            case 4 -> new Pose(sk, 85, -4, 18, 16, 20, -4, s.kind());
            case 5 -> new Pose(sk, 5, -4, 48, 8, 65, 0, s.kind());
            case 6 -> new Pose(sk, 10, -12, 38, 12, 95, 0, s.kind());
            // go moves the shoulder from 110 down to 10 and the elbow from 60 down to 0 between
            // ticks 2 and 8, then holds.
            case 7 -> { float go = Transformation.smooth(t, 2, 8);
                yield new Pose(sk, 8, -18, 110 - 100 * go, 10, 60 * (1 - go), 0, s.kind()); }
            case 8 -> new Pose(sk, 22, 6, 62 + 14 * class_3532.method_15374(t * 0.7f), 52, 85, 14, s.kind());
            case 9 ->
                    new Pose(sk, 4, -3, 10, 9, 22, 6, s.kind(), 150, 22 + 18 * class_3532.method_15374(t * 0.9f), 28, 0);
            // go follows a quarter sine over the first 10 ticks and stays at 1 after that; at t 5
            // it is sin(π/4), about 0.71.
            case 10 -> { float go = class_3532.method_15374((Math.min(1f, t / 10f)) * 3.1415927f * 0.5f);
                yield new Pose(sk, 3, -6, 26 * go, 38 * go, 88 * go, -4, s.kind(), 26 * go, 38 * go, 88 * go, -18 * go); }
            case 11 -> {
                // l and r are positive half-sines half a period apart, so the arms lift in turn,
                // one resting while the other rises.
                float l = Math.max(0, class_3532.method_15374(t * 1.25f));
                float r = Math.max(0, class_3532.method_15374(t * 1.25f + 3.1415927f));
                yield new Pose(sk, 8, 0, 30 + 28 * l, -16, 118, 0, s.kind(),
                        30 + 28 * r, -16, 118, 28);
            }
            case 12 -> { float x = Math.max(0, class_3532.method_15374(t * 1.4f));
                yield new Pose(sk, 10, 4, 48, -10, 92, 0, s.kind(),
                        44 + 18 * x, -14, 84 + 20 * x, 26); }
            case 13 -> { float go = class_3532.method_15374(t * 2.4f);
                yield new Pose(sk, 6, -10 + 3 * go, 18 + 5 * go, 16, 46, -16 + 4 * go, s.kind(),
                        18 - 5 * go, 16, 46, 0); }
            case 14 -> new Pose(sk, 6, 4, 12, 8, 24, 4, s.kind(), 88, 2, 4, 8);
            case 15 -> { float go = class_3532.method_15374(t * 0.08f);
                yield new Pose(sk, 85, -24 + 3 * go, 12, 16, 10, -30 + 2 * go, s.kind()); }
            case 16 -> { float go = class_3532.method_15374(t * 1.6f);
                yield new Pose(sk, 85, -8, 20, 16, 22, -6 + 3 * go, s.kind(),
                        98 + 8 * go, -24, 128, 0); }
            case 17 -> { float go = class_3532.method_15374(t * 0.32f);
                yield new Pose(sk, 52, -30, 22, 14, 32, -22, s.kind(), 56 + 12 * go, 4, 12, 0); }
            // The elbow wobble is added on the left and subtracted on the right, so the arms move
            // in opposition, and it only starts between ticks 6 and 14.
            case 18 -> { float wd = class_3532.method_15374(t * 3.1f) * Transformation.smooth(t, 6, 14);
                yield new Pose(sk, 22 + 3 * wd, -16, 34, -14, 80 + 7 * wd, 12, s.kind(), 34, -14, 80 - 7 * wd, 0); }
            // b uses the absolute sine at twice go's rate, so knees and head bob twice for each
            // sway of the arms.
            case 19 -> { float go = class_3532.method_15374(t * 0.26f), b = Math.abs(class_3532.method_15374(t * 0.52f));
                yield new Pose(sk, 10 + 14 * b, -3 + 5 * go, 95 + 55 * go, 34, 62, 6 + 4 * b,
                        s.kind(), 95 - 55 * go, 34, 62, 0); }
            case 20 -> { float go = Transformation.smooth(t, 0, 14), mr = class_3532.method_15374(t * 0.18f) * go;
                yield new Pose(sk, 4, 10 * go, 165 * go + 6 * mr, 22 * go, 8, 14 * go, s.kind(), 165 * go - 6 * mr, 22 * go, 8, 0); }
            case 21 -> { float go = class_3532.method_15374(t * 0.06f);
                yield new Pose(sk, 85, 16 + go, -36, 22, 4, 6, s.kind()); }
            // Blends from a hunched pose to an upright one between ticks 9 and 19; the lean jitter
            // has amplitude 3 and dies out as ease reaches 1.
            case 22 -> { float ease = Transformation.smooth(t, 9, 19), osc = class_3532.method_15374(t * 2.6f) * (1 - ease) * 3f;
                yield new Pose(sk, class_3532.method_16439(ease, 42, 8), class_3532.method_16439(ease, -34, 14) + osc,
                        class_3532.method_16439(ease, 22, -18), class_3532.method_16439(ease, -12, 62),
                        class_3532.method_16439(ease, 95, 28), class_3532.method_16439(ease, -20, 22), s.kind()); }
            case 23 -> { float go = class_3532.method_15374(t * 0.9f);
                yield new Pose(sk, 10, -36, 34 + 6 * go, -22, 72, 10, s.kind(),
                        -38 - 6 * go, 12, 44, -14); }
            // Two stages: lift raises the values over ticks 0 to 8, then chug blends them to the
            // drinking values over ticks 9 to 12.
            case 24 -> { float lift = Transformation.smooth(t, 0, 8),
                    chug = Transformation.smooth(t, 9, 12);
                // Once lift is 1 and chug 0, heave is 165; once chug reaches 1, it is 55 whatever
                // lift is. heave, roll and tilt drive both arms' shoulder, spread and elbow.
                float heave = class_3532.method_16439(chug, class_3532.method_16439(lift, 10, 165), 55);
                float tilt = class_3532.method_16439(chug, class_3532.method_16439(lift, 20, 40), 12);
                float roll = class_3532.method_16439(chug, class_3532.method_16439(lift, 10, 16), -6);
                yield new Pose(sk, class_3532.method_16439(chug, class_3532.method_16439(lift, 6, 14), 46),
                        class_3532.method_16439(chug, class_3532.method_16439(lift, 0, 10), -42),
                        heave, roll, tilt, class_3532.method_16439(chug, 8, -18), s.kind(), heave, roll, tilt, 0);
            }
            // These kinds are built in RedPoses, which also gets the value of method_5695(partial)
            // clamped to ±50.
            case 25, 26, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 50, 51, 52 ->
                    RedPoses.pose(s.kind(), t, s.duration(), s.strength(), sk,
                            class_3532.method_15363(e.method_5695(partial), -50f, 50f));
            case 28 -> { float ease = Transformation.smooth(t, 0, 6);
                yield new Pose(sk, 14 * ease, 16 * ease, -10 * ease, 76 * ease, 22 * ease, 20 * ease, s.kind()); }
            case 29 -> { float ease = Transformation.smooth(t, 0, 10), q = class_3532.method_15374(t * 2.8f) * 2 * ease;
                yield new Pose(sk, 20 * ease, 16 * ease + q, -24 * ease, 72 * ease, 42 * ease, 26 * ease, s.kind()); }
            case 53 -> { float ease = Transformation.smooth(t, 0, 8), sw = class_3532.method_15374(t * 0.12f) * 1.5f * ease;
                yield new Pose(sk, 6 * ease, -4 * ease, 166 * ease + sw, 13 * ease, 32 * ease, -14 * ease, s.kind()); }
            // These kinds are built in AmadeusPoses, which also receives the entity itself.
            case 55, 56, 57, 58, 59, 60, 61 -> AmadeusPoses.pose(e, s.kind(), t, s.duration(), s.strength(), sk);
            default -> NONE;
        };
        return f;
    }

    /** How far the mouth is open: fully for some gestures, partly for others, closed otherwise. */
    static float mouth(Pose pose) {
        int k = pose.kind();
        // Full opening follows the pose weight, so the mouth fades in and out with the gesture.
        if (k == 26 || k == 29 || k == 22 || k == 28 || k == 23 || k == 40 || k == 42
                || k == 47 || k == 44 || k == 45 || k == 48 || k == 50 || k == 51) return pose.weight();
        // These kinds open the mouth to 55% of the weight; all other kinds, NONE included, keep it
        // shut.
        if (k == 35 || k == 37 || k == 39 || k == 38 || k == 46) return pose.weight() * 0.55f;
        return 0f;
    }

    /** End of tick: drops stale gestures and updates the float and stand-still state of every player. */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Runs once per tick, after the tick's own work.
        if (e.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Compares by identity; the clearing also runs when the world becomes null, so nothing
        // carries over into a later world.
        if (level != mc.field_1687) {
            level = mc.field_1687;
            POSES.clear();
            STILL.clear();
            FLOAT.clear();
        }
        // Without field_1724 no pruning or state update runs; the maps keep their contents until a
        // tick where it is set.
        if (mc.field_1724 == null) return;
        // Drops entries whose entity is gone from the world, or whose elapsed time has passed the
        // duration; one at exactly the duration stays one more tick.
        POSES.entrySet().removeIf(en -> mc.field_1687.method_8469(en.getKey()) == null
                || ClientMoveClock.local() - en.getValue().start() > en.getValue().duration());

        for (class_742 o : (List<class_742>) (List) mc.field_1687.method_18456()) {
            // nail needs RedHulk form, flag 16384 set in RedHulkClient, method_24828 false and
            // method_5816 false.
            boolean nail = RedHulk.form(o) && RedHulkClient.on(o, 16384)
                    && !o.method_24828() && !o.method_5816();

            // Eases toward the target each tick; the previous value is kept for interpolation.
            float[] ut = FLOAT.computeIfAbsent(o.method_5628(), k -> new float[2]);
            // The value from before this tick is saved first so rest() can interpolate between the
            // two.
            ut[1] = ut[0];
            // Moves 20% of the remaining distance each tick: from 0 toward 1 it goes 0.2, 0.36,
            // 0.488. Falling from 1 it drops under the 0.01 threshold in rest() after 21 ticks,
            // since 0.8^21 is about 0.0092.
            ut[0] = class_3532.method_16439(0.2f, ut[0], nail ? 1f : 0f);

            boolean stands = RedHulk.form(o) && o.method_24828() && !o.method_5816()
                    && !o.method_18276() && !o.field_6252
                    && Math.abs(o.method_23317() - o.field_6014) + Math.abs(o.method_23321() - o.field_5969) < 0.01;
            // Moving pushes the still-since tick to the next tick; putIfAbsent keeps the first
            // tick of an unbroken still spell, which is what idle() compares against the cycle
            // start.
            if (!stands) STILL.put(o.method_5628(), o.field_6012 + 1);
            else STILL.putIfAbsent(o.method_5628(), o.field_6012);
        }
        // forget entities that are gone
        STILL.keySet().removeIf(id -> mc.field_1687.method_8469(id) == null);
        // Entries for entities no longer in the world are removed, so the maps don't grow with
        // departed ids.
        FLOAT.keySet().removeIf(id -> mc.field_1687.method_8469(id) == null);
    }
}
