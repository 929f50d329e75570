// Stand-in for Minecraft 1.20.1's class_239 (intermediary name; the result of a ray cast): only what the mod calls.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) { this.pos = pos; }

    public abstract class_240 method_17783();
    public class_243 method_17784() { return pos; }

    /** What a ray hit. */
    public enum class_240 {
        field_1333, // missed
        field_1332, // a block
        field_1331  // an entity
    }
}
