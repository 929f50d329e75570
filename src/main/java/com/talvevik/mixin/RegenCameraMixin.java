/*
 * Runs after the camera's own setup and, in third-person views only, asks three sources in turn
 * for a replacement pose. The regeneration view comes first, then the rage-room cinematic, then
 * the capture cinematic. The first non-null pose is written through the shadowed setters.
 */
package com.talvevik.mixin;

import com.talvevik.CaptureClient;
import com.talvevik.LifeClient;
import com.talvevik.RageRoomClient;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overrides the detached camera after vanilla setup when a regeneration view or
 * one of the cinematic cameras supplies a pose (x, y, z, yaw, pitch).
 */
@Mixin(class_4184.class)
public abstract class RegenCameraMixin {

    @Shadow
    protected abstract void method_19322(class_243 pos); // Camera.setPos

    @Shadow
    protected abstract void method_19325(float yaw, float pitch); // Camera.setRotation

    @Shadow
    public abstract class_243 method_19326(); // Camera.getPos

    @Shadow
    public abstract float method_19330(); // Camera.getYaw

    @Shadow
    public abstract float method_19329(); // Camera.getPitch

    /**
     * Injecting at TAIL means vanilla has already placed the camera. The getters therefore report
     * that placement, and the regeneration view receives it as its starting point.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void talvevik$regenOverhead(
        class_1922 area, class_1297 entity, boolean detached, boolean mirrored,
        float tickDelta, CallbackInfo ci
    ) {
        if (!detached) return; // third person only
        double[] pose = LifeClient.regenView(
            entity, tickDelta,
            method_19326(), method_19330(), method_19329());
        if (pose == null) pose = RageRoomClient.cinematic(entity, tickDelta);
        if (pose == null) pose = CaptureClient.cinematic(entity, tickDelta);
        if (pose == null) return;
        // The pose array holds position at indices 0 to 2, yaw at 3 and pitch at 4, so any source
        // must return at least five entries.
        method_19325((float) pose[3], (float) pose[4]);
        method_19322(new class_243(pose[0], pose[1], pose[2]));
    }
}
