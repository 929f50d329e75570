/*
 * Defines a single-use syringe item that strips from its user every power in HulkPowers.ALL, plus
 * a worn GammaInhibitor stack. method_7836 checks refusal and, if it returns null, begins holding.
 * method_7852 plays sounds at fixed ticks of the INJECT-tick hold. method_7861 re-checks refusal
 * before nullify, then sets a cooldown and swaps one syringe for AbombOrigin.empty(). register
 * must be called on the mod bus for ITEM to exist.
 */
package com.talvevik;

import com.talvevik.abomb.AbombOrigin;
import com.talvevik.amadeus.AmadeusOrigin;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_7706;

/**
 * The Power Nullifier: a syringe that strips every power its user carries,
 * Hulk, Red Hulk, Juggernaut, Absorbing Man, Abomination, A-Bomb and Wendigo,
 * and takes off the gamma inhibitor too.
 *
 * It works only on the one who injects it, and not while Hulk is in control.
 */
public final class PowerNullifier extends class_1792 {
    PowerNullifier(class_1792.class_1793 props) {
        super(props);
    }

    /**
     * Entries exist only after register hands this to a bus.
     */
    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");

    /**
     * Stacks to 16, rarity field_8903.
     */
    public static final RegistryObject<class_1792> ITEM =
            ITEMS.register("power_nullifier",
                    () -> new PowerNullifier(new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8903)));

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Added only to creative tab field_41060.
            if (e.getTabKey() == class_7706.field_41060) e.method_45421(ITEM.get());
        });
    }

    /**
     * Also the value of method_7881, so elapsed ticks are INJECT minus remaining.
     */
    static final int INJECT = 30;
    /** Tick of the injection at which the needle goes in. */
    static final int PIERCE = 9;

    /** Has any power at all. */
    public static boolean powered(class_1657 p) {
        // Returns on the first power found; an empty ALL gives false.
        for (var power : com.talvevik.HulkPowers.ALL) {
            if (ZemoBakiAPI.has(p, power)) return true;
        }
        return false;
    }

    /**
     * Why a player will not be nullified, or null if they will.
     * Every reason closes the syringe; nothing is used up.
     */
    static String refusal(class_3222 player) {
        // The no-power check comes first, so an unpowered Hulk owner sees that message rather than
        // the control one.
        if (!powered(player)) return "Nothing to nullify. You have no powers.";
        // Blocks only Hulk owners who are autonomous, in mode 1, or in InnerWorld.
        if (HulkLife.owns(player) && (HulkLife.autonomous(player)
                || HulkLife.mode(player) == 1 || InnerWorld.active(player))) {
            // He decides what leaves him.
            return "Hulk is in control. He will not let you.";
        }
        return null;
    }

    /** Strips every power, and the gamma inhibitor with them. */
    public static void nullify(class_3222 player) {
        // The stored slot is emptied before the stack is handed back. A full inventory drops it,
        // so the inhibitor is not lost.
        class_1799 head = GammaInhibitor.worn(player);
        if (!head.method_7960()) {
            GammaInhibitor.store(player, class_1799.field_8037);
            if (!player.method_31548().method_7394(head)) player.method_7328(head, false);
        }
        // Only powers actually held are removed; PowerClaims.sync then runs once for all of them.
        for (var power : com.talvevik.HulkPowers.ALL) {
            if (ZemoBakiAPI.has(player, power)) ZemoBakiAPI.remove(player, power);
        }
        PowerClaims.sync(player);

        // A brief sickness follows the dose.
        player.method_6092(new class_1293(class_1294.field_5916, 120, 0, false, false, true));
        player.method_6092(new class_1293(class_1294.field_5911, 400, 0, false, false, true));
        player.method_6092(new class_1293(class_1294.field_5909, 60, 1, false, false, true));
        player.method_37908().method_8396(null, player.method_24515(),
                class_3417.field_19344, class_3419.field_15248, 1.2f, 0.8f);
        player.method_37908().method_8396(null, player.method_24515(),
                class_3417.field_15115, class_3419.field_15248, 0.6f, 1.3f);
        player.method_7353(class_2561.method_43470(
                "The nullifier burns through your veins. Your powers are gone.")
                .method_27692(class_124.field_1075), true);
    }

    @Override public class_1839 method_7853(class_1799 stack) { return class_1839.field_8952; }
    @Override public int method_7881(class_1799 stack) { return INJECT; }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // A server player gets the refusal text and a fail result with no hold started. Other
        // players only need any power to begin.
        if (player instanceof class_3222 sp) {
            String why = refusal(sp);
            if (why != null) {
                sp.method_7353(class_2561.method_43470(why).method_27692(class_124.field_1080), true);
                return class_1271.method_22431(stack);
            }
            level.method_8396(null, sp.method_24515(), class_3417.field_15191, class_3419.field_15248, 0.8f, 1.6f);
        } else if (!powered(player)) {
            return class_1271.method_22431(stack);
        }
        // method_6019 starts the hold, and method_22428 reports success.
        player.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7852(class_1937 level, class_1309 entity, class_1799 stack, int remaining) {
        // Sounds play only where field_9236 is false.
        if (level.field_9236) return;
        int elapsed = INJECT - remaining;

        // Example: remaining 21 gives elapsed 9 and the piercing sound.
        if (elapsed == PIERCE) {
            level.method_43128(null, entity.method_23317(), entity.method_23318() + 1.0, entity.method_23321(),
                    TalveVik.SYRINGE.get(), class_3419.field_15248, 0.9f, 1.0f);
        }
        // The plunger bottoms out.
        if (elapsed == 26) {
            level.method_43128(null, entity.method_23317(), entity.method_23318() + 1.0, entity.method_23321(),
                    TalveVik.SYRINGE.get(), class_3419.field_15248, 0.35f, 1.35f);
        }
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 entity) {
        // refusal is checked again because state can change during the 30-tick hold. A refused or
        // non-server user keeps the stack unchanged.
        if (entity instanceof class_3222 player && refusal(player) == null) {
            nullify(player);
            player.method_7259(class_3468.field_15372.method_14956(this));
            // 40-tick cooldown on this item.
            player.method_7357().method_7906(this, 40);
            // Players with field_7477 set lose nothing and get no empty syringe.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
                // The spent syringe comes back empty.
                class_1799 empty = AbombOrigin.empty();
                // When the last syringe is used, the empty one takes its place in hand; otherwise
                // it goes to inventory or is dropped.
                if (stack.method_7960()) return empty;
                if (!player.method_31548().method_7394(empty)) player.method_7328(empty, false);
            }
        }
        return stack;
    }

    @SuppressWarnings("removal")
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(SyringeClient.INJECT);
    }

    /** Injection progress for the syringe animation, or -1 when nothing is being injected. */
    public static float inject(class_1309 entity, float charge) {
        // Also covers injections driven by AbombOrigin and AmadeusOrigin, giving method_6048 plus
        // the partial charge.
        if (entity.method_6115() && (entity.method_6030().method_7909() instanceof PowerNullifier
                || AbombOrigin.injecting(entity) || AmadeusOrigin.injecting(entity))) {
            return entity.method_6048() + charge;
        }
        return -1.0f;
    }

    @Override
    public void method_7851(class_1799 stack, class_1937 level,
                            List<class_2561> tooltip, class_1836 flag) {
        // Two tooltip lines, regardless of stack or flag.
        tooltip.add(class_2561.method_43470("Removes every power you have: Hulk, Red Hulk, Juggernaut, Absorbing Man, Abomination, A-Bomb and Wendigo.")
                .method_27692(class_124.field_1075));
        tooltip.add(class_2561.method_43470("Hold use to inject yourself. Works only on you.")
                .method_27692(class_124.field_1080));
    }
}
