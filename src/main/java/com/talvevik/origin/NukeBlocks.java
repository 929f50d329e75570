/*
 * Registers the radioactive waste and trinitite blocks with their block items, and holds the
 * radiation rule both use. Touching either block, and carrying the waste item, call irradiate on a
 * game-time cadence. irradiate uses shielded to skip anything that is not a vulnerable living
 * server-side target. It only replaces a running radiation effect when the new dose is stronger or
 * the old one is close to ending. Client display ticks pass particle positions to the replaceable
 * ambient hook.
 */
package com.talvevik.origin;

import com.talvevik.TalveVik;
import com.talvevik.abomination.Abomination;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5819;
import net.minecraft.class_7706;

public final class NukeBlocks {

    static final DeferredRegister<class_2248> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "talvevik");
    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");

    /**
     * Waste is non-opaque, gives light level 11, breaks at strength 0.6 and scales movement and
     * jumping by 0.55 and 0.6.
     */
    public static final RegistryObject<class_2248> WASTE = BLOCKS.register("radioactive_waste", () ->
            new Waste(class_4970.class_2251.method_9637().method_31710(class_3620.field_15997)
                    .method_9632(0.6F).method_9626(class_2498.field_21214)
                    .method_9631(state -> 11).method_26249((state, level, pos) -> true)
                    .method_22488().method_23351(0.55F)
                    .method_23352(0.6F).method_50012(class_3619.field_15971)));
    /**
     * Trinitite has hardness 1.6 and blast resistance 4, needs the proper tool to drop, and gives
     * light level 4.
     */
    public static final RegistryObject<class_2248> TRINITITE = BLOCKS.register("trinitite", () ->
            new Trinitite(class_4970.class_2251.method_9637().method_31710(class_3620.field_15995)
                    .method_9629(1.6F, 4F).method_29292().method_9626(class_2498.field_11537)
                    .method_9631(state -> 4)));

    /**
     * The item suppliers call WASTE.get() and TRINITITE.get(), so they depend on the block
     * register being processed before the item register.
     */
    public static final RegistryObject<class_1792> WASTE_ITEM = ITEMS.register("radioactive_waste", () ->
            new Hazard(WASTE.get(), new class_1792.class_1793(),
                    "Gamma Bomb fallout. Burns through anything that touches it."));
    public static final RegistryObject<class_1792> TRINITITE_ITEM = ITEMS.register("trinitite", () ->
            new Hazard(TRINITITE.get(), new class_1792.class_1793(),
                    "Green glass the blast fused out of the ground. Still warm."));

    // Particle hook: receives {level, position, fromWaste}; a no-op until replaced.
    public static Consumer<Object[]> ambient = args -> { };

    /**
     * Called from GammaOrigin.register, so both registers are attached to the same mod bus.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == class_7706.field_40743) {
                event.method_45421(TRINITITE_ITEM.get());
                event.method_45421(WASTE_ITEM.get());
            }
        });
    }

    /* True when the entity is not a living server-side target: non-living, client-side, dead,
       creative or spectator players, gamma-immune, active Hulks and Abominations. */
    static boolean shielded(class_1297 entity) {
        if (entity instanceof class_1309 living && !living.method_37908().field_9236 && living.method_5805()) {
            if (living instanceof class_1657 player && (player.method_7337() || player.method_7325())) {
                return true;
            }
            // A living server-side target is still shielded when Nuke.gamma or TalveVik.active
            // reports it, or when it is an Abomination; every other living target is exposed.
            return Nuke.gamma(living) || TalveVik.active(living) || living instanceof Abomination;
        }
        return true;
    }

    /* Applies radiation unless a stronger, still-lasting dose is already running. */
    public static void irradiate(class_1297 entity, int amplifier, int duration) {
        if (shielded(entity)) {
            return;
        }
        // The cast relies on shielded returning true for every non-living entity.
        class_1309 living = (class_1309) entity;
        class_1293 current = living.method_6112(TalveVik.RADIATION.get());
        // Example: a running amplifier 2 with 100 ticks left and a request for amplifier 1 returns
        // here; with only 15 ticks left it falls through and is replaced by the weaker dose.
        if (current != null && current.method_5578() > amplifier && current.method_5584() > 20) {
            return;
        }
        // The 10-tick slack stops a same-level dose being reapplied on every call: a request for
        // 200 with 195 left does nothing, but with 185 left it renews, and a higher amplifier
        // always replaces.
        if (current == null || current.method_5584() < duration - 10 || current.method_5578() < amplifier) {
            living.method_6092(new class_1293(TalveVik.RADIATION.get(), duration, amplifier, false, true, true));
        }
    }

    private NukeBlocks() { }

    static final class Waste extends class_2248 {
        /**
         * The outline is 3/16 of a block tall but collision only 1/16, so entities stand almost at
         * floor level inside the visible layer.
         */
        static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 3.0, 16.0);
        static final class_265 FEET = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

        Waste(class_4970.class_2251 properties) {
            super(properties);
        }

        public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
            return SHAPE;
        }

        public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
            return FEET;
        }

        /**
         * Survives only on a block whose top face is full and solid.
         */
        public boolean method_9558(class_2680 state, class_4538 level, class_2338 pos) {
            return level.method_8320(pos.method_10074())
                    .method_26206(level, pos.method_10074(), class_2350.field_11036);
        }

        @Override
        public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 level,
                class_2338 pos, class_2338 neighborPos) {
            // When the block below changes and no longer supports it, the waste turns to air;
            // other neighbor updates get the default handling.
            return direction == class_2350.field_11033 && !method_9558(state, level, pos)
                    ? class_2246.field_10124.method_9564()
                    : super.method_9559(state, direction, neighborState, level, pos, neighborPos);
        }

        public void method_9548(class_2680 state, class_1937 level, class_2338 pos, class_1297 entity) {
            // Acts on the server only when game time is a multiple of 10, so contact doses at most
            // once per 10 ticks.
            if (!level.field_9236 && level.method_8510() % 10L == 0L) {
                // irradiate does its own shielded check; the second check guards the extra effect
                // and the damage.
                NukeBlocks.irradiate(entity, 1, 200);
                if (entity instanceof class_1309 living && !NukeBlocks.shielded(living)) {
                    living.method_6092(new class_1293(class_1294.field_5899, 60, 0, false, true, true));
                    // Since 40 is a multiple of 10, every fourth qualifying tick also deals 2
                    // damage.
                    if (level.method_8510() % 40L == 0L) {
                        living.method_5643(level.method_48963().method_48831(), 2.0F);
                    }
                }
            }
        }

        public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
            // Emits on 1 in 3 display ticks, 0.2 above the block base with up to 0.4 of horizontal
            // jitter.
            if (random.method_43048(3) == 0) {
                NukeBlocks.ambient.accept(new Object[]{level,
                        class_243.method_24955(pos)
                        .method_1031((random.method_43058() - 0.5) * 0.8, 0.2, (random.method_43058() - 0.5) * 0.8),
                        Boolean.TRUE});
            }
        }

        /**
         * Returning false for every path type keeps mob pathfinding out of the waste.
         */
        public boolean method_9516(class_2680 state, class_1922 level, class_2338 pos, class_10 type) {
            return false;
        }
    }

    static final class Trinitite extends class_2248 {
        Trinitite(class_4970.class_2251 properties) {
            super(properties);
        }

        @Override
        public void method_9591(class_1937 level, class_2338 pos, class_2680 state, class_1297 entity) {
            // Stepping on trinitite gives a mild dose (amplifier 0, 80 ticks) on ticks divisible
            // by 20, and super keeps the default step behaviour.
            if (!level.field_9236 && level.method_8510() % 20L == 0L) {
                NukeBlocks.irradiate(entity, 0, 80);
            }
            super.method_9591(level, pos, state, entity);
        }

        public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
            // Emits on 1 in 14 display ticks and only with air above, 0.55 above the block centre
            // with up to 0.45 of horizontal jitter.
            if (random.method_43048(14) == 0 && level.method_8320(pos.method_10084()).method_26215()) {
                NukeBlocks.ambient.accept(new Object[]{level,
                        class_243.method_24953(pos)
                        .method_1031((random.method_43058() - 0.5) * 0.9, 0.55, (random.method_43058() - 0.5) * 0.9),
                        Boolean.FALSE});
            }
        }
    }

    /* Block item with a hazard tooltip; the waste item also irradiates whoever carries it. */
    static final class Hazard extends class_1747 {
        final String text;

        Hazard(class_2248 block, class_1792.class_1793 properties, String text) {
            super(block, properties);
            this.text = text;
        }

        /**
         * Adds the item's own text first, then a separate "Radioactive" line.
         */
        public void method_7851(class_1799 stack, class_1937 level, List<class_2561> tooltip, class_1836 flag) {
            tooltip.add(class_2561.method_43470(text).method_27692(class_124.field_1060));
            tooltip.add(class_2561.method_43470("Radioactive")
                    .method_27695(class_124.field_1077, class_124.field_1056));
        }

        public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
            // Trinitite's item shares this class, so the identity check limits radiation to the
            // waste item; it applies in any slot, selected or not, once every 40 game ticks.
            if (!level.field_9236 && level.method_8510() % 40L == 0L && this == NukeBlocks.WASTE_ITEM.get()) {
                NukeBlocks.irradiate(entity, 0, 60);
            }
        }
    }
}
