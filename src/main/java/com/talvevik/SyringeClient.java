/*
 * Replaces the held item's hand transform while PowerNullifier reports an injection in progress,
 * easing the arm through reach, pull and rest phases; returning false leaves the default transform
 * in place.
 */
package com.talvevik;

import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;

public final class SyringeClient {
	public static final IClientItemExtensions INJECT = new IClientItemExtensions() {
		@Override
		public boolean applyForgeHandTransform(class_4587 poseStack, class_746 player, class_1306 arm, class_1799 stack, float partialTick,
				float equipProgress, float swingProgress) {
			// A negative progress, or a stack other than the one in method_6030(), means no
			// injection animation applies to this hand.
			float progress = PowerNullifier.inject(player, partialTick);
			if (progress < 0.0F || player.method_6030() != stack)
				return false;
			float sign = arm == class_1306.field_6183 ? 1.0F : -1.0F;
			// Each phase ramps from 0 to 1 over its own window: reach over progress 0 to 6, pull
			// over 7 to 10 and rest over 12 to 26, so at progress 8.5 reach is 1 and pull is 0.5.
			float reach = smooth(progress / 6.0F);
			float pull = smooth((progress - 7.0F) / 3.0F);
			float rest = smooth((progress - 12.0F) / 14.0F);
			poseStack.method_46416(sign * 0.56F, -0.52F, -0.72F);
			poseStack.method_46416(-sign * (0.34F * reach + 0.045F * pull), 0.10F * reach - 0.05F * pull - 0.01F * rest,
					0.04F * reach);
			// Moves to a pivot, rotates, and moves back at the second offset, so the rotation
			// turns about that point; sign mirrors the offsets and yaw for the other arm.
			poseStack.method_46416(sign * 0.07F, 0.20F, 0.07F);
			poseStack.method_22907(class_7833.field_40718.rotationDegrees(sign * 140.0F * reach));
			poseStack.method_22907(class_7833.field_40714.rotationDegrees(-10.0F * reach));
			poseStack.method_46416(-sign * 0.07F, -0.20F, -0.07F);
			float recoil = class_3532.method_15374(progress * 2.6F) * 0.004F * rest;
			poseStack.method_46416(recoil, recoil * 0.5F, 0.0F);
			return true;
		}
	};

	static float smooth(float value) {
		float t = class_3532.method_15363(value, 0.0F, 1.0F);
		// Smoothstep: clamps to [0,1], then returns 3t^2 - 2t^3, so 0.25 gives 0.15625 and 0.5
		// stays 0.5.
		return t * t * (3.0F - 2.0F * t);
	}

	private SyringeClient() {}
}
