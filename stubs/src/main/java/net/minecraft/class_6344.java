// Stand-in for Minecraft 1.20.1's class_6344 (intermediary name; a renderer that draws nothing): only
// what the mod calls.
package net.minecraft;

public class class_6344<T> extends class_897<T> {
    public class_6344(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_3931(T entity) { return class_1059.field_5275; }
}
