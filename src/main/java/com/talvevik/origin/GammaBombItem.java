/*
 * Places a bomb entity next to the clicked block face, centred in x and z on that block position.
 * It fails if method_18026 rejects the box that type.method_17683 gives at that spot. It also
 * stops on the client without spawning anything. On the server it spawns and orients the entity,
 * plays a sound and takes one item unless the user has field_7477. The tooltip adds three fixed
 * lines, and initializeClient hands GammaBombRenderer.ITEM_EXTENSIONS to the consumer.
 */
package com.talvevik.origin;

import com.talvevik.origin.client.GammaBombRenderer;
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

public final class GammaBombItem extends class_1792 {
    public GammaBombItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        // Example: clicking the top of the block at (3, 64, 5) gives (3, 65, 5), so the bomb goes
        // to (3.5, 65, 5.5).
        class_2338 pos = context.method_8037().method_10093(context.method_8038());
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264();
        double z = pos.method_10260() + 0.5;

        class_1299<?> type = GammaOrigin.BOMB.get();
        if (!world.method_18026(type.method_17683(x, y, z))) {
            return class_1269.field_5814;
        }

        // Only the server creates the entity, so the client just reports success.
        if (world.field_9236) {
            return class_1269.field_5812;
        }

        @SuppressWarnings("unchecked")
        GammaBombEntity entity = new GammaBombEntity((class_1299<? extends GammaBombEntity>)type, world);
        // Without a player, the bomb faces yaw 0.
        float yaw = context.method_8036() == null ? 0.0F : context.method_8036().method_36454();
        entity.method_5808(x, y, z, yaw, 0.0F);
        entity.method_5847(yaw);
        world.method_8649(entity);
        world.method_43128(null, x, y, z, class_3417.field_21921, class_3419.field_15245, 1.2F, 0.6F);
        // Use without a player always takes an item.
        if (context.method_8036() == null || !context.method_8036().method_31549().field_7477) {
            context.method_8041().method_7934(1);
        }
        return class_1269.field_21466;
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43470("Place it, then light it with flint and steel.").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Whoever lights it walks out of the blast... changed.").method_27692(class_124.field_1060));
        tooltip.add(class_2561.method_43470("Everyone else nearby is vaporized.").method_27692(class_124.field_1079));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(GammaBombRenderer.ITEM_EXTENSIONS);
    }
}
