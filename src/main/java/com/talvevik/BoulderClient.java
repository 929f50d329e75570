package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.Shaders;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RegisterShadersEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1723;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_744;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_897;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class BoulderClient {
    /* Per-tick cache of a player's owned rocks, so repeated pose() calls within one tick share a single entity scan. */
    record Owned(int tick, List<BoulderEntity> rocks) {
    }

    /**
     * Weak keys let an entry go away once its player object is no longer referenced elsewhere, so
     * departed players are not pinned here.
     */
    static final Map<class_1657, Owned> OWNED = new WeakHashMap<>();

    /* Game time at which each player's last held rock was released. Cleared once the post-throw hold has run out. */
    static final Map<class_1657, Long> RELEASES = new WeakHashMap<>();

    static List<BoulderEntity> owned(class_1657 player) {
        Owned cached = OWNED.get(player);
        // The cached list is reused only while player.field_6012 still matches; any other value
        // triggers a fresh scan.
        if (cached != null && cached.tick() == player.field_6012)
            return cached.rocks();
        // Searches the player's box grown by 40 in every direction, so rocks farther away never
        // count as owned.
        List<BoulderEntity> rocks = player.method_37908().method_8390(BoulderEntity.class,
                player.method_5829().method_1014(40.0), r -> r.ownerId() == player.method_5628());
        OWNED.put(player, new Owned(player.field_6012, rocks));
        return rocks;
    }

    public record Pose(float weight, float arm, float elbow, float knees, float lean) {
    }

    /* The arm lifts and cocks while a rock is held, then drops back down over the first ticks after release and eases out to rest. */
    public static Pose pose(class_1657 player, float pt) {
        List<BoulderEntity> rocks = owned(player);
        /* Rocks that have been flying for 14 ticks or more no longer drive the pose. */
        List<BoulderEntity> hold = rocks.isEmpty() ? rocks
                : rocks.stream().filter(r -> !r.method_31481() && (!r.flying() || r.releaseAge(pt) < 14.0F)).toList();
        float throwPose;
        float releaseAge;
        if (hold.isEmpty()) {
            /* No rock left to follow: keep posing from the recorded release time for a short while, then return to rest. */
            Long at = RELEASES.get(player);
            // Fourteen ticks matches the cutoff used for flying rocks, so the pose ends at the
            // same age whichever path drives it.
            if (at == null || player.method_37908().method_8510() - at >= 14L) {
                RELEASES.remove(player);
                return new Pose(0, 0, 0, 0, 0);
            }
            releaseAge = (float) (player.method_37908().method_8510() - at) + pt;
            // Adding 42 puts throwPose past both ramp ends (6 and 38), so wind and fire stay at
            // their finished values after release.
            throwPose = 42.0F + releaseAge;
        } else {
            // Only the first remaining rock drives the pose.
            BoulderEntity rock = hold.get(0);
            throwPose = rock.age(pt);
            releaseAge = rock.releaseAge(pt);                            /* < 0 while held, >= 0 once thrown */
            // Stores the release moment in whole ticks, e.g. game time 1000 with the rock released
            // 3.6 ticks ago stores 997.
            if (releaseAge >= 0)
                RELEASES.put(player, player.method_37908().method_8510() - (long) rock.releaseAge(0));
            else
                RELEASES.remove(player);
        }
        float wind = Transformation.smooth(throwPose, 10, 38);           /* lift into the raised, cocked pose */
        float fire = Transformation.smooth(throwPose, 0, 6);             /* overall pose weight fading in */
        float knees = (1 - wind) * 30;                                   /* crouch low before the lift */
        float lean = (1 - wind) * -24;
        float arm = class_3532.method_16439(wind, 58, 174);              /* arm low -> raised high */
        float elbow = class_3532.method_16439(wind, 15, 18);
        float weight = fire;
        if (releaseAge >= 0) {
            /* After release the arm swings back down while the pose fades out. */
            float settle = Transformation.smooth(releaseAge, 0, 4);
            arm = class_3532.method_16439(settle, 174, 75);
            elbow = class_3532.method_16439(settle, 18, 5);
            // Weight fades between release ages 6 and 14, so it reaches its end value at the same
            // 14 ticks that drop the rock from the pose.
            weight = fire * (1 - Transformation.smooth(releaseAge, 6, 14));
            knees = 8 * settle;
            lean = -18 * settle;
        }
        return new Pose(weight, arm, elbow, knees, lean);
    }

    /**
     * Highest priority lets these handlers act before other listeners see the interaction;
     * ground-rip casting takes precedence over a held rock.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && GroundRip.casting(player)) {
            GroundRipClient.input(event);
            return;
        }
        if (player != null && BoulderThrow.busy(player)) {
            /* While busy with a rock, a main-hand use requests the throw; every interaction is swallowed so vanilla use,
               attack and pick-block don't fire. */
            if (event.isUseItem() && event.getHand() == class_1268.field_5808)
                Combat.NET.sendToServer(new BoulderThrow.ThrowRequest());
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Lowest priority runs after other listeners, so the cleared input is what remains.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void movement(MovementInputUpdateEvent event) {
        if (GroundRip.lifting(event.getEntity())) {
            GroundRipClient.movement(event);
            return;
        }
        if (BoulderThrow.lifting(event.getEntity())) {
            class_744 input = event.getInput();
            // Zeroes both movement axes and every key flag, holding the player still while
            // lifting.
            input.field_3907 = 0;
            input.field_3905 = 0;
            input.field_3904 = false;
            input.field_3906 = input.field_3908 = input.field_3909 = input.field_3910 = false;
        }
    }

    /** Registers the mod's shaders and entity renderers. */
    @Mod.EventBusSubscriber(modid = "talvevik", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void shaders(RegisterShadersEvent event) throws IOException {
            // Each loaded shader is handed to a static field; an IOException from loading
            // propagates out of the handler.
            event.registerShader(Shaders.create(event.getResourceProvider(),
                    new class_2960("talvevik", "world_breaker"), class_290.field_1575), shader ->
                    WorldBreakerClient.shader = shader);
            event.registerShader(Shaders.create(event.getResourceProvider(),
                    new class_2960("talvevik", "inner_mirror"), class_290.field_1575), shader ->
                    InnerMirrorRenderer.mirrorShader = shader);
            event.registerShader(Shaders.create(event.getResourceProvider(),
                    new class_2960("talvevik", "gamma_bomb"), class_290.field_1575), shader ->
                    GammaBombVfx.shader = shader);
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(TalveVik.TERRAIN_PLATE.get(), GroundRipClient.Renderer::new);
            event.registerEntityRenderer(TalveVik.INNER_MIRROR.get(), InnerMirrorRenderer::new);
            event.registerEntityRenderer(TalveVik.GAMMA_FIELD.get(), GammaBombClient.Renderer::new);
            event.registerEntityRenderer(TalveVik.BOULDER.get(), Renderer::new);
            event.registerEntityRenderer(TalveVik.STRENGTH_GRIP.get(), StrengthClient.GripRenderer::new);
        }
    }

    /** Draws a boulder as a ball of small blocks (every offset within radius sqrt(5) of the centre), each taking its block from
     * the entity's palette. Thrown boulders tumble as they fly. */
    public static final class Renderer extends class_897<BoulderEntity> {
        public Renderer(class_5617.class_5618 ctx) {
            super(ctx);
            this.field_4673 = 0.8f;
        }

        /* Picks the block for this sample. If the cell and palette lists differ in length, the palette is cycled by sample index;
           otherwise the palette entry whose cell (encoded in a 3x3x3 grid) lies nearest the scaled sample position is used. */
        static int material(int[] materials, int[] stretch, int x, int y, int z, int i) {
            // Mismatched lengths, including an empty cell list, fall back to cycling; the caller
            // has already returned on an empty palette, so the modulo never divides by zero.
            if (stretch.length != materials.length)
                return materials[i % materials.length];
            double nearest = Double.MAX_VALUE;
            int pick = 0;
            for (int s = 0; s < stretch.length; s++) {
                int code = stretch[s];
                // Cells are base-3 digits shifted to -1..1, and samples in -2..2 are halved to
                // match; code 13 decodes to (0,0,0), nearest to sample (0,0,0).
                double dx = x * 0.5 - ((code / 9) - 1);
                double dy = y * 0.5 - (((code / 3) % 3) - 1);
                double dz = z * 0.5 - ((code % 3) - 1);
                double distance = dx * dx + dy * dy + dz * dz;
                // Strict comparison keeps the earlier palette entry on a tie.
                if (distance < nearest) {
                    nearest = distance;
                    pick = s;
                }
            }
            return materials[pick];
        }

        @Override
        public class_2960 method_3931(BoulderEntity boulder) {
            return class_1723.field_21668;
        }

        @Override
        public void method_3936(BoulderEntity boulder, float yaw, float partialTick, class_4587 pose, class_4597 bufs, int light) {
            int[] materials = boulder.palette();
            int[] stretch = boulder.cells();
            // An empty palette draws nothing, not even the name tag from super.
            if (materials.length == 0)
                return;
            pose.method_22903();
            if (!boulder.flying()) {
                /* While held, draw the rock at the owner's hand instead of at the entity's own position. */
                if (boulder.method_37908().method_8469(boulder.ownerId()) instanceof class_1657 owner) {
                    class_243 hand = boulder.heldPosition(owner, partialTick);
                    class_243 origin = boulder.method_30950(partialTick);
                    pose.method_22904(hand.field_1352 - origin.field_1352, hand.field_1351 - origin.field_1351,
                            hand.field_1350 - origin.field_1350);
                }
            }
            if (boulder.flying())
                pose.method_22907(class_7833.field_40714.rotationDegrees(boulder.releaseAge(partialTick) * 12));
            // Samples one unit apart become 0.43 blocks, so the radius of sqrt(5), about 2.24,
            // spans roughly 0.96 blocks.
            pose.method_22905(0.43F, 0.43F, 0.43F);
            int i = 0;
            for (int x = -2; x <= 2; x++)
                for (int y = -2; y <= 2; y++)
                    for (int z = -2; z <= 2; z++) {
                        // Keeps 57 of the 125 grid offsets, so i runs 0 to 56.
                        if (x * x + y * y + z * z > 5)
                            continue;
                        pose.method_22903();
                        // Shifting by half a unit centres each unit block on its sample point.
                        pose.method_22904(x - 0.5, y - 0.5, z - 0.5);
                        class_2680 block = class_2248.method_9531(material(materials, stretch, x, y, z, i++));
                        SafeBlocks.render(block, pose, bufs, light);
                        pose.method_22909();
                    }
            // Popped before super, so anything the base renderer draws is not moved, spun or
            // scaled.
            pose.method_22909();
            super.method_3936(boulder, yaw, partialTick, pose, bufs, light);
        }
    }
}
