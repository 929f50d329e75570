// Stand-in for the forgeport common tags the mod checks, with the game's entries each holds (no data
// packs are read here, so the members are listed with the key).
package com.zemobaki.forgeport.common;

import net.minecraft.class_1299;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_6862;

public final class Tags {
    private Tags() {
    }

    private static final String[] COLOURS = { "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black" };

    private static String[] coloured(String plain, String suffix, String... extra) {
        String[] out = new String[COLOURS.length + 1 + extra.length];
        out[0] = "minecraft:" + plain;
        for (int i = 0; i < COLOURS.length; i++) {
            out[i + 1] = "minecraft:" + COLOURS[i] + suffix;
        }
        System.arraycopy(extra, 0, out, COLOURS.length + 1, extra.length);
        return out;
    }

    public static final class Blocks {
        /**
         * A real tag key holds only its id, and its members come from data packs; here add
         * attaches the listed members directly.
         */
        public static final class_6862<class_2248> GLASS = TagHelper.block(new class_2960("forge", "glass"))
                .add(coloured("glass", "_stained_glass", "minecraft:tinted_glass"));
        public static final class_6862<class_2248> GLASS_PANES = TagHelper.block(new class_2960("forge", "glass_panes"))
                .add(coloured("glass_pane", "_stained_glass_pane"));
        public static final class_6862<class_2248> ORES = TagHelper.block(new class_2960("forge", "ores")).add(
                "minecraft:coal_ore", "minecraft:deepslate_coal_ore", "minecraft:iron_ore", "minecraft:deepslate_iron_ore",
                "minecraft:copper_ore", "minecraft:deepslate_copper_ore", "minecraft:gold_ore", "minecraft:deepslate_gold_ore",
                "minecraft:nether_gold_ore", "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore",
                "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore", "minecraft:lapis_ore",
                "minecraft:deepslate_lapis_ore", "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore",
                "minecraft:nether_quartz_ore", "minecraft:ancient_debris");

        private Blocks() {
        }
    }

    public static final class EntityTypes {
        public static final class_6862<class_1299<?>> BOSSES = TagHelper.entityType(new class_2960("forge", "bosses"))
                .add("minecraft:ender_dragon", "minecraft:wither");

        private EntityTypes() {
        }
    }
}
