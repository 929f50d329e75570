// Stand-in for Minecraft 1.20.1's class_1068 (intermediary name; the default skins): only what the mod
// calls. A player id picks a wide or slim arm model by its hash.
package net.minecraft;

import java.util.UUID;

/**
 * Only two skins exist here, chosen by the low bit of the hash. Minecraft picks from a larger set
 * of default skins.
 */
public class class_1068 {
    private static final class_2960 WIDE = new class_2960("minecraft", "textures/entity/player/wide/steve.png");
    private static final class_2960 SLIM = new class_2960("minecraft", "textures/entity/player/slim/alex.png");

    private class_1068() {}

    /** The skin for players without an id. */
    public static class_2960 method_4649() { return WIDE; }

    /** The default skin for an id. */
    public static class_2960 method_4648(UUID id) { return "slim".equals(method_4647(id)) ? SLIM : WIDE; }

    /** The default arm model for an id. */
    public static String method_4647(UUID id) { return (id.hashCode() & 1) == 1 ? "slim" : "default"; }
}
