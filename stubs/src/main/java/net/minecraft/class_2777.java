// Stand-in for Minecraft 1.20.1's class_2777 (intermediary name; the packet putting an entity at a position on clients): only what the mod calls.
package net.minecraft;

public class class_2777 implements class_2596<class_2602> {
    private final int id;
    private final class_243 pos;

    /**
     * Minecraft's packet also carries yaw, pitch and on-ground.
     */
    public class_2777(class_1297 entity) { id = entity.method_5628(); pos = entity.method_19538(); }

    public int id() { return id; }
    public class_243 pos() { return pos; }
}
