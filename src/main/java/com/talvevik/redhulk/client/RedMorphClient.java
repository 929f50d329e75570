/*
 * Drives the morph effects for every nearby player in two passes. The per-tick handler turns the
 * synced morph age into rise or fall calls. It keeps the last age per entity id in LAST so each
 * beat fires once. The painter draws heart-glow sprites every frame from the partial-tick age. A
 * static block hooks RedMorph's client sync to this client world and registers the painter with
 * Vfx. Ages of 1000 or more are skipped by both paths. Negative ages mark the fall, and tick()
 * converts them to a zero-based fall count before calling fall().
 */
package com.talvevik.redhulk.client;

import com.talvevik.Transformation;
import com.talvevik.absorb.client.AbsorbClient;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.redhulk.RedMorph;
import com.talvevik.redhulk.client.vfx.Vfx;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

/**
 * Client-side effects for players going through the Red Hulk change.
 *
 * <p>1. Particle bursts, fired when the synced morph age crosses one of the
 * {@link Transformation#BEATS} (and a few fixed ticks), using the previous
 * tick's age so a crossing is caught even across skipped ticks.
 *
 * <p>2. Glow sprites, registered as a {@link Vfx} painter and drawn every
 * frame at the partial tick from the {@link Transformation} curves.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RedMorphClient {
    /**
     * RGB triples in 0..1 passed as sprite colour channels.
     */
    static final float[] HEART = {1.0f, 0.3f, 0.08f};
    static final float[] HOT = {1.0f, 0.55f, 0.15f};
    static final float[] COOL = {0.85f, 0.9f, 1.0f};
    /**
     * Measured on the fall count, 3.5 ticks past the sixth beat; BEATS needs at least six entries.
     */
    static final float SWAP_BACK = Transformation.BEATS[5] + 3.5f;

    /** Per-entity last morph age, for edge-detecting the beats. */
    static final Map<Integer, Float> LAST = new HashMap<>();
    /** Level we last ticked in (clears LAST across level changes). */
    static Object level;

    static {
        // Resolves the message's entity id in the current client world; ids that are absent or not
        // players are dropped.
        RedMorph.clientSync = message -> {
            class_310 client = class_310.method_1551();
            if (client.field_1687 != null && client.field_1687.method_8469(message.entity()) instanceof class_1657 player) {
                RedMorph.receive(player, message);
            }
        };
        Vfx.PAINTERS.add(RedMorphClient::paint);
    }

    /** Chest origin at the partial tick (near the heart). */
    static class_243 chest(class_1657 player, float partial) {
        // Interpolated body yaw in radians (0.017453292 is pi/180); the point sits at 0.64 of body
        // height and 0.18 blocks along the (-sin, cos) yaw vector, which rise() also uses as
        // forward.
        float bodyYaw = class_3532.method_17821(partial, player.field_6220, player.field_6283) * 0.017453292f;
        return player.method_30950(partial).method_1031(0.0, player.method_17682() * 0.64, 0.0)
                .method_1031(-class_3532.method_15374(bodyYaw) * 0.18, 0.0, class_3532.method_15362(bodyYaw) * 0.18);
    }

    /** Shoulder point on the given side of the body. */
    static class_243 shoulder(class_1657 player, boolean right) {
        // Uses the current yaw without interpolation; the (cos, sin) vector is perpendicular to
        // forward, scaled to 0.42 of body width, so a 0.6-wide player gets 0.252 blocks to either
        // side at 0.82 of height.
        float bodyYaw = player.field_6283 * 0.017453292f;
        class_243 side = new class_243(class_3532.method_15362(bodyYaw), 0.0, class_3532.method_15374(bodyYaw))
                .method_1021((right ? 1.0 : -1.0) * player.method_17681() * 0.42);
        return player.method_19538().method_1031(0.0, player.method_17682() * 0.82, 0.0).method_1019(side);
    }

    static class_2680 ground(class_1657 player) {
        // Block state one below the player's block position, passed to RedFx.wash.
        return player.method_37908().method_8320(player.method_24515().method_10074());
    }

    static void shake(class_1657 player, float impulse) {
        AbsorbClient.shake(player.method_19538(), impulse);
    }

    /**
     * True only on the tick the age first reaches beat: prev 9 to now 10 fires for beat 10, and
     * the next tick (prev 10) does not, even if several ages were skipped.
     */
    static boolean crossed(float prev, float now, float beat) {
        return prev < beat && now >= beat;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        class_310 client = class_310.method_1551();
        // Compared by reference; a new level clears the stored ages so ids from the old one can't
        // pair with new ages. This runs before the null check, so leaving a world also clears.
        if (client.field_1687 != level) {
            level = client.field_1687;
            LAST.clear();
        }
        if (client.field_1687 == null || client.field_1724 == null || client.method_1493()) {
            return;
        }

        Set<Integer> alive = new HashSet<>();
        for (class_742 player : client.field_1687.method_18456()) {
            // Effects stop beyond 96 blocks; painting uses a tighter 64.
            if (!RedMorph.morphing(player) || player.method_7325()
                    || player.method_5858(client.field_1724) > 96 * 96 || Amadeus.hulk(player)) {
                continue;
            }
            float now = RedMorph.age(player, 0f);
            // Such players are also kept out of alive, so their LAST entry is dropped below.
            if (now >= 1000f) {
                continue;
            }
            alive.add(player.method_5628());
            // put returns the age stored on the previous tick, or null for a new entry.
            Float prevBoxed = LAST.put(player.method_5628(), now);

            if (now >= 0f) {
                // Without a usable earlier rise age, treat the last tick as one tick ago.
                float prev = prevBoxed == null || prevBoxed < 0f || prevBoxed > now ? now - 1f : prevBoxed;
                rise(player, prev, now);
            } else {
                // Fall ages are stored negated: -1 is the first tick of the fall.
                float total = -now - 1f;
                // Converts the stored age the same way, e.g. -4 gives 3 against total 4; a rise
                // age or a deeper fall age falls back to total - 1.
                float prev = prevBoxed == null || prevBoxed >= 0f || prevBoxed < now ? -now - 2f : -prevBoxed - 1f;
                fall(player, prev, total);
            }
        }
        LAST.keySet().retainAll(alive); // drop players no longer morphing or in range
    }

    /** Effects while growing; each beat fires once as the age crosses it. */
    static void rise(class_1657 player, float prev, float now) {
        // Partial 0 takes the earlier end of the yaw interpolation, as a tick has no frame
        // fraction.
        class_243 chest = chest(player, 0f);
        class_243 foot = player.method_19538();
        float grow = Transformation.bodyGrowth(now);

        // Early shoulder steam and chest embers as the change begins.
        if (now < 16f && Vfx.R.method_43057() < 0.2f + now * 0.03f) {
            RedFx.steam(shoulder(player, Vfx.R.method_43056())
                            .method_1019(Vfx.rnd(0.12)), Vfx.rnd(0.015).method_1031(0.0, 0.035, 0.0),
                    0.45f + now * 0.02f, 24 + Vfx.R.method_43048(12), 0.16f + now * 0.012f);
        }
        if (now < 14f && Vfx.R.method_43057() < 0.25f) {
            Vfx.ember(chest.method_1019(Vfx.rnd(0.25)),
                    Vfx.rnd(0.03).method_1031(0.0, 0.04, 0.0), 14 + Vfx.R.method_43048(10));
        }

        // Later beats are bigger. For k = 2 the flash is 1.6 with 5 steam puffs and 12 embers.
        // Only k = 0 flashes white. From k = 2 on the ground is also scorched and washed, and
        // scorch gets true from k = 5.
        for (int k = 0; k < Transformation.BEATS.length; k++) {
            if (!crossed(prev, now, Transformation.BEATS[k])) {
                continue;
            }
            Vfx.flash(chest, 0.9f + 0.35f * k, 4, k == 0 ? Vfx.WHITE : Vfx.ORANGE, 0.75f);
            for (int i = 0; i < 3 + k; i++) {
                class_243 dir = Vfx.rnd(1.0).method_1029();
                RedFx.steam(chest.method_1019(dir.method_1021(0.35 + 0.2 * grow)),
                        dir.method_1021(0.07 + 0.02 * k).method_1031(0.0, 0.05, 0.0),
                        0.7f + 0.18f * k, 26 + Vfx.R.method_43048(14), 0.24f + 0.03f * k);
            }
            for (int i = 0; i < 6 + 3 * k; i++) {
                Vfx.ember(chest, Vfx.rnd(1.0).method_1029().method_1021(0.14 + 0.03 * k)
                        .method_1031(0.0, 0.06, 0.0), 16 + Vfx.R.method_43048(14));
            }
            RedFx.ring(foot, 1.2f + 0.55f * k, 12, Vfx.ORANGE, 0.45f + 0.05f * k);
            if (k >= 2) {
                RedFx.scorch(foot, 1.1f + 0.4f * k, 140, k >= 5);
                RedFx.wash(foot, 0.8f + 0.3f * k, 0.25f + 0.12f * k, ground(player));
            }
            shake(player, 0.4f + 0.12f * k);
        }

        // Shoulder steam and embers late in the growth.
        if (now > 56f && now < 84f && Vfx.R.method_43057() < 0.35f) {
            class_243 at = shoulder(player, Vfx.R.method_43056());
            RedFx.steam(at.method_1019(Vfx.rnd(0.2)), Vfx.rnd(0.02).method_1031(0.0,
                    0.07 + Vfx.R.method_43058() * 0.04, 0.0), 0.8f, 26 + Vfx.R.method_43048(12), 0.22f);
            if (Vfx.R.method_43057() < 0.4f) {
                Vfx.ember(at, Vfx.rnd(0.05).method_1031(0.0, 0.07, 0.0), 18 + Vfx.R.method_43048(10));
            }
        }

        // Single-tick climax at age 86; the painter adds its 14-tick flash from the same point.
        if (crossed(prev, now, 86f)) { // final burst
            class_243 center = player.method_19538().method_1031(0.0, player.method_17682() * 0.86, 0.0);
            Vfx.flash(center, 2.2f, 6, RedFx.WHITEHOT, 0.7f);
            Vfx.glow(chest, class_243.field_1353, 3.5f, 10, Vfx.ORANGE, 0.35f);
            RedFx.ring(foot, 7.5f, 18, Vfx.ORANGE, 0.85f);
            RedFx.ring(foot, 4.8f, 14, RedFx.STEAM, 0.55f);
            class_243 fwd = new class_243(-class_3532.method_15374(player.field_6283 * 0.017453292f), 0.0,
                    class_3532.method_15362(player.field_6283 * 0.017453292f));
            Vfx.shock(center, fwd, 0.5f, 6.0f, 12, HOT, 0.55f);
            RedFx.scorch(foot, 3.2f, 260, false);
            RedFx.scorch(foot, 1.6f, 60, true);
            RedFx.wash(foot, 3.6f, 1.0f, ground(player));
            for (int i = 0; i < 18; i++) { // chest burst
                class_243 dir = new class_243(Vfx.R.method_43059(), 0.2, Vfx.R.method_43059()).method_1029();
                RedFx.steam(chest.method_1019(dir.method_1021(0.9)), dir.method_1021(0.2 + Vfx.R.method_43058() * 0.12)
                                .method_1031(0.0, 0.03, 0.0), 1.4f + Vfx.R.method_43057(),
                        30 + Vfx.R.method_43048(16), 0.36f);
            }
            for (int i = 0; i < 46; i++) {
                Vfx.ember(center, Vfx.rnd(1.0).method_1029().method_1021(0.25 + Vfx.R.method_43058() * 0.3)
                        .method_1031(0.0, 0.08, 0.0), 22 + Vfx.R.method_43048(18));
            }
            for (int i = 0; i < 16; i++) {
                Vfx.spark(center, Vfx.rnd(1.0).method_1029().method_1021(0.4 + Vfx.R.method_43058() * 0.4),
                        8 + Vfx.R.method_43048(6), Vfx.YELLOW);
            }
            shake(player, 1.8f);
        }

        if (now > 88f && Vfx.R.method_43057() < 0.35f) { // lingering shoulder steam
            RedFx.steam(shoulder(player, Vfx.R.method_43056()).method_1019(Vfx.rnd(0.25)),
                    Vfx.rnd(0.02).method_1031(0.0, 0.05, 0.0), 0.9f, 26 + Vfx.R.method_43048(10), 0.22f);
        }
    }

    /** Effects while shrinking back: thinning steam, small steam rings on the
     *  beats, a flash at the swap back and a last puff at tick 84. */
    static void fall(class_1657 player, float prev, float total) {
        class_243 chest = chest(player, 0f);
        class_243 foot = player.method_19538();
        // ebb is 1 minus Transformation.smooth(total, 30, 80), so effects scale down from 30
        // onward.
        float ebb = 1.0f - Transformation.smooth(total, 30f, 80f);

        // With ebb in 0..1 the chance never drops below 0.1, so a little steam persists to the
        // end.
        if (Vfx.R.method_43057() < 0.9f * ebb + 0.1f) { // shoulder steam, thinning as the change settles
            RedFx.steam(shoulder(player, Vfx.R.method_43056()).method_1019(Vfx.rnd(0.18)),
                    Vfx.rnd(0.02).method_1031(0.0, 0.07 + Vfx.R.method_43058() * 0.05, 0.0),
                    0.7f + ebb * 0.8f, 30 + Vfx.R.method_43048(16), 0.2f + ebb * 0.25f);
        }
        if (Vfx.R.method_43057() < 0.4f * ebb) {
            RedFx.steam(chest.method_1019(Vfx.rnd(0.35)), Vfx.rnd(0.03).method_1031(0.0, 0.05, 0.0),
                    0.9f * ebb + 0.4f, 28 + Vfx.R.method_43048(14), 0.22f);
        }
        if (total < 30f && Vfx.R.method_43057() < 0.3f) {
            Vfx.ember(chest.method_1019(Vfx.rnd(0.4)), Vfx.rnd(0.03).method_1031(0.0, 0.05, 0.0),
                    14 + Vfx.R.method_43048(10));
        }
        // Beats are replayed on the fall count with shrinking rings (2.2 down to 1.2 at k = 5) and
        // weaker shakes.
        for (int k = 0; k < Transformation.BEATS.length; k++) {
            float beat = Transformation.BEATS[k];
            if (crossed(prev, total, beat)) {
                RedFx.ring(foot, 2.2f - 0.2f * k, 12, RedFx.STEAM, 0.35f);
                for (int i = 0; i < 6; i++) {
                    class_243 dir = Vfx.rnd(1.0).method_1029();
                    RedFx.steam(chest.method_1019(dir.method_1021(0.4)), dir.method_1021(0.06).method_1031(0.0, 0.04, 0.0),
                            1.1f - 0.1f * k, 30 + Vfx.R.method_43048(14), 0.3f);
                }
                shake(player, 0.3f - 0.03f * k);
            }
        }
        if (crossed(prev, total, SWAP_BACK)) { // flash at the swap back
            Vfx.flash(chest, 1.4f, 5, Vfx.ORANGE, 0.5f);
            for (int i = 0; i < 18; i++) {
                class_243 dir = Vfx.rnd(1.0).method_1029();
                RedFx.steam(chest.method_1019(dir.method_1021(0.3)), dir.method_1021(0.08).method_1031(0.0, 0.05, 0.0),
                        1.3f, 40 + Vfx.R.method_43048(20), 0.38f);
            }
        }
        // Last puff near the feet, 10 plumes spread up to 1.7 blocks high.
        if (crossed(prev, total, 84f)) {
            for (int i = 0; i < 10; i++) {
                RedFx.steam(foot.method_1019(Vfx.rnd(0.5)).method_1031(0.0, 0.3 + Vfx.R.method_43058() * 1.4, 0.0),
                        Vfx.rnd(0.02).method_1031(0.0, 0.04, 0.0), 1.0f, 40 + Vfx.R.method_43048(20), 0.3f);
            }
        }
    }

    // ─── Persistent sprite layers (every frame, interpolated) ───

    static void paint(Vfx.Ctx ctx) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }

        for (class_742 player : client.field_1687.method_18456()) {
            if (!RedMorph.morphing(player) || player.method_7325()
                    || player.method_5858(client.field_1724) > 64 * 64 || Amadeus.hulk(player)) {
                continue;
            }
            // The partial-tick age lets the sprites move smoothly between ticks.
            float now = RedMorph.age(player, ctx.partial);
            if (now >= 1000f) {
                continue;
            }

            class_243 chest = chest(player, ctx.partial);
            if (now >= 0f) {
                float growth = Transformation.bodyGrowth(now);
                float lub = Transformation.beat(now);
                // The glow ramps in over ages 2 to 10 and out over 70 to 84; outside both it is
                // zero and nothing is drawn.
                float alive = Transformation.smooth(now, 2f, 10f)
                        * (1f - Transformation.smooth(now, 70f, 84f));
                if (alive > 0f) {
                    // Heart glow: core, wide halo and a bright inner spark,
                    // all pulsing with the beat.
                    float r = (0.3f + 0.55f * growth) * (1f + 0.6f * lub);
                    ctx.sprite(chest, r, 0f, 0,
                            HEART[0], HEART[1], HEART[2], (0.25f + 0.6f * lub) * alive);
                    // The halo turns with ctx.time at 0.01 per unit.
                    ctx.sprite(chest, r * 2.4f, ctx.time * 0.01f, 0,
                            HOT[0], HOT[1] * 0.7f, HOT[2], (0.07f + 0.22f * lub) * alive);
                    ctx.sprite(chest, r * 0.45f, 0f, 13,
                            1f, 0.85f, 0.5f, (0.3f + 0.5f * lub) * alive);
                }
                // Expanding hot flash for 14 ticks after the burst at 86.
                float exhale = now - 86f;
                if (exhale >= 0f && exhale < 14f) {
                    // Halfway, at exhale 7, fade is 0.5: radius 2.3, alpha 0.3 x 0.25 = 0.075.
                    float fade = 1f - exhale / 14f;
                    ctx.sprite(chest, 1.2f + 2.2f * (1f - fade), 0f, 0,
                            HOT[0], HOT[1] * 0.8f, HOT[2], 0.3f * fade * fade);
                }
            } else {
                // Residual heart glow, fading out as the fall goes on.
                float total = -now - 1f;
                // Fades over fall counts 10 to 56; beat() below still receives the raw negative
                // age.
                float fade = 1f - Transformation.smooth(total, 10f, 56f);
                if (fade > 0f) {
                    float lub = Transformation.beat(now);
                    // At fade 1 the radius is 0.6 to 1.0 with the beat, shrinking to 40% as fade
                    // reaches zero.
                    ctx.sprite(chest, (0.6f + 0.4f * lub) * (0.4f + 0.6f * fade), 0f, 0,
                            HEART[0], HEART[1], HEART[2], (0.15f + 0.35f * lub) * fade);
                }
            }
        }
    }

    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private RedMorphClient() {
    }
}
