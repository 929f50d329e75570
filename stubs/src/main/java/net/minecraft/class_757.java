// Stand-in for Minecraft 1.20.1's class_757 (intermediary name; the game renderer): only what the mod
// calls. Owns the camera; the built-in shader programs are plain named programs.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_757 {
    private static final Map<String, class_5944> PROGRAMS = new ConcurrentHashMap<>();
    private final class_4184 camera = new class_4184();

    /** A built-in program by name. */
    static class_5944 program(String name, class_293 format) {
        return PROGRAMS.computeIfAbsent(name, n -> new class_5944(n, format));
    }

    public class_4184 method_19418() { return camera; }

    /** Position-colour program. */
    public static class_5944 method_34540() { return program("position_color", class_290.field_1576); }

    /** Position-texture-colour program. */
    public static class_5944 method_34543() { return program("position_tex_color", class_290.field_1575); }
}
