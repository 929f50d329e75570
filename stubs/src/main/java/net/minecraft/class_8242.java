// Stand-in for Minecraft 1.20.1's class_8242 (intermediary name; the text on one side of a sign): only what the mod calls.
package net.minecraft;

public class class_8242 {
    private final class_2561[] messages;
    private final class_2561[] filtered;
    private final class_1767 color;
    private final boolean glowing;

    public class_8242(class_2561[] messages, class_2561[] filtered, class_1767 color, boolean glowing) {
        this.messages = messages.clone();
        this.filtered = filtered.clone();
        this.color = color;
        this.glowing = glowing;
    }

    public class_2561 method_49859(int line, boolean filtered) { return (filtered ? this.filtered : messages)[line]; }

    public class_1767 method_49872() { return color; }

    public boolean method_49856() { return glowing; }
}
