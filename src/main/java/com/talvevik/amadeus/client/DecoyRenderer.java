package com.talvevik.amadeus.client;

import com.talvevik.amadeus.AmadeusDecoy;

import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_5819;
import net.minecraft.class_591;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_897;

/**
 * El decoy como HOLOGRAMA: la piel del dueño en un cuerpo translúcido tintado de cyan, una
 * segunda pasada de la piel y una capa de scanlines que se desplaza. La materialización dura
 * ~10 ticks y entra con scale-Y.
 *
 * Glitch: durante ~8 ticks desde glitchAt hay parpadeo traslúcido y algún salto lateral.
 */
public class DecoyRenderer extends class_897<AmadeusDecoy> {

    static final class_2960 SCAN = new class_2960("talvevik", "textures/vfx/amadeus/scan.png");

    final class_591<class_742> wide;
    final class_591<class_742> slim;

    /**
     * Both player models are built once and shared by every decoy this renderer draws, so the pose
     * below is rewritten each frame.
     */
    public DecoyRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        wide = new class_591<>(ctx.method_32167(class_5602.field_27577), false);
        slim = new class_591<>(ctx.method_32167(class_5602.field_27581), true);
        // Sin sombra.
        this.field_4673 = 0.0f;
    }

    @Override
    public class_2960 method_3931(AmadeusDecoy entity) {
        return skin(entity);
    }

    /**
     * Uses the owner's skin from the connection's player list. Otherwise it falls back to a
     * texture derived from the owner's UUID, or from the decoy's own UUID when there is no owner.
     */
    static class_2960 skin(AmadeusDecoy decoy) {
        UUID owner = decoy.owner();
        class_634 conn = class_310.method_1551().method_1562();
        if (owner != null && conn != null) {
            class_640 info = conn.method_2871(owner);
            if (info != null) return info.method_2968();
        }
        return class_1068.method_4648(owner != null ? owner : decoy.method_5667());
    }

    /**
     * The model is slim only when the owner's player-list entry reports "slim". No owner, no
     * connection or an unlisted owner gives the wide model.
     */
    static boolean slim(AmadeusDecoy decoy) {
        UUID owner = decoy.owner();
        class_634 conn = class_310.method_1551().method_1562();
        if (owner != null && conn != null) {
            class_640 info = conn.method_2871(owner);
            return info != null && "slim".equals(info.method_2977());
        }
        return false;
    }

    /** Progreso de materialización: 0→1 en ~10 ticks, tras 2 ticks de espera. */
    public static float build(AmadeusDecoy decoy, float partialTick) {
        float age = decoy.field_6012 + partialTick;
        // Age 2 gives 0, age 7 gives 0.5, and age 12 or more gives 1.
        return class_3532.method_15363((age - 2.0f) / 10.0f, 0.0f, 1.0f);
    }

    @Override
    public void method_3936(AmadeusDecoy decoy, float yaw, float partialTick, class_4587 ps,
                            class_4597 buffers, int light) {
        float age = decoy.field_6012 + partialTick;
        float s = build(decoy, partialTick);
        // Returning here also skips the super call at the end.
        if (s <= 0f) return; // aún no materializado

        class_591<class_742> model = slim(decoy) ? slim : wide;

        // GLITCH: durante ~8 ticks desde glitchAt la identidad parpadea traslúcida y da saltos
        // laterales.
        float glitch = class_3532.method_15363(1f - (age - decoy.glitchAt) / 8f, 0f, 1f);
        // The seed changes every third of a tick: age 10.2 gives 30, age 10.4 gives 31. Jitter
        // steps about three times per tick and differs per entity id.
        class_5819 rng = class_5819.method_43049((long) (age * 3f) + decoy.method_5628());
        // The product of the two sines passes 0.82 only where both peak together, so the dip to
        // 0.45 is brief and irregular.
        float alpha = class_3532.method_15374(age * 1.7f) * class_3532.method_15374(age * 3.1f) > 0.82f
                ? 0.45f : 1f;
        // While glitching, about half the frames drop alpha to 0.3 or 0.135.
        if (glitch > 0f && rng.method_43057() < 0.5f) alpha *= 0.3f;

        model.field_3448 = false; model.field_3400 = false;
        model.field_3449 = false; model.field_3447 = 0f;
        // Cabeza: vaivén lento, mira alrededor.
        model.field_3398.method_33425(0.05f + class_3532.method_15374(age * 0.08f) * 0.05f,
                class_3532.method_15374(age * 0.05f) * 0.35f, 0f);
        // Copies the head transform after it is set; reordering would copy last frame's pose.
        model.field_3394.method_17138(model.field_3398);
        model.field_3391.method_33425(0f, 0f, 0f);
        // Brazos con una oscilación leve.
        float jig = class_3532.method_15374(age * 0.12f) * 0.03f;
        model.field_3401.method_33425(-0.95f + jig, -0.65f, 0.05f);
        model.field_27433.method_33425(-0.95f - jig, 0.65f, -0.05f);
        model.field_3392.method_33425(0f, 0.08f, 0.06f);
        model.field_3397.method_33425(0f, -0.08f, -0.06f);
        // The paired parts copy the limbs, so they must come after the limbs are posed.
        model.field_3486.method_17138(model.field_3401);
        model.field_3484.method_17138(model.field_27433);
        model.field_3479.method_17138(model.field_3392);
        model.field_3482.method_17138(model.field_3397);

        model.field_3483.method_17138(model.field_3391);

        ps.method_22903();
        if (glitch > 0f) {
            // Side jump of at most ±0.15 × glitch on X and Z, shrinking as the glitch fades.
            ps.method_46416((rng.method_43057() - 0.5f) * 0.3f * glitch, 0f,
                    (rng.method_43057() - 0.5f) * 0.3f * glitch);
        }
        // Orientación según el yaw interpolado del decoy.
        ps.method_22907(class_7833.field_40716.rotationDegrees(
                180.0f - class_3532.method_17821(partialTick, decoy.field_5982, decoy.method_36454())));
        // Scales Y by build progress before the model-space flip, so the figure grows from the
        // feet.
        ps.method_22905(1f, s, 1f); // materialización en Y
        ps.method_22905(-1f, -1f, 1f);
        ps.method_22905(0.9375f, 0.9375f, 0.9375f);
        ps.method_46416(0f, -1.501f, 0f);

        // The second pass keeps alpha at 1, so it fades through its colour, scaled by core.
        float core = 0.32f * alpha;
        // 0xF000F0 draws at full brightness regardless of the light argument.
        model.method_2828(ps, buffers.getBuffer(class_1921.method_23580(skin(decoy))), 0xF000F0,
                class_4608.field_21444, 0.5f, 0.85f, 1f, 0.38f * alpha); // cuerpo translúcido

        model.method_2828(ps, buffers.getBuffer(class_1921.method_23026(skin(decoy))), 0xF000F0,
                class_4608.field_21444, 0.18f * core, 0.62f * core, 0.85f * core, 1f); // segunda pasada de la piel

        // Capa cyan con scanlines que se desplazan con el tiempo.
        float drift = (age * 0.035f) % 1f;
        // Drift wraps within [0,1): age 40 gives 1.4 % 1 = 0.4.
        model.method_2828(ps, buffers.getBuffer(
                class_1921.method_23018(SCAN, 0f, drift)), 0xF000F0,
                class_4608.field_21444, 0.06f * alpha, 0.22f * alpha, 0.30f * alpha, 1f);

        ps.method_22909();

        // Called after the pop so super sees the untransformed stack.
        super.method_3936(decoy, yaw, partialTick, ps, buffers, light);
    }
}
