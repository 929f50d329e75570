// Stand-in for the forgeport base of events about one entity.
package com.zemobaki.forgeport.event.entity;

import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1297;

public class EntityEvent extends Event {
    private final class_1297 entity;

    public EntityEvent(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 getEntity() {
        return entity;
    }
}
