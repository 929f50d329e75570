// Stand-in for Minecraft 1.20.1's class_909 (intermediary name; a biped mob renderer): only what the mod
// calls.
package net.minecraft;

public abstract class class_909<T, M extends class_572<T>> extends class_927<T, M> {
    public class_909(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }
}
