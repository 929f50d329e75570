/*
 * After the humanoid model sets its animation, each form re-poses the model's parts for the
 * entity. RagdollClient runs for any living entity, then four player-only forms follow in a fixed
 * order, each starting from the parts the earlier ones left.
 */
package com.talvevik.mixin;

import com.talvevik.TransformationClient;
import com.talvevik.abom.client.AbomTransformClient;
import com.talvevik.amadeus.client.AmadeusHuman;
import com.talvevik.amadeus.client.OriginClient;
import com.talvevik.origin.client.RagdollClient;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_572;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class HumanTransformationMixin {
    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void hulkKneel(class_1309 entity, float walkPos, float walkSpeed, float ageInTicks,
                           float yaw, float pitch, CallbackInfo ci) {
        // ageInTicks minus the whole tick count leaves the partial tick
        float partial = ageInTicks - entity.field_6012;
        // With ageInTicks 1204.35 and 1204 ticks lived, partial is 0.35; RagdollClient gets it
        // before any player form.
        RagdollClient.pose((class_572) (Object) this, entity, partial);
        // Only players reach the four forms below; other living entities stop after the ragdoll
        // pose.
        if (entity instanceof class_1657 player) {
            TransformationClient.pose((class_572) (Object) this, player, partial);
            AbomTransformClient.pose((class_572) (Object) this, player, partial);
            AmadeusHuman.pose((class_572) (Object) this, player, partial);
            OriginClient.pose((class_572) (Object) this, player, partial);
        }
    }
}
