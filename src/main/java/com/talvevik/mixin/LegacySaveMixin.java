/*
 * Before a server player reads its extra saved data, passes the player and the raw tag to
 * LegacySave.capture, so that code sees the tag before vanilla loading of it.
 */
package com.talvevik.mixin;

import com.talvevik.compat.LegacySave;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class LegacySaveMixin {
    @Inject(method = "readAdditionalSaveData", at = @At("HEAD"))
    private void hulk$legacy(class_2487 tag, CallbackInfo ci) {
        LegacySave.capture((class_3222) (Object) this, tag);
    }
}
