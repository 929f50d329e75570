package com.talvevik.abom;

import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.entity.living.LivingKnockBackEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

/**
 * Owns the Blonsky-to-Abomination change: its timing, the movement lock
 * while it runs, the growth and scale curves, and sync to other players.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AbomForm {
    /**
     * Forward ages are scaled by SPEED, so DURATION 110 passes after about 79 real ticks; reverts
     * count real ticks.
     */
    public static final int DURATION = 110;
    public static final int REVERT = 64;
    public static final float SPEED = 1.4f;
    public static final float ROAR_AFTER = 50.0f;
    public static final int AGONY = 20;
    public static final int SPINE = 22;
    public static final int MORPH = 40;
    public static final int MORPH_END = 82;
    public static final int RISE = 84;
    public static final int ROAR = 92;
    /**
     * Every SPIKES tick lies between SPINE and MORPH.
     */
    public static final int[] SPIKES = {22, 25, 28, 31, 33, 35, 37};

    static final UUID LOCK = UUID.fromString("a1b0c3d4-7e6f-4a2b-9c1d-0e2f3a4b5c61");
    /**
     * Weak keys let a departed player's state be collected. The synchronized wrapper only makes
     * single calls atomic; get-then-put sequences are not.
     */
    static final Map<class_1657, AbomForm.State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    public static final float BOSS = 1.2820513f;

    /** Returns the transformation state for the player. */
    public static AbomForm.State state(class_1657 player) {
        return STATES.get(player);
    }

    /** Returns the age of the running change; forward changes run faster than reverts. */
    public static float age(class_1657 player, float partial) {
        AbomForm.State state = STATES.get(player);
        if (state == null) return 100000.0f;
        float t = ((float) (player.method_37908().method_8510() - state.start) + partial);
        return state.reverting ? t : t * SPEED;
    }

    /** Returns whether reverting. */
    public static boolean reverting(class_1657 player) {
        AbomForm.State state = STATES.get(player);
        return state != null && state.reverting;
    }

    /** Returns whether changing. */
    public static boolean changing(class_1657 player) {
        AbomForm.State state = STATES.get(player);
        if (state == null) return false;
        // Thresholds are in scaled age, so a forward change ends at 110 and a revert at 64.
        return age(player, 0.0f) < (state.reverting ? REVERT : DURATION);
    }

    /** Returns whether complete. */
    public static boolean complete(class_1657 player) {
        AbomForm.State state = STATES.get(player);
        // With no state this counts as complete. A revert in progress is never complete.
        return state == null || (!state.reverting && age(player, 0.0f) >= (float) DURATION);
    }

    /**
     * Hermite smoothstep: clamped 0 below edge0 and 1 at or above edge1, with 0.5 at the midpoint.
     */
    public static float smooth(float x, float edge0, float edge1) {
        float t = class_3532.method_15363((x - edge0) / (edge1 - edge0), 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * The transformation amount (0..1), computed from the age. Without a
     * running change it follows the form flag. A forward change blends a
     * 0.92 share of one smooth curve with a 0.08 share of an earlier one;
     * a revert falls off along a single curve.
     */
    public static float growth(class_1657 player, float partial) {
        AbomForm.State state = STATES.get(player);
        if (state == null) return Abom.flagged(player) ? 1.0f : 0.0f;
        float t = age(player, partial);
        if (state.reverting) return 1.0f - smooth(t, 6.0f, 46.0f);
        // Example at age 40: the late curve gives about 0.051 times 0.92, or 0.047. The early
        // curve is already 1, adding 0.08, for about 0.127 in total. From age 78 the result is 1.
        return smooth(t, 34.0f, 78.0f) * 0.92f + 0.08f * smooth(t, 22.0f, 40.0f);
    }

    /**
     * The visual size multiplier: up to 1.25 with the pure growth, and
     * non-player entities are additionally drawn at {@link #BOSS} size.
     */
    public static float scale(class_1309 living, float partial) {
        // A player tops out at 1.25. Any other living entity reaches BOSS times 1.25, about 1.60.
        return (living instanceof class_1657 ? 1.0f : BOSS) * (1.0f + 0.25f * AbomMoves.pureGrowth(living, partial));
    }

    static void set(class_1657 player, AbomForm.State state) {
        if (state == null) STATES.remove(player);
        else STATES.put(player, state);
        // Dimensions depend on growth, so every state change refreshes them.
        player.method_18382();
    }

    public static void receive(class_1657 player, AbomForm.Sync sync) {
        // A clear packet drops the state and its start is ignored. Otherwise the sender's start
        // tick is reused, so both sides compute the same age from world time.
        if (sync.clear()) set(player, null);
        else set(player, new AbomForm.State(sync.start(), sync.reverting()));
    }

    static void send(class_3222 player, AbomForm.Sync sync) {
        AbomNet.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), sync);
    }

    /** Switches between the two forms unless a change is running. */
    public static void toggle(class_3222 player) {
        if (changing(player)) return;
        if (Abom.flagged(player)) revert(player);
        else begin(player);
    }

    /** Starts transforming. */
    public static void begin(class_3222 player) {
        // A change cannot restart while one runs, so start ticks are never overwritten mid-change.
        if (!Abom.has(player) || changing(player) || player.method_7325()
                || !player.method_5805()) return;
        long now = player.method_37908().method_8510();
        set(player, new State(now, false));
        send(player, new Sync(player.method_5628(), now, false, false));
        // The form flag turns on at the start of a forward change, so the flag alone does not mean
        // the change is complete.
        ZemoBakiAPI.setFlag(player, Abom.POWER, "form", true);
        AbomMoves.transformed(player);
    }

    /** Begins reversing back to Blonsky. */
    public static void revert(class_3222 player) {
        if (!Abom.flagged(player) || changing(player)) return;
        // Moves are shut down before the revert state exists. The form flag stays on until tick
        // sees the revert finish.
        AbomMoves.shutdown(player);
        long now = player.method_37908().method_8510();
        set(player, new State(now, true));
        send(player, new Sync(player.method_5628(), now, true, false));
    }

    /** Applies the state immediately. */
    public static void instant(class_3222 player, boolean abom) {
        ZemoBakiAPI.setFlag(player, Abom.POWER, "form", abom);
        if (!abom) AbomMoves.shutdown(player);
        set(player, null);
        // The zero start is ignored because clear is set.
        send(player, new Sync(player.method_5628(), 0L, false, true));
        lock(player, false);
    }

    static void lock(class_1657 player, boolean on) {
        class_1324 attr = player.method_5996(class_5134.field_23719);
        if (attr == null) return;
        boolean present = attr.method_6199(LOCK) != null;
        // The modifier is added only when absent, so calling this every tick never stacks a second
        // copy with the same UUID.
        if (on && !present) attr.method_26835(new class_1322(LOCK, "Abomination transformation", -1.0,
                class_1322.class_1323.field_6331));
        if (!on && present) attr.method_6200(LOCK);
    }

    /** Advances the transformation each tick. */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        class_1657 player = event.player;
        State state = STATES.get(player);
        // Recompute the growth on both sides and refresh the dimensions only
        // when it actually moved.
        if (state != null) {
            // A fresh State holds growth -1, so the first tick always refreshes dimensions.
            float growth = growth(player, 0.0f);
            if (Math.abs(growth - state.growth) > 0.0001) {
                state.growth = growth;
                player.method_18382();
            }
        }
        // Everything below runs server-side only.
        if (player.method_37908().field_9236) return;
        boolean changing = state != null && changing(player);
        lock(player, changing);
        if (changing) {
            player.method_5728(false);
            player.field_6017 = 0.0f;
            // Horizontal motion is zeroed and only downward vertical motion is kept, so the player
            // can fall but not rise. Fall distance is cleared each tick.
            player.method_18800(0.0, Math.min(player.method_18798().field_1351, 0.0), 0.0);
        }
        // A finished revert switches the form flag off.
        if (state != null && state.reverting && !changing(player) && Abom.flagged(player)) {
            ZemoBakiAPI.setFlag((class_3222)player, Abom.POWER, "form", false);
        }
        // The state outlives the change by 40 ticks after a revert and 60 after a forward change,
        // so complete() still sees a finished forward state.
        if (state != null && age(player, 0.0f) > (float) (state.reverting ? REVERT + 40 : DURATION + 60)) {
            set(player, null);
        }
    }

    /**
     * Drops a state that has run well past its change; safe to call
     * repeatedly and sends nothing.
     */
    public static void expire(class_1657 player) {
        State state = STATES.get(player);
        // Margins are wider than tick's, so tick normally drops the state first.
        if (state != null && age(player, 0.0f) > (float) (state.reverting ? REVERT + 60 : DURATION + 80)) {
            set(player, null);
        }
    }

    /** Cancels jump motion during the change. */
    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof class_1657 player && changing(player)) {
            player.method_18800(0.0, 0.0, 0.0);
        }
    }

    /** Reduces incoming damage during the change. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof class_1657 player && changing(player)) {
            event.setAmount(event.getAmount() * 0.25f);
        }
    }

    /** Suppresses knockback during the change. */
    @SubscribeEvent
    public static void knock(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof class_1657 player && changing(player)) {
            event.setCanceled(true);
        }
    }

    /** Syncs the state to a starting tracker. */
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof class_3222 watcher)
                || !(event.getTarget() instanceof class_1657 target)) return;
        State state = STATES.get(target);
        if (state != null) {
            // A late tracker receives the original start tick, so its view joins the change at the
            // same age.
            AbomNet.NET.send(PacketDistributor.PLAYER.with(() -> watcher),
                    new AbomForm.Sync(target.method_5628(), state.start, state.reverting, false));
        }
    }

    static void reset(PlayerEvent event) {
        if (!(event.getEntity() instanceof class_3222 player)) return;
        // The state is removed here without a clear packet being sent.
        STATES.remove(player);
        // The flag is touched only if the player still holds the power.
        if (ZemoBakiAPI.has(player, Abom.POWER) && Abom.flagged(player)) ZemoBakiAPI.setFlag(player, Abom.POWER, "form", false);
        lock(player, false);
        player.method_18382();
    }

    /** Logging in resets the player to the base form. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        reset(event);
    }

    /** Respawning fully resets the player, so the state goes with them. */
    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        reset(event);
    }

    /** Changing dimension mid-change snaps straight to the target form. */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof class_3222 player && changing(player)) {
            // A forward change lands in the form and a revert lands out of it.
            instant(player, !reverting(player));
        }
    }

    /** Tracks one active form change. */
    public static final class State {
        public final long start;
        public final boolean reverting;
        /**
         * -1 is outside the 0..1 growth range, so the first comparison always differs.
         */
        float growth = -1.0f;

        State(long start, boolean reverting) {
            this.start = start;
            this.reverting = reverting;
        }
    }

    /**
     * When clear is set, start and reverting carry no meaning.
     */
    public record Sync(int entity, long start, boolean reverting, boolean clear) {
    }

    private AbomForm() {
    }
}
