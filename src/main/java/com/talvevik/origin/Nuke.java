/*
 * Runs a gamma-bomb detonation in two phases: immediate effects when it goes off, then paced block
 * work on each later server level tick. Each detonation is an instance in the shared ACTIVE list
 * and is advanced at the end of every tick of its own level. A tick plays any sound cues that are
 * due, pushes the blast wave outward, then spends fixed budgets on three shared offset tables: the
 * crater ellipsoid, the floor lining and the scorched ring. Every block write first passes
 * allowed, which caches break checks by section. A detonation leaves the list once all three
 * tables are used up, the wave has passed WAVE and no sound cues remain.
 */
package com.talvevik.origin;

import com.talvevik.BlockBreaks;
import com.talvevik.HulkLife;
import com.talvevik.TalveVik;
import com.talvevik.abom.Abom;
import com.talvevik.redhulk.RedHulk;
import com.zemobaki.forgeport.common.Tags;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1540;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4076;
import net.minecraft.class_4770;
import net.minecraft.class_5134;
import net.minecraft.class_5819;

/**
 * Paced destruction for the gamma bomb: a crater carved outwards from the blast, its floor lined
 * with trinitite and rubble, and a scorched ring around it graded by distance, written into the
 * level a budget of blocks per tick so a detonation does not stall the server. Block changes are
 * checked against the griefing rule, spawn protection and the permitting player's break rights
 * before every write. An expanding blast wave damages, ignites and shoves living entities;
 * creative, spectating and protected players are spared.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class Nuke {
    /**
     * Semi-axes of the crater ellipsoid: CRATER across, DEPTH below the centre and UP above it.
     * pack stores each offset in a single byte, so every offset, SCORCH included, must stay within
     * -128..127.
     */
    public static final int CRATER = 38;
    public static final int DEPTH = 17;
    public static final int UP = 40;
    /**
     * Outer radius of the scorched ring, measured horizontally from the centre column.
     */
    public static final int SCORCH = 90;
    /**
     * Radius within which ignite strikes every living entity that is not spared with a single
     * overwhelming hit.
     */
    public static final int KILL = 56;
    /** Radius the blast wave reaches. */
    public static final int WAVE = 140;
    /**
     * Players farther than this get no sound cue; it is also the distance at which closeness in
     * sounds falls to zero.
     */
    public static final int HEARD = 640;
    /**
     * Players inside this radius who are not spared get two effects whose durations shrink
     * linearly with distance.
     */
    public static final int FLASH = 220;

    /**
     * CARVE_BUDGET counts only non-air crater cells, so air costs nothing; LINE_BUDGET and
     * SCORCH_BUDGET count whole columns per tick.
     */
    static final int CARVE_BUDGET = 3200;
    static final int LINE_BUDGET = 300;
    static final int SCORCH_BUDGET = 260;
    /** The blast sphere expands at this many blocks per tick. */
    static final float WAVE_SPEED = 4f;
    /** Per-player sound delay speed, making the detonation reach nearby players before far ones. */
    static final float SOUND_SPEED = 17f;

    /**
     * Shared by every detonation and null until tables() first runs; crater holds packed 3D
     * offsets, while lining and scorch hold packed horizontal offsets with y set to 0.
     */
    static int[] crater;
    static int[] lining;
    static int[] scorch;

    /**
     * Each coordinate is shifted by 128 into 0..255 and given its own byte, e.g. (1, -2, 3) packs
     * to 129<<16 | 126<<8 | 131.
     */
    static int pack(int x, int y, int z) {
        return (x + 128) << 16 | (y + 128) << 8 | (z + 128);
    }

    /**
     * No mask is needed because nothing sits above x's byte.
     */
    static int ux(int packed) {
        return (packed >> 16) - 128;
    }

    /**
     * The mask drops x's byte before the 128 offset is undone.
     */
    static int uy(int packed) {
        return ((packed >> 8) & 255) - 128;
    }

    static int uz(int packed) {
        return (packed & 255) - 128;
    }

    /**
     * Ellipsoid test whose vertical semi-axis depends on the sign of y. At (0, -17, 0) the sum is
     * exactly 1, which is not below 1, so the deepest point is left out; (0, -16, 0) gives
     * (16/17)² ≈ 0.886 and is inside.
     */
    static boolean inside(int x, int y, int z) {
        double lateral = (x * x + z * z) / (double) (CRATER * CRATER);
        double vertical = y < 0 ? y / (double) DEPTH : y / (double) UP;
        return lateral + vertical * vertical < 1.0;
    }

    /**
     * Builds the three tables once; any later call returns at once because crater is already set.
     */
    static void tables() {
        if (crater != null) {
            return;
        }
        var cells = new ArrayList<int[]>();
        for (int x = -CRATER; x <= CRATER; x++) {
            for (int z = -CRATER; z <= CRATER; z++) {
                // The loops cover the bounding box of the ellipsoid, and inside keeps only the
                // cells within it.
                for (int y = -DEPTH; y <= UP; y++) {
                    if (inside(x, y, z)) {
                        cells.add(new int[] {x, y, z});
                    }
                }
            }
        }
        // Sorting by squared distance makes carving spread out from the centre as a growing
        // sphere; List.sort is stable, so tied cells keep their loop order.
        cells.sort(Comparator.comparingInt(cell -> cell[0] * cell[0] + cell[1] * cell[1] + cell[2] * cell[2]));
        crater = cells.stream().mapToInt(cell -> pack(cell[0], cell[1], cell[2])).toArray();

        var landLine = new ArrayList<int[]>();
        var landScorch = new ArrayList<int[]>();
        for (int x = -SCORCH; x <= SCORCH; x++) {
            for (int z = -SCORCH; z <= SCORCH; z++) {
                int radius = x * x + z * z;
                // The lining disc reaches CRATER + 1 (r² ≤ 1521), so columns just past the rim
                // also get a floor.
                if (radius <= (CRATER + 1) * (CRATER + 1)) {
                    landLine.add(new int[] {x, 0, z});
                }
                // The ring starts just inside the rim (r² > 1296) and overlaps the lining disc by
                // a few columns; it ends at SCORCH (r² ≤ 8100).
                if (radius > (CRATER - 2) * (CRATER - 2) && radius <= SCORCH * SCORCH) {
                    landScorch.add(new int[] {x, 0, z});
                }
            }
        }
        // Both discs are sorted by horizontal distance, so lining and scorching also work outward.
        Comparator<int[]> ring = Comparator.comparingInt(c -> c[0] * c[0] + c[2] * c[2]);
        landLine.sort(ring);
        landScorch.sort(ring);
        lining = landLine.stream().mapToInt(c -> pack(c[0], 0, c[2])).toArray();
        scorch = landScorch.stream().mapToInt(c -> pack(c[0], 0, c[2])).toArray();
    }

    /**
     * Holds running detonations from every level; each level tick only advances the entries whose
     * level matches.
     */
    public static final List<Nuke> ACTIVE = new ArrayList<>();

    final class_3218 level;
    final class_2338 center;
    final class_243 core;
    /**
     * Only the player passed in directly; a thrown bomb's igniter goes into permit instead, so
     * owner() and the damage source stay null for thrown bombs.
     */
    final UUID igniter;
    final class_1297 bomb;
    /**
     * Game time at detonation; both wave reach and sound cue times are measured from it.
     */
    final long start;
    /**
     * Seeded from start XOR the packed centre, so the same time and place give the same sequence
     * of rolls.
     */
    final class_5819 random;

    /**
     * A pending sound cue for one player, due at game time at.
     */
    record Boom(UUID player, long at) {}

    final List<Boom> booms = new ArrayList<>();
    /**
     * UUIDs already struck by the wave, checked with contains so each entity is hit once.
     */
    final List<UUID> waved = new ArrayList<>();
    /**
     * Next indices into crater, lining and scorch; they only ever increase.
     */
    int carve;
    int line;
    int burn;
    boolean griefing;
    UUID permit;
    /**
     * Break-check result per section key, filled the first time any position in that section is
     * checked.
     */
    final Map<Long, Boolean> sections = new HashMap<>();

    Nuke(class_3218 level, class_243 pos, class_3222 player, class_1297 bomb) {
        this.level = level;
        // center is built from pos with y raised by 0.2; core is pos one block higher and is the
        // origin for entity distances, the wave and sounds.
        this.center = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
        this.core = pos.method_1031(0, 1, 0);
        this.igniter = player == null ? null : player.method_5667();
        this.bomb = bomb;
        this.start = level.method_8510();
        this.random = class_5819.method_43049(start ^ center.method_10063());
    }

    /**
     * Resolves permit first: the direct igniter, else a thrown GammaBombEntity's recorded igniter,
     * else null. griefing then comes from that player if they are online, otherwise from the level
     * rule. The instant effects in ignite run at once; the paced work starts on the next matching
     * level tick.
     */
    public static void detonate(class_3218 level, class_243 pos, class_3222 igniter, class_1297 bomb) {
        tables();
        var nuke = new Nuke(level, pos, igniter, bomb);
        nuke.permit = igniter != null
                ? igniter.method_5667()
                : bomb instanceof GammaBombEntity thrown
                        ? thrown.igniter().orElse(null)
                        : null;
        class_3222 permitted = nuke.permit == null
                ? null
                : level.method_8503().method_3760().method_14602(nuke.permit);
        nuke.griefing = permitted != null
                ? permitted.method_7294()
                : level.method_8450().method_8355(class_1928.field_19388);
        ACTIVE.add(nuke);
        nuke.ignite(igniter);
    }

    /** The player who set the bomb off, while they are online. */
    class_3222 owner() {
        // Looked up again on every tick, so an igniter who logs off stops being used as the damage
        // source.
        return igniter == null ? null : level.method_8503().method_3760().method_14602(igniter);
    }

    /** Whether the entity is a player carrying one of the gamma forms. */
    static boolean gamma(class_1309 entity) {
        return entity instanceof class_1657 player
                && (HulkLife.owns(player) || RedHulk.has(player) || Abom.has(player));
    }

    /**
     * The igniter, entities for which method_5805 is false, and class_1531 instances are always
     * spared; server players are also spared under any of the three player checks.
     */
    static boolean spared(class_1309 entity, class_3222 igniter) {
        if (entity == igniter || !entity.method_5805() || entity instanceof class_1531) {
            return true;
        }
        return entity instanceof class_3222 target
                && (target.method_7337()
                        || target.method_7325()
                        || GammaOrigin.protectedNow(target));
    }

    /**
     * Immediate effects, in order: the KILL-radius hit, vaporising, a Fallout entity at the core's
     * x and z and center's y, a Blast packet to the whole dimension, sound cues and flash effects
     * for players, and one sound at the core.
     */
    void ignite(class_3222 igniter) {
        var blast = GammaOrigin.damage(level, bomb, igniter);
        for (var entity : level.method_8390(
                class_1309.class,
                new class_238(core, core).method_1014(KILL),
                e -> e.method_19538().method_1022(core) <= KILL)) {
            if (spared(entity, igniter)) {
                continue;
            }
            entity.field_6008 = 0;
            entity.method_5643(blast, 1_000_000f);
        }

        // A radius just over CRATER + 1 = 39, matching the edge of the lining disc.
        vaporize(39.199999999999996);
        var fallout = new Fallout(GammaOrigin.FALLOUT.get(), level);
        fallout.method_24203(core.field_1352, center.method_10264(), core.field_1350);
        level.method_8649(fallout);
        GammaOrigin.NET.send(
                PacketDistributor.DIMENSION.with(level::method_27983),
                new GammaOrigin.Blast(core.field_1352, center.method_10264() + 0.1, core.field_1350, start));

        for (var player : level.method_18456()) {
            double distance = player.method_19538().method_1022(core);
            if (distance > HEARD) {
                continue;
            }
            // The delay is distance / SOUND_SPEED, truncated to ticks: a player 340 blocks away
            // hears it 20 ticks later, and the farthest cue (640 blocks) comes 37 ticks in.
            booms.add(new Boom(player.method_5667(), start + (long) (distance / SOUND_SPEED)));
            // The igniter and protected players still get their sound cue, but never the effects.
            if (player != igniter && !GammaOrigin.protectedNow(player)) {
                if (!player.method_7337() && !player.method_7325() && distance < FLASH) {
                    // Durations fall linearly with distance: 80 and 200 ticks at the core, 55 and
                    // 140 at 110 blocks (half of FLASH).
                    player.method_6092(new class_1293(
                            class_1294.field_5919, (int) (30 + 50 * (1 - distance / FLASH)), 0, false, false, false));
                    player.method_6092(new class_1293(
                            class_1294.field_5916, (int) (80 + 120 * (1 - distance / FLASH)), 0, false, false, false));
                }
            }
        }
        level.method_43128(null, core.field_1352, core.field_1351, core.field_1350, TalveVik.GAMMA_BOMB.get(),
                class_3419.field_15245, 16f, 0.6f);
    }

    /**
     * The box query is a cube, so the exact distance check trims it to a sphere; only the three
     * listed entity types are removed.
     */
    void vaporize(double radius) {
        for (var entity : level.method_8390(
                class_1297.class,
                new class_238(core, core).method_1014(radius),
                candidate -> candidate instanceof class_1542
                        || candidate instanceof class_1303
                        || candidate instanceof class_1540)) {
            if (entity.method_19538().method_1022(core) <= radius) {
                entity.method_31472();
            }
        }
    }

    /** Whether the blast may change the block at {@code pos}. */
    boolean allowed(class_2338 pos, class_2680 existing, class_3222 igniter) {
        // With griefing off the detonation carves nothing; damage, flash and vaporising still apply.
        if (!griefing || !level.method_22340(pos) || !level.method_8621().method_11952(pos)) {
            return false;
        }
        if (existing.method_26214(level, pos) < 0) {
            return false; // never touch bedrock and the like
        }
        // permit is looked up on every call, so if that player logs off or changes level partway
        // through, the blast falls back to the spawn-protection rule alone.
        var permit = this.permit == null ? null : level.method_8503().method_3760().method_14602(this.permit);
        if (permit == null || permit.method_37908() != level) {
            return !spawnProtected(pos);
        }
        if (level.method_8503().method_3785(level, pos, permit)) {
            return false;
        }
        // The first position checked in a section decides for every other position with the same
        // key.
        return sections.computeIfAbsent(
                        class_4076.method_33706(pos),
                        k -> BlockBreaks.check(level, permit.field_13974.method_14257(), permit, pos) >= 0)
                .booleanValue();
    }

    /** Vanilla spawn protection square around the overworld spawn. */
    boolean spawnProtected(class_2338 pos) {
        // A square, not a circle: with spawn at (0, 0) and radius 16, a block at (10, -16) has a
        // Chebyshev distance of 16 and is protected. The rule applies only in the
        // class_1937.field_25179 level, and a radius ≤ 0 turns it off.
        int radius = level.method_8503().method_3841();
        if (radius <= 0 || level.method_27983() != class_1937.field_25179) {
            return false;
        }
        var spawn = level.method_43126();
        return Math.max(Math.abs(pos.method_10263() - spawn.method_10263()),
                Math.abs(pos.method_10260() - spawn.method_10260())) <= radius;
    }

    void set(class_2338 pos, class_2680 state) {
        // Every block change goes through here with the same flag value.
        level.method_8652(pos, state, 18);
    }

    /**
     * Sounds and the wave come before any block work. Lining waits until carving is finished,
     * while scorching starts after tick 6 whatever stage carving has reached. Returning true
     * removes this detonation from ACTIVE.
     */
    boolean tick() {
        long now = level.method_8510() - start;
        var igniter = owner();
        sounds(now);
        wave(now, igniter);
        int budget = 0;
        while (carve < crater.length && budget < CARVE_BUDGET) {
            int cell = crater[carve++];
            var pos = center.method_10069(ux(cell), uy(cell), uz(cell));
            // An unloaded cell is passed over for free and never visited again, because carve has
            // already moved past it.
            if (!level.method_22340(pos)) {
                continue;
            }
            class_2680 existing = level.method_8320(pos);
            if (existing.method_26215()) {
                continue;
            }
            // The budget is spent whether or not allowed permits the write; a crater volume that
            // is almost all air can be cleared in a single tick.
            budget++;
            if (allowed(pos, existing, igniter)) {
                set(pos, class_2246.field_10124.method_9564());
            }
        }
        if (carve >= crater.length) {
            // line is still 0 only on the first tick after carving finishes, because the loop
            // below advances it in that same tick, so this sweep runs once.
            if (line == 0) {
                // Clear items, orbs and falling blocks left behind by the carving.
                vaporize(CRATER + 4.0);
            }
            for (int i = 0; i < LINE_BUDGET && line < lining.length; i++) {
                lineColumn(lining[line++], igniter);
            }
        }
        // Scorching runs alongside carving rather than after it.
        if (now > 6) {
            for (int i = 0; i < SCORCH_BUDGET && burn < scorch.length; i++) {
                scorchColumn(scorch[burn++], igniter);
            }
        }
        // The wave condition needs now * 4 > 140, that is at least 36 ticks, even after all block
        // work is done.
        return carve >= crater.length
                && line >= lining.length
                && burn >= scorch.length
                && now * WAVE_SPEED > WAVE
                && booms.isEmpty();
    }

    /**
     * Every due cue is removed whether or not it plays. closeness is 1 at the core and 0 at HEARD:
     * a player 320 blocks away gets 0.5, so the first sound plays at volume 1.1 and pitch 0.6.
     */
    void sounds(long now) {
        long game = level.method_8510();
        booms.removeIf(boom -> {
            if (game < boom.at()) {
                return false;
            }
            var player = level.method_8503().method_3760().method_14602(boom.player());
            if (player != null && player.method_37908() == level) {
                float closeness =
                        (float) class_3532.method_15350(1 - player.method_19538().method_1022(core) / HEARD, 0, 1);
                // Louder and higher pitched the closer the player is.
                player.method_17356(
                        TalveVik.GAMMA_BOMB.get(),
                        class_3419.field_15245,
                        0.4f + 1.4f * closeness,
                        0.55f + 0.1f * closeness);
                player.method_17356(
                        class_3417.field_15152,
                        class_3419.field_15245,
                        0.3f + 1.2f * closeness,
                        0.35f);
                player.method_17356(
                        class_3417.field_14865,
                        class_3419.field_15252,
                        0.5f + closeness,
                        0.45f);
                return true;
            }
            return true; // offline or in another dimension: drop the cue silently
        });
    }

    /** The expanding blast wave: damages, ignites and shoves everything the front reaches, once each. */
    void wave(long now, class_3222 igniter) {
        // Reach grows by WAVE_SPEED each tick. Since the early return subtracts one step, the pass
        // at tick 36 (reach 144) still runs and catches entities at the very edge; tick 37
        // returns.
        double reach = now * WAVE_SPEED;
        if (reach - WAVE_SPEED > WAVE) {
            return;
        }
        var blast = GammaOrigin.damage(level, bomb, igniter);
        // The cube is capped at WAVE even once reach goes past it, so nothing beyond WAVE is ever
        // struck.
        for (var entity : level.method_8390(
                class_1309.class,
                new class_238(core, core).method_1014(Math.min(reach, WAVE)),
                e -> true)) {
            if (spared(entity, igniter) || waved.contains(entity.method_5667())) {
                continue;
            }
            double distance = entity.method_19538().method_1022(core);
            // An entity the front has not reached yet stays unmarked, so a later tick can strike
            // it.
            if (distance > reach) {
                continue;
            }
            waved.add(entity.method_5667());
            // Damage falls off quadratically: 74 at the core, 4 + 70 × 0.25 = 21.5 at 70 blocks,
            // and 4 at WAVE.
            float closeness = (float) class_3532.method_15350(1 - distance / WAVE, 0, 1);
            entity.field_6008 = 0;
            entity.method_5643(blast, 4 + 70 * closeness * closeness);
            if (distance < SCORCH) {
                // Fire is applied only inside SCORCH; at 45 blocks closeness is about 0.679,
                // giving (int)9.43 = 9.
                entity.method_5639((int) (4 + 8 * closeness));
            }
            // The push is horizontal and points away from the core; an entity standing on the core
            // column (length² < 1e-4) is pushed along +x instead of normalising a zero vector.
            var push = entity.method_19538().method_1020(core).method_18805(1, 0, 1);
            var direction = push.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : push.method_1029();
            // The class_5134.field_23718 attribute cuts the shove: a value of 1 leaves 40% of it,
            // and 0 leaves the full shove.
            double resist = 1 - entity.method_26825(class_5134.field_23718) * 0.6;
            entity.method_18799(entity.method_18798()
                    .method_1019(direction.method_1021((0.6 + 3.4 * closeness) * resist))
                    .method_1031(0, (0.35 + 1.1 * closeness) * resist, 0));
            entity.field_6037 = true;
            if (entity instanceof class_3222 hit) {
                hit.field_13987.method_14364(new class_2743(hit));
            }
        }
    }

    /**
     * A single roll checked against rising thresholds. At detonation 1 trinitite takes 45% and
     * field_23869 15%; at 0 they take 20% and 40%. The remaining 14%, 6%, 10% and 10% are the same
     * in both cases.
     */
    class_2680 lining(double detonation) {
        float roll = random.method_43057();
        if (roll < 0.20 + 0.25 * detonation) {
            return NukeBlocks.TRINITITE.get().method_9564();
        }
        if (roll < 0.60) {
            return class_2246.field_23869.method_9564();
        }
        if (roll < 0.74) {
            return class_2246.field_22091.method_9564();
        }
        if (roll < 0.80) {
            return class_2246.field_10092.method_9564();
        }
        if (roll < 0.90) {
            return class_2246.field_29031.method_9564();
        }
        return class_2246.field_27165.method_9564();
    }

    /** One column of the crater floor: lined with trinitite and rubble, with scattered waste and fires. */
    void lineColumn(int cell, class_3222 igniter) {
        int x = ux(cell);
        int z = uz(cell);
        double ratio = Math.sqrt(x * x + z * z) / CRATER;
        // Clamped to 0 at and beyond the rim, which also keeps sqrt away from a negative argument.
        double shell = ratio >= 1 ? 0 : Math.sqrt(1 - ratio * ratio);
        int apex = -(int) Math.floor(DEPTH * shell);
        if (!level.method_22340(center.method_10069(x, 0, z))) {
            return;
        }
        for (int y = apex + 2; y >= apex - 4; y--) {
            var pos = center.method_10069(x, y, z);
            class_2680 existing = level.method_8320(pos);
            if (existing.method_26215() || !existing.method_26227().method_15769()) {
                continue;
            }
            // A refused cell ends the whole column; cells below it are not tried.
            if (!allowed(pos, existing, igniter)) {
                return;
            }
            set(pos, lining(shell));
            var below = pos.method_10074();
            // A second, deeper layer is added only where shell > 0.3, with a 55% chance, using
            // shell × 0.7 so trinitite is less likely there.
            if (!level.method_8320(below).method_26215() && shell > 0.3 && random.method_43057() < 0.55) {
                var deep = level.method_8320(below);
                if (allowed(below, deep, igniter)) {
                    set(below, lining(shell * 0.7));
                }
            }
            var above = pos.method_10084();
            if (level.method_8320(above).method_26215()) {
                // Waste chance rises from 3.5% at the rim to 12.5% at the centre; when it fails, a
                // second roll places fire 5% of the time.
                if (random.method_43057() < (float) (0.035 + 0.09 * shell)) {
                    set(above, NukeBlocks.WASTE.get().method_9564());
                } else if (random.method_43057() < 0.05) {
                    set(above, class_2246.field_10036.method_9564());
                }
            }
            return;
        }
    }

    /**
     * && binds tighter than ||, so the two block exclusions apply only to the field_29823 tag;
     * field_10491 then reaches natural instead.
     */
    static boolean fragile(class_2680 state) {
        return state.method_26164(class_3481.field_15503)
                || state.method_26164(class_3481.field_20339)
                || state.method_26164(class_3481.field_15462)
                || state.method_26164(class_3481.field_20341)
                || state.method_26164(class_3481.field_29823) && !state.method_27852(class_2246.field_10491)
                        && !state.method_27852(class_2246.field_27879)
                || state.method_26164(class_3481.field_15481)
                || state.method_26164(class_3481.field_15479)
                || state.method_26164(class_3481.field_15490)
                || state.method_27852(class_2246.field_10285)
                || state.method_26164(Tags.Blocks.GLASS_PANES)
                || state.method_26164(class_3481.field_44471)
                || state.method_27852(class_2246.field_10597)
                || state.method_26164(class_3481.field_28621)
                || state.method_27852(class_2246.field_10424)
                || state.method_27852(class_2246.field_10029)
                || state.method_26164(class_3481.field_40986)
                || state.method_27852(class_2246.field_10336)
                || state.method_27852(class_2246.field_10099)
                || state.method_27852(class_2246.field_16541)
                || state.method_26164(class_3481.field_16443)
                || state.method_26164(class_3481.field_15501);
    }

    static boolean wooden(class_2680 state) {
        return state.method_26164(class_3481.field_15471)
                || state.method_26164(class_3481.field_15502)
                || state.method_26164(class_3481.field_15468)
                || state.method_26164(class_3481.field_17619)
                || state.method_26164(class_3481.field_25147)
                || state.method_26164(class_3481.field_15494)
                || state.method_26164(class_3481.field_15491)
                || state.method_26164(class_3481.field_15477)
                || state.method_26164(class_3481.field_15500)
                || state.method_27852(class_2246.field_9980)
                || state.method_27852(class_2246.field_10504);
    }

    /**
     * Ground for scorchColumn: the first such block met ends the downward scan. Trinitite is
     * included, so lined crater floor counts as ground.
     */
    static boolean natural(class_2680 state) {
        return state.method_26164(class_3481.field_29822)
                || state.method_26164(class_3481.field_15466)
                || state.method_26164(class_3481.field_25806)
                || state.method_27852(class_2246.field_10255)
                || state.method_26164(class_3481.field_36265)
                || state.method_27852(class_2246.field_10460)
                || state.method_27852(class_2246.field_10491)
                || state.method_26164(class_3481.field_15467)
                || state.method_27852(NukeBlocks.TRINITITE.get())
                || state.method_27852(class_2246.field_9979)
                || state.method_27852(class_2246.field_10344)
                || state.method_27852(class_2246.field_37576);
    }

    /** The scorched replacement for a natural block at {@code ratio} of the ring, or null to leave it. */
    class_2680 ground(class_2680 existing, float ratio) {
        if (existing.method_27852(class_2246.field_10219)
                || existing.method_27852(class_2246.field_10520)
                || existing.method_27852(class_2246.field_10402)
                || existing.method_27852(class_2246.field_10194)
                || existing.method_27852(class_2246.field_28681)
                || existing.method_27852(class_2246.field_28685)
                || existing.method_27852(class_2246.field_10566)) {
            float roll = random.method_43057();
            if (ratio < 0.30f && roll < 0.14f) {
                return class_2246.field_10255.method_9564();
            }
            if (ratio < 0.30f && roll < 0.24f) {
                return class_2246.field_23869.method_9564();
            }
            if (roll < 0.08f) {
                return class_2246.field_10520.method_9564();
            }
            if (roll < 0.14f && ratio > 0.5f) {
                return class_2246.field_28685.method_9564();
            }
            return ratio < 0.55f || roll < 0.5f
                    ? class_2246.field_10253.method_9564()
                    : class_2246.field_10566.method_9564();
        }
        if (existing.method_26164(class_3481.field_15466) && ratio < 0.3f && random.method_43057() < 0.45f) {
            return NukeBlocks.TRINITITE.get().method_9564();
        }
        // The inner 60% of the ring gives one replacement and the outer 40% the other.
        if (existing.method_27852(class_2246.field_10491) || existing.method_26164(class_3481.field_15467)) {
            return ratio < 0.6f ? class_2246.field_10124.method_9564() : class_2246.field_10382.method_9564();
        }
        if (existing.method_26164(class_3481.field_25806) && ratio < 0.25f && random.method_43057() < 0.4f) {
            return class_2246.field_10445.method_9564();
        }
        // Null leaves the block unchanged, but the column still stops there.
        return null;
    }

    /**
     * ratio runs from 0 at the crater rim to 1 at SCORCH; a column 64 blocks out gets (64 - 38) /
     * 52 = 0.5, and columns inside the rim clamp to 0. An unloaded chunk (coordinates >> 4) skips
     * the column.
     */
    void scorchColumn(int cell, class_3222 igniter) {
        int x = ux(cell);
        int z = uz(cell);
        float ratio = (float) class_3532.method_15350((Math.sqrt(x * x + z * z) - CRATER) / (SCORCH - CRATER), 0, 1);
        if (!level.method_8393((center.method_10263() + x) >> 4, (center.method_10260() + z) >> 4)) {
            return;
        }
        int sky = level.method_8624(class_2902.class_2903.field_13197, center.method_10263() + x,
                center.method_10260() + z);
        // The scan starts near the surface and reaches DEPTH × 2 below it: with sky 70 and centre
        // y 64 it runs from 70 down to 35, and never below the level's minimum height.
        int low = Math.max(level.method_31607(), Math.min(sky - 1, center.method_10264() + UP) - DEPTH * 2);
        for (int y = Math.min(sky, center.method_10264() + UP + 10); y >= low; y--) {
            var pos = new class_2338(center.method_10263() + x, y, center.method_10260() + z);
            class_2680 existing = level.method_8320(pos);
            if (existing.method_26215()
                    || !existing.method_26227().method_15769() && !existing.method_27852(class_2246.field_10382)) {
                continue;
            }
            // In the inner fifth of the ring, field_10382 cells passing method_15771 are removed
            // and the scan keeps going; farther out, the first such cell ends the column.
            if (existing.method_27852(class_2246.field_10382)) {
                if (ratio < 0.2f
                        && existing.method_26227().method_15771()
                        && allowed(pos, existing, igniter)) {
                    set(pos, class_2246.field_10124.method_9564());
                }
                if (ratio < 0.2f) {
                    continue;
                }
                return;
            }
            if (natural(existing)) {
                // Unlike other blocks, a refused ground block ends the column, not just the
                // current cell.
                if (!allowed(pos, existing, igniter)) {
                    return;
                }
                class_2680 grade = ground(existing, ratio);
                if (grade != null) {
                    set(pos, grade);
                }
                var above = pos.method_10084();
                // When the replacement passes the same method_26215 test used to skip cells, no
                // fire is placed above it.
                if (grade != null && grade.method_26215()) {
                    return;
                }
                if (level.method_8320(above).method_26215()
                        && random.method_43057() < 0.22f * (1 - ratio) + 0.03f) {
                    set(above, class_2246.field_10036.method_9564());
                }
                return;
            }
            // A refused non-ground block is passed over and the scan continues below it.
            if (!allowed(pos, existing, igniter)) {
                continue;
            }
            if (fragile(existing) || existing.method_26204() instanceof class_4770) {
                set(pos, class_2246.field_10124.method_9564());
                continue;
            }
            if (existing.method_26164(class_3481.field_15475)) {
                // Always removed inside ratio 0.38; farther out it is removed with chance 0.3 × (1
                // - ratio) and replaced otherwise.
                if (ratio < 0.38f || random.method_43057() < 0.3f * (1 - ratio)) {
                    set(pos, class_2246.field_10124.method_9564());
                } else {
                    set(pos, class_2246.field_23151.method_9564());
                }
                continue;
            }
            if (wooden(existing)) {
                // Removal chance is 1.1 - ratio, so removal is certain up to ratio 0.1 and falls
                // to 10% at SCORCH; a block that survives may get fire above it, 40% of the time.
                if (random.method_43057() < 1.1f - ratio) {
                    set(pos, class_2246.field_10124.method_9564());
                } else {
                    if (level.method_8320(pos.method_10084()).method_26215() && random.method_43057() < 0.4f) {
                        set(pos.method_10084(), class_2246.field_10036.method_9564());
                    }
                }
                continue;
            }
            if (existing.method_26164(Tags.Blocks.GLASS)) {
                set(pos, class_2246.field_10124.method_9564());
                continue;
            }
            // Only in the inner 30% of the ring, and only for blocks with method_26214 below 6;
            // the chance falls from 0.65 to 0.35 across that band.
            if (ratio < 0.3f
                    && existing.method_26214(level, pos) < 6.0f
                    && random.method_43057() < 0.65f - ratio) {
                set(pos, class_2246.field_10124.method_9564());
            }
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || event.level.field_9236
                || ACTIVE.isEmpty()) {
            return;
        }
        ACTIVE.removeIf(nuke ->
                nuke.level == event.level && nuke.tick());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        ACTIVE.clear();
    }
}
