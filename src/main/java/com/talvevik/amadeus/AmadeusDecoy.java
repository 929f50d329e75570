package com.talvevik.amadeus;

import com.talvevik.Containment;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/** Amadeus decoy: has no goals and never moves; it counts hits instead of taking
 *  damage (spent after 7) and despawns when its life runs out or it has no owner. */
public class AmadeusDecoy extends class_1314 {
    /**
     * Status byte sent via method_8421 and handled in method_5711. Other bytes fall through to
     * super, so this value must not clash with the ones the base classes use.
     */
    public static final byte EV_GLITCH = 101;
    static final class_2940<Optional<UUID>> OWNER =
            class_2945.method_12791(AmadeusDecoy.class, class_2943.field_13313);
    /**
     * 200 ticks is 10 s at 20 tps. setup() replaces it.
     */
    int life = 200; // ticks left (10s default)
    int hits;
    /** client: tick of the last struck-glitch pulse (EV_GLITCH). */
    public int glitchAt = -100;

    public AmadeusDecoy(class_1299<? extends class_1314> t, class_1937 l) {
        super(t, l);
        method_5971();
    }

    public static class_5132.class_5133 attributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.0)
                // knockback-resist 1.0 keeps it in place.
                .method_26868(class_5134.field_23718, 1.0);
    }

    /**
     * OWNER must be registered here with an empty default before owner() can read it.
     */
    @Override protected void method_5693() { super.method_5693(); field_6011.method_12784(OWNER, Optional.empty()); }
    public UUID owner() { return field_6011.method_12789(OWNER).orElse(null); }
    void setup(class_3222 owner, int life) { field_6011.method_12778(OWNER, Optional.of(owner.method_5667())); this.life = life; }
    boolean spent() { return hits >= 7; }

    protected void method_5959() {} // no AI goals at all
    @Override public boolean method_5643(class_1282 s, float a) {
        if (method_37908().field_9236) return false;
        // the owner's own hits are ignored
        if (s.method_5529() != null && s.method_5529().method_5667().equals(owner())) return false;
        if (s.method_5529() == null && s.method_5526() == null) return false; // environmental damage ignored
        // Keeps counting past 7. spent() only compares against 7.
        hits++;
        method_37908().method_8421(this, EV_GLITCH); // clients show the glitch pulse
        method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), Containment.ZAP.get(),
                class_3419.field_15248, 0.6F, 1.9F);
        return false; // never actually damaged; hits are only counted
    }
    @Override public void method_5711(byte id) { if (id == EV_GLITCH) glitchAt = field_6012; else super.method_5711(id); }
    @Override public void method_5773() {
        super.method_5773();
        if (!method_37908().field_9236) {
            // Decrements once per server tick. A life of 200 removes the decoy on the 200th tick,
            // or at once if it has no owner.
            if (--life <= 0 || owner() == null) method_31472();
        }
    }
    public boolean method_5810() { return false; }
    protected void method_6087(class_1297 e) {}
    public boolean method_5747(float f, float f1, class_1282 s) { return false; }
    public boolean method_5974(double d) { return false; }
    public boolean method_31746() { return false; }
    public boolean method_5863() { return true; }
    public boolean method_5733() { return false; }
}
