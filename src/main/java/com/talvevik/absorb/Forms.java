package com.talvevik.absorb;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2211;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_238;
import net.minecraft.class_2389;
import net.minecraft.class_2397;
import net.minecraft.class_2399;
import net.minecraft.class_243;
import net.minecraft.class_2533;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3736;
import net.minecraft.class_3749;
import net.minecraft.class_5172;
import net.minecraft.class_8111;

/**
 * Shapeless forms of the absorbing body: form 1 is liquid (water or lava), form 2 is air.
 * Covers starting and ending a form, its per-tick effects, passing through blocks and
 * healing from worn matter.
 */
public final class Forms {

    /** Ticks air form lasts before it tries to take shape again. */
    public static final int GAS_MAX = 300;

    private Forms() {}

    /**
     * Any form other than 1 or 2 is never allowed.
     */
    static boolean allowed(int form, Matter matter) {
        return form == 1 ? matter == Matter.WATER || matter == Matter.LAVA
                : form == 2 && matter == Matter.AIR;
    }

    static int kind(Matter matter) {
        return matter == Matter.WATER || matter == Matter.LAVA ? 1
                : matter == Matter.AIR ? 2 : 0;
    }

    static boolean start(class_3222 player, Absorb.Body body, long time) {
        // Already in a form counts as success and changes nothing.
        if (body.form != 0) return true;
        int kind = kind(body.matter);
        if (kind == 0) {
            player.method_7353(class_2561.method_43470("Absorb water, lava or air to lose your shape"), true);
            return false;
        }
        // These blocked states fail silently, unlike the missing-matter case.
        if (body.shattered || body.meld || body.titan || body.giant || Moves.busy(body, time)) return false;

        body.form = kind;
        body.formSince = time;
        // formPrevious records the form being entered, while end() records the form being left.
        body.formPrevious = kind;
        // A weapon cannot be held while incorporeal.
        if (body.weapon) Absorb.setWeapon(player, false);
        body.applied = "";
        player.method_18382();
        // Move 18: dissolving into the form.
        body.move = new Moves.Active(18, time, player.method_36454(), player.method_19538());
        Absorb.move(player, new Absorb.Move(player.method_5628(), 18, time,
                player.method_36454(), player.method_23317(), player.method_23318(), player.method_23321(), -1, kind));
        Absorb.sync(player);

        class_1937 world = player.method_37908();
        if (kind == 1) {
            world.method_8396(null, player.method_24515(),
                    body.matter == Matter.LAVA ? class_3417.field_15010 : class_3417.field_14834,
                    class_3419.field_15248, 1.3F, 0.7F);
            world.method_8396(null, player.method_24515(),
                    body.matter == Matter.LAVA ? class_3417.field_14576 : class_3417.field_14737,
                    class_3419.field_15248, 1.0F, 0.8F);
        } else {
            world.method_8396(null, player.method_24515(), class_3417.field_14550,
                    class_3419.field_15248, 0.8F, 1.8F);
            world.method_8396(null, player.method_24515(), class_3417.field_15102,
                    class_3419.field_15248, 0.5F, 1.6F);
        }
        return true;
    }

    /**
     * Returns the body to its solid shape. Unless forced, this needs room to stand and plays the
     * reform move; without room the form stays and false is returned.
     */
    static boolean end(class_3222 player, Absorb.Body body, boolean force) {
        if (body.form == 0) return true;
        // Unforced reforming needs room to stand, checked by roomFor with 1.0F. A forced end skips
        // this check and the reform move 19.
        if (!force && !Absorb.roomFor(player, 1.0F)) return false;
        long time = player.method_37908().method_8510();
        int kind = body.form;
        body.formPrevious = body.form;
        // The form is cleared before method_18382 and sync, so both see the solid body.
        body.form = 0;
        body.formSince = time;
        body.applied = "";
        player.method_18382();
        // Leaving air form takes away its flight.
        if (kind == 2 && !player.method_7337() && !player.method_7325() && body.matter != Matter.AIR) {
            player.method_31549().field_7479 = false;
            player.method_7355();
        }
        if (!force) {
            // Move 19: reforming.
            body.move = new Moves.Active(19, time, player.method_36454(), player.method_19538());
            Absorb.move(player, new Absorb.Move(player.method_5628(), 19, time,
                    player.method_36454(), player.method_23317(), player.method_23318(), player.method_23321(), -1, kind));
        }
        Absorb.sync(player);
        class_1937 world = player.method_37908();
        if (kind == 1) {
            world.method_8396(null, player.method_24515(),
                    body.matter == Matter.LAVA ? class_3417.field_15202 : class_3417.field_15126,
                    class_3419.field_15248, 1.3F, 0.7F);
        } else {
            world.method_8396(null, player.method_24515(), class_3417.field_14550,
                    class_3419.field_15248, 0.8F, 1.3F);
        }
        return true;
    }

    static void tick(class_3222 player, Absorb.Body body, long time) {
        if (body.form == 0) return;
        // No fall damage builds up while in a form.
        player.field_6017 = 0.0F;
        // The form ends as soon as the absorbed matter no longer fits it.
        if (!allowed(body.form, body.matter)) {
            // Forced, because the matter no longer fits and waiting for room is not an option.
            end(player, body, true);
            return;
        }
        if (body.form == 2) {
            // After 300 ticks, reforming is retried every tick until there is room. The message
            // repeats every 20 ticks.
            if (time - body.formSince > GAS_MAX && !end(player, body, false)) {
                // Time is up but there is no room to take shape: keep drifting, say so.
                if (time % 20 == 0) {
                    player.method_7353(class_2561.method_43470("No room to take shape"), true);
                }
            }
            player.method_5646();
            // Matching time against the entity id staggers the ambient sound, so forms do not
            // sound in step.
            if (time % 50L == player.method_5628() % 50) {
                player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_14572, class_3419.field_15248, 0.12F, 1.7F);
            }
        } else if (body.matter == Matter.LAVA) {
            // Lava form burns living things it touches.
            player.method_5646();
            if (time % 10L == 0) {
                // Every 10 ticks, things touching the slightly grown box are hit. The player, dead
                // entities and those for which method_5753 holds are skipped.
                for (class_1309 near : player.method_37908().method_8390(class_1309.class,
                        player.method_5829().method_1009(0.4, 0.6, 0.4),
                        other -> other != player && other.method_5805() && !other.method_5753())) {
                    near.method_5639(5);
                    near.method_5643(Specials.credit(player, class_8111.field_42338), 3.0F);
                }
            }
            if (time % 30L == 0) {
                player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_15021, class_3419.field_15248, 0.6F, 1.1F);
            }
        } else {
            // Water form splashes as it moves.
            player.method_5646();
            // Splashes once per 1/0.6 of field_5973 travelled. For example, going from 1.6 to 1.7
            // crosses 0.96 to 1.02, so the integer changes and a splash plays.
            if (player.field_5973 - player.field_6039 > 0.05F
                    && (int) (player.field_5973 * 0.6F) != (int) (player.field_6039 * 0.6F)) {
                player.method_37908().method_8396(null, player.method_24515(),
                        class_3417.field_14810, class_3419.field_15248, 0.25F,
                        1.4F + player.method_6051().method_43057() * 0.3F);
            }
        }
    }

    /** Whether the entity is a player in liquid or air form. */
    public static boolean seeping(class_1297 entity) {
        // Only players can seep; any other entity returns false.
        return entity instanceof class_1657 player && Absorb.form(player) != 0;
    }

    /**
     * Whether a form passes through the block. Only doors, fences, bars and similar blocks
     * qualify; they let it through if sneaking in air form, if they have no collision here, or if
     * their collision reaches above the entity's feet.
     */
    public static boolean porous(class_2680 state, class_1922 level, class_2338 position,
            class_1297 entity) {
        class_2248 block = state.method_26204();
        if (!(block instanceof class_2323) && !(block instanceof class_2533)
                && !(block instanceof class_2349) && !(block instanceof class_2354)
                && !(block instanceof class_2389) && !(block instanceof class_5172)
                && !(block instanceof class_2399) && !(block instanceof class_3736)
                && !(block instanceof class_2397) && !(block instanceof class_2211)
                && !(block instanceof class_3749)) return false;
        // Sneaking in air form passes through all of them.
        if (entity instanceof class_1657 player
                && Absorb.form(player) == 2 && player.method_5715()) return true;
        class_265 shape = state.method_26220(level, position);
        // Collision whose top sits at or just above the feet still blocks, so a form can stand on
        // it. A fence at y 64 with top 65.5 lets through feet at 64 but holds feet at 65.5.
        return shape.method_1110() || position.method_10264()
                + shape.method_1105(class_2350.class_2351.field_11052) > entity.method_23318() + 0.02;
    }

    /** Heals the body once a second while it touches matter that it is wearing. */
    static void mend(class_3222 player, Absorb.Body body, long time) {
        // Runs once every 20 ticks, offset per entity id.
        if (time % 20L != player.method_5628() % 20) return;
        // Nothing happens while method_6032 has reached method_6063.
        if (body.shattered || body.meld || player.method_29504()
                || player.method_6032() >= player.method_6063()) return;
        Set<Matter> allowed = new HashSet<>();
        for (Absorb.Worn plate : Absorb.worn(body)) allowed.add(plate.matter());
        // Still-attached absorbed limbs contribute their matter.
        if (body.arm.on) allowed.add(body.arm.matter);
        // Flesh, mimic and air matter never heal.
        allowed.remove(Matter.FLESH);
        allowed.remove(Matter.MIMIC);
        allowed.remove(Matter.AIR);
        if (allowed.isEmpty()) return;

        class_2680 source = null;
        class_243 spot = null;
        // A body in water or lava heals from it directly.
        if (allowed.contains(Matter.WATER) && player.method_5799()) {
            source = class_2246.field_10382.method_9564();
            spot = player.method_19538();
        } else if (allowed.contains(Matter.LAVA) && player.method_5771()) {
            source = class_2246.field_10164.method_9564();
            spot = player.method_19538();
        } else {
            // The box is widened by 0.18 and lowered by 0.3, so it reaches the block underfoot.
            class_238 foot = player.method_5829().method_1009(0.18, 0.0, 0.18).method_1012(0.0, -0.3, 0.0);
            double nearest = Double.MAX_VALUE;
            for (class_2338 at : class_2338.method_10097(class_2338.method_49637(
                            foot.field_1323, foot.field_1322, foot.field_1321),
                    class_2338.method_49637(foot.field_1320, foot.field_1325, foot.field_1324))) {
                class_2680 state = player.method_37908().method_8320(at);
                // Skips blocks with no collision and no fluid, as well as those for which
                // method_26215 holds.
                if (state.method_26215() || state.method_26220(player.method_37908(), at).method_1110()
                        && state.method_26227().method_15769()) continue;
                Matter matter = Matter.of(state);
                if (!allowed.contains(matter)) continue;
                class_243 centre = class_243.method_24953(at);
                // Squared distance to a point 0.5 above the feet picks the closest matching block.
                double distance = centre.method_1025(player.method_19538().method_1031(0.0, 0.5, 0.0));
                if (distance < nearest) {
                    nearest = distance;
                    source = state;
                    // The point of the block closest to the feet.
                    spot = new class_243(
                            Math.max(foot.field_1323, Math.min(foot.field_1320, centre.field_1352)),
                            Math.max(at.method_10264(), Math.min(at.method_10264() + 1, player.method_23318() + 0.1)),
                            Math.max(foot.field_1321, Math.min(foot.field_1324, centre.field_1350)));
                }
            }
        }
        if (source == null) return;
        // Heals 1.0 per pass, so at most 1.0 each second.
        player.method_6025(1.0F);
        Absorb.fx(player, 34, spot, Absorb.scale(player), Matter.of(source).ordinal(), source);
        if (time % 60L == player.method_5628() % 60) {
            player.method_37908().method_8396(null, player.method_24515(),
                    source.method_26231().method_10598(), class_3419.field_15248, 0.5F, 0.6F);
        }
    }
}
