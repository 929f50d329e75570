// Stand-in for the forgeport mod-bus event in which mods register their key mappings.
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;

public class RegisterKeyMappingsEvent extends Event {
    private final List<class_304> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(class_304 mapping) {
        if (!mappings.contains(mapping)) {
            mappings.add(mapping);
        }
    }

    /** The registered mappings (the host feeds them the key input). */
    public List<class_304> getMappings() {
        return Collections.unmodifiableList(mappings);
    }
}
