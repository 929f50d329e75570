// Stand-in for the forgeport event posted before the first-person empty arm is drawn (cancel to skip it).
package com.zemobaki.forgeport.client.event;

import com.zemobaki.forgeport.eventbus.api.Cancelable;
import com.zemobaki.forgeport.eventbus.api.Event;

import net.minecraft.class_1306;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

@Cancelable
public class RenderArmEvent extends Event {
    private final class_4587 poseStack;
    private final class_4597 multiBufferSource;
    private final int packedLight;
    private final class_742 player;
    private final class_1306 arm;

    public RenderArmEvent(class_4587 poseStack, class_4597 multiBufferSource, int packedLight, class_742 player, class_1306 arm) {
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
        this.player = player;
        this.arm = arm;
    }

    public class_4587 getPoseStack() {
        return poseStack;
    }

    public class_4597 getMultiBufferSource() {
        return multiBufferSource;
    }

    public int getPackedLight() {
        return packedLight;
    }

    public class_742 getPlayer() {
        return player;
    }

    public class_1306 getArm() {
        return arm;
    }
}
