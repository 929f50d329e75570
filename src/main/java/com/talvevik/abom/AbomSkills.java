package com.talvevik.abom;

import com.talvevik.TalveVik;
import com.talvevik.abomination.Abomination;
import com.zemobaki.forgeport.common.Tags;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1550;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_7260;

/**
 * Skill logic for the Abomination form: targeting, holds, damage and the
 * per-tick state of every move.
 */
public final class AbomSkills {

	/**
	 * The same tick counts appear as literals in comboTick (hit at 6 or 8, link window closes at
	 * 14) and in tick (finisher held to 18).
	 */
	public static final int COMBO_HIT = 6;
	public static final int KICK_HIT = 8;
	public static final int STEP = 14;
	public static final int KICK_STEP = 18;

	// == Framing ==============================================================

	/** Horizontal unit vector along a yaw — forward is {@code (-sin, cos)}. */
	public static class_243 dir(float yawDegrees) {
		// Example: yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0).
		float rad = yawDegrees * (float) (Math.PI / 180D);
		return new class_243(-class_3532.method_15374(rad), 0.0D, class_3532.method_15362(rad));
	}

	public static class_243 flatLook(class_1297 e) {
		return dir(e.method_36454());
	}

	/** Ninety degrees around from {@code f}. */
	public static class_243 right(class_243 f) {
		// Example: f = (0, 0, 1) gives (-1, 0, 0). Vertical input is dropped.
		return new class_243(-f.field_1350, 0.0D, f.field_1352);
	}

	public static class_243 horizontal(class_243 v) {
		class_243 h = new class_243(v.field_1352, 0.0D, v.field_1350);
		// Vectors shorter than 0.01 horizontally fall back to +X so normalising never divides by
		// zero.
		return h.method_1027() < 1.0E-4D ? new class_243(1.0D, 0.0D, 0.0D) : h.method_1029();
	}

	static class_243 center(class_1297 e) {
		return e.method_5829().method_1005();
	}

	/**
	 * A world point ahead of, above and beside the body, all offsets in block
	 * units times the current scale.
	 */
	static class_243 anchor(class_1309 self, class_243 f, double ahead, double up, double side) {
		float s = AbomForm.scale(self, 0.0F);
		// Offsets start from the feet, not the eye. Example: at scale 2, ahead 1.7 is 3.4 blocks
		// forward.
		return self.method_19538().method_1019(f.method_1021(ahead * s)).method_1019(right(f).method_1021(side * s))
				.method_1031(0.0D, up * s, 0.0D);
	}

	static void play(class_1309 self, class_243 at, class_3414 sound, float volume, float pitch) {
		// A null player sends the sound to everyone in range, the wielder included.
		self.method_37908().method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound,
				class_3419.field_15248, volume, pitch);
	}

	static void play(class_1309 self, class_3414 sound, float volume, float pitch) {
		play(self, self.method_19538(), sound, volume, pitch);
	}

	static void fail(class_1309 self, String why) {
		// Only players get the message, on the action bar. Others fail silently.
		if (self instanceof class_1657 p) p.method_7353(class_2561.method_43470(why), true);
	}

	/** Players deal the damage as their own attack; anything else as a mob attack. */
	static class_1282 source(class_1309 self) {
		return self instanceof class_1657 p ? self.method_48923().method_48802(p)
				: self.method_48923().method_48812(self);
	}

	/** Id of the first non-air, fluid-free block state below the point; stone when none is found. */
	static int groundId(class_1309 self, class_243 at) {
		class_1937 level = self.method_37908();
		for (int i = 0; i < 4; i++) {
			// Samples at 0.2, 1.2, 2.2 and 3.2 below so a point resting on a surface reads the
			// block under it rather than the air.
			class_2680 s = level.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.2D - i, at.field_1350));
			if (!s.method_26215() && s.method_26227().method_15769())
				return class_2248.method_9507(s);
		}
		return class_2248.method_9507(class_2246.field_10340.method_9564());
	}

	public static float knock(AbomMoves.Body b) {
		// Knockback is 1.8 times stronger while bit 0x80 is on; start sets it for move 12.
		return b.on(128) ? 1.8F : 1.0F;
	}

	public static boolean boss(class_1309 e) {
		return e instanceof class_1510 || e instanceof class_1528 || e instanceof class_7260
				|| e instanceof class_1550 || e instanceof Abomination
				|| e.method_5864().method_20210(Tags.EntityTypes.BOSSES);
	}

	/** Whether the Abomination can lift this thing: small enough and not a boss. */
	public static boolean liftable(class_1309 target) {
		// A 0.6 × 1.8 player fits; anything wider than 1.6 or taller than 2.7 does not.
		return target.method_17681() <= 1.6F && target.method_17682() <= 2.7F && !boss(target);
	}

	// == Damage ===============================================================

	/**
	 * Deal skill damage scaled by the power ramp, the mark bonus and
	 * {@link #versus}; clears the target's invulnerability window and feeds
	 * the ramp a quarter of what was dealt. Returns whether the hit landed.
	 */
	static boolean hurt(class_1309 self, AbomMoves.Body b, class_1309 target, float amount) {
		if (!AbomCombat.eligible(self, target)) return false;
		// Example: 16 base, a power of 1.5 and a marked target give 16 × 1.5 × 1.25 = 30. Against
		// a player from a non-player that becomes 18, and 4.5 goes back to the ramp.
		float dealt = amount * AbomMoves.power(self)
				* (b.on(512) && target == b.mark ? 1.25F : 1.0F);
		dealt *= versus(self, target);
		// Zeroes the target's invulnerability timer so hits in consecutive ticks (tears, pounds,
		// sweeps) all land.
		target.field_6008 = 0;
		boolean hit = self instanceof Abomination a ? a.strike(target, dealt)
				: target.method_5643(source(self), dealt);
		if (hit) {
			// lastHit is set only on a landed hit. pound's 6-tick press delay is counted from it.
			AbomMoves.feed(self, dealt * 0.25F);
			b.lastHit = self.method_37908().method_8510();
		}
		return hit;
	}

	/** A non-player wielder deals 60% of its damage to players. */
	static float versus(class_1309 self, class_1309 target) {
		return !(self instanceof class_1657) && target instanceof class_1657 ? 0.6F : 1.0F;
	}

	/** Magic-type damage for things that are not a body hitting a body. */
	static void magic(class_1309 self, class_1309 target, float amount) {
		if (!AbomCombat.eligible(self, target)) return;
		// Unlike hurt, no power ramp or mark bonus applies, the ramp gets 20% instead of 25%, and
		// lastHit is left alone.
		float dealt = amount * versus(self, target);
		target.field_6008 = 0;
		if (target.method_5643(self.method_48923().method_48815(self, self), dealt))
			AbomMoves.feed(self, dealt * 0.2F);
	}

	/** Throw a target along a vector, taking their knockback resistance out of it down to a floor. */
	static void fling(class_1309 target, class_243 velocity, double floor) {
		// Example: knockback resistance 1.0 with floor 0.3 keeps 30% of the throw. Resistance 0
		// keeps all of it.
		double resist = Math.max(floor, 1.0D - target.method_26825(class_5134.field_23718));
		target.method_18799(velocity.method_1021(resist));
		// Fall distance is reset so the throw itself does not add fall damage.
		target.field_6017 = 0.0F;
		AbomCombat.push(target);
	}

	// == Targeting ============================================================

	/** Everything eligible within a horizontal radius of a point and a vertical band around it. */
	static List<class_1309> around(class_1309 self, class_243 c, double radius, double height) {
		// The box finds candidates, then a horizontal circle filters them; the height only limits
		// the box.
		return self.method_37908().method_8390(class_1309.class,
				new class_238(c, c).method_1009(radius, height, radius),
				other -> AbomCombat.eligible(self, other)
						&& other.method_5649(c.field_1352, other.method_23318(), c.field_1350) <= radius * radius);
	}

	static boolean visible(class_1309 self, class_243 from, class_243 to) {
		// Only a miss against blocks counts as visible. Entities in the way do not block the line.
		return self.method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
				class_3959.class_242.field_1348, self)).method_17783() == class_239.class_240.field_1333;
	}

	/**
	 * What the Abomination is going for: the closest eligible entity in a
	 * cone ahead, scored by distance and alignment, with a mob's own target
	 * strongly preferred. Anything within 1.6 blocks counts regardless of
	 * direction.
	 *
	 * @param needAim demand a line of sight to the body or the eyes
	 */
	static class_1309 aim(class_1309 self, double reach, double minDot, boolean needAim) {
		class_243 eye = self.method_33571();
		class_243 f = self.method_5720();
		class_1309 best = null;
		double bestScore = Double.MAX_VALUE;
		for (class_1309 t : self.method_37908().method_18467(class_1309.class,
				self.method_5829().method_1014(reach + 2.0D))) {
			if (!AbomCombat.eligible(self, t)) continue;
			class_243 c = center(t);
			class_243 to = c.method_1020(eye);
			// Distances are measured from the eye to the target's centre, less half its width.
			double gap = to.method_1033() - t.method_17681() * 0.5D;
			if (gap > reach) continue;
			double dot = to.method_1029().method_1026(f);
			if (dot < minDot && gap > 1.6D) continue;
			if (needAim && !visible(self, eye, c) && !visible(self, eye, t.method_33571())) continue;
			// Example: a mob's own target 4 blocks away at dot 0.5 scores 4 × 1.5 × 0.25 = 1.5,
			// beating another body 2 blocks dead ahead at 2.
			double score = gap * (2.0D - dot)
					* (self instanceof class_1308 m && t == m.method_5968() ? 0.25D : 1.0D);
			if (score < bestScore) {
				bestScore = score;
				best = t;
			}
		}
		return best;
	}

	// == Holds ================================================================

	/**
	 * Pin something at a point — players by server teleport, everything else
	 * by position — and stop its motion and pathing.
	 */
	static void hold(class_1309 target, class_243 at, float facing) {
		if (target instanceof class_3222 sp) {
			// A player is moved through its connection, since a server-side position change on a
			// player is overwritten by its client.
			sp.field_13987.method_14363(at.field_1352, at.field_1351, at.field_1350, sp.method_36454(), sp.method_36455());
		} else {
			target.method_5814(at.field_1352, at.field_1351, at.field_1350);
		}
		// Motion, fall distance and pathing are cleared every call. Holds must call this each tick
		// to keep the body pinned.
		target.method_18799(class_243.field_1353);
		target.field_6017 = 0.0F;
		target.method_36456(facing);
		target.field_6283 = facing;
		if (target instanceof class_1308 m) m.method_5942().method_6340();
	}

	static void stun(class_1309 target, int ticks) {
		target.method_6092(new class_1293(TalveVik.SEISMIC_STUN.get(), ticks, 0, false, false, true));
	}

	/** The view yaw that points from one entity at another on the ground plane. */
	static float yawTo(class_1297 from, class_1297 to) {
		double dx = to.method_23317() - from.method_23317();
		double dz = to.method_23321() - from.method_23321();
		// Inverse of dir: a target due +Z gives atan2 = 90°, minus 90 = 0, and dir(0) = (0, 0, 1).
		// The factor is 180/π.
		return (float) (class_3532.method_15349(dz, dx) * 57.2957763671875D) - 90.0F;
	}

	/** Sends the dripping effect to everyone tracking the entity. */
	public static void drip(class_1309 self) {
		// Effects are sent only from a server level.
		if (self.method_37908() instanceof class_3218)
			AbomNet.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> self),
					new AbomNet.Fx(25, self.method_5628(),
							(float) self.method_23317(), (float) (self.method_23318() + self.method_17682() * 0.6D),
							(float) self.method_23321(),
							self.method_17681(), 0F, 0F, self.method_5628()));
	}

	/** Sends the sickness effect to everyone tracking the entity. */
	public static void sick(class_1309 self) {
		if (self.method_37908() instanceof class_3218)
			AbomNet.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> self),
					new AbomNet.Fx(30, self.method_5628(),
							(float) self.method_23317(), (float) (self.method_23318() + self.method_17682() * 0.8D),
							(float) self.method_23321(),
							self.method_17681(), self.method_17682(), 0F, self.method_5628()));
	}

	// == Entry ================================================================

	/**
	 * Start a move: set up its direction, choose its target if it has one,
	 * begin its cooldown, and play the opening.
	 */
	static void start(class_1309 self, AbomMoves.Body b, int id, long now) {
		b.dir = flatLook(self);
		// Direction and struck are reset even when the move then fails for lack of a target.
		b.struck.clear();
		switch (id) {
			case 0 -> {
				AbomMoves.act(b, 1, now);
				b.step = 0;
				b.comboStep = 0L;
				b.perfect = false;
				b.target = aim(self, 5.5D, 0.45D, true);
				// Moves 1, 5 and 9 do not start their cooldown here: tick, flailTick/flailRelease
				// and gripEnd start it when the hold ends.
				AbomMoves.cool(self, b, id, now);
				play(self, class_3417.field_14706, 0.6F, 0.5F);
			}
			case 1 -> {
				AbomMoves.act(b, 2, now);
				b.flags |= 1;
				b.since[id] = now;
				b.target = null;
				play(self, AbomSounds.GROWL.get(), 0.9F, 1.15F);
				play(self, class_3417.field_14581, 1.0F, 0.6F);
			}
			case 2 -> {
				// Long range and a narrow cone, with no line of sight needed.
				class_1309 target = aim(self, 48.0D, 0.9D, false);
				if (target == null) {
					fail(self, "No prey in sight");
					return;
				}
				AbomMoves.act(b, 4, now);
				b.target = target;
				AbomMoves.cool(self, b, id, now);
				play(self, AbomSounds.SNIFF.get(), 1.2F, 1.0F);
			}
			case 3 -> {
				class_1309 target = null;
				// The start of 99 is above any reachable score, since gaps are capped at 4.5.
				double bestScore = 99.0D;
				for (class_1309 t : self.method_37908().method_18467(class_1309.class,
						self.method_5829().method_1014(5.5D))) {
					if (!AbomCombat.eligible(self, t) || !finishable(t)) continue;
					class_243 to = center(t).method_1020(self.method_33571());
					double gap = self.method_5739(t) - t.method_17681() * 0.5D;
					// Targets off to the side count only within 1.8 blocks.
					if (gap > 4.5D || (to.method_1029().method_1026(self.method_5720()) < 0.3D && gap > 1.8D)) continue;
					double score = gap * (self instanceof class_1308 m && t == m.method_5968() ? 0.25D : 1.0D);
					if (score < bestScore) {
						bestScore = score;
						target = t;
					}
				}
				if (target == null) {
					fail(self, "No prey weak enough to finish (under 25% health)");
					return;
				}
				AbomMoves.act(b, 5, now);
				b.target = target;
				b.smashed = false;
				AbomMoves.cool(self, b, id, now);
				play(self, AbomSounds.GROWL.get(), 1.4F, 0.8F);
				if (target instanceof class_1308 m) m.method_5942().method_6340();
			}
			case 4 -> {
				AbomMoves.act(b, 6, now);
				b.target = aim(self, 7.0D, 0.55D, true);
				b.landed = false;
				b.anchor = class_243.field_1353;
				AbomMoves.cool(self, b, id, now);
				play(self, AbomSounds.RAGE.get(), 0.9F, 1.2F);
			}
			case 5 -> {
				class_1309 target = aim(self, 4.6D, 0.5D, true);
				if (target == null || !liftable(target)) {
					fail(self, target == null ? "Nothing to grab" : "Too big to swing around");
					return;
				}
				AbomMoves.act(b, 7, now);
				b.target = target;
				b.swings = 0;
				play(self, TalveVik.INNER_ARM_SWEEP.get(), 1.1F, 0.8F);
			}
			case 6 -> {
				AbomMoves.act(b, 10, now);
				b.target = aim(self, 5.0D, 0.5D, true);
				b.smashed = false;
				b.landed = false;
				b.airborne = false;
				AbomMoves.cool(self, b, id, now);
				play(self, AbomSounds.GROWL.get(), 1.0F, 0.9F);
			}
			case 7 -> {
				class_1309 target = null;
				double bestScore = 99.0D;
				class_243 eye = self.method_33571();
				class_243 f = self.method_5720();
				for (class_1309 t : self.method_37908().method_18467(class_1309.class,
						self.method_5829().method_1014(20.0D))) {
					if (!AbomCombat.eligible(self, t)) continue;
					class_243 to = center(t).method_1020(eye);
					double gap = to.method_1033();
					// Pounce targets must be 2.5 to 18 blocks away, close to the look line and
					// visible at their centre.
					if (gap > 18.0D || gap < 2.5D || to.method_1029().method_1026(f) < 0.82D
							|| !visible(self, eye, center(t))) continue;
					double score = gap * (2.0D - to.method_1029().method_1026(f))
							* (self instanceof class_1308 m && t == m.method_5968() ? 0.25D : 1.0D);
					if (score < bestScore) {
						bestScore = score;
						target = t;
					}
				}
				if (target == null) {
					fail(self, "No prey to pounce on");
					return;
				}
				AbomMoves.act(b, 12, now);
				b.target = target;
				b.anchor = self.method_19538();
				b.landed = false;
				AbomMoves.cool(self, b, id, now);
				play(self, AbomSounds.GROWL.get(), 1.3F, 0.85F);
			}
			case 8 -> {
				AbomMoves.act(b, 15, now);
				AbomMoves.cool(self, b, id, now);
				play(self, AbomSounds.GROWL.get(), 0.8F, 1.1F);
			}
			case 9 -> {
				class_1309 target = aim(self, 4.4D, 0.5D, true);
				if (target == null) {
					fail(self, "Nothing to grab");
					return;
				}
				AbomMoves.act(b, 16, now);
				b.target = target;
				b.since[id] = now;
				play(self, TalveVik.INNER_ARM_SWEEP.get(), 1.0F, 1.1F);
			}
			case 10 -> {
				AbomMoves.act(b, 18, now);
				b.flags |= 0x20;
				b.since[id] = now;
				AbomMoves.cool(self, b, id, now);
				play(self, AbomSounds.SCALES.get(), 1.4F, 0.9F);
				play(self, AbomSounds.GROWL.get(), 1.0F, 0.8F);
			}
			case 11 -> {
				AbomMoves.act(b, 19, now);
				b.flags |= 0x40;
				b.since[id] = now;
				AbomMoves.cool(self, b, id, now);
				forget(self);
				play(self, AbomSounds.STASIS.get(), 1.2F, 1.0F);
				AbomMoves.fx(self, 14, self.method_19538(), 0, 0, 0, 0);
			}
			case 12 -> {
				AbomMoves.act(b, 21, now);
				b.flags |= 0x80;
				b.since[id] = now;
				AbomMoves.cool(self, b, id, now);
				play(self, AbomSounds.HEART.get(), 2.0F, 0.7F);
			}
			default -> {
			}
		}
	}

	static boolean finishable(class_1309 e) {
		// Example: max 100 gives 25, but max 20 gives 8, since 25% would be 5.
		return e.method_6032() <= e.method_6063() * 0.25F || e.method_6032() <= 8.0F;
	}

	/** Nearby mobs drop the Abomination as their target and as their last attacker. */
	static void forget(class_1309 self) {
		// Only mobs within 40 blocks whose target or last attacker is the wielder are changed.
		for (class_1308 m : self.method_37908().method_18467(class_1308.class, self.method_5829().method_1014(40.0D))) {
			if (m.method_5968() == self) m.method_5980(null);
			if (m.method_6065() == self) m.method_6015(null);
		}
	}

	// == Bookkeeping ==========================================================

	/** Advance the running action and every active state by one tick. */
	static void tick(class_1309 self, AbomMoves.Body b, long now) {
		if (b.action != 0) {
			int age = b.age(now);
			// A finisher (step 3) lands its hit at age 8, so it is kept running until age 18 even
			// if the action's LENGTH is shorter. Every other combo link ends at LENGTH.
			if (age >= AbomMoves.LENGTH[b.action] && !(b.action == 1 && age < 18 && b.step == 3))
				end(self, b, now);
			else
				actionTick(self, b, age, now);
		}
		// The guard (bit 0x1) expires after its limit and starts a 70-tick cooldown. Move 1 does
		// not start a cooldown in start.
		if (b.on(1) && now - b.since[1] > AbomMoves.MOVES[1].limit()) {
			b.flags &= ~1;
			AbomMoves.cool(self, b, 1, now, 70);
		}
		if (b.on(2)) flailTick(self, b, now);
		if (b.on(16)) gripTick(self, b, now);
		if (b.on(4)) airTick(self, b, now);
		if (b.on(8)) rideTick(self, b, now);
		if (b.on(32) && now - b.since[10] > AbomMoves.MOVES[10].limit())
			stopTimed(self, b, 10, now);
		if (b.on(64))
			stasisTick(self, b, now);
		if (b.on(128)) pureTick(self, b, now);
		if (b.on(256) && now > b.tiredUntil) b.flags &= ~0x100;
		if (b.on(512)) markTick(self, b, now);
		leapTick(self, b, now);
		thrownTick(self, b, now);
		globTick(self, b, now);
		puddleTick(self, b, now);
		// Every 40 ticks, struck entries older than 100 ticks are dropped so the map does not keep
		// growing. Moves that must hit each body once clear it themselves.
		if (now % 40L == 0L) b.struck.values().removeIf(t -> now - t > 100L);
	}

	static void end(class_1309 self, AbomMoves.Body b, long now) {
		int a = b.action;
		b.action = 0;
		if (a == 1) {
			b.comboStep = -1L;
			b.flags &= ~0x400;
		}
		// Actions 3, 5 and 6 let go of their target when they end.
		if (a == 5 || a == 6 || a == 3) b.target = null;
		// While bit 0x4 is on, airTick still needs the target after the sky move's action ends.
		if (a == 10 && !b.on(4)) b.target = null;
		// Stasis ending through its action length still goes through wake, so the burst follows.
		if (a == 19 && b.on(64)) wake(self, b, now);
		if (a == 12 && !b.on(12)) b.target = null;
	}

	static void actionTick(class_1309 self, AbomMoves.Body b, int age, long now) {
		switch (b.action) {
			case 1 -> comboTick(self, b, age, now);
			case 3 -> throwTick(self, b, age, now);
			case 4 -> {
				if (age == 14) markStart(self, b, now);
			}
			case 5 -> executeTick(self, b, age, now);
			case 6 -> biteTick(self, b, age, now);
			case 7 -> {
				if (age == 5) flailGrab(self, b, now);
			}
			case 8 -> swingTick(self, b, age, now);
			case 9 -> {
				if (age == 5) flailRelease(self, b, now);
				else if (age < 5 && b.target != null)
					hold(b.target, flailAt(self, b, age, -1), self.method_36454());
			}
			case 10 -> skyTick(self, b, age, now);
			case 12 -> pounceTick(self, b, age, now);
			case 15 -> toxicTick(self, b, age, now);
			case 16 -> {
				if (age == 6) gripStart(self, b, now);
			}
			case 17 -> {
				if (age == 3 && b.target != null) {
					fling(b.target, b.dir.method_1021(1.3D).method_1031(0.0D, 0.35D, 0.0D), 0.3D);
					b.target = null;
				}
			}
			case 18 -> {
				if (age == 8) AbomMoves.fx(self, 12, center(self), 0, 0, 0, 0);
			}
			case 20 -> {
				if (age == 3) wakeBurst(self, b, now);
			}
			case 21 -> pureStart(self, b, age, now);
			case 24 -> {
				if (age == 2 && b.target != null) tackle(self, b, now);
			}
			default -> {
			}
		}
	}

	// == Combo, thrown strikes, the mark ======================================

	static final float[] COMBO_DAMAGE = {16.0F, 18.0F, 20.0F, 28.0F};

	static void comboTick(class_1309 self, AbomMoves.Body b, int age, long now) {
		class_1309 target = b.target;
		// No press came in time for the next link: the combo ends.
		if (b.step < 3 && age >= 14) {
			b.action = 0;
			b.comboStep = -1L;
			b.flags &= ~0x400;
			return;
		}
		if (target != null && target.method_5805() && age >= 1 && age <= 4) {
			// Lunge to close the gap to the target.
			class_243 to = horizontal(target.method_19538().method_1020(self.method_19538()));
			// Gap between the two bodies' edges. The lunge only runs while more than 1.4 blocks
			// separate them.
			double gap = self.method_5739(target) - (self.method_17681() + target.method_17681()) * 0.5D;
			if (gap > 1.4D) {
				self.method_18800(to.field_1352 * 0.55D, self.method_18798().field_1351, to.field_1350 * 0.55D);
				// Flags the new velocity to be sent to clients this tick.
				self.field_6037 = true;
			}
			b.dir = to;
		}
		// Ordinary links hit at age 6 and the finisher at age 8. The whoosh plays 3 ticks before
		// either.
		int at = b.step == 3 ? 8 : 6;
		if (age == at - 3)
			play(self, AbomSounds.WHOOSH.get(), 1.2F, b.step == 3 ? 0.75F : 0.95F);
		if (age != at) return;
		// Example: a perfect finisher deals 28 × 1.5 = 42 before hurt's scaling.
		float dealt = COMBO_DAMAGE[b.step] * (b.perfect ? 1.5F : 1.0F);
		class_243 dir = b.dir;
		List<class_1309> hit = new ArrayList<>();
		// Reach is 4.6 blocks times the current scale, measured to the near side of the target.
		if (target != null && target.method_5805() && self.method_5739(target) - target.method_17681() * 0.5D
				< 4.6D * AbomForm.scale(self, 0.0F)) hit.add(target);
		else {
			// No target in reach: take the nearest one instead.
			class_1309 nearby = aim(self, 4.4D, 0.5D, true);
			if (nearby != null) {
				hit.add(nearby);
				b.target = nearby;
			}
		}
		boolean connected = false;
		for (class_1309 t : hit) {
			if (!hurt(self, b, t, dealt)) continue;
			connected = true;
			float kn = knock(b);
			// The first two links knock to alternating sides, the third lifts,
			// the finisher launches the target as a projectile.
			switch (b.step) {
				case 0 -> fling(t, dir.method_1021(0.4D * kn).method_1019(right(dir).method_1021(-0.35D * kn))
						.method_1031(0.0D, 0.2D, 0.0D), 0.3D);
				case 1 -> fling(t, dir.method_1021(0.4D * kn).method_1019(right(dir).method_1021(0.35D * kn))
						.method_1031(0.0D, 0.2D, 0.0D), 0.3D);
				case 2 -> fling(t, dir.method_1021(0.15D).method_1031(0.0D, 0.65D * kn, 0.0D), 0.3D);
				default -> {
					fling(t, dir.method_1021(2.5D * kn).method_1031(0.0D, 0.28D, 0.0D), 0.45D);
					launch(b, t, dir, now);
				}
			}
			AbomMoves.fx(self, 0, center(t).method_1019(dir.method_1021(-t.method_17681() * 0.4D)),
					b.step == 3 ? 2.0F : 1.2F, (float) dir.field_1352, (float) dir.field_1350, t.method_5628());
		}
		if (connected) {
			play(self, b.step == 3 ? AbomSounds.KICK.get() : b.step == 2 ? AbomSounds.HEAVY.get() : AbomSounds.PUNCH.get(),
					1.5F, b.perfect ? 1.1F : 0.95F);
			if (b.perfect) play(self, class_3417.field_15016, 1.0F, 0.7F);
		}
		// Reset only after the hit tick, so one perfect press boosts exactly one link.
		b.perfect = false;
	}

	/**
	 * Advance the combo on a press. A press under 7 ticks into the current
	 * link breaks the combo; one 9 to 11 ticks in is perfect and hits harder.
	 */
	static void comboPress(class_1309 self, AbomMoves.Body b, long now) {
		if (b.step >= 3) return;
		int age = b.age(now);
		// Example: a press at age 10 is perfect, at age 8 it is an ordinary link, and at age 5 it
		// drops the combo.
		if (age < 7) {   // too early — the combo is dropped
			b.comboStep = -1L;
			fail(self, "Off the beat");
			return;
		}
		boolean perfect = age >= 9 && age <= 11;
		b.step++;
		b.comboStep = b.step;
		// Restarting action 1 resets its age to 0, which opens the next link's timing window.
		AbomMoves.act(b, 1, now);
		b.perfect = perfect;
		if (perfect) {
			b.flags |= 0x400;
			AbomMoves.fx(self, 21, center(self), 0, 0, 0, b.step);
		} else b.flags &= ~0x400;
	}

	/** Tracks a hurled body so that it damages what it runs into. */
	static void launch(AbomMoves.Body b, class_1309 thrown, class_243 dir, long thrownAt) {
		b.thrown = thrown;
		b.thrownAt = thrownAt;
		b.thrownDir = horizontal(dir);
		b.struck.clear();
	}

	/** A hurled body hits what it passes through and slams into the wall it runs into. */
	static void thrownTick(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 t = b.thrown;
		if (t == null) return;
		long age = now - b.thrownAt;
		if (age > 18L || !t.method_5805()) {
			b.thrown = null;
			return;
		}
		// The throw tick itself is skipped so the body has moved before anything is tested.
		if (age < 1L) return;
		class_243 along = b.thrownDir;
		for (class_1309 other : self.method_37908().method_18467(class_1309.class,
				t.method_5829().method_1014(0.5D))) {
			// Bystanders are hit once per throw. launch cleared struck for that reason.
			if (other == t || !AbomCombat.eligible(self, other) || b.struck.containsKey(other.method_5628())) continue;
			b.struck.put(other.method_5628(), now);   // each bystander is hit once per throw
			if (!hurt(self, b, other, 12.0F)) continue;
			fling(other, along.method_1021(1.2D).method_1031(0.0D, 0.4D, 0.0D), 0.3D);
			AbomMoves.fx(self, 0, center(other), 1.4F, (float) along.field_1352, (float) along.field_1350, other.method_5628());
			play(self, center(other), AbomSounds.HEAVY.get(), 1.2F, 1.0F);
		}
		// field_5976 marks a horizontal collision; only running into a wall ends the throw with a
		// slam.
		if (!t.field_5976) return;
		b.thrown = null;
		class_243 landing = center(t).method_1019(along.method_1021(t.method_17681() * 0.55D));
		if (hurt(self, b, t, 20.0F)) {
			t.method_18800(0.0D, Math.min(0.0D, t.method_18798().field_1351), 0.0D);
			stun(t, 40);
			// The block 0.4 past the impact point feeds the effect. When that block is air, stone
			// is used.
			class_2680 gs = self.method_37908().method_8320(class_2338.method_49638(landing.method_1019(along.method_1021(0.4D))));
			AbomMoves.fx(self, 2, landing, (float) along.field_1352, 0, (float) along.field_1350,
					class_2248.method_9507(gs.method_26215() ? class_2246.field_10340.method_9564() : gs));
			play(self, landing, AbomSounds.SPLAT.get(), 1.6F, 0.9F);
			play(self, landing, AbomSounds.BONE.get(), 1.2F, 1.0F);
		}
	}

	/** Turns the guard into a counter-throw against the attacker. */
	static void counter(class_1309 self, AbomMoves.Body b, class_1309 by, long now) {
		b.flags &= ~1;
		AbomMoves.act(b, 3, now);
		b.target = by;
		b.dir = horizontal(by.method_19538().method_1020(self.method_19538()));
		// landed is reused here to choose the throw over the shoulder (liftable) rather than the
		// straight strike.
		b.landed = liftable(by);
		// The counter puts the guard's slot (move 1) on cooldown.
		AbomMoves.cool(self, b, 1, now);
		AbomMoves.fx(self, 20, center(by), 0, 0, 0, by.method_5628());
		play(self, AbomSounds.GROWL.get(), 1.2F, 0.9F);
		play(self, class_3417.field_14999, 1.2F, 0.6F);
	}

	static class_243 throwAt(class_1309 self, AbomMoves.Body b, float age) {
		class_243 f = b.dir;
		double h = b.target.method_17682() * 0.5D;
		if (age < 6.0F) return anchor(self, f, 1.7D, 2.0D - h * 0.3D, 0.3D).method_1023(0.0D, h, 0.0D);
		// Age 6 to 17 maps onto t from 0 to 1. Example: at age 11.5, t = 0.5, so the body is about
		// 0 ahead and 3.8 up, right overhead.
		float t = class_3532.method_15363((age - 6.0F) / 11.0F, 0.0F, 1.0F);
		t = t * t * (3.0F - 2.0F * t);   // smoothstep — the arc eases off at both ends
		double a = Math.PI * t;
		double fwd = 1.7D * Math.cos(a);
		double up = 2.2D + 1.6D * Math.sin(a);
		if (age >= 17.0F) {
			// From age 17 the body sits 2.4 blocks behind at ground level for the slam.
			fwd = -2.4D;
			up = 0.1D + h;
		}
		return anchor(self, f, fwd, up, 0.2D).method_1023(0.0D, h, 0.0D);
	}

	/** The counter: a liftable attacker is thrown over the shoulder, anything else is struck away. */
	static void throwTick(class_1309 self, AbomMoves.Body b, int age, long now) {
		class_1309 target = b.target;
		if (target == null || !target.method_5805()) {
			b.action = 0;
			b.target = null;
			return;
		}
		if (!b.landed) {
			if (age == 8) {
				// Non-liftable attackers are struck once at age 8 for 30 and thrown forward.
				if (hurt(self, b, target, 30.0F))
					fling(target, b.dir.method_1021(2.2D * knock(b)).method_1031(0.0D, 0.6D, 0.0D), 0.4D);
				AbomMoves.fx(self, 0, center(target), 2.2F, (float) b.dir.field_1352, (float) b.dir.field_1350,
						target.method_5628());
				play(self, AbomSounds.HEAVY.get(), 1.6F, 0.8F);
				b.target = null;
			}
			return;
		}
		// hold must run every tick through age 17 or the body drops out of the arc.
		if (age <= 17) hold(target, throwAt(self, b, age), self.method_36454() + 180.0F);
		if (age == 17) {
			class_243 at = target.method_19538();
			// Slam on landing: 26 and a 50-tick stun. Bodies within 2.4 blocks take 10.
			if (hurt(self, b, target, 26.0F)) stun(target, 50);
			target.method_18800(0.0D, -0.4D, 0.0D);
			AbomMoves.fx(self, 4, at, (float) b.dir.field_1352, 0, (float) b.dir.field_1350, groundId(self, at));
			for (class_1309 other : around(self, at, 2.4D, 1.6D)) {
				if (other == target || !hurt(self, b, other, 10.0F)) continue;
				class_243 away = horizontal(other.method_19538().method_1020(at)).method_1021(0.6D);
				fling(other, away.method_1031(0.0D, 0.4D, 0.0D), 0.3D);
			}
			play(self, at, AbomSounds.SLAM.get(), 1.6F, 0.85F);
			play(self, at, AbomSounds.BONE.get(), 1.2F, 0.9F);
		}
	}

	/** Marks the tracked target for the bonus damage window. */
	static void markStart(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 target = b.target;
		if (target == null || !target.method_5805()) return;
		b.mark = target;
		// The mark lasts as long as move 2's limit. Bit 0x200 is the one hurt checks for the 1.25
		// bonus.
		b.markUntil = now + AbomMoves.MOVES[2].limit();
		b.flags |= 0x200;
		AbomMoves.fx(self, 24, center(target), 0, 0, 0, target.method_5628());
		play(self, AbomSounds.GROWL.get(), 1.4F, 0.7F);
		b.target = null;
	}

	static void markTick(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 m = b.mark;
		// The mark is dropped on death, removal, expiry, or when the mark is in a different level
		// from the wielder.
		if (m == null || !m.method_5805() || m.method_31481() || now > b.markUntil
				|| m.method_37908() != self.method_37908()) {
			b.flags &= ~0x200;
			b.mark = null;
			return;
		}
		if (now % 8L == 0L)
			AbomMoves.fx(self, 25, m.method_19538(), m.method_17681(), 0, 0, m.method_5628());
	}

	// == Execute ==============================================================

	static class_243 executeAt(class_1309 self, AbomMoves.Body b, float age) {
		class_243 f = b.dir;
		double h = b.target.method_17682();
		// Raised poses subtract 85% of the target's height so its upper body sits at the hand.
		// Ground poses place the feet on the anchor.
		if (age < 6.0F) return anchor(self, f, 1.7D, 2.3D, 0.5D).method_1023(0.0D, h * 0.85D, 0.0D);
		if (age < 18.0F) {
			float t = (age - 6.0F) / 12.0F;
			return anchor(self, f, 1.7D - 0.3D * t, 2.3D + 0.9D * t, 0.5D).method_1023(0.0D, h * 0.85D, 0.0D);
		}
		if (age < 24.0F) {
			float t = (age - 18.0F) / 6.0F;
			return anchor(self, f, 1.4D - 0.3D * t, 3.2D + 0.5D * t, 0.4D).method_1023(0.0D, h * 0.85D, 0.0D);
		}
		// slammed to the ground, bounced once, then left lying there
		if (age < 30.0F) return anchor(self, f, 2.1D, 0.0D, 0.3D);
		// One bounce 1.1 blocks high, peaking at age 31.5 and back down at 33.
		if (age < 33.0F) return anchor(self, f, 2.1D, 1.1D * class_3532.method_15374((age - 30.0F) / 3.0F * (float) Math.PI), 0.3D);
		return anchor(self, f, 2.1D, 0.0D, 0.3D);
	}

	/** Pays out once per execute: heals 30% of max health and feeds the ramp. */
	static void reward(class_1309 self, AbomMoves.Body b) {
		// The smashed flag makes this pay once per execute, however many of the three callers
		// reach it. Example: a max health of 100 heals 30.
		if (b.smashed) return;
		b.smashed = true;
		self.method_6025(self.method_6063() * 0.3F);
		AbomMoves.feed(self, 40.0F);
	}

	static void executeTick(class_1309 self, AbomMoves.Body b, int age, long now) {
		class_1309 target = b.target;
		if (target == null || !target.method_5805()) {
			// The target died mid-move: reward it if the first slam had landed,
			// and skip ahead to the end of the move.
			if (target != null && age >= 24) reward(self, b);
			// Moving the start 40 ticks back puts the action at age 40, where holding stops and
			// the target slot is released.
			if (age < 40) b.actionStart = now - 40L;
			b.target = null;
			return;
		}
		boolean lift = liftable(target);
		if (age < 6) b.dir = horizontal(target.method_19538().method_1020(self.method_19538()));
		// Only liftable bodies are carried along the path. Larger ones are pinned where they stand
		// for the same 40 ticks.
		if (lift && age <= 40) hold(target, executeAt(self, b, age), self.method_36454() + 180.0F);
		else if (age <= 40) hold(target, target.method_19538(), target.method_36454());
		if (age == 6) play(self, AbomSounds.BONE.get(), 0.8F, 1.3F);
		if (age == 21) play(self, AbomSounds.WHOOSH.get(), 1.4F, 0.75F);
		if (age == 24 || age == 32) {
			class_243 at = lift ? anchor(self, b.dir, 2.1D, 0.0D, 0.3D) : center(target);
			boolean finishing = age == 32;
			if (finishing) {
				// Bosses lose a quarter of their max health; anything else is
				// killed outright, with a second overwhelming hit if it survived.
				float kill = boss(target) ? target.method_6063() * 0.25F : target.method_6032() + 1000.0F;
				target.field_6008 = 0;
				// The finishing blow goes straight to method_5643 with source(self). It does not
				// pass through hurt, so the eligibility check, power ramp and mark bonus are not
				// applied and the ramp is not fed.
				boolean dead = target.method_5643(source(self), kill) && !target.method_5805();
				// A non-boss that survived health + 1000 (for example through damage reduction)
				// takes a second, million-point hit. Bosses take only the quarter.
				if (!dead && !boss(target) && target.method_5805()) {
					target.field_6008 = 0;
					target.method_5643(source(self), 1_000_000.0F);
				}
				reward(self, b);
			} else if (hurt(self, b, target, 18.0F) && !target.method_5805()) {
				reward(self, b);
			}
			AbomMoves.fx(self, 6, at, (float) b.dir.field_1352, (float) b.dir.field_1350,
					finishing ? 1.0F : 0.0F, groundId(self, at));
			play(self, at, AbomSounds.SLAM.get(), 1.8F, finishing ? 0.75F : 0.9F);
			play(self, at, AbomSounds.BONE.get(), 1.5F, finishing ? 0.8F : 1.0F);
			play(self, at, AbomSounds.SPLASH.get(), 1.4F, 0.9F);
		}
		if (age == 40) b.target = null;
	}

	// == Bite =================================================================

	static class_243 mouth(class_1309 self, AbomMoves.Body b, class_1309 t, float sway) {
		double h = t.method_17682();
		return anchor(self, b.dir, 1.5D + t.method_17681() * 0.4D, 2.55D, sway).method_1023(0.0D, h * 0.7D, 0.0D);
	}

	static void biteTick(class_1309 self, AbomMoves.Body b, int age, long now) {
		class_1309 target = b.target;
		if (age <= 6 && target != null && target.method_5805()) {
			class_243 to = horizontal(target.method_19538().method_1020(self.method_19538()));
			b.dir = to;
			// Lunges at speed 1.0 with at least 0.05 upward while more than 1 block separates the
			// edges. Without a target it lunges forward at 0.7 for ages 1 to 4.
			if (self.method_5739(target) - (self.method_17681() + target.method_17681()) * 0.5D > 1.0D && age >= 1) {
				self.method_18800(to.field_1352 * 1.0D, Math.max(self.method_18798().field_1351, 0.05D), to.field_1350 * 1.0D);
				self.field_6037 = true;
			}
		} else if (age <= 6) {
			class_243 f = flatLook(self);
			if (age >= 1 && age <= 4) {
				self.method_18800(f.field_1352 * 0.7D, self.method_18798().field_1351, f.field_1350 * 0.7D);
				self.field_6037 = true;
			}
		}
		if (age == 6) {
			if (target == null || !target.method_5805() || self.method_5739(target) - target.method_17681() * 0.5D > 3.2D) {
				// Nothing in reach: retarget, or cut the bite short.
				class_1309 nearby = aim(self, 3.2D, 0.3D, true);
				if (nearby == null) {
					b.target = null;
					// Missing at age 6 moves the bite to age 22 and replaces its cooldown with 60
					// ticks.
					b.actionStart = now - 22L;
					AbomMoves.cool(self, b, 4, now, 60);
					play(self, AbomSounds.BITE.get(), 1.0F, 1.3F);
					return;
				}
				target = nearby;
				b.target = nearby;
			}
			b.landed = true;
			b.dealt = 0;
			if (hurt(self, b, target, 10.0F)) b.dealt += 10.0F;
			AbomMoves.fx(self, 7, center(target).method_1031(0.0D, target.method_17682() * 0.25D, 0.0D),
					(float) b.dir.field_1352, (float) b.dir.field_1350, 0, target.method_5628());
			play(self, AbomSounds.BITE.get(), 1.6F, 0.9F);
			play(self, AbomSounds.SPLASH.get(), 1.0F, 1.1F);
		}
		if (b.landed && target != null) {
			if (!target.method_5805()) {
				b.landed = false;
				return;
			}
			boolean lift = liftable(target);
			// The held body is shaken side to side between the tears.
			float sway = age >= 10 && age < 26 ? class_3532.method_15374((age - 10) * (float) Math.PI / 4.0F) * 0.5F : 0.0F;
			if (age >= 6 && age < 27) {
				if (lift) hold(target, mouth(self, b, target, sway), self.method_36454() + 180.0F);
				else hold(target, target.method_19538(), target.method_36454());
			}
			if (age == 12 || age == 16 || age == 20 || age == 24) {
				if (hurt(self, b, target, 5.0F)) b.dealt += 5.0F;
				// age % 8 is 4 at 12 and 20 and 0 at 16 and 24, so the tears alternate sides.
				class_243 side = right(b.dir).method_1021(age % 8 == 4 ? 1.0D : -1.0D);
				AbomMoves.fx(self, 1, center(target).method_1031(0.0D, target.method_17682() * 0.25D, 0.0D),
						(float) side.field_1352, 0.4F, (float) side.field_1350, 14);
				play(self, AbomSounds.TEAR.get(), 0.9F, 1.2F + self.method_6051().method_43057() * 0.2F);
			}
			if (age == 27) {
				if (hurt(self, b, target, 12.0F)) b.dealt += 12.0F;
				// The final rip leaves the target bleeding and heals by half of what the bite dealt.
				target.method_6092(new class_1293(AbomEffects.BLEEDING.get(), 140, 0));
				fling(target, b.dir.method_1021(0.9D * knock(b)).method_1031(0.0D, 0.45D, 0.0D), 0.3D);
				AbomMoves.fx(self, 8,
						center(target).method_1031(0.0D, target.method_17682() * 0.25D, 0.0D),
						(float) b.dir.field_1352, (float) b.dir.field_1350, 0, target.method_5628());
				play(self, AbomSounds.TEAR.get(), 1.6F, 0.85F);
				play(self, AbomSounds.SPLASH.get(), 1.4F, 0.8F);
				// dealt adds up base amounts (10 + 4 × 5 + 12 = 42 when all land), and the heal
				// applies power afterwards. At a power of 1 that is 21.
				self.method_6025(b.dealt * AbomMoves.power(self) * 0.5F);
				b.landed = false;
			}
		}
	}

	static void flailGrab(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 target = b.target;
		if (target == null || !target.method_5805() || self.method_5739(target) - target.method_17681() * 0.5D > 5.0D) {
			b.target = null;
			fail(self, "Nothing to grab");
			return;
		}
		b.flags |= 2;
		b.since[5] = now;
		play(self, AbomSounds.BONE.get(), 0.7F, 1.5F);
		play(self, AbomSounds.GROWL.get(), 1.0F, 1.0F);
	}

	/**
	 * Where the held body hangs as (ahead, up, side) at a given swing age.
	 * Phase 0 is the overhead slam arc, any other phase the flat sweep;
	 * without a swing it is the resting grab point.
	 */
	public static class_243 flailLocal(float age, int phase, boolean swing) {
		if (!swing) return new class_243(0.5D, 0.5D, 1.45D);
		if (phase == 0) {
			double deg;
			if (age < 6.0F) deg = class_3532.method_16439(ease(age / 6.0F), -80.0F, 135.0F);
			else if (age < 8.0F) deg = 135.0D;
			else if (age < 10.0F) deg = class_3532.method_16439(ease((age - 8.0F) / 2.0F), 135.0F, -50.0F);
			else deg = class_3532.method_16439(ease((age - 10.0F) / 6.0F), -50.0F, -80.0F);
			double a = Math.toRadians(deg);
			// Phase 0 turns in the ahead/up plane on a 2.5 radius centred 2.5 up. Example: at 135°
			// the body is about 1.77 behind and 4.2 up.
			return new class_243(2.5D * Math.cos(a), 2.5D + 2.4D * Math.sin(a), 0.85D);
		}
		double deg;
		if (age < 5.0F) deg = class_3532.method_16439(ease(age / 5.0F), 0.0F, -60.0F);
		else if (age < 9.0F) deg = class_3532.method_16439(ease((age - 5.0F) / 4.0F), -60.0F, 215.0F);
		else deg = class_3532.method_16439(ease((age - 9.0F) / 7.0F), 215.0F, 360.0F);
		double a = Math.toRadians(deg);
		// Phase 1 sweeps at height 1.5 on a 2.7 radius. At 0° and 360° it sits 2.7 to the side, so
		// the sweep starts and ends beside the body.
		return new class_243(2.7D * Math.sin(a), 1.5D, 2.7D * Math.cos(a));
	}

	/**
	 * Smoothstep on a clamped fraction: 0.25 gives 0.15625, 0.5 gives 0.5.
	 */
	static float ease(float f) {
		f = class_3532.method_15363(f, 0.0F, 1.0F);
		return f * f * (3.0F - 2.0F * f);
	}

	/** World position of the held body for a local hang point; a negative phase means the resting grab. */
	static class_243 flailAt(class_1309 self, AbomMoves.Body b, float age, int phase) {
		class_1309 target = b.target;
		// Uses the live look instead of b.dir, so the held body turns with the wielder.
		class_243 f = flatLook(self);
		class_243 local = phase < 0 ? flailLocal(0.0F, 0, false) : flailLocal(age, phase, true);
		return anchor(self, f, local.field_1352, local.field_1351, local.field_1350)
				.method_1023(0.0D, target.method_17682() * 0.5D, 0.0D);
	}

	/** Keeps the grabbed body in hand and throws it once the hold runs out. */
	static void flailTick(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 target = b.target;
		if (target == null || !target.method_5805() || target.method_37908() != self.method_37908()) {
			b.flags &= ~2;
			b.target = null;
			AbomMoves.cool(self, b, 5, now);
			return;
		}
		if (now - b.since[5] > AbomMoves.MOVES[5].limit()) {
			flailThrow(self, b, now);
			return;
		}
		// Swing and throw actions place the body themselves; hanging it here as well would fight
		// them.
		if (b.action != 8 && b.action != 9)
			hold(target, flailAt(self, b, 0.0F, -1), self.method_36454());   // no swing running — hang it at the grab
	}

	// == Swinging the held body ===============================================

	/**
	 * One press: pounds while riding, otherwise swings the held body,
	 * alternating between the two swings. A swing is not cut short before
	 * 12 ticks, and the throw is never interrupted.
	 */
	static void swing(class_1309 self, AbomMoves.Body b, long now) {
		if (b.on(8)) {
			pound(self, b, now, true);
			return;
		}
		// Presses are ignored without a held body, during the first 12 ticks of a swing, and
		// throughout the throw.
		if (!b.on(2) || (b.action == 8 && b.age(now) < 12) || b.action == 9)
			return;
		AbomMoves.act(b, 8, now);
		// swings counts up across the hold, so successive presses alternate between slam (0) and
		// sweep (1).
		b.step = b.swings++ % 2;
		b.struck.clear();
		play(self, AbomSounds.WHOOSH.get(), 1.3F, 0.7F);
	}

	/** Step 0 slams the held body into the ground; step 1 sweeps it through whatever is nearby. */
	static void swingTick(class_1309 self, AbomMoves.Body b, int age, long now) {
		class_1309 target = b.target;
		if (target == null || !b.on(2)) return;
		hold(target, flailAt(self, b, age, b.step), self.method_36454());
		class_243 f = flatLook(self);
		if (b.step == 0 && age == 9) {
			class_243 at = anchor(self, f, 2.6D, 0.0D, 0.85D);
			hurt(self, b, target, 9.0F);
			for (class_1309 other : around(self, at, 2.8D, 2.0D)) {
				if (other == target || !hurt(self, b, other, 16.0F)) continue;
				class_243 away = horizontal(other.method_19538().method_1020(at)).method_1021(0.5D * knock(b));
				fling(other, away.method_1031(0.0D, 0.55D, 0.0D), 0.3D);
			}
			AbomMoves.fx(self, 3, at, 2.6F, 1.0F, 0.0F, groundId(self, at));
			AbomMoves.fx(self, 1, center(target), 0.0F, 1.0F, 0.0F, 18);
			play(self, at, AbomSounds.SLAM.get(), 1.6F, 0.9F);
			play(self, at, AbomSounds.BONE.get(), 1.0F, 1.1F);
		}
		if (b.step != 1 || age < 5 || age > 9) return;
		class_243 at = center(target);
		for (class_1309 other : self.method_37908().method_18467(class_1309.class,
				target.method_5829().method_1014(1.1D))) {
			// Each bystander is hit once per swing, since swing clears struck. The held body takes
			// 5 for every bystander it strikes.
			if (other == target || !AbomCombat.eligible(self, other) || b.struck.containsKey(other.method_5628())) continue;
			b.struck.put(other.method_5628(), now);
			if (!hurt(self, b, other, 14.0F)) continue;
			class_243 away = horizontal(other.method_19538().method_1020(self.method_19538()));
			fling(other, away.method_1021(1.4D * knock(b)).method_1031(0.0D, 0.45D, 0.0D), 0.3D);
			AbomMoves.fx(self, 0, center(other), 1.6F, (float) away.field_1352, (float) away.field_1350, other.method_5628());
			play(self, at, AbomSounds.HEAVY.get(), 1.4F, 0.9F);
			hurt(self, b, target, 5.0F);
		}
		if (age == 7)
			AbomMoves.fx(self, 26, at, (float) f.field_1352, 0, (float) f.field_1350, target.method_5628());
	}

	/** Starts the throw that ends the hold. */
	static void flailThrow(class_1309 self, AbomMoves.Body b, long now) {
		if (!b.on(2) || b.action == 9) return;
		AbomMoves.act(b, 9, now);
		play(self, AbomSounds.WHOOSH.get(), 1.5F, 0.65F);
	}

	/** Lets go along the look direction and tracks the body as a projectile. */
	static void flailRelease(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 target = b.target;
		// The hold ends and its cooldown starts even when the target is already gone.
		b.flags &= ~2;
		AbomMoves.cool(self, b, 5, now);
		if (target == null || !target.method_5805()) {
			b.target = null;
			return;
		}
		class_243 f = self.method_5720();
		// The throw follows the full look vector, pitch included, with a 0.6 floor on knockback
		// resistance.
		fling(target, f.method_1021(2.6D * knock(b)).method_1031(0.0D, 0.35D, 0.0D), 0.6D);
		launch(b, target, f, now);
		b.target = null;
		play(self, AbomSounds.GROWL.get(), 1.2F, 0.9F);
	}

	static void skyTick(class_1309 self, AbomMoves.Body b, int age, long now) {
		class_1309 target = b.target;
		if (age == 8) {
			if (target == null || !target.method_5805() || self.method_5739(target) - target.method_17681() * 0.5D > 5.0D) {
				// Nothing in reach: retarget, or skip to the end of the move on a shorter cooldown.
				class_1309 nearby = aim(self, 4.6D, 0.4D, true);
				if (nearby == null) {
					// Moves the start so the action is LENGTH[10] - 6 ticks old and ends six ticks
					// later. The 80-tick cooldown replaces the one set in start.
					b.actionStart = now - AbomMoves.LENGTH[10] + 6L;
					AbomMoves.cool(self, b, 6, now, 80);
					return;
				}
				target = nearby;
				b.target = nearby;
			}
			hurt(self, b, target, 16.0F);
			// Launch the target straight up.
			target.method_18800(0.0D, 1.5D, 0.0D);
			target.field_6037 = true;
			AbomCombat.push(target);
			target.field_6017 = 0.0F;
			AbomMoves.fx(self, 28, center(target), 0.0F, 1.0F, 0.0F, target.method_5628());
			play(self, AbomSounds.HEAVY.get(), 1.6F, 0.8F);
			play(self, AbomSounds.BONE.get(), 1.0F, 1.2F);
		}
		if (age == 14 && target != null && target.method_5805()) {
			// Jump after the target, drifting toward it at a capped horizontal speed.
			class_243 f = horizontal(target.method_19538().method_1020(self.method_19538()));
			double gap = Math.max(0.0D, self.method_5739(target) - 1.5D);
			// Horizontal drift is 0.12 per block of gap, capped at 0.5. Example: a 3-block gap
			// gives 0.36, and gaps past about 4.2 blocks hit the cap.
			self.method_18800(f.field_1352 * Math.min(0.5D, gap * 0.12D), 1.6D, f.field_1350 * Math.min(0.5D, gap * 0.12D));
			self.field_6037 = true;
			self.method_24830(false);
			b.flags |= 4;
			b.airborne = false;
			b.peakY = self.method_23318();
			b.since[6] = now;
			AbomMoves.fx(self, 18, self.method_19538(), 1.4F, 0.0F, 0.0F,
					groundId(self, self.method_19538()));
			play(self, AbomSounds.LAND.get(), 1.2F, 1.2F);
		}
		// Keep the launched target from taking fall damage and slow it near the top of its arc.
		if (b.target != null && b.target.method_5805() && age > 8 && age < 30 && !b.smashed) {
			b.target.field_6017 = 0.0F;
			if (b.target.method_18798().field_1351 < 0.3D && age > 14) {
				class_243 held = b.target.method_18798();
				// Each tick the target's velocity is cut to (0.5, 0.4, 0.5) once it slows below
				// 0.3 upward, so it hangs near the top of its arc for the spike.
				b.target.method_18799(held.method_18805(0.5D, 0.4D, 0.5D));
			}
		}
	}

	/** Airborne after a sky launch: spike the target down and land. */
	static void airTick(class_1309 self, AbomMoves.Body b, long now) {
		self.field_6017 = 0.0F;
		// A pounce started after the launch owns the flight.
		if (b.since[7] > b.since[6]) {
			pounceAir(self, b, now);
			return;
		}
		long age = now - b.since[6];
		class_1309 target = b.target;
		if (!b.airborne && !self.method_24828()) b.airborne = true;
		b.peakY = Math.max(b.peakY, self.method_23318());
		if (!b.smashed && target != null && target.method_5805()) {
			double margin = target.method_23318() + target.method_17682() * 0.5D
					- (self.method_23318() + 2.6D * AbomForm.scale(self, 0.0F));
			double over = Math.hypot(target.method_23317() - self.method_23317(), target.method_23321() - self.method_23321());
			// The spike fires when the target's centre is within 0.8 blocks above the reach point
			// (2.6 × scale over the feet), or once the wielder has nearly stopped rising. It also
			// needs at least 4 ticks of flight and the target within 4.5 blocks horizontally.
			if ((margin < 0.8D || self.method_18798().field_1351 < 0.15D) && age > 4L && over < 4.5D) {
				b.smashed = true;
				hurt(self, b, target, 12.0F);
				// Spike the target into the ground and follow it down.
				target.method_18800(0.0D, -3.0D, 0.0D);
				AbomCombat.push(target);
				self.method_18800(self.method_18798().field_1352 * 0.3D, -1.1D, self.method_18798().field_1350 * 0.3D);
				self.field_6037 = true;
				AbomMoves.act(b, 10, now);
				// Moving the start back makes the action 30 ticks old, so skyTick's
				// hang-and-no-fall block (ages 8 to 30) stops acting on the spiked target.
				b.actionStart = now - 30L;
				b.smashAt = now;
				AbomMoves.fx(self, 29, center(target), 0, -1, 0, target.method_5628());
				play(self, center(target), AbomSounds.HEAVY.get(), 1.8F, 0.7F);
				play(self, center(target), AbomSounds.SLAM.get(), 1.4F, 1.2F);
			} else if (age > 6L && self.method_18798().field_1351 < 0.0D && over >= 4.5D) {
				// falling with the target out of reach: give up on the spike
				b.smashed = true;
				b.landed = true;
			}
		}
		// The spiked target hits the ground.
		if (b.smashed && target != null && !b.landed && (target.method_24828() || target.method_5799()
				|| !target.method_5805() || now - b.smashAt > 30L)) {
			b.landed = true;
			class_243 at = target.method_19538();
			if (target.method_5805() && hurt(self, b, target, 24.0F)) stun(target, 40);
			for (class_1309 other : around(self, at, 4.5D, 2.5D)) {
				if (other == target || !hurt(self, b, other, 14.0F)) continue;
				class_243 away = horizontal(other.method_19538().method_1020(at)).method_1021(0.7D * knock(b));
				fling(other, away.method_1031(0.0D, 0.6D, 0.0D), 0.3D);
			}
			AbomMoves.fx(self, 3, at, 4.5F, 2.0F, 0.0F, groundId(self, at));
			AbomMoves.fx(self, 1, center(target), 0.0F, 1.0F, 0.0F, 24);
			play(self, at, AbomSounds.QUAKE.get(), 1.8F, 0.9F);
			play(self, at, AbomSounds.GROUND.get(), 1.8F, 0.85F);
			play(self, at, AbomSounds.BONE.get(), 1.4F, 0.8F);
		}
		// The own landing needs airborne, set only after leaving the ground once, so the take-off
		// tick is not read as a landing.
		if (b.airborne && (age > 3L && (self.method_24828() || self.method_5799()))) {
			b.flags &= ~4;
			AbomMoves.act(b, 11, now);
			class_243 at = self.method_19538();
			// The landing hits harder the further it fell.
			double fall = Math.max(0.0D, b.peakY - self.method_23318());
			for (class_1309 other : around(self, at, 3.5D, 2.0D)) {
				// Example: a 6-block fall deals 14. Any fall of 12 or more blocks is capped at 20.
				if (other == target || !hurt(self, b, other, (float) Math.min(20.0D, 8.0D + fall))) continue;
				class_243 away = horizontal(other.method_19538().method_1020(at)).method_1021(0.6D);
				fling(other, away.method_1031(0.0D, 0.5D, 0.0D), 0.3D);
			}
			AbomMoves.fx(self, 19, at, (float) Math.min(5.0D, 2.4D + fall * 0.2D), (float) fall,
					0, groundId(self, at));
			play(self, AbomSounds.LAND.get(), 1.8F, 0.85F);
			b.target = null;
		} else if (age > 120L) {
			b.flags &= ~4;
			b.target = null;
		}
	}

	// == Pounce and ride ======================================================

	/** Crouch facing the target, then leap at tick 9. */
	static void pounceTick(class_1309 self, AbomMoves.Body b, int age, long now) {
		class_1309 target = b.target;
		if (target == null || !target.method_5805()) {
			// Target lost before the leap: cancel on a shorter cooldown.
			if (age < 9) {
				// Losing the target before the leap cancels the pounce with a 60-tick cooldown.
				// After the leap, pounceAir handles a lost target.
				b.action = 0;
				AbomMoves.cool(self, b, 7, now, 60);
			}
			return;
		}
		if (age < 9) {
			b.dir = horizontal(target.method_19538().method_1020(self.method_19538()));
			// Horizontal motion is zeroed during the crouch so the leap starts from where the
			// wielder stood.
			self.method_18800(0.0D, self.method_18798().field_1351, 0.0D);
			self.field_6037 = true;
		}
		if (age == 9) {
			b.anchor = self.method_19538();
			b.since[7] = now;
			b.flags |= 4;
			b.airborne = false;
			b.peakY = self.method_23318();
			AbomMoves.fx(self, 18, self.method_19538(), 1.8F, 0.0F, 0.0F,
					groundId(self, self.method_19538()));
			play(self, AbomSounds.LAND.get(), 1.4F, 1.1F);
			play(self, AbomSounds.RAGE.get(), 1.2F, 1.0F);
		}
	}

	/** Top of an entity's bounding box. */
	static class_243 back(class_1309 self) {
		return self.method_19538().method_1031(0.0D, self.method_17682(), 0.0D);
	}

	/**
	 * The leap, steered every tick: the velocity is re-derived from a
	 * parabolic path between the take-off point and the target's back, so
	 * the arc always lands on the target. On arrival it mounts the target,
	 * or tackles it when it cannot be ridden.
	 */
	static void pounceAir(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 target = b.target;
		long age = now - b.since[7];
		self.field_6017 = 0.0F;
		if (target == null || !target.method_5805() || age > 40L) {
			// After 40 ticks, or once the target is lost, the wielder waits to touch down (after 3
			// ticks), or 80 ticks at most, before recovering.
			if (self.method_24828() && age > 3L || age > 80L) {
				b.flags &= ~4;
				AbomMoves.act(b, 23, now);
				b.target = null;
			}
			return;
		}
		class_243 from = b.anchor;
		class_243 to = back(target);
		double span = Math.hypot(to.field_1352 - from.field_1352, to.field_1350 - from.field_1350);
		// Flight time grows with distance, between 10 and 22 ticks.
		double frames = class_3532.method_15350(span * 1.1D, 10.0D, 22.0D);
		// age + 1 so the first airborne tick already moves. t is clamped at 1, so a slow arrival
		// still counts once the path runs out.
		double t = Math.min(1.0D, (age + 1L) / frames);
		// Arc height grows with distance and with a target standing higher up.
		double apex = Math.max(3.0D, span * 0.35D) + Math.max(0.0D, to.field_1351 - from.field_1351) * 0.2D;
		// Straight-line interpolation plus a parabola 4·apex·t·(1-t), which peaks at apex when t =
		// 0.5. Example: span 15 gives 16.5 frames and apex 5.25, plus 1.0 if the target stands 5
		// blocks higher.
		class_243 next = from.method_35590(to, t).method_1031(0.0D, 4.0D * apex * t * (1.0D - t), 0.0D);
		// The velocity is the gap to the next path point, so the body reaches that point next
		// tick. Because the target's back is sampled again every tick, the arc bends to follow a
		// moving target.
		self.method_18799(next.method_1020(self.method_19538()));
		self.field_6037 = true;
		double reach = 1.6D + target.method_17681() * 0.5D;
		if (self.method_19538().method_1022(to) < reach || t >= 1.0D) {
			b.flags &= ~4;
			// Players, bosses taller than 6 blocks other than class_7260, and anything method_5873
			// refuses to carry are tackled instead of ridden.
			if (target instanceof class_1657 || (boss(target) && !(target instanceof class_7260)
					&& target.method_17682() > 6.0F) || !self.method_5873(target, true)) {
				AbomMoves.act(b, 24, now);
				return;
			}
			b.flags |= 8;
			AbomMoves.act(b, 13, now);
			// since[7] now holds the start of the ride, which rideTick's timeout and beat are
			// measured from.
			b.since[7] = now;
			b.pounds = 0;
			AbomMoves.fx(self, 27, center(target), 0, 0, 0, target.method_5628());
			if (hurt(self, b, target, 12.0F))
				AbomMoves.fx(self, 1, back(target), 0, 1, 0, 16);
			play(self, AbomSounds.HEAVY.get(), 1.6F, 0.8F);
			play(self, AbomSounds.RAGE.get(), 1.4F, 0.95F);
			self.method_18799(class_243.field_1353);
			self.field_6037 = true;
		}
	}

	/** Landing on a target that cannot be ridden: a heavy tackle. */
	static void tackle(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 target = b.target;
		if (target == null) return;
		class_243 dir = horizontal(target.method_19538().method_1020(self.method_19538()));
		if (hurt(self, b, target, 22.0F)) {
			fling(target, dir.method_1021(1.6D * knock(b)).method_1031(0.0D, 0.5D, 0.0D), 0.4D);
			// A landed tackle stuns for 30 ticks.
			stun(target, 30);
		}
		class_243 at = center(target);
		AbomMoves.fx(self, 0, at, 2.2F, (float) dir.field_1352, (float) dir.field_1350, target.method_5628());
		AbomMoves.fx(self, 19, self.method_19538(), 2.6F, 2.0F, 0, groundId(self, self.method_19538()));
		play(self, AbomSounds.HEAVY.get(), 1.6F, 0.8F);
		play(self, AbomSounds.LAND.get(), 1.4F, 0.9F);
		b.target = null;
	}

	/** While riding the target: pound it on a fixed beat until the ride times out. */
	static void rideTick(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 target = b.target;
		self.field_6017 = 0.0F;
		// A target that is dead, gone, or no longer carrying the wielder ends the ride without a
		// swipe.
		if (target == null || !target.method_5805() || self.method_5854() != target) {
			dismount(self, b, now, false);
			return;
		}
		long age = now - b.since[7];
		if (age > AbomMoves.MOVES[7].limit()) {
			dismount(self, b, now, true);
			return;
		}
		// Auto-pounds at ride ages 8, 21, 34 and so on, one every 13 ticks.
		if (age % 13L == 8L) pound(self, b, now, false);
	}

	/** One punch at the ridden target, alternating hands; a pressed punch waits 6 ticks after the last hit. */
	static void pound(class_1309 self, AbomMoves.Body b, long now, boolean forced) {
		class_1309 target = b.target;
		if (target == null || !b.on(8)) return;
		// Pressed punches wait 6 ticks after the last landed hit. The ride's own beat is never
		// held back by this.
		if (forced && now - b.lastHit < 6L) return;
		b.step = b.pounds++ % 2;
		AbomMoves.act(b, 13, now);
		b.actionStart = now;
		boolean struck = hurt(self, b, target, 10.0F);
		if (struck) {
			AbomMoves.fx(self, 27, back(target).method_1019(flatLook(self).method_1021(target.method_17681() * 0.3D)),
					b.step, 0, 0, target.method_5628());
			// sometimes interrupts the ridden mob's pathing
			if (target instanceof class_1308 m && self.method_6051().method_43057() < 0.35F)
				m.method_5942().method_6340();
		}
		play(self, AbomSounds.PUNCH.get(), 1.5F, 0.85F + self.method_6051().method_43057() * 0.2F);
		if (b.pounds % 3 == 0) play(self, AbomSounds.SPLASH.get(), 0.9F, 1.1F);
	}

	static void dismount(class_1309 self, AbomMoves.Body b, long now, boolean swipe) {
		if (!b.on(8)) return;
		b.flags &= ~8;
		class_1309 target = b.target;
		// The wielder is taken off its mount only when it is a passenger, so calling this on an
		// already-broken ride is harmless.
		if (self.method_5765()) self.method_5848();
		// Hop backward off the target and shove it forward.
		self.method_18799(flatLook(self).method_1021(-0.75D).method_1031(0.0D, 0.85D, 0.0D));
		self.field_6037 = true;
		self.field_6017 = 0.0F;
		AbomMoves.act(b, 14, now);
		b.target = null;
		if (target != null && target.method_5805())
			fling(target, flatLook(self).method_1021(0.5D).method_1031(0.0D, 0.2D, 0.0D), 0.2D);
		play(self, AbomSounds.WHOOSH.get(), 1.2F, 0.8F);
	}

	// == Ranged — the toxic spit ==============================================

	static void toxicTick(class_1309 self, AbomMoves.Body b, int age, long now) {
		class_243 f = flatLook(self);
		if (age == 9) {
			// The wielder hurts itself for the spit, unless that would leave it too low.
			if (self.method_6032() > 6.0F) self.method_5643(self.method_48923().method_48830(), 4.0F);
			AbomMoves.fx(self, 9, anchor(self, f, 0.9D, 2.1D, -0.6D), (float) f.field_1352, (float) f.field_1350, 0, 0);
			play(self, AbomSounds.TEAR.get(), 1.4F, 1.3F);
			play(self, AbomSounds.PAIN.get(), 1.1F, 1.0F);
		}
		if (age == 22) {
			// Six globs fanned across the look direction, each with its own speed and lift.
			class_243 mouth = anchor(self, f, 1.0D, 2.5D, -0.9D);
			class_243 aim = self.method_5720();
			// Downward aim is limited to -0.2 before normalising, so the fan cannot be spat
			// steeply into the ground.
			class_243 fwd = new class_243(aim.field_1352, Math.max(-0.2D, aim.field_1351), aim.field_1350).method_1029();
			class_243 out = right(horizontal(fwd));
			for (int i = 0; i < 6; i++) {
				// Offsets of -0.425 to +0.425 in steps of 0.17 spread the six globs evenly across
				// the look.
				double jitter = (i - 2.5D) * 0.17D;
				double speed = 0.85D + self.method_6051().method_43058() * 0.45D;
				class_243 vel = fwd.method_1019(out.method_1021(jitter)).method_1029().method_1021(speed)
						.method_1031(0.0D, 0.28D + self.method_6051().method_43058() * 0.12D, 0.0D);
				// Globs live on the body, so they keep flying after the action ends. interrupt
				// discards them.
				b.globs.add(new Glob(mouth, vel));
				AbomMoves.fx(self, 10, mouth, (float) vel.field_1352, (float) vel.field_1351, (float) vel.field_1350, i);
			}
			play(self, AbomSounds.SPLASH.get(), 1.6F, 0.8F);
			play(self, AbomSounds.WHOOSH.get(), 1.2F, 0.9F);
		}
	}

	static final class Glob {
		class_243 pos, vel;
		int age;

		Glob(class_243 pos, class_243 vel) {
			this.pos = pos;
			this.vel = vel;
		}
	}

	/** One tick of a glob's flight: drag and gravity. */
	public static class_243 globStep(class_243 v) {
		// Example: (1, 0, 0) becomes (0.985, -0.055, 0).
		return new class_243(v.field_1352 * 0.985D, v.field_1351 * 0.985D - 0.055D, v.field_1350 * 0.985D);
	}

	static void globTick(class_1309 self, AbomMoves.Body b, long now) {
		if (b.globs.isEmpty()) return;
		class_1937 level = self.method_37908();
		// Walking backwards keeps the indices of unvisited globs valid across remove(i).
		for (int i = b.globs.size() - 1; i >= 0; i--) {
			Glob g = b.globs.get(i);
			class_243 next = g.pos.method_1019(g.vel);
			class_3965 hit = level.method_17742(new class_3959(g.pos, next, class_3959.class_3960.field_17558,
					class_3959.class_242.field_1347, self));
			class_1309 body = null;
			// The first eligible body in the swept box, grown by 0.4, takes the glob.
			for (class_1309 e : level.method_18467(class_1309.class, new class_238(g.pos, next).method_1014(0.4D)))
				if (AbomCombat.eligible(self, e)) {
					body = e;
					break;
				}
			// A glob ends on a block, on a body, or after 60 ticks in flight.
			boolean fell = hit.method_17783() != class_239.class_240.field_1333 || body != null || ++g.age > 60;
			if (!fell) {
				g.pos = next;
				g.vel = globStep(g.vel);
				continue;
			}
			// Impact point: the hit body's feet, else the block hit location, else the end of the
			// last step.
			class_243 icon = body != null ? body.method_19538()
					: hit.method_17783() != class_239.class_240.field_1333 ? hit.method_17784() : next;
			if (body != null) {
				magic(self, body, 6.0F);
				// Radiation lasts 160 ticks on a direct hit, against 120 per pulse in a puddle.
				body.method_6092(new class_1293(TalveVik.RADIATION.get(), 160, 0));
			}
			// Leave a puddle on the ground under the impact.
			Double surface = floor(self, icon);
			if (surface != null) {
				class_243 spot = new class_243(icon.field_1352, surface, icon.field_1350);
				// A puddle is left only where floor finds ground. It has a 1.7 radius and lasts
				// 200 ticks.
				b.puddles.add(new Puddle(spot, 1.7F, now + 200L));
				AbomMoves.fx(self, 11, spot, 1.7F, 200.0F, 0, i);
				play(self, spot, AbomSounds.SIZZLE.get(), 1.0F, 0.9F + self.method_6051().method_43057() * 0.2F);
			}
			b.globs.remove(i);
		}
	}

	/**
	 * Top of the first solid block with open space above it, scanning from
	 * one block over the point down to six below; null when there is none.
	 */
	static Double floor(class_1309 self, class_243 at) {
		class_1937 level = self.method_37908();
		// Scans eight block positions from one above down to six below. Example: a bottom slab at
		// y 64 returns 64.5.
		for (int dy = 1; dy >= -6; dy--) {
			class_2338 pos = class_2338.method_49637(at.field_1352, at.field_1351 + dy, at.field_1350);
			class_265 shape = level.method_8320(pos).method_26220(level, pos);
			if (!shape.method_1110() && level.method_8320(pos.method_10084()).method_26220(level, pos.method_10084()).method_1110())
				return pos.method_10264() + shape.method_1105(class_2350.class_2351.field_11052);
		}
		return null;
	}

	static final class Puddle {
		final class_243 at;
		final float radius;
		final long until;

		Puddle(class_243 at, float radius, long until) {
			this.at = at;
			this.radius = radius;
			this.until = until;
		}
	}

	static void puddleTick(class_1309 self, AbomMoves.Body b, long now) {
		if (b.puddles.isEmpty()) return;
		// Expired puddles are pruned every tick. Effects are applied only on ticks divisible by
		// 10.
		b.puddles.removeIf(p -> now > p.until);
		if (now % 10L != 0L) return;   // affect what stands in them every half second
		for (Puddle p : b.puddles)
			for (class_1309 e : self.method_37908().method_18467(class_1309.class,
					new class_238(p.at, p.at).method_1009(p.radius, 1.6D, p.radius))) {
				if (!AbomCombat.eligible(self, e)
						|| e.method_5649(p.at.field_1352, e.method_23318(), p.at.field_1350) > p.radius * p.radius) continue;
				magic(self, e, 3.0F);
				e.method_6092(new class_1293(TalveVik.RADIATION.get(), 120, 0));
				// The 30-tick effect outlasts the 10-tick pulse, so it stays on while the entity
				// stands inside.
				e.method_6092(new class_1293(class_1294.field_5909, 30, 1, false, false, true));
			}
	}

	// == The grip =============================================================

	/** Where a gripped body is held, up in front of the wielder. */
	static class_243 gripAt(class_1309 self, AbomMoves.Body b) {
		class_1309 target = b.target;
		// Held 1.6 blocks ahead plus 35% of the target's width, and lowered by 82% of its height
		// so its top sits near the hand.
		return anchor(self, b.dir, 1.6D + target.method_17681() * 0.35D, 2.75D, 0.45D)
				.method_1023(0.0D, target.method_17682() * 0.82D, 0.0D);
	}

	static void gripStart(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 target = b.target;
		// Fails when the target is gone or more than 4.6 blocks away (edge distance) at age 6. It
		// clears the action so no cooldown starts.
		if (target == null || !target.method_5805() || self.method_5739(target) - target.method_17681() * 0.5D > 4.6D) {
			b.target = null;
			b.action = 0;
			fail(self, "Nothing to grab");
			return;
		}
		b.flags |= 0x10;
		b.since[9] = now;
		b.dir = horizontal(target.method_19538().method_1020(self.method_19538()));
		AbomMoves.fx(self, 23, center(target), 1.0F, 0.0F, 0.0F, target.method_5628());
		play(self, AbomSounds.HISS.get(), 1.4F, 0.8F);
		play(self, TalveVik.GAMMA_CHARGE.get(), 1.0F, 1.3F);
	}

	/**
	 * Hold and poison: every 10 ticks the gripped body takes magic damage,
	 * radiation, and a longer {@link AbomEffects#SICKNESS}, up to 600 ticks.
	 */
	static void gripTick(class_1309 self, AbomMoves.Body b, long now) {
		class_1309 target = b.target;
		if (target == null || !target.method_5805() || target.method_37908() != self.method_37908()) {
			gripEnd(self, b, now);
			return;
		}
		long age = now - b.since[9];
		if (age > AbomMoves.MOVES[9].limit()) {
			gripEnd(self, b, now);
			return;
		}
		// Liftable bodies are held up in front and facing the wielder. Others are pinned where
		// they stand.
		if (liftable(target)) hold(target, gripAt(self, b), self.method_36454() + 180.0F);
		else hold(target, target.method_19538(), target.method_36454());
		if (age % 10L == 5L) {
			magic(self, target, 4.0F);
			// Sickness grows by 120 ticks per pulse up to 600. Five pulses (ages 5, 15, 25, 35,
			// 45) take it from none to the cap.
			int was = target.method_6059(AbomEffects.SICKNESS.get())
					? target.method_6112(AbomEffects.SICKNESS.get()).method_5584() : 0;
			// Radiation is reapplied at 100 ticks on every pulse, so it lasts as long as the grip
			// does.
			target.method_6092(new class_1293(AbomEffects.SICKNESS.get(), Math.min(600, was + 120), 0));
			target.method_6092(new class_1293(TalveVik.RADIATION.get(), 100, 0));
			AbomMoves.fx(self, 23, center(target), 0, 0, 0, target.method_5628());
			play(self, center(target), TalveVik.RADIATION_TICK.get(), 1.0F, 1.0F);
		}
	}

	/** The grip lets go and the release throw follows. */
	static void gripEnd(class_1309 self, AbomMoves.Body b, long now) {
		// The 0x10 check lets the release run once even when gripTick and interrupt both end the
		// grip.
		if (!b.on(16)) return;
		b.flags &= ~0x10;
		AbomMoves.cool(self, b, 9, now);
		// Action 17 flings the still-targeted body at age 3 (see actionTick), so target stays set
		// here.
		AbomMoves.act(b, 17, now);
		play(self, AbomSounds.GROWL.get(), 1.0F, 1.1F);
	}

	static void stopTimed(class_1309 self, AbomMoves.Body b, int id, long now) {
		// Only move 10's timed state is handled. The fx and sound play only if the bit was still
		// on.
		if (id == 10 && b.on(32)) {
			b.flags &= ~0x20;
			AbomMoves.fx(self, 12, center(self), 1.0F, 0.0F, 0.0F, 0);
			play(self, AbomSounds.SCALES.get(), 1.0F, 1.3F);
		}
	}

	// == Stasis ===============================================================

	static void stasisTick(class_1309 self, AbomMoves.Body b, long now) {
		long age = now - b.since[11];
		// Held in place while healing; every second nearby mobs lose track of it.
		self.method_18800(0.0D, Math.min(0.0D, self.method_18798().field_1351), 0.0D);
		if (self.method_5805() && self.method_6032() < self.method_6063())
			self.method_6025(self.method_6063() * (self instanceof class_1657 ? 0.4F : 0.1F)
					/ AbomMoves.MOVES[11].limit());
		// Age 0 counts, so nearby mobs forget the wielder as soon as stasis starts.
		if (age % 20L == 0L) {
			forget(self);
			play(self, AbomSounds.HEART.get(), 0.7F, 0.6F);
		}
		if (age >= AbomMoves.MOVES[11].limit()) wake(self, b, now);
	}

	/** Ends stasis with the waking burst. */
	static void wake(class_1309 self, AbomMoves.Body b, long now) {
		// The 0x40 check keeps the burst single when both stasisTick and end try to wake.
		if (!b.on(64)) return;
		b.flags &= ~0x40;
		AbomMoves.act(b, 20, now);
		play(self, AbomSounds.RAGE.get(), 1.4F, 1.0F);
	}

	static void wakeBurst(class_1309 self, AbomMoves.Body b, long now) {
		class_243 at = self.method_19538();
		for (class_1309 e : around(self, at, 3.6D, 2.5D)) {
			// Everyone within 3.6 blocks takes 10 and is pushed 1.1 outward.
			if (!hurt(self, b, e, 10.0F)) continue;
			class_243 away = horizontal(e.method_19538().method_1020(at)).method_1021(1.1D);
			fling(e, away.method_1031(0.0D, 0.5D, 0.0D), 0.3D);
		}
		AbomMoves.fx(self, 15, at, 3.6F, 0, 0, groundId(self, at));
		play(self, AbomSounds.GROUND.get(), 1.4F, 1.1F);
	}

	// == Pure form ============================================================

	static void pureStart(class_1309 self, AbomMoves.Body b, int age, long now) {
		if (age == 6) play(self, AbomSounds.BONE.get(), 1.5F, 0.8F);
		if (age == 10) play(self, AbomSounds.TEAR.get(), 1.5F, 0.8F);
		// Shockwave radius 7 and 8 damage, with a 1.6 push outward.
		if (age == 14) {   // the shockwave
			class_243 at = self.method_19538();
			for (class_1309 e : around(self, at, 7.0D, 3.5D)) {
				if (!hurt(self, b, e, 8.0F)) continue;
				class_243 away = horizontal(e.method_19538().method_1020(at)).method_1021(1.6D);
				fling(e, away.method_1031(0.0D, 0.6D, 0.0D), 0.3D);
			}
			AbomMoves.fx(self, 16, at, 7.0F, 0, 0, groundId(self, at));
			play(self, TalveVik.ROAR.get(), 2.6F, 0.72F);
			play(self, AbomSounds.RAGE.get(), 2.2F, 0.8F);
			play(self, AbomSounds.QUAKE.get(), 1.6F, 0.9F);
		}
	}

	/** While the pure form lasts: bloodlust drains, health regenerates, and it ends in exhaustion. */
	static void pureTick(class_1309 self, AbomMoves.Body b, long now) {
		long age = now - b.since[12];
		// bloodlust falls linearly from 100 to 0 over the form's duration
		b.bloodlust = Math.max(0.0F, 100.0F - 100.0F * age / AbomMoves.MOVES[12].limit());
		// Heals on world time, not form age, so 3 health once per 20 ticks.
		if (now % 20L == 0L && self.method_6032() < self.method_6063()) self.method_6025(3.0F);
		if (age >= AbomMoves.MOVES[12].limit()) {
			b.flags &= ~0x80;
			b.flags |= 0x100;
			// Exhaustion (bit 0x100) lasts 120 ticks; tick clears it afterwards.
			b.tiredUntil = now + 120L;
			b.bloodlust = 0.0F;
			if (!b.on(94)) AbomMoves.act(b, 22, now);
			AbomMoves.fx(self, 17, center(self), 0, 0, 0, 0);
			play(self, AbomSounds.PAIN.get(), 1.4F, 0.8F);
			AbomMoves.save(self, b);
		}
	}

	// == Leaping ==============================================================

	/**
	 * Starts tracking a charged leap so its landing can shake the ground;
	 * a leap also ends a running landing recovery.
	 */
	public static void leapt(class_1309 self, float leapCharge) {
		AbomMoves.Body b = AbomMoves.body(self);
		long now = self.method_37908().method_8510();
		// A new leap cancels a running landing recovery (action 23).
		if (b.action == 23) b.action = 0;
		b.leaping = true;
		b.leapStart = now;
		b.leapPeak = self.method_23318();
		b.leapCharge = leapCharge;
		AbomMoves.fx(self, 18, self.method_19538(), 1.2F + 1.6F * leapCharge, 0.0F, 0.0F,
				groundId(self, self.method_19538()));
		play(self, AbomSounds.LAND.get(), 1.2F + leapCharge, 1.1F);
		play(self, AbomSounds.GROWL.get(), 0.8F + leapCharge * 0.6F, 0.9F);
	}

	/** Follows a leap to its landing; a fall of more than 2.5 blocks damages everything around. */
	static void leapTick(class_1309 self, AbomMoves.Body b, long now) {
		if (!b.leaping) return;
		self.field_6017 = 0.0F;
		b.leapPeak = Math.max(b.leapPeak, self.method_23318());
		long age = now - b.leapStart;
		// Lava and water count as a landing too. Age > 3 keeps the take-off tick from counting.
		if (age > 3L && (self.method_24828() || self.method_5799() || self.method_5771())) {
			b.leaping = false;
			double drop = Math.max(0.0D, b.leapPeak - self.method_23318());
			// Radius and damage grow with the height of the fall.
			float spread = (float) class_3532.method_15350(2.6D + drop * 0.16D, 2.6D, 8.0D);
			float power = (float) class_3532.method_15350(8.0D + drop * 0.55D, 8.0D, 30.0D);
			class_243 at = self.method_19538();
			if (drop > 2.5D) {
				for (class_1309 e : around(self, at, spread, 3.0D)) {
					// hardest at the centre
					double near = 1.0D - Math.sqrt(e.method_5649(at.field_1352, e.method_23318(), at.field_1350)) / spread;
					if (!hurt(self, b, e, (float) (power * (0.5D + 0.5D * near)))) continue;
					class_243 away = horizontal(e.method_19538().method_1020(at)).method_1021(0.35D + 0.7D * near);
					fling(e, away.method_1031(0.0D, 0.45D + 0.4D * near, 0.0D), 0.3D);
				}
				// The landing recovery is entered only when no other action is running.
				if (b.action == 0) AbomMoves.act(b, 23, now);
			}
			AbomMoves.fx(self, 19, at, drop > 2.5D ? spread : 1.6F, (float) drop, 0, groundId(self, at));
			play(self, AbomSounds.LAND.get(), (float) Math.min(2.2D, 0.8D + drop * 0.08D), 0.85F);
			if (drop > 10.0D)
				play(self, AbomSounds.QUAKE.get(), 1.6F, 0.9F);
		} else if (age > 400L) {
			b.leaping = false;
		}
	}

	/** Breaks off every hold, ride and timed state and clears targets and globs. */
	static void interrupt(class_1309 self, AbomMoves.Body b, long now) {
		if (b.on(8)) dismount(self, b, now, false);
		if (b.on(16)) {
			b.flags &= ~0x10;
			AbomMoves.cool(self, b, 9, now);
		}
		if (b.on(2)) {
			b.flags &= ~2;
			AbomMoves.cool(self, b, 5, now);
		}
		// 0x2e5 clears bits 0x1, 0x4, 0x20, 0x40, 0x80 and 0x200. Bits 0x8, 0x10 and 0x2 were
		// released above so their cooldowns start. 0x100 and 0x400 are left set, and puddles
		// already on the ground run out on their own timers.
		b.flags &= ~0x2e5;
		b.target = null;
		b.mark = null;
		b.globs.clear();
	}

	private AbomSkills() {
	}

}
