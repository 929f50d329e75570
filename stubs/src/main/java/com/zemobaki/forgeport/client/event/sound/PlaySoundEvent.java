// Stand-in for the forgeport event posted before the client plays a sound; the sound may be replaced
// or set to null to play nothing.
package com.zemobaki.forgeport.client.event.sound;

import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1113;

public class PlaySoundEvent extends Event {
    private final String name;
    private final class_1113 originalSound;
    private class_1113 sound;

    public PlaySoundEvent(String name, class_1113 sound) {
        this.name = name;
        this.originalSound = sound;
        this.sound = sound;
    }

    public String getName() {
        return name;
    }

    public class_1113 getOriginalSound() {
        return originalSound;
    }

    public class_1113 getSound() {
        return sound;
    }

    public void setSound(class_1113 sound) {
        this.sound = sound;
    }
}
