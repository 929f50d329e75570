/*
 * Exposes a setter that writes maxValue on class_1329 instances; @Mutable lets it assign that
 * final field.
 */
package com.talvevik.mixin;

import net.minecraft.class_1329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1329.class)
public interface ArmorCapAccess {
    @Mutable @Accessor("maxValue")
    void hulkArmorCap(double value);
}
