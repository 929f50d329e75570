/*
 * Builds a procedural skeleton pose for players that Size.active reports as active, on the client
 * only. tick() runs once per client tick at the END phase. It estimates each player's motion from
 * position deltas and eases a set of 0..1 weights (walk, run, air, fall, land, crouch, water,
 * swim, dive) plus gait and stroke phases. It stores each weight with its previous-tick copy in a
 * per-player State. pose() interpolates those pairs by partialTick and stacks layers onto one
 * Pose: gait, airborne, landing, crouch, swimming, the method_5765 leg override, combat, ability,
 * item use, foot planting and head. fov() separately scales the FOV modifier for active players.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.juggernaut.Size;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ComputeFovModifierEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_638;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class JuggernautAnim {
    private JuggernautAnim() {}

    static final float TAU = (float) Math.PI * 2.0F;
    /**
     * Segment lengths for the foot-planting step in pose(); THIGH plus SHIN is 16, the height that
     * step treats as a fully straight leg.
     */
    static final float THIGH = 6.8F;
    static final float SHIN = 9.2F;
    /**
     * Horizontal distance per full gait cycle: tick() divides speed by this, blending from
     * WALK_STRIDE toward RUN_STRIDE (or 5.06 while flying) by the run weight.
     */
    static final float WALK_STRIDE = 2.6F;
    static final float RUN_STRIDE = 4.4F;
    /**
     * Radian limits for how far the head turns on its own and how much of the leftover turn the
     * torso absorbs as twist.
     */
    static final float HEAD_TURN = 0.42F;
    static final float TWIST = 0.38F;

    /**
     * Weak keys let entries go once a player object is no longer referenced elsewhere; tick() also
     * removes inactive players and clears the map when there is no level.
     */
    static final Map<class_1657, State> STATES = new WeakHashMap<>();

    /**
     * Five normalized times from 0 to 1 for each attack; combat() pairs each table with five
     * values per channel through k().
     */
    static final float[] JAB_T = {0F, 0.26F, 0.42F, 0.62F, 1F};
    static final float[] HAMMER_T = {0F, 0.40F, 0.52F, 0.70F, 1F};
    static final float[] UPPER_T = {0F, 0.32F, 0.48F, 0.66F, 1F};
    static final float[] RAM_T = {0F, 0.20F, 0.45F, 0.72F, 1F};

    /**
     * Two-element arrays hold the two sides; layers mirror side 1 by multiplying by dir = -1.
     * rootY and rootZ are body offsets, the rest are angles.
     */
    public static final class Pose {
        public float rootY;
        public float rootZ;
        public float pitch;
        public float yaw;
        public float roll;
        public float twist;
        public float headYaw;
        public float headPitch;
        public final float[] armX = new float[2];
        public final float[] armY = new float[2];
        public final float[] armZ = new float[2];
        public final float[] elbow = new float[2];
        public final float[] legX = new float[2];
        public final float[] legZ = new float[2];
        public final float[] knee = new float[2];
    }

    /**
     * Smoothstep on the input bounded to 0..1: 0.25 gives 0.0625*2.5 = 0.15625 and 0.5 gives 0.5,
     * so changes ease in and out at the ends.
     */
    static float smooth(float value) {
        float t = class_3532.method_15363(value, 0F, 1F);
        return t * t * (3F - 2F * t);
    }

    @SubscribeEvent
    public static void fov(ComputeFovModifierEvent event) {
        class_1657 player = event.getPlayer();
        if (Size.active(player)) {
            event.setNewFovModifier(1F + (event.getNewFovModifier() - 1F) * 0.45F);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick; without the phase check each weight would step twice.
        if (event.phase != TickEvent.Phase.END) return;
        class_638 level = class_310.method_1551().field_1687;
        // With no level, all stored states are dropped so stale positions cannot produce a huge
        // velocity later.
        if (level == null) {
            STATES.clear();
            return;
        }
        for (class_1657 player : level.method_18456()) {
            // Removing inactive players resets their state, so reactivating starts again from init
            // = false.
            if (!Size.active(player)) {
                STATES.remove(player);
                continue;
            }
            State state = STATES.computeIfAbsent(player, p -> new State());
            // Snapshot every animated value before updating; pose() interpolates between the
            // snapshot and the new value by partialTick.
            state.prevPhase = state.phase;
            state.prevWalk = state.walk;
            state.prevRun = state.run;
            state.prevAir = state.air;
            state.prevFall = state.fall;
            state.prevLand = state.land;
            state.prevCrouch = state.crouch;
            state.prevWater = state.water;
            state.prevSwim = state.swim;
            state.prevDive = state.dive;
            state.prevStroke = state.stroke;
            state.prevHeadLock = state.headLock;

            // headLock rises toward 1 while a move or attack is running and falls back more slowly
            // afterwards; pose() uses 1 - headLock to suppress free head turning.
            boolean busy = JuggernautMovesClient.busy(player)
                    || JuggernautCombatClient.attack(player, 0F) != null;
            state.headLock = class_3532.method_15348(state.headLock, busy ? 1F : 0F, busy ? 0.5F : 0.2F);

            // On the first tick init is false, so velocity is zero instead of a delta from the
            // origin.
            double vx = state.init ? player.method_23317() - state.x : 0D;
            double vz = state.init ? player.method_23321() - state.z : 0D;
            double vy = state.init ? player.method_23318() - state.y : 0D;
            // Horizontal speed is capped at 1.2, so the 1.1 test below catches anything near the
            // cap.
            float hSpeed = (float) Math.min(Math.hypot(vx, vz), 1.2D);
            // Teleports and other large jumps reset the motion estimate
            if (Math.abs(vy) > 4.0D || hSpeed > 1.1F) {
                hSpeed = 0F;
                vy = 0D;
            }
            // method_5765 counts as grounded here, which also keeps it out of the airborne and
            // landing logic.
            boolean onGround = player.method_24828() || player.method_5765();
            boolean flying = JuggernautMovesClient.on(player, 1);
            // Sprinting needs real motion, above 0.12 per tick, so the run weight doesn't rise
            // while standing still.
            boolean sprinting = (player.method_5624() || flying) && hSpeed > 0.12F;

            state.speed = class_3532.method_16439(0.35F, state.speed, hSpeed);
            // On the ground walk targets speed/0.20 bounded to 0..1, so speed 0.1 gives 0.5. In
            // the air the target is 90% of the current walk, so it decays each tick.
            float groundMove = onGround
                    ? class_3532.method_15363(state.speed / 0.20F, 0F, 1F)
                    : state.walk * 0.9F;
            state.walk = class_3532.method_16439(0.20F, state.walk, groundMove);
            state.run = class_3532.method_16439(0.12F, state.run, sprinting ? 1F : 0F);

            // A larger cycle slows the phase for the same speed: at speed 0.26 and cycle 2.6 the
            // phase gains 0.628 rad, one full cycle per 10 ticks.
            float cycle = class_3532.method_16439(state.run, WALK_STRIDE, flying ? 5.06F : RUN_STRIDE);
            if (onGround) {
                // The floor of walk*0.02 keeps the legs finishing their swing while speed drops to
                // zero.
                float pace = Math.max(state.speed, state.walk * 0.02F);
                state.phase += TAU * pace / cycle;
            }
            // Wrap by whole cycles to keep float precision
            if (state.phase > 4000F) {
                state.phase -= 600F * TAU;
                state.prevPhase -= 600F * TAU;
            }

            // Submerged counts when method_5681 is true, or when airborne and either method_5816
            // is true or the fluid 0.7 below the player's y is tagged water.
            boolean submerged = !player.method_5765()
                    && (player.method_5681() || (!onGround && (player.method_5816()
                            || player.method_37908().method_8316(class_2338.method_49637(
                                    player.method_23317(), player.method_23318() - 0.7D, player.method_23321()))
                                    .method_15767(class_3486.field_15517))));
            state.air = class_3532.method_16439(0.3F, state.air, !onGround && !submerged ? 1F : 0F);
            // The fall weight targets 1 only while airborne and descending faster than 0.35 per
            // tick.
            state.fall = class_3532.method_16439(0.2F, state.fall, !onGround && vy < -0.35D ? 1F : 0F);
            // A landing fires on the first grounded tick after more than 3 airborne ticks, so
            // short hops don't trigger it.
            if (onGround && !state.ground && state.airTicks > 3) {
                state.land = 1F;
                // Strength comes from the last airborne vertical velocity, bounded to 0.35..1.2:
                // vy = -0.6 gives 0.75 + 0.35 = 1.1, and vy = -1.0 gives 1.6, held at 1.2.
                state.landPower = class_3532.method_15363(-state.prevSpeed / 0.8F + 0.35F, 0.35F, 1.2F);
            } else {
                // Decays by 0.11 per tick, so a landing reaches zero on the tenth tick after it
                // fires.
                state.land = Math.max(0F, state.land - 0.11F);
            }
            // prevSpeed stores the vertical velocity, not horizontal speed; the landing check
            // reads it on the next tick.
            state.prevSpeed = (float) vy;
            state.airTicks = onGround || submerged ? 0 : state.airTicks + 1;
            state.crouch = class_3532.method_16439(0.3F, state.crouch, player.method_18276() ? 1F : 0F);

            state.water = class_3532.method_16439(0.18F, state.water, submerged ? 1F : 0F);
            state.swim = class_3532.method_16439(0.15F, state.swim,
                    submerged && (state.speed > 0.04F || player.method_5681()) ? 1F : 0F);
            state.dive = class_3532.method_16439(0.2F, state.dive, submerged && player.method_5681() ? 1F : 0F);
            if (state.water > 0.001F) {
                // The stroke advances 0.10 to 0.26 per tick, faster when swimming and moving; it
                // only advances once water has any weight.
                state.stroke += 0.10F + 0.06F * state.swim + Math.min(0.10F, state.speed * 0.45F);
            }
            if (state.stroke > 4000F) {
                state.stroke -= 600F * TAU;
                state.prevStroke -= 600F * TAU;
            }

            // ground defaults to true in State, so the very first tick can't register a landing.
            state.ground = onGround;
            state.x = player.method_23317();
            state.y = player.method_23318();
            state.z = player.method_23321();
            state.init = true;
        }
    }

    /**
     * Returns "none" when the player has no state, otherwise the main weights formatted to fixed
     * decimals.
     */
    public static String debug(class_1657 player) {
        State s = STATES.get(player);
        if (s == null) return "none";
        return String.format(
                "ph=%.3f walk=%.3f run=%.3f air=%.3f fall=%.3f land=%.3f ground=%s y=%.4f water=%.2f swim=%.2f dive=%.2f",
                s.phase, s.walk, s.run, s.air, s.fall, s.land, s.ground, s.y, s.water, s.swim, s.dive);
    }

    /**
     * Builds a new Pose each call. With no state every weight is zero and only idle, combat,
     * ability, item and head layers act. Layers run in a fixed order and each later one overwrites
     * or adds to the earlier ones. Foot planting reads the final leg angles, so it must come after
     * every leg-changing layer. model may be null, which only skips the item-use layer.
     */
    public static Pose pose(class_1657 player, class_591<?> model,
            float partialTick) {
        State s = STATES.get(player);
        Pose pose = new Pose();

        float phase = s == null ? 0F : class_3532.method_16439(partialTick, s.prevPhase, s.phase);
        float walk = s == null ? 0F : class_3532.method_16439(partialTick, s.prevWalk, s.walk);
        // Run is multiplied by walk so running fades out as walking stops.
        float run = s == null ? 0F : class_3532.method_16439(partialTick, s.prevRun, s.run) * walk;
        float air = s == null ? 0F : class_3532.method_16439(partialTick, s.prevAir, s.air);
        float fall = s == null ? 0F : class_3532.method_16439(partialTick, s.prevFall, s.fall);
        // The landing curve is eased with smooth() and scaled by landPower, so peak strength
        // ranges 0.35..1.2.
        float land = s == null ? 0F : smooth(class_3532.method_16439(partialTick, s.prevLand, s.land))
                * s.landPower;
        float crouch = s == null ? 0F : class_3532.method_16439(partialTick, s.prevCrouch, s.crouch);
        // A slow sine on player.field_6012 plus partialTick; its period is about 2π/0.07 ≈ 90
        // ticks.
        float idle = class_3532.method_15374((player.field_6012 + partialTick) * 0.07F);

        {
            // stride weights the walking gait and bound the running gait; at full run stride is
            // zero.
            float stride = walk * (1F - run);
            float bound = run;
            float s0 = class_3532.method_15374(phase);
            float c0 = class_3532.method_15362(phase);
            float legAmp = 0.42F * stride + 0.80F * bound;
            float kneeAmp = 0.75F * stride + 1.45F * bound;
            float armAmp = 0.38F * stride + 0.95F * bound;
            float s15 = class_3532.method_15374(phase - 0.28F);
            for (int i = 0; i < 2; i++) {
                float dir = i == 0 ? 1F : -1F;
                // Side 1 uses the negated sine and cosine, half a cycle apart, so the legs
                // alternate.
                float a = i == 0 ? s0 : -s0;
                float c = i == 0 ? c0 : -c0;
                float armPhase = i == 0 ? s15 : -s15;
                pose.legX[i] = -legAmp * a;
                // flex spans 0..1 from the cosine; squaring the eased value keeps the knee
                // straight for most of the cycle and bends it sharply near flex = 1.
                float flex = 0.5F + 0.5F * c;
                pose.knee[i] = 0.10F + 0.12F * stride + 0.30F * bound
                        + kneeAmp * smooth(flex) * smooth(flex);
                pose.legZ[i] = dir * (0.07F - 0.02F * bound);
                // The arm swing uses the phase delayed by 0.28 rad, so arms trail the legs.
                pose.armX[i] = armAmp * armPhase - 0.25F * bound;
                pose.armZ[i] = dir * (0.16F + 0.03F * idle * (1F - walk) + 0.05F * stride - 0.06F * bound);
                pose.armY[i] = 0F;
                pose.elbow[i] = -(0.28F + 0.02F * idle + 0.20F * stride + 1.05F * bound)
                        - 0.35F * bound * smooth(-armPhase) - 0.15F * stride * smooth(-armPhase);
            }
            pose.pitch = 0.03F + 0.015F * idle * (1F - walk)
                    + 0.04F * stride + 0.48F * bound + 0.04F * bound * class_3532.method_15362(2F * phase);
            pose.yaw = (0.07F * stride + 0.13F * bound) * s0;
            pose.roll = (0.06F * stride + 0.03F * bound) * c0;
            // The vertical bob runs at twice the gait phase, one dip per footstep.
            pose.rootY = (0.40F * stride + 1.20F * bound) * -class_3532.method_15362(2F * (phase - 0.30F))
                    + 0.25F * idle * (1F - walk);
            pose.rootZ = -0.8F * bound;
        }
        // Leg targets differ by side, side 0 tucked and side 1 extended, and ease toward a less
        // tucked shape as fall rises.
        if (air > 0.001F) {
            float rise = air * (1F - fall);
            float fallA = air * fall;
            for (int i = 0; i < 2; i++) {
                float dir = i == 0 ? 1F : -1F;
                pose.legX[i] = class_3532.method_16439(air, pose.legX[i], i == 0
                        ? -0.75F + 0.55F * fall : -0.20F + 0.10F * fall);
                pose.knee[i] = class_3532.method_16439(air, pose.knee[i], i == 0
                        ? 1.25F - 0.85F * fall : 0.55F - 0.25F * fall);
                pose.legZ[i] = class_3532.method_16439(air, pose.legZ[i], dir * (0.12F + 0.08F * fall));
                // Dividing rise by air leaves 1 - fall, because the outer blend already weights by
                // air; the max guard avoids dividing by zero.
                pose.armX[i] = class_3532.method_16439(air, pose.armX[i], -0.55F * rise / Math.max(air, 0.001F)
                        - 0.25F * fall);
                pose.armZ[i] = class_3532.method_16439(air, pose.armZ[i], dir * (0.55F + 0.55F * fall));
                pose.elbow[i] = class_3532.method_16439(air, pose.elbow[i], -0.75F + 0.35F * fall);
            }
            pose.pitch = class_3532.method_16439(air, pose.pitch, 0.22F - 0.14F * fall);
            pose.yaw *= 1F - air;
            pose.roll *= 1F - air;
            pose.rootY = class_3532.method_16439(air, pose.rootY, -0.5F * rise);
        }
        // Landing adds on top of the gait and air layers instead of blending, so it stacks with
        // crouch.
        if (land > 0.001F) {
            for (int i = 0; i < 2; i++) {
                float dir = i == 0 ? 1F : -1F;
                pose.legX[i] -= 0.55F * land;
                pose.knee[i] += 1.10F * land;
                pose.legZ[i] += dir * 0.10F * land;
                pose.armZ[i] += dir * 0.35F * land;
                pose.armX[i] -= 0.20F * land;
                pose.elbow[i] -= 0.35F * land;
            }
            pose.pitch += 0.38F * land;
        }
        if (crouch > 0.001F) {
            for (int i = 0; i < 2; i++) {
                pose.legX[i] -= 0.75F * crouch;
                pose.knee[i] += 1.25F * crouch;
                pose.armX[i] -= 0.35F * crouch;
                pose.elbow[i] -= 0.55F * crouch;
            }
            pose.pitch += 0.42F * crouch;
        }
        // water is zero whenever s is null, so swim() and the head sink below never read a null
        // state.
        float water = s == null ? 0F : class_3532.method_16439(partialTick, s.prevWater, s.water);
        if (water > 0.001F) {
            swim(pose, water, class_3532.method_16439(partialTick, s.prevSwim, s.swim),
                    class_3532.method_16439(partialTick, s.prevDive, s.dive),
                    class_3532.method_16439(partialTick, s.prevStroke, s.stroke));
        }
        // When player.method_5765() is true the legs and pitch are set to fixed values, discarding
        // gait, air, crouch and swim leg angles. Later layers can still change them.
        if (player.method_5765()) {
            for (int i = 0; i < 2; i++) {
                float dir = i == 0 ? 1F : -1F;
                pose.legX[i] = -1.35F;
                pose.legZ[i] = 0.30F * dir;
                pose.knee[i] = 1.20F;
            }
            pose.pitch = 0.10F;
            pose.rootY = 0F;
        }
        // Combat comes before the ability layer, so ability animations can override attack poses.
        combat(player, pose, partialTick);
        JuggernautAbilityAnim.apply(player, pose, s, partialTick);
        if (player.method_6115() && model != null) {
            // Side 0 is used when the hand is method_6058's main hand and method_6068 gives
            // field_6183, or when both differ; other combinations pick side 1.
            int arm = player.method_6058() == class_1268.field_5808
                    ? (player.method_6068() == class_1306.field_6183 ? 0 : 1)
                    : (player.method_6068() == class_1306.field_6183 ? 1 : 0);
            class_630 limb = arm == 0 ? model.field_3401 : model.field_27433;
            pose.armX[arm] = limb.field_3654;
            pose.armY[arm] = limb.field_3675;
            pose.armZ[arm] = limb.field_3674;
            pose.elbow[arm] = -0.2F;
            // Two-handed poses take both arms from the vanilla model
            if (model.field_3395 == class_572.class_573.field_3403
                    || model.field_3395 == class_572.class_573.field_3408
                    || model.field_3395 == class_572.class_573.field_3405
                    || model.field_3399 == class_572.class_573.field_3403
                    || model.field_3399 == class_572.class_573.field_3408
                    || model.field_3399 == class_572.class_573.field_3405) {
                pose.armX[1] = model.field_27433.field_3654;
                pose.armY[1] = model.field_27433.field_3675;
                pose.armZ[1] = model.field_27433.field_3674;
                pose.elbow[1] = -0.1F;
                pose.armX[0] = model.field_3401.field_3654;
                pose.armY[0] = model.field_3401.field_3675;
                pose.armZ[0] = model.field_3401.field_3674;
                pose.elbow[0] = -0.1F;
            }
        }
        // Skipped under method_5765 so the fixed seated legs keep rootY at 0.
        if (!player.method_5765()) {
            // Soft maximum of both leg heights keeps the feet on the ground
            float[] reach = new float[2];
            for (int i = 0; i < 2; i++) {
                float hipX = pose.legX[i];
                float hipZ = pose.legZ[i];
                // Vertical reach of a leg from hip and knee angles, shortened by the sideways
                // angle: all angles zero gives 6.8 + 9.2 = 16.
                reach[i] = (THIGH * class_3532.method_15362(hipX) + SHIN * class_3532.method_15362(hipX + pose.knee[i]))
                        * class_3532.method_15362(hipZ);
            }
            float sharp = 2.5F;
            float high = Math.max(reach[0], reach[1]);
            // Log-sum-exp relative to the higher leg avoids overflow. With equal reaches r the
            // result is r + ln2/2.5 - ln2/5 ≈ r + 0.139, so straight legs lower rootY by about
            // 0.139.
            float smax = high + (float) Math.log(Math.exp(sharp * (reach[0] - high))
                    + Math.exp(sharp * (reach[1] - high))) / sharp
                    - (float) Math.log(2D) / sharp * 0.5F;
            // The correction fades out in air and water, where feet don't need ground contact.
            pose.rootY += (16F - smax) * (1F - air) * (1F - water);
        }

        float bodyYaw = class_3532.method_17821(partialTick, player.field_6220, player.field_6283);
        float headYaw = class_3532.method_17821(partialTick, player.field_6259, player.field_6241);
        State headState = STATES.get(player);
        float liftErr = 1F - (headState == null ? 0F
                : class_3532.method_16439(partialTick, headState.prevHeadLock, headState.headLock));
        // The head-minus-body yaw difference in radians, minus the torso yaw already in the pose,
        // scaled down while headLock is high.
        float lift = (class_3532.method_15393(headYaw - bodyYaw) * ((float) Math.PI / 180F) - pose.yaw)
                * liftErr;
        pose.headYaw = class_3532.method_15363(lift, -HEAD_TURN, HEAD_TURN);
        // Whatever exceeds HEAD_TURN passes 60% into twist: 40° (0.698 rad) gives headYaw 0.42 and
        // twist (0.698 - 0.42)*0.6 ≈ 0.167.
        pose.twist = class_3532.method_15363((lift - pose.headYaw) * 0.6F, -TWIST, TWIST);
        pose.headPitch = class_3532.method_16439(partialTick, player.field_6004, player.method_36455())
                * ((float) Math.PI / 180F) * 0.08F * liftErr;
        if (water > 0.001F) {
            // While swimming but not diving, the head pitches down by up to 0.75.
            float sink = 0.75F * water * class_3532.method_16439(partialTick, s.prevSwim, s.swim)
                    * (1F - class_3532.method_16439(partialTick, s.prevDive, s.dive));
            pose.headPitch -= sink;
        }
        return pose;
    }

    /**
     * Each target pairs a treading shape with a swimming shape chosen by the swim weight, and
     * water blends the result over the incoming pose. Arms and legs run half a turn apart, and leg
     * beats run at twice the stroke rate.
     */
    static void swim(Pose pose, float water, float swim, float dive, float stroke) {
        for (int i = 0; i < 2; i++) {
            float dir = i == 0 ? 1F : -1F;
            float arm = stroke + (i == 0 ? 0F : (float) Math.PI);
            float ax = -0.35F + 0.28F * class_3532.method_15374(arm);
            float az = dir * (0.95F + 0.18F * class_3532.method_15362(arm));
            float ay = dir * 0.25F * class_3532.method_15374(arm);
            float ae = -0.6F - 0.3F * class_3532.method_15374(arm);
            float kick = arm + 0.6F;
            float lx = -0.22F + 0.38F * class_3532.method_15374(kick);
            float lk = 0.40F + 0.45F * Math.max(0F, class_3532.method_15362(kick));
            float lz = dir * 0.14F;
            float pushW = class_3532.method_15362(arm);
            float upY = Math.max(0F, class_3532.method_15374(arm));
            // Swimming reaches the arms far forward, from -2.80 down to -0.30 as the stroke cosine
            // moves from 1 to -1.
            float ax2 = -1.55F - 1.25F * pushW;
            float az2 = dir * (0.18F + 0.40F * upY);
            float ay2 = 0F;
            float ae2 = -0.20F - 0.75F * upY;
            float beat = class_3532.method_15374(2F * stroke + (i == 0 ? 0F : (float) Math.PI));
            float lx2 = 0.10F + 0.32F * beat;
            float lk2 = 0.18F + 0.30F * Math.max(0F, -beat);
            float lz2 = dir * 0.08F;
            pose.armX[i] = class_3532.method_16439(water, pose.armX[i], class_3532.method_16439(swim, ax, ax2));
            pose.armY[i] = class_3532.method_16439(water, pose.armY[i], class_3532.method_16439(swim, ay, ay2));
            pose.armZ[i] = class_3532.method_16439(water, pose.armZ[i], class_3532.method_16439(swim, az, az2));
            pose.elbow[i] = class_3532.method_16439(water, pose.elbow[i], class_3532.method_16439(swim, ae, ae2));
            pose.legX[i] = class_3532.method_16439(water, pose.legX[i], class_3532.method_16439(swim, lx, lx2));
            pose.knee[i] = class_3532.method_16439(water, pose.knee[i], class_3532.method_16439(swim, lk, lk2));
            pose.legZ[i] = class_3532.method_16439(water, pose.legZ[i], class_3532.method_16439(swim, lz, lz2));
        }
        float glide = 0.14F + 0.04F * class_3532.method_15374(2F * stroke);
        // Full diving drops the swim pitch target from 0.90 to 0.
        pose.pitch = class_3532.method_16439(water, pose.pitch, class_3532.method_16439(swim, glide, 0.90F * (1F - dive)));
        pose.yaw = class_3532.method_16439(water, pose.yaw, 0.08F * swim * class_3532.method_15374(stroke));
        pose.roll = class_3532.method_16439(water, pose.roll, 0.20F * swim * class_3532.method_15374(stroke));
        pose.rootY = class_3532.method_16439(water, pose.rootY, class_3532.method_16439(swim,
                0.70F * class_3532.method_15374(2F * stroke), 0.30F * class_3532.method_15374(2F * stroke)));
        pose.rootZ = class_3532.method_16439(water, pose.rootZ, 0F);
    }

    /**
     * Reads keyframe channel values at progress p, using time table t with one value per time.
     */
    static float k(float p, float[] t, float... v) {
        return JuggernautCombatClient.key(p, t, v);
    }

    /**
     * Blends one side's arm and elbow toward the given targets by weight w, leaving the other
     * angles of the pose untouched.
     */
    static void arm(Pose pose, int i, float w, float ax, float ay, float az, float elbow) {
        pose.armX[i] = class_3532.method_16439(w, pose.armX[i], ax);
        pose.armY[i] = class_3532.method_16439(w, pose.armY[i], ay);
        pose.armZ[i] = class_3532.method_16439(w, pose.armZ[i], az);
        pose.elbow[i] = class_3532.method_16439(w, pose.elbow[i], elbow);
    }

    /**
     * Returns early without an attack. Each move computes eased channels: ext holds the pose, wind
     * covers the wind-up, strk covers the strike. The channels then steer the arms and add offsets
     * to the body and legs; unknown move numbers change nothing.
     */
    static void combat(class_1657 player, Pose pose, float pt) {
        JuggernautCombatClient.Attack attack = JuggernautCombatClient.attack(player, pt);
        if (attack == null) return;
        float p = attack.progress(player, pt);
        // a is the striking side and b the other; s mirrors side-dependent signs so left and right
        // attacks are symmetrical.
        int a = attack.right() ? 0 : 1;
        int b = 1 - a;
        float s = a == 0 ? 1F : -1F;
        switch (attack.move()) {
            case 0 -> {
                // With JAB_T the arm is fully engaged from 0.26 to 0.62 and released by 1. The
                // wind-up peaks at 0.26 and the strike at 0.42.
                float ext = k(p, JAB_T, 0F, 1F, 1F, 1F, 0F);
                float wind = k(p, JAB_T, 0F, 1F, 0F, 0F, 0F);
                float strk = k(p, JAB_T, 0F, 0F, 1F, 0.85F, 0F);
                arm(pose, a, ext, 0.70F * wind - 1.62F * strk,
                        s * 0.28F * strk, s * (0.28F * wind - 0.10F * strk),
                        -1.65F * wind - 0.10F * strk - 0.20F * (1F - wind - strk));
                arm(pose, b, ext, -0.75F, -s * 0.10F, -s * 0.12F, -1.70F);
                pose.yaw += s * (0.42F * wind - 0.55F * strk);
                pose.pitch += 0.16F * strk - 0.05F * wind;
                pose.rootZ -= 0.9F * strk;
                pose.legX[a] += 0.2F * strk;
                pose.legX[b] -= 0.3F * strk;
                pose.knee[b] += 0.25F * strk;
            }
            case 1 -> {
                float ext = k(p, HAMMER_T, 0F, 1F, 1F, 1F, 0F);
                float wind = k(p, HAMMER_T, 0F, 1F, 0F, 0F, 0F);
                float strk = k(p, HAMMER_T, 0F, 0F, 1F, 0.9F, 0F);
                for (int i = 0; i < 2; i++) {
                    float d = i == 0 ? 1F : -1F;
                    arm(pose, i, ext, -2.95F * wind - 0.85F * strk, -d * 0.25F * wind,
                            d * (0.20F * wind + 0.05F * strk), -1.05F * wind - 0.15F * strk);
                    pose.knee[i] += 0.25F * wind + 1.05F * strk;
                    pose.legX[i] -= 0.10F * wind + 0.50F * strk;
                    pose.legZ[i] += d * 0.12F * strk;
                }
                pose.pitch += -0.24F * wind + 0.62F * strk;
                pose.rootZ -= 0.5F * strk;
            }
            case 2 -> {
                float ext = k(p, UPPER_T, 0F, 1F, 1F, 1F, 0F);
                float wind = k(p, UPPER_T, 0F, 1F, 0F, 0F, 0F);
                float strk = k(p, UPPER_T, 0F, 0F, 1F, 0.9F, 0F);
                arm(pose, a, ext, 0.45F * wind - 2.70F * strk, s * 0.22F * strk,
                        s * (0.20F * wind + 0.05F * strk), -2.05F * wind - 0.55F * strk);
                arm(pose, b, ext, -0.60F, -s * 0.10F, -s * 0.15F, -1.75F);
                pose.yaw += s * (0.35F * wind - 0.30F * strk);
                pose.pitch += 0.40F * wind - 0.32F * strk;
                for (int i = 0; i < 2; i++) {
                    pose.knee[i] += 1.10F * wind;
                    pose.legX[i] -= 0.55F * wind - 0.05F * strk;
                }
                pose.rootY -= 1.4F * strk;
            }
            case 3 -> {
                float ext = k(p, RAM_T, 0F, 1F, 1F, 1F, 0F);
                float wind = k(p, RAM_T, 0F, 1F, 1F, 0.8F, 0F);
                float strk = k(p, RAM_T, 0F, 0F, 1F, 0.6F, 0F);
                arm(pose, a, ext, -0.25F, s * 0.20F, s * 0.08F, -2.0F);
                arm(pose, b, ext, -0.55F, -s * 0.30F, -s * 0.30F, -1.9F);
                // The ram turns the body opposite to the striking side, and wind stays high
                // through 0.45 to hold the brace.
                pose.yaw += (-s) * (0.85F * wind + 0.10F * strk);
                pose.pitch += 0.32F * wind + 0.22F * strk;
                pose.roll += (-s) * 0.12F * wind;
                for (int i = 0; i < 2; i++) {
                    pose.knee[i] += 0.55F * wind;
                }
                // Drive oscillates with the attack's age rather than its progress, pumping the
                // legs in opposition while the strike weight lasts.
                float drive = class_3532.method_15374(attack.age(player, pt) * 1.1F) * strk;
                pose.legX[0] += -0.55F * drive;
                pose.legX[1] += 0.55F * drive;
                pose.rootZ -= 1.2F * strk;
            }
            default -> {}
        }
    }

    /**
     * Each animated value pairs with a prev copy updated at the start of every tick. x, y and z
     * are the last sampled position used for velocity.
     */
    static final class State {
        float phase, prevPhase;
        float walk, prevWalk;
        float run, prevRun;
        float air, prevAir;
        float fall, prevFall;
        float land, prevLand;
        /**
         * Defaults to 1 so a landing value before any real landing is unscaled.
         */
        float landPower = 1F;
        float crouch, prevCrouch;
        float prevSpeed;
        float speed;
        float water, prevWater;
        float swim, prevSwim;
        float dive, prevDive;
        float stroke, prevStroke;
        float headLock, prevHeadLock;
        double x, y, z;
        /**
         * init stays false until the first tick records a position.
         */
        boolean init, ground = true;
        int airTicks;
    }
}
