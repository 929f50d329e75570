package com.talvevik.wendigo;

import com.talvevik.MeleeReach;
import com.talvevik.abom.AbomSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_1309;
import net.minecraft.class_5134;
import net.minecraft.class_243;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

/**
 * Close-range strikes: clawed swipes, rake, tail sweep.
 *
 * The hit is decided on the server after a delay (see {@link MeleeReach}),
 * then applies damage, knockback and effects.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class WendigoCombat {
	
	// Attack ids, also sent to clients in WendigoNet.Show
	
	public static final int NONE = 0;
	/** right-arm claw */
	public static final int SWIPE_R = 1;
	/** left-arm claw */
	public static final int SWIPE_L = 2;
	/** heavy rake, always makes the victim bleed */
	public static final int RAKE = 3;
	/** tail sweep around the body */
	public static final int TAIL = 4;
	
	/** Total length of each attack in ticks, indexed by attack id */
	public static final int[] LENGTH = {0, 12, 12, 17, 20};
	/** Tick at which the hit lands, indexed by attack id */
	public static final int[] IMPACT = {0, 5, 5, 9, 9};
	
	/** Damage per attack id */
	static final float[] DAMAGE = {0, 12, 12, 16, 14};
	
	/** Current attack state per entity */
	static final Map<UUID, State> STATES = new HashMap<>();
	
	/**
	 * This requires w.method_5805(), Wendigo.beast and no busy move.
	 */
	static boolean able(class_1309 w) {
		return w.method_5805() && Wendigo.beast(w) && !WendigoMoves.busy(w);
	}
	
	/** True while an attack is in the first 70% of its length. */
	public static boolean attacking(class_1309 attacker, long gte) {
		State st = STATES.get(attacker.method_5667());
		return st != null && st.attack != NONE
				&& gte - st.started < LENGTH[st.attack] * 0.7f;
	}

	private WendigoCombat() {}

	/**
	 * Attack request from a client. Only honored if the player can attack and
	 * the id is a valid strike.
	 */
	static void request(class_3222 p, int attack) {
		// The range check keeps the LENGTH, IMPACT and DAMAGE lookups in bounds and rejects NONE.
		if (able(p) && attack >= SWIPE_R && attack <= TAIL)
			start(p, attack);
	}

	/**
	 * Starts one attack and notifies tracking clients. Shared by the player
	 * key and the wendigo brain.
	 *
	 * Refuses a restart while the previous attack is within 0.62 × LENGTH.
	 */
	static boolean start(class_1309 w, int attack) {
		State st = STATES.computeIfAbsent(w.method_5667(), id -> new State());
		long gte = w.method_37908().method_8510();
		if (st.attack != NONE && gte - st.started < LENGTH[st.attack] * 0.62f)
			return false;

		st.attack = attack;
		st.started = gte;
		// Resetting hit and victims lets the new attack strike the same targets again.
		st.hit = false;
		st.victims.clear();

		WendigoNet.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> w),
				new WendigoNet.Show(w.method_5628(), attack));
		return true;
	}
	
	/**
	 * AI strike: cycles swipe right, swipe left, rake through {@link #start}.
	 */
	public static void startEntity(class_1309 w) {
		// The chain runs 0,1,2,3… and maps to SWIPE_R, SWIPE_L, RAKE, SWIPE_R.
		int attack = STATES.computeIfAbsent(w.method_5667(), id -> new State()).chain++ % 3;
		start(w, attack == 0 ? SWIPE_R : attack == 1 ? SWIPE_L : RAKE);
	}

	/** True when no attack is running. */
	public static boolean ready(class_1309 w) {
		// Unlike attacking, this stays false for the full LENGTH, not just 70%.
		State st = STATES.get(w.method_5667());
		return st == null || st.attack == NONE;
	}

	
	/** Advances the attack state of a non-player entity. */
	public static void tickEntity(class_1309 e) {
		// Only entities that already have a state advance. Players are advanced by the tick event
		// instead.
		State st = STATES.get(e.method_5667());
		if (st != null)
			tickState(e, st);
	}

	/** Drops the attack state. */
	public static void forget(class_1309 e) {
		STATES.remove(e.method_5667());
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent e) {
		// Filtering on END phase and class_3222 makes this run once per server tick.
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof class_3222 p))
			return;
		State st = STATES.get(p.method_5667());
		if (st == null)
			return;
		// Transformation ended or player died — drop the state
		if (!p.method_5805() || !Wendigo.form(p)) {
			STATES.remove(p.method_5667());
			return;
		}
		tickState(p, st);
	}

	static void tickState(class_1309 w, State st) {
		if (st.attack == NONE)
			return;
		long elapsed = w.method_37908().method_8510() - st.started;

		// The whoosh plays 3 ticks before impact: elapsed 2 for swipes and 6 for RAKE and TAIL. It
		// needs an exact match, so it plays once.
		if (elapsed == IMPACT[st.attack] - 3)
			WendigoSkills.play(w, w.method_19538(), AbomSounds.WHOOSH.get(),
					st.attack == TAIL ? 1.5f : 1.1f,
					st.attack == TAIL ? 0.55f : st.attack == RAKE ? 0.75f : 0.9f + w.method_6051().method_43057() * 0.15f);

		// Using >= still strikes if the impact tick itself was skipped. The hit flag keeps it to
		// one strike per attack.
		if (!st.hit && elapsed >= IMPACT[st.attack]) {
			st.hit = true;
			strike(w, st);
		}
		// Attack state clears only after the full LENGTH, which is later than the restart window.
		if (elapsed >= LENGTH[st.attack])
			st.attack = NONE;
	}

	/** The tail hits everything around once and knocks it outward, sideways and up. */
	static void tail(class_1309 self, State st) {
		float sc = Wendigo.size(self);
		float yaw = self.method_36454() * ((float) Math.PI / 180f);
		class_243 back = new class_243(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
		class_243 origin = self.method_19538();
		double range = 4.6 * sc;
		boolean any = false;
		for (class_1309 v : WendigoSkills.around(self, origin, range, 3 * sc)) {
			if (st.victims.contains(v.method_5667()))
				continue;
			class_243 out = WendigoSkills.flat(v.method_19538().method_1020(origin));
			// A victim standing exactly on the origin has no outward direction, so the reversed
			// back vector is used instead.
			if (out.method_1027() < 0.0001)
				out = back.method_1021(-1);
			// A victim is recorded only if claw succeeds, so rejected targets do not block later
			// checks.
			if (!WendigoSkills.claw(self, v, DAMAGE[TAIL]))
				continue;
			st.victims.add(v.method_5667());
			// At least 30% of the knockback always applies
			double keep = Math.max(0.3, 1 - v.method_26825(class_5134.field_23718));
			class_243 side = new class_243(-out.field_1350, 0, out.field_1352);
			// Velocity is replaced, not added to.
			v.method_18799(out.method_1021(0.95).method_1019(side.method_1021(0.55)).method_1031(0, 0.42, 0).method_1021(keep));
			WendigoSkills.push(v);
			WendigoSkills.fx(self, 22, v.method_19538().method_1031(0, v.method_17682() * 0.5, 0),
					1, (float) out.field_1352, (float) out.field_1350, WendigoSkills.groundId(self, v.method_19538()));
			any = true;
		}
		if (any) {
			WendigoSkills.play(self, self.method_19538(), AbomSounds.HEAVY.get(), 1.5f, 0.8f);
			WendigoSkills.play(self, self.method_19538(), AbomSounds.PUNCH.get(), 1.1f, 0.7f);
			WendigoMoves.feed(self, 3f);
		}
	}

	/** One reach query per attack; each victim is hit once. */
	static void strike(class_1309 self, State st) {
		if (st.attack == TAIL) {
			tail(self, st);
			return;
		}
		float sc = Wendigo.size(self);
		class_243 origin = self.method_33571();
		class_243 aim = self.method_5720();
		class_243 anchor = self.method_19538().method_1031(0, 2.0 * sc, 0);
		class_243 left = MeleeReach.low(self, 0.4);
		double range = 4.4 * sc;
		double cone = 1.35 * sc;
		float damage = DAMAGE[st.attack];
		class_243 out = WendigoSkills.flat(aim);
		boolean any = false;
		for (class_1309 v : self.method_37908().method_18467(class_1309.class,
				MeleeReach.query(origin, left, aim, range, cone))) {
			if (!WendigoSkills.eligible(self, v) || st.victims.contains(v.method_5667()))
				continue;
			class_243 hit = MeleeReach.hit(self, v, aim, range, cone, 2.6 * sc, origin, anchor, left);
			if (hit == null || !WendigoSkills.claw(self, v, damage))
				continue;
			st.victims.add(v.method_5667());
			double keep = 1 - v.method_26825(class_5134.field_23718);
			// SWIPE_R and SWIPE_L push the victim to opposite sides.
			class_243 side = new class_243(-out.field_1350, 0, out.field_1352).method_1021(st.attack == SWIPE_R ? 1 : -1);
			if (st.attack == RAKE) {
				// Rake drags the victim forward
				v.method_18799(v.method_18798().method_18805(0.4, 0.0, 0.4).method_1019(out.method_1021(0.55 * keep))
						.method_1031(0, 0.25 * keep, 0));
			} else {
				// Swing pushes sideways and slightly along look direction
				v.method_18799(out.method_1021(0.5).method_1019(side.method_1021(0.55))
						.method_1031(0, 0.3, 0).method_1021(keep));
			}
			WendigoSkills.push(v);

			// The rake always makes the victim bleed, swipes with a 35% chance
			if (st.attack == RAKE || self.method_6051().method_43057() < 0.35f)
				WendigoSkills.bleed(v, st.attack == RAKE ? 100 : 60, 0);

			class_243 strike = st.attack == RAKE ? new class_243(0, -1, 0)
					: side.method_1021(-1).method_1031(0, st.attack == SWIPE_R ? -0.35 : 0.35, 0);
			WendigoSkills.fx(self, 1,
					hit, st.attack == RAKE ? 1.1f : 0.75f, (float) strike.field_1352, (float) strike.field_1350,
					st.attack == RAKE ? 1 : 0);
			any = true;
		}
		if (any) {
			WendigoSkills.play(self, self.method_19538(), WendigoSounds.CLAW.get(), 1.3f, 0.9f + self.method_6051().method_43057() * 0.15f);
			WendigoSkills.play(self, self.method_19538(), AbomSounds.TEAR.get(), 0.8f, 1.05f);
			WendigoMoves.feed(self, 3f);
		}
	}
	
	@SubscribeEvent
	public static void vanilla(AttackEntityEvent e) {
		// Vanilla attacks are cancelled while in form, so only these strikes deal melee damage.
		if (Wendigo.form(e.getEntity()))
			e.setCanceled(true);
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
		STATES.remove(e.getEntity().method_5667());
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent e) {
		STATES.clear();
	}
	
	static final class State {
		/** running attack id, {@link #NONE} when idle */
		int attack = NONE;
		/** counts AI attacks to cycle 1→2→3 */
		int chain;
		/**
		 * -100 keeps any restart check clear until a first attack sets a real start.
		 */
		long started = -100;
		boolean hit;
		final Set<UUID> victims = new HashSet<>();
	}
	
}
