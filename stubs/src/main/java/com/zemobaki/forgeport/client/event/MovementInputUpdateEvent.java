// Stand-in for the forgeport event posted after the local player's movement input was read; listeners
// may change the input.
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.event.entity.player.PlayerEvent;

import net.minecraft.class_1657;
import net.minecraft.class_744;

public class MovementInputUpdateEvent extends PlayerEvent {
    private final class_744 input;

    public MovementInputUpdateEvent(class_1657 player, class_744 input) {
        super(player);
        this.input = input;
    }

    public class_744 getInput() {
        return input;
    }
}
