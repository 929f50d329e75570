// Stand-in for Minecraft 1.20.1's class_5602 (intermediary name; the vanilla entity model layers):
// only what the mod calls.
package net.minecraft;

public class class_5602 {
    public static final class_5601 field_27577 = layer("player");
    public static final class_5601 field_27578 = layer("player_head");
    public static final class_5601 field_27581 = layer("player_slim");
    public static final class_5601 field_27599 = layer("skeleton");
    public static final class_5601 field_27636 = layer("wolf");

    private static class_5601 layer(String name) {
        return new class_5601(new class_2960("minecraft", name), "main");
    }

    private class_5602() {}
}
