// Stand-in for Minecraft 1.20.1's class_5635 (intermediary name; powder snow): the check of who may walk on it.
package net.minecraft;

public class class_5635 {
    /** Whether the entity walks on powder snow instead of sinking in (the game's walkers, tagged mobs and leather
     *  boots, are not in this host, so none by itself). */
    public static boolean method_32355(class_1297 entity) { return false; }
}
