/*
 * Fades a full-screen vignette in with rage. The client tick eases strength toward a target taken
 * from the player's rage (full when berserk, zero when dead, spectating or inactive) and keeps
 * last tick's value. render interpolates between the two by the partial tick and stretches the
 * texture over the screen. Recoloured vignette copies are built per skin variant on first use and
 * cached.
 */
package com.talvevik;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

/** Screen-edge vignette that fades in with the player's rage. */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RageVision {
    private static final class_2960 TEXTURE =
            new class_2960("talvevik", "textures/gui/rage_vignette.png");
    /**
     * Player the eased values belong to.
     */
    private static class_1657 owner;
    private static float previous;

    /** Vignette copies recoloured for each skin variant. */
    private static final Map<HulkSkins.Variant, class_2960> TINTED =
            new EnumMap<>(HulkSkins.Variant.class);

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var player = class_310.method_1551().field_1724;
        // Zeroes both values on a player change so the new player doesn't inherit the old fade.
        if (player != owner) { owner = player; previous = strength = 0; }
        // Saved before the update so render can interpolate from last tick's value.
        previous = strength;
        float target = player == null || !player.method_5805() || player.method_7325()
                || !TalveVik.active(player) ? 0f
                : HulkLife.berserk(player) ? 1f : class_3532.method_15363(HulkLife.rage(player) / 100f, 0f, 1f);
        // Moves 12 percent of the way each tick; from 0 toward 1 it reads 0.12, then about 0.226.
        strength = class_3532.method_16439(.12f, strength, target);
        // Snaps tiny leftovers to zero so render's early return applies.
        if (strength < .001f && target == 0) strength = 0;
    }

    private static float strength;

    /** Returns the vignette for the variant; falls back to the base texture if loading fails. */
    static class_2960 texture(HulkSkins.Variant variant) {
        if (!variant.recolors || variant == HulkSkins.Variant.RED) return TEXTURE;
        // The result, including the base texture returned after an I/O failure, is cached per
        // variant, so loading happens at most once each.
        return TINTED.computeIfAbsent(variant, v -> {
            try (var stream = RageVision.class.getResourceAsStream(
                    "/assets/talvevik/textures/gui/rage_vignette.png")) {
                class_1011 image = class_1011.method_4309(Objects.requireNonNull(stream));
                // Recolour by brightness: grey gets a cool grey, the other variants green. The image
                // stores ABGR, so the first component lands in the low byte.
                for (int y = 0; y < image.method_4323(); y++)
                    for (int x = 0; x < image.method_4307(); x++) {
                        int rgba = image.method_4315(x, y);
                        // Brightness is the largest channel; at full brightness green comes out as
                        // 31, 199, 140 and grey as 158, 161, 173.
                        float max = Math.max((rgba & 255) / 255f, Math.max((rgba >>> 8 & 255) / 255f,
                                (rgba >>> 16 & 255) / 255f));
                        float[] rgb = v == HulkSkins.Variant.GREY
                                ? new float[] {max * .62f, max * .63f, max * .68f}
                                : new float[] {max * .12f, max * .78f, max * .55f};
                        image.method_4305(x, y, rgba & 0xff000000
                                | Math.round(rgb[2] * 255) << 16 | Math.round(rgb[1] * 255) << 8
                                | Math.round(rgb[0] * 255));
                    }
                class_1043 tinted = new class_1043(image) {
                    // Upload with blur and clamping enabled.
                    @Override
                    public void method_4524() {
                        class_1011 pixels = method_4525();
                        if (pixels != null) {
                            // Binds first, then uploads the whole image at level 0 without
                            // mipmaps, keeping the image open.
                            method_23207();
                            pixels.method_22619(0, 0, 0, 0, 0, pixels.method_4307(), pixels.method_4323(), true,
                                    true, false, false);
                        }
                    }
                };
                return class_310.method_1551().method_1531()
                        .method_4617("talvevik_rage_vignette_" + v.name().toLowerCase(
                                Locale.ROOT), tinted);
            } catch (IOException e) { return TEXTURE; }
        });
    }

    static void render(class_332 graphics, class_310 client) {
        float alpha = class_3532.method_16439(client.method_1488(), previous, strength);
        // Skips drawing when faint, or when the player changed since the last tick and the values
        // belong to someone else.
        if (alpha < .001f || client.field_1724 != owner) return;
        int screenWidth = client.method_22683().method_4486(), screenHeight = client.method_22683().method_4502();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The shader colour's alpha fades the texture; it is reset to opaque afterwards so later
        // HUD draws aren't faded.
        graphics.method_51422(1, 1, 1, alpha);
        graphics.method_25290(texture(HulkTintClient.variant(client.field_1724)),
                0, 0, 0, 0, screenWidth, screenHeight, screenWidth, screenHeight);
        graphics.method_51422(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }
}
