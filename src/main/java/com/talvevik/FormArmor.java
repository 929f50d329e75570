/*
 * Takes armor off server players who are in a big form, once per tick. In big, while the TalveVik
 * form is active only its transformation readiness counts; otherwise any of the listed forms does.
 * Each occupied slot is emptied, and its stack goes to the inventory or is dropped. If anything
 * moved, the menus are resynced, and the player hears one sound and sees one notice, not one per
 * piece.
 */
package com.talvevik;

import com.talvevik.abom.Abom;
import com.talvevik.abomb.Abomb;
import com.talvevik.amadeus.Amadeus;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.wendigo.Wendigo;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Big forms can't wear armor: equipped pieces move to the inventory, or drop
 * when it has no room.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class FormArmor {
    static final class_1304[] SLOTS = {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    public static boolean big(class_3222 p) {
        if (TalveVik.active(p)) return Transformation.ready(p);
        return RedHulk.form(p) || Wendigo.form(p) || Abomb.form(p)
            || Abom.form(p) || Abom.shaped(p) || Amadeus.hulk(p);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in both phases; acting only at the end runs the check once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof class_3222 p) || p.method_7325() || !p.method_5805()) return;
        if (!big(p)) return;

        boolean dropped = false;
        for (class_1304 slot : SLOTS) {
            class_1799 equipped = p.method_6118(slot);
            if (equipped.method_7960()) continue;
            // The piece drops only when the inventory has no room for it.
            p.method_5673(slot, class_1799.field_8037);
            if (!p.method_31548().method_7394(equipped)) p.method_7328(equipped, false);
            dropped = true;
        }
        if (dropped) {
            p.method_31548().method_5431();
            // Sync the emptied slots to the client.
            p.field_7498.method_7623();
            p.field_7512.method_7623();
            p.method_37908().method_8396(null, p.method_24515(),
                class_3417.field_14883, class_3419.field_15248, 0.8f, 0.6f);
            p.method_7353(class_2561.method_43470("Armor doesn't fit this body.")
                .method_27692(class_124.field_1080), true);
        }
    }

    private FormArmor() {}
}
