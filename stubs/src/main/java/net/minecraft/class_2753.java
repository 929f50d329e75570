// Stand-in for Minecraft 1.20.1's class_2753 (intermediary name; a block property holding a direction): only what the mod calls.
package net.minecraft;

import java.util.List;

public final class class_2753 {
    private final String name;
    private final List<class_2350> values;

    private class_2753(String name, List<class_2350> values) { this.name = name; this.values = values; }

    public static class_2753 of(String name, class_2350... values) { return new class_2753(name, List.of(values)); }

    public String method_11899() { return name; }
    public List<class_2350> values() { return values; }
    @Override public String toString() { return name; }
}
