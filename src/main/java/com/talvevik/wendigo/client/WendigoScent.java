/*
 * Draws a scent effect around wounded creatures near the local player while that player is in
 * Wendigo form and the client's state 1 is on. smelling gates all the effects, prey picks living,
 * nearby, non-player targets, and wounded splits them into red or pale blue highlights. On each
 * client tick, wounded prey also emit rising mist sprites and ground smears, staggered per entity.
 */
package com.talvevik.wendigo.client;

import com.talvevik.abom.client.Gore;
import com.talvevik.wendigo.Wendigo;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class WendigoScent {

    /** Highlight colours: wounded = red, healthy = pale blue. */
    public static final int WOUNDED = 0xD01A1A, HEALTHY = 0xA8C8E8;
    static final double RANGE = 48;

    private WendigoScent() {}

    static boolean smelling() {
        class_746 player = class_310.method_1551().field_1724;
        return player != null && Wendigo.form(player)
                && WendigoClient.on(player, 1);
    }

    /** Someone else, alive, not an armor stand and within range. */
    static boolean prey(class_1297 e) {
        class_746 player = class_310.method_1551().field_1724;
        // Squared distances are compared, so RANGE 48 becomes 2304 and no square root is taken.
        return e instanceof class_1309 living && e != player && living.method_5805() && !(e instanceof class_1531)
                && e.method_5858(player) < RANGE * RANGE;
    }

    static boolean wounded(class_1309 e) {
        // With max health 20 the cut-off is 12, so 11 health counts as wounded, as does any
        // positive field_6235 at full health.
        return e.method_6032() < e.method_6063() * 0.6f || e.field_6235 > 0;
    }

    /** Whether the entity is highlighted while smelling. */
    public static boolean marked(class_1297 e) {
        return smelling() && prey(e);
    }

    /** Highlight colour by wounded state. */
    public static int color(class_1297 e) {
        return e instanceof class_1309 living && wounded(living) ? WOUNDED : HEALTHY;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the effect spawns once per tick.
        if (event.phase != TickEvent.Phase.END || !smelling()) return;
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.method_1493()) return;
        long time = client.field_1687.method_8510();
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!prey(entity) || !(entity instanceof class_1309 living) || !wounded(living)) continue;
            // Adding the entity id spreads emitters across ticks: at time 101 with id 7, 108 % 4
            // is 0, so the mist spawns.
            if ((time + entity.method_5628()) % 4 != 0) continue;
            // a stench rising off wounded prey
            Gore.sprite(living.method_19538().method_1019(Gore.rnd(living.method_17681() * 0.4))
                            .method_1031(0, living.method_17682() * (0.3 + Gore.R.method_43057() * 0.6), 0), 34)
                    .vel(new class_243(0, 0.025, 0).method_1019(Gore.rnd(0.01))).size(0.18f, 0.55f)
                    .color(WendigoFx.SCENT).alpha(0.38f, 0f).cell(4).drag(0.94f).fadeIn(0.25f)
                    .keep().spawn();
            // and a dark smear on the ground
            if ((time + entity.method_5628()) % 8 == 0 && living.method_24828()) {
                Gore.sprite(living.method_19538().method_1019(Gore.rnd(0.25).method_18805(1, 0, 1))
                                .method_1031(0, 0.02, 0), 400)
                        .size(0.22f, 0.22f).color(Gore.DARK).alpha(0.7f, 0f).cell(1)
                        .decal(new class_243(0, 1, 0)).spawn();
            }
        }
    }

}
