// Stand-in for the Palladium mod's AbilityInstance: one ability of a held power and whether it is on.
package net.threetag.palladium.power.ability;

public class AbilityInstance {
    private boolean enabled;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
