/*
 * Builds a wall-mirror model out of colored boxes and quads each frame. The method_3936 override
 * lays out a fixed console, frame and light bar through box, which emits six shaded faces via
 * quad, then adds the shader pane, the reflection and arm models, glass overlays and a scrolling
 * marker. Geometry goes into three layers: Material.SOLID for fittings, Material.MIRROR for the
 * shader pane, and GammaVfx.Surface.TYPE for translucent glass and edge strips. The static
 * mirrorShader is shared by the render pass and the MIRROR layer, while the mirror's stage and age
 * decide when the reflection fades in and the arm appears.
 */
package com.talvevik;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_284;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_5617;
import net.minecraft.class_5944;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_7833;
import net.minecraft.class_897;

public final class InnerMirrorRenderer extends class_897<InnerMirror> {
    /**
     * Read at draw time both by method_3936 and by the MIRROR layer's shader supplier; nothing in
     * this class assigns it, and while it is null the shader pane and its Eye uniform are skipped.
     */
    static class_5944 mirrorShader;
    /**
     * Returned by method_3931 for every mirror, whatever its stage.
     */
    static final class_2960 TEXTURE = new class_2960("talvevik", "textures/hulk.png");

    public InnerMirrorRenderer(class_5617.class_5618 context) {
        super(context);
        field_4673 = 0.0F;
    }

    @Override
    public class_2960 method_3931(InnerMirror mirror) {
        return TEXTURE;
    }

    /**
     * Emits one vertex per row of quads, each row holding x, y, z, so a four-row array makes one
     * face. The packed RGB color is split into channels and scaled by brightness and shade. Green
     * is further scaled by 0.93 and blue by 0.79 on every vertex, so even 0xFFFFFF comes out
     * tinted.
     */
    static void quad(class_4588 buffer, class_4587 matrices, float[][] quads, int color, float brightness, float alpha) {
        for (float[] v : quads) {
            float shade = 1.0F;
            // Opaque geometry darkens with distance from the light strip at the top; the strip itself stays lit.
            if (alpha == 1.0F && color != 0xFFCE70) {
                float x = v[0], dy = v[1] - 4.2F, dz = v[2] - 0.18F;
                // Light sits at (0, 4.2, 0.18), so shade runs from 0.98 there down toward 0.18. At
                // corner (1.55, 0.08, 0.10) the squared distance is about 19.38, giving 0.18 +
                // 0.80 / 4.10 ≈ 0.375.
                shade = 0.18F + 0.80F / (1.0F + 0.16F * (x * x + dy * dy + dz * dz));
            }
            buffer.method_22918(matrices.method_23760().method_23761(), v[0], v[1], v[2])
                    .method_22915(((color >> 16) & 255) / 255.0F * brightness * shade,
                            ((color >> 8) & 255) / 255.0F * brightness * shade * 0.93F,
                            (color & 255) / 255.0F * brightness * shade * 0.79F, alpha)
                    .method_1344();
        }
    }

    /**
     * Draws an axis-aligned box from two opposite corners with fixed face brightness: top 1.00,
     * the z1 face 0.90, the x1 side 0.72, the x0 side 0.62, the z0 face 0.52 and the bottom 0.38.
     * All faces pass alpha 1, so quad's distance shading applies unless the color is 0xFFCE70.
     */
    static void box(class_4588 buffer, class_4587 matrices, float x0, float y0, float z0,
                    float x1, float y1, float z1, int color) {
        quad(buffer, matrices, new float[][]{{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}}, color, 0.90F, 1.0F);
        quad(buffer, matrices, new float[][]{{x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}}, color, 0.52F, 1.0F);
        quad(buffer, matrices, new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}}, color, 1.00F, 1.0F);
        quad(buffer, matrices, new float[][]{{x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}, {x0, y0, z1}}, color, 0.38F, 1.0F);
        quad(buffer, matrices, new float[][]{{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}}, color, 0.62F, 1.0F);
        quad(buffer, matrices, new float[][]{{x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}}, color, 0.72F, 1.0F);
    }

    /**
     * Makes a flat strip 2 * halfWidth wide at depth z by shifting both endpoints along the
     * segment's unit normal. From (-1.62, 3.918) to (1.62, 3.918) with halfWidth 0.009: dx is
     * 3.24, so ny is 0.009 and the strip spans y 3.909 to 3.927.
     */
    static void line(class_4588 buffer, class_4587 matrices, float x1, float y1, float x2, float y2,
                     float z, float halfWidth, int color, float alpha) {
        float dx = x2 - x1, dy = y2 - y1;
        float length = class_3532.method_15355(dx * dx + dy * dy);
        // A zero-length segment would divide by zero when normalizing, so nothing is drawn.
        if (length < 1.0E-4D) return;
        float nx = -dy / length * halfWidth, ny = dx / length * halfWidth;
        quad(buffer, matrices, new float[][]{
                {x1 + nx, y1 + ny, z}, {x2 + nx, y2 + ny, z},
                {x2 - nx, y2 - ny, z}, {x1 - nx, y1 - ny, z}}, color, 1.0F, alpha);
    }

    @Override
    public void method_3936(InnerMirror mirror, float yaw, float tickDelta,
                             class_4587 matrices, class_4597 vertexConsumers, int light) {
        float time = mirror.field_6012 + tickDelta;
        float age = mirror.age(tickDelta);
        // armed both hides the translucent pane and enables the arm model below.
        boolean armed = mirror.stage() == 2 && age >= 18.0F;
        class_4588 buffer = vertexConsumers.getBuffer(Material.SOLID);
        // Paired with the final method_22909; the reflection and arm sections nest their own pairs
        // so their transforms do not reach the overlays drawn after them.
        matrices.method_22903();

        box(buffer, matrices, -1.55F, 0.08F, 0.10F, 1.55F, 0.96F, 0.90F, 0x292C25);
        // side takes only -1 and 1, mirroring each panel and handle pair across x = 0.
        for (int side = -1; side <= 1; side += 2) {
            box(buffer, matrices, side < 0 ? -1.49F : 0.035F, 0.16F, 0.90F,
                    side < 0 ? -0.035F : 1.49F, 0.87F, 0.94F, 0x394035);
            box(buffer, matrices, side * 0.17F - 0.025F, 0.48F, 0.946F,
                    side * 0.17F + 0.025F, 0.73F, 0.98F, 0x929E94);
        }
        box(buffer, matrices, -1.65F, 0.97F, -0.02F, 1.65F, 1.08F, 1.04F, 0xA4AAA0);
        box(buffer, matrices, -0.71F, 1.08F, 0.23F, 0.71F, 1.13F, 0.93F, 0x252E2B);
        box(buffer, matrices, -0.82F, 1.09F, 0.15F, -0.69F, 1.28F, 1.00F, 0xBEC3B8);
        box(buffer, matrices, 0.69F, 1.09F, 0.15F, 0.82F, 1.28F, 1.00F, 0xBEC3B8);
        box(buffer, matrices, -0.82F, 1.09F, 0.12F, 0.82F, 1.28F, 0.25F, 0xC6CBBB);
        box(buffer, matrices, -0.82F, 1.09F, 0.88F, 0.82F, 1.28F, 1.01F, 0xC6CBBB);
        box(buffer, matrices, -0.14F, 1.132F, 0.53F, 0.14F, 1.145F, 0.69F, 0x667870);
        for (int i = -2; i <= 2; i++) box(buffer, matrices, i * 0.04F - 0.009F, 1.145F, 0.56F,
                i * 0.04F + 0.009F, 1.150F, 0.66F, 0x182220);
        box(buffer, matrices, -0.11F, 1.09F, 0.02F, 0.11F, 1.53F, 0.21F, 0x758D85);
        box(buffer, matrices, -0.10F, 1.48F, 0.14F, 0.10F, 1.59F, 0.59F, 0xABB9AC);
        box(buffer, matrices, -0.095F, 1.41F, 0.50F, 0.095F, 1.55F, 0.61F, 0x829B91);
        for (int side = -1; side <= 1; side += 2) {
            float hingeX = side * 0.45F;
            box(buffer, matrices, hingeX - 0.09F, 1.09F, 0.04F, hingeX + 0.09F, 1.26F, 0.20F, 0x7B9188);
            box(buffer, matrices, hingeX - 0.12F, 1.25F, 0.06F, hingeX + 0.12F, 1.30F, 0.18F, 0xADB7AB);
            box(buffer, matrices, hingeX - 0.025F, 1.301F, 0.085F, hingeX + 0.025F, 1.308F, 0.145F,
                    side < 0 ? 0x754F44 : 0x456877);
        }
        box(buffer, matrices, 1.05F, 1.08F, 0.33F, 1.31F, 1.46F, 0.58F, 0x547363);
        box(buffer, matrices, 1.14F, 1.46F, 0.39F, 1.20F, 1.56F, 0.49F, 0x303C36);
        box(buffer, matrices, 1.14F, 1.54F, 0.39F, 1.36F, 1.58F, 0.46F, 0x8E9F91);
        box(buffer, matrices, -1.36F, 1.08F, 0.25F, -1.10F, 1.40F, 0.50F, 0x8E988B);
        box(buffer, matrices, -1.29F, 1.40F, 0.34F, -1.25F, 1.65F, 0.39F, 0x51705A);
        box(buffer, matrices, -1.20F, 1.40F, 0.37F, -1.16F, 1.70F, 0.42F, 0x867D67);
        box(buffer, matrices, -2.13F, 0.95F, 0.10F, -1.99F, 1.01F, 0.62F, 0x83958B);
        box(buffer, matrices, -2.10F, 0.43F, 0.30F, -2.04F, 0.99F, 0.77F, 0x70776A);
        for (int row = 0; row < 5; row++) box(buffer, matrices, -2.035F, 0.44F + row * 0.11F, 0.32F,
                -2.028F, 0.46F + row * 0.11F, 0.75F, 0x454E44);
        // Backing, side rails, bottom and top rails and the lamp hood frame the pane area; the
        // 0xFFCE70 box is the strip that quad leaves unshaded.
        box(buffer, matrices, -1.76F, 1.43F, -0.20F, 1.76F, 4.05F, 0.035F, 0x1A211E);
        for (int side = -1; side <= 1; side += 2)
            box(buffer, matrices, side < 0 ? -1.76F : 1.63F, 1.43F, 0.035F,
                    side < 0 ? -1.63F : 1.76F, 4.05F, 0.135F, 0x55534C);
        box(buffer, matrices, -1.76F, 1.43F, 0.035F, 1.76F, 1.55F, 0.135F, 0x716B5C);
        box(buffer, matrices, -1.76F, 3.93F, 0.035F, 1.76F, 4.05F, 0.135F, 0x716B5C);
        box(buffer, matrices, -1.24F, 4.19F, -0.02F, 1.24F, 4.30F, 0.19F, 0x37352E);
        box(buffer, matrices, -1.16F, 4.175F, 0.05F, 1.16F, 4.20F, 0.20F, 0xFFCE70);
        box(buffer, matrices, -1.65F, 1.54F, 0.04F, 1.65F, 3.94F, 0.06F, 0x929184);

        class_746 player = class_310.method_1551().field_1724;
        class_243 cameraPos = class_310.method_1551().field_1773.method_19418().method_19326();
        if (mirrorShader != null) {
            class_284 eye = mirrorShader.method_34582("Eye");
            // Eye gets the camera position relative to the entity; the null check covers a shader
            // without that uniform.
            if (eye != null) {
                eye.method_1249(
                        (float) (cameraPos.field_1352 - mirror.method_23317()),
                        (float) (cameraPos.field_1351 - mirror.method_23318()),
                        (float) (cameraPos.field_1350 - mirror.method_23321()));
            }
            class_4588 mirrorBuffer = vertexConsumers.getBuffer(Material.MIRROR);
            // Four corners at z 0.066 carry texture coordinates 0 to 1 across the pane and a white
            // color.
            for (float[] v : new float[][]{
                    {-1.62F, 1.56F, 0.00F, 0.00F}, {1.62F, 1.56F, 1.00F, 0.00F},
                    {1.62F, 3.92F, 1.00F, 1.00F}, {-1.62F, 3.92F, 0.00F, 1.00F}})
                mirrorBuffer.method_22918(matrices.method_23760().method_23761(),
                                v[0], v[1], 0.066F)
                        .method_22913(v[2], v[3])
                        .method_22915(1, 1, 1, 1).method_1344();
        }
        // Outside stage 2 the reflection gets a fade of 0.
        float reflectionFade = mirror.stage() == 2 ? InnerClient.smooth(age, 9.0F, 18.0F) : 0.0F;
        // Player x offset times 9, clamped: standing 1.5 to the side gives 13.5, while 3 or more
        // gives 18.
        float lookOffset = player == null ? 0.0F :
                class_3532.method_15363((float) (player.method_23317() - mirror.method_23317()) * 9.0F, -18.0F, 18.0F);
        matrices.method_22903();
        // Shifts, turns 180 degrees and scales the reflection model, flattening it to a tenth of
        // its depth relative to x and y.
        matrices.method_22904(0.0D, -0.50D, 0.085D);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        matrices.method_22905(0.120F, 0.120F, 0.012F);
        HulkClient.innerReflection(matrices, vertexConsumers, 0x900090,
                time, reflectionFade, 0.0F, lookOffset, armed);
        matrices.method_22909();
        if (armed) {
            float smooth = InnerClient.smooth(age, 18.0F, 34.0F);
            matrices.method_22903();
            matrices.method_22904(0.96D, 2.74D, 0.09D);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
            // Depth scale is interpolated from 0.012 toward 0.120 by smooth over ages 18 to 34,
            // then toward 0.002 by smooth over ages 70 to 76.
            matrices.method_22905(0.120F, 0.120F, class_3532.method_16439(
                    InnerClient.smooth(age, 70.0F, 76.0F),
                    class_3532.method_16439(smooth, 0.012F, 0.120F), 0.002F));
            // Applied after scaling, so the offset is in model units: 8 units times 0.120 is 0.96
            // of local distance.
            matrices.method_46416(8.0F, -27.0F, 0.0F);
            HulkClient.innerArm(matrices, vertexConsumers, 0xB000B0, age);
            matrices.method_22909();
        }

        class_4588 surfaceBuffer = vertexConsumers.getBuffer(GammaVfx.Surface.TYPE);
        // Glare rises with horizontal camera distance: 2 gives 0.05, so pane alpha 0.075, and 4 or
        // more caps it at 0.10.
        float glareOffset = player == null ? 0.0F :
                class_3532.method_15363((float) Math.abs(cameraPos.field_1352 - mirror.method_23317()) * 0.025F, 0.0F, 0.10F);
        if (!armed) {
            quad(surfaceBuffer, matrices, new float[][]{
                    {-1.62F, 1.56F, 0.24F}, {1.62F, 1.56F, 0.24F},
                    {1.62F, 3.92F, 0.24F}, {-1.62F, 3.92F, 0.24F}}, 0xC3C7BB, 1.0F,
                    0.025F + glareOffset);
        }
        // Edge strips sit at z 0.242, just in front of the 0.24 pane, so they draw over it whether
        // or not the pane is shown.
        line(surfaceBuffer, matrices, -1.625F, 1.56F, -1.625F, 3.92F, 0.242F, 0.008F, 0xD9C594, 0.38F);
        line(surfaceBuffer, matrices, -1.62F, 3.918F, 1.62F, 3.918F, 0.242F, 0.009F, 0xFFDA8E, 0.48F);
        if (mirror.stage() == 2) {
            // Glass effects are driven by age and appear only in stage 2.
            MirrorGlass.render(surfaceBuffer, matrices, age);
        }

        // Small marker that slides down over a 70-tick cycle.
        float scroll = (time % 70.0F) / 70.0F;
        // At time 35 scroll is 0.5, so the marker spans y 1.28 to 1.305; at the cycle wrap it
        // jumps back to 1.41.
        box(vertexConsumers.getBuffer(Material.SOLID), matrices, -0.016F, 1.41F - scroll * 0.26F,
                0.547F, 0.016F, 1.435F - scroll * 0.26F, 0.577F, 0x71988D);
        matrices.method_22909();
    }

    /**
     * Extending class_1921 lets the static fields call method_24049 and read field_21345
     * unqualified.
     */
    static final class Material extends class_1921 {
        /**
         * The supplier reads mirrorShader each time the layer is set up, so an assignment made
         * after class loading still takes effect.
         */
        static final class_1921 MIRROR = method_24049("inner_silver_glass",
                class_290.field_1575, class_293.class_5596.field_27382, 256, false, false,
                class_1921.class_4688.method_23598()
                        .method_34578(new class_4668.class_5942(() -> mirrorShader))
                        .method_23603(field_21345)
                        .method_23610(HulkBlend.MAIN)
                        .method_23617(false));
        /**
         * Uses format field_1576 with the shader from class_757::method_34540, and a size of 512
         * against MIRROR's 256.
         */
        static final class_1921 SOLID = method_24049("inner_fittings",
                class_290.field_1576, class_293.class_5596.field_27382, 512, false, false,
                class_1921.class_4688.method_23598()
                        .method_34578(new class_4668.class_5942(class_757::method_34540))
                        .method_23603(field_21345)
                        .method_23617(false));
        /**
         * Passes no-op setup and teardown lambdas to the superclass.
         */
        Material() { super("inner_fittings", class_290.field_1576, class_293.class_5596.field_27382,
                256, false, false, () -> {}, () -> {}); }
    }
}
