// Stand-in for the forgeport spawn egg whose entity type is read lazily from a supplier (a RegistryObject
// that is filled only when registration fires).
package com.zemobaki.forgeport.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1792;
import net.minecraft.class_1826;

public class ForgeSpawnEggItem extends class_1826 {
    private static final List<ForgeSpawnEggItem> EGGS = new ArrayList<>();

    private final Supplier<? extends class_1299<? extends class_1308>> type;
    private final int backgroundColor;
    private final int highlightColor;

    public ForgeSpawnEggItem(Supplier<? extends class_1299<? extends class_1308>> type, int backgroundColor, int highlightColor,
                             class_1792.class_1793 props) {
        super(null, backgroundColor, highlightColor, props);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
        synchronized (EGGS) {
            EGGS.add(this);
        }
    }

    /** The entity type this egg spawns. */
    public class_1299<?> getType() {
        return type.get();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    /** The mod egg that spawns this type, or null (for the game's egg lookup). */
    public static ForgeSpawnEggItem fromEntityType(class_1299<?> entityType) {
        synchronized (EGGS) {
            for (ForgeSpawnEggItem egg : EGGS) {
                try {
                    if (egg.getType() == entityType) {
                        return egg;
                    }
                } catch (RuntimeException notYetRegistered) {
                    // its RegistryObject is not filled yet
                }
            }
        }
        return null;
    }
}
