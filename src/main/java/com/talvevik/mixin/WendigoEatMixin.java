package com.talvevik.mixin;

import com.talvevik.wendigo.WendigoPassives;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports every food item an entity eats to the Wendigo passives, on the
 * server only.
 */
@Mixin(class_1309.class)
public abstract class WendigoEatMixin {

    /**
     * HEAD runs before vanilla eating consumes the stack, so the eaten item is still in it.
     */
    @Inject(method = "eat", at = @At("HEAD"))
    private void hulk$wendigoEat(class_1937 world, class_1799 stack,
                                 CallbackInfoReturnable<class_1799> cir) {
        if (world.field_9236) return; // server decides
        // Non-food stacks passed to eat are ignored.
        if (!stack.method_19267()) return; // only food counts
        WendigoPassives.ate((class_1309)(Object)this, stack);
    }
}
