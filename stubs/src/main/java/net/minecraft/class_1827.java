// Stand-in for Minecraft 1.20.1's class_1827 (intermediary name; an item drawn flat): only what the mod calls.
package net.minecraft;

public class class_1827 extends class_1792 {
    public class_1827(class_1792.class_1793 settings) {
        super(settings);
    }
}
