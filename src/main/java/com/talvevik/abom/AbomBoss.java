/*
 * Drives a boss mob's combat: it picks special moves, times combo presses and flail swings,
 * filters incoming damage, and decays or builds bloodlust. Per-mob state lives in two maps keyed
 * by the mob's UUID: the Brain here and the Body from AbomMoves. tick runs each game tick and
 * reads the Brain's timers to decide when AbomSkills may start a slot. hurt and reduce act on
 * incoming hits, and forget clears every map the mob appears in.
 */
package com.talvevik.abom;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_8111;

public final class AbomBoss {
    private AbomBoss() {}

    /**
     * Schedule state for one mob, all in world-time ticks. The starting values make the first
     * checks come out neutral: -1 means no combo press is pending, and -1000 puts the last hit and
     * the damage window far in the past.
     */
    static final class Brain {
        long nextSpecial = 40;
        long comboPressAt = -1;
        long flailNext = -1;
        long lastAttacked = -1000;
        long hurtWindow = -1000;
        float hurtTaken;
        int flailSwings;
        int chain;
        boolean stasisUsed;
    }

    /**
     * These three tables are indexed by tier, so tier must be 0 to 2. A higher tier means a
     * shorter cooldown, a shorter gap between specials and a better chance of a perfect beat.
     */
    static final float[] COOLDOWN = {1.3f, 1.1f, 0.9f};
    static final int[] GAP = {70, 54, 40};
    static final float[] PERFECT = {0.25f, 0.45f, 0.65f};

    /**
     * Entries are created lazily by brain and live until forget removes them.
     */
    static final Map<UUID, Brain> BRAINS = new HashMap<>();

    static Brain brain(class_1308 mob) {
        return BRAINS.computeIfAbsent(mob.method_5667(), k -> new Brain());
    }

    public static boolean free(class_1309 mob) {
        AbomMoves.Body b = AbomMoves.peek(mob);
        long t = mob.method_37908().method_8510();
        // A Body that is mid-action, or has any flag in mask 94, blocks new moves before
        // AbomCombat is asked.
        if (b != null && (b.acting(t) || b.on(94))) return false;
        return AbomCombat.ready(mob);
    }

    public static boolean flag(class_1309 mob, int f) {
        AbomMoves.Body b = AbomMoves.peek(mob);
        return b != null && b.on(f);
    }

    public static float bloodlust(class_1309 mob) {
        AbomMoves.Body b = AbomMoves.peek(mob);
        return b == null ? 0 : b.bloodlust;
    }

    public static void face(class_1308 mob, class_1309 target) {
        class_243 d = target.method_33571().method_1020(mob.method_33571());
        // atan2 gives radians, which are scaled to degrees; the 90-degree shift turns the angle
        // into the entity yaw convention. Yaw is copied to the body and head fields so the whole
        // model turns together.
        float yaw = (float) (class_3532.method_15349(d.field_1350, d.field_1352) * 57.2957763671875D) - 90.0f;
        float pitch = (float) -(class_3532.method_15349(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)) * 57.2957763671875D);
        mob.method_36456(yaw);
        mob.field_6283 = yaw;
        mob.field_6241 = yaw;
        mob.method_36457(class_3532.method_15363(pitch, -60, 60));
    }

    static void use(class_1308 mob, AbomMoves.Body b, Brain br, int slot, int tier, long now) {
        class_1309 target = mob.method_5968();
        if (target != null) face(mob, target);
        // Snapshot seq and flags so a start can be detected by comparing them afterwards.
        int before = b.seq;
        int flags = b.flags;
        AbomSkills.start(mob, b, slot, now);
        // Nothing changed: the move did not start, retry shortly
        if (b.seq == before && b.flags == flags) {
            br.nextSpecial = now + 10L;
        } else {
            // Worked example: a base cooldown of 100 at tier 2 gives 100 × 0.9 = 90 ticks, with
            // the cast truncating. The next special then waits 40 to 59 ticks.
            b.ready[slot] = now + (long) (AbomMoves.MOVES[slot].cooldown() * COOLDOWN[tier]);
            br.nextSpecial = now + GAP[tier] + mob.method_6051().method_43048(20);
            if (slot == 0) br.comboPressAt = now + beat(mob, tier);
            if (slot == 5) {
                br.flailSwings = 0;
                br.flailNext = now + 18L;
            }
            mob.method_5942().method_6340();
        }
    }

    static int beat(class_1308 mob, int tier) {
        // At tier 1, the press comes 10 ticks later with a 45% chance and 13 ticks later
        // otherwise.
        return mob.method_6051().method_43057() < PERFECT[tier] ? 10 : 13;
    }

    static boolean ready(AbomMoves.Body b, int slot, long now) {
        return now >= b.ready[slot];
    }

    public static void melee(class_1308 mob, class_1309 target) {
        if (!free(mob) || target == null) return;
        Brain br = brain(mob);
        face(mob, target);
        // The chain counter cycles 0, 1, 2. Steps 0 and 1 use slot 0, with the follow-up flag set
        // on step 1. Step 2 picks slot 1, 2 or 3 at random with a random follow-up flag.
        int step = br.chain++ % 3;
        int slot;
        boolean next;
        if (step < 2) {
            slot = 0;
            next = step == 1;
        } else {
            int r = mob.method_6051().method_43048(3);
            slot = r == 0 ? 1 : r == 1 ? 2 : 3;
            next = mob.method_6051().method_43056();
        }
        AbomCombat.startEntity(mob, slot, next);
    }

    public static boolean hurt(class_1308 mob, class_1282 src, float amount) {
        long now = mob.method_37908().method_8510();
        AbomMoves.Body b = AbomMoves.body(mob);
        Brain br = brain(mob);
        class_1297 direct = src.method_5526();
        class_1297 owner = src.method_5529();
        // Returns false for each branch that swallows the hit: flag 64, a reflected projectile, or
        // a counter. Otherwise it returns true.
        if (b.on(64)) return false;
        // Reflect incoming projectiles while flag 32 is set
        if (direct instanceof class_1676 proj && b.on(32)) {
            // Scaling velocity by -0.40 reverses the projectile and slows it: (1, 0, 0) becomes
            // (-0.4, 0, 0).
            proj.method_18799(proj.method_18798().method_1021(-0.40));
            AbomMoves.fx(mob, 13, proj.method_19538(), 0, 0, 0, 0);
            return false;
        }
        // Counter a close direct hit while flag 1 is set
        if (b.on(1) && owner instanceof class_1309 aggr
                && direct == owner && mob.method_5739(aggr) < 5.0f) {
            AbomSkills.counter(mob, b, aggr, now);
            return false;
        }
        // A window opens on the first hit after more than 60 quiet ticks, and damage adds up
        // within it. tick uses the total to trigger slot 10.
        if (now - br.hurtWindow > 60L) {
            br.hurtWindow = now;
            br.hurtTaken = 0;
        }
        br.hurtTaken += amount;
        // Only hits from the current target refresh lastAttacked, which feeds the slot 1 check in
        // tick.
        if (owner == mob.method_5968()) br.lastAttacked = now;
        // Strike back and push away a close melee attacker while flag 32 is set
        if (b.on(32) && !src.method_49708(class_8111.field_42330)
                && owner instanceof class_1309 aggr
                && direct == owner && mob.method_5739(aggr) < 5.0f) {
            // Zeroing this timer lets the 5-point return hit land even though the attacker may
            // have just been hurt. Damage of the excluded type is never struck back.
            aggr.field_6008 = 0;
            aggr.method_5643(mob.method_48923().method_48818(mob), 5);
            // The push points horizontally away from the mob, scaled to 0.70, with 0.30 added
            // upward.
            AbomSkills.fling(aggr, AbomSkills.horizontal(aggr.method_19538().method_1020(mob.method_19538()))
                    .method_1021(0.70).method_1031(0, 0.30, 0), 0.30);
        }
        return true;
    }

    public static float reduce(class_1309 mob, float amount) {
        AbomMoves.Body b = AbomMoves.peek(mob);
        if (b == null) return amount;
        // The two factors multiply when both flags are set: 10 damage becomes 10 × 0.40 × 0.70 =
        // 2.8.
        if (b.on(32)) amount *= 0.40f;
        if (b.on(128)) amount *= 0.70f;
        return amount;
    }

    public static void forget(class_1309 mob) {
        BRAINS.remove(mob.method_5667());
        AbomCombat.forget(mob);
        // The Body is removed before interrupt runs, so the interrupted move is not left stored.
        AbomMoves.Body b = AbomMoves.BODIES.remove(mob.method_5667());
        if (b != null) AbomSkills.interrupt(mob, b, mob.method_37908().method_8510());
        AbomMoves.GROW.remove(mob);
    }

    public static void fill(class_1309 mob, float amount) {
        AbomMoves.feed(mob, amount);
    }

    public static void tick(class_1308 mob, int tier, boolean frustrated) {
        long now = mob.method_37908().method_8510();
        AbomMoves.Body b = AbomMoves.body(mob);
        Brain br = brain(mob);

        // These updates run before the alive check below, so they still happen on the tick the mob
        // dies.
        AbomMoves.growTick(mob, b.on(128));
        AbomSkills.tick(mob, b, now);
        AbomCombat.tickEntity(mob);

        // Bloodlust decays once a second after a while without hits
        if (now % 20L == 0 && !b.on(128) && now - b.lastHit > 160 && b.bloodlust > 0) {
            b.bloodlust = Math.max(0, b.bloodlust - 1);
        }

        // Broadcasts every tick, passing true on every tenth tick.
        AbomMoves.broadcast(mob, b, now, now % 10L == 0);
        if (!mob.method_5805()) return;
        if (!free(mob)) mob.method_5942().method_6340();

        class_1309 target = mob.method_5968();
        if (target == null || !target.method_5805()) return;

        // Slot 0 schedules comboPressAt. Presses repeat on the beat until step 3 or until the
        // Body's target dies, and then the schedule is cleared.
        if (b.action == 1 && br.comboPressAt >= 0 && now >= br.comboPressAt) {
            if (b.step < 3 && b.target != null && b.target.method_5805()) {
                AbomSkills.comboPress(mob, b, now);
                br.comboPressAt = now + beat(mob, tier);
            } else {
                br.comboPressAt = -1;
            }
        }

        if (b.on(2) && b.action != 8
                && b.action != 9 && now >= br.flailNext) {
            face(mob, target);
            // At tier 0 there are two swings 20 ticks apart and then a throw. The throw pushes
            // flailNext 1000 ticks out, so no more swings follow until slot 5 resets the counters.
            if (br.flailSwings < 2 + tier) {
                AbomSkills.swing(mob, b, now);
                br.flailSwings++;
                br.flailNext = now + 20L;
            } else {
                AbomSkills.flailThrow(mob, b, now);
                br.flailNext = now + 1000L;
            }
        }

        if (b.on(8) && (now - b.since[7] > 90
                || b.target == null || !b.target.method_5805())) {
            AbomSkills.dismount(mob, b, now, true);
        }

        // Tier 2 gains 0.5 per tick, going from 0 to 100 in 200 ticks. Slot 12 fires at 99.5 or
        // more.
        if (tier >= 2 && b.bloodlust < 100 && !b.on(384)) {
            b.bloodlust = Math.min(100, b.bloodlust + 0.5f);
        }

        if (frustrated || !free(mob) || now < br.nextSpecial) return;

        // Distance between the two bodies' edges
        double gap = mob.method_5739(target) - (mob.method_17681() + target.method_17681()) * 0.5;
        boolean seen = mob.method_6057(target);
        float hp = mob.method_6032() / mob.method_6063();
        class_5819 rng = mob.method_6051();

        // Checks run in fixed priority, and each successful branch returns, so at most one special
        // starts per tick.
        if (!b.on(512) && ready(b, 2, now) && seen && gap < 40) {
            use(mob, b, br, 2, tier, now);
            return;
        }

        if (!b.on(384) && b.bloodlust >= 99.5f && ready(b, 12, now) && gap < 14) {
            use(mob, b, br, 12, tier, now);
            return;
        }

        if (!br.stasisUsed && hp < 0.4f && ready(b, 11, now) && gap > 2 && rng.method_43048(3) == 0) {
            br.stasisUsed = true;
            use(mob, b, br, 11, tier, now);
            return;
        }

        if (!b.on(32) && ready(b, 10, now) && now - br.hurtWindow <= 60L
                && br.hurtTaken > mob.method_6063() * 0.10f) {
            use(mob, b, br, 10, tier, now);
            return;
        }

        if (tier >= 2 && gap < 3.6 && seen && AbomSkills.finishable(target)
                && ready(b, 3, now)) {
            use(mob, b, br, 3, tier, now);
            return;
        }

        if (gap < 3.4 && seen) {
            if (target instanceof class_1657 && now - br.lastAttacked < 30
                    && ready(b, 1, now) && rng.method_43048(2) == 0) {
                use(mob, b, br, 1, tier, now);
                return;
            }
            int r = rng.method_43048(100);
            // Thresholds accumulate, so a roll whose slot is not ready falls through to later
            // slots. A roll of 10 with slot 0 on cooldown can start slot 4. If nothing starts, the
            // check waits 12 ticks.
            if (r < 22 && ready(b, 0, now)) {
                use(mob, b, br, 0, tier, now);
            } else if (r < 38 && ready(b, 4, now)) {
                use(mob, b, br, 4, tier, now);
            } else if (r < 52 && ready(b, 5, now) && AbomSkills.liftable(target)) {
                use(mob, b, br, 5, tier, now);
            } else if (r < 66 && ready(b, 6, now)) {
                use(mob, b, br, 6, tier, now);
            } else if (r < 78 && tier >= 1 && ready(b, 9, now)) {
                use(mob, b, br, 9, tier, now);
            } else {
                br.nextSpecial = now + 12L;
            }
            return;
        }

        // Beyond 15 blocks, or out of sight, nextSpecial is left alone, so the checks run again
        // next tick.
        if (gap < 15 && seen) {
            int r = rng.method_43048(100);
            if (r < 30 && gap > 4 && ready(b, 7, now)) {
                use(mob, b, br, 7, tier, now);
            } else if (r < 60 && gap > 4.5 && ready(b, 8, now)) {
                use(mob, b, br, 8, tier, now);
            } else if (r < 72 && gap < 6.5 && ready(b, 4, now)) {
                use(mob, b, br, 4, tier, now);
            } else {
                br.nextSpecial = now + 15L;
            }
        }
    }
}
