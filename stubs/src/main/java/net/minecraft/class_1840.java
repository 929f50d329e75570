// Stand-in for Minecraft 1.20.1's class_1840 (intermediary name; a book-like item): only what the mod calls.
package net.minecraft;

public class class_1840 extends class_1792 {
    public class_1840(class_1792.class_1793 settings) {
        super(settings);
    }
}
