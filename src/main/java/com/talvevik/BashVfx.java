/*
 * Client-side visual effects for the shoulder bash: block chunks thrown from broken blocks, dust
 * puffs and stride plumes while a player tackles on the ground, impact flashes with particle
 * sprays, and camera shake. The static initializer installs callbacks on ShoulderBash that fill
 * CHUNKS and HITS, the client tick advances the shared clock, expires entries by age and adds
 * PUFFS, render draws all three lists interpolated by partial tick, and camera reads HITS. Every
 * entry point calls reset first, so no effect outlives the world it was spawned in.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class BashVfx {
	/**
	 * Flying debris, trimmed to the newest 360 entries after each debris event by removing from
	 * the front.
	 */
	static final List<Chunk> CHUNKS = new ArrayList<>();
	static final List<Puff> PUFFS = new ArrayList<>();
	static final List<Hit> HITS = new ArrayList<>();
	/**
	 * Counts only unpaused client ticks with a world and player; every entry stores it as born, so
	 * an entry's age is clock minus born.
	 */
	static int clock;
	/**
	 * World the lists belong to, compared by reference in reset.
	 */
	static Object level;

	static {
		// Debris callback: walks positions and states in pairs, stopping at the shorter array,
		// skips air and spawns three chunks scattered within 0.3 of each block centre.
		ShoulderBash.debris = debris -> {
			reset();
			ShoulderBashClient.hit(debris.entity());
			class_310 client = class_310.method_1551();
			// Without a world nothing can spawn, though the hit notification above has already
			// been sent.
			if (client.field_1687 == null) return;
			class_1297 target = client.field_1687.method_8469(debris.entity());
			// When the entity is not in the world, chunks fly along +Z.
			class_243 fx = target == null ? new class_243(0, 0, 1) : Thunderclap.forward(target.method_36454());
			class_5819 rng = client.field_1687.field_9229;
			for (int i = 0; i < debris.positions().length && i < debris.states().length; i++) {
				class_2680 state = class_2248.method_9531(debris.states()[i]);
				if (state.method_26215()) continue;
				class_243 origin = class_243.method_24953(class_2338.method_10092(debris.positions()[i]));
				for (int m = 0; m < 3; m++) {
					// (z, 0, -x) is the forward vector turned a right angle in the horizontal
					// plane, scaled to a random sideways push of up to 0.45.
					class_243 side = new class_243(fx.field_1350, 0, -fx.field_1352).method_1021((rng.method_43058() - 0.5) * 0.9);
					// Velocity is forward times 0.25 to 0.6, plus the side push, plus 0.18 to 0.48
					// upward.
					class_243 velocity = fx.method_1021(0.25 + rng.method_43058() * 0.35).method_1019(side).method_1031(0, 0.18 + rng.method_43058() * 0.3, 0);
					CHUNKS.add(new Chunk(state, origin.method_1031((rng.method_43058() - 0.5) * 0.6, (rng.method_43058() - 0.5) * 0.6, (rng.method_43058() - 0.5) * 0.6),
						velocity, 0.16f + rng.method_43057() * 0.2f, (rng.method_43057() - 0.5f) * 60f, (rng.method_43057() - 0.5f) * 60f, clock));
				}
			}
			while (CHUNKS.size() > 360) CHUNKS.remove(0);
		};
		// Strike callback records a Hit for the flash and camera shake, then sprays 14 particles
		// from the impact point, tinted green dust when the strike is green.
		ShoulderBash.struck = strike -> {
			reset();
			ShoulderBashClient.hit(strike.entity());
			class_310 client = class_310.method_1551();
			if (client.field_1687 == null) return;
			class_243 point = new class_243(strike.x(), strike.y(), strike.z());
			HITS.add(new Hit(strike.entity(), point, strike.green(), clock));
			class_5819 rng = client.field_1687.field_9229;
			for (int i = 0; i < 14; i++) {
				var particle = strike.green()
					? HulkTint.dust(HulkTintClient.variant(strike.entity()), new Vector3f(0.4f, 1f, 0.25f), 1.3f)
					: class_2398.field_11205;
				client.field_1687.method_8406(particle, point.field_1352, point.field_1351, point.field_1350,
					(rng.method_43058() - 0.5) * 0.9, rng.method_43058() * 0.5, (rng.method_43058() - 0.5) * 0.9);
			}
		};
	}

	// drops all effects once the client world changes
	static void reset() {
		class_638 current = ClientWorld.get();
		if (current != level) { level = current; CHUNKS.clear(); PUFFS.clear(); HITS.clear(); STEPS.clear(); }
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		// Running only in the END phase steps the effects once per tick.
		if (event.phase != TickEvent.Phase.END) return;
		reset();
		class_310 client = class_310.method_1551();
		// While paused the clock stops, freezing every age and the render interpolation.
		if (client.field_1687 == null || client.field_1724 == null || client.method_1493()) return;
		clock++;
		class_5819 rng = client.field_1687.field_9229;
		// Lifetimes of 46, 34 and 14 ticks match the fades in render, so entries are removed once
		// they have faded out.
		CHUNKS.removeIf(chunk -> clock - chunk.born() > 46);
		PUFFS.removeIf(puff -> clock - puff.born() > 34);
		HITS.removeIf(hit -> clock - hit.born() > 14);
		for (class_742 player : client.field_1687.method_18456()) {
			int id = player.method_5628();
			float age = ShoulderBashClient.age(player, 0);
			// A negative age means the player is not bashing, and a squared distance over 4096
			// means farther than 64 blocks; either way the stride memory is cleared so the next
			// bash starts afresh.
			if (age < 0 || player.method_5858(client.field_1724) > 4096) { STEPS.remove(id); continue; }
			// dust trail when the tackle happens standing on a block
			class_243 at = player.method_19538();
			class_243 fx = Thunderclap.forward(player.method_36454());
			class_243 side = new class_243(fx.field_1350, 0, -fx.field_1352);
			double big = HulkLife.scale(player);
			// Samples the block 0.2 below the feet to find the ground material.
			class_2680 trodden = client.field_1687.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.2, at.field_1350));
			if (player.method_24828() && !trodden.method_26215()) {
				float[] color = GroundBurstVfx.tint(trodden, at);
				// Mean of the tint's RGB becomes the puff shade, which render maps to grey 0.55 to
				// 0.9.
				float value = (color[0] + color[1] + color[2]) / 3f;
				// Three puffs spawn 0.4 times the player scale behind, spread up to 0.7 times the
				// scale to either side, drifting backward and up; all offsets grow with the scale.
				for (int i = 0; i < 3; i++) PUFFS.add(new Puff(
					at.method_1019(side.method_1021((rng.method_43058() - 0.5) * 1.4 * big)).method_1019(fx.method_1021(-0.4 * big)).method_1031(0, 0.2, 0),
					fx.method_1021(-0.03).method_1019(side.method_1021((rng.method_43058() - 0.5) * 0.08)).method_1031(0, 0.025, 0),
					0.5f + rng.method_43057() * 0.4f, clock, value));
				// One more puff 1.3 times the scale ahead, drifting forward.
				PUFFS.add(new Puff(at.method_1019(fx.method_1021(1.3 * big)).method_1019(side.method_1021((rng.method_43058() - 0.5) * 1.2 * big)).method_1031(0, 0.3, 0),
					fx.method_1021(0.06).method_1019(side.method_1021((rng.method_43058() - 0.5) * 0.12)).method_1031(0, 0.03, 0), 0.45f, clock, value));
				// Particles of the trodden block are kicked backward at 0.2 and upward at 0.15 to
				// 0.35.
				class_2388 stream = new class_2388(class_2398.field_11217, trodden);
				for (int i = 0; i < 3; i++) client.field_1687.method_8406(stream,
					at.field_1352 + side.field_1352 * (rng.method_43058() - 0.5) * 1.4, at.field_1351 + 0.1, at.field_1350 + side.field_1350 * (rng.method_43058() - 0.5) * 1.4,
					-fx.field_1352 * 0.2, 0.15 + rng.method_43058() * 0.2, -fx.field_1350 * 0.2);
			}
			// one dust plume per stride
			int step = (int) (age / 5f);
			// The default of -1 never equals a stride index, since age is at least 0 here, so the
			// first stride always gets a plume.
			if (player.method_24828() && !trodden.method_26215() && STEPS.getOrDefault(id, -1) != step) {
				STEPS.put(id, step);
				// Even strides use the foot at -0.45 times the scale to the side, odd strides the
				// one at +0.45.
				class_243 foot = at.method_1019(side.method_1021((step % 2 == 0 ? -0.45 : 0.45) * big)).method_1031(0, 0.5, 0);
				class_243 ground = GroundBurstVfx.floor(foot);
				// Seed id*32+26+step%6 differs per player and cycles through six values across
				// strides.
				if (ground != null) GroundBurstVfx.burst(id * 32 + 26 + step % 6, ground,
					GroundBurstVfx.heading(player.method_36454()), GroundBurstVfx.ground(ground),
					new GroundBurstVfx.Style(1.5f, 4, 0.09f, Math.PI * 2, 0, 0f, 0f, 0, 2, 0.6f, 64,
						0f, 0.35f, false, 0.25f, 14f, 4), 0);
			}
		}
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		// If LateFx.defer returns true, this pass ends here.
		if (LateFx.defer(event, BashVfx::render)) return;
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
		reset();
		// Nothing to draw, so no buffers are touched.
		if (CHUNKS.isEmpty() && PUFFS.isEmpty() && HITS.isEmpty()) return;
		class_310 client = class_310.method_1551();
		if (client.field_1687 == null) return;
		float tick = event.getPartialTick();
		class_4587 stack = event.getPoseStack();
		stack.method_22903();
		class_243 view = event.getCamera().method_19326();
		// Shifting by minus the camera position makes every later world position camera-relative.
		stack.method_22904(-view.field_1352, -view.field_1351, -view.field_1350);
		class_4597.class_4598 buffers = client.method_22940().method_23000();
		Matrix4f pose = stack.method_23760().method_23761();
		Quaternionf rot = event.getCamera().method_23767();

		for (Chunk chunk : CHUNKS) {
			float t = clock - chunk.born() + tick;
			// Ballistic path: start plus velocity times t, dropping 0.025 t²; at t = 10 that is
			// 2.5 blocks.
			class_243 at = chunk.from().method_1019(chunk.velocity().method_1021(t)).method_1031(0, -0.05 * t * t * 0.5, 0);
			// When the surface lookup gives a number and the chunk's centre is below half its size
			// above it, the chunk rests on it and its spin time is capped at 18 ticks, so it stops
			// turning.
			double ground = SeismicVfx.surface(at.field_1352, at.field_1350, chunk.from().field_1351);
			if (!Double.isNaN(ground) && at.field_1351 < ground + chunk.size() * 0.5) {
				at = new class_243(at.field_1352, ground + chunk.size() * 0.5, at.field_1350);
				t = Math.min(t, 18);
			}
			// Shrinks from full size to nothing between ages 30 and 46; at zero size it is
			// skipped.
			float fade = 1 - Transformation.smooth(clock - chunk.born() + tick, 30, 46);
			float size = chunk.size() * fade;
			if (size <= 0) continue;
			stack.method_22903();
			stack.method_22904(at.field_1352, at.field_1351, at.field_1350);
			stack.method_22907(class_7833.field_40714.rotationDegrees(chunk.spinX() * t));
			stack.method_22907(class_7833.field_40718.rotationDegrees(chunk.spinZ() * t));
			stack.method_22905(size, size, size);
			// Moving by -0.5 centres the unit block model, so spin and scale act about its middle.
			stack.method_22904(-0.5, -0.5, -0.5);
			SafeBlocks.render(chunk.state(), stack, buffers,
				class_761.method_23794(client.field_1687, class_2338.method_49638(at)));
			stack.method_22909();
		}
		// Block geometry is flushed before the dust and glow buffers are opened.
		buffers.method_22993();

		class_4588 dust = buffers.getBuffer(GroundBurstVfx.DustType.TYPE);
		for (Puff puff : PUFFS) {
			float t = clock - puff.born() + tick;
			// Fades in over the first 2 ticks and out between 8 and 34, while the size grows by
			// 0.045 per tick.
			float fade = Transformation.smooth(t, 0, 2) * (1 - Transformation.smooth(t, 8, 34));
			class_243 at = puff.at().method_1019(puff.drift().method_1021(t));
			float value = (0.55f + 0.35f * puff.shade());
			GroundBurstVfx.dustQuad(dust, pose, rot, at, puff.size() + t * 0.045f,
				value, value * 0.97f, value * 0.9f, fade * 0.5f);
		}
		buffers.method_22994(GroundBurstVfx.DustType.TYPE);

		class_4588 glow = buffers.getBuffer(GroundBurstVfx.Type.GLOW);
		for (Hit hit : HITS) {
			class_4588 tinted = HulkTintClient.wrap(glow, hit.entity());
			float t = clock - hit.born() + tick;
			float fade = 1 - t / 14f;
			// Green hits glow (0.45, 1, 0.3); others are near white (1, 1, 0.92).
			float r = hit.green() ? 0.45f : 1f, g = 1f, b = hit.green() ? 0.3f : 0.92f;
			GroundBurstVfx.glow(tinted, pose, rot, hit.at(), 0.7f + 0.6f * fade, r, g, b, 0.9f * fade * fade);
			// billboard axes facing the camera
			class_243 toCamera = view.method_1020(hit.at()).method_1029();
			class_243 out = toCamera.method_1036(new class_243(0, 1, 0));
			// Looking straight up or down makes the cross product near zero (squared length under
			// 0.01), so the X axis stands in as the side.
			if (out.method_1027() < 0.01) out = new class_243(1, 0, 0);
			class_243 right = out.method_1029();
			// Crossing back with the camera direction gives an up axis square to both.
			class_243 up = right.method_1036(toCamera).method_1029();
			// Band radius grows from 0.3 by 0.22 per tick while it fades.
			SuperPunchVfx.band(tinted, pose, hit.at(), right, up, 0.3 + t * 0.22, 0.18, r, g, b, fade * 0.75f);
		}
		buffers.method_22994(GroundBurstVfx.Type.GLOW);
		stack.method_22909();
	}

	@SubscribeEvent
	public static void camera(ViewportEvent.ComputeCameraAngles event) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) return;
		// Uses the same clock plus partial tick as render, so shake follows hit age smoothly.
		float t = clock + (float) event.getPartialTick();
		float shake = 0;
		for (Hit hit : HITS) {
			float age = t - hit.born();
			if (age < 0 || age > 8) continue;
			// Nearness falls from 1 at the hit to 0 at 12 blocks; a hit 6 blocks away at age 4
			// gives 0.5 * 0.5 * 1.1 = 0.275, and the strongest hit wins.
			float near = Math.max(0, 1 - (float) hit.at().method_1022(client.field_1724.method_19538()) / 12f);
			shake = Math.max(shake, (1 - age / 8f) * near * 1.1f);
		}
		float bash = ShoulderBashClient.age(client.field_1724, (float) event.getPartialTick());
		// While the local player is bashing, shake is at least 0.12 to 0.22, pulsing with bash
		// age.
		if (bash >= 0) shake = Math.max(shake, 0.12f + 0.1f * (float) Math.abs(Math.sin(bash * 0.63)));
		if (shake <= 0) return;
		// Pitch and roll swing at different rates with amplitudes 0.8 and 0.45 times the shake.
		event.setPitch(event.getPitch() + (float) Math.sin(t * 3.4) * shake * 0.8f);
		event.setRoll(event.getRoll() + (float) Math.cos(t * 2.6) * shake * 0.45f);
	}

	/**
	 * spinX and spinZ are degrees per tick, between -30 and 30; size is 0.16 to 0.36.
	 */
	record Chunk(class_2680 state, class_243 from, class_243 velocity, float size, float spinX, float spinZ, int born) {}
	record Puff(class_243 at, class_243 drift, float size, int born, float shade) {}
	record Hit(int entity, class_243 at, boolean green, int born) {}

	// last stride index per player, so each stride spawns one plume
	static final Map<Integer, Integer> STEPS = new HashMap<>();
}
