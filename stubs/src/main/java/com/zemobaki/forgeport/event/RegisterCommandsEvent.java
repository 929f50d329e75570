// Stand-in for the forgeport event in which mods add their commands to the server's dispatcher.
package com.zemobaki.forgeport.event;

import com.mojang.brigadier.CommandDispatcher;
import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_2168;

public class RegisterCommandsEvent extends Event {
    private final CommandDispatcher<class_2168> dispatcher;

    public RegisterCommandsEvent(CommandDispatcher<class_2168> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }
}
