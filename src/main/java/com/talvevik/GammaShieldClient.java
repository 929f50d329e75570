/*
 * Client-side visuals and sound for a shield around players, driven by callbacks installed on
 * GammaShield. Sync messages start or end a cast, which is kept in CASTS by entity id. Impact
 * messages push ripples into HITS and spawn sparks, and ending a long enough cast records a
 * Release burst. The client tick expires ripples, releases and casts, and starts one Hum per
 * active caster; render draws the sphere, ground rings, ripple bands and bursts from these maps,
 * and camera shakes the view near fresh releases. Each entry point calls reset() first, so every
 * map is dropped whenever ClientWorld reports a different world.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1101;
import net.minecraft.class_1657;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class GammaShieldClient {
        /**
         * Unit-sphere vertices shared by the shield surface and the release burst; each vertex
         * normal is scaled by a radius and added to a center, so one mesh serves every size.
         */
        static final SphereMesh.Vertex[] SPHERE = SphereMesh.create(28, 56);
        /**
         * Passed to ClientMoveClock.absent for each cast id during tick; cleared with the other
         * maps on reset.
         */
        static final Map<Integer, Long> MISSING = new HashMap<>();
        /**
         * Entity id to the clock tick at which its cast began, back-dated by the synced age.
         * Having a key here is what makes age() non-negative.
         */
        static final Map<Integer, Long> CASTS = new HashMap<>();
        /**
         * Ripples per shield, oldest first, capped at four by the impact callback.
         */
        static final Map<Integer, List<Ripple>> HITS = new HashMap<>();
        /**
         * One burst per entity id; a later release for the same id replaces the earlier one.
         */
        static final Map<Integer, Release> RELEASES = new HashMap<>();
        /**
         * The playing hum per caster, so tick never starts a second one for the same id.
         */
        static final Map<Integer, Hum> SOUNDS = new HashMap<>();
        /**
         * Last world seen by reset(), compared by identity.
         */
        static Object world;

        static {
                // A negative start ends the shield; a long enough cast ends in a release burst.
                GammaShield.receive = sync -> {
                        // Resetting before touching the maps keeps a message that arrives in a new
                        // world from mixing with stale entries.
                        reset();
                        if (sync.start() < 0L) {
                                // Removing the cast first means a repeated end message finds null
                                // and triggers no second burst.
                                Long cast = CASTS.remove(sync.entity());
                                HITS.remove(sync.entity());
                                stopSound(sync.entity());
                                class_310 minecraft = class_310.method_1551();
                                // A burst needs at least 96 ticks of cast, a loaded world and an
                                // id that resolves to class_1657; a shorter shield just vanishes.
                                // Example: cast stored at 400, end at 490 gives 90, so no burst.
                                if (cast != null && ClientMoveClock.now() - cast >= 96L && minecraft.field_1687 != null
                                                && minecraft.field_1687.method_8469(sync.entity()) instanceof class_1657 player)
                                        release(player);
                        } else {
                                // Example: now 500 and sync.age 10 store 490, so age() at now 520
                                // gives 30.
                                CASTS.put(sync.entity(), ClientMoveClock.now() - sync.age());
                        }
                };
                // Keeps at most four ripples per shield.
                GammaShield.impact = hit -> {
                        reset();
                        class_310 minecraft = class_310.method_1551();
                        if (minecraft.field_1687 == null) return;
                        class_243 dir = new class_243(hit.x(), hit.y(), hit.z());
                        // A near-zero hit vector falls back to +Z so the normalized direction
                        // below is defined.
                        if (dir.method_1027() < 0.0001D) dir = new class_243(0D, 0D, 1D);
                        class_243 normal = dir.method_1029();
                        List<Ripple> list = HITS.computeIfAbsent(hit.entity(), id -> new ArrayList<>());
                        // Appending and then trimming from the front means a fifth hit evicts the
                        // oldest ripple.
                        list.add(new Ripple(normal, ClientMoveClock.now()));
                        while (list.size() > 4) list.remove(0);
                        // Sparks appear only when the id resolves to a class_1657 in the current
                        // world.
                        if (minecraft.field_1687.method_8469(hit.entity()) instanceof class_1657 player) sparks(player, normal);
                };
                // age() returns -1 only when there is no cast entry and clamps every other value
                // to at least 0, so this reports whether the player has a cast.
                GammaShield.clientActive = player -> age(player, 0F) >= 0F;
        }

        static void stopSound(int id) {
                // Removing before stopping makes a second call for the same id a no-op.
                Hum sound = SOUNDS.remove(id);
                if (sound != null) class_310.method_1551().method_1483().method_4870(sound);
        }

        // Drops all state when the client world changes.
        static void reset() {
                class_310.method_1551();
                Object level = ClientWorld.get();
                // With the same world this returns at once, which keeps it cheap enough to call at
                // every entry point.
                if (world == level) return;
                // The key set is copied because stopSound removes from SOUNDS during the loop.
                for (int id : new ArrayList<>(SOUNDS.keySet())) stopSound(id);
                CASTS.clear();
                HITS.clear();
                RELEASES.clear();
                MISSING.clear();
                world = ClientWorld.get();
        }

        /**
         * Ticks since the cast began plus the partial tick, clamped to [0, 94.99]; -1 means no
         * cast. Example: cast 490, now 600, partial 0 gives 110, which clamps to 94.99.
         */
        static float age(class_1657 player, float partial) {
                reset();
                Long cast = CASTS.get(player.method_5628());
                if (cast == null) return -1F;
                return Math.max(0F, Math.min(94.99F, ClientMoveClock.now() - cast + partial));
        }

        static double radius(class_1657 player) {
                // At scale 1 this is 2.25 blocks; scale 2 gives 4.5.
                return 2.25D * HulkLife.scale(player);
        }

        static class_243 center(class_1657 player, float partial) {
                // The center sits 1.9 times the scale above the interpolated position, so center
                // and radius grow together.
                class_243 feet = player.method_30950(partial);
                double eye = 1.9D * HulkLife.scale(player);
                return feet.method_1031(0D, eye, 0D);
        }

        /**
         * Both bursts start where dir meets the shield surface: 24 tinted dust particles move
         * mostly along dir with random spread and a slight upward bias, then 16 field_29644
         * particles move at 0.3 along dir with up to 0.25 of jitter per axis.
         */
        static void sparks(class_1657 player, class_243 dir) {
                class_310 minecraft = class_310.method_1551();
                class_5819 random = minecraft.field_1687.field_9229;
                class_243 point = center(player, 0F).method_1019(dir.method_1021(radius(player)));
                HulkSkins.Variant variant = HulkSkins.variant(player);
                for (int i = 0; i < 24; i++) {
                        class_243 motion = dir.method_1021(0.15D + random.method_43058() * 0.25D)
                                        .method_1031((random.method_43058() - 0.5D) * 0.35D, (random.method_43058() - 0.3D) * 0.3D,
                                                        (random.method_43058() - 0.5D) * 0.35D);
                        minecraft.field_1687.method_8406(HulkTint.dust(variant, new Vector3f(0.45F, 1F, 0.25F), 0.9F),
                                        point.field_1352, point.field_1351, point.field_1350,
                                        motion.field_1352, motion.field_1351, motion.field_1350);
                }
                for (int i = 0; i < 16; i++) {
                        class_243 motion = dir.method_1021(0.3D)
                                        .method_1031((random.method_43058() - 0.5D) * 0.5D, (random.method_43058() - 0.5D) * 0.5D,
                                                        (random.method_43058() - 0.5D) * 0.5D);
                        minecraft.field_1687.method_8406(class_2398.field_29644, point.field_1352, point.field_1351,
                                        point.field_1350, motion.field_1352, motion.field_1351, motion.field_1350);
                }
        }

        /**
         * Snapshots center, feet, radius, variant and time into RELEASES for render and camera,
         * then spawns the particles. The world from field_1687 is used without a null check;
         * receive calls this only after checking it.
         */
        static void release(class_1657 player) {
                class_310 minecraft = class_310.method_1551();
                class_243 feet = player.method_19538();
                RELEASES.put(player.method_5628(),
                                new Release(center(player, 0F), feet, radius(player), HulkSkins.variant(player),
                                                ClientMoveClock.now()));
                class_5819 random = minecraft.field_1687.field_9229;
                // The debris takes the block state sampled just above the feet.
                class_2680 state = GroundBurstVfx.ground(feet.method_1031(0D, 0.1D, 0D));
                class_2388 debris = new class_2388(class_2398.field_11217, state);
                // Ring of block debris around the feet.
                for (int i = 0; i < 40; i++) {
                        // 40 steps of pi/20 cover the whole circle; each piece starts 0.8 of the
                        // radius out and moves outward at 0.5 with an upward push.
                        double angle = i * Math.PI / 20D;
                        minecraft.field_1687.method_8406(debris, feet.field_1352 + Math.cos(angle) * radius(player) * 0.8D,
                                        feet.field_1351 + 0.1D, feet.field_1350 + Math.sin(angle) * radius(player) * 0.8D,
                                        Math.cos(angle) * 0.5D, 0.2D + random.method_43058() * 0.2D, Math.sin(angle) * 0.5D);
                }
                // Dust flung outward from random points on the shield.
                for (int i = 0; i < 30; i++) {
                        // Yaw spans a full turn and pitch spans plus or minus pi/2, giving a
                        // direction that is placed on the shield and reused as the outward
                        // velocity.
                        double yaw = random.method_43058() * Math.PI * 2D;
                        double pitch = (random.method_43058() - 0.5D) * Math.PI;
                        class_243 dir = new class_243(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
                        class_243 point = center(player, 0F).method_1019(dir.method_1021(radius(player)));
                        minecraft.field_1687.method_8406(HulkTint.dust(HulkSkins.variant(player), new Vector3f(0.45F, 1F, 0.25F),
                                        1.2F), point.field_1352, point.field_1351, point.field_1350, dir.field_1352 * 0.35D,
                                        dir.field_1351 * 0.35D, dir.field_1350 * 0.35D);
                }
        }

        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
                // Work happens once per client tick, at the END phase.
                if (event.phase != TickEvent.Phase.END) return;
                reset();
                class_310 minecraft = class_310.method_1551();
                if (minecraft.field_1687 == null) return;
                long now = ClientMoveClock.now();
                // Releases are kept 20 ticks, the cutoff used by the longest release pass in
                // render.
                RELEASES.values().removeIf(r -> now - r.time > 20L);
                // Ripples older than 16 ticks go, the same cutoff surface uses for their flash.
                HITS.values().forEach(list -> list.removeIf(t -> now - t.time > 16L));
                // Hums for which method_4793 is true are dropped, so a still-running cast gets a
                // new one below.
                SOUNDS.values().removeIf(class_1101::method_4793);
                // The keys are copied because the loop removes casts.
                for (int id : new ArrayList<>(CASTS.keySet())) {
                        // A cast also ends locally when ClientMoveClock.absent reports the id or
                        // after 120 ticks without an end message; cleanup mirrors receive's end
                        // branch, but no burst is spawned.
                        if (ClientMoveClock.absent(id, MISSING) || ClientMoveClock.now() - CASTS.get(id) >= 120L) {
                                CASTS.remove(id);
                                HITS.remove(id);
                                stopSound(id);
                                continue;
                        }
                        // Only one hum per id, and only for ids that resolve to class_1657 in the
                        // world.
                        if (SOUNDS.containsKey(id) || !(minecraft.field_1687.method_8469(id) instanceof class_1657 player)) continue;
                        Hum sound = new Hum(player);
                        SOUNDS.put(id, sound);
                        minecraft.method_1483().method_4873(sound);
                }
        }

        @SubscribeEvent
        public static void camera(ViewportEvent.ComputeCameraAngles event) {
                class_310 minecraft = class_310.method_1551();
                if (minecraft.field_1724 == null || RELEASES.isEmpty()) return;
                // Adding the partial tick keeps the shake moving smoothly between ticks.
                float now = (float) ClientMoveClock.now() + (float) event.getPartialTick();
                float amount = 0F;
                for (Release release : RELEASES.values()) {
                        float age = now - release.time;
                        if (age < 0F || age > 10F) continue;
                        // Each release younger than 10 ticks gives a strength that falls linearly
                        // with age and with the distance to its feet, reaching zero at 18 blocks;
                        // the strongest wins. Example: age 5 and 9 blocks give 0.5 × 0.5 × 0.9 =
                        // 0.225.
                        float distance = Math.max(0F, 1F - (float) release.feet.method_1022(minecraft.field_1724.method_19538()) / 18F);
                        amount = Math.max(amount, (1F - age / 10F) * distance * 0.9F);
                }
                if (amount <= 0F) return;
                // Pitch and roll oscillate at different rates, and roll gets half the amount.
                event.setPitch(event.getPitch() + (float) Math.sin(now * 3.3D) * amount);
                event.setRoll(event.getRoll() + (float) Math.cos(now * 2.7D) * amount * 0.5F);
        }

        @SubscribeEvent
        public static void render(RenderLevelStageEvent event) {
                // When LateFx.defer returns true, this call draws nothing.
                if (LateFx.defer(event, GammaShieldClient::render)) return;
                if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
                reset();
                class_310 minecraft = class_310.method_1551();
                if (minecraft.field_1687 == null) return;
                class_243 camera = event.getCamera().method_19326();
                class_4587 poses = event.getPoseStack();
                poses.method_22903();
                // Translating by the negated camera position lets every later vertex be given in
                // world coordinates; method_22909 at the end pairs with it.
                poses.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
                class_4597.class_4598 buffers = minecraft.method_22940().method_23000();
                float partial = event.getPartialTick();
                float now = ClientMoveClock.now() + partial;
                // First pass: shield surfaces and release bursts, all in Surface.TYPE.
                class_4588 quads = buffers.getBuffer(GammaBombVfx.Surface.TYPE);
                for (int id : CASTS.keySet()) {
                        // Players whose method_5707 from the camera reaches 128 squared are
                        // skipped.
                        if (!(minecraft.field_1687.method_8469(id) instanceof class_1657 player)
                                        || player.method_5707(camera) >= 128D * 128D)
                                continue;
                        float age = age(player, partial);
                        if (age < 0F) continue;
                        // Wrapping per player lets each shield carry that player's tint.
                        class_4588 cloak = HulkTintClient.wrap(quads, player);
                        draw(cloak, poses.method_23760().method_23761(), player, camera, age, partial,
                                        HITS.getOrDefault(id, List.of()), now);
                }
                for (Release release : RELEASES.values()) {
                        float age = now - release.time;
                        // Bursts are drawn for 8 ticks.
                        if (age < 0F || age > 8F) continue;
                        burst(HulkTintClient.wrap(quads, release.variant), poses.method_23760().method_23761(), release, camera, age);
                }
                // Each pass is closed with method_22994 on its own type before the next type's
                // buffer is taken.
                buffers.method_22994(GammaBombVfx.Surface.TYPE);
                // Second pass, in the glow type: ground rings, ripple glows and the release
                // shockwave.
                class_4588 glows = buffers.getBuffer(GroundBurstVfx.Type.GLOW);
                Matrix4f matrix = poses.method_23760().method_23761();
                for (int id : CASTS.keySet()) {
                        if (!(minecraft.field_1687.method_8469(id) instanceof class_1657 player)
                                        || player.method_5707(camera) >= 128D * 128D)
                                continue;
                        float age = age(player, partial);
                        if (age < 0F) continue;
                        class_4588 cyan = HulkTintClient.wrap(glows, player);
                        // Grow ramps in over the first 4 ticks and down between 92 and 100.
                        float grow = Transformation.smooth(age, 0F, 4F)
                                        * (1F - Transformation.smooth(age, 92F, 100F));
                        class_243 eye = player.method_30950(partial);
                        double eyeHeight = 1.9D * HulkLife.scale(player);
                        double ring = radius(player);
                        // Radius where the shield sphere meets the ground.
                        double cut = Math.sqrt(Math.max(0.05D, ring * ring - eyeHeight * eyeHeight));
                        class_243 ground = GroundBurstVfx.floor(eye.method_1031(0D, 0.4D, 0D));
                        // No ring is drawn when GroundBurstVfx.floor finds no ground.
                        if (ground == null) continue;
                        float flicker = 0.8F + 0.2F * (float) Math.sin(age * 0.35F);
                        // The outer ring is drawn at the cut radius and flickers; the faint inner
                        // one is a 0.6 scale copy.
                        GroundBurstVfx.annulus(cyan, matrix, ground.method_1031(0D, 0.03D, 0D), cut, 0.45D,
                                        0.30F, 1F, 0.18F, 0.55F * grow * flicker);
                        GroundBurstVfx.annulus(cyan, matrix, ground.method_1031(0D, 0.03D, 0D), cut * 0.6D, cut * 0.6D,
                                        0.30F, 1F, 0.18F, 0.12F * grow);
                        class_243 chestCenter = center(player, partial);
                        for (Ripple ripple : HITS.getOrDefault(id, List.of())) {
                                float t = now - ripple.time;
                                // A ripple's glow lasts 14 ticks; the point flash grows by 0.35 a
                                // tick and fades over the first 7.
                                if (t < 0F || t > 14F) continue;
                                class_243 dir = ripple.dir;
                                if (t < 7F) {
                                        class_243 point = chestCenter.method_1019(dir.method_1021(ring * 1.02D));
                                        GroundBurstVfx.glow(cyan, matrix, event.getCamera().method_23767(), point,
                                                        (float) (0.9D + t * 0.35D), 0.5F, 1F, 0.35F, 1F - t / 7F);
                                }
                                // u and v span the plane perpendicular to dir; the reference axis
                                // switches when dir is nearly vertical so the cross product never
                                // collapses.
                                class_243 u = dir.method_1036(Math.abs(dir.field_1351) > 0.9D ? new class_243(1D, 0D, 0D) : new class_243(0D, 1D, 0D)).method_1029();
                                class_243 v = dir.method_1036(u).method_1029();
                                // Two bands spreading over the sphere from the hit point.
                                for (int wave = 0; wave < 2; wave++) {
                                        // Each band's angle from the hit point grows 0.21 rad a
                                        // tick, with the second band 2.5 ticks behind, and stops
                                        // at 0.9 pi short of the far pole. Its circle sits
                                        // cos(angle) along dir with radius sin(angle). Example: at
                                        // t = 5 the bands are at 1.05 and 0.525 rad.
                                        double angle = Math.min(0.9D * Math.PI, (t - wave * 2.5D) * 0.21D);
                                        if (angle <= 0D) continue;
                                        class_243 centre = chestCenter.method_1019(dir.method_1021(ring * 1.015D * Math.cos(angle)));
                                        double cap = ring * 1.015D * Math.sin(angle);
                                        SuperPunchVfx.band(cyan, matrix, centre, u, v, cap, 0.14D, 0.45F, 1F, 0.30F,
                                                        0.85F * ((1F - t / 14F) * (wave == 0 ? 1F : 0.6F)));
                                }
                        }
                }
                for (Release release : RELEASES.values()) {
                        float age = now - release.time;
                        // The shockwave lasts 16 ticks.
                        if (age < 0F || age > 16F) continue;
                        class_4588 cyan = HulkTintClient.wrap(glows, release.variant);
                        class_243 ground = GroundBurstVfx.floor(release.feet.method_1031(0D, 0.4D, 0D));
                        // With no floor found, the ring falls back to the feet height.
                        if (ground == null) ground = release.feet;
                        float fade = 1F - age / 16F;
                        // The ring starts at 0.6 of the radius and widens 0.75 a tick; radius 2.25
                        // gives 1.35 at first and 13.35 at age 16.
                        double radius = release.radius * 0.6D + age * 0.75D;
                        GroundBurstVfx.annulus(cyan, matrix, ground.method_1031(0D, 0.05D, 0D), radius, 0.9D, 0.3F, 1F, 0.18F, 0.75F * fade);
                        GroundBurstVfx.annulus(cyan, matrix, ground.method_1031(0D, 0.6D, 0D), radius * 0.94D, 0.4D, 0.3F, 1F, 0.18F, 0.35F * fade);
                        // A glow around the burst center is shown only for the first 5 ticks.
                        if (age < 5F) GroundBurstVfx.glow(cyan, matrix, event.getCamera().method_23767(), release.center,
                                        (float) (release.radius * (1.2D + age * 0.3D)), 0.45F, 1F, 0.3F, 0.55F * (1F - age / 5F));
                }
                buffers.method_22994(GroundBurstVfx.Type.GLOW);
                // Third pass: dust clumps ringing the release, in their own type.
                class_4588 dust = buffers.getBuffer(GroundBurstVfx.DustType.TYPE);
                for (Release release : RELEASES.values()) {
                        float age = now - release.time;
                        if (age < 0F || age > 20F) continue;
                        class_243 ground = GroundBurstVfx.floor(release.feet.method_1031(0D, 0.4D, 0D));
                        if (ground == null) ground = release.feet;
                        float[] shade = GroundBurstVfx.tint(GroundBurstVfx.ground(ground), ground);
                        // Brightness follows the mean of the ground block's tint, kept between
                        // 0.45 and 1.
                        float base = Math.min(1F, 0.45F + 0.5F * ((shade[0] + shade[1] + shade[2]) / 3F));
                        // Dust fades in over 1.5 ticks and out between 5 and 20.
                        float alpha = Transformation.smooth(age, 0F, 1.5F) * (1F - Transformation.smooth(age, 5F, 20F));
                        double reach = release.radius * 0.7D + age * 0.6D;
                        for (int clump = 0; clump < 28; clump++) {
                                // 28 evenly spaced clumps get a small fixed angular jitter;
                                // heights step by 0.1 with clump % 3 and rise 0.03 a tick.
                                double angle = Math.PI * 2D * clump / 28D + Math.sin(clump * 7.1D) * 0.06D;
                                class_243 point = ground.method_1031(Math.cos(angle) * reach, 0.3D + age * 0.03D + clump % 3 * 0.1D,
                                                Math.sin(angle) * reach);
                                GroundBurstVfx.dustQuad(dust, matrix, event.getCamera().method_23767(), point,
                                                0.55F + age * 0.05F, base, base * 0.97F, base * 0.92F, alpha * 0.5F);
                        }
                }
                buffers.method_22994(GroundBurstVfx.DustType.TYPE);
                // Undoes the camera translation made at the start.
                poses.method_22909();
        }

        /**
         * Draws one shield: the sphere via surface() for each mesh vertex, then three rotating
         * bands as camera-facing quads.
         */
        static void draw(class_4588 buffer, Matrix4f matrix, class_1657 player, class_243 camera, float age,
                        float partial, List<Ripple> hits, float now) {
                double scale = HulkLife.scale(player);
                // The sphere grows from 0.8 to its full radius over the first 4 ticks.
                double reach = radius(player) * (0.8D + 0.2D * Transformation.smooth(age, 0F, 4F));
                class_243 center = center(player, partial);
                // When the camera is inside, alpha drops to 0.18 and band width to 0.4 so the view
                // stays clear.
                boolean inside = camera.method_1025(center) < reach * reach;
                float alpha = Transformation.smooth(age, 0F, 3F) * (1F - Transformation.smooth(age, 95F, 100F)) * (inside ? 0.18F : 1F);
                // The sphere swells 6% between ticks 86 and 95.
                double breathe = reach * (1D + 0.06D * Transformation.smooth(age, 86F, 95F));
                class_243 viewDir = camera.method_1020(center).method_1029();
                for (SphereMesh.Vertex vertex : SPHERE) surface(buffer, matrix, center, viewDir, breathe, vertex.normal(), alpha, hits, now);
                // Three tilted bands drawn as camera-facing strips.
                for (int band = 0; band < 3; ++band) {
                        for (int step = 0; step < 48; ++step) {
                                // 48 steps of pi/24 make a full circle; bands drift with age, with
                                // odd bands turning the other way.
                                double start = Math.PI * step / 24D + age * 0.025D * (band % 2 == 0 ? 1D : -1D);
                                double end = start + Math.PI / 24D;
                                class_243 left = arc(center, breathe * 1.012D, band, start, age);
                                class_243 right = arc(center, breathe * 1.012D, band, end, age);
                                // The half-width offset is perpendicular both to the segment and
                                // to the line to the camera, so each strip faces the viewer; its
                                // size is 0.012 times the scale.
                                class_243 normal = right.method_1020(left).method_1036(camera.method_1020(left)).method_1029().method_1021(0.012D * scale * (inside ? 0.4D : 1D));
                                float line = alpha * (0.22F + 0.12F * (float) Math.sin(start * 3D + band + age * 0.1D));
                                // These four vertices form one quad per segment.
                                color(buffer, matrix, left.method_1020(normal), line);
                                color(buffer, matrix, left.method_1019(normal), line);
                                color(buffer, matrix, right.method_1019(normal), line);
                                color(buffer, matrix, right.method_1020(normal), line);
                        }
                }
        }

        static void burst(class_4588 buffer, Matrix4f matrix, Release release, class_243 camera, float age) {
                // The burst starts at 1.06 times the radius and grows by 0.22 of it a tick.
                double expand = release.radius * (1.06D + age * 0.22D);
                // Alpha falls quadratically; age 4 gives 0.25.
                float alpha = (1F - age / 8F) * (1F - age / 8F);
                class_243 toCamera = camera.method_1020(release.center).method_1029();
                for (SphereMesh.Vertex vertex : SPHERE) {
                        class_243 normal = vertex.normal();
                        // Facing is largest where the normal is perpendicular to the view, so the
                        // rim glows and the face toward the camera stays faint.
                        double facing = Math.pow(1D - Math.abs(normal.method_1026(toCamera)), 2.2D);
                        class_243 point = release.center.method_1019(normal.method_1021(expand));
                        buffer.method_22918(matrix, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350).method_22913(-1.0F, -1.0F)
                                        .method_22915(0.35F + (float) facing * 0.4F, 1F, 0.3F, alpha * (0.06F + (float) facing * 0.75F))
                                        .method_1344();
                }
        }

        /**
         * Returns a point on a band: a wavy circle around the vertical, tilted about x.
         */
        static class_243 arc(class_243 center, double radius, int band, double angle, float age) {
                // Height never exceeds 0.355, so the square root below stays real; floor(age / 3)
                // changes the fine wobble every 3 ticks.
                double height = Math.sin(angle * 2D + band * 0.9D) * 0.33D
                                + Math.sin(angle * 11D + band + Math.floor(age / 3F)) * 0.025D;
                double horizontal = Math.sqrt(1D - height * height);
                class_243 base = new class_243(Math.cos(angle) * horizontal, height, Math.sin(angle) * horizontal);
                // Bands 0, 1 and 2 are turned by 0, 60 and 120 degrees.
                double spin = band * Math.PI / 3D;
                class_243 tilt = new class_243(base.field_1352, base.field_1351 * Math.cos(spin) - base.field_1350 * Math.sin(spin),
                                base.field_1351 * Math.sin(spin) + base.field_1350 * Math.cos(spin));
                return center.method_1019(tilt.method_1021(radius));
        }

        static void color(class_4588 buffer, Matrix4f matrix, class_243 point, float alpha) {
                // Every band vertex uses the same green with only alpha varying.
                buffer.method_22918(matrix, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350).method_22913(-1.0F, -1.0F)
                                .method_22915(0.52F, 1F, 0.12F, alpha).method_1344();
        }

        static void surface(class_4588 buffer, Matrix4f matrix, class_243 center, class_243 toCamera, double radius,
                        class_243 normal, float alpha, List<Ripple> hits, float now) {
                // Cubing sharpens the rim so the center of the disc seen from the camera stays
                // faint.
                double facing = Math.pow(1D - Math.abs(normal.method_1026(toCamera)), 3D);
                float flash = 0F;
                // Expanding rings plus a fading flash at each hit point.
                for (Ripple hit : hits) {
                        float age = now - hit.time;
                        if (age < 0F || age > 16F) continue;
                        // The dot product is clamped to [-1, 1] so acos stays defined.
                        double angle = Math.acos(Math.max(-1D, Math.min(1D, normal.method_1026(hit.dir))));
                        // The main ring travels 0.2 rad a tick and an inner ring at 0.55 of that.
                        // Example at age 10: rings at 2 and 1.1 rad, scaled by (1 − 10/16)² ≈
                        // 0.14; the point flash is gone after 5 ticks.
                        double radiusRing = age * 0.20D;
                        float fade = 1F - age / 16F;
                        flash += (float) (Math.exp(-Math.pow((angle - radiusRing) / 0.11D, 2D)) * 0.85D
                                        + Math.exp(-Math.pow((angle - radiusRing * 0.55D) / 0.08D, 2D)) * 0.35D) * fade * fade
                                        + (float) Math.exp(-(angle * angle) / 0.03D) * Math.max(0F, 1F - age / 5F) * 1.2F;
                }
                // Flash also pushes the vertex outward by 2.5% of the radius per unit.
                class_243 point = center.method_1019(normal.method_1021(radius * (1D + flash * 0.025D)));
                float result = alpha * Math.min(1F, 0.025F + (float) facing * 0.5F + flash * 0.75F);
                buffer.method_22918(matrix, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350).method_22913(-1.0F, -1.0F)
                                .method_22915(Math.min(1F, 0.12F + (float) facing * 0.3F + flash * 0.6F),
                                                Math.min(1F, 0.7F + (float) facing * 0.3F + flash * 0.3F),
                                                Math.min(1F, 0.16F + flash * 0.5F), result)
                                .method_1344();
        }

        /**
         * Snapshot taken at release, so the burst stays in place if the player moves.
         */
        record Release(class_243 center, class_243 feet, double radius, HulkSkins.Variant variant, long time) {}

        /**
         * Unit direction of a hit from the shield center and the clock tick it arrived.
         */
        record Ripple(class_243 dir, long time) {}

        /**
         * Hum sound tied to one caster; the constructor sets its fields and then calls
         * method_16896 once so position and volume are set before it plays.
         */
        static class Hum extends class_1101 {
                final class_1657 player;
                Hum(class_1657 player) {
                        super(TalveVik.SHIELD_HUM.get(), class_3419.field_15248, class_5819.method_43047());
                        this.player = player;
                        this.field_5446 = true;
                        this.field_5451 = 0;
                        this.field_5442 = 0.55F;
                        this.field_5441 = 1.0F;
                        method_16896();
                }
                @Override
                public void method_16896() {
                        // Stops once method_31481 is true for the player or the player has no cast
                        // left.
                        if (player.method_31481() || age(player, 0F) < 0F) {
                                this.method_24876();
                                return;
                        }
                        // Follows the player, 1.5 blocks above the position.
                        this.field_5439 = player.method_23317();
                        this.field_5450 = player.method_23318() + 1.5D;
                        this.field_5449 = player.method_23321();
                        // Volume fades out between ticks 92 and 100 of the cast.
                        this.field_5442 = 0.55F * (1F - Transformation.smooth(age(player, 0F), 92F, 100F));
                }
        }
}
