/*
 * Runs melee punches and ground slams for transformed players and keeps their enlarged form in
 * step each tick. A client sends a Request, and start either queues it, begins a punch by filling
 * the player's State and broadcasting a Visual, or answers with a Reply that carries the remaining
 * wait. On each end-phase server tick the State advances. At the variant's impact tick it slams
 * the ground or sweeps for punch hits, plays sounds and sends Strike messages. A queued request
 * fires once recovery ends. updateForm runs on every player tick to sync SIZED, Transformation,
 * speed and stats, and event handlers drop per-player entries on leave, dimension change, clone,
 * logout and server stop.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityLeaveLevelEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.NetworkRegistry;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.network.simple.SimpleChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class Combat {
  public static final int DURATION = 14;
  /**
   * Fixed id of the sprint modifier, so updateSpeed can find a modifier added on an earlier tick
   * and remove exactly that one.
   */
  static final UUID SPRINT_SPEED = UUID.fromString("b09757d4-cf12-4133-a3b6-e21a5bbd04b0");
  /**
   * Client-side hooks that receive decoded messages on the main thread. They do nothing until
   * other code replaces them.
   */
  public static Consumer<Visual> show = v -> {
  };
  public static Consumer<Reply> reply = r -> {
  };
  public static Consumer<Strike> struck = s -> {
  };
  /**
   * Both acceptance predicates require the remote version string to equal "40", so a peer
   * announcing any other string is refused.
   */
  public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(new class_2960("talvevik", "combat"),
      () -> "40", "40"::equals, "40"::equals);
  /**
   * Punch state per player, keyed by UUID. It is a plain HashMap, touched from main-thread message
   * handlers, event handlers and player ticks.
   */
  private static final Map<UUID, State> STATES = new HashMap<>();
  /**
   * Keyed by object identity, so a cloned or respawned player object is a separate key. TRUE means
   * sized, FALSE means updated but not sized, and absent means never updated. Iterating it through
   * removeIf needs the explicit lock used below.
   */
  private static final Map<class_1657, Boolean> SIZED = Collections.synchronizedMap(new IdentityHashMap<>());
  /**
   * When it returns true, block lets an active player's left-click on a block through on a level
   * with field_9236 set.
   */
  public static Predicate<class_1657> clientMining = p -> false;

  static void updateSpeed(class_1657 player, boolean enabled) {
    class_1324 speed = player.method_5996(class_5134.field_23719);
    if (speed == null) {
      return;
    }
    // The boost applies only when enabled is true and every one of these player checks passes. If
    // any check fails, the modifier is removed.
    boolean sprinting = enabled && player.method_5805() && player.method_5624() && !player.method_5681() && !player.method_6128()
        && !player.method_31549().field_7479 && !player.method_5765();
    // Checking for the existing modifier keeps repeated ticks idempotent: it is added once while
    // sprinting and removed once when sprinting ends.
    if (sprinting && speed.method_6199(SPRINT_SPEED) == null) {
      speed.method_26835(new class_1322(
          SPRINT_SPEED, "Hulk sprint", 1.20D, class_1322.class_1323.field_6331));
    } else if (!sprinting && speed.method_6199(SPRINT_SPEED) != null) {
      speed.method_6200(SPRINT_SPEED);
    }
  }

  /**
   * Must run once before any send. Each message type gets a distinct id (0, 1, 2, 3, 40), and each
   * decoder reads fields in exactly the order and types its encoder writes them.
   */
  public static void register() {
    NET.messageBuilder(Transformation.Sync.class, 3, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((m, b) -> {
          b.method_10804(m.entity());
          b.writeLong(m.started());
          b.writeBoolean(m.returning());
          b.writeFloat(m.rate());
        })
        .decoder(b -> new Transformation.Sync(b.method_10816(), b.readLong(), b.readBoolean(), b.readFloat()))
        .consumerMainThread((m, ctx) -> {
          Transformation.receive.accept(m);
          ctx.get().setPacketHandled(true);
        }).add();
    NET.messageBuilder(Request.class, 0, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> {
          b.writeBoolean(m.right());
          b.method_10804(m.id());
        })
        .decoder(b -> new Request(b.readBoolean(), b.method_10816()))
        .consumerMainThread((m, ctx) -> {
          // With no sender the request is ignored, but it is still marked handled.
          class_3222 player = ctx.get().getSender();
          if (player != null) {
            start(player, m.right(), m.id());
          }
          ctx.get().setPacketHandled(true);
        }).add();
    NET.messageBuilder(Visual.class, 1, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((m, b) -> {
          b.method_10804(m.entity());
          b.writeBoolean(m.left());
          b.method_10804(m.variant());
          b.method_10804(m.id());
          b.method_10804(m.recover());
        })
        .decoder(b -> new Visual(b.method_10816(), b.readBoolean(), b.method_10816(), b.method_10816(), b.method_10816()))
        .consumerMainThread((m, ctx) -> {
          show.accept(m);
          ctx.get().setPacketHandled(true);
        }).add();
    NET.messageBuilder(Strike.class, 40, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((m, b) -> {
          b.method_10804(m.attacker());
          b.method_10804(m.target());
          b.writeDouble(m.x());
          b.writeDouble(m.y());
          b.writeDouble(m.z());
          b.method_10804(m.variant());
          b.writeBoolean(m.green());
        })
        .decoder(b -> new Strike(b.method_10816(), b.method_10816(), b.readDouble(), b.readDouble(), b.readDouble(), b.method_10816(), b.readBoolean()))
        .consumerMainThread((m, ctx) -> {
          struck.accept(m);
          ctx.get().setPacketHandled(true);
        }).add();
    NET.messageBuilder(Reply.class, 2, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((m, b) -> {
          b.method_10804(m.id());
          b.method_10804(m.remaining());
          b.method_10804(m.sequence());
        })
        .decoder(b -> new Reply(b.method_10816(), b.method_10816(), b.method_10816()))
        .consumerMainThread((m, ctx) -> {
          reply.accept(m);
          ctx.get().setPacketHandled(true);
        }).add();
  }

  /**
   * True only when none of the listed abilities is casting, charging, busy or stunning the player,
   * the player passes both state checks, is active, and Transformation reports ready. tick drops
   * the State as soon as this turns false.
   */
  public static boolean canPunch(class_1657 player) {
    return !GammaStomp.casting(player) && !GroundRip.casting(player) && !StoneGauntlets.casting(player) && !ShoulderBash.casting(player)
        && !HulkLeap.charging(player) && !GammaRoar.casting(player) && !GammaBomb.casting(player)
        && !SuperiorStrength.busy(player) && !BoulderThrow.busy(player) && !SuperPunch.casting(player)
        && player.method_5805() && !player.method_7325() && !SeismicSlam.stunned(player) && !SeismicSlam.casting(player) && !Thunderclap.casting(player)
        && TalveVik.active(player) && Transformation.ready(player);
  }

  /**
   * True when either hand stack is non-empty, or when a target exists and its type is not
   * field_1333.
   */
  static boolean normalUse(class_1657 player, class_239 target) {
    return !player.method_6047().method_7960() || !player.method_6079().method_7960()
        || target != null && target.method_17783() != class_239.class_240.field_1333;
  }

  /**
   * Cooldown of 120 clock ticks kept in persistent data. Example: at clock 1000 with a stored 900
   * the slam is allowed and 1120 is stored, so a slam at 1100 returns false.
   */
  static boolean consumeSlam(class_1657 player) {
     long time = HulkLife.clock(player);
     if (time < player.getPersistentData().method_10537("HulkSlamReady")) {
        return false;
     }
     player.getPersistentData().method_10544("HulkSlamReady", time + 120L);
     return true;
  }

  static void start(class_3222 player, boolean left, int id) {
    PowerClash.swing(player);
    long now = player.method_37908().method_8510();
    State state = STATES.computeIfAbsent(player.method_5667(), u -> new State());
    // Ticks left until the current punch and its recovery end, floored at 0. Example: duration 8,
    // recover 2, started 100, now 106 gives a wait of 4, which can still be queued.
    int wait = (int) Math.max(0, AttackMotion.duration(state.variant) + state.recover - (now - state.started));
    // A request arriving shortly before the current punch ends is queued instead of rejected.
    if (canPunch(player) && (!left || player.method_6079().method_7960()) && wait > 0 && wait <= 4 && state.queued == null) {
      state.queued = new Request(left, id);
      return;
    }
    if (canPunch(player) && (!left || player.method_6079().method_7960()) && wait <= 0) {
      // Looking steeply at the top of a block turns this punch into a slam.
      boolean slam = ground(player) != null;
      // A slam on cooldown is refused outright with a remaining wait of 0.
      if (slam && !consumeSlam(player)) {
        NET.send(PacketDistributor.PLAYER.with(() -> player), new Reply(id, 0, state.sequence));
        return;
      }
      // The combo continues if the request comes within 16 ticks after the previous punch's motion
      // ended. Example: started 100, duration 8, end 108; a request at 120 continues, one at 130
      // resets the sequence to 0. A slam always counts as continuing.
      boolean cont = slam || now - (state.started + AttackMotion.duration(state.variant)) <= 16;
      if (!cont) {
        state.sequence = 0;
      }
      state.queued = null;
      state.started = now;
      state.left = left;
      // Clearing hit, sounded and victims re-arms tick to resolve this punch's impact, and lets
      // targets struck by the previous punch be hit again.
      state.hit = false;
      state.sounded = false;
      state.victims.clear();
      // A slam is variant 3 and leaves the combo counter untouched. Otherwise the current sequence
      // picks the combo variant and then advances.
      state.variant = slam ? 3 : AttackMotion.combo(state.sequence++);
      state.recover = HulkMood.recover(player);
      NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
          new Visual(player.method_5628(), state.left, state.variant, id, state.recover));
      return;
    }
    // Reached when the player cannot punch, the wait exceeds 4 ticks, or the queue slot is taken.
    // The client learns the wait and the current sequence.
    NET.send(PacketDistributor.PLAYER.with(() -> player), new Reply(id, wait, state.sequence));
  }

  @SubscribeEvent
  public static void attack(AttackEntityEvent event) {
    // Ordinary entity attacks are cancelled for active or locked players, so their melee goes only
    // through Request.
    if (TalveVik.active(event.getEntity()) || Transformation.locked(event.getEntity())) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent
  public static void block(PlayerInteractEvent.LeftClickBlock event) {
    class_1657 player = event.getEntity();
    // Locked players never break blocks this way. Active players are blocked only on levels with
    // field_9236 set, unless clientMining allows it.
    if (Transformation.locked(player)
        || TalveVik.active(player) && player.method_37908().field_9236 && !clientMining.test(player)) {
      event.setCanceled(true);
    }
  }

  /**
   * Returns the running variant only while its motion duration has not passed; otherwise, or with
   * no State, it returns -1.
   */
  static int variant(class_1657 player) {
    State state = STATES.get(player.method_5667());
    return state != null && player.method_37908().method_8510() - state.started <= AttackMotion.duration(state.variant)
        ? state.variant : -1;
  }

  public static boolean isSized(class_1657 player) {
    return Boolean.TRUE.equals(SIZED.get(player));
  }

  public static boolean updateForm(class_1657 player) {
    boolean active = player.method_5805() && !player.method_7325() && TalveVik.active(player);
    // A player seen unsized (FALSE) who becomes active is forced back when HulkEgo refuses. A null
    // entry skips this veto on the first update.
    if (active && Boolean.FALSE.equals(SIZED.get(player)) && player instanceof class_3222 sp
        && !HulkEgo.allowTransform(sp)) {
      HulkLife.setForm(player, false);
      active = false;
    }
    Boolean before = SIZED.get(player);
    // A sized player who turns inactive is held in form when HulkCharacter refuses the return,
    // unless a return is already running or the other checks fail.
    if (!active && Boolean.TRUE.equals(before) && !Transformation.returning(player) && player instanceof class_3222 sp
        && player.method_5805() && !player.method_7325() && HulkLife.hasPower(player) && !HulkCharacter.allowReturn(sp)) {
      HulkLife.setForm(player, true);
      active = true;
    }
    Transformation.update(player, active);
    // Staying sized while returning keeps the larger form until the return finishes.
    boolean sized = active || Transformation.returning(player);
    SIZED.put(player, sized);
    // The refresh runs only on the first update or when the size changes, not every tick.
    if (before == null || before != sized) {
      player.method_18382();
    }
    // Speed and stats boosts wait for Transformation to be ready, even while sized.
    updateSpeed(player, sized && Transformation.ready(player));
    HulkStats.update(player, sized && Transformation.ready(player));
    return sized;
  }

  /**
   * Removes only entries whose level has field_9236 set, leaving the other side's players in
   * place.
   */
  public static void clearClientSizes() {
    Transformation.clear(true);
    synchronized (SIZED) {
      SIZED.keySet().removeIf(p -> p.method_37908().field_9236);
    }
  }

  @SubscribeEvent
  public static void removed(EntityLeaveLevelEvent event) {
    if (event.getEntity() instanceof class_1657 player) {
      SIZED.remove(player);
      Transformation.remove(player);
    }
  }

  @SubscribeEvent
  public static void stopped(ServerStoppedEvent event) {
    // Clears all punch state, but only the SIZED entries whose level lacks field_9236.
    STATES.clear();
    Transformation.clear(false);
    synchronized (SIZED) {
      SIZED.keySet().removeIf(p -> !p.method_37908().field_9236);
    }
  }

  @SubscribeEvent
  public static void tick(TickEvent.PlayerTickEvent event) {
    class_1657 movement = event.player;
    // Form is updated on both phases and on every player object. The punch logic below runs only
    // at END for server players that have a State.
    updateForm(movement);
    if (event.phase == TickEvent.Phase.START || !(movement instanceof class_3222 player)
        || !STATES.containsKey(movement.method_5667())) {
      return;
    }
    // An interrupted punch is discarded. A queued request is answered with wait 0 so the client is
    // not left waiting.
    if (!canPunch(movement)) {
      State dropped = STATES.remove(movement.method_5667());
      if (dropped != null && dropped.queued != null) {
        NET.send(PacketDistributor.PLAYER.with(() -> player), new Reply(dropped.queued.id(), 0, dropped.sequence));
      }
      return;
    }
    State state = STATES.get(movement.method_5667());
    if (state == null) {
      return;
    }
    long elapsed = movement.method_37908().method_8510() - state.started;
    // The queued request fires only after the impact has resolved and recovery has elapsed, so
    // start computes a wait of 0 or less and begins it directly.
    if (state.queued != null && state.hit && elapsed >= AttackMotion.duration(state.variant) + state.recover) {
      Request next = state.queued;
      state.queued = null;
      start(player, next.right(), next.id());
      return;
    }
    // Nothing happens before the impact tick or after the impact has resolved.
    if (state.hit || elapsed < AttackMotion.impact(state.variant)) {
      return;
    }
    // Variant 3 is the ground slam.
    if (state.variant == 3) {
      // hit is set before the ground check so the slam resolves once. If the player has looked
      // away by now, nothing lands, but the cooldown stays spent.
      state.hit = true;
      class_3965 hit = ground(movement);
      if (hit != null) {
        slam(player, hit);
      }
      return;
    }
    // Sweeps on each tick from impact through impact+2. The victims set keeps one target from
    // being hit twice.
    boolean landed = punch(player, state.victims, state.variant);
    if (landed && !state.sounded) {
      // The finisher (variant 4) sounds louder and lower.
      boolean heavy = state.variant == 4;
      movement.method_37908().method_8396(null, movement.method_24515(), TalveVik.PUNCH_IMPACT.get(),
          class_3419.field_15248, heavy ? 1.1F : 0.6F, heavy ? 0.85F : 1.25F);
      movement.method_37908().method_8396(null, movement.method_24515(), class_3417.field_14840,
          class_3419.field_15248, 0.7F, 0.6F);
      state.sounded = true;
    }
    // Closes the three-tick window, so later ticks return early at the hit check.
    if (elapsed >= AttackMotion.impact(state.variant) + 2) {
      state.hit = true;
      Capture.punched(player, state.variant == 4);
      if (!state.sounded) {
        movement.method_37908().method_8396(null, movement.method_24515(), class_3417.field_14706,
            class_3419.field_15248, 0.8F, 0.6F);
        state.sounded = true;
      }
      // On a miss, a Strike with target -1 is sent at a point 2.6 blocks along the look from the
      // lowered eye.
      if (state.victims.isEmpty()) {
        strike(player, -1,
            movement.method_33571().method_1031(0.0D, isSized(movement) ? -1.20D : -0.85D, 0.0D)
                .method_1019(movement.method_5720().method_1021(2.60D)), state.variant);
        HulkCommentary.whiff(player);
      }
    }
  }

  /**
   * Lets other code send a Strike: variant 4 for a finisher, otherwise 0.
   */
  public static void impact(class_3222 player, int id, class_243 point, boolean finisher) {
    strike(player, id, point, finisher ? 4 : 0);
  }

  static void strike(class_3222 pl, int id, class_243 p, int variant) {
    NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> pl),
        new Strike(pl.method_5628(), id, p.field_1352, p.field_1351, p.field_1350, variant, HulkLife.greenMoveEffects(pl)));
  }

  /**
   * Rejects self and victims failing method_5805 or passing method_7325. Unless berserk, it also
   * rejects victims passing method_5722 and class_1321 victims owned by the player. A player
   * victim also needs method_3852 to be true and, unless berserk, method_7256 to pass.
   */
  static boolean eligible(class_3222 player, class_1309 victim) {
    if (victim == player || !victim.method_5805() || victim.method_7325() || !HulkLife.berserk(player) && player.method_5722(victim)
        || !HulkLife.berserk(player) && victim instanceof class_1321 owned
        && player.method_5667().equals(owned.method_6139())
        || victim instanceof class_1657 andPlayer
        && (!player.field_13995.method_3852() || !HulkLife.berserk(player) && !player.method_7256(andPlayer))) {
      return false;
    }
    return true;
  }

  static boolean punch(class_3222 player, Set<UUID> victims) {
    return punch(player, victims, 0);
  }

  static boolean punch(class_3222 player, Set<UUID> victims, int variant) {
    class_243 eye = player.method_33571();
    class_243 look = player.method_5720();
    // With WorldBreaker, reach is measured from 0.85 above the feet out to 6.2. Otherwise it
    // starts from the eye lowered 1.20 when sized or 0.85 when not, out to 4.4.
    class_243 reachBase = WorldBreaker.active(player)
        ? new class_243(eye.field_1352, player.method_23318() + 0.85D, eye.field_1350)
        : eye.method_1031(0.0D, isSized(player) ? -1.20D : -0.85D, 0.0D);
    double range = WorldBreaker.active(player) ? 6.20D : 4.40D;
    class_243 reach = MeleeReach.low(player, 0.45D);
    boolean landed = false;
    // StoneGauntlets.impact fires only on the first call that lands; after that, victims is no
    // longer empty for the rest of the punch.
    boolean first = victims.isEmpty();
    float amount = HulkLife.damage(player) + StoneGauntlets.bonus(player);
    for (class_1309 victim : player.method_37908().method_18467(class_1309.class,
        MeleeReach.query(eye, reach, look, range, 1.1D))) {
      if (victims.contains(victim.method_5667()) || !eligible(player, victim)
          || MeleeReach.hit(player, victim, look, range, 1.1D, 2.4D, eye, reachBase, reach) == null) {
        continue;
      }
      // Only damage that takes effect records the victim and applies knockback.
      if (victim.method_5643(player.method_48923().method_48802(player), amount)) {
        victims.add(victim.method_5667());
        if (variant == 4) {
          // Finisher launch: resistance 0 and knockback 1 give a throwForce of 1. The victim keeps
          // 30% of its horizontal speed, gains 0.5 along the look and gets 1.0 upward; full
          // resistance leaves only the 0.15 lift.
          double throwForce = (1.0D - victim.method_26825(class_5134.field_23718)) * HulkMood.knockback(player);
          victim.method_18799(victim.method_18798().method_18805(0.30D, 0.0D, 0.30D)
              .method_1031(look.field_1352 * 0.50D * throwForce, 0.15D + 0.85D * throwForce, look.field_1350 * 0.50D * throwForce));
        } else {
          // Knockback strength grows with rage: rage 50 gives 0.80 + 0.30 = 1.10.
          victim.method_6005(0.80D + HulkLife.rage(player) * 0.006D, -look.field_1352, -look.field_1350);
        }
        victim.field_6037 = true;
        landed = true;
        if (victim instanceof class_3222 andPlayer) {
          andPlayer.field_13987.method_14364(new class_2743(andPlayer));
        }
        class_238 box = victim.method_5829();
        // The strike point is where the reach ray, extended 2 blocks, enters the victim's box, or
        // the box center when the ray misses it.
        class_243 strike = box.method_992(reachBase, reachBase.method_1019(look.method_1021(range + 2.0D)))
            .orElse(box.method_1005());
        strike(player, victim.method_5628(), strike, variant);
        player.method_51469().method_14199(WorldBreaker.active(player)
            ? HulkTint.dust(player, new Vector3f(0.45F, 1.0F, 0.15F), 0.65F)
            : class_2398.field_11205,
            victim.method_23317(), victim.method_23318() + victim.method_17682() * 0.6D, victim.method_23321(), 6, 0.2D, 0.2D, 0.2D, 0.08D);
      }
    }
    if (landed && first) {
      StoneGauntlets.impact(player);
    }
    return landed;
  }

  /**
   * The victim counts as reachable when the look ray hits its box grown by 0.40 or starts inside
   * it, the nearest box point is within reach, and a ray to that point meets no block.
   */
  static boolean reachable(class_3222 player, class_1309 victim,
      class_243 from, class_243 look) {
    class_238 box = victim.method_5829();
    double reach = WorldBreaker.active(player) ? 5.40D : 3.60D;
    class_243 to = from.method_1019(look.method_1021(reach));
    Optional<class_243> direct = box.method_1014(0.40D).method_992(from, to);
    if (direct.isEmpty() && !box.method_1014(0.40D).method_1006(from)) {
      return false;
    }
    class_243 hit = direct.orElse(from);
    class_243 point = new class_243(
        class_3532.method_15350(hit.field_1352, box.field_1323, box.field_1320),
        class_3532.method_15350(hit.field_1351, box.field_1322, box.field_1325),
        class_3532.method_15350(hit.field_1350, box.field_1321, box.field_1324));
    // Compares squared distances: a reach of 3.6 allows at most 12.96.
    if (from.method_1025(point) > reach * reach) {
      return false;
    }
    return player.method_37908().method_17742(new class_3959(from, point,
        class_3959.class_3960.field_17558,
        class_3959.class_242.field_1348, player)).method_17783() == class_239.class_240.field_1333;
  }

  static class_3965 ground(class_1657 player) {
    // Only steep looks count: method_36455 must be at least 45.
    if (player.method_36455() < 45.0F) {
      return null;
    }
    class_243 eye = player.method_33571();
    class_3965 hit = player.method_37908().method_17742(new class_3959(eye,
        eye.method_1019(player.method_5720().method_1021(WorldBreaker.active(player) ? 7.60D : 4.20D)),
        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
    // Only a block hit on its field_11036 face qualifies.
    return hit.method_17783() == class_239.class_240.field_1332
        && hit.method_17780() == class_2350.field_11036 ? hit : null;
  }

  static void slam(class_3222 player, class_3965 hit) {
    class_243 center = hit.method_17784();
    class_3218 level = player.method_51469();
    class_2680 block = level.method_8320(hit.method_17777());
    class_243 look = player.method_5720();
    // A horizontal vector perpendicular to the look, 0.48 long, puts debris on both sides of the
    // impact point.
    class_243 side = new class_243(-look.field_1350, 0.0D, look.field_1352).method_1029().method_1021(0.48D);
    for (int strikeSide : new int[] { -1, 1 }) {
      class_243 spot = center.method_1019(side.method_1021(strikeSide));
      level.method_14199(new class_2388(class_2398.field_11217, block),
          spot.field_1352, spot.field_1351 + 0.08D, spot.field_1350, 12, 0.25D, 0.08D, 0.25D, 0.12D);
    }
    level.method_14199(class_2398.field_11203, center.field_1352, center.field_1351 + 0.10D, center.field_1350,
        8, 0.55D, 0.10D, 0.55D, 0.025D);
    level.method_8396(null, hit.method_17777(), class_3417.field_15152,
        class_3419.field_15248, 0.60F, 1.30F);
    // Candidates come from a box 2 wide by 1.3 high around the center, then are trimmed to within
    // 2 blocks (squared distance 4) of it.
    for (class_1309 victim : level.method_18467(class_1309.class,
        new class_238(center, center).method_1009(2.0D, 1.3D, 2.0D))) {
      if (!eligible(player, victim) || !player.method_6057(victim)
          || victim.method_19538().method_1025(center) > 4.0D) {
        continue;
      }
      if (victim.method_5643(player.method_48923().method_48802(player), HulkLife.slamDamage(player))) {
        class_243 push = victim.method_19538().method_1020(center);
        // Pushes away from the slam center by passing the negated offset, as punch does with the
        // look.
        victim.method_6005(0.55D, -push.field_1352, -push.field_1350);
        victim.field_6037 = true;
      }
    }
  }

  @SubscribeEvent
  public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
    // All per-player entries are dropped on a dimension change, and an active player is then
    // settled into form again.
    STATES.remove(event.getEntity().method_5667());
    SIZED.remove(event.getEntity());
    Transformation.remove(event.getEntity());
    if (event.getEntity() instanceof class_3222 player && TalveVik.active(player)) {
      Transformation.settle(player);
    }
  }

  @SubscribeEvent
  public static void returned(PlayerEvent.PlayerRespawnEvent event) {
    // Only a respawn after the end is conquered re-settles an active player.
    if (event.isEndConquered() && event.getEntity() instanceof class_3222 player && TalveVik.active(player)) {
      Transformation.settle(player);
    }
  }

  @SubscribeEvent
  public static void clone(PlayerEvent.Clone event) {
    // SIZED is keyed by identity, so both the old and new player objects must be removed.
    STATES.remove(event.getEntity().method_5667());
    SIZED.remove(event.getOriginal());
    Transformation.remove(event.getOriginal());
    SIZED.remove(event.getEntity());
    Transformation.remove(event.getEntity());
  }

  @SubscribeEvent
  public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    STATES.remove(event.getEntity().method_5667());
    SIZED.remove(event.getEntity());
    Transformation.remove(event.getEntity());
  }

  /**
   * The boolean and client-chosen id come back in Visual or Reply, so the client can match
   * responses.
   */
  public record Request(boolean right, int id) {
  }

  public record Visual(int entity, boolean left, int variant, int id, int recover) {
    /**
     * Builds a Visual with recover 0.
     */
    public Visual(int entity, boolean left, int variant, int id) {
      this(entity, left, variant, id, 0);
    }
  }

  /**
   * remaining is the wait in ticks; 0 means refused or dropped. sequence is the combo position.
   */
  public record Reply(int id, int remaining, int sequence) {
  }

  /**
   * target is -1 for a miss. green carries HulkLife.greenMoveEffects for the attacker.
   */
  public record Strike(int attacker, int target, double x, double y, double z, int variant, boolean green) {
  }

  static class State {
    /**
     * Starting 100 ticks before tick 0 puts the last punch well in the past, so the first request
     * normally sees no wait.
     */
    long started = -100L;
    boolean left = true;
    /**
     * Starting as true keeps tick from resolving an impact for a player who has not punched yet.
     */
    boolean hit = true;
    boolean sounded = false;
    int variant = 0;
    int sequence = 0;
    int recover = 0;
    Request queued;
    /**
     * UUIDs hit by the current punch, cleared whenever a new punch starts.
     */
    final Set<UUID> victims = new HashSet<>();
  }
}
