// Stand-in for the forgeport level load/unload events.
package com.zemobaki.forgeport.event.level;

import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1936;

public class LevelEvent extends Event {
    private final class_1936 level;

    public LevelEvent(class_1936 level) {
        this.level = level;
    }

    public class_1936 getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {
        public Load(class_1936 level) {
            super(level);
        }
    }

    public static class Unload extends LevelEvent {
        public Unload(class_1936 level) {
            super(level);
        }
    }
}
