/*
 * Declares deferred registers for items, entity types and sounds, hooks them and two listeners
 * onto a mod event bus through register, and implements the radio call. Using the radio item runs
 * call, which asks refusal for a reason to decline. If there is none, call picks a random bearing,
 * uses hoverPoint to find where the helicopter should hover, spawns it far out along the same
 * bearing, and sends the player a sound and a radio line. radio and say format chat lines: radio
 * goes to one player, say goes to everyone near a point.
 */
package com.talvevik.redhulk;

import com.talvevik.redhulk.client.RadioRender;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import com.zemobaki.forgeport.common.ForgeSpawnEggItem;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.entity.EntityAttributeCreationEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.class_7706;

/**
 * Registers General Ross, his helicopter, the Red Hulk boss, the military radio and their sounds, and
 * calls the General in when the radio is used.
 */
public final class RossCall {

    /**
     * All three registers share the "talvevik" namespace; an id only has to be unique within its
     * own register.
     */
    static final DeferredRegister<class_1792> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    static final DeferredRegister<class_1299<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    static final DeferredRegister<class_3414> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");

    /**
     * The egg item below refers to this RegistryObject, not to the built type, so the entity type
     * is only resolved when the egg needs it.
     */
    public static final RegistryObject<class_1299<RedHulkBoss>> BOSS = ENTITIES.register("red_hulk", () ->
            class_1299.class_1300.method_5903(RedHulkBoss::new, class_1311.field_6302)
                    .method_17687(1.0500001f, 3.2f).method_27299(12).method_5905("talvevik:red_hulk"));
    public static final RegistryObject<class_1299<ArmyHelicopter>> HELICOPTER = ENTITIES.register("army_helicopter", () ->
            class_1299.class_1300.method_5903(ArmyHelicopter::new, class_1311.field_17715)
                    .method_17687(3f, 3.4f).method_27299(20).method_27300(1).method_5904().method_5905("talvevik:army_helicopter"));
    public static final RegistryObject<class_1299<GeneralRoss>> ROSS = ENTITIES.register("general_ross", () ->
            class_1299.class_1300.method_5903(GeneralRoss::new, class_1311.field_17715)
                    .method_17687(0.6f, 1.8f).method_27299(12).method_5904().method_5905("talvevik:general_ross"));

    public static final RegistryObject<class_1792> RADIO = ITEMS.register("military_radio", () ->
            new Radio(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));
    public static final RegistryObject<class_1792> EGG = ITEMS.register("red_hulk_spawn_egg", () ->
            new ForgeSpawnEggItem(BOSS, 0xB01E16, 0x3A3F2A, new class_1792.class_1793()));

    public static final RegistryObject<class_3414> ROTOR = sound("heli_rotor");
    public static final RegistryObject<class_3414> FLYBY = sound("heli_flyby");
    public static final RegistryObject<class_3414> CALL = sound("radio_call");
    public static final RegistryObject<class_3414> STATIC = sound("radio_static");
    public static final RegistryObject<class_3414> THEME = sound("red_hulk_theme");

    /**
     * The id is both the registry name and the sound location, so "heli_rotor" becomes
     * talvevik:heli_rotor.
     */
    static RegistryObject<class_3414> sound(String id) {
        return SOUNDS.register(id, () -> class_3414.method_47908(new class_2960("talvevik", id)));
    }

    /**
     * Must run on the mod bus before registration happens, or none of the deferred entries or
     * listeners take effect.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
        SOUNDS.register(bus);
        // Only the boss and Ross get attribute sets here; the helicopter is given none.
        bus.addListener((EntityAttributeCreationEvent e) -> {
            e.put(BOSS.get(), RedHulkBoss.attributes().method_26866());
            e.put(ROSS.get(), GeneralRoss.attributes().method_26866());
        });
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            // Each key is tested separately, so the egg and the radio each go only into their own
            // tab and every other tab is left alone.
            if (e.getTabKey() == class_7706.field_40205) e.method_45421(EGG.get());
            if (e.getTabKey() == class_7706.field_41060) e.method_45421(RADIO.get());
        });
    }

    /** The radio speaks in dark green and gray; the General speaks in bold red and white. */
    static void radio(class_3222 to, String words) {
        to.method_43496(class_2561.method_43470("[Radio] ").method_27692(class_124.field_1077)
                .method_10852(class_2561.method_43470(words).method_27692(class_124.field_1080)));
        to.method_17356(STATIC.get(), class_3419.field_15248, 0.7f, 1f);
    }

    static void say(class_3218 level, class_243 at, String words) {
        class_5250 line = class_2561.method_43470("General Ross: ")
                .method_27695(new class_124[]{class_124.field_1061, class_124.field_1067})
                .method_10852(class_2561.method_43470(words).method_27692(class_124.field_1068));
        // The search box starts with zero size at the point and grows by 64 on each side, so any
        // server player in that 128-block cube gets the line, whoever started it.
        for (class_3222 p : level.method_18467(class_3222.class, new class_238(at, at).method_1014(64)))
            p.method_43496(line);
    }

    /** @return why he will not come, or {@code null} if he will. */
    public static String refusal(class_3222 player) {
        // The checks run in a fixed order and the first hit wins: sky, then an incoming helicopter
        // or Ross, then the boss. With a boss and a helicopter both nearby, the player sees the
        // "on his way" message.
        class_3218 level = player.method_51469();
        if (!level.method_8311(player.method_24515().method_10084()))
            return "No signal. Get out under the open sky.";
        // The same box, the player's bounds grown by 160 on each side, is used for all three
        // entity searches.
        class_238 near = player.method_5829().method_1014(160);
        if (!level.method_18467(ArmyHelicopter.class, near).isEmpty()
                || !level.method_18467(GeneralRoss.class, near).isEmpty())
            return "The General is already on his way.";
        if (!level.method_18467(RedHulkBoss.class, near).isEmpty())
            return "Static. Someone already has the General's full attention.";
        return null;
    }

    public static boolean call(class_3222 player) {
        // A refusal is shown to the player and the method returns false, so the radio's use
        // handler keeps the item.
        String no = refusal(player);
        if (no != null) {
            player.method_7353(class_2561.method_43470(no).method_27692(class_124.field_1080), true);
            return false;
        }
        class_3218 level = player.method_51469();
        // A random fraction times 2π gives an angle anywhere around the player, so the approach
        // direction changes on every call.
        double a = level.field_9229.method_43058() * Math.PI * 2;
        class_243 north = new class_243(Math.cos(a), 0, Math.sin(a));

        // Hover over the lowest ground in a short arc 14 blocks out on the approach side; the helicopter
        // enters 110 blocks away in the same direction.
        class_243 hover = hoverPoint(level, player, north);
        // The entry point is 110 blocks from the player along the same bearing that hoverPoint
        // centres its arc on, so the helicopter flies straight in toward its hover spot.
        class_243 enter = player.method_19538().method_1019(north.method_1021(110));
        int ground = level.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(enter.field_1352), (int) Math.floor(enter.field_1350));
        // The spawn height is 30 above the higher of the entry ground and the hover height, capped
        // at 8 below the level's top limit. For example, with ground 64 and hover 75 the result is
        // 105, unless the cap is lower.
        class_243 spawn = new class_243(enter.field_1352, Math.min(level.method_31600() - 8, Math.max(ground, (int) hover.field_1351) + 30),
                enter.field_1350);
        ArmyHelicopter heli = new ArmyHelicopter(HELICOPTER.get(), level);
        // setup gets the player, the spawn point and the hover point before the entity is added,
        // so it already has its route when it enters the level.
        heli.setup(player, spawn, hover);
        level.method_8649(heli);

        level.method_8396(null, player.method_24515(), CALL.get(), class_3419.field_15248, 1f, 1f);
        radio(player, "This is General Thaddeus Ross. I have your position. Stay right where you are.");
        return true;
    }

    /**
     * Tries 8 points on a circle of radius 14 around the player, centred on the bearing's angle.
     * The offsets are (i − 3.5) × 0.35 radians, from −1.225 at i = 0 to +1.225 at i = 7.
     */
    static class_243 hoverPoint(class_3218 level, class_1657 player, class_243 bearing) {
        class_243 best = null;
        int bestY = Integer.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            // atan2(z, x) turns the bearing back into an angle, so the arc is centred on the
            // approach side that call chose.
            double t = Math.atan2(bearing.field_1350, bearing.field_1352) + (i - 3.5) * 0.35;
            class_243 c = player.method_19538().method_1031(Math.cos(t) * 14, 0, Math.sin(t) * 14);
            int h = level.method_8624(class_2902.class_2903.field_13197, (int) Math.floor(c.field_1352), (int) Math.floor(c.field_1350));
            // The comparison is strict, so when two points have the same height the earlier one in
            // the loop is kept.
            if (h < bestY) {
                bestY = h;
                best = new class_243(c.field_1352, h, c.field_1350);
            }
        }
        // Nine blocks above the chosen ground or the player, whichever is higher.
        double floor = Math.max(bestY, player.method_23318()) + 9;
        // For example, lowest ground 62 with the player at y 70 gives a hover height of 79.
        return new class_243(best.field_1352, floor, best.field_1350);
    }

    static class_2338 below(class_243 p) {
        // Takes the block position one below the given point, with x and z unchanged.
        return class_2338.method_49637(p.field_1352, p.field_1351 - 1, p.field_1350);
    }

    /**
     * All members are static, so no instance is ever needed.
     */
    private RossCall() {}

    /** The military radio: used under the open sky, it calls General Ross in. */
    public static final class Radio extends class_1792 {
        Radio(class_1792.class_1793 p) { super(p); }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(RadioRender.EXTENSIONS);
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
            class_1799 held = player.method_5998(hand);
            // On the client side the use returns this early result without calling anything; the
            // call itself runs only on the server.
            if (level.field_9236) return class_1271.method_22427(held);
            // call needs a server player, so any other player gets the same result as a refused
            // call.
            if (!(player instanceof class_3222 sp)) return class_1271.method_22431(held);
            if (!call(sp)) return class_1271.method_22431(held);
            // The radio is used up only after a successful call, and only when the player's
            // abilities flag is false. A refused call costs nothing.
            if (!sp.method_31549().field_7477) held.method_7934(1);
            // The 100 is set on this item, not on the stack, so it applies to every radio the
            // player holds.
            sp.method_7357().method_7906(this, 100);
            return class_1271.method_22428(held);
        }

        @Override
        public void method_7851(class_1799 stack, class_1937 level, List<class_2561> tip, class_1836 flag) {
            // The three tooltip lines are always added in this order, whatever the stack, level or
            // flag.
            tip.add(class_2561.method_43470("A field radio tuned to General Ross's command frequency.").method_27692(class_124.field_1080));
            tip.add(class_2561.method_43470("Use it under the open sky to call him in.").method_27692(class_124.field_1063));
            tip.add(class_2561.method_43470("He never comes alone. He comes red.").method_27692(class_124.field_1079));
        }
    }
}
