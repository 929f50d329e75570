// Stand-in for Minecraft 1.20.1's class_3213 (intermediary name; a boss bar the server shows to players): only what the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3213 extends class_1259 {
    private final List<class_3222> players = new ArrayList<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(UUID.randomUUID(), name, color, style);
    }

    /** Bars shown to someone, for the host's status. */
    public static final java.util.Set<class_3213> SHOWN = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * Only records the player; the game also sends the bar to them if it is visible.
     */
    public void method_14088(class_3222 player) { if (!players.contains(player)) players.add(player); SHOWN.add(this); }

    public void method_14089(class_3222 player) { players.remove(player); }

    public void method_14094() { players.clear(); }

    public List<class_3222> method_14092() { return players; }

    public boolean method_14093() { return visible; }

    public void method_14091(boolean visible) { this.visible = visible; }
}
