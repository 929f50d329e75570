/*
 * Defines an entity whose stage number and stage start time live in its synced tracked data. A
 * client reads the stage and derives elapsed ticks from world time, so no running counter has to
 * be sent.
 */
package com.talvevik;

import com.zemobaki.forgeport.network.NetworkHooks;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

/** Entity with a synced stage and stage start time; nothing is saved to NBT. */
public final class InnerMirror extends class_1297 {
    /**
     * Both keys are registered in method_5693 with defaults of 0 and 0L.
     */
    static final class_2940<Integer> STAGE =
            class_2945.method_12791(InnerMirror.class, class_2943.field_13327);
    static final class_2940<Long> START =
            class_2945.method_12791(InnerMirror.class, class_2943.field_39965);
    UUID owner;

    public InnerMirror(class_1299<? extends InnerMirror> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    @Override
    protected void method_5693() {
        field_6011.method_12784(STAGE, 0);
        field_6011.method_12784(START, 0L);
    }

    /**
     * Sets the stage and stamps the current world time as its start, so age restarts from 0 even
     * when value is unchanged.
     */
    void stage(int value) {
        field_6011.method_12778(STAGE, value);
        field_6011.method_12778(START, method_37908().method_8510());
    }

    public int stage() {
        return field_6011.method_12789(STAGE);
    }

    /** Ticks since the current stage began, plus the partial tick. */
    public float age(float partialTick) {
        // Example: a start of 1000, a world time of 1012 and a partial tick of 0.5 give 12.5.
        return method_37908().method_8510() - field_6011.method_12789(START) + partialTick;
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    @Override
    public class_2596<class_2602> method_18002() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean method_5640(double distance) {
        // Compared against 48 squared, which is 2304, so the argument is treated as a squared
        // distance and the cutoff is 48 units.
        return distance < 48 * 48;
    }
}
