/*
 * Applies the per-matter powers of players whose body has taken on a block's matter. These are
 * standing effects every tick, effects when they strike something, and triggered abilities such as
 * blasts, blinks, walls and delayed strikes. The per-player tick() runs due delayed tasks, then
 * brings the player's light block and flight in line with the body, then calls passive() for each
 * worn matter. onHit() dispatches on the matter that struck. Shared state lives in static
 * collections: cooldowns, queued tasks and light positions keyed by player UUID, plus lists of
 * temporary blocks and damage zones that serverTick() expires. These are plain HashMaps and
 * ArrayLists with no locking, and forget() and clearTemp() drop one player's entries or all of
 * them.
 */
package com.talvevik.absorb;

import com.talvevik.GammaBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1310;
import net.minecraft.class_1538;
import net.minecraft.class_1542;
import net.minecraft.class_1656;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1894;
import net.minecraft.class_1928;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4208;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6089;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

public final class Specials {
   /**
    * Holds at most one placed light block per player, with its dimension, so light() can find and
    * remove the previous block when the player moves or changes dimension.
    */
   static final Map<UUID, class_4208> LIGHTS = new HashMap();
   /**
    * One expiry tick per player, shared by the two-argument ready() check. TNT and COPPER hits
    * both use it, so a TNT blast also delays the next copper strike until its expiry passes, and
    * the reverse.
    */
   static final Map<UUID, Long> READY = new HashMap();
   /**
    * Expiry ticks for named abilities, keyed by the player's UUID text followed by the ability
    * name, so each named cooldown runs apart from the others and from READY. forget() does not
    * remove these entries.
    */
   static final Map<String, Long> COOLDOWNS = new HashMap();
   /**
    * Delayed tasks per player, each stamped with the absolute world tick at which tick() may run
    * it.
    */
   static final Map<UUID, List<Later>> LATER = new HashMap();
   /**
    * Every block placed by temp(), with the tick after which serverTick() takes it away.
    */
   static final List<Temp> TEMP = new ArrayList();
   /**
    * Lingering damage areas created by DRAGON hits and worked off by serverTick().
    */
   static final List<Zone> ZONES = new ArrayList();
   static final String FLIGHT = "AbsorbFlight";
   /**
    * Damage type key set in the static initializer and used by gammaBurst() so its damage is
    * credited to the player.
    */
   static final class_5321<class_8110> GAMMA_BURST;
   public static final float GAMMA_RADIUS = 10.0F;
   public static final float GAMMA_DAMAGE = 28.0F;
   /**
    * Equal to the delay in ticks between the warning and the strike scheduled by stalactite().
    */
   public static final int DRIP_FALL = 8;
   /**
    * Equal to the delay in ticks before the strike scheduled by avalanche().
    */
   public static final int GRAVEL_FALL = 7;

   /**
    * Checks and starts the shared per-player cooldown in one step. While now is before the stored
    * expiry it returns false and leaves the expiry alone; otherwise it stores now plus cooldown
    * and returns true. Example: a pass at tick 100 with cooldown 30 blocks ticks 100 to 129, and
    * tick 130 passes again because now < until is false.
    */
   static boolean ready(class_3222 player, long now, int cooldown) {
      Long until = READY.get(player.method_5667());
      if (until != null && now < until.longValue()) {
         return false;
      } else {
         READY.put(player.method_5667(), now + (long)cooldown);
         return true;
      }
   }

   /**
    * Same check-and-start rule as the shorter ready(), but on COOLDOWNS with a per-ability key, so
    * breath, drip, gravel and the other names each keep their own expiry for the same player.
    */
   static boolean ready(class_3222 player, String name, long now, int cooldown) {
      String key = String.valueOf(player.method_5667()) + name;
      Long until = COOLDOWNS.get(key);
      if (until != null && now < until.longValue()) {
         return false;
      } else {
         COOLDOWNS.put(key, now + (long)cooldown);
         return true;
      }
   }

   /**
    * Builds a damage source of the given type, looked up in the world's damage type registry, with
    * no direct source entity and the player as attacker, so the damage is attributed to that
    * player.
    */
   static class_1282 credit(class_3222 player, class_5321<class_8110> type) {
      return new class_1282(player.method_37908().method_30349().method_30530(class_7924.field_42534).method_40290(type), (class_1297)null, player);
   }

   /**
    * Queues a task for the current world time plus delay. It runs inside this player's tick() on
    * the first call whose time is at or past that tick, so a delay of 1 runs on the next tick at
    * the earliest. Tasks for a player who stops ticking wait until forget() removes them.
    */
   static void later(class_3222 player, int delay, Runnable task) {
      LATER.computeIfAbsent(player.method_5667(), (uuid) -> {
         return new ArrayList();
      }).add(new Later(player.method_37908().method_8510() + (long)delay, task));
   }

   /**
    * Reports whether a block placed by temp() sits at this exact position in this dimension, by
    * scanning every TEMP entry. Any level that is not a server world gives false.
    */
   static boolean temporary(class_1936 level, class_2338 pos) {
      if (level instanceof class_3218) {
         class_3218 world = (class_3218)level;
         Iterator iterator = TEMP.iterator();

         while(iterator.hasNext()) {
            Temp temp = (Temp)iterator.next();
            if (temp.level == world.method_27983() && temp.pos.equals(pos)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Places the block at once and records it for removal by serverTick() after duration ticks. The
    * position is stored as an immutable copy, so a caller reusing a mutable position cannot move
    * the record. Only the block, not the full state, is kept for the later comparison.
    */
   static void temp(class_3218 world, class_2338 pos, class_2680 state, int duration) {
      world.method_8501(pos, state);
      TEMP.add(new Temp(world.method_27983(), pos.method_10062(), state.method_26204(), world.method_8510() + (long)duration));
   }

   /**
    * Runs the world-level upkeep, expiring temporary blocks and pulsing damage zones, each judged
    * against the time of its own dimension.
    */
   static void serverTick(MinecraftServer server) {
      // Temporary blocks are removed once expired, if they are still in place.
      TEMP.removeIf((temp) -> {
         class_3218 world = server.method_3847(temp.level);
         // An entry whose dimension is not available is dropped without touching any block.
         if (world == null) {
            return true;
         } else if (world.method_8510() < temp.until) {
            return false;
         } else {
            // The block is removed only if it is still the recorded block type, so a block broken
            // and replaced meanwhile is left standing; the entry is dropped either way.
            if (world.method_8320(temp.pos).method_27852(temp.block)) {
               world.method_8650(temp.pos, false);
            }

            return true;
         }
      });
      // Damage zones hurt everyone but their owner every 10 ticks until they expire.
      ZONES.removeIf((zone) -> {
         class_3218 world = server.method_3847(zone.level);
         // A zone lasts while its world time is before until and deals damage only on ticks
         // divisible by 10. Example: DRAGON creates one lasting 100 ticks, which covers exactly
         // ten such ticks, so a victim staying inside takes up to ten hits of 2.
         if (world != null && world.method_8510() < zone.until) {
            if (world.method_8510() % 10L == 0L) {
               class_3222 owner = server.method_3760().method_14602(zone.owner);
               // The box reaches radius horizontally but only 1.5 blocks up and down from the zone
               // centre, and the owner is excluded by UUID even while offline.
               Iterator iterator = world.method_8390(class_1309.class, (new class_238(zone.at, zone.at)).method_1009((double)zone.radius, 1.5D, (double)zone.radius), (entity) -> {
                  return entity.method_5805() && !entity.method_5667().equals(zone.owner);
               }).iterator();

               while(iterator.hasNext()) {
                  class_1309 victim = (class_1309)iterator.next();
                  // Trims the box to a sphere with half a block of leeway: with radius 2.6, a
                  // victim 3.0 blocks away is still hit and one 3.2 away is not.
                  if (!(victim.method_19538().method_1022(zone.at) > (double)zone.radius + 0.5D)) {
                     // If the owner is not on the server, the damage uses a generic source instead
                     // of one credited to the player.
                     victim.method_5643(owner != null ? credit(owner, class_8111.field_42351) : world.method_48963().method_48833(), 2.0F);
                  }
               }
            }

            return false;
         } else {
            return true;
         }
      });
   }

   /**
    * Removes every temporary block still in place and forgets all zones; entries whose world is
    * missing are discarded without block changes.
    */
   static void clearTemp(MinecraftServer server) {
      Iterator iterator = TEMP.iterator();

      while(iterator.hasNext()) {
         Temp temp = (Temp)iterator.next();
         class_3218 world = server.method_3847(temp.level);
         if (world != null && world.method_8320(temp.pos).method_27852(temp.block)) {
            world.method_8650(temp.pos, false);
         }
      }

      TEMP.clear();
      ZONES.clear();
   }

   /**
    * Builds an effect that is not ambient, shows no particles and shows its icon.
    */
   static class_1293 effect(class_1291 type, int duration, int amplifier) {
      return new class_1293(type, duration, amplifier, false, false, true);
   }

   /**
    * Per-player tick, given the world time and the player's scale. Delayed tasks run first, then
    * the light block and flight state are set from the body, then passive() runs for each worn
    * matter.
    */
   static void tick(class_3222 player, Absorb.Body body, long time, float scale) {
      List<Later> pending = LATER.get(player.method_5667());
      if (pending != null) {
         // Due tasks are moved out of the list first and only then run, because a running task may
         // call later() for this player and add to the same list, which would break the removeIf
         // iteration.
         ArrayList<Later> due = new ArrayList<>();
         pending.removeIf((entry) -> {
            if (time >= entry.at) {
               due.add(entry);
               return true;
            } else {
               return false;
            }
         });
         Iterator dueIterator = due.iterator();

         while(dueIterator.hasNext()) {
            Later task = (Later)dueIterator.next();
            task.run.run();
         }
      }

      // A light is kept while any worn part is LIGHT or FIRE, or while the body is LAVA in form 1;
      // otherwise light() removes it.
      light(player, Absorb.any(body, Matter.LIGHT) || Absorb.any(body, Matter.FIRE) || body.form == 1 && body.matter == Matter.LAVA);
      // True when the body has no air matter granting flight.
      boolean grounded = body.matter != Matter.AIR && (!body.legs.on || body.legs.matter != Matter.AIR) || body.shattered || body.meld;
      // Flight is granted when the body is not grounded, is in form 2, or is melded against a
      // wall; form 2 flies at 0.03 instead of 0.075.
      flight(player, !grounded || body.form == 2 || body.meld && body.wall != null, body.form == 2 ? 0.03F : 0.075F);

      for (Absorb.Worn worn : Absorb.worn(body)) {
         passive(player, body, worn.matter(), worn.state(), time, scale);
      }

   }

   /**
    * Applies the standing effect of one worn matter. Many cases run only when time modulo n is 0,
    * so they fire once every n ticks in step with world time. Effects renewed this way often last
    * longer than the interval so they do not lapse, for example a 60-tick effect renewed every 40
    * ticks.
    */
   static void passive(class_3222 player, Absorb.Body body, Matter matter, class_2680 state, long time, float scale) {
      class_3218 world = player.method_51469();
      switch(matter) {
      case WATER:
         player.method_5646();
         // Refills air to the maximum every tick, so the player cannot drown.
         player.method_5855(player.method_5748());
         player.field_6017 = 0.0F;
         // The 1.08 velocity boost applies each tick only while in water and in form 0.
         if (player.method_5799() && body.form == 0) {
            player.method_18799(player.method_18798().method_1021(1.08D));
         }
         break;
      case LAVA:
         player.method_5646();
         // Every 20 ticks while wet, the player takes 1.5 damage, with particles and a sound.
         if (player.method_5637() && time % 20L == 0L) {
            player.method_5643(player.method_48923().method_48824(), 1.5F);
            Absorb.fx(player, 10, player.method_19538().method_1031(0.0D, 1.0D, 0.0D), scale, 0.0F, state);
            world.method_8396((class_1657)null, player.method_24515(), class_3417.field_15102, class_3419.field_15248, 0.8F, 1.0F);
         }

         // Every 20 ticks in form 0, living entities within 1.2 times scale of the player's box
         // are set on fire for 3 seconds, skipping the player and fire-immune entities.
         if (time % 20L == 0L && body.form == 0) {
            Iterator iterator = world.method_8390(class_1309.class, player.method_5829().method_1014(1.2D * (double)scale), (entity) -> {
               return entity != player && entity.method_5805() && !entity.method_5753();
            }).iterator();

            while(iterator.hasNext()) {
               class_1309 victim = (class_1309)iterator.next();
               victim.method_5639(3);
            }
         }
         break;
      case ICE:
         if (player.method_24828() && Absorb.feet(body, Matter.ICE)) {
            // Freezes water around the feet within radius 2 using the vanilla frost walking logic,
            // but only on the ground with ICE feet.
            class_1894.method_8236(player, world, player.method_24515(), 2);
         }

         // Clearing freeze ticks every tick keeps the player from building up freezing.
         player.method_32317(0);
         // Only in dimensions whose comp_644 flag is set, the ICE body takes 1 damage every 40
         // ticks.
         if (world.method_8597().comp_644() && time % 40L == 0L) {
            player.method_5643(player.method_48923().method_48813(), 1.0F);
         }
         break;
      case METAL:
      case OBSIDIAN:
      case GEM:
         // Heavy matters pull the player down by 0.035 per tick in water, but only when that
         // matter is the main body matter and the player is not flying.
         if (player.method_5799() && !player.method_31549().field_7479 && body.matter == matter) {
            player.method_18799(player.method_18798().method_1031(0.0D, -0.035D, 0.0D));
         }
         break;
      case FIBER:
         player.field_6017 = 0.0F;
         break;
      case AIR: {
         player.field_6017 = 0.0F;
         player.method_5646();
         // While airborne, not flying and not sneaking, slow falling is renewed for 12 ticks
         // whenever fewer than 5 remain, so it does not run out in the air; sneaking lets it
         // lapse.
         if (!player.method_24828() && !player.method_31549().field_7479 && !player.method_5715()) {
            class_1293 slowFall = player.method_6112(class_1294.field_5906);
            if (slowFall == null || slowFall.method_5584() < 5) {
               player.method_6092(new class_1293(class_1294.field_5906, 12, 0, false, false, false));
            }
         }

         // Every third tick in form 0, particles show only when the player moved more than 0.05
         // horizontally since the last tick.
         if (time % 3L == 0L && player.field_5973 - player.field_6039 > 0.05F && body.form == 0) {
            Absorb.fx(player, 13, player.method_19538().method_1031(0.0D, 0.9D * (double)scale, 0.0D), scale * 0.5F, 0.0F, state);
         }
         break;
      }
      case FIRE:
         player.method_5646();
         if (time % 10L == 0L) {
            // Burn radius is 2 times scale when FIRE is the main matter and 1.2 times scale when
            // it is only worn on a part; targets burn for 4 seconds, every 10 ticks.
            Iterator iterator = world.method_8390(class_1309.class, player.method_5829().method_1014((body.matter == matter ? 2.0D : 1.2D) * (double)scale), (entity) -> {
               return entity != player && entity.method_5805() && !entity.method_5753();
            }).iterator();

            while(iterator.hasNext()) {
               class_1309 victim = (class_1309)iterator.next();
               victim.method_5639(4);
            }
         }

         // Every 15 ticks while wet, FIRE takes 2 damage, more often than LAVA's 1.5 every 20.
         if (player.method_5637() && time % 15L == 0L) {
            player.method_5643(player.method_48923().method_48824(), 2.0F);
            Absorb.fx(player, 10, player.method_19538().method_1031(0.0D, 1.0D, 0.0D), scale, 0.0F, state);
            world.method_8396((class_1657)null, player.method_24515(), class_3417.field_15102, class_3419.field_15248, 0.8F, 1.2F);
         }
         break;
      case SLIME:
         // Caps fall distance at 2 every tick, so landing deals no fall damage, which in vanilla
         // starts only past 3 blocks.
         player.field_6017 = Math.min(player.field_6017, 2.0F);
         break;
      case HONEY:
         // While pressed against a wall in the air, fall distance is reset, so sliding down a wall
         // ends without fall damage.
         if (player.field_5976 && !player.method_24828()) {
            player.field_6017 = 0.0F;
         }
         break;
      case REDSTONE:
         if (time % 40L == 0L) {
            // Adds one energy point every 40 ticks.
            Absorb.addEnergy(player, 1);
         }
         break;
      case SOUL: {
         player.method_5646();
         class_2680 below = world.method_8320(player.method_24515().method_10074());
         // The 25-tick effect is renewed each tick, but only while standing on one of the two
         // checked blocks with SOUL feet.
         if ((below.method_27852(class_2246.field_10114) || below.method_27852(class_2246.field_22090)) && Absorb.feet(body, Matter.SOUL)) {
            player.method_6092(effect(class_1294.field_5904, 25, 2));
         }
         break;
      }
      case NETHERITE:
         player.method_5646();
         // In lava with NETHERITE feet, horizontal velocity grows by 12% per tick while vertical
         // velocity is untouched.
         if (player.method_5771() && Absorb.feet(body, Matter.NETHERITE)) {
            player.method_18799(player.method_18798().method_18805(1.12D, 1.0D, 1.12D));
         }
         break;
      case PLANT:
         // Heals 1 every 40 ticks, only in daytime, with open sky above the head block and health
         // below maximum.
         if (time % 40L == 0L && world.method_8530() && world.method_8311(player.method_24515().method_10084()) && player.method_6032() < player.method_6063()) {
            player.method_6025(1.0F);
            Absorb.fx(player, 18, player.method_19538().method_1031(0.0D, 1.0F * scale, 0.0D), scale, 0.0F, state);
         }
         break;
      case SNOW:
         player.method_32317(0);
         // Lays a block at the feet every other tick, only on the ground in form 0 with SNOW feet,
         // when the block-change game rule is on and the player may edit blocks.
         if (player.method_24828() && Absorb.feet(body, Matter.SNOW) && body.form == 0 && world.method_8450().method_8355(class_1928.field_19388) && time % 2L == 0L) {
            class_2338 pos = player.method_24515();
            class_2680 snow = class_2246.field_10477.method_9564();
            // The block goes only into air where it can survive, and Absorb.permitted must allow
            // the position.
            if (world.method_8320(pos).method_26215() && snow.method_26184(world, pos) && player.method_7294() && Absorb.permitted(player, pos)) {
               world.method_8501(pos, snow);
            }
         }
         break;
      case SCULK:
         if (time % 20L == 0L) {
            // Every 20 ticks, each living entity in a box 24 blocks out from the player gets a
            // 30-tick effect, so the effect overlaps by 10 ticks and stays on while the entity
            // remains near.
            Iterator iterator = world.method_8390(class_1309.class, player.method_5829().method_1014(24.0D), (entity) -> {
               return entity != player && entity.method_5805();
            }).iterator();

            while(iterator.hasNext()) {
               class_1309 victim = (class_1309)iterator.next();
               victim.method_6092(effect(class_1294.field_5912, 30, 0));
            }
         }
         break;
      case PRISMARINE:
         // Air is refilled every tick; the 25-tick effect is renewed each tick while in water.
         player.method_5855(player.method_5748());
         if (player.method_5799()) {
            player.method_6092(effect(class_1294.field_5900, 25, 0));
         }
         break;
      case ENDER:
         // Every 20 ticks while wet, the player takes 1 damage and tries a random blink; a failed
         // blink still costs the damage.
         if (player.method_5637() && time % 20L == 0L) {
            player.method_5643(player.method_48923().method_48824(), 1.0F);
            blink(player, body);
         }
         break;
      case GOLD:
         // The 60-tick effect renewed every 40 ticks does not lapse while GOLD is worn.
         if (time % 40L == 0L) {
            player.method_6092(effect(class_1294.field_5926, 60, 1));
         }
         break;
      case EMERALD:
         if (time % 40L == 0L) {
            // Two effects renewed on the same 40-tick cadence as GOLD.
            player.method_6092(effect(class_1294.field_18980, 60, 1));
            player.method_6092(effect(class_1294.field_5926, 60, 2));
         }
         break;
      case SPONGE:
         player.method_5855(player.method_5748());
         // Runs every 10 ticks, only in water with the block-change rule on and permission for the
         // player's position.
         if (time % 10L == 0L && player.method_5799() && world.method_8450().method_8355(class_1928.field_19388) && player.method_7294() && Absorb.permitted(player, player.method_24515())) {
            // Drains nearby water source and flowing blocks.
            int drained = 0;
            // Scans from 3 out and 2 down to 3 out and 3 up around the feet: 7 by 6 by 7, or 294
            // positions per run.
            Iterator iterator = class_2338.method_10097(player.method_24515().method_10069(-3, -2, -3), player.method_24515().method_10069(3, 3, 3)).iterator();

            while(iterator.hasNext()) {
               class_2338 pos = (class_2338)iterator.next();
               class_2680 blockState = world.method_8320(pos);
               // Only blocks whose fluid is water and whose block is a fluid block qualify, so
               // waterlogged blocks keep their water; flag 2 updates clients without notifying
               // neighbours.
               if (blockState.method_26227().method_15767(class_3486.field_15517) && blockState.method_26204() instanceof class_2404) {
                  world.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                  ++drained;
               }
            }

            // Effects play only when at least one block was drained.
            if (drained > 0) {
               Absorb.fx(player, 12, player.method_19538().method_1031(0.0D, 1.0D, 0.0D), 1.0F, 0.0F, state);
               world.method_8396((class_1657)null, player.method_24515(), class_3417.field_15126, class_3419.field_15248, 1.0F, 1.0F);
            }
         }
         break;
      case WEB:
         player.field_6017 = 0.0F;
         break;
      case MUD:
         // MUD feet leave particles every 6 ticks while walking on the ground faster than 0.02 per
         // tick.
         if (player.method_24828() && Absorb.feet(body, Matter.MUD) && time % 6L == 0L && player.field_5973 - player.field_6039 > 0.02F) {
            Absorb.fx(player, 11, player.method_19538(), -0.6F, 1.0F, state);
         }
         break;
      case BEDROCK: {
         // Cancels horizontal knockback right after being hurt.
         class_243 velocity = player.method_18798();
         // hurtTime starts at maxHurtTime on a hit and counts down, so this holds on the hit tick
         // and the next one. Velocity is replaced by only its downward part, dropping sideways and
         // upward knockback.
         if (player.field_6235 > 0 && player.field_6235 >= player.field_6254 - 1) {
            player.method_18800(0.0D, Math.min(0.0D, velocity.field_1351), 0.0D);
            player.field_6037 = true;
         }
         break;
      }
      case LIGHT:
         // Only one specific worn block state triggers this aura; other LIGHT states do nothing
         // here.
         if (state.method_27852(class_2246.field_10327) && time % 40L == 0L) {
            // Every 40 ticks gives two 90-tick effects to all living players within 12 times
            // scale, the wearer included.
            Iterator iterator = world.method_8390(class_1657.class, player.method_5829().method_1014((double)(12.0F * scale)), class_1309::method_5805).iterator();

            while(iterator.hasNext()) {
               class_1657 ally = (class_1657)iterator.next();
               ally.method_6092(effect(class_1294.field_5910, 90, 0));
               ally.method_6092(effect(class_1294.field_5907, 90, 0));
            }

            Absorb.fx(player, 27, player.method_19538(), scale, 0.0F, state);
         }
         break;
      case COAL:
      case QUARTZ:
      case DRAGON:
         player.method_5646();
         break;
      case NETHERRACK:
         player.method_5646();
         if (time % 40L == 0L && world.method_8597().comp_644()) {
            player.method_6092(effect(class_1294.field_5910, 60, 0));
         }
         break;
      case BASALT:
         player.method_5646();
         if (player.method_5771() && Absorb.feet(body, Matter.BASALT)) {
            player.field_6017 = 0.0F;
         }
         break;
      case DEEPSLATE:
         // Fires on sprinting steps by comparing the integer parts of horizontal distance
         // travelled times 0.7, which triggers about every 1.43 blocks. Example: distance moving
         // from 1.4 to 1.5 gives 0.98 and 1.05, integer parts 0 and 1, so a step fires.
         if (player.method_5624() && player.method_24828() && Absorb.feet(body, Matter.DEEPSLATE) && (int)(player.field_5973 * 0.7F) != (int)(player.field_6039 * 0.7F)) {
            class_2680 below = world.method_8320(player.method_24515().method_10074());
            // Particles use the block under the player, or the worn state when that block is air.
            Absorb.fx(player, 0, player.method_19538(), 0.7F * scale, -1.0F, below.method_26215() ? state : below);
            world.method_8396((class_1657)null, player.method_24515(), class_3417.field_28977, class_3419.field_15248, 1.4F, 0.5F);
         }
         break;
      case ORE:
         if (time % 2L == 0L) {
            // Pulls nearby dropped items toward the player.
            Iterator iterator = world.method_8390(class_1542.class, player.method_5829().method_1014((double)(7.0F * scale)), class_1297::method_5805).iterator();

            while(iterator.hasNext()) {
               class_1542 item = (class_1542)iterator.next();
               // Aims at a point 0.8 above the player's feet.
               class_243 toPlayer = player.method_19538().method_1031(0.0D, 0.8D, 0.0D).method_1020(item.method_19538());
               // Items within 1 block (squared length 1) are left alone.
               if (toPlayer.method_1027() > 1.0D) {
                  // Each pull keeps 60% of the item's velocity and adds 0.22 toward the player,
                  // every other tick.
                  item.method_18799(item.method_18798().method_1021(0.6D).method_1019(toPlayer.method_1029().method_1021(0.22D)));
                  item.field_6037 = true;
               }
            }
         }
         break;
      case POWDER:
         // When wet, every POWDER part turns into its hardened state and becomes BRICK matter
         // through replace().
         if (player.method_5637()) {
            class_2680 hardened = Matter.hardened(state);
            Absorb.fx(player, 25, player.method_19538(), scale, 0.0F, hardened);
            world.method_8396((class_1657)null, player.method_24515(), class_3417.field_15102, class_3419.field_15248, 0.7F, 0.6F);
            replace(player, body, Matter.POWDER, hardened, Matter.BRICK);
         }
         break;
      case FUNGUS:
         // Pulses once every 40 ticks at a phase set by the player's entity id, so different
         // players pulse on different ticks. Example: id 85 pulses when time modulo 40 is 5.
         if (time % 40L == player.method_5628() % 40L) {
            float radius = 3.5F * scale;
            Iterator iterator = world.method_8390(class_1309.class, player.method_5829().method_1014((double)radius), (entity) -> {
               // The box is trimmed to entities within radius of the player by entity distance.
               return entity != player && entity.method_5805() && entity.method_5739(player) <= radius;
            }).iterator();

            while(iterator.hasNext()) {
               class_1309 victim = (class_1309)iterator.next();
               victim.method_6092(effect(class_1294.field_5899, 60, 0));
               victim.method_6092(effect(class_1294.field_5916, 100, 0));
            }

            Absorb.fx(player, 22, player.method_19538().method_1031(0.0D, 1.0F * scale, 0.0D), radius, 0.0F, state);
         }
         break;
      case CORAL:
         player.method_5855(player.method_5748());
         if (player.method_5799()) {
            player.method_6092(effect(class_1294.field_5900, 25, 0));
            if (time % 30L == 0L && player.method_6032() < player.method_6063()) {
               player.method_6025(1.0F);
               Absorb.fx(player, 18, player.method_19538().method_1031(0.0D, 1.0F * scale, 0.0D), scale, 0.0F, state);
            }
         }
         break;
      case CAKE:
         // Keeps food at 20 and saturation at no less than 5 every tick.
         player.method_7344().method_7580(20);
         player.method_7344().method_7581(Math.max(player.method_7344().method_7589(), 5.0F));
         // Once health drops below 30% of maximum, the cake is eaten; at maximum health 20 that
         // means below 6.
         if (player.method_5805() && player.method_6032() < player.method_6063() * 0.3F) {
            eat(player, body);
         }
         break;
      case LADDER:
         player.field_6017 = 0.0F;
         break;
      case CRYING:
         player.method_5646();
         // Heals 1 every 60 ticks while below maximum health.
         if (time % 60L == 0L && player.method_6032() < player.method_6063()) {
            player.method_6025(1.0F);
            Absorb.fx(player, 26, player.method_33571(), scale, 0.0F, state);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Enables or disables flight at the default speed of 0.075, the same speed tick() uses outside
    * form 2.
    */
   static void flight(class_3222 player, boolean enabled) {
      flight(player, enabled, 0.075F);
   }

   static void flight(class_3222 player, boolean enabled, float speed) {
      // The AbsorbFlight tag records that flight came from this code. Enabling sets it only when
      // the player could not already fly, so a player who already had flight, as in creative,
      // never gets the tag, keeps their fly speed and is not grounded by a later disable.
      class_2487 data = player.getPersistentData();
      class_1656 abilities = player.method_31549();
      if (enabled) {
         if (!abilities.field_7478) {
            abilities.field_7478 = true;
            data.method_10556("AbsorbFlight", true);
            player.method_7355();
         }

         // Speed is changed only for flight this code granted and only when it differs, so
         // abilities are resent only when something changes.
         if (data.method_10577("AbsorbFlight") && abilities.method_7252() != speed) {
            abilities.method_7248(speed);
            player.method_7355();
         }
      } else if (data.method_10577("AbsorbFlight")) {
         data.method_10551("AbsorbFlight");
         // Creative and spectator players keep their ability to fly; others lose it and stop
         // flying at once.
         if (!player.method_7337() && !player.method_7325()) {
            abilities.field_7478 = false;
            abilities.field_7479 = false;
         }

         // Fly speed returns to 0.05, the vanilla default, and the abilities are sent to the
         // client.
         abilities.method_7248(0.05F);
         player.method_7355();
      }

   }

   /**
    * Keeps at most one light block for the player: it works out where the light should be, clears
    * the old block when the position changes and places the new one. Example: when the eye block
    * shifts by one, the old light is cleared and a level 15 light goes into the new eye block;
    * standing still changes nothing.
    */
   static void light(class_3222 player, boolean lit) {
      class_3218 world = player.method_51469();
      class_4208 stored = LIGHTS.get(player.method_5667());
      // A light left in another dimension is removed there.
      if (stored != null && stored.method_19442() != world.method_27983()) {
         // The old light is removed only if its chunk is loaded and it is still a light block.
         class_3218 oldWorld = player.field_13995.method_3847(stored.method_19442());
         if (oldWorld != null && oldWorld.method_22340(stored.method_19446()) && oldWorld.method_8320(stored.method_19446()).method_27852(class_2246.field_31037)) {
            oldWorld.method_8652(stored.method_19446(), class_2246.field_10124.method_9564(), 3);
         }

         LIGHTS.remove(player.method_5667());
         stored = null;
      }

      class_2338 oldPos = stored == null ? null : stored.method_19446();
      // The wanted spot is the block at eye height; there is none when unlit or invisible.
      class_2338 newPos = lit && !player.method_5767() ? class_2338.method_49638(player.method_33571()) : null;
      // If the eye block holds anything other than air or a light, the block below is tried once;
      // if that is also occupied, no light is placed.
      if (newPos != null && !world.method_8320(newPos).method_26215() && !world.method_8320(newPos).method_27852(class_2246.field_31037)) {
         newPos = newPos.method_10074();
      }

      if (newPos != null && !world.method_8320(newPos).method_26215() && !world.method_8320(newPos).method_27852(class_2246.field_31037)) {
         newPos = null;
      }

      // The old block is cleared only if it is still a light block, so any block placed there
      // since is kept.
      if (oldPos != null && !oldPos.equals(newPos)) {
         if (world.method_8320(oldPos).method_27852(class_2246.field_31037)) {
            world.method_8652(oldPos, class_2246.field_10124.method_9564(), 3);
         }

         LIGHTS.remove(player.method_5667());
      }

      if (newPos != null && !newPos.equals(oldPos)) {
         // Placed at level 15 with flag 3, which notifies neighbours and clients.
         world.method_8652(newPos, class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, 15), 3);
         LIGHTS.put(player.method_5667(), class_4208.method_19443(world.method_27983(), newPos));
      }

   }

   /**
    * Removing the light is light() with lit false: the old block goes and nothing new is placed.
    */
   static void clearLight(class_3222 player) {
      light(player, false);
   }

   /**
    * Applies the on-hit effect of the matter that struck the target; now is the world time used
    * for every cooldown here. Some cases only add effects, others push, chain, schedule or spawn
    * things, and cooldown-gated cases do nothing while cooling.
    */
   static void onHit(class_3222 player, Absorb.Body body, Matter matter, class_2680 state, class_1309 target) {
      long now = player.method_37908().method_8510();
      class_3218 world = player.method_51469();
      switch(matter) {
      case AIR: {
         // Knockback runs from player to target, normalised and scaled to 2.2; only its horizontal
         // parts are used, with a fixed 0.6 added upward.
         class_243 knock = target.method_19538().method_1020(player.method_19538()).method_1029().method_1021(2.2D);
         target.method_18799(target.method_18798().method_1031(knock.field_1352, 0.6D, knock.field_1350));
         // Setting velocityModified makes the server send the new velocity to clients.
         target.field_6037 = true;
         Absorb.fx(player, 13, target.method_5829().method_1005(), 1.6F, 1.0F, state);
         break;
      }
      case FIRE:
         target.method_5639(8);
         target.method_5643(player.method_48923().method_48794(), 2.0F);
         break;
      case SLIME: {
         class_243 knock = target.method_19538().method_1020(player.method_19538()).method_1029().method_1021(1.8D);
         target.method_18799(target.method_18798().method_1031(knock.field_1352, 0.9D, knock.field_1350));
         target.field_6037 = true;
         world.method_8396((class_1657)null, target.method_24515(), class_3417.field_14919, class_3419.field_15248, 1.2F, 0.7F);
         break;
      }
      case HONEY:
         target.method_6092(effect(class_1294.field_5909, 70, 4));
         target.method_6092(effect(class_1294.field_5913, 70, 128));
         break;
      case REDSTONE: {
         // Chains lightning to up to three nearby entities.
         class_1309 current = target;
         // The set holds the player and every entity already struck, so no hop returns to anyone.
         HashSet hit = new HashSet();
         hit.add(target);
         hit.add(player);

         for(int i = 0; i < 3; ++i) {
            class_1309 source = current;
            // Each hop searches 6 blocks around the previous victim and takes the nearest by
            // squared distance. Example: with B 3 blocks and C 5 blocks from the first target, B
            // is struck and the next search starts from B.
            class_1309 next = world.method_8390(class_1309.class, source.method_5829().method_1014(6.0D), (entity) -> {
               return !hit.contains(entity) && entity.method_5805();
            }).stream().min(Comparator.comparingDouble((entity) -> {
               return entity.method_5858(source);
            })).orElse(null);
            if (next == null) {
               break;
            }

            hit.add(next);
            // Each hop deals 4; the first target takes no chain damage, only the hit that
            // triggered it.
            next.method_5643(player.method_48923().method_48809(), 4.0F);
            Absorb.fxTo(player, 14, source.method_5829().method_1005(), next.method_5628(), 16724000);
            current = next;
         }

         // The last beam links the player to the first target, drawn after the chain.
         Absorb.fxTo(player, 14, player.method_5829().method_1005(), target.method_5628(), 16724000);
         world.method_8396((class_1657)null, target.method_24515(), class_3417.field_19199, class_3419.field_15248, 1.0F, 0.6F);
         break;
      }
      case SOUL:
         target.method_6092(effect(class_1294.field_5920, 70, 1));
         break;
      case NETHERITE:
      case BEDROCK: {
         class_243 knock = target.method_19538().method_1020(player.method_19538()).method_1029().method_1021(1.2D);
         target.method_18799(target.method_18798().method_1031(knock.field_1352, 0.4D, knock.field_1350));
         target.field_6037 = true;
         break;
      }
      case PLANT:
         target.method_6092(effect(class_1294.field_5899, 70, 0));
         break;
      case SNOW:
         // Adds 60 freeze ticks, capped at 90 above the threshold at which freezing starts to
         // hurt.
         target.method_32317(Math.min(target.method_32315() + 60, target.method_32312() + 90));
         target.method_6092(effect(class_1294.field_5909, 40, 1));
         break;
      case SCULK:
         target.method_6092(effect(class_1294.field_38092, 80, 0));
         break;
      case PRISMARINE:
         target.method_6092(effect(class_1294.field_5901, 80, 2));
         break;
      case ENDER:
         // 30% chance per hit to teleport the target.
         if (player.method_6051().method_43057() < 0.3F) {
            class_243 origin = target.method_19538();

            // Up to 12 random spots within 4 blocks horizontally and from 1 below to 2 above are
            // tried; the loop body is empty because the teleport call in the condition ends the
            // loop on success. If all fail, the target stays put but the effects below still play.
            for(int attempt = 0; attempt < 12 && !target.method_6082(target.method_23317() + (player.method_6051().method_43058() - 0.5D) * 8.0D, target.method_23318() + (double)player.method_6051().method_43048(4) - 1.0D, target.method_23321() + (player.method_6051().method_43058() - 0.5D) * 8.0D, true); ++attempt) {
            }

            Absorb.fx(player, 15, origin.method_1031(0.0D, (double)target.method_17682() * 0.5D, 0.0D), target.method_17682(), 0.0F, state);
            world.method_8396((class_1657)null, target.method_24515(), class_3417.field_14890, class_3419.field_15248, 1.0F, 1.0F);
         }
         break;
      case GOLD: {
         // Slowness stacks up; at three stacks the target is locked down.
         class_1293 slowness = target.method_6112(class_1294.field_5909);
         // Stacks come from the current slowness amplifier: none gives 0, amplifier a gives a plus
         // 1, capped at 3. Example: at amplifier 1 the target gets 2 stacks and amplifier 2 for 80
         // ticks; at amplifier 2 it reaches 3 and is locked at amplifier 9 for 50 ticks. A locked
         // target hit again stays at 3, so the lock repeats.
         int stacks = slowness == null ? 0 : Math.min(3, slowness.method_5578() + 1);
         target.method_6092(effect(class_1294.field_5909, stacks >= 3 ? 50 : 80, stacks >= 3 ? 9 : stacks));
         if (stacks >= 3) {
            target.method_6092(effect(class_1294.field_5901, 50, 3));
            Absorb.fx(player, 16, target.method_5829().method_1005(), target.method_17682(), 0.0F, state);
         }
         break;
      }
      case EMERALD:
         target.method_6092(effect(class_1294.field_5911, 60, 0));
         Absorb.fx(player, 16, target.method_5829().method_1005(), target.method_17682(), 1.0F, state);
         break;
      case SPONGE:
         target.method_6092(effect(class_1294.field_5909, 50, 1));
         target.method_5646();
         break;
      case WEB: {
         class_2338 pos = target.method_24515();
         // 40% chance to leave a temporary block at the target's feet for 100 ticks, only into air
         // and with the block-change rule on.
         if (player.method_6051().method_43057() < 0.4F && world.method_8320(pos).method_26215() && world.method_8450().method_8355(class_1928.field_19388)) {
            temp(world, pos, class_2246.field_10343.method_9564(), 100);
         }
         break;
      }
      case MUD:
         target.method_6092(effect(class_1294.field_5909, 50, 2));
         target.method_6092(effect(class_1294.field_5919, 25, 0));
         break;
      case LIGHT:
         target.method_6092(effect(class_1294.field_5919, 50, 0));
         target.method_6092(effect(class_1294.field_5912, 100, 0));
         // Undead targets are also set on fire for 4 seconds.
         if (target.method_6046() == class_1310.field_6289) {
            target.method_5639(4);
         }
         break;
      case COAL:
         target.method_6092(effect(class_1294.field_5919, 30, 0));
         target.method_5639(4);
         break;
      case QUARTZ:
         target.method_6092(effect(class_1294.field_5919, 25, 0));
         target.method_6092(effect(class_1294.field_5912, 60, 0));
         break;
      case DRAGON:
         push(player, target, 1.0D, 0.3D);
         // The push happens on every hit, but a zone is made at most once per 40 ticks, centred on
         // the target with radius 2.6, lasting 100 ticks and owned by the player.
         if (ready(player, "breath", now, 40)) {
            ZONES.add(new Zone(world.method_27983(), target.method_19538(), 2.6F, now + 100L, player.method_5667()));
            Absorb.fx(player, 24, target.method_19538(), 2.6F, 100.0F, state);
            world.method_8396((class_1657)null, target.method_24515(), class_3417.field_14934, class_3419.field_15248, 1.2F, 0.8F);
         }
         break;
      case NETHERRACK:
         target.method_5639(10);
         break;
      case BASALT:
         target.method_5639(3);
         push(player, target, 0.8D, 0.3D);
         break;
      case DEEPSLATE:
         push(player, target, 1.6D, 0.35D);
         Absorb.fx(player, 0, target.method_19538(), 1.2F, -1.0F, state);
         break;
      case ORE:
      case BRICK:
         push(player, target, 0.6D, 0.2D);
         break;
      case POWDER:
         target.method_6092(effect(class_1294.field_5919, 30, 0));
         target.method_6092(effect(class_1294.field_5909, 30, 0));
         break;
      case FUNGUS:
         target.method_6092(effect(class_1294.field_5899, 60, 0));
         break;
      case CORAL:
         target.method_6092(effect(class_1294.field_5909, 40, 3));
         target.method_6092(effect(class_1294.field_5901, 40, 1));
         break;
      case CAKE:
         player.method_6092(effect(class_1294.field_5904, 60, 1));
         break;
      case LADDER:
         push(player, target, 0.3D, 0.5D);
         break;
      case CRYING:
         target.method_6092(effect(class_1294.field_5911, 60, 0));
         push(player, target, 0.5D, 0.1D);
         break;
      case TNT:
         // Uses the shared READY cooldown of 30 ticks; the blast centres on the target's box
         // centre with radius 2.6 and 7 damage and breaks no blocks.
         if (ready(player, now, 30)) {
            blast(player, body, state, target.method_5829().method_1005(), 2.6F, 7.0F, false);
         }
         break;
      case COPPER:
         if (ready(player, now, 120)) {
            // The bolt is marked cosmetic and placed on the target; the 8 damage and 3 seconds of
            // fire are applied directly, so they land even when no bolt could be created.
            class_1538 lightning = class_1299.field_6112.method_5883(world);
            if (lightning != null) {
               lightning.method_24203(target.method_23317(), target.method_23318(), target.method_23321());
               lightning.method_29498(true);
               world.method_8649(lightning);
            }

            target.method_5643(player.method_48923().method_48809(), 8.0F);
            target.method_5639(3);
         }
         break;
      case CACTUS:
         target.method_5643(player.method_48923().method_48826(), 2.0F);
         break;
      case BONE:
         target.method_6092(effect(class_1294.field_5911, 80, 1));
         break;
      case AMETHYST: {
         // Splash hits everyone within 3 blocks of the target's box for 4 each, except the player
         // and the target itself.
         Iterator iterator = world.method_8390(class_1309.class, target.method_5829().method_1014(3.0D), (entity) -> {
            return entity != player && entity != target && entity.method_5805();
         }).iterator();

         while(iterator.hasNext()) {
            class_1309 victim = (class_1309)iterator.next();
            victim.method_5643(player.method_48923().method_48831(), 4.0F);
         }

         Absorb.fx(player, 19, target.method_5829().method_1005(), 3.0F, 0.0F, state);
         world.method_8396((class_1657)null, target.method_24515(), class_3417.field_43154, class_3419.field_15248, 2.0F, 0.8F);
         break;
      }
      case LAPIS: {
         class_1291[] effects = new class_1291[]{class_1294.field_5909, class_1294.field_5911, class_1294.field_5899, class_1294.field_5912, class_1294.field_5902, class_1294.field_5916, class_1294.field_5901, class_1294.field_5903};
         // Picks one of the eight effects with equal chance; one of them lasts 25 ticks instead of
         // 80, and slowness gets amplifier 1.
         class_1291 chosen = effects[player.method_6051().method_43048(effects.length)];
         target.method_6092(effect(chosen, chosen == class_1294.field_5902 ? 25 : 80, chosen == class_1294.field_5909 ? 1 : 0));
         player.method_7255(1);
         break;
      }
      case DRIPSTONE:
         // 25-tick cooldown for the strike whose impact lands 8 ticks later.
         if (ready(player, "drip", now, 25)) {
            stalactite(player, body, target);
         }
         break;
      case GRAVEL:
         // 20-tick cooldown for the slide whose impact lands 7 ticks later.
         if (ready(player, "gravel", now, 20)) {
            avalanche(player, body, state, target);
         }
         break;
      case SHULKER:
         target.method_6092(effect(class_1294.field_5902, 40, 1));
         break;
      case BELL:
         target.method_6092(effect(class_1294.field_5909, 30, 5));
         target.method_6092(effect(class_1294.field_5911, 30, 1));
         // The effects on the target apply on every hit, while the marking pulse over 12 blocks is
         // limited to once per 20 ticks.
         if (ready(player, "bell", now, 20)) {
            Iterator iterator = world.method_8390(class_1309.class, player.method_5829().method_1014(12.0D), (entity) -> {
               return entity != player && entity.method_5805();
            }).iterator();

            while(iterator.hasNext()) {
               class_1309 victim = (class_1309)iterator.next();
               victim.method_6092(effect(class_1294.field_5912, 60, 0));
            }

            Absorb.fx(player, 23, target.method_5829().method_1005(), 3.0F, 0.0F, state);
            world.method_8396((class_1657)null, target.method_24515(), class_3417.field_17265, class_3419.field_15248, 2.0F, 0.9F);
         }
         break;
      case MUSIC:
         if (ready(player, "music", now, 15)) {
            // Every entity within 4 of the target, except the player and the target, is pushed
            // away from the target and takes 3, while the target gets its own push from the
            // player.
            Iterator iterator = world.method_8390(class_1309.class, target.method_5829().method_1014(4.0D), (entity) -> {
               return entity != player && entity != target && entity.method_5805();
            }).iterator();

            while(iterator.hasNext()) {
               class_1309 victim = (class_1309)iterator.next();
               // Zeroing the y part before normalising keeps the push horizontal even when heights
               // differ; its size is 1.2, with 0.4 lift.
               class_243 knock = victim.method_19538().method_1020(target.method_19538()).method_18805(1.0D, 0.0D, 1.0D).method_1029().method_1021(1.2D);
               victim.method_18799(victim.method_18798().method_1031(knock.field_1352, 0.4D, knock.field_1350));
               victim.field_6037 = true;
               victim.method_5643(credit(player, class_8111.field_42349), 3.0F);
            }

            push(player, target, 1.1D, 0.4D);
            Absorb.fx(player, 23, target.method_5829().method_1005(), 4.0F, 1.0F, state);
            // Pitches are randomised per sound, from 0.5 to 1.0 and from 0.5 to 1.5.
            world.method_8396((class_1657)null, target.method_24515(), class_3417.field_14624.comp_349(), class_3419.field_15248, 2.0F, 0.5F + player.method_6051().method_43057() * 0.5F);
            world.method_8396((class_1657)null, target.method_24515(), class_3417.field_14793.comp_349(), class_3419.field_15248, 1.5F, 0.5F + player.method_6051().method_43057());
         }
         break;
      case BOOK:
         target.method_6092(effect(class_1294.field_5911, 40, 0));
         break;
      case PORTAL:
         target.method_6092(effect(class_1294.field_5916, 120, 0));
         target.method_6092(effect(class_1294.field_5909, 40, 1));
         break;
      case TARGET:
         target.method_6092(effect(class_1294.field_5912, 100, 0));
         break;
      case GAMMA:
         // Every second hit triggers a delayed burst.
         ++body.gammaHits;
         if (body.gammaHits % 2 == 0 && ready(player, "gamma", now, 10)) {
            class_243 center = target.method_5829().method_1005();
            later(player, 1, () -> {
               gammaBurst(player, center);
            });
         }
         break;
      default:
         break;
      }

   }

   /**
    * Nothing happens if the player died before the delayed call. The ±10 box is trimmed by the
    * squared-distance check to a sphere of radius 10. The 10 here matches GAMMA_RADIUS and must
    * change with it.
    */
   static void gammaBurst(class_3222 player, class_243 center) {
      class_3218 world = player.method_51469();
      if (player.method_5805()) {
         Iterator iterator = world.method_8390(class_1309.class, (new class_238(center, center)).method_1014(10.0D), (entity) -> {
            // Teammates of the player are spared, as well as the player.
            return entity != player && entity.method_5805() && !player.method_5722(entity) && entity.method_5707(center) <= 100.0D;
         }).iterator();

         while(iterator.hasNext()) {
            class_1309 victim = (class_1309)iterator.next();
            // Damage falls off linearly from 1 at the centre to 0.4 at the rim. Example: a victim
            // 5 blocks away gets 1 - 0.6 × 0.5 = 0.7, so 28 × 0.7 = 19.6 damage.
            float falloff = (float)(1.0D - 0.6D * Math.sqrt(victim.method_5707(center)) / 10.0D);
            // Clearing the invulnerability timer lets the burst land even though the triggering
            // hit a tick earlier would otherwise still protect the victim.
            victim.field_6008 = 0;
            victim.method_5643(credit(player, GAMMA_BURST), GAMMA_DAMAGE * falloff);
            // Knockback is reduced by the victim's knockback resistance but never below 20%: full
            // resistance still gets 0.2.
            double resist = Math.max(0.2D, 1.0D - victim.method_26825(class_5134.field_23718));
            class_243 offset = victim.method_19538().method_1020(center).method_18805(1.0D, 0.0D, 1.0D);
            // A victim at the centre has no horizontal offset, so it is pushed along the player's
            // facing instead.
            class_243 dir = offset.method_1027() < 1.0E-4D ? Moves.forward(player.method_36454()) : offset.method_1029();
            // Push is 1.4 and lift 0.5, both times falloff and resistance; at the centre with no
            // resistance that is 1.4 sideways and 0.5 up.
            victim.method_18799(victim.method_18798().method_1019(dir.method_1021(1.4D * (double)falloff * resist)).method_1031(0.0D, 0.5D * (double)falloff * resist, 0.0D));
            victim.field_6037 = true;
         }

         Absorb.fx(player, 3, center, 10.0F, Float.intBitsToFloat(7328314), GammaBlock.BLOCK.get().method_9564());
         world.method_8396((class_1657)null, class_2338.method_49638(center), class_3417.field_15152, class_3419.field_15248, 2.2F, 0.65F);
         world.method_8396((class_1657)null, class_2338.method_49638(center), class_3417.field_38830, class_3419.field_15248, 0.9F, 1.3F);
      }
   }

   /**
    * Pushes the target horizontally away from the player by strength and adds lift upward,
    * ignoring height difference. A target within 0.01 blocks horizontally is pushed along the
    * player's facing instead, since a zero offset gives no direction.
    */
   static void push(class_3222 player, class_1309 target, double strength, double lift) {
      class_243 offset = target.method_19538().method_1020(player.method_19538()).method_18805(1.0D, 0.0D, 1.0D);
      if (offset.method_1027() < 1.0E-4D) {
         offset = Moves.forward(player.method_36454());
      }

      class_243 knock = offset.method_1029().method_1021(strength);
      target.method_18799(target.method_18798().method_1031(knock.field_1352, lift, knock.field_1350));
      target.field_6037 = true;
   }

   /**
    * Casts a ray from half a block above pos to 4 below, against block collision shapes and
    * ignoring fluids, and returns the hit point. If nothing is hit in that span, as with a target
    * high in the air, pos itself is returned.
    */
   static class_243 floor(class_3218 world, class_243 pos) {
      class_3965 hit = world.method_17742(new class_3959(pos.method_1031(0.0D, 0.5D, 0.0D), pos.method_1031(0.0D, -4.0D, 0.0D), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, (class_1297)null));
      return hit.method_17783() == class_239.class_240.field_1332 ? hit.method_17784() : pos;
   }

   /**
    * Marks the impact point on the floor under the target now and strikes it 8 ticks later, so the
    * strike lands where the target was, not where it went. The delayed task deals 7 to living
    * entities within 1.4 horizontally and 2.5 vertically of that point, sparing only the player.
    */
   static void stalactite(class_3222 player, Absorb.Body body, class_1309 target) {
      class_3218 world = player.method_51469();
      class_243 impact = floor(world, target.method_19538());
      Absorb.fx(player, 21, impact, 5.0F, 0.0F, class_2246.field_28049.method_9564());
      world.method_8396((class_1657)null, class_2338.method_49638(impact), class_3417.field_28032, class_3419.field_15248, 1.5F, 1.0F);
      later(player, 8, () -> {
         Iterator iterator = world.method_8390(class_1309.class, (new class_238(impact, impact)).method_1009(1.4D, 2.5D, 1.4D), (entity) -> {
            return entity != player && entity.method_5805();
         }).iterator();

         while(iterator.hasNext()) {
            class_1309 victim = (class_1309)iterator.next();
            victim.method_5643(credit(player, class_8111.field_42358), 7.0F);
         }

         world.method_8396((class_1657)null, class_2338.method_49638(impact), class_3417.field_28033, class_3419.field_15248, 2.0F, 0.8F);
      });
   }

   /**
    * Works like stalactite(): the impact is fixed now and struck 7 ticks later, here with a wider
    * 1.8 reach, 5 damage and a slowing effect.
    */
   static void avalanche(class_3222 player, Absorb.Body body, class_2680 state, class_1309 target) {
      class_3218 world = player.method_51469();
      class_243 impact = floor(world, target.method_19538());
      Absorb.fx(player, 21, impact, 4.5F, 1.0F, state);
      later(player, 7, () -> {
         Iterator iterator = world.method_8390(class_1309.class, (new class_238(impact, impact)).method_1009(1.8D, 2.5D, 1.8D), (entity) -> {
            return entity != player && entity.method_5805();
         }).iterator();

         while(iterator.hasNext()) {
            class_1309 victim = (class_1309)iterator.next();
            victim.method_5643(credit(player, class_8111.field_42356), 5.0F);
            victim.method_6092(effect(class_1294.field_5909, 40, 2));
         }

         world.method_8396((class_1657)null, class_2338.method_49638(impact), class_3417.field_15211, class_3419.field_15248, 2.0F, 0.6F);
      });
   }

   /**
    * Answers an attack by shoving a close attacker away and raising a temporary wall between them.
    * Nothing happens without the block-change rule and edit permission, or when the attacker
    * stands within 0.1 blocks horizontally, where no direction exists.
    */
   static void rampart(class_3222 player, Absorb.Body body, class_1297 attacker) {
      class_3218 world = player.method_51469();
      if (world.method_8450().method_8355(class_1928.field_19388) && player.method_7294()) {
         class_243 offset = attacker.method_19538().method_1020(player.method_19538()).method_18805(1.0D, 0.0D, 1.0D);
         if (offset.method_1027() < 0.01D) {
            return;
         }

         class_243 dir = offset.method_1029();
         // Only living attackers within 2.6 blocks are shoved: velocity 1.2 outward with 0.3 lift,
         // and position moved 0.9 further out so they stand beyond the wall line.
         if (attacker instanceof class_1309 && attacker.method_5739(player) < 2.6D) {
            class_1309 living = (class_1309)attacker;
            living.method_18799(living.method_18798().method_1031(dir.field_1352 * 1.2D, 0.3D, dir.field_1350 * 1.2D));
            living.field_6037 = true;
            living.method_5814(living.method_23317() + dir.field_1352 * 0.9D, living.method_23318(), living.method_23321() + dir.field_1350 * 0.9D);
         }

         class_2338 feet = player.method_24515();
         class_2680 wall = class_2246.field_10104.method_9564();
         // The wall centre is 1.4 blocks from the player toward the attacker, and side is dir
         // turned a quarter turn, so across spans the wall sideways. Example: dir (1,0,0) gives
         // side (0,0,1) and columns at z-1, z and z+1.
         class_243 center = player.method_19538().method_1019(dir.method_1021(1.4D));
         class_243 side = new class_243(-dir.field_1350, 0.0D, dir.field_1352);
         int placed = 0;

         // Raises a three wide, two high wall between the player and the attacker.
         for(int across = -1; across <= 1; ++across) {
            for(int up = 0; up < 2; ++up) {
               // Height is forced to the player's feet level and one above, whatever the centre's
               // own height.
               class_2338 pos = class_2338.method_49638(center.method_1019(side.method_1021((double)across))).method_33096(feet.method_10264() + up);
               // A block goes only into air with no entity inside, and each lasts 80 ticks.
               if (world.method_8320(pos).method_26215() && world.method_18467(class_1297.class, new class_238(pos)).isEmpty()) {
                  temp(world, pos, wall, 80);
                  ++placed;
               }
            }
         }

         // Particles and sound play only if at least one block went up.
         if (placed != 0) {
            Absorb.fx(player, 0, center, 1.4F, -1.0F, wall);
            world.method_8396((class_1657)null, class_2338.method_49638(center), wall.method_26231().method_10598(), class_3419.field_15248, 1.6F, 0.6F);
         }
      }
   }

   /**
    * Consumes the cake matter to heal 10 and grant an effect. The cake shown comes from the main
    * body, then the half, then the legs, falling back to body.state. A full cake body drops its
    * giant and titan states before becoming FLESH with air; otherwise each cake part is cleared
    * and the body is saved and synced.
    */
   static void eat(class_3222 player, Absorb.Body body) {
      player.method_6025(10.0F);
      player.method_6092(effect(class_1294.field_5924, 100, 1));
      class_2680 cake = body.matter == Matter.CAKE ? body.state : (body.half.on && body.half.matter == Matter.CAKE ? body.half.state : (body.legs.on && body.legs.matter == Matter.CAKE ? body.legs.state : body.state));
      Absorb.fx(player, 28, player.method_19538().method_1031(0.0D, 1.2D * (double)Absorb.scale(player), 0.0D), Absorb.scale(player), 0.0F, cake);
      player.method_37908().method_8396((class_1657)null, player.method_24515(), class_3417.field_20614, class_3419.field_15248, 1.2F, 0.9F);
      player.method_37908().method_8396((class_1657)null, player.method_24515(), class_3417.field_19149, class_3419.field_15248, 1.0F, 1.0F);
      if (body.matter == Matter.CAKE) {
         if (body.giant) {
            Absorb.setGiant(player, false);
         }

         if (body.titan) {
            Titan.stop(player, body, false);
         }

         Absorb.become(player, class_2246.field_10124.method_9564(), Matter.FLESH);
      } else {
         if (body.half.on && body.half.matter == Matter.CAKE) {
            body.dual = false;
            Absorb.clearSlot(player, body, 1, false);
         }

         if (body.legs.on && body.legs.matter == Matter.CAKE) {
            Absorb.clearSlot(player, body, 3, false);
         }

         if (body.arm.on && body.arm.matter == Matter.CAKE) {
            Absorb.clearSlot(player, body, 2, false);
         }

         Absorb.save(player, body);
         Absorb.sync(player);
      }

   }

   /**
    * Turns every part made of from into state with matter to. Slots 1 to 3 are checked one by one;
    * if the main matter also matches, become() takes over, and otherwise the body is saved and
    * synced only when a slot changed.
    */
   static void replace(class_3222 player, Absorb.Body body, Matter from, class_2680 state, Matter to) {
      boolean changed = false;

      int index;
      Absorb.Slot slot;
      for(index = 1; index < 4; ++index) {
         slot = body.slot(index);
         if (slot.on && slot.matter == from) {
            Absorb.setSlot(player, body, index, state, to, 2, false);
            changed = true;
         }
      }

      if (body.matter == from) {
         Absorb.become(player, state, to, 2);
      } else if (changed) {
         Absorb.save(player, body);
         Absorb.sync(player);
      }

   }

   /**
    * Once per 6000 ticks, which is 5 minutes at 20 ticks per second, sets health to exactly half
    * the maximum, which lowers it for a player above half, and grants an effect. Returns false
    * while on cooldown.
    */
   static boolean anchor(class_3222 player, Absorb.Body body) {
      if (!ready(player, "anchor", player.method_37908().method_8510(), 6000)) {
         return false;
      } else {
         player.method_6033(player.method_6063() * 0.5F);
         player.method_6092(effect(class_1294.field_5907, 60, 3));
         Absorb.fx(player, 26, player.method_19538().method_1031(0.0D, 1.0D, 0.0D), Absorb.scale(player), 1.0F, body.state);
         player.method_37908().method_8396((class_1657)null, player.method_24515(), class_3417.field_23118, class_3419.field_15248, 1.6F, 0.8F);
         player.method_37908().method_8396((class_1657)null, player.method_24515(), class_3417.field_14931, class_3419.field_15248, 0.6F, 1.4F);
         return true;
      }
   }

   static void ore(class_3222 player, class_1309 target, class_2680 state) {
      boolean alternate = state.method_27852(class_2246.field_27120) || state.method_27852(class_2246.field_29221) || state.method_27852(class_2246.field_33509);
      // Count is 1 or 2 plus maximum health over 25, rounded down. Example: maximum health 20
      // gives 1 or 2, and 100 gives 5 or 6. The item depends on whether the state is one of the
      // three checked blocks.
      class_1799 drop = new class_1799(alternate ? class_1802.field_33401 : class_1802.field_33400, 1 + player.method_6051().method_43048(2) + (int)(target.method_6063() / 25.0F));
      player.method_37908().method_8649(new class_1542(player.method_37908(), target.method_23317(), target.method_23318() + 0.5D, target.method_23321(), drop));
      Absorb.fx(player, 5, target.method_5829().method_1005(), Matter.ORE.ordinal(), 1.0F, state);
   }

   static void blast(class_3222 player, Absorb.Body body, class_243 center, float radius, float damage, boolean breakBlocks) {
      // Overload that uses the body's own state for the effects.
      blast(player, body, body.state, center, radius, damage, breakBlocks);
   }

   /**
    * Damages and knocks back living entities around center and then, once the iterator is
    * exhausted, may carve a crater and plays the effects. The do-while skips victims more than
    * radius plus 0.5 from center.
    */
   static void blast(class_3222 player, Absorb.Body body, class_2680 state, class_243 center, float radius, float damage, boolean breakBlocks) {
      class_3218 world = player.method_51469();
      Iterator iterator = world.method_8390(class_1309.class, (new class_238(center, center)).method_1014((double)radius), (entity) -> {
         return entity != player && entity.method_5805();
      }).iterator();

      while(true) {
         class_1309 victim;
         double distance;
         do {
            if (!iterator.hasNext()) {
               // Blocks are carved only when asked for and allowed by the rule and permission,
               // over 0.6 of the radius.
               if (breakBlocks && world.method_8450().method_8355(class_1928.field_19388) && player.method_7294()) {
                  Moves.crater(player, center, radius * 0.6D, Matter.STONE);
               }

               Absorb.fx(player, 17, center, radius, breakBlocks ? 1.0F : 0.0F, state);
               world.method_8396((class_1657)null, class_2338.method_49638(center), class_3417.field_15152, class_3419.field_15248, breakBlocks ? 2.0F : 1.0F, breakBlocks ? 0.8F : 1.3F);
               return;
            }

            victim = (class_1309)iterator.next();
            distance = victim.method_19538().method_1022(center);
         } while(distance > (double)radius + 0.5D);

         // Falloff runs from 1 at the centre to 0.4 at radius, and lower in the half-block margin.
         // Example: radius 2.6, damage 7, distance 1.3 gives 0.7 and 4.9 damage; distance 3.1
         // gives about 0.28 and 2.0.
         float falloff = (float)(1.0D - 0.6D * distance / (double)radius);
         victim.method_5643(player.method_48923().method_48819(player, player), damage * falloff);
         // The direction is normalised in three dimensions and only its horizontal parts are used,
         // so a victim right above the centre gets little sideways push. Push is 0.9 × falloff +
         // 0.3 and lift 0.45 × falloff + 0.2.
         class_243 knock = victim.method_19538().method_1020(center).method_1029().method_1021(0.9D * (double)falloff + 0.3D);
         victim.method_18799(victim.method_18798().method_1031(knock.field_1352, 0.45D * (double)falloff + 0.2D, knock.field_1350));
         victim.field_6037 = true;
      }
   }

   /**
    * Tries up to 16 random spots within 6 blocks horizontally and 2 vertically. It returns true
    * after the first success, with particles at both ends and a sound, or false when every try
    * fails.
    */
   static boolean blink(class_3222 player, Absorb.Body body) {
      class_243 origin = player.method_19538();

      for(int attempt = 0; attempt < 16; ++attempt) {
         if (player.method_6082(player.method_23317() + (player.method_6051().method_43058() - 0.5D) * 12.0D, player.method_23318() + (double)player.method_6051().method_43048(5) - 2.0D, player.method_23321() + (player.method_6051().method_43058() - 0.5D) * 12.0D, true)) {
            Absorb.fx(player, 15, origin.method_1031(0.0D, 1.0D, 0.0D), 1.8F, 0.0F, body.state);
            Absorb.fx(player, 15, player.method_19538().method_1031(0.0D, 1.0D, 0.0D), 1.8F, 1.0F, body.state);
            player.method_37908().method_8396((class_1657)null, player.method_24515(), class_3417.field_14879, class_3419.field_15248, 1.0F, 1.0F);
            return true;
         }
      }

      return false;
   }

   static void killed(class_3222 player, class_1309 victim) {
      // Count is 1 to 3 plus maximum health over 20, capped at 9, and the item switches at maximum
      // health 40. Example: maximum health 20 gives 2 to 4; 200 gives 11 to 13, capped to 9.
      int count = 1 + player.method_6051().method_43048(3) + (int)(victim.method_6063() / 20.0F);
      class_1799 drop = new class_1799(victim.method_6063() >= 40.0F ? class_1802.field_8695 : class_1802.field_8397, Math.min(9, count));
      class_1542 item = new class_1542(player.method_37908(), victim.method_23317(), victim.method_23318() + 0.5D, victim.method_23321(), drop);
      player.method_37908().method_8649(item);
      Absorb.fx(player, 16, victim.method_5829().method_1005(), victim.method_17682(), 0.0F, class_2246.field_10205.method_9564());
   }

   /**
    * Drops the player's light block, granted flight, shared cooldown and queued tasks. Named
    * cooldowns in COOLDOWNS, temporary blocks and zones stay in place.
    */
   static void forget(class_3222 player) {
      clearLight(player);
      flight(player, false);
      READY.remove(player.method_5667());
      LATER.remove(player.method_5667());
   }

   private Specials() {
   }

   static {
      // Builds the key for the gamma burst damage type under the talvevik namespace.
      GAMMA_BURST = class_5321.method_29179(class_7924.field_42534, new class_2960("talvevik", "gamma_burst"));
   }

   /**
    * A task and the absolute world tick at or after which tick() runs it.
    */
   record Later(long at, Runnable run) {
   }

   /**
    * A temporary block: its dimension, position, block type for the removal check, and expiry
    * tick.
    */
   record Temp(class_5321<class_1937> level, class_2338 pos, class_2248 block, long until) {
   }

   /**
    * A damage area: dimension, centre, radius, expiry tick and owner UUID. The owner is looked up
    * on each pulse, so an owner who is offline gets an uncredited source.
    */
   record Zone(class_5321<class_1937> level, class_243 at, float radius, long until, UUID owner) {
   }
}
