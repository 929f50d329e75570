/*
 * Blocks PowerManager's key handling for a player for whom method_6059 holds with
 * AmadeusRegistry.DAMPENED. On an attack press, it also sends them a message that their powers are
 * dampened.
 */
package com.talvevik.mixin;

import com.talvevik.amadeus.AmadeusRegistry;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap is false because the target is looked up by its plain class name rather than a game
 * mapping.
 */
@Mixin(targets = "com.zemobaki.core.common.PowerManager", remap = false)
public abstract class AmadeusDampenMixin {

    @Inject(method = "key", at = @At("HEAD"), cancellable = true, remap = false)
    private static void amadeusDampened(class_3222 player, int key, boolean release, boolean attack, CallbackInfo ci) {
        // A null player, or one without the effect, returns without cancelling, so the original
        // key handling runs.
        if (player == null || !player.method_6059(AmadeusRegistry.DAMPENED.get())) return;
        ci.cancel();
        // Every press and release is swallowed, but the message goes out only when attack is true.
        if (attack) {
            player.method_7353(class_2561.method_43470("Your powers are dampened")
                    .method_27692(class_124.field_1062), true);
        }
    }
}
