// Stand-in for the playerAnimator mod's PlayerAnimationAccess: hands out each player's animation stack.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1657;

public final class PlayerAnimationAccess {
    private static final Map<class_1657, AnimationStack> STACKS = new WeakHashMap<>();

    /** The player's animation stack, made on first use. */
    public static AnimationStack getPlayerAnimLayer(class_1657 player) {
        // Any player works here; playerAnimator's version accepts only client-side players.
        if (player == null) throw new IllegalArgumentException("player is null");
        return STACKS.computeIfAbsent(player, p -> new AnimationStack());
    }

    private PlayerAnimationAccess() {}
}
