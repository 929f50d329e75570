// Stand-in for Minecraft 1.20.1's class_927 (intermediary name; a mob renderer): only what the mod calls.
package net.minecraft;

public abstract class class_927<T, M extends class_583<T>> extends class_922<T, M> {
    public class_927(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    /** Whether a mob's name label is drawn. */
    @SuppressWarnings("unchecked")
    protected boolean method_4071(class_1308 entity) {
        // Only defers to the parent label check, unlike Minecraft, which also needs the mob's name
        // shown, or custom and targeted.
        return super.method_4055((T) entity);
    }
}
