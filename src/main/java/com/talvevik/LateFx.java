package com.talvevik;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.RenderLevelStageEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_761;
import net.minecraft.class_8251;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

// While a shader pack is active, effect draws are queued during the level render and replayed
// afterwards with the matrices saved when they were queued. Without a pack, callers draw inline.
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class LateFx {

    /**
     * Snapshot of one stage's event. The matrices are copied, so later changes to the live pose
     * stack or projection do not reach a queued call.
     */
    record Frame(RenderLevelStageEvent.Stage stage, Matrix4f pose, Matrix3f normal,
                 Matrix4f projection, int tick, float partial,
                 class_4184 camera, class_4604 frustum, class_761 level) {}
    record Call(Consumer<RenderLevelStageEvent> handler, Frame frame) {}
    record Task(Consumer<class_4587> draw, Matrix4f pose, Matrix3f normal, Matrix4f projection) {}

    static final List<Call> CALLS = new ArrayList<>();
    static final List<Task> TASKS = new ArrayList<>();
    // One snapshot per stage, shared by every call queued at that stage.
    static final Map<RenderLevelStageEvent.Stage, Frame> FRAMES = new IdentityHashMap<>();
    /**
     * While true, active() is false, so a handler that calls defer() or later() during replay
     * draws inline instead of queuing again.
     */
    static boolean replaying;
    static boolean inLevel; // between AFTER_SKY and replay()
    /**
     * Never reset, so only the first failing replayed draw is printed; later failures are dropped
     * without output.
     */
    static boolean warned;

    static void warn(Throwable t) {
        if (!warned) {
            warned = true;
            t.printStackTrace();
        }
    }

    // Marks the start of the level render, from which later() may queue.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void begin(RenderLevelStageEvent event) {
        // later() returns false until this stage has been seen in the current frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) inLevel = true;
    }

    public static boolean active() {
        return !replaying && ShaderCompat.packs();
    }

    // Queues a stage handler for replay. Returns false when nothing is deferred, so the caller
    // draws inline.
    public static boolean defer(RenderLevelStageEvent event, Consumer<RenderLevelStageEvent> handler) {
        if (!active()) return false;
        // Swallowed during the shadow pass.
        if (ShaderCompat.shadow()) return true;
        // Block stages are swallowed without being queued.
        RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS
                || stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS
                || stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS
                || stage == RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS) return true;
        // Keeps the queue bounded when replay does not run.
        if (CALLS.size() > 4096) {
            CALLS.clear();
            FRAMES.clear();
        }
        // Only the first call at a stage takes the snapshot. Later calls at that stage reuse it
        // even if the pose stack has moved since.
        Frame frame = FRAMES.get(event.getStage());
        if (frame == null) {
            class_4587.class_4665 p = event.getPoseStack().method_23760();
            frame = new Frame(event.getStage(), new Matrix4f(p.method_23761()), new Matrix3f(p.method_23762()),
                    new Matrix4f(event.getProjectionMatrix()), event.getRenderTick(),
                    event.getPartialTick(), event.getCamera(), event.getFrustum(),
                    event.getLevelRenderer());
            FRAMES.put(event.getStage(), frame);
        }
        CALLS.add(new Call(handler, frame));
        return true;
    }

    // Queues a pose-stack draw made during the level render. Returns false when the caller
    // should draw inline.
    public static boolean later(class_4587 poseStack, Consumer<class_4587> draw) {
        if (!active() || !inLevel) return false;
        if (ShaderCompat.shadow()) return true;
        // Past 4096 entries every queued task is dropped, not just the oldest.
        if (TASKS.size() > 4096) TASKS.clear();
        class_4587.class_4665 pose = poseStack.method_23760();
        // The task keeps its matrices and the projection that was current when it was queued.
        TASKS.add(new Task(draw, new Matrix4f(pose.method_23761()), new Matrix3f(pose.method_23762()),
                new Matrix4f(RenderSystem.getProjectionMatrix())));
        return true;
    }

    public static void replay() {
        // Reset before the early return, so later() stops queuing until the next AFTER_SKY even
        // when nothing was queued.
        inLevel = false;
        if (CALLS.isEmpty() && TASKS.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        // With no level or no pack, the queues are dropped without drawing.
        if (mc.field_1687 == null || !ShaderCompat.packs()) {
            clear();
            return;
        }
        replaying = true;
        // Projection and model-view are restored in the finally block.
        RenderSystem.backupProjectionMatrix();
        class_4587 modelView = RenderSystem.getModelViewStack();
        modelView.method_22903();
        modelView.method_34426();
        RenderSystem.applyModelViewMatrix();
        mc.method_1522().method_1235(true);
        ShaderCompat.restoreDepth(mc.method_1522());
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        try {
            // Tasks replay before stage calls. Each one gets its own projection and a fresh stack
            // holding its saved matrices.
            for (Task task : TASKS) {
                RenderSystem.setProjectionMatrix(task.projection(), class_8251.field_43360);
                class_4587 stack = new class_4587();
                stack.method_23760().method_23761().set(task.pose());
                stack.method_23760().method_23762().set(task.normal());
                try {
                    task.draw().accept(stack);
                } catch (Throwable t) {
                    warn(t);
                }
                buffers.method_22993();
            }
            for (Call call : CALLS) {
                Frame f = call.frame();
                RenderSystem.setProjectionMatrix(f.projection(), class_8251.field_43360);
                class_4587 stack = new class_4587();
                stack.method_23760().method_23761().set(f.pose());
                stack.method_23760().method_23762().set(f.normal());
                try {
                    // A fresh event rebuilt from the stage's snapshot.
                    call.handler().accept(new RenderLevelStageEvent(f.stage(), f.level(), stack,
                            new Matrix4f(f.projection()), f.tick(), f.partial(), f.camera(), f.frustum()));
                } catch (Throwable t) {
                    warn(t);
                }
                buffers.method_22993();
            }
        } finally {
            replaying = false;
            // Runs even if replay throws, so queued work is never replayed twice.
            clear();
            modelView.method_22909();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
        }
    }

    static void clear() {
        CALLS.clear();
        TASKS.clear();
        FRAMES.clear();
    }
}
