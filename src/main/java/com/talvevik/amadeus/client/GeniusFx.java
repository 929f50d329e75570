/*
 * Turns effect packets into client-side visuals for a set of abilities and redraws the lasting
 * ones every frame. receive decodes each packet by its kind number and does one of three things:
 * it starts a self-contained timed animation through Vfx.timed, spawns particles through
 * AmadeusFx, or stores an entry in one of the static lists and maps. tick runs scheduled callbacks
 * and expires stored entries by comparing their tick values with AmadeusFx.now(). paint,
 * registered as a Vfx painter, reads the same collections with a clock of the current tick plus
 * the partial tick. All of this state is static and shared by the three entry points, and none of
 * it is synchronized.
 */
package com.talvevik.amadeus.client;

import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusDecoy;
import com.talvevik.amadeus.AmadeusKirby;
import com.talvevik.amadeus.AmadeusNet;
import com.talvevik.redhulk.client.vfx.Draw;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.talvevik.redhulk.client.vfx.VfxTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1058;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_583;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_922;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Client-side visual effects for the Genius abilities. */
public final class GeniusFx {

    /**
     * Colour triples in red, green, blue order from 0 to 1. They are passed by reference to the
     * drawing calls, so writing into one of these arrays would recolour every effect that uses it.
     */
    static final float[] HOLO = {0.35f, 0.95f, 1f};
    static final float[] CODE = {0.35f, 1f, 0.55f};
    static final float[] NANO = {0.75f, 0.95f, 1f};
    static final float[] MARK = {1f, 0.26f, 0.18f};
    static final float[] ALLY = {0.35f, 1f, 0.5f};
    static final float[] GAMMA = {0.4f, 1f, 0.32f};
    static final float[] LASER = {1f, 0.2f, 0.15f};
    static final float[] BEAM_HOT = {0.85f, 0.95f, 1f};
    static final float[] MOLTEN = {1f, 0.62f, 0.25f};

    /**
     * Only static members exist here, and the private constructor keeps the class from being
     * instantiated.
     */
    private GeniusFx() {}

    // ==== state ====
    record Seg(int owner, class_243 a, class_243 b, int kind, int index, long until) {}
    /**
     * Plan segments added by kind 39, each running from a to b. kind selects the extra decoration
     * in planPaint: 1 draws a turn, 2 draws a pin, and any other value draws only the dotted path.
     * index is compared with index + 1 to find the owner's following segment. until is the tick 12
     * ticks after arrival when tick drops the segment.
     */
    static final List<Seg> PLAN = new ArrayList<>();
    /**
     * A thrown ball from kind 40. start is the launch tick as a float, so a delay of a fraction of
     * a tick can be kept, and dur is the flight time in ticks. done is a one-element array so that
     * the record, whose fields cannot be reassigned, can still carry the flag balls() sets once
     * impact has played.
     */
    record Ball(int owner, class_243 a, class_243 b, int kind, float start, float dur, int hit, boolean[] done) {}
    static final List<Ball> BALLS = new ArrayList<>();
    /**
     * After-image from kind 42. It holds the captured position, the body yaw at arrival, the birth
     * tick that drives the 12-tick fade, and the swing side (0 or 1) that picks the lean direction
     * in ghost.
     */
    record Ghost(int entity, class_243 at, float yaw, long born, int side) {}
    static final List<Ghost> GHOSTS = new ArrayList<>();
    /**
     * Siphon link from kind 50. target is an entity id, or a negative value when the beam comes
     * from the fixed point at. end is the drain length in ticks counted from start, and gamma
     * chooses between two link colours.
     */
    record Siphon(int target, int caster, long start, int end, boolean gamma, class_243 at) {}
    static final List<Siphon> SIPHONS = new ArrayList<>();
    /**
     * Orbital targeting marker from kind 51. at is a one-element array rather than a plain
     * position so that sat() can overwrite the tracked spot each frame while it follows the
     * entity, and keep the last written spot once lock ticks have passed.
     */
    record Sat(int entity, class_243[] at, long start, int lock) {}
    static final List<Sat> SATS = new ArrayList<>();
    /**
     * Maps an entity id to the expiry tick of its excello overlay. Kind 41 writes it, and paint
     * passes the remaining ticks, expiry minus clock, to excello.
     */
    static final Map<Integer, Long> EXCELLO = new HashMap<>();
    /**
     * Maps an entity id to the expiry tick of its hacked overlay. Kind 31 sets it 40 ticks ahead
     * unless data is 2, and kind 32 sets it 14 ticks ahead. Each write replaces the earlier value,
     * so a later short refresh can shorten a longer one.
     */
    static final Map<Integer, Long> HACKED = new HashMap<>();
    /**
     * A mark's expiry tick, whether it uses the ally or the enemy style, and its creation tick for
     * the 8-tick fade-in. Kind 49 always stores 240 ticks of life.
     */
    record Mark(long until, boolean ally, long born) {}
    static final Map<Integer, Mark> MARKS = new HashMap<>();
    /**
     * Maps an entity id to {start tick, end tick} of a holomap, set by kind 48. paint turns these
     * into an age and a duration for holoMap, and mark reads the start to time its tracers.
     */
    static final Map<Integer, long[]> PLANNERS = new HashMap<>();
    /**
     * A callback due at an absolute tick. later queues it, and tick runs it.
     */
    record Later(long at, Runnable run) {}
    static final List<Later> LATER = new ArrayList<>();
    /**
     * Each entry is an Object array that tethers reads by position and casts back. The start tick
     * is stored as a float so it can be compared directly with the fractional render clock.
     */
    static final List<Object[]> TETHERS = new ArrayList<>(); // {source id, destination, target id or -1, start tick}

    static {
        // paint is added to the Vfx painters when the class is initialized. Nothing from here is
        // drawn until some code first touches GeniusFx, and the static block makes the
        // registration happen once per class load.
        Vfx.PAINTERS.add((Consumer<Vfx.Ctx>) GeniusFx::paint);
    }

    /**
     * Schedules r for the first tick call at which now has reached the current tick plus ticks, so
     * a ticks value of 0 runs on the next tick call. A callback that calls later itself is queued
     * for a following pass, because tick collects the due entries before running them.
     */
    static void later(int ticks, Runnable r) { LATER.add(new Later(AmadeusFx.now() + ticks, r)); }

    /**
     * Drops all pending callbacks and every stored ability entry at once, so no expiry bookkeeping
     * is left behind.
     */
    static void clear() {
        LATER.clear();
        PLAN.clear();
        BALLS.clear();
        GHOSTS.clear();
        SIPHONS.clear();
        SATS.clear();
        EXCELLO.clear();
        HACKED.clear();
        MARKS.clear();
        PLANNERS.clear();
    }

    // ==== math ====
    static float smoothstep(float v, float a, float b) { return AmadeusPoses.smoothstep(v, a, b); }
    /**
     * Render clock: the whole tick count from AmadeusFx.now() plus the partial tick p. Stored tick
     * values can be compared against it smoothly between ticks, for example 100 + 0.4 = 100.4.
     */
    static float clock(float p) { return AmadeusFx.now() + p; }
    /**
     * Horizontal unit vector the entity faces. For living entities the yaw is interpolated by p
     * between two stored angles; for other entities the entity's own yaw is used.
     */
    static class_243 forward(class_1297 e, float p) {
        // Multiplying by 0.017453292, which is pi / 180, converts the yaw from degrees to radians.
        float yr = (e instanceof class_1309 l ? class_3532.method_17821(p, l.field_6220, l.field_6283) : e.method_36454()) * 0.017453292F;
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0), because x is minus the sine and z is
        // the cosine. y is always 0.
        return new class_243(-class_3532.method_15374(yr), 0.0, class_3532.method_15362(yr));
    }
    /**
     * Turns a horizontal direction a quarter turn and drops its y part. Forward (0, 0, 1) becomes
     * (-1, 0, 0), and forward (1, 0, 0) becomes (0, 0, 1).
     */
    static class_243 rightOf(class_243 f) { return new class_243(-f.field_1350, 0.0, f.field_1352); }
    /**
     * Point near a hand, used as an effect origin. right picks the side. fwd, down and side are
     * distances in blocks along the facing, downward, and sideways from the eye position.
     */
    static class_243 hand(class_1297 e, boolean right, float p, double fwd, double down, double side) {
        // hulk players cast from their fist; everyone else from an offset off the eyes
        if (e instanceof class_1657 pl && Amadeus.hulk(pl)) {
            // The fist lookup is given the inverted flag, so right true asks for !right. When it
            // returns null, the eye-based offset below is used instead.
            class_243 g = AmadeusClient.fist(pl, !right, p);
            if (g != null) return g;
        }
        // The offset uses the horizontal facing, so looking up or down does not move the point.
        class_243 f = forward(e, p), r = rightOf(f);
        // Starts at the eye position, moves forward by fwd, down by down, then sideways by +side
        // along the right vector when right is true and by -side when it is false. For example,
        // 0.42, 0.42, 0.12 with right false gives a point 0.42 ahead, 0.42 below the eyes and 0.12
        // to the non-right side.
        return e.method_5836(p).method_1019(f.method_1021(fwd)).method_1031(0.0, -down, 0.0)
                .method_1019(r.method_1021(right ? side : -side));
    }
    /**
     * Aim point in front of the eyes. It is 0.62 along the full look vector, so it follows pitch,
     * then 0.32 toward the right of the horizontal facing and 0.22 lower.
     */
    static class_243 aimHand(class_1297 e, float p) {
        class_243 look = e.method_5828(p), r = rightOf(forward(e, p));
        return e.method_5836(p).method_1019(look.method_1021(0.62)).method_1019(r.method_1021(0.32)).method_1031(0.0, -0.22, 0.0);
    }
    /**
     * Quadratic Bezier curve with control point b. t = 0 gives a, t = 1 gives c, and t = 0.5 gives
     * 0.25a + 0.5b + 0.25c, so the curve bends toward b without generally passing through it.
     */
    static class_243 bezier(class_243 a, class_243 b, class_243 c, float t) {
        float u = 1 - t;
        return a.method_1021(u * u).method_1019(b.method_1021(2 * u * t)).method_1019(c.method_1021(t * t));
    }
    /**
     * Draws a straight streak of width w in colour c from a to b. An alpha a2 of 0.005 or less
     * skips the draw entirely, so fully faded effects cost nothing here.
     */
    static void line(Vfx.Ctx ctx, class_243 a, class_243 b, float w, float[] c, float a2) {
        if (a2 > 0.005f) Draw.streak(ctx.ps, ctx.add(), ctx.rel(a), ctx.rel(b), class_243.field_1353, w, 0, c[0], c[1], c[2], a2);
    }
    /**
     * Places sprites gap apart along a to b, starting at offset wrapped into the range [0, gap).
     * Passing an offset that changes over time makes the dots scroll along the line.
     */
    static void dotted(Vfx.Ctx ctx, class_243 a, class_243 b, float gap, float size, float offset, float[] c, float a2) {
        // Segments shorter than 0.01 are skipped, which also keeps the 1 / len below from dividing
        // by a near-zero length.
        double len = a.method_1022(b); if (len < 0.01) return;
        class_243 d = b.method_1020(a).method_1021(1.0 / len);
        // The double modulo keeps negative offsets in range. With offset -0.5 and gap 0.3, -0.5 %
        // 0.3 is -0.2; adding 0.3 gives 0.1, so the first dot sits 0.1 from a.
        for (float t = ((offset % gap) + gap) % gap; t < len; t += gap)
            ctx.sprite(a.method_1019(d.method_1021(t)), size, 0, 0, c[0], c[1], c[2], a2);
    }

    // ===== Soft-Iron ball: a textured sphere with a simple metallic shade =====
    static void ironBall(Vfx.Ctx ctx, class_243 pos, float r, float spin) {
        // Builds a small shaded sphere of radius r at pos from quads, textured with the sprite of
        // one fixed block state, then adds a highlight on the camera-facing side. balls calls this
        // once per flying ball per frame.
        class_310 mc = class_310.method_1551();
        // The sprite's u and v bounds are read below. Sampling the atlas region of one block means
        // the ball shows that block's texture.
        class_1058 tex = mc.method_1541().method_3351().method_3339(class_2246.field_10085.method_9564());
        // The ball is written into the buffer of this render layer rather than the shared additive
        // one used by the streaks.
        class_4588 buf = ctx.buf.getBuffer(class_1921.method_23576(class_1723.field_21668));
        // Light is sampled once, at the block containing pos, and applied to every vertex.
        int light = class_761.method_23794(mc.field_1687, class_2338.method_49638(pos));
        // Pushes the transform, moves to the camera-relative centre and applies the two spin
        // rotations. All vertex positions below are therefore local to the sphere centre, and the
        // pop at the end restores the stack for the following draws.
        ctx.ps.method_22903();
        class_243 rl = ctx.rel(pos);
        ctx.ps.method_22904(rl.field_1352, rl.field_1351, rl.field_1350);
        ctx.ps.method_22907(class_7833.field_40716.rotation(spin * 0.7f));
        ctx.ps.method_22907(class_7833.field_40714.rotation(spin));
        Matrix4f pm = ctx.ps.method_23760().method_23761(); Matrix3f nm = ctx.ps.method_23760().method_23762();
        // 8 latitude bands by 12 longitude slices give 96 quads of four vertices each.
        int lats = 8, lons = 12;
        // Longitude maps across u and latitude across v, so the sprite wraps once around the ball.
        float du = tex.method_4594(), du2 = tex.method_4577(), dv = tex.method_4593(), dv2 = tex.method_4575();
        for (int i = 0; i < lats; i++) for (int j = 0; j < lons; j++) {
            // unit-sphere corners + atlas UVs (the position doubles as the normal)
            float[] cx = new float[4 * 5]; int k = 0;
            // The four corners of quad (i, j) in order around the cell. The i + 1 and j + 1
            // corners reach the pole and seam values, closing the sphere.
            int[][] ij = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
            for (int[] q : ij) {
                // theta runs from 0 at the top pole to pi at the bottom, and phi runs once around
                // from 0 to 2 pi. For example, corner (4, 3) gives theta pi / 2 on the equator and
                // phi pi / 2.
                float theta = (float) q[0] / lats * 3.1415927F, phi = (float) q[1] / lons * 6.2831855F;
                float nx = class_3532.method_15374(theta) * class_3532.method_15362(phi), ny = class_3532.method_15362(theta), nz = class_3532.method_15374(theta) * class_3532.method_15374(phi);
                cx[k++] = nx; cx[k++] = ny; cx[k++] = nz;
                cx[k++] = class_3532.method_16439((float) q[1] / lons, du, du2); cx[k++] = class_3532.method_16439((float) q[0] / lats, dv, dv2);
            }
            for (int v = 3; v >= 0; v--) { // reversed corner order for the winding
                float nx = cx[v * 5], ny = cx[v * 5 + 1], nz = cx[v * 5 + 2];
                // Brightness runs from 0.55 up to about 1.03, since 0.6 ny + 0.3 nx peaks near
                // 0.67 for a unit normal. Upward and +x corners come out brightest, and blue is
                // lifted by 3 percent.
                float shade = 0.55f + 0.45f * Math.max(0, ny * 0.6f + nx * 0.3f + 0.4f); // metallic highlight from one side
                // Each vertex is the unit normal scaled by r, so the same numbers serve as both
                // position and normal.
                buf.method_22918(pm, nx * r, ny * r, nz * r).method_22915(shade, shade, shade * 1.03f, 1)
                        .method_22913(cx[v * 5 + 3], cx[v * 5 + 4]).method_22922(class_4608.field_21444).method_22916(light)
                        .method_23763(nm, nx, ny, nz).method_1344();
            }
        }
        // The transform is popped before the highlight because the sprite call below takes world
        // positions.
        ctx.ps.method_22909();
        // The highlight sits on the surface: from pos, r blocks along the unit direction toward
        // the camera. Its size is 45 percent of the radius.
        ctx.sprite(pos.method_1019(ctx.cam.method_1020(pos).method_1029().method_1021(r)), r * 0.45f, 0, 13, 1, 1, 1, 0.5f);
    }

    // Blocks for the collapse effect: upward scans solid, dry blocks in a column above the point;
    // downward takes the non-air 3x3 pit below it.
    static List<class_2338> collapseBlocks(class_243 c, boolean upward) {
        // Without a client world, an empty list is returned, so callers must cope with zero cells.
        class_638 lv = class_310.method_1551().field_1687;
        List<class_2338> cells = new ArrayList<>(); if (lv == null) return cells;
        // The origin is the block containing c, and all offsets and distances below are measured
        // from it.
        class_2338 o = class_2338.method_49638(c);
        if (upward) {
            // Scans layers 2 to 11 above the origin, 10 in all. The disc test x*x + z*z <= 6 keeps
            // 21 of the 25 columns in each 5 by 5 layer, dropping only the four corners where the
            // sum is 8, so there are at most 210 candidates.
            for (int dy = 2; dy <= 11; dy++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
                if (x * x + z * z > 6) continue;
                class_2338 p = o.method_10069(x, dy, z); class_2680 st = lv.method_8320(p);
                // Keeps states that are not air and whose fluid state is empty, so blocks holding
                // a fluid are left out.
                if (!st.method_26215() && st.method_26227().method_15769()) cells.add(p);
            }
            // Sorted by squared distance from the origin block, so the cap below keeps the nearest
            // cells and get(0) is the nearest one. List.sort is stable, so ties keep their scan
            // order.
            cells.sort((a, b) -> Double.compare(a.method_10262(o), b.method_10262(o)));
            // cap to the 60 nearest blocks
            if (cells.size() > 60) cells = new ArrayList<>(cells.subList(0, 60));
        } else {
            // Downward takes the 3 by 3 by 3 positions 1 to 3 blocks below, up to 27 cells. It
            // keeps anything that is not air, including fluids, and the cells stay in scan order
            // without sorting.
            for (int dy = -3; dy <= -1; dy++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                class_2338 p = o.method_10069(x, dy, z);
                if (!lv.method_8320(p).method_26215()) cells.add(p);
            }
        }
        return cells;
    }

    // ==== receivers (FX kinds) ====
    static void receive(AmadeusNet.Fx fx) {
        // Packets that arrive while no world is loaded are ignored without any state change.
        class_310 mc = class_310.method_1551(); if (mc.field_1687 == null) return;
        // A comes from x, y, z and B from a, b, c. Depending on the kind, B is a second point, a
        // direction, or flags: B.x above 0.5 switches modes in kinds 43, 44 and 50, and kind 50
        // reads the caster id from B.y.
        class_243 A = new class_243(fx.x(), fx.y(), fx.z()), B = new class_243(fx.a(), fx.b(), fx.c());
        // now is read once, so every expiry written during this call is relative to the same tick.
        long now = AmadeusFx.now();
        // Kind numbers not listed here, such as 46, fall to the empty default and do nothing.
        switch (fx.kind()) {
            case 30 -> { // palm hologram: ring, code lines and a spinning halo above the hand
                // The entity is resolved once, at arrival. If it was unknown then, the timer below
                // still runs for data ticks but draws nothing.
                class_1297 ent = AmadeusFx.entity(fx.entity());
                // In the timed callbacks, c is used as the draw context, p as progress from 0 to 1
                // and a as elapsed ticks, as the fades built from 1 - p and from divisions of a
                // show.
                Vfx.timed(fx.data(), (c, p, a) -> {
                    if (ent == null) return;
                    class_243 palm = hand(ent, false, c.partial, 0.42, 0.42, 0.12);
                    class_243 fwd = forward(ent, c.partial);
                    class_243 up = new class_243(0.0, 1.0, 0.0);
                    // The ring's normal is tipped back from vertical by half the forward vector,
                    // so the ring faces slightly toward the viewer in front.
                    class_243 tilt = fwd.method_1021(-0.5).method_1019(up).method_1029();
                    // flicker swings between 0.6 and 1.0 and scales every alpha in the hologram.
                    float flicker = 0.8f + 0.2f * class_3532.method_15374(a * 2.3f);
                    c.ring(palm, tilt, 0.07f, 0.0f, 0, HOLO[0], HOLO[1], HOLO[2], 0.6f * flicker);
                    class_243 screen = palm.method_1019(fwd.method_1021(0.14))
                            .method_1031(0.0, 0.2 + 0.03 * class_3532.method_15374(a * 0.5f), 0.0);
                    class_243 right = rightOf(fwd);
                    for (int row = 0; row < 5; row++) {
                        float y = row * 0.045f;
                        // Each of the five code lines changes length once per whole tick. Its
                        // width is 0.1, 0.15 or 0.2 from (row * 7 + floor(a)) mod 3; for example,
                        // row 1 at age 5 gives 12 mod 3 = 0, a 0.1-wide line.
                        float w = 0.1f + 0.05f * ((row * 7 + (int) a) % 3);
                        line(c, screen.method_1019(right.method_1021(-0.12)).method_1031(0.0, y, 0.0),
                                screen.method_1019(right.method_1021(-0.12 + w)).method_1031(0.0, y, 0.0),
                                0.006f, row % 2 == 0 ? CODE : HOLO, 0.7f * flicker);
                    }
                    AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS), screen.method_1031(0.0, 0.1, 0.0), fwd, 0.16f, 0.004f, 1, 24, 4, HOLO, 0.4f, 0.2f, 2, a * 0.1f);
                });
            }
            case 31 -> { // hack link: an arcing code ribbon from A to the target
                class_1297 target = AmadeusFx.entity(fx.entity());
                // The control point is halfway between A and B, lifted by 1.5 plus 12 percent of
                // their distance. For a 10-block link it sits 2.7 above the midpoint.
                class_243 arc = A.method_35590(B, 0.5).method_1031(0.0, 1.5 + A.method_1022(B) * 0.12, 0.0);
                int data = fx.data();
                // A random seed fixed for this effect. Each frame reseeds from it plus the whole
                // age, so the bolts keep their shape within a tick and change when the tick
                // advances.
                long seed = AmadeusFx.R.method_43055();
                Vfx.timed(20, (c, p, a) -> {
                    // The end follows the target's centre if the target was known at arrival;
                    // otherwise it stays at B.
                    class_243 to = target == null ? B : AmadeusFx.center(target, c.partial);
                    // reach grows from 0 to 1 over the first 8 ticks and scales every curve
                    // parameter, so the ribbon grows outward from A.
                    float reach = class_3532.method_15363(a / 8f, 0, 1);
                    // Fully bright until tick 12, then fading to zero at tick 20, when the timer
                    // also ends.
                    float fade = 1 - smoothstep(a, 12, 20);
                    List<class_243> pts = new ArrayList<>();
                    // 25 points from t = 0 to t = reach, sampled along the curve rather than a
                    // straight line.
                    for (int k = 0; k <= 24; k++) pts.add(bezier(A, arc, to, k / 24f * reach));
                    AmadeusFx.ribbon(c, c.add(), pts, 0.05f, 0.05f, data == 2 ? HOLO : CODE, 0.18f * fade);
                    AmadeusFx.ribbon(c, c.add(), pts, 0.012f, 0.012f, AmadeusFx.WHITE, 0.75f * fade);
                    // Four sprites spaced 0.25 apart in curve parameter travel the link. Each
                    // moves 0.18 per tick and wraps back to A at 1.
                    for (int k = 0; k < 4; k++)
                        c.sprite(bezier(A, arc, to, (a * 0.18f + k * 0.25f) % 1f * reach), 0.06f, 0, 13, CODE[0], CODE[1], CODE[2], fade);
                    // Bolts around the target appear only between ticks 8 and 15, after the ribbon
                    // has reached full length.
                    if (a > 8 && a < 15) {
                        class_5819 rs = class_5819.method_43049(seed + (long) a);
                        for (int k = 0; k < 2; k++) {
                            class_243 s = to.method_1031((rs.method_43057() - 0.5) * 0.9, (rs.method_43057() - 0.5) * 1.2, (rs.method_43057() - 0.5) * 0.9);
                            AmadeusFx.bolt(c, s, s.method_1031((rs.method_43057() - 0.5) * 0.5, (rs.method_43057() - 0.5) * 0.5, (rs.method_43057() - 0.5) * 0.5),
                                    rs.method_43055(), 0.012f, data == 2 ? AmadeusFx.BLUE : CODE, 0.9f);
                        }
                    }
                });
                // Runs once at arrival using the target's current centre. data 2 gives a spark
                // burst and no overlay; any other value marks the target hacked for 40 ticks.
                if (target != null) {
                    class_243 ctr = AmadeusFx.center(target, 1);
                    if (data == 2) AmadeusFx.sparks(ctr, 26, 0.25f, new float[]{1f, 0.85f, 0.5f}, 7);
                    if (data != 2) HACKED.put(fx.entity(), now + 40);
                }
            }
            // Sets the hacked overlay to expire 14 ticks from now, replacing any later expiry
            // already stored.
            case 32 -> HACKED.put(fx.entity(), now + 14);
            case 33 -> { // charging electric core at the hip
                class_1297 ent = AmadeusFx.entity(fx.entity());
                long seed = AmadeusFx.R.method_43055();
                Vfx.timed(fx.data(), (c, p, a) -> {
                    if (ent == null) return;
                    class_243 fwd = forward(ent, c.partial);
                    class_243 right = rightOf(fwd);
                    // The core sits 0.42 to the right of, 0.32 behind and 0.92 above the entity's
                    // interpolated position.
                    class_243 core = ent.method_30950(c.partial).method_1019(right.method_1021(0.42))
                            .method_1019(fwd.method_1021(-0.32)).method_1031(0.0, 0.92, 0.0);
                    // charge rises from 0 to 1 over 14 ticks and scales the glow, the sprite size
                    // and the number of bolts.
                    float charge = smoothstep(a, 0, 14);
                    AmadeusFx.glow(c, core, 0.25f + 0.5f * charge, AmadeusFx.ELECTRIC, 0.5f * charge);
                    c.sprite(core, 0.08f + 0.1f * charge, 0, 13, 1, 1, 1, 0.9f * charge);
                    // Reseeding from seed + floor(1.5 a) changes the bolt layout every two thirds
                    // of a tick while keeping it steady between frames in that window.
                    class_5819 rs = class_5819.method_43049(seed + (long) (a * 1.5f));
                    // 1 + floor(charge * 4) bolts: one at the start, three at charge 0.5, and five
                    // at full charge.
                    for (int k = 0; k < 1 + (int) (charge * 4); k++) {
                        class_243 s = core.method_1031((rs.method_43057() - 0.5) * 0.3, (rs.method_43057() - 0.5) * 0.4 + 0.1, (rs.method_43057() - 0.5) * 0.3);
                        AmadeusFx.lightning(c, s, s.method_1031((rs.method_43057() - 0.5) * 0.45, (rs.method_43057() - 0.5) * 0.45, (rs.method_43057() - 0.5) * 0.45),
                                rs.method_43055(), 0.55f + 0.45f * charge);
                    }
                    // Past 40 percent charge, about half of the reseed windows add a ground arc
                    // that runs 0.3 to 1.3 blocks out from the feet at a random angle.
                    if (charge > 0.4f && rs.method_43057() < 0.5f) {
                        class_243 feet = ent.method_30950(c.partial).method_1031(0.0, 0.05, 0.0);
                        double ang = rs.method_43058() * Math.PI * 2;
                        AmadeusFx.lightning(c, feet.method_1031(Math.cos(ang) * 0.3, 0.0, Math.sin(ang) * 0.3),
                                feet.method_1031(Math.cos(ang) * 1.3, 0.0, Math.sin(ang) * 1.3), rs.method_43055(), 0.45f);
                    }
                });
            }
            case 34 -> { // electric ground discharge: expanding dome, ring and arcs to nearby entities
                // data carries a block state id, turned back into a state so the dust kicked up
                // below uses that block.
                class_2680 state = class_2248.method_9531(fx.data());
                class_243 floor = A.method_1031(0.0, 0.06, 0.0);
                AmadeusFx.flash(A.method_1031(0.0, 0.5, 0.0), 5f, AmadeusFx.ELECTRIC, 6);
                AmadeusFx.flash(A.method_1031(0.0, 0.5, 0.0), 2f, AmadeusFx.WHITE, 3);
                long seed = AmadeusFx.R.method_43055();
                Vfx.timed(22, (c, p, a) -> {
                    // Cubic ease-out radius from 0.6 to 14 blocks: fast at first, slow at the end.
                    // At p 0.5, 1 - 0.5^3 = 0.875 gives 0.6 + 11.725 = 12.325 blocks.
                    float r = 0.6f + 13.4f * (1 - (1 - p) * (1 - p) * (1 - p));
                    AmadeusFx.shell(c, AmadeusFx.tex(c, AmadeusFx.PLASMA), A, r, 1.5707964F, 14, 40,
                            AmadeusFx.ELECTRIC, 0.02f * (1 - p), 0.75f * (1 - p), 8, 4, a * 0.02f, -a * 0.03f, null);
                    AmadeusFx.shell(c, AmadeusFx.tex(c, VfxTypes.NOISE), A, r * 0.985f, 1.5707964F, 12, 36,
                            AmadeusFx.WHITE, 0, 0.35f * (1 - p), 6, 3, -a * 0.03f, a * 0.02f, null);
                    AmadeusFx.torus(c, AmadeusFx.tex(c, AmadeusFx.PLASMA), floor, AmadeusFx.UP, r, 0.35f * (1 - p) + 0.05f, 0.15f, 72, 6,
                            AmadeusFx.ELECTRIC, 0.9f * (1 - p), 0.2f, 12, a * 0.03f);
                    // Reseeded twice per tick, so spoke jitter and arc choices change every half
                    // tick.
                    class_5819 rs = class_5819.method_43049(seed + (long) (a * 2));
                    int spokes = 16;
                    // 16 spokes evenly spaced with up to 0.25 radians of jitter. Each runs from a
                    // quarter of its length out to 75 to 100 percent of the current radius.
                    for (int k = 0; k < spokes; k++) {
                        double ang = (double) k / spokes * Math.PI * 2 + rs.method_43058() * 0.25;
                        double len = r * (0.75 + rs.method_43058() * 0.25);
                        AmadeusFx.lightning(c, floor.method_1031(Math.cos(ang) * len * 0.25, 0.0, Math.sin(ang) * len * 0.25),
                                floor.method_1031(Math.cos(ang) * len, 0.0, Math.sin(ang) * len),
                                rs.method_43055(), (1 - p) * (0.6f + rs.method_43057() * 0.4f));
                    }
                    // For the first 12 ticks only, living entities are found in a cube of
                    // half-size r around A. The filter trims the cube to a sphere and drops
                    // anything within 0.8 of A. Each remaining entity has a 60 percent chance, per
                    // reseed window, of an arc from floor height below it up to its centre.
                    if (a < 12) {
                        for (class_1309 hit : class_310.method_1551().field_1687.method_8390(class_1309.class, new class_238(A, A).method_1014(r),
                                e -> e.method_19538().method_1022(A) < r && e.method_19538().method_1022(A) > 0.8)) {
                            if (rs.method_43057() < 0.6f) {
                                class_243 ctr = AmadeusFx.center(hit, c.partial);
                                AmadeusFx.lightning(c, new class_243(ctr.field_1352, floor.field_1351, ctr.field_1350)
                                        .method_1031((rs.method_43057() - 0.5) * 0.8, 0.0, (rs.method_43057() - 0.5) * 0.8), ctr, rs.method_43055(), 0.8f);
                            }
                        }
                    }
                });
                // 40 dust puffs start on a ring 1 to 2 blocks out and drift further outward along
                // their random flat direction.
                for (int k = 0; k < 40; k++) {
                    class_243 d = AmadeusFx.flat(1);
                    AmadeusFx.dust(floor.method_1019(d.method_1021(1 + AmadeusFx.R.method_43057())),
                            d.method_1021(0.35 + AmadeusFx.R.method_43057() * 0.25).method_1031(0.0, 0.02, 0.0),
                            0.9f + AmadeusFx.R.method_43057(), 26 + AmadeusFx.R.method_43048(14), 0.35f, state);
                }
                AmadeusFx.sparks(A.method_1031(0.0, 0.3, 0.0), 50, 0.45f, AmadeusFx.SPARK_HOT, 7);
            }
            case 35 -> { // a small voxel dart flying from A to the target
                class_1297 target = AmadeusFx.entity(fx.entity());
                // Five-tick timer. The tip reaches the end at tick 4 and holds there for the final
                // tick.
                Vfx.timed(5, (c, p, a) -> {
                    class_243 to = target == null ? B : AmadeusFx.center(target, c.partial);
                    float t = class_3532.method_15363(a / 4f, 0, 1);
                    class_243 tip = A.method_35590(to, t);
                    // The tail trails 0.3 of the path behind the tip and is clamped at A, so at t
                    // = 0.2 the tail is still at A.
                    class_243 tail = A.method_35590(to, Math.max(0f, t - 0.3f));
                    class_243 dir = to.method_1020(A).method_1029();
                    line(c, tail, tip, 0.03f, HOLO, 0.5f * (1 - p * 0.5f));
                    line(c, tail.method_35590(tip, 0.5), tip, 0.008f, AmadeusFx.WHITE, 0.95f);
                    class_243[] basis = Draw.basis(dir);
                    // The voxel box is centred 0.05 behind the tip along the flight direction,
                    // 0.07 long and 0.012 wide on the two cross axes.
                    Draw.box(c.ps, AmadeusFx.tex(c, AmadeusFx.VOXEL), c.rel(tip.method_1020(dir.method_1021(0.05))), dir.method_1021(0.07),
                            basis[0].method_1021(0.012), basis[1].method_1021(0.012), 0.85f, 0.9f, 0.95f, 1, true);
                    c.sprite(tip, 0.05f, 0, 13, 0.8f, 1, 1, 1);
                });
            }
            case 36 -> { // nanite swarm homing onto the target, then a healing shell
                class_1297 target = AmadeusFx.entity(fx.entity());
                // With no resolvable target, the whole receive call returns and nothing for this
                // kind is drawn. data 1 adds a brief flash at A.
                if (target == null) return;
                boolean fromPoint = fx.data() == 1;
                float w = target.method_17681();
                float h = target.method_17682();
                // 90 particles start near A. Each homes on its own random offset inside the
                // target's height and 1.05 times its width. The home supplier returns null once
                // the target is no longer alive.
                for (int k = 0; k < 90; k++) {
                    class_243 spot = new class_243((AmadeusFx.R.method_43057() - 0.5) * w * 1.05, AmadeusFx.R.method_43057() * h,
                            (AmadeusFx.R.method_43057() - 0.5) * w * 1.05);
                    new Vfx.P(A.method_1019(AmadeusFx.rv(0.05)), 22 + AmadeusFx.R.method_43048(26))
                            .vel(AmadeusFx.rv(0.04)).size(0.04f + AmadeusFx.R.method_43057() * 0.025f, 0.012f)
                            .color(NANO[0], NANO[1], NANO[2]).alpha(1, 0).cell(13).drag(0.82f)
                            .home(() -> target.method_5805() ? target.method_19538().method_1019(spot) : null,
                                    0.07f + AmadeusFx.R.method_43057() * 0.05f, 0.05f).add();
                }
                // env rises between ticks 2 and 8 and falls between 18 and 30, so the two shells
                // are fully visible from tick 8 to 18.
                Vfx.timed(30, (c, p, a) -> {
                    // The check runs every frame, so the shells vanish the moment the target dies
                    // even though the timer continues.
                    if (!target.method_5805()) return;
                    class_243 ctr = AmadeusFx.center(target, c.partial);
                    float env = smoothstep(a, 2, 8) * (1 - smoothstep(a, 18, 30));
                    AmadeusFx.shell(c, AmadeusFx.tex(c, AmadeusFx.HEX), ctr, Math.max(w, h) * 0.58f, 3.1415927F, 14, 22,
                            NANO, 0.06f * env, 0.9f * env, 4, 3, a * 0.01f, a * 0.015f, null);
                    AmadeusFx.shell(c, AmadeusFx.tex(c, AmadeusFx.PLASMA), ctr, Math.max(w, h) * 0.56f, 3.1415927F, 12, 18,
                            AmadeusFx.HEAL, 0.02f * env, 0.45f * env, 2, 2, -a * 0.02f, a * 0.02f, null);
                    // A streak ring climbs the body, a * 0.06 mod 1 of the height. It reaches the
                    // top every 1 / 0.06, about 16.7 ticks, and wraps back to the feet.
                    AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS),
                            target.method_30950(c.partial).method_1031(0.0, a * 0.06f % 1f * h, 0.0), AmadeusFx.UP,
                            w * 0.7f, 0.01f, 1, 28, 4, HOLO, 0.7f * env, 0.3f, 3, a * 0.1f);
                    if (fromPoint && a < 8) {
                        c.sprite(A, 0.12f, 0, 13, 1, 1, 1, 1 - a / 8f);
                        AmadeusFx.glow(c, A, 0.4f, HOLO, 0.5f * (1 - a / 8f));
                    }
                });
                // 22 heal motes start in the lower half of the target's box and rise slowly.
                for (int k = 0; k < 22; k++) {
                    new Vfx.P(target.method_19538().method_1031((AmadeusFx.R.method_43057() - 0.5) * w,
                            AmadeusFx.R.method_43057() * h * 0.5, (AmadeusFx.R.method_43057() - 0.5) * w), 30 + AmadeusFx.R.method_43048(20))
                            .vel(new class_243(0.0, 0.03 + AmadeusFx.R.method_43057() * 0.02, 0.0))
                            .size(0.1f, 0.02f).color(AmadeusFx.HEAL[0], AmadeusFx.HEAL[1], AmadeusFx.HEAL[2])
                            .alpha(0.9f, 0).cell(12).drag(0.95f).add();
                }
            }
            case 37 -> { // a tossed voxel block arcing from A to B
                double dist = A.method_1022(B);
                float spin0 = AmadeusFx.R.method_43057() * 6;
                // Eight-tick timer. The block lands at tick 7 and rests on B for the last tick.
                Vfx.timed(8, (c, p, a) -> {
                    float t = class_3532.method_15363(a / 7f, 0, 1);
                    // Arc height is sin(t pi) * (0.6 + 0.12 * dist). A 10-block throw peaks 1.8
                    // above the straight line at t = 0.5.
                    class_243 pos = A.method_35590(B, t).method_1031(0.0, Math.sin(t * Math.PI) * (0.6 + dist * 0.12), 0.0);
                    float spin = spin0 + a * 0.9f;
                    // ax and az are perpendicular horizontal half-extents of 0.1, rotated by spin
                    // so the block tumbles about the vertical. The box is 0.025 thick.
                    class_243 ax = new class_243(class_3532.method_15362(spin), 0.0, class_3532.method_15374(spin)).method_1021(0.1);
                    class_243 az = new class_243(-class_3532.method_15374(spin), 0.0, class_3532.method_15362(spin)).method_1021(0.1);
                    Draw.box(c.ps, AmadeusFx.tex(c, AmadeusFx.VOXEL), c.rel(pos), ax, new class_243(0.0, 0.025, 0.0), az, 0.55f, 0.6f, 0.65f, 1, true);
                    // The marker blinks between full and 0.2 alpha as sin(2.5 a) changes sign.
                    c.sprite(pos.method_1031(0.0, 0.03, 0.0), 0.05f, 0, 13, HOLO[0], HOLO[1], HOLO[2],
                            class_3532.method_15374(a * 2.5f) > 0 ? 1f : 0.2f);
                });
                // The landing dust spawns immediately at arrival, using the block 0.3 below B, not
                // when the block visibly lands.
                class_2680 ground = AmadeusFx.ground(B.method_1031(0.0, -0.3, 0.0));
                for (int k = 0; k < 10; k++)
                    AmadeusFx.dust(B.method_1019(AmadeusFx.flat(0.3)), AmadeusFx.flat(0.06).method_1031(0.0, 0.02, 0.0), 0.5f, 18, 0.3f, ground);
            }
            case 38 -> {
                AmadeusFx.entity(fx.entity());
                float radius = 1.8f;
                // A flash one block above A and a flat streak shockwave at its base, both started
                // at arrival.
                AmadeusFx.flash(A.method_1031(0.0, 1.0, 0.0), 2.2f, HOLO, 5);
                AmadeusFx.shock(A.method_1031(0.0, 0.05, 0.0), AmadeusFx.UP, 0.3f, 2.4f, 0.05f, 1, 10, HOLO, 0.8f, VfxTypes.STREAKS);
            }
            // Unpacks data: kind = data mod 8 and index = data / 8. For example, data 41 gives
            // kind 1 (turn) and index 5. The segment lives 12 ticks.
            case 39 -> PLAN.add(new Seg(fx.entity(), A, B, fx.data() % 8, fx.data() / 8, now + 12));
            case 40 -> {
                // the ball waits for its delay, then flies from A to B at about 1.7 blocks per tick
                float delay = (fx.data() / 8) / 8f;
                // For example, a 17-block flight takes 10 ticks. The 0.5-tick floor keeps the
                // progress division in balls well away from zero for very short flights.
                float dur = (float) (A.method_1022(B) / 1.7);
                BALLS.add(new Ball(fx.entity(), A, B, fx.data() % 8, now + delay, Math.max(0.5f, dur), fx.entity(), new boolean[1]));
                // Launching any ball removes every plan segment, for all owners, from PLAN.
                PLAN.removeIf(s -> true);
            }
            case 41 -> {
                // a zero or negative duration ends the effect
                if (fx.data() <= 0) { EXCELLO.remove(fx.entity()); }
                else {
                // Positive data sets the expiry data ticks ahead. If the entity is known, a flash
                // and two shockwaves, one upward and one in a random direction, burst from its eye
                // position.
                EXCELLO.put(fx.entity(), now + fx.data());
                class_1297 ce = AmadeusFx.entity(fx.entity());
                if (ce != null) {
                    class_243 c0 = ce.method_5836(1);
                    AmadeusFx.flash(c0, 1.2f, HOLO, 5);
                    AmadeusFx.shock(c0, AmadeusFx.UP, 0.2f, 2.4f, 0.02f, 1, 12, HOLO, 0.9f, VfxTypes.STREAKS);
                    AmadeusFx.shock(c0, AmadeusFx.rv(1).method_1029(), 0.2f, 1.6f, 0.015f, 1, 10, AmadeusFx.WHITE, 0.7f, VfxTypes.STREAKS);
                }
                }
            }
            case 42 -> { // echo swing + after-image ghost + dash streaks
                // Bit 0 of data picks the swing side for the reaction and is stored in the ghost
                // to choose its lean.
                AmadeusClient.reaction(fx.entity(), false, fx.data() & 1);
                // Uses the living entity's body yaw at arrival, or 0 when the entity is unknown or
                // not living.
                float yaw = AmadeusFx.entity(fx.entity()) instanceof class_1309 l ? l.field_6283 : 0f;
                GHOSTS.add(new Ghost(fx.entity(), A, yaw, now, fx.data() & 1));
                // B is treated as a direction. A near-zero B, squared length under 1e-4, falls
                // back to +x.
                class_243 sd = (B.method_1027() < 1e-4 ? new class_243(1.0, 0.0, 0.0) : B.method_1029());
                // Three streaks at heights 0.4, 0.9 and 1.4 above A. Each starts 1.4 long and
                // shrinks to 0.98 by the end of its 7 ticks while fading out.
                for (int k = 0; k < 3; k++) {
                    class_243 s = A.method_1031(0.0, 0.4 + k * 0.5, 0.0);
                    Vfx.timed(7, (c, p, a) -> line(c, s, s.method_1019(sd.method_1021(1.4 * (1 - p * 0.3))), 0.02f, HOLO, 0.6f * (1 - p)));
                }
                for (int k = 0; k < 6; k++) AmadeusFx.dust(A.method_1019(AmadeusFx.flat(0.3)), sd.method_1021(0.12).method_1019(AmadeusFx.flat(0.03)), 0.5f, 14, 0.25f, AmadeusFx.ground(A.method_1031(0.0, -0.3, 0.0)));
            }
            case 43 -> {
                // B.x above 0.5 selects the upward scan. The cells are collected once at arrival,
                // so later block changes do not alter the outlines.
                boolean up = B.field_1352 > 0.5; List<class_2338> cells = collapseBlocks(A, up);
                class_1297 ce = AmadeusFx.entity(fx.entity());
                long seed = AmadeusFx.R.method_43055();
                // The effect lasts data + 6 ticks. Data 34 gives 40 ticks: the colour finishes
                // turning orange at tick 34, and the flicker starts after tick 30.
                int drift = fx.data() + 6;
                Vfx.timed(drift, (c, p, a) -> {
                    // outlined blocks shift from holo blue to hot orange and flicker near the end
                    float grow = smoothstep(a, 0, 6), fade = smoothstep(a, 4, drift - 6);
                    // During the last 10 ticks, frames where sin(3a) is positive halve the pulse.
                    float flick = a > drift - 10 && class_3532.method_15374(a * 3) > 0 ? 0.5f : 1f;
                    float[] col = {class_3532.method_16439(fade, HOLO[0], 1f), class_3532.method_16439(fade, HOLO[1], 0.35f),
                            class_3532.method_16439(fade, HOLO[2], 0.15f)};
                    float pulse = grow * flick * (0.55f + 0.2f * class_3532.method_15374(a * 1.3f));
                    class_4588 eb = c.add();
                    for (class_2338 q : cells) {
                        // Each outline box extends 0.03 beyond the block on every side, so the
                        // lines sit just outside the faces.
                        double x0 = q.method_10263() - 0.03, y0 = q.method_10264() - 0.03, z0 = q.method_10260() - 0.03;
                        double x1 = q.method_10263() + 1.03, y1 = q.method_10264() + 1.03, z1 = q.method_10260() + 1.03;
                        class_243[] cc = {new class_243(x0, y0, z0), new class_243(x1, y0, z0), new class_243(x1, y0, z1), new class_243(x0, y0, z1),
                                new class_243(x0, y1, z0), new class_243(x1, y1, z0), new class_243(x1, y1, z1), new class_243(x0, y1, z1)};
                        // The 12 edges of the box, as index pairs into the eight corners: the
                        // bottom loop, the top loop, then the four verticals. Each edge is drawn
                        // as a wide coloured streak with a thin white core.
                        for (int[] e : new int[][]{{0, 1}, {1, 2}, {2, 3}, {3, 0}, {4, 5}, {5, 6}, {6, 7}, {7, 4}, {0, 4}, {1, 5}, {2, 6}, {3, 7}}) {
                            Draw.streak(c.ps, eb, c.rel(cc[e[0]]), c.rel(cc[e[1]]), class_243.field_1353, 0.05f, 0, col[0], col[1], col[2], pulse * 0.45f);
                            Draw.streak(c.ps, eb, c.rel(cc[e[0]]), c.rel(cc[e[1]]), class_243.field_1353, 0.016f, 0, 1, 1, 1, pulse * 0.6f);
                        }
                    }
                    // smoke wisps off the block faces
                    class_5819 rs = class_5819.method_43049(seed);
                    // rs is reseeded with the same seed every frame, so each wisp keeps its place
                    // while new ones appear. The count grows with fade up to 30 and is capped at
                    // two per cell. Each wisp starts 0.51 to one side along x.
                    int puffs = (int) (fade * 30);
                    for (int i = 0; i < Math.min(puffs, cells.size() * 2); i++) {
                        class_243 s = class_243.method_24953(cells.get(rs.method_43048(cells.size())))
                                .method_1031(rs.method_43056() ? 0.51 : -0.51, (rs.method_43057() - 0.5) * 0.8, (rs.method_43057() - 0.5) * 0.8);
                        class_243 end = s.method_1031(0.0, (rs.method_43057() - 0.5) * 0.6, (rs.method_43057() - 0.5) * 0.6);
                        Draw.streak(c.ps, c.smoke(), c.rel(s), c.rel(end), c.rel(c.cam), 0.025f, 0, 0.05f, 0.04f, 0.03f, 0.7f * fade);
                    }
                    if (ce != null) {
                        class_243 cc = ce.method_30950(c.partial);
                        // The ring around the caster shrinks from radius 1.4 to 0.9 as fade goes
                        // from 0 to 1.
                        AmadeusFx.torus(c, AmadeusFx.tex(c, AmadeusFx.PLASMA), cc.method_1031(0.0, 0.06, 0.0), AmadeusFx.UP,
                                1.4f - 0.5f * fade, 0.07f, 0.15f, 40, 6, MARK, 0.9f * pulse, 0.1f, 4, a * 0.1f);
                        if (up && !cells.isEmpty()) { // dotted guides up to the lowest block
                            // get(0) is the cell nearest the origin after the distance sort, and
                            // its y sets where the guides stop.
                            double floorY = cells.get(0).method_10264();
                            for (int i = 0; i < 4; i++) {
                                // Four guides 90 degrees apart, 1.2 blocks from the caster,
                                // turning 0.05 radians per tick.
                                double ang = i * Math.PI / 2 + a * 0.05;
                                class_243 s = cc.method_1031(Math.cos(ang) * 1.2, 0.1, Math.sin(ang) * 1.2);
                                dotted(c, s, new class_243(s.field_1352, floorY, s.field_1350), 0.3f, 0.04f, -a * 0.3f, col, pulse);
                            }
                        }
                        // corner brackets around the caster
                        float s2 = ce.method_17681() * 0.7f + 0.2f, h = ce.method_17682() + 0.1f;
                        // Eight corners: two x signs, two z signs, bottom and top. Each corner
                        // gets three short lines pointing inward along x and z and toward the
                        // opposite end vertically.
                        for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2) for (int sy = 0; sy <= 1; sy++) {
                            class_243 corner = cc.method_1031(sx * s2, sy * h, sz * s2);
                            line(c, corner, corner.method_1031(-sx * s2 * 0.4, 0.0, 0.0), 0.015f, MARK, pulse);
                            line(c, corner, corner.method_1031(0.0, 0.0, -sz * s2 * 0.4), 0.015f, MARK, pulse);
                            line(c, corner, corner.method_1031(0.0, (sy == 0 ? 1 : -1) * h * 0.25, 0.0), 0.015f, MARK, pulse);
                        }
                    }
                });
                // Twelve falling dust puffs from random cells, each tinted by that cell's current
                // block, spawned once at arrival.
                if (!cells.isEmpty()) {
                    for (int i = 0; i < 12; i++) {
                        class_2338 cp = cells.get(AmadeusFx.R.method_43048(cells.size()));
                        AmadeusFx.dust(class_243.method_24955(cp).method_1019(AmadeusFx.flat(0.3)), new class_243(0.0, -0.05, 0.0), 0.3f, 30, 0.3f,
                                class_310.method_1551().field_1687.method_8320(cp));
                    }
                }
            }
            case 44 -> { // landing: falling debris from above or a ground slam, then a delayed dust ring
                // B.x above 0.5 selects the high landing, with debris falling 3 to 9 blocks above;
                // otherwise it is a ground slam at A.
                boolean high = B.field_1352 > 0.5;
                class_1297 ce = AmadeusFx.entity(fx.entity());
                class_2680 ground = AmadeusFx.ground(A.method_1031(0.0, -0.3, 0.0));
                AmadeusFx.flash(A.method_1031(0.0, high ? 3.0 : 0.2, 0.0), 1.6f, new float[]{1f, 0.9f, 0.7f}, 4);
                if (high) {
                    for (int k = 0; k < 40; k++) {
                        AmadeusFx.dust(A.method_1031((AmadeusFx.R.method_43057() - 0.5) * 4.0, 3f + AmadeusFx.R.method_43057() * 6f,
                                        (AmadeusFx.R.method_43057() - 0.5) * 4.0),
                                new class_243(0.0, -0.08 - AmadeusFx.R.method_43057() * 0.1, 0.0),
                                1f + AmadeusFx.R.method_43057(), 30 + AmadeusFx.R.method_43048(20), 0.45f, ground);
                    }
                    AmadeusFx.sparks(A.method_1031(0.0, 3.0, 0.0), 20, 0.2f, new float[]{1f, 0.85f, 0.6f}, 6);
                } else {
                    // When no ground state is found, a fixed default block is used for the debris.
                    AmadeusFx.debris(A, ground == null ? class_2246.field_10566.method_9564() : ground, 26, 0.7f);
                    AmadeusFx.shock(A.method_1031(0.0, 0.1, 0.0), AmadeusFx.UP, 0.4f, 4f, 0.25f, 0.4f, 12, AmadeusFx.AIR, 0.5f, VfxTypes.NOISE);
                }
                // Nine ticks later a dust ring and shockwave appear. The position is read then:
                // the caster's current position, or A if the caster was unknown at arrival.
                later(9, () -> {
                    class_243 at = ce == null ? A : ce.method_19538();
                    for (int k = 0; k < 30; k++) {
                        class_243 d = AmadeusFx.flat(1);
                        AmadeusFx.dust(at.method_1019(d.method_1021(0.6 + AmadeusFx.R.method_43057())),
                                d.method_1021(0.25 + AmadeusFx.R.method_43057() * 0.2).method_1031(0.0, 0.03 + AmadeusFx.R.method_43057() * 0.05, 0.0),
                                1.4f + AmadeusFx.R.method_43057() * 1.2f, 40 + AmadeusFx.R.method_43048(30), 0.55f, ground);
                    }
                    AmadeusFx.shock(at.method_1031(0.0, 0.2, 0.0), AmadeusFx.UP, 0.5f, 6f, 0.3f, 0.4f, 14, AmadeusFx.AIR, 0.45f, VfxTypes.NOISE);
                });
            }
            case 45 -> { // staggered air rings pushed along B
                // B is a direction; a near-zero B falls back to +z.
                class_243 dir = B.method_1027() < 1e-4 ? new class_243(0.0, 0.0, 1.0) : B.method_1029();
                boolean strong = fx.data() == 1;
                // Two rings, or three when data is 1. The k-th ring is delayed 2k ticks, and its
                // timer runs 14 + delay so every ring gets a full 14 ticks. For example, the third
                // ring has an 18-tick timer and draws from age 4 to 18.
                for (int k = 0; k < (strong ? 3 : 2); k++) {
                    int delay = k * 2;
                    Vfx.timed(14 + delay, (c, p, a) -> {
                        float age = a - delay;
                        if (age < 0) return;
                        float t = class_3532.method_15363(age / 14f, 0, 1);
                        // Each ring travels from 0.3 to 3.5 blocks along the direction while its
                        // radius widens from 0.15 to 1.55 and it fades out.
                        class_243 at = A.method_1019(dir.method_1021(0.3 + t * 3.2));
                        AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.NOISE), at, dir, 0.15f + t * 1.4f, 0.05f * (1 - t), 1, 32, 6,
                                AmadeusFx.WHITE, 0.45f * (1 - t), 0.6f, 2, age * 0.05f);
                        AmadeusFx.torus(c, AmadeusFx.tex(c, VfxTypes.STREAKS), at, dir, 0.15f + t * 1.4f, 0.012f, 1, 32, 4,
                                new float[]{1f, 0.75f, 0.5f}, 0.5f * (1 - t), 0.3f, 2, age * 0.1f);
                    });
                }
            }
            case 47 -> {
                class_2680 ground = AmadeusFx.ground(A.method_1031(0.0, -0.3, 0.0));
                // 16 dust puffs when data is 1, otherwise 10, tinted by the block 0.3 below A.
                for (int k = 0; k < (fx.data() == 1 ? 16 : 10); k++)
                    AmadeusFx.dust(A.method_1019(AmadeusFx.flat(0.4)), AmadeusFx.flat(0.08).method_1031(0.0, 0.03, 0.0),
                            0.6f + AmadeusFx.R.method_43057() * 0.4f, 20 + AmadeusFx.R.method_43048(10), 0.35f, ground);
            }
            // Stores the holomap's start and end; data is its length in ticks.
            case 48 -> PLANNERS.put(fx.entity(), new long[]{now, now + fx.data()});
            // Marks last 240 ticks, and data 1 selects the ally style. A new packet replaces any
            // mark already on that entity.
            case 49 -> MARKS.put(fx.entity(), new Mark(now + 240, fx.data() == 1, now));
            case 50 -> {
                // entity -2 ends every siphon of the caster in B.y
                if (fx.entity() == -2) { SIPHONS.removeIf(s -> s.caster() == (int) B.field_1351); break; }
                // Adds a beam whose target is the packet's entity id, or a negative id for the
                // fixed point A. The caster is B.y cast to int, the length is data, and gamma is
                // set when B.x exceeds 0.5. Each packet adds a new entry, so a repeated packet
                // draws a second beam.
                SIPHONS.add(new Siphon(fx.entity(), (int) B.field_1351, now, fx.data(), B.field_1352 > 0.5, A));
            }
            // The position is wrapped in a fresh one-element array so sat can update it in place.
            // data is the lock time in ticks.
            case 51 -> SATS.add(new Sat(fx.entity(), new class_243[]{A}, now, fx.data()));
            // data is the beam length in ticks.
            case 52 -> beam(A, fx.data());
            // data is a block state id used for the debris and dust.
            case 53 -> blast(A, class_2248.method_9531(fx.data()));
            default -> { }
        }
    }

    // downward energy beam from high above onto o, lasting len ticks
    static void beam(class_243 o, int len) {
        // Starting a beam removes every targeting marker, for all entities.
        SATS.clear();
        // The beam runs from 160 blocks above o straight down onto o.
        class_243 top = o.method_1031(0.0, 160.0, 0.0);
        class_2680 ground = AmadeusFx.ground(o.method_1031(0.0, -0.3, 0.0));
        AmadeusFx.flash(o.method_1031(0.0, 0.5, 0.0), 6f, BEAM_HOT, 5);
        // Timer of len + 8 ticks. Below it, shockwaves are scheduled at ticks 3, 8, 13 and so on
        // while under len, so len 20 gives four shocks at 3, 8, 13 and 18.
        Vfx.timed(len + 8, (c, p, a) -> {
            // env rises over 3 ticks, holds until tick len, then falls to zero over the last 8.
            float env = smoothstep(a, 0, 3) * (1 - smoothstep(a, len, len + 8));
            float core = smoothstep(a, 0, 1.5f);
            float flicker = 0.9f + 0.1f * class_3532.method_15374(a * 2.7f);
            // Width grows from 0.18 to 0.48 between ticks 1 and 4 and is scaled by a 0.8 to 1.0
            // flicker. The tubes below use 2.6, 1 and 5.5 times it, and the glow streak 14 times.
            float w = (0.18f + 0.3f * smoothstep(a, 1, 4)) * flicker;
            class_243 from = c.rel(top);
            class_243 to = c.rel(o);
            Draw.tube(c.ps, AmadeusFx.tex(c, AmadeusFx.PLASMA), from, to, (u, v) -> w * 2.6f, 12, 6,
                    BEAM_HOT[0], BEAM_HOT[1], BEAM_HOT[2], 0.55f * env, a * 0.25f, 0, 6, 0, 0);
            Draw.tube(c.ps, c.streaks(), from, to, (u, v) -> w, 10, 6, 1, 1, 1, env * core, a * 0.4f, 0, 4, 0, 0);
            Draw.tube(c.ps, AmadeusFx.tex(c, VfxTypes.NOISE), from, to, (u, v) -> w * 5.5f, 12, 6, 0.5f, 0.75f, 1,
                    0.18f * env, a * 0.15f, a * 0.03f, 3, 0, 0);
            Draw.streak(c.ps, c.add(), from, to, class_243.field_1353, w * 14, 0, 0.6f, 0.8f, 1, 0.16f * env);
            // Two ground rings: a molten one that shrinks from 3.0 to 0.4 as env fades, and a
            // bright inner one of 1.3 times env.
            c.ring(o.method_1031(0.0, 0.06, 0.0), AmadeusFx.UP, 2.6f * env + 0.4f, a * 0.05f, 0, MOLTEN[0], MOLTEN[1], MOLTEN[2], 0.9f * env);
            c.ring(o.method_1031(0.0, 0.07, 0.0), AmadeusFx.UP, 1.3f * env, -a * 0.08f, 13, 1, 0.95f, 0.85f, env);
            AmadeusFx.shell(c, AmadeusFx.tex(c, VfxTypes.NOISE), o, 2.2f + 0.3f * class_3532.method_15374(a), 1.5707964F, 10, 24,
                    new float[]{1f, 0.7f, 0.4f}, 0, 0.35f * env, 4, 2, a * 0.04f, -a * 0.03f, null);
        });
        // repeating ground shockwaves while the beam burns
        for (int t = 3; t < len; t += 5)
            later(t, () -> AmadeusFx.shock(o.method_1031(0.0, 0.1, 0.0), AmadeusFx.UP, 0.5f, 4.5f, 0.2f, 0.3f, 10, MOLTEN, 0.6f, AmadeusFx.PLASMA));
        // For len ticks, each call has a 90 percent chance of flinging four embers up and outward
        // from within 1.4 blocks and adding one steam puff.
        Vfx.timed(len, (c, p, a) -> {
            if (AmadeusFx.R.method_43057() < 0.9f) {
                for (int k = 0; k < 4; k++) {
                    class_243 d = AmadeusFx.flat(1);
                    new Vfx.P(o.method_1019(d.method_1021(AmadeusFx.R.method_43057() * 1.4)).method_1031(0.0, 0.1, 0.0), 14 + AmadeusFx.R.method_43048(14))
                            .vel(d.method_1021(0.08 + AmadeusFx.R.method_43057() * 0.1).method_1031(0.0, 0.25 + AmadeusFx.R.method_43057() * 0.3, 0.0))
                            .size(0.05f, 0.015f).color(1, 0.8f, 0.45f).toColor(1, 0.35f, 0.1f).alpha(1, 0).cell(1).drag(0.95f)
                            .gravity(-0.025f).streak(2.2f).add();
                }
                AmadeusFx.steam(o.method_1019(AmadeusFx.flat(1.2)).method_1031(0.0, 0.4, 0.0),
                        new class_243(0.0, 0.12 + AmadeusFx.R.method_43057() * 0.06, 0.0),
                        1.6f + AmadeusFx.R.method_43057(), 40 + AmadeusFx.R.method_43048(20), 0.32f, new float[]{0.22f, 0.2f, 0.19f});
            }
        });
        // 20 dust puffs at arrival, tinted by the block 0.3 below o.
        for (int k = 0; k < 20; k++)
            AmadeusFx.dust(o.method_1019(AmadeusFx.flat(1)), AmadeusFx.flat(0.3).method_1031(0.0, 0.05, 0.0), 1.2f, 30, 0.4f, ground);
    }

    // large explosion: fireball shells, shockwaves, debris, dust, smoke, embers and a lingering scorch ring
    static void blast(class_243 o, class_2680 state) {
        AmadeusFx.flash(o.method_1031(0.0, 1.0, 0.0), 10f, new float[]{1f, 0.95f, 0.85f}, 7);
        Vfx.timed(26, (c, p, a) -> {
            // Cubic ease-out, so the outer fireball grows quickly from 0.6 to its full 7 blocks.
            float grow = 1 - (1 - p) * (1 - p) * (1 - p);
            // hot falls from 1 to 0 over the first half. The colour goes from (1, 0.9, 0.8) at the
            // start through (1, 0.725, 0.35) at p 0.25 to orange (1, 0.55, 0.2).
            float hot = class_3532.method_15363(1 - p * 2, 0, 1);
            float[] col = {1f, 0.55f + 0.35f * hot, 0.2f + 0.6f * hot * hot};
            AmadeusFx.shell(c, AmadeusFx.tex(c, AmadeusFx.PLASMA), o.method_1031(0.0, 0.4, 0.0), 0.6f + 6.4f * grow, 3.1415927F, 18, 32,
                    col, 0.06f * (1 - p), 0.9f * (1 - p), 6, 4, a * 0.02f, -a * 0.03f, null);
            AmadeusFx.shell(c, AmadeusFx.tex(c, VfxTypes.NOISE), o.method_1031(0.0, 0.4, 0.0), 0.4f + 3.2f * grow, 3.1415927F, 14, 24,
                    new float[]{1f, 0.85f, 0.6f}, 0.8f * hot * hot, 0.3f * hot, 2, 2, -a * 0.03f, a * 0.02f, null);
        });
        AmadeusFx.shock(o.method_1031(0.0, 0.1, 0.0), AmadeusFx.UP, 1f, 17f, 0.7f, 0.15f, 20, new float[]{1f, 0.8f, 0.55f}, 0.9f, AmadeusFx.PLASMA);
        AmadeusFx.shock(o.method_1031(0.0, 0.6, 0.0), AmadeusFx.UP, 0.8f, 12f, 0.2f, 1f, 14, AmadeusFx.AIR, 0.7f, VfxTypes.NOISE);
        // A null or air state is replaced by a fixed default block, so the debris and dust always
        // have a block to show.
        if (state == null || state.method_26215()) state = class_2246.field_10566.method_9564();
        AmadeusFx.debris(o, state, 60, 1.3f);
        for (int k = 0; k < 70; k++) {
            class_243 d = AmadeusFx.flat(1);
            AmadeusFx.dust(o.method_1019(d.method_1021(1f + AmadeusFx.R.method_43057() * 2f)).method_1031(0.0, 0.3, 0.0),
                    d.method_1021(0.4 + AmadeusFx.R.method_43057() * 0.4).method_1031(0.0, 0.04 + AmadeusFx.R.method_43057() * 0.05, 0.0),
                    2f + AmadeusFx.R.method_43057() * 2f, 50 + AmadeusFx.R.method_43048(40), 0.6f, state);
        }
        for (int k = 0; k < 22; k++) {
            AmadeusFx.steam(o.method_1019(AmadeusFx.flat(1)).method_1031(0.0, 1f + AmadeusFx.R.method_43057() * 3f, 0.0),
                    new class_243(AmadeusFx.R.method_43059() * 0.03, 0.18 + AmadeusFx.R.method_43057() * 0.12, AmadeusFx.R.method_43059() * 0.03),
                    2.4f + AmadeusFx.R.method_43057() * 1.5f, 60 + AmadeusFx.R.method_43048(40), 0.45f, new float[]{0.2f, 0.18f, 0.17f});
        }
        for (int k = 0; k < 90; k++) {
            // 90 embers. A random unit direction with negative y is mirrored upward, so every
            // ember leaves into the upper hemisphere.
            class_243 d = AmadeusFx.rv(1).method_1029();
            if (d.field_1351 < 0) d = new class_243(d.field_1352, -d.field_1351, d.field_1350); // upper hemisphere only
            new Vfx.P(o.method_1031(0.0, 0.5, 0.0), 16 + AmadeusFx.R.method_43048(26))
                    .vel(d.method_1021(0.4 + AmadeusFx.R.method_43057() * 0.5)).size(0.06f, 0.015f)
                    .color(1, 0.8f, 0.45f).toColor(1, 0.35f, 0.1f).alpha(1, 0).cell(1).drag(0.93f)
                    .gravity(-0.02f).streak(2.4f).add();
        }
        // A dark scorch ring of radius 4.2 lasts 240 ticks. Its alpha holds at 0.85 until p 0.7,
        // about tick 168, then falls linearly, reaching 0.425 at p 0.85 and 0 at the end.
        Vfx.timed(240, (c, p, a) -> c.ring(o.method_1031(0.0, 0.03, 0.0), AmadeusFx.UP, 4.2f, 0, 15, 0.06f, 0.05f, 0.04f,
                p < 0.7f ? 0.85f : (1 - p) / 0.3f * 0.85f));
    }

    // ==== per-tick state upkeep ====
    static void tick() {
        class_310 mc = class_310.method_1551();
        // With no world, nothing expires and no callback runs until one is loaded.
        if (mc.field_1687 == null) return;
        long now = AmadeusFx.now();
        // scheduled one-shots
        if (!LATER.isEmpty()) {
            // Due entries are gathered inside removeIf and run afterwards, so a callback that
            // calls later adds to LATER only after the removal pass has finished.
            ArrayList<Later> due = new ArrayList<>();
            LATER.removeIf(l -> { if (l.at() <= now) { due.add(l); return true; } return false; });
            for (Later l : due) l.run().run();
        }
        // dust trail behind moving kirby entities (throttled)
        for (class_1297 ke : mc.field_1687.method_18112()) if (ke instanceof AmadeusKirby k) {
            // Half of the ticks on which a kirby entity passes the speed threshold and the ground
            // check, a dust puff is left behind it. The puff drifts opposite the motion at 15
            // percent of the velocity.
            if (k.method_18798().method_37268() > 0.03 && k.method_24828() && AmadeusFx.R.method_43057() < 0.5f)
                AmadeusFx.dust(k.method_19538().method_1019(AmadeusFx.rv(0.15)).method_1031(0.0, 0.05, 0.0),
                        k.method_18798().method_1021(-0.15).method_1031(0.0, 0.02, 0.0),
                        0.35f + AmadeusFx.R.method_43057() * 0.2f, 14 + AmadeusFx.R.method_43048(8), 0.22f,
                        AmadeusFx.ground(k.method_19538().method_1031(0.0, -0.3, 0.0)));
        }
        // Expiry uses strict less-than, so an entry whose expiry equals now survives this tick.
        HACKED.values().removeIf(e -> e < now);
        EXCELLO.values().removeIf(e -> e < now);
        MARKS.values().removeIf(m -> m.until() < now);
        PLANNERS.values().removeIf(v -> v[1] < now);
        PLAN.removeIf(s -> s.until() < now);
        // Ghosts are dropped 12 ticks after birth, when ghost's alpha has already reached zero.
        GHOSTS.removeIf(g -> now - g.born() > 12);
        // Siphons are kept 6 ticks past their end, which covers the fade in siphon that ends 2
        // ticks after end.
        SIPHONS.removeIf(s -> now - s.start() > s.end() + 6);
        // Markers are kept 4 ticks past lock, matching sat's 4-tick fade after lock.
        SATS.removeIf(s -> now - s.start() > s.lock() + 4);
        // A ball is dropped only after flight plus 2 ticks and only once balls has set its done
        // flag. Its impact therefore plays even if no frame was drawn during the flight, as it
        // stays listed until a frame sees p >= 1.
        BALLS.removeIf(b -> now > b.start() + b.dur() + 2 && b.done()[0]);
    }

    // ==== render ====
    static void tether(AmadeusNet.Fx fx) { TETHERS.add(new Object[]{fx.entity(), new class_243(fx.a(), fx.b(), fx.c()), fx.data() - 1, (float) AmadeusFx.now()}); }
    /**
     * Tethers store data - 1 as the target: data 0 gives -1, a tether to the fixed destination,
     * and data n gives entity n - 1. Entity tethers live 12 ticks and point tethers 30. Expiry
     * happens here, at paint time, rather than in tick.
     */
    static void tethers(Vfx.Ctx ctx, float clock) {
        class_310 mc = class_310.method_1551();
        TETHERS.removeIf(t -> clock - (float) t[3] > ((int) t[2] >= 0 ? 12 : 30));
        for (Object[] t : TETHERS) {
            // An unknown source skips drawing this frame but keeps the entry until it expires.
            class_1297 src = mc.field_1687.method_8469((int) t[0]); if (src == null) continue;
            float age = clock - (float) t[3];
            int targetId = (int) t[2];
            class_243 dst = (class_243) t[1];
            // a tethered entity pulls the end point to its middle while it exists
            class_1297 target = targetId >= 0 ? mc.field_1687.method_8469(targetId) : null;
            if (target != null) dst = target.method_30950(ctx.partial).method_1031(0.0, target.method_17682() * 0.5, 0.0);
            class_243 anchor = hand(src, false, ctx.partial, 0.42, 0.22, 0.32);
            // a point tether closes once the source arrives
            if (targetId < 0 && src.method_19538().method_1022(dst) < 1.8 && age > 3) continue;
            float extend = class_3532.method_15363(age / 3f, 0, 1); // reaches full length in 3 ticks
            class_243 tip = anchor.method_1019(dst.method_1020(anchor).method_1021(extend));
            // tipFade covers the last 5 ticks of the lifetime. An entity tether at age 9.5 gives
            // (12 - 9.5) / 5 = 0.5.
            float tipFade = class_3532.method_15363(((targetId >= 0 ? 12 : 30) - age) / 5f, 0, 1);
            float[] c = HOLO, sec = NANO;
            // sagging rope that straightens as it extends
            class_243 mid = anchor.method_1019(tip).method_1021(0.5).method_1031(0.0, -Math.min(0.6, anchor.method_1022(tip) * 0.04) * (1 - extend), 0.0);
            class_243 pa = anchor;
            // The curve is drawn as 12 straight pieces, each a wide coloured line with a thin
            // bright core.
            for (int si = 1; si <= 12; si++) {
                class_243 pb = bezier(anchor, mid, tip, si / 12f);
                line(ctx, pa, pb, 0.035f, c, 0.55f * tipFade);
                line(ctx, pa, pb, 0.012f, sec, 0.95f * tipFade);
                pa = pb;
            }
            // The tip has a slowly rotating glow and a small bright core.
            ctx.sprite(tip, 0.16f, clock * 0.2f, 0, c[0], c[1], c[2], 0.8f * tipFade);
            ctx.sprite(tip, 0.05f, 0, 13, 1, 1, 1, tipFade);
        }
    }

    /**
     * Called by Vfx for each frame with a context. With no world loaded, nothing is drawn.
     */
    static void paint(Vfx.Ctx ctx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        AmadeusFx.now();
        // Every effect below uses this fractional tick, so values stored as whole ticks can be
        // compared with it between ticks.
        float clock = clock(ctx.partial);
        tethers(ctx, clock);
        OriginClient.paint(ctx, clock);
        // plan paths + traveling balls
        planPaint(ctx, clock);
        balls(ctx, clock);
        // Each overlay gets the ticks remaining, expiry minus clock, which excello turns into its
        // fade-out.
        for (var e : EXCELLO.entrySet()) { class_1297 t2 = mc.field_1687.method_8469(e.getKey()); if (t2 == null) continue; excello(ctx, t2, clock, e.getValue() - clock); }
        // hacked entities: circuit rings around the feet, a rising code ring and an eye marker
        for (var hkv : HACKED.entrySet()) {
            class_1297 he = mc.field_1687.method_8469(hkv.getKey());
            if (!(he instanceof class_1309 hk)) continue;
            class_243 feet = hk.method_30950(ctx.partial);
            // Ring radius is 0.75 of the entity's width plus 0.2; hh is used to move the code ring
            // up the body.
            float r2 = hk.method_17681() * 0.75f + 0.2f, hh = hk.method_17682();
            AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, AmadeusFx.HEX), feet.method_1031(0.0, 0.05, 0.0), AmadeusFx.UP, r2, 0.06f, 0.3f, 24, 6, HOLO, 0.7f, 0.3f, 3, clock * 0.02f);
            // The rising ring completes a cycle every 20 ticks. The phase is shifted by 0.13 per
            // entity id so several hacked entities are out of step.
            float rise = (clock * 0.05f + he.method_5628() * 0.13f) % 1f;
            AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, VfxTypes.STREAKS), feet.method_1031(0.0, rise * hh, 0.0), AmadeusFx.UP, r2 * 0.9f, 0.01f, 1, 24, 4, CODE, 0.6f, 0.3f, 3, clock * 0.1f);
            // The eye marker sits in front of the eyes at 0.45 of the entity's width and pulses
            // between 0.4 and 1.0 alpha.
            ctx.sprite(hk.method_5836(ctx.partial).method_1019(forward(hk, ctx.partial).method_1021(hk.method_17681() * 0.45)), 0.14f, 0, 0, HOLO[0], HOLO[1], HOLO[2], 0.7f + 0.3f * class_3532.method_15374(clock * 0.9f));
        }
        for (var mkv : MARKS.entrySet()) {
            class_1297 me = mc.field_1687.method_8469(mkv.getKey());
            if (me instanceof class_1309 ml) mark(ctx, ml, mkv.getValue(), clock);
        }
        // holoMap receives the age, clock minus start, and the duration, end minus start, instead
        // of absolute ticks.
        for (var pvv : PLANNERS.entrySet()) { class_1297 pe = mc.field_1687.method_8469(pvv.getKey()); if (pe != null) holoMap(ctx, pe, clock - pvv.getValue()[0], pvv.getValue()[1] - pvv.getValue()[0]); }
        for (Ghost g : GHOSTS) ghost(ctx, g, clock);
        for (Siphon sp : SIPHONS) siphon(ctx, sp, clock);
        for (Sat sa : SATS) sat(ctx, sa, clock);
        // Decoys are drawn for every AmadeusDecoy entity in the world, not from stored state.
        for (class_1297 ent : mc.field_1687.method_18112())
            if (ent instanceof AmadeusDecoy d) decoy(ctx, d, clock);
    }

    static void planPaint(Vfx.Ctx ctx, float clock) {
        // Indexed loop; the turn branch scans PLAN again to find the owner's next segment.
        for (int si = 0; si < PLAN.size(); si++) {
            Seg s = PLAN.get(si);
            float rem = s.until() - clock;
            // Each segment lives 12 ticks and fades in over the first 3 and out over the last 3.
            // rem 12 gives 0, rem 6 gives 1, and rem 1.5 gives 0.5.
            float fade = class_3532.method_15363(rem / 3f, 0, 1) * class_3532.method_15363((12 - rem) / 3f, 0, 1);
            dotted(ctx, s.a(), s.b(), 0.32f, 0.035f, clock * 0.25f, HOLO, 0.85f * fade);
            line(ctx, s.a(), s.b(), 0.006f, HOLO, 0.35f * fade);
            if (s.kind() == 1) { // turn: ring plus an arc from the reversed incoming direction to the next segment
                // The last matching segment wins. Without a next segment, d1 equals d0.
                Seg nxt = null; for (Seg o : PLAN) if (o.owner() == s.owner() && o.index() == s.index() + 1) nxt = o;
                class_243 d0 = s.b().method_1020(s.a()).method_1029(), d1 = nxt == null ? d0 : nxt.b().method_1020(nxt.a()).method_1029();
                class_243 diff = d1.method_1020(d0);
                // The ring's axis is the change in direction. When both directions match, the
                // difference is near zero and the axis falls back to straight up.
                class_243 axis = diff.method_1027() < 1e-4 ? AmadeusFx.UP : diff.method_1029();
                AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, VfxTypes.STREAKS), s.b().method_1019(axis.method_1021(0.02)), axis, 0.22f + 0.04f * class_3532.method_15374(clock * 0.9f), 0.008f, 1, 24, 4, HOLO, 0.9f * fade, 0.2f, 2, clock * 0.2f);
                List<class_243> rs2 = new ArrayList<>();
                class_243 back = d0.method_22882();
                // An 11-point arc 0.38 from the corner, from the reversed incoming direction
                // toward the outgoing one, normalized to keep the radius.
                for (int k = 0; k <= 10; k++) rs2.add(s.b().method_1019(back.method_35590(d1, k / 10.0).method_1029().method_1021(0.38)));
                AmadeusFx.ribbon(ctx, ctx.add(), rs2, 0.008f, 0.008f, AmadeusFx.WHITE, 0.8f * fade);
                ctx.sprite(s.b(), 0.06f, 0, 13, 1, 1, 1, fade);
            } else if (s.kind() == 2) { // pin: ring and cross
                // The pin ring's normal points at the camera, so it is always seen face-on.
                AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, VfxTypes.STREAKS), s.b(), ctx.cam.method_1020(s.b()), 0.3f, 0.01f, 1, 24, 4, MARK, 0.9f * fade, 0.2f, 2, -clock * 0.2f);
                line(ctx, s.b().method_1031(-0.4, 0.0, 0.0), s.b().method_1031(0.4, 0.0, 0.0), 0.008f, MARK, fade);
                line(ctx, s.b().method_1031(0.0, -0.4, 0.0), s.b().method_1031(0.0, 0.4, 0.0), 0.008f, MARK, fade);
            }
        }
    }

    static void balls(Vfx.Ctx ctx, float clock) {
        for (Ball b : BALLS) {
            // Progress along the flight. With start 100.5 and dur 4, clock 102.5 gives p = 0.5.
            float p = (clock - b.start()) / b.dur();
            if (p < 0) continue; // not launched yet
            if (p >= 1) {
                // The done flag makes impact run exactly once per ball. Keeping the ball
                // afterwards lets a later ball's kind-1 impact still find its predecessor.
                if (!b.done()[0]) { b.done()[0] = true; impact(b); }
                continue;
            }
            class_243 pos = b.a().method_35590(b.b(), p);
            // trail about 1.6 blocks long
            class_243 tail = b.a().method_35590(b.b(), Math.max(0.0, p - Math.min(1.0, 1.6 / Math.max(0.1, b.a().method_1022(b.b())))));
            // The trail covers min(1, 1.6 / distance) of the path, which is 1.6 blocks for flights
            // longer than 1.6. An 8-block flight gives a 0.2 fraction, and the 0.1 floor guards
            // zero-length flights.
            line(ctx, tail, pos, 0.05f, AmadeusFx.WHITE, 0.12f);
            line(ctx, tail.method_35590(pos, 0.5), pos, 0.02f, new float[]{0.9f, 0.95f, 1f}, 0.35f);
            float spin = clock * 1.7f;
            // Radius 0.085, spinning 1.7 radians per tick on the render clock, so all balls turn
            // in step.
            ironBall(ctx, pos, 0.085f, spin);
        }
    }

    /**
     * Played once per ball, from balls, at the ball's end point B. kind selects ricochet (1),
     * burst (2) or a plain hit (anything else).
     */
    static void impact(Ball b) {
        class_243 at = b.b(); class_243 fly = b.b().method_1020(b.a()).method_1029();
        switch (b.kind()) {
            case 1 -> { // ricochet: burst along the bend between this flight and the next one from here
                // Finds a ball of the same owner whose start is within 0.1 blocks, a squared
                // distance of 0.01, of this end. The last match wins.
                Ball next = null; for (Ball o : BALLS) if (o.owner() == b.owner() && o.a().method_1025(at) < 0.01 && o != b) next = o;
                // Without a next ball, bend is -2 times the flight direction, so the axis points
                // back along the incoming path. With one, the axis points between the reversed
                // incoming path and the new outgoing direction.
                class_243 bend = (next == null ? fly.method_22882() : next.b().method_1020(next.a()).method_1029()).method_1020(fly);
                class_243 axis = bend.method_1027() < 1e-4 ? AmadeusFx.UP : bend.method_1029();
                AmadeusFx.flash(at, 0.5f, new float[]{1f, 0.95f, 0.85f}, 3);
                for (int k = 0; k < 14; k++) {
                    class_243 v = axis.method_1019(AmadeusFx.rv(0.6)).method_1029();
                    new Vfx.P(at, 5 + AmadeusFx.R.method_43048(5)).vel(v.method_1021(0.2 + AmadeusFx.R.method_43057() * 0.2)).size(0.025f, 0.008f).color(1, 0.9f, 0.6f).alpha(1, 0).cell(3).drag(0.86f).gravity(-0.02f).streak(2.5f).add();
                }
                AmadeusFx.shock(at.method_1019(axis.method_1021(0.02)), axis, 0.05f, 0.7f, 0.03f, 1, 6, AmadeusFx.WHITE, 0.8f, VfxTypes.STREAKS);
                // The ground sample for the dust is taken 0.3 back along the axis from the hit
                // point.
                class_2680 g2 = AmadeusFx.ground(at.method_1020(axis.method_1021(0.3)));
                for (int k = 0; k < 4; k++) AmadeusFx.dust(at, axis.method_1021(0.05).method_1019(AmadeusFx.rv(0.02)), 0.35f, 12, 0.3f, g2);
            }
            case 2 -> { // burst
                AmadeusFx.flash(at, 1.0f, new float[]{1, 0.9f, 0.7f}, 4);
                AmadeusFx.shock(at, fly, 0.1f, 1.3f, 0.05f, 1, 7, AmadeusFx.AIR, 0.9f, VfxTypes.NOISE);
                AmadeusFx.sparks(at, 20, 0.25f, new float[]{1, 0.85f, 0.55f}, 6);
            }
            default -> { // plain hit: dust and a few sparks
                for (int k = 0; k < 6; k++) AmadeusFx.dust(at, AmadeusFx.rv(0.03).method_1031(0.0, 0.02, 0.0), 0.3f, 12, 0.25f, AmadeusFx.ground(at.method_1031(0.0, -0.3, 0.0)));
                AmadeusFx.sparks(at, 6, 0.1f, new float[]{1, 0.9f, 0.7f}, 4);
            }
        }
    }

    static void excello(Vfx.Ctx ctx, class_1297 e, float clock, float left) {
        class_310 mc = class_310.method_1551();
        // Full strength until the last 10 ticks. With 5 ticks left, env is 0.5.
        float env = class_3532.method_15363(left / 10f, 0, 1);
        class_243 right = rightOf(forward(e, ctx.partial));
        class_243 fwdStep = e.method_5828(ctx.partial);
        // True only when e is the local player, the perspective check passes and the camera entity
        // is e. In that case the eyes and rings are skipped, but the prediction lines below still
        // draw.
        boolean firstP = e == mc.field_1724 && mc.field_1690.method_31044().method_31034() && mc.method_1560() == e;
        // The eye pair centres 0.26 along the look vector from the eye position, so it tilts with
        // pitch.
        class_243 cam = e.method_5836(ctx.partial).method_1019(fwdStep.method_1021(0.26));
        if (!firstP) {
            // glowing eye pair
            for (int s = -1; s <= 1; s += 2) {
                class_243 eye = cam.method_1019(right.method_1021(0.12 * s)).method_1031(0.0, 0.02, 0.0);
                ctx.sprite(eye, 0.09f, 0, 0, HOLO[0], HOLO[1], HOLO[2], 0.9f * env);
                ctx.sprite(eye, 0.03f, 0, 13, 1, 1, 1, env);
                line(ctx, eye, eye.method_1019(right.method_1021(0.18 * s)).method_1031(0.0, 0.02, 0.0), 0.006f, HOLO, 0.6f * env);
            }
            // spinning holo-rings around the head
            class_243 top = e.method_5836(ctx.partial).method_1031(0.0, 0.25, 0.0);
            // Three rings, each tilting and spinning at its own rate. The normal's y part of 1.3,
            // 0.85 and 0.4 makes each successive ring lean further from horizontal.
            for (int k = 0; k < 3; k++) {
                float a = clock * (0.04f + k * 0.015f) + k * 2.1f;
                class_243 n = new class_243(class_3532.method_15374(a), 1.3 - k * 0.45, class_3532.method_15362(a * 0.8f)).method_1029();
                AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, VfxTypes.STREAKS), top, n, 0.55f + k * 0.12f, 0.006f, 1, 36, 4, HOLO, 0.55f * env, 0.3f, 3, clock * 0.08f * (k % 2 == 0 ? 1 : -1));
                class_243[] cr = Draw.basis(n); float spin = clock * (0.12f + k * 0.04f);
                // Four sprites per ring, 90 degrees apart, orbit at that ring's radius.
                for (int q = 0; q < 4; q++) {
                    float ang = spin + q * 1.5707964F;
                    ctx.sprite(top.method_1019(cr[0].method_1021(class_3532.method_15362(ang) * (0.55 + k * 0.12))).method_1019(cr[1].method_1021(class_3532.method_15374(ang) * (0.55 + k * 0.12))), 0.025f, 0, 13, HOLO[0], HOLO[1], HOLO[2], env);
                }
            }
        }
        // for the local player only: movement predictions of up to 10 nearby threats
        if (e != mc.field_1724) return;
        // The point one block above the feet where the threat lines converge.
        class_243 head = e.method_30950(ctx.partial).method_1031(0.0, 1.0, 0.0);
        // Mobs in the bounding box grown by 20, alive, and either of the hostile type or currently
        // targeting e.
        List<class_1308> near = mc.field_1687.method_8390(class_1308.class, e.method_5829().method_1014(20),
                m -> m.method_5805() && (m instanceof class_1569 || m.method_5968() == e));
        // With more than 10 mobs, they are sorted by squared distance to e and only the nearest 10
        // are kept.
        if (near.size() > 10) { near.sort(Comparator.comparingDouble(e::method_5858)); near = near.subList(0, 10); }
        for (class_1308 m : near) {
            class_243 src = m.method_30950(ctx.partial).method_1031(0.0, m.method_17682() * 0.5, 0.0);
            // Vertical velocity is dropped, so the line extends 12 ticks of current horizontal
            // motion.
            class_243 vel = m.method_18798().method_18805(1.0, 0.0, 1.0);
            class_243 end = src.method_1019(vel.method_1021(12));
            dotted(ctx, src, end, 0.3f, 0.025f, clock * 0.2f, HOLO, 0.7f * env);
            dotted(ctx, src, head, 0.55f, 0.018f, -clock * 0.15f, MARK, 0.35f * env);
            AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, VfxTypes.STREAKS), end, AmadeusFx.UP, 0.25f, 0.006f, 1, 16, 3, HOLO, 0.6f * env, 0.3f, 2, clock * 0.1f);
        }
        // incoming projectiles get a predicted arc
        for (class_1676 pr : mc.field_1687.method_8390(class_1676.class,
                e.method_5829().method_1014(32), q -> q.method_24921() != e && q.method_18798().method_1027() > 0.01)) {
            // Each moving projectile (squared speed above 0.01) within 32 blocks that passes the e
            // check gets its path stepped forward from its interpolated position.
            class_243 at = pr.method_30950(ctx.partial); class_243 vv = pr.method_18798();
            class_243 last = at;
            for (int k = 0; k < 24; k++) {
                // 24 steps, each scaling velocity by 0.99 and subtracting 0.05 from y. Only even
                // steps are drawn as dashes, fading toward the end.
                vv = vv.method_1021(0.99).method_1031(0.0, -0.05, 0.0); class_243 nxt = last.method_1019(vv);
                if (k % 2 == 0) line(ctx, last, nxt, 0.012f, MARK, 0.8f * env * (1 - k / 24f));
                last = nxt;
            }
        }
    }

    // translucent after-image of a player, fading out over 12 ticks
    static void ghost(Vfx.Ctx ctx, Ghost g, float clock) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn unless both the entity and its renderer are of the expected types,
        // which supplies the model and skin texture.
        if (!(mc.field_1687.method_8469(g.entity()) instanceof class_742 p)) return;
        if (!(mc.method_1561().method_3953(p) instanceof class_922 pr)) return;
        class_583 mdl = pr.method_4038();
        // Quadratic fade from 1 to 0 over 12 ticks. At age 6, ageOut 0.5 gives alpha 0.25.
        float ageOut = class_3532.method_15363((clock - g.born()) / 12f, 0f, 1f);
        float alpha = (1 - ageOut) * (1 - ageOut);
        if (alpha <= 0.01f) return;
        ctx.ps.method_22903();
        class_243 rel = ctx.rel(g.at());
        ctx.ps.method_22904(rel.field_1352, rel.field_1351, rel.field_1350);
        // Turns the model by 180 minus the captured yaw so it faces where the entity faced at
        // capture.
        ctx.ps.method_22907(class_7833.field_40716.rotationDegrees(180 - g.yaw()));
        // lean toward the swing side
        ctx.ps.method_22907(class_7833.field_40718.rotationDegrees(g.side() == 1 ? 14 : -14));
        // Mirrors x and y, scales to 0.9375 and shifts down 1.501 so the model stands upright at
        // the saved spot.
        ctx.ps.method_22905(-1f, -1f, 1f);
        ctx.ps.method_22905(0.9375f, 0.9375f, 0.9375f);
        ctx.ps.method_46416(0, -1.501f, 0);
        class_2960 tex = p.method_3117();
        // tinted body pass
        class_4588 vc = ctx.buf.getBuffer(class_1921.method_23026(tex));
        // Two passes of the same model: a cyan-tinted body whose colour scales with alpha, then an
        // overlay pass at 0.3 alpha.
        mdl.method_2828(ctx.ps, vc, 15728880, class_4608.field_21444,
                0.3f * alpha, 0.75f * alpha, 1f * alpha, 1f);
        // faint overlay pass
        class_4588 vca = ctx.buf.getBuffer(class_1921.method_42600(tex));
        mdl.method_2828(ctx.ps, vca, 15728880, class_4608.field_21444,
                0.45f, 0.9f, 1f, 0.3f * alpha);
        ctx.ps.method_22909();
    }

    // ally mark: green rings and rising chevrons; enemy mark: a spinning diamond overhead,
    // plus tracers from active holomap users
    static void mark(Vfx.Ctx ctx, class_1309 t, Mark m, float clock) {
        // Fades in over 8 ticks and out over the last 20, multiplied. A mark 4 ticks old with 10
        // ticks left gives 0.5 * 0.5 = 0.25.
        float life = class_3532.method_15363((clock - m.born()) / 8f, 0f, 1f) * class_3532.method_15363((m.until() - clock) / 20f, 0f, 1f);
        class_243 feet = t.method_30950(ctx.partial);
        float r = t.method_17681() * 0.7f + 0.25f;
        float h = t.method_17682();
        if (m.ally()) {
            AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, AmadeusFx.PLASMA), feet.method_1031(0.0, 0.05, 0.0), AmadeusFx.UP, r, 0.05f, 0.3f, 28, 6, ALLY, 0.6f * life, 0.3f, 3, clock * 0.03f);
            for (int k = 0; k < 3; k++) {
                // Three chevrons a third of a cycle apart climb from 0.2 to 1.2 of the height
                // every 25 ticks, then wrap.
                float ph = (clock * 0.04f + k / 3f) % 1f;
                class_243 p = feet.method_1031(0.0, h * 0.2 + ph * h, 0.0);
                // lift follows sin(phase * pi), so each chevron fades in from the bottom and out
                // at the top.
                float lift = life * class_3532.method_15374(ph * 3.1415927F) * 0.8f;
                class_243 fwd = forward(t, ctx.partial), rg = rightOf(fwd);
                class_243 s0 = p.method_1019(fwd.method_1021(r * 0.6));
                line(ctx, s0.method_1019(rg.method_1021(-0.25)), s0.method_1031(0.0, 0.18, 0.0), 0.02f, ALLY, lift);
                line(ctx, s0.method_1031(0.0, 0.18, 0.0), s0.method_1019(rg.method_1021(0.25)), 0.02f, ALLY, lift);
            }
            return;
        }
        // The enemy diamond floats 0.55 above the head and bobs by 0.06.
        class_243 head = feet.method_1031(0.0, h + 0.55 + 0.06 * class_3532.method_15374(clock * 0.2f), 0.0);
        float ang = clock * 0.12f, sz = 0.22f;
        class_243 right = new class_243(class_3532.method_15362(ang), 0.0, class_3532.method_15374(ang)).method_1021(sz);
        class_243 fwd = new class_243(-class_3532.method_15374(ang), 0.0, class_3532.method_15362(ang)).method_1021(sz);
        class_243 top = new class_243(0.0, sz * 1.4, 0.0);
        // Four horizontal corners turning 0.12 radians per tick. Each connects to its neighbour
        // and to the top and bottom points, forming an octahedron.
        class_243[] d = {head.method_1019(right), head.method_1019(fwd), head.method_1020(right), head.method_1020(fwd)};
        for (int i = 0; i < 4; i++) {
            line(ctx, d[i], d[(i + 1) & 3], 0.014f, MARK, life);
            line(ctx, d[i], head.method_1019(top), 0.014f, MARK, life);
            line(ctx, d[i], head.method_1020(top), 0.014f, MARK, life);
        }
        ctx.sprite(head, 0.18f, 0, 0, MARK[0], MARK[1], MARK[2], 0.45f * life);
        line(ctx, feet.method_1031(0.0, h + 0.05, 0.0), head.method_1020(top), 0.01f, MARK, 0.5f * life);
        AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, VfxTypes.STREAKS), feet.method_1031(0.0, 0.05, 0.0), AmadeusFx.UP, r, 0.012f, 1, 28, 4, MARK, 0.8f * life, 0.3f, 3, -clock * 0.08f);
        // tracer from each holomap user's hand, shown between 24 and 40 ticks into the holomap
        for (var pe : PLANNERS.entrySet()) {
            class_1297 pl2 = class_310.method_1551().field_1687.method_8469(pe.getKey());
            if (pl2 == null) continue;
            float age = clock - pe.getValue()[0];
            if (age < 24 || age > 40) continue;
            float pa = life * (1 - smoothstep(age, 32, 40));
            class_243 hh = hand(pl2, false, ctx.partial, 0.42, 0.4, 0.14).method_1031(0.0, 0.3, 0.0);
            dotted(ctx, hh, head, 0.25f, 0.02f, clock * 0.3f, MARK, pa);
            line(ctx, hh, head, 0.006f, MARK, 0.6f * pa);
        }
    }

    // holographic map projected in front of the entity: terrain height dots and nearby living entities
    static void holoMap(Vfx.Ctx ctx, class_1297 pl, float clock, long dur) {
        // clock here is the holomap's age. Visibility fades in between ticks 4 and 10 and out over
        // the last 8 ticks of dur.
        float a = smoothstep(clock, 4, 10) * (1 - smoothstep(clock, dur - 8, dur));
        if (a <= 0.01f) return;
        class_243 look = forward(pl, ctx.partial);
        class_243 anchor = hand(pl, false, ctx.partial, 0.5, 0.5, 0.1);
        // The map centre sits 0.95 ahead along the horizontal facing and 0.3 below eye level.
        class_243 pin = pl.method_5836(ctx.partial).method_1019(look.method_1021(0.95)).method_1031(0.0, -0.3, 0.0);
        // The map's radius follows its visibility, up to 0.5 blocks.
        float R = 0.5f * a;
        // projection beam from the hand
        Draw.tube(ctx.ps, AmadeusFx.tex(ctx, AmadeusFx.PLASMA), ctx.rel(anchor), ctx.rel(pin),
                (u, v) -> 0.02f + u * R * 0.9f, 16, 2, HOLO[0], HOLO[1], HOLO[2], 0.12f * a, clock * 0.05f, 0, 1, 0.1f, 0.1f);
        for (int k = 1; k <= 3; k++)
            AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, VfxTypes.STREAKS), pin, AmadeusFx.UP, R * k / 3f, 0.004f, 1, 36, 4, HOLO, 0.6f * a, 0.3f, 3, clock * 0.05f);
        // surface grid from the world's heightmap
        class_310 mc = class_310.method_1551();
        class_2338 anc = pl.method_24515();
        // Sixteen blocks map to R, so one block is R / 16. The grid samples every second block
        // within a 16-block circle.
        float step = R / 16f;
        for (int gx = -16; gx <= 16; gx += 2) for (int gz = -16; gz <= 16; gz += 2) {
            if (gx * gx + gz * gz > 256) continue;
            // Terrain height is relative to the entity's block, 0.012 per block and clamped to
            // -0.06..0.12. A surface 5 blocks higher gives a dot 0.06 up.
            float sy = (mc.field_1687.method_8624(class_2902.class_2903.field_13203, anc.method_10263() + gx, anc.method_10260() + gz) - anc.method_10264()) * 0.012f;
            ctx.sprite(pin.method_1031(gx * step, class_3532.method_15363(sy, -0.06f, 0.12f), gz * step), 0.008f, 0, 13, HOLO[0] * 0.7f, HOLO[1] * 0.7f, HOLO[2] * 0.7f, 0.8f * a);
        }
        for (class_1309 le2 : mc.field_1687.method_8390(class_1309.class, pl.method_5829().method_1014(16), e -> e != pl && e.method_5805())) {
            class_243 off = le2.method_19538().method_1020(pl.method_19538());
            // Entities beyond 16 blocks by this squared measure (256) are skipped even if the box
            // query found them.
            if (off.method_37268() > 256) continue;
            // Hostile-type entities, or mobs targeting the viewer, get a pulsing mark dot;
            // everything else gets an ally dot.
            boolean hostile = le2 instanceof class_1569 || (le2 instanceof class_1308 m && m.method_5968() == pl);
            float[] c = hostile ? MARK : ALLY;
            ctx.sprite(pin.method_1031(off.field_1352 * step, 0.03, off.field_1350 * step), 0.025f + (hostile ? 0.01f * class_3532.method_15374(clock) : 0f), 0, 13, c[0], c[1], c[2], a);
        }
        ctx.sprite(pin.method_1031(0.0, 0.03, 0.0), 0.03f, 0, 13, 1, 1, 1, a);
        // The radar sweep line turns 0.25 radians per tick.
        float sw = clock * 0.25f; // radar sweep line
        List<class_243> sweep = new ArrayList<>();
        sweep.add(pin.method_1031(0.0, 0.01, 0.0));
        sweep.add(pin.method_1031(class_3532.method_15362(sw) * R, 0.01, class_3532.method_15374(sw) * R));
        AmadeusFx.ribbon(ctx, ctx.add(), sweep, 0.006f, 0.006f, HOLO, 0.9f * a);
    }

    // siphon beam from the target (or a fixed point) into the caster's hand
    static void siphon(Vfx.Ctx ctx, Siphon sp, float clock) {
        class_310 mc = class_310.method_1551();
        // A negative target id means the beam comes from the stored point.
        class_1297 tgt = sp.target() >= 0 ? mc.field_1687.method_8469(sp.target()) : null;
        class_1297 own = mc.field_1687.method_8469(sp.caster());
        // Nothing is drawn if the caster is missing, or if a target id was given but that entity
        // is not loaded.
        if (own == null || (tgt == null && sp.target() >= 0)) return;
        double tw = tgt != null ? tgt.method_17681() : 1.0, th = tgt != null ? tgt.method_17682() : 1.0;
        // Base for the draining specks: the target's position, or half a block below the fixed
        // point.
        class_243 tp = tgt != null ? tgt.method_19538() : sp.at().method_1031(0.0, -0.5, 0.0);
        float age = clock - sp.start();
        // Fades in between ticks 5 and 9 and out from end - 2 to end + 2. With end 40, full
        // strength runs from 9 to 38.
        float env = smoothstep(age, 5, 9) * (1 - smoothstep(age, sp.end() - 2, sp.end() + 2));
        if (env <= 0.01f) return;
        // hulk players draw from the hand; others from the aim point
        class_243 hand = (own instanceof class_1657 hp && Amadeus.hulk(hp))
                ? hand(own, true, ctx.partial, 0, 0, 0)
                : aimHand(own, ctx.partial).method_1019(own.method_5828(ctx.partial).method_1021(0.25));
        class_243 dst = tgt != null ? AmadeusFx.center(tgt, ctx.partial) : sp.at();
        float[] link = sp.gamma() ? GAMMA : new float[]{0.55f, 1f, 0.6f};
        float pulse = 0.85f + 0.15f * class_3532.method_15374(age * 0.9f);
        // A tube from the target to the hand whose width ripples between 0.02 and 0.14 times env,
        // the wave travelling as age grows.
        Draw.tube(ctx.ps, AmadeusFx.tex(ctx, AmadeusFx.PLASMA), ctx.rel(dst), ctx.rel(hand),
                (u, v) -> (0.08f + 0.06f * class_3532.method_15374(u * 9 - age * 0.8f)) * env, 10, 12, link[0], link[1], link[2],
                0.55f * env * pulse, age * 0.2f, 0, 3, 0.05f, 0.05f);
        // Two helices half a turn apart (+pi) wind around the beam.
        Draw.helix(ctx.ps, ctx.add(), ctx.rel(ctx.cam), ctx.rel(dst), ctx.rel(hand), 0.16f * env, 1.4f, age * 0.35f, 0.025f, 50, link[0], link[1], link[2], 0.8f * env, age * 0.2f);
        Draw.helix(ctx.ps, ctx.add(), ctx.rel(ctx.cam), ctx.rel(dst), ctx.rel(hand), 0.16f * env, 1.4f, age * 0.35f + 3.1415927F, 0.02f, 50, link[0], link[1], link[2], 0.7f * env, age * 0.2f);
        line(ctx, dst, hand, 0.012f, AmadeusFx.WHITE, 0.6f * env);
        AmadeusFx.glow(ctx, hand, 0.5f * env * pulse, link, 0.7f);
        ctx.sprite(hand, 0.1f * env, age * 0.2f, 13, 1, 1, 1, env);
        AmadeusFx.shell(ctx, AmadeusFx.tex(ctx, AmadeusFx.PLASMA), dst, (float) Math.max(tw, th) * 0.58f, 3.1415927F, 12, 18, link,
                0.02f * env, 0.5f * env * pulse, 2f, 2f, age * 0.02f, -age * 0.03f, null);
        // specks streaming from the target into the hand while it drains
        if (age < sp.end() && AmadeusFx.R.method_43057() < 0.9f) {
            // While the drain lasts, 90 percent of frames release two specks that home to the hand
            // position fixed at this frame, and sometimes a steam wisp.
            for (int k = 0; k < 2; k++) {
                class_243 s = tp.method_1031((AmadeusFx.R.method_43057() - 0.5) * tw, AmadeusFx.R.method_43057() * th, (AmadeusFx.R.method_43057() - 0.5) * tw);
                new Vfx.P(s, 18 + AmadeusFx.R.method_43048(8)).vel(AmadeusFx.rv(0.05)).size(0.035f, 0.01f).color(link[0], link[1], link[2]).alpha(1, 0.3f).cell(13).drag(0.8f).home(() -> hand, 0.16f, 0.08f).add();
            }
            if (AmadeusFx.R.method_43057() < 0.4f)
                AmadeusFx.steam(tp.method_1019(AmadeusFx.rv(0.25)).method_1031(0.0, th * 0.6, 0.0), new class_243(0.0, 0.04, 0.0), 0.7f, 20, 0.25f, new float[]{link[0] * 0.6f, link[1] * 0.6f, link[2] * 0.6f});
        }
        // pulsing glows running from the hand down to the caster's side
        class_243 side = rightOf(forward(own, ctx.partial));
        class_243 hip = own.method_5836(ctx.partial).method_1031(0.0, -0.3, 0.0).method_1019(side.method_1021(0.34));
        // Five glows between hand and hip, with a brightness wave running along them as age grows.
        for (int k = 0; k < 5; k++) {
            float t = k / 5f;
            float glow = class_3532.method_15363(class_3532.method_15374(age * 0.6f - t * 4) * 0.5f + 0.5f, 0, 1);
            ctx.sprite(hand.method_35590(hip, t), 0.06f + 0.04f * glow, 0, 0, link[0], link[1], link[2], 0.5f * env * glow);
        }
    }

    // orbital laser target: the marker follows the entity until lock, the ring contracts as it charges
    static void sat(Vfx.Ctx ctx, Sat s, float clock) {
        class_310 mc = class_310.method_1551();
        float age = clock - s.start();
        class_243 c0 = s.at()[0];
        // The marker follows the entity only while the id is not negative and the lock time has
        // not passed.
        if (s.entity() >= 0 && age < s.lock()) {
            class_1297 ne = mc.field_1687.method_8469(s.entity());
            if (ne != null) {
                class_243 np = ne.method_30950(ctx.partial);
                int top = mc.field_1687.method_8624(class_2902.class_2903.field_13203, class_3532.method_15357(np.field_1352), class_3532.method_15357(np.field_1350));
                // If the surface height is more than 1.5 above the entity, the marker moves up to
                // it. An entity at y 64 under a surface at 70 gives 70; a surface at 65 keeps 64.
                c0 = new class_243(np.field_1352, top > np.field_1351 + 1.5 ? top : np.field_1351, np.field_1350);
                // The position is written back so it stays where it was last seen once following
                // stops.
                s.at()[0] = c0;
            }
        }
        // Charge fraction from 0 at placement to 1 at lock.
        float t = class_3532.method_15363(age / s.lock(), 0, 1);
        float env = smoothstep(age, 0, 4) * (1 - smoothstep(age, s.lock(), s.lock() + 4));
        // blink shortly before the lock
        float flick = t > 0.8f && class_3532.method_15374(age * 3) < 0 ? 0.4f : 1f;
        float a = env * flick;
        class_243 ctr = c0.method_1031(0.0, 0.06, 0.0);
        // The ring contracts from 3.2 to 1.1. Halfway to lock it is 2.15.
        float R = class_3532.method_16439(t, 3.2f, 1.1f);
        AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, AmadeusFx.PLASMA), ctr, AmadeusFx.UP, R, 0.09f, 0.15f, 56, 6, LASER, 0.95f * a, 0.1f, 6, age * 0.1f);
        AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, VfxTypes.STREAKS), ctr, AmadeusFx.UP, R, 0.035f, 0.2f, 56, 4, new float[]{1f, 0.75f, 0.65f}, a, 0.2f, 6, age * 0.1f);
        AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, AmadeusFx.PLASMA), ctr, AmadeusFx.UP, R * 0.55f, 0.05f, 0.15f, 40, 6, LASER, 0.8f * a, 0.1f, 4, -age * 0.15f);
        ctx.ring(ctr, AmadeusFx.UP, R * 1.3f, 0, 0, LASER[0], LASER[1], LASER[2], 0.35f * a);
        // four rotating spokes with arrowheads
        float spin = age * 0.08f;
        // Four spokes 90 degrees apart, turning 0.08 radians per tick, each ending in an
        // arrowhead.
        for (int k = 0; k < 4; k++) {
            float a0 = spin + k * 1.5707964F;
            class_243 dir = new class_243(class_3532.method_15362(a0), 0.0, class_3532.method_15374(a0));
            line(ctx, ctr.method_1019(dir.method_1021(R * 0.2)), ctr.method_1019(dir.method_1021(R * 1.25)), 0.06f, LASER, a);
            line(ctx, ctr.method_1019(dir.method_1021(R * 0.2)), ctr.method_1019(dir.method_1021(R * 1.25)), 0.02f, AmadeusFx.WHITE, 0.8f * a);
            class_243 tip = ctr.method_1019(dir.method_1021(R * 1.45));
            class_243 wing = new class_243(-dir.field_1350, 0.0, dir.field_1352).method_1021(0.35);
            line(ctx, tip, tip.method_1019(dir.method_1021(0.5)).method_1019(wing), 0.05f, LASER, a);
            line(ctx, tip, tip.method_1019(dir.method_1021(0.5)).method_1020(wing), 0.05f, LASER, a);
        }
        ctx.ring(ctr, AmadeusFx.UP, 0.5f, 0, 0, LASER[0], LASER[1], LASER[2], 0.7f * a);
        // targeting line from the sky
        float pulse = 0.6f + 0.4f * class_3532.method_15374(age * 4.3f);
        // A line from 120 blocks above down to the marker, widening from 0.05 to 0.11 as charge
        // completes.
        line(ctx, c0.method_1031(0.0, 120.0, 0.0), ctr, 0.05f + 0.06f * t, LASER, 0.45f * a * pulse);
        line(ctx, c0.method_1031(0.0, 120.0, 0.0), ctr, 0.015f, AmadeusFx.WHITE, 0.5f * a * pulse);
        ctx.sprite(c0.method_1031(0.0, 110.0, 0.0), 2.2f, 0, 5, 1f, 0.95f, 0.9f, 0.9f * env * (0.7f + 0.3f * class_3532.method_15374(age * 1.3f)));
    }

    // decoy projector: base plate, projection cone and a scanning ring while it builds
    static void decoy(Vfx.Ctx ctx, AmadeusDecoy d, float clock) {
        class_243 base = d.method_30950(ctx.partial);
        // Build fraction from the decoy renderer: below 1 while building and 1 when complete. The
        // projection cone's height scales with it.
        float sc = DecoyRenderer.build(d, ctx.partial);
        float yaw = d.method_36454() * 0.017453292F;
        class_243 ax = new class_243(class_3532.method_15362(yaw), 0.0, class_3532.method_15374(yaw)).method_1021(0.17);
        class_243 az = new class_243(-class_3532.method_15374(yaw), 0.0, class_3532.method_15362(yaw)).method_1021(0.17);
        Draw.box(ctx.ps, AmadeusFx.tex(ctx, AmadeusFx.VOXEL), ctx.rel(base.method_1031(0.0, 0.03, 0.0)), ax, new class_243(0.0, 0.03, 0.0), az, 0.4f, 0.45f, 0.5f, 1, true);
        ctx.ring(base.method_1031(0.0, 0.065, 0.0), AmadeusFx.UP, 0.14f, clock * 0.1f, 13, HOLO[0], HOLO[1], HOLO[2], 0.8f);
        Draw.tube(ctx.ps, AmadeusFx.tex(ctx, AmadeusFx.PLASMA), ctx.rel(base.method_1031(0.0, 0.07, 0.0)), ctx.rel(base.method_1031(0.0, 1.95 * sc, 0.0)),
                (u, v) -> 0.12f + 0.3f * u, 16, 4, HOLO[0], HOLO[1], HOLO[2], 0.07f, clock * 0.05f, 0, 2, 0.05f, 0.2f);
        // the scan ring follows the build height, then bobs once complete
        float h = sc < 1 ? sc : class_3532.method_15374(clock * 0.12f) * 0.5f + 0.5f;
        // While building, the scan ring tracks the build height at full alpha. Once complete, it
        // bobs between 0.1 and 1.9 at 0.45 alpha.
        AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, VfxTypes.STREAKS), base.method_1031(0.0, 0.1 + h * 1.8, 0.0), AmadeusFx.UP, 0.42f, 0.008f, 1, 28, 4, HOLO, sc < 1 ? 1f : 0.45f, 0.3f, 3, clock * 0.1f);
        if (sc < 1) AmadeusFx.glow(ctx, base.method_1031(0.0, h * 1.8, 0.0), 0.6f, HOLO, 0.5f);
        AmadeusFx.torus(ctx, AmadeusFx.tex(ctx, AmadeusFx.PLASMA), base.method_1031(0.0, 0.04, 0.0), AmadeusFx.UP, 0.5f, 0.05f, 0.2f, 28, 6, HOLO, 0.5f, 0.3f, 3, clock * 0.02f);
    }

}
