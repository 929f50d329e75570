package com.talvevik.juggernaut.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.juggernaut.Juggernaut;
import com.talvevik.juggernaut.JuggernautCombat;
import com.talvevik.juggernaut.JuggernautMoves;
import com.talvevik.juggernaut.Size;
import com.zemobaki.forgeport.api.distmarker.Dist;
import com.zemobaki.forgeport.client.event.InputEvent;
import com.zemobaki.forgeport.client.event.MovementInputUpdateEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.EventPriority;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_744;
import net.minecraft.class_746;

// client-side mirror of the move state the server pushes; drives local movement prediction for the
// local player and size updates for every synced player.
@Mod.EventBusSubscriber(modid = "talvevik", value = Dist.CLIENT)
public final class JuggernautMovesClient {

    public static final class Vis {

        public int action;

        /**
         * Starts at -1 so the first sync for an entity always counts as a new move and sets its
         * start time.
         */
        public int seq = -1;

        public int flags;

        public int target = -1;

        public float momentum;

        public float heading;

        public int[] carried = new int[0];

        long start;

        /**
         * Starts far in the past so chargeAge is large until a charge is actually seen.
         */
        long chargeStart = -1000;

        boolean launched;

        public float age(float pt) {
            // Returns 0 with no level loaded. Otherwise it is ticks since start plus the partial
            // tick pt.
            return class_310.method_1551().field_1687 == null ? 0 : ClientMoveClock.game() - start + pt;
        }

        public boolean on(int bit) { return (flags & bit) != 0; }

        public boolean doing(int a, float pt) { return action == a && age(pt) < JuggernautMoves.LENGTH[a]; }

        public float chargeAge(float pt) {
            return class_310.method_1551().field_1687 == null ? 0 : ClientMoveClock.game() - chargeStart + pt;
        }
    }

    // facing and speed of the local player's current locomotion move
    static float heading;

    static float speed;

    static class_243 dash = class_243.field_1353;

    /**
     * Starts at -1 so the first dash always counts as fresh and locks a direction.
     */
    static int dashSeq = -1;

    // tick count when the local player was last seen sprinting
    static int lastSprint;

    // slot -> move id, and the game tick at which each move's cooldown clears, from the server push
    static final int[] EQUIPPED = new int[5];

    static final long[] READY = new long[JuggernautMoves.MOVES.length];

    // move state per entity id, as last synced by the server
    static final Map<Integer, Vis> VIS = new HashMap<>();

    static Object level;

    static {
        reset();
        JuggernautMoves.state = s -> {
            // Copies at most 5 slots. A shorter array leaves the remaining slots unchanged.
            for (int i = 0; i < 5 && i < s.equipped().length; i++) EQUIPPED[i] = s.equipped()[i];
            long gameNow = clock();
            // Stores an absolute ready tick. For example, clock 200 with 40 remaining gives 240,
            // and remaining() then reports 10 at clock 230.
            for (int i = 0; i < READY.length && i < s.remaining().length; i++) READY[i] = gameNow + s.remaining()[i];
        };
        JuggernautMoves.sync = JuggernautMovesClient::receive;
        JuggernautMoves.clientBusy = JuggernautMovesClient::busy;
        // Set far in the past so the 10-tick sprint window in playerTick stays closed until a real
        // sprint is recorded.
        lastSprint = -1000;
    }

    static void reset() {
        for (int i = 0; i < 5; i++) EQUIPPED[i] = JuggernautMoves.first(i);
        Arrays.fill(READY, 0L);
        VIS.clear();
    }

    // game clock, or 0 while no level is loaded
    static long clock() {
        return class_310.method_1551().field_1687 == null ? 0 : ClientMoveClock.game();
    }

    /**
     * Clamped at 0, so a cooldown that has already passed never goes negative.
     */
    static int remaining(int move) { return (int) Math.max(0, READY[move] - clock()); }

    public static Vis vis(class_1657 p) {
        return VIS.get(p.method_5628());
    }

    public static boolean on(class_1657 p, int bit) {
        Vis v = VIS.get(p.method_5628());
        return v != null && v.on(bit);
    }

    // whether the flag bit tied to the given move is set on the local player
    static boolean active(int action) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        Vis v = vis(mc.field_1724);
        if (v == null) return false;
        return switch (action) {
            case 0 -> v.on(1);
            case 2 -> v.on(2);
            case 6 -> v.on(32);
            case 8 -> v.on(64);
            case 10 -> v.on(4);
            case 11 -> v.on(8);
            case 12 -> v.on(16);
            default -> false;
        };
    }

    static void receive(JuggernautMoves.Sync m) {
        // Syncs that arrive while no level is loaded are dropped.
        if (class_310.method_1551().field_1687 == null) return;
        Vis v = VIS.computeIfAbsent(m.entity(), k -> new Vis());
        long now = ClientMoveClock.game();
        // Only a new seq resets timing and the leap latch. Repeated syncs of the same move keep
        // their start.
        if (m.seq() != v.seq) {
            // Backdates start by the server's age so local ages match it. With now 100 and age 3,
            // start becomes 97 and age(0) is 3.
            v.start = now - m.age();
            v.launched = false;
            if (m.action() == 1) v.chargeStart = v.start;
        }
        // charge bit turning on outside the charge move: backdate the charge start by 10 ticks
        if ((m.flags() & 1) != 0
                && (v.flags & 1) == 0
                && m.action() != 1) {
            v.chargeStart = now - 10;
        }
        v.seq = m.seq();
        v.action = m.action();
        v.flags = m.flags();
        // Momentum arrives in hundredths, so 95 becomes 0.95, which is the sprint threshold in
        // playerTick.
        v.momentum = m.momentum() / 100f;
        v.target = m.target();
        v.heading = m.heading();
        v.carried = m.carried();
    }

    // busy while any of the latched flags is set or a move is still within its length
    public static boolean busy(class_1657 p) {
        Vis v = JuggernautMovesClient.vis(p);
        if (v == null) return false;
        // The mask covers bits 1, 32, 64 and 128 (1+32+64+128 = 225).
        if (v.on(0b11100001)) return true;
        return v.action != 0 && v.age(0) < JuggernautMoves.LENGTH[v.action];
    }

    // op 0 = equip a move into a slot, 1 = use a slot, 2 = throw
    static void send(int op, int slot, int spell) {
        JuggernautCombat.NET.sendToServer(new JuggernautMoves.Use(op, slot, spell));
    }

    public static void choose(int slot, int spell) {
        // The slot is updated locally before the server answers.
        EQUIPPED[slot] = spell;
        send(0, slot, spell);
    }

    public static void press(int slot) {
        send(1, slot, EQUIPPED[slot]);
    }

    public static void equip(int spell) {
        choose(JuggernautMoves.MOVES[spell].slot(), spell);
    }

    // sends a throw while the local player has a throw flag set; returns true when it sent one.
    public static boolean throwHeld() {
        class_310 mc = class_310.method_1551();
        // 96 is bits 32 and 64, so either throw flag allows a throw.
        if (mc.field_1724 == null || !on(mc.field_1724, 96)) return false;
        send(2, 2, 0);
        return true;
    }

    // a throw takes over the attack key; while a move is playing, attacks and empty-handed right-clicks are
    // cancelled so they don't interrupt it.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void click(InputEvent.InteractionKeyMappingTriggered e) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || !Juggernaut.form(player)) return;
        if (e.isAttack() && on(player, 96)) {
            throwHeld();
            e.setCanceled(true);
            e.setSwingHand(false);
            return;
        }
        if (!busy(player)) return;
        // Apart from attacks, only a use with both hands empty is cancelled.
        if (!e.isAttack() && !(e.isUseItem() && player.method_6047().method_7960() && player.method_6079().method_7960())) return;
        e.setCanceled(true);
        e.setSwingHand(false);
    }

    // horizontal unit vector for a yaw in degrees
    static class_243 dir(float yaw) {
        // Converts degrees to radians.
        float r = yaw * 0.017453292F;
        return new class_243(-class_3532.method_15374(r), 0.0, class_3532.method_15362(r));
    }

    // whether the current move holds the player in place at its present age
    static boolean rooted(Vis v) {
        if (v.action == 0) return false;
        float a = v.age(0);
        if (a >= JuggernautMoves.LENGTH[v.action]) return false;
        return switch (v.action) {
            case 1, 3, 7, 8, 9, 10, 12, 14, 16, 17 -> true;
            case 5 -> a < 12.0F;
            case 6 -> a < 9.0F;
            case 11, 13 -> a < 7.0F;
            case 15 -> a < 9.0F;
            default -> false;
        };
    }

    // removes movement control during a move.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void movement(MovementInputUpdateEvent e) {
        class_1657 p = e.getEntity();
        Vis v = vis(p);
        if (v == null || !Juggernaut.form(p)) return;
        class_744 in = e.getInput();
        boolean control = v.on(1) || v.doing(2, 0) || v.doing(4, 0);
        if (control || rooted(v)) {
            in.field_3905 = 0;
            in.field_3907 = 0;
            in.field_3906 = false;
            in.field_3908 = false;
            in.field_3909 = false;
            in.field_3910 = false;
            // Jump input is kept while charging and cleared for every other held move.
            if (!v.on(1)) in.field_3904 = false;
            in.field_3903 = false;
        }
    }

    // drives the local player's velocity through charge, slide, dash and leap moves.
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent e) {
        class_1657 p = e.player;
        // Runs only on the client side and only for the local player.
        if (!p.method_37908().field_9236 || p != class_310.method_1551().field_1724) return;
        Vis v = vis(p);
        if (v == null || !Juggernaut.form(p)) return;
        // The END phase only re-applies the held heading to the body rotation. The velocity work
        // below runs in the other phase.
        if (e.phase == TickEvent.Phase.END) {
            if (v.on(1) || v.doing(2, 0)) {
                p.field_6283 = heading;
                p.field_6220 = class_3532.method_17821(0.5f, p.field_6220, heading);
            }
            return;
        }
        if (p instanceof class_746 lp
                && !v.on(1)) {
            if (lp.method_5624()) lastSprint = lp.field_6012;
            else if (v.momentum >= 0.95f && lp.field_3913.field_3910 && lp.field_6012 - lastSprint <= 10 && !lp.method_6115())
                lp.method_5728(true);
        }
        class_243 vel = p.method_18798();
        if (v.on(1)) {
            // t is negative for the first LENGTH[1] ticks of the charge (the wind-up) and 0 once
            // the run begins.
            float t = v.chargeAge(0) - JuggernautMoves.LENGTH[1];
            boolean empowered = v.on(16);
            // first tick of the charge: start from the current facing
            if (t < -JuggernautMoves.LENGTH[1] + 1)
                heading = p.method_36454();
            // turn toward the camera yaw, capped per tick by the charge's turn rate
            float cap = JuggernautMoves.chargeTurn(empowered, JuggernautMoves.chargeSpeed(empowered, t));
            heading += class_3532.method_15363(class_3532.method_15393(p.method_36454() - heading), -cap, cap);
            if (t < 0) {
                speed = 0;
                p.method_18800(0.0, vel.field_1351, 0.0);
            } else {
                speed = JuggernautMoves.chargeSpeed(empowered, t);
                // run is 55% of speed while method_5799 holds, so a speed of 1.0 gives 0.55.
                float run = p.method_5799() ? speed * 0.55F : speed;
                class_243 d = dir(heading);
                p.method_18800(d.field_1352 * run, vel.field_1351, d.field_1350 * run);
                p.method_5728(true);
            }
            if (Boolean.getBoolean("jugg.debug")) System.out.printf(
                    "JUGG_CLIENT_CHARGE t=%.1f speed=%.2f heading=%.1f pos=%.2f,%.2f,%.2f%n", t, speed, heading,
                    p.method_23317(), p.method_23318(), p.method_23321());
        } else if (v.doing(2, 0)) {
            // carried speed fades out quadratically over the move
            float left = 1.0F - v.age(0) / JuggernautMoves.LENGTH[2];
            // Halfway through, left is 0.5, so run is a quarter of speed.
            float run = speed * left * left;
            class_243 d = dir(heading);
            p.method_18800(d.field_1352 * run, vel.field_1351, d.field_1350 * run);
        } else if (v.doing(4, 0)) {
            float a = v.age(0);
            // fresh dash: lock its direction, from the held heading once past the first 4 ticks
            if (dashSeq != v.seq) {
                dashSeq = v.seq;
                // A sync seen more than 4 ticks into the dash uses the held heading instead of the
                // current yaw.
                dash = a > 4.0F ? dir(heading) : dir(p.method_36454());
                if (a <= 4.0F) heading = p.method_36454();
            }
            // The dash holds still for 8 ticks, runs at 1.45 until tick 14, then 0.6 until tick
            // 16. Upward speed is capped at 0.1. After tick 16 velocity is left alone.
            if (a < 8.0F)
                p.method_18800(0.0, vel.field_1351, 0.0);
            else if (a < 16.0F) {
                float retained = a < 14.0F ? 1.45f : 0.6f;
                p.method_18800(dash.field_1352 * retained, Math.min(vel.field_1351, 0.1), dash.field_1350 * retained);
            }
        } else if (v.doing(6, 0) && v.age(0) >= 9.0F && !v.launched) {
            // one-time leap launch; a faster approach gives a longer leap, looking up trades distance for height
            v.launched = true;
            class_243 look = p.method_5720();
            // A faster approach (speed > 0.3) leaps farther. For example, with look y 0.5 the
            // horizontal factor is 2.2 × 0.75 = 1.65 and the vertical is 1.525.
            boolean jumping = v.age(0) >= 9.0F && speed > 0.3f;
            double rise = Math.max(0, look.field_1351);
            class_243 dd = dir(p.method_36454()).method_1021((jumping ? 2.2 : 1.55) * (1 - 0.5 * rise));
            p.method_18800(dd.field_1352, 1.3 + 0.45 * rise, dd.field_1350);
            // launched is cleared only when a new seq arrives, so each leap move launches at most
            // once.
            p.field_6007 = true;
            speed = 0;
        } else if (!v.on(1)) speed = Math.max(0, speed - 0.05f);
        if (v.on(128) && vel.field_1351 < 0 && !p.method_24828()) {
            // Adds up to 0.08 downward per tick until vertical speed reaches -3.4. Below -3.4 the
            // added value is positive and pulls it back toward -3.4.
            p.method_18799(p.method_18798().method_1031(0, Math.max(-0.08, -3.4 - vel.field_1351), 0));
        }
    }

    // pops the local player straight up, keeping horizontal velocity.
    public static void buried() { class_746 player = class_310.method_1551().field_1724; if (player != null) player.method_18800(player.method_18798().field_1352, 1.0, player.method_18798().field_1350); }

    // resets state on a level change, keeps player sizes in step with the grow flag and drops stale ids.
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        class_310 mc = class_310.method_1551();
        // Any change of level object clears equipped slots, cooldowns and synced state.
        if (level != mc.field_1687) {
            level = mc.field_1687;
            reset();
        }
        if (mc.field_1687 == null) return;
        for (class_1657 p : mc.field_1687.method_18456()) {
            Vis vis = vis(p);
            if (vis == null) continue;
            // Counts as grown while bit 16 is set, except during the first 16 ticks of action 17.
            boolean grown = vis.on(16) && (vis.action != 17 || !(vis.age(0) < 16.0F));
            // Shrinking is applied only to a player whose scale is not already 1.
            if (Juggernaut.form(p) && (grown || Size.scale(p) != 1f)) Size.grow(p, grown ? 1f : 0f);
        }
        // Drops entries whose entity id no longer resolves in the level.
        VIS.keySet().removeIf(id -> mc.field_1687.method_8469(id) == null);
        if (mc.field_1724 == null) return;
    }

    private JuggernautMovesClient() {}
}
