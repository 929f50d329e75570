// Stand-in for Minecraft 1.20.1's class_345 (intermediary name; a boss bar as the client shows it): only
// what the mod calls.
package net.minecraft;

import java.util.UUID;

public class class_345 extends class_1259 {
    public class_345(UUID uuid, class_2561 name, float percent, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(uuid, name, color, style);
        method_5408(percent);
    }
}
