/*
 * Tracks whether a player holds the abomb power and has its form flag set, and derives positions
 * for an entity clinging to or carried by a player in that form. Client-side answers come from the
 * replaceable predicate and function fields, while server-side answers come from AbombMoves and
 * AbombCombat, chosen by field_9236 of the player's world. A player tick handler, after each tick,
 * compares the form flag with a per-side record and keeps two speed modifiers added or removed to
 * match. setForm writes the flag and starts AbombMoves.transformStart only when the form turns on
 * from off.
 */
package com.talvevik.abomb;

import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

/**
 * The A-Bomb power: who has it, whether the form is active, clinging and
 * carrying positions, and the movement speed modifiers of the form.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class Abomb {

    /**
     * Power id under the talvevik namespace; FORM names the flag stored under it, read by form and
     * written by setForm.
     */
    public static final class_2960 POWER = new class_2960("talvevik", "abomb");
    public static final String FORM = "form";

    public static final float WIDTH = 1.15F;
    public static final float HEIGHT = 3.3F;
    public static final float EYES = 3.0F;

    /**
     * Fixed UUIDs let speed look up and remove exactly the modifiers it added, and the lookup
     * before adding keeps each from being added twice.
     */
    public static final UUID SPRINT = UUID.fromString("5d3b1a2e-8c4f-4f6e-9a71-2b9c0e4d7a13");
    public static final UUID ROLL = UUID.fromString("2e8b4c71-6a3d-4f19-b5c2-8d7e1a9f3c64");
    public static final double ROLL_BOOST = 1.6;

    // Client-side hooks; on the server these defaults stay in place.
    public static Predicate<class_1657> clientRolling = p -> false;
    /**
     * Default of -1.0 matches what carry returns for entities not in the form.
     */
    public static ToDoubleFunction<class_1657> clientCarry = p -> -1.0;
    public static Predicate<class_1657> clientCling = p -> false;

    /**
     * Returns false for non-players and for players without the form, before either side's source
     * is asked.
     */
    public static boolean clinging(class_1297 entity) {
        if (entity instanceof class_1657 p && form(p)) {
            return p.method_37908().field_9236
                    ? clientCling.test(p) : AbombMoves.flag(p, 64);
        }
        return false;
    }

    // Cling offsets follow the rider's own bounding box.
    public static double clingHeight(class_1297 rider) {
        // A rider 1.8 tall gets 0 (floored), while one 3.3 tall gets 0.4.
        return Math.max(0.0, rider.method_17682() - 2.9);
    }

    public static double clingBack(class_1297 rider) {
        // For width 0.6 and height 1.8 this is max(0.252, 0.27) + 0.55 = 0.82.
        return Math.max(rider.method_17681() * 0.42, rider.method_17682() * 0.15) + 0.55;
    }

    /**
     * Non-player living entities use field_6220 and field_6283; players and other entities use
     * field_5982 and method_36454.
     */
    public static float clingYaw(class_1297 entity, float time) {
        if (!(entity instanceof class_1657) && entity instanceof class_1309 living) {
            return class_3532.method_17821(time, living.field_6220, living.field_6283);
        }
        return class_3532.method_17821(time, entity.field_5982, entity.method_36454());
    }

    /**
     * right is (-sin, 0, cos) of the yaw and back is right turned a quarter turn; at yaw 0, right
     * is (0, 0, 1) and back is (-1, 0, 0), so a 0.6-by-1.8 rider gives position plus (0.3, 0,
     * -0.82).
     */
    public static class_243 cling(class_1297 rider) {
        double yaw = Math.toRadians(clingYaw(rider, 1.0F));
        class_243 right = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
        class_243 back = new class_243(-right.field_1350, 0.0, right.field_1352);
        return rider.method_19538()
                .method_1019(right.method_1021(-clingBack(rider)))
                .method_1019(back.method_1021(-Math.min(0.6, rider.method_17681() * 0.5)))
                .method_1031(0.0, clingHeight(rider), 0.0);
    }

    public static double carry(class_1297 entity) {
        if (entity instanceof class_1657 p && form(p)) {
            return p.method_37908().field_9236 ? clientCarry.applyAsDouble(p) : AbombMoves.carry(p);
        }
        return -1.0;
    }

    /**
     * armTop height is 2.85 + width/2 - height/2, e.g. 2.25 for a 0.6-by-1.8 carried entity;
     * method_35590 combines the side point with armTop using time as its factor.
     */
    public static class_243 shoulder(class_1297 carrier, class_1297 carried, double time) {
        double yaw = Math.toRadians(carrier instanceof class_1309 living
                ? living.field_6283 : carrier.method_36454());
        class_243 r = new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
        class_243 b = new class_243(-r.field_1350, 0.0, r.field_1352);
        double width = carried.method_17681();
        double height = carried.method_17682();
        class_243 armTop = carrier.method_19538()
                .method_1019(b.method_1021(-0.2))
                .method_1019(r.method_1021(-0.4))
                .method_1031(0.0, 2.85 + width * 0.5 - height * 0.5, 0.0);
        return carrier.method_19538()
                .method_1019(r.method_1021(1.2 + width * 0.5))
                .method_35590(armTop, time);
    }

    /**
     * has checks only the power; form also needs the FORM flag.
     */
    public static boolean has(class_1297 entity) {
        return entity instanceof class_1657 p && ZemoBakiAPI.has(p, POWER);
    }

    public static boolean form(class_1297 entity) {
        return entity instanceof class_1657 p && ZemoBakiAPI.has(p, POWER)
                && ZemoBakiAPI.flagged(p, POWER, FORM);
    }

    /**
     * was is read before the flag is written, so transformStart runs only on an off-to-on change,
     * while method_18382 runs after every call.
     */
    public static void setForm(class_3222 player, boolean on) {
        boolean was = form(player);
        ZemoBakiAPI.setFlag(player, POWER, FORM, on);
        player.method_18382();
        if (on && !was) {
            AbombMoves.transformStart(player);
        }
    }

    /**
     * Weak keys let entries go once a player object is no longer reachable; splitting by side
     * keeps one side's tick from overwriting the other's record when both run in one process.
     */
    static final Map<class_1657, Boolean> SEEN =
            new WeakHashMap<>();
    static final Map<class_1657, Boolean> SEEN_CLIENT =
            new WeakHashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        boolean on = form(event.player);
        // Client and server keep separate records of the last seen form.
        var seen = event.player.method_37908().field_9236 ? SEEN_CLIENT : SEEN;
        // A player missing from the map counts as not in form, so only a first sighting already in
        // form triggers method_18382.
        if (seen.getOrDefault(event.player, false) != on) {
            seen.put(event.player, on);
            event.player.method_18382();
        }
        // Runs every tick even without a change, so modifiers follow conditions such as sprinting
        // or riding as they change.
        speed(event.player, on);
    }

    /**
     * Each modifier is added only while its condition holds and removed as soon as it fails, so
     * both may be present at once.
     */
    static void speed(class_1657 player, boolean on) {
        class_1324 move = player.method_5996(class_5134.field_23719);
        if (move == null) {
            return;
        }
        boolean flying = player.method_31549().field_7479;
        boolean running = on && player.method_5805() && player.method_5624()
                && !player.method_5681() && !player.method_6128()
                && !flying && !player.method_5765();
        if (running && move.method_6199(SPRINT) == null) {
            move.method_26835(new class_1322(SPRINT, "A-Bomb sprint", 1.2,
                    class_1322.class_1323.field_6331));
        } else if (!running && move.method_6199(SPRINT) != null) {
            move.method_6200(SPRINT);
        }
        boolean roll = on && player.method_5805() && rolling(player)
                && !player.method_5681() && !player.method_6128()
                && !player.method_31549().field_7479 && !player.method_5765();
        if (roll && move.method_6199(ROLL) == null) {
            move.method_26835(new class_1322(ROLL, "A-Bomb Cannonball", ROLL_BOOST,
                    class_1322.class_1323.field_6331));
        } else if (!roll && move.method_6199(ROLL) != null) {
            move.method_6200(ROLL);
        }
    }

    /**
     * Same side split as clinging and carry: client hook on the client, AbombCombat on the server.
     */
    static boolean rolling(class_1657 player) {
        return player.method_37908().field_9236
                ? clientRolling.test(player) : AbombCombat.rolling(player);
    }

    /**
     * Only static members; no instances.
     */
    private Abomb() {
    }
}
