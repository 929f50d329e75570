/*
 * Holds at most one running gesture per server player in ACTIVE, keyed by UUID, and mirrors it to
 * clients as Sync packets. play stores the gesture and sends it to trackers and to the player. The
 * end-of-tick handler clears it once its duration has passed or the player's state no longer
 * allows it, and clear sends a kind-0 Sync so clients stop the pose. Players who start tracking
 * later get the stored Sync, while non-player entities only get a one-off packet with no server
 * record. register must run before any send, and each decoded Sync goes to the replaceable receive
 * consumer.
 */
package com.talvevik;

import com.talvevik.amadeus.Amadeus;
import com.talvevik.redhulk.RedHulk;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityLeaveLevelEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.server.ServerLifecycleHooks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Body gestures played on Hulk players and other entities, synced to tracking clients.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkGestures {
  public static final int LAND = 1, OBSERVE = 2, FLOWER = 3, SIT = 4, CATCH = 5, DEFLECT = 6, THROW = 7,
      FURY = 8, WAVE = 9, SHRUG = 10;
  public static final int CHEST = 11, POUND = 12, LAUGH = 13, POINT = 14;

  public static final int NAP = 15, EAT = 16, PET = 17, FLEX = 18, DANCE = 19, STRETCH = 20, STARS = 21;

  /** Red Hulk gestures. */
  public static final int R_TRANSFORM = 22, R_CHARGE = 23, R_SLAM = 24, R_BEAM = 25, R_SEAR = 26,
      R_ORDER = 27, R_VENT = 28, R_ROAR = 29, R_PUNCH = 30, R_KNUCKLES = 31, R_PUFF = 32,
      R_FIST = 33, R_WINDUP = 34, R_THUNDER = 35, R_HAMMER = 36, R_SMASH = 37, R_RUSH = 38,
      R_POUND = 39, R_BURST = 40, R_GUARD = 41, R_RELEASE = 42, R_SIPHON = 43, R_STORM = 44,
      R_COSMIC = 45, R_COLLAPSE = 46, R_OVERLOAD = 47, R_OVERFLOW = 48, R_FLOAT = 49,
      R_DISCHARGE = 50, R_GRAB = 51, R_REDIRECT = 52;

  public static final int HOIST = 53;

  /** Gestures that only move the upper body. */
  public static boolean upper(int g) {
    // The ranges are inclusive: WAVE to POINT covers ids 9 to 14, and R_KNUCKLES to R_FIST covers
    // 31 to 33.
    return g == 59 || g == 61 || g == HOIST
        || (g >= WAVE && g <= POINT)
        || g == R_BEAM || g == R_ORDER || g == R_PUNCH || g == R_CHARGE
        || (g >= R_KNUCKLES && g <= R_FIST)
        || g == R_GUARD || g == R_RUSH;
}

  /** Whether the player currently has a Hulk body that can play gestures. */
  public static boolean bodied(class_1657 player) { return TalveVik.active(player) && Transformation.ready(player)
      || RedHulk.form(player) || Amadeus.hulk(player); }

  /** Gestures where Hulk sits or lies down. */
  public static boolean seated(int g) { return g == SIT || g == NAP || g == EAT || g == STARS; }

  /** Quiet gestures that break as soon as Hulk moves, resists or leaves the calm mode. */
  static boolean calm(int g) { return g >= OBSERVE && g <= SIT || g == NAP || g == EAT || g == PET || g == STARS; }

  /** Plays a gesture on any living entity; players are also tracked server-side. */
  public static void play(class_1309 who, int g, float intens, int life) {
    // Server players go to the tracking overload. Other entities get no ACTIVE entry, so nothing
    // expires them on the server and late trackers never see the gesture. Their start comes from
    // the same server clock the encoder reads, so the elapsed time sent is about zero.
    if (who instanceof class_3222 real) play(real, g, intens, life);
    else
      Combat.NET.send(
          PacketDistributor.TRACKING_ENTITY.with(() -> who),
          new Sync(
              who.method_5628(), g, ((class_3218) who.method_37908()).method_8503().method_30002().method_8510(), life, intens
          )
      );
  }

  public static void play(class_3222 who, int g, float intens, int life) {
    Sync pose = new Sync(who.method_5628(), g, HulkLife.clock(who), life, intens);
    // Replaces any gesture already stored for this player.
    ACTIVE.put(who.method_5667(), pose);
    Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> who), pose);
  }

  public static void stop(class_3222 who) { clear(who); }

  static void clear(class_3222 who) {
    // The kind-0 reset goes out only when a gesture was actually stored, so repeated clears send
    // nothing.
    if (ACTIVE.remove(who.method_5667()) != null)
      Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> who), new Sync(who.method_5628(), 0, 0L, 0, 0F));
  }

  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent event) {
    // Runs once per tick, in the END phase, for server players only.
    if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 who)) return;
    Sync pose = ACTIVE.get(who.method_5667());
    if (pose == null) return;
    boolean held = calm(pose.kind);
    // && binds tighter than ||, so leap charging ends every gesture but LAND, and the mode,
    // resisting, forward and safety checks apply only to calm gestures. Example: start 100 with
    // duration 40 ends at clock 140.
    if (HulkLife.clock(who) - pose.start >= pose.duration || !who.method_5805() || !bodied(who)
        || MoveLoadout.busy(who) || HulkLeap.charging(who) && pose.kind != LAND
        || WallParkour.attached(who)
        || held && (HulkLife.mode(who) != 3 || HulkLife.obtain(who).resisting || HulkLife.obtain(who).forward > 0F
            || !HulkCharacter.safe(who)))
      clear(who);
  }

  @SubscribeEvent
  public static void track(PlayerEvent.StartTracking event) {
    // ACTIVE holds only players, so non-player targets have nothing to resend.
    if (!(event.getEntity() instanceof class_3222 watcher) || !(event.getTarget() instanceof class_1657 target)) return;
    Sync pose = ACTIVE.get(target.method_5667());
    if (pose != null) Combat.NET.send(PacketDistributor.PLAYER.with(() -> watcher), pose);
  }

  /**
   * Logging out drops the entry without a packet.
   */
  @SubscribeEvent public static void leave(PlayerEvent.PlayerLoggedOutEvent event) { ACTIVE.remove(event.getEntity().method_5667()); }
  @SubscribeEvent
  public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
    // Unlike logout, a dimension change sends the reset so clients drop the pose.
    if (event.getEntity() instanceof class_3222 who) clear(who);
  }

  @SubscribeEvent
  public static void removed(EntityLeaveLevelEvent event) {
    if (event.getLevel().method_8608() || !(event.getEntity() instanceof class_1657 gone)) return;
    Sync pose = ACTIVE.get(gone.method_5667());
    // An entry whose network id differs from the leaving entity is kept, so a gesture recorded for
    // a newer entity of the same player survives a late leave event of the old one.
    if (pose != null && pose.entity == gone.method_5628()) ACTIVE.remove(gone.method_5667());
  }

  /**
   * ACTIVE is static, so it is emptied when the server stops.
   */
  @SubscribeEvent public static void stopped(ServerStoppedEvent event) { ACTIVE.clear(); }

  public static void register() {
    Combat.NET.messageBuilder(Sync.class, 27, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((sync, buf) -> {
          buf.method_10804(sync.entity);
          buf.method_10804(sync.kind);
          // The elapsed ticks are sent instead of the start; the decoder stores them negated.
          MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
          // With no running server, now equals start and the elapsed time written is 0.
          long now = server == null ? sync.start : server.method_30002().method_8510();
          // Elapsed time is clamped to 0..1048576; start 1000 read at now 1030 writes 30, which
          // the decoder turns into start -30.
          buf.method_10791(Math.max(0L, Math.min(1048576L, now - sync.start)));
          buf.method_10804(sync.duration);
          buf.writeFloat(sync.strength);
        })
        .decoder(buf -> new Sync(buf.method_10816(), buf.method_10816(), -buf.method_10792(),
            buf.method_10816(), buf.readFloat()))
        .consumerMainThread((sync, ctx) -> {
          // Runs on the main thread, then marks the packet handled.
          receive.accept(sync);
          ctx.get().setPacketHandled(true);
        })
        .add();
  }

  /**
   * entity is the network id and kind the gesture id, with 0 meaning none; duration is in ticks
   * and strength is the intensity. start is a server tick on the server but the negated elapsed
   * ticks after decoding.
   */
  public record Sync(
      int entity,
      int kind,
      long start,
      int duration,
      float strength
  ) {}

  /** The gesture each player is currently playing. */
  static final Map<UUID, Sync> ACTIVE = new HashMap<>();
  /** Handler for incoming gesture syncs. */
  public static Consumer<Sync> receive = sync -> {};
}
