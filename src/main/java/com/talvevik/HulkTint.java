package com.talvevik;

import net.minecraft.class_1657;
import net.minecraft.class_2390;

import org.joml.Vector3f;

/**
 * Recolours Hulk-green colours toward the chosen skin variant. Pure RGB, no GL state: shared by the renderer
 * (HulkTintClient) and dust particles.
 */
public final class HulkTint {

    /**
     * Recolours a Hulk-green tuple to the variant target; colours that are not clearly green are left untouched.
     */
    public static float[] map(HulkSkins.Variant variant, float r, float g, float b) {
        // Counts as green only if g exceeds 0.12 and both r and b by 8%: (0.2, 0.5, 0.2) passes,
        // (0.5, 0.52, 0.1) fails. Every path returns a new array.
        if (!variant.recolors || !(g > 0.12F && g > r * 1.08F && g > b * 1.08F)) {
            return new float[]{r, g, b};
        }
        return switch (variant) {
            // The green becomes red.
            case RED -> new float[]{g, r * 0.42F, b * 0.42F};
            // Values are clamped to 1 so the bright greens stay in range.
            case ROSS -> new float[]{Math.min(1F, g * 1.05F + 0.05F), Math.min(1F, g * 0.48F + r * 0.2F),
                    b * 0.25F};
            // Desaturate to luminance with a slightly cold lift.
            case GREY -> {
                // The weights sum to 1, so pure white maps to about (0.99, 1, 1).
                float l = 0.25F * r + 0.65F * g + 0.1F * b;
                yield new float[]{Math.min(1F, l * 0.95F + 0.04F), Math.min(1F, l + 0.03F),
                        Math.min(1F, l * 1.05F + 0.06F)};
            }
            // Darker, bluish green.
            case SAVAGE -> new float[]{r * 0.12F, g * 0.72F, Math.min(1F, b * 0.6F + g * 0.18F)};
            // Any other recolouring variant keeps the colour as it is.
            default -> new float[]{r, g, b};
        };
    }

    public static Vector3f map(HulkSkins.Variant variant, Vector3f c) {
        float[] t = map(variant, c.x, c.y, c.z);
        return new Vector3f(t[0], t[1], t[2]);
    }

    public static class_2390 dust(class_1657 player, Vector3f color, float scale) {
        // A null player gets the colour unrecoloured.
        return new class_2390(player == null ? color : HulkTint.map(HulkSkins.variant(player), color), scale);
    }

    public static class_2390 dust(HulkSkins.Variant variant, Vector3f color, float scale) {
        return new class_2390(HulkTint.map(variant, color), scale);
    }

}
