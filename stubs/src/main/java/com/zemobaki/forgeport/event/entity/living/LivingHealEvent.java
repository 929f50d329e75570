// Stand-in for the forgeport event posted when a living entity heals; the amount may be changed.
package com.zemobaki.forgeport.event.entity.living;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1309;

@Cancelable
public class LivingHealEvent extends LivingEvent {
    private float amount;

    public LivingHealEvent(class_1309 entity, float amount) {
        super(entity);
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
