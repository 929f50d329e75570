// Stand-in for the forgeport event posted when lightning strikes an entity (cancel to spare it).
package com.zemobaki.forgeport.event.entity;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1297;
import net.minecraft.class_1538;

@Cancelable
public class EntityStruckByLightningEvent extends EntityEvent {
    private final class_1538 lightning;

    public EntityStruckByLightningEvent(class_1297 entity, class_1538 lightning) {
        super(entity);
        this.lightning = lightning;
    }

    public class_1538 getLightning() {
        return lightning;
    }
}
