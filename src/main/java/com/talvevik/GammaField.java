/*
 * Runs a timed gamma crater entity that lives LIFETIME ticks. For its first 200 ticks it smashes
 * blocks outward from its centre, following a shared list of offsets sorted by distance. Every 20
 * ticks it gives eligible living entities within a horizontal radius a short Radiation effect. The
 * start time is synced through tracked data, and clients rebuild the age from spawn data. Owner,
 * skin, start time, crater progress and the empowered flag survive saving.
 */
package com.talvevik;

import com.zemobaki.forgeport.entity.IEntityAdditionalSpawnData;
import com.zemobaki.forgeport.network.NetworkHooks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_4081;

public final class GammaField extends class_1297 implements IEntityAdditionalSpawnData {

    /**
     * Total lifetime in ticks; at this age the server discards the entity.
     */
    public static final int LIFETIME = 3600;
    public static final int RADIUS = 14;
    private static final float GROW_TICKS = 200f;
    private static final double RADIUS_SQR = RADIUS * (double) RADIUS;
    static final class_2940<Long> START = class_2945
            .method_12791(GammaField.class, class_2943.field_39965);
    static final class_2940<Integer> SKIN = class_2945
            .method_12791(GammaField.class, class_2943.field_13327);
    /**
     * Offsets inside the crater, shared by every instance; each entity walks them in order through
     * its own cursor.
     */
    static final List<class_2338> CELLS = new ArrayList<>();

    UUID owner;
    /**
     * Index into CELLS of the next offset to try; it is saved, so a reloaded crater resumes where
     * it stopped.
     */
    int cursor;
    float clientAge;
    int clientTick;
    boolean empowered;

    static {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int y = -9; y <= 9; y++) {
                for (int z = -RADIUS; z <= RADIUS; z++) {
                    if (insideCrater(x, y, z)) CELLS.add(new class_2338(x, y, z));
                }
            }
        }
        // Nearest cells first, so the crater grows outward
        CELLS.sort(Comparator.comparingDouble(pos -> pos.method_10263() * pos.method_10263()
                + pos.method_10264() * pos.method_10264() + pos.method_10260() * pos.method_10260()));
    }

    public GammaField(class_1299<? extends GammaField> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    @Override
    protected void method_5693() {
        field_6011.method_12784(START, 0L);
        field_6011.method_12784(SKIN, 0);
    }

    public void prepare(class_243 pos) {
        method_33574(pos);
        field_6011.method_12778(START, method_37908().method_8510());
    }

    /**
     * Besides position and start time, records the owner, whether WorldBreaker is active for them,
     * and their skin variant.
     */
    public void prepare(class_3222 player, class_243 pos) {
        owner = player.method_5667();
        empowered = WorldBreaker.active(player);
        field_6011.method_12778(SKIN, HulkSkins.variant(player).ordinal());
        method_33574(pos);
        field_6011.method_12778(START, method_37908().method_8510());
    }

    /**
     * On the client, age is the spawn-time age plus the ticks lived since spawn data arrived:
     * spawn age 100 read at tick 5 gives 110 + partial at tick 15. The server uses game time minus
     * START.
     */
    public float age(float partial) {
        return method_37908().field_9236
                ? Math.max(0, clientAge + field_6012 - clientTick + partial)
                : (method_37908().method_8510() - field_6011.method_12789(START)) + partial;
    }

    public HulkSkins.Variant variant() {
        int ordinal = field_6011.method_12789(SKIN);
        HulkSkins.Variant[] values = HulkSkins.Variant.values();
        // An ordinal outside the enum falls back to GREEN.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : HulkSkins.Variant.GREEN;
    }

    // Flattened ellipsoid: RADIUS wide, 9 blocks deep
    static boolean insideCrater(int x, int y, int z) {
        // (14,0,0) gives exactly 1 and is excluded; (10,5,0) gives 100/196 + 25/81 ≈ 0.82 and is
        // included.
        return (x * x + z * z) / RADIUS_SQR + y * y / 81.0 < 1.0;
    }

    boolean eligible(class_1309 entity) {
        if (!entity.method_5805() || entity.method_7325()) return false;
        if (entity.method_5667().equals(owner)) return false;
        if (entity instanceof class_1531 || TalveVik.active(entity)) return false;
        if (entity instanceof class_1657 player && (player.method_31549().field_7480
                || !method_37908().method_8503().method_3852())) return false;
        // With an owner online as a server player, SeismicSlam decides; with no owner, or an owner
        // not found, every entity that passes the checks above is eligible.
        return !((owner == null ? null : method_37908().method_18470(owner)) instanceof class_3222 hulk)
                || SeismicSlam.validVictim(hulk, entity);
    }

    void irradiate() {
        for (class_1309 living : method_37908().method_8390(class_1309.class,
                method_5829().method_1009(RADIUS, 11.0, RADIUS), this::eligible)) {
            double dx = living.method_23317() - method_23317(), dz = living.method_23321() - method_23321();
            if (dx * dx + dz * dz <= RADIUS_SQR) {
                // Sixty ticks with reapplication every 20 keeps the effect running while an entity
                // stays inside; WorldBreaker raises the amplifier to 1.
                living.method_6092(new class_1293(TalveVik.RADIATION.get(), 60,
                        empowered ? 1 : 0, false, false, true));
            }
        }
    }

    void terrain(class_3222 hulk) {
        int melted = 0 , tries = 0;
        // At most 96 blocks are smashed and 512 cells examined per tick. The cursor advances even
        // past skipped cells, so those cells are never retried.
        while (cursor < CELLS.size() && melted < 96
                && tries++ < 512) {
            class_2338 pos = method_24515().method_10081(CELLS.get(cursor++));
            if (!method_37908().method_22340(pos) || !method_37908().method_8621().method_11952(pos)
                    || !hulk.method_7294()) continue;
            class_2680 state = method_37908().method_8320(pos);
            float hardness = state.method_26214(method_37908(), pos);
            if (state.method_26215() || state.method_31709()
                    || !state.method_26227().method_15769() || hardness < 0 || hardness > 50.0f) continue;
            if (hulk.field_13995.method_3785(hulk.method_51469(), pos, hulk)) continue;
            if (BlockBreaks.check(method_37908(), hulk.field_13974.method_14257(), hulk, pos) >= 0) {
                HulkBlocks.smash(method_37908(), pos, hulk, 10);
                // Debris particles appear for the 1st, 25th, 49th and 73rd block smashed in a
                // call.
                if (melted % 24 == 0) hulk.method_51469().method_14199(
                        new class_2388(class_2398.field_11217, state),
                        pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5, 3, 0.25, 0.35, 0.25, 0.22);
                melted++;
            }
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236) return;
        // Only the server counts lifetime and changes the world; clients just tick along and
        // render.
        if (age(0) >= LIFETIME) {
            method_31472();
            return;
        }
        // Terrain grows only during the first GROW_TICKS and only while the owner is online as a
        // server player.
        if (age(0) < GROW_TICKS && owner != null
                && method_37908().method_18470(owner) instanceof class_3222 hulk) {
            terrain(hulk);
        }
        // Uses the entity's own tick counter, so the 20-tick rhythm restarts after a reload.
        if (field_6012 % 20 == 0) irradiate();
    }

    @Override
    protected void method_5749(class_2487 tag) {
        field_6011.method_12778(SKIN, tag.method_10550("Skin"));
        if (tag.method_25928("Owner")) owner = tag.method_25926("Owner");
        field_6011.method_12778(START, tag.method_10537("Started"));
        cursor = tag.method_10550("Cursor");
        empowered = tag.method_10577("WorldBreaker");
    }

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10569("Skin", field_6011.method_12789(SKIN));
        if (owner != null) tag.method_25927("Owner", owner);
        tag.method_10544("Started", field_6011.method_12789(START));
        tag.method_10569("Cursor", cursor);
        tag.method_10556("WorldBreaker", empowered);
    }

    @Override
    public class_2596<class_2602> method_18002() {
        // The spawning packet from NetworkHooks is what lets writeSpawnData send the current age
        // to clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean method_5640(double distance) {
        // Stays visible up to 256 blocks away, a distance compared in squared form.
        return distance < 256.0 * 256.0;
    }

    @Override
    public void writeSpawnData(class_2540 buf) {
        // Sends the age as a whole number of ticks, never below zero.
        buf.method_10804((int) Math.max(0, age(0)));
    }

    @Override
    public void readSpawnData(class_2540 buf) {
        clientAge = buf.method_10816();
        // Stores the tick at which the spawn age arrived, so age() can add the ticks since then.
        clientTick = field_6012;
    }

    public static final class Radiation extends class_1291 {

        public Radiation() {
            super(class_4081.field_18272, 0x8FCF39);
        }

        @Override
        public boolean method_5552(int duration, int amplifier) {
            // Damage fires whenever the remaining duration is a multiple of 20.
            return duration % 20 == 0;
        }

        @Override
        public void method_5572(class_1309 entity, int amplifier) {
            if (entity.method_37908().field_9236 || TalveVik.active(entity)) return;
            // Deals 3 damage at amplifier 0 and 6 at any higher amplifier; clients and entities
            // for which TalveVik.active is true take none.
            entity.method_5643(entity.method_48923().method_48831(), (amplifier > 0 ? 4 : 2) * 1.5f);
        }
    }
}
