/*
 * Implements a placed bomb whose fuse and igniter are tracked values, so both sides can read them;
 * a fuse of -1 means unlit. It is lit through method_5688 when a player uses one of two items on
 * it, or by ignite with CHAIN_FUSE when explosion-tagged damage reaches it. method_5773 applies
 * motion on every call, then on the server counts the fuse down, plays beeps, and at zero removes
 * itself and calls GammaOrigin.detonate. It passes the igniting player only if that player still
 * qualifies. Fuse and igniter persist under "Fuse" and "Igniter".
 */
package com.talvevik.origin;

import com.talvevik.TalveVik;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8103;

public final class GammaBombEntity extends class_1297 {
    static final class_2940<Integer> FUSE = class_2945.method_12791(GammaBombEntity.class, class_2943.field_13327);
    static final class_2940<Optional<UUID>> IGNITER = class_2945.method_12791(GammaBombEntity.class, class_2943.field_13313);

    public static final int FUSE_TICKS = 200;
    /**
     * A chain-lit bomb starts at 60 and drops to 59 before the first check, so it beeps fast from
     * the start and never reaches the fuse == CHAIN_FUSE sound.
     */
    public static final int CHAIN_FUSE = 60;

    public GammaBombEntity(class_1299<? extends GammaBombEntity> type, class_1937 world) {
        super(type, world);
        this.field_23807 = true;
    }

    @Override
    protected void method_5693() {
        // The -1 default keeps lit() false until ignite writes a non-negative fuse.
        this.field_6011.method_12784(FUSE, -1);
        this.field_6011.method_12784(IGNITER, Optional.empty());
    }

    public int fuse() {
        return this.field_6011.method_12789(FUSE);
    }

    public boolean lit() {
        // A fuse of 0 still counts as lit; method_5773 detonates when its decrement reaches 0.
        return this.fuse() >= 0;
    }

    public Optional<UUID> igniter() {
        return this.field_6011.method_12789(IGNITER);
    }

    @Override
    public boolean method_5863() {
        return !this.method_31481();
    }

    @Override
    public boolean method_30948() {
        return true;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public boolean method_5640(double distanceSq) {
        // 160 * 160 = 25600 squared distance, so the check passes up to 160.
        return distanceSq < 160 * 160;
    }

    @Override
    public class_1799 method_31480() {
        return new class_1799(GammaOrigin.ITEM.get());
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Motion runs on both sides: 0.04 downward is added unless method_5740 is true, then
        // everything is scaled by 0.98, and on method_24828 the vertical part is flipped and
        // scaled by 0.4 to bounce.
        if (!this.method_5740()) {
            this.method_18799(this.method_18798().method_1031(0.0, -0.04, 0.0));
        }
        this.method_5784(class_1313.field_6308, this.method_18798());
        this.method_18799(this.method_18798().method_1021(0.98));
        if (this.method_24828()) {
            this.method_18799(this.method_18798().method_18805(0.6, -0.4, 0.6));
        }

        // Fuse handling is server-only, and an unlit bomb only moves.
        if (this.method_37908().field_9236 || !this.lit()) {
            return;
        }

        int fuse = this.fuse() - 1;
        // Writing the decrement back lets clients follow the countdown through fuse().
        this.field_6011.method_12778(FUSE, fuse);
        class_3218 serverWorld = (class_3218)this.method_37908();
        // Beeps speed up once the fuse drops into the final stretch.
        if (fuse > CHAIN_FUSE ? fuse % 20 == 0 : fuse % 5 == 0) {
            // With FUSE_TICKS, beeps come at 180, 160 and so on down to 80 at pitch 1.0, then
            // every 5 from 60 to 0 at pitch 1.35, including one in the same step as detonation.
            serverWorld.method_43128(null, this.method_23317(), this.method_23318() + 0.8, this.method_23321(), GammaOrigin.BEEP.get(), class_3419.field_15245, 2.2F, fuse > CHAIN_FUSE ? 1.0F : 1.35F);
        }
        if (fuse == CHAIN_FUSE) {
            serverWorld.method_43128(null, this.method_23317(), this.method_23318() + 0.8, this.method_23321(), TalveVik.GAMMA_CHARGE.get(), class_3419.field_15245, 4.0F, 0.8F);
        }
        // Any fuse above 0 stops here, so the steps below run once, in the step where the fuse
        // reaches 0.
        if (fuse > 0) {
            return;
        }

        // The igniter only counts if still alive, in this world and close enough to the blast.
        class_3222 igniterPlayer = this.igniter()
            .map(id -> serverWorld.method_8503().method_3760().method_14602(id))
            .filter(player -> player.method_37908() == serverWorld && player.method_5805() && !player.method_7325() && player.method_19538().method_1022(this.method_19538()) <= 40.0)
            .orElse(null);
        // Removal comes before detonate, so if detonate damages this bomb, method_5643 sees
        // method_31481 as true and returns false.
        this.method_31472();
        GammaOrigin.detonate(serverWorld, this.method_19538(), igniterPlayer, this);
    }

    public void ignite(class_1657 player, int fuse) {
        // An already lit bomb keeps its fuse and igniter, so a later ignition cannot restart or
        // reassign it.
        if (this.lit()) {
            return;
        }

        this.field_6011.method_12778(FUSE, fuse);
        // A null player, as in chain ignition, stores an empty igniter, and detonate then receives
        // null.
        this.field_6011.method_12778(IGNITER, Optional.ofNullable(player).map(class_1297::method_5667));
        this.method_37908().method_43128(null, this.method_23317(), this.method_23318() + 0.8, this.method_23321(), GammaOrigin.ARM.get(), class_3419.field_15245, 2.5F, 1.0F);
        this.method_37908().method_43128(null, this.method_23317(), this.method_23318() + 0.8, this.method_23321(), GammaOrigin.SIREN.get(), class_3419.field_15245, 6.0F, 1.0F);
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        class_1799 heldStack = player.method_5998(hand);
        // A lit bomb cannot be relit or picked up.
        if (this.lit()) {
            return class_1269.field_5811;
        }

        if (heldStack.method_31574(class_1802.field_8884) || heldStack.method_31574(class_1802.field_8814)) {
            if (!this.method_37908().field_9236) {
                this.ignite(player, FUSE_TICKS);
                this.method_37908().method_43128(null, this.method_23317(), this.method_23318() + 0.8, this.method_23321(), heldStack.method_31574(class_1802.field_8814) ? class_3417.field_15013 : class_3417.field_15145, class_3419.field_15248, 1.0F, 1.0F);
                // field_8884 loses 1 durability, with method_20236 called if it breaks; the other
                // item is used up unless field_7477 is set.
                if (heldStack.method_31574(class_1802.field_8884)) {
                    heldStack.method_7956(1, player, living -> living.method_20236(hand));
                } else if (!player.method_31549().field_7477) {
                    heldStack.method_7934(1);
                }
            }
            return class_1269.method_29236(this.method_37908().field_9236);
        }

        // Sneaking with an empty hand picks the unlit bomb back up.
        if (player.method_21823() && heldStack.method_7960()) {
            if (!this.method_37908().field_9236) {
                // With field_7477 nothing is handed back; otherwise the item goes to the
                // inventory, or is dropped at the bomb when method_7394 returns false.
                if (!player.method_31549().field_7477 && !player.method_31548().method_7394(new class_1799(GammaOrigin.ITEM.get()))) {
                    this.method_5775(new class_1799(GammaOrigin.ITEM.get()));
                }
                this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), class_3417.field_14862, class_3419.field_15248, 1.0F, 0.7F);
                this.method_31472();
            }
            return class_1269.method_29236(this.method_37908().field_9236);
        }
        return class_1269.field_5811;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Client calls and removed bombs never react, which also covers hits that arrive after
        // detonation has started.
        if (this.method_37908().field_9236 || this.method_31481()) {
            return false;
        }

        // Explosions set off a shorter chain fuse instead of damaging the bomb.
        if (source.method_48789(class_8103.field_42249) && !this.lit()) {
            this.ignite(null, CHAIN_FUSE);
            return false;
        }

        // Only a player with field_7477 can remove an unlit bomb by hitting it; all other damage
        // is ignored and returns false.
        if (source.method_5529() instanceof class_1657 player) {
            if (player.method_31549().field_7477 && !this.lit()) {
                this.method_31472();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        // Data without "Fuse" loads as unlit.
        this.field_6011.method_12778(FUSE, nbt.method_10545("Fuse") ? nbt.method_10550("Fuse") : -1);
        this.field_6011.method_12778(IGNITER, nbt.method_25928("Igniter") ? Optional.of(nbt.method_25926("Igniter")) : Optional.empty());
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        // The fuse is saved as it is, including -1, while the igniter is written only when
        // present.
        nbt.method_10569("Fuse", this.fuse());
        this.igniter().ifPresent(uuid -> nbt.method_25927("Igniter", uuid));
    }
}
