/*
 * Forces isOnFire to false for any entity that Abomb.form accepts, answering before the normal
 * check runs; every other entity keeps the vanilla result.
 */
package com.talvevik.mixin;

import com.talvevik.abomb.Abomb;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class AbombFireMixin {
    @Inject(method = "isOnFire", at = @At("HEAD"), cancellable = true)
    private void hulk$abombFireproof(CallbackInfoReturnable<Boolean> cir) {
        if (Abomb.form((class_1297) (Object) this)) cir.setReturnValue(false);
    }
}
