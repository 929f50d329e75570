// Stand-in for Minecraft 1.20.1's class_5944 (intermediary name; a shader program): only what the mod
// calls. A name, a vertex format and the uniforms asked for; nothing is compiled.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5944 implements AutoCloseable {
    private final String name;
    private final class_293 format;
    private final Map<String, class_284> uniforms = new LinkedHashMap<>();

    public class_5944(String name, class_293 format) {
        this.name = name;
        this.format = format;
    }

    /** The named uniform, made on first request. */
    public class_284 method_34582(String uniform) { return uniforms.computeIfAbsent(uniform, class_284::new); }

    /** The named uniform or a default one. */
    public class_284 method_35785(String uniform) { return method_34582(uniform); }

    public String name() { return name; }
    public class_293 format() { return format; }

    @Override public void close() {}
}
