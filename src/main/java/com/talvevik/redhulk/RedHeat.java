package com.talvevik.redhulk;

import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.common.util.BlockSnapshot;
import com.zemobaki.forgeport.event.ForgeEventFactory;
import com.zemobaki.forgeport.event.entity.player.PlayerInteractEvent;
import com.zemobaki.forgeport.event.level.BlockEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2530;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3922;
import net.minecraft.class_4770;
import net.minecraft.class_5544;
import net.minecraft.class_5545;

/**
 * Red Hulk heat effects, active only while the body is hot:
 *
 * <ul>
 *   <li><b>Boil:</b> water around the body is boiled away (waterlogged blocks
 *       are drained, water and water plants become air), up to 48 cells per
 *       pass, each one going through {@link #allowed} and {@link #clear}. The
 *       body loses a little heat for what it boiled.</li>
 *   <li><b>Touch:</b> campfires, candles and TNT against the body are lit,
 *       flammable spots may catch fire, and living entities within reach are
 *       set on fire.</li>
 *   <li><b>Flame fist:</b> left-clicking a flammable block while hot places
 *       fire in the empty cell on the struck face.</li>
 * </ul>
 *
 * World-changing passes require {@code RedHulkCore.build}.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class RedHeat {

    /** Heat level at which the body counts as hot. */
    static final float HOT = 75.0f;

    private RedHeat() {
    }

    /**
     * True at or above HOT, and also for the whole meltdown at any heat, until now reaches
     * meltdownUntil.
     */
    static boolean hot(RedHulkCore.Body b, long now) {
        return b.heat >= HOT || now < b.meltdownUntil;
    }

    /** Seconds of fire for the current heat level (meltdown gives the most). */
    static int fireSeconds(RedHulkCore.Body b, long now) {
        // Meltdown is checked first so it gives 10 even when heat has dropped; heat below 50 gives
        // 0.
        if (now < b.meltdownUntil) {
            return 10;
        }
        if (b.heat >= HOT) {
            return 8;
        }
        if (b.heat >= 50.0f) {
            return 4;
        }
        return 0;
    }

    static void tick(class_1309 hulk, RedHulkCore.Body b, long now) {
        // Nothing at all runs below HOT outside meltdown, so fireSeconds' 4-second tier never
        // shows up here.
        if (!hot(b, now)) {
            return;
        }
        // The two passes run on different ticks of a 4-tick cycle.
        if (now % 4 == 0) {
            // Each pass runs at most once per 4 ticks, and nothing runs on ticks 2 and 3 of the
            // cycle.
            boil(hulk, b, now);                      // sweep of up to 48 water cells
        }
        if (now % 4 == 1) {
            touch(hulk, b, now);                     // lighting and burn contact
        }
    }

    /* ---------------------------- commit gates ---------------------------- */

    /** The gate every pass consults per block: world check, interaction
     *  check ({@code interact}) and protection check ({@code guarded}). */
    static boolean allowed(class_1309 hulk, class_3218 lvl, class_2338 p) {
        // Short-circuits in order, so interact and guarded only see positions that passed
        // method_22340.
        return lvl.method_22340(p)
                && RedHulkCore.interact(lvl, hulk, p)
                && !RedHulkCore.guarded(lvl, p, hulk);
    }

    /** Whether a block may be removed: players go through the cancelable
     *  Break event, everything else must pass {@code RedHulkCore.breakable}. */
    static boolean clear(class_1309 hulk, class_3218 lvl, class_2338 p, class_2680 s) {
        if (hulk instanceof class_1657 pl) {
            // post returns true when a listener cancelled, so true here means nobody objected.
            return !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(lvl, p, s, pl));
        }
        return RedHulkCore.breakable(lvl, hulk, p);
    }

    /** Places a block, then lets the block-place event veto it; a vetoed
     *  placement is rolled back from the snapshot. Returns true when no
     *  listener vetoed. */
    static boolean place(class_1309 hulk, class_3218 lvl, class_2338 p, class_2680 s, class_2350 face) {
        // The snapshot must be taken before the block is set, or restore would bring back the new
        // state.
        var snap = BlockSnapshot.create(lvl.method_27983(), lvl, p);
        lvl.method_8652(p, s, 11);
        if (ForgeEventFactory.onBlockPlace(hulk, snap, face)) {
            snap.restore(true, false);
            return false;
        }
        return true;
    }

    /* ---------------------------- the boil ---------------------------- */

    /** Distance from a block's centre to the body's box (0 inside). */
    static double gap(class_238 b, class_2338 p) {
        double cx = p.method_10263() + 0.5;
        double cy = p.method_10264() + 0.5;
        double cz = p.method_10260() + 0.5;
        // At most one of the two terms is positive; a centre inside the box on this axis gives 0.
        double dx = Math.max(Math.max(b.field_1323 - cx, 0), cx - b.field_1320);
        double dy = Math.max(Math.max(b.field_1322 - cy, 0), cy - b.field_1325);
        double dz = Math.max(Math.max(b.field_1321 - cz, 0), cz - b.field_1324);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Boils water in a sweep around the body, up to 48 cells per pass. The
     *  radius grows with the heat above HOT and by 1 during meltdown. */
    static void boil(class_1309 hulk, RedHulkCore.Body b, long now) {
        class_3218 lvl = RedHulkCore.lvl(hulk);
        if (!RedHulkCore.build(hulk)) {
            return;
        }
        // Base 2.2, plus 1.6 per 25 heat above HOT, plus 1 in meltdown.
        double radius = 2.2 + Math.max(0, b.heat - HOT) / (100 - HOT) * 1.6
                + (now < b.meltdownUntil ? 1 : 0);
        class_238 body = hulk.method_5829();
        // The whole pass is skipped unless this check passes for the box grown by the radius.
        if (!lvl.method_22345(body.method_1014(radius))) {
            return;
        }
        // Rounded up so the block box covers every cell gap can accept, e.g. radius 3.8 gives 4;
        // gap trims the corners.
        int r = (int) Math.ceil(radius);
        class_2338 lo = class_2338.method_49637(body.field_1323 - r, body.field_1322 - r, body.field_1321 - r);
        class_2338 hi = class_2338.method_49637(body.field_1320 + r, body.field_1325 + r, body.field_1324 + r);
        int n = 0;
        double sx = 0, sy = 0, sz = 0;  // centroid of what boiled, for the effect
        for (class_2338 p : class_2338.method_10097(lo, hi)) {
            // Cells past the 48th in iteration order wait for a later pass.
            if (n >= 48) {
                break;
            }
            if (gap(body, p) > radius) {
                continue;   // box scan → distance-limited sweep
            }
            class_2680 s = lvl.method_8320(p);
            if (!s.method_26227().method_15767(class_3486.field_15517) || !allowed(hulk, lvl, p)) {
                continue;
            }
            class_2680 to;
            // Waterlogged blocks keep their block and only lose the water; water blocks not listed
            // below are left alone.
            if (s.method_28498(class_2741.field_12508)) {
                to = s.method_11657(class_2741.field_12508, false);
            } else if (s.method_26204() instanceof class_2404 || s.method_27852(class_2246.field_10422)
                    || s.method_27852(class_2246.field_9993) || s.method_27852(class_2246.field_10463)
                    || s.method_27852(class_2246.field_10376) || s.method_27852(class_2246.field_10238)) {
                to = class_2246.field_10124.method_9564();
            } else {
                continue;
            }
            // Drains go through clear too, not only full removals.
            if (!clear(hulk, lvl, p, s)) {
                continue;
            }
            lvl.method_8652(p, to, 3);
            n++;
            sx += p.method_10263();
            sy += p.method_10264();
            sz += p.method_10260();
        }
        if (n == 0) {
            return;
        }
        // With n at most 48 the loss is at most 0.384, so the cap of 1 never binds; heat never
        // goes below 0.
        b.heat = Math.max(0, b.heat - Math.min(1, n * 0.008f));
        // After more than 30 ticks without boiling, the effect is centred on
        // the body and gets the louder sound.
        boolean gap = (now - b.lastBoil) > 30;
        b.lastBoil = now;
        // Mean cell corner plus 0.5 gives the cell centre, e.g. x = 10 and 11 give 11.0.
        class_243 c = new class_243(sx / n + 0.5, sy / n + 0.5, sz / n + 0.5);
        RedHulkCore.fx(lvl, 34, hulk,
                gap ? hulk.method_19538().method_1031(0, 1.5, 0) : c, (float) radius, n, 0f, gap ? 1 : 0);
        if (gap) {
            lvl.method_8396(null, hulk.method_24515(), class_3417.field_19198,
                    class_3419.field_15248, 1.6f, 0.6f);
        } else if (now % 6 == 0) {
            lvl.method_8396(null, class_2338.method_49638(c), class_3417.field_15102,
                    class_3419.field_15248, 0.45f, 1.1f + lvl.field_9229.method_43057() * 0.4f);
        }
    }

    /* ---------------------------- the touch ---------------------------- */

    /** Lights a campfire, candle or candle cake, or sets off TNT. Returns true
     *  when something was lit. */
    static boolean light(class_3218 lvl, class_2338 p, class_2680 s, class_1309 hulk, class_2350 face) {
        if (class_3922.method_30035(s) || class_5544.method_31630(s)
                || class_5545.method_31635(s)) {
            // Lighting goes through place so a place listener can veto it.
            return place(hulk, lvl, p, s.method_11657(class_2741.field_12548, true), face);
        }
        if (s.method_26204() instanceof class_2530) {
            // TNT needs clear to pass; the fire callback runs while the block is still there, and
            // only then is it removed.
            if (!clear(hulk, lvl, p, s)) {
                return false;
            }
            s.onCaughtFire(lvl, p, face, hulk);
            lvl.method_8650(p, false);
            return true;
        }
        return false;
    }

    /**
     * True if any of the six neighbours is flammable on the face that points back at p.
     */
    static boolean nearFuel(class_3218 lvl, class_2338 p) {
        for (class_2350 d : class_2350.values()) {
            class_2338 q = p.method_10093(d);
            if (lvl.method_8320(q).isFlammable(lvl, q, d.method_10153())) {
                return true;
            }
        }
        return false;
    }

    static boolean ignite(class_1309 hulk, class_3218 lvl, class_2338 p, class_2680 s) {
        boolean flammable = !s.method_26215() && s.method_45474()
                && s.method_26227().method_15769();
        // Air goes on to the neighbour test; any other state must pass both checks above.
        if (!s.method_26215() && !flammable) {
            return false;
        }
        if (!(flammable ? s.isFlammable(lvl, p, class_2350.field_11036) : nearFuel(lvl, p))) {
            return false;
        }
        class_2680 fire = class_4770.method_24416(lvl, p);
        // Fire is only placed where its state passes method_26184 at this position.
        if (!fire.method_26184(lvl, p)) {
            return false;
        }
        return place(hulk, lvl, p, fire, class_2350.field_11036);
    }

    /** Burn contact: blocks against the body are lit or catch fire (at most
     *  4 per pass), and living entities within reach are set on fire. */
    static void touch(class_1309 hulk, RedHulkCore.Body b, long now) {
        class_3218 lvl = RedHulkCore.lvl(hulk);
        class_238 body = hulk.method_5829();
        // Grown 0.3 sideways and 0.05 vertically, so blocks touching the body's sides, top and
        // bottom are reached.
        class_238 skirt = body.method_1009(0.3, 0.05, 0.3);
        // Only block changes depend on build; the entity burn below runs regardless.
        if (RedHulkCore.build(hulk)) {
            int n = 0;
            for (class_2338 p : class_2338.method_10097(
                    class_2338.method_49637(skirt.field_1323, skirt.field_1322, skirt.field_1321),
                    class_2338.method_49637(skirt.field_1320, skirt.field_1325, skirt.field_1324))) {
                if (n >= 4) {
                    break;
                }
                if (!allowed(hulk, lvl, p)) {
                    continue;
                }
                class_2680 s = lvl.method_8320(p);
                if (light(lvl, p.method_10062(), s, hulk, class_2350.field_11036)) {
                    n++;
                } else if (lvl.field_9229.method_43057() < 0.45f
                        && ignite(hulk, lvl, p.method_10062(), s)) {
                    n++;
                }
            }
            if (n > 0) {
                lvl.method_8396(null, hulk.method_24515(), class_3417.field_15013,
                        class_3419.field_15248, 0.35f, 1.3f);
            }
        }
        // Skips the hulk itself, dead entities, those failing method_5753 and anyone spared.
        for (class_1309 e : lvl.method_8390(class_1309.class, skirt,
                e2 -> e2 != hulk && e2.method_5805() && !e2.method_5753()
                        && !RedHulkCore.spared(hulk, e2))) {
            e.method_5639(fireSeconds(b, now));
        }
    }

    /* ---------------------------- the flame fist ---------------------------- */

    /**
     * Left-clicking while hot: a campfire, candle or TNT is lit directly;
     * otherwise, if the struck block is flammable, fire is placed in the empty
     * cell on the struck face.
     */
    @SubscribeEvent
    public static void punch(PlayerInteractEvent.LeftClickBlock ev) {
        // Only the START action counts, so one click acts once.
        if (ev.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        if (!(ev.getEntity() instanceof class_3222 sp) || !RedHulk.form(sp) || !RedHulkCore.build(sp)) {
            return;
        }
        RedHulkCore.Body b = RedHulkCore.peek(sp);
        long now = sp.method_37908().method_8510();
        if (b == null || !hot(b, now)) {
            return;
        }
        class_3218 lvl = RedHulkCore.lvl(sp);
        class_2338 p = ev.getPos();
        // A missing face falls back to field_11036.
        class_2350 face = ev.getFace() == null ? class_2350.field_11036 : ev.getFace();
        if (!allowed(sp, lvl, p)) {
            return;
        }
        class_2680 s = lvl.method_8320(p);
        if (light(lvl, p, s, sp, face)) {
            return;
        }
        if (!s.isFlammable(lvl, p, face)) {
            return;
        }
        // Fire only goes into an empty neighbouring cell.
        class_2338 q = p.method_10093(face);
        // allowed is checked again here because fire lands in q, not in the struck block.
        if (allowed(sp, lvl, q) && lvl.method_8320(q).method_26215()
                && place(sp, lvl, q, class_4770.method_24416(lvl, q), face)) {
            lvl.method_8396(null, q, class_3417.field_15013, class_3419.field_15248, 0.6f, 1.2f);
        }
    }
}
