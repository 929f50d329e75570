package com.talvevik;

import com.talvevik.origin.NukeBlocks;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Predicate;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4076;
import net.minecraft.class_638;

/**
 * Client side of the Geiger counter: while one is held, the loaded sections
 * around the player are swept for gamma blocks, nearest section first and a
 * fixed number of sections a tick, and the nearest distance found drives the
 * beeps, the clicks and the dial's reading.
 */
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class GeigerClient {
    /** Within this distance the counter beeps. */
    static final int RANGE = 100;
    /** Within this distance the dial and the clicks start to read. */
    static final int CLICK_RANGE = 20;
    /** Sections scanned per client tick. */
    static final int SECTIONS_PER_TICK = 160;
    /**
     * A block is a source if it is any of these four; the same test filters whole palettes in
     * scan, then single blocks.
     */
    static final Predicate<class_2680>
            GAMMA = state -> state.method_27852(GammaBlock.ORE.get())
                || state.method_27852(GammaBlock.BLOCK.get())
                || state.method_27852(NukeBlocks.WASTE.get())
                || state.method_27852(NukeBlocks.TRINITITE.get());

    /**
     * The sweep: section positions nearest-first, the walk so far, where it was
     * planned from, and the nearest gamma distance it has found so far.
     */
    static long[] sweep = new long[0];
    /**
     * Index of the next section to scan. Cursor at or past sweep.length means the sweep is done,
     * which an empty sweep always is, so the next tick plans a new one.
     */
    static int cursor;
    static class_2338 sweepOrigin = class_2338.field_10980;
    static double sweepBest = Double.MAX_VALUE;
    /** The result of the last <i>finished</i> sweep. */
    static double nearest = Double.MAX_VALUE;
    /** Dose from the nearest source within {@value #CLICK_RANGE}, from 0 to 1. */
    static float reading;
    /** The dial's needle: eased toward the reading, because a needle settles. */
    static float shown;
    static boolean held;
    /** Ticks until the next beep. */
    static int untilBeep;

    static boolean holding(class_1657 player) {
        return player.method_6047().method_31574(GammaBlock.GEIGER.get())
            || player.method_6079().method_31574(GammaBlock.GEIGER.get());
    }

    /**
     * The section positions around {@code origin}, nearest-first by squared
     * section distance; sections outside the world's height are skipped.
     */
    static void plan(class_1937 level, class_2338 origin) {
        // Each entry holds the packed section position and its squared distance in sections. The
        // cube is 15 x 15 x 15 = 3375 sections before height clipping, about 22 ticks at 160 a
        // tick.
        var candidates = new ArrayList<long[]>();
        // Seven sections each way reach past RANGE from anywhere in the player's section.
        int distanceSections = 7;
        int playerY = class_4076.method_18675(origin.method_10264());
        int minSectionY = level.method_32891();
        int maxSectionY = level.method_31597() - 1;
        for (int x = -distanceSections; x <= distanceSections; x++)
            for (int z = -distanceSections; z <= distanceSections; z++)
                for (int y = -distanceSections; y <= distanceSections; y++) {
                    int sectionY = playerY + y;
                    if (sectionY < minSectionY || sectionY > maxSectionY)
                        continue;
                    candidates.add(new long[] { class_4076.method_18685(
                        class_4076.method_18675(origin.method_10263()) + x,
                        sectionY,
                        class_4076.method_18675(origin.method_10260()) + z), (long) x * x + (long) y * y + (long) z * z });
                }
        candidates.sort(Comparator.comparingLong(a -> a[1]));
        sweep = new long[candidates.size()];
        for (int i = 0; i < sweep.length; i++)
            sweep[i] = candidates.get(i)[0];
        cursor = 0;
        sweepOrigin = origin;
        // nearest is left alone, so the counter keeps the last finished result while the new sweep
        // runs.
        sweepBest = Double.MAX_VALUE;
    }

    /**
     * Folds one loaded section into the sweep: skipped if it is empty or its
     * palette holds no gamma block, otherwise every gamma block's distance from
     * {@code eye} is checked against the best so far.
     */
    static void scan(class_638 level, class_243 eye, long pos) {
        int sectionX = class_4076.method_18686(pos), sectionY = class_4076.method_18689(pos),
            sectionZ = class_4076.method_18690(pos);
        var chunk = level.method_2935().method_12126(sectionX, sectionZ, false);
        // A null chunk is skipped, leaving sweepBest unchanged.
        if (chunk == null)
            return;
        int index = chunk.method_31603(sectionY);
        if (index < 0 || index >= chunk.method_12006().length)
            return;
        var section = chunk.method_12006()[index];
        // The palette test saves reading all 16 x 16 x 16 = 4096 states of a section with no
        // source.
        if (section.method_38292() || !section.method_19523(GAMMA))
            return;
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++) {
                    var state = section.method_12254(x, y, z);
                    if (!GAMMA.test(state))
                        continue;
                    // Distance from the eye to the block's centre. sectionX << 4 is the section's
                    // first block: section -2 starts at x -32, so x = 5 is block -27, centre
                    // -26.5.
                    double distance = Math.sqrt(
                        (((sectionX << 4) + x) + 0.5 - eye.field_1352) * (((sectionX << 4) + x) + 0.5 - eye.field_1352)
                            + (((sectionY << 4) + y) + 0.5 - eye.field_1351) * (((sectionY << 4) + y) + 0.5 - eye.field_1351)
                            + (((sectionZ << 4) + z) + 0.5 - eye.field_1350) * (((sectionZ << 4) + z) + 0.5 - eye.field_1350));
                    // Gamma blocks proper read as nearer than they are.
                    if (state.method_27852(GammaBlock.BLOCK.get()))
                        distance *= 0.6;
                    // sweepBest only falls within a sweep. A gamma block 50 blocks away has
                    // already been cut to 30 here.
                    sweepBest = Math.min(sweepBest, distance);
                }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        var minecraft = class_310.method_1551();
        var player = minecraft.field_1724;
        if (player == null || minecraft.field_1687 == null || minecraft.method_1493())
            return;
        // Letting go clears everything, so the next held tick finds an empty sweep and plans at
        // once, and the first beep in range sounds immediately.
        held = holding(player);
        if (!held) {
            sweep = new long[0];
            cursor = 0;
            nearest = Double.MAX_VALUE;
            sweepBest = Double.MAX_VALUE;
            reading = 0;
            shown = 0;
            untilBeep = 0;
            return;
        }
        var here = player.method_24515();
        // A new sweep once the last one is done, or once the player has moved
        // more than 24 blocks (Manhattan) from where it was planned.
        if (cursor >= sweep.length || here.method_19455(sweepOrigin) > 24) {
            // Only a finished, non-empty sweep replaces nearest. A sweep cut short by moving is
            // dropped, since plan resets sweepBest.
            if (cursor >= sweep.length && sweep.length > 0)
                nearest = sweepBest;
            plan(minecraft.field_1687, here);
        }
        var eye = player.method_19538().method_1031(0, 1, 0);
        for (int i = 0; i < SECTIONS_PER_TICK && cursor < sweep.length; i++)
            scan(minecraft.field_1687, eye, sweep[cursor++]);
        // The nearest of what's found so far and what the finished sweep told last time.
        double distance = Math.min(nearest, sweepBest);
        // Beeps come every 40 ticks at the edge of the range, down to every 2 up close.
        if (distance <= RANGE && --untilBeep <= 0) {
            // Strength runs from 0 at 100 blocks to 1 at 0. At 50 blocks the gap is round(2 + 38 *
            // 0.5^1.3) = round(17.4) = 17 ticks. Volume runs 0.35 to 0.7, pitch 1.1 to 1.9.
            float strength = (float) (1.0 - distance / RANGE);
            untilBeep = Math.max(2, Math.round(2 + 38 * (float) Math.pow(1 - strength, 1.3)));
            minecraft.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_18311.comp_349(),
                class_3419.field_15248, 0.35f + 0.35f * strength, 1.1f + 0.8f * strength, false);
        }
        // Zeroed out of range, so the first beep on coming back in sounds at once.
        if (distance > RANGE)
            untilBeep = 0;
        // Zero at 20 blocks or more; at 10 blocks (1 - 0.5)^1.6 is about 0.33.
        reading = distance > CLICK_RANGE ? 0 : (float) Math.pow(1 - distance / CLICK_RANGE, 1.6);
        // Each tick closes a fifth of the gap, so after three ticks 0.8^3, about half, remains.
        shown += (reading - shown) * 0.2f;
        // Random clicks, likelier the higher the needle stands.
        if (shown > 0.01f && minecraft.field_1687.field_9229.method_43057() < 0.9f * shown * shown)
            minecraft.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(),
                TalveVik.RADIATION_TICK.get(), class_3419.field_15248,
                0.3f + 0.4f * shown, 0.9f + minecraft.field_1687.field_9229.method_43057() * 0.35f, false);
    }
}
