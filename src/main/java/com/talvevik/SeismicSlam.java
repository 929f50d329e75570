/*
 * Runs a timed ground-pulse ability for each caster. start checks many conditions and a cooldown
 * kept in persistent data, records a Cast with its start time and center in CASTS, and sends a
 * Sync to trackers. Each END-phase player tick measures elapsed time since start and, on ticks
 * listed in HITS, runs affect, effects and terrain in that order. The cast stops at DURATION, when
 * the caster drifts from center or fails other checks; stop reapplies stun to recorded victims and
 * sends started -1. Event handlers freeze stunned entities and casters and cancel their actions.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4081;
import net.minecraft.class_5134;

/** Seismic slam: a rooted series of ground pulses that stun, damage and break terrain around the caster. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class SeismicSlam {
	/**
	 * Cast length in the units of the method_8510 difference used for elapsed; the last HITS
	 * entry, 92, lies below it, so all 16 pulses fire before 112 ends the cast.
	 */
	public static final int DURATION = 112;
	/**
	 * Added to HulkLife.clock at start and stored as HulkSeismicReady, so a cast at clock 5000
	 * allows the next one at 6200.
	 */
	public static final int COOLDOWN = 1_200;
	/**
	 * Equals terrainRadius at the last impact: 2.5 + 27.5 = 30.
	 */
	public static final int TERRAIN_RADIUS = 30;
	/**
	 * Columns sampled per pulse; each breaks at most one block, so at most 24 blocks per pulse.
	 */
	public static final int TERRAIN_BUDGET = 24;

/**
 * A started value of -1 marks the end of a cast, as sent by stop.
 */
public record Sync(int entity, long started) {}
	/**
	 * Keyed by the caster's UUID; an entry's presence is what casting reports when the world flag
	 * is clear.
	 */
	static final Map<UUID, Cast> CASTS = new HashMap<>();
  /**
   * Runs on the main thread for each received Sync; does nothing until replaced.
   */
  public static Consumer<Sync> receive = m -> {};
  public static Predicate<class_1657> clientCasting = p -> false;

	/**
	 * Binds Sync to message id 6 on Combat.NET, so it must run before any send.
	 */
	public static void register() {
	  Combat.NET.messageBuilder(Sync.class, 6, NetworkDirection.PLAY_TO_CLIENT)
      .encoder((m,b) -> {b.method_10804(m.entity); b.writeLong(m.started);})
      .decoder(b -> new Sync(b.method_10816(), b.readLong()))
      .consumerMainThread((m,c) -> {receive.accept(m); c.get().setPacketHandled(true);})
      .add();
	}
	/**
	 * When the world's field_9236 flag is set, the replaceable clientCasting predicate answers
	 * instead of CASTS.
	 */
	public static boolean casting(class_1657 p) { return p.method_37908().field_9236 ? clientCasting.test(p) : CASTS.containsKey(p.method_5667()); }
	public static boolean stunned(class_1309 e) { return e.method_6059(TalveVik.SEISMIC_STUN.get()); }

	/**
	 * center is fixed at start and anchors every pulse; stunned holds victim UUIDs so add returns
	 * false for repeats and each entity is stunned once per cast.
	 */
	static final class Cast {
		final long started; final class_243 center; final Set<UUID> stunned = new HashSet<>();
		Cast(long started, class_243 center) { this.started = started; this.center = center; }
	}
	public static class Stun extends class_1291 {
		public Stun() { super(class_4081.field_18272, 0xb39b68); method_5566(class_5134.field_23719, "84df5a85-390e-4140-af63-c0c2f31deafa", -1.0D, class_1322.class_1323.field_6331); }
	}

	/**
	 * Returns false with no side effects if any check fails; on success it stores the cast, sets
	 * the cooldown, calls method_5728(false), zeroes velocity and broadcasts the start.
	 */
	static boolean start(class_3222 p) {
		if (GammaStomp.casting(p)) return false;
		if (GroundRip.casting(p)) return false;
		if (StoneGauntlets.casting(p)) return false;
		if (ShoulderBash.casting(p)) return false;
		if (GammaRoar.casting(p) || GammaBomb.casting(p)) return false;
		if (HulkLeap.charging(p)) return false;
		// Read once so the cooldown comparison and the new ready time use the same value.
		long now = HulkLife.clock(p);
		if (SuperiorStrength.busy(p) || BoulderThrow.busy(p) || SuperPunch.casting(p) || !p.method_5805() || p.method_7325()) return false;
		if (!TalveVik.active(p) || !Transformation.ready(p) || !HulkTactics.canStart(p) || stunned(p) || casting(p) || Thunderclap.casting(p) || WallParkour.attached(p) || !p.method_24828() || p.method_5816() || p.method_5765() || now < p.getPersistentData().method_10537("HulkSeismicReady")) return false;
		CASTS.put(p.method_5667(), new Cast(p.method_37908().method_8510(), p.method_19538())); p.getPersistentData().method_10544("HulkSeismicReady", now + COOLDOWN); p.method_5728(false); p.method_18799(class_243.field_1353); send(p, new Sync(p.method_5628(), p.method_37908().method_8510())); return true;
	}
	static void send(class_3222 p, Sync s) { Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), s); }
	/**
	 * A second call finds no entry and sends nothing.
	 */
	static void stop(class_3222 p) { Cast c = CASTS.remove(p.method_5667()); if (c != null) { finish(p, c); send(p, new Sync(p.method_5628(), -1L)); } }
	/**
	 * Recorded victims that still resolve to a living class_1309 get a fresh 100-long stun counted
	 * from the cast's end; others are skipped.
	 */
	static void finish(class_3222 p, Cast c) {
		for (UUID id : c.stunned) if (p.method_51469().method_14190(id) instanceof class_1309 e && e.method_5805()) e.method_6092(new class_1293(TalveVik.SEISMIC_STUN.get(), 100, 0, false, true, true));
	}

	/**
	 * Elapsed times at which pulses fire, indexed by impact 0 to 15; lastPulse relies on the
	 * ascending order.
	 */
	static final int[] HITS = {16, 24, 28, 32, 36, 40, 44, 48, 52, 56, 60, 64, 68, 72, 76, 92};
	/**
	 * Clamps the index: -3 gives 16 and 20 gives 92.
	 */
	static int impactTime(int impact) { return HITS[Math.max(0, Math.min(HITS.length - 1, impact))]; }
	static boolean both(int impact) { return impact == 0 || impact == HITS.length - 1; }
	/**
	 * Exact match only: 28 gives 2, 29 gives -1.
	 */
	static int pulseAt(int elapsed) {
		for (int i = 0; i < HITS.length; i++) if (HITS[i] == elapsed) return i;
		return -1;
	}
	/**
	 * Latest pulse at or before elapsed: 30.5 gives 2, anything below 16 gives -1.
	 */
	static int lastPulse(float elapsed) {
		int out = -1;
		for (int i = 0; i < HITS.length; i++) if (HITS[i] <= elapsed) out = i;
		return out;
	}
	/**
	 * For 30.5 the last pulse is at 28, giving 2.5.
	 */
	static float sinceImpact(float elapsed) {
		int pulse = lastPulse(elapsed);
		return pulse < 0 ? -1 : elapsed - HITS[pulse];
	}
	/**
	 * Reports a pulse only if newer than heardPulse and under 2 past it: elapsed 29 with
	 * heardPulse 1 gives 2, elapsed 30 gives -1.
	 */
	static int audiblePulse(float elapsed, int heardPulse) {
		int pulse = lastPulse(elapsed);
		return pulse < 0 || pulse <= heardPulse || elapsed - HITS[pulse] >= 2 ? -1 : pulse;
	}
	static boolean impact(int elapsed) { return pulseAt(elapsed) >= 0; }

	/**
	 * Besides BerserkBrain.valid, excludes class_1531 instances and players whose
	 * method_31549().field_7480 is set.
	 */
	static boolean validVictim(class_3222 p, class_1309 e) { return BerserkBrain.valid(p, e) && !(e instanceof class_1531) && (!(e instanceof class_1657 player) || !player.method_31549().field_7480); }
	static void affect(class_3222 p, Cast c, int impact) {
		for (class_1309 e : p.method_37908().method_8390(class_1309.class, new class_238(c.center, c.center).method_1014(TERRAIN_RADIUS), v -> validVictim(p, v))) {
			// The box bounds the search; only entities within 10 are stunned or damaged.
			double d = e.method_19538().method_1022(c.center); if (d > TERRAIN_RADIUS) continue;
			// With rage 50 the damage below is 2 × 1.5 × 1.5 = 4.5, dealt on impacts 0, 2, …, 14.
			if (d <= 10 && c.stunned.add(e.method_5667())) e.method_6092(new class_1293(TalveVik.SEISMIC_STUN.get(), 100, 0, false, true, true));
			// Damage scales with rage and only lands on every other pulse.
			if (d <= 10 && impact % 2 == 0) e.method_5643(p.method_48923().method_48802(p), 2.0F * (1.0F + HulkLife.rage(p) / 100.0F) * 1.5F);
		}
	}

	/**
	 * Also needs p.method_7294() and both position checks; the state must fail method_26215 and
	 * method_31709, have an empty fluid per method_15769, and h from method_26214 in 0..5.
	 */
	static boolean breakable(class_3222 p, class_2338 q) {
		class_3218 l = p.method_51469(); if (!p.method_7294() || !l.method_22340(q) || !l.method_8621().method_11952(q)) return false;
		class_2680 s = l.method_8320(q); float h = s.method_26214(l, q);
		return !s.method_26215() && !s.method_31709() && s.method_26227().method_15769() && h >= 0 && h <= 5 && s.method_26216(l, q);
	}
	/**
	 * Even impacts give -1 and odd give 1, alternating sides.
	 */
	static int hand(int impact) { return impact % 2 == 0 ? -1 : 1; }
	static class_243 fist(class_243 c, class_243 f, int impact) { return fist(c, f, impact, hand(impact)); }
	/**
	 * side is f turned sideways in the horizontal plane; forward reach n stays in 0.8..1.5 and
	 * sideways reach w in 0.5..0.9, so impact 0 gives n 1.15 and w 0.9.
	 */
	static class_243 fist(class_243 c, class_243 f, int impact, int s) { class_243 side = new class_243(f.field_1350, 0, -f.field_1352); double n = 1.15D + .35D * Math.sin(impact * 1.7D); double w = .7D + .2D * Math.cos(impact * 1.3D); return c.method_1019(f.method_1021(n)).method_1019(side.method_1021(s * w)); }
	/**
	 * Grows linearly with the clamped impact: impact 6 gives 2.5 + 27.5 × 6 / 15 = 13.5.
	 */
	static double terrainRadius(int impact) { return 2.5D + 27.5D * Math.max(0, Math.min(15, impact)) / 15D; }
	static void terrain(class_3222 p, Cast c, int impact) {
		double r = terrainRadius(impact);
		for (int i = 0; i < TERRAIN_BUDGET; i++) {
			// The impact × 0.137 turn rotates the ring each pulse so successive pulses hit
			// different columns.
			double a = (i / (double) TERRAIN_BUDGET + impact * .137D) * Math.PI * 2;
			int x = (int) Math.floor(c.center.field_1352 + Math.cos(a) * r), z = (int) Math.floor(c.center.field_1350 + Math.sin(a) * r);
			// Break at most one block per column, scanning down from just above the slam height.
			for (int y = (int) Math.floor(c.center.field_1351) + 1; y >= (int) Math.floor(c.center.field_1351) - 3; y--) {
				// The scan covers five heights, from one above to three below the center.
				class_2338 q = new class_2338(x, y, z); if (!breakable(p, q)) continue;
				// When method_3785 returns true, nothing breaks and the column ends.
				if (!p.field_13995.method_3785(p.method_51469(), q, p)) {
					// A negative cost ends the column without breaking.
					int cost = BlockBreaks.check(p.method_51469(), p.field_13974.method_14257(), p, q); if (cost < 0) break;
					// The state is read before removal so the particles show it; method_8651 gets
					// true with a 1 in 4 chance.
					class_2680 state = p.method_51469().method_8320(q); p.method_51469().method_8651(q, p.method_6051().method_43048(4) == 0, p); class_3218 l = p.method_51469(); l.method_14199(new class_2388(class_2398.field_11217, state), q.method_10263() + .5D, q.method_10264() + .8D, q.method_10260() + .5D, 5, .22D, .18D, .22D, .24D);
				}
				// Reached after the first breakable position, whatever the outcome.
				break;
			}
		}
	}
	static void effects(class_3222 p, Cast c, int impact) {
		class_3218 l = p.method_51469(); class_243 f = new class_243(-Math.sin(Math.toRadians(p.method_36454())), 0, Math.cos(Math.toRadians(p.method_36454()))); class_243 s = new class_243(f.field_1350, 0, -f.field_1352);
		// First and last impacts use both hands.
		for (int hand : both(impact) ? new int[]{-1, 1} : new int[]{hand(impact)}) {
			// Samples the block 0.2 below center height under the fist and substitutes
			// field_10566's default state when method_26215 holds.
			class_243 v = fist(c.center, f, impact, hand); class_2680 ground = l.method_8320(class_2338.method_49637(v.field_1352, c.center.field_1351 - .2D, v.field_1350)); if (ground.method_26215()) ground = class_2246.field_10566.method_9564();
			l.method_14199(new class_2388(class_2398.field_11217, ground), v.field_1352, c.center.field_1351 + .1D, v.field_1350, 18, .28D, .1D, .28D, .18D);
			l.method_14199(class_2398.field_11203, v.field_1352, c.center.field_1351 + .1D, v.field_1350, 2, .3D, .04D, .3D, .02D);
		}
	}

	@SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) {
		if (!(e.player instanceof class_3222 p)) return;
		// Runs in both phases, zeroing horizontal velocity and keeping only downward vertical
		// velocity.
		if (stunned(p) || casting(p)) { p.method_5728(false); p.method_18800(0, Math.min(0, p.method_18798().field_1351), 0); }
		// Pulses run only in END, so each runs once per tick.
		if (e.phase != TickEvent.Phase.END) return;
		Cast c = CASTS.get(p.method_5667()); if (c == null) return; int elapsed = (int) (p.method_37908().method_8510() - c.started);
		// Any failure here ends the cast through stop, which also reapplies stuns.
		if (elapsed >= DURATION || !p.method_5805() || !TalveVik.active(p) || !HulkTactics.canContinue(p) || stunned(p) || p.method_19538().method_1025(c.center) > 9) { stop(p); return; }
		if (impact(elapsed)) { int impact = pulseAt(elapsed); affect(p, c, impact); effects(p, c, impact); terrain(p, c, impact); }
	}
	/**
	 * Each tick, a stunned entity is held in place; a class_1308 also gets method_6340 on its
	 * method_5942 and method_5980(null).
	 */
	@SubscribeEvent public static void living(LivingEvent.LivingTickEvent e) {
		if (!stunned(e.getEntity())) return;
		e.getEntity().method_18800(0, Math.min(0, e.getEntity().method_18798().field_1351), 0); if (e.getEntity() instanceof class_1308 m) { m.method_5942().method_6340(); m.method_5980(null); }
	}
	@SubscribeEvent public static void jump(LivingEvent.LivingJumpEvent e) { if (stunned(e.getEntity()) || e.getEntity() instanceof class_1657 p && casting(p)) e.getEntity().method_18799(class_243.field_1353); }
	/**
	 * HIGHEST priority cancels before other handlers see the event.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(AttackEntityEvent e) { if (stunned(e.getEntity()) || casting(e.getEntity())) e.setCanceled(true); }
	@SubscribeEvent(priority = EventPriority.HIGHEST) public static void interact(PlayerInteractEvent e) { if (e.isCancelable() && (stunned(e.getEntity()) || casting(e.getEntity()))) e.setCanceled(true); }
	/**
	 * Cancels any hit whose source entity is itself stunned.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST) public static void damage(LivingAttackEvent e) { if (e.getSource().method_5529() instanceof class_1309 a && stunned(a)) e.setCanceled(true); }
	/**
	 * A player who starts tracking a caster gets the original start time, so their elapsed count
	 * lines up.
	 */
	@SubscribeEvent public static void tracking(PlayerEvent.StartTracking e) { if (e.getEntity() instanceof class_3222 p && e.getTarget() instanceof class_1657 target) { Cast cast = CASTS.get(target.method_5667()); if (cast != null) Combat.NET.send(PacketDistributor.PLAYER.with(() -> p), new Sync(target.method_5628(), cast.started)); } }
	@SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { if (e.getEntity() instanceof class_3222 p) stop(p); }
	@SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof class_3222 p) stop(p); }
	/**
	 * Carries the cooldown to the new entity and drops the original's cast without finish or a
	 * Sync.
	 */
	@SubscribeEvent public static void clone(PlayerEvent.Clone e) { e.getEntity().getPersistentData().method_10544("HulkSeismicReady", e.getOriginal().getPersistentData().method_10537("HulkSeismicReady")); CASTS.remove(e.getOriginal().method_5667()); }
	@SubscribeEvent public static void shutdown(ServerStoppedEvent e) { CASTS.clear(); }
}
