package com.talvevik.absorb;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Titan transformation: the ground around the player is drawn up into them, they take on the most common
 * matter that rose and grow to titan size, quake once risen, shake the ground as they walk, and after a
 * while shrink back while the taken blocks are put back.
 *
 * State lives on Absorb.Body; this owns the rise plan, the quake, the step effects and the restore.
 */
public final class Titan {

    // phases, ticks from the start of the rise
    public static final int   DRINK_START = 6, DRINK_END = 34;
    public static final int   RISE = 20;                          // become the risen matter
    public static final int   QUAKE = 60;
    /**
     * 8_000 / 20 = 400 ticks after titanSince.
     */
    public static final int   LIFE = 8_000 / 20;                  // form lasts this long, then shrinks
    public static final int   SHRINK = 50;

    /**
     * ceil(5.5) = 6, so the scan covers a 13 by 13 square.
     */
    public static final float RADIUS = 5.5f;
    public static final float QUAKE_RADIUS = 14.0f;

    /** One block to lift at tick |at|; a negative tick only plays the effect. */
    record Planned(class_2338 pos, class_2680 state, int at) {}
    /** A block to put back at game time {@code at}. */
    record Restore(class_5321<class_1937> level, class_2338 pos, class_2680 state, long at) {}

    /**
     * Static and keyed by player UUID; start() replaces any earlier plan.
     */
    static final Map<UUID, List<Planned>> PLANS = new HashMap<>();
    /**
     * Not tied to a player, so queued blocks outlive stop() and a logout. Each entry carries its
     * level key.
     */
    static final List<Restore> RESTORE = new ArrayList<>();

    /**
     * Begin the transform: build the rise plan from the ground in a disc around the feet, two blocks deep
     * near the centre and with a slightly ragged rim.
     * Returns false if already transformed, not standing on the ground, or without room to grow.
     */
    static boolean start(class_3222 player, Absorb.Body body, long now) {
        if (body.titan || body.shattered || body.meld || body.form != 0) return false;
        if (!player.method_24828()) { player.method_7353(class_2561.method_43470("Stand on the ground to drink it"), true); return false; }
        if (!Absorb.roomFor(player, 4.0f)) { player.method_7353(class_2561.method_43470("Not enough room to rise"), true); return false; }

        class_3218 level = player.method_51469();
        // unless both hold, nothing is actually taken: the ground only plays the effect
        boolean permissive = level.method_8450().method_8355(class_1928.field_19388) && player.method_7294();
        List<Planned> plans = new ArrayList<>();
        // 0.2 below the feet floors to the block being stood on.
        class_2338 anchor = class_2338.method_49637(player.method_23317(), player.method_23318() - 0.2, player.method_23321());
        int r = (int) Math.ceil(RADIUS);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // ragged rim: up to 0.7 blocks shaved off at random, so the edge isn't a perfect circle
                if (d > RADIUS - level.field_9229.method_43057() * 0.7) continue;
                // cores stack two blocks deep near the centre
                int depth = d < 2.2 ? 2 : 1;
                for (int dy = 0; dy < depth; dy++) {
                    class_2338 test = anchor.method_10069(dx, 0, dz);
                    class_2338 ground = top(level, test);
                    if (ground == null) continue;
                    class_2338 pos = ground.method_10087(dy);
                    class_2680 state = level.method_8320(pos);
                    if (!takeable(level, pos, state)) continue;
                    if (!level.method_8320(pos.method_10074()).method_26234(level, pos.method_10074())) continue; // must be planted on something
                    // burst centre→rim: the core goes first, the rim last
                    int at = 6 + (int) (d / RADIUS * 24.0) + dy * 3 + level.field_9229.method_43048(3);
                    plans.add(new Planned(pos.method_10062(), state, at));
                }
            }
        }
        // Every tick is at least 6, so negating never yields 0 and the sign alone tells a real
        // lift from an effect-only one.
        if (!permissive) plans.replaceAll(b -> new Planned(b.pos(), b.state(), -b.at())); // negative = effect only
        PLANS.put(player.method_5667(), plans);

        body.titan = true;
        body.titanSince = now;
        // Cleared so stop() only restores blocks from this transform.
        body.taken.clear();
        if (body.weapon) Absorb.setWeapon(player, false);
        // hold still while rising
        body.move = new Moves.Active(20, now, player.method_36454(), player.method_19538());
        Absorb.move(player, new Absorb.Move(player.method_5628(), 20, now, player.method_36454(),
                player.method_23317(), player.method_23318(), player.method_23321(), -1, 0));
        Absorb.sync(player);
        // the rumble before the rise
        level.method_8396(null, player.method_24515(), class_3417.field_38066, class_3419.field_15248, 1.6f, 0.7f);
        level.method_8396(null, player.method_24515(), class_3417.field_15203, class_3419.field_15248, 0.45f, 0.5f);
        return true;
    }

    /** The first non-air block from one above to three below `feet` with nothing solid on top, or null. */
    static class_2338 top(class_1937 level, class_2338 feet) {
        // The scan runs from one block above the feet down to three below. Each layer of a column
        // resolves to the same surface, and dy then steps down from it.
        for (int dy = 1; dy >= -3; dy--) {
            class_2338 p = feet.method_10086(dy);
            if (!level.method_8320(p).method_26215() && level.method_8320(p.method_10084()).method_26220(level, p.method_10084()).method_1110())
                return p;
        }
        return null;
    }

    static boolean takeable(class_1937 level, class_2338 pos, class_2680 state) {
        // Air, block entities, fluid-logged blocks and blocks with negative or over-3.5 hardness
        // are never taken.
        if (state.method_26215() || state.method_31709()) return false;
        if (!state.method_26227().method_15769()) return false;
        float h = state.method_26214(level, pos);
        return h >= 0 && h <= 3.5f && state.method_26234(level, pos);
    }

    /** Per-tick driver: rise the plan, take on the form, run the quakes and step effects, and time the end. */
    static void tick(class_3222 player, Absorb.Body body, long now) {
        if (!body.titan) return;
        long e = now - body.titanSince;
        class_3218 level = player.method_51469();
        List<Planned> plans = PLANS.get(player.method_5667());

        // ---- the play-out (both ways) --------------------------------------
        if (plans != null && e <= RISE + 20) {
            for (Planned b : plans) {
                boolean rising = b.at() > 0;
                // Matched on the absolute tick so effect-only entries play at the same moment a
                // real lift would.
                if (Math.abs(b.at()) != e) continue;
                if (rising) {
                    // Skipped if the block changed since planning or the spot is not permitted.
                    // Block states are shared instances, so != compares the exact state.
                    if (level.method_8320(b.pos()) != b.state() || !Absorb.permitted(player, b.pos())) continue;
                    level.method_8652(b.pos(), class_2246.field_10124.method_9564(), 3);
                    // Only blocks actually removed are recorded, so stop() puts back exactly these
                    // and nothing that only played the effect.
                    body.taken.add(new Absorb.Taken(b.pos(), b.state(), level.method_27983()));
                }
                Absorb.fx(player, 35, class_243.method_24953(b.pos()), Absorb.scale(player),
                        rising ? 1f : 0f, b.state());
                if (level.field_9229.method_43048(4) == 0)
                    level.method_8396(null, b.pos(), b.state().method_26231().method_10595(), class_3419.field_15248, 0.9f, 0.6f);
            }
        }

        // ---- transitions ----------------------------------------------------
        if (e == RISE) {
            // become the matter that rose: the most common solid wins
            var counts = new EnumMap<Matter, Integer>(Matter.class);
            var rep = new EnumMap<Matter, class_2680>(Matter.class);
            // Effect-only entries count too, so the form is picked from the ground even when
            // nothing is actually taken.
            if (plans != null) for (Planned b : plans) {
                Matter m = Matter.of(b.state());
                counts.merge(m, 1, Integer::sum);
                rep.putIfAbsent(m, b.state());
            }
            // EnumMap iterates in declaration order and max keeps the first on a tie, so equal
            // counts go to the earlier-declared Matter.
            Matter best = counts.entrySet().stream().filter(en -> en.getKey().solid())
                    .max(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey).orElse(null);
            class_2680 bs;
            if (best != null) {
                bs = rep.get(best); // that exact block, so the look matches the ground
            } else {
                // nothing solid rose: take the ground under the feet, else what you carry, else stone
                class_2680 under = level.method_8320(player.method_24515().method_10074());
                // The air check comes first so air never decides the form.
                if (!under.method_26215() && Matter.of(under).solid()) { bs = under; best = Matter.of(under); }
                else if (body.matter.solid()) { bs = body.state; best = body.matter; }
                else { bs = class_2246.field_10340.method_9564(); best = Matter.STONE; }
            }
            // surface variants become plain dirt
            if (bs.method_27852(class_2246.field_10219) || bs.method_27852(class_2246.field_10402)
                    || bs.method_27852(class_2246.field_10520) || bs.method_27852(class_2246.field_10194)
                    || bs.method_27852(class_2246.field_28685)) bs = class_2246.field_10566.method_9564();
            body.dual = false;
            Absorb.clearSlots(player, body, false);
            Absorb.become(player, bs, best, 2);
            Absorb.resize(player, body, 4.0f, 38); // the climb begins
            Absorb.sync(player);
            level.method_8396(null, player.method_24515(), class_3417.field_14733, class_3419.field_15248, 2.0f, 0.35f);
            level.method_8396(null, player.method_24515(), class_3417.field_38075, class_3419.field_15248, 0.7f, 0.6f);
        }
        // Quake at tick 60, aftershocks at 82 and 106.
        if (e == QUAKE) quake(player, body, QUAKE_RADIUS, 28, 1); // the standing quake once fully risen
        if (e == QUAKE + 22 || e == QUAKE + 46) quake(player, body, 8, 7, 0); // aftershocks

        // ---- the Titan's own motion ------------------------------------------
        if (e > QUAKE) {
            // a step tremor each time the walked distance crosses a stride
            if (player.method_24828() && player.field_5973 - player.field_6039 > 0.01f
                    && ((int) (player.field_5973 * 0.9f) != (int) (player.field_6039 * 0.9f))) step(player, body);
        }

        // ---- the unfold -----------------------------------------------------
        if (e >= LIFE) stop(player, body, false);
    }

    /** The standing quake: outward push and damage to everything in range, weaker towards the edge. */
    static void quake(class_3222 player, Absorb.Body body, float radius, float damage, int phase) {
        class_3218 level = player.method_51469();
        class_243 c = player.method_19538();
        List<class_1309> near = level.method_8390(class_1309.class, new class_238(c, c).method_1009(radius, 4.0, radius),
                e -> e != player && e.method_5805());
        for (class_1309 t : near) {
            // The distance is horizontal only, with the target's own height. Together with the ±4
            // box this makes a cylinder.
            double d = Math.sqrt(t.method_5649(c.field_1352, t.method_23318(), c.field_1350));
            if (d > radius) continue;
            // Falloff is 1.0 at the centre and 0.45 at the rim. The main quake's 28 damage drops
            // to 12.6 at 14 blocks.
            float falloff = (float) (1.0 - 0.55 * d / radius);
            t.field_6008 = 0;
            t.method_5643(player.method_48923().method_48802(player), damage * falloff);
            class_243 out = t.method_19538().method_1020(c).method_18805(1.0, 0.0, 1.0);
            // A target standing on the centre has no outward direction, so it is pushed the way
            // the player faces instead.
            out = out.method_1027() < 0.0001 ? Moves.forward(player.method_36454()) : out.method_1029();
            // This is 1 minus the attribute, floored at 0.25, so even a fully resistant target
            // still moves a quarter as far.
            double heft = Math.max(0.25, 1.0 - t.method_26825(class_5134.field_23718));
            t.method_18799(t.method_18798().method_1019(out.method_1021((phase > 0 ? 1.3 : 0.6) * falloff * heft))
                    .method_1031(0.0, (phase > 0 ? 0.75 : 0.4) * falloff * heft, 0.0));
            // Flagged so the changed velocity reaches the client.
            t.field_6037 = true;
            Moves.onHit(player, body, t);
        }
        // quake effect, coloured by the block underfoot
        class_2680 st = level.method_8320(class_2338.method_49637(c.field_1352, c.field_1351 - 1.2, c.field_1350));
        // Falls back to the carried state when the spot 1.2 below is air.
        Absorb.fx(player, 37, c, radius, phase, st.method_26215() ? body.state : st);
        level.method_8396(null, player.method_24515(), class_3417.field_15152, class_3419.field_15248, phase > 0 ? 3.0f : 1.6f, phase > 0 ? 0.45f : 0.6f);
        if (phase > 0) level.method_8396(null, player.method_24515(), class_3417.field_38830, class_3419.field_15248, 1.2f, 0.5f);
    }

    /** One heavy step: hurts and pops up grounded mobs close by, with an effect and sound. */
    static void step(class_3222 player, Absorb.Body body) {
        class_3218 level = player.method_51469();
        class_243 c = player.method_19538();
        for (class_1309 t : level.method_8390(class_1309.class,
                new class_238(c, c).method_1009(3.6, 1.5, 3.6), e -> e != player && e.method_5805() && e.method_24828())) {
            t.method_5643(player.method_48923().method_48802(player), 5.0f);
            t.method_18799(t.method_18798().method_1031(0.0, 0.38, 0.0));
            t.field_6037 = true;
        }
        class_2680 under = level.method_8320(player.method_24515().method_10074());
        Absorb.fx(player, 0, c, 1.1f * Absorb.scale(player), -2.0f, under.method_26215() ? body.state : under);
        level.method_8396(null, player.method_24515(), class_3417.field_14929, class_3419.field_15248, 1.6f, 0.35f);
        level.method_8396(null, player.method_24515(), class_3417.field_15152, class_3419.field_15248, 0.35f, 0.4f);
    }

    /**
     * Drop the Titan form and queue the taken blocks to be put back. Unforced, the player shrinks over time
     * and the blocks return one after another; forced, size snaps back and everything is restored at once.
     */
    static void stop(class_3222 player, Absorb.Body body, boolean forced) {
        // A second call does nothing, so the timed end and a forced end cannot both restore.
        if (!body.titan) return;
        body.titan = false;
        // Dropping the plan stops any lifts still pending.
        PLANS.remove(player.method_5667());
        long now = player.method_37908().method_8510();
        if (!forced) {
            Absorb.resize(player, body, body.giant ? 2.5f : 1.0f, SHRINK);
            body.move = new Moves.Active(21, now, player.method_36454(), player.method_19538());
            Absorb.move(player, new Absorb.Move(player.method_5628(), 21, now, player.method_36454(),
                    player.method_23317(), player.method_23318(), player.method_23321(), -1, 0));
            player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14822, class_3419.field_15248, 1.4f, 0.5f);
        } else {
            // snap back to normal size at once
            body.sizeFrom = body.sizeTo = body.giant ? 2.5f : 1.0f;
            body.sizeSince = now - 100;
            body.applied = "";
        }
        class_3218 level = player.method_51469();
        int order = 0;
        // unforced, blocks come back over about 30 ticks, the last taken first
        for (Absorb.Taken t : body.taken) {
            // The first taken block gets (n - 0) * 30 / n = 30 ticks and the last gets 30 / n.
            // With n = 10 they land at now+38 and now+11, so the last taken returns first. Forced,
            // every block is due now.
            long at = forced ? now : now + 8 + (body.taken.size() - order++) * 30L / Math.max(1, body.taken.size());
            RESTORE.add(new Restore(t.level(), t.pos(), t.state(), at));
            if (!forced) Absorb.fx(player, 36, class_243.method_24953(t.pos()), at - now, 0f, t.state());
        }
        body.taken.clear();
        // Only blocks in loaded chunks go back here. The rest stay queued until their chunk loads.
        if (forced) serverTick(player.method_5682()); // restore right away
        Absorb.sync(player);
    }

    /**
     * Put back the blocks that are due in loaded chunks. A spot filled by something else in the meantime is
     * left as it is and that block is dropped from the queue.
     */
    static void serverTick(MinecraftServer server) {
        if (RESTORE.isEmpty()) return;
        RESTORE.removeIf(r -> {
            class_3218 level = server.method_3847(r.level());
            // If the level no longer exists, the entry is discarded.
            if (level == null) return true;
            // A block that is not due yet or sits in an unloaded chunk is kept for a later tick.
            if (level.method_8510() < r.at() || !level.method_22340(r.pos())) return false;
            class_2680 in = level.method_8320(r.pos());
            // Only air or a replaceable block is overwritten. Anything else keeps the spot and the
            // entry is still dropped below.
            if (in.method_26215() || in.method_45474()) {
                level.method_8652(r.pos(), r.state(), 3);
                if (level.field_9229.method_43048(3) == 0)
                    level.method_8396(null, r.pos(), r.state().method_26231().method_10598(), class_3419.field_15245, 0.8f, 0.7f);
            }
            return true;
        });
    }

    /** Put back every queued block at once, regardless of its time. */
    static void restoreAll(MinecraftServer server) {
        // Ignores due time and chunk loading. Skipped entries are still cleared with the rest.
        for (Restore r : RESTORE) {
            class_3218 level = server.method_3847(r.level());
            if (level == null) continue;
            class_2680 in = level.method_8320(r.pos()); // same rule as the timed path: never bury
            if (in.method_26215() || in.method_45474()) level.method_8652(r.pos(), r.state(), 3);
        }
        RESTORE.clear();
    }

    private Titan() {}
}
