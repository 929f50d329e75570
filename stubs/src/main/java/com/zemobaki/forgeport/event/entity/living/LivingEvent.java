// Stand-in for the forgeport base of events about a living entity, with its tick and jump events.
package com.zemobaki.forgeport.event.entity.living;

import com.zemobaki.forgeport.event.entity.EntityEvent;
import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1309;

public class LivingEvent extends EntityEvent {
    private final class_1309 living;

    public LivingEvent(class_1309 entity) {
        super(entity);
        this.living = entity;
    }

    @Override
    public class_1309 getEntity() {
        return living;
    }

    /** Posted each tick for every living entity; cancelling skips the entity's tick. */
    @Cancelable
    public static class LivingTickEvent extends LivingEvent {
        public LivingTickEvent(class_1309 entity) {
            super(entity);
        }
    }

    /** Posted when a living entity jumps. */
    public static class LivingJumpEvent extends LivingEvent {
        public LivingJumpEvent(class_1309 entity) {
            super(entity);
        }
    }
}
