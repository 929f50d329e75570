/*
 * Runs the army raid system: it registers the soldier, tank and shell entities, their sounds, two
 * client-bound effect packets and the raid event handlers. Kills, hurt players, block breaking and
 * explosions by a player with the Hulk's power add to a per-player heat value kept in the player's
 * persistent data. The player tick handler cools heat, calls a raid once heat and cooldown allow,
 * lands the troops after a delay and ends the raid on defeat, opt-out, timeout or distance. Live
 * raids exist only in the static RAIDS map, keyed by player UUID, so they are lost when the server
 * stops.
 */
package com.talvevik;

import com.zemobaki.forgeport.event.entity.EntityAttributeCreationEvent;
import com.zemobaki.forgeport.eventbus.api.IEventBus;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;
import com.zemobaki.forgeport.registries.DeferredRegister;
import com.zemobaki.forgeport.registries.ForgeRegistries;
import com.zemobaki.forgeport.registries.RegistryObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1282;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3730;
import net.minecraft.class_5321;

/**
 * Static event handlers on this class are found by the annotation; register(bus) must still be
 * called for the registries, attributes and packets.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class Army {

    /** Heat needed before the army comes for the Hulk. */
    public static final int RAID_HEAT = 100;
    /** Cooldown between raids on one player (1 day). */
    public static final int COOLDOWN = 24000;
    /** Give-up time: break off if the Hulk survives 8 minutes. */
    public static final int RAID_TICKS = 9600;
    /** Ticks between the call and troop landing. */
    public static final int ARRIVAL = 100;

    /**
     * Entity types and sounds are queued in these deferred registers and only exist once
     * register(bus) attaches them to the bus.
     */
    static final DeferredRegister<net.minecraft.class_1299<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "talvevik");
    static final DeferredRegister<net.minecraft.class_3414> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "talvevik");

    public static final RegistryObject<net.minecraft.class_1299<ArmySoldier>> SOLDIER =
            ENTITIES.register("army_soldier", () -> net.minecraft.class_1299.class_1300
                    .method_5903(ArmySoldier::new, net.minecraft.class_1311.field_17715)
                    .method_17687(0.6F, 1.95F).method_27299(10)
                    .method_5905("talvevik:army_soldier"));

    public static final RegistryObject<net.minecraft.class_1299<ArmyTank>> TANK =
            ENTITIES.register("army_tank", () -> net.minecraft.class_1299.class_1300
                    .method_5903(ArmyTank::new, net.minecraft.class_1311.field_17715)
                    .method_17687(4.2F, 2.6F).method_27299(12)
                    .method_19947().method_5905("talvevik:army_tank"));

    public static final RegistryObject<net.minecraft.class_1299<TankShell>> SHELL =
            ENTITIES.register("tank_shell", () -> net.minecraft.class_1299.class_1300
                    .method_5903(TankShell::new, net.minecraft.class_1311.field_17715)
                    .method_17687(0.4F, 0.4F).method_27299(12).method_27300(1)
                    .method_5904().method_5905("talvevik:tank_shell"));

    /**
     * Each sound id matches its field's string under the talvevik namespace.
     */
    public static final RegistryObject<net.minecraft.class_3414> RIFLE = sound("army_rifle");
    public static final RegistryObject<net.minecraft.class_3414> MG = sound("army_mg");
    public static final RegistryObject<net.minecraft.class_3414> CANNON = sound("army_cannon");
    public static final RegistryObject<net.minecraft.class_3414> BOOM = sound("army_shell");
    public static final RegistryObject<net.minecraft.class_3414> WRECK = sound("army_tank_explode");
    public static final RegistryObject<net.minecraft.class_3414> TURRET = sound("army_turret");

    /**
     * Registry keys for the two custom damage types; damage() resolves them against the level's
     * registry at use time.
     */
    static final class_5321<net.minecraft.class_8110> SHELL_DAMAGE = class_5321.method_29179(
            net.minecraft.class_7924.field_42534, new class_2960("talvevik", "tank_shell"));
    static final class_5321<net.minecraft.class_8110> RIFLE_DAMAGE = class_5321.method_29179(
            net.minecraft.class_7924.field_42534, new class_2960("talvevik", "army_rifle"));

    /**
     * Name of the sub-tag in the player's persistent data that holds Heat, Enabled, Warned and
     * Next.
     */
    static final String KEY = "HulkArmy";
    /**
     * Holds only the raids in progress; an entry is added by call() and removed by end().
     */
    static final Map<UUID, Raid> RAIDS = new HashMap<>();

    /**
     * Registers a sound whose registry name and sound id are both talvevik:name.
     */
    static RegistryObject<net.minecraft.class_3414> sound(String name) {
        return SOUNDS.register(name, () -> net.minecraft.class_3414.method_47908(new class_2960("talvevik", name)));
    }

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        SOUNDS.register(bus);
        // Attribute sets are supplied for the soldier and the tank; the shell gets none.
        bus.addListener((EntityAttributeCreationEvent e) -> {
            e.put(SOLDIER.get(), ArmySoldier.attributes().method_26866());
            e.put(TANK.get(), ArmyTank.attributes().method_26866());
        });
        // Packet id 46 on the shared Combat channel; the decoder reads the six doubles and the int
        // in the order the encoder writes them, so both must change together.
        Combat.NET.messageBuilder(Tracer.class, 46, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.writeDouble(m.x0());
                    b.writeDouble(m.y0());
                    b.writeDouble(m.z0());
                    b.writeDouble(m.x1());
                    b.writeDouble(m.y1());
                    b.writeDouble(m.z1());
                    b.method_10804(m.kind());
                })
                .decoder(b -> new Tracer(b.readDouble(), b.readDouble(), b.readDouble(),
                        b.readDouble(), b.readDouble(), b.readDouble(), b.method_10816()))
                .consumerMainThread((m, c) -> {
                    // Hands the tracer to whatever client code has replaced the default no-op
                    // hook.
                    traced.accept(m);
                    c.get().setPacketHandled(true);
                }).add();
        // Packet id 47 on the same channel; it must not reuse another message's id.
        Combat.NET.messageBuilder(Blast.class, 47, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.writeDouble(m.x());
                    b.writeDouble(m.y());
                    b.writeDouble(m.z());
                    b.method_10804(m.kind());
                })
                .decoder(b -> new Blast(b.readDouble(), b.readDouble(), b.readDouble(), b.method_10816()))
                .consumerMainThread((m, c) -> {
                    blasted.accept(m);
                    c.get().setPacketHandled(true);
                }).add();
    }

    /** Client hook: a soldier opened fire - draw a tracer line. */
    public static Consumer<Tracer> traced = m -> {};

    /* ================= network ================= */

    /** A shot line the client draws. */
    public record Tracer(double x0, double y0, double z0, double x1, double y1, double z1, int kind) {}

    /** Client hook: a shell hit - draw the blast. */
    public static Consumer<Blast> blasted = b -> {};

    /** A blast the client renders. */
    public record Blast(double x, double y, double z, int kind) {}

    /**
     * Builds a damage source of the given key, looked up in the level's damage-type registry,
     * credited to the direct source and the attacker.
     */
    static class_1282 damage(net.minecraft.class_1937 level, class_5321<net.minecraft.class_8110> key,
                             net.minecraft.class_1297 source, net.minecraft.class_1297 attacker) {
        return new class_1282(level.method_30349()
                .method_30530(net.minecraft.class_7924.field_42534).method_40290(key), source, attacker);
    }

    /**
     * Sent only to clients tracking the firing entity, so players out of its tracking range see no
     * tracer.
     */
    static void tracer(net.minecraft.class_1297 from, class_243 a, class_243 b, int kind) {
        Combat.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> from),
                new Tracer(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350, kind));
    }

    /**
     * Sent to clients within 128 blocks of the blast point in the same dimension.
     */
    public static void blast(net.minecraft.class_3218 level, class_243 at, int kind) {
        Combat.NET.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                at.field_1352, at.field_1351, at.field_1350, 128, level.method_27983())),
                new Blast(at.field_1352, at.field_1351, at.field_1350, kind));
    }

    /**
     * Scales bullet damage: 10% against a player with TalveVik active, 40% against anything else,
     * so 10 damage becomes 1 or 4.
     */
    static float bullet(net.minecraft.class_1309 target, float amount) {
        return target instanceof net.minecraft.class_1657 player && TalveVik.active(player) ? amount * 0.1F : amount * 0.4F;
    }

    /* ================= raids ================= */

    static final class Raid {
        /**
         * UUID of the hunted player; also the key this raid is stored under.
         */
        final UUID target;
        /**
         * World time when the raid was called; the arrival delay and RAID_TICKS are measured from
         * it.
         */
        final long started;
        /**
         * UUIDs of spawned tanks and soldiers; the tick handler prunes missing or dead ones, and
         * end() despawns the rest.
         */
        final List<UUID> units = new ArrayList<>();
        boolean arrived;
        boolean announced;
        /**
         * Unit count right after landing, the tank included.
         */
        int spawned;

        Raid(UUID target, long started) {
            this.target = target;
            this.started = started;
        }
    }

    /**
     * Creates the HulkArmy sub-tag on first use, so callers always get a tag they can write into.
     */
    static class_2487 data(net.minecraft.class_3222 player) {
        class_2487 tag = player.getPersistentData();
        if (!tag.method_10545(KEY)) tag.method_10566(KEY, new class_2487());
        return tag.method_10562(KEY);
    }

    public static boolean enabled(net.minecraft.class_3222 player) {
        return data(player).method_10577("Enabled");
    }

    public static float heat(net.minecraft.class_3222 player) {
        return data(player).method_10583("Heat");
    }

    /** Only players with the Hulk's power draw the army's attention. */
    static boolean wanted(net.minecraft.class_3222 player) {
        return HulkLife.hasPower(player);
    }

    /** Called from combat, smash and blast hooks. */
    public static void heat(net.minecraft.class_3222 player, float amount) {
        // Heat changes are ignored for players without the Hulk's power and for players failing
        // either of the two player-state checks.
        if (!wanted(player) || player.method_7337() || player.method_7325()) return;
        class_2487 tag = data(player);
        float before = tag.method_10583("Heat");
        // Example: heat 150 plus 25 clamps to 160, and heat 3 minus 10 clamps to 0.
        float now = Math.max(0, Math.min(RAID_HEAT + 60, before + amount));
        tag.method_10548("Heat", now);
        // The warning fires once when heat crosses 70, e.g. going from 65 to 75, and only when
        // raids are enabled; a disabled player is not marked Warned.
        if (before < RAID_HEAT * 0.7F && now >= RAID_HEAT * 0.7F && !tag.method_10577("Warned")) {
            if (enabled(player)) {
                tag.method_10556("Warned", true);
                HulkEgo.say(player, "Hulk smashed a lot. Puny army will come soon. Let them.");
            }
        }
        // Dropping below 40 re-arms the warning, so a player must cool off before being warned
        // again.
        if (now < RAID_HEAT * 0.4F) tag.method_10556("Warned", false);
    }

    public static boolean hunting(UUID player) {
        return RAIDS.containsKey(player);
    }

    /**
     * True once troops have landed, or while Capture is hunting this player; a raid that is called
     * but has not yet landed does not count.
     */
    static boolean active(UUID player) {
        Raid r = RAIDS.get(player);
        return (r != null && r.arrived) || Capture.hunting(player);
    }

    public static boolean call(net.minecraft.class_3222 player) {
        // At most one raid per player; a dead player cannot be targeted.
        if (RAIDS.containsKey(player.method_5667()) || !player.method_5805()) return false;
        long now = player.method_37908().method_8510();
        Raid raid = new Raid(player.method_5667(), now);
        RAIDS.put(player.method_5667(), raid);
        // The cooldown starts at the call, not at the end of the raid, so the next automatic raid
        // waits a full COOLDOWN from now whatever the outcome.
        data(player).method_10544("Next", now + COOLDOWN);
        player.method_7353(class_2561.method_43470("Military radio chatter nearby...")
                .method_27692(net.minecraft.class_124.field_1065), true);
        player.method_43496(class_2561.method_43470(
                "[U.S. Army] Target confirmed. All units, move in on the green giant.")
                .method_27692(net.minecraft.class_124.field_1065));
        if (HulkLife.hasPower(player)) {
            HulkEgo.voice(player, player.method_6051().method_43056()
                    ? "Hulk hears trucks... ARMY! Puny soldiers want a fight?"
                    : "Army again?! Hulk SMASH tanks!");
        }
        return true;
    }

    /** Troops and up to one tank touch down a few seconds after the call. */
    static void arrive(net.minecraft.class_3222 player, Raid raid) {
        // Set first so the tick handler moves to monitoring even if nothing could be spawned; an
        // empty raid then ends as defeated on the next check.
        raid.arrived = true;
        net.minecraft.class_3218 world = player.method_51469();
        net.minecraft.class_5819 random = player.method_6051();
        // Heat 100 gives 4+2=6 soldiers and heat 160 gives 4+3=7; the cap of 8 applies before the
        // no-tank bonus, so a squad can reach 9.
        int squadSize = Math.min(8, 4 + (int) (heat(player) / 50));
        int radius = 24;

        // One tank at most; without it the squad grows by two.
        int tanks = 0;
        // Up to 24 attempts to land one tank 34 to 44 blocks away on a 7x7 patch whose surface
        // varies by at most one block; the loop stops at the first tank placed.
        for (int tries = 0; tries < 24 && tanks == 0; tries++) {
            double angle = random.method_43058() * Math.PI * 2;
            double dist = 34 + random.method_43058() * 10;
            class_243 spot = ground(world, player.method_23317() + Math.cos(angle) * dist,
                    player.method_23321() + Math.sin(angle) * dist, 3);
            if (spot == null) continue;
            ArmyTank tank = TANK.get().method_5883(world);
            if (tank == null) break;
            // The yaw is the angle from the spot to the player, shifted by 90 degrees, so the tank
            // starts facing its target.
            tank.method_5808(spot.field_1352, spot.field_1351, spot.field_1350,
                    (float) Math.toDegrees(Math.atan2(player.method_23321() - spot.field_1350,
                            player.method_23317() - spot.field_1352)) - 90, 0);
            tank.hunt(player);
            // Only a unit that passes the world's placement check is added and counted; a failed
            // attempt uses up a try.
            if (world.method_17892(tank)) {
                world.method_8649(tank);
                raid.units.add(tank.method_5667());
                tanks++;
            }
        }
        if (tanks == 0) squadSize += 2;

        // The rest of the troops come in as one squad from one direction.
        double baseAngle = random.method_43058() * Math.PI * 2;
        int spawn = 0;
        // The squad is spread up to 1.1 radians either side of one random bearing, 24 to 34 blocks
        // out; tries are capped at eight per soldier so poor terrain cannot loop forever.
        for (int tries = 0; spawn < squadSize && tries < squadSize * 8; tries++) {
            double angle = baseAngle + (random.method_43058() - 0.5) * 2.2;
            double dist = radius + random.method_43058() * 10;
            class_243 spot = ground(world, player.method_23317() + Math.cos(angle) * dist,
                    player.method_23321() + Math.sin(angle) * dist, 0);
            if (spot == null) continue;
            ArmySoldier soldier = SOLDIER.get().method_5883(world);
            if (soldier == null) break;
            soldier.method_5808(spot.field_1352, spot.field_1351, spot.field_1350, random.method_43057() * 360, 0);
            soldier.hunt(player);
            // The loadout is chosen by the count of soldiers already placed, so slots are filled
            // in order even after failed tries.
            soldier.arm(ArmyWeapon.squad(spawn));
            soldier.method_5943(world, world.method_8404(class_2338.method_49638(spot)),
                    class_3730.field_16467, null, null);
            if (world.method_17892(soldier)) {
                world.method_8649(soldier);
                raid.units.add(soldier.method_5667());
                spawn++;
            }
        }
        raid.spawned = raid.units.size();
    }

    /**
     * Returns the top centre of the surface block at x,z, or null when the column fails the world
     * check, the block under the surface holds fluid or lacks a solid top face, or any column
     * within flatness blocks differs in height by more than one.
     */
    static class_243 ground(net.minecraft.class_3218 world, double x, double z, int flatness) {
        class_2338 pos = class_2338.method_49637(x, 0, z);
        if (!world.method_22340(pos)) return null;
        int surface = world.method_8624(class_2902.class_2903.field_13203, pos.method_10263(), pos.method_10260());
        class_2338 floor = pos.method_33096(surface - 1);
        net.minecraft.class_2680 state = world.method_8320(floor);
        if (!state.method_26227().method_15769() || !state.method_26206(world, floor, net.minecraft.class_2350.field_11036)) return null;
        for (int dx = -flatness; dx <= flatness; dx++) {
            for (int dz = -flatness; dz <= flatness; dz++) {
                if (Math.abs(world.method_8624(class_2902.class_2903.field_13203,
                        pos.method_10263() + dx, pos.method_10260() + dz) - surface) > 1) return null;
            }
        }
        return new class_243(pos.method_10263() + 0.5, surface, pos.method_10260() + 0.5);
    }

    static void end(net.minecraft.class_3222 player, Raid raid, String verdict) {
        // Removed from RAIDS first, so hunting() is already false while units despawn and the
        // messages go out.
        RAIDS.remove(raid.target);
        // Whatever is still alive stands down and despawns.
        net.minecraft.server.MinecraftServer server = player == null ? null : player.field_13995;
        // Units are searched in every level because they may have left the player's dimension;
        // after a capture they are left in place.
        if (server != null && !verdict.equals("captured")) {
            for (net.minecraft.class_3218 level : server.method_3738()) {
                for (UUID id : raid.units) {
                    net.minecraft.class_1297 unit = level.method_14190(id);
                    if (unit != null && unit.method_5805()) unit.method_31472();
                }
            }
        }
        // A null player only removes the raid and despawns nothing, since the server is reached
        // through the player.
        if (player == null) return;
        class_2487 data = data(player);
        switch (verdict) {
            case "defeated" -> {
                data.method_10548("Heat", 0);
                player.method_43496(class_2561.method_43470(
                        "[U.S. Army] All units down... fall back! FALL BACK!")
                        .method_27692(net.minecraft.class_124.field_1065));
                if (HulkLife.hasPower(player)) {
                    HulkEgo.voice(player, "HAH! Puny army! Tanks are just cans for Hulk!");
                    HulkMilestones.add(player, "Hulk beat the whole army. Tanks and all.");
                    HulkJournal.army(player, "defeated");
                    HulkLair.army(player);
                }
            }
            case "died" -> {
                // Dying cools heat to 25 rather than zero, so a later raid needs less build-up.
                data.method_10548("Heat", 25);
                HulkJournal.army(player, "died");
                player.method_43496(class_2561.method_43470("[U.S. Army] Target is down. Pulling out.")
                        .method_27692(net.minecraft.class_124.field_1065));
            }
            case "captured" -> {
                data.method_10548("Heat", 10);
                player.method_43496(class_2561.method_43470(
                        "[U.S. Army] Target is down. Sedate him and load him up. Containment, we're coming home.")
                        .method_27692(net.minecraft.class_124.field_1065));
            }
            // An opt-out leaves heat unchanged.
            case "off" -> player.method_43496(class_2561.method_43470(
                    "[U.S. Army] Mission scrubbed. All units return to base.")
                    .method_27692(net.minecraft.class_124.field_1065));
            // Any other verdict, including "lost", takes 40 off heat, floored at 0: 100 becomes 60
            // and 30 becomes 0.
            default -> {
                data.method_10548("Heat", Math.max(0, heat(player) - 40));
                player.method_43496(class_2561.method_43470(
                        "[U.S. Army] We lost the target. Returning to base.")
                        .method_27692(net.minecraft.class_124.field_1065));
            }
        }
    }

    /* ================= checks ================= */

    @SubscribeEvent
    public static void tick(com.zemobaki.forgeport.event.TickEvent.PlayerTickEvent event) {
        // Runs on the server once per 20 of the player's own ticks, so every timing check here has
        // 20-tick granularity.
        if (event.phase != com.zemobaki.forgeport.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof net.minecraft.class_3222 player) || player.field_6012 % 20 != 0) return;
        long now = player.method_37908().method_8510();

        Raid raid = RAIDS.get(player.method_5667());
        if (raid != null) {
            if (!raid.arrived) {
                // Landing waits at least ARRIVAL ticks after the call; until then nothing else
                // about the raid is checked.
                if (now - raid.started >= ARRIVAL) arrive(player, raid);
                return;
            }
            // Units are looked up only in the player's current level, so ones in another dimension
            // count as gone.
            raid.units.removeIf(id -> {
                net.minecraft.class_1297 unit = player.method_51469().method_14190(id);
                return unit == null || !unit.method_5805();
            });
            // True when every remaining unit is more than 160 blocks away, compared as squared
            // distances.
            boolean farAway = raid.units.stream()
                    .map(id -> player.method_51469().method_14190(id))
                    .allMatch(unit -> unit == null || unit.method_5858(player) > 160d * 160d);
            // Order matters: losing all units counts as a win even if the raid also timed out or
            // the player opted out.
            if (raid.units.isEmpty()) {
                end(player, raid, "defeated");
            } else if (!enabled(player)) {
                end(player, raid, "off");
            } else if (now - raid.started > RAID_TICKS || farAway) {
                end(player, raid, "lost");
            }
            return;
        }

        // Heat only cools and raids are only called while no raid is active, since the raid branch
        // always returns.
        if (!wanted(player)) return;
        class_2487 data = data(player);
        // Checked every 20 ticks, this 20-tick window of world time is hit about once per 1200
        // ticks, so heat cools by roughly 1.5 per 1200 ticks.
        if (now % 1200 < 20) data.method_10548("Heat", Math.max(0, data.method_10583("Heat") - 1.5F));
        // A missing Next value reads as 0 and so never blocks the first raid.
        if (!enabled(player) || data.method_10583("Heat") < RAID_HEAT || now < data.method_10537("Next")) return;
        if (player.method_7337() || player.method_7325() || !player.method_5805()) return;
        // No raid is called on one difficulty setting, outside one specific dimension, or while
        // InnerWorld is active.
        if (player.method_37908().method_8407() == net.minecraft.class_1267.field_5801
                || player.method_37908().method_27983() != net.minecraft.class_1937.field_25179 || InnerWorld.active(player)) return;
        call(player);
    }

    @SubscribeEvent(priority = com.zemobaki.forgeport.eventbus.api.EventPriority.LOWEST)
    public static void died(com.zemobaki.forgeport.event.entity.living.LivingDeathEvent event) {
        // Runs at lowest priority and skips cancelled deaths, so only deaths that happen end a
        // raid or add heat.
        if (event.isCanceled()) return;
        if (event.getEntity() instanceof net.minecraft.class_3222 player) {
            Raid raid = RAIDS.get(player.method_5667());
            // The hunted player's death ends the raid before the killer checks below.
            if (raid != null) end(player, raid, "died");
        }
        if (!(event.getSource().method_5529() instanceof net.minecraft.class_3222 player) || !wanted(player)) return;
        net.minecraft.class_1309 victim = event.getEntity();
        // Killing army units never adds heat.
        if (victim instanceof ArmySoldier || victim instanceof ArmyTank) return;
        // The first matching type wins: 20, 15, 25 for another player, 10 for a victim of the tame
        // type that passes its flag check and whose stored UUID is not the killer's, and 0.6 for
        // the last type.
        if (victim instanceof net.minecraft.class_3988) heat(player, 20);
        else if (victim instanceof net.minecraft.class_1439) heat(player, 15);
        else if (victim instanceof net.minecraft.class_1657 && victim != player) heat(player, 25);
        else if (victim instanceof net.minecraft.class_1321 tame
                && tame.method_6181() && !player.method_5667().equals(tame.method_6139())) heat(player, 10);
        else if (victim instanceof net.minecraft.class_1429) heat(player, 0.6F);
    }

    @SubscribeEvent(priority = com.zemobaki.forgeport.eventbus.api.EventPriority.LOWEST)
    public static void hurt(com.zemobaki.forgeport.event.entity.living.LivingHurtEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof net.minecraft.class_1657 victim)) return;
        if (!(event.getSource().method_5529() instanceof net.minecraft.class_3222 player) || player == victim || !wanted(player)) return;
        // Heat of 2 only on hits landing when the attacker's tick count is a multiple of 10, which
        // limits how fast rapid hits add heat.
        if (player.field_6012 % 10 == 0) heat(player, 2);
    }

    @SubscribeEvent(priority = com.zemobaki.forgeport.eventbus.api.EventPriority.LOWEST)
    public static void smashed(com.zemobaki.forgeport.event.level.BlockEvent.BreakEvent event) {
        if (event.isCanceled() || !(event.getPlayer() instanceof net.minecraft.class_3222 player)) return;
        // Each broken block adds 0.06 only while TalveVik is active, so 1000 blocks add 60.
        if (wanted(player) && TalveVik.active(player)) heat(player, 0.06F);
    }

    @SubscribeEvent
    public static void boom(com.zemobaki.forgeport.event.level.ExplosionEvent.Detonate event) {
        if (event.getExplosion().method_8347() instanceof net.minecraft.class_3222 player && wanted(player)) {
            // A player's explosion adds 2 plus 0.02 per affected block, capped at 6 extra: 100
            // blocks give 4, and 300 or more give 8.
            heat(player, 2 + Math.min(6, event.getAffectedBlocks().size() * 0.02F));
        }
    }

    @SubscribeEvent
    public static void left(com.zemobaki.forgeport.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        Raid raid = RAIDS.get(event.getEntity().method_5667());
        // Logging out ends the raid as lost, despawning its units and taking 40 off heat.
        if (raid != null) end((net.minecraft.class_3222) event.getEntity(), raid, "lost");
    }

    @SubscribeEvent
    public static void moved(com.zemobaki.forgeport.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        Raid raid = RAIDS.get(event.getEntity().method_5667());
        // Changing dimension ends the raid the same way as logging out.
        if (raid != null) end((net.minecraft.class_3222) event.getEntity(), raid, "lost");
    }

    @SubscribeEvent
    public static void stopped(com.zemobaki.forgeport.event.server.ServerStoppedEvent event) {
        // Raids are not saved, so none carry over to the next server start.
        RAIDS.clear();
    }

    /* ================= command ================= */

    public static com.mojang.brigadier.builder.LiteralArgumentBuilder<net.minecraft.class_2168> command() {
        // Bare "army" reports status; activate and deactivate toggle raids; call forces a raid and
        // needs permission level 2.
        return net.minecraft.class_2170.method_9247("army")
                .executes(ctx -> status(ctx.getSource().method_9207()))
                .then(net.minecraft.class_2170.method_9247("activate")
                        .executes(ctx -> toggle(ctx.getSource().method_9207(), true)))
                .then(net.minecraft.class_2170.method_9247("deactivate")
                        .executes(ctx -> toggle(ctx.getSource().method_9207(), false)))
                .then(net.minecraft.class_2170.method_9247("call").requires(s -> s.method_9259(2))
                        .executes(ctx -> {
                            net.minecraft.class_3222 player = ctx.getSource().method_9207();
                            // A forced call skips the heat, enabled and cooldown checks but still
                            // sets the cooldown; it fails if a raid exists or the player is dead.
                            if (!Army.call(player)) {
                                player.method_43496(class_2561.method_43470("The army is already on its way."));
                                return 0;
                            }
                            return 1;
                        }));
    }

    static int status(net.minecraft.class_3222 player) {
        player.method_43496(class_2561.method_43470("Army raids are "
                + (enabled(player) ? "ACTIVE" : "OFF") + " for you. Use /hulk army "
                + (enabled(player) ? "deactivate" : "activate") + " to change it.")
                .method_27692(net.minecraft.class_124.field_1065));
        return 1;
    }

    /**
     * Writes the Enabled flag and deletes any "Off" key; turning raids off also opts the player
     * out of Capture.
     */
    static int toggle(net.minecraft.class_3222 player, boolean on) {
        class_2487 data = data(player);
        data.method_10556("Enabled", on);
        data.method_10551("Off");
        if (!on) Capture.optOut(player);
        player.method_43496(class_2561.method_43470(on
                ? "Army raids activated. Cause too much destruction and the army will come for you."
                : "Army raids deactivated. The army will leave you alone.")
                .method_27692(net.minecraft.class_124.field_1065));
        return 1;
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private Army() {
    }
}
