/*
 * Rewrites the distance passed into the camera's getMaxZoom before it runs, based on the camera's
 * shadowed entity field.
 */
package com.talvevik.mixin;

import com.talvevik.absorb.client.AbsorbClient;
import com.talvevik.amadeus.client.OriginClient;

import net.minecraft.class_1297;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_4184.class)
public abstract class CameraZoomMixin {
    @Shadow private class_1297 field_18711;

    @ModifyVariable(method = "getMaxZoom", at = @At("HEAD"), argsOnly = true)
    private double absorbZoom(double zoom) {
        // The nesting sets the order: AbsorbClient adjusts the original value first, and
        // OriginClient then adjusts AbsorbClient's result.
        return OriginClient.zoom(field_18711, AbsorbClient.zoom(field_18711, zoom));
    }
}
