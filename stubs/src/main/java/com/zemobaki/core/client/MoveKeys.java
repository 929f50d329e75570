// Stand-in for the ZemoBaki Core powers framework's MoveKeys: the client key mappings of the five power key slots.
package com.zemobaki.core.client;

import com.zemobaki.forgeport.client.settings.KeyConflictContext;
import com.zemobaki.forgeport.client.settings.KeyMappings;

import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * The power key slots 0..4 (default Z, X, C, V, B). Their presses are sent to the server as
 * {@code PowerManager.key(player, slot, release, attack)}.
 */
public final class MoveKeys {
    private static final int[] DEFAULTS = {90, 88, 67, 86, 66};

    public static final class_304[] SLOTS = new class_304[DEFAULTS.length];

    static {
        for (int i = 0; i < DEFAULTS.length; i++)
            SLOTS[i] = KeyMappings.create("key.zemobaki_core.power_" + i, KeyConflictContext.IN_GAME,
                    class_3675.class_307.field_1668, DEFAULTS[i], "key.categories.zemobaki_core");
    }

    private MoveKeys() {}
}
