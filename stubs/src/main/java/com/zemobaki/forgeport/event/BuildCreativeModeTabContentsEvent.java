// Stand-in for the forgeport mod-bus event that fills one creative tab; ModLoading posts it once per
// tab key declared on class_7706.
package com.zemobaki.forgeport.event;

import com.zemobaki.forgeport.eventbus.api.Event;
import com.zemobaki.forgeport.registries.ForgeRegistries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1761;
import net.minecraft.class_1935;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final Object tabKey;
    private final List<class_1935> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(Object tabKey) {
        this.tabKey = tabKey;
    }

    /** The key of the tab being filled (compare with the class_7706 constants). */
    @SuppressWarnings("unchecked")
    public class_5321<class_1761> getTabKey() {
        return (class_5321<class_1761>) tabKey;
    }

    /** Adds an item to the tab. */
    public void method_45421(class_1935 item) {
        entries.add(item);
    }

    public List<class_1935> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /** The creative tab keys: the game's (the class_5321 constants of class_7706), then the mods' registered tabs. */
    public static List<Object> tabKeys() {
        List<Object> keys = vanillaTabKeys();
        for (class_2960 id : ForgeRegistries.byKey(class_7924.field_44688).getKeys()) {
            class_5321<class_1761> key = class_5321.method_29179(class_7924.field_44688, id);
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** The creative tab keys the game declares (the static class_5321 fields of class_7706). */
    public static List<Object> vanillaTabKeys() {
        List<Object> keys = new ArrayList<>();
        try {
            Class<?> tabs = Class.forName("net.minecraft.class_7706");
            for (Field f : tabs.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && class_5321.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object key = f.get(null);
                    if (key != null && !keys.contains(key)) {
                        keys.add(key);
                    }
                }
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return keys;
        }
        return keys;
    }
}
