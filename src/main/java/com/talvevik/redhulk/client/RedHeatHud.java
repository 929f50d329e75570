package com.talvevik.redhulk.client;

import com.talvevik.redhulk.RedHulk;
import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderGuiEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * The Red Hulk heat thermometer, drawn at half scale in the top-left corner of the HUD.
 *
 * <ul>
 *   <li><b>Fill:</b> dark red, orange, yellow, white as the heat level rises.</li>
 *   <li><b>Extras:</b> bubbles rise inside the column at high heat; smoke puffs appear near
 *       the top of the scale; droplets run down the glass.</li>
 *   <li><b>Meltdown:</b> the fill pulses towards white, with a countdown in seconds.</li>
 *   <li><b>Overheat:</b> the fill blinks, a pulsing overlay is drawn, with a countdown in
 *       seconds.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RedHeatHud
{
    // ---- layout: all pixels in the 256x256 texture ----
    /** Thermometer sprite sheet. */
    static final class_2960 TEX =
        new class_2960("talvevik", "textures/gui/red_hulk/thermometer.png");
    static final int TOP = 126;   // fill top at zero heat, full range SPAN px above it
    static final int SPAN = 96;
    static final int CX = 24;    // horizontal center of the column
    static final int BULB = 140;   // bulb reference height, bubbles start just above it

    // ---- particle state (positions in texture pixels) ----
    /** x, y, speed, size variant (0-2), sway phase. */
    static final List<float[]> BUBBLES = new ArrayList<>();

    /** x, y, vx, vy, age (0-32), variant (0-2). */
    static final List<float[]> PUFFS = new ArrayList<>();

    /** x, y, age (speed grows with it). */
    static final List<float[]> DROPS = new ArrayList<>();

    static final Random R = new Random();

    //  ---- fractional heat level for smooth interpolation ----

    static float shown;
    static float prev;
    static final float[] WHITE = {1F, 1F, 1F};

    // ---- visibility and heat level ----

    /**
     * Drawn while the player has the power and is either transformed or has heat above 0.5.
     * Hidden while the GUI is hidden (F1) or without a player.
     */
    static boolean visible(class_310 mc)
    {
        class_746 p = mc.field_1724;
        return p != null && !mc.field_1690.field_1842 && RedHulk.has(p)
            && (RedHulk.form(p) || RedHulkClient.heat(p) > 0.5F);
    }

    // ---- particle simulation ----

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent ev)
    {
        // Only the END phase runs, so the simulation advances once per tick.
        if (ev.phase != TickEvent.Phase.END) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.method_1493()) return;
        if (!visible(mc))
        {
            BUBBLES.clear();
            PUFFS.clear();
            DROPS.clear();
            // While hidden, both values snap to the current heat, so the column does not slide up
            // from an old level when it reappears.
            prev = shown = RedHulkClient.heat(mc.field_1724) / 100F;
            return;
        }

        class_746 p = mc.field_1724;
        boolean overheat = RedHulkClient.on(p, 2);
        boolean meltdown = RedHulkClient.on(p, 1);
        // The previous value is kept so render can interpolate between ticks with the partial
        // tick.
        prev = shown;
        // Moves shown 20% of the remaining gap toward the heat level (0-100 scaled to 0-1) each
        // tick. For example, shown 0 with heat 50 becomes 0.1, then 0.19.
        shown += (RedHulkClient.heat(p) / 100F - shown) * 0.2F;
        float fillY = TOP - SPAN * shown;

        // Danger is 0 up to 55% and reaches 1 at 100%. For example, shown 0.775 gives 0.5.
        float danger = Math.max(0F, (shown - 0.55F) / 0.45F);

        // warm bubble: rises from the bulb at its own speed, disappears at the fill level
        float bubbleChance = danger * 0.9F + (overheat || meltdown ? 0.7F : 0F);
        // Chance can exceed 1, which means one bubble every tick. There is never more than one per
        // tick.
        if (R.nextFloat() < bubbleChance)
        {
            BUBBLES.add(new float[] {
                CX - 3.5F + R.nextFloat() * 5F, BULB - 10, 0.5F + R.nextFloat() * 1.1F,
                R.nextInt(3), R.nextFloat() * 6F });
        }
        for (float[] b : BUBBLES) { b[1] -= b[2] * 1F; b[4] += 0.3F; }
        // Y grows downward, so bubbles vanish once they rise past the fill surface.
        BUBBLES.removeIf(b -> b[1] < fillY + 1);

        // smoke puff: during overheat or meltdown, otherwise only near the top of the scale;
        // drifts upward and slows down
        float puffChance = overheat || meltdown ? 0.55F : Math.max(0F, (shown - 0.88F) * 4.5F);
        // Outside overheat and meltdown, the chance is 0 up to 88% and 0.54 at full heat.
        if (R.nextFloat() < puffChance)
        {
            PUFFS.add(new float[] {
                CX - 5 + R.nextFloat() * 10F, 24F, (R.nextFloat() - 0.5F) * 0.5F,
                -0.5F - R.nextFloat() * 0.5F, 0F, R.nextInt(3) });
        }
        for (float[] s : PUFFS)
        {
            // Vy is negative, meaning upward, and loses 3% per tick.
            s[0] += s[2]; s[1] += s[3]; s[3] *= 0.97F; s[4] += 1F;
        }
        // Keep 32 in step with the alpha fade in render.
        PUFFS.removeIf(s -> s[4] > 32F); // fades out over 32 ticks

        // cooling droplets on the glass
        if (p.method_5637() && R.nextFloat() < 0.3F)
        {
            DROPS.add(new float[] { CX - 6 + R.nextFloat() * 10F, 30F + R.nextFloat() * 80F, 0F });
        }
        for (float[] d : DROPS) { d[2] += 1F; d[1] += 0.3F + d[2] * 0.05F; }  // slow start, speeds up
        // Drops end below the zero-heat line or after 70 ticks. Render fades them over the same
        // 70.
        DROPS.removeIf(d -> d[1] > TOP || d[2] > 70);
    }

    // ---- drawing ----

    /**
     * Runs after the other pre-render handlers and draws in its own GUI batch.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hud(RenderGuiEvent.Pre ev)
    {
        class_310 mc = class_310.method_1551();
        if (!visible(mc) || mc.field_1687 == null) return;
        class_332 g = ev.getGuiGraphics();
        float pt = ev.getPartialTick();
        g.method_51741(() -> render(g, mc, pt));
    }

    // colors by level: dark-red -> orange -> yellow -> white; meltdown pulses, overheat blinks
    static float[] color(float lvl, boolean overheat, boolean meltdown, float t)
    {
        final float[][] S = {
            { 0.78F, 0.16F, 0.11F }, { 0.94F, 0.35F, 0.12F }, { 1.0F, 0.59F, 0.16F },
            { 1.0F, 0.82F, 0.35F }, { 1.0F, 0.98F, 0.88F } };
        final float[] B = { 0.0F, 0.5F, 0.75F, 0.9F, 1.0F };
        // Clamped because the interpolated level can fall outside 0-1.
        float x = class_3532.method_15363(lvl, 0F, 1F);
        int j = 0;
        while (j < B.length - 2 && x > B[j + 1]) j++;
        float f = (x - B[j]) / (B[j + 1] - B[j]);
        float[] c = { class_3532.method_16439(f, S[j][0], S[j + 1][0]),
            class_3532.method_16439(f, S[j][1], S[j + 1][1]),
            class_3532.method_16439(f, S[j][2], S[j + 1][2]) };
        // Meltdown and overheat replace the level color entirely. Meltdown wins when both are on.
        if (meltdown)
        {
            float q = 0.5F + 0.5F * class_3532.method_15374(t * 0.9F);
            return new float[] { 1F, class_3532.method_16439(q, 0.78F, 1F),
                class_3532.method_16439(q, 0.5F, 0.95F) };
        }
        if (overheat)
        {
            // Only the sign of the sine is used, which gives a hard blink. It uses the same t *
            // 1.3 as the label blink, so both flip together.
            float q = class_3532.method_15374(t * 1.3F) > 0 ? 1F : 0F;
            return new float[] { 1F, class_3532.method_16439(q, 0.2F, 0.96F),
                class_3532.method_16439(q, 0.1F, 0.85F) };
        }
        return c;
    }

    // colored quad in the texture pixel grid, u/v in pixels, fixed 256 px sheet
    static void quad(class_287 bb, Matrix4f m,
        float x, float y, float w, float h, float u, float v, float uw, float vh, float[] c,
        float a)
    {
        // UVs are divided by 256, so the sheet must stay 256x256.
        float u0 = u / 256F, v0 = v / 256F, u1 = (u + uw) / 256F, v1 = (v + vh) / 256F;
        bb.method_22918(m, x, y + h, 0).method_22913(u0, v1).method_22915(c[0], c[1], c[2], a).method_1344();
        bb.method_22918(m, x + w, y + h, 0).method_22913(u1, v1).method_22915(c[0], c[1], c[2], a).method_1344();
        bb.method_22918(m, x + w, y, 0).method_22913(u1, v0).method_22915(c[0], c[1], c[2], a).method_1344();
        bb.method_22918(m, x, y, 0).method_22913(u0, v0).method_22915(c[0], c[1], c[2], a).method_1344();
    }

    static void render(class_332 g, class_310 mc, float pt)
    {
        class_746 p = mc.field_1724;
        RedHulkClient.Vis vis = RedHulkClient.vis(p);
        float lvl = class_3532.method_16439(pt, prev, shown);
        boolean overheat = RedHulkClient.on(p, 2);
        boolean meltdown = RedHulkClient.on(p, 1);
        // The modulo keeps the float small enough for smooth sine arguments. Adding pt makes
        // animations move between ticks.
        float t = mc.field_1687.method_8510() % 100000 + pt;

        float[] c = color(lvl, overheat, meltdown, t);
        class_4587 pose = g.method_51448();
        pose.method_22903();
        // tremor at danger levels
        float danger = overheat || meltdown ? 1F
            : class_3532.method_15363((lvl - 0.92F) / 0.08F, 0F, 1F);
        pose.method_46416(6F + class_3532.method_15374(t * 2.7F) * 0.6F * danger,
            6F + class_3532.method_15362(t * 3.3F) * 0.4F * danger, 0F);
        // Scaling comes after the translate, so the 6 px offset and the tremor stay in screen
        // pixels.
        pose.method_22905(0.5F, 0.5F, 1F);

        float glowA = meltdown ? 0.55F
            : class_3532.method_15363((lvl - 0.7F) / 0.3F, 0F, 1F)
                * (0.32F + 0.08F * class_3532.method_15374(t * 0.4F));
        Matrix4f m = pose.method_23760().method_23761();
        class_287 bb = class_289.method_1348().method_1349();
        // Every quad below goes into this one buffer and is drawn in a single call at the end.
        // Call order is therefore draw order: later quads cover earlier ones.
        bb.method_1328(class_293.class_5596.field_27382, class_290.field_1575);

        // glow behind the thermometer
        if (glowA > 0.01F) quad(bb, m, CX - 70, 18, 140, 140, 160, 160, 61, 61, c, glowA);

        // thermometer shell
        quad(bb, m, 0, 0, 48, 160, 0, 0, 48, 160, WHITE, 1F);

        // fill: from the level down into the bulb, texture scrolling over time
        int fillY = Math.round(TOP - SPAN * lvl);
        // The height runs from the fill surface to 131, into the bulb. The v offset scrolls
        // through 0-15 px.
        quad(bb, m, CX - 4, fillY, 8, 131 - fillY, 144, (int)(t * 1.2F) % 16, 8,
            131 - fillY, c, 1F);
        // bulb, tinted with the fill color
        quad(bb, m, CX - 13, 127, 26, 26, 160, 0, 26, 26, c, 1F);
        // bright line on the top edge of the fill
        quad(bb, m, CX - 4, fillY, 8, 1, 144, 40, 8, 1, new float[] { Math.min(1F, c[0] + 0.2F),
            Math.min(1F, c[1] + 0.3F), Math.min(1F, c[2] + 0.3F) }, 1F);

        // bubbles, white, slight sway, drawn above the fill
        for (float[] b : BUBBLES)
        {
            // Variant 0-2 gives sizes of 2-4 px, each with its own sprite column.
            int sz = 2 + (int)b[3];
            quad(bb, m, Math.round(b[0] + class_3532.method_15374(b[4]) * 0.6F), Math.round(b[1]), sz, sz,
                sz == 2 ? 190 : sz == 3 ? 194 : 199, 0, sz, sz, WHITE, 0.85F);
        }

        // glass overlay in front of the content
        quad(bb, m, 0, 0, 48, 160, 48, 0, 48, 160, WHITE, 1F);
        // droplets, fading with age
        for (float[] d : DROPS)
        {
            quad(bb, m, Math.round(d[0]), Math.round(d[1]), 3, 8, 210, 0, 3, 8, WHITE,
                class_3532.method_15363(1F - d[2] / 70F, 0F, 1F));
        }
        // overheat: pulsing overlay between the glass and the particles
        if (overheat)
        {
            quad(bb, m, 0, 0, 48, 160, 96, 0, 48, 160, WHITE,
                0.75F + 0.25F * class_3532.method_15374(t * 0.8F));
        }
        // smoke puffs, fading out over their lifetime
        for (float[] s : PUFFS)
        {
            // The quad is centered on the puff and is 2 * sz + 1 wide. For example, variant 0
            // gives 9 px.
            int v = (int)s[5], sz = 4 + v;
            quad(bb, m, Math.round(s[0] - sz), Math.round(s[1] - sz), sz * 2 + 1, sz * 2 + 1,
                190, 8 + v * 14, sz * 2 + 1, sz * 2 + 1, WHITE,
                class_3532.method_15363(1F - s[4] / 32F, 0F, 1F) * 0.8F);
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, TEX);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // Shader, texture and blend state are set just before the batch is drawn.
        class_286.method_43433(bb.method_1326());
        pose.method_22909();

        // label (level or state) under the thermometer, with the remaining time below it
        String timer = null;
        boolean blink = class_3532.method_15374(t * 1.3F) > 0;
        String text;
        int tcol;
        if (meltdown)
        {
            text = "MELTDOWN";
            tcol = blink ? 0xFFF4D8 : 0xFFB040;
            // Ceil keeps 1s on screen until the time is fully used up.
            if (vis != null) timer = (int)Math.ceil(vis.extra) + "s";
        }
        else if (overheat)
        {
            text = "OVERHEAT";
            tcol = blink ? 0xFF3A20 : 0xFFD2A0;
            if (vis != null) timer = (int)Math.ceil(vis.extra) + "s";
        }
        else
        {
            text = Math.round(lvl * 100F) + "%";
            // Packs the fill color as 0xRRGGBB. For example, 1.0, 0.5, 0.0 gives 0xFF8000.
            tcol = Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8
                | Math.round(c[2] * 255);
        }
        pose.method_22903();
        pose.method_46416(18F, 88F, 0F);
        // shrink long labels to at most 34 px wide
        float ts = Math.min(0.85F, 34F / Math.max(1, mc.field_1772.method_1727(text)));
        pose.method_22905(ts, ts, 1F);
        g.method_25300(mc.field_1772, text, 0, 0, tcol);
        pose.method_22909();
        if (timer != null)
        {
            pose.method_22903();
            // The timer sits one scaled 9 px text line below the label, plus 1 px.
            pose.method_46416(18F, 88F + 9F * ts + 1F, 0F);
            pose.method_22905(0.85F, 0.85F, 1F);
            g.method_25300(mc.field_1772, timer, 0, 0, 0xFFE8D0);
            pose.method_22909();
        }
    }

    private RedHeatHud() {}
}
