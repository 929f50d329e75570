// Stand-in for Minecraft 1.20.1's class_2561 (intermediary name; a chat text): only what the mod calls.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    static class_5250 method_43470(String s) { return new class_5250(new class_5250.Literal(s == null ? "null" : s)); }
    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key)); }
    static class_5250 method_43472(String key) { return new class_5250(new class_5250.Keybind(key)); }

    class_7417 method_10851();
    class_2583 method_10866();
    List<class_2561> method_10855();

    /** The plain text of this piece and all its children. */
    default String getString() {
        StringBuilder b = new StringBuilder(method_10851().string());
        for (class_2561 t : method_10855()) b.append(t.getString());
        return b.toString();
    }
    default class_5481 method_30937() { return class_5481.of(getString()); }
}
