/*
 * Runs the server side of a numbered move set for a player: start() turns an input action index
 * into a running move, and tick() advances it on each call, given the world time now. Every
 * handler reads and writes the per-player AbombMoves.Body from AbombMoves.body, so moves hand data
 * along through its fields (target, anchor, dir, peakY, landing) and its bit flags, tested with
 * st.on and changed with st.set. AbombMoves.act switches the running state number, which indexes
 * AbombMoves.LENGTH; when that length runs out, tick() clears the state and expired() applies the
 * ending. Damage goes through hurt(), which scales it by AbombMoves.power, doubles it and ends
 * camouflage while bit 4 is set, and feeds a meter on success; fx() sends AbombNet.Fx packets to
 * nearby clients. CARRIED keeps, for each rescued entity, the last tick at which carried() still
 * reports it.
 */
package com.talvevik.abomb;

import com.talvevik.TalveVik;
import com.talvevik.abom.AbomCombat;
import com.talvevik.abom.AbomSkills;
import com.talvevik.abom.AbomSounds;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.level.BlockEvent;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class AbombSkills {
    private AbombSkills() {}

    /**
     * Height of the rolling sphere's centre above his position; rollHits also uses it for its
     * contact radius (1.17 + 0.5 = 1.67), and pinball() for the distance from that centre to a
     * wall impact.
     */
    static final float BALL = 1.17F;
    static final double CONTAIN_RANGE = 9.0;
    /** rescued entities and the tick until which they count as carried */
    static final Map<net.minecraft.class_1309, Long> CARRIED = new WeakHashMap<>();
    /**
     * Number of ticks rescueAir takes to follow its arc from anchor to landing: frac = (age + 1) /
     * 42, so the arc ends at age 41.
     */
    static final int RESCUE_TIME = 42;
    /**
     * Horizontal distance along his facing at which rescue() picks the landing point.
     */
    static final double RESCUE_RANGE = 44.0;
    static final double RESCUE_HEIGHT = 16.0;

    /**
     * Sends one AbombNet.Fx to every client within 160 of p in self's dimension. The packet
     * carries the kind, self's entity id, p as floats, three kind-specific numbers a, b, c and a
     * block id or entity id, with -1 passed where there is none.
     */
    static void fx(net.minecraft.class_1309 self, int kind, net.minecraft.class_243 p, float a, float b, float c, int block) {
        AbombNet.NET.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(p.field_1352, p.field_1351, p.field_1350, 160, self.method_37908().method_27983())),
                new AbombNet.Fx(kind, self.method_5628(), (float) p.field_1352, (float) p.field_1351, (float) p.field_1350, a, b, c, block));
    }

    /**
     * Plays sound at p in self's world with a fixed sound category. Callers pass p separately so a
     * sound can come from an impact point or a victim rather than from him.
     */
    static void play(net.minecraft.class_1309 self, net.minecraft.class_243 p, net.minecraft.class_3414 sound, float vol, float pitch) {
        self.method_37908().method_43128(null, p.field_1352, p.field_1351, p.field_1350, sound,
                net.minecraft.class_3419.field_15248, vol, pitch);
    }

    /**
     * Drops the vertical component and normalises the rest. When the horizontal part is near zero
     * (squared length below 1e-6, for example a vector pointing straight up) it returns (0, 0, 1),
     * so callers always get a unit vector and never divide by zero.
     */
    static net.minecraft.class_243 flat(net.minecraft.class_243 v) {
        net.minecraft.class_243 f = new net.minecraft.class_243(v.field_1352, 0, v.field_1350);
        return f.method_1027() < 1.0E-6 ? new net.minecraft.class_243(0, 0, 1) : f.method_1029();
    }

    /**
     * His facing as a horizontal unit vector; moves that must not climb or dive through the look
     * direction use this.
     */
    static net.minecraft.class_243 look(net.minecraft.class_1309 p) {
        return flat(p.method_5720());
    }

    /** his rolling sphere's centre */
    static net.minecraft.class_243 ball(net.minecraft.class_1309 p) {
        return p.method_19538().method_1031(0, BALL, 0);
    }

    /** chest height */
    static net.minecraft.class_243 chest(net.minecraft.class_1309 p) {
        return p.method_19538().method_1031(0, 2.2, 0);
    }

    /**
     * Centre of e's bounding box; used as the aim point and as the spot for hit effects.
     */
    static net.minecraft.class_243 center(net.minecraft.class_1309 e) {
        return e.method_5829().method_1005();
    }

    static net.minecraft.class_243 back(net.minecraft.class_1309 p) {
        return p.method_19538().method_1031(0, p.method_17682(), 0);
    }

    /**
     * Sets his velocity and raises field_6037, the same flag push() raises for other entities; the
     * move routines steer him each tick by calling this with a fresh velocity.
     */
    static void move(net.minecraft.class_3222 p, net.minecraft.class_243 v) {
        p.method_18799(v);
        p.field_6037 = true;
    }

    /**
     * Marks e's velocity as changed and, for a player, also sends it a class_2743 packet built
     * from that player, because a player's own client needs that packet to apply a velocity the
     * server set.
     */
    static void push(net.minecraft.class_1309 e) {
        e.field_6037 = true;
        if (e instanceof net.minecraft.class_3222 pl) {
            pl.field_13987.method_14364(new net.minecraft.class_2743(pl));
        }
    }

    /**
     * The velocity is scaled by max(kbLess, 1 − attribute value), so kbLess is a floor. With
     * attribute 0.6 and kbLess 0.3 the factor is 0.4; with attribute 1.0 it is 0.3, so such a
     * target is still moved. field_6017 is zeroed, as the falling moves do for him, before push()
     * sends the result.
     */
    static void fling(net.minecraft.class_1309 e, net.minecraft.class_243 v, double kbLess) {
        e.method_18799(v.method_1021(Math.max(kbLess, 1.0 - e.method_26825(net.minecraft.class_5134.field_23718))));
        e.field_6017 = 0;
        push(e);
    }

    /** applies the seismic stun effect */
    static void stun(net.minecraft.class_1309 target, int ticks) {
        // Applies the effect at amplifier 0 for the given number of ticks.
        target.method_6092(new net.minecraft.class_1293(TalveVik.SEISMIC_STUN.get(), ticks, 0, false, true, true));
    }

    static boolean boss(net.minecraft.class_1309 e) {
        return AbomSkills.boss(e);
    }

    /**
     * Null-safe wrapper, so lookups that may return null can be passed straight to
     * AbomCombat.eligible.
     */
    static boolean eligible(net.minecraft.class_3222 self, net.minecraft.class_1309 e) {
        return e != null && AbomCombat.eligible(self, e);
    }

    /**
     * Collects eligible entities in a box of radius horizontally and vh vertically around at, then
     * keeps only those within radius horizontally. The distance is measured at each entity's own
     * height, so the test is a cylinder: with radius 3 and vh 2.5, an entity 2 away and 2.5 above
     * counts.
     */
    static java.util.List<net.minecraft.class_1309> around(net.minecraft.class_3222 self, net.minecraft.class_243 at, double radius, double vh) {
        return self.method_37908().method_8390(net.minecraft.class_1309.class,
                new net.minecraft.class_238(at, at).method_1009(radius, vh, radius), e -> eligible(self, e)
                        && e.method_5649(at.field_1352, e.method_23318(), at.field_1350) <= radius * radius);
    }

    /** the best-scoring visible entity within reach near the look direction */
    static net.minecraft.class_1309 aimed(net.minecraft.class_3222 self, double reach, double dot,
                                          java.util.function.Predicate<net.minecraft.class_1309> keep, boolean ignoreDots) {
        // Distances run from his eye to each candidate's box centre. The scan box is his own box
        // grown by reach, and d > reach then trims it to a sphere. Returns null when nothing
        // passes.
        net.minecraft.class_243 eye = self.method_33571();
        net.minecraft.class_243 look = self.method_5720();
        net.minecraft.class_1309 best = null;
        // Sentinel above any reachable score, so the first valid candidate always replaces it.
        double bestScore = 1.0E9;
        for (net.minecraft.class_1309 cand : self.method_37908().method_18467(net.minecraft.class_1309.class,
                self.method_5829().method_1014(reach))) {
            if (cand == self || !cand.method_5805() || !keep.test(cand)) {
                continue;
            }
            net.minecraft.class_243 to = center(cand).method_1020(eye);
            double d = to.method_1033();
            // Skipping d below 0.001 avoids dividing by zero when `to` is normalised on the next
            // line.
            if (d > reach || d < 0.001) {
                continue;
            }
            // Cosine between the look vector and the direction to the candidate; dot is the
            // minimum cosine, so 0.82 allows about 35 degrees off the look line.
            double align = to.method_1021(1 / d).method_1026(look);
            if (align < dot || !self.method_6057(cand)) {
                continue;
            }
            // Lower is better. Distance dominates, and alignment only weights it: d 10 at align 1
            // scores 12, while d 6 at align 0.82 scores 8.28 and wins. With ignoreDots, a
            // candidate whose method_24828 is false scores half.
            double s = d * (2.2 - align) * (ignoreDots && !cand.method_24828() ? 0.5 : 1.0);
            if (s < bestScore) {
                bestScore = s;
                best = cand;
            }
        }
        return best;
    }

    /** whether e's bounding box comes within r of p */
    static boolean touching(net.minecraft.class_1309 e, net.minecraft.class_243 p, double r) {
        net.minecraft.class_238 box = e.method_5829();
        // On each axis the gap is zero when p lies within the box's span and positive otherwise.
        // For a box from 0 to 1 in x and p.x 1.5, dx = max(−1.5, max(0, 0.5)) = 0.5.
        double dx = Math.max(box.field_1323 - p.field_1352, Math.max(0.0, p.field_1352 - box.field_1320));
        double dy = Math.max(box.field_1322 - p.field_1351, Math.max(0.0, p.field_1351 - box.field_1325));
        double dz = Math.max(box.field_1321 - p.field_1350, Math.max(0.0, p.field_1350 - box.field_1324));
        return dx * dx + dy * dy + dz * dz <= r * r;
    }

    /** damage scaled by his power; a hit out of camouflage deals double and ends it */
    public static boolean hurt(net.minecraft.class_3222 self, net.minecraft.class_1309 target, float dmg) {
        // Returns whether method_5643 accepted the damage; callers use that to decide whether to
        // fling, stun or count a hit. Example: dmg 14 at power 1.5 becomes 21, then 42 while bit 4
        // is set, and feeds 12.6.
        if (!eligible(self, target)) {
            return false;
        }
        AbombMoves.Body st = AbombMoves.body(self);
        dmg *= AbombMoves.power(self);
        long now = self.method_37908().method_8510();
        // Bit 4 marks camouflage: the first landed or attempted hit doubles and ends it, even if
        // method_5643 then refuses the damage.
        if (st.on(4)) {
            dmg *= 2.0F;
            camoEnd(self, st, now);
        }
        // target.field_6008 is zeroed right before each damage call; life() does the same before
        // its drains and its finishing hit.
        target.field_6008 = 0;
        boolean hit = target.method_5643(self.method_48923().method_48802(self), dmg);
        if (hit) {
            AbombMoves.feed(self, dmg * 0.3F);
        }
        return hit;
    }

    /** true when the space ahead of him in dir is blocked */
    static boolean wall(net.minecraft.class_3222 self, net.minecraft.class_243 dir, double dist) {
        // The probe is his box shifted dist along dir and 1.15 up, then shrunk by 0.05. The lift
        // keeps low obstacles under his feet from counting as a wall, and the shrink keeps
        // surfaces he merely touches from counting. method_8587 reports empty space, so the result
        // is negated.
        return !self.method_37908().method_8587(self,
                self.method_5829().method_989(dir.field_1352 * dist, 1.15, dir.field_1350 * dist).method_1011(0.05));
    }

    /** first solid, dry block within four blocks below p, else the default block */
    static int groundId(net.minecraft.class_1309 self, net.minecraft.class_243 p) {
        // Samples at 0.2, 1.2, 2.2 and 3.2 below p. The first offset is 0.2 so that a p resting
        // exactly on a surface reads the block underneath rather than the air at p.
        for (int i = 0; i < 4; i++) {
            net.minecraft.class_2680 st = self.method_37908().method_8320(net.minecraft.class_2338.method_49637(
                    p.field_1352, p.field_1351 - 0.2 - i, p.field_1350));
            if (!st.method_26215() && st.method_26227().method_15769()) {
                return net.minecraft.class_2248.method_9507(st);
            }
        }
        return net.minecraft.class_2248.method_9507(net.minecraft.class_2246.field_10340.method_9564());
    }

    /** the block at p, or the ground below it when that is air */
    static int blockId(net.minecraft.class_1309 self, net.minecraft.class_243 p) {
        // Used for impact effects, where p usually lies inside the struck block; when that cell is
        // air it falls back to the ground under p.
        net.minecraft.class_2680 st = self.method_37908().method_8320(net.minecraft.class_2338.method_49638(p));
        if (st.method_26215()) {
            return groundId(self, p);
        }
        return net.minecraft.class_2248.method_9507(st);
    }

    /**
     * Both the game-rule check on field_19388 and self.method_7294 must pass; crater() and flung()
     * break blocks only when this is true.
     */
    static boolean griefing(net.minecraft.class_3222 self) {
        return self.method_37908().method_8450().method_8355(net.minecraft.class_1928.field_19388)
                && self.method_7294();
    }

    /** breaks the block at p if it is soft enough; true when it broke */
    static boolean crush(net.minecraft.class_3222 self, net.minecraft.class_2338 p, float maxHardness, float dropChance) {
        // Skips air, cells with a non-empty fluid state, and cells with a block entity
        // (method_8321 non-null).
        net.minecraft.class_3218 world = self.method_51469();
        net.minecraft.class_2680 st = world.method_8320(p);
        if (st.method_26215() || !st.method_26227().method_15769() || world.method_8321(p) != null) {
            return false;
        }
        float h = st.method_26214(world, p);
        // A negative hardness value is refused as well as anything above maxHardness; the callers
        // here pass 3.0.
        if (h < 0.0F || h > maxHardness) {
            return false;
        }
        // Posts a BlockEvent.BreakEvent with him as the breaker; a true result from post means it
        // was cancelled, and then nothing is broken.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(world, p, st, self))) {
            return false;
        }
        // The drop flag is rolled per block: with dropChance 0.06, about 6 in 100 crushed blocks
        // drop.
        world.method_8651(p, self.method_6051().method_43057() < dropChance, self);
        return true;
    }

    /** moves that break camouflage when started */
    static boolean offensive(int action) {
        // Input indices 8 (camouflage), 3 (shell), 9 (contain), 10 (absorb) and 11 (rescue) leave
        // camouflage on; every other index ends it in start().
        return action != 8 && action != 3
                && action != 9 && action != 10 && action != 11;
    }

    // ------------------------------------------------------ shared plumbing
    static void start(net.minecraft.class_3222 self, AbombMoves.Body st, int action, long now) {
        // Resets the per-move bookkeeping (victims, struck, hits, bounces, step) and takes his
        // current horizontal facing as dir before any move runs. This happens even when a grab
        // then finds no target.
        st.victims.clear();
        st.struck.clear();
        st.hits = 0;
        st.bounces = 0;
        st.step = 0;
        st.dir = look(self);
        if (offensive(action)) {
            camoEnd(self, st, now);
        }
        // Input indices and the state each one enters through AbombMoves.act: 0→1 roll, 1→2
        // ricochet, 2→3 meteor rise, 3→6 shell, 4→8, 5→9 grapple, 6→12 punch, 7→13 ride leap, 8→16
        // camouflage, 9→17 contain, 10→18 absorb, 11→19 rescue, 12→22 drain.
        switch (action) {
            case 0 -> {
                AbombMoves.act(st, 1, now);
                play(self, self.method_19538(), AbomSounds.WHOOSH.get(), 1.2F, 0.7F);
            }
            case 1 -> {
                AbombMoves.act(st, 2, now);
                st.set(1, true);
                play(self, self.method_19538(), AbomSounds.WHOOSH.get(), 1.2F, 0.8F);
            }
            case 2 -> {
                AbombMoves.act(st, 3, now);
                st.set(512, true);
                st.peakY = self.method_23318();
                // Launch for the meteor: 0.55 along dir plus 2.15 up. peakY starts at his current
                // height and is raised while he climbs, so meteorLand can measure the fall.
                move(self, st.dir.method_1021(0.55).method_1031(0, 2.15, 0));
                fx(self, 2, self.method_19538(), 2.6F, 0, 0, groundId(self, self.method_19538()));
                play(self, self.method_19538(), TalveVik.STOMP_IMPACT.get(), 1.1F, 1.2F);
            }
            case 3 -> {
                AbombMoves.act(st, 6, now);
                st.set(8, true);
                // The shell closes with bit 8; shell() reopens it once shellUntil passes.
                st.shellUntil = now + AbombMoves.MOVES[3].limit();
                play(self, self.method_19538(), net.minecraft.class_3417.field_21866, 1.4F, 0.5F);
            }
            case 4 -> {
                AbombMoves.act(st, 8, now);
                st.set(2, true);
                // Bit 2 lasts until sawUntil; tick() clears it then.
                st.sawUntil = now + AbombMoves.MOVES[4].limit();
                play(self, self.method_19538(), net.minecraft.class_3417.field_16865, 1.0F, 0.6F);
            }
            case 5 -> harpyStart(self, st, now);
            case 6 -> {
                AbombMoves.act(st, 12, now);
                play(self, self.method_19538(), AbomSounds.WHOOSH.get(), 0.9F, 0.55F);
            }
            case 7 -> {
                // A failed grab returns before the cooldown and the broadcast; the same holds for
                // index 12 below.
                if (!rideStart(self, st, now)) {
                    return;
                }
            }
            case 8 -> camoStart(self, st, now);
            case 9 -> containStart(self, st, now);
            case 10 -> absorbStart(self, st, now);
            case 11 -> rescueStart(self, st, now);
            case 12 -> {
                if (!lifeStart(self, st, now)) {
                    return;
                }
            }
            default -> {
            }
        }
        // The cooldown is keyed by the input index, not by the state number entered.
        AbombMoves.cool(self, st, action, now);
        AbombMoves.broadcast(self, st, now, true);
    }

    // ------------------------------------------------------ frame loops
    static void tick(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // First expires the timed bits: 2 at sawUntil, 4 through camoEnd so its closing effect is
        // sent, 32 at absorbUntil, and 128 at berserkUntil.
        if (st.on(2) && now >= st.sawUntil) {
            st.set(2, false);
        }
        if (st.on(4) && now >= st.camoUntil) {
            camoEnd(self, st, now);
        }
        if (st.on(32) && now >= st.absorbUntil) {
            st.set(32, false);
        }
        if (st.on(128) && now >= st.berserkUntil) {
            st.set(128, false);
        }
        // Ongoing states (contain, shell, ride, knockout flight) run on every call whatever the
        // current state is, so they overlap with the move routines below.
        if (st.on(16)) {
            contain(self, st, now);
        }
        if (st.on(8)) {
            shell(self, st, now);
        }
        if (st.on(64)) {
            ride(self, st, now);
        }
        if (st.flung != null) {
            flung(self, st, now);
        }
        int age = st.age(now);
        switch (st.action) {
            case 1 -> bowl(self, st, age, now);
            case 2 -> pinball(self, st, age, now);
            case 3 -> meteorUp(self, st, age, now);
            case 4 -> meteorDown(self, st, age, now);
            case 9 -> harpy(self, st, age, now);
            case 10 -> harpyFall(self, st, age, now);
            case 12 -> {
                // State 12 is the punch wind-up: horizontal motion is held at zero for ten ticks,
                // and the blow lands at age 10.
                if (age < 10) {
                    move(self, new net.minecraft.class_243(0, self.method_18798().field_1351, 0));
                }
                if (age == 10) {
                    knockout(self, st, now);
                }
            }
            case 13 -> rideLeap(self, st, age, now);
            case 19 -> rescue(self, st, age, now);
            case 20 -> rescueAir(self, st, age, now);
            case 22 -> life(self, st, age, now);
            default -> {
            }
        }
        // When the current state outlives its LENGTH entry, st.action is set to 0 before expired()
        // runs, so expired() can start a follow-up state, as case 14 does.
        if (st.action != 0 && st.age(now) >= AbombMoves.LENGTH[st.action]) {
            int done = st.action;
            st.action = 0;
            expired(self, st, done, now);
        }
    }

    static void expired(net.minecraft.class_3222 self, AbombMoves.Body st, int action, long now) {
        // Endings by state: 1 and 2 stop the roll but keep 35% of horizontal speed; 9 and 13 drop
        // a missed target; 10 and 20 land; 14 restarts itself while bit 64 is still set, so the
        // riding state repeats until the ride ends; 22 releases a target still held.
        switch (action) {
            case 1, 2 -> {
                st.set(1, false);
                move(self, self.method_18798().method_18805(0.35, 1, 0.35));
            }
            case 9 -> {
                st.target = null;
                st.set(512, false);
            }
            case 10 -> harpyLand(self, st, now);
            case 13 -> {
                st.target = null;
                st.set(512, false);
            }
            case 14 -> {
                if (st.on(64)) {
                    AbombMoves.act(st, 14, now);
                }
            }
            case 20 -> rescueLand(self, st, now);
            case 22 -> {
                if (st.target != null) {
                    lifeEnd(self, st, now);
                }
            }
            default -> {
            }
        }
    }

    /** cancels everything in progress: dismounts, drops a carried ally and clears the move state */
    static void interrupt(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Bit 64 marks riding a target and bit 1024 carrying an ally. Setting flags to 0 clears
        // every bit at once, camouflage included, without camoEnd's effect.
        if (st.on(64) && self.method_5765()) {
            self.method_5848();
        }
        if (st.on(1024) && self.method_5782()) {
            self.method_5772();
            passengers(self);
        }
        if (st.target != null) {
            CARRIED.remove(st.target);
        }
        st.flags = 0;
        st.target = null;
        st.flung = null;
        st.action = 0;
    }

    // ---------------------------------------------------------------- struck in a roll
    /** hits everything the ball touches, at most once per invuln ticks each (or once per move when invuln <= 0) */
    static void rollHits(net.minecraft.class_3222 self, AbombMoves.Body st, net.minecraft.class_243 heading,
                         float dmg, int invuln, long now) {
        // The scan box is the ball point grown by r + 1; touching() then checks actual contact at
        // r = 1.67. st.struck maps entity id to the tick of its last hit: with invuln 8, a victim
        // hit at tick 100 can be hit again from tick 108, and with invuln 0 it is hit once per
        // move.
        net.minecraft.class_243 c = ball(self);
        double r = BALL + 0.5;
        for (net.minecraft.class_1309 victim : self.method_37908().method_18467(net.minecraft.class_1309.class,
                new net.minecraft.class_238(c, c).method_1014(r + 1.0))) {
            if (!eligible(self, victim) || !touching(victim, c, r)) {
                continue;
            }
            Long last = st.struck.get(victim.method_5628());
            if (last != null && (invuln <= 0 || now - last < invuln)) {
                continue;
            }
            // Only accepted damage updates struck, victims and hits, so a refused hit can be
            // retried next tick.
            if (!hurt(self, victim, dmg)) {
                continue;
            }
            st.struck.put(victim.method_5628(), now);
            st.victims.add(victim.method_5628());
            st.hits++;
            net.minecraft.class_243 out = flat(victim.method_19538().method_1020(self.method_19538()));
            // (−z, 0, x) is perpendicular to the heading; side is +1 or −1 depending on which side
            // of his path the victim stands. The fling is 0.9 along the heading, 0.8 away from the
            // path and 0.55 up, so victims are thrown forward and aside.
            double side = out.method_1026(new net.minecraft.class_243(-heading.field_1350, 0, heading.field_1352)) >= 0 ? 1 : -1;
            fling(victim, heading.method_1021(0.9).method_1019(new net.minecraft.class_243(-heading.field_1350, 0, heading.field_1352)
                    .method_1021(0.8 * side)).method_1031(0, 0.55, 0), 0.3);
            fx(self, 0, center(victim), 1.2F, (float) heading.field_1352, (float) heading.field_1350, victim.method_5628());
            play(self, victim.method_19538(), AbomSounds.HEAVY.get(), 1.3F, 1.05F);
        }
    }

    // ---------------------------------------------------------------- rolling bowl
    static void bowl(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        // Ages 0 to 5 are a wind-up with horizontal motion held at zero; at age 5 bit 1 is set and
        // the roll starts at age 6.
        if (age == 5) {
            st.set(1, true);
            fx(self, 16, self.method_19538(), 1.4F, (float) st.dir.field_1352,
                    (float) st.dir.field_1350, groundId(self, self.method_19538()));
            play(self, self.method_19538(), net.minecraft.class_3417.field_14833, 0.5F, 0.5F);
        }
        if (age < 6) {
            move(self, new net.minecraft.class_243(0, self.method_18798().field_1351, 0));
            return;
        }
        // Once bit 1 is cleared by anything, the remaining ticks of state 1 only run out the
        // clock.
        if (!st.on(1)) {
            return;
        }
        net.minecraft.class_243 v = st.dir.method_1021(1.75);
        // Rolls at 1.75 along dir and caps upward velocity at 0.1, so ramps cannot launch him.
        move(self, new net.minecraft.class_243(v.field_1352, Math.min(self.method_18798().field_1351, 0.1), v.field_1350));
        if (age % 2 == 0) {
            fx(self, 3, self.method_19538(), 1.4F, (float) st.dir.field_1352, (float) st.dir.field_1350, groundId(self, self.method_19538()));
        }
        int before = st.hits;
        rollHits(self, st, st.dir, 14.0F, 0, now);
        // Checking that hits went from below 3 to 3 or more makes the bonus fire once per roll, on
        // the tick the third victim is struck.
        if (before < 3 && st.hits >= 3) {
            strike(self, st);
        }
        if (!wall(self, st.dir, 0.7)) {
            return;
        }
        // Wall impact: the hit point is 1.2 ahead of the ball centre, and the block for the effect
        // is read 0.6 further in, inside the wall.
        net.minecraft.class_243 hit = ball(self).method_1019(st.dir.method_1021(1.2));
        fx(self, 1, hit, 2.2F, (float) -st.dir.field_1352, (float) -st.dir.field_1350,
                blockId(self, hit.method_1019(st.dir.method_1021(0.6))));
        for (net.minecraft.class_1309 victim : around(self, hit, 2.6, 2.0)) {
            // Victims already struck by the roll are excluded, so the splash only reaches
            // bystanders.
            if (st.victims.contains(victim.method_5628()) || !hurt(self, victim, 10.0F)) {
                continue;
            }
            fling(victim, flat(victim.method_19538().method_1020(hit)).method_1031(0, 0.5, 0), 0.3);
        }
        play(self, hit, AbomSounds.SLAM.get(), 1.3F, 1.0F);
        st.set(1, false);
        // Small rebound: 0.35 back and 0.3 up. st.action is set to 0 directly, so expired() is not
        // called and its 35% drift does not apply.
        move(self, st.dir.method_1021(-0.35).method_1031(0, 0.3, 0));
        st.action = 0;
    }

    /** bonus hit on every victim of the roll once three have been struck */
    static void strike(net.minecraft.class_3222 self, AbombMoves.Body st) {
        // Each stored id is looked up in the world again; ids that no longer resolve to such an
        // entity are skipped. The bonus is 8 per victim on top of the roll hits, plus a flat feed
        // of 10.
        fx(self, 4, ball(self), 2.5F, (float) st.dir.field_1352, (float) st.dir.field_1350, -1);
        play(self, self.method_19538(), TalveVik.PUNCH_IMPACT.get(), 1.6F, 0.9F);
        play(self, self.method_19538(), net.minecraft.class_3417.field_14917, 1.4F, 0.6F);
        for (int id : st.victims) {
            if (self.method_37908().method_8469(id) instanceof net.minecraft.class_1309 victim) {
                hurt(self, victim, 8.0F);
            }
        }
        AbombMoves.feed(self, 10.0F);
    }

    // ---------------------------------------------------------------- ricochet
    static void pinball(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        // Each tick dir moves 5% of the way toward his facing and is renormalised, so the player
        // can steer gently.
        st.dir = flat(st.dir.method_1019(look(self).method_1020(st.dir).method_1021(0.05)));
        // Speed grows 0.09 per bounce from 1.35 and is capped at 1.95: 0 bounces 1.35, 3 bounces
        // 1.62, 7 or more 1.95.
        double speed = Math.min(1.95, 1.35 + 0.09 * st.bounces);
        net.minecraft.class_243 v = st.dir.method_1021(speed);
        move(self, new net.minecraft.class_243(v.field_1352, Math.min(self.method_18798().field_1351, 0.15), v.field_1350));
        if (age % 2 == 0) {
            fx(self, 3, self.method_19538(), 1.2F, (float) st.dir.field_1352, (float) st.dir.field_1350, groundId(self, self.method_19538()));
        }
        // Roll damage grows 25% per bounce (10, 12.5, 15 …). With invuln 8, the same victim can be
        // struck again every 8 ticks.
        rollHits(self, st, st.dir, 10.0F * (1.0F + 0.25F * st.bounces), 8, now);
        // The x and z axes are probed separately, each as far as 0.55 times that component of dir
        // plus 0.05, so a wall blocking one axis flips only that component, which mirrors dir.
        // Example: dir (0.6, 0, 0.8) against a wall on x becomes (−0.6, 0, 0.8); a corner flips
        // both.
        boolean wx = wall(self, new net.minecraft.class_243(Math.signum(st.dir.field_1352), 0, 0), 0.55 * Math.abs(st.dir.field_1352) + 0.05);
        boolean wz = wall(self, new net.minecraft.class_243(0, 0, Math.signum(st.dir.field_1350)), 0.55 * Math.abs(st.dir.field_1350) + 0.05);
        if (!wx && !wz) {
            return;
        }
        // normal points back out of the wall, so ball − normal × BALL is the point on the sphere
        // facing the wall.
        net.minecraft.class_243 normal = new net.minecraft.class_243(wx ? -Math.signum(st.dir.field_1352) : 0, 0,
                wz ? -Math.signum(st.dir.field_1350) : 0).method_1029();
        net.minecraft.class_243 hit = ball(self).method_1020(normal.method_1021(BALL));
        st.dir = flat(new net.minecraft.class_243(wx ? -st.dir.field_1352 : st.dir.field_1352, 0,
                wz ? -st.dir.field_1350 : st.dir.field_1350));
        // bounces increments before the splash, so the first bounce deals 6 + 2 × 1 = 8. step
        // mirrors bounces, and the effect size stops growing after 6 bounces.
        st.bounces++;
        st.step = st.bounces;
        fx(self, 1, hit, 1.6F + 0.15F * Math.min(6, st.bounces), (float) normal.field_1352, (float) normal.field_1350,
                blockId(self, hit.method_1020(normal.method_1021(0.6))));
        for (net.minecraft.class_1309 victim : around(self, hit, 2.2, 2.0)) {
            if (!hurt(self, victim, 6 + 2 * st.bounces)) {
                continue;
            }
            fling(victim, flat(victim.method_19538().method_1020(hit)).method_1031(0, 0.45, 0), 0.3);
        }
        play(self, hit, AbomSounds.SLAM.get(), 1.1F, 1.15F + 0.05F * Math.min(6, st.bounces));
        // The bounce keeps the speed computed before the increment and adds 0.32 up, so he hops
        // off the wall.
        move(self, st.dir.method_1021(speed).method_1031(0, 0.32, 0));
        AbombMoves.feed(self, 2.0F);
    }

    // ---------------------------------------------------------------- meteor
    static void meteorUp(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        // For the first six ticks he only rises; after that the descent begins once upward
        // velocity drops below 0.2, or at age 24 at the latest. Bit 1 is set again for the fall.
        st.peakY = Math.max(st.peakY, self.method_23318());
        if (age < 6) {
            return;
        }
        if (self.method_18798().field_1351 < 0.2 || age >= 24) {
            AbombMoves.act(st, 4, now);
            st.set(1, true);
            play(self, self.method_19538(), AbomSounds.WHOOSH.get(), 1.5F, 0.5F);
        }
    }

    /**
     * Drives down at −3.4 with 0.55 of horizontal facing, and zeroes field_6017 each tick.
     */
    static void meteorDown(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        st.peakY = Math.max(st.peakY, self.method_23318());
        net.minecraft.class_243 v = look(self).method_1021(0.55);
        move(self, new net.minecraft.class_243(v.field_1352, -3.4, v.field_1350));
        self.field_6017 = 0;
        fx(self, 5, ball(self), 1.3F, 0, 0, -1);
        // Lands on ground contact after age 0, one tick before LENGTH[4] runs out, or when
        // method_5799 is true, so meteorLand runs before expiry would end the state without it.
        if (self.method_24828() && age > 0 || age >= AbombMoves.LENGTH[4] - 1 || self.method_5799()) {
            meteorLand(self, st, now);
        }
    }

    /** digs a bowl under him sized by the fall, when griefing is allowed */
    static void crater(net.minecraft.class_3222 self, double fall, int maxR) {
        // r = 1 + fall / 12, capped at maxR and truncated: fall 10 gives 1, fall 30 gives 3.5 and
        // so 3 under a cap of 3. The centre is the block below his feet, and only cells at that
        // level and deeper are tested.
        if (!griefing(self)) {
            return;
        }
        int r = (int) Math.min(maxR, 1.0 + fall / 12.0);
        net.minecraft.class_2338 c = self.method_24515().method_10074();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                for (int dy = -r; dy <= 0; dy++) {
                    // The vertical offset is weighted by 2.2, making the bowl wide and shallow.
                    // With r 2, the cell one below the centre gives √2.2 ≈ 1.48 ≤ 2.3 and is
                    // included, while the cell two below gives √8.8 ≈ 2.97 and is not.
                    if (Math.sqrt(dx * dx + dz * dz + dy * dy * 2.2) > r + 0.3) {
                        continue;
                    }
                    crush(self, c.method_10069(dx, dy, dz), 3.0F, 0.06F);
                }
            }
        }
    }

    /** radius and damage grow with the height fallen since the apex */
    static void meteorLand(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Example with a fall of 18: radius 3 + 3 = 6 and damage 16 + 10.8 = 26.8. Damage falls
        // off linearly to half at the edge, and fling strength from 1.4 at the centre to 0.3 at
        // the edge.
        double fall = Math.max(0, st.peakY - self.method_23318());
        float radius = (float) (3.0 + Math.min(5.0, fall / 6.0));
        float dmg = (float) (16 + Math.min(20.0, fall * 0.6));
        net.minecraft.class_243 at = self.method_19538();
        for (net.minecraft.class_1309 victim : around(self, at, radius, 3.0)) {
            double d = Math.sqrt(victim.method_5649(at.field_1352, victim.method_23318(), at.field_1350));
            if (!hurt(self, victim, dmg * (float) (1.0 - 0.5 * d / radius))) {
                continue;
            }
            fling(victim, flat(victim.method_19538().method_1020(at)).method_1021(1.1 * (1 - d / radius) + 0.3)
                    .method_1031(0, 0.9 * (1 - d / radius) + 0.3, 0), 0.35);
            stun(victim, 30);
        }
        crater(self, fall, 3);
        fx(self, 6, at, radius, (float) fall, 0, groundId(self, at));
        play(self, at, AbomSounds.SLAM.get(), 2.0F, 0.7F);
        play(self, at, TalveVik.STOMP_CRUMBLE.get(), 1.4F, 0.8F);
        play(self, at, net.minecraft.class_3417.field_15152, 1.2F, 0.7F);
        // 513 is 512 + 1, clearing both bits in one call. Then state 5 is entered, velocity is
        // zeroed and the meter is fed 8.
        st.set(513, false);
        AbombMoves.act(st, 5, now);
        move(self, net.minecraft.class_243.field_1353);
        AbombMoves.feed(self, 8.0F);
    }

    /** stops a roll or meteor; the meteor stops in place, a roll keeps a little drift */
    static void rollStop(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // States 3 and 4 are the meteor rise and fall. Those keep only downward vertical speed;
        // any other state drifts on at 0.4 along dir. Every path clears bits 1 and 512 and idles
        // the state.
        boolean ground = st.action == 3 || st.action == 4;
        st.set(513, false);
        st.action = 0;
        move(self, ground ? new net.minecraft.class_243(0, Math.min(self.method_18798().field_1351, 0), 0)
                : st.dir.method_1021(0.4).method_1031(0, Math.min(self.method_18798().field_1351, 0), 0));
        play(self, self.method_19538(), AbomSounds.HEAVY.get(), 0.8F, 1.2F);
        AbombMoves.broadcast(self, st, now, true);
    }

    /** holds him in place until the shell time runs out */
    static void shell(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Each tick removes horizontal and upward motion, so he can only fall while closed.
        net.minecraft.class_243 v = self.method_18798();
        move(self, new net.minecraft.class_243(0, Math.min(v.field_1351, 0), 0));
        if (now >= st.shellUntil) {
            shellOpen(self, st, now);
        }
    }

    static void shellOpen(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Clears bit 8 and enters state 7, then broadcasts, since this runs from tick() rather
        // than start().
        st.set(8, false);
        AbombMoves.act(st, 7, now);
        play(self, self.method_19538(), net.minecraft.class_3417.field_21866, 1.1F, 0.8F);
        play(self, self.method_19538(), AbomSounds.HEAVY.get(), 0.9F, 1.2F);
        AbombMoves.broadcast(self, st, now, true);
    }

    /**
     * Entities that fail this are still struck by harpy(), but are slammed down and released
     * instead of carried.
     */
    static boolean carryable(net.minecraft.class_1309 e) {
        return !boss(e) && e.method_17681() <= 4.2F && e.method_17682() <= 4.2F;
    }

    // ------------------------------------------------------ harpy (grapple dive)
    static void harpyStart(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Searches 24 ahead within a cosine of 0.82, with ignoreDots favouring candidates off the
        // ground. flyer records whether the target was airborne and not in water at launch; it
        // flattens the arc and raises landing damage by half.
        net.minecraft.class_1309 prey = aimed(self, 24.0, 0.82, e -> eligible(self, e), true);
        AbombMoves.act(st, 9, now);
        st.target = prey;
        st.flyer = prey != null && !prey.method_24828() && !prey.method_5799();
        st.anchor = self.method_19538();
        st.peakY = self.method_23318();
        st.set(512, true);
        if (prey == null) {
            // With no target he still leaps, 1.25 forward and 1.2 up, and harpy() then waits for
            // ground contact to land.
            move(self, look(self).method_1021(1.25).method_1031(0, 1.2, 0));
        }
        fx(self, 14, self.method_19538(), 2.2F, 0, 0, groundId(self, self.method_19538()));
        play(self, self.method_19538(), AbomSounds.LAND.get(), 1.3F, 1.1F);
        play(self, self.method_19538(), AbomSounds.WHOOSH.get(), 1.4F, 0.7F);
    }

    /** arcs from the anchor to just under the target and grabs it on contact */
    static void harpy(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        // Without a live target it clears target and lands on touching ground or water after age
        // 3.
        self.field_6017 = 0;
        st.peakY = Math.max(st.peakY, self.method_23318());
        net.minecraft.class_1309 prey = st.target;
        if (prey == null || !prey.method_5805()) {
            st.target = null;
            if (age > 3 && (self.method_24828() || self.method_5799())) {
                harpyLand(self, st, now);
            }
            return;
        }
        net.minecraft.class_243 c = center(prey);
        net.minecraft.class_243 out = flat(c.method_1020(st.anchor));
        // The goal sits on the anchor-to-target line, half the target's width plus 0.5 short of
        // its centre and 2.1 below it, so he arrives just under it.
        net.minecraft.class_243 goal = c.method_1020(out.method_1021(prey.method_17681() * 0.5 + 0.5)).method_1031(0, -2.1, 0);
        double d = st.anchor.method_1022(goal);
        // The flight takes d × 0.85 ticks clamped to 7–20; for d 10 it is 8.5, so frac = (age + 1)
        // / 8.5. The hump 4 × arc × frac × (1 − frac) peaks at arc when frac is 0.5.
        double frac = Math.min(1.0, (age + 1) / net.minecraft.class_3532.method_15350(d * 0.85, 7.0, 20.0));
        double arc = st.flyer ? 1.2 : Math.max(2.0, d * 0.22);
        // Velocity is set to the difference between the point on the curve and where he is now, so
        // each tick he moves onto that point.
        move(self, st.anchor.method_35590(goal, frac).method_1031(0, 4 * arc * frac * (1 - frac), 0).method_1020(self.method_19538()));
        st.dir = out;
        // He grabs on contact within 1.9 plus half the target's width, or at the end of the arc
        // within 3.4 plus half width; reaching the end without a grab drops the target, and later
        // ticks take the branch above.
        boolean grab = chest(self).method_1022(c) < 1.9 + prey.method_17681() * 0.5
                || frac >= 1.0 && chest(self).method_1022(c) < 3.4 + prey.method_17681() * 0.5;
        if (!grab) {
            if (frac >= 1.0) {
                st.target = null;
            }
            return;
        }
        hurt(self, prey, 10.0F);
        st.victims.add(prey.method_5628());
        fx(self, 0, c, 1.6F, (float) out.field_1352, (float) out.field_1350, prey.method_5628());
        play(self, c, AbomSounds.HEAVY.get(), 1.6F, 0.8F);
        play(self, c, AbomSounds.PUNCH.get(), 1.3F, 0.7F);
        // A target too big to carry is spiked down with another 12 damage and let go; the state
        // still moves on to 10, which then falls alone.
        if (!carryable(prey)) {
            fling(prey, new net.minecraft.class_243(0, -1.2, 0), 0.2);
            hurt(self, prey, 12.0F);
            st.target = null;
        }
        // peakY restarts at the grab height so the landing measures the fall from there.
        st.peakY = self.method_23318();
        AbombMoves.act(st, 10, now);
        AbombMoves.broadcast(self, st, now, true);
    }

    /** drives down, dragging the grabbed target along in front of him */
    static void harpyFall(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        self.field_6017 = 0;
        st.peakY = Math.max(st.peakY, self.method_23318());
        // Three ticks of slight rise at 0.05, then −2.6 down, with 0.12 of dir for drift.
        move(self, new net.minecraft.class_243(st.dir.field_1352 * 0.12, age < 3 ? 0.05 : -2.6, st.dir.field_1350 * 0.12));
        net.minecraft.class_1309 prey = st.target;
        if (prey != null && prey.method_5805()) {
            // The grabbed target is placed ahead of him each tick, further out for wider targets
            // and lower for taller ones, and given the same −2.6 fall.
            net.minecraft.class_243 hold = self.method_19538()
                    .method_1019(st.dir.method_1021(1.25 + prey.method_17681() * 0.45))
                    .method_1031(0, Math.max(0.0, 1.2 - prey.method_17682() * 0.5), 0);
            prey.method_5859(hold.field_1352, hold.field_1351, hold.field_1350);
            prey.method_18800(0, -2.6, 0);
            prey.field_6017 = 0;
            push(prey);
        }
        if (age > 1 && (self.method_24828() || self.method_5799())) {
            harpyLand(self, st, now);
        }
    }

    /**
     * Example with a fall of 10: the target takes 20 + 8 = 28, or 42 if it was flying, and others
     * within 2.8 + 1.67 take 8. A crater, at most radius 2, is dug only for falls over 8.
     */
    static void harpyLand(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        net.minecraft.class_1309 prey = st.target;
        net.minecraft.class_243 at = self.method_19538();
        double fall = Math.max(0, st.peakY - self.method_23318());
        if (prey != null && prey.method_5805()) {
            if (hurt(self, prey, (float) (20.0 + Math.min(16.0, fall * 0.8)) * (st.flyer ? 1.5F : 1.0F))) {
                stun(prey, 50);
                fling(prey, new net.minecraft.class_243(0, 0.3, 0), 0.2);
            }
            fx(self, 0, center(prey), 2.2F, 0, 0, prey.method_5628());
        }
        float radius = (float) (2.8 + Math.min(3.0, fall / 6.0));
        for (net.minecraft.class_1309 victim : around(self, at, radius, 2.5)) {
            if (victim != prey && hurt(self, victim, 8.0F)) {
                fling(victim, flat(victim.method_19538().method_1020(at)).method_1021(0.8).method_1031(0, 0.5, 0), 0.3);
            }
        }
        if (fall > 8.0) {
            crater(self, fall, 2);
        }
        fx(self, 6, at, radius, (float) fall, 0, groundId(self, at));
        play(self, at, AbomSounds.SLAM.get(), 1.8F, 0.75F);
        play(self, at, TalveVik.STOMP_CRUMBLE.get(), 1.2F, 0.9F);
        st.set(512, false);
        st.target = null;
        AbombMoves.act(st, 11, now);
        move(self, net.minecraft.class_243.field_1353);
        AbombMoves.feed(self, 8.0F);
        AbombMoves.broadcast(self, st, now, true);
    }

    // ------------------------------------------------------ knockout punch
    static void knockout(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // The fist point, 2.4 ahead and 2.1 up, is only for the effect and sounds; the target
        // comes from aimed() within 6.5 and a cosine of 0.5.
        net.minecraft.class_243 dir = look(self);
        net.minecraft.class_243 fist = self.method_19538().method_1019(dir.method_1021(2.4)).method_1031(0, 2.1, 0);
        fx(self, 18, fist, 1.0F, (float) dir.field_1352, (float) dir.field_1350, -1);
        play(self, fist, TalveVik.PUNCH_IMPACT.get(), 1.7F, 0.8F);
        play(self, fist, AbomSounds.SLAM.get(), 1.1F, 1.1F);
        net.minecraft.class_1309 prey = aimed(self, 6.5, 0.5, e -> eligible(self, e), false);
        if (prey == null) {
            return;
        }
        // The direction is taken from positions before the hit; the punch deals 22 and throws the
        // target at 3.0, or 1.6 for a boss, plus 0.7 up.
        net.minecraft.class_243 out = flat(prey.method_19538().method_1020(self.method_19538()));
        if (!hurt(self, prey, 22.0F)) {
            return;
        }
        fling(prey, out.method_1021(boss(prey) ? 1.6 : 3.0).method_1031(0, 0.7, 0), 0.5);
        // The flight is followed by flung() for at most 40 ticks; crushed counts wall
        // breakthroughs and koHit marks that the wall hit has been dealt.
        st.flung = prey;
        st.koDir = out;
        st.koStart = now;
        st.koUntil = now + 40L;
        st.crushed = 0;
        st.koHit = false;
        fx(self, 0, center(prey), 2.2F, (float) out.field_1352, (float) out.field_1350, prey.method_5628());
    }

    /** follows the punched entity; hitting a wall breaks through soft blocks or ends the flight */
    static void flung(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        net.minecraft.class_1309 victim = st.flung;
        if (victim == null || !victim.method_5805()) {
            st.flung = null;
            return;
        }
        // The flight ends at koUntil, or on landing after the first 4 ticks, so the launch tick's
        // ground contact does not end it.
        if (now > st.koUntil || now - st.koStart > 4L && victim.method_24828()) {
            knocked(self, victim);
            st.flung = null;
            return;
        }
        victim.field_6017 = 0;
        net.minecraft.class_243 v = victim.method_18798();
        double speed = Math.hypot(v.field_1352, v.field_1350);
        // The probe is the target's box moved half its width plus 0.5 along koDir and 0.08 up.
        // While victim.field_5976 is false and the probe is clear, nothing happens this tick.
        net.minecraft.class_243 reach = st.koDir.method_1021(victim.method_17681() * 0.5 + 0.5);
        net.minecraft.class_238 ahead = victim.method_5829().method_989(reach.field_1352, 0.08, reach.field_1350);
        if (!victim.field_5976 && self.method_37908().method_8587(victim, ahead)) {
            return;
        }
        int broken = 0;
        // With griefing on and fewer than 4 breakthroughs so far, up to 12 blocks of hardness at
        // most 3 in the probe box are broken, each with a 20% drop chance.
        if (griefing(self) && st.crushed < 4) {
            for (net.minecraft.class_2338 p : net.minecraft.class_2338.method_10097(
                    net.minecraft.class_2338.method_49637(ahead.field_1323, ahead.field_1322, ahead.field_1321),
                    net.minecraft.class_2338.method_49637(ahead.field_1320, ahead.field_1325, ahead.field_1324))) {
                if (broken < 12 && crush(self, p.method_10062(), 3.0F, 0.2F)) {
                    broken++;
                }
            }
        }
        net.minecraft.class_243 hit = center(victim).method_1019(reach);
        // The first wall contact of a flight deals 12; later contacts only show effects.
        if (!st.koHit) {
            st.koHit = true;
            hurt(self, victim, 12.0F);
        }
        fx(self, 1, hit, 2.2F + Math.min(1.0F, broken * 0.1F), (float) -st.koDir.field_1352,
                (float) -st.koDir.field_1350, blockId(self, hit));
        play(self, hit, AbomSounds.SLAM.get(), 1.4F, 0.85F);
        if (broken > 0) {
            st.crushed++;
            // After a breakthrough the target is relaunched at 0.75 of its speed but at least 0.8
            // (speed 2.0 gives 1.5, speed 0.6 gives 0.8), keeping at least 0.05 upward. A wall
            // that does not break ends the flight.
            victim.method_18799(st.koDir.method_1021(Math.max(0.8, speed * 0.75))
                    .method_1031(0, Math.max(v.field_1351, 0.05), 0));
            push(victim);
        } else {
            knocked(self, victim);
            st.flung = null;
        }
    }

    static void knocked(net.minecraft.class_3222 self, net.minecraft.class_1309 victim) {
        // Stun for 70 ticks, plus two effects for 120 ticks at amplifiers 3 and 1.
        stun(victim, 70);
        victim.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5909, 120, 3, false, true, true));
        victim.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5911, 120, 1, false, true, true));
        fx(self, 2, victim.method_19538(), 1.8F, 0, 0, groundId(self, victim.method_19538()));
        play(self, victim.method_19538(), AbomSounds.LAND.get(), 1.2F, 1.0F);
    }

    static boolean big(net.minecraft.class_1309 e) {
        // Only entities passing this can be ridden: method_17682 at least 1.4 or method_17681 at
        // least 1.2.
        return e.method_17682() >= 1.4F || e.method_17681() >= 1.2F;
    }

    static net.minecraft.class_243 neck(net.minecraft.class_1309 m) {
        // Point 86% of the way up the entity, where ride hits and their effects are placed.
        return m.method_19538().method_1031(0, m.method_17682() * 0.86, 0);
    }

    /** sends e its passenger list when e is a player */
    static void mounted(net.minecraft.class_1309 e) {
        if (e instanceof net.minecraft.class_3222 pl) {
            pl.field_13987.method_14364(new net.minecraft.class_2752(pl));
        }
    }

    // ------------------------------------------------------ ride
    static boolean rideStart(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Searches 14 ahead within a cosine of 0.78, for big eligible entities that are not
        // class_1510. With none it shows "Nobody to grab" and returns false, so start() applies no
        // cooldown.
        net.minecraft.class_1309 prey = aimed(self, 14.0, 0.78, e -> eligible(self, e) && big(e)
                && !(e instanceof net.minecraft.class_1510), false);
        if (prey == null) {
            self.method_7353(net.minecraft.class_2561.method_43470("Nobody to grab"), true);
            return false;
        }
        AbombMoves.act(st, 13, now);
        st.target = prey;
        st.anchor = self.method_19538();
        st.set(512, true);
        fx(self, 14, self.method_19538(), 1.8F, 0, 0, groundId(self, self.method_19538()));
        play(self, self.method_19538(), AbomSounds.LAND.get(), 1.3F, 1.1F);
        play(self, self.method_19538(), AbomSounds.WHOOSH.get(), 1.2F, 0.8F);
        return true;
    }

    static void rideLeap(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        self.field_6017 = 0;
        net.minecraft.class_1309 prey = st.target;
        if (prey == null || !prey.method_5805()) {
            st.target = null;
            st.set(512, false);
            st.action = 0;
            return;
        }
        // The flight follows the same hump as harpy(), aimed at Abomb.cling(prey) each tick. It
        // takes d × 1.1 ticks clamped to 8–20 and rises max(2.5, 0.3 d) plus a fifth of any height
        // gain.
        net.minecraft.class_243 p = Abomb.cling(prey);
        double d = Math.hypot(p.field_1352 - st.anchor.field_1352, p.field_1350 - st.anchor.field_1350);
        double frac = Math.min(1.0, (age + 1) / net.minecraft.class_3532.method_15350(d * 1.1, 8.0, 20));
        double arc = Math.max(2.5, d * 0.3) + Math.max(0, p.field_1351 - st.anchor.field_1351) * 0.2;
        move(self, st.anchor.method_35590(p, frac).method_1031(0, 4 * arc * frac * (1 - frac), 0).method_1020(self.method_19538()));
        st.dir = flat(p.method_1020(st.anchor));
        // On contact, or at the end of the arc, riding begins: bit 64, rideUntil from
        // MOVES[7].limit() and state 14, broadcast before mounting is tried.
        if (self.method_19538().method_1022(p) < 1.6 + prey.method_17681() * 0.5 || frac >= 1.0) {
            st.set(512, false);
            st.set(64, true);
            st.rideUntil = now + AbombMoves.MOVES[7].limit();
            AbombMoves.act(st, 14, now);
            AbombMoves.broadcast(self, st, now, true);
            // If method_5873 refuses, the ride is undone: bit 64 is cleared, the target takes 14
            // instead and is released, the state idles, and the change is broadcast again.
            if (!self.method_5873(prey, true)) {
                st.set(64, false);
                hurt(self, prey, 14.0F);
                fx(self, 0, center(prey), 1.6F, 0, 0, prey.method_5628());
                st.target = null;
                st.action = 0;
                AbombMoves.broadcast(self, st, now, true);
                return;
            }
            mounted(prey);
            if (hurt(self, prey, 10.0F)) {
                fx(self, 0, neck(prey), 1.4F, 0, 0, prey.method_5628());
            }
            play(self, neck(prey), AbomSounds.HEAVY.get(), 1.6F, 0.8F);
            play(self, neck(prey), AbomSounds.PUNCH.get(), 1.2F, 0.7F);
            move(self, net.minecraft.class_243.field_1353);
        }
    }

    static void ride(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        net.minecraft.class_1309 prey = st.target;
        self.field_6017 = 0;
        // The ride ends through rideOff when the target dies, when method_5854 no longer returns
        // it, or at rideUntil.
        if (prey == null || !prey.method_5805() || self.method_5854() != prey
                || now >= st.rideUntil) {
            rideOff(self, st, now);
            return;
        }
        // Each tick a mob target that targets him loses that target, and its navigation is
        // stopped.
        if (prey instanceof net.minecraft.class_1308 mob) {
            if (mob.method_5968() == self) {
                mob.method_5980(null);
            }
            mob.method_5942().method_6340();
        }
        int age = st.age(now);
        // Once every 10 ticks (ages 6, 16, 26 …) while in state 14 he strikes the neck for 8. A
        // hit also applies two 20-tick effects and, with 40% chance, stops the mob's navigation
        // again.
        if (st.action == 14 && age % 10 == 6) {
            st.step++;
            fx(self, 0, neck(prey), 0.9F, 0, 0, prey.method_5628());
            if (hurt(self, prey, 8.0F)) {
                prey.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5909, 20, 3, false, false, false));
                prey.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5911, 20, 1, false, false, false));
                if (prey instanceof net.minecraft.class_1308 mob && self.method_6051().method_43057() < 0.4F) {
                    mob.method_5942().method_6340();
                }
            }
            play(self, neck(prey), AbomSounds.HEAVY.get(), 1.1F, 0.7F + self.method_6051().method_43057() * 0.2F);
        }
    }

    static void rideOff(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // The bit 64 guard makes this run once per ride, even though ride() can reach it on
        // several ticks.
        if (!st.on(64)) {
            return;
        }
        st.set(64, false);
        net.minecraft.class_1309 prey = st.target;
        if (self.method_5765()) {
            self.method_5848();
        }
        if (prey != null) {
            mounted(prey);
        }
        // Hops him 0.7 back and 0.9 up, and gives a live target a small push along his facing.
        move(self, look(self).method_1021(-0.7).method_1031(0, 0.9, 0));
        self.field_6017 = 0;
        AbombMoves.act(st, 15, now);
        st.target = null;
        if (prey != null && prey.method_5805()) {
            fling(prey, look(self).method_1021(0.5).method_1031(0, 0.2, 0), 0.2);
        }
        play(self, self.method_19538(), AbomSounds.WHOOSH.get(), 1.2F, 0.8F);
        AbombMoves.broadcast(self, st, now, true);
    }

    // ------------------------------------------------------ camoflage
    /** hides him and makes nearby mobs targeting him drop their target */
    static void camoStart(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Runs for MOVES[8].limit() ticks under bit 4. Mobs within 40 whose target is him lose
        // that target and stop navigating.
        AbombMoves.act(st, 16, now);
        st.set(4, true);
        st.camoUntil = now + AbombMoves.MOVES[8].limit();
        for (net.minecraft.class_1308 mob : self.method_37908().method_18467(net.minecraft.class_1308.class,
                self.method_5829().method_1014(40.0))) {
            if (mob.method_5968() == self) {
                mob.method_5980(null);
                mob.method_5942().method_6340();
            }
        }
        fx(self, 17, self.method_19538().method_1031(0, 1.6, 0), 1.0F, 0, 0, groundId(self, self.method_19538()));
        play(self, self.method_19538(), net.minecraft.class_3417.field_14581, 1.2F, 0.6F);
    }

    static void camoEnd(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Guarded by bit 4 so the closing effect (kind 17 with a = 0, where start sends a = 1)
        // goes out only once, whether the end comes from hurt(), start() or tick().
        if (!st.on(4)) {
            return;
        }
        st.set(4, false);
        fx(self, 17, self.method_19538().method_1031(0, 1.6, 0), 0, 0, 0, groundId(self, self.method_19538()));
        play(self, self.method_19538(), net.minecraft.class_3417.field_14581, 1.0F, 0.9F);
    }

    // ------------------------------------------------------ field
    static void containStart(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Bit 16 lasts until containUntil, from MOVES[9].limit(); contain() does the work.
        AbombMoves.act(st, 17, now);
        st.set(16, true);
        st.containUntil = now + AbombMoves.MOVES[9].limit();
        fx(self, 19, self.method_19538(), 1.0F, 0, 0, groundId(self, self.method_19538()));
        play(self, self.method_19538(), net.minecraft.class_3417.field_21866, 1.2F, 0.6F);
        play(self, self.method_19538(), AbomSounds.HEAVY.get(), 1.0F, 0.7F);
    }

    /** every five ticks puts out fire blocks around him and burning entities nearby */
    static void contain(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // His own method_5646 runs on every call, while the sweep runs only when now is a multiple
        // of 5.
        if (now >= st.containUntil) {
            st.set(16, false);
            return;
        }
        self.method_5646();
        if (now % 5L != 0L) {
            return;
        }
        net.minecraft.class_3218 world = self.method_51469();
        net.minecraft.class_2338 c = self.method_24515();
        int snared = 0;
        // The sweep covers x and z from −5 to +5 around his block and y from −2 to +4; each block
        // with the field_21952 tag is removed and counted.
        for (net.minecraft.class_2338 p : net.minecraft.class_2338.method_10097(c.method_10069(-5, -2, -5), c.method_10069(5, 4, 5))) {
            if (world.method_8320(p).method_26164(net.minecraft.class_3481.field_21952)) {
                world.method_8650(p, false);
                snared++;
            }
        }
        for (net.minecraft.class_1309 victim : world.method_18467(net.minecraft.class_1309.class,
                self.method_5829().method_1014(5.0))) {
            if (victim.method_5809()) {
                victim.method_5646();
                snared++;
            }
        }
        // Effect size is 1 + 0.2 per thing put out, capped at 3: 5 things give 2.0, 10 or more
        // give 3.
        if (snared > 0) {
            fx(self, 7, self.method_19538().method_1031(0, 0.6, 0), Math.min(3.0F, 1.0F + snared * 0.2F), 0, 0, -1);
            play(self, self.method_19538(), net.minecraft.class_3417.field_15102, 1.0F, 0.7F);
        }
    }

    /** lets a containing abomb within range of hit smother it; true if one did */
    public static boolean smother(net.minecraft.class_1937 world, net.minecraft.class_243 hit) {
        // Only runs when world.field_9236 is false. It checks players within a box of 9 around hit
        // that are in Abomb.form with bit 16 set and whose chest is within 9 of hit (squared
        // distance 81). The first such player heals 5, gains 9 meter, and true is returned.
        if (world.field_9236) {
            return false;
        }
        for (net.minecraft.class_3222 pl : world.method_18467(net.minecraft.class_3222.class,
                new net.minecraft.class_238(hit, hit).method_1014(9.0))) {
            if (!Abomb.form(pl) || !AbombMoves.flag(pl, 16)
                    || chest(pl).method_1025(hit) > 81.0) {
                continue;
            }
            fx(pl, 7, hit, 3.0F, 1, 0, -1);
            play(pl, hit, net.minecraft.class_3417.field_15152, 0.6F, 0.45F);
            play(pl, chest(pl), AbomSounds.HEAVY.get(), 1.4F, 0.6F);
            pl.method_6025(5.0F);
            AbombMoves.feed(pl, 9.0F);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------ absorb
    static void absorbStart(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Opens the window under bit 32 until absorbUntil and resets absorbed, so the berserk
        // threshold counts only what is soaked after this start.
        AbombMoves.act(st, 18, now);
        st.set(32, true);
        st.absorbUntil = now + AbombMoves.MOVES[10].limit();
        st.absorbed = 0;
        fx(self, 9, chest(self), 2.0F, 0, 0, -1);
        play(self, self.method_19538(), net.minecraft.class_3417.field_14891, 1.2F, 0.6F);
        play(self, self.method_19538(), AbomSounds.HEAVY.get(), 0.9F, 0.9F);
    }

    /** heals and feeds him from absorbed damage; enough of it sends him berserk */
    public static void soak(net.minecraft.class_3222 self, net.minecraft.class_243 from, float amount) {
        AbombMoves.Body st = AbombMoves.body(self);
        long now = self.method_37908().method_8510();
        // Heals by the amount and feeds 1.5 times it, whether or not bit 32 is set. absorbed
        // reaching 40 triggers berserk: soaks of 15, 15 and 15 trigger on the third (45).
        self.method_6025(amount);
        AbombMoves.feed(self, amount * 1.5F);
        st.absorbed += amount;
        fx(self, 9, from, Math.min(3.0F, 0.6F + amount / 6.0F), 0, 0, -1);
        play(self, from, TalveVik.GAMMA_CHARGE.get(), 0.5F, 1.6F);
        if (!st.on(128) && st.absorbed >= 40.0F) {
            berserk(self, st, now);
        }
    }

    /** berserk for 300 ticks */
    static void berserk(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        st.set(128, true);
        st.berserkUntil = now + 300L;
        // Switches to state 23 only when idle or still in the absorb state 18, so a running move
        // is not cut off; bit 128 is set either way.
        if (st.action == 0 || st.action == 18) {
            AbombMoves.act(st, 23, now);
        }
        fx(self, 11, chest(self), 1.0F, 0, 0, groundId(self, self.method_19538()));
        play(self, self.method_19538(), TalveVik.GAMMA_ROAR.get(), 2.0F, 0.8F);
        AbombMoves.broadcast(self, st, now, true);
    }

    // ------------------------------------------------------ rescue dive
    static boolean ally(net.minecraft.class_3222 self, net.minecraft.class_1309 e) {
        // Rejects self, the dead, entities for which method_7325 is true, bosses, class_1569 and
        // class_1531 instances, and mobs targeting him; the rest must be at most 2.0 by
        // method_17681 and 3.2 by method_17682.
        if (e == self || !e.method_5805() || e.method_7325() || boss(e)
                || e instanceof net.minecraft.class_1569 || e instanceof net.minecraft.class_1308 mob
                && mob.method_5968() == self || e instanceof net.minecraft.class_1531) {
            return false;
        }
        return e.method_17681() <= 2.0F && e.method_17682() <= 3.2F;
    }

    /** sends him his passenger list */
    static void passengers(net.minecraft.class_3222 self) {
        self.field_13987.method_14364(new net.minecraft.class_2752(self));
    }

    static void rescueStart(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // First tries aimed() within 7 and a cosine of 0.55; failing that, takes the nearest
        // visible ally whose squared distance is under 36, that is within 6.
        net.minecraft.class_1309 old = aimed(self, 7.0, 0.55, e -> ally(self, e), false);
        if (old == null) {
            double best = 36.0;
            for (net.minecraft.class_1309 e : self.method_37908().method_18467(net.minecraft.class_1309.class,
                    self.method_5829().method_1014(6.0))) {
                double d = e.method_5858(self);
                if (ally(self, e) && d < best && self.method_6057(e)) {
                    best = d;
                    old = e;
                }
            }
        }
        AbombMoves.act(st, 19, now);
        st.target = null;
        st.set(1024, false);
        // The carry bit is set and broadcast before the ally tries to mount him. On success it is
        // recorded in CARRIED for 300 ticks and given regeneration for 200; on failure the bit and
        // target are cleared, and start() broadcasts again afterwards.
        if (old != null) {
            st.set(1024, true);
            st.target = old;
            AbombMoves.broadcast(self, st, now, true);
            if (old.method_5873(self, true)) {
                CARRIED.put(old, now + 300L);
                passengers(self);
                mend(old, 200);
            } else {
                st.target = null;
                st.set(1024, false);
            }
        }
        play(self, self.method_19538(), AbomSounds.WHOOSH.get(), 1.0F, 0.9F);
    }

    static void rescue(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        // Holds horizontal motion at zero through the wind-up; at age 8 the jump is planned.
        move(self, new net.minecraft.class_243(0, self.method_18798().field_1351, 0));
        if (age == 8) {
            st.dir = look(self);
            st.anchor = self.method_19538();
            net.minecraft.class_1937 world = self.method_37908();
            // The landing is RESCUE_RANGE (44) along his facing, at the height method_8624 gives
            // for that column; when that is within one of the world floor, it uses 8 below his
            // start height instead.
            net.minecraft.class_243 flat = st.anchor.method_1019(st.dir.method_1021(RESCUE_RANGE));
            int y = world.method_8624(net.minecraft.class_2902.class_2903.field_13203,
                    net.minecraft.class_3532.method_15357(flat.field_1352), net.minecraft.class_3532.method_15357(flat.field_1350));
            st.landing = new net.minecraft.class_243(flat.field_1352, y <= world.method_31607() + 1 ? st.anchor.field_1351 - 8 : y, flat.field_1350);
            st.peakY = self.method_23318();
            st.steer = true;
            AbombMoves.act(st, 20, now);
            fx(self, 14, self.method_19538(), 3.0F, 0, 0, groundId(self, self.method_19538()));
            play(self, self.method_19538(), AbomSounds.LAND.get(), 1.5F, 1.0F);
            play(self, self.method_19538(), TalveVik.STOMP_IMPACT.get(), 1.2F, 1.1F);
            AbombMoves.broadcast(self, st, now, true);
        }
    }

    static void rescueAir(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        self.field_6017 = 0;
        net.minecraft.class_1309 old = st.target;
        // Each tick a riding ally's window is pushed to now + 40. An ally that died or got off
        // gets now + 100 instead, and the carry is dropped and broadcast.
        if (old != null && (!old.method_5805() || old.method_5854() != self)) {
            CARRIED.put(old, now + 100L);
            st.target = null;
            st.set(1024, false);
            AbombMoves.broadcast(self, st, now, true);
        } else if (old != null) {
            CARRIED.put(old, now + 40L);
        }
        if (st.steer) {
            // Steering stops on field_5976 after age 2; from then on his own momentum carries him.
            if (age > 2 && self.field_5976) {
                st.steer = false;
            } else {
                double frac = Math.min(1.0, (age + 1) / (double) RESCUE_TIME);
                // The arc is 16 high plus half of any climb to the landing, over RESCUE_TIME
                // ticks; at the end a small forward push of 0.2 and −0.8 down lets him settle.
                double arc = 16 + Math.max(0, st.landing.field_1351 - st.anchor.field_1351) * 0.5;
                move(self, st.anchor.method_35590(st.landing, frac).method_1031(0, 4 * arc * frac * (1 - frac), 0)
                        .method_1020(self.method_19538()));
                if (frac >= 1.0) {
                    st.steer = false;
                    move(self, new net.minecraft.class_243(st.dir.field_1352 * 0.2, -0.8, st.dir.field_1350 * 0.2));
                }
            }
        }
        st.peakY = Math.max(st.peakY, self.method_23318());
        // Touching ground or water after age 4 lands him, whether or not steering finished.
        if (age > 4 && (self.method_24828() || self.method_5799())) {
            rescueLand(self, st, now);
        }
    }

    /** gives e regeneration unless it already has one at least as strong and as long */
    static void mend(net.minecraft.class_1309 e, int ticks) {
        net.minecraft.class_1293 have = e.method_6112(net.minecraft.class_1294.field_5924);
        // The effect is reapplied when missing, below amplifier 2, or with fewer ticks left than
        // requested.
        if (have == null || have.method_5578() < 2 || have.method_5584() < ticks) {
            e.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5924, ticks, 2, false, false, true));
        }
    }

    static void rescueLand(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        net.minecraft.class_1309 old = st.target;
        st.steer = false;
        if (old != null) {
            // The ally is dismounted, given 160 ticks of regeneration, and set down beside him,
            // 1.2 plus half its width to the side (perpendicular to his facing) and 0.4 forward,
            // 0.1 above his feet, with zero velocity. Its CARRIED window is cut to 20 ticks.
            if (old.method_5854() == self) {
                old.method_5848();
            }
            if (old.method_5805()) {
                mend(old, 160);
                net.minecraft.class_243 flat = look(self);
                net.minecraft.class_243 set = self.method_19538()
                        .method_1019(new net.minecraft.class_243(-flat.field_1350, 0, flat.field_1352).method_1021(-(1.2 + old.method_17681() * 0.5)))
                        .method_1019(flat.method_1021(0.4));
                old.method_5859(set.field_1352, self.method_23318() + 0.1, set.field_1350);
                old.method_18799(net.minecraft.class_243.field_1353);
                old.field_6017 = 0;
                push(old);
                CARRIED.put(old, now + 20L);
            }
        }
        if (self.method_5782()) {
            self.method_5772();
        }
        passengers(self);
        st.target = null;
        st.set(1024, false);
        AbombMoves.act(st, 21, now);
        // Effect size grows with the fall, 2.2 + fall / 8 capped at 4.5, and the b value becomes 2
        // for falls over 10.
        double fall = Math.max(0, st.peakY - self.method_23318());
        fx(self, 2, self.method_19538(), (float) Math.min(4.5, 2.2 + fall / 8.0), fall > 10 ? 2 : 0, 0, groundId(self, self.method_19538()));
        play(self, self.method_19538(), AbomSounds.LAND.get(), 1.4F, 0.95F);
        move(self, net.minecraft.class_243.field_1353);
        AbombMoves.broadcast(self, st, now, true);
    }

    /** whether e is still within its rescue carry window */
    public static boolean carried(net.minecraft.class_1309 e) {
        Long until = CARRIED.get(e);
        // The window is inclusive and read against the entity's own world time; entities never
        // rescued return false.
        return until != null && e.method_37908().method_8510() <= until;
    }

    // ------------------------------------------------------ gamma swallow
    static boolean lifeStart(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        // Searches 6 ahead within a cosine of 0.6; with none it shows "Nobody to drain" and
        // returns false, skipping the cooldown. Otherwise drained and momentum are reset.
        net.minecraft.class_1309 prey = aimed(self, 6.0, 0.6, e -> eligible(self, e), false);
        if (prey == null) {
            self.method_7353(net.minecraft.class_2561.method_43470("Nobody to drain"), true);
            return false;
        }
        AbombMoves.act(st, 22, now);
        st.target = prey;
        st.drained = 0;
        st.momentum = 0;
        play(self, center(prey), AbomSounds.PUNCH.get(), 1.2F, 0.7F);
        play(self, self.method_19538(), TalveVik.GAMMA_CHARGE.get(), 1.6F, 0.7F);
        return true;
    }

    static boolean held(net.minecraft.class_1309 e) {
        // Targets passing this are pinned in front of him; bosses and larger targets are drained
        // where they stand.
        return !boss(e) && e.method_17681() <= 2.2F && e.method_17682() <= 3.4F;
    }

    /** holds the target and drains it every four ticks; weakened non-bosses are finished at the end */
    static void life(net.minecraft.class_3222 self, AbombMoves.Body st, int age, long now) {
        move(self, new net.minecraft.class_243(0, self.method_18798().field_1351, 0));
        net.minecraft.class_1309 prey = st.target;
        if (prey == null) {
            return;
        }
        if (!prey.method_5805()) {
            lifeEnd(self, st, now);
            return;
        }
        if (held(prey)) {
            // A held target is placed 1.45 plus 0.45 of its width ahead, lower for taller targets
            // but never below 0.6, with zero velocity each tick.
            net.minecraft.class_243 hold = self.method_19538()
                    .method_1019(look(self).method_1021(1.45 + prey.method_17681() * 0.45)).method_1031(0, Math.max(0.6, 2.3 - prey.method_17682() * 0.55), 0);
            prey.method_5859(hold.field_1352, hold.field_1351, hold.field_1350);
            prey.method_18799(net.minecraft.class_243.field_1353);
            prey.field_6017 = 0;
            push(prey);
        }
        // Sips land at ages 8, 12, …, 56, thirteen in all. Each is max(4, 6.5% of method_6063), or
        // max(3, 2.5%) for a boss, times power. Example: a non-boss with method_6063 100 at power
        // 1 loses 6.5 per sip; he heals by what was taken, but at least half the sip.
        if (age >= 8 && age <= 56 && age % 4 == 0) {
            float sip = boss(prey) ? Math.max(3.0F, prey.method_6063() * 0.025F) : Math.max(4.0F, prey.method_6063() * 0.065F);
            float before = prey.method_6032();
            prey.field_6008 = 0;
            if (prey.method_5643(self.method_48923().method_48815(self, self), sip * AbombMoves.power(self))) {
                float taken = Math.max(0.0F, before - prey.method_6032());
                self.method_6025(Math.max(taken, sip * 0.5F));
                st.drained += taken;
            }
            // The a value climbs from 0 at the first sip to 1 at the last.
            fx(self, 12, center(prey), (age - 8) / 48.0F, 0, 0, prey.method_5628());
            if (age % 8 == 0) {
                play(self, center(prey), TalveVik.GAMMA_CHARGE.get(), 0.7F, 1.3F + age * 0.01F);
            }
        }
        // At age 58 a non-boss at or below 35% of method_6063 takes its remaining method_6032 plus
        // 10, then is released.
        if (age == 58 && prey.method_5805()) {
            boolean drop = !boss(prey) && prey.method_6032() <= prey.method_6063() * 0.35F;
            if (drop) {
                prey.field_6008 = 0;
                prey.method_5643(self.method_48923().method_48815(self, self), prey.method_6032() + 10.0F);
            }
            lifeEnd(self, st, now);
        }
    }

    static void lifeEnd(net.minecraft.class_3222 self, AbombMoves.Body st, long now) {
        net.minecraft.class_1309 prey = st.target;
        // target is cleared first, so expired() case 22 will not release the same target a second
        // time after life() already did.
        st.target = null;
        if (prey != null && prey.method_5805()) {
            fling(prey, look(self).method_1021(0.9).method_1031(0, 0.4, 0), 0.3);
        }
        fx(self, 13, chest(self), 1.0F, 0, 0, groundId(self, self.method_19538()));
        play(self, self.method_19538(), TalveVik.GAMMA_ROAR.get(), 1.8F, 0.85F);
        AbombMoves.broadcast(self, st, now, true);
    }

}
