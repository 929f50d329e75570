/*
 * Tests the Hulk's mind and companion through scripts that start with the HULK prefix. play runs
 * each script and fails if any output line starts with "! ". ego cuts the HulkEgo compound from
 * the last data dump, so tests read the saved anger, trust, chat timers, friends, places, grudges
 * and milestones. Most tests trigger behaviour with "say" lines, falls from teleports or
 * transforms, then wait enough ticks for delayed replies and checks.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * M1-M18 (Hulk mind and companion) and V4 (its client classes): chat, orders, ego, places,
 * journal, lair, free roam, instinct, berserk takeover, the rage room's calm, inner world, death rescue,
 * his name, grudges and nicknames.
 */
class HulkMindTest {
    /**
     * Gives and selects the power without transforming, so each test transforms only when it needs
     * form.
     */
    private static final String[] HULK = {"power give talvevik:hulk", "power select talvevik:hulk"};

    private static String play(String... lines) {
        String[] all = Play.with(HULK, lines);
        String out = Play.run(all);
        // V4: the client classes (rage room, inner world, journal, lair, instinct) run these packets without error.
        assertFalse(out.contains("\n! "), out);
        return out;
    }

    private static String ego(String out) {
        // Uses the last dump and ends at the next compound whose name starts with Hulk. If none
        // follows, indexOf returns -1 and substring throws.
        int at = out.lastIndexOf("HulkEgo:{");
        return out.substring(at, out.indexOf("},Hulk", at));
    }

    /** M1: naming him gets a [Hulk] reply 8-17 t after the next tick hears it, and TalkReady 40 t on from it. */
    @Test
    void chatNamingHimIsAnswered() {
        // The name is said at tick 20, and the 7 ticks are too few for the reply. The 40 ticks
        // cover the reply and the TalkReady wait.
        String out = play("tick 20", "say hello big guy", "tick 7", "tick 40", "data");
        // No reply appears between the say and the 40-tick wait, because the reply comes at least
        // 8 ticks after it is heard.
        assertFalse(out.substring(out.indexOf("> say"), out.indexOf("> tick 40")).contains("[Hulk]"), out);
        assertTrue(out.substring(out.indexOf("> tick 40")).contains("[chat] [Hulk] "), out);
        // Heard on tick 21, so the 8 to 17 tick delay puts LastChatTalk between 29 and 38, and
        // TalkReady must be exactly 40 later.
        long talk = Long.parseLong(ego(out).replaceAll(".*LastChatTalk:(\\d+)L.*", "$1"));
        assertTrue(talk >= 29 && talk <= 38 && ego(out).contains("TalkReady:" + (talk + 40) + "L"), out);
    }

    /** M2: orders set HostilesOnly, a named friend and RestPromise; a question is no order. */
    @Test
    void chatOrdersAreRememberedButQuestionsAreNot() {
        // The question comes first and is followed by a data dump. The wolf spawns three blocks
        // along +x, and yaw -90 faces that way, so "protect this one" names it.
        String out = play("say hostiles only?", "tick 41", "data", "spawn wolf 3.5 64 0.5", "look -90 20",
                "say hulk, protect this one", "tick 41", "say hostiles only", "tick 41", "say i promise you rest",
                "tick 41", "data");
        // Nothing before the wolf spawns mentions HostilesOnly, so the question set no order.
        assertFalse(out.substring(0, out.indexOf("spawned")).contains("HostilesOnly"), out);
        String ego = ego(out);
        // RestPromise is a three-digit number starting with 1.
        assertTrue(ego.contains("HostilesOnly:1b") && ego.matches(".*RestPromise:1\\d\\d\\b.*"), ego);
        assertTrue(ego.contains("Friends:[{Id:"), ego);
    }

    /** M3, M14: damage raises Anger by 0.7 a point (at most 8 a hit) and sets GuardUntil; trust 50. */
    @Test
    void damageRaisesAngerWithACap() {
        // A 12-block fall: Anger 5.6 is 8 points at 0.7 each, and the fall also sets GuardUntil.
        String small = ego(play("tp ~ ~12 ~", "tick 30", "data"));
        assertTrue(small.contains("Trust:50.0f") && small.contains("Anger:5.6") && small.contains("GuardUntil"), small);
        // A 20-block fall hurts more than 8 points' worth, and Anger stops at the 8 cap.
        String big = ego(play("tp ~ ~20 ~", "tick 30", "data"));
        assertTrue(big.contains("Anger:8.0f"), big);
    }

    /** M4, M9, M13: in form he remembers the place, the journal opens with pages, replies gesture. */
    @Test
    void formVisitPlacesAndJournalPages() {
        // Transforms and waits 220 ticks before opening the journal, so the place is stored and
        // the journal has an entry.
        String out = play("key 0 down", "key 0 up", "tick 220", "/hulk journal", "tick 2", "status", "data");
        assertTrue(ego(out).contains("Places:[{Dimension:\"minecraft:overworld\""), out);
        assertTrue(out.contains("talvevik:combat PLAY_TO_CLIENT Pages x1"), out);
        assertTrue(out.contains("HulkJournal:{") && out.contains("Entries:[{Day:1,"), out);
    }

    /** M14: aiming help is refused below the trust it needs. */
    @Test
    void aimHelpNeedsTrust() {
        // With the starting trust of 50, the aim request is refused and no AimUntil is saved.
        String out = play("key 0 down", "key 0 up", "tick 200", "say help me aim", "tick 30", "data");
        assertTrue(out.contains("Hulk needs trust and a clear head"), out);
        assertFalse(ego(out).contains("AimUntil"), out);
    }

    /** M10, M11, M12: "build a cave" in form hands him the body; he carves his lair. */
    @Test
    void freeRoamBuildsTheLair() {
        // Free roam gets 1200 ticks, enough to carve the lair through to Stage 3.
        String out = play("key 0 down", "key 0 up", "tick 200", "say build a cave", "tick 1200", "status", "data");
        assertTrue(out.contains("[Hulk] Hulk drives."), out);
        assertTrue(out.contains("blocks changed in minecraft:overworld"), out);
        assertTrue(out.contains("HulkLair:{") && out.contains("Stage:3"), out);
        assertTrue(ego(out).contains("Milestones:[{Text:\"Hulk dug his own cave"), out);
    }

    /** A snack asked for while free roam refuses to start (in the air) is given back: the one beef is still held. */
    @Test
    void refusedFreeRoamGivesTheSnackBack() {
        // The relog first lowers food to 10 so the snack request counts. The teleport leaves him
        // 20 blocks up in the air, where free roam refuses to start.
        String out = Play.run(Play.with(new String[] {"relog {\"foodLevel\":10}"}, Play.with(HULK, "key 0 down", "key 0 up",
                "tick 200", "hold field_8176", "tp ~ ~20 ~", "say hulk eat something", "tick 30", "status")));
        assertTrue(out.contains("Hulk needs to be here, on solid ground"), out);
        // The last status still shows the one item held.
        assertTrue(out.substring(out.lastIndexOf("> status")).contains("holding 1 minecraft:field_8176"), out);
    }

    /** M18: a near-fatal hit leaves 2 HP, Hulk takes over and heals; RescueReady +6000. */
    @Test
    void deathRescueTakesOver() {
        // A 20-block fall out of form would be near fatal. After 32 ticks the takeover has healed
        // him to 48 of 80.
        String out = play("tp ~ ~20 ~", "tick 32", "status", "/hulk status", "data");
        assertTrue(out.contains("health 48.0/80.0"), out);
        assertTrue(out.contains("Form: Hulk takeover"), out);
        String ego = ego(out);
        assertTrue(ego.contains("Hulk saved Banner from dying"), ego);
        long at = Long.parseLong(ego.replaceAll(".*RescueReady:(\\d+)L.*", "$1"));
        // RescueReady is 6000 past the moment recorded as Time in the rescue milestone.
        assertTrue(ego.contains("Time:" + (at - 6000) + "L"), ego);
    }

    /**
     * M15, M16: dying out of form while the rescue cools down brings him back berserk at full health;
     * berserk sends the rage room's beat setup to the client (the calm itself is a real-time rhythm).
     */
    @Test
    void deathOutOfFormIsABerserkTakeover() {
        // The first fall uses up the rescue. Holding key 0 while sneaking for 100 ticks turns him
        // back, and the 40-block fall then kills him out of form while the rescue cools down.
        String out = play("tp ~ ~20 ~", "tick 200", "sneak on", "key 0 down", "tick 100", "key 0 up", "sneak off",
                "tick 60", "tp ~ ~40 ~", "tick 45", "status", "/hulk status");
        assertTrue(out.contains("ENOUGH! HULK TAKES OVER!") && out.contains("talvevik:combat PLAY_TO_CLIENT Setup x"), out);
        assertTrue(out.contains("health 80.0/80.0"), out);
        // Rage must be at least 35%.
        assertTrue(out.matches("(?s).*Form: Hulk takeover .*Rage: (3[5-9]|[4-9]\\d)%.*"), out);
    }

    /**
     * M16: in the berserk takeover the rage room's beat (Setup 48: 84.8 bpm, a 707 ms beat, 136 ms window, 4 beats)
     * starts 35 ticks after the fall; jumping on beats 3-6 sends Calm 49: the body is handed back, Anger drops
     * and CalmedAt is kept. One press 7 ticks early breaks the streak.
     */
    @Test
    void rageRoomCalmsOnTheBeat() {
        // The third press comes 15 ticks after the second, on the beat, so the calm goes through
        // and he is back in plain form.
        String out = play(rageRoom(15));
        assertTrue(out.contains("talvevik:combat PLAY_TO_SERVER Calm x1") && out.contains("Form: Hulk | "), out);
        assertTrue(out.contains("CalmedAt:") && out.matches("(?s).*Rage: \\d+% \\| Trust: \\d+ \\| Anger: 0 .*"), out);
        // The third press comes 8 ticks after the second, seven ticks early, so no Calm is sent
        // and the takeover continues.
        out = play(rageRoom(8));
        assertTrue(!out.contains("Calm x") && out.contains("Form: Hulk takeover"), out);
    }

    /**
     * The first press comes 78 ticks after the fatal fall. Presses then come 14 ticks apart (700
     * ms against the 707 ms beat), and only the third gap is chosen by the caller.
     */
    private static String[] rageRoom(int third) {
        return new String[]{"tp ~ ~20 ~", "tick 200", "sneak on", "key 0 down", "tick 100", "key 0 up", "sneak off", "tick 60",
                "tp ~ ~40 ~", "tick 78", "press 32", "tick 14", "press 32", "tick " + third, "press 32", "tick 14", "press 32",
                "tick 5", "status", "data", "/hulk status"};
    }

    /** M17: the inner world asks three questions; warm answers calm him and add 3 trust. */
    @Test
    void innerWorldConversation() {
        // Opens the inner world, waits 60 ticks, then answers with a greeting and three replies
        // spaced 30 ticks apart. The last 200 ticks give time for the return.
        String out = play("tick 20", "/hulk inner", "tick 60", "status", "say hello", "tick 30", "say i see hulk my friend",
                "tick 30", "say i will stay with you", "tick 30", "say because i trust you and we are friends",
                "tick 200", "status", "data");
        assertTrue(out.contains("in talvevik:inner_world") && out.contains("talvevik:inner_mirror"), out);
        // After the conversation he is back in the overworld.
        assertTrue(out.contains("in minecraft:overworld on ground\n"), out);
        // Trust starts at 50, so three warm answers bring it to at least 53.
        assertTrue(Float.parseFloat(ego(out).replaceAll("HulkEgo:\\{Trust:([0-9.]+)f.*", "$1")) >= 53, out);
    }

    /** M5: in form the player's shown name is "Hulk". */
    @Test
    void inFormHisNameIsHulk() {
        String out = play("say before", "key 0 down", "key 0 up", "tick 200", "say after");
        assertTrue(out.contains("[chat] <Player> before") && out.contains("[chat] <Hulk> after"), out);
    }

    /** M6: a mob's hit of 40% max HP leaves a grudge (Level 70, Anger +10); small hits leave none. */
    @Test
    void heavyHitsMakeGrudgesButSmallOnesDoNot() {
        // A gamma wolf two blocks away gets 60 ticks to bite.
        String ego = ego(play("spawn talvevik:gamma_wolf ~ ~ ~2", "tick 60", "data"));
        assertTrue(ego.contains("Grudges:[{Key:\"talvevik:gamma_wolf\"") && ego.contains("Level:70.0f,Need:1"), ego);
        float anger = Float.parseFloat(ego.replaceAll(".*Anger:([0-9.]+)f.*", "$1"));
        assertTrue(anger >= 17, "10 for the grudge, 7 for a bite of 10: " + ego);
        String small = ego(play("spawn minecraft:zombie ~ ~ ~2", "tick 60", "data"));
        // Zombie hits still raise Anger but leave no grudge.
        assertTrue(small.contains("Anger:") && !small.contains("Grudges"), small);
    }

    /** M8: 160 blocks placed make build habit 40, and the 6000-tick check names him; 156 do not. */
    @Test
    void buildingEarnsANickname() {
        String out = build(160);
        assertTrue(out.contains("New name for you: ") && out.contains("NicknameHabit:\"build\""), out);
        // At 160 blocks for 40 habit, 156 blocks give 39, short of the nickname.
        assertFalse(build(156).contains("Nickname"));
    }

    private static String build(int blocks) {
        // Creative mode keeps the stone from running out. Looking down at 60 degrees puts each use
        // on the ground.
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of("mode creative", "hold minecraft:stone", "look 0 60"));
        // Each step moves one block along x and places one block there.
        for (int i = 0; i < blocks; i++) lines.addAll(java.util.List.of("tp ~1 ~ ~", "use"));
        // The 6000 ticks reach the periodic nickname check.
        lines.addAll(java.util.List.of("tick 6000", "data"));
        return play(lines.toArray(String[]::new));
    }
}
