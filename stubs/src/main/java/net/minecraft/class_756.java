// Stand-in for Minecraft 1.20.1's class_756 (intermediary name; the renderer of items drawn by code):
// only what the mod calls. The base draws nothing; it counts.
package net.minecraft;

public class class_756 {
    protected final class_824 blockEntityRenderDispatcher;
    protected final class_5599 entityModelLoader;
    private int rendered;

    public class_756(class_824 blockEntityRenderDispatcher, class_5599 entityModelLoader) {
        this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
        this.entityModelLoader = entityModelLoader;
    }

    public void method_3166(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertexConsumers,
                            int light, int overlay) {
        rendered++;
    }

    public int rendered() { return rendered; }
}
