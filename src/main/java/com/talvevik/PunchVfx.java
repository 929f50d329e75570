/*
 * Draws client-side punch effects: the Combat.struck callback turns each strike into entries in
 * three shared lists (HITS, SKIDS, PUFFS) stamped with the tick counter clock, and spawns instant
 * particles at the same time. tick advances clock, drops expired entries and makes dust behind
 * targets that are sliding. camera adds screen shake from recent landed hits, and render draws the
 * puffs and the glow and band shapes after the particle stage. Every entry's age is clock minus
 * born, plus the partial tick in camera and render. reset is called first in the callback, in tick
 * and in render, so entries from a previous world never survive into a new one.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class PunchVfx {

    /**
     * variant 4 marks a big strike throughout this class; born holds clock when the strike
     * arrived; attacker is an entity id, compared with the local player's method_5628 in shake.
     */
    record Hit(class_243 at, class_243 dir, int variant, boolean landed, boolean green, HulkSkins.Variant skin, int born, int attacker) {}
    /**
     * launched is true only for big landed strikes; entity is the struck target's id, looked up
     * again each tick.
     */
    record Skid(int entity, int born, boolean launched, HulkSkins.Variant skin, boolean green) {}
    /**
     * shade sets the puff's gray in render as 0.6 + 0.3 * shade, so it gives 0.6 to 0.9 for shade
     * 0 to 1.
     */
    record Puff(class_243 at, class_243 drift, float size, int born, float shade) {}

    /**
     * Only tick removes entries, by age: hits after 12 ticks, skids after 14, puffs after 30.
     */
    static final List<Hit> HITS = new ArrayList<>();
    static final List<Skid> SKIDS = new ArrayList<>();
    static final List<Puff> PUFFS = new ArrayList<>();
    /**
     * Rises once per tick only while a world exists and method_1493 is false, so effect ages
     * freeze during those ticks.
     */
    static int clock;
    /**
     * Holds the last world object seen, compared by identity.
     */
    static Object level;

    /**
     * When the world object changes, all three lists are cleared and clock restarts at 0, so old
     * born values can't give negative or huge ages against the new clock.
     */
    static void reset() {
        class_638 current = ClientWorld.get();
        if (current != level) {
            level = current;
            HITS.clear();
            SKIDS.clear();
            PUFFS.clear();
            clock = 0;
        }
    }

    static {
        Combat.struck = strike -> {
            reset();
            class_310 client = class_310.method_1551();
            if (client.field_1687 == null) {
                return;
            }

            class_1297 attacker = client.field_1687.method_8469(strike.attacker());
            class_243 at = new class_243(strike.x(), strike.y(), strike.z());
            // With no attacker entity found, the strike falls back to the fixed direction (0, 0,
            // 1).
            class_243 dir = attacker == null ? new class_243(0, 0, 1)
                    : at.method_1020(attacker.method_33571()).method_1029();

            // A negative target id marks a miss: no pause, no skid and only small puffs.
            boolean landed = strike.target() >= 0;
            boolean big = strike.variant() == 4;
            HulkSkins.Variant skin = attacker instanceof class_1657 player ? HulkSkins.variant(player) : HulkSkins.Variant.GREEN;
            // Big landed strikes add 0.9 to the Y part before method_1029 runs again, so their
            // waves tilt upward.
            if (big && landed) {
                dir = dir.method_1031(0, 0.9, 0).method_1029();
            }

            // Every strike gets a Hit, landed or missed, because render draws a band for misses
            // too.
            HITS.add(new Hit(at, dir, strike.variant(), landed, strike.green(), skin, clock, strike.attacker()));

            class_5819 random = client.field_1687.field_9229;
            if (landed) {
                // Pauses the attacker for 4 ticks on big strikes and 2 otherwise.
                HulkClient.pause(strike.attacker(), client.field_1687.method_8510(), big ? 4 : 2);
                SKIDS.add(new Skid(strike.target(), clock, big, skin, strike.green()));

                for (int i = 0; i < (big ? 16 : 9); i++) {
                    // Counts scale with size: 16 versus 9 of these particles. The Y spread uses (r
                    // - 0.3) * 0.6, giving -0.18 to 0.42, so it leans upward, unlike the even ±0.4
                    // on X and Z.
                    client.field_1687.method_8406(class_2398.field_11205, at.field_1352, at.field_1351, at.field_1350,
                            dir.field_1352 * 0.5 + (random.method_43058() - 0.5) * 0.8,
                            dir.field_1351 * 0.5 + (random.method_43058() - 0.3) * 0.6,
                            dir.field_1350 * 0.5 + (random.method_43058() - 0.5) * 0.8);
                }
                // Tinted dust appears only for green strikes: 14 particles on big strikes and 7
                // otherwise.
                if (strike.green()) {
                    for (int i = 0; i < (big ? 14 : 7); i++) {
                        client.field_1687.method_8406(HulkTint.dust(skin, new Vector3f(0.45f, 1f, 0.25f), 1.0f),
                                at.field_1352, at.field_1351, at.field_1350,
                                dir.field_1352 * 0.3 + (random.method_43058() - 0.5) * 0.4,
                                dir.field_1351 * 0.3 + (random.method_43058() - 0.5) * 0.4,
                                dir.field_1350 * 0.3 + (random.method_43058() - 0.5) * 0.4);
                    }
                }
                for (int i = 0; i < (big ? 6 : 3); i++) {
                    // Puffs start within ±0.2 of the hit point and drift 0.06 per tick along dir
                    // with slight jitter and 0.01 lift. Their size is 0.35 to 0.6 and their shade
                    // is 0.85, with 6 puffs on big strikes and 3 otherwise.
                    PUFFS.add(new Puff(at.method_1031((random.method_43058() - 0.5) * 0.4,
                            (random.method_43058() - 0.5) * 0.4,
                            (random.method_43058() - 0.5) * 0.4),
                            dir.method_1021(0.06).method_1031((random.method_43058() - 0.5) * 0.05, 0.01, (random.method_43058() - 0.5) * 0.05),
                            0.35f + random.method_43057() * 0.25f, clock, 0.85f));
                }
            } else {
                // Misses leave three smaller puffs (0.25 to 0.4) that drift faster along dir
                // (0.08) and are lighter (shade 0.95).
                for (int i = 0; i < 3; i++) {
                    PUFFS.add(new Puff(at.method_1031((random.method_43058() - 0.5) * 0.3,
                            (random.method_43058() - 0.5) * 0.3,
                            (random.method_43058() - 0.5) * 0.3),
                            dir.method_1021(0.08), 0.25f + random.method_43057() * 0.15f, clock, 0.95f));
                }
            }
        };
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        reset();
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.method_1493()) {
            return;
        }

        clock++;
        class_5819 random = client.field_1687.field_9229;
        // A hit born at clock 5 is still present at clock 17 and is gone once clock reaches 18.
        HITS.removeIf(h -> clock - h.born > 12);
        SKIDS.removeIf(s -> clock - s.born > 14);
        PUFFS.removeIf(p -> clock - p.born > 30);

        for (Skid skid : SKIDS) {
            // Skids whose entity is missing or isn't a class_1309 are skipped but stay in the list
            // until they expire.
            if (!(client.field_1687.method_8469(skid.entity) instanceof class_1309 living)) {
                continue;
            }

            class_243 feet = living.method_19538();
            double speed = living.method_18798().method_37267();

            // Launched targets only trail particles from their center for the first 8 ticks while
            // method_24828 is false, and they never make ground dust.
            if (skid.launched) {
                if (clock - skid.born < 8 && !living.method_24828()) {
                    class_243 center = living.method_5829().method_1005();
                    client.field_1687.method_8406(class_2398.field_11204,
                            center.field_1352 + (random.method_43058() - 0.5) * 0.6,
                            living.method_23318(),
                            center.field_1350 + (random.method_43058() - 0.5) * 0.6,
                            0, -0.05, 0);
                }
                continue;
            }

            // Ground dust needs method_24828 true and a speed of at least 0.04.
            if (!living.method_24828() || speed < 0.04) {
                continue;
            }

            // Samples the block 0.2 below the feet and gives up when method_26215 reports it.
            class_2680 below = client.field_1687.method_8320(class_2338.method_49637(feet.field_1352, feet.field_1351 - 0.2, feet.field_1350));
            if (below.method_26215()) {
                continue;
            }

            // Ground-sliding targets kick up dust tinted by the block beneath them
            float[] rgb = GroundBurstVfx.tint(below, feet);
            // The average of the tint channels becomes the puff's shade, so darker ground gives
            // darker puffs.
            float brightness = (rgb[0] + rgb[1] + rgb[2]) / 3f;
            // The Y part of the velocity is zeroed, so the puff drifts slightly against the
            // horizontal motion and rises 0.02 per tick.
            class_243 motion = living.method_18798().method_18805(1, 0, 1).method_1029();
            PUFFS.add(new Puff(feet.method_1031(0, 0.15, 0),
                    motion.method_1021(-0.02).method_1031(0, 0.02, 0),
                    0.35f + random.method_43057() * 0.2f, clock, brightness));

            // Block particles are thrown backward at 0.15 of the motion direction, with 0.12
            // upward speed.
            client.field_1687.method_8406(new class_2388(class_2398.field_11217, below),
                    feet.field_1352, feet.field_1351 + 0.1, feet.field_1350,
                    -motion.field_1352 * 0.15, 0.12, -motion.field_1350 * 0.15);
        }
    }

    /**
     * Keeps the strongest single value, not a sum, over landed hits aged 0 to 8. Big hits weigh
     * 1.5 and others 0.55; the player's own hits apply in full, and others are scaled by 0.8 and a
     * reach that falls linearly to 0 at 14 blocks. Decay is exp(-0.45 * age). Examples: the
     * player's own big hit at age 2 gives 1.5 * 0.41 ≈ 0.61, and another player's plain hit 7
     * blocks away at age 0 gives 0.55 * 0.8 * 0.5 = 0.22. Callers must make sure field_1724 is
     * set, because it is read without a check.
     */
    static float shake(float time) {
        class_310 client = class_310.method_1551();
        float shake = 0;

        for (Hit hit : HITS) {
            if (!hit.landed) {
                continue;
            }

            float age = time - hit.born;
            if (age < 0 || age > 8) {
                continue;
            }

            boolean mine = hit.attacker() == client.field_1724.method_5628();
            float reach = Math.max(0, 1 - (float) hit.at.method_1022(client.field_1724.method_19538()) / 14f);
            float intensity = hit.variant == 4 ? 1.5f : 0.55f;
            shake = Math.max(shake, intensity * (mine ? 1 : 0.8f * reach) * (float) Math.exp(-age * 0.45));
        }
        return shake;
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        // The null check on field_1724 is what allows shake to read the player safely.
        if (class_310.method_1551().field_1724 == null || HITS.isEmpty()) {
            return;
        }

        float time = clock + (float) event.getPartialTick();
        float shake = shake(time);
        if (shake <= 0) {
            return;
        }

        // Each axis uses its own frequency (3.9, 3.1, 2.7) and scale (1, 0.5, 0.4), so pitch, yaw
        // and roll don't move in lockstep.
        event.setPitch(event.getPitch() + (float) Math.sin(time * 3.9) * shake);
        event.setYaw(event.getYaw() + (float) Math.cos(time * 3.1) * shake * 0.5f);
        event.setRoll(event.getRoll() + (float) Math.sin(time * 2.7) * shake * 0.4f);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // When LateFx.defer returns true, this call draws nothing and returns.
        if (LateFx.defer(event, PunchVfx::render)) {
            return;
        }

        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        reset();
        if (HITS.isEmpty() && PUFFS.isEmpty()) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }

        float time = clock + event.getPartialTick();
        class_4587 stack = event.getPoseStack();
        // Paired with method_22909 at the end; the shift by the negative camera position lets the
        // effects use their stored world positions directly.
        stack.method_22903();
        class_243 camera = event.getCamera().method_19326();
        stack.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);

        class_4597.class_4598 source = client.method_22940().method_23000();
        Matrix4f matrix = stack.method_23760().method_23761();
        Quaternionf facing = event.getCamera().method_23767();

        // Puffs are drawn and flushed in their own buffer before the glow buffer is opened.
        class_4588 dust = source.getBuffer(GroundBurstVfx.DustType.TYPE);
        for (Puff puff : PUFFS) {
            float age = time - puff.born;
            // Fades in over the first 1.5 ticks and out between 5 and 30, with peak alpha 0.55.
            // Meanwhile the puff grows 0.04 per tick and moves by drift times age.
            float fade = Transformation.smooth(age, 0, 1.5f) * (1 - Transformation.smooth(age, 5, 30));
            float gray = 0.6f + 0.3f * puff.shade;
            GroundBurstVfx.dustQuad(dust, matrix, facing, puff.at.method_1019(puff.drift.method_1021(age)),
                    puff.size + age * 0.04f, gray, gray * 0.97f, gray * 0.92f, fade * 0.55f);
        }
        source.method_22994(GroundBurstVfx.DustType.TYPE);

        class_4588 glow = source.getBuffer(GroundBurstVfx.Type.GLOW);
        for (Hit hit : HITS) {
            float age = time - hit.born;
            if (age < 0 || age > 12) {
                continue;
            }

            class_4588 tinted = HulkTintClient.wrap(glow, hit.skin);

            boolean big = hit.variant == 4;
            // Green strikes glow (0.5, 1, 0.35); other strikes glow a near-white (1, 1, 0.95).
            float red = hit.green ? 0.5f : 1f;
            float green = 1f;
            float blue = hit.green ? 0.35f : 0.95f;

            // The reference switches to (1, 0, 0) when |dir.y| exceeds 0.9, where dir nearly lines
            // up with (0, 1, 0).
            class_243 tangent = hit.dir.method_1036(Math.abs(hit.dir.field_1351) > 0.9 ? new class_243(1, 0, 0) : new class_243(0, 1, 0)).method_1029();
            class_243 bitangent = hit.dir.method_1036(tangent).method_1029();

            // A miss shows one white band for 7 ticks, moving 0.15 per tick along dir and widening
            // 0.12 per tick, with alpha falling from 0.30.
            if (!hit.landed) {
                if (age > 7) {
                    continue;
                }
                SuperPunchVfx.band(tinted, matrix, hit.at.method_1019(hit.dir.method_1021(age * 0.15)), tangent, bitangent,
                        0.20 + age * 0.12, 0.10, 1, 1, 1, 0.30f * (1 - age / 7f));
                continue;
            }

            float scale = big ? 1.7f : 1f;
            // For 5 ticks there is a colored outer glow and a white core. For a plain hit at age 2
            // the radii are 1.5 and 0.55, with alpha 0.6.
            if (age < 5) {
                float alpha = 1 - age / 5f;
                GroundBurstVfx.glow(tinted, matrix, facing, hit.at, (0.8f + age * 0.35f) * scale, red, green, blue, alpha);
                GroundBurstVfx.glow(tinted, matrix, facing, hit.at, (0.35f + age * 0.10f) * scale, 1, 1, 1, alpha);
            }

            // Rings start 1.6 ticks apart and each lasts 8 ticks, with squared alpha. For example,
            // the second ring at age 4 has wave 2.4 and alpha 0.7² = 0.49.
            for (int i = 0; i < (big ? 3 : 2); i++) {
                float wave = age - i * 1.6f;
                if (wave < 0 || wave > 8) {
                    continue;
                }
                float alpha = 1 - wave / 8f;
                SuperPunchVfx.band(tinted, matrix, hit.at.method_1019(hit.dir.method_1021(wave * 0.12 * scale)), tangent, bitangent,
                        (0.30 + wave * 0.26) * scale, 0.16 * scale, red, green, blue, alpha * alpha);
            }

            // Big hits add three flat rings spaced 2 ticks apart that rise 0.35 per tick from
            // staggered heights. Their fixed axes keep them level whatever dir is.
            if (big) {
                for (int i = 0; i < 3; i++) {
                    float wave = age - i * 2;
                    if (wave < 0 || wave > 9) {
                        continue;
                    }
                    SuperPunchVfx.band(tinted, matrix, hit.at.method_1031(0, wave * 0.35 + i * 0.4, 0), new class_243(1, 0, 0), new class_243(0, 0, 1),
                            0.6 + wave * 0.08, 0.08, red, green, blue, 0.5f * (1 - wave / 9f));
                }
            }
        }
        source.method_22994(GroundBurstVfx.Type.GLOW);

        stack.method_22909();
    }
}
