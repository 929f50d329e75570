// Stand-in for the forgeport tag key helper.
package com.zemobaki.forgeport.common;

import net.minecraft.class_1299;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class TagHelper {
    private static final class_5321<class_2378<class_1299<?>>> ENTITY_TYPE_REGISTRY =
            class_5321.method_29180(new class_2960("minecraft", "entity_type"));

    private TagHelper() {
    }

    /** The block tag named id. */
    public static class_6862<class_2248> block(class_2960 id) {
        return class_6862.method_40092(class_7924.field_41254, id);
    }

    /** The entity type tag named id. */
    public static class_6862<class_1299<?>> entityType(class_2960 id) {
        return class_6862.method_40092(ENTITY_TYPE_REGISTRY, id);
    }
}
