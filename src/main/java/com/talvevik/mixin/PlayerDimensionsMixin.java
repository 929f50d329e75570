/*
 * Hooks the player's size and eye-height queries after vanilla computes them and, for each active
 * form, replaces the result with a scaled one. Size handlers multiply width and height by factors
 * built from a form's growth or size value. Eye handlers multiply the returned eye height by a
 * matching factor and clamp it 0.1 below the height of the dimensions passed in, so the camera
 * stays inside the box. Every handler skips the two poses that keep their vanilla boxes. Absorb
 * differs: it supplies its own result, which is applied only when it differs from the input.
 */
package com.talvevik.mixin;

import com.talvevik.Combat;
import com.talvevik.HulkLife;
import com.talvevik.Transformation;
import com.talvevik.abom.AbomForm;
import com.talvevik.abomb.Abomb;
import com.talvevik.absorb.Absorb;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.amadeus.AmadeusBrute;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RedMorph;
import com.talvevik.wendigo.Wendigo;

import net.minecraft.class_1657;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Scales the player's collision box and eye height for each transformed form.
 *  Sleeping and elytra-flying poses keep their vanilla boxes. */
@Mixin(class_1657.class)
public abstract class PlayerDimensionsMixin {

    /**
     * Covers players that Combat reports as sized. Width grows by 0.75 per unit of growth and
     * height by 0.7777779, both multiplied by HulkLife's collision scale. With growth 1 and scale
     * 1, the box becomes 1.75 times as wide and about 1.78 times as tall as the returned one.
     */
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void hulkDimensions(class_4050 pose, CallbackInfoReturnable<class_4048> cir) {
        class_4048 base = cir.getReturnValue();
        if (!Combat.isSized((class_1657)(Object)this)) {
            return;
        }
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) {
            return; // sleeping / elytra flying keep their own boxes
        }
        float g = Transformation.growth((class_1657)(Object)this);
        // Example: growth 0.5 and scale 1.2 give a width factor of (1 + 0.375) × 1.2 = 1.65.
        float w = (1.0f + 0.75f * g) * HulkLife.collisionScale((class_1657)(Object)this);
        // With the same numbers, the height factor is (1 + 0.3888889) × 1.2, about 1.67.
        float h = (1.0f + 0.7777779f * g) * HulkLife.collisionScale((class_1657)(Object)this);
        // The factors scale the returned box rather than setting a fixed size, so each pose's own
        // proportions stay the base.
        cir.setReturnValue(base.method_19539(w, h));
    }

    /** Red hulk's box follows its growth; overdrive enlarges it further. */
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void redHulkDimensions(class_4050 pose, CallbackInfoReturnable<class_4048> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        class_1657 p = (class_1657)(Object)this;
        // Red form is checked first, so a player who reports both red form and Amadeus hulk gets
        // only the red sizing.
        if (RedHulk.form(p)) {
            float g = RedMorph.growth(p);
            // Red form uses growth alone, without the collision scale that the hulk handler
            // applies.
            cir.setReturnValue(cir.getReturnValue().method_19539(1f + 0.75f * g, 1f + 0.7777779f * g));
        } else if (Amadeus.hulk(p)) {
            // Overdrive enlarges both axes by a further 16 percent, so growth 1 gives a width
            // factor of 1.75 × 1.16 = 2.03.
            float f = AmadeusBrute.overdrive(p) ? 1.16f : 1.0f;
            float g = RedMorph.growth(p);
            cir.setReturnValue(cir.getReturnValue().method_19539((1f + 0.75f * g) * f, (1f + 0.7777779f * g) * f));
        }
    }

    /** The Abomination's box blends from the normal size toward its scaled
     *  1.1 x 3.3 body as it grows. */
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void abominationDimensions(class_4050 pose, CallbackInfoReturnable<class_4048> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        class_1657 p = (class_1657)(Object)this;
        // Growth is read with a 0 argument, and at 0 or below the handler leaves the box alone.
        float g = AbomForm.growth(p, 0f);
        if (g <= 0.0f) return;
        float s = AbomForm.scale(p, 0f);
        // Each axis blends from factor 1 at no growth toward the scaled body's ratio to 0.6 by
        // 1.8. At scale 1 both targets are about 1.83, so growth 0.5 gives about 1.42 on each
        // axis.
        cir.setReturnValue(cir.getReturnValue().method_19539(
            class_3532.method_16439(g, 1f, 1.1f * s / 0.6f),
            class_3532.method_16439(g, 1f, 3.3f * s / 1.8f)
        ));
    }

    /** Raises the eye height with the Abomination's growth, capped inside the box. */
    @Inject(method = "getStandingEyeHeight", at = @At("RETURN"), cancellable = true)
    private void abominationEyes(class_4050 pose, class_4048 dim, CallbackInfoReturnable<Float> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        class_1657 p = (class_1657)(Object)this;
        float g = AbomForm.growth(p, 0f);
        if (g <= 0.0f) return;
        float s = AbomForm.scale(p, 0f);
        // The target factor is 2.8 × s / 1.62, about 1.73 at scale 1, so growth 0.5 gives about
        // 1.36.
        float raised = cir.getReturnValue() * class_3532.method_16439(g, 1f, 2.8f * s / 1.62f);
        // The cap keeps the eye 0.1 below the top of the box: a raised value of 3.2 in a box 3.0
        // tall becomes 2.9.
        cir.setReturnValue(Math.min(dim.field_18068 - 0.1f, raised));
    }

    /** Eye height tracks the red hulk's growth. */
    @Inject(method = "getStandingEyeHeight", at = @At("RETURN"), cancellable = true)
    private void redHulkEyes(class_4050 pose, class_4048 dim, CallbackInfoReturnable<Float> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        class_1657 p = (class_1657)(Object)this;
        if (RedHulk.form(p)) {
            // This uses the same height factor as the red box, so the eye rises with it, by about
            // 1.78 at growth 1.
            float s = 1f + 0.7777779f * RedMorph.growth(p);
            cir.setReturnValue(Math.min(dim.field_18068 - 0.1f, cir.getReturnValue() * s));
        } else if (Amadeus.hulk(p)) {
            // Overdrive multiplies the eye height by 1.16 as well, matching the enlarged box.
            float f = AmadeusBrute.overdrive(p) ? 1.16f : 1.0f;
            float g = RedMorph.growth(p);
            cir.setReturnValue(Math.min(dim.field_18068 - 0.1f,
                cir.getReturnValue() * (1f + 0.7777779f * g) * f));
        }
    }

    /** A-Bomb form uses a fixed enlarged box. */
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void abombDimensions(class_4050 pose, CallbackInfoReturnable<class_4048> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        if (!Abomb.form((class_1657)(Object)this)) return;
        class_4048 b = cir.getReturnValue();
        // The factors are fixed and do not depend on growth: about 1.92 for width and 1.83 for
        // height.
        cir.setReturnValue(b.method_19539(1.9166665f, 1.8333334f));
    }

    /** The camera is raised for the A-Bomb form, capped inside the body. */
    @Inject(method = "getStandingEyeHeight", at = @At("RETURN"), cancellable = true)
    private void abombEyes(class_4050 pose, class_4048 dim, CallbackInfoReturnable<Float> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        if (!Abomb.form((class_1657)(Object)this)) return;
        // The eye uses a fixed factor of about 1.85 and is then capped like the other forms.
        float raised = cir.getReturnValue() * 1.8518518f;
        cir.setReturnValue(Math.min(dim.field_18068 - 0.1f, raised));
    }

    /** Absorb decides its own box; only a changed result replaces the vanilla one. */
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void absorbDimensions(class_4050 pose, CallbackInfoReturnable<class_4048> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        class_4048 base = cir.getReturnValue();
        // Absorb receives the current box, and returning that same instance means no change.
        class_4048 shaped = Absorb.shape((class_1657)(Object)this, base);
        // This compares references, so an equal but distinct instance still replaces the box.
        if (shaped != base) cir.setReturnValue(shaped);
    }

    /** Absorb decides its own eye height; only a changed value is applied. */
    @Inject(method = "getStandingEyeHeight", at = @At("RETURN"), cancellable = true)
    private void absorbEyes(class_4050 pose, class_4048 dim, CallbackInfoReturnable<Float> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        float eye = Absorb.eyes(
            (class_1657)(Object)this, cir.getReturnValue(), dim);
        // The boxed return value is unboxed here, so this is a numeric comparison.
        if (eye != cir.getReturnValue()) cir.setReturnValue(eye);
    }

    /**
     * Mirrors the hulk box: the eye is multiplied by the collision scale and the growth height
     * factor. Scale 1.2 with growth 0.5 raises it by about 1.67 before the cap.
     */
    @Inject(method = "getStandingEyeHeight", at = @At("RETURN"), cancellable = true)
    private void hulkEyes(class_4050 pose, class_4048 dim, CallbackInfoReturnable<Float> cir) {
        if (!Combat.isSized((class_1657)(Object)this)) {
            return;
        }
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) {
            return;
        }
        float g = Transformation.growth((class_1657)(Object)this);
        float s = HulkLife.collisionScale((class_1657)(Object)this);
        float raised = cir.getReturnValue() * s * (1.0f + 0.7777779f * g);
        cir.setReturnValue(Math.min(dim.field_18068 - 0.1f, raised));
    }

    /** The Wendigo's box scales with its current size. */
    @Inject(method = "getDimensions", at = @At("RETURN"), cancellable = true)
    private void wendigoDimensions(class_4050 pose, CallbackInfoReturnable<class_4048> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        if (!Wendigo.form((class_1657)(Object)this)) return;
        // Size scales a 1.25 by 3.4 body against 0.6 by 1.8, so size 1 gives a box about 2.08
        // times as wide and 1.89 times as tall.
        float s = Wendigo.size((class_1657)(Object)this);
        cir.setReturnValue(cir.getReturnValue().method_19539(
            1.25f * s / 0.6f,
            3.4f * s / 1.8f));
    }

    /** The Wendigo's eye height scales with its size, capped inside the box. */
    @Inject(method = "getStandingEyeHeight", at = @At("RETURN"), cancellable = true)
    private void wendigoEyes(class_4050 pose, class_4048 dim, CallbackInfoReturnable<Float> cir) {
        if (pose == class_4050.field_18078 || pose == class_4050.field_18082) return;
        if (!Wendigo.form((class_1657)(Object)this)) return;
        float s = Wendigo.size((class_1657)(Object)this);
        // Size 1 gives a factor of 3.0 / 1.62, about 1.85, before the cap.
        float raised = cir.getReturnValue() * ((3.0f * s) / 1.62f);
        cir.setReturnValue(Math.min(dim.field_18068 - 0.1f, raised));
    }
}
