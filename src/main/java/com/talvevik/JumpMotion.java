package com.talvevik;

/**
 * The jump's pose keyframes as pure math over the cues the renderer passes
 * in: fall progress, vertical speed and the grounded/rising counter.
 */
public final class JumpMotion {

    // Smoothstep of x clamped to [0, 1].
    private static float smooth(float x) {
        // Worked values: smooth(0.5) = 0.5 and smooth(0.25) = 0.15625. Inputs at or below 0 give
        // 0, and at or above 1 give 1.
        float c = Math.max(0, Math.min(1, x));
        return c * c * (3 - 2 * c);
    }

    /**
     * Red jump: {@code climbDeg >= 0} on the ground is the landing settle,
     * {@code climbDeg >= 0} off the ground the rising crouch, and a negative
     * {@code climbDeg} the airborne pose.
     */
    public static Frame red(
            float fallProgress, float vy, float climbDeg, boolean onGround) {
        if (climbDeg >= 0 && onGround) { // grounded recovery settle
            // The settle rises over climbDeg 0 to 2.5 and fades over 7 to 15. The pose is neutral
            // at touchdown and from 15 on.
            float s = smooth(climbDeg / 2.5f) * (1 - smooth((climbDeg - 7f) / 8f));
            return new Frame(
                    -38f * s,
                    34f * s,
                    14f * s, 24f * s,
                    80f * s, 10f * s, -100f * s, 30f * s,
                    6f * s, -30f * s);
        }
        if (climbDeg >= 0) { // rising
            // r ramps over climbDeg 0 to 2 and b fades it out between 2.5 and 7. Past 7 every
            // angle is 0.
            float r = smooth(climbDeg / 2f), b = 1 - smooth((climbDeg - 2.5f) / 4.5f);
            return new Frame(
                    (-24f - 10 * r) * b,
                    (26f + 10 * r) * b,
                    (16f - 4f * r) * b, (30f - 4f * r) * b,
                    (34f + 16 * r) * b,
                    (6f + 6f * r) * b,
                    (-52f - 16 * r) * b, (18f + 12 * r) * b,
                    3.4f * r * b, 0f);
        }
        // u ramps over fallProgress 0 to 3. cls is 0 for vy at or above 0.08 and 1 at or below
        // -0.22, blending into the fall pose as descent speeds up.
        float u = smooth(fallProgress / 3f), cls = smooth((0.08f - vy) / 0.3f);
        return new Frame(
                -6f - 10f * cls, (-38f + 192f * u) * (1 - cls) + 100f * cls,
                12f + 24f * cls, 14f + 40f * cls,
                (58f - 22f * cls) * u, (-14f + 42f * cls) * u, (-26f - 22f * cls) * u, (8f + 8f * cls) * u,
                0f, 0f);
    }

    /**
     * Ordinary jump: {@code climbDeg >= 0} is the rising pose, a negative
     * {@code climbDeg} the airborne pose.
     */
    public static Frame sample(
            float fallProgress, float vy, float climbDeg) {
        if (climbDeg >= 0) { // rising
            // The ordinary jump's crouch fades sooner, from climbDeg 2 to 7.
            float r = smooth(climbDeg / 2f), b = 1 - smooth((climbDeg - 2f) / 5f);
            return new Frame(
                    (-12f - 6f * r) * b,
                    (28f + 8f * r) * b,
                    (36f - 6f * r) * b, (25f - 13f * r) * b,
                    (15f + 10f * r) * b, (21f + 4f * r) * b,
                    (-38f - 7f * r) * b, (12f + 8f * r) * b,
                    1.8f * r * b, 0f);
        }
        // It uses the same ramps as the red airborne pose, with different angles.
        float u = smooth(fallProgress / 3f), cls = smooth((0.08f - vy) / 0.3f);
        return new Frame(
                (-5f - 7f * cls) * u,
                (88f - 60f * cls) * u,
                18f + 18f * cls, 10f + 15f * cls,
                (24f - 9f * cls) * u,
                (12f + 9f * cls) * u,
                (-30f - 8f * cls) * u, 12f * u,
                0f, 0f);
    }

    /**
     * One pose: joint angles in degrees plus the body's sink and the legs' split.
     */
    public record Frame(float lean, float shoulder, float elbow, float spread,
                        float leftThigh, float rightThigh, float knee, float ankle,
                        float sink, float split) {}
}
