// Stand-in for Minecraft 1.20.1's class_2387 (intermediary name; the jukebox block): only what the mod calls.
package net.minecraft;

/**
 * Abstract here, unlike Minecraft's jukebox block, which can be built directly.
 */
public abstract class class_2387 extends class_2237 {
    public static final class_2746 field_11180 = class_2746.method_11825("has_record");

    public class_2387(class_4970.class_2251 settings) {
        super(settings);
    }
}
