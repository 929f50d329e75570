// Stand-in for Minecraft 1.20.1's class_338 (intermediary name; the chat panel): only what the mod
// reaches. Keeps the lines shown and the sent-message history; a host may print what is added.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_338 {
    /** Receives every line added to the chat panel; the host sets this to print them. */
    public static Consumer<class_2561> listener = line -> {};

    private final class_310 client;
    private final List<class_2561> lines = new ArrayList<>();
    private final List<String> history = new ArrayList<>();

    public class_338(class_310 client) { this.client = client; }

    public void method_1812(class_2561 message) {
        // The whole message is kept as one entry, while the game also splits it into lines as wide
        // as the panel.
        lines.add(message);
        if (lines.size() > 100) lines.remove(0);
        listener.accept(message);
    }

    /** Adds a sent message to the history (no repeats in a row). */
    public void method_1803(String message) {
        if (history.isEmpty() || !history.get(history.size() - 1).equals(message)) history.add(message);
        if (history.size() > 100) history.remove(0);
    }

    public List<class_2561> lines() { return List.copyOf(lines); }

    public List<String> history() { return List.copyOf(history); }
}
