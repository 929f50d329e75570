package com.talvevik;

import com.talvevik.HulkLife.State;
import com.talvevik.abomination.Abomination;
import com.talvevik.juggernaut.Juggernaut;
import com.zemobaki.forgeport.common.Tags;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_11;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1541;
import net.minecraft.class_1545;
import net.minecraft.class_1548;
import net.minecraft.class_1569;
import net.minecraft.class_1571;
import net.minecraft.class_1584;
import net.minecraft.class_1603;
import net.minecraft.class_1606;
import net.minecraft.class_1640;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1669;
import net.minecraft.class_1676;
import net.minecraft.class_1811;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_2902;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5134;
import net.minecraft.class_7260;

/** One berserker's brain: all mutable decision state for a single Hulk. */
final class BerserkBrain {
    class_1309 target;
    int strike = -100; // tick the current swing started (-100 = no swing pending)
    int lastAttack = -100; // when the last swing started; rate-limits swings
    int stuck, jumpUntil, lastJump = -100, recoveryUntil;
    boolean struck;
    long nextMove;
    long comboUntil;
    // give up on targets we can't reach: no progress toward them for a while -> drop
    int pursued, closestAge; // ticks spent pursuing target; tick closest was approached
    double closest = Double.MAX_VALUE; // closest approach to target
    class_1642 navigator; // A* pathfinder, reused
    class_11 path; // current A* path to the target (retargeted periodically)
    class_243 previous, recovery; // last-tick position; escape waypoint when wedged
    final Map<UUID, Integer> ignored = new HashMap<>(); // unreachable targets -> tick they may be retried
    int chain, variant, impact = 7, cadence = 17; // combo index; swing variant; ticks until the hit lands; ticks between swings
    boolean left, countering; // alternating-arm gesture; landing hit is a counter
    int lastDodge = -100, dodgeUntil = -100, lastParry = -100, counterAt = -1; // dodge/parry cooldowns
    class_1309 counter; // attacker to punch-parry first
    class_243 hunt, roam; // roam/manhunt state
    int huntUntil, roamUntil, roamProgress, lookUntil;
    double roamBest = Double.MAX_VALUE;
    float heading = Float.NaN;
    int lastLeap = -200, leapAge = -1, lastBreak = -100;
    boolean leaping;
    long superPunchAt = -1;
    int lastCry = -1000, lastScore = -100; // war cries / threat rescore
    final Map<UUID, Integer> tossed = new HashMap<>(); // thrown entities -> crash deadline
    Consumer<class_1309> striker; // swing used when fists can't punch; null = none
    static final double AIR = 0.992, G = 0.08;
    // debug: `hulk.brainDebug=true` logs incoming projectiles, leaps and leap flights
    static final boolean DEBUG = Boolean.getBoolean("hulk.brainDebug");
    class_243 shore;
    int shoreAge = -100;

    static boolean valid(class_3222 self, class_1309 t) {
        return t != self
                && !HulkPersonality.protectedTarget(self, t)
                && t.method_5805()
                && !t.method_7325()
                && !(t instanceof class_1531)
                // players only when not in creative and the server allows PvP
                && (!(t instanceof class_1657 p) || !p.method_31549().field_7480 && self.field_13995.method_3852());
    }

    static boolean visible(class_3222 self, class_1309 t) {
        return valid(self, t) && self.method_6057(t) && (!HulkSenses.hidden(t) || HulkLife.canSense(self, t));
    }

    void abandon(State s, boolean blame) {
        if (blame && target != null) {
            // The retry map is cleared outright once it holds 24 entries, which also lifts every
            // other ban.
            if (ignored.size() >= 24) ignored.clear(); // cap the retry map
            // A blamed target is banned for 200 ticks. Unblamed drops leave the map alone.
            ignored.put(target.method_5667(), s.age + 200); // retry this target in ~10s
        }
        target = null; path = null;
        strike = -100; stuck = 0; pursued = 0; closest = Double.MAX_VALUE; recovery = null;
        s.forward = 0; s.strafe = 0; s.jump = false;
        chain = 0;
    }

    void refocus(State s) {
        pursued = 0; closest = Double.MAX_VALUE; closestAge = s.age;
        // This clears every ban, unlike abandon(), which only adds to the map.
        ignored.clear(); path = null; previous = null; stuck = 0; recovery = null;
        s.forward = 0; s.strafe = 0;
    }

    static boolean canStrike(class_3222 self, class_1309 t) {
        class_243 eye = self.method_33571();
        // second ray from lower on the body so low targets can still be hit
        class_243 body = eye.method_1031(0, Combat.isSized(self) ? -1.2 : -0.85, 0);
        class_243 look = self.method_5720();
        return visible(self, t)
                && (Combat.reachable(self, t, eye, look) || Combat.reachable(self, t, body, look));
    }

    /** A position holds the Hulk when a block with a collision shape lies within 3 blocks
     * below it, or when the Hulk is already in water. */
    static boolean supported(class_3222 self, class_243 pos) {
        if (self.method_5816()) return true; // already in water
        // Any collision shape 1 to 3 blocks below counts, so drops of up to 3 blocks are treated
        // as safe.
        for (int drop = 1; drop <= 3; drop++) {
            class_2338 b = class_2338.method_49637(pos.field_1352, pos.field_1351 - drop, pos.field_1350);
            var st = self.method_37908().method_8320(b);
            if (!st.method_26220(self.method_37908(), b).method_1110()) return true;
        }
        return false;
    }

    /** Lava fluid, or one of two hazardous blocks, at the position's feet or the block below. */
    static boolean lava(class_3222 self, class_243 pos) {
        for (int dy = -1; dy <= 0; dy++) {
            class_2338 b = class_2338.method_49637(pos.field_1352, pos.field_1351 + dy, pos.field_1350);
            if (self.method_37908().method_8316(b).method_15767(class_3486.field_15518)) return true;
            var st = self.method_37908().method_8320(b);
            if (st.method_27852(class_2246.field_10036) || st.method_27852(class_2246.field_10092)) return true;
        }
        return false;
    }

    /**
     * Worth treating a goal as a straight walk: the first two blocks toward it are open,
     * supported and free of lava, and the goal is roughly level.
     */
    static boolean corridor(class_3222 self, class_243 goalPos) {
        class_243 to = goalPos.method_1020(self.method_19538());
        double dist = to.method_37267();
        if (dist < 0.05) return true; // already there
        class_243 step = new class_243(to.field_1352 / dist, 0, to.field_1350 / dist);
        // The probes are at 0.4, 0.8, 1.2, 1.6 and 2.0. The extra 0.01 keeps 2.0 despite
        // floating-point build-up. A goal 1 block away checks only 0.4 and 0.8.
        for (double s = 0.4; s <= Math.min(dist, 2.0) + 0.01; s += 0.4) {
            class_243 p = step.method_1021(s);
            if (!self.method_37908().method_8587(self,
                            self.method_5829().method_997(p).method_1011(0.02))
                    || !supported(self, self.method_19538().method_1019(p))
                    || lava(self, self.method_19538().method_1019(p))) return false;
        }
        return Math.abs(to.field_1351) < 0.65;
    }

    /** A point 1.8 blocks away, angled off the line to the threat, that is a clear corridor. */
    class_243 escape(class_3222 self, class_243 threat) {
        class_243 dir = threat.method_1020(self.method_19538());
        double base = Math.atan2(dir.field_1350, dir.field_1352);
        // The candidates are tried in order: 60° either side of the threat direction, then 90°,
        // then straight back. It returns null when none is a clear corridor.
        for (double off : new double[]{Math.PI / 3, -Math.PI / 3, Math.PI / 2, -Math.PI / 2, Math.PI}) {
            class_243 c = self.method_19538().method_1031(
                    Math.cos(base + off) * 1.8, 0, Math.sin(base + off) * 1.8);
            if (corridor(self, c)) return c;
        }
        return null;
    }

    static boolean boss(class_1309 t) {
        return t.method_5864().method_20210(Tags.EntityTypes.BOSSES)
                || t instanceof Abomination || t instanceof class_7260 || t instanceof class_1584 || t.method_6063() >= 150;
    }

    /** Bosses, high-health mobs and players. */
    static boolean durable(class_1309 t) { return boss(t) || t.method_6063() >= 60 || t instanceof class_1657; }
    /** Ranged mobs, or a player holding a ranged weapon. */
    static boolean ranged(class_1309 t) {
        return t instanceof class_1603 || t instanceof class_1571 || t instanceof class_1545
                || t instanceof class_1606 || t instanceof class_1640
                || t instanceof class_1657 p && p.method_6047().method_7909() instanceof class_1811;
    }
    /** Players in Juggernaut form or with an active Hulk power. */
    static boolean titan(class_1309 t) {
        return t instanceof class_1657 p && (Juggernaut.form(p) || TalveVik.active(p));
    }
    /** Higher = more dangerous; scaled down with distance. */
    static double danger(class_3222 self, class_1309 t) {
        // Danger starts at 10 and is divided by 1 + distance/7, so it halves at 7 blocks and
        // thirds at 14.
        class_2487 ego = HulkEgo.data(self);
        double s = 10;
        long clock = HulkLife.clock(self);
        // This adds 30 for whoever hurt the Hulk within the last 160 ticks.
        if (t == self.method_6065() && self.field_6012 - self.method_6117() < 160) s += 30;
        if (ego.method_25928("AllyAttacker")
                && ego.method_25926("AllyAttacker").equals(t.method_5667())
                && clock < ego.method_10537("AllyThreatUntil")) s += 28; // attacked an ally
        s += HulkPersonality.rememberedThreat(self, t) * 0.3;
        s += HulkGrudges.level(self, t) * 0.5;
        if (t instanceof class_1308 m) {
            if (m.method_5968() == self) s += 14;
            else if (m.method_5968() != null && HulkPersonality.friend(self, m.method_5968())) s += 22;
        }
        if (ranged(t)) s += 12;
        if (t instanceof class_1548) s += 10;
        if (boss(t)) s += 18;
        if (titan(t)) s += 20;
        else if (t instanceof class_1657) s += 10;
        // Entities that are neither class_1569, players, nor mobs targeting the Hulk lose 7.
        if (!(t instanceof class_1569)
                && !(t instanceof class_1657)
                && !(t instanceof class_1308 m && m.method_5968() == self)) s -= 7;
        // The bonus goes from 0 at full health to 8 near death; half health adds 4. Max(1, …)
        // keeps a zero max health from dividing by zero.
        s += 8f * (1 - t.method_6032() / Math.max(1, t.method_6063())); // finish the wounded
        double dist = Math.sqrt(self.method_5858(t));
        // airborne targets far above or below count less
        return s * (Math.abs(t.method_23318() - self.method_23318()) > 6 && !t.method_24828() ? 0.6 : 1) / (1 + dist / 7);
    }

    /** The most dangerous seen threat within the radius that isn't on the ignore list. */
    class_1309 choose(class_3222 self, double radius) {
        return self.method_37908().method_8390(class_1309.class,
                        self.method_5829().method_1014(radius),
                        t -> HulkCharacter.seenThreat(self, t)
                                && !ignored.containsKey(t.method_5667()))
                .stream()
                .max(Comparator.comparingDouble(t -> danger(self, t)))
                .orElse(null);
    }

    void engage(class_3222 self, State s, class_1309 chosen) {
        target = chosen; path = null; strike = -100;
        previous = self.method_19538(); closest = Double.MAX_VALUE; pursued = 0; closestAge = s.age;
        chain = 0; hunt = null; roam = null;
        HulkInstinct.recognize(self, target);
        HulkPersonality.recognize(self, target);
        // Only mode 2 calls out a newly spotted target.
        if (s.mode == 2) HulkWarCries.spotted(self, target); // freeroam yells before charging
    }

    void tick(class_3222 self, State s) {
        s.jump = false;
        s.strafe = 0;
        // The first 20 ticks of the state's age do nothing.
        if (s.age < 20) { s.forward = 0; return; }
        // stunned or casting: stand still
        if (SeismicSlam.stunned(self) || SeismicSlam.casting(self)) { s.forward = 0; return; }
        ignored.values().removeIf(until -> until <= s.age); // retry targets whose bans expired
        boolean free = s.mode == 2;
        // This must run before the leaping check below, so the tick that touches down clears the
        // flag and normal logic resumes on that same tick.
        landing(self, s); // finish a leap the instant it hits the ground
        crashes(self, s); // settle thrown entities that were hurled at someone
        // Lost or too far (40 blocks): drop the target; in free roam remember where it was to hunt it.
        if (target != null && (!HulkCharacter.seenThreat(self, target) || self.method_5858(target) > 1600)) {
            if (free && target.method_5805() && self.method_5858(target) < 1600
                    && HulkCharacter.threat(self, target) && !ignored.containsKey(target.method_5667())) {
                hunt = target.method_19538(); huntUntil = s.age + 200;
            }
            abandon(s, false);
        }
        if (leaping) {
            s.forward = 0;
            if (target != null) HulkTactics.aim(self, s, target);
            return;
        }
        // a dodge hop is committed flight — no steering until it ends
        if (s.age < dodgeUntil) { s.forward = 0; return; }
        // reflexes before strategy
        if (react(self, s)) return;
        // Stick with whoever hurt us if they're still around
        class_1309 attacker = self.method_6065();
        // This switches to whoever hurt the Hulk within the last 100 ticks and within 32 blocks
        // (1024 squared).
        if (attacker != null && self.field_6012 - self.method_6117() < 100
                && self.method_5858(attacker) < 1024 && HulkCharacter.seenThreat(self, attacker) && target != attacker) {
            abandon(s, false);
            ignored.remove(attacker.method_5667());
            engage(self, s, attacker);
        }
        // Targets are reacquired on every fifth tick only, which keeps the entity search off most
        // ticks.
        if (target == null && s.age % 5 == 0) { // reacquire every 5 ticks, not every tick
            // The search radius is 36 while roaming toward a roam goal, otherwise 24.
            class_1309 seen = choose(self, free && roam != null ? 36 : 24);
            if (seen != null) engage(self, s, seen);
        } else if (target != null && s.age - lastScore >= 10) {
            lastScore = s.age;
            class_1309 worst = choose(self, 24);
            // The new threat must be 45% more dangerous before the Hulk switches, so similar
            // threats don't swap back and forth every rescore. For example, a target scoring 20 is
            // only dropped for one above 29.
            if (worst != null && worst != target && danger(self, worst) > danger(self, target) * 1.45)
                { abandon(s, false); engage(self, s, worst); }
        }
        if (target != null && HulkCharacter.hesitate(self, s, this)) return;
        if (HulkTactics.tick(self, s, this)) return;
        // freeroam: never stand idle — roam; otherwise hold position
        if (target == null) {
            if (ashore(self, s)) return; // get out of the water first
            if (free) wander(self, s); else idle(self, s);
            return;
        }
        double dist = self.method_5858(target);
        pursued++;
        if (dist < closest - 1) { closest = dist; closestAge = s.age; }
        // Distances here are squared: 25 is 5 blocks, and progress means beating the best squared
        // distance by 1. The target is dropped after 120 ticks without progress or after 500 ticks
        // of pursuit.
        if ((s.age - closestAge > 120 && dist > 25) || (pursued > 500 && dist > 25)) {
            abandon(s, true); return;
        }
        navigator(self);
        // face the target's center from the eyes
        class_243 toT = target.method_5829().method_1005().method_1020(self.method_33571());
        float yaw = (float) (class_3532.method_15349(-toT.field_1352, toT.field_1350) * (180F / (float) Math.PI));
        float pitch = (float) (-class_3532.method_15349(toT.field_1351, toT.method_37267()) * (180F / (float) Math.PI));
        self.method_36456(yaw);
        self.method_36457(pitch);
        if (canStrike(self, target)) {
            // close enough to swing — stop moving
            stuck = 0;
            recovery = null;
            path = null; // re-path when we next move
            s.yaw = yaw; s.pitch = pitch;
            s.forward = 0;
            melee(self, s);
        } else {
            // too far to strike: leap (free roam) or walk toward the target
            if (free && leapAt(self, s, target)) return;
            if (!travel(self, s, target.method_19538(), target, 1.0f)) {
                abandon(s, true); // boxed in — give up this target
                previous = self.method_19538();
                return;
            }
            if (free && ranged(target) && dist > 25 && dist < 400 && !s.resisting) {
                // The weave switches side every 14 ticks.
                s.strafe = (s.age / 14) % 2 == 0 ? 0.6f : -0.6f; // weave against ranged attackers
            }
        }
        previous = self.method_19538();
        // Rotation is reapplied from s.yaw at the end. While walking, that is travel()'s walk
        // direction, which replaces the face-the-target rotation set above.
        self.method_36456(s.yaw); self.method_36457(s.pitch); self.method_5847(s.yaw);
    }

    void navigator(class_3222 self) {
        if (navigator == null) {
            // a pathfinding mob sized like the Hulk, used only for its path planner
            navigator = new class_1642(class_1299.field_6051, self.method_37908()) {
                // The planner takes the Hulk's current pose size, so its paths fit his body.
                @Override public class_4048 method_18377(class_4050 p) { return self.method_18377(self.method_18376()); }
            };
            navigator.method_7217(false); navigator.method_49477(1.1f);
            navigator.method_5942().method_6354(true);
            navigator.method_5996(class_5134.field_23717).method_6192(48); // path range
        }
        // The planner is moved to the Hulk every call, so paths always start where he stands.
        navigator.method_18382();
        navigator.method_5814(self.method_23317(), self.method_23318(), self.method_23321());
        navigator.method_24830(self.method_24828());
    }

    void idle(class_3222 self, State s) {
        // The Hulk turns 1.25° per tick, a full turn in 288 ticks, while pitch sways ±3°.
        s.forward = 0; s.yaw = self.method_36454() + 1.25f;
        s.pitch = (float) Math.sin(s.age * 0.025) * 3;
        self.method_36456(s.yaw); self.method_5847(s.yaw);
    }

    /** Starts swings at the current cadence and lands the hit once the swing's impact tick arrives. */
    void melee(class_3222 self, State s) {
        if (!Combat.canPunch(self)) {
            if (striker != null && s.age - lastAttack >= cadence) {
                lastAttack = s.age;
                cadence = 10 + self.method_6051().method_43048(6);
                striker.accept(target);
            }
            return;
        }
        // A counter fires only against the current target, and only once its due tick has come;
        // counterAt of -1 means none is queued.
        boolean counter = this.counter == target && s.age >= counterAt && counterAt >= 0;
        // A counter has no gap, so it can interrupt the normal cadence. Resisting slows swings to
        // one every 28 ticks.
        int gap = s.resisting ? 28 : (counter ? 0 : cadence);
        if (s.age - lastAttack >= gap) {
            lastAttack = s.age;
            strike = s.age;
            struck = false;
            countering = counter;
            if (counter) { this.counter = null; counterAt = -1; } // consume the parry
            chain++; left = !left;
            // airborne target above + chain > 1 = hammer slam; every 4th swing = super punch;
            // occasionally throw a small target
            boolean slam = !target.method_24828()
                    && target.method_23318() > self.method_23318() + 0.5
                    && !target.method_5816() && chain > 1;
            // Slams need chain > 1 and an airborne target above. Otherwise every 4th swing is
            // variant 4, and from chain 3 there is a 1-in-3 throw roll. The rest cycle through
            // chain % 3, so 3 only comes from a slam. Counters never become variant 4 or a throw.
            variant = slam ? 3 : (!counter && chain % 4 == 0) ? 4
                    : (!counter && chain >= 3 && throwable(target) && self.method_6051().method_43048(3) == 0) ? -1
                    : chain % 3;
            impact = variant < 0 ? 6 : AttackMotion.impact(variant);
            // nextInt(6) gives 0..5, so normal swings are 10..15 ticks apart and variant 4 waits
            // 18, both plus HulkMood.recover.
            cadence = (variant == 4 ? 18 : 10 + self.method_6051().method_43048(6))
                    + HulkMood.recover(self);
            // throws play their own gesture instead of the swing visual
            if (variant < 0) HulkGestures.play(self, 7, 1f, 16);
            else Combat.NET.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> self),
                    new Combat.Visual(self.method_5628(), left, variant, -1));
            PowerClash.swing(self);
        }
        // The hit lands once, in a 3-tick window starting at strike + impact. If tick() returns
        // early through the whole window, that swing never lands. abandon() sets strike to -100,
        // which keeps the window closed.
        if (!struck && s.age >= strike + impact && s.age <= strike + impact + 2) {
            struck = true;
            boolean hit;
            if (variant < 0) {
                hit = toss(self, s, target);
            } else if (variant == 3) {
                hit = hammer(self, target);
            } else {
                hit = Combat.punch(self, new HashSet<>(), countering ? 4 : variant);
                if (hit && countering) {
                    // a landed counter deals extra damage
                    target.method_5643(self.method_48923().method_48802(self), HulkLife.damage(self) * 0.5f);
                    HulkWarCries.counter(self);
                }
            }
            self.method_37908().method_8396(null, self.method_24515(),
                    hit ? TalveVik.PUNCH_IMPACT.get() : class_3417.field_14706, class_3419.field_15248, hit ? 0.9f : 0.8f, hit ? variant == 4 || countering ? 0.8f : 1.1f : 0.65f);
            // a miss resets the combo
            if (!hit) chain = 0;
        }
    }

    /** Small, light, non-boss, non-player, not riding anything. */
    static boolean throwable(class_1309 t) {
        return !boss(t) && !(t instanceof class_1657) && t.method_17682() <= 2.3 && t.method_17681() <= 1.5
                && t.method_6063() <= 60 && !t.method_5765();
    }

    /** Slam the target down and knock back threats around the impact. */
    boolean hammer(class_3222 self, class_1309 t) {
        if (!canStrike(self, t)) return false;
        float damage = HulkLife.damage(self) * 1.35f
                + StoneGauntlets.bonus(self);
        if (!t.method_5643(self.method_48923().method_48802(self), damage)) return false;
        t.method_18800(0, -1.6, 0); t.field_6037 = true; // onto the ground
        class_243 c = t.method_19538();
        Combat.impact(self, t.method_5628(), t.method_5829().method_1005(), true);
        for (class_1309 near : self.method_37908().method_8390(class_1309.class,
                t.method_5829().method_1014(2.5), n -> n != t && n != self && HulkCharacter.threat(self, n))) {
            near.method_5643(self.method_48923().method_48802(self), 4f);
            class_243 away = near.method_19538().method_1020(c).method_18805(1, 0, 1).method_1029();
            near.method_5762(away.field_1352 * 0.6, 0.35, away.field_1350 * 0.6);
            near.field_6037 = true;
        }
        self.method_37908().method_8396(null, t.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 0.8f, 1.15f);
        return true;
    }

    /** Throw the target at the nearest other seen threat (or straight ahead); falls back to a punch. */
    boolean toss(class_3222 self, State s, class_1309 t) {
        if (!canStrike(self, t) || !throwable(t))
            return Combat.punch(self, new HashSet<>(), 0);
        class_1309 wall = self.method_37908().method_8390(class_1309.class, self.method_5829().method_1014(14),
                        n -> n != t && HulkCharacter.seenThreat(self, n)).stream()
                .min(Comparator.comparingDouble(self::method_5858)).orElse(null);
        class_243 dir = wall != null
                ? wall.method_5829().method_1005().method_1020(t.method_19538()).method_1029()
                : self.method_5720().method_18805(1, 0, 1).method_1029();
        // The force is 0.9 plus 0.09 per block to the nearest other threat, capped at 2.2, which
        // it reaches at about 14.4 blocks. For example, 10 blocks gives 1.8. With no threat the
        // throw goes straight ahead at 1.6.
        double force = wall != null ? Math.min(2.2, 0.9 + t.method_5739(wall) * 0.09) : 1.6;
        t.method_5643(self.method_48923().method_48802(self), HulkLife.damage(self) * 0.5f);
        // The throw always lifts by at least 0.35, even toward a threat lower down.
        t.method_18800(dir.field_1352 * force, Math.max(0.35, dir.field_1351 * force + 0.3), dir.field_1350 * force);
        t.field_6037 = true;
        t.field_6017 = 0;
        // The entry lives 40 ticks. crashes() also only ends it on landing once 6 ticks have
        // passed (deadline − 34), so the throw is not cut short before it leaves the ground.
        tossed.put(t.method_5667(), s.age + 40); // crash deadline: 2s to slam something
        self.method_37908().method_8396(null, self.method_24515(),
                class_3417.field_14649, class_3419.field_15248, 1f, 0.7f);
        return true;
    }

    /** Thrown entities damage whatever they fly into; the throw ends on a hit, a wall, or landing. */
    void crashes(class_3222 self, State s) {
        if (tossed.isEmpty()) return;
        var it = tossed.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            class_1309 m = self.method_51469().method_14190(e.getKey()) instanceof class_1309 lm ? lm : null;
            // An entry whose entity is gone, dead or past its deadline is dropped without impact
            // effects.
            if (m == null || !m.method_5805() || s.age > e.getValue()) { it.remove(); continue; }
            boolean hit = false;
            // Every living, unprotected entity touching the flying body is hit, not just the first
            // one.
            for (class_1309 v : self.method_37908().method_8390(class_1309.class,
                    m.method_5829().method_1014(0.5),
                    n -> n != m && n != self && n.method_5805() && !HulkPersonality.protectedTarget(self, n))) {
                v.method_5643(self.method_48923().method_48802(self), HulkLife.damage(self) * 0.6f);
                class_243 dir = m.method_18798().method_18805(1, 0, 1);
                v.method_5762(dir.field_1352 * 0.8, 0.35, dir.field_1350 * 0.8);
                v.field_6037 = true;
                hit = true;
            }
            if (hit || m.field_5976 || (m.method_24828() && s.age > e.getValue() - 34)) {
                // The thrown entity takes 4 damage only when it struck someone or a wall, not when
                // it just lands.
                if (hit || m.field_5976) m.method_5643(self.method_48923().method_48802(self), 4f);
                self.method_37908().method_8396(null, m.method_24515(),
                        class_3417.field_14928, class_3419.field_15248, 1f, 0.8f);
                Combat.impact(self, m.method_5628(), m.method_5829().method_1005(), hit);
                it.remove();
            }
        }
    }

    /**
     * Reflexes: sidestep or intercept incoming projectiles, swat or dodge fusing creepers, and hop
     * away from lit TNT and nearby class_1669 entities. Never while a move owns the body.
     */
    boolean react(class_3222 self, State s) {
        if (MoveLoadout.busy(self) || s.resisting) return false;
        boolean grounded = self.method_24828() || self.method_5816(); // dodges need traction
        // A queued counter expires 30 ticks after its due tick, or when the attacker dies.
        if (counter != null && (!counter.method_5805() || s.age - counterAt > 30)) { counter = null; counterAt = -1; }
        // projectiles on a collision course
        if (s.age - lastDodge >= 12 && grounded) {
            class_243 me = self.method_5829().method_1005();
            double reach = self.method_17681() * 0.5 + 1.1;
            for (class_1676 p : self.method_37908().method_8390(class_1676.class,
                    self.method_5829().method_1014(18), q -> q.method_5805() && q.method_24921() != self)) {
                if (p.method_24921() instanceof class_1309 o && HulkPersonality.friend(self, o)) continue;
                class_243 v = p.method_18798();
                double sq = v.method_1027();
                // This skips projectiles slower than 0.2 blocks per tick (0.04 is that speed
                // squared).
                if (sq < 0.04) continue;
                class_243 rel = me.method_1020(p.method_19538());
                // This projects the Hulk's offset onto the projectile's velocity, the standard
                // closest-approach time for straight-line motion. Gravity and drag are ignored.
                double t = rel.method_1026(v) / sq; // ticks until closest approach
                if (t < 0 || t > 16) continue;       // past closest approach, or ample time to react
                class_243 close = p.method_19538().method_1019(v.method_1021(t));
                double miss = close.method_1022(me);
                // The tolerance is half the Hulk's width plus 1.1, plus a quarter of his height.
                // For example, width 1.2 and height 3 give 0.6 + 1.1 + 0.75 = 2.45 blocks.
                if (miss > reach + self.method_17682() * 0.25) continue; // wide miss
                if (DEBUG) System.out.printf("BRAIN_INCOMING %s in %.1f ticks miss=%.2f%n",
                        p.method_5864().method_35050(), t, miss);
                lastDodge = s.age;
                // the angrier, the likelier he faces the shot and tries to intercept it
                float reflex = 0.3f + HulkLife.rage(self) / 400f;
                if (t < 9 && self.method_6051().method_43057() < reflex) {
                    face(self, s, p.method_19538());
                    if (HulkProjectiles.intercept(self, p, true)) return true;
                }
                class_243 fwd = new class_243(v.field_1352, 0, v.field_1350);
                // A shot moving straight up or down has no horizontal direction, so the line from
                // the shot to the Hulk is used instead.
                if (fwd.method_1027() < 1e-4) fwd = rel.method_18805(1, 0, 1);
                // hop sideways, away from the side the shot passes on
                class_243 side = new class_243(-fwd.field_1350, 0, fwd.field_1352).method_1029();
                // The side vector is perpendicular to the shot. It is flipped to point away from
                // where the shot passes closest, and flipped back if that side is blocked.
                if (side.method_1026(close.method_1020(me)) > 0) side = side.method_1021(-1);
                if (!clearHop(self, side)) side = side.method_1021(-1);
                // When both sides are blocked, the Hulk only jumps and returns false, so the rest
                // of tick() still runs this tick.
                if (!clearHop(self, side)) { s.jump = true; return false; }
                hop(self, s, side.method_1021(0.95).method_1031(0, 0.34, 0), 8);
                return true;
            }
        }
        for (class_1548 c : self.method_37908().method_8390(class_1548.class,
                self.method_5829().method_1014(6), e -> e.method_5805() && e.method_7003(1) > 0.05f)) {
            // fusing creeper within reach → punch it away
            if (canStrike(self, c) && c.method_7003(1) < 0.7f && Combat.canPunch(self)) {
                HulkTactics.aim(self, s, c);
                class_243 out = c.method_19538().method_1020(self.method_19538()).method_18805(1, 0, 1).method_1029();
                c.method_5643(self.method_48923().method_48802(self), HulkLife.damage(self));
                c.method_18800(out.field_1352 * 2.4, 0.7, out.field_1350 * 2.4);
                c.field_6037 = true;
                Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> self),
                        new Combat.Visual(self.method_5628(), left = !left, 4, -1));
                Combat.impact(self, c.method_5628(), c.method_5829().method_1005(), true);
                self.method_37908().method_8396(null, self.method_24515(), TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 1.1f, 0.8f);
                HulkWarCries.say(self, "creeper_swat");
                // The swat counts as a swing, so melee waits a full cadence before the next one.
                lastAttack = s.age;
                return true;
            }
            if (grounded && s.age - lastDodge >= 8 && self.method_5739(c) < 5) { // slip the fuse
                class_243 away = self.method_19538().method_1020(c.method_19538()).method_18805(1, 0, 1).method_1029();
                if (clearHop(self, away)) {
                    hop(self, s, away.method_1021(1.2).method_1031(0, 0.45, 0), 10);
                    lastDodge = s.age;
                    HulkWarCries.say(self, "creeper_dodge");
                    return true;
                }
            }
        }
        if (grounded && s.age - lastDodge >= 8) {
            for (class_1541 t : self.method_37908().method_8390(class_1541.class,
                    self.method_5829().method_1014(5), e -> e.method_6969() < 50)) {
                class_243 away = self.method_19538().method_1020(t.method_19538()).method_18805(1, 0, 1);
                // When the entity is exactly on top of the Hulk, he backs away from where he is
                // looking.
                if (away.method_1027() < 0.001) away = self.method_5720().method_1021(-1).method_18805(1, 0, 1).method_1029();
                else away = away.method_1029();
                if (clearHop(self, away)) {
                    hop(self, s, away.method_1021(1.3).method_1031(0, 0.5, 0), 10);
                    lastDodge = s.age;
                    return true;
                }
            }
            for (class_1669 t : self.method_37908().method_18467(class_1669.class,
                    self.method_5829().method_1014(1.5))) {
                class_243 away = self.method_19538().method_1020(t.method_19538()).method_18805(1, 0, 1).method_1029();
                if (clearHop(self, away)) {
                    hop(self, s, away.method_1021(1.0).method_1031(0, 0.4, 0), 8);
                    lastDodge = s.age;
                    return true;
                }
            }
        }
        return false;
    }

    static void face(class_3222 self, State s, class_243 at) {
        class_243 d = at.method_1020(self.method_33571());
        s.yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        s.pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, d.method_37267()));
        self.method_36456(s.yaw); self.method_36457(s.pitch); self.method_5847(s.yaw);
    }

    /** Would a hop in this direction stay open, supported and out of lava for 2.4 blocks? */
    boolean clearHop(class_3222 self, class_243 dir) {
        for (double t = 0.6; t <= 2.4; t += 0.6) {
            class_243 at = self.method_19538().method_1019(dir.method_1021(t));
            if (!self.method_37908().method_8587(self, self.method_5829().method_997(dir.method_1021(t))
                    .method_989(0, 0.3, 0).method_1011(0.05)) || !supported(self, at) || lava(self, at)) return false;
        }
        return true;
    }

    void hop(class_3222 self, State s, class_243 vel, int lockTicks) {
        self.method_18799(vel); self.field_6037 = true; self.field_6017 = 0;
        self.field_13987.method_14364(new class_2743(self));
        dodgeUntil = s.age + lockTicks;
        s.forward = 0; s.jump = false;
        path = null; recovery = null;
        self.method_37908().method_8396(null, self.method_24515(),
                class_3417.field_15233, class_3419.field_15248, 0.9f, 0.7f);
    }

    /** Reaction to a blow: adopt the attacker and, when allowed, queue a counter and maybe
     * parry. Returns true when the blow was parried. */
    boolean struckBy(class_3222 self, State s, class_1309 atk, boolean parry) {
        if (s.resisting || !HulkCharacter.threat(self, atk)) return false;
        // The attacker takes over only when there is no target or it is closer. engage() is not
        // called, so the pursuit counters keep running.
        if (target == null || target != atk && self.method_5858(atk) < self.method_5858(target)) target = atk;
        if (!parry) return false;
        counter = atk;
        counterAt = s.age + 2;
        class_243 toA = atk.method_19538().method_1020(self.method_19538()).method_18805(1, 0, 1);
        // A dot product above 0.2 means the attacker is within about 78° of where the Hulk faces.
        boolean facing = toA.method_1027() > 1e-4
                && toA.method_1029().method_1026(Thunderclap.forward(self.method_36454())) > 0.2;
        // base 22% parry chance, rising with rage
        float odds = 0.22f + HulkLife.rage(self) * 0.0025f;
        if (facing && s.age - lastParry >= 24 && !MoveLoadout.busy(self)
                && self.method_6051().method_43057() < odds) {
            lastParry = s.age;
            // A parry brings the queued counter forward from 2 ticks to 1.
            counterAt = s.age + 1;
            HulkGestures.play(self, 6, 1f, 12);
            self.method_37908().method_8396(null, self.method_24515(),
                    class_3417.field_14833, class_3419.field_15248, 0.55f, 0.55f);
            // small knockback on the attacker
            class_243 knock = toA.method_1029();
            atk.method_5762(knock.field_1352 * 0.7, 0.2, knock.field_1350 * 0.7);
            atk.field_6037 = true;
            HulkWarCries.say(self, "parry");
            return true;
        }
        return false;
    }

    boolean travel(class_3222 self, State s, class_243 at, class_1309 navTarget, float speed) {
        navigator(self);
        boolean free = s.mode == 2;
        // A tick counts as stuck only while pushing forward and moving less than about 0.045
        // blocks (0.002 squared). Good ticks decay the count by 2.
        if (previous != null && s.forward > 0.1f && self.method_19538().method_1025(previous) < 0.002) {
            stuck++;
        } else {
            stuck = Math.max(0, stuck - 2);
        }
        if (stuck > 60) return false;
        // free roam only: smash through what blocks the way
        if (free && stuck >= 16 && s.age - lastBreak >= 10
                && breakThrough(self, s, at)) stuck = 4;
        class_243 goal = at;
        // From 12 stuck ticks, an escape waypoint is picked and refreshed every 16 ticks. escape()
        // may return null, which leaves the goal as it was.
        if (stuck >= 12 && (recovery == null || s.age >= recoveryUntil)) {
            recovery = escape(self, at);
            recoveryUntil = s.age + 16;
            path = null;
        }
        // The waypoint is followed until within about 0.71 blocks (0.5 squared).
        if (recovery != null && s.age < recoveryUntil && self.method_19538().method_1025(recovery) > 0.5) {
            goal = recovery; // escape waypoint while wedged
        } else if (!corridor(self, at)) { // no straight walk: follow the A* path
            // The path is rebuilt every 10 ticks, or when empty, so it follows a moving target.
            if (path == null || path.method_46() || s.age % 10 == 0) {
                path = navTarget != null ? navigator.method_5942().method_6349(navTarget, 1) : navigator.method_5942().method_6348(class_2338.method_49638(at), 1);
            }
            if (path != null && !path.method_46()) {
                while (!path.method_46() && path.method_49(navigator).method_1025(self.method_19538()) < 1) path.method_44();
                if (!path.method_46()) goal = path.method_49(navigator); else path = null;
            }
            if (path == null || path.method_46()) {
                // no route: free roam leaps or breaks through, otherwise side-step
                if (free && leapToward(self, s, at, navTarget != null)) return true;
                if (free && s.age - lastBreak >= 10 && breakThrough(self, s, at)) goal = at;
                else {
                    class_243 skirt = escape(self, at);
                    if (skirt == null) return false; // wedged for real — give up this target
                    goal = skirt;
                }
            }
        }
        class_243 step = goal.method_1020(self.method_19538());
        s.yaw = (float) (class_3532.method_15349(-step.field_1352, step.field_1350) * (180F / (float) Math.PI));
        s.pitch = 0;
        s.forward = s.resisting ? 0.4f : stuck >= 12 ? 0.65f : speed;
        // the ground just ahead must hold the Hulk and be free of lava
        class_243 ahead = self.method_19538().method_1019(
                new class_243(step.field_1352, 0, step.field_1350).method_1029().method_1021(0.9));
        // The ground 0.9 blocks ahead is probed only while grounded. In the air the ledge check
        // would always fail.
        if (self.method_24828() && (!supported(self, ahead) || lava(self, ahead))) {
            // free roam may leap the gap instead of detouring
            if (free && leapToward(self, s, at, navTarget != null)) return true;
            path = null;
            recovery = escape(self, at);
            if (recovery == null) return false;
            s.yaw = (float) (class_3532.method_15349(self.method_23317() - recovery.field_1352,
                    recovery.field_1350 - self.method_23321()) * (180F / (float) Math.PI));
            recoveryUntil = s.age + 16;
        }
        // spring up onto a nearby goal 0.8..3.5 blocks higher when there's head room
        if (self.method_24828() && s.age - lastJump > 35 && at.field_1351 - self.method_23318() > 0.8 && at.field_1351 - self.method_23318() < 3.5 && self.method_19538().method_1025(at) < 64) {
            class_243 fw = at.method_1020(self.method_19538()).method_18805(1, 0, 1).method_1029().method_1021(0.45);
            if (self.method_37908().method_8587(self, self.method_5829().method_989(0, 1, 0))
                    && self.method_37908().method_8587(self, self.method_5829().method_989(fw.field_1352, 2.5, fw.field_1350))) {
                self.method_18800(fw.field_1352, 0.65, fw.field_1350);
                self.field_6037 = true;
                self.field_13987.method_14364(new class_2743(self));
                lastJump = s.age; jumpUntil = s.age + 2;
            }
        }
        // This holds jump for 4 ticks after bumping a wall or when the goal is over 0.65 blocks
        // higher.
        if (self.method_24828() && s.age - lastJump > 18 && (self.field_5976 || step.field_1351 > 0.65)) {
            lastJump = s.age; jumpUntil = s.age + 4;
        }
        // keep swimming in water
        s.jump = self.method_5816() || s.age < jumpUntil;
        return true;
    }

    /**
     * Leap at a far target (13..34 blocks) or one well above (2.5..14 up, within 16 blocks);
     * a far target reachable on foot within 18 blocks that isn't ranged is walked to instead.
     */
    boolean leapAt(class_3222 self, State s, class_1309 t) {
        double horiz = t.method_19538().method_1020(self.method_19538()).method_37267(), rise = t.method_23318() - self.method_23318();
        boolean reachJump = horiz > 13 && horiz < 34;
        boolean steepJump = rise > 2.5 && rise < 14 && horiz < 16;
        if (!(reachJump || steepJump)) return false;
        // corridor() only checks the first 2 blocks and the level, so this walks to a far target
        // that still may not be reachable on foot.
        if (reachJump && corridor(self, t.method_19538()) && horiz < 18 && !ranged(t))
            return false;
        return leapToward(self, s, t.method_19538(), true);
    }

    boolean leapToward(class_3222 self, State s, class_243 at, boolean toTarget) {
        // free roam only, from solid ground, never mid-move or while clinging to a wall
        if (s.mode == 2 && self.method_24828() && !self.method_5816() && s.age - lastLeap >= 45
                && !s.resisting && !MoveLoadout.busy(self)
                && !WallParkour.attached(self)) {
            class_243 flat = at.method_1020(self.method_19538()).method_18805(1, 0, 1);
            double dist = flat.method_1033();
            // The leap needs at least 1.5 blocks of flat distance when the goal is more than 2 up,
            // or 4 otherwise, and at most 36.
            if (dist < (at.field_1351 - self.method_23318() > 2 ? 1.5 : 4) || dist > 36) return false;
            class_243 dir = flat.method_1021(1 / dist);
            // scan for a safe landing spot near the goal, then up and down its column
            class_243 best = null;
            double probes[] = toTarget
                    ? new double[]{2.2, 1.2, 3.2, 0.3, -0.8, 4.2}
                    : new double[]{0, 1.5, 3.0, -1.5};
            for (double ang : probes) {
                if (ang < 0 && !toTarget) continue;
                // Each probe backs off from the goal toward the Hulk by the given amount, clamped
                // to 40% of the distance. For example, at 10 blocks 4.2 becomes 4. A negative
                // probe lands beyond the goal; only leaps at a target use these.
                class_243 probe = at.method_1020(dir.method_1021(Math.min(ang, dist * 0.4)));
                // Heights alternate outward from the probe's own level, so the landing spot
                // closest in height wins.
                for (int drop : new int[]{0, 1, -1, 2, -2, 3, -3, 4, -4}) {
                    class_243 lz = new class_243(Math.floor(probe.field_1352) + 0.5,
                            Math.floor(probe.field_1351) + drop, Math.floor(probe.field_1350) + 0.5);
                    if (self.method_37908().method_22340(class_2338.method_49638(lz))
                            && HulkFreeRoam.safeFeet(self, lz)) { best = lz; break; }
                }
                if (best != null) break;
            }
            if (best == null) return false;
            double rise = best.field_1351 - self.method_23318();
            // This refuses landings more than 14 above or 24 below the Hulk.
            if (rise > 14 || rise < -24) return false;
            if (!self.method_37908().method_8587(self, self.method_5829().method_989(0, 2.5, 0))) return false; // head room
            // The required apex is the climb plus 1.8 plus 5% of the distance. For example, 3 up
            // over 20 blocks needs 3 + 1.8 + 1.0 = 5.8.
            double arc = Math.max(rise, 0) + 1.8 + dist * 0.05; // apex height the leap must reach
            double vy;
            // The loop body is empty on purpose: vy rises in 0.05 steps from 0.42 until the apex
            // is high enough or vy reaches 2.8. The next line re-checks because the loop can stop
            // at the cap.
            for (vy = 0.42; vy < 2.8 && peak(vy) < arc; vy += 0.05) {}
            if (peak(vy) < arc) return false;
            int ticks = flight(vy, rise);
            if (ticks <= 0) return false;
            // horizontal speed that covers the distance in `ticks` under air drag
            double h = best.method_1020(self.method_19538()).method_37267() * (1 - AIR)
                    / (1 - Math.pow(AIR, ticks));
            // A launch that needs more than 3.4 blocks per tick sideways is refused rather than
            // clamped, because a clamped launch would fall short of the checked landing spot.
            if (h > 3.4) return false;
            class_243 launchDir = best.method_1020(self.method_19538()).method_18805(1, 0, 1).method_1029();
            if (!arcClear(self, launchDir, h, vy, ticks)) return false;
            class_243 launch = launchDir.method_1021(h).method_1031(0, vy, 0);
            s.yaw = (float) (class_3532.method_15349(-launchDir.field_1352, launchDir.field_1350) * (180F / (float) Math.PI));
            s.pitch = 0;
            self.method_36456(s.yaw); self.method_5847(s.yaw);
            self.method_24830(false);
            self.field_6017 = 0;
            self.method_18799(launch);
            self.field_6037 = false;
            self.field_13987.method_14364(new class_2743(self)); // clients predict from the real vector
            HulkInstinct.launched(self);
            HulkLeap.send(self, new HulkLeap.Sync(
                    self.method_5628(), -2L, launch.field_1352, launch.field_1351, launch.field_1350));
            self.method_51469().method_8396(null, self.method_24515(), TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1f, 0.8f);
            if (DEBUG) System.out.printf("BRAIN_LEAP from=%s spot=%s h=%.3f vy=%.3f ticks=%d%n", self.method_19538(), best, h, vy, ticks);
            lastLeap = s.age;
            leapAge = s.age;
            leaping = true;
            s.forward = 0; s.jump = false;
            path = null; recovery = null; stuck = 0;
            return true;
        }
        return false;
    }

    /** Height gained by a jump starting with vertical speed v. */
    static double peak(double v) { double t=0; for (; v>0; v=(v-G)*0.98) t+=v; return t; }

    /** Ticks until a jump with vertical speed v0 comes down to `dy`, or -1. */
    static int flight(double v0, double dy) {
        double alt=0, vel=v0;
        // The search is bounded at 140 ticks. It only counts a tick once the jump is falling, so a
        // landing spot above the start is matched on the way down, not on the way up. It returns
        // -1 when the arc never gets back down to dy.
        for (int i=1;i<=140;i++) { alt+=vel; vel=(vel-G)*0.98; if (vel<0 && alt<=dy) return i; }
        return -1;
    }

    /** Whether the inflated body box stays clear along the simulated leap arc, checked every other tick. */
    static boolean arcClear(class_3222 self, class_243 dir, double h, double v0, int ticks) {
        double x=0, alt=0, vel=v0, speed=h;
        var body=self.method_5829().method_1011(0.15);
        // The last tick is skipped, so the box meeting the landing block does not count as a
        // blocked arc. The body is inflated by 0.15 and raised 0.2, and it is tested on even ticks
        // only.
        for (int t=1;t<ticks-1;t++) {
            x+=speed; alt+=vel; speed*=AIR; vel=(vel-G)*0.98;
            if (t%2==0 && !self.method_37908().method_8587(self,
                    body.method_989(dir.field_1352*x, alt+0.2, dir.field_1350*x))) return false;
        }
        return true;
    }

    /** Ends a leap: on touchdown, damage and knock back threats around the landing spot. A leap
     * that lasts over 90 ticks or ends in water is dropped without impact. */
    void landing(class_3222 self, State s) {
        if (!leaping) return;
        // A leap that runs past 90 ticks or ends in water just clears the flag, with no damage or
        // knockback.
        if (s.age - leapAge > 90 || self.method_5816()) { leaping = false; return; }
        if (DEBUG) System.out.printf("BRAIN_FLIGHT age=%d pos=%s v=%s%n", s.age - leapAge, self.method_19538(), self.method_18798());
        // Touchdown is ignored for the first 3 ticks, so the ground the leap starts from is not
        // taken for the landing.
        if (s.age - leapAge < 3 || !self.method_24828()) return;
        leaping = false;
        for (class_1309 v : self.method_37908().method_8390(class_1309.class,
                self.method_5829().method_1009(3.6, 1, 3.6), t -> HulkCharacter.threat(self, t) && t != self)) {
            v.method_5643(self.method_48923().method_48802(self), HulkLife.slamDamage(self) * 0.45f);
            class_243 away = v.method_19538().method_1020(self.method_19538()).method_18805(1, 0, 1);
            // A victim exactly at the Hulk's position is pushed along +Z, because normalizing a
            // zero vector has no direction.
            if (away.method_1027() < 1e-3) away = new class_243(0, 0, 1); else away = away.method_1029();
            // knockback scales down with knockback resistance
            double mul = 1 - v.method_26825(class_5134.field_23718);
            v.method_18800(away.field_1352 * 0.9 * mul, 0.55 * mul, away.field_1350 * 0.9 * mul);
            v.field_6037 = true;
            if (v instanceof class_3222 pl) pl.field_13987.method_14364(new class_2743(pl)); // players need the velocity packet
        }
    }

    /**
     * Smash up to 24 breakable blocks in front of the Hulk, from the feet up, toward the goal.
     * Skips unloaded chunks, blocks outside the world border, block entities, fluids, very hard
     * blocks and spawn-protected or vetoed breaks.
     */
    boolean breakThrough(class_3222 self, State s, class_243 at) {
        if (!self.method_7294() || !(Combat.canPunch(self) || striker != null)) return false;
        class_243 fwd3 = at.method_1020(self.method_19538()).method_18805(1, 0, 1);
        if (fwd3.method_1027() < 1e-4) return false;
        class_243 fd = fwd3.method_1029();
        s.yaw = (float) (class_3532.method_15349(-fd.field_1352, fd.field_1350) * (180F / (float) Math.PI));
        self.method_36456(s.yaw); self.method_5847(s.yaw);
        // the body box pushed forward and stretched further ahead
        class_238 kneeReach = self.method_5829()
                .method_997(fd.method_1021(0.6))
                .method_18804(fd.method_1021(1.1));
        int kinetic = 0;
        for (class_2338 b : class_2338.method_10097(
                class_2338.method_49637(kneeReach.field_1323, self.method_23318() + 0.05,
                        kneeReach.field_1321),
                class_2338.method_49637(kneeReach.field_1320, kneeReach.field_1325 - 0.01,
                        kneeReach.field_1324))) {
            if (kinetic >= 24) break;
            if (!self.method_37908().method_22340(b)) continue;
            if (!self.method_37908().method_8621().method_11952(b)) continue;
            class_2680 state = self.method_37908().method_8320(b);
            if (state.method_26215() || state.method_26220(self.method_37908(), b).method_1110()) continue;
            float hardness = state.method_26214(self.method_37908(), b);
            if (state.method_31709() || !state.method_26227().method_15769()
                    || hardness < 0 || hardness > 50) continue;
            if (self.field_13995.method_3785(self.method_51469(), b, self)) continue;
            if (BlockBreaks.check(self.method_51469(), self.field_13974.method_14257(), self, b) < 0) continue;
            HulkBlocks.smash(self.method_37908(), b.method_10062(), self, 3);
            kinetic++;
        }
        if (kinetic == 0) return false;
        lastBreak = s.age;
        path = null; recovery = null; stuck = 0; // re-path through the opened hole
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> self),
                new Combat.Visual(self.method_5628(), left = !left, kinetic > 8 ? 4 : self.method_6051().method_43048(3), -1));
        self.method_37908().method_8396(null, self.method_24515(),
                TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 1f, 0.75f);
        if (kinetic > 8) HulkWarCries.say(self, "wall");
        return true;
    }

    // --- free roam (mode 2): never stand idle — hunt the last known spot, else roam ---

    void wander(class_3222 self, State s) {
        // a lost target: walk to where it was last seen (bounded)
        if (hunt != null) {
            // 6.25 is 2.5 blocks squared. A hunt also ends on its deadline.
            if (s.age > huntUntil || self.method_19538().method_1025(hunt) < 6.25) { // within 2.5 blocks
                hunt = null;
                lookUntil = s.age + 40; // look around at the spot
                if (self.method_6051().method_43048(2) == 0) {
                    HulkGestures.play(self, 8, 1, 36);
                    self.method_37908().method_8396(null, self.method_24515(),
                            TalveVik.ROAR.get(), class_3419.field_15248, 0.8f, 1.05f);
                    HulkWarCries.say(self, "roam");
                }
            } else {
                if (!travel(self, s, hunt, null, 1f)) hunt = null;
                finishMove(self, s);
                return;
            }
        }
        if (s.age < lookUntil) { // scan around, don't path
            // The Hulk turns 7° per tick for 40 ticks, about 280°.
            s.forward = 0; s.yaw += 7; s.pitch = 0; finishMove(self, s); return;
        }
        if (MoveLoadout.busy(self)) { s.forward = 0; return; }
        // A new roam goal is picked once the Hulk is within 3 blocks (9 squared) or after 400
        // ticks.
        if (roam == null || s.age > roamUntil || self.method_19538().method_1025(roam) < 9) {
            roam = pickRoam(self);
            roamUntil = s.age + 400; // re-pick every 20s
            roamBest = Double.MAX_VALUE; roamProgress = s.age;
            if (roam == null) { idle(self, s); return; }
            if (self.method_6051().method_43048(5) == 0) HulkWarCries.say(self, "roam");
        }
        // drop a roam goal that hasn't come closer in 4s
        double near = self.method_19538().method_1025(roam);
        if (near < roamBest - 1) { roamBest = near; roamProgress = s.age; }
        if (s.age - roamProgress > 80) { roam = null; return; }
        // occasionally leap toward a far roam goal (7s cooldown, 1-in-25 roll)
        if (near > 196 && s.age - lastLeap > 140 && self.method_6051().method_43048(25) == 0
                && leapToward(self, s, roam, false)) return;
        if (!travel(self, s, roam, null, 1f)) { roam = null; s.forward = 0; return; }
        finishMove(self, s);
    }

    boolean ashore(class_3222 self, State s) {
        if (!self.method_5816() || MoveLoadout.busy(self)) return false;
        // The shore is searched again every 40 ticks, or once the Hulk is within 1 block of it.
        if (s.age - shoreAge > 40 || shore != null && self.method_19538().method_1025(shore) < 1) {
            shore = findShore(self);
            shoreAge = s.age;
        }
        if (shore == null) {
            if (Float.isNaN(heading)) heading = self.method_36454();
            // With no shore known, the Hulk keeps one heading and turns 90 to 269° on a wall bump,
            // at most once per 10 ticks.
            if (self.field_5976 && s.age % 10 == 0)
                heading += 90 + self.method_6051().method_43048(180);
            s.yaw = heading;
        } else {
            class_243 to = shore.method_1020(self.method_19538());
            s.yaw = (float) (class_3532.method_15349(-to.field_1352, to.field_1350) * (180F / (float) Math.PI));
            double horizontal = to.method_37267();
            boolean surface = surface(self);
            // surge toward a nearby shore
            if (s.age - lastJump > 24 && horizontal < 14 && (surface || self.field_5976)
                    && self.method_37908().method_8587(self,
                    self.method_5829().method_989(0, 1.5, 0))) {
                class_243 flat = to.method_18805(1, 0, 1).method_1029();
                // Surge speed grows 0.095 per block and caps at 0.95 from about 8.9 blocks. For
                // example, 5 blocks gives 0.575. The upward push adds 0.06 per block the shore
                // lies higher.
                double surge = Math.min(0.95, 0.10 + horizontal * 0.095);
                self.method_18800(flat.field_1352 * surge,
                        0.78 + Math.max(0, to.field_1351) * 0.06,
                        flat.field_1350 * surge);
                self.field_6037 = true;
                self.field_6017 = 0;
                self.field_13987.method_14364(new class_2743(self));
                lastJump = s.age;
                self.method_37908().method_8396(null, self.method_24515(),
                        class_3417.field_14876, class_3419.field_15248, 1f, 0.7f);
            }
        }
        // look level at the surface, tilt upward while submerged
        s.pitch = surface(self) ? 0 : -14;
        // While in water and not busy, this always returns true, so tick() never reaches wander()
        // or idle() mid-swim.
        s.forward = 1;
        s.strafe = 0;
        s.jump = true;
        finishMove(self, s);
        return true;
    }

    static boolean surface(class_3222 self) {
        return self.method_37908().method_8316(class_2338.method_49637(
                self.method_23317(), self.method_23320() + 0.4, self.method_23321())).method_15769();
    }

    /** The nearest dry, solid, lava-free surface spot, searched in rings outward up to 48 blocks;
     * at most 4 blocks above or 8 below the Hulk. */
    static class_243 findShore(class_3222 self) {
        var level = self.method_51469();
        // Rings grow by 2 blocks with max(8, 3r) samples each, so radius 2 has 8 and radius 48 has
        // 144. The nearest spot in the first ring with any candidate wins, even if an outer ring
        // has a closer one.
        for (int radius = 2; radius <= 48; radius += 2) {
            class_243 nearest = null; double nearestDistance = Double.MAX_VALUE;
            int samples = Math.max(8, radius * 3);
            for (int sample = 0; sample < samples; sample++) {
                double angle = sample * Math.PI * 2 / samples;
                int x = class_3532.method_15357(
                        self.method_23317() + Math.cos(angle) * radius);
                int z = class_3532.method_15357(
                        self.method_23321() + Math.sin(angle) * radius);
                if (!level.method_22340(new class_2338(x, class_3532.method_15357(
                        self.method_23318()), z))) continue;
                int surface = level.method_8624(
                        class_2902.class_2903.field_13203, x, z);
                class_2338 ground = new class_2338(x, surface - 1, z);
                if (!level.method_8316(ground).method_15769()
                        || level.method_8320(ground).method_26215()
                        || lava(self, new class_243(x + 0.5, surface, z + 0.5))
                        || surface - self.method_23318() > 4
                        || self.method_23318() - surface > 8) continue;
                class_243 candidate = new class_243(x + 0.5, surface, z + 0.5);
                double cost = candidate.method_1025(self.method_19538());
                if (cost < nearestDistance) { nearestDistance = cost; nearest = candidate; }
            }
            if (nearest != null) return nearest;
        }
        return null;
    }

    void finishMove(class_3222 self, State s) {
        previous = self.method_19538(); // same stuck accounting travel() uses
        self.method_36456(s.yaw); self.method_36457(s.pitch); self.method_5847(s.yaw);
    }

    class_243 pickRoam(class_3222 self) {
        var level = self.method_51469();
        if (Float.isNaN(heading)) heading = self.method_36454();
        for (int i = 0; i < 14; i++) {
            // keep roughly the current heading first, then cast wider
            float yawTry = heading + (self.method_6051().method_43057() - 0.5f) * (i < 8 ? 140 : 360);
            double dist = 18 + self.method_6051().method_43048(20);
            // Yaw maps to −sin for x and +cos for z, matching the atan2(−dx, dz) used elsewhere in
            // this file.
            double x = self.method_23317() - Math.sin(Math.toRadians(yawTry)) * dist,
                   z = self.method_23321() + Math.cos(Math.toRadians(yawTry)) * dist;
            class_2338 base = class_2338.method_49637(x, self.method_23318(), z);
            if (!level.method_22340(base) || !level.method_8621().method_11952(base)) continue; // loaded and inside the world border
            int surface = level.method_8624(class_2902.class_2903.field_13203, base.method_10263(), base.method_10260());
            if (Math.abs(surface - self.method_23318()) > 12) continue; // at most 12 blocks up or down
            // skip columns near the top in dimensions with a ceiling
            if (level.method_8597().comp_643() && surface >= level.method_32819() - 2) continue;
            class_2338 ground = new class_2338(base.method_10263(), surface - 1, base.method_10260());
            if (!level.method_8316(ground).method_15769() || level.method_8320(ground).method_26215()) continue; // dry, solid ground only
            class_243 surfaceFeet = new class_243(
                    base.method_10263() + 0.5, surface, base.method_10260() + 0.5);
            if (!HulkFreeRoam.safeFeet(self, surfaceFeet)) continue;
            heading = yawTry; // keep the heading that worked
            return surfaceFeet;
        }
        // After 14 failed tries the heading is cleared, and the next call restarts from the
        // current rotation.
        heading = Float.NaN; // fresh heading next call
        return null;
    }

}
