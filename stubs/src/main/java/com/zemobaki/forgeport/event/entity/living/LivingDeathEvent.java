// Stand-in for the forgeport event posted when a living entity dies; cancel to keep it alive.
package com.zemobaki.forgeport.event.entity.living;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

@Cancelable
public class LivingDeathEvent extends LivingEvent {
    private final class_1282 source;

    public LivingDeathEvent(class_1309 entity, class_1282 source) {
        super(entity);
        this.source = source;
    }

    public class_1282 getSource() {
        return source;
    }
}
