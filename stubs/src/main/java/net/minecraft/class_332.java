// Stand-in for Minecraft 1.20.1's class_332 (intermediary name; the GUI draw context): only what the
// mod calls. Nothing is drawn: fills, textures, texts, items and tooltips are counted (texts also go
// through the font as glyph quads), with the pose stack doing real matrix maths.
package net.minecraft;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_332 {
    /** What the context was asked to draw. */
    public enum Kind { FILL, GRADIENT, TEXTURE, TEXT, ITEM, TOOLTIP, FLUSH }

    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;
    private final Map<Kind, Integer> counts = new EnumMap<>(Kind.class);

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    private void count(Kind kind) { counts.merge(kind, 1, Integer::sum); host.Draws.gui(); }

    public int countOf(Kind kind0) { return counts.getOrDefault(kind0, 0); }

    public Map<Kind, Integer> counts() { return Map.copyOf(counts); }

    public class_4587 method_51448() { return matrices; }

    public int method_51421() { return client.method_22683().method_4486(); }

    public int method_51443() { return client.method_22683().method_4502(); }

    public void method_51422(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) { count(Kind.FILL); }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) { count(Kind.GRADIENT); }

    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) { count(Kind.TEXTURE); }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) { count(Kind.TEXTURE); }

    public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) { count(Kind.TEXTURE); }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) { count(Kind.TEXTURE); }

    private int text(class_327 font, String text, int x, int y, int color, boolean shadow) {
        count(Kind.TEXT);
        return font.draw(text, x, y, color, shadow, matrices.method_23760().method_23761(), vertexConsumers, 0xF000F0);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        return text(font, text, x, y, color, shadow);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        return text(font, text.string(), x, y, color, shadow);
    }

    /** Centred text with a shadow. */
    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_35719(class_327 font, class_5481 text, int centerX, int y, int color) {
        method_25300(font, text.string(), centerX, y, color);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        count(Kind.TOOLTIP);
        int line = 0;
        // One TOOLTIP and then one TEXT per line are counted, so a three-line tooltip adds 1 and
        // 3; lines sit 10 apart from (x+12, y-12), with no background box and none of the game's
        // shifting to keep the tooltip on screen.
        for (class_2561 l : lines) text(font, l.getString(), x + 12, y - 12 + line++ * 10, 0xFFFFFFFF, true);
    }

    public void method_51427(class_1799 stack, int x, int y) { count(Kind.ITEM); }

    public void method_51445(class_1799 stack, int x, int y) { count(Kind.ITEM); }

    /** Runs a drawing callback, then draws what is pending. */
    public void method_51741(Runnable drawer) {
        drawer.run();
        method_51452();
    }

    /** Draws everything pending. */
    public void method_51452() {
        vertexConsumers.method_22993();
        count(Kind.FLUSH);
    }
}
