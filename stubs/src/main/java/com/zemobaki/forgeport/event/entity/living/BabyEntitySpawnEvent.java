// Stand-in for the forgeport event posted when two mobs breed; the child may be replaced, cancel to
// prevent the birth.
package com.zemobaki.forgeport.event.entity.living;

import com.zemobaki.forgeport.eventbus.api.Cancelable;
import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1296;
import net.minecraft.class_1308;
import net.minecraft.class_1657;

@Cancelable
public class BabyEntitySpawnEvent extends Event {
    private final class_1308 parentA;
    private final class_1308 parentB;
    private final class_1657 causedByPlayer;
    private class_1296 child;

    /**
     * Takes the causing player as passed, null included; Forge instead reads it from either
     * parent's love cause.
     */
    public BabyEntitySpawnEvent(class_1308 parentA, class_1308 parentB, class_1657 causedByPlayer, class_1296 child) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.causedByPlayer = causedByPlayer;
        this.child = child;
    }

    public class_1308 getParentA() {
        return parentA;
    }

    public class_1308 getParentB() {
        return parentB;
    }

    public class_1657 getCausedByPlayer() {
        return causedByPlayer;
    }

    public class_1296 getChild() {
        return child;
    }

    public void setChild(class_1296 child) {
        this.child = child;
    }
}
