/*
 * Forces the client's glow check to return true for any entity that AbomMark or WendigoScent
 * marks, answering before the normal check runs. Unmarked entities fall through to the vanilla
 * result.
 */
package com.talvevik.mixin;

import com.talvevik.abom.client.AbomMark;
import com.talvevik.wendigo.client.WendigoScent;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class AbomGlowMixin {
    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void hulk$abomPrey(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (AbomMark.marked(entity) || WendigoScent.marked(entity)) {
            cir.setReturnValue(true);
        }
    }
}
