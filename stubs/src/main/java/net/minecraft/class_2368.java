// Stand-in for Minecraft 1.20.1's class_2368 (intermediary name; a glass pane block): only what the mod calls.
package net.minecraft;

public class class_2368 extends class_2248 {

    public class_2368(class_4970.class_2251 settings) {
        super(settings);
    }
}
