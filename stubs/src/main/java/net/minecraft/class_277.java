// Stand-in for Minecraft 1.20.1's class_277 (intermediary name; a blend state): only what the mod
// calls. Applying it records the state in RenderSystem.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_277 {
    private final boolean blend;

    /** The opaque state: blending off. */
    public class_277() { this.blend = false; }

    public void method_1244() {
        if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
    }
}
