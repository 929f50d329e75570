// Stand-in for Minecraft 1.20.1's class_4775 (intermediary name; soul fire): only what the mod calls.
package net.minecraft;

public class class_4775 extends class_4770 {
    public class_4775(class_4970.class_2251 settings) {
        super(settings);
    }
}
