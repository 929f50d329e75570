/*
 * Intercepts gravity, movement and pushes for players, while other entities keep the vanilla
 * behaviour. A transformation lock cancels all three; wall attachment affects gravity only.
 */
package com.talvevik.mixin;

import com.talvevik.Transformation;
import com.talvevik.WallParkour;

import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Holds a player locked by a transformation in place: no gravity, no movement
 * and no pushes. A player attached to a wall also ignores gravity.
 */
@Mixin(class_1297.class)
public abstract class TransformationMovementMixin {

    /**
     * Answers true for locked or wall-attached players before vanilla reads its stored flag; for
     * everyone else the vanilla value stands.
     */
    @Inject(method = "isNoGravity", at = @At("HEAD"), cancellable = true)
    private void hulkSuspendGravity(CallbackInfoReturnable<Boolean> cir) {
        if (!((Object)this instanceof class_1657 p)) return;
        if (Transformation.locked(p) || WallParkour.attached(p)) cir.setReturnValue(true);
    }

    /**
     * Cancelling the move alone would leave velocity and fall distance as they were, so both are
     * reset first. A player who is unlocked later then starts still, with no built-up fall.
     */
    @Inject(method = "move", at = @At("HEAD"), cancellable = true)
    private void hulkHoldPosition(class_1313 mover, class_243 movement, CallbackInfo ci) {
        if (!((Object)this instanceof class_1657 p)) return;
        if (!Transformation.locked(p)) return;
        p.method_18799(class_243.field_1353);
        p.field_6017 = 0f;
        ci.cancel();
    }

    /**
     * The descriptor selects the push overload that takes three doubles.
     */
    @Inject(method = "push(DDD)V", at = @At("HEAD"), cancellable = true)
    private void hulkIgnorePush(double dx, double dy, double dz, CallbackInfo ci) {
        if (!((Object)this instanceof class_1657 p)) return;
        if (Transformation.locked(p)) ci.cancel();
    }
}
