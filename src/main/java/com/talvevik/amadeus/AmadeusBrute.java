/*
 * Runs the server side of a transformed player's brute moves: grabs, throws, a pinball combo, an
 * uppercut, a leaping dive, a rocket dash, overdrive, unleash, a purge and a projectile guard.
 * start checks a request, picks a target, writes target, direction and arc data into the
 * per-player AmadeusMoves.Body and sets the action. tick is given the ticks since that action
 * began and fires each routine's effects on fixed keyframes. A body sent flying goes into the
 * Body's single fly slot, which flight advances and which a later launch overwrites. passive runs
 * flight and expires the timed states. deflect and the hurt-event subscriber act on incoming and
 * outgoing attacks.
 */
package com.talvevik.amadeus;

import com.talvevik.BlockBreaks;
import com.talvevik.Containment;
import com.talvevik.HulkGestures;
import com.talvevik.TalveVik;
import com.talvevik.abom.AbomCombat;
import com.talvevik.juggernaut.JuggernautSounds;
import com.zemobaki.forgeport.event.entity.living.LivingAttackEvent;
import com.zemobaki.forgeport.event.entity.living.LivingHurtEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1657;
import net.minecraft.class_1668;
import net.minecraft.class_1676;
import net.minecraft.class_1934;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4081;
import net.minecraft.class_5134;
import net.minecraft.class_8111;

/**
 * Amadeus's brute side: grabs, throws, the pinball combo, overdrive, unleash, the purge and the
 * projectile guard. {@link #start} begins a move and {@link #tick} carries it through.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AmadeusBrute {

    // — Modifier ids ——————————————————————————————————————————————————————————————————————————————
    static final UUID OD_DAMAGE = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e11");
    /**
     * Each id marks one overdrive attribute modifier, so modifier() can find, compare and remove
     * exactly the entry it added. passive and shutdown pair each id with one attribute.
     */
    static final UUID OD_ARMOR  = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e12");
    static final UUID OD_SPEED  = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e13");
    static final UUID OD_KNOCK  = UUID.fromString("a1d3e5f7-0b2c-4d6e-8f10-2a3b4c5d6e14");

    public static final float OVERDRIVE_SCALE = 1.16f;

    // Keyframes of the brute moves, in ticks since the move started.
    public static final int PHYS_HIT = 11;
    /**
     * The grab lands at tick 8, the lift runs to 18 and the slam lands at 27. held() interpolates
     * between these, and suplexAngle eases over the span from 18 to 27.
     */
    public static final int SUPLEX_GRAB = 8, SUPLEX_LIFT = 18, SUPLEX_SLAM = 27;
    public static final int TOSS_RELEASE = 15;
    /**
     * The spin covers the 42 ticks between the grab and the release, and both held() and swing()
     * turn that span into 0..1.
     */
    public static final int SWING_GRAB = 8, SWING_END = 50;
    /**
     * The hit lands at 7, the player's jump starts at 9, and the smash at 21 sends the target down
     * in FLY_DOWN.
     */
    public static final int UPPER_HIT = 7, UPPER_JUMP = 9, UPPER_APEX = 19, UPPER_SMASH = 21;
    public static final int DIVE_AIM = 14;

    // — Brute moveset —————————————————————————————————————————————————————————————————————————————

    // Ticks of the four pinball punches.
    static final int[] PIN_HITS = {4, 14, 24, 34};
    /**
     * The pop-up comes 8 ticks after the last punch at 34. The player reappears at 47, one tick
     * before the 6-tick rise ends, and the smash follows at 50.
     */
    static final int PIN_POP = 42, PIN_RISE = 47, PIN_SMASH = 50;

    // Flight modes for the shared `fly` slot.
    static final int FLY_FREE = 1;   // tumbling by velocity, watching for walls and bodies
    static final int FLY_ARC  = 2;   // scripted lob along a parabola
    static final int FLY_UP   = 3;   // scripted rise
    static final int FLY_DOWN = 4;   // forced drop, damage on landing
    static final int FLY_PIN  = 5;   // pinball: the move itself drives the body

    /** Client-side overdrive check; the server reads the body state instead. */
    public static Predicate<class_1657> clientOverdrive = p -> false;

    /**
     * Forwards to HulkGestures.play with a fixed first argument of 60, the gesture key and its
     * length in ticks.
     */
    static void gest(class_3222 sp, int key, int len) { HulkGestures.play(sp, 60, key, len); }

    // — Geometry helpers ————————————————————————————————————————————————————————————————————————
    static class_243 flat(class_243 v) { class_243 f = new class_243(v.field_1352, 0, v.field_1350); return f.method_1027() < 1e-6 ? new class_243(0, 0, 1) : f.method_1029(); }
    /**
     * Horizontal look direction as a unit vector. flat zeroes Y and normalizes, and it returns +Z
     * when the horizontal part is nearly zero (squared length under 1e-6), so callers always get a
     * usable direction, even when looking straight up or down.
     */
    static class_243 forward(class_3222 sp) { return flat(sp.method_5720()); }
    /** Spin a vector about +Y, degrees. */
    public static class_243 yaw(class_243 v, double deg) {
        // A plain rotation in the XZ plane that leaves Y unchanged. Example: (0,0,1) turned 90
        // degrees gives x = 0·0 − 1·1 = −1 and z = 0·1 + 1·0 = 0, so (−1,0,0).
        double r = Math.toRadians(deg), c = Math.cos(r), s = Math.sin(r);
        return new class_243(v.field_1352 * c - v.field_1350 * s, v.field_1351, v.field_1352 * s + v.field_1350 * c);
    }

    /**
     * Rejects null bodies, bodies that are not alive, two excluded entity classes and bodies for
     * which method_5765 holds. Players in either of two exempt modes are also rejected, and
     * AbomCombat.eligible has the final say.
     */
    static boolean grabbable(class_3222 sp, class_1309 e) {
        if (e == null || !e.method_5805() || e instanceof class_1510 || e instanceof class_1528
                || e.method_5765()) return false;
        if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) return false;
        return AbomCombat.eligible(sp, e);
    }
    /** A grabbable foe in reach, preferring the one under the crosshair, then ones in front. */
    static class_1309 near(class_3222 sp, double reach) {
        // The crosshair target wins outright if it is grabbable and its distance is within reach
        // plus its width, so wide mobs can be grabbed from slightly farther away.
        class_1309 aim = AmadeusMoves.aim(sp, reach);
        if (grabbable(sp, aim) && aim.method_5739(sp) <= reach + aim.method_17681()) return aim;
        // Fallback scan: every grabbable living body in the player's box grown by reach is scored,
        // and the lowest score wins. It returns null when none is within reach.
        class_1309 best = null; double bestScore = 1e9;
        class_243 ahead = forward(sp);
        for (class_1309 e : sp.method_37908().method_8390(class_1309.class,
                sp.method_5829().method_1014(reach), t -> grabbable(sp, t))) {
            class_243 to = e.method_19538().method_1020(sp.method_19538());
            // Distance is measured centre to centre, less half the body's width, so big targets
            // count as closer.
            double d = to.method_1033() - e.method_17681() * 0.5;
            if (d > reach) continue;
            // Closer wins, and standing straight ahead counts for up to two blocks.
            double s = d - flat(to).method_1026(ahead) * 2.0;
            // Example: a foe 3 blocks straight ahead scores 3 − 2·1 = 1 and beats one 2 blocks
            // directly behind, which scores 2 + 2 = 4.
            if (s < bestScore) { bestScore = s; best = e; }
        }
        return best;
    }

    static void daze(class_1309 e, int ticks) {
        // Any seismic stun is removed first, so only this slowness, at amplifier 9 with particles
        // and icon hidden, remains. Later calls overwrite it with their own duration.
        if (e.method_6059(TalveVik.SEISMIC_STUN.get())) e.method_6016(TalveVik.SEISMIC_STUN.get());
        e.method_6092(new class_1293(class_1294.field_5909, ticks, 9, false, false, false));
    }

    static void hold(AmadeusMoves.Body st, class_1309 e) {
        // Only one body is held at a time. A mob also has its navigation stopped and its target
        // cleared, so it does not walk or attack while carried.
        st.held = e;
        if (e instanceof class_1308 m) { m.method_5942().method_6340(); m.method_5980(null); }
    }
    /**
     * Clears only the reference. The mob's navigation and target are not restored here.
     */
    static void release(AmadeusMoves.Body st) { st.held = null; }

    /** Moves a held body to the given point. */
    static void place(class_1309 e, class_243 at) {
        // held() returns null on ticks where the body is not carried, so a null point leaves the
        // body where it is.
        if (at == null) return;
        // A short, heavy slowness keeps a held mob from walking in mid-air.
        daze(e, 6);
        if (e instanceof class_3222 sp) {
            // A player is moved by teleport, keeping their own yaw and pitch, then given zero
            // velocity and a fall-distance reset.
            sp.method_14251(sp.method_51469(), at.field_1352, at.field_1351, at.field_1350, sp.method_36454(), sp.method_36455());
            sp.method_18799(class_243.field_1353); sp.method_38785();
            return;
        }
        // For other bodies the velocity is set to the step just taken, and the velocity-changed
        // flag is raised so clients see motion rather than a jump.
        class_243 vel = at.method_1020(e.method_19538());
        e.method_5814(at.field_1352, at.field_1351, at.field_1350);
        e.method_18799(vel); e.field_6037 = true; e.method_38785();
    }

    /** Where a held body sits at tick {@code p} of a grab move, or null when it is not held. */
    public static class_243 held(int action, float p, class_243 at, class_243 dir, class_243 fwd, float hH, float eH, float eW) {
        // The cases match actions 32 (suplex), 33 (toss) and 34 (swing) in tick(). Any other
        // action, or a tick outside the carried span, yields null.
        return switch (action) {
            case 32 -> {
                if (p < SUPLEX_GRAB) yield null;
                if (p <= SUPLEX_LIFT) {
                    double t = class_3532.method_15350((p - SUPLEX_GRAB) / (double) (SUPLEX_LIFT - SUPLEX_GRAB), 0, 1);
                    // Smoothstep 3t² − 2t³ eases in and out. At t = 0.5 it is 0.5, at t = 0.25 it
                    // is 0.156.
                    t = t * t * (3 - 2 * t);
                    // During the lift the body moves from 1.1 plus half its width in front to 0.15
                    // in front, and from 0.15 up to 0.9 of the player's height.
                    yield at.method_1019(dir.method_1021(class_3532.method_16436(t, 1.1 + eW * 0.5, 0.15)))
                            .method_1031(0, class_3532.method_16436(t, 0.15, hH * 0.9), 0);
                }
                if (p <= SUPLEX_SLAM) {
                    // The back-bend reaches 70·1.7 = 119 degrees at the slam. The arm reaches from
                    // the player's feet to the head plus a fifth of the held body's height.
                    double ang = Math.toRadians(suplexAngle(p) * 1.7), arm = hH * 0.9 + eH * 0.2;
                    class_243 b = at.method_1019(dir.method_1021(0.15 - Math.sin(ang) * arm)).method_1031(0, Math.cos(ang) * arm, 0);
                    // The Y clamp keeps the arcing body from dropping below the player's feet
                    // level.
                    yield b.field_1351 < at.field_1351 ? new class_243(b.field_1352, at.field_1351, b.field_1350) : b;
                }
                yield null;
            }
            case 33 -> {
                // Two beats: lift over the head by tick 6, then carry across until the release.
                if (p < 6) {
                    double t = class_3532.method_15350(p / 6.0, 0, 1);
                    t = t * t * (3 - 2 * t);
                    yield at.method_1019(fwd.method_1021(class_3532.method_16436(t, 1.1 + eW * 0.5, 0.1)))
                            .method_1031(0, class_3532.method_16436(t, 0.3, hH * 0.9), 0);
                }
                if (p < TOSS_RELEASE) {
                    // From tick 6 to the release, t runs from 0 to 1 while the body sinks 0.15 and
                    // drifts 0.75 back from just in front.
                    double t = (p - 6) / (double) (TOSS_RELEASE - 6);
                    yield at.method_1031(0, hH * 0.9 - 0.15 * t, 0).method_1019(fwd.method_1021(0.1 - 0.75 * t));
                }
                yield null;
            }
            case 34 -> {
                if (p < SWING_GRAB) {
                    double t = class_3532.method_15350(p / (double) SWING_GRAB, 0, 1);
                    // The body is pulled from 1.4 plus half its width out to the spin radius 2.3 +
                    // 0.4·width, rising 0.55 while it comes.
                    yield at.method_1019(dir.method_1021(class_3532.method_16436(t, 1.4 + eW * 0.5, 2.3 + eW * 0.4))).method_1031(0, 0.55 * t, 0);
                }
                if (p < SWING_END) {
                    double t = (p - SWING_GRAB) / (double) (SWING_END - SWING_GRAB);
                    // The angle accelerates because of the 1.55 power. At t = 0.5 it is
                    // 1080·0.342, about 369 degrees, so just over a third of the 1080 degrees is
                    // covered by mid-spin.
                    double a = 1080.0 * Math.pow(t, 1.55), reach = 2.3 + eW * 0.4;
                    // The body rises over the first part of the spin, then holds its height.
                    double lift = 0.2 + 0.9 * Math.min(1, t * 1.6);
                    yield at.method_1019(yaw(dir, a).method_1021(reach)).method_1031(0, 1.3 + lift - eH * 0.5, 0);
                }
                yield null;
            }
            default -> null;
        };
    }

    /** Suplex back-bend angle in degrees, easing in from the lift to the slam. */
    public static float suplexAngle(float p) {
        // Zero until the lift ends, then quadratic. Example: p = 22.5 gives t = 4.5/9 = 0.5, so
        // 70·0.25 = 17.5 degrees, and 70 degrees at tick 27.
        float t = class_3532.method_15363((p - SUPLEX_LIFT) / (float) (SUPLEX_SLAM - SUPLEX_LIFT), 0, 1);
        return 70f * t * t;
    }

    static class_243 heldAt(class_3222 sp, AmadeusMoves.Body st, class_1309 e, int t) {
        // Uses the direction fixed when the move started, the player's current facing for the
        // toss's lift, and the held body's own height and width.
        return held(st.action, t, sp.method_19538(), st.dir, forward(sp), hulkHeight(sp),
                e.method_17682(), e.method_17681());
    }
    static void drive(class_1309 e, class_243 to) {
        // The velocity equals the remaining offset, so the body reaches the target point in one
        // tick of motion. The fall distance is reset each time.
        e.method_18799(to.method_1020(e.method_19538()));
        e.field_6037 = true; e.method_38785();
        // Players get their motion sent to them directly.
        if (e instanceof class_3222 sp) sp.field_13987.method_14364(
                new class_2743(sp));
    }

    /**
     * The player's own current height, used as the lift height for grabs.
     */
    static float hulkHeight(class_3222 sp) { return sp.method_17682(); }

    // — Moves ———————————————————————————————————————
    static boolean start(class_3222 sp, AmadeusMoves.Body st, int id, long now) {
        // Maps a request id (24 to 34) to an action id (30 to 42) and starts it. It returns false
        // after telling the player why when no target or footing is found. Unknown ids return
        // false without a message.
        switch (id) {
            case 24 -> {
                class_1309 aimed = AmadeusMoves.aim(sp, 7.0);
                // An aimed body past 6.5 plus its width is dropped. The punch still starts and
                // physics() then swipes the air.
                class_1309 tgt = aimed != null && aimed.method_5739(sp) > 6.5 + aimed.method_17681() ? null : aimed;
                st.target = tgt; st.dir = forward(sp);
                // With a target, aim the knock at the nearest foe roughly behind it.
                if (tgt != null) {
                    class_1309 best = null; double bd = 1e9;
                    class_243 ray = flat(tgt.method_19538().method_1020(sp.method_19538()));
                    for (class_1309 n : sp.method_37908().method_8390(class_1309.class,
                            tgt.method_5829().method_1014(14.0), e -> e != tgt && AbomCombat.eligible(sp, e))) {
                        class_243 to = n.method_19538().method_1020(tgt.method_19538());
                        double d = to.method_1033();
                        // Skips bodies closer than 1 or farther than 14 from the target, or
                        // outside a cone within about 57 degrees (dot product 0.55) of the line
                        // from the player through the target. The nearest survivor wins.
                        if (d < 1 || d > 14 || flat(to).method_1026(ray) < 0.55) continue;
                        if (d < bd) { bd = d; best = n; }
                    }
                    // Aims chest to chest at 40% of each body's height, so the knock tilts up or
                    // down toward the second body. With no second body it falls back to the flat
                    // line through the target.
                    st.dir = best != null
                            ? best.method_19538().method_1031(0, best.method_17682() * 0.4, 0)
                                .method_1020(tgt.method_19538().method_1031(0, tgt.method_17682() * 0.4, 0)).method_1029()
                            : ray;
                    AmadeusNet.fx(sp, 60, tgt.method_5628(), tgt.method_19538().method_1031(0, tgt.method_17682() * 0.5, 0),
                            st.dir, best == null ? -1 : best.method_5628());
                }
                // AmadeusMoves.act switches the Body to the new action at time now. From then on
                // tick() receives ticks counted from this moment.
                AmadeusMoves.act(sp, st, 30, now);
                gest(sp, 30, AmadeusMoves.LENGTH[30]);
                AmadeusMoves.sound(sp, Containment.BEEP.get(), 0.5f, 1.6f);
                AmadeusMoves.sound(sp, TalveVik.STOMP_WINDUP.get(), 0.8f, 1.2f);
            }
            case 25 -> {
                class_1309 corner = near(sp, 5.0);
                if (corner == null) { AmadeusMoves.tell(sp, "No one close enough to bounce around"); return false; }
                // The pinball line starts along the flat direction to the target, and the punch
                // counter is reset.
                st.target = corner; st.dir = flat(corner.method_19538().method_1020(sp.method_19538())); st.hits = 0;
                AmadeusMoves.act(sp, st, 31, now);
                gest(sp, 31, AmadeusMoves.LENGTH[31]);
                // flight() has no branch for FLY_PIN, so the slot only holds the body while
                // pinball() moves it. It also replaces any body still flying from an earlier move.
                st.fly = corner; st.flyMode = FLY_PIN; st.flyStart = now;
            }
            case 26 -> {
                class_1309 e = near(sp, 4.5);
                if (e == null) { AmadeusMoves.tell(sp, "Get your hands on something first"); return false; }
                // The suplex does not hold yet: suplex() walks in and grabs at SUPLEX_GRAB.
                st.target = e; st.dir = forward(sp);
                AmadeusMoves.act(sp, st, 32, now);
                gest(sp, 32, AmadeusMoves.LENGTH[32]);
                AmadeusMoves.sound(sp, JuggernautSounds.WHOOSH.get(), 0.8f, 0.7f);
            }
            case 27 -> {
                class_1309 e = near(sp, 5.0);
                if (e == null) { AmadeusMoves.tell(sp, "Nothing to throw"); return false; }
                st.target = e; st.dir = forward(sp);
                AmadeusMoves.act(sp, st, 33, now);
                gest(sp, 33, AmadeusMoves.LENGTH[33]);
                // The toss holds at once, since held() starts lifting the body from tick 0.
                hold(st, e);
                AmadeusMoves.sound(sp, TalveVik.GROUND_RIP_GRIP.get(), 1.0f, 0.9f);
                AmadeusNet.fx(sp, 67, e.method_5628(), e.method_19538(), class_243.field_1353, 0);
            }
            case 28 -> {
                class_1309 e = near(sp, 4.5);
                if (e == null) { AmadeusMoves.tell(sp, "Nothing to swing"); return false; }
                // struck is cleared so the swing's sweep starts with no one already counted as
                // hit.
                st.target = e; st.dir = forward(sp); st.struck.clear();
                AmadeusMoves.act(sp, st, 34, now);
                gest(sp, 34, AmadeusMoves.LENGTH[34]);
                hold(st, e);
                AmadeusMoves.sound(sp, TalveVik.GROUND_RIP_GRIP.get(), 1.0f, 0.8f);
            }
            case 29 -> {
                class_1309 e = near(sp, 4.5);
                if (e == null) { AmadeusMoves.tell(sp, "No one in reach"); return false; }
                st.target = e; st.dir = flat(e.method_19538().method_1020(sp.method_19538()));
                AmadeusMoves.act(sp, st, 35, now);
                gest(sp, 35, AmadeusMoves.LENGTH[35]);
                AmadeusMoves.sound(sp, TalveVik.STOMP_WINDUP.get(), 1.0f, 0.9f);
            }
            case 30 -> {
                // The arc starts from the player's feet, so the dive needs ground under them.
                if (!sp.method_24828()) { AmadeusMoves.tell(sp, "Plant your feet to calculate the arc"); return false; }
                // An aim closer than 5 blocks is pushed out to 8 blocks ahead.
                class_243 aim = AmadeusGenius.lookEnd(sp, 52.0);
                class_243 away = flat(aim.method_1020(sp.method_19538()));
                // Compares horizontal distance only. Example: an aim 3 blocks away is moved to 8
                // blocks along the flat look line.
                if (Math.hypot(aim.field_1352 - sp.method_23317(), aim.field_1350 - sp.method_23321()) < 5) aim = sp.method_19538().method_1019(away.method_1021(8));
                // The landing point is searched downward from 2 blocks above the aim for up to 40
                // blocks, and a null result cancels the move.
                class_243 land = AmadeusGenius.surfaceBelow(sp.method_51469(), aim.method_1031(0, 2, 0), 40);
                if (land == null) { AmadeusMoves.tell(sp, "No ground to land on there"); return false; }
                st.aim = land;
                // Peak height and flight time grow with the distance.
                double d = land.method_1022(sp.method_19538());
                double peak = 4.0 + d * 0.2 + Math.max(0, land.field_1351 - sp.method_23318());
                // Example: 29 blocks away gives 29/1.45 = 20 ticks and a peak of 4 + 5.8 = 9.8
                // plus any height gained. Under 20.3 blocks the time stays at 14, and over 49.3
                // blocks it is capped at 34.
                double dur = class_3532.method_15350(d / 1.45, 14, 34);
                // Arc layout shared with FLY_ARC: start x, y, z, end x, y, z, duration in ticks,
                // peak height.
                st.arc = new double[]{sp.method_23317(), sp.method_23318(), sp.method_23321(),
                        land.field_1352, land.field_1351, land.field_1350, dur, peak};
                AmadeusMoves.act(sp, st, 36, now);
                gest(sp, 36, 16);
                // The fx vector carries peak and duration rather than a direction.
                AmadeusNet.fx(sp, 70, sp.method_5628(), land, new class_243(peak, st.arc[6], 0), 14);
                AmadeusMoves.sound(sp, Containment.BEEP.get(), 0.6f, 1.5f);
                AmadeusMoves.sound(sp, TalveVik.STOMP_WINDUP.get(), 1.0f, 0.75f);
            }
            case 31 -> {
                AmadeusMoves.act(sp, st, 39, now);
                gest(sp, 39, AmadeusMoves.LENGTH[39]);
                AmadeusMoves.sound(sp, AmadeusSounds.POWER.get(), 1.3f, 1.0f);
            }
            case 32 -> {
                // Needs 30% Brawn and spends all of it; the more Brawn, the longer it lasts.
                int want = AmadeusMoves.MOVES[32].limit();
                if (st.brawn < 30) {
                    AmadeusMoves.tell(sp, "Brawn is not angry enough yet (" + Math.round(st.brawn) + "% / 30%)");
                    return false;
                }
                // Example: 30 Brawn gives 0.8·want and 100 Brawn gives 1.5·want. Rounding fixes
                // the length in ticks now, and tick() uses it when the roar lands.
                st.unleashLen = Math.round(want * (0.5f + st.brawn / 100f));
                // Brawn is spent on press, so a move cut short before tick 14 of action 40 still
                // costs it.
                st.brawn = 0; AmadeusSide.unleashed(sp);
                AmadeusMoves.act(sp, st, 40, now);
                gest(sp, 40, AmadeusMoves.LENGTH[40]);
                AmadeusMoves.sound(sp, TalveVik.GAMMA_ROAR.get(), 1.4f, 0.7f);
            }
            case 33 -> {
                AmadeusMoves.act(sp, st, 41, now);
                gest(sp, 41, AmadeusMoves.LENGTH[41]);
                AmadeusMoves.sound(sp, TalveVik.GAMMA_CHARGE.get(), 1.2f, 0.6f);
                AmadeusNet.fx(sp, 75, sp.method_19538(), class_243.field_1353, 16);
            }
            case 34 -> {
                AmadeusMoves.act(sp, st, 42, now);
                // Flag 256 is the guard state. passive keeps running intercept() until
                // deflectUntil, and deflect() checks the same flag.
                st.set(256, true); st.deflectUntil = now + AmadeusMoves.MOVES[34].limit();
                st.swatted.clear();
                // Holds gesture 61 for the guard's whole limit, and passive clears it with gesture
                // 0 when the guard ends.
                HulkGestures.play(sp, 61, 0.0f, AmadeusMoves.MOVES[34].limit());
                AmadeusMoves.sound(sp, Containment.BEEP.get(), 0.6f, 1.9f);
                AmadeusMoves.sound(sp, TalveVik.SHIELD_ON.get(), 0.6f, 1.6f);
            }
            default -> { return false; }
        }
        return true;
    }

    /**
     * Only action 37, the dive in flight, counts as holding here.
     */
    static boolean holds(AmadeusMoves.Body st) { return st.action == 37; }

    // — Resolution ————————————————————————————————————————————————————————————————————————————————
    static void tick(class_3222 sp, AmadeusMoves.Body st, long now, int t) {
        // t is the ticks since the current action began. Each branch checks for its exact
        // keyframe, so a tick that is skipped misses that keyframe's effect.
        switch (st.action) {
            // The whole punch resolves on tick 11. Earlier ticks are wind-up only.
            case 30 -> { if (t == PHYS_HIT) physics(sp, st, now); }
            case 31 -> pinball(sp, st, now, t);
            case 32 -> suplex(sp, st, now, t);
            case 33 -> toss(sp, st, now, t);
            case 34 -> swing(sp, st, now, t);
            case 35 -> upper(sp, st, now, t);
            case 36 -> {
                // During the aim the player keeps only vertical velocity, so they stand in place.
                sp.method_18799(sp.method_18798().method_18805(0, 1, 0));
                if (t == DIVE_AIM) {
                    // Aim done: the dive along the arc baked at the press begins.
                    AmadeusMoves.act(sp, st, 37, now);
                    // The dive gesture outlasts the arc by 4 ticks to cover the landing.
                    gest(sp, 37, (int) st.arc[6] + 4);
                    AmadeusMoves.sound(sp, TalveVik.STOMP_IMPACT.get(), 1.2f, 1.3f);
                    AmadeusMoves.sound(sp, JuggernautSounds.WHOOSH.get(), 1.2f, 0.7f);
                    AmadeusNet.fx(sp, 62, sp.method_19538(), new class_243(0, -1, 0), 3);
                }
            }
            case 37 -> dive(sp, st, now, t);
            case 39 -> {
                if (t == 14) {
                    // Flag 64 is overdrive. passive applies the attribute modifiers while it is
                    // set and clears it at overdriveUntil.
                    st.set(64, true);
                    st.overdriveUntil = now + AmadeusMoves.MOVES[31].limit();
                    // The same refresh call runs when overdrive ends in passive and in shutdown.
                    sp.method_18382();
                    AmadeusMoves.sound(sp, TalveVik.ROAR.get(), 1.3f, 1.15f);
                    AmadeusMoves.sound(sp, JuggernautSounds.SURGE.get(), 1.0f, 1.4f);
                    AmadeusNet.fx(sp, 72, sp.method_19538(), class_243.field_1353,
                            AmadeusMoves.MOVES[31].limit());
                }
            }
            case 40 -> {
                if (t == 14) {
                    st.set(128, true);
                    // Unleash length comes from the Brawn spent in start(), not from the move
                    // table.
                    st.unleashedUntil = now + st.unleashLen;
                    // passive removes this effect when unleash ends, in both the expiry and the
                    // cut-off case.
                    sp.method_6092(new class_1293(class_1294.field_5917, AmadeusMoves.MOVES[32].limit(), 1, false, false, true));
                    AmadeusMoves.sound(sp, TalveVik.ROAR.get(), 1.6f, 0.8f);
                    AmadeusNet.fx(sp, 73, sp.method_19538(), class_243.field_1353, AmadeusMoves.MOVES[32].limit());
                }
            }
            // The purge lands on tick 16 of its action.
            case 41 -> { if (t == 16) purge(sp); }
            case 46 -> rocketTick(sp, st, now, t);
            default -> { }
        }
    }

    // — Brute routines ———————————————————————————————————————————————————————————————————————

    /** Middle of the body. */
    static class_243 chest(class_1309 e) { return e.method_19538().method_1031(0, e.method_17682() * 0.5, 0); }

    /** The punch: sends a target in reach flying toward st.dir, otherwise swipes the air in front. */
    static void physics(class_3222 sp, AmadeusMoves.Body st, long now) {
        class_1309 tgt = st.target;
        // The swipe point is 1.6 blocks ahead at 62% of the player's height.
        class_243 hit = sp.method_19538().method_1031(0, sp.method_17682() * 0.62, 0).method_1019(forward(sp).method_1021(1.6));
        // Miss path: no target, a dead target, or a target beyond 7.5 plus its width. Everything
        // eligible within 2.5 of the swipe point takes 8 and is pushed outward from the player.
        if (tgt == null || !tgt.method_5805() || tgt.method_5739(sp) > 7.5 + tgt.method_17681()) {
            AmadeusNet.fx(sp, 61, -1, hit, forward(sp), 0);
            AmadeusMoves.sound(sp, JuggernautSounds.WHOOSH.get(), 1.2f, 0.8f);
            for (class_1309 e : sp.method_37908().method_8390(class_1309.class,
                    new class_238(hit, hit).method_1014(2.5), t -> AbomCombat.eligible(sp, t))) {
                if (AmadeusMoves.hurt(sp, e, 8)) AmadeusMoves.push(e, flat(e.method_19538().method_1020(sp.method_19538())).method_1021(1.1).method_1031(0, 0.3, 0));
            }
            return;
        }
        class_243 dir = st.dir != null ? st.dir : forward(sp);
        // A landed hit turns the target into a free-flying projectile.
        boolean landed = AmadeusMoves.hurt(sp, tgt, 16);
        if (landed) {
            daze(tgt, 24);
            // The upward push is at least 0.22. A flat direction gives max(0.22, 0.18) = 0.22,
            // while a direction with Y 0.3 gives 0.69 + 0.18 = 0.87.
            AmadeusMoves.push(tgt, dir.method_1021(2.3).method_1031(0, Math.max(0.22, dir.field_1351 * 2.3 + 0.18), 0));
            // The target's own id goes into struck so the free-flight collision scan never treats
            // it as a bystander.
            st.fly = tgt; st.flyMode = FLY_FREE; st.flyStart = now; st.struck.clear(); st.struck.add(tgt.method_5628());
            st.hits = 0;
        }
        // Hit effects and sound play whether or not the damage landed.
        AmadeusNet.fx(sp, 61, tgt.method_5628(), chest(tgt), dir, 1);
        punch(sp, 2.0f, 0.75f);
        AmadeusMoves.sound(sp, TalveVik.SEISMIC_IMPACT.get(), 0.8f, 1.5f);
    }

    /**
     * Advances the one body in the fly slot according to its mode. passive calls it before any
     * state expiry. It ends the flight if the body dies or changes level.
     */
    static void flight(class_3222 sp, AmadeusMoves.Body st, long now) {
        class_1309 e = st.fly;
        if (e == null) return;
        // age counts ticks since flyStart, which each launch resets.
        long age = now - st.flyStart;
        if (!e.method_5805() || e.method_37908() != sp.method_37908()) { endFly(st); return; }
        class_3218 level = sp.method_51469();
        switch (st.flyMode) {
            case FLY_FREE -> {
                // Tumble by velocity, bouncing off others, stopping on a wall.
                if (age > 30 || (age > 4 && e.method_18798().method_37268() < 0.04)) { endFly(st); return; }
                class_243 v = e.method_18798();
                for (class_1309 o : level.method_8390(class_1309.class, e.method_5829().method_1014(0.7),
                        t -> t != e && t != sp && !st.struck.contains(t.method_5628()) && AbomCombat.eligible(sp, t))) {
                    st.struck.add(o.method_5628());
                    if (AmadeusMoves.hurt(sp, o, 13))
                        AmadeusMoves.push(o, flat(v).method_1021(1.5).method_1031(0, 0.45, 0));
                    // Each collision also costs the flying body 4 and slows it to 75% of its
                    // velocity, so a crowd brings it to a stop quickly.
                    AmadeusMoves.hurt(sp, e, 4);
                    AmadeusNet.fx(sp, 62, o.method_5628(), chest(o).method_35590(chest(e), 0.5), flat(v), 1);
                    level.method_43128(null, o.method_23317(), o.method_23318(), o.method_23321(), TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 1.4f, 0.9f);
                    e.method_18799(v.method_1021(0.75)); st.hits++;
                }
                // Wall contact counts only from the second tick, so a body launched while touching
                // a wall is not stopped at once.
                if (e.field_5976 && age > 1) {
                    AmadeusMoves.hurt(sp, e, 9);
                    wall(sp, chest(e).method_1019(flat(v).method_1021(e.method_17681() * 0.5 + 0.3)), flat(v));
                    // The body bounces back weakly off the wall, is stunned for 40 ticks and
                    // leaves the slot.
                    e.method_18799(flat(v).method_1021(-0.25).method_1031(0, 0.2, 0)); e.field_6037 = true;
                    AmadeusMoves.stun(e, 40); endFly(st);
                }
            }
            case FLY_ARC -> {
                // Scripted lob: straight line to the landing point plus a parabolic lift; it comes
                // down early on a wall, the ground past halfway, or another body.
                double[] a = st.arc;
                // u starts at 1/dur on the first tick. Example: dur 10 gives u = 0.1, 0.2 and so
                // on, reaching 1 on tick 9.
                double u = Math.min(1, (age + 1) / a[6]);
                class_243 p = new class_243(a[0], a[1], a[2]).method_35590(new class_243(a[3], a[4], a[5]), u)
                        .method_1031(0, 4 * a[7] * u * (1 - u), 0);
                drive(e, p);
                // Lands at the end of the arc, or after tick 3 on a wall, on ground past halfway,
                // or on touching another eligible body within 0.4.
                boolean land = u >= 1 || (age > 3 && (e.field_5976 || (e.method_24828() && u > 0.5)))
                        || (age > 3 && !level.method_8390(class_1309.class, e.method_5829().method_1014(0.4),
                                t -> t != e && t != sp && AbomCombat.eligible(sp, t)).isEmpty());
                if (land) {
                    class_243 at = e.method_19538();
                    AmadeusMoves.hurt(sp, e, 16);
                    // After landing the body slides 0.2 along the throw's flat direction with 0.25
                    // upward.
                    e.method_18799(new class_243(a[3] - a[0], 0, a[5] - a[2]).method_1029().method_1021(0.2).method_1031(0, 0.25, 0));
                    e.field_6037 = true; AmadeusMoves.stun(e, 50);
                    // The splash skips the thrown body, which already took 16 above.
                    blast(sp, at, 4.5, 18, 1.1, e);
                    crater(sp, at, 2.2f, 0);
                    endFly(st);
                }
            }
            case FLY_UP -> {
                // The layout here is start x, y, z and rise height. The body eases out over 10
                // ticks: u = 0.5 gives 75% of the rise.
                double[] a = st.arc; double u = Math.min(1, (age + 1) / 10.0);
                drive(e, new class_243(a[0], a[1] + a[3] * (1 - (1 - u) * (1 - u)), a[2]));
                // Mode 0 stops driving but leaves the body in the slot. flight() then does nothing
                // with it until a later move overwrites the slot.
                if (u >= 1) { st.flyMode = 0; e.method_18799(class_243.field_1353); e.field_6037 = true; }
            }
            case FLY_DOWN -> {
                // The forced fall is set every tick at −3 per tick. It resolves on ground, or
                // after 14 ticks if no ground is met.
                e.method_18800(0, -3, 0); e.field_6037 = true;
                if (e.method_24828() || age > 14) {
                    class_243 at = e.method_19538();
                    AmadeusMoves.hurt(sp, e, 20); AmadeusMoves.stun(e, 60);
                    blast(sp, at, 3.8, 9, 0.9, e);
                    crater(sp, at, 2.6f, 1);
                    endFly(st);
                }
            }
            default -> { }
        }
    }

    /**
     * Two layered sounds, the second quieter and lower.
     */
    static void punch(class_3222 sp, float vol, float pitch) {
        AmadeusMoves.sound(sp, AmadeusSounds.PUNCH.get(), vol, pitch * 1.1f);
        AmadeusMoves.sound(sp, TalveVik.PUNCH_IMPACT.get(), vol * 0.55f, pitch);
    }
    /**
     * Only the slot is cleared. The body keeps whatever velocity it had.
     */
    static void endFly(AmadeusMoves.Body st) { st.fly = null; st.flyMode = 0; }

    /** A flying body hits a wall: up to six weak blocks around it break when griefing is allowed. */
    static void wall(class_3222 sp, class_243 at, class_243 dir) {
        // Impact sound and fx always play. Blocks break only when AmadeusGenius.grief allows it
        // for the level.
        class_3218 level = sp.method_51469();
        class_2680 shown = null; int broke = 0;
        if (AmadeusGenius.grief(level)) {
            class_2338 c = class_2338.method_49638(at);
            // Scans the 3×3×3 cube around the impact and stops after 6 breaks.
            for (class_2338 p : class_2338.method_10097(c.method_10069(-1, -1, -1), c.method_10069(1, 1, 1))) {
                if (broke >= 6) break;
                // The position is copied because the iterated one is reused between steps.
                p = p.method_10062();
                class_2680 s = level.method_8320(p);
                // 3.0f is passed to AmadeusGenius.breakable, which decides per block.
                if (!AmadeusGenius.breakable(level, sp, p, s, 3.0f)) continue;
                if (shown == null) shown = s;
                level.method_8651(p, false, sp); broke++;
            }
        }
        // When nothing broke, the fx shows the block just ahead along the flight.
        if (shown == null) shown = level.method_8320(class_2338.method_49638(at.method_1019(dir.method_1021(0.6))));
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, JuggernautSounds.CRASH.get(), class_3419.field_15248, 1.6f, 0.9f);
        AmadeusNet.fx(sp, 63, at, dir, class_2248.method_9507(shown));
    }

    /**
     * Damage and knock fall off linearly with distance from at. The excluded body but may be null.
     */
    static void blast(class_3222 sp, class_243 at, double r, float dmg, double knock, class_1309 but) {
        for (class_1309 e : sp.method_37908().method_8390(class_1309.class,
                new class_238(at, at).method_1009(r, 3, r), t -> t != but && AbomCombat.eligible(sp, t))) {
            // The box reaches 3 blocks vertically. Distance is then cut to a sphere of radius r
            // around at, measured from feet positions.
            double dst = e.method_19538().method_1022(at); if (dst > r) continue;
            // f goes from 1 at the centre to 0.4 at the edge. Example: r 5, 2.5 away gives 1 − 0.3
            // = 0.7.
            float f = (float) (1 - 0.6 * dst / r);
            if (AmadeusMoves.hurt(sp, e, dmg * f))
                AmadeusMoves.push(e, flat(e.method_19538().method_1020(at)).method_1021(knock * f).method_1031(0, 0.55 * f + 0.2, 0));
        }
    }

    /** Cracks and digs the ground at an impact and plays its sounds. {@code kind} tells the client
     *  which impact it was: 0 = lob, 1 = smash down, 2 = suplex, 3 = dive. */
    static void crater(class_3222 sp, class_243 at, float r, int kind) {
        class_3218 level = sp.method_51469();
        // The impact block sits half a block below at, and it falls back to the block under it
        // when it is air, so the fx shows real ground.
        class_2338 c = class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350);
        class_2680 ground = level.method_8320(c);
        if (ground.method_26215()) ground = level.method_8320(c.method_10074());
        if (AmadeusGenius.grief(level)) {
            // Example: r 2.2 gives a 7×7 scan of two layers, kept to blocks within 2.2. Top blocks
            // within 1.1 are removed.
            int r2 = (int) Math.ceil(r);
            for (class_2338 p : class_2338.method_10097(c.method_10069(-r2, -1, -r2), c.method_10069(r2, 0, r2))) {
                // This is the true distance from the centre block, including the lower layer's
                // 1-block drop.
                double d = Math.sqrt(p.method_10262(c));
                if (d > r) continue;
                p = p.method_10062();
                class_2680 s = level.method_8320(p);
                // Air and blocks holding a block entity are never touched.
                if (s.method_26215() || s.method_31709()) continue;
                float h = s.method_26214(level, p);
                // Unbreakable blocks (negative hardness) and blocks harder than 3 are skipped.
                if (h < 0 || h > 3) continue;
                // A top-layer block only goes when nothing solid rests on it.
                boolean top = p.method_10264() == c.method_10264();
                // A top block is kept if the block above it has any collision shape.
                if (top && !level.method_8320(p.method_10084()).method_26220(level, p.method_10084()).method_1110()) continue;
                // A result of −1 from BlockBreaks.check vetoes the block, and it is checked in
                // survival mode for this player.
                if (BlockBreaks.check(level, class_1934.field_9215, sp, p) == -1) continue;
                if (d < r * 0.5 && top) { level.method_8650(p, false); continue; }
                // Outer top blocks turn into their cracked form when AmadeusMoves.cracked has one.
                // Blocks in the lower layer are not changed.
                if (top) {
                    class_2680 b = AmadeusMoves.cracked(s);
                    if (b != null) level.method_8652(p, b, 3);
                }
            }
        }
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, AmadeusSounds.IMPACT.get(), class_3419.field_15248, 2.2f, 0.9f);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1.4f, 0.85f);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, TalveVik.STOMP_IMPACT.get(), class_3419.field_15248, 1.6f, 0.7f);
        // The fx vector packs the radius and impact kind instead of a direction.
        AmadeusNet.fx(sp, 66, at, new class_243(r, kind, 0), class_2248.method_9507(ground));
    }

    // — Brute melee —————————————————————————————

    /** Four punches from alternating sides, each knocking the target along the line, then a
     *  pop-up, a leap over it and a smash back down. */
    static void pinball(class_3222 sp, AmadeusMoves.Body st, long now, int t) {
        // Keeps the target in st.target for the whole combo. Losing it cancels the action and
        // frees the fly slot.
        class_1309 e = st.target;
        if (e == null || !e.method_5805() || e.method_37908() != sp.method_37908()) { st.action = 0; endFly(st); return; }
        class_3218 level = sp.method_51469();
        // The player is held still each tick, and teleports do all their moving.
        sp.method_18799(class_243.field_1353); sp.field_6037 = true;
        // Each punch has two keyframes: a reposition 2 ticks before it and the hit itself.
        for (int i = 0; i < PIN_HITS.length; i++) {
            int tk = PIN_HITS[i];
            // Before every punch but the first he steps round to the far side of the target.
            if (t == tk - 2 && i > 0) {
                // Alternating 158 and −152 degrees turns the line almost back on itself, so each
                // new stance sits on the far side of the target from the last knock.
                class_243 side = yaw(st.dir, i % 2 == 1 ? 158 : -152).method_1029();
                class_243 tw = sp.method_19538(), far = e.method_19538().method_1020(side.method_1021(e.method_17681() * 0.5 + 1.5));
                // Drops the stance to ground within 4 blocks below. If the player would not fit
                // there, they stay put.
                class_243 stand = AmadeusGenius.surfaceBelow(level, far.method_1031(0, 1.5, 0), 4);
                if (stand != null) far = new class_243(far.field_1352, stand.field_1351, far.field_1350);
                if (!AmadeusMoves.fits(sp, far)) far = tw;
                // 57.29... converts radians to degrees.
                float yawDeg = (float) (class_3532.method_15349(-side.field_1352, side.field_1350) * 57.2957763671875);
                sp.method_14251(level, far.field_1352, far.field_1351, far.field_1350, yawDeg, sp.method_36455());
                // The line flips with the stance, so the next knock sends the target away from the
                // player's new side.
                st.dir = side;
                AmadeusNet.fx(sp, 64, sp.method_5628(), tw, far, i);
                AmadeusMoves.sound(sp, JuggernautSounds.WHOOSH.get(), 1.0f, 1.3f);
            }
            if (t == tk) {
                // Each punch deals 7 and, if it lands, refreshes a 30-tick daze.
                if (AmadeusMoves.hurt(sp, e, 7)) daze(e, 30);
                // The knock is measured from where the punch landed.
                st.from = e.method_19538();
                AmadeusNet.fx(sp, 65, e.method_5628(), chest(e), st.dir, i);
                punch(sp, 1.6f, 1.05f + i * 0.08f);
            }
        }
        // For 7 ticks after each punch the body rides a short rising arc along the line.
        if (t > PIN_HITS[0] && t < PIN_POP) {
            // Finds the most recent punch already past. Example: t = 20 gives last = 1 and k = 6.
            int last = 0; for (int j = 0; j < PIN_HITS.length; j++) if (t > PIN_HITS[j]) last = j;
            int k = t - PIN_HITS[last];
            if (k <= 7 && st.from != null) {
                // Example: k = 7 gives the full 4.6 blocks out. The hop peaks at 0.7 at k = 3.5.
                // Past k = 7 the body is held still until the next punch.
                double u = k / 7.0;
                double out = 4.6 * (1 - (1 - u) * (1 - u));
                drive(e, st.from.method_1019(st.dir.method_1021(out)).method_1031(0, 0.7 * Math.sin(u * Math.PI), 0));
            } else { e.method_18799(class_243.field_1353); e.field_6037 = true; }
        }
        // The pop-up: the target rises about four blocks.
        if (t == PIN_POP) {
            if (AmadeusMoves.hurt(sp, e, 6)) daze(e, 30);
            st.from = e.method_19538();
            AmadeusNet.fx(sp, 65, e.method_5628(), chest(e), new class_243(0, 1, 0), 4);
            punch(sp, 1.8f, 0.9f);
        }
        if (t > PIN_POP && t <= PIN_SMASH && st.from != null) {
            // The rise eases out over 6 ticks to 4.2 blocks and then holds at that height through
            // tick 50.
            double u = Math.min(1, (t - PIN_POP) / 6.0);
            drive(e, st.from.method_1031(0, 4.2 * (1 - (1 - u) * (1 - u)), 0));
        }
        // He appears above and behind the target.
        if (t == PIN_RISE) {
            // The spot is 0.6 behind the target along the line and 0.4 above its head.
            class_243 tw = sp.method_19538(), far = e.method_19538().method_1019(st.dir.method_1021(-0.6)).method_1031(0, e.method_17682() + 0.4, 0);
            if (AmadeusMoves.fits(sp, far)) {
                // Pitch 40 makes the player look down at the target.
                sp.method_14251(level, far.field_1352, far.field_1351, far.field_1350, sp.method_36454(), 40);
                AmadeusNet.fx(sp, 64, sp.method_5628(), tw, far, 5);
            }
            AmadeusMoves.sound(sp, JuggernautSounds.WHOOSH.get(), 1.3f, 0.9f);
        }
        if (t == PIN_SMASH) {
            AmadeusMoves.hurt(sp, e, 8);
            // The smash hands the target to FLY_DOWN, which deals the landing damage and the
            // crater.
            st.fly = e; st.flyMode = FLY_DOWN; st.flyStart = now;
            AmadeusNet.fx(sp, 65, e.method_5628(), chest(e).method_1031(0, e.method_17682() * 0.4, 0), new class_243(0, -1, 0), 6);
            punch(sp, 2.0f, 0.7f);
        }
        // After the smash he drops after the target.
        if (t > PIN_SMASH) sp.method_18800(0, -1.4, 0);
    }

    /** Closes in, grabs, lifts the target overhead and slams it down behind him. */
    static void suplex(class_3222 sp, AmadeusMoves.Body st, long now, int t) {
        // Losing the target releases it and cancels the action.
        class_1309 e = st.target;
        if (e == null || !e.method_5805() || e.method_37908() != sp.method_37908()) { release(st); st.action = 0; return; }
        class_243 dir = st.dir, p0 = sp.method_19538();
        float h = hulkHeight(sp);

        // Step in until the target is within arm's length.
        if (t < SUPLEX_GRAB) {
            // Walks in at 0.28 per tick, keeping vertical velocity, until within 2.2 plus half the
            // target's width.
            if (e.method_5739(sp) > 2.2 + e.method_17681() * 0.5) sp.method_18799(dir.method_1021(0.28).method_1031(0, sp.method_18798().field_1351, 0));
            sp.field_6037 = true; return;
        }
        if (t == SUPLEX_GRAB) {
            // Grabs the target at tick 8 even if it is still out of reach.
            hold(st, e);
            AmadeusMoves.sound(sp, TalveVik.GROUND_RIP_GRIP.get(), 1.2f, 0.8f);
            AmadeusNet.fx(sp, 67, e.method_5628(), e.method_19538(), dir, 1);
        }
        // Rooted while holding: no horizontal movement and no rising.
        sp.method_18800(0, Math.min(0, sp.method_18798().field_1351), 0);
        sp.field_6037 = true;

        float eh = e.method_17682();
        if (t < SUPLEX_SLAM) {
            // Carries the body along held() every tick until the slam.
            place(e, heldAt(sp, st, e, t));
            if (t == 14) AmadeusMoves.sound(sp, TalveVik.STOMP_WINDUP.get(), 1.0f, 0.7f);
            return;
        }

        // The slam lands the body on the ground behind him.
        if (t == SUPLEX_SLAM) {
            // 0.87 matches the sine of the final 119-degree bend, so the body lands where the
            // carried arc ends, behind the player.
            class_243 land = p0.method_1019(dir.method_1021(0.15 - (h * 0.9 + eh * 0.2) * 0.87));
            class_243 surf = AmadeusGenius.surfaceBelow(sp.method_51469(), land.method_1031(0, 2, 0), 6);
            if (surf != null) land = new class_243(land.field_1352, surf.field_1351, land.field_1350);
            place(e, land); release(st);
            // The bonus is 6% of max health, capped at 12. Example: max health 100 gives 24 + 6 =
            // 30, and anything from 200 up gives 36.
            if (AmadeusMoves.hurt(sp, e, 24 + Math.min(12, e.method_6063() * 0.06f))) {
                e.method_18799(dir.method_1021(-0.25).method_1031(0, 0.32, 0)); e.field_6037 = true;
                AmadeusMoves.stun(e, 60);
            }
            // The splash hits everyone but the slammed body within 5 blocks.
            blast(sp, land, 5.0, 10, 1.0, e);
            crater(sp, land, 2.8f, 2);
            AmadeusMoves.sound(sp, AmadeusSounds.SLAM.get(), 2.0f, 0.9f);
            AmadeusMoves.sound(sp, JuggernautSounds.BODY_FALL.get(), 1.2f, 0.7f);
        }
    }

    static void toss(class_3222 sp, AmadeusMoves.Body st, long now, int t) {
        class_1309 held = st.held;
        // Losing the body before release cancels the toss. After release the flight is left to run
        // on its own.
        if (held == null || !held.method_5805() || held.method_37908() != sp.method_37908()) { release(st); if (t < TOSS_RELEASE) st.action = 0; return; }
        // Horizontal velocity is damped to 20% each tick, so the player barely drifts while
        // carrying.
        sp.method_18799(sp.method_18798().method_18805(0.2, 1.0, 0.2));

        if (t < TOSS_RELEASE) { place(held, heldAt(sp, st, held, t)); return; }
        if (t == TOSS_RELEASE) {
            // Thrown where he looks, snapped to the ground when it is close below that point.
            class_243 land = AmadeusGenius.lookEnd(sp, 46.0);
            class_243 g = AmadeusGenius.surfaceBelow(sp.method_51469(), land.method_1031(0, 0.5, 0), 30);
            // Snaps to ground only when it is less than 3 blocks below the look point, so looking
            // at a wall keeps the wall point.
            if (g != null && land.field_1351 - g.field_1351 < 3) land = g;
            // Distance is measured from the body's position, not the player's.
            class_243 a = held.method_19538(); double d = land.method_1022(a);
            release(st);
            daze(held, 40);
            // Flight time and peak height grow with the distance.
            st.arc = new double[]{a.field_1352, a.field_1351, a.field_1350, land.field_1352, land.field_1351, land.field_1350,
                    class_3532.method_15350(d / 1.7, 8, 28), 1.5 + d * 0.14};
            // The throw reuses the FLY_ARC arc layout.
            st.fly = held; st.flyMode = FLY_ARC; st.flyStart = now;
            AmadeusNet.fx(sp, 69, held.method_5628(), a, land, (int) st.arc[6]);
            AmadeusMoves.sound(sp, JuggernautSounds.WHOOSH.get(), 1.6f, 0.6f);
            AmadeusMoves.sound(sp, TalveVik.ROAR.get(), 0.6f, 1.2f);
        }
    }

    /** Grabs and spins the target three turns, hitting anyone it sweeps through, then lets it fly. */
    static void swing(class_3222 sp, AmadeusMoves.Body st, long now, int t) {
        class_1309 held = st.held;
        // Losing the body releases it, and the action keeps running without a body.
        if (held == null || !held.method_5805() || held.method_37908() != sp.method_37908()) { release(st); return; }
        // Horizontal velocity is zeroed each tick, so the player spins in place.
        sp.method_18799(sp.method_18798().method_18805(0, 1, 0)); sp.field_6037 = true;
        class_243 dir = st.dir;

        if (t < SWING_GRAB) { place(held, heldAt(sp, st, held, t)); return; }

        if (t < SWING_END) {
            double u = (t - SWING_GRAB) / (double) (SWING_END - SWING_GRAB);
            // Same curve as held(), so the sweep direction matches the body's place on the circle.
            double a = 1080.0 * Math.pow(u, 1.55);
            place(held, heldAt(sp, st, held, t));
            if (t % 6 == 0) sp.method_37908().method_43128(null, sp.method_23317(), sp.method_23318(), sp.method_23321(),
                    JuggernautSounds.WHOOSH.get(), class_3419.field_15248, 0.9f, 0.7f + (float) u * 0.7f);
            // Turned a further 90 degrees, this is the direction the body is moving around the
            // circle, and bystanders are batted along it.
            class_243 swept = yaw(dir, a + 90);
            for (class_1309 other : sp.method_37908().method_8390(class_1309.class,
                    held.method_5829().method_1014(0.9), o -> o != held && o != sp && AbomCombat.eligible(sp, o))) {
                // A body already struck is hit again only every 12 ticks.
                if (st.struck.contains(other.method_5628()) && t % 12 != 0) continue;
                // Adding a body that is already present changes nothing, so struck only grows with
                // new bodies.
                st.struck.add(other.method_5628());
                // The push blends outward from the player (1.3) with the spin direction (0.6),
                // plus 0.5 upward.
                if (AmadeusMoves.hurt(sp, other, 10))
                    AmadeusMoves.push(other, flat(other.method_19538().method_1020(sp.method_19538())).method_1021(1.3).method_1019(swept.method_1021(0.6)).method_1031(0, 0.5, 0));
                AmadeusNet.fx(sp, 62, other.method_5628(), chest(other), swept, 2);
                sp.method_37908().method_43128(null, other.method_23317(), other.method_23318(), other.method_23321(),
                        TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 1.2f, 0.85f);
            }
            return;
        }

        if (t == SWING_END) {
            release(st);
            AmadeusMoves.hurt(sp, held, 10);
            daze(held, 24);
            // Released along the starting direction, not the current spin angle.
            AmadeusMoves.push(held, dir.method_1021(2.6).method_1031(0, 0.55, 0));
            // The released body becomes a free-flying projectile with a fresh struck set.
            st.fly = held; st.flyMode = FLY_FREE; st.flyStart = now; st.struck.clear(); st.struck.add(held.method_5628());
            AmadeusNet.fx(sp, 68, held.method_5628(), chest(held), dir, 1);
            AmadeusMoves.sound(sp, JuggernautSounds.WHOOSH.get(), 1.6f, 0.55f);
        }
    }

    // Uppercut the target into the air, leap after it and smash it back down.
    static void upper(class_3222 sp, AmadeusMoves.Body st, long now, int t) {
        class_1309 e = st.target;
        // Losing the target cancels the action.
        if (e == null || !e.method_5805() || e.method_37908() != sp.method_37908()) { st.action = 0; return; }
        if (t < UPPER_HIT) {
            // Before the hit, horizontal velocity is cut to 30% each tick.
            sp.method_18799(sp.method_18798().method_18805(0.3, 1.0, 0.3));
            return;
        }
        if (t == UPPER_HIT) {
            // The reach check comes only at the hit, so the target can escape during the wind-up.
            if (e.method_5739(sp) > 5.5 + e.method_17681()) { AmadeusMoves.tell(sp, "They slipped away"); st.action = 0; return; }
            if (AmadeusMoves.hurt(sp, e, 12)) daze(e, 30);
            // The rise is 8.5 blocks from the target's position at the hit, using the FLY_UP arc
            // layout.
            st.arc = new double[]{e.method_23317(), e.method_23318(), e.method_23321(), 8.5};
            st.fly = e; st.flyMode = FLY_UP; st.flyStart = now;
            AmadeusNet.fx(sp, 71, e.method_5628(), chest(e), new class_243(0, 1, 0), 0);
            punch(sp, 2.0f, 0.8f);
            AmadeusMoves.sound(sp, JuggernautSounds.WHOOSH.get(), 1.4f, 0.7f);
        }
        // From the jump on, no fall damage builds up.
        if (t >= UPPER_JUMP) sp.method_38785();
        // The jump effect only. The player's own jump motion is not set here.
        if (t == UPPER_JUMP) AmadeusNet.fx(sp, 62, sp.method_19538(), new class_243(0, -1, 0), 3);
        if (t == UPPER_SMASH) {
            AmadeusMoves.hurt(sp, e, 8);
            st.fly = e; st.flyMode = FLY_DOWN; st.flyStart = now;
            AmadeusNet.fx(sp, 65, e.method_5628(), chest(e).method_1031(0, e.method_17682() * 0.4, 0), new class_243(0, -1, 0), 7);
            punch(sp, 2.0f, 0.65f);
        }
    }

    static void dive(class_3222 sp, AmadeusMoves.Body st, long now, int t) {
        double[] a = st.arc;
        // No arc means no dive, and the action is cleared.
        if (a == null) { st.action = 0; return; }
        double dur = a[6];
        // Example: dur 20 makes u reach 0.3 at t = 5. Landing can come from t = 6 at the earliest,
        // and is forced at t = 35.
        double u = Math.min(1, (t + 1) / dur);
        // The fall distance is reset every tick of the dive, so landing deals no fall damage.
        sp.method_38785();
        // Lands on touching ground or a wall past 30% of the flight, or at the latest 14 ticks late.
        if ((t > 3 && (sp.field_5976 || sp.method_24828()) && u > 0.3) || t > dur + 14) {
            // Landing switches to action 38. From then on dive() is no longer called.
            AmadeusMoves.act(sp, st, 38, now);
            gest(sp, 38, AmadeusMoves.LENGTH[38]);
            sp.method_18800(0, -0.5, 0); sp.field_6037 = true;
            class_243 at = sp.method_19538();
            // The landing splash has no exclusion.
            blast(sp, at, 6.0, 22, 1.25, null);
            crater(sp, at, 3.2f, 3);
            AmadeusMoves.sound(sp, JuggernautSounds.LAND.get(), 2.0f, 0.7f);
        }
    }

    // — Beside ——————————————————————————————————————————————————————————————————————————————————

    /** Starts the rocket dash along the look direction, with the pitch clamped. */
    static void rocket(class_3222 sp, AmadeusMoves.Body st, long now) {
        class_243 look = sp.method_5720();
        // The vertical part is clamped to −0.30..0.35 before normalizing, so looking straight down
        // still gives a shallow downward dash.
        st.dir = new class_243(look.field_1352, class_3532.method_15350(look.field_1351, -0.30, 0.35), look.field_1350).method_1029();
        // A null target marks the dash as unspent, and rocketTick sets it once something is hit.
        st.target = null;
        AmadeusMoves.act(sp, st, 46, now);
        gest(sp, 46, AmadeusMoves.LENGTH[46]);
        AmadeusMoves.sound(sp, AmadeusSounds.CHARGE.get(), 1.0f, 1.5f);
        AmadeusNet.fx(sp, 87, sp.method_5628(), sp.method_19538(), st.dir, 0);
    }

    static void rocketTick(class_3222 sp, AmadeusMoves.Body st, long now, int t) {
        if (t == 4) { // the burn
            AmadeusMoves.sound(sp, AmadeusSounds.ENERGY_BURST.get(), 1.4f, 0.7f);
            AmadeusMoves.sound(sp, JuggernautSounds.WHOOSH.get(), 1.4f, 0.6f);
        }
        // Hits count only from tick 4 to tick 12.
        if (t < 4 || t > 12) return;

        sp.method_38785();

        // Once the target is set, by a foe or by the player on a wall, no more hits are checked.
        if (st.target == null) {
            // The first foe just ahead takes the hit.
            class_238 box = sp.method_5829().method_1014(0.9).method_18804(st.dir.method_1021(1.6));
            class_1309 hit = null; double best = Double.MAX_VALUE;
            for (class_1309 e : sp.method_37908().method_8390(class_1309.class, box, t2 -> AbomCombat.eligible(sp, t2))) {
                // The nearest by squared distance takes the hit.
                double d = e.method_5858(sp);
                if (d < best) { best = d; hit = e; }
            }
            if (hit != null) {
                st.target = hit;
                // The launch is 3.4 along the dash with 0.7 upward, plus a 30-tick stun, only if
                // damage landed.
                if (AmadeusMoves.hurt(sp, hit, 26)) { AmadeusMoves.push(hit, st.dir.method_1021(3.4).method_1031(0, 0.7, 0)); AmadeusMoves.stun(hit, 30); }
                class_243 p = hit.method_19538().method_1031(0, hit.method_17682() * 0.5, 0);
                AmadeusNet.fx(sp, 62, p, st.dir, 4);
                AmadeusNet.fx(sp, 87, sp.method_5628(), p, st.dir, 1);
                punch(sp, 2.2f, 0.7f);
                AmadeusMoves.sound(sp, AmadeusSounds.IMPACT.get(), 1.6f, 1.1f);
                blast(sp, p, 3.0, 8, 0.8, hit);
            } else if (sp.field_5976 && t > 5) {
                // A wall ends the dash only from tick 6 on.
                st.target = sp; // marks the dash as spent
                class_243 p = sp.method_19538().method_1019(st.dir.method_1021(0.8)).method_1031(0, sp.method_17682() * 0.5, 0);
                AmadeusNet.fx(sp, 62, p, st.dir, 4);
                AmadeusNet.fx(sp, 87, sp.method_5628(), p, st.dir, 1);
                punch(sp, 2.0f, 0.8f);
                blast(sp, p, 3.5, 10, 1.0, null);
            }
        }
    }

    // — Raw power ————————————————————————————————————————————————————————————————————————————

    /** Gamma purge: hurts, irradiates and weakens nearby foes, then cleanses and heals Amadeus. */
    static void purge(class_3222 sp) {
        class_3218 level = sp.method_51469();
        // r is a sphere cut from the box, measured as entity distance.
        double r = 10;
        for (class_1309 e : level.method_8390(class_1309.class,
                sp.method_5829().method_1014(r), t -> AbomCombat.eligible(sp, t) && !AmadeusGenius.friend(sp, t))) {
            double dist = e.method_5739(sp); if (dist > r) continue;
            // f reaches 0 only at r + 2. Example: 10 blocks away gives 1 − 10/12, about 0.17, so
            // 2.3 damage.
            float f = (float) (1 - dist / (r + 2));
            if (AmadeusMoves.hurt(sp, e, 14 * f))
                AmadeusMoves.push(e, flat(e.method_19538().method_1020(sp.method_19538())).method_1021(1.2 * f).method_1031(0, 0.35 * f, 0));
            // Both effects last 160 ticks and apply whether or not the damage landed.
            e.method_6092(new class_1293(TalveVik.RADIATION.get(), 160, 0, false, false, true));
            e.method_6092(new class_1293(class_1294.field_5911, 160, 1, false, false, true));
        }
        // Strips his own harmful effects.
        for (class_1293 fx : sp.method_6026().toArray(new class_1293[0]))
            if (fx.method_5579().method_18792() == class_4081.field_18272) sp.method_6016(fx.method_5579());
        // After the foes are hit, the player's harmful effects are removed and 10 health is
        // restored.
        sp.method_6025(10f);
        AmadeusMoves.sound(sp, TalveVik.GAMMA_BOMB.get(), 0.8f, 1.5f);
        AmadeusMoves.sound(sp, TalveVik.ROAR.get(), 1.4f, 0.9f);
        AmadeusMoves.sound(sp, AmadeusSounds.STEAM.get(), 1.8f, 0.9f);
        // The fx carries the radius as an int.
        AmadeusNet.fx(sp, 76, sp.method_19538(), class_243.field_1353, (int) r);
    }

    // Shockwave on hulking out: nearby foes are hurt and thrown back, less the farther they stand.
    static void hulkOut(class_3222 sp) {
        // Foes within 6.5 are hit. Friends, as judged by AmadeusGenius.friend, are left out.
        double r = 6.5;
        for (class_1309 e : sp.method_37908().method_8390(class_1309.class,
                sp.method_5829().method_1014(r), t -> AbomCombat.eligible(sp, t) && !AmadeusGenius.friend(sp, t))) {
            double dist = e.method_5739(sp); if (dist > r) continue;
            // Example: 6.5 blocks away gives 1 − 6.5/8 = 0.19, so about 2.4 damage.
            float f = (float) (1 - dist / (r + 1.5));
            if (AmadeusMoves.hurt(sp, e, 13 * f))
                AmadeusMoves.push(e, flat(e.method_19538().method_1020(sp.method_19538())).method_1021(1.6 * f).method_1031(0, 0.55 * f, 0));
        }
        // The fx shows the block half a block below the player's feet.
        class_2680 g = sp.method_37908().method_8320(class_2338.method_49637(sp.method_23317(), sp.method_23318() - 0.5, sp.method_23321()));
        AmadeusNet.fx(sp, 78, sp.method_19538(), class_243.field_1353, class_2248.method_9507(g));
    }

    // — Overdrive, unleash and the guards ——————————————————————————————————————————————————————

    /** Idempotent: the modifier follows the state, so a stale one can never sit on Amadeus. */
    static void modifier(class_3222 sp, class_1320 attr, UUID id, double amount, class_1322.class_1323 op, boolean on) {
        // Does nothing when the player lacks the attribute.
        class_1324 inst = sp.method_5996(attr);
        if (inst == null) return; // attribute missing on this entity; nothing to tune
        class_1322 have = inst.method_6199(id);
        // An existing modifier with the same amount stays, so calling this each tick does not
        // churn the attribute.
        if (have != null && on && Math.abs(have.method_6186() - amount) < 1e-4) return;
        // A different amount, or on being false, removes the old entry. It is re-added only when
        // on is true.
        if (have != null) inst.method_6200(id);
        if (on) inst.method_26835(new class_1322(id, "Nanite Overdrive", amount, op));
    }

    /** Per-tick upkeep: flights, and the expiry of overdrive, unleash, tiredness and the guards. */
    static void passive(class_3222 sp, AmadeusMoves.Body st, long now, boolean active) {
        // flight runs first, so a thrown body advances even on the tick the states expire.
        boolean hulk = Amadeus.hulk(sp);
        flight(sp, st, now);
        // Overdrive also ends at once when the player is not transformed or active is false.
        if (st.on(64) && (now >= st.overdriveUntil || !hulk || !active)) {
            st.set(64, false);
            sp.method_18382();
            AmadeusNet.fx(sp, 72, sp.method_19538(), class_243.field_1353, -1);
        }
        // The modifiers are reapplied from the current flag each tick, so clearing flag 64 removes
        // them on the same tick.
        boolean on = st.on(64);
        modifier(sp, class_5134.field_23721, OD_DAMAGE, 8.0, class_1322.class_1323.field_6328, on);
        modifier(sp, class_5134.field_23724, OD_ARMOR, 8.0, class_1322.class_1323.field_6328, on);
        modifier(sp, class_5134.field_23719, OD_SPEED, 0.18, class_1322.class_1323.field_6330, on);
        modifier(sp, class_5134.field_23718, OD_KNOCK, 0.2, class_1322.class_1323.field_6328, on);
        // Flag 128 is unleash. It ends on time, or when the player leaves the transformed state or
        // active is false.
        if (st.on(128) && (now >= st.unleashedUntil || !hulk || !active)) {
            st.set(128, false);
            sp.method_6016(class_1294.field_5917);
            // Running out, rather than being cut off, leaves him tired for a while.
            if (hulk && active) {
                // Flag 2048 marks tiredness for 120 ticks, with matching 120-tick effects.
                st.set(2048, true);
                st.tiredUntil = now + 120L;
                sp.method_6092(new class_1293(class_1294.field_5909, 120, 1, false, false, true));
                sp.method_6092(new class_1293(class_1294.field_5911, 120, 0, false, false, true));
                AmadeusMoves.tell(sp, "The savage side burns out");
            }
        }
        // Tiredness also ends when the player stops being transformed, whatever active is.
        if (st.on(2048) && (now >= st.tiredUntil || !hulk)) st.set(2048, false);
        if (st.on(256)) {
            // While up, the guard bats projectiles every tick. When it ends, the flag is cleared
            // and gesture 0 stops the guard pose.
            if (now < st.deflectUntil && hulk && active) {
                intercept(sp, st, now);
            } else {
                st.set(256, false);
                HulkGestures.play(sp, 0, 0.0f, 0);
            }
        }
    }

    /** The guards bat incoming projectiles back at whoever shot them. */
    static void intercept(class_3222 sp, AmadeusMoves.Body st, long now) {
        class_3218 level = sp.method_51469();
        // Shots are aimed at and judged against the player's core, at 60% of their height.
        class_243 core = sp.method_19538().method_1031(0, sp.method_17682() * 0.6, 0);
        for (class_1676 shot : level.method_8390(class_1676.class, sp.method_5829().method_1014(3.4),
                p -> p.method_24921() != sp && !st.swatted.contains(p.method_5628()))) {
            // Shots owned by the player or already swatted are skipped.
            class_243 v = shot.method_18798();
            // Only moving shots headed toward him.
            if (v.method_1027() < 0.01 || v.method_1026(core.method_1020(shot.method_19538())) <= 0.0) continue;
            // swatted keeps a shot from being reflected twice while it is still near.
            st.swatted.add(shot.method_5628());
            class_1297 owner = shot.method_24921();
            // The shooter is aimed at only if alive and within 64 blocks (4096 squared). Otherwise
            // the shot is reversed along its own path.
            class_243 back = owner != null && owner.method_5805() && owner.method_5858(sp) < 4096.0
                    ? owner.method_19538().method_1031(0, owner.method_17682() * 0.6, 0).method_1020(shot.method_19538()).method_1029()
                    : v.method_1029().method_22882();
            // At least 1.5, otherwise 30% faster. Example: incoming 2.0 leaves at 2.6.
            double speed = Math.max(1.5, v.method_1033() * 1.3);
            // The shot's owner becomes the player, so it no longer matches the owner filter above.
            shot.method_7432(sp);
            shot.method_18799(back.method_1021(speed));
            if (shot instanceof class_1668 fireball) {
                // These three fields on fireballs are set to 0.12 of the return direction,
                // matching the new velocity.
                fireball.field_7601 = back.field_1352 * 0.12;
                fireball.field_7600 = back.field_1351 * 0.12;
                fireball.field_7599 = back.field_1350 * 0.12;
            }
            shot.field_6037 = true;
            // bounce flips between 0 and 1 and is passed to the fx.
            st.bounce ^= 1;
            // lastSwat is shared with deflect(), which uses it as a 3-tick throttle, and with
            // unleashed(), which uses it as a 4-tick throttle.
            st.lastSwat = now;
            AmadeusNet.fx(sp, 77, sp.method_5628(), shot.method_19538(), back, st.bounce);
            level.method_43128(null, shot.method_23317(), shot.method_23318(), shot.method_23321(),
                    JuggernautSounds.WHOOSH.get(), class_3419.field_15248, 1.0f, 1.4f);
            level.method_43128(null, shot.method_23317(), shot.method_23318(), shot.method_23321(),
                    AmadeusSounds.CLANG.get(), class_3419.field_15248, 1.0f, 1.1f);
        }
        // Past 64 ids the set is emptied. An old shot still in range could then be swatted again.
        if (st.swatted.size() > 64) st.swatted.clear();
    }

    /** With the guards up, projectile hits are cancelled and close melee attackers are batted
     *  away; returns whether the attack is blocked. */
    static boolean deflect(class_3222 sp, AmadeusMoves.Body st, LivingAttackEvent event) {
        // Only active while the guard flag 256 is set.
        if (!st.on(256)) return false;
        class_1282 source = event.getSource();
        class_1297 attacker = source.method_5529();
        class_1297 direct = source.method_5526();
        // Sourceless damage is never blocked.
        if (attacker == null && direct == null) return false;
        long now = sp.method_37908().method_8510();
        // Any damage delivered directly by a projectile is cancelled outright.
        if (direct instanceof class_1676) return true;
        // Melee from a living attacker within 6 blocks (36 squared) is blocked and batted away.
        if (attacker instanceof class_1309 foe && foe.method_5858(sp) < 36.0) {
            // Within 3 ticks of the last swat the attack is still blocked, but no counter is
            // dealt.
            if (now - st.lastSwat < 3L) return true;
            st.lastSwat = now;
            st.bounce ^= 1;
            if (AmadeusMoves.hurt(sp, foe, 9)) {
                AmadeusMoves.push(foe, flat(foe.method_19538().method_1020(sp.method_19538())).method_1021(1.5).method_1031(0, 0.35, 0));
                AmadeusMoves.stun(foe, 24);
            }
            AmadeusNet.fx(sp, 77, sp.method_5628(), chest(foe),
                    flat(foe.method_19538().method_1020(sp.method_19538())), 2 + st.bounce);
            sp.method_37908().method_43128(null, foe.method_23317(), foe.method_23318(), foe.method_23321(),
                    TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248, 1.4f, 1.1f);
            // Blocked even if the counter damage did not land.
            return true;
        }
        return false;
    }

    /** Drops everything the brute side holds and clears its states and modifiers. */
    static void shutdown(class_3222 sp, AmadeusMoves.Body st, long now) {
        // Releases any held body and empties the fly slot.
        release(st);
        endFly(st);
        // Stops the guard gesture only if the guard was up.
        if (st.on(256)) HulkGestures.play(sp, 0, 0.0f, 0);
        boolean on = st.on(64);
        // 2496 = 64 + 128 + 256 + 2048, the overdrive, unleash, guard and tired flags.
        st.set(2496, false); // overdrive, unleashed, guards and tired
        // The refresh runs only if overdrive was on, which is why its flag is read before being
        // cleared.
        if (on) sp.method_18382();
        // Passing false removes each modifier whatever amount it had.
        modifier(sp, class_5134.field_23721, OD_DAMAGE, 0.0, class_1322.class_1323.field_6328, false);
        modifier(sp, class_5134.field_23724, OD_ARMOR, 0.0, class_1322.class_1323.field_6328, false);
        modifier(sp, class_5134.field_23719, OD_SPEED, 0.0, class_1322.class_1323.field_6330, false);
        modifier(sp, class_5134.field_23718, OD_KNOCK, 0.0, class_1322.class_1323.field_6328, false);
        // Removes the unleash effect even if unleash was not on.
        sp.method_6016(class_1294.field_5917);
    }

    public static boolean overdrive(class_1657 player) {
        // On the logical client the overdrive check goes to the clientOverdrive predicate, which
        // returns false unless replaced.
        if (player.method_37908().field_9236) return clientOverdrive.test(player);
        // On the server the check reads the player's Body by UUID, and a missing Body counts as
        // not in overdrive.
        AmadeusMoves.Body st = AmadeusMoves.BODIES.get(player.method_5667());
        return st != null && st.on(64);
    }

    /** While unleashed his melee hits harder, heals him, and splashes onto foes around the victim. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void unleashed(LivingHurtEvent event) {
        // Only direct hits by a transformed player count: the attacker must also be the direct
        // source, which excludes projectiles.
        if (!(event.getSource().method_5529() instanceof class_3222 sp)
                || event.getSource().method_5526() != sp || !Amadeus.hulk(sp)) return;
        AmadeusMoves.Body st = AmadeusMoves.BODIES.get(sp.method_5667());
        if (st == null || !st.on(128)) return;
        // Only one damage type, checked through the source, is boosted.
        if (!event.getSource().method_49708(class_8111.field_42320)) return;
        class_1309 victim = event.getEntity();
        // Example: an 8 damage hit becomes 12.8 and heals 3.2.
        float dmg = event.getAmount() * 1.6f;
        event.setAmount(dmg);
        sp.method_6025(dmg * 0.25f);
        long now = sp.method_37908().method_8510();
        // The splash and knock are throttled to once per 4 ticks through lastSwat, while the boost
        // and heal apply on every hit.
        if (now - st.lastSwat < 4L) return;
        st.lastSwat = now;
        class_243 at = victim.method_19538();
        for (class_1309 e : sp.method_37908().method_8390(class_1309.class, victim.method_5829().method_1014(3.5),
                t -> t != victim && t != sp && AbomCombat.eligible(sp, t) && !AmadeusGenius.friend(sp, t))) {
            e.field_6008 = 0;
            // Bystanders within 3.5 of the victim take 40% of the boosted damage as player damage.
            // Only those actually hurt are pushed away from the victim.
            if (e.method_5643(sp.method_48923().method_48812(sp), dmg * 0.4f))
                AmadeusMoves.push(e, flat(e.method_19538().method_1020(at)).method_1021(1.1).method_1031(0, 0.4, 0));
        }
        // The victim is knocked away from the player each time the splash is not throttled.
        AmadeusMoves.push(victim, flat(victim.method_19538().method_1020(sp.method_19538())).method_1021(1.4).method_1031(0, 0.45, 0));
        class_2680 ground = sp.method_37908().method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350));
        AmadeusNet.fx(sp, 74, victim.method_5628(), at, class_243.field_1353, class_2248.method_9507(ground));
        sp.method_37908().method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                TalveVik.SEISMIC_IMPACT.get(), class_3419.field_15248, 1.0f, 1.3f);
    }

    /**
     * Static-only holder, so it is never instantiated.
     */
    private AmadeusBrute() {}
}
