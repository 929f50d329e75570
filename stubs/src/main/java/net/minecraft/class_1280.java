// Stand-in for Minecraft 1.20.1's class_1280 (intermediary name; damage arithmetic): only what the mod calls.
package net.minecraft;

public class class_1280 {
    /** Damage left after armour: armour points reduce it by up to 80%, toughness keeps more armour against big hits. */
    public static float method_5496(float damage, float armor, float toughness) {
        float cut = 2.0F + toughness / 4.0F;
        float effective = Math.min(20.0F, Math.max(armor - damage / cut, armor * 0.2F));
        return damage * (1.0F - effective / 25.0F);
    }

    /** Damage left after a protection value (capped at 20, 4% each). */
    public static float method_5497(float damage, float protection) {
        float p = Math.min(20.0F, Math.max(0.0F, protection));
        return damage * (1.0F - p / 25.0F);
    }
}
