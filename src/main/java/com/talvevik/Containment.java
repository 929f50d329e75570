/*
 * Describes a fixed three-room containment complex as a function from relative coordinates to
 * states, and registers the blocks, sounds and seat entity that the layout and its users need. The
 * registered objects exist only after register(bus) has attached the three deferred registers.
 * at() finds the nearest room by Chebyshev distance and hands each point to interior(), inner() or
 * floor(), which call the per-room builders. slice() writes one z-row of that result at an origin.
 * finish() then reconnects the field_10576 blocks against their placed neighbours and puts up
 * signs, so it must run after every slice is in place.
 */
package com.talvevik;

import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1767;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2426;
import net.minecraft.class_243;
import net.minecraft.class_2482;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2510;
import net.minecraft.class_2551;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2604;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_2771;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3620;
import net.minecraft.class_3708;
import net.minecraft.class_3715;
import net.minecraft.class_3749;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_5556;
import net.minecraft.class_6089;
import net.minecraft.class_7924;
import net.minecraft.class_8242;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class Containment {

    private Containment() {
    }

    /** A region of the complex. Its interior spans y = 0..top. */
    record Room(int x0, int x1, int top, int z0, int z1) {

        /**
         * All bounds are inclusive, and the floor of every room's interior is at y = 0.
         */
        boolean inside(int x, int y, int z) {
            return x >= x0 && x <= x1 && y >= 0 && y <= top && z >= z0 && z <= z1;
        }

        /** Chebyshev distance to the room: 0 inside, 1 the inner shell, 2 the outer shell. */
        int distance(int x, int y, int z) {
            // Each axis gives a positive gap only when the point lies beyond that face, and the
            // trailing 0 clamps points inside to 0. Example for CELLS with the point (10, 2, 30):
            // the x gap is max(-18, 2) = 2, the y gap is max(-2, -2) = -2, and the z gap is
            // max(-30, 6) = 6, so the result is 6.
            return Math.max(Math.max(Math.max(x0 - x, x - x1), Math.max(-y, y - top)),
                    Math.max(Math.max(z0 - z, z - z1), 0));
        }

        /**
         * Ignores y, so inner() can use it to tell the floor and ceiling directly over the room
         * from the edges of its shell.
         */
        boolean column(int x, int z) {
            return x >= x0 && x <= x1 && z >= z0 && z <= z1;
        }
    }

    /** A door opening: {@code half} columns to either side of x = 0, {@code height} blocks high. */
    record Gate(int z, int half, int height, int hits) {

        /**
         * The gate is one block thick at z and centred on x = 0. DOOR_A, with half 2 and height 5,
         * covers x -2..2 and y 0..4 at z = 25.
         */
        boolean contains(int px, int py, int pz) {
            return pz == z && Math.abs(px) <= half && py >= 0 && py < height;
        }

        /**
         * An x of 0.5 is the middle of column x = 0, and for MAIN_GATE the height 9 gives a y of
         * 4.5.
         */
        class_243 center() {
            return new class_243(0.5, height / 2.0, z + 0.5);
        }
    }

    /**
     * Key named talvevik:containment, built in the registry that class_7924.field_41223 names.
     */
    public static final class_5321<class_1937> DIM = class_5321.method_29179(class_7924.field_41223,
            new class_2960("talvevik", "containment"));

    // --- Registries ---------------------------------------------------------

    static final DeferredRegister<class_2248> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "talvevik");
    /**
     * Each deferred register fills only once register(bus) has attached it, and calling get() on
     * its entries before then does not give the registered object.
     */
    static final DeferredRegister<class_3414> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");
    static final DeferredRegister<class_1299<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");

    /**
     * WALL and PLATING share the same steel() properties and differ only in their registry names.
     */
    public static final RegistryObject<class_2248> WALL = BLOCKS.register("containment_wall",
            () -> new class_2248(steel()));
    public static final RegistryObject<class_2248> PLATING = BLOCKS.register("containment_plating",
            () -> new class_2248(steel()));
    /**
     * The function given to method_9631 maps every state of this block to the constant 15.
     */
    public static final RegistryObject<class_2248> LIGHT = BLOCKS.register("containment_light",
            () -> new class_2248(steel().method_9631(s -> 15).method_9626(class_2498.field_11537)));
    /**
     * This value follows the LIT property, 11 when it is set and 0 otherwise, so it changes
     * whenever alarms() flips LIT.
     */
    public static final RegistryObject<class_2248> ALARM = BLOCKS.register("containment_alarm",
            () -> new Alarm(steel().method_9631(s -> s.method_11654(Alarm.LIT) ? 11 : 0)));
    public static final RegistryObject<class_2248> DOOR = BLOCKS.register("containment_door",
            () -> new Door(steel()));

    /**
     * Each sound is registered under talvevik:<name> through sound().
     */
    public static final RegistryObject<class_3414> SIREN = sound("containment_alarm");
    public static final RegistryObject<class_3414> BEEP = sound("containment_beep");
    public static final RegistryObject<class_3414> FLATLINE = sound("containment_flatline");
    public static final RegistryObject<class_3414> ZAP = sound("containment_zap");
    public static final RegistryObject<class_3414> HISS = sound("containment_hiss");
    public static final RegistryObject<class_3414> CHIME = sound("containment_chime");
    public static final RegistryObject<class_3414> TINNITUS = sound("containment_tinnitus");
    public static final RegistryObject<class_3414> SLAM = sound("containment_slam");

    /**
     * Uses Seat::new as the factory with a 0.5 by 0.5 size, and the string given to method_5905
     * repeats the registry id.
     */
    public static final RegistryObject<class_1299<Seat>> SEAT = ENTITIES.register("containment_seat",
            () -> class_1299.class_1300.<Seat>method_5903(Seat::new, class_1311.field_17715).method_17687(0.5F, 0.5F)
                    .method_27299(8).method_5904().method_5901().method_19947()
                    .method_5905("talvevik:containment_seat"));

    /**
     * The supplier delays creating the event until the SOUNDS register fires on the bus.
     */
    static RegistryObject<class_3414> sound(String name) {
        return SOUNDS.register(name,
                () -> class_3414.method_47908(new class_2960("talvevik", name)));
    }

    /**
     * Returns a new properties object on every call, so the extra settings chained onto it at
     * LIGHT and ALARM stay with those blocks only. The last lambda returns false for every
     * argument.
     */
    static class_4970.class_2251 steel() {
        return class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16005)
                .method_9629(-1.0F, 3_600_000.0F)
                .method_42327()
                .method_9626(class_2498.field_22150)
                .method_26235((s, w, p, t) -> false);
    }

    /**
     * Must be called once with the event bus before any RegistryObject here is resolved, because
     * at() and alarms() call get() on them.
     */
    static void register(IEventBus bus) {
        BLOCKS.register(bus);
        SOUNDS.register(bus);
        ENTITIES.register(bus);
    }

    /** Alarm light block with a lit state. */
    public static final class Alarm extends class_2248 {

        /**
         * Reuses the shared property class_2741.field_12548 instead of making a new one.
         */
        public static final class_2746 LIT = class_2741.field_12548;

        Alarm(class_4970.class_2251 properties) {
            super(properties);
            // Sets LIT to false in the default state, so stateOf(ALARM.get()) in inner() always
            // places an unlit alarm.
            method_9590(field_10647.method_11664().method_11657(LIT, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            // Every property used in the default state must be declared here; setting one that the
            // builder did not get fails.
            builder.method_11667(LIT);
        }
    }

    /** The containment door block; {@code dent} and {@code stripe} are visual states. */
    public static final class Door extends class_2248 {

        /**
         * DENT takes the values 0 to 3, and no code here changes it from 0. at() sets STRIPE on
         * every door block, true on the bottom row of each gate.
         */
        public static final class_2758 DENT = class_2758.method_11867("dent", 0, 3);
        public static final class_2746 STRIPE = class_2746.method_11825("stripe");

        Door(class_4970.class_2251 properties) {
            super(properties);
            method_9590(field_10647.method_11664().method_11657(DENT, 0).method_11657(STRIPE, false));
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(DENT, STRIPE);
        }
    }

    // --- The seat: a rideable entity ----------------------------------------

    /** An invisible seat entity; it removes itself once nobody rides it. */
    public static final class Seat extends class_1297 {

        /**
         * Sets field_5960 to true on every seat when it is created.
         */
        public Seat(class_1299<?> type, class_1937 level) {
            super(type, level);
            field_5960 = true;
        }

        /**
         * Empty, because the seat keeps no data of its own.
         */
        @Override
        protected void method_5693() {
        }

        /**
         * Reads nothing from the tag; the seat has no state to restore.
         */
        @Override
        protected void method_5749(class_2487 tag) {
        }

        /**
         * Writes nothing to the tag, which matches the empty read above.
         */
        @Override
        protected void method_5652(class_2487 tag) {
        }

        /**
         * A fixed offset of 0.32 that is the same for every seat.
         */
        @Override
        public double method_5621() {
            return 0.32;
        }

        @Override
        public boolean method_5863() {
            return false;
        }

        @Override
        public boolean method_5810() {
            return false;
        }

        @Override
        public void method_5773() {
            super.method_5773();
            // Removal needs a level whose field_9236 is false, an age field_6012 above 20 ticks
            // and an empty method_5685() list. The age check keeps a seat that was just spawned
            // from being removed before anyone has mounted it.
            if (!method_37908().field_9236 && field_6012 > 20 && method_5685().isEmpty()) {
                method_31472();
            }
        }

        @Override
        public class_2596<class_2602> method_18002() {
            return new class_2604(this);
        }
    }

    // --- Layout -------------------------------------------------------------

    static final Room CELLS = new Room(-8, 8, 4, 0, 24);
    /**
     * The rooms run along z with a one-block seam between them. CELLS ends at z 24, DOOR_A fills z
     * 25, LAB spans 26..50, DOOR_B fills 51, HANGAR spans 52..88 and MAIN_GATE sits at 89. The
     * envelope below reaches two blocks past HANGAR in x and y and past CELLS at the low z end.
     * MAX_Z 97 leaves room for the yard that at() builds at z 90..96.
     */
    static final Room LAB = new Room(-12, 12, 7, 26, 50);
    static final Room HANGAR = new Room(-16, 16, 11, 52, 88);
    static final Room[] ROOMS = {CELLS, LAB, HANGAR};

    // Envelope bounds of the complex.
    static final int MIN_X = -18, MAX_X = 18, MIN_Y = -2, MAX_Y = 13, MIN_Z = -2, MAX_Z = 97;

    /**
     * Each gate's z is the shared shell row between two rooms, so the door states returned first
     * by at() cut through that wall.
     */
    static final Gate DOOR_A = new Gate(25, 2, 5, 4);
    static final Gate DOOR_B = new Gate(51, 2, 5, 4);
    static final Gate MAIN_GATE = new Gate(89, 5, 9, 6);
    static final Gate[] GATES = {DOOR_A, DOOR_B, MAIN_GATE};

    /**
     * CHAIR matches the field_23861 state that cells() places at (7, 0, 3). MONITOR lies in the x
     * = -9 strip of the CELLS wall that inner() fills with field_10458, and WOLF lies in the lab's
     * east enclosure beside the cage.
     */
    static final class_2338 CHAIR = new class_2338(7, 0, 3);
    static final class_2338 MONITOR = new class_2338(-9, 1, 1);
    static final class_2338 WOLF = new class_2338(10, 0, 44);
    /**
     * Each alarm's y equals its room's top plus one (5, 8 and 12), the ceiling row where inner()
     * checks alarm(). An entry at any other height would never be placed.
     */
    static final class_2338[] ALARMS = {
            new class_2338(0, 5, 4), new class_2338(0, 5, 12), new class_2338(0, 5, 20),
            new class_2338(-8, 8, 30), new class_2338(8, 8, 30),
            new class_2338(-8, 8, 46), new class_2338(8, 8, 46),
            new class_2338(-10, 12, 58), new class_2338(10, 12, 58),
            new class_2338(-10, 12, 72), new class_2338(10, 12, 72),
            new class_2338(-10, 12, 86), new class_2338(10, 12, 86)};
    /**
     * Offsets relative to the origin, given as doubles; the .5 parts fall at the middle of a
     * block.
     */
    static final class_243[] GUARDS = {new class_243(0.6, 0, 6.4), new class_243(1.9, 0, 0.9)};
    static final class_243[] LAB_SQUAD = {new class_243(-5.5, 0, 48.5), new class_243(5.5, 0, 47.5),
            new class_243(0.5, 0, 49.5)};
    static final class_243[] HANGAR_SQUAD = {new class_243(-8.5, 0, 80.5), new class_243(8.5, 0, 84.5),
            new class_243(-15.0, 6, 72.5), new class_243(5.5, 0, 68.5)};
    static final class_243 TANK = new class_243(0.5, 0, 81.5);

    /**
     * Spans the single column x = 7, y 0..3 and z 41..47, inside the east enclosure that lab()
     * builds.
     */
    static boolean cage(int x, int y, int z) {
        return x == 7 && y >= 0 && y <= 3 && z >= 41 && z <= 47;
    }

    /**
     * Scans all 13 entries linearly, and is called for each block in the ceiling row over a room
     * column.
     */
    static boolean alarm(int x, int y, int z) {
        for (class_2338 a : ALARMS) {
            if (a.method_10263() == x && a.method_10264() == y && a.method_10260() == z) {
                return true;
            }
        }
        return false;
    }

    // --- Construction -------------------------------------------------------

    /** The default state of a block. */
    static class_2680 stateOf(class_2248 block) {
        // Returns the block's default state, so every property keeps the value its constructor set
        // unless the caller overrides it.
        return block.method_9564();
    }

    /** What stands at this point of the complex; {@code null} leaves the world untouched. */
    static class_2680 at(int x, int y, int z) {
        // The order sets priority. Gate openings come first so they replace room walls, then the
        // block behind the main gate, then the nearest room, and last the yard.
        for (Gate gate : GATES) {
            if (gate.contains(x, y, z)) {
                return stateOf(DOOR.get()).method_11657(Door.STRIPE, y == 0);
            }
        }
        // Covers z = 90, |x| <= 5 and y 0..8, the row directly behind MAIN_GATE. HANGAR's outer
        // shell would otherwise give that row plating or wall too, but this branch decides it
        // first.
        if (z == MAIN_GATE.z + 1 && Math.abs(x) <= MAIN_GATE.half && y >= 0 && y < MAIN_GATE.height) {
            return stateOf(WALL.get()); // wall directly behind the main gate
        }

        // Starting at 99 and using a strict < means a tie keeps the earlier room in ROOMS. For (0,
        // 5, 25), CELLS and LAB are both at distance 1, so the seam wall is built by inner() for
        // CELLS.
        Room room = null;
        int distance = 99;
        for (Room r : ROOMS) {
            int d = r.distance(x, y, z);
            if (d < distance) {
                distance = d;
                room = r;
            }
        }
        // Distance 0 is inside a room, 1 is its inner shell and 2 its outer shell, and anything
        // farther falls through to the yard or null.
        if (distance == 0) {
            return interior(room, x, y, z);
        }
        if (distance == 1) {
            return inner(room, x, y, z);
        }
        // The outer shell is plating below y = 0 and wall at every other height, with no openings.
        if (distance == 2) {
            return y < 0 ? stateOf(PLATING.get()) : stateOf(WALL.get());
        }
        // The yard in front of the main gate. z = 90 never reaches here, because that row lies in
        // HANGAR's outer shell, so the branch in practice covers z 91..96.
        if (z >= 90 && z <= 96 && Math.abs(x) <= 7) {
            if (y < 0) {
                return stateOf(PLATING.get());
            }
            // Only the back row z = 96 and the sides |x| = 7 get field_10499, and only up to y =
            // 3.
            if (y <= 3 && (z == 96 || Math.abs(x) == 7)) {
                return stateOf(class_2246.field_10499);
            }
            // Returns field_10124 up to y = 8 and null above it, so the world above that height is
            // left as it is.
            return y <= 8 ? stateOf(class_2246.field_10124) : null;
        }
        return null; // outside the complex
    }

    /** The shell one block around a room: floor, ceiling with lights and alarms, and walls. */
    static class_2680 inner(Room room, int x, int y, int z) {
        // Only y = -1 can reach here with y < 0, since the shell is one block deep. floor()
        // decides the pattern under the room's own columns.
        if (y < 0 && room.column(x, z)) {
            return floor(room, x, z);
        }
        // The ceiling row over the room's columns. A listed alarm wins, otherwise a light goes
        // where x ≡ 0 (mod 4) and z ≡ 2 (mod 4), for example (4, 5, 2) or (-4, 5, 6) in CELLS;
        // floorMod keeps negative x on the same grid.
        if (y == room.top() + 1 && room.column(x, z)) {
            if (alarm(x, y, z)) {
                return stateOf(ALARM.get());
            }
            return Math.floorMod(x, 4) == 0 && Math.floorMod(z, 4) == 2
                    ? stateOf(LIGHT.get()) : stateOf(WALL.get());
        }
        // Shell points above or below the room but outside its columns, meaning the edges and
        // corners, are plain wall.
        if (y < 0 || y > room.top()) {
            return stateOf(WALL.get());
        }
        // A 5 by 3 patch of field_10458 set into the west wall of CELLS, which includes the
        // MONITOR position (-9, 1, 1).
        if (room == CELLS && x == -9 && z >= 1 && z <= 5 && y >= 1 && y <= 3) {
            return stateOf(class_2246.field_10458);
        }
        // On the side walls, the bottom row y = 0 is plating and everything above it is wall.
        return y == 0 ? stateOf(PLATING.get()) : stateOf(WALL.get());
    }

    /** The floor pattern beneath each room. */
    static class_2680 floor(Room room, int x, int z) {
        // floor() is reached only for the y = -1 row under a room's columns.
        if (room == CELLS) {
            if (Math.abs(x) <= 2) {
                if (z >= 21) {
                    // Near DOOR_A (z >= 21) the corridor alternates in pairs, because floorMod(x +
                    // z, 4) < 2 holds for two of every four diagonals.
                    return Math.floorMod(x + z, 4) < 2 ? stateOf(class_2246.field_10542)
                            : stateOf(class_2246.field_10458);
                }
                return Math.abs(x) == 2 ? stateOf(class_2246.field_10038) : stateOf(class_2246.field_10172);
            }
            // x + z lies between 5 and 13 here, so % stays non-negative and every third diagonal
            // gets field_10529223's partner field_29223.
            if (x <= -4 && z >= 13 && z <= 17) {
                return (x + z) % 3 == 0 ? stateOf(class_2246.field_29223) : stateOf(class_2246.field_28896);
            }
            return stateOf(class_2246.field_10360);
        }
        if (room == LAB) {
            // Distance from the lab centre (0, 38), the same centre lab() uses for its column.
            double ring = Math.sqrt(x * x + (z - 38.0) * (z - 38.0));
            if (ring > 3.4 && ring <= 4.4) {
                // A ring of alternating sectors around the lab centre.
                int sector = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(z - 38, x)) / 22.5), 2);
                // atan2 gives the angle in degrees; dividing by 22.5 and rounding splits the ring
                // into 16 alternating sectors. Example: (4, 39) has distance √17 ≈ 4.12 and angle
                // ≈ 14.0°, so 14.0 / 22.5 ≈ 0.62 rounds to 1 and the block is field_10458.
                return sector == 0 ? stateOf(class_2246.field_10542) : stateOf(class_2246.field_10458);
            }
            // Matches the checker in front of the CELLS corridor, next to DOOR_B.
            if (z >= 48 && Math.abs(x) <= 2) {
                return Math.floorMod(x + z, 4) < 2 ? stateOf(class_2246.field_10542)
                        : stateOf(class_2246.field_10458);
            }
            // Elsewhere the lab floor is a grid of field_10172 lines every 5 blocks in x and z.
            return Math.floorMod(x, 5) == 0 || Math.floorMod(z, 5) == 0
                    ? stateOf(class_2246.field_10172) : stateOf(class_2246.field_10107);
        }
        // A checkered apron in front of the main gate that takes precedence over the markings
        // below.
        if (z >= 85 && Math.abs(x) <= 6) {
            return Math.floorMod(x + z, 4) < 2 ? stateOf(class_2246.field_10542) : stateOf(class_2246.field_10458);
        }
        // Hangar floor: a ring, a star and lettering around z = 70.
        double pad = Math.sqrt(x * x + (z - 70) * (z - 70));
        // A ring 8.4 to 9.3 blocks from (0, 70), with a star inside it; both use field_10107, as
        // the lettering does.
        if (pad >= 8.4 && pad <= 9.3) {
            return stateOf(class_2246.field_10107);
        }
        // Star centred on z = 70 with radius 7.6. It reaches no farther than z 77.6, so it never
        // touches the lettering rows z 78..82.
        if (star(x, z - 70, 7.6)) {
            return stateOf(class_2246.field_10107);
        }
        if (letters(x, z)) {
            return stateOf(class_2246.field_10107);
        }
        // Dashed lines along x = ±11, two blocks on and two off in z.
        if (Math.abs(x) == 11 && Math.floorMod(z, 4) < 2) {
            return stateOf(class_2246.field_10542);
        }
        // Scattered blocks where 7x + 13z is a multiple of 11, giving a fixed pattern that does
        // not depend on any random source.
        return Math.floorMod(x * 7 + z * 13, 11) == 0 ? stateOf(class_2246.field_10235)
                : stateOf(class_2246.field_10038);
    }

    /** Whether (x, z) lies inside a five-point star of outer radius r. */
    static boolean star(double x, double z, double r) {
        // The circle test rejects points beyond the outer radius before the polygon work.
        if (x * x + z * z > r * r) {
            return false;
        }
        // Ten vertices, alternating outer and inner, starting straight up.
        double[] px = new double[10];
        // Vertex i is at angle 36°·i, with even vertices on radius r and odd ones on 0.382·r.
        // Vertex 0 is (0, r), straight along +z.
        double[] pz = new double[10];
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * i / 5.0;
            double radius = (i % 2 == 0) ? r : r * 0.382;
            px[i] = Math.sin(angle) * radius;
            pz[i] = Math.cos(angle) * radius;
        }
        boolean inside = false;
        // An even-odd ray cast toward +x: every polygon edge that crosses the ray toggles inside,
        // so an odd count means the point is inside.
        for (int i = 0, j = 9; i < 10; j = i++) {
            // The first condition holds only when pz[i] and pz[j] lie on opposite sides of z, so
            // the divisor can never be zero.
            if (pz[i] > z != pz[j] > z
                    && x < (px[j] - px[i]) * (z - pz[i]) / (pz[j] - pz[i]) + px[i]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** 3x5 bitmap glyphs: the letter, a colon, then five rows of three bits. */
    static final String[] FONT = {
            "U:101101101101111", "S:111100111001111", " :000000000000000",
            "A:111101111101101", "R:110101110101101", "M:101111111101101",
            "Y:101101111010010"};

    /**
     * Each FONT entry has its character at index 0, a colon at 1, and 15 bits from index 2 in
     * row-major rows of three. A letter missing from FONT draws nothing.
     */
    static boolean letters(int x, int z) {
        String text = "US ARMY";
        int width = text.length() * 4 - 1;
        // width is 7·4 - 1 = 27, and integer division gives x0 = -13, so the text spans x -13..13
        // on rows z 78..82, with row 0 at z = 82.
        int x0 = -width / 2, rowOf = 82;
        int col = x - x0, row = rowOf - z;
        if (col < 0 || col >= width || row < 0 || row >= 5) {
            return false;
        }
        // Each glyph takes four columns, three of pixels and one of gap, so the gap column is
        // where col % 4 == 3.
        int slot = col / 4;
        if (col % 4 == 3) {
            return false; // inter-letter space
        }
        // Slots are read from the end of the text, so x = -13 shows the last character, 'Y', and
        // the text reads correctly from the other direction.
        char letter = text.charAt(text.length() - 1 - slot);
        int bitCol = 2 - (col % 4); // the text and each glyph are mirrored along x
        for (String glyph : FONT) {
            if (glyph.charAt(0) == letter) {
                // Reads the bit at 2 + row·3 + bitCol. For x = -13 and z = 82, col is 0 and row is
                // 0, which gives bitCol 2 and index 4 of the 'Y' glyph.
                return glyph.charAt(2 + row * 3 + bitCol) == '1';
            }
        }
        return false;
    }

    /**
     * Any room other than CELLS and LAB is treated as the hangar.
     */
    static class_2680 interior(Room room, int x, int y, int z) {
        if (room == CELLS) {
            return cells(x, y, z);
        }
        if (room == LAB) {
            return lab(x, y, z);
        }
        return hangar(x, y, z);
    }

    /** Interior of the cell block: a central corridor with cells of six blocks on each side. */
    static class_2680 cells(int x, int y, int z) {
        // side is 1 west of x = 0; bay counts 6-block cells from z = 0 and cannot be negative,
        // because the interior z is 0..24.
        int ax = Math.abs(x), side = x < 0 ? 1 : 0, period = 6, bay = z / period;

        // The corridor |x| <= 2 is all field_10124 at every height.
        if (ax <= 2) {
            return stateOf(class_2246.field_10124);
        }
        if (ax == 3) {
            // Bars between corridor and cells, with openings into some west cells.
            int bb = Math.floorMod(z, period);
            // The partition at |x| = 3 uses wall on the bay dividers and the top row y = 4. West
            // bay 0 is fully open, and west bay 2 has an opening at bb 2..3, y <= 2; for example
            // (-3, 1, 14) gives bb 2 and returns field_10124. Everywhere else it is field_10576.
            return (bb == 0 || y == 4)
                    ? stateOf(WALL.get())
                    : side != 0 && bay == 0 ? stateOf(class_2246.field_10124)
                    : side != 0 && bay == 2 && (bb == 2 || bb == 3) && y <= 2 ? stateOf(class_2246.field_10124)
                    : stateOf(class_2246.field_10576);
        }

        int bz = Math.floorMod(z, period);

        // Dividers at z 0, 6, 12, 18 and 24, so bay 4 contains only its wall and z = 0 and z = 24
        // are walls too.
        if (bz == 0) {
            return stateOf(WALL.get()); // divider between cells
        }

        // East side, first cell.
        if (side == 0 && bay == 0) {
            // East bay 0 holds the fittings around CHAIR (7, 0, 3), each at a fixed coordinate.
            if (x == 7 && z == 3 && y == 0) {
                return class_2246.field_23861.method_9564()
                        .method_11657(class_2510.field_11571, class_2350.field_11034);
            }
            if (x == 8 && z == 3 && y == 1) {
                return class_2246.field_23862.method_9564()
                        .method_11657(class_2482.field_11501, class_2771.field_12681);
            }
            if (x == 8 && z == 2 && y == 0) {
                return stateOf(class_2246.field_10333);
            }
            if (x == 8 && z == 4 && y == 0) {
                return stateOf(class_2246.field_10085);
            }
            if (x == 8 && z == 4 && y == 1) {
                return stateOf(class_2246.field_10582);
            }
            return stateOf(class_2246.field_10124);
        }

        // West side, first cell.
        if (side != 0 && bay == 0) {
            if (x == -7 && z >= 2 && z <= 4 && y == 0) {
                return class_2246.field_10601.method_9564()
                        .method_11657(class_2482.field_11501, class_2771.field_12679);
            }
            if (x == -6 && z == 3 && y == 0) {
                return class_2246.field_10569.method_9564()
                        .method_11657(class_2510.field_11571, class_2350.field_11034);
            }
            // Two columns, two blocks high, at the ends z = 1 and z = 5 of the west wall.
            if (x == -8 && (z == 1 || z == 5) && y <= 1) {
                return class_2246.field_16328.method_9564()
                        .method_11657(class_3708.field_16320, class_2350.field_11034);
            }
            return stateOf(class_2246.field_10124);
        }

        // West side, third cell.
        if (side != 0 && bay == 2) {
            // Uses bz rather than z, so these fittings follow the bay offset; bay 2 starts at z =
            // 12.
            if (x == -6 && bz == 4 && y == 0) {
                return stateOf(class_2246.field_10576);
            }
            if (x == -8 && bz == 5 && y == 0) {
                return class_2246.field_10593.method_9564();
            }
            return stateOf(class_2246.field_10124);
        }

        // East side, fourth cell.
        if (side == 0 && bay == 3) {
            // x + z is positive here, so (x + z) % 2 gives heights alternating between one and two
            // blocks. bz == 3 (z = 21) keeps a clear gap.
            if (x >= 7 && y <= (x + z) % 2 && bz != 3) {
                return class_2246.field_16328.method_9564()
                        .method_11657(class_3708.field_16320, class_2350.field_11036);
            }
            return stateOf(class_2246.field_10124);
        }

        // Every other cell: a bed against the outer wall.
        if (ax == 8 && bz == 1 && y == 0) {
            // Remaining cells (east bays 1 and 2, west bays 1 and 3) get a two-block bed at |x| =
            // 8, bz 1..2. The two halves differ only in class_2244.field_9967.
            return class_2246.field_10120.method_9564().method_11657(class_2244.field_11177, class_2350.field_11043)
                    .method_11657(class_2244.field_9967, class_2742.field_12560);
        }
        if (ax == 8 && bz == 2 && y == 0) {
            return class_2246.field_10120.method_9564().method_11657(class_2244.field_11177, class_2350.field_11043)
                    .method_11657(class_2244.field_9967, class_2742.field_12557);
        }
        if (ax == 8 && bz == 5 && y == 0) {
            return stateOf(class_2246.field_10593);
        }
        return stateOf(class_2246.field_10124);
    }

    /** Interior of the lab: the central column and the fittings along its walls. */
    static class_2680 lab(int x, int y, int z) {
        // Same centre as the ring in floor(). The bands at 1.5, 2.6 and 3.3 nest a core, a casing,
        // and a floor and ceiling ring.
        double ring = Math.sqrt(x * x + (z - 38.0) * (z - 38.0));
        if (ring <= 1.5) {
            // GammaBlock.BLOCK fills the core at every height below the cap at y = 7.
            return y == 7 ? stateOf(class_2246.field_10085) : stateOf(GammaBlock.BLOCK.get());
        }
        if (ring <= 2.6) {
            return y == 0 || y == 7 ? stateOf(class_2246.field_10085) : stateOf(class_2246.field_10157);
        }
        // Between 2.6 and 3.3 only y = 0 and y = 7 are set; heights in between fall through to the
        // checks below and end as field_10124.
        if (ring <= 3.3 && y == 0) {
            return class_2246.field_10322.method_9564();
        }
        if (ring <= 3.3 && y == 7) {
            return stateOf(class_2246.field_10085);
        }
        // West enclosure, entered through an opening at x = -7.
        if (x <= -7 && z >= 40 && z <= 49) {
            // The boundary at x = -7, z = 40 and z = 49 rises to y = 4, with a doorway at z
            // 44..45, y <= 2, on the x = -7 side.
            if (x == -7 || z == 40 || z == 49) {
                return (x == -7 && (z == 44 || z == 45) && y <= 2)
                        ? stateOf(class_2246.field_10124)
                        : y <= 4 ? stateOf(class_2246.field_10107) : stateOf(class_2246.field_10124);
            }
            if (x == -12 && y <= 2) {
                return class_2246.field_16328.method_9564()
                        .method_11657(class_3708.field_16320, class_2350.field_11034);
            }
            if (x == -10 && (z == 44 || z == 45) && y == 0) {
                return class_2246.field_10601.method_9564()
                        .method_11657(class_2482.field_11501, class_2771.field_12679);
            }
            if (x == -10 && z == 44 && y == 1) {
                return class_2246.field_10034.method_9564()
                        .method_11657(class_2281.field_10768, class_2350.field_11034);
            }
            return stateOf(class_2246.field_10124);
        }
        // East enclosure with the cage.
        if (x >= 7 && z >= 39 && z <= 49) {
            // The end walls z = 39 and z = 49 rise to y = 4. The cage itself is the x = 7 face,
            // capped at y = 4 by the next branch.
            if (z == 39 || z == 49) {
                return y <= 4 ? stateOf(class_2246.field_10107) : stateOf(class_2246.field_10124);
            }
            if (cage(x, y, z)) {
                return stateOf(class_2246.field_10576);
            }
            if (x == 7 && y == 4) {
                return stateOf(class_2246.field_10107); // lintel over the cage
            }
            if (x == 12 && z >= 45 && z <= 46 && y == 0) {
                return stateOf(class_2246.field_10359);
            }
            if (x == 12 && z == 42 && y == 0) {
                return class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3);
            }
            return stateOf(class_2246.field_10124);
        }
        // West wall, north end.
        if (x == -12 && z >= 28 && z <= 36) {
            if (y == 0) {
                // Only the first block, z = 28, differs along the y = 0 row.
                return z == 28 ? stateOf(class_2246.field_10593) : stateOf(class_2246.field_9978);
            }
            if (y == 1 && (z == 30 || z == 33)) {
                return stateOf(class_2246.field_10333);
            }
            if (y == 1 && z == 35) {
                return class_2246.field_16330.method_9564()
                        .method_11657(class_3715.field_16404, class_2350.field_11034);
            }
            return stateOf(class_2246.field_10124);
        }
        // East wall, north end.
        if (x == 12 && z >= 28 && z <= 36) {
            if (y == 0) {
                // Alternates along z: even rows get field_10085, odd rows get field_10282 facing
                // field_11039, with field_10429 placed on top of those odd rows.
                return z % 2 == 0 ? stateOf(class_2246.field_10085)
                        : class_2246.field_10282.method_9564().method_11657(class_2426.field_10927, class_2350.field_11039);
            }
            if (y == 1 && z % 2 == 1) {
                return stateOf(class_2246.field_10429);
            }
            return stateOf(class_2246.field_10124);
        }
        // Stacks near the south wall.
        if (z >= 47 && z <= 49 && (x == -6 || x == -5 || x == 6) && y <= (x == -5 ? 0 : 1)) {
            // x = -5 stays one block high and the others two. x = 6 uses field_16328 and the two
            // western columns use crate().
            return x == 6 ? class_2246.field_16328.method_9564().method_11657(class_3708.field_16320, class_2350.field_11036)
                    : crate(x, y, z);
        }
        return stateOf(class_2246.field_10124);
    }

    static class_2680 crate(int x, int y, int z) {
        // Ignores its coordinates and returns the same state everywhere.
        return stateOf(class_2246.field_10558);
    }

    /** Interior of the hangar: the west catwalk, pillars, crates and ceiling lights. */
    static class_2680 hangar(int x, int y, int z) {
        // Catwalk along the west wall at y = 5.
        if (x >= -16 && x <= -14 && y == 5 && z >= 54 && z <= 86) {
            // A row at y = 5 that is three blocks wide along the west wall, over the whole hangar
            // length except its end rows z 52 and 88.
            return class_2246.field_10136.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679);
        }
        if (x == -13 && z >= 54 && z <= 86) {
            if (y == 6) {
                return stateOf(class_2246.field_10576);
            }
            // A field_10576 rail at y = 6 with posts every 8 blocks from z = 54 (54, 62, 70, 78,
            // 86) up to y = 5.
            return y <= 5 && Math.floorMod(z - 54, 8) == 0 ? stateOf(class_2246.field_10085)
                    : stateOf(class_2246.field_10124);
        }
        if (x == -16 && z == 53 && y <= 5) {
            // A column of field_9983 at z = 53, from the floor to the catwalk height.
            return class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, class_2350.field_11034);
        }
        if ((x == 6 || x == -6) && (z == 64 || z == 76)) {
            // Four pillars at x = ±6, z 64 and 76 get their tops here. Below y = 6 they fall
            // through to the checks that follow.
            if (y >= 7) {
                return stateOf(class_2246.field_23985);
            }
            if (y == 6) {
                return class_2246.field_16541.method_9564()
                        .method_11657(class_3749.field_16545, true);
            }
        }

        // All bounds of inBox are inclusive, so (9, 11, 0, 1, 55, 56) is a 3 × 2 × 2 stack.
        if (inBox(x, y, z, 9, 11, 0, 1, 55, 56) || inBox(x, y, z, 12, 13, 0, 0, 55, 56)
                || inBox(x, y, z, -9, -8, 0, 1, 59, 60) || inBox(x, y, z, 13, 14, 0, 2, 73, 74)
                || inBox(x, y, z, -6, -5, 0, 0, 84, 85)) {
            return crate(x, y, z);
        }
        if (inBox(x, y, z, 14, 15, 0, 0, 62, 64) || inBox(x, y, z, -11, -10, 0, 0, 66, 67)) {
            return class_2246.field_16328.method_9564()
                    .method_11657(class_3708.field_16320, class_2350.field_11036);
        }
        if ((z == 66 && x >= 3 && x <= 7) || (z == 78 && x >= -9 && x <= -5)) {
            // Two rows five blocks long, field_10467 at y = 0 with field_10262 above it, clear
            // from y = 2 up.
            return y <= 1 ? (y == 0 ? stateOf(class_2246.field_10467) : class_2246.field_10262.method_9564())
                    : stateOf(class_2246.field_10124);
        }
        // Ceiling light grid.
        if (y == 8 && Math.floorMod(x, 6) == 3 && Math.floorMod(z, 6) == 1) {
            // Lights at y = 8 where x ≡ 3 and z ≡ 1 (mod 6), for example (3, 8, 55) and (-3, 8,
            // 61).
            return class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, 13);
        }
        return stateOf(class_2246.field_10124);
    }

    static boolean inBox(int x, int y, int z, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    /** Place one z-row of the complex, skipping blocks that are already in place. */
    static void slice(class_3218 level, class_2338 origin, int z) {
        // One mutable cursor is reused for all x and y of the row, which covers y -2..13 so the
        // floors and outer shells are included.
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int y = MIN_Y; y <= MAX_Y; y++) {
                class_2680 state = at(x, y, z);
                // null means this point is not part of the complex, and whatever the world holds
                // there stays.
                if (state == null) {
                    continue;
                }
                cursor.method_10103(origin.method_10263() + x, origin.method_10264() + y, origin.method_10260() + z);
                // States are compared by reference, so a block already in that exact state is not
                // written again.
                if (level.method_8320(cursor) != state) {
                    level.method_8652(cursor, state, 2 | 16);
                }
            }
        }
    }

    /** Second pass once everything is placed: connect iron bars to their neighbours, then put up signs. */
    static void finish(class_3218 level, class_2338 origin) {
        // Runs over the whole envelope but starts at y = 0, since at() puts no field_10576 below
        // the floor.
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int z = MIN_Z; z <= MAX_Z; z++) {
            for (int x = MIN_X; x <= MAX_X; x++) {
                for (int y = 0; y <= MAX_Y; y++) {
                    cursor.method_10103(origin.method_10263() + x, origin.method_10264() + y,
                            origin.method_10260() + z);
                    class_2680 current = level.method_8320(cursor);
                    if (current.method_27852(class_2246.field_10576)) {
                        // method_9510 recomputes the state from neighbours that now exist, which
                        // is why this pass must come after every slice().
                        class_2680 next = class_2248.method_9510(current, level, cursor);
                        if (next != current) {
                            level.method_8652(cursor, next, 2 | 16);
                        }
                    }
                }
            }
        }
        // Each sign sits at a fixed offset inside a room, and its facing of field_11039 or
        // field_11034 depends on which wall it hangs on.
        sign(level, origin.method_10069(2, 4, 3), class_2350.field_11039,
                "CELL C-1", "SUBJECT:", "B. BANNER", "");
        sign(level, origin.method_10069(-2, 4, 15), class_2350.field_11034,
                "CELL C-6", "E. BLONSKY", "TRANSFERRED", "");
        sign(level, origin.method_10069(-2, 4, 9), class_2350.field_11034,
                "CELL C-4", "VACANT", "", "");
        sign(level, origin.method_10069(-6, 3, 44), class_2350.field_11034,
                "EVIDENCE", "LOCKERS", "AUTHORIZED", "ONLY");
        sign(level, origin.method_10069(6, 3, 49), class_2350.field_11039,
                "SPECIMEN G-7", "GAMMA CANINE", "DO NOT FEED", "");
    }

    /** Reconnect the iron bars along x = 3 of the first cell. */
    static void finishBars(class_3218 level, class_2338 origin) {
        // Repeats finish()'s neighbour pass, limited to x = 3, z 0..6 and y 0..3 (the partition of
        // the first bay), so that one area can be refreshed without scanning the whole complex.
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int z = 0; z <= 6; z++) {
            for (int y = 0; y <= 3; y++) {
                cursor.method_10103(origin.method_10263() + 3, origin.method_10264() + y, origin.method_10260() + z);
                class_2680 current = level.method_8320(cursor);
                if (current.method_27852(class_2246.field_10576)) {
                    class_2680 next = class_2248.method_9510(current, level, cursor);
                    if (next != current) {
                        level.method_8652(cursor, next, 2 | 16);
                    }
                }
            }
        }
    }

    /** Switch every alarm light of the complex on or off. */
    static void alarms(class_3218 level, class_2338 origin, boolean on) {
        // A position is skipped if its block is not ALARM or already has the requested LIT value,
        // so calling this twice with the same flag writes nothing.
        for (class_2338 offset : ALARMS) {
            class_2338 pos = origin.method_10081(offset);
            class_2680 state = level.method_8320(pos);
            if (state.method_27852(ALARM.get()) && state.method_11654(Alarm.LIT) != on) {
                level.method_8652(pos, state.method_11657(Alarm.LIT, on), 2);
            }
        }
    }

    /** Place a wall sign and write up to four lines on both of its sides, waxed. */
    static void sign(class_3218 level, class_2338 pos, class_2350 facing, String... lines) {
        // Places the sign first, so the block entity it creates can be fetched on the next line.
        level.method_8652(pos, class_2246.field_10187.method_9564()
                .method_11657(class_2551.field_11726, facing), 2 | 16);
        if (level.method_8321(pos) instanceof class_2625 sign) {
            class_2561[] rendered = new class_2561[4];
            // Fills any missing line with an empty text and ignores lines past the fourth.
            for (int i = 0; i < 4; i++) {
                rendered[i] = class_2561.method_43470(i < lines.length ? lines[i] : "");
            }
            // The same four lines go on both sides, with colour class_1767.field_7963.
            sign.method_49840(new class_8242(rendered, rendered, class_1767.field_7963, false), true);
            sign.method_49849(true);
            sign.method_5431();
            // Passes the current state as both old and new after method_5431, so the change goes
            // out without altering the block.
            level.method_8413(pos, level.method_8320(pos), level.method_8320(pos), 2);
        }
    }
}
