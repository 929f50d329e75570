// Stand-in for the forgeport event posted when an entity starts or stops riding another (cancelable).
package com.zemobaki.forgeport.event.entity;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

@Cancelable
public class EntityMountEvent extends EntityEvent {
    private final class_1297 mounting;
    private final class_1297 mounted;
    private final class_1937 level;
    private final boolean isMounting;

    public EntityMountEvent(class_1297 mounting, class_1297 mounted, class_1937 level, boolean isMounting) {
        super(mounting);
        this.mounting = mounting;
        this.mounted = mounted;
        this.level = level;
        this.isMounting = isMounting;
    }

    public boolean isMounting() {
        return isMounting;
    }

    public boolean isDismounting() {
        return !isMounting;
    }

    public class_1297 getEntityMounting() {
        return mounting;
    }

    public class_1297 getEntityBeingMounted() {
        return mounted;
    }

    public class_1937 getLevel() {
        return level;
    }
}
