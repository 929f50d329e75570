/*
 * Lets a form take over where a held item sits on the model's arm. The first of Juggernaut, Abom,
 * Abomb and Wendigo whose hand call returns true cancels vanilla's hand translation.
 */
package com.talvevik.mixin;

import com.talvevik.abom.client.AbomRender;
import com.talvevik.abomb.client.AbombRender;
import com.talvevik.juggernaut.client.JuggernautRender;
import com.talvevik.wendigo.client.WendigoRender;

import net.minecraft.class_1306;
import net.minecraft.class_4587;
import net.minecraft.class_591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public abstract class JuggernautHandMixin {
    @Inject(method = "translateToHand", at = @At("HEAD"), cancellable = true)
    private void hulk$juggernauthand(class_1306 arm, class_4587 pose, CallbackInfo ci) {
        // The || short-circuits, so once one form handles the hand, the later ones are not called
        // and cannot move the pose a second time.
        if (JuggernautRender.hand((class_591) (Object) this, arm, pose)
                || AbomRender.hand((class_591) (Object) this, arm, pose)
                || AbombRender.hand((class_591) (Object) this, arm, pose)
                || WendigoRender.hand((class_591) (Object) this, arm, pose)) ci.cancel();
    }
}
