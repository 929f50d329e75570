// Stand-in for Minecraft 1.20.1's class_2504 (intermediary name; a kind of block the mod tells apart): only what the mod calls.
package net.minecraft;

public class class_2504 extends class_2248 {
    public class_2504(class_4970.class_2251 settings) { super(settings); }
}
