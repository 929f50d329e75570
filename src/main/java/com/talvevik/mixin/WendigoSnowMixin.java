package com.talvevik.mixin;

import com.talvevik.wendigo.Wendigo;

import net.minecraft.class_1297;
import net.minecraft.class_5635;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Powder snow handling for the Wendigo.
 */
@Mixin(class_5635.class)
public abstract class WendigoSnowMixin {

    /** Lets a Wendigo beast walk on powder snow instead of sinking in. */
    @Inject(method = "canEntityWalkOnPowderSnow", at = @At("HEAD"), cancellable = true)
    private static void hulk$wendigoSnow(class_1297 entity,
                                         CallbackInfoReturnable<Boolean> cir) {
        // A beast always walks on powder snow. Any other entity, including a non-beast Wendigo,
        // gets the vanilla result.
        if (Wendigo.beast(entity)) cir.setReturnValue(true);
    }
}
