/*
 * Runs the armoured form's server-side melee combos. Clients send a Request with a side and an id.
 * request() either starts a swing or buffers one input near the end of the current swing. The
 * per-tick handler applies each move's effect once its impact tick is reached, then starts any
 * buffered input. Per-player State in STATES records the current move, its start tick, the recent
 * L/R inputs and the targets already struck, so each swing damages a target at most once. Every
 * started swing is broadcast as a Visual that clients pass to the replaceable show consumer.
 */
package com.talvevik.juggernaut;

import com.talvevik.Combat;
import com.talvevik.TalveVik;
import com.talvevik.MeleeReach;
import com.talvevik.PowerClash;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2743;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_5134;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class JuggernautCombat {

	/**
	 * Move indices into DURATION, IMPACT and DAMAGE, and the value carried in Visual.move.
	 */
	public static final int JAB = 0, HAMMER = 1, UPPERCUT = 2, RAM = 3;
	/**
	 * Ticks after a swing ends during which the next input still extends the chain; a longer pause
	 * resets it.
	 */
	public static final int COMBO_GAP = 12;
	/**
	 * Extra ticks added after a finisher before another swing may start.
	 */
	public static final int RECOVER = 14;

	/**
	 * Total swing length in ticks, indexed by move constant.
	 */
	static final int[] DURATION = {15, 26, 22, 24};
	/**
	 * Tick offset from the swing's start at which the tick handler resolves the hit, once per
	 * swing. For RAM, reaching this tick only sets the flag, because its damage is dealt during
	 * the dash.
	 */
	static final int[] IMPACT = {7, 13, 10, 8};
	/**
	 * Base damage, multiplied by JuggernautMoves.power at each hit.
	 */
	static final float[] DAMAGE = {15f, 27f, 25f, 22f};

	/**
	 * Client-side hook for Visual packets; the default does nothing until a client assigns its
	 * own.
	 */
	public static Consumer<Visual> show = v -> { };
	private static final int PROTOCOL = 1;

	/**
	 * Both acceptance predicates require the peer's version string to equal PROTOCOL's.
	 */
	public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
			new class_2960("talvevik", "juggernaut"), () -> String.valueOf(PROTOCOL),
			String.valueOf(PROTOCOL)::equals, String.valueOf(PROTOCOL)::equals);

	private JuggernautCombat() {
	}

	/**
	 * Plain HashMap keyed by player UUID, read and written from request() via consumerMainThread
	 * and from the tick handler.
	 */
	static final Map<UUID, State> STATES = new HashMap<>();

	public record Request(boolean right, int id) {
	}

	public record Visual(int entity, int move, boolean right, int id) {
	}

	static final class State {

		/**
		 * Starts far in the past so a fresh State counts as idle: end is -100 + 15 = -85, so the
		 * first request starts at once.
		 */
		long started = -100;
		/**
		 * Earliest tick a new swing may begin; 0 after a jab means no extra wait.
		 */
		long ready;
		int move = JAB;
		int id;
		boolean right;
		boolean hit;
		/**
		 * Recent L/R inputs; start() trims it to at most two characters.
		 */
		String chain = "";
		final Set<UUID> victims = new HashSet<>();
		/**
		 * At most one buffered input, started by the tick handler once the swing and the recovery
		 * are over.
		 */
		Request queued;
	}

	public static void register() {
		// Message id 0 goes client to server; the encoder writes fields in the order the decoder
		// reads them back.
		NET.messageBuilder(Request.class, 0, NetworkDirection.PLAY_TO_SERVER).encoder((m, b) -> {
			b.writeBoolean(m.right());
			b.method_10804(m.id());
		}).decoder(b -> new Request(b.readBoolean(), b.method_10816()))
				.consumerMainThread((m, c) -> {
					// A missing sender drops the request, but the packet is still marked handled.
					class_3222 sender = c.get().getSender();
					if (sender != null) request(sender, m);
					c.get().setPacketHandled(true);
				}).add();
		// Message id 1 goes server to client, carrying the entity, move, side and id from start().
		NET.messageBuilder(Visual.class, 1, NetworkDirection.PLAY_TO_CLIENT)
				.encoder((v, b) -> {
					b.method_10804(v.entity());
					b.method_10804(v.move());
					b.writeBoolean(v.right());
					b.method_10804(v.id());
				})
				.decoder(b -> new Visual(b.method_10816(), b.method_10816(), b.readBoolean(),
						b.method_10816()))
				.consumerMainThread((v, c) -> {
					show.accept(v);
					c.get().setPacketHandled(true);
				}).add();
		JuggernautMoves.register();
	}

	public static void send(boolean right, int id) {
		NET.sendToServer(new Request(right, id));
	}

	public static int duration(int move) {
		return DURATION[move];
	}

	/**
	 * Only the last three inputs count. For example, "RLR" gives HAMMER, "LLRL" ends in "LRL" and
	 * also gives HAMMER, and "LR" is too short, so it gives JAB.
	 */
	public static int finisher(String chain) {
		if (chain.length() < 3) return JAB;
		return switch (chain.substring(chain.length() - 3)) {
			case "LLL" ->
					RAM;
			case "RRR" ->
					UPPERCUT;
			case "LRL", "RLR" ->
					HAMMER;
			default ->
					JAB;
		};
	}

	public static boolean canAttack(class_1657 p) {
		if (!p.method_5805() || p.method_7325() || !Juggernaut.form(p) || p.method_5765() || p.method_5681())
			return false;
		// On the logical client the clientBusy predicate is used; on the server,
		// JuggernautMoves.busy decides.
		return p.method_37908().field_9236 ? !JuggernautMoves.clientBusy.test(p) : !JuggernautMoves.busy(p);
	}

	static boolean attacking(class_3222 p, long now) {
		State s = STATES.get(p.method_5667());
		// True while the current move's duration has not elapsed since it started.
		return s != null && now - s.started < DURATION[s.move];
	}

	static void request(class_3222 p, Request m) {
		if (!canAttack(p)) return;
		// Runs for every request that passes canAttack, even one that is then buffered or dropped.
		PowerClash.swing(p);
		long now = p.method_37908().method_8510();
		State s = STATES.computeIfAbsent(p.method_5667(), id -> new State());
		// Example: a jab started at tick 100 ends at 115. A request at 111 is 4 ticks early and is
		// queued, while one at 109 is 6 ticks early and is dropped. After a finisher, ready can
		// lie past end, so end - now is negative and the input is queued.
		long end = s.started + DURATION[s.move];
		// buffer one input that arrives during the last few ticks of the current swing
		if (now >= end && now >= s.ready) start(p, s, m, now);
		else if (end - now <= 5 && s.queued == null) s.queued = m;
	}

	static void start(class_3222 p, State s, Request m, long now) {
		// Example: a jab ended at 115 and input arrives at 128, a gap of 13, which exceeds
		// COMBO_GAP, so the chain restarts.
		if (now - (s.started + DURATION[s.move]) > COMBO_GAP) s.chain = "";
		s.chain += m.right() ? "R" : "L";
		// Example: chain "LL" plus a new "L" becomes "LLL", which gives RAM; the chain is then
		// cleared so the next combo starts fresh.
		int finisher = finisher(s.chain);
		if (finisher != JAB) s.chain = "";
		// only the last two inputs matter for the next finisher
		if (s.chain.length() > 2) s.chain = s.chain.substring(s.chain.length() - 2);
		s.move = finisher;
		s.right = m.right();
		s.started = now;
		s.hit = false;
		s.id = m.id();
		s.victims.clear();
		s.queued = null;
		// Example: a HAMMER started at 200 blocks new swings until 200 + 26 + 14 = 240.
		s.ready = finisher == JAB ? 0 : now + DURATION[finisher] + RECOVER;
		// Sent to every client tracking the player and to the player too.
		NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
				new Visual(p.method_5628(), finisher, m.right(), m.id()));
		// Finishers play a lower pitch, and both pitches are scaled by 0.6.
		float pitch = finisher == JAB ? 1.05f : 0.7f;
		p.method_37908().method_8396(null, p.method_24515(), class_3417.field_14706,
				class_3419.field_15248, 0.5f, pitch * 0.6f);
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent e) {
		// Acts only at the end phase and only for server-side players.
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof class_3222 p)) return;
		State s = STATES.get(p.method_5667());
		if (s == null) return;
		// Losing the ability to attack, including being busy with another move, discards the whole
		// State along with the chain and any queued input.
		if (!canAttack(p)) {
			STATES.remove(p.method_5667());
			return;
		}
		long now = p.method_37908().method_8510();
		long age = now - s.started;
		// RAM dashes during ticks 5 to 12 along the horizontal look direction at 1.15 per tick,
		// never adding upward speed. It sets the same flag push() sets on targets, and each tick
		// it sweeps a box grown by 0.6 and shifted 1.2 ahead.
		if (s.move == RAM && age >= 5 && age < 13) {
			class_243 d = p.method_5720().method_18805(1, 0, 1).method_1029();
			p.method_18800(d.field_1352 * 1.15, Math.min(p.method_18798().field_1351, 0.0),
					d.field_1350 * 1.15);
			p.field_6037 = true;
			hit(p, s, p.method_5829().method_1014(0.6).method_18804(d.method_1021(1.2)), d);
		}
		// The hit flag limits this to once per swing; RAM matches neither branch.
		if (!s.hit && age >= IMPACT[s.move]) {
			s.hit = true;
			if (s.move == JAB || s.move == UPPERCUT) punch(p, s);
			if (s.move == HAMMER) hammer(p, s);
		}
		// A buffered input waits both for the swing's end and for ready.
		if (s.queued != null && age >= DURATION[s.move] && now >= s.ready) start(p, s, s.queued, now);
	}

	/**
	 * Excludes the attacker, targets failing the liveness checks, and mobs tamed by the attacker.
	 * Players are hit only when both server-side player checks pass.
	 */
	static boolean eligible(class_3222 p, class_1309 t) {
		if (t == p || !t.method_5805() || t.method_7325() || p.method_5722(t)) return false;
		if (t instanceof class_1321 tamed && p.method_5667().equals(tamed.method_6139())) return false;
		return !(t instanceof class_1657 pl) || (p.field_13995.method_3852() && p.method_7256(pl));
	}

	/**
	 * True only when the ray-cast between the two points reports the field_1333 result type.
	 */
	static boolean visible(class_3222 p, class_243 from, class_243 to) {
		return p.method_37908().method_17742(new class_3959(from, to,
				class_3959.class_3960.field_17558,
				class_3959.class_242.field_1348, p)).method_17783() == class_239.class_240.field_1333;
	}

	/**
	 * MeleeReach.query gathers candidates within a reach of 4.9, and MeleeReach.hit then confirms
	 * each candidate against the eye, the fist point and the low point.
	 */
	static void punch(class_3222 p, State s) {
		class_243 eye = p.method_33571();
		class_243 look = p.method_5720();
		class_243 fist = eye.method_1031(0, -1.3, 0);
		double reach = 4.9;
		boolean any = false;
		class_243 low = MeleeReach.low(p, 0.45);
		for (class_1309 t : p.method_37908().method_18467(class_1309.class, MeleeReach.query(eye, low, look, reach, 1.1))) {
			if (!eligible(p, t) || s.victims.contains(t.method_5667())) continue;
			class_243 c = t.method_5829().method_1005();
			if (MeleeReach.hit(p, t, look, reach, 1.1, 2.4, eye, fist, low) == null) continue;
			// If the damage call returns false, the target gets no knockback or effects and is not
			// added to victims.
			if (!t.method_5643(p.method_48923().method_48802(p), DAMAGE[s.move] * JuggernautMoves.power(p))) continue;
			s.victims.add(t.method_5667());
			// Example: an attribute value of 0.4 gives resist 0.6, so the knockback is scaled to
			// 60%.
			double resist = 1.0 - t.method_26825(class_5134.field_23718);
			// An uppercut keeps 20% of the target's horizontal speed and adds a lift of 1.05 *
			// resist plus a small push along the look direction.
			if (s.move == UPPERCUT)
				t.method_18799(t.method_18798().method_18805(0.2, 0, 0.2)
						.method_1031(look.field_1352 * 0.25 * resist, 1.05 * resist, look.field_1350 * 0.25 * resist));
			else t.method_6005(0.75, -look.field_1352, -look.field_1350);
			push(t);
			// The effect lands where the line from the fist crosses the target's box, falling back
			// to the box centre.
			Combat.impact(p, t.method_5628(),
					t.method_5829().method_992(fist, fist.method_1019(look.method_1021(reach + 2)))
							.orElse(c), s.move != JAB);
			any = true;
		}
		sound(p, any, s.move != JAB);
		// On a miss, a light effect is placed 2.8 blocks ahead of the fist.
		if (!any) Combat.impact(p, -1, fist.method_1019(look.method_1021(2.8)), false);
	}

	/**
	 * Strikes a box centred 2.4 blocks ahead on the horizontal facing, with half-extents of 2.6,
	 * 1.8 and 2.6. Each target also needs an unobstructed line from the eye to its centre.
	 */
	static void hammer(class_3222 p, State s) {
		class_243 fwd = p.method_5720().method_18805(1, 0, 1).method_1029();
		class_243 c = p.method_19538().method_1019(fwd.method_1021(2.4));
		boolean any = false;
		for (class_1309 t : p.method_37908().method_18467(class_1309.class,
				new class_238(c, c).method_1009(2.6, 1.8, 2.6)))
			if (eligible(p, t) && !s.victims.contains(t.method_5667())
					&& visible(p, p.method_33571(), t.method_5829().method_1005())) {
				if (!t.method_5643(p.method_48923().method_48802(p), DAMAGE[HAMMER] * JuggernautMoves.power(p)))
					continue;
				s.victims.add(t.method_5667());
				double resist = 1.0 - t.method_26825(class_5134.field_23718);
				// Knockback points horizontally away from the attacker.
				class_243 outward = t.method_19538().method_1020(p.method_19538())
						.method_18805(1, 0, 1).method_1029();
				t.method_18800(outward.field_1352 * 0.7 * resist, 0.55 * resist, outward.field_1350 * 0.7 * resist);
				push(t);
				Combat.impact(p, t.method_5628(), t.method_5829().method_1005(), true);
				any = true;
			}
		// The ground effect and both sounds play whether or not anything was hit.
		Combat.impact(p, -1, c.method_1031(0, 0.2, 0), true);
		p.method_37908().method_8396(null, p.method_24515(), TalveVik.SEISMIC_IMPACT.get(),
				class_3419.field_15248, 1f, 0.9f);
		p.method_37908().method_8396(null, p.method_24515(), TalveVik.STOMP_CRUMBLE.get(),
				class_3419.field_15248, 0.7f, 1f);
		sound(p, any, true);
	}

	/**
	 * Called on every dash tick; victims stops one target from being struck twice, and each new
	 * victim plays its own impact sound.
	 */
	static void hit(class_3222 p, State s, class_238 box, class_243 d) {
		for (class_1309 t : p.method_37908().method_18467(class_1309.class, box))
			if (eligible(p, t) && !s.victims.contains(t.method_5667())) {
				if (!t.method_5643(p.method_48923().method_48802(p), DAMAGE[RAM] * JuggernautMoves.power(p)))
					continue;
				s.victims.add(t.method_5667());
				double resist = 1.0 - t.method_26825(class_5134.field_23718);
				t.method_18800(d.field_1352 * 2.1 * resist, 0.45 * resist, d.field_1350 * 2.1 * resist);
				push(t);
				Combat.impact(p, t.method_5628(), t.method_5829().method_1005(), true);
				sound(p, true, true);
			}
	}

	/**
	 * Sets the velocity-change flag and, for server players, also sends them the velocity packet
	 * directly.
	 */
	static void push(class_1309 t) {
		t.field_6037 = true;
		if (t instanceof class_3222 sp)
			sp.field_13987.method_14364(new class_2743(sp));
	}

	/**
	 * Silent on a miss; heavy hits are louder and lower pitched.
	 */
	static void sound(class_3222 p, boolean hit, boolean heavy) {
		if (!hit) return;
		p.method_37908().method_8396(null, p.method_24515(), TalveVik.PUNCH_IMPACT.get(),
				class_3419.field_15248, heavy ? 1f : 0.55f, heavy ? 0.75f : 1.1f);
		p.method_37908().method_8396(null, p.method_24515(), class_3417.field_14840,
				class_3419.field_15248, 0.7f, 0.55f);
	}

	@SubscribeEvent
	public static void vanilla(AttackEntityEvent e) {
		// Cancels normal attacks while the form is active, so melee damage comes only from this
		// combo system.
		if (Juggernaut.form(e.getEntity())) e.setCanceled(true);
	}
}
