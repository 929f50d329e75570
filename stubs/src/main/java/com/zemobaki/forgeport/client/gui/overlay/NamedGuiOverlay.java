// Stand-in for the forgeport named HUD overlay: an overlay id the host draws and posts events for.
package com.zemobaki.forgeport.client.gui.overlay;

import net.minecraft.class_2960;

public record NamedGuiOverlay(class_2960 id) {
}
