package com.talvevik.absorb.client;

import com.talvevik.LateFx;
import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Matter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1163;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_742;
import net.minecraft.class_761;
import net.minecraft.class_777;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Re-form render: the puddle / gas substitute that stands in for a player's body, morphing in and out
 * with {@link FormRender#amount}, and the wall / floor meld reliefs built from the absorbed blocks' own
 * textures. {@link #ambient} spawns the matching particles, {@link #reliefs} draws the melds.
 */
final class FormRender {
	/** Re-form amount 0→1: ramps in over 14 ticks while a form is set; after a reset to the base
	 * (form back to 0) the previous form fades out over 12 ticks. */
	static float amount(final class_1657 p, final AbsorbClient.Body b, final float pt) {
		final float age = p.method_37908().method_8510() - b.formSince + pt; // ticks since the form changed
		// Example: 7 ticks after the form is set this gives 0.5, and 6 ticks into a fade the fade
		// gives 0.5.
		if (b.form != 0) return class_3532.method_15363(age / 14f, 0f, 1f);
		if (b.formPrevious != 0) {
			if (age >= 12f) return 0f;
			// A formSince more than 10 ticks ahead of the world clock hides the fading form. A
			// smaller negative age clamps to 0 and shows the form at full strength.
			if (age < -10f) return 0f;
			return 1f - class_3532.method_15363(age / 12f, 0f, 1f);
		}
		return 0f;
	}

	/** The shape being drawn: the current form or, while it fades out after a reset, the previous one. */
	static int kind(final AbsorbClient.Body b) {
		return b.form != 0 ? b.form : b.formPrevious;
	}

	/** True while the previous form is still fading out after a reset to the base. */
	static boolean reforming(final class_1657 p, final AbsorbClient.Body b) {
		// A partial tick of 0 makes the answer depend only on the tick.
		return b.form == 0 && amount(p, b, 0f) > 0f;
	}

	/** Draws the re-form substitute in place of the body, if mid re-form: deferred through LateFx when
	 * it takes the draw, otherwise straight into {@code buf}. Returns true once the substitute should
	 * replace the body. */
	static boolean replace(final class_4587 pose, final class_4597 buf, final int light, final class_1657 p,
			final AbsorbClient.Body b, final float pt) {
		final float amount = amount(p, b, pt);
		if (amount <= 0f) return false;
		if (kind(b) == 1) {
			// The deferred draw fetches the game's buffer source when it runs instead of using
			// buf. The amount is the value computed at this call.
			if (!LateFx.later(pose, out -> puddle(out, class_310.method_1551()
					.method_22940().method_23000(), p, b, amount, pt, light))) {
				puddle(pose, buf, p, b, amount, pt, light);
			}
			// These thresholds equal the look values in squash, so the body is replaced just as
			// its squash completes: 0.86 for the puddle, 0.48 for the gas.
			return amount > 0.86f;
		}
		if (!LateFx.later(pose, out -> gas(out,
				class_310.method_1551().method_22940().method_23000(), p, b, amount, pt))) {
			gas(pose, buf, p, b, amount, pt);
		}
		return amount > 0.48f;
	}

	/** Model scale {horizontal, vertical} while the form grows in: the liquid spreads wide and flat,
	 * the gas swells a little; null when not re-forming. */
	static float[] squash(final class_1657 p, final AbsorbClient.Body b, final float pt) {
		final float a = amount(p, b, pt);
		if (a <= 0f) return null;
		final boolean water = kind(b) == 1;
		final float look = water ? 0.86f : 0.48f; // the amount at which the squash is complete
		// With see = 1 the water scale is {1.55, 0.1} and the gas scale is {1.12, 0.94}.
		final float see = Absorb.ease(a / look);
		return water
			? new float[]{1f + 0.55f * see, 1f - 0.9f * see}
			: new float[]{1f + 0.12f * see, 1f - 0.06f * see};
	}

	// --- The form builders ------------------------------------------------------------------------

	/** One full vertex: position, colour, UV, overlay, light and normal. */
	static void vertex(final class_4588 buf, final Matrix4f mat, final Matrix3f nrm,
			final float x, final float y, final float z, final float u, final float v,
			final float r, final float g, final float b, final float a, final int light,
			final float nx, final float ny, final float nz) {
		// The calls follow the vertex's element order, and the last call ends the vertex.
		buf.method_22918(mat, x, y, z).method_22915(r, g, b, a).method_22913(u, v)
			.method_22922(class_4608.field_21444).method_22916(light).method_23763(nrm, nx, ny, nz).method_1344();
	}

	/** The liquid form: a radial puddle mesh with a noisy rim that stretches out behind the motion,
	 * tinted by the biome's water colour (lava is full-bright), plus a faint sheen on water. */
	static void puddle(final class_4587 pose, final class_4597 buf, final class_1657 p,
			final AbsorbClient.Body b, final float amount, final float pt, final int light) {
		final class_310 mc = class_310.method_1551();
		final boolean lava = b.matter == Matter.LAVA;
		final class_1058 flow = mc.method_1541()
			.method_3349((lava ? class_2246.field_10164 : class_2246.field_10382).method_9564()).method_4711();
		// White leaves the lava texture untinted.
		final int tint = lava ? 0xFFFFFF
			: class_1163.method_4961(p.method_37908(), p.method_24515());
		final float tr = ((tint >> 16) & 0xFF) / 255f, tg = ((tint >> 8) & 0xFF) / 255f, tb = (tint & 0xFF) / 255f;
		final float body = lava ? 1f : 0.82f; // alpha: water is slightly see-through
		final int pack = lava ? 0xF000F0 : light; // lava glows full-bright
		final class_4588 out = buf.getBuffer(lava
			? class_1921.method_23578(class_1059.field_5275)
			: class_1921.method_23580(class_1059.field_5275));
		final float t = p.field_6012 + pt;

		final double dx = p.method_23317() - p.field_6014, dz = p.method_23321() - p.field_5969, speed = Math.sqrt(dx * dx + dz * dz);
		// mv reaches 1 at 0.25 blocks per tick of horizontal speed; 0.125 gives 0.5.
		final float mv = (float) class_3532.method_15350(speed / 0.25, 0.0, 1.0);
		// Below 1e-4 the heading is zero, which avoids dividing by a near-zero speed.
		final float hx = speed > 1.0e-4 ? (float) (dx / speed) : 0f, hz = speed > 1.0e-4 ? (float) (dz / speed) : 0f;
		final float settle = Absorb.ease(amount);
		final float base = 0.22f + 0.5f * settle; // footprint radius grows 0.22 → 0.72
		// The lump height is 0.07 at settle 0 and 0.14 at settle 1.
		final float swell = 0.02f + 0.12f * settle + 0.05f * (1f - settle); // surface lump height

		// rim radius per segment: travelling noise waves, stretched by the motion
		final int N = 30, RINGS = 6;
		// R holds N + 1 entries. At s = N the angle is a full turn, so R[N] equals R[0], and the
		// last segment's s + 1 lookup closes the rim without a seam.
		final float[] R = new float[N + 1];
		for (int s = 0; s <= N; s++) {
			final float a = s * 6.2831855f / N;
			final float n = 1f
				+ 0.09f * class_3532.method_15374(3.0f * a + t * 0.13f)
				+ 0.06f * class_3532.method_15374(5.0f * a - t * 0.19f)
				+ 0.04f * class_3532.method_15374(7.0f * a + t * 0.07f);
			final float along = class_3532.method_15362(a) * hx + class_3532.method_15374(a) * hz; // + along the heading, − behind
			// At mv = 1 the rim stretches to 1.6 times its radius directly behind and 1.12 times
			// ahead.
			R[s] = base * n * (1f + 0.6f * mv * Math.max(0f, -along) + 0.12f * mv * Math.max(0f, along));
		}

		final class_4587.class_4665 entry = pose.method_23760();
		final Matrix4f mat = entry.method_23761();
		final Matrix3f nrm = entry.method_23762();
		final float spread = 1.4f; // the UV span of the flow texture

		for (int ring = 0; ring < RINGS; ring++) {
			for (int s = 0; s < N; s++) {
				final float[][] c = new float[4][]; // per corner: x, h, z, u, v, slope x, slope z
				final int[][] rs = {{ring, s}, {ring + 1, s}, {ring + 1, s + 1}, {ring, s + 1}};
				for (int k = 0; k < 4; k++) {
					final int rr = rs[k][0], ss = rs[k][1];
					final float a = ss * 6.2831855f / N;
					// Ring 0 has radius 0, so the innermost quads collapse to triangles at the
					// centre.
					final float r = R[ss] * rr / RINGS, tt = (float) rr / RINGS;
					// shifted back against the heading while moving
					final float x = class_3532.method_15362(a) * r - hx * 0.12f * mv;
					final float z = class_3532.method_15374(a) * r - hz * 0.12f * mv;
					// (1 - tt²)^0.6 is 1 at the centre and 0 at the rim. The ripple term also
					// vanishes at tt = 1, so the rim rests at 0.012.
					final float h = 0.012f + swell * (float) Math.pow(Math.max(0f, 1f - tt * tt), 0.6)
						+ 0.012f * class_3532.method_15374(tt * 9f - t * 0.45f) * (1f - tt); // swell lumps + ripples
					// x = ±1.4 maps to texel 0 or 16, and anything further out clamps to the
					// sprite edge.
					c[k] = new float[]{
						x, h, z,
						flow.method_4580(class_3532.method_15363(8f + x / spread * 8f, 0f, 16f)),
						flow.method_4570(class_3532.method_15363(8f + z / spread * 8f, 0f, 16f)),
						class_3532.method_15362(a) * tt * 0.7f, class_3532.method_15374(a) * tt * 0.7f};
				}
				for (int q = 0; q < 4; q++) {
					final float[] k = c[3 - q]; // reversed winding
					// The normal is (slope x, 1, slope z) divided by its length pe.
					final float pe = class_3532.method_15355(k[5] * k[5] + 1f + k[6] * k[6]);
					final float sh = lava ? 1f : 0.9f + 0.1f * (1f - class_3532.method_15379(k[5])); // slope shade
					vertex(out, mat, nrm, k[0], k[1], k[2], k[3], k[4],
						tr * sh, tg * sh, tb * sh, body, pack,
						k[5] / pe, 1f / pe, k[6] / pe);
				}
			}
		}
		if (!lava) { // a faint sheen drifting over the water's surface
			final class_4588 foil = buf.getBuffer(class_1921.method_42600(AbsorbFx.ATLAS));
			final float fb = base * 0.55f, fy = swell + 0.02f;
			final float fcx = class_3532.method_15374(t * 0.05f) * base * 0.2f, fcz = class_3532.method_15362(t * 0.043f) * base * 0.2f;
			vertex(foil, mat, nrm, fcx - fb, fy, fcz - fb, 0f, 0f, 0.8f, 0.9f, 1f, 0.22f * settle, 0xF000F0, 0f, 1f, 0f);
			vertex(foil, mat, nrm, fcx - fb, fy, fcz + fb, 0f, 0.25f, 0.8f, 0.9f, 1f, 0.22f * settle, 0xF000F0, 0f, 1f, 0f);
			vertex(foil, mat, nrm, fcx + fb, fy, fcz + fb, 0.25f, 0.25f, 0.8f, 0.9f, 1f, 0.22f * settle, 0xF000F0, 0f, 1f, 0f);
			vertex(foil, mat, nrm, fcx + fb, fy, fcz - fb, 0.25f, 0f, 0.8f, 0.9f, 1f, 0.22f * settle, 0xF000F0, 0f, 1f, 0f);
		}
	}

	/** Integer hash → 0..1: a stable per-puff seed. */
	static float hash(final int i, final int salt) {
		// The multiplications wrap in int arithmetic and are deterministic, so a puff keeps the
		// same seeds from frame to frame.
		int h = i * 374761393 + salt * 668265263;
		h = (h ^ (h >>> 13)) * 1274126177;
		// Only the low 16 bits are kept, giving 0 to 1 inclusive in steps of 1/65535.
		return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
	}

	/** The gas form: 38 camera-facing puffs that drift from the body's limb boxes into a swirling
	 * cloud as the form settles, plus three glowing puffs at its core. */
	static void gas(final class_4587 pose, final class_4597 buf, final class_1657 p,
			final AbsorbClient.Body b, final float amount, final float pt) {
		final Quaternionf face = class_310.method_1551().method_1561().method_24197();
		final class_4588 out = buf.getBuffer(class_1921.method_23580(AbsorbFx.ATLAS));
		final class_4587.class_4665 entry = pose.method_23760();
		final Matrix4f mat = entry.method_23761();
		final Matrix3f nrm = entry.method_23762();
		final float t = p.field_6012 + pt;
		// the body yaw turns the limb boxes with the body
		final float yaw = class_3532.method_17821(pt, p.field_6220, p.field_6283);
		final double cy = Math.cos(Math.toRadians(yaw)), sy = Math.sin(Math.toRadians(yaw));
		final float settle = Absorb.ease(amount); // 0 body shape → 1 settled cloud

		// the body's limb boxes (center xyz, half-extent xyz): head / torso / left arm / right arm /
		// leg / leg
		final float[][] seg = {
			{0, 1.75f, 0, 0.26f, 0.26f, 0.26f}, {0, 1.12f, 0, 0.26f, 0.38f, 0.14f},
			{-0.38f, 1.10f, 0, 0.10f, 0.36f, 0.10f}, {0.38f, 1.10f, 0, 0.10f, 0.36f, 0.10f},
			{-0.12f, 0.38f, 0, 0.11f, 0.38f, 0.11f}, {0.12f, 0.38f, 0, 0.11f, 0.38f, 0.11f}};
		// each puff moves from a seeded point in its limb box to a seeded orbit in the cloud
		final int count = 38;
		for (int i = 0; i < count; i++) {
			// Puffs are dealt round-robin over the six boxes. With 38 puffs, head and torso get 7
			// each and the others get 6.
			final float[] sg = seg[i % seg.length];
			final float bx = sg[0] + (hash(i, 1) - 0.5f) * 2 * sg[3];
			final float by = sg[1] + (hash(i, 2) - 0.5f) * 2 * sg[4];
			final float bz = sg[2] + (hash(i, 3) - 0.5f) * 2 * sg[5];
			float wx = (float) (cy * bx), wz = (float) (sy * bx);
			final float phi = hash(i, 4) * 6.2831855f + t * (0.025f + 0.035f * hash(i, 5)) * (hash(i, 9) > 0.5f ? 1 : -1);
			final float radius = 0.10f + 0.27f * hash(i, 6) + 0.04f * class_3532.method_15374(t * 0.09f + i);
			final float dix = class_3532.method_15362(phi) * radius, diz = class_3532.method_15374(phi) * radius;
			// The cloud centres at height 0.38, the same height as the core puffs and the gas
			// particles in ambient.
			final float diy = 0.38f + (hash(i, 7) - 0.5f) * 0.42f + 0.05f * class_3532.method_15374(t * 0.11f + i * 1.7f);
			float px = class_3532.method_16439(settle, wx, dix);
			final float py = class_3532.method_16439(settle, by, diy);
			float pz = class_3532.method_16439(settle, wz, diz);
			// puffs shrink a little as the cloud settles
			final float vary = 1.25f - 0.25f * settle;
			final float size = (0.20f + 0.17f * hash(i, 8)) * vary;
			// Alpha reaches its full value once amount is 1/2.2, about 0.45.
			final float a = (0.24f + 0.18f * hash(i, 10)) * Math.min(1f, amount * 2.2f);
			puff(out, mat, nrm, face, px, py, pz, size,
				t * 0.02f * (hash(i, 11) - 0.5f) + hash(i, 12) * 6f, 0.75f, 0.25f, 0.93f, 0.96f, 1f, a);
		}
		// three glowing puffs circling the cloud's core
		final class_4588 foil = buf.getBuffer(class_1921.method_42600(AbsorbFx.ATLAS));
		for (int i = 0; i < 3; i++) {
			puff(foil, mat, nrm, face, class_3532.method_15374(t * 0.05f + i * 2) * 0.08f, 0.38f + i * 0.06f,
				class_3532.method_15362(t * 0.05f + i * 2) * 0.08f, 0.42f - i * 0.07f, t * 0.01f * (i + 1), 0f, 0f,
				0.82f, 0.92f, 1f, 0.20f * settle);
		}
	}

	/** One camera-facing quad of the atlas cell at (u0, v0), turned by {@code rot}. */
	static void puff(final class_4588 m, final Matrix4f mat, final Matrix3f nrm,
			final Quaternionf face, final float x, final float y, final float z, final float s,
			final float rot, final float u0, final float v0, final float r, final float g, final float bl,
			final float a) {
		final float k = class_3532.method_15362(rot) * s, kk = class_3532.method_15374(rot) * s;
		final Vector3f[] c = {
			new Vector3f(-k + kk, -kk - k, 0f), new Vector3f(-k - kk, -kk + k, 0f),
			new Vector3f(k - kk, kk + k, 0f), new Vector3f(k + kk, kk - k, 0f)};
		// Each atlas cell is 0.25 of the texture, a 4 by 4 grid, with u0, v0 at the cell's corner.
		final float[][] uv = {{u0, v0 + 0.25f}, {u0, v0}, {u0 + 0.25f, v0}, {u0 + 0.25f, v0 + 0.25f}};
		for (int i = 0; i < 4; i++) {
			// Corners lie in the plane z = 0. The camera rotation turns them to face the viewer.
			final Vector3f w = face.transform(c[i]);
			vertex(m, mat, nrm, x + w.x, y + w.y, z + w.z, uv[i][0], uv[i][1], r, g, bl, a, 0xF000F0, 0f, 1f, 0f);
		}
	}

	/** Ambient particles around a re-formed player within 48 blocks of the viewer: water = surface rim
	 * and bubbles; lava = rim, sparks, smoke, embers and glow; gas = trailing vapour and circling
	 * streaks. */
	static void ambient(final class_1657 p, final AbsorbClient.Body b) {
		final class_310 mc = class_310.method_1551();
		// The distance is compared squared against 48², which avoids a square root.
		if (mc.field_1724 == null || p.method_5858(mc.field_1724) > 48 * 48) return;
		final long now = p.method_37908().method_8510();
		final float a = amount(p, b, 0f);
		if (a <= 0f) return;
		final int kind = kind(b);
		final class_243 c = p.method_19538();
		// A squared step above 0.002, about 0.045 blocks per tick, counts as moving.
		final boolean wet = p.method_19538().method_1028(p.field_6014, p.field_6036, p.field_5969) > 0.002; // moved this tick
		if (kind == 1) {
			final boolean lava = b.matter == Matter.LAVA;
			// surface rim — more often while moving
			if (now % (wet ? 4 : 11) == 0) {
				AbsorbFx.sprite(c.method_1031(0.0, 0.02, 0.0), 22).size(0.15f, 0.9f * a)
					.color(lava ? 1f : 0.75f, lava ? 0.55f : 0.88f, lava ? 0.2f : 1f).alpha(0.5f, 0f)
					.cell(3).flat(new class_243(0.0, 1.0, 0.0)).add();
			}
			// rising bubbles / sparks while moving
			if (wet && AbsorbFx.R.method_43048(2) == 0) {
				AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.25)).method_1031(0.0, 0.1, 0.0), 12 + AbsorbFx.R.method_43048(6))
					.vel(new class_243(AbsorbFx.R.method_43059() * 0.03, 0.08 + AbsorbFx.R.method_43057() * 0.05,
						AbsorbFx.R.method_43059() * 0.03))
					.size(0.05f, 0.02f).color(lava ? 1f : 0.6f, lava ? 0.5f : 0.8f, lava ? 0.15f : 1f)
					.alpha(0.9f, 0f).cell(5).gravity(-0.03f)
					.blend().add();
			}
			if (lava) {
				// thin smoke
				if (AbsorbFx.R.method_43048(3) == 0) {
					AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3)).method_1031(0.0, 0.15, 0.0), 30 + AbsorbFx.R.method_43048(20))
						.vel(new class_243(AbsorbFx.R.method_43059() * 0.005, 0.03, AbsorbFx.R.method_43059() * 0.005))
						.size(0.15f, 0.6f).color(0.2f, 0.19f, 0.18f).alpha(0.4f, 0f)
						.cell(7).blend().add();
				}
				// rising embers
				if (AbsorbFx.R.method_43048(4) == 0) {
					AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.3)).method_1031(0.0, 0.1, 0.0), 16)
						.vel(new class_243(AbsorbFx.R.method_43059() * 0.02, 0.06, AbsorbFx.R.method_43059() * 0.02))
						.size(0.035f, 0.01f).color(1f, 0.6f, 0.2f).alpha(1f, 0f)
						.cell(15).add();
				}
				if (now % 5 == 0) { // the pool's quiet glow
					AbsorbFx.sprite(c.method_1031(0.0, 0.2, 0.0), 7).size(1.1f, 1.2f).color(1f, 0.45f, 0.1f)
						.alpha(0.2f * a, 0f).cell(0).add();
				}
			}
			return;
		}

		// gas: vapour trailing behind while moving, drifting slowly upward at rest
		final boolean loft = wet;
		// nextInt(1) is always 0, so vapour spawns on every call while moving and on one call in
		// three at rest.
		if (AbsorbFx.R.method_43048(loft ? 1 : 3) == 0) {
			AbsorbFx.sprite(c.method_1019(AbsorbFx.rnd(0.25)).method_1031(0.0, 0.38, 0.0), 26 + AbsorbFx.R.method_43048(14))
				.vel(loft ? new class_243(p.field_6014 - p.method_23317(), p.field_6036 - p.method_23318(), p.field_5969 - p.method_23321())
						.method_1021(0.35).method_1019(AbsorbFx.rnd(0.01))
					: AbsorbFx.rnd(0.01).method_1031(0.0, 0.006, 0.0)).size(0.2f, 0.55f)
				.color(0.93f, 0.96f, 1f).alpha(0.22f * a, 0f).cell(7)
				.drag(0.94f).spin((AbsorbFx.R.method_43057() - 0.5f) * 0.05f)
				.blend().add();
		}
		// streaks flung along the tangent of a circle around the cloud
		if (AbsorbFx.R.method_43048(4) == 0) {
			final double ang = AbsorbFx.R.method_43057() * 6.2831855f;
			// (-sin, 0, cos) is perpendicular to the radius (cos, 0, sin), so streaks leave along
			// the circle of radius 0.45.
			AbsorbFx.sprite(c.method_1031(Math.cos(ang) * 0.45, 0.38 + AbsorbFx.R.method_43059() * 0.15, Math.sin(ang) * 0.45),
					8).vel(new class_243(-Math.sin(ang), 0.0, Math.cos(ang)).method_1021(0.08))
				.size(0.05f, 0.01f).color(1f, 1f, 1f).alpha(0.5f * a, 0f)
				.cell(2).streak(3f).drag(0.95f).add();
		}
	}

	/** Draws the meld reliefs of every melded player: a body-shaped relief on the wall it clings to,
	 * or a mound on the floor. */
	static void reliefs(final class_4587 pose, final class_243 cam, final float pt) {
		final class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;
		final class_4597.class_4598 debris = mc.method_22940().method_23000();
		boolean any = false;
		for (final class_742 p : mc.field_1687.method_18456()) {
			final AbsorbClient.Body b = AbsorbClient.body(p);
			if (b == null || !b.meld) continue;
			if (AbsorbClient.shattered(p, b)) continue;
			final float age = mc.field_1687.method_8510() - b.meldSince + pt;
			final class_4588 out = debris.getBuffer(class_1921.method_23578(class_1059.field_5275));
			any = true;
			if (b.wall >= 0) {
				wall(pose, out, p, b, cam, pt, age);
			} else if (age > 9f) {
				mound(pose, out, p, b, cam, pt, age);
			}
		}
		// Ends the batch for this layer once, after all players, and only when at least one player
		// asked for its buffer.
		if (any) debris.method_22994(class_1921.method_23578(class_1059.field_5275));
	}

	/** Face sprite + tint flag for a block state's side, cached per state and side. */
	static final Map<Long, Object[]> FACES = new HashMap<>();
	static Object[] faceSprite(final class_2680 state, final class_2350 facing) {
		// The state id is shifted left by 3 to leave room for the facing ordinal, which is below 6
		// and so fits in three bits.
		final long key = (long) class_2248.method_9507(state) << 3 | facing.ordinal();
		return FACES.computeIfAbsent(key, k -> {
			final class_1087 model = class_310.method_1551().method_1541().method_3349(state);
			// A fixed seed makes models with random variants return the same quads on every call,
			// which keeps the cached entry consistent.
			final List<class_777> quads = model.method_4707(state, facing, class_5819.method_43049(42L));
			// With no quads on that side, the model's own sprite is used and is never tinted.
			// Otherwise only the first quad counts.
			return quads.isEmpty()
					? new Object[]{model.method_4711(), false}
					: new Object[]{quads.get(0).method_35788(), quads.get(0).method_3360()};
		});
	}

	/** Distance from (x, z) to the nearest edge of a rectangle, positive inside. */
	static float box(final float x, final float z, final float ax, final float bx,
			final float az0, final float az1) {
		return Math.min(Math.min(x - ax, bx - x), Math.min(z - az0, az1 - z));
	}
	static float soft(final float d, final float w) {
		return Absorb.ease(d / w); // soft ramp over the rectangle's rim
	}
	/** Relief height of the body's outline at (xn, zn), mirrored around x = 0 and scaled by
	 * {@code scale}. */
	static float silhouette(final float xn, final float zn, final float scale) {
		// Taking |xn| mirrors one half onto the other, and dividing by scale keeps the box numbers
		// in full-scale units.
		final float x = Math.abs(xn) / scale, z = zn / scale;
		float c = 0;
		// Parts combine by max, so overlapping boxes don't stack. The torso's core height is
		// 0.24·scale.
		c = Math.max(c, 0.27f * soft(box(x, z, -0.25f, 0.25f, 1.52f, 2.0f), 0.07f)); // head
		c = Math.max(c, 0.24f * soft(box(x, z, -0.26f, 0.26f, 0.76f, 1.5f), 0.08f)); // torso
		c = Math.max(c, 0.17f * soft(box(x, z, 0.29f, 0.47f, 0.82f, 1.48f), 0.06f)); // arms
		c = Math.max(c, 0.15f * soft(box(x, z, 0.03f, 0.24f, 0.02f, 0.74f), 0.06f)); // legs
		if (z > 1.66f && z < 1.76f && x > 0.07f && x < 0.16f) c -= 0.04f; // small dents in the face
		return c * scale;
	}

	/** One relief cell: a top quad at height {@code h} over the surface and side walls down to each
	 * lower neighbour, textured with the side swatch {@code sv} if given, else a darkened top. */
	static void cell(final class_4588 m, final Matrix4f mat, final Matrix3f nrm,
			final class_243 base, final class_243 ax, final class_243 ay, final class_243 fwd, final float d, final float h,
			final float[] prof, final float tu0, final float tu1, final float tv0, final float tv1,
			final float tr, final float tg, final float tb, final int light, final float[] sv) {
		// A, B, C, D span a d by d square from base along ax and ay, and lift raises it by h along
		// fwd.
		final class_243 A = base, B = base.method_1019(ax.method_1021(d)), C = B.method_1019(ay.method_1021(d)),
				D = base.method_1019(ay.method_1021(d));
		final class_243 lift = fwd.method_1021(h);
		// the top face
		quad(m, mat, nrm, A.method_1019(lift), B.method_1019(lift), C.method_1019(lift), D.method_1019(lift),
				tu0, tu1, tv0, tv1, tr, tg, tb, light, fwd);
		// four side walls down to the neighbour's height: edge start, edge end, outward normal
		final class_243[][] sides = {{A, B, ay.method_1021(-1.0)}, {B, C, ax}, {C, D, ay}, {D, A, ax.method_1021(-1.0)}};
		for (int i = 0; i < 4; i++) {
			final float pr = prof[i];
			if (pr >= h - 1e-4f) continue; // neighbour as high: no wall needed
			final class_243 sa = sides[i][0], sb = sides[i][1];
			if (sv != null) {
				quad(m, mat, nrm, sa.method_1019(fwd.method_1021(pr)), sb.method_1019(fwd.method_1021(pr)),
					sb.method_1019(lift), sa.method_1019(lift),
					sv[0], sv[1], sv[2], sv[3],
					sv[4] * 0.78f, sv[5] * 0.78f, sv[6] * 0.78f, light, sides[i][2]);
			} else {
				quad(m, mat, nrm, sa.method_1019(fwd.method_1021(pr)), sb.method_1019(fwd.method_1021(pr)),
					sb.method_1019(lift), sa.method_1019(lift),
					tu0, tu1, tv0, tv1,
					tr * 0.68f, tg * 0.68f, tb * 0.68f, light, sides[i][2]);
			}
		}
	}

	/** Four corners with one normal, opaque. */
	static void quad(final class_4588 m, final Matrix4f mat, final Matrix3f nrm,
			final class_243 a, final class_243 b, final class_243 c, final class_243 d,
			final float u0, final float u1, final float v0, final float v1,
			final float r, final float g, final float blue, final int light, final class_243 n) {
		final float nx = (float) n.field_1352, ny = (float) n.field_1351, nz = (float) n.field_1350;
		// a and b take v1 while c and d take v0, so the texture's bottom row sits on the a to b
		// edge.
		vertex(m, mat, nrm, (float) a.field_1352, (float) a.field_1351, (float) a.field_1350, u0, v1,
				r, g, blue, 1f, light, nx, ny, nz);
		vertex(m, mat, nrm, (float) b.field_1352, (float) b.field_1351, (float) b.field_1350, u1, v1,
				r, g, blue, 1f, light, nx, ny, nz);
		vertex(m, mat, nrm, (float) c.field_1352, (float) c.field_1351, (float) c.field_1350, u1, v0,
				r, g, blue, 1f, light, nx, ny, nz);
		vertex(m, mat, nrm, (float) d.field_1352, (float) d.field_1351, (float) d.field_1350, u0, v0,
				r, g, blue, 1f, light, nx, ny, nz);
	}

	/** Relief height at (u, v) on the field plane, relative to the field's center, in blocks. */
	interface Height {
		float at(float u, float v);
	}

	/** Relief painter: a grid of 1/16-block cells on the plane {@code plane} along {@code facing}, each
	 * raised to the height from {@code base} and textured with the block behind it. {@code fw} is the
	 * half-width along u around {@code u0}; v runs from {@code v0 + v1} to {@code v0 + v2}. */
	static void field(final class_4587 pose, final class_4588 raw, final class_1657 p, final class_243 cam,
			final class_2350 facing, final double plane, final double u0, final double v0,
			final float fw, final float v1, final float v2, final Height base) {
		final class_310 mc = class_310.method_1551();
		final class_1937 level = p.method_37908();
		final float E = 1f / 16f; // cell size
		final boolean vert = !facing.method_10166().method_10179();
		final class_243 n = new class_243(facing.method_10148(), facing.method_10164(), facing.method_10165());
		final class_243 au = !vert
			? (facing.method_10166() == class_2350.class_2351.field_11051 ? new class_243(1, 0, 0) : new class_243(0, 0, 1))
			: new class_243(1, 0, 0);
		final class_243 av = !vert ? new class_243(0, 1, 0) : new class_243(0, 0, 1);

		final int i0 = (int) Math.floor((u0 - fw) * 16), i1 = (int) Math.ceil((u0 + fw) * 16);
		final int j0 = (int) Math.floor((v0 + v1) * 16), j1 = (int) Math.ceil((v0 + v2) * 16);
		final int du = i1 - i0, dv = j1 - j0;
		// Empty ranges and grids over 6000 cells draw nothing. Example: u0 = 10.3 and fw = 0.55
		// give i0 = 156 and i1 = 174, so 18 columns.
		if (du <= 0 || dv <= 0 || du * dv > 6000) return;
		// cell heights, padded by one cell all around so each cell sees its neighbours
		final float[][] hh = new float[du + 2][dv + 2];
		for (int a = 0; a < du; a++) for (int b = 0; b < dv; b++) {
			final float h = base.at((float) ((i0 + a + 0.5) / 16.0 - u0), (float) ((j0 + b + 0.5) / 16.0 - v0));
			// Heights at or below 0.004 count as flat. Other heights snap to 1/32 block, e.g. 0.13
			// becomes 4/32 = 0.125.
			hh[a + 1][b + 1] = h <= 0.004f ? 0f : Math.round(h * 32f) / 32f; // 1/32 steps
		}

		final Matrix4f mat = pose.method_23760().method_23761();
		final Matrix3f nrm = pose.method_23760().method_23762();
		for (int a = 0; a < du; a++) for (int b = 0; b < dv; b++) {
			final float h = hh[a + 1][b + 1];
			if (h <= 0f) continue;
			final double bu = (i0 + a) / 16.0, bv = (j0 + b) / 16.0;
			final class_243 wp = !vert
				? (facing.method_10166() == class_2350.class_2351.field_11051 ? new class_243(bu, bv, plane) : new class_243(plane, bv, bu))
				: new class_243(bu, plane, bv);
			// the block just behind the cell's center
			final class_2338 src = class_2338.method_49638(wp.method_1019(au.method_1021(E / 2))
				.method_1019(av.method_1021(E / 2)).method_1020(n.method_1021(0.02)));
			final class_2680 state = level.method_8320(src);
			if (state.method_26215() || !state.method_26234(level, src)) continue; // air and see-through blocks drop out
			final Object[] face = faceSprite(state, facing);
			final class_1058 tex = (class_1058) face[0];
			final int rgb = (boolean) face[1] ? mc.method_1505().method_1697(state, level, src, 0) : 0xFFFFFF;
			// A colour of -1 is treated as white.
			final float tr = ((rgb == -1 ? 0xFFFFFF : rgb) >> 16 & 0xFF) / 255f,
					tg = ((rgb == -1 ? 0xFFFFFF : rgb) >> 8 & 0xFF) / 255f, tb = ((rgb == -1 ? 0xFFFFFF : rgb) & 0xFF) / 255f;
			// the texel of the block face under this cell
			final double qa = (i0 + a) / 16.0 - Math.floor((i0 + a) / 16.0);
			final double qb = (j0 + b) / 16.0 - Math.floor((j0 + b) / 16.0);
			float tu, tv;
			if (!vert) { // wall: v runs up, so the image is flipped; north and east faces mirror u
				tu = (facing == class_2350.field_11043 || facing == class_2350.field_11034)
					? (float) (16 - qa * 16 - 1) : (float) (qa * 16);
				tv = (float) (16 - qb * 16 - 1);
			} else {
				tu = (float) (qa * 16);
				tv = (float) (qb * 16);
			}
			float U0 = tex.method_4580(tu), U1 = tex.method_4580(tu + 1), V0 = tex.method_4570(tv), V1 = tex.method_4570(tv + 1);
			if (!vert && (facing == class_2350.field_11043 || facing == class_2350.field_11034)) {
				final float t = U0; U0 = U1; U1 = t;
			}
			if (vert) {
				final float t = V0; V0 = V1; V1 = t;
			}
			// Light is read from the neighbour on the facing side, because the source block has
			// already passed the opacity check above.
			final int light = class_761.method_23794(level, src.method_10093(facing));
			final float[] prof = {hh[a + 1][b], hh[a + 2][b + 1], hh[a + 1][b + 2], hh[a][b + 1]}; // -v, +u, +v, -u neighbours
			float[] band = null;
			if (vert) { // floor cells: side walls take the block's side texture, banded by height
				final Object[] cf = faceSprite(state, class_2350.field_11043);
				final class_1058 ct = (class_1058) cf[0];
				final int crgb = (boolean) cf[1] ? mc.method_1505().method_1697(state, level, src, 0) : 0xFFFFFF;
				final float cr = ((crgb == -1 ? 0xFFFFFF : crgb) >> 16 & 0xFF) / 255f;
				final float cg = ((crgb == -1 ? 0xFFFFFF : crgb) >> 8 & 0xFF) / 255f, cbb = ((crgb == -1 ? 0xFFFFFF : crgb) & 0xFF) / 255f;
				final float cu = tu;
				// The side band row is 3 + floor(h·16), capped at 14 so that row cv + 1 stays
				// inside the sprite. For example, h = 0.125 gives row 5.
				final float cv = Math.min(14f, 3f + (float) Math.floor(h * 16f));
				band = new float[]{ct.method_4580(cu), ct.method_4580(cu + 1f), ct.method_4570(cv), ct.method_4570(cv + 1f), cr, cg, cbb};
			}
			// Positions become camera-relative. The 0.002 lift along the normal keeps the relief's
			// base off the block face's depth.
			cell(raw, mat, nrm, wp.method_1020(cam).method_1019(n.method_1021(0.002)), au, av, n, E, h, prof,
					U0, U1, V0, V1, tr, tg, tb, light, band);
		}
	}

	/** Wall meld: the body's outline raised out of the wall it clings to, growing in over 10 ticks and
	 * gently breathing. */
	static void wall(final class_4587 pose, final class_4588 m, final class_1657 p, final AbsorbClient.Body b,
			final class_243 cam, final float pt, final float age) {
		final class_2350 facing = class_2350.method_10143(b.wall);
		final class_243 pos = p.method_30950(pt);
		final float scale = b.scale(p.method_37908().method_8510(), pt);
		final double bodyR = p.method_17681() * 0.5;
		// the wall plane just behind the body
		final double plane = facing.method_10166() == class_2350.class_2351.field_11051
			? (double) Math.round(pos.field_1350 - facing.method_10165() * bodyR)
			: Math.round(pos.field_1352 - facing.method_10148() * bodyR);
		final double center = facing.method_10166() == class_2350.class_2351.field_11051 ? pos.field_1352 : pos.field_1350;
		// g ramps in over 10 ticks, and bob swings between 0.9 and 1.1.
		final float g = Absorb.ease(age / 10f);
		final float bob = 1.0f + 0.1f * class_3532.method_15374(age * 0.14f);
		// The window spans ±0.55·scale, beyond the arms' 0.47, and 2.05·scale upward, above the
		// head's 2.0.
		field(pose, m, p, cam, facing, plane, center, pos.field_1351, scale * 0.55f, 0f, 2.05f * scale,
				(u, v) -> silhouette(u, v, scale) * g * bob);
	}

	/** Floor meld: an elliptical mound on the block under the feet, turned with the body's yaw. */
	static void mound(final class_4587 pose, final class_4588 m, final class_1657 p, final AbsorbClient.Body b,
			final class_243 cam, final float pt, final float age) {
		final class_243 pp = p.method_30950(pt);
		// The ground is sampled 0.2 blocks below the feet.
		final class_2338 fb = class_2338.method_49637(pp.field_1352, pp.field_1351 - 0.2, pp.field_1350);
		final class_2680 g = p.method_37908().method_8320(fb);
		if (g.method_26215()) return; // no ground to settle onto
		final class_265 sh = g.method_26220(p.method_37908(), fb);
		// Empty shapes and tops below 0.99 are rejected, so the mound only rests on full-height
		// blocks.
		if (sh.method_1110() || sh.method_1105(class_2350.class_2351.field_11052) < 0.99) return; // only full-height tops
		final double y = fb.method_10264() + 1;
		// (age - 12 + 3) is age - 9, so the mound grows from age 9 and reaches its full height at
		// age 15.
		final float grow = Absorb.ease((age - 12f + 3f) / 6f);
		// The factor converts degrees to radians.
		final float yaw = class_3532.method_17821(pt, p.field_6220, p.field_6283) * 0.017453292f;
		final float cyaw = class_3532.method_15362(yaw), syaw = class_3532.method_15374(yaw);
		final float scale = b.scale(p.method_37908().method_8510(), pt);
		final float touch = 0.015f * class_3532.method_15374(age * 0.3f); // slow breathing
		// The ±0.8·scale square covers the ellipse's longer 0.68·scale semi-axis at any yaw.
		field(pose, m, p, cam, class_2350.field_11036, y, pp.field_1352, pp.field_1350, 0.8f * scale, -0.8f * scale, 0.8f * scale, (u, v) -> {
			// rotate into the body's frame
			final float fwd = u * cyaw + v * syaw, lat = -u * syaw + v * cyaw;
			// elliptical falloff, 0.46 by 0.68 blocks at full scale
			final float over = 1f - (fwd / (0.46f * scale)) * (fwd / (0.46f * scale)) - (lat / (0.68f * scale)) * (lat / (0.68f * scale));
			if (over <= 0f) return 0f;
			return ((0.17f + touch) * (float) Math.pow(over, 0.5) + 0.035f * class_3532.method_15374(lat * 9f + age * 0.25f) * over) * grow * scale;
		});
	}

	private FormRender() {}
}
