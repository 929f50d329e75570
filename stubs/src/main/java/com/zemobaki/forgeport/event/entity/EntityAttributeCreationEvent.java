// Stand-in for the forgeport mod-bus event in which a mod gives its entity types default attributes;
// each put is handed on to the game's per-type attribute table (class_5132.put).
package com.zemobaki.forgeport.event.entity;

import com.zemobaki.forgeport.eventbus.api.Event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

public class EntityAttributeCreationEvent extends Event {
    private final Map<class_1299<? extends class_1309>, class_5132> attributes = new LinkedHashMap<>();

    public EntityAttributeCreationEvent() {
    }

    public void put(class_1299<? extends class_1309> type, class_5132 values) {
        if (attributes.containsKey(type)) {
            throw new IllegalStateException("Duplicate default attributes for " + type);
        }
        attributes.put(type, values);
        class_5132.put(type, values);
    }

    public Map<class_1299<? extends class_1309>, class_5132> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }
}
