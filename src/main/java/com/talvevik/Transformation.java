/*
 * Keeps a per-player transformation timeline and derives every animation curve from one age value.
 * The server calls update each tick; it creates, advances, reverses or drops the player's State,
 * plays cues, and broadcasts Sync records. Clients rebuild the same State through
 * synchronizeStart, so both sides compute matching ages from a shared start tick. Forward ages run
 * from 0 to DURATION, scaled by rate. A return is stored as a negative age, -1 minus the elapsed
 * ticks, and lasts RETURN_DURATION ticks. The curve helpers fold that negative form back so one
 * set of keyframes serves both directions.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class Transformation {
	public static final int DURATION = 160;
	public static final int RETURN_DURATION = 90;
	/**
	 * Client and server players share this map, keyed by identity; clear separates them by each
	 * player's level flag.
	 */
	private static final Map<class_1657, State> STATES = Collections.synchronizedMap(new IdentityHashMap<>());
	/**
	 * Handler for incoming Sync records; it does nothing until a client installs one.
	 */
	public static Consumer<Sync> receive = sync -> {};
	/**
	 * Heartbeat ticks; each drives a growth step, a pulse in beat and a server cue.
	 */
	public static final float[] BEATS = {16f, 24f, 31f, 38f, 45f, 52f};

	/**
	 * Cubic smoothstep of x between the edges, clamped to 0..1; smooth(18, 16, 19.5) gives
	 * t=0.571, result 0.606.
	 */
	public static float smooth(float x, float edge0, float edge1) {
		float t = Math.max(0f, Math.min(1f, (x - edge0) / (edge1 - edge0)));
		return t * t * (3f - 2f * t);
	}

	public static float visualAge(float value) {
		return Math.min(DURATION, Math.max(0f, value));
	}

	private static float elapsed(float value) {
		return value;
	}

	/**
	 * Averages the smoothsteps of beats from..to, each ramping over 3.5 ticks, so the result
	 * reaches 1 only after beat `to` plus 3.5.
	 */
	public static float surge(float time, int from, int to) {
		float sum = 0f;
		for (int k = from; k <= to; k++) sum += smooth(time, BEATS[k], BEATS[k] + 3.5f);
		return sum / (to - from + 1);
	}

	/**
	 * Decays as exp(-0.55·delta) for 8 ticks after each beat and keeps the strongest; two ticks
	 * after a beat gives about 0.333.
	 */
	public static float beat(float time) {
		if (time < 0f) time = -time - 1f;
		float result = 0f;
		for (float beat : BEATS) {
			float delta = time - beat;
			if (delta >= 0f && delta < 8f) result = Math.max(result, (float) Math.exp(-delta * 0.55));
		}
		return result;
	}

	/**
	 * Index of the last beat already reached, or -1 before the first beat at 16.
	 */
	public static int beatIndex(float time) {
		int index = -1;
		for (int i = 0; i < BEATS.length; i++) if (time >= BEATS[i]) index = i;
		return index;
	}

	/**
	 * Growth spread evenly over all six beats; at time 30 the first two are complete, giving 2/6 =
	 * 0.333. A return age is folded back and inverted, so the body shrinks as the return advances.
	 */
	public static float bodyGrowth(float time) {
		return time < 0f ? 1f - surge(-time - 1f, 0, 5) : surge(time, 0, 5);
	}

	/**
	 * Body finishes after beat 3 (41.5 ticks), limbs after beat 4 (48.5), other parts after beat 5
	 * (55.5); during a return every part shrinks together.
	 */
	public static float partProgress(String part, float time) {
		if (time < 0f) return 1f - surge(-time - 1f, 0, 5);
		return switch (part) {
			case "body" -> surge(time, 0, 3);
			case "leftArm", "rightArm", "leftLeg", "rightLeg" -> surge(time, 0, 4);
			default -> surge(time, 0, 5);
		};
	}

	public static float strain(float time) {
		if (time < 0f) time = -time - 1f;
		return smooth(time, 10f, 18f) * (1f - smooth(time, 56f, 64f));
	}

	public static float gather(float time) {
		return time < 0f ? 0f : smooth(time, 56f, 66f) * (1f - smooth(time, 74f, 82f));
	}

	public static float inspectRight(float time) {
		if (time < 0f) time = -time - 1f;
		return smooth(time, 0f, 12f) * (1f - smooth(time, 34f, 54f));
	}

	public static float inspectLeft(float time) {
		if (time < 0f) time = -time - 1f;
		return smooth(time, 27f, 38f) * (1f - smooth(time, 52f, 72f));
	}

	// Negative ages encode the return animation: -1 - ticks since it started.
	public static float age(class_1657 player, float partialTick) {
		var state = STATES.get(player);
		return state == null ? 0f
				: state.returning
						? -1f - Math.max(0f, player.method_37908().method_8510() - state.start + partialTick)
						: visualAge(Math.max(0f, player.method_37908().method_8510() - state.start + partialTick) * state.rate);
	}

	public static boolean returning(class_1657 player) {
		var state = STATES.get(player);
		return state != null && state.returning;
	}

	public static boolean visible(class_1657 player) {
		return TalveVik.active(player) || returning(player);
	}

	public static boolean locked(class_1657 player) {
		// The timeline lock only applies while the forward animation is still running and the
		// player is not autonomous.
		return InnerWorld.locked(player) || player.method_5805() && !player.method_7325() && (HulkLife.regenerating(player)
				|| (!HulkLife.autonomous(player) && STATES.containsKey(player) && age(player, 0f) < DURATION));
	}

	public static float growth(class_1657 player) {
		var state = STATES.get(player);
		return state == null ? 0f : state.growth;
	}

	public static float roar(float time) {
		return smooth(time, 76f, 86f) * (1f - smooth(time, 140f, 156f));
	}

	public static float kneel(float time) {
		return 0f;
	}

	public static boolean ready(class_1657 player) {
		// Autonomous players count as ready at once, outside InnerWorld; others become ready once
		// their timeline reaches DURATION.
		return HulkLife.autonomous(player) && player.method_5805() && !InnerWorld.active(player)
				|| STATES.containsKey(player) && age(player, 0f) >= DURATION;
	}

	/**
	 * Back-dates start so the age equals last right now, and resets the rate to 1.
	 */
	public static void sync(class_1657 player, int last) {
		var state = new State(player.method_37908().method_8510() - (long) elapsed(Math.max(0, last)));
		state.last = last;
		state.growth = bodyGrowth(last);
		STATES.put(player, state);
		player.method_18382();
	}

	/**
	 * Jumps the server to the finished form and tells trackers and the player with rate 1.
	 */
	public static void settle(class_3222 player) {
		sync(player, DURATION);
		Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new Sync(player.method_5628(), STATES.get(player).start, false, 1f));
	}

	public static void synchronizeStart(class_1657 player, long start) {
		synchronizeStart(player, start, false);
	}

	public static void synchronizeStart(class_1657 player, long start, boolean returning) {
		synchronizeStart(player, start, returning, 1f);
	}

	public static void synchronizeStart(class_1657 player, long start, boolean returning, float rate) {
		var state = STATES.get(player);
		// Identical updates are ignored, so repeated packets neither reset last nor retrigger
		// method_18382.
		if (state != null && state.start == start && state.returning == returning
				&& state.rate == (returning ? 1f : rate)) return;
		var synced = new State(start);
		synced.returning = returning;
		synced.rate = returning ? 1f : rate;
		// last is rebuilt from the elapsed time here, so cues are not replayed after a
		// mid-animation sync.
		synced.last = (int) ((player.method_37908().method_8510() - start) * synced.rate);
		synced.growth = bodyGrowth(returning ? -1 - synced.last : synced.last);
		STATES.put(player, synced);
		player.method_18382();
	}

	/**
	 * Cases are checked in order: no power, autonomous, returning, inactive, then active. An
	 * earlier match returns before later cases can alter state.
	 */
	public static void update(class_1657 player, boolean active) {
		var state = STATES.get(player);
		if (!(player.method_5805() && !player.method_7325() && !HulkLife.regenerating(player)
				&& HulkLife.hasPower(player))) {
			if (STATES.remove(player) != null) player.method_18382();
			return;
		}
		// Autonomous players are pinned at full form, which also cancels any return.
		if (HulkLife.autonomous(player) && !InnerWorld.active(player)) {
			if (state == null || state.returning || age(player, 0f) < DURATION) sync(player, DURATION);
			return;
		}
		if (state != null && state.returning) {
			if (HulkLife.autonomous(player)) {
				sync(player, DURATION);
				return;
			}
			// A request to transform during a return is cleared on the server and not started.
			if (active && !player.method_37908().field_9236) HulkLife.setForm(player, false);
			float age = player.method_37908().method_8510() - state.start;
			// After 90 ticks the return ends and the state is dropped.
			if (age >= RETURN_DURATION) {
				STATES.remove(player);
				player.method_18382();
				return;
			}
			float target = bodyGrowth(-1f - age);
			if (state.growth != target) {
				state.growth = target;
				player.method_18382();
			}
			// The next three calls are the same ones applied while locked during a forward
			// transform.
			player.method_18799(class_243.field_1353);
			player.field_6017 = 0f;
			player.method_5728(false);
			return;
		}
		if (!active) {
			// Only a finished transformation plays a reverse animation; an interrupted one is
			// dropped at once.
			if (state != null && age(player, 0f) >= DURATION) {
				var reverse = new State(player.method_37908().method_8510());
				reverse.returning = true;
				reverse.growth = 1f;
				STATES.put(player, reverse);
				if (player instanceof class_3222 server) {
					Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> server),
							new Sync(player.method_5628(), reverse.start, true));
					sound(player, class_3417.field_14726, 0.65f, 0.75f);
				}
			} else if (STATES.remove(player) != null) {
				player.method_18382();
			}
			return;
		}
		if (state == null) {
			// The rate is chosen only on the server; a state created on the client keeps rate 1
			// until a Sync replaces it.
			state = new State(player.method_37908().method_8510());
			STATES.put(player, state);
			if (player instanceof class_3222 server) {
				state.rate = HulkMood.transformRate(server);
				Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> server),
						new Sync(player.method_5628(), state.start, false, state.rate));
			}
		}
		float raw = age(player, 0f);
		int age = (int) raw;
		if (locked(player)) {
			player.method_18799(class_243.field_1353);
			player.field_6017 = 0f;
			player.method_5728(false);
		}
		float growth = bodyGrowth(raw);
		if (state.growth != growth) {
			state.growth = growth;
			player.method_18382();
		}
		// Server-side cues fire once when the age crosses each threshold.
		if (!player.method_37908().field_9236 && age != state.last) {
			if (state.last < 0) sound(player, class_3417.field_38068, 0.6f, 0.85f);
			for (int i = 0; i < BEATS.length; i++) {
				if (state.last < BEATS[i] && age >= BEATS[i]) {
					sound(player, class_3417.field_38068, 0.7f + 0.1f * i, 0.82f - 0.05f * i);
				}
			}
			if (state.last < 18 && age >= 18) sound(player, class_3417.field_14983, 0.8f, 0.65f);
			if (state.last < 60 && age >= 60) tearArmor(player);
			if (state.last < 86 && age >= 86) {
				sound(player, TalveVik.ROAR.get(), 1f, 1f);
				sound(player, TalveVik.STOMP_IMPACT.get(), 1.2f, 0.85f);
			}
			if (state.last < 66 && age >= 66) sound(player, class_3417.field_15233, 0.8f, 0.65f);
		}
		state.last = age;
	}

	/**
	 * Clears every non-empty slot of one slot type. The server first spawns 14 particles from a
	 * copy of each stack.
	 */
	static void tearArmor(class_1657 player) {
		boolean torn = false;
		for (class_1304 slot : class_1304.values()) {
			if (slot.method_5925() != class_1304.class_1305.field_6178) continue;
			class_1799 stack = player.method_6118(slot);
			if (stack.method_7960()) continue;
			if (player instanceof class_3222 server) {
				server.method_51469().method_14199(new class_2392(class_2398.field_11218, stack.method_7972()),
						player.method_23317(), player.method_23318() + player.method_17682() * 0.6, player.method_23321(),
						14, 0.45d, 0.65d, 0.45d, 0.13d);
			}
			player.method_5673(slot, class_1799.field_8037);
			torn = true;
		}
		if (torn) {
			player.method_31548().method_5431();
			player.field_7512.method_7623();
			sound(player, class_3417.field_15075, 1f, 0.75f);
		}
		sound(player, class_3417.field_14983, 0.8f, 0.6f);
	}

	private static void sound(class_1657 player, class_3414 sound, float volume, float pitch) {
		player.method_37908().method_8396(null, player.method_24515(), sound, class_3419.field_15248, volume, pitch);
	}

	public static void remove(class_1657 player) {
		STATES.remove(player);
	}

	public static void clear(boolean client) {
		// Iterating a synchronizedMap's key set needs a manual lock on the map.
		synchronized (STATES) {
			STATES.keySet().removeIf(player -> player.method_37908().field_9236 == client);
		}
	}

	@SubscribeEvent
	public static void tracking(PlayerEvent.StartTracking event) {
		if (event.getEntity() instanceof class_3222 player && event.getTarget() instanceof class_1657 target
				&& STATES.containsKey(target)) {
			Combat.NET.send(PacketDistributor.PLAYER.with(() -> player),
					new Sync(target.method_5628(), STATES.get(target).start, STATES.get(target).returning,
							STATES.get(target).rate));
		}
	}

	static final class State {
		long start;
		/**
		 * -1 means no tick has been processed yet; update uses it to play the opening cue.
		 */
		int last = -1;
		float growth;
		float rate = 1f;
		boolean returning;

		State(long start) {
			this.start = start;
		}
	}

	public record Sync(int entity, long started, boolean returning, float rate) {
		/**
		 * Uses a rate of 1, which synchronizeStart also enforces for returns.
		 */
		public Sync(int entity, long started, boolean returning) {
			this(entity, started, returning, 1f);
		}
	}
}
