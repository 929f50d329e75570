// Stand-in for the forgeport status effect events; Applicable asks whether an effect may be applied
// (DENY refuses it, ALLOW forces it).
package com.zemobaki.forgeport.event.entity.living;

import com.zemobaki.forgeport.eventbus.api.HasResult;

import net.minecraft.class_1293;
import net.minecraft.class_1309;

public class MobEffectEvent extends LivingEvent {
    private final class_1293 effectInstance;

    public MobEffectEvent(class_1309 living, class_1293 effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public class_1293 getEffectInstance() {
        return effectInstance;
    }

    @HasResult
    public static class Applicable extends MobEffectEvent {
        public Applicable(class_1309 living, class_1293 effectInstance) {
            super(living, effectInstance);
        }
    }
}
