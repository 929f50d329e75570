/*
 * Server-side logic for a set of Amadeus abilities. start checks a chosen move, picks its action
 * number and stores aim, target or plan data on the Body; tick then fires each action's effect at
 * fixed ages of that action. Damage, stuns and pushes go through AmadeusMoves and AbomCombat, and
 * client visuals go out through AmadeusNet with integer effect codes. Three static maps shared by
 * all players hold taunt and mark expiry ticks and hacked-mob ownership: damaged scales hurt
 * amounts from the first two and steer drives the third. passive does per-tick upkeep, and server
 * ticks and server stop prune the maps.
 */
package com.talvevik.amadeus;

import com.talvevik.BlockBreaks;
import com.talvevik.Containment;
import com.talvevik.GammaWolf;
import com.talvevik.TalveVik;
import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomCombat;
import com.talvevik.abomb.Abomb;
import com.talvevik.abomination.Abomination;
import com.talvevik.juggernaut.JuggernautSounds;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RossCall;
import com.talvevik.wendigo.Wendigo;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1439;
import net.minecraft.class_1473;
import net.minecraft.class_1540;
import net.minecraft.class_1542;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1668;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1831;
import net.minecraft.class_1834;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2453;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_3988;
import net.minecraft.class_5354;
import net.minecraft.class_8103;
import net.minecraft.server.MinecraftServer;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class AmadeusGenius {

    /** Taunted entities and when the taunt wears off; they take 1.35x damage until then. */
    static final Map<UUID, Long> RATTLED = new HashMap<>();
    /** Entities marked by the plan move and when the mark wears off; they take 1.3x damage until then. */
    static final Map<UUID, Long> MARKED = new HashMap<>();
    /** Reprogrammed mobs: who hacked them and until when. */
    static final Map<UUID, Hack> HACKED = new HashMap<>();

    /**
     * Distance per tick, although throwBall names its running total sec: a 17-block leg takes 17 /
     * 1.7 = 10 ticks.
     */
    public static final double BALL_SPEED = 1.7;
    static final int RICO_THROW = 10;
    /**
     * Age of action 24 at which collapse runs, matching the literal 22 checked in tick. start
     * sends it with the preview effect.
     */
    static final int COLLAPSE_AT = 22;
    /**
     * Ages of action 29. The lock-on beep plays at 10 and aim tracking runs from 11 to 41. The
     * beam starts at 42 and damages at 45, 48 and so on up to 63, seven pulses. The blast comes at
     * 66.
     */
    static final int SAT_LOCK = 10;
    static final int SAT_FIRE = 42;
    static final int SAT_BLAST = 66;
    /**
     * Last drain age of action 28. Drains fall on ages 6, 10, ... 54, which is thirteen pulses,
     * and the finish step runs at 55.
     */
    static final int SIPHON_END = 54;

    /**
     * owner is the hacker's UUID so that friend and steer can check ownership per player. until is
     * an absolute game-time tick, 600 ticks after the hack.
     */
    record Hack(UUID owner, long until) {}

    private AmadeusGenius() {}

    // ----------------------------------------------------------------- shared

    /** A point a little above the middle of the entity's height. */
    static class_243 center(class_1309 e) {
        // Lifts the entity's position by 0.55 of its height. This is the aim point for sprays,
        // ricochet strikes, hack effects and chain line-of-sight checks.
        return e.method_19538().method_1031(0.0, e.method_17682() * 0.55, 0.0);
    }

    /** Whether an entity counts as an enemy of Amadeus. */
    static boolean hostile(class_3222 amadeus, class_1309 entity) {
        // Checks run in order and the first match decides. Ineligible entities, decoys, Kirby and
        // anything friend accepts are excluded before any aggression test, so a hacked mob still
        // aimed at Amadeus is not an enemy.
        if (!AbomCombat.eligible(amadeus, entity)) return false;
        if (entity instanceof AmadeusDecoy || entity instanceof AmadeusKirby) return false;
        if (friend(amadeus, entity)) return false;   // his own side is never an enemy
        if (entity instanceof class_1308 mob && mob.method_5968() == amadeus) return true;   // wants us
        // It is after one of ours.
        if (entity instanceof class_1308 mob && mob.method_5968() != null && friend(amadeus, mob.method_5968())) return true;
        // Any class_1569 entity counts, whatever it is targeting.
        if (entity instanceof class_1569) return true;
        // A class_5354 entity counts only when method_29515 is true for Amadeus.
        if (entity instanceof class_5354 neutral && neutral.method_29515(amadeus)) return true;
        // Reached only by players that friend rejected. With PvP on, that means non-teammates that
        // combat may touch.
        return entity instanceof class_1657;
    }

    /** Amadeus's own side: himself, his pets, Kirby, his drones, his hacked mobs, allied players, merchants and built golems. */
    static boolean friend(class_3222 amadeus, class_1309 entity) {
        if (entity == amadeus) return true;
        // Ownership tests compare owner UUIDs with Amadeus's UUID. Other players' Kirbys, pets and
        // drones fall through and are not friends.
        if (entity instanceof AmadeusKirby kirby && amadeus.method_5667().equals(kirby.method_6139())) return true;
        if (entity instanceof class_1321 tame && amadeus.method_5667().equals(tame.method_6139())) return true;
        if (entity instanceof AmadeusDrone drone && amadeus.method_5667().equals(drone.owner())) return true;
        // A hacked mob is a friend only of the player who hacked it. Expired entries still count
        // until steer or the periodic prune removes them.
        Hack hack = HACKED.get(entity.method_5667());
        if (hack != null && hack.owner().equals(amadeus.method_5667())) return true;
        if (entity instanceof class_1657 other) {
            // Teammates, players combat may not touch, and everyone when PvP is off.
            return other.method_5722(amadeus) || !AbomCombat.eligible(amadeus, other)
                    || !amadeus.field_13995.method_3852();
        }
        // Non-players end with a type test. Every class_3988 counts, and class_1439 counts only
        // when method_6496 is true.
        return entity instanceof class_3988
                || entity instanceof class_1439 golem && golem.method_6496();
    }

    /** The friendly living entity under the crosshair, or null. */
    static class_1309 allyAim(class_3222 amadeus, double range) {
        // Casts the look ray against blocks first and shortens it at the first hit, so allies
        // behind a wall are not picked. It then searches entities along the shortened segment in a
        // box inflated by 1.2, keeping living friends other than Amadeus and decoys. Null tells
        // start to use the self-spray action instead.
        class_243 eye = amadeus.method_33571();
        class_243 from = eye.method_1019(amadeus.method_5720().method_1021(range));
        class_3965 wall = amadeus.method_37908().method_17742(new class_3959(eye, from,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, amadeus));
        if (wall.method_17783() != class_239.class_240.field_1333) from = wall.method_17784();
        class_3966 hit = class_1675.method_18077(amadeus.method_37908(), amadeus, eye, from,
                new class_238(eye, from).method_1014(1.2), e -> e instanceof class_1309 l
                        && l != amadeus && friend(amadeus, l) && !(e instanceof AmadeusDecoy));
        return hit != null && hit.method_17782() instanceof class_1309 l ? l : null;
    }

    /** Where the look ray ends: the first block it hits, or the full range. */
    static class_243 lookEnd(class_3222 p, double range) {
        // Uses the same block ray settings as allyAim. plan calls it with 30 blocks and decoy with
        // 9.
        class_243 eye = p.method_33571();
        class_243 end = eye.method_1019(p.method_5720().method_1021(range));
        class_3965 hit = p.method_37908().method_17742(new class_3959(eye, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
        return hit.method_17783() == class_239.class_240.field_1333 ? end : hit.method_17784();
    }

    /**
     * Reads a boolean game rule that the comments in collapse and satellite call mobGriefing.
     * Every block change in collapse and in the satellite crater is gated on it.
     */
    static boolean grief(class_3218 level) {
        return level.method_8450().method_8355(class_1928.field_19388);
    }

    /**
     * A block Amadeus may break: not air, no block entity, no fluid, hardness
     * within the cap, and allowed by both the interaction and the break check.
     */
    static boolean breakable(class_3218 level, class_3222 amadeus, class_2338 pos,
                             class_2680 state, float maxHardness) {
        if (state.method_26215() || state.method_31709() || !state.method_26227().method_15769()) return false;
        // Negative hardness is rejected along with hardness above the cap. collapse passes a cap
        // of 50 and the crater passes 4.
        float hardness = state.method_26214(level, pos);
        if (hardness < 0 || hardness > maxHardness) return false;
        if (!level.method_8505(amadeus, pos)) return false;
        // A result of -1 from BlockBreaks.check refuses the break; any other value allows it.
        return BlockBreaks.check(level, class_1934.field_9215, amadeus, pos) != -1;
    }

    // ----------------------------------------------------------------- starts

    static boolean start(class_3222 p, AmadeusMoves.Body b, int move, long t) {
        // Each move number maps to one action number given to AmadeusMoves.act with the current
        // tick. Returning true means the move started. The refusals are an unknown move, move 17
        // with too little data, and moves 18, 22 and 23 without a target or sky point. Each
        // refusal returns before act, so a refused move sets no action.
        switch (move) {
            case 12 -> {
                AmadeusMoves.act(p, b, 17, t);
                AmadeusMoves.sound(p, AmadeusSounds.DATA.get(), 1.0f, 1.0f);
                AmadeusNet.fx(p, 30, p.method_19538(), class_243.field_1353, 18);
            }
            case 13 -> {
                AmadeusMoves.act(p, b, 18, t);
                AmadeusMoves.sound(p, AmadeusSounds.CHARGE.get(), 0.8f, 1.3f);
                AmadeusMoves.sound(p, Containment.TINNITUS.get(), 0.5f, 1.6f);
                AmadeusNet.fx(p, 33, p.method_19538(), class_243.field_1353, 16);
            }
            case 14 -> {
                AmadeusWrist.unlock(p, 6);
                // An ally under the crosshair within 24 blocks picks action 19, which tick later
                // sprays that ally. With none, action 20 sprays Amadeus himself.
                class_1309 target = allyAim(p, 24.0);
                b.target = target;
                AmadeusMoves.act(p, b, target == null ? 20 : 19, t);
            }
            case 15 -> AmadeusMoves.act(p, b, 21, t);
            case 16 -> {
                // Plans the ricochet now only to draw the preview. throwBall replans at age 10 of
                // action 22, so the real path uses positions at release.
                b.target = AmadeusMoves.aim(p, 30.0);
                AmadeusMoves.act(p, b, 22, t);
                plan(p, b);
                // Preview of the planned path.
                for (int i = 0; i + 1 < b.plan.size(); i++) {
                    double[] a = b.plan.get(i), c = b.plan.get(i + 1);
                    // The last argument packs the segment index above the low three bits and the
                    // end point's kind below them: segment 2 ending at a strike gives 2 * 8 + 2 =
                    // 18.
                    AmadeusNet.fx(p, 39, new class_243(a[0], a[1], a[2]), new class_243(c[0], c[1], c[2]),
                            i * 8 + (int) c[4]);
                }
                AmadeusMoves.sound(p, Containment.BEEP.get(), 0.6f, 1.7f);
            }
            case 17 -> {
                // calc gives a percentage, and under 40 the move is refused with both numbers
                // shown. Otherwise spend yields a quality that sets both the duration and the
                // number of dodges.
                float r = AmadeusMind.calc(p);
                if (r < 40.0f) {
                    AmadeusMoves.tell(p, "Not enough data: study your enemies first (" + Math.round(r) + "% / "
                            + Math.round(40.0f) + "%)");
                    return false;
                }
                float quality = AmadeusMind.spend(p);
                // Duration in ticks: quality 50 gives round(60 + 60) = 120 and quality 100 gives
                // 180.
                int tier = Math.round(60 + quality * 1.2f);
                if (quality >= 99.99f) AmadeusWrist.unlock(p, 5);
                AmadeusMoves.act(p, b, 23, t);
                // Flag 32 enables dodge. passive clears it once excelloUntil passes or the player
                // is not active.
                b.set(32, true);
                b.excelloUntil = t + tier;
                // Quality 0 gives 3 dodges, quality 50 gives 3 + round(3.57) = 7, and quality 100
                // gives 3 + 7 = 10.
                b.dodges = 3 + Math.round(quality / 14f);
                AmadeusMoves.sound(p, AmadeusSounds.INTERFACE.get(), 1.0f, 1.0f);
                AmadeusMoves.sound(p, AmadeusSounds.DATA.get(), 0.8f, 0.8f);
                AmadeusNet.fx(p, 41, p.method_19538(), new class_243(b.dodges, 0.0, 0.0), tier);
            }
            case 18 -> {
                class_1309 target = AmadeusMoves.aim(p, 30.0);
                if (target == null) {
                    AmadeusMoves.tell(p, "No target to bring the roof down on");
                    return false;
                }
                b.target = target;
                AmadeusMoves.act(p, b, 24, t);
                b.plan.clear();
                // Here plan holds block coordinates, not ball points. bounce records whether
                // collapsePlan found a ceiling (1) or only ground (0); collapse reads it at age
                // 22, and ricochetEvents is skipped while the action is 24.
                b.bounce = collapsePlan(p, target, b.plan) ? 1 : 0;
                AmadeusNet.fx(p, 43, target.method_5628(),
                        target.method_19538(), new class_243(b.bounce, b.plan.size(), 0.0), COLLAPSE_AT);
                AmadeusMoves.sound(p, Containment.BEEP.get(), 0.6f, 1.3f);
            }
            case 19 -> AmadeusMoves.act(p, b, 25, t);
            case 20 -> AmadeusMoves.act(p, b, 26, t);
            case 21 -> {
                AmadeusMoves.act(p, b, 27, t);
                AmadeusMoves.sound(p, AmadeusSounds.INTERFACE.get(), 0.9f, 0.85f);
                AmadeusNet.fx(p, 48, p.method_19538(), class_243.field_1353, AmadeusMoves.LENGTH[27]);
            }
            case 22 -> {
                class_1309 target = AmadeusMoves.aim(p, 16.0);
                if (target == null) {
                    AmadeusMoves.tell(p, "Nothing to siphon");
                    return false;
                }
                b.target = target;
                AmadeusMoves.act(p, b, 28, t);
                AmadeusMoves.sound(p, AmadeusSounds.SIPHON.get(), 1.0f, 1.0f);
                // The vector carries a gamma flag in x and Amadeus's entity id in y. SIPHON_END
                // gives the client the drain length.
                AmadeusNet.fx(p, 50, target.method_5628(), target.method_19538(),
                        new class_243(gamma(target) ? 1.0 : 0.0, p.method_5628(), 0.0), SIPHON_END);
            }
            case 23 -> {
                class_243 sky = skyPoint(p);
                if (sky == null) {
                    AmadeusMoves.tell(p, "No satellite has a line on that spot");
                    return false;
                }
                // aim holds the ground point the beam will hit. satellite moves it while the
                // target lives, up to the firing age.
                b.aim = sky;
                b.target = AmadeusMoves.aim(p, 64.0);   // the strike follows this target until it fires
                AmadeusMoves.act(p, b, 29, t);
                AmadeusMoves.sound(p, RossCall.STATIC.get(), 0.7f, 1.2f);
            }
            default -> { return false; }
        }
        return true;
    }

    /** Whether the entity carries gamma: gamma creatures, irradiated or exposed entities, transformed players, or gamma-named entity types. */
    static boolean gamma(class_1309 target) {
        if (target instanceof Abomination || target instanceof GammaWolf) return true;
        if (target.method_6059(TalveVik.RADIATION.get())
                || target.getPersistentData().method_10550("HulkGammaExposure") > 0) return true;
        if (target instanceof class_1657 player) {
            return TalveVik.active(player) || RedHulk.form(player) || Abom.form(player)
                    || Abomb.form(player) || Wendigo.form(player) || Amadeus.hulk(player);
        }
        // Falls back to substring tests on the whole registry key, namespace included, so every
        // type under a namespace containing one of the words matches. String.valueOf turns a
        // missing key into the text "null", which contains none of the words.
        String id = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(target.method_5864()));
        return id.contains("hulk") || id.contains("gamma") || id.contains("abom");
    }

    // ---------------------------------------------------------------- execute

    static void tick(class_3222 p, AmadeusMoves.Body b, long t, int age) {
        // Runs every tick of the current action, with age counting ticks since it began. Most
        // cases fire a single step at one exact age. Action 25 fires at three ages, while siphon
        // and satellite receive every tick and gate by age themselves.
        switch (b.action) {
            case 17 -> {
                if (age == 18) excelloHack(p);
            }
            case 18 -> {
                if (age == 16) emp(p);
            }
            case 19 -> {
                // The spray effect goes out at age 8 and the healing lands at 11. target is
                // cleared afterwards so the healing cannot be applied again.
                if (age == 8 && b.target != null) {
                    class_1309 e = b.target;
                    AmadeusNet.fx(p, 35, e.method_5628(), AmadeusMoves.hand(p), center(e), 0);
                    AmadeusMoves.sound(p, AmadeusSounds.SPRAY.get(), 1.0f, 1.0f);
                }
                if (age == 11 && b.target != null) {
                    nanites(p, b.target);
                    b.target = null;
                }
            }
            case 20 -> {
                if (age == 9) {   // self
                    AmadeusMoves.sound(p, AmadeusSounds.SPRAY.get(), 1.0f, 0.9f);
                    nanites(p, p);
                }
            }
            case 21 -> {
                if (age == 9) decoy(p, b, t);
            }
            case 22 -> {
                if (age == 10) throwBall(p, b, t);
            }
            case 24 -> {
                if (age == 22) collapse(p, b);
            }
            case 25 -> {
                // All three beats play the taunt effect, but only age 10 passes charge=true and
                // actually taunts.
                if (age == 10 || age == 17 || age == 24) taunt(p, age == 10);
            }
            case 26 -> {
                if (age == 4) {
                    AmadeusMoves.sound(p, AmadeusSounds.WHISTLE.get(), 1.3f, 1.0f);
                }
                if (age == 12) kirby(p, b);
            }
            case 27 -> {
                if (age == 26) plan(p);
            }
            case 28 -> siphon(p, b, age);
            case 29 -> satellite(p, b, t, age);
            default -> { }
        }
    }

    // ------------------------------------------------------------------- HACK

    static void excelloHack(class_3222 p) {
        // Searches a box inflated by 16 and trims to a 16-block sphere (256 is 16 squared).
        // Machines are handled by kind: players may be disrupted, mobs go into HACKED for 600
        // ticks, and non-machine monsters within 12 blocks lose metal gear. hacked counts
        // successes only to decide whether to send the empty-range message.
        class_3218 level = p.method_51469();
        long t = level.method_8510();
        class_243 hand = AmadeusMoves.hand(p);
        int hacked = 0;
        for (class_1309 e : level.method_8390(class_1309.class, p.method_5829().method_1014(16.0),
                e -> e != p && e.method_5805())) {
            if (e.method_5858(p) > 256.0) continue;
            // Only Amadeus's own drones are skipped. Other players' drones fall through to the
            // machine checks below.
            if (e instanceof AmadeusDrone drone && p.method_5667().equals(drone.owner())) continue;
            boolean machine = AmadeusMoves.tech(e) || e instanceof class_1473;
            if (e instanceof class_3222 other) {
                // A player counts only when it is a machine and disrupt succeeds. Either way,
                // players skip the mob branches.
                if (machine && AmadeusMoves.disrupt(p, other)) {
                    AmadeusNet.fx(p, 31, e.method_5628(), hand, center(e), 1);   // digital disruption
                    hacked++;
                }
                continue;
            }
            if (machine && e instanceof class_1308 mob) {
                // Reprogram the machine to fight for Amadeus for 30 seconds.
                HACKED.put(e.method_5667(), new Hack(p.method_5667(), t + 600L));
                // A newly hacked mob already aimed at Amadeus or one of his side drops that
                // target, so steer can choose a new one on its next pass.
                if (mob.method_5968() == p || mob.method_5968() != null && friend(p, mob.method_5968())) {
                    mob.method_5980(null);
                }
                if (e instanceof AmadeusDrone drone) drone.disable(0);
                AmadeusNet.fx(p, 31, e.method_5628(), hand, center(e), 0);
                hacked++;
                continue;
            }
            // Monsters within 12 blocks lose their metal gear.
            if (e instanceof class_1308 mob && e instanceof class_1569 && !(e.method_5858(p) > 144.0)) {
                // Every equipment slot is checked. Each metal stack is emptied from the slot and
                // respawned as a copy just below eye height, thrown horizontally away from Amadeus
                // with some random spread and lift.
                int taken = 0;
                for (class_1304 slot : class_1304.values()) {
                    class_1799 worn = mob.method_6118(slot);
                    if (worn.method_7960() || !metal(worn)) continue;
                    mob.method_5673(slot, class_1799.field_8037);
                    class_1542 drop = new class_1542(level, mob.method_23317(), mob.method_23320() - 0.3,
                            mob.method_23321(), worn.method_7972());
                    // away is flattened to the ground plane. When mob and Amadeus share x and z
                    // its length is near zero, so +z is used instead of normalizing a zero vector.
                    class_243 away = mob.method_19538().method_1020(p.method_19538()).method_18805(1.0, 0.0, 1.0);
                    drop.method_18799((away.method_1027() < 0.0001 ? new class_243(0.0, 0.0, 1.0) : away.method_1029())
                            .method_1021(0.25 + level.field_9229.method_43058() * 0.2)
                            .method_1031((level.field_9229.method_43058() - 0.5) * 0.25,
                                    0.35 + level.field_9229.method_43058() * 0.15,
                                    (level.field_9229.method_43058() - 0.5) * 0.25));
                    drop.method_6982(30);
                    level.method_8649(drop);
                    taken++;
                }
                // Only a mob that actually lost gear is stunned for 20 ticks and takes 3 damage.
                if (taken > 0) {
                    mob.method_6092(new class_1293(TalveVik.SEISMIC_STUN.get(), 20, 0, false, false, true));
                    AmadeusMoves.hurt(p, mob, 3.0f);
                    AmadeusNet.fx(p, 31, e.method_5628(), hand, center(e), 2);
                    hacked++;
                }
            }
        }
        AmadeusMoves.sound(p, RossCall.STATIC.get(), 0.8f, 1.6f);
        AmadeusMoves.sound(p, Containment.ZAP.get(), 0.6f, 1.8f);
        if (hacked == 0) AmadeusMoves.tell(p, "No machines or metal gear in range");
    }

    /** Whether a stack is gear the hack can pull off a monster. */
    static boolean metal(class_1799 stack) {
        // Armor counts unless it is one of two materials, and tools count unless they are one of
        // two tiers. Any class_1764 item counts.
        if (stack.method_7909() instanceof class_1738 a) return a.method_7686() != class_1740.field_7897 && a.method_7686() != class_1740.field_7890;
        if (stack.method_7909() instanceof class_1831 t) return t.method_8022() != class_1834.field_8922 && t.method_8022() != class_1834.field_8927;
        return stack.method_7909() instanceof class_1764;
    }

    // -------------------------------------------------------------------- EMP

    static void emp(class_3222 p) {
        class_3218 level = p.method_51469();
        class_243 c = p.method_19538();
        double r = 14.0;
        // Radius 14: entities in the box are trimmed to the sphere by comparing squared distance
        // with r * r = 196.
        for (class_1309 e : level.method_8390(class_1309.class, p.method_5829().method_1014(r),
                e -> e != p && e.method_5805() && e.method_5858(p) < r * r)) {
            // Friendly mobs are spared; players go through the combat rules below.
            if (friend(p, e) && !(e instanceof class_1657)) continue;
            // disrupt selects the strong version. Players get 160 ticks of DAMPENED and 6 damage
            // instead of 80 and 2. Mobs get a 140-tick stun, a level-6 slow and 10 damage instead
            // of 32 ticks, level 2 and 3.
            boolean disrupt = AmadeusMoves.tech(e) || e instanceof class_1473;
            if (e instanceof AmadeusDrone drone) {
                // Drones are disabled for 160 ticks without damage. Amadeus's own drones never get
                // here, because friend accepts them and they are not players.
                if (!p.method_5667().equals(drone.owner())) drone.disable(160);
            } else if (e instanceof class_3222 other) {
                if (!AbomCombat.eligible(p, other)) continue;
                other.method_6092(new class_1293(AmadeusRegistry.DAMPENED.get(),
                        disrupt ? 160 : 80, 0, false, false, true));
                AmadeusMoves.hurt(p, other, disrupt ? 6.0f : 2.0f);
            } else {
                if (!AbomCombat.eligible(p, e)) continue;
                int stun = disrupt ? 140 : 32;
                e.method_6092(new class_1293(TalveVik.SEISMIC_STUN.get(), stun, 0, false, false, true));
                e.method_6092(new class_1293(class_1294.field_5909, stun, disrupt ? 6 : 2, false, false));
                AmadeusMoves.hurt(p, e, disrupt ? 10.0f : 3.0f);
                AmadeusNet.fx(e, 11, e.method_5628(), e.method_19538(), class_243.field_1353, stun);
            }
        }
        // Fireballs fizzle out and arrows drop.
        for (class_1676 shot : level.method_8390(class_1676.class, p.method_5829().method_1014(r),
                e -> e.method_24921() != p && e.method_5858(p) < r * r)) {
            if (shot instanceof class_1668) {
                AmadeusNet.fx(p, 25, shot.method_19538(), class_243.field_1353, 0);
                shot.method_31472();
            } else if (shot instanceof class_1665) {
                // The arrow keeps 15% of its velocity and gets 0.2 extra downward.
                shot.method_18799(shot.method_18798().method_1021(0.15).method_1031(0.0, -0.2, 0.0));
                shot.field_6037 = true;
            }
        }
        // Switch off lit blocks in range.
        class_2338 cc = p.method_24515();
        // The box runs from 10 blocks out on x and z, 4 down and 6 up around the player's block.
        // Matching class_2453 blocks that have the boolean property set get it turned off, with
        // flag 2, where method_8505 permits.
        for (class_2338 q : class_2338.method_10097(cc.method_10069(-10, -4, -10), cc.method_10069(10, 6, 10))) {
            class_2680 s = level.method_8320(q);
            if (s.method_26204() instanceof class_2453 && s.method_11654(class_2453.field_11413)
                    && level.method_8505(p, q)) {
                level.method_8652(q.method_10062(), s.method_11657(class_2453.field_11413, false), 2);
            }
        }
        // The block under the feet; its class_2248.method_9507 index goes with the burst effect.
        class_2680 under = level.method_8320(class_2338.method_49637(c.field_1352, c.field_1351 - 0.5, c.field_1350));
        AmadeusMoves.sound(p, AmadeusSounds.EMP.get(), 2.0f, 1.0f);
        AmadeusMoves.sound(p, Containment.ZAP.get(), 1.4f, 0.7f);
        AmadeusMoves.sound(p, class_3417.field_14956, 0.7f, 1.6f);
        AmadeusNet.fx(p, 34, c, class_243.field_1353, class_2248.method_9507(under));
    }

    // -------------------------------------------------------------- NANOSWARM

    static void nanites(class_3222 p, class_1309 target) {
        // Heals 6, applies two timed effects, removes each listed effect the target has, then
        // calls method_5646. Amadeus and an ally get the same treatment; only the effect origin
        // and the message differ.
        target.method_6025(6.0f);
        target.method_6092(new class_1293(class_1294.field_5924, 160, 1, false, false, true));
        target.method_6092(new class_1293(class_1294.field_5898, 600, 0, false, false, true));
        // Clear harmful effects.
        class_1291[] foul = new class_1291[] { class_1294.field_5899, class_1294.field_5920, class_1294.field_5903,
                class_1294.field_5911, class_1294.field_5909, class_1294.field_5919,
                class_1294.field_5916, class_1294.field_5901, TalveVik.RADIATION.get() };
        for (class_1291 effect : foul) {
            if (target.method_6059(effect)) target.method_6016(effect);
        }
        target.method_5646();
        // For Amadeus himself the effect starts 0.35 below the eyes and carries 1; anyone else
        // uses center and 0.
        AmadeusNet.fx(target, 36, target.method_5628(),
                target == p ? p.method_33571().method_1031(0.0, -0.35, 0.0) : center(target),
                class_243.field_1353, target == p ? 1 : 0);
        // Only another player gets the status message.
        if (target instanceof class_3222 other && other != p) {
            other.method_7353(class_2561.method_43470(p.method_7334().getName()
                    + "'s nanites are patching you up").method_27692(class_124.field_1075), true);
        }
    }

    // ------------------------------------------------------------- DECOY/BHOP

    /** Top-down search of the column for a free block with solid ground below and headroom above. */
    static class_243 ground(class_3218 level, class_243 p, int up, int down) {
        class_2338 column = class_2338.method_49638(p);
        // Scans from up blocks above down to down blocks below. A cell qualifies when it has no
        // collision, the cell below has collision and the cell above has none. With 3 and 6 that
        // is ten cells.
        for (int dy = up; dy >= -down; dy--) {
            class_2338 q = column.method_10069(0, dy, 0);
            if (!level.method_8320(q).method_26220(level, q).method_1110()) continue;
            if (level.method_8320(q.method_10074()).method_26220(level, q.method_10074()).method_1110()) continue;
            if (!level.method_8320(q.method_10084()).method_26220(level, q.method_10084()).method_1110()) continue;   // no headroom
            // The returned y is the top of the supporting shape, cell y minus 1 plus the shape's
            // maximum height. For cell 64, a full block below gives 64 and a bottom slab gives
            // 63.5. x and z keep the input's values.
            return new class_243(p.field_1352, q.method_10264() + level.method_8320(q.method_10074())
                    .method_26220(level, q.method_10074()).method_1105(class_2350.class_2351.field_11052) - 1.0, p.field_1350);
        }
        return null;
    }

    static void decoy(class_3222 p, AmadeusMoves.Body b, long t) {
        class_3218 level = p.method_51469();
        class_243 look = p.method_5720();
        // Despite its name, back points forward along the flattened look. A straight up or down
        // look falls back to +z.
        class_243 back = new class_243(look.field_1352, 0.0, look.field_1350);
        back = back.method_1027() < 0.0001 ? new class_243(0.0, 0.0, 1.0) : back.method_1029();
        // Place the decoy where the player looks, at least a few blocks out.
        class_243 ahead = lookEnd(p, 9.0);
        // If the look ray stops closer than 3 blocks, the spot moves 4 blocks forward instead.
        if (ahead.method_1022(p.method_19538()) < 3.0) ahead = p.method_19538().method_1019(back.method_1021(4.0));
        // The point is pulled 0.4 back toward the player before the ground search, so a wall hit
        // lands on the open side. The fallbacks are 3 blocks ahead with a shorter search, then the
        // player's own position.
        class_243 spot = ground(level, ahead.method_1020(back.method_1021(0.4)), 3, 6);
        if (spot == null) spot = ground(level, p.method_19538().method_1019(back.method_1021(3.0)), 2, 4);
        if (spot == null) spot = p.method_19538();

        AmadeusDecoy decoy = AmadeusRegistry.DECOY.get().method_5883(level);
        // A null entity spawns nothing and leaves the Body untouched.
        if (decoy == null) return;
        // The decoy's yaw is the player's plus 180, so it faces back toward him.
        decoy.method_5808(spot.field_1352, spot.field_1351, spot.field_1350, p.method_36454() + 180.0f, 0.0f);
        // Move 15's limit sets both the decoy's lifetime and b.decoyUntil, which passive checks.
        decoy.setup(p, AmadeusMoves.MOVES[15].limit());
        level.method_8649(decoy);
        b.decoy = decoy.method_5667();
        b.decoyUntil = t + AmadeusMoves.MOVES[15].limit();
        // Flag 1024 tells passive to keep steering aggro to the decoy and to end it on time.
        b.set(1024, true);
        p.method_6092(new class_1293(class_1294.field_5905, 70, 0, false, false, true));

        // Mobs hunting Amadeus switch to the decoy.
        for (class_1308 mob : level.method_8390(class_1308.class, decoy.method_5829().method_1014(24.0),
                m -> m.method_5968() == p)) {
            mob.method_5980(decoy);
        }
        AmadeusNet.fx(p, 37, decoy.method_5628(), AmadeusMoves.hand(p), spot, 0);
        AmadeusMoves.sound(p, AmadeusSounds.HOLOGRAM.get(), 1.0f, 1.1f);
    }

    static void endDecoy(class_3222 p, AmadeusMoves.Body b) {
        // The decoy is removed only if it can still be found and is alive. The Body fields are
        // reset either way, so calling this after the decoy died still clears the flag.
        if (b.decoy != null && p.method_51469().method_14190(b.decoy) instanceof AmadeusDecoy decoy && decoy.method_5805()) {
            AmadeusNet.fx(decoy, 38, decoy.method_5628(), decoy.method_19538(), class_243.field_1353, 0);
            decoy.method_31472();
        }
        b.decoy = null;
        b.set(1024, false);
    }

    // --------------------------------------------------------------- RICOCHET

    /** Top of the first block with collision at or below a point, searching at most max blocks down. */
    static class_243 surfaceBelow(class_3218 level, class_243 p, int max) {
        // Starts at the point's own block, so a point inside a block gives that block's top. max
        // is the number of blocks checked.
        class_2338 q = class_2338.method_49638(p);
        for (int i = 0; i < max; i++) {
            class_265 shape = level.method_8320(q).method_26220(level, q);
            if (!shape.method_1110()) return new class_243(p.field_1352, q.method_10264() + shape.method_1105(class_2350.class_2351.field_11052), p.field_1350);
            q = q.method_10074();
        }
        return null;
    }

    static boolean clear(class_3218 level, class_3222 p, class_243 a, class_243 b) {
        class_243 step = b.method_1020(a);
        double len = step.method_1033();
        // Points under 0.2 apart count as clear without a ray. Trimming 0.12 at each end keeps
        // bounce points, which sit 0.12 off their surface, from hitting that surface.
        if (len < 0.2) return true;
        step = step.method_1021(1.0 / len);
        // Ray between the two points, trimmed by 0.12 at each end.
        return level.method_17742(new class_3959(a.method_1019(step.method_1021(0.12)), b.method_1020(step.method_1021(0.12)),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p)).method_17783() == class_239.class_240.field_1333;
    }

    /** Floor point where a ball from one point bounces up to the other, or null. */
    static class_243 floorBounce(class_3218 level, class_3222 p, class_243 from, class_243 to) {
        class_243 floor = surfaceBelow(level, from.method_1019(to).method_1021(0.5), 14);   // the floor under the midpoint
        if (floor == null) return null;
        // At most two tries: the first floor is the one under the midpoint, the second is the
        // floor found under the first hit. If the heights still differ, the result is null.
        for (int i = 0; i < 2; i++) {
            double fy = floor.field_1351 + 0.12;
            if (from.field_1351 <= fy + 0.2 || to.field_1351 <= fy + 0.2) return null;   // too low for a bounce
            class_243 mirror = new class_243(to.field_1352, 2.0 * fy - to.field_1351, to.field_1350);   // to, reflected in the floor plane
            // Works 0.12 above the floor top and intersects the line from from to the mirror with
            // that plane. With from at y 5, to at 3 and the plane at 1, the mirror is at -1 and t
            // = 4 / 6, two thirds of the way.
            double t = (from.field_1351 - fy) / (from.field_1351 - mirror.field_1351);
            class_243 hit = from.method_1019(mirror.method_1020(from).method_1021(t));
            // Searches from 1.5 above the hit, down 6 blocks.
            class_243 next = surfaceBelow(level, hit.method_1031(0.0, 1.5, 0.0), 6);
            if (next == null) return null;
            // The bounce point must lie on a floor of the same height; otherwise retry against the floor found there.
            if (Math.abs(next.field_1351 - floor.field_1351) < 0.3) {
                return clear(level, p, from, hit) && clear(level, p, hit, to) ? hit : null;
            }
            floor = next;
        }
        return null;
    }

    /**
     * Point on a side wall where a ball from a bounces to b, the one closest to
     * the midpoint; the wall normal goes into wallNormal.
     */
    static class_243 wallBounce(class_3218 level, class_3222 p, class_243 a, class_243 b, double[] wallNormal) {
        class_243 flat = b.method_1020(a).method_18805(1.0, 0.0, 1.0);
        // A horizontal run under 1 block (squared length under 1) gives null. n0 is the horizontal
        // perpendicular to the run, and an 8-block ray from the midpoint goes out on each side.
        if (flat.method_1027() < 1.0) return null;
        class_243 n0 = new class_243(-flat.field_1350, 0.0, flat.field_1352).method_1029();
        class_243 mid = a.method_1019(b).method_1021(0.5);
        class_243 best = null;
        double bestScore = 1e9;
        for (int side = -1; side <= 1; side += 2) {
            class_243 dir = n0.method_1021(side);
            class_3965 ray = level.method_17742(new class_3959(mid, mid.method_1019(dir.method_1021(8.0)),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
            // A side counts only when the ray hits a block face that is not on the vertical axis.
            if (ray.method_17783() != class_239.class_240.field_1332 || ray.method_17780().method_10166() == class_2350.class_2351.field_11052) continue;
            class_243 n = new class_243(ray.method_17780().method_10148(), 0.0, ray.method_17780().method_10165());
            class_243 wp = ray.method_17784().method_1019(n.method_1021(0.12));
            // da and db are how far b and a stand in front of the wall plane. The mirror of b
            // makes the hit fraction db / (db + da): with a 2 blocks and b 4 blocks off the wall,
            // the hit is one third of the way from a.
            double da = b.method_1020(wp).method_1026(n);
            double db = a.method_1020(wp).method_1026(n);
            if (da <= 0.1 || db <= 0.1) continue;   // both ends have to be on the open side
            class_243 mirror = b.method_1020(n.method_1021(2.0 * da));
            class_243 hit = a.method_1019(mirror.method_1020(a).method_1021(db / (db - mirror.method_1020(wp).method_1026(n))));
            // The spot just behind the bounce point must be solid wall.
            class_2338 inWall = class_2338.method_49638(hit.method_1020(n.method_1021(0.3)));
            if (level.method_8320(inWall).method_26220(level, inWall).method_1110()) continue;
            if (!clear(level, p, a, hit) || !clear(level, p, hit, b)) continue;
            // Of the two sides, the hit nearer the midpoint wins. wallNormal is written only for a
            // winner, so a null result leaves the caller's array as it was.
            double score = hit.method_1022(mid);
            if (score < bestScore) {
                bestScore = score;
                best = hit;
                wallNormal[0] = n.field_1352;
                wallNormal[1] = 0.0;
                wallNormal[2] = n.field_1350;
            }
        }
        return best;
    }

    static void plan(class_3222 p, AmadeusMoves.Body b) {
        // Rebuilds b.plan from scratch. Impact ticks stay 0 here; throwBall fills them in.
        b.plan.clear();
        class_3218 level = p.method_51469();
        class_243 from = AmadeusMoves.hand(p);
        class_1309 target = b.target;
        // With no target, the goal is where the look ray stops, up to 30 blocks out.
        class_243 goal = target != null ? center(target) : lookEnd(p, 30.0);
        // Each point: x, y, z, impact tick, kind (0 start, 1 bounce, 2 strike, 3 end), entity id.
        b.plan.add(new double[] { from.field_1352, from.field_1351, from.field_1350, 0.0, 0.0, -1.0 });

        // An optional wall bounce, then a floor bounce, on the way to the goal.
        double[] wallNormal = new double[3];
        class_243 wallPoint = wallBounce(level, p, from, goal, wallNormal);
        if (wallPoint != null) {
            b.plan.add(new double[] { wallPoint.field_1352, wallPoint.field_1351, wallPoint.field_1350, 0.0, 1.0, -1.0 });
            from = wallPoint;
        }

        // The floor bounce is tried from the wall point if there is one, otherwise from the hand.
        class_243 floor = floorBounce(level, p, from, goal);
        if (floor != null) b.plan.add(new double[] { floor.field_1352, floor.field_1351, floor.field_1350, 0.0, 1.0, -1.0 });
        else if (wallPoint == null) {
            class_243 direct = floorBounce(level, p, from, goal);
            if (direct != null) b.plan.add(new double[] { direct.field_1352, direct.field_1351, direct.field_1350, 0.0, 1.0, -1.0 });
        }

        // With no target, the goal becomes an end point of kind 3 and no chain or exit is added.
        if (target == null) {
            b.plan.add(new double[] { goal.field_1352, goal.field_1351, goal.field_1350, 0.0, 3.0, -1.0 });
            return;
        }
        b.plan.add(new double[] { goal.field_1352, goal.field_1351, goal.field_1350, 0.0, 2.0, target.method_5628() });

        // Chain to up to two more of the nearest reachable hostiles within 9 blocks.
        class_1309 last = target;
        // used holds ids of entities already struck, so the chain never returns to one of them.
        List<Integer> used = new ArrayList<>(List.of(target.method_5628()));
        // Each of up to two hops takes the nearest hostile within 9 blocks (81 is 9 squared) of
        // the last entity struck, with a clear line between centers. Distance is measured from
        // last, not from the player.
        for (int i = 0; i < 2; i++) {
            class_1309 next = null;
            double best = 81.0;
            for (class_1309 e : level.method_8390(class_1309.class, last.method_5829().method_1014(9.0),
                    e -> hostile(p, e) && !used.contains(e.method_5628()))) {
                double d = e.method_5858(last);
                if (d < best && clear(level, p, center(last), center(e))) {
                    best = d;
                    next = e;
                }
            }
            if (next == null) break;
            class_243 c = center(next);
            b.plan.add(new double[] { c.field_1352, c.field_1351, c.field_1350, 0.0, 2.0, next.method_5628() });
            used.add(next.method_5628());
            last = next;
        }
        // Then the ball carries on and drops to the floor.
        class_243 end = new class_243(b.plan.get(b.plan.size() - 1)[0], b.plan.get(b.plan.size() - 1)[1], b.plan.get(b.plan.size() - 1)[2]);
        class_243 prev = new class_243(b.plan.get(b.plan.size() - 2)[0], b.plan.get(b.plan.size() - 2)[1], b.plan.get(b.plan.size() - 2)[2]);
        class_243 out = end.method_1020(prev).method_1029();
        class_243 exit = surfaceBelow(level, end.method_1019(out.method_1021(2.5)), 8);
        if (exit == null) exit = end.method_1019(out.method_1021(2.5)).method_1031(0.0, -1.5, 0.0);
        b.plan.add(new double[] { exit.field_1352, exit.field_1351 + 0.1, exit.field_1350, 0.0, 3.0, -1.0 });
    }

    /** Plans the ricochet path and schedules the tick at which the ball reaches each point. */
    static void throwBall(class_3222 p, AmadeusMoves.Body b, long t) {
        // Drop a target that died during the windup.
        if (b.target != null && !b.target.method_5805()) b.target = null;
        // Replans at release. Impact ticks add up leg lengths over BALL_SPEED: legs of 8.5 and 3.4
        // blocks land at t + 5 and t + 7.
        plan(p, b);
        double sec = 0.0;
        for (int i = 0; i + 1 < b.plan.size(); i++) {
            double[] a = b.plan.get(i), c = b.plan.get(i + 1);
            double len = Math.sqrt((c[0] - a[0]) * (c[0] - a[0]) + (c[1] - a[1]) * (c[1] - a[1]) + (c[2] - a[2]) * (c[2] - a[2]));
            // sec is still the time before this leg, so the packed value is the leg's start (sec *
            // 8, rounded) shifted above the low three bits, plus the end point's kind.
            AmadeusNet.fx(p, 40, (int) c[5], new class_243(a[0], a[1], a[2]), new class_243(c[0], c[1], c[2]),
                    (int) Math.round(sec * 8.0) * 8 + (int) c[4]);   // the point's kind rides in the low bits
            sec += len / BALL_SPEED;
            // At least one tick after t, so no point fires on the throw tick itself.
            c[3] = t + Math.max(1L, Math.round(sec));
        }
        b.plan.get(0)[3] = -1.0;   // the start point triggers nothing
        // bounce is also written by collapse planning and toggled by dodge, so both counters are
        // reset before the impacts start counting.
        b.hits = 0;
        b.bounce = 0;
        AmadeusMoves.sound(p, JuggernautSounds.WHOOSH.get(), 0.8f, 1.9f);
    }

    static void ricochetEvents(class_3222 p, AmadeusMoves.Body b, long t) {
        // During the collapse move the plan holds blocks, not ball points.
        if (b.action == 24) return;
        // Each point fires once, when its stored tick equals t exactly, and is then set to -1. A
        // point whose tick passes without this being called does not fire. Rows shorter than six
        // doubles are skipped.
        for (int i = 1; i < b.plan.size(); i++) {
            double[] seg = b.plan.get(i);
            if (seg.length < 6 || seg[3] <= 0 || seg[3] != t) continue;
            class_243 pos = new class_243(seg[0], seg[1], seg[2]);
            int kind = (int) seg[4];
            if (kind == 1) {
                b.bounce++;
                p.method_37908().method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, AmadeusSounds.RICOCHET.get(),
                        class_3419.field_15248, 1.0f, 0.9f + b.bounce * 0.05f);
            } else if (kind == 2) {
                class_1297 struck = p.method_37908().method_8469((int) seg[5]);
                // A strike whose entity died or can no longer be found still plays the impact
                // sounds, but it does not count as a hit.
                if (struck instanceof class_1309 l && l.method_5805()) {
                    // The first hit grows with the bounces before it: 7, 10.5, 14; later hits deal 6.
                    float damage = b.hits == 0 ? 7.0f + 3.5f * b.bounce : 6.0f;
                    class_243 prev = new class_243(b.plan.get(i - 1)[0], b.plan.get(i - 1)[1], b.plan.get(i - 1)[2]);
                    class_243 push = pos.method_1020(prev).method_1029();   // the ball's heading
                    // Stun and push apply only when hurt reports success. hits is raised whenever
                    // the entity was alive.
                    if (AmadeusMoves.hurt(p, l, damage)) {
                        AmadeusMoves.stun(l, 26);
                        l.method_18799(push.method_1021(0.3).method_1031(0.0, -0.1, 0.0));
                        l.field_6037 = true;
                    }
                    b.hits++;
                }
                p.method_37908().method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, class_3417.field_14833, class_3419.field_15248, 0.3f, 1.8f);
                p.method_37908().method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 0.6f, 1.7f);
            } else if (kind == 3) {
                p.method_37908().method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350, class_3417.field_24061, class_3419.field_15248, 0.5f, 1.6f);
            }
            seg[3] = -1.0;
        }
    }

    // ---------------------------------------------------------------- EXCELLO

    static boolean dodge(class_3222 p, AmadeusMoves.Body b, LivingAttackEvent e) {
        // Returns true to tell the caller the attack was dodged. A hit can be dodged while flag 32
        // is on and either dodges remain or the last dodge was under 4 ticks ago. Damage carrying
        // tag class_8103.field_42242 passes through.
        if (!b.on(32)) return false;
        class_1282 source = e.getSource();
        long now = p.method_37908().method_8510();
        boolean window = b.dodges > 0 || now - b.lastDodge < 4L;
        if (!window) return false;
        if (source.method_48789(class_8103.field_42242)) return false;
        class_1297 causer = source.method_5529();
        class_1297 direct = source.method_5526();
        if (causer == null && direct == null) return false;   // no entity behind it: not dodgeable
        long snapTick = p.method_37908().method_8510();
        // A projectile that would have hit is removed.
        if (direct instanceof class_1676 shot) shot.method_31472();
        // Hits within 4 ticks of the last dodge are absorbed by it.
        if (snapTick - b.lastDodge < 4L) return true;
        // Only a fresh dodge spends a charge, so a burst of hits inside 4 ticks costs one dodge.
        b.lastDodge = snapTick;
        b.dodges--;
        AmadeusMind.dodged(p);

        // Sidestep at right angles to the attack, alternating sides.
        class_243 origin = direct != null ? direct.method_19538() : causer.method_19538();
        class_243 toMe = p.method_19538().method_1020(origin).method_18805(1.0, 0.0, 1.0);
        // in points from the attack toward Amadeus on the ground plane. If the attacker stands at
        // his exact x and z, the reversed look is used instead.
        class_243 in = toMe.method_1027() < 0.0001 ? p.method_5720().method_18805(-1.0, 0.0, -1.0) : toMe.method_1029();
        b.bounce ^= 1;
        // bounce toggles between 0 and 1 on each dodge, so successive sidesteps alternate sides.
        class_243 side = new class_243(-in.field_1350, 0.0, in.field_1352).method_1021(b.bounce == 0 ? 1.0 : -1.0);
        class_243 origin0 = p.method_19538();
        // The push is 0.72 sideways, 0.18 away from the attack and 0.14 up.
        AmadeusMoves.push(p, side.method_1021(0.72).method_1019(in.method_1021(0.18)).method_1031(0.0, 0.14, 0.0));   // mostly lateral
        float face = (float) (class_3532.method_15349(-in.field_1352, in.field_1350) * 57.2957763671875);
        // Bit 0 holds the side and the bits above hold remaining dodges plus one: side 1 with 4
        // left gives 1 | 5 << 1 = 11.
        AmadeusNet.fx(p, 42, p.method_5628(), origin0, side, (b.bounce == 0 ? 1 : 0) | (b.dodges + 1) << 1);
        p.method_37908().method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), JuggernautSounds.WHOOSH.get(), class_3419.field_15248, 0.6f, 1.8f);

        // A close attacker is slowed and pushed back.
        if (causer instanceof class_1309 l && l.method_5858(p) < 9.0 && AbomCombat.eligible(p, l)) {
            l.method_6092(new class_1293(class_1294.field_5909, 20, 2, false, false));
            l.method_18799(l.method_18798().method_1019(in.method_1021(-0.35)));
        }
        return true;
    }

    // --------------------------------------------------------------- COLLAPSE

    /**
     * Collects candidate blocks 2 to 11 above the target within about two
     * blocks sideways, nearest first and at most 60; returns true if at least
     * four were found. Otherwise collects the blocks just below the target and
     * returns false.
     */
    static boolean collapsePlan(class_3222 p, class_1309 target, List<double[]> plan) {
        class_3218 level = p.method_51469();
        class_2338 center = target.method_24515();
        List<class_2338> ceiling = new ArrayList<>();
        for (int dy = 2; dy <= 11; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // dx² + dz² ≤ 6 drops the four corners of the 5 by 5 square, leaving 21
                    // columns. Over ten layers that is at most 210 candidates.
                    if (dx * dx + dz * dz > 6) continue;
                    class_2338 q = center.method_10069(dx, dy, dz);
                    class_2680 s = level.method_8320(q);
                    // Applies breakable's block tests without its permission checks; collapse
                    // rechecks each block with breakable before dropping it.
                    if (!s.method_26215() && !s.method_31709() && s.method_26214(level, q) >= 0
                            && s.method_26214(level, q) <= 50.0f && s.method_26227().method_15769()) ceiling.add(q);
                }
            }
        }
        // Sorted by squared distance from the target's block, so the lowest central blocks come
        // first.
        ceiling.sort(Comparator.comparingDouble(q -> q.method_10262(center)));
        if (ceiling.size() >= 4) {
            for (int i = 0; i < Math.min(60, ceiling.size()); i++) {
                class_2338 q = ceiling.get(i);
                plan.add(new double[] { q.method_10263(), q.method_10264(), q.method_10260() });
            }
            return true;
        }
        // Not enough ceiling: use the ground below instead.
        for (int dy = -3; dy <= -1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    class_2338 q = center.method_10069(dx, dy, dz);
                    class_2680 s = level.method_8320(q);
                    if (!s.method_26215() && !s.method_31709() && s.method_26214(level, q) >= 0
                            && s.method_26214(level, q) <= 50.0f && s.method_26227().method_15769()) {
                        plan.add(new double[] { q.method_10263(), q.method_10264(), q.method_10260() });
                    }
                }
            }
        }
        return false;
    }


    static void collapse(class_3222 p, AmadeusMoves.Body b) {
        // A dead or missing target clears the plan and ends the move with a message and no damage.
        // With griefing on and a ceiling, the plan is rebuilt now so it matches the blocks as they
        // are when the move fires.
        class_1309 target = b.target;
        class_3218 level = p.method_51469();
        if (target == null || !target.method_5805()) {
            AmadeusMoves.tell(p, "The target got away");
            b.plan.clear();
            return;
        }
        boolean grief = grief(level);
        boolean roof = b.bounce == 1;   // collapsePlan found a ceiling
        int blocks = 0;
        if (grief && roof) {
            b.plan.clear();
            collapsePlan(p, target, b.plan);
            for (double[] q : b.plan) {
                class_2338 pos = class_2338.method_49637(q[0], q[1], q[2]);
                class_2680 state = level.method_8320(pos);
                // After the first few, skip supported blocks more than two above the target.
                if (!breakable(level, p, pos, state, 50.0f)
                        || !level.method_8320(pos.method_10074()).method_26220(level, pos.method_10074()).method_1110()
                            && pos.method_10264() - target.method_31478() > 2 && blocks > 6) continue;
                class_1540 rock = class_1540.method_40005(level, pos, state);
                rock.method_6965(2.5f, 40);
                rock.field_7193 = false;
                blocks++;
            }
        } else if (grief) {
            class_2338 cc = target.method_24515();
            List<class_2680> pillars = new ArrayList<>();
            // Each breakable block under the target, up to 27, has its state saved and is set to
            // class_2246.field_10124 with flag 3, layer by layer from just beneath.
            for (int dy = -1; dy >= -3; dy--) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        class_2338 q = cc.method_10069(dx, dy, dz);
                        class_2680 state = level.method_8320(q);
                        if (!breakable(level, p, q, state, 50.0f)) continue;
                        pillars.add(state);
                        level.method_8652(q, class_2246.field_10124.method_9564(), 3);
                    }
                }
            }
            int drop = 0;
            for (class_2680 state : pillars) {
                // At most 18 blocks drop. drop picks a slot in a 3 by 3 grid and a layer: drop 0
                // lands at dx -1, dz -1, 3 above; drop 4 lands at 0, 0; drop 9 starts the layer 4
                // above. An occupied slot uses up its index without spawning anything.
                if (drop >= 18) break;
                // Drop the removed blocks back onto the target from above, over a 3x3 grid.
                int dx = (drop % 3) - 1;
                int dz = ((drop / 3) % 3) - 1;
                class_2338 spawn = cc.method_10069(dx, 2 + drop / 9 + 1, dz);
                if (!level.method_8320(spawn).method_26215()) { drop++; continue; }
                class_1540 rock = class_1540.method_40005(level, spawn,
                        state.method_26204() == class_2246.field_10219 ? class_2246.field_10566.method_9564() : state);
                rock.method_6965(2.0f, 20);
                rock.field_7193 = false;
                rock.method_18800(0.0, -0.3, 0.0);
                drop++;
                blocks++;
            }
            target.method_18800(0.0, -1.2, 0.0);
            target.field_6037 = true;
        }
        // Damage applies with or without mobGriefing.
        if (AmadeusMoves.hurt(p, target, roof ? 8.0f : 12.0f)) {
            AmadeusMoves.stun(target, roof ? 50 : 70);
        }
        // Also covers griefing on with no block qualifying.
        if (!grief || blocks == 0) {
            // No falling blocks: slam the target down instead.
            target.method_18800(0.0, -1.6, 0.0);
            target.field_6037 = true;
        }
        AmadeusMoves.sound(p, AmadeusSounds.COLLAPSE.get(), 2.0f, 1.0f);
        AmadeusMoves.sound(p, JuggernautSounds.CRASH.get(), 1.0f, 0.8f);
        p.method_37908().method_43128(null, target.method_23317(), target.method_23318() + 3.0, target.method_23321(), TalveVik.STOMP_CRUMBLE.get(),
                class_3419.field_15248, 1.6f, 0.7f);
        // The vector carries the roof flag, the number of dropped blocks and the griefing flag.
        AmadeusNet.fx(p, 44, target.method_5628(), target.method_19538(),
                new class_243(roof ? 1.0 : 0.0, blocks, grief ? 1.0 : 0.0), 0);
        // Emptying the plan also stops passive from treating these coordinates as ricochet points.
        b.plan.clear();
    }

    // ------------------------------------------------------------------ TAUNT

    static void taunt(class_3222 p, boolean charge) {
        class_3218 level = p.method_51469();
        long t = level.method_8510();
        AmadeusNet.fx(p, 45, p.method_33571().method_1031(0.0, -0.15, 0.0), p.method_5720(), charge ? 1 : 0);
        if (charge) {
            AmadeusMoves.sound(p, class_3417.field_14625, 0.9f, 1.7f);
            AmadeusMoves.sound(p, class_3417.field_14914, 0.6f, 1.4f);
        }
        // Only the charge beat picks targets, within 18 blocks (324 is 18 squared).
        if (!charge) return;   // the later beats only play the effect
        int ticked = 0;
        for (class_1309 e : level.method_8390(class_1309.class, p.method_5829().method_1014(18.0),
                e -> e != p && e.method_5805() && e.method_5858(p) < 324.0)) {
            if (friend(p, e) || !AbomCombat.eligible(p, e)) continue;
            // Mobs are forced onto Amadeus when they are class_1569 or class_5354, or already have
            // any target; class_5354 mobs also get his UUID through method_29513 and then
            // method_29509. Non-players without any of these are skipped.
            if (e instanceof class_1308 mob && (e instanceof class_1569 || e instanceof class_5354 || mob.method_5968() != null)) {
                mob.method_5980(p);
                if (e instanceof class_5354 n) {
                    n.method_29513(p.method_5667());
                    n.method_29509();
                }
            } else if (!(e instanceof class_1657)) continue;
            // Rattled for 200 ticks, during which damaged multiplies their damage by 1.35. A
            // repeat taunt restarts the timer.
            RATTLED.put(e.method_5667(), t + 200L);
            e.method_6092(new class_1293(class_1294.field_5911, 200, 0, false, false, true));
            if (e instanceof class_3222 pl) {
                pl.method_7353(class_2561.method_43470(p.method_7334().getName() + " is getting under your skin")
                        .method_27692(class_124.field_1061), true);
            }
            ticked++;
        }
        if (ticked == 0) AmadeusMoves.tell(p, "Nobody here to rattle");
    }

    // ------------------------------------------------------------------ KIRBY

    static void kirby(class_3222 p, AmadeusMoves.Body b) {
        class_3218 level = p.method_51469();
        class_243 look = p.method_5720();
        class_243 back = new class_243(look.field_1352, 0.0, look.field_1350);
        // back again points forward along the flattened look.
        back = back.method_1027() < 0.0001 ? new class_243(0.0, 0.0, 1.0) : back.method_1029();
        class_243 right = new class_243(-back.field_1350, 0.0, back.field_1352);
        // Try free spots behind the player, closer each round; fall back to the player's position.
        class_243 spot = null;
        // Candidates use -pull, so they lie behind the player: 11, 8, 5, then 3 blocks back, each
        // straight behind and 2.5 to either side. That is twelve tries in all.
        for (double pull : new double[] { 11.0, 8.0, 5.0, 3.0 }) {
            for (double side : new double[] { 0.0, 2.5, -2.5 }) {
                class_243 cand = ground(level, p.method_19538().method_1019(back.method_1021(-pull)).method_1019(right.method_1021(side)), 3, 5);
                // A candidate also needs method_18026 to pass for a 0.7 by 0.9 by 0.7 box at the
                // spot.
                if (cand == null || !level.method_18026(new class_238(cand.field_1352 - 0.35, cand.field_1351, cand.field_1350 - 0.35,
                        cand.field_1352 + 0.35, cand.field_1351 + 0.9, cand.field_1350 + 0.35))) continue;
                spot = cand;
                break;
            }
            if (spot != null) break;
        }
        if (spot == null) spot = p.method_19538();

        AmadeusKirby entity = AmadeusRegistry.KIRBY.get().method_5883(level);
        if (entity == null) return;
        // Yaw in degrees from the spot toward the player; the factor converts radians to degrees.
        float yaw = (float) (class_3532.method_15349(-(p.method_23317() - spot.field_1352), p.method_23321() - spot.field_1350) * 57.2957763671875);
        entity.method_5808(spot.field_1352, spot.field_1351, spot.field_1350, yaw, 0.0f);
        // Lifetime comes from move 20's limit. The order comes from the Body.
        entity.setup(p, AmadeusMoves.MOVES[20].limit());
        entity.order = b.kirbyOrder;
        level.method_8649(entity);
        AmadeusWrist.unlock(p, 2);
        b.kirby = entity.method_5667();
        // Flag 512 tells passive to watch Kirby and drop it when it is gone or the player is not
        // active.
        b.set(512, true);
        AmadeusNet.fx(entity, 47, entity.method_5628(), spot, class_243.field_1353, 0);
    }

    static void recallKirby(class_3222 p, AmadeusMoves.Body b) {
        // Sends a live Kirby home and clears flag 512. ready[20] becomes the earlier of its
        // current value and now plus move 20's cooldown, then the Body is passed to
        // AmadeusMoves.save.
        AmadeusKirby entity = kirbyOf(p, b);
        if (entity != null) {
            AmadeusNet.fx(entity, 47, entity.method_5628(), entity.method_19538(), class_243.field_1353, 1);
            entity.goHome();
        }
        b.kirby = null;
        b.set(512, false);
        long t = p.method_37908().method_8510();
        // Recalling puts the move on cooldown, unless it is already ready sooner.
        b.ready[20] = Math.min(b.ready[20],
                t + AmadeusMoves.MOVES[20].cooldown());
        AmadeusMoves.save(p, b);
    }

    static AmadeusKirby kirbyOf(class_3222 p, AmadeusMoves.Body b) {
        // Looks Kirby up by stored UUID in the player's current level. An entity that is absent,
        // dead or of another type gives null, which passive treats as Kirby being gone.
        if (b.kirby == null) return null;
        return p.method_51469().method_14190(b.kirby) instanceof AmadeusKirby k && k.method_5805() ? k : null;
    }

    // ------------------------------------------------------------------- PLAN

    static void plan(class_3222 p) {
        // Overload run at age 26 of action 27, separate from the ricochet planner of the same
        // name. Each marked entity takes 1.3 times damage through MARKED for 240 ticks. Friends
        // within 16 blocks get three 240-tick effects, except decoys and class_3988.
        class_3218 level = p.method_51469();
        long t = level.method_8510();
        int marked = 0;
        // Mark up to eight of the nearest hostiles.
        List<class_1309> threats = new ArrayList<>(level.method_8390(class_1309.class,
                p.method_5829().method_1014(24.0), e -> e != p && e.method_5805() && hostile(p, e)));
        // Sorted by squared distance, so the cap of eight keeps the nearest.
        threats.sort(Comparator.comparingDouble(e -> e.method_5858(p)));
        for (class_1309 e : threats) {
            if (marked >= 8) break;
            MARKED.put(e.method_5667(), t + 240L);
            e.method_6092(new class_1293(class_1294.field_5912, 240, 0, false, false, false));
            AmadeusNet.fx(p, 49, e.method_5628(), e.method_19538(), class_243.field_1353, 0);
            marked++;
        }
        // Boost nearby allies.
        for (class_1309 e : level.method_8390(class_1309.class, p.method_5829().method_1014(16.0),
                e -> e.method_5805() && friend(p, e) && !(e instanceof AmadeusDecoy))) {
            if (e instanceof class_3988) continue;
            e.method_6092(new class_1293(class_1294.field_5910, 240, 0, false, false, true));
            e.method_6092(new class_1293(class_1294.field_5904, 240, 0, false, false, true));
            e.method_6092(new class_1293(class_1294.field_5907, 240, 0, false, false, true));
            AmadeusNet.fx(p, 49, e.method_5628(), e.method_19538(), class_243.field_1353, 1);
        }
        AmadeusMoves.sound(p, AmadeusSounds.HOLOGRAM.get(), 1.0f, 0.9f);
        if (marked == 0) AmadeusMoves.tell(p, "No enemies on the map: your allies are boosted");
    }

    // ----------------------------------------------------------------- SIPHON

    static void siphon(class_3222 p, AmadeusMoves.Body b, int age) {
        // Ages 0 to 5 and above 54 do nothing except the single finish step at 55. Between 6 and
        // 54, a target that is gone, in another level or more than 20 blocks away (400 is 20
        // squared) ends the drain by clearing target.
        class_1309 target = b.target;
        if (age < 6 || age > SIPHON_END) {
            if (age == SIPHON_END + 1) {
                // Draining a gamma target leaves Amadeus boosted.
                if (target != null && gamma(target)) {
                    p.method_6092(new class_1293(class_1294.field_5910, 600, 0, false, false, true));
                    p.method_6092(new class_1293(class_1294.field_5907, 600, 0, false, false, true));
                    AmadeusMoves.tell(p, "Stolen gamma hums in your veins");
                }
                b.target = null;
            }
            return;
        }
        if (target == null || !target.method_5805() || target.method_37908() != p.method_37908() || target.method_5858(p) > 400.0) {
            b.target = null;
            return;
        }
        // Drain on every fourth tick.
        if ((age - 6) % 4 != 0) return;
        boolean gammaTarget = gamma(target);
        target.field_6008 = 0;
        // Damage needs combat eligibility, but the slow, radiation removal and healing happen
        // regardless. Gamma targets take 2.6 and heal Amadeus 1.6 per pulse, up to 33.8 and 20.8
        // over thirteen pulses; others take 1.6 and heal 1.0.
        if (AbomCombat.eligible(p, target)) {
            target.method_5643(p.method_48923().method_48815(p, p), gammaTarget ? 2.6f : 1.6f);
        }
        target.method_6092(new class_1293(class_1294.field_5909, 12, 2, false, false));
        if (target.method_6059(TalveVik.RADIATION.get())) target.method_6016(TalveVik.RADIATION.get());
        p.method_6025(gammaTarget ? 1.6f : 1.0f);
        // Also clear radiation from nearby allies.
        for (class_1309 l : p.method_37908().method_8390(class_1309.class, p.method_5829().method_1014(8.0),
                l -> l != target && friend(p, l) && l.method_6059(TalveVik.RADIATION.get()))) {
            l.method_6016(TalveVik.RADIATION.get());
        }
    }

    // ----------------------------------------------------- LIGHTNING/SATELLITE

    /**
     * Ground point for a satellite strike where the player looks: null in a
     * dimension with a ceiling or over an empty column. A block hit is kept
     * unless the surface above it is more than 1.5 blocks higher.
     */
    static class_243 skyPoint(class_3222 p) {
        class_3218 level = p.method_51469();
        // A level whose dimension reports comp_643 gives no sky point.
        if (level.method_8597().comp_643()) return null;
        class_243 eye = p.method_33571();
        class_243 view = eye.method_1019(p.method_5720().method_1021(90.0));
        class_3965 hit = level.method_17742(new class_3959(eye, view, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
        class_243 at = hit.method_17783() == class_239.class_240.field_1333 ? view : hit.method_17784();
        int x = class_3532.method_15357(at.field_1352), z = class_3532.method_15357(at.field_1350);
        // top is the field_13203 heightmap value at the block column; a value at or below the
        // level's minimum height means the column is empty.
        int top = level.method_8624(class_2902.class_2903.field_13203, x, z);
        if (top <= level.method_31607()) return null;
        // A hit within 1.5 of the surface keeps its own y. A miss, or a hit well under a roof,
        // uses top: a hit at y 64 with top 70 moves the point to 70.
        double y = hit.method_17783() != class_239.class_240.field_1333 && !(top > at.field_1351 + 1.5) ? at.field_1351 : top;
        return new class_243(at.field_1352, y, at.field_1350);
    }

    static void satellite(class_3222 p, AmadeusMoves.Body b, long t, int age) {
        class_3218 level = p.method_51469();
        // aim is cleared by the blast, so later ages of the action do nothing.
        if (b.aim == null) return;
        if (age == SAT_LOCK) {
            AmadeusNet.fx(p, 51, b.target == null ? -1 : b.target.method_5628(), b.aim, class_243.field_1353, 32);
            AmadeusMoves.sound(p, Containment.BEEP.get(), 0.9f, 1.4f);
        }
        // Until it fires, the aim follows the target's ground position.
        if (age > SAT_LOCK && age < SAT_FIRE
                && b.target != null && b.target.method_5805()) {
            class_243 there = b.target.method_19538();
            int groundY = level.method_8624(class_2902.class_2903.field_13203, class_3532.method_15357(there.field_1352), class_3532.method_15357(there.field_1350));
            // Uses the target's own y unless the heightmap top is more than 1.5 above it, the same
            // rule skyPoint applies.
            b.aim = new class_243(there.field_1352, groundY > there.field_1351 + 1.5 ? groundY : there.field_1351, there.field_1350);
            if (age % 6 == 0) {
                p.method_37908().method_43128(null, b.aim.field_1352, b.aim.field_1351, b.aim.field_1350, Containment.BEEP.get(),
                        class_3419.field_15248, 0.5f, 2.0f);   // tracker ping
            }
        }
        // Fire: beam effect and sounds.
        if (age == SAT_FIRE) {
            AmadeusNet.fx(p, 52, -1, b.aim, class_243.field_1353, 24);
            level.method_43128(null, b.aim.field_1352, b.aim.field_1351, b.aim.field_1350, AmadeusSounds.BEAM.get(),
                    class_3419.field_15248, 3.0f, 0.5f);
            level.method_43128(null, b.aim.field_1352, b.aim.field_1351, b.aim.field_1350, class_3417.field_14703,
                    class_3419.field_15248, 3.0f, 0.6f);
            AmadeusMoves.sound(p, class_3417.field_14891, 1.2f, 0.5f);
        }
        // While the beam lasts: every third tick, damage and ignite everything within 3.2 blocks of the column.
        if (age > SAT_FIRE && age < SAT_BLAST
                && (age - SAT_FIRE) % 3 == 0) {
            class_243 c = b.aim;
            for (class_1309 e : level.method_8390(class_1309.class,
                    new class_238(c.field_1352 - 3.2, c.field_1351 - 2.0, c.field_1350 - 3.2, c.field_1352 + 3.2, c.field_1351 + 20.0, c.field_1350 + 3.2),
                    e -> e.method_5805())) {
                double d = Math.hypot(e.method_23317() - c.field_1352, e.method_23321() - c.field_1350);
                if (d > 3.2 || !(AbomCombat.eligible(p, e) || e == p)) continue;
                if (e == p) continue;   // never the caster
                e.field_6008 = 0;
                // Damage falls off over 5 blocks while the cutoff is 3.2: 5 at the axis and 1.8 at
                // the edge. Seven pulses give up to 35 in total.
                e.method_5643(p.method_48923().method_48815(p, p), (float) (5.0 * (1.0 - d / 5.0)));
                e.method_5639(4);
            }
            // The sound plays on every second pulse, at ages 48, 54 and 60.
            if ((age - SAT_FIRE) % 6 == 0) {
                level.method_43128(null, c.field_1352, c.field_1351, c.field_1350, class_3417.field_15102,
                        class_3419.field_15248, 1.4f, 0.5f);
            }
        }
        if (age == SAT_BLAST) {
            // Final blast: falloff damage and knockback within 6.5 blocks, then a
            // crater and scorched ground when mobGriefing is on.
            class_243 c = b.aim;
            double r = 6.5;
            class_2680 st = level.method_8320(class_2338.method_49637(c.field_1352, c.field_1351 - 0.5, c.field_1350));
            for (class_1309 near : level.method_8390(class_1309.class,
                    new class_238(c, c).method_1014(r), e -> e.method_5805() && e != p)) {
                double d = near.method_19538().method_1022(c);
                if (d > r || !AbomCombat.eligible(p, near)) continue;
                // Falloff is linear in 3D distance. At the center: 28 damage, a 1.4 push sideways
                // and 1.1 up. At 3.25 blocks: 17 damage, 0.8 and 0.8. Knockback needs the damage
                // to land.
                float falloff = (float) (1.0 - d / r);
                near.field_6008 = 0;
                if (near.method_5643(p.method_48923().method_48819(p, p), 6.0f + 22.0f * falloff)) {
                    class_243 push = near.method_19538().method_1020(c).method_18805(1.0, 0.0, 1.0);
                    AmadeusMoves.push(near, (push.method_1027() < 0.0001 ? new class_243(0.0, 0.0, 1.0) : push.method_1029())
                            .method_1021(1.2 * falloff + 0.2).method_1031(0.0, 0.5 + 0.6 * falloff, 0.0));
                }
            }
            if (grief(level)) {
                class_2338 center = class_2338.method_49637(c.field_1352, c.field_1351 - 0.5, c.field_1350);
                // Cells within 2.2 of the center block, and no lower than one below it, are broken
                // if breakable with a cap of 4. Cells out to 3.4 at the center's level that were
                // not broken swap three block kinds for replacements. With a 0.35 chance each,
                // they also get class_2246.field_10036 placed above an empty cell.
                for (class_2338 q : class_2338.method_10097(center.method_10069(-3, -2, -3), center.method_10069(3, 1, 3))) {
                    double rr = Math.sqrt(q.method_10262(center));
                    class_2338 at = q.method_10062();
                    class_2680 s = level.method_8320(at);
                    if (rr < 2.2 && at.method_10264() >= center.method_10264() - 1 && breakable(level, p, at, s, 4.0f)) {
                        level.method_8650(at, false);
                    } else if (rr < 3.4 && at.method_10264() == center.method_10264()) {
                        if (s.method_27852(class_2246.field_10219) || s.method_27852(class_2246.field_10566)
                                || s.method_27852(class_2246.field_10520)) {
                            level.method_8652(at, class_2246.field_10253.method_9564(), 3);
                        } else if (s.method_27852(class_2246.field_10102)) {
                            level.method_8652(at, class_2246.field_10033.method_9564(), 3);
                        } else if (s.method_27852(class_2246.field_10340)) {
                            level.method_8652(at, class_2246.field_10092.method_9564(), 3);
                        }
                        if (level.field_9229.method_43057() < 0.35f && level.method_8320(at.method_10084()).method_26215()) {
                            level.method_8652(at.method_10084(), class_2246.field_10036.method_9564(), 11);
                        }
                    }
                }
            }
            level.method_43128(null, c.field_1352, c.field_1351, c.field_1350, JuggernautSounds.EXPLOSION.get(), class_3419.field_15248, 4.0f, 0.7f);
            level.method_43128(null, c.field_1352, c.field_1351, c.field_1350, class_3417.field_15152, class_3419.field_15248, 3.0f, 0.6f);
            AmadeusNet.fx(p, 53, -1, c, class_243.field_1353, class_2248.method_9507(st));
            b.aim = null;
            b.target = null;
        }
    }

    // ---------------------------------------------------------------- passive

    static void passive(class_3222 p, AmadeusMoves.Body b, long t, boolean active) {
        // passing active as false ends excello, the decoy and Kirby at once.
        if (b.on(32) && (t >= b.excelloUntil || !active)) {
            b.set(32, false);
        }
        // Ricochet impacts fire from here rather than from tick, so they play out on their
        // scheduled ticks for as long as the plan holds.
        if (!b.plan.isEmpty() && b.action != 24) ricochetEvents(p, b, t);
        // Keep the decoy drawing aggro while it lasts.
        if (b.on(1024)) {
            AmadeusDecoy decoy = b.decoy == null ? null : p.method_51469().method_14190(b.decoy) instanceof AmadeusDecoy d ? d : null;
            if (decoy == null || !decoy.method_5805() || t >= b.decoyUntil || !active || decoy.spent()) {
                endDecoy(p, b);
            } else if (t % 5L == 0L) {
                for (class_1308 m : p.method_51469().method_8390(class_1308.class, decoy.method_5829().method_1014(22.0),
                        m -> m.method_5805() && (m.method_5968() == p || m.method_5968() == null
                                && m instanceof class_1569 && m.method_5858(decoy) < 256.0))) {
                    if (!friend(p, m)) m.method_5980(decoy);
                }
            }
        }
        if (b.on(512)) {
            AmadeusKirby k = kirbyOf(p, b);
            if (k == null || !active) {
                if (k != null) k.goHome();
                b.kirby = null;
                b.set(512, false);
            }
        }
        // Steer hacked mobs every other tick.
        if (t % 2L == 0L && !HACKED.isEmpty()) steer(p, t);
    }

    /**
     * Walks all of HACKED but acts only on entries this player owns. Expired or missing entries
     * are removed through the iterator, after first clearing a target on Amadeus's side.
     */
    static void steer(class_3222 p, long t) {
        class_3218 level = p.method_51469();
        Iterator<Map.Entry<UUID, Hack>> it = HACKED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Hack> entry = it.next();
            if (!entry.getValue().owner().equals(p.method_5667())) continue;
            class_1297 ent = level.method_14190(entry.getKey());
            if (!(ent instanceof class_1308 m) || !m.method_5805() || t >= entry.getValue().until()) {
                if (ent instanceof class_1308 mm && mm.method_5968() != null && friend(p, mm.method_5968())) mm.method_5980(null);
                it.remove();
                continue;
            }
            class_1309 tt = m.method_5968();
            // A target that has become a friend or has died is dropped.
            if (tt != null && (friend(p, tt) || !tt.method_5805())) {
                m.method_5980(null);
                tt = null;
            }
            if (tt == null) {
                class_1309 nearest = null;
                // Picks the nearest non-player hostile within 16 blocks (256 is 16 squared); steer
                // assigns no player targets itself.
                double best = 256.0;
                for (class_1309 e : level.method_8390(class_1309.class, m.method_5829().method_1014(16.0),
                        e -> e.method_5805() && e != m && hostile(p, e) && !(e instanceof class_1657))) {
                    double d = e.method_5858(m);
                    if (d < best) {
                        best = d;
                        nearest = e;
                    }
                }
                if (nearest != null) m.method_5980(nearest);
                else if (m.method_5858(p) > 64.0 && t % 20L == 0L) m.method_5942().method_6335(p, 1.1);   // nothing to fight: walk back to Amadeus
            }
            if (t % 10L == 0L) {
                // Every 10 ticks, sends the remaining hack ticks, capped at 600.
                AmadeusNet.fx(m, 32, m.method_5628(), m.method_19538(), class_243.field_1353, (int) Math.min(600L, entry.getValue().until() - t));
            }
        }
    }

    // --------------------------------------------------------------- teardown

    static void cleanup(class_3222 p, AmadeusMoves.Body b) {
        // Unlike recallKirby, removes Kirby outright. Also drops every hack this player owns and
        // empties the plan so no pending ricochet point fires.
        if (b.decoy != null) endDecoy(p, b);
        AmadeusKirby k = kirbyOf(p, b);
        if (k != null) k.method_31472();
        b.kirby = null;
        b.set(512, false);
        HACKED.entrySet().removeIf(e -> e.getValue().owner().equals(p.method_5667()));
        b.plan.clear();
    }

    // ----------------------------------------------------------------- EVENTS

    @SubscribeEvent
    public static void damaged(LivingHurtEvent event) {
        // Client-side levels are ignored. Multipliers stack: an entity both rattled and marked
        // takes 1.35 × 1.3 = 1.755 times damage, so 10 becomes 17.55. Expired entries are removed
        // on the spot.
        if (event.getEntity().method_37908().field_9236) return;
        long t = event.getEntity().method_37908().method_8510();
        float mult = 1.0f;
        Long rattled = RATTLED.get(event.getEntity().method_5667());
        if (rattled != null) {
            if (rattled > t) mult *= 1.35f;
            else RATTLED.remove(event.getEntity().method_5667());
        }
        Long marked = MARKED.get(event.getEntity().method_5667());
        if (marked != null) {
            if (marked > t) mult *= 1.3f;
            else MARKED.remove(event.getEntity().method_5667());
        }
        if (mult != 1.0f) event.setAmount(event.getAmount() * mult);
    }

    @SubscribeEvent
    public static void server(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Prunes at the end phase once every 200 server ticks, comparing against the time of the
        // level from method_30002.
        if (server == null || server.method_3780() % 200 != 0) return;
        long t = server.method_30002().method_8510();
        RATTLED.values().removeIf(v -> v < t);
        MARKED.values().removeIf(v -> v < t);
        HACKED.values().removeIf(h -> h.until() < t);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Empties all three maps so entries from one server run do not carry over into the next.
        RATTLED.clear();
        MARKED.clear();
        HACKED.clear();
    }
}
