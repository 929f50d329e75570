/*
 * Client-side heavy visual effects for the gamma bomb cast, terrain plates and thrown boulders.
 * Hooks installed when the class loads feed boulder impacts and gauntlet grip syncs into static
 * tables. The tick handler advances a clock, expires old effects, fires one-shot ground bursts
 * keyed per stage, and spawns floating and falling rock pieces, dust puffs and flashes. The
 * level-stage handler draws those rocks, puffs, rings, rays, flashes and core glows from the same
 * tables, and the GUI and camera handlers add a screen flash and camera shake. The hooks, the tick
 * and the world render call reset() first, so tables and clock are emptied whenever the client
 * world object changes.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Registered on the client event bus so the static subscriber methods below receive tick, level
 * render, GUI and camera events; all state is static and shared between them.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class HeavyVfx {

	/**
	 * A block chunk drawn in the world: either hanging over a gamma cast or
	 * falling as debris.
	 */
	record Rock(
			class_2680 state,
			class_243 from,
			class_243 velocity,
			float size,
			float spinX,
			float spinZ,
			int born,
			/** How high the block hangs over its spot once settled */
			float hover,
			float rise,
			/** The cast, plate or boulder that spawned this piece */
			int owner,
			/** Height below which a falling piece is no longer drawn */
			double floor) {

	}

	/**
	 * A blast flash at a gamma field's position; born is the clock tick it was made, the world
	 * glow draws it for 16 ticks, the screen overlay for 30, and tick removes it after 30.
	 */
	record Flash(class_243 at, HulkSkins.Variant variant, int born) {

	}

	/**
	 * A drifting dust puff drawn at at + drift·age, growing by 0.05 per tick; shade maps to a grey
	 * of 0.55 + 0.3·shade, so the 0.6 used here gives 0.73. Tick removes it after 40 ticks.
	 */
	record Puff(class_243 at, class_243 drift, float size, int born, float shade) {

	}

	/**
	 * Free-falling debris: each piece moves as from + velocity·age − 0.04·age², is hidden near its
	 * floor, and is removed 60 ticks after born.
	 */
	static final List<Rock> FALLING = new ArrayList<>();
	/**
	 * Hovering rocks per gamma cast entity id, built once per cast in tick; render places them
	 * with floating() until the id shows up in BLASTED, then flings them away.
	 */
	static final Map<Integer, List<Rock>> FLOATING = new HashMap<>();
	/** Cast id -> the tick at which its floating rocks were blasted away. */
	static final Map<Integer, Integer> BLASTED = new HashMap<>();
	/** Effect stages already fired per cast, plate or boulder. */
	static final Map<Integer, Integer> STAGE = new HashMap<>();
	/** Gamma fields whose flash has already fired. */
	static final Set<Integer> SEEN = new HashSet<>();
	static final List<Flash> FLASHES = new ArrayList<>();
	static final List<Puff> PUFFS = new ArrayList<>();
	/** Entity id -> its latest Block Gauntlets grip; a sync with no impacts left ends it. */
	static final Map<Integer, StoneGauntlets.Sync> GRIPS = new HashMap<>();

	/** Client ticks counted since the level was loaded; drives every effect's age. */
	static int clock;

	/** The level the tables were filled for; they are cleared when it changes. */
	static Object level;

	static {
		// Runs when a boulder impact arrives: one ground burst, 40 chip particles of the boulder's
		// block and 16 dust puffs, all at the landing point.
		BoulderThrow.impact = impact -> {
			reset();
			class_310 mc = class_310.method_1551();
			// Without a world there is nowhere to spawn particles; reset() above has already
			// cleared the tables if the world changed.
			if (mc.field_1687 == null) {
				return;
			}
			class_243 at = new class_243(impact.x(), impact.y(), impact.z());
			// Turns the state number sent with the impact back into a block state for the chips.
			class_2680 state = class_2248.method_9531(impact.state());
			HulkSkins.Variant variant = HulkTintClient.variant(impact.owner());

			// Ground burst where the boulder lands.
			class_243 floor = GroundBurstVfx.floor(at.method_1031(0.0, 1.2, 0.0));
			// The floor probe starts 1.2 above the impact; when it finds nothing only the burst is
			// skipped, the chips and puffs still spawn.
			if (floor != null) {
				GroundBurstVfx.burst(key("boulder-hit", impact.owner(), clock), variant,
						floor, 0.0, GroundBurstVfx.ground(floor), new GroundBurstVfx.Style(6.0F, 10,
								0.2F, 6.283185307179586, 10, 1.2F, 1.1F, 0, 22, 1.3F, 100, 1.2F, 1.1F, impact.green(),
								1.3F, 30, 40),
						0);
			}
			// Chips of the boulder's block.
			class_5819 random = mc.field_1687.field_9229;
			// Block particle carrying the boulder's own state, so chips look like its material.
			class_2388 chips = new class_2388(class_2398.field_11217, state);
			for (int i = 0; i < 40; i++) {
				// Each chip gets a sideways speed within ±0.6 on x and z and an upward speed from
				// 0 to 0.9.
				mc.field_1687.method_8406(chips, at.field_1352, at.field_1351, at.field_1350,
						(random.method_43058() - 0.5) * 1.2,
						random.method_43058() * 0.9,
						(random.method_43058() - 0.5) * 1.2);
			}
			// Dust puffs drifting up from the impact.
			for (int i = 0; i < 16; i++) {
				// Puffs start in a box around the impact (x and z within ±1, y 0 to 1), rise 0.03
				// per tick with slight sideways wander, and are 1.1 to 1.7 in size.
				class_243 birth = at.method_1031((random.method_43058() - 0.5) * 2.0, random.method_43058(),
						(random.method_43058() - 0.5) * 2.0);
				PUFFS.add(new Puff(birth, new class_243((random.method_43058() - 0.5) * 0.12, 0.03,
						(random.method_43058() - 0.5) * 0.12), 1.1F + random.method_43057() * 0.6F,
						clock, 0.6F));
			}
		};
		// Each sync replaces the entity's stored grip; one with remaining() at or below zero
		// removes it instead, which also ends clientCasting for that player.
		StoneGauntlets.receive = sync -> {
			reset();
			if (sync.remaining() <= 0) GRIPS.remove(sync.entity());
			else GRIPS.put(sync.entity(), sync);
		};
		// The same window as the server's casting(): the windup after the grip started.
		StoneGauntlets.clientCasting = player -> {
			reset();
			StoneGauntlets.Sync grip = GRIPS.get(player.method_5628());
			// True while fewer than WINDUP ticks of world game time have passed since the stored
			// grip's start; a player with no stored grip is never casting.
			return grip != null && player.method_37908().method_8510() - grip.start() < StoneGauntlets.WINDUP;
		};
	}

	/**
	 * Compares by identity the object from ClientWorld.get() with the stored level; on any change
	 * every table is cleared and clock returns to 0, so no rock, stage, flash or grip carries into
	 * another world.
	 */
	static void reset() {
		class_638 live = ClientWorld.get();
		if (live != level) {
			level = live;
			FALLING.clear();
			FLOATING.clear();
			BLASTED.clear();
			STAGE.clear();
			SEEN.clear();
			FLASHES.clear();
			PUFFS.clear();
			GRIPS.clear();
			clock = 0;
		}
	}

	/** Hashes the burst's kind, owner and index into a key with the sign bit set. */
	static int key(String kind, int owner, int index) {
		// Setting the top bit makes every key negative; the same kind, owner and index always hash
		// to the same key, so each stage or spoke of a burst gets a stable key.
		return Objects.hash(kind, owner, index) | 0x80000000;
	}

	/**
	 * Unit vector in the horizontal plane at angle radians from +x toward +z; for example π/2
	 * gives (0, 0, 1).
	 */
	static class_243 dir(double angle) {
		return new class_243(Math.cos(angle), 0.0, Math.sin(angle));
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		// Only the END phase counts, so clock advances once per client tick and every effect age
		// is measured in these ticks.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		reset();
		class_310 mc = class_310.method_1551();
		// With no world, no player or a paused game the tick stops early, so clock holds and all
		// effects freeze in place.
		if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1493()) {
			return;
		}
		clock++;
		class_5819 random = mc.field_1687.field_9229;
		// Lifetimes against the freshly incremented clock: debris 60 ticks, puffs 40, flashes 30.
		FALLING.removeIf(rock -> clock - rock.born > 60);
		PUFFS.removeIf(puff -> clock - puff.born > 40);
		FLASHES.removeIf(flash -> clock - flash.born > 30);
		// Ids of casts, plates and boulders handled this tick; at the end STAGE keeps only these
		// plus ids still in CASTS.
		Set<Integer> live = new HashSet<>();

		for (GammaBomb.Sync cast : GammaBombClient.CASTS.values()) {
			float age = GammaBombClient.ageValue(cast, 0.0F);
			// Casts aged 60 or more, or farther than 96 blocks from the player (squared distance
			// 9216), spawn nothing and stay out of live.
			if (age >= 60.0F || cast.feet().method_1025(mc.field_1724.method_19538()) > 96 * 96) {
				continue;
			}
			live.add(cast.entity());
			HulkSkins.Variant variant = HulkTintClient.variant(cast.entity());
			// -1 means no crack stage has fired yet for this cast.
			int done = STAGE.getOrDefault(cast.entity(), -1);

			// Crack stages open at these ages of the cast.
			int[] stages = {1, 16, 32, 46};
			// Fires, in order, every stage whose start age is reached but not yet fired; for
			// example a cast first seen at age 20 with done = -1 fires stages 0 and 1 in this
			// tick. STAGE is written before the floor check, so a stage with no floor is skipped
			// for good rather than retried.
			for (int stage = done + 1; stage < stages.length && age >= stages[stage]; stage++) {
				STAGE.put(cast.entity(), stage);
				class_243 floor = GroundBurstVfx.floor(cast.feet().method_1031(0.0, 0.5, 0.0));
				if (floor == null) {
					continue;
				}
				float ramp = stage / 3.0F;
				// The Style values grow linearly with the stage: the first is 3.0 + 2.2·stage, 3.0
				// at stage 0 and 9.6 at stage 3, and stage 0 sets two of its counts to 0.
				GroundBurstVfx.burst(key("bomb-crack", cast.entity(), stage), variant, floor,
						random.method_43058() * Math.PI, GroundBurstVfx.ground(floor), new GroundBurstVfx.Style(
								3.0F + stage * 2.2F, 6 + stage * 2, 0.1F + stage * 0.03F, 6.283185307179586,
								stage == 0 ? 0 : 3 + stage * 2, 1.0F + stage * 0.6F, 0.65F + stage * 0.1F,
								0, stage == 0 ? 0 : 2 + stage * 2, 0.5F,
								96 - stage * 14, stage == 3 ? 0.35F : 0.0F,
								0.25F * stage, true, 0.25F + stage * 0.2F, 16 + stage * 4, 4 + stage * 4),
						0);
			}

			// The stones peel off the floor once and hang - suspended while
			// the cast lives, dropping away the moment it blasts.
			List<Rock> wake = FLOATING.computeIfAbsent(cast.entity(), key -> {
				List<Rock> rocks = new ArrayList<>();
				// Seeded from the entity id and start tick, so one cast always gets the same
				// layout and different casts get different ones.
				Random fan = new Random(cast.entity() * 31L + cast.started());
				// Up to 18 rocks on a ring 2.4 to 6.4 blocks from the feet; spots without a floor
				// are dropped, so the list may be short or empty, and an empty list still counts
				// as present and is not rebuilt.
				for (int i = 0; i < 18; i++) {
					double angle = fan.nextDouble() * Math.PI * 2.0;
					double radius = 2.4 + fan.nextDouble() * 4.0;
					class_243 floor = GroundBurstVfx.floor(cast.feet().method_1031(Math.cos(angle) * radius, 0.8,
							Math.sin(angle) * radius));
					if (floor == null) {
						continue;
					}
					// born = clock − age + 6 + 2i shows rock i at cast age 6 + 2i, from age 6 for
					// the first to 40 for the last, even if the list is built mid-cast. velocity
					// holds only the outward direction, hover is 0.6 to 3.2, and floor is the
					// rock's own ground height.
					rocks.add(new Rock(GroundBurstVfx.ground(floor), floor, dir(angle),
							0.22F + fan.nextFloat() * 0.34F, (fan.nextFloat() - 0.5F) * 6.0F,
							(fan.nextFloat() - 0.5F) * 6.0F, clock - (int) age + 6 + i * 2,
							0.6F + fan.nextFloat() * 2.6F, 1.0F, cast.entity(), floor.field_1351));
				}
				return rocks;
			});
			// Late in the cast, ground particles kick up around the feet.
			if (age > 40 && random.method_43057() < 0.5F) {
				// After age 40, with a 50% chance per tick, one block particle rises from a random
				// spot within ±3.5 of the feet, its block taken 0.3 above that spot.
				class_243 spot = cast.feet().method_1031((random.method_43058() - 0.5) * 7.0, 0.1,
						(random.method_43058() - 0.5) * 7.0);
				mc.field_1687.method_8406(new class_2388(class_2398.field_11217,
						GroundBurstVfx.ground(spot.method_1031(0.0, 0.3, 0.0))), spot.field_1352, spot.field_1351,
						spot.field_1350, 0.0, 0.25 + random.method_43058() * 0.2, 0.0);
			}
		}

		// A fresh gamma field flashes once and blasts away the hovering rocks
		// of the cast it came from.
		for (class_1297 entity : mc.field_1687.method_18112()) {
			// Only fields aged 4 ticks or less count, and SEEN.add is false for an id already
			// handled, so each field fires once though it stays young for several ticks.
			if (!(entity instanceof GammaField field) || field.age(0.0F) > 4.0F || !SEEN.add(field.method_5628())) {
				continue;
			}
			class_243 pos = field.method_19538();
			HulkSkins.Variant variant = field.variant();
			FLASHES.add(new Flash(pos, variant, clock));
			// Every floating set whose cast stands within 2 blocks of the field (squared distance
			// under 4) is marked blasted at this tick; sets whose cast is no longer in CASTS are
			// passed over.
			for (Map.Entry<Integer, List<Rock>> wake : FLOATING.entrySet()) {
				GammaBomb.Sync cast = GammaBombClient.CASTS.get(wake.getKey());
				if (cast != null && cast.feet().method_1025(pos) < 4.0) {
					BLASTED.put(wake.getKey(), clock);
				}
			}
			// The main blast ring, plus dashes around its rim.
			GroundBurstVfx.burst(key("bomb-blast", field.method_5628(), 0), variant, pos, 0.0,
					GroundBurstVfx.ground(pos.method_1031(0.0, 0.2, 0.0)),
					new GroundBurstVfx.Style(16.0F, 0, 0.3F, 6.283185307179586, 0, 0.0F, 0.0F, 0, 70, 3.2F, 120,
							2.0F, 0.0F, true, 2.6F, 70, 80),
					0);
			// Twelve rim bursts 30° apart with up to 0.3 radians of jitter, each 15.2 blocks out
			// and turned by its angle.
			for (int spoke = 0; spoke < 12; spoke++) {
				double angle = spoke * Math.PI * 2.0 / 12 + random.method_43058() * 0.3;
				class_243 at = GroundBurstVfx.floor(pos.method_1031(Math.cos(angle) * 15.2, 0.6, Math.sin(angle) * 15.2));
				if (at != null) {
					GroundBurstVfx.burst(key("bomb-rim", field.method_5628(), spoke), variant, at, angle,
							GroundBurstVfx.ground(at), new GroundBurstVfx.Style(6.5F + random.method_43057() * 3.0F,
									3, 0.32F, 0.9F, 3, 0.7F, 1.3F, 0, 5, 1.2F, 150, 0.0F, 0.0F, true, 0.0F,
									0.0F, 8),
							0);
				}
			}
		}

		// A field id is forgotten only once the world no longer has that entity, so SEEN stays
		// small and a field cannot flash twice.
		SEEN.removeIf(id -> mc.field_1687.method_8469(id) == null);
		// Forget wakes whose cast ended without a blast, and blasted wakes
		// once they have fallen.
		FLOATING.entrySet().removeIf(entry -> {
			// An unblasted set lives as long as its cast is in CASTS; a blasted one is kept 40
			// more ticks, the span over which render shrinks it by 1 − smooth(age, 24, 40).
			Integer blasted = BLASTED.get(entry.getKey());
			return blasted == null ? !GammaBombClient.CASTS.containsKey(entry.getKey())
					: clock - blasted > 40;
		});
		// Drops blast marks whose floating set is gone.
		BLASTED.keySet().retainAll(FLOATING.keySet());

		// Terrain plates: cut, tear and landing bursts, plus debris while lifted.
		for (class_1297 entity : mc.field_1687.method_18112()) {
			// Plates beyond 96 blocks are skipped and left out of live, so their stage record is
			// dropped at the end of this tick and their one-shot bursts fire again if they return
			// in range.
			if (!(entity instanceof TerrainPlate plate)
					|| plate.method_19538().method_1025(mc.field_1724.method_19538()) > 96.0 * 96.0) {
				continue;
			}
			int id = plate.method_5628();
			live.add(id);
			HulkSkins.Variant variant = HulkTintClient.variant(plate.ownerId());
			int stage = STAGE.getOrDefault(id, -1);
			boolean green = plate.green();
			float age = plate.age(0.0F);
			int phase = plate.phase();
			class_2338 base = plate.source();
			// feet is the centre of the source block, raised by 2.
			class_243 feet = new class_243(base.method_10263() + 0.5, base.method_10264() + 2, base.method_10260() + 0.5);

			// Cut marks around the source before the plate lifts.
			if (stage < 0 && phase == 0 && age >= 2 && age < 26) {
				// Cut marks fire only while the plate is in phase 0 and aged 2 to 26; a plate
				// first seen later never gets them.
				stage = 0;
				STAGE.put(id, stage);
				// Ten cuts 36° apart (π/5) with up to 0.3 radians of jitter, 5.9 blocks out.
				for (int spoke = 0; spoke < 10; spoke++) {
					double angle = spoke * Math.PI / 5.0 + random.method_43058() * 0.3;
					class_243 at = GroundBurstVfx.floor(feet.method_1031(Math.cos(angle) * 5.9, 0.5, Math.sin(angle) * 5.9));
					if (at != null) {
						GroundBurstVfx.burst(key("rip-cut", id, spoke), variant, at, angle,
								GroundBurstVfx.ground(at), new GroundBurstVfx.Style(2.4F, 2, 0.09F, 0.8F,
										0, 0.0F, 0.0F, 0, 0, 0.0F, 90, 0.0F, 0.0F, green, 0.2F, 14, 4),
								0);
					}
				}
			}
			// Tear bursts fire on the first tick the plate reports lifted, whether or not stage 0
			// ran.
			if (stage < 1 && plate.lifted()) {
				stage = 1;
				STAGE.put(id, stage);
				// Tear bursts around the base once the plate lifts.
				for (int spoke = 0; spoke < 12; spoke++) {
					double angle = spoke * Math.PI / 6.0 + random.method_43058() * 0.25;
					class_243 at = GroundBurstVfx.floor(feet.method_1031(Math.cos(angle) * 6.1, 0.5, Math.sin(angle) * 6.1));
					if (at != null) {
						GroundBurstVfx.burst(key("rip-tear", id, spoke), variant, at, angle,
								GroundBurstVfx.ground(at), new GroundBurstVfx.Style(4.2F, 3, 0.16F, 1.1F,
										2, 0.8F, 0.85F, 0, 5, 0.8F, 110, 0.5F, 0.0F, green, 0.6F, 26, 10), 0);
					}
				}
				// Chunks of ground thrown up around the base.
				class_2680 ground = GroundBurstVfx.ground(feet.method_1031(0.0, 0.5, 0.0));
				// 26 chunks, all of the single block sampled above, start on a ring 4.6 to 6.0 out
				// and 0.2 below feet, move inward by 0.05 and upward by 0.12 to 0.27 per tick, and
				// stop drawing 12 below feet.
				for (int i = 0; i < 26; i++) {
					double angle = random.method_43058() * Math.PI * 2.0;
					double radius = 4.6 + random.method_43058() * 1.4;
					class_243 from = feet.method_1031(Math.cos(angle) * radius, -0.2, Math.sin(angle) * radius);
					FALLING.add(new Rock(ground, from,
							new class_243(-Math.cos(angle) * 0.05, 0.12 + random.method_43058() * 0.15, -Math.sin(angle) * 0.05),
							0.16F + random.method_43057() * 0.2F, (random.method_43057() - 0.5F) * 40.0F,
							(random.method_43057() - 0.5F) * 40.0F, clock, 0.0F, 0.0F, id, feet.field_1351 - 12));
				}
			}
			// Shedding runs while lifted in phases 0 to 3 and stops once phase 3 is more than 40
			// ticks old.
			if (plate.lifted() && phase <= 3 && !(phase == 3 && plate.phaseAge(0.0F) > 40)) {
				// While lifted, dust falls off the plate and now and then a
				// chunk drops to the ground below.
				int[] states = plate.states();
				// Guards the random index below, which needs a positive bound.
				if (states.length > 0) {
					class_243 at = plate.method_19538();
					for (int i = 0; i < 2; i++) {
						double angle = random.method_43058() * Math.PI * 2.0;
						// The square root of a uniform value spreads points evenly over the disc
						// area instead of bunching them at the centre.
						double radius = Math.sqrt(random.method_43058()) * 4.6;
						class_2680 part = class_2248.method_9531(states[random.method_43048(states.length)]);
						// Air entries in the palette spawn nothing.
						if (!part.method_26215()) {
							mc.field_1687.method_8406(new class_2388(class_2398.field_11217, part),
									at.field_1352 + Math.cos(angle) * radius, at.field_1351 - 0.05,
									at.field_1350 + Math.sin(angle) * radius, 0.0, -0.05, 0.0);
						}
					}
					// Every third tick one chunk drops; a ray 40 blocks straight down sets its
					// floor at the block hit, or 40 below the origin when nothing is hit.
					if (clock % 3 == 0) {
						double angle = random.method_43058() * Math.PI * 2.0;
						double radius = Math.sqrt(random.method_43058()) * 4.4;
						class_2680 part = class_2248.method_9531(states[random.method_43048(states.length)]);
						class_243 origin = at.method_1031(Math.cos(angle) * radius, -0.15, Math.sin(angle) * radius);
						class_3965 under = mc.field_1687.method_17742(new class_3959(
								origin, origin.method_1031(0.0, -40.0, 0.0),
								class_3959.class_3960.field_17558,
								class_3959.class_242.field_1348, mc.field_1724));
						if (!part.method_26215()) {
							// In phase 3 the chunk inherits half the plate's velocity; in other
							// phases it starts at rest and only gravity moves it.
							FALLING.add(new Rock(part, origin,
									phase == 3 ? plate.method_18798().method_1021(0.5) : class_243.field_1353,
									0.12F + random.method_43057() * 0.16F, (random.method_43057() - 0.5F) * 30.0F,
									(random.method_43057() - 0.5F) * 30.0F, clock, 0.0F, 0.0F, id,
									under.method_17783() == class_239.class_240.field_1332
											? under.method_17784().field_1351 : origin.field_1351 - 40));
						}
					}
				}
				// Dust puffs around the plate in phase 3.
				if (phase == 3) {
					// Two puffs per tick in a 6 × 2 × 6 box around a point 1 above the plate,
					// rising 0.01 per tick.
					class_243 at = plate.method_19538().method_1031(0.0, 1.0, 0.0);
					for (int i = 0; i < 2; i++) {
						PUFFS.add(new Puff(at.method_1031((random.method_43058() - 0.5) * 6.0, (random.method_43058() - 0.5) * 2.0, (random.method_43058() - 0.5) * 6.0),
								new class_243(0.0, 0.01, 0.0), 1.0F + random.method_43057() * 0.6F, clock, 0.55F));
					}
				}
			}
			// Landing burst when the plate comes down.
			if (stage < 2 && phase == 4) {
				// The landing burst fires once, on the first tick phase 4 is seen, even if stages
				// 0 and 1 never ran.
				stage = 2;
				STAGE.put(id, stage);
				// The probe starts 2.2 above the plate and retries from 0.6 above; if both miss no
				// burst is drawn, but the stage stays marked.
				class_243 at = GroundBurstVfx.floor(plate.method_19538().method_1031(0.0, 2.2, 0.0));
				if (at == null) {
					at = GroundBurstVfx.floor(plate.method_19538().method_1031(0.0, 0.6, 0.0));
				}
				if (at != null) {
					GroundBurstVfx.burst(key("rip-hit", id, 0), variant, at, 0.0,
							GroundBurstVfx.ground(at), new GroundBurstVfx.Style(9.0F, 12, 0.24F, 6.283185307179586,
									12, 1.8F, 1.3F, 8, 30, 1.6F, 110, 1.6F, 1.3F, green, 2.0F, 40, 50),
							0);
				}
			}
		}

		// Boulders: bursts where a grounded one rose, falling flecks, and a
		// dust trail in flight.
		for (class_1297 entity : mc.field_1687.method_18112()) {
			// Same 96-block cut-off as for plates.
			if (!(entity instanceof BoulderEntity boulder)
					|| boulder.method_19538().method_1025(mc.field_1724.method_19538()) > 96.0 * 96.0) {
				continue;
			}
			int id = boulder.method_5628();
			live.add(id);
			HulkSkins.Variant variant = HulkTintClient.variant(boulder.ownerId());
			int[] states = boulder.palette();
			// A boulder with an empty palette stays in live but gets no effects and no stage
			// record.
			if (states.length == 0) {
				continue;
			}
			// green holds only when the owner id resolves to a player for whom
			// HulkLife.greenMoveEffects is true.
			boolean green = mc.field_1687.method_8469(boulder.ownerId()) instanceof class_1657 wielder
					&& HulkLife.greenMoveEffects(wielder);
			// A ring of small bursts around the spot the boulder was pulled from.
			if (STAGE.getOrDefault(id, -1) < 0) {
				// STAGE is set on first sight whatever follows, so the pull-out ring fires at most
				// once, and only if the boulder is then grounded and younger than 10 ticks.
				STAGE.put(id, 0);
				if (!boulder.flying() && boulder.age(0.0F) < 10) {
					// The pull-out spot is read as doubles x, y and z from the boulder's DATA tag.
					class_2487 tag = boulder.method_5841().method_12789(BoulderEntity.DATA);
					class_243 at = new class_243(tag.method_10574("x"), tag.method_10574("y"), tag.method_10574("z"));
					for (int i = 0; i < 6; i++) {
						// Six bursts 60° apart with up to 0.4 radians of jitter, 1.9 out, probed
						// from 1.4 above.
						double angle = i * Math.PI / 3 + random.method_43058() * 0.4;
						class_243 pit = GroundBurstVfx.floor(at.method_1031(Math.cos(angle) * 1.9, 1.4, Math.sin(angle) * 1.9));
						if (pit != null) {
							GroundBurstVfx.burst(key("boulder-out", id, i), variant, pit, angle,
									GroundBurstVfx.ground(pit), new GroundBurstVfx.Style(1.5F, 2, 0.07F, 0.9F,
											1, 0.45F, 0.5F, 0, 4, 0.6F, 70, 0.45F, 0.0F, green, 0.35F, 16, 8), 0);
						}
					}
				}
			}
			// One random palette block per boulder per tick, shared by all flecks spawned for it
			// this tick.
			class_2680 fleck = class_2248.method_9531(states[random.method_43048(states.length)]);
			class_243 center = boulder.method_19538();
			// Grounded, the boulder sheds a fleck now and then.
			if (!boulder.flying() && random.method_43057() < 0.4F) {
				mc.field_1687.method_8406(new class_2388(class_2398.field_11217, fleck),
						center.field_1352 + (random.method_43058() - 0.5) * 1.2, center.field_1351 - 0.9,
						center.field_1350 + (random.method_43058() - 0.5) * 1.2, 0.0, -0.05, 0.0);
			}
			// Airborne: a dust puff and flecks trailing behind the motion.
			if (boulder.flying()) {
				// wind is the unit vector opposite the motion; the puff starts 0.6 behind the
				// boulder and drifts back at 0.04 per tick with a 0.01 lift.
				class_243 wind = boulder.method_18798().method_1029().method_1021(-1.0);
				PUFFS.add(new Puff(center.method_1019(wind.method_1021(0.6)), wind.method_1021(0.04).method_1031(0.0, 0.01, 0.0),
						0.7F + random.method_43057() * 0.3F, clock, 0.6F));
				for (int i = 0; i < 2; i++) {
					mc.field_1687.method_8406(new class_2388(class_2398.field_11217, fleck),
							center.field_1352 + (random.method_43058() - 0.5), center.field_1351 + (random.method_43058() - 0.5),
							center.field_1350 + (random.method_43058() - 0.5), wind.field_1352 * 0.2, 0.05, wind.field_1350 * 0.2);
				}
			}
		}
		// Casts out of range stay in STAGE while still in CASTS, so their crack stages don't
		// replay when the player comes closer.
		STAGE.keySet().removeIf(id -> !live.contains(id) && !GammaBombClient.CASTS.containsKey(id));
	}

	/** The stones ease up to their hover height and bob on a gentle sine,
	 * drifting a little along their direction. */
	static class_243 floating(Rock rock, float time) {
		// settle = smooth(time − born, 0, 18) scales everything: height is hover·settle plus a
		// sine bob of amplitude 0.12·settle, phased by size so rocks don't bob in step, and the
		// rock drifts outward by 0.25·settle along its direction. With settle 1 and hover 2.0 it
		// sits 2.0 ± 0.12 above its floor point and 0.25 out.
		float settle = Transformation.smooth(time - rock.born, 0.0F, 18.0F);
		double sway = Math.sin(time * 0.15 + rock.size * 20.0F) * 0.12 * settle;
		return rock.from.method_1031(0.0, rock.hover * settle + sway, 0.0)
				.method_1019(rock.velocity.method_1021(0.25 * settle));
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (LateFx.defer(event, HeavyVfx::render)) {
			return;
		}
		// Drawing happens only at the after-particles stage.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
			return;
		}
		reset();
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) {
			return;
		}
		// Same tick units as every born field, plus the partial tick so motion is smooth between
		// ticks.
		float time = clock + event.getPartialTick();
		class_4587 stack = event.getPoseStack();
		stack.method_22903();
		class_243 camera = event.getCamera().method_19326();
		// Shifting by minus the camera position lets everything below be placed in world
		// coordinates.
		stack.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
		class_4597.class_4598 buffers = mc.method_22940().method_23000();
		// Captured after the camera shift; the glow and dust quads below use this matrix.
		Matrix4f pose = stack.method_23760().method_23761();
		Quaternionf facing = event.getCamera().method_23767();

		// Floating rocks; once blasted they are flung outward and fall.
		for (Map.Entry<Integer, List<Rock>> wake : FLOATING.entrySet()) {
			Integer blasted = BLASTED.get(wake.getKey());
			for (Rock rock : wake.getValue()) {
				// Each rock waits for its staggered born tick.
				if (time < rock.born) {
					continue;
				}
				// Before a blast the hover pose follows time; after it the pose freezes at the
				// blast tick and the fling adds on top.
				class_243 at = floating(rock, blasted == null ? time : blasted);
				float size = rock.size;
				float age = time;
				if (blasted != null) {
					age = time - blasted;
					float eased = age;
					// Fling: outward by velocity·(0.9 + size) and 0.5 up per tick, minus
					// 0.03·age². A size 0.3 rock after 10 ticks is 12 blocks farther out and 5 − 3
					// = 2 blocks higher.
					at = at.method_1019(rock.velocity.method_1021(0.9 + rock.size).method_1031(0.0, 0.5, 0.0).method_1021(eased))
							.method_1031(0.0, -0.03 * age * age, 0.0);
					size *= 1.0F - Transformation.smooth(age, 24, 40);
				}
				// A rock shrunk to zero is no longer drawn.
				if (size <= 0.0F) {
					continue;
				}
				stack.method_22903();
				stack.method_22904(at.field_1352, at.field_1351, at.field_1350);
				// Spin uses absolute time rather than age.
				stack.method_22907(class_7833.field_40714.rotationDegrees(rock.spinX * time));
				stack.method_22907(class_7833.field_40718.rotationDegrees(rock.spinZ * time));
				stack.method_22905(size, size, size);
				// Shifting by -0.5 after scaling makes the unit block rotate and scale about its
				// centre.
				stack.method_22904(-0.5, -0.5, -0.5);
				// Light comes from the block holding the rock's current position.
				SafeBlocks.render(rock.state, stack, buffers,
						class_761.method_23794(mc.field_1687, class_2338.method_49638(at)));
				stack.method_22909();
			}
		}

		// Falling debris, hidden once it sinks below its floor.
		for (Rock rock : FALLING) {
			float age = time - rock.born;
			if (age < 0.0F) {
				continue;
			}
			// For example a chunk thrown up at 0.2 per tick peaks at age 2.5 and is back at its
			// start height at age 5.
			class_243 at = rock.from.method_1019(rock.velocity.method_1021(age)).method_1031(0.0, -0.04 * age * age, 0.0);
			// Hidden once its centre is less than half its size above its floor.
			if (at.field_1351 < rock.floor + rock.size * 0.5) {
				continue;
			}
			stack.method_22903();
			stack.method_22904(at.field_1352, at.field_1351, at.field_1350);
			stack.method_22907(class_7833.field_40714.rotationDegrees(rock.spinX * age));
			stack.method_22907(class_7833.field_40718.rotationDegrees(rock.spinZ * age));
			stack.method_22905(rock.size, rock.size, rock.size);
			stack.method_22904(-0.5, -0.5, -0.5);
			SafeBlocks.render(rock.state, stack, buffers,
					class_761.method_23794(mc.field_1687, class_2338.method_49638(at)));
			stack.method_22909();
		}

		// Dust puffs.
		buffers.method_22993();
		class_4588 dust = buffers.getBuffer(GroundBurstVfx.DustType.TYPE);
		for (Puff puff : PUFFS) {
			float age = time - puff.born;
			// fade rises over the first 2 ticks and falls from age 8 to 40; alpha is half of it.
			float fade = Transformation.smooth(age, 0, 2)
					* (1.0F - Transformation.smooth(age, 8, 40));
			float shade = 0.55F + 0.3F * puff.shade;
			GroundBurstVfx.dustQuad(dust, pose, facing, puff.at.method_1019(puff.drift.method_1021(age)),
					puff.size + age * 0.05F, shade, shade * 0.97F, shade * 0.9F, fade * 0.5F);
		}
		// Each pass is drawn straight after it is filled, so dust, glow and core layer in that
		// order.
		buffers.method_22994(GroundBurstVfx.DustType.TYPE);

		// Glow pass: rings and rays for each cast, then the blast flashes.
		class_4588 glow = buffers.getBuffer(GroundBurstVfx.Type.GLOW);
		for (GammaBomb.Sync cast : GammaBombClient.CASTS.values()) {
			float age = GammaBombClient.ageValue(cast, event.getPartialTick());
			// Same 60-tick and 96-block limits as tick, but measured from the camera and with the
			// partial tick.
			if (age >= 60.0F
					|| cast.feet().method_1025(camera) > 96 * 96) {
				continue;
			}
			class_4588 tinted = HulkTintClient.wrap(glow, HulkTintClient.variant(cast.entity()));
			float grow = age / 60.0F;
			// A growing ring under the cast, plus warning rings at set ages.
			class_243 hum = GroundBurstVfx.floor(cast.feet().method_1031(0.0, 0.5, 0.0));
			if (hum == null) {
				hum = cast.feet();
			}
			// Ring radius grows from 1.0 to 4.5 over the cast while alpha rises from 0 to 0.22.
			GroundBurstVfx.annulus(tinted, pose, hum.method_1031(0.0, 0.04, 0.0),
					1.0 + 3.5 * grow, 1.0 + 3.5 * grow, 0.30F, 1.0F, 0.18F, 0.22F * grow);
			// Each warning ring lives 10 ticks from its start age, spreading faster the later it
			// starts (0.9 per tick for the one at 10, 2.82 for the one at 58) and fading linearly.
			for (int warner : new int[] {10, 22, 33, 42, 49, 54, 58}) {
				float unroll = age - warner;
				if (unroll < 0.0F || unroll > 10.0F) {
					continue;
				}
				GroundBurstVfx.annulus(tinted, pose, hum.method_1031(0.0, 0.05, 0.0),
						0.8 + unroll * (0.5 + 0.04 * warner), 0.6, 0.30F, 1.0F, 0.18F,
						0.6F * (1.0F - unroll / 10.0F));
			}
			// After age 34 rays appear; their Random is seeded from age/2 and the cast id, so rays
			// hold their shape for 2 ticks and then jump.
			if (age > 34) {
				// Jagged rays from the ground up to the caster's chest, more
				// of them late in the cast.
				Random rays = new Random((long) (age / 2.0F) * 7919L + cast.entity());
				// mind is the caster's scale if the id resolves to a player, otherwise 1; rays end
				// 2·mind above the feet.
				double mind = mc.field_1687.method_8469(cast.entity()) instanceof class_1657 worn
						? HulkLife.scale(worn) : 1.0;
				class_243 cradle = cast.feet().method_1031(0.0, 2.0 * mind, 0.0);
				// Three rays, six after age 50; each starts 2.5 to 6 out on the floor and climbs
				// in 7 segments, with jitter that shrinks to 0 at the top.
				for (int i = 0, rayCount = age > 50 ? 6 : 3; i < rayCount; i++) {
					double angle = rays.nextDouble() * Math.PI * 2;
					double reach = 2.5 + rays.nextDouble() * 3.5;
					class_243 far = hum.method_1031(Math.cos(angle) * reach, 0.05, Math.sin(angle) * reach);
					class_243 last = far;
					for (int strand = 1; strand <= 7; strand++) {
						double t = strand / 7.0;
						class_243 point = far.method_35590(cradle, t).method_1031(
								(rays.nextDouble() - 0.5) * 0.7 * (1.0 - t),
								(rays.nextDouble() - 0.5) * 0.5 * (1.0 - t),
								(rays.nextDouble() - 0.5) * 0.7 * (1.0 - t));
						// The vector from the segment start to the camera is passed with each
						// segment.
						SuperPunchVfx.line(tinted, pose, last, point, camera.method_1020(last),
								0.05, 0.45F, 1.0F, 0.30F, 0.85F);
						last = point;
					}
				}
			}
		}
		for (Flash flash : FLASHES) {
			float age = time - flash.born;
			// The world glow lasts 16 ticks, growing 2.5 per tick from 8 and fading linearly; the
			// entry lives on until 30 for the screen flash.
			if (age < 0.0F || age > 16.0F) {
				continue;
			}
			class_4588 light = HulkTintClient.wrap(glow, flash.variant);
			GroundBurstVfx.glow(light, pose, facing, flash.at.method_1031(0.0, 3.0, 0.0),
					8.0F + age * 2.5F, 0.6F, 1.0F, 0.45F, 0.9F * (1.0F - age / 16.0F));
		}
		buffers.method_22994(GroundBurstVfx.Type.GLOW);

		// Inner core: a pulsing glow at the caster's chest that grows and
		// quickens over the cast, sized by the caster's scale.
		class_4588 core = buffers.getBuffer(GroundBurstVfx.Type.INNER);
		for (GammaBomb.Sync cast : GammaBombClient.CASTS.values()) {
			float age = GammaBombClient.ageValue(cast, event.getPartialTick());
			if (age >= 60.0F
					|| cast.feet().method_1025(camera) > 96 * 96) {
				continue;
			}
			class_4588 tinted = HulkTintClient.wrap(core, HulkTintClient.variant(cast.entity()));
			float grow = age / 60.0F;
			double mind = mc.field_1687.method_8469(cast.entity()) instanceof class_1657 worn
					? HulkLife.scale(worn) : 1.0;
			// jitter swings between 0.6 and 1.0, its rate rising from 0.3 to 0.8 as the cast
			// grows.
			float jitter = 0.8F + 0.2F * (float) Math.sin(age * (0.3 + 0.5 * grow));
			// Size (0.35 + 1.1·grow)·mind·jitter, alpha up to 0.55 at full growth.
			GroundBurstVfx.glow(tinted, pose, facing, cast.feet().method_1031(0.0, 2.0 * mind, 0.0),
					(float) ((0.35 + 1.1 * grow) * mind) * jitter, 0.55F, 1.0F, 0.4F, 0.55F * grow);
		}
		buffers.method_22994(GroundBurstVfx.Type.INNER);

		// Pops the camera shift; every push inside the loops is matched by a pop.
		stack.method_22909();
	}

	/** Full-screen flash tinted by the strongest recent blast, fading with
	 * time and with the player's distance from it. */
	@SubscribeEvent
	public static void overlay(RenderGuiEvent.Post event) {
		// Nothing is drawn while RageRoomClient.inside() is true.
		if (FLASHES.isEmpty() || RageRoomClient.inside()) {
			return;
		}
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null) {
			return;
		}
		float time = clock + event.getPartialTick();
		float strength = 0.0F;
		HulkSkins.Variant variant = HulkSkins.Variant.GREEN;
		for (Flash flash : FLASHES) {
			float age = time - flash.born;
			if (age < 0.0F || age > 30.0F) {
				continue;
			}
			// e^(−0.18·age) times a linear falloff reaching 0 at 90 blocks; at age 5 and 45 blocks
			// that is about 0.41 × 0.5 = 0.20.
			float felt = (float) Math.exp(-age * 0.18)
					* Math.max(0.0F, 1.0F - (float) flash.at.method_1022(mc.field_1724.method_19538()) / 90.0F);
			// The strongest flash sets both the strength and the tint.
			if (felt > strength) {
				strength = felt;
				variant = flash.variant;
			}
		}
		// Weaker than 0.01, the overlay is skipped.
		if (strength <= 0.01F) {
			return;
		}
		float[] tone = HulkTint.map(variant, 0.78F, 1.0F, 0.62F);
		// Alpha is capped at 0.85, i.e. 216 of 255, and packed into the top byte of the ARGB
		// colour.
		int alpha = (int) (Math.min(0.85F, strength) * 255.0F) << 24;
		int white = alpha
				| (int) (tone[0] * 255.0F) << 16
				| (int) (tone[1] * 255.0F) << 8
				| (int) (tone[2] * 255.0F);
		// Fills the whole scaled window with the tinted colour.
		event.getGuiGraphics().method_25294(0, 0, mc.method_22683().method_4486(),
				mc.method_22683().method_4502(), white);
	}

	/** Shakes the camera near a charging gamma bomb, harder as the cast
	 * nears its end and the closer the player stands. */
	@SubscribeEvent
	public static void camera(ViewportEvent.ComputeCameraAngles event) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1724 == null || GammaBombClient.CASTS.isEmpty()) {
			return;
		}
		float shake = 0.0F;
		// Shake time runs on the player's tick age plus the partial tick, not on clock.
		double time = mc.field_1724.field_6012 + event.getPartialTick();
		for (GammaBomb.Sync cast : GammaBombClient.CASTS.values()) {
			float age = GammaBombClient.ageValue(cast, (float) event.getPartialTick());
			if (age >= 60.0F) {
				continue;
			}
			float grow = age / 60.0F;
			// (age/60)² times a linear falloff reaching 0 at 30 blocks, scaled by 0.55, and the
			// strongest cast wins; at age 30 and 15 blocks that is 0.25 × 0.5 × 0.55 ≈ 0.069.
			float felt = (float) Math.pow(grow, 2.0)
					* Math.max(0.0F, 1.0F - (float) cast.feet().method_1022(mc.field_1724.method_19538()) / 30.0F);
			shake = Math.max(shake, felt * 0.55F);
		}
		if (shake > 0.0F) {
			// Pitch and roll swing at different rates, 4.1 and 3.7, with roll at 60% of the
			// amplitude.
			event.setPitch(event.getPitch() + (float) Math.sin(time * 4.1) * shake);
			event.setRoll(event.getRoll() + (float) Math.cos(time * 3.7) * shake * 0.6F);
		}
	}
}
