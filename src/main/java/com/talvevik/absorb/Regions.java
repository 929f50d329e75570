package com.talvevik.absorb;

/**
 * The six body regions of the Absorbing Man and which matter owns each one.
 *
 * <pre>
 *   0 HEAD
 *   1 BODY
 *   2 RIGHT_ARM
 *   3 LEFT_ARM
 *   4 RIGHT_LEG
 *   5 LEFT_LEG
 * </pre>
 */
public final class Regions {
    private Regions() {
    }

    /**
     * Region numbers index WEIGHT, whose six shares sum to 1.00 (0.12 + 0.32 + 4 × 0.14).
     */
    public static final int HEAD = 0;
    public static final int BODY = 1;
    public static final int RIGHT_ARM = 2;
    public static final int LEFT_ARM = 3;
    public static final int RIGHT_LEG = 4;
    public static final int LEFT_LEG = 5;

    // Which matter owns a region.
    public static final int MAIN = 0; // the main matter
    public static final int HALF = 1; // the side the dual form keeps
    public static final int ARM = 2; // partial: the punch side only
    public static final int LEGS = 3; // partial: the legs

    /** Share of the body a region stands for. Head is small, the torso is big. */
    public static final float[] WEIGHT = {0.12f, 0.32f, 0.14f, 0.14f, 0.14f, 0.14f};

    /** Which matter owns the given region, from the forms that are active. */
    public static int owner(int region, boolean half, boolean dual,
                            boolean arm, boolean legs) {
        // Precedence per region: the left leg goes to legs, then dual, then main. The right leg
        // goes only to legs, the right arm only to arm and the left arm only to dual. Head and
        // torso need both half and dual.
        if (region == LEFT_LEG) {
            return legs ? LEGS : dual ? HALF : MAIN;
        }
        if (region == RIGHT_LEG) {
            return legs ? LEGS : MAIN;
        }
        if (region == RIGHT_ARM) {
            return arm ? ARM : MAIN;
        }
        if (region == LEFT_ARM) {
            return dual ? HALF : MAIN;
        }
        // Head and torso.
        return half && dual ? HALF : MAIN;
    }

    /** Whether the given owner covers this region. */
    public static boolean touches(int mode, int region, boolean dual) {
        // This is coverage only, with no precedence. MAIN and ARM both cover the right arm, and
        // owner settles which wins. Any unknown mode falls into the legs case.
        return switch (mode) {
            case MAIN -> true;
            case HALF -> region == LEFT_ARM || region == LEFT_LEG
                    || ((region == HEAD || region == BODY) && dual);
            case ARM -> region == RIGHT_ARM;
            default -> region == RIGHT_LEG || region == LEFT_LEG;
        };
    }

    /** Whether this region is split between two matters in the dual form. */
    public static boolean split(int region) {
        return region == HEAD || region == BODY;
    }
}
