/*
 * Plays Red Hulk moves through the host and checks the health, cooldown, heat, stored-energy and
 * packet lines in the transcript. Most tests go through red, which puts the give, select and
 * transform lines and a 130-tick wait ahead of their own. They check results with has, which
 * requires every listed text in one output. Moves are put in wheel slots with pick and fired with
 * key N down and up. Heat is set through /hulk redhulk heat, and stored energy is read from the
 * status bar lines.
 */
package com.talvevik.redhulk;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvevik.Play;
import org.junit.jupiter.api.Test;

/**
 * Red Hulk jobs R1–R25 and the client visuals V8, played through the host: transform and revert,
 * leap landing, the Thunderbolt, Thermal and Absorption moves, Meltdown, Blazing Fists, the wheels,
 * heat, damage intake, lightning, energy sense, the gamma chamber, the radio call and the boss.
 */
class RedHulkTest {
    /** Plays the lines after giving, selecting and transforming into the Red Hulk (morph over). */
    static String red(String... lines) {
        return Play.run(Play.with(new String[] {"power give talvevik:red_hulk", "power select talvevik:red_hulk",
                "key 0 down", "key 0 up", "tick 130"}, lines));
    }

    static void has(String out, String... parts) {
        // Each missing part fails with its own text followed by the whole transcript.
        for (String p : parts) assertTrue(out.contains(p), p + " in\n" + out);
    }

    @Test
    void r1TransformAddsHealthAndSneakKeyRevertsAfter84Ticks() {
        // Sneak held during the key 0 press starts the revert. s[2], 80 ticks later, still shows
        // the form, and s[3], 15 ticks after that, shows base health. So the revert falls between
        // the two.
        String out = red("status", "sneak on", "key 0 down", "key 0 up", "sneak off", "tick 80", "status",
                "tick 15", "status");
        String[] s = out.split("> status");
        has(s[1], "health 80.0/80.0", "form=1");
        has(s[2], "health 80.0/80.0", "form=1");
        has(s[3], "health 20.0/20.0");
        assertFalse(s[3].contains("form=1"), s[3]);
    }

    @Test
    void r2LeapLandingHurtsWhatIsBelow() {
        // A hammer slam first: the last slam's time (kept across sessions) is then this session's, so an earlier
        // session's later slam cannot make the landing count as the slam's own. The steered leap keeps its speed.
        String out = red("learn talvevik:red_hulk hammer_smash", "pick 1 hammer_smash", "key 1 down", "key 1 up", "tick 40",
                "tp 0.5 64 0.5", "key 0 down", "tick 20", "key 0 up", "tick 35", "spawn creeper 0.5 64 36.5", "tick 30", "status");
        // The creeper is spawned 36 blocks ahead, where the leap lands. Any loss of its health
        // shows that the landing hurt it.
        has(out, "near minecraft:creeper#");
        assertFalse(out.contains("health 20.0/20.0"), out);
    }

    @Test
    void r3ThunderboltPunchScalesWithChargeAndCoolsDown() {
        // Tapped, the punch leaves a creeper at 3.6 of 20, so 16.4 damage, and 10 ticks later the
        // cooldown shows 210 of 220. Held for 35 ticks, the punch kills.
        has(red("spawn creeper ~ ~ ~3", "key 1 down", "key 1 up", "tick 10", "status"),
                "health 3.6/20.0", "thunder_punch(cd 210/220)");
        has(red("spawn creeper ~ ~ ~3", "key 1 down", "tick 35", "key 1 up", "tick 10", "status"), "health 0.0/20.0");
    }

    @Test
    void thunderboltMoves() {
        // A zombie: a creeper the rush passes within 3 blocks of lights its fuse and blows up.
        String rush = red("learn talvevik:red_hulk bull_rush", "pick 1 bull_rush", "spawn zombie ~ ~ ~6",
                "key 1 down", "key 1 up", "tick 40", "status");
        assertTrue(rush.matches("(?s).*position \\S+ \\S+ 2\\d\\.\\d\\d .*"), rush); // R4: charges 20+ blocks
        has(rush, "health 8.2/20.0"); // hit once, less the zombie's armour
        assertFalse(red("learn talvevik:red_hulk hammer_smash", "pick 1 hammer_smash", "spawn creeper ~ ~ ~3",
                "key 1 down", "key 1 up", "tick 80", "status").contains("health 20.0/20.0"), "R5"); // R5
        String pound = red("learn talvevik:red_hulk ground_pound", "pick 1 ground_pound", "spawn creeper ~ ~ ~3",
                "key 1 down", "key 1 up", "tick 20", "status", "tick 10", "status");
        has(pound, "health 12.0/20.0", "health 7.0/20.0"); // R6: slam 8, then 5
    }

    @Test
    void thermalMoves() {
        assertFalse(red("spawn creeper ~ ~ ~10", "look 0 12", "key 2 down", "key 2 up", "tick 20", "status")
                .contains("health 20.0/20.0"), "R7 beam"); // R7
        // The first burst press comes at base heat and is refused. /hulk redhulk heat 60 then lets
        // the second press kill the creeper.
        String burst = red("learn talvevik:red_hulk heat_burst", "pick 2 heat_burst", "spawn creeper ~ ~ ~3",
                "key 2 down", "key 2 up", "tick 5", "/hulk redhulk heat 60", "key 2 down", "key 2 up", "tick 30", "status");
        has(burst, "Not enough heat to burst", "health 0.0/20.0"); // R8: refused cold, kills hot
        String sear = red("learn talvevik:red_hulk searing_grip", "pick 2 searing_grip", "spawn creeper ~ ~ ~2",
                "key 2 down", "key 2 up", "tick 30", "status");
        has(sear, "health 9.3/20.0"); // R9: burned in the hold
        String guard = red("learn talvevik:red_hulk absorb_guard", "pick 2 absorb_guard", "spawn zombie ~ ~ ~1",
                "key 2 down", "key 2 up", "tick 100", "status");
        // \n before health ties the match to the player's own report line, not to a nearby
        // entity's line.
        assertTrue(guard.matches("(?s).*\nhealth (79\\.\\d|80\\.0)/80\\.0.*"), guard); // R10: a quarter of each hit taken (healed back by now or not)
        assertFalse(guard.contains("health 20.0/20.0"), guard); // the stored rest released
    }

    @Test
    void absorptionMoves() {
        String siphon = red("spawn creeper ~ ~ ~4", "key 3 down", "key 3 up", "tick 40", "status");
        // The siphon fails the test if the energy bar is empty or the creeper is untouched.
        assertFalse(siphon.contains("Stored Energy] 0/100") || siphon.contains("health 20.0/20.0"), siphon); // R11
        // Sixty ticks after the grab, the cooldown shows 540 of 600 and 30 energy is stored.
        has(red("learn talvevik:red_hulk power_grab", "pick 3 power_grab", "spawn creeper ~ ~ ~2", "key 3 down",
                "key 3 up", "tick 60", "status"), "Got it by the throat.", "Stored Energy] 30/100", "power_grab(cd 540/600)"); // R12
        String redirect = red("learn talvevik:red_hulk energy_redirect", "pick 3 energy_redirect", "spawn creeper ~ ~ ~5",
                "key 3 down", "key 3 up", "tick 5", "spawn lightning_bolt ~ ~ ~", "tick 40", "status");
        // The redirect is active when the bolt strikes the player. He stays at the full 80 and the
        // creeper is gone.
        has(redirect, "Storm energy caught.", "health 80.0/80.0"); // R13
        assertFalse(redirect.contains("near minecraft:creeper"), redirect);
        // Overflow is tried first with no energy and is refused. Siphon then fills the bar from a
        // creeper, and overflow empties it to 0. Thirty ticks later its cooldown reads 270 of 300.
        String overflow = red("learn talvevik:red_hulk energy_overflow", "pick 3 energy_overflow", "key 3 down",
                "key 3 up", "tick 1", "pick 3 energy_siphon", "spawn creeper ~ ~ ~4", "key 3 down", "key 3 up", "tick 70", "pick 3 energy_overflow",
                "key 3 down", "key 3 up", "tick 30", "status");
        has(overflow, "Not enough stored energy", "Stored Energy] 0/100", "energy_overflow(cd 270/300)"); // R14
    }

    @Test
    void r15MeltdownNeedsHeatThenBlastsAndOverheats() {
        // The first Meltdown press comes at base heat and is refused. After heat 70 the second
        // press blasts and overheats, turns a grass block to air and starts a cooldown that starts
        // with 42 in the report.
        String out = red("learn talvevik:red_hulk meltdown", "key 4 down", "key 4 up", "tick 1", "/hulk redhulk heat 70",
                "key 4 down", "key 4 up", "tick 520", "status");
        has(out, "Meltdown needs 60% heat", "MELTDOWN!", "OVERHEATED!", "meltdown(cd 42",
                "grass_block} -> Block{block.minecraft.air}");
    }

    @Test
    void r16BlazingFistsAddThreeToMelee() {
        // 20.0 -> 6.0 is a 14-point punch. With use pressed first it is 17, the extra three coming
        // from the fists.
        has(red("spawn creeper ~ ~ ~2", "tick 1", "look 0 40", "attack"), "health 20.0 -> 6.0"); // eyes 2.88 up
        has(red("use", "tick 1", "spawn creeper ~ ~ ~2", "tick 1", "look 0 40", "attack"), "health 20.0 -> 3.0");
    }

    @Test
    void r17WheelPickIsSavedUnlessLocked() {
        String out = red("pick 1 hammer_smash", "learn talvevik:red_hulk bull_rush", "pick 1 bull_rush", "tick 100", "data");
        // The locked pick prints its refusal. The saved array after the bull_rush pick and 100
        // ticks reads 0,1,4,8,12.
        has(out, "Hammer Smash is locked", "RedHulkEquipped:[I;0,1,4,8,12]");
    }

    @Test
    void r18FullHeatSeizesAndASecondSeizureBlacksOut() {
        // The first heat of 100 makes him overheat and seize. A second full heat 160 ticks later
        // blacks him out, and the form is gone in the last report.
        String out = red("/hulk redhulk heat 100", "tick 160", "/hulk redhulk heat 100", "tick 5", "status");
        has(out, "OVERHEATED! Too hot to fight.", "Ross blacks out from the heat.");
        assertFalse(out.substring(out.lastIndexOf("> status")).contains("form=1"), out);
    }

    @Test
    void hotBodyBurnsWhatTouchesItForTheHeatTime() {
        // Spawned after the first aura push, the villager is touched at time 133: 8 s (160 ticks) at heat 80, not 5.
        has(red("/hulk redhulk heat 80", "tick 1", "spawn minecraft:villager ~ ~ ~0.8", "tick 2", "data minecraft:villager"),
                "Fire:159");
    }

    @Test
    void r19MeleeScalesWithHeat() {
        // At heat 40 the same punch leaves 4.9, which is 15.1 damage against 14 at base heat.
        has(red("spawn creeper ~ ~ ~2", "tick 1", "look 0 40", "/hulk redhulk heat 40", "attack"), "health 20.0 -> 4.9");
    }

    @Test
    void r20LightningChargesHimWithAStormPerk() {
        // A bolt on the player gives 40 stored energy and the Static Charge perk, with no loss of
        // health.
        has(red("spawn lightning_bolt ~ ~ ~", "tick 5", "status"), "Static Charge", "Stored Energy] 40/100", "health 80.0/80.0");
    }

    @Test
    void r21EnergySenseOnlyWhileSneaking() {
        // Without sneaking, no Vision packet is sent in 20 ticks. With sneaking, one is.
        assertFalse(red("tick 20", "status").contains("PLAY_TO_CLIENT Vision"));
        has(red("sneak on", "tick 20", "status"), "talvevik:redhulk PLAY_TO_CLIENT Vision");
    }

    @Test
    void r23GammaChamberMakesTheRedHulkAndADecoy() {
        // The chamber is placed below the look and then used. s[1], after 190 ticks, shows the Red
        // Hulk power in form, and s[2], 40 ticks later, shows the decoy.
        String out = Play.run("hold talvevik:gamma_chamber", "look 0 60", "use", "hold air", "look 0 20", "use",
                "tick 190", "status", "tick 40", "status");
        String[] s = out.split("> status");
        has(s[1], "power talvevik:red_hulk", "form=1", "Thaddeus Ross is dead");
        has(s[2], "life_model_decoy");
    }

    @Test
    void r24r25RadioBringsRossWhoBecomesTheBossAndTheEggSpawnsIt() {
        // The 1000 ticks cover the radio call, the arrival and the change into the boss.
        has(Play.run("hold talvevik:military_radio", "use", "tick 1000", "status"), "Black Hawk inbound",
                "Thunderbolt Ross becomes the Red Hulk!", "talvevik:red_hulk#");
        has(Play.run("hold talvevik:red_hulk_spawn_egg", "look 0 60", "use", "tick 1", "status"),
                "health 700.0/700.0"); // 640 base + the form's 60
    }

    @Test
    void v8ClientVisualsRunWithoutErrors() {
        String out = red("learn talvevik:red_hulk meltdown", "/hulk redhulk heat 70", "key 4 down", "key 4 up", "tick 60",
                "key 2 down", "key 2 up", "sneak on", "tick 40", "hold talvevik:red_hulk_spawn_egg", "look 0 60", "use",
                "tick 60");
        // Only the absence of "! " error lines is checked. The run plays Meltdown, a thermal move
        // while sneaking and the boss egg so that their visuals run.
        assertFalse(out.contains("\n! "), out);
    }
}
