/*
 * Models a fading fallout zone that ages by one step on each server call to method_5773, copies
 * that age to the tracked AGE value every 20 steps, and removes itself at LIFETIME. On every 20th
 * step it gathers each class_1309 in a box around it and keeps those whose horizontal distance
 * fits a radius that shrinks with strength(). It passes each of those to NukeBlocks.irradiate,
 * with level 1 near the centre during the first half of its life and 0 otherwise. The age is
 * stored under "Age" and restored on load.
 */
package com.talvevik.origin;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

public final class Fallout extends class_1297 {
    /**
     * strength() falls linearly from 1 at age 0 to 0 at this age, which is also when the entity
     * removes itself.
     */
    public static final int LIFETIME = 36000;
    public static final int RADIUS = 70;
    /**
     * Level 1 applies only inside this horizontal distance and only while strength is above 0.5.
     */
    public static final int HOT = 34;

    static final class_2940<Integer> AGE = class_2945.method_12791(Fallout.class, class_2943.field_13327);

    /**
     * Exact age, counted only on the server; the synced AGE copy can trail it by up to 19 steps.
     */
    int life;

    public Fallout(class_1299<? extends Fallout> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
        this.method_5875(true);
    }

    @Override
    protected void method_5693() {
        this.field_6011.method_12784(AGE, 0);
    }

    // Clients only see the synced copy of the age; the server keeps the exact tick count.
    public int age() {
        return this.method_37908().field_9236 ? this.field_6011.method_12789(AGE) : this.life;
    }

    public float strength() {
        // Example: at age 18000 this gives 1 - 18000 / 36000 = 0.5, the point where level 1 stops.
        return 1.0F - this.age() / (float)LIFETIME;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908().field_9236) {
            return;
        }

        this.life++;
        // Syncing only on multiples of 20 means client-side ages, and so client strength, move in
        // jumps of 20.
        if (this.life % 20 == 0) {
            this.field_6011.method_12778(AGE, this.life);
        }

        // This check comes before the effect pass, so the final step removes the entity without
        // irradiating anyone.
        if (this.life >= LIFETIME) {
            this.method_31472();
            return;
        }

        if (this.life % 20 != 0) {
            return;
        }

        float strength = this.strength();
        // The box reaches RADIUS sideways and 48 up and down, but only horizontal distance is
        // tested below, so height is limited by the box alone.
        for (class_1309 living : this.method_37908().method_8390(class_1309.class, new class_238(this.method_19538(), this.method_19538()).method_1009(RADIUS, 48.0, RADIUS), entity -> true)) {
            double dx = living.method_23317() - this.method_23317();
            double dz = living.method_23321() - this.method_23321();
            // Example cutoff: at strength 1 it is 70 * 1.0 = 70, and at strength 0 it is 70 * 0.55
            // = 38.5, so box corners beyond 70 are always skipped.
            double distance = Math.sqrt(dx * dx + dz * dz);
            // The affected area shrinks as the fallout decays.
            if (distance > RADIUS * (0.55 + 0.45 * strength)) {
                continue;
            }

            NukeBlocks.irradiate(living, distance < HOT && strength > 0.5F ? 1 : 0, 60);
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // The tracked value is set as well, so clients read the loaded age at once rather than
        // after the next multiple of 20.
        this.life = nbt.method_10550("Age");
        this.field_6011.method_12778(AGE, this.life);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10569("Age", this.age());
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5640(double distanceSq) {
        // 64 * 64 * 16 = 65536, so the check passes for distances up to 256.
        return distanceSq < 64 * 64 * 16;
    }
}
