/*
 * Sorts block states into a fixed set of material kinds and gives each kind six numbers: five
 * stats and a packed colour. The `of` method looks at a state and runs an ordered chain of tests:
 * exact block identity, registry path text, block tags, sound type, and finally hardness. The
 * first test that matches wins. Boolean predicates group the constants into overlapping sets. The
 * `display` and `hardened` methods swap one state for another, and both use the registry path from
 * `path`. All lookups are static and there is no mutable state.
 */
package com.talvevik.absorb;

import com.zemobaki.forgeport.registries.ForgeRegistries;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2272;
import net.minecraft.class_2404;
import net.minecraft.class_2480;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_4770;
import net.minecraft.class_4775;
import net.minecraft.class_5545;

/**
 * Each constant passes armor, toughness, knockback, attack, speed and colour to the constructor,
 * in that order. The colour is written as 0xRRGGBB.
 */
public enum Matter {
    /**
     * FLESH is the only constant whose five stats are all zero. WATER, AIR and MIMIC each have at
     * least one non-zero stat.
     */
    FLESH(0, 0, 0.0F, 0, 0.0F, 0xD8A07A),
    STONE(10, 2, 0.5F, 4, -0.08F, 0x8A8A8A),
    EARTH(6, 0, 0.3F, 2, -0.03F, 0x86603E),
    SAND(5, 0, 0.2F, 2, 0.0F, 0xDBCF96),
    WOOD(7, 1, 0.25F, 3, 0.04F, 0x9C7A48),
    FIBER(3, 0, 0.0F, 1, 0.08F, 0xD9D4C8),
    METAL(16, 4, 0.8F, 6, -0.15F, 0xC8C8C8),
    GEM(20, 8, 1.0F, 8, -0.18F, 0x63E3D8),
    OBSIDIAN(22, 10, 1.0F, 7, -0.25F, 0x241A36),
    GLASS(5, 0, 0.1F, 7, 0.0F, 0xCFEEF2),
    ICE(9, 1, 0.4F, 4, 0.0F, 0x9CC4F7),
    WATER(0, 0, 0.0F, 1, 0.1F, 0x3F76E4),
    LAVA(8, 2, 0.4F, 5, -0.05F, 0xFF7A1A),
    MIMIC(4, 0, 0.3F, 0, 0.0F, 0xB8E05A),
    AIR(0, 0, 0.0F, 1, 0.25F, 0xE8F4FF),
    FIRE(4, 0, 0.0F, 5, 0.1F, 0xFF8A1E),
    SLIME(6, 0, 0.2F, 3, 0.0F, 0x7ECB5E),
    HONEY(6, 0, 0.3F, 3, -0.12F, 0xF2A51E),
    TNT(6, 0, 0.2F, 5, 0.0F, 0xD23A2A),
    REDSTONE(8, 1, 0.2F, 5, 0.15F, 0xC81414),
    LIGHT(8, 1, 0.3F, 4, 0.05F, 0xFFD77A),
    SOUL(8, 1, 0.3F, 5, 0.05F, 0x5A4636),
    BEDROCK(30, 20, 1.0F, 6, -0.35F, 0x555555),
    NETHERITE(24, 12, 1.0F, 9, -0.12F, 0x4A3F45),
    GOLD(8, 2, 0.3F, 5, 0.05F, 0xF6D43C),
    COPPER(12, 2, 0.5F, 5, -0.05F, 0xC06A46),
    ENDER(8, 1, 0.3F, 5, 0.1F, 0xDCD9A0),
    SCULK(8, 1, 0.3F, 5, 0.05F, 0x0E3A40),
    PLANT(5, 0, 0.1F, 3, 0.05F, 0x4C8A30),
    CACTUS(7, 1, 0.2F, 4, 0.0F, 0x5A8C2A),
    SNOW(6, 0, 0.2F, 3, 0.0F, 0xF2FAFA),
    BONE(10, 2, 0.4F, 5, -0.05F, 0xE6E0C8),
    PRISMARINE(10, 2, 0.4F, 5, 0.0F, 0x63A69A),
    AMETHYST(14, 4, 0.6F, 7, -0.1F, 0x9A5CC6),
    EMERALD(14, 4, 0.6F, 6, -0.1F, 0x17DD62),
    SPONGE(4, 0, 0.1F, 2, 0.0F, 0xC6B94A),
    WEB(2, 0, 0.0F, 2, 0.05F, 0xEEEEEE),
    MUD(6, 0, 0.5F, 3, -0.1F, 0x3C3837),
    COAL(9, 1, 0.4F, 5, -0.05F, 0x2B2B2B),
    LAPIS(12, 3, 0.5F, 6, -0.08F, 0x2A55C8),
    QUARTZ(12, 3, 0.5F, 6, -0.08F, 0xE8E2DA),
    NETHERRACK(8, 1, 0.3F, 5, 0.0F, 0x7A2E2E),
    BASALT(14, 3, 0.6F, 6, -0.1F, 0x4A4A52),
    DRIPSTONE(10, 2, 0.4F, 5, -0.05F, 0x8B6E5A),
    DEEPSLATE(15, 3, 0.9F, 6, -0.16F, 0x4D4D52),
    BRICK(12, 2, 0.5F, 5, -0.06F, 0x965A46),
    ORE(11, 2, 0.5F, 5, -0.06F, 0xA08870),
    GRAVEL(6, 0, 0.3F, 3, 0.0F, 0x837F7E),
    POWDER(5, 0, 0.2F, 2, 0.05F, 0xCFD5D6),
    FUNGUS(6, 0, 0.2F, 3, 0.0F, 0x8A6B8F),
    CORAL(8, 1, 0.3F, 4, 0.0F, 0xD65A9A),
    SHULKER(12, 3, 0.5F, 5, -0.08F, 0x8E5F8E),
    BELL(14, 3, 0.6F, 6, -0.1F, 0xF2C14A),
    MUSIC(7, 1, 0.25F, 4, 0.03F, 0x6A4A3A),
    BOOK(7, 1, 0.25F, 4, 0.0F, 0x6B4F2F),
    PORTAL(6, 0, 0.2F, 4, 0.05F, 0x7A2AE0),
    CAKE(4, 0, 0.1F, 2, 0.05F, 0xF4E1C8),
    LADDER(5, 0, 0.1F, 3, 0.08F, 0x9C7A48),
    DRAGON(20, 8, 1.0F, 10, 0.0F, 0x1A1020),
    CRYING(22, 10, 1.0F, 7, -0.25F, 0x2A0F4A),
    TARGET(6, 0, 0.2F, 4, 0.05F, 0xE8C8B0),
    GAMMA(14, 4, 0.6F, 9, 0.05F, 0x6FD23A);

    /**
     * Across the constants, armor runs from 0 to 30 (BEDROCK) and toughness from 0 to 20
     * (BEDROCK).
     */
    public final int armor;
    public final int toughness;
    /**
     * knockback stays between 0.0 and 1.0, and attack between 0 and 10 (DRAGON).
     */
    public final float knockback;
    public final int attack;
    /**
     * speed is the only stat that goes negative, from -0.35 (BEDROCK) up to 0.25 (AIR).
     */
    public final float speed;
    /**
     * Packed 24-bit RGB. The red, green and blue methods unpack it into floats from 0 to 1.
     */
    public final int color;
    Matter(int armor, int toughness, float knockback, int attack, float speed, int color) {
        this.armor = armor; this.toughness = toughness; this.knockback = knockback; this.attack = attack; this.speed = speed; this.color = color;
    }
    /**
     * Five constants are non-solid. LAVA counts as solid here even though liquid also returns true
     * for it.
     */
    public boolean solid() { return this != FLESH && this != WATER && this != MIMIC && this != AIR && this != FIRE; }
    public boolean brittle() {
        return this == STONE || this == EARTH || this == SAND || this == GLASS || this == ICE
                || this == GEM || this == OBSIDIAN || this == LIGHT || this == SNOW
                || this == BONE || this == TNT || this == ENDER || this == PRISMARINE
                || this == AMETHYST || this == EMERALD || this == COAL || this == LAPIS
                || this == QUARTZ || this == NETHERRACK || this == BASALT || this == DRIPSTONE
                || this == DEEPSLATE || this == BRICK || this == ORE || this == GRAVEL
                || this == POWDER || this == CORAL;
    }
    /**
     * WATER and LAVA are the only liquids, and LAVA also counts as solid, glowing and fireproof.
     */
    public boolean liquid() { return this == WATER || this == LAVA; }
    public boolean translucent() {
        return this == GLASS || this == ICE || this == WATER || this == AIR || this == SLIME || this == HONEY
                || this == FIRE || this == WEB || this == PORTAL || this == GAMMA;
    }
    public boolean glowing() { return this == LAVA || this == FIRE || this == LIGHT || this == PORTAL || this == GAMMA; }
    /**
     * flammable and fireproof share no constant, so no constant is both. Many constants, such as
     * STONE, are neither.
     */
    public boolean flammable() {
        return this == WOOD || this == FIBER || this == PLANT || this == TNT || this == WEB
                || this == SPONGE || this == FUNGUS || this == LADDER || this == BOOK || this == MUSIC || this == TARGET;
    }
    public boolean fireproof() {
        return this == LAVA || this == FIRE || this == NETHERITE || this == SOUL || this == OBSIDIAN
                || this == BEDROCK || this == COAL || this == QUARTZ || this == NETHERRACK
                || this == BASALT || this == CRYING || this == DRAGON || this == GAMMA;
    }

    /**
     * hotSeams is a strict subset of this set, so any constant where hotSeams is true also has
     * seams true.
     */
    public boolean seams() {
        return this == OBSIDIAN || this == CRYING || this == DRAGON || this == NETHERRACK || this == BASALT || this == COAL;
    }
    public boolean hotSeams() {
        return this == NETHERRACK || this == BASALT || this == COAL;
    }

    /**
     * Looks the block up in the block registry and returns only the path part of its key. It
     * returns an empty string when the registry gives no key, so the path-based tests in
     * `display`, `hardened` and `of` then do not match.
     */
    static String path(class_2248 b) {
        class_2960 id = ForgeRegistries.BLOCKS.getKey(b);
        return id == null ? "" : id.method_12832();
    }

    /**
     * Returns a different default state for a few specific blocks and for class_5545 instances.
     * Coral plants and fans are looked up by registry path. Any other state is returned unchanged.
     */
    public static class_2680 display(class_2680 s) {
        class_2248 b = s.method_26204();
        if (b == class_2246.field_28048) return class_2246.field_28049.method_9564();
        if (b == class_2246.field_10251) return class_2246.field_10580.method_9564();
        if (b == class_2246.field_10559) return class_2246.field_10240.method_9564();
        if (b == class_2246.field_22121 || b == class_2246.field_22125) return class_2246.field_10541.method_9564();
        if (b == class_2246.field_22114 || b == class_2246.field_22116 || b == class_2246.field_22117)
            return class_2246.field_22115.method_9564();
        if (b instanceof class_5545) return class_2246.field_10183.method_9564();
        String p = path(b);
        // coral plants and fans are shown as the matching coral block
        if (p.contains("coral") && !p.endsWith("_block")) {
            // Removing "_wall_fan" before "_fan" matters. For example, "tube_coral_wall_fan"
            // becomes "tube_coral" and then "tube_coral_block". Stripping "_fan" first would leave
            // "tube_coral_wall_block".
            String base = p.replace("_wall_fan", "").replace("_fan", "") + "_block";
            class_2248 g = ForgeRegistries.BLOCKS.getValue(new class_2960("minecraft", base));
            // If the built name is unknown, the lookup returns null or class_2246.field_10124, and
            // the original state falls through unchanged.
            if (g != null && g != class_2246.field_10124) return g.method_9564();
        }
        return s;
    }

    // concrete powder turns into its concrete; anything else into the default concrete
    public static class_2680 hardened(class_2680 s) {
        // Works only from the registry path, so the block's own class plays no part in the result.
        String p = path(s.method_26204());
        if (!p.endsWith("_concrete_powder")) return class_2246.field_10038.method_9564();
        // Removing "_powder" from the path gives the name of the solid form. For example,
        // "white_concrete_powder" becomes "white_concrete".
        class_2248 c = ForgeRegistries.BLOCKS.getValue(new class_2960("minecraft", p.replace("_powder", "")));
        // If that name does not resolve (null or class_2246.field_10124), this falls back to the
        // same class_2246.field_10038 default used for non-powder input.
        return (c == null || c == class_2246.field_10124) ? class_2246.field_10038.method_9564() : c.method_9564();
    }

    /**
     * Shifts the wanted byte down, masks it and scales it to 0–1. STONE's 0x8A8A8A gives 0x8A =
     * 138, and 138/255 ≈ 0.541 for each channel.
     */
    public float red() { return ((color >> 16) & 0xFF) / 255.0F; }
    public float green() { return ((color >> 8) & 0xFF) / 255.0F; }
    public float blue() { return (color & 0xFF) / 255.0F; }

    // classified by block, then registry path, tags and sound type; hardness decides the rest
    public static Matter of(class_2680 s) {
        // The first early exit: any state for which method_26215 is true is AIR, before fluids or
        // blocks are looked at.
        if (s.method_26215()) return AIR;
        class_3610 fs = s.method_26227();
        // Only a class_2404 block with a non-empty fluid state is treated as a liquid. The fluid
        // tag field_15518 then decides between LAVA and WATER, and anything not tagged so becomes
        // WATER.
        if (!fs.method_15769() && s.method_26204() instanceof class_2404) {
            return fs.method_15767(class_3486.field_15518) ? LAVA : WATER;
        }
        class_2248 b = s.method_26204();
        // From here down to FUNGUS, exact block or class identity decides the kind. Because each
        // match returns at once, these blocks never reach the path, tag or sound tests below.
        if (b instanceof class_4775 || b == class_2246.field_23860 || b == class_2246.field_22092
                || b == class_2246.field_22093 || b == class_2246.field_22110 || b == class_2246.field_10114
                || b == class_2246.field_22090) return SOUL;
        if (b instanceof class_4770 || b == class_2246.field_17350 || b == class_2246.field_10336
                || b == class_2246.field_10099) return FIRE;
        if (b == class_2246.field_10092) return LAVA;
        if (b == class_2246.field_10030) return SLIME;
        if (b == class_2246.field_21211 || b == class_2246.field_21212 || b == class_2246.field_20422
                || b == class_2246.field_20421) return HONEY;
        if (b == class_2246.field_10375) return TNT;
        if (b == class_2246.field_10002 || b == class_2246.field_10080 || b == class_2246.field_29030
                || b == class_2246.field_10091 || b == class_2246.field_10523 || b == class_2246.field_10301
                || b == class_2246.field_10450 || b == class_2246.field_10377 || b == class_2246.field_10282) return REDSTONE;
        if (b == class_2246.field_10171 || b == class_2246.field_10174 || b == class_2246.field_22122
                || b == class_2246.field_37572 || b == class_2246.field_37573 || b == class_2246.field_37574
                || b == class_2246.field_10327 || b == class_2246.field_16541 || b == class_2246.field_10455
                || b == class_2246.field_10524 || b == class_2246.field_10009 || b == class_2246.field_28411
                || b == class_2246.field_10502) return LIGHT;
        if (b == class_2246.field_10327) return LIGHT;
        if (b == class_2246.field_10081) return DRAGON;
        if (b == class_2246.field_10195 || b == class_2246.field_43230) return BONE;
        if (b == class_2246.field_10422) return WATER;
        if (b == class_2246.field_10108) return PLANT;
        if (b == class_2246.field_22423 || b == class_2246.field_23152) return CRYING;
        if (b == class_2246.field_10316 || b == class_2246.field_10027 || b == class_2246.field_10613) return PORTAL;
        if (b instanceof class_2480) return SHULKER;
        if (b == class_2246.field_16332) return BELL;
        if (b == class_2246.field_10179 || b == class_2246.field_10223) return MUSIC;
        if (b == class_2246.field_10504 || b == class_2246.field_40276 || b == class_2246.field_10485
                || b == class_2246.field_16330) return BOOK;
        // class_5545 blocks classify as CAKE here, even though `display` draws them as
        // class_2246.field_10183.
        if (b instanceof class_2272 || b instanceof class_5545) return CAKE;
        if (b == class_2246.field_9983 || b == class_2246.field_16492 || b == class_2246.field_10597
                || b == class_2246.field_23078 || b == class_2246.field_23079 || b == class_2246.field_22123
                || b == class_2246.field_22124 || b == class_2246.field_28675 || b == class_2246.field_28676) return LADDER;
        if (b == class_2246.field_22422) return TARGET;
        if (b == class_2246.field_10381 || b == class_2246.field_10418 || b == class_2246.field_29219) return COAL;
        if (b == class_2246.field_10441 || b == class_2246.field_10090 || b == class_2246.field_29028) return LAPIS;
        if (b == class_2246.field_10212 || b == class_2246.field_29027 || b == class_2246.field_27120
                || b == class_2246.field_29221 || b == class_2246.field_33508 || b == class_2246.field_33509) return ORE;
        // These two blocks are also the first pair that `display` remaps. Classifying them here
        // keeps them DRIPSTONE whatever `display` shows.
        if (b == class_2246.field_28049 || b == class_2246.field_28048) return DRIPSTONE;
        if (b == class_2246.field_10255 || b == class_2246.field_43227) return GRAVEL;
        // Several of these blocks are also remapped by `display`, so their look and their kind
        // come from separate tables.
        if (b == class_2246.field_10402 || b == class_2246.field_10520 || b == class_2246.field_10580
                || b == class_2246.field_10240 || b == class_2246.field_10556 || b == class_2246.field_10251
                || b == class_2246.field_10559 || b == class_2246.field_22121 || b == class_2246.field_22114
                || b == class_2246.field_22125 || b == class_2246.field_22116 || b == class_2246.field_22117
                || b == class_2246.field_10541 || b == class_2246.field_22115) return FUNGUS;
        // From here on, the registry path text is tested, so any block whose path contains the
        // substring matches. Order decides overlaps: a path with both "coral" and "quartz" is
        // CORAL.
        String p = path(b);
        // This must come before the BRICK test. Here only paths ending in "_concrete_powder"
        // match, and the BRICK test below needs a path ending in "_concrete".
        if (p.endsWith("_concrete_powder")) return POWDER;
        if (p.contains("coral")) return CORAL;
        if (p.contains("quartz")) return QUARTZ;
        if (b == class_2246.field_10515 || b == class_2246.field_22120 || b == class_2246.field_22113
                || p.contains("nether_brick")) return NETHERRACK;
        // class_2246.field_23880 is left out of the blackstone rule on purpose, so it reaches the
        // GOLD test further down.
        if (b == class_2246.field_22091 || b == class_2246.field_23151 || b == class_2246.field_29032
                || (p.contains("blackstone") && b != class_2246.field_23880)) return BASALT;
        if (b == class_2246.field_10104 || b == class_2246.field_10089 || b == class_2246.field_10191
                || b == class_2246.field_10269 || p.endsWith("_concrete") || p.endsWith("terracotta")) return BRICK;
        // Paths ending in "_ore" are skipped, as is class_2246.field_38420. The ore paths carry on
        // to the later tests, and field_38420 is caught by the BEDROCK test just below.
        if (b == class_2246.field_27165 || b == class_2246.field_27114
                || (p.contains("deepslate") && b != class_2246.field_38420 && !p.endsWith("_ore"))) return DEEPSLATE;
        if (b == class_2246.field_9987 || b == class_2246.field_10499 || b == class_2246.field_38420
                || b == class_2246.field_10398 || b == class_2246.field_10525) return BEDROCK;
        if (b == class_2246.field_22108 || b == class_2246.field_22109) return NETHERITE;
        if (b == class_2246.field_10205 || b == class_2246.field_33510 || b == class_2246.field_23880
                || b == class_2246.field_10571 || b == class_2246.field_29026 || b == class_2246.field_23077) return GOLD;
        if (b == class_2246.field_10471 || b == class_2246.field_10462 || b == class_2246.field_10286
                || b == class_2246.field_10505 || b == class_2246.field_10021 || b == class_2246.field_10528
                || b == class_2246.field_10443 || b == class_2246.field_10012 || b == class_2246.field_9992) return ENDER;
        if (b == class_2246.field_10029) return CACTUS;
        if (b == class_2246.field_27159 || b == class_2246.field_27160 || b == class_2246.field_27161
                || b == class_2246.field_27162 || b == class_2246.field_27163 || b == class_2246.field_27164
                || b == class_2246.field_27115) return AMETHYST;
        if (b == class_2246.field_10234 || b == class_2246.field_10013 || b == class_2246.field_29220) return EMERALD;
        if (b == class_2246.field_10258 || b == class_2246.field_10562) return SPONGE;
        if (b == class_2246.field_10343) return WEB;
        if (b == class_2246.field_37576 || b == class_2246.field_37556 || b == class_2246.field_37557
                || b == class_2246.field_10460 || b == class_2246.field_37547) return MUD;
        if (b == class_2246.field_10491 || b == class_2246.field_27879 || b == class_2246.field_10477) return SNOW;
        if (b == class_2246.field_10166) return BONE;
        if (b == class_2246.field_10135 || b == class_2246.field_10006 || b == class_2246.field_10297) return PRISMARINE;
        if (b == class_2246.field_10540) return OBSIDIAN;
        // Tag tests come after all exact-block and path tests. A block that is both tagged
        // field_15467 and named above keeps its earlier kind.
        if (s.method_26164(class_3481.field_15467)) return ICE;
        if (b == class_2246.field_10201 || b == class_2246.field_10442 || b == class_2246.field_29029) return GEM;
        // Three tags and a list of single blocks map to PLANT. This is the last test before sound
        // types are used.
        if (s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_20339)
                || s.method_26164(class_3481.field_15462) || b == class_2246.field_28681
                || b == class_2246.field_28680 || b == class_2246.field_10545 || b == class_2246.field_10261
                || b == class_2246.field_10147 || b == class_2246.field_10479 || b == class_2246.field_10214
                || b == class_2246.field_10112 || b == class_2246.field_10313 || b == class_2246.field_28678
                || b == class_2246.field_28679 || b == class_2246.field_9993 || b == class_2246.field_10463
                || b == class_2246.field_10342 || b == class_2246.field_10588 || b == class_2246.field_10424
                || b == class_2246.field_10211) return PLANT;
        // Sound type is a fallback for blocks not yet matched, grouping them by the sound group
        // they share rather than by name.
        class_2498 snd = s.method_26231();
        if (snd == class_2498.field_37644 || snd == class_2498.field_28116 || snd == class_2498.field_37646
                || snd == class_2498.field_37643 || snd == class_2498.field_37645) return SCULK;
        if (snd == class_2498.field_27204 || b == class_2246.field_27171) return COPPER;
        if (snd == class_2498.field_22150 || snd == class_2498.field_22151) return NETHERITE;
        if (snd == class_2498.field_27197 || snd == class_2498.field_27198) return GEM;
        if (snd == class_2498.field_11537) return GLASS;
        if (snd == class_2498.field_11533 || snd == class_2498.field_11531 || snd == class_2498.field_24119
                || snd == class_2498.field_23265) return METAL;
        if (snd == class_2498.field_17734) return LIGHT;
        if (snd == class_2498.field_11547 || snd == class_2498.field_40315 || snd == class_2498.field_40314
                || snd == class_2498.field_42766 || snd == class_2498.field_16498 || snd == class_2498.field_22152) return WOOD;
        if (snd == class_2498.field_11526 || snd == class_2498.field_11548) return SAND;
        if (snd == class_2498.field_11543 || s.method_26164(class_3481.field_15481) || b == class_2246.field_10359
                || b == class_2246.field_10258 || b == class_2246.field_10562) return FIBER;
        if (snd == class_2498.field_28702 || snd == class_2498.field_42768 || snd == class_2498.field_28697
                || snd == class_2498.field_28696) return PLANT;
        if (snd == class_2498.field_11529 || snd == class_2498.field_11535 || snd == class_2498.field_28700
                || snd == class_2498.field_37640 || snd == class_2498.field_37642 || snd == class_2498.field_37636
                || snd == class_2498.field_11528) return EARTH;
        // Last resort, using hardness as the existing comment states. A value of 0.8 or more, or
        // any negative value, gives STONE. For example, -1.0 gives STONE and 0.5 gives EARTH.
        if (b.method_36555() >= 0.8F || b.method_36555() < 0.0F) return STONE;
        // Everything softer than 0.8 and not negative ends up as EARTH.
        return EARTH;
    }
}
