/*
 * Registers two items and the player state they move toward A-Bomb. Used on a living donor on the
 * server, the syringe wounds it, is consumed outside creative mode and yields a blood item. The
 * blood is held for INJECT ticks; when the hold finishes it sets a persisted flag, applies effects
 * and damage, and hands back an empty syringe. Eligibility is checked both when use starts and
 * when it finishes, through refusal and the AbombBlood flag that infused and infuse share under
 * the player's PlayerPersisted compound. register must be given the event bus so the items exist
 * before SYRINGE or BLOOD is resolved with get().
 */
package com.talvevik.abomb;

import com.talvevik.GammaAwakening;
import com.talvevik.TalveVik;
import com.talvevik.PowerClaims;
import com.talvevik.SyringeClient;
import com.talvevik.abom.Abom;
import com.talvevik.abomination.Abomination;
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
import net.minecraft.class_1269;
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
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_7706;

/** Items for becoming A-Bomb: a syringe that draws the Abomination's blood, and the blood to inject. */
public final class AbombOrigin {
    private AbombOrigin() {}

    /**
     * Both items are registered under the "talvevik" namespace.
     */
    static final DeferredRegister<class_1792> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");

    public static final RegistryObject<class_1792> SYRINGE = ITEMS.register("syringe", () -> new Syringe(new class_1792.class_1793().method_7889(16)));
    public static final RegistryObject<class_1792> BLOOD = ITEMS.register("abomination_blood",
            () -> new Blood(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));

    /**
     * Hooks the deferred register to the bus and adds both items to one creative tab when that
     * tab's contents are built; the items are looked up only inside the listener, after
     * registration has run.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            if (e.getTabKey() == class_7706.field_41060) {
                e.method_45421(SYRINGE.get());
                e.method_45421(BLOOD.get());
            }
        });
    }

    /** Why this player may not take the blood, or null if they may. */
    public static String refusal(class_3222 player) {
        // This check comes first, so a player who already holds the power gets this message rather
        // than the claims message.
        if (Abomb.has(player)) {
            return "The blood finds nothing left to change. You are already A-Bomb.";
        }
        // Any non-null owner returned here refuses this player, and that owner's name goes into
        // the message.
        PowerClaims.Owner owner = PowerClaims.blocker(player, Abomb.POWER);
        if (owner != null) {
            return "The Abomination's blood rejects you. " + owner.name() + " is already A-Bomb: there can only be one.";
        }
        return null;
    }

    /**
     * A donor is any Abomination instance, or any living entity for which Abom.has returns true.
     */
    public static boolean donor(class_1309 entity) {
        return entity instanceof Abomination || Abom.has(entity);
    }

    /** Plays the syringe sound at the entity. */
    public static void sting(class_1309 entity, float pitch) {
        entity.method_37908().method_43128(null, entity.method_23317(), entity.method_23318() + 1.0, entity.method_23321(),
                TalveVik.SYRINGE.get(), class_3419.field_15248, 0.9F, pitch);
    }

    public static class_1799 empty() {
        return new class_1799(SYRINGE.get());
    }

    public static boolean infused(class_1657 player) {
        return player.getPersistentData().method_10562("PlayerPersisted").method_10577("AbombBlood");
    }

    /**
     * Sets or removes the flag that infused reads; removing it leaves no key behind, and infused
     * then reads it as false.
     */
    public static void infuse(class_1657 player, boolean to) {
        class_2487 root = player.getPersistentData();
        class_2487 persisted = root.method_10562("PlayerPersisted");
        if (to) {
            persisted.method_10556("AbombBlood", true);
        } else {
            persisted.method_10551("AbombBlood");
        }
        // Storing the nested compound back keeps the change when the lookup handed out a fresh
        // compound because none was stored yet.
        root.method_10566("PlayerPersisted", persisted);
    }

    /**
     * True only while the entity is actively using a stack that matches the blood item.
     */
    public static boolean injecting(class_1309 entity) {
        return entity.method_6115() && entity.method_6030().method_31574(BLOOD.get());
    }

    /**
     * INJECT is the full hold in ticks, returned by method_7881, and PIERCE is how many ticks into
     * the hold the piercing sting plays; with INJECT at 30 the hold lasts one and a half seconds.
     */
    static final int INJECT = 30;
    static final int PIERCE = 9;

    /** An empty syringe; used on a living donor, it draws a vial of its blood. */
    static final class Syringe extends class_1792 {
        Syringe(class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
            // On the client nothing happens beyond this result; the damage, item changes, messages
            // and award all happen on the server.
            if (player.method_37908().field_9236) {
                return class_1269.field_5812;
            }
            // A dead target or a non-donor gets the refusal hint and a failed result, and the
            // syringe is left untouched.
            if (target.method_5805() && donor(target)) {
                sting(target, 1.0F);
                player.method_37908().method_43128(null, target.method_23317(), target.method_23318() + 1.0,
                        target.method_23321(), class_3417.field_14779, class_3419.field_15248, 0.8F, 0.7F);
                // The draw costs the target 1 point of damage, credited to the player as attacker.
                target.method_5643(player.method_48923().method_48802(player), 1.0F);
                // Creative players keep the syringe; everyone else spends one from the stack.
                if (!player.method_31549().field_7477) {
                    stack.method_7934(1);
                }
                class_1799 blood = new class_1799(BLOOD.get());
                // If the inventory cannot take the blood, it is dropped at the player instead, so
                // the draw never loses it.
                if (!player.method_31548().method_7394(blood)) {
                    player.method_7328(blood, false);
                }
                player.method_7353(class_2561.method_43470("You draw the Abomination's blood. It is still warm, and it glows.")
                        .method_27692(class_124.field_1077), true);
                if (player instanceof class_3222 serverPlayer) {
                    GammaAwakening.award(serverPlayer, "abomb/blood");
                }
                return class_1269.field_21466;
            }
            player.method_7353(class_2561.method_43470("Only the Abomination's gamma-mutated blood will do.")
                    .method_27692(class_124.field_1080), true);
            return class_1269.field_5814;
        }

        @Override
        public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43470("Use it on the Abomination, or on a player with its power, to draw its blood.")
                    .method_27692(class_124.field_1080));
        }
    }

    /** The Abomination's blood, held down to inject. */
    static final class Blood extends class_1792 {
        Blood(class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public class_1839 method_7853(class_1799 stack) {
            return class_1839.field_8952;
        }

        @Override
        public int method_7881(class_1799 stack) {
            return INJECT;
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
            // On the server, refusal runs first and the infused flag is checked only when there is
            // no refusal, so a refused player sees the refusal text; either case fails without
            // starting use.
            class_1799 held = player.method_5998(hand);
            if (player instanceof class_3222 serverPlayer) {
                String noted = refusal(serverPlayer);
                if (noted == null && infused(serverPlayer)) {
                    noted = "Abomination blood already runs in your veins. Step into an Intelligencia Gamma Chamber.";
                }
                if (noted != null) {
                    serverPlayer.method_7353(class_2561.method_43470(noted).method_27692(class_124.field_1080), true);
                    return class_1271.method_22431(held);
                }
                world.method_8396(null, serverPlayer.method_24515(), class_3417.field_15191, class_3419.field_15248, 0.8F, 1.4F);
            } else if (Abomb.has(player)) {
                return class_1271.method_22431(held);
            }
            // Starting use is what lets the per-tick handler and the finish handler below run; the
            // result keeps the same stack in hand.
            player.method_6019(hand);
            return class_1271.method_22428(held);
        }

        @Override
        public void method_7852(class_1937 world, class_1309 entity, class_1799 stack, int remaining) {
            if (world.field_9236) {
                return;
            }
            // Remaining use ticks count down from INJECT, so held counts up; for example,
            // remaining 21 gives held 9, which equals PIERCE and plays the sting once.
            int held = INJECT - remaining;
            if (held == PIERCE) {
                sting(entity, 0.85F);
            }
            // INJECT - 4 is 26, reached at remaining 4, which gives a quieter cue near the end of
            // the hold.
            if (held == INJECT - 4) {
                world.method_43128(null, entity.method_23317(), entity.method_23318() + 1.0, entity.method_23321(),
                        TalveVik.SYRINGE.get(), class_3419.field_15248, 0.35F, 1.2F);
            }
        }

        @Override
        public class_1799 method_7861(class_1799 stack, net.minecraft.class_1937 world, class_1309 entity) {
            // Eligibility is checked again here because another player may have taken the power,
            // or the flag may have been set, during the hold; a failed check returns the stack
            // unchanged and consumes nothing.
            if (!(entity instanceof class_3222 player) || refusal(player) != null || infused(player)) {
                return stack;
            }
            // Setting the flag is the only lasting change; the effects, damage, sound and message
            // that follow happen once.
            infuse(player, true);
            // Durations are in ticks: 20 * 7 is 140 ticks, or seven seconds, and 20 * 15 is 300
            // ticks, or fifteen seconds.
            player.method_6092(new class_1293(class_1294.field_5916, 20 * 7, 0, false, false, true));
            player.method_6092(new class_1293(class_1294.field_5911, 20 * 15, 0, false, false, true));
            player.method_5643(player.method_48923().method_48831(), 2.0F);
            world.method_8396(null, player.method_24515(), TalveVik.GAMMA_ROAR.get(), class_3419.field_15248, 0.5F, 1.6F);
            player.method_7353(class_2561.method_43470("The Abomination's blood burns through your veins. Only an Intelligencia Gamma Chamber can bond it to you now.")
                    .method_27692(class_124.field_1077), true);
            // Counts one use of this item in the player's statistics.
            player.method_7259(class_3468.field_15372.method_14956(this));
            // Creative players keep the blood and get no empty syringe back.
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
                class_1799 emptied = empty();
                // When shrinking empties the stack, the syringe is returned to take its place in
                // the hand; otherwise it goes into the inventory, or is dropped if the inventory
                // is full.
                if (stack.method_7960()) {
                    return emptied;
                }
                if (!player.method_31548().method_7394(emptied)) {
                    player.method_7328(emptied, false);
                }
            }
            return stack;
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(SyringeClient.INJECT);
        }

        @Override
        public void method_7851(class_1799 stack, class_1937 world, List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43470("The gamma-mutated blood of the Abomination.").method_27692(class_124.field_1077));
            tooltip.add(class_2561.method_43470("Hold use to inject it, then step into an Intelligencia Gamma Chamber to become A-Bomb.")
                    .method_27692(class_124.field_1080));
        }
    }
}
