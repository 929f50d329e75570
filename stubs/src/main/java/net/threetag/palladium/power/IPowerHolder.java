// Stand-in for the Palladium mod's IPowerHolder: one power an entity holds, with its abilities by name.
package net.threetag.palladium.power;

import java.util.Map;

import net.threetag.palladium.power.ability.AbilityInstance;

public interface IPowerHolder {
    Map<String, AbilityInstance> getAbilities();
}
