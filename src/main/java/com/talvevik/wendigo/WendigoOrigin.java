/*
 * Registers the beast and thrown-tree entities, the heart and spawn-egg items, the curse effect
 * and three boolean gamerules, and hooks the beast's attributes and the creative-tab entries onto
 * the given bus. A player becomes the Wendigo in one of three ways: eating the heart, being bitten
 * while wendigoBiteCurse is on, or eating the item that eaten() checks while wendigoCannibalCurse
 * is on. All three pass through curse(), which checks refusal() first. Separate event subscribers
 * halve healing for holders of the curse effect and, on overworld nights, try to spawn a beast
 * near cold players who are camping.
 */
package com.talvevik.wendigo;

import com.talvevik.PowerClaims;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.common.ForgeSpawnEggItem;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityAttributeCreationEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHealEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1267;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3730;
import net.minecraft.class_3922;
import net.minecraft.class_4081;
import net.minecraft.class_4174;
import net.minecraft.class_7706;

/** The Wendigo origin: registrations, gamerules, and the ways a player
 *  becomes the Wendigo (the heart, a bite, or eating rotten flesh), plus the
 *  night-time spawn of the beast near players camping in the cold. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class WendigoOrigin {
    /**
     * These registers only collect entries until register(bus) attaches them, and the
     * RegistryObject.get() calls below depend on that having happened.
     */
    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    static final DeferredRegister<class_1299<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    static final DeferredRegister<class_1291> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "talvevik");

    public static final RegistryObject<class_1299<WendigoBeast>> BEAST =
            ENTITIES.register("wendigo", () -> class_1299.class_1300
                    .method_5903(WendigoBeast::new, class_1311.field_6302)
                    .method_17687(1.25f, 3.4f)
                    .method_27299(10)
                    .method_5905("talvevik:wendigo"));

    public static final RegistryObject<class_1299<ThrownTree>> TREE =
            ENTITIES.register("thrown_tree", () -> class_1299.class_1300
                    .<ThrownTree>method_5903(ThrownTree::new, class_1311.field_17715)
                    .method_17687(1.2f, 1.2f)
                    .method_27299(10)
                    .method_27300(1)
                    .method_5904()
                    .method_5905("talvevik:thrown_tree"));

    public static final RegistryObject<class_1792> HEART =
            ITEMS.register("wendigo_heart", () -> new Heart(new class_1792.class_1793()
                    .method_7889(1).method_7894(class_1814.field_8904)
                    .method_19265(new class_4174.class_4175().method_19238(10)
                            .method_19237(1.2f).method_19236()
                            .method_19240().method_19242())));

    /**
     * The egg takes the BEAST RegistryObject itself rather than its value, so the entity type is
     * looked up lazily.
     */
    public static final RegistryObject<class_1792> EGG = ITEMS.register("wendigo_spawn_egg",
            () -> new ForgeSpawnEggItem(BEAST, 0xE8EEF2, 0x8A1C1C, new class_1792.class_1793()));

    public static final RegistryObject<class_1291> CURSE = EFFECTS.register("wendigo_curse", Curse::new);

    /**
     * Defaults are on for spawning and off for both curse routes. SPAWNS and BITE_CURSE share one
     * category, and CANNIBAL_CURSE uses another.
     */
    public static final class_1928.class_4313<class_1928.class_4310> SPAWNS =
            class_1928.method_8359("wendigoSpawns", class_1928.class_5198.field_24095,
                    class_1928.class_4310.method_20759(true));
    public static final class_1928.class_4313<class_1928.class_4310> BITE_CURSE =
            class_1928.method_8359("wendigoBiteCurse", class_1928.class_5198.field_24095,
                    class_1928.class_4310.method_20759(false));
    public static final class_1928.class_4313<class_1928.class_4310> CANNIBAL_CURSE =
            class_1928.method_8359("wendigoCannibalCurse", class_1928.class_5198.field_24094,
                    class_1928.class_4310.method_20759(false));

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
        EFFECTS.register(bus);
        WendigoSounds.register(bus);
        // These listeners call BEAST.get(), EGG.get() and HEART.get() only when their events fire,
        // which is after the registers attached above have been filled.
        bus.addListener((EntityAttributeCreationEvent e) ->
                e.put(BEAST.get(), WendigoBeast.attributes().method_26866()));
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            if (e.getTabKey() == class_7706.field_40205) e.method_45421(EGG.get());
            if (e.getTabKey() == class_7706.field_41061) e.method_45421(HEART.get());
        });
    }

    /** Why this player can't become the Wendigo, else {@code null}. */
    public static String refusal(class_3222 player) {
        // The order of these checks decides which message a player sees when both conditions
        // apply.
        if (Wendigo.has(player)) {
            return "You are already the Wendigo. The hunger never leaves.";
        }
        var owner = PowerClaims.blocker(player, Wendigo.POWER);
        if (owner != null) {
            return "The curse already hunts through " + owner.name()
                    + ": there can only be one Wendigo.";
        }
        return null;
    }

    static boolean curse(class_3222 player, String message) {
        // On refusal nothing is granted. The message is sent with the flag set to true, unlike the
        // success message below, which passes false.
        String refusal = refusal(player);
        if (refusal != null) {
            player.method_7353(class_2561.method_43470(refusal).method_27692(class_124.field_1080), true);
            return false;
        }
        // The power is given, then claimed so that refusal() blocks anyone else, then selected.
        ZemoBakiAPI.give(player, Wendigo.POWER);
        PowerClaims.claim(player, Wendigo.POWER);
        ZemoBakiAPI.select(player, Wendigo.POWER);
        player.method_7353(class_2561.method_43470(message).method_27692(class_124.field_1079), false);
        // Leave the form first if already in it, so the transformation starts fresh.
        if (Wendigo.form(player)) Wendigo.setForm(player, false);
        Wendigo.setForm(player, true);
        // Only this player receives the cinematic. The entity id in Show tells the client which
        // entity it belongs to.
        WendigoNet.NET.send(PacketDistributor.PLAYER.with(() -> player),
                new WendigoNet.Show(player.method_5628(), WendigoNet.CINEMATIC));
        return true;
    }

    static void bitten(class_3222 player) {
        // A bite curses only when the gamerule is on and the player holds no power at all, so a
        // player who has another power is passed over silently rather than shown a refusal.
        if (player.method_37908().method_8450().method_8355(BITE_CURSE)
                && !Wendigo.has(player) && ZemoBakiAPI.power(player) == null) {
            curse(player, "The bite burns cold. The curse of the Wendigo takes you.");
        }
    }

    /** Eating rotten flesh at night, in the cold, under open sky passes on the curse. */
    static void eaten(class_3222 player, class_1799 stack) {
        // Any other item, or a player who is already the Wendigo, leaves at once, before the level
        // and gamerule lookups.
        if (!stack.method_31574(class_1802.field_8511) || Wendigo.has(player)) {
            return;
        }
        class_1937 level = player.method_37908();
        // Unlike bitten(), nothing here checks for another power. curse() refuses only when the
        // player already has the Wendigo power or someone else holds its claim.
        if (level.method_8450().method_8355(CANNIBAL_CURSE)
                && level.method_23886() && WendigoPassives.cold(player)
                && level.method_8311(player.method_24515())) {
            curse(player, "You ate the flesh of men in the frozen woods. The curse of the Wendigo takes you.");
        }
    }

    /** The curse halves all healing. */
    @SubscribeEvent
    public static void heal(LivingHealEvent event) {
        // The amount is multiplied rather than cancelled, so a heal of 4 becomes 2, and a heal of
        // 1 becomes 0.5.
        if (event.getEntity().method_6059(CURSE.get())) {
            event.setAmount(event.getAmount() * 0.5f);
        }
    }

    /** Overworld nights only: every 400 ticks a Wendigo may rise near a
     *  player camping in the cold. */
    @SubscribeEvent
    public static void spawn(TickEvent.LevelTickEvent event) {
        // Only the END phase of the overworld level passes. Other phases, other level types and
        // other dimensions return here.
        if (!(event.phase == TickEvent.Phase.END && event.level instanceof class_3218 level
                && level.method_27983() == class_1937.field_25179)) {
            return;
        }
        // A counter of 12000 passes (12000 % 400 == 0), while 12001 returns. The cheap modulo test
        // runs before the gamerule and night checks.
        if (level.method_8510() % 400 != 0 || !level.method_8450().method_8355(SPAWNS)
                || !level.method_23886()) {
            return;
        }
        // One difficulty value turns spawning off entirely, whatever the gamerule says.
        if (level.method_8407() == class_1267.field_5801) {
            return;
        }
        // At most one player is tried per qualifying tick. The first player who passes the roll,
        // the campfire scan and the 160-block check ends the method after their tries, whether or
        // not a spot was found, so players later in the list get no chance that tick.
        for (class_3222 p : level.method_18456()) {
            if (p.method_7325() || p.method_7337() || Wendigo.has(p)
                    || !WendigoPassives.cold(p)) {
                continue;
            }
            // One chance in ten, only near a lit campfire, and only with no
            // other Wendigo within 160 blocks.
            if (level.field_9229.method_43048(10) != 0 || !campfire(level, p.method_24515())
                    || !level.method_18467(WendigoBeast.class,
                            p.method_5829().method_1014(160)).isEmpty()) {
                continue;
            }
            // Up to twelve random spots on a ring around the player: d is 26 plus up to 10, so
            // each spot lies 26 to 36 blocks away horizontally.
            for (int t = 0; t < 12; t++) {
                double a = level.field_9229.method_43058() * Math.PI * 2;
                double d = 26 + level.field_9229.method_43058() * 10;
                // For example, a player at x=100.4, z=-50.2 with a=0 and d=30 gives
                // x=floor(130.4)=130 and z=floor(-50.2)=-51. Math.floor keeps negative coordinates
                // rounding down, where a plain cast would round them toward zero.
                int x = (int) Math.floor(p.method_23317() + Math.cos(a) * d);
                int z = (int) Math.floor(p.method_23321() + Math.sin(a) * d);
                int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
                class_2338 ground = new class_2338(x, y, z);
                // A spot is rejected if it is more than 12 blocks above or below the player, if
                // the block beneath fails method_51367, or if the light of the named type exceeds
                // 6 there. Rejection draws the next try.
                if (Math.abs(y - p.method_23318()) > 12
                        || !level.method_8320(ground.method_10074()).method_51367()
                        || level.method_8314(class_1944.field_9282, ground) > 6) {
                    continue;
                }
                WendigoBeast beast = BEAST.get().method_5883(level);
                // A failed creation aborts the whole attempt instead of trying another spot.
                if (beast == null) {
                    return;
                }
                // Adding 0.5 centres the beast in the block. The yaw is a random float scaled by
                // 360.
                beast.method_5808(x + 0.5, y, z + 0.5, level.field_9229.method_43057() * 360f, 0f);
                // Only when this check passes is the beast initialised, told to stalk p and added
                // to the level. Otherwise the loop moves on to the next try.
                if (level.method_17892(beast)) {
                    beast.method_5943(level, level.method_8404(ground),
                            class_3730.field_16467, null, null);
                    beast.stalk(p);
                    level.method_8649(beast);
                    return;
                }
            }
            return;
        }
    }

    /** Whether a lit campfire lies within 12 blocks horizontally and 3 vertically. */
    static boolean campfire(net.minecraft.class_3218 level, class_2338 origin) {
        // One mutable cursor is reused across all 25 × 25 × 7 = 4375 positions. The scan returns
        // on the first match, so the worst case is a full scan when no campfire is found.
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                for (int dy = -3; dy <= 3; dy++) {
                    cursor.method_10103(origin.method_10263() + dx, origin.method_10264() + dy,
                            origin.method_10260() + dz);
                    class_2680 state = level.method_8320(cursor);
                    // The tag test runs first, so the boolean property is read only from blocks in
                    // that tag.
                    if (state.method_26164(class_3481.field_23799)
                            && state.method_11654(class_3922.field_17352)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private WendigoOrigin() {}

    /** The Wendigo's heart: eating it passes on the curse. */
    static final class Heart extends class_1792 {
        /**
         * The overrides below return fixed values and ignore the stack. A use time of 48 ticks
         * sets how long eating the heart takes.
         */
        Heart(class_1792.class_1793 props) {
            super(props);
        }

        @Override
        public class_1839 method_7853(class_1799 stack) {
            return class_1839.field_8950;
        }

        @Override
        public int method_7881(class_1799 stack) {
            return 48;
        }

        @Override
        public boolean method_7886(class_1799 stack) {
            return false;
        }

        @Override
        public void method_7851(class_1799 stack, class_1937 level, List<class_2561> info, class_1836 flag) {
            info.add(class_2561.method_43470("Torn from the chest of the Wendigo. Still cold, still beating.")
                    .method_27692(class_124.field_1080));
            info.add(class_2561.method_43470("Eat it and the curse is yours.")
                    .method_27692(class_124.field_1079));
        }

        @Override
        public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 entity) {
            // A non-player that finishes eating gets only the base behaviour, with no sound and no
            // curse.
            if (entity instanceof class_3222 player) {
                level.method_8396(null, player.method_24515(),
                        WendigoSounds.CHEW.get(), class_3419.field_15248,
                        1.2f, 0.8f);
                // Refused: the heart is still eaten, but no curse follows.
                if (refusal(player) != null) {
                    // refusal() is evaluated a second time here to build the message, and the base
                    // eating result is still returned, so the heart is consumed.
                    player.method_7353(class_2561.method_43470(refusal(player))
                            .method_27692(class_124.field_1080), true);
                    return super.method_7861(stack, level, entity);
                }
                // The base finish-use runs before curse(), and its returned stack is what the
                // player is left holding.
                class_1799 remainder = super.method_7861(stack, level, entity);
                curse(player, "You ate the heart of the Wendigo. Its hunger is yours now.");
                return remainder;
            }
            return super.method_7861(stack, level, entity);
        }
    }

    /** Keeps a cursed non-beast freezing and hungry, once a second. */
    public static final class Curse extends class_1291 {
        Curse() {
            super(class_4081.field_18272, 0xCFE0EE);
        }

        @Override
        public boolean method_5552(int duration, int amplifier) {
            // The effect ticks only when the remaining duration is a multiple of 20. For example,
            // 100, 80 and 60 act, while 99 and 81 do not.
            return duration % 20 == 0;
        }

        @Override
        public void method_5572(class_1309 entity, int amplifier) {
            // Client-side levels and beasts return early, so only the server changes frozen ticks
            // and the beast itself is exempt.
            if (entity.method_37908().field_9236 || Wendigo.beast(entity)) {
                return;
            }
            // Each second, frozen ticks are raised to 20 past full freeze (method_32315() + 20). The
            // max keeps a larger existing value, so freezing never drops here.
            entity.method_32317(Math.max(entity.method_32312(), entity.method_32315() + 20));
            // The 40-tick effect at amplifier 1 is renewed every 20 ticks, so it never runs out
            // while the curse lasts. The three false flags are passed unchanged.
            entity.method_6092(new class_1293(class_1294.field_5903, 40, 1, false, false, false));
        }
    }
}
