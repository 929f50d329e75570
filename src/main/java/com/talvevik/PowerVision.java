package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abomb.Abomb;
import com.talvevik.absorb.Absorb;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.wendigo.Wendigo;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * Night vision for the forms that can see in the dark. It is given while
 * the form lasts and taken back only if it is the effect this class gave.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class PowerVision {
    private PowerVision() {}

    /** The forms that see in the dark. */
    public static boolean sees(class_1657 p) {
        return RedHulk.form(p) || Abom.form(p) || Juggernaut.form(p)
                || Abomb.form(p) || Wendigo.form(p)
                // Absorb must have the power active
                || (Absorb.has(p) && HulkPowers.active(p, Absorb.POWER));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at the end phase, for server players only. Losing method_5805
        // switches the effect off.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof class_3222 p)) return;

        update(p, p.method_5805() && sees(p));
    }

    static void update(class_3222 p, boolean on) {
        class_1293 e = p.method_6112(class_1294.field_5925);
        // An effect is taken as ours only when it carries the same flags this class gives. Any
        // other night vision is left alone.
        boolean ours = e != null && e.method_48559() && e.method_5591() && !e.method_5581();
        // A foreign effect is replaced only once it is finite and below 400 ticks, so a longer one
        // the player already has is never cut short.
        if (on && !ours && (e == null || !e.method_48559() && e.method_5584() < 400)) {
            p.method_6092(new class_1293(class_1294.field_5925, -1, 0, true, false, false));
        } else if (!on && ours) {
            p.method_6016(class_1294.field_5925);
        }
    }

}
