package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abomb.Abomb;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.juggernaut.JuggernautMoves;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.wendigo.Wendigo;
import com.zemobaki.forgeport.common.ForgeHooks;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.level.BlockEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5712;

/**
 * Bare-handed digging for Hulk forms: tool-level break speed and harvesting, an area break around
 * each block the player mined, and punch tunnels carved a few cells per tick.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkDig {
    private HulkDig() {}

    /** Length of a punch tunnel in blocks along its direction. */
    public static final int TUNNEL_LENGTH = 20;
    /** Blocks of tunnel carved per tick. */
    public static final int TUNNEL_SPEED = 4;

    /** Stand-in tools; the best speed on the target wins. */
    static final class_1799[] TOOLS = {
            new class_1799(class_1802.field_8377), new class_1799(class_1802.field_8250),
            new class_1799(class_1802.field_8556), new class_1799(class_1802.field_8527)};
    /** Fallback tool when none of {@link #TOOLS} is faster than a hand. */
    static final class_1799 PICKAXE = TOOLS[0];

    /**
     * One pending tunnel: its level, start point, horizontal direction, half width across the
     * direction, inclusive cell rows y0 to y1, power, the packed positions already queued, and a
     * one-element array holding carved length so tick can advance it inside the immutable record.
     */
    record Tunnel(class_3218 level, class_243 origin, class_243 dir, double half, int y0, int y1,
            float power, Set<Long> done, int[] progress) {}

    /**
     * Holds at most one tunnel per player UUID; a new tunnel call replaces an unfinished one, and
     * entries are removed when the length is reached, the player changes level or fails the
     * liveness check, or logs out.
     */
    static final Map<UUID, Tunnel> TUNNELS = new HashMap<>();
    /** Re-entrancy guard: our own BreakEvent listener must not catch the breaks it causes. */
    static boolean digging;

    /** Last block position each player started hitting. */
    static final Map<UUID, Long> MINING = new HashMap<>();

    /**
     * Every listener here starts from this check, so a player who fails either of the first two
     * checks, or is in none of the seven forms, gets the event unchanged.
     */
    static boolean bareHulk(class_1657 player) {
        if (!player.method_5805() || player.method_7325()) {
            return false;
        }
        return TalveVik.active(player) || Amadeus.hulk(player) || Juggernaut.form(player)
                || RedHulk.form(player) || Abom.form(player) || Abomb.form(player)
                || Wendigo.form(player);
    }

    /** Best tool of {@link #TOOLS} for this state, {@link #PICKAXE} if none beats a hand. */
    static class_1799 tool(class_2680 state) {
        class_1799 best = PICKAXE;
        // Starting from 1.0 means a tool wins only if strictly faster than this baseline; on a tie
        // the earlier entry of TOOLS stays, since the comparison is strict.
        float bestSpeed = 1.0f;
        for (class_1799 stack : TOOLS) {
            float speed = stack.method_7924(state);
            if (speed > bestSpeed) {
                bestSpeed = speed;
                best = stack;
            }
        }
        return best;
    }

    /**
     * Returns true at once when the state's own check is false; otherwise at least one of TOOLS
     * must report it can harvest the state.
     */
    static boolean harvests(class_2680 state) {
        if (!state.method_29291()) {
            return true;
        }
        for (class_1799 stack : TOOLS) {
            if (stack.method_7951(state)) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void speed(PlayerEvent.BreakSpeed event) {
        if (!bareHulk(event.getEntity())) {
            return;
        }
        // Example: original speed 1.0 and a best tool speed of 8.0 give at least 8.0; Math.max
        // keeps any higher speed already set, and a multiplier of 1.0 or less leaves the speed
        // alone.
        float mult = HulkDig.tool(event.getState()).method_7924(event.getState());
        if (mult > 1.0f) {
            event.setNewSpeed(Math.max(event.getNewSpeed(), event.getOriginalSpeed() * mult));
        }
    }

    /** Blocks that need a proper tool still drop for a bare Hulk if one of {@link #TOOLS} fits. */
    @SubscribeEvent
    public static void harvest(PlayerEvent.HarvestCheck event) {
        // Only ever turns a refusal into permission; it never denies a harvest the event already
        // allows.
        if (bareHulk(event.getEntity()) && !event.canHarvest()
                && harvests(event.getTargetBlock())) {
            event.setCanHarvest(true);
        }
    }

    /** True for a non-air block without fluid, breakable within {@code maxHardness}, inside the
     *  world border, one the player may interact with and not under spawn protection. */
    static boolean can(class_3222 player, class_3218 level, class_2338 target, class_2680 state,
            float maxHardness) {
        if (state.method_26215() || !state.method_26227().method_15769()) {
            return false;
        }
        // A negative hardness is rejected by the first comparison, so such blocks are never broken
        // here whatever maxHardness is.
        float hardness = state.method_26214(level, target);
        return hardness >= 0.0f && hardness <= maxHardness
                && level.method_8621().method_11952(target) && level.method_8505(player, target)
                && !player.field_13995.method_3785(level, target, player);
    }

    /** Breaks the block at {@code target} as the player would, firing the break event, optionally
     *  dropping its loot and experience, and records its position and state id for the debris.
     *  False when the break was cancelled or the block could not be removed. */
    static boolean smash(class_3222 player, class_2338 target, boolean drop,
            List<Long> positions, List<Integer> indices) {
        class_3218 level = player.method_51469();
        class_2680 state = level.method_8320(target);
        // The flag is raised only while the break event is posted, so area, which listens to that
        // event, returns at once for these breaks; the finally block clears it even if a listener
        // throws.
        digging = true;
        int exp;
        try {
            exp = ForgeHooks.onBlockBreakEvent(level, player.field_13974.method_14257(),
                    player, target);
        } finally {
            digging = false;
        }
        // A negative result counts as cancelled; nothing in the world has changed yet at this
        // point.
        if (exp < 0) {
            return false;
        }
        // Read before the block is replaced, so the loot call below receives the block entity the
        // position held.
        class_2586 blockEntity = level.method_8321(target);
        var block = state.method_26204();
        block.method_9576(level, target, state, player);
        // The block becomes the default state of its own fluid, with update flags 3; if that fails
        // the method returns false although the block's earlier hook has already run.
        if (!level.method_8652(target, state.method_26227().method_15759(), 3)) {
            return false;
        }
        block.method_9585(level, target, state);
        level.method_33596(player, class_5712.field_28165, target);
        if (drop && !player.method_7337() && harvests(state)) {
            class_1799 held = player.method_6047();
            if (!held.method_7951(state)) {
                held = tool(state);
            }
            class_2248.method_9511(state, level, target, blockEntity, player, held);
            if (exp > 0) {
                block.method_9583(level, target, exp);
            }
        }
        // Only successful breaks are recorded, so positions and indices always have the same
        // length and matching order.
        positions.add(target.method_10063());
        indices.add(class_2248.method_9507(state));
        return true;
    }

    /** Passes the collected broken blocks on to {@link JuggernautMoves#debris}, if there are any. */
    static void debris(class_3222 player, class_243 origin, List<Long> positions, List<Integer> indices,
            class_243 toward, float spin) {
        // Nothing is sent when no block broke.
        if (!positions.isEmpty()) {
            JuggernautMoves.debris(player, origin, positions, indices, toward, spin);
        }
    }

    @SubscribeEvent
    public static void click(PlayerInteractEvent.LeftClickBlock event) {
        // The packed position replaces any earlier one, so only the block clicked most recently
        // can start an area break.
        if (!event.getLevel().field_9236 && !event.isCanceled()) {
            MINING.put(event.getEntity().method_5667(), event.getPos().method_10063());
        }
    }

    /** Breaking the block the player was mining also breaks the blocks around it, sized to the body. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void area(BlockEvent.BreakEvent event) {
        if (digging || event.isCanceled() || !(event.getPlayer() instanceof class_3222 player)
                || !bareHulk(player) || !(event.getLevel() instanceof class_3218 level)) {
            return;
        }
        // The mark is removed whatever the outcome, so one click widens at most one break, and a
        // break at another position just consumes it.
        Long mined = MINING.remove(player.method_5667());
        if (mined == null || mined.longValue() != event.getPos().method_10063()) {
            return;
        }
        class_2338 pos = event.getPos();
        // Example: a mined block of hardness 1.5 allows neighbours up to 3.5; hardness 0 gives
        // 0.5, raised to the 1.5 floor.
        float maxHardness = Math.max(event.getState().method_26214(level, pos) * 2.0f + 0.5f, 1.5f);
        // The |1 forces an odd width so the block sits in the middle. Example: body width 0.6
        // gives ceil(1.1)=2, raised to 3; width 3.0 gives ceil(3.5)=4, then 4|1=5. A body height
        // of 1.8 gives 2, raised to 3.
        int width = Math.max(3, class_3532.method_15386(player.method_17681() + 0.5f)) | 1;
        int height = Math.max(3, class_3532.method_15386(player.method_17682()));
        class_243 look = player.method_5720();
        List<class_2338> cells = new ArrayList<>();
        if (Math.abs(look.field_1351) > 0.75) {
            // Looking up or down: a flat square around the block.
            for (int dx = -width / 2; dx <= width / 2; dx++) {
                for (int dz = -width / 2; dz <= width / 2; dz++) {
                    cells.add(pos.method_10069(dx, 0, dz));
                }
            }
        } else {
            // Looking sideways: a wall across the facing, aligned with the feet when the block is in reach.
            boolean alongX = Math.abs(look.field_1352) > Math.abs(look.field_1350);
            int feet = class_3532.method_15357(player.method_23318() + 0.02);
            // The wall starts at the feet when the block lies within the body's height; otherwise
            // it is centred on the block. Example: height 3 and a block far above the feet gives
            // base y-1, covering y-1 to y+1.
            int base = pos.method_10264() >= feet && pos.method_10264() < feet + height
                    ? feet : pos.method_10264() - (height - 1) / 2;
            for (int offset = -width / 2; offset <= width / 2; offset++) {
                for (int y = base; y < base + height; y++) {
                    cells.add(alongX ? new class_2338(pos.method_10263(), y, pos.method_10260() + offset)
                            : new class_2338(pos.method_10263() + offset, y, pos.method_10260()));
                }
            }
        }
        List<Long> positions = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        int broken = 0;
        for (class_2338 cell : cells) {
            // The block itself is left to the break event in progress.
            if (cell.equals(pos)) {
                continue;
            }
            class_2680 state = level.method_8320(cell);
            if (!can(player, level, cell, state, maxHardness)) {
                continue;
            }
            if (smash(player, cell, true, positions, indices)) {
                // Post-increment means the sound plays for the first two successful breaks only.
                if (broken++ < 2) {
                    level.method_8396(null, cell, state.method_26231().method_10595(),
                            class_3419.field_15245, 1.0f, 0.8f);
                }
            }
        }
        // Debris starts at the centre of the mined block and is pushed along the flattened look
        // direction.
        debris(player, class_243.method_24953(pos), positions, indices,
                new class_243(look.field_1352, 0.0, look.field_1350), 0.6f);
    }

    // -- the punch tunnel: a corridor carved along the facing ------------------------------------

    static void tunnel(class_3222 player, float yaw, float ratio) {
        if (!player.method_7294()) {
            return;
        }
        // Built with pitch 0, so the tunnel always runs level.
        class_243 dir = class_243.method_1030(0.0f, yaw);
        int y0 = class_3532.method_15357(player.method_23318() + 0.05);
        // Example: feet at y 64.0 and height 1.8 give y0 64 and y1 floor(66.05)=66, three layers.
        int y1 = class_3532.method_15357(player.method_23318() + player.method_17682() + 0.25);
        // Example: width 0.6 gives 0.8, so the 1.05 floor applies and the corridor spans just over
        // two blocks.
        double half = Math.max(1.05, player.method_17681() * 0.5 + 0.5);
        class_243 origin = player.method_19538();
        class_3218 level = player.method_51469();
        // Start the corridor just before the first breakable block ahead.
        scan:
        for (double d = 0.0; d <= 5.0; d += 0.5) {
            class_243 c = origin.method_1019(dir.method_1021(d));
            for (double s = -half + 0.2; s <= half - 0.2; s += 0.4) {
                for (int y = y0; y <= y1; y++) {
                    // The offset across is the direction turned a quarter turn, (-dz, dx) scaled
                    // by s.
                    class_2338 cell = class_2338.method_49637(c.field_1352 - dir.field_1350 * s, y,
                            c.field_1350 + dir.field_1352 * s);
                    if (can(player, level, cell, level.method_8320(cell), 50.0f)) {
                        origin = origin.method_1019(dir.method_1021(Math.max(0.0, d - 0.6)));
                        break scan;
                    }
                }
            }
        }
        // Replaces any unfinished tunnel for this player with one at progress 0 and no queued
        // cells.
        TUNNELS.put(player.method_5667(), new Tunnel(level, origin, dir,
                half, y0, y1, ratio, new HashSet<>(), new int[]{0}));
    }

    /** Carves the next stretch of a player's tunnel. */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) {
            return;
        }
        Tunnel tunnel = TUNNELS.get(player.method_5667());
        if (tunnel == null) {
            return;
        }
        if (player.method_37908() != tunnel.level() || !player.method_5805()) {
            TUNNELS.remove(player.method_5667());
            return;
        }
        // Progress is stored before carving. With length 20 and speed 4 the stretches are 0-4,
        // 4-8, 8-12, 12-16 and 16-20, five ticks in all.
        int from = tunnel.progress()[0];
        int to = Math.min(TUNNEL_LENGTH, from + TUNNEL_SPEED);
        tunnel.progress()[0] = to;
        class_3218 level = tunnel.level();
        class_243 a = tunnel.origin().method_1019(tunnel.dir().method_1021(from - 0.3));
        class_243 b = tunnel.origin().method_1019(tunnel.dir().method_1021(to + 0.5));
        double half = tunnel.half();
        // The box around the stretch's endpoints is padded by the half width plus one on x and z
        // so every column whose centre falls inside the corridor is visited.
        int minX = class_3532.method_15357(Math.min(a.field_1352, b.field_1352) - half - 1.0);
        int maxX = class_3532.method_15357(Math.max(a.field_1352, b.field_1352) + half + 1.0);
        int minZ = class_3532.method_15357(Math.min(a.field_1350, b.field_1350) - half - 1.0);
        int maxZ = class_3532.method_15357(Math.max(a.field_1350, b.field_1350) + half + 1.0);
        List<class_2338> batch = new ArrayList<>();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                double rx = x + 0.5 - tunnel.origin().field_1352;
                double rz = z + 0.5 - tunnel.origin().field_1350;
                // along projects the column centre onto the direction and across is its distance
                // from the centre line; a kept column has along in [from-0.3, to+0.5) and across
                // at most half. Neighbouring stretches overlap by 0.8.
                double along = rx * tunnel.dir().field_1352 + rz * tunnel.dir().field_1350;
                double across = Math.abs(-rx * tunnel.dir().field_1350 + rz * tunnel.dir().field_1352);
                if (along < from - 0.3 || along >= to + 0.5 || across > half) {
                    continue;
                }
                for (int y = tunnel.y0(); y <= tunnel.y1(); y++) {
                    class_2338 cell = new class_2338(x, y, z);
                    // The set add fails for cells already queued, so overlapping stretches never
                    // consider a cell twice, even one that could not be broken the first time.
                    if (tunnel.done().add(cell.method_10063())) {
                        batch.add(cell);
                    }
                }
            }
        }
        List<Long> positions = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        int broken = 0;
        for (class_2338 cell : batch) {
            class_2680 state = level.method_8320(cell);
            if (!can(player, level, cell, state, 50.0f)) {
                continue;
            }
            // Only about every fourth smashed block drops its items.
            if (smash(player, cell, level.field_9229.method_43048(4) == 0, positions, indices)) {
                if (broken++ < 2) {
                    level.method_8396(null, cell, state.method_26231().method_10595(),
                            class_3419.field_15245, 1.4f, 0.7f);
                }
            }
        }
        if (!positions.isEmpty()) {
            // Midpoint of this stretch, raised by half the tunnel's row span plus 0.5.
            class_243 center = tunnel.origin().method_1019(tunnel.dir().method_1021((from + to) * 0.5))
                    .method_1031(0.0, (tunnel.y1() - tunnel.y0()) * 0.5 + 0.5, 0.0);
            debris(player, center, positions, indices, tunnel.dir(), 1.0f + tunnel.power());
            // From takes 0, 4, 8, 12 and 16, so the impact sound can play on the first, third and
            // fifth stretches, and only when something broke.
            if (from % 8 == 0) {
                level.method_43128(null, center.field_1352, center.field_1351, center.field_1350,
                        TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 1.3f,
                        0.6f + level.field_9229.method_43057() * 0.15f);
            }
        }
        // The tunnel is dropped after its last stretch.
        if (to >= TUNNEL_LENGTH) {
            TUNNELS.remove(player.method_5667());
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both maps are keyed by UUID, so entries would stay after logout without these removals.
        TUNNELS.remove(event.getEntity().method_5667());
        MINING.remove(event.getEntity().method_5667());
    }

}
