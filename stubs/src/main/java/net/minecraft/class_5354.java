// Stand-in for Minecraft 1.20.1's class_5354 (intermediary name; a neutral mob that can be angered): only what the mod calls.
package net.minecraft;

import java.util.UUID;

public interface class_5354 {
    int method_29507();

    void method_29514(int ticks);

    UUID method_29508();

    void method_29513(UUID uuid);

    void method_29509();

    /** Whether it is angry at this entity. */
    default boolean method_29515(class_1309 entity) {
        UUID at = method_29508();
        // Requires anger time above zero; the game's check instead requires that the entity can be
        // targeted and, under universal anger, covers every player.
        return method_29507() > 0 && at != null && entity != null && at.equals(entity.method_5667());
    }
}
