package com.talvevik.redhulk.client.vfx;

import com.talvevik.LateFx;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;

/**
 * Client-side VFX: a particle {@link P simulation}, {@link Timed one-shot effects}
 * and per-frame painters, all drawn through {@link Draw} into one shared
 * {@link class_4597.class_4598} per frame.
 *
 * <p>Particles and timed effects age on {@code TickEvent.ClientTickEvent} and are
 * drawn at {@code RenderLevelStageEvent.Stage.AFTER_PARTICLES}.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class Vfx {

    public static final class_5819 R = class_5819.method_43047();

    /**
     * "Dark ink" look flag. When on, layers routed through {@link Ctx#pick} draw
     * each quad twice: a near-black translucent plate plus a dim additive rim
     * tinted by the quad's own color. Captured at spawn by
     * {@link #timed(int, Painter)}, {@link #everyFrame(Consumer)} and {@link P}.
     */
    public static boolean DARK = false;
    /** Rim strength in dark mode. */
    static final float RIM = 0.16f;

    // ---- persistent particles ------------------------------------------------

    /**
     * Live particles. Build with the fluent methods, then {@link P#add()} them.
     * Smoke uses alpha-blend; everything else is additive by default.
     */
    static final List<P> PARTICLES = new ArrayList<>();
    // Translucent cube puffs have their own cap so they can't crowd out the rest.
    static final int PUFF_CAP = 180;
    static int puffs;

    /**
     * Registered one-shot effects. The painter is re-invoked every frame with
     * {@code t = age/life} until it expires.
     */
    static final List<Timed> TIMED = new ArrayList<>();

    // Painters queued for the next rendered frame; the list is cleared after painting.
    static final List<Consumer<Ctx>> FRAME = new ArrayList<>();

    /**
     * One context object is reused and overwritten every frame. Its fields are valid only while
     * painters run inside render.
     */
    static final Ctx CTX = new Ctx();
    static class_4597.class_4598 own;

    /** Painters invoked every rendered frame. */
    public static final List<Consumer<Ctx>> PAINTERS = new ArrayList<>();

    public static void timed(int life, Painter painter) {
        TIMED.add(new Timed(life, new int[]{0}, painter, DARK));
    }

    /** Paints {@code painter} once on the next rendered frame, with the current {@link #DARK} flag. */
    public static void everyFrame(Consumer<Ctx> painter) {
        // The flag is read now, at queue time, and swapped in only while this painter runs, so the
        // look follows the caller at queue time rather than at paint time.
        boolean spawnDark = DARK;
        FRAME.add(ctx -> {
            boolean prev = Vfx.DARK;
            Vfx.DARK = spawnDark;
            painter.accept(ctx);
            Vfx.DARK = prev;
        });
    }

    /** Lazily builds the shared buffer source: a translucent and an additive builder per layer. */
    static class_4597.class_4598 own() {
        // Built once and kept for the session. Every layer gets a translucent and an additive
        // builder, in insertion order.
        if (own == null) {
            Map map = new LinkedHashMap<>();
            for (class_2960 layer : new class_2960[]{VfxTypes.PARTICLES, VfxTypes.NOISE, VfxTypes.STREAKS,
                    VfxTypes.PUFF}) {
                map.put(VfxTypes.translucent(layer), new class_287(65536));
                map.put(VfxTypes.additive(layer), new class_287(65536));
            }
            own = class_4597.method_22992(map, new class_287(4096));
        }
        return own;
    }

    public interface Painter {
        void paint(Ctx ctx, float t, float age);
    }

    /**
     * Records are immutable, so the age counter lives in a one-element array that tick() can
     * increment in place while life, painter and dark stay fixed.
     */
    public record Timed(int life, int[] age, Painter painter, boolean dark) {}

    // ---- palettes ------------------------------------------------------------

    public static final float[] WHITE = {1f, 0.97f, 0.86f};
    public static final float[] YELLOW = {1f, 0.78f, 0.28f};
    public static final float[] ORANGE = {1f, 0.45f, 0.08f};
    public static final float[] RED = {0.95f, 0.16f, 0.03f};
    public static final float[] SMOKE = {0.11f, 0.10f, 0.095f};
    public static final float[] BLUE = {0.55f, 0.80f, 1f};

    /** Per-frame render context handed to every painter. */
    public static final class Ctx {
        public class_4587 ps;
        public class_4597.class_4598 buf;
        public class_243 cam;       // camera world position
        public class_243 right;     // camera right
        public class_243 up;        // camera up
        public float partial;
        public float time;          // world time + partial (for spin/flicker)

        /** Camera-relative position of a world point (the batch is drawn in this space). */
        public class_243 rel(class_243 world) {
            return world.method_1020(cam);
        }

        /** The additive particle buffer, routed for dark mode. */
        public class_4588 add() {
            return pick(VfxTypes.PARTICLES);
        }

        /** The alpha-blended particle buffer. */
        public class_4588 smoke() {
            // Not routed through pick, so smoke always goes to the translucent layer whatever DARK
            // is.
            return buf.getBuffer(VfxTypes.translucent(VfxTypes.PARTICLES));
        }

        /** The noise layer's buffer, routed for dark mode. */
        public class_4588 noise() {
            return pick(VfxTypes.NOISE);
        }

        /** The streak layer's buffer, routed for dark mode. */
        public class_4588 streaks() {
            return pick(VfxTypes.STREAKS);
        }

        /**
         * In dark mode writes each vertex to both the translucent and the additive
         * variant of {@code layer}; otherwise only to the additive one.
         */
        class_4588 pick(class_2960 layer) {
            // A new Tee is built on each call in dark mode. Otherwise the plain additive buffer is
            // returned.
            return DARK ? new Tee(buf.getBuffer(VfxTypes.translucent(layer)), buf.getBuffer(VfxTypes.additive(layer))) : buf.getBuffer(VfxTypes.additive(layer));
        }

        // Camera-facing sprite at a world position
        public void sprite(class_243 pos, float size, float angle, int cell, float r, float g, float b, float a) {
            Draw.sprite(ps, add(), rel(pos), right, up, size, angle, cell, r, g, b, a);
        }

        public void ring(class_243 pos, class_243 normal, float size, float spin, int cell, float r, float g, float b, float a) {
            Draw.oriented(ps, add(), rel(pos), normal, size, spin, cell, r, g, b, a);
        }
    }

    /** Particle draw mode. */
    public enum Mode {
        /** Camera-facing quad (sprites). */
        BILLBOARD,
        /** Velocity-stretched streak, or along {@link P#seg} if set. */
        STREAK,
        /** Oriented by {@link P#normal} (shockwave rings). */
        ORIENTED
    }

    /** A live particle, ticked on the client tick and interpolated when rendered. */
    public static final class P {
        public class_243 pos, prev, vel = class_243.field_1353, normal, seg;
        public int life, age;
        public int cell = 0;
        /**
         * A negative sizeEnd means the size stays constant. The same sentinel on r2 means no color
         * ramp, and g2 and b2 are then ignored.
         */
        public float size = 0.3f, sizeEnd = -1f, roll, spin;
        public float drag = 0.96f, gravity;
        public float r = 1f, g = 1f, b = 1f, r2 = -1f, g2, b2;
        public float alpha = 1f, alphaEnd = 0f, stretch = 2.5f, fadeIn = 0f;
        public boolean additive = true;
        /** {@link Vfx#DARK} captured when the particle is created. */
        public boolean dark = DARK;
        /** Drawn by {@link Vfx#cube} instead of {@link Vfx#particle}. */
        public boolean cube;
        /** Random per-particle angle offset used by cube puffs. */
        public float tilt = R.method_43057() * 6.2831855f;
        public Mode mode = Mode.BILLBOARD;
        /** Homing: target supplier + pull toward it + tangential swirl around it. */
        public Supplier<class_243> home;
        public float pull, swirl;

        public P(class_243 pos, int life) {
            this.pos = this.prev = pos;
            // Clamped to at least 1 so age / life is always defined when rendering.
            this.life = Math.max(1, life);
            this.roll = R.method_43057() * 6.2831855f;
        }

        public P vel(class_243 v) {
            this.vel = v;
            return this;
        }

        public P size(float s, float e) {
            this.size = s;
            this.sizeEnd = e;
            return this;
        }

        public P color(float rr, float gg, float bb) {
            this.r = rr;
            this.g = gg;
            this.b = bb;
            return this;
        }

        public P toColor(float rr, float gg, float bb) {
            this.r2 = rr;
            this.g2 = gg;
            this.b2 = bb;
            return this;
        }

        public P alpha(float a, float end) {
            this.alpha = a;
            this.alphaEnd = end;
            return this;
        }

        public P cell(int c) {
            this.cell = c;
            return this;
        }

        public P drag(float d) {
            this.drag = d;
            return this;
        }

        public P gravity(float g) {
            this.gravity = g;
            return this;
        }

        public P spin(float s) {
            this.spin = s;
            return this;
        }

        public P smoke() {
            this.additive = false;
            return this;
        }

        /** Drawn as a cube puff; translucent ones count against {@link #PUFF_CAP}. */
        public P cube() {
            this.cube = true;
            return this;
        }

        /** Spiral toward a live target. */
        public P home(Supplier<class_243> center, float pullDeg, float swirlDeg) {
            this.home = center;
            this.pull = pullDeg;
            this.swirl = swirlDeg;
            return this;
        }

        /** Velocity-stretched streak. */
        public P streak(float length) {
            this.mode = Mode.STREAK;
            this.stretch = length;
            return this;
        }

        /** Quad oriented by {@code normal}. */
        public P oriented(class_243 normal) {
            this.mode = Mode.ORIENTED;
            this.normal = normal;
            return this;
        }

        /** Fixed streak from the particle's position along the offset {@code to}. */
        public P segment(class_243 to) {
            this.mode = Mode.STREAK;
            this.seg = to;
            return this;
        }

        public P fadeIn(float frac) {
            this.fadeIn = frac;
            return this;
        }

        /**
         * When the cap is reached the particle is dropped without notice. The builder is still
         * returned, so callers cannot tell whether it was added.
         */
        public P add() {
            if (cube && !additive) {
                // translucent cube puffs are capped separately
                if (puffs >= PUFF_CAP) return this;
                puffs++;
            }
            PARTICLES.add(this);
            return this;
        }
    }

    // ---- one-shot constructors ----

    public static class_243 rnd(double spread) {
        return new class_243((R.method_43059() * spread), (R.method_43059() * spread), (R.method_43059() * spread));
    }

    /** Soft camera-facing glow ball. */
    public static P glow(class_243 pos, class_243 vel, float size, int life, float[] c, float alpha) {
        return new P(pos, life).vel(vel).size(size, size * 0.3f)
                .color(c[0], c[1], c[2]).alpha(alpha, 0).cell(0)
                .add();
    }

    /** Thin velocity-stretched ember streak. */
    public static P ember(class_243 pos, class_243 vel, int life) {
        return new P(pos, life).vel(vel).size(0.06f + R.method_43057() * 0.06f, 0.02f)
                .color(1f, 0.9f, 0.5f).toColor(1f, 0.3f, 0.05f).alpha(1f, 0)
                .cell(1).drag(0.94f).gravity(-0.006f).streak(1.5f).add();
    }

    /** Turbulent fire tuft. */
    public static P flame(class_243 pos, class_243 vel, float size, int life) {
        // The cell is picked at random between 6 and 8 so neighbouring tufts differ.
        return new P(pos, life).vel(vel).size(size * 0.6f, size)
                .color(1f, 0.85f, 0.45f).toColor(0.85f, 0.15f, 0.02f).alpha(0.85f, 0)
                .cell(R.method_43056() ? 6 : 8)
                .spin((R.method_43057() - 0.5f) * 0.2f).drag(0.9f).gravity(0.004f).add();
    }

    /** Billowing alpha smoke puff. */
    public static P smoke(class_243 pos, class_243 vel, float size, int life, float alpha) {
        return new P(pos, life).vel(vel).size(size * 0.5f, size * 1.6f)
                .color(SMOKE[0], SMOKE[1], SMOKE[2]).alpha(alpha, 0)
                .cell(2)
                .spin((R.method_43057() - 0.5f) * 0.05f).drag(0.92f).gravity(0.006f)
                .fadeIn(0.1f).smoke().add();
    }

    /** Spark stretched along its velocity, drawn as an additive cube streak. */
    public static P spark(class_243 pos, class_243 vel, int life, float[] c) {
        return new P(pos, life).vel(vel).size(0.035f, 0.015f)
                .color(c[0], c[1], c[2]).alpha(1f, 0).cell(3)
                .drag(0.9f).gravity(-0.03f).streak(1.6f).cube().add();
    }

    /** Expanding shockwave quad oriented by {@code normal}; large end sizes use a different cell. */
    public static P shock(class_243 pos, class_243 normal, float from, float to, int life, float[] c, float alpha) {
        // Shock waves ending above 2.5 use cell 4, and smaller ones use cell 7.
        return new P(pos, life).size(from, to)
                .color(c[0], c[1], c[2]).alpha(alpha, 0)
                .cell(to > 2.5f ? 4 : 7).oriented(normal).add();
    }

    /** Slowly spinning flash sprite. */
    public static P flash(class_243 pos, float size, int life, float[] c, float alpha) {
        return new P(pos, life).size(size, size * 1.3f).color(c[0], c[1], c[2])
                .alpha(alpha, 0).cell(5).spin(0.05f).add();
    }

    private Vfx() {}

    // ============================== TICK ========================================

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        var mc = class_310.method_1551();
        if (e.phase != TickEvent.Phase.END || mc.method_1493()) return;
        if (mc.field_1687 == null) {
            PARTICLES.clear();
            TIMED.clear();
            FRAME.clear();
            puffs = 0;
            return;
        }

        // Iterates backwards because expired particles are swap-removed: the element moved into
        // slot i comes from the end, has already been ticked this pass, and is not ticked twice.
        for (int i = PARTICLES.size() - 1; i >= 0; i--) {
            P p = PARTICLES.get(i);
            p.prev = p.pos;
            if (p.home != null) { // steer toward the home target
                class_243 c = p.home.get();
                if (c != null) {
                    class_243 d = c.method_1020(p.pos);
                    double len = d.method_1033();
                    // A particle within 0.35 of its target is marked expired, but it still moves
                    // and is removed by the age check below on this same tick.
                    if (len < 0.35) p.age = p.life; // reached the target — dissolve
                    else {
                        d = d.method_1021(1 / len);
                        class_243 t = d.method_1036(new class_243(0, 1, 0));
                        // The cross product with the vertical axis vanishes when the direction to
                        // the target is nearly vertical; a fixed horizontal axis keeps the swirl
                        // defined there.
                        if (t.method_1027() < 1.0e-4) t = new class_243(1, 0, 0);
                        // The old velocity decays by 0.8 per tick. The pull factor grows with
                        // distance and caps at 1.5 from len 4 on, for example len 2 gives 1.0.
                        // Swirl is scaled by len * 0.3 up to 1, so it fades as the particle closes
                        // in, for example len 2 gives 0.6.
                        p.vel = p.vel.method_1021(0.8)
                                .method_1019(d.method_1021(p.pull * Math.min(1.5, 0.5 + len * 0.25)))
                                .method_1019(t.method_1029().method_1021(p.swirl * Math.min(1.0, len * 0.3)));
                    }
                }
            }
            // The move uses the velocity before drag and gravity are applied, so the first tick
            // travels the full spawn velocity.
            p.pos = p.pos.method_1019(p.vel);
            p.vel = p.vel.method_1021(p.drag).method_1031(0, p.gravity, 0);
            p.roll += p.spin;
            if (++p.age >= p.life) {
                // This must test the same condition as P.add(), or the puff count drifts from the
                // real number of translucent cubes.
                if (p.cube && !p.additive) puffs--;
                // Swap-remove is O(1) but does not keep list order, so list position says nothing
                // reliable about particle age.
                PARTICLES.set(i, PARTICLES.get(PARTICLES.size() - 1));
                PARTICLES.remove(PARTICLES.size() - 1);
            }
        }

        // A timed effect painted with age up to life - 1 is removed once the incremented age
        // reaches life.
        TIMED.removeIf(fx -> ++fx.age()[0] >= fx.life());
        // The trim drops entries from the front without adjusting puffs, and because of
        // swap-removes the front is not strictly the oldest; the 40-tick recount below brings
        // puffs back in line.
        if (PARTICLES.size() > MAX_PARTS) PARTICLES.subList(0, PARTICLES.size() - MAX_PARTS).clear();
        // periodically recount puffs so the cap stays accurate
        if (mc.field_1687.method_8510() % 40 == 0)
            puffs = (int) PARTICLES.stream().filter(fp -> fp.cube && !fp.additive).count();
    }

    private static final int MAX_PARTS = 12000;

    // ============================ RENDER ========================================

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (LateFx.defer(e, Vfx::render)) return;
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_4184 cam = e.getCamera();

        Ctx ctx = CTX;
        ctx.ps = e.getPoseStack();
        ctx.buf = own();
        ctx.cam = cam.method_19326();
        ctx.right = new class_243(cam.method_35689()).method_1021(-1);
        ctx.up = new class_243(cam.method_19336());
        ctx.partial = e.getPartialTick();
        ctx.time = mc.field_1687.method_8510() + ctx.partial;

        // persistent painters
        for (var paint : PAINTERS) paint.accept(ctx);
        // painters queued since the last frame are painted once
        ArrayList<Consumer<Ctx>> held = new ArrayList<>(FRAME);
        // Painters are run from a copy and FRAME is cleared first, so a painter that queues
        // another one through everyFrame schedules it for the next frame instead of changing the
        // list being iterated.
        FRAME.clear();
        for (var paint : held) paint.accept(ctx);

        // timed one-shots
        for (Timed fx : TIMED) {
            float t = (fx.age()[0] + ctx.partial);
            DARK = fx.dark(); // use the dark flag captured at spawn
            fx.painter().paint(ctx, Math.min(1f, t / fx.life()), t);
        }
        // Reset after the timed loop so the last effect's captured flag cannot leak into next
        // frame's persistent painters or into particles spawned outside rendering. Particles built
        // inside a timed painter take that effect's flag.
        DARK = false;

        // translucent pass: smoke, plus the dark plate of dark additive particles
        class_4588 soft = ctx.smoke();
        // Dark additive non-cube particles are drawn twice: here as a plate and in the additive
        // pass below as a rim. Cube particles take neither dark variant.
        for (P p : PARTICLES) {
            if (p.cube) continue;
            if (!p.additive) particle(ctx, soft, p, 0);
            else if (p.dark) particle(ctx, soft, p, 1);
        }
        // Every translucent layer is ended before any additive layer, so the additive glow lands
        // on top of the smoke and dark plates already drawn.
        ctx.buf.method_22994(VfxTypes.translucent(VfxTypes.PARTICLES));
        ctx.buf.method_22994(VfxTypes.translucent(VfxTypes.NOISE));
        ctx.buf.method_22994(VfxTypes.translucent(VfxTypes.STREAKS));
        // cube puffs: translucent first, then additive
        {
            class_4588 tbuf = ctx.buf.getBuffer(VfxTypes.translucent(VfxTypes.PUFF));
            for (P p : PARTICLES)
                if (p.cube && !p.additive) cube(ctx, tbuf, p);
        }
        ctx.buf.method_22994(VfxTypes.translucent(VfxTypes.PUFF));
        {
            class_4588 abuf = ctx.buf.getBuffer(VfxTypes.additive(VfxTypes.PUFF));
            for (P p : PARTICLES)
                if (p.cube && p.additive) cube(ctx, abuf, p);
        }
        ctx.buf.method_22994(VfxTypes.additive(VfxTypes.PUFF));
        class_4588 abuf2 = ctx.buf.getBuffer(VfxTypes.additive(VfxTypes.PARTICLES));
        for (P p : PARTICLES)
            if (p.additive && !p.cube)
                particle(ctx, abuf2, p, p.dark ? 2 : 0); // dark particles get only a dim rim here
        ctx.buf.method_22994(VfxTypes.additive(VfxTypes.NOISE));
        ctx.buf.method_22994(VfxTypes.additive(VfxTypes.STREAKS));
        ctx.buf.method_22994(VfxTypes.additive(VfxTypes.PARTICLES));

        ctx.buf.method_22993();
    }

    /**
     * Renders one particle with interpolated motion, size, alpha and color.
     * {@code mode}: 0 normal, 1 dark-mode near-black plate (alpha scaled by the
     * particle's brightness), 2 dark-mode dim orange rim.
     */
    static void particle(Ctx ctx, class_4588 buf, P p, int mode) {
        // Particles are never built with life below 1, so this division is always defined. k runs
        // from 0 to 1 over the particle's life.
        float k = class_3532.method_15363((p.age + ctx.partial) / p.life, 0, 1);
        float size = p.sizeEnd < 0 ? p.size : class_3532.method_16439(k, p.size, p.sizeEnd);
        float a = class_3532.method_16439(k, p.alpha, p.alphaEnd);
        // fadeIn is a fraction of life: with 0.1 and life 30, alpha reaches half at age 1.5 and
        // full at age 3.
        if (p.fadeIn > 0) a *= class_3532.method_15363(k / p.fadeIn, 0, 1); // birth fade
        if (a <= 0.003f) return;
        float r = p.r, g = p.g, b = p.b;
        if (p.r2 >= 0) {
            r = class_3532.method_16439(k, p.r, p.r2);
            g = class_3532.method_16439(k, p.g, p.g2);
            b = class_3532.method_16439(k, p.b, p.b2);
        }
        // The plate alpha tracks brightness: brightest channel 0.5 gives 0.8, so alpha 0.5 becomes
        // 0.5 * 0.8 * 1.4 = 0.56, capped at 1.
        if (mode == 1) { // dark-mode plate: flat near-black, alpha follows brightness
            a = Math.min(1f, a * Math.min(1f, Math.max(r, Math.max(g, b)) * 1.6f) * 1.4f);
            r = 0.035f;
            g = 0.022f;
            b = 0.026f;
        } else if (mode == 2) {
            // dark-mode rim: orange ramp of the brightest channel at low alpha
            float v = Math.max(r, Math.max(g, b));
            r = v;
            g = v * 0.3f;
            b = v * 0.05f;
            a *= 0.16f;
        }

        class_243 pos = p.prev.method_35590(p.pos, ctx.partial).method_1020(ctx.cam);
        switch (p.mode) {
            case BILLBOARD -> Draw.sprite(ctx.ps, buf, pos, ctx.right, ctx.up, size, p.roll + p.spin * ctx.partial, p.cell, r, g, b, a);
            case ORIENTED -> Draw.oriented(ctx.ps, buf, pos, p.normal, size, p.roll, p.cell, r, g, b, a);
            case STREAK -> {
                if (p.seg != null) Draw.streak(ctx.ps, buf, pos, pos.method_1019(p.seg),
                        class_243.field_1353, size, p.cell, r, g, b, a);
                else {
                    // The streak spans half of vel * stretch on each side of pos, for example
                    // speed 0.2 and stretch 2.5 give 0.25 each way. A near-zero velocity falls
                    // back to a tiny vertical vector so the quad still has a direction.
                    class_243 v = p.vel.method_1021(p.stretch); // centered on pos
                    if (v.method_1027() < 1.0e-6) v = new class_243(0, 0.01, 0);
                    Draw.streak(ctx.ps, buf, pos.method_1020(v.method_1021(0.5)), pos.method_1019(v.method_1021(0.5)),
                            class_243.field_1353, size, p.cell, r, g, b, a);
                }
            }
        }
    }

    /**
     * Renders a {@link P#cube} particle: a 3D spark along the velocity for
     * streaks, otherwise a rolling puff plus one offset lobe (the lobe is skipped
     * beyond 28 blocks), faded out close to the camera.
     */
    static void cube(Ctx ctx, class_4588 buf, P p) {
        float k = class_3532.method_15363((p.age + ctx.partial) / p.life, 0, 1);
        float size = p.sizeEnd < 0 ? p.size : class_3532.method_16439(k, p.size, p.sizeEnd);
        float a = class_3532.method_16439(k, p.alpha, p.alphaEnd);
        if (p.fadeIn > 0) a *= class_3532.method_15363(k / p.fadeIn, 0, 1);
        if (a <= 0.003f) return;
        float r = p.r, g = p.g, b = p.b;
        if (p.r2 >= 0) {
            r = class_3532.method_16439(k, p.r, p.r2);
            g = class_3532.method_16439(k, p.g, p.g2);
            b = class_3532.method_16439(k, p.b, p.b2);
        }
        class_243 pos = p.prev.method_35590(p.pos, ctx.partial).method_1020(ctx.cam);
        if (p.mode == Mode.STREAK) {
            // spark stretched along its motion, centered on pos
            class_243 vel = p.vel;
            double speed = vel.method_1033();
            class_243 dir = speed < 1.0e-5 ? new class_243(0, 1, 0) : vel.method_1021(1 / speed);
            // trail is a half-length, never below twice the size: speed 0.5 and stretch 1.6 give
            // 0.4 on each side.
            float trail = (float) Math.max(size * 2, speed * p.stretch * 0.5);
            Draw.spark3d(ctx.ps, buf, pos.method_1019(dir.method_1021(trail)), pos.method_1020(dir.method_1021(trail)),
                    Math.max(0.02f, size * 0.9f), r, g, b, a);
            return;
        }
        float s = size * 0.5f;
        // tilt is a random angle in one full turn, so rn and the lobe angle vary per puff. p.roll
        // * 20 likewise offsets each puff's animation phase from ctx.time.
        float rn = p.tilt * 7f;
        // fade out when the camera is close to the puff
        float dist = (float) pos.method_1033();
        float fade = s * 0.9f + 0.4f;
        // The fade is continuous at its threshold. With size 2, s = 1 and fade = 1.3, it applies
        // under 2.9 blocks, where the factor is 2.25 / 2.25 = 1, and reaches zero at 0.65.
        if (dist < fade + 1.6f) a *= class_3532.method_15363((dist - fade * 0.5f) / (fade * 0.5f + 1.6f), 0, 1);
        if (a <= 0.003f) return;
        Draw.puff(ctx.ps, buf, pos, s, rn, ctx.time + p.roll * 20, 0.28f, r, g, b, a * 0.8f);
        // The loop bound is 0 beyond 28 blocks and 1 otherwise, so at most the first lobe is
        // drawn.
        for (int i = 0; i < (dist > 28 ? 0 : 1); i++) {
            float dir = p.tilt * 3 + i * 2.4f + p.roll * 0.3f;
            class_243 o = new class_243(class_3532.method_15362(dir) * s * 0.55f, (i == 0 ? 0.35f : -0.15f) * s,
                    class_3532.method_15374(dir) * s * 0.55f);
            Draw.puff(ctx.ps, buf, pos.method_1019(o), s * (i == 0 ? 0.7f : 0.6f), rn + 11 * (i + 1), ctx.time + p.roll * 20, 0.3f, r, g, b, a * 0.7f);
        }
    }

    /**
     * Vertex consumer that writes every vertex twice: to a near-black plate whose
     * alpha follows the color's brightness, and to a dim orange additive rim.
     */
    public static final class Tee implements class_4588 {
        final class_4588 dark;
        final class_4588 rim;

        public Tee(class_4588 dark, class_4588 rim) {
            this.dark = dark;
            this.rim = rim;
        }

        @Override
        public class_4588 method_22912(double x, double y, double z) {
            // Each vertex element is forwarded to both consumers so the plate and the rim build
            // identical geometry. method_1344 ends the vertex on both.
            dark.method_22912(x, y, z);
            rim.method_22912(x, y, z);
            return this;
        }

        @Override
        public class_4588 method_1336(int r, int g, int b, int a) {
            // Channels come in as 0-255 ints. With v = 1 and a = 128 the plate alpha is about 0.50
            // * 1.5 = 0.75, and the rim alpha is about 0.08.
            float v = Math.max(r, Math.max(g, b)) / 255f;
            float alpha = a / 255f;
            dark.method_22915(0.035f, 0.022f, 0.026f, Math.min(1f, alpha * Math.min(1f, v * 1.6f) * 1.5f));
            rim.method_22915(v, v * 0.3f, v * 0.05f, alpha * 0.16f);
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            dark.method_22913(u, v);
            rim.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_22917(int u, int v) {
            dark.method_22917(u, v);
            rim.method_22917(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            dark.method_22921(u, v);
            rim.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            dark.method_22914(x, y, z);
            rim.method_22914(x, y, z);
            return this;
        }

        @Override
        public void method_1344() {
            dark.method_1344();
            rim.method_1344();
        }

        @Override
        public void method_22901(int r, int g, int b, int a) {}

        @Override
        public void method_35666() {}
    }
}
