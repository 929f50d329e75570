// Stand-in for Minecraft 1.20.1's class_5712 (intermediary name; a game event vibrations carry): only what the mod calls.
package net.minecraft;

public class class_5712 {
    public static final class_5712 field_28165 = new class_5712("block_destroy");
    public static final class_5712 field_28178 = new class_5712("explode");
    public static final class_5712 field_28964 = new class_5712("block_activate");

    private final String name;

    public class_5712(String name) { this.name = name; }

    public String method_33320() { return name; }

    @Override public String toString() { return name; }
}
