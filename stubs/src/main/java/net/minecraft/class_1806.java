// Stand-in for Minecraft 1.20.1's class_1806 (intermediary name; an item of a kind the mod tests for): only what the mod calls.
package net.minecraft;

public class class_1806 extends class_1792 {
    public class_1806(class_1792.class_1793 settings) {
        super(settings);
    }
}
