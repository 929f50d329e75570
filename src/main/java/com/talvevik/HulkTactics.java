/*
 * Picks and drives Hulk's combat abilities for a player who is under autonomous control, once per
 * tick. tick first keeps any ability already underway going (bash steering, boulder aim and
 * launch, punch charge, ground rip), then, after a cooldown, tries tactics in a fixed priority
 * order, with heavy as the mode-2 fallback. Every ability start goes through request, which sets
 * the static requester so that canStart admits the autonomous player only during that call.
 * BerserkBrain timestamps (nextMove, comboUntil, superPunchAt) and the HulkEgo tag carry state
 * between ticks.
 */
package com.talvevik;

import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

final class HulkTactics {
    /**
     * The player whose action request is running right now, or null; canStart checks it so that an
     * autonomous player can start moves only from inside request.
     */
    private static class_3222 requester;

    static boolean canStart(class_1657 player) {
        // A player in mode 0 may start freely, but an autonomous one only while request holds
        // requester set to them; InnerWorld blocks both.
        return !InnerWorld.active(player)
                && (HulkLife.mode(player) == 0 || HulkLife.autonomous(player) && requester == player);
    }

    static boolean canContinue(class_1657 player) {
        return HulkLife.mode(player) == 0 || HulkLife.autonomous(player);
    }

    /**
     * Returns false without running the action unless the player is autonomous and has power; the
     * finally block restores the previous requester, so nested or throwing requests never leave it
     * set.
     */
    static boolean request(class_3222 player, BooleanSupplier action) {
        if (!HulkLife.autonomous(player) || !HulkLife.hasPower(player)) return false;
        class_3222 previous = requester;
        requester = player;
        try {
            return action.getAsBoolean();
        } finally {
            requester = previous;
        }
    }

    /**
     * Uses a cube of half-width radius around center, not a sphere, so a friend at a corner up to
     * radius·√3 away still counts.
     */
    static boolean nearFriend(class_3222 player, class_243 center, double radius) {
        return !player.method_37908()
                .method_8390(class_1309.class, new class_238(center, center).method_1014(radius),
                        entity -> HulkPersonality.protectedTarget(player, entity))
                .isEmpty();
    }

    /**
     * Aims from the eye to the target's box centre: yaw = atan2(-dx, dz), so a target due +x gives
     * -90°; pitch = -atan2(dy, horizontal length), so a target 1 up and 1 across gives -45°
     * (looking up). Body, pitch and head yaw are all set.
     */
    static void aim(class_3222 player, HulkLife.State state, class_1309 target) {
        class_243 offset = target.method_5829().method_1005().method_1020(player.method_33571());
        state.yaw = (float) Math.toDegrees(Math.atan2(-offset.field_1352, offset.field_1350));
        state.pitch = (float) -Math.toDegrees(Math.atan2(offset.field_1351, offset.method_37267()));
        player.method_36456(state.yaw);
        player.method_36457(state.pitch);
        player.method_5847(state.yaw);
    }

    /**
     * Returns true when this tick has taken over movement (forward 0, no jump); false lets other
     * movement run. Ongoing abilities are handled before any new choice, so a new tactic never
     * starts mid-cast.
     */
    static boolean tick(class_3222 player, HulkLife.State state, BerserkBrain brain) {
        if (!HulkLife.autonomous(player)) return false;
        class_1309 target = brain.target;
        long now = HulkLife.clock(player);
        // During a shoulder bash the yaw turns at most 5° per tick toward a visible target; with
        // no such target, hitting a wall sweeps the heading 4° per tick.
        if (ShoulderBash.casting(player)) {
            if (target != null && BerserkBrain.visible(player, target)) {
                float previous = state.yaw;
                aim(player, state, target);
                state.yaw = class_3532.method_15388(previous, state.yaw, 5.0F);
                player.method_36456(state.yaw);
                state.pitch = 0.0F;
            } else if (player.field_5976) {
                state.yaw += 4.0F;
            }
            state.forward = 0.0F;
            state.jump = false;
            return true;
        }
        BoulderEntity boulder = BoulderThrow.carried(player);
        if (boulder != null) {
            state.forward = 0.0F;
            state.jump = false;
            // The boulder is dropped rather than thrown when the target is gone, no longer a
            // threat, or has a friend within 7; the next move then waits 60 ticks.
            if (target == null || !HulkCharacter.seenThreat(player, target) || nearFriend(player, target.method_19538(), 7.0)) {
                BoulderThrow.discard(player);
                brain.nextMove = now + 60L;
                return true;
            }
            aim(player, state, target);
            // Launches only once the boulder has been held 42 ticks of age.
            if (boulder.age(0.0F) >= 42.0F) {
                request(player, () -> BoulderThrow.launch(player));
            }
            return true;
        }
        // superPunchAt is set by heavy when the punch starts and reset to -1 after release, so the
        // check stops a second release.
        if (SuperPunch.casting(player) && brain.superPunchAt > 0L) {
            state.forward = 0.0F;
            state.jump = false;
            if (target != null && BerserkBrain.visible(player, target)) aim(player, state, target);
            long charge = now - brain.superPunchAt;
            // Releases after 26 ticks of charge, or after 12 if the target is already within 4.5
            // blocks.
            if (charge >= 26L || charge >= 12L && target != null && player.method_5739(target) < 4.5) {
                request(player, () -> {
                    SuperPunch.release(player);
                    return true;
                });
                brain.superPunchAt = -1L;
            }
            return true;
        }
        TerrainPlate ripping = GroundRip.PLATES.get(player.method_5667());
        // A plate in phase 0 or 1 keeps receiving act calls each tick while the player is in mode
        // 2.
        if (ripping != null && !ripping.method_31481() && ripping.phase() <= 1 && state.mode == 2) {
            state.forward = 0.0F;
            state.jump = false;
            if (target != null && BerserkBrain.visible(player, target)) aim(player, state, target);
            request(player, () -> GroundRip.act(player, false));
            return true;
        }
        if (MoveLoadout.busy(player)) {
            state.forward = 0.0F;
            state.jump = false;
            return true;
        }
        // No new tactic until 40 ticks of age, the cooldown has passed, and the target is a seen
        // threat.
        if (target == null || !HulkCharacter.seenThreat(player, target) || state.resisting
                || now < brain.nextMove || state.age < 40) {
            return false;
        }
        // Default 40-tick retry delay if nothing below acts; a successful tactic overrides it.
        brain.nextMove = now + 40L;
        aim(player, state, target);
        double distance = player.method_5739(target);
        List<class_1309> crowd = player.method_37908().method_8390(class_1309.class,
                player.method_5829().method_1014(10.0), entity -> HulkCharacter.seenThreat(player, entity));
        class_2487 ego = HulkEgo.data(player);
        boolean acted = false;
        String tactic = "";
        // Shield is first priority when health is below 55%, four or more threats are within 10
        // blocks, or a GuardUntil time set elsewhere is still ahead.
        if (!GammaShield.active(player) && (player.method_6032() < player.method_6063() * 0.55F
                || crowd.size() >= 4 || now < ego.method_10537("GuardUntil"))) {
            acted = has(player, "gamma_shield") && request(player, () -> GammaShield.start(player));
            tactic = "Gamma Shield";
        }
        boolean focused = ego.method_25928("FocusTarget")
                && ego.method_25926("FocusTarget").equals(target.method_5667())
                && now < ego.method_10537("FocusUntil");
        // Combo bash: only inside the 240-tick window a Thunderclap opens, and only on a lone
        // target 6–18 blocks away along a path safeCharge clears; comboUntil is then zeroed so the
        // combo fires once.
        if (!acted && state.mode != 3 && distance >= 6.0 && distance <= 18.0
                && now < brain.comboUntil && isolated(player, target)
                && !nearFriend(player, player.method_19538(), 24.0)
                && safeCharge(player, target)) {
            acted = has(player, "shoulder_bash") && request(player, () -> ShoulderBash.start(player));
            tactic = "Shoulder Bash";
            if (acted) brain.comboUntil = 0L;
        }
        // Requires free space in the player's box widened by 1 block on each horizontal side.
        if (!acted && focused && distance < 3.5 && !nearFriend(player, player.method_19538(), 7.0)
                && player.method_37908().method_8587(player, player.method_5829().method_1009(1.0, 0.0, 1.0))) {
            acted = has(player, "superior_strength") && request(player, () -> SuperiorStrength.start(player));
            tactic = "Superior Strength";
        }
        if (!acted && crowd.size() >= 3 && !nearFriend(player, player.method_19538(), 14.0)) {
            acted = has(player, "gamma_roar") && request(player, () -> GammaRoar.start(player));
            tactic = "Gamma Roar";
        }
        // Counts crowd members whose direction lies within about 52° of the facing (dot above
        // 0.62); aim already turned the player toward the target, so this is the cone around it.
        long nearCrowd = crowd.stream().filter(entity -> entity.method_19538().method_1020(player.method_19538())
                .method_1029().method_1026(Thunderclap.forward(player.method_36454())) > 0.62).count();
        if (!acted && state.mode != 3 && nearCrowd >= 2 && distance < 20.0
                && !nearFriend(player, player.method_19538(), 25.0)) {
            acted = has(player, "thunderclap") && request(player, () -> Thunderclap.start(player));
            tactic = "Thunderclap";
        }
        // For a target 9 or more blocks away, or over 2 blocks higher, up to 26 blocks away.
        if (!acted && state.mode != 3 && (distance >= 9.0 || target.method_23318() - player.method_23318() > 2.0)
                && distance <= 26.0 && !nearFriend(player, target.method_19538(), 7.0)) {
            acted = has(player, "boulder_throw") && request(player, () -> BoulderThrow.start(player));
            tactic = "Boulder Throw";
        }
        if (!acted && state.mode != 3 && distance >= 6.0 && distance <= 18.0
                && Math.abs(target.method_23318() - player.method_23318()) < 2.0
                && !nearFriend(player, player.method_19538(), 24.0)
                && safeCharge(player, target)) {
            acted = has(player, "shoulder_bash") && request(player, () -> ShoulderBash.start(player));
            tactic = "Shoulder Bash";
        }
        if (!acted && state.mode == 2) {
            tactic = heavy(player, state, brain, target, distance, crowd, now);
            acted = !tactic.isEmpty();
        }
        if (acted) {
            if (tactic.equals("Thunderclap")) brain.comboUntil = now + 240L;
            // Thunderclap gets the short 60-tick cooldown so the combo bash can follow inside its
            // 240-tick window; all other tactics wait 140.
            brain.nextMove = now + (tactic.equals("Thunderclap") ? 60 : 140);
            brain.strike = -100;
            brain.struck = true;
            brain.path = null;
            ego.method_10582("LastTactic", tactic);
            ego.method_10582("Memory", "Hulk chose " + tactic + " to deal with the fight.");
            // With Gamma Shield up and no move busy, returns false so the player keeps moving
            // while shielded.
            if (!GammaShield.active(player) || MoveLoadout.busy(player)) {
                state.forward = 0.0F;
                state.jump = false;
                return true;
            }
        }
        return false;
    }

    static boolean has(class_3222 player, String id) {
        return Skills.has(player, SkillTrees.HULK, id);
    }

    /**
     * Mode-2 fallback: tries heavy moves in order and returns the name of the first whose request
     * succeeds, or an empty string. near counts crowd members within 8 blocks (squared distance
     * under 64).
     */
    static String heavy(class_3222 player, HulkLife.State state, BerserkBrain brain,
            class_1309 target, double distance, List<class_1309> crowd, long now) {
        boolean hard = BerserkBrain.durable(target);
        float rage = HulkLife.rage(player);
        long near = crowd.stream().filter(entity -> entity.method_5858(player) < 64.0).count();
        // Needs full rage and a boss or titan target or a crowd of at least 7.
        if (rage >= 100.0F && !WorldBreaker.active(player)
                && (BerserkBrain.boss(target) || BerserkBrain.titan(target) || crowd.size() >= 7)
                && has(player, "world_breaker") && request(player, () -> WorldBreaker.start(player))) {
            return "World Breaker";
        }
        if (rage >= 100.0F && crowd.size() >= 6 && !nearFriend(player, player.method_19538(), 26.0)
                && has(player, "gamma_bomb") && request(player, () -> GammaBomb.start(player))) {
            return "Gamma Bomb";
        }
        if ((near >= 3 || hard && distance < 6.0) && !nearFriend(player, player.method_19538(), 14.0)
                && has(player, "seismic_slam") && request(player, () -> SeismicSlam.start(player))) {
            return "Seismic Slam";
        }
        if (near >= 2 && distance <= 7.0 && !nearFriend(player, player.method_19538(), 9.0)
                && has(player, "gamma_stomp") && request(player, () -> GammaStomp.start(player))) {
            return "Gamma Stomp";
        }
        if (hard && distance >= 1.5 && distance <= 6.0
                && !nearFriend(player, target.method_19538(), 6.0)
                && has(player, "super_punch") && request(player, () -> SuperPunch.start(player))) {
            // Marks the charge start that tick reads to time the release.
            brain.superPunchAt = now;
            return "Super Punch";
        }
        // Only when the gauntlet bonus has run out, so it never stacks.
        if (hard && distance <= 8.0 && StoneGauntlets.bonus(player) <= 0.0F
                && has(player, "block_gauntlets") && request(player, () -> StoneGauntlets.start(player))) {
            return "Block Gauntlets";
        }
        if (distance >= 8.0 && distance <= 24.0 && rage >= 50.0F
                && !nearFriend(player, target.method_19538(), 8.0)
                && has(player, "ground_rip") && request(player, () -> GroundRip.start(player))) {
            return "Ground Rip";
        }
        return "";
    }

    /**
     * True when no other seen threat is within 4 blocks of the target's box.
     */
    static boolean isolated(class_3222 player, class_1309 target) {
        return player.method_37908()
                .method_8390(class_1309.class, target.method_5829().method_1014(4.0),
                        entity -> entity != target && HulkCharacter.seenThreat(player, entity))
                .isEmpty();
    }

    // Walks the charge line: every step needs loaded, in-border, supported ground and only blocks Hulk may break.
    static boolean safeCharge(class_3222 player, class_1309 target) {
        class_243 direction = target.method_19538().method_1020(player.method_19538())
                .method_18805(1.0, 0.0, 1.0).method_1029();
        // Checks one point per block out to the target plus 3, capped at 18: at 10.2 blocks that
        // is ceil(10.2)+3 = 14 steps.
        double limit = Math.min(18.0, Math.ceil(player.method_5739(target)) + 3.0);
        for (int distance = 1; distance <= limit; distance++) {
            class_243 path = player.method_19538().method_1019(direction.method_1021(distance));
            class_2338 floor = class_2338.method_49638(path);
            if (!player.method_37908().method_22340(floor)
                    || !player.method_37908().method_8621().method_11952(floor)
                    || !BerserkBrain.supported(player, path)) {
                return false;
            }
            class_238 body = player.method_5829().method_997(direction.method_1021(distance));
            // The +0.1 on the lower corner leaves out the block row under the feet, which
            // supported has already checked as ground.
            for (class_2338 check : class_2338.method_10097(class_2338.method_49637(body.field_1323, body.field_1322 + 0.1, body.field_1321),
                    class_2338.method_49637(body.field_1320, body.field_1325, body.field_1324))) {
                class_2680 state = player.method_37908().method_8320(check);
                // Blocks with no collision shape never stop the charge.
                if (state.method_26220(player.method_37908(), check).method_1110()) {
                    continue;
                }
                float hardness = state.method_26214(player.method_37908(), check);
                // Also fails when the player may not modify blocks or the server protects the
                // block at that spot.
                if (hardness < 0.0F || hardness > 50.0F
                        || state.method_31709()
                        || !player.method_7294()
                        || player.field_13995.method_3785(player.method_51469(), check, player)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Stops or releases six of the abilities for this player in one call.
     */
    static void release(class_3222 player) {
        GammaStomp.stop(player);
        GroundRip.release(player);
        Thunderclap.stop(player);
        GammaRoar.stop(player);
        BoulderThrow.discard(player);
        SuperiorStrength.release(player);
    }
}
