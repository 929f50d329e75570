// Stand-in for the forgeport event posted when an entity is added to a level (cancel to keep it out).
package com.zemobaki.forgeport.event.entity;

import com.zemobaki.forgeport.eventbus.api.Cancelable;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

@Cancelable
public class EntityJoinLevelEvent extends EntityEvent {
    private final class_1937 level;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(class_1297 entity, class_1937 level, boolean loadedFromDisk) {
        super(entity);
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public EntityJoinLevelEvent(class_1297 entity, class_1937 level) {
        this(entity, level, false);
    }

    public class_1937 getLevel() {
        return level;
    }

    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }
}
