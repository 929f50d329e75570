/*
 * Builds a client config spec with two boolean toggles, wall climbing and the takeover room, both
 * defaulting to true, and exposes each value handle alongside the finished spec.
 */
package com.talvevik;

import com.zemobaki.forgeport.common.ForgeConfigSpec;

public final class HulkClientSettings {

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue WALL_CLIMBING;
    public static final ForgeConfigSpec.BooleanValue TAKEOVER_ROOM;

    static {
        ForgeConfigSpec.Builder build = new ForgeConfigSpec.Builder();
        WALL_CLIMBING = build
                .comment("Enable Hulk wall climbing. Toggle with the configured movement key.")
                .define("wallClimbingEnabled", true);
        TAKEOVER_ROOM = build
                .comment("When Hulk takes over, watch him from the dark room and calm Banner's heartbeat to take control back. Off: hold jump to resist instead.")
                .define("takeoverRoomEnabled", true);
        // Built only after both define calls, so the spec includes both entries.
        SPEC = build.build();
    }
}
