/*
 * Draws each AmadeusKirby with a class_624 model baked from the layer field_27636, scales it down
 * uniformly before drawing, and gives every entity the same texture. Both label checks cast the
 * entity to class_1308 and defer to the superclass's method_4071.
 */
package com.talvevik.amadeus.client;

import com.talvevik.amadeus.AmadeusKirby;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_624;
import net.minecraft.class_927;

/**
 * Renders a Kirby with the biped model, scaled down to SCALE.
 */
public class KirbyRenderer extends class_927<AmadeusKirby, class_624<AmadeusKirby>> {

    public static final class_2960 TEXTURE =
            new class_2960("talvevik", "textures/entity/kirby.png");

    /**
     * Applied to all three axes, so the model draws at 78% size.
     */
    static final float SCALE = 0.78f;

    public KirbyRenderer(class_5617.class_5618 ctx) {
        // 0.312f is passed to the superclass alongside the baked model.
        super(ctx, new class_624<>(ctx.method_32167(class_5602.field_27636)), 0.312f);
    }

    @Override
    protected void method_4042(AmadeusKirby entity, class_4587 stack, float partialTick) {
        stack.method_22905(SCALE, SCALE, SCALE);
    }

    @Override
    protected float method_4045(AmadeusKirby entity, float partialTick) {
        // Delegates to the entity's own method_6714.
        return entity.method_6714();
    }

    @Override
    public class_2960 method_3931(AmadeusKirby entity) {
        // The same texture for every Kirby.
        return TEXTURE;
    }

    protected boolean method_4055(class_1309 entity) {
        // The cast throws ClassCastException for any entity that is not a class_1308.
        return super.method_4071((class_1308) entity);
    }

    @Override
    protected boolean method_3921(class_1297 entity) {
        // Same cast and delegation as method_4055.
        return super.method_4071((class_1308) entity);
    }
}
