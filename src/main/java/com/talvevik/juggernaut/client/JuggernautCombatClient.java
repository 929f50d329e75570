/*
 * Runs the client half of Juggernaut melee. Key events and held keys call request, which predicts
 * the move locally, records it in ATTACKS and sends it to the server. The server's reply arrives
 * through the JuggernautCombat.show callback, which reconciles it by request id. Static timers
 * (localEnd, localReady, lastEnd) and the chain string pace inputs and detect finishers. The tick
 * handler prunes old attacks and resets all of this state when no world is loaded.
 */
package com.talvevik.juggernaut.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.juggernaut.JuggernautCombat;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;

// Client side of Juggernaut melee: combo chain, finisher cooldowns, attack requests
// and cancelling the vanilla attack/use keys while in form.
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class JuggernautCombatClient {
    /**
     * One move being shown for an entity; start is a ClientMoveClock tick, and id is the request
     * id that links a local prediction to the server echo.
     */
    public record Attack(int move, boolean right, long start, int id) {
        public float age(class_1657 player, float partial) {
            return ClientMoveClock.game() - start + partial;
        }

        /** Fraction of the move's duration that has elapsed. */
        public float progress(class_1657 player, float partial) {
            // Values in 0..1 mean the move is playing; at 1 or beyond it has finished.
            return age(player, partial) / (float) JuggernautCombat.duration(move);
        }
    }

    /**
     * Keyed by entity id, holding at most one current attack per entity.
     */
    static final Map<Integer, Attack> ATTACKS = new HashMap<>();
    static int requestId;
    /**
     * localEnd is when the current move ends, and localReady is when a finisher's cooldown ends (0
     * when there is none). lastEnd is kept for the chain timeout.
     */
    static long localEnd, localReady, lastEnd;
    /**
     * Recent inputs as "L"/"R" letters, at most two kept between requests.
     */
    static String chain = "";

    static {
        JuggernautCombat.show = visual -> {
            class_310 minecraft = class_310.method_1551();
            if (minecraft.field_1687 == null) return;
            boolean own = minecraft.field_1724 != null && visual.entity() == minecraft.field_1724.method_5628();
            var previous = ATTACKS.get(visual.entity());
            // For the player's own attack with a matching id, the local start is kept so the
            // animation does not jump when the reply arrives.
            if (own && previous != null && previous.id() == visual.id()) {
                // The server reply may disagree with the locally predicted move. Correct
                // the move while keeping the local start time.
                if (previous.move() != visual.move()) ATTACKS.put(
                    visual.entity(),
                    new Attack(visual.move(), visual.right(), previous.start(), visual.id())
                );
                return;
            }
            ATTACKS.put(
                visual.entity(),
                new Attack(visual.move(), visual.right(), ClientMoveClock.game(), visual.id())
            );
        };
    }

    public static Attack attack(class_1657 player, float partial) {
        Attack attack = ATTACKS.get(player.method_5628());
        if (attack == null) return null;
        float progress = attack.progress(player, partial);
        // Attacks that are not yet started or already finished are reported as none.
        return progress < 0f || progress >= 1f ? null : attack;
    }

    static float key(float time, float[] stops, float[] values) {
        time = class_3532.method_15363(time, 0f, 1f);
        int segment = 0;
        while (segment < stops.length - 2 && time > stops[segment + 1]) segment++;
        // The loop leaves the last segment open-ended, so the stops need at least two entries, and
        // values needs as many entries as stops.
        float local = class_3532.method_15363((time - stops[segment]) / Math.max(1e-4f, stops[segment + 1] - stops[segment]), 0f, 1f);
        // Smoothstep easing inside the segment. With stops [0, 0.5, 1], values [0, 1, 0] and time
        // 0.25, local is 0.5, eased to 0.5, giving 0.5.
        local = local * local * (3f - 2f * local);
        return class_3532.method_16439(local, values[segment], values[segment + 1]);
    }

    static boolean blockTarget(class_310 minecraft) {
        return minecraft.field_1765 != null && minecraft.field_1765.method_17783() == class_239.class_240.field_1332;
    }

    public static boolean request(boolean right) {
        class_310 minecraft = class_310.method_1551();
        class_746 player = minecraft.field_1724;
        if (player == null || minecraft.field_1687 == null || minecraft.field_1755 != null
            || !JuggernautCombat.canAttack(player)) return false;
        long now = ClientMoveClock.game();
        // Input is ignored while a move plays or during a finisher cooldown.
        if (now < localEnd || now < localReady) return false;
        // More than 12 ticks after the last move ended, the chain starts over.
        if (now - lastEnd > 12L) chain = "";
        chain += right ? "R" : "L";
        int finisher = JuggernautCombat.finisher(chain);
        if (finisher != 0) chain = "";
        // Keeping two letters means finisher sees at most three letters on the next press.
        if (chain.length() > 2) chain = chain.substring(chain.length() - 2);
        int duration = JuggernautCombat.duration(finisher);
        localEnd = now + duration; lastEnd = localEnd;
        // Example: at now 100 with a 10-tick finisher, the next request is allowed at 124.
        localReady = finisher == 0 ? 0L : now + duration + 14L;
        // Recorded before sending so the reply's show callback finds this id.
        ATTACKS.put(player.method_5628(), new Attack(finisher, right, now, ++requestId));
        JuggernautCombat.send(right, requestId);
        return true;
    }

    static boolean emptyHands(class_1657 player) {
        return player.method_6047().method_7960() && player.method_6079().method_7960();
    }

    /**
     * HIGHEST priority with receiveCanceled lets this handler see every attack and use press in
     * form, even ones other handlers cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        class_310 minecraft = class_310.method_1551();
        class_746 player = minecraft.field_1724;
        if (player == null || !Juggernaut.form(player)) return;
        if (event.isAttack()) {
            // Clicks aimed at a block pass through, so breaking blocks still works.
            if (blockTarget(minecraft)) return;
            event.setCanceled(true); event.setSwingHand(false); request(false);
        } else if (event.isUseItem()) {
            // Use with an item in either hand, or aimed at a block, is left to vanilla.
            if (!emptyHands(player) || blockTarget(minecraft)) return;
            event.setCanceled(true); event.setSwingHand(false); request(true);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        class_310 minecraft = class_310.method_1551();
        // Leaving the world drops all attacks, the chain and the timers, so stale ticks do not
        // block the next session.
        if (minecraft.field_1687 == null) { ATTACKS.clear(); chain = ""; localEnd = localReady = lastEnd = 0L; return; }
        long now = ClientMoveClock.game();
        // Entries expire 60 ticks after their start, whether or not the move has finished.
        ATTACKS.values().removeIf(attack -> now - attack.start() > 60L);
        class_746 player = minecraft.field_1724;
        if (player == null || !Juggernaut.form(player) || minecraft.field_1755 != null) return;
        // Held keys retry every tick; request's own timers limit this to one move at a time.
        if (minecraft.field_1690.field_1886.method_1434() && !blockTarget(minecraft)) request(false);
        else if (minecraft.field_1690.field_1904.method_1434() && emptyHands(player) && !blockTarget(minecraft)) request(true);
    }

    private JuggernautCombatClient() {}
}
