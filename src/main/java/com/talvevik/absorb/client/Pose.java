/*
 * Builds a pose for one player each frame from the state in AbsorbClient.Body and hands it to
 * PlayerAnimator through IAnimation. setupAnim clears every field, then picks one branch by the
 * body's move id and the move's age, or a landing or meld pose when no move runs. That branch
 * fills the pose triplets, lean, drop, weight and walkLegs. get3DTransform then reads those fields
 * for each model part, so setupAnim must run before it in a frame, and the two share all instance
 * state. isActive gates the layer on the body, the move age and the landing and meld state that
 * setupAnim also checks.
 */
package com.talvevik.absorb.client;

import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Moves;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Arrays;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/** PlayerAnimator layer that poses the player's body and limbs for the current move. */
final class Pose implements IAnimation {
    static final float PI = (float) Math.PI;
    /**
     * Each part constant is the offset of that part's x rotation in pose, and set writes offset,
     * offset+1 and offset+2. The five offsets 0, 3, 6, 9 and 12 therefore fill the 15 slots with
     * no overlap.
     */
    static final int RIGHT_ARM = 0;
    static final int LEFT_ARM = 3;
    static final int RIGHT_LEG = 6;
    static final int LEFT_LEG = 9;
    static final int HEAD = 12;

    /**
     * The player whose Body is looked up on every call, and whose position, yaw and pitch the aim
     * helpers read.
     */
    final class_1657 player;
    /** Rotation triplets per part, starting at RIGHT_ARM .. HEAD; NaN leaves the part untouched. */
    final float[] pose = new float[15];
    /**
     * Blend factor, normally from 0 to 1, that get3DTransform applies to every rotation and
     * offset. The zero set at each reset makes get3DTransform return its inputs unchanged.
     */
    float weight;
    /**
     * Body lean in radians. get3DTransform negates x and y on the body rotation and also subtracts
     * x and z from both legs.
     */
    float leanX;
    float leanY;
    float leanZ;
    /**
     * Downward body offset; get3DTransform scales it by weight and subtracts it from the body's y
     * position.
     */
    float drop;
    /**
     * Only move 2 sets this to true, which switches how get3DTransform treats the legs.
     */
    boolean walkLegs;

    Pose(class_1657 player) {
        this.player = player;
    }

    @Override
    public boolean isActive() {
        // The layer is active while a move runs (non-negative age at tickDelta 0), while the body
        // is melded, or for 14 ticks after landSince. A missing Body always makes it inactive.
        final AbsorbClient.Body body = AbsorbClient.body(this.player);
        return body != null && (AbsorbClient.moveAge(this.player, body, 0.0F) >= 0.0F
                || body.meld || this.player.method_37908().method_8510() - body.landSince < 14L);
    }

    /**
     * Overwrites all three angles together. setupAnim zeroes them first, so a branch that never
     * calls lean leaves the body upright.
     */
    void lean(final float x, final float y, final float z) {
        this.leanX = x;
        this.leanY = y;
        this.leanZ = z;
    }

    @Override
    public void setupAnim(final float tickDelta) {
        // Each frame starts blank. NaN in pose makes get3DTransform pass that part's incoming
        // rotation through, and zero weight turns the layer off, so a branch only has to set the
        // parts it moves.
        Arrays.fill(this.pose, Float.NaN);
        this.weight = 0.0F;
        this.drop = 0.0F;
        this.leanX = this.leanY = this.leanZ = 0.0F;
        this.walkLegs = false;
        final AbsorbClient.Body body = AbsorbClient.body(this.player);
        // Without a Body the fields stay reset, and get3DTransform returns every value untouched.
        if (body == null) {
            return;
        }
        // A negative age means no move is running. In that case the code skips to the landing and
        // meld poses after the switch.
        final float age = AbsorbClient.moveAge(this.player, body, tickDelta);
        // body0 is in degrees, because it is subtracted from the toDegrees aim yaws. pitch is
        // turned into radians so it can be added to arm angles.
        final float body0 = class_3532.method_17821(tickDelta, this.player.field_6220, this.player.field_6283);
        final float pitch = class_3532.method_16439(tickDelta, this.player.field_6004, this.player.method_36455()) * ((float) Math.PI / 180.0F);
        // t only supplies the phase of the small sine tremors, so its absolute value does not
        // matter.
        final float t = this.player.field_6012 + tickDelta;
        if (age >= 0.0F) {
            final float duration = Moves.duration(body.move);
            // Move 2 fades in over 6 ticks and every other move over 3. Moves 2 and 4 keep full
            // weight to the end, and the others fade out over their last 5 ticks. For example,
            // with a duration of 30 at age 27 the weight is smooth(9) times smooth(0.6), which
            // gives 1 times 0.648.
            this.weight = this.smooth(age / (body.move == 2 ? 6 : 3))
                    * ((body.move == 2 || body.move == 4) ? 1.0F
                            : this.smooth((duration - age) / 5.0F));
            // Each case is a move id. Parts a case leaves unset stay NaN and keep their normal
            // animation. Ids with no case reach default and pose nothing, though weight is still
            // set.
            switch (body.move) {
                case 0 -> {
                    // swing rises over ticks 0 to 7 and returns to zero between ticks 18 and 26;
                    // at age 22 it is smooth(0.5) = 0.5.
                    final float swing = this.smooth(age / 7.0F) * (1.0F - this.smooth((age - 18.0F) / 8.0F));
                    // d points from the player to body.point. pitchDown is positive when the point
                    // is below, and yawAim is the point's world yaw minus the body yaw, in
                    // radians. For a point level with the player, the raised arm's x reaches -π/2.
                    final class_243 d = body.point.method_1020(this.player.method_5836(tickDelta));
                    final float pitchDown = (float) -Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350));
                    final float yawAim = class_3532.method_15393((float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)) - body0) * ((float) Math.PI / 180.0F);
                    this.set(RIGHT_ARM, class_3532.method_16439(swing, 0.0F, -((float) Math.PI / 2.0F) - pitchDown), class_3532.method_16439(swing, 0.0F, yawAim), 0.0F);
                    // Forward lean only appears when pitchDown is above -0.3, so the max keeps an
                    // upward aim from leaning the body back.
                    this.lean(0.12F * swing * Math.max(0.0F, pitchDown + 0.3F), yawAim * 0.15F * swing, 0.0F);
                    // The guard arm trembles only between ticks 7 and 20.
                    final float guard = age > 7.0F && age < 20.0F ? class_3532.method_15374(t * 3.1F) * 0.04F : 0.0F;
                    this.set(LEFT_ARM, -0.2F + guard, 0.0F, -0.25F - guard);
                    this.set(HEAD, 0.2F * swing, 0.0F, 0.0F);
                }
                case 1 -> {
                    // Windup runs over ticks 0 to 10, the strike over ticks 10 to 14 and recovery
                    // over ticks 18 to 28. The (1 - recover) factors bring every leg, lean and
                    // drop term back to zero by tick 28.
                    final float windup = this.smooth(age / 10.0F);
                    final float strike = this.smooth((age - 10.0F) / 4.0F);
                    final float recover = this.smooth((age - 18.0F) / 10.0F);
                    this.set(LEFT_ARM, class_3532.method_16439(recover, class_3532.method_16439(strike, class_3532.method_16439(windup, 0.0F, -3.0F), -1.0F), 0.0F), class_3532.method_16439(windup, 0.0F, 0.35F) * (1.0F - strike), class_3532.method_16439(windup, -0.1F, -0.45F) * (1.0F - recover));
                    this.set(RIGHT_ARM, class_3532.method_16439(strike, -0.4F * windup, 0.35F) * (1.0F - recover), 0.0F, 0.35F * (1.0F - recover));
                    this.lean(class_3532.method_16439(strike, -0.12F * windup, 0.26F) * (1.0F - recover), class_3532.method_16439(strike, -0.3F * windup, 0.18F) * (1.0F - recover), 0.0F);
                    this.drop = 0.06F * strike * (1.0F - recover);
                    this.set(RIGHT_LEG, -0.35F * strike * (1.0F - recover), 0.0F, 0.12F * (1.0F - recover));
                    this.set(LEFT_LEG, 0.3F * strike * (1.0F - recover), 0.0F, -0.12F * (1.0F - recover));
                }
                case 2 -> {
                    // target is the whirl point minus the player position, and its yaw relative to
                    // the body steers the throwing arm, head and lean through cy and sy. walkLegs
                    // makes the small leg splay add to the walk cycle instead of replacing it.
                    final class_243 target = Moves.whirl(this.player.method_30950(tickDelta), body.moveYaw, age, Absorb.scale(this.player)).method_1020(this.player.method_30950(tickDelta));
                    final float targetYaw = class_3532.method_15393((float) Math.toDegrees(Math.atan2(-target.field_1352, target.field_1350)) - body0) * ((float) Math.PI / 180.0F);
                    final float throwT = this.smooth(age / 8.0F);
                    final float cy = class_3532.method_15362(targetYaw);
                    final float sy = class_3532.method_15374(targetYaw);
                    this.set(LEFT_ARM, class_3532.method_16439(throwT, -0.4F, -2.8F + 0.22F * cy), 0.0F, class_3532.method_16439(throwT, -0.2F, -0.22F + 0.2F * sy));
                    this.set(RIGHT_ARM, -0.25F * throwT, 0.0F, 0.55F * throwT);
                    this.lean(0.03F * throwT, 0.08F * sy * throwT, 0.0F);
                    this.set(HEAD, 0.0F, 0.25F * sy * throwT, 0.0F);
                    this.set(RIGHT_LEG, 0.0F, 0.0F, 0.1F * throwT);
                    this.set(LEFT_LEG, 0.0F, 0.0F, -0.1F * throwT);
                    this.walkLegs = true;
                }
                case 3 -> {
                    final float up = this.smooth(age / 4.0F);
                    // The slam starts at tick 7 and completes by tick 13, pulling the raised arm
                    // back down by up to 0.9 and cancelling the yaw lean.
                    final float slam = this.smooth((age - 7.0F) / 6.0F);
                    this.set(LEFT_ARM, class_3532.method_16439(up, 0.9F, -((float) Math.PI / 2.0F) - pitch) + slam * 0.9F, -0.15F, -0.1F);
                    this.lean(class_3532.method_16439(up, -0.08F, 0.14F) - slam * 0.2F, class_3532.method_16439(up, 0.3F, -0.22F) * (1.0F - slam), 0.0F);
                    this.set(RIGHT_ARM, class_3532.method_16439(up, -0.6F, 0.4F), 0.0F, 0.3F);
                    this.set(RIGHT_LEG, -0.3F * slam, 0.0F, 0.0F);
                    this.set(LEFT_LEG, 0.25F * slam, 0.0F, 0.0F);
                }
                case 4 -> {
                    // A non-negative wall picks the two-handed hang pose. Otherwise a slower
                    // 12-tick launch pose is used.
                    if (body.wall >= 0) {
                        final float grab = this.smooth(age / 6.0F);
                        final float hang = this.smooth((age - 4.0F) / 6.0F);
                        this.set(RIGHT_ARM, -1.45F * grab, 0.12F, 0.12F * grab);
                        this.set(LEFT_ARM, -1.45F * grab, -0.12F, -0.12F * grab);
                        this.lean(0.16F * hang, 0.0F, 0.0F);
                        this.set(HEAD, -0.1F * grab, 0.0F, 0.0F);
                        this.set(RIGHT_LEG, -0.25F * hang, 0.0F, 0.0F);
                        this.set(LEFT_LEG, 0.2F * hang, 0.0F, 0.0F);
                    } else {
                        final float launch = this.smooth(age / 12.0F);
                        this.set(RIGHT_ARM, -0.5F * launch, 0.0F, 0.55F * launch);
                        this.set(LEFT_ARM, -0.5F * launch, 0.0F, -0.55F * launch);
                        this.set(HEAD, -0.35F * launch, 0.0F, 0.0F);
                        this.lean(-0.06F * launch, 0.0F, 0.0F);
                        this.set(RIGHT_LEG, -0.15F * launch, 0.0F, 0.08F * launch);
                        this.set(LEFT_LEG, 0.1F * launch, 0.0F, -0.08F * launch);
                    }
                }
                case 5 -> {
                    // wl stays 1 until tick 6 and falls to 0 by tick 16, so every term of this
                    // pose fades together.
                    final float wl = 1.0F - this.smooth((age - 6.0F) / 10.0F);
                    this.set(RIGHT_ARM, -3.0F * wl, 0.0F, 0.35F * wl);
                    this.set(LEFT_ARM, -3.0F * wl, 0.0F, -0.35F * wl);
                    this.lean(-0.12F * wl, 0.0F, 0.0F);
                    this.set(RIGHT_LEG, 0.2F * wl, 0.0F, 0.1F * wl);
                    this.set(LEFT_LEG, -0.2F * wl, 0.0F, -0.1F * wl);
                    this.set(HEAD, -0.35F * wl, 0.0F, 0.0F);
                }
                case 6 -> {
                    final float bow = this.smooth(age / 10.0F);
                    final float vault = this.smooth((age - 10.0F) / 3.0F);
                    // The arm rail wobble runs only while bow is below 1, which is before tick 10,
                    // and it grows with bow.
                    final float rail = bow < 1.0F ? class_3532.method_15374(t * 4.0F) * 0.05F * bow : 0.0F;
                    this.set(RIGHT_ARM, class_3532.method_16439(vault, -1.2F * bow, -1.8F) + rail, class_3532.method_16439(vault, -0.6F * bow, 0.2F), class_3532.method_16439(vault, 0.5F * bow, 1.4F));
                    this.set(LEFT_ARM, class_3532.method_16439(vault, -1.2F * bow, -1.8F) - rail, class_3532.method_16439(vault, 0.6F * bow, -0.2F), class_3532.method_16439(vault, -0.5F * bow, -1.4F));
                    this.lean(class_3532.method_16439(vault, 0.14F * bow, -0.16F), 0.0F, 0.0F);
                    this.set(HEAD, class_3532.method_16439(vault, 0.3F * bow, -0.4F), 0.0F, 0.0F);
                    this.drop = 0.05F * bow * (1.0F - vault);
                }
                case 7 -> {
                    // beamSway is sin(min(1, age/22)·π). It is 0 at the start, 1 at tick 11 and 0
                    // again from tick 22 on.
                    final float beamSway = class_3532.method_15374(Math.min(1.0F, age / 22.0F) * (float) Math.PI);
                    this.set(RIGHT_ARM, -0.3F * beamSway, 0.0F, 0.5F * beamSway);
                    this.set(LEFT_ARM, -0.3F * beamSway, 0.0F, -0.5F * beamSway);
                    this.lean(-0.1F * beamSway, 0.0F, 0.0F);
                    this.set(HEAD, -0.3F * beamSway, 0.0F, 0.0F);
                }
                case 8 -> {
                    final float raise = this.smooth(age / 7.0F);
                    // brace rises over ticks 7 to 9. lift = raise·(1 - brace) therefore raises the
                    // right leg and then drops it as the brace lean and drop take over, until hold
                    // fades them over ticks 20 to 30.
                    final float brace = this.smooth((age - 8.0F + 1.0F) / 2.0F);
                    final float hold = this.smooth((age - 20.0F) / 10.0F);
                    final float lift = raise * (1.0F - brace);
                    final float spread = raise * (1.0F - hold);
                    this.set(RIGHT_LEG, -1.15F * lift, 0.0F, 0.06F * spread);
                    this.set(RIGHT_ARM, -0.15F * lift, 0.0F, 0.3F * spread);
                    this.set(LEFT_ARM, -0.15F * lift, 0.0F, -0.3F * spread);
                    this.lean(0.06F * brace * (1.0F - hold), 0.0F, 0.0F);
                    this.drop = 0.05F * brace * (1.0F - hold);
                }
                case 9 -> {
                    final float pull = this.smooth(age / 6.0F);
                    // drive switches the right arm to aim along pitch over ticks 6 to 8. settle
                    // then returns the arm and lean to rest over ticks 11 to 17.
                    final float drive = this.smooth((age - 7.0F + 1.0F) / 2.0F);
                    final float settle = this.smooth((age - 11.0F) / 6.0F);
                    this.set(RIGHT_ARM, class_3532.method_16439(drive, 0.55F * pull, -((float) Math.PI / 2.0F) - pitch) * (1.0F - settle), class_3532.method_16439(drive, 0.25F * pull, -0.1F) * (1.0F - settle), 0.1F * pull * (1.0F - drive));
                    this.set(LEFT_ARM, 0.0F, 0.0F, -0.15F * (1.0F - settle) * pull);
                    this.lean(0.0F, class_3532.method_16439(drive, 0.16F * pull, -0.12F) * (1.0F - settle), 0.0F);
                }
                case 10 -> {
                    final float spin = this.smooth(age / 4.0F) * (1.0F - this.smooth((age - 4.0F) / 3.0F));
                    final float ground = this.smooth((age - 4.0F) / 4.0F);
                    // floating is zero while the first coordinate minus the second is -0.05 or
                    // more. It is full when the difference is -0.75 or less, and it only counts
                    // once ground has risen after tick 4.
                    final float floating = ground * this.smooth((float) (-(this.player.method_23318() - this.player.field_6036) - 0.05) / 0.7F);
                    final float flatten = class_3532.method_16439(floating, -2.85F, -1.5F);
                    this.set(RIGHT_ARM, 0.7F * spin + ground * flatten, 0.0F, class_3532.method_16439(ground, 0.15F * spin, -0.18F));
                    this.set(LEFT_ARM, 0.7F * spin + ground * flatten, 0.0F, class_3532.method_16439(ground, -0.15F * spin, 0.18F));
                    this.lean(0.12F * spin + 0.14F * floating, 0.0F, 0.0F);
                    this.drop = 0.14F * spin;
                    this.set(HEAD, -0.25F * ground * (1.0F - floating) + 0.15F * floating, 0.0F, 0.0F);
                    this.set(RIGHT_LEG, -0.45F * spin + ground * class_3532.method_16439(floating, 0.35F, -0.15F), 0.0F, 0.06F * ground);
                    this.set(LEFT_LEG, 0.25F * spin + ground * class_3532.method_16439(floating, -0.4F, -0.25F), 0.0F, -0.06F * ground);
                }
                case 11 -> {
                    // The tremor grows from 30% to full strength over 50 ticks and is cut off
                    // between ticks 56 and 59. reach then swings the arms out over ticks 57 to 61.
                    final float tremble = (1.0F - this.smooth((age - 56.0F) / 3.0F)) * (0.3F + 0.7F * this.smooth(age / 50.0F)) * class_3532.method_15374(t * 2.6F) * 0.07F;
                    final float reach = this.smooth((age - 60.0F + 3.0F) / 4.0F);
                    this.set(HEAD, class_3532.method_16439(reach, 0.55F, -0.35F), 0.0F, 0.0F);
                    this.set(RIGHT_ARM, class_3532.method_16439(reach, -0.45F + tremble, -0.15F), 0.0F, class_3532.method_16439(reach, 0.22F + tremble, 1.25F));
                    this.set(LEFT_ARM, class_3532.method_16439(reach, -0.45F - tremble, -0.15F), 0.0F, class_3532.method_16439(reach, -0.22F - tremble, -1.25F));
                    this.set(RIGHT_LEG, 0.0F, 0.0F, 0.07F);
                    this.set(LEFT_LEG, 0.0F, 0.0F, -0.07F);
                }
                case 12 -> this.limbArm(body, age, t, body0, tickDelta);
                case 13 -> this.limbLegs(age, t);
                case 14 -> this.dual(body, age, t);
                case 15 -> this.charge(age, t);
                case 16 -> this.drain(body, age, t, body0, tickDelta);
                case 17 -> this.recall(age, t);
                // Move 18 eases the form pose in over 14 ticks, and move 19 eases it out over 12
                // ticks from full depth.
                case 18 -> this.form(body.mode, this.smooth(age / 14.0F), t);
                case 19 -> this.form(body.mode, 1.0F - this.smooth(age / 12.0F), t);
                case 20 -> this.titan(age, t);
                case 21 -> {
                    // Same half-sine shape as move 7 but stretched to 50 ticks, peaking at tick
                    // 25.
                    final float sway = class_3532.method_15374(Math.min(1.0F, age / 50.0F) * (float) Math.PI);
                    this.set(HEAD, 0.3F * sway, 0.0F, 0.0F);
                    this.set(RIGHT_ARM, -0.2F * sway, 0.0F, 0.25F * sway);
                    this.set(LEFT_ARM, -0.2F * sway, 0.0F, -0.25F * sway);
                    this.lean(0.1F * sway, 0.0F, 0.0F);
                    this.drop = 0.06F * sway;
                    this.set(RIGHT_LEG, -0.2F * sway, 0.0F, 0.1F * sway);
                    this.set(LEFT_LEG, 0.12F * sway, 0.0F, -0.1F * sway);
                }
                case 22 -> {
                    // shove reaches full strength within 3 ticks and decays over ticks 8 to 17.
                    final float shove = this.smooth(age / 3.0F) * (1.0F - this.smooth((age - 8.0F) / 9.0F));
                    this.set(RIGHT_ARM, -1.55F * shove, -0.08F * shove, 0.1F * shove);
                    this.set(LEFT_ARM, -1.4F * shove, 0.1F * shove, -0.12F * shove);
                    this.lean(0.22F * shove, 0.0F, 0.0F);
                    this.set(HEAD, -0.15F * shove, 0.0F, 0.0F);
                    this.set(RIGHT_LEG, -0.55F * shove, 0.0F, 0.0F);
                    this.set(LEFT_LEG, 0.45F * shove, 0.0F, 0.0F);
                }
                default -> {
                }
            }
            // A running move never falls through to the landing or meld poses.
            return;
        }
        // land counts ticks since landSince. The crouch holds full weight for 4 ticks and fades
        // out by tick 14; at land 9 the weight is 1 - smooth(0.5) = 0.5.
        final float land = this.player.method_37908().method_8510() - body.landSince + tickDelta;
        if (land >= 0.0F && land < 14.0F) {
            this.weight = 1.0F - this.smooth((land - 4.0F) / 10.0F);
            this.set(RIGHT_ARM, -1.05F, 0.0F, -0.12F);
            this.set(LEFT_ARM, -1.05F, 0.0F, 0.12F);
            this.lean(0.2F, 0.0F, 0.0F);
            this.drop = 0.12F;
            this.set(HEAD, -0.15F, 0.0F, 0.0F);
            this.set(RIGHT_LEG, -0.65F, 0.0F, 0.08F);
            this.set(LEFT_LEG, 0.4F, 0.0F, -0.08F);
            return;
        }
        // The meld pose applies only when no move runs and no landing is in progress, and it keeps
        // full weight.
        if (body.meld) {
            this.weight = 1.0F;
            this.set(RIGHT_ARM, -0.5F, 0.0F, 0.55F);
            this.set(LEFT_ARM, -0.5F, 0.0F, -0.55F);
            this.set(HEAD, -0.35F, 0.0F, 0.0F);
        }
    }

    /**
     * Maps age from start..end onto a smooth 0..1, holding 0 before start and 1 after end; for
     * example, ramp(12, 10, 14) = smooth(0.5) = 0.5. Every call here passes end greater than
     * start.
     */
    static float ramp(final float age, final float start, final float end) {
        return Pose.smooth((age - start) / (end - start));
    }

    /**
     * Aims like move 0, but yawAim is clamped to ±0.9 rad by the same helper smooth uses. The arm
     * raises over ticks 0 to 9, the other arm swings over ticks 3 to 11, and both turn into a grip
     * over ticks 17 to 23 that fades by tick 32.
     */
    void limbArm(final AbsorbClient.Body body, final float age, final float t, final float body0, final float tickDelta) {
        final class_243 d = body.point.method_1020(this.player.method_5836(tickDelta));
        final float pitchDown = (float) -Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350));
        final float yawAim = class_3532.method_15363(class_3532.method_15393((float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)) - body0) * ((float) Math.PI / 180.0F), -0.9F, 0.9F);
        final float raise = Pose.ramp(age, 0.0F, 9.0F) * (1.0F - Pose.ramp(age, 15.0F, 21.0F));
        final float swing = Pose.ramp(age, 3.0F, 11.0F) * (1.0F - Pose.ramp(age, 17.0F, 22.0F));
        final float grip = Pose.ramp(age, 17.0F, 23.0F) * (1.0F - Pose.ramp(age, 27.0F, 32.0F));
        final float tremble = age > 9.0F && age < 19.0F ? class_3532.method_15374(t * 3.3F) * 0.05F : 0.0F;
        this.set(RIGHT_ARM, class_3532.method_16439(raise, 0.0F, -((float) Math.PI / 2.0F) - pitchDown) + class_3532.method_16439(grip, 0.0F, -2.25F) + tremble, class_3532.method_16439(raise, 0.0F, yawAim) + grip * -0.2F, grip * 0.5F + tremble);
        this.set(LEFT_ARM, class_3532.method_16439(swing, -0.1F, -1.15F) - tremble, swing * 0.78F, class_3532.method_16439(grip, -0.08F, -0.18F));
        this.set(HEAD, 0.22F * raise * (1.0F - grip) - 0.18F * grip, -0.5F * grip + yawAim * 0.3F * raise, 0.0F);
        this.lean(0.08F * raise, yawAim * 0.12F * raise - 0.14F * grip, 0.0F);
        this.set(RIGHT_LEG, -0.12F * raise, 0.0F, 0.05F);
        this.set(LEFT_LEG, 0.1F * raise, 0.0F, -0.05F);
    }

    void limbLegs(final float age, final float t) {
        // The left kick lifts the right leg slot over ticks 0 to 8 and drops it by tick 10. kickR
        // then spreads both legs from tick 9 until ticks 22 to 30, with a small sine stride
        // between ticks 10 and 20.
        final float kickL = Pose.ramp(age, 0.0F, 8.0F) * (1.0F - Pose.ramp(age, 8.0F, 10.0F));
        final float kickR = Pose.ramp(age, 9.0F, 11.0F) * (1.0F - Pose.ramp(age, 22.0F, 30.0F));
        final float crouch = Pose.ramp(age, 0.0F, 6.0F) * (1.0F - Pose.ramp(age, 10.0F, 16.0F));
        final float stride = age > 10.0F && age < 20.0F ? class_3532.method_15374(t * 3.0F) * 0.03F : 0.0F;
        this.set(RIGHT_LEG, -1.25F * kickL, 0.0F, 0.18F * kickR + stride);
        this.set(LEFT_LEG, 0.0F, 0.0F, -0.18F * kickR - stride);
        this.set(RIGHT_ARM, -0.3F * crouch + 0.1F * kickR, 0.0F, 0.55F * crouch + 0.22F * kickR);
        this.set(LEFT_ARM, -0.3F * crouch + 0.1F * kickR, 0.0F, -0.55F * crouch - 0.22F * kickR);
        this.set(HEAD, 0.45F * kickR, 0.0F, 0.0F);
        this.lean(-0.06F * kickL + 0.08F * kickR, 0.0F, 0.0F);
        // The first drop term fades over ticks 14 to 22, leaving 0.02·kickR while kickR still
        // holds.
        this.drop = 0.07F * kickR * (1.0F - Pose.ramp(age, 14.0F, 22.0F)) + 0.02F * kickR;
    }

    void dual(final AbsorbClient.Body body, final float age, final float t) {
        // Mode 1 reverses the timing. a is 1 until tick 10 and falls to 0 by tick 14, while b
        // rises over ticks 0 to 10 and falls over ticks 10 to 14. Otherwise a rises over ticks 0
        // to 10 and b over ticks 10 to 14. At age 5, mode 1 gives a = 1 and b = 0.5, and other
        // modes give a = 0.5 and b = 0.
        final boolean leftFirst = body.mode == 1;
        final float arm0 = Pose.ramp(age, 0.0F, 10.0F);
        final float arm1 = Pose.ramp(age, 10.0F, 14.0F);
        final float release = Pose.ramp(age, 20.0F, 30.0F);
        final float a = leftFirst ? 1.0F - arm1 : arm0;
        final float b = leftFirst ? arm0 * (1.0F - Pose.ramp(age, 10.0F, 14.0F)) : arm1;
        final float f = 1.0F - release;
        // The spark tremor runs only while a is above 0.5 and b below 0.5. The factor f then
        // scales the whole pose to zero over ticks 20 to 30.
        final float spark = a > 0.5F && b < 0.5F ? class_3532.method_15374(t * 3.4F) * 0.04F : 0.0F;
        final float ax = class_3532.method_16439(b, -1.35F * a, -0.3F);
        final float ay = class_3532.method_16439(b, -0.72F * a, 0.2F);
        final float az = class_3532.method_16439(b, 0.05F, 1.25F);
        final float bx = class_3532.method_16439(b, -1.2F * a, -0.3F);
        final float by = class_3532.method_16439(b, 0.72F * a, -0.2F);
        final float bz = class_3532.method_16439(b, -0.05F, -1.25F);
        this.set(RIGHT_ARM, (ax + spark) * f, ay * f, az * f);
        this.set(LEFT_ARM, (bx - spark) * f, by * f, bz * f);
        this.set(HEAD, class_3532.method_16439(b, 0.32F * a, -0.3F) * f, 0.0F, 0.0F);
        this.lean(class_3532.method_16439(b, 0.1F * a, -0.1F) * f, 0.0F, 0.0F);
        this.drop = 0.04F * a * (1.0F - b) * f;
        this.set(RIGHT_LEG, 0.0F, 0.0F, 0.1F * b * f);
        this.set(LEFT_LEG, 0.0F, 0.0F, -0.1F * b * f);
    }

    void charge(final float age, final float t) {
        // The arms cock back over ticks 0 to 6 with a quiver, snap forward over ticks 6 to 9, and
        // end scales everything to zero over ticks 11 to 18.
        final float prep = Pose.ramp(age, 0.0F, 6.0F);
        final float snap = Pose.ramp(age, 6.0F, 9.0F);
        final float end = 1.0F - Pose.ramp(age, 11.0F, 18.0F);
        final float quiver = class_3532.method_15374(t * 2.4F) * 0.03F * prep * (1.0F - snap);
        this.set(RIGHT_ARM, class_3532.method_16439(snap, -1.05F * prep, 0.2F) * end + quiver, class_3532.method_16439(snap, -0.62F * prep, 0.0F) * end, class_3532.method_16439(snap, 0.0F, 0.3F) * end);
        this.set(LEFT_ARM, class_3532.method_16439(snap, -0.95F * prep, -0.15F) * end, class_3532.method_16439(snap, 0.6F * prep, 0.0F) * end, -0.12F * snap * end);
        this.set(HEAD, class_3532.method_16439(snap, 0.35F * prep, 0.15F) * end, -0.2F * snap * end, 0.0F);
        this.lean(class_3532.method_16439(snap, 0.08F * prep, 0.14F) * end, -0.1F * snap * end, 0.0F);
        this.drop = 0.05F * snap * end;
        this.set(RIGHT_LEG, -0.2F * snap * end, 0.0F, 0.05F * snap * end);
        this.set(LEFT_LEG, 0.15F * snap * end, 0.0F, -0.05F * snap * end);
    }

    void drain(final AbsorbClient.Body body, final float age, final float t, final float body0, final float tickDelta) {
        // Aims at body.point unless the entity returned for body.target is non-null, in which case
        // it aims at the centre of that entity's box. The yaw is clamped to ±0.9 rad as in
        // limbArm.
        class_243 d = body.point.method_1020(this.player.method_5836(tickDelta));
        final class_1297 e = this.player.method_37908().method_8469(body.target);
        if (e != null) {
            d = e.method_5829().method_1005().method_1020(this.player.method_5836(tickDelta));
        }
        final float pitchDown = (float) -Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350));
        final float yawAim = class_3532.method_15363(class_3532.method_15393((float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)) - body0) * ((float) Math.PI / 180.0F), -0.9F, 0.9F);
        final float grab = Pose.ramp(age, 0.0F, 3.0F);
        final float pull = Pose.ramp(age, 6.0F, 14.0F);
        final float fade = 1.0F - Pose.ramp(age, 16.0F, 22.0F);
        // The tremor runs before tick 14. pull moves the arm from the aim toward -0.75 over ticks
        // 6 to 14, and fade scales everything out over ticks 16 to 22.
        final float tremble = age < 14.0F ? class_3532.method_15374(t * 3.6F) * 0.05F * grab : 0.0F;
        this.set(RIGHT_ARM, (class_3532.method_16439(pull, -((float) Math.PI / 2.0F) - pitchDown, -0.75F) + tremble) * grab * fade, class_3532.method_16439(pull, yawAim, -0.3F) * grab * fade, 0.12F * pull * fade);
        this.set(LEFT_ARM, 0.35F * grab * fade, 0.0F, -0.22F * grab * fade);
        this.lean((-0.12F * grab - 0.04F * pull) * fade, yawAim * 0.15F * grab * fade, 0.0F);
        this.set(HEAD, (0.15F * grab - 0.25F * pull) * fade, yawAim * 0.3F * fade, 0.0F);
        this.set(RIGHT_LEG, -0.38F * grab * fade, 0.0F, 0.0F);
        this.set(LEFT_LEG, 0.32F * grab * fade, 0.0F, 0.0F);
    }

    void recall(final float age, final float t) {
        // The signal pose rises over ticks 0 to 7 and vibrates while summon is below half. summon
        // opens the arms wide over ticks 7 to 11, and fade ends the pose over ticks 13 to 22.
        final float signal = Pose.ramp(age, 0.0F, 7.0F);
        final float summon = Pose.ramp(age, 7.0F, 11.0F);
        final float fade = 1.0F - Pose.ramp(age, 13.0F, 22.0F);
        final float vibrate = signal > 0.3F && summon < 0.5F ? class_3532.method_15374(t * 3.8F) * 0.04F : 0.0F;
        this.set(RIGHT_ARM, class_3532.method_16439(summon, -1.2F * signal, -0.25F) * fade + vibrate, class_3532.method_16439(summon, -0.55F * signal, 0.1F) * fade, class_3532.method_16439(summon, 0.0F, 0.85F) * fade);
        this.set(LEFT_ARM, class_3532.method_16439(summon, -1.2F * signal, -0.25F) * fade - vibrate, class_3532.method_16439(summon, 0.55F * signal, -0.1F) * fade, class_3532.method_16439(summon, 0.0F, -0.85F) * fade);
        this.set(HEAD, class_3532.method_16439(summon, 0.45F * signal, -0.25F) * fade, 0.0F, 0.0F);
        this.lean(class_3532.method_16439(summon, 0.12F * signal, -0.1F) * fade, 0.0F, 0.0F);
        this.drop = class_3532.method_16439(summon, 0.05F * signal, 0.0F) * fade;
        this.set(RIGHT_LEG, 0.0F, 0.0F, 0.08F * summon * fade);
        this.set(LEFT_LEG, 0.0F, 0.0F, -0.08F * summon * fade);
    }

    /**
     * depth scales the whole pose, with 0 meaning none and 1 meaning full. Mode 1 uses a faster,
     * smaller sine beat with a tucked head and raised legs, and any other mode uses a slower,
     * wider one with the arms spread.
     */
    void form(final int mode, final float depth, final float t) {
        if (mode == 1) {
            final float beat = class_3532.method_15374(t * 0.9F) * 0.05F * depth;
            this.set(RIGHT_ARM, -0.25F * depth + beat, 0.0F, 0.7F * depth);
            this.set(LEFT_ARM, -0.25F * depth - beat, 0.0F, -0.7F * depth);
            this.set(HEAD, 0.6F * depth, 0.0F, 0.0F);
            this.lean(0.22F * depth, 0.0F, beat);
            this.set(RIGHT_LEG, -0.3F * depth, 0.0F, 0.35F * depth);
            this.set(LEFT_LEG, -0.3F * depth, 0.0F, -0.35F * depth);
        } else {
            final float beat = class_3532.method_15374(t * 0.4F) * 0.08F * depth;
            this.set(RIGHT_ARM, -0.35F * depth + beat, 0.0F, 1.25F * depth);
            this.set(LEFT_ARM, -0.35F * depth - beat, 0.0F, -1.25F * depth);
            this.set(HEAD, -0.45F * depth, 0.0F, 0.0F);
            this.lean(-0.1F * depth, 0.0F, beat * 0.5F);
            this.set(RIGHT_LEG, 0.15F * depth, 0.0F, 0.12F * depth);
            this.set(LEFT_LEG, -0.1F * depth, 0.0F, -0.12F * depth);
        }
    }

    void titan(final float age, final float t) {
        // The five phases run in sequence: inhale over ticks 0 to 9 (out 18 to 30), raise over 18
        // to 30 and strike over 28 to 38 (both out 52 to 57), crack over 52 to 57 (out 58 to 60),
        // and settle over 58 to 60 (out 66 to 78).
        final float inhale = Pose.ramp(age, 0.0F, 9.0F) * (1.0F - Pose.ramp(age, 18.0F, 30.0F));
        final float raise = Pose.ramp(age, 18.0F, 30.0F) * (1.0F - Pose.ramp(age, 52.0F, 57.0F));
        final float strike = Pose.ramp(age, 28.0F, 38.0F) * (1.0F - Pose.ramp(age, 52.0F, 57.0F));
        final float crack = Pose.ramp(age, 52.0F, 57.0F) * (1.0F - Pose.ramp(age, 58.0F, 60.0F));
        final float settle = Pose.ramp(age, 58.0F, 60.0F) * (1.0F - Pose.ramp(age, 66.0F, 78.0F));
        final float surge = age > 6.0F && age < 34.0F ? class_3532.method_15374(t * 2.8F) * 0.04F * inhale : 0.0F;
        final float ax = -0.62F * inhale + surge - 0.3F * raise - 2.95F * crack - 0.55F * settle;
        // The (1 - crack) factor removes the raise and strike spread while the crack swings the
        // arms, and az is negated for the left arm to mirror it.
        final float az = 0.18F * inhale + (0.45F * raise + 1.9F * strike) * (1.0F - crack) + 0.2F * crack + 0.22F * settle;
        this.set(RIGHT_ARM, ax, -0.1F * inhale, az);
        this.set(LEFT_ARM, ax - surge * 2.0F, 0.1F * inhale, -az);
        this.set(HEAD, -0.2F * inhale - 0.45F * strike + 0.25F * settle, 0.0F, 0.0F);
        this.lean(0.5F * inhale - 0.14F * strike - 0.08F * crack + 0.32F * settle, 0.0F, 0.0F);
        this.drop = 0.36F * inhale + 0.10F * settle;
        this.set(RIGHT_LEG, -1.0F * inhale - 0.2F * settle, 0.0F, 0.16F * (raise + strike + settle) * (1.0F - inhale));
        this.set(LEFT_LEG, 0.95F * inhale + 0.25F * settle, 0.0F, -0.16F * (raise + strike + settle) * (1.0F - inhale));
    }

    /**
     * part must be one of the five offsets; any other value writes into a neighbouring part or
     * past the array.
     */
    void set(final int part, final float x, final float y, final float z) {
        this.pose[part] = x;
        this.pose[part + 1] = y;
        this.pose[part + 2] = z;
    }

    /**
     * Clamps t to 0..1 and returns 3c² - 2c³, which is flat at both ends. smooth(0.25) = 0.15625
     * and smooth(0.5) = 0.5.
     */
    static float smooth(final float t) {
        final float c = class_3532.method_15363(t, 0.0F, 1.0F);
        return c * c * (3.0F - 2.0F * c);
    }

    @Override
    public Vec3f get3DTransform(final String part, final TransformType type, final float tickDelta, final Vec3f value) {
        // With zero or negative weight, every part and transform type is returned unchanged.
        if (this.weight <= 0.0F) {
            return value;
        }
        // The body gets the lean as an added rotation and drop as a lowered position, both scaled
        // by weight. Other transform types pass through.
        if (part.equals("body")) {
            if (type == TransformType.ROTATION) {
                return value.add(new Vec3f(-this.leanX * this.weight, -this.leanY * this.weight, this.leanZ * this.weight));
            }
            if (type == TransformType.POSITION) {
                return value.add(new Vec3f(0.0F, -this.drop * this.weight, 0.0F));
            }
            return value;
        }
        if (type != TransformType.ROTATION) {
            return value;
        }
        // Parts other than the five named ones keep their incoming rotation.
        final int o = switch (part) {
            case "rightArm" -> RIGHT_ARM;
            case "leftArm" -> LEFT_ARM;
            case "rightLeg" -> RIGHT_LEG;
            case "leftLeg" -> LEFT_LEG;
            case "head" -> HEAD;
            default -> -1;
        };
        if (o < 0) {
            return value;
        }
        final boolean leg = o == RIGHT_LEG || o == LEFT_LEG;
        // With walkLegs the leg pose is added on top of the walk cycle instead of replacing it.
        Vec3f out = Float.isNaN(this.pose[o]) ? value
                : this.walkLegs && leg
                ? value.add(new Vec3f(this.pose[o], this.pose[o + 1], this.pose[o + 2]).scale(this.weight))
                : value.scale(1.0F - this.weight).add(new Vec3f(this.pose[o], this.pose[o + 1], this.pose[o + 2]).scale(this.weight));
        // Both legs also get the negated x and z lean, even when their own pose slot is NaN.
        if (o == RIGHT_LEG || o == LEFT_LEG) {
            out = out.add(new Vec3f(-this.leanX * this.weight, 0.0F, -this.leanZ * this.weight));
        }
        return out;
    }
}
