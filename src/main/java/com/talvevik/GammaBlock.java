/*
 * Registers the Gamma block, ore, shard and Geiger counter through deferred registers, puts four
 * of them into creative tabs, and grants the Gamma power subject to a claim record. claim builds
 * that record and fills its owner from PowerClaims. award checks the record and the player's own
 * ownership before giving the power, then writes the owner back and marks the record for saving.
 */
package com.talvevik;

import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_18;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_4970;
import net.minecraft.class_7706;

/**
 * Gamma block, ore, shard and Geiger counter registration, and the one-time
 * award of the Gamma power.
 */
public final class GammaBlock {
    private static final DeferredRegister<class_2248> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "talvevik");
    private static final DeferredRegister<class_1792> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");

    /**
     * Copies another block's settings, with hardness 5, blast resistance 6, a required tool and
     * light level 5 in every state.
     */
    public static final RegistryObject<class_2248> BLOCK =
        BLOCKS.register("gamma_block", () -> new class_2248(class_4970.class_2251
            .method_9630(class_2246.field_10234).method_9629(5f, 6f).method_29292()
            .method_9631(state -> 5)));
    public static final RegistryObject<class_1792> ITEM =
        ITEMS.register("gamma_block", () -> new class_1747(BLOCK.get(), new class_1792.class_1793()));
    public static final RegistryObject<class_2248> ORE =
        BLOCKS.register("gamma_ore", () -> new class_2248(class_4970.class_2251
            .method_9630(class_2246.field_28888).method_9629(4.5f, 6f).method_29292()));
    public static final RegistryObject<class_1792> ORE_ITEM =
        ITEMS.register("gamma_ore", () -> new class_1747(ORE.get(), new class_1792.class_1793()));
    public static final RegistryObject<class_1792> SHARD =
        ITEMS.register("gamma_shard", () -> new class_1792(new class_1792.class_1793()));
    public static final RegistryObject<class_1792> GEIGER =
        ITEMS.register("geiger_counter", () -> new GeigerItem(new class_1792.class_1793().method_7889(1)));

    /**
     * Both registers must be attached to the bus for their entries to exist; the listener then
     * adds one item to each of four tabs, matched by key.
     */
    static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            if (e.getTabKey() == class_7706.field_40743) e.method_45421(ORE_ITEM.get());
            if (e.getTabKey() == class_7706.field_41062) e.method_45421(SHARD.get());
            if (e.getTabKey() == class_7706.field_40195) e.method_45421(ITEM.get());
            if (e.getTabKey() == class_7706.field_41060) e.method_45421(GEIGER.get());
        });
    }

    /** Saved record of who has claimed Gamma. */
    public static final class Claim extends class_18 {
        UUID owner;
        /**
         * Neither method_75 nor load handles this field, so a loaded Claim always has world false.
         */
        boolean world;
        public static Claim load(class_2487 tag) {
            Claim claim = new Claim();
            if (tag.method_25928("Owner")) claim.owner = tag.method_25926("Owner");
            return claim;
        }
        @Override
        public class_2487 method_75(class_2487 tag) {
            if (owner != null) tag.method_25927("Owner", owner);
            return tag;
        }
    }

    /**
     * Each call stores a fresh Claim under the talvevik_gamma_claim name in the overworld's saved
     * data and marks it world-backed. Its owner comes from whoever PowerClaims reports as blocking
     * this player; with no blocker, the owner stays null.
     */
    public static Claim claim(class_3222 player) {
        Claim claim = new Claim();
        player.field_13995.method_30002().method_17983().method_123("talvevik_gamma_claim", claim);
                claim.world = true;
        PowerClaims.Owner blocker = PowerClaims.blocker(player, TalveVik.POWER);
        if (blocker != null) claim.owner = blocker.id();
        return claim;
    }

    public static boolean ownsPower(class_3222 player) {
        return HulkLife.owns(player);
    }

    /**
     * By precedence the guard reads (owner set and not this player) or the player already owns the
     * power; either case returns false with nothing changed. Example: with owner null and a player
     * without the power, the guard passes, the player gets the power and becomes owner, and the
     * claim is marked dirty and, if world-backed, registered with PowerClaims.
     */
    public static boolean award(class_3222 player, Claim claim) {
        if (claim.owner != null && !claim.owner.equals(player.method_5667())
                || ownsPower(player)) return false;
        ZemoBakiAPI.give(player, TalveVik.POWER);
        claim.owner = player.method_5667();
        claim.method_80();
        if (claim.world) PowerClaims.claim(player, TalveVik.POWER);
        player.method_43496(class_2561.method_43470(
            "Gamma radiation has awakened something inside you...")
            .method_27692(class_124.field_1060));
        return true;
    }
}
