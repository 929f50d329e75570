/*
 * Draws the extra Abomination geometry on top of a body part that is already posed. bone reads the
 * client move state and the growth factor for the entity, picks which pieces apply to the named
 * part, and calls spikes, plates, cocoon, gash or eyes. Each helper takes its own buffer from src
 * and draws in the caller's current pose. The helpers that move the pose (spikes per spike, plates
 * per plate, cocoon once) push and pop it, so the caller's matrix is unchanged afterwards. gash
 * and eyes place vertices directly without pushing.
 */
package com.talvevik.abom.client;

import com.talvevik.FastVertex;
import com.talvevik.abom.AbomMoves;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

/**
 * Extra geometry for the Abomination: growth spikes, plates, the cocoon, the
 * arm gash and the eyes. Local parts: +Y up, -Z forward.
 */
public final class AbomExtras {

    /** Back spikes: x, y, z, length, roll, unused. */
    static final float[][] BACK = {
        {  0f, 30.65f, 6.73f, 5.6f,   0f, 0f}, // upper centre
        {  0f, 28.35f, 6.90f, 7.4f,   0f, 0f}, // centre main
        {  0f, 25.90f, 6.82f, 8.2f,   0f, 0f}, // centre, longest
        { -3.4f, 28.60f, 5.60f, 4.6f, -26f, 0f }, // left flare
        {  3.4f, 28.60f, 5.60f, 4.6f,  26f, 0f }, // right flare
        { -4.2f, 25.60f, 5.60f, 4.0f, -32f, 0f }, // left lower
        {  4.2f, 25.60f, 5.60f, 4.0f,  32f, 0f }  // right lower
    };

    /** Lower-back spikes at the waist. */
    static final float[][] LOWER_BACK = {
        {  0f, 23.35f, 5.86f, 6.8f, 0f, 0f },   // highest, longest
        {  0f, 20.80f, 5.60f, 5.6f, 0f, 0f },
        {  0f, 18.25f, 5.34f, 4.2f, 0f, 0f }
    };

    /** Forearm spikes: x, y, z, length (shifted onto the arm by the caller). */
    static final float[][] ARM = {
        {  0f, 16.50f, 3.30f, 4.7f },
        {  0f, 13.60f, 3.30f, 4.1f },
        {  0f, 18.60f, 3.00f, 3.4f }
    };

    /** Plates on chest, back and sides: x, y, z. */
    static final float[][] PLATES = {
        { -6.5f, 27.5f, -5.9f }, { -2.2f, 28.5f, -6.2f },
        {  2.2f, 28.5f, -6.2f }, {  6.5f, 27.5f, -5.9f },
        { -5.0f, 23.5f, -5.5f }, {  5.0f, 23.5f, -5.5f },
        { -2.5f, 19.5f, -5.4f }, {  2.5f, 19.5f, -5.4f },
        { -6.5f, 27.0f,  6.2f }, { -2.2f, 28.0f,  6.4f },
        {  2.2f, 28.0f,  6.4f }, {  6.5f, 27.0f,  6.2f },
        { -4.0f, 22.0f,  5.6f }, {  4.0f, 22.0f,  5.6f },
        {-11.5f, 29.0f,  0f   }, { 11.5f,  29f, 0f   }
    };

    /**
     * Adds extra geometry for the given body part of the Abomination.
     */
    static void bone(class_1309 self, String part, class_4587 ps, class_4597 src,
            int light, int ov, float pt) {
        // Without move state nothing is drawn for any part, not even the growth spikes.
        AbomMovesClient.Vis v = AbomMovesClient.vis(self);
        if (v == null) return;
        // g scales spike length and eye size, and any value at or below 0.01 skips the growth
        // pieces.
        float g = AbomMoves.pureGrowth(self, pt);

        if (part.equals("hips") && g > 0.01f) {
            spikes(ps, src, light, LOWER_BACK, g, true);
        }
        if (part.equals("chest")) {
            if (g > 0.01f) spikes(ps, src, light, BACK, g, true);
            // Plates count as late only during action 18, so they swing open between ages 6 and
            // 12; in any other action they are drawn fully out.
            if (v.on(32)) {
                float age = v.age(pt);
                plates(ps, src, light, age, v.action == 18);
            }
            if (v.on(64)) {
                float age = v.age(pt);
                cocoon(ps, src, light, age, self.field_6012 + pt);
            }
        }
        if (part.startsWith("forearm")) {
            // A part ending in "R" is the right forearm, and sx mirrors the x offsets, so
            // "forearmL" gives sx = -1.
            boolean right = part.endsWith("R");
            float sx = right ? 1f : -1f;
            if (g > 0.01f) {
                ps.method_22903();
                // ARM entries all have x = 0, so this shift of 13 units places them on the arm,
                // for example at x = -13 on the left.
                ps.method_46416(sx * 13f, 0, 0);
                spikes(ps, src, light, ARM, g, false);
                ps.method_22909();
            }
            if (!right && v.action == 15 && v.age(pt) >= 9f) {
                // The gash opens over three ticks from age 9, so at age 10.5 a = 0.5. Since only
                // the left arm reaches here, sx is -1 and gash draws at x = -12.9.
                float a = class_3532.method_15363((v.age(pt) - 9f) / 3f, 0f, 1f);
                gash(ps, src, light, a, sx);
            }
        }
        if (part.equals("head") && g > 0.01f) eyes(ps, src, g, self.field_6012 + pt);
        // This call does not depend on growth, so when g > 0.01 and v.on(512) both hold, both eye
        // calls run in one frame.
        if (part.equals("head") && v.on(512)) eyes(ps, src, 0.6f, self.field_6012 + pt);
    }

    /** Growth spikes: four tapering segments, dark red at the root fading to bone white. */
    static void spikes(class_4587 ps, class_4597 src, int light, float[][] list,
            float g, boolean lateChain) {
        // All spikes in one call share a single buffer.
        class_4588 sk = src.getBuffer(class_1921.method_23578(Gore.WHITE));
        for (float[] s : list) {
            ps.method_22903();
            ps.method_46416(s[0], s[1], s[2]);
            if (lateChain) { // back pack: roll out sideways then tilt back
                // The roll in s[4] is what splays the flare spikes, for example -26 degrees for
                // the left flare and 26 for the right.
                ps.method_22907(class_7833.field_40718.rotationDegrees(s[4]));
                ps.method_22907(class_7833.field_40714.rotationDegrees(60));
            } else {
                ps.method_22907(class_7833.field_40714.rotationDegrees(70));
            }
            // The total length splits into four equal segments; the longest back spike at g = 0.5
            // gives len 4.1 and sl 1.025.
            float len = s[3] * g;
            float base = lateChain ? 0.75f : 0.6f;
            for (int seg = 0; seg < 4; seg++) { // four tapering segments = a claw-like silhouette
                // Width drops 23% of base per segment, so for the back pack the widths are 0.75,
                // 0.5775, 0.405 and 0.2325.
                float w = base * (1f - seg * 0.23f);
                float sl = len / 4f;
                // With Gore off, t is 1 for every segment, so the whole spike is bone white. With
                // Gore on, the root segment at t = 0.2 gets colour (0.54, 0.204, 0.176).
                float t = Gore.on() ? (seg == 0 ? 0.2f : seg == 1 ? 0.65f : 1f) : 1f;
                float r = class_3532.method_16439(t, 0.45f, 0.9f);
                float gr = class_3532.method_16439(t, 0.04f, 0.86f);
                float b2 = class_3532.method_16439(t, 0.04f, 0.72f);
                // The box runs from -5% to 105% of the segment length, so neighbouring segments
                // overlap across the bend.
                Gore.box(ps.method_23760(), sk, -w, -sl * 0.05f, -w, w, sl * 1.05f, w, 0, 0, 1, 1,
                    r, gr, b2, light);
                // Moving to the segment tip before rotating makes each curl pivot at the joint.
                ps.method_46416(0, sl, 0);
                ps.method_22907(class_7833.field_40714.rotationDegrees(-7)); // curl into a hook
            }
            // Popping per spike makes each spike start again from the caller's pose.
            ps.method_22909();
        }
    }

    /** Plates on chest, back and sides; when late they open between ages 6 and 12. */
    static void plates(class_4587 ps, class_4597 src, int light, float age, boolean late) {
        // In the late case, age 9 gives fly = 0.5. Up to age 6, fly is 0 and nothing is drawn.
        float fly = late ? class_3532.method_15363((age - 6f) / 6f, 0f, 1f) : 1f;
        if (fly <= 0f) return;
        class_4588 sk = src.getBuffer(class_1921.method_23578(Gore.BITS));
        for (int i = 0; i < PLATES.length; i++) {
            float[] p = PLATES[i];
            boolean side = p[2] < 0; // front plates tilt the other way from back plates
            boolean back = p[2] == 0; // the two side plates roll instead of tilting
            ps.method_22903();
            ps.method_46416(p[0], p[1], p[2]);
            // The two z = 0 plates roll by 50 - 20 * fly degrees, giving 40 at fly 0.5 and 30 at
            // fly 1, with the sign set by which side x is on.
            if (back) ps.method_22907(class_7833.field_40718.rotationDegrees((p[0] < 0 ? 1 : -1) * (50 - 20 * fly)));
            else ps.method_22907(class_7833.field_40714.rotationDegrees((side ? -1 : 1) * (34 + 6 * (i % 3)) * fly));
            // u picks one of four quarter-width texture columns, and shade cycles through 0.7, 0.8
            // and 0.9.
            float u = (i % 4) * 0.25f;
            float shade = 0.7f + 0.1f * (i % 3);
            // The two z = 0 plates are wider and shorter than the others.
            float w = back ? 3.2f : 2.4f;
            float d = back ? 1.4f : 2.8f;
            Gore.box(ps.method_23760(), sk, -w * 0.5f, -d * 0.2f, -0.45f, w * 0.5f, d, 0.45f,
                u, 0.5f, u + 0.25f, 0.75f, shade, shade * 1.02f, shade * 0.95f, light);
            ps.method_22909();
        }
    }

    /** A breathing sphere in the torso that fades in over eight ticks. */
    static void cocoon(class_4587 ps, class_4597 src, int light, float age, float tt) {
        // open is used as vertex alpha and tops out at 0.42; age 4 gives 0.21, and below about age
        // 0.19 the cocoon is skipped.
        float open = class_3532.method_15363(age / 8f, 0f, 1f) * 0.42f;
        if (open <= 0.01f) return;
        class_4588 sk = src.getBuffer(class_1921.method_23580(Gore.ATLAS));
        ps.method_22903();
        ps.method_46416(0, 20.0f, 2.0f);
        // tt drives a ±2% scale wobble.
        float breath = 1.0f + 0.02f * class_3532.method_15374(tt * 0.2f);
        // The unit sphere is stretched into an ellipsoid with radii 14, 17 and 13.
        ps.method_22905(14f * breath, 17f * breath, 13f * breath);
        int rings = 10;
        int sls = 16;
        float u0 = 0f, u1 = 0.25f, v0 = 0.75f, v1 = 1.0f;
        class_4587.class_4665 pose = ps.method_23760();
        // a runs from 0 at the +Y pole to pi at the -Y pole, and b runs once around. Each ring and
        // slice cell emits one quad from its four corners.
        for (int j = 0; j < rings; j++) {
            float a0 = (float) Math.PI * j / rings;
            float a1 = (float) Math.PI * (j + 1) / rings;
            for (int i = 0; i < sls; i++) {
                float b0 = (float) (Math.PI * 2) * i / sls;
                float b1 = (float) (Math.PI * 2) * (i + 1) / sls;
                for (float[] c : new float[][]{{a0, b0}, {a0, b1}, {a1, b1}, {a1, b0}}) {
                    float x = class_3532.method_15374(c[0]) * class_3532.method_15362(c[1]);
                    float y = class_3532.method_15362(c[0]);
                    float z = class_3532.method_15374(c[0]) * class_3532.method_15374(c[1]);
                    // Longitude maps into u from 0 to 0.25 and latitude into v from 0.75 to 1, so
                    // the sphere uses one quarter-tile of the atlas.
                    float u = u0 + (u1 - u0) * (c[1] / (float) (Math.PI * 2));
                    float v = v0 + (v1 - v0) * (c[0] / (float) Math.PI);
                    // The unscaled unit-sphere position is passed as the normal, since it points
                    // outward at every vertex.
                    FastVertex.put(sk, pose.method_23761(), pose.method_23762(), x, y, z,
                        0.62f, 0.72f, 0.55f, open, u, v, class_4608.field_21444, light, x, y, z);
                }
            }
        }
        ps.method_22909();
    }

    /** The red gash that opens on the left forearm. */
    static void gash(class_4587 ps, class_4597 src, int light, float vis, float sx) {
        // The gash exists only when Gore is on.
        if (!Gore.on()) return;
        class_4588 sk = src.getBuffer(class_1921.method_23580(Gore.ATLAS));
        class_4587.class_4665 pose = ps.method_23760();
        float x = 12.9f * sx;
        // w is the half-width, so vis = 0 gives a zero-width quad along the 11.5 to 17.5 height
        // range.
        float y0 = 11.5f, y1 = 17.5f, z = -4.35f, w = 1.6f * vis;
        float u0 = 0.25f, u1 = 0.5f, v0 = 0.5f, v1 = 0.75f;
        float[][] q = {
            {x - w, y0, z, u0, v1}, {x + w, y0, z, u1, v1},
            {x + w, y1, z, u1, v0}, {x - w, y1, z, u0, v0}
        };
        for (float[] c : q) {
            FastVertex.put(sk, pose.method_23761(), pose.method_23762(), c[0], c[1], c[2],
                0.6f, 0.04f, 0.05f, 1f, c[3], c[4], class_4608.field_21444, light,
                0, 0, -1);
        }
    }

    /** Pulsing yellow eyes on the face, drawn at full brightness. */
    static void eyes(class_4587 ps, class_4597 src, float g, float tt) {
        // The eyes use a different render type from the other atlas pieces.
        class_4588 sk = src.getBuffer(class_1921.method_23026(Gore.ATLAS));
        class_4587.class_4665 pose = ps.method_23760();
        // pulse swings between 0.5 and 1 and scales all three colour channels.
        float pulse = 0.75f + 0.25f * class_3532.method_15374(tt * 0.5f);
        float u0 = 0.5f, u1 = 0.75f, v0 = 0.25f, v1 = 0.5f;
        for (float side : new float[]{-1f, 1f}) {
            // The two eyes sit at x = ±1.6, and each quad is 2w wide and 1.4w high.
            float cx = side * 1.6f, cy = 35.6f, z = -6.55f, w = 1.6f * g;
            float[][] q = {
                {cx - w, cy - w * 0.7f, u0, v1}, {cx + w, cy - w * 0.7f, u1, v1},
                {cx + w, cy + w * 0.7f, u1, v0}, {cx - w, cy + w * 0.7f, u0, v0}
            };
            for (float[] c : q) {
                FastVertex.put(sk, pose.method_23761(), pose.method_23762(), c[0], c[1], z,
                    0.8f * pulse, 1f * pulse, 0.25f * pulse, 1f, c[2], c[3],
                    class_4608.field_21444, 0xF000F0, 0, 0, -1);
            }
        }
    }

    private AbomExtras() {}
}
