/*
 * Drives the client-side visuals of the active gamma roar casts in GammaClient.CASTS. tick spawns
 * a one-time ground burst per cast, block debris in a cone ahead of the caster and, for green
 * casts, dust at the mouth. render draws expanding bands and ground rings, then a mouth glow, and
 * camera shakes the local player's view near a roar. Every effect is keyed to the age from
 * GammaClient.ageValue: all start at age 16, and debris, dust and shake stop after 84. BLASTED
 * records which casters already got their burst; reset empties it when the level changes, and tick
 * prunes it to casts still present.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.client.event.ViewportEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The gamma roar's client effects: a ground burst, debris kicked up in front of the caster, sound-wave
 * bands and rings, a glow at the mouth and a camera shake for nearby players.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class RoarVfx {
    /** Casts whose ground burst has already been spawned (so that happens once). */
    static final Set<Integer> BLASTED = new HashSet<>();
    /**
     * Last level returned by ClientWorld.get, compared by identity in reset.
     */
    static Object level;

    static void reset() {
        class_638 current = ClientWorld.get();
        if (current != level) {
            level = current;
            BLASTED.clear();
        }
    }

    /**
     * Mouth height above the feet for a caster of scale 1.
     */
    static final double MOUTH = 2.85;

    /** Where the beam is born: head height, just in front of the face (scaled with the caster). */
    static class_243 mouth(GammaRoar.Sync now) {
        // Only a player is scaled through HulkLife.scale; any other lookup result uses 1.0.
        double s = class_310.method_1551().field_1687.method_8469(now.entity()) instanceof class_1657 p
                ? HulkLife.scale(p)
                : 1.0;
        // Example: scale 1 gives a point 2.85 above the feet and 0.5 ahead along the yaw, and
        // scale 2 gives 5.7 and 1.0.
        return now.feet().method_1031(0, MOUTH * s, 0).method_1019(Thunderclap.forward(now.yaw()).method_1021(0.5 * s));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        reset();
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null || mc.method_1493())
            return;
        class_5819 rng = mc.field_1687.field_9229;
        // Drops ids whose cast has ended, so the same entity casting again gets a fresh burst.
        BLASTED.retainAll(GammaClient.CASTS.keySet());
        for (GammaRoar.Sync now : GammaClient.CASTS.values()) {
            float age = GammaClient.ageValue(now, 0);
            // This is a squared distance, so casts more than 80 blocks from the local player get
            // no particles this tick.
            if (now.feet().method_1025(mc.field_1724.method_19538()) > 80 * 80)
                continue;
            // BLASTED.add returns false for an id already present, so the burst fires only on the
            // first tick at or past age 16.
            if (age >= 16 && BLASTED.add(now.entity())) {
                class_243 ground = GroundBurstVfx.floor(now.feet().method_1031(0, 0.5, 0));
                // When floor finds no ground the burst is skipped, but the id is already in
                // BLASTED, so it is not retried.
                if (ground != null)
                    GroundBurstVfx.burst(now.entity() * 32 + 27, ground, Math.toRadians(now.yaw()),
                            GroundBurstVfx.ground(ground),
                            new GroundBurstVfx.Style(6.5f, 10, 0.2f, Math.PI * 2, 10, 1.0f, 0.90f, 0, 16,
                                    1.00f, 90, 1.1f, 1.0f, now.green(), 1.6f, 26f, 30),
                            0);
            }
            // Debris and dust run only from age 16 through 84.
            if (age < 16 || age > 84)
                continue;
            class_243 dir = Thunderclap.forward(now.yaw());
            for (int i = 0; i < 10; i++) {
                // The angle is within ±1.1 radians of the facing direction, and the distance runs
                // from 1.5 to 12.5 blocks.
                double theta = (rng.method_43058() - 0.5) * 2.2;
                double r = 1.5 + rng.method_43058() * 11;
                // Direction within the cone in front of the caster; the debris flies along it.
                class_243 spread = dir.method_1021(Math.cos(theta))
                        .method_1019(new class_243(dir.field_1350, 0, -dir.field_1352).method_1021(Math.sin(theta)));
                // Sample point at distance r from the feet along spread, on the feet's level.
                class_243 spot = now.feet().method_1019(spread.method_1021(r));
                // Search downward from above the feet for the first solid block under the spot.
                for (int dy = 4; dy >= -2; dy--) {
                    // Checks the column from 4 blocks above feet height down to 2 below.
                    class_2338 ground = class_2338.method_49637(spot.field_1352,
                            now.feet().field_1351 + dy, spot.field_1350);
                    class_2680 gs = mc.field_1687.method_8320(ground);
                    if (gs.method_26215())
                        continue;
                    // Only blocks in these three tags, or this one block, throw debris. Any other
                    // non-air block still ends the search through the break below.
                    boolean dirty = gs.method_26164(class_3481.field_15503)
                            || gs.method_26164(class_3481.field_20339)
                            || gs.method_26164(class_3481.field_44471)
                            || gs.method_27852(class_2246.field_10219);
                    if (dirty) {
                        class_2388 debris = new class_2388(class_2398.field_11217, gs);
                        // Closer samples are thrown harder: r 1.5 gives 0.35 + 0.4 × 0.88 = 0.702,
                        // and r 12.5 gives 0.35.
                        double push = 0.35 + 0.4 * (1 - r / 12.5);
                        // Three particles start at random points one block above the block's base.
                        // Each moves along spread with an upward kick of 0.12 to 0.32.
                        for (int k = 0; k < 3; k++)
                            mc.field_1687.method_8406(debris,
                                    ground.method_10263() + rng.method_43058(), ground.method_10264() + 1,
                                    ground.method_10260() + rng.method_43058(),
                                    spread.field_1352 * push, 0.12 + rng.method_43058() * 0.2,
                                    spread.field_1350 * push);
                    }
                    break;
                }
            }
            // Green casts emit mouth dust on about 60% of ticks, drifting forward at 0.4 with
            // random scatter.
            if (now.green() && rng.method_43057() < 0.6f) {
                class_243 m = mouth(now);
                mc.field_1687.method_8406(HulkTint.dust(HulkTintClient.variant(now.entity()),
                                new Vector3f(0.4f, 1f, 0.25f), 1.1f),
                        m.field_1352, m.field_1351, m.field_1350,
                        dir.field_1352 * 0.4 + (rng.method_43058() - 0.5) * 0.3,
                        (rng.method_43058() - 0.3) * 0.2,
                        dir.field_1350 * 0.4 + (rng.method_43058() - 0.5) * 0.3);
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // LateFx.defer is given this method itself; when it returns true, this call does nothing
        // more.
        if (LateFx.defer(event, RoarVfx::render))
            return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
            return;
        reset();
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || GammaClient.CASTS.isEmpty())
            return;
        float pt = event.getPartialTick();
        class_4587 pose = event.getPoseStack();
        pose.method_22903();
        class_243 cam = event.getCamera().method_19326();
        // Translating by the negated camera position lets every effect below be built in world
        // coordinates.
        pose.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        Matrix4f mat = pose.method_23760().method_23761();
        Quaternionf face = event.getCamera().method_23767();
        class_4588 flat = buffers.getBuffer(GroundBurstVfx.Type.TYPE);
        for (GammaRoar.Sync now : GammaClient.CASTS.values()) {
            // Each caster writes through its own HulkTintClient wrapper around the shared flat
            // buffer.
            class_4588 c = HulkTintClient.wrap(flat, now.entity());
            float age = GammaClient.ageValue(now, pt);
            // Casts beyond 96 blocks from the camera, or younger than 16, draw nothing here; this
            // range is wider than tick's 80.
            if (age < 16 || now.feet().method_1025(cam) > 96 * 96)
                continue;
            class_243 eye = mouth(now);
            class_243 fw = Thunderclap.forward(now.yaw());
            // up is forward tilted slightly upward and renormalised, and the bands travel along
            // it. side is horizontal and perpendicular to forward, and swept is perpendicular to
            // both side and up.
            class_243 up = fw.method_1031(0, 0.12, 0).method_1029();
            class_243 side = new class_243(fw.field_1350, 0, -fw.field_1352), swept = side.method_1036(up).method_1029();
            float red = now.green() ? 0.55f : 0.95f, gr = now.green() ? 1f : 0.97f, blue = now.green() ? 0.5f : 1f;
            // Bands launch every 5 ticks from age 16 and each lives 14 ticks. The born > 80 test
            // excludes i = 13 (born 81), so the last band launches at 76 and is gone after 90.
            for (int i = 0; i < 14; i++) {
                float born = 16 + i * 5, t = age - born;
                if (t < 0 || t > 14 || born > 80)
                    continue;
                // Example: t = 7 puts the band 6.65 blocks out, with width 0.35 + 2.94 = 3.29 and
                // fade 0.5 (0.375 when i > 0).
                double len = t * 0.95, w = 0.35 + t * 0.42;
                float fade = (1 - t / 14f) * (i == 0 ? 1f : 0.75f);
                SuperPunchVfx.band(c, mat, eye.method_1019(up.method_1021(len)), side, swept, w, 0.22 + t * 0.02,
                        red, gr, blue, 0.7f * fade);
                // Each main band gets a thin darker band 0.15 behind it, at roughly a third of its
                // opacity.
                SuperPunchVfx.band(c, mat, eye.method_1019(up.method_1021(len - 0.15)), side, swept, w * 0.92, 0.06,
                        0.3f, 0.33f, 0.35f, 0.25f * fade);
            }
            // Nine ground rings launch every 8 ticks from 16 to 80. Each widens by 1.05 per tick
            // from radius 0.8 for 12 ticks while its alpha falls from 0.4.
            for (int i = 0; i < 9; i++) {
                float born = 16 + i * 8, t = age - born;
                if (t < 0 || t > 12)
                    continue;
                GroundBurstVfx.annulus(c, mat, now.feet().method_1031(0, 0.06, 0), 0.8 + t * 1.05, 0.6, red, gr, blue,
                        0.4f * (1 - t / 12f));
            }
        }
        // The flat batch is ended before the glow buffer is requested, so the bands and rings are
        // drawn before the glows.
        buffers.method_22994(GroundBurstVfx.Type.TYPE);
        class_4588 glow = buffers.getBuffer(GroundBurstVfx.Type.GLOW);
        for (GammaRoar.Sync now : GammaClient.CASTS.values()) {
            class_4588 c = HulkTintClient.wrap(glow, now.entity());
            float age = GammaClient.ageValue(now, pt);
            // The glow lasts 10 ticks, starting at age 16.
            if (age < 16 || age - 16 > 10)
                continue;
            class_243 eye = mouth(now);
            float fade = 1 - (age - 16) / 10f;
            float red = now.green() ? 0.45f : 1f, gr = 1f, blue = now.green() ? 0.3f : 0.95f;
            // The inner glow grows from 0.8 to 2.8 as fade drops to 0, over a fixed 3.5 halo at
            // lower opacity.
            GroundBurstVfx.glow(c, mat, face, eye, 0.8f + 2f * (1 - fade), red, gr, blue, 0.85f * fade);
            GroundBurstVfx.glow(c, mat, face, eye, 3.5f, red, gr, blue, 0.25f * fade);
        }
        buffers.method_22994(GroundBurstVfx.Type.GLOW);
        // Pops the entry pushed at the start of render, undoing the camera translation.
        pose.method_22909();
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        class_310 mc = class_310.method_1551();
        // Needs only the local player; unlike tick, there is no pause or level check here.
        if (mc.field_1724 == null)
            return;
        float quake = 0f;
        // field_6012 plus the partial tick, so the sine frequencies below count per tick despite
        // the name.
        double seconds = mc.field_1724.field_6012 + event.getPartialTick();
        for (GammaRoar.Sync now : GammaClient.CASTS.values()) {
            float age = GammaClient.ageValue(now, (float) event.getPartialTick());
            if (age < 16 || age > 84)
                continue;
            // Violent while the roar rolls out, dying fast, and weaker with distance.
            float near = Math.max(0, 1 - (float) now.feet().method_1022(mc.field_1724.method_19538()) / 24f);
            // The strongest nearby roar wins; casts are not summed. At age 16 and distance 0,
            // quake is 1.55; at age 36, exp(-2.4) ≈ 0.091 gives about 0.46. At 12 blocks each
            // value halves, and from 24 blocks on it is 0.
            quake = Math.max(quake, near * (0.35f + 1.2f * (float) Math.exp(-(age - 16) * 0.12)));
        }
        if (quake <= 0)
            return;
        // Shake the camera, not the world: three incommensurate sines read as randomness.
        event.setPitch(event.getPitch() + (float) Math.sin(seconds * 3.7) * quake * 0.7f);
        // Per unit of quake the amplitudes are 0.7 for pitch, 0.35 for yaw and 0.45 for roll, so
        // quake 1.55 swings pitch by up to about 1.09.
        event.setYaw(event.getYaw() + (float) Math.cos(seconds * 4.3) * quake * 0.35f);
        event.setRoll(event.getRoll() + (float) Math.sin(seconds * 2.9) * quake * 0.45f);
    }
}
