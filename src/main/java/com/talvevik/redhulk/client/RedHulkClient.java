package com.talvevik.redhulk.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.HulkClient;
import com.talvevik.InstinctClient;
import com.talvevik.MeleeReach;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RedHulkBoss;
import com.talvevik.redhulk.RedHulkCore;
import com.talvevik.redhulk.RedMorph;
import com.talvevik.redhulk.client.vfx.RedScreen;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.ComputeFovModifierEvent;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.fml.event.lifecycle.FMLClientSetupEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_742;
import net.minecraft.class_744;
import net.minecraft.class_746;

// Client side of the Red Hulk: the state received for each red, the local player's
// input handling and the local movement while a move is played out.
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RedHulkClient {

    /** What the server last told us about one red, plus what the client keeps between messages. */
    public static final class Vis {
        public int action;
        public float extra;
        public int target = -1;
        public float heat, energy;
        public int flags;
        public int seq = -1;
        public int kinds;
        /** Client-clock tick this play started; all timings are measured from here. */
        long start = -1000;
        /** Client-clock tick the beam flag last switched off. */
        long beamOff = -1000;
        /** The mace leap's launch has been applied for the current play. */
        boolean launched;
        /** Horizontal dash direction, taken from the body's yaw when the play began. */
        class_243 dash = class_243.field_1353;

        public int charge() { return kinds & 7; }
        public boolean perk() { return (kinds & 8) != 0; }
        /**
         * Bits 0–2 hold the charge, bit 3 the perk, and bits 4–6 the drain type plus one, clamped
         * at 0. For example kinds 0x2B gives charge 3, perk on and drain type 1.
         */
        public int drainType() { return Math.max(0, (kinds >> 4 & 7) - 1); }

        public boolean on(int mask) { return (flags & mask) != 0; }

        /** Ticks since this play began, on the move clock. */
        public float age(float partial) {
            // Without a level the age is 0.
            return class_310.method_1551().field_1687 == null ? 0f
                    : ClientMoveClock.game() - start + partial;
        }

        /**
         * True while the current action is id and fewer than toMs ticks have passed. Every call in
         * this file passes 0 as the first bound.
         */
        public boolean doing(int id, float fromMs, float toMs) {
            return action == id && age(fromMs) < toMs;
        }
    }

    /** Last received state, by entity id. */
    static final Map<Integer, Vis> VIS = new HashMap<>();

    /** Move-clock tick each red player was first seen in form, by entity id. */
    static final Map<Integer, Long> FORMED = new HashMap<>();

    /** Working client-side mirror of what the server last said. */
    static final int[] EQUIPPED = new int[5];
    static final long[] READY = new long[RedHulkCore.MOVES.length];

    static {
        // Index 0 of EQUIPPED is never filled here or in reset().
        EQUIPPED[1] = RedHulkCore.first(1);
        EQUIPPED[2] = RedHulkCore.first(2);
        EQUIPPED[3] = RedHulkCore.first(3);
        EQUIPPED[4] = RedHulkCore.first(4);
        Arrays.fill(READY, 0);
    }
    static Object level;

    /** Restore the default slots and forget all per-entity state. Called when the level changes. */
    static void reset() {
        EQUIPPED[1] = RedHulkCore.first(1);
        EQUIPPED[2] = RedHulkCore.first(2);
        EQUIPPED[3] = RedHulkCore.first(3);
        EQUIPPED[4] = RedHulkCore.first(4);
        Arrays.fill(READY, 0);
        VIS.clear();
        FORMED.clear();
        FISTS.clear();
        OFF_FISTS.clear();
        EYES.clear();
        VISION.clear();
    }

    /** Entity → what it sensed plus the client tick it was last heard from. */
    static final Map<Integer, int[]> VISION = new HashMap<>();

    /** Discard the previous vision packet and install the current one. */
    static void vision(RedHulkCore.Vision message) {
        // Each packet replaces the whole set, so an entity missing from it is no longer sensed.
        VISION.clear();
        // Stamped with the client clock, so freshness is measured locally.
        int stamp = (int) clock();
        // Bounded by the shorter array, so a mismatched packet is cut off rather than overrunning.
        for (int slot = 0; slot < Math.min(message.ids().length, message.types().length); slot++) {
            VISION.put(message.ids()[slot], new int[] {message.types()[slot], stamp});
        }
    }

    /** Whether any sensed entity is still fresh. */
    public static boolean seeing() {
        if (VISION.isEmpty()) {
            return false;
        }
        long now = clock();
        for (int[] seen : VISION.values()) {
            // An entry counts as fresh for 16 ticks after it was stamped.
            if (now - seen[1] < 16) {
                return true;
            }
        }
        return false;
    }

    /** What entity {@code id} is sensing right now, or -1 when unknown or stale. */
    public static int sensed(int id) {
        int[] seen = VISION.get(id);
        return seen == null || clock() - seen[1] >= 16 ? -1 : seen[0];
    }

    /** The charge of this red's active perk, or -1. */
    public static int perk(class_1309 body) {
        Vis vis = VIS.get(body.method_5628());
        return vis != null && vis.perk() ? vis.charge() : -1;
    }

    /** The move clock in ticks, or 0 without a level. */
    static long clock() {
        return class_310.method_1551().field_1687 == null ? 0 : ClientMoveClock.game();
    }

    /** Ticks of cooldown left on a move slot. */
    static int remaining(int slot) {
        // Never negative; 0 means the slot is ready.
        return (int) Math.max(0, READY[slot] - clock());
    }

    /** Current received state of a red, or {@code null} if unknown. */
    public static Vis vis(class_1309 body) {
        return VIS.get(body.method_5628());
    }

    public static boolean on(class_1309 body, int mask) {
        Vis vis = VIS.get(body.method_5628());
        return vis != null && vis.on(mask);
    }

    public static float heat(class_1309 body) {
        Vis vis = VIS.get(body.method_5628());
        return vis == null ? 0 : vis.heat;
    }

    /** Whether the melting flag is set for this body. */
    public static boolean melting(class_1309 body) {
        return on(body, 1);
    }

    // Recently reported fist and eye positions per entity; each counts as stale after two ticks.
    static final Map<Integer, Mark> FISTS = new HashMap<>();
    static final Map<Integer, Mark> OFF_FISTS = new HashMap<>();
    static final Map<Integer, Mark[]> EYES = new HashMap<>();

    public static void fist(class_1309 body, class_243 at) {
        FISTS.put(body.method_5628(), new Mark(at, clock()));
    }

    public static void offFist(class_1309 body, class_243 at) {
        OFF_FISTS.put(body.method_5628(), new Mark(at, clock()));
    }

    public static class_243 offFist(class_1309 body) {
        Mark mark = OFF_FISTS.get(body.method_5628());
        // A mark older than 2 ticks reads as null.
        return mark != null && clock() - mark.tick() <= 2 ? mark.at() : null;
    }

    public static class_243 fist(class_1309 body) {
        Mark mark = FISTS.get(body.method_5628());
        return mark != null && clock() - mark.tick() <= 2 ? mark.at() : null;
    }

    /** Records one eye position of a body. */
    public static void eye(class_1309 body, boolean right, class_243 at) {
        Mark[] pair = EYES.computeIfAbsent(body.method_5628(), id -> new Mark[2]);
        pair[right ? 1 : 0] = new Mark(at, clock());
    }

    public static class_243[] eyes(class_1309 body) {
        Mark[] pair = EYES.get(body.method_5628());
        // Null unless both eyes were reported within the last 2 ticks.
        return pair == null || pair[0] == null || pair[1] == null
                || clock() - pair[0].tick() > 2 || clock() - pair[1].tick() > 2 ? null
                : new class_243[] { pair[0].at(), pair[1].at() };
    }

    record Mark(class_243 at, long tick) {}

    public static float energy(class_1309 body) {
        Vis vis = VIS.get(body.method_5628());
        return vis == null ? 0 : vis.energy;
    }

    /**
     * A red's rendered size: full while the player is morphing, otherwise it grows from 0.62
     * to full size over 18 ticks after the red was first seen in form, eased smoothly.
     */
    public static float scale(class_1309 body, float partialTick) {
        if (body instanceof class_1657 player && RedMorph.morphing(player)) {
            return 1.0F;
        }
        Long since = FORMED.get(body.method_5628());
        // A red not yet recorded in FORMED is drawn at full size.
        if (since == null) {
            return 1.0F;
        }
        // Eased with smoothstep. After 9 of the 18 ticks t = 0.5, eased = 0.5, and the scale is
        // 0.62 + 0.19 = 0.81.
        float t = (ClientMoveClock.game() - since + partialTick) / 18.0F;
        t = class_3532.method_15363(t, 0.0F, 1.0F);
        float eased = t * t * (3.0F - 2.0F * t);
        return 0.62F + 0.38F * eased;
    }

    static void receive(RedHulkCore.Sync message) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            return;
        }
        Vis vis = VIS.computeIfAbsent(message.entity(), id -> new Vis());
        long now = ClientMoveClock.game();
        // A new play: anchor its clock in move time.
        if (message.seq() != vis.seq) {
            // Anchoring the start at now minus the reported age lines the move windows up with
            // when the server began the play, even when this message arrived late. Clearing
            // launched lets the mace leap fire once for each new play.
            vis.start = now - message.age();
            vis.launched = false;
            class_1297 self = mc.field_1687.method_8469(message.entity());
            if (self != null) {
                // Pitch 0 gives a horizontal unit vector from the body's yaw.
                vis.dash = class_243.method_1030(0, self.method_36454());
            }
        }
        // Remember when the beam flag switched off.
        if ((vis.flags & 4) != 0
                && (message.flags() & 4) == 0) {
            vis.beamOff = now;
        }
        vis.seq = message.seq();
        vis.action = message.action();
        vis.flags = message.flags();
        vis.heat = message.heat();
        vis.energy = message.energy();
        vis.target = message.target();
        vis.extra = message.extra();
        vis.kinds = message.kinds();
    }

    /** Whether the local player's state flag for this move is currently set. */
    static boolean active(int action) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return false;
        }
        Vis vis = vis(mc.field_1724);
        if (vis == null) {
            return false;
        }
        return switch (action) {
            // Maps each action id to the flag bit that marks it active. Unlisted ids are never
            // active.
            case 0 -> vis.on(64);
            case 4 -> vis.on(4);
            case 6 -> vis.on(8);
            case 7 -> vis.on(128);
            case 8 -> vis.on(256);
            case 9 -> vis.on(65536);
            case 10 -> vis.on(131072);
            case 12 -> vis.on(1);
            default -> false;
        };
    }

    /** Is a red right now playing out a move that should hold it still? */
    public static boolean busy(class_1309 body) {
        Vis vis = vis(body);
        if (vis == null) {
            return false;
        }
        // Any bit of this mask holds the body, whatever the action window says.
        if (vis.on(100186)) {
            return true;
        }
        return vis.doing(1, 0, 16)
                || vis.doing(5, 0, 16) || vis.doing(6, 0, 10)
                || vis.doing(7, 0, 24) || vis.doing(8, 0, 16)
                || vis.doing(12, 0, 18) || vis.doing(9, 0, 28);
    }

    /** Every red the client can currently see, the player included. */
    public static List<class_1309> reds() {
        class_310 mc = class_310.method_1551();
        List<class_1309> out = new ArrayList<>();
        if (mc.field_1687 == null) {
            return out;
        }
        for (class_742 player : mc.field_1687.method_18456()) {
            if (RedHulk.form(player)) {
                out.add(player);
            }
        }
        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (entity instanceof RedHulkBoss boss && boss.method_5805()) {
                out.add(boss);
            }
        }
        return out;
    }

    static void send(int kind, int a, int b) {
        RedHulkCore.NET.sendToServer(new RedHulkCore.Use(kind, a, b));
    }

    // ---- slot cycling --------------------------------------------------------------

    /** Choose a move for a slot - locally at once, and tell the server. */
    public static void choose(int slot, int id) {
        // The slot is updated locally before the server answers, and a later state message
        // overwrites it.
        EQUIPPED[slot] = id;
        send(0, slot, id);
    }

    // ---- input -----------------------------------------------------------------------

    /** Damps the FOV change caused by the sprint speed modifier. */
    @SubscribeEvent
    public static void fov(ComputeFovModifierEvent event) {
        class_1657 player = event.getPlayer();
        if (!RedHulk.form(player)) {
            return;
        }
        class_1324 speed = player.method_5996(class_5134.field_23719);
        if (speed == null || speed.method_6199(RedHulkCore.SPRINT) == null) {
            return;
        }
        double base = player.method_31549().method_7253();
        // Guards the division below.
        if (base <= 0) {
            return;
        }
        double multiplier = speed.method_6194() / base;
        // m is current speed ÷ base walk speed. For m = 2 the factor is (1 + 2/2.2) / 3 ≈ 0.64 of
        // the incoming modifier.
        float target = (float) ((1.0 + multiplier / 2.2) / (1.0 + multiplier));
        float modifier = event.getFovModifier() * target;
        float sensitivity = ((Number) class_310.method_1551().field_1690.method_42454().method_41753()).floatValue();
        // Only the change is scaled by the option value, so a value of 0 leaves the modifier as
        // the event already had it.
        event.setNewFovModifier(event.getNewFovModifier() + (modifier - event.getFovModifier()) * sensitivity);
    }

    /** Swallows clicks while a move holds the body, turns an empty-handed use into the
     *  server's use request, and lets an attack that hits no entity pick one by assist. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void click(InputEvent.InteractionKeyMappingTriggered event) {
        class_746 local = class_310.method_1551().field_1724;
        if (local == null || !RedHulk.form(local)) {
            return;
        }
        // A move is on screen: swallow the click, no swing.
        if (busy(local)) {
            if (event.isAttack() || (event.isUseItem() && local.method_6047().method_7960())) {
                event.setCanceled(true);
                event.setSwingHand(false);
                return;
            }
        }
        class_310 mc = class_310.method_1551();
        if (event.isUseItem() && local.method_6047().method_7960()
                && local.method_6079().method_7960()
                && (mc.field_1765 == null
                        || mc.field_1765.method_17783() != class_239.class_240.field_1332)) {
            // Both hands empty and no block targeted: the click goes to the server instead.
            event.setCanceled(true);
            event.setSwingHand(false);
            Vis vis = vis(local);
            // While this flag is set, the click is still swallowed but no request is sent.
            if (vis == null || !vis.on(262144)) {
                send(3, 1, 0);
            }
            return;
        }
        if (event.isAttack() && mc.field_1687 != null) {
            // The attack time is recorded on the move clock before any assist retarget.
            HulkClient.redAttack = ClientMoveClock.game();
        }
        if (event.isAttack()) {
            // No entity under the crosshair: pick one nearby, no farther than a targeted block.
            if (!(mc.field_1765 instanceof class_3966)) {
                class_1309 near = assist(local, mc.field_1765 != null
                        && mc.field_1765.method_17783() == class_239.class_240.field_1332
                        ? mc.field_1765.method_17784().method_1022(local.method_33571())
                        : Double.MAX_VALUE);
                if (near != null) {
                    // The hit result is replaced so the attack that follows lands on the assisted
                    // entity.
                    mc.field_1765 = new class_3966(near);
                }
            }
        }
    }

    /** The living entity a click most likely aims at within the player's entity reach, or
     *  {@code null}. Candidates farther than {@code airBlock} + 1 from the eye are skipped. */
    public static class_1309 assist(class_1657 local, double airBlock) {
        class_243 eye = local.method_33571();
        class_243 view = local.method_5720();
        // The eye lowered by 35% of its height above the feet.
        class_243 low = eye.method_1031(0,
                -(eye.field_1351 - local.method_23318()) * 0.35, 0);
        double reach = local.getEntityReach();
        class_243 torso = MeleeReach.low(local, 0.45);
        class_1309 pick = null;
        // Near targets close to the look direction win.
        double pickKey = Double.MAX_VALUE;
        for (class_1309 near : local.method_37908().method_18467(class_1309.class,
                MeleeReach.query(eye, torso, view, reach, 1.1))) {
            if (near == local || !near.method_5805() || near.method_7325()
                    || !near.method_5732() || near.method_5722(local) || near.method_5794(local)
                    || (Object) near instanceof class_1531) {
                continue;
            }
            // Never pick the player's own tamed pet.
            if (near instanceof class_1321 owned
                    && local.method_5667().equals(owned.method_6139())) {
                continue;
            }
            double distance = Math.sqrt(near.method_5829().method_49271(eye));
            // airBlock is the eye-to-targeted-block distance, or Double.MAX_VALUE when no block is
            // targeted. This stops the assist from picking through a block the crosshair rests on.
            if (distance > reach || distance > airBlock + 1.0) {
                continue;
            }
            if (MeleeReach.hit(local, near, view, reach,
                    1.1, 2.4, eye, low, torso) == null) {
                continue;
            }
            // Lower keys win. The key is distance × (2 − cosine between the view and the direction
            // to the box centre). A target 2 blocks dead ahead scores 2 × (2 − 1) = 2; one 1.5
            // blocks away at 90° scores 1.5 × 2 = 3, so the aligned target is picked.
            double key = distance * (2 - near.method_5829().method_1005().method_1020(eye)
                    .method_1029().method_1026(view));
            if (key < pickKey) {
                pickKey = key;
                pick = near;
            }
        }
        return pick;
    }

    /** Whether the movement keys should be ignored: a locking flag is set, or a move is
     *  still within its opening ticks. */
    static boolean rooted(Vis vis) {
        // Any locking bit counts. The windows below differ from busy() and cover moves 2, 3, 11
        // and 15, which busy() does not.
        if (vis.on(230728)) {
            return true;
        }
        return vis.doing(1, 0, 14)
                || vis.doing(5, 0, 20)
                || vis.doing(6, 0, 10)
                || vis.doing(3, 0, 7)
                || vis.doing(2, 0, 6)
                || vis.doing(7, 0, 24)
                || vis.doing(8, 0, 14)
                || vis.doing(12, 0, 18)
                || vis.doing(9, 0, 26)
                || vis.doing(11, 0, 8)
                || vis.doing(15, 0, 10);
    }

    /** Blanks the local movement input while a red is rooted, dashing or playing instinct move 46. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void movement(MovementInputUpdateEvent event) {
        class_1657 local = event.getEntity();
        Vis vis = vis(local);
        if (vis == null || !RedHulk.form(local)) {
            return;
        }
        class_744 input = event.getInput();
        // LOW priority lets this run after most handlers, so the blanked input is what the player
        // ends up with.
        if (rooted(vis) || vis.on(16) || InstinctClient.playing(local, 46)) {
            input.field_3905 = 0;
            input.field_3907 = 0;
            input.field_3906 = false;
            input.field_3908 = false;
            input.field_3909 = false;
            input.field_3910 = false;
            input.field_3904 = false;
            input.field_3903 = false;
        }
    }

    /** Per-tick local movement while a move is out. */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // This runs only on the client, only for the local player, and only once per tick in the
        // START phase.
        if (event.phase != TickEvent.Phase.START
                || !event.player.method_37908().field_9236
                || event.player != class_310.method_1551().field_1724) {
            return;
        }
        class_1657 local = event.player;
        Vis vis = vis(local);
        if (vis == null || !RedHulk.form(local)) {
            return;
        }
        class_243 motion = local.method_18798();
        float inMs = vis.age(0);

        // Hovering, except early in move 8.
        if (vis.on(16384) && !vis.doing(8, 0, 12)) {
            hover(local, motion);
        }

        // ---- dash ------------------------------------------------------------------------
        if (vis.on(16) && vis.action == 2) {
            // The windup covers ticks 0 to 6 and the drive ticks 6 to 26. The drive uses 1.15 ×
            // the unit direction fixed at play start, and vertical speed is capped at 0.10 so the
            // dash never climbs.
            if (inMs >= 6 && inMs < 26) {
                // Drive along the dash direction without climbing.
                class_243 dash = vis.dash;
                local.method_18800(dash.field_1352 * 1.15,
                        Math.min(motion.field_1351, 0.10), dash.field_1350 * 1.15);
                local.method_5728(true);
            } else if (inMs < 6) {
                // Windup: hold still horizontally.
                local.method_18800(0, motion.field_1351, 0);
            }
        }
        if (vis.on(512) && vis.action == 3) {
            // The launch fires from tick 7, once per play, guarded by launched.
            if (inMs >= 7 && !vis.launched) {
                vis.launched = true;
                // One launch: up and forward along the horizontal look.
                class_243 look = local.method_5720();
                class_243 flat = new class_243(
                        look.field_1352, 0, look.field_1350);
                // When looking almost straight up or down there is no horizontal direction, so the
                // launch goes straight up.
                if (flat.method_1027() < 1.0e-4) {
                    flat = class_243.field_1353;
                } else {
                    flat = flat.method_1029().method_1021(0.75);
                }
                local.method_18800(flat.field_1352, 1.05, flat.field_1350);
                local.field_6007 = true;
            } else if (vis.launched && motion.field_1351 < 0.1 && !local.method_24828()) {
                // Past the apex: fall faster, capped.
                local.method_18800(motion.field_1352, Math.max(-3.0, motion.field_1351 - 0.09),
                        motion.field_1350);
            }
        }
    }

    /** Local hover: jump climbs, sneak sinks, otherwise vertical speed decays; the movement
     *  keys steer horizontally, capped higher while sprinting. */
    static void hover(class_1309 local, class_243 motion) {
        if (!(local instanceof class_746 body)) {
            return;
        }
        // Vanilla flight is switched off while hovering.
        if (body.method_31549().field_7479) {
            body.method_31549().field_7479 = false;
            body.method_7355();
        }
        class_744 input = body.field_3913;
        boolean keyUp = input.field_3904;
        boolean keyDown = input.field_3903;
        // On the ground without jump, the motion is left alone.
        if (body.method_24828() && !keyUp) {
            return;
        }

        double rise;
        if (keyUp) {
            // Jump adds 0.12 a tick up to 0.42, and sneak removes 0.1 down to −0.9.
            rise = Math.min(motion.field_1351 + 0.12, 0.42);
        } else if (keyDown) {
            rise = Math.max(motion.field_1351 - 0.1, -0.9);
        } else {
            // Otherwise any descent is limited to 0.05, then scaled by 0.9. For example, −0.5
            // becomes −0.045.
            rise = Math.max(motion.field_1351, -0.05) * 0.9;
        }

        // Steer relative to the view yaw.
        float yaw = body.method_36454() * (float) (Math.PI / 180.0);
        double forward = -class_3532.method_15374(yaw);
        double side = class_3532.method_15362(yaw);
        // The input gives 0.07 of horizontal acceleration a tick, rotated by the view yaw.
        double ds = (forward * input.field_3905 + side * input.field_3907) * 0.07;
        double df = (side * input.field_3905 - forward * input.field_3907) * 0.07;
        double x = motion.field_1352 + ds;
        double z = motion.field_1350 + df;
        double cap = body.method_5624() ? 1.1 : 0.75;
        double velocity = Math.hypot(x, z);
        // The cap scales both axes by the same factor, so direction is kept. At cap 0.75, (0.9,
        // 0.6) with length 1.08 becomes about (0.625, 0.417).
        if (velocity > cap) {
            x *= cap / velocity;
            z *= cap / velocity;
        }
        body.method_18800(x, rise, z);
        // The fall distance is cleared on every hovered tick.
        body.field_6017 = 0;
    }

    // ---- housekeeping ------------------------------------------------------------------

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // Identity comparison: any level change, including to or from null, drops all per-entity
        // state before anything below reads it.
        if (mc.field_1687 != level) {
            level = mc.field_1687;
            reset();
        }
        if (mc.field_1687 == null) {
            return;
        }
        // Note when each player entered form, and forget it once the player is no longer red.
        for (class_742 player : mc.field_1687.method_18456()) {
            boolean red = RedHulk.form(player);
            if (red && !FORMED.containsKey(player.method_5628())) {
                FORMED.put(player.method_5628(), ClientMoveClock.game());
            } else if (!red) {
                FORMED.remove(player.method_5628());
            }
        }
        // Entries are dropped once their entity id no longer resolves in the level.
        VIS.keySet().removeIf(id -> mc.field_1687.method_8469(id) == null);
        FISTS.keySet().removeIf(id -> mc.field_1687.method_8469(id) == null);
        OFF_FISTS.keySet().removeIf(id -> mc.field_1687.method_8469(id) == null);
        EYES.keySet().removeIf(id -> mc.field_1687.method_8469(id) == null);
        // Vision entries are kept for 40 ticks, though seeing() and sensed() already treat them as
        // stale after 16.
        VISION.values().removeIf(seen -> ClientMoveClock.game() - seen[1] > 40);
        if (mc.field_1724 == null) {
            return;
        }
        if (RedHulk.form(mc.field_1724)) {
            // Heat above 70 plus flags 1 and 4 feed one screen tint value.
            float raw = heat(mc.field_1724);
            // Heat counts only above 70 and reaches 1 at 100. Flag 1 adds 0.6 and flag 4 adds
            // 0.25; for example, heat 85 with flag 1 gives 0.5 + 0.6 = 1.1.
            RedScreen.heat(Math.max(0, (raw - 70) / 30)
                    + (on(mc.field_1724, 1) ? 0.6f : 0)
                    + (on(mc.field_1724, 4) ? 0.25f : 0));
        } else {
            RedScreen.heat(0);
        }
    }

    private RedHulkClient() {}

    /** Hooks this client into RedHulkCore on client setup. */
    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            RedHulkCore.clientSync = RedHulkClient::receive;
            // Adopt the slots and cooldowns the server sent.
            RedHulkCore.clientState = state -> {
                // Only slots 1 to 4 are copied, and never more than the server sent.
                for (int slot = 1; slot < 5 && slot < state.equipped().length; slot++) {
                    EQUIPPED[slot] = state.equipped()[slot];
                }
                long now = clock();
                for (int i = 0; i < READY.length && i < state.remaining().length; i++) {
                    // Cooldowns are stored as absolute move-clock ticks, so remaining() counts
                    // down by itself. For example, 40 ticks left at tick 1000 is stored as 1040.
                    READY[i] = now + state.remaining()[i];
                }
            };
            RedHulkCore.clientFx = RedFx::receive;
            RedHulkCore.clientVision = RedHulkClient::vision;
            RedHulkCore.clientMelting = RedHulkClient::melting;
        }
    }
}
