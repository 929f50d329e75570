package com.talvevik.abomb.client;

import com.talvevik.abomb.Abomb;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

/**
 * Which players show the Abomb look on this client: those marked through
 * {@link #set}, and those in Abomb form (see {@link Abomb#form}).
 */
public final class AbombLook {
    /**
     * A concurrent set, so marks can be added and read without outside locking.
     */
    static final Set<UUID> ON = ConcurrentHashMap.newKeySet();

    public static boolean on(class_1297 entity) {
        // Only players qualify; any other entity is always false.
        return entity instanceof class_1657 p && (ON.contains(p.method_5667()) || Abomb.form(p));
    }

    public static void set(class_1657 player, boolean active) {
        if (active) ON.add(player.method_5667());
        else ON.remove(player.method_5667());
    }

    private AbombLook() {}
}
