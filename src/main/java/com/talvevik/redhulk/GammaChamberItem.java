/*
 * Places a GammaChamber entity centred on the block next to the clicked face, after checking the
 * space its type would occupy. The entity is created only on the server, turned to face the
 * placer, announced with two sounds, and one item is used up unless the placer is in creative
 * mode. The item also adds three tooltip lines and passes the renderer's item extensions to the
 * client hook.
 */
package com.talvevik.redhulk;

import com.talvevik.redhulk.client.GammaChamberRenderer;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Item that places a {@link GammaChamber} against the clicked face.
 */
public final class GammaChamberItem extends class_1792 {

    public GammaChamberItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        // Clicked block offset by the clicked face; x and z are centred with +0.5, and y is the
        // bottom of that block.
        class_2338 pos = context.method_8037().method_10093(context.method_8038());
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264();
        double z = pos.method_10260() + 0.5;
        class_1299 type = RedOrigin.CHAMBER.get();
        // Tests the box the chamber type would fill at x, y, z; a false result fails placement on
        // both sides.
        if (!level.method_18026(type.method_17683(x, y, z))) {
            return class_1269.field_5814;
        }
        // The client reports success without spawning anything; only the server creates the
        // entity.
        if (level.field_9236) {
            return class_1269.field_5812;
        }
        GammaChamber chamber = new GammaChamber(type, level);
        // Face the placer, snapped to 45 degrees.
        float snap = context.method_8036() == null
                ? 0f
                : Math.round(context.method_8036().method_36454() / 45f) * 45f + 180f;
        // Example: placer yaw 100 gives round(2.22) = 2, so 90 + 180 = 270, turning the chamber to
        // face the placer. With no placer, yaw is 0.
        chamber.method_5808(x, y, z, snap, 0f);
        chamber.method_5847(snap);
        level.method_8649(chamber);
        level.method_43128(null, x, y, z, class_3417.field_21921, class_3419.field_15245, 1.2f, 0.5f);
        level.method_43128(null, x, y, z, class_3417.field_14891, class_3419.field_15245, 0.6f, 0.6f);
        // A stack used with no placer is also reduced by one.
        if (context.method_8036() == null || !context.method_8036().method_31549().field_7477) {
            context.method_8041().method_7934(1);
        }
        return class_1269.field_21466;
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43470("The Leader and M.O.D.O.K.'s answer to the Hulk.")
                .method_27692(class_124.field_1061));
        tooltip.add(class_2561.method_43470("Place it, then step inside to begin PROJECT: RED.")
                .method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Sneak with an empty hand to pack it back up.")
                .method_27692(class_124.field_1063));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(GammaChamberRenderer.ITEM_EXTENSIONS);
    }
}
