/*
 * Runs a scripted helicopter as a server-side state machine: approach above the caller's hover
 * spot, descend, hover while General Ross is dropped, then depart and despawn. The server moves
 * the entity by setting its position each tick through steer rather than through physics. It
 * publishes state, the tick the state began, nose tilt and bank through tracked data. The client
 * interpolates position over three ticks after each server update, eases tilt and bank toward the
 * synced values, and then runs the replaceable clientTick hook. Any helicopter is removed after
 * 2400 ticks whatever its state.
 */
package com.talvevik.redhulk;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * An army helicopter that flies in over the caller, hovers, drops General Ross and leaves.
 * Client positions are interpolated over a few ticks between server updates.
 */
public class ArmyHelicopter extends class_1297 {

    public static final int APPROACH = 0, DESCEND = 1, HOVER = 2, DEPART = 3;

    public static final double HOVER_HEIGHT = 9, CRUISE = 0.95;

    /** Hover ticks before Ross jumps out. */
    public static final int DROP_AT = 34;
    /** Hover ticks before the helicopter departs. */
    public static final int LEAVE_AT = 110;
    public static final int DOOR_TIME = 18;

    /**
     * STATE_TICK stores the age at which STATE last changed, so clients can work out stateAge
     * without their own timer.
     */
    static final class_2940<Integer> STATE =
            class_2945.method_12791(ArmyHelicopter.class, class_2943.field_13327);
    static final class_2940<Integer> STATE_TICK =
            class_2945.method_12791(ArmyHelicopter.class, class_2943.field_13327);
    static final class_2940<Float> TILT =
            class_2945.method_12791(ArmyHelicopter.class, class_2943.field_13320);
    static final class_2940<Float> BANK =
            class_2945.method_12791(ArmyHelicopter.class, class_2943.field_13320);

    /**
     * The caller is stored as a UUID and resolved again each tick through caller(), so the code
     * tolerates the player going offline.
     */
    UUID caller;
    class_243 hover = class_243.field_1353;
    class_243 velocity = class_243.field_1353;
    class_243 leave = class_243.field_1353;
    /**
     * timer counts ticks within the current state and is reset by state(int). life counts every
     * server tick.
     */
    int state, timer, life;
    /**
     * These flags guard one-shot events: the drop, the hover radio line and the flyby sound.
     */
    boolean dropped, talked, flyby;

    public float tiltO, bankO, tilt, bank, rotor, rotorO, rotorSpeed;

    /**
     * Server position and yaw received on the client, approached over lerpSteps ticks.
     */
    double lerpX, lerpY, lerpZ;
    float lerpYaw;
    int lerpSteps;

    public ArmyHelicopter(class_1299<? extends ArmyHelicopter> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    void setup(class_3222 caller, class_243 from, class_243 hold) {
        this.caller = caller.method_5667();
        this.hover = hold;
        class_243 to = hold.method_1020(from);
        // atan2 of the offset, converted from radians to degrees, minus 90, gives the yaw facing
        // the hover spot. The start velocity is 0.57 per tick along that heading.
        float yaw = (float) (class_3532.method_15349(to.field_1350, to.field_1352) * 57.2957763671875) - 90;
        method_5808(from.field_1352, from.field_1351, from.field_1350, yaw, 0);
        velocity = class_243.method_1030(0, yaw).method_1021(0.57);
    }

    @Override
    protected void method_5693() {
        field_6011.method_12784(STATE, 0);
        field_6011.method_12784(STATE_TICK, 0);
        field_6011.method_12784(TILT, 0f);
        field_6011.method_12784(BANK, 0f);
    }

    public int state() {
        return field_6011.method_12789(STATE);
    }

    public int stateAge() {
        // Ticks spent in the current state. This is valid on both sides because both the age and
        // the start tick are available there.
        return field_6012 - field_6011.method_12789(STATE_TICK);
    }

    void state(int s) {
        // Resetting timer here makes each phase's thresholds count from its own start.
        state = s;
        timer = 0;
        field_6011.method_12778(STATE, s);
        field_6011.method_12778(STATE_TICK, field_6012);
    }

    class_3222 caller() {
        // Returns null on the client or when the player is not online. Every use in tick checks
        // for null.
        return caller != null && method_37908() instanceof class_3218 server
                ? server.method_8503().method_3760().method_14602(caller) : null;
    }

    /** A local-space offset in the airframe's frame, as a world position. */
    public class_243 local(class_243 offset) {
        // Rotates the offset about the vertical axis by yaw. For example, at yaw 90, (1, 0, 0)
        // becomes (0, 0, 1) relative to the helicopter.
        float r = method_36454() * 0.017453292F;
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        return method_19538().method_1031(offset.field_1352 * cos - offset.field_1350 * sin, offset.field_1351,
                offset.field_1352 * sin + offset.field_1350 * cos);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236) {
            if (lerpSteps > 0) {
                // Moves 1/steps of the remaining distance each tick. With 3 steps that is a third,
                // then half of the rest, then all of it, so the server position is reached
                // exactly.
                double t = 1.0 / lerpSteps;
                method_5814(method_23317() + (lerpX - method_23317()) * t,
                        method_23318() + (lerpY - method_23318()) * t,
                        method_23321() + (lerpZ - method_23321()) * t);
                method_36456(method_36454() + class_3532.method_15393(lerpYaw - method_36454()) * (float) t);
                lerpSteps--;
            }
            // The previous values are kept before easing 15% per tick toward the synced tilt and
            // bank.
            tiltO = tilt;
            bankO = bank;
            tilt = class_3532.method_16439(0.15f, tilt, field_6011.method_12789(TILT));
            bank = class_3532.method_16439(0.15f, bank, field_6011.method_12789(BANK));
            clientTick.accept(this);
            return;
        }

        life++;
        timer++;
        class_3218 level = (class_3218) method_37908();
        class_3222 caller = caller();

        if (life > 2400) {
            method_31472();
            return;
        }

        switch (state) {
            case APPROACH -> {
                // Fly to a point 16 blocks above the hover spot.
                class_243 point = hover.method_1031(0, 16, 0);
                class_243 to = point.method_1020(method_19538());
                double flat = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
                // Speed grows with horizontal distance and is capped at CRUISE. For example, 20
                // blocks gives 0.78, and 26 blocks or more gives 0.95.
                steer(to, Math.min(CRUISE, 0.18 + flat * 0.03), 0.08);
                // Hands over to DESCEND once within 5 blocks horizontally and 3 vertically of the
                // point.
                if (flat < 5 && Math.abs(to.field_1351) < 3) state(DESCEND);
                if (timer == 40 && caller != null)
                    RossCall.radio(caller, "Black Hawk inbound. Clear the area.");
                // Flyby sound plays once, within 46 blocks horizontally.
                if (!flyby && flat < 46) {
                    flyby = true;
                    level.method_43128(null, method_23317(), method_23318(), method_23321(), RossCall.FLYBY.get(),
                            class_3419.field_15254, 3f, 1f);
                }
            }
            case DESCEND -> {
                class_243 to = hover.method_1020(method_19538());
                // Slows as the spot nears, for example 0.16 per tick at 2 blocks. steer skips its
                // own yaw turn in this state, so faceSide controls the heading.
                steer(to, Math.min(0.35, to.method_1033() * 0.08), 0.12);
                if (caller != null) faceSide(caller);
                // The 140-tick limit ends the descent even if the hover spot is never reached.
                if (to.method_1033() < 0.35 || timer > 140) {
                    velocity = class_243.field_1353;
                    state(HOVER);
                }
            }
            case HOVER -> {
                // Hold over the hover spot with a slight bob, turning side-on to the caller.
                class_243 hold = hover.method_1020(method_19538());
                // A damped spring: 70% of the last velocity is kept and 5% of the offset to the
                // hover spot is added, so drift settles back to the spot.
                velocity = velocity.method_1021(0.7).method_1019(hold.method_1021(0.05));
                double bob = Math.sin(field_6012 * 0.07) * 0.015;
                method_33574(method_19538().method_1019(velocity).method_1031(0, bob, 0));
                if (caller != null) faceSide(caller);
                field_6011.method_12778(TILT, class_3532.method_16439(0.1f, field_6011.method_12789(TILT), 0f));
                field_6011.method_12778(BANK, class_3532.method_16439(0.1f, field_6011.method_12789(BANK), 0f));

                if (timer == 8 && !talked && caller != null) {
                    talked = true;
                    RossCall.radio(caller, "Hold it steady. I'm going down there myself.");
                }
                // Drop at 34 and departure at 110 both count from the HOVER start, because
                // state(HOVER) reset timer.
                if (timer == DROP_AT && !dropped) drop(level, caller);
                if (timer >= LEAVE_AT) {
                    // Picks a random horizontal heading to leave on.
                    double a = field_5974.method_43058() * Math.PI * 2;
                    leave = new class_243(Math.cos(a), 0, Math.sin(a));
                    state(DEPART);
                }
            }
            case DEPART -> {
                // steer normalizes this vector, so it acts as a direction: a steep climb for 40
                // ticks, then a shallower one.
                class_243 target = leave.method_1021(60).method_1031(0, timer < 40 ? 18 : 8, 0);
                // Speed ramps by 0.02 per tick from 0.1 and reaches the 1.25 cap at about tick 58.
                steer(target, Math.min(1.25, 0.1 + timer * 0.02), 0.05);
                if (timer > 260) method_31472();
            }
        }
    }

    void steer(class_243 target, double maxSpeed, double accel) {
        // The target is a relative vector. A near-zero target gives zero desired velocity instead
        // of normalizing a zero vector. Velocity moves only a fraction accel of the way toward the
        // desired value each tick, which smooths the acceleration.
        class_243 want = target.method_1027() < 1.0E-6 ? class_243.field_1353
                : target.method_1029().method_1021(maxSpeed);
        velocity = velocity.method_35590(want, accel);
        method_33574(method_19538().method_1019(velocity));

        double flatSpeed = Math.sqrt(velocity.field_1352 * velocity.field_1352
                + velocity.field_1350 * velocity.field_1350);
        // Yaw turns at most 4 degrees per tick toward the direction of travel. Bank leans into the
        // turn at -1.2 times the remaining turn, clamped to ±22 degrees.
        if (flatSpeed > 0.08 && state != DESCEND) {
            float want2 = (float) (class_3532.method_15349(velocity.field_1350, velocity.field_1352)
                    * 57.2957763671875) - 90;
            float turn = class_3532.method_15393(want2 - method_36454());
            method_36456(method_36454() + class_3532.method_15363(turn, -4, 4));
            field_6011.method_12778(BANK, class_3532.method_16439(0.1f, field_6011.method_12789(BANK),
                    class_3532.method_15363(-turn * 1.2f, -22, 22)));
        } else {
            field_6011.method_12778(BANK, class_3532.method_16439(0.08f, field_6011.method_12789(BANK), 0f));
        }

        // Nose tilt follows forward speed.
        class_243 ahead = class_243.method_1030(0, method_36454());
        // Forward speed along the heading times 14 gives the nose tilt, clamped to -8..14. For
        // example, 0.5 per tick gives 7 degrees.
        float along = (float) (velocity.field_1352 * ahead.field_1352 + velocity.field_1350 * ahead.field_1350);
        field_6011.method_12778(TILT, class_3532.method_16439(0.08F, field_6011.method_12789(TILT),
                class_3532.method_15363(along * 14, -8, 14)));
    }

    void faceSide(class_3222 caller) {
        class_243 to = caller.method_19538().method_1020(method_19538());
        // Subtracting 90 and then adding 90 leaves the plain bearing to the caller. The heading is
        // therefore 90 degrees off the nose-toward-caller heading, which puts the helicopter
        // side-on. Turning is capped at 2.5 degrees per tick.
        float want = (float) (class_3532.method_15349(to.field_1350, to.field_1352) * 57.2957763671875) - 90 + 90;
        float turn = class_3532.method_15393(want - method_36454());
        method_36456(method_36454() + class_3532.method_15363(turn, -2.5F, 2.5F));
    }

    void drop(class_3218 level, class_3222 caller) {
        dropped = true;
        GeneralRoss ross = new GeneralRoss(RossCall.ROSS.get(), level);
        class_243 door = local(DOOR_EXIT);
        ross.method_5808(door.field_1352, door.field_1351, door.field_1350, method_36454() - 90, 0);
        // Ross is pushed along the local x axis, from the door toward a point one block further
        // out, at 0.28 per tick with 0.12 of upward lift.
        ross.method_18799(local(DOOR_EXIT.method_1031(1, 0, 0)).method_1020(door).method_1029().method_1021(0.28)
                .method_1031(0, 0.12, 0));
        ross.caller = this.caller;
        level.method_8649(ross);
    }

    /** Door exit point in the airframe's local space. */
    public static final class_243 DOOR_EXIT = new class_243(1.05, 0.6, 0.30625);

    /**
     * Client-side hook run each client tick after interpolation. The default does nothing.
     */
    public static Consumer<ArmyHelicopter> clientTick = copter -> {};

    @Override
    public void method_5759(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYaw = yRot;
        // Ignores the given step count and always interpolates over 3 ticks.
        lerpSteps = 3;
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5640(double distance) {
        // The argument is compared with 300 squared, so the helicopter renders out to 300 blocks.
        return distance < 300 * 300;
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    public double groundBelow() {
        // Heightmap height at the block column under the helicopter, with coordinates floored so
        // negative positions round down.
        return method_37908().method_8624(
                class_2902.class_2903.field_13197,
                (int) Math.floor(method_23317()), (int) Math.floor(method_23321()));
    }
}
