// Stand-in for Minecraft 1.20.1's class_2583 (intermediary name; an immutable text style): only what the mod calls.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null);

    private final Integer color;
    private final Boolean bold, italic, strikethrough;
    private final class_2960 font;

    private class_2583(Integer color, Boolean bold, Boolean italic, Boolean strikethrough, class_2960 font) {
        this.color = color; this.bold = bold; this.italic = italic; this.strikethrough = strikethrough; this.font = font;
    }

    public class_2583 method_36139(int rgb) { return new class_2583(rgb & 0xFFFFFF, bold, italic, strikethrough, font); }
    public class_2583 method_10982(Boolean b) { return new class_2583(color, b, italic, strikethrough, font); }
    public class_2583 method_36140(Boolean b) { return new class_2583(color, bold, italic, b, font); }
    public class_2583 method_27704(class_2960 f) { return new class_2583(color, bold, italic, strikethrough, f); }

    /** Applies a colour or a style flag. */
    class_2583 with(class_124 f) {
        if (f.method_543()) return method_36139(f.method_532());
        if (f == class_124.field_1067) return method_10982(true);
        // Every non-colour formatting but the one above turns on italic here, where Minecraft sets
        // the matching flag, such as strikethrough or underline, and clears the style for reset.
        return new class_2583(color, bold, true, strikethrough, font);
    }
    /** This style with the unset parts taken from parent. */
    class_2583 withParent(class_2583 p) {
        return new class_2583(color != null ? color : p.color, bold != null ? bold : p.bold, italic != null ? italic : p.italic,
                strikethrough != null ? strikethrough : p.strikethrough, font != null ? font : p.font);
    }

    /** Packed RGB colour, or null. */
    public Integer color() { return color; }
    public boolean bold() { return Boolean.TRUE.equals(bold); }
    public boolean italic() { return Boolean.TRUE.equals(italic); }
    public boolean strikethrough() { return Boolean.TRUE.equals(strikethrough); }
    public class_2960 font() { return font; }

    @Override public boolean equals(Object o) {
        return o instanceof class_2583 s && java.util.Objects.equals(s.color, color) && java.util.Objects.equals(s.bold, bold)
                && java.util.Objects.equals(s.italic, italic) && java.util.Objects.equals(s.strikethrough, strikethrough) && java.util.Objects.equals(s.font, font);
    }
    @Override public int hashCode() { return java.util.Objects.hash(color, bold, italic, strikethrough, font); }
}
