// Stand-in for the forgeport event posted when the client receives a chat or system message (cancel to
// hide it).
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Cancelable;
import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_2561;

@Cancelable
public class ClientChatReceivedEvent extends Event {
    private final boolean system;
    private class_2561 message;

    public ClientChatReceivedEvent(class_2561 message, boolean system) {
        this.message = message;
        this.system = system;
    }

    public class_2561 getMessage() {
        return message;
    }

    public void setMessage(class_2561 message) {
        this.message = message;
    }

    public boolean isSystem() {
        return system;
    }
}
