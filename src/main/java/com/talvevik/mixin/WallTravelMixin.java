package com.talvevik.mixin;

import com.talvevik.WallParkour;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets WallParkour take over a player's travel while on a wall, replacing the
 * vanilla movement for that tick.
 */
@Mixin(class_1309.class)
public abstract class WallTravelMixin {

    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void hulkWallTravel(class_243 input, CallbackInfo ci) {
        if (!((Object)this instanceof class_1657 p)) return;
        // WallParkour.travel returns true when it moved the player itself. Vanilla travel is then
        // skipped for that tick.
        if (WallParkour.travel(p)) ci.cancel();
    }

    /** A player gripping a wall counts as climbing. */
    @Inject(method = "onClimbable", at = @At("HEAD"), cancellable = true)
    private void hulkWallContact(CallbackInfoReturnable<Boolean> cir) {
        if (!((Object)this instanceof class_1657 p)) return;
        // Only forces true. A player not gripping a wall keeps the vanilla climbable check.
        if (WallParkour.gripping(p)) cir.setReturnValue(true);
    }
}
