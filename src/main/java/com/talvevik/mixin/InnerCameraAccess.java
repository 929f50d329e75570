/*
 * Exposes the camera's setPosition so code outside it can place the camera at exact x, y, z
 * coordinates.
 */
package com.talvevik.mixin;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_4184.class)
public interface InnerCameraAccess {
    @Invoker("setPosition")
    void hulkInnerPosition(double x, double y, double z);
}
