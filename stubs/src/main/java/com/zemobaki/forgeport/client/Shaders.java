// Stand-in for the forgeport shader loader: builds a shader program from its resource name.
package com.zemobaki.forgeport.client;

import java.io.IOException;

import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_5944;

public final class Shaders {
    private Shaders() {
    }

    /** The shader program named id (its files are looked up through provider by the game) with the given vertex format. */
    public static class_5944 create(class_3300 provider, class_2960 id, class_293 format) throws IOException {
        if (id == null || format == null) {
            throw new IOException("Shader needs a name and a vertex format");
        }
        // The provider is ignored here; the game's shader program reads its files through it.
        return new class_5944(id.toString(), format);
    }
}
