package com.talvevik;

import com.zemobaki.forgeport.client.ModelHelper;
import com.zemobaki.forgeport.client.RenderTypeHelper;
import com.zemobaki.forgeport.client.model.data.ModelData;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_324;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_776;

/**
 * Renders block states outside the world without letting failing renderers or colour providers
 * break the render pass.
 */
public final class SafeBlocks {
    /** Block states whose colour provider throws when asked without a level. */
    static final Set<class_2680> NEEDS_LEVEL =
            Collections.newSetFromMap(new WeakHashMap<class_2680, Boolean>());
    /** Block states whose colour provider throws even with the client level. */
    static final Set<class_2680> BROKEN =
            Collections.newSetFromMap(new WeakHashMap<class_2680, Boolean>());

    /**
     * {@code getColor} can throw through third-party colour providers, and some need a level that a
     * held block does not have. Try the given level, then a level-less lookup, then the client level at
     * the player's position, and only then plain white.
     */
    static int color(class_2680 state, class_1920 level, class_2338 at, int tintIndex) {
        // -1 has every bit set, so read as ARGB it is opaque white; render then gets 1, 1, 1.
        class_324 colors = class_310.method_1551().method_1505();
        // With a level and position there is one attempt; a failure returns white without being
        // recorded.
        if (level != null && at != null)
            try {
                return colors.method_1697(state, level, at, tintIndex);
            } catch (RuntimeException e) {
                return -1;
            }
        // Both sets are weak, so a recorded failure lasts only while the state is still referenced
        // elsewhere.
        if (BROKEN.contains(state))
            return -1;
        // States that failed without a level skip straight to the client-level attempt.
        if (!NEEDS_LEVEL.contains(state))
            try {
                return colors.method_1697(state, null, null, tintIndex);
            } catch (RuntimeException e) {
                NEEDS_LEVEL.add(state);
            }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null && mc.field_1724 != null)
            try {
                return colors.method_1697(state, mc.field_1687, mc.field_1724.method_24515(), tintIndex);
            } catch (RuntimeException ignored) {
            }
        // From here on, calls without a level return white at once for this state.
        BROKEN.add(state);
        return -1;
    }

    public static void render(class_2680 state, class_4587 pose, class_4597 buffers, int light) {
        class_776 blocks = class_310.method_1551().method_1541();
        class_2464 shape = state.method_26217();
        // This shape returns without drawing anything.
        if (shape == class_2464.field_11455)
            return;
        // Anything but a plain model goes through the regular single-block renderer; failures are skipped.
        if (shape != class_2464.field_11458) {
            // Exceptions from the single-block renderer are swallowed so one state cannot end the
            // pass.
            try {
                blocks.method_3353(state, pose, buffers, light, class_4608.field_21444);
            } catch (RuntimeException e) {
            }
            return;
        }
        // Plain models are tessellated directly, tinted with a colour looked up without a position.
        class_1087 model = blocks.method_3349(state);
        // Only tint index 0 is looked up, through the level-less path.
        int argb = color(state, null, null, 0);
        // The alpha byte is ignored; only RGB tints the model.
        float tr = ((argb >> 16) & 0xFF) / 255f, tg = ((argb >> 8) & 0xFF) / 255f, tb = (argb & 0xFF) / 255f;
        // The fixed seed keeps the chosen render types the same every frame.
        for (class_1921 layer : (List<class_1921>) (List) ModelHelper.getRenderTypes(model, state,
                class_5819.method_43049(42L), ModelData.EMPTY))
            blocks.method_3350().method_3367(pose.method_23760(), buffers.getBuffer(
                    RenderTypeHelper.getEntityRenderType(layer, false)), state, model, tr, tg, tb, light,
                    class_4608.field_21444);
    }
}
