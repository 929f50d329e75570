/*
 * Each client tick, living entities that pass AbombLook.on and have sync flag 4 set get an St
 * record keyed by entity id. On entering camouflage a surface is picked from blocks beside or
 * below the entity, and on every second tick a newly seen surface may replace it. A picked surface
 * becomes a Look: the block model's face sprites are composited with their tints into a new
 * registered texture and cached under a block/face/tint key. At render time frame() snapshots
 * spread progress, layer() sorts each cube by height into bare skin, current look or previous
 * look, and the visits draw those groups; emit reads the matrix and camera position begin()
 * stores, so begin() must run first in each frame.
 */
package com.talvevik.abomb.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.FastVertex;
import com.talvevik.abom.client.AbomModel;
import com.talvevik.abomination.AbominationRenderer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_7764;
import net.minecraft.class_777;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Client camouflage: copies the texture of a nearby block onto the abomb's cubes and spreads it upward
 * over the skin, and again when the sampled block changes.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbombCamo {

    /** Sampled mimicry for one surface. */
    record Look(class_2680 state, class_2350 face, int tint, class_2960 texture, boolean glass) {
        /**
         * Only state identity, face and tint hash are compared; texture and glass are ignored, and
         * a null argument counts as different.
         */
        boolean same(Look s) { return s != null && s.state == state && s.face == face && s.tint == tint; }
        /** Render layer for this look. */
        class_1921 type() { return glass ? class_1921.method_23580(texture) : class_1921.method_23578(texture); }
    }

    /** Tracked camouflage state per abomination. */
    static final class St {
        /**
         * now is the look being shown or spread; prev is the look it replaced, drawn only while
         * the switch is less than SPREAD ticks old.
         */
        Look now, prev;
        /**
         * Tick stamps for entering camouflage, leaving it and the last surface switch; starting at
         * -1000 lets the first switch check pass at once.
         */
        long on = -1000L, off = -1000L, changed = -1000L;
        boolean camo;
    }

    /**
     * HEIGHT normalises a cube's y to 0..1, and HEIGHT / 4 (11 ticks) is how long a state lingers
     * after camouflage ends; SPREAD is the ticks a spread takes to cover the full height.
     */
    static final float HEIGHT = 44F, SPREAD = 9F;
    /** Camouflage state by entity id. */
    static final Map<Integer, St> STATES = new HashMap<>();
    /** Built looks by block/face/tint, in access order. */
    static final Map<String, Look> LOOKS = new LinkedHashMap<>(64, .75F, true);
    /** Horizontal sides probed around the entity. */
    static final class_2350[] SIDES = {class_2350.field_11043, class_2350.field_11035, class_2350.field_11034,
            class_2350.field_11039};
    /**
     * Offsets above the entity's feet probed on each side, giving three probes per side.
     */
    static final double[] HEIGHTS = {0.6, 1.6, 2.6};
    /**
     * Counter that names each built texture; it is never decremented, so an evicted id is not
     * reused.
     */
    static int made;

    private AbombCamo() {}

    /** Source-over composite of a tinted source pixel onto dst. */
    static int over(int dst, int src, float r, float g, float b) {
        // Pixels are read with red in the low byte and alpha in the top byte, and the tint scales
        // only the source colour.
        float sa = ((src >>> 24) & 255) / 255f;
        if (sa <= 0F) return dst;
        float rs = ((src) & 255) / 255f * r, gs = ((src >> 8) & 255) / 255f * g, bs = ((src >> 16) & 255) / 255f * b;
        float da = ((dst >>> 24) & 255) / 255f, rd = ((dst) & 255) / 255f, gd = ((dst >> 8) & 255) / 255f, bd = ((dst >> 16) & 255) / 255f;
        // If dst is fully transparent (da 0), outA equals sa and the result is just the tinted
        // source.
        float outA = sa + da * (1 - sa);
        if (outA <= 0F) return 0;
        int r0 = Math.round(((rs * sa + rd * da * (1 - sa)) / outA) * 255F);
        int g0 = Math.round(((gs * sa + gd * da * (1 - sa)) / outA) * 255F);
        int b0 = Math.round(((bs * sa + bd * da * (1 - sa)) / outA) * 255F);
        // Packed in the same byte order it was read in.
        return Math.round(outA * 255F) << 24 | b0 << 16 | g0 << 8 | r0;
    }

    /** Looks up or builds and registers a mimicry texture for one surface. */
    static Look look(class_2680 state, class_2350 face, class_2338 pos) {
        class_310 mc = class_310.method_1551();
        class_1087 model = mc.method_1541().method_3349(state);
        // Quads on this face, else the unculled quads facing it; up to 3 are layered with their tints.
        List<class_777> quads = new ArrayList<>(model.method_4707(state, face, class_5819.method_43049(42L)));
        if (quads.isEmpty()) for (class_777 q : model.method_4707(state, null, class_5819.method_43049(42L)))
            if (q.method_3358() == face) quads.add(q);
        List<class_1058> sprites = new ArrayList<>();
        List<Integer> tints = new ArrayList<>();
        for (class_777 q : quads) {
            // Only the first three quads are layered.
            if (sprites.size() >= 3) break;
            int c = -1;
            if (q.method_3360()) try {
                // A failed tint lookup leaves c at -1, which is then treated as white.
                c = mc.method_1505().method_1697(state, mc.field_1687, pos, q.method_3359());
            } catch (RuntimeException ignored) {}
            sprites.add(q.method_35788());
            tints.add(c == -1 ? 0xFFFFFF : c);
        }
        // Falls back to the model's own sprite with a white tint, so at least one layer always
        // exists.
        if (sprites.isEmpty()) {
            sprites.add(model.method_4711());
            tints.add(0xFFFFFF);
        }
        int h = 0;
        // The key combines block, face ordinal and a rolling hash of the tints; a single white
        // tint gives h = 0xFFFFFF and the suffix "ffffff".
        for (int c : tints) h = 31 * h + c;
        String key = class_2248.method_9507(state) + "_" + face.ordinal() + "_" + Integer.toHexString(h);
        // Because LOOKS is in access order, this get also moves a hit to the youngest end, away
        // from eviction.
        Look cached = LOOKS.get(key);
        if (cached != null) return cached;

        // Composite each quad's original sprite image in order, scaled to the first sprite's size.
        class_7764 contents = sprites.get(0).method_45851();
        // The output takes the first sprite's size; later layers are resampled to it.
        int w = contents.method_45807(), hgt = contents.method_45815();
        class_1011 out = new class_1011(w, hgt, true);
        int drawn = 0, opaque = 0;
        for (int qi = 0; qi < sprites.size(); qi++) {
            class_7764 sc = sprites.get(qi).method_45851();
            int tint = tints.get(qi);
            float tr = ((tint >> 16) & 255) / 255f, tg = ((tint >> 8) & 255) / 255f, tb = (tint & 255) / 255f;
            class_1011 img;
            // A sprite whose image cannot be read is skipped; the layers drawn before it remain.
            try { img = sc.getOriginalImage(); } catch (RuntimeException ignored) { continue; }
            for (int x = 0; x < w; x++) for (int y = 0; y < hgt; y++) {
                // Nearest-neighbour scaling: with w = 16 and a 32-wide source, x = 5 reads sx =
                // 10.
                int sx = x * sc.method_45807() / w, sy = y * sc.method_45815() / hgt;
                // The first layer composites onto transparent black rather than reading the new
                // image.
                int under = qi == 0 ? 0 : out.method_4315(x, y);
                out.method_4305(x, y, over(under, img.method_4315(sx, sy), tr, tg, tb));
            }
        }
        // Many partly transparent pixels mark a glass-like look.
        for (int x = 0; x < w; x++) for (int y = 0; y < hgt; y++) {
            int a = out.method_4315(x, y) >>> 24;
            // Counts pixels whose alpha is from 13 to 239, meaning partly transparent.
            if (a > 12 && a < 240) opaque++;
        }
        // More than 5% of pixels must qualify; for a 16x16 image that is 256 / 20 = 12, so 13 or
        // more.
        boolean glass = opaque > (w * hgt / 20);
        class_2960 id = new class_2960("talvevik", "abomb_camo/" + made++);
        mc.method_1531().method_4616(id, new class_1043(out));
        Look s = new Look(state, face, h, id, glass);
        LOOKS.put(key, s);
        // Evict the eldest look unless an abomination still shows it.
        if (LOOKS.size() > 48) {
            var it = LOOKS.entrySet().iterator();
            Look old = it.next().getValue();
            boolean inUse = false;
            for (St st : STATES.values()) inUse |= st.now == old || st.prev == old;
            // The texture is released together with the entry so the texture manager does not keep
            // it.
            if (!inUse) { it.remove(); mc.method_1531().method_4615(old.texture()); }
        }
        return s;
    }

    /**
     * A state qualifies only if it passes all three checks at pos in the entity's own level; both
     * side and downward probes use this test.
     */
    static boolean solid(class_1309 entity, class_2338 pos, class_2680 state) {
        return !state.method_26215() && state.method_26217() != class_2464.field_11455
                && !state.method_26220(entity.method_37908(), pos).method_1110();
    }

    /** Finds a mimicry surface around the entity: sides, the most faced first, then below. */
    static Look pick(class_1309 entity, int height) {
        class_1937 level = entity.method_37908();
        class_238 box = entity.method_5829();
        class_243 view = entity.method_5720();
        class_2350[] sides = SIDES.clone();
        // Sorts sides by descending dot product of their x/z step with the view vector; looking
        // along +z puts the +z side first.
        Arrays.sort(sides, (a, b) -> Double.compare(
                b.method_10148() * view.field_1352 + b.method_10165() * view.field_1350,
                a.method_10148() * view.field_1352 + a.method_10165() * view.field_1350));
        for (class_2350 side : sides) for (double a : HEIGHTS) {
            // Probes 0.2 beyond the bounding box on the side's axis and at the entity's centre on
            // the other axis.
            double x = side.method_10148() == 0 ? entity.method_23317()
                    : side.method_10148() > 0 ? box.field_1320 + 0.2 : box.field_1323 - 0.2;
            double z = side.method_10165() == 0 ? entity.method_23321()
                    : side.method_10165() > 0 ? box.field_1324 + 0.2 : box.field_1321 - 0.2;
            class_2338 c = class_2338.method_49637(x, entity.method_23318() + a, z);
            class_2680 s = level.method_8320(c);
            if (solid(entity, c, s)) return look(s, side.method_10153(), c);
        }
        // Probes straight down from 0.25 below the feet, one block per step, up to height blocks:
        // 12 when camouflage starts and 3 for later switches.
        for (int i = 0; i < height; i++) {
            class_2338 c = class_2338.method_49637(entity.method_23317(), entity.method_23318() - 0.25 - i,
                    entity.method_23321());
            class_2680 s = level.method_8320(c);
            if (solid(entity, c, s)) return look(s, class_2350.field_11036, c);
        }
        // Null when no side or downward probe found a qualifying block.
        return null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, only in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // With no level loaded, all states are dropped.
        if (mc.field_1687 == null) { STATES.clear(); return; }
        if (mc.method_1493()) return;
        long t = ClientMoveClock.game();
        for (class_1297 e : mc.field_1687.method_18112()) {
            // Only living entities accepted by AbombLook.on are tracked.
            if (!(e instanceof class_1309 abom) || !AbombLook.on(abom)) continue;
            boolean on = AbombClient.on(abom, 4);
            St st = STATES.get(e.method_5628());
            if (st == null) {
                // No state is created while camouflage is off.
                if (!on) continue;
                STATES.put(e.method_5628(), st = new St());
            }
            // Entering camouflage restarts the spread from the bottom with a fresh pick and no
            // previous look.
            if (on && !st.camo) {
                st.on = t;
                st.prev = null;
                st.now = pick(abom, 12);
                // When nothing is found, a fixed block's look at the entity's position is used, so
                // now is never null once camouflage starts.
                if (st.now == null) st.now = look(class_2246.field_10340.method_9564(), class_2350.field_11036,
                        abom.method_24515());
            }
            // off is stamped only on the on-to-off transition, so the fade-out timing is not
            // restarted.
            if (!on && st.camo) st.off = t;
            st.camo = on;
            // Surfaces are rechecked on even ticks only, and only after the last switch and the
            // start are each at least SPREAD ticks old. If on = 100, the first check is at t = 110
            // (the first even t with t - 100 >= 9).
            if (on && t % 2L == 0L && t - st.changed >= SPREAD && t - st.on >= SPREAD) {
                // Switch to a newly seen surface, keeping the old one while the new one spreads.
                Look s = pick(abom, 3);
                if (s != null && !s.same(st.now)) {
                    st.prev = st.now;
                    st.now = s;
                    st.changed = t;
                }
            }
        }
        STATES.entrySet().removeIf(en -> {
            if (mc.field_1687.method_8469(en.getKey()) == null) return true;
            // A state goes when its entity leaves the level, or once camouflage has been off for
            // more than 11 ticks, which outlasts the 9-tick fade.
            return !en.getValue().camo && t - en.getValue().off > HEIGHT / 4F;
        });
    }

    /** Render-time snapshot, or null when no camouflage shows. */
    public static Frame frame(class_1309 e, float pt) {
        St st = STATES.get(e.method_5628());
        class_310 mc = class_310.method_1551();
        if (st == null || st.now == null || mc.field_1687 == null) return null;
        Frame frame = new Frame(st, ClientMoveClock.game() + pt);
        // After camouflage ends, the frame stays until the fade-out reaches zero.
        return !st.camo && frame.fill <= 0F ? null : frame;
    }

    public static final class Frame {
        final St st;
        final float t;
        final float fill;

        Frame(St st, float t) {
            this.st = st;
            this.t = t;
            // fill rises from 0 to 1 over SPREAD ticks after on and falls back after off; with on
            // = 100 and t = 104.5 it is 4.5 / 9 = 0.5.
            this.fill = st.camo
                    ? class_3532.method_15363((t - st.on) / SPREAD, 0F, 1F)
                    : 1F - class_3532.method_15363((t - st.off) / SPREAD, 0F, 1F);
        }

        /** Height split for the active spread. Recently copied source remains below the older image. */
        int layer(AbominationRenderer.Cube part) {
            // Ball cubes map a mid y of -15..15 to 0..1; other cubes use mid y / 44, so a cube
            // spanning 0..22 gives 0.25.
            float y = ("ball".equals(part.group()) ? (part.from()[1] + part.to()[1]) * .25F / 15F + .5F
                    : (part.from()[1] + part.to()[1]) * .5F / HEIGHT);
            // Cubes above the spread front stay bare skin (layer 0).
            if (fill < 1F && y > fill) return 0;
            // During a switch, cubes above the switch's own progress keep the previous look (layer
            // 2), so the new look climbs from the bottom.
            if (st.prev != null && t - st.changed < SPREAD
                    && y > class_3532.method_15363((t - st.changed) / SPREAD, 0F, 1F))
                return 2;
            return 1;
        }

        Look look(int layer) {
            // Returns null for layer 0, and for layer 2 once the switch is SPREAD ticks old or has
            // no previous look.
            return layer == 1 ? st.now : layer == 2 && st.prev != null && t - st.changed < SPREAD ? st.prev : null;
        }
    }

    /**
     * Inverse view rotation and camera position stored by begin() for emit.
     */
    static final Matrix3f INVERSE = new Matrix3f();
    static double camX, camY, camZ;

    static void begin() {
        INVERSE.set(RenderSystem.getInverseViewRotationMatrix());
        class_243 cam = class_310.method_1551().field_1773.method_19418().method_19326();
        camX = cam.field_1352;
        camY = cam.field_1351;
        camZ = cam.field_1350;
    }

    /** Draws the cubes the camouflage has not reached with the base visit. */
    static AbomModel.Visit skin(Frame f, AbomModel.Visit base) {
        return new AbomModel.Visit() {
            @Override public boolean skip(AbominationRenderer.Cube c) {
                // Draws only the cubes in layer 0, with the base visit's own drawing.
                return base.skip(c) || f.layer(c) != 0;
            }
            @Override public void cube(AbominationRenderer.Cube c, class_4587 p,
                                       class_4588 vc, int light, int overlay) {
                base.cube(c, p, vc, light, overlay);
            }
        };
    }

    /**
     * Builds a visit for one layer (1 or 2) that draws its cubes with projected UVs instead of the
     * base visit's drawing.
     */
    static AbomModel.Visit camo(Frame f, int layer, AbomModel.Visit base) {
        return new AbomModel.Visit() {
            @Override public boolean skip(AbominationRenderer.Cube c) {
                // base.skip still applies, so a cube the base hides stays hidden.
                return base.skip(c) || f.layer(c) != layer;
            }
            @Override public void cube(AbominationRenderer.Cube c, class_4587 p,
                                       class_4588 vc, int light, int overlay) {
                emit(c, p, vc, light, overlay);
            }
        };
    }

    /** Emits the cube with UVs projected from its world position along each face's dominant axis. */
    static void emit(AbominationRenderer.Cube part, class_4587 p, class_4588 vc, int light, int overlay) {
        // A null buffer draws nothing.
        if (vc == null) return;
        AbombModel.pivot(p, part.origin()[0], part.origin()[1], part.origin()[2],
                part.rotation()[0], part.rotation()[1], part.rotation()[2]);
        class_4587.class_4665 pose = p.method_23760();
        float[][] c = AbombModel.corners(part);
        Vector3f t = new Vector3f();
        // World positions of the cube's eight corners.
        double[][] w = new double[8][3];
        for (int i = 0; i < 8; i++) {
            // World position: view-space corner rotated back by the inverse view rotation, plus the camera.
            pose.method_23761().transformPosition(c[i][0], c[i][1], c[i][2], t);
            INVERSE.transform(t);
            w[i][0] = camX + t.x;
            w[i][1] = camY + t.y;
            w[i][2] = camZ + t.z;
        }
        Vector3f n = new Vector3f();
        for (int f = 0; f < 6; f++) {
            float[] nn = AbominationRenderer.NORMALS[f];
            pose.method_23762().transform(nn[0], nn[1], nn[2], n);
            INVERSE.transform(n);
            float ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
            // Picks the axis with the largest absolute normal component; ties go to x, then y.
            int major = ax >= ay && ax >= az ? 0 : ay >= az ? 1 : 2;
            float sign = major == 0 ? Math.signum(n.x) : major == 1 ? Math.signum(n.y) : Math.signum(n.z);
            int[] idx = AbominationRenderer.INDICES[f];
            double[] u = new double[4];
            double[] v = new double[4];
            for (int j = 0; j < 4; j++) {
                double[] q = w[idx[j]];
                switch (major) {
                    // Each face projects world coordinates onto the plane across its dominant
                    // axis, so one world block spans one texture repeat whatever the cube's pose.
                    case 0 -> { u[j] = sign > 0 ? -q[2] : q[2]; v[j] = -q[1]; }
                    case 1 -> { u[j] = q[0]; v[j] = sign > 0 ? q[2] : -q[2]; }
                    default -> { u[j] = sign > 0 ? q[0] : -q[0]; v[j] = -q[1]; }
                }
            }
            // UVs relative to the block cell of the first corner.
            double u0 = Math.floor(u[0]), v0 = Math.floor(v[0]);
            for (int j = 0; j < 4; j++) {
                float[] src = c[idx[j]];
                // Vertex colour is plain white; the look's colour comes from the baked texture.
                FastVertex.put(vc, pose.method_23761(), pose.method_23762(), src[0], src[1], src[2],
                        1F, 1F, 1F, 1F, (float) (u[j] - u0), (float) (v[j] - v0), overlay, light, nn[0], nn[1], nn[2]);
            }
        }
    }
}
