/*
 * Forces an entity to glow when LifeClient.sees it, checked after the normal glow test.
 */
package com.talvevik.mixin;

import com.talvevik.LifeClient;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class HulkGlowMixin {
    /**
     * At RETURN, this is skipped whenever AbomGlowMixin's HEAD hook has already answered true and
     * cancelled.
     */
    @Inject(method = "shouldEntityAppearGlowing", at = @At("RETURN"), cancellable = true)
    private void hulkDetect(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        if (LifeClient.sees(entity)) cir.setReturnValue(true);
    }
}
