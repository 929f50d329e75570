// Stand-in for the forgeport event posted when a player reels in fishing loot; cancel to drop nothing.
package com.zemobaki.forgeport.event.entity.player;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import java.util.Collections;
import java.util.List;

import net.minecraft.class_1536;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<class_1799> drops;
    private final class_1536 hook;

    public ItemFishedEvent(List<class_1799> drops, class_1536 hook, class_1657 player) {
        super(player);
        this.drops = drops;
        this.hook = hook;
    }

    public List<class_1799> getDrops() {
        return Collections.unmodifiableList(drops);
    }

    public class_1536 getHookEntity() {
        return hook;
    }
}
