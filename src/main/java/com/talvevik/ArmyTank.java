/*
 * Drives a heavy mob after one player and fires at them from a turret. Each server tick resolves
 * the hunted UUID; then drive steers and throttles the hull, while aim traverses the turret and
 * gun, fires a leading shell when lined up, and runs a six-shot machine-gun cycle. Turret yaw, gun
 * pitch and the tick of the last shell are synced, and turretO and gunO keep the previous tick's
 * angles next to them. muzzle turns the RING, TRUNNION and BARREL model-pixel geometry into a
 * world point, so shells and the clear-shot ray start at the barrel tip. The move control is
 * replaced with a no-op, so all motion comes from drive.
 */
package com.talvevik;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1335;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * A tank that drives after one hunted player, traversing its turret to shell them and raking them with a coaxial machine gun at closer range.
 */
public class ArmyTank extends class_1314 {
    /**
     * Turret yaw in degrees relative to the hull, stepped at most 3 degrees per tick by aim.
     */
    static final class_2940<Float> TURRET = class_2945.method_12791(ArmyTank.class, class_2943.field_13320);
    /**
     * Gun pitch in degrees, stepped at most 1.5 per tick toward an elevation clamped to -9..20.
     */
    static final class_2940<Float> GUN = class_2945.method_12791(ArmyTank.class, class_2943.field_13320);
    /**
     * Tick count at the last shell; -100 at start, so at age 0 the last shot reads as 100 ticks
     * ago.
     */
    static final class_2940<Integer> FIRED = class_2945.method_12791(ArmyTank.class, class_2943.field_13327);
    /**
     * Turret ring pivot, in model pixels.
     */
    public static final class_243 RING = new class_243(0.0, 21.0, -4.0);
    /**
     * Gun pivot in model pixels; the barrel swings about this point.
     */
    public static final class_243 TRUNNION = new class_243(0.0, 27.0, 17.0);
    /**
     * Barrel length in model pixels, from the trunnion to the tip.
     */
    public static final double BARREL = 68.0;

    UUID hunted;
    int lost;
    /**
     * Ticks until a shell may fire; it counts down every tick, so the first shot comes at least 70
     * ticks after the tank appears.
     */
    int reload = 70;
    /**
     * Ticks until the next machine-gun round, 3 inside a burst and 60 to 99 after one.
     */
    int mgCooldown = 50;
    int mgBurst;
    /**
     * Ticks spent blocked while driving, decaying by one per unblocked tick.
     */
    int stuck;
    /**
     * Heading offset of 0 or ±60 degrees, added to the wanted heading to steer around an obstacle.
     */
    float turnBias;
    /**
     * Turret and gun angles from before this tick's update; method_5773 copies them before aim
     * writes new values.
     */
    public float turretO;
    public float gunO;

    public ArmyTank(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
        field_6194 = 40;
        method_5971();
        method_49477(1.1F);

        // movement is driven directly by drive(): the default move control does nothing
        field_6207 = new class_1335(this) {
            @Override
            public void method_6240() {
            }
        };
    }

    static class_5132.class_5133 attributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 260.0)
                .method_26868(class_5134.field_23724, 18.0)
                .method_26868(class_5134.field_23725, 8.0)
                .method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_23719, 0.20)
                .method_26868(class_5134.field_23717, 96.0);
    }

    @Override
    protected void method_5693() {
        super.method_5693();

        field_6011.method_12784(TURRET, 0.0F);
        field_6011.method_12784(GUN, 0.0F);
        field_6011.method_12784(FIRED, -100);
    }

    public float turret() {
        return field_6011.method_12789(TURRET);
    }

    public float gun() {
        return field_6011.method_12789(GUN);
    }

    public int fired() {
        return field_6011.method_12789(FIRED);
    }

    void hunt(class_3222 player) {
        hunted = player.method_5667();
        method_5980(player);
    }

    @Override
    protected void method_5959() {
    }

    @Override
    public boolean method_18395(class_1309 entity) {
        // Only the hunted player is ever accepted; unlike the soldier, there is no passive mode.
        return entity instanceof class_1657 player && player.method_5667().equals(hunted);
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5974(double distanceSquared) {
        return false;
    }

    @Override
    public void method_6005(double x, double y, double z) {
    }

    @Override
    protected boolean method_27071() {
        return false;
    }

    @Override
    public boolean method_6094() {
        return true;
    }

    @Override
    public class_238 method_5830() {
        // Grown by 3.5 on x and z and 1.5 on y from the base box.
        return method_5829().method_1009(3.5, 1.5, 3.5);
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_14785;
    }

    @Override
    protected float method_6107() {
        return 0.45F;
    }

    @Override
    public float method_6017() {
        // Pitch between 0.6 and 0.8.
        return 0.6F + field_5974.method_43057() * 0.2F;
    }

    @Override
    protected class_3414 method_6002() {
        return Army.WRECK.get();
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);

        // Only the hunted UUID is saved; turret angles, reload and the other counters start fresh
        // on load.
        if (hunted != null) tag.method_25927("ArmyTarget", hunted);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);

        if (tag.method_25928("ArmyTarget")) hunted = tag.method_25926("ArmyTarget");
    }

    /**
     * World-space muzzle for a turret yaw and gun pitch: the barrel tip swung about the trunnion, then the turret ring, then the hull, in model pixels /16.
     */
    public class_243 muzzle(float turretYaw, float gunPitch) {
        // Example with every angle at 0: the tip is at y 27 and z 17 + 68 = 85, relative to the
        // ring z is 89, swung back it is 85, so the muzzle sits (0, 1.6875, 5.3125) from the feet.
        double bodyX = Math.toRadians(-field_6283);
        double turY = Math.toRadians(-turretYaw);
        double pitch = Math.toRadians(gunPitch);
        double tubeX = 0.0;
        // The pitch rotation happens about the trunnion itself; the tip height also becomes the
        // world height, since neither yaw changes y.
        double tubeY = TRUNNION.field_1351 + Math.sin(pitch) * BARREL;
        double tubeZ = TRUNNION.field_1350 + Math.cos(pitch) * BARREL;
        // trunnion to ring frame
        double rx = tubeX - RING.field_1352;
        double rz = tubeZ - RING.field_1350;
        // turret yaw (model +y)
        double yx = RING.field_1352 + rx * Math.cos(turY) + rz * Math.sin(turY);
        double yz = RING.field_1350 - rx * Math.sin(turY) + rz * Math.cos(turY);
        // body yaw (world +y)
        double wx = yx * Math.cos(bodyX) + yz * Math.sin(bodyX);
        double wz = -yx * Math.sin(bodyX) + yz * Math.cos(bodyX);

        return method_19538().method_1031(wx / 16.0, tubeY / 16.0, wz / 16.0);
    }

    @Override
    public void method_5773() {
        // Saved before the tick runs, so after it these hold the previous tick's angles next to
        // the new synced ones.
        turretO = turret();
        gunO = gun();

        super.method_5773();

        // After the base tick, head and body yaw are forced back to the hull yaw that drive sets,
        // so muzzle and aim work from one heading.
        method_5847(method_36454());
        field_6283 = method_36454();
    }

    @Override
    protected void method_5958() {
        // The lookup runs every tick so drive and aim have a player; the lost bookkeeping below
        // runs only every tenth tick.
        class_3222 player = hunted == null ? null : ((class_3218) method_37908()).method_8503().method_3760().method_14602(hunted);

        if (field_6012 % 10 == 0) {
            if (player == null || !player.method_5805() || player.method_37908() != method_37908() || !Army.active(hunted)) {
                // target gone for four checks in a row: despawn
                if (++lost >= 4) method_31472();

                return;
            }

            lost = 0;
        }

        // Between ten-tick checks a dead player or one in another world still gets past this test,
        // so drive and aim keep running until the next check.
        if (player == null || !Army.active(hunted)) {
            field_6250 = 0.0F;

            return;
        }
        drive(player);
        aim(player);
    }

    /** Turns the hull toward the player, closes in when far, backs off when too near, and swerves when blocked by walls. */
    void drive(class_3222 player) {
        class_243 to = player.method_19538().method_1020(method_19538());
        double range = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
        // Yaw convention: atan2(z, x) − 90 gives the heading that faces the player, and turnBias
        // then bends it by up to 60 degrees.
        float want = (float) Math.toDegrees(Math.atan2(to.field_1350, to.field_1352)) - 90.0F + turnBias;
        // The hull turns at most 2.2 degrees per tick, so a 90-degree turn takes about 41 ticks.
        float face = class_3532.method_15388(method_36454(), want, 2.2F);

        method_36456(face);
        field_6283 = face;

        float off = Math.abs(class_3532.method_15393(want - face));
        // Full throttle beyond 26 blocks, reverse at -0.6 inside 11 blocks, and a stop in between,
        // so the tank holds an 11 to 26 block band.
        float gas = range > 26.0 ? 1.0F : (range < 11.0 ? -0.6F : 0.0F);

        // slow down while still turning toward the target
        if (off > 50.0F) gas *= 0.25F;

        field_6250 = gas;
        field_6212 = 0.0F;
        // The forward input only moves the tank at the rate set here from the speed attribute,
        // 0.20 for this type.
        method_6125((float) method_26825(class_5134.field_23719));

        // blocked while driving for over 30 ticks: offset the heading by 60 degrees, or drop the offset again
        if (gas != 0.0F && field_5976) {
            if (++stuck > 30) {
                // Toggles the offset: with none, a random ±60; with one already set, it is
                // cleared, so a tank still blocked 31 ticks later switches back.
                turnBias = turnBias == 0.0F ? (field_5974.method_43056() ? 60 : -60) : 0.0F;
                stuck = 0;
            }
        } else if (stuck > 0) {
            --stuck;
        }

        // Engine sound every ninth tick while throttle is non-zero.
        if (gas != 0.0F && field_6012 % 9 == 0) {
            method_37908().method_8396(null, method_24515(), class_3417.field_15233, class_3419.field_15251, 0.7F, 0.5F);
        }

        // quiet idle sound
        if (field_6012 % 30 == 0) {
            method_37908().method_8396(null, method_24515(), class_3417.field_14784, class_3419.field_15251, 0.25F, 0.4F);
        }
    }

    void aim(class_3222 player) {
        // Ring height is 21 / 16 + 0.6 = 1.9125 above the feet; bearing and elevation are measured
        // from there.
        class_243 ring = method_19538().method_1031(0.0, (RING.field_1351 / 16.0) + 0.6, 0.0);
        // aim at the player's middle
        class_243 center = player.method_19538().method_1031(0.0, player.method_17682() * 0.5, 0.0);
        class_243 to = center.method_1020(ring);
        // target bearing relative to the hull
        float hullAngle = class_3532.method_15393((float) Math.toDegrees(Math.atan2(to.field_1350, to.field_1352)) - 90.0F - field_6283);
        // Despite its name, this is the new turret angle, at most 3 degrees closer to hullAngle
        // than the current one.
        float turretTarget = class_3532.method_15388(turret(), hullAngle, 3.0F);
        // Elevation uses horizontal distance, so a player 10 blocks away and 10 higher gives 45
        // degrees, which the clamp cuts to 20.
        float elevation = (float) Math.toDegrees(Math.atan2(to.field_1351, Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350)));
        float gunTarget = class_3532.method_15348(gun(), class_3532.method_15363(elevation, -9.0F, 20.0F), 1.5F);

        // traverse sound while the turret is still turning
        if (Math.abs(class_3532.method_15393(turretTarget - turret())) > 1.0F && field_6012 % 8 == 0) {
            method_37908().method_8396(null, method_24515(), Army.TURRET.get(), class_3419.field_15251, 0.5F, 0.7F);
        }

        field_6011.method_12778(TURRET, turretTarget);
        field_6011.method_12778(GUN, gunTarget);

        // Lined up means the turret is within 4 degrees of the bearing and the gun within 3 of the
        // clamped elevation, so a player above 20 degrees can still be fired at with the gun at
        // its limit.
        boolean squared = Math.abs(class_3532.method_15393(turretTarget - hullAngle)) < 4.0F && Math.abs(gunTarget - class_3532.method_15363(elevation, -9.0F, 20.0F)) < 3.0F;
        class_243 barrel = muzzle(turretTarget, gunTarget);
        // The shot also needs a block-free ray from the barrel tip to the player's middle.
        boolean clear = method_37908().method_17742(new class_3959(barrel, center, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
        double gap = method_5739(player);

        // reload keeps counting down while the other conditions fail; after a shot it resets to 80
        // to 104 ticks.
        if (--reload <= 0 && squared && clear && gap < 64.0) {
            reload = 80 + field_5974.method_43048(25);

            TankShell shell = new TankShell(Army.SHELL.get(), method_37908());

            shell.method_7432(this);
            shell.hunted = hunted;

            // lead the player's motion
            class_243 lead = center.method_1019(player.method_18798().method_1021(Math.min(12.0, gap / 3.2))).method_1020(barrel).method_1029();

            shell.method_24203(barrel.field_1352, barrel.field_1351, barrel.field_1350);
            shell.method_18799(lead.method_1021(3.2));
            shell.method_36456(method_36454());
            method_37908().method_8649(shell);

            // tick of the last shot, synced to clients
            field_6011.method_12778(FIRED, field_6012);
            method_37908().method_8396(null, method_24515(), Army.CANNON.get(), class_3419.field_15251, 3.0F, 0.8F);
            // Blast effect at the barrel tip with size 2.
            Army.blast((class_3218) method_37908(), barrel, 2);
        }

        // coaxial machine gun: bursts of six at closer range
        if (--mgCooldown <= 0 && Math.abs(class_3532.method_15393(turretTarget - hullAngle)) < 25.0F && gap < 36.0 && method_6057(player)) {
            // Rounds start at (21 + 15.5) / 16 = 2.28 above the hull center rather than at the
            // muzzle.
            class_243 altitude = method_19538().method_1031(0.0, (RING.field_1351 + 15.5) / 16.0, 0.0);
            // Gaussian jitter of 0.05 per axis, with the ray reaching 6 blocks past the player.
            class_243 end = altitude.method_1019(center.method_1020(altitude).method_1029().method_1031(field_5974.method_43059() * 0.05, field_5974.method_43059() * 0.05, field_5974.method_43059() * 0.05).method_1029().method_1021(gap + 6.0));
            class_3965 block = method_37908().method_17742(new class_3959(altitude, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));

            if (block.method_17783() != class_239.class_240.field_1333) end = block.method_17784();

            Optional<class_243> on = player.method_5829().method_1014(0.15).method_992(altitude, end);

            if (on.isPresent()) {
                end = on.get();

                // A flat 3 damage per round through Army.bullet; unlike the soldier, it doesn't
                // clear the player's invulnerability ticks.
                player.method_5643(Army.damage(method_37908(), Army.RIFLE_DAMAGE, this, this), Army.bullet(player, 3.0F));
            }

            Army.tracer(this, altitude, end, 1);
            method_37908().method_8396(null, method_24515(), Army.MG.get(), class_3419.field_15251, 1.2F, 1.25F);

            // Six rounds 3 ticks apart, then a pause of 60 to 99 ticks.
            if (++mgBurst >= 6) {
                mgBurst = 0;
                mgCooldown = 60 + field_5974.method_43048(40);
            } else {
                mgCooldown = 3;
            }
        }
    }

    @Override
    public void method_6078(class_1282 source) {
        super.method_6078(source);

        // The blast only runs on the server; the extra calls run only when the killing source is a
        // player for whom HulkLife.hasPower is true.
        if (method_37908() instanceof class_3218 world) {
            Army.blast(world, method_19538().method_1031(0.0, 1.2, 0.0), 1);

            if (source.method_5529() instanceof class_3222 hunter && HulkLife.hasPower(hunter)) {
                HulkMilestones.add(hunter, "Hulk smashed a tank. Tanks are tin cans.");
                HulkLair.tank(hunter);
                HulkEgo.say(hunter, "Tank? HAH! Tin can!");
            }
        }
    }

    @Override
    protected void method_6108() {
        // The death animation ends after 4 ticks on the server, when method_5650 is called.
        if (++field_6213 >= 4 && !method_37908().field_9236) method_5650(class_1297.class_5529.field_26998);
    }
}
