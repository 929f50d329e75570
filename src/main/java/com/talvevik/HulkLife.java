/*
 * Keeps a per-player life-cycle state for holders of TalveVik.POWER, moving each player between
 * NORMAL, REGEN, BERSERK and FREE modes and tracking rage, control, look and movement, and
 * collision size. The server advances this state once per clock tick in the player tick handler,
 * changes it on damage, death and takeover, persists parts of it in the player's persistent data
 * and streams it to clients as Snapshot packets. Clients feed received snapshots to the receive
 * hook and then apply. The shared STATES map is the single source of that state and is emptied per
 * side on logout, level exit, cloning, client clear and server stop.
 */
package com.talvevik;

import com.zemobaki.core.api.Power;
import com.zemobaki.core.api.ZemoBakiAPI;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityLeaveLevelEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkEvent;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4048;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkLife {
    public static final int NORMAL = 0;
    public static final int REGEN = 1;
    public static final int BERSERK = 2;
    public static final int FREE = 3;
    /**
     * Length of the REGEN phase in ticks; the tick handler returns the player to NORMAL once age
     * reaches it.
     */
    public static final int REGEN_TICKS = 360;
    /**
     * 20 * 60 * 5 = 6000 ticks that must pass after a revive before death can start another REGEN.
     */
    public static final int REVIVE_COOLDOWN = 20 * 60 * 5;

    /**
     * Keyed by identity, so client and server player objects for the same person get separate
     * entries. Iterating this synchronized map must hold its lock, which is why clearClient and
     * stopped synchronize on it.
     */
    private static final Map<class_1657, State> STATES =
            Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Called on the main thread for every Snapshot the client receives; the default does nothing
     * until something assigns a handler.
     */
    public static Consumer<Snapshot> receive = snapshot -> {};

    public static final float MOVE_DAMAGE = 1.5F;

    /**
     * Last Snapshot sent for each player UUID, compared in tick to avoid resending an unchanged
     * snapshot.
     */
    static final Map<UUID, Snapshot> SENT = new ConcurrentHashMap<>();

    public static final float LETHAL = 1E06F;

    /**
     * Registers message id 4 for server-to-client Snapshots and id 5 for client-to-server Resist
     * input on Combat.NET; must run before any send.
     */
    public static void register() {
        // The encoder writes the fields in the same order the decoder reads them; reordering
        // either side alone corrupts every later field. mode goes out as a byte and is read back
        // unsigned, so only 0 to 255 survives.
        Combat.NET.messageBuilder(Snapshot.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((Snapshot snapshot, class_2540 buf) -> {
                    buf.method_10804(snapshot.entity);
                    buf.writeFloat(snapshot.rage);
                    buf.writeByte(snapshot.mode);
                    buf.method_10804(snapshot.age);
                    buf.writeFloat(snapshot.control);
                    buf.method_10804(snapshot.cooldown);
                    buf.writeFloat(snapshot.yaw);
                    buf.writeFloat(snapshot.pitch);
                    buf.writeFloat(snapshot.forward);
                    buf.writeBoolean(snapshot.jump);
                    buf.writeFloat(snapshot.collisionSize);
                    buf.writeFloat(snapshot.alert);
                    buf.writeFloat(snapshot.strafe);
                })
                .decoder(buf -> new Snapshot(buf.method_10816(), buf.readFloat(), buf.readUnsignedByte(),
                        buf.method_10816(), buf.readFloat(), buf.method_10816(), buf.readFloat(),
                        buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readFloat(), buf.readFloat(),
                        buf.readFloat()))
                .consumerMainThread((Snapshot snapshot, Supplier<NetworkEvent.Context> context) -> {
                    receive.accept(snapshot);
                    context.get().setPacketHandled(true);
                })
                .add();
        Combat.NET.messageBuilder(Resist.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder((Resist resist, class_2540 buf) -> buf.writeBoolean(resist.held))
                .decoder(buf -> new Resist(buf.readBoolean()))
                .consumerMainThread((Resist resist, Supplier<NetworkEvent.Context> context) -> {
                    // A null sender is ignored; the packet is still marked handled below.
                    class_3222 sender = context.get().getSender();
                    if (sender != null) {
                        State state = STATES.get(sender);
                        // Resist input only counts while the player is BERSERK or FREE, and stamps
                        // lastInput so tick can expire a held button that stops being resent.
                        if (state != null && (state.mode == BERSERK || state.mode == FREE)) {
                            state.resisting = resist.held;
                            state.lastInput = clock(sender);
                        }
                    }
                    context.get().setPacketHandled(true);
                })
                .add();
    }

    /**
     * Gives the tick counter used for every cooldown, lastCombat and lastInput comparison;
     * class_3222 players read it through field_13995, others through their own level.
     */
    static long clock(class_1657 player) {
        return player instanceof class_3222 sp ? sp.field_13995.method_30002().method_8510()
                : player.method_37908().method_8510();
    }

    /**
     * Writes the state under the HulkLife keys that obtain reads back. FREE is stored as NORMAL,
     * so a player restored from this data never starts in FREE; cooldown is an absolute clock
     * value.
     */
    static void save(class_1657 player, State state) {
        class_2487 data = player.getPersistentData();
        data.method_10544("HulkReviveReady", state.cooldown);
        data.method_10569("HulkLifeMode", state.mode == FREE ? NORMAL : state.mode);
        data.method_10569("HulkLifeAge", state.age);
        data.method_10548("HulkLifeRage", state.rage);
        data.method_10548("HulkLifeControl", state.control);
        data.method_10556("HulkLifeWild", state.wild);
    }

    /**
     * Mutable per-player state; server code changes it in tick and the event handlers, clients
     * overwrite the snapshot fields in apply.
     */
    public static class State {
        public float rage;
        public float control;
        public float yaw;
        public float pitch;
        public float forward;
        public float strafe;
        public float alert;
        public boolean jump;
        public int mode;
        public int age;
        /**
         * Absolute clock tick at which the next revive becomes available.
         */
        long cooldown;
        /**
         * Starts at -1000 so a fresh state counts as long out of combat and nextRage does not
         * raise rage on the first tick.
         */
        long lastCombat = -1000;
        /**
         * Starts at -1000 so resisting is cleared on the first BERSERK tick unless a Resist packet
         * arrives.
         */
        long lastInput = -1000;
        /**
         * Clock tick last processed by tick; Long.MIN_VALUE never matches a real clock value, so
         * the first call always runs.
         */
        long lastTick = Long.MIN_VALUE;
        public boolean resisting;
        public boolean wild;
        /**
         * Collision scale currently applied; only changed by updateCollisionSize on the server and
         * by apply on clients.
         */
        float size = 1.0F;
        BerserkBrain brain;
        boolean rescue;
        int rescueQuiet;
        HulkFreeRoam roam;
    }

    /**
     * Wire form of State; cooldown is sent as remaining ticks rather than an absolute clock value.
     */
    public record Snapshot(int entity, float rage, int mode, int age, float control,
                           int cooldown, float yaw, float pitch, float forward,
                           boolean jump, float collisionSize, float alert,
                           float strafe) {}

    public record Resist(boolean held) {}

    public static boolean owns(class_1657 player) {
        return ZemoBakiAPI.has(player, TalveVik.POWER);
    }

    /**
     * True only for owners whose active power, on a class_3222, is TalveVik.POWER or unset; other
     * player types only need to own it.
     */
    public static boolean hasPower(class_1657 player) {
        if (!owns(player)) return false;
        if (player instanceof class_3222 sp) {
            Power power = ZemoBakiAPI.power(sp);
            return power == null || power.id.equals(TalveVik.POWER);
        }
        return true;
    }

    static void setForm(class_1657 player, boolean active) {
        // Refuses to turn the form off while ShoulderBash is casting, method_5805 is true and the
        // player is in NORMAL.
        if (!active && ShoulderBash.casting(player) && player.method_5805() && mode(player) == NORMAL) return;
        if (player instanceof class_3222 sp && owns(sp))
            ZemoBakiAPI.setFlag(sp, TalveVik.POWER, "form", active);
    }

    public static boolean canSense(class_1657 player, class_1309 target) {
        return HulkSenses.canSense(player, target);
    }

    public static State state(class_1657 player) {
        return STATES.get(player);
    }

    /**
     * Returns the existing state or builds one from persistent data. Cooldown is always read, but
     * mode, wild, age, rage and control are only loaded when field_9236 is false; otherwise those
     * stay at their defaults until a snapshot arrives.
     */
    static State obtain(class_1657 player) {
        return STATES.computeIfAbsent(player, p -> {
            State state = new State();
            state.cooldown = p.getPersistentData().method_10537("HulkReviveReady");
            if (!p.method_37908().field_9236) {
                class_2487 data = p.getPersistentData();
                state.mode = data.method_10550("HulkLifeMode");
                state.wild = data.method_10577("HulkLifeWild");
                state.age = data.method_10550("HulkLifeAge");
                state.rage = data.method_10583("HulkLifeRage");
                state.control = data.method_10583("HulkLifeControl");
            }
            return state;
        });
    }

    /**
     * Any entity that is not a class_1657 or has no state counts as NORMAL.
     */
    public static int mode(class_1309 entity) {
        State state = entity instanceof class_1657 player ? STATES.get(player) : null;
        return state == null ? NORMAL : state.mode;
    }

    public static boolean regenerating(class_1657 player) {
        return mode(player) == REGEN;
    }

    public static boolean berserk(class_1657 player) {
        return mode(player) == BERSERK;
    }

    public static boolean autonomous(class_1657 player) {
        return berserk(player) || mode(player) == FREE;
    }

    /**
     * Green movement effects start at rage 50; 49.9 gives false.
     */
    public static boolean greenMoveEffects(float rage) {
        return rage >= 50.0F;
    }

    public static boolean greenMoveEffects(class_1657 player) {
        return TalveVik.active(player)
                && (WorldBreaker.active(player) || greenMoveEffects(rage(player)));
    }

    public static float rage(class_1657 player) {
        State state = STATES.get(player);
        return state == null ? 0.0F : state.rage;
    }

    /**
     * Inside 80 ticks of combat, or in berserk, rage rises 0.04 per call up to 100; after 200
     * ticks it falls 0.0125 down to 0; from 81 to 200 it holds. Rising from 0 to 100 takes 2500
     * calls, falling back takes 8000.
     */
    static float nextRage(float rage, long afterCombat, boolean berserk) {
        if (afterCombat <= 80 || berserk) return Math.min(100.0F, rage + 0.04F);
        return afterCombat > 200 ? Math.max(0.0F, rage - 0.0125F) : rage;
    }

    /**
     * With no WorldBreaker weight the second argument carries the value, so rage 50 gives 1 + 0.18
     * * 0.5 = 1.09 and rage 100 gives 1.18; WorldBreaker weight pulls it toward 1.8.
     */
    public static float scale(class_1657 player) {
        return class_3532.method_16439(WorldBreaker.weight(player, 0.0F),
                1.0F + 0.18F * rage(player) / 100.0F, 1.8F);
    }

    public static float collisionScale(class_1657 player) {
        State state = state(player);
        return state == null ? 1.0F : state.size;
    }

    /**
     * Applies scale to the collision box only when it differs from state.size by at least 1.0E-4.
     */
    static void updateCollisionSize(class_1657 player, State state) {
        float scale = scale(player);
        if (Math.abs(scale - state.size) < 1.0E-4F) return;
        // The current box already carries state.size, so scaling it by the ratio yields the box at
        // the new scale; moving from 1.0 to 1.18 gives factor 1.18.
        float factor = scale / state.size;
        class_4048 dimensions = player.method_18377(player.method_18376());
        // Shrinking is always accepted; growing is tested with method_8587 on the candidate box
        // adjusted by 1.0E-6, and a blocked growth leaves size unchanged so the next tick tries
        // again.
        class_238 box = class_4048.method_18384(dimensions.field_18067 * factor,
                dimensions.field_18068 * factor).method_30757(player.method_19538());
        // Growing only happens when the larger box has room
        if (scale <= state.size || player.method_37908().method_8587(player, box.method_1011(1.0E-6D)))
            state.size = scale;
        else return;
        // Position is captured before method_18382 and restored if it moved by more than 1.0E-7,
        // so resizing never shifts the player.
        class_243 position = player.method_19538();
        player.method_18382();
        if (player.method_19538().method_1025(position) > 1.0E-7D)
            player.method_5814(position.field_1352, position.field_1351, position.field_1350);
    }

    /**
     * Base melee damage 12, scaled up to double at full rage; rage 50 gives 18.
     */
    public static float damage(class_1657 player) {
        return 12.0F * (1.0F + rage(player) / 100.0F);
    }

    /**
     * Base slam damage 16, scaled up to double at full rage; rage 100 gives 32.
     */
    public static float slamDamage(class_1657 player) {
        return 16.0F * (1.0F + rage(player) / 100.0F);
    }

    /**
     * Sets rage to 100 and starts a combat window only when the player holds the power, is active
     * and Transformation is ready; returns whether it happened. The state is saved and synced at
     * once rather than waiting for the tick cadence.
     */
    static boolean fillRage(class_3222 player) {
        if (hasPower(player) && TalveVik.active(player) && Transformation.ready(player)) {
            State state = obtain(player);
            state.rage = 100.0F;
            state.lastCombat = clock(player);
            save(player, state);
            sync(player, state);
            return true;
        }
        return false;
    }

    static void sync(class_3222 player, State state) {
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                snapshot(player, state));
    }

    /**
     * Remaining cooldown is cooldown minus now, floored at 0 and cast to int, so a receiver with a
     * different clock can rebase it in apply.
     */
    static Snapshot snapshot(class_1657 player, State state) {
        return new Snapshot(player.method_5628(), state.rage, state.mode, state.age, state.control,
                (int) Math.max(0, state.cooldown - clock(player)), state.yaw, state.pitch,
                state.forward, state.jump, state.size, state.alert, state.strafe);
    }

    /**
     * Copies a received snapshot into the local state and reacts to transitions. Entering BERSERK
     * or FREE refreshes the transformation for 160 and the form; entering or leaving REGEN
     * refreshes the form; a size change of more than 1.0E-4 calls method_18382.
     */
    public static void apply(class_1657 player, Snapshot snapshot) {
        State state = obtain(player);
        int previous = state.mode;
        float previousSize = state.size;
        state.size = snapshot.collisionSize;
        state.rage = snapshot.rage;
        state.mode = snapshot.mode;
        state.age = snapshot.age;
        state.control = snapshot.control;
        // Rebuilds an absolute cooldown from the remaining ticks on the local clock.
        state.cooldown = clock(player) + snapshot.cooldown;
        state.alert = snapshot.alert;
        state.yaw = snapshot.yaw;
        state.pitch = snapshot.pitch;
        state.forward = snapshot.forward;
        state.strafe = snapshot.strafe;
        state.jump = snapshot.jump;
        if (previous != BERSERK && state.mode == BERSERK
                || previous != FREE && state.mode == FREE) {
            Transformation.sync(player, 160);
            Combat.updateForm(player);
        }
        if (previous == REGEN && state.mode != REGEN
                || previous != REGEN && state.mode == REGEN) Combat.updateForm(player);
        if (Math.abs(previousSize - state.size) > 1.0E-4D) player.method_18382();
    }

    /**
     * A player starting to track another gets that player's current snapshot at once instead of
     * waiting for the next periodic send; players without state send nothing.
     */
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof class_3222 watcher
                && event.getTarget() instanceof class_1657 target
                && state(target) != null)
            Combat.NET.send(PacketDistributor.PLAYER.with(() -> watcher), snapshot(target, state(target)));
    }

    /**
     * Runs at LOWEST priority so it sees the amount left by other handlers. Both the hit player
     * and the attacking player get lastCombat stamped, which is what keeps rage rising in
     * nextRage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damageEvent(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0F) return;
        if (event.getEntity() instanceof class_3222 player
                && hasPower(player) && TalveVik.active(player)) {
            obtain(player).lastCombat = clock(player);
            // Reduces incoming damage by up to 20% at full rage; 10 damage at rage 100 becomes 8.
            event.setAmount(event.getAmount() * (1.0F - 0.2F * rage(player) / 100.0F));
        }
        if (event.getSource().method_5529() instanceof class_3222 player
                && hasPower(player) && TalveVik.active(player))
            obtain(player).lastCombat = clock(player);
    }

    /**
     * Intercepts deaths of power holders. In REGEN the death is cancelled and method_6033 gets 1.
     * An active player with the cooldown elapsed starts a REGEN phase; an inactive player is taken
     * over into BERSERK unless GammaInhibitor lets them die. Returning early lets the death go
     * ahead.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof class_3222 player) || !hasPower(player)) return;
        State state = obtain(player);
        if (state.mode == REGEN) {
            event.setCanceled(true);
            player.method_6033(1.0F);
            return;
        }
        if (TalveVik.active(player)) {
            // While the revive cooldown is running the death proceeds normally.
            if (clock(player) < state.cooldown) return;
            state.mode = REGEN;
            state.age = 0;
            state.rage = 0;
            state.control = 0;
            state.brain = null;
            // Cooldown is written straight to persistent data so it survives even if save never
            // runs for this state.
            state.cooldown = clock(player) + REVIVE_COOLDOWN;
            player.getPersistentData().method_10544("HulkReviveReady", state.cooldown);
            setForm(player, false);
            Transformation.remove(player);
            player.method_18799(class_243.field_1353);
            player.method_5646();
            player.method_37908().method_8396(null, player.method_24515(),
                    class_3417.field_14877, class_3419.field_15248, 0.8F, 0.7F);
        } else {
            // When GammaInhibitor allows the death, nothing is cancelled and the state is left
            // untouched.
            if (GammaInhibitor.letsDie(player)) return;
            player.method_6033(Math.max(1.0F, player.method_6063()));
            // Berserk always starts with at least 35 rage.
            state.rage = Math.max(35.0F, state.rage);
            takeOver(player, state);
            if (event.getSource().method_5529() instanceof class_1309 enemy) {
                HulkPersonality.remember(player, enemy, 30.0F);
                player.method_6015(enemy);
                // The killer becomes the brain target only if BerserkBrain.visible agrees and
                // takeOver created a brain; takeOver can return early and leave brain unset.
                if (BerserkBrain.visible(player, enemy) && state.brain != null) state.brain.target = enemy;
            }
        }
        event.setCanceled(true);
        // REGEN resumes with 1 via method_6033, a takeover with the value of method_6063.
        player.method_6033(state.mode == REGEN ? 1.0F : player.method_6063());
        player.field_6213 = 0;
        player.field_6017 = 0.0F;
        player.method_5848();
        Combat.updateForm(player);
        save(player, state);
        sync(player, state);
    }

    /**
     * Switches the player into BERSERK, first stopping every active move, wall attachment and
     * gesture so none keeps running under the brain. It does nothing while GammaInhibitor.blocks
     * with 15 or while ShoulderBash is casting. wild is taken from HulkBond.low and decides later
     * how control grows and how berserk ends.
     */
    static void takeOver(class_3222 player, State state) {
        if (GammaInhibitor.blocks(player, 15)) return;
        if (ShoulderBash.casting(player)) return;
        HulkTactics.release(player); SuperPunch.stop(player); HulkLeap.stop(player); SeismicSlam.stop(player);
        GammaBomb.stop(player); HulkGestures.clear(player);
        if (WallParkour.attached(player)) WallParkour.release(player, WallParkour.state(player), 12);
        state.forward = 0; state.strafe = 0; state.jump = false; state.yaw = player.method_36454(); state.pitch = player.method_36455();
        state.roam = null; state.rescue = false; state.wild = HulkBond.low(player); state.mode = BERSERK; state.age = 0;
        // lastInput at -1000 means resisting stays off until a fresh Resist packet arrives.
        state.control = 0; state.resisting = false; state.lastInput = -1000; state.brain = new BerserkBrain();
        setForm(player, true); Transformation.sync(player, 160); Combat.updateForm(player); save(player, state); sync(player, state);
        player.method_37908().method_8396(null, player.method_24515(), TalveVik.ROAR.get(), class_3419.field_15248, 1, 1);
    }

    /**
     * Drives the state machine once per clock tick on the server: it repairs non-finite values,
     * drops state for players without the power, runs the current mode, updates rage and alert,
     * resizes, then saves every 20 ticks and considers sending every 3.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof class_3222 player)) return;
        // Non-finite values from method_6067 and method_6032 are replaced before anything below
        // reads them.
        if (!Float.isFinite(player.method_6067())) {
            player.method_6073(0.0F);
        }
        if (!Float.isFinite(player.method_6032())) {
            player.method_6033(1.0F);
            player.field_6235 = 0;
            player.field_6213 = 0;
        }
        if (InnerWorld.active(player) && !hasPower(player)) {
            InnerWorld.finish(player, false, false);
            return;
        }
        // Losing the power removes the state; method_18382 runs only if a state existed, so the
        // collision box can leave the stored scale.
        if (!hasPower(player)) {
            if (STATES.remove(player) != null) player.method_18382();
            return;
        }
        State state = obtain(player);
        long now = clock(player);
        // Ensures only one update per clock tick even when the tick event fires more than once for
        // that tick.
        if (state.lastTick == now) return;
        state.lastTick = now;
        // When InnerWorld.tick returns true it takes over the whole tick, so nothing below runs,
        // including saving and syncing.
        if (InnerWorld.tick(player, state)) return;
        // REGEN holds the player in place and plays sounds on a schedule by age, then returns to
        // NORMAL at REGEN_TICKS.
        if (state.mode == REGEN) {
            state.age++;
            player.method_6033(Math.max(1.0F, player.method_6032()));
            player.method_5646();
            player.method_18799(class_243.field_1353);
            player.field_6017 = 0;
            // Fires at ages 45, 65, 85 and so on; volume grows with age, reaching the 0.7 cap at
            // age 210.
            if (state.age >= 45 && state.age % 20 == 5)
                player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_38068, class_3419.field_15248,
                        0.35F + Math.min(0.35F, state.age / 600.0F), 0.9F);
            if (state.age >= 20 && state.age < 230 && state.age % 23 == 0)
                player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_15148, class_3419.field_15248, 0.35F,
                        0.55F + player.method_6051().method_43057() * 0.2F);
            if (state.age >= 110 && state.age < 300 && state.age % 19 == 0)
                player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_15102, class_3419.field_15248, 0.18F,
                        1.5F + player.method_6051().method_43057() * 0.3F);
            if (state.age == 90 || state.age == 175 || state.age == 262)
                player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_26980, class_3419.field_15248, 0.5F, 0.65F + state.age / 400.0F);
            if (state.age >= REGEN_TICKS) {
                state.mode = NORMAL;
                state.age = 0;
                setForm(player, false);
                player.method_6033(player.method_6063());
                player.method_7344().method_7580(20);
                Combat.updateForm(player);
            }
        } else if (state.mode == FREE) {
            HulkFreeRoam.tick(player, state);
        } else if (state.mode == BERSERK) {
            state.age++;
            // A held resist expires if no Resist packet arrived in the last 12 ticks, so clients
            // must resend while held.
            if (now - state.lastInput > 12) state.resisting = false;
            float resolve = HulkEgo.data(player).method_10583("Trust");
            // Resisting gains 0.002 during the first 20 of every 80 ticks and 0.006 otherwise,
            // raised by Trust above 50; Trust 80 turns 0.006 into 0.0078. Not resisting loses
            // 0.0025 per tick.
            float gain = state.resisting
                    ? (state.age % 80 < 20 ? 0.002F : 0.006F)
                        * (1.0F + Math.max(0.0F, resolve - 50.0F) / 100.0F) : -0.0025F;
            if (state.resisting) gain *= HulkInstinct.resistance(player, state);
            // Wild players keep only 35% of any positive gain; losses are unaffected.
            if (state.wild && gain > 0.0F) gain *= 0.35F;
            if (state.control < 1.0F)
                state.control = Math.max(0.0F, Math.min(1.0F, state.control + gain));
            if (state.brain == null) state.brain = new BerserkBrain();
            // The brain drives the player only while control is below 1, or while ShoulderBash is
            // casting.
            if (state.control < 1.0F || ShoulderBash.casting(player)) state.brain.tick(player, state);
            HulkRescue.tick(player, state);
            HulkBond.berserkTick(player, state);
            // Berserk ends at full control, or for non-wild players after 1200 ticks, but never
            // while ShoulderBash is casting. A wild exit records LetGo and turns the form off; a
            // non-wild exit keeps it on.
            if (state.control >= 1.0F || (!state.wild && state.age >= 1200)) if (!ShoulderBash.casting(player)) {
                HulkTactics.release(player); boolean wild = state.wild; if (wild) HulkEgo.data(player).method_10544("LetGo", now);
                state.mode = NORMAL; state.age = 0; state.forward = 0; state.strafe = 0; state.jump = false; state.control = 1; state.brain = null; state.wild = false; setForm(player, !wild);
            }
        }
        // Rage only changes while active, Transformation is ready and not in REGEN; a NORMAL
        // player failing that has rage reset to 0, while BERSERK and FREE keep theirs.
        if (state.mode != REGEN && TalveVik.active(player) && Transformation.ready(player)) {
            state.rage = nextRage(state.rage, now - state.lastCombat, state.mode == BERSERK);
            if ((state.mode == NORMAL || state.mode == FREE)
                    && player.field_6012 % 60 == 0 && player.method_5805())
                player.method_6025(3.0F);
            // At rage 99.9 and above, without WorldBreaker, dust particles are spawned every 8
            // ticks.
            if (state.rage >= 99.9F && !WorldBreaker.active(player) && player.field_6012 % 8 == 0) {
                player.method_51469().method_14199(
                        HulkTint.dust(player, new Vector3f(0.25F, 1.0F, 0.08F), 1.2F),
                        player.method_23317(), player.method_23318() + 1.5D, player.method_23321(), 4,
                        0.65D, 1.2D, 0.65D, 0.01D);
            }
        } else if (state.mode == NORMAL) state.rage = 0;
        // Alert targets 1 while guarding or within 100 ticks of combat, and 0 otherwise; the step
        // argument is 0.06 when the target is 1 and 0.008 when it is 0.
        float alert = TalveVik.active(player) && state.mode != REGEN
                && (now < HulkEgo.data(player).method_10537("GuardUntil") || now - state.lastCombat < 100) ? 1.0F : 0.0F;
        state.alert = class_3532.method_15348(state.alert, alert, alert > 0 ? 0.06F : 0.008F);
        HulkEgo.tick(player, state);
        updateCollisionSize(player, state);
        // age 0 marks a mode change or reset, so those ticks save and sync immediately instead of
        // waiting for the 20- and 3-tick cadence.
        if (player.field_6012 % 20 == 0 || state.age == 0) save(player, state);
        if (player.field_6012 % 3 == 0 || state.age == 0) {
            Snapshot snapshot = snapshot(player, state);
            // A snapshot is sent when age is 0, on every 40th tick, or when it differs from the
            // last one sent; record equality compares every component, so any field change
            // triggers a send.
            if (state.age == 0 || player.field_6012 % 40 == 0 || !snapshot.equals(SENT.get(player.method_5667()))) {
                SENT.put(player.method_5667(), snapshot);
                Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), snapshot);
            }
        }
    }

    /**
     * A cloned player keeps only the revive cooldown; the other HulkLife keys are deleted from the
     * new entity's data and both map entries are dropped, so the next obtain starts fresh from
     * NORMAL.
     */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        long cooldown = event.getOriginal().getPersistentData().method_10537("HulkReviveReady");
        event.getEntity().getPersistentData().method_10544("HulkReviveReady", cooldown);
        for (String key : new String[]{"HulkLifeMode", "HulkLifeAge", "HulkLifeRage",
                "HulkLifeControl", "HulkLifeWild"})
            event.getEntity().getPersistentData().method_10551(key);
        STATES.remove(event.getOriginal());
        STATES.remove(event.getEntity());
    }

    /**
     * Saves and drops the state on logout and forgets the last sent snapshot, so a returning
     * player gets a full send.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        SENT.remove(event.getEntity().method_5667());
        State state = STATES.remove(event.getEntity());
        if (state != null) save(event.getEntity(), state);
    }

    @SubscribeEvent
    public static void removed(EntityLeaveLevelEvent event) {
        // Any player leaving a level loses its map entry; only states whose level has field_9236
        // false are saved.
        if (event.getEntity() instanceof class_1657 player) {
            State state = STATES.remove(player);
            if (state != null && !player.method_37908().field_9236) save(player, state);
        }
    }

    /**
     * Drops every state whose level has field_9236 set, leaving the other entries in place.
     */
    public static void clearClient() {
        synchronized (STATES) {
            STATES.keySet().removeIf(player -> player.method_37908().field_9236);
        }
    }

    /**
     * Drops every state whose level has field_9236 unset once the server stops, so those player
     * objects are not kept in the map.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        synchronized (STATES) {
            STATES.keySet().removeIf(player -> !player.method_37908().field_9236);
        }
    }

    /**
     * Returns players in the same class_3218 level within range of entity that hold the power;
     * method_5858 is compared to range squared, so range 8 means a value of at most 64. Any other
     * level type gives an empty list.
     */
    public static List<class_3222> hulksNear(class_1297 entity, double range) {
        List<class_3222> result = new ArrayList<>(0);
        if (!(entity.method_37908() instanceof class_3218 level)) return result;
        for (class_3222 player : level.method_18456())
            if (player.method_5858(entity) <= range * range && hasPower(player)) result.add(player);
        return result;
    }
}
