/*
 * Client-side hooks for a grab-and-slam move. begin and end bracket the rendering of any entity
 * riding a StrengthGrip: they move and roll its pose to the grip's interpolated position, and they
 * must be called as a pair for the same entity so the pose stack stays balanced. While
 * SuperiorStrength.busy reports the local player busy, interaction keys are cancelled and movement
 * input is zeroed. For every hit tick in SuperiorMotion.HITS, each nearby grip shakes the camera
 * pitch and draws an expanding ground ring at its impact point for a few ticks after the hit.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1309;
import net.minecraft.class_1723;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_744;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_897;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class StrengthClient
{
    public static void begin(class_1309 living, float partialTick, class_4587 poseStack)
    {
        // This returns before pushing anything when the entity rides no grip, and end tests the
        // same condition, so a push happens only when a matching pop will follow.
        if(!(living.method_5854() instanceof StrengthGrip grip))
            return;
        poseStack.method_22903();
        class_243 target = grip.at(partialTick);
        class_243 position = living.method_30950(partialTick);
        // The translation is the gap between the entity's own interpolated position and the grip
        // target. The model therefore renders at the grip point wherever the entity itself is.
        poseStack.method_22904(target.field_1352 - position.field_1352, target.field_1351 - position.field_1351, target.field_1350 - position.field_1350);
        // Turning by minus facing, rolling, then turning back by facing applies the roll about an
        // axis aligned with the owner's yaw rather than a fixed world axis.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-grip.facing()));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(grip.roll(partialTick)));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(grip.facing()));
    }

    public static void end(class_1309 living, class_4587 poseStack)
    {
        if(living.method_5854() instanceof StrengthGrip)
            poseStack.method_22909();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event)
    {
        class_746 player = class_310.method_1551().field_1724;
        // Cancelling the event and disabling the swing suppresses both the action and the arm
        // animation. HIGHEST priority lets this run before other listeners see the key.
        if(player != null && SuperiorStrength.busy(player))
        {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * LOWEST priority makes this run after other listeners have written input, so the zeroed
     * values are the ones that stay.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void movement(MovementInputUpdateEvent event)
    {
        if(SuperiorStrength.busy(event.getEntity()))
        {
            class_744 input = event.getInput();
            input.field_3907 = 0.0F;
            input.field_3905 = 0.0F;
            input.field_3903 = false;
            input.field_3904 = false;
            input.field_3906 = false;
            input.field_3908 = false;
            input.field_3909 = false;
            input.field_3910 = false;
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event)
    {
        class_746 player = class_310.method_1551().field_1724;
        if(player == null)
            return;
        for(StrengthGrip grip : player.method_37908().method_18467(StrengthGrip.class, player.method_5829().method_1014(16.0D)))
        {
            for(int hit : SuperiorMotion.HITS)
            {
                // Each hit shakes the camera only during the 4 ticks after it. Strength fades with
                // age and with distance, reaching zero at 16 blocks. For example, at age 1 and
                // distance 8 the strength is 0.75 * 0.5 = 0.375, and the pitch offset is sin(8) *
                // 0.375 * 1.8, about 0.67 degrees.
                float age = grip.age((float)event.getPartialTick()) - hit;
                if(age >= 0.0F && age < 4.0F)
                {
                    float strength = (1.0F - age / 4.0F) * (1.0F - Math.min(1.0F, player.method_5739(grip) / 16.0F));
                    event.setPitch(event.getPitch() + (float)Math.sin(age * 8.0F) * strength * 1.8F);
                }
            }
        }
    }

    @SubscribeEvent
    public static void effects(RenderLevelStageEvent event)
    {
        // This returns at once when LateFx.defer reports true; the handler passes itself so the
        // deferral has something to call.
        if(LateFx.defer(event, StrengthClient::effects))
            return;
        if(event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
            return;
        class_310 mc = class_310.method_1551();
        if(mc.field_1724 == null)
            return;
        class_4587 poseStack = event.getPoseStack();
        poseStack.method_22903();
        class_243 camPos = event.getCamera().method_19326();
        // Shifting by minus the camera position lets the ring be given world coordinates and still
        // draw relative to the camera.
        poseStack.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);
        class_4597.class_4598 bufferSource = mc.method_22940().method_23000();
        class_4588 buffer = bufferSource.getBuffer(ThunderclapVfx.WaveType.TYPE);
        for(StrengthGrip grip : mc.field_1687.method_18467(StrengthGrip.class, mc.field_1724.method_5829().method_1014(48.0D)))
        {
            for(int hit : SuperiorMotion.HITS)
            {
                // Rings last 6 ticks. The radius grows as 0.3 + 0.4 * age and the alpha falls as
                // (1 - age / 6) * 0.8; at age 3 that gives radius 1.5 and alpha 0.4.
                float age = grip.age(event.getPartialTick()) - hit;
                if(age < 0.0F || age > 6.0F)
                    continue;
                // Passing hit minus age(0) makes the grip's age come out exactly equal to hit, so
                // the ring stays centred where the slam landed while it expands.
                class_243 impact = grip.impactPoint((float)hit - grip.age(0.0F));
                ThunderclapVfx.ring(HulkTintClient.wrap(buffer, grip.ownerId()), poseStack.method_23760().method_23761(), impact, new class_243(1.0D, 0.0D, 0.0D), new class_243(0.0D, 0.0D, 1.0D), 0.3D + age * 0.4D, 0.18D, (1.0F - age / 6.0F) * 0.8F, 0.0F, false);
            }
        }
        // All rings share one buffer, which is flushed once after the loop.
        bufferSource.method_22994(ThunderclapVfx.WaveType.TYPE);
        poseStack.method_22909();
    }

    public static final class GripRenderer extends class_897<StrengthGrip>
    {
        public GripRenderer(class_5617.class_5618 context)
        {
            super(context);
        }

        /**
         * The renderer only supplies a texture id.
         */
        @Override
        public class_2960 method_3931(StrengthGrip grip)
        {
            return class_1723.field_21668;
        }
    }
}
