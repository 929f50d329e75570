// Stand-in for the forgeport event posted when a player attacks an entity; cancel to stop the attack.
package com.zemobaki.forgeport.event.entity.player;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

@Cancelable
public class AttackEntityEvent extends PlayerEvent {
    private final class_1297 target;

    public AttackEntityEvent(class_1657 player, class_1297 target) {
        super(player);
        this.target = target;
    }

    public class_1297 getTarget() {
        return target;
    }
}
