package com.talvevik.abom.client;

import com.talvevik.FastVertex;
import com.talvevik.abomination.AbominationAnim;
import com.talvevik.abomination.AbominationRenderer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

/**
 * The Abomination rig: poses the {@link AbominationRenderer} cubes from an
 * {@link AbominationAnim} pose array and hands every bone, named point and cube to a
 * {@link Visit}. Model units, +Y up, -Z forward.
 */
public final class AbomModel {
    private AbomModel() {}

    /** Callbacks for one walk over the rig; every hook has a plain default. */
    public interface Visit {
        /** Leaves a cube out of this walk. */
        default boolean skip(AbominationRenderer.Cube cube) {
            return false;
        }

        /** Draws one cube; the stack holds its bone's pose. */
        default void cube(AbominationRenderer.Cube cube, class_4587 pose, class_4588 out, int light, int overlay) {
            emit(cube, pose, out, light, overlay);
        }

        default void bone(String name, class_4587 pose) {
        }

        default void point(String name, class_4587 pose, float x, float y, float z) {
        }

        /** Whether the open mouth's dark inside is drawn. */
        default boolean mouth() {
            return true;
        }
    }

    /** Draws every cube as modelled, untinted. */
    public static final Visit PLAIN = new Visit() {};

    /** Per group: min x, y, z then max x, y, z of its unposed cubes. */
    public static final Map<String, float[]> BOUNDS = new HashMap<>();

    // Joints measured from the geometry on first use.
    static float kneeY, ankleY, chestY, elbowY, handY, jawY, jawZ, eyeY, eyeZ, eyeX, mouthZ;
    static AbominationRenderer.Cube cavity;

    static void measure() {
        AbominationRenderer.load();
        if (!BOUNDS.isEmpty() || AbominationRenderer.CUBES.isEmpty()) return;
        for (AbominationRenderer.Cube c : AbominationRenderer.CUBES) {
            float[] b = BOUNDS.computeIfAbsent(c.group(), k -> new float[]{1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f});
            for (int a = 0; a < 3; a++) {
                b[a] = Math.min(b[a], Math.min(c.from()[a], c.to()[a]));
                b[3 + a] = Math.max(b[3 + a], Math.max(c.from()[a], c.to()[a]));
            }
        }
        float hip = origin("leftLeg")[1];
        kneeY = hip - AbominationAnim.THIGH_LENGTH;
        ankleY = AbominationAnim.FOOT_HEIGHT;
        float[] body = BOUNDS.getOrDefault("body", new float[]{-8, hip, -6, 8, hip + 18, 6});
        chestY = origin("body")[1] + (body[4] - origin("body")[1]) * 0.4f;
        float[] arm = BOUNDS.getOrDefault("leftArm", new float[]{8, 10, -3, 14, 32, 3});
        elbowY = (origin("leftArm")[1] + arm[1]) * 0.5f;
        handY = arm[1] + 1.5f;
        float[] head = BOUNDS.getOrDefault("head", new float[]{-4, 33, -7, 4, 41, 3});
        eyeY = head[1] + (head[4] - head[1]) * 0.55f;
        eyeZ = head[2] - 0.05f;
        eyeX = (head[3] - head[0]) * 0.2f;
        jawY = head[1] + (head[4] - head[1]) * 0.3f;
        jawZ = (head[2] + head[5]) * 0.5f;
        mouthZ = head[2] + 0.8f;
        AbominationRenderer.Cube any = AbominationRenderer.CUBES.get(0);
        cavity = new AbominationRenderer.Cube("Mouth cavity", "head",
                new float[]{-1.8f, head[1] + 0.3f, head[2] + 0.3f}, new float[]{1.8f, jawY + 0.2f, head[2] + 2.3f},
                new float[3], new float[3], any.uv());
    }

    static float[] origin(String group) {
        float[] o = AbominationRenderer.ORIGINS.get(group);
        return o != null ? o : new float[3];
    }

    /** True for the groups that carry the anatomical right limbs (the model's left side). */
    public static boolean anatomicalRight(String group) {
        return group != null && group.startsWith("left");
    }

    /** Rotates about one point, in the Blockbench order: z, then y, then x (degrees). */
    public static void pivot(class_4587 stack, float x, float y, float z, float rx, float ry, float rz) {
        stack.method_46416(x, y, z);
        if (rz != 0) stack.method_22907(class_7833.field_40718.rotationDegrees(rz));
        if (ry != 0) stack.method_22907(class_7833.field_40716.rotationDegrees(ry));
        if (rx != 0) stack.method_22907(class_7833.field_40714.rotationDegrees(rx));
        stack.method_46416(-x, -y, -z);
    }

    /** The eight corners of a cube before its pivot; corner i has x in bit 0, y in bit 1, z in bit 2. */
    public static float[][] corners(AbominationRenderer.Cube cube) {
        float[] f = cube.from(), t = cube.to();
        float[][] c = new float[8][];
        for (int i = 0; i < 8; i++) {
            c[i] = new float[]{(i & 1) == 0 ? f[0] : t[0], (i & 2) == 0 ? f[1] : t[1], (i & 4) == 0 ? f[2] : t[2]};
        }
        return c;
    }

    public static void emit(AbominationRenderer.Cube cube, class_4587 pose, class_4588 out, int light, int overlay) {
        emit(cube, pose, out, light, overlay, 1f, 1f, 1f, 1f);
    }

    /** Writes the cube's six faces, pivoted by its own rotation and tinted. */
    public static void emit(AbominationRenderer.Cube cube, class_4587 pose, class_4588 out, int light, int overlay,
                            float r, float g, float b, float a) {
        if (out == null) return;
        pose.method_22903();
        pivot(pose, cube.origin()[0], cube.origin()[1], cube.origin()[2],
                cube.rotation()[0], cube.rotation()[1], cube.rotation()[2]);
        class_4587.class_4665 e = pose.method_23760();
        float[][] c = corners(cube);
        for (int f = 0; f < 6; f++) {
            float[] u = cube.uv()[f];
            float[][] uvc = {{u[0], u[3]}, {u[2], u[3]}, {u[2], u[1]}, {u[0], u[1]}};
            float[] n = AbominationRenderer.NORMALS[f];
            for (int k = 0; k < 4; k++) {
                float[] p = c[AbominationRenderer.INDICES[f][k]];
                FastVertex.put(out, e.method_23761(), e.method_23762(), p[0], p[1], p[2], r, g, b, a,
                        uvc[k][0], uvc[k][1], overlay, light, n[0], n[1], n[2]);
            }
        }
        pose.method_22909();
    }

    static void cubes(String group, class_4587 stack, class_4588 out, int light, int overlay, Visit visit,
                      java.util.function.Predicate<AbominationRenderer.Cube> which, Runnable bend) {
        for (AbominationRenderer.Cube c : AbominationRenderer.CUBES) {
            if (!group.equals(c.group()) || !which.test(c) || visit.skip(c)) continue;
            stack.method_22903();
            if (bend != null) bend.run();
            visit.cube(c, stack, out, light, overlay);
            stack.method_22909();
        }
    }

    static float mid(AbominationRenderer.Cube c, int axis) {
        return (c.from()[axis] + c.to()[axis]) * 0.5f;
    }

    static boolean jaw(AbominationRenderer.Cube c) {
        String n = c.name().toLowerCase(Locale.ROOT);
        return n.contains("jaw") || n.contains("chin") || n.contains("tongue") || mid(c, 1) < jawY;
    }

    /**
     * Poses and walks the rig. {@code yaw} and {@code pitch} are the head's look in degrees
     * (yaw relative to the body, pitch positive looking down); a null {@code out} only reports
     * bones and points.
     */
    public static void draw(class_4587 stack, class_4588 out, float[] p, float yaw, float pitch,
                            int light, int overlay, Visit visit) {
        measure();
        if (AbominationRenderer.CUBES.isEmpty()) return;
        float bodyPitch = p[AbominationAnim.HIP_LEAN] + p[AbominationAnim.CHEST_LEAN];
        stack.method_22903();
        pivot(stack, 0, 0, -2, -p[AbominationAnim.ROOT_PITCH], 0, 0);
        stack.method_46416(0, p[AbominationAnim.ROOT_Y], 0);
        visit.bone("root", stack);

        for (String leg : new String[]{"rightLeg", "leftLeg"}) {
            boolean left = leg.startsWith("left");
            int b = left ? AbominationAnim.LEG_L : AbominationAnim.LEG_R;
            float s = left ? 1 : -1;
            float[] o = origin(leg);
            float k = p[b + AbominationAnim.KNEE], ankle = p[b + AbominationAnim.ANKLE];
            stack.method_22903();
            pivot(stack, o[0], o[1], o[2], p[b], -s * p[b + AbominationAnim.YAW], s * p[b + AbominationAnim.SPLAY]);
            visit.bone(left ? "legR" : "legL", stack);
            cubes(leg, stack, out, light, overlay, visit, c -> mid(c, 1) >= kneeY, null);
            stack.method_22903();
            // Shin and foot bend at the knee, the foot again at the ankle.
            pivot(stack, o[0], kneeY, o[2], -k, 0, 0);
            cubes(leg, stack, out, light, overlay, visit, c -> mid(c, 1) < kneeY && mid(c, 1) >= ankleY, null);
            cubes(leg, stack, out, light, overlay, visit, c -> mid(c, 1) < ankleY,
                    () -> pivot(stack, o[0], ankleY, o[2], ankle, 0, 0));
            visit.point(left ? "footR" : "footL", stack, o[0], 0, o[2] - 1);
            stack.method_22909();
            stack.method_22909();
        }

        float[] bo = origin("body");
        stack.method_22903();
        pivot(stack, bo[0], bo[1], bo[2], -p[AbominationAnim.HIP_LEAN], p[AbominationAnim.HIP_YAW],
                p[AbominationAnim.HIP_ROLL]);
        visit.bone("hips", stack);
        cubes("body", stack, out, light, overlay, visit, c -> mid(c, 1) < chestY, null);

        stack.method_22903();
        // The chest carries 0.3 of the head's turn; the head the remaining 0.7.
        pivot(stack, 0, chestY, 0, -p[AbominationAnim.CHEST_LEAN], p[AbominationAnim.CHEST_YAW] + yaw * 0.3f,
                p[AbominationAnim.CHEST_ROLL]);
        visit.bone("chest", stack);
        float[] body = BOUNDS.getOrDefault("body", new float[]{-8, 14, -6, 8, 33, 6});
        visit.point("chest", stack, 0, chestY + 6, body[2] - 0.5f);
        visit.point("back", stack, 0, chestY + 7, body[5] + 0.5f);
        cubes("body", stack, out, light, overlay, visit, c -> mid(c, 1) >= chestY, null);

        // HEAD_STAB takes back that share of the body's turn and lean, so the head stays level.
        float stab = p[AbominationAnim.HEAD_STAB];
        float headYaw = p[AbominationAnim.HEAD_YAW] - (p[AbominationAnim.HIP_YAW] + p[AbominationAnim.CHEST_YAW]) * stab
                + yaw * 0.7f;
        float headPitch = p[AbominationAnim.HEAD_PITCH] + bodyPitch * stab - pitch;
        float jaw = class_3532.method_15363(p[AbominationAnim.JAW], 0, 1);
        float[] h = origin("head");
        stack.method_22903();
        pivot(stack, h[0], h[1], h[2], headPitch, headYaw, p[AbominationAnim.HEAD_ROLL]);
        visit.bone("head", stack);
        visit.point("eyes", stack, 0, eyeY, eyeZ);
        visit.point("eyeR", stack, eyeX, eyeY, eyeZ);
        visit.point("eyeL", stack, -eyeX, eyeY, eyeZ);
        cubes("head", stack, out, light, overlay, visit, c -> !jaw(c), null);
        stack.method_22903();
        pivot(stack, 0, jawY, jawZ, -jaw * 24, 0, 0);
        cubes("head", stack, out, light, overlay, visit, AbomModel::jaw, null);
        visit.point("mouth", stack, 0, jawY - 0.6f, mouthZ);
        stack.method_22909();
        if (out != null && visit.mouth() && jaw > 0.05f && cavity != null) {
            emit(cavity, stack, out, light, overlay, 0.22f, 0.04f, 0.05f, 1f);
        }
        stack.method_22909();

        // The arms hang from the chest, so they follow its lean and twist.
        for (String arm : new String[]{"rightArm", "leftArm"}) {
            boolean left = arm.startsWith("left");
            int b = left ? AbominationAnim.ARM_L : AbominationAnim.ARM_R;
            float s = left ? 1 : -1;
            float[] o = origin(arm);
            float el = p[b + 3];
            stack.method_22903();
            stack.method_46416(0, p[left ? AbominationAnim.SHRUG_L : AbominationAnim.SHRUG_R], 0);
            pivot(stack, o[0], o[1], o[2], p[b] + bodyPitch * p[AbominationAnim.ARM_HANG], s * p[b + 1], s * p[b + 2]);
            visit.bone(left ? "armR" : "armL", stack);
            cubes(arm, stack, out, light, overlay, visit, c -> mid(c, 1) >= elbowY, null);
            stack.method_22903();
            pivot(stack, o[0], elbowY, o[2], el, 0, 0);
            visit.bone(left ? "forearmR" : "forearmL", stack);
            cubes(arm, stack, out, light, overlay, visit, c -> mid(c, 1) < elbowY, null);
            float hx = o[0];
            visit.point(left ? "wristR" : "wristL", stack, hx, handY + 2.5f, o[2]);
            visit.point(left ? "palmR" : "palmL", stack, hx, handY, o[2] - 1.5f);
            visit.point(left ? "fistR" : "fistL", stack, hx, handY, o[2]);
            stack.method_22909();
            stack.method_22909();
        }
        stack.method_22909(); // chest
        stack.method_22909(); // hips
        stack.method_22909(); // root
    }
}
