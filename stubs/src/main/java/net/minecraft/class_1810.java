// Stand-in for Minecraft 1.20.1's class_1810 (intermediary name; a pickaxe): only what the mod calls.
package net.minecraft;

public class class_1810 extends class_1831 {
    /**
     * Unlike the game's pickaxe, this takes no attack damage or attack speed.
     */
    public class_1810(class_1834 material, class_1792.class_1793 settings) {
        super(material, settings);
    }
}
