// Stand-in for Minecraft 1.20.1's class_2482 (intermediary name; a slab block): only what the mod calls.
package net.minecraft;

public class class_2482 extends class_2248 {
    public static final class_2754<class_2771> field_11501 = class_2754.method_11850("type", class_2771.class);

    public class_2482(class_4970.class_2251 settings) { super(settings); }
}
