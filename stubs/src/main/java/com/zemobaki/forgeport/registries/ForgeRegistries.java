// Stand-in for the forgeport registry holder: the registries the mod registers into or reads, in the
// order registration fires. Each is tied to the game's registry of the same key (class_7923.get) where
// the stand-in has one: entries registered here are added there, and the game's own entries are found.
package com.zemobaki.forgeport.registries;

import com.mojang.serialization.Codec;
import com.zemobaki.forgeport.common.loot.IGlobalLootModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1320;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public final class ForgeRegistries {
    private static final Map<class_5321<?>, ForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();

    public static final IForgeRegistry<class_2248> BLOCKS = make(new class_2960("minecraft", "block"));
    public static final IForgeRegistry<class_1792> ITEMS = make(new class_2960("minecraft", "item"));
    public static final IForgeRegistry<class_1291> MOB_EFFECTS = make(new class_2960("minecraft", "mob_effect"));
    public static final IForgeRegistry<class_3414> SOUND_EVENTS = made(new class_2960("minecraft", "sound_event"),
            new ForgeRegistry<class_3414>(new class_2960("minecraft", "sound_event"), class_3414::method_14833, id -> null));
    public static final IForgeRegistry<class_1299<?>> ENTITY_TYPES = made(new class_2960("minecraft", "entity_type"),
            new ForgeRegistry<class_1299<?>>(new class_2960("minecraft", "entity_type"),
                    type -> type.id() == null ? null : new class_2960(type.id()),
                    id -> class_1299.method_5898(id.toString()).orElse(null)));
    public static final IForgeRegistry<class_2591<?>> BLOCK_ENTITY_TYPES = make(new class_2960("minecraft", "block_entity_type"));
    public static final IForgeRegistry<class_1320> ATTRIBUTES = make(new class_2960("minecraft", "attribute"));
    public static final IForgeRegistry<Codec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
            make(new class_2960("forge", "global_loot_modifier_serializers"));

    /** The keys of forge's own registries. */
    public static final class Keys {
        public static final class_5321<class_2378<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                class_5321.method_29180(new class_2960("forge", "global_loot_modifier_serializers"));

        private Keys() {
        }
    }

    private ForgeRegistries() {
    }

    private static <T> IForgeRegistry<T> make(class_2960 name) {
        return byKey(class_5321.<T>method_29180(name));
    }

    /** A registry whose game entries are found through the given lookups (the game has no registry object for it). */
    private static synchronized <T> IForgeRegistry<T> made(class_2960 name, ForgeRegistry<T> registry) {
        BY_KEY.put(class_5321.method_29180(name), registry);
        return registry;
    }

    /** The registry a key names, made (and tied to the game's registry of that key) on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ForgeRegistry<T> byKey(class_5321<? extends class_2378<T>> key) {
        ForgeRegistry<?> found = BY_KEY.get(key);
        if (found == null) {
            class_2378<T> vanilla = class_7923.get(key);
            ForgeRegistry<T> made = vanilla == null ? new ForgeRegistry<>(key.method_29177())
                    : new ForgeRegistry<>(key.method_29177(), vanilla::method_10221, vanilla::method_10223);
            BY_KEY.put(key, made);
            return made;
        }
        return (ForgeRegistry<T>) found;
    }

    /** Every registry, in the order ModLoading fires registration. */
    public static synchronized List<IForgeRegistry<?>> all() {
        return Collections.unmodifiableList(new ArrayList<>(BY_KEY.values()));
    }

    /** After a DeferredRegister entry is registered: also adds it to the game's registry of that key, if any. */
    @SuppressWarnings("unchecked")
    static <T> void vanillaHook(IForgeRegistry<T> registry, class_2960 id, T value) {
        class_2378<T> vanilla = class_7923.get((class_5321<class_2378<T>>) (Object) class_5321.method_29180(registry.getRegistryName()));
        if (vanilla != null && vanilla.lookup(id) != value) {
            vanilla.register(id, value);
        }
    }
}
