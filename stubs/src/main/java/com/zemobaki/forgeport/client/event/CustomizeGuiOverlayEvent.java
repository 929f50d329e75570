// Stand-in for the forgeport HUD customisation events; BossEventProgress is posted per boss bar (cancel
// to skip the game's bar; the increment is the vertical space the bar takes).
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Cancelable;
import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1041;
import net.minecraft.class_332;
import net.minecraft.class_345;

public class CustomizeGuiOverlayEvent extends Event {
    private final class_1041 window;
    private final class_332 guiGraphics;
    private final float partialTick;

    public CustomizeGuiOverlayEvent(class_1041 window, class_332 guiGraphics, float partialTick) {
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
    public static class BossEventProgress extends CustomizeGuiOverlayEvent {
        private final class_345 bossEvent;
        private final int x;
        private final int y;
        private int increment;

        public BossEventProgress(class_1041 window, class_332 guiGraphics, float partialTick, class_345 bossEvent, int x, int y,
                                 int increment) {
            super(window, guiGraphics, partialTick);
            this.bossEvent = bossEvent;
            this.x = x;
            this.y = y;
            this.increment = increment;
        }

        public class_345 getBossEvent() {
            return bossEvent;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getIncrement() {
            return increment;
        }

        public void setIncrement(int increment) {
            this.increment = increment;
        }
    }
}
