// Stand-in for the forgeport event posted at each stage of drawing the level.
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Event;

import org.joml.Matrix4f;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_761;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final class_761 levelRenderer;
    private final class_4587 poseStack;
    private final Matrix4f projectionMatrix;
    private final int renderTick;
    private final float partialTick;
    private final class_4184 camera;
    private final class_4604 frustum;

    public RenderLevelStageEvent(Stage stage, class_761 levelRenderer, class_4587 poseStack, Matrix4f projectionMatrix, int renderTick,
                                 float partialTick, class_4184 camera, class_4604 frustum) {
        this.stage = stage;
        this.levelRenderer = levelRenderer;
        this.poseStack = poseStack;
        this.projectionMatrix = projectionMatrix;
        this.renderTick = renderTick;
        this.partialTick = partialTick;
        this.camera = camera;
        this.frustum = frustum;
    }

    public Stage getStage() {
        return stage;
    }

    public class_761 getLevelRenderer() {
        return levelRenderer;
    }

    public class_4587 getPoseStack() {
        return poseStack;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public int getRenderTick() {
        return renderTick;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public class_4184 getCamera() {
        return camera;
    }

    public class_4604 getFrustum() {
        return frustum;
    }

    /** The drawing stages, in the order the host posts them each frame. */
    public enum Stage {
        AFTER_SKY, AFTER_SOLID_BLOCKS, AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, AFTER_CUTOUT_BLOCKS, AFTER_ENTITIES,
        AFTER_BLOCK_ENTITIES, AFTER_TRANSLUCENT_BLOCKS, AFTER_TRIPWIRE_BLOCKS, AFTER_PARTICLES, AFTER_WEATHER, AFTER_LEVEL
    }
}
