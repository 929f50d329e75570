/*
 * Draws the gamma chamber entity and its item form from a small OBJ model, and registers the
 * renderers and a reload hook. The model is parsed once into per-group vertex arrays, and every
 * later draw goes through `draw`, which replays one group with a tint, a texture U shift and a
 * light value. `method_3936` reads the chamber's state and age each frame and derives from them
 * the door swing, glow and glass tints, the glass texture frame, beam brightness and debris. The
 * static `groups` cache is shared by entity and item drawing; the reload listener clears it so the
 * next draw re-reads the model.
 */
package com.talvevik.redhulk.client;

import com.talvevik.FastVertex;
import com.talvevik.redhulk.GammaChamber;
import com.talvevik.redhulk.RedOrigin;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.RegisterClientReloadListenersEvent;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4013;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_5599;
import net.minecraft.class_5617;
import net.minecraft.class_756;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_824;
import net.minecraft.class_897;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders a `GammaChamber`; its render method draws everything relative to the chamber's
 * yaw-rotated pose before handing over to the superclass.
 */
public final class GammaChamberRenderer extends class_897<GammaChamber> {
    /**
     * Item extension whose custom renderer is built lazily, because the client instance that
     * supplies its constructor arguments is fetched only on first use.
     */
    public static final IClientItemExtensions ITEM_EXTENSIONS = new IClientItemExtensions() {
        class_756 renderer;

        public class_756 getCustomRenderer() {
            if (renderer == null) {
                class_310 m = class_310.method_1551();
                renderer = new GammaChamberRenderer.ItemRenderer(m.method_31975(), m.method_31974());
            }
            return renderer;
        }
    };
    /**
     * Texture shared by the cutout body, the custom glass layer and the item's translucent layer.
     */
    static final class_2960 TEXTURE = new class_2960("talvevik", "textures/entity/gamma_chamber.png");
    /**
     * OBJ resource parsed by `groups()`; only `o`, `v`, `vt`, `vn` and `f` lines are read.
     */
    static final class_2960 MODEL = new class_2960("talvevik", "models/entity/gamma_chamber.obj");
    /**
     * Door angle in degrees while closed; opening swings it from here to zero.
     */
    static final float OPEN = 116f;
    /**
     * U width of one glass texture frame; frame 0, 1 and 2 shift U by 0, 0.25 and 0.5.
     */
    static final float TILE = 0.25f;
    static final float GLASS_R = 0.56f;
    /**
     * Top of the beam ribbons is `CEIL - 0.06`.
     */
    static final float CEIL = 2.3f;
    /**
     * `SHARD_U` and `SHARD_V` are the lowest texture coordinates sampled for debris; each shard
     * adds a random offset of up to 0.15 on each axis.
     */
    static final float SHARD_U = 0.53f;
    static final float SHARD_V = 0.78f;
    /**
     * Number of debris shards, spread evenly around the chamber before jitter.
     */
    static final int SHARDS = 44;
    /**
     * Cache built by `groups()`; `null` means the model has not been loaded yet or was cleared by
     * a resource reload.
     */
    static Map<String, float[]> groups;

    public GammaChamberRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        this.field_4673 = 0.9f;
    }

    @Override
    public class_2960 method_3931(GammaChamber entity) {
        return TEXTURE;
    }

    // Loads the OBJ model once and caches its vertex data per object group (x, y, z, u, v, nx, ny, nz).
    static Map<String, float[]> groups() {
        // On a cache hit, the returned arrays are the same ones earlier callers received.
        if (groups != null) {
            return groups;
        }
        List<float[]> v = new ArrayList<>();
        List<float[]> vt = new ArrayList<>();
        List<float[]> vn = new ArrayList<>();
        Map<String, List<Float>> raw = new HashMap<>();
        List<Float> now = null;
        try (InputStream in = class_310.method_1551().method_1478().getResourceOrThrow(MODEL).method_14482();
             BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                // Splitting on whitespace after trimming gives the keyword in `t[0]`; a blank line
                // yields `""` and falls to the default branch.
                String[] t = line.trim().split("\\s+");
                switch (t[0]) {
                    // Several `o` lines with the same name append to one list.
                    case "o" -> now = raw.computeIfAbsent(t[1], k -> new ArrayList<>());
                    case "v" -> v.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                    // V is flipped (`1 - v`) so OBJ's bottom-up texture origin matches the
                    // texture's top-down layout.
                    case "vt" -> vt.add(new float[]{Float.parseFloat(t[1]), 1f - Float.parseFloat(t[2])});
                    case "vn" -> vn.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                    case "f" -> {
                        // Faces that appear before any `o` line go into the `frame` group.
                        if (now == null) {
                            now = raw.computeIfAbsent("frame", k -> new ArrayList<>());
                        }
                        // Triangles are emitted as quads by repeating the last corner.
                        int[] corners = {1, 2, 3, 3};
                        for (int c : corners) {
                            String[] idx = t[c].split("/");
                            // OBJ indices are one-based; each corner must be given as `v/vt/vn`
                            // with all three present.
                            float[] p = v.get(Integer.parseInt(idx[0]) - 1);
                            float[] u = vt.get(Integer.parseInt(idx[1]) - 1);
                            float[] n = vn.get(Integer.parseInt(idx[2]) - 1);
                            float[] va = {p[0], p[1], p[2], u[0], u[1], n[0], n[1], n[2]};
                            for (float f : va) {
                                now.add(f);
                            }
                        }
                    }
                    default -> {
                    }
                }
            }
        }
        catch (Exception e) {
            return groups = new HashMap<>();
        }
        Map<String, float[]> out = new HashMap<>();
        // Boxes the float lists into flat arrays of eight floats per vertex, four vertices per
        // face.
        raw.forEach((name, list) -> {
            float[] a = new float[list.size()];
            for (int i = 0; i < a.length; ++i) {
                a[i] = list.get(i);
            }
            out.put(name, a);
        });
        return groups = out;
    }

    /**
     * Emits one cached group with a uniform tint; `u` is added to every texture U, so glass can
     * step through frames. An unknown group name draws nothing.
     */
    static void draw(class_4587.class_4665 pose, class_4588 buffer, String group, float r, float g, float b, float a, float u, int light) {
        float[] data = groups().get(group);
        if (data == null) {
            return;
        }
        Matrix4f mx = pose.method_23761();
        Matrix3f mn = pose.method_23762();
        // The condition `i + 7 < data.length` drops a trailing partial record instead of reading
        // past the end.
        for (int i = 0; i + 7 < data.length; i += 8) {
            FastVertex.put(buffer, mx, mn, data[i], data[i + 1], data[i + 2], r, g, b, a, data[i + 3] + u, data[i + 4], class_4608.field_21444, light, data[i + 5], data[i + 6], data[i + 7]);
        }
    }

    /**
     * Smoothstep from `a` to `c`: the input is clamped to 0..1 and then eased. For example, x =
     * 162.5, a = 140, c = 185 gives p = 0.5 and a result of 0.5.
     */
    static float smooth(float x, float a, float c) {
        float p = class_3532.method_15363((x - a) / (c - a), 0f, 1f);
        return p * p * (3f - 2f * p);
    }

    /**
     * Glow colour: a fixed green while not open. Once open it blends from (0.32, 1, 0.38) toward
     * orange-red, or toward blue when `abomb` is set, as age runs from 140 to 185. At age 162.5
     * the normal case gives (0.66, 0.67, 0.24).
     */
    static float[] tone(float a, boolean open, boolean abomb) {
        if (!open) {
            return new float[]{0.3f, 0.85f, 0.5f};
        }
        float d = smooth(a, 140f, 185f);
        if (abomb) {
            return new float[]{class_3532.method_16439(d, 0.32f, 0.22f), class_3532.method_16439(d, 1f, 0.62f), class_3532.method_16439(d, 0.38f, 1f)};
        }
        return new float[]{class_3532.method_16439(d, 0.32f, 1f), class_3532.method_16439(d, 1f, 0.34f), class_3532.method_16439(d, 0.38f, 0.1f)};
    }

    @Override
    public void method_3936(GammaChamber chamber, float yaw, float partial, class_4587 ps, class_4597 buffers, int light) {
        ps.method_22903();
        ps.method_22907(class_7833.field_40716.rotationDegrees(-chamber.method_36454()));
        int state = chamber.state();
        boolean open = state == 1;
        boolean broken = state == 2;
        boolean used = chamber.subject() >= 0;
        // Age only drives animation when the chamber is open or has a subject; otherwise every
        // age-based curve sits at its zero-age value.
        float a = open || used ? chamber.age(partial) : 0f;
        float time = chamber.field_6012 + partial;
        class_4587.class_4665 p = ps.method_23760();
        class_4588 cutout = buffers.getBuffer(class_1921.method_23578(TEXTURE));
        draw(p, cutout, "frame", 1f, 1f, 1f, 1f, 0f, light);
        // Flicker factor: the product of two sines at unrelated rates stays above -0.2 most of the
        // time, giving 1, with irregular dips to 0.55.
        float blink = class_3532.method_15374(time * 1.7f) * class_3532.method_15374(time * 0.53f) > -0.2f ? 1f : 0.55f;
        // A broken chamber's screen is dim, and flickers only if it held a subject; a closed
        // screen is at 0.6 and an open one at full.
        float bright = broken ? (used ? 0.25f * blink : 0.05f) : (open ? 1f : 0.6f);
        draw(p, cutout, "screen", bright, bright, bright, 1f, 0f, 15728880);
        boolean abomb = chamber.abomb();
        float[] tone = tone(a, open, abomb);
        // Glow strength rises from 0.35 to 1 between ages 30 and 70 while open; at age 50 it is
        // 0.675.
        float w = open ? 0.35f + 0.65f * smooth(a, 30f, 70f) : 0.3f;
        if (open && a > 182f) {
            w *= 0.7f + 0.3f * blink;
        }
        if (broken) {
            // For a broken used chamber, the glow fades out between ages 196 and 246 and flickers.
            w = used ? 0.7f * (1f - smooth(a, 196f, 246f)) * blink : 0f;
        }
        float gr = broken ? (abomb ? 0.25f : 1f) : tone[0];
        float gg = broken ? (abomb ? 0.6f : 0.3f) : tone[1];
        float gb = broken ? (abomb ? 1f : 0.1f) : tone[2];
        // Each channel is floored at 0.06, so even a zero `w` leaves a faint glow.
        draw(p, cutout, "glow", Math.max(0.06f, gr * w), Math.max(0.06f, gg * w), Math.max(0.06f, gb * w), 1f, 0f, 15728880);
        // The door starts at 116 degrees and closes to 0 over the first 16 age units of opening.
        float angle = open ? OPEN * (1f - smooth(a, 0f, 16f)) : OPEN;
        // Glass texture frame steps from 0 to 1 at age 160 and to 2 at age 182.
        int frame = open ? a >= 182f ? 2 : a >= 160f ? 1 : 0 : 0;
        float warm = open ? smooth(a, 50f, 90f) : 0f;
        float hot = open ? smooth(a, 140f, 185f) : 0f;
        // Glass tint: white, then warmed toward (0.62, 1, 0.7) over ages 50 to 90, then pushed to
        // the hot colour over ages 140 to 185.
        float glassR = class_3532.method_16439(hot, class_3532.method_16439(warm, 1f, 0.62f), abomb ? 0.5f : 1f);
        float glassG = class_3532.method_16439(hot, class_3532.method_16439(warm, 1f, 1f), abomb ? 0.74f : 0.58f);
        float glassB = class_3532.method_16439(hot, class_3532.method_16439(warm, 1f, 0.7f), abomb ? 1f : 0.45f);
        // Door parts are rotated about the vertical axis in their own push/pop, so the rotation
        // does not leak into the fixed body and glass.
        if (!broken) {
            ps.method_22903();
            ps.method_22907(class_7833.field_40716.rotationDegrees(angle));
            draw(ps.method_23760(), cutout, "door_frame", 1f, 1f, 1f, 1f, 0f, light);
            ps.method_22909();
        }
        class_4588 glass = buffers.getBuffer(GlassType.GLASS);
        if (!broken) {
            ps.method_22903();
            ps.method_22907(class_7833.field_40716.rotationDegrees(angle));
            draw(ps.method_23760(), glass, "door_glass", glassR, glassG, glassB, 1f, frame * TILE, light);
            ps.method_22909();
            draw(p, glass, "glass", glassR, glassG, glassB, 1f, frame * TILE, light);
        } else {
            // A broken chamber shows the `shards` group in place of both glass groups.
            draw(p, glass, "shards", 1f, 0.92f, 0.88f, 1f, 0f, light);
        }
        if (open && a > 58f) {
            beams(p, buffers, a, time, tone);
        }
        // Debris age is counted from 196; debris is drawn while the chamber age is below 256,
        // which is 60 units of debris time.
        if (broken && used && a < 256f) {
            debris(p, glass, a - 196f, light, chamber.method_5628());
        }
        ps.method_22909();
        // The pose is popped before the superclass call so it sees the caller's unrotated stack.
        super.method_3936(chamber, yaw, partial, ps, buffers, light);
    }

    /**
     * Two crossed vertical quads, one in the X plane and one in the Z plane, both centred on (x,
     * z). This makes a column that is visible from any side without normals or texture.
     */
    static void ribbon(class_4588 vc, Matrix4f md, float x, float z, float y0, float y1, float half, float r, float g, float b) {
        vc.method_22918(md, x - half, y0, z).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, x + half, y0, z).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, x + half, y1, z).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, x - half, y1, z).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, x, y0, z - half).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, x, y0, z + half).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, x, y1, z + half).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, x, y1, z - half).method_22915(r, g, b, 1f).method_1344();
    }

    /**
     * Same crossed-quad shape as `ribbon`, but stretched between two arbitrary points to draw one
     * lightning step.
     */
    static void segment(class_4588 vc, Matrix4f md, float ax, float ay, float az, float bx, float by, float bz, float half, float r, float g, float b) {
        vc.method_22918(md, ax - half, ay, az).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, ax + half, ay, az).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, bx + half, by, bz).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, bx - half, by, bz).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, ax, ay, az - half).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, ax, ay, az + half).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, bx, by, bz + half).method_22915(r, g, b, 1f).method_1344();
        vc.method_22918(md, bx, by, bz - half).method_22915(r, g, b, 1f).method_1344();
    }

    /**
     * Light columns and short lightning bolts. Brightness fades in from age 58 to 100 and cuts off
     * between 193 and 196, so nothing is drawn after that.
     */
    static void beams(class_4587.class_4665 pose, class_4597 buffers, float age, float time, float[] tone) {
        class_4588 vc = buffers.getBuffer(class_1921.method_23593());
        Matrix4f md = pose.method_23761();
        float bright = smooth(age, 58f, 100f) * (1f - smooth(age, 193f, 196f));
        if (bright <= 0f) {
            return;
        }
        float y0 = 0.28f;
        float y1 = CEIL - 0.06f;
        for (int i = 0; i < 7; ++i) {
            // Even columns orbit one way and odd ones the other, each offset by 0.9 radians.
            float a = time * (i % 2 == 0 ? 0.08f : -0.11f) + i * 0.9f;
            // Orbit radius comes from `i * 37 % 10`, which scatters the seven columns between 0.16
            // and 0.394; column 1 gets 7, so 0.16 + 0.182 = 0.342.
            float rad = 0.16f + 0.26f * (i * 37 % 10) / 10f;
            float half = 0.012f + 0.01f * (1f + class_3532.method_15374(time * 0.7f + i));
            float alpha = bright * (0.22f + 0.1f * class_3532.method_15374(time * 0.9f + i * 2f));
            ribbon(vc, md, class_3532.method_15374(a) * rad, class_3532.method_15362(a) * rad, y0, y1, half, tone[0] * alpha, tone[1] * alpha, tone[2] * alpha);
        }
        float cAlpha = bright * (0.16f + 0.06f * class_3532.method_15374(time * 0.4f));
        // Two wide central columns, the outer one at half strength, layer a soft core glow under
        // the orbiting ones.
        ribbon(vc, md, 0f, 0f, y0, y1, 0.22f, tone[0] * cAlpha, tone[1] * cAlpha, tone[2] * cAlpha);
        ribbon(vc, md, 0f, 0f, y0, y1, 0.34f, tone[0] * cAlpha * 0.5f, tone[1] * cAlpha * 0.5f, tone[2] * cAlpha * 0.5f);
        // Seeded per two ticks so lightning bolts hold their shape briefly.
        Random rng = new Random((long) (time / 2f) * 31 + 7);
        // Bolts double from two to four once the chamber is hot (age above 140).
        int bolts = age > 140f ? 4 : 2;
        for (int i = 0; i < bolts; ++i) {
            // Each bolt starts on a 0.46 circle at the floor or ceiling height and ends near the
            // centre between heights 0.7 and 1.7.
            float a = rng.nextFloat() * 6.2831855f;
            float rad = 0.46f;
            float x = class_3532.method_15374(a) * rad;
            float y = rng.nextBoolean() ? y0 : y1;
            float z = class_3532.method_15362(a) * rad;
            float x2 = (rng.nextFloat() - 0.5f) * 0.25f;
            float y2 = 0.7f + rng.nextFloat() * 1.0f;
            float z2 = (rng.nextFloat() - 0.5f) * 0.25f;
            float alpha = bright * 0.9f;
            // Six steps interpolate from start to end; the first five are jittered by up to 0.06
            // on each axis, and the last lands exactly on the end point.
            for (int s = 0; s < 6; ++s) {
                float per = (s + 1) / 6f;
                float nx = class_3532.method_16439(per, class_3532.method_15374(a) * rad, x2) + (s < 5 ? (rng.nextFloat() - 0.5f) * 0.12f : 0f);
                float ny = class_3532.method_16439(per, y, y2) + (s < 5 ? (rng.nextFloat() - 0.5f) * 0.12f : 0f);
                float nz = class_3532.method_16439(per, class_3532.method_15362(a) * rad, z2) + (s < 5 ? (rng.nextFloat() - 0.5f) * 0.12f : 0f);
                float core = 0.5f;
                // Each step starts where the previous one ended, so the bolt stays connected.
                segment(vc, md, x, y, z, nx, ny, nz, 0.008f,
                        class_3532.method_16439(core, tone[0], 1f) * alpha,
                        class_3532.method_16439(core, tone[1], 1f) * alpha,
                        class_3532.method_16439(core, tone[2], 1f) * alpha);
                x = nx;
                y = ny;
                z = nz;
            }
        }
    }

    /**
     * Flying shards, all derived from `seed`, so each chamber scatters the same way every frame.
     * Shards fade out between debris ages 40 and 58.
     */
    static void debris(class_4587.class_4665 pose, class_4588 vc, float age, int light, int seed) {
        if (age < 0f) {
            return;
        }
        Matrix4f mx = pose.method_23761();
        Matrix3f mn = pose.method_23762();
        float fade = 1f - smooth(age, 40f, 58f);
        // The random draws must stay in this order: reordering them changes every shard's path.
        Random rng = new Random(seed * 977L);
        for (int i = 0; i < SHARDS; ++i) {
            float angle = (i + rng.nextFloat() * 0.6f) / SHARDS * 6.2831855f;
            float dist = 0.32f + rng.nextFloat() * 1.8799999f;
            float size = 0.12f + rng.nextFloat() * 0.16f;
            float h0 = 0.04f + rng.nextFloat() * 0.12f;
            float leap = 0.05f + rng.nextFloat() * 0.09f;
            float tumble = (rng.nextFloat() - 0.5f) * 0.7f;
            float spin0 = rng.nextFloat() * 6f;
            // Time until the shard lands, capped at the current age.
            float t = Math.min(age, (h0 + (float) Math.sqrt(h0 * h0 + 4f * 0.02f * (dist - 0.02f))) / (2f * 0.02f));
            // Outward distance grows with size and time, with the growth easing off as `t` nears
            // 60.
            float spread = 0.56f + size * t * (1f - Math.min(1f, t / 60f));
            // Height follows a thrown arc with gravity 0.02 per unit squared, starting at `dist`
            // and clamped so a shard never sinks below 0.02.
            float lift = Math.max(0.02f, dist + h0 * t - 0.02f * t * t);
            float cx = class_3532.method_15374(angle) * spread;
            float cz = class_3532.method_15362(angle) * spread;
            float yaw = spin0 + tumble * t;
            float cs = class_3532.method_15362(angle);
            float sn = -class_3532.method_15374(angle);
            float cy = class_3532.method_15362(yaw) * leap;
            float sy = class_3532.method_15374(yaw) * leap;
            // `a` and `b` are the shard's in-plane axes, tilted by the spinning `yaw`. The four
            // corners below make an irregular quad around (cx, lift, cz).
            float ax = cs * cy;
            float ay = sy;
            float az = sn * cy;
            float bx = -cs * sy * 0.6f;
            float by = cy * 0.6f;
            float bz = -sn * sy * 0.6f;
            float[][] corners = {
                    {cx - ax - bx, lift - ay - by, cz - az - bz},
                    {cx + ax - bx, lift + ay - by, cz + az - bz},
                    {cx + bx * 1.4f, lift + by * 1.4f, cz + bz * 1.4f},
                    {cx - ax * 0.3f + bx, lift - ay * 0.3f + by, cz - az * 0.3f + bz}
            };
            float u0 = SHARD_U + rng.nextFloat() * 0.15f;
            float v0 = SHARD_V + rng.nextFloat() * 0.15f;
            // Each shard samples a 0.04 by 0.04 patch of the texture at a random spot.
            float[][] uv = {{u0, v0}, {u0 + 0.04f, v0}, {u0 + 0.04f, v0 + 0.04f}, {u0, v0 + 0.04f}};
            for (int c = 0; c < 4; ++c) {
                // The normal points outward along the shard's launch angle, with a fixed upward
                // tilt of 0.3.
                FastVertex.put(vc, mx, mn, corners[c][0], corners[c][1], corners[c][2], 1f, 0.95f, 0.9f, fade, uv[c][0], uv[c][1], class_4608.field_21444, light, class_3532.method_15374(angle), 0.3f, class_3532.method_15362(angle));
            }
        }
    }

    /**
     * Holds the chamber-glass render layer. The constructor exists only to satisfy the superclass,
     * and the layer itself is the static `GLASS`.
     */
    static final class GlassType extends class_1921 {
        static final class_1921 GLASS = method_24049("talvevik_chamber_glass",
                class_290.field_1580, class_293.class_5596.field_27382, 4096, true, true,
                class_1921.class_4688.method_23598().method_34578(field_29407)
                        .method_34577(new class_4668.class_4683(TEXTURE, false, false))
                        .method_23615(field_21370).method_23603(field_21345)
                        .method_23608(field_21383).method_23611(field_21385)
                        .method_23616(field_21350).method_23617(false));

        private GlassType() {
            super("talvevik_chamber_glass", class_290.field_1580, class_293.class_5596.field_27382, 256, false, true, () -> {
            }, () -> {
            });
        }
    }

    /**
     * Draws the chamber as an item in its closed look: door shut, green glow, glass untinted.
     */
    static final class ItemRenderer extends class_756 {
        ItemRenderer(class_824 blocks, class_5599 models) {
            super(blocks, models);
        }

        public void method_3166(class_1799 stack, class_811 context, class_4587 ps, class_4597 bufferSource, int light, int overlay) {
            ps.method_22903();
            // Moves the origin to the centre of the item's unit cube, just above its floor, and
            // scales the model to about a third.
            ps.method_22904(0.5, 0.02, 0.5);
            ps.method_22905(0.34f, 0.34f, 0.34f);
            // Only the item context `field_4317` overrides the passed light.
            int itemLight = context == class_811.field_4317 ? 15728880 : light;
            class_4588 cutout = bufferSource.getBuffer(class_1921.method_23578(TEXTURE));
            GammaChamberRenderer.draw(ps.method_23760(), cutout, "frame", 1f, 1f, 1f, 1f, 0f, itemLight);
            GammaChamberRenderer.draw(ps.method_23760(), cutout, "door_frame", 1f, 1f, 1f, 1f, 0f, itemLight);
            GammaChamberRenderer.draw(ps.method_23760(), cutout, "screen", 0.8f, 0.8f, 0.8f, 1f, 0f, 15728880);
            GammaChamberRenderer.draw(ps.method_23760(), cutout, "glow", 0.3f, 0.85f, 0.5f, 1f, 0f, 15728880);
            // The item uses the standard translucent layer for glass instead of `GlassType.GLASS`.
            class_4588 translucent = bufferSource.getBuffer(class_1921.method_23580(TEXTURE));
            GammaChamberRenderer.draw(ps.method_23760(), translucent, "glass", 1f, 1f, 1f, 1f, 0f, itemLight);
            GammaChamberRenderer.draw(ps.method_23760(), translucent, "door_glass", 1f, 1f, 1f, 1f, 0f, itemLight);
            ps.method_22909();
        }
    }

    /**
     * Registered on the client mod bus, so these handlers run during client startup only.
     */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // The casts to raw `class_1299` let the registered entity types match the register
            // method's parameter type.
            event.registerEntityRenderer((class_1299) RedOrigin.CHAMBER.get(), GammaChamberRenderer::new);
            event.registerEntityRenderer((class_1299) RedOrigin.DECOY.get(), LifeModelDecoyRenderer::new);
        }

        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent event) {
            // Clearing the cache on each resource reload makes the next `draw` re-parse the model
            // from the new resources.
            event.registerReloadListener((class_4013) manager -> GammaChamberRenderer.groups = null);
        }
    }
}
