// Stand-in for the forgeport key conflict context: where a key mapping is active.
package com.zemobaki.forgeport.client.settings;

import net.minecraft.class_310;

public enum KeyConflictContext {
    /** Always active. */
    UNIVERSAL {
        @Override
        public boolean isActive() {
            return true;
        }
    },
    /** Active while a screen is open. */
    GUI {
        @Override
        public boolean isActive() {
            return screenOpen();
        }
    },
    /** Active while no screen is open. */
    IN_GAME {
        @Override
        public boolean isActive() {
            return !screenOpen();
        }
    };

    public abstract boolean isActive();

    public boolean conflicts(KeyConflictContext other) {
        return this == other || this == UNIVERSAL || other == UNIVERSAL;
    }

    private static boolean screenOpen() {
        try {
            class_310 client = class_310.method_1551();
            return client != null && client.field_1755 != null;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }
}
