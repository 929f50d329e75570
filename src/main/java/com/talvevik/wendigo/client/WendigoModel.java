/*
 * Draws a fixed set of prebaked quad parts by walking a joint hierarchy on a matrix stack. draw
 * poses the root, legs, hips, tail, chest, head and arms from indices of a flat float pose array,
 * and each joint sends its geometry groups through emit. Each joint brackets its transforms so
 * that siblings start from their parent's frame, and several joints are drawn twice: once at half
 * rotation for a blending piece and once at full rotation. A Visit observes bone frames and named
 * points, and may skip parts or suppress vertex output. When the static morph is set below full
 * amount, emit blends each vertex toward a point on a humanoid part's box, using group bounds and
 * side choices that are cached on first use.
 */
package com.talvevik.wendigo.client;

import com.talvevik.FastVertex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the prebaked Wendigo geometry, posed by forward kinematics on the
 * matrix stack from a flat array of pose values.
 */
public final class WendigoModel {

    /**
     * Not instantiable; every member is static.
     */
    private WendigoModel() {
    }

    /** Callbacks for bones and named points during a draw; every hook defaults to a no-op. */
    public interface Visit {
        /**
         * Called with the live stack right after a joint's pivot and before that joint's geometry
         * is emitted, so the stack holds that joint's frame.
         */
        default void bone(String part, class_4587 matrices) {
        }

        /**
         * The coordinates are in the unposed model space, and the visitor applies the posed stack
         * to them itself.
         */
        default void point(String name, class_4587 posed, float x, float y, float z) {
        }

        /** Lets a visitor leave out individual parts. */
        default boolean skip(WendigoGeo.Part part) {
            // Consulted per part on both emit paths, so a skipped part gives no vertices and, when
            // morphing, never fills the side cache.
            return false;
        }

        /** Whether any vertices are emitted for this visitor. */
        default boolean draws() {
            // When false, emit returns early, but draw still walks every joint and calls bone and
            // point, so a visitor can gather frames without a vertex consumer.
            return true;
        }
    }

    /**
     * Overrides nothing: it draws every part and ignores bones and points.
     */
    public static final Visit PLAIN = new Visit() {};

    /** Active human blend, or null for the plain shape. */
    public static Morph morph;

    /**
     * Passed to the vertex writer on the morph path because blended positions are already in posed
     * space there; nothing here modifies it.
     */
    static final Matrix4f IDENTITY = new Matrix4f();

    /**
     * Blends the geometry toward the boxes of a humanoid model given by its
     * part matrices; {@code amount} 1 is the full Wendigo shape, 0 the human one.
     */
    public static final class Morph {
        /**
         * Keys looked up here are head, body, leftArm, rightArm, leftLeg and rightLeg; a part
         * whose followed name is absent is dropped by emit.
         */
        public final Map<String, Matrix4f> human = new HashMap<>();
        /**
         * emit blends only below 0.999, so an amount of 1 takes the plain path. At 0.25 a vertex
         * sits a quarter of the way from its human target to its posed position.
         */
        public float amount = 1f;
        /** Slim (3px) arms on the human model. */
        public boolean slim;
        /**
         * Group to followed-part cache filled by side and never cleared here, so an arm or leg
         * side chosen on the first drawn frame holds for the life of this Morph.
         */
        final java.util.Map<String, String> pick = new java.util.HashMap<>();
        /**
         * Scratch vector that target writes into and returns, so each call overwrites the previous
         * result; emit reads it at once.
         */
        final org.joml.Vector3f at = new org.joml.Vector3f();
    }

    // Per-group axis-aligned bounds of the geometry, built on first use.
    static java.util.Map<String, float[]> bounds;

    /**
     * Scans every part once and stores six floats per group: min x, y, z, then max x, y, z. An
     * unknown group gets null.
     */
    static float[] bounds(String group) {
        if (bounds == null) {
            bounds = new java.util.HashMap<>();
            for (WendigoGeo.Part p : WendigoGeo.PARTS) {
                // Seeds an inverted box at plus and minus 1e9 so that the first vertex sets both
                // min and max.
                float[] b = bounds.computeIfAbsent(p.group,
                    k -> new float[]{1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f});
                for (int i = 0; i < p.xyz.length; i += 3) {
                    for (int a = 0; a < 3; a++) {
                        b[a] = Math.min(b[a], p.xyz[i + a]);
                        b[3 + a] = Math.max(b[3 + a], p.xyz[i + a]);
                    }
                }
            }
        }
        return bounds.get(group);
    }

    /** Which human part a geometry group follows: arm and leg groups take the
        nearer side at their current location, the tail follows the body and
        anything else the part of its own name. Cached per group. */
    static String side(Morph m, String group, Matrix4f mat) {
        String p = m.pick.get(group);
        if (p != null) {
            return p;
        }
        String l, r;
        // Groups ending in Arm or Leg pick between the two human sides; any other group returns
        // without touching bounds.
        if (group.endsWith("Arm")) {
            l = "leftArm";
            r = "rightArm";
        } else if (group.endsWith("Leg")) {
            l = "leftLeg";
            r = "rightLeg";
        } else {
            // The tail follows body, and any other group follows the human part of the same name,
            // such as head.
            m.pick.put(group, group.equals("tail") ? "body" : group);
            return m.pick.get(group);
        }
        // The group's box centre is moved by the current posed matrix and compared with each side
        // matrix's origin. For example, squared distances of 4 to leftArm and 9 to rightArm pick
        // leftArm; ties go to the left name.
        float[] b = bounds(group);
        org.joml.Vector3f c = mat.transformPosition(
                (b[0] + b[3]) * 0.5f, (b[1] + b[4]) * 0.5f, (b[2] + b[5]) * 0.5f,
                new org.joml.Vector3f());
        Matrix4f ml = m.human.get(l);
        Matrix4f mr = m.human.get(r);
        // If one side matrix is absent, the other name is chosen without a distance test.
        String best = ml == null ? r : mr == null ? l
                : (ml.transformPosition(new org.joml.Vector3f()).distanceSquared(c)
                <= mr.transformPosition(new org.joml.Vector3f()).distanceSquared(c)
                ? l : r);
        m.pick.put(group, best);
        return best;
    }

    /** The point on the followed human part's box that a geometry vertex maps to. */
    static org.joml.Vector3f target(Morph m, String group, String side,
            float x, float y, float z) {
        // u, v, w and ux, vy, wz are normalised against the group box, and each denominator is
        // floored at 0.01 so a flat box cannot divide by zero.
        float[] b = bounds(group);
        float plx, ply, plz;
        // The tail is mapped onto a thin strip of the followed box.
        if (group.equals("tail")) {
            float u = (x - b[0]) / Math.max(0.01f, b[3] - b[0]);
            float v = (y - b[1]) / Math.max(0.01f, b[4] - b[1]);
            float w = (z - b[2]) / Math.max(0.01f, b[5] - b[2]);
            // Maps the tail box into x 0.375 to 0.625, y 0.04 to 0.18 and z 0.82 to 0.96 of the
            // unit box.
            plx = 0.5f + (u - 0.5f) * 0.25f;
            ply = 0.04f + v * 0.14f;
            plz = 0.82f + w * 0.14f;
        } else {
            // Project the vertex outward from the group's centre onto the box surface.
            float cxc = (b[0] + b[3]) * 0.5f, cyc = (b[1] + b[4]) * 0.5f, czc = (b[2] + b[5]) * 0.5f;
            // Values in -1 to 1 cover the box, measured from its centre in half extents.
            float ux = (x - cxc) / Math.max(0.01f, (b[3] - b[0]) * 0.5f);
            float vy = (y - cyc) / Math.max(0.01f, (b[4] - b[1]) * 0.5f);
            float wz = (z - czc) / Math.max(0.01f, (b[5] - b[2]) * 0.5f);
            // Dividing by the largest absolute component pushes the vertex onto a cube face. For
            // example, (0.5, 0.2, -0.1) gives ext 0.5, direction (1, 0.4, -0.2), tight 0.95 and
            // plx 0.975.
            float ext = Math.max(Math.abs(ux), Math.max(Math.abs(vy), Math.abs(wz)));
            // A vertex at the centre has no direction, so it goes to the +z face: ext 1 gives
            // tight 1 and plz 1.0.
            if (ext < 1e-4f) {
                ux = 0f;
                vy = 0f;
                wz = 1f;
                ext = 1f;
            }
            // 0.9-1.0: inner vertices sit slightly inside the surface.
            float tight = 0.9f + 0.1f * Math.min(1f, ext);
            plx = 0.5f + (ux / ext) * tight * 0.5f;
            ply = 0.5f + (vy / ext) * tight * 0.5f;
            plz = 0.5f + (wz / ext) * tight * 0.5f;
        }
        // hw, hh and hd are the followed part's size in pixels: arms 4 wide (3 when slim), head
        // and body 8 wide, legs 4; head 8 tall and 8 deep, everything else 12 tall and 4 deep.
        float hw = side.endsWith("Arm") ? (m.slim ? 3f : 4f)
                : (side.equals("head") || side.equals("body") ? 8f : 4f);
        float hh = side.equals("head") ? 8f : 12f, hd = side.equals("head") ? 8f : 4f;
        // Arms shift sideways by 1 pixel, or 0.5 when slim, with the right arm negative.
        float lxh = side.equals("rightArm") ? (m.slim ? -0.5f : -1f)
                : side.equals("leftArm") ? (m.slim ? 0.5f : 1f) : 0f;
        // lyh lowers the head by 8 and arms by 2. In the return, x and y are flipped, z is not,
        // and all are divided by 16. For the body, ply 0 gives (6 + 5.91) / 16 ≈ 0.744 and ply 1
        // gives 0.09 / 16.
        float lyh = side.equals("head") ? -8f : (side.endsWith("Arm") ? -2f : 0f);
        // 0.985 keeps the shell just inside the human box so the surfaces do not coincide.
        return m.human.get(side).transformPosition(
                (lxh + (0.5f - plx) * hw * 0.985f) / 16f,
                (lyh + hh * 0.5f + (0.5f - ply) * hh * 0.985f) / 16f,
                ((plz - 0.5f) * hd * 0.985f) / 16f, m.at);
    }

    /** Rotates about one point: rotY, then rotX, then rotZ (in degrees). */
    public static void pivot(class_4587 matrices, float px, float py, float pz, float rx, float ry, float rz) {
        // Moves to the pivot, rotates, then moves back, so the rotation is about (px, py, pz); a
        // zero angle skips its rotation call.
        matrices.method_46416(px, py, pz);
        if (ry != 0) {
            matrices.method_22907(class_7833.field_40716.rotationDegrees(ry));
        }
        if (rx != 0) {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(rx));
        }
        if (rz != 0) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(rz));
        }
        matrices.method_46416(-px, -py, -pz);
    }

    /**
     * Each quad has one 3-float normal and four corners of 3 position floats and 2 uv floats,
     * hence strides of 12 and 8. For example, q 2 and c 1 give ci 27 and ui 18.
     */
    static void emit(List<WendigoGeo.Part> parts, class_4587 posed, class_4588 vc,
                     int light, int overlay, Visit visit,
                     float r, float g, float b, float alpha) {
        if (vc == null || !visit.draws()) {
            return;
        }
        class_4587.class_4665 e = posed.method_23760();
        Morph m = morph;
        if (m != null && m.amount < 0.999f) {
            // The posed matrix is read once, and positions are transformed by hand so they can be
            // blended in posed space.
            Matrix4f pm = e.method_23761();
            float a = m.amount;
            for (WendigoGeo.Part p : parts) {
                if (visit.skip(p)) {
                    continue;
                }
                // The side is chosen under the current posed matrix and is cached from the first
                // call onward.
                String side = side(m, p.group, pm);
                if (!m.human.containsKey(side)) {
                    continue; // no matching human part
                }
                int vLight = p.eye ? 0xF000F0 : light; // fullbright eyes
                for (int q = 0; q < p.quads; q++) {
                    float nx = p.normal[q * 3];
                    float ny = p.normal[q * 3 + 1];
                    float nz = p.normal[q * 3 + 2];
                    for (int c = 0; c < 4; c++) {
                        int ci = q * 12 + c * 3;
                        int ui = q * 8 + c * 2;
                        float b0 = p.xyz[ci];
                        float b1 = p.xyz[ci + 1];
                        float b2 = p.xyz[ci + 2];
                        // JOML names entries column then row, so this is the matrix times (b0, b1,
                        // b2, 1).
                        float fx = pm.m00() * b0 + pm.m10() * b1 + pm.m20() * b2 + pm.m30();
                        float fy = pm.m01() * b0 + pm.m11() * b1 + pm.m21() * b2 + pm.m31();
                        float fz = pm.m02() * b0 + pm.m12() * b1 + pm.m22() * b2 + pm.m32();
                        // The target uses the unposed coordinates; only the position is blended,
                        // and the normal still goes through the normal matrix.
                        org.joml.Vector3f t = target(m, p.group, side, b0, b1, b2);
                        FastVertex.put(vc, IDENTITY, e.method_23762(),
                                t.x + (fx - t.x) * a,
                                t.y + (fy - t.y) * a,
                                t.z + (fz - t.z) * a,
                                r,g, b, alpha, p.uv[ui], p.uv[ui + 1], overlay, vLight, nx, ny, nz);
                    }
                }
            }
            return;
        }
        // The unmorphed path hands the stack's matrix to the writer with raw coordinates.
        for (WendigoGeo.Part p : parts) {
            if (visit.skip(p)) {
                continue;
            }
            int vLight = p.eye ? 0xF000F0 : light; // fullbright eyes
            for (int q = 0; q < p.quads; q++) {
                float nx = p.normal[q * 3];
                float ny = p.normal[q * 3 + 1];
                float nz = p.normal[q * 3 + 2];
                for (int c = 0; c < 4; c++) {
                    int ci = q * 12 + c * 3;
                    int ui = q * 8 + c * 2;
                    FastVertex.put(vc, e.method_23761(), e.method_23762(),
                        p.xyz[ci], p.xyz[ci + 1], p.xyz[ci + 2], r, g, b, alpha,
                        p.uv[ui], p.uv[ui + 1], overlay, vLight, nx, ny, nz);
                }
            }
        }
    }

    /** Full-body draw at the caller's origin, untinted. */
    public static void draw(class_4587 matrices, class_4588 vc, float[] f,
                            float initialYaw, float headPitch,
                            int light, int overlay, Visit visit) {
        // White tint, fully opaque.
        draw(matrices, vc, f, initialYaw, headPitch, light, overlay, visit,
                1f, 1f, 1f, 1f);
    }

    public static void draw(class_4587 matrices, class_4588 vc, float[] f,
                            float initialYaw, float headPitch,
                            int light, int overlay, Visit visit,
                            float r, float g, float b, float alpha) {
        // Loaded before ORIGINS and the part lists are read.
        WendigoGeo.load();
        // Passed to arm as rise and added to the head pitch below.
        float sep = f[2] + f[5]; // combined hip and chest pitch
        // Outer save, matched by the final root restore.
        matrices.method_22903();
        // overall scale
        float look = class_3532.method_15363(f[40], 0.05f, 1.2f);
        if (look != 1f) {
            matrices.method_22905(look, look, look);
        }
        // Pitch is negated from f[1], yaw and roll come from f[41] and f[42], and f[0] then lifts
        // everything vertically.
        pivot(matrices, 0, 0, -2f, -f[1], f[41], f[42]); // root tilt
        matrices.method_46416(0, f[0], 0);
        visit.bone("root", matrices);

        for (String gr : new String[]{"rightLeg", "leftLeg"}) {
            boolean left = gr.startsWith("left");
            // Leg slots run 24 to 28 for left and 29 to 33 for right: hip pitch, yaw, roll, knee
            // bend, ankle. s mirrors yaw, roll and joint x for the right leg.
            int o = left ? 24 : 29;
            float s = left ? 1f : -1f;
            float[] org = WendigoGeo.ORIGINS.get(gr);
            matrices.method_22903();
            // Group 14 is drawn at half hip rotation inside its own bracket before the full hip
            // frame is built.
            pivot(matrices, org[0], org[1], org[2], f[o] * .5f, -s * f[o + 1] * .5f, s * f[o + 2] * .5f);
            emit(WendigoGeo.of(gr, 14), matrices, vc, light, overlay, visit, r,g,b,alpha);
            matrices.method_22909();
            matrices.method_22903();
            pivot(matrices, org[0], org[1], org[2], f[o], -s * f[o + 1], s * f[o + 2]);
            visit.bone(left ? "legR" : "legL", matrices);
            emit(WendigoGeo.of(gr, 8), matrices, vc, light, overlay, visit, r,g,b,alpha);
            float kx = s * WendigoGeo.kneeX;
            float ky = 8.7f; // knee in parent frame
            float bend = f[o + 3]; // the knee bends backward (-pitch)
            matrices.method_22903();
            // Group 9 takes half the knee bend and group 10 the full bend; the ankle pivot nests
            // inside the full-knee frame, so the foot carries hip, knee and ankle.
            pivot(matrices, kx, ky, -.3f, -bend * .5f, 0, 0);
            emit(WendigoGeo.of(gr, 9), matrices, vc, light, overlay, visit, r,g,b,alpha);
            matrices.method_22909();
            matrices.method_22903();
            pivot(matrices, kx, ky, -.3f, -bend, 0, 0);
            emit(WendigoGeo.of(gr, 10), matrices, vc, light, overlay, visit, r,g,b,alpha);
            float ax = s * WendigoGeo.ankleX;
            pivot(matrices, ax, 2.6f, .6f, f[o + 4], 0, 0);  // ankle
            emit(WendigoGeo.of(gr, 11), matrices, vc, light, overlay, visit, r,g,b,alpha); // foot
            visit.point(left ? "footR" : "footL", matrices, ax, 0, -3f);
            visit.point(left ? "toeR" : "toeL", matrices, ax, 0.6f, -7.5f);
            // Restores the knee frame, then the hip frame.
            matrices.method_22909();
            matrices.method_22909();
        }

        float[] bo = WendigoGeo.ORIGINS.get("body");
        matrices.method_22903();
        // This pelvis frame stays open to the end, so tail, chest, head and arms all inherit the
        // pelvis lean.
        pivot(matrices, bo[0], bo[1], bo[2], -f[2], f[3], f[4]); // pelvis lean
        visit.bone("hips", matrices);
        emit(WendigoGeo.of("body", 0), matrices, vc, light, overlay, visit, r, g, b, alpha);           // hips
        {
            visit.point("belly", matrices, 0, 25f, -7f);
                // The tail brackets its own transforms, so the chest starts from the plain pelvis
                // frame.
                tail(matrices, vc, f, light, overlay, visit, r, g, b, alpha);
        }
            // Half of the chest pitch, yaw and roll, used only for blending piece 13.
            float tl = f[5] * .5f, hd = f[6] + initialYaw * .3f, sw = f[7] * .5f;

        matrices.method_22903();                                          // half-rotated piece between hips and chest
        pivot(matrices, 0, 29.5f, -1.0f, -tl, hd * .5f, sw);
        emit(WendigoGeo.of("body", 13), matrices, vc, light, overlay, visit, r, g, b, alpha);
        matrices.method_22909();
        matrices.method_22903();
        // The chest frame stays open through head and arms, and it carries 30% of initialYaw.
        pivot(matrices, 0, 29.5f, -1.0f, -f[5], f[6] + initialYaw * .3f, f[7]);
        visit.bone("chest", matrices);
        emit(WendigoGeo.of("body", 1), matrices, vc, light, overlay, visit, r, g, b, alpha);
        { visit.point("chest", matrices, 0, 32, -12.5f);
            visit.point("back", matrices, 0, 34, 7f); }

        // The head counters the body's yaw and the spine pitch, weighted by f[11].
        float cp = f[11];
        // With f[11] 1 and f[3] + f[6] at 20, hp is -20, undoing the pelvis and chest yaw. The
        // head adds 70% of initialYaw, so with the chest's 30% it turns by the full initialYaw.
        float hp = f[9] - (f[3] + f[6]) * cp + initialYaw * .7f,
              hy2 = f[8] + sep * cp - headPitch * .8f;
        float[] ho = WendigoGeo.ORIGINS.get("head");
        matrices.method_22903();
        // Pitch hy2, yaw hp, roll f[10].
        pivot(matrices, ho[0], ho[1], ho[2], hy2, hp, f[10] + 0);                        // neck pivot
        visit.bone("head", matrices);
        emit(WendigoGeo.of("head", 2), matrices, vc, light, overlay, visit, r, g, b, alpha);            // skull

        visit.point("eyes", matrices, 0, WendigoGeo.eyeY, WendigoGeo.eyeZ);
        { visit.point("eyeR", matrices, WendigoGeo.eyeX, WendigoGeo.eyeY, WendigoGeo.eyeZ - .1f); visit.point("eyeL", matrices, -WendigoGeo.eyeX, WendigoGeo.eyeY, WendigoGeo.eyeZ - .1f); }
        visit.point("eyeAhead", matrices, 0, WendigoGeo.eyeY, WendigoGeo.eyeZ - 6.0f);
        visit.point("nose", matrices, 0, 40.2f, -18.4f);
        // lip reaches 1 once jaw passes about 0.714, and a negative jaw leaves lip at 0.
        float jaw = class_3532.method_15363(f[12], -0.1f, 1f);          // 0 shut..1 wide open
        float lip = class_3532.method_15363(jaw * 1.4f, 0f, 1f);
        matrices.method_22903();                                      // upper lip
        matrices.method_46416(0, lip * .55f, -lip * .12f);
        emit(WendigoGeo.of("head", 15), matrices, vc, light, overlay, visit, r, g, b, alpha);
        matrices.method_22909();
        matrices.method_22903();                                      // lower lip
        matrices.method_46416(0, -lip * .4f, -lip * .08f);
        emit(WendigoGeo.of("head", 16), matrices, vc, light, overlay, visit, r, g, b, alpha);
        matrices.method_22909();
        matrices.method_22903();                                      // jaw
        // The jaw swings -40 degrees at jaw 1 and +4 at the -0.1 floor.
        pivot(matrices, 0, WendigoGeo.jawY, WendigoGeo.jawZ, -jaw * 40f, 0, 0);
        emit(WendigoGeo.of("head", 3), matrices, vc, light, overlay, visit, r, g, b, alpha);
        visit.point("mouth", matrices, 0, WendigoGeo.mouthY - 1, WendigoGeo.mouthZ);
        matrices.method_22909();
        // Restoring the head returns to the chest frame for the arms.
        matrices.method_22909(); // head

        for (String armSide : new String[]{"rightArm", "leftArm"}) {
            arm(matrices, vc, f, armSide, sep, light, overlay, visit, r, g, b, alpha);
            }
        matrices.method_22909(); // chest
        matrices.method_22909(); // hips
        matrices.method_22909(); // root
    }

    /**
     * One arm's FK from its slice of the pose array. {@code rise} scales
     * f[15] into the shoulder pitch.
     */
    public static void arm(class_4587 matrices, class_4588 vc, float[] f,
                           String side, float rise, int light, int overlay, Visit visit,
                           float r, float g, float b, float alpha) {
        WendigoGeo.load();
        // Arm slots are 16 to 19 for left and 20 to 23 for right: pitch, yaw, roll, elbow curl.
        // The wrist comes from 38 or 39, the lift from 13 or 14, and f[15] is a shared term.
        boolean left = side.startsWith("left");
        int o = left ? 16 : 20;
        int px = left ? 38 : 39; float s = left ? 1f : -1f;
        float[] org = WendigoGeo.ORIGINS.get(side);
        matrices.method_22903();
        // The lift is applied before the pivot, so the shoulder pivot moves with it.
        matrices.method_46416(0, f[left ? 13 : 14], 0);
        // For example, rise 10, f[15] 0.5 and f[o] 20 give a shoulder pitch of 25.
        pivot(matrices, org[0], org[1], org[2], f[o] + rise * f[15], s * f[o + 1], s * f[o + 2]);
        visit.bone(left ? "armR" : "armL", matrices);
        visit.point(left? "shoulderR" : "shoulderL", matrices, org[0], org[1] - 2, org[2]);
        emit(WendigoGeo.of(side, 4), matrices, vc, light, overlay, visit, r, g, b, alpha); // upper
        float curl = f[o + 3];
        float ex = s * WendigoGeo.elbowX;
        matrices.method_22903();
        pivot(matrices, ex, 25.7f, -4.3f, curl*.5f, 0, 0);
        emit(WendigoGeo.of(side, 5), matrices, vc, light, overlay, visit, r, g, b, alpha);
        matrices.method_22909();
            // This elbow bracket stays open until the forearm restore, and the full wrist pivot
            // below is applied inside it without a bracket of its own.
            matrices.method_22903();
        pivot(matrices, ex, 25.7f, -4.3f, curl, 0, 0);    // elbow
        visit.bone(left ? "forearmR" : "forearmL", matrices);
        emit(WendigoGeo.of(side, 6), matrices, vc, light, overlay, visit, r, g, b, alpha);
        // The wrist is clamped to ±40 degrees; group 17 takes half of it.
        float wr = class_3532.method_15363(f[px], -40f, 40f);
        matrices.method_22903();
        pivot(matrices, s * WendigoGeo.wristX, 16.4f, -4.8f, wr * .5f, 0, 0);
        emit(WendigoGeo.of(side, 17), matrices, vc, light, overlay, visit, r, g, b, alpha);
        matrices.method_22909();
        pivot(matrices, s * WendigoGeo.wristX, 16.4f, -4.8f, wr, 0, 0);   // wrist articulation
        visit.bone(left ? "handR" : "handL", matrices);
        emit(WendigoGeo.of(side, 7), matrices, vc, light, overlay, visit, r, g, b, alpha);        // hand

        visit.point(left ? "clawR" : "clawL", matrices, s * WendigoGeo.wristX, WendigoGeo.clawY, WendigoGeo.clawZ);
        { visit.point(left? "knuckleR" : "knuckleL", matrices, s * WendigoGeo.wristX, WendigoGeo.knuckleY, WendigoGeo.knuckleZ); visit.point(left ? "clawOutR" : "clawOutL", matrices, s * (WendigoGeo.wristX + 3.4f), WendigoGeo.clawY + .4f, WendigoGeo.clawZ + .2f);
                visit.point(left ? "clawInR" : "clawInL", matrices, s * (WendigoGeo.wristX - 3.4f), WendigoGeo.clawY + .4f, WendigoGeo.clawZ + .2f); visit.point(left ? "palmR" : "palmL", matrices, s * WendigoGeo.wristX, 12f, -3f); }
        // Two restores leave the stack as arm found it, so consecutive arm calls do not compound.
        matrices.method_22909(); // forearm
        matrices.method_22909(); // arm
    }

    /** The tail chain: each joint rotates about its pivot, with a wave driven by f[36] and f[37]. */
    static void tail(class_4587 m, class_4588 vc, float[] f, int light,
                             int overlay, Visit v, float r, float g, float b, float a) {
        int n = WendigoGeo.TAIL_JOINTS.size();
        // With no joints, the tail draws nothing and reports no bone.
        if (n == 0) { return; }
        // One bracket for the whole chain; the pivots accumulate, so each joint rotates within the
        // frame of the joints before it.
        m.method_22903();
        float ws = f[36], ws2 = f[37];
        for (int i = 0; i < n; i++) {
            float[] j = WendigoGeo.TAIL_JOINTS.get(i);
            // t runs from 0 at the base to 1 at the tip.
            float t = (float) i / (n - 1);
            // The weight (0.25 + t) / n × 2.2 makes the tip's wave term five times the base's.
            float wr = (ws * class_3532.method_15362(i * .42f) - ws2 * class_3532.method_15374(i * .42f)) * (0.25f + t) / n * 2.2f;  // wave
            // For n 5 and f[34] 30, the arc is 11.52 at the base and 5.76 at the tip.
            float tf = f[34] / n * 1.6f * (1.2f - t * .6f) + wr; // base arc + wave
            // Pitch is split across joints, weighted 1.4 at the base down to 0.6 at the tip.
            float ts = -f[35] / n * (1.4f - t * .8f);              // pitch
            pivot(m, j[0], j[1], j[2], ts, tf, 0);
            if (i == 0) {
                v.bone("tail", m);
            }
            emit(WendigoGeo.TAIL_SEGMENTS.get(i), m, vc, light, overlay, v, r, g, b, a);
            if (i == n - 1) {
                v.point("tailTip", m, j[0], j[1], j[2]);
            }
            // Integer division puts tailMid at joint 2 when n is 5.
            if (i == n / 2) {
                v.point("tailMid", m, j[0], j[1], j[2]);
            }
        }
        m.method_22909();
    }
}
