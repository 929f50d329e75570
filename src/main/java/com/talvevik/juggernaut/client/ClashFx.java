/*
 * Plays the client-side burst for a power clash received through PowerClash: flash sprites, rings,
 * sparks, streaks and steam at the clash point, then ground cracks and motes on later ticks. Each
 * side's colors come from its kind value, and the ground height is found by probing blocks under
 * the clash. Delayed beats go into a shared list stamped with a tick count that only the client
 * tick handler advances, runs and clears, so the scheduling and the tick handler must stay in step
 * on that clock.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.PowerClash;
import com.talvevik.absorb.client.AbsorbFx;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;

/**
 * Client effects for a power clash between two sides. Later beats are scheduled
 * on the client tick.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class ClashFx {
    private ClashFx() {
    }

    static final float[] GAMMA = {0.42f, 1f, 0.22f};
    static final float[] GAMMA_HOT = {0.8f, 1f, 0.62f};
    static final float[] WHITE = {1f, 0.97f, 0.9f};
    static final class_243 UP = new class_243(0, 1, 0);
    /**
     * Kind 1 maps to the crimson color and kind 2 to orange; any other value, including 0 or
     * negatives, falls back to the gamma green.
     */
    static float[] kindColor(int kind) {
        return kind == 1 ? JuggernautFx.CRIMSON : kind == 2 ? new float[] {1.0f, 0.38f, 0.1f} : ClashFx.GAMMA;
    }

    record Later(long at, Runnable run) {
    }

    /**
     * Shared between later and tick; entries are removed as they fire and the whole list is
     * dropped when the client has no level.
     */
    static final List<Later> LATER = new ArrayList<>();
    /**
     * Counts client ticks that pass the checks in tick; it is never reset, so due times stay
     * relative to it.
     */
    static long clock;

    /**
     * A delay of 0 still waits for the next clock increment, because tick advances the clock
     * before it checks due times.
     */
    static void later(int ticks, Runnable run) {
        LATER.add(new Later(clock + ticks, run));
    }

    static void play(PowerClash.Clash c) {
        class_310 mc = class_310.method_1551();
        // With no client level there is nothing to spawn into, so the clash is ignored entirely.
        if (mc.field_1687 == null) {
            return;
        }
        class_243 pos = new class_243(c.x(), c.y(), c.z());
        // The direction is flattened to the horizontal plane and normalized, so a vertical
        // component from the clash has no effect.
        class_243 dir = new class_243(c.dx(), 0, c.dz()).method_1029();
        // Turns dir by a quarter turn in the horizontal plane, so dir (1,0,0) gives side (0,0,1);
        // sparks and side cracks spread along this axis.
        class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352);
        class_2680 stone = JuggernautFx.state(c.ground());
        int dust = JuggernautFx.color(stone, pos);
        float[] cL = kindColor(c.left()), cR = kindColor(c.right());
        // Look up to six blocks down for the first non-air block to place the ground effects on.
        double groundY = Math.floor(c.y() - 0.2);
        // Probes at y-0.3, y-1.3 and so on; for y=64.5 the first probe lands in block 64, and if
        // that block is solid groundY becomes 65, its top face. If all six probes are air, groundY
        // keeps the floor(y-0.2) fallback.
        for (int i = 0; i < 6; i++) {
            if (!mc.field_1687.method_8320(class_2338.method_49637(c.x(), c.y() - i - 0.3, c.z()))
                    .method_26215()) {
                groundY = Math.floor(c.y() - i - 0.3) + 1.0;
                break;
            }
        }
        class_243 ground = new class_243(c.x(), groundY, c.z());

        // ── Beat 1: the flash and the two sides' glows. ──
        AbsorbFx.sprite(pos, 4).size(0.8f, 1.6f).color(WHITE[0], WHITE[1], WHITE[2])
                .alpha(1, 0).cell(6).add();
        AbsorbFx.sprite(pos.method_1020(dir.method_1021(1.1)), 11).size(1.6f, 3.4f)
                .color(cL[0], cL[1], cL[2]).alpha(0.9f, 0).cell(0).add();
        AbsorbFx.sprite(pos.method_1019(dir.method_1021(1.1)), 11).size(1.6f, 3.4f)
                .color(cR[0], cR[1], cR[2]).alpha(0.9f, 0).cell(0).add();
        AbsorbFx.sprite(pos.method_1019(side.method_1021(0.01)), 12).size(0.6f, 5.5f)
                .color(cL[0], cL[1], cL[2]).alpha(0.85f, 0).cell(6).add();
        JuggernautFx.ring(pos, dir, 0.3f, 2.4f, 6, WHITE, 0.8f);
        JuggernautFx.ring(pos.method_1020(dir.method_1021(0.7)), dir, 0.8f, 7.5f, 13, cL, 0.75f);
        JuggernautFx.ring(pos.method_1019(dir.method_1021(0.7)), dir, 0.8f, 7.5f, 13, cR, 0.75f);

        // ── Beat 2: horizontal rings on each side. ──
        JuggernautFx.ring(pos.method_1020(dir.method_1021(0.25)), UP, 0.6f, 10f, 15, cL, 0.4f);
        JuggernautFx.ring(pos.method_1019(dir.method_1021(0.25)), UP, 0.5f, 11.5f, 17, cR, 0.4f);

        // ── Beat 3: sparks, streaks and steam. ──
        for (int i = 0; i < 70; i++) {
            // A random angle in radians around the clash axis, so the sparks fan out in the plane
            // spanned by side and up.
            double a = AbsorbFx.R.method_43057() * 6.2831855f;
            // Speed is scaled between 0.55 and 1.45, with a small Gaussian push along dir so the
            // fan is not perfectly flat.
            class_243 v = side.method_1021(Math.cos(a)).method_1031(0, Math.sin(a), 0)
                    .method_1021(0.55 + AbsorbFx.R.method_43057() * 0.9)
                    .method_1019(dir.method_1021(AbsorbFx.R.method_43059() * 0.12));
            // Even indices take the left color and odd indices the right, splitting the 70 sparks
            // evenly and pushing each group toward its own side.
            float[] col = i % 2 == 0 ? cL : cR;
            AbsorbFx.sprite(pos.method_1019(JuggernautFx.rnd(0.2)).method_1019(dir.method_1021(i % 2 == 0 ? -0.4 : 0.4)),
                            8 + AbsorbFx.R.method_43048(12))
                    .vel(v.method_1019(dir.method_1021(i % 2 == 0 ? -0.25 : 0.25))).size(0.08f, 0.02f)
                    .color(col[0], col[1], col[2]).alpha(1, 0).cell(2).streak(3.4f).drag(0.88f)
                    .gravity(-0.02f).add();
        }
        // Each side gets nine streaks aimed roughly along its half of dir; each sprite sits at the
        // midpoint of a segment that runs from 0.3 out to between 2.2 and 4.6 blocks, and moves at
        // 0.4 of that segment per tick.
        for (int side2 = 0; side2 < 2; side2++) {
            float[] col = side2 == 0 ? cL : cR;
            class_243 d = dir.method_1021(side2 == 0 ? -1 : 1);
            for (int i = 0; i < 9; i++) {
                class_243 seg = d.method_1021(0.6).method_1019(JuggernautFx.rnd(0.8)).method_1029();
                class_243 p0 = pos.method_1019(seg.method_1021(0.3));
                class_243 p1 = pos.method_1019(seg.method_1021(2.2 + AbsorbFx.R.method_43057() * 2.4));
                AbsorbFx.sprite(p0.method_35590(p1, 0.5), 3 + AbsorbFx.R.method_43048(4))
                        .vel(p1.method_1020(p0).method_1021(0.4)).size(0.16f, 0.1f)
                        .color(col[0], col[1], col[2]).alpha(1, 0).cell(9).streak(2.8f).drag(0).add();
            }
        }
        for (int i = 0; i < 16; i++) {
            AbsorbFx.sprite(pos.method_1019(JuggernautFx.rnd(0.5)), 22 + AbsorbFx.R.method_43048(14))
                    .vel(JuggernautFx.rnd(0.09).method_1031(0, 0.03, 0)).size(0.6f, 2.4f)
                    .color(JuggernautFx.STEAM[0], JuggernautFx.STEAM[1], JuggernautFx.STEAM[2])
                    .alpha(0.3f, 0).cell(7).drag(0.9f).spin((AbsorbFx.R.method_43057() - 0.5f) * 0.06f)
                    .fadeIn(0.1f).blend().add();
        }

        // ── Beat 4: the ground breaks. ──
        later(2, () -> {
            JuggernautFx.crack(ground, 3.4f, 220);
            // Two side cracks offset along the perpendicular axis.
            JuggernautFx.crack(ground.method_1019(side.method_1021(1.2)), 2.0f, 200);
            JuggernautFx.crack(ground.method_1019(side.method_1021(-1.2)), 2.0f, 200);
            // Flat washes on the ground in each side's color.
            AbsorbFx.sprite(ground.method_1020(dir.method_1021(1.4)).method_1031(0, 0.05, 0), 36).size(1.8f, 2.4f)
                    .color(cL[0], cL[1], cL[2]).alpha(0.55f, 0).cell(0).flat(UP).add();
            AbsorbFx.sprite(ground.method_1019(dir.method_1021(1.4)).method_1031(0, 0.06, 0), 36).size(1.8f, 2.4f)
                    .color(cR[0], cR[1], cR[2]).alpha(0.55f, 0).cell(0).flat(UP).add();
            JuggernautFx.ring(ground.method_1031(0, 0.15, 0), UP, 1, 12, 20, JuggernautFx.dusty(dust), 0.75f);
            JuggernautFx.dustRing(ground, 9, 64, dust, 2.2f);
            JuggernautFx.chunks(ground, stone, 26, 0.45f, 0.55f, 0.3f, class_243.field_1353);
        });
        // Beat 5: steam ring and lingering motes.
        later(5, () -> {
            JuggernautFx.ring(pos, UP, 2, 15, 22, JuggernautFx.STEAM, 0.2f);
            JuggernautFx.motes(pos.method_1020(dir.method_1021(1)), 18, 1f, cL);
            JuggernautFx.motes(pos.method_1019(dir.method_1021(1)), 18, 1f, cR);
        });

        JuggernautFx.shake(pos, 2.6f);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so the clock advances once per client tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            LATER.clear();
            return;
        }
        // When method_1493 reports true the clock stops, so pending beats wait rather than firing
        // late in a burst.
        if (mc.method_1493()) {
            return;
        }
        clock++;
        // Iterating backward lets remove(i) run without shifting the indices still to be visited;
        // beats scheduled from inside a callback land past i and wait for a later tick.
        for (int i = LATER.size() - 1; i >= 0; i--) {
            if (clock >= LATER.get(i).at()) {
                // The entry is taken out of the list before it runs, so it cannot fire twice even
                // if its callback schedules more beats.
                LATER.remove(i).run().run();
            }
        }
    }

    static { PowerClash.received = ClashFx::play; }
}
