/*
 * Keeps each player's wristcomp progress in a nested tag under the player's persistent data: a
 * bitmask of decrypted files, study, crit and smash counters, and a database of studied, crit and
 * kill counts keyed by entity type. studied, crit and the death handler feed that database and
 * those counters, and each unlocks files as thresholds pass. open packs this state into one
 * WristOpen message, together with move cooldowns, drone and Kirby status and side settings.
 * command handles incoming wrist commands, throttling most kinds and re-sending the snapshot after
 * a change. satellite checks a target column and starts the strike move, setting its cooldown.
 */
package com.talvevik.amadeus;

import com.talvevik.Containment;
import com.talvevik.abom.AbomCombat;
import com.talvevik.redhulk.RedHulk;
import com.talvevik.redhulk.RossCall;
import com.talvevik.skill.SkillTrees;
import com.talvevik.skill.Skills;
import com.zemobaki.forgeport.event.entity.living.LivingDeathEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1427;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * The hacker's wristcomp: open/close menu commands, the combat database and
 * decrypted data files.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AmadeusWrist {

    /** Decrypted data file indices (bits in data().Files). */
    public static final int FILE_README = 0, FILE_BRAWN = 1, FILE_KIRBY = 2,
            FILE_WEAK = 3, FILE_CRITS = 4, FILE_PERFECT = 5, FILE_NANITE = 6,
            FILE_GAMMA = 7, FILE_RED = 8, FILE_MACHINE = 9, FILE_SAT = 10,
            FILE_ROSTER = 11, FILE_SMASH = 12, FILE_OTHER = 13,
            FILE_SIDE = 14, FILE_BALANCE = 15, FILE_ORIGIN = 16;

    /** Wrist command ids (AmadeusNet.WristCmd). */
    public static final int CMD_CLOSE = 0, CMD_DRONE = 1, CMD_KIRBY = 2,
            CMD_SAT = 3, CMD_SIDE = 4;

    private AmadeusWrist() {}

    /**
     * Reads the "PlayerPersisted" entry, then its "AmadeusWrist" entry, and stores each back under
     * its own key before returning the inner one; every other method reaches "Files", "Db" and the
     * counters through here.
     */
    static class_2487 data(class_1657 player) {
        class_2487 persisted = player.getPersistentData()
                .method_10562("PlayerPersisted");
        player.getPersistentData().method_10566("PlayerPersisted", persisted);
        class_2487 wrist = persisted.method_10562("AmadeusWrist");
        persisted.method_10566("AmadeusWrist", wrist);
        return wrist;
    }

    /** Marks a data file decrypted (README starts unlocked). */
    static void unlock(class_3222 player, int file) {
        class_2487 wrist = data(player);
        // ORing in 1 forces bit 0 (FILE_README), so README counts as decrypted even before "Files"
        // is ever written; e.g. file 3 with nothing stored gives files = 1, bit 8 is clear, so 9
        // is stored and the player is notified.
        long files = wrist.method_10537("Files") | 1L;
        // Java uses only the low six bits of a long shift count, so file indices must stay within
        // 0..63 to name distinct bits.
        if ((files & (1L << file)) == 0) {
            wrist.method_10544("Files", files | (1L << file));
            // Only a newly set bit reaches this branch, so the message and sound play once per
            // file and repeat calls stay silent.
            player.method_7353(class_2561.method_43470(
                    "Wristcomp: new file decrypted").method_27692(
                    class_124.field_1075), true);
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(),
                    player.method_23321(), AmadeusSounds.DATA.get(),
                    class_3419.field_15248, 0.6F, 1.6F);
        } else {
            // Writing the mask back even when nothing changed persists the forced README bit.
            wrist.method_10544("Files", files);
        }
    }

    /**
     * True for any class_1427, or when the registry id contains one of MACHINES as a substring, so
     * any id holding "golem" anywhere matches.
     */
    static boolean machine(class_1309 entity) {
        if (entity instanceof class_1427) return true;
        String type = type(entity);
        for (String word : MACHINES) {
            if (type.contains(word)) return true;
        }
        return false;
    }

    static final String[] MACHINES = {"golem", "robot", "drone", "mech", "construct",
        "automaton", "sentinel", "turret", "android", "machine"};

    /**
     * Returns the value after the increment, which callers compare with their unlock thresholds.
     */
    static int bump(class_2487 wrist, String key) {
        int value = wrist.method_10550(key) + 1;
        wrist.method_10569(key, value);
        return value;
    }

    /**
     * This id string is both the database key and the text searched for machine and "red_hulk"
     * words; an entity type with no registry key falls back to "unknown".
     */
    static String type(class_1309 entity) {
        class_2960 id = ForgeRegistries.ENTITY_TYPES.getKey(entity.method_5864());
        return id == null ? "unknown" : id.toString();
    }

    /**
     * Always returns three slots (studied, crits, kills, in the order open reads them); a stored
     * array of any other length is replaced by zeros, so col 0 to 2 is always in range.
     */
    static int[] row(class_2487 db, String key) {
        int[] row = db.method_10561(key);
        return row.length == 3 ? row : new int[3];
    }

    /**
     * All players share the single "minecraft:player" key, whoever they are.
     */
    static void record(class_3222 player, class_1309 target, int col) {
        class_2487 wrist = data(player);
        class_2487 db = wrist.method_10562("Db");
        wrist.method_10566("Db", db);
        String key = target instanceof class_1657 ? "minecraft:player" : type(target);
        // New entries stop once the database holds 200 of them.
        if (!db.method_10545(key) && db.method_10546() >= 200) return;
        // Keys already present keep counting after the cap is reached.
        int[] row = row(db, key);
        row[col]++;
        // The row is written back because row() may have handed out a fresh array rather than the
        // stored one.
        db.method_10539(key, row);
    }

    /**
     * Every study records column 0 and unlocks FILE_WEAK; the other files depend on the total
     * study count, gamma status, red form, or a machine word in the id, and unlike machine() this
     * loop tests only the id words.
     */
    static void studied(class_3222 player, class_1309 target) {
        record(player, target, 0);
        unlock(player, FILE_WEAK);
        // With >=, every study from the 100th on calls unlock again, which then only rewrites the
        // unchanged mask.
        if (bump(data(player), "Studied") >= 100) unlock(player, FILE_ROSTER);
        if (AmadeusGenius.gamma(target)) unlock(player, FILE_GAMMA);
        // && binds tighter than ||, so this matches a player in RedHulk form or any entity whose
        // id contains "red_hulk".
        if (target instanceof class_1657 hulk && RedHulk.form(hulk)
                || type(target).contains("red_hulk")) {
            unlock(player, FILE_RED);
        }
        String type = type(target);
        for (String word : MACHINES) {
            if (type.contains(word)) {
                unlock(player, FILE_MACHINE);
                break;
            }
        }
    }

    static void crit(class_3222 player, class_1309 target) {
        record(player, target, 1);
        // The tenth crit and every one after it call unlock(FILE_CRITS).
        if (bump(data(player), "Crits") >= 10) unlock(player, FILE_CRITS);
    }

    @SubscribeEvent
    public static void died(LivingDeathEvent event) {
        // Only kills credited to a class_3222 that has Amadeus count, and self-kills are skipped.
        if (!(event.getSource().method_5529() instanceof class_3222 player)
                || event.getEntity() == player || !Amadeus.has(player)) return;
        record(player, event.getEntity(), 2);
        // Short-circuiting means the "Smashed" counter only rises on kills made while Amadeus.hulk
        // holds; the 25th such kill unlocks FILE_SMASH.
        if (Amadeus.hulk(player) && bump(data(player), "Smashed") >= 25) {
            unlock(player, FILE_SMASH);
        }
    }

    // ======================================================================
    // opening the wristcomp (server -> client snapshot)
    // ======================================================================

    static void open(class_3222 player, AmadeusMoves.Body body) {
        // now is the same clock that body.ready stores deadlines on, so the differences below are
        // remaining ticks.
        long now = player.method_37908().method_8510();
        class_2487 wrist = data(player);
        class_2487 db = wrist.method_10562("Db");

        List<AmadeusNet.DbRow> rows = new ArrayList<>();
        for (String key : db.method_10541()) {
            int[] row = row(db, key);
            rows.add(new AmadeusNet.DbRow(key, row[0], row[1], row[2]));
        }
        // Sorts by descending total, so a row of 3/3/3 (9) comes before one of 5/2/1 (8).
        rows.sort((left, right) -> Integer.compare(
                right.studied() + right.crits() + right.kills(),
                left.studied() + left.crits() + left.kills()));
        // Only the 120 highest totals are sent, while the stored database may hold up to 200 keys.
        if (rows.size() > 120) rows = new ArrayList<>(rows.subList(0, 120));

        AmadeusDrone drone = AmadeusMoves.droneOf(player, body);
        AmadeusKirby kirby = AmadeusGenius.kirbyOf(player, body);
        // Remaining satellite cooldown, clamped at 0 once the deadline has passed; readyLeft does
        // the same for every move.
        int satLeft = (int) Math.max(0, body.ready[23] - now);
        boolean satLocked = !Skills.has(player, SkillTrees.AMADEUS,
                AmadeusMoves.MOVES[23].id());
        long[] readyLeft = new long[AmadeusMoves.MOVES.length];
        for (int i = 0; i < AmadeusMoves.MOVES.length; i++) {
            readyLeft[i] = Math.max(0, body.ready[i] - now);
        }
        // Files is ORed with 1 again so README shows before any unlock has stored a mask; the
        // voice and takeover flags are sent negated.
        AmadeusNet.wrist(player, new AmadeusNet.WristOpen(
                AmadeusMind.calc(player), rows, wrist.method_10537("Files") | 1L,
                body.droneCmd, drone != null, body.kirbyOrder, kirby != null,
                satLeft, AmadeusMoves.MOVES[23].cooldown(), satLocked,
                wrist.method_10550("Studied"), wrist.method_10550("Crits"),
                wrist.method_10550("Smashed"), readyLeft,
                AmadeusSide.tamed(player), !AmadeusSide.voiceOn(player),
                !AmadeusSide.takeoversOn(player),
                AmadeusSide.data(player).method_10550("Takeovers")));
    }

    // ======================================================================
    // wristcomp -> server commands
    // ======================================================================

    static void command(class_3222 player, AmadeusNet.WristCmd cmd) {
        // Commands are ignored unless the player both has Amadeus and it is active.
        if (!Amadeus.has(player) || !Amadeus.active(player)) return;
        AmadeusMoves.Body body = AmadeusMoves.body(player);
        long now = player.method_37908().method_8510();
        // Close and satellite skip the throttle, since satellite has its own cooldown; the others
        // need 3 ticks since lastCmd, so with lastCmd at 100 a command at 102 is dropped and one
        // at 103 is accepted.
        boolean free = cmd.cmd() != CMD_CLOSE && cmd.cmd() != CMD_SAT;
        if (free && now - body.lastCmd < 3) return;
        if (free) body.lastCmd = now;
        switch (cmd.cmd()) {
            case CMD_CLOSE -> {
                // Only when action is 43 is it cleared, and seq is bumped along with it.
                if (body.action == 43) {
                    body.action = 0;
                    body.seq++;
                }
            }
            case CMD_DRONE -> {
                // The order is clamped to 0..3, mirrored onto the live drone if one exists, and
                // open re-sends the snapshot so the screen shows the change.
                body.droneCmd = class_3532.method_15340(cmd.arg(), 0, 3);
                AmadeusDrone drone = AmadeusMoves.droneOf(player, body);
                if (drone != null) drone.command = body.droneCmd;
                AmadeusMoves.sound(player, Containment.BEEP.get(), 0.5F, 1.8F);
                open(player, body);
            }
            case CMD_KIRBY -> {
                // Kirby orders are clamped to 0..2 the same way.
                body.kirbyOrder = class_3532.method_15340(cmd.arg(), 0, 2);
                AmadeusKirby kirby = AmadeusGenius.kirbyOf(player, body);
                if (kirby != null) kirby.order = body.kirbyOrder;
                AmadeusMoves.sound(player, Containment.BEEP.get(), 0.5F, 1.6F);
                open(player, body);
            }
            case CMD_SAT -> satellite(player, body, cmd.x(), cmd.z(), now);
            case CMD_SIDE -> {
                // Any nonzero arg becomes 1.
                AmadeusSide.toggle(player, cmd.arg() == 0 ? 0 : 1);
                AmadeusMoves.sound(player, Containment.BEEP.get(), 0.5F, 1.4F);
                open(player, body);
            }
            default -> {}
        }
    }

    /**
     * Satellite strike: aims at the surface of the given column and locks
     * onto the nearest eligible target around it.
     */
    static void satellite(class_3222 player, AmadeusMoves.Body body,
            double x, double z, long now) {
        // Checks run in order: skill lock (silent), cooldown, sane input and a free action slot,
        // then three column checks that share one message.
        if (Skills.locked(player, SkillTrees.AMADEUS,
                AmadeusMoves.MOVES[23].id())) return;
        if (now < body.ready[23]) {
            AmadeusMoves.tell(player, "Satellite still realigning");
            return;
        }
        // NaN or infinite coordinates are rejected before any block lookup; the strike is also
        // allowed while action is 0 or 43, or while body is not acting.
        if (!Double.isFinite(x) || !Double.isFinite(z)
                || body.action != 0 && body.action != 43 && body.acting(now)) return;
        class_3218 level = player.method_51469();
        if (!level.method_22340(class_2338.method_49637(x,
                        player.method_23318(), z))) {
            AmadeusMoves.tell(player, "No satellite has a line on that spot");
            return;
        }
        if (level.method_8597().comp_643()
                || Math.hypot(x - player.method_23317(), z - player.method_23321()) > 80) {
            AmadeusMoves.tell(player, "No satellite has a line on that spot");
            return;
        }
        // Coordinates are floored, so x = -0.5 reads column -1.
        int surface = level.method_8624(
                class_2902.class_2903.field_13203,
                class_3532.method_15357(x), class_3532.method_15357(z));
        // A height at or below the level's minimum means the column has no surface to aim at.
        if (surface <= level.method_31607()) {
            AmadeusMoves.tell(player, "No satellite has a line on that spot");
            return;
        }
        class_243 aim = new class_243(x, surface, z);
        body.aim = aim;
        // Searches the box built around aim with extents 4, 12, 4 for class_1309 entities that
        // AbomCombat.eligible accepts, and keeps the one with the smallest method_5707 to aim;
        // with none, target is null and the move still starts.
        body.target = level.method_8390(class_1309.class,
                        new class_238(aim, aim).method_1009(4, 12, 4),
                        e -> AbomCombat.eligible(player, e)).stream()
                .min(Comparator.comparingDouble(e -> e.method_5707(aim)))
                .orElse(null);
        // The cooldown and start tick are set only after act, and save persists the changed body.
        AmadeusMoves.act(player, body, 29, now);
        body.ready[23] = now + AmadeusMoves.MOVES[23].cooldown();
        body.since[23] = now;
        AmadeusMoves.save(player, body);
        unlock(player, FILE_SAT);
        AmadeusMoves.sound(player, RossCall.STATIC.get(), 0.7F, 1.2F);
        // The coordinates echoed back are floored, matching the column that was sampled.
        AmadeusMoves.tell(player, "Uplink locked: " + class_3532.method_15357(x) + ", "
                + class_3532.method_15357(z));
    }
}
