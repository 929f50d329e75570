/*
 * Computes walk-cycle poses as angle records from a phase counted in strides and an intensity
 * clamped to 0..1. cycle samples looping thigh and knee keys by Catmull-Rom, and the legs are
 * taken half a cycle apart. Ankle, arm and body motion are derived from the sampled angles. sample
 * scales one table pair by intensity, while red cross-fades between a walk pair and a run pair.
 */
package com.talvevik;

/**
 * Procedural walk cycles. Samples looping thigh and knee keyframes and derives the ankle,
 * arm and body angles from them; only angles are returned, applying them is up to the caller.
 */
public final class Locomotion {

    /** Evenly spaced keys at phases 0, 0.125 … 0.875, interpolated C1-continuously. */
    private static final float[] THIGH = {24, 12, -9, -23, -15, 10, 30, 32};
    private static final float[] KNEE = {-8, -5, -6, -10, -24, -38, -29, -16};

    // Red Hulk walk keys.
    private static final float[] RED_THIGH = {26, 13, -7, -24, -16, 9, 32, 33};
    private static final float[] RED_KNEE = {-5, -4, -7, -12, -30, -48, -34, -14};
    /** Red Hulk run keys, blended in with intensity. */
    private static final float[] RED_RUN_THIGH = {30, 8, -14, -30, -12, 30, 62, 50};
    /**
     * Run knees reach -100, so at high tier2 they dominate lift and therefore sink.
     */
    private static final float[] RED_RUN_KNEE = {-12, -16, -14, -22, -80, -100, -75, -35};

    /** Catmull-Rom interpolation of the looping keys at the given phase. */
    private static float cycle(float phase, float[] frames) {
        // Wrapping with floor maps any phase into 0..1. For example, 1.3 gives 0.3, scaled 2.4,
        // start 2 and blend 0.4; on THIGH this yields about -16.16, between -9 and -23.
        float wrapped = phase - (float) Math.floor(phase);
        float scaled = wrapped * frames.length;
        int start = (int) scaled;
        float blend = scaled - start;

        // Neighbours wrap modulo the length so the curve joins across the loop seam. At blend 0
        // the result is exactly current.
        float previous = frames[(start + frames.length - 1) % frames.length];
        float current = frames[start];
        float next = frames[(start + 1) % frames.length];
        float following = frames[(start + 2) % frames.length];

        return 0.5F * (2.0F * current + (-previous + next) * blend
                + (2.0F * previous - 5.0F * current + 4.0F * next - following)
                * blend * blend
                + (-previous + 3.0F * current - 3.0F * next + following)
                * blend * blend * blend);
    }

    public record Limb(float thigh, float knee, float ankle, float shoulder, float elbow) {}
    public record Frame(Limb left, Limb right, float sink,
                        float sway, float lean, float twist, float roll) {}

    private static Limb limb(float phase, float intensity) {
        // Thigh swing grows up to 45% with intensity, the knee 42% and the arm 65%. The ankle
        // cancels 80% of thigh plus knee, so thigh 20 and knee -30 give ankle 8.
        float thigh = cycle(phase, THIGH) * (1.0F + 0.45F * intensity);
        float knee = cycle(phase, KNEE) * (1.0F + 0.42F * intensity);
        float ankle = -(thigh + knee) * 0.80F;
        // The arm uses the negated thigh sampled 0.025 cycle ahead. The elbow bends 12 plus 25
        // times intensity plus 28% of any positive arm swing.
        float counter = -cycle(phase + 0.025F, THIGH) * (1.0F + 0.65F * intensity);
        return new Limb(thigh, knee, ankle, counter,
                12.0F + intensity * 25.0F + Math.max(0.0F, counter) * 0.28F);
    }

    /** How far the leg rises for its thigh and knee angles. */
    private static float lift(Limb limb) {
        // Each segment rises by its length (7.6, then 6.2) times 1 - cos of its angle. For
        // example, thigh 30 and knee -30 give about 1.02.
        double thighDrop = 7.6 * (1.0 - Math.cos(Math.toRadians(limb.thigh)));
        double kneeDrop = 6.2 * (1.0 - Math.cos(Math.toRadians(limb.thigh + limb.knee)));
        return (float) (thighDrop + kneeDrop);
    }

    private static Limb redLimb(float phase, float tier2) {
        // tier2 0 gives pure walk keys and 1 pure run. The arm still samples THIGH, and the elbow
        // lerps, e.g. from 22 to 51 at tier2 0.5 with zero swing.
        float thigh = cycle(phase, RED_THIGH) * (1.0F - tier2) + cycle(phase, RED_RUN_THIGH) * tier2;
        float knee = cycle(phase, RED_KNEE) * (1.0F - tier2) + cycle(phase, RED_RUN_KNEE) * tier2;
        float ankle = -(thigh + knee) * 0.80F;
        float counter = -cycle(phase + 0.025F, THIGH);
        float shoulder = counter * (1.15F + 1.10F * tier2) + tier2 * 16.0F;
        float elbow = (22.0F + Math.max(0.0F, counter) * 0.40F)
                + ((80.0F + counter * 0.55F) - (22.0F + Math.max(0.0F, counter) * 0.40F)) * tier2;
        return new Limb(thigh, knee, ankle, shoulder, elbow);
    }

    /** Red Hulk stride, blending from walk to run as intensity rises. */
    public static Frame red(float phase, float tier2) {
        // Clamping keeps tier2 from extrapolating past the run keys. sink is the smaller lift of
        // the two legs, and lean runs from -1.5 to -20.
        float intensity = Math.max(0.0F, Math.min(1.0F, tier2));
        Limb left = redLimb(phase, intensity);
        Limb right = redLimb(phase + 0.5F, intensity);
        float pulse = (float) Math.sin(phase * Math.PI * 2.0);
        return new Frame(left, right, Math.min(lift(left), lift(right)),
                pulse * (0.38F - 0.10F * intensity), -1.5F - 18.5F * intensity,
                pulse * (8.5F + 3.0F * intensity), pulse * (3.4F - 1.6F * intensity));
    }

    public static Frame sample(float phase, float intensity) {
        // Same layout as red with its own constants: lean -4 to -14, sway amplitude 0.28 to 0.40,
        // twist 5 to 10 and roll 1.8 to 2.8.
        float walk = Math.max(0.0F, Math.min(1.0F, intensity));
        Limb left = limb(phase, walk);
        Limb right = limb(phase + 0.5F, walk);
        float pulse = (float) Math.sin(phase * Math.PI * 2.0);
        return new Frame(left, right, Math.min(lift(left), lift(right)),
                pulse * (0.28F + 0.12F * walk), -4.0F - 10.0F * walk,
                pulse * (5.0F + 5.0F * walk), pulse * (1.8F + 1.0F * walk));
    }
}
