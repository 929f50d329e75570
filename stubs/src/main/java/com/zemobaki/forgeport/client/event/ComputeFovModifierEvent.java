// Stand-in for the forgeport event that lets mods change the field-of-view modifier (speed, bows...).
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1657;

public class ComputeFovModifierEvent extends Event {
    private final class_1657 player;
    private final float fovModifier;
    private float newFovModifier;

    public ComputeFovModifierEvent(class_1657 player, float fovModifier) {
        this.player = player;
        this.fovModifier = fovModifier;
        this.newFovModifier = fovModifier;
    }

    public class_1657 getPlayer() {
        return player;
    }

    public float getFovModifier() {
        return fovModifier;
    }

    public float getNewFovModifier() {
        return newFovModifier;
    }

    public void setNewFovModifier(float newFovModifier) {
        this.newFovModifier = newFovModifier;
    }
}
