/*
 * Client mirror of the shoulder bash, tracking casts by entity id with start times on
 * ClientMoveClock rebuilt from Sync packets. Age and weight give the animation a clamped time and
 * a blend factor. While the local player casts, the client drives it forward after WINDUP, clears
 * movement input and cancels interaction keys. Wind strands are drawn around green casters within
 * 64 blocks of the camera. reset clears every map when ClientWorld.get returns a different world.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_744;
import net.minecraft.class_746;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class ShoulderBashClient {
    /**
     * MISSING is the bookkeeping passed to ClientMoveClock.absent for pruning; CASTS maps an
     * entity id to its back-dated start; HITS maps an entity id to the time of its last hit.
     */
    static final Map<Integer, Long> MISSING = new HashMap<>();
    static final Map<Integer, Long> CASTS = new HashMap<>();
    static final Map<Integer, Long> HITS = new HashMap<>();
    /**
     * Compared by reference with ClientWorld.get to detect a world change.
     */
    static Object world;

    static {
        // A negative start removes the cast and, for the local player, damps velocity as the
        // server's stop does. Otherwise start = now - age: a packet with age 7 at now 1000 stores
        // 993, so age() returns 7.
        ShoulderBash.receive = value -> {
            reset();
            if (value.start() < 0) {
                CASTS.remove(value.entity());
                class_310 minecraft = class_310.method_1551();
                if (minecraft.field_1724 != null && minecraft.field_1724.method_5628() == value.entity()) {
                    minecraft.field_1724.method_18799(minecraft.field_1724.method_18798()
                            .method_18805(0.25, 1, 0.25));
                }
            } else {
                CASTS.put(value.entity(), ClientMoveClock.now() - value.age());
            }
        };
        // A CASTS entry makes age return at least 0, so the predicate is true exactly while an
        // entry exists.
        ShoulderBash.clientCasting = player -> age(player, 0) >= 0;
    }

    // Drops all tracked state when the client world changes
    static void reset() {
        class_310.method_1551();
        if (world != ClientWorld.get()) {
            world = ClientWorld.get();
            CASTS.clear();
            MISSING.clear();
            HITS.clear();
        }
    }

    static void hit(int entity) {
        HITS.put(entity, ClientMoveClock.now());
    }

    static float sinceHit(class_1657 player, float partial) {
        Long value = HITS.get(player.method_5628());
        // Returns -1 when no hit is recorded; otherwise it returns the elapsed clock time plus the
        // partial tick.
        return value == null ? -1 : ClientMoveClock.now() - value + partial;
    }

    /**
     * Returns -1 with no cast; otherwise the value is clamped to 0 to 99.99. With start 990, now
     * 1000 and partial 0.5 it returns 10.5, and it holds at 99.99 until the entry is removed.
     */
    static float age(class_1657 player, float partial) {
        reset();
        Long start = CASTS.get(player.method_5628());
        if (start == null) {
            return -1;
        }
        return Math.max(0, Math.min(99.99f, ClientMoveClock.now() - start + partial));
    }

    static float weight(class_1657 player, float partial) {
        float age = age(player, partial);
        // 0 with no cast; otherwise smooth over ages 0 to 2 times one minus smooth over ages 95 to
        // 100.
        return age < 0 ? 0
                : Transformation.smooth(age, 0, 2)
                * (1 - Transformation.smooth(age, 95, 100));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        reset();
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) {
            return;
        }
        // Only the START phase drives, and only once the age reaches WINDUP, as the server tick
        // does.
        if (event.phase == TickEvent.Phase.START && age(minecraft.field_1724, 0) >= ShoulderBash.WINDUP) {
            ShoulderBash.drive(minecraft.field_1724);
        }
        if (event.phase == TickEvent.Phase.END) {
            // Entries whose entity ClientMoveClock.absent reports are pruned in the END phase.
            CASTS.entrySet().removeIf(entry -> ClientMoveClock.absent(entry.getKey(), MISSING));
        }
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        // While casting, both movement axes and all six flags are cleared, so the player's own
        // input cannot steer.
        if (age(event.getEntity(), 0) >= 0) {
            class_744 input = event.getInput();
            input.field_3907 = 0;
            input.field_3905 = 0;
            input.field_3903 = false;
            input.field_3904 = false;
            input.field_3906 = false;
            input.field_3908 = false;
            input.field_3909 = false;
            input.field_3910 = false;
        }
    }

    @SubscribeEvent
    public static void interact(InputEvent.InteractionKeyMappingTriggered event) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && age(player, 0) >= 0) {
            // Cancels the key action and suppresses the hand swing.
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Returns when LateFx.defer handles the event with this method as the callback.
        if (LateFx.defer(event, ShoulderBashClient::render)) {
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            return;
        }
        class_243 camera = event.getCamera().method_19326();
        class_4587 stack = event.getPoseStack();
        stack.method_22903();
        // The camera offset is subtracted once, so the vertices below can use world coordinates.
        stack.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        class_4597.class_4598 buffers = minecraft.method_22940().method_23000();
        class_4588 consumer = buffers.getBuffer(GammaBombVfx.Surface.TYPE);
        for (var entry : CASTS.entrySet()) {
            if (!(minecraft.field_1687.method_8469(entry.getKey()) instanceof class_1657 player)
                    || !HulkLife.greenMoveEffects(player)
                    || player.method_5707(camera) >= 64 * 64) {
                continue;
            }
            float age = age(player, event.getPartialTick());
            if (age < 0) {
                continue;
            }
            wind(HulkTintClient.wrap(consumer, player), stack.method_23760().method_23761(), player,
                    camera, age, event.getPartialTick());
        }
        // All strands go into one GammaBombVfx.Surface.TYPE buffer, flushed once after the loop.
        buffers.method_22994(GammaBombVfx.Surface.TYPE);
        stack.method_22909();
    }

    // Draws camera-facing wind strands spiralling around the player
    static void wind(class_4588 consumer, Matrix4f pose, class_1657 player,
                     class_243 camera, float age, float partial) {
        class_243 base = player.method_30950(partial);
        class_243 forward = Thunderclap.forward(class_3532.method_17821(partial, player.field_5982, player.method_36454()));
        class_243 right = new class_243(forward.field_1350, 0, -forward.field_1352);
        double size = HulkLife.scale(player);
        float fade = Transformation.smooth(age, 0, 5) * (1 - Transformation.smooth(age, 95, 100));

        for (int strand = 0; strand < 10; strand++) {
            // Each strand's cycle is offset by 0.381, so the strands stay out of step; alpha =
            // sin(cycle·π) is 0 at both ends of a cycle.
            double cycle = (age * 0.16 + strand * 0.381) % 1;
            double offset = strand * Math.PI / 5 + Math.sin(age * 0.055 + strand) * 0.12;
            float alpha = (float) Math.sin(cycle * Math.PI);
            for (int index = 0; index < 12; index++) {
                double first_depth = index / 12.0;
                double second_depth = (index + 1) / 12.0;
                class_243 first = windPoint(base, forward, right, size, offset, first_depth, cycle);
                class_243 second = windPoint(base, forward, right, size, offset, second_depth, cycle);
                class_243 along = second.method_1020(first);
                class_243 to_camera = camera.method_1020(first);
                // The quad's edge is perpendicular to both the segment and the direction to the
                // camera; near-zero results are skipped.
                class_243 edge = along.method_1036(to_camera).method_1029();
                if (edge.method_1027() < 0.01) {
                    continue;
                }
                // Width tapers along the strand: 0.045·size at depth 0, and 0.095 × 0.625 ≈
                // 0.059·size at depth 0.5.
                double width = (0.045 + 0.05 * Math.sin(first_depth * Math.PI))
                        * (1 - first_depth * 0.75) * size;
                class_243 side = edge.method_1021(width);
                // Strength is 0 at depth 0 and peaks mid-strand, scaled by fade and alpha.
                float strength = fade * alpha * (float) (Math.sin(first_depth * Math.PI) * 0.65);
                GammaBombVfx.vertex(consumer, pose, first.method_1020(side), 0, 0.5f, strength, 0.24f);
                GammaBombVfx.vertex(consumer, pose, first.method_1019(side), 1, 0.5f, strength, 0.24f);
                GammaBombVfx.vertex(consumer, pose, second.method_1019(side), 1, 0.5f, strength, 0.24f);
                GammaBombVfx.vertex(consumer, pose, second.method_1020(side), 0, 0.5f, strength, 0.24f);
            }
        }
    }

    /**
     * Radius grows from 1.05·size at depth 0 to 1.625·size at depth 0.5. The forward offset falls
     * from 1.35 to 0.45 as the cycle runs from 0 to 1, and each unit of depth moves the point 5.5
     * further back. The height is 1.8 plus sin(angle) times 0.9 times the radius ratio, all scaled
     * by size.
     */
    static class_243 windPoint(class_243 base, class_243 forward, class_243 right, double size,
                          double offset, double depth, double cycle) {
        double radius = (1.05 + 0.45 * Math.sin(depth * Math.PI) + depth * 0.25) * size;
        double angle = offset + depth * 0.35;
        class_243 coil = right.method_1021(Math.cos(angle) * radius);
        return base.method_1019(forward.method_1021((1.35 - cycle * 0.9 - depth * 5.5) * size))
                .method_1019(coil)
                .method_1031(0, (1.8 + Math.sin(angle) * (radius / size) * 0.9) * size, 0);
    }
}
