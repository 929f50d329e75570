// Stand-in for the forgeport event posted when a mob picks a new target; the target may be changed,
// cancel to keep the old one.
package com.zemobaki.forgeport.event.entity.living;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1309;

@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    public enum LivingTargetType { MOB_TARGET, BEHAVIOR_TARGET }

    private final LivingTargetType targetType;
    private final class_1309 originalTarget;
    private class_1309 newTarget;

    public LivingChangeTargetEvent(class_1309 entity, class_1309 originalTarget, LivingTargetType targetType) {
        super(entity);
        this.originalTarget = originalTarget;
        this.newTarget = originalTarget;
        this.targetType = targetType;
    }

    public class_1309 getNewTarget() {
        return newTarget;
    }

    public void setNewTarget(class_1309 newTarget) {
        this.newTarget = newTarget;
    }

    public class_1309 getOriginalTarget() {
        return originalTarget;
    }

    public LivingTargetType getTargetType() {
        return targetType;
    }
}
