// Stand-in for the forgeport event posted just before damage is subtracted from health (after armour); the amount may be changed.
package com.zemobaki.forgeport.event.entity.living;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

@Cancelable
public class LivingDamageEvent extends LivingEvent {
    private final class_1282 source;
    private float amount;

    public LivingDamageEvent(class_1309 entity, class_1282 source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public class_1282 getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
