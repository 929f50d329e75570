/*
 * Mirrors each player's absorb state on the client and uses it to steer that player's rendering,
 * input and movement. The static initializer installs callbacks on Absorb that fill BODIES from
 * received form and move messages. Those callbacks also answer matter, scale and form queries from
 * that table. Each client tick drops bodies whose player lost the power or stayed unloaded,
 * refreshes animation poses and effects, then applies the climbing rules to the local player.
 * Render hooks read the same bodies to hide, scale, sink or replace the model, hide the
 * first-person arm and shake the camera. BODIES and its sibling maps are emptied together by reset
 * whenever ClientWorld.get() returns a different level object.
 */
package com.talvevik.absorb.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.ClientWorld;
import com.talvevik.HulkClientSettings;
import com.talvevik.LateFx;
import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Matter;
import com.talvevik.absorb.Moves;
import com.talvevik.absorb.Regions;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.EntityRenderersEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.client.event.RenderArmEvent;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.RenderPlayerEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.entity.living.LivingFallEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1007;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.joml.Vector4f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class AbsorbClient {
    /** The synced body of this player, or null when it has none. */
    public static Body body(class_1657 player) {return BODIES.get(player.method_5628());}

    /**
     * Client copy of one player's synced state, overwritten field by field by formReceived and
     * updated by moveReceived. Times count ClientMoveClock game ticks. The -1000 defaults place
     * every start far in the past, so windows such as splitShown's 40 ticks start closed.
     */
    static final class Body {
        /**
         * Current and previous block state both start at the default state of
         * class_2246.field_10124; look and resolve blend from previous to state.
         */
        class_2680 state = class_2246.field_10124.method_9564();
        class_2680 previous = class_2246.field_10124.method_9564();
        Matter matter = Matter.FLESH;
        Matter previousMatter = Matter.FLESH;
        long since = -1000;
        long weaponSince = -1000;
        long meldSince = -1000;
        long shatterSince = -1000;
        long titanSince = -1000;
        int style;
        int mimicColor;
        /**
         * -1 means not melded into a wall. A value of 0 or more is passed to
         * class_2350.method_10143 by climb and transform to get the wall's face.
         */
        int wall = -1;
        boolean weapon;
        boolean giant;
        boolean titan;
        boolean meld;
        boolean ballHidden;
        long ballSince = -1000;
        long landSince = -1000;
        float sizeFrom = 1;
        float sizeTo = 1;
        long sizeSince = -1000;
        int sizeTime = 1;
        /**
         * Fixed slots: slot(1) is half, slot(2) is arm and slot(3) is legs.
         */
        final Slot half = new Slot();
        final Slot arm = new Slot();
        final Slot legs = new Slot();
        int form;
        int formPrevious;
        long formSince = -1000;
        long touchUntil = -1;
        /**
         * formReceived keeps history and historyMatters at equal length, so one index reads a
         * matching pair.
         */
        class_2680[] history = new class_2680[0];
        Matter[] historyMatters = new Matter[0];
        /**
         * -1 means no move. The other move fields are copied from the last move message that had a
         * non-negative start, and effect code reads them.
         */
        int move = -1;
        long moveStart;
        float moveYaw;
        class_243 point = class_243.field_1353;
        int target = -1;
        int mode;

        /**
         * Delegates to Absorb.size with this body's size transition; tick code passes partial 0
         * and render code passes the frame's partial tick.
         */
        float scale(long game, float partial) {
            return Absorb.size(sizeFrom, sizeTo, sizeSince, sizeTime, game, partial);
        }

        /**
         * Maps 1 to half and 2 to arm; every other value, 0 included, yields legs, so callers pass
         * 1 to 3.
         */
        Slot slot(int slot) {
            return slot == 1 ? half : slot == 2 ? arm : legs;
        }
    }

    /** A body region (half, arm or legs) that can carry its own matter. */
    static final class Slot {
        boolean on;
        boolean wasOn;
        class_2680 state = class_2246.field_10124.method_9564();
        class_2680 previous = class_2246.field_10124.method_9564();
        Matter matter = Matter.FLESH;
        Matter previousMatter = Matter.FLESH;
        long since = -1000;
        int style;

        /**
         * Copies one synced slot; block states are rebuilt from their ids with
         * class_2248.method_9531 and matters are indexed into Matter.values().
         */
        void set(Absorb.SlotData data) {
            on = data.on();
            wasOn = data.wasOn();
            state = class_2248.method_9531(data.state());
            previous = class_2248.method_9531(data.previous());
            matter = Matter.values()[data.matter()];
            previousMatter = Matter.values()[data.previousMatter()];
            since = data.since();
            style = data.style();
        }
    }

    /**
     * Keyed by the player's method_5628 value, so a lookup needs only the entity and no object
     * identity.
     */
    static final Map<Integer, Body> BODIES = new HashMap<>();

    /**
     * Last level object seen by reset, compared by identity to notice a level change.
     */
    static Object level;

    static {
        // Runs once when the class initialises, so Absorb's hooks exist only from then on. A
        // player with no body reads as FLESH, scale 1.0 and form 0.
        Absorb.clientMatter = player -> {
            var body = BODIES.get(player.method_5628());
            return body == null ? Matter.FLESH : body.matter;
        };
        Absorb.clientScale = player -> {
            var body = BODIES.get(player.method_5628());
            return body == null ? 1.0 : body.scale(ClientMoveClock.game(), 0);
        };
        Absorb.clientForm = player -> {
            var body = BODIES.get(player.method_5628());
            return body == null ? 0 : body.form;
        };
        // reset runs first so a message arriving in a new level lands in an emptied table rather
        // than in a body from the old one.
        Absorb.formReceived = form -> {
            reset();
            var body = BODIES.computeIfAbsent(form.entity(), id -> new Body());
            var minecraft = class_310.method_1551();
            // The flags compare the incoming form with the stored body, so they must be computed
            // before any field is overwritten below.
            boolean changed = form.since() != body.since;
            // The > 0 test keeps the default shatterSince of -1000, and zero, from counting as a
            // shatter.
            boolean shattered = form.shatterSince() > 0 && form.shatterSince() != body.shatterSince;
            boolean resized = form.form() != body.form || form.sizeTo() != body.sizeTo
                    || form.sizeSince() != body.sizeSince;
            body.state = class_2248.method_9531(form.state());
            body.matter = Matter.values()[form.matter()];
            body.previous = class_2248.method_9531(form.previous());
            body.previousMatter = Matter.values()[form.previousMatter()];
            body.since = form.since();
            body.mimicColor = form.mimicColor();
            body.style = form.style();
            body.weapon = form.weapon();
            body.weaponSince = form.weaponSince();
            body.sizeFrom = form.sizeFrom();
            body.sizeTo = form.sizeTo();
            body.sizeSince = form.sizeSince();
            body.sizeTime = form.sizeTime();
            body.giant = form.giant();
            body.titan = form.titan();
            body.titanSince = form.titanSince();
            body.meld = form.meld();
            body.meldSince = form.meldSince();
            body.wall = form.wall();
            body.shatterSince = form.shatterSince();
            body.ballHidden = form.ballHidden();
            body.ballSince = form.ballSince();
            body.half.set(form.half());
            body.arm.set(form.arm());
            body.legs.set(form.legs());
            body.form = form.form();
            body.formSince = form.formSince();
            body.formPrevious = form.formPrevious();
            body.touchUntil = form.touchUntil();
            // Only pairs present in both arrays are kept; for example, 5 states with 3 matters
            // give 3 entries.
            int count = Math.min(form.history().length, form.historyMatters().length);
            body.history = new class_2680[count];
            body.historyMatters = new Matter[count];
            for (int index = 0; index < count; index++) {
                body.history[index] = class_2248.method_9531(form.history()[index]);
                // Unknown matter indices fall back to the last matter.
                body.historyMatters[index] = Matter.values()[Math.min(Matter.values().length - 1,
                        form.historyMatters()[index])];
            }
            // Effects and the refresh only run when the entity is loaded in the current level and
            // is a class_1657; the body is updated either way.
            if (minecraft.field_1687 != null
                    && minecraft.field_1687.method_8469(form.entity()) instanceof class_1657 player) {
                // Effects only play for fresh changes. For example, with game 100, since 97 is 3
                // ticks old and spreads, while since 90 updates silently. Shards follow the same
                // rule with a 10-tick window.
                if (changed && ClientMoveClock.game() - body.since < 5) FxPlayer.spread(player, body);
                if (shattered && ClientMoveClock.game() - body.shatterSince < 10) Shards.burst(player, body);
                // method_18382 is called when the form, target size or size start changed.
                if (resized) player.method_18382();
            }
        };
        Absorb.moveReceived = move -> {
            reset();
            var body = BODIES.computeIfAbsent(move.entity(), id -> new Body());
            // A negative start ends the move.
            if (move.start() < 0) {
                // Only an end for the move currently playing clears it, so a late end for an
                // earlier move leaves a newer one running.
                if (body.move == move.move()) {
                    body.move = -1;
                    // Ending move 10 stamps landSince with the current game tick.
                    if (move.move() == 10 && class_310.method_1551().field_1687 != null) {
                        body.landSince = ClientMoveClock.game();
                    }
                }
                return;
            }
            // A start replaces whatever move was playing, with no end step for the old one.
            body.move = move.move();
            body.moveStart = move.start();
            body.moveYaw = move.yaw();
            body.point = new class_243(move.x(), move.y(), move.z());
            body.target = move.target();
            body.mode = move.mode();
            var minecraft = class_310.method_1551();
            if (minecraft.field_1687 != null
                    && minecraft.field_1687.method_8469(move.entity()) instanceof class_1657 player) {
                FxPlayer.moveStarted(player, body);
            }
        };
        Absorb.fxReceived = FxPlayer::play;
        // Opens MatterWheel only when the message names the local player (field_1724) and
        // field_1755 is null.
        Absorb.openReceived = open -> {
            var minecraft = class_310.method_1551();
            if (minecraft.field_1724 != null && minecraft.field_1724.method_5628() == open.entity()
                    && minecraft.field_1755 == null) {
                minecraft.method_1507(new MatterWheel());
            }
        };
    }

    /**
     * Called at the top of tick and of both receive callbacks. Any level change clears bodies,
     * chains, shards and poses together, so none of them outlive the level they came from.
     */
    static void reset() {
        var level = ClientWorld.get();
        if (level != AbsorbClient.level) {
            AbsorbClient.level = level;
            BODIES.clear();
            Chain.CHAINS.clear();
            Shards.clear();
            POSES.clear();
        }
    }

    /**
     * Finds the slot that changed most recently over this body part and the current and previous
     * looks its change blends between.
     */
    static Look look(Body body, int part, boolean emissive) {
        // Slot 0 stands for the whole body with body.since as its time. A slot wins only if it is
        // or was on, touches the part and changed strictly later. For example, with body.since
        // 100, arm at 120 and legs at 110, both touching, the result is arm (2) with since 120.
        int slot = 0;
        long since = body.since;
        for (int candidate = 1; candidate < 4; candidate++) {
            Slot held = body.slot(candidate);
            if ((held.on || held.wasOn) && Regions.touches(candidate, part, emissive)
                    && held.since > since) {
                slot = candidate;
                since = held.since;
            }
        }
        // The current look reverts no slot. The leaving look reverts the winning slot to its
        // previous state, or the whole body when the winner is 0.
        Object[] current = resolve(body, part, emissive, -1);
        Object[] leaving = resolve(body, part, emissive, slot);
        int style = slot == 0 ? body.style : body.slot(slot).style;
        return new Look((class_2680) current[0], (Matter) current[1],
                (class_2680) leaving[0], (Matter) leaving[1], since, style, slot);
    }

    record Look(class_2680 state, Matter matter, class_2680 prevState, Matter prevMatter, long since, int style,
            int slot) {}

    /** The state and matter shown over a part; the changing slot (-1 for none) shows its previous look. */
    static Object[] resolve(Body body, int part, boolean emissive, int changing) {
        // For the reverted slot, wasOn replaces on, so the owner found is the one from before that
        // slot changed.
        int slot = Regions.owner(part, emissive,
                changing == 1 ? body.half.wasOn : body.half.on,
                changing == 2 ? body.arm.wasOn : body.arm.on,
                changing == 3 ? body.legs.wasOn : body.legs.on);
        if (slot == 0) {
            // Only a whole-body change (changing 0) shows the body's previous look; a slot change
            // leaves the body's current look on parts it does not own.
            return changing == 0
                    ? new Object[] {body.previous, body.previousMatter}
                    : new Object[] {body.state, body.matter};
        }
        Slot held = body.slot(slot);
        return changing == slot
                ? new Object[] {held.previous, held.previousMatter}
                : new Object[] {held.state, held.matter};
    }

    /**
     * Uses only the current on flags, with no blending, and returns the matter of the part's
     * present owner.
     */
    static Matter regionMatter(Body body, int part, boolean emissive) {
        int slot = Regions.owner(part, emissive, body.half.on, body.arm.on, body.legs.on);
        return slot == 0 ? body.matter : body.slot(slot).matter;
    }

    static class_2680 regionState(Body body, int part, boolean emissive) {
        int slot = Regions.owner(part, emissive, body.half.on, body.arm.on, body.legs.on);
        return slot == 0 ? body.state : body.slot(slot).state;
    }

    /**
     * The half slot stays shown for 40 ticks after it turns off. With since 100 it shows at game
     * 139 and is gone at 140.
     */
    static boolean splitShown(Body body, long game) {
        return body.half.on || (body.half.wasOn && game - body.half.since < 40);
    }

    /** Ticks into an active move, or -1 when none plays. */
    static float moveAge(class_1657 player, Body body, float partial) {
        // Age is measured from moveStart plus partial. For example, moveStart 50, game 60 and
        // partial 0.5 give 10.5. Ages before the start or past Moves.duration give -1.
        if (body == null || body.move < 0) return -1;
        float age = ClientMoveClock.game() - body.moveStart + partial;
        return age < 0 || age > Moves.duration(body.move) ? -1 : age;
    }

    /** Within the window after the body shattered. */
    static boolean shattered(class_1657 player, Body body) {
        // Shatter window lasts 70 ticks from shatterSince and needs a positive shatterSince.
        return body != null && body.shatterSince > 0 && ClientMoveClock.game() - body.shatterSince < 70;
    }

    /** Whether the regular player model is hidden. */
    static boolean hidden(class_1657 player, Body body) {
        // Any form other than 0, a meld, a shatter window or a FormRender reform hides the regular
        // model.
        return body != null
                && (shattered(player, body) || body.form != 0 || body.meld
                || FormRender.reforming(player, body));
    }

    /**
     * Consecutive ticks a bodied player has spent without Absorb.has; any tick with the power
     * removes the count.
     */
    static final Map<Integer, Integer> POWERLESS = new HashMap<>();
    /**
     * Last game tick at which each body's entity was loaded, used to drop bodies unseen for over
     * 200 ticks.
     */
    static final Map<Integer, Long> SEEN = new HashMap<>();
    /**
     * Weakly keyed by the player object, so a map entry does not by itself keep the player alive.
     */
    static final Map<class_1657, Pose> POSES = new WeakHashMap<>();

    /**
     * Form each player had on the previous tick, so a form change triggers one method_18382 call.
     */
    static final Map<Integer, Integer> FORMS = new HashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick at the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        reset();
        var minecraft = class_310.method_1551();
        // AbsorbFx.tick comes before the early return, so it still runs when field_1687 is null or
        // method_1493 is true.
        AbsorbFx.tick();
        if (minecraft.field_1687 == null || minecraft.method_1493()) return;

        Shards.tick();

        for (var player : (List<class_742>) (List) minecraft.field_1687.method_18456()) {
            if (!BODIES.containsKey(player.method_5628())) continue;
            // merge adds one per tick. Counts 1 to 10 keep the body, and the 11th tick in a row
            // removes it with its chain, form record and pose.
            if (Absorb.has(player)) POWERLESS.remove(player.method_5628());
            else if (POWERLESS.merge(player.method_5628(), 1, Integer::sum) > 10) {
                // A player without the power for more than ten ticks loses its body.
                BODIES.remove(player.method_5628());
                POWERLESS.remove(player.method_5628());
                Chain.CHAINS.remove(player.method_5628());
                FORMS.remove(player.method_5628());
                var pose = POSES.remove(player);
                // The pose layer is taken off the animation stack before the pose is dropped from
                // POSES.
                if (pose != null) PlayerAnimationAccess.getPlayerAnimLayer(player).removeLayer(pose);
                player.method_18382();
            }
        }

        for (var player : (List<class_742>) (List) minecraft.field_1687.method_18456()) {
            var body = BODIES.get(player.method_5628());
            if (body == null) continue;
            var layer = PlayerAnimationAccess.getPlayerAnimLayer(player);
            // Removing before adding keeps the pose on the stack once at priority 1650 however
            // many ticks this runs.
            var pose = POSES.computeIfAbsent(player, Pose::new);
            layer.removeLayer(pose);
            layer.addAnimLayer(1650, pose);
            FxPlayer.ambient(player, body);
            FormRender.ambient(player, body);
            float age = moveAge(player, body, 0);
            // moveTick receives the whole-tick age from moveAge with partial 0.
            if (age >= 0) FxPlayer.moveTick(player, body, (int) age);
            long game = ClientMoveClock.game();
            // put returns the previous form, which is null on the player's first tick here.
            var lastForm = FORMS.put(player.method_5628(), body.form);
            // The refresh repeats every tick while the scale is not 1, a resize runs or the form
            // changed since last tick.
            if (body.scale(game, 0) != 1 || Absorb.resizing(body.sizeSince, body.sizeTime, game)
                    || lastForm == null || lastForm != body.form) {
                player.method_18382();
            }
        }
        var game = ClientMoveClock.game();
        // Bodies whose player has not been loaded for 200 ticks are dropped.
        for (var id : BODIES.keySet()) {
            // A body whose entity was never loaded has no SEEN entry and counts as just seen, so
            // the rule below does not drop it.
            if (minecraft.field_1687.method_8469(id) != null) SEEN.put(id, game);
        }
        BODIES.keySet().removeIf(id -> game - SEEN.getOrDefault(id, game) > 200);
        // Sibling maps are trimmed to the surviving bodies so they never keep ids BODIES has lost.
        SEEN.keySet().retainAll(BODIES.keySet());
        POWERLESS.keySet().retainAll(BODIES.keySet());
        FORMS.keySet().retainAll(BODIES.keySet());
        // Poses go when their player has method_31481 set, belongs to another level or has no
        // body.
        POSES.keySet().removeIf(player -> player.method_31481()
                || player.method_37908() != minecraft.field_1687 || !BODIES.containsKey(player.method_5628()));

        // climb runs after the body bookkeeping and reads wallUp and wallDown as set by the last
        // input event.
        Chain.tick();
        climb(minecraft.field_1724);
    }

    /** Blocks the movement input that the current form, meld or move does not allow. */
    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event) {
        // Edits the movement input in place for a player with a body; players without one are
        // untouched.
        var player = event.getEntity();
        var body = BODIES.get(player.method_5628());
        if (body == null) return;
        var move = event.getInput();

        // Both flags reset on every input update, so they are only true while the meld below reads
        // them.
        wallDown = false;
        wallUp = false;
        // Form 1 clears field_3903.
        if (body.form == 1) move.field_3903 = false;
        if (body.meld && body.wall >= 0) {
            // While melded into a wall, jump and sneak steer the climb instead.
            wallUp = move.field_3904;
            wallDown = move.field_3903;
            move.field_3904 = false;
            move.field_3903 = false;
        }

        float age = moveAge(player, body, 0);
        // All input is zeroed while shattered, during the first 20 ticks of move 20 and for the
        // whole of move 18.
        if (shattered(player, body)
                || body.move == 20 && age >= 0 && age < 20
                || body.move == 18 && age >= 0) {
            move.field_3905 = 0;
            move.field_3907 = 0;
            move.field_3904 = false;
            move.field_3906 = false;
            move.field_3908 = false;
            move.field_3909 = false;
            move.field_3910 = false;
        }
    }

    /**
     * Written by input and read by climb, so they carry the jump and sneak state captured before
     * input cleared those fields.
     */
    static boolean wallUp, wallDown;

    /**
     * Each rule below can return early, so at most one climbing behaviour applies per tick,
     * checked in the order wall meld, flight, lava, ladder, honey.
     */
    static void climb(class_746 player) {
        if (player == null) return;
        var body = BODIES.get(player.method_5628());
        if (body == null || player.method_7325()) return;
        // Sets field_7479 when field_7478 allows it and calls method_7355 once on that change.
        if (body.form == 2 && player.method_31549().field_7478 && !player.method_31549().field_7479) {
            // This form flies whenever flight is allowed.
            player.method_31549().field_7479 = true;
            player.method_7355();
        }
        if (body.meld && body.wall >= 0) {
            // Slide along the wall while pressed lightly into it; jump climbs and sneak sinks.
            var face = class_2350.method_10143(body.wall);
            // Horizontal normal of the wall face. ride is the velocity with its part along that
            // normal removed. For example, out (1,0,0) and velocity (0.2,0,0.1) give ride
            // (0,0,0.1).
            var out = new class_243(face.method_10148(), 0, face.method_10165());
            var velocity = player.method_18798();
            var ride = velocity.method_1020(out.method_1021(velocity.method_1026(out)));
            // Stop sliding where no wall backs the new position.
            if (!wallAt(player, player.method_19538().method_1019(ride), face)) ride = class_243.field_1353;

            // Only rise while the wall continues above.
            double lift = wallUp ? 0.19 : wallDown ? -0.19 : 0;
            // Climbing checks 0.3 above the step, 0.49 in total, so the body stops rising where
            // the wall ends.
            if (lift > 0 && !wallAt(player, player.method_19538().method_1031(0, lift + 0.3, 0), face)) lift = 0;
            // Vertical speed is replaced by lift each tick, so gravity does not build up. The 0.03
            // pull against out keeps the body pressed into the wall, and field_6017 is zeroed.
            player.method_18800(ride.field_1352 - out.field_1352 * 0.03, lift, ride.field_1350 - out.field_1350 * 0.03);
            player.field_6017 = 0;
            return;
        }
        // While field_7479 is set, none of the lava, ladder or honey rules apply.
        if (player.method_31549().field_7479) return;
        // Basalt feet in lava push the player along and keep it from sinking.
        if (player.method_5771() && feet(body, Matter.BASALT)) {
            var wet = player.method_18798();
            // Horizontal speed grows by 15% per tick and vertical speed is raised to at least
            // 0.14.
            player.method_18800(wet.field_1352 * 1.15, Math.max(wet.field_1351, 0.14), wet.field_1350 * 1.15);
        }
        // Every rule below needs the WALL_CLIMBING setting.
        if (!HulkClientSettings.WALL_CLIMBING.get()) return;
        // Ladder matter climbs any wall it bumps into; sneaking holds the height.
        if (Absorb.clientMatter.apply(player) == Matter.LADDER
                || body.legs.on && body.legs.matter == Matter.LADDER) {
            // Vertical speed is 0.22 while field_5976 is set, or 0 when method_5715 is true. The
            // return below applies even without field_5976, so a ladder body never gets honey's
            // cling.
            if (player.field_5976) {
                var grip = player.method_18798();
                player.method_18800(grip.field_1352, player.method_5715() ? 0 : 0.22, grip.field_1350);
                player.field_6017 = 0;
            }
            return;
        }
        // Honey clings to walls in the air; it never overrides a ladder.
        if ((body.matter == Matter.HONEY
                || (body.arm.on && body.arm.matter == Matter.HONEY)
                || (body.half.on && body.half.matter == Matter.HONEY))
                && player.field_5976 && !player.method_24828()) {
            // Honey from the body, the arm slot or the half slot gives 0.16 upward, or -0.05 when
            // method_5715 is true.
            var grip = player.method_18798();
            player.method_18800(grip.field_1352, player.method_5715() ? -0.05 : 0.16, grip.field_1350);
            player.field_6017 = 0;
        }
    }

    /**
     * An active legs slot decides alone. Otherwise the body matter or an active half slot counts.
     * For example, legs on as SLIME over a BASALT body makes feet(body, BASALT) false.
     */
    static boolean feet(Body body, Matter matter) {
        if (body.legs.on) return body.legs.matter == matter;
        return body.matter == matter || (body.half.on && body.half.matter == matter);
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        // Only the local class_746 player is handled, and only in form 0.
        if (!(event.getEntity() instanceof class_746 player)) return;
        var body = BODIES.get(player.method_5628());
        if (body == null || body.form != 0) return;
        // Slime feet bounce back from falls above 1.5 blocks unless sneaking.
        if (!feet(body, Matter.SLIME) || player.method_5715() || event.getDistance() <= 1.5f) return;
        var motion = player.method_18798();
        // Sets vertical speed without cancelling the event. Distance 4 gives sqrt(4) * 0.42 =
        // 0.84. From about 14.5 blocks up the 1.6 cap applies.
        player.method_18800(motion.field_1352,
                Math.min(1.6, Math.sqrt(event.getDistance()) * 0.42), motion.field_1350);
    }

    static boolean wallAt(class_1657 player, class_243 at, class_2350 out) {
        // Probes a point behind the given position against the face's direction, so out points
        // away from the wall.
        var level = player.method_37908();
        // Checks just past the hitbox's face at three heights.
        double reach = player.method_17681() * 0.5 + 0.3;
        for (double dy : new double[] {0.3, 1.0, 1.6}) {
            var spot = class_2338.method_49637(
                    at.field_1352 - out.method_10148() * reach, at.field_1351 + dy, at.field_1350 - out.method_10165() * reach);
            var state = level.method_8320(spot);
            // One non-empty block with method_26234 true at any of the three heights counts as
            // wall.
            if (!state.method_26215() && state.method_26234(level, spot)) return true;
        }
        return false;
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void pre(RenderPlayerEvent.Pre event) {
        var player = event.getEntity();
        var body = BODIES.get(player.method_5628());
        if (body == null) return;
        hideSkin(player, body, (class_591<?>) event.getRenderer().method_4038(),
                ClientMoveClock.game(), event.getPartialTick());
    }

    /**
     * True means the regular model draw is skipped. A shatter skips it, and so does a meld after
     * 10 ticks into a wall or 12 into the ground. Otherwise FormRender.replace decides.
     */
    public static boolean skip(class_1309 entity, class_4587 pose, class_4597 buffer, int light, float partial) {
        if (entity instanceof class_1657 player) {
            var body = BODIES.get(player.method_5628());
            if (body == null) return false;
            if (shattered(player, body)) return true;
            var game = ClientMoveClock.game();
            if (body.meld && game - body.meldSince >= (body.wall >= 0 ? 10 : 12)) return true;
            return FormRender.replace(pose, buffer, light, player, body, partial);
        }
        return false;
    }

    /**
     * Steps run in a fixed order: sink down, then shift along the wall, then scale. The offsets
     * are therefore in unscaled units.
     */
    public static void transform(class_1309 entity, class_4587 pose, float partial) {
        if (entity instanceof class_1657 player) {
            var body = BODIES.get(player.method_5628());
            if (body == null) return;
            var game = ClientMoveClock.game();
            float scale = body.scale(game, partial);
            float sink = sinkDepth(player, body, partial);
            float[] squash = FormRender.squash(player, body, partial);
            float pull = body.meld && body.wall >= 0
                    ? Absorb.ease((game - body.meldSince + partial - 3) / 7f) * 0.75f * scale
                    : 0;
            // With no size, sink, squash or pull the pose stack is left untouched.
            if (scale == 1 && sink == 0 && squash == null && pull == 0) return;
            pose.method_46416(0, -sink, 0);
            if (pull > 0) {
                // Offset the model along the wall's facing while melded into it.
                var out = class_2350.method_10143(body.wall);
                pose.method_46416(-out.method_10148() * pull, 0, -out.method_10165() * pull);
            }
            // squash[0] scales both horizontal axes and squash[1] the vertical one.
            if (squash != null) pose.method_22905(scale * squash[0], scale * squash[1], scale * squash[0]);
            else pose.method_22905(scale, scale, scale);
        }
    }

    /**
     * Per-player bitmask of hidden model parts, bit n for part n from 1 to 5. It lives from
     * hideSkin until post clears it.
     */
    static final Map<Integer, Integer> SKINLESS = new HashMap<>();

    static int skinless(class_1657 player) {
        return SKINLESS.getOrDefault(player.method_5628(), 0);
    }

    public static void beforeModel(class_1309 entity, class_583<?> model, float partial) {
        if (entity instanceof class_1657 player && model instanceof class_591<?> playerModel) {
            var body = BODIES.get(player.method_5628());
            if (body != null) hideSkin(player, body, playerModel, ClientMoveClock.game(), partial);
        }
    }

    /** Hides the vanilla model parts covered by matter and remembers them until the render ends. */
    static void hideSkin(class_1657 player, Body body, class_591<?> model, long game, float partial) {
        // parts[0] is empty so that indices match part numbers 1 to 5.
        int hidden = SKINLESS.getOrDefault(player.method_5628(), 0);
        class_630[][] parts = {new class_630[0], {model.field_3391, model.field_3483},
                {model.field_3401, model.field_3486}, {model.field_27433, model.field_3484},
                {model.field_3392, model.field_3479}, {model.field_3397, model.field_3482}};
        for (int part = 1; part < 6; part++) {
            // A part already hidden earlier in the same render keeps its bit even though
            // field_3665 is now false. For example, hiding only part 2 from an empty mask gives 4.
            if (MatterLayer.hidesSkin(body, part, game, partial)
                    && (parts[part][0].field_3665 || (hidden >> part & 1) != 0)) {
                for (var piece : parts[part]) piece.field_3665 = false;
                hidden |= 1 << part;
            }
        }
        // An empty mask removes the entry instead of storing 0.
        if (hidden == 0) SKINLESS.remove(player.method_5628());
        else SKINLESS.put(player.method_5628(), hidden);
    }

    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    public static void post(RenderPlayerEvent.Post event) {
        SKINLESS.remove(event.getEntity().method_5628());
    }

    /** How far the model sinks into the ground while melding. */
    static float sinkDepth(class_1657 player, Body body, float partial) {
        // A wall meld pulls the model sideways in transform instead of sinking it.
        if (body.wall >= 0) return 0;
        float scale = body.scale(ClientMoveClock.game(), partial);
        // Sinks to 2.1 times the scale, eased over 12 ticks from meldSince.
        if (body.meld) {
            // Sink over twelve ticks while melded.
            return Absorb.ease((ClientMoveClock.game() - body.meldSince + partial) / 12f) * 2.1f * scale;
        }
        // Rise back out over five ticks after the meld ends.
        float age = ClientMoveClock.game() - body.meldSince + partial;
        // age counts from meldSince. At age 2 the depth is (1 - 0.4) * 2.1 = 1.26 times the scale.
        // While move 22 is current, no rise is drawn.
        if (age >= 0 && age < 5 && body.move != 22) {
            return (1 - age / 5f) * 2.1f * scale; // ease the body out of the ground
        }
        return 0;
    }

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent event) {
        // When LateFx.defer takes the event, this handler returns and does nothing more for it.
        if (LateFx.defer(event, AbsorbClient::stage)) return;
        if (class_310.method_1551().field_1687 == null) return;
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // AFTER_SKY stores the inverse pose matrix and the camera position that world() needs
            // later in the same frame.
            VIEW_INVERSE.set(event.getPoseStack().method_23760().method_23761()).invert();
            camera = event.getCamera().method_19326();
            return;
        }
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            Chain.render(event.getPoseStack(), event.getCamera().method_19326(), event.getPartialTick());
            Shards.render(event.getPoseStack(), event.getCamera().method_19326(), event.getPartialTick());
            FormRender.reliefs(event.getPoseStack(), event.getCamera().method_19326(), event.getPartialTick());
            return;
        }
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            var camera = event.getCamera();
            // The negated method_35689 vector is passed to AbsorbFx as the side axis, with
            // method_19336 as up.
            var side = new class_243(camera.method_35689()).method_1021(-1);
            var up = new class_243(camera.method_19336());
            AbsorbFx.render(event.getPoseStack(), camera.method_19326(), side, up, event.getPartialTick());
        }
    }

    static final Matrix4f VIEW_INVERSE = new Matrix4f();
    static class_243 camera = class_243.field_1353;

    /**
     * Adds the camera position back after the inverse view transform, so it only gives correct
     * results after AFTER_SKY has run this frame.
     */
    static class_243 world(Vector4f view) {
        var world = VIEW_INVERSE.transform(new Vector4f(view.x, view.y, view.z, 1));
        return new class_243(world.x + camera.field_1352, world.y + camera.field_1351, world.z + camera.field_1350);
    }

    /**
     * Current jolt strength, raised by shake(), applied by camera() and multiplied by 0.9 each
     * render tick.
     */
    static float shake;

    /** A camera jolt that fades out over 24 blocks from its source. */
    public static void shake(class_243 at, float strength) {
        var player = class_310.method_1551().field_1724;
        if (player == null) return;
        // Linear falloff: at 6 blocks the factor is 0.75, and at 24 or more it is 0. max keeps the
        // strongest pending jolt.
        float falloff = (float) Math.max(0, 1 - player.method_19538().method_1022(at) / 24);
        shake = Math.max(shake, strength * falloff);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        if (shake <= 0.01f) return;
        // Angles follow the game tick plus partial, or 0 without a level. Yaw and roll swing at
        // 0.6 and 0.5 of the pitch amplitude.
        float t = (float) (class_310.method_1551().field_1687 == null
                ? 0 : ClientMoveClock.game() + event.getPartialTick());
        event.setPitch(event.getPitch() + (float) Math.sin(t * 3.7) * shake);
        event.setYaw(event.getYaw() + (float) Math.cos(t * 2.9) * shake * 0.6f);
        event.setRoll(event.getRoll() + (float) Math.sin(t * 2.3) * shake * 0.5f);
    }

    /** The shake fades once per rendered frame. */
    @SubscribeEvent
    public static void decay(TickEvent.RenderTickEvent event) {
        // From a strength of 1 the shake falls below the 0.01 cutoff after 44 frames.
        if (event.phase == TickEvent.Phase.END) shake *= 0.9f;
    }

    /** Grows the given value for bodies scaled above normal size. */
    public static double zoom(class_1297 entity, double fov) {
        // Only scales above 1 change the value, by 75% of the excess. For example, scale 2 turns
        // 70 into 122.5.
        if (!(entity instanceof class_1657 player)) return fov;
        var body = BODIES.get(player.method_5628());
        if (body == null) return fov;
        float scale = body.scale(ClientMoveClock.game(), class_310.method_1551().method_1488());
        return scale > 1 ? fov * (1 + (scale - 1) * 0.75) : fov;
    }

    /** Strip the vanilla first-person hand for body parts that become visible blocks. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void arm(RenderArmEvent event) {
        // HIGHEST priority. Any form other than 0, or a shattered body, cancels the vanilla arm
        // outright.
        var player = event.getPlayer();
        var body = BODIES.get(player.method_5628());
        if (body == null) return;
        if (body.form == 0 && !shattered(player, body)) {
            // Draw the matter layer over the first-person arm.
            var renderer = class_310.method_1551().method_1561().method_3953(player);
            var matter = MatterLayer.LAYERS.get(renderer);
            if (matter != null) matter.firstPerson(event.getPoseStack(), event.getMultiBufferSource(),
                    event.getPackedLight(), player, event.getArm() == class_1306.field_6183);
            // The vanilla hand is skipped only where the matter covers it.
            int slot = event.getArm() == class_1306.field_6183 ? 2 : 3;
            long game = ClientMoveClock.game();
            float partial = class_310.method_1551().method_1488();
            if (matter != null && MatterLayer.covers(body, slot, game, partial)) event.setCanceled(true);
            return;
        }
        event.setCanceled(true);
    }

    private AbsorbClient() {}

    @Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        /** Adds a matter layer to every player renderer. */
        @SubscribeEvent
        public static void layers(EntityRenderersEvent.AddLayers event) {
            // Clearing first means a repeated AddLayers event leaves one layer per renderer
            // instead of piling them up.
            MatterLayer.LAYERS.clear();
            for (String skin : (Set<String>) (Set) event.getSkins()) {
                // Every class_1007 skin renderer gets its own MatterLayer, flagged slim for the
                // "slim" skin.
                if (event.getSkin(skin) instanceof class_1007 renderer) {
                    renderer.method_4046(new MatterLayer((class_3883) renderer, skin.equals("slim")));
                }
            }
        }
    }
}
