/*
 * Registers the Gem of Cyttorak item and a global loot modifier that can drop it, and puts the gem
 * in one creative tab. On the server, using the gem first checks the Juggernaut claim and any
 * ritual already running. Only after both checks pass does it start a GemRitual and consume one
 * gem, so a refused use keeps the stack. The loot modifier reads the same PowerClaims data, so a
 * unique Juggernaut power with an owner stops new gems from being generated. Both deferred
 * registers must be attached to the bus through register before GEM or ADD_GEM are read.
 */
package com.talvevik.juggernaut;

import com.talvevik.PowerClaims;
import com.talvevik.juggernaut.client.GemRender;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import com.zemobaki.forgeport.common.loot.IGlobalLootModifier;
import com.zemobaki.forgeport.common.loot.LootModifier;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_47;
import net.minecraft.class_5341;
import net.minecraft.class_7706;

/**
 * The Gem of Cyttorak. Using it starts a {@link GemRitual} towards the Juggernaut power,
 * which only one player may hold ({@link PowerClaims}). {@link AddGem} adds it to loot, and
 * {@link GemRender} supplies its client rendering.
 */
public final class CyttorakGem {
    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
                    "talvevik");

    /**
     * Gems stack to one at most, so each successful use consumes the whole stack.
     */
    public static final RegistryObject<class_1792> GEM = ITEMS.register("gem_of_cyttorak",
            () -> new Gem(new class_1792.class_1793()
                    .method_7889(1).method_7894(class_1814.field_8904).method_24359()));

    /**
     * AddGem.codec returns this registry entry, so the loot modifier's serializer resolves through
     * this registration.
     */
    static final RegistryObject<Codec<AddGem>> ADD_GEM =
            LOOT.register("add_gem_of_cyttorak", () -> AddGem.CODEC);

    static void register(IEventBus bus) {
        ITEMS.register(bus);
        LOOT.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the tab whose key matches field_41060 receives the gem; every other tab is left
            // unchanged.
            if (event.getTabKey() == class_7706.field_41060) event.method_45421(GEM.get());
        });
    }

    private CyttorakGem() {}

    static final class Gem extends class_1792 {
        Gem(class_1792.class_1793 properties) {
            super(properties);
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(GemRender.ITEM_EXTENSIONS);
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            class_1799 stack = player.method_5998(hand);
            // This check runs on both sides, but the status message is sent only where field_9236
            // is false. The stack comes back untouched either way.
            if (Juggernaut.has(player)) {
                if (!level.field_9236) player.method_7353(class_2561
                        .method_43470("The power of Cyttorak already flows through you.")
                        .method_27692(class_124.field_1079), true);
                return class_1271.method_22431(stack);
            }
            // The side with field_9236 set stops here and returns the stack unchanged, so only the
            // other side claims, starts the ritual or consumes.
            if (level.field_9236) return class_1271.method_22427(stack);
            // A player that is not a class_3222 falls through to the final return without
            // consuming anything.
            if (player instanceof class_3222 sp) {
                /* Only one player may be the Juggernaut. */
                PowerClaims.Owner blocker = PowerClaims.blocker(sp, Juggernaut.POWER);
                // A non-null blocker means another player already holds the unique power. Its name
                // goes into the refusal and the gem is kept.
                if (blocker != null) {
                    sp.method_7353(class_2561.method_43470("The gem stays cold. " + blocker.name()
                            + " is already the Juggernaut: there can only be one.")
                            .method_27692(class_124.field_1079), true);
                    return class_1271.method_22431(stack);
                }
                /* The gem starts a ritual instead of transforming directly. */
                if (GemRitual.busy(sp)) return class_1271.method_22431(stack);
                // The busy check returned earlier, so using the gem again while a ritual is
                // running costs nothing. The ritual starts before the stack shrinks.
                GemRitual.start(sp);
                stack.method_7934(1);
                // With a stack size of one, removing a gem leaves the stack empty, and the shared
                // empty-stack constant is returned in its place.
                return class_1271.method_22428(stack.method_7960() ? class_1799.field_8037 : stack);
            }
            return class_1271.method_22431(stack);
        }

        @Override
        public void method_7851(class_1799 stack, class_1937 level, List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43470("A crimson gem pulsing with the power of Cyttorak.")
                    .method_27692(class_124.field_1079));
            tooltip.add(class_2561.method_43470("Right-click to become the Juggernaut.")
                    .method_27692(class_124.field_1080));
        }

    }

    /** Adds the gem to generated loot unless the Juggernaut power is unique and already owned. */
    static final class AddGem extends LootModifier {
        /**
         * The codec carries only the standard loot conditions from codecStart, because AddGem has
         * no fields of its own.
         */
        static final Codec<AddGem> CODEC = RecordCodecBuilder.create(i -> LootModifier.codecStart(i)
                .apply(i, AddGem::new));

        AddGem(class_5341[] conditions) {
            super(conditions);
        }

        @Override
        protected ObjectArrayList<class_1799> doApply(ObjectArrayList<class_1799> generated,
                                                      class_47 context) {
            var server = context.method_299().method_8503();
            // Worked cases: a non-unique power always adds a gem, and a unique power with no owner
            // adds one. A unique power whose owner is set adds none.
            if (!PowerClaims.unique(server, Juggernaut.POWER)
                    || PowerClaims.owner(server, Juggernaut.POWER) == null) {
                // One gem is appended to the generated list in place, and that same list is
                // returned.
                generated.add(new class_1799(GEM.get()));
            }
            return generated;
        }

        @Override
        public Codec<? extends IGlobalLootModifier> codec() {
            return ADD_GEM.get();
        }
    }
}
