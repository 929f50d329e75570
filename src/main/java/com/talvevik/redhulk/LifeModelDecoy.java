/*
 * Defines a non-living entity that holds an owner UUID and a name in tracked data, set through
 * setOwner and saved under "Owner" and "Name". On each method_5773 call it adds a downward pull
 * unless method_5740 is true, moves, scales velocity by 0.9, and on the server now and then plays
 * a quiet sound. When hit by a player-caused source, or by one carrying a certain tag, it drops
 * items, plays two sounds, messages the attacking player and removes itself. It therefore breaks
 * on its first accepted hit.
 */
package com.talvevik.redhulk;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8103;

/**
 * A decoy android bound to an owner; it breaks apart into item drops when a player strikes it.
 */
public final class LifeModelDecoy extends class_1297 {
    static final class_2940<Optional<UUID>> OWNER = class_2945.method_12791(LifeModelDecoy.class,
            class_2943.field_13313);
    static final class_2940<String> NAME = class_2945.method_12791(LifeModelDecoy.class, class_2943.field_13326);

    public LifeModelDecoy(class_1299<? extends LifeModelDecoy> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693() {
        field_6011.method_12784(OWNER, Optional.empty());
        field_6011.method_12784(NAME, "");
    }

    void setOwner(UUID id, String name) {
        // Optional.ofNullable lets a null id clear the owner, and a null name is stored as an
        // empty string, so NAME never holds null.
        field_6011.method_12778(OWNER, Optional.ofNullable(id));
        field_6011.method_12778(NAME, name == null ? "" : name);
    }

    public Optional<UUID> owner() { return field_6011.method_12789(OWNER); }

    public String ownerName() { return field_6011.method_12789(NAME); }

    /**
     * Stays hittable until method_31481 reports it removed, so a broken decoy cannot be hit again.
     */
    @Override public boolean method_5863() { return !method_31481(); }

    @Override public boolean method_5810() { return false; }

    @Override public class_1799 method_31480() { return class_1799.field_8037; }

    @Override
    public void method_5773() {
        super.method_5773();
        // Adds 0.04 of downward pull, then moves, then damps; from rest, velocity becomes -0.04
        // and then -0.036 after scaling by 0.9.
        if (!method_5740()) method_18799(method_18798().method_1031(0.0D, -0.04D, 0.0D));
        method_5784(class_1313.field_6308, method_18798());
        method_18799(method_18798().method_1021(0.9D));
        // On the server, about one call in 110 plays a quiet sound with pitch between 1.5 and 1.9.
        if (!method_37908().field_9236 && field_5974.method_43048(110) == 0)
            method_37908().method_43128(null, method_23317(), method_23318() + 0.2D, method_23321(),
                    class_3417.field_19199, class_3419.field_15245, 0.25F, 1.5F + field_5974.method_43057() * 0.4F);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Client copies and already-removed decoys ignore damage, which stops the drops from
        // repeating.
        if (method_37908().field_9236 || method_31481()) return false;
        if (!(source.method_5529() instanceof class_1657) && !source.method_48789(class_8103.field_42249))
            return false; // ignores damage not from a player and outside this tag
        // Drops 4 to 6 of one item, since method_43048(3) gives 0 to 2, plus a single item of
        // another kind.
        method_5775(new class_1799(class_1802.field_8675, 4 + field_5974.method_43048(3)));
        method_5775(new class_1799(class_1802.field_8725));
        method_37908().method_43128(null, method_23317(), method_23318() + 0.2D, method_23321(),
                class_3417.field_15075, class_3419.field_15245, 1.0F, 0.6F);
        method_37908().method_43128(null, method_23317(), method_23318() + 0.2D, method_23321(),
                class_3417.field_14833, class_3419.field_15245, 0.35F, 1.9F);
        // Only a player attacker gets the overlay message; a tag-only source breaks the decoy
        // without one.
        if (source.method_5529() instanceof class_1657 player)
            player.method_7353(class_2561.method_43470("Wires and servos under synthetic skin. A Life Model Decoy.")
                    .method_27692(class_124.field_1080), true);
        method_31472();
        return true;
    }

    @Override
    protected void method_5749(class_2487 tag) {
        // Owner is set only when a UUID entry is present, otherwise it is cleared.
        field_6011.method_12778(OWNER, tag.method_25928("Owner") ? Optional.of(tag.method_25926("Owner")) : Optional.empty());
        field_6011.method_12778(NAME, tag.method_10558("Name"));
    }

    @Override
    protected void method_5652(class_2487 tag) {
        // Owner is written only when set, which matches the presence check on reading.
        owner().ifPresent(id -> tag.method_25927("Owner", id));
        tag.method_10582("Name", ownerName());
    }
}
