/*
 * Turns punch impacts and punch charge-ups into client-side sound, particles, drawn geometry and
 * camera shake. Each impact reaches the callback installed in the static block, which records it
 * in BURSTS with the current game tick and spawns its one-off sound and particles. The tick,
 * render and camera handlers then read BURSTS and MoveWheelClient.PUNCHES each frame, so a burst's
 * age in ticks drives every fade, size and cull. Each entry point first calls reset, so bursts
 * recorded in one world are cleared once ClientWorld.get() returns a different object.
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
import java.util.Random;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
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
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class SuperPunchVfx {

    /**
     * Bursts shared by the impact callback, render and camera; the callback caps it at 32 by
     * dropping the oldest, and render drops entries older than 16 ticks.
     */
    static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * Last object returned by ClientWorld.get(), compared by identity in reset to notice a world
     * change.
     */
    static Object level;

    static {
        // Runs reset before recording so that a burst from a new world is not cleared on the next
        // reset; nothing is recorded while there is no client world.
        SuperPunch.impact = impact -> {
            reset();
            if (class_310.method_1551().field_1687 == null) return;
            if (BURSTS.size() >= 32) BURSTS.remove(0);
            BURSTS.add(new Burst(impact, ClientMoveClock.game()));
            impact(impact);
        };
    }

    /**
     * Clears every burst the first time any handler runs after ClientWorld.get() starts returning
     * a different object, so old impacts are not drawn or felt in a new world.
     */
    static void reset() {
        var current = ClientWorld.get();
        if (current != level) {
            level = current;
            BURSTS.clear();
        }
    }

    static class_243 forward(float f) {
        return Thunderclap.forward(f);
    }

    /**
     * Builds a horizontal vector at right angles to forward by swapping x and z and negating the
     * new z, dropping y; for example a forward of (0, 0, 1) gives (1, 0, 0).
     */
    static class_243 left(float f) {
        var ahead = forward(f);
        return new class_243(ahead.field_1350, 0, -ahead.field_1352);
    }

    /**
     * Charge ramps linearly over 40 ticks from the sync's start and is capped at 1; for example 20
     * ticks plus a partial of 0.5 gives 20.5 / 40 = 0.5125.
     */
    static float charge(SuperPunch.Sync sync, float partial) {
        class_310.method_1551();
        return Math.min(1F, (ClientMoveClock.game() - sync.start() + partial) / 40.0F);
    }

    /**
     * Places a point at the player's interpolated position raised 1.95 times the player's scale,
     * then shifted 0.15 scale sideways and 0.3 scale ahead; with scale 1 the point is 1.95 up. The
     * f argument only steers the two direction vectors.
     */
    static class_243 fist(class_1657 player, float partial) {
        float scale = HulkLife.scale(player);
        return player.method_30950(class_310.method_1551().method_1488())
            .method_1031(0, 1.95 * scale, 0)
            .method_1019(left(partial).method_1021(0.15 * scale))
            .method_1019(forward(partial).method_1021(0.3 * scale));
    }

    /**
     * Sound volume rises and pitch falls with power; at power 1 the volume is 1.4 + 0.6 = 2.0 and
     * the pitch is 1.02 - 0.12 = 0.90.
     */
    static void impact(SuperPunch.Impact impact) {
        class_638 world = class_310.method_1551().field_1687;
        if (impact.hit()) {
            world.method_8486(
                impact.point().field_1352, impact.point().field_1351, impact.point().field_1350,
                TalveVik.PUNCH_IMPACT.get(), class_3419.field_15248,
                1.4F + impact.power() * 0.6F, 1.02F - impact.power() * 0.12F, false
            );
        }
        class_243 dir = class_243.method_1030(impact.pitch(), impact.yaw());
        class_5819 random = world.field_9229;
        // Samples the block 0.2 past the impact point along the punch direction, so debris comes
        // from the block that was struck rather than from the air in front of it.
        class_2680 state = world.method_8320(class_2338.method_49638(
            impact.point().method_1019(dir.method_1021(0.2))
        ));
        if (impact.hit() && !state.method_26215()) {
            var particle = new class_2388(class_2398.field_11217, state);
            // Debris count is 16 plus 30 times power, truncated; power 0.5 gives 31 particles.
            // They spray back against the punch direction and upward by 0.2 to 0.7.
            for (int i = 0; i < 16 + (int) (impact.power() * 30); i++) {
                world.method_8406(
                    particle,
                    impact.point().field_1352 + (random.method_43058() - 0.5) * 0.6,
                    impact.point().field_1351 + (random.method_43058() - 0.5) * 0.6,
                    impact.point().field_1350 + (random.method_43058() - 0.5) * 0.6,
                    -dir.field_1352 * 0.4 + (random.method_43058() - 0.5) * 0.6,
                    0.2 + random.method_43058() * 0.5,
                    -dir.field_1350 * 0.4 + (random.method_43058() - 0.5) * 0.6
                );
            }
        }
        if (impact.fullRage()) {
            // Only full-rage impacts add 10 + (int)(power * 14) tinted dust particles, thrown
            // along the punch direction with some vertical scatter.
            for (int i = 0; i < 10 + (int) (impact.power() * 14); i++) {
                world.method_8406(
                    HulkTint.dust(HulkTintClient.variant(impact.entity()),
                        new Vector3f(0.4F, 1F, 0.25F), 1.3F),
                    impact.point().field_1352, impact.point().field_1351, impact.point().field_1350,
                    dir.field_1352 * 0.6 + (random.method_43058() - 0.5) * 0.5,
                    (random.method_43058() - 0.3) * 0.4,
                    dir.field_1350 * 0.6 + (random.method_43058() - 0.5) * 0.5
                );
            }
        }
        // Stronger punches from an entity that resolves to a player also trigger a ground burst
        // 1.3 scaled blocks ahead of that player and 0.5 up. No burst is made when
        // GroundBurstVfx.floor returns null.
        if (impact.power() > 0.35 && world.method_8469(impact.entity()) instanceof class_1657 hero) {
            class_243 centre = hero.method_19538()
                .method_1019(forward(impact.yaw()).method_1021(1.3 * HulkLife.scale(hero)))
                .method_1031(0, 0.5, 0);
            class_243 ground = GroundBurstVfx.floor(centre);
            if (ground != null) GroundBurstVfx.burst(impact.entity() * 32 + 3, ground,
                GroundBurstVfx.heading(impact.yaw()), GroundBurstVfx.ground(ground),
                GroundBurstVfx.punch(impact.power(), impact.fullRage()), 0);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Works only in the END phase, so each client tick spawns particles once.
        if (event.phase != TickEvent.Phase.END) return;
        reset();
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.method_1493()) return;

        class_5819 random = client.field_1687.field_9229;

        // Charging punches are those with a negative release value; each one at 20% charge or more
        // kicks up debris from the block under its player.
        for (var sync : MoveWheelClient.PUNCHES.values()) {
            if (sync.release() >= 0) continue;
            if (!(client.field_1687.method_8469(sync.entity()) instanceof class_1657 player)) continue;
            float charge = charge(sync, 0);
            if (charge < 0.2F) continue;
            class_2680 state = client.field_1687.method_8320(player.method_24515().method_10074());
            if (state.method_26215()) continue;
            var particle = new class_2388(class_2398.field_11217, state);
            // Spawns 1 + (int)(charge * 4) particles per tick, so 5 at full charge. They start on
            // a ring 0.5 to 2.1 blocks out and move inward and upward.
            for (int i = 0; i < 1 + (int) (charge * 4); i++) {
                double angle = random.method_43058() * Math.PI * 2;
                double dist = 0.5 + random.method_43058() * 1.6;
                client.field_1687.method_8406(
                    particle,
                    player.method_23317() + Math.cos(angle) * dist,
                    player.method_23318() + 0.05,
                    player.method_23321() + Math.sin(angle) * dist,
                    -Math.cos(angle) * 0.08, 0.08 + charge * 0.18, -Math.sin(angle) * 0.08
                );
            }
        }
    }

    /**
     * Emits one vertex at p transformed by m with the given colour, then ends that vertex.
     */
    static void v(class_4588 o, Matrix4f m, class_243 p, float r, float g, float b, float a) {
        o.method_22918(m, (float) p.field_1352, (float) p.field_1351, (float) p.field_1350)
            .method_22915(r, g, b, a).method_1344();
    }

    /**
     * Draws a circle of 40 segments around centre in the plane of side and up. Each segment emits
     * two quads. The inner quad fades from alpha 0 at radius - thickness (clamped at 0) to a at
     * radius; the outer fades from a back to 0 at radius + 0.45 * thickness, giving a soft ring.
     */
    static void band(class_4588 o, Matrix4f m, class_243 centre, class_243 side, class_243 up,
                     double radius, double thickness, float r, float g, float b, float a) {
        int segments = 40;
        for (int i = 0; i < segments; i++) {
            // The angle step is pi / 20, so the 40 segments cover exactly one full turn.
            double a0 = i * Math.PI / (segments / 2.0);
            double a1 = (i + 1) * Math.PI / (segments / 2.0);
            class_243 d0 = side.method_1021(Math.cos(a0)).method_1019(up.method_1021(Math.sin(a0)));
            class_243 d1 = side.method_1021(Math.cos(a1)).method_1019(up.method_1021(Math.sin(a1)));
            double inner = Math.max(0, radius - thickness);
            double outer = radius + thickness * 0.45;
            v(o, m, centre.method_1019(d0.method_1021(inner)), r, g, b, 0);
            v(o, m, centre.method_1019(d1.method_1021(inner)), r, g, b, 0);
            v(o, m, centre.method_1019(d1.method_1021(radius)), r, g, b, a);
            v(o, m, centre.method_1019(d0.method_1021(radius)), r, g, b, a);
            v(o, m, centre.method_1019(d0.method_1021(radius)), r, g, b, a);
            v(o, m, centre.method_1019(d1.method_1021(radius)), r, g, b, a);
            v(o, m, centre.method_1019(d1.method_1021(outer)), r, g, b, 0);
            v(o, m, centre.method_1019(d0.method_1021(outer)), r, g, b, 0);
        }
    }

    /**
     * Draws a quad of width 2 * thickness from a to b, widened along the cross product of the
     * segment with toward. It draws nothing when that product is near zero, which happens for a
     * zero-length segment or one parallel to toward.
     */
    static void line(class_4588 o, Matrix4f m, class_243 a, class_243 b, class_243 toward,
                     double thickness, float r, float g, float bl, float al) {
        class_243 perpendicular = b.method_1020(a).method_1036(toward);
        if (perpendicular.method_1027() < 1.0E-8) return;
        class_243 shift = perpendicular.method_1029().method_1021(thickness);
        v(o, m, a.method_1019(shift), r, g, bl, al);
        v(o, m, b.method_1019(shift), r, g, bl, al);
        v(o, m, b.method_1020(shift), r, g, bl, al);
        v(o, m, a.method_1020(shift), r, g, bl, al);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // When LateFx.defer returns true, this call returns at once and draws nothing.
        if (LateFx.defer(event, SuperPunchVfx::render)) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        reset();
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        long game = ClientMoveClock.game();
        float partial = event.getPartialTick();
        // A burst older than 16 ticks is dropped here, which lies past the longest span any pass
        // below uses (14 ticks for dust).
        BURSTS.removeIf(burst -> game - burst.start > 16);

        boolean charging = false;
        for (var sync : MoveWheelClient.PUNCHES.values()) {
            if (sync.release() < 0) { charging = true; break; }
        }
        // Skips all buffer and pose work when there are no bursts and no charging punch.
        if (BURSTS.isEmpty() && !charging) return;

        class_4587 stack = event.getPoseStack();
        stack.method_22903();
        class_243 cam = event.getCamera().method_19326();
        // Translates by the negated camera position so that world coordinates can be passed
        // straight to the vertex helpers; m is read once after this and reused by every pass.
        stack.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);
        class_4597.class_4598 src = client.method_22940().method_23000();
        Matrix4f m = stack.method_23760().method_23761();
        Quaternionf beam = event.getCamera().method_23767();

        // Each pass takes one buffer and draws it with method_22994 before the next type is
        // requested, so the passes stack in this order: rings, dust, blocks, glow, inner sparks.
        class_4588 bands = src.getBuffer(GroundBurstVfx.Type.TYPE);
        for (Burst burst : BURSTS) {
            class_4588 o = HulkTintClient.wrap(bands, burst.impact.entity());
            float life = game - burst.start + partial;
            var impact = burst.impact;
            // Skips impacts more than 64 blocks from the camera (4096 is 64 squared).
            if (impact.point().method_1025(cam) > 4096) continue;
            class_243 dir = class_243.method_1030(impact.pitch(), impact.yaw());
            // side is the punch direction crossed with world up. For an almost vertical punch that
            // product is near zero, so side falls back to the x axis before up is rebuilt from
            // side and dir.
            class_243 side = dir.method_1036(new class_243(0, 1, 0));
            if (side.method_1027() < 0.01) side = new class_243(1, 0, 0);
            side = side.method_1029();
            class_243 up = side.method_1036(dir).method_1029();
            float power = impact.power();
            int rings = 3;
            // Three rings start 1.2 ticks apart, each visible for ages 0 to 12. At power 1 and age
            // 6 the first ring's centre is 6 * 1.5 - 0.2 = 8.8 blocks ahead and its radius is 0.25
            // + 6 * 0.5 = 3.25.
            for (int i = 0; i < rings; i++) {
                float age = life - i * 1.2F;
                if (age < 0 || age > 12) continue;
                // Alpha falls linearly with age, drops to 70% on a miss and by 0.15 for each later
                // ring; a hit's first ring at age 6 gets 0.5 * 0.6 = 0.3.
                float alpha = (1F - age / 12F) * (impact.hit() ? 1F : 0.7F) * (0.6F - 0.15F * i);
                class_243 centre = impact.point().method_1019(dir.method_1021(
                    age * (0.85 + 0.65 * power) * (1 - 0.2 * i) - 0.2));
                double radius = 0.25 + age * (0.26 + 0.24 * power) * (1 - 0.12 * i);
                band(o, m, centre, side, up, radius, 0.24 + 0.14 * power,
                    impact.fullRage() ? 0.62F : 0.95F, 0.97F, impact.fullRage() ? 0.55F : 0.95F,
                    Math.min(1F, alpha * 1.15F));
                // A thin, dim band slightly behind and inside each main ring gives it a darker
                // edge.
                band(o, m, centre.method_1020(dir.method_1021(0.03)), side, up, radius * 0.9, 0.06,
                    0.32F, 0.34F, 0.36F, alpha * 0.35F);
            }
        }
        src.method_22994(GroundBurstVfx.Type.TYPE);

        class_4588 dust = src.getBuffer(GroundBurstVfx.DustType.TYPE);
        for (Burst burst : BURSTS) {
            class_4588 o = HulkTintClient.wrap(dust, burst.impact.entity());
            float life = game - burst.start + partial;
            var impact = burst.impact;
            if (life > 14 || impact.point().method_1025(cam) > 4096) continue;
            class_243 dir = class_243.method_1030(impact.pitch(), impact.yaw());
            class_243 side = dir.method_1036(new class_243(0, 1, 0));
            if (side.method_1027() < 0.01) side = new class_243(1, 0, 0);
            side = side.method_1029();
            class_243 up = side.method_1036(dir).method_1029();
            float power = impact.power();
            // Dust reaches 3.5 blocks at power 0 and 9.5 at power 1; puffs past that distance are
            // skipped.
            double spread = 3.5 + 6.0F * power;
            for (int i = 0; i < 22; i++) {
                // The 22 puffs sit 0.22 apart and all advance with life. The step of 2.4 in angle
                // spreads them in a spiral whose radius grows as 0.3 times their distance ahead.
                double along = life * (0.5 + 0.35 * power) + i * 0.22;
                if (along > spread) continue;
                double drift = along * 0.3;
                class_243 spot = impact.point().method_1019(dir.method_1021(along))
                    .method_1019(side.method_1021(Math.cos(i * 2.4) * drift))
                    .method_1019(up.method_1021(Math.sin(i * 2.4) * drift * 0.8));
                GroundBurstVfx.dustQuad(o, m, beam, spot,
                    (float) (0.3 + along * 0.1) * (0.7F + 0.6F * power),
                    0.84F, 0.82F, 0.78F,
                    (1F - life / 14F) * (1F - (float) (along / spread)) * 0.5F);
            }
        }
        for (var sync : MoveWheelClient.PUNCHES.values()) {
            // Each charging player gets 14 dust puffs that spiral inward toward the feet.
            class_4588 o = HulkTintClient.wrap(dust, sync.entity());
            if (sync.release() >= 0) continue;
            if (!(client.field_1687.method_8469(sync.entity()) instanceof class_1657 player)) continue;
            float charge = charge(sync, partial);
            if (charge < 0.1F) continue;
            float life = game - sync.start() + partial;
            class_243 origin = player.method_30950(partial);
            for (int i = 0; i < 14; i++) {
                // Phase runs from 0 to 1 once every 1 / 0.035, about 28.6 ticks, with each puff
                // offset by 0.497; distance shrinks from 3.8 to 0.6 as phase grows, and alpha
                // follows sin(phase * pi), so each puff fades in and out.
                double phase = (life * 0.035 + i * 0.071 * 7) % 1.0;
                double dist = 0.6 + 3.2 * (1 - phase);
                double angle = i * Math.PI * 2 / 14 + phase * 1.4;
                GroundBurstVfx.dustQuad(o, m, beam,
                    origin.method_1031(Math.cos(angle) * dist, 0.18 + 0.12 * Math.sin(i + life * 0.2),
                        Math.sin(angle) * dist),
                    (float) (0.3 + 0.3 * (1 - phase)), 0.8F, 0.77F, 0.72F,
                    charge * 0.38F * (float) Math.sin(phase * Math.PI));
            }
        }
        src.method_22994(GroundBurstVfx.DustType.TYPE);

        // From 30% charge, nine small copies of the block under the player rise around them, their
        // height growing as charge goes from 0.3 to 1.
        for (var sync : MoveWheelClient.PUNCHES.values()) {
            if (sync.release() >= 0) continue;
            if (!(client.field_1687.method_8469(sync.entity()) instanceof class_1657 player)) continue;
            float charge = charge(sync, partial);
            if (charge < 0.3F) continue;
            float life = game - sync.start() + partial;
            class_243 origin = player.method_30950(partial);
            class_2680 state = client.field_1687.method_8320(player.method_24515().method_10074());
            if (state.method_26215()) continue;
            float phase = (charge - 0.3F) / 0.7F;
            for (int i = 0; i < 9; i++) {
                double angle = i * Math.PI * 2 / 9 + 0.3 * Math.sin(i * 3.1);
                // Ring radius cycles through 1.1, 1.45 and 1.8, and (i * 37) % 10 gives each block
                // a different height factor.
                double dist = 1.1 + 0.35 * (i % 3);
                double height = 0.08 + phase * (0.35 + 0.9 * ((i * 37) % 10) / 10.0)
                    + 0.06 * Math.sin(life * 0.3 + i);
                float scale = 0.11F + 0.05F * (i % 3);
                stack.method_22903();
                stack.method_22904(origin.field_1352 + Math.cos(angle) * dist, origin.field_1351 + height,
                    origin.field_1350 + Math.sin(angle) * dist);
                stack.method_22907(class_7833.field_40716.rotationDegrees(life * (4 + i)));
                stack.method_22907(class_7833.field_40714.rotationDegrees(life * (3 + i % 4)));
                stack.method_22905(scale, scale, scale);
                // The block model is shifted by half a unit after scaling so that it spins and
                // scales about its own centre.
                stack.method_22904(-0.5, -0.5, -0.5);
                SafeBlocks.render(state, stack, src,
                    class_761.method_23794(client.field_1687, player.method_24515()));
                stack.method_22909();
            }
        }
        // Draws everything still buffered, including the block models, before the glow pass
        // starts.
        src.method_22993();

        class_4588 glow = src.getBuffer(GroundBurstVfx.Type.GLOW);
        for (Burst burst : BURSTS) {
            class_4588 o = HulkTintClient.wrap(glow, burst.impact.entity());
            float life = game - burst.start + partial;
            var impact = burst.impact;
            if (impact.point().method_1025(cam) > 4096) continue;
            float power = impact.power();
            boolean full = impact.fullRage();
            float r = full ? 0.5F : 1F, g = 1F, b = full ? 0.35F : 0.92F;
            // For the first 4 ticks of a hit, draws two flashes at the point and 12 spokes that
            // alternate between full and 0.6 length.
            if (impact.hit() && life < 4) {
                float fade = 1F - life / 4F;
                GroundBurstVfx.glow(o, m, beam, impact.point(),
                    (0.45F + 0.9F * power) * (0.6F + 0.4F * fade), r, g, b, 0.9F * fade);
                GroundBurstVfx.glow(o, m, beam, impact.point(), 1.1F + 1.6F * power,
                    r, g, b, 0.25F * fade);
                class_243 dir = class_243.method_1030(impact.pitch(), impact.yaw());
                class_243 side = dir.method_1036(new class_243(0, 1, 0));
                if (side.method_1027() < 0.01) side = new class_243(1, 0, 0);
                side = side.method_1029();
                class_243 up = side.method_1036(dir).method_1029();
                int spokes = 12;
                double len = (1.0 + life * 0.25) * (0.5 + 0.8 * power);
                for (int i = 0; i < spokes; i++) {
                    // Adding burst.start to the angle turns each burst's spokes by a different
                    // amount, so bursts overlapping in time don't line up.
                    double angle = i * Math.PI / (spokes / 2.0) + burst.start;
                    class_243 d = side.method_1021(Math.cos(angle)).method_1019(up.method_1021(Math.sin(angle)));
                    line(o, m, impact.point(), impact.point().method_1019(d.method_1021(
                            len * (i % 2 == 0 ? 1.0 : 0.6))), dir,
                        0.03 + 0.03 * power, r, g, b, 0.8F * fade);
                }
            }
            // Full-rage bursts add six jagged bolts of five segments each for 7 ticks.
            if (full && life < 7) {
                // The seed changes every half tick, so the bolt shape holds steady across frames
                // within that half tick and then jumps; life 2.3 gives a seed offset of 4.
                Random random = new Random(burst.start * 31 + (long) (life * 2));
                float fade = 1F - life / 7F;
                for (int i = 0; i < 6; i++) {
                    class_243 from = impact.point();
                    class_243 angle = new class_243(random.nextDouble() - 0.5, random.nextDouble() - 0.5,
                        random.nextDouble() - 0.5).method_1029();
                    for (int j = 0; j < 5; j++) {
                        class_243 to = from.method_1019(angle.method_1021(0.35 + 0.2 * power))
                            .method_1031((random.nextDouble() - 0.5) * 0.3,
                                (random.nextDouble() - 0.5) * 0.3,
                                (random.nextDouble() - 0.5) * 0.3);
                        // Passing the direction from the segment to the camera as toward makes
                        // each bolt widen at right angles to the view.
                        line(o, m, from, to, cam.method_1020(from).method_1029(), 0.025,
                            0.55F, 1F, 0.35F, 0.85F * fade);
                        from = to;
                    }
                }
            }
        }
        src.method_22994(GroundBurstVfx.Type.GLOW);

        class_4588 edge = src.getBuffer(GroundBurstVfx.Type.INNER);
        for (var sync : MoveWheelClient.PUNCHES.values()) {
            class_4588 o = HulkTintClient.wrap(edge, sync.entity());
            if (sync.release() >= 0) continue;
            // Fist glow is drawn only for charging players within 40 blocks (1600 is 40 squared)
            // for whom HulkLife.greenMoveEffects holds.
            if (!(client.field_1687.method_8469(sync.entity()) instanceof class_1657 player)
                || !HulkLife.greenMoveEffects(player)) continue;
            if (player.method_5707(cam) > 1600) continue;
            float charge = charge(sync, partial);
            float life = game - sync.start() + partial;
            // The sync's yaw is passed as fist's float argument, which only steers the sideways
            // and forward offsets.
            class_243 hand = fist(player, sync.yaw());
            // Pulse swings the glow size by 15% either way.
            float pulse = 1F + 0.15F * (float) Math.sin(life * 1.3);
            GroundBurstVfx.glow(o, m, beam, hand, (0.22F + 0.32F * charge) * pulse,
                0.45F, 1F, 0.3F, 0.55F * charge);
            GroundBurstVfx.glow(o, m, beam, hand, (0.5F + 0.6F * charge) * pulse,
                0.3F, 0.9F, 0.2F, 0.18F * charge);
            // Above 40% charge, three short sparks of four segments leave the fist, with a seed
            // that changes every two thirds of a tick.
            if (charge > 0.4F) {
                Random random = new Random(sync.start() * 17 + (long) (life * 1.5));
                for (int i = 0; i < 3; i++) {
                    class_243 from = hand;
                    class_243 dir = new class_243(random.nextDouble() - 0.5, random.nextDouble() - 0.3,
                        random.nextDouble() - 0.5).method_1029();
                    for (int j = 0; j < 4; j++) {
                        class_243 to = from.method_1019(dir.method_1021(0.18))
                            .method_1031((random.nextDouble() - 0.5) * 0.14,
                                (random.nextDouble() - 0.5) * 0.14,
                                (random.nextDouble() - 0.5) * 0.14);
                        line(o, m, from, to, cam.method_1020(from).method_1029(), 0.018,
                            0.6F, 1F, 0.4F, 0.8F * charge);
                        from = to;
                    }
                }
            }
        }
        src.method_22994(GroundBurstVfx.Type.INNER);

        // Pops the pose pushed before the camera translation, so the caller's stack comes back to
        // its state on entry.
        stack.method_22909();
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        reset();
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;
        float kick = 0;
        // Each burst under 7 ticks old adds shake that fades with age and falls linearly to zero
        // at 14 blocks from the local player. A hit at distance 0, age 0 and power 1 adds 1 * 1 *
        // 1.2 = 1.2, and a miss adds half as much.
        for (Burst burst : BURSTS) {
            float life = (float) (ClientMoveClock.game() - burst.start) + (float) event.getPartialTick();
            if (life > 7) continue;
            float near = Math.max(0, 1F - (float) burst.impact.point()
                .method_1022(client.field_1724.method_33571()) / 14F);
            kick += (1F - life / 7F) * near * (0.3F + burst.impact.power() * 0.9F)
                * (burst.impact.hit() ? 1F : 0.5F);
        }
        // The local player's own charging punch adds up to 0.18 more at full charge.
        var charging = MoveWheelClient.PUNCHES.get(client.field_1724.method_5628());
        if (charging != null && charging.release() < 0) {
            kick += charge(charging, (float) event.getPartialTick()) * 0.18F;
        }
        float t = client.field_1724.field_6012 + (float) event.getPartialTick();
        // The kick is capped at 1.4 degrees of pitch wobble, and roll wobbles at 40% of that at a
        // different rate so the two don't move in step.
        event.setPitch(event.getPitch() + (float) Math.sin(t * 4) * Math.min(1.4F, kick));
        event.setRoll(event.getRoll() + (float) Math.cos(t * 3.3) * Math.min(1.4F, kick) * 0.4F);
    }

    /**
     * Pairs an impact with the game tick it was recorded on; every fade reads its age from start.
     */
    record Burst(SuperPunch.Impact impact, long start) {}
}
