// Stand-in for Minecraft 1.20.1's class_3225 (intermediary name; a server player's interaction manager: its game mode).
package net.minecraft;

public class class_3225 {
    protected final class_3222 field_14008;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) { this.field_14008 = player; }

    public class_1934 method_14257() { return gameMode; }

    /** Changes the game mode and the abilities that come with it. */
    public boolean method_30118(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        class_1656 a = field_14008.method_31549();
        boolean creative = "field_9220".equals(mode.name());
        boolean spectator = mode == class_1934.field_9219;
        a.field_7477 = creative;
        a.field_7478 = creative || spectator;
        a.field_7480 = creative || spectator;
        // Flying is never turned on here; the game makes spectators fly at once.
        if (!a.field_7478) a.field_7479 = false;
        a.field_7476 = mode == class_1934.field_9215 || creative;
        return true;
    }
}
