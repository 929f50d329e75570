// Stand-in for the forgeport events posted around drawing the whole HUD (Pre may be cancelled).
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Cancelable;
import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1041;
import net.minecraft.class_332;

public class RenderGuiEvent extends Event {
    private final class_1041 window;
    private final class_332 guiGraphics;
    private final float partialTick;

    public RenderGuiEvent(class_1041 window, class_332 guiGraphics, float partialTick) {
        this.window = window;
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
    }

    public class_1041 getWindow() {
        return window;
    }

    public class_332 getGuiGraphics() {
        return guiGraphics;
    }

    public float getPartialTick() {
        return partialTick;
    }

    @Cancelable
    public static class Pre extends RenderGuiEvent {
        public Pre(class_1041 window, class_332 guiGraphics, float partialTick) {
            super(window, guiGraphics, partialTick);
        }
    }

    public static class Post extends RenderGuiEvent {
        public Post(class_1041 window, class_332 guiGraphics, float partialTick) {
            super(window, guiGraphics, partialTick);
        }
    }
}
