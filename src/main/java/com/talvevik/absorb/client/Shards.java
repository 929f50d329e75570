/*
 * Shatters a player's body into box pieces, simulates them as they tumble and land, then flies
 * them back onto the live body with glowing seams. burst builds the pieces into the shared PIECES
 * list, tick advances and prunes them once per game tick, and render draws them each frame. A
 * piece belongs to one burst, matched by entity id and the body's shatter tick. Pieces fall freely
 * until GATHER ticks, freeze their pose, then spend 25 ticks flying home. place turns a piece's
 * state plus the frame's partial tick into a world position and rotation for both the solid draw
 * and the seam shell.
 */
package com.talvevik.absorb.client;

import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Matter;
import com.talvevik.absorb.Regions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_742;
import net.minecraft.class_761;
import net.minecraft.class_7833;

/**
 * Voxel shards: a body shatters into per-part pieces that tumble and settle,
 * then fly back and reform, with glowing seams drawn around them as they join.
 */
final class Shards {

    /**
     * Shared by burst (adds), tick (moves and removes) and render (reads); pieces of several
     * players can coexist, told apart by Piece.player and Piece.born.
     */
    static final List<Piece> PIECES = new ArrayList<>();

    /** Whole-body flies-in reform window. */
    static final int GATHER = 44;

    private Shards() {}

    static void clear() {
        PIECES.clear();
    }

    /**
     * Body-local -> world: voxel space (pixels, head top at 0, feet at 24),
     * scaled and rotated by the body yaw around the origin.
     */
    static class_243 world(class_243 origin, float yaw, float scale, float x, float y, float z) {
        // With scale 1 and yaw 0, the point (4, 0, 0) maps to origin + (0.25, 1.5, 0), since y
        // counts down from the head top at 24 pixels up; with yaw 90, h is 0 and v is 1, so the
        // same point lands at origin + (0, 1.5, 0.25).
        double h = Math.cos(Math.toRadians(yaw));
        double v = Math.sin(Math.toRadians(yaw));
        double px = x / 16.0 * scale;
        double py = (24.0F - y) / 16.0 * scale;
        double pz = -z / 16.0 * scale;
        return origin.method_1031(h * px - v * pz, py, v * px + h * pz);
    }

    /** The six body boxes {ax, ay, az, minX, minY, minZ, maxX, maxY, maxZ, subX, subY, subZ} in body-local units. */
    static float[][] parts(boolean slim) {
        float aw = slim ? 3.0F : 4.0F;
        float ay = slim ? 2.5F : 2.0F;
        // Rows are head, torso, right arm, left arm, right leg, left leg in that order. The sub
        // counts give 2*2*2 + 2*3*1 + 4*(1*3*1) = 26 pieces per burst.
        return new float[][]{
                {0, 0, 0, -4, -8, -4, 4, 0, 4, 2, 2, 2},
                {0, 0, 0, -4, 0, -2, 4, 12.6F, 2, 2, 3, 1},
                {-5, ay, 0, slim ? -2 : -3, -2, -2, 1, 10, 2, 1, 3, 1},
                {5, ay, 0, -1, -2, -2, slim ? 2 : 3, 10, 2, 1, 3, 1},
                {-1.9F, 12, 0, -2, 0, -2, 2, 12, 2, 1, 3, 1},
                {1.9F, 12, 0, -2, 0, -2, 2, 12, 2, 1, 3, 1}
        };
    }

    /* ------------------------------------------------------------------ */
    /* Shatter                                                             */
    /* ------------------------------------------------------------------ */

    /** Shatter a dying body: pieces per part, flung outward with a tumble. */
    static void burst(class_1657 p, AbsorbClient.Body body) {
        // Clearing this player's earlier pieces first keeps a re-shatter from doubling them up.
        PIECES.removeIf(piece -> piece.player == p.method_5628());
        boolean slim = p instanceof class_742 cap && "slim".equals(cap.method_3121());
        float scale = body.scale(p.method_37908().method_8510(), 0.0F);
        float yaw = p.field_6283;
        class_5819 r = AbsorbFx.R;
        class_243 origin = p.method_19538();
        float[][] parts = parts(slim);
        boolean hasSplit = body.half.on;
        for (int pi = 0; pi < 6; pi++) {
            float[] part = parts[pi];
            float inf = 0.55F;
            // Each box grows by 0.55 pixels per side before it is cut, so the pieces come out
            // larger than the model part they replace.
            float fx0 = part[3] - inf;
            float fy0 = part[4] - inf;
            float fz0 = part[5] - inf;
            float fx1 = part[6] + inf;
            float fy1 = part[7] + inf;
            float fz1 = part[8] + inf;
            int subX = (int) part[9];
            int subY = (int) part[10];
            int subZ = (int) part[11];
            // For the head, -4..4 inflated to -4.55..4.55 with two cells gives dX = 4.55, so cell
            // centres fall at -2.275 and 2.275.
            float dX = (fx1 - fx0) / subX;
            float dY = (fy1 - fy0) / subY;
            float dZ = (fz1 - fz0) / subZ;
            for (int ix = 0; ix < subX; ix++) {
                for (int iy = 0; iy < subY; iy++) {
                    for (int iz = 0; iz < subZ; iz++) {
                        float mx = fx0 + dX * (ix + 0.5F);
                        float my = fy0 + dY * (iy + 0.5F);
                        float mz = fz0 + dZ * (iz + 0.5F);
                        // A cell counts as the split half only when the body has its split on,
                        // this part allows it, and the cell's centre lies at local x >= 0.
                        boolean piece = hasSplit && Regions.split(pi) && mx >= 0.0F;
                        Matter mat = AbsorbClient.regionMatter(body, pi, piece);
                        class_2680 vs = AbsorbClient.regionState(body, pi, piece);
                        // FLESH regions fall back to the body's own matter and block state.
                        if (mat == Matter.FLESH) {
                            mat = body.matter;
                            vs = body.state;
                        }
                        // MIMIC and AIR pieces show fixed blocks for their texture; every other
                        // matter shows its region state.
                        class_2680 shown = mat == Matter.MIMIC ? class_2246.field_10107.method_9564()
                                : mat == Matter.AIR ? class_2246.field_10087.method_9564() : vs;
                        int argb = mat == Matter.MIMIC ? body.mimicColor
                                : MatterLayer.tint(vs, (class_742) p);
                        // A random 0.88 to 1.0 brightness multiplier per piece makes neighbouring
                        // pieces visibly different.
                        float shade = 0.88F + r.method_43057() * 0.12F;
                        // Pieces are drawn at 96% of their cell size so thin gaps show between
                        // them.
                        Piece pc = new Piece(p.method_5628(), body.shatterSince, yaw, scale,
                                part[0] + mx, part[1] + my, part[2] + mz,
                                dX * 0.96F, dY * 0.96F, dZ * 0.96F,
                                MatterLayer.sprite(shown),
                                (argb >> 16 & 0xFF) / 255.0F * shade,
                                (argb >> 8 & 0xFF) / 255.0F * shade,
                                (argb & 0xFF) / 255.0F * shade,
                                mat.translucent() ? 0.8F : 1.0F, mat.glowing(), mat.translucent());
                        pc.pos = world(origin, yaw, scale, pc.mx, pc.my, pc.mz);
                        pc.prev = pc.pos;
                        // Subtracting the piece's own y leaves a purely horizontal outward
                        // direction from the body's vertical axis.
                        class_243 dirv = pc.pos.method_1023(origin.field_1352, pc.pos.field_1351, origin.field_1350);
                        // A piece centred on that axis has no outward direction, so a random
                        // horizontal one is used instead.
                        if (dirv.method_1027() < 1.0E-4) {
                            dirv = new class_243(r.method_43059(), 0.0, r.method_43059());
                        }
                        class_243 dn = dirv.method_1029();
                        double hop = 0.1 + r.method_43057() * 0.2;
                        // Pieces whose local y is under 8 get an extra upward kick.
                        double core = pc.my < 8.0F ? 0.08 : 0.0;
                        // Speeds scale with the square root of body scale, so larger bodies fling
                        // pieces farther but less than in proportion.
                        pc.vel = dn.method_1021((0.04 + r.method_43057() * 0.09) * Math.sqrt(scale))
                                .method_1031(r.method_43059() * 0.025, (hop + core) * Math.sqrt(scale),
                                        r.method_43059() * 0.025);
                        // Spin rates are degrees per tick, each uniform in [-25, 25).
                        pc.srx = (r.method_43057() - 0.5F) * 50.0F;
                        pc.sry = (r.method_43057() - 0.5F) * 50.0F;
                        pc.srz = (r.method_43057() - 0.5F) * 50.0F;
                        PIECES.add(pc);
                    }
                }
            }
        }
    }

    /* ------------------------------------------------------------------ */
    /* Simulation                                                          */
    /* ------------------------------------------------------------------ */

    static void tick() {
        class_310 mc = class_310.method_1551();
        // Without a world no body can be resolved, so everything is dropped.
        if (mc.field_1687 == null) {
            PIECES.clear();
            return;
        }
        long now = mc.field_1687.method_8510();
        // Drop pieces when their body is gone, re-shattered, or they are too old.
        PIECES.removeIf(piece -> {
            var e = mc.field_1687.method_8469(piece.player);
            AbsorbClient.Body b = e instanceof class_1657 bp ? AbsorbClient.body(bp) : null;
            // A piece is removed once its entity is gone or is not a player with a body, once the
            // body's shatter tick no longer matches (a new burst), or once it is older than 71
            // ticks, just past the 44 + 25 tick fall and reform.
            return b == null || b.shatterSince != piece.born || now - piece.born > 71L;
        });
        for (Piece pc : PIECES) {
            long age = now - pc.born;
            // Saving the old position lets place interpolate between ticks.
            pc.prev = pc.pos;
            if (age >= GATHER) {
                // Freeze the resting pose once the reform begins.
                if (pc.rest == null) {
                    pc.rest = pc.pos;
                    pc.restX = pc.rx;
                    pc.restY = pc.ry;
                    pc.restZ = pc.rz;
                }
                continue;
            }
            // Rotation advances before the settled check, but settling zeroes the spin rates, so
            // settled pieces stop turning too.
            pc.rx += pc.srx;
            pc.ry += pc.sry;
            pc.rz += pc.srz;
            if (pc.settled) {
                continue;
            }
            // Half the piece's height in world units, used to test and place the piece's bottom
            // rather than its centre.
            float lift = pc.sy / 32.0F * pc.scale;
            class_243 nx = pc.pos.method_1019(pc.vel);
            // Only the single block under the bottom centre of the next position is checked, and
            // only its top face.
            class_2338 bp = class_2338.method_49637(nx.field_1352, nx.field_1351 - lift, nx.field_1350);
            class_265 col = mc.field_1687.method_8320(bp).method_26220(mc.field_1687, bp);
            if (!col.method_1110() && nx.field_1351 - lift
                    < bp.method_10264() + col.method_1105(class_2350.class_2351.field_11052)) {
                double top = bp.method_10264() + col.method_1105(class_2350.class_2351.field_11052) + lift;
                // Falling faster than 0.1 per tick bounces: vertical speed reverses at 30%,
                // horizontal speed and spin halve.
                if (pc.vel.field_1351 < -0.1) {
                    pc.vel = new class_243(pc.vel.field_1352 * 0.5, -pc.vel.field_1351 * 0.3, pc.vel.field_1350 * 0.5);
                    pc.srx *= 0.5F;
                    pc.sry *= 0.5F;
                    pc.srz *= 0.5F;
                } else {
                    // A slow landing settles the piece for good, and later ticks skip its
                    // movement.
                    pc.vel = class_243.field_1353;
                    pc.settled = true;
                    pc.srz = 0.0F;
                    pc.sry = 0.0F;
                    pc.srx = 0.0F;
                    // Tilt snaps to the nearest quarter turn plus a small remainder; rx = 100
                    // becomes 90 + 100 % 7 = 92.
                    pc.rx = Math.round(pc.rx / 90.0F) * 90 + (pc.rx % 7.0F);
                    pc.rz = Math.round(pc.rz / 90.0F) * 90 + (pc.rz % 5.0F);
                }
                pc.pos = new class_243(nx.field_1352, top, nx.field_1350);
            } else {
                pc.pos = nx;
            }
            // Drag of 2% and gravity of 0.045 per tick apply after the collision response.
            pc.vel = pc.vel.method_1021(0.98).method_1031(0.0, -0.045, 0.0);
        }
    }

    static float lerpAngle(float from, float to, float t) {
        // The angle step goes through the helper before being scaled by t, so turning between
        // values like 350 and 10 takes the short way instead of sweeping 340 degrees.
        return from + class_3532.method_15393(to - from) * t;
    }

    /* ------------------------------------------------------------------ */
    /* Rendering                                                           */
    /* ------------------------------------------------------------------ */

    static void render(class_4587 pose, class_243 cam, float partial) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || PIECES.isEmpty()) {
            return;
        }
        long now = mc.field_1687.method_8510();
        var bufferSource = mc.method_22940().method_23000();
        // Opaque pieces go in a first batch that is flushed before translucent ones are drawn over
        // them.
        class_4588 solids = bufferSource.getBuffer(class_1921.method_23578(class_1059.field_5275));
        List<Piece> clears = new ArrayList<>();
        for (Piece pc : PIECES) {
            // Translucent pieces are held back for a second pass.
            if (pc.clear) {
                clears.add(pc);
                continue;
            }
            draw(pose, solids, pc, cam, partial, now, mc);
        }
        bufferSource.method_22994(class_1921.method_23578(class_1059.field_5275));
        if (!clears.isEmpty()) {
            class_4588 trans = bufferSource.getBuffer(class_1921.method_23580(class_1059.field_5275));
            for (Piece pc : clears) {
                draw(pose, trans, pc, cam, partial, now, mc);
            }
            bufferSource.method_22994(class_1921.method_23580(class_1059.field_5275));
        }
        // Seam crack-lines, world-space.
        class_4588 seams = bufferSource.getBuffer(class_1921.method_42600(class_1059.field_5275));
        boolean any = false;
        for (Piece pc : PIECES) {
            // Seam progress runs over the last 28% of the 25-tick reform. At age 65, t = 21/25 =
            // 0.84, giving (0.84 - 0.72) / 0.28 ≈ 0.43; seams show only after age 62.
            float already = class_3532.method_15363((class_3532.method_15363((now - pc.born + partial - GATHER) / 25.0F, 0.0F, 1.0F) - 0.72F) / 0.28F, 0.0F, 1.0F);
            if (already <= 0.0F) {
                continue;
            }
            any = true;
            seam(pose, seams, pc, cam, partial, now, mc, already);
        }
        // The seam batch is flushed only when at least one seam was drawn.
        if (any) {
            bufferSource.method_22994(class_1921.method_42600(class_1059.field_5275));
        }
    }

    /** The piece's home on the live body (world offset at the piece's yaw). */
    static class_243 home(Piece pc, class_1657 p, float partial) {
        // It uses the yaw stored at the burst, not the player's current yaw, so pieces rejoin at
        // their original angle around the body.
        return world(p.method_30950(partial), pc.yaw, pc.scale, pc.mx, pc.my, pc.mz);
    }

    /** World position (written to off) + rotation of one piece this frame. */
    static float[] place(Piece pc, float partial, long now, class_310 mc, double[] off) {
        float age = now - pc.born + partial;
        class_243 at;
        float rx;
        float ry;
        float rz;
        // Until tick has frozen a rest pose, the falling path is used even if the partial tick
        // pushes age past GATHER.
        if (age < GATHER || pc.rest == null) {
            // Rotation is projected forward by one partial tick of spin.
            at = pc.prev.method_35590(pc.pos, partial);
            rx = pc.rx + pc.srx * partial;
            ry = pc.ry + pc.sry * partial;
            rz = pc.rz + pc.srz * partial;
            // A jiggle that ramps in shortly before the reform starts.
            float alive = class_3532.method_15363((age - 32.0F) / 12.0F, 0.0F, 1.0F);
            if (alive > 0.0F) {
                float jx = class_3532.method_15374(age * 2.7F + pc.mx * 3.0F + pc.my) * 4.0F * alive;
                rx += jx;
                rz -= jx * 0.7F;
                at = at.method_1031(0.0, Math.abs(class_3532.method_15374(age * 1.9F + pc.mz * 5.0F)) * 0.025 * alive, 0.0);
            }
        } else {
            // Two-phase reform: the piece lifts off its resting spot with a slight
            // hover, then follows a curve from there back to its home on the body.
            var e = mc.field_1687.method_8469(pc.player);
            // If the player is no longer loaded, the piece flies back toward its own resting spot.
            class_243 homeW = e instanceof class_1657 ph ? home(pc, ph, partial) : pc.rest;
            // t runs from 0 to 1 over the 25 ticks after GATHER; the first 28% is the lift and the
            // rest is the flight.
            float t = class_3532.method_15363((age - GATHER) / 25.0F, 0.0F, 1.0F);
            float jt = Absorb.ease(t / 0.28F);
            double hover = class_3532.method_15374(age * 0.8F + pc.mx) * 0.03 * jt;
            // The lift raises the piece by up to 0.45 times the body scale, plus a small hover.
            class_243 stack = pc.rest.method_1031(0.0, jt * 0.45 * pc.scale + hover, 0.0);
            float jl = Absorb.ease((t - 0.28F) / 0.72F);
            // A smoothstep over the eased value further softens the start and end of the flight.
            jl = jl * jl * (3.0F - 2.0F * jl);
            // The curve's control point is the halfway point raised by 0.55 times the body scale,
            // so pieces arc up rather than slide straight home.
            class_243 mid = stack.method_35590(homeW, 0.5).method_1031(0.0, 0.55 * pc.scale, 0.0);
            // Quadratic Bezier from stack through mid to homeW: at jl = 0.5 the weights are 0.25,
            // 0.5 and 0.25.
            at = stack.method_1021((1 - jl) * (1 - jl))
                    .method_1019(mid.method_1021(2.0F * jl * (1.0F - jl)))
                    .method_1019(homeW.method_1021(jl * jl));
            // Each tumble angle turns from its frozen value toward zero as the piece nears home.
            rx = lerpAngle(pc.restX, 0.0F, jl);
            ry = lerpAngle(pc.restY, 0.0F, jl);
            rz = lerpAngle(pc.restZ, 0.0F, jl);
            // The extra X wobble needs the lift to have started and fades to nothing when jl
            // reaches 1.
            rx += (1.0F - jl) * jt * class_3532.method_15374(age * 0.9F + pc.my) * 25.0F;
        }
        off[0] = at.field_1352;
        off[1] = at.field_1351;
        off[2] = at.field_1350;
        return new float[]{rx, ry, rz};
    }

    static void draw(class_4587 pose, class_4588 out, Piece pc, class_243 cam, float partial, long now, class_310 mc) {
        double[] at = new double[3];
        float[] rot = place(pc, partial, now, mc, at);
        // Glowing pieces use full-bright light; others sample light at the block holding their
        // centre.
        int light = pc.glow ? 0xF000F0 : class_761.method_23794(mc.field_1687, class_2338.method_49637(at[0], at[1], at[2]));
        pose.method_22903();
        pose.method_22904(at[0] - cam.field_1352, at[1] - cam.field_1351, at[2] - cam.field_1350);
        // The body yaw is applied first, then the tumble around X, Y and Z, so tumbling happens in
        // the body's own frame.
        pose.method_22907(class_7833.field_40716.rotationDegrees(-pc.yaw));
        pose.method_22907(class_7833.field_40714.rotationDegrees(rot[0]));
        pose.method_22907(class_7833.field_40716.rotationDegrees(rot[1]));
        pose.method_22907(class_7833.field_40718.rotationDegrees(rot[2]));
        // Scaling by scale/16 lets the piece be built in pixel units around its centre.
        float s = pc.scale / 16.0F;
        pose.method_22905(s, s, s);
        Cubes.carved(pose.method_23760(), out, -pc.sx / 2, -pc.sy / 2, -pc.sz / 2, pc.sx / 2, pc.sy / 2, pc.sz / 2,
                pc.sprite, pc.mx * 1.3F + pc.my * 0.7F, pc.r, pc.g, pc.b, pc.a, light);
        pose.method_22909();
    }

    /**
     * Seam on a reforming piece: a slightly larger full-bright shell around it
     * whose alpha rises and falls with the given progress.
     */
    static void seam(class_4587 pose, class_4588 out, Piece pc, class_243 cam, float partial, long now, class_310 mc, float progress) {
        double[] at = new double[3];
        float[] rot = place(pc, partial, now, mc, at);
        pose.method_22903();
        pose.method_22904(at[0] - cam.field_1352, at[1] - cam.field_1351, at[2] - cam.field_1350);
        pose.method_22907(class_7833.field_40716.rotationDegrees(-pc.yaw));
        pose.method_22907(class_7833.field_40714.rotationDegrees(rot[0]));
        pose.method_22907(class_7833.field_40716.rotationDegrees(rot[1]));
        pose.method_22907(class_7833.field_40718.rotationDegrees(rot[2]));
        float s = pc.scale / 16.0F;
        pose.method_22905(s, s, s);
        // The shell is 0.35 pixels wider than the piece on every side, so it shows around the
        // piece's edges.
        float grow = 0.35F;
        // Alpha follows sin(progress * pi) * 0.75: 0 at the start and end, peaking at 0.75
        // halfway.
        float alpha = class_3532.method_15374(progress * (float) Math.PI) * 0.75F;
        // The shell colour is fixed and always full-bright, whatever the piece's own tint.
        Cubes.carved(pose.method_23760(), out, -pc.sx / 2 - grow, -pc.sy / 2 - grow, -pc.sz / 2 - grow,
                pc.sx / 2 + grow, pc.sy / 2 + grow, pc.sz / 2 + grow,
                pc.sprite, 2.0F, 1.0F, 0.97F, 0.9F, alpha, 0xF000F0);
        pose.method_22909();
    }

    static final class Piece {
        /**
         * Entity id of the shattered player, used to look the body up again each tick and frame.
         */
        final int player;
        /**
         * The body's shatter tick at burst time; all age maths and the re-shatter check use it.
         */
        final long born;
        final float yaw;
        final float scale;
        /**
         * Piece centre in body-local pixel units, including the part's anchor offset.
         */
        final float mx;
        final float my;
        final float mz;
        /**
         * Piece size in pixels, already shrunk to 96% of its cell.
         */
        final float sx;
        final float sy;
        final float sz;
        final class_1058 sprite;
        final float r;
        final float g;
        final float b;
        final float a;
        final boolean glow;
        final boolean clear;
        /**
         * World positions of the piece's centre at the current and previous tick.
         */
        class_243 pos;
        class_243 prev;
        class_243 vel;
        /** Frozen pivot for the reform flight (null while falling). */
        class_243 rest;
        /**
         * Current tumble in degrees about X, Y and Z.
         */
        float rx;
        float ry;
        float rz;
        /**
         * Spin in degrees per tick, set to zero once settled.
         */
        float srx;
        float sry;
        float srz;
        /**
         * Tumble frozen when the reform begins; the flight turns from these back to zero.
         */
        float restX;
        float restY;
        float restZ;
        /**
         * Set on a slow landing; settled pieces still receive the reform.
         */
        boolean settled;

        Piece(int player, long born, float yaw, float scale, float mx, float my, float mz,
              float sx, float sy, float sz, class_1058 sprite,
              float r, float g, float b, float a, boolean glow, boolean clear) {
            this.player = player;
            this.born = born;
            this.yaw = yaw;
            this.scale = scale;
            this.mx = mx;
            this.my = my;
            this.mz = mz;
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
            this.sprite = sprite;
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
            this.glow = glow;
            this.clear = clear;
        }
    }
}
