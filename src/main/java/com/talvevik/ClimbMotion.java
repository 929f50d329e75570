/*
 * Produces climbing poses as Frame values of joint angles plus lean, roll, head and sink. Bound
 * and mantle come from keyframe tables read by key with smoothstep easing. Hold and side are
 * computed from sine formulas. sample picks a pose by phase number, and mix blends two frames
 * field by field so callers can cross-fade between phases.
 */
package com.talvevik;

import net.minecraft.class_3532;

public final class ClimbMotion {

	// Keyframe times for the bound cycle.
	static final float[] AGES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };

	// Bound cycle keyframes: leading and trailing arm, pushing and free leg, body.
	static final float[] LEAD_SH = { 137, 124, 110, 152, 173, 179, 179, 177, 173, 167, 155, 149, 144, 140, 137 };
	/**
	 * Every bound table has 15 entries, one per AGES time, and ends on its starting value, so
	 * phase 14 equals phase 0 and the cycle loops without a jump.
	 */
	static final float[] LEAD_EL = { 26, 54, 74, 22, 5, 2, 2, 4, 9, 15, 42, 35, 31, 28, 26 };
	static final float[] LEAD_SP = { 9, 12, 14, 7, 4, 4, 5, 7, 9, 11, 15, 13, 11, 10, 9 };
	static final float[] TRAIL_SH = { 129, 112, 96, 50, 22, 16, 34, 86, 138, 160, 151, 141, 135, 131, 129 };
	static final float[] TRAIL_EL = { 33, 64, 86, 22, 10, 8, 26, 60, 56, 40, 47, 43, 38, 35, 33 };
	static final float[] TRAIL_SP = { 9, 13, 15, 12, 9, 8, 10, 12, 12, 13, 16, 14, 12, 10, 9 };
	static final float[] PUSH_TH = { 43, 64, 78, 20, 0, -8, -6, 8, 26, 42, 62, 55, 49, 45, 43 }; // pushing leg
	static final float[] PUSH_KN = { 76, 104, 122, 36, 6, 4, 14, 32, 58, 82, 102, 93, 85, 80, 76 };
	static final float[] FREE_TH = { 25, 52, 68, 34, 12, 0, 6, 20, 38, 52, 42, 35, 30, 27, 25 }; // free leg
	static final float[] FREE_KN = { 57, 94, 114, 50, 16, 10, 20, 42, 68, 88, 80, 71, 65, 60, 57 };
	static final float[] LEAN = { 7, 14, 20, -7, -12, -10, -5, 0, 4, 8, 16, 13, 10, 8, 7 };
	static final float[] ROLL = { 0, 0, 0, 6, 12, 14, 10, 6, 3, 1, -5, -3, -1, 0, 0 };
	static final float[] HEAD = { 12, 20, 26, 32, 28, 22, 18, 15, 13, 11, 6, 8, 10, 11, 12 };
	static final float[] SINK = { 0, -.6F, -1.1F, .4F, .9F, .8F, .5F, .3F, .1F, 0F, -.7F, -.4F, -.2F, -.1F, 0F };

	// Mantle keyframe times and poses.
	static final float[] M_AGES = { 0, 2, 4, 6, 8, 10, 13, 20 };
	/**
	 * Mantle tables have 8 entries to match M_AGES; from time 13 on, the shoulder and head stay
	 * fixed while the other joints ease a little further.
	 */
	static final float[] M_SH = { 166, 150, 112, 72, 42, 30, 28, 28 };
	static final float[] M_EL = { 38, 82, 72, 30, 10, 8, 10, 12 };
	static final float[] M_TH = { 40, 72, 98, 104, 84, 54, 34, 30 };
	static final float[] M_KN = { 70, 112, 128, 122, 92, 62, 42, 38 };
	static final float[] M_LEAN = { 10, 22, 38, 48, 38, 22, 12, 8 };
	static final float[] M_HEAD = { 22, 10, 0, -10, -6, 0, 2, 2 };

	private ClimbMotion() {
	}

	/** Smoothstep interpolation of the keyframes ys at times xs, clamped at both ends. */
	static float key(float[] xs, float[] ys, float a) {
		// xs must be strictly ascending and ys at least as long; with LEAD_EL at a=1.5, u is 0.5,
		// the eased weight is 0.5, and the result is halfway from 54 to 74, that is 64.
		if (a <= xs[0])
			return ys[0];
		for (int i = 1; i < xs.length; i++)
			if (a <= xs[i]) {
				float u = (a - xs[i - 1]) / (xs[i] - xs[i - 1]);
				return class_3532.method_16439(u * u * (3 - 2 * u), ys[i - 1], ys[i]);
			}
		return ys[ys.length - 1];
	}

	/** Idle hold pose swaying with pulse; faces (0-20) deepens the crouch. */
	public static Frame hold(float pulse, int faces) {
		// The two sines push the arms in opposite directions; faces 10 gives bite 0.5, so the left
		// knee is 76+22*0.5 = 87.
		float swayA = class_3532.method_15374(pulse * .09F), sway2 = class_3532.method_15374(pulse * .045F);
		float bite = faces / 20F;
		return new Frame(137 + swayA + 2 * sway2, 129 - swayA - 2 * sway2,
				24 + 18 * bite, 33 + 18 * bite, 9, 9,
				43 + 25 * bite, 25 + 25 * bite,
				76 + 22 * bite, 57 + 26 * bite,
				7 + 6 * bite, sway2 * 1.5F, 10 - 6 * bite, -.8F * bite);
	}

	/** Bound frame at phase a (0-14), mirrored by the sign of dir. */
	public static Frame bound(float a, int dir) {
		// All tables are sampled at the same phase; dir above 0 puts the leading arm and pushing
		// leg on the left, otherwise they swap sides, and roll takes dir's sign, so a direct call
		// with dir 0 zeroes it.
		float lSh = key(AGES, LEAD_SH, a), lEl = key(AGES, LEAD_EL, a), lSp = key(AGES, LEAD_SP, a);
		float tSh = key(AGES, TRAIL_SH, a), tEl = key(AGES, TRAIL_EL, a), tSp = key(AGES, TRAIL_SP, a);
		float pT = key(AGES, PUSH_TH, a), pK = key(AGES, PUSH_KN, a);
		float fT = key(AGES, FREE_TH, a), fK = key(AGES, FREE_KN, a);
		boolean forward = dir > 0;
		return new Frame(forward ? lSh : tSh, forward ? tSh : lSh, forward ? lEl : tEl, forward ? tEl : lEl,
				forward ? lSp : tSp, forward ? tSp : lSp, forward ? pT : fT, forward ? fT : pT, forward ? pK : fK,
				forward ? fK : pK, key(AGES, LEAN, a), key(AGES, ROLL, a) * dir, key(AGES, HEAD, a), key(AGES, SINK, a));
	}

	/**
	 * Sideways step frame; the swing peaks halfway through a in [0, 10], mirrored
	 * by the sign of dir.
	 */
	public static Frame side(float a, int dir, float travel) {
		// swing is sin(pi*a/10), 0 at a=0 and a=10 and 1 at a=5; a forward step at a=5 sets the
		// left arm to 159 and the right arm to 99.
		float swing = class_3532.method_15374(class_3532.method_15363(a / 10F, 0F, 1F) * (float) Math.PI);
		// tuck is (1-a/2)*(a/2) below a=2 and 0 from there on, peaking at 0.25 when a=1, which
		// adds 5 to both knees early in the step.
		float tuck = class_3532.method_15363(1F - a / 2F, 0F, 1F) * (a < 2F ? a / 2F : 0F);
		boolean forward = dir > 0;
		return new Frame(forward ? 137 + 22 * swing : 129 - 30 * swing, forward ? 129 - 30 * swing : 137 + 22 * swing,
				forward ? 26 - 18 * swing : 33 + 10 * swing, forward ? 33 + 10 * swing : 26 - 18 * swing,
				forward ? 9 + 52 * swing : 9 + 6 * swing, forward ? 9 + 6 * swing : 9 + 52 * swing,
				43 + 12 * swing * (forward ? 1 : -.6F), 25 + 12 * swing * (forward ? -.6F : 1),
				76 - 30 * swing + 20 * tuck, 57 - 20 * swing + 20 * tuck,
				7 - 6 * swing, 14 * swing * dir, 10, .3F * swing);
	}

	/** Mantle frame at progress a. */
	public static Frame mantle(float a) {
		// Right-side joints are fixed offsets of the left: shoulder -4, elbow +6, thigh -10 and
		// knee -8; spread stays at 14, and roll and sink stay 0.
		float sh = key(M_AGES, M_SH, a), el = key(M_AGES, M_EL, a);
		float th = key(M_AGES, M_TH, a), kn = key(M_AGES, M_KN, a);
		return new Frame(sh, sh - 4, el, el + 6, 14, 14,
				th, th - 10, kn, kn - 8,
				key(M_AGES, M_LEAN, a), 0, key(M_AGES, M_HEAD, a), 0);
	}

	public static Frame sample(int phase, float a, int dir, int faces, float pulse) {
		// Phase 2 is bound with dir folded to ±1 (0 counts as forward), 3 is side and 4 is mantle;
		// any other phase, including 0 and 1, falls back to hold.
		switch (phase) {
			case 2:
				return bound(a, dir >= 0 ? 1 : -1);
			case 3:
				return side(a, dir, pulse);
			case 4:
				return mantle(a);
		}
		return hold(pulse, faces);
	}

	/**
	 * Linear per-field blend: t=0 gives a, t=1 gives b, and t=0.25 between leans 7 and 20 gives
	 * 10.25.
	 */
	public static Frame mix(Frame a, Frame b, float t) {
		return new Frame(class_3532.method_16439(t, a.leftArm, b.leftArm),
				class_3532.method_16439(t, a.rightArm, b.rightArm),
				class_3532.method_16439(t, a.leftElbow, b.leftElbow),
				class_3532.method_16439(t, a.rightElbow, b.rightElbow),
				class_3532.method_16439(t, a.leftSpread, b.leftSpread),
				class_3532.method_16439(t, a.rightSpread, b.rightSpread),
				class_3532.method_16439(t, a.leftThigh, b.leftThigh), class_3532.method_16439(t, a.rightThigh, b.rightThigh),
				class_3532.method_16439(t, a.leftKnee, b.leftKnee), class_3532.method_16439(t, a.rightKnee, b.rightKnee),
				class_3532.method_16439(t, a.lean, b.lean), class_3532.method_16439(t, a.roll, b.roll),
				class_3532.method_16439(t, a.head, b.head), class_3532.method_16439(t, a.sink, b.sink));
	}

	/** Pose angles for both arms, both legs and the body. */
	public record Frame(float leftArm, float rightArm, float leftElbow, float rightElbow, float leftSpread,
			float rightSpread, float leftThigh, float rightThigh, float leftKnee, float rightKnee,
			float lean, float roll, float head, float sink) {
	}
}
