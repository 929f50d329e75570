/*
 * Runs a per-player lair for Hulk: a random multi-pass search for a site, a walk there, a
 * slice-by-slice dig that piles rock where the hill is thin, three furnishing steps, and a wall of
 * trophy plaques filled over time. Lasting state sits in a compound under KEY in the player's
 * persistent data: stage, site, dimension, pending trophies and counts. In-progress work sits in
 * the static SEARCHES and BUILDS maps, keyed by player UUID and dropped on logout, dimension
 * change and server stop. free(), given the roaming state, advances a search a few spots per call
 * and then steps a Build through WALK, DIG and FURNISH. tick() makes the daily ask and places
 * queued plaques, and every shape test reads one precomputed floor plan in local u, v, y
 * coordinates that Site.at maps to world positions.
 */
package com.talvevik;

import com.talvevik.juggernaut.JuggernautMoves;
import com.zemobaki.forgeport.common.Tags;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2499;
import net.minecraft.class_2510;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2743;
import net.minecraft.class_2753;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4153;
import net.minecraft.class_4970;
import net.minecraft.class_5778;
import net.minecraft.class_5819;
import net.minecraft.class_7477;

/**
 * Hulk's lair: finding a site, digging (or piling) a cave, furnishing it, and
 * the trophy wall inside.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkLair {
    /**
     * Holds only static members and nested types, so it is never instantiated.
     */
    private HulkLair() {
    }

    /**
     * Sub-compound name inside the player's persistent data; clone() copies the same key across
     * respawns.
     */
    static final String KEY = "HulkLair";
    /**
     * Stage values stored under "Stage"; free() writes PLANNED once a site is chosen, finish()
     * writes DONE, and abandon() and asked() put it back to NONE.
     */
    static final int STAGE_NONE = 0;
    static final int STAGE_PLANNED = 1;
    /**
     * has() and home() test only for this value, so a PLANNED lair counts as no lair.
     */
    static final int STAGE_DONE = 3;

    /**
     * All three deferred registers must be attached through register(bus) before any of the
     * RegistryObjects below are read.
     */
    static final DeferredRegister<class_2248> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "talvevik");
    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    static final DeferredRegister<class_2591<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "talvevik");

    /**
     * The block, its item and its block-entity type share the name "hulk_trophy"; the item and
     * type suppliers call TROPHY.get() lazily, so they resolve only after the block has been
     * registered.
     */
    public static final RegistryObject<class_2248> TROPHY = BLOCKS.register("hulk_trophy",
            () -> new Pedestal(class_4970.class_2251.method_9637().method_31710(class_3620.field_16023)
                    .method_9629(2.0F, 6.0F).method_9626(class_2498.field_11544).method_22488().method_42327()));
    /**
     * Item form of the plaque; placing it goes through Pedestal.method_9605, so it faces the
     * placer and has an empty Trophy.
     */
    public static final RegistryObject<class_1792> TROPHY_ITEM =
            ITEMS.register("hulk_trophy", () -> new class_1747(TROPHY.get(), new class_1792.class_1793()));
    /**
     * Display item for the collar trophy built in collar().
     */
    public static final RegistryObject<class_1792> COLLAR_ITEM =
            ITEMS.register("suppressor_collar", () -> new class_1792(new class_1792.class_1793().method_7889(1)));

    /**
     * The block-entity type is tied to the TROPHY block, and Trophy::new is the factory
     * Pedestal.method_10123 mirrors.
     */
    public static final RegistryObject<class_2591<Trophy>> TROPHY_TYPE =
            TYPES.register("hulk_trophy",
                    () -> class_2591.class_2592.method_20528(Trophy::new, TROPHY.get()).method_11034(null));

    /** The lair's saved state, created on first use. */
    static class_2487 data(class_3222 player) {
        // The sub-compound is created on first use so callers can write straight into the returned
        // compound without ever putting it back under KEY.
        class_2487 persistent = player.getPersistentData();
        if (!persistent.method_10545(KEY)) {
            persistent.method_10566(KEY, new class_2487());
        }
        return persistent.method_10562(KEY);
    }

    /**
     * Unlike home(), ignores which dimension the lair is in.
     */
    static boolean has(class_3222 player) {
        return data(player).method_10550("Stage") == STAGE_DONE;
    }

    /** The middle of the finished cave, or null if there is none in this dimension. */
    static class_243 home(class_3222 player) {
        // The dimension id string must match "Dim", so a finished lair in another dimension gives
        // null, and callers treat that as out of reach.
        class_2487 data = data(player);
        if (data.method_10550("Stage") == STAGE_DONE
                && player.method_37908().method_27983().method_29177().toString().equals(data.method_10558("Dim"))) {
            // Cell (4, 0, 0) sits near the middle of the chamber, whose ellipsoid is centred at u
            // = 4.5.
            return class_243.method_24955(site(data).at(4, 0, 0));
        }
        return null;
    }

    /**
     * Rebuilds the site from the long position under "Pos" and the direction index under "Dir",
     * which free() writes as a pair when it plans a site and again before finish().
     */
    static Site site(class_2487 data) {
        return new Site(class_2338.method_10092(data.method_10537("Pos")),
                class_2350.method_10139(data.method_10550("Dir")));
    }

    // ========================================================================
    // THE FLOOR PLAN
    // ========================================================================
    // "in" is the direction from the door into the cave. u runs along it, v
    // runs to its right (viewed from above), y runs up.
    // ========================================================================

    static final int U0 = -2, U1 = 10, V0 = -6, V1 = 6, Y0 = -1, Y1 = 7;
    // One cell of margin on every side of the build box.
    static final byte[] MASK = new byte[(U1 - U0 + 3) * (V1 - V0 + 3) * (Y1 - Y0 + 3)];
    /**
     * Ten floor cells (u, v) for plaques, tried in this order by tick(), so earlier entries fill
     * first; the ten matches the cap on the Pending queue in trophy().
     */
    static final int[][] SLOTS = {{2, -3}, {2, 3}, {4, 3}, {4, -3}, {6, 3}, {3, -4}, {3, 4}, {7, 2}, {8, 2}, {8, -2}};

    /**
     * Flattens a cell including the one-cell margin, with axis sizes 15 (u), 15 (v) and 11 (y),
     * for 2475 entries; for example idx(0, 0, 0) = ((0+2+1)*15 + (0+6+1))*11 + (0+1+1) = 574.
     * There is no bounds check, so callers must stay inside the margin box.
     */
    static int idx(int u, int v, int y) {
        return ((u - U0 + 1) * (V1 - V0 + 3) + (v - V0 + 1)) * (Y1 - Y0 + 3) + (y - Y0 + 1);
    }

    static {
        // Precompute carved (1) and shell (2) cells, including the margin.
        for (int u = U0 - 1; u <= U1 + 1; u++) {
            // MASK is a static field declared above this block, so it exists before the loops fill
            // it; CELLS, declared further down, is built from it afterwards.
            for (int v = V0 - 1; v <= V1 + 1; v++) {
                for (int y = Y0 - 1; y <= Y1 + 1; y++) {
                    // Carved (1) wins over shell (2), although computeShell already rejects carved
                    // cells; the margin cells are filled too, so inside() can answer from the
                    // table one cell past the build box.
                    MASK[idx(u, v, y)] = (byte) (compute(u, v, y) ? 1 : computeShell(u, v, y) ? 2 : 0);
                }
            }
        }
    }

    /**
     * A lair placement: entrance is the local origin and in points from the door into the cave;
     * the whole plan rotates with in.
     */
    record Site(class_2338 entrance, class_2350 in) {
        /**
         * The v axis, which the floor-plan comment defines as the right-hand side of in seen from
         * above.
         */
        class_2350 right() {
            return in.method_10170();
        }

        /**
         * Steps u along in's x/z offsets and v along right's, and adds y directly; for example, if
         * in's offsets are (0, 1) and right's are (-1, 0), at(4, 2, 1) is entrance + (-2, 1, 4).
         */
        class_2338 at(int u, int v, int y) {
            return entrance.method_10069(in.method_10148() * u + right().method_10148() * v, y,
                                         in.method_10165() * u + right().method_10165() * v);
        }
    }

    /** Ellipsoid measure of the chamber; 1.0 or less is inside. */
    static double shape(double u, double v, double y) {
        // The ellipsoid is centred at u = 4.5, v = 0, y = -0.5 with semi-axes 4.6, 4.4 and 5.2. At
        // u = 4, v = 0, y = 4 the sum is about 0.012 + 0.749 = 0.76, which is inside; y = 5 gives
        // about 1.13, so the centre ceiling is at y = 4. Along v = 0, y = 0 the floor runs from u
        // = 0 to u = 9.
        double a = (u - 4.5) / 4.6;
        double b = v / 4.4;
        double c = (y + 0.5) / 5.2;
        return a * a + b * b + c * c;
    }

    /** Is this cell carved? Table lookup, falling back to the formula outside it. */
    static boolean inside(int u, int v, int y) {
        // The table is only a cache of compute(); both give the same answer, and only kind 1
        // counts as carved.
        if (u >= U0 - 1 && u <= U1 + 1 && v >= V0 - 1 && v <= V1 + 1 && y >= Y0 - 1 && y <= Y1 + 1) {
            return MASK[idx(u, v, y)] == 1;
        }
        return compute(u, v, y);
    }

    /** Is this cell part of the wall around the carved space? */
    static boolean shell(int u, int v, int y) {
        // Bounded to the build box without the margin, so shell cells the mask records in the
        // margin are never treated as wall.
        return u >= U0 && u <= U1 && v >= V0 && v <= V1 && y >= Y0 && y <= Y1 && MASK[idx(u, v, y)] == 2;
    }

    /** The carved profile: a short entrance passage and a domed chamber. */
    static boolean compute(int u, int v, int y) {
        // Nothing below y = 0 is carved, which keeps the y = -1 layer as the floor that furnish()
        // paves.
        if (y < 0) {
            return false;
        }
        // The entrance passage.
        if (u >= -1 && u <= 0 && Math.abs(v) <= 1 && y <= 3 && !(Math.abs(v) == 1 && y == 3)) {
            // Passage cells: u -1 to 0, v -1 to 1, y 0 to 3, minus the two upper corners, so it is
            // three wide up to y = 2 and one wide at y = 3.
            return true;
        }
        // The chamber.
        return u >= 0 && shape(u, v, y) <= 1.0;
    }

    /** Any uncarved cell touching the carved profile, diagonals included. */
    static boolean computeShell(int u, int v, int y) {
        // Cells with u < -1 are excluded so nothing is built in front of the passage mouth, and y
        // < -1 is excluded so the wall stops one layer under the floor.
        if (compute(u, v, y) || u < -1 || y < -1) {
            return false;
        }
        // Checks all 26 neighbours plus the cell itself; the cell itself has already been ruled
        // out as carved.
        for (int du = -1; du <= 1; du++) {
            for (int dv = -1; dv <= 1; dv++) {
                for (int dy = -1; dy <= 1; dy++) {
                    if (compute(u + du, v + dv, y + dy)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether Hulk may dig through or build over this block. Anything holding
     * fluid or a block entity is never natural.
     */
    static boolean natural(class_2680 s) {
        // A false result keeps a block both from being dug by carve() and from being built over by
        // the mound, and it makes score() reject the whole site.
        if (!s.method_26227().method_15769() || s.method_31709()) {
            return false;
        }
        // Air and these tagged blocks pass without further checks.
        if (s.method_26215() || s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_20339)
                || s.method_26164(class_3481.field_15462) || s.method_26164(class_3481.field_44471)) {
            return true;
        }
        // Beyond air and the first tag group, only this fixed list of tags and blocks, the ORES
        // tag and GammaBlock.ORE count as natural; any other block makes the site fail with
        // WHY_STUFF, or WHY_WATER when it holds fluid.
        return s.method_26164(class_3481.field_25806) || s.method_26164(class_3481.field_29822)
                || s.method_26164(class_3481.field_15466) || s.method_26164(class_3481.field_36265)
                || s.method_27852(class_2246.field_10255) || s.method_27852(class_2246.field_10460)
                || s.method_27852(class_2246.field_10491) || s.method_27852(class_2246.field_10477)
                || s.method_27852(class_2246.field_27114) || s.method_27852(class_2246.field_28049)
                || s.method_27852(class_2246.field_28048) || s.method_27852(class_2246.field_28680)
                || s.method_26164(Tags.Blocks.ORES) || s.method_27852(class_2246.field_9979)
                || s.method_27852(class_2246.field_10344)
                || s.method_27852(GammaBlock.ORE.get())
                || s.method_26164(class_3481.field_25807) || s.method_27852(class_2246.field_10114)
                || s.method_27852(class_2246.field_22090) || s.method_27852(class_2246.field_10541)
                || s.method_27852(class_2246.field_22115) || s.method_26164(class_3481.field_21953)
                || s.method_27852(class_2246.field_37576) || s.method_27852(class_2246.field_37556)
                || s.method_27852(class_2246.field_10295) || s.method_27852(class_2246.field_10225)
                || s.method_27852(class_2246.field_27879) || s.method_27852(class_2246.field_29032)
                || s.method_27852(class_2246.field_27159);
    }

    /**
     * Not air, not in three of the tags that natural() lets pass, and holding no fluid; a block in
     * the remaining tag of that first group counts as solid even though it is also natural.
     */
    static boolean solid(class_2680 s) {
        return !s.method_26215() && !s.method_26164(class_3481.field_44471)
                && !s.method_26164(class_3481.field_15503) && !s.method_26164(class_3481.field_20339)
                && s.method_26227().method_15769();
    }

    /**
     * Score a site (the number of solid cells in its footprint), or reject it
     * with -1 and the reason left in {@link #why}.
     */
    static int score(class_3222 player, class_3218 level, Site site) {
        // at(U0, 0, 0) is the cell searchStep derived the site from, two steps in front of the
        // entrance; it needs solid ground under it and two non-solid cells at and above it to
        // stand in.
        class_2338 floor = site.at(U0, 0, 0);
        if (!solid(level.method_8320(floor.method_10074())) || solid(level.method_8320(floor))
                || solid(level.method_8320(floor.method_10084()))) {
            why = WHY_BLOCKED;
            return -1;
        }
        // The corners must be loaded, inside the border and editable by the player.
        for (class_2338 corner : new class_2338[] {
                site.at(U0, V0, 0), site.at(U0, V1, 0), site.at(U1, V0, 0), site.at(U1, V1, 0), site.at(U1, 0, Y1)
        }) {
            // Only the four floor corners of the box and the top of its far end are checked here,
            // not every cell; one failure rejects the site as WHY_BLOCKED.
            if (!level.method_22340(corner) || !level.method_8621().method_11952(corner)
                    || !level.method_8505(player, corner)
                    || player.field_13995.method_3785(level, corner, player)) {
                why = WHY_BLOCKED;
                return -1;
            }
        }
        // good counts solid cells over the whole mask, carved and shell alike; floorRing and
        // floorSolid count only the layer under the cave floor.
        int good = 0;
        int floorRing = 0;
        int floorSolid = 0;
        // Computes the same position as site.at(cell[0], cell[1], cell[2]), but into one reused
        // mutable position.
        class_2338.class_2339 p = new class_2338.class_2339();
        class_2350 in = site.in();
        class_2350 right = site.right();
        class_2338 anchor = site.entrance();
        for (int[] cell : CELLS) {
            p.method_10103(anchor.method_10263() + in.method_10148() * cell[0] + right.method_10148() * cell[1],
                  anchor.method_10264() + cell[2],
                  anchor.method_10260() + in.method_10165() * cell[0] + right.method_10165() * cell[1]);
            class_2680 s = level.method_8320(p);
            if (!natural(s)) {
                // natural() failed, and the reason is split by whether the block holds fluid.
                why = s.method_26227().method_15769() ? WHY_STUFF : WHY_WATER;
                return -1;
            }
            boolean isSolid = solid(s);
            if (isSolid) {
                good++;
            }
            // Shell cells just below the cave floor.
            if (cell[2] == -1 && cell[3] == 2 && inside(cell[0], cell[1], 0)) {
                floorRing++;
                if (isSolid) {
                    floorSolid++;
                }
            }
        }
        // At least 80% of the ground under the floor must already be there.
        if (floorRing == 0 || floorSolid < floorRing * 0.8F) {
            why = WHY_FLOOR;
            return -1;
        }
        // More rock already in the plan's footprint means a higher score; searchStep then
        // subtracts height penalties and compares with PASS_MIN.
        return good;
    }

    /** Every non-empty cell of the mask in the build box: {u, v, y, kind}. */
    static final int CELLS[][] = build();
    /**
     * Runs during static initialisation after the block that fills MASK, because CELLS is declared
     * below it; moved above that block, it would read an all-zero mask and return no cells.
     */
    private static int[][] build() {
        List<int[]> cells = new ArrayList<>();
        for (int u = U0; u <= U1; u++) {
            for (int v = V0; v <= V1; v++) {
                for (int y = Y0; y <= Y1; y++) {
                    byte m = MASK[idx(u, v, y)];
                    if (m != 0) {
                        // Each entry is {u, v, y, kind} with kind 1 for carved and 2 for shell,
                        // listed u-major, then v, then y.
                        cells.add(new int[]{u, v, y, m});
                    }
                }
            }
        }
        // score() and open() loop over this list instead of the full 2475-cell table.
        return cells.toArray(new int[0][]);
    }

    /** Why the last scoring attempt failed. Counted per search for the excuse. */
    static final int WHY_BLOCKED = 1;
    static final int WHY_STUFF = 2;
    static final int WHY_WATER = 3;
    static final int WHY_FLOOR = 4;
    static final int WHY_VILLAGE = 5;
    /**
     * Shared by all callers: score() writes it just before returning -1, and searchStep reads it
     * straight away as an index into Search.why, which is why that array has six slots.
     */
    static int why;

    // ========================================================================
    // WHERE. Hulk looks at a handful of random spots around him.
    // ========================================================================

    /** Per pass: nearest and farthest sampling distance. */
    static final int[] PASS_NEAR = {10, 22, 4};
    /**
     * Three passes: pass 0 samples 56 spots 10 to 26 blocks out and keeps scores of 60 or more;
     * pass 1 samples 80 spots 22 to 60 out and needs 30; pass 2 samples 64 spots 4 to 30 out and
     * accepts any score of 0 or more. Every PASS_ array is indexed by Search.pass and must match
     * PASS_MIN's length, which nextPass uses as the pass count.
     */
    static final int[] PASS_FAR = {26, 60, 30};

    /**
     * How many random spots spots() draws for each pass.
     */
    static final int[] PASS_SPOTS = {56, 80, 64};

    /** The score a surviving site needs in each pass. */
    static final int[] PASS_MIN = {60, 30, 0};

    /** How far from feet height ground may be found in each pass. */
    static final int[] PASS_DY = {8, 12, 5};

    /**
     * One search in progress, spread over several ticks, remembering why
     * candidates were rejected.
     */
    static final class Search {
        /**
         * Spots of the current pass only; spots() clears it and resets next.
         */
        final List<class_2338> spots = new ArrayList<>();
        /**
         * Sites that met PASS_MIN in the current pass; nextPass clears it, so choose() only ranks
         * one pass.
         */
        final List<Scored> found = new ArrayList<>();
        /**
         * Reject counts indexed by the WHY_ constants, never cleared between passes, so excuse()
         * weighs the whole search.
         */
        final int[] why = new int[6];
        /**
         * Cursor into spots; searchStep is done once it reaches spots.size().
         */
        int next;
        /**
         * Feet height fixed when the search starts; ground() and the climb penalty use it even if
         * Hulk moves meanwhile.
         */
        int feetY;
        int pass;
    }

    /**
     * A candidate site with its score after the climb penalty.
     */
    record Scored(Site site, int score) {
    }

    /**
     * A player with an entry here has a search in progress; busy() and asked() read it, and free()
     * adds and removes entries.
     */
    static final Map<UUID, Search> SEARCHES = new HashMap<>();

    /** Not in this dimension type, and not in the mod's own dimensions. */
    static boolean buildable(class_3218 level) {
        // Rejects one fixed dimension key and any dimension whose id namespace is "talvevik".
        class_2960 id = level.method_27983().method_29177();
        return level.method_27983() != class_1937.field_25181 && !id.method_12836().equals("talvevik");
    }

    /** Start a search, or null when this dimension is not buildable. */
    static Search startSearch(class_3222 player) {
        if (!buildable(player.method_51469())) {
            return null;
        }
        Search s = new Search();
        // The current height is stored once here and reused by every pass.
        s.feetY = player.method_31478();
        spots(player, s);
        return s;
    }

    /** Random spots in a ring around the player for the current pass. */
    static void spots(class_3222 player, Search s) {
        // Uses the player's own random source, so spots differ on each call and each pass.
        class_5819 rng = player.method_6051();
        s.spots.clear();
        s.next = 0;
        int pass = s.pass;
        for (int i = 0; i < PASS_SPOTS[pass]; i++) {
            double a = rng.method_43058() * Math.PI * 2.0;
            // Distance is uniform between the pass's near and far bounds; for example in pass 1, a
            // draw of 0.5 gives 22 + 0.5 * 38 = 41 blocks.
            double d = PASS_NEAR[pass] + rng.method_43058() * (PASS_FAR[pass] - PASS_NEAR[pass]);
            // y is left at 0 here; searchStep finds the ground height per spot with ground().
            s.spots.add(class_2338.method_49637(player.method_23317() + Math.cos(a) * d, 0.0,
                                                player.method_23321() + Math.sin(a) * d));
        }
    }

    /** Scores up to maxSpots spots; true once every spot has been looked at. */
    static boolean searchStep(class_3222 player, Search s, int maxSpots) {
        // maxSpots limits work per call: free() passes 4, plan() passes Integer.MAX_VALUE.
        class_3218 level = player.method_51469();
        int pass = s.pass;
        for (int n = 0; n < maxSpots && s.next < s.spots.size(); n++) {
            class_2338 spot = s.spots.get(s.next++);
            // Unloaded spots are skipped and counted under no reason, so they never show up in the
            // excuse.
            if (!level.method_22340(spot)) {
                continue;
            }
            // No standing height within PASS_DY of the start gives Integer.MIN_VALUE, and the spot
            // is also skipped without a reason.
            int y = ground(level, spot.method_10263(), spot.method_10260(), s.feetY, PASS_DY[pass]);
            if (y == Integer.MIN_VALUE) {
                continue;
            }
            class_2338 foot = new class_2338(spot.method_10263(), y, spot.method_10260());
            int climb = Math.abs(y - s.feetY);
            // The village test runs once per spot and rejects every direction at it together.
            if (village(level, foot)) {
                s.why[WHY_VILLAGE]++;
                continue;
            }
            // Each direction in this set is tried at the same spot, so one spot can add several
            // candidates.
            for (class_2350 in : class_2350.class_2353.field_11062) {
                // The entrance is two blocks past the foot, so site.at(U0, 0, 0) is the foot
                // itself, the cell that score() requires to have standing room.
                Site site = new Site(foot.method_10079(in, 2), in);
                int score = score(player, level, site);
                if (score < 0) {
                    s.why[why]++;
                    continue;
                }
                // Height difference from where Hulk stands costs points.
                score -= climb * 14;
                if (score >= PASS_MIN[pass]) {
                    s.found.add(new Scored(site, score));
                }
            }
        }
        // True once the spot list is used up, whether or not anything was found.
        return s.next >= s.spots.size();
    }

    static Site choose(class_3222 player, Search s) {
        // Sorts best first; List.sort is stable, so equal scores keep the order they were found
        // in.
        s.found.sort((a, b) -> Integer.compare(b.score(), a.score()));
        return s.found.isEmpty() ? null : s.found.get(0).site();
    }

    /** Advance to the next pass. False when there is none. */
    static boolean nextPass(class_3222 player, Search s) {
        // The last pass index is PASS_MIN.length - 1, so there are three passes in total.
        if (s.pass >= PASS_MIN.length - 1) {
            return false;
        }
        s.pass++;
        s.found.clear();
        spots(player, s);
        return true;
    }

    /** What Hulk says when no site was found, naming the most common reason. */
    static String excuse(class_3222 player, Search s) {
        // A null search means startSearch refused the dimension, so the excuse is about the place
        // rather than the ground.
        if (s == null) {
            return HulkVariety.pick(HulkEgo.data(player), player.method_6051(),
                    "Not here. Hulk builds his place in the real world. Not in this strange place.",
                    "This place is wrong for a home. Hulk wants real dirt. Real rock.");
        }
        // Index 0 is never counted, so it stays the pick only when all counts are zero, and ties
        // go to the lower index. For example, counts {0, 5, 12, 0, 12, 3} give top = 2, WHY_STUFF;
        // WHY_BLOCKED has no case and falls to default.
        int top = 0;
        for (int w = 1; w < s.why.length; w++) {
            if (s.why[w] > s.why[top]) {
                top = w;
            }
        }
        var ego = HulkEgo.data(player);
        var rng = player.method_6051();
        return switch (top) {
            case WHY_WATER -> HulkVariety.pick(ego, rng, "Too much water here. Hulk needs dry rock.",
                    "Wet. Everything wet. Hulk's cave needs dry ground.");
            case WHY_FLOOR -> HulkVariety.pick(ego, rng, "Ground here is full of holes. Hulk needs solid ground.",
                    "No floor here. Hulk's cave falls in. Somewhere flatter.");
            case WHY_STUFF -> HulkVariety.pick(ego, rng,
                    "Too many trees and things here. Hulk does not wreck them. Open ground or a big hill. Then Hulk builds.",
                    "Trees, logs, stuff everywhere. Hulk would smash it all. Find Hulk a clear spot.");
            case WHY_VILLAGE -> HulkVariety.pick(ego, rng,
                    "Little houses everywhere. Hulk does not dig near villagers. Take Hulk farther out.",
                    "Too many people live here. Hulk's cave goes far from the village.");
            default -> HulkVariety.pick(ego, rng,
                    "Hulk looked everywhere here. No good spot. Somewhere more open, Hulk builds.",
                    "Bad ground all around. Take Hulk somewhere open. Then Hulk builds.");
        };
    }

    /** Search and choose in one go. The non-incremental path. */
    static Site plan(class_3222 player) {
        // Scores every spot of the first pass in one call and never moves on to later passes,
        // unlike free().
        Search s = startSearch(player);
        if (s == null) {
            return null;
        }
        searchStep(player, s, Integer.MAX_VALUE);
        return choose(player, s);
    }

    /** Fraction of the shell above the floor that is not solid yet. */
    static float open(class_3218 level, Site s) {
        // Counts only shell cells from y = 1 up, the walls and roof, and leaves out the
        // floor-level and under-floor layers.
        int n = 0, air = 0;
        for (int[] cell : CELLS) {
            if (cell[3] == 2 && cell[2] >= 1) {
                n++;
                if (!solid(level.method_8320(s.at(cell[0], cell[1], cell[2])))) {
                    air++;
                }
            }
        }
        // For example, 50 open cells out of 120 give about 0.42, which free() treats as a mound
        // build with the "small hill" line.
        return n == 0 ? 0.0F : (float) air / n;
    }

    static boolean village(class_3218 level, class_2338 pos) {
        class_4153 pm = level.method_19494();
        // True if a point of interest matching the first tag lies within 40 blocks, or one
        // matching the second tag within 22 blocks.
        return pm.method_19125(t -> t.method_40225(class_7477.field_39292), pos, 40, class_4153.class_4155.field_18489)
                .findAny().isPresent()
                || pm.method_19125(t -> t.method_40225(class_7477.field_39291), pos, 22, class_4153.class_4155.field_18489)
                .findAny().isPresent();
    }

    /** A standing height in this column within dY of feetY, or Integer.MIN_VALUE. */
    static int ground(class_3218 level, int x, int z, int feetY, int dY) {
        // Where this dimension-type flag is false, the heightmap top is tried first and used if it
        // is within dY of feetY; otherwise, and in other dimensions, the column scan below runs.
        if (!level.method_8597().comp_643()) {
            int h = level.method_8624(class_2902.class_2903.field_13203, x, z);
            if (Math.abs(h - feetY) <= dY) {
                return h;
            }
        }
        class_2338.class_2339 m = new class_2338.class_2339();
        // Scans outward from feetY, testing feetY + k before feetY - k, so ties favour higher
        // ground; k = 0 tests feetY twice. A hit is a solid block under two non-solid cells.
        for (int k = 0; k <= dY; k++) {
            for (int y : new int[]{feetY + k, feetY - k}) {
                m.method_10103(x, y, z);
                if (!solid(level.method_8320(m)) && !solid(level.method_8320(m.method_10084()))
                        && solid(level.method_8320(m.method_10074()))) {
                    return y;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    // ========================================================================
    // THE DECISION AND THE CROSSING
    // ========================================================================

    static final int WALK = 0;
    /**
     * Build phases in order WALK, DIG, FURNISH; straying more than 12 blocks sends a build back to
     * WALK.
     */
    static final int DIG = 1;
    static final int FURNISH = 2;

    /**
     * Drives the lair while Hulk roams free: search, walk to the site, dig,
     * furnish. True when this took control of Hulk for the tick.
     */
    static boolean free(class_3222 player, HulkLife.State st, HulkFreeRoam roam) {
        // With no build running, free() either rests at a finished lair, waits, keeps a search
        // going or starts one, and ends by creating a Build or giving an excuse; with a build
        // running, it drives the current phase. Its return value tells the caller whether free()
        // moved Hulk this call.
        class_2487 data = data(player);
        Build b = BUILDS.get(player.method_5667());
        long clock = HulkLife.clock(player);
        if (b == null) {
            if (data.method_10550("Stage") == STAGE_DONE) {
                rest(player, st, roam);
                return false;
            }
            boolean wasAsked = data.method_10577("Asked");
            // An explicit ask or a running search skips these gates; otherwise age must be at
            // least 200, NextTry must have passed, Trust must be at least 40, Anger below 60, and
            // HulkCharacter.safe must hold.
            if (!wasAsked && !SEARCHES.containsKey(player.method_5667())
                    && (st.age < 200 || clock < data.method_10537("NextTry")
                    || HulkEgo.data(player).method_10583("Trust") < 40.0F
                    || HulkEgo.data(player).method_10583("Anger") >= 60.0F
                    || !HulkCharacter.safe(player))) {
                return false;
            }

            Search s = SEARCHES.get(player.method_5667());
            Site site = null;
            if (s == null) {
                if (wasAsked) {
                    HulkEgo.say(player, HulkVariety.pick(HulkEgo.data(player), player.method_6051(),
                            "Hulk's turn! Hulk builds his place now. Hulk finds good rock.",
                            "Now Hulk builds. Hulk looks for good ground.",
                            "Hulk's place. Now. Hulk finds the spot."));
                }
                // The ask is consumed here; "Explicit" remembers whether there was one.
                data.method_10551("Asked");
                data.method_10556("Explicit", wasAsked);
                // A PLANNED site from before, such as one whose build was lost to a logout, is
                // reused if it is in this dimension and still scores 0 or more.
                if (data.method_10550("Stage") == STAGE_PLANNED
                        && player.method_37908().method_27983().method_29177().toString().equals(data.method_10558("Dim"))
                        && score(player, player.method_51469(), site(data)) >= 0) {
                    site = site(data);
                } else {
                    // A new search is stored and the call returns, so scoring starts on the next
                    // call; a null here (a refused dimension) falls through with no site and no
                    // search.
                    s = startSearch(player);
                    if (s != null) {
                        SEARCHES.put(player.method_5667(), s);
                        return false;
                    }
                }
            } else {
                // Four spots per call, so the 56 spots of pass 0 take 14 calls.
                if (!searchStep(player, s, 4)) {
                    return false;
                }
                site = choose(player, s);
                // Moves on to the next pass only when this one found nothing; after the last pass
                // nextPass is false and the search ends with no site.
                if (site == null && nextPass(player, s)) {
                    return false;
                }
                SEARCHES.remove(player.method_5667());
            }
            if (site == null) {
                boolean explicit = data.method_10577("Explicit");
                data.method_10551("Explicit");
                // Retry sooner after an explicit ask.
                data.method_10544("NextTry", clock + (explicit ? 2400 : 6000));
                if (explicit) {
                    HulkEgo.say(player, excuse(player, s));
                } else {
                    HulkCharacter.line(player, excuse(player, s));
                }
                return false;
            }
            data.method_10551("Explicit");
            // Stage, position, direction and dimension are saved before the build starts, so a
            // build dropped from BUILDS can resume through the PLANNED path.
            data.method_10569("Stage", STAGE_PLANNED);
            data.method_10544("Pos", site.entrance().method_10063());
            data.method_10569("Dir", site.in().method_10161());
            data.method_10582("Dim", player.method_37908().method_27983().method_29177().toString());
            float open = open(player.method_51469(), site);
            // A wall and roof more than 30% open means a mound: carve() then piles rock on the
            // shell as it digs.
            b = new Build(site, open > 0.3F);
            BUILDS.put(player.method_5667(), b);
            // The village line is used only when a later pass was needed and at least one spot was
            // rejected for being near a village.
            if (s != null && s.why[WHY_VILLAGE] > 0 && s.pass > 0) {
                HulkEgo.say(player, HulkVariety.pick(HulkEgo.data(player), player.method_6051(),
                        "Too close to the little houses. Hulk builds farther out.",
                        "Villagers live here. Hulk goes away from them to build.",
                        "Not near the village. Hulk walks farther."));
            } else if (open > 0.3F && open <= 0.75F) {
                HulkEgo.say(player, HulkVariety.pick(HulkEgo.data(player), player.method_6051(),
                        "Small hill. Hulk digs in and piles rock on top. Come.",
                        "Hill too small. Hulk makes it bigger. Come see."));
            } else {
                HulkEgo.say(player, b.mound
                        ? HulkVariety.pick(HulkEgo.data(player), player.method_6051(),
                          "No hill here. Hulk makes one! Come, Hulk shows you.",
                          "Flat ground. Fine. Hulk piles rocks into a cave. Come.")
                        : HulkVariety.pick(HulkEgo.data(player), player.method_6051(),
                          "Hulk wants a place. Hulk's OWN place. Come, Hulk shows you.",
                          "That hill. Hulk's cave goes there. Come.",
                          "Good rock over there. Hulk digs there. Follow."));
            }
        }
        // From here on b is set, either found in BUILDS or just created above.
        class_3218 level = player.method_51469();

        // Wandered off mid-build: walk back first.
        if (b.phase != WALK
                && player.method_19538().method_1025(class_243.method_24953(b.site.at(4, 0, 0))) > 144.0) {
            // The squared distance 144 is 12 blocks from the cave's middle; walked is reset too,
            // so the 1600-call walk limit starts over.
            b.phase = WALK;
            b.walked = 0;
        }
        switch (b.phase) {
            case WALK -> {
                // The door cell is at(-2, 0, 0), the same standing cell the search took the site
                // from.
                class_243 door = class_243.method_24955(b.site.at(-2, 0, 0));
                // Within about 2.1 blocks (squared 4.5) digging begins after a 10-age pause, and
                // the roam goal and path are cleared so roaming stops steering toward the door.
                if (player.method_19538().method_1025(door) < 4.5) {
                    b.phase = DIG;
                    b.next = st.age + 10;
                    roam.goal = null;
                    roam.path = null;
                    return true;
                }
                double d = player.method_19538().method_1022(door);
                // Progress counts only when Hulk gets more than half a block closer than ever
                // before; otherwise since grows toward the stuck limit.
                if (d < b.best - 0.5) {
                    b.best = d;
                    b.since = 0;
                } else {
                    b.since++;
                }
                // Far away and walking for a while: cover ground with a leap.
                if (d > 30.0 && player.method_24828() && b.walked > 30 && b.walked - b.hopped > 70) {
                    // The leap fires only over 30 blocks away, on the ground, after more than 30
                    // walk calls and more than 70 since the last leap; the hop covers at most 22
                    // blocks.
                    class_243 leap = hop(player, door, 22.0);
                    leap(player, leap);
                    b.hopped = b.walked;
                    b.best = Double.MAX_VALUE;
                    b.since = 0;
                    return true;
                }
                // No progress for a while: jump out of it, giving up after a few tries.
                if (b.since > 120 && player.method_24828()) {
                    // Within 30 blocks the leap aims straight at the door, otherwise at an
                    // 18-block hop; the fifth stuck leap still happens, and then the build is
                    // abandoned.
                    class_243 leap = d < 30.0 ? door : hop(player, door, 18.0);
                    leap(player, leap);
                    b.since = 0;
                    b.best = Double.MAX_VALUE;
                    if (++b.leaps > 4) {
                        abandon(player, data, "Hulk cannot get there. Later.");
                        return false;
                    }
                    return true;
                }
                // After 1600 walk calls without arriving, the build is given up.
                if (++b.walked > 1600) {
                    abandon(player, data, "Hulk cannot get there. Later.");
                    return false;
                }
                // Roam's progress tracking resets only when the goal moves by more than one block,
                // so a steady goal keeps its path.
                if (roam.goal == null || roam.goal.method_1025(door) > 1.0) {
                    roam.closest = Double.MAX_VALUE;
                    roam.progressAge = st.age;
                    roam.path = null;
                    roam.stuck = 0;
                }
                roam.goal = door;
                roam.intention = "lair";
                roam.watching = null;
                roam.restUntil = 0;
                roam.until = st.age + 200;
                // Returns false so the roaming code walks toward roam.goal itself during WALK.
                return false;
            }
            case DIG -> {
                // Stand behind the slice being dug and look at it.
                int depth = Math.min(b.step - 2, 7);
                steer(player, st, class_243.method_24955(b.site.at(Math.max(U0, depth), 0, 0)),
                      class_243.method_24953(b.site.at(b.step, 0, 1)));
                if (st.age < b.next) {
                    return true;
                }
                // Step 0 carves u = -1, so the twelve steps 0 to 11 clear slices -1 to 10, each 13
                // ages apart.
                carve(player, level, b, b.step - 1);
                b.step++;
                b.next = st.age + 13;
                // After the increment, a line is spoken at steps 1, 5 and 9, i.e. after carving u
                // = -1, 3 and 7.
                if (b.step % 4 == 1) {
                    String[] lines = b.mound ? PILE_LINES : DIG_LINES;
                    HulkCharacter.line(player, lines[player.method_6051().method_43048(lines.length)]);
                }
                if (b.step > 11) {
                    b.phase = FURNISH;
                    b.step = 0;
                    b.next = st.age + 16;
                }
                return true;
            }
            case FURNISH -> {
                // Stands at the cave's middle and looks toward u = 8, where step 1 places
                // furniture.
                steer(player, st, class_243.method_24955(b.site.at(4, 0, 0)),
                      class_243.method_24953(b.site.at(8, 0, 1)));
                if (st.age < b.next) {
                    return true;
                }
                // Three furnishing steps 0, 1 and 2, each 22 ages apart.
                furnish(player, level, b.site, b.step);
                b.step++;
                b.next = st.age + 22;
                if (b.step > 2) {
                    // The site is written again just before finish() sets DONE, so home() and the
                    // plaque code read this site.
                    data.method_10544("Pos", b.site.entrance().method_10063());
                    data.method_10569("Dir", b.site.in().method_10161());
                    data.method_10582("Dim", player.method_37908().method_27983().method_29177().toString());
                    finish(player, data);
                    BUILDS.remove(player.method_5667());
                }
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * A landing point at most budget blocks toward the door, on the ground
     * there; the door itself when it is that close.
     */
    static class_243 hop(class_3222 player, class_243 door, double budget) {
        // y is dropped, so budget limits only horizontal distance.
        class_243 dir = door.method_1020(player.method_19538()).method_18805(1.0, 0.0, 1.0);
        double len = dir.method_1033();
        if (len <= budget) {
            return door;
        }
        // For example, a door 50 blocks away with a budget of 22 gives a point 22 blocks along the
        // line to the door.
        class_243 stance = player.method_19538().method_1019(dir.method_1021(budget / len));
        class_3218 level = player.method_51469();
        int x = class_3532.method_15357(stance.field_1352);
        int z = class_3532.method_15357(stance.field_1350);
        // Ground is looked for within 10 blocks of the player's height; failing that, the
        // heightmap top is used.
        int y = ground(level, x, z, player.method_31478(), 10);
        if (y == Integer.MIN_VALUE) {
            y = level.method_8624(class_2902.class_2903.field_13203, x, z);
        }
        return new class_243(x + 0.5, y, z + 0.5);
    }

    /**
     * Launch the player at the target. Horizontal speed is solved for the air
     * drag, and the vertical speed is found by bisection so the arc reaches the
     * target height.
     */
    static void leap(class_3222 player, class_243 target) {
        // range is the horizontal length; the direction below divides x and z by it.
        class_243 delta = target.method_1020(player.method_19538());
        double gravity = 0.08;
        double range = delta.method_37267();
        if (range < 0.5) {
            return;
        }
        // Flight time is range * 1.2 clamped to 12..34 ticks; for example, range 20 gives 24.
        int airTicks = (int) class_3532.method_15350(range * 1.2, 12.0, 34.0);
        double drag = 0.91;
        // Horizontal speed shrinks by 0.91 each tick, so distance flown is run * (1 - 0.91^n) / (1
        // - 0.91); solving for run with range 20 and n = 24 gives about 20 * 0.09 / 0.896 = 2.0
        // per tick.
        double run = range * (1.0 - drag) / (1.0 - Math.pow(drag, airTicks));
        double lo = 0.0;
        double hi = 3.0;
        double lift = 1.0;
        // Thirty halvings of the range 0..3: each try simulates height with gravity 0.08 and a
        // 0.98 drag and keeps the half where the height after airTicks reaches delta.y + 0.6.
        for (int tries = 0; tries < 30; tries++) {
            lift = (lo + hi) / 2.0;
            double y = 0.0;
            double v = lift;
            for (int t = 0; t < airTicks; t++) {
                y += v;
                v = (v - gravity) * 0.98;
            }
            if (y < delta.field_1351 + 0.6) {
                lo = lift;
            } else {
                hi = lift;
            }
        }
        // Normalised horizontal direction; run scales it, and lift is the bisection result.
        class_243 dir = new class_243(delta.field_1352 / range, 0.0, delta.field_1350 / range);
        player.method_18800(dir.field_1352 * run, lift, dir.field_1350 * run);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        player.field_13987.method_14364(new class_2743(player));
        player.method_37908().method_8396(null, player.method_24515(), TalveVik.STOMP_IMPACT.get(),
                class_3419.field_15248, 0.9F, 1.1F);
        HulkCharacter.line(player, "Hulk JUMPS!");
    }

    /**
     * Clears the in-memory build and resets the stage to NONE, so the next attempt searches
     * afresh, after a 6000-clock wait.
     */
    static void abandon(class_3222 player, class_2487 data, String say) {
        BUILDS.remove(player.method_5667());
        data.method_10569("Stage", STAGE_NONE);
        data.method_10544("NextTry", HulkLife.clock(player) + 6000L);
        HulkEgo.say(player, say);
    }

    /** Walk toward goal while looking at watch, turning a little each tick. */
    static void steer(class_3222 player, HulkLife.State st, class_243 goal, class_243 watch) {
        // path is how far there is still to walk; eye is the look vector from the eyes to watch.
        class_243 path = goal.method_1020(player.method_19538());
        double dist = path.method_37267();
        class_243 eye = watch.method_1020(player.method_33571());
        // Face the route while there is somewhere to walk, otherwise the target.
        float yaw = dist > 0.6 ? (float) Math.toDegrees(Math.atan2(-path.field_1352, path.field_1350))
                : (float) Math.toDegrees(Math.atan2(-eye.field_1352, eye.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(eye.field_1351, eye.method_37267()));
        // Yaw turns at most 12 degrees and pitch at most 4 per call, so Hulk swings round over
        // several calls.
        st.yaw = class_3532.method_15388(st.yaw, yaw, 12.0F);
        st.pitch = class_3532.method_15348(st.pitch, pitch, 4.0F);
        // Only walk once roughly facing the way.
        st.forward = dist > 0.6 && Math.abs(class_3532.method_15393(yaw - st.yaw)) < 40.0F ? 0.35F : 0.0F;
        st.jump = false;
        player.method_36456(st.yaw);
        player.method_36457(st.pitch);
        player.method_5847(st.yaw);
    }

    // ========================================================================
    // THE BITE
    // ========================================================================

    static final Map<UUID, Build> BUILDS = new HashMap<>();

    /** One lair being built. */
    static final class Build {
        final Site site;
        /**
         * Fixed at creation from open(); selects piling in carve() and the line sets.
         */
        final boolean mound;
        int phase;
        int step;
        int next;
        int walked;
        int since;
        int leaps;
        int hopped;
        double best = Double.MAX_VALUE;

        Build(Site site, boolean mound) {
            this.site = site;
            this.mound = mound;
        }
    }

    /**
     * Clears one slice of the cave at depth u. On a mound, also piles rock on
     * the open shell cells of this slice and the next.
     */
    static void carve(class_3222 player, class_3218 level, Build b, int u) {
        // Up to 40 removed blocks are remembered for the debris effect.
        List<Long> facesPos = new ArrayList<>();
        // Kept in step with facesPos: the same index holds the removed block's state id.
        List<Integer> facesState = new ArrayList<>();
        // y starts at 0 because slices are never carved below the floor.
        for (int v = V0; v <= V1; v++) {
            for (int y = 0; y <= Y1; y++) {
                if (!inside(u, v, y)) {
                    continue;
                }
                class_2338 p = b.site.at(u, v, y);
                class_2680 was = level.method_8320(p);
                // Air needs no work, and non-natural blocks are left standing inside the cave.
                if (was.method_26215() || !natural(was)) {
                    continue;
                }
                if (facesPos.size() < 40) {
                    facesPos.add(p.method_10063());
                    facesState.add(class_2248.method_9507(was));
                }
                // Set to that block's default state; the debris lists are filled before this, so
                // they record the block that was there.
                level.method_8652(p, class_2246.field_10124.method_9564(), 3);
            }
        }
        int shell = 0;
        if (b.mound) {
            // Seeded by site and slice so the pile looks the same every time.
            class_5819 rng = class_5819.method_43049(b.site.entrance().method_10063() * 17L + u);
            for (int du = 0; du <= 1; du++) {
                int columnU = u + du;
                // Columns beyond the build box are skipped, since shell() is false there anyway.
                if (columnU < U0 || columnU > U1) {
                    continue;
                }
                for (int v = V0; v <= V1; v++) {
                    for (int y = 0; y <= Y1; y++) {
                        if (!shell(columnU, v, y)) {
                            continue;
                        }
                        class_2338 p = b.site.at(columnU, v, y);
                        class_2680 s = level.method_8320(p);
                        // Existing rock stays, and cells holding fluid or a block entity are never
                        // built over.
                        if (solid(s) || !natural(s)) {
                            continue;
                        }
                        level.method_8652(p, pile(rng, columnU, v, y), 3);
                        shell++;
                    }
                }
            }
        }
        // Sounds and debris come from the middle of the slice at y = 1.
        class_243 eye = class_243.method_24953(b.site.at(u, 0, 1));
        // Alternate the gesture from slice to slice.
        HulkGestures.play(player, (u & 1) == 0 ? G_RIGHT : G_LEFT, 1.0F, 12);
        level.method_43128(null, eye.field_1352, eye.field_1351, eye.field_1350, TalveVik.PUNCH_IMPACT.get(),
                class_3419.field_15248, 0.9F, 0.8F + player.method_6051().method_43057() * 0.2F);
        // The extra sound plays only when this slice piled at least one block.
        if (shell > 0) {
            level.method_43128(null, eye.field_1352, eye.field_1351, eye.field_1350, class_3417.field_14574,
                    class_3419.field_15245, 1.3F, 0.6F + player.method_6051().method_43057() * 0.15F);
        }
        if (!facesPos.isEmpty()) {
            level.method_43128(null, eye.field_1352, eye.field_1351, eye.field_1350, class_3417.field_15026,
                    class_3419.field_15245, 1.2F, 0.7F);
            // Debris gets a direction opposite to in, i.e. out toward the door.
            JuggernautMoves.debris(player, eye, facesPos, facesState,
                   class_243.method_24954(b.site.in().method_10153().method_10163()), 1.1F);
        }
    }

    /** Rock for the mound shell: one mix on the exposed top from y=2 up, another elsewhere. */
    static class_2680 pile(class_5819 rng, int u, int v, int y) {
        // A cell counts as outside when the one above is neither wall nor carved, i.e. it is the
        // top surface.
        boolean outside = !shell(u, v, y + 1) && !inside(u, v, y + 1);
        if (outside && y >= 2) {
            // Top surface from y = 2 up: 5 in 10 the first block, 3 in 10 the second, 2 in 10 the
            // third.
            int r = rng.method_43048(10);
            return r < 5 ? class_2246.field_28681.method_9564()
                    : r < 8 ? class_2246.field_9989.method_9564() : class_2246.field_10253.method_9564();
        }
        // Everywhere else: 7, 4, 3, 3 and 3 in 20 across the five choices.
        int r = rng.method_43048(20);
        return r < 7 ? class_2246.field_10445.method_9564()
                : r < 11 ? class_2246.field_10340.method_9564()
                : r < 14 ? class_2246.field_9989.method_9564()
                : r < 17 ? class_2246.field_10115.method_9564() : class_2246.field_27165.method_9564();
    }

    /** Rock for patching the cave walls. */
    static class_2680 rough(class_5819 rng) {
        // Patch mix: 9, 4, 3 and 4 in 20.
        int r = rng.method_43048(20);
        return r < 9 ? class_2246.field_10445.method_9564() : r < 13 ? class_2246.field_9989.method_9564()
                : r < 16 ? class_2246.field_10115.method_9564() : class_2246.field_27165.method_9564();
    }

    // ========================================================================
    // FURNISHING, in three steps: floor and walls, furniture, lights.
    // ========================================================================

    static void furnish(class_3222 player, class_3218 level, Site s, int step) {
        // Seeded by site and step, with a different multiplier than carve(), so a repeated step on
        // the same site lays the same pattern.
        class_5819 rng = class_5819.method_43049(s.entrance().method_10063() * 31L + step);
        if (step == 0) {
            // Step 0 covers the whole box: it paves the floor, fills gaps in the wall, and clears
            // anything left in the carved space.
            for (int u = U0; u <= U1; u++) {
                for (int v = V0; v <= V1; v++) {
                    for (int y = Y0; y <= Y1; y++) {
                        class_2338 p = s.at(u, v, y);
                        // The floor under the carved space.
                        if (y == Y0 && inside(u, v, 0)) {
                            // Floor mix: 6 in 10 the first block, then 2 and 2 in 10.
                            int roll = rng.method_43048(10);
                            level.method_8652(p,
                                    (roll < 6 ? class_2246.field_10253 : roll < 8
                                            ? class_2246.field_28685 : class_2246.field_28681)
                                            .method_9564(),
                                    3);
                            // Floor cells skip the shell patch below, so the paving is not
                            // overwritten with wall rock.
                            continue;
                        }
                        if (shell(u, v, y) && !solid(level.method_8320(p))) {
                            level.method_8652(p, rough(rng), 3);
                        }
                        // Unlike carve(), this clears any non-air block in the carved space,
                        // natural or not.
                        if (inside(u, v, y) && !level.method_8320(p).method_26215()) {
                            level.method_8652(p, class_2246.field_10124.method_9564(), 3);
                        }
                    }
                }
            }
            HulkGestures.play(player, G_RIGHT, 1.0F, 14);
        }
        if (step == 1) {
            // Step 1 sets these four floor cells without checking that they are carved.
            for (int[] cell : new int[][] {{6, -3}, {7, -3}, {6, -2}, {7, -2}}) {
                level.method_8652(s.at(cell[0], cell[1], 0), class_2246.field_10359.method_9564(), 3);
            }
            for (int[] cell : new int[][] {{5, -3}, {5, -2}, {6, -1}, {7, -1}, {8, -3}}) {
                // These five cells are set only where the floor is carved.
                if (inside(cell[0], cell[1], 0)) {
                    level.method_8652(s.at(cell[0], cell[1], 0), class_2246.field_28680.method_9564(), 3);
                }
            }
            // The block at (8, 0) gets its facing property set to in.
            level.method_8652(s.at(8, 0, 0),
                    class_2246.field_10392.method_9564().method_11657(class_2510.field_11571, s.in()), 3);
            level.method_8652(s.at(8, -1, 0), class_2246.field_9990.method_9564(), 3);
            level.method_8652(s.at(8, 1, 0), class_2246.field_9990.method_9564(), 3);
            HulkGestures.play(player, G_PRESENT, 1.0F, 20);
        }
        if (step == 2) {
            // One block on the ceiling above each of these columns.
            for (int[] cell : new int[][] {{2, 0}, {5, -2}, {5, 2}, {8, 0}}) {
                // Climbs while the cell above is still carved, up to 7, and places the block just
                // above the top; for column (2, 0) the top carved cell is y = 3, so the block goes
                // at y = 4.
                int openY = 0;
                while (openY < 7 && inside(cell[0], cell[1], openY + 1)) {
                    openY++;
                }
                level.method_8652(s.at(cell[0], cell[1], openY + 1), class_2246.field_22122.method_9564(), 3);
            }
            // Random wall growth on air cells next to a sturdy horizontal face.
            for (int attempt = 0; attempt < 40; attempt++) {
                int u = 1 + rng.method_43048(8);
                int v = -4 + rng.method_43048(9);
                int y = 1 + rng.method_43048(3);
                if (!inside(u, v, y)) {
                    continue;
                }
                class_2338 p = s.at(u, v, y);
                if (!level.method_8320(p).method_26215()) {
                    continue;
                }
                // The first neighbour in set order that is solid with a sturdy face toward p gets
                // the property for that side set true.
                for (class_2350 d : class_2350.class_2353.field_11062) {
                    class_2338 q = p.method_10093(d);
                    if (solid(level.method_8320(q))
                            && level.method_8320(q).method_26206(level, q, d.method_10153())) {
                        level.method_8652(p,
                                class_2246.field_28411.method_9564().method_11657(class_5778.method_33374(d), true), 3);
                        break;
                    }
                }
            }
        }
        // Both sounds play at every furnishing step, from cell (5, 0, 0).
        class_243 eye = class_243.method_24953(s.at(5, 0, 0));
        level.method_43128(null, eye.field_1352, eye.field_1351, eye.field_1350, class_3417.field_14574,
                class_3419.field_15245, 1.4F, 0.6F);
        level.method_43128(null, eye.field_1352, eye.field_1351, eye.field_1350, TalveVik.STOMP_IMPACT.get(),
                class_3419.field_15248, 0.6F, 1.2F);
    }

    /**
     * Gesture ids passed to HulkGestures.play.
     */
    private static final int G_RIGHT = 12, G_LEFT = 8, G_PRESENT = 11;

    // ========================================================================
    // FINISHING
    // ========================================================================

    static void finish(class_3222 player, class_2487 data) {
        // Stage DONE is what has() and home() test; finish() also raises Trust by 3 and records
        // the milestone, memory and journal entry.
        data.method_10569("Stage", STAGE_DONE);
        HulkEgo.say(player, "Hulk's place. Hulk's CAVE. Nobody comes in without asking.");
        HulkMilestones.add(player, "Hulk dug his own cave in a hill. Hulk's place.");
        HulkEgo.data(player).method_10582("Memory", "Hulk built his own place, and puny one let him.");
        HulkEgo.change(HulkEgo.data(player), "Trust", 3.0F);
        HulkJournal.lair(player);
    }

    /** Near home and out of combat: Hulk calms down, and now and then says so. */
    static void rest(class_3222 player, HulkLife.State st, HulkFreeRoam roam) {
        // Only within 8 blocks (squared 64) of home, in this dimension.
        class_243 home = home(player);
        if (home == null || player.method_19538().method_1025(home) > 64.0) {
            return;
        }
        // Acts once every 20 ages and only when 200 clock units have passed since the last combat;
        // the line plays on ages divisible by 600, which are also divisible by 20.
        if (st.age % 20 != 0 || HulkLife.clock(player) - st.lastCombat < 200L) {
            return;
        }
        class_2487 data = HulkEgo.data(player);
        HulkEgo.change(data, "Fatigue", -0.3F);
        HulkEgo.change(data, "Anger", -0.35F);
        HulkEgo.change(data, "Trust", 0.02F);
        if (st.age % 600 == 0) {
            roam.voice(player, st, player.method_6051().method_43056() ? "Hulk's place. Quiet here."
                    : "Hulk likes it here.");
        }
    }


    // ========================================================================
    // THE ASK
    // ========================================================================

    static boolean busy(class_3222 player) {
        // True while a build or a search runs, or while an ask waits for free() to consume it.
        return BUILDS.containsKey(player.method_5667()) || SEARCHES.containsKey(player.method_5667())
                || data(player).method_10577("Asked");
    }


    /** Where the cave is, as a point to walk to, or null. */
    static class_243 homeGoal(class_3222 player) {
        // Same value as home(): null when there is no finished lair in this dimension.
        class_243 h = home(player);
        return h == null ? null : h;
    }

    /** The player asked Hulk to build his place. */
    static void asked(class_3222 player, HulkLife.State st) {
        class_243 home = home(player);
        // 40000 is 200 blocks squared; a lair in another dimension or farther away is dropped for
        // a new one, while Counts and Pending are kept.
        if (has(player) && (home == null || player.method_19538().method_1025(home) > 40000.0)) {
            var data = data(player);
            data.method_10569("Stage", STAGE_NONE);
            BUILDS.remove(player.method_5667());
            SEARCHES.remove(player.method_5667());
            data.method_10556("Asked", true);
            // NextTry 0 clears any wait, so free() can start as soon as it runs.
            data.method_10544("NextTry", 0L);
            HulkConversation.reply(player,
                    "",
                    st.mode == 3 ? "Old cave too far. Hulk makes a new place here!"
                            : "Old cave far away. Give Hulk a turn. Hulk makes a new one here.");
            return;
        }

        if (has(player)) {
            // Mode value 3 here makes the roam suggest going home instead of replying.
            if (st.mode == 3) {
                HulkFreeRoam.suggest(player, "home");
            } else {
                HulkConversation.reply(player, "",
                        "Hulk's cave is there. Give Hulk a turn, Hulk goes home.");
            }
            return;
        }

        // Already searching or building
        if (BUILDS.containsKey(player.method_5667()) || SEARCHES.containsKey(player.method_5667())) {
            HulkConversation.reply(player, "", "Hulk is ON it. Watch.", "Already building! Patience, puny one.");
            return;
        }

        if (!buildable(player.method_51469())) {
            HulkConversation.reply(player, "", "Not here. Hulk builds his place in the real world.",
                    "No home here. This place is wrong.");
            return;
        }

        if (st.mode == 3) {
            // Only marks the ask; free() acts on it on a later call.
            data(player).method_10556("Asked", true);
            data(player).method_10544("NextTry", 0L);
            HulkConversation.reply(player, "", "Yes! Hulk builds a place. Hulk finds good rock.",
                    "A cave! Yes! Hulk goes find a spot.", "Hulk's own place. YES. Hulk looks now.");
            return;
        }

        data(player).method_10556("Asked", true);
        data(player).method_10544("NextTry", 0L);
        // Marks the ask, then in mode 0 tries to start free roaming at once; if that fails, the
        // ask waits in the saved data.
        if (TalveVik.active(player) && (st.mode == 0)) {
            if (HulkFreeRoam.start(player)) {
                return;
            }
        }

        if (!TalveVik.active(player)) {
            HulkConversation.reply(player, "", "Hulk wants his own place. Give Hulk a turn. Hulk builds it.",
                    "Let Hulk out. Then Hulk builds his cave.");
        }
    }

    // ========================================================================
    // THE WALL
    // ========================================================================

    /**
     * Counts a trophy. The first of a kind is queued for the wall (at most ten
     * waiting); repeats update the count on a plaque already up.
     */
    static void trophy(class_3222 player, String key, String title, String detail, class_1799 item, String figure) {
        // Without power nothing is counted, not even repeats.
        if (!HulkLife.hasPower(player)) {
            return;
        }
        class_2487 data = data(player);
        class_2487 counts = data.method_10562("Counts");
        // Counts are kept per key across the whole lair data, whether or not a plaque shows them.
        int count = counts.method_10550(key) + 1;
        counts.method_10569(key, count);
        // Stored back under the same key so the updated compound is the one saved.
        data.method_10566("Counts", counts);
        // A key counted before is never queued again, so a first occurrence skipped because the
        // queue was full is not retried later.
        if (count > 1) {
            update(player, key, count);
            return;
        }
        class_2499 pending = data.method_10554("Pending", 10);
        // The queue cap of ten matches the number of SLOTS.
        if (pending.size() >= 10) {
            return;
        }
        class_2487 entry = new class_2487();
        entry.method_10582("Key", key);
        entry.method_10582("Title", title);
        entry.method_10582("Detail", detail);
        entry.method_10582("Figure", figure);
        entry.method_10569("Day", HulkJournal.day(player));
        if (!item.method_7960()) {
            // The item is saved only when non-empty; tick() reads a missing Item as an empty
            // stack.
            entry.method_10566("Item", item.method_7953(new class_2487()));
        }
        pending.add(entry);
        data.method_10566("Pending", pending);
    }

    /** Sets the count on any loaded plaque with this key. */
    static void update(class_3222 player, String key, int count) {
        // Only while the lair is finished and in this dimension.
        if (home(player) == null) {
            return;
        }
        Site site = site(data(player));
        for (int[] slot : SLOTS) {
            class_2338 p = site.at(slot[0], slot[1], 0);
            // Only loaded slot positions are checked; a plaque placed later takes its count from
            // Counts in tick().
            if (player.method_37908().method_22340(p)
                    && player.method_37908().method_8321(p) instanceof Trophy t && t.key.equals(key)) {
                t.count = count;
                t.changed();
            }
        }
    }

    static void collar(class_3222 player) {
        // A fixed key, so the collar plaque appears once and later collars only raise its count.
        trophy(player, "collar", "Suppressor collar",
                "Torn off in the army's gamma base.", new class_1799(COLLAR_ITEM.get()), "");
    }

    static void tank(class_3222 player) {
        // Fixed key with an empty item; the figure string is the only thing shown.
        trophy(player, "tank", "M1 Abrams", "Hulk crumpled it like a can.", class_1799.field_8037,
                "talvevik:army_tank");
    }

    static void army(class_3222 player) {
        // Fixed key with an empty item and no figure.
        trophy(player, "army", "U.S. Army helmet", "The whole raid ran. This one stayed.",
                class_1799.field_8037, "");
    }

    /**
     * A player as their head, a few mobs as a matching item, anything else as
     * the entity's registry id for the renderer.
     */
    static void enemy(class_3222 player, class_1309 dead, String key, String title, String detail) {
        // Exactly one of display and entity is filled in; an empty display and an empty figure are
        // the defaults passed on.
        class_1799 display = class_1799.field_8037;
        String entity = "";
        if (dead instanceof class_1657 target) {
            display = new class_1799(class_1802.field_8575);
            // The stack's tag gets SkullOwner set to the dead player's profile name.
            display.method_7948().method_10582("SkullOwner", target.method_7334().getName());
        } else if (dead.method_5864() == class_1299.field_6051) {
            display = new class_1799(class_1802.field_8470);
        } else if (dead.method_5864() == class_1299.field_6137) {
            display = new class_1799(class_1802.field_8398);
        } else if (dead.method_5864() == class_1299.field_6076) {
            display = new class_1799(class_1802.field_8791);
        } else if (dead.method_5864() == class_1299.field_6046) {
            display = new class_1799(class_1802.field_8681);
        } else if (dead.method_5864() == class_1299.field_22281) {
            display = new class_1799(class_1802.field_41304);
        } else if (dead.method_5864() == class_1299.field_6116) {
            display = new class_1799(class_1802.field_8712);
        } else {
            // Other types are passed as their registry id string in the figure field.
            entity = ForgeRegistries.ENTITY_TYPES.getKey(dead.method_5864()).toString();
        }
        trophy(player, key, title, detail, display, entity);
    }

    /** A trophy for something that hurt Banner: keyed per player, or per entity type. */
    static void revenge(class_3222 player, class_1309 dead, String title) {
        // Players are keyed by UUID, so each gets a plaque of their own; other entities are keyed
        // by type, so all of one type share a plaque and a count.
        String key = dead instanceof class_1657 ? "player:" + dead.method_5667()
                : "grudge:" + ForgeRegistries.ENTITY_TYPES.getKey(dead.method_5864());
        enemy(player, dead, key, title, "It hurt Banner. Hulk did not forget.");
    }

    static void boss(class_3222 player, class_1309 dead) {
        // Keyed by type; the title is the entity's name string at the time of death.
        enemy(player, dead, "boss:" + ForgeRegistries.ENTITY_TYPES.getKey(dead.method_5864()),
                dead.method_5477().getString(), "Big fight. Hulk won.");
    }

    // ========================================================================
    // REDELIVERY
    // ========================================================================

    /**
     * Every 30 ticks: Hulk may ask for a lair once a day, and near home he puts
     * the next pending trophy into a free wall slot.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs at the END phase for server players only, on ticks where tick count plus entity id
        // is a multiple of 30, which spreads players over different ticks.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof class_3222 player)
                || ((player.field_6012 + player.method_5628()) % 30) != 0 || !HulkLife.hasPower(player)) {
            return;
        }
        class_2487 data = data(player);
        // Exactly one of the every-30 checks lands in the first 30 ticks of each 600-tick window;
        // for example, with id 7 it is tick 23, since 23 + 7 = 30.
        if (data.method_10550("Stage") == STAGE_NONE && TalveVik.active(player)
                && (HulkLife.mode(player) == 0) && ((player.field_6012 % 600) < 30)) {
            int day = HulkJournal.day(player);
            var ego = HulkEgo.data(player);
            // AskedDay limits the ask to one per journal day, on top of Trust of at least 45,
            // Anger below 50, safety, and 600 clock units since combat.
            if (data.method_10550("AskedDay") != day && (ego.method_10583("Trust") >= 45.0F)
                    && (ego.method_10583("Anger") < 50.0F)
                    && (HulkCharacter.safe(player))
                    && HulkLife.clock(player) - HulkLife.obtain(player).lastCombat > 600L) {
                data.method_10569("AskedDay", day);
                data.method_10556("Asked", true);
                data.method_10544("NextTry", 0L);
                HulkEgo.say(player,
                        "Hulk wants a place of his own. A cave. Give Hulk a turn and Hulk builds it.");
            }
        }

        // Pending is a list of compounds with the trophy fields written by trophy().
        class_2499 pending = data.method_10554("Pending", 10);
        if (pending.isEmpty() || !TalveVik.active(player) || (HulkLife.berserk(player))) {
            return;
        }
        class_243 home = home(player);
        // Within 9 blocks (squared 81) of the cave's middle.
        if (home == null || player.method_19538().method_1025(home) > 81.0) {
            return;
        }

        Site s = site(data);
        class_3218 level = player.method_51469();
        // A slot already holding a plaque is neither air nor that block, so placed plaques are
        // never replaced.
        for (int[] slot : SLOTS) {
            class_2338 p = s.at(slot[0], slot[1], 0);
            class_2680 at = level.method_8320(p);
            // Only air or this block may be replaced by a plaque.
            if (!at.method_26215() && !at.method_27852(class_2246.field_28680)) {
                continue;
            }
            // Takes the head of the queue and stores the shortened list right away.
            class_2487 pr = (class_2487) pending.method_10536(0);
            data.method_10566("Pending", pending);

            // Face the plaque toward the middle of the cave.
            class_243 inward = class_243.method_24953(s.at(4, 0, 0)).method_1020(class_243.method_24953(p));
            // The facing is the direction nearest the flat vector to the middle; from slot (2, -3)
            // that vector is +2 along u and +3 along v, so the plaque faces the site's right.
            level.method_8652(p, TROPHY.get().method_9564()
                    .method_11657(Pedestal.FACING,
                            class_2350.method_10142(inward.field_1352, 0.0, inward.field_1350)), 3);
            // Fields are copied from the queue entry; count comes from Counts, so repeats that
            // happened before placement show at once, with a floor of 1.
            if (level.method_8321(p) instanceof Trophy t) {
                t.key = pr.method_10558("Key");
                t.title = pr.method_10558("Title");
                t.detail = pr.method_10558("Detail");
                t.figure = pr.method_10558("Figure");
                t.day = pr.method_10550("Day");
                t.count = Math.max(1, data.method_10562("Counts").method_10550(t.key));
                t.item = pr.method_10545("Item") ? class_1799.method_7915(pr.method_10562("Item"))
                        : class_1799.field_8037;
                t.changed();
            }

            level.method_8396(null, p, class_3417.field_14574, class_3419.field_15245, 1.2F, 0.7F);
            HulkGestures.play(player, G_PRESENT, 1.0F, 24);
            HulkCharacter.line(player, KEEP[player.method_6051().method_43048(KEEP.length)]);
            HulkJournal.trophy(player, pr.method_10558("Title"));
            // At most one plaque is placed per call.
            return;
        }
        // No free slot: the pending trophy is dropped.
        pending.method_10536(0);
        // Reached only when every slot is taken, so each such call drops one queued trophy.
        data.method_10566("Pending", pending);
        HulkCharacter.line(player, "No more room. Hulk keeps the best ones.");
    }

    /**
     * DIG_LINES for a dug cave and PILE_LINES for a mound, one picked at random on every fourth
     * slice.
     */
    static final String[] DIG_LINES = {
            "Hulk digs.", "Hulk's place goes HERE.", "Rock is soft. Hulk is strong."
    };
    static final String[] PILE_LINES = {
            "No hill here? Hulk MAKES a hill.", "Hulk stacks big rocks.", "Walls. Strong walls.",
            "Hulk piles stone. Hulk's hill."
    };
    /**
     * Spoken when a plaque goes up.
     */
    static final String[] KEEP = {"Hulk keeps this.", "This goes in Hulk's cave.", "Look. Hulk won this."
    };

    // ========================================================================
    // LIFECYCLE
    // ========================================================================

    static void forget(UUID id) {
        // Drops only the in-memory search and build; the saved stage stays, so a PLANNED site is
        // checked again and reused later.
        SEARCHES.remove(id);
        BUILDS.remove(id);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // A logged-out player's search and build are dropped from memory.
        forget(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void travel(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A search or build stays bound to its old dimension, so both are dropped.
        forget(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clears every player's in-memory work at once.
        SEARCHES.clear();
        BUILDS.clear();
    }

    /** The lair data survives respawning. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone clone) {
        // Only when the old player had lair data; the new player's entry under KEY is replaced
        // with the copy from method_10553.
        if (clone.getOriginal().getPersistentData().method_10545(KEY)) {
            clone.getEntity().getPersistentData().method_10566(KEY,
                    clone.getOriginal().getPersistentData().method_10562(KEY).method_10553());
        }
    }

    /**
     * Attaches the three deferred registers to the given bus; TROPHY, the items and TROPHY_TYPE
     * resolve only after this.
     */
    static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TYPES.register(bus);
    }

    // ========================================================================
    // THE TROPHY
    // ========================================================================

    /** One piece of the wall: a plaque on a short stand. */
    public static final class Pedestal extends class_2237 {
        /**
         * Declared in method_9515, which tick() and method_9605 need in order to set it.
         */
        public static final class_2753 FACING = class_2741.field_12481;
        /**
         * A box from 2 to 14 across and 0 to 8 high, in sixteenths of a block.
         */
        static final class_265 SHAPE = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 8.0, 14.0);

        Pedestal(class_4970.class_2251 p) {
            super(p);
            // Default state with FACING set to one fixed direction.
            method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
            // Registers FACING on the state builder; without it, every method_11657(FACING, ...)
            // call on this block's states fails.
            b.method_11667(FACING);
        }

        @Override
        public class_2464 method_9604(class_2680 state) {
            return class_2464.field_11458;
        }

        @Override
        public class_265 method_9530(class_2680 s, class_1922 w, class_2338 p, class_3726 c) {
            // The same box for every state and facing.
            return SHAPE;
        }

        @Override
        public class_2586 method_10123(class_2338 pos, class_2680 state) {
            // Every plaque block gets a fresh Trophy with empty fields until tick() or a load
            // fills them.
            return new Trophy(pos, state);
        }

        @Override
        public class_2680 method_9605(class_1750 ctx) {
            // Faces opposite to the direction reported by the placement context.
            return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
        }
    }

    /** What the plaque shows, persisted and synced to clients. */
    public static final class Trophy extends class_2586 {
        /**
         * Empty strings, count 1 and an empty item are what a plaque shows before tick() or
         * loading fills it.
         */
        public String key = "";
        public String title = "";
        public String detail = "";
        public String figure = "";
        public int day;
        public int count = 1;
        public class_1799 item = class_1799.field_8037;

        public Trophy(class_2338 pos, class_2680 state) {
            super(TROPHY_TYPE.get(), pos, state);
        }

        @Override
        protected void method_11007(class_2487 t) {
            // Saved through write(), the same field set that method_16887 sends.
            super.method_11007(t);
            write(t);
        }

        @Override
        public void method_11014(class_2487 t) {
            super.method_11014(t);
            key = t.method_10558("Key");
            title = t.method_10558("Title");
            detail = t.method_10558("Detail");
            figure = t.method_10558("Figure");
            day = t.method_10550("Day");
            // A missing or zero Count loads as 1.
            count = Math.max(1, t.method_10550("Count"));
            // An absent Item key, which write() leaves out for an empty stack, gives an empty
            // stack back.
            item = t.method_10545("Item") ? class_1799.method_7915(t.method_10562("Item")) : class_1799.field_8037;
        }

        /**
         * Shared by saving and by method_16887; keys must match what method_11014 reads.
         */
        void write(class_2487 t) {
            t.method_10582("Key", key);
            t.method_10582("Title", title);
            t.method_10582("Detail", detail);
            t.method_10582("Figure", figure);
            t.method_10569("Day", day);
            t.method_10569("Count", count);
            if (!item.method_7960()) {
                t.method_10566("Item", item.method_7953(new class_2487()));
            }
        }

        @Override
        public class_2487 method_16887() {
            class_2487 t = new class_2487();
            write(t);
            return t;
        }

        @Override
        public class_2596<class_2602> method_38235() {
            // The packet is built from this block entity and carries method_16887's data.
            return class_2622.method_38585(this);
        }

        void changed() {
            // Marks the block entity as changed, then notifies the level with the same old and new
            // state so the change is sent out; the level is null before the block entity is
            // placed.
            method_5431();
            if (field_11863 != null) {
                field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
            }
        }

        public class_238 getRenderBoundingBox() {
            // Grown around the block by 0.6 on x and z and 1.0 on y.
            return new class_238(field_11867).method_1009(0.6, 1.0, 0.6);
        }
    }


}
