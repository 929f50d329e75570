// Stand-in for the Palladium mod's IPowerHandler: an entity's Palladium powers by id.
package net.threetag.palladium.power;

import java.util.Map;

import net.minecraft.class_2960;

public interface IPowerHandler {
    Map<class_2960, IPowerHolder> getPowerHolders();
}
