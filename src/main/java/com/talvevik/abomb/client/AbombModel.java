/*
 * Builds the Abomb's rig by nesting matrix pushes and passes each bone, anchor point and cube to
 * the visitor. `draw` first loads the geometry and reads `p[35]`. From 0.55 upward it draws only
 * the ball cubes. Below that it stacks transforms in this order: a root transform, then both legs,
 * then the hips, then the chest, with the head and both arms nested inside the chest. The ball
 * cubes and the curled-body frame are built lazily into static fields. `ballFrame()` gets its
 * numbers by running `draw` with a visitor that only measures.
 */
package com.talvevik.abomb.client;

import com.talvevik.abom.client.AbomModel;
import com.talvevik.abomination.AbominationAnim;
import com.talvevik.abomination.AbominationRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Vector3f;

/**
 * Rigs the Abomb cubes from a pose array and hands every bone, anchor point and
 * cube to a {@link AbomModel.Visit}. As {@code p[35]} rises the body rolls and
 * shrinks toward the ball, which replaces it from 0.55 on.
 */
public final class AbombModel {
    /** Model units to blocks. */
    public static final float SCALE = 0.078F;

    /** Ball radius in model units. */
    public static final float BALL_R = 15.0F;
    /** Whether the pants cubes are drawn. */
    public static boolean pants;

    /** {center y, center z, radius} of the curled body, built lazily. */
    static float[] ballFrame;
    static final List<AbominationRenderer.Cube> BALL_CUBES = new ArrayList<>();

    /**
     * Returns the first loaded cube with this name, or the first cube overall if none matches, so
     * every ball piece still gets some uv; geometry must already be loaded or `get(0)` throws.
     */
    static AbominationRenderer.Cube find(String name) {
        for (AbominationRenderer.Cube c : AbombGeo.CUBES)
            if (c.name().equals(name)) return c;
        return AbombGeo.CUBES.get(0);
    }

    /**
     * Every ball piece goes in group "ball" with its pivot at the origin, so `spin` turns it about
     * the ball's x axis; it borrows the uv of `like`.
     */
    static void ballBox(String name, float[] from, float[] to, float spin, AbominationRenderer.Cube like) {
        BALL_CUBES.add(new AbominationRenderer.Cube(name, "ball", from, to,
                new float[]{0, 0, 0}, new float[]{spin, 0, 0}, like.uv()));
    }

    /** The ball: boxes, bands and spikes wearing the uv of body cubes. */
    static List<AbominationRenderer.Cube> ballCubes() {
        // The list is built once; later calls return the same cached cubes.
        if (!BALL_CUBES.isEmpty()) return BALL_CUBES;
        AbombGeo.load();
        AbominationRenderer.Cube torso = find("Upper torso");
        AbominationRenderer.Cube hump = find("Hump");
        AbominationRenderer.Cube band = find("Trapezius band");
        AbominationRenderer.Cube spike = find("Side spike");
        // With R = 15, h = 11.7 and u ≈ 1.364, all sizes below scale with the ball radius.
        float R = BALL_R, h = R * 0.78F, u = R / 11;
        // three boxes stretched along each axis plus a cube approximate the sphere
        float surf = R * 0.92F;
        // Each of the three boxes measures 30 along one axis and 23.4 along the other two, and the
        // 27.6 cube fills the corners between them.
        ballBox("Ball", new float[]{-R, -h, -h}, new float[]{R, h, h}, 0, torso);
        ballBox("Ball", new float[]{-h, -R, -h}, new float[]{h, R, h}, 0, hump);
        ballBox("Ball", new float[]{-h, -h, -R}, new float[]{h, h, R}, 0, hump);
        ballBox("Ball", new float[]{-surf, -surf, -surf}, new float[]{surf, surf, surf}, 0, torso);
        // three bands around the ball at each of three x positions
        float m = 1.1F * u;
        for (float bx : new float[]{-7.2F * u, 0, 7.2F * u}) {
            ballBox("Ball band", new float[]{bx - m, -R - 0.55F, -h - 0.3F},
                    new float[]{bx + m, R + 0.55F, h + 0.3F}, 0, band);
            ballBox("Ball band", new float[]{bx - m, -h - 0.3F, -R - 0.55F},
                    new float[]{bx + m, h + 0.3F, R + 0.55F}, 0, band);
            ballBox("Ball band", new float[]{bx - m, -surf - 0.45F, -surf - 0.45F},
                    new float[]{bx + m, surf + 0.45F, surf + 0.45F}, 0, band);
        }
        // two rings of six spikes, the second ring staggered by 30 degrees
        for (float six : new float[]{-3.6F * u, 3.6F * u})
            for (int plane = 0; plane < 6; plane++) {
                // The ring at negative x uses 0, 60 … 300 and the ring at positive x uses 30, 90 …
                // 330, so their spikes alternate.
                float s = plane * 60 + (six > 0 ? 30 : 0);
                AbominationRenderer.Cube p = spike;
                float bb = 1.2F;
                // The base runs from y 14.6 to 17.4 and the thinner tip from 17.3 to 19.0,
                // overlapping by 0.1; both share the angle `s`, so they stay in line as one spike.
                ballBox("Ball spike", new float[]{six - bb, R - 0.4F, -bb},
                        new float[]{six + bb, R + 2.4F, bb}, s, p);
                float mm = 0.6F;
                ballBox("Ball spike", new float[]{six - mm, R + 2.3F, -mm},
                        new float[]{six + mm, R + 4.0F, mm}, s, p);
            }
        return BALL_CUBES;
    }

    /** Same as {@link AbomModel#pivot}. */
    static void pivot(class_4587 matrices, float x, float y, float z, float rx, float ry, float rz) {
        AbomModel.pivot(matrices, x, y, z, rx, ry, rz);
    }

    /** Same as {@link AbomModel#corners}. */
    static float[][] corners(AbominationRenderer.Cube cube) {
        return AbomModel.corners(cube);
    }

    /** Measured from the curled pose: {center y, center z, radius}. */
    static float[] ballFrame() {
        // Measured once and cached.
        if (ballFrame != null) return ballFrame;
        AbombGeo.load();
        float[] b = {1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f};
        float[] p = AbombPose.ball();
        // measure the curled body itself, not the ball
        p[35] = 0;
        draw(new class_4587(), null, p, 0, 0, 0, 0, new AbomModel.Visit() {
            @Override
            public void cube(AbominationRenderer.Cube c, class_4587 m, class_4588 v, int l, int o) {
                // Each cube's own pivot is applied on a pushed copy so that corners land in root
                // model space; the pop keeps one cube's rotation from leaking into the next.
                m.method_22903();
                AbombModel.pivot(m, c.origin()[0], c.origin()[1], c.origin()[2], c.rotation()[0], c.rotation()[1], c.rotation()[2]);
                for (float[] pt : AbomModel.corners(c)) {
                    Vector3f w = m.method_23760().method_23761().transformPosition(new Vector3f(pt[0], pt[1], pt[2]));
                    b[0] = Math.min(b[0], w.x);
                    b[1] = Math.min(b[1], w.y);
                    b[2] = Math.min(b[2], w.z);
                    b[3] = Math.max(b[3], w.x);
                    b[4] = Math.max(b[4], w.y);
                    b[5] = Math.max(b[5], w.z);
                }
                m.method_22909();
            }

            @Override
            public boolean mouth() {
                return false;
            }
        });
        // Only y and z are measured because the roll turns about x. For example, y spanning 2..30
        // and z spanning -10..14 gives center 16, 2 and radius max(28, 24) / 2 = 14, stored as
        // 12.88.
        float dy = (b[1] + b[4]) * 0.5F, dz = (b[2] + b[5]) * 0.5F;
        float r = Math.max(b[4] - b[1], b[5] - b[2]) * 0.5F;
        ballFrame = new float[]{dy, dz, r * 0.92F};
        return ballFrame;
    }

    /** Push the rigged Abomb parts into {@code visit}. */
    public static void draw(class_4587 matrices, class_4588 vcs, float[] p,
                            float swing, float squash, int light, int overlay, AbomModel.Visit visit) {
        AbombGeo.load();
        // Hip pitch plus chest pitch; the head and the arms each take a share of it.
        float bodyPitch = p[2] + p[5];

        // fully rolled up: draw the ball in place of the body
        float ball = class_3532.method_15363(p[35], 0, 1);
        if (ball >= 0.55F) {
            // The scale eases up from 0.82 as `ball` goes from 0.55 to 1, the smoothing input
            // running from 0 to 1.
            float s = 0.82F + 0.18F * AbominationAnim.smooth((ball - 0.55F) / 0.45F);
            matrices.method_22903();
            // Lift, then roll, then scale, so the roll and the scale happen about the ball's
            // center and its lowest box point stays at height 0.
            matrices.method_46416(0, BALL_R * s, 0);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-p[34]));
            matrices.method_22905(s, s, s);
            visit.bone("root", matrices);
            for (AbominationRenderer.Cube cube : ballCubes()) {
                if (visit.skip(cube)) continue;
                matrices.method_22903();
                visit.cube(cube, matrices, vcs, light, overlay);
                matrices.method_22909();
            }
            matrices.method_22909();
            return;
        }

        matrices.method_22903();

        // partway into the ball: lift, roll and shrink about the curled body's center
        if (ball > 0) {
            float[] f = ballFrame();
            // At ball = 0.5, grow = 0.93. With the frame {16, 2, 12.88}, the lift is 0.5 × (11.98
            // − 16) ≈ −2.01 in y and −1 in z, easing the curled center toward the ball's center.
            float grow = 1 - 0.14F * ball;
            matrices.method_46416(0, ball * (f[2] * grow - f[0]), ball * -f[1]);
            // Rolls about the curled center, then scales about that same center by translating
            // there and back.
            pivot(matrices, 0, f[0], f[1], -p[34], 0, 0);
            matrices.method_46416(0, f[0], f[1]);
            matrices.method_22905(grow, grow, grow);
            matrices.method_46416(0, -f[0], -f[1]);
        }

        // whole-body pitch and height offset
        pivot(matrices, 0, 0, -6, -p[1], 0, 0);
        matrices.method_46416(0, p[0], 0);
        visit.bone("root", matrices);

        for (String leg : new String[]{"rightLeg", "leftLeg"}) {
            boolean left = leg.startsWith("left");
            // Left leg uses slots 24..28 and right leg 29..33: pitch, yaw, roll, knee and ankle.
            // `s` mirrors yaw and roll between the sides.
            int b = left ? 24 : 29;
            float s = left ? 1 : -1;
            float[] o = AbombGeo.ORIGINS.get(leg);
            matrices.method_22903();
            pivot(matrices, o[0], o[1], o[2], p[b], -s * p[b + 1], s * p[b + 2]);
            // Knee cubes bend by half of `k`, so the joint sits between the thigh and the fully
            // bent shin.
            float k = p[b + 3];
            if (left) visit.bone("legR", matrices);
            else visit.bone("legL", matrices);
            for (AbominationRenderer.Cube cube : AbombGeo.CUBES) {
                if (!leg.equals(cube.group()) || visit.skip(cube)) continue;
                // Pants cubes are left out unless `pants` is set.
                if (!pants && cube.name().startsWith("Pants")) continue;
                matrices.method_22903();
                if (AbombGeo.knee(cube.name()))
                    pivot(matrices, o[0], AbombGeo.kneeY, 0, -k * 0.5F, 0, 0);
                else if (AbombGeo.shin(cube.name())) {
                    // shin and foot bend at the knee, the foot also at the ankle
                    pivot(matrices, o[0], AbombGeo.kneeY, 0, -k, 0, 0);
                    // The ankle pivot is applied inside the knee frame, so the foot takes both
                    // bends.
                    if (AbombGeo.foot(cube.name()))
                        pivot(matrices, o[0], AbombGeo.ankleY, 0, p[b + 4], 0, 0);
                }
                visit.cube(cube, matrices, vcs, light, overlay);
                matrices.method_22909();
            }
            // foot anchor point, following the knee bend
            matrices.method_22903();
            // The foot anchor takes only the knee bend, not the ankle bend.
            pivot(matrices, o[0], AbombGeo.kneeY, 0, -k, 0, 0);
            visit.point(left ? "footR" : "footL", matrices, o[0], 0, -1);
            matrices.method_22909();
            matrices.method_22909();
        }

        // torso, rotating around its waist
        float[] o = AbombGeo.ORIGINS.get("body");
        matrices.method_22903();
        // Hips turn about the body origin; the pushed matrix stays open so the chest, head and
        // arms inherit it.
        pivot(matrices, o[0], o[1], o[2], -p[2], p[3], p[4]);
        visit.bone("hips", matrices);
        // Hips are the body cubes whose center is at or below `chestY`; the chest loop takes the
        // rest, so each body cube is drawn once.
        for (AbominationRenderer.Cube cube : AbombGeo.CUBES)
            if ("body".equals(cube.group()) && !AbombGeo.chest(cube) && !visit.skip(cube)
                    && (pants || !cube.name().startsWith("Pants"))) {
                matrices.method_22903();
                visit.cube(cube, matrices, vcs, light, overlay);
                matrices.method_22909();
            }

        // chest on its own pivot, carrying the twist
        matrices.method_22903();
        // Swing adds 30% of itself to the chest twist.
        float twist = p[6] + swing * 0.3F;
        pivot(matrices, 0, AbombGeo.chestY, AbombGeo.chestZ, -p[5], twist, p[7]);
        visit.bone("chest", matrices);
        // These anchors use fixed model coordinates in the chest frame.
        visit.point("chest", matrices, 0, 31.0F, -7.5F);
        visit.point("back", matrices, 0, 30.0F, 7.5F);
        for (AbominationRenderer.Cube cube : AbombGeo.CUBES)
            if ("body".equals(cube.group()) && AbombGeo.chest(cube) && !visit.skip(cube)
                    && (pants || !cube.name().startsWith("Pants"))) {
                matrices.method_22903();
                visit.cube(cube, matrices, vcs, light, overlay);
                matrices.method_22909();
            }
        // the head takes back part of the body's turn and pitch, by the factor in p[11]
        float headRatio = p[11];
        // Example: with p9 = 30, p3 = 10, p6 = 10, ratio 0.5 and swing 0, the head yaw is 30 − 10
        // = 20.
        float headYaw = p[9] - (p[3] + p[6]) * headRatio + swing * 0.7F;
        float headPitch = p[8] + bodyPitch * headRatio - squash;
        float[] h = AbombGeo.ORIGINS.get("head");
        // Jaw opening is clamped to 0..1 and maps to at most 20 of hinge rotation; hj = 0.5 gives
        // −10.
        float hj = class_3532.method_15363(p[12], 0, 1);
        matrices.method_22903();
        pivot(matrices, h[0], h[1], h[2], headPitch, headYaw, p[10]);
        visit.bone("head", matrices);
        visit.point("eyes", matrices, 0, AbombGeo.eyeY, AbombGeo.eyeZ);
        visit.point("eyeR", matrices, -1.92F, AbombGeo.eyeY, AbombGeo.eyeZ - 0.12F);
        visit.point("eyeL", matrices, 1.92F, AbombGeo.eyeY, AbombGeo.eyeZ - 0.12F);
        visit.point("eyeAhead", matrices, 0, AbombGeo.eyeY, AbombGeo.eyeZ - 1.5F);
        for (AbominationRenderer.Cube cube : AbombGeo.CUBES) {
            if (!"head".equals(cube.group()) || visit.skip(cube)) continue;
            matrices.method_22903();
            // Lower-jaw cubes, and teeth centered below `toothY`, swing about the hinge; the other
            // head cubes stay fixed.
            if (AbombGeo.jaw(cube))
                pivot(matrices, 0, AbombGeo.jawY, AbombGeo.jawZ, -hj * 20, 0, 0);
            visit.cube(cube, matrices, vcs, light, overlay);
            matrices.method_22909();
        }
        // mouth anchor point, following the jaw
        matrices.method_22903();
        pivot(matrices, 0, AbombGeo.jawY, AbombGeo.jawZ, -hj * 20, 0, 0);
        visit.point("mouth", matrices, 0, AbombGeo.jawY - 0.6F, AbombGeo.eyeZ);
        matrices.method_22909();
        matrices.method_22909();

        for (String arm : new String[]{"rightArm", "leftArm"}) {
            boolean left = arm.startsWith("left");
            // Left arm uses slots 16..19 and right arm 20..23: pitch, yaw, roll, elbow. `p[13]`
            // and `p[14]` hold the vertical offsets.
            int b = left ? 16 : 20;
            float s = left ? 1 : -1;
            float[] o2 = AbombGeo.ORIGINS.get(arm);
            matrices.method_22903();
            // vertical arm offset
            matrices.method_46416(0, p[left ? 13 : 14], 0);
            // arm pitch follows the body's pitch by the factor in p[15]
            pivot(matrices, o2[0], o2[1], o2[2], p[b] + bodyPitch * p[15],
                    s * p[b + 1], s * p[b + 2]);
            float el = p[b + 3];
            if (left) visit.bone("armR", matrices);
            else visit.bone("armL", matrices);
            for (AbominationRenderer.Cube cube : AbombGeo.CUBES) {
                if (!arm.equals(cube.group()) || visit.skip(cube)) continue;
                matrices.method_22903();
                if (AbombGeo.elbow(cube.name()))
                    pivot(matrices, s * AbombGeo.elbowX, AbombGeo.elbowY, 0, el * 0.5F, 0, 0);
                else if (AbombGeo.forearm(cube.name()))
                    pivot(matrices, s * AbombGeo.elbowX, AbombGeo.elbowY, 0, el, 0, 0);
                // When `p[36]` is set, the spike is drawn three times about a y-axis pivot at the
                // hand depth. Example: p36 = 10 gives 10, 130 and 250 on the left, and the right
                // side is mirrored.
                if (p[36] != 0 && cube.name().equals("Forearm spike")) {
                    // three copies of the spike fanned around the forearm
                    for (int t = 0; t < 3; t++) {
                        matrices.method_22903();
                        pivot(matrices, s * AbombGeo.elbowX, 0, AbombGeo.handZ, 0, s * (p[36] + t * 120), 0);
                        visit.cube(cube, matrices, vcs, light, overlay);
                        matrices.method_22909();
                    }
                } else visit.cube(cube, matrices, vcs, light, overlay);
                matrices.method_22909();
            }
            // forearm bone and fist anchor point, following the elbow bend
            matrices.method_22903();
            pivot(matrices, s * AbombGeo.elbowX, AbombGeo.elbowY, 0, el, 0, 0);
            // The forearm bone and the fist anchor are taken after the full elbow bend, so they
            // follow the forearm cubes.
            visit.bone(left ? "forearmR" : "forearmL", matrices);
            visit.point(left ? "fistR" : "fistL", matrices, s * AbombGeo.elbowX, AbombGeo.handY, AbombGeo.handZ);
            matrices.method_22909();
            matrices.method_22909();
        }
        // These pops close the chest, hips and root pushes, in that order.
        matrices.method_22909();
        matrices.method_22909();
        matrices.method_22909();
    }

    private AbombModel() {}
}
