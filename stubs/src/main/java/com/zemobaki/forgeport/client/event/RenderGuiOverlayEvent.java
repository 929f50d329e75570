// Stand-in for the forgeport events posted around drawing one HUD overlay (Pre may be cancelled).
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.client.gui.overlay.NamedGuiOverlay;
import com.zemobaki.forgeport.eventbus.api.Cancelable;
import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1041;
import net.minecraft.class_332;

public class RenderGuiOverlayEvent extends Event {
    private final class_1041 window;
    private final class_332 guiGraphics;
    private final float partialTick;
    private final NamedGuiOverlay overlay;

    public RenderGuiOverlayEvent(class_1041 window, class_332 guiGraphics, float partialTick, NamedGuiOverlay overlay) {
        this.window = window;
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
        this.overlay = overlay;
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

    public NamedGuiOverlay getOverlay() {
        return overlay;
    }

    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(class_1041 window, class_332 guiGraphics, float partialTick, NamedGuiOverlay overlay) {
            super(window, guiGraphics, partialTick, overlay);
        }
    }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(class_1041 window, class_332 guiGraphics, float partialTick, NamedGuiOverlay overlay) {
            super(window, guiGraphics, partialTick, overlay);
        }
    }
}
