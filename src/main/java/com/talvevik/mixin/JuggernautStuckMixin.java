/*
 * Skips makeStuckInBlock entirely for a player that Juggernaut.form accepts, so the block state
 * and motion it was given have no effect. Every other entity runs the vanilla method.
 */
package com.talvevik.mixin;

import com.talvevik.juggernaut.Juggernaut;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class JuggernautStuckMixin {
    @Inject(method = "makeStuckInBlock", at = @At("HEAD"), cancellable = true)
    private void juggernautUnstoppable(class_2680 state, class_243 motion, CallbackInfo ci) {
        if ((Object) this instanceof class_1657 player && Juggernaut.form(player)) ci.cancel();
    }
}
