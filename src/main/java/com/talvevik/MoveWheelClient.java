/*
 * Tracks which entities are in a punch, from SuperPunch.Sync records that arrive through the
 * SuperPunch.receive hook and are stored by entity id. punch(player) treats a record as live until
 * 24 units of ClientMoveClock.game() have passed since its release. While the player's punch is
 * live, movement input is zeroed and interaction key presses are cancelled without a swing. At the
 * end of each client tick the map is cleared when client.field_1687 changes, and expired records
 * are pruned.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_744;
import net.minecraft.class_746;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class MoveWheelClient {

    /**
     * Last seen client.field_1687; when it changes, PUNCHES is cleared so entity-id keys from
     * before the change are dropped.
     */
    static Object level;
    static final Map<Integer, SuperPunch.Sync> PUNCHES = new HashMap<>();

    static {
        // A negative start means the punch ended, so the entity's entry is removed; any other
        // record replaces the previous one for that id.
        SuperPunch.receive = sync -> {
            if (sync.start() < 0L) PUNCHES.remove(sync.entity());
            else PUNCHES.put(sync.entity(), sync);
        };
        SuperPunch.clientCasting = player -> punch(player) != null;
    }

    static SuperPunch.Sync punch(class_1657 player) {
        SuperPunch.Sync sync = PUNCHES.get(player.method_5628());
        if (sync == null) return null;
        long game = ClientMoveClock.game();
        // A negative release means not yet released, so the record stays live. With release 100,
        // the record is still returned at game 123 and is dropped at game 124.
        return sync.release() >= 0L && game - sync.release() >= 24L ? null : sync;
    }

    /**
     * At LOWEST priority this runs after higher-priority handlers, so the zeroing overwrites
     * whatever they set.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void movement(MovementInputUpdateEvent event) {
        if (punch(event.getEntity()) == null) return;
        class_744 input = event.getInput();
        input.field_3907 = 0.0f;
        input.field_3905 = 0.0f;
        input.field_3904 = false;
        input.field_3906 = false;
        input.field_3908 = false;
        input.field_3909 = false;
        input.field_3910 = false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && punch(player) != null) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 client = class_310.method_1551();
        if (level != client.field_1687) {
            level = client.field_1687;
            PUNCHES.clear();
        }
        if (client.field_1724 == null || client.field_1687 == null) return;
        // Uses the same 24-unit expiry rule as punch(), so entries that punch() would ignore are
        // removed.
        PUNCHES.values().removeIf(sync ->
                sync.release() >= 0L && ClientMoveClock.game() - sync.release() >= 24L);
    }
}
