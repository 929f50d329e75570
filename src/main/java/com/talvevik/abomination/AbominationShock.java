package com.talvevik.abomination;

import com.talvevik.GroundBurstVfx;
import com.talvevik.LateFx;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_638;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Client-side effects of the Abomination: its impacts on the ground, its rage
 * and its strikes.
 *
 * <p>Layers: <b>crest rings</b> (a dirt crest rolling out from a big impact,
 * and a green <em>rage shockwave</em> out of the body); <b>flashes</b>
 * (layered star-bursts); <b>bits</b> (dirt clods and glowing sparks drawn as
 * small cubes).
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbominationShock {

	/** The jade green of the rage effects. */
	static final int GAMMA = 0x6FD23A;
	/** The pale green-white of small flashes. */
	static final int BRIGHT = 0xD8FF9A;
	/** The deep ember of the higher rage stages. */
	static final int EMBER = 0xFF5A2A;

	static final List<Ring> RINGS = new ArrayList<>();
	static final List<Flash> FLASHES = new ArrayList<>();
	static final List<Bit> BITS = new ArrayList<>();
	static final Random RANDOM = new Random();
	static int clock;
	static Object level;

	static final int SEGMENTS = 96;
	static Ring heightRing;
	static float heightRad = -1;
	/**
	 * It holds one more entry than SEGMENTS so that segment i can read h[i + 1]. Index SEGMENTS
	 * lies at angle 2π, the same point as index 0, which closes the ring.
	 */
	static final double[] HEIGHTS = new double[SEGMENTS + 1];

	/** Drops every effect when the client's level changes. */
	static void reset() {
		class_638 current = class_310.method_1551().field_1687;
		// The level is compared by identity. Any change, including to null, drops every effect, so
		// positions from one world never draw in the next. Every trigger, tick and render calls
		// this first.
		if (current != level) {
			level = current;
			RINGS.clear();
			FLASHES.clear();
			BITS.clear();
		}
	}

	// -- triggers ---------------------------------------------------------------

	/**
	 * A footfall or a fist hitting the ground: the position is snapped to the
	 * local surface, then a flash and a pop of dirt are thrown up there, and a
	 * big impact also sends out a rolling crest.
	 */
	static void impact(Abomination self, class_243 at, float intensity, boolean big) {
		reset();
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;

		double floorY = surface(mc.field_1687, at.field_1352, at.field_1350, at.field_1351);
		// The hit keeps its own x and z, and only its height comes from surface().
		class_243 ground = new class_243(at.field_1352, floorY, at.field_1350);
		class_2680 block = below(mc.field_1687, ground);

		GroundBurstVfx.creatureImpact(self.method_5628(), ground, block,
				intensity, big);
		int earth = earth(mc.field_1687, ground, block);

		if (big) {
			RINGS.add(new Ring(ground, clock, earth, false));
		}
		// The strike itself: a bloom just above the ground.
		FLASHES.add(new Flash(ground.method_1031(0, 0.3, 0), clock,
				big ? 3.2f : 1.8f, big ? GAMMA : BRIGHT, big ? 9 : 6));

		// What is thrown up: a pop of dirt.
		for (int i = 0; i < (big ? 34 : 16); i++) {
			double a = RANDOM.nextDouble() * Math.PI * 2;
			double v = (big ? 0.25 : 0.18) + RANDOM.nextDouble() * 0.25;
			// Clods start on a circle of radius 0.8 and fly outward along the same angle. Their
			// floor is the impact surface, so they bounce at that height wherever they land.
			bit(ground.field_1352 + Math.cos(a) * 0.8, ground.field_1351 + 0.1, ground.field_1350 + Math.sin(a) * 0.8,
					Math.cos(a) * v, 0.35 + RANDOM.nextDouble() * (big ? 0.5 : 0.3), Math.sin(a) * v,
					0.12f + RANDOM.nextFloat() * 0.22f, 30 + RANDOM.nextInt(20),
					shade(earth, 0.7f + RANDOM.nextFloat() * 0.4f), false, ground.field_1351);
		}
	}

	/**
	 * The phase change: a green shockwave out of the body, a large flash and
	 * sparks scattering through the air, plus a ground burst at its feet.
	 */
	static void rage(Abomination self) {
		reset();
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;
		class_243 at = self.method_19538();

		RINGS.add(new Ring(at, clock, GAMMA, true));
		FLASHES.add(new Flash(at.method_1031(0, 2.2, 0), clock, 4.5f, GAMMA, 12));

		for (int i = 0; i < 40; i++) {
			double a = RANDOM.nextDouble() * Math.PI * 2;
			double v = 0.3 + RANDOM.nextDouble() * 0.4;
			bit(at.field_1352, at.field_1351 + 1 + RANDOM.nextDouble() * 2.5, at.field_1350,
					Math.cos(a) * v, 0.1 + RANDOM.nextDouble() * 0.3, Math.sin(a) * v,
					0.08f + RANDOM.nextFloat() * 0.10f, 18 + RANDOM.nextInt(14),
					self.stage() >= 2 && i % 2 == 0 ? EMBER : i % 3 == 0 ? BRIGHT : GAMMA,
					true, at.field_1351);
		}
		GroundBurstVfx.creatureImpact(self.method_5628(), at,
				below(mc.field_1687, at), 0.9f, true);
	}

	/**
	 * A strike connecting: a compact star-burst in front of the body, at a
	 * height chosen by the result.
	 */
	static void hit(Abomination self, int result) {
		reset();
		double h = switch (result) {
			case 2 -> 1.4;
			case 3 -> 3.0;
			case 4 -> 1.6;
			default -> 2.4;
		};
		class_243 look = class_243.method_1030(0, self.field_6283);
		// The burst sits 2.4 blocks out along look, at the height picked from result; any result
		// not listed gives 2.4.
		class_243 at = self.method_19538().method_1019(look.method_1021(2.4)).method_1031(0, h, 0);
		FLASHES.add(new Flash(at, clock, 1.9f, BRIGHT, 6));
		for (int i = 0; i < 14; i++) {
			class_243 v = look.method_1021(0.25 + RANDOM.nextDouble() * 0.3).method_1031(
					(RANDOM.nextDouble() - 0.5) * 0.5,
					(RANDOM.nextDouble() - 0.2) * 0.45,
					(RANDOM.nextDouble() - 0.5) * 0.5);
			bit(at.field_1352, at.field_1351, at.field_1350, v.field_1352, v.field_1351, v.field_1350,
					0.05f + RANDOM.nextFloat() * 0.07f,
					8 + RANDOM.nextInt(8), i % 3 == 0 ? 0xFFFFFF : GAMMA, true, self.method_23318());
		}
	}

	static void bit(double x, double y, double z, double vx, double vy, double vz,
			float size, float life, int color, boolean glow, double floor) {
		// Past 900 live bits, new ones are dropped without notice and existing ones stay.
		if (BITS.size() > 900) return;
		Bit b = new Bit();
		b.x = x; b.y = y; b.z = z;
		b.vx = vx; b.vy = vy; b.vz = vz;
		b.size = size; b.life = life; b.color = color; b.glow = glow;
		b.floor = floor;
		BITS.add(b);
	}

	/**
	 * The top of the first solid block with open space above it, scanning down
	 * from just above {@code near} at (x, z); {@code near} itself if none.
	 */
	static double surface(class_1937 level, double x, double z, double near) {
		int near_ = class_3532.method_15357(near);
		// This checks blocks from floor(near) + 1 down to floor(near) − 5. For near = 64.3 that is
		// y 65 down to 59; a solid block at 63 with open space at 64 gives 64.
		for (int dy = 2; dy >= -4; dy--) {
			class_2338 pos = class_2338.method_49637(x, near_ + dy - 1, z);
			if (!level.method_8320(pos).method_26220(level, pos).method_1110()
					&& level.method_8320(pos.method_10084()).method_26220(level, pos.method_10084()).method_1110()) {
				return pos.method_10264() + 1;
			}
		}
		return near;
	}

	/** The block under a point; dirt where that is air. */
	static class_2680 below(class_1937 level, class_243 at) {
		class_2680 state = level.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350));
		// Air under the point is read as dirt, so the burst and the soil colour always have a
		// block to use.
		return state.method_26215() ? class_2246.field_10566.method_9564() : state;
	}

	/** The colour of the ground: a fixed soil brown, else the block's map colour. */
	static int earth(class_1937 level, class_243 at, class_2680 block) {
		if (block.method_26164(class_3481.field_29822) || block.method_27852(class_2246.field_10219)) return 0x6B4A2E;
		int color = block.method_26205(level,
				class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350)).field_16011;
		// A map colour of 0 falls back to a fixed brown.
		return color == 0 ? 0x7A5A3A : color;
	}

	static int shade(int color, float factor) {
		// Factors above 1 can push a channel past 255, so each is capped, and any bits above the
		// low 24 are dropped. For example, 0x6B × 1.1 gives 117.
		int r = Math.min(255, (int) (((color >> 16) & 0xFF) * factor));
		int g = Math.min(255, (int) (((color >> 8) & 0xFF) * factor));
		int b = Math.min(255, (int) ((color & 0xFF) * factor));
		return (r << 16) | (g << 8) | b;
	}

	// -- client side ------------------------------------------------------------

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		reset();
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1493()) return;
		clock++;

		// Blast rings last 16 ticks, matching the p > 1 cutoff in blast(). A crest at age 26.73
		// has radius 1.5 + 26.73 × 0.55 ≈ 16.2. That is past the 14-block radius where it stops
		// being drawn or kicking up clods, so it is removed only after it has vanished.
		RINGS.removeIf(r -> clock - r.born() > (r.blast() ? 16 : 26.727272f));

		FLASHES.removeIf(f -> clock - f.born() > f.life());

		// Live crests kick up clods along their rim.
		for (Ring r : RINGS) {
			if (r.blast()) continue;
			float rad = 1.5f + (clock - r.born()) * 0.55f;
			if (rad > 14) continue;
			for (int i = 0; i < 7; i++) {
				double a = RANDOM.nextDouble() * Math.PI * 2;
				double x = r.center().field_1352 + Math.cos(a) * rad;
				double z = r.center().field_1350 + Math.sin(a) * rad;
				// Each of the seven clods per tick takes its floor from the surface under its own
				// point on the rim.
				double y = surface(mc.field_1687, x, z, r.center().field_1351);
				bit(x, y + 0.1, z, Math.cos(a) * 0.08, 0.22 + RANDOM.nextDouble() * 0.25,
						Math.sin(a) * 0.08, 0.10f + RANDOM.nextFloat() * 0.16f, 22 + RANDOM.nextInt(14),
						shade(r.earth(), 0.65f + RANDOM.nextFloat() * 0.45f), false, y);
			}
		}

		// Raging abominations near the player shed glowing sparks from their body.
		for (Abomination a : mc.field_1687.method_8390(Abomination.class,
				mc.field_1724.method_5829().method_1014(64), ent -> ent.method_5805() && ent.rage() > 0)) {
			// Each raging body sheds one spark a tick, or three from rage 2.
			int n = a.rage() >= 2 ? 3 : 1;
			for (int i = 0; i < n; i++) {
				class_238 box = a.method_5829();
				bit(class_3532.method_16436(RANDOM.nextDouble(), box.field_1323, box.field_1320),
						class_3532.method_16436(RANDOM.nextDouble(), box.field_1322 + 0.4, box.field_1325),
						class_3532.method_16436(RANDOM.nextDouble(), box.field_1321, box.field_1324),
						(RANDOM.nextDouble() - 0.5) * 0.03, 0.04 + RANDOM.nextDouble() * 0.05,
						(RANDOM.nextDouble() - 0.5) * 0.03, 0.04f + RANDOM.nextFloat() * 0.06f,
						18 + RANDOM.nextInt(16),
						a.rage() >= 2 && RANDOM.nextBoolean() ? EMBER
								: RANDOM.nextInt(3) == 0 ? BRIGHT : GAMMA, true, -1000);
			}
		}

		Iterator<Bit> it = BITS.iterator();
		while (it.hasNext()) {
			Bit p = it.next();
			// Age is raised before the test, so a bit moves for life ticks and is removed on the
			// next.
			if (++p.age > p.life) { it.remove(); continue; }
			p.x += p.vx; p.y += p.vy; p.z += p.vz;
			if (p.glow) {
				p.vx *= 0.9; p.vz *= 0.9;
				// Horizontal speed decays by 0.9 a tick. Vertical speed settles where vy = 0.92·vy
				// + 0.003, about 0.0375 upward, so sparks keep drifting up.
				p.vy = p.vy * 0.92 + 0.003;   // it climbs
			} else {
				p.vy -= 0.06; p.vx *= 0.97; p.vz *= 0.97;
				// Soil falls to its floor and bounces a little.
				if (p.y < p.floor + p.size * 0.5) {
					p.y = p.floor + p.size * 0.5;
					p.vy *= -0.25; p.vx *= 0.5; p.vz *= 0.5;
				}
			}
		}
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (LateFx.defer(event, AbominationShock::render)) return;
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
		reset();
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return;
		if (RINGS.isEmpty() && FLASHES.isEmpty() && BITS.isEmpty()) return;

		float pt = clock + event.getPartialTick();
		class_4587 pose = event.getPoseStack();
		pose.method_22903();
		class_243 cam = event.getCamera().method_19326();
		// Offsetting by the negated camera position lets every effect below be given in world
		// coordinates. The matching pop closes render.
		pose.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
		Matrix4f m = pose.method_23760().method_23761();
		class_4597.class_4598 buffers = mc.method_22940().method_23000();

		// Soil: crests and dirt clods.
		class_4588 earth = buffers.getBuffer(Types.EARTH);
		for (Ring r : RINGS) if (!r.blast()) crest(earth, m, mc.field_1687, r, pt);
		for (Bit p : BITS) if (!p.glow) cube(earth, m, p, pt, 1);
		buffers.method_22994(Types.EARTH);

		// Glow: crest glow, shockwaves, flashes and sparks.
		class_4588 glow = buffers.getBuffer(Types.GLOW);
		for (Ring r : RINGS) {
			if (r.blast()) blast(glow, m, r, pt);
			else crestGlow(glow, m, mc.field_1687, r, pt);
		}
		for (Flash f : FLASHES) flash(glow, m, f, pt);
		for (Bit p : BITS) if (p.glow) cube(glow, m, p, pt, 1f - p.age / p.life);
		buffers.method_22994(Types.GLOW);

		pose.method_22909();
	}

	/** A quad through four points (order around the loop). */
	static void quad(class_4588 c, Matrix4f m, double[] p0, double[] p1, double[] p2, double[] p3,
			int color, float alpha) {
		int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
		int a = class_3532.method_15340((int) (alpha * 255), 0, 255);
		c.method_22918(m, (float) p0[0], (float) p0[1], (float) p0[2]).method_1336(r, g, b, a).method_1344();
		c.method_22918(m, (float) p1[0], (float) p1[1], (float) p1[2]).method_1336(r, g, b, a).method_1344();
		c.method_22918(m, (float) p2[0], (float) p2[1], (float) p2[2]).method_1336(r, g, b, a).method_1344();
		c.method_22918(m, (float) p3[0], (float) p3[1], (float) p3[2]).method_1336(r, g, b, a).method_1344();
	}

	/** Same, with the second and third corners fully transparent. */
	static void gradient(class_4588 c, Matrix4f m, double[] p0, double[] p1, double[] p2, double[] p3,
			int color, float alpha) {
		int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
		int a = class_3532.method_15340((int) (alpha * 255), 0, 255);
		c.method_22918(m, (float) p0[0], (float) p0[1], (float) p0[2]).method_1336(r, g, b, a).method_1344();
		c.method_22918(m, (float) p1[0], (float) p1[1], (float) p1[2]).method_1336(r, g, b, 0).method_1344();
		c.method_22918(m, (float) p2[0], (float) p2[1], (float) p2[2]).method_1336(r, g, b, 0).method_1344();
		c.method_22918(m, (float) p3[0], (float) p3[1], (float) p3[2]).method_1336(r, g, b, a).method_1344();
	}

	/** The crest's radius: from 1.5 blocks, growing 0.55 blocks a tick. */
	static float radius(Ring ring, float pt) {
		return 1.5f + (pt - ring.born()) * 0.55f;
	}

	static float fade(float rad) {
		// Full strength up to radius 11, then linear to zero at 14; radius 12.5 gives 0.5.
		return 1f - class_3532.method_15363((rad - 11) / 3f, 0, 1);
	}

	/** The surface under one ring circle, scanned once per (ring, radius). */
	static double[] heights(class_1937 level, Ring ring, float rad) {
		// Only the last ring and its exact radius are cached. crest and crestGlow ask for the same
		// ring at the same pt in one frame, so the glow pass reuses that scan. With several live
		// crests the single slot is overwritten, and each ring is scanned again in the glow pass.
		// The array is shared, so callers must read it before the next call.
		if (heightRing == ring && heightRad == rad) return HEIGHTS;
		for (int i = 0; i <= SEGMENTS; i++) {
			double a = i * Math.PI * 2 / SEGMENTS;
			HEIGHTS[i] = surface(level,
					ring.center().field_1352 + Math.cos(a) * rad,
					ring.center().field_1350 + Math.sin(a) * rad,
					ring.center().field_1351) + 0.02;
		}
		heightRing = ring;
		heightRad = rad;
		return HEIGHTS;
	}

	static double[] at(Ring ring, double a, double rad, double y) {
		return new double[] {
				ring.center().field_1352 + Math.cos(a) * rad, y,
				ring.center().field_1350 + Math.sin(a) * rad };
	}

	/** The dirt crest: a ridge of soil raised along the ring. */
	static void crest(class_4588 c, Matrix4f m, class_1937 level,
			Ring ring, float pt) {
		float rad = radius(ring, pt);
		if (rad > 14) return;
		float fade = fade(rad);
		// This runs from 1.0 at the centre to 0.5 at radius 14; at the starting radius 1.5 it is
		// about 0.95, and fade then takes it to zero.
		float amp = 0.5f + 0.5f * (1 - rad / 14f);
		amp *= fade;
		double[] h = heights(level, ring, rad);

		for (int i = 0; i < SEGMENTS; i++) {
			double a0 = i * Math.PI * 2 / SEGMENTS, a1 = (i + 1) * Math.PI * 2 / SEGMENTS;
			// Per-segment jitter of the ridge height.
			double b0 = amp * (0.75 + 0.25 * Math.sin(i * 2.7 + ring.born()));
			double b1 = amp * (0.75 + 0.25 * Math.sin((i + 1) * 2.7 + ring.born()));
			double[] g0in = at(ring, a0, rad - 1.1, h[i]);
			double[] g1in = at(ring, a1, rad - 1.1, h[i + 1]);
			double[] ridgeA = at(ring, a0, rad, h[i] + b0);
			double[] ridgeB = at(ring, a1, rad, h[i + 1] + b1);
			double[] g0out = at(ring, a0, rad + 0.4, h[i]);
			double[] g1out = at(ring, a1, rad + 0.4, h[i + 1]);

			// Soil: darker inner slope, lighter outer slope.
			quad(c, m, g0in, ridgeA, ridgeB, g1in, shade(ring.earth(), 0.55f), 0.9f * fade);
			quad(c, m, ridgeA, g0out, g1out, ridgeB, shade(ring.earth(), 0.9f), 0.95f * fade);
		}
	}

	/** A green glow rising off the crest's ridge, fading upward. */
	static void crestGlow(class_4588 c, Matrix4f m, class_1937 level,
			Ring ring, float pt) {
		float rad = radius(ring, pt);
		if (rad > 14) return;
		float fade = fade(rad);
		float amp = 0.5f + 0.5f * (1 - rad / 14f);
		amp *= fade;
		for (int i = 0; i < SEGMENTS; i++) {
			double a0 = i * Math.PI * 2 / SEGMENTS, a1 = (i + 1) * Math.PI * 2 / SEGMENTS;
			double[] h = heights(level, ring, rad);
			// This takes off the 0.02 that heights() adds, then sets the glow at 70% of the ridge
			// amplitude above the ground.
			double y0 = h[i] - 0.02 + amp * 0.7;
			double y1 = h[i + 1] - 0.02 + amp * 0.7;
			double lift = 0.45 * fade;
			gradient(c, m, at(ring, a0, rad, y0), at(ring, a0, rad + 0.1, y0 + lift),
					at(ring, a1, rad + 0.1, y1 + lift), at(ring, a1, rad, y1), GAMMA, 0.5f * fade);
		}
	}

	/** The rage's green shockwave — one clean ring out of the body. */
	static void blast(class_4588 c, Matrix4f m, Ring ring, float pt) {
		float p = (pt - ring.born()) / 16f;
		if (p > 1) return;
		// An ease-out, so the ring moves fastest at first: p = 0.5 gives 1 + 9 × 0.75 = 7.75
		// blocks, and p = 1 gives 10.
		float rad = 1 + 9f * (1 - (1 - p) * (1 - p));
		float width = 0.6f + 1.4f * p;
		float a = (1 - p) * 0.8f;
		double y = ring.center().field_1351 + 0.08;
		for (int i = 0; i < SEGMENTS; i++) {
			double a0 = i * Math.PI * 2 / SEGMENTS, a1 = (i + 1) * Math.PI * 2 / SEGMENTS;
			quad(c, m, at(ring, a0, rad - width, y), at(ring, a0, rad, y),
					at(ring, a1, rad, y), at(ring, a1, rad - width, y), GAMMA, a);
			// A fading wall rising from its rim.
			gradient(c, m, at(ring, a0, rad, y), at(ring, a0, rad, y + 1.2 * (1 - p)),
					at(ring, a1, rad, y + 1.2 * (1 - p)), at(ring, a1, rad, y), BRIGHT, a * 0.6f);
		}
	}

	/** A star-burst: three orthogonal planes of radiating vanes over a bright core. */
	static void flash(class_4588 c, Matrix4f m, Flash f, float pt) {
		float p = (pt - f.born()) / (float) f.life();
		if (p > 1) return;
		// Size grows with √p from 40% of f.size() while alpha falls as (1 − p)². At p = 0.25, size
		// is 70% and alpha about 0.56.
		float size = f.size() * (0.4f + 0.6f * (float) Math.sqrt(p));
		float a = (1 - p) * (1 - p);
		double cx = f.at().field_1352, cy = f.at().field_1351, cz = f.at().field_1350;
		int vanes = 16;
		for (int plane = 0; plane < 3; plane++) {
			for (int i = 0; i < vanes; i++) {
				double a0 = i * Math.PI * 2 / vanes, a1 = (i + 1) * Math.PI * 2 / vanes;
				// coloured vane
				quad(c, m, new double[] { cx, cy, cz },
						disc(plane, cx, cy, cz, a0, size), disc(plane, cx, cy, cz, (a0 + a1) / 2, size * 0.55),
						disc(plane, cx, cy, cz, a1, size), f.color(), a * 0.5f);
				// smaller white vane at the centre
				quad(c, m, new double[] { cx, cy, cz },
						disc(plane, cx, cy, cz, a0, size * 0.4), disc(plane, cx, cy, cz, (a0 + a1) / 2, size * 0.3),
						disc(plane, cx, cy, cz, a1, size * 0.4), 0xFFFFFF, a * 0.6f);
			}
		}
	}

	/** Point at radius in plane 0 (xy), 1 (zy) or 2 (xz). */
	static double[] disc(int plane, double cx, double cy, double cz, double ang, double r) {
		double dx = Math.cos(ang) * r, dy = Math.sin(ang) * r;
		return switch (plane) {
			case 0 -> new double[] { cx + dx, cy + dy, cz };
			case 1 -> new double[] { cx, cy + dy, cz + dx };
			default -> new double[] { cx + dx, cy, cz + dy };
		};
	}

	static void cube(class_4588 c, Matrix4f m, Bit p, float pt, float fade) {
		float s = p.size * 0.5f;
		// Dirt fades out over its last eight ticks.
		if (!p.glow) fade = class_3532.method_15363((p.life - p.age) / 8f, 0, 1);
		float x0 = (float) p.x - s, x1 = (float) p.x + s;
		float y0 = (float) p.y - s, y1 = (float) p.y + s;
		float z0 = (float) p.z - s, z1 = (float) p.z + s;
		int top = p.color, side = p.glow ? p.color : shade(p.color, 0.78f), bot = p.glow ? p.color : shade(p.color, 0.6f);
		int a = class_3532.method_15340((int) (fade * 255), 0, 255);
		face(c, m, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, top, a);
		face(c, m, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, bot, a);
		face(c, m, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, side, a);
		face(c, m, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, side, a);
		face(c, m, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, bot, a);
		face(c, m, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, side, a);
	}

	static void face(class_4588 c, Matrix4f m,
			float x0, float y0, float z0, float x1, float y1, float z1,
			float x2, float y2, float z2, float x3, float y3, float z3, int color, int a) {
		int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
		c.method_22918(m, x0, y0, z0).method_1336(r, g, b, a).method_1344();
		c.method_22918(m, x1, y1, z1).method_1336(r, g, b, a).method_1344();
		c.method_22918(m, x2, y2, z2).method_1336(r, g, b, a).method_1344();
		c.method_22918(m, x3, y3, z3).method_1336(r, g, b, a).method_1344();
	}

	private AbominationShock() {}

	record Flash(class_243 at, float born, float size, int color, int life) {}
	record Ring(class_243 center, float born, int earth, boolean blast) {}
	static final class Bit {
		double x, y, z, vx, vy, vz, floor;
		float size, age, life;
		int color;
		boolean glow;
	}

	static final class Types extends class_1921 {
		/** Crests and dirt clods. */
		static final class_1921 EARTH = method_24049("abomination_earth",
				class_290.field_1576, class_293.class_5596.field_27382, 4096, false, true,
				class_1921.class_4688.method_23598()
						.method_34578(new class_4668.class_5942(class_757::method_34540))
						.method_23615(field_21370)
						.method_23603(field_21345)
						.method_23616(field_21350)
						.method_23617(false));
		/** Glowing rings, flashes and sparks. */
		static final class_1921 GLOW = method_24049("abomination_glow",
				class_290.field_1576, class_293.class_5596.field_27382, 4096, false, true,
				class_1921.class_4688.method_23598()
						.method_34578(field_29429)
						.method_23615(field_21367)
						.method_23603(field_21345)
						.method_23616(field_21350)
						.method_23610(field_21358)
						.method_23617(false));

		private Types() {
			super("abomination_fx", class_290.field_1576, class_293.class_5596.field_27382,
					256, false, true, () -> {}, () -> {});
		}
	}
}
