/*
 * Clears cooldown-style timestamps that lie too far in the future of the current game time. Any
 * such timestamp is reset to 0, and every other value is left alone. The array overloads act on
 * raw long arrays. The compound overload walks a player's persistent data and only touches entries
 * whose names mark them as timers. Server players are checked on login, respawn, dimension change
 * and every 100 ticks.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Arrays;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class MoveClock {
    public static final long LIMIT = 48_000L;

    public static void settle(long[] values, long now) {
        // Only values more than LIMIT ahead count. With now 1000, 60000 gives 59000 and is zeroed,
        // while 49000 gives exactly 48000 and is kept. Past or zero values are never changed.
        for (int i = 0; i < values.length; i++) if (values[i] - now > LIMIT) values[i] = 0L;
    }

    public static void settle(class_1657 player, long[]... lists) {
        // Non-server players are skipped, so client copies are not rewritten here.
        if (!(player instanceof class_3222)) return;
        long now = player.method_37908().method_8510();
        for (long[] values : lists) settle(values, now);
    }

    static boolean timer(String key) {
        return key.endsWith("Ready") || key.endsWith("Until") || key.equals("RedHulkLock");
    }

    static void settle(class_2487 data, long now, int depth) {
        for (String key : data.method_10541()) {
            byte type = data.method_10540(key);
            if (type == 4 /* TAG_LONG */ && timer(key) && data.method_10537(key) - now > LIMIT) {
                data.method_10544(key, 0L);
            } else if (type == 12 /* TAG_LONG_ARRAY */ && timer(key)) {
                long[] values = data.method_10565(key);
                // The stored array is worked on as a clone and written back only if some entry
                // changed.
                long[] settled = values.clone();
                settle(settled, now);
                if (!Arrays.equals(values, settled)) data.method_10564(key, settled);
            } else if (type == 10 /* TAG_COMPOUND */ && depth > 0) {
                settle(data.method_10562(key), now, depth - 1);
            }
        }
    }

    public static void settle(class_3222 player) {
        // now is the later of the player's level time and the level time from the server's
        // method_30002. A timer is then reset only if it is far ahead of both.
        long now = Math.max(player.method_37908().method_8510(), player.field_13995.method_30002().method_8510());
        settle(player.getPersistentData(), now, 2);
    }

    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof class_3222 player) settle(player);
    }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof class_3222 player) settle(player);
    }
    @SubscribeEvent public static void travel(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof class_3222 player) settle(player);
    }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase counts, and only when the tick count modulo 100 is 37, so each player
        // is checked once per 100 ticks.
        if (event.phase == TickEvent.Phase.END && event.player instanceof class_3222 player
                && player.field_6012 % 100 == 37) settle(player);
    }
}
