package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.FastVertex;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusBrute;
import com.talvevik.amadeus.AmadeusMoves;
import com.talvevik.amadeus.AmadeusNet;
import com.talvevik.redhulk.RedMorph;
import com.talvevik.redhulk.client.RedHulkClient;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7833;

import org.joml.Quaternionf;

/** Amadeus client: circuit skin rendering, shared move state and the local player's movement motors. */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AmadeusClient {

    public static final class_2960 CIRCUITS = new class_2960("talvevik", "textures/amadeus_circuit_line.png");

    /** Outward normal of faces 0=-z 1=+z 2=-x 3=+x 4=top. */
    static final float[][] FACE_N = {
            {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}, {0, 1, 0}};

    /** Bright green for the unleashed form. */
    public static final float[] UNLEASHED = {0.32f, 0.95f, 0.38f};

    /** Per-player move animation state, filled from AmadeusNet syncs. */
    static final Map<Integer, State> STATES = new HashMap<>();

    /** World the state map belongs to; reset on world change. */
    static Object level;

    /** Growth beats: ticks after transforming at which each quarter of the growth starts. */
    static final float[] GROW_BEATS = {0f, 3.5f, 7f, 10.5f};

    static {
        // Move sync: latch start time and yaw when a new action begins, stamp overdrive edges.
        AmadeusNet.sync = sync -> {
            // A first sync for an id creates a state with flags 0, so an overdrive bit in it
            // registers as a fresh start.
            State s = STATES.computeIfAbsent(sync.entity(), i -> new State());
            long now = ClientMoveClock.local();
            // Only a new sequence restarts the animation. Repeated syncs of the same action just
            // refresh the fields, so start and yaw0 stay latched.
            if (sync.seq() != s.seq) {
                // Back-dating by the reported age keeps a late sync in step: a sync arriving with
                // age 3 starts the action 3 ticks ago on the local clock.
                s.start = now - sync.age();
                class_310 mc = class_310.method_1551();
                class_1297 e = mc.field_1687 == null ? null : mc.field_1687.method_8469(sync.entity());
                // yaw0 stays NaN when the entity isn't loaded, and every reader falls back to the
                // live yaw in that case.
                s.yaw0 = e == null ? Float.NaN
                        : e instanceof class_1657 pl ? pl.method_36454() : e.method_36454();
            }
            boolean wasOd = (s.flags & 0x40) != 0;
            boolean isOd = (sync.flags() & 0x40) != 0;
            s.seq = sync.seq();
            s.action = sync.action();
            s.flags = sync.flags();
            s.target = sync.target();
            s.data = sync.data();
            if (wasOd != isOd) {
                if (isOd) {
                    s.odSince = now;
                } else {
                    s.odEnd = now;
                }
                // Overdrive changes the body size: refresh the player's dimensions.
                class_310 mc = class_310.method_1551();
                if (mc.field_1687 != null && mc.field_1687.method_8469(sync.entity()) instanceof class_1657 pl) {
                    pl.method_18382();
                }
            }
        };
        AmadeusNet.fx = AmadeusFx::receive;
        AmadeusNet.scan = AmadeusScan::receive;
        AmadeusNet.mind = MathHud::receive;
        AmadeusNet.wrist = WristScreen::receive;
        AmadeusNet.voice = HulkSideClient::voice;
        MindHolo.init();
        WristWorld.init();
        // Reads bit 64, the same 0x40 overdrive bit the sync stamps.
        AmadeusBrute.clientOverdrive = p -> on(p.method_5628(), 64);
    }

    /**
     * Times are on ClientMoveClock.local(), and the -1000 defaults make untouched timers read as
     * long past.
     */
    public static final class State {
        public int action;
        /** Sync sequence of the current action. */
        public int seq = -1;
        /** Active status bits (0x40 = overdrive). */
        public int flags;
        /** Entity id of the action's target (-1 none). */
        public int target = -1;
        /** Per-action data from the sync. */
        public int data;
        /** Local clock time the current action started (local now minus the server-reported age). */
        public long start = -1000L;
        /** Local time the player transformed / reverted. */
        public long hulkSince = -1000L;
        public long humanSince = -1000L;
        /** Local times overdrive began / ended. */
        public long odSince = -1000L;
        public long odEnd = -1000L;
        /** Local time of the last dodge reaction. */
        public long dodgeAt = -1000L;
        /** Local time of the last swat reaction. */
        public long swatAt = -1000L;
        public int dodgeSide;
        public int swatSide;
        public boolean hulk;
        /** Yaw latched when the current action began, so actions don't swivel with the cursor. */
        public float yaw0 = Float.NaN;
        /** Fist anchors (right/left), set by anchor(). */
        public class_243 fistR, fistL;
        /** Eye anchors (right/left), set by anchor() kind 2/3. */
        public class_243 eyeR, eyeL;
        /** Divekick landing point, set by dive(); the owner's client steers toward it. */
        public class_243 diveTo;
        /** Local time the anchors were last set. */
        public long anchorAt = -1000L;
        /** Divekick arc height and duration. */
        public double diveH, diveT;
        /** Start position, latched once per action seq. */
        public class_243 moveFrom;
        /**
         * Sequence that moveFrom was last latched for.
         */
        public int moveSeq = -1;
    }

    private AmadeusClient() {}

    /** Draws glowing circuit traces on the five visible faces of the box min..max,
     *  laid out from a seed of the name and the box position. */
    public static void circuits(String name, float[] min, float[] max, class_4587 ms, class_4588 out, float time) {
        float dx = max[0] - min[0];
        float dy = max[1] - min[1];
        float dz = max[2] - min[2];
        // Too thin or too small to carry traces.
        if (Math.min(dx, Math.min(dy, dz)) < 0.9f || dx * dy + dy * dz + dx * dz < 14f) return;
        // Seeding from the name and the box corner gives the same layout on every frame; only the
        // brightness pulse moves with time. Adding, removing or reordering any random draw below
        // reshuffles every layout.
        class_5819 rng = class_5819.method_43049(name.hashCode() * 31L
                + (long) (min[0] * 7f + min[1] * 13f + min[2] * 17f));
        class_4587.class_4665 entry = ms.method_23760();
        for (int face = 0; face < 5; face++) {
            float[] n = FACE_N[face];
            // Faces 0 and 1 span x by y, faces 2 and 3 span z by y, and the top spans x by z,
            // matching the axes facePoint uses.
            float w = n[0] != 0 ? dz : dx;
            float h = n[1] != 0 ? dz : dy;
            if (w < 1.2f || h < 1.2f) continue;
            // One trace per face plus one per 30 square units, capped at four in all; a 6x5 face
            // gets 2.
            int traces = 1 + (int) Math.min(3f, w * h / 30f);
            for (int k = 0; k < traces; k++) {
                float u = rng.method_43057() * w;
                float v = rng.method_43057() * h;
                boolean alongU = rng.method_43056();
                int bends = 2 + rng.method_43048(3);
                float phase = rng.method_43057() * 6f;
                for (int b = 0; b < bends; b++) {
                    // Each leg runs 25% to 65% of the face side in a random direction. It is
                    // clamped to stay 0.3 from the edges, and legs alternate between u and v.
                    float len = (alongU ? w : h) * (0.25f + rng.method_43057() * 0.4f)
                            * (rng.method_43056() ? 1 : -1);
                    float u2 = alongU ? class_3532.method_15363(u + len, 0.3f, w - 0.3f) : u;
                    float v2 = alongU ? v : class_3532.method_15363(v + len, 0.3f, h - 0.3f);
                    // Brightness pulse running along the trace.
                    seg(entry, out, min, max, face, u, v, u2, v2, 0.3f,
                            0.45f + 0.55f * Math.max(0f, class_3532.method_15374(time * 0.35f - b * 1.3f + phase)));
                    u = u2;
                    v = v2;
                    alongU = !alongU;
                }
                // End pad.
                seg(entry, out, min, max, face, u - 0.3f, v, u + 0.3f, v, 0.6f, 1f);
            }
        }
    }

    /** Point (u, v) on a face, pushed slightly outward. */
    static float[] facePoint(float[] min, float[] max, int face, float u, float v) {
        // Lifting the quad slightly off the surface keeps it from fighting the face beneath it for
        // depth.
        float off = 0.035f;
        return switch (face) {
            case 0 -> new float[]{min[0] + u, min[1] + v, min[2] - off};
            case 1 -> new float[]{min[0] + u, min[1] + v, max[2] + off};
            case 2 -> new float[]{min[0] - off, min[1] + v, min[2] + u};
            case 3 -> new float[]{max[0] + off, min[1] + v, min[2] + u};
            default -> new float[]{min[0] + u, max[1] + off, min[2] + v};
        };
    }

    /** One full-bright quad of trace from (u0, v0) to (u1, v1), drawn on both sides. */
    static void seg(class_4587.class_4665 entry, class_4588 out, float[] min, float[] max, int face, float u0,
            float v0, float u1, float v1, float width, float bright) {
        float du = u1 - u0;
        float dv = v1 - v0;
        float len = class_3532.method_15355(du * du + dv * dv);
        // Legs a clamp left at zero length are skipped, which also keeps the division below
        // finite.
        if (len < 0.01f) return;
        // (pu, pv) is the unit perpendicular scaled to half the width. A leg from (0,0) to (2,0)
        // at width 0.3 gives (0, 0.15), a quad 0.3 wide.
        float pu = -dv / len * width * 0.5f;
        float pv = du / len * width * 0.5f;
        float[][] pts = {facePoint(min, max, face, u0 - pu, v0 - pv), facePoint(min, max, face, u1 - pu, v1 - pv),
                facePoint(min, max, face, u1 + pu, v1 + pv), facePoint(min, max, face, u0 + pu, v0 + pv)};
        float[][] uv = {{0f, 0f}, {1f, 0f}, {1f, 1f}, {0f, 1f}};
        float[] n = FACE_N[face];
        for (int k = 0; k < 4; k++) {
            FastVertex.put(out, entry.method_23761(), entry.method_23762(), pts[k][0], pts[k][1], pts[k][2],
                    bright, bright, bright, 1f, uv[k][0], uv[k][1], class_4608.field_21444, 15728880, n[0], n[1], n[2]);
        }
        // Back side: reversed winding, flipped normal.
        for (int k = 3; k >= 0; k--) {
            FastVertex.put(out, entry.method_23761(), entry.method_23762(), pts[k][0], pts[k][1], pts[k][2],
                    bright, bright, bright, 1f, uv[k][0], uv[k][1], class_4608.field_21444, 15728880, -n[0], -n[1],
                    -n[2]);
        }
    }

    /** Wraps a vertex consumer so every colour passed through is scaled by k (clamped to 0..1). */
    public static class_4588 dim(class_4588 out, float k) {
        // Clamping here keeps scaled integer colours within their original range; the Dim
        // constructor itself does not clamp.
        return new Dim(out, class_3532.method_15363(k, 0f, 1f));
    }

    /**
     * Null for ids with no state yet.
     */
    public static State state(int entityId) { return STATES.get(entityId); }

    /** Whether a status flag bit is currently set on the player (local state). */
    public static boolean on(int entityId, int flag) {
        State s = STATES.get(entityId);
        return s != null && (s.flags & flag) != 0;
    }

    /** Local elapsed ticks of the current action for a player, plus partial tick. */
    public static float age(State s, float partial) {
        return (com.talvevik.ClientMoveClock.local() - s.start) + partial;
    }

    /** The action a player is currently in (its elapsed ticks go to ageOut[0]), or 0. */
    public static int action(class_1657 player, float partial, float[] ageOut) {
        State s = STATES.get(player.method_5628());
        if (s == null || s.action == 0) return 0;
        float a = age(s, partial);
        // The action stays reported for 6 ticks past its length. A negative age, with the start
        // still ahead of the local clock, also reads as no action.
        if (a < 0 || a >= AmadeusMoves.LENGTH[s.action] + 6) return 0;
        ageOut[0] = a;
        return s.action;
    }

    /** Smoothstep of t between a and b. */
    static float smoothstep(float t, float a, float b) {
        // The floor on b - a keeps the division finite when both edges are equal.
        float x = class_3532.method_15363((t - a) / Math.max(0.001f, b - a), 0, 1);
        return x * x * (3 - 2 * x);
    }

    /** Overdrive blend 0..1: eases in over 10 ticks when it starts, out over 10 ticks when it ends. */
    public static float overdrive(class_1657 p, float partial) {
        State s = STATES.get(p.method_5628());
        if (s == null) return 0;
        float now = com.talvevik.ClientMoveClock.local() + partial;
        // With the default odEnd of -1000, a state that never saw overdrive returns 0 below.
        if ((s.flags & 0x40) != 0) return smoothstep(now - s.odSince, 0, 10);
        return 1 - smoothstep(now - s.odEnd, 0, 10);
    }

    /** Hulk body scale: grows from 0.58 to full over four eased beats after transforming,
     *  swelling further with a slight pulse in overdrive. */
    public static float scale(class_1657 p, float partial) {
        State s = STATES.get(p.method_5628());
        if (s == null) return 1;
        float t = (com.talvevik.ClientMoveClock.local() - s.hulkSince) + partial;
        float fill = 0f;
        for (float beat : GROW_BEATS) {
            // Each beat eases over 3 ticks, so growth finishes 13.5 ticks after transforming.
            // Example: at t = 5 the beats give 1 + 0.5 + 0 + 0, so fill is 0.375 and scale is
            // 0.7375.
            float u = class_3532.method_15363((t - beat) / 3f, 0, 1);
            fill += u * u * (3 - 2 * u);
        }
        fill /= GROW_BEATS.length;
        // Full size while morphing or long after transforming.
        if (RedMorph.morphing(p) || t > 200f) fill = 1;
        float scale = 0.58f + 0.42f * fill;
        // Overdrive: a swell plus a slight breathing pulse.
        float od = overdrive(p, partial);
        // At full overdrive the body is about 16% larger, and the pulse adds up to 1.2% either way
        // on top.
        scale *= 1f + 0.15999997f * od;
        scale *= od > 0 ? 1f + 0.012f * class_3532.method_15374((p.field_6012 + partial) * 0.6f) * od : 1f;
        return scale;
    }

    /** Body yaw during Hulk actions 30-38: grab (32) and clash (34) hold the latched yaw,
     *  the others follow the live rotation. */
    public static float facing(class_1657 p, float partial, float body) {
        State s = STATES.get(p.method_5628());
        if (s == null || !s.hulk) return body;
        float a = age(s, partial);
        // Only actions 30 to 38 are handled, and only until 2 ticks past the action's length.
        if (s.action < 30 || s.action > 38 || a >= AmadeusMoves.LENGTH[s.action] + 2) return body;
        if (s.action == 34 || s.action == 32) return Float.isNaN(s.yaw0) ? body : s.yaw0;
        return class_3532.method_17821(partial, p.field_5982, p.method_36454()); // live rotation.
    }

    /** Whole-body overlay rotations for Hulk actions: spin (31), suplex flip (32),
     *  clash twist (34), lean (35) and a full flip (37). */
    public static void body(class_1657 p, class_4587 m, float partial, float eye) {
        State s = STATES.get(p.method_5628());
        if (s == null || !s.hulk) return;
        float a = age(s, partial);
        switch (s.action) {
            case 31 -> {                                        // one full spin
                // g only gates the rotation. The spin itself completes at tick 36, one full turn,
                // so the body ends facing where it began.
                float g = smoothstep(a, 31, 35) * (1 - smoothstep(a, 37, 40));
                if (g > 0) m.method_22907(class_7833.field_40716.rotationDegrees(360f * smoothstep(a, 31, 36)));
            }
            case 32 -> {                                        // suplex flip, then ease back
                // Up to tick 27 the angle comes from AmadeusBrute.suplexAngle. From 27 to 30 it
                // holds 70, then eases back to 0 by tick 44.
                float flip = a <= 27f ? AmadeusBrute.suplexAngle(a) : 70f * (1f - smoothstep(a, 30f, 44f));
                if (flip <= 0f) return;
                m.method_22907(class_7833.field_40714.rotationDegrees(flip));
            }
            case 34 -> {                                        // clash: three accelerating turns,
                // then a fading shake.
                if (a < 8 || a > 64) return;
                float uu = class_3532.method_15363((a - 8f) / 42f, 0, 1);
                // Turns up to 1080 degrees (three turns) over ticks 8 to 50, accelerating. At tick
                // 29, uu = 0.5 and the push is about 369 degrees. victim() uses the same curve for
                // the thrown victim's axis, so change both together.
                float push = 1080f * (float) Math.pow(uu, 1.55);
                float tilt = a > 50f
                        ? class_3532.method_15374((a - 50f) * 0.8f) * 8f * (1f - smoothstep(a, 50, 64)) : 0f;
                m.method_22907(class_7833.field_40716.rotationDegrees(-push + tilt));
                // Slight forward tilt while turning.
                if (uu > 0f && uu < 1f) {
                    // Peaks at 10 degrees halfway through the turning, at tick 29.
                    float tighten = class_3532.method_15374(uu * 3.1415927f);
                    m.method_22907(class_7833.field_40714.rotationDegrees(10f * tighten));
                }
            }
            case 35 -> {                                        // brief lean
                float g = smoothstep(a, 11, 16) * (1 - smoothstep(a, 19, 22));
                m.method_22907(class_7833.field_40714.rotationDegrees(-30f * g));
            }
            case 37 -> {                                        // one full flip over 14 ticks
                float u = class_3532.method_15363(a / 14f, 0, 1);
                m.method_22907(class_7833.field_40714.rotationDegrees(-360f * smoothstep(u, 0, 1)));
            }
            default -> {
            }
        }
    }

    /** Hulk attack clicks that hit no entity get an aim-assist target, limited by the
     *  distance to a targeted block. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void click(InputEvent.InteractionKeyMappingTriggered e) {
        // HIGH priority runs this ahead of normal-priority listeners, so they see the replaced hit
        // target.
        class_310 mc = class_310.method_1551();
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1687 == null || !e.isAttack() || e.isCanceled() || !Amadeus.hulk(p)
                || mc.field_1765 instanceof class_3966) return;
        // The assist reach is the distance from the player to a targeted field_1332 hit, and
        // unlimited otherwise.
        double reach = mc.field_1765 != null && mc.field_1765.method_17783() == class_239.class_240.field_1332
                ? mc.field_1765.method_17784().method_1022(p.method_33571()) : Double.MAX_VALUE;
        class_1309 assist = RedHulkClient.assist(p, reach);
        if (assist != null) mc.field_1765 = new class_3966(assist);
    }

    /** Stores a fist (0 right, 1 left) or eye (2 right, 3 left) anchor for a player. */
    public static void anchor(class_1657 player, int kind, class_243 p) {
        State s = STATES.computeIfAbsent(player.method_5628(), i -> new State());
        switch (kind) {
            case 0 -> s.fistR = p;
            case 1 -> s.fistL = p;
            case 2 -> s.eyeR = p;
            // Any kind other than 0 to 2 is stored as the left eye.
            default -> s.eyeL = p;
        }
        // anchorAt is shared, so setting any one kind keeps all four anchors counted as fresh.
        s.anchorAt = com.talvevik.ClientMoveClock.local();
    }

    /** The fist anchor if it was set within the last 2 ticks, else null. */
    public static class_243 fist(class_1657 player, boolean right, float partial) {
        State s = STATES.get(player.method_5628());
        // Anchors older than 2 ticks read as missing once anchor() stops being called.
        if (s == null || com.talvevik.ClientMoveClock.local() - s.anchorAt > 2) return null;
        return right ? s.fistR : s.fistL;
    }

    /** Records a swat (or otherwise a dodge) reaction and its side. */
    public static void reaction(int entityId, boolean swat, int side) {
        State s = STATES.computeIfAbsent(entityId, i -> new State());
        long now = com.talvevik.ClientMoveClock.local();
        if (swat) {
            s.swatAt = now;
            s.swatSide = side;
        } else {
            s.dodgeAt = now;
            s.dodgeSide = side;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Entity ids belong to a world, so all per-entity state and effects are cleared when the
        // world changes.
        if (mc.field_1687 != level) {
            level = mc.field_1687;
            STATES.clear();
            AmadeusFx.clear();
            AmadeusScan.clear();
            GeniusFx.clear();
            HulkSideClient.clear();
            WristScreen.DUMMIES.clear();
        }
        if (mc.field_1687 == null) return;
        // Every 100 world ticks, states of entities no longer in the world are dropped.
        if (mc.field_1687.method_8510() % 100 == 0) STATES.keySet().removeIf(i -> mc.field_1687.method_8469(i) == null);
        if (!mc.method_1493()) {
            AmadeusFx.tick();
            GeniusFx.tick();
        }
        long now = com.talvevik.ClientMoveClock.local();
        // Track transform / revert times for every player.
        for (class_742 pe : mc.field_1687.method_18456()) {
            boolean hulk = Amadeus.hulk(pe);
            State s = STATES.get(pe.method_5628());
            if (s == null) {
                // A player seen untransformed and without a state gets none here. Otherwise,
                // states come from syncs, anchors, reactions and dives.
                if (!hulk) continue;
                s = new State();
                STATES.put(pe.method_5628(), s);
                s.hulk = true;
                s.hulkSince = now - 100;   // already transformed when first seen: skip the growth.
                continue;
            }
            if (hulk != s.hulk) {
                s.hulk = hulk;
                if (hulk) {
                    s.hulkSince = now;
                } else {
                    s.humanSince = now;
                }
            }
        }
        // Runs after the transform tracking, so steer sees this tick's Hulk state.
        steer(mc);
    }

    /** Per rendered frame: pin held victims to their grabber. */
    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent e) {
        // Pinning at the start of the frame places held victims before they are drawn.
        if (e.phase != TickEvent.Phase.START) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null && !mc.method_1493()) held(mc, e.renderTickTime);
    }

    /** Rocket carry for the local player: data 1 cancels it and damps velocity,
     *  otherwise the player is carried along (a, b, c). */
    static void rocket(AmadeusNet.Fx p) {
        var mcx = class_310.method_1551();
        if (mcx.field_1724 == null || p.entity() != mcx.field_1724.method_5628()) return;
        // Data 1 cancels a running carry and keeps only 20% of the current velocity.
        if (p.data() == 1) { rocketDir = null;
            mcx.field_1724.method_18799(mcx.field_1724.method_18798().method_1021(0.2)); return; }
        rocketDir = new class_243(p.a(), p.b(), p.c());
        rocketAt = com.talvevik.ClientMoveClock.local();
    }

    /** Grapple pull of the local player toward the hook point (a, b, c); data 0 only. */
    static void grapple(AmadeusNet.Fx p) {
        var mcx = class_310.method_1551();
        if (mcx.field_1724 == null || p.entity() != mcx.field_1724.method_5628() || p.data() != 0) return;
        grappleTo = new class_243(p.a(), p.b(), p.c());
        grappleAt = com.talvevik.ClientMoveClock.local();
    }

    /** Sky-step: horizontal carry direction and start time. */
    static class_243 stepDir;
    static long stepAt = -1000L;

    /** Rocket carry direction and start time. */
    static class_243 rocketDir;
    static long rocketAt = -1000L;

    static void step(AmadeusNet.Fx p) {
        var mcx = class_310.method_1551();
        if (mcx.field_1724 == null || p.entity() != mcx.field_1724.method_5628()) return;
        stepDir = new class_243(p.a(), 0, p.c());
        stepAt = com.talvevik.ClientMoveClock.local();
    }

    /** The local player's carry motors (grapple pull, rocket, sky-step), run each client tick from steer(). */
    static void glide(class_310 mcx) {
        var p = mcx.field_1724; long t = com.talvevik.ClientMoveClock.local();
        // Each motor overwrites velocity in this order, so when several run at once the last one
        // wins.
        if (grappleTo != null) {
            long el = t - grappleAt; var d = grappleTo.method_1020(p.method_19538()); double len = d.method_1033();
            // The pull ends after 26 ticks or within 1.4 of the hook, keeping 35% of the velocity
            // plus a 0.2 upward hop.
            if (el > 26 || len < 1.4) { grappleTo = null;
                p.method_18799(p.method_18798().method_1021(0.35).method_1031(0, 0.2, 0)); }
            else if (el >= 3) { p.method_18799(d.method_1021(Math.min(Math.min(1.75, 0.45 + (el - 3) * 0.16), len) / len));
                p.field_6017 = 0f; }
        }
        if (rocketDir != null) {
            // Ticks 0 to 3 brake, ticks 4 to 9 move at 1.6 times rocketDir, ticks 10 to 12 at 0.7,
            // then the carry ends.
            long el = t - rocketAt;
            if (el > 12) { rocketDir = null; }
            // Rocket: override velocity and reset fall distance, fast at first then slower.
            else if (el >= 4) { p.method_18799(rocketDir.method_1021(el < 10 ? 1.6 : 0.7)); p.field_6017 = 0f; }
            else p.method_18799(p.method_18798().method_18805(0.3, 1.0, 0.3)); // brake horizontal velocity first
        }
        if (stepDir != null) {
            // Ticks 0 to 2 move at 1.15 times stepDir, ticks 3 to 5 at 0.45, then the step ends.
            // Vertical velocity is otherwise kept.
            long el = t - stepAt; if (el > 5) { stepDir = null; }
            else { double v = el < 3 ? 1.15 : 0.45; // a flat step: only the first tick adds a small lift.
                   p.method_18800(stepDir.field_1352 * v, Math.max(p.method_18798().field_1351,
                       el == 0 ? 0.12 : p.method_18798().field_1351), stepDir.field_1350 * v); p.field_6017 = 0f; }
        }

    }

    static class_243 grappleTo;
    static long grappleAt = -1000L;

    /** Stores the divekick landing point, arc height and duration for a player. */
    public static void dive(int entityId, class_243 to, double h, double t) {
        State s = STATES.computeIfAbsent(entityId, i -> new State());
        s.diveTo = to; s.diveH = h; s.diveT = t;
    }

    /** Owner-side motors, once per client tick: the divekick (37) follows a parabola to the
     *  landing point, then drops; the charge (35) carries toward the target, then drops. */
    static void steer(class_310 mcx) {
        var p = mcx.field_1724; if (p == null) return;
        // glide runs before the Hulk check, so its carries go on whatever the local player's form.
        glide(mcx);
        State s = STATES.get(p.method_5628());
        if (s == null || !s.hulk) return;
        float t = com.talvevik.ClientMoveClock.local() - s.start;
        if (s.action == 37 && s.diveTo != null) {
            // moveFrom is latched once per action seq, so later ticks interpolate from the takeoff
            // point rather than the current position.
            if (s.moveSeq != s.seq) { s.moveSeq = s.seq; s.moveFrom = p.method_19538(); }
            // The +1 aims each tick at where the player should be one tick later. The floor of 1
            // on diveT keeps the division finite. Example: diveT 10, diveH 3 and t 4 give q = 0.5,
            // the arc's top, 3 above the straight line.
            double q = Math.min(1, (t + 1f) / Math.max(1, s.diveT));
            if (q < 1) {
                p.method_18799(s.moveFrom.method_35590(s.diveTo, q).method_1031(0,
                    4 * s.diveH * q * (1 - q), 0).method_1020(p.method_19538()));
            } else if (!p.method_24828()) {
                // Arc done: drop straight down until grounded.
                p.method_18800(0, -1.2, 0);
            }
            p.field_6017 = 0f;
        }
        // Charge: carried from the start point toward the target while rising, then a short
        // hover and a hard drop.
        if (s.action == 35) {
            if (t >= 9 && t < 19) {
                // The start point is latched at tick 9, when the carry begins, not at the action's
                // start.
                if (s.moveSeq != s.seq) { s.moveSeq = s.seq; s.moveFrom = p.method_19538(); }
                // dq runs 0.1 to 1.0 over ticks 9 to 18. The horizontal carry arrives at dq = 2/3,
                // and the rise eases out to 9.4 above the start. At tick 13, dq = 0.5 puts the
                // player 75% of the way over and 7.05 up.
                double dq = (t - 9 + 1) / 10.0; double rise = 1 - (1 - dq) * (1 - dq);
                class_1297 tgt = mcx.field_1687.method_8469(s.target);
                // Prefer the latched yaw, fall back to the live one.
                var fwd = Float.isNaN(s.yaw0) ? yawVec(p.method_36454()) : yawVec(s.yaw0);
                // Stop just short of the target, or stay put without one.
                var to = tgt == null ? s.moveFrom : new class_243(
                    tgt.method_23317(), s.moveFrom.field_1351, tgt.method_23321()).method_1020(fwd.method_1021(
                    1.4 + tgt.method_17681() * 0.5));
                // Velocity is set to the next point on the path minus the current position, so
                // each tick lands the player on the path.
                p.method_18799(s.moveFrom.method_35590(to, Math.min(1, dq * 1.5))
                    .method_1031(0, 9.4 * rise, 0).method_1020(p.method_19538()));
            } else if (t >= 19 && t < 21) {
                p.method_18800(0, 0.02, 0);
            } else if (t >= 21 && !p.method_24828()) {
                p.method_18800(0, -1.5, 0);
            }
            p.field_6017 = 0f;
        }
    }

    /** Forward unit for a yaw (x = -sin, z = cos), y = 0. */
    static class_243 yawVec(float yaw) {
        // Yaw is in degrees, and r is the same angle in radians.
        float r = yaw * 0.017453292f;
        return new class_243(-class_3532.method_15374(r), 0, class_3532.method_15362(r));
    }

    /** Moves each held victim (actions 32-34) to the hold point AmadeusBrute.held computes. */
    static void held(class_310 mc, float partial) {
        for (var e : STATES.entrySet()) {
            var st = e.getValue();
            if (st.hulk && st.target >= 0 && (st.action == 32 || st.action == 33 || st.action == 34)
                    && mc.field_1687.method_8469(e.getKey()) instanceof class_1657 gp
                    && mc.field_1687.method_8469(st.target) instanceof class_1309 victim) {
                float a = com.talvevik.ClientMoveClock.local() - st.start + partial;
                var gfwd = Float.isNaN(st.yaw0) ? yawVec(gp.method_36454()) : yawVec(st.yaw0);
                class_243 pos = AmadeusBrute.held(st.action, a, gp.method_30950(partial), gfwd,
                        yawVec(gp.method_5705(partial)), gp.method_17682(), victim.method_17682(),
                        victim.method_17681());
                // A null hold point leaves the victim where it is this frame.
                if (pos == null) continue;
                victim.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
                // Also overwrite the previous positions so no interpolation lag shows.
                victim.field_6014 = pos.field_1352;
                victim.field_6036 = pos.field_1351;
                victim.field_5969 = pos.field_1350;
                victim.field_6038 = pos.field_1352;
                victim.field_5971 = pos.field_1351;
                victim.field_5989 = pos.field_1350;
                victim.method_5759(pos.field_1352, pos.field_1351, pos.field_1350, victim.method_36454(),
                        victim.method_36455(), 1, false);
            }
        }
    }

    /** Tilts a held victim's model about its middle: suplex (32), crunch (33) and spin throw (34). */
    public static void victim(class_1309 held, class_4587 ms, float bodyYaw, float partial) {
        if (STATES.isEmpty()) return;
        var mc = class_310.method_1551();
        for (var e : STATES.entrySet()) {
            var st = e.getValue();
            // The first Hulk holding this entity in actions 32 to 34 decides the tilt, and the
            // method returns after applying it.
            if (st.target != held.method_5628() || !st.hulk || (st.action != 32
                    && st.action != 33 && st.action != 34)) continue;
            var g = mc.field_1687.method_8469(e.getKey());
            if (!(g instanceof class_1657 gp)) return;
            float a = com.talvevik.ClientMoveClock.local() - st.start + partial;
            var gfwd = Float.isNaN(st.yaw0) ? yawVec(gp.method_36454()) : yawVec(st.yaw0);
            float ang; class_243 axis;
            if (st.action == 32) {
                if (a < 8 || a > 29) return;
                // (-z, 0, x) is the horizontal perpendicular to the forward vector, so the victim
                // tips over forward.
                axis = new class_243(-gfwd.field_1350, 0, gfwd.field_1352);
                // 95 degrees over ticks 8 to 18, plus 1.7 times the grabber's suplex angle, held
                // at its tick-27 value.
                ang = 95f * smoothstep(a, 8, 18) + AmadeusBrute.suplexAngle(Math.min(a, 27f)) * 1.7f;
            } else if (st.action == 33) {
                // The crunch follows the grabber's live yaw.
                if (a > 16) return;
                var ev = yawVec(gp.method_5705(partial));
                axis = new class_243(-ev.field_1350, 0, ev.field_1352);
                // Swings 90 degrees over ticks 1 to 6, then 25 more by tick 15.
                ang = 90f * smoothstep(a, 1, 6) + 25f * smoothstep(a, 6, 15);
            } else {
                // Spin throw (34): the axis turns with the grabber's spin until tick 50.
                if (a > 50) return;
                double th = class_3532.method_15350((a - 8) / 42.0, 0, 1);
                var base = Float.isNaN(st.yaw0) ? gfwd : yawVec(st.yaw0);
                // Same 1080 * th^1.55 turn as the clash spin in body(), so the tilt axis stays
                // with the grabber.
                var dir = AmadeusBrute.yaw(base, 1080.0 * Math.pow(th, 1.55));
                axis = new class_243(-dir.field_1350, 0, dir.field_1352);
                // The tilt eases in over ticks 0 to 8 and reaches its full 85 degrees once th is
                // 0.5, at tick 29.
                ang = -(20f + 65f * (float) Math.min(1, th * 2)) * smoothstep(a, 0, 8);
            }
            float h = held.method_17682() * 0.5f;
            ms.method_46416(0, h, 0);
            // Undoing the body-yaw turn around the axis rotation lets the world-space axis apply
            // whichever way the model faces. The lift by h before and after keeps the pivot at
            // mid-height.
            ms.method_22907(class_7833.field_40716.rotationDegrees(-(180f - bodyYaw)));
            ms.method_22907(new Quaternionf().rotateAxis(ang * 0.017453292f,
                (float) axis.field_1352, (float) axis.field_1351, (float) axis.field_1350));
            ms.method_22907(class_7833.field_40716.rotationDegrees(180f - bodyYaw));
            ms.method_46416(0, -h, 0);
            return;
        }
    }

    /** Vertex consumer wrapper that scales every colour by k. */
    static final class Dim implements class_4588 {
        final class_4588 out;
        final float k;

        Dim(class_4588 out, float k) {
            this.out = out;
            this.k = k;
        }

        @Override
        public class_4588 method_22912(double x, double y, double z) {
            out.method_22912(x, y, z);
            return this;
        }

        @Override
        public class_4588 method_1336(int r, int g, int b, int a) {
            // Only red, green and blue are scaled; alpha passes through unchanged on every colour
            // path.
            out.method_1336(Math.round(r * k), Math.round(g * k), Math.round(b * k), a);
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            out.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_22917(int u, int v) {
            out.method_22917(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            out.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            out.method_22914(x, y, z);
            return this;
        }

        @Override
        public void method_1344() {
            out.method_1344();
        }

        @Override
        public void method_23919(float x, float y, float z, float r, float g, float b, float a, float u,
                float v, int overlay, int light, float nx, float ny, float nz) {
            out.method_23919(x, y, z, r * k, g * k, b * k, a, u, v, overlay, light, nx, ny, nz);
        }

        @Override
        public void method_22901(int r, int g, int b, int a) {
            out.method_22901(Math.round(r * k), Math.round(g * k), Math.round(b * k), a);
        }

        @Override
        public void method_35666() {
            out.method_35666();
        }
    }
}
