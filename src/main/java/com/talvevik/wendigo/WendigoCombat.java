package com.talvevik.wendigo;

import com.talvevik.MeleeReach;
import com.talvevik.abom.AbomSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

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
	 * This requires w.m_6084_(), Wendigo.beast and no busy move.
	 */
	static boolean able(LivingEntity w) {
		return w.m_6084_() && Wendigo.beast(w) && !WendigoMoves.busy(w);
	}
	
	/** True while an attack is in the first 70% of its length. */
	public static boolean attacking(LivingEntity attacker, long gte) {
		State st = STATES.get(attacker.m_20148_());
		return st != null && st.attack != NONE
				&& gte - st.started < LENGTH[st.attack] * 0.7f;
	}

	private WendigoCombat() {}

	/**
	 * Attack request from a client. Only honored if the player can attack and
	 * the id is a valid strike.
	 */
	static void request(ServerPlayer p, int attack) {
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
	static boolean start(LivingEntity w, int attack) {
		State st = STATES.computeIfAbsent(w.m_20148_(), id -> new State());
		long gte = w.m_9236_().m_46467_();
		if (st.attack != NONE && gte - st.started < LENGTH[st.attack] * 0.62f)
			return false;

		st.attack = attack;
		st.started = gte;
		// Resetting hit and victims lets the new attack strike the same targets again.
		st.hit = false;
		st.victims.clear();

		WendigoNet.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> w),
				new WendigoNet.Show(w.m_19879_(), attack));
		return true;
	}
	
	/**
	 * AI strike: cycles swipe right, swipe left, rake through {@link #start}.
	 */
	public static void startEntity(LivingEntity w) {
		// The chain runs 0,1,2,3… and maps to SWIPE_R, SWIPE_L, RAKE, SWIPE_R.
		int attack = STATES.computeIfAbsent(w.m_20148_(), id -> new State()).chain++ % 3;
		start(w, attack == 0 ? SWIPE_R : attack == 1 ? SWIPE_L : RAKE);
	}

	/** True when no attack is running. */
	public static boolean ready(LivingEntity w) {
		// Unlike attacking, this stays false for the full LENGTH, not just 70%.
		State st = STATES.get(w.m_20148_());
		return st == null || st.attack == NONE;
	}

	
	/** Advances the attack state of a non-player entity. */
	public static void tickEntity(LivingEntity e) {
		// Only entities that already have a state advance. Players are advanced by the tick event
		// instead.
		State st = STATES.get(e.m_20148_());
		if (st != null)
			tickState(e, st);
	}

	/** Drops the attack state. */
	public static void forget(LivingEntity e) {
		STATES.remove(e.m_20148_());
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent e) {
		// Filtering on END phase and ServerPlayer makes this run once per server tick.
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p))
			return;
		State st = STATES.get(p.m_20148_());
		if (st == null)
			return;
		// Transformation ended or player died — drop the state
		if (!p.m_6084_() || !Wendigo.form(p)) {
			STATES.remove(p.m_20148_());
			return;
		}
		tickState(p, st);
	}

	static void tickState(LivingEntity w, State st) {
		if (st.attack == NONE)
			return;
		long elapsed = w.m_9236_().m_46467_() - st.started;

		// The whoosh plays 3 ticks before impact: elapsed 2 for swipes and 6 for RAKE and TAIL. It
		// needs an exact match, so it plays once.
		if (elapsed == IMPACT[st.attack] - 3)
			WendigoSkills.play(w, w.m_20182_(), (SoundEvent) AbomSounds.WHOOSH.get(),
					st.attack == TAIL ? 1.5f : 1.1f,
					st.attack == TAIL ? 0.55f : st.attack == RAKE ? 0.75f : 0.9f + w.m_217043_().m_188501_() * 0.15f);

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
	static void tail(LivingEntity self, State st) {
		float sc = Wendigo.size(self);
		float yaw = self.m_146908_() * ((float) Math.PI / 180f);
		Vec3 back = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
		Vec3 origin = self.m_20182_();
		double range = 4.6 * sc;
		boolean any = false;
		for (LivingEntity v : WendigoSkills.around(self, origin, range, 3 * sc)) {
			if (st.victims.contains(v.m_20148_()))
				continue;
			Vec3 out = WendigoSkills.flat(v.m_20182_().m_82546_(origin));
			// A victim standing exactly on the origin has no outward direction, so the reversed
			// back vector is used instead.
			if (out.m_82556_() < 0.0001)
				out = back.m_82490_(-1);
			// A victim is recorded only if claw succeeds, so rejected targets do not block later
			// checks.
			if (!WendigoSkills.claw(self, v, DAMAGE[TAIL]))
				continue;
			st.victims.add(v.m_20148_());
			// At least 30% of the knockback always applies
			double keep = Math.max(0.3, 1 - v.m_21133_(Attributes.f_22278_));
			Vec3 side = new Vec3(-out.f_82481_, 0, out.f_82479_);
			// Velocity is replaced, not added to.
			v.m_20256_(out.m_82490_(0.95).m_82549_(side.m_82490_(0.55)).m_82520_(0, 0.42, 0).m_82490_(keep));
			WendigoSkills.push(v);
			WendigoSkills.fx(self, 22, v.m_20182_().m_82520_(0, v.m_20206_() * 0.5, 0),
					1, (float) out.f_82479_, (float) out.f_82481_, WendigoSkills.groundId(self, v.m_20182_()));
			any = true;
		}
		if (any) {
			WendigoSkills.play(self, self.m_20182_(), (SoundEvent) AbomSounds.HEAVY.get(), 1.5f, 0.8f);
			WendigoSkills.play(self, self.m_20182_(), (SoundEvent) AbomSounds.PUNCH.get(), 1.1f, 0.7f);
			WendigoMoves.feed(self, 3f);
		}
	}

	/** One reach query per attack; each victim is hit once. */
	static void strike(LivingEntity self, State st) {
		if (st.attack == TAIL) {
			tail(self, st);
			return;
		}
		float sc = Wendigo.size(self);
		Vec3 origin = self.m_146892_();
		Vec3 aim = self.m_20154_();
		Vec3 anchor = self.m_20182_().m_82520_(0, 2.0 * sc, 0);
		Vec3 left = MeleeReach.low(self, 0.4);
		double range = 4.4 * sc;
		double cone = 1.35 * sc;
		float damage = DAMAGE[st.attack];
		Vec3 out = WendigoSkills.flat(aim);
		boolean any = false;
		for (LivingEntity v : self.m_9236_().m_45976_(LivingEntity.class,
				MeleeReach.query(origin, left, aim, range, cone))) {
			if (!WendigoSkills.eligible(self, v) || st.victims.contains(v.m_20148_()))
				continue;
			Vec3 hit = MeleeReach.hit(self, v, aim, range, cone, 2.6 * sc, origin, anchor, left);
			if (hit == null || !WendigoSkills.claw(self, v, damage))
				continue;
			st.victims.add(v.m_20148_());
			double keep = 1 - v.m_21133_(Attributes.f_22278_);
			// SWIPE_R and SWIPE_L push the victim to opposite sides.
			Vec3 side = new Vec3(-out.f_82481_, 0, out.f_82479_).m_82490_(st.attack == SWIPE_R ? 1 : -1);
			if (st.attack == RAKE) {
				// Rake drags the victim forward
				v.m_20256_(v.m_20184_().m_82542_(0.4, 0.0, 0.4).m_82549_(out.m_82490_(0.55 * keep))
						.m_82520_(0, 0.25 * keep, 0));
			} else {
				// Swing pushes sideways and slightly along look direction
				v.m_20256_(out.m_82490_(0.5).m_82549_(side.m_82490_(0.55))
						.m_82520_(0, 0.3, 0).m_82490_(keep));
			}
			WendigoSkills.push(v);

			// The rake always makes the victim bleed, swipes with a 35% chance
			if (st.attack == RAKE || self.m_217043_().m_188501_() < 0.35f)
				WendigoSkills.bleed(v, st.attack == RAKE ? 100 : 60, 0);

			Vec3 strike = st.attack == RAKE ? new Vec3(0, -1, 0)
					: side.m_82490_(-1).m_82520_(0, st.attack == SWIPE_R ? -0.35 : 0.35, 0);
			WendigoSkills.fx(self, 1,
					hit, st.attack == RAKE ? 1.1f : 0.75f, (float) strike.f_82479_, (float) strike.f_82481_,
					st.attack == RAKE ? 1 : 0);
			any = true;
		}
		if (any) {
			WendigoSkills.play(self, self.m_20182_(), (SoundEvent) WendigoSounds.CLAW.get(), 1.3f, 0.9f + self.m_217043_().m_188501_() * 0.15f);
			WendigoSkills.play(self, self.m_20182_(), (SoundEvent) AbomSounds.TEAR.get(), 0.8f, 1.05f);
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
		STATES.remove(e.getEntity().m_20148_());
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
