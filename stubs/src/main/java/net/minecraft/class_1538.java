// Stand-in for Minecraft 1.20.1's class_1538 (intermediary name; a lightning bolt: strikes, hurts and sets fire nearby, then fades): only what the mod calls.
package net.minecraft;

public class class_1538 extends class_1297 {
    private int ambientTick = 2;
    private boolean cosmetic;
    private class_3222 channeler;
    private boolean struck;

    public class_1538(class_1299<? extends class_1538> type, class_1937 world) {
        super(type, world);
        field_5960 = true;
    }

    /** A cosmetic bolt hurts nothing. */
    public void method_29498(boolean cosmetic) { this.cosmetic = cosmetic; }
    public void method_6961(class_3222 channeler) { this.channeler = channeler; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!struck && !cosmetic && !method_37908().field_9236) {
            struck = true;
            for (class_1297 e : method_37908().method_8335(this, method_5829().method_1009(3.0, 6.0, 3.0))) {
                // Forge asks first: a cancelled strike leaves the entity alone.
                if (com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(
                        new com.zemobaki.forgeport.event.entity.EntityStruckByLightningEvent(e, this))) continue;
                // Unlike the game, the entity's own lightning reaction is bypassed, so pigs,
                // creepers and villagers are not converted, and no fire is placed on blocks.
                e.method_5639(8);
                e.method_5643(e.method_48923().method_48809(), 5.0F);
            }
        }
        if (--ambientTick < 0) method_31472();
    }
}
