// Stand-in for Minecraft 1.20.1's class_2551 (intermediary name; a sign hung on a wall): only what the mod calls.
package net.minecraft;

public class class_2551 extends class_2237 {
    public static final class_2753 field_11726 = class_2741.field_12481;

    public class_2551(class_4970.class_2251 settings) { super(settings); }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new class_2625(pos, state); }
}
