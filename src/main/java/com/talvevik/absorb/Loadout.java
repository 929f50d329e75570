package com.talvevik.absorb;

import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.forgeport.common.util.FakePlayer;
import com.zemobaki.forgeport.network.NetworkDirection;
import com.zemobaki.forgeport.network.PacketDistributor;

import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * The move deck of the Absorbing Man: four hands, each holding one equipped
 * move. Action moves fire and start their cooldown, held moves run while the
 * key is down and cool after release, toggled moves run until switched off or
 * until their time limit ends.
 *
 * <p>All mutable state is server-side, per player. The client receives a
 * {@link State} summary with the equipped moves, running toggles and the
 * cooldown ticks left.</p>
 */
public final class Loadout {
    private Loadout() {}

    /** A press-and-release move, on a cooldown. */
    public static final int ACTION = 0;
    /** Holds the key: the move runs while it is held. */
    public static final int HOLD = 1;
    /** Turned on and left running. */
    public static final int TOGGLE = 2;

    // The four hands.
    public static final int CHAIN = 0;
    public static final int MATTER = 1;
    public static final int BODY = 2;
    public static final int TAKE = 3;
    /**
     * Hand constants index SLOT_NAMES, SLOT_IDS, Data.equipped and Data.pressed, so all four
     * arrays must keep this order and length of four.
     */
    public static final int SLOTS = 4;

    public static final String[] SLOT_NAMES = {
            "Chain", "Matter", "Body", "Absorption"
    };

    /** Id of each hand. */
    public static final String[] SLOT_IDS = {
            "chain_moves", "matter_moves", "body_moves", "absorb_moves"
    };

    /** The moves on the wheel. Order here is the order shown. */
    public static final Entry[] MOVES = {
            new Entry("slam", "Wrecking Ball", "slam", ACTION, 100, 0, CHAIN,
                    "Bring the ball down in front of you"),
            new Entry("whirl", "Chain Whirl", "whirl", HOLD, 140, 100, CHAIN,
                    "Hold the key to whirl the ball, up to 5 seconds"),
            new Entry("hook", "Chain Hook", "hook", ACTION, 140, 0, CHAIN,
                    "Yank a creature or pull yourself to a wall"),
            new Entry("ball", "Ball and Chain", "ball", ACTION, 20, 0, CHAIN,
                    "Show or hide the ball"),

            new Entry("weapon", "Matter Weapon", "weapon", TOGGLE, 100, 0, MATTER,
                    "Turn your fist into a weapon of your matter"),
            new Entry("spikes", "Matter Spikes", "spikes", ACTION, 200, 0, MATTER,
                    "A line of spikes bursts from the ground"),
            new Entry("shrapnel", "Shrapnel", "shrapnel", ACTION, 240, 0, MATTER,
                    "Burst shards of your matter all around"),
            new Entry("release", "Energy Release", "release", ACTION, 300, 0, MATTER,
                    "Blast out the energy you stored"),
            new Entry("touch", "Absorbing Touch", "touch", ACTION, 300, 0, MATTER,
                    "Your next punch takes what they are made of"),

            new Entry("meld", "Earth Meld", "meld", ACTION, 200, 0, BODY,
                    "Sink into the ground or a wall, press to burst out"),
            new Entry("colossus", "Colossus", "colossus", TOGGLE, 1200, 600, BODY,
                    "Grow two and a half times taller for 30 seconds"),
            new Entry("formless", "Formless", "formless", TOGGLE, 400, 400, BODY,
                    "Melt into a puddle or turn to gas for 20 seconds"),
            new Entry("meteor", "Meteor Leap", "meteor", ACTION, 300, 0, BODY,
                    "Leap and crash down like a meteor"),
            new Entry("titan", "Titan Quake", "titan", ACTION, 6000, 0, BODY,
                    "Drink the ground and become a titan"),

            new Entry("partial", "Absorb Arm", "partial", ACTION, 60, 0, TAKE,
                    "Only your punching arm takes the matter"),
            new Entry("partial_legs", "Absorb Legs", "partial_legs", ACTION, 60, 0, TAKE,
                    "Only your legs take the matter"),
            new Entry("dual", "Dual Matter", "dual", TOGGLE, 200, 0, TAKE,
                    "Keep the last matter on half your body"),
            new Entry("wheel", "Matter Wheel", "wheel", ACTION, 100, 0, TAKE,
                    "Pick one of your last five matters"),
    };

    /**
     * Index of the first catalogue move in this hand, which is the hand's default. A hand with no
     * moves falls back to 0.
     */
    public static int first(int hand) {
        for (var i = 0; i < MOVES.length; i++) {
            if (MOVES[i].group == hand) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Catalogue indices of this hand's moves, in display order. An unknown hand gives an empty
     * array.
     */
    public static int[] moves(int hand) {
        return IntStream.range(0, MOVES.length)
                .filter(i -> MOVES[i].group == hand).toArray();
    }

    /**
     * Catalogue index of the id, or -1 when no move has it. Callers treat -1 as a no-op.
     */
    public static int index(String id) {
        for (var i = 0; i < MOVES.length; i++) {
            if (MOVES[i].id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** One move from the catalogue. */
    public record Entry(String id, String title, String icon, int kind,
                        int cooldown, int limit, int group, String hint) {
    }

    /** A request from the loadout screen. action: 0 equip, 1 press, 2 release. */
    public record Use(int action, int slot, int move) {
    }

    /** What the loadout screen needs to draw: hands, runs, and cooldowns left. */
    public record State(int[] equipped, int toggles, int[] remaining) {
    }

    /** Server-side record for one player. */
    static final class Data {
        final int[] equipped = new int[SLOTS];
        /**
         * Bit i is set while MOVES[i] runs. An int holds 32 bits and Java masks shift counts to
         * five bits, so the catalogue (18 entries now) must stay at 32 moves or fewer.
         */
        int toggles;
        /** Tick when each move may be used again. */
        long[] ready = new long[MOVES.length];
        /**
         * Tick a toggle or hold started. tick compares it against the move's limit.
         */
        final long[] since = new long[MOVES.length];
        /** Last time each hand was pressed, to swallow duplicate key events. */
        final long[] pressed = new long[SLOTS];
        /**
         * Only one hold runs at a time. holdingMove is its catalogue index, or -1 when none.
         */
        boolean holding;
        int holdingMove = -1;

        Data() {
            for (var s = 0; s < SLOTS; s++) {
                equipped[s] = Loadout.first(s);
            }
        }
    }

    /** Called on the client with each state received from the server. */
    public static Consumer<State> received = state -> {
    };

    /**
     * Stored values outside the catalogue or in the wrong hand are skipped and keep the default. A
     * shorter stored array leaves the remaining hands untouched.
     */
    static void load(class_1657 player, Absorb.Body body) {
        var tag = player.getPersistentData();
        var stored = tag.method_10561("AbsorbEquipped");
        for (var s = 0; s < Math.min(SLOTS, stored.length); s++) {
            // Ignore a save from a catalogue that has since changed shape.
            if (stored[s] >= 0 && stored[s] < MOVES.length && MOVES[stored[s]].group == s) {
                body.loadout.equipped[s] = stored[s];
            }
        }
        // A run never survives a relog: cut it off cleanly.
        body.loadout.toggles = 0;
        // Ready values are absolute ticks on the same clock as now. Extra stored entries are
        // dropped, and missing ones stay 0, which means ready.
        var ready = tag.method_10565("AbsorbReady");
        for (var i = 0; i < Math.min(ready.length, MOVES.length); i++) {
            body.loadout.ready[i] = ready[i];
        }
    }

    static void save(class_1657 player, Absorb.Body body) {
        var tag = player.getPersistentData();
        tag.method_10539("AbsorbEquipped", body.loadout.equipped);
        // Runs are never saved: any stored toggle entry is removed, matching load, which starts
        // with none.
        tag.method_10551("AbsorbToggles");
        tag.method_10564("AbsorbReady", body.loadout.ready);
    }

    /** True if this move is up and running for the player. */
    public static boolean on(class_1657 player, String id) {
        // A player with no body counts as running nothing.
        var body = Absorb.peek(player);
        var i = index(id);
        return body != null && i >= 0 && (body.loadout.toggles >> i & 1) != 0;
    }

    /**
     * Run, turn on, or drop a move by id. For a toggle this is an on/off; for a
     * held move it presses or releases the key.
     */
    public static void set(class_3222 player, String id, boolean on) {
        var body = Absorb.body(player);
        var i = index(id);
        if (i < 0) {
            return;
        }
        var data = body.loadout;
        var now = player.method_37908().method_8510();
        // Held moves skip the toggle bit test, because press and release guard themselves with
        // holding.
        if (MOVES[i].kind == HOLD) {
            if (on && !data.holding) {
                press(player, body, data, i);
            } else if (!on && data.holding) {
                release(player, body, data);
            }
            send(player);
            return;
        }
        // Asking a toggle for the state it already has does nothing and sends nothing. This path
        // does not make the skill lock check that press makes.
        var active = (data.toggles >> i & 1) != 0;
        if (on == active) {
            return;
        }
        if (on) {
            switchOn(player, data, i, now);
        } else {
            switchOff(player, data, i, now, false);
        }
        save(player, body);
        send(player);
    }

    /** Press a move regardless of which hand it is equipped in. */
    public static void use(class_3222 player, String id) {
        var i = index(id);
        if (i < 0) {
            return;
        }
        // Unlike a key press through handle, this skips the duplicate-press window and ignores
        // what is equipped.
        press(player, Absorb.body(player), Absorb.body(player).loadout, i);
        send(player);
    }

    /**
     * Cooldowns and limits are in ticks, 20 per second. The message rounds up, so 25 ticks left
     * gives 1.25, shown as 2s.
     */
    static boolean cooling(class_3222 player, Data data, int move, long now) {
        if (now >= data.ready[move]) {
            return false;
        }
        player.method_7353(class_2561.method_43470(MOVES[move].title + " recharging: "
                + (int) Math.ceil((data.ready[move] - now) / 20.0) + "s"), true);
        return true;
    }

    /** Turn a toggle on, unless it is still cooling down or cannot start. */
    static void switchOn(class_3222 player, Data data, int move, long now) {
        if (cooling(player, data, move, now)) {
            return;
        }
        // The bit is set only if the move agrees to start. A refusal leaves no run and no new
        // cooldown.
        if (Moves.first(player, MOVES[move].id)) {
            data.toggles |= 1 << move;
            data.since[move] = now;
        }
    }

    /** Wind a move down and start its cooldown. */
    static void switchOff(class_3222 player, Data data, int move, long now, boolean forced) {
        // Nothing is running, so there is nothing to stop, and the cooldown is left as it is.
        if ((data.toggles >> move & 1) == 0) {
            return;
        }
        data.toggles &= ~(1 << move);
        Moves.last(player, MOVES[move].id);
        // The cooldown counts from the end of the run. Colossus lasting its full 600 ticks is next
        // ready 600 + 1200 = 1800 ticks after it started.
        data.ready[move] = now + MOVES[move].cooldown;
        if (forced) {
            player.method_7353(class_2561.method_43470(MOVES[move].title + " wears off"), true);
        }
    }

    /** Press a move: fire an action, flip a toggle, or start a hold. */
    static void press(class_3222 player, Absorb.Body body, Data data, int move) {
        var now = player.method_37908().method_8510();
        var m = MOVES[move];
        // A move from a branch not yet taken cannot be used at all.
        if (Skills.locked(player, SkillTrees.ABSORBING, m.id)) {
            return;
        }
        if (m.kind == TOGGLE) {
            if ((data.toggles >> move & 1) != 0) {
                switchOff(player, data, move, now, false);
            } else {
                switchOn(player, data, move, now);
            }
            save(player, body);
            return;
        }
        // Earth Meld: while melded, a press bursts out regardless of the cooldown.
        var melt = m.id.equals("meld") && body.meld;
        // A burst out of a meld still sets a fresh cooldown below when it succeeds.
        if (!melt && cooling(player, data, move, now)) {
            return;
        }
        if (m.kind == HOLD) {
            if (data.holding) {
                return;
            }
            // Its result is not checked. Whether the hold starts depends only on the body state
            // read right after. The cooldown starts at release, not here.
            Moves.first(player, m.id);
            // The hold only takes while the body's current move is in state 2.
            if (body.move != null && body.move.move == 2) {
                data.holding = true;
                data.holdingMove = move;
                data.since[move] = now;
            }
            return;
        }
        // A move that cannot be used leaves its cooldown untouched.
        if (!Moves.first(player, m.id)) {
            return;
        }
        // Only actions reach this point, so their cooldown starts at the press.
        data.ready[move] = now + m.cooldown;
        save(player, body);
    }

    /** Let go: stop the held move and start its cooldown. */
    static void release(class_3222 player, Absorb.Body body, Data data) {
        if (!data.holding) {
            return;
        }
        data.holding = false;
        // A hold with no recorded move falls back to Chain Whirl, the only held move in the
        // catalogue.
        var move = data.holdingMove < 0 ? index("whirl") : data.holdingMove;
        data.holdingMove = -1;
        Moves.last(player, MOVES[move].id);
        // Whirl held its full 100 ticks is ready again 100 + 140 = 240 ticks after it began.
        data.ready[move] = player.method_37908().method_8510() + MOVES[move].cooldown;
        save(player, body);
    }

    /** Watch over the toggles each tick: end expired ones, cut off toppled ones. */
    static void tick(class_3222 player, Absorb.Body body) {
        var data = body.loadout;
        var now = player.method_37908().method_8510();
        var changed = false;
        for (var move = 0; move < MOVES.length; move++) {
            if (MOVES[move].kind != TOGGLE) {
                continue;
            }
            var on = (data.toggles >> move & 1) != 0;
            // The limit is checked first. An expired run ends with the wears-off message, and keep
            // is not asked that tick. A limit of 0 means no time limit. Otherwise keep is called
            // for every toggle, running or not, because it is evaluated before the on test.
            if (on && MOVES[move].limit > 0
                    && now - data.since[move] >= MOVES[move].limit) {
                switchOff(player, data, move, now, true);
                changed = true;
            } else if (!Moves.keep(player, MOVES[move].id, on) && on) {
                // The move cannot go on: wind it down without a message.
                switchOff(player, data, move, now, false);
                changed = true;
            }
        }
        // A hold ends on its own if the body's move leaves state 2 or time runs out.
        if (data.holding) {
            var move = data.holdingMove < 0 ? index("whirl") : data.holdingMove;
            // There is no limit > 0 guard here, so a held move with limit 0 would end on its first
            // tick.
            if (body.move == null || body.move.move != 2
                    || now - data.since[move] >= MOVES[move].limit) {
                release(player, body, data);
                changed = true;
            }
        }
        // State goes out at once after any change, and otherwise only every 20th tick.
        if (changed) {
            save(player, body);
            send(player);
        } else if (player.field_6012 % 20 == 0) {
            // Keep the client's cooldown counters honest.
            send(player);
        }
    }

    /**
     * Runs on the server main thread. A null player, a player without the power or a bad slot ends
     * it with nothing sent.
     */
    static void handle(class_3222 player, Use msg) {
        if (player == null || !Absorb.has(player) || msg.slot < 0 || msg.slot >= SLOTS) {
            return;
        }
        var body = Absorb.body(player);
        var data = body.loadout;
        var now = player.method_37908().method_8510();
        switch (msg.action) {
            case 0 -> { // equip
                // An invalid move, or one from another hand, is dropped without a reply. A locked
                // move breaks instead, so the state is still resent below.
                if (msg.move < 0 || msg.move >= MOVES.length
                        || MOVES[msg.move].group != msg.slot) {
                    return;
                }
                // Locked moves cannot be put in a hand.
                if (Skills.locked(player, SkillTrees.ABSORBING, MOVES[msg.move].id)) {
                    break;
                }
                var was = data.equipped[msg.slot];
                if (was != msg.move) {
                    // Pulling a move out of a hand winds it down first.
                    if (MOVES[was].kind == TOGGLE) {
                        // A no-op unless it is running.
                        switchOff(player, data, was, now, false);
                    }
                    if (MOVES[was].kind == HOLD) {
                        // release ends the current hold, whichever move it belongs to.
                        release(player, body, data);
                    }
                }
                data.equipped[msg.slot] = msg.move;
                save(player, body);
            }
            case 1 -> { // key down
                // Swallow duplicate key events that arrive within a few ticks of
                // the last press, or one press would cast the same move again.
                if (now >= data.pressed[msg.slot]
                        && now - data.pressed[msg.slot] < 6L) {
                    return;
                }
                // A press at tick 100 swallows repeats at 101 to 105 and lets 106 through. Since
                // pressed starts at 0, a press in the first 6 ticks of world time is swallowed
                // too. A stored tick later than now turns the check off.
                data.pressed[msg.slot] = now;
                press(player, body, data, data.equipped[msg.slot]);
            }
            case 2 -> { // key up
                // Key up only matters for held moves. Toggles and actions ignore it.
                if (MOVES[data.equipped[msg.slot]].kind == HOLD) {
                    release(player, body, data);
                }
            }
            default -> {
            }
        }
        send(player);
    }

    public static void send(class_3222 player) {
        // A fake player has no client to send to.
        if (player instanceof FakePlayer) return;
        var body = Absorb.body(player);
        var now = player.method_37908().method_8510();
        var left = new int[MOVES.length];
        for (var i = 0; i < left.length; i++) {
            // Ticks left, floored at 0 for moves already ready.
            left[i] = (int) Math.max(0L, body.loadout.ready[i] - now);
        }
        // equipped is cloned so the packet does not change if a hand is re-equipped later.
        Absorb.NET.send(PacketDistributor.PLAYER.with(() -> player),
                new State(body.loadout.equipped.clone(), body.loadout.toggles, left));
    }

    static void register() {
        // Ids 5 and 6 must stay unique on Absorb.NET. All three fields travel as varints, in the
        // order the decoder reads them back.
        Absorb.NET.messageBuilder(Use.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder((m, b) -> {
                    b.method_10804(m.action);
                    b.method_10804(m.slot);
                    b.method_10804(m.move);
                })
                .decoder(b -> new Use(b.method_10816(), b.method_10816(), b.method_10816()))
                .consumerMainThread((m, c) -> {
                    // handle drops messages whose sender is null.
                    handle(c.get().getSender(), m);
                    c.get().setPacketHandled(true);
                })
                .add();
        // The decoder caps the arrays at SLOTS and MOVES.length entries, so both sides must share
        // the same catalogue.
        Absorb.NET.messageBuilder(State.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((m, b) -> {
                    b.method_10806(m.equipped);
                    b.method_10804(m.toggles);
                    b.method_10806(m.remaining);
                })
                .decoder(b -> new State(b.method_10799(SLOTS), b.method_10816(),
                        b.method_10799(MOVES.length)))
                .consumerMainThread((m, c) -> {
                    received.accept(m);
                    c.get().setPacketHandled(true);
                })
                .add();
    }
}
