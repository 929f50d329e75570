/*
 * Drives the client-side visuals of a nuclear blast and of fallout. A static initializer plugs two
 * callbacks into GammaOrigin and NukeBlocks: a reported blast goes to start, and nuke blocks get
 * ambient green motes. start records the blast in BLASTS, spawns one-off smoke and ember
 * particles, and schedules paint to run every frame for LIFE. The client tick handler reads BLASTS
 * to fire the delayed screen shake and drops each entry once LIFE has passed since its start. The
 * same tick handler also sprinkles ash and motes around the camera near Fallout entities.
 */
package com.talvevik.origin.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.origin.Fallout;
import com.talvevik.origin.GammaOrigin;
import com.talvevik.origin.NukeBlocks;
import com.talvevik.redhulk.client.vfx.Draw;
import com.talvevik.redhulk.client.vfx.RedScreen;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.talvevik.redhulk.client.vfx.VfxTypes;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

/**
 * Client-side effects for the nuclear strike: flash, smoke and ember bursts,
 * a procedurally painted mushroom cloud, distance-delayed screen shake and
 * ambient fallout particles.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class NukeFx {
    /**
     * Lifetime of the effect, in the same units as the start time and ClientMoveClock.game(). It
     * is used both for the painted cloud's duration and for removing entries from BLASTS.
     */
    static final int LIFE = 1500;
    static final class_243 UP = new class_243(0, 1, 0);
    /**
     * Shared between start, which appends entries, and tick, which removes them once they expire.
     * It is cleared when no world is loaded.
     */
    static final List<Blast> BLASTS = new ArrayList<>();

    /**
     * shakeAt is the start time plus a delay proportional to the viewer's distance, so the shake
     * lands when the wavefront reaches the player.
     */
    record Blast(class_243 ground, long start, long shakeAt) {
    }

    /**
     * seed is passed to Draw.puff, and each loop in paint uses its own offset range, so puffs from
     * different groups get different seeds.
     */
    record Puff(class_243 at, float radius, float r, float g, float b, float a, float seed) {
    }

    static {
        GammaOrigin.clientBlast = b -> start(new class_243(b.x(), b.y(), b.z()),
                b.start());
        // ambient green radiation motes for nuke blocks
        NukeBlocks.ambient = o -> {
            // Returns early unless the first element is a class_1937 whose field_9236 flag is set.
            // The second and third elements must be a position and a Boolean, or the casts below
            // throw.
            if (!(o[0] instanceof net.minecraft.class_1937 lvl) || !lvl.field_9236)
                return;
            class_243 c = (class_243) o[1];
            boolean big = (boolean) o[2];
            new Vfx.P(c, 30 + Vfx.R.method_43048(30))
                    .vel(new class_243((Vfx.R.method_43058() - .5) * .01, .02 + Vfx.R.method_43058() * .02,
                            (Vfx.R.method_43058() - .5) * .01))
                    .size(big ? .09f : .05f, .01f)
                    .color(.55f, 1f, .25f).toColor(.2f, .7f, .1f).alpha(big ? .8f : .5f, 0).cell(0).drag(.98f).add();
        };
    }

    /**
     * Integer hash mapped to [0,1]: the low 16 bits are divided by 65535. Because it depends only
     * on (i, k), every puff keeps the same random offsets from frame to frame, so the cloud does
     * not flicker.
     */
    static float hash(int i, int k) {
        int h = i * 374761393 + k * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
    }

    /**
     * Exponential approach from 0 toward 1 with time constant k. For example, ease(k, k) ≈ 0.632
     * and ease(3k, k) ≈ 0.95. Negative t gives a negative value.
     */
    static float ease(float t, float k) {
        return 1 - (float) Math.exp(-t / k);
    }

    /** Starts the FULL cinematic now, with the shock offset by real distance. */
    static void start(class_243 g, long start) {
        var mc = net.minecraft.class_310.method_1551();
        // Without a world and a player there is no distance to measure, so the blast is ignored
        // entirely.
        if (mc.field_1687 == null || mc.field_1724 == null)
            return;
        double dist = mc.field_1724.method_19538().method_1022(g);
        // The wavefront covers 17 distance units per time unit. A viewer 340 away gets shakeAt =
        // start + 20.
        BLASTS.add(new Blast(g, start, start + (long) (dist / 17.0)));
        RedScreen.flash(g, 1.6f, 700f, 1f, 1f, .92f);
        class_243 bp = g.method_1031(0, 3, 0);
        // — buoyant smoke burst rising from the blast
        for (int i = 0; i < 260; i++) {
            class_243 d = new class_243(Vfx.R.method_43059(), Math.abs(Vfx.R.method_43059()) * .9 + .3,
                    Vfx.R.method_43059()).method_1029();
            float sp = .9f + Vfx.R.method_43057() * 2.4f;
            float b = .18f + Vfx.R.method_43057() * .2f;
            new Vfx.P(bp.method_1019(d.method_1021(2.0)), 70 + Vfx.R.method_43048(60))
                    .vel(d.method_1021(sp)).size(.35f + Vfx.R.method_43057() * .7f, .3f)
                    .color(b, b * .9f, b * .8f).alpha(1f, .8f)
                    .drag(0.985f).gravity(-.055f).spin((Vfx.R.method_43057() - .5f) * .3f)
                    .smoke().cube().add();
        }
        // — hot embers (cell 1)
        for (int i = 0; i < 90; i++) {
            class_243 d = new class_243(Vfx.R.method_43059(), Math.abs(Vfx.R.method_43059()) * .7 + .2,
                    Vfx.R.method_43059()).method_1029();
            new Vfx.P(bp.method_1019(d.method_1021(8.0)), 40 + Vfx.R.method_43048(40))
                    .vel(d.method_1021(.6 + Vfx.R.method_43058() * 1.1)).size(.4f, .12f)
                    .color(1f, .85f, .45f).toColor(.95f, .3f, .05f).alpha(1f, 0f).cell(1)
                    .drag(0.96f).gravity(-.03f).add();
        }
        // paint is invoked with the elapsed age each frame until LIFE runs out. g is captured, so
        // each blast paints its own cloud.
        Vfx.timed(LIFE, (ctx, p, age) -> paint(ctx, g, age));
    }

    /**
     * Paints the mushroom cloud as depth-sorted translucent puffs, followed by
     * an additive afterglow, hot glow sprites and a ground shock ring.
     */
    static void paint(Vfx.Ctx ctx, class_243 g, float age) {
        // Both fades below are applied at draw time: lit scales colour and is clamped to [.22, 1],
        // so night never goes fully black; fading scales alpha from 1 at age 950 to 0 at age 1500.
        var mc = net.minecraft.class_310.method_1551();
        // scale brightness by the sky light
        float lit = mc.field_1687 == null ? 1f
                : net.minecraft.class_3532.method_15363(
                        mc.field_1687.method_23783(ctx.partial) * 1.1f, .22f, 1f);
        // global fade-out at the end of the effect's life
        float fading = 1f - net.minecraft.class_3532.method_15363((age - 950f) / 550f, 0, 1);
        // stalk height and mushroom head radius grow over time
        float stalk = 12f + 104f * ease(age, 230f);
        // With these constants, at age 170 the head radius is about 7 + 36 × 0.632 ≈ 29.8, and at
        // age 230 the stalk height is about 77.7.
        float head = 7f + 36f * ease(age, 170f);
        float pr = head * .46f;
        // early heat tint, decaying with the blast
        float hot = 1f - net.minecraft.class_3532.method_15363(age / 260f, 0, 1);
        // — everything as puffs, depth-sorted back-to-front
        List<Puff> ps = new ArrayList<>(520);
        // mushroom head: rolling torus of puffs at the top of the stalk
        class_243 base = g.method_1031(0, stalk, 0);
        // lon places a puff around the vertical axis and ph places it around the torus tube.
        // Adding roll to ph makes the puffs circulate through the tube over time.
        float roll = age * .0045f;
        for (int i = 0; i < 190; i++) {
            float lon = hash(i, 1) * 6.2831853f, ph = hash(i, 2) * 6.2831853f + roll;
            float r = head + net.minecraft.class_3532.method_15362(ph) * pr * .9f;
            // The vertical extent is scaled by .62 against .9 horizontally, which flattens the
            // torus.
            float h = net.minecraft.class_3532.method_15374(ph) * pr * .62f;
            class_243 at = base.method_1031(net.minecraft.class_3532.method_15362(lon) * r,
                    h, net.minecraft.class_3532.method_15374(lon) * r);
            // down is positive only on the underside of the tube (negative sine), so only the
            // lower half takes the heat tint.
            float down = net.minecraft.class_3532.method_15363(-net.minecraft.class_3532.method_15374(ph), 0, 1);
            float bright = .64f + .2f * hash(i, 3) + .12f * net.minecraft.class_3532.method_15363(net.minecraft.class_3532.method_15374(ph), 0, 1);
            // With hot·down = 1 the colour becomes (1, .62, .2), an orange; at 0 it stays the grey
            // 'bright' value.
            float r2 = net.minecraft.class_3532.method_16439(hot * down, bright, 1f);
            float g2 = net.minecraft.class_3532.method_16439(hot * down, bright * .95f, .62f);
            float b2 = net.minecraft.class_3532.method_16439(hot * down, bright * .88f, .2f);
            ps.add(new Puff(at, pr * (.52f + .3f * hash(i, 4)), r2, g2, b2, .8f, i * 7.1f));
        }
        // cap fill: disk of puffs inside the head
        for (int i = 0; i < 46; i++) {
            float a = hash(i, 5) * 6.2831853f;
            float rr = net.minecraft.class_3532.method_15355(hash(i, 6));
            // The height factor is .7 at the centre and .45 at the rim, which domes the cap.
            float hh = 0.45f + 0.25f * (1f - rr);
            class_243 at = base.method_1031(net.minecraft.class_3532.method_15362(a) * head * rr,
                    pr * hh,
                    net.minecraft.class_3532.method_15374(a) * head * rr);
            float b = 0.7f + 0.18f * hash(i, 7);
            ps.add(new Puff(at, pr * (.6f + .25f * hash(i, 8)), b, b * .96f, b * .9f, .75f, 300f + i * 3.3f));
        }
        // stem: swirling column of puffs rising from ground zero to the head
        float hb = stalk - pr * .5f;
        // hb stops the stem half a tube radius below the head centre, so the column meets the
        // underside of the torus.
        float hr = 2.6f + head * .16f;
        int H = 84;
        for (int i = 0; i < H; i++) {
            // The age term makes t wrap every ~556 age units. Each puff climbs from ground zero to
            // hb and restarts at the bottom, staggered by its hash.
            float t = (hash(i, 9) + age * .0018f) % 1f;
            float h = t * hb;
            // The column narrows at mid-height: if the call is a sine, t = .5 gives cr = .7.
            float cr = 1f - .3f * net.minecraft.class_3532.method_15374(t * 3.1415927f);
            float a = hash(i, 10) * 6.2831853f + h * .08f + age * .01f;
            float oo = hr * cr * (0.35f + 0.65f * hash(i, 11));
            class_243 at = g.method_1031(net.minecraft.class_3532.method_15362(a) * oo, h,
                    net.minecraft.class_3532.method_15374(a) * oo);
            // Heat tint applies only to the lower stem (t < .625) and fades with hot.
            float s = hot * net.minecraft.class_3532.method_15363(1f - t * 1.6f, 0, 1);
            float b = .44f + .26f * t;
            ps.add(new Puff(at, hr * cr * (0.75f + 0.4f * hash(i, 12)),
                    net.minecraft.class_3532.method_16439(s, b, 1f),
                    net.minecraft.class_3532.method_16439(s, b * .93f, .55f),
                    net.minecraft.class_3532.method_16439(s, b * .85f, .18f), .78f,
                    600f + i * 1.9f));
        }
        // short-lived white glow ring around the stalk
        float flash = net.minecraft.class_3532.method_15363((age - 12f) / 30f, 0, 1)
                * (1f - net.minecraft.class_3532.method_15363((age - 60f) / 90f, 0, 1));
        // flash ramps up over age 12–42 and down over 60–150. The check skips 48 puffs once it is
        // negligible.
        if (flash > .01f) {
            float gr = head * (1.4f + 0.5f * ease(age - 12f, 40f));
            class_243 gc = g.method_1031(0, stalk * .58f, 0);
            for (int i = 0; i < 48; i++) {
                float a = i * 6.2831853f / 48f + hash(i, 13) * .2f;
                ps.add(new Puff(gc.method_1031(net.minecraft.class_3532.method_15362(a) * gr, hash(i, 14) * 2f,
                        net.minecraft.class_3532.method_15374(a) * gr), 3.2f + 2.0f * hash(i, 15),
                        .96f, .97f, 1f, .55f * flash, 900 + i));
            }
        }
        // ground ring
        float rg = 92f * ease(age, 55f);
        // The ring spreads quickly (≈ 58 radius by age 55) and fades out between age 380 and 900.
        float ringA = 1f - net.minecraft.class_3532.method_15363((age - 380f) / 520f, 0, 1);
        if (ringA > .01f) {
            for (int i = 0; i < 140; i++) {
                float a = hash(i, 16) * 6.2831853f;
                float rr = 0.55f + 0.45f * net.minecraft.class_3532.method_15355(hash(i, 17));
                class_243 at = g.method_1031(net.minecraft.class_3532.method_15362(a) * rg * rr,
                        2.5 + 4.0f * hash(i, 18) * (1f - rr * .5f),
                        net.minecraft.class_3532.method_15374(a) * rg * rr);
                float b = .5f + .12f * hash(i, 19);
                ps.add(new Puff(at, 4.5f + 3.5f * hash(i, 20) * (0.6f + 0.4f * rr),
                        b, b * .92f, b * .8f, .7f * ringA, 1200f + i * 2.3f));
            }
        }
        // — draw far-to-near
        class_243 cam = ctx.cam;
        // Sorting by squared distance from the camera, farthest first, so nearer translucent puffs
        // blend over farther ones.
        ps.sort((a, b) -> Double.compare(b.at().method_1025(cam), a.at().method_1025(cam)));
        net.minecraft.class_4588 pbuf = ctx.buf.getBuffer(VfxTypes.translucent(VfxTypes.PUFF));
        for (Puff p : ps)
            Draw.puff(ctx.ps, pbuf, ctx.rel(p.at()), p.radius(), p.seed(), ctx.time, .3f,
                    p.r() * lit, p.g() * lit, p.b() * lit, p.a() * fading);
        // additive sprite buffer
        net.minecraft.class_4588 sbuf = ctx.add();
        // post-flash additive afterglow
        float after = 1f - net.minecraft.class_3532.method_15363((age - 10f) / 90f, 0, 1);
        // Afterglow is full until age 10 and gone by age 100. The cool term stays near full only
        // for about the first 16 units, adding white to the otherwise orange bloom.
        if (after > .01f) {
            net.minecraft.class_4588 lb = ctx.buf.getBuffer(VfxTypes.additive(VfxTypes.PUFF));
            // bloom starts white and cools toward orange
            float cool = 1f - net.minecraft.class_3532.method_15363(age / 16f, 0, 1);
            // Its radius swells quickly and then keeps growing slowly with age. Its centre rises
            // with the stalk once the stalk exceeds its initial 12.
            float bv = 20f * ease(age, 3.5f) + age * .04f;
            class_243 bc = g.method_1031(0, bv * .8f + Math.max(0f, stalk - 12f) * .55f, 0);
            Draw.puff(ctx.ps, lb, ctx.rel(bc), bv, 3.3f, ctx.time, .22f,
                    after, .42f * after + .35f * cool, .1f * after + .5f * cool, .9f * after);
            Draw.puff(ctx.ps, lb, ctx.rel(bc), bv * .72f, 8.1f, ctx.time, .25f, after,
                    (.62f + .38f * cool) * after, (.22f + .7f * cool) * after, after);
            // center core
            Draw.puff(ctx.ps, lb, ctx.rel(bc), bv * .45f, 1.7f, ctx.time, .3f, after, after,
                    (.55f + .45f * cool) * after, after);
        }
        // hot glow sprites under the head while it is still hot
        if (hot > .01f)
            for (int i = 0; i < 26; i++) {
                float a = hash(i, 21) * 6.2831853f;
                class_243 at = base.method_1031(net.minecraft.class_3532.method_15362(a) * head * .8f,
                        -pr * .3f,
                        net.minecraft.class_3532.method_15374(a) * head * .8f);
                Draw.sprite(ctx.ps, sbuf, ctx.rel(at), ctx.right, ctx.up, pr * 1.8f, a, 0,
                        1f, .5f, .15f, .22f * hot);
                // Every even-indexed glow gets a second, counter-rotated, greenish sprite layered
                // on top.
                if ((i & 1) == 0)
                    Draw.sprite(ctx.ps, sbuf, ctx.rel(at), ctx.right, ctx.up, pr * 1.4f, -a,
                            0, .35f, 1f, .2f, .14f * hot);
            }
        // shock ring at ground zero
        float k = net.minecraft.class_3532.method_15363(age / 34f, 0, 1);
        // k reaches 1 at age 34, when the ring (radius 280·k) has vanished, since its alpha is (1
        // − k) · .8.
        if (k < 1)
            Draw.oriented(ctx.ps, sbuf, ctx.rel(g.method_1031(0, .4, 0)), UP, 140f * k * 2f, 0f, 7, 1f,
                    1f, .9f, (1 - k) * .8f);
    }

    // — ground moments: shake synced to the wavefront + soft radiation fall
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Runs once per tick, in the END phase only.
        if (e.phase != TickEvent.Phase.END)
            return;
        var mc = net.minecraft.class_310.method_1551();
        // While paused, pending blasts are kept. Only losing the world clears them, because stale
        // blasts would belong to another world.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1493()) {
            if (mc.field_1687 == null)
                BLASTS.clear();
            return;
        }
        long now = ClientMoveClock.game();
        BLASTS.removeIf(b -> {
            // Fires the main shake when the clock is at shakeAt or one unit past it. This
            // tolerates a clock that skips a value, but it can fire twice.
            if (now == b.shakeAt() || (now > b.shakeAt() && now - b.shakeAt() < 2)) {
                double d = mc.field_1724.method_19538().method_1022(b.ground());
                // Strength falls with distance: d = 100 gives 1.0, d = 400 gives .4, and beyond
                // about 475 it holds at the .25 floor.
                float m = (float) net.minecraft.class_3532.method_15350(1.2 - d / 500.0, .25, 1);
                RedScreen.shake(b.ground(), m, 900f);
            }
            // Weak aftershocks every 6 clock units for 60 units after the wavefront, at most 10.
            if (now >= b.shakeAt() && now < b.shakeAt() + 60 && now % 6 == 0)
                RedScreen.shake(b.ground(), .25f, 400f);
            // The entry is removed once LIFE has elapsed since the blast start, regardless of
            // whether its shake ever fired.
            return now - b.start() > LIFE;
        });
        var cam = mc.field_1773.method_19418().method_19326();
        for (var en : mc.field_1687.method_18112()) {
            if (!(en instanceof Fallout fo))
                continue;
            // Horizontal distance only, so a camera high above still receives fallout.
            double d = Math.hypot(cam.field_1352 - fo.method_23317(), cam.field_1350 - fo.method_23321());
            if (d > 86)
                continue;
            // At d = 14 near equals strength; at d = 70 it drops to .2 × strength.
            float near = fo.strength() * (float) net.minecraft.class_3532.method_15350(1.2 - d / 70.0, 0, 1);
            // Random rounding: near = .5 gives 2.5 + r, so 2 or 3 ash particles with equal odds.
            // The fractional rate is kept on average.
            int n = (int) (near * 5 + Vfx.R.method_43057());
            for (int i = 0; i < n; i++) {
                class_243 at = cam.method_1031((Vfx.R.method_43058() - .5) * 28,
                        6 + Vfx.R.method_43058() * 8, (Vfx.R.method_43058() - .5) * 28);
                float g = .3f + Vfx.R.method_43057() * .25f;
                new Vfx.P(at, 120 + Vfx.R.method_43048(60))
                        .vel(new class_243((Vfx.R.method_43058() - .5) * .02, -.05 - Vfx.R.method_43058() * .03,
                                (Vfx.R.method_43058() - .5) * .02))
                        .size(.05f + Vfx.R.method_43057() * .05f, .04f)
                        .color(g, g, g * .95f).alpha(.85f, .5f).cell(11).drag(.99f).spin(.05f)
                        .smoke().add();
            }
            // Green motes appear with probability .8 × near per Fallout entity per tick.
            if (Vfx.R.method_43057() < near * .8f) {
                class_243 at = cam.method_1031((Vfx.R.method_43058() - .5) * 20,
                        Vfx.R.method_43058() * 5 - 1, (Vfx.R.method_43058() - .5) * 20);
                // occasional green radiation mote around the camera
                new Vfx.P(at, 60 + Vfx.R.method_43048(40))
                        .vel(new class_243(0, .01, 0)).size(.07f, .01f)
                        .color(.5f, 1f, .3f).toColor(.2f, .6f, .1f).alpha(.6f, 0)
                        .cell(0).drag(.99f).add();
            }
        }
    }

    /**
     * Holds only static state and handlers, so instances are not needed.
     */
    private NukeFx() {
    }
}
