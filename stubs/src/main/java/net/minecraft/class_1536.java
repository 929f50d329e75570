// Stand-in for Minecraft 1.20.1's class_1536 (intermediary name; a fishing bobber): only what the mod calls, and the
// cast, bite and reel-in of the game's fishing.
package net.minecraft;

import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.entity.player.ItemFishedEvent;

import java.util.List;

/**
 * As in the game: cast from the player's eyes along its look, the bobber flies under gravity (0.03 a tick, drag 0.92)
 * and stops on the ground. Once in water it floats at the surface and waits 100 to 600 ticks, a fish swims to it in
 * 20 to 80 ticks and then bites for 20 to 40 ticks; reeling in while it bites (method_6957) rolls the catch (cod 60,
 * salmon 25, pufferfish 13, tropical fish 2: the game's fish weights; junk and treasure are not rolled here), posts
 * ItemFishedEvent and, unless that is cancelled, throws the catch toward the player. It goes when its player is
 * gone, dead, holds no fishing rod or is over 32 blocks away.
 */
public class class_1536 extends class_1676 {
    private int waitCountdown, fishTravelCountdown, hookCountdown;
    private boolean bobbing;

    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }

    /** Cast by the player from its eyes along its look. */
    public class_1536(class_1657 thrower, class_1937 world) {
        this(class_1299.field_6103, world);
        method_7432(thrower);
        float pitch = thrower.method_36455(), yaw = thrower.method_36454();
        double h = Math.cos(-yaw * Math.PI / 180.0 - Math.PI), i = Math.sin(-yaw * Math.PI / 180.0 - Math.PI);
        double j = -Math.cos(-pitch * Math.PI / 180.0), k = Math.sin(-pitch * Math.PI / 180.0);
        method_5808(thrower.method_23317() - i * 0.3, thrower.method_23320(), thrower.method_23321() - h * 0.3, yaw, pitch);
        class_243 v = new class_243(-i, Math.max(-5.0, Math.min(5.0, -(k / j))), -h);
        double m = v.method_1033();
        double spread = 0.0103365 * (field_5974.method_43057() - field_5974.method_43057());
        method_18799(v.method_1021(0.6 / m + 0.5 + spread));
        thrower.field_7513 = this;
    }

    /** Whether a fish is biting now. */
    public boolean biting() { return hookCountdown > 0; }

    @Override
    public void method_5773() {
        super.method_5773();
        class_1937 world = method_37908();
        if (world.field_9236) return;
        if (!(method_24921() instanceof class_1657 player) || !player.method_5805() || player.method_5858(this) > 1024.0
                || !(player.method_6047().method_7909() instanceof class_1787 || player.method_6079().method_7909() instanceof class_1787)) {
            if (method_24921() instanceof class_1657 p && p.field_7513 == this) p.field_7513 = null;
            method_31472();
            return;
        }
        class_2338 at = method_24515();
        class_3610 fluid = world.method_8316(at);
        boolean water = fluid.method_15767(class_3486.field_15517);
        if (water && !bobbing) {
            bobbing = true;
            method_18799(method_18798().method_18805(0.3, 0.2, 0.3));
        }
        if (bobbing) {
            double surface = at.method_10264() + fluid.method_15761();
            class_243 v = method_18798();
            method_18800(v.field_1352 * 0.9, (surface - method_23318()) * 0.2, v.field_1350 * 0.9);
            if (water) fish();
        } else {
            method_18799(method_18798().method_1031(0.0, -0.03, 0.0));
        }
        method_5784(class_1313.field_6308, method_18798());
        // A bobber resting on the ground is never removed here; the game removes it after 1200
        // ticks.
        if (!bobbing && (method_24828() || field_5976)) method_18799(class_243.field_1353);
        method_18799(method_18798().method_1021(0.92));
    }

    /** One tick of waiting for a fish. */
    private void fish() {
        // Each waiting tick counts down by exactly 1 here, with none of the game's effects from
        // Lure, rain or open sky.
        if (hookCountdown > 0) {
            if (--hookCountdown <= 0) {
                waitCountdown = 0;
                fishTravelCountdown = 0;
            }
        } else if (fishTravelCountdown > 0) {
            if (--fishTravelCountdown <= 0) hookCountdown = 20 + field_5974.method_43048(21);
        } else if (waitCountdown > 0) {
            if (--waitCountdown <= 0) fishTravelCountdown = 20 + field_5974.method_43048(61);
        } else {
            waitCountdown = 100 + field_5974.method_43048(501);
        }
    }

    /** Reels in: the catch if a fish bites; returns the wear on the rod (1 for a catch, 2 from the ground, else 0). */
    public int method_6957(class_1799 rod) {
        class_1937 world = method_37908();
        if (world.field_9236 || !(method_24921() instanceof class_1657 player)) return 0;
        int wear = 0;
        // Entities are never hooked here, so the game's pull and its wear of 5 never happen; the
        // rod's enchantments are ignored too.
        if (hookCountdown > 0) {
            int roll = field_5974.method_43048(100);
            class_1792 fish = roll < 60 ? class_1802.field_8429 : roll < 85 ? class_1802.field_8209 : roll < 98 ? class_1802.field_8323 : class_1802.field_8846;
            List<class_1799> drops = List.of(new class_1799(fish));
            ItemFishedEvent event = new ItemFishedEvent(drops, this, player);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                method_31472();
                player.field_7513 = null;
                return 1;
            }
            for (class_1799 stack : drops) {
                class_1542 item = new class_1542(world, method_23317(), method_23318(), method_23321(), stack);
                double dx = player.method_23317() - method_23317(), dy = player.method_23318() - method_23318(), dz = player.method_23321() - method_23321();
                item.method_18800(dx * 0.1, dy * 0.1 + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08, dz * 0.1);
                world.method_8649(item);
            }
            // Unlike the game, a catch drops no experience orb and counts no fish-caught
            // statistic.
            wear = 1;
        }
        if (!bobbing && method_24828()) wear = 2;
        method_31472();
        player.field_7513 = null;
        return wear;
    }
}
