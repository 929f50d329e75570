/*
 * Runs the timed Red Hulk rise and return for each player, keyed in STATES by the player object
 * with the game tick at which the morph began and whether it runs back to human form. Every timing
 * query (morphing, returning, age, locked, growth) derives elapsed ticks from that start through
 * raw, so server and clients agree as long as they hold the same start tick. The server sets state
 * in start, clears it in clear, and sends Sync packets to the player and everyone tracking them.
 * Clients apply those packets through receive. tick drives the speed hold, the movement freeze,
 * the sound cues and the final clear.
 */
package com.talvevik.redhulk;

import com.talvevik.TalveVik;
import com.talvevik.Transformation;
import com.talvevik.abom.AbomSounds;
import com.talvevik.amadeus.Amadeus;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * The timed transformation into the Red Hulk and back. The server keeps the clock, holds the player still
 * while the morph is locked, plays its sounds and tells tracking clients when a morph starts or ends.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class RedMorph {

    /**
     * Both sides report protocol "1" and accept only "1", so a peer with any other version string
     * is refused.
     */
    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
            new class_2960("talvevik", "red_morph"), () -> "1", "1"::equals, "1"::equals);

    /** Timings in ticks. */
    public static final int RISE = 120;
    /**
     * LOCK counts from the start of a rise; locked ends a return 12 ticks earlier, at tick 84.
     */
    public static final int LOCK = 96;
    public static final int RETURN = 90;
    /**
     * ROAR at tick 86 of a rise falls after tick 84, inside the last 36 ticks that motionAge
     * stretches.
     */
    public static final int ROAR = 86;

    /** Id of the modifier that cancels movement speed while the morph is locked. */
    static final UUID HOLD = UUID.fromString("4c1f7f0e-8d2b-4a6e-9b3c-5e7a1d2f6b90");

    /** Server-to-client update of a player's morph: its start tick and direction, or that it was cleared. */
    public record Sync(int entity, long start, boolean back, boolean clear) {
    }

    /**
     * Weak keys let an entry go once its player object is no longer referenced elsewhere; the
     * synchronized wrapper guards each single map call.
     */
    static final Map<class_1657, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Last growth seen per player, so dimensions are only refreshed when it changes. */
    static final Map<class_1657, Float> GROWN = Collections.synchronizedMap(new WeakHashMap<>());

    /** Handles sync packets on the client; does nothing until replaced. */
    public static Consumer<Sync> clientSync = sync -> {
    };

    public static void register() {
        NET.messageBuilder(Sync.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((sync, buf) -> {
                    // Fields are written in exactly the order the decoder reads them back, so
                    // adding a field means changing both lambdas together.
                    buf.method_10804(sync.entity());
                    buf.writeLong(sync.start());
                    buf.writeBoolean(sync.back());
                    buf.writeBoolean(sync.clear());
                })
                .decoder(buf -> new Sync(buf.method_10816(), buf.readLong(),
                        buf.readBoolean(), buf.readBoolean()))
                .consumerMainThread((sync, ctx) -> {
                    // Delegates to whatever clientSync holds at the moment the packet arrives, so
                    // replacing the hook takes effect for later packets.
                    clientSync.accept(sync);
                    ctx.get().setPacketHandled(true);
                })
                .add();
    }

    /**
     * Mirrors start and clear on the receiving side; the start tick is the server's, compared
     * later against this player's own world clock in raw, and method_18382 is called so the new
     * state is picked up at once.
     */
    public static void receive(class_1657 player, Sync sync) {
        if (sync.clear()) {
            STATES.remove(player);
        } else {
            STATES.put(player, new State(sync.start(), sync.back()));
        }
        player.method_18382();
    }

    /**
     * Elapsed ticks since the morph began plus the partial tick, floored at 0; for example a start
     * of 1000 seen at tick 1030 with partial 0.5 gives 30.5, while a missing state gives -1.
     */
    static float raw(class_1657 player, float partial) {
        State state = STATES.get(player);
        if (state == null) {
            return -1;
        }
        long now = player.method_37908().method_8510();
        return Math.max(0, now - state.start() + partial);
    }

    public static boolean morphing(class_1657 player) {
        State state = STATES.get(player);
        if (state == null) {
            return false;
        }
        float now = raw(player, 0);
        // A return counts as running for 90 ticks, a rise for 120.
        return state.back() ? now < RETURN : now < RISE;
    }

    /** True while a return to human form is running. */
    public static boolean returning(class_1657 player) {
        State state = STATES.get(player);
        return state != null && state.back() && raw(player, 0) < RETURN;
    }

    /** Ticks into a rise, -1 minus the ticks into a return, or 1000 when no morph is running. */
    public static float age(class_1657 player, float partial) {
        // Rise ages are positive and return ages are negative, so one float can tell callers both
        // direction and progress.
        State state = STATES.get(player);
        if (state == null) {
            return 1000;
        }
        float now = raw(player, partial);
        if (state.back()) {
            // Example: 30 ticks into a return gives -31, and 95 ticks gives 1000.
            return now >= RETURN ? 1000 : -1 - now;
        }
        return now >= RISE ? 1000 : now;
    }

    /**
     * Maps a rise age to animation time: the first 84 ticks stay as they are and the last 36 are stretched
     * over 76. Anything outside a running rise gives -1.
     */
    public static float motionAge(float age) {
        if (age < 0 || age >= 1000) {
            return -1;
        }
        // Up to tick 84 animation time equals the age.
        if (age <= RISE - 36) {
            return age;
        }
        // Past tick 84 each tick counts 76/36 of a tick: age 102 gives 84 + 18 * 76 / 36 = 122,
        // and age 120 would reach 160.
        return RISE - 36 + (age - (RISE - 36)) * 76 / 36;
    }

    public static boolean locked(class_1657 player) {
        State state = STATES.get(player);
        if (state == null) {
            return false;
        }
        float now = raw(player, 0);
        // A rise holds the player for 96 ticks, a return for 84.
        return state.back() ? now < LOCK - 12 : now < LOCK;
    }

    /** Body scale during a morph: 1 with no morph, 0 once a return has finished. */
    public static float growth(class_1657 player) {
        State state = STATES.get(player);
        if (state == null) {
            return 1;
        }
        float age = age(player, 0);
        if (age >= 1000) {
            // A finished return reports 0 rather than 1; between ticks 90 and 94 of a return the
            // state is still present, so growth stays 0 until tick clears it.
            return state.back() ? 0 : 1;
        }
        // Return ages reach bodyGrowth as negative numbers, so that method receives both
        // directions.
        return Transformation.bodyGrowth(age);
    }

    static void send(class_3222 player, Sync sync) {
        // Goes to the player and every client tracking them, matching the audience the tracking
        // handler fills in later.
        NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), sync);
    }

    public static void start(class_3222 player, boolean back) {
        // The start tick sent to clients is the server's game time, which raw on each side
        // measures against.
        long now = player.method_37908().method_8510();
        STATES.put(player, new State(now, back));
        player.method_18382();
        send(player, new Sync(player.method_5628(), now, back, false));
        hold(player, true);
    }

    public static void clear(class_3222 player) {
        // Returns early when no morph is stored, so repeated calls send no extra packets.
        if (STATES.remove(player) == null) {
            return;
        }
        player.method_18382();
        send(player, new Sync(player.method_5628(), 0, false, true));
        hold(player, false);
    }

    /**
     * Adds the modifier only when absent and removes it only when present, so tick can call this
     * every tick without stacking it.
     */
    static void hold(class_1657 player, boolean on) {
        class_1324 attribute = player.method_5996(class_5134.field_23719);
        if (attribute == null) {
            return;
        }
        boolean held = attribute.method_6199(HOLD) != null;
        if (on && !held) {
            attribute.method_26835(new class_1322(HOLD, "Red Hulk transformation", -1,
                    class_1322.class_1323.field_6331));
        }
        if (!on && held) {
            attribute.method_6200(HOLD);
        }
    }

    static void sound(class_3222 player, class_3414 event, float volume, float pitch) {
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                event, class_3419.field_15248, volume, pitch);
    }

    static boolean crossed(float last, float now, float moment) {
        return last < moment && now >= moment;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the START phase runs, so each tick is handled once.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        class_1657 player = event.player;
        State state = STATES.get(player);
        if (state == null) {
            // Dropping the growth mark here makes the next morph refresh on its first tick, since
            // mark will be null.
            GROWN.remove(player);
            return;
        }

        float grown = growth(player);
        Float mark = GROWN.put(player, grown);
        // Refreshes on the first tick of a morph and whenever growth moves by more than 0.0001.
        if (mark == null || Math.abs(mark - grown) > 0.0001) {
            player.method_18382();
        }

        // Everything below is server-only: clients get just the growth tracking above.
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }

        // the speed hold follows the lock every tick
        boolean locked = locked(player);
        hold(player, locked);
        if (locked) {
            player.method_5728(false);
            player.field_6017 = 0.0f;
            // stop horizontal and upward motion; a fall keeps going
            class_243 momentum = player.method_18798();
            player.method_18800(0.0, Math.min(momentum.field_1351, 0.0), 0.0);
        }

        // Each cue fires when its moment lies in (now - 1, now], so at now = 86 with last = 85 the
        // ROAR cue fires once.
        float now = raw(player, 0);
        float last = now - 1;
        // When Amadeus.hulk reports true, a rise plays only the roar, at pitch 1.0, and a return
        // plays nothing.
        if (Amadeus.hulk(player)) {
            if (!state.back() && crossed(last, now, ROAR)) {
                sound(serverPlayer, TalveVik.ROAR.get(), 1.8f, 1.0f);
            }
        } else if (state.back()) {
            // changing back
            if (crossed(last, now, 2)) {
                sound(serverPlayer, class_3417.field_15102, 1.1f, 0.5f);
                sound(serverPlayer, class_3417.field_14726, 1.1f, 0.6f);
            }
            // Pitch falls 0.004 per tick of the beat's moment, for example a beat at tick 50 plays
            // at 1.15 - 0.2 = 0.95.
            for (float beat : Transformation.BEATS) {
                if (crossed(last, now, beat)) {
                    sound(serverPlayer, AbomSounds.HEART.get(), 1.1f, 1.15f - beat * 0.004f);
                }
            }
            if (crossed(last, now, RETURN - 32)) {
                sound(serverPlayer, class_3417.field_14726, 1.0f, 0.9f);
            }
        } else {
            // rising: each heartbeat louder and higher than the last
            for (int beat = 0; beat < Transformation.BEATS.length; beat++) {
                // Beat index 0 plays the heart at volume 1.2 and pitch 0.85; index 3 plays it at
                // 1.5 and 0.94.
                if (crossed(last, now, Transformation.BEATS[beat])) {
                    sound(serverPlayer, AbomSounds.HEART.get(), 1.2f + beat * 0.1f, 0.85f + beat * 0.03f);
                    sound(serverPlayer, class_3417.field_15102, 0.5f + beat * 0.12f, 0.55f + beat * 0.05f);
                }
            }
            if (crossed(last, now, 1)) {
                sound(serverPlayer, class_3417.field_14726, 1.0f, 0.7f);
            }
            if (crossed(last, now, 12)) {
                sound(serverPlayer, AbomSounds.PAIN.get(), 1.1f, 1.2f);
            }
            if (crossed(last, now, 62)) {
                sound(serverPlayer, AbomSounds.GROWL.get(), 1.4f, 0.75f);
            }
            if (crossed(last, now, ROAR)) {
                sound(serverPlayer, TalveVik.ROAR.get(), 1.8f, 0.78f);
                sound(serverPlayer, class_3417.field_15152, 0.6f, 0.5f);
            }
        }

        // morph finished: drop the state and the hold
        if (state.back() ? now >= 94 : now >= RISE) {
            // A return is cleared at tick 94, four ticks after returning turns false at 90; a rise
            // is cleared at 120.
            clear(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Only a server player starting to track another player is handled.
        if (!(event.getEntity() instanceof class_3222 viewer)
                || !(event.getTarget() instanceof class_1657 target)) {
            return;
        }
        State state = STATES.get(target);
        if (state != null) {
            // Sends the original start tick, so a late viewer joins the morph at its current point
            // rather than restarting it.
            NET.send(PacketDistributor.PLAYER.with(() -> viewer), new Sync(target.method_5628(),
                    state.start(), state.back(), false));
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes state and hold without sending a clear packet to tracking clients.
        STATES.remove(event.getEntity());
        hold(event.getEntity(), false);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        // As on logout, state and hold go without a clear packet, so the respawned player starts
        // unmorphed and free to move.
        STATES.remove(event.getEntity());
        hold(event.getEntity(), false);
    }

    private RedMorph() {
    }

    record State(long start, boolean back) {
    }
}
