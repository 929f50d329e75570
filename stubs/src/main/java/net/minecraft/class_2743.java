// Stand-in for Minecraft 1.20.1's class_2743 (intermediary name; the packet setting an entity's velocity on clients): only what the mod calls.
package net.minecraft;

public class class_2743 implements class_2596<class_2602> {
    private final int id;
    private final class_243 velocity;

    public class_2743(class_1297 entity) { this(entity.method_5628(), entity.method_18798()); }
    /**
     * Kept exact; Minecraft clamps each axis to 3.9.
     */
    public class_2743(int id, class_243 velocity) { this.id = id; this.velocity = velocity; }

    public int id() { return id; }
    public class_243 velocity() { return velocity; }
}
