// Stand-in for the forgeport game hooks the mod calls.
package com.zemobaki.forgeport.common;

import com.zemobaki.forgeport.event.level.BlockEvent;

import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

public final class ForgeHooks {
    private ForgeHooks() {
    }

    /**
     * Whether the player may break the block at pos: -1 when the game mode forbids it or a listener
     * cancels the break event, else the experience the block will drop.
     */
    public static int onBlockBreakEvent(class_1937 level, class_1934 gameMode, class_3222 player, class_2338 pos) {
        if (gameMode == class_1934.field_9219 || (gameMode.method_8387() && !player.method_7294())) {
            return -1;
        }
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, level.method_8320(pos), player);
        return MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getExpToDrop();
    }
}
