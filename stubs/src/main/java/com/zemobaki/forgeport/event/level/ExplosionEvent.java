// Stand-in for the forgeport explosion events: Start (cancel to prevent the explosion) and Detonate
// (the affected entities and blocks may be edited).
package com.zemobaki.forgeport.event.level;

import com.zemobaki.forgeport.eventbus.api.Cancelable;
import com.zemobaki.forgeport.eventbus.api.Event;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public class ExplosionEvent extends Event {
    private final class_1937 level;
    private final class_1927 explosion;

    public ExplosionEvent(class_1937 level, class_1927 explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public class_1937 getLevel() {
        return level;
    }

    public class_1927 getExplosion() {
        return explosion;
    }

    @Cancelable
    public static class Start extends ExplosionEvent {
        public Start(class_1937 level, class_1927 explosion) {
            super(level, explosion);
        }
    }

    /** Posted after the explosion computed what it hits; listeners may remove entries from both lists. */
    public static class Detonate extends ExplosionEvent {
        private final List<class_1297> entities;
        private final List<class_2338> blocks;

        public Detonate(class_1937 level, class_1927 explosion, List<class_1297> entities, List<class_2338> blocks) {
            super(level, explosion);
            this.entities = entities;
            this.blocks = blocks;
        }

        public List<class_1297> getAffectedEntities() {
            return entities;
        }

        public List<class_2338> getAffectedBlocks() {
            return blocks;
        }
    }
}
