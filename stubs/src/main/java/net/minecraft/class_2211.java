// Stand-in for Minecraft 1.20.1's class_2211 (intermediary name; a block of a kind the mod tests for): only what the mod calls.
package net.minecraft;

public class class_2211 extends class_2248 {

    public class_2211(class_4970.class_2251 settings) {
        super(settings);
    }
}
