/*
 * Defines a soldier mob that remembers one player by UUID, looks that player up again every tenth
 * server tick, and either pursues them or, when passive, only turns to watch them. The inner Fire
 * goal, registered at priority 1, reads the current target, moves around it by the weapon's near
 * and far ranges, and calls shoot, which builds on muzzle and the synced WEAPON value. VARIANT and
 * WEAPON are synced data: VARIANT is rolled at spawn, WEAPON is set by arm, and both are saved and
 * restored under Variant and Weapon. After four failed lookups in a row the soldier calls
 * method_31472.
 */
package com.talvevik;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1266;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1315;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1376;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;

/**
 * A soldier that hunts a single player with the weapon it was armed with, or only watches them while passive.
 */
public class ArmySoldier extends class_1314 {
    /**
     * Synced look index, rolled at spawn in method_5943 and replaced by the Variant tag when
     * loaded.
     */
    static final class_2940<Integer> VARIANT = class_2945.method_12791(ArmySoldier.class, class_2943.field_13327);
    /**
     * Synced ArmyWeapon ordinal; it starts at 0, so until arm runs weapon() returns whatever
     * ArmyWeapon.of gives for 0.
     */
    static final class_2940<Integer> WEAPON = class_2945.method_12791(ArmySoldier.class, class_2943.field_13327);
    /**
     * Bound for the spawn roll: method_43048(VARIANTS) yields 0 to 5.
     */
    public static final int VARIANTS = 6;

    /**
     * The only player this soldier may target; it stays null until hunt or a loaded ArmyTarget
     * sets it, and while null every check counts as lost.
     */
    UUID hunted;
    /**
     * Consecutive failed ten-tick checks; a good check resets it to 0, and reaching 4 calls
     * method_31472.
     */
    int lost;
    /**
     * While true the target is cleared on every check and method_18395 rejects every entity, so
     * Fire cannot start.
     */
    boolean passive;

    public ArmySoldier(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
        field_6194 = 6;
        method_5971();
    }

    static class_5132.class_5133 attributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 24.0)
                .method_26868(class_5134.field_23724, 6.0)
                .method_26868(class_5134.field_23719, 0.30)
                .method_26868(class_5134.field_23717, 64.0);
    }

    @Override
    protected void method_5693() {
        super.method_5693();

        // Both keys must be defined here before method_5943, arm or method_5749 can write them; 0
        // is the default for each.
        field_6011.method_12784(VARIANT, 0);
        field_6011.method_12784(WEAPON, 0);
    }

    public int variant() {
        return field_6011.method_12789(VARIANT);
    }

    void hunt(class_3222 player) {
        // Only the UUID is kept, so each later check has to resolve the player again; setting the
        // target here avoids waiting up to ten ticks for that check.
        hunted = player.method_5667();
        method_5980(player);
    }

    @Override
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 data, class_2487 tag) {
        // Rolled once at spawn; a value loaded by method_5749 overwrites it.
        field_6011.method_12778(VARIANT, field_5974.method_43048(VARIANTS));

        return super.method_5943(world, difficulty, reason, data, tag);
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        // Fire sits between the goals at priorities 0 and 5 and claims two control flags in its
        // constructor.
        field_6201.method_6277(1, new Fire(this));
        field_6201.method_6277(5, new class_1376(this));
    }

    @Override
    public void method_6007() {
        super.method_6007();

        // Runs only on the server and only when field_6012 is a multiple of 10, so the lookup and
        // the lost counter advance at most once per ten ticks.
        if (method_37908().field_9236 || field_6012 % 10 != 0) return;

        // The cast to class_3218 relies on the client case having returned above; an unknown or
        // offline UUID resolves to null.
        class_3222 player = hunted == null ? null : ((class_3218) method_37908()).method_8503().method_3760().method_14602(hunted);

        // Four failures count as lost: no player, a dead player, a player in another world, or
        // Army.active returning false for the UUID.
        if (player == null || !player.method_5805() || player.method_37908() != method_37908() || !Army.active(hunted)) {
            method_5980(null);

            // Four bad checks in a row, about 40 ticks, are needed; any good check in between
            // starts the count over.
            if (++lost >= 4) method_31472();

            return;
        }

        lost = 0;

        // Passive soldiers keep no target; each check they aim method_5988 at the player and call
        // method_6340 on method_5942, the same call Fire.method_6270 makes when it stops.
        if (passive) {
            if (method_5968() != null) method_5980(null);

            method_5988().method_6226(player, 20.0F, 20.0F);
            method_5942().method_6340();
        } else if (method_5968() != player) {
            method_5980(player);
        }
    }

    @Override
    public boolean method_18395(class_1309 entity) {
        // Only the hunted player is ever accepted, and nobody while passive.
        return !passive && entity instanceof class_1657 player && player.method_5667().equals(hunted);
    }

    @Override
    public boolean method_5974(double distanceSquared) {
        return false;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);

        // The key is written only when hunted is set, and method_5749 reads it only if present, so
        // a soldier saved without one reloads with null and soon runs out its lost checks.
        if (hunted != null) tag.method_25927("ArmyTarget", hunted);

        tag.method_10569("Variant", variant());
        // Saved as an ordinal, so reordering the ArmyWeapon constants changes what saved soldiers
        // load with.
        tag.method_10569("Weapon", weapon().ordinal());
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);

        if (tag.method_25928("ArmyTarget")) hunted = tag.method_25926("ArmyTarget");

        // A missing key reads as 0 through method_10550, giving variant 0 and weapon ordinal 0.
        field_6011.method_12778(VARIANT, tag.method_10550("Variant"));
        field_6011.method_12778(WEAPON, tag.method_10550("Weapon"));
    }

    @Override
    protected boolean method_27071() {
        return false;
    }

    public ArmyWeapon weapon() {
        return ArmyWeapon.of(field_6011.method_12789(WEAPON));
    }

    void arm(ArmyWeapon weapon) {
        field_6011.method_12778(WEAPON, weapon.ordinal());
    }

    /** Muzzle in the world: 1.38 above the feet, pushed along the head's facing by the weapon's length and shifted to the side. */
    class_243 muzzle() {
        // face comes from pitch and head yaw field_6241; blz uses the same yaw at zero pitch, so
        // it lies flat.
        class_243 face = class_243.method_1030(method_36455(), field_6241);
        class_243 blz = class_243.method_1030(0.0F, field_6241);
        // (-z, 0, x) is the flat facing turned a quarter turn; facing +z gives (-1, 0, 0), and
        // scaling by -0.31 then puts the muzzle 0.31 along +x.
        class_243 side = new class_243(-blz.field_1350, 0.0, blz.field_1352);

        // Example: a weapon with length 0.5 puts the muzzle 1.08 along the look, 1.38 up and 0.31
        // to the side.
        return method_19538().method_1031(0.0, 1.38, 0.0).method_1019(face.method_1021(0.58 + weapon().length)).method_1019(side.method_1021(-0.31));
    }

    void shoot(class_1309 target) {
        ArmyWeapon weapon = weapon();
        class_243 at = muzzle();
        // Aims at 60% of the target's height; a target 1.8 tall is aimed at 1.08 above its feet.
        class_243 aim = target.method_19538().method_1031(0.0, target.method_17682() * 0.6, 0.0);
        double distance = at.method_1022(aim);

        // Sound by weapon: AT4 uses CANNON, M249 uses MG, every other weapon uses RIFLE; pitch
        // varies by up to 0.15 above the weapon's own.
        method_37908().method_8396(null, method_24515(),
                weapon == ArmyWeapon.AT4 ? Army.CANNON.get() : weapon == ArmyWeapon.M249 ? Army.MG.get() : Army.RIFLE.get(),
                class_3419.field_15251, weapon.volume, weapon.pitch + field_5974.method_43057() * 0.15F);

        if (weapon == ArmyWeapon.AT4) {
            // rocket: leads the target's motion
            TankShell shell = new TankShell(Army.SHELL.get(), method_37908());

            shell.method_7432(this);
            shell.hunted = hunted;
            shell.rocket(true);

            // Lead is the target's velocity times min(14, distance / 1.7), roughly the ticks a
            // 1.7-per-tick rocket needs; at 17 blocks that is 10 ticks. The direction is
            // normalized, jittered by gaussian noise scaled by spread, then normalized again so
            // the speed stays exactly 1.7.
            class_243 dir = aim.method_1019(target.method_18798().method_1021(Math.min(14.0, distance / 1.7))).method_1020(at).method_1029()
                    .method_1031(field_5974.method_43059() * weapon.spread, field_5974.method_43059() * weapon.spread, field_5974.method_43059() * weapon.spread)
                    .method_1029();

            shell.method_24203(at.field_1352, at.field_1351, at.field_1350);
            shell.method_18799(dir.method_1021(1.7));
            method_37908().method_8649(shell);

            Army.tracer(this, at, at.method_1019(dir.method_1021(0.6)), 4);
            return;
        }

        // Records whether an earlier pellet of this shot already hit, so a single-pellet weapon
        // cannot deal damage twice.
        boolean hit = false;

        for (int i = 0; i < weapon.pellets; ++i) {
            // Spread grows with distance, 0.0006 per block for the M2010 and 0.0028 for the rest;
            // at 30 blocks that adds 0.018 or 0.084.
            double spread = weapon.spread + distance * (weapon == ArmyWeapon.M2010 ? 0.0006 : 0.0028);
            // The ray runs min(reach + 16, distance + 8) from the muzzle, so it always passes the
            // target point unless reach is shorter.
            class_243 end = at.method_1019(aim.method_1020(at).method_1029()
                    .method_1031(field_5974.method_43059() * spread, field_5974.method_43059() * spread, field_5974.method_43059() * spread)
                    .method_1029().method_1021(Math.min(weapon.reach + 16, distance + 8.0)));
            // A block hit pulls the end back to the impact point, so the target box check below
            // never reaches through walls.
            class_3965 block = method_37908().method_17742(new class_3959(at, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));

            if (block.method_17783() != class_239.class_240.field_1333) end = block.method_17784();

            // The target box grown by 0.1 is clipped against the shortened segment; on a hit the
            // end moves to the entry point, so the tracer stops at the target.
            Optional<class_243> on = target.method_5829().method_1014(0.1).method_992(at, end);

            if (on.isPresent()) {
                end = on.get();

                // invulnerability frames are cleared so every hit of a burst lands; single pellets damage once per shot
                if (!hit || weapon.pellets > 1) {
                    target.field_6008 = 0;
                    target.method_5643(Army.damage(method_37908(), Army.RIFLE_DAMAGE, this, this), Army.bullet(target, weapon.damage));
                }

                hit = true;
            }

            // A tracer is drawn for every pellet, hit or miss.
            Army.tracer(this, at, end, weapon.tracer);
        }
    }

    /** Chases the target when far or out of sight, backs off when too close, strafes otherwise, and fires in bursts. */
    static final class Fire extends class_1352 {
        final ArmySoldier soldier;
        /**
         * Consecutive ticks with line of sight; any tick without sight resets it to 0.
         */
        int seen;
        /**
         * Ticks until the next shot; it keeps falling below 0 while the other firing conditions
         * fail, so the shot goes off as soon as they hold.
         */
        int cooldown = 20;
        /**
         * Shots fired in the current burst.
         */
        int burst;
        /**
         * Ticks left before a new strafe direction is picked.
         */
        int strafeTicks;
        boolean strafeLeft;

        Fire(ArmySoldier soldier) {
            this.soldier = soldier;

            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            class_1309 target = soldier.method_5968();

            // The soldier's own ten-tick check clears the target when it is passive or has lost
            // the player, and that also ends this goal.
            return target != null && target.method_5805();
        }

        @Override
        public void method_6269() {
            soldier.method_19540(true);

            seen = 0;
            // The first shot comes 20 to 49 ticks after the goal starts, and sight has to build up
            // again from 0.
            cooldown = 20 + soldier.field_5974.method_43048(30);
        }

        @Override
        public void method_6270() {
            soldier.method_19540(false);
            // Stops navigation so the soldier doesn't keep walking a chase path after the goal
            // ends.
            soldier.method_5942().method_6340();
        }

        @Override
        public boolean method_38846() {
            return true;
        }

        @Override
        public void method_6268() {
            class_1309 target = soldier.method_5968();

            if (target == null) return;

            ArmyWeapon weapon = soldier.weapon();
            double distance = soldier.method_5739(target);
            boolean clear = soldier.method_5985().method_6369(target);

            // With the M2010 needing 30 ticks of sight, a single blocked tick restarts the whole
            // wait.
            seen = clear ? seen + 1 : 0;

            soldier.method_5988().method_6226(target, 30.0F, 30.0F);

            // The soldier chases when beyond far or out of sight, at speed 1.2 with the M1014 and
            // 1.0 otherwise.
            if (distance > weapon.far || !clear) {
                soldier.method_5942().method_6335(target, weapon == ArmyWeapon.M1014 ? 1.2 : 1.0);
            } else if (distance < weapon.near) {
                soldier.method_5942().method_6340();

                // The retreat point is 4 blocks straight away from the target, walked at speed
                // 1.1.
                class_243 away = soldier.method_19538().method_1020(target.method_19538()).method_1029().method_1021(4.0);

                soldier.method_5942().method_6337(soldier.method_23317() + away.field_1352, soldier.method_23318(), soldier.method_23321() + away.field_1350, 1.1);
            } else {
                // in range: sidestep in random spells, except with the M2010, which holds still
                soldier.method_5942().method_6340();

                // Every 20 to 49 ticks a new side is picked at random.
                if (--strafeTicks <= 0) {
                    strafeTicks = 20 + soldier.field_5974.method_43048(30);
                    strafeLeft = soldier.field_5974.method_43056();
                }

                // Sideways input of ±0.35.
                if (weapon != ArmyWeapon.M2010) soldier.method_5962().method_6243(0.0F, strafeLeft ? 0.35F : -0.35F);
            }

            // Body and facing yaw are set to the head yaw so the muzzle math, which uses head yaw,
            // matches how the soldier stands.
            soldier.method_36456(soldier.field_6241);
            soldier.field_6283 = soldier.field_6241;

            // A shot needs the cooldown run out, enough ticks of sight (30 for the M2010, 12
            // otherwise) and the target within reach.
            if (--cooldown <= 0 && seen >= (weapon == ArmyWeapon.M2010 ? 30 : 12) && distance <= weapon.reach) {
                soldier.shoot(target);

                // After weapon.burst shots the long pause is cooldown plus 0 to cooldownSpread −
                // 1; between shots it is only gap. With burst 3 and gap 4, shots land at t, t + 4
                // and t + 8, then the long pause.
                if (++burst >= weapon.burst) {
                    burst = 0;
                    cooldown = weapon.cooldown + soldier.field_5974.method_43048(weapon.cooldownSpread);
                } else {
                    cooldown = weapon.gap;
                }
            }
        }
    }
}
