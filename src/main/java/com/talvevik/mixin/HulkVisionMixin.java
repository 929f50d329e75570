/*
 * Lets the local player perceive what LifeClient.sees: such entities are never invisible to that
 * player and take a green team color.
 */
package com.talvevik.mixin;

import com.talvevik.LifeClient;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class HulkVisionMixin {
    @Inject(method = "isInvisibleTo", at = @At("HEAD"), cancellable = true)
    private void hulkSeeInvisible(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        // Only the player held in class_310's field_1724 gets this; other players asking keep the
        // vanilla answer.
        if (player == class_310.method_1551().field_1724 && LifeClient.sees((class_1297) (Object) this)) cir.setReturnValue(false);
    }

    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void hulkGreenOutline(CallbackInfoReturnable<Integer> cir) {
        // Unlike AbomTeamColorMixin, this has no level-flag check. Both answer getTeamColor at
        // HEAD, so whichever runs first and sets a value decides.
        if (LifeClient.sees((class_1297) (Object) this)) cir.setReturnValue(0x71FF38);
    }
}
