// Stand-in for the forgeport channel registry: named channels whose protocol versions both sides accept.
package com.zemobaki.forgeport.network;

import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_2960;

public final class NetworkRegistry {
    private static final Map<class_2960, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    /**
     * Creates the channel. Client and server run from the same code here, so the channel works when the
     * version it announces is accepted by both the client and the server predicate.
     */
    public static synchronized SimpleChannel newSimpleChannel(class_2960 name, Supplier<String> version,
                                                              Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        if (CHANNELS.containsKey(name)) {
            throw new IllegalArgumentException("Network channel " + name + " registered twice");
        }
        String v = version.get();
        boolean accepted = clientAccepted.test(v) && serverAccepted.test(v);
        SimpleChannel channel = new SimpleChannel(name, v, accepted);
        CHANNELS.put(name, channel);
        return channel;
    }

    public static synchronized Map<class_2960, SimpleChannel> channels() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(CHANNELS));
    }
}
