/*
 * Runs the A-Bomb form's server-side melee. request() turns a client's attack id into per-player
 * State, keyed by UUID. tick() then advances that state at the end phase: it plays a whoosh, calls
 * punch() once at the IMPACT tick and clears the attack at the LENGTH tick. punch() damages
 * targets in a melee cone and may then call cut() on blocks and, for the hammer, slam() on enemies
 * nearby. roll() runs every tick while rolling is on. show() sends each change to tracking
 * clients, and the State is dropped at logout or when the player fails the same checks as able(),
 * apart from busy.
 */
package com.talvevik.abomb;

import com.talvevik.Combat;
import com.talvevik.TalveVik;
import com.talvevik.MeleeReach;
import com.talvevik.abom.AbomCombat;
import com.talvevik.abom.AbomEffects;
import com.talvevik.abom.AbomNet;
import com.talvevik.abom.AbomSounds;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.player.AttackEntityEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2743;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_5134;

/**
 * A-Bomb melee: the two punches, the hammer blow with its ground slam and the rolling ball.
 * While the form is on, the vanilla attack is cancelled.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AbombCombat {
    /**
     * Attack ids, which also index LENGTH and IMPACT; request() handles 10, 11 and 12 separately
     * and never stores them in State.attack.
     */
    public static final int NONE = 0;
    public static final int PUNCH_R = 1;
    public static final int PUNCH_L = 2;
    public static final int HAMMER = 3;

    /** Animation length and landing frame, in ticks. */
    public static final int[] LENGTH = {0, 13, 13, 18};
    /**
     * IMPACT counts ticks after the swing starts. A hammer started at tick 100 whooshes at 106,
     * strikes at 109 and clears at 118.
     */
    public static final int[] IMPACT = {0, 6, 6, 9};

    /** Damage values. */
    public static final float PUNCH = 12F;
    public static final float SLAM = 16F;
    public static final float ROLL = 10F;
    /**
     * BALL is not damage: roll() uses it as the ball centre's height above the player's position.
     */
    public static final float BALL = 1.17F;

    /**
     * Entries are created lazily by request() and removed by tick() or logout(), so a missing
     * entry means idle.
     */
    static final Map<UUID, State> STATES = new HashMap<>();

    static final class State {
        int attack = NONE;
        long started = -100;
        boolean hit;
        /**
         * hit makes punch() run once per swing; it stays true after the swing ends until request()
         * resets it.
         */
        boolean rolling;
        /**
         * Targets already damaged this swing, shared by punch() and slam() so that a hammer victim
         * is not slammed too; cleared at each new swing.
         */
        final Set<UUID> victims = new HashSet<>();
        /**
         * Tick of each target's last roll hit, used for the 10-tick per-target cooldown; cleared
         * whenever rolling is toggled.
         */
        final Map<UUID, Long> rolled = new HashMap<>();
    }

    /** Is this player currently rolling? */
    static boolean rolling(class_1657 player) {
        State state = STATES.get(player.method_5667());
        return state != null && state.rolling;
    }

    /** Punching and rolling: in form, alive, not a spectator, not busy with another move. */
    static boolean able(class_3222 player) {
        return player.method_5805() && !player.method_7325() && Abomb.form(player)
                && !AbombMoves.busy(player);
    }

    /** A client asked to attack (1-3), to start (10) or stop (11) the roll, or to hurl (12). */
    static void request(class_3222 player, int attack) {
        if (attack == 12) {
            Fastball.hurl(player);
            return;
        }
        // roll requests are ignored while a Fastball is held
        if ((attack == 10 || attack == 11) && Fastball.held(player)) {
            return;
        }
        // A stop (11) gets past this check even when able() fails, so a player who became busy can
        // still end the roll.
        if (!able(player) && attack != 11) {
            return;
        }
        State state = STATES.computeIfAbsent(player.method_5667(), key -> new State());
        if (attack == 10 || attack == 11) {
            boolean on = attack == 10 && able(player);
            // A repeated start or stop changes nothing and sends no packet.
            if (state.rolling == on) {
                return;
            }
            state.rolling = on;
            state.rolled.clear();
            show(player, attack);
            return;
        }
        // Swings are refused while rolling, and ids outside 1-3 are dropped.
        if (attack < PUNCH_R || attack > HAMMER || state.rolling) {
            return;
        }
        long now = player.method_37908().method_8510();
        // A new swing may start once 62% of the old one has passed: a punch (13 × 0.62 = 8.06)
        // from elapsed 9, a hammer (18 × 0.62 = 11.16) from 12. Both are past their IMPACT tick,
        // so chaining never skips a blow.
        if (state.attack != NONE && now - state.started < LENGTH[state.attack] * 0.62F) {
            return; // the previous swing is still committed
        }
        state.attack = attack;
        state.started = now;
        state.hit = false;
        state.victims.clear();
        show(player, attack);
    }

    /**
     * Broadcasts the attack or roll id to clients tracking the player, with the player's entity
     * id.
     */
    static void show(class_3222 player, int attack) {
        AbombNet.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> player),
                new AbombNet.Show(player.method_5628(), attack));
    }

    /**
     * Plays a sound at the given point in the player's world, in category class_3419.field_15248.
     */
    static void play(class_3222 player, class_243 at, class_3414 sound, float volume, float pitch) {
        player.method_37908().method_43128(null, at.field_1352, at.field_1351, at.field_1350, sound,
                class_3419.field_15248, volume, pitch);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the end phase on server players does any work; any other player instance is
        // ignored.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof class_3222 player)) {
            return;
        }
        State state = STATES.get(player.method_5667());
        if (state == null) {
            return;
        }
        // On leaving form, the clients are told the roll stopped before the state is dropped, and
        // a swing still in progress ends without its hit.
        if (!player.method_5805() || player.method_7325() || !Abomb.form(player)) {
            if (state.rolling) {
                show(player, 11);
            }
            STATES.remove(player.method_5667());
            return;
        }
        long now = player.method_37908().method_8510();
        if (state.attack != NONE) {
            long elapsed = now - state.started;
            // the swing whoosh a few ticks before the blow lands
            if (elapsed == IMPACT[state.attack] - 3) {
                play(player, player.method_19538(), AbomSounds.WHOOSH.get(), 1.1F,
                        state.attack == HAMMER ? 0.8F : 0.95F + player.method_6051().method_43057() * 0.1F);
            }
            // The >= lets a late tick still land the blow, and the hit flag keeps it to one.
            if (!state.hit && elapsed >= IMPACT[state.attack]) {
                state.hit = true;
                punch(player, state);
            }
            if (elapsed >= LENGTH[state.attack]) {
                state.attack = NONE;
            }
        }
        // The roll is checked on its own, so it can overlap a swing that began before rolling
        // started.
        if (state.rolling) {
            roll(player, state, now);
        }
    }

    // ---- attacks ---------------------------------------------------------------------------

    static void punch(class_3222 player, State state) {
        class_243 eye = player.method_33571();
        class_243 look = player.method_5720();
        // A fixed scale of 1, which multiplies the hit centre height, the cone half-angle and the
        // width.
        float scale = 1F;
        class_243 center = player.method_19538().method_1031(0.0, 2 * scale, 0.0);
        class_243 range = MeleeReach.low(player, 0.45D);
        double halfAngle = 5D * scale;
        double width = 1.2D * scale;
        // move flag 2 adds damage, a bleed and block cutting
        boolean temper = AbombMoves.flag(player, 2);
        // Tempered damage is 18 for a punch and 22 for the hammer.
        float damage = (state.attack == HAMMER ? SLAM : PUNCH)
                + (temper ? 6 : 0);
        class_243 flat = new class_243(look.field_1352, 0.0, look.field_1350);
        // Looking straight up or down leaves a near-zero horizontal look, so +Z is used as forward
        // instead of normalising a zero vector.
        class_243 forward = flat.method_1027() < 1.0E-4D ? new class_243(0.0, 0.0, 1.0) : flat.method_1029();

        boolean hit = false;
        for (class_1309 target : player.method_37908().method_18467(class_1309.class,
                MeleeReach.query(eye, range, look, halfAngle, width))) {
            // Targets already hit this swing are skipped.
            if (!AbomCombat.eligible(player, target) || state.victims.contains(target.method_5667())) {
                continue;
            }
            class_243 struck = MeleeReach.hit(player, target, look, halfAngle, width, 2.6D, eye, center, range);
            // Only damage that was actually applied counts; a target whose hurt failed stays open
            // to later attempts and to the slam.
            if (struck == null || !hurt(player, target, damage)) {
                continue;
            }
            state.victims.add(target.method_5667());
            hit = true;
            // Knockback scale is 1 minus the target's class_5134.field_23718 attribute, e.g. 0.4
            // gives 0.6. Here it is not clamped, so a value of 1 removes the push.
            double knockback = 1D - target.method_26825(class_5134.field_23718);
            if (state.attack == HAMMER) {
                // The hammer keeps 30% of the target's horizontal velocity, drops the vertical
                // part and adds 0.5 forward and 0.9 up, each times knockback.
                class_243 delta = target.method_18798().method_18805(0.3D, 0.0, 0.3D)
                        .method_1031(forward.field_1352 * 0.5D * knockback, 0.9D * knockback,
                                forward.field_1350 * 0.5D * knockback);
                target.method_18799(delta);
            } else {
                // right and left punches push to opposite sides
                class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352)
                        .method_1021(state.attack == PUNCH_R ? -1.0 : 1.0);
                class_243 push = forward.method_1021(0.9D).method_1019(side.method_1021(0.35D))
                        .method_1031(0.0, 0.32D, 0.0).method_1021(knockback);
                target.method_18799(push);
            }
            // push() is needed after each velocity change so the new motion reaches the target's
            // client.
            push(target);
            if (temper) {
                target.method_6092(new class_1293(AbomEffects.BLEEDING.get(),
                        100, 0, false, true, true));
                AbombSkills.fx(player, 8, struck, 1F, (float) forward.field_1352, (float) forward.field_1350,
                        target.method_5628());
            }
            Combat.impact(player, target.method_5628(), struck, state.attack == HAMMER);
        }
        // Block cutting runs on every tempered swing, even when nothing was hit.
        if (temper) {
            cut(player, forward);
        }
        // The slam runs after the direct hits, so it skips their victims; it always uses SLAM
        // damage with no temper bonus.
        if (state.attack == HAMMER) {
            slam(player, state, forward);
        }
        // The impact sounds play only if at least one target took damage.
        if (hit) {
            play(player, player.method_19538(),
                    state.attack == HAMMER ? AbomSounds.HEAVY.get() : AbomSounds.PUNCH.get(), 1.4F, 0.95F);
            play(player, player.method_19538(), class_3417.field_14840, 0.7F, 0.55F);
        }
    }

    /** Crushes matching blocks in a 3x3x3 cube in front of the fist. */
    static void cut(class_3222 player, class_243 forward) {
        if (!player.method_7294()) {
            return;
        }
        // The cube is centred on the block 1.6 ahead of the player and 1.6 up, checking 27
        // positions.
        class_243 knuckles = player.method_19538().method_1019(forward.method_1021(1.6D)).method_1031(0.0, 1.6D, 0.0);
        class_2338 center = class_2338.method_49638(knuckles);
        boolean broke = false;
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    class_2338 at = center.method_10069(x, y, z);
                    class_2680 state = player.method_37908().method_8320(at);
                    // Blocks in any of the four tags, or equal to class_2246.field_10343, are
                    // crushed. broke ORs the results so the effect and sound fire once if any
                    // block broke.
                    if (state.method_26164(class_3481.field_33713) || state.method_26164(class_3481.field_15503)
                            || state.method_27852(class_2246.field_10343)
                            || state.method_26164(class_3481.field_15481)
                            || state.method_26164(class_3481.field_44470)) {
                        broke |= AbombSkills.crush(player, at, 4F, 0.5F);
                    }
                }
            }
        }
        if (broke) {
            AbombSkills.fx(player, 8, knuckles, 1.4F, (float) forward.field_1352, (float) forward.field_1350,
                    AbombSkills.blockId(player, knuckles));
            play(player, knuckles, class_3417.field_14675, 1.2F, 0.7F);
        }
    }

    /** The ground slam: nearby enemies are thrown into the air. */
    static void slam(class_3222 player, State state, class_243 forward) {
        float scale = 1F;
        // The slam centre is 2.3 ahead of the player at foot height.
        class_243 center = player.method_19538().method_1019(forward.method_1021(2.3D * scale));
        double radius = 2.8D * scale;
        for (class_1309 target : player.method_37908().method_18467(class_1309.class,
                new class_238(center, center).method_1009(radius, 2.2D, radius))) {
            // The query box is 2.8 × 2.2 × 2.8, but this check measures only horizontal distance
            // at the target's own height, making a cylinder. A target 2.5 out on both axes is
            // inside the box yet 3.54 away, so it is skipped.
            if (!AbomCombat.eligible(player, target) || state.victims.contains(target.method_5667())
                    || target.method_5649(center.field_1352, target.method_23318(), center.field_1350)
                    > radius * radius) {
                continue;
            }
            if (hurt(player, target, SLAM)) {
                state.victims.add(target.method_5667());
                class_243 away = target.method_19538().method_1020(center);
                class_243 direction = new class_243(away.field_1352, 0.0, away.field_1350);
                // A target standing exactly on the centre is thrown along forward instead.
                direction = direction.method_1027() < 1.0E-4D ? forward : direction.method_1029();
                // The 0.3 floor still moves targets whose attribute would cancel knockback.
                double knockback = Math.max(0.3D, 1D - target.method_26825(class_5134.field_23718));
                target.method_18799(direction.method_1021(0.55D * knockback).method_1031(0.0, 0.6D * knockback, 0.0));
                push(target);
            }
        }
        // Sends effect 3 to players within 128 blocks of the centre in the player's dimension,
        // carrying the block id from ground(). It is sent even when nothing was hit.
        AbomNet.NET.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(center.field_1352,
                center.field_1351, center.field_1350, 128D, player.method_37908().method_27983())),
                new AbomNet.Fx(3, player.method_5628(), (float) center.field_1352, (float) center.field_1351,
                        (float) center.field_1350, 2.4F * scale, 0.0F, 0.0F, ground(player, center)));
        play(player, center, AbomSounds.SLAM.get(), 1.4F, 0.95F);
        play(player, center, TalveVik.STOMP_CRUMBLE.get(), 0.8F, 1F);
    }

    /** The roll: hits anything touching the ball, each target at most once per 10 ticks. */
    static void roll(class_3222 player, State state, long now) {
        float scale = 1F;
        class_243 center = player.method_19538().method_1031(0.0, BALL * scale, 0.0);
        // The candidate box is widened by an extra block beyond the radius; the exact test is done
        // below.
        double radius = 1.6199999570846557 * scale;
        for (class_1309 target : player.method_37908().method_18467(class_1309.class,
                new class_238(center, center).method_1014(radius + 1D))) {
            // The player's own mount and anything riding the player are never hit.
            if (!AbomCombat.eligible(player, target) || target == player.method_5854()
                    || target.method_5854() == player) {
                continue;
            }
            class_238 box = target.method_5829();
            // Per axis, this is the gap from the centre to the target's box, 0 when inside. For
            // example, centre x 0 and a box from 1 to 2 give dx 1. The sum is then compared with
            // radius² as a sphere-versus-box test.
            double dx = Math.max(box.field_1323 - center.field_1352, Math.max(0.0, center.field_1352 - box.field_1320));
            double dy = Math.max(box.field_1322 - center.field_1351, Math.max(0.0, center.field_1351 - box.field_1325));
            double dz = Math.max(box.field_1321 - center.field_1350, Math.max(0.0, center.field_1350 - box.field_1324));
            if (dx * dx + dy * dy + dz * dz > radius * radius) {
                continue;
            }
            Long last = state.rolled.get(target.method_5667());
            // A target hit at tick 100 can be hit again from tick 110.
            if (last != null && now - last < 10) {
                continue;
            }
            // A failed hurt records nothing, so the target is tried again next tick.
            if (!hurt(player, target, ROLL)) {
                continue;
            }
            state.rolled.put(target.method_5667(), now);
            class_243 motion = player.method_18798();
            class_243 away = target.method_19538().method_1020(player.method_19538());
            class_243 direction = new class_243(away.field_1352, 0.0, away.field_1350);
            // If the target shares the player's horizontal spot, the player's own horizontal
            // motion is used unnormalised and may be zero.
            direction = direction.method_1027() < 1.0E-4D
                    ? new class_243(motion.field_1352, 0.0, motion.field_1350) : direction.method_1029();
            double knockback = Math.max(0.3D, 1D - target.method_26825(class_5134.field_23718));
            target.method_18799(direction.method_1021(1.1D * knockback).method_1031(0.0, 0.45D * knockback, 0.0));
            push(target);
            Combat.impact(player, target.method_5628(), box.method_1005(), false);
            play(player, target.method_19538(), AbomSounds.HEAVY.get(), 1.2F, 1.1F);
        }
    }

    /**
     * Returns whether AbombSkills applied the damage; callers only record victims and knock back
     * on true.
     */
    static boolean hurt(class_3222 player, class_1309 target, float damage) {
        return AbombSkills.hurt(player, target, damage);
    }

    /**
     * Flags the target's velocity as changed. A server player is also sent a class_2743 packet on
     * its connection so its client applies the push.
     */
    static void push(class_1309 target) {
        target.field_6037 = true;
        if (target instanceof class_3222 serverPlayer) {
            serverPlayer.field_13987.method_14364(new class_2743(serverPlayer));
        }
    }

    /**
     * Probes up to four blocks downward, starting 0.2 below the centre. It returns the id of the
     * first state where method_26215() is false and method_26227().method_15769() is true, and
     * otherwise the id of class_2246.field_10340's default state.
     */
    static int ground(class_3222 player, class_243 center) {
        for (int drop = 0; drop < 4; drop++) {
            class_2680 state = player.method_37908().method_8320(
                    class_2338.method_49637(center.field_1352, center.field_1351 - 0.2D - drop, center.field_1350));
            if (!state.method_26215() && state.method_26227().method_15769()) {
                return class_2248.method_9507(state);
            }
        }
        return class_2248.method_9507(class_2246.field_10340.method_9564());
    }

    // ---- control ---------------------------------------------------------------------------

    /** Cancels the vanilla attack while in form. */
    @SubscribeEvent
    public static void vanilla(AttackEntityEvent event) {
        // Cancelling every in-form entity attack leaves request() and punch() as the only source
        // of melee damage.
        if (Abomb.form(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the state without sending a roll-stop to clients.
        STATES.remove(event.getEntity().method_5667());
    }

    private AbombCombat() {
    }
}
