// Stand-in for the ZemoBaki Core powers framework's PowerLogic: what a power does when its keys, wheels and selection change.
package com.zemobaki.core.api;

import net.minecraft.class_3222;

/**
 * A power's behaviour, called on the server by {@link com.zemobaki.core.common.PowerManager} for the
 * player's selected power. Key numbers are the indexes of the power's keys (0 = first key).
 */
public interface PowerLogic {
    /**
     * A power key: {@code down} is true on a press and false on the release; {@code alt} is true when
     * the player sneaks (the move's alternative use).
     */
    default void key(class_3222 player, int key, boolean down, boolean alt) {}

    /** An entry of the key's wheel was picked; {@code value} is the entry's value. */
    default void pick(class_3222 player, int key, String value) {}

    /** The power became the selected one (true) or stopped being it (false). */
    default void selected(class_3222 player, boolean selected) {}

    /** The power was taken from the player. */
    default void removed(class_3222 player) {}

    /** Fills the HUD view of the selected power; called once per server tick. */
    default void view(class_3222 player, View view) {}
}
