// Stand-in for the forgeport list of the game's own HUD overlays, in drawing order.
package com.zemobaki.forgeport.client.gui.overlay;

import java.util.Locale;

import net.minecraft.class_2960;

public enum VanillaGuiOverlay {
    VIGNETTE, SPYGLASS, HELMET, FROSTBITE, PORTAL, HOTBAR, CROSSHAIR, BOSS_EVENT_PROGRESS, PLAYER_HEALTH, ARMOR_LEVEL,
    FOOD_LEVEL, AIR_LEVEL, MOUNT_HEALTH, JUMP_BAR, EXPERIENCE_BAR, ITEM_NAME, SLEEP_FADE, POTION_ICONS, DEBUG_TEXT,
    TITLE_TEXT, SUBTITLES, SCOREBOARD, CHAT_PANEL, PLAYER_LIST;

    /**
     * Unlike the real enum, no drawing code is held here; each constant carries only its id.
     */
    private final NamedGuiOverlay overlay = new NamedGuiOverlay(new class_2960("minecraft", name().toLowerCase(Locale.ROOT)));

    public class_2960 id() {
        return overlay.id();
    }

    public NamedGuiOverlay type() {
        return overlay;
    }
}
