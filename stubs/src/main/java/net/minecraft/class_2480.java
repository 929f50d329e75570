// Stand-in for Minecraft 1.20.1's class_2480 (intermediary name; a shulker box block): only what the mod calls.
package net.minecraft;

public class class_2480 extends class_2248 {
    public class_2480(class_4970.class_2251 settings) { super(settings); }
}
