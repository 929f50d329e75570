// Stand-in for Minecraft 1.20.1's class_1092 (intermediary name; the baked model manager): only what
// the mod reaches.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1092 {
    private final Map<class_2960, class_1059> atlases = new HashMap<>();

    public class_1059 method_24153(class_2960 atlasId) { return atlases.computeIfAbsent(atlasId, class_1059::new); }

    /** The model of a block state: none are baked here, so every state has the empty model. */
    public class_1087 modelOf(class_2680 state) {
        return class_1087.empty(method_24153(class_1059.field_5275).method_4608(class_1047.method_4539()));
    }
}
