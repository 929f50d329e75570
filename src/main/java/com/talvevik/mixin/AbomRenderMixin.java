/*
 * Hooks the living-entity renderer so each transformation form can change how a body is drawn, all
 * through one pose stack. At the start of render, AbsorbClient may take over the whole draw;
 * otherwise each form's begin runs, offsets move the pose, and vanilla model parts are hidden. The
 * scale and setupRotations hooks add sizes and turns after vanilla's own. The return hook calls
 * end for the same five forms that called begin, so begin and end must stay paired.
 */
package com.talvevik.mixin;

import com.talvevik.StrengthClient;
import com.talvevik.TransformationClient;
import com.talvevik.abom.client.AbomRender;
import com.talvevik.abom.client.AbomTransformClient;
import com.talvevik.abomb.client.AbombRender;
import com.talvevik.absorb.client.AbsorbClient;
import com.talvevik.amadeus.client.AmadeusClient;
import com.talvevik.amadeus.client.AmadeusHuman;
import com.talvevik.juggernaut.client.JuggernautRender;
import com.talvevik.juggernaut.client.JuggernautWorldRender;
import com.talvevik.origin.client.RagdollClient;
import com.talvevik.wendigo.client.WendigoRender;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public abstract class AbomRenderMixin {
    /**
     * Cancellable only so AbsorbClient's case can stop vanilla; on every other path the vanilla
     * draw follows with the pose and model as left here.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true)
    private void hulk$abomBegin(class_1309 entity, float yaw, float partial, class_4587 pose,
                                class_4597 source, int light, CallbackInfo ci) {
        // A body the absorbed matter replaces is drawn by AbsorbClient alone. This comes before
        // any begin, since a cancelled render never reaches the end calls.
        if (AbsorbClient.skip(entity, pose, source, light, partial)) {
            ci.cancel();
            return;
        }
        // All the begins run before any offset, and every offset writes into the same pose stack
        // before vanilla draws.
        AbomRender.begin(entity, partial);
        AbombRender.begin(entity, partial);
        WendigoRender.begin(entity, partial);
        JuggernautRender.begin(entity, partial);
        // StrengthClient is the only begin given the pose stack, and its end in hulk$abomEnd is
        // handed the pose too.
        StrengthClient.begin(entity, partial, pose);
        AbomRender.offset(entity, partial, pose);
        AbombRender.offset(entity, partial, pose);
        WendigoRender.offset(entity, partial, pose);
        // The Juggernaut offset comes from JuggernautWorldRender, while its begin, hiding and end
        // belong to JuggernautRender.
        JuggernautWorldRender.offset(entity, partial, pose);
        // The player renderer has set its model's parts visible by now, so the forms hide them
        // here, before the model draws.
        class_583<?> model = ((class_922<?, ?>) (Object) this).method_4038();
        AbomRender.hideVanilla(entity, model);
        AbombRender.hideVanilla(entity, model);
        WendigoRender.hideVanilla(entity, model);
        JuggernautRender.hideVanilla(entity, model);
        // Runs after all four hides, so AbsorbClient sees the model parts as the forms left them.
        AbsorbClient.beforeModel(entity, model, partial);
    }

    /**
     * At TAIL, so the form sizes stack on the vanilla scale.
     */
    @Inject(method = "scale", at = @At("TAIL"))
    private void hulk$abomScale(class_1309 entity, class_4587 pose, float partial, CallbackInfo ci) {
        // Each call receives the pose after vanilla's scale, and they apply in this order, so a
        // later change lands on top of an earlier one.
        JuggernautRender.scale(entity, pose);
        TransformationClient.scale(entity, pose, partial);
        AbsorbClient.transform(entity, pose, partial);
    }

    /**
     * Runs after vanilla's rotations. AbombRender applies rotate and then clingYaw,
     * AbomTransformClient and AmadeusHuman run only for players, and the rest take any living
     * entity.
     */
    @Inject(method = "setupRotations", at = @At("TAIL"))
    private void hulk$abomRotations(class_1309 entity, class_4587 pose, float bob, float yaw, float partial, CallbackInfo ci) {
        AbomRender.rotate(entity, pose, yaw, partial);
        AbombRender.rotate(entity, pose, partial);
        AbombRender.clingYaw(entity, pose, yaw, partial);
        if (entity instanceof class_1657 player) {
            AbomTransformClient.rotate(player, pose, partial);
            AmadeusHuman.rotate(player, pose, partial);
        }
        AmadeusClient.victim(entity, pose, yaw, partial);
        JuggernautWorldRender.rotate(entity, pose, yaw, partial);
        RagdollClient.rotate(entity, pose, yaw, partial);
    }

    /**
     * Runs only when render returns normally, so it pairs only with begins that actually ran; end
     * is called in the same form order as begin.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"))
    private void hulk$abomEnd(class_1309 entity, float yaw, float partial, class_4587 pose,
                              class_4597 source, int light, CallbackInfo ci) {
        AbomRender.end(entity);
        AbombRender.end(entity);
        WendigoRender.end(entity);
        JuggernautRender.end(entity);
        StrengthClient.end(entity, pose);
    }
}
