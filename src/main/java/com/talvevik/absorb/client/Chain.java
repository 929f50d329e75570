package com.talvevik.absorb.client;

import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Matter;
import com.talvevik.absorb.Moves;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1059;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5498;
import net.minecraft.class_742;

/**
 * Client-side chain and ball: per-player rope physics on tick and rendering of links and ball.
 */
final class Chain {

    /**
     * Number of chain segments; each rope holds LINKS + 1 points.
     */
    static final int LINKS = 12;

    /**
     * Ball radius before scaling.
     */
    static final float BALL = 0.34F;

    static final class Rope {

        final class_243[] pos = new class_243[LINKS + 1];
        final class_243[] prev = new class_243[LINKS + 1];
        final class_243[] draw = new class_243[LINKS + 1];
        class_243 ball;
        class_243 ballPrev;
        /**
         * Last anchor recorded during rendering, with the frame it was recorded in.
         */
        class_243 anchor;
        class_243 anchorPrev;
        /**
         * Starts well behind frame, so a rope that never recorded an anchor is never treated as
         * fresh.
         */
        long anchorFrame = -10;

        float spin;
        float spinPrev;
        class_243 spinAxis = new class_243(1, 0, 0);
        boolean ready;
    }

    static final Map<Integer, Rope> CHAINS = new HashMap<>();

    /**
     * Render frame counter, used to tell how fresh a recorded anchor is.
     */
    static long frame;

    private Chain() {
    }

    /**
     * Largest depth below the floor that is pushed back up onto it.
     */
    static final double LIFT = 0.45;

    /**
     * Records where the chain starts for this player in the current frame.
     */
    static void anchor(class_1657 player, class_243 anchor) {
        AbsorbClient.Body body = AbsorbClient.body(player);
        if (body != null && body.ballHidden) {
            return;
        }
        // A hidden ball records nothing, so this cannot recreate a rope that tick just dropped.
        Rope rope = CHAINS.computeIfAbsent(player.method_5628(), id -> new Rope());
        rope.anchor = anchor;
        rope.anchorFrame = frame;
    }

    /**
     * Approximate anchor beside the player, used when no recent anchor was recorded.
     */
    static class_243 fallback(class_1657 player, float tickDelta) {
        // At scale 1, the point is 0.42 to the side along the yaw's cos/sin direction, 0.12
        // forward and 0.78 up from the interpolated position.
        float yaw = class_3532.method_16439(tickDelta, player.field_6220, player.field_6283);
        float scale = Absorb.scale(player);
        return player.method_30950(tickDelta)
                .method_1019(new class_243(Math.cos(Math.toRadians(yaw)), 0, Math.sin(Math.toRadians(yaw))).method_1021(0.42 * scale))
                .method_1019(Moves.forward(yaw).method_1021(0.12 * scale))
                .method_1031(0, 0.78 * scale, 0);
    }

    /**
     * Advances the ball and rope of every player whose ball is shown.
     */
    static void tick() {
        var client = net.minecraft.class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }
        /* Drop ropes of players that are gone or whose ball is hidden. */
        CHAINS.keySet().removeIf(id ->
                !(client.field_1687.method_8469(id) instanceof class_1657 gone)
                        || AbsorbClient.body(gone) == null
                        || AbsorbClient.body(gone).ballHidden);

        // Ropes are created for every player with a shown ball, whether or not an anchor was ever
        // recorded.
        for (Map.Entry<Integer, AbsorbClient.Body> entry : AbsorbClient.BODIES.entrySet()) {
            if (!(client.field_1687.method_8469(entry.getKey()) instanceof class_1657 player)
                    || entry.getValue().ballHidden) {
                continue;
            }
            Rope rope = CHAINS.computeIfAbsent(player.method_5628(), id -> new Rope());
            AbsorbClient.Body body = entry.getValue();
            float scale = Absorb.scale(player);

            // Tick accepts an anchor up to two render frames old, looser than render's one frame,
            // because the counter only advances in render. Otherwise the fallback is taken at the
            // tick-end pose (tickDelta 1).
            class_243 anchor = rope.anchor != null && frame - rope.anchorFrame < 3
                    ? rope.anchor : fallback(player, 1f);
            double reach = 2.4 * scale;

            if (!rope.ready) {
                class_243 rest = Moves.rest(player.method_19538(), player.field_6283, scale);
                /* Start the ball on the ground at its rest spot, or straight below the anchor if there is none. */
                double floor = floor(rest, BALL * scale);
                // floor returns -1e9 when the block below has no collision shape, so anything
                // above -1e8 means a floor was found.
                class_243 start = floor > -1e8
                        ? new class_243(rest.field_1352, floor, rest.field_1350)
                        : anchor.method_1031(0, -reach * 0.9, 0);
                for (int i = 0; i <= LINKS; i++) {
                    rope.pos[i] = anchor.method_35590(start, i / (double) LINKS);
                    rope.prev[i] = rope.pos[i];
                }
                rope.ball = start;
                rope.ballPrev = start;
                rope.ready = true;
            }

            rope.ballPrev = rope.ball;
            // Moves are evaluated at the tick-end pose (tickDelta 1).
            class_243 driven = scripted(player, body, 1, anchor);
            if (driven != null) {
                rope.ball = driven;
            } else {
                /* Free ball: damped velocity, capped at 0.9 per tick, plus gravity. */
                class_243 stride = rope.ball.method_1020(rope.prev[LINKS]).method_1021(0.94);
                if (stride.method_1033() > 0.9) {
                    stride = stride.method_1029().method_1021(0.9);
                }
                class_243 next = rope.ball.method_1019(stride).method_1031(0, -0.06, 0);

                /* Far beyond reach the ball and rope are reset; just beyond reach the ball is pulled back. */
                class_243 offset = next.method_1020(anchor);
                // Beyond twice reach (4.8 at scale 1), the rope is rebuilt straight from the
                // anchor to the new spot. Between reach and twice reach, the ball is set onto the
                // reach sphere along its offset.
                if (offset.method_1033() > reach * 2.0) {
                    class_243 rest = Moves.rest(player.method_19538(), player.field_6283, scale);
                    double floor = floor(rest, BALL * scale);
                    next = floor > -1e8
                            ? new class_243(rest.field_1352, floor, rest.field_1350)
                            : anchor.method_1031(0, -reach * 0.9, 0);
                    rope.ball = next;
                    for (int i = 0; i <= LINKS; i++) {
                        rope.pos[i] = anchor.method_35590(next, i / (double) LINKS);
                        rope.prev[i] = rope.pos[i];
                    }
                } else if (offset.method_1033() > reach) {
                    next = anchor.method_1019(offset.method_1029().method_1021(reach));
                }
                double floor = floor(next, BALL * scale);
                if (next.field_1351 < floor) {
                    /* Shallow penetration: lift onto the floor with damped horizontal motion.
                     * Deeper: stay in place, or move toward the anchor if already stuck inside a block. */
                    if (floor - next.field_1351 < LIFT + BALL * scale) {
                        class_243 up = new class_243(next.field_1352, floor, next.field_1350)
                                .method_1020(rope.ball);
                        next = rope.ball.method_1031(up.field_1352 * 0.75, up.field_1351,
                                up.field_1350 * 0.75);
                    } else {
                        // Deeper than that, the ball keeps last tick's spot. If that spot is
                        // itself inside a block, it moves 35% of the way to the anchor each tick
                        // until free.
                        next = inside(rope.ball) ? rope.ball.method_35590(anchor, 0.35) : rope.ball;
                    }
                }
                class_243 tether = next.method_1020(anchor);
                // The floor step can push the ball past reach again. It is pulled back only beyond
                // 1.1 times reach, and then to exactly reach.
                if (tether.method_1033() > reach * 1.1) {
                    next = anchor.method_1019(tether.method_1029().method_1021(reach));
                }
                // prev[LINKS] doubles as the free ball's previous position. simulate never writes
                // prev at the ends, so next tick's velocity is ball minus this value. After a far
                // reset both hold the new spot, so the ball starts at rest.
                rope.prev[LINKS] = rope.ball;
                rope.ball = next;
            }

            /* Roll the ball around the axis perpendicular to its motion and the vertical;
             * vertical motion gives a zero axis, which falls back to X. */
            class_243 step = rope.ball.method_1020(rope.ballPrev);
            rope.spinPrev = rope.spin;
            // Steps shorter than about 0.003 (squared length 1e-5) leave spin and axis unchanged.
            if (step.method_1027() > 1.0E-5) {
                rope.spinAxis = step.method_1036(new class_243(0, 1, 0)).method_1029();
                if (!(rope.spinAxis.method_1027() > 0.5)) {
                    rope.spinAxis = new class_243(1, 0, 0);
                }
                // Rolling without slip: distance over radius gives radians, and times 57.3 gives
                // degrees. At scale 1, a 0.34 step adds about 57 degrees.
                rope.spin += (float) (step.method_1033() / (BALL * scale)) * 57.3F;
            }

            /* Rope length follows the ball distance, capped for a free ball. */
            double rest = Math.max(reach, anchor.method_1022(rope.ball) * 1.01);
            simulate(rope, anchor, rope.ball, driven != null ? rest : Math.min(reach * 1.12, rest));
        }
    }

    /**
     * Ball position driven by the current move, or null when no move drives it.
     */
    static class_243 scripted(class_1657 player, AbsorbClient.Body body, float tickDelta, class_243 anchor) {
        float age = AbsorbClient.moveAge(player, body, tickDelta);
        // A negative age means no move is running.
        if (age < 0) {
            return null;
        }
        float scale = Absorb.scale(player);
        class_243 eye = player.method_30950(tickDelta);
        return switch (body.move) {
            case 1 -> Moves.slam(eye, body.moveYaw, body.point, age, scale);
            case 3 -> {
                class_243 pinAt = null;
                // The hook pins onto its target only in mode 1 with a target id that resolves to
                // an entity. pinAt is raised by half of that entity's method_17682.
                if (body.mode == 1 && body.target >= 0
                        && player.method_37908().method_8469(body.target) != null) {
                    class_1297 target = player.method_37908().method_8469(body.target);
                    pinAt = target.method_30950(tickDelta).method_1031(0, target.method_17682() * 0.5, 0);
                }
                yield Moves.hook(anchor, body.point, body.mode, age, pinAt);
            }
            case 2 -> Moves.whirl(eye, body.moveYaw, age, scale);
            default -> null;
        };
    }

    /**
     * Whether the point lies inside the collision shape of its block.
     */
    static boolean inside(class_243 point) {
        net.minecraft.class_638 world = net.minecraft.class_310.method_1551().field_1687;
        net.minecraft.class_2338 pos = net.minecraft.class_2338.method_49638(point);
        net.minecraft.class_265 shape = world.method_8320(pos).method_26220(world, pos);
        // An empty shape has no boxes to test.
        if (shape.method_1110()) {
            return false;
        }
        for (net.minecraft.class_238 box : shape.method_1090()) {
            // Shape boxes are block-local and are moved to the block's position before the test.
            if (box.method_996(pos).method_1006(point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Top of the collision shape of the block margin below the point, plus margin; -1e9 when that block has none.
     */
    static double floor(class_243 pos, double margin) {
        net.minecraft.class_638 world = net.minecraft.class_310.method_1551().field_1687;
        // The block is looked up margin below the point, so a point sitting margin above a surface
        // still finds the block under it. The result is the shape's top plus margin: a full block
        // at y 64 with margin 0.34 gives 65.34.
        net.minecraft.class_2338 blockPos = net.minecraft.class_2338.method_49637(pos.field_1352, pos.field_1351 - margin, pos.field_1350);
        net.minecraft.class_265 shape = world.method_8320(blockPos).method_26220(world, blockPos);
        return shape.method_1110() ? -1_000_000_000 : blockPos.method_10264() + shape.method_1105(net.minecraft.class_2350.class_2351.field_11052) + margin;
    }

    /**
     * Verlet rope between start and end: integration with gravity, six passes of length
     * constraints and floor collision, then a cap on each segment's stretch.
     */
    static void simulate(Rope rope, class_243 start, class_243 end, double total) {
        double segment = total / LINKS;
        // Only inner points are integrated, keeping 90% of their velocity and dropping 0.035 per
        // call. Both ends are pinned right after.
        for (int i = 1; i < LINKS; i++) {
            class_243 velocity = rope.pos[i].method_1020(rope.prev[i]).method_1021(0.9);
            rope.prev[i] = rope.pos[i];
            rope.pos[i] = rope.pos[i].method_1019(velocity).method_1031(0, -0.035, 0);
        }
        rope.pos[0] = start;
        rope.pos[LINKS] = end;
        for (int iteration = 0; iteration < 6; iteration++) {
            for (int i = 0; i < LINKS; i++) {
                class_243 delta = rope.pos[i + 1].method_1020(rope.pos[i]);
                double length = delta.method_1033();
                // Coincident points have no direction; skipping them avoids dividing by zero.
                if (length < 1.0E-6) {
                    continue;
                }
                // Each point of a segment takes half the length error. Pinned ends never move, so
                // their neighbour gets only its half, and segments next to the ends converge more
                // slowly.
                class_243 correction = delta.method_1021((length - segment) / length * 0.5);
                if (i != 0) {
                    rope.pos[i] = rope.pos[i].method_1019(correction);
                }
                if (i + 1 != LINKS) {
                    rope.pos[i + 1] = rope.pos[i + 1].method_1020(correction);
                }
            }
            for (int i = 1; i < LINKS; i++) {
                double floor = floor(rope.pos[i], 0.04);
                if (rope.pos[i].field_1351 < floor) {
                    if (floor - rope.pos[i].field_1351 < LIFT) {
                        rope.pos[i] = new class_243(rope.pos[i].field_1352, floor, rope.pos[i].field_1350);
                    } else if (!inside(rope.prev[i])) {
                        rope.pos[i] = rope.prev[i];
                    }
                }
            }
            // Collision may have moved the ends, and the next constraint pass needs them on the
            // anchor and the ball again.
            rope.pos[0] = start;
            rope.pos[LINKS] = end;
        }
        /* No inner segment may stretch past 1.35 times its rest length. */
        double tense = segment * 1.35;
        for (int i = 1; i < LINKS; i++) {
            class_243 seg = rope.pos[i].method_1020(rope.pos[i - 1]);
            if (seg.method_1033() > tense) {
                rope.pos[i] = rope.pos[i - 1].method_1019(seg.method_1029().method_1021(tense));
            }
        }
    }

    /**
     * Draws the chain links and the ball of every visible rope.
     */
    static void render(class_4587 matrices, class_243 cameraPos, float tickDelta) {
        var client = net.minecraft.class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }
        frame++;
        var vertices = client.method_22940().method_23000();
        var buffer = vertices.getBuffer(class_1921.method_23578(class_1059.field_5275));

        for (var entry : CHAINS.entrySet()) {
            if (!(client.field_1687.method_8469(entry.getKey()) instanceof class_1657 player)) {
                continue;
            }
            AbsorbClient.Body body = AbsorbClient.body(player);
            Rope rope = entry.getValue();
            if (body == null || body.ballHidden || !rope.ready
                    || player.method_5767() || AbsorbClient.hidden(player, body)) {
                continue;
            }

            boolean firstPerson = player == client.field_1724
                    && client.field_1690.method_31044() == class_5498.field_26664;
            /* Use the anchor only if it was recorded this or the previous frame. */
            class_243 anchor = rope.anchor != null && frame - rope.anchorFrame <= 1
                    ? rope.anchor : fallback(player, tickDelta);
            float scale = body.scale(player.method_37908().method_8510(), tickDelta);

            class_243 driven = scripted(player, body, tickDelta, anchor);
            // A driven ball is evaluated at this frame's tickDelta; a free ball is interpolated
            // between its last two tick positions.
            class_243 ball = driven != null ? driven : rope.ballPrev.method_35590(rope.ball, tickDelta);

            net.minecraft.class_2680 state = body.matter.solid()
                    ? body.state : net.minecraft.class_2246.field_10085.method_9564();
            net.minecraft.class_1058 sprite = MatterLayer.sprite(state);
            int argb = body.matter.solid() ? MatterLayer.tint(state, (class_742) player) : 0xFFFFFF;
            float solidity = body.matter.solid() ? 1f : 0.4f;
            // Channels are unpacked from 0xRRGGBB and scaled by solidity. White non-solid matter
            // gives 0.4 for each.
            float tr = ((argb >> 16) & 0xFF) / 255f * solidity;
            float tg = ((argb >> 8) & 0xFF) / 255f * solidity;
            float tb = (argb & 0xFF) / 255f * solidity;
            /* Glowing matter is drawn at full brightness. */
            int light = body.matter.glowing()
                    ? 15728880
                    : net.minecraft.class_761.method_23794(client.field_1687,
                    net.minecraft.class_2338.method_49638(ball));

            // Tick laid the rope from the anchor it saw then. This offset to the current anchor is
            // added in full at the anchor and fades linearly to zero at the ball, half at link 6.
            class_243 reach = anchor.method_1020(rope.pos[0]);
            class_243 last = anchor;
            for (int i = 1; i <= LINKS; i++) {
                /* Shift the rope onto the current anchor, fading out toward the ball; the last link ends at the ball surface. */
                float taper = 1f - i / (float) LINKS;
                // The last link ends 0.9 radius from the ball centre, toward the shifted previous
                // point, so its end sinks slightly into the ball.
                class_243 point = i == LINKS
                        ? ball.method_1019(ball.method_1020(rope.pos[LINKS - 1]
                        .method_1019(reach.method_1021(taper))).method_1029().method_1021(-BALL * scale * 0.9))
                        : rope.pos[i].method_1019(reach.method_1021(taper));

                /* In first person, skip links right at the camera. */
                if (firstPerson && point.method_1025(cameraPos) < 0.09) {
                    last = point;
                    continue;
                }
                link(matrices, buffer, last, point, cameraPos, i, sprite,
                        tr * 0.82f, tg * 0.82f, tb * 0.82f, light, scale);
                last = point;
            }
            ball(matrices, buffer, ball, cameraPos, rope, tickDelta, sprite,
                    tr, tg, tb, light, scale, body.matter);
        }

        // Flushes the layer so links and balls are drawn by the end of this call.
        vertices.method_22994(class_1921.method_23578(class_1059.field_5275));
    }

    /**
     * One chain link from box pieces along the segment; every other link is turned by 90 degrees.
     */
    static void link(class_4587 stack, class_4588 buffer, class_243 from, class_243 to,
                     class_243 camera, int index, net.minecraft.class_1058 sprite,
                     float r, float g, float b, int light, float scale) {
        class_243 direction = to.method_1020(from);
        double length = direction.method_1033();
        if (length < 1.0E-4) {
            return;
        }
        stack.method_22903();
        stack.method_22904(from.field_1352 - camera.field_1352,
                from.field_1351 - camera.field_1351,
                from.field_1350 - camera.field_1350);
        stack.method_22907(new org.joml.Quaternionf().rotationTo(
                new org.joml.Vector3f(0, 1, 0),
                new org.joml.Vector3f((float) direction.field_1352, (float) direction.field_1351,
                        (float) direction.field_1350).normalize()));
        // Alternate links are turned 90 degrees about their own axis so neighbours cross each
        // other.
        stack.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(index % 2 == 0 ? 0f : 90f));

        // thin is half a bar's thickness and wide is half the link's width. At scale 1, a link is
        // 0.17 wide with bars 0.056 thick.
        float thin = 0.028F * scale;
        float wide = 0.085F * scale;
        float len = (float) length;
        /* Links extend slightly past both ends so they overlap. */
        Cubes.box(stack.method_23760(), buffer, -wide, -0.02F * scale, -thin, -wide + 2 * thin, len + 0.02F * scale, thin,
                sprite, 2, 2, 3, r, g, b, 1f, light);
        Cubes.box(stack.method_23760(), buffer, wide - 2 * thin, -0.02F * scale, -thin, wide, len + 0.02F * scale, thin,
                sprite, 6, 2, 3, r, g, b, 1f, light);
        Cubes.box(stack.method_23760(), buffer, -wide, -0.02F * scale, -thin, wide, -0.02F * scale + 2 * thin, thin,
                sprite, 9, 9, 3, r * 0.9f, g * 0.9f, b * 0.9f, 1f, light);
        Cubes.box(stack.method_23760(), buffer, -wide, len + 0.02F * scale - 2 * thin, -thin, wide, len + 0.02F * scale, thin,
                sprite, 4, 11, 3, r * 0.9f, g * 0.9f, b * 0.9f, 1f, light);
        stack.method_22909();
    }

    /**
     * The ball from boxes: a core, three crossing slabs, a seam band and a top nub, with crystal
     * spikes for gem, ice, glass and obsidian; rotated by the interpolated spin.
     */
    static void ball(class_4587 matrices, class_4588 buffer, class_243 pos,
                     class_243 camera, Rope rope, float tickDelta, net.minecraft.class_1058 sprite,
                     float tr, float tg, float tb, int light, float scale, Matter matter) {
        float radius = BALL * scale;
        matrices.method_22903();
        matrices.method_22904(pos.field_1352 - camera.field_1352,
                pos.field_1351 - camera.field_1351,
                pos.field_1350 - camera.field_1350);
        // spin is kept in degrees and converted to radians here.
        matrices.method_22907(new org.joml.Quaternionf().rotationAxis(
                net.minecraft.class_3532.method_16439(tickDelta, rope.spinPrev, rope.spin) * (float) (Math.PI / 180),
                new org.joml.Vector3f((float) rope.spinAxis.field_1352, (float) rope.spinAxis.field_1351,
                        (float) rope.spinAxis.field_1350)));

        float edge = radius;
        float core = radius * 0.78F;
        float hard = radius * 0.5F;

        Cubes.box(matrices.method_23760(), buffer, -core, -core, -core, core, core, core,
                sprite, 0, 0, 16, tr, tg, tb, 1f, light);
        Cubes.box(matrices.method_23760(), buffer, -edge, -hard, -hard, edge, hard, hard,
                sprite, 4, 4, 8, tr * 0.97f, tg * 0.97f, tb * 0.97f, 1f, light);
        Cubes.box(matrices.method_23760(), buffer, -hard, -edge, -hard, hard, edge, hard,
                sprite, 4, 4, 8, tr * 0.94f, tg * 0.94f, tb * 0.94f, 1f, light);
        Cubes.box(matrices.method_23760(), buffer, -hard, -hard, -edge, hard, hard, edge,
                sprite, 4, 4, 8, tr * 0.97f, tg * 0.97f, tb * 0.97f, 1f, light);
        float seam = radius * 0.1F;
        float over = core * 1.04F;
        Cubes.box(matrices.method_23760(), buffer, -over, -seam, -over, over, seam, over,
                sprite, 5, 7, 4, tr * 0.62f, tg * 0.62f, tb * 0.62f, 1f, light);

        float nub = radius * 0.12F;
        Cubes.box(matrices.method_23760(), buffer, -nub * 1.6F, edge - nub * 0.4F, -nub * 0.6F,
                nub * 1.6F, edge + nub * 2.2F, nub * 0.6F, sprite, 9, 2, 3,
                tr * 0.75f, tg * 0.75f, tb * 0.75f, 1f, light);

        // Five spikes are spread 72 degrees apart around one axis, tilted from 55 to 91 degrees in
        // steps of 9.
        if (matter == Matter.GEM || matter == Matter.ICE || matter == Matter.GLASS || matter == Matter.OBSIDIAN) {
            for (int i = 0; i < 5; i++) {
                matrices.method_22903();
                matrices.method_22907(net.minecraft.class_7833.field_40716
                        .rotationDegrees((i * 72)));
                matrices.method_22907(net.minecraft.class_7833.field_40718
                        .rotationDegrees((55 + i * 9)));
                float spike = radius * 0.16F;
                Cubes.box(matrices.method_23760(), buffer, -spike, edge * 0.7F, -spike,
                        spike, edge * 1.45F, spike, sprite, (i * 3), 4, 4,
                        tr, tg, tb, 1f, light);
                matrices.method_22909();
            }
        }
        matrices.method_22909();
    }
}
