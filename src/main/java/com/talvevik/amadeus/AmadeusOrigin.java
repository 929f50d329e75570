/*
 * Turns a player into the power holder in two stages: an empty injector drains a gamma source into
 * a charged injector, and holding use on the charged injector grants the power and starts a timed
 * origin sequence. The injector's use handlers call start, which records a Drain in DRAINS. The
 * player-tick handler then calls drainTick every tick until the drain completes or cancel removes
 * it. Charged checks refusal when use begins and again when it finishes, then calls grant, which
 * stamps ORIGINS so that originTick can play cues by elapsed ticks. Both maps live in memory, are
 * keyed by player UUID, and are cleared on death and logout.
 */
package com.talvevik.amadeus;

import com.talvevik.GammaAwakening;
import com.talvevik.GammaWolf;
import com.talvevik.TalveVik;
import com.talvevik.PowerClaims;
import com.talvevik.SyringeClient;
import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomSounds;
import com.talvevik.abomb.Abomb;
import com.talvevik.abomination.Abomination;
import com.talvevik.origin.NukeBlocks;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RedHulkBoss;
import com.talvevik.skill.SkillTrees;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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
import net.minecraft.class_1838;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** How a player takes in the Hulk: drain gamma into the injector, inject it, then the origin plays out. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AmadeusOrigin {

    /**
     * Both items are registered through this register, so register(bus) must hand it the event bus
     * before INJECTOR or CHARGED can be resolved with get().
     */
    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");

    /** The empty injector: use it on a gamma being or on Radioactive Waste to fill it. */
    public static final RegistryObject<class_1792> INJECTOR =
            ITEMS.register("nanite_injector", () -> new Injector(new class_1792.class_1793().method_7889(1)));

    /** The injector charged with gamma nanites: hold use to take the Hulk in. */
    public static final RegistryObject<class_1792> CHARGED =
            ITEMS.register("charged_nanite_injector",
                    () -> new Charged(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8903)));

    /** Ticks to drain a being down to a charged injector. */
    public static final int DRAIN = 40;
    /** Ticks to use the charged injector on yourself. */
    public static final int INJECT = 34;
    /** Tick of the injection at which the syringe sound plays. */
    public static final int PIERCE = 9;
    /** Ticks after the grant at which the origin move plays. */
    public static final int VEINS = 30;

    /**
     * The line spoken through AmadeusSide.speak 120 ticks into the origin.
     */
    static final String FIRST = "Hey, kid. Nice to finally meet you.";

    /**
     * Holds at most one drain per player, because both injector paths refuse to start while the
     * player's UUID is already present. Only drainTick, cancel and the death and logout handlers
     * remove entries.
     */
    static final Map<UUID, Drain> DRAINS = new HashMap<>();
    /** player -> tick the Hulk came in. */
    static final Map<UUID, Long> ORIGINS = new HashMap<>();

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    /** Who carries enough gamma for a Hulk to be there to take. */
    public static boolean donor(class_1309 e) {
        // Gamma mobs qualify by type alone. Players qualify only while TalveVik.active holds or
        // one of the listed forms is on, so a player who leaves a form mid-drain fails the recheck
        // in drainTick.
        if (e instanceof Abomination || e instanceof GammaWolf || e instanceof RedHulkBoss)
            return true;
        if (e instanceof class_1657 p)
            return TalveVik.active(p) || RedHulk.form(p) || Abom.form(p) || Abomb.form(p);
        return false;
    }

    /**
     * Checked both when a drain starts and on every drain tick, so a waste block that changes to
     * anything else cancels the drain.
     */
    static boolean waste(class_1937 level, class_2338 pos) {
        return level.method_8320(pos).method_27852(NukeBlocks.WASTE.get());
    }

    /** Why this player can't take the Hulk now, or null if they can. */
    public static String refusal(class_3222 player) {
        // The checks run in order. A player who already holds the power gets this message even if
        // PowerClaims would also block them.
        if (Amadeus.has(player))
            return "The nanites have nowhere left to go. The Hulk already lives in you.";
        // A non-null blocker is another holder of Amadeus.POWER, and its name() goes into the
        // message.
        var blocker = PowerClaims.blocker(player, Amadeus.POWER);
        if (blocker != null)
            return "The nanites reject you. " + blocker.name()
                    + " already carries Amadeus Cho's Hulk: there can only be one.";
        return null;
    }

    // ── The injector ─────────────────────────────────────────────────────

    static final class Injector extends class_1792 {
        Injector(class_1792.class_1793 p) {
            super(p);
        }

        @Override
        public class_1269 method_7847(class_1799 stack,
                class_1657 user, class_1309 target, class_1268 hand) {
            // Drains are tracked only for class_3222 users, so any other user gets an early result
            // and nothing starts.
            if (!(user instanceof class_3222 player))
                return class_1269.field_5812;
            // A second use while already draining neither restarts nor stacks the drain, so the
            // running drain keeps its deadline.
            if (DRAINS.containsKey(player.method_5667()))
                return class_1269.field_21466;
            // The target must be alive and a donor at this moment, and drainTick repeats both
            // checks on every tick.
            if (target.method_5805() && donor(target)) {
                start(player, hand, target, null);
                return class_1269.field_21466;
            }
            tell(player, "Only gamma will do: a Hulk, a Gamma Dog, the Abomination, "
                    + "Red Hulk or Radioactive Waste.", class_124.field_1080);
            return class_1269.field_5814;
        }

        @Override
        public class_1269 method_7884(class_1838 ctx) {
            // Waste is tested before the player type. Any other block returns field_5811, while a
            // waste block used by a non-server user returns field_5812.
            if (!waste(ctx.method_8045(), ctx.method_8037()))
                return class_1269.field_5811;
            if (!(ctx.method_8036() instanceof class_3222 player))
                return class_1269.field_5812;
            if (DRAINS.containsKey(player.method_5667()))
                return class_1269.field_21466;
            // Block drains pass a null target, and start and drainTick both use target == null to
            // take the block path.
            start(player, ctx.method_20287(), null, ctx.method_8037().method_10062());
            return class_1269.field_21466;
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 level, class_1657 user, class_1268 hand) {
            // The hint is only sent when level.field_9236 is false, and the held stack is returned
            // either way.
            if (!level.field_9236)
                tell(user, "Empty. Use it on a gamma being or on Radioactive Waste to fill it.",
                        class_124.field_1080);
            return class_1271.method_22430(user.method_5998(hand));
        }

        @Override
        public void method_7851(class_1799 stack, class_1937 level,
                List<class_2561> tip, class_1836 flag) {
            tip.add(class_2561.method_43470("Amadeus Cho's Bannertech nanites, built to pull gamma "
                    + "out of a body.").method_27692(class_124.field_1075));
            tip.add(class_2561.method_43470("Use it on a Hulk, a Gamma Dog, the Abomination, "
                    + "Red Hulk or Radioactive Waste to drink its gamma.")
                    .method_27692(class_124.field_1080));
        }
    }

    /**
     * Callers pass exactly one of target and block as non-null. The deadline is now + DRAIN: a
     * drain started at world tick 1000 completes once the time reaches 1040.
     */
    static void start(class_3222 player, class_1268 hand,
            class_1309 target, class_2338 block) {
        long now = player.method_37908().method_8510();
        DRAINS.put(player.method_5667(), new Drain(
                target == null ? null : target.method_5667(), block, now + DRAIN, hand));
        // Effects and sound are centred on the target's position or on the block centre.
        class_243 at = target != null ? target.method_19538() : class_243.method_24953(block);
        // For a block drain the entity id is passed as -1, whereas cancel passes -2 with duration
        // 0.
        AmadeusNet.fx(player, 50,
                target == null ? -1 : target.method_5628(), at, new class_243(1.0, player.method_5628(), 0.0), DRAIN);
        player.method_37908().method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                AmadeusSounds.SIPHON.get(), class_3419.field_15248, 1f, 0.8f);
        if (target instanceof class_3222 victim)
            tell(victim, player.method_5477().getString()
                    + "'s nanites are drinking your gamma.", class_124.field_1077);
        tell(player, "The nanites drink the gamma. Hold still.", class_124.field_1077);
    }

    /**
     * The entry is removed first, so the next tick sees no drain whatever the cause of the cancel,
     * and the injector stays empty.
     */
    static void cancel(class_3222 player, String why) {
        DRAINS.remove(player.method_5667());
        AmadeusNet.fx(player, 50, -2,
                player.method_19538(), new class_243(1.0, player.method_5628(), 0.0), 0);
        tell(player, why, class_124.field_1080);
    }

    /** A draining: what is being drunk, and when the injector is full. */
    record Drain(UUID target, class_2338 block, long until, class_1268 hand) {}

    /**
     * Runs once per tick while a Drain exists. Each guard below cancels the drain with its own
     * message, so any failed check ends it.
     */
    static void drainTick(class_3222 player, Drain drain) {
        class_3218 level = (class_3218) player.method_37908();
        long now = level.method_8510();
        // The injector must still be in the hand the drain started from, so switching items
        // cancels the drain.
        if (!player.method_5998(drain.hand()).method_31574(INJECTOR.get())) {
            cancel(player, "The link broke: keep the injector in your hand.");
            return;
        }
        class_1309 target = null;
        class_243 at;
        if (drain.target() != null) {
            // The target is looked up by UUID each tick. A target that is gone from this level,
            // has died or is no longer a donor cancels the drain.
            if (!(level.method_14190(drain.target()) instanceof class_1309 le)
                    || !le.method_5805() || !donor(le)) {
                cancel(player, "The gamma signal is gone.");
                return;
            }
            target = le;
            at = le.method_5829().method_1005();
        } else {
            if (!waste(level, drain.block())) {
                cancel(player, "The gamma signal is gone.");
                return;
            }
            at = class_243.method_24953(drain.block());
        }
        // Range is measured from the player's method_33571 position to the target's box centre or
        // to the block centre. Anything beyond 7.0 cancels the drain.
        if (at.method_1022(player.method_33571()) > 7.0) {
            cancel(player, "Too far: the link broke.");
            return;
        }
        // left counts down toward zero, and a sound plays at each multiple of 10 with rising
        // pitch. For example, left 30 gives pitch 1 + (40 − 30) × 0.01 = 1.1, and left 10 gives
        // 1.3.
        long left = drain.until() - now;
        if (left % 10 == 0 && left > 0)
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, AmadeusSounds.SIPHON.get(),
                    class_3419.field_15248, 0.6f, 1f + (DRAIN - left) * 0.01f);
        // Completion happens on the first tick where left is at most 0, so a late tick still
        // finishes the drain.
        if (left > 0) return;
        // Full: the injector is charged. The source is drained.
        DRAINS.remove(player.method_5667());
        // The stack in the drain's hand is replaced outright by a new charged injector.
        player.method_6122(drain.hand(), new class_1799(CHARGED.get()));
        level.method_43128(null, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                class_3417.field_14779, class_3419.field_15248, 0.9f, 0.6f);
        level.method_43128(null, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                AmadeusSounds.CHARGE.get(), class_3419.field_15248, 0.8f, 1.2f);
        if (target != null) {
            // Players are only weakened; other beings also take damage.
            if (target instanceof class_1657 victim) {
                // Player victims take no damage and get two effects, lasting 120 and 80 ticks,
                // both at amplifier 1.
                victim.method_6092(new class_1293(class_1294.field_5911, 120, 1, false, true, true));
                victim.method_6092(new class_1293(class_1294.field_5909, 80, 1, false, true, true));
            } else {
                // Other beings take 4 damage credited to the draining player, plus 200 ticks of
                // the first effect.
                target.method_5643(player.method_48923().method_48802(player), 4f);
                target.method_6092(new class_1293(class_1294.field_5911, 200, 1, false, true, true));
            }
        } else {
            // For a waste source, the drained block is what gets cleared, so each waste block
            // charges one injector.
            level.method_8650(drain.block(), false);
        }
        tell(player, "The injector glows green. Hold use to inject yourself.", class_124.field_1060);
        GammaAwakening.award(player, "amadeus/nanites");
    }

    // ── Charged: take the Hulk in ────────────────────────────────────────

    static final class Charged extends class_1792 {
        Charged(class_1792.class_1793 p) {
            super(p);
        }

        @Override
        public class_1839 method_7853(class_1799 stack) {
            return class_1839.field_8952;
        }

        /**
         * Use lasts INJECT (34) ticks, and method_7852 derives elapsed ticks from the remaining
         * count, which starts at this value.
         */
        @Override
        public int method_7881(class_1799 stack) {
            return INJECT;
        }

        @Override
        public boolean method_7886(class_1799 stack) {
            return false;
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 level, class_1657 user,
                class_1268 hand) {
            class_1799 stack = user.method_5998(hand);
            if (user instanceof class_3222 player) {
                // Refusal is checked before use starts, so a refused player never begins the
                // 34-tick use.
                var why = refusal(player);
                if (why != null) {
                    tell(player, why, class_124.field_1080);
                    return class_1271.method_22431(stack);
                }
                level.method_8396(null, player.method_24515(),
                        class_3417.field_15191, class_3419.field_15248, 0.8f, 1.4f);
            } else if (Amadeus.has(user)) {
                return class_1271.method_22431(stack);
            }
            user.method_6019(hand);
            return class_1271.method_22428(stack);
        }

        @Override
        public void method_7852(class_1937 level, class_1309 user, class_1799 stack, int remaining) {
            // The sounds are played only when level.field_9236 is false.
            if (level.field_9236) return;
            // remaining starts at INJECT, so t counts elapsed ticks: the syringe sound plays 9
            // ticks in (PIERCE) and the data sound 13 ticks in.
            int t = INJECT - remaining;
            if (t == PIERCE)
                level.method_43128(null, user.method_23317(), user.method_23318() + 1.0, user.method_23321(),
                        TalveVik.SYRINGE.get(), class_3419.field_15248, 0.9f, 0.85f);
            if (t == 13)
                level.method_43128(null, user.method_23317(), user.method_23318() + 1.0, user.method_23321(),
                        AmadeusSounds.DATA.get(), class_3419.field_15248, 0.6f, 1.3f);
        }

        @Override
        public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 user) {
            // Refusal is checked again at the end, so a claim made while the use was running still
            // blocks the grant. A refused or non-server user keeps the charged stack.
            if (!(user instanceof class_3222 player)) return stack;
            if (refusal(player) != null) return stack;
            grant(player);
            // Unless the player's abilities flag field_7477 is set, the charged injector is used
            // up and an empty one comes back, ready for another drain.
            return player.method_31549().field_7477 ? stack
                    : new class_1799(INJECTOR.get());
        }

        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            consumer.accept(SyringeClient.INJECT);
        }

        @Override
        public void method_7851(class_1799 stack, class_1937 level,
                List<class_2561> tip, class_1836 flag) {
            tip.add(class_2561.method_43470("Full of gamma-charged nanites. They want a new host.")
                    .method_27692(class_124.field_1060));
            tip.add(class_2561.method_43470("Hold use to inject yourself and take the Hulk in, "
                    + "like Amadeus Cho did with Bruce Banner.")
                    .method_27692(class_124.field_1080));
        }
    }

    // ── The grant ─────────────────────────────────────────────────────────

    static void grant(class_3222 player) {
        // The power is given, claimed and selected in that order. The same tick value is then
        // stored as OriginAt in the side data and in ORIGINS, which is what originTick measures
        // from.
        long now = player.method_37908().method_8510();
        ZemoBakiAPI.give(player, Amadeus.POWER);
        PowerClaims.claim(player, Amadeus.POWER);
        ZemoBakiAPI.select(player, Amadeus.POWER);
        // The brawn skill comes unlocked with the power.
        ZemoBakiAPI.setSkillBought(player, SkillTrees.AMADEUS.power(), "brawn", true);

        AmadeusSide.data(player).method_10544("OriginAt", now);
        AmadeusWrist.unlock(player, 16);
        ORIGINS.put(player.method_5667(), now);

        // The effect lasts INJECT ticks at amplifier 6, with all three boolean flags off.
        player.method_6092(new class_1293(class_1294.field_5909, INJECT, 6, false, false, false));
        AmadeusNet.fx(player, 90, player.method_19538(), class_243.field_1353, 0);
        player.method_37908().method_8396(null, player.method_24515(),
                AmadeusSounds.SIPHON.get(), class_3419.field_15248, 1f, 0.55f);
        player.method_37908().method_8396(null, player.method_24515(),
                AbomSounds.HEART.get(), class_3419.field_15248, 1f, 1f);
        GammaAwakening.award(player, "amadeus/born");
    }

    // ── The origin ────────────────────────────────────────────────────────

    static void originTick(class_3222 player, long at) {
        // t is ticks since the grant, and each cue fires on one exact value. The heartbeat volume
        // rises from 1.1 + 12 × 0.01 = 1.22 at t 12 to 1.32 at t 22.
        long t = player.method_37908().method_8510() - at;
        // The heartbeat builds.
        if (t == 12 || t == 22)
            player.method_37908().method_8396(null, player.method_24515(),
                    AbomSounds.HEART.get(), class_3419.field_15248, 1.1f + t * 0.01f, 0.95f);
        if (t == VEINS)
            AmadeusMoves.origin(player);
        if (t == 120)
            AmadeusSide.speak(player, FIRST);
        // The end test uses >= rather than ==, so the entry is always dropped once 156 ticks have
        // passed. The last message is sent with false, unlike tell, which passes true.
        if (t >= 156) {
            ORIGINS.remove(player.method_5667());
            player.method_7353(class_2561.method_43470("You are Amadeus Cho, the Totally "
                    + "Awesome Hulk. Sneak + Leap turns you back.")
                    .method_27692(class_124.field_1060), false);
        }
    }

    // ── Events ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase for class_3222 players is handled, so each drain and each origin
        // advances once per tick.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof class_3222 player)) return;
        // The drain runs before the origin on each tick, and the two are independent, so one
        // player can have both at once.
        Drain drain = DRAINS.get(player.method_5667());
        if (drain != null)
            drainTick(player, drain);
        Long at = ORIGINS.get(player.method_5667());
        if (at != null)
            originTick(player, at);
    }

    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        if (event.getEntity() instanceof class_3222 player) {
            // Death drops both in-memory entries, so a pending drain never completes and the
            // remaining origin cues never play, while the OriginAt stamp in side data is left
            // untouched.
            DRAINS.remove(player.method_5667());
            ORIGINS.remove(player.method_5667());
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout clears the same two entries by UUID.
        DRAINS.remove(event.getEntity().method_5667());
        ORIGINS.remove(event.getEntity().method_5667());
    }

    // ── Plumbing ─────────────────────────────────────────────────────────

    public static boolean injecting(class_1309 entity) {
        // True while the entity is mid-use with a charged injector in the item it is using.
        return entity.method_6115()
                && entity.method_6030().method_31574(AmadeusOrigin.CHARGED.get());
    }

    static void tell(class_1657 player, String msg, class_124 color) {
        player.method_7353(
                class_2561.method_43470(msg).method_27692(color), true);
    }

    private AmadeusOrigin() {}
}
