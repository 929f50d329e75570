/*
 * Defines the inhibitor as an item whose use hands the stack to GammaInhibitor.strap() on the
 * server and empties the hand when strapping succeeds. It can be repaired only with the gamma
 * shard and cannot be enchanted. Its tooltip explains strapping, removal through a key binding or
 * sneak-use, and wear. Client rendering is delegated to InhibitorClient's item extensions.
 */
package com.talvevik;

import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class GammaInhibitorItem extends class_1792 {

    public GammaInhibitorItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        final class_1799 stack = player.method_5998(hand);
        // Strapping runs only for the server player; strap() stores its own one-item copy, so the
        // hand is then emptied here.
        if (player instanceof class_3222 server && GammaInhibitor.strap(server, stack)) {
            player.method_6122(hand, class_1799.field_8037);
            return class_1271.method_22428(class_1799.field_8037);
        }
        // When nothing was strapped, the client and server return different results while keeping
        // the held stack.
        return level.field_9236 ? class_1271.method_22427(stack)
                : class_1271.method_22431(stack);
    }

    @Override
    public boolean method_7878(class_1799 stack, class_1799 repairItem) {
        // Only the gamma shard counts as repair material.
        return repairItem.method_31574(GammaBlock.SHARD.get());
    }

    /**
     * Cannot be enchanted.
     */
    @Override
    public boolean method_7870(class_1799 stack) {
        return false;
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 level, List<class_2561> lines, class_1836 flag) {
        lines.add(class_2561.method_43470(
                "Banner's gamma inhibitor. No Hulk while it is on: no voice, no takeover, no transformation.")
                .method_27692(class_124.field_1060));
        lines.add(class_2561.method_43470("Use to strap it on. Press ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43472("key.talvevik.remove_inhibitor")
                        .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" or sneak + use with an empty hand to take it off.")
                        .method_27692(class_124.field_1080)));
        lines.add(class_2561.method_43470("Wears down when you take hits, like armor.")
                .method_27692(class_124.field_1080));
        lines.add(class_2561.method_43470("The longer he is caged, the more he hates you.")
                .method_27692(class_124.field_1079));
    }

    /**
     * Client rendering hooks for the inhibitor.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(InhibitorClient.ITEM_EXTENSIONS);
    }
}
