// Stand-in for the forgeport event posted when a living entity lands; distance and damage multiplier
// may be changed, cancel to take no fall damage.
package com.zemobaki.forgeport.event.entity.living;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1309;

@Cancelable
public class LivingFallEvent extends LivingEvent {
    private float distance;
    private float damageMultiplier;

    public LivingFallEvent(class_1309 entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    public void setDamageMultiplier(float damageMultiplier) {
        this.damageMultiplier = damageMultiplier;
    }
}
