package com.talvevik.absorb;

import com.talvevik.PowerClaims;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.common.brewing.BrewingRecipe;
import com.zemobaki.forgeport.common.brewing.BrewingRecipeRegistry;
import com.zemobaki.forgeport.common.crafting.StrictNBTIngredient;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.fml.event.lifecycle.FMLCommonSetupEvent;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_174;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1856;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_5328;
import net.minecraft.class_7706;

/**
 * The Loki potion, the way to the Absorbing Man power.
 *
 * <p>The potion is brewed in three steps out of a water bottle:</p>
 *
 * <pre>
 *   Water Bottle   + first ingredient -> Unstable Brew
 *   Unstable Brew  + amethyst shard   -> Asgardian Brew
 *   Asgardian Brew + golden apple     -> Loki Potion
 * </pre>
 *
 * <p>Drinking the finished potion grants the power, unless the drinker already
 * has it or another player has claimed it.</p>
 */
public final class LokiBrew {
    private LokiBrew() {
    }

    /**
     * Every item here lands in the talvevik namespace. They exist only after ITEMS.register(bus)
     * below.
     */
    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");

    /** First step, brewed from a water bottle. */
    public static final RegistryObject<class_1792> UNSTABLE = ITEMS.register("unstable_brew",
            () -> new Step(new class_1792.class_1793().method_7889(1),
                    "Swirls on its own. Add an amethyst shard."));

    /** Second step. */
    public static final RegistryObject<class_1792> ASGARDIAN = ITEMS.register("asgardian_brew",
            () -> new Step(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8907),
                    "Hums with a far-off magic. Add a golden apple."));

    /** The finished potion. */
    public static final RegistryObject<class_1792> LOKI = ITEMS.register("loki_potion",
            () -> new Potion(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)));

    /** Players who drank the potion and still wait for the ritual. */
    static final Set<UUID> PENDING = new HashSet<>();

    /** Registers the items, the creative tab entries, the brewing recipes and the ritual tick. */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);

        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == class_7706.field_41061) {
                event.method_45421(UNSTABLE.get());
                event.method_45421(ASGARDIAN.get());
                event.method_45421(LOKI.get());
            }
        });

        // Recipes are added inside enqueueWork during common setup, after the items above are
        // registered.
        bus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> {
            // The chain starts from a plain water bottle.
            class_1856 chain = StrictNBTIngredient.of(class_1844.method_8061(
                    new class_1799(class_1802.field_8574), class_1847.field_8991));
            // A strict NBT ingredient matches only a plain water bottle, not other potions on the
            // same item.
            BrewingRecipeRegistry.addRecipe(new BrewingRecipe(
                    chain,
                    class_1856.method_8091(class_1802.field_8449),
                    new class_1799(UNSTABLE.get())));
            BrewingRecipeRegistry.addRecipe(new BrewingRecipe(
                    class_1856.method_8091(UNSTABLE.get()),
                    class_1856.method_8091(class_1802.field_27063),
                    new class_1799(ASGARDIAN.get())));
            BrewingRecipeRegistry.addRecipe(new BrewingRecipe(
                    class_1856.method_8091(ASGARDIAN.get()),
                    class_1856.method_8091(class_1802.field_8463),
                    new class_1799(LOKI.get())));
        }));

        // PENDING lives only in memory, so a restart between drinking and the power appearing
        // skips the ritual.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.PlayerTickEvent event) -> {
            // Only the END phase of server players listed in PENDING goes on.
            if (event.phase != TickEvent.Phase.END
                    || !(event.player instanceof class_3222 player)
                    || !PENDING.contains(player.method_5667())) {
                return;
            }
            if (!Absorb.has(player)) {
                return; // wait until the power is in place
            }
            // Removed before the ritual so it runs once per drink.
            PENDING.remove(player.method_5667());
            Moves.ritual(player);
        });
    }

    /** Refuses the potion when another account is the Absorbing Man. */
    static boolean blocked(class_3222 player) {
        // A null owner means nobody else holds the claim.
        var owner = PowerClaims.blocker(player, Absorb.POWER);
        if (owner == null) {
            return false;
        }
        player.method_7353(class_2561.method_43470("The potion turns to water in your hands. "
                + owner.name() + " is already the Absorbing Man: there can only be one.")
                .method_27692(class_124.field_1077), true);
        return true;
    }

    /** An intermediate brew: it only shows a hint for the next step. */
    static final class Step extends class_1792 {
        final String hint;

        Step(class_1792.class_1793 settings, String hint) {
            super(settings);
            this.hint = hint;
        }

        @Override
        public void method_7851(class_1799 stack, class_1937 world,
                                List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43470(this.hint).method_27692(class_124.field_1080));
        }
    }

    /** The drinkable potion that grants the power. */
    static final class Potion extends class_1792 {
        Potion(class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public class_1839 method_7853(class_1799 stack) {
            return class_1839.field_8946; // drink, like any potion
        }

        @Override
        public int method_7881(class_1799 stack) {
            // Drinking takes 40 ticks, two seconds.
            return 40;
        }

        @Override
        public boolean method_7886(class_1799 stack) {
            return true;
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            // A player who already has the power cannot drink it again.
            if (!world.field_9236 && Absorb.has(user)) {
                user.method_7353(class_2561.method_43470("Loki's magic already runs in your veins.")
                        .method_27692(class_124.field_1060), true);
                // Refusal hands the stack back unchanged. This check runs only on the server, and
                // blocked is checked only for server players.
                return class_1271.method_22431(user.method_5998(hand));
            }
            // Only one player may hold the power.
            if (user instanceof class_3222 sp && blocked(sp)) {
                return class_1271.method_22431(user.method_5998(hand));
            }
            // Otherwise the drink starts, and method_7861 decides at its end.
            return class_5328.method_29282(world, user, hand);
        }

        @Override
        public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
            // Both checks repeat here because the power can be claimed during the 40-tick drink.
            // Anyone refused keeps the potion untouched.
            if (user instanceof class_3222 sp && !Absorb.has(sp) && !blocked(sp)) {
                // Records the drink with the consume criterion and the item-used statistic.
                class_174.field_1198.method_8821(sp, stack);
                sp.method_7259(class_3468.field_15372.method_14956(this));
                if (!Absorb.has(sp)) {
                    ZemoBakiAPI.give(sp, Absorb.POWER);
                    PowerClaims.claim(sp, Absorb.POWER);
                    // The ritual waits in the tick listener until Absorb.has reports the power in
                    // place.
                    PENDING.add(sp.method_5667());
                    world.method_8396(null, sp.method_24515(), class_3417.field_15193,
                            class_3419.field_15248, 1.2F, 0.7F);
                }
                stack.method_7934(1);
                // On the last potion the empty bottle takes its place in the hand. Otherwise the
                // bottle goes into the inventory.
                if (stack.method_7960()) {
                    return new class_1799(class_1802.field_8469);
                }
                sp.method_31548().method_7394(new class_1799(class_1802.field_8469));
            }
            return stack;
        }

        @Override
        public void method_7851(class_1799 stack, class_1937 world,
                                List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43470("Brewed with Asgardian magic.")
                    .method_27692(class_124.field_1065));
            tooltip.add(class_2561.method_43470("Drink it to absorb the properties of anything you touch.")
                    .method_27692(class_124.field_1060));
        }
    }
}
