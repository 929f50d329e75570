package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abomb.Abomb;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.wendigo.Wendigo;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;

// Client side of the leap: charge particles, takeoff and landing bursts, and air steering for
// the local player.
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class LeapClient {

    // Charge start time per entity id.
    static final Map<Integer, Long> STARTS = new HashMap<>();
    // Takeoff time per entity id.
    static final Map<Integer, Long> FLIGHTS = new HashMap<>();
    static boolean flight;
    static int flightTicks;
    static double maxSpeed;
    // The level the maps were filled in; a change clears them.
    static Object level;

    static {
        // -1 means no charge is known for that entity.
        HulkLeap.clientAge = entity -> {
            Long start = STARTS.get(entity.method_5628());
            return start == null ? -1.0 : ClientMoveClock.game() - start;
        };
        // start >= 0 is a charge start time. Any negative value ends the charge, and -2 also marks
        // a takeoff.
        HulkLeap.receive = sync -> {
            class_310 mc = class_310.method_1551();
            if (sync.start() >= 0) {
                STARTS.put(sync.entity(), sync.start());
                return;
            }
            STARTS.remove(sync.entity());
            // A takeoff is recorded and its burst raised only while a level is loaded.
            if (sync.start() == -2 && mc.field_1687 != null) {
                FLIGHTS.put(sync.entity(), ClientMoveClock.game());
                takeoff(sync);
            }
            // The local player takes over its own flight with the launch velocity.
            if (sync.start() == -2 && mc.field_1724 != null && mc.field_1724.method_5628() == sync.entity()) {
                flight = true;
                flightTicks = 0;
                // The launch's horizontal speed caps steering later. For example, vx 3 and vz 4
                // give 5.
                maxSpeed = Math.hypot(sync.vx(), sync.vz());
                mc.field_1724.method_24830(false);
                mc.field_1724.field_6017 = 0.0F;
                mc.field_1724.method_18800(sync.vx(), sync.vy(), sync.vz());
            }
        };
        HulkLeap.landed = burst -> {
            class_310 mc = class_310.method_1551();
            // Forces below 0.04 raise no burst.
            if (mc.field_1687 == null || burst.force() < 0.04F) return;
            // The floor is searched from half a block above the landing point. Null means none was
            // found, and no burst is drawn.
            class_243 point = GroundBurstVfx.floor(new class_243(burst.x(), burst.y() + 0.5, burst.z()));
            if (point == null) return;
            // The burst faces the way the landing entity looks, if it is loaded.
            class_1297 victim = mc.field_1687.method_8469(burst.entity());
            // Landings use entity*32+2 and takeoffs entity*32+1, so the two bursts of one entity
            // get different keys.
            GroundBurstVfx.burst(burst.entity() * 32 + 2, point,
                    GroundBurstVfx.heading(victim == null ? 0F : victim.method_36454()),
                    GroundBurstVfx.ground(point),
                    GroundBurstVfx.landing(burst.force(), burst.green()), 0);
        };
    }

    // Steers the local player's leap in the air: horizontal speed is held up to the launch speed
    // and the heading turns toward the view by at most 1.5 degrees a tick. Any state that ends
    // the flight clears it.
    public static void afterTravel(class_1657 player) {
        class_310 mc = class_310.method_1551();
        if (!flight || player != mc.field_1724) return;
        if (player.method_5805() && (TalveVik.active(player)
                || RedHulk.form(player)
                || Abom.form(player)
                || Abomb.form(player)
                || Wendigo.form(player)
                || Amadeus.hulk(player))
                && !player.method_5816() && !player.method_5765() && !player.field_5976
                && !player.method_31549().field_7479
                && !WallParkour.attached(player)
                // Ground contact ends the flight only after the first two ticks.
                && (flightTicks <= 2 || !player.method_24828())
                && flightTicks++ <= 400) {
            class_243 v = player.method_18798();
            // The current horizontal speed is divided by 0.91, times 0.992, and capped at the
            // launch speed. Speed 1.0 gives about 1.090.
            double budget = Math.min(maxSpeed, Math.hypot(v.field_1352, v.field_1350) / 0.91 * 0.992);
            // Heading in degrees with the same convention as the -sin/cos below. v=(0,0,1) gives
            // 0, and v=(-1,0,0) gives 90.
            double current = Math.toDegrees(Math.atan2(-v.field_1352, v.field_1350));
            double desired = current + class_3532.method_15363(
                    class_3532.method_15393(player.method_36454() - (float) current), -1.5F, 1.5F);
            double heading = Math.toRadians(desired);
            // Vertical velocity is kept as it is. Only the horizontal direction and speed change.
            player.method_18800(-Math.sin(heading) * budget, v.field_1351, Math.cos(heading) * budget);
            return;
        }
        flight = false;
    }

    // Maps the launch's vertical speed to a burst strength between 0.12 and 1.
    static float launchForce(double rise) {
        // Rise 0.6 or less gives the 0.12 floor, rise 2.3 gives 0.5, and rise 4.0 or more gives 1.
        return (float) Math.max(0.12, Math.min(1.0, (rise - 0.6) / 3.4));
    }

    // Ground burst under a player who has just taken off.
    static void takeoff(HulkLeap.Sync sync) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || !(mc.field_1687.method_8469(sync.entity()) instanceof class_1657 p)) return;
        // Red Hulk and Abomination leaps raise no takeoff burst.
        if (RedHulk.form(p) || Abom.form(p)) return;
        class_243 at = GroundBurstVfx.floor(p.method_19538().method_1031(0.0, 0.5, 0.0));
        if (at == null) return;
        // A takeoff burst is 80% of the launch force.
        float force = launchForce(sync.vy()) * 0.8F;
        GroundBurstVfx.burst(sync.entity() * 32 + 1, at, GroundBurstVfx.heading(p.method_36454()),
                GroundBurstVfx.ground(at), GroundBurstVfx.landing(force, HulkLife.greenMoveEffects(p)), 0);
    }

    // Dust from the block under each charging player, plus an extra particle past half charge.
    static void charging(class_638 level) {
        class_5819 random = level.field_9229;
        for (Map.Entry<Integer, Long> entry : STARTS.entrySet()) {
            if (!(level.method_8469(entry.getKey()) instanceof class_1657 player)) continue;
            float amount = HulkLeap.amount(ClientMoveClock.game() - entry.getValue());
            class_2680 state = level.method_8320(player.method_24515().method_10074());
            if (state.method_26215()) continue;
            class_2388 broken = new class_2388(class_2398.field_11217, state);
            // 1 + floor(amount*6) particles. Amount 0.5 gives 4, and a full charge gives 7.
            for (int i = 0; i < 1 + (int) (amount * 6); i++) {
                double angle = random.method_43058() * Math.PI * 2;
                // Radius runs from 0.4 up to 1.4 + 1.6*amount.
                double spread = 0.4 + random.method_43058() * (1 + amount * 1.6);
                level.method_8406(broken, player.method_23317() + Math.cos(angle) * spread,
                        player.method_23318() + 0.05, player.method_23321() + Math.sin(angle) * spread,
                        0, 0.05 + amount * 0.25, 0);
            }
            // Only past half charge, with chance amount/2. A full charge gives 50%.
            if (amount > 0.5F && random.method_43057() < amount * 0.5F) {
                double angle = random.method_43058() * Math.PI * 2;
                level.method_8406(class_2398.field_11203,
                        player.method_23317() + Math.cos(angle) * 1.2, player.method_23318() + 0.1,
                        player.method_23321() + Math.sin(angle) * 1.2,
                        -Math.cos(angle) * 0.05, 0.01, -Math.sin(angle) * 0.05);
            }
        }
    }

    // True while the player has a recorded takeoff and is off the ground.
    public static boolean airborne(class_1657 player) {
        return FLIGHTS.containsKey(player.method_5628()) && !player.method_24828();
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || !HulkLeap.charging(player)) return;
        // While charging, the interaction and its arm swing are suppressed.
        event.setCanceled(true);
        event.setSwingHand(false);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Compared by reference, so loading any other level object clears the maps.
        if (level != mc.field_1687) {
            // Entity ids from another level mean nothing here.
            level = mc.field_1687;
            STARTS.clear();
            FLIGHTS.clear();
            flight = false;
        }
        if (mc.field_1724 == null) return;
        if (!mc.method_1493()) charging(mc.field_1687);
        FLIGHTS.entrySet().removeIf(entry -> {
            class_1297 entity = mc.field_1687.method_8469(entry.getKey());
            long age = ClientMoveClock.game() - entry.getValue();
            // A takeoff is kept for at most 400 ticks. Ground contact drops it only after 4 ticks,
            // which gives the launch time to leave the ground.
            return entity == null || !entity.method_5805() || age > 400L
                    || (age > 4L && entity.method_24828());
        });
    }
}
