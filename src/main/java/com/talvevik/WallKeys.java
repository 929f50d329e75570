/*
 * Creates two in-game key mappings as static constants and registers both when the mod bus fires
 * the registration event. TOGGLE is polled by WallClient.keys to switch wall climbing on and off.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RegisterKeyMappingsEvent;
import com.zemobaki.forgeport.client.settings.KeyConflictContext;
import com.zemobaki.forgeport.client.settings.KeyMappings;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_304;
import net.minecraft.class_3675;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WallKeys {
    /**
     * WallClient.keys drains this key's queued presses with method_1436 once per client tick.
     */
    public static final class_304 TOGGLE = KeyMappings.create(
            "key.talvevik.wall_climbing",
            KeyConflictContext.IN_GAME,
            class_3675.class_307.field_1668,
            96, // grave accent key
            "key.categories.talvevik");

    public static final class_304 INHIBITOR = KeyMappings.create(
            "key.talvevik.remove_inhibitor",
            KeyConflictContext.IN_GAME,
            class_3675.class_307.field_1668,
            73, // I key
            "key.categories.talvevik");

    /**
     * Both mappings are passed to the registration event here; the constants exist before this
     * call because static fields are initialised when the class loads.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent e) {
        e.register(TOGGLE);
        e.register(INHIBITOR);
    }
}
