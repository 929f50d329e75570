// Stand-in for Minecraft 1.20.1's class_327 (intermediary name; the text renderer): only what the mod
// calls. A fixed-advance font (6 units a glyph, 9 a line): widths and line wrapping compute from the
// text, and drawing writes one quad per visible glyph to the consumer (which counts them).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_327 {
    public static final class_2960 FONT_ATLAS = new class_2960("minecraft", "textures/font/ascii.png");
    public final int field_2000 = 9; // line height

    /** How text is layered when drawn in the world. */
    public enum class_6415 {
        field_33993, // normal
        field_33994, // see through
        field_33995  // polygon offset
    }

    private static int glyphWidth(char c) {
        return switch (c) {
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case 'I', 't', '[', ']', ' ' -> 4;
            case 'f', 'k', '"', '(', ')', '*', '<', '>', '{', '}' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    /** Width of a string. */
    public int method_1727(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            w += glyphWidth(c);
        }
        return w;
    }

    /** Width of a text. */
    public int method_27525(class_2561 text) { return method_1727(text.getString()); }

    /** Width of a prepared line. */
    public int method_30880(class_5481 line) { return method_1727(line.string()); }

    /** Wraps a text into lines no wider than maxWidth (breaking at spaces where it can). */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (method_1727(candidate) <= maxWidth || line.length() == 0 && method_1727(word) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) lines.add(class_5481.of(line.toString()));
                line.setLength(0);
                String rest = word;
                while (method_1727(rest) > maxWidth && rest.length() > 1) {
                    int cut = 1;
                    while (cut < rest.length() && method_1727(rest.substring(0, cut + 1)) <= maxWidth) cut++;
                    lines.add(class_5481.of(rest.substring(0, cut)));
                    rest = rest.substring(cut);
                }
                line.append(rest);
            }
            lines.add(class_5481.of(line.toString()));
        }
        return lines;
    }

    /** Draws a string in the world; returns the x after it. */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        // layerType and backgroundColor are ignored here; the game draws a backing rectangle for a
        // non-zero background colour and picks the render layer by layer type.
        return draw(text, x, y, color, shadow, matrix, vertexConsumers, light);
    }

    /** Draws a prepared line in the world; returns the x after it. */
    public int method_22942(class_5481 line, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return draw(line.string(), x, y, color, shadow, matrix, vertexConsumers, light);
    }

    /** Writes one quad per visible glyph (twice with a shadow). */
    int draw(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
             class_4597 vertexConsumers, int light) {
        // One fixed atlas layer serves every glyph, and each corner gets texture coordinates 0,0;
        // the game uses each glyph's own texture and region.
        class_4588 out = vertexConsumers.getBuffer(class_1921.method_23580(FONT_ATLAS));
        if (shadow) glyphs(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000, matrix, out, light);
        return (int) glyphs(text, x, y, color, matrix, out, light) + (shadow ? 1 : 0);
    }

    private float glyphs(String text, float x, float y, int color, Matrix4f matrix, class_4588 out, int light) {
        int a = color >>> 24 == 0 ? 255 : color >>> 24, r = color >> 16 & 255, g = color >> 8 & 255, b = color & 255;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            int w = glyphWidth(c);
            if (c != ' ') {
                float[][] corners = {{x, y}, {x, y + 8}, {x + w - 1, y + 8}, {x + w - 1, y}};
                for (float[] p : corners) {
                    Vector4f v = matrix.transform(new Vector4f(p[0], p[1], 0f, 1f));
                    out.method_22912(v.x(), v.y(), v.z()).method_1336(r, g, b, a).method_22913(0f, 0f).method_22916(light);
                    out.method_1344();
                }
            }
            x += w;
        }
        return x;
    }
}
