// Stand-in for the forgeport mod-bus event in which mods load their shader programs; each program is
// handed to its consumer at once.
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_3300;
import net.minecraft.class_5944;

public class RegisterShadersEvent extends Event {
    private final Object resourceProvider;
    private final List<class_5944> shaders = new ArrayList<>();

    public RegisterShadersEvent(Object resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public class_3300 getResourceProvider() {
        return resourceProvider instanceof class_3300 provider ? provider : null;
    }

    public void registerShader(class_5944 shader, Consumer<class_5944> onLoaded) {
        shaders.add(shader);
        onLoaded.accept(shader);
    }

    public List<class_5944> getShaders() {
        return Collections.unmodifiableList(shaders);
    }
}
