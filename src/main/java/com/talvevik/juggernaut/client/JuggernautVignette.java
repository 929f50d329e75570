/*
 * Keeps a smoothed overlay strength that each client tick eases toward a target chosen from the
 * local player's Juggernaut state, and draws a tinted full-screen texture with that strength as
 * its alpha right after the vanilla vignette. tick writes previous and strength, and overlay
 * blends the two by partial tick, so the fade only changes as ticks run.
 */
package com.talvevik.juggernaut.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderGuiOverlayEvent;
import com.zemobaki.forgeport.client.gui.overlay.VanillaGuiOverlay;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * A red vignette at the screen's edge whose strength follows the local player's Juggernaut state.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class JuggernautVignette {
  private JuggernautVignette() {
  }

  static final class_2960 TEXTURE = new class_2960("talvevik", "textures/gui/rage_vignette.png");

  static float previous;
  static float strength;

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent event) {
    // Only the END phase counts, so the easing below advances once per tick.
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    class_746 player = class_310.method_1551().field_1724;
    // Saving the old value first lets overlay interpolate between the last two ticks.
    previous = strength;
    float target = 0f;
    JuggernautMovesClient.Vis vis = player == null ? null : JuggernautMovesClient.vis(player);
    if (vis != null) {
      if (vis.on(16)) {
        // Pulses between 0.55 and 0.85 as the sine of the player's tick age times 0.25 swings 0.15
        // around 0.7.
        target = 0.7f + 0.15f * class_3532.method_15374(player.field_6012 * 0.25f);
      } else if (vis.doing(17, 0f)) {
        // Ramps from nothing to full between ages 14 and 24 of this move.
        target = class_3532.method_15363((vis.age(0f) - 14) / 10f, 0f, 1f);
      } else if (vis.on(2)) {
        target = 0.3f;
      } else if (vis.on(1)) {
        target = 0.22f;
      } else if (vis.on(4)) {
        target = 0.18f;
      }
    }
    // Moves 15% of the way to target each tick; from 0 toward 0.3 it reaches 0.045 after one tick.
    strength = class_3532.method_16439(0.15f, strength, target);
    // Below a visible floor, snap to exact zero so the overlay stays off.
    if (strength < 0.002f && target == 0f) {
      strength = 0f;
    }
  }

  @SubscribeEvent
  public static void overlay(RenderGuiOverlayEvent.Post post) {
    // Only draw right after the vanilla vignette.
    if (!post.getOverlay().id().equals(VanillaGuiOverlay.VIGNETTE.id())) {
      return;
    }
    class_310 minecraft = class_310.method_1551();
    // Blending the last two tick values by partial tick keeps the fade smooth between ticks.
    float alpha = class_3532.method_16439(post.getPartialTick(), previous, strength);
    if (alpha < 0.002f || minecraft.field_1724 == null) {
      return;
    }
    class_332 g = post.getGuiGraphics();
    int w = minecraft.method_22683().method_4486();
    int h = minecraft.method_22683().method_4502();
    // Blending must be on for the alpha to show through.
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    // Tints the texture reddish at the computed alpha, stretched over the whole scaled window; the
    // colour is reset to white afterwards so later overlays are not tinted.
    g.method_51422(1f, 0.55f, 0.5f, alpha);
    g.method_25290(TEXTURE, 0, 0, 0, 0, w, h, w, h);
    g.method_51422(1f, 1f, 1f, 1f);
    RenderSystem.disableBlend();
  }
}
