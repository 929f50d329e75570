/*
 * A forward shockwave ability. start checks that no other ability is busy and that the cooldown in
 * persistent data has passed, stores a Cast under the player's UUID and sends a Sync to the player
 * and to tracking clients. During each server player tick the caster is held in place. After
 * IMPACT ticks, a radius grows by SPEED per tick up to RANGE: each visible living entity inside a
 * forward cone is damaged and knocked back at most once, and glass in the cone breaks
 * nearest-first within a per-tick budget. stop removes the cast and sends a Sync with started =
 * -1.
 */
package com.talvevik;

import com.zemobaki.forgeport.common.TagHelper;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2368;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2504;
import net.minecraft.class_2506;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_6862;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class Thunderclap {

  // 0.9s charge, 2.1s cast. Contact happens on the first half of the wave.
  public static final int IMPACT = 18, DURATION = 42, COOLDOWN = 400;
  /**
   * At 2 blocks per tick after IMPACT, the radius reaches 24 at tick 30, the last tick on which
   * tick() calls affect.
   */
  public static final double RANGE = 24.0D, SPEED = 2.0D;
  static final class_6862<class_2248> GLASS = TagHelper.block(new class_2960("forge", "glass"));
  static final class_6862<class_2248> PANES = TagHelper.block(new class_2960("forge", "glass_panes"));
  /**
   * Server-side casts, one per player; entries leave through stop, clone and shutdown.
   */
  static final Map<UUID, Cast> CASTS = new HashMap<>();

  // Client mirror.
  public static Consumer<Sync> receive = sync -> {};
  /**
   * Both hooks are no-ops until replaced; casting uses clientCasting only in a client world.
   */
  public static Predicate<class_1657> clientCasting = player -> false;

  public static void register() {
    // Encoder and decoder must keep the same field order: varint entity id, long start tick, three
    // doubles of origin, float yaw.
    Combat.NET.messageBuilder(Sync.class, 10, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((sync, buf) -> {
          buf.method_10804(sync.entity);
          buf.writeLong(sync.started);
          buf.writeDouble(sync.origin.field_1352);
          buf.writeDouble(sync.origin.field_1351);
          buf.writeDouble(sync.origin.field_1350);
          buf.writeFloat(sync.yaw);
        }).decoder(buf -> new Sync(buf.method_10816(), buf.readLong(),
            new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readFloat()))
        .consumerMainThread((sync, supplier) -> {
          receive.accept(sync);
          supplier.get().setPacketHandled(true);
        }).add();
  }

  public static boolean casting(class_1657 player) {
    return player.method_37908().field_9236 ? clientCasting.test(player) : CASTS.containsKey(player.method_5667());
  }

  static class_243 forward(float yaw) {
    // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0); the vector is always horizontal and of
    // unit length.
    return new class_243(-Math.sin(Math.toRadians(yaw)), 0.0D, Math.cos(Math.toRadians(yaw)));
  }

  static double radius(float ticks) {
    // Example: ticks 20 gives (20 - 18) * 2 = 4; any tick up to 18 gives 0; tick 35 gives 34,
    // capped to 24.
    return Math.max(0.0D, Math.min(RANGE, (ticks - IMPACT) * SPEED));
  }

  static boolean start(class_3222 player) {
    if (GammaStomp.casting(player)) return false;
    if (GroundRip.casting(player)) return false;
    if (StoneGauntlets.casting(player)) return false;
    if (ShoulderBash.casting(player)) return false;
    if (GammaRoar.casting(player)) return false;
    if (GammaBomb.casting(player)) return false;
    if (HulkLeap.charging(player)) return false;
    if (SuperiorStrength.busy(player)) return false;
    if (BoulderThrow.busy(player)) return false;
    if (SuperPunch.casting(player)) return false;
    if (!player.method_5805() || player.method_7325() || !TalveVik.active(player)
        || !Transformation.ready(player) || !HulkTactics.canStart(player)
        || SeismicSlam.stunned(player) || SeismicSlam.casting(player) || casting(player)
        || WallParkour.attached(player) || !player.method_24828() || player.method_5816() || player.method_5765())
      return false;
    // The cooldown is measured on HulkLife.clock, while the Sync start uses world time, which
    // tick() compares against.
    long now = HulkLife.clock(player);
    class_2487 data = player.getPersistentData();
    // A player with no stored key reads 0 and can cast at once.
    if (now < data.method_10537("HulkThunderclapReady")) return false;
    // Origin sits 2.1 scaled blocks above the feet and 1.28 scaled blocks ahead along the facing
    // yaw.
    class_243 origin = player.method_19538().method_1031(0.0D, 2.1D * HulkLife.scale(player), 0.0D)
        .method_1019(forward(player.method_36454()).method_1021(1.28D * HulkLife.scale(player)));
    Sync sync = new Sync(player.method_5628(), player.method_37908().method_8510(), origin, player.method_36454());
    // Feet position is kept so tick() can end the cast if the player is moved more than 3 blocks.
    CASTS.put(player.method_5667(), new Cast(sync, player.method_19538()));
    data.method_10544("HulkThunderclapReady", now + COOLDOWN);
    player.method_5728(false);
    player.method_18799(class_243.field_1353);
    send(player, sync);
    return true;
  }

  /** Sends the visual pulse only, scaled by the player's height, without starting a cast. */
  public static void echo(class_3222 player) {
    // A player 3.2 tall gets scale 1; no Cast is stored, so nothing is damaged and no cooldown is
    // set.
    float scale = player.method_17682() / 3.2F;
    send(player, new Sync(player.method_5628(), player.method_37908().method_8510(),
        player.method_19538().method_1031(0.0D, 2.1D * scale, 0.0D)
            .method_1019(forward(player.method_36454()).method_1021(1.28D * scale)), player.method_36454()));
  }

  static void send(class_3222 player, Sync sync) {
    Combat.NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), sync);
  }

  static void stop(class_3222 player) {
    // The end packet is sent only when a cast existed, so repeated stops send nothing extra.
    if (CASTS.remove(player.method_5667()) != null)
      send(player, new Sync(player.method_5628(), -1L, class_243.field_1353, 0.0F));
  }

  static float damage(float rage) {
    // Rage is clamped to 0..100: rage 0 gives 15, rage 50 gives (10 + 5) * 1.5 = 22.5, rage 100
    // gives 30.
    return (10.0F + class_3532.method_15363(rage, 0.0F, 100.0F) * 0.1F) * 1.5F;
  }

  /**
   * Accepts offsets within radius + 0.6 and RANGE, not behind the origin (dot at least -0.25), and
   * within about 52 degrees of dir (cosine at least 0.62); anything closer than 1 block skips the
   * angle test.
   */
  static boolean inWave(class_243 offset, class_243 dir, double radius) {
    double distance = offset.method_1033();
    return distance <= radius + 0.6D && distance <= RANGE
        && offset.method_1026(dir) >= -0.25D
        && (distance < 1.0D || offset.method_1029().method_1026(dir) >= 0.62D);
  }

  static boolean visible(class_3222 player, class_243 origin, class_1309 target) {
    // Visible means a block ray from the origin to the centre of the target's box hits nothing.
    return player.method_37908().method_17742(new class_3959(origin, target.method_5829().method_1005(),
        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783()
        == class_239.class_240.field_1333;
  }

  static void affect(class_3222 player, Cast cast, float ticks) {
    double radius = radius(ticks);
    if (radius <= 0.0D) return;
    // The candidate box extends RANGE around the origin; SeismicSlam.validVictim filters the
    // entities.
    for (class_1309 entity : player.method_37908().method_8390(class_1309.class,
        new class_238(cast.sync.origin, cast.sync.origin).method_1014(RANGE),
        victim -> SeismicSlam.validVictim(player, victim))) {
      class_243 offset = entity.method_5829().method_1005().method_1020(cast.sync.origin);
      if (cast.hit.contains(entity.method_5667())
          || !inWave(offset, forward(cast.sync.yaw), radius)
          || !visible(player, cast.sync.origin, entity))
        continue;
      // An entity is marked before damage is tried, so one that refuses the damage is not retried
      // on later ticks.
      cast.hit.add(entity.method_5667());
      // Falloff is 1 at the origin, 0.675 at 12 blocks and 0.35 at 24.
      float falloff = (float) (1.0D - offset.method_1033() / RANGE * 0.65D);
      // Knockback is applied only if the damage was accepted.
      if (!entity.method_5643(player.method_48923().method_48802(player),
          damage(HulkLife.rage(player)) * falloff)) continue;
      class_243 push = new class_243(offset.field_1352, 0.0D, offset.field_1350).method_1029();
      // Rage 100 makes the push 1.5 times stronger.
      double rageScale = 1.0D + HulkLife.rage(player) / 200.0D;
      double resist = entity.method_26825(class_5134.field_23718);
      // A resist value of 1 cancels both the horizontal push and the lift.
      entity.method_5762(push.field_1352 * 1.65D * rageScale * falloff * (1.0D - resist),
          0.32D * falloff * (1.0D - resist), push.field_1350 * 1.65D * rageScale * falloff * (1.0D - resist));
      entity.field_6037 = true;
    }
  }

  static boolean glass(class_2680 state) {
    return state.method_26164(GLASS) || state.method_26164(PANES) || state.method_26204() instanceof class_2368
        || state.method_26204() instanceof class_2506 || state.method_26204() instanceof class_2504
        || state.method_27852(class_2246.field_10285) || state.method_27852(class_2246.field_27115);
  }

  static void shatter(class_3222 player, Cast cast, float ticks) {
    if (!(player.method_7294()) || player.method_7325()) return;
    class_3218 level = player.method_51469();
    class_243 origin = cast.sync.origin;
    class_243 dir = forward(cast.sync.yaw);
    double radius = radius(ticks);
    // The glass list is built once per cast, from the 49-block cube around the origin filtered by
    // the full-range cone. It is sorted by distance so that the loop below can stop at the first
    // block beyond the current radius.
    if (cast.glass == null) {
      cast.glass = new ArrayList<>();
      class_2338 center = class_2338.method_49638(origin);
      for (class_2338 pos : class_2338.method_10097(center.method_10069(-24, -24, -24), center.method_10069(24, 24, 24))) {
        if (inWave(class_243.method_24953(pos).method_1020(origin), dir, RANGE)
            && level.method_22340(pos) && level.method_8621().method_11952(pos)
            && glass(level.method_8320(pos)))
          cast.glass.add(pos.method_10062());
      }
      cast.glass.sort(Comparator.comparingDouble(pos -> class_243.method_24953(pos).method_1025(origin)));
    }
    // At most 128 positions are consumed per tick; glassIndex carries progress to later ticks as
    // the radius grows.
    int budget = 128;
    while (cast.glassIndex < cast.glass.size() && budget > 0) {
      class_2338 pos = cast.glass.get(cast.glassIndex);
      if (class_243.method_24953(pos).method_1022(origin) > radius + 0.6D) break;
      // The index moves on before the checks, so a skipped block is never looked at again.
      cast.glassIndex++;
      budget--;
      if (!level.method_22340(pos) || !level.method_8621().method_11952(pos)) continue;
      class_2680 state = level.method_8320(pos);
      // The state is checked again because the world may have changed since the scan.
      if (!glass(state) || state.method_31709() || state.method_26214(level, pos) < 0.0F) continue;
      class_3965 hit = level.method_17742(new class_3959(origin, class_243.method_24953(pos),
          class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
      // Skip glass hidden behind other blocks, spawn-protected glass, and breaks vetoed by BlockBreaks.
      if ((hit.method_17783() != class_239.class_240.field_1333 && !hit.method_17777().equals(pos))
          || player.field_13995.method_3785(level, pos, player)
          || BlockBreaks.check(level, player.field_13974.method_14257(), player, pos) < 0) continue;
      HulkBlocks.smash(level, pos, player, 4);
    }
  }

  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent event) {
    if (!(event.player instanceof class_3222 player)) return;
    Cast cast = CASTS.get(player.method_5667());
    if (cast == null) return;
    // These run in both tick phases: horizontal motion is zeroed and only downward vertical motion
    // is kept, so the caster can fall but not rise.
    player.method_5728(false);
    player.method_18800(0.0D, Math.min(0.0D, player.method_18798().field_1351), 0.0D);
    if (event.phase != TickEvent.Phase.END) return;
    int elapsed = (int) (player.method_37908().method_8510() - cast.sync.started);
    if (elapsed >= DURATION || !player.method_5805() || !TalveVik.active(player)
        || !Transformation.ready(player) || !HulkTactics.canContinue(player)
        || SeismicSlam.stunned(player) || player.method_19538().method_1025(cast.feet) > 9.0D) {
      stop(player);
    } else if (elapsed > IMPACT && elapsed < DURATION) {
      shatter(player, cast, elapsed);
      if (elapsed <= 30) affect(player, cast, elapsed);
    }
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void attack(AttackEntityEvent event) {
    if (casting(event.getEntity())) event.setCanceled(true);
  }

  @SubscribeEvent(priority = EventPriority.HIGHEST)
  public static void interact(PlayerInteractEvent event) {
    // Only cancelable interactions are blocked.
    if (event.isCancelable() && casting(event.getEntity())) event.setCanceled(true);
  }

  @SubscribeEvent
  public static void jump(LivingEvent.LivingJumpEvent event) {
    if (event.getEntity() instanceof class_1657 player && casting(player))
      player.method_18799(class_243.field_1353);
  }

  @SubscribeEvent
  public static void tracking(PlayerEvent.StartTracking tracking) {
    // A player who starts tracking a caster mid-cast gets the current Sync, so the visual can
    // start partway through.
    if (tracking.getEntity() instanceof class_3222 viewer && tracking.getTarget() instanceof class_1657 target) {
      Cast cast = CASTS.get(target.method_5667());
      if (cast != null) Combat.NET.send(PacketDistributor.PLAYER.with(() -> viewer), cast.sync);
    }
  }

  @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    if (event.getEntity() instanceof class_3222 player) stop(player);
  }
  @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
    if (event.getEntity() instanceof class_3222 player) stop(player);
  }
  @SubscribeEvent
  public static void clone(PlayerEvent.Clone clone) {
    // The cooldown carries over to the new player entity; the old cast is dropped without an end
    // packet.
    clone.getEntity().getPersistentData().method_10544("HulkThunderclapReady",
        clone.getOriginal().getPersistentData().method_10537("HulkThunderclapReady"));
    CASTS.remove(clone.getOriginal().method_5667());
  }
  @SubscribeEvent public static void shutdown(ServerStoppedEvent event) {
    CASTS.clear();
  }

  static final class Cast {
    /**
     * hit holds the UUIDs of entities already struck during this cast.
     */
    final Sync sync; final class_243 feet; final Set<UUID> hit = new HashSet<>();
    /**
     * glass is null until the first shatter call; glassIndex points to the next position to
     * process.
     */
    List<class_2338> glass; int glassIndex;
    Cast(Sync sync, class_243 feet) { this.sync = sync; this.feet = feet; }
  }

  /**
   * started = -1 marks the end of a cast for clients.
   */
  public record Sync(int entity, long started, class_243 origin, float yaw) {}
}
