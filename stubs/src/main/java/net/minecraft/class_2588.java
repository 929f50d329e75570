// Stand-in for Minecraft 1.20.1's class_2588 (intermediary name; a translatable text piece): only what the mod calls.
package net.minecraft;

public final class class_2588 implements class_7417 {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object... args) { this.key = key; this.args = args; }

    public String method_11022() { return key; }

    /** No language files are loaded here, so the key stands for its text (with its arguments). */
    @Override public String string() {
        if (args.length == 0) return key;
        StringBuilder b = new StringBuilder(key);
        for (Object a : args) b.append(' ').append(a instanceof class_2561 t ? t.getString() : String.valueOf(a));
        return b.toString();
    }
    @Override public boolean equals(Object o) { return o instanceof class_2588 t && t.key.equals(key) && java.util.Arrays.equals(t.args, args); }
    @Override public int hashCode() { return key.hashCode(); }
}
