// Stand-in for Minecraft 1.20.1's class_1787 (intermediary name; a fishing rod): only what the mod calls, and casting and
// reeling in as in the game.
package net.minecraft;

public class class_1787 extends class_1792 {
    public class_1787(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Casts a bobber, or reels in the one out (wearing the rod by what the bobber says). */
    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (player.field_7513 != null) {
            if (!level.field_9236) stack.method_7956(player.field_7513.method_6957(stack), player, p -> {});
        } else if (!level.field_9236) {
            // Unlike the game, this plays no sound and passes no Lure or Luck of the Sea levels to
            // the bobber.
            level.method_8649(new class_1536(player, level));
        }
        return class_1271.method_29237(stack, level.field_9236);
    }
}
