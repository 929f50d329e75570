// Stand-in for the forgeport mod-bus event collecting the client resource reload listeners.
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_4013;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<class_4013> listeners = new ArrayList<>();

    public RegisterClientReloadListenersEvent() {
    }

    public void registerReloadListener(class_4013 listener) {
        listeners.add(listener);
    }

    /** The listeners, in registration order (the host runs them on each resource reload). */
    public List<class_4013> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
