/*
 * Places a gamma projector entity when the item is used on a block face, and supplies the tooltip
 * and the client renderer hook. The entity goes at the centre of the block beside the clicked
 * face, resting on that block's floor. Placement fails if the entity's box would collide there.
 * Only the server spawns the entity, plays the placement sounds and takes the item.
 */
package com.talvevik.abom;

import com.talvevik.abom.client.GammaProjectorRenderer;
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
 * The gamma ray projector as an item. Using it on a block places the projector entity.
 */
public final class GammaProjectorItem extends class_1792 {
    public GammaProjectorItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        // The anchor is the neighbour of the clicked block on the clicked face, so clicking the
        // top of a block at y=64 places the projector at y=65.
        class_2338 anchor = context.method_8037().method_10093(context.method_8038());
        double x = anchor.method_10263() + 0.5;
        double y = anchor.method_10264();
        double z = anchor.method_10260() + 0.5;

        class_1299 type = (class_1299) AbomOrigin.PROJECTOR.get();
        if (!level.method_18026(type.method_17683(x, y, z))) {
            return class_1269.field_5814;  // the space must be free
        }
        // The client reports success without spawning anything; the projector appears once the
        // server spawns it.
        if (level.field_9236) {
            return class_1269.field_5812;
        }
        GammaProjector projector = new GammaProjector(type, level);
        // Yaw snapped to 45 degrees.
        float yaw = context.method_8036() == null ? 0.0F : Math.round(context.method_8036().method_36454() / 45.0F) * 45.0F;
        projector.method_5808(x, y, z, yaw, 0F);
        // Head yaw is set to the same value, so the entity's body and head face the same way from
        // the start.
        projector.method_5847(yaw);
        level.method_8649(projector);
        level.method_43128(null, x, y, z, class_3417.field_21921,
                class_3419.field_15245, 1.2F, 0.5F);
        level.method_43128(null, x, y, z, class_3417.field_14891,
                class_3419.field_15245, 0.6F, 0.6F);
        // An item is used up when there is no player or the player is not in creative mode.
        if (context.method_8036() == null || !context.method_8036().method_31549().field_7477) {
            context.method_8041().method_7934(1);
        }
        return class_1269.field_21466;
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43470("Bruce Banner's gamma ray machine, stolen from Gamma Base.").method_27692(class_124.field_1077));
        tooltip.add(class_2561.method_43470("Place it, then use it to stand in the beam at full power.").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Put a villager, illager or witch on the plate instead to breed the Abomination boss.").method_27692(class_124.field_1079));
        tooltip.add(class_2561.method_43470("Sneak with an empty hand to pack it back up.").method_27692(class_124.field_1063));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(GammaProjectorRenderer.ITEM_EXTENSIONS);
    }
}
