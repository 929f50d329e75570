// Stand-in for Minecraft 1.20.1's class_827 (intermediary name; a block entity renderer): only what the
// mod calls.
package net.minecraft;

public interface class_827<T> {
    void method_3569(T entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);

    /** Drawn even when its block is out of view. */
    default boolean method_3563(T entity) { return false; }

    /** Distance in blocks within which it is drawn. */
    default int method_33893() { return 64; }
}
