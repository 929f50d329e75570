/*
 * Draws absorbed matter as layered, animated geometry on a player model: in third person through
 * method_4199, and in first person through firstPerson. Each shown body part gets its own pose and
 * is scaled to model pixels. region then picks the part's current and previous looks, turns the
 * per-style timing table into fill progress, and calls layer for the shell, backing, reliefs and
 * growing edge, then cracks once the fill is complete. Split parts draw two halves joined by a
 * glowing seam. The right arm adds the weapon and touch charge, and the left arm adds the shackle
 * and chain anchor. Block states map to representative looks and sprites through static caches,
 * which fresh clears whenever the block atlas is rebuilt.
 */
package com.talvevik.absorb.client;

import com.talvevik.LateFx;
import com.talvevik.absorb.Absorb;
import com.talvevik.absorb.Matter;
import com.talvevik.absorb.Regions;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1011;
import net.minecraft.class_1047;
import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2272;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3620;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5545;
import net.minecraft.class_5603;
import net.minecraft.class_5819;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7764;
import net.minecraft.class_777;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

import org.joml.Vector4f;

/**
 * Draws the absorbed matter over the player model: shells that fill each body part, relief
 * forms, cracks as the player loses health, the arm weapon, the touch charge and the shackle.
 */
final class MatterLayer extends class_3887<class_742, class_591<class_742>> {

    // Model part order: head, body, right arm, left arm, right leg, left leg.
    static final int HEAD = 0;
    static final int BODY = 1;
    static final int RIGHT_ARM = 2;
    static final int LEFT_ARM = 3;
    static final int RIGHT_LEG = 4;
    static final int LEFT_LEG = 5;

    // Per style and part: { delay in ticks, fill start height, fill end height, ticks to fill }.
    static final float[][][] STYLES = {
        { {11f, 0f, -8f, 9f}, {6f, 0f, 12.6f, 9f}, {0f, 10f, -2f, 9f}, {11f, -2f, 10f, 9f}, {14f, 0f, 12f, 9f}, {14f, 0f, 12f, 9f} },
        { {5f, 0f, -8f, 7f}, {0f, 0f, 12.6f, 8f}, {3f, -2f, 10f, 7f}, {3f, -2f, 10f, 7f}, {8f, 0f, 12f, 7f}, {8f, 0f, 12f, 7f} },
        { {16f, 0f, -8f, 8f}, {7f, 12.6f, 0f, 9f}, {12f, 10f, -2f, 8f}, {12f, 10f, -2f, 8f}, {0f, 12f, 0f, 9f}, {0f, 12f, 0f, 9f} },
        { {0f, 0f, -8f, 9f}, {0f, 0f, 12.6f, 9f}, {0f, 10f, -2f, 13f}, {0f, 10f, -2f, 13f}, {0f, 0f, 12f, 9f}, {0f, 0f, 12f, 9f} },
        { {6f, 0f, -8f, 8f}, {0f, 0f, 12.6f, 9f}, {3f, -2f, 10f, 8f}, {3f, -2f, 10f, 8f}, {8f, 0f, 12f, 8f}, {8f, 0f, 12f, 8f} },
        { {0f, 0f, -8f, 9f}, {0f, 0f, 12.6f, 9f}, {0f, 10f, -2f, 9f}, {0f, 10f, -2f, 9f}, {0f, 12f, 0f, 10f}, {1f, 12f, 0f, 10f} }
    };

    static final float SHELL = 0.55F; // how far the shell stands off the skin cubes, in model pixels
    /**
     * The crack texture is a grid ten stages wide and four variants tall; cracks addresses it in
     * whole cells, divided by 10 across and by 4 down.
     */
    static final class_2960 CRACKS = new class_2960("talvevik", "textures/absorb/cracks.png");

    /**
     * Chosen at construction; it narrows the arm boxes, moves the weapon grip, shrinks the
     * shackle, and makes reliefs be remapped through Relief.slimX.
     */
    final boolean slim;

    // Layers by the renderer context they were created for.
    static final Map<class_3883<?, ?>, MatterLayer> LAYERS = new HashMap<>();

    /**
     * Set only around firstPerson's region call, in a try/finally; while set, region rounds fill
     * progress to 0 or 1, so no partial fill or growing edge appears.
     */
    boolean snap;

    /**
     * Sprite per block state, filled by rawSprite. Like the other caches below, it is emptied by
     * clearSprites when fresh sees a new atlas.
     */
    static final Map<class_2680, class_1058> SPRITES = new HashMap<>();
    /**
     * Memo of surface(): the state whose sprite and tint stand in for a given block state.
     */
    static final Map<class_2680, class_2680> LOOKS = new HashMap<>();
    /**
     * Matters whose sprites may have holes on purpose; surface never swaps these for a solid
     * palette block, however transparent their sprite is.
     */
    static final Set<Matter> SEE_THROUGH = EnumSet.of(Matter.GLASS, Matter.ICE, Matter.WATER, Matter.AIR,
        Matter.SLIME, Matter.HONEY, Matter.FIRE, Matter.WEB, Matter.PORTAL, Matter.GAMMA, Matter.PLANT,
        Matter.LADDER, Matter.SOUL);
    // Solid blocks that holed sprites are matched against by average color.
    static final class_2248[] PALETTE = {class_2246.field_28681, class_2246.field_10359, class_2246.field_10566,
        class_2246.field_37576, class_2246.field_10102, class_2246.field_10534, class_2246.field_10255,
        class_2246.field_10340, class_2246.field_28888, class_2246.field_23869, class_2246.field_10515,
        class_2246.field_10541, class_2246.field_22115, class_2246.field_22126, class_2246.field_22127,
        class_2246.field_10161, class_2246.field_9975, class_2246.field_10148, class_2246.field_10075,
        class_2246.field_10334, class_2246.field_10218, class_2246.field_37577, class_2246.field_42751,
        class_2246.field_10166, class_2246.field_10491, class_2246.field_10460, class_2246.field_37556,
        class_2246.field_10085, class_2246.field_10205, class_2246.field_27119, class_2246.field_10201,
        class_2246.field_10234, class_2246.field_10441, class_2246.field_27159, class_2246.field_10135,
        class_2246.field_37568, class_2246.field_10240, class_2246.field_10580, class_2246.field_10545,
        class_2246.field_10261, class_2246.field_10342, class_2246.field_41072, class_2246.field_10153,
        class_2246.field_10540, class_2246.field_10415, class_2246.field_10446, class_2246.field_10095,
        class_2246.field_10215, class_2246.field_10294, class_2246.field_10490, class_2246.field_10028,
        class_2246.field_10459, class_2246.field_10423, class_2246.field_10222, class_2246.field_10619,
        class_2246.field_10259, class_2246.field_10514, class_2246.field_10113, class_2246.field_10170,
        class_2246.field_10314, class_2246.field_10146, class_2246.field_10611, class_2246.field_10184,
        class_2246.field_10143, class_2246.field_10014, class_2246.field_10526, class_2246.field_10123,
        class_2246.field_10328, class_2246.field_10626, class_2246.field_10235, class_2246.field_10570};
    /**
     * Memo of average(): packed 0xRRGGBB per state, with 0x808080 when no opaque pixel could be
     * read.
     */
    static final Map<class_2680, Integer> AVERAGES = new HashMap<>();
    /**
     * The block atlas's missing sprite as last seen by fresh; a different instance means the atlas
     * was rebuilt and every sprite-derived cache is stale.
     */
    static class_1058 probe;
    /**
     * Memo of holes(), keyed by sprite instance, so it must be cleared together with SPRITES or
     * stale sprites would keep entries alive.
     */
    static final Map<class_1058, Boolean> HOLES = new HashMap<>();
    /**
     * Memo of tinted(), keyed by block state.
     */
    static final Map<class_2680, Boolean> TINTED = new HashMap<>();

    /**
     * Each new layer registers itself under its renderer context; a second layer built for the
     * same context replaces the first in LAYERS.
     */
    MatterLayer(class_3883<class_742, class_591<class_742>> context, boolean slim) {
        super(context);
        this.slim = slim;
        LAYERS.put(context, this);
    }

    /** Body-part table lookup with the style index clamped to the table. */
    static float[] spread(int style, int part) {
        // Only the style index is clamped: style 9 reads row 5 and style -1 reads row 0. The part
        // index is used as is, so it must be 0 to 5 or the lookup throws.
        return STYLES[class_3532.method_15340(style, 0, STYLES.length - 1)][part];
    }

    /** Fill progress 0..1 of one part at the given time. */
    static float progress(AbsorbClient.Look look, int part, long time, float partial) {
        // spread[0] is the start delay and spread[3] the fill duration, both in ticks; no row in
        // the table has a zero duration, so the division is always defined.
        float[] spread = spread(look.style(), part);
        // Example with style 0 and the right arm {0, 10, -2, 9}: 3 ticks after look.since, with
        // partial 0.5, gives (3.5 - 0) / 9 ≈ 0.39. Before the delay has passed the value is
        // negative and clamps to 0.
        return class_3532.method_15363((time - look.since() + partial - spread[0]) / spread[3], 0F, 1F);
    }

    /** True when a translucent matter covers this part, so the skin beneath must be hidden. */
    static boolean hidesSkin(AbsorbClient.Body body, int part, long time, float partial) {
        // The head never hides skin, whatever covers it, and a missing body hides nothing.
        if (body == null || part == HEAD) return false;
        // Two passes are made only for a split part while the split is showing; the second pass
        // reads the artificial half's look.
        boolean split = Regions.split(part) && AbsorbClient.splitShown(body, time);
        for (int pass = 0; pass < (split ? 2 : 1); pass++) {
            AbsorbClient.Look look = AbsorbClient.look(body, part, pass == 1);
            float full = progress(look, part, time, partial);
            // A translucent matter hides the skin only once its fill is complete, so the skin is
            // still visible beneath a translucent fill that is still growing.
            if (look.matter() != Matter.FLESH && look.matter().translucent() && full >= 1F) return true;
            // While a new fill is still running, a translucent previous matter still covers the
            // whole part, so the skin stays hidden through the change.
            if (full < 1F && look.prevMatter() != Matter.FLESH && look.prevMatter().translucent()) return true;
        }
        return false;
    }

    /** True while a non-flesh matter covers an unsplit part at all. */
    static boolean covers(AbsorbClient.Body body, int part, long time, float partial) {
        // Split parts never count as covered here, even while unsplit, so callers must handle them
        // separately.
        if (body == null || Regions.split(part)) return false;
        AbsorbClient.Look look = AbsorbClient.look(body, part, false);
        if (look.matter() == Matter.FLESH) return false;
        // True as soon as the fill has started, or at progress 0 when the previous matter is not
        // flesh, because region then draws the old matter in full under the new one.
        return progress(look, part, time, partial) > 0F || look.prevMatter() != Matter.FLESH;
    }

    /**
     * Draws one arm's fill, plus the weapon and charge or the shackle, in first person. The model
     * is reposed from scratch because the arm pose left over from the last third-person frame may
     * differ.
     */
    void firstPerson(class_4587 matrices, class_4597 vertices, int light, class_742 player, boolean right) {
        AbsorbClient.Body body = AbsorbClient.body(player);
        if (body == null) return;
        // Three model fields are reset and method_17087 is run with zero limb motion, so the arm
        // pose depends only on the player and not on walk or swing state.
        class_591<class_742> model = method_17165();
        model.field_3447 = 0F;
        model.field_3400 = false;
        model.field_3396 = 0F;
        model.method_17087(player, 0F, 0F, 0F, 0F, 0F);
        class_630 arm = right ? model.field_3401 : model.field_27433;
        arm.field_3654 = 0F; // no swing pitch in first person
        int part = right ? RIGHT_ARM : LEFT_ARM;
        // Fill timing uses world time plus the client's partial tick, the same clock that draw
        // uses.
        long now = player.method_37908().method_8510();
        float partial = class_310.method_1551().method_1488();
        // The push is matched by the pop at the end, so weapon, charge and shackle all draw in the
        // arm's pixel space.
        matrices.method_22903();
        arm.method_22703(matrices);
        // Boxes, reliefs and weapons are authored in model pixels; scaling by 1/16 makes one unit
        // equal one pixel.
        matrices.method_22905(1F / 16F, 1F / 16F, 1F / 16F);
        // The try/finally resets snap even if drawing throws, so later third-person draws still
        // animate.
        snap = true;
        try {
            // First person always draws the whole arm box in pass 0, with no split halves and no
            // seam.
            region(matrices, vertices, light, player, body, part, false, box(part), 0, now, partial);
        } finally {
            snap = false;
        }
        // The weapon and charge belong to the right arm and the shackle to the left, just as draw
        // attaches them.
        if (right) {
            weapon(matrices, vertices, light, player, body, now, partial);
            charge(matrices, vertices, player, body, now, partial);
        } else
            shackle(matrices, vertices, light, player, body);
        matrices.method_22909();
    }

    /** Part box in model pixels (vanilla cube coordinates). */
    float[] box(int part) {
        // Boxes are {minX, minY, minZ, maxX, maxY, maxZ} around the part's pivot. Slim arms are 3
        // wide instead of 4, losing their outer pixel. Any index past the left arm, including both
        // legs, gets the leg box.
        return switch (part) {
            case HEAD -> new float[] {-4F, -8F, -4F, 4F, 0F, 4F};
            case BODY -> new float[] {-4F, 0F, -2F, 4F, 12.6F, 2F};
            case RIGHT_ARM -> slim
                ? new float[] {-2F, -2F, -2F, 1F, 10F, 2F}
                : new float[] {-3F, -2F, -2F, 1F, 10F, 2F};
            case LEFT_ARM -> slim
                ? new float[] {-1F, -2F, -2F, 2F, 10F, 2F}
                : new float[] {-1F, -2F, -2F, 3F, 10F, 2F};
            default -> new float[] {-2F, 0F, -2F, 2F, 12F, 2F};
        };
    }

    /** Left or right half of a box, cut at x = 0. */
    static float[] half(float[] box, boolean second) {
        // Example: the wide right arm {-3..1} splits into -3..0 (second false) and 0..1 (second
        // true). The cut assumes the box straddles x = 0, which every box from box() does.
        return second ? new float[] {0, box[1], box[2], box[3], box[4], box[5]} : new float[] {box[0], box[1], box[2], 0, box[4], box[5]};
    }

    /**
     * Maps part indices to model parts in the same order as the constants; any index above 4
     * returns the left leg's part.
     */
    class_630 part(int part) {
        class_591<class_742> m = method_17165();
        return switch (part) {
            case HEAD -> m.field_3398;
            case BODY -> m.field_3391;
            case RIGHT_ARM -> m.field_3401;
            case LEFT_ARM -> m.field_27433;
            case RIGHT_LEG -> m.field_3392;
            default -> m.field_3397;
        };
    }

    @Override
    public void method_4199(class_4587 matrices, class_4597 vertices, int light, class_742 player,
                            float swing, float speed, float partial, float age, float yaw, float pitch) {
        // Nothing is drawn for a player without absorb data, or when method_5767 reports true.
        if (AbsorbClient.body(player) == null || player.method_5767()) return;
        // Bit mask of parts that are drawn even while their model part is hidden.
        int skinless = AbsorbClient.skinless(player);
        // When drawing is deferred, the part poses captured now are restored for the later pass.
        if (LateFx.active()) {
            // Poses and visibility are copied now, because by the time a deferred pass runs the
            // shared model may have been reposed for another entity.
            class_5603[] poses = new class_5603[6];
            boolean[] shown = new boolean[6];
            for (int i = 0; i < 6; i++) {
                poses[i] = part(i).method_32084();
                shown[i] = part(i).field_3665;
            }
            // The deferred callback swaps in the captured poses, draws, and puts back whatever the
            // model held, in a finally block, so other renders that share the model are not
            // disturbed.
            boolean alternate = LateFx.later(matrices, buffer -> {
                class_5603[] saved = new class_5603[6];
                boolean[] vis = new boolean[6];
                for (int i = 0; i < 6; i++) {
                    saved[i] = part(i).method_32084();
                    vis[i] = part(i).field_3665;
                    part(i).method_32085(poses[i]);
                    part(i).field_3665 = shown[i];
                }
                try {
                    // The deferred pass draws into the client's own vertex consumer provider, not
                    // the one passed to this call.
                    draw(buffer, class_310.method_1551().method_22940().method_23000(), light, player, partial, skinless);
                } finally {
                    for (int i = 0; i < 6; i++) {
                        part(i).method_32085(saved[i]);
                        part(i).field_3665 = vis[i];
                    }
                }
            });
            // LateFx.later returns false when it did not take the draw, and control then falls
            // through to an immediate draw.
            if (alternate) return;
        }
        draw(matrices, vertices, light, player, partial, skinless);
    }

    /**
     * Runs the per-part pipeline: each shown part is pushed into its own pose and scale, its fill
     * is drawn, and arm extras are added before the pop. The chain anchor is computed last, in its
     * own push.
     */
    void draw(class_4587 matrices, class_4597 vertices, int light, class_742 player, float partial, int skinless) {
        AbsorbClient.Body body = AbsorbClient.body(player);
        if (body == null) return;
        // One time value is read here and passed down to every part, so all parts of a frame
        // animate in step.
        long now = player.method_37908().method_8510();
        // The split flag is read once per frame, so either all split parts show halves or none of
        // them does.
        boolean split = AbsorbClient.splitShown(body, now);
        for (int part = 0; part < 6; part++) {
            class_630 limb = part(part);
            // Parts that are hidden and whose skinless bit is clear are skipped entirely, along
            // with their weapon or shackle.
            if (!(limb.field_3665 || (skinless >> part & 1) != 0)) continue;
            matrices.method_22903();
            limb.method_22703(matrices);
            matrices.method_22905(1F / 16F, 1F / 16F, 1F / 16F);
            // Split parts draw each half with its own matter and a seam between them.
            if (split && Regions.split(part)) {
                // Pass 1 is the half with negative x and takes the body's own look; pass 2 is the
                // positive-x half and takes the artificial look. These pass numbers make layer and
                // cracks stop each half at the cut plane.
                region(matrices, vertices, light, player, body, part, false, half(box(part), false), 1, now, partial);
                region(matrices, vertices, light, player, body, part, true, half(box(part), true), 2, now, partial);
                seam(matrices, vertices, player, body, part, now, partial);
            } else
                region(matrices, vertices, light, player, body, part, false, box(part), 0, now, partial);
            // The weapon and charge are drawn in the right arm's pixel space, so they follow its
            // swing.
            if (part == RIGHT_ARM) {
                weapon(matrices, vertices, light, player, body, now, partial);
                charge(matrices, vertices, player, body, now, partial);
            }
            if (part == LEFT_ARM)
                shackle(matrices, vertices, light, player, body);
            matrices.method_22909();
        }
        // Runs after the loop, in its own pose push, because the chain anchor needs the left wrist
        // even when the left arm's fill drew nothing.
        anchor(matrices, player, partial);
    }

    // ----- per-part fill ----------------------------------------------------------------

    void region(class_4587 matrices, class_4597 vertices, int light, class_742 player,
                AbsorbClient.Body body, int part, boolean artificial, float[] box, int pass, long now, float partial) {
        // Chooses between the current fill, the old matter fading out and cracks, using
        // look.prevMatter and progress. Overlapping layers are drawn old matter first, so the new
        // one lies over it.
        AbsorbClient.Look look = AbsorbClient.look(body, part, artificial);
        float progress = progress(look, part, now, partial);
        // Example: in first person, progress 0.3 becomes 1 and 0 stays 0, so a part either shows
        // the full new matter or none of it.
        if (snap) progress = progress > 0 ? 1F : 0F; // first person shows fills without transition
        float[] spread = spread(look.style(), part);
        // low and high are the fill's start and end heights in pixels; the fill can run downward,
        // as with the head's 0 to -8.
        float low = spread[1], high = spread[2];
        // Returning to flesh runs the old matter backwards: at progress 0.25 the old layer covers
        // 0.75 of its range and shows a boundary band, and at 1 nothing is drawn.
        if (look.matter() == Matter.FLESH) {
            if (look.prevMatter() != Matter.FLESH && progress < 1F)
                layer(matrices, vertices, light, player, look.prevState(), look.prevMatter(), body.mimicColor, part, box, low, high, 1F - progress, now, partial, true, pass);
            return;
        }
        // During a change the previous matter stays fully drawn underneath until the new fill
        // completes, so no skin shows through the gap.
        if (progress < 1F && look.prevMatter() != Matter.FLESH)
            layer(matrices, vertices, light, player, look.prevState(), look.prevMatter(), body.mimicColor, part, box, low, high, 1F, now, partial, false, pass);
        // The new matter shows a boundary band only while its fill is incomplete.
        if (progress > 0F)
            layer(matrices, vertices, light, player, look.state(), look.matter(), body.mimicColor, part, box, low, high, progress, now, partial, progress < 1F, pass);
        // Cracks appear only once the fill is complete, so they never cut across a fill that is
        // still growing.
        if (progress >= 1F)
            cracks(matrices, vertices, light, player, look.matter(), box, part, pass);
    }

    void layer(class_4587 matrices, class_4597 vertices, int light, class_742 player,
               class_2680 state, Matter matter, int tint, int part, float[] box, float low, float high,
               float progress, long now, float partial, boolean boundary, int pass) {
        // Example: body style 0 (low 0, high 12.6) at progress 0.5 gives 0 to 6.3; the head (0 to
        // -8) at 0.25 gives -2 to 0. min and max keep from at or below to, whichever way the fill
        // runs.
        float from = Math.min(low, low + (high - low) * progress);
        float to = Math.max(low, low + (high - low) * progress);
        boolean full = progress >= 1F;
        // Water's shell breathes in and out.
        float inflate = SHELL + (matter == Matter.WATER ? 0.25F * class_3532.method_15374((now + partial) * 0.2F + part) : 0F);
        // Halves stop just short of the cut plane instead of inflating across it.
        float inLow = pass == 2 ? -0.02F : inflate, inHigh = pass == 1 ? -0.02F : inflate;
        // Mimic and air do not use their own state's sprite; each borrows the sprite of a fixed
        // block.
        class_1058 sprite = sprite((matter == Matter.MIMIC ? class_2246.field_10107.method_9564() : matter == Matter.AIR ? class_2246.field_10087.method_9564() : state));
        // Mimic takes the body's stored mimic color, while every other matter takes its block's
        // tint as resolved at the player's position.
        int color = matter == Matter.MIMIC ? tint : MatterLayer.tint(state, player);
        // Channels are unpacked from 0xRRGGBB into 0..1 for the vertex color.
        float red = (color >> 16 & 255) / 255F, green = (color >> 8 & 255) / 255F, blue = (color & 255) / 255F;
        // Translucent matters get fixed alphas, and air, portal and gamma shimmer by adding an
        // oscillating term per part on top of their base value.
        float alpha = switch (matter) {
            case WATER -> 0.72F;
            case GLASS -> 0.62F;
            case ICE -> 0.82F;
            case MIMIC -> 0.38F;
            case AIR -> 0.30F + 0.06F * class_3532.method_15374((now + partial) * 0.3F + part);
            case SLIME -> 0.70F;
            case HONEY -> 0.78F;
            case FIRE -> 0.90F;
            case PORTAL -> 0.78F + 0.10F * class_3532.method_15374((now + partial) * 0.15F + part);
            case GAMMA -> 0.72F + 0.14F * class_3532.method_15374((now + partial) * 0.3F + part);
            default -> 1.0F;
        };
        // Gamma's head layer is fainter.
        if (matter == Matter.GAMMA && part == HEAD) alpha *= 0.55F;
        // Glowing matters draw at full brightness.
        int lightLevel = matter.glowing() ? 0xF000F0 : light;
        // Mimic's alpha is replaced by its own oscillation around 0.38 to 0.54, and it is always
        // drawn at full light, whether or not it is glowing.
        if (matter == Matter.MIMIC) {
            alpha = 0.38F + 0.16F * class_3532.method_15374((now + partial) * 0.25F + part);
            lightLevel = 0xF000F0;
        }
        // Mimic, fire, portal and gamma use the same render type as the glow bands; other
        // translucent matters use a translucent type and the rest a solid one, all on the block
        // atlas.
        class_4588 buffer = vertices.getBuffer(matter == Matter.MIMIC || matter == Matter.FIRE || matter == Matter.PORTAL || matter == Matter.GAMMA
            ? class_1921.method_42600(class_1059.field_5275)
            : (matter.translucent() ? class_1921.method_23580(class_1059.field_5275) : class_1921.method_23578(class_1059.field_5275)));
        // The fill's full span, used to tell whether an end of the current slab lies on the part's
        // outer edge.
        float rangeLow = Math.min(low, high), rangeHigh = Math.max(low, high);
        // Backing color drawn behind see-through or holed sprites.
        float[] hole = switch (matter) {
            case GLASS -> new float[] {0.82F, 0.93F, 1.00F, 0.38F};
            case AIR -> new float[] {0.92F, 0.96F, 1.00F, 0.20F};
            case WATER -> new float[] {0.16F, 0.42F, 0.95F, 0.58F};
            case SLIME -> new float[] {0.42F, 0.82F, 0.32F, 0.50F};
            case HONEY -> new float[] {0.98F, 0.66F, 0.14F, 0.55F};
            case FIRE -> new float[] {1.00F, 0.45F, 0.08F, 0.50F};
            case PORTAL -> new float[] {0.42F, 0.12F, 0.85F, 0.50F};
            case GAMMA -> part == HEAD ? null : new float[] {0.25F, 0.90F, 0.22F, 0.45F};
            case PLANT -> new float[] {0.20F, 0.40F, 0.13F, 1.00F};
            case WEB -> new float[] {0.95F, 0.95F, 0.95F, 0.22F};
            default -> null;
        };
        // A sprite with many transparent pixels gets a dark backing in the matter's color.
        if (hole == null && holes(sprite)) {
            float[] shade = FxPlayer.rgb(FxPlayer.color(state, matter, player.method_19538()));
            hole = new float[] {shade[0] * red * 0.62F, shade[1] * green * 0.62F, shade[2] * blue * 0.62F, 1F};
        }
        // The backing uses the air block's sprite as its texture, with the backing RGBA from
        // above, and it takes the part index as its varying value.
        if (hole != null) {
            class_1058 air = sprite(class_2246.field_10087.method_9564());
            // The backing sits just inside the shell.
            float deep = inflate - 0.08F;
            // The backing is extended past the slab's ends only at the part's outer edges.
            // Example: a body fill at 0 to 6.3 is extended below 0 but ends flush at 6.3, so it
            // never covers the unfilled part.
            Cubes.carved(matrices.method_23760(), buffer,
                box[0] - (pass == 2 ? -0.02F : deep), from <= rangeLow + 0.001F ? from - deep : from, box[2] - deep,
                box[3] + (pass == 1 ? -0.02F : deep), to >= rangeHigh - 0.001F ? to + deep : to, box[5] + deep,
                air, part, hole[0], hole[1], hole[2], hole[3], light);
        }
        // The main shell uses the same end rule as the backing, with the full inflate. The value
        // part * 3.1 + pass * 1.7 passed to Cubes.carved differs per part and per half.
        Cubes.carved(matrices.method_23760(), buffer,
            box[0] - inLow, from <= rangeLow + 0.001F ? from - inflate : from, box[2] - inflate,
            box[3] + inHigh, to >= rangeHigh - 0.001F ? to + inflate : to, box[5] + inflate,
            sprite, part * 3.1F + pass * 1.7F, red, green, blue, alpha, lightLevel);
        // Solid matters on the head show the skin's face, tinted, on the front of the shell.
        if ((full || progress > 0.55F) && !matter.translucent() && part == HEAD)
            face(matrices, vertices, player, state, matter, inflate, full ? 1F : (progress - 0.55F) / 0.45F, lightLevel, box);
        // Relief forms rise as the fill passes their height, clipped to this half.
        float minX = pass == 2 ? 0F : -99F, maxX = pass == 1 ? 0F : 99F;
        for (Relief r : Relief.of(matter)) {
            if (r.part != part) continue;
            // Each relief starts rising once the fill front reaches its height and grows over 0.3
            // of progress. Example: centerY 6 on the body (0 to 12.6) sits at 0.476, so progress
            // 0.6 gives (0.6 - 0.476) / 0.3 ≈ 0.41 before Absorb.ease.
            float rose = Absorb.ease((progress - class_3532.method_15363((r.centerY - low) / (high - low), 0F, 1F)) / 0.30F);
            if (rose <= 0F) continue;
            // Slim remapping applies only on arms, and the left arm mirrors reliefs that were
            // authored for the right side.
            r.draw(matrices, vertices, this, state, matter, sprite, red, green, blue, alpha, light, rose, now + partial, slim && (part == RIGHT_ARM || part == LEFT_ARM), part == LEFT_ARM, minX, maxX);
        }
        // The unfinished edge: a thin bright band where the growing front is.
        if (boundary && progress > 0F && progress < 1F) {
            float edge = low + (high - low) * progress, glow = 0.45F;
            class_4588 fade = vertices.getBuffer(class_1921.method_42600(class_1059.field_5275));
            float bulge = inflate + 0.12F;
            Cubes.carved(matrices.method_23760(), fade,
                box[0] - (pass == 2 ? 0F : bulge), edge - glow, box[2] - bulge,
                box[3] + (pass == 1 ? 0F : bulge), edge + glow, box[5] + bulge,
                sprite, 1F, 1F, 0.95F, 0.80F, 0.85F, 0xF000F0);
        }
    }

    // ----- crack growth ----------------------------------------------------------------

    static boolean crackable(Matter m) {
        // Only solid matters can crack, and a set of soft or fluid-like solids is excluded by
        // name.
        return m.solid() && m != Matter.MIMIC && m != Matter.LAVA && m != Matter.FIRE
            && m != Matter.SLIME && m != Matter.HONEY && m != Matter.WEB && m != Matter.CAKE
            && m != Matter.FIBER && m != Matter.SPONGE;
    }

    /** Crack stage in 0..1: zero above 88% health, full at 16%. */
    static float crackAmount(class_742 player) {
        // A zero or negative maximum health, or a player for whom method_5805 is false, gives no
        // cracks, which also avoids dividing by zero.
        float max = player.method_6063();
        if (max <= 0 || !player.method_5805()) return 0F;
        // Example: 10 of 20 health gives (0.88 - 0.5) / 0.72 ≈ 0.53. The value is 0 at 88% health
        // or above and reaches 1 at 16% or below.
        return class_3532.method_15363((0.88F - player.method_6032() / max) / 0.72F, 0F, 1F);
    }

    void cracks(class_4587 matrices, class_4597 vertices, int light, class_742 player,
                Matter matter, float[] box, int part, int pass) {
        float amount = crackAmount(player);
        if (amount <= 0F || !crackable(matter)) return;
        // Example: an amount of 0.53 gives stage 5; an amount of 1.0 would give 10, which the cap
        // keeps on the last column, 9.
        int stage = Math.min(9, (int) (amount * 10));
        // The crack texture holds ten stages across and four variants down.
        int variants = 4;
        // Slightly beyond SHELL (0.55), so the crack faces lie just outside the shell surface
        // rather than fighting it for depth.
        float spill = 0.59000003F;
        // At the cut plane a half is inset by 0.01 instead of spilling, so the two halves' cracks
        // do not overlap at x = 0.
        float x0 = box[0] - (pass == 2 ? -0.01F : spill), x1 = box[3] + (pass == 1 ? -0.01F : spill);
        float y0 = box[1] - spill, y1 = box[4] + spill;
        float z0 = box[2] - spill, z1 = box[5] + spill;
        // Width and height in pixels of each of the six faces of the crack box: two faces are x by
        // y, two z by y, and two x by z.
        float[][] faces = {
            {x1 - x0, y1 - y0}, {x1 - x0, y1 - y0}, {z1 - z0, y1 - y0},
            {z1 - z0, y1 - y0}, {x1 - x0, z1 - z0}, {x1 - x0, z1 - z0} };
        float[][] uvs = new float[6][];
        // Each face takes a window of its cell sized to the face, offset per part and face.
        for (int face = 0; face < 6; face++) {
            // The variant row is scattered by part, face and pass, so that neighbouring faces
            // rarely repeat the same crack pattern.
            int v = Math.floorMod(part * 7 + face * 3 + pass, variants);
            float u0 = stage, v0 = v;
            // A cell covers 16 pixels, so a face uses only the fraction of the cell its size
            // needs. Example: the body's front is 8 + 2 × 0.59 = 9.18 wide, a span of about 0.57
            // of the cell.
            float span = Math.min(1F, faces[face][0] / 16F), rise = Math.min(1F, faces[face][1] / 16F);
            // The window slides inside its cell by a fixed fraction derived from part, face and
            // pass, and is kept inside the cell by the factor (1 - span).
            u0 += Cubes.frac(part * 0.37F + face * 0.61F + pass * 0.23F) * (1F - span);
            v0 += Cubes.frac(part * 0.53F + face * 0.29F) * (1F - rise);
            // The window is converted to atlas UVs by dividing by the 10 columns and the 4 rows.
            uvs[face] = new float[] {u0 / 10F, (u0 + span) / 10F, v0 / variants, (v0 + rise) / variants};
        }
        // Hot or glowing matters light their cracks.
        boolean hotFlow = matter.hotSeams() || matter == Matter.GAMMA || matter == Matter.PORTAL || matter == Matter.LIGHT;
        // Glassy matters show light through their cracks instead of dark lines.
        boolean glassy = matter == Matter.GLASS || matter == Matter.ICE || matter == Matter.GEM
            || matter == Matter.AMETHYST || matter == Matter.QUARTZ || matter == Matter.EMERALD
            || matter == Matter.LAPIS || matter == Matter.PRISMARINE || matter == Matter.CRYING
            || matter == Matter.OBSIDIAN || matter == Matter.DRAGON;
        // Dark crack strokes.
        if (!glassy || matter == Matter.OBSIDIAN || matter == Matter.CRYING || matter == Matter.DRAGON)
            Cubes.faces(matrices.method_23760(), vertices.getBuffer(class_1921.method_23580(CRACKS)),
                x0, y0, z0, x1, y1, z1, null, uvs, 0.09F, 0.07F, 0.06F, 0.92F, light);
        // Lit strokes just outside the dark ones.
        if (hotFlow || glassy) {
            // The lit color is green for gamma, violet for portal and the dark seamed crystals,
            // orange for other hot matters, and pale blue for glassy ones.
            float[] rgb = matter == Matter.GAMMA ? new float[] {0.45F, 1F, 0.35F}
                : matter == Matter.PORTAL || matter == Matter.OBSIDIAN || matter == Matter.CRYING || matter == Matter.DRAGON ? new float[] {0.75F, 0.35F, 1F}
                : hotFlow ? new float[] {1F, 0.50F, 0.14F} : new float[] {0.82F, 0.95F, 1F};
            // The lit strokes sit 0.035 pixel outside the dark ones, so the two passes do not
            // fight for depth.
            float bulge = 0.035F;
            Cubes.faces(matrices.method_23760(), vertices.getBuffer(class_1921.method_42600(CRACKS)),
                x0 - bulge, y0 - bulge, z0 - bulge, x1 + bulge, y1 + bulge, z1 + bulge,
                null, uvs, rgb[0], rgb[1], rgb[2], glassy && !hotFlow ? 0.60F : 0.95F, 0xF000F0);
        }
    }

    // ----- split seam -------------------------------------------------------------------

    void seam(class_4587 matrices, class_4597 vertices, class_742 player,
              AbsorbClient.Body body, int part, long now, float partial) {
        // When the split switches on, the seam fades in over 10 ticks after a 2-tick delay; when
        // it switches off, the seam fades out over 10 ticks from body.half.since.
        float life = body.half.on ? Absorb.ease((now - body.half.since + partial - 2) / 10F)
            : 1F - Absorb.ease((now - body.half.since + partial) / 10F);
        // Once the fade is nearly done the seam is not drawn at all.
        if (life <= 0.01F) return;
        float[] box = box(part);
        // Tint between the two matters: the mean channels, lifted to a glow.
        int a = body.matter.color, b = body.half.matter.color;
        // Example: red 255 and red 0 average to 0.5, then 0.5 × 0.6 + 0.5 = 0.8. Every channel is
        // raised to at least 0.5, so the seam always reads as a glow.
        float red = Math.min(1F, ((a >> 16 & 255) + (b >> 16 & 255)) / 510F * 0.6F + 0.5F);
        float green = Math.min(1F, ((a >> 8 & 255) + (b >> 8 & 255)) / 510F * 0.6F + 0.5F);
        float blue = Math.min(1F, ((a & 255) + (b & 255)) / 510F * 0.6F + 0.5F);
        // The seam's alpha pulses between 0.3 and 0.8 and is then scaled by life.
        float pulseA = 0.55F + 0.25F * class_3532.method_15374((now + partial) * 0.18F + part);
        class_4588 buffer = vertices.getBuffer(class_1921.method_42600(class_1059.field_5275));
        class_1058 sprite = sprite(class_2246.field_10107.method_9564());
        // The wall is 0.32 pixel thick across x = 0 and extends 0.62 pixel beyond the part on the
        // other axes, so it shows around the shells of both halves.
        float wrap = 0.62F, thick = 0.16F;
        // A thin glowing wall at x = 0 between the two halves.
        Cubes.carved(matrices.method_23760(), buffer, -thick, box[1] - wrap, box[2] - wrap, thick, box[4] + wrap, box[5] + wrap,
            sprite, part, red, green, blue, pulseA * life, 0xF000F0);
    }

    // ----- touch charge -----------------------------------------------------------------

    void charge(class_4587 matrices, class_4597 vertices, class_742 player,
                AbsorbClient.Body body, long now, float partial) {
        // Drawn only while body.touchUntil is still ahead of the current tick.
        if (body.touchUntil <= now) return;
        float mist = now + partial;
        // The remaining time as a fraction of a 200-tick window ending at touchUntil.
        float left = (body.touchUntil - mist) / 200F;
        // Fades in over the first 6 ticks of that window and out over its last 25, since left × 8
        // reaches 1 at 25 ticks remaining.
        float ramp = class_3532.method_15363((mist - (body.touchUntil - 200)) / 6F, 0F, 1F)
            * class_3532.method_15363(left * 8F, 0F, 1F);
        float alpha = (0.45F + 0.25F * class_3532.method_15374(mist * 0.5F)) * ramp;
        class_4588 buffer = vertices.getBuffer(class_1921.method_42600(AbsorbFx.ATLAS));
        float[] box = box(RIGHT_ARM);
        // The glow's size breathes between 0.75 and 1.05 pixel beyond the arm.
        float swirl = 0.9F + 0.15F * class_3532.method_15374(mist * 0.37F);
        // Both glow boxes use the same quarter-by-quarter UV window of AbsorbFx.ATLAS.
        float[] frame = {0, 0.25F, 0, 0.25F};
        // A pale blue glow around the hand.
        Cubes.faces(matrices.method_23760(), buffer,
            box[0] - swirl, 5.5F, box[2] - swirl, box[3] + swirl, box[4] + swirl + 0.4F, box[5] + swirl,
            frame, null, 0.55F, 0.95F, 1F, alpha, 0xF000F0);
        // A smaller, whiter inner glow at 0.8 of the outer alpha, starting lower on the arm at y =
        // 7.5.
        Cubes.faces(matrices.method_23760(), buffer,
            box[0] - swirl * 0.5F, 7.5F, box[2] - swirl * 0.5F, box[3] + swirl * 0.5F, box[4] + swirl * 0.5F, box[5] + swirl * 0.5F,
            frame, null, 1F, 1F, 1F, alpha * 0.8F, 0xF000F0);
    }

    // ----- face -------------------------------------------------------------------------

    /** Draws the skin's face region, tinted by the matter, on the front of the head shell. */
    void face(class_4587 matrices, class_4597 vertices, class_742 player,
              class_2680 state, Matter matter, float inflate, float progress, int light, float[] head) {
        // Draws into a translucent buffer on the player's own texture from method_3117, so the
        // quad shows the skin's pixels in place of a block sprite.
        class_4588 buffer = vertices.getBuffer(class_1921.method_23580(player.method_3117()));
        // The matter's color, brightened.
        int argb = FxPlayer.color(state, matter, player.method_19538());
        // Example: a channel of 128 becomes 128 / 255 × 1.35 + 0.08 ≈ 0.76, and the result is
        // capped at 1.
        float r = Math.min(1F, (argb >> 16 & 255) / 255F * 1.35F + 0.08F);
        float g = Math.min(1F, (argb >> 8 & 255) / 255F * 1.35F + 0.08F);
        float b = Math.min(1F, (argb & 255) / 255F * 1.35F + 0.08F);
        // The quad lies just outside the front of the head shell, at z = -4 - inflate - 0.04.
        float shell = -4 - inflate;
        float slitFrom = Math.max(-4F, head[0]), slitTo = Math.min(4F, head[3]);
        // U runs from (12 + x) / 64, giving 8 to 16 pixels across a 64-wide texture for x from -4
        // to 4, and V runs from 0.125 to 0.25, the 8-by-8 face region. The alpha rises to 0.5 as
        // the head fills.
        Cubes.quad(matrices.method_23760(), buffer,
            slitFrom, -8, slitTo, 0, shell - 0.04F,
            (12 + slitFrom) / 64F, 0.125F, (12 + slitTo) / 64F, 0.25F,
            r, g, b, 0.50F * progress, light);
    }

    // ----- weapon -----------------------------------------------------------------------

    void weapon(class_4587 matrices, class_4597 vertices, int light, class_742 player,
                AbsorbClient.Body body, long now, float partial) {
        // The weapon's age in ticks since body.weaponSince, counted in the same units as fill
        // timing.
        float age = now - body.weaponSince + partial;
        // Growing in takes 10 ticks and shrinking back 8, so the weapon is still drawn for a short
        // while after body.weapon turns false.
        float grow = body.weapon ? Absorb.ease(age / 10F) : 1F - Absorb.ease(age / 8F);
        // The weapon takes the right arm's non-artificial matter and block, even while the arm is
        // split.
        Matter matter = AbsorbClient.regionMatter(body, RIGHT_ARM, false);
        class_2680 state = AbsorbClient.regionState(body, RIGHT_ARM, false);
        // Fully shrunk weapons are skipped, and so are non-solid matters, which have no weapon
        // shape.
        if (grow <= 0F || !matter.solid()) return;
        class_1058 sprite = sprite(state);
        int color = tint(state, player);
        float red = (color >> 16 & 255) / 255F, green = (color >> 8 & 255) / 255F, blue = (color & 255) / 255F;
        int lightLevel = matter.glowing() ? 0xF000F0 : light;
        class_4588 buffer = vertices.getBuffer(matter.translucent() ? class_1921.method_23580(class_1059.field_5275)
            : class_1921.method_23578(class_1059.field_5275));
        // The grip moves 0.5 pixel toward the body on slim arms, to match their narrower box.
        float grip = slim ? -0.5F : -1F;
        matrices.method_22903();
        // The weapon is rooted 9.5 pixels down the arm, near its end at 10, and is then scaled by
        // grow, so it swells out from the hand.
        matrices.method_46416(grip, 9.5F, 0F);
        matrices.method_22905(grow, grow, grow);
        float alpha = matter.translucent() ? 0.85F : 1F;
        // Each matter picks one of four shapes: a blade, a club, a mace or the default hammer. All
        // are built from Cubes.carved boxes in this pushed frame.
        switch (matter) {
            case GLASS, ICE, PORTAL, GEM, OBSIDIAN, CACTUS, BONE, REDSTONE, SCULK, PRISMARINE, ENDER, AMETHYST,
                EMERALD, LAPIS, QUARTZ, DRIPSTONE, CORAL, CRYING, DRAGON -> {
                // Tapering blade with two side spikes.
                float[][] blade = {{-1.2F, 0F, -3.2F, 1.2F, 6F, 3.2F}, {-1F, 6F, -2.6F, 1F, 12F, 2.6F},
                    {-0.8F, 12F, -1.9F, 0.8F, 17F, 1.9F}, {-0.6F, 17F, -1.1F, 0.6F, 21F, 1.1F},
                    {-0.4F, 21F, -0.4F, 0.4F, 24F, 0.4F}};
                // The blade is five stacked boxes, each narrower than the one below it; i × 2.3
                // gives each box its own varying value.
                for (int i = 0; i < blade.length; i++) {
                    float[] b = blade[i];
                    Cubes.carved(matrices.method_23760(), buffer, b[0], b[1], b[2], b[3], b[4], b[5],
                        sprite, i * 2.3F, red, green, blue, alpha, lightLevel);
                }
                // The two side spikes mirror each other across z with opposite pitches of ±70
                // degrees.
                spike(matrices, buffer, sprite, 0F, 3F, -3F, 70F, 0F, 1.2F, 3.5F, red, green, blue, alpha, lightLevel);
                spike(matrices, buffer, sprite, 0F, 3F, 3F, -70F, 0F, 1.2F, 3.5F, red, green, blue, alpha, lightLevel);
                // The dark seamed crystals add a thin, full-bright strip along the blade that uses
                // the seam sprite.
                if (matter == Matter.OBSIDIAN || matter == Matter.CRYING || matter == Matter.DRAGON) {
                    class_4588 glow = vertices.getBuffer(class_1921.method_42600(class_1059.field_5275));
                    Cubes.carved(matrices.method_23760(), glow, -1.25F, 1F, -0.15F, 1.25F, 22F, 0.15F,
                        seam(matter), 1F, 1F, 0.7F, 1F, 0.9F, 0xF000F0);
                }
            }
            // The club body is three boxes: a darker handle, a thick shaft and a lighter cap.
            case PLANT, WEB, WOOD, FIBER, TNT, SPONGE, FUNGUS, LADDER, BOOK, MUSIC, CAKE, TARGET -> {
                // Club with two knots.
                Cubes.carved(matrices.method_23760(), buffer, -2.4F, -1F, -2.4F, 2.4F, 5F, 2.4F, sprite, 2F,
                    red * 0.85F, green * 0.85F, blue * 0.85F, alpha, lightLevel);
                Cubes.carved(matrices.method_23760(), buffer, -3.4F, 5F, -3.4F, 3.4F, 14F, 3.4F, sprite, 4F,
                    red, green, blue, alpha, lightLevel);
                Cubes.carved(matrices.method_23760(), buffer, -2.6F, 14F, -2.6F, 2.6F, 16F, 2.6F, sprite, 6F,
                    red * 0.9F, green * 0.9F, blue * 0.9F, alpha, lightLevel);
                spike(matrices, buffer, sprite, -3.4F, 8F, 0F, 0F, -75F, 1.4F, 2.4F, red * 0.75F, green * 0.75F,
                    blue * 0.75F, alpha, lightLevel);
                spike(matrices, buffer, sprite, 3.4F, 11F, 1F, 0F, 70F, 1.2F, 2F, red * 0.75F, green * 0.75F,
                    blue * 0.75F, alpha, lightLevel);
            }
            // The mace is a darker neck and an 8-pixel head.
            case METAL, NETHERITE, GOLD, COPPER, BEDROCK, BELL, SHULKER -> {
                // Spiked mace head.
                Cubes.carved(matrices.method_23760(), buffer, -2.2F, -1.5F, -2.2F, 2.2F, 1.5F, 2.2F, sprite, 3F,
                    red * 0.8F, green * 0.8F, blue * 0.8F, alpha, lightLevel);
                Cubes.carved(matrices.method_23760(), buffer, -4F, 1.5F, -4F, 4F, 9.5F, 4F, sprite, 5F,
                    red, green, blue, alpha, lightLevel);
                // Each row is {x, y, z, pitch, roll} for one spike: four on the sides, one on top
                // and two on diagonal corners.
                for (float[] s : new float[][] {{0F, 5.5F, -4F, 90F, 0F}, {0F, 5.5F, 4F, -90F, 0F},
                        {-4F, 5.5F, 0F, 0F, -90F}, {4F, 5.5F, 0F, 0F, 90F},
                        {0F, 9.5F, 0F, 180F, 0F}, {-2.8F, 2.4F, -2.8F, 45F, -45F},
                        {2.8F, 2.4F, 2.8F, -45F, 45F}})
                    spike(matrices, buffer, sprite, s[0], s[1], s[2], s[3], s[4], 1.8F, 4F, red * 1.05F,
                        green * 1.05F, blue * 1.05F, alpha, lightLevel);
            }
            // The default hammer is a handle, a 10-pixel head, a cap and two uneven side knobs.
            default -> {
                // Hammer with side knobs.
                Cubes.carved(matrices.method_23760(), buffer, -2.4F, -1F, -2.4F, 2.4F, 2F, 2.4F, sprite, 2F,
                    red * 0.8F, green * 0.8F, blue * 0.8F, alpha, lightLevel);
                Cubes.carved(matrices.method_23760(), buffer, -5F, 2F, -5F, 5F, 11F, 5F, sprite, 7F,
                    red, green, blue, alpha, lightLevel);
                Cubes.carved(matrices.method_23760(), buffer, -4.2F, 10.5F, -4.2F, 4.2F, 12F, 4.2F, sprite, 9F,
                    red * 0.85F, green * 0.85F, blue * 0.85F, alpha, lightLevel);
                Cubes.carved(matrices.method_23760(), buffer, -5.6F, 4F, -3F, -4.6F, 8F, 2F, sprite, 1F,
                    red * 0.8F, green * 0.8F, blue * 0.8F, alpha, lightLevel);
                Cubes.carved(matrices.method_23760(), buffer, 4.6F, 5F, -2F, 5.7F, 9.5F, 3.2F, sprite, 4F,
                    red * 0.78F, green * 0.78F, blue * 0.78F, alpha, lightLevel);
                // Hot-seam matters add a glowing ring around the hammer head and a vertical
                // glowing band across its front.
                if (matter.hotSeams()) {
                    class_4588 glow = vertices.getBuffer(class_1921.method_42600(class_1059.field_5275));
                    Cubes.carved(matrices.method_23760(), glow, -5.15F, 6.3F, -5.15F, 5.15F, 6.7F, 5.15F,
                        seam(matter), 1F, 1F, 0.78F, 0.55F, 0.95F, 0xF000F0);
                    Cubes.carved(matrices.method_23760(), glow, -0.2F, 2.2F, -5.15F, 0.2F, 10.8F, 5.15F,
                        seam(matter), 2F, 1F, 0.78F, 0.55F, 0.95F, 0xF000F0);
                }
                // Lava hammers add two patches that use the lava sprite at a fixed light of
                // 0xD000D0, in a solid buffer opened here.
                if (matter == Matter.LAVA) {
                    class_1058 lava = sprite(class_2246.field_10092.method_9564());
                    class_4588 solid = vertices.getBuffer(class_1921.method_23578(class_1059.field_5275));
                    Cubes.carved(matrices.method_23760(), solid, -5.3F, 3F, -5.3F, -0.5F, 7F, 5.3F, lava,
                        3F, 1F, 1F, 1F, 1F, 0xD000D0);
                    Cubes.carved(matrices.method_23760(), solid, 0.8F, 6.5F, -5.3F, 5.3F, 10.5F, 5.3F, lava,
                        8F, 0.95F, 0.95F, 0.95F, 1F, 0xD000D0);
                }
            }
        }
        matrices.method_22909();
    }

    /** A two-step spike rooted at (x, y, z), tilted by {@code pitch} and {@code roll}. */
    static void spike(class_4587 matrices, class_4588 buffer, class_1058 sprite, float x, float y, float z,
                      float pitch, float roll, float width, float length, float red, float green, float blue,
                      float alpha, int light) {
        // The push and pop keep this spike's translation and rotations from reaching the next
        // spike.
        matrices.method_22903();
        matrices.method_46416(x, y, z);
        // Pitch is applied before roll, and both turn about the root, so the spike pivots where it
        // meets the surface.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(roll));
        // The base runs from -0.55 × length up to 0.4, overlapping the surface a little. The
        // narrower tip (0.32 × width) runs from -length to -0.5 × length, so the spike points
        // toward -y in its own frame.
        Cubes.carved(matrices.method_23760(), buffer, -width / 2F, -length * 0.55F, -width / 2F, width / 2F, 0.4F, width / 2F,
            sprite, x + y, red, green, blue, alpha, light);
        Cubes.carved(matrices.method_23760(), buffer, -width * 0.32F, -length, -width * 0.32F, width * 0.32F, -length * 0.5F, width * 0.32F,
            sprite, x - y, red, green, blue, alpha, light);
        matrices.method_22909();
    }

    // ----- shackle and chain anchor -----------------------------------------------------

    void shackle(class_4587 matrices, class_4597 vertices, int light, class_742 player, AbsorbClient.Body body) {
        // Nothing is drawn while body.ballHidden is set.
        if (body.ballHidden) return;
        // A non-solid body matter falls back to a fixed block's sprite, drawn untinted and darker
        // (0.42 instead of 0.8).
        class_2680 state = body.matter.solid() ? body.state : class_2246.field_10085.method_9564();
        class_1058 sprite = sprite(state);
        float shade = body.matter.solid() ? 0.8F : 0.42F;
        int color = body.matter.solid() ? tint(state, player) : 0xFFFFFF;
        float red = (color >> 16 & 255) / 255F * shade;
        float green = (color >> 8 & 255) / 255F * shade;
        float blue = (color & 255) / 255F * shade;
        class_4588 buffer = vertices.getBuffer(class_1921.method_23578(class_1059.field_5275));
        // The cuff wraps the arm from x = -1.75 to the outer side, which reaches 1 pixel less far
        // on slim arms.
        float inner = -1.75F;
        float outer = slim ? 2.75F : 3.75F;
        int lightLevel = body.matter.glowing() ? 0xF000F0 : light;
        // The cuff band covers y 6.9 to 8.9, and a thinner, darker rim sticks out 0.2 pixel beyond
        // it at the middle.
        Cubes.carved(matrices.method_23760(), buffer, inner, 6.9F, -2.75F, outer, 8.9F, 2.75F, sprite, 2F,
            red, green, blue, 1F, lightLevel);
        Cubes.carved(matrices.method_23760(), buffer, inner - 0.2F, 7.5F, -2.95F, outer + 0.2F, 8.3F, 2.95F, sprite, 5F,
            red * 0.8F, green * 0.8F, blue * 0.8F, 1F, lightLevel);
        // A small ring hangs below the cuff, from 8.9 to 10.9, and the anchor point lies inside
        // it.
        float ring = slim ? 0.5F : 1F;
        Cubes.carved(matrices.method_23760(), buffer, ring - 0.6F, 8.9F, -0.4F, ring + 0.6F, 10.9F, 0.4F, sprite, 7F,
            red * 0.9F, green * 0.9F, blue * 0.9F, 1F, lightLevel);
    }

    /** Hands the chain its world-space anchor at the left wrist when it is close to the player. */
    void anchor(class_4587 matrices, class_742 player, float partial) {
        // Visibility follows the same rule as draw, so the chain is anchored only when the left
        // arm's matter is drawn.
        class_630 arm = method_17165().field_27433;
        if (!arm.field_3665 && (AbsorbClient.skinless(player) >> LEFT_ARM & 1) == 0) return;
        matrices.method_22903();
        arm.method_22703(matrices);
        matrices.method_22905(1F / 16F, 1F / 16F, 1F / 16F);
        // The point (0.5 or 1, 10.6) in the left arm's pixel space is the shackle ring's position;
        // it is turned into camera-relative coordinates by the current matrix.
        Vector4f point = matrices.method_23760().method_23761()
            .transform(new Vector4f(slim ? 0.5F : 1F, 10.6F, 0F, 1F));
        matrices.method_22909();
        // AbsorbClient.world converts the transformed point into a world position.
        class_243 world = AbsorbClient.world(point);
        // Chain.anchor is called only when the value from method_1025 against the player's
        // interpolated position is below 64 times the square of Absorb.scale(player), so the
        // threshold grows with the player's scale.
        if (world.method_1025(player.method_30950(partial)) < 64F * Absorb.scale(player) * Absorb.scale(player))
            Chain.anchor(player, world);
    }

    // ----- block looks and sprites ------------------------------------------------------

    static class_2680 look(class_2680 state) {
        // Memoized per state in LOOKS until the next atlas rebuild.
        return LOOKS.computeIfAbsent(state, MatterLayer::surface);
    }

    /** Maps blocks without a usable full-block texture onto a representative block. */
    static class_2680 surface(class_2680 state) {
        // The first matching rule wins, so the order matters. The registry path id is used for
        // rules that cover whole families of blocks by name.
        class_2248 block = state.method_26204();
        String id = class_7923.field_41175.method_10221(block).method_12832();
        if (block == class_2246.field_10336 || block == class_2246.field_10099 || block == class_2246.field_17350)
            return class_2246.field_10036.method_9564();
        if (block == class_2246.field_22092 || block == class_2246.field_22093 || block == class_2246.field_23860)
            return class_2246.field_22089.method_9564();
        if (block == class_2246.field_16332) return class_2246.field_10205.method_9564();
        if (block == class_2246.field_23985 || block == class_2246.field_10576 || block == class_2246.field_10348
                || id.endsWith("rail") || block == class_2246.field_9973 || block == class_2246.field_10453)
            return class_2246.field_10085.method_9564();
        if (block == class_2246.field_16541) return class_2246.field_10171.method_9564();
        if (block == class_2246.field_10455) return class_2246.field_10153.method_9564();
        if (block == class_2246.field_27171) return class_2246.field_27119.method_9564();
        if (block == class_2246.field_10523 || block == class_2246.field_10301) return class_2246.field_10002.method_9564();
        if (block == class_2246.field_10333) return class_2246.field_10445.method_9564();
        if (block == class_2246.field_10495 || id.startsWith("potted_")) return class_2246.field_10415.method_9564();
        if (block == class_2246.field_27099) return class_2246.field_10467.method_9564();
        // Only colored candles match, because a plain "candle" id has no leading underscore.
        if (id.endsWith("_candle")) return named(id.replace("_candle", "_concrete"), state);
        if (id.equals("wither_skeleton_skull") || id.equals("wither_skeleton_wall_skull"))
            return class_2246.field_23869.method_9564();
        // && binds tighter than ||: any "_skull" id matches, and "_head" ids match only when they
        // start with neither "dragon" nor "piston".
        if (id.endsWith("_skull") || id.endsWith("_head") && !id.startsWith("dragon") && !id.startsWith("piston"))
            return class_2246.field_10166.method_9564();
        // Each of these rewrites the id into a sibling block's id through named(), which returns
        // the original state when no block has that id.
        if (id.endsWith("_bed")) return named(id.replace("_bed", "_wool"), state);
        // Wall banners must be matched before plain banners; otherwise "x_wall_banner" would
        // become "x_wall_wool", which does not exist and would fall back unchanged.
        if (id.endsWith("_wall_banner")) return named(id.replace("_wall_banner", "_wool"), state);
        if (id.endsWith("_banner")) return named(id.replace("_banner", "_wool"), state);
        if (id.endsWith("_carpet")) return named(id.replace("_carpet", "_wool"), state);
        if (id.endsWith("_trapdoor")) return named(id.replace("_trapdoor", "_planks"), state);
        if (id.endsWith("_door")) return named(id.replace("_door", "_planks"), state);
        if (id.endsWith("_stained_glass_pane")) return named(id.replace("_pane", ""), state);
        if (block == class_2246.field_10285) return class_2246.field_10033.method_9564();
        // Example: "brain_coral_wall_fan" and "brain_coral_block" both reduce to "brain_coral" and
        // gain "_block", so every coral variant maps to its block.
        if (id.contains("coral"))
            return named(id.replace("_wall_fan", "").replace("_fan", "").replace("_block", "") + "_block", state);
        if (id.startsWith("crimson_fungus") || id.startsWith("crimson_roots")) return class_2246.field_10541.method_9564();
        if (id.startsWith("warped_fungus") || id.startsWith("warped_roots") || block == class_2246.field_22117)
            return class_2246.field_22115.method_9564();
        if (block == class_2246.field_10559) return class_2246.field_10240.method_9564();
        if (block == class_2246.field_10251) return class_2246.field_10580.method_9564();
        if (id.endsWith("amethyst_bud") || block == class_2246.field_27161) return class_2246.field_27159.method_9564();
        if (block == class_2246.field_37569) return class_2246.field_37568.method_9564();
        if (block == class_2246.field_28048) return class_2246.field_28049.method_9564();
        if (block == class_2246.field_28411) return class_2246.field_37573.method_9564();
        if (block == class_2246.field_10502) return class_2246.field_10174.method_9564();
        if (block == class_2246.field_10260) return class_2246.field_23873.method_9564();
        if (block == class_2246.field_10398) return class_2246.field_10471.method_9564();
        if (block == class_2246.field_16337) return class_2246.field_10360.method_9564();
        if (block == class_2246.field_10091) return class_2246.field_10002.method_9564();
        if (block == class_2246.field_10589) return class_2246.field_10446.method_9564();
        if (block == class_2246.field_10108) return class_2246.field_41072.method_9564();
        if (block == class_2246.field_10293) return class_2246.field_10359.method_9564();
        if (block == class_2246.field_37546) return class_2246.field_37547.method_9564();
        if (id.startsWith("dragon_")) return class_2246.field_10540.method_9564();
        if (block == class_2246.field_10499) return class_2246.field_10058.method_9564();
        if (block == class_2246.field_31037) return class_2246.field_10171.method_9564();
        if (block == class_2246.field_10369) return class_2246.field_10107.method_9564();
        // Instances of these two block classes keep their own state, and they return before the
        // holed-sprite test below.
        if ((Object) block instanceof class_2272 || (Object) block instanceof class_5545) return state;
        if (block == class_2246.field_10376 || block == class_2246.field_10238 || block == class_2246.field_9993
                || block == class_2246.field_10463)
            return class_2246.field_28681.method_9564();
        if (block == class_2246.field_10195) return class_2246.field_10166.method_9564();
        if (block == class_2246.field_37575) return class_2246.field_10460.method_9564();
        // Opaque matters with holed sprites take the closest solid block instead.
        if (!SEE_THROUGH.contains(Matter.of(state)) && hollow(rawSprite(state))) return closest(state);
        return state;
    }

    /** Average color of the block's sprite over its opaque pixels, times its default tint. */
    static int average(class_2680 state) {
        // Memoized per state in AVERAGES; the raw sprite is used, because the look is what is
        // being decided.
        return AVERAGES.computeIfAbsent(state, key -> {
            class_7764 contents = rawSprite(key).method_45851();
            long red = 0L;
            long green = 0L;
            long blue = 0L;
            long count = 0L;
            try {
                // Reads the sprite's image from contents.getOriginalImage(); a RuntimeException
                // while reading sets the count to zero, which yields the gray fallback.
                class_1011 image = contents.getOriginalImage();
                for (int x = 0; x < contents.method_45807(); x++) {
                    for (int y = 0; y < contents.method_45815(); y++) {
                        int pixel = image.method_4315(x, y);
                        // Only pixels with alpha of 128 or more count. The low byte is summed as
                        // red and bits 16 to 23 as blue.
                        if (pixel >>> 24 >= 128) {
                            red += (long) (pixel & 255);
                            green += (long) (pixel >> 8 & 255);
                            blue += (long) (pixel >> 16 & 255);
                            count += 1L;
                        }
                    }
                }
            } catch (RuntimeException e) {
                count = 0L;
            }
            if (count == 0L) return 0x808080;
            int color = 0xFFFFFF;
            try {
                // The color provider is asked with no world and no position; -1, or a
                // RuntimeException, leaves the multiplier white, so the sprite's own average is
                // kept.
                int provided = class_310.method_1551().method_1505().method_1697(key, null, null, 0);
                if (provided != -1) color = provided;
            } catch (RuntimeException e) {
                // no usable color provider: keep the sprite's own color
            }
            // Example: an average red of 200 tinted by a provider red of 128 gives 200 × 128 / 255
            // = 100. The result is packed as 0xRRGGBB.
            return (int) (red / count * (color >> 16 & 255) / 255L) << 16 | (int) (green / count * (color >> 8 & 255) / 255L) << 8
                | (int) (blue / count * (color & 255) / 255L);
        });
    }

    /** The palette block nearest in color, or moss-like greens for plant-colored blocks. */
    static class_2680 closest(class_2680 state) {
        int average = average(state);
        // Green-dominant averages whose map color matches a fixed value return one fixed palette
        // block straight away.
        boolean greenish = (average >> 8 & 255) > (average >> 16 & 255) && (average >> 8 & 255) > (average & 255);
        try {
            if (greenish && state.method_26205(class_2682.field_12294, class_2338.field_10980) == class_3620.field_16004)
                return class_2246.field_28681.method_9564();
        } catch (RuntimeException e) {
            // map color unavailable: fall back to the palette
        }
        // The initial choice only matters for an empty palette; the first candidate always beats
        // Double.MAX_VALUE.
        class_2248 best = class_2246.field_10340;
        double bestDistance = Double.MAX_VALUE;
        for (class_2248 candidate : PALETTE) {
            int other = average(candidate.method_9564());
            double dr = (average >> 16 & 255) - (other >> 16 & 255);
            double dg = (average >> 8 & 255) - (other >> 8 & 255);
            double db = (average & 255) - (other & 255);
            // The squared channel differences are weighted 0.3, 0.59 and 0.11, so a mismatch in
            // green counts most. Example: differences of (10, 10, 10) score 100.
            double distance = dr * dr * 0.3 + dg * dg * 0.59 + db * db * 0.11;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best.method_9564();
    }

    /** True when more than a fortieth of the sprite's pixels are transparent. */
    static boolean hollow(class_1058 sprite) {
        // Not cached itself; its only caller, surface, runs once per state through LOOKS.
        class_7764 contents = sprite.method_45851();
        int transparent = 0;
        try {
            for (int x = 0; x < contents.method_45807(); x++) {
                for (int y = 0; y < contents.method_45815(); y++) {
                    // Checks frame 0 only, so animated sprites are judged by their first frame.
                    if (contents.method_45810(0, x, y)) transparent++;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        // Example: on a 16 by 16 sprite the threshold is 256 / 40 = 6 by integer division, so
        // seven or more transparent pixels count as hollow.
        return transparent > contents.method_45807() * contents.method_45815() / 40;
    }

    static class_2680 named(String id, class_2680 fallback) {
        // The id is always looked up in the "minecraft" namespace.
        class_2248 block = class_7923.field_41175.method_10223(new class_2960("minecraft", id));
        // When the lookup yields field_10124, the id is treated as unknown and the fallback is
        // returned.
        return block == class_2246.field_10124 ? fallback : block.method_9564();
    }

    /** Clears the caches when the block atlas has been reloaded. */
    static void fresh() {
        // The missing sprite of the block atlas is looked up on every call; a new instance after a
        // rebuild differs by identity from probe.
        class_1058 missing = class_310.method_1551().method_1554().method_24153(class_1059.field_5275)
            .method_4608(class_1047.method_4539());
        // On the very first call probe is null, so the caches are cleared once; they are empty at
        // that point anyway.
        if (missing != probe) {
            probe = missing;
            clearSprites();
        }
    }

    static class_1058 sprite(class_2680 state) {
        // Checking fresh first keeps stale sprites from a previous atlas out of use.
        fresh();
        return rawSprite(look(state));
    }

    static class_1058 rawSprite(class_2680 state) {
        // Air states take the sprite of a fixed fallback block, and two other blocks are
        // redirected to a third before the cache lookup, so they share a single entry.
        if (state.method_26215()) state = class_2246.field_10340.method_9564();
        if (state.method_27852(class_2246.field_10027) || state.method_27852(class_2246.field_10613))
            state = class_2246.field_10316.method_9564();
        return SPRITES.computeIfAbsent(state, key -> {
            // The cache key is the redirected state, so the model is fetched for the block that is
            // actually shown.
            class_1087 model = class_310.method_1551().method_1541().method_3349(key);
            if (key.method_27852(class_2246.field_10327)) {
                // A fixed seed of 42 makes the quad choice stable between calls and between
                // rebuilds.
                class_5819 random = class_5819.method_43049(42L);
                List<class_777> quads = new ArrayList<>(model.method_4707(key, null, random));
                for (class_2350 direction : class_2350.values())
                    quads.addAll(model.method_4707(key, direction, random));
                // For this one block, the quad whose sprite id ends in "beacon" is chosen in place
                // of the model's default sprite.
                for (class_777 quad : quads) {
                    if (quad.method_35788().method_45851().method_45816().method_12832().endsWith("beacon"))
                        return quad.method_35788();
                }
            }
            // These blocks read best from their top face.
            if (key.method_27852(class_2246.field_10402) || key.method_27852(class_2246.field_10520)
                    || key.method_27852(class_2246.field_22120) || key.method_27852(class_2246.field_22113)
                    || key.method_27852(class_2246.field_10485) || key.method_27852(class_2246.field_10219)
                    || (Object) key.method_26204() instanceof class_2272
                    || (Object) key.method_26204() instanceof class_5545) {
                List<class_777> up = model.method_4707(key, class_2350.field_11036, class_5819.method_43049(42L));
                if (!up.isEmpty()) return up.get(0).method_35788();
                for (class_777 quad : model.method_4707(key, null, class_5819.method_43049(42L))) {
                    if (quad.method_3358() == class_2350.field_11036) return quad.method_35788();
                }
            }
            // When no rule applies, or no upward quad exists, the model's own sprite from
            // method_4711 is used.
            return model.method_4711();
        });
    }

    static class_1058 seam(Matter matter) {
        // Hot-seam matters glow with one fixed block's sprite, and all other matters with another.
        return sprite(matter.hotSeams() ? class_2246.field_10092.method_9564() : class_2246.field_27159.method_9564());
    }

    /** Cached: true when more than a fortieth of the sprite's pixels are transparent. */
    static boolean holes(class_1058 sprite) {
        // Same count and threshold as hollow, but memoized per sprite in HOLES, because layer
        // calls this every frame.
        return HOLES.computeIfAbsent(sprite, key -> {
            class_7764 contents = key.method_45851();
            int transparent = 0;
            try {
                for (int x = 0; x < contents.method_45807(); x++) {
                    for (int y = 0; y < contents.method_45815(); y++) {
                        if (contents.method_45810(0, x, y)) transparent++;
                    }
                }
            } catch (RuntimeException e) {
                return false;
            }
            return transparent > contents.method_45807() * contents.method_45815() / 40;
        });
    }

    static void clearSprites() {
        // Every cache derived from the atlas, including FormRender.FACES, is dropped together, so
        // none of them can refer to sprites that no longer exist.
        SPRITES.clear();
        HOLES.clear();
        LOOKS.clear();
        AVERAGES.clear();
        TINTED.clear();
        FormRender.FACES.clear();
    }

    /** True when the block's main sprite is drawn with a tint index (or the block is a fluid). */
    static boolean tinted(class_2680 state) {
        // Memoized per state in TINTED.
        return TINTED.computeIfAbsent(state, key -> {
            // A state with a non-empty fluid whose block is a class_2404 always counts as tinted,
            // without checking its model.
            if (!key.method_26227().method_15769() && (Object) key.method_26204() instanceof class_2404) return true;
            class_1087 model = class_310.method_1551().method_1541().method_3349(key);
            class_1058 sprite = rawSprite(key);
            class_5819 random = class_5819.method_43049(42L);
            // The state counts as tinted when any quad that uses its main sprite has a tint index,
            // whether that quad is culled to a face or unculled.
            for (class_2350 direction : class_2350.values()) {
                for (class_777 quad : model.method_4707(key, direction, random)) {
                    if (quad.method_35788() == sprite && quad.method_3360()) return true;
                }
            }
            for (class_777 quad : model.method_4707(key, null, random)) {
                if (quad.method_35788() == sprite && quad.method_3360()) return true;
            }
            return false;
        });
    }

    static int tint(class_2680 state, class_742 player) {
        // Checking fresh here also keeps TINTED and LOOKS current for tint lookups that happen
        // before any sprite call.
        fresh();
        class_2680 shown = look(state);
        // The two blocks that rawSprite redirects get one fixed color instead, since their
        // redirected sprite would otherwise be untinted.
        if (shown.method_27852(class_2246.field_10027) || shown.method_27852(class_2246.field_10613)) return 0x3FD8C8;
        // Untinted blocks return white, so their sprite's own colors are kept.
        if (!tinted(shown)) return 0xFFFFFF;
        try {
            // The color provider is asked with the player's world and block position, so
            // biome-tinted blocks match the player's surroundings.
            int color = class_310.method_1551().method_1505()
                .method_1697(shown, player.method_37908(), player.method_24515(), 0);
            // -1 and any RuntimeException both fall back to white.
            return color == -1 ? 0xFFFFFF : color;
        } catch (RuntimeException e) {
            return 0xFFFFFF;
        }
    }

    // ----- 3D material forms ------------------------------------------------------------

    /** A raised box or spike on one body part, grown in as the fill passes it. */
    static final class Relief {
        /**
         * Coordinates are in wide-arm, right-side pixel space; draw mirrors and slims them as
         * needed. For spikes, x0, y0 and z0 are the root, x1 is the width, y1 the length, and z1
         * is unused.
         */
        final int part;
        final float x0, y0, z0, x1, y1, z1;
        final float rx, rz, tint, centerY;
        final boolean spike, emissive;

        /**
         * Box shorthand: a box that is not emissive.
         */
        Relief(int part, float ax, float ay, float az, float bx, float by, float bz, float tint) {
            this(part, ax, ay, az, bx, by, bz, tint, false);
        }

        /** Spike rooted at (px, py, pz), tilted by {@code rx}/{@code rz}, sized by {@code width} and {@code length}. */
        Relief(int part, float px, float py, float pz, float rx, float rz, float width, float length, float tint, boolean emissive) {
            // The spike form; it is told apart from the emissive box form only by its
            // ten-parameter signature.
            this.part = part;
            this.x0 = px; this.y0 = py; this.z0 = pz;
            this.x1 = width; this.y1 = length; this.z1 = 0;
            this.rx = rx; this.rz = rz; this.tint = tint; this.spike = true; this.emissive = emissive;
            // A spike starts rising when the fill reaches its root.
            centerY = py;
        }

        Relief(int part, float ax, float ay, float az, float bx, float by, float bz, float tint, boolean emissive) {
            this.part = part;
            this.x0 = ax; this.y0 = ay; this.z0 = az;
            this.x1 = bx; this.y1 = by; this.z1 = bz;
            this.rx = 0; this.rz = 0; this.tint = tint; this.spike = false; this.emissive = emissive;
            // A box starts rising when the fill reaches its vertical middle.
            centerY = (ay + by) / 2F;
        }

        /** Maps a wide-arm x coordinate onto the slim arm; {@code foldLeft} selects the left arm's mapping. */
        static float slimX(float x, boolean foldLeft) {
            // Example: for the right arm, -3 maps to -2 and 1 stays 1, giving the slim box -2..1;
            // for the left arm, -1 stays -1 and 3 maps to 2, giving -1..2.
            return foldLeft ? 0.75F * (x + 1F) - 1F + 0F : -2F + (x + 3F) * 0.75F;
        }

        void draw(class_4587 matrices, class_4597 vertices, MatterLayer layer, class_2680 state, Matter matter,
                  class_1058 sprite, float red, float green, float blue, float alpha, int light,
                  float progress, float now, boolean slimArm, boolean leftArm, float halfFrom, float halfTo) {
            // Spikes sit wholly on one half; boxes are clipped to it.
            if (spike && (x0 < halfFrom || x0 >= halfTo)) return;
            class_1058 form = sprite;
            // tint scales the matter's color, so values above 1 brighten a piece.
            float r = red * tint, g = green * tint, b = blue * tint;
            int lightLevel = matter.glowing() ? 0xF000F0 : light;
            // Lava reliefs use the lava sprite at a fixed bright light.
            if (matter == Matter.LAVA) {
                form = MatterLayer.sprite(class_2246.field_10092.method_9564());
                r = tint;
                g = tint;
                b = tint;
                lightLevel = 0xD000D0;
            }
            // Emissive seams glow with the seam sprite.
            if (emissive) {
                form = MatterLayer.seam(matter);
                if (matter.hotSeams()) {
                    r = 1F;
                    g = 0.78F;
                    b = 0.55F;
                } else {
                    r = 1F;
                    g = 0.70F;
                    b = 1F;
                }
                lightLevel = 0xF000F0;
            }
            // Emissive pieces go into the glow render type; the others follow the shell's
            // translucent-or-solid choice.
            class_4588 fill = vertices.getBuffer(emissive
                ? class_1921.method_42600(class_1059.field_5275)
                : (matter.translucent() ? class_1921.method_23580(class_1059.field_5275) : class_1921.method_23578(class_1059.field_5275)));
            float flip = leftArm ? -1F : 1F; // reliefs are authored for the right side; the left arm mirrors them
            matrices.method_22903();
            if (spike) {
                // Mirroring happens before slim remapping. Example: a spike root at -2 on the left
                // arm becomes 2, then slimX(2, true) = 1.25.
                float ox = x0 * flip;
                if (slimArm) ox = slimX(ox, leftArm);
                matrices.method_46416(ox, y0, z0);
                matrices.method_22907(class_7833.field_40714.rotationDegrees(rx));
                // Roll is mirrored with x, so spikes lean outward on both arms.
                matrices.method_22907(class_7833.field_40718.rotationDegrees(rz * flip));
                // Scaling by progress about the root makes the spike grow out of the surface.
                matrices.method_22905(progress, progress, progress);
                float width = x1;
                float length = y1;
                Cubes.carved(matrices.method_23760(), fill,
                    -width / 2F, -length * 0.55F, -width / 2F, width / 2F, 0.5F, width / 2F,
                    form, x0 + y0, r, g, b, alpha, lightLevel);
                // The tip is 8% brighter than the base, capped at 1.
                Cubes.carved(matrices.method_23760(), fill,
                    -width * 0.33F, -length, -width * 0.33F, width * 0.33F, -length * 0.5F, width * 0.33F,
                    form, x0 - y0, Math.min(1F, r * 1.08F), Math.min(1F, g * 1.08F), Math.min(1F, b * 1.08F), alpha, lightLevel);
            } else {
                // Both x ends are mirrored and then ordered, because mirroring swaps which end is
                // smaller.
                float ox = x0 * flip, ox1 = x1 * flip;
                float lo = Math.max(halfFrom, Math.min(ox, ox1)), hi = Math.min(halfTo, Math.max(ox, ox1));
                // Slices thinner than 0.05 pixel after clipping are skipped; the pose must be
                // popped before returning, or the stack would be left unbalanced.
                if (hi - lo < 0.05F) {
                    matrices.method_22909();
                    return;
                }
                // Slim remapping comes after clipping, so the cut at x = 0 is applied in wide-arm
                // space.
                if (slimArm) {
                    lo = slimX(lo, leftArm);
                    hi = slimX(hi, leftArm);
                }
                // Scale about the box center as the relief grows in.
                float pivotX = (lo + hi) / 2F;
                float pivotY = (y0 + y1) / 2F;
                float pivotZ = (z0 + z1) / 2F;
                // Translating to the box center before scaling makes it swell from its middle, not
                // from the part pivot.
                matrices.method_46416(pivotX, pivotY, pivotZ);
                matrices.method_22905(progress, progress, progress);
                Cubes.carved(matrices.method_23760(), fill,
                    lo - pivotX, y0 - pivotY, z0 - pivotZ, hi - pivotX, y1 - pivotY, z1 - pivotZ,
                    form, x0 * 1.7F + y0, r, g, b, alpha, lightLevel);
            }
            matrices.method_22909();
        }

        // ----- catalogues -----

        static final Map<Matter, List<Relief>> SETS = build();

        /**
         * Matters without a catalogue get an empty list, so the relief loop in layer simply draws
         * nothing.
         */
        static List<Relief> of(Matter matter) {
            return SETS.getOrDefault(matter, List.of());
        }

        /**
         * Runs once at class load. Some matters share a single list object (gold and copper with
         * metal; sponge and target with fiber), while plant, bell, music, book and cake extend
         * copies, so the lists they build from are left unchanged.
         */
        private static Map<Matter, List<Relief>> build() {
            Map<Matter, List<Relief>> map = new EnumMap<>(Matter.class);
            List<Relief> stone = new ArrayList<>();
            rock(stone, 1.0F);
            map.put(Matter.STONE, stone);
            List<Relief> earth = new ArrayList<>();
            rock(earth, 0.90F);
            map.put(Matter.EARTH, earth);
            List<Relief> sand = new ArrayList<>();
            rock(sand, 1.02F);
            // Sand keeps the rock pieces but drops every head piece.
            sand.removeIf(r -> r.part == HEAD);
            map.put(Matter.SAND, sand);
            List<Relief> lava = new ArrayList<>();
            rock(lava, 1.0F);
            // Removes the body pieces that start between 5 and 10, which are the two middle chest
            // slabs of rock().
            lava.removeIf(r -> r.part == BODY && r.y0 > 5F && r.y0 < 10F); // open gap over the chest
            map.put(Matter.LAVA, lava);
            // Metal: plates on arms, body, head and legs.
            List<Relief> metal = new ArrayList<>();
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                // Arm plates and rivets are authored for the right arm and mirrored onto the left
                // by draw.
                metal.add(new Relief(arm, -4F, -3F, -2.9F, 1.4F, 1.4F, 2.9F, 1.04F));
                metal.add(new Relief(arm, -4.2F, 1.2F, -3.1F, -1.2F, 2.0F, 3.1F, 0.78F));
                for (float rivet : new float[] {-1.6F, 0F, 1.6F})
                    metal.add(new Relief(arm, -3.3F, -1.2F, rivet - 0.4F, -2.5F, -0.4F, rivet + 0.4F, 1.2F));
                metal.add(new Relief(arm, -3.8F, 6F, -2.8F, 1.8F, 9.2F, 2.8F, 0.95F));
                metal.add(new Relief(arm, -3.9F, 9F, -2.95F, 1.9F, 9.6F, 2.95F, 0.74F));
            }
            // These body pieces make up a chest plate, a ridge, belt studs, a hip band, a buckle
            // and a back plate.
            metal.add(new Relief(BODY, -4.7F, 0.4F, -3F, 4.7F, 6.8F, -1.9F, 1.0F));
            metal.add(new Relief(BODY, -0.6F, 0.6F, -3.4F, 0.6F, 6.6F, -2.9F, 1.15F));
            for (float belt : new float[] {-3.6F, -2.4F, 2.4F, 3.6F})
                metal.add(new Relief(BODY, belt - 0.4F, 1F, -3.35F, belt + 0.4F, 1.8F, -2.95F, 1.2F));
            metal.add(new Relief(BODY, -4.7F, 10F, -2.8F, 4.7F, 11.6F, 2.8F, 0.80F));
            metal.add(new Relief(BODY, -1.2F, 9.8F, -3.2F, 1.2F, 11.8F, -2.8F, 1.2F));
            metal.add(new Relief(BODY, -4.4F, 0.6F, 1.9F, 4.4F, 7F, 3F, 0.95F));
            // The head gets a brow band and a crest running front to back.
            metal.add(new Relief(HEAD, -4.6F, -5.7F, -4.9F, 4.6F, -4.85F, -3.9F, 0.9F));
            metal.add(new Relief(HEAD, -0.7F, -9.2F, -4.2F, 0.7F, -8F, 4.2F, 1.1F));
            for (int leg : new int[] {RIGHT_LEG, LEFT_LEG}) {
                metal.add(new Relief(leg, -2.8F, 6F, -2.9F, 2.8F, 10.2F, 2.9F, 0.95F));
                metal.add(new Relief(leg, -2.2F, 3.8F, -3.2F, 2.2F, 6F, -2.7F, 1.1F));
                metal.add(new Relief(leg, -2.8F, 10.6F, -3.3F, 2.8F, 12.2F, 2.8F, 0.78F));
            }
            map.put(Matter.METAL, metal);
            List<Relief> gem = new ArrayList<>();
            crystals(gem, 1.0F, false);
            map.put(Matter.GEM, gem);
            // Ice: crystals plus hanging spikes.
            List<Relief> ice = new ArrayList<>();
            crystals(ice, 1.0F, false);
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                ice.add(new Relief(arm, -1F, 10F, 0F, 180F, 0F, 0.9F, 2.2F, 1.0F, false));
                ice.add(new Relief(arm, -2.5F, 4F, 1.5F, 165F, 10F, 0.7F, 1.6F, 1.0F, false));
            }
            ice.add(new Relief(HEAD, -2.5F, -5F, -4F, 175F, 0F, 0.6F, 1.2F, 1.0F, false));
            map.put(Matter.ICE, ice);
            List<Relief> glass = new ArrayList<>();
            crystals(glass, 1.0F, false);
            map.put(Matter.GLASS, glass);
            List<Relief> obsidian = new ArrayList<>();
            crystals(obsidian, 0.75F, true);
            map.put(Matter.OBSIDIAN, obsidian);
            // Wood: planks with branch spikes.
            List<Relief> wood = new ArrayList<>();
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                wood.add(new Relief(arm, -3.5F, 2F, -2.6F, 1.5F, 3F, 2.6F, 0.72F));
                wood.add(new Relief(arm, -3.5F, 7F, -2.6F, 1.5F, 8F, 2.6F, 0.72F));
                wood.add(new Relief(arm, -2F, -2F, 1F, -40F, 30F, 1.3F, 3.6F, 0.85F, false));
                wood.add(new Relief(arm, -3.6F, -3.4F, -1F, -0.4F, -2.2F, 2.1F, 1.0F));
            }
            for (float plank : new float[] {-3.6F, -0.4F, 2.8F})
                wood.add(new Relief(BODY, plank, 0.5F, -2.65F, plank + 0.8F, 11.5F, -1.95F, 0.78F));
            wood.add(new Relief(BODY, -1F, 4F, -2.95F, 1F, 6F, -2.4F, 0.60F));
            wood.add(new Relief(BODY, -3.5F, 1F, 1.95F, 3.5F, 9F, 2.7F, 0.82F));
            wood.add(new Relief(HEAD, -2F, -8F, 0F, 0F, -25F, 1.1F, 3.2F, 0.85F, false));
            wood.add(new Relief(HEAD, 1.5F, -8F, 0.5F, 0F, 22F, 1.0F, 2.6F, 0.85F, false));
            for (int leg : new int[] {RIGHT_LEG, LEFT_LEG}) {
                wood.add(new Relief(leg, -2.5F, 4F, -2.6F, 2.5F, 5F, 2.6F, 0.72F));
                wood.add(new Relief(leg, -2.6F, 10F, -2.7F, 2.6F, 12.2F, 2.7F, 0.75F));
            }
            map.put(Matter.WOOD, wood);
            // Netherite: the metal set without its brightest pieces.
            map.put(Matter.NETHERITE, metal.stream().filter(r -> r.tint <= 1.1F).collect(java.util.stream.Collectors.toList()));
            map.put(Matter.GOLD, metal);
            map.put(Matter.COPPER, metal);
            List<Relief> bedrock = new ArrayList<>();
            rock(bedrock, 0.85F);
            map.put(Matter.BEDROCK, bedrock);
            List<Relief> light = new ArrayList<>();
            rock(light, 1.05F);
            map.put(Matter.LIGHT, light);
            List<Relief> soul = new ArrayList<>();
            rock(soul, 0.9F);
            map.put(Matter.SOUL, soul);
            List<Relief> ender = new ArrayList<>();
            rock(ender, 1.0F);
            map.put(Matter.ENDER, ender);
            List<Relief> snow = new ArrayList<>();
            rock(snow, 1.0F);
            snow.removeIf(r -> r.part == HEAD);
            map.put(Matter.SNOW, snow);
            List<Relief> redstone = new ArrayList<>();
            crystals(redstone, 1.0F, false);
            map.put(Matter.REDSTONE, redstone);
            List<Relief> sculk = new ArrayList<>();
            crystals(sculk, 0.9F, false);
            map.put(Matter.SCULK, sculk);
            // Cactus: rows of thin spines.
            List<Relief> cactus = new ArrayList<>();
            // Five spines per arm, spaced 2.3 pixels apart vertically, alternating between z =
            // -0.8 and 0.8.
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) for (int i = 0; i < 5; i++)
                cactus.add(new Relief(arm, -3.1F, -1F + i * 2.3F, (i % 2) * 1.6F - 0.8F, 0F, 90F, 0.35F, 1.8F, 1.0F, false));
            for (int i = 0; i < 6; i++) {
                float row = -3F + i * 1.2F;
                // i % 3 * 3 groups as (i % 3) × 3, so front spines cycle through heights 2, 5 and
                // 8, and back spines (line below) alternate between 3 and 7.
                cactus.add(new Relief(BODY, row, 2 + i % 3 * 3, -2.1F, 90F, 0F, 0.35F, 1.6F, 1.0F, false));
                cactus.add(new Relief(BODY, row, 3 + i % 2 * 4, 2.1F, -90F, 0F, 0.35F, 1.6F, 1.0F, false));
            }
            for (int leg : new int[] {RIGHT_LEG, LEFT_LEG}) for (int i = 0; i < 3; i++)
                cactus.add(new Relief(leg, 0F, 2F + i * 3.5F, -2.1F, 90F, (i - 1) * 20, 0.35F, 1.5F, 1.0F, false));
            cactus.add(new Relief(HEAD, -1.5F, -8F, 0F, 0F, -20F, 0.4F, 1.6F, 1.0F, false));
            cactus.add(new Relief(HEAD, 1.5F, -8F, 0F, 0F, 20F, 0.4F, 1.6F, 1.0F, false));
            map.put(Matter.CACTUS, cactus);
            // Bone: crystals plus rib bands.
            List<Relief> bone = new ArrayList<>();
            crystals(bone, 1.0F, false);
            for (int i = 0; i < 4; i++)
                bone.add(new Relief(BODY, -3.6F, 1.2F + i * 2.4F, -2.75F, 3.6F, 1.9F + i * 2.4F, -1.9F, 0.9F));
            map.put(Matter.BONE, bone);
            List<Relief> prismarine = new ArrayList<>();
            crystals(prismarine, 1.0F, false);
            map.put(Matter.PRISMARINE, prismarine);
            // Plant: the wood forms plus arm clumps and a crown.
            List<Relief> plant = new ArrayList<>(wood);
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                plant.add(new Relief(arm, -3.8F, -3.6F, -2.4F, 1.2F, -1.9F, 2.4F, 1.0F));
            }
            plant.add(new Relief(HEAD, -4.5F, -9.3F, -4.5F, 4.5F, -7.7F, 4.5F, 1.0F));
            map.put(Matter.PLANT, plant);
            // TNT: bands and a fuse.
            List<Relief> tnt = new ArrayList<>();
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM})
                tnt.add(new Relief(arm, -3.6F, 3F, -2.6F, 1.6F, 5F, 2.6F, 0.9F));
            tnt.add(new Relief(BODY, -4.6F, 4.5F, -2.6F, 4.6F, 7F, 2.6F, 0.9F));
            tnt.add(new Relief(HEAD, -0.5F, -10.5F, -0.5F, 0.5F, -8F, 0.5F, 0.6F));
            map.put(Matter.TNT, tnt);
            List<Relief> amethyst = new ArrayList<>();
            crystals(amethyst, 1.05F, false);
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM})
                amethyst.add(new Relief(arm, -2.5F, 2F, -1.5F, -40F, 50F, 1.2F, 2.6F, 1.05F, false));
            map.put(Matter.AMETHYST, amethyst);
            List<Relief> emerald = new ArrayList<>();
            crystals(emerald, 1.0F, false);
            map.put(Matter.EMERALD, emerald);
            List<Relief> mud = new ArrayList<>();
            rock(mud, 0.82F);
            mud.removeIf(r -> r.part == HEAD);
            map.put(Matter.MUD, mud);
            // Fiber, shared by sponge, cake and target.
            List<Relief> fiber = new ArrayList<>();
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                fiber.add(new Relief(arm, -3.7F, -3.3F, -2.2F, 0.9F, -1.9F, 2.2F, 0.9F));
                fiber.add(new Relief(arm, -3.6F, 6F, -2.6F, 1.6F, 8F, 2.6F, 0.85F));
            }
            fiber.add(new Relief(BODY, -3.4F, 1F, -2.8F, 3.4F, 4F, -1.8F, 0.9F));
            fiber.add(new Relief(HEAD, -4.3F, -9F, -4.3F, 4.3F, -7.6F, 4.3F, 0.85F));
            map.put(Matter.FIBER, fiber);
            map.put(Matter.SPONGE, fiber);
            List<Relief> coal = new ArrayList<>();
            rock(coal, 0.8F);
            seams(coal);
            map.put(Matter.COAL, coal);
            List<Relief> lapis = new ArrayList<>();
            crystals(lapis, 1.0F, false);
            map.put(Matter.LAPIS, lapis);
            List<Relief> quartz = new ArrayList<>();
            crystals(quartz, 1.04F, false);
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM})
                quartz.add(new Relief(arm, -3.9F, 5.5F, -2.9F, 1.9F, 6.5F, 2.9F, 0.95F));
            map.put(Matter.QUARTZ, quartz);
            List<Relief> netherrack = new ArrayList<>();
            rock(netherrack, 0.92F);
            seams(netherrack);
            map.put(Matter.NETHERRACK, netherrack);
            List<Relief> basalt = new ArrayList<>();
            columns(basalt, 0.9F);
            seams(basalt);
            map.put(Matter.BASALT, basalt);
            List<Relief> dripstone = new ArrayList<>();
            rock(dripstone, 0.95F);
            icicles(dripstone, 1.0F);
            map.put(Matter.DRIPSTONE, dripstone);
            List<Relief> deepslate = new ArrayList<>();
            rock(deepslate, 0.82F);
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM})
                deepslate.add(new Relief(arm, -4.3F, -3.6F, -3.1F, 1.8F, 0.6F, 3.1F, 0.9F));
            deepslate.add(new Relief(BODY, -4.8F, -0.2F, -3.1F, 4.8F, 2.2F, 3.1F, 0.78F));
            map.put(Matter.DEEPSLATE, deepslate);
            List<Relief> brick = new ArrayList<>();
            courses(brick, 1.0F);
            map.put(Matter.BRICK, brick);
            List<Relief> ore = new ArrayList<>();
            rock(ore, 1.0F);
            map.put(Matter.ORE, ore);
            List<Relief> gravel = new ArrayList<>();
            rock(gravel, 1.0F);
            gravel.removeIf(r -> r.part == HEAD);
            map.put(Matter.GRAVEL, gravel);
            List<Relief> powder = new ArrayList<>();
            rock(powder, 1.02F);
            // && binds tighter than ||: all head pieces go, along with body pieces starting below
            // y = 5.
            powder.removeIf(r -> r.part == HEAD || r.part == BODY && r.y0 > 5F);
            map.put(Matter.POWDER, powder);
            // Fungus: a cap on the head plus arm and body lumps.
            List<Relief> fungus = new ArrayList<>();
            fungus.add(new Relief(HEAD, -5.6F, -10F, -5.6F, 5.6F, -8.2F, 5.6F, 1.0F));
            fungus.add(new Relief(HEAD, -4.4F, -11F, -4.4F, 4.4F, -9.6F, 4.4F, 1.04F));
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                fungus.add(new Relief(arm, -4.4F, -3.6F, -2.8F, 1.6F, -2.2F, 2.8F, 1.0F));
                fungus.add(new Relief(arm, -3.8F, 5F, -2.2F, -2.6F, 7.5F, -0.6F, 0.9F));
            }
            fungus.add(new Relief(BODY, 2F, 2F, -2.9F, 4.2F, 3.4F, -1.4F, 1.0F));
            fungus.add(new Relief(BODY, -3.8F, 6F, -2.9F, -1.8F, 7.2F, -1.4F, 0.95F));
            map.put(Matter.FUNGUS, fungus);
            // Coral: crystals plus branching spikes.
            List<Relief> coral = new ArrayList<>();
            crystals(coral, 1.0F, false);
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                coral.add(new Relief(arm, -3F, 1F, -1.5F, -30F, 70F, 0.8F, 2.4F, 1.0F, false));
                coral.add(new Relief(arm, -3F, 4F, 1.5F, 30F, 75F, 0.7F, 2.0F, 1.05F, false));
            }
            coral.add(new Relief(HEAD, -3F, -8F, -1F, -20F, -40F, 0.7F, 2.4F, 1.0F, false));
            coral.add(new Relief(HEAD, 3F, -8F, 1F, 20F, 40F, 0.7F, 2.4F, 1.0F, false));
            map.put(Matter.CORAL, coral);
            // Shulker box: lid, shell and rims.
            List<Relief> shulker = new ArrayList<>();
            shulker.add(new Relief(HEAD, -4.9F, -9.4F, -4.9F, 4.9F, -6.2F, 4.9F, 1.0F));
            shulker.add(new Relief(BODY, -4.7F, 0.4F, -3F, 4.7F, 5.4F, 3F, 1.0F));
            shulker.add(new Relief(BODY, -4.5F, 7.4F, -2.8F, 4.5F, 11.6F, 2.8F, 0.92F));
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) shulker.add(new Relief(arm, -4.1F, -3.2F, -3F, 1.6F, 2.2F, 3F, 1.0F));
            for (int leg : new int[] {RIGHT_LEG, LEFT_LEG}) shulker.add(new Relief(leg, -2.8F, 7.4F, -2.9F, 2.8F, 12.2F, 2.9F, 0.92F));
            map.put(Matter.SHULKER, shulker);
            // Bell: the metal set plus a crown on the head.
            List<Relief> bell = new ArrayList<>(metal);
            bell.add(new Relief(HEAD, -3.4F, -10.6F, -3.4F, 3.4F, -8.6F, 3.4F, 1.05F));
            bell.add(new Relief(HEAD, -0.8F, -11.8F, -0.8F, 0.8F, -10.4F, 0.8F, 0.8F));
            map.put(Matter.BELL, bell);
            // Note block: the wood set plus a chest panel.
            List<Relief> music = new ArrayList<>(wood);
            music.add(new Relief(BODY, -2.6F, 2.4F, -3.3F, 2.6F, 7F, -2.4F, 0.62F));
            music.add(new Relief(BODY, -1.6F, 3.4F, -3.5F, 1.6F, 6F, -3.1F, 0.45F));
            map.put(Matter.MUSIC, music);
            // Book: the wood set plus page bands.
            List<Relief> book = new ArrayList<>(wood);
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM})
                book.add(new Relief(arm, -3.9F, 4.5F, -2.9F, 1.9F, 5.2F, 2.9F, 0.70F));
            book.add(new Relief(BODY, -4.6F, 5.6F, -2.9F, 4.6F, 6.3F, 2.9F, 0.70F));
            map.put(Matter.BOOK, book);
            // Cake: the fiber set plus a candle.
            List<Relief> cake = new ArrayList<>(fiber);
            cake.add(new Relief(HEAD, -0.6F, -11.5F, -0.6F, 0.6F, -8.8F, 0.6F, 1.1F));
            map.put(Matter.CAKE, cake);
            // Ladder: the wood set without spikes.
            List<Relief> ladder = new ArrayList<>();
            // Ladder keeps only the wood set's boxes, dropping its branch spikes.
            for (Relief r : wood) if (!r.spike) ladder.add(r);
            map.put(Matter.LADDER, ladder);
            map.put(Matter.TARGET, fiber);
            // Dragon egg: darker seamed crystals plus two head spikes.
            List<Relief> dragon = new ArrayList<>();
            crystals(dragon, 0.80F, true);
            dragon.add(new Relief(HEAD, -3F, -7.5F, 1F, -30F, -35F, 1.3F, 4.2F, 0.9F, false));
            dragon.add(new Relief(HEAD, 3F, -7.5F, 1F, -30F, 35F, 1.3F, 4.2F, 0.9F, false));
            map.put(Matter.DRAGON, dragon);
            List<Relief> crying = new ArrayList<>();
            crystals(crying, 0.75F, true);
            map.put(Matter.CRYING, crying);
            return map;
        }

        // ----- catalogue helpers ----------

        /** Rock slabs on arms, body, head and legs, shaded by {@code tint}. */
        static void rock(List<Relief> set, float tint) {
            // Each arm gets five slabs, from the shoulder top down to the hand; the tint argument
            // scales every piece's own shade.
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                set.add(new Relief(arm, -3.9F, -2.9F, -2.7F, 1.3F, 0.2F, 2.7F, 0.86F * tint));
                set.add(new Relief(arm, -3.2F, -3.7F, -1.8F, 0.2F, -2.6F, 1.6F, 0.74F * tint));
                set.add(new Relief(arm, -3.8F, 3.2F, 1.2F, -0.4F, 5.4F, 2.9F, 0.80F * tint));
                set.add(new Relief(arm, -3.75F, 5.6F, -2.85F, 0.6F, 8.2F, -1.6F, 0.90F * tint));
                set.add(new Relief(arm, -3.7F, 8.8F, -2.9F, 1.6F, 10.9F, 2.9F, 0.78F * tint));
            }
            // The body gets two chest slabs, two belly slabs, a back slab and a hip band.
            set.add(new Relief(BODY, 0.4F, 0.8F, -2.9F, 3.9F, 4.8F, -1.7F, 0.86F * tint));
            set.add(new Relief(BODY, -3.9F, 0.8F, -2.9F, -0.4F, 4.8F, -1.7F, 0.84F * tint));
            set.add(new Relief(BODY, -2.6F, 5.4F, -2.75F, 2.6F, 7.2F, -1.7F, 0.80F * tint));
            set.add(new Relief(BODY, -2.4F, 7.6F, -2.7F, 2.4F, 9.4F, -1.7F, 0.78F * tint));
            set.add(new Relief(BODY, -3.6F, 0.6F, 1.7F, 3.6F, 6.4F, 2.9F, 0.80F * tint));
            set.add(new Relief(BODY, -4.65F, 10.4F, -2.7F, 4.65F, 12F, 2.7F, 0.70F * tint));
            // The head gets a brow band and two cheek slabs at x ±3.6 to ±4.7.
            set.add(new Relief(HEAD, -4.6F, -5.6F, -4.8F, 4.6F, -4.85F, -3.9F, 0.74F * tint));
            set.add(new Relief(HEAD, -4.7F, -2.2F, -4.75F, -3.6F, -0.4F, 1.5F, 0.82F * tint));
            set.add(new Relief(HEAD, 3.6F, -2.2F, -4.75F, 4.7F, -0.4F, 1.5F, 0.82F * tint));
            for (int leg : new int[] {RIGHT_LEG, LEFT_LEG}) {
                set.add(new Relief(leg, -2.6F, 3.4F, -2.9F, 2.6F, 6.4F, -1.8F, 0.80F * tint));
                set.add(new Relief(leg, -2.5F, 6.8F, -2.8F, 2.5F, 9.2F, -1.9F, 0.88F * tint));
                set.add(new Relief(leg, -2.75F, 9.6F, -2.85F, 2.75F, 12.3F, 2.85F, 0.72F * tint));
            }
            // Only the right leg gets this extra thigh slab, so the rock set is slightly
            // asymmetric.
            set.add(new Relief(RIGHT_LEG, -2.9F, 0.8F, -1.8F, -1.8F, 4F, 1.8F, 0.85F * tint));
        }

        /** Crystal spikes on arms, body, head and legs; with emissive seams when {@code obsidian} is set. */
        static void crystals(List<Relief> set, float tint, boolean obsidian) {
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                // Each arm gets three shoulder spikes with different tilts and two lower spikes
                // rolled 62 to 72 degrees.
                set.add(new Relief(arm, -2F, -2F, 0F, 0F, 35F, 1.5F, 4.2F, tint, false));
                set.add(new Relief(arm, -1.5F, -2F, -1.2F, -25F, 18F, 1.1F, 3.1F, tint * 0.95F, false));
                set.add(new Relief(arm, -1.5F, -2F, 1.2F, 28F, 24F, 1.0F, 2.6F, tint * 1.05F, false));
                set.add(new Relief(arm, -3F, 6F, 0F, 0F, 72F, 1.1F, 2.6F, tint, false));
                set.add(new Relief(arm, -3F, 8F, 1F, 10F, 62F, 0.9F, 2.0F, tint * 0.9F, false));
            }
            // Body spikes sit on the back at z = 2, and two more sit on the front at z = -2.
            set.add(new Relief(BODY, 0F, 1F, 2F, -70F, 0F, 1.6F, 4.0F, tint, false));
            set.add(new Relief(BODY, -1.6F, 4F, 2F, -62F, -14F, 1.3F, 3.2F, tint * 0.95F, false));
            set.add(new Relief(BODY, 1.6F, 4F, 2F, -62F, 14F, 1.3F, 3.2F, tint * 0.95F, false));
            set.add(new Relief(BODY, 0F, 7F, 2F, -72F, 0F, 1.1F, 2.6F, tint, false));
            set.add(new Relief(BODY, -2F, 3F, -2F, 68F, -10F, 1.2F, 2.2F, tint * 1.05F, false));
            set.add(new Relief(BODY, 2.2F, 4.5F, -2F, 60F, 16F, 1.0F, 1.8F, tint, false));
            set.add(new Relief(HEAD, -2F, -8F, 0F, 0F, -16F, 1.2F, 3.1F, tint, false));
            set.add(new Relief(HEAD, 2F, -8F, 0F, 0F, 16F, 1.2F, 3.1F, tint, false));
            set.add(new Relief(HEAD, 0F, -8F, -1F, 12F, 0F, 1.3F, 3.6F, tint * 1.05F, false));
            for (int leg : new int[] {RIGHT_LEG, LEFT_LEG})
                set.add(new Relief(leg, 0F, 4F, -2F, 80F, 0F, 1.1F, 2.2F, tint, false));
            // When set, the emissive seam lines from seams() are added after the crystals.
            if (obsidian) seams(set);
        }

        /** Emissive seam lines on arms, body and legs. */
        static void seams(List<Relief> set) {
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM})
                set.add(new Relief(arm, -3.65F, 0F, -0.1F, -2.9F, 9.6F, 0.1F, 1.0F, true));
            // On the body, a vertical and a horizontal seam cross on the front, just outside it at
            // z -2.66 to -2.56.
            set.add(new Relief(BODY, -0.15F, 0.4F, -2.66F, 0.15F, 11.6F, -2.56F, 1.0F, true));
            set.add(new Relief(BODY, -3.4F, 5.9F, -2.66F, 3.4F, 6.2F, -2.56F, 1.0F, true));
            for (int leg : new int[] {RIGHT_LEG, LEFT_LEG})
                set.add(new Relief(leg, -0.15F, 1F, -2.66F, 0.15F, 11F, -2.56F, 1.0F, true));
        }

        /** Basalt columns on arms, body, head and legs. */
        static void columns(List<Relief> set, float tint) {
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                // Three arm columns stand side by side along z on the outer face, each a different
                // height, with a cap on the shoulder.
                set.add(new Relief(arm, -3.9F, -3f, -2.9F, -2.6F, 9.4F, -1.1F, 0.86F * tint));
                set.add(new Relief(arm, -3.95F, -2.4F, -0.9F, -2.6F, 10.2F, 0.9F, 0.96F * tint));
                set.add(new Relief(arm, -3.9F, -2.8F, 1.1F, -2.6F, 8.8F, 2.9F, 0.80F * tint));
                set.add(new Relief(arm, -3.5F, -3.6F, -2.6F, 1.2F, -2.4F, 2.6F, 0.9F * tint));
            }
            for (float x : new float[] {-3.6F, -1.2F, 1.2F})
                set.add(new Relief(BODY, x, 0.4f + Math.abs(x) * 0.3F, -2.9F, x + 2.2F, 11.8F - Math.abs(x) * 0.4F, -1.8F, (x == -1.2F ? 0.95F : 0.84F) * tint));
            set.add(new Relief(BODY, -3.8F, 0.6F, 1.8F, 3.8F, 10F, 2.9F, 0.82F * tint));
            set.add(new Relief(HEAD, -4.7F, -2.4F, -4.75F, -3.6F, -0.3F, 1.5F, 0.82F * tint));
            set.add(new Relief(HEAD, 3.6F, -2.4F, -4.75F, 4.7F, -0.3F, 1.5F, 0.82F * tint));
            set.add(new Relief(HEAD, -4.6F, -9.2F, -4.6F, 4.6F, -8.0F, 4.6F, 0.86F * tint));
            for (int leg : new int[] {RIGHT_LEG, LEFT_LEG}) {
                set.add(new Relief(leg, -2.8F, 2.0F, -2.95F, -0.2F, 12.2F, -1.8F, 0.86F * tint));
                set.add(new Relief(leg, 0.2F, 3F, -2.95F, 2.8F, 12.2F, -1.8F, 0.94F * tint));
            }
        }

        /** Brick courses on body, arms, legs and head. */
        static void courses(List<Relief> set, float tint) {
            for (int row = 0; row < 4; row++)
                set.add(new Relief(BODY, -4.5F, 0.6F + row * 2.9F, -2.95F, 4.5F, 2.1F + row * 2.9F, 2.95F, (row % 2 == 0 ? 0.86F : 0.94F) * tint));
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                set.add(new Relief(arm, -3.95F, -3.2F, -2.95F, 1.95F, -0.6F, 2.95F, 0.90F * tint));
                for (int row = 0; row < 3; row++)
                    set.add(new Relief(arm, -3.85F, 1.6F + row * 3, -2.85F, 1.85F, 2.9F + row * 3, 2.85F, (row % 2 == 0 ? 0.84F : 0.92F) * tint));
            }
            for (int leg : new int[] {RIGHT_LEG, LEFT_LEG})
                for (int row = 0; row < 3; row++)
                    set.add(new Relief(leg, -2.85F, 1.5F + row * 3.6F, -2.85F, 2.85F, 3.0F + row * 3.6F, 2.85F, (row % 2 == 0 ? 0.86F : 0.93F) * tint));
            set.add(new Relief(HEAD, -4.75F, -2.2F, -4.75F, 4.75F, -0.6F, 4.75F, 0.84F * tint));
            set.add(new Relief(HEAD, -4.8F, -9F, -4.8F, 4.8F, -7.6F, 4.8F, 0.90F * tint));
        }

        /** Hanging spikes on arms, body and head. */
        static void icicles(List<Relief> set, float tint) {
            for (int arm : new int[] {RIGHT_ARM, LEFT_ARM}) {
                // A pitch near 180 degrees turns the spike's tip downward, so these hang.
                set.add(new Relief(arm, -1F, 10F, 0F, 180F, 0F, 1.3F, 3.2F, tint, false));
                set.add(new Relief(arm, -2.8F, 4F, 1.6F, 160F, 15F, 1.0F, 2.2F, tint * 0.95F, false));
                set.add(new Relief(arm, -2.8F, 6F, -1.6F, 160F, 20F, 0.9F, 1.8F, tint, false));
            }
            // Two body icicles hang at the bottom edge (y = 12) and one at mid-chest.
            set.add(new Relief(BODY, -2F, 12F, -1F, 175F, -6F, 1.2F, 2.6F, tint, false));
            set.add(new Relief(BODY, 2F, 12F, 0F, 175F, 6F, 1.1F, 2.2F, tint * 0.95F, false));
            set.add(new Relief(BODY, 0F, 6.3F, -2.4F, 120F, 0F, 1.0F, 2.2F, tint, false));
            // The head icicles hang from the lower edge at y = 0, near the front.
            set.add(new Relief(HEAD, -2F, 0F, -3.5F, 175F, 0F, 0.8F, 1.8F, tint, false));
            set.add(new Relief(HEAD, 2F, 0F, -3.5F, 175F, 0F, 0.7F, 1.4F, tint, false));
        }
    }
}
