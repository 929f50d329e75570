/*
 * Registers the gamma bomb item, the bomb and fallout entity types, four sounds and three
 * client-bound packet types, and runs the server side of a gamma exposure. detonate exposes the
 * triggering player, hands the blast to Nuke, and sends a stage-1 cinematic to other players
 * within WITNESS_RADIUS. expose stores a Sequence in the shared SEQUENCES map, keyed by player
 * UUID, and sends that player a stage-0 cinematic. While that entry exists, the player's attack
 * and fall events are cancelled and fall distance is zeroed every tick. The player tick handler
 * pushes the player at PUSH_AT and ends the sequence at CINEMATIC, giving radiation and a message
 * when nothing was awakened. Logout, dimension change and server stop drop entries so none outlive
 * the session.
 */
package com.talvevik.origin;

import com.talvevik.GammaAwakening;
import com.talvevik.GammaBlock;
import com.talvevik.HulkLife;
import com.talvevik.TalveVik;
import com.talvevik.PowerClaims;
import com.zemobaki.forgeport.event.BuildCreativeModeTabContentsEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.network.simple.SimpleChannel;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2743;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class GammaOrigin {

    static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "talvevik");
    static final DeferredRegister<class_1299<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    static final DeferredRegister<class_3414> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");

    /**
     * Single-stack item; like the other registry suppliers here, it runs when ITEMS is registered
     * on the bus in register, not when this class loads.
     */
    public static final RegistryObject<class_1792> ITEM = ITEMS.register("gamma_bomb", () ->
            new GammaBombItem(new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904)
                    .method_24359()));
    /**
     * The bomb's hitbox is 1.3 wide and 1.25 tall; the fallout type below uses a 0.5 cube and
     * sends tracking updates every 40 ticks instead of every 2.
     */
    public static final RegistryObject<class_1299<GammaBombEntity>> BOMB = ENTITIES.register("gamma_bomb", () ->
            class_1299.class_1300.<GammaBombEntity>method_5903(GammaBombEntity::new, class_1311.field_17715)
                    .method_17687(1.3F, 1.25F).method_27299(16).method_27300(2).method_19947()
                    .method_5905("talvevik:gamma_bomb"));
    public static final RegistryObject<class_1299<Fallout>> FALLOUT = ENTITIES.register("gamma_fallout", () ->
            class_1299.class_1300.<Fallout>method_5903(Fallout::new, class_1311.field_17715)
                    .method_17687(0.5F, 0.5F).method_27299(16).method_27300(40).method_19947()
                    .method_5905("talvevik:gamma_fallout"));

    /**
     * Each sound event id equals its registry path, because sound() builds both from the same
     * name.
     */
    public static final RegistryObject<class_3414> BEEP = sound("gamma_bomb_beep");
    public static final RegistryObject<class_3414> ARM = sound("gamma_bomb_arm");
    public static final RegistryObject<class_3414> SIREN = sound("gamma_bomb_siren");
    public static final RegistryObject<class_3414> TINNITUS = sound("gamma_tinnitus");

    public static final class_5321<class_8110> DAMAGE = class_5321.method_29179(class_7924.field_42534,
            new class_2960("talvevik", "gamma_bomb"));

    public static final int KILL_RADIUS = 56;
    public static final int EXPOSE_RADIUS = 40;
    public static final int WITNESS_RADIUS = 160;
    public static final int CINEMATIC = 232;
    /**
     * Both directions accept only the protocol string "1", so a peer reporting any other version
     * is refused by the channel.
     */
    public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(
            new class_2960("talvevik", "origin"), () -> "1", version -> "1".equals(version),
            version -> "1".equals(version));

    /* Handlers for the client-bound packets; no-ops until replaced. */
    public static Consumer<Cinematic> clientCinematic = message -> { };
    public static Consumer<Blast> clientBlast = message -> { };
    public static Consumer<Ragdoll> clientRagdoll = message -> { };

    /**
     * stage 0 goes to the exposed player and stage 1 to witnesses; detonate always sends awaken as
     * false, and only expose can send it true.
     */
    public record Cinematic(int stage, double x, double y, double z, boolean awaken) { }

    public record Blast(double x, double y, double z, long start) { }

    /**
     * entity is the network entity id, duration is in ticks, and facing is the yaw in degrees
     * computed by blow.
     */
    public record Ragdoll(int entity, int duration, float facing) { }

    static RegistryObject<class_3414> sound(String name) {
        return SOUNDS.register(name, () -> class_3414.method_47908(
                new class_2960("talvevik", name)));
    }

    /**
     * Takes the mod event bus and also registers NukeBlocks' registers, so callers need only this
     * one call.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
        SOUNDS.register(bus);
        NukeBlocks.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == class_7706.field_41060) event.method_45421(ITEM.get());
        });
        // The discriminators are fixed as 0 Cinematic, 1 Blast and 2 Ragdoll whatever the builder
        // order; each encoder writes fields in exactly the order its decoder reads them, so
        // changing one side alone corrupts the packet.
        NET.messageBuilder(Blast.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> { buf.writeDouble(message.x); buf.writeDouble(message.y);
                    buf.writeDouble(message.z); buf.writeLong(message.start); })
                .decoder(buf -> new Blast(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readLong()))
                .consumerMainThread((message, context) -> { clientBlast.accept(message); context.get().setPacketHandled(true); })
                .add();
        NET.messageBuilder(Cinematic.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> { buf.method_10804(message.stage); buf.writeDouble(message.x);
                    buf.writeDouble(message.y); buf.writeDouble(message.z); buf.writeBoolean(message.awaken); })
                .decoder(buf -> new Cinematic(buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean()))
                .consumerMainThread((message, context) -> { clientCinematic.accept(message); context.get().setPacketHandled(true); })
                .add();
        NET.messageBuilder(Ragdoll.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> { buf.method_10804(message.entity); buf.method_10804(message.duration); buf.writeFloat(message.facing); })
                .decoder(buf -> new Ragdoll(buf.method_10816(), buf.method_10816(), buf.readFloat()))
                .consumerMainThread((message, context) -> { clientRagdoll.accept(message); context.get().setPacketHandled(true); })
                .add();
    }

    /* Knocks the player away from the blast horizontally and tells the clients to ragdoll him. */
    public static final int PUSH_AT = 6;
    /**
     * The ragdoll lasts STAND + 12 = 226 ticks and the awakening is prepared with STAND + 30 =
     * 244, both longer than the 232-tick CINEMATIC.
     */
    public static final int STAND = 214;

    static void blow(class_3222 player, class_243 origin) {
        // Horizontal offset from the blast to the player; y is zeroed so the push is sideways, and
        // lift is added separately below.
        class_243 away = player.method_19538().method_1020(origin).method_18805(1D, 0D, 1D);
        // A squared length under 0.01 means the player is within 0.1 blocks of the origin, where
        // normalizing gives no usable direction, so the push goes opposite the player's facing.
        if (away.method_1027() < 0.01D) away = class_243.method_1030(0F, player.method_36454()).method_1021(-1D);
        else away = away.method_1029();
        // Yaw for the ragdoll: away (0,0,1) gives atan2(0,1) = 0, plus 180 = 180; away (1,0,0)
        // gives -90, plus 180 = 90.
        float facing = (float) (Math.atan2(-away.field_1352, away.field_1350) * 180D / Math.PI) + 180F;
        // Dismounts first so the push moves the player rather than a vehicle.
        player.method_5848();
        // Velocity is 0.85 along the unit direction plus 0.62 upward, so away (1,0,0) gives (0.85,
        // 0.62, 0).
        player.method_18799(away.method_1021(0.85D).method_1031(0D, 0.62D, 0D));
        // Flags the velocity as changed and sends it straight to the player's own connection so
        // the knockback shows at once.
        player.field_6037 = true;
        player.field_13987.method_14364(new class_2743(player));
        // Both the player and everyone tracking them receive the ragdoll.
        NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new Ragdoll(player.method_5628(), STAND + 12, facing));
    }

    /**
     * Shared server-side state holding one Sequence per exposed player; protectedNow only checks
     * that an entry is present.
     */
    static final Map<UUID, Sequence> SEQUENCES = new HashMap<>();

    public static boolean protectedNow(class_1657 player) {
        return SEQUENCES.containsKey(player.method_5667());
    }

    /**
     * Resolves DAMAGE through the level's damage-type registry; direct is the immediate source and
     * cause is the entity credited.
     */
    static class_1282 damage(class_3218 level, class_1297 direct, class_1297 cause) {
        return new class_1282(level.method_30349().method_30530(class_7924.field_42534)
                .method_40290(DAMAGE), direct, cause);
    }

    public static void detonate(class_3218 level, class_243 center, class_3222 player, class_1297 cause) {
        // The blast point sits 0.8 above center; exposure and cinematics use it, while
        // Nuke.detonate receives the raw center.
        class_243 bomb = center.method_1031(0D, 0.8D, 0D);
        // Exposure runs before Nuke.detonate, so the player already has a SEQUENCES entry and
        // attacked cancels any attack on them during the blast.
        if (player != null) expose(player, bomb, GammaBlock.claim(player));
        Nuke.detonate(level, center, player, cause);
        // A witness farther than 160 blocks in straight-line distance from the blast point gets no
        // cinematic.
        for (class_3222 witness : level.method_18456()) {
            if (witness == player) continue;
            if (witness.method_19538().method_1022(bomb) > WITNESS_RADIUS) continue;
            NET.send(PacketDistributor.PLAYER.with(() -> witness),
                    new Cinematic(1, bomb.field_1352, bomb.field_1351, bomb.field_1350, false));
        }
    }

    public static boolean expose(class_3222 player, class_243 bomb, GammaBlock.Claim claim) {
        boolean awaken = GammaBlock.award(player, claim);
        if (awaken) GammaAwakening.prepare(player, STAND + 30);
        // Counts the exposures; readers only ask whether it is above 0.
        player.getPersistentData().method_10569("HulkGammaExposure", player.getPersistentData().method_10550("HulkGammaExposure") + 1);
        // put replaces any running entry, so a second exposure restarts the timer at elapsed 0 and
        // the push happens again.
        SEQUENCES.put(player.method_5667(), new Sequence(player.method_37908().method_8510(), bomb, awaken));
        // Zeroed here and again on every tick, so the knockback flight builds up no fall distance.
        player.field_6017 = 0F;
        NET.send(PacketDistributor.PLAYER.with(() -> player),
                new Cinematic(0, bomb.field_1352, bomb.field_1351, bomb.field_1350, awaken));
        return awaken;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the end phase of server-side player ticks is handled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) return;
        Sequence sequence = SEQUENCES.get(player.method_5667());
        if (sequence == null) return;
        player.field_6017 = 0F;
        // Counts game ticks since expose: start 1000 and now 1006 give 6, which triggers the push.
        long elapsed = player.method_37908().method_8510() - sequence.start;
        if (elapsed == PUSH_AT) blow(player, sequence.bomb);
        // The sequence continues while 0 <= elapsed < 232; a negative elapsed, meaning game time
        // is below start, ends it at once.
        if (elapsed < CINEMATIC && elapsed >= 0) return;
        // Removing the entry first makes everything below run once per sequence.
        SEQUENCES.remove(player.method_5667());
        GammaAwakening.award(player, "gamma/exposed");
        if (!sequence.awaken) {
            player.method_6092(new class_1293(TalveVik.RADIATION.get(), 200, 0, false, true, true));
            // A non-null owner means someone else holds POWER against this player; when it is
            // null, or HulkLife.owns is true, the generic message is shown instead of naming the
            // owner.
            PowerClaims.Owner owner = PowerClaims.blocker(player, TalveVik.POWER);
            if (owner == null || HulkLife.owns(player)) {
                player.method_43496(class_2561.method_43470(
                    "The gamma burns through you... but finds nothing left to awaken.")
                    .method_27692(class_124.field_1060));
            } else {
                player.method_43496(class_2561.method_43470(
                    "The gamma burns through you... but it finds no monster to wake. ")
                    .method_10852(PowerClaims.taken(owner, TalveVik.POWER))
                    .method_27692(class_124.field_1060));
            }
        }
    }

    /**
     * Highest priority cancels the attack before lower-priority listeners handle it, so the player
     * takes no attack for the whole cinematic window.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attacked(LivingAttackEvent event) {
        if (event.getEntity() instanceof class_3222 player && protectedNow(player)) event.setCanceled(true);
    }

    /**
     * Cancelling falls adds to the zeroed fall distance, covering any landing during the sequence.
     */
    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        if (event.getEntity() instanceof class_3222 player && protectedNow(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        SEQUENCES.remove(event.getEntity().method_5667());
    }

    /**
     * A dimension change aborts the sequence the same way, so none of the tick-based outcomes
     * follow.
     */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        SEQUENCES.remove(event.getEntity().method_5667());
    }

    /**
     * The map is static, so it is cleared here to keep entries from carrying into a later server
     * in the same process.
     */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { SEQUENCES.clear(); }

    private GammaOrigin() { }

    /**
     * start is the game time of expose, bomb is the blast point that sets the push direction, and
     * awaken is the result of GammaBlock.award.
     */
    record Sequence(long start, class_243 bomb, boolean awaken) { }
}
