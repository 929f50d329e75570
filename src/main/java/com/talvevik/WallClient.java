/*
 * Keeps one Visual per entity id that drives wall-climb rendering. Remote entries are filled from
 * server syncs through WallParkour.receive, and the client's own entry is copied from local
 * prediction every tick. The input handler runs WallParkour.step locally, sends the same controls
 * to the server and blanks movement input while attached. The END tick smooths weight and
 * animation frames and fires one-shot effects. Renderers then read facing, weight, frame and pose
 * with a partial-tick value. Every entry point calls reset() first, so the map never carries
 * entries across a world change.
 */
package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abomb.Abomb;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.wendigo.Wendigo;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_744;

/** Client-side wall climbing prediction, remote player smoothing, toggle key and state-driven visuals. */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
@SuppressWarnings("unused")
public final class WallClient {
    /**
     * Flat set of values handed to rendering, built only by pose(): weight is the climb blend,
     * lean and both knees are negated from the motion frame, and spread is the mean of the left
     * and right spreads.
     */
    public record Pose(float weight, float lean, float leftArm, float rightArm, float leftElbow,
                       float rightElbow, float leftLeg, float rightLeg, float leftKnee,
                       float rightKnee, float spread, float roll) {
    }

    /**
     * Keyed by entity id, both from sync.entity() and from method_5628(); entries are dropped in
     * tick() once the level no longer resolves the id.
     */
    private static final Map<Integer, Visual> VISUALS = new HashMap<>();
    /**
     * Last world seen; reset() compares it by reference to detect a world change.
     */
    private static class_638 level;

    static {
        // reset() runs before the map is touched so a sync arriving just after a world change
        // lands in a fresh map. The guard reads as level == null or (client player present and the
        // id is its own), so the client's own entity is never overwritten by server data.
        WallParkour.receive = sync -> {
            reset();
            class_310 minecraft = class_310.method_1551();
            if (level == null || minecraft.field_1724 != null && sync.entity() == minecraft.field_1724.method_5628()) return;

            // The first sync for an id creates its entry; later syncs overwrite the same fields.
            Visual visual = VISUALS.computeIfAbsent(sync.entity(), ignored -> new Visual());
            visual.phase = sync.phase();
            visual.age = sync.age();
            visual.side = sync.side();
            visual.charge = sync.charge();
            visual.face = class_2350.method_10143(sync.face());
            // Stamping arrival time lets tick() extrapolate: a sync with age 5 received at game
            // time 100 is sampled as age 8 at time 103.
            visual.time = ClientMoveClock.game();
        };
        // A rejected attempt number from the server is replayed onto the client's player so local
        // prediction rolls back.
        WallParkour.rejected = attempt -> {
            class_310 minecraft = class_310.method_1551();
            if (minecraft.field_1724 != null) WallParkour.reject(minecraft.field_1724, attempt);
        };
    }

    /**
     * Clears both the climbing client state and the visuals only when the current world differs
     * from the stored one, then stores the new one.
     */
    static void reset() {
        class_638 current = ClientWorld.get();
        if (level != current) {
            WallParkour.clearClient();
            VISUALS.clear();
            level = current;
        }
    }

    /**
     * True if any of the listed forms is active for the player.
     */
    static boolean climber(class_1657 player) {
        return TalveVik.active(player)
                || Amadeus.hulk(player)
                || RedHulk.form(player)
                || Abom.form(player)
                || Abomb.form(player)
                || Wendigo.form(player);
    }

    /**
     * LOW priority lets it run after handlers at normal or higher priority on this event, so the
     * input blanking below is what those earlier handlers leave behind.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void input(MovementInputUpdateEvent e) {
        reset();
        class_1657 player = e.getEntity();
        class_310 minecraft = class_310.method_1551();
        // Only the client's own player is predicted here; other entities are driven by syncs.
        if (player != minecraft.field_1724) return;
        boolean own = WallParkour.attached(player);
        // A player already attached keeps being stepped even after losing every climbing form, so
        // it can still detach.
        if (!climber(player) && !own) return;

        class_744 raw = e.getInput();
        // Rather than skipping the step, a blocked state is folded into the drop flag, so
        // disabling climbing, a set field_1755 or a seismic lock makes an attached player let go.
        boolean blocked = !HulkClientSettings.WALL_CLIMBING.get()
                || minecraft.field_1755 != null
                || SeismicClient.locked(player);
        WallParkour.Controls controls = new WallParkour.Controls(
                raw.field_3905,
                raw.field_3907,
                raw.field_3904,
                raw.field_3903 || blocked,
                player.method_36454(),
                player.method_36455(),
                own,
                WallParkour.state(player).attempt);
        // Prediction runs first; the copy sent to the server re-reads attached and attempt after
        // step, since the step may have changed both.
        WallParkour.step(player, controls);
        Combat.NET.sendToServer(new WallParkour.Controls(
                controls.forward(),
                controls.strafe(),
                controls.jump(),
                controls.drop(),
                controls.yaw(),
                controls.pitch(),
                WallParkour.attached(player),
                WallParkour.state(player).attempt));

        // While attached every movement axis and flag is cleared and method_5728(false) is called,
        // so the regular movement code gets no input this tick.
        if (WallParkour.attached(player)) {
            raw.field_3907 = 0;
            raw.field_3905 = 0;
            raw.field_3903 = false;
            raw.field_3904 = false;
            raw.field_3906 = false;
            raw.field_3908 = false;
            raw.field_3909 = false;
            raw.field_3910 = false;
            player.method_5728(false);
        }
    }

    /**
     * Runs at START; the while loop drains every queued press, so two presses in one tick toggle
     * twice. Presses made with no player or with field_1755 set are consumed and ignored.
     */
    @SubscribeEvent
    public static void keys(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.START) return;
        class_310 minecraft = class_310.method_1551();
        while (WallKeys.TOGGLE.method_1436()) {
            if (minecraft.field_1724 != null && minecraft.field_1755 == null) {
                boolean enabled = !HulkClientSettings.WALL_CLIMBING.get();
                HulkClientSettings.WALL_CLIMBING.set(enabled);
                HulkClientSettings.SPEC.save();
                // Turning climbing off rejects the current attempt locally and sends a drop
                // control with zero movement and attached false, so the server releases the player
                // as well.
                if (!enabled) {
                    WallParkour.reject(minecraft.field_1724, WallParkour.state(minecraft.field_1724).attempt);
                    Combat.NET.sendToServer(new WallParkour.Controls(
                            0, 0, false, true, minecraft.field_1724.method_36454(),
                            minecraft.field_1724.method_36455(), false,
                            WallParkour.state(minecraft.field_1724).attempt));
                }
                // The chat message and its colour follow the new setting.
                minecraft.field_1724.method_7353(class_2561.method_43471(enabled
                                ? "message.talvevik.wall_climbing_on"
                                : "message.talvevik.wall_climbing_off")
                        .method_27692(enabled ? class_124.field_1060 : class_124.field_1080), false);
            }
        }
    }

    /**
     * Runs at END, and does nothing while there is no level or while method_1493() is true.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        reset();
        class_310 minecraft = class_310.method_1551();
        if (level == null || minecraft.method_1493()) return;
        long time = ClientMoveClock.game();
        if (minecraft.field_1724 != null) {
            // The own entry copies prediction state directly and stamps the current time, so the
            // age extrapolation below adds nothing for it.
            WallParkour.State local = WallParkour.state(minecraft.field_1724);
            Visual own = VISUALS.computeIfAbsent(minecraft.field_1724.method_5628(), ignored -> new Visual());
            own.phase = local.phase;
            own.age = local.age;
            own.face = local.wall;
            own.side = local.side;
            own.charge = local.charge;
            own.chain = local.chain;
            own.time = time;
        }
        // Drops visuals whose entity id no longer resolves in the level.
        VISUALS.entrySet().removeIf(entry -> level.method_8469(entry.getKey()) == null);

        for (Map.Entry<Integer, Visual> entry : VISUALS.entrySet()) {
            Visual visual = entry.getValue();
            // previous keeps last tick's weight so renderers can interpolate it with partial.
            visual.previous = visual.weight;
            // Phases 1 to 4 count as climbing and pull the weight toward 1; any other phase pulls
            // it toward 0.
            float desired = visual.phase >= 1 && visual.phase <= 4 ? 1 : 0;
            visual.weight = WallParkour.approachWeight(visual.weight, desired);

            float age = visual.age + time - visual.time;
            ClimbMotion.Frame target = ClimbMotion.sample(
                    visual.phase, age, visual.side, visual.charge, time);
            // On the first tick the frame snaps to the target, so mixing never starts from null.
            if (visual.frame == null) visual.frame = target;
            visual.oldFrame = visual.frame;
            // Phases 2 and 4 follow the target with rate 0.8 instead of 0.5.
            float rate = visual.phase == 2 || visual.phase == 4 ? 0.8f : 0.5f;
            visual.frame = ClimbMotion.mix(visual.frame, target, rate);

            // Effects fire for every player entity still in the level, the client's own included.
            // fxPhase and fxAge are written only after effects() has read them, so effects()
            // compares against the previous tick.
            if (level.method_8469(entry.getKey()) instanceof class_1657 remote) {
                effects(remote, visual, age);
            }
            visual.fxPhase = visual.phase;
            visual.fxAge = age;
        }
    }

    /**
     * Each effect fires on an edge, when the phase changes or the age crosses a threshold since
     * the previous tick. Example: in phase 2 with a previous age of 2 and a current age of 4,
     * launch fires; on the next tick the previous age is 4, so it does not repeat.
     */
    static void effects(class_1657 player, Visual visual, float age) {
        boolean jump = visual.phase == 2;
        // A catch fires on entering phase 1 from phase 0 or phase 5.
        if (visual.phase == 1 && (visual.fxPhase == 0 || visual.fxPhase == 5)) {
            WallFx.catchWall(player, visual.face, visual.side);
        }
        if (jump) {
            // If the age went backwards, which means a new jump, the previous age becomes -1 so
            // both thresholds can fire again. power clamps chain into the range 1 to 3.
            float previous = visual.fxPhase == 2 && age >= visual.fxAge ? visual.fxAge : -1f;
            float power = Math.max(1, Math.min(3, visual.chain));
            if (previous < 3 && age >= 3) WallFx.launch(player, visual.face, visual.side, power);
            if (previous < 10 && age >= 10) WallFx.latch(player, visual.face, visual.side, power);
        }
        if (visual.phase == 3) {
            float previous = visual.fxPhase == 3 ? visual.fxAge : -1f;
            if (previous < 8 && age >= 8) WallFx.hop(player, visual.face, visual.side);
        }
        // Vault and kick fire once on entering phase 4 or phase 5 respectively.
        if (visual.phase == 4 && visual.fxPhase != 4) WallFx.vault(player, visual.face);
        if (visual.phase == 5 && visual.fxPhase != 5) WallFx.kick(player, visual.face);
    }

    /** Turns the body yaw toward the wall's facing by the current climb weight. */
    public static float facing(class_1657 player, float partial, float body) {
        // With no visual for this player the body yaw is returned unchanged; otherwise the weight,
        // interpolated across the tick by partial, blends the body yaw toward the face's yaw.
        Visual visual = VISUALS.get(player.method_5628());
        return visual == null ? body
                : class_3532.method_17821(class_3532.method_16439(
                partial, visual.previous, visual.weight), body, visual.face.method_10144());
    }

    /**
     * Players without a visual report weight 0, meaning not climbing.
     */
    public static float weight(class_1657 player, float partial) {
        Visual visual = VISUALS.get(player.method_5628());
        return visual == null ? 0 : class_3532.method_16439(partial, visual.previous, visual.weight);
    }

    /**
     * Without a visual or frame, the frame is a hold pose at field_6012 plus partial; otherwise
     * the old and new frames are mixed by partial, falling back to the current frame if no old
     * frame exists.
     */
    public static ClimbMotion.Frame frame(class_1657 player, float partial) {
        Visual visual = VISUALS.get(player.method_5628());
        if (visual == null || visual.frame == null) {
            return ClimbMotion.hold(player.field_6012 + partial, 0);
        }
        return ClimbMotion.mix(visual.oldFrame == null ? visual.frame : visual.oldFrame,
                visual.frame, partial);
    }

    /**
     * With no visual this returns all zeros, including weight, so the renderer applies no climb
     * pose.
     */
    static Pose pose(class_1657 player, float partial) {
        Visual visual = VISUALS.get(player.method_5628());
        if (visual == null) {
            return new Pose(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        float weight = class_3532.method_16439(partial, visual.previous, visual.weight);
        ClimbMotion.Frame pose = frame(player, partial);
        return new Pose(weight, -pose.lean(),
                pose.leftArm(), pose.rightArm(),
                pose.leftElbow(), pose.rightElbow(),
                pose.leftThigh(), pose.rightThigh(),
                -pose.leftKnee(), -pose.rightKnee(),
                (pose.leftSpread() + pose.rightSpread()) * 0.5f,
                pose.roll());
    }

    /**
     * Defaults: side 1, face field_11035, and fxAge -1, so the first jump's thresholds at ages 3
     * and 10 can fire.
     */
    private static class Visual {
        int phase;
        int age;
        int side = 1;
        int charge;
        int fxPhase;
        int chain;
        float fxAge = -1;
        float weight;
        float previous;
        long time;
        class_2350 face = class_2350.field_11035;
        ClimbMotion.Frame frame;
        ClimbMotion.Frame oldFrame;
    }
}
