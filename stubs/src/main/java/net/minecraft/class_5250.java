// Stand-in for Minecraft 1.20.1's class_5250 (intermediary name; a text that can be styled and appended to): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    record Literal(String string) implements class_7417 {}
    /** Names the key the binding of that name is on, or its translated name when no binding has it. */
    record Keybind(String key) implements class_7417 {
        public String string() {
            for (class_304 b : class_304.all()) if (b.translationKey().equals(key)) return b.method_16007().getString();
            return new class_2588(key).string();
        }
    }

    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(class_7417 content) { this.content = content; }

    @Override public class_7417 method_10851() { return content; }
    @Override public class_2583 method_10866() { return style; }
    @Override public List<class_2561> method_10855() { return siblings; }

    public class_5250 method_10852(class_2561 t) { siblings.add(t); return this; }
    public class_5250 method_27692(class_124 f) { style = style.with(f); return this; }
    public class_5250 method_27695(class_124... fs) { for (class_124 f : fs) style = style.with(f); return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> op) { style = op.apply(style); return this; }
    public class_5250 method_27696(class_2583 s) { style = style.withParent(s); return this; }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content) && t.siblings.equals(siblings) && t.style.equals(style);
    }
    /**
     * Leaves the style out of the hash, unlike the game's text, which hashes content, style and
     * siblings.
     */
    @Override public int hashCode() { return content.hashCode() * 31 + siblings.hashCode(); }
    @Override public String toString() { return getString(); }
}
