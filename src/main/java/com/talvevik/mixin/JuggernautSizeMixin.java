/*
 * Enlarges a player's dimensions and eye height while Size.active holds, applied to the vanilla
 * results at return. Two poses are left untouched.
 */
package com.talvevik.mixin;

import com.talvevik.juggernaut.Size;

import net.minecraft.class_1657;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class JuggernautSizeMixin {
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void hulk$juggernautsize(class_4050 pose, CallbackInfoReturnable<class_4048> cir) {
        // These two poses keep their vanilla dimensions whatever the size.
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        if (!Size.active((class_1657) (Object) this)) return;
        float s = Size.scale((class_1657) (Object) this);
        // method_19539 is given 2.0 times s and 1.9 times s; with s of 1.5 those are 3.0 and 2.85.
        cir.setReturnValue(cir.getReturnValue().method_19539(2.0F * s, 1.9F * s));
    }

    @Inject(method = "getStandingEyeHeight", at = @At("RETURN"), cancellable = true)
    private void hulk$juggernauteyes(class_4050 pose, class_4048 size, CallbackInfoReturnable<Float> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        if (Size.active((class_1657) (Object) this)) {
            // Eye height becomes 1.75 times vanilla, capped 0.1 below the size's field_18068. For
            // example, vanilla 1.62 with field_18068 of 2.5 gives min(2.4, 2.835), which is 2.4.
            cir.setReturnValue(Math.min(size.field_18068 - 0.1F, cir.getReturnValue() * 1.75F));
        }
    }
}
