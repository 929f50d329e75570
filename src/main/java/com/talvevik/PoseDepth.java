/*
 * Records the depth of a pose stack when a player render starts, so that extra pushes left on it
 * can be popped back later. size() reads the stack's internal deque through a reflected field that
 * is looked up once and cached. mark() stores the depth at HIGHEST priority, and unwind() takes
 * that stored depth and pops until the stack is back to it.
 */
package com.talvevik;

import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderPlayerEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.fml.util.ObfuscationReflectionHelper;

import java.lang.reflect.Field;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_4587;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class PoseDepth {

    /**
     * Weak keys let an entry go away once its pose stack is no longer referenced elsewhere.
     */
    static final Map<class_4587, Integer> START = new WeakHashMap<>();
    static Field deque;

    // Depth of the pose stack's internal deque, or -1 if it can't be read.
    static int size(class_4587 stack) {
        try {
            if (deque == null) {
                deque = ObfuscationReflectionHelper.findField(class_4587.class, "f_85834_");
            }
            return ((Deque<?>) deque.get(stack)).size();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            return -1;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void mark(RenderPlayerEvent.Pre event) {
        START.put(event.getPoseStack(), size(event.getPoseStack()));
    }

    /**
     * The recorded depth is removed even when no popping happens. A missing entry, or a -1 from an
     * unreadable stack, stops here, so an unknown depth never causes pops.
     */
    static void unwind(RenderPlayerEvent.Pre event) {
        class_4587 stack = event.getPoseStack();
        Integer start = START.remove(stack);
        if (start == null || start < 1) return;
        unwind(stack, start);
    }

    /**
     * Pops one entry at a time until the depth matches. For example, with depth 2 and size 5,
     * method_22909 is called three times. A size of -1 skips the loop.
     */
    static void unwind(class_4587 stack, int depth) {
        if (depth < 1) return;
        int size = size(stack);
        while (size > depth) {
            stack.method_22909();
            size--;
        }
    }
}
