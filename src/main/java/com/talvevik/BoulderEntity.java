/*
 * Implements a boulder entity that is carried along a path above its owning player and then
 * thrown. prepare stores the owner, start time, origin and block palette in tracked data;
 * heldPosition blends from that origin to a point ahead of the player and then overhead, and each
 * tick follows that path until launch sets RELEASE, which makes flying() true. While flying, the
 * non-field_9236 side sweeps each step with a grid of block rays plus victim boxes, and on a hit
 * runs impactDamage and then shatter, which scatters the palette, notifies nearby players and
 * removes the entity. The field_9236 side rebuilds ages from spawn data and follows positions
 * instead of simulating.
 */
package com.talvevik;

import com.zemobaki.forgeport.entity.IEntityAdditionalSpawnData;
import com.zemobaki.forgeport.network.NetworkHooks;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1264;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1540;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;

/** Picked-up terrain. Held above the owner while charging, then thrown as a projectile that shatters on impact. */
public final class BoulderEntity extends class_1297 implements IEntityAdditionalSpawnData {
    /**
     * Tracked owner entity id; -1 until prepare runs, and every tick resolves the owner through
     * it.
     */
    static final class_2940<Integer> OWNER = class_2945.method_12791(BoulderEntity.class, class_2943.field_13327);
    /**
     * Value of method_8510 when prepare ran; age() subtracts it to get the carry time.
     */
    static final class_2940<Long> START = class_2945.method_12791(BoulderEntity.class, class_2943.field_39965);
    /**
     * Value of method_8510 at launch; the default -1 means not yet thrown, which is what flying()
     * tests.
     */
    static final class_2940<Long> RELEASE = class_2945.method_12791(BoulderEntity.class, class_2943.field_39965);
    /**
     * Compound carrying the block palette under "blocks", the pickup origin under "x", "y", "z",
     * and optionally "cells".
     */
    static final class_2940<class_2487> DATA = class_2945.method_12791(BoulderEntity.class, class_2943.field_13318);
    class_243 initial = class_243.field_1353, lerpTarget = class_243.field_1353;
    boolean pendingLaunch;
    /**
     * clientReleaseAge stays -1 until a release is seen, so method_5674 can tell a fresh release
     * from one already counted.
     */
    float clientAge = 0, clientReleaseAge = -1;
    /**
     * Values of field_6012 at the moment the matching client age was set, so later ages add the
     * ticks elapsed since then.
     */
    int clientAgeTick, clientReleaseTick;
    /**
     * Remaining steps to reach lerpTarget; method_5759 only ever sets it to 1.
     */
    int lerpSteps;
    /**
     * Checked against the entity found by ownerId() each tick, so another entity that later holds
     * the same id is not treated as the owner.
     */
    UUID ownerUuid;
    /**
     * Splash radius for impactDamage; both the search box and the damage and push falloff use it.
     */
    static final double IMPACT_RADIUS = 6;

    public BoulderEntity(class_1299<? extends BoulderEntity> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    @Override protected void method_5693() {
        field_6011.method_12784(OWNER, -1);
        field_6011.method_12784(START, 0L);
        field_6011.method_12784(RELEASE, -1L);
        field_6011.method_12784(DATA, new class_2487());
    }

    public int ownerId() { return field_6011.method_12789(OWNER); }
    public boolean flying() { return field_6011.method_12789(RELEASE) >= 0; }
    /**
     * The field_9236 branch counts from the spawn-data age: clientAge 30 read at field_6012 5,
     * then at field_6012 12 with partialTick .5 gives 30 + 7 + .5 = 37.5. The other branch
     * subtracts START from method_8510.
     */
    public float age(float partialTick) {
        return method_37908().field_9236 ? Math.max(0, clientAge + field_6012 - clientAgeTick + partialTick)
                : method_37908().method_8510() - field_6011.method_12789(START) + partialTick;
    }

    /**
     * Returns -1 while not flying; otherwise measures from RELEASE in the same two ways as age().
     */
    public float releaseAge(float partialTick) {
        return flying() ? method_37908().field_9236 ? Math.max(0, clientReleaseAge + field_6012 - clientReleaseTick + partialTick)
                : method_37908().method_8510() - field_6011.method_12789(RELEASE) + partialTick : -1;
    }

    public void sourceCells(List<Integer> cells) {
        // The cells are written into method_10553 of the current tag and that tag is stored back,
        // so the palette and origin stay beside them; prepare replaces DATA entirely, so cells set
        // before prepare are lost.
        class_2487 tag = this.field_6011.method_12789(DATA).method_10553();
        tag.method_10572("cells", cells);
        field_6011.method_12778(DATA, tag);
    }

    public int[] cells() { return this.field_6011.method_12789(DATA).method_10561("cells"); }
    public int[] palette() { return field_6011.method_12789(DATA).method_10561("blocks"); }

    /**
     * Must run before the boulder is carried: heldPosition reads the origin from DATA and the tick
     * looks up the owner through OWNER.
     */
    public void prepare(class_1657 player, class_243 start, List<Integer> palette) {
        field_6011.method_12778(OWNER, player.method_5628());
        ownerUuid = player.method_5667();
        field_6011.method_12778(START, method_37908().method_8510());
        initial = start;
        class_2487 tag = new class_2487();
        tag.method_10572("blocks", palette);
        tag.method_10549("x", start.field_1352);
        tag.method_10549("y", start.field_1351);
        tag.method_10549("z", start.field_1350);
        field_6011.method_12778(DATA, tag);
        method_33574(start);
    }

    public class_243 heldPosition(class_1657 player, float partialTick) {
        class_2487 tag = field_6011.method_12789(DATA);
        class_243 start = new class_243(tag.method_10574("x"), tag.method_10574("y"), tag.method_10574("z"));
        float t = Transformation.smooth(age(partialTick), 10, 38), scale = HulkLife.scale(player);
        class_243 dir = Thunderclap.forward(class_3532.method_17821(partialTick, player.field_5982, player.method_36454()));
        class_243 origin = player.method_30950(partialTick);
        class_243 launch = origin.method_1019(dir.method_1021(1.35 * scale)).method_1031(0, 1.9 * scale, 0);
        class_243 view = origin.method_1019(dir.method_1021(.05)).method_1031(0, 4.35 * scale, 0);
        // The first half of t moves from the pickup origin to the launch point, the second half
        // from there to the overhead point; for example t = .25 lands halfway to the launch point,
        // t = .75 halfway from it to overhead. With scale 1 the launch point is 1.35 ahead and 1.9
        // up, the overhead point 4.35 up.
        return t < .5 ? start.method_35590(launch, t * 2) : launch.method_35590(view, (t - .5) * 2);
    }

    public void launch(class_3222 player) {
        pendingLaunch = false;
        class_243 start = heldPosition(player, 1), aim = player.method_33571();
        // The target starts 48 along the look vector and is then pulled in to the nearest block or
        // victim on that line.
        class_243 end = aim.method_1019(player.method_5720().method_1021(48));
        class_3965 cover = method_37908().method_17742(new class_3959(aim, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        if (cover.method_17783() != class_239.class_240.field_1333) end = cover.method_17784();
        double best = aim.method_1025(end);
        // best holds the squared length so each victim whose inflated box meets the line nearer
        // than the current end becomes the new target.
        for (class_1309 victim : method_37908().method_8390(class_1309.class, new class_238(aim, end).method_1014(1), v -> SeismicSlam.validVictim(player, v))) {
            Optional<class_243> hit = victim.method_5829().method_1014(.1).method_992(aim, end);
            if (hit.isPresent() && hit.get().method_1025(aim) < best) { end = hit.get(); best = aim.method_1025(end); }
        }
        class_243 delta = end.method_1020(start);
        double distance = Math.min(24, delta.method_1033() / 1.8);
        // Lift grows with the square of distance: a delta of length 18 gives distance 10 and adds
        // 2.25 to y before normalizing to speed 1.8; distance stops growing once the delta reaches
        // 43.2.
        class_243 velocity = HulkInstinct.assist(player, start, delta.method_1031(0, 0.0225 * distance * distance, 0).method_1029().method_1021(1.8), 1.8);
        // Setting RELEASE is what switches the tick into its flying branch on the next call.
        field_6011.method_12778(RELEASE, method_37908().method_8510());
        method_33574(start);
        method_18799(velocity);
        field_6007 = true;
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14649, class_3419.field_15248, 1.8f, .65f);
    }

    @Override public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236) {
            // While carried, this side moves the boulder along the owner's path itself; once
            // flying it eases toward the last position from method_5759, covering 1/lerpSteps of
            // the gap.
            if (!flying() && method_37908().method_8469(ownerId()) instanceof class_1657 player) method_33574(heldPosition(player, 1));
            else if (lerpSteps > 0) {
                method_33574(method_19538().method_35590(lerpTarget, 1.0 / lerpSteps));
                lerpSteps--;
            }
            return;
        }
        // Removes the boulder if the owner is gone, is a different entity, fails method_5805, or
        // it has flown for more than 100 by releaseAge.
        if (!(method_37908().method_8469(ownerId()) instanceof class_3222 player)
                || !player.method_5667().equals(ownerUuid)
                || !player.method_5805()
                || flying() && releaseAge(0) > 100) {
            method_31472();
            return;
        }
        if (!flying()) {
            // Carrying ends if BoulderThrow.valid fails, method_5816 is true, or owner and boulder
            // are more than 10 apart (squared distance above 100).
            if (!BoulderThrow.valid(player)
                    || player.method_5816()
                    || player.method_19538().method_1025(method_19538()) > 100) {
                method_31472();
                return;
            }
            // A pending throw waits until the pickup animation reaches age 42.
            if (pendingLaunch && age(0) >= 42) {
                pendingLaunch = false;
                launch(player);
                return;
            }
            if (age(0) < 42) {
                player.method_5728(false);
                // Before 42, upward motion of the owner is cut to zero while downward motion is
                // kept.
                player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
            }
            method_33574(heldPosition(player, 1));
            return;
        }
        class_243 start = method_19538(), end = start.method_1019(method_18798());
        // Stops before sweeping into an unloaded chunk.
        if (!method_37908().method_22340(class_2338.method_49638(end))) {
            method_31472();
            return;
        }
        double hitFraction = 1;
        class_243 hitPos = end;
        class_1309 hitVictim = null;
        boolean blockHit = false;
        // A 3x3x3 grid of rays so the boulder's bulk, not only its center, collides with terrain.
        for (double x : new double[]{-1.1, 0, 1.1}) {
            for (double y : new double[]{-1.1, 0, 1.1}) {
                for (double z : new double[]{-1.1, 0, 1.1}) {
                    class_243 offset = new class_243(x, y, z);
                    class_3965 block = method_37908().method_17742(new class_3959(start.method_1019(offset), end.method_1019(offset), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
                    if (block.method_17783() != class_239.class_240.field_1333) {
                        // Fraction of this step travelled before a ray hits; the .0001 floor
                        // avoids dividing by zero when the velocity is zero. The hit point is then
                        // placed along the center path at that same fraction.
                        double fraction = start.method_1019(offset).method_1022(block.method_17784()) / Math.max(.0001, start.method_1022(end));
                        if (fraction <= hitFraction) {
                            hitFraction = fraction;
                            hitPos = start.method_35590(end, fraction);
                            blockHit = true;
                        }
                    }
                }
            }
        }
        for (class_1309 victim : method_37908().method_8390(class_1309.class, new class_238(start, end).method_1014(1.1), v -> SeismicSlam.validVictim(player, v))) {
            class_238 box = victim.method_5829().method_1014(.8);
            // A victim whose inflated box already contains the start counts as hit at fraction 0.
            Optional<class_243> hit = box.method_1006(start) ? Optional.of(start) : box.method_992(start, end);
            if (hit.isEmpty()) continue;
            double fraction = start.method_1022(hit.get()) / Math.max(.0001, start.method_1022(end));
            // A victim wins only if strictly nearer than any block hit and its center is visible
            // from the start, so blocks win ties and walls shield targets.
            if (fraction < hitFraction && method_37908().method_17742(new class_3959(start, victim.method_5829().method_1005(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783() == class_239.class_240.field_1333) {
                hitFraction = fraction;
                hitPos = hit.get();
                hitVictim = victim;
            }
        }
        method_33574(hitPos);
        // Even when a victim was hit first, blockHit may still be set; either way damage and
        // shatter happen once and the tick ends.
        if (hitVictim != null || blockHit) {
            impactDamage(player, hitVictim);
            shatter(player);
            return;
        }
        // Without a hit, the boulder is removed if it leaves loaded chunks, the world border, or
        // drops 8 below the world bottom.
        if (!method_37908().method_22340(method_24515()) || !method_37908().method_8621().method_11952(method_24515()) || method_23318() < method_37908().method_31607() - 8) {
            method_31472();
            return;
        }
        // Gravity is added by hand at 0.045 per tick after the position update.
        method_18799(method_18798().method_1031(0, -0.045, 0));
    }

    void impactDamage(class_3222 player, class_1309 primary) {
        for (class_1309 victim : method_37908().method_8390(class_1309.class, new class_238(method_19538(), method_19538()).method_1014(IMPACT_RADIUS), v -> SeismicSlam.validVictim(player, v))) {
            double distance = victim.method_5829().method_1005().method_1022(method_19538());
            // The primary victim is always damaged; others must lie within IMPACT_RADIUS of the
            // boulder and have a clear line to it.
            if (victim != primary && (distance > IMPACT_RADIUS || method_37908().method_17742(new class_3959(method_19538(), victim.method_5829().method_1005(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783() != class_239.class_240.field_1333)) continue;
            // Splash damage falls linearly: at distance 3 it is 20 - 12 * .5 = 14, then times 1.5
            // is 21; the primary takes 30.
            float damage = victim == primary ? 20 : (float) (20 - 12 * Math.min(1, distance / IMPACT_RADIUS));
            if (victim.method_5643(player.method_48923().method_48802(player), damage * 1.5f)) {
                double free = 1 - victim.method_26825(class_5134.field_23718);
                // Horizontal push uses the same falloff, .5 + .8 * .5 = .9 at distance 3, scaled
                // by what the class_5134 attribute leaves free.
                class_243 push = victim.method_19538().method_1020(method_19538()).method_18805(1, 0, 1).method_1029().method_1021((.5 + .8 * (1 - Math.min(1, distance / IMPACT_RADIUS))) * free);
                victim.method_5762(push.field_1352, .28 * free, push.field_1350);
                victim.field_6037 = true;
                // A player victim is sent a class_2743 packet so their own side gets the new
                // velocity right away.
                if (victim instanceof class_3222 hurt) hurt.field_13987.method_14364(new class_2743(hurt));
            }
        }
    }

    /** Throws the captured blocks out as falling blocks; any without a free spot drops as an item. */
    void scatter(class_3222 player) {
        int[] state = palette();
        for (int i = 0; i < state.length; i++) {
            class_2680 block = class_2248.method_9531(state[i]);
            // Golden-angle spiral spreads the debris evenly around the impact point.
            double a = i * 2.3999632297;
            class_2338 at = class_2338.method_49638(method_19538().method_1031(Math.cos(a) * .6, 1, Math.sin(a) * .6));
            // Climbs at most five blocks looking for a spot where method_22347 holds.
            for (int up = 0; up < 5 && !method_37908().method_22347(at); up++) at = at.method_10084();
            if (method_37908().method_22347(at) && method_37908().method_22340(at)
                    && method_37908().method_8621().method_11952(at) && !player.field_13995.method_3785(player.method_51469(), at, player)) {
                class_1540 falling = class_1540.method_40005(method_37908(), at, block);
                // Debris speed cycles through .23 to .55 sideways and .38 to .68 upward by index
                // so pieces do not land together.
                double speed = .23 + (i % 5) * .08;
                falling.method_18800(Math.cos(a) * speed, .38 + (i % 4) * .10, Math.sin(a) * speed);
                falling.field_6007 = true;
                falling.getPersistentData().method_10556("HulkBoulderDebris", true);
                // The velocity packet is sent to watchers so debris starts moving with its launch
                // speed on arrival.
                player.method_51469().method_14178().method_18751(falling, new class_2743(falling));
            } else class_1264.method_5449(method_37908(), method_23317(), method_23318() + 1, method_23321(), new class_1799(block.method_26204()));
        }
    }

    void shatter(class_3222 player) {
        // Scatter runs first and removal last, so every step here reads the boulder's final
        // position.
        scatter(player);
        int[] state = palette();
        // Players within 112 of the impact in this dimension get the impact message; an empty
        // palette falls back to the field_10340 block id.
        Combat.NET.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(method_23317(), method_23318(), method_23321(), 112, method_37908().method_27983())),
                new BoulderThrow.Impact(player.method_5628(), method_23317(), method_23318(), method_23321(), state.length > 0 ? state[0] : class_2248.method_9507(class_2246.field_10340.method_9564()), HulkLife.greenMoveEffects(player)));
        class_2680 block = class_2248.method_9531(state.length > 0 ? state[0] : class_2248.method_9507(class_2246.field_10340.method_9564()));
        player.method_51469().method_14199(new class_2388(class_2398.field_11217, block), method_23317(), method_23318(), method_23321(), 65, .65, .65, .65, .18);
        player.method_51469().method_8396(null, method_24515(), TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 2, .75f);
        player.method_51469().method_8396(null, method_24515(), class_3417.field_15026, class_3419.field_15248, 2, .6f);
        method_31472();
    }
    @Override public void writeSpawnData(class_2540 buffer) {
        // Age is clamped to at least 0; a boulder not yet thrown sends -1, which readSpawnData
        // keeps as no release.
        buffer.method_10804((int) Math.max(0, age(0)));
        buffer.method_10804((int) releaseAge(0));
    }

    @Override public void readSpawnData(class_2540 buffer) {
        clientAge = buffer.method_10816();
        clientReleaseAge = buffer.method_10816();
        // Both reference ticks are set to the current field_6012 so the received ages count
        // forward from arrival.
        clientAgeTick = clientReleaseTick = field_6012;
    }

    @Override public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        // The first time RELEASE shows a throw on this side, release time starts at 0 from the
        // current tick.
        if (method_37908().field_9236 && RELEASE.equals(key) && flying() && clientReleaseAge < 0) {
            clientReleaseAge = 0;
            clientReleaseTick = field_6012;
        }
    }

    @Override public void method_5759(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        lerpTarget = new class_243(x, y, z);
        // The step count passed in is ignored; with lerpSteps 1 the next tick moves the whole way
        // to the target.
        lerpSteps = 1;
    }

    /**
     * Loading from a saved tag discards the boulder, and method_5652 writes nothing.
     */
    @Override
    protected void method_5749(class_2487 tag) { method_31472(); }

    @Override protected void method_5652(class_2487 tag) {}
    /**
     * The spawn packet comes from NetworkHooks, matching the IEntityAdditionalSpawnData methods
     * above that add the age fields.
     */
    @Override public class_2596<class_2602> method_18002() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public boolean method_5640(double distance) { return distance < 16384; }
}
