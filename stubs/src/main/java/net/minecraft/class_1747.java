// Stand-in for Minecraft 1.20.1's class_1747 (intermediary name; an item that places a block): only what the mod calls.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        if (block.item == null) block.item = this;
    }

    public class_2248 method_7711() { return block; }

    /** An item that places a block is named as its block. */
    @Override public String method_7876() { return block.method_9539(); }

    /** Places the block against the clicked face if the cell there is free. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1750 place = new class_1750(context);
        class_1937 level = place.method_8045();
        class_2338 pos = place.method_8037();
        if (!level.method_8320(pos).method_45474()) return class_1269.field_5814;
        class_2680 state = block.method_9605(place);
        // Only the block's own rule is checked; the game also refuses a state whose shape would
        // collide with an entity there.
        if (state == null || !state.method_26184(level, pos)) return class_1269.field_5814;
        var snapshot = com.zemobaki.forgeport.common.util.BlockSnapshot.create(level.method_27983(), level, pos);
        if (!level.method_8652(pos, state, 11)) return class_1269.field_5814;
        // The place event may veto the placement, which is then rolled back.
        if (place.method_8036() != null && com.zemobaki.forgeport.event.ForgeEventFactory.onBlockPlace(place.method_8036(), snapshot, context.method_8038())) {
            snapshot.restore(true, false);
            return class_1269.field_5814;
        }
        if (place.method_8036() == null || !place.method_8036().method_31549().field_7477) place.method_8041().method_7934(1);
        return class_1269.method_29236(level.field_9236);
    }
}
