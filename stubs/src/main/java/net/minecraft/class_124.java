// Stand-in for Minecraft 1.20.1's class_124 (intermediary name; chat colours and styles): only what the mod calls.
package net.minecraft;

public enum class_124 {
    field_1077('2', 0x00AA00), // dark green
    field_1062('3', 0x00AAAA), // dark aqua
    field_1079('4', 0xAA0000), // dark red
    field_1065('6', 0xFFAA00), // gold
    field_1080('7', 0xAAAAAA), // gray
    field_1063('8', 0x555555), // dark gray
    field_1060('a', 0x55FF55), // green
    field_1075('b', 0x55FFFF), // aqua
    field_1061('c', 0xFF5555), // red
    field_1054('e', 0xFFFF55), // yellow
    field_1068('f', 0xFFFFFF), // white
    field_1067('l', -1),       // bold
    field_1056('o', -1);       // italic

    private final char code;
    private final int color;

    class_124(char code, int color) { this.code = code; this.color = color; }

    /** Packed RGB, or null for a style rather than a colour. */
    public Integer method_532() { return color < 0 ? null : color; }
    public boolean method_543() { return color >= 0; }
    @Override public String toString() { return "\u00a7" + code; }
}
