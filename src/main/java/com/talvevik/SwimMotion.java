/*
 * Computes looping limb angles for two swim cycles, crawl and sample; each wraps its input to a
 * phase in [0,1) and builds a Frame from HulkClient.curve keyframes plus sine terms.
 */
package com.talvevik;

final class SwimMotion {
	record Frame(float shoulder, float spread, float elbow, float thigh, float knee, float roll) {}

	static Frame crawl(float raw) {
		// Only the fraction of raw is used, so 2.3 and 0.3 give the same pose; the arm and knee
		// sines run twice per cycle and the roll once.
		float u = raw - (float) Math.floor(raw), arm = (float) Math.sin(u * Math.PI * 4.0D);
		return new Frame(HulkClient.curve(u, 172, 138, 78, 22, -18, 46, 128, 172),
				HulkClient.curve(u, 6, 10, 14, 10, 8, 36, 22, 6),
				HulkClient.curve(u, 14, 42, 80, 52, 12, 74, 48, 14), 14 * arm,
				-16 - 10 * (float) Math.sin(u * Math.PI * 4.0D + 1.2F),
				(float) Math.sin(u * Math.PI * 2.0D) * 13);
	}

	static Frame sample(float raw) {
		float u = raw - (float) Math.floor(raw);
		return new Frame(HulkClient.curve(u, 158, 142, 82, 18, 60, 138, 158),
				HulkClient.curve(u, 8, 36, 72, 48, 18, 8, 8),
				HulkClient.curve(u, 8, 18, 50, 86, 72, 24, 8),
				HulkClient.curve(u, -6, -9, 4, 22, 12, -3, -6),
				HulkClient.curve(u, -8, -12, -34, -48, -24, -8, -8),
				(float) Math.sin(u * Math.PI * 2.0D) * 2.5F);
	}
}
