/*
 * Runs the Amadeus Cho power through scripted Play.run sessions and checks the printed transcript.
 * Every run goes through play: the power is given, selected and its LEARN list learned, Hulk form
 * is reached first when asked, and any host error line fails the test. Tests split the output at
 * "> status", so index n holds what the nth status command printed, and read numbers back with the
 * health and z regex scanners. bigGolem prepends a 220-health snow golem so that damage from
 * multi-hit moves can be measured without killing the target.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Amadeus Cho, jobs C1-C42 and the client visuals V13: Brawn and the way back, the Tech, Gadgets,
 * Genius and Command slots in human form, the Hulk, Smash and Gamma slots in Hulk form, Kirby's
 * bite, the calculation meter, the Hulk side's takeover, the nanite injector and the Dampened
 * slow. V13 runs through the client ticks and frames of every run here (the host prints any
 * client error).
 */
class AmadeusTest {
    /**
     * Abilities learned in every play run so that later pick lines can select them; gamma_siphon
     * is not here, so the siphon test learns it in its own lines.
     */
    private static final String[] LEARN = {"emp_pulse", "bannertech_grapple", "wristcomp", "probability_step",
            "satellite_uplink", "hulk_out_blast", "rocket_punch", "uppercut_launch", "calculated_dive",
            "brawn_unleashed", "debris_deflect", "totally_awesome_hulk"};

    /** Amadeus Cho given, selected and his tree learned, then the lines; in Hulk form first when asked. */
    private static String play(boolean hulk, String... lines) {
        // The give and select lines have to come before the learn lines, which name the power.
        List<String> all = new ArrayList<>(List.of("power give talvevik:amadeus_cho", "power select talvevik:amadeus_cho"));
        for (String n : LEARN) all.add("learn talvevik:amadeus_cho " + n);
        // One tap of key 0 in human form hulks out (the Brawn test shows it), and the 130 ticks
        // let the change finish before the caller's lines run.
        if (hulk) all.addAll(List.of("key 0 down", "key 0 up", "tick 130"));
        // The caller's lines pass through Play.golems20 before they are appended.
        all.addAll(List.of(Play.golems20(lines)));
        String out = Play.run(all.toArray(String[]::new));
        // A line starting "! " is an error printed by the host; the whole transcript becomes the
        // failure message.
        assertFalse(out.contains("\n! "), out);
        return out;
    }

    /**
     * Returns the health of the last matching "<entity>#id at x y z health h" line, so it is the
     * value from the latest status in the text passed in, or -1 when nothing matches; the name is
     * matched anywhere, so "snow_golem" also finds "minecraft:snow_golem#7".
     */
    private static double health(String out, String entity) {
        Matcher m = Pattern.compile(Pattern.quote(entity) + "#\\d+ at \\S+ \\S+ \\S+ health ([\\d.]+)").matcher(out);
        double h = -1;
        while (m.find()) h = Double.parseDouble(m.group(1));
        return h;
    }

    @Test
    void brawnHulksOutAndSneakLeapTurnsBackAfter90Ticks() { // C1, C2
        // Status calls come after the roar, then 89 ticks into the sneak leap, then 2 ticks later,
        // which brackets the 90-tick return.
        String out = play(false, "spawn minecraft:snow_golem ~3 ~ ~", "key 0 down", "key 0 up", "tick 200", "status",
                "sneak on", "key 0 down", "key 0 up", "tick 89", "status", "tick 2", "status");
        // parts[0] is everything before the first status.
        String[] parts = out.split("> status");
        // In Hulk form the health cap is 80, and in parts[3] it is back to 30 once the hulk flag
        // has dropped.
        assertTrue(parts[1].contains("flags: hulk=1 on=1") && parts[1].contains("health 80.0/80.0"), out);
        assertTrue(health(parts[1], "snow_golem") < 20, "hulk-out blast at the roar: " + out);
        assertTrue(parts[2].contains("hulk=1"), out);
        assertTrue(parts[3].contains("flags: on=1") && parts[3].contains("health 30.0/30.0"), out);
    }

    @Test
    void techSlotHacksFieldsTeleportsAndGrapples() { // C3, C4, C5, C8
        // The hack on slot 1's default aims at a soldier 5 ahead, one tick after it spawns.
        String out = play(false, "spawn talvevik:army_soldier ~ ~ ~5", "tick 1", "key 1 down", "key 1 up", "tick 10", "status");
        assertTrue(out.contains("effects [Dampened, Duration: 135"), out);
        // The zombie stands 1.5 away for 60 ticks, long enough to hit the field three times.
        out = play(false, "pick 1 personal_forcefield", "key 1 down", "key 1 up", "spawn minecraft:zombie ~1.5 ~ ~", "tick 60", "status");
        assertTrue(health(out, "zombie") < 20, "third blocked hit detonates the field: " + out);
        // The teleporter is held 5 ticks and lands 48 blocks out when it hits nothing; then 300
        // ticks pass before the grapple, aimed 30 degrees down.
        out = play(false, "pick 1 bannertech_teleporter", "key 1 down", "tick 5", "key 1 up", "tick 14", "status",
                "pick 1 bannertech_grapple", "look 0 30", "tick 300", "key 1 down", "key 1 up", "tick 6", "status");
        assertTrue(out.contains("position 0.50 64.00 48.50"), "a miss lands 48 out: " + out);
        // Index 2 is the status after the grapple: 6 ticks into a 90-tick cooldown leaves 84.
        String grapple = out.split("> status")[2];
        assertTrue(grapple.contains("bannertech_grapple(cd 84/90)") && !grapple.contains("position 0.50 64.00 48.50"), "pulled to the hook: " + out);
    }

    @Test
    void taserBoltsGrowWithTheHold() { // C6
        // A tap fires one bolt, and 20 less 15 shows a bolt does 5; a 25-tick hold fires four
        // bolts, taking the 20 to 0.
        String tap = play(false, "pick 1 force_blast_taser", "spawn minecraft:snow_golem ~ ~ ~6", "key 1 down", "key 1 up", "tick 25", "status");
        assertTrue(health(tap, "snow_golem") == 15.0 && tap.contains("Stun"), tap);
        String held = play(false, "pick 1 force_blast_taser", "spawn minecraft:snow_golem ~ ~ ~6", "key 1 down", "tick 25", "key 1 up", "tick 25", "status");
        assertTrue(health(held, "snow_golem") == 0.0, "four bolts of 5: " + held);
    }

    @Test
    void empStunsMachinesLongerAndWaits700() { // C7
        String out = play(false, "pick 1 emp_pulse", "spawn minecraft:zombie ~3 ~ ~", "spawn talvevik:army_soldier ~-3 ~ ~",
                "key 1 down", "key 1 up", "tick 18", "status");
        // 700 less the 18 ticks waited gives 682.
        assertTrue(out.contains("emp_pulse(cd 682/700)"), out);
        // After the same 18 ticks the soldier's stun shows 13x left and the zombie's only 2x, so
        // machines are stunned longer.
        assertTrue(out.matches("(?s).*army_soldier#\\d+ .*Stun, Duration: 13\\d.*") && out.matches("(?s).*zombie#\\d+ .*Stun, Duration: 2\\d.*"), out);
    }

    @Test
    void gadgetsScanDroneNanitesDecoyAndWristcomp() { // C9, C10, C11, C12, C13
        // The first press uses slot 2's default scan; the tactical drone comes after a 300-tick
        // wait and the wristcomp after 30.
        String out = play(false, "key 2 down", "key 2 up", "tick 20", "status", "pick 2 tactical_drone", "tick 300",
                "key 2 down", "key 2 up", "tick 20", "status", "pick 2 wristcomp", "tick 30", "key 2 down", "key 2 up", "tick 3", "status");
        assertTrue(out.contains("PLAY_TO_CLIENT Scan") && out.contains("near talvevik:tactical_drone") && out.contains("WristOpen"), out);
        // The zombie gets 60 ticks near the player before the nanite shot, and the player's own
        // effects must then list regeneration.
        out = play(false, "spawn minecraft:zombie ~1 ~ ~", "tick 60", "pick 2 nanite_shot", "look 0 -90", "key 2 down", "key 2 up", "tick 12", "status");
        assertTrue(out.contains("effects [regeneration"), out);
        out = play(false, "spawn minecraft:zombie ~4 ~ ~4", "pick 2 hologram_decoy", "key 2 down", "key 2 up", "tick 12", "status", "tick 200", "status");
        String[] parts = out.split("> status");
        assertTrue(parts[1].contains("near talvevik:hologram_decoy") && parts[1].contains("invisibility"), out);
        // parts[2] comes 200 ticks after the decoy appeared, by which time no decoy entity may be
        // listed.
        assertFalse(parts[2].contains("hologram_decoy#"), "spent by 7 hits or its 200 t: " + out);
    }

    @Test
    void geniusMovesAndExcelloNeedsData() { // C14, C15, C16, C17, C18
        // Excello is pressed with no study yet, so it is refused at 0%; calculated_collapse is
        // then held 5 ticks and must drop a block, leaving air where it was.
        String out = play(false, "spawn talvevik:army_soldier ~ ~ ~6", "tick 1", "pick 3 mastermind_excello", "key 3 down", "key 3 up",
                "pick 3 calculated_collapse", "key 3 down", "tick 5", "key 3 up", "tick 30", "status");
        assertTrue(out.contains("Not enough data: study your enemies first (0% / 40%)"), out);
        assertTrue(out.contains("near minecraft:falling_block") && out.contains("-> Block{block.minecraft.air}"), out);
        // With no pick, slot 3 fires its default bank shot: held 6 ticks, then 14 more before the
        // status.
        out = play(false, "spawn minecraft:snow_golem ~ ~ ~8", "key 3 down", "tick 6", "key 3 up", "tick 14", "status");
        assertTrue(out.contains("ricochet_shot(cd 226/240)"), "bank shot fired at t10: " + out);
        out = play(false, "pick 3 trash_talk", "spawn minecraft:zombie ~ ~ ~4", "key 3 down", "key 3 up", "tick 30", "status");
        // After 30 ticks the zombie's weakness still shows three digits, which fits a 200-tick
        // effect.
        assertTrue(out.matches("(?s).*zombie#\\d+ [^\\n]*weakness, Duration: 1\\d\\d.*"), "rattled for 200 t: " + out);
        out = play(false, "pick 3 probability_step", "key 3 down", "key 3 up", "tick 3", "status");
        // The step moves the player back to z -1.x, and 70 less 3 ticks leaves 67.
        assertTrue(out.contains("position 0.50 64.00 -1.") && out.contains("probability_step(cd 67/70)"), out);
    }

    @Test
    void commandKirbyPlanAndSatellite() { // C19, C20, C22
        // Slot 4's default calls Kirby; battle_plan is pressed after a 30-tick wait and must make
        // the zombie glow.
        String out = play(false, "spawn minecraft:zombie ~ ~ ~6", "key 4 down", "key 4 up", "tick 14", "status", "pick 4 battle_plan", "tick 30",
                "key 4 down", "key 4 up", "tick 28", "status");
        assertTrue(out.contains("near talvevik:kirby"), out);
        assertTrue(out.matches("(?s).*zombie#\\d+ [^\\n]*glowing.*"), "marked: " + out);
        // The uplink is aimed 30 degrees down, and within 70 ticks a block must turn to fire.
        out = play(false, "pick 4 satellite_uplink", "look 0 30", "key 4 down", "key 4 up", "tick 70", "status");
        assertTrue(out.contains("-> Block{block.minecraft.fire}"), "orbital blast: " + out);
    }

    @Test
    void hulkSlotStrikes() { // C23, C24, C25, C28
        // In Hulk form slot 1's default strikes the golem 6 ahead, then ground_smash follows after
        // a 30-tick wait.
        String out = play(true, "spawn minecraft:snow_golem ~ ~ ~6", "key 1 down", "key 1 up", "tick 20", "status",
                "pick 1 ground_smash", "tick 30", "key 1 down", "key 1 up", "tick 30", "status");
        assertTrue(health(out, "snow_golem") > 0 && health(out, "snow_golem") < 3, "14 x falloff x 1.5: " + out);
        assertTrue(out.contains("-> Block{block.minecraft.field_10253}"), "floor cracked: " + out);
        // The rocket punch must carry the player to z 9.x and finish the golem;
        // totally_awesome_hulk comes after 200 ticks and must clear a soldier 3 ahead.
        out = play(true, "pick 1 rocket_punch", "spawn minecraft:snow_golem ~ ~ ~8", "tick 1", "key 1 down", "key 1 up", "tick 20", "status",
                "pick 1 totally_awesome_hulk", "tick 200", "spawn talvevik:army_soldier ~ ~ ~3", "key 1 down", "key 1 up", "tick 70", "status");
        assertTrue(out.contains("position 0.50 64.00 9.") && health(out, "snow_golem") == 0.0, "rocket carry and 26 x 1.5: " + out);
        // 2400 less 70 ticks gives 2330; index 2 is the status after the second strike.
        assertTrue(out.contains("totally_awesome_hulk(cd 2330/2400)") && !out.split("> status")[2].contains("near talvevik:army_soldier"), out);
    }

    /** The pick, a snow golem of 220 health (health boost, healed full) three blocks ahead, then the lines. */
    private static String[] bigGolem(String pick, String... lines) {
        // Health boost raises the maximum without healing, so the instant_health line fills the
        // golem to the 220 the tests start from; the tick 1 lets both effects apply before the
        // caller's lines.
        List<String> all = new ArrayList<>(List.of(pick, "spawn minecraft:snow_golem ~ ~ ~3",
                "/effect give @e[type=minecraft:snow_golem] minecraft:health_boost 100 53",
                "/effect give @e[type=minecraft:snow_golem] minecraft:instant_health 1 10", "tick 1"));
        all.addAll(List.of(lines));
        return all.toArray(String[]::new);
    }

    /**
     * Same scan as health, but for the third coordinate. A missing entity gives NaN, and every
     * comparison with NaN is false, so a check such as z > 10 then fails.
     */
    private static double z(String out, String entity) {
        Matcher m = Pattern.compile(Pattern.quote(entity) + "#\\d+ at \\S+ \\S+ (\\S+) ").matcher(out);
        double z = Double.NaN;
        while (m.find()) z = Double.parseDouble(m.group(1));
        return z;
    }

    @Test
    void physicsSmashHits16AndDazes24() { // C26
        // The statuses come at tick 11 and tick 31; 220 less 196 is 24, which is 16 x 1.5.
        String out = play(true, bigGolem("pick 1 physics_smash", "key 1 down", "key 1 up", "tick 11", "status", "tick 20", "status"));
        String hit = out.split("> status")[1];
        assertTrue(health(hit, "snow_golem") == 196.0 && hit.contains("slowness x 10, Duration: 23"), "16 x 1.5, daze 24 at t11: " + out);
        assertTrue(z(out, "snow_golem") > 10, "knocked flying: " + out);
    }

    @Test
    void pinballPunchesFourTimesThenSmashesAtTick50() { // C27
        // The statuses fall at ticks 35, 49, 50 and 52, around the smash at 50.
        String out = play(true, bigGolem("pick 1 pinball_combo", "key 1 down", "key 1 up", "tick 35", "status", "tick 14", "status",
                "tick 1", "status", "tick 2", "status"));
        String[] parts = out.split("> status");
        // four is the damage of the punches by tick 35; smash is the drop between ticks 49 and 50.
        double four = 220 - health(parts[1], "snow_golem"), smash = health(parts[2], "snow_golem") - health(parts[3], "snow_golem");
        // 4 x 7 x 1.5 = 42, and the bound of 43 allows for the extra damage as Brawn grows.
        assertTrue(four >= 42 && four < 43, "4 x 7 x 1.5, a little more as Brawn grows: " + out);
        // 8 x 1.5 = 12, and the stun is not yet listed at tick 50.
        assertTrue(smash >= 12 && smash < 13 && !parts[3].contains("Stun"), "smash 8 x 1.5 at t50: " + out);
        assertTrue(parts[4].contains("Stun, Duration: 59") && parts[4].contains("field_10253"), "driven into the ground: " + out);
    }

    @Test
    void monsterTossThrowsAtTick15WhereHeLooks() { // C30
        // The statuses come at ticks 14, 15 and 45, around the release at 15.
        String out = play(true, bigGolem("pick 2 monster_toss", "look 0 20", "key 2 down", "key 2 up", "tick 14", "status", "tick 1", "status", "tick 30", "status"));
        String[] parts = out.split("> status");
        // At tick 14 the golem is lifted to a height of 66 to 68 and held with slowness.
        assertTrue(parts[1].matches("(?s).*snow_golem#\\d+ at \\S+ 6[6-8]\\.\\d [^\\n]*slowness x 10, Duration: 5.*"), "held overhead: " + out);
        assertTrue(parts[2].contains("slowness x 10, Duration: 39"), "let go at t15 with a daze of 40: " + out);
        // 220 less 196 is again 16 x 1.5, and a z above 7 means it landed well past its start 3
        // ahead.
        assertTrue(health(parts[3], "snow_golem") == 196.0 && parts[3].contains("Stun") && z(parts[3], "snow_golem") > 7, "landed ahead, 16 x 1.5: " + out);
    }

    @Test
    void smashAndGammaSlots() { // C29, C31, C32, C33, C34, C35, C36, C37
        // Slot 2's default must kill the soldier within 70 ticks; giant_swing then catches a
        // second soldier and a golem 2 to the side.
        String out = play(true, "spawn talvevik:army_soldier ~ ~ ~3", "tick 1", "key 2 down", "key 2 up", "tick 70", "status",
                "pick 2 giant_swing", "spawn talvevik:army_soldier ~ ~ ~3", "spawn minecraft:snow_golem ~2 ~ ~", "tick 1", "key 2 down", "key 2 up", "tick 70", "status");
        assertFalse(out.split("> status")[1].contains("near talvevik:army_soldier"), "suplex 24+: " + out);
        // The golem must be left at 5 within 0.5: 20 less 15, where 15 is 10 x 1.5.
        assertTrue(Math.abs(health(out, "snow_golem") - 5) < 0.5, "swing 10 x 1.5: " + out);
        // Slot 3's default (nanite_overdrive) and gamma_purge fire, brawn_unleashed is refused
        // below 30% Brawn, and debris_deflect then starts.
        out = play(true, "key 3 down", "key 3 up", "tick 40", "status", "pick 3 gamma_purge", "spawn minecraft:zombie ~ ~ ~3", "tick 1",
                "key 3 down", "key 3 up", "tick 40", "status", "pick 3 brawn_unleashed", "key 3 down", "key 3 up", "tick 5",
                "pick 3 debris_deflect", "key 3 down", "key 3 up", "tick 5", "status");
        assertTrue(out.contains("nanite_overdrive(active)") && out.contains("debris_deflect(active)"), out);
        assertTrue(out.matches("(?s).*Brawn is not angry enough yet \\(\\d+% / 30%\\).*"), out);
        assertTrue(out.contains("gamma_purge(cd 5"), "toxic wave: " + out);
        // Aimed 20 degrees down, the dive must end on the ground at z 7.x within 40 ticks.
        out = play(true, "pick 2 calculated_dive", "look 0 20", "key 2 down", "key 2 up", "tick 40", "status");
        assertTrue(out.contains("position 0.50 63.00 7."), "dive arc: " + out);
        // Three ticks into the uppercut the player teleports 20 blocks back, so the move is
        // cancelled before it lands.
        out = play(true, bigGolem("pick 2 uppercut_launch", "key 2 down", "key 2 up", "tick 3", "tp ~ ~ ~-20", "tick 25", "status"));
        // Only the last status block, so the golem must still be at 220 and not stunned there.
        String end = out.substring(out.lastIndexOf("> status"));
        assertTrue(out.contains("They slipped away") && health(end, "snow_golem") == 220.0 && !end.contains("Stun"), "uppercut cancelled: " + out);
    }

    @Test
    void hackFlipsDoorsAndLeversButNotTheSky() { // C3
        // The door and the lever are placed by looking down, then the empty-handed hack, aimed 40
        // degrees down, must open the door and power the lever.
        String out = play(false, "hold minecraft:oak_door", "look 0 60", "use", "hold minecraft:lever", "look 90 60", "use",
                "hold air", "look 0 40", "key 1 down", "key 1 up", "tick 10", "status");
        assertTrue(out.contains("oak_door}{open=true}") && out.contains("lever}{powered=true}"), out);
        // Aiming 60 degrees up finds no block, so the hack is refused.
        assertTrue(play(false, "look 0 -60", "key 1 down", "key 1 up", "tick 20").contains("Nothing to hack there"));
    }

    @Test
    void kirbyBitesWhatAttacksHisOwner() { // C19
        double h = health(play(false, "spawn minecraft:zombie ~ ~ ~6", "key 4 down", "key 4 up", "tick 60", "status"), "zombie");
        // 6.89 is taken per bite, and the bite count must come out within 0.02 of a whole number;
        // for example, a zombie at 6.22 gives 13.78 / 6.89 = 2.0.
        double bites = (20 - h) / 6.89; // 7 less the zombie's armour
        assertTrue(h > 0 && h < 20 && Math.abs(bites - Math.round(bites)) < 0.02, "bites of 7: " + h);
    }

    @Test
    void siphonRewardsOnlyAGammaDrain() { // C21
        // The drain on a gamma wolf must print the reward line and give strength; the snow golem
        // run must take damage without it.
        String gamma = play(false, "learn talvevik:amadeus_cho gamma_siphon", "pick 4 gamma_siphon", "spawn talvevik:gamma_wolf ~ ~ ~5", "key 4 down", "key 4 up", "tick 57", "status");
        assertTrue(gamma.contains("Stolen gamma hums in your veins") && gamma.contains("strength, Duration: 59"), gamma);
        String plain = play(false, "learn talvevik:amadeus_cho gamma_siphon", "pick 4 gamma_siphon", "spawn minecraft:snow_golem ~ ~ ~5", "key 4 down", "key 4 up", "tick 57", "status");
        assertTrue(!plain.contains("Stolen gamma") && health(plain, "snow_golem") < 20, plain);
    }

    @Test
    void calculationGrowsWhileStudyingAndDecaysAway() { // C39
        // The player studies the golem 60 ticks, looks away 20, presses (refused, showing the
        // meter), looks back 90 ticks and presses again.
        String out = play(false, "spawn minecraft:snow_golem ~ ~ ~5", "pick 3 mastermind_excello", "tick 60", "look 180 0",
                "tick 20", "key 3 down", "key 3 up", "look 0 0", "tick 90", "key 3 down", "key 3 up", "tick 2", "status");
        // The first press must read 18%, which the message puts at 24 studied less 6 decayed.
        assertTrue(out.contains("(18% / 40%)"), "24 studied, 6 decayed: " + out);
        assertTrue(out.contains("mastermind_excello(active)"), out);
    }

    @Test
    void askedTakeoverDrivesTheBodyButAQuestionDoesNot() { // C40
        // The spoken line hands the body to the inner Hulk; 180 ticks later the zombie must be
        // gone and the tag must read Tamed:2.0f.
        String out = play(true, "spawn minecraft:zombie ~ ~ ~6", "say your turn, you drive", "tick 180", "status", "data");
        assertTrue(out.contains("[Inner Hulk] My turn? Hold on to something.") && out.contains("Okay. Giving it back."), out);
        assertTrue(!out.contains("near minecraft:zombie") && out.contains("Tamed:2.0f"), out);
        // A line that only asks about taking over must not set it off.
        assertFalse(play(true, "say how do you take over", "tick 40").contains("My turn?"));
    }

    @Test
    void naniteInjectorFillsOnGammaAndGrantsOnce() { // C41
        // Runs without play, so the injector gives the power itself. The injector is filled from
        // placed radioactive waste over 42 ticks, injected (36 ticks), and then hulks out 32 ticks
        // later; a second fill and injection must be refused.
        String out = Play.run("hold talvevik:radioactive_waste", "look 0 60", "use", "hold talvevik:nanite_injector", "use", "use stop",
                "tick 42", "status", "use", "tick 36", "status", "tick 32", "status",
                "hold talvevik:radioactive_waste", "use", "hold talvevik:nanite_injector", "use", "use stop", "tick 42", "use", "tick 36");
        String[] parts = out.split("> status");
        assertTrue(parts[1].contains("holding 1 talvevik:charged_nanite_injector"), out);
        assertTrue(parts[2].contains("power talvevik:amadeus_cho [selected] flags: on=1"), out);
        assertTrue(parts[3].contains("flags: hulk=1 on=1"), "hulk-out 30 t on: " + out);
        assertTrue(out.contains("The nanites have nowhere left to go"), out);
        // Turned on a snow golem instead of gamma, the injector is refused.
        assertTrue(play(false, "hold talvevik:nanite_injector", "spawn minecraft:snow_golem ~ ~ ~2", "look 0 20", "use").contains("Only gamma will do"));
    }

    @Test
    void dampenedSlowsBy35Percent() { // C42
        String out = play(false, "spawn talvevik:army_soldier ~ ~ ~5", "tick 1", "key 1 down", "key 1 up", "tick 10", "speed");
        // 0.3 x 0.65 x 0.55 = 0.10725, printed as 0.1073 against the base 0.3000.
        assertTrue(out.matches("(?s).*speed talvevik:army_soldier#\\d+ 0\\.1073/0\\.3000.*"), "0.3 x 0.65 (Dampened) x 0.55 (slowness III): " + out);
    }
}
