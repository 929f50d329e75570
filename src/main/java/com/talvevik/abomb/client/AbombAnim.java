/*
 * Keeps a rendering-only blend state for each animated body and turns it into a pose vector. A
 * client-tick handler walks the world's entities and drops state for bodies that AbombLook.on
 * rejects. For the rest it copies each current value into its O twin, then eases every blend
 * toward a target and runs the attack, boulder, landing and spin clocks. compute later mixes each
 * O/current pair by the partial tick and layers AbombPose poses in a fixed order: movement,
 * landing, swing, capability action, ball, flinch, climbing, then foot planting. trigger and shown
 * start combo swings from local input and from network packets.
 */
package com.talvevik.abomb.client;

import com.talvevik.ClimbPoses;
import com.talvevik.abomb.Abomb;
import com.talvevik.abomb.AbombCombat;
import com.talvevik.abomb.AbombMoves;
import com.talvevik.abomb.AbombNet;
import com.talvevik.abomination.AbominationAnim;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Client-side Abomb body animation: per-body blend state advanced each
 * client tick and combined into a pose vector by {@link #compute}.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbombAnim {

    /** Attack pose slots. */
    public static final int NONE = 0, PUNCH_R = 1, PUNCH_L = 2, HAMMER = 3;

    /** Combo-step durations (ticks) per slot. */
    static final int[] ATTACK = AbombCombat.LENGTH;

    /** Per-body blend state (rendering-only clocks, never saved). */
    static final class State {
        /**
         * Each pair holds the value after the latest tick and the value one tick earlier; compute
         * interpolates between the two, so every blend added here also needs its O copy taken at
         * the start of the tick.
         */
        float move, moveO, run, runO, air, airO, rise, riseO, swim, swimO,
                tread, treadO, crouch, crouchO, fly, flyO, glide, glideO,
                phase, phaseO, combat, combatO, roll, rollO, spin, spinO,
                brace, braceO, soak, soakO;
        /**
         * Position and body yaw from the previous tick, used to derive per-tick velocity and
         * turning; seeded marks that they have been filled once.
         */
        double x, y, z;
        float yaw;
        /**
         * ground is last tick's grounded flag, needed to detect the landing edge; remoteRoll comes
         * from packets, and sentRoll is the roll state last sent to the server.
         */
        boolean seeded, ground = true, remoteRoll, sentRoll;
        /**
         * landAge of -1 means no landing animation is playing; combo cycles through 0, 1 and 2.
         */
        int airTicks, landAge = -1, attack = NONE, combo;
        float landStrength, attackAge;
        boolean heavyLand;
        /**
         * Starting at -1000 keeps the first punch outside the 26-tick combo window and keeps the
         * first tick outside the 60-tick combat window.
         */
        long lastPunch = -1000, lastFight = -1000, rollUntil = -1000;
        /** Client-side boulder toggle (hold use to curl, press again to uncurl). */
        int useHold;
        /**
         * useDown is last tick's held state, used for press edges; waitRelease blocks another
         * toggle until use is let go.
         */
        boolean ballOn, useDown, waitRelease;
    }

    /** Ticks of holding use needed to toggle the boulder on. */
    static final int BALL_HOLD = 20;

    /**
     * Weak keys let bodies that the world drops be collected; tick also clears the whole map when
     * there is no world.
     */
    static final Map<class_1309, State> STATES = new WeakHashMap<>();

    static {
        // Routes incoming Show packets to shown once this class has been initialised.
        AbombNet.show = AbombAnim::shown;
    }

    private AbombAnim() {}

    /** Fist input edge: the combo state machine. Returns the slot started. */
    public static int trigger(class_1309 living, boolean swing) {
        // The fight time is stamped even when no swing starts, so the fists stance still rises.
        State s = STATES.computeIfAbsent(living, k -> new State());
        long now = living.method_37908().method_8510();
        s.lastFight = now;
        if (!swing) return NONE;
        // no swings while curled
        if (s.roll > 0.3f) return NONE;
        // With a 20-tick step, a new swing is refused until attackAge reaches 12.4.
        if (s.attack != NONE && s.attackAge < ATTACK[s.attack] * 0.62f)
            return NONE; // mid-swing: no re-trigger
        // Punches less than 26 ticks apart cycle right, left, hammer and then right again; a
        // slower punch restarts at the right.
        s.combo = (now - s.lastPunch < 26) ? (s.combo + 1) % 3 : 0;
        int slot = s.combo == 0 ? PUNCH_R : s.combo == 1 ? PUNCH_L : HAMMER;
        start(s, slot, now);
        return slot;
    }

    /**
     * tick advances attackAge each tick and clears the slot once it reaches ATTACK[slot].
     */
    static void start(State s, int slot, long now) {
        s.attack = slot;
        s.attackAge = 0f;
        s.lastPunch = now;
        s.lastFight = now;
    }

    /**
     * Packets about the local player are ignored because its state comes from its own input. Kinds
     * 10 and 11 are the same roll on/off codes that tick sends, and kinds 1 to 3 start that swing
     * on the local world clock.
     */
    static void shown(AbombNet.Show p) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        if (!(mc.field_1687.method_8469(p.entity()) instanceof class_1309 living)
                || living == mc.field_1724) return;
        State s = STATES.computeIfAbsent(living, k -> new State());
        if (p.kind() == 10 || p.kind() == 11) {
            s.remoteRoll = p.kind() == 10;
        } else if (p.kind() >= PUNCH_R && p.kind() <= HAMMER) {
            start(s, p.kind(), living.method_37908().method_8510());
        }
    }

    /** True while this Abomb is currently a boulder. */
    public static boolean rolling(class_1309 living) {
        State s = STATES.get(living);
        // Uses the same 0.3 threshold that trigger uses to refuse swings while curled.
        return s != null && s.roll > 0.3f;
    }

    /** True while the roll window is open. */
    static boolean steering(class_1657 player) {
        State s = STATES.get(player);
        // rollUntil is a world-time deadline, which tick pushes forward while the boulder toggle
        // is on.
        return s != null && player.method_37908().method_8510() < s.rollUntil;
    }

    /** True while an action animation is playing on this body. */
    public static boolean acting(class_1309 entity) {
        AbombClient.St st = AbombClient.get(entity);
        // Action 0 means that no action is set.
        return st != null && st.action != 0 && st.doing(st.action, 0f);
    }

    /** Which combo slot this body is in right now ({@link #NONE} between
     *  swings). */
    public static int attacking(class_1309 living) {
        State s = STATES.get(living);
        return s == null ? NONE : s.attack;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the state advances once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            // Without a world every state is dropped, so nothing survives into the next world.
            STATES.clear();
            return;
        }
        // While method_1493 reports true, no state advances and the blends hold their values.
        if (mc.method_1493()) return;
        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (!(entity instanceof class_1309 living)) continue;
            if (!AbombLook.on(living)) {
                // Dropping the state sends compute to its stateless path for this body.
                STATES.remove(living);
                continue;
            }
            State s = STATES.computeIfAbsent(living, k -> new State());

            // The copies must come before the updates, so that mix(partial, O, current) spans
            // exactly one tick.
            s.moveO = s.move;
            s.runO = s.run;
            s.airO = s.air;
            s.riseO = s.rise;
            s.swimO = s.swim;
            s.treadO = s.tread;
            s.crouchO = s.crouch;
            s.flyO = s.fly;
            s.glideO = s.glide;
            s.phaseO = s.phase;
            s.combatO = s.combat;
            s.rollO = s.roll;
            s.spinO = s.spin;
            s.braceO = s.brace;
            s.soakO = s.soak;

            // Seeding on the first tick makes the first velocity zero instead of the distance from
            // the origin.
            if (!s.seeded) {
                s.x = living.method_23317();
                s.y = living.method_23318();
                s.z = living.method_23321();
                s.yaw = living.field_6283;
                s.seeded = true;
            }
            double vx = living.method_23317() - s.x;
            double vz = living.method_23321() - s.z;
            double vy = living.method_23318() - s.y;
            float dist = (float) Math.sqrt(vx * vx + vz * vz);
            // A horizontal step of more than 3 blocks counts as standing still, so a jump in
            // position does not show up as a stride.
            if (dist > 3.0f) dist = 0f; // teleport guard
            float turn = Math.abs(class_3532.method_15393(living.field_6283 - s.yaw));
            s.x = living.method_23317();
            s.y = living.method_23318();
            s.z = living.method_23321();
            s.yaw = living.field_6283;

            boolean flying = living instanceof class_1657 player
                    && player.method_31549().field_7479;
            // Flying overrides both ground and swim, so at most one of ground, swim, air and
            // flying is true.
            boolean ground = (living.method_24828() || living.method_5765()) && !flying;
            boolean swim = !flying
                    && (living.method_5681()
                            || (living.method_5799() && !ground));
            boolean air = !ground && !swim && !flying;

            float stride = (ground && !swim && !living.method_5765()) ? dist : 0f;
            // Each blend moves a fixed fraction of the way to its target per tick. A stride of
            // 0.045 gives a move target of 0.5, and from 0 at rate 0.25 one tick reaches 0.125.
            s.move += (class_3532.method_15363(stride / 0.09f, 0f, 1f) - s.move) * 0.25f;
            // Run needs both the sprint flag and a stride above 0.16 per tick.
            s.run += ((living.method_5624() && stride > 0.16f ? 1f : 0f) - s.run) * 0.15f;
            s.air += ((air ? 1f : 0f) - s.air) * 0.4f;
            // Vertical speed is scaled by 2.5 and clamped, so falling 0.4 per tick already
            // saturates at -1.
            s.rise += (class_3532.method_15363((float) vy * 2.5f, -1f, 1f) - s.rise) * 0.35f;
            s.swim += ((swim ? 1f : 0f) - s.swim) * 0.2f;
            float roam = (float) Math.sqrt(vx * vx + vz * vz + vy * vy);
            // Treading means swimming with a total 3D speed under 0.045 per tick.
            s.tread += ((swim && roam < 0.045f ? 1f : 0f) - s.tread) * 0.15f;
            s.crouch += ((living.method_18276() && ground ? 1f : 0f) - s.crouch) * 0.3f;
            s.fly += ((flying ? 1f : 0f) - s.fly) * 0.2f;
            s.glide += ((flying && Math.sqrt(vx * vx + vy * vy + vz * vz) > 0.25 ? 1f : 0f) - s.glide) * 0.12f;

            long now = living.method_37908().method_8510();
            // The pre-increment means a slot of length L stays active for L ticks.
            if (s.attack != NONE && ++s.attackAge >= ATTACK[s.attack]) {
                s.attack = NONE;
                s.attackAge = 0f;
            }

            // The boulder toggle is read only for the local player, from its own key state.
            if (living == mc.field_1724) {
                // hold use empty-handed (outside screens) to curl up;
                // a fresh press uncurls
                boolean bareHanded = mc.field_1755 == null
                        && living.method_6047().method_7960()
                        && !living.method_5765() && !living.method_7325();
                boolean held = bareHanded
                        && mc.field_1690.field_1904.method_1434();
                // Holding an item outside screens cancels both the ball and any charge; while a
                // screen is open, the state is kept.
                if (!bareHanded && mc.field_1755 == null) {
                    s.ballOn = false;
                    s.useHold = 0;
                } else if (s.ballOn) {
                    // A fresh press (held now but not last tick) uncurls the ball, and waitRelease
                    // stops that same hold from charging it again.
                    if (held && !s.useDown) {
                        s.ballOn = false;
                        s.waitRelease = true;
                    }
                } else if (held && !s.waitRelease && ++s.useHold >= BALL_HOLD) {
                    s.ballOn = true;
                    s.useHold = 0;
                    s.waitRelease = true;
                }
                if (!held) {
                    s.useHold = 0;
                    s.waitRelease = false;
                }
                s.useDown = held;
                // keep the roll window open while curled
                if (s.ballOn) s.rollUntil = Math.max(s.rollUntil, now + 2);
            }

            AbombClient.St st = AbombClient.get(living);
            // Flag values 1 and 8 force a curl; 8 also holds the spin still; 16 and 32 drive brace
            // and soak.
            boolean forced = st != null && (st.on(1) || st.on(8));
            boolean still = st != null && st.on(8);
            s.brace += ((st != null && st.on(16) ? 1f : 0f) - s.brace) * 0.2f;
            s.soak += ((st != null && st.on(32) ? 1f : 0f) - s.soak) * 0.2f;

            // Only the local window is mirrored to the server; a remote or forced curl is not sent
            // back.
            boolean curled = now < s.rollUntil || s.remoteRoll || forced;
            boolean local = now < s.rollUntil;
            // the local roll window is mirrored to the server
            if (living == mc.field_1724 && local != s.sentRoll) {
                s.sentRoll = local;
                // Sent only when the local window changes: 10 opens it and 11 closes it, the same
                // codes that shown reads.
                AbombNet.NET.sendToServer(
                        new AbombNet.Attack(local ? 10 : 11));
            }
            if (curled) {
                // Curling cancels any swing and keeps the combat stance fresh.
                s.attack = NONE;
                s.lastFight = now;
            }
            // The curl eases in at 0.4 per tick and out at 0.3 per tick.
            s.roll += ((curled ? 1f : 0f) - s.roll)
                    * (curled ? 0.4f : 0.3f);
            // the boulder spins by the distance rolled
            if (s.roll > 0.3f && !still) {
                // Converts yaw to radians; side is the velocity projected onto an axis across the
                // body's facing.
                float rad = living.field_6283 * 0.017453292F;
                float side = (float) (-class_3532.method_15374(rad) * vx
                        + class_3532.method_15362(rad) * vz);
                // Spin grows by dist×49 degrees per tick, capped at 80, so 0.5 blocks gives 24.5.
                // The direction flips when side is below -0.3×dist, and action 4 adds 40 more.
                float spin = Math.min(80f, dist * 49f);
                s.spin += side < -dist * 0.3f ? -spin : spin;
                if (st != null && st.action == 4)
                    s.spin += 40f;
            } else {
                // curl over: settle to the nearest full turn
                float flat = Math.round(s.spin / 360f) * 360f;
                s.spin += (flat - s.spin) * 0.35f;
                if (Math.abs(flat - s.spin) < 1f) { s.spin = 0f; s.spinO = 0f; }
            }
            // Wrapping by 100 turns keeps the float small; spinO is shifted by the same amount, so
            // interpolation does not jump.
            if (s.spin > 36000f) {
                s.spin -= 36000f;
                s.spinO -= 36000f;
            }
            if (s.spin < -36000f) {
                s.spin += 36000f;
                s.spinO += 36000f;
            }

            // A positive field_6235, which also drives the flinch in compute, counts as fighting.
            if (living.field_6235 > 0) s.lastFight = now;
            // The combat target is 1 for 60 ticks after the last fight, and the blend eases toward
            // it at 0.08.
            s.combat += ((now - s.lastFight < 60 ? 1f : 0f) - s.combat) * 0.08f;

            // Cadence is blocks per phase unit: 3.4 walking and 5.6 running, scaled down to 0.55
            // when crouched.
            float cadence = class_3532.method_16439(s.run, 3.4f, 5.6f)
                    * class_3532.method_16439(s.crouch, 1f, 0.55f);
            // A 0.2-block walking step adds 0.2/3.4 ≈ 0.059 to the phase; turning adds turn/240,
            // so turning in place also steps.
            s.phase += ground ? dist / cadence + turn / 240f : 0f;
            // The phase is kept bounded, and phaseO is shifted too, so the walk cycle does not
            // jump.
            if (s.phase > 1000f) {
                s.phase -= 1000f;
                s.phaseO -= 1000f;
            }

            // A landing starts on the ground edge after more than 3 airborne ticks, unless one is
            // already playing. 8 ticks gives strength 0.5, and 26 or more ticks makes it heavy.
            if (ground && !s.ground && s.airTicks > 3 && s.landAge < 0) {
                s.landAge = 0;
                s.landStrength = class_3532.method_15363(s.airTicks / 16f, 0.35f, 1f);
                s.heavyLand = s.airTicks >= 26;
            }
            // Swimming resets the airborne count just as the ground does.
            s.airTicks = ground || swim ? 0 : s.airTicks + 1;
            // A heavy landing plays for 20 ticks and a soft one for 14, then landAge returns to
            // -1.
            if (s.landAge >= 0 && ++s.landAge > (s.heavyLand ? 20 : 14))
                s.landAge = -1;

            s.ground = ground;
        }
    }

    /**
     * Linear blend: t of 0 gives a, and t of 1 gives b.
     */
    static float mix(float t, float a, float b) {
        return a + (b - a) * t;
    }

    /** Attack pose of type {@code kind} at attack phase {@code t}. */
    static float[] attack(int kind, float t, float clock) {
        // Any kind other than PUNCH_R or PUNCH_L falls through to the hammer.
        return switch (kind) {
            case PUNCH_R -> AbombPose.haymaker(t, clock);
            case PUNCH_L -> AbombPose.mirror(AbombPose.haymaker(t, clock));
            default -> AbombPose.hammer(t, clock);
        };
    }

    /** Pose vector for this body at the given partial tick. */
    public static float[] compute(class_1309 living, float partial) {
        // The animation clock uses field_6012 plus the partial tick, so it advances smoothly
        // between ticks.
        float clock = living.field_6012 + partial;
        State s = STATES.get(living);
        if (s == null) {
            // Bodies without state get only the idle pose plus any capability action, fully
            // planted.
            float[] pose = AbombPose.idle(clock);
            AbombClient.St st = AbombClient.get(living);
            if (st != null) {
                pose = action(living, st, pose, partial, clock, 0f, 0f);
            }
            AbombPose.plant(pose, 1f);
            return pose;
        }
        float move = mix(partial, s.moveO, s.move);
        float run = mix(partial, s.runO, s.run);
        float air = mix(partial, s.airO, s.air);
        float rise = mix(partial, s.riseO, s.rise);
        float swim = mix(partial, s.swimO, s.swim);
        float tread = mix(partial, s.treadO, s.tread);
        float crouch = mix(partial, s.crouchO, s.crouch);
        float fly = mix(partial, s.flyO, s.fly);
        float glide = mix(partial, s.glideO, s.glide);
        float phase = mix(partial, s.phaseO, s.phase);
        float combat = mix(partial, s.combatO, s.combat);
        float roll = mix(partial, s.rollO, s.roll);
        float spin = mix(partial, s.spinO, s.spin);
        float brace = mix(partial, s.braceO, s.brace);
        float soak = mix(partial, s.soakO, s.soak);

        // Layers idle toward fists by combat×(1−move), toward walk by move×(1−run), then toward
        // run by move×run; move 1 with run 0 gives a pure walk.
        float[] pose = AbombPose.lerp(AbombPose.lerp(AbombPose.lerp(AbombPose.idle(clock), AbombPose.fists(clock),
                combat * (1f - move)), AbombPose.walk(phase, 1f), move * (1f - run)), AbombPose.run(phase),
                move * run);
        if (crouch > 0.01f) {
            pose = AbombPose.lerp(pose, AbombPose.lerp(AbombPose.sneak(clock), AbombPose.creep(phase, clock), move), crouch);
        }
        pose = AbombPose.lerp(pose, AbombPose.air(rise), air);
        if (swim > 0.01f) {
            pose = AbombPose.lerp(pose, AbombPose.lerp(AbombPose.glide(clock), AbombPose.hover(clock), tread), swim);
        }
        if (fly > 0.01f) {
            pose = AbombPose.lerp(pose, AbombPose.lerp(AbombPose.hover(clock), AbombPose.glide(clock), glide), fly);
        }
        float swing = living.method_6024(partial);
        if (swing > 0f) {
            // Slot 1 is scaled by 1−swing, so it reaches zero at full swing.
            pose[1] *= 1f - swing;
        }
        // Landing weight ramps in over about 2 ticks. Heavy landings fade from age 9 over 11
        // ticks; soft ones are scaled by landStrength and fade from age 5 over 9 ticks.
        if (s.landAge >= 0) {
            float age = s.landAge + partial;
            if (s.heavyLand) {
                pose = AbombPose.lerp(pose, AbombPose.heroLand(),
                        AbominationAnim.smooth(age / 2f) * (1f - AbominationAnim.smooth((age - 9f) / 11f)));
            } else {
                pose = AbombPose.lerp(pose, AbombPose.soft(),
                        s.landStrength * AbominationAnim.smooth(age / 2f)
                        * (1f - AbominationAnim.smooth((age - 5f) / 9f)));
            }
        }
        if (s.attack != NONE) {
            float age = s.attackAge + partial;
            float length = ATTACK[s.attack];
            float t = class_3532.method_15363(age / length, 0f, 1f);
            // Fades in over about 2.2 ticks and out over the last 3.5 ticks of the step.
            float weight = AbominationAnim.smooth(age / 2.2f) * AbominationAnim.smooth((length - age) / 3.5f);
            pose = AbombPose.lerp(pose, attack(s.attack, t, clock), weight);
            // follow the head's pitch into the swing
            float pitch = class_3532.method_15363(class_3532.method_16439(partial, living.field_6004, living.method_36455()),
                    -45f, 60f) * weight;
            pose[5] += pitch * 0.3f;
            pose[16] -= pitch * 0.5f;
            pose[20] -= pitch * 0.5f;
        }
        AbombClient.St st = AbombClient.get(living);
        if (brace > 0.01f) {
            pose = AbombPose.lerp(pose, AbombPose.brace(clock), 0.5f * brace * (1f - move * 0.5f));
        }
        if (soak > 0.01f) {
            pose = AbombPose.lerp(pose, AbombPose.soak(clock), 0.35f * soak * (1f - move * 0.6f));
        }
        // Clinging needs flag 64 and a vehicle; cling reaches full strength at a height of 0.28.
        boolean clinging = st != null && st.on(64) && living.method_5854() != null;
        float cling = 0f;
        if (clinging) {
            class_1297 vehicle = living.method_5854();
            double height = Abomb.clingHeight(vehicle);
            cling = class_3532.method_15363((float) height / 0.28f, 0f, 1f);
            float tilt = (float) Math.toDegrees(Math.atan2(height + 2.54 - vehicle.method_17682() * 0.75,
                    Abomb.clingBack(vehicle) + 0.2));
            // The cling pose replaces the layered pose outright rather than blending with it.
            pose = AbombPose.cling(st.age(partial), clock, tilt, cling);
        }
        if (st != null) {
            pose = action(living, st, pose, partial, clock, phase, rise);
        }
        if (roll > 0.01f) {
            // Slot 35 stores the roll weight and slot 34 the spin angle; planting below reads slot
            // 35.
            pose = AbombPose.lerp(pose, AbombPose.ball(), roll);
            pose[35] = roll;
            pose[34] = spin;
        }
        if (st != null && st.on(2)) {
            // Flag 2 drives slot 36 at 47 per clock tick.
            pose[36] = clock * 47f;
        }
        // hurt flinch
        if (living.field_6235 > 0 && living.field_6213 == 0) {
            float hurt = (living.field_6235 - partial) / 10f;
            pose[5] -= 9f * hurt;
            pose[2] -= 3f * hurt;
            pose[8] += 8f * hurt;
            pose[16] -= 6f * hurt;
            pose[20] -= 6f * hurt;
            pose[13] += 0.3f * hurt;
            pose[14] += 0.3f * hurt;
        }
        // Planting fades with air, fly and slot 35: with roll at 0.25 and no air or fly, plant is
        // 0.5.
        float plant = (1f - air) * (1f - class_3532.method_15363(pose[35] * 2f, 0f, 1f)) * (1f - fly);
        // Swimming past half, or riding while not clinging at half strength or more, turns
        // planting off entirely.
        if (swim > 0.5f || living.method_5765() && (!clinging || cling >= 0.5f)) {
            plant = 0f;
        }
        // Climbing rewrites the pose and reduces planting in proportion to its weight.
        float climb = ClimbPoses.weight(living, partial);
        if (climb > 0.01f) {
            pose = ClimbPoses.apply(living, pose, partial);
            plant *= 1f - climb;
        }
        AbombPose.plant(pose, plant);
        return pose;
    }

    /** Layers the playing capability action over {@code base}. */
    static float[] action(class_1309 living, AbombClient.St st, float[] base, float partial, float clock,
            float phase, float rise) {
        int action = st.action;
        // Actions 0 and 14 leave the base untouched.
        if (action == 0 || action == 14) return base;
        float length = AbombMoves.LENGTH[action];
        float age = st.age(partial);
        // An action ends at its length, except action 25, which holds for 20 more ticks.
        if (age >= length && (action != 25 || age >= length + 20f)) return base;
        float t = class_3532.method_15363(age / length, 0f, 1f);
        // The default weight fades in over 2.5 ticks and out over the last 4 ticks.
        float weight = AbominationAnim.smooth(age / 2.5f) * AbominationAnim.smooth((length - age) / 4f);
        float[] target = switch (action) {
            // Action 1 winds up only during its first 6 ticks and then tracks the base.
            case 1 -> age < 6f ? AbombPose.bowlWind(age / 6f) : base;
            case 3 -> AbombPose.meteorUp(t);
            case 5, 11 -> action == 11 ? AbombPose.slam(t) : AbombPose.heroLand();
            case 7 -> AbombPose.shellOpen(t, clock);
            case 8 -> AbombPose.sawRev(t, clock);
            case 9, 13 -> AbombPose.reach(t);
            case 10 -> AbombPose.clutch(t, clock);
            case 12 -> AbombPose.knockout(t, clock);
            case 15 -> AbombPose.air(0.6f);
            case 16 -> AbombPose.camo(t, clock);
            case 17 -> AbombPose.brace(clock);
            case 18 -> AbombPose.soak(clock);
            case 19 -> AbombPose.lift(t, clock);
            case 20 -> AbombPose.carry(rise);
            case 21 -> {
                float[] soft = AbombPose.soft();
                if (t < 0.5f) {
                    AbombPose.hold(soft);
                }
                yield soft;
            }
            case 22 -> AbombPose.drain(t, clock);
            case 23 -> AbombPose.bellow(t, clock);
            case 24 -> AbombPose.transform(age, clock);
            case 25 -> AbombPose.revert(age, clock);
            default -> base;
        };
        // The blend-back weight is the horizontal step divided by 0.06 and clamped, so a 0.03 step
        // gives 0.5. The copy keeps these writes off the array that the pose call returned.
        if (action == 18 || action == 17 || action == 22 || action == 23) {
            // while moving, hand slots 24-33 and 0, 3, 4 back to the base pose
            double dx = living.method_23317() - living.field_6014;
            double dz = living.method_23321() - living.field_5969;
            float moving = class_3532.method_15363((float) Math.sqrt(dx * dx + dz * dz) / 0.06f, 0f, 1f);
            if (moving > 0f) {
                target = target.clone();
                for (int i = 0; i < 5; i++) {
                    target[24 + i] = class_3532.method_16439(moving, target[24 + i], base[24 + i]);
                    target[29 + i] = class_3532.method_16439(moving, target[29 + i], base[29 + i]);
                }
                target[0] = class_3532.method_16439(moving, target[0], base[0]);
                target[4] = class_3532.method_16439(moving, target[4], base[4]);
                target[3] = class_3532.method_16439(moving, target[3], base[3]);
            }
        }
        // These actions only fade in, so they stay at full weight until their length ends.
        if (action == 3 || action == 9 || action == 13 || action == 10) {
            weight = AbominationAnim.smooth(age / 2f);
        }
        if (action == 20) {
            weight = AbominationAnim.smooth(age / 1.5f);
        }
        if (action == 12 || action == 22) {
            weight = AbominationAnim.smooth(age / 2f) * AbominationAnim.smooth((length - age) / 3f);
        }
        // Action 24's weight depends only on the time left, so it fades out over its last 6 ticks.
        if (action == 24) {
            weight = AbominationAnim.smooth((length - age) / 6f);
        }
        if (action == 25) {
            // Action 25 fades in over 3 ticks and has no fade-out within its extra 20-tick hold.
            weight = AbominationAnim.smooth(age / 3f);
        }
        // The chosen target is blended over the incoming pose by the final weight.
        return AbombPose.lerp(base, target, weight);
    }
}
