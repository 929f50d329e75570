/*
 * Runs a per-player wall-climbing state machine: a jump into a wall grips it, then the player can
 * hold, sidle, heave upward, mantle onto a ledge found during a heave, or leap off by releasing a
 * charged jump. Clients send Controls packets, and the server stores the latest valid input in a
 * State kept per player object. At the start of each server player tick, the server steps the
 * machine with that input, or releases the grip once the input is over 10 ticks old. The server
 * sends Sync snapshots to tracking players and a Release to the owner when its grip ends or stays
 * unconfirmed, while travel applies the stored motion.
 */
package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abom.AbomForm;
import com.talvevik.abom.AbomMoves;
import com.talvevik.abomb.Abomb;
import com.talvevik.abomb.AbombMoves;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusMoves;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RedHulkCore;
import com.talvevik.wendigo.Wendigo;
import com.talvevik.wendigo.WendigoMoves;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.EntityLeaveLevelEvent;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Wall climbing, heaving, mantling and leaping for the hulk forms.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class WallParkour {
    /**
     * Phase codes, sent as one byte in Sync. attached treats the range HOLD..MANTLE as on the
     * wall, so LEAP must stay above MANTLE and FREE below HOLD.
     */
    public static final int FREE = 0, HOLD = 1, HEAVE = 2, SIDE = 3, MANTLE = 4, LEAP = 5;
    /**
     * Keyed by object identity, so the client and server player objects for the same entity each
     * hold their own State; stopped and clearClient split them by the level's field_9236 flag.
     * Bulk removals lock the map because iterating a synchronized map's views requires that.
     */
    private static final Map<class_1657, State> STATES = Collections.synchronizedMap(new IdentityHashMap<>());
    /** Client hook for incoming visual state of a climbing player. */
    public static Consumer<Sync> receive = sync -> {};
    /** Client hook for a grip attempt the server dropped. */
    public static IntConsumer rejected = attempt -> {};
    /** Heave timing in ticks: lift starts at LAUNCH, hands catch the wall at CATCH, heave ends at HEAVE_DURATION. */
    static final int HEAVE_DURATION = 14;
    static final int LAUNCH = 3;
    /**
     * gripping, heaveSpeed, heaveOffset and heave write the LAUNCH and CATCH ticks as the literals
     * 3 and 10, so changing these constants alone does not move those checks.
     */
    static final int CATCH = 10;

    static State state(class_1657 player) {
        // Creates a default State on first use; attached and gripping use a plain lookup instead,
        // so a query does not add an entry.
        return STATES.computeIfAbsent(player, ignored -> new State());
    }

    /** True while holding, heaving, sidling or mantling. */
    public static boolean attached(class_1657 player) {
        State state = STATES.get(player);
        // A player with no State counts as free.
        return state != null && state.phase >= HOLD && state.phase <= MANTLE;
    }

    /** True while the hands are on the wall, i.e. attached but not mid heave swing. */
    public static boolean gripping(class_1657 player) {
        State state = STATES.get(player);
        // attached is checked first, so state is non-null when its fields are read. Example: a
        // heave at age 5 is attached but not gripping, while ages 2 and 10 grip.
        return attached(player)
                && (state.phase != HEAVE || state.age < 3 || state.age >= 10);
    }

    /**
     * Every clause must hold: no listed ability may be casting or busy, one of the listed forms
     * must be active and not changing or busy, the player method checks must pass, and field_6235
     * must be below 9. step releases and travel stands aside when this turns false.
     */
    static boolean eligible(class_1657 player) {
        return !GammaStomp.casting(player) && !ShoulderBash.casting(player)
                && !SuperiorStrength.busy(player) && !BoulderThrow.busy(player)
                && player.method_5805() && !player.method_7325()
                && ((TalveVik.active(player) && Transformation.ready(player)
                && HulkLife.mode(player) == 0)
                || (Amadeus.hulk(player) && !AmadeusMoves.busy(player))
                || (Abom.form(player) && !AbomForm.changing(player)
                && !AbomMoves.busy(player))
                || (RedHulk.form(player) && !RedHulkCore.busy(player)
                && !RedHulkCore.reverting(player))
                || (Abomb.form(player) && !AbombMoves.busy(player))
                || (Wendigo.form(player) && !WendigoMoves.busy(player)))
                && !SeismicSlam.stunned(player)
                && !SeismicSlam.casting(player) && !Thunderclap.casting(player)
                && !SuperPunch.casting(player)
                && !player.method_5765() && !player.method_5816()
                && !player.method_5771() && !player.method_6128()
                && !player.method_31549().field_7479 && player.field_6235 < 9;
    }

    /** Registers the wall parkour packets on the combat channel. */
    public static void register() {
        // The encoder's field order must match the decoder's read order: forward, strafe, jump,
        // drop, yaw, pitch, attached, attempt.
        Combat.NET.messageBuilder(Controls.class, 7, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, out) -> {
                    out.writeFloat(message.forward);
                    out.writeFloat(message.strafe);
                    out.writeBoolean(message.jump);
                    out.writeBoolean(message.drop);
                    out.writeFloat(message.yaw);
                    out.writeFloat(message.pitch);
                    out.writeBoolean(message.attached);
                    out.writeInt(message.attempt);
                })
                .decoder(in -> new Controls(
                        in.readFloat(), in.readFloat(), in.readBoolean(), in.readBoolean(),
                        in.readFloat(), in.readFloat(), in.readBoolean(), in.readInt()))
                .consumerMainThread((message, context) -> {
                    class_3222 player = context.get().getSender();
                    // Invalid input is dropped without updating received, so a client that sends
                    // only invalid packets is released by tick after 10 ticks.
                    if (player != null && message.valid()) {
                        State state = state(player);
                        state.input = message;
                        // Stamps the level time so tick can tell stale input from fresh.
                        state.received = player.method_37908().method_8510();
                    }
                    context.get().setPacketHandled(true);
                })
                .add();
        // The entity id goes as a var int and the rest as single bytes; side is read back signed
        // because it is ±1, and the others are read unsigned.
        Combat.NET.messageBuilder(Sync.class, 8, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, out) -> {
                    out.method_10804(message.entity);
                    out.writeByte(message.phase);
                    out.writeByte(message.age);
                    out.writeByte(message.face);
                    out.writeByte(message.side);
                    out.writeByte(message.charge);
                })
                .decoder(in -> new Sync(
                        in.method_10816(), in.readUnsignedByte(), in.readUnsignedByte(),
                        in.readUnsignedByte(), in.readByte(), in.readUnsignedByte()))
                .consumerMainThread((message, context) -> {
                    // The hook does nothing until client code replaces it.
                    receive.accept(message);
                    context.get().setPacketHandled(true);
                })
                .add();
        Combat.NET.messageBuilder(Release.class, 9, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, out) -> out.writeInt(message.attempt))
                .decoder(in -> new Release(in.readInt()))
                .consumerMainThread((message, context) -> {
                    // Passes the attempt number so the client can match the rejection to a
                    // specific grip.
                    rejected.accept(message.attempt);
                    context.get().setPacketHandled(true);
                })
                .add();
    }

    static Sync snapshot(class_1657 player, State state) {
        // The wall is sent as its method_10146 value.
        return new Sync(player.method_5628(), state.phase, state.age,
                state.wall.method_10146(), state.side, state.charge);
    }

    /**
     * Resetting age gives each phase its own tick count from zero; entering MANTLE restarts with
     * the rising leg.
     */
    static void phase(State state, int phase) {
        state.phase = phase;
        state.age = 0;
        if (phase == MANTLE) state.mantleAcross = false;
    }

    /**
     * Clears motion, charge, chain and the mantle targets; wall, side, lead, attempt and the
     * contact stamps survive. The cooldown blocks a new grip in step until it counts down to zero,
     * one per tick.
     */
    static void release(class_1657 player, State state, int cooldown) {
        state.phase = FREE;
        state.age = 0;
        state.cooldown = cooldown;
        state.charge = 0;
        state.chain = 0;
        state.motion = class_243.field_1353;
        state.ledge = null;
        state.raised = null;
    }

    static void reject(class_1657 player, int attempt) {
        State state = state(player);
        // Only the current attempt is dropped, so a late rejection of an older grip leaves a newer
        // grip alone; the rejected player gets cooldown 16 and a small downward velocity.
        if (attached(player) && state.attempt == attempt) {
            release(player, state, 16);
            player.method_18800(0.0, -0.08, 0.0);
        }
    }

    static class_243 inward(class_2350 wall) {
        // Unit vector of the wall direction, pointing from the player into the wall.
        return class_243.method_24954(wall.method_10163());
    }

    static class_3965 contact(class_1657 player, class_2350 wall) {
        // Reach is half the body width plus 0.32 into the wall, e.g. 0.62 for a width of 0.6.
        class_243 offset = inward(wall).method_1021(player.method_17681() * 0.5 + 0.32);
        // Rays are cast at 72%, 48% and 18% of body height, top first. The first one that hits a
        // block face turned back toward the player wins, and null means no grip surface at any of
        // the three heights.
        for (double fraction : new double[]{0.72, 0.48, 0.18}) {
            class_243 origin = player.method_19538().method_1031(0.0, player.method_17682() * fraction, 0.0);
            class_3965 hit = player.method_37908().method_17742(new class_3959(
                    origin, origin.method_1019(offset), class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, player));
            if (hit.method_17783() == class_239.class_240.field_1332
                    && hit.method_17780() == wall.method_10153()) return hit;
        }
        return null;
    }

    static boolean clearPath(class_1657 player, class_243 from, class_243 to) {
        class_243 motion = to.method_1020(from);
        // Steps are at most 0.15 long: a path of 0.5 takes ceil(3.33) = 4 steps of 0.125. A
        // zero-length path still checks one box at the destination.
        int steps = Math.max(1, (int) Math.ceil(motion.method_1033() / 0.15));
        // Sweep the bounding box in small steps, checking the world border and collisions.
        for (int step = 1; step <= steps; step++) {
            // The player's box is shifted from its current position to from plus this step's
            // fraction of the motion, then shrunk by 0.001 so a box only touching a block face
            // still passes.
            class_238 swept = player.method_5829()
                    .method_997(from.method_1020(player.method_19538())
                            .method_1019(motion.method_1021((double) step / steps)))
                    .method_1011(0.001);
            if (!player.method_37908().method_8621().method_11966(swept)
                    || !player.method_37908().method_8587(player, swept)) return false;
        }
        return true;
    }

    /**
     * Locate a top surface just past the climbed wall that the body can reach
     * by rising and then moving across along a clear path.
     */
    static class_243 ledge(class_1657 player, class_2350 wall) {
        // The target lies body width plus 0.45 into the wall from the feet, e.g. 1.05 for width
        // 0.6.
        class_243 target = player.method_19538().method_1019(inward(wall).method_1021(player.method_17681()
                + 0.45));
        class_243 probe = target.method_1031(0.0, 0.72, 0.0);
        // Casts down from 0.72 above the target to 1.58 below it; only a hit on an upward face
        // counts as a ledge top.
        class_3965 hit = player.method_37908().method_17742(new class_3959(probe,
                probe.method_1031(0.0, -2.3, 0.0), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
        if (hit.method_17783() != class_239.class_240.field_1332
                || hit.method_17780() != class_2350.field_11036) return null;
        class_243 top = new class_243(target.field_1352, hit.method_17784().field_1351 + 0.015, target.field_1350);
        // The top must lie between 1.5 below and 0.7 above the feet, so tall walls and deep drops
        // give no ledge.
        if (top.field_1351 < player.method_23318() - 1.5 || top.field_1351 > player.method_23318() + 0.7) return null;
        // The route is two straight legs, first up above the current spot and then across to the
        // top, both swept by clearPath. The returned point sits 0.055 above the hit surface.
        class_243 raised = new class_243(player.method_23317(),
                Math.max(player.method_23318(), top.field_1351) + 0.04, player.method_23321());
        return clearPath(player, player.method_19538(), raised)
                && clearPath(player, raised, top.method_1031(0.0, 0.04, 0.0))
                ? top.method_1031(0.0, 0.04, 0.0) : null;
    }

    static float approachWeight(float current, float target) {
        return current + class_3532.method_15363(target - current, -0.17F, 0.22F);
    }

    /**
     * Upward speed during the heave swing; it decays over the swing and grows
     * with the number of consecutive heaves.
     */
    static double heaveSpeed(int age, int chain) {
        // No lift before LAUNCH or from CATCH on.
        if (age < 3 || age >= 10) return 0.0;
        // Lift falls by 0.19 per tick from 1.32, and the chain, clamped to 1..3, multiplies it by
        // 1.0, 1.12 or 1.24. Example: age 5 with chain 3 gives (1.32 - 0.38) * 1.24 = 1.1656; age
        // 9 with chain 1 gives 0.18.
        return Math.max(0.0, 1.32 - 0.19 * (age - 3))
                * (1.0 + 0.12 * (Math.max(1, Math.min(3, chain)) - 1));
    }

    /** Outward offset from the wall along the heave swing's arc. */
    static double heaveOffset(int age) {
        // Half a sine wave over ages 3 to 10, zero at both ends and about 0.536 at ages 6 and 7.
        return age < 3 || age >= 10 ? 0.0
                : 0.55 * Math.sin(Math.PI * ((age - 3) / 7.0));
    }

    /**
     * Chain grows to at most 3 and is cleared by release, so heaves in a row without letting go
     * lift harder. lead flips on each heave and is copied into side for Sync. The origin is fixed
     * here so the arc is measured from the launch spot, and phase is set last so age starts at 0.
     */
    static void beginHeave(class_1657 player, State state, float capabilityScale) {
        state.released = false;
        state.charge = 0;
        state.chain = Math.min(3, state.chain + 1);
        state.lead = -state.lead;
        state.side = state.lead;
        state.heavePower = capabilityScale;
        state.heaveOrigin = player.method_19538();
        phase(state, HEAVE);
    }

    /**
     * step has already advanced age before this call, except on the tick the heave begins, when
     * age is 0.
     */
    static void heave(class_1657 player, State state) {
        class_243 inward = inward(state.wall);
        // Before the lift, losing the wall cancels the heave.
        if (state.age < 3 && contact(player, state.wall) == null) {
            release(player, state, 12);
            return;
        }
        if (state.age >= 3 && state.age < 10) {
            // A reachable ledge during the swing switches straight to MANTLE, with the rise target
            // at the higher of the feet and the ledge top.
            class_243 top = ledge(player, state.wall);
            if (top != null) {
                state.ledge = top;
                state.raised = new class_243(player.method_23317(), Math.max(player.method_23318(),
                        top.field_1351), player.method_23321());
                phase(state, MANTLE);
                // The player stops so the mantle starts from rest.
                state.motion = class_243.field_1353;
                player.method_18799(class_243.field_1353);
                return;
            }
        }
        class_243 origin = state.heaveOrigin == null ? player.method_19538() : state.heaveOrigin;
        // Uses next tick's age so the motion aims where the arc will be; subtracting the inward
        // vector moves away from the wall.
        class_243 desired = origin.method_1020(inward.method_1021(heaveOffset(state.age + 1)));
        class_243 motion = new class_243(desired.field_1352 - player.method_23317(), 0.0,
                desired.field_1350 - player.method_23321());
        // The horizontal correction is capped at 0.26 per tick.
        if (motion.method_1033() > 0.26) motion = motion.method_1029().method_1021(0.26);
        double vertical = heaveSpeed(state.age, state.chain);
        // Heave power adds to the lift.
        if (vertical > 0.0) vertical += 0.88 * (state.heavePower - 1.0F);
        // A blocked rise cancels only the vertical part; the horizontal correction still applies.
        if (vertical > 0.0 && !clearPath(player, player.method_19538(),
                player.method_19538().method_1031(0.0, vertical, 0.0))) vertical = 0.0;
        if (state.age >= 10) {
            if (contact(player, state.wall) == null) {
                release(player, state, 12);
                player.method_18800(0.0, -0.08, 0.0);
                return;
            }
            // The hands have caught the wall again; press against it.
            state.lastContact = player.method_19538();
            state.contactTime = player.method_37908().method_8510();
            // Replaces the arc correction with the same light inward push used while holding.
            motion = inward.method_1021(0.025);
        }
        state.motion = motion.method_1031(0.0, vertical, 0.0);
        player.method_18799(state.motion);
        // Ages CATCH to HEAVE_DURATION stay pressed to the wall before control returns to HOLD
        // with age 0.
        if (state.age >= HEAVE_DURATION) phase(state, HOLD);
    }

    /** Leap vector off the wall, steered by yaw and pitch and scaled by the charge. */
    static class_243 leap(class_2350 wall, float yaw, float pitch, int charge) {
        double radians = Math.toRadians(yaw);
        // Horizontal facing from yaw; forward is the direction straight out from the wall.
        class_243 flat = new class_243(-Math.sin(radians), 0.0, Math.cos(radians));
        class_243 forward = inward(wall).method_1021(-1.0);
        // A dot product below 0.25 means the view is more than about 75.5 degrees from straight
        // out. Looking straight into the wall leaves nothing after the inward part is removed, so
        // the result is straight out. Looking along the wall gives (1, 0.65) normalized, about 33
        // degrees off the wall.
        if (flat.method_1026(forward) < 0.25) {
            // A view along or into the wall is bent to point away from it.
            flat = flat.method_1020(inward(wall).method_1021(flat.method_1026(inward(wall))))
                    .method_1019(forward.method_1021(0.65)).method_1029();
        }
        // Charge counts at most 20. Example: charge 10 gives power 0.5, horizontal speed 0.755 and
        // vertical 0.705, plus 0.15 at pitch -45; a downward pitch adds nothing.
        double power = class_3532.method_15350(charge / 20.0, 0.0, 1.0);
        return flat.method_1021(0.48 + 0.55 * power)
                .method_1031(0.0, 0.48 + 0.45 * power + class_3532.method_15350(-pitch / 90.0, 0.0, 1.0) * 0.30, 0.0);
    }

    /** State machine for one tick. */
    static void step(class_1657 player, Controls input) {
        State state = state(player);
        // Writing the input back keeps both sides reading the same field.
        state.input = input;
        // The cooldown runs down on every call, attached or not.
        if (state.cooldown > 0) state.cooldown--;
        // Dropping or losing eligibility releases with cooldown 12; only a player who was on the
        // wall gets the downward nudge.
        if (!eligible(player) || input.drop) {
            boolean attached = attached(player);
            release(player, state, 12);
            if (attached) player.method_18800(0.0, -0.08, 0.0);
            // Jump is tracked even on early exits so the jump edge checks on the next tick see the
            // right previous state.
            state.wasJump = input.jump;
            return;
        }
        if (state.phase == LEAP) {
            // A leap ends after 12 ticks or on landing; the leap velocity was set once and is not
            // reapplied here.
            if (++state.age > 12 || player.method_24828()) phase(state, FREE);
            state.wasJump = input.jump;
            return;
        }
        if (!attached(player)) {
            // The server also starts a grip that the client reports as already attached.
            boolean reportedGrip = !player.method_37908().field_9236 && input.attached;
            // A grip needs a zero cooldown, an airborne player, and a jump press or a grip
            // reported to the server.
            if (state.cooldown == 0 && (input.jump || reportedGrip) && !player.method_24828()) {
                // The wall is the horizontal direction the yaw faces, so the player must look
                // toward the wall to grab it.
                class_2350 wall = class_2350.method_10150(input.yaw);
                if (contact(player, wall) != null) {
                    // The client counts its own attempts; the server takes the client's number.
                    state.attempt = player.method_37908().field_9236 ? state.attempt + 1
                            : input.attempt;
                    state.wall = wall;
                    phase(state, HOLD);
                    state.released = false;
                    state.charge = 0;
                    state.motion = class_243.field_1353;
                    // With wasJump true and released false, the jump that made the grip neither
                    // charges nor leaps; it must be let go and pressed again to charge.
                    state.wasJump = true;
                    state.lastContact = player.method_19538();
                    state.contactTime = player.method_37908().method_8510();
                    player.method_18799(class_243.field_1353);
                    // field_6017 is zeroed here and on every attached tick.
                    player.field_6017 = 0.0F;
                }
            }
            // The attached branch below first runs on the next call.
            return;
        }
        player.method_5728(false);
        player.field_6017 = 0.0F;
        // Age advances before any phase logic, so the first attached tick sees age 1.
        state.age++;
        // Landing ends the grip, except while mantling.
        if (player.method_24828() && state.phase != MANTLE) {
            release(player, state, 10);
            return;
        }
        if (state.phase == MANTLE) {
            // Once the feet come within 0.02 of the raised height, the mantle moves across and
            // mantleAcross stays set for the rest of this mantle.
            if (player.method_23318() >= state.raised.field_1351 - 0.02) state.mantleAcross = true;
            class_243 destination = state.mantleAcross ? state.ledge : state.raised;
            class_243 delta = destination.method_1020(player.method_19538());
            // Rise first, then move across onto the ledge; give up after 20 ticks.
            if (state.age > 20 || player.method_19538().method_1025(state.ledge) < 0.02) {
                release(player, state, 12);
                player.method_18799(class_243.field_1353);
            } else {
                // Speed is at most 0.46 while rising and 0.38 across, and shorter near the
                // destination so the player stops on the point rather than passing it.
                class_243 motion = delta.method_1029().method_1021(Math.min(
                        state.mantleAcross ? 0.38 : 0.46, delta.method_1033()));
                // A blocked step ends the mantle with cooldown 12.
                if (!clearPath(player, player.method_19538(), player.method_19538().method_1019(motion))) {
                    release(player, state, 12);
                    return;
                }
                state.motion = motion;
                player.method_18799(motion);
            }
            return;
        }
        // Heave runs before the contact check because the hands leave the wall mid swing.
        if (state.phase == HEAVE) {
            heave(player, state);
            state.wasJump = input.jump;
            return;
        }
        class_3965 hit = contact(player, state.wall);
        if (hit != null) {
            state.lastContact = player.method_19538();
            state.contactTime = player.method_37908().method_8510();
        }
        // Releasing a charged jump shortly after losing contact still counts as a leap.
        boolean releaseContact = !input.jump && state.wasJump
                && state.charge > 0 && state.lastContact != null
                && player.method_37908().method_8510() - state.contactTime <= 3L
                && player.method_19538().method_1025(state.lastContact) < 6.25;
        // Without contact or a late leap, the grip ends with cooldown 10.
        if (hit == null && !releaseContact) {
            release(player, state, 10);
            player.method_18800(0.0, -0.08, 0.0);
            return;
        }
        // Once jump is up, later presses can charge.
        if (!input.jump) state.released = true;
        if (state.phase == HOLD) {
            // Jump while looking up more than 20 degrees and pushing forward starts a heave at
            // once and discards any charge. released is not needed, so holding the grab jump with
            // that input heaves on the first attached tick.
            if (input.jump && input.pitch < -20.0F && input.forward > 0.2) {
                state.charge = 0;
                beginHeave(player, state, 1.0F);
            } else {
                // Charge rises one per held tick, up to 20.
                if (input.jump && state.released) state.charge = Math.min(20, state.charge + 1);
                // Letting go of a charged jump leaps off the wall.
                if (!input.jump && state.wasJump && state.charge > 0) {
                    class_243 leap = leap(state.wall, input.yaw, input.pitch, state.charge);
                    // Cooldown 12 stops an instant regrab; wasJump is cleared here because the
                    // early return skips the update at the end.
                    state.cooldown = 12;
                    state.charge = 0;
                    phase(state, LEAP);
                    state.motion = leap;
                    player.method_18799(leap);
                    state.wasJump = false;
                    return;
                }
                // Sidling starts only with no charge built up.
                if (state.charge == 0 && Math.abs(input.strafe) > 0.2) {
                    state.side = input.strafe > 0.0F ? 1 : -1;
                    phase(state, SIDE);
                }
            }
        }
        // Runs a heave begun this tick without waiting for the next one.
        if (state.phase == HEAVE) {
            heave(player, state);
            state.wasJump = input.jump;
            return;
        }
        class_243 inward = inward(state.wall);
        // Horizontal tangent along the wall.
        class_243 lateral = new class_243(inward.field_1350, 0.0, -inward.field_1352);
        // Pulling back while holding slides down 0.13 per tick.
        double backOff = state.phase == HOLD && input.forward < -0.2 ? -0.13 : 0.0;
        // Sidle speed is a sine bump over ages 2 to 8, peaking at 0.33 at age 5; side picks the
        // direction along lateral, e.g. inward (0,0,1) gives lateral (1,0,0).
        double sidle = state.phase == SIDE && state.age > 1 && state.age < 9
                ? state.side * 0.33 * Math.sin(Math.PI * (state.age - 1) / 8.0) : 0.0;
        // Each tick adds a 0.025 push into the wall.
        class_243 motion = inward.method_1021(0.025).method_1019(lateral.method_1021(sidle)).method_1031(0.0, backOff, 0.0);
        if (sidle != 0.0) {
            class_243 sidePath = player.method_19538().method_1019(lateral.method_1021(sidle));
            // A blocked sidle drops both the lateral move and the slide, keeping only the inward
            // push.
            if (!clearPath(player, player.method_19538(), sidePath)) motion = inward.method_1021(0.025);
        }
        state.motion = motion;
        player.method_18799(motion);
        // A sidle lasts 10 ticks, then HOLD; strafe still held starts another.
        if (state.phase == SIDE && state.age >= 10) phase(state, HOLD);
        state.wasJump = input.jump;
    }

    /** Replace generic travel while the player is on a wall. */
    public static boolean travel(class_1657 player) {
        // Returning false leaves normal travel to run; otherwise the motion stored by the last
        // step replaces it.
        if (!attached(player) || !eligible(player)) return false;
        State state = state(player);
        player.method_18799(state.motion);
        player.field_6017 = 0.0F;
        // When method_5787 holds, the motion is also passed to method_5784 with field_6308.
        if (player.method_5787()) player.method_5784(class_1313.field_6308, state.motion);
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the server steps here, once per player tick at START.
        if (event.phase != TickEvent.Phase.START
                || !(event.player instanceof class_3222 player)) return;
        State state = STATES.get(player);
        // No State means no Controls packet or other call has created one yet.
        if (state == null) return;
        int before = state.phase;
        boolean attachedBefore = attached(player);
        // Input older than 10 ticks releases the grip and resets input to NONE, whose attached
        // flag is false.
        if (player.method_37908().method_8510() - state.received > 10L) {
            release(player, state, 12);
            state.input = Controls.NONE;
        } else {
            step(player, state.input);
        }
        // Count ticks where the client claims a grip that the server does not hold.
        if (state.input.attached && !attached(player) && state.phase != LEAP) state.unconfirmed++;
        else state.unconfirmed = 0;
        // Tell the owner when its grip ends or stays unconfirmed.
        if ((attachedBefore && !attached(player) && state.phase != LEAP)
                || state.unconfirmed == 8) {
            // The unconfirmed case sends once, when the counter reaches 8, not on later ticks; the
            // attempt lets the client's rejected hook match its own grip.
            Combat.NET.send(PacketDistributor.PLAYER.with(() -> player),
                    new Release(state.input.attempt));
        }
        // && binds tighter than ||, so a snapshot goes out on any phase change, at heave ages 1
        // and 10, or every third tick while attached; TRACKING_ENTITY reaches the players tracking
        // the climber.
        if (before != state.phase || state.phase == HEAVE && (state.age == 1 || state.age == 10)
                || attached(player) && player.field_6012 % 3 == 0)
            Combat.NET.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), snapshot(player, state));
    }

    /** Send the current state to a player who starts tracking a climber. */
    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // A new viewer gets the current state even when it is FREE.
        if (!(event.getTarget() instanceof class_1657 attached)) return;
        if (!(event.getEntity() instanceof class_3222 viewer)) return;
        State state = STATES.get(attached);
        if (state != null) Combat.NET.send(PacketDistributor.PLAYER.with(() -> viewer),
                snapshot(attached, state));
    }

    @SubscribeEvent
    public static void removed(EntityLeaveLevelEvent event) {
        // Runs on both sides, dropping the State of any player leaving a level.
        if (event.getEntity() instanceof class_1657 player) STATES.remove(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        synchronized (STATES) {
            // Keeps client-side states, which clearClient removes.
            STATES.keySet().removeIf(player -> !player.method_37908().field_9236);
        }
    }

    /** Drop all client-side states. */
    static void clearClient() {
        synchronized (STATES) {
            // Mirror of stopped for states whose level has the field_9236 flag set.
            STATES.keySet().removeIf(player -> player.method_37908().field_9236);
        }
    }

    /**
     * Mutable per-player machine state shared by step, heave, the Controls handler and tick.
     */
    static final class State {
        /**
         * side and lead start at 1, so the first heave flips lead to -1.
         */
        int attempt, phase, age, cooldown, charge, side = 1, chain, unconfirmed,
                lead = 1;
        boolean released;
        boolean wasJump;
        boolean mantleAcross;
        class_2350 wall = class_2350.field_11035;
        class_243 motion = class_243.field_1353, ledge, raised, lastContact, heaveOrigin;
        Controls input = Controls.NONE;
        /**
         * Starting at -100 makes a fresh state look stale, so no late-release leap is possible
         * before a real contact.
         */
        long received = -100L, contactTime = -100L;
        float heavePower = 1.0F;
    }

    /** Client movement input sent to the server. */
    public record Controls(float forward, float strafe, boolean jump, boolean drop,
                           float yaw, float pitch, boolean attached, int attempt) {
        /**
         * No movement, not attached, attempt 0.
         */
        static final Controls NONE = new Controls(0.0F, 0.0F, false, false, 0.0F, 0.0F, false, 0);

        /** Rejects non-finite or out-of-range input. */
        boolean valid() {
            // yaw only has to be finite; the booleans and attempt pass unchecked.
            return Float.isFinite(forward) && Float.isFinite(strafe)
                    && Float.isFinite(yaw) && Float.isFinite(pitch)
                    && Math.abs(forward) <= 1.0F && Math.abs(strafe) <= 1.0F
                    && Math.abs(pitch) <= 90.0F;
        }
    }

    /** Compact visual state with an explicit six-direction wall orientation. */
    public record Sync(int entity, int phase, int age, int face, int side, int charge) {
    }

    /** Tells the owner that its grip attempt was dropped. */
    public record Release(int attempt) {
    }
}
