// Stand-in for the Palladium mod's PowerManager (absent here): entities have no Palladium power handler.
package net.threetag.palladium.power;

import java.util.Optional;

import net.minecraft.class_1309;

public final class PowerManager {
    /** Palladium is not loaded here, so no entity has a power handler. */
    public static Optional<IPowerHandler> getPowerHandler(class_1309 entity) {
        return Optional.empty();
    }

    private PowerManager() {}
}
