// Stand-in for Minecraft 1.20.1's class_918 (intermediary name; the item renderer): only what the mod
// calls. Items have no baked models here: rendering an item counts it.
package net.minecraft;

public class class_918 {
    private int rendered;

    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices,
                             class_4597 vertexConsumers, class_1937 world, int seed) {
        if (stack == null || stack.method_7960()) return;
        rendered++;
    }

    public int rendered() { return rendered; }
}
