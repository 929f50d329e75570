// Stand-in for Minecraft 1.20.1's class_1007 (intermediary name; the player renderer): only what the mod
// calls. The player model (wide or slim arms) drawn with the player's skin.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
    private final boolean slim;

    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context, new class_591<>(context.method_32167(slim ? class_5602.field_27581 : class_5602.field_27577), slim), 0.5f);
        this.slim = slim;
        method_4046(new class_989<>(this, context.itemRenderer()));
    }

    public boolean slim() { return slim; }

    @Override
    public class_2960 method_3931(class_742 player) { return player.method_3117(); }

    /** Renders the player between RenderPlayerEvent.Pre (cancelling skips the model) and Post, as the game does. */
    @Override
    public void method_3936(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4038().method_2805(true); // the model's parts start visible each render (what a form hid last time shows again)
        var bus = com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS;
        if (bus.post(new com.zemobaki.forgeport.client.event.RenderPlayerEvent.Pre(player, this, tickDelta, matrices, vertexConsumers, light))) return;
        super.method_3936(player, yaw, tickDelta, matrices, vertexConsumers, light);
        bus.post(new com.zemobaki.forgeport.client.event.RenderPlayerEvent.Post(player, this, tickDelta, matrices, vertexConsumers, light));
    }
}
