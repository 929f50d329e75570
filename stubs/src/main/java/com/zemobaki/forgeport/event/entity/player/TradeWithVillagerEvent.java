// Stand-in for the forgeport event posted when a player completes a trade with a villager.
package com.zemobaki.forgeport.event.entity.player;

import net.minecraft.class_1657;
import net.minecraft.class_3988;

public class TradeWithVillagerEvent extends PlayerEvent {
    private final class_3988 villager;

    public TradeWithVillagerEvent(class_1657 player, class_3988 villager) {
        super(player);
        this.villager = villager;
    }

    public class_3988 getAbstractVillager() {
        return villager;
    }
}
