// Stand-in for the forgeport event posted when a player sends a chat line to the server; the message
// may be replaced, cancel to drop it.
package com.zemobaki.forgeport.event;

import com.zemobaki.forgeport.eventbus.api.Cancelable;
import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

@Cancelable
public class ServerChatEvent extends Event {
    private final class_3222 player;
    private final String rawText;
    private class_2561 message;

    public ServerChatEvent(class_3222 player, String rawText, class_2561 message) {
        this.player = player;
        this.rawText = rawText;
        this.message = message;
    }

    public class_3222 getPlayer() {
        return player;
    }

    public String getRawText() {
        return rawText;
    }

    public class_2561 getMessage() {
        return message;
    }

    public void setMessage(class_2561 message) {
        this.message = message;
    }
}
