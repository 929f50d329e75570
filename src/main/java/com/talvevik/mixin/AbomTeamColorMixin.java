/*
 * Replaces an entity's team color with red for AbomMark targets, or with WendigoScent's own color
 * for scented ones; every other entity keeps the normal color.
 */
package com.talvevik.mixin;

import com.talvevik.abom.client.AbomMark;
import com.talvevik.wendigo.client.WendigoScent;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class AbomTeamColorMixin {
    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void hulk$abomPreyColor(CallbackInfoReturnable<Integer> cir) {
        class_1297 entity = (class_1297) (Object) this;
        // Returns early, keeping the vanilla color, when the level's field_9236 flag is false.
        if (!entity.method_37908().field_9236) return;
        // AbomMark is checked first, so an entity marked by both gets the red.
        if (AbomMark.marked(entity)) cir.setReturnValue(0xD0181E);
        else if (WendigoScent.marked(entity)) cir.setReturnValue(WendigoScent.color(entity));
    }
}
