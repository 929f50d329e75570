package com.talvevik;

import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/** Held, it clicks with the gamma around you. See {@link GeigerClient} and {@link GeigerRender}. */
public final class GeigerItem extends class_1792 {
    public GeigerItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Our own render -- see {@link GeigerRender}. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Every counter shares ITEM_EXTENSIONS, and with it one renderer.
        consumer.accept(GeigerRender.ITEM_EXTENSIONS);
    }

    @Override
    public void method_7851(class_1799 stack,
            class_1937 level, List<class_2561> lines,
            class_1836 tipFlag) {
        // One fixed line, whatever the stack, level or flag.
        lines.add(class_2561.method_43470("Hold it to hear and read gamma radiation around you.")
            .method_27692(class_124.field_1080));
    }
}
