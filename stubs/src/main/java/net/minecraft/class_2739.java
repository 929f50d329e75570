// Stand-in for Minecraft 1.20.1's class_2739 (intermediary name; the packet carrying changed tracked entity values): only what the mod calls.
package net.minecraft;

import java.util.List;

public class class_2739 implements class_2596<class_2602> {
    private final int id;
    private final List<class_2945.Entry<?>> entries;

    /**
     * Unlike Minecraft's record, null becomes empty and the list is copied.
     */
    public class_2739(int id, List<class_2945.Entry<?>> entries) { this.id = id; this.entries = entries == null ? List.of() : List.copyOf(entries); }

    public int id() { return id; }
    public List<class_2945.Entry<?>> entries() { return entries; }
}
