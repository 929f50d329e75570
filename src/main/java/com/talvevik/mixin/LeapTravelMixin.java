/*
 * After travel returns for a player, calls LeapClient.afterTravel on it, so that code runs once
 * vanilla movement for the step is done. Other living entities are ignored.
 */
package com.talvevik.mixin;

import com.talvevik.LeapClient;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public class LeapTravelMixin {
    @Inject(method = "travel", at = @At("RETURN"))
    private void leapInertia(class_243 vec, CallbackInfo ci) {
        if ((Object) this instanceof class_1657 player) LeapClient.afterTravel(player);
    }
}
