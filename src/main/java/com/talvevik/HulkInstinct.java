/*
 * Remembers which living targets a powered player keeps meeting and turns that memory into
 * reactions, and drives several short-lived behaviours: aim help, guarding a badly hurt friend,
 * calm gestures while roaming, spontaneous takeovers, and landing effects after a launch. Damage
 * events feed encounter(), which writes per-target entries into the "Rivals" list of the player's
 * HulkEgo data; isRival, recognize and resistance read those entries back. Timers are stored as
 * absolute HulkLife.clock values under keys such as "AimUntil" or "ProtectUntil" and are compared
 * with the current clock. FLIGHTS holds one Flight per launched player; the player tick advances
 * it, and logout, dimension change, removal and server stop delete it.
 */
package com.talvevik;

import com.talvevik.amadeus.Amadeus;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityLeaveLevelEvent;
import com.zemobaki.forgeport.event.entity.living.LivingDamageEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3959;

@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkInstinct {
    /**
     * Keyed by player UUID. launched() adds entries; tick() removes them when a flight ends, and
     * the lifecycle handlers below remove them too.
     */
    static final Map<UUID, Flight> FLIGHTS = new HashMap<>();

    /**
     * Scans "Rivals" for the entry whose "Id" equals the target's UUID. On a miss with create
     * false it returns a new tag that is not in the list, so values written to it are not kept.
     * With create true it appends a tag holding "Id" and "Name" and stores the list under
     * "Rivals".
     */
    static class_2487 rival(class_3222 player, class_1309 target, boolean create) {
        class_2487 ego = HulkEgo.data(player);
        class_2499 rivals = HulkPersonality.list(ego, "Rivals");
        for (class_2520 value : rivals) {
            class_2487 tag = (class_2487) value;
            if (tag.method_25928("Id") && tag.method_25926("Id").equals(target.method_5667())) return tag;
        }
        if (!create) return new class_2487();
        // Only the eight most recent rivals are remembered.
        if (rivals.size() >= 8) rivals.method_10536(0);
        class_2487 fresh = new class_2487();
        fresh.method_25927("Id", target.method_5667());
        fresh.method_10582("Name", target.method_5477().getString());
        rivals.add(fresh);
        ego.method_10566("Rivals", rivals);
        return fresh;
    }

    /**
     * ranged is true or false when the player was hit from range or up close, and null when the
     * player dealt the hit. A target that is not visible, or is a friend, leaves no record.
     */
    static void encounter(class_3222 player, class_1309 target, Boolean ranged) {
        if (!BerserkBrain.visible(player, target) || HulkPersonality.friend(player, target)) return;
        class_2487 rival = rival(player, target, true);
        long now = HulkLife.clock(player);
        // "Last" is rewritten on every call, so a new meeting counts only after 600 clock units
        // with no encounter. Example: calls at 0, 300 and 700 give Meetings 1, because each gap is
        // under 600.
        if (!rival.method_10545("Last") || now - rival.method_10537("Last") >= 30 * 20L) {
            rival.method_10569("Meetings", Math.min(20, rival.method_10550("Meetings") + 1));
        }
        rival.method_10544("Last", now);
        if (ranged != null) {
            String key = ranged ? "Ranged" : "Close";
            rival.method_10569(key, Math.min(100, rival.method_10550(key) + 1));
        }
        // Counts toward "Durable" only when the player struck the target and its method_6032 value
        // is still above half its method_6063 value. Example: 12 against 20 counts, 9 does not.
        if (ranged == null && target.method_6032() > target.method_6063() * 0.50F) {
            rival.method_10569("Durable", Math.min(100, rival.method_10550("Durable") + 1));
        }
    }

    /**
     * Lookup uses create false, so checking never adds an entry; three or more meetings make a
     * rival.
     */
    static boolean isRival(class_3222 player, class_1309 target) {
        return target != null && rival(player, target, false).method_10550("Meetings") >= 3;
    }

    static void recognize(class_3222 player, class_1309 target) {
        if (!BerserkBrain.visible(player, target) || !isRival(player, target)) return;
        class_2487 ego = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        // The cooldown is set only when HulkCharacter.line returns true, so a refused line is
        // tried again on the next call.
        if (now >= ego.method_10537("RivalVoice") && HulkCharacter.line(player, "You again. Hulk ready this time.")) {
            ego.method_10544("RivalVoice", now + 120 * 20L);
        }
        // isRival passed, so this finds the stored entry rather than an empty one.
        class_2487 rival = rival(player, target, false);
        if (rival.method_10550("Durable") >= 4) {
            ego.method_25927("FocusTarget", target.method_5667());
            ego.method_10544("FocusUntil", now + 240L);
        }
        // A rival that hit more often from range than up close opens a guard window 80 clock units
        // long.
        if (rival.method_10550("Ranged") > rival.method_10550("Close")) ego.method_10544("GuardUntil", now + 80L);
    }

    /**
     * Starts at 1.0. Each kept promise, up to three, adds 0.12. A visible rival as brain target
     * multiplies by 0.72. A visible, unhidden friend within 8 multiplies by 1.30. Example: two
     * promises, a rival and a friend give 1.24 * 0.72 * 1.30 ≈ 1.161.
     */
    static float resistance(class_3222 player, HulkLife.State state) {
        float multiplier = 1.0F;
        class_2487 ego = HulkEgo.data(player);
        // The > 0 test keeps a negative count from lowering the multiplier.
        if (ego.method_10550("KeptPromises") > 0) multiplier += Math.min(3, ego.method_10550("KeptPromises")) * 0.12F;
        if (state.brain != null && state.brain.target != null && BerserkBrain.visible(player, state.brain.target) && isRival(player, state.brain.target)) multiplier *= 0.72F;
        if (!player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(8.0D),
                entity -> entity.method_5805() && HulkPersonality.friend(player, entity) && player.method_6057(entity) && !HulkSenses.hidden(entity)).isEmpty()) {
            multiplier *= 1.30F;
        }
        return multiplier;
    }

    /**
     * Every refusal speaks a reason and returns false. On success the mood fixes both the window
     * and the cooldown: good mood opens 320 units and blocks the next request for 400, otherwise
     * 200 and 600.
     */
    static boolean requestAim(class_3222 player) {
        class_2487 ego = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        if (ego.method_10583("Trust") < HulkMood.aimTrust(ego) || ego.method_10583("Anger") >= 70.0F || ego.method_10550("Withdrawal") != 0 || !TalveVik.active(player) || !Transformation.ready(player) || HulkLife.mode(player) != 0) {
            HulkEgo.say(player, "Hulk needs trust and a clear head. We aim together then.");
            return false;
        }
        if (now < ego.method_10537("AimReady")) {
            HulkEgo.say(player, "Hulk needs a moment. You aim this one.");
            return false;
        }
        boolean good = HulkMood.good(ego);
        ego.method_10556("AimGood", good);
        ego.method_10544("AimUntil", now + (good ? 16 : 10) * 20L);
        ego.method_10544("AimReady", now + (good ? 20 : 30) * 20L);
        HulkEgo.say(player, good ? "Hulk feels good. Hulk steadies the throw. Easy." : "You choose. Hulk steadies the throw.");
        return true;
    }

    /**
     * Returns direction unchanged unless an aim window is open and the trust, anger and mode
     * checks pass. Candidates within 32 must be visible non-friends whose alignment score with the
     * player's method_5720 exceeds 0.96 in a good mood or 0.975 otherwise. min() on 1 - score
     * picks the best aligned one.
     */
    static class_243 assist(class_3222 player, class_243 origin, class_243 direction, double range) {
        class_2487 ego = HulkEgo.data(player);
        if (HulkLife.clock(player) >= ego.method_10537("AimUntil") || ego.method_10583("Trust") < HulkMood.aimTrust(ego) || ego.method_10583("Anger") >= 70.0F || HulkLife.mode(player) != 0) return direction;
        boolean good = ego.method_10577("AimGood");
        double dot = good ? 0.90D : 0.94D;
        class_1309 target = player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(32.0D),
                entity -> BerserkBrain.visible(player, entity) && !HulkPersonality.friend(player, entity) && entity.method_5829().method_1005().method_1020(player.method_33571()).method_1029().method_1026(player.method_5720()) > (good ? 0.96D : 0.975D))
                .stream().min(Comparator.comparingDouble(entity -> 1.0D - entity.method_5829().method_1005().method_1020(player.method_33571()).method_1029().method_1026(player.method_5720()))).orElse(null);
        if (target == null) return direction;
        // Lead the target by its current motion, scaled by the projectile's travel time.
        double distance = Math.min(10.0D, player.method_5739(target) / range);
        class_243 aimPoint = target.method_5829().method_1005().method_1019(target.method_18798().method_1021(distance));
        class_243 aim = aimPoint.method_1020(origin).method_1029();
        // The led aim must stay within the looser mood threshold, 0.90 or 0.94, of the incoming
        // direction, or no help is given.
        if (aim.method_1026(direction.method_1029()) < dot) return direction;
        // Any ray result from origin to the aim point other than field_1333 counts as blocked and
        // cancels the assist.
        if (player.method_37908().method_17742(new class_3959(origin, aimPoint, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783() != class_239.class_240.field_1333) return direction;
        // Removing "AimUntil" ends the window after one assisted throw.
        ego.method_10551("AimUntil");
        // The blend weight is 0.85 in a good mood and 0.65 otherwise. The result is scaled by
        // direction.method_1033(), so only the heading changes.
        class_243 assisted = direction.method_1029().method_35590(aim, good ? 0.85D : 0.65D).method_1029().method_1021(direction.method_1033());
        return assisted;
    }

    /**
     * LOWEST priority makes this run after higher-priority handlers of the same event.
     * Non-positive amounts are ignored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damaged(LivingDamageEvent event) {
        if (event.getAmount() <= 0.0F) return;
        if (event.getEntity() instanceof class_3222 player && HulkLife.hasPower(player) && event.getSource().method_5529() instanceof class_1309 attacker) {
            // ranged is true when the source's method_5526 entity differs from its method_5529
            // attacker.
            encounter(player, attacker, event.getSource().method_5526() != attacker);
        }
        // Recorded only when the struck entity's method_6032 value exceeds the damage amount.
        if (event.getSource().method_5529() instanceof class_3222 attacker && TalveVik.active(attacker) && event.getEntity().method_6032() > event.getAmount()) {
            encounter(attacker, event.getEntity(), null);
        }
        if (!(event.getSource().method_5529() instanceof class_1309 attacker)) return;
        for (class_3222 friend : HulkLife.hulksNear(event.getEntity(), 24.0D)) {
            class_1309 hurt = event.getEntity();
            // A hulk reacts only if it is in the same level, is not the hurt entity and has power.
            // The hurt entity must be a visible friend within 24 (compared squared, 576); a hidden
            // one must also be sensed. The attacker must be visible.
            if (friend.method_37908() != hurt.method_37908() || friend == hurt || !HulkLife.hasPower(friend) || friend.method_5858(hurt) > 24.0D * 24.0D
                    || !HulkPersonality.friend(friend, hurt) || !friend.method_6057(hurt)
                    || (HulkSenses.hidden(hurt) && !HulkLife.canSense(friend, hurt)) || !BerserkBrain.visible(friend, attacker)) continue;
            // Only react when the hit leaves the friend badly hurt but still alive.
            boolean critical = hurt.method_6032() - event.getAmount() <= hurt.method_6063() * 0.35F && hurt.method_6032() > event.getAmount();
            if (!critical) continue;
            class_2487 ego = HulkEgo.data(friend);
            long now = HulkLife.clock(friend);
            ego.method_25927("GuardFriend", hurt.method_5667());
            ego.method_25927("GuardEnemy", attacker.method_5667());
            // The guard window lasts 300 clock units; the voice line can repeat only after 1200.
            ego.method_10544("ProtectUntil", now + 15 * 20L);
            if (now >= ego.method_10537("ProtectVoice")) {
                HulkEgo.say(friend, "Friend hurt. Let Hulk help.");
                ego.method_10544("ProtectVoice", now + 60 * 20L);
            }
        }
    }

    /**
     * Returns true only on ticks when it steers the player toward the guard spot. Once the checks
     * pass, it marks the enemy as "AllyAttacker" for 100 clock units and sets it as the brain
     * target, yet still returns false.
     */
    static boolean protect(class_3222 player, HulkLife.State state) {
        class_2487 ego = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        if (state.mode != 3 || state.roam == null || SeismicSlam.stunned(player) || state.resisting || !player.method_24828() || now >= ego.method_10537("ProtectUntil") || !ego.method_25928("GuardFriend") || !ego.method_25928("GuardEnemy")) return false;
        // The stored UUIDs are resolved again on each call, so a despawned friend or enemy ends
        // guarding.
        class_1297 friendEntity = player.method_51469().method_14190(ego.method_25926("GuardFriend"));
        class_1297 enemyEntity = player.method_51469().method_14190(ego.method_25926("GuardEnemy"));
        if (!(friendEntity instanceof class_1309 friend) || !(enemyEntity instanceof class_1309 enemy) || !friend.method_5805() || !HulkPersonality.friend(player, friend) || player.method_5858(friend) > 24.0D * 24.0D || !player.method_6057(friend) || (HulkSenses.hidden(friend) && !HulkLife.canSense(player, friend)) || !BerserkBrain.visible(player, enemy)) return false;
        ego.method_25927("AllyAttacker", enemy.method_5667());
        ego.method_10544("AllyThreatUntil", now + 5 * 20L);
        if (state.brain == null) state.brain = new BerserkBrain();
        if (MoveLoadout.busy(player)) return false;
        // Stand between the friend and the enemy.
        class_243 spot = HulkFreeRoam.ground(player, friend.method_19538().method_1019(enemy.method_19538().method_1020(friend.method_19538()).method_18805(1.0D, 0.0D, 1.0D).method_1029().method_1021(2.6D)));
        if (spot != null && player.method_5707(spot) > 2.5D && state.roam.guardProgress(player, state, enemy) && HulkFreeRoam.clearWalk(player, spot)) {
            class_243 look = spot.method_1020(player.method_19538());
            // Yaw is atan2(-x, z) in degrees. Example: a look along +x gives -90.
            state.yaw = (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
            state.pitch = 0.0F;
            state.forward = 0.65F;
            state.jump = false;
            player.method_36456(state.yaw);
            player.method_5847(state.yaw);
            return true;
        }
        // Only living entities in the box that pass seenThreat and are not friends are pushed,
        // horizontally away from the friend at 0.85 with 0.18 upward. Players also get a
        // class_2743 sent.
        if (now >= ego.method_10537("ProtectPush")) {
            boolean pushed = false;
            for (class_1309 nearby : player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(5.0D),
                    entity -> HulkCharacter.seenThreat(player, entity) && !HulkPersonality.friend(player, entity))) {
                class_243 push = nearby.method_19538().method_1020(friend.method_19538()).method_18805(1.0D, 0.0D, 1.0D).method_1029();
                nearby.method_5762(push.field_1352 * 0.85D, 0.18D, push.field_1350 * 0.85D);
                nearby.field_6037 = true;
                if (nearby instanceof class_3222 other) other.field_13987.method_14364(new class_2743(other));
                pushed = true;
            }
            // The 100-unit cooldown is set only when something was pushed, so an empty area is
            // checked again on the next call.
            if (pushed) {
                ego.method_10544("ProtectPush", now + 5 * 20L);
                HulkGestures.play(player, 6, 1.0F, 16);
                player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14649, class_3419.field_15248, 1.0F, 0.8F);
            }
        }
        state.brain.target = enemy;
        return false;
    }

    static void launched(class_3222 player) {
        // Replaces any current flight for the player with a fresh one that starts at the current
        // height.
        FLIGHTS.put(player.method_5667(), new Flight(player));
    }

    static float landingStrength(double distance) {
        // (distance - 0.25) / 2.4 clamped to 0..1. Examples: 0.25 gives 0, 1.45 gives 0.5, and
        // 2.65 or more gives 1.
        return (float) class_3532.method_15350((distance - 0.25D) / 2.4D, 0.0D, 1.0D);
    }

    /**
     * Example at strength 0.5: gesture length 26, 24 particles, spread 1.2, volume 0.9, pitch
     * 0.75, and the seismic sound is used.
     */
    static void land(class_3222 player, double distance) {
        float strength = landingStrength(distance);
        HulkGestures.play(player, 1, strength, strength > 0.45 ? 26 : 14);
        HulkLeap.land(player, strength);
        class_2680 block = player.method_37908().method_8320(player.method_24515().method_10074());
        // Particles come only from a block below for which method_26215 is false.
        if (!block.method_26215()) {
            player.method_51469().method_14199(new class_2388(class_2398.field_11217, block),
                    player.method_23317(), player.method_23318() + 0.12D, player.method_23321(), (int) (6 + strength * 36), 0.4D + strength * 1.6D, 0.08D, 0.4D + strength * 1.6D, 0.04D + strength * 0.10D);
        }
        player.method_37908().method_8396(null, player.method_24515(), strength > 0.45 ? TalveVik.SEISMIC_IMPACT.get() : class_3417.field_15233,
                class_3419.field_15248, 0.4F + strength, 0.85F - strength * 0.20F);
    }

    static void calmPose(class_3222 player, HulkLife.State state) {
        // Acts only while roaming in mode 3 before restUntil, when not resisting and with
        // method_24828 true.
        if (state.roam == null || state.mode != 3 || state.age >= state.roam.restUntil || state.resisting || !player.method_24828()) return;
        class_2487 ego = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        if (now < ego.method_10537("CalmPoseReady") || MoveLoadout.busy(player) || !HulkCharacter.safe(player)) return;
        // Gestures: 2 watching a creature, 3 looking at a flower, 4 resting by water.
        int gesture = 0;
        // A watched creature that is alive, in sight and not a threat wins over any block found
        // below.
        if (state.roam.watching != null && state.roam.watching.method_5805() && player.method_6057(state.roam.watching) && !HulkCharacter.threat(player, state.roam.watching)) gesture = 2;
        if (gesture == 0) {
            // Scans a 7 x 3 x 7 box of 147 positions. The first block in class_3481.field_20339
            // stops the scan and turns the player to face it. Gesture 4 does not stop the scan, so
            // a later match can still become gesture 3.
            for (class_2338 pos : class_2338.method_10097(player.method_24515().method_10069(-3, -1, -3), player.method_24515().method_10069(3, 1, 3))) {
                if (!player.method_37908().method_22340(pos)) continue;
                if (player.method_37908().method_8320(pos).method_26164(class_3481.field_20339)) {
                    gesture = 3;
                    class_243 look = class_243.method_24953(pos).method_1020(player.method_33571());
                    state.yaw = (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
                    player.method_36456(state.yaw);
                    player.method_5847(state.yaw);
                    break;
                }
                if (player.method_37908().method_22351(pos)) gesture = 4;
            }
        }
        if (gesture == 0) return;
        // The gesture length is the rest time left, capped at 120. Example: 50 left gives 50, 200
        // left gives 120, and under 24 plays nothing.
        int ticks = Math.min(120, state.roam.restUntil - state.age);
        if (ticks < 24) return;
        HulkGestures.play(player, gesture, 1.0F, ticks);
        ego.method_10544("CalmPoseReady", now + 20 * 20L);
        if (now >= ego.method_10537("CalmLineReady") && HulkCharacter.line(player, HulkVariety.pick(ego, player.method_6051(), gesture == 2
                ? new String[] {"Small thing not scared of Hulk?", "Little one looks at Hulk. Hulk looks back.", "Hulk stays still. Little one stays too.", "Tiny animal. Brave tiny animal."}
                : gesture == 3 ? new String[] {"Tiny flower. Hulk careful.", "Flower smells nice. Do not tell anyone.", "Hulk does not step on flower."}
                : new String[] {"Water quiet. Hulk rests here.", "Water sounds good.", "Hulk sits by water. Quiet."}))) {
            // The line cooldown is 2400 clock units plus a random offset drawn with bound 2400.
            ego.method_10544("CalmLineReady", now + 120 * 20L + player.method_6051().method_43048(2400));
        }
    }

    static boolean spontaneous(class_3222 player, boolean timed) {
        class_2487 ego = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        // The first call only arms a 6000-unit delay, so nothing fires soon after the key is first
        // created.
        if (!ego.method_10545("ImpulseReady")) {
            ego.method_10544("ImpulseReady", now + 300 * 20L);
            return false;
        }
        if (now < ego.method_10537("ImpulseReady") || HulkLife.mode(player) != 0 || !TalveVik.active(player) || !Transformation.ready(player)
                || MoveLoadout.busy(player) || HulkLeap.charging(player) || WallParkour.attached(player) || SeismicSlam.stunned(player)
                || HulkProjectiles.holding(player) || player.field_7512 != player.field_7498 || player.method_5765()
                || !player.method_24828() || player.method_5816() || player.method_31549().field_7479 || player.method_7325()
                || !player.method_5805() || ego.method_10550("Withdrawal") != 0) return false;
        // Untimed calls go on with a 1-in-20 chance. tick() makes such a call every 20 method_6012
        // counts.
        if (!timed && player.method_6051().method_43048(20) != 0) return false;
        class_1309 threat = player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(20.0D),
                entity -> HulkCharacter.seenThreat(player, entity)).stream().min(Comparator.comparingDouble(player::method_5858)).orElse(null);
        // A fight needs anger of 70 or more and the nearest seen threat within 20. Otherwise a
        // curious, visible, unhidden non-threat within 10 is needed, along with anger under 60,
        // fatigue under 70 and trust of 35 or more.
        boolean fight = ego.method_10583("Anger") >= 70.0F && threat != null;
        class_1309 curious = player.method_37908().method_8390(class_1309.class, player.method_5829().method_1014(10.0D),
                entity -> entity != player && entity.method_5805() && player.method_6057(entity) && !HulkSenses.hidden(entity)
                        && !HulkCharacter.threat(player, entity) && !HulkCharacter.curiosity(entity).isEmpty()).stream().findFirst().orElse(null);
        if (!fight && (curious == null || ego.method_10583("Anger") >= 60.0F || ego.method_10583("Fatigue") >= 70.0F || ego.method_10583("Trust") < 35.0F)) return false;
        // The cooldown is 6000 plus a random value drawn with bound 6001. It is set before
        // HulkFreeRoam.start, so a failed start still uses it up.
        ego.method_10544("ImpulseReady", now + 300 * 20L + player.method_6051().method_43048(6001));
        if (fight) {
            HulkEgo.say(player, "Hulk wants this fight. Hulk taking over!");
            HulkLife.takeOver(player, HulkLife.obtain(player));
            HulkLife.obtain(player).brain.target = threat;
        } else {
            if (!HulkFreeRoam.start(player)) return false;
            HulkLife.State state = HulkLife.obtain(player);
            state.roam.watching = curious;
            // The goal is 3 blocks from the creature, horizontally toward the player. If no ground
            // is found there, the player rests for 100 instead.
            state.roam.goal = HulkFreeRoam.ground(player, curious.method_19538().method_1019(player.method_19538().method_1020(curious.method_19538()).method_18805(1.0D, 0.0D, 1.0D).method_1029().method_1021(3.0D)));
            state.roam.until = 20 * 20;
            state.roam.intention = "observe";
            if (state.roam.goal == null) state.roam.restUntil = 5 * 20;
            HulkEgo.say(player, "Hulk wants to see little one. Hulk's turn.");
        }
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only END phases for class_3222 players are handled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) return;
        Flight flight = FLIGHTS.get(player.method_5667());
        if (flight != null) {
            // fallen is the height change since the last tick. A negative value is a drop, and its
            // size becomes the flight speed.
            double fallen = player.method_23318() - flight.y;
            flight.y = player.method_23318();
            flight.ticks++;
            // Death, lost power, method_5816, method_5765, the field_7479 flag, wall attachment or
            // more than 600 ticks end the flight with no landing effects.
            if (!player.method_5805() || (!TalveVik.active(player) && !Amadeus.hulk(player)) || player.method_5816() || player.method_5765() || player.method_31549().field_7479 || WallParkour.attached(player) || flight.ticks > 600) {
                FLIGHTS.remove(player.method_5667());
            } else if (player.method_24828() && flight.ticks > 2) {
                if (flight.speed > 0.20D) land(player, flight.speed);
                FLIGHTS.remove(player.method_5667());
            } else if (fallen < 0.0D) {
                // Only falling ticks update speed, so a rising tick keeps the previous value.
                flight.speed = Math.max(0.0D, -fallen);
            }
        }
        if (!HulkLife.hasPower(player)) return;
        HulkLife.State state = HulkLife.obtain(player);
        if (player.field_6012 % 20 == 0) spontaneous(player, false);
        if (player.field_6012 % 10 == 0) calmPose(player, state);
    }

    @SubscribeEvent
    public static void leave(PlayerEvent.PlayerLoggedOutEvent event) {
        FLIGHTS.remove(event.getEntity().method_5667());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        FLIGHTS.remove(event.getEntity().method_5667());
        if (event.getEntity() instanceof class_3222 player) {
            class_2487 ego = HulkEgo.data(player);
            ego.method_10551("AimUntil");
            ego.method_10551("ProtectUntil");
        }
    }

    @SubscribeEvent
    public static void removed(EntityLeaveLevelEvent event) {
        // Only when the level's method_8608 is false.
        if (!event.getLevel().method_8608() && event.getEntity() instanceof class_1657 player) {
            FLIGHTS.remove(player.method_5667());
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        FLIGHTS.clear();
    }

    static class Flight {
        /**
         * y is the height sampled on the previous tick, speed is the most recent per-tick drop,
         * and ticks counts updates since launch.
         */
        double y;
        double speed;
        int ticks;
        Flight(class_1657 player) { y = player.method_23318(); }
    }
}
