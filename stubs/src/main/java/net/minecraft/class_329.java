// Stand-in for Minecraft 1.20.1's class_329 (intermediary name; the in-game HUD): only what the mod
// reaches.
package net.minecraft;

public class class_329 {
    private final class_338 chat;

    public class_329(class_310 client) { this.chat = new class_338(client); }

    public class_338 method_1743() { return chat; }
}
