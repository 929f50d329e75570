// Stand-in for Minecraft 1.20.1's class_408 (intermediary name; the chat screen): only what the mod
// calls.
package net.minecraft;

public class class_408 extends class_437 {
    private final String originalText;

    public class_408(String originalText) {
        // A literal title here; the game's chat screen uses a translation key.
        super(class_2561.method_43470("Chat"));
        this.originalText = originalText;
    }

    public String originalText() { return originalText; }

    @Override public boolean method_25421() { return false; }
}
