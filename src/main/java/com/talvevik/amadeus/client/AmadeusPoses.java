/*
 * Turns a move phase and its tick count into an InstinctClient.Pose made of eased joint angles.
 * pose dispatches on phase: 60 and 61 go to BrutePoses, 55 to 58 build curves inline, 59 goes to
 * tech with stance cast to an int index, and any other phase gets a pose of zeros. Each curve
 * blends smoothstep weights over tick windows with nested lerps: a ramp-in weight moves from a
 * rest value to a held value, a later weight moves to a strike value, and an out weight eases
 * back.
 */
package com.talvevik.amadeus.client;

import com.talvevik.InstinctClient;

import net.minecraft.class_1309;
import net.minecraft.class_3532;

/** Procedural pose curves for the Amadeus move phases. */
public final class AmadeusPoses {
    private AmadeusPoses() {}

    /** Smoothstep of t between a and b, clamped to [0, 1]. */
    static float smoothstep(float t, float a, float b) { float x = class_3532.method_15363((t - a) / Math.max(.001f, b - a), 0, 1); return x * x * (3 - 2 * x); }
    /**
     * Not clamped, so t outside [0, 1] extrapolates. The callers here pass smoothstep results, which stay
     * in range.
     */
    static float lerp(float t, float a, float b) { return a + (b - a) * t; }
    /**
     * Only forwards its seventeen arguments, in the same order, to the seventeen-argument Pose
     * constructor.
     */
    static InstinctClient.Pose p(float swing, float slx, float slz, float alx, float alz, float aux, float arx, int phase, float alz2, float aux2, float blx, float bly, float blz, float brx, float bry, float brz, float bod) {
        return new InstinctClient.Pose(swing, slx, slz, alx, alz, aux, arx, phase, alz2, aux2, blx, bly, blz, brx, bry, brz, bod);
    }
    // The mirrored side reuses bry/brz with flipped sign.
    static InstinctClient.Pose q(float swing, float slx, float slz, float alx, float alz, float aux, float arx, int phase, float alz2, float aux2, float blx, float bly, float blz, float brx, float bry, float brz, float bod, float hyaw, float hpitch, float sign) {
        return new InstinctClient.Pose(swing, slx, slz, alx, alz, aux, arx, phase, alz2, aux2, blx, bly, blz, brx, bry, brz, bod, hyaw, hpitch, -bry, -brz, sign);
    }

    /**
     * local is the tick within the phase and duration is the phase length. stance carries a move
     * or technique index for phases 59 and 60, and bodyPitch becomes the first Pose argument. e is
     * only used by the BrutePoses branch.
     */
    public static InstinctClient.Pose pose(class_1309 e, int phase, float local, int duration, float stance, float bodyPitch) {
        // stance is truncated by the int cast, so 2.7 selects move 2.
        if (phase == 60) return BrutePoses.move(e, (int) stance, local, duration, bodyPitch);
        if (phase == 61) return BrutePoses.guard(e, local, duration, bodyPitch);
        return switch (phase) {
            case 55 -> {
                // There are three windows: ramp in over ticks 0 to 7, strike over 7 to 10, and
                // recover over 17 to 25.
                float in = smoothstep(local, 0, 7), g = smoothstep(local, 7, 10), out = smoothstep(local, 17, 25);
                // The nested lerp goes from 20 at tick 0 to 174 at tick 7, then drops to 46 by
                // tick 10.
                float hb = lerp(g, lerp(in, 20, 174), 46);
                float hg = lerp(g, lerp(in, 30, 34), 8);
                float hc = lerp(g, lerp(in, 10, -8), -16);
                // At tick 25, out is 1, so the factor is 0.2 and fb keeps a fifth of its strike
                // value.
                float fb = lerp(g, lerp(in, 0, 12), -50) * (1 - out * .8f);
                // Once out reaches 1, both arms' hb and hg slots settle at 30.
                yield p(bodyPitch, lerp(g, lerp(in, 26, 8), 62) * (1 - out * .75f), fb, lerp(out, hb, 30), hc, lerp(out, hg, 30), lerp(g, -14 * in, 30) * (1 - out), 55, lerp(out, hb, 30), hc, lerp(out, hg, 30), 0, 0, 0, 24 * g, -14 * g, 0);
            }
            case 56 -> {
                // out fills the last four ticks of the phase, so a 20-tick phase fades bodyPitch
                // over ticks 16 to 20.
                float g = smoothstep(local, 0, 6), out = smoothstep(local, duration - 4, duration), awRaw = class_3532.method_15374(local * .25f) * 2;
                // headSway is scaled by g, so it starts at 0 and reaches full size by tick 6.
                float headSway = class_3532.method_15374(local * .35f) * 10 * g;
                yield p(bodyPitch * (1 - out), 16 * g, -6 * g + awRaw * .3f, lerp(g, 20, 138), lerp(g, 10, 34), lerp(g, 30, 128), lerp(g, 0, -6), 56, lerp(g, 20, 78), lerp(g, 10, -8 + headSway), lerp(g, 30, 14), headSway * .4f, -8 * g, 0, 8 * g, -6 * g, headSway);
            }
            case 57 -> { // alternates the opening side every 5 ticks
                float in = smoothstep(local, 0, 3);
                // The +3 offset moves the cycle start. At local 0, setup is 0 and phaseT is 0.6,
                // and setup advances at ticks 2, 7 and 12.
                int setup = (int) Math.floor((local + 3) / 5);
                float phaseT = ((local + 3) % 5) / 5;
                // open rises from 0 to 1 over the first 35% of each cycle, holds until 45%, then
                // falls back to 0 by the end of the cycle.
                float open = phaseT < .45f ? smoothstep(phaseT, 0, .35f) : 1 - smoothstep(phaseT, .45f, 1);
                // On even setups the first arm holds 64/112 while the second swings; odd setups
                // swap the two.
                boolean bR = setup % 2 == 0;
                yield p(bodyPitch * in, 26, -20, bR ? 64 : lerp(open, 52, 96), -12, bR ? 112 : lerp(open, 112, 4), 6, 57, bR ? lerp(open, 52, 96) : 64, -12, bR ? lerp(open, 112, 4) : 112, 0, bR ? -30 * open : 30 * open, bR ? 4 * open : -4 * open, 28, -18, 0);
            }
            case 58 -> {
                // The flick window f covers ticks 3 to 5.5, between a 3-tick ramp in and a
                // recovery over ticks 11 to 18.
                float in = smoothstep(local, 0, 3), f = smoothstep(local, 3, 5.5f), out = smoothstep(local, 11, 18);
                float hb = lerp(f, lerp(in, 60, 8), 172);
                float hg = lerp(f, lerp(in, 112, 104), 28);
                float fb = lerp(f, -22 * in, 14) * (1 - out);
                // 30 * in * (1 - f) peaks at tick 3 and is gone by tick 5.5.
                yield p(bodyPitch, lerp(f, 46 * in, 8) * (1 - out), fb, lerp(out, 62, 30), -10, lerp(out, 110, 30), lerp(f, 10, -18) * (1 - out), 58, lerp(out, hb, 30), lerp(f, -8, 4), lerp(out, hg, 30), 0, lerp(f, 26 * in, -34) * (1 - out), 0, 30 * in * (1 - f), -14, 0);
            }
            case 59 -> tech((int) stance, local, duration, bodyPitch);
            default -> new InstinctClient.Pose(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        };
    }

    /**
     * t and d are the local tick and the duration. Every case shares the in, out and s curves.
     */
    static InstinctClient.Pose tech(int index, float t, int d, float swing) {
        final int P = 59;
        // s fades the swing to 0 over the last five ticks. With d = 20, that is ticks 15 to 20.
        float in = smoothstep(t, 0, 4), out = smoothstep(t, d - 5, d), s = swing * (1 - out);
        return switch (index) {
            case 1 -> p(s, 6 * in, -6 * in, lerp(in, 20, 62), lerp(in, 10, -34), lerp(in, 30, 96), 6 * in, P, lerp(in, 20, 92), lerp(in, 10, -4), lerp(in, 30, 6), 0, -12 * in, 0, 0, 0, -6 * in);
            // Pulses start at ticks 4, 9, 14 and 19 and each decays over four ticks. At t = 6, a
            // is 0.5.
            case 2 -> { float a = 0; for (int i = 0; i < 4; i++) { float hit = t - (4 + i * 5); if (hit >= 0 && hit < 4) a = Math.max(a, 1 - hit / 4); } yield p(s, 10 * in, -8 * in + a * 5, lerp(in, 20, 64), lerp(in, 10, -28), lerp(in, 30, 88), 4 * in, P, lerp(in, 20, 94) + a * 18, lerp(in, 10, -6), lerp(in, 30, 4) + a * 22, 0, -16 * in, 0, 8 * in, -6 * in, -4 * in); }
            case 3 -> { float su = class_3532.method_15374(t * .45f) * 22 * in; yield p(s, 4 * in, -4 * in, lerp(in, 20, 104), lerp(in, 10, -26), lerp(in, 30, 122), -4 * in, P, lerp(in, 20, 74), lerp(in, 10, 10 + su), lerp(in, 30, 18), 0, su * .3f, 0, 0, 0, su); }
            // After tick 10, f carries the held pose to a second set of values by tick 13.
            case 4 -> { float f = smoothstep(t, 10, 13); yield p(s, lerp(f, 6 * in, 24), lerp(f, -4 * in, -12), lerp(f, lerp(in, 20, 100), 70), lerp(f, lerp(in, 10, -24), 70), lerp(f, lerp(in, 30, 118), 10), lerp(f, 0, 10), P, lerp(f, lerp(in, 20, 80), 70), lerp(f, lerp(in, 10, -34), 70), lerp(f, lerp(in, 30, 104), 10), 0, 0, 0, 10 * f, -10 * f, 0); }
            case 5 -> { float f = smoothstep(t, 5, 8); yield p(s, 12 * in, lerp(f, -8 * in, 6), lerp(in, 20, 72), lerp(f, lerp(in, 10, -44), 82), lerp(f, lerp(in, 30, 116), 12), lerp(f, 10 * in, -6), P, lerp(in, 20, 72), lerp(f, lerp(in, 10, -44), 82), lerp(f, lerp(in, 30, 116), 12), 0, 0, 0, 10 * f, -10 * f, 0); }
            // This pose has three stages: in over 0 to 4, f over 4 to 8, and h over 10 to 16. One
            // arm slot goes 30, then 168, then 40.
            case 6 -> { float f = smoothstep(t, 4, 8), h = smoothstep(t, 10, 16); yield p(s, 6 * in, -4 * in, lerp(in, 20, 40), 10, lerp(in, 30, 60), lerp(f, 0, -20) * (1 - h), P, lerp(h, lerp(f, lerp(in, 20, 30), 168), 40), lerp(f, 10, 4), lerp(f, lerp(in, 30, 100), 8), 0, 0, 0, 0, 0, 0); }
            case 7 -> p(s, 14 * in, -10 * in, lerp(in, 20, 78), lerp(in, 10, -22), lerp(in, 30, 46), 8 * in, P, lerp(in, 20, 78), lerp(in, 10, -22), lerp(in, 30, 46), 0, 0, 0, 10 * in, -8 * in, 0);
            case 8 -> { float flick = class_3532.method_15374(t * .6f) * 3 * in; yield p(s, 12 * in, 10 * in, lerp(in, 20, 46) + flick, lerp(in, 10, 74), lerp(in, 30, 34), -16 * in, P, lerp(in, 20, 46) - flick, lerp(in, 10, 74), lerp(in, 30, 34), 0, 0, 0, 8 * in, -8 * in, 0); }
            // This fallback uses its own two-tick f instead of in.
            default -> { float f = smoothstep(t, 0, 2);
                // fallback pose for unknown technique indices
                yield p(s, lerp(f, 12, 30), lerp(f, 10, -14), lerp(f, 46, 98), lerp(f, 74, 108), lerp(f, 34, 4), lerp(f, -16, 10), P, lerp(f, 46, 98),
                        lerp(f, 74, 108), lerp(f, 34, 4), 0, 0, 0, 16, -12, 0); }
        };
    }
}
