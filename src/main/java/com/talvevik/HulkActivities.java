package com.talvevik;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.server.MinecraftServer;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1308;
import net.minecraft.class_4153;
import net.minecraft.class_7477;
import net.minecraft.class_1427;
import net.minecraft.class_1429;
import net.minecraft.class_4466;
import net.minecraft.class_1451;
import net.minecraft.class_1428;
import net.minecraft.class_1430;
import net.minecraft.class_1433;
import net.minecraft.class_4019;
import net.minecraft.class_1439;
import net.minecraft.class_3701;
import net.minecraft.class_1452;
import net.minecraft.class_1463;
import net.minecraft.class_1472;
import net.minecraft.class_1473;
import net.minecraft.class_1493;
import net.minecraft.class_1496;
import net.minecraft.class_1569;
import net.minecraft.class_1680;
import net.minecraft.class_4174;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_3709;
import net.minecraft.class_2246;
import net.minecraft.class_2387;
import net.minecraft.class_3830;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_243;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

/**
 * Small activities Hulk performs while roaming free, on his own or when asked: NAP, EAT, PET, STARS,
 * SUNSET, CLOUDS, FLEX, DANCE, STRETCH, STONES, BELL, LOOKOUT, SNOWMAN, FLOWER, SHELTER, SIT. Each
 * walks to its spot first, then runs as a short scripted performance driven by the gesture library.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkActivities {

    private HulkActivities() {
    }

    /** Quick emotes that play in place when asked while Hulk is idle. */
    static final Set<Kind> QUICK = EnumSet.of(Kind.FLEX, Kind.DANCE, Kind.STRETCH);

    /** Sky-watching kinds settle where they are when their spot cannot be reached. */
    static final Set<Kind> SKY = EnumSet.of(Kind.STARS, Kind.SUNSET, Kind.CLOUDS);

    /** Request phrases per activity: {kind name, regex alternatives}. */
    static final String[][] ASK = {
            {"NAP", "(?:have|take|go for|catch|grab) (?:a |some )?(?:little |quick |short |small |tiny )?(?:nap|snooze)|take a nap|have a nap|go nap|nap|nap time|power nap|snooze|sleep a little|sleep for a bit|sleep a bit|catch some sleep|rest your eyes|get some sleep|go take a nap"},
            {"EAT", "eat|eat something|go eat|grab a snack|have a snack|get a snack|snack time|grab a bite|find food|get food|find something to eat|lunch time|dinner time|feed yourself|go get food|time to eat|eat some food|lets eat"},
            {"PET", "pet the \\w+|pet that \\w+|pet that|pet it|pet them|pet him|pet her|pet an animal|pet animals|pet a \\w+|go pet|pat the \\w+|cuddle the \\w+|hug the \\w+|be nice to the \\w+|say hi to the \\w+"},
            {"STARS", "look at the stars|watch the stars|stargaze|star gazing|stargazing|look at the sky|look at the moon|watch the moon|see the stars|count the stars"},
            {"SUNSET", "watch the sunset|watch the sunrise|look at the sunset|look at the sunrise|see the sunset|watch the sun go down|watch the sun"},
            {"CLOUDS", "watch the clouds|look at the clouds|cloud watching|watch clouds"},
            {"FLEX", "flex|flex for me|show me your muscles|show your muscles|show me ur muscles|show off your muscles|show off|strike a pose|do a pose|pose for me|bodybuilder pose|flex your muscles|show me how strong you are"},
            {"DANCE", "dance|dance for me|do a dance|lets dance|let s dance|bust a move|show me your moves|show me your dance|boogie|shake it|can you dance|dance hulk|hulk dance"},
            {"STRETCH", "stretch|do some stretches|stretch your arms|stretch it out|yawn"},
            {"STONES", "skip (?:some |a few |a couple |the |more )?(?:rocks|stones|rock|stone)|throw (?:some |a few )?(?:rocks|stones) (?:in|into|at) the (?:water|lake|river|sea)|skip stones|skip rocks|skip a stone|skip a rock|throw rocks in the water|throw stones in the water|stone skipping|throw a rock in the water"},
            {"BELL", "ring the bell|ring that bell|ring a bell|go ring the bell"},
            {"LOOKOUT", "climb up there|go up high|climb that|climb the hill|climb the mountain|get up high|go to the top|jump up there|find a high place|go somewhere high|climb up"},
            {"SNOWMAN", "build a snowman|make a snowman|make a snow golem|build a snow golem|snow friend|make a snow friend|build a snow friend"},
            {"FLOWER", "pick a flower|get me a flower|find me a flower|bring me a flower|pick flowers|pick me a flower|give me a flower"},
            {"SHELTER", "get out of the rain|find shelter|hide from the rain|find a roof|get under a roof|get inside"},
            {"SIT", "sit|sit down|have a seat|take a seat|sit here|sit with me|sit for a bit"},
    };

    /** In-flight harmless snowballs being skipped across water. */
    static final List<Skip> SKIPS = new ArrayList<>();

    /**
     * Constant names are stored as strings in player data and in ASK, and are parsed back with
     * valueOf.
     */
    enum Kind {
        NAP,
        EAT,
        PET,
        STARS,
        SUNSET,
        CLOUDS,
        FLEX,
        DANCE,
        STRETCH,
        STONES,
        BELL,
        LOOKOUT,
        SNOWMAN,
        FLOWER,
        SHELTER,
        SIT
    }

    /** One activity in progress. */
    static final class Run {
        final Kind kind;
        class_243 stand;                           // where to stand to perform (null = use here)
        class_1309 animal;                  // target animal
        class_2338 block;                       // target block
        class_1799 food = class_1799.field_8037;  // the snack held / consumed
        int phase;                            // 0 walking in, 1+ performing
        int start;                            // tick the performance began
        int next;                             // next scripted beat
        int until;                            // abort tick
        int count;                            // generic counter (throws, rings, build steps…)
        int walk;                             // walking-in ticks (stuck guard)
        /**
         * NaN means this activity imposes no facing on that axis, and the body's own yaw or pitch
         * is left alone.
         */
        float yaw = Float.NaN, pitch = Float.NaN;
        boolean asked;                        // initiated by the player (counts for bond/talk)

        Run(Kind kind) {
            this.kind = kind;
        }
    }

    /**
     * A null run means the activity is refused, and why holds the line to say.
     */
    record Plan(Run run, String why) {
    }

    /**
     * count is the number of skips; start is the game time of the first splash.
     */
    record Skip(class_3218 level, class_243 water, class_243 dir, int count, long start) {
    }

    // ---------------------------------------------------------------------------------------
    // Conditions.
    // ---------------------------------------------------------------------------------------

    /** Time of day [0, 24000). */
    static long day(class_3222 player) {
        return player.method_37908().method_8532() % 24000L;
    }

    static boolean night(class_3222 player) {
        long t = day(player);
        // Night is ticks 13000 to 22999 of the 24000-tick day.
        return t >= 13000 && t < 23000;
    }

    /** Sunset / sunrise window. */
    static boolean dusk(class_3222 player) {
        long t = day(player);
        // Two windows: evening 11600 to 12999, and morning from 22600 that wraps past 0 to 399.
        return (t >= 11600 && t < 13000) || t >= 22600 || t < 400;
    }

    static boolean sky(class_3222 player) {
        return player.method_37908().method_8311(class_2338.method_49638(player.method_33571()).method_10084());
    }

    static boolean wet(class_3222 player) {
        return player.method_37908().method_8520(class_2338.method_49638(player.method_33571()).method_10084());
    }

    static boolean overworld(class_3222 player) {
        return player.method_37908().method_27983() == class_1937.field_25179;
    }

    // ---------------------------------------------------------------------------------------
    // The per-tick driver.
    // ---------------------------------------------------------------------------------------

    static boolean tick(class_3222 player, HulkLife.State state, HulkFreeRoam roam) {
        Run run = roam.activity;
        if (run == null) {
            if (roam.returning || HulkLair.busy(player) || state.age < roam.nextActivity || !player.method_24828()) {
                return false;
            }
            // at most one activity every 25–60 s, and one chance in three to skip it
            roam.nextActivity = state.age + 500 + player.method_6051().method_43048(700);
            if (player.method_6051().method_43048(3) == 0 || !HulkCharacter.safe(player)) {
                return false;
            }
            Kind kind = choose(player, state, roam);
            if (kind == null) {
                return false;
            }
            // Refusal reasons are only for spoken requests; a self-chosen plan that fails is
            // silently dropped.
            Plan plan = plan(player, kind);
            if (plan.run() == null) {
                return false;
            }
            begin(player, state, roam, plan.run());
            run = roam.activity;
        }

        // A fight in the last 60 ticks ends any activity, even one the player asked for. Only a
        // nap that had already started says the wake-up line.
        if (HulkLife.clock(player) - state.lastCombat < 60 || !player.method_5805()) {
            if (run.kind == Kind.NAP && run.phase >= 1) {
                HulkEgo.say(player, "WHO WAKES HULK?!");
            }
            stop(player, state, roam);
            return false;
        }
        // Every activity is cut off 1200 ticks after begin(). The safety check runs only every 10
        // ticks; && binds tighter than ||.
        if (state.age > run.until || state.age % 10 == 0 && !HulkCharacter.safe(player)) {
            stop(player, state, roam);
            return false;
        }

        if (run.phase == 0) {
            // walking in: drive the body toward the spot
            run.walk++;
            double fromSpot = run.stand == null ? 0 : player.method_19538().method_1025(run.stand);
            // Squared distances: arrival means within about 0.7 blocks, or within 3 blocks once
            // 500 walking ticks have passed. A null stand means perform right here.
            if (run.stand == null || fromSpot < 0.5
                    || run.walk > 500 && fromSpot < 9.0) {
                run.phase = 1;
                // Performing starts on the next call, so perform() first sees t == 0 there;
                // arrive() has set the facing one tick earlier.
                run.start = state.age + 1;
                run.next = 0;
                roam.goal = null;
                roam.path = null;
                state.forward = 0;
                arrive(player, state, run);
                return true;
            }
            // After 500 ticks without getting within 3 blocks, these kinds drop the spot. On the
            // next call the null stand counts as arrival.
            if (run.walk > 500 && (run.kind == Kind.NAP || run.kind == Kind.SHELTER
                    || run.kind == Kind.SIT)) {
                run.stand = null;
                return true;      // spots that can't be reached: settle where he is
            }
            // Every other kind gives up after 500 walking ticks, or as soon as its target animal
            // is gone.
            if (run.walk > 500 || run.animal != null && !run.animal.method_5805()) {
                stop(player, state, roam);
                return false;
            }
            // petting: follow the animal as it wanders
            if (run.animal != null && state.age % 10 == 0) {
                class_243 spot = near(player, run.animal.method_19538());
                if (spot != null) {
                    run.stand = spot;
                }
            }
            // Within 4 blocks Hulk is steered straight at the spot. Roam's goal and path are
            // cleared so roam does not pull the body elsewhere at the same time.
            if (fromSpot < 16.0) {
                HulkLair.steer(player, state, run.stand, run.animal != null ? run.animal.method_19538()
                        : run.block != null ? class_243.method_24953(run.block) : run.stand);
                roam.goal = null;
                roam.path = null;
                return true;
            }
            roam.goal = run.stand;
            roam.intention = "activity";
            roam.watching = null;
            roam.restUntil = 0;
            // Roam keeps pursuing the spot for up to 200 ticks from each call; the 500-tick walk
            // guard still applies above.
            roam.until = state.age + 200;
            roam.roam(player, state);
            // If roam dropped the goal while still more than 4 blocks out, the spot is treated as
            // unreachable. Kinds that work anywhere settle in place; the rest stop.
            if (roam.goal == null && player.method_19538().method_1025(run.stand) > 16.0) {
                if (run.kind == Kind.NAP || run.kind == Kind.SHELTER || run.kind == Kind.SIT
                        || SKY.contains(run.kind)) {
                    run.stand = null;
                    return true;        // too far to walk now: settle here instead
                }
                stop(player, state, roam);
                return false;
            }
            return true;
        }

        // performing: Hulk owns the body
        state.forward = 0;
        state.jump = false;
        if (!Float.isNaN(run.yaw)) {
            state.yaw = class_3532.method_15388(state.yaw, run.yaw, 6f);
            player.method_36456(state.yaw);
            player.method_5847(state.yaw);
        }
        if (!Float.isNaN(run.pitch)) {
            state.pitch = class_3532.method_15348(state.pitch, run.pitch, 2f);
            player.method_36457(state.pitch);
        }

        if (!perform(player, state, roam, run)) {
            // finish() runs only on a clean end. Early exits go through stop(), which may hand
            // back the snack and clears the gesture.
            finish(player, state, roam, run);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Starting one.
    // ---------------------------------------------------------------------------------------

    static void begin(class_3222 player, HulkLife.State state, HulkFreeRoam roam, Run run) {
        run.until = state.age + 1200;
        roam.activity = run;
        // A paused roam would otherwise hold the body still during the walk in.
        roam.restUntil = 0;       // the activity owns the body now; nothing else may pause it
        roam.goal = null;
        roam.path = null;
        roam.watching = null;

        class_2487 tag = HulkEgo.data(player);
        // Recorded at begin, not at finish, so even an interrupted activity is excluded from the
        // next self-chosen roll.
        tag.method_10582("LastActivity", run.kind.name());

        String line = switch (run.kind) {
            case NAP -> pick(player, "Hulk tired. Hulk sleeps little bit.",
                    "Hulk needs nap. Watch the dark for Hulk.",
                    "Eyes heavy. Hulk sits down for nap.");
            case EAT -> run.food.method_7960()
                    ? pick(player, "Hulk smells food!", "Hulk HUNGRY!", "Food! Hulk sees food!")
                    : pick(player, "Puny body hungry. Hulk eats for both.",
                    "Hulk takes snack from bag. Hulk shares.");
            case PET -> petIntro(run.animal);
            case STARS -> pick(player, "Look up. Many little lights.", "Night sky. Hulk wants to look.",
                    "Stars out. Hulk sits.");
            case SUNSET -> day(player) >= 22600 || day(player) < 400
                    ? pick(player, "Sun waking up. Hulk watches.", "Morning sky. Hulk sits for this.")
                    : pick(player, "Sky turns orange. Hulk watches.", "Sun going to sleep. Hulk watches it go.");
            case CLOUDS -> pick(player, "Clouds. Hulk looks at clouds.", "Big white things floating. Hulk watches.");
            case FLEX -> pick(player, "LOOK AT HULK!", "Muscles! Hulk shows!",
                    "Puny one wants to see strong? LOOK!");
            case DANCE -> pick(player, "Music! Hulk DANCES!", "Hulk hears music. Feet move by themselves.",
                    "Boom boom boom. Hulk dances!");
            case STRETCH -> pick(player, "Hrrrmmm... Hulk stretches.", "Big arms need stretch.");
            case STONES -> pick(player, "Water! Hulk throws rocks.", "Hulk skips stones. Watch!");
            case BELL -> pick(player, "Shiny bell! Hulk rings it!", "Bell! DING DING!");
            case LOOKOUT -> pick(player, "Hulk goes up high. Wants to see everything.", "High rock! Hulk jumps up!");
            case SNOWMAN -> pick(player, "Snow! Hulk makes little snow friend.",
                    "Cold white stuff. Hulk builds something.");
            case FLOWER -> pick(player, "Tiny flower. Hulk goes careful.", "Pretty flower. Hulk looks.");
            case SHELTER -> pick(player, "Rain! Hulk hates wet hair.", "Wet! Hulk finds roof.",
                    "Rain again. Hulk hides.");
            case SIT -> pick(player, "Hulk sits. Quiet time.", "Good spot. Hulk sits here.");
        };
        talk(player, run, line);
    }

    /** At the spot: set the facing the performance needs. */
    static void arrive(class_3222 player, HulkLife.State state, Run run) {
        switch (run.kind) {
            case NAP -> run.pitch = 12;                      // lean back, settle
            case EAT -> run.pitch = 12;
            case STARS -> run.pitch = -58;                   // head back
            case SUNSET -> {
                // Evening and morning face opposite headings. The windows match the two halves of
                // dusk().
                run.yaw = day(player) < 22600 && day(player) >= 400 ? 90 : -90;
                run.pitch = -12;
            }
            case CLOUDS -> run.pitch = -42;
            case FLEX, DANCE, STRETCH, SHELTER, SIT -> run.pitch = 0;
            default -> {
            }
        }
        // A target's direction overrides the kind's default facing; a block target wins over an
        // animal.
        if (run.animal != null) {
            face(player, run, run.animal.method_19538());
        }
        if (run.block != null) {
            face(player, run, class_243.method_24953(run.block));
        }
    }

    static void face(class_3222 player, Run run, class_243 target) {
        class_243 delta = target.method_1020(player.method_33571());
        // Yaw is 0 toward +Z and -90 toward +X. Pitch is negative when looking up: a target 1 up
        // and 1 across gives -45.
        run.yaw = (float) Math.toDegrees(Math.atan2(-delta.field_1352, delta.field_1350));
        run.pitch = (float) -Math.toDegrees(Math.atan2(delta.field_1351, delta.method_37267()));
    }

    // ---------------------------------------------------------------------------------------
    // Performing.
    // ---------------------------------------------------------------------------------------

    /** @return true while still performing. */
    static boolean perform(class_3222 player, HulkLife.State state, HulkFreeRoam roam, Run run) {
        class_3218 level = player.method_51469();
        int t = state.age - run.start;
        class_2487 tag = HulkEgo.data(player);

        switch (run.kind) {
            case NAP -> {
                if (t == 0) {
                    HulkGestures.play(player, 15, 1.0f, 420);
                }
                // slow breathing while asleep
                if (t > 20 && t < 400 && t % 46 == 0) {
                    level.method_8396(null, player.method_24515(), class_3417.field_14637,
                            class_3419.field_15248, 0.9f, 0.45f + player.method_6051().method_43057() * 0.06f);
                }
                // Over the 447-tick nap this fires 23 times (t = 0 to 440): Fatigue falls by 18.4
                // and Anger by 11.5.
                if (t % 20 == 0) {
                    HulkEgo.change(tag, "Fatigue", -0.8f);
                    HulkEgo.change(tag, "Anger", -0.5f);
                }
                if (t == 400) {
                    HulkGestures.play(player, 20, 1.0f, 46);   // big stretch on waking from nap
                    level.method_8396(null, player.method_24515(), class_3417.field_15078,
                            class_3419.field_15248, 0.8f, 0.6f);
                }
                if (t == 446) {
                    talk(player, run, pick(player, "Hulk awake! Hulk feels good.",
                            "Good nap. Hulk strong again.", "Hulk dreamed of smashing. Good dream."));
                    firstTime(player, "Nap", "Hulk napped while puny one kept watch.");
                    return false;
                }
                return true;
            }
            case EAT -> {
                // Field food is taken on the first tick. If the block is no longer a melon or a
                // bush at age 2 or more, the meal ends with nothing eaten.
                if (t == 0 && run.block != null) {
                    class_2680 eating = level.method_8320(run.block);
                    if (eating.method_27852(class_2246.field_10545)) {
                        HulkGestures.play(player, 12, 1.0f, 12);
                        level.method_22352(run.block, false);
                        level.method_8396(null, run.block, class_3417.field_14573,
                                class_3419.field_15245, 1.0f, 0.7f);
                        run.food = new class_1799(class_1802.field_8497);
                    } else if (eating.method_26204() instanceof class_3830
                            && eating.method_11654(class_3830.field_17000) >= 2) {
                        // The bush is set back to age 1 instead of being removed.
                        level.method_8652(run.block, eating.method_11657(class_3830.field_17000, 1), 2);
                        level.method_8396(null, run.block, class_3417.field_17617,
                                class_3419.field_15245, 1.0f, 0.9f);
                        run.food = new class_1799(class_1802.field_16998);
                    } else {
                        return false;
                    }
                    // 14 ticks for the pick before chewing starts.
                    run.next = t + 14;
                    return true;
                }
                if (t < run.next) {
                    return true;
                }
                // With a field block, chewing starts at t 14 and crunches run at 15, 22 … 92, then
                // the meal ends at 99. An inventory snack starts chewing at t 0 and ends at 85.
                if (run.count == 0) {
                    HulkGestures.play(player, 16, 1.0f, 92);   // chew chew chew with crunches
                    run.count = 1;
                    run.next = t + 1;
                    return true;
                }
                int bites = 84;
                if (t < run.next + bites) {
                    if ((t - run.next) % 7 == 0) {
                        level.method_8396(null, player.method_24515(), class_3417.field_20614,
                                class_3419.field_15248, 0.8f, 0.6f + player.method_6051().method_43057() * 0.15f);
                        if (!run.food.method_7960()) {
                            class_243 mouth = player.method_33571().method_1019(player.method_5720().method_1021(0.6))
                                    .method_1031(0, -0.35, 0);
                            level.method_14199(new class_2392(class_2398.field_11218, run.food),
                                    mouth.field_1352, mouth.field_1351, mouth.field_1350, 3, 0.12, 0.08, 0.12, 0.05);
                        }
                    }
                    return true;
                }
                level.method_8396(null, player.method_24515(), class_3417.field_14627,
                        class_3419.field_15248, 1.0f, 0.55f);
                // the snack really feeds the player
                class_4174 props = run.food.method_7960() ? null : run.food.method_7909().getFoodProperties(run.food, player);
                if (props != null) {
                    // Floors of 2 and 0.3 keep even a poor snack worth something.
                    player.method_7344().method_7585(Math.max(2, props.method_19230()), Math.max(0.3f, props.method_19231()));
                }
                HulkEgo.change(tag, "Anger", -3.0f);
                HulkEgo.change(tag, "Fatigue", -4.0f);
                talk(player, run, run.food.method_31574(class_1802.field_8497)
                        ? pick(player, "Melon good! Juicy!", "Hulk ate whole melon. Rind too.")
                        : run.food.method_31574(class_1802.field_16998)
                        ? pick(player, "Tiny berries. Sweet. Pokey bush.", "Berries good. Hulk wants more.")
                        : pick(player, "Mmm. Hulk full. Puny body full too.",
                        "Good food. Hulk happy belly.", "BURP. ...Hulk not sorry."));
                firstTime(player, "Eat", "Hulk found food and shared the full belly with puny one.");
                return false;
            }
            case PET -> {
                class_1309 pet = run.animal;
                // The pet leaving beyond 12 by this distance check ends the petting early, without
                // the outro or bonuses.
                if (pet == null || !pet.method_5805() || player.method_5858(pet) > 12.0) {
                    return false;
                }
                if (pet instanceof class_1308 mob) {
                    mob.method_5942().method_6340();
                    mob.method_5988().method_6226(player, 30f, 30f);
                }
                face(player, run, pet.method_19538().method_1031(0, pet.method_17682() * 0.6, 0));
                if (t == 0) {
                    HulkGestures.play(player, 17, 1.0f, 96);   // soft pat pat
                }
                // Hearts at t = 12, 36, 60 and 84, then the outro at 96.
                if (t % 24 == 12) {
                    level.method_14199(class_2398.field_11201, pet.method_23317(), pet.method_23318() + pet.method_17682() + 0.3,
                            pet.method_23321(), 1, 0.2, 0.1, 0.2, 0);
                    if (pet instanceof class_1308 m) {
                        m.method_5966();
                    }
                }
                if (t >= 96) {
                    talk(player, run, petOutro(pet));
                    HulkEgo.change(tag, "Anger", -4.0f);
                    HulkEgo.change(tag, "Trust", 0.5f);
                    firstTime(player, "Pet", "Hulk petted a " + pet.method_5864().method_5897()
                            .getString().toLowerCase(Locale.ROOT) + ". Very gently.");
                    return false;
                }
                return true;
            }
            case STARS, SUNSET, CLOUDS, SIT -> {
                int length = switch (run.kind) {
                    case STARS -> 320;
                    case SUNSET -> 280;
                    case CLOUDS -> 220;
                    default -> 200;
                };
                // SIT uses a different gesture from the three sky kinds but shares their timing
                // and calm-down.
                if (t == 0) {
                    HulkGestures.play(player, run.kind == Kind.SIT ? 4 : 21, 1.0f, length);
                }
                if (t % 20 == 0) {
                    HulkEgo.change(tag, "Anger", -0.6f);
                    HulkEgo.change(tag, "Fatigue", -0.3f);
                }
                // The line falls halfway through: for example, at tick 160 of a 320-tick stargaze.
                if (t == length / 2) {
                    talk(player, run, switch (run.kind) {
                        case STARS -> pick(player, "Hulk counts... one... two... many. Too many.",
                                "Moon is big rock. Hulk could throw it.", "Stars quiet. Hulk likes quiet.",
                                "Banner knows names of stars. Hulk calls them all \"shiny\".");
                        case SUNSET -> pick(player, "Pretty. ...Do not tell anyone Hulk said pretty.",
                                "Orange sky. Like fire. Calm fire.", "Sun goes down. Hulk stays up.");
                        case CLOUDS -> pick(player, "That cloud looks like rabbit. Hulk smashes cloud rabbit.",
                                "Cloud looks like Hulk! Big one.", "Clouds slow. Hulk not in hurry today.");
                        default -> pick(player, "Quiet. Hulk likes quiet.",
                                "Hulk sits. Hulk thinks. Hulk stops thinking.");
                    });
                }
                if (t >= length) {
                    HulkEgo.change(tag, "Trust", 0.5f);
                    if (run.kind == Kind.STARS) {
                        firstTime(player, "Stars", "Hulk and puny one watched the stars together.");
                    }
                    if (run.kind == Kind.SUNSET) {
                        firstTime(player, "Sunset", "Hulk watched the sun go down. Hulk said pretty.");
                    }
                    return false;
                }
                return true;
            }
            case FLEX -> {
                if (t == 0) {
                    HulkGestures.play(player, 18, 1.0f, 46);
                    level.method_8396(null, player.method_24515(), class_3417.field_19148,
                            class_3419.field_15248, 0.45f, 1.25f);
                }
                if (t == 46) {
                    HulkGestures.play(player, 11, 1.0f, 40);
                }
                if (t >= 86) {
                    talk(player, run, pick(player, "HULK STRONGEST THERE IS!", "See? Biggest muscles.",
                            "Puny one should eat more steak."));
                    return false;
                }
                return true;
            }
            case DANCE -> {
                if (t == 0) {
                    HulkGestures.play(player, 19, 1.0f, 160);
                }
                if (t % 10 == 0) {
                    level.method_8396(null, player.method_24515(), class_3417.field_15047,
                            class_3419.field_15248, 0.6f, 0.8f + 0.1f * ((t / 10) % 3));
                }
                if (t % 4 == 0) {
                    // DANCE has no yaw from arrive() unless it has a target, so the sway starts
                    // from the current facing. It then accumulates sin(t*0.12)*6 degrees every 4
                    // ticks.
                    run.yaw = Float.isNaN(run.yaw) ? state.yaw : run.yaw;
                    run.yaw += class_3532.method_15374(t * 0.12f) * 6f;   // a little sway to the beat
                }
                if (t >= 160) {
                    talk(player, run, pick(player, "Hulk has moves. Smashing moves.",
                            "Again! ...No. Hulk tired.", "Best dancer. Floor still in one piece."));
                    HulkEgo.change(tag, "Anger", -5.0f);
                    firstTime(player, "Dance", "Hulk danced. The ground survived.");
                    return false;
                }
                return true;
            }
            case STRETCH -> {
                if (t == 0) {
                    HulkGestures.play(player, 20, 1.0f, 56);
                }
                if (t == 24) {
                    level.method_8396(null, player.method_24515(), class_3417.field_15078,
                            class_3419.field_15248, 0.8f, 0.55f);
                }
                return t < 56;
            }
            case STONES -> {
                if (run.block == null) {
                    return false;
                }
                class_243 aim = class_243.method_24953(run.block).method_1031(0, 0.5, 0);
                face(player, run, aim);
                if (t < run.next) {
                    return true;
                }
                if (run.count >= 3) {
                    talk(player, run, run.phase >= 4
                            ? pick(player, "FIVE skips! Hulk wins water!", "Rock flies far! Hulk best thrower.")
                            : pick(player, "Rock sank. Water cheated.", "Two skips. Next one better."));
                    firstTime(player, "Stones", "Hulk skipped stones on the water.");
                    return false;
                }
                HulkGestures.play(player, 7, 1.0f, 16);   // the throw
                class_243 release = player.method_33571().method_1031(0, -0.3, 0);
                class_243 dir = aim.method_1020(release).method_18805(1, 0, 1).method_1029();
                class_1680 stone = new class_1680(level, player);
                stone.method_16940(new class_1799(class_1802.field_8145));
                stone.method_5814(release.field_1352, release.field_1351, release.field_1350);
                stone.method_7485(dir.field_1352, 0.12, dir.field_1350, 1.3f, 0f);
                level.method_8649(stone);
                level.method_8396(null, player.method_24515(), class_3417.field_14873,
                        class_3419.field_15248, 0.8f, 0.5f);
                int skipsNow = 2 + player.method_6051().method_43048(4);
                // For STONES, phase is reused to hold the best skip count so far (2 to 5) once
                // performing has begun. The closing line reads it, and 4 or more counts as a good
                // throw.
                run.phase = Math.max(run.phase, skipsNow);
                // The same skip count drives the visible splashes in skips(), so the spoken result
                // matches what was shown.
                SKIPS.add(new Skip(level, aim, dir, skipsNow, level.method_8510() + 6));
                run.count++;
                // Three throws, 40 ticks apart. The closing line comes 40 ticks after the third
                // throw, when t reaches next with count at 3.
                run.next = t + 40;
                return true;
            }
            case BELL -> {
                // The block is read again each beat. A bell that has been removed ends the
                // activity.
                if (run.block == null || !(level.method_8320(run.block).method_26204() instanceof class_3709 bell)) {
                    return false;
                }
                face(player, run, class_243.method_24953(run.block));
                if (t < run.next) {
                    return true;
                }
                if (run.count >= 3) {
                    HulkGestures.play(player, 13, 1.0f, 40);   // victory arms after ringing
                    talk(player, run, pick(player, "DING! Hulk likes loud.", "Bell sings! Hulk sings too. HRAAA!",
                            "Whole village hears Hulk. Good."));
                    // 6000 ticks (5 minutes) before the bell is offered again by choose().
                    tag.method_10544("BellReady", HulkLife.clock(player) + 6000);
                    return false;
                }
                HulkGestures.play(player, 14, 1.0f, 10);   // arm up to strike
                // ring it from the side Hulk is standing on
                class_2350 hit = class_2350.method_10147(player.method_23317() - run.block.method_10263(), 0,
                        player.method_23321() - run.block.method_10260());
                // Ring from the side facing Hulk. A vertical result, when he stands nearly over
                // the bell, falls back to NORTH.
                bell.method_31610(player, level, run.block, hit.method_10166() == class_2350.class_2351.field_11052 ? class_2350.field_11043 : hit);
                run.count++;
                // Three strikes, 18 ticks apart.
                run.next = t + 18;
                return true;
            }
            case LOOKOUT -> {
                if (run.count == 0) {
                    if (run.block == null) {
                        return false;
                    }
                    HulkLair.leap(player, class_243.method_24955(run.block));
                    run.count = 1;
                    run.next = t + 10;
                    return true;
                }
                // Phase 1 of LOOKOUT is the leap. It waits at least 10 ticks, then for the landing
                // check, and abandons at t 120 if he never lands.
                if (run.count == 1) {
                    if (t > run.next && player.method_24828()) {
                        run.count = 2;
                        // next is reset to the landing tick, so the summit line (46) and the end
                        // (150) count from landing, not from the leap.
                        run.next = t;
                        HulkGestures.play(player, 11, 1.0f, 44);
                        level.method_8396(null, player.method_24515(), TalveVik.ROAR.get(),
                                class_3419.field_15248, 0.55f, 1.05f);
                    }
                    return t <= 120;
                }
                if (t - run.next == 46) {
                    talk(player, run, pick(player, "Hulk sees EVERYTHING from up here!",
                            "Big world. Hulk is king of rock.", "Up high. Quiet. Hulk likes."));
                }
                // On the summit, the target yaw is kept 3 degrees ahead of the body each tick, so
                // Hulk pans slowly around.
                run.yaw = state.yaw + 3;
                run.pitch = -6;
                if (t - run.next >= 150) {
                    firstTime(player, "Lookout", "Hulk climbed high and looked at the whole world.");
                    return false;
                }
                return true;
            }
            case SNOWMAN -> {
                if (run.block == null) {
                    return false;
                }
                face(player, run, class_243.method_24953(run.block));
                if (t < run.next) {
                    return true;
                }
                if (run.count < 3) {
                    HulkGestures.play(player, 12, 1.0f, 14);
                    level.method_8396(null, run.block, class_3417.field_15088, class_3419.field_15245, 1.0f, 0.7f);
                    level.method_14199(new class_2388(class_2398.field_11217,
                                    class_2246.field_10491.method_9564()),
                            run.block.method_10263() + 0.5,
                            run.block.method_10264() + 0.6 + run.count * 0.5,
                            run.block.method_10260() + 0.5, 10, 0.3, 0.25, 0.3, 0.05);
                    run.count++;
                    run.next = t + 18;
                    return true;
                }
                class_1473 golem = class_1299.field_6047.method_5883(level);
                if (golem != null) {
                    golem.method_5808(run.block.method_10263() + 0.5, run.block.method_10264(), run.block.method_10260() + 0.5,
                            run.yaw + 180f, 0);
                    level.method_8649(golem);
                    level.method_8396(null, run.block, class_3417.field_14655, class_3419.field_15254, 1.0f, 1.0f);
                }
                HulkGestures.play(player, 13, 1.0f, 40);
                talk(player, run, pick(player, "Little snow friend! Hulk names him... Snow.",
                        "Snow friend lives! Hulk made life!"));
                tag.method_10569("SnowDay", HulkJournal.day(player));
                firstTime(player, "Snowman", "Hulk built a little snow friend.");
                return false;
            }
            case FLOWER -> {
                if (run.block == null) {
                    return false;
                }
                face(player, run, class_243.method_24953(run.block));
                if (t == 0) {
                    HulkGestures.play(player, 3, 1.0f, 70);   // slow reach
                }
                // A 60-tick reach. Afterwards the activity ends whether or not the flower could be
                // picked.
                if (t < 60) {
                    return true;
                }
                class_2680 bloom = level.method_8320(run.block);
                // The block may have changed during the reach, so the tag and permission checks
                // run again at the moment of picking.
                if (bloom.method_26164(class_3481.field_15480) && level.method_8505(player, run.block)
                        && !player.field_13995.method_3785(level, run.block, player)
                        && BlockBreaks.check(level, player.field_13974.method_14257(), player, run.block) >= 0) {
                    class_1799 pick = new class_1799(bloom.method_26204().method_8389());
                    level.method_22352(run.block, false);
                    if (!pick.method_7960() && !player.method_31548().method_7394(pick)) {
                        player.method_7328(pick, false);
                    }
                    talk(player, run, pick(player, "Hulk picks one. For puny one.",
                            "Flower for puny one. Do not crush it.", "Hulk was careful. Flower still pretty."));
                    // 12000 ticks (10 minutes) before another flower is offered; set only when one
                    // was actually picked.
                    tag.method_10544("FlowerReady", HulkLife.clock(player) + 12000);
                    firstTime(player, "Flower", "Hulk picked a flower for puny one.");
                }
                return false;
            }
            case SHELTER -> {
                if (t == 0) {
                    HulkGestures.play(player, 4, 1.0f, 240);   // sit and wait out the rain
                    talk(player, run, wet(player)
                            ? pick(player, "No roof here. Hulk gets wet. Hulk does not care.",
                            "Rain on Hulk. Hulk sits anyway.")
                            : pick(player, "Dry here. Hulk waits.", "Good roof. Rain cannot get Hulk."));
                }
                // At least 60 and at most 240 ticks; after 60 it ends as soon as the rain stops.
                return t < 240 && (level.method_8419() || t < 60);
            }
            default -> {
                return false;
            }
        }
    }

    /** The performance ended: clean up and make the next autonomous activity wait a while. */
    static void finish(class_3222 player, HulkLife.State state, HulkFreeRoam roam, Run run) {
        roam.activity = null;
        roam.goal = null;
        roam.path = null;
        roam.restUntil = state.age + 40;
        // Max keeps any later schedule. Otherwise the next self-chosen activity waits 500 to 1099
        // ticks, and roam pauses for 40.
        roam.nextActivity = Math.max(roam.nextActivity, state.age + 500 + player.method_6051().method_43048(600));
        if (run.asked) {
            HulkEgo.change(HulkEgo.data(player), "Trust", 1.0f);   // doing what was asked earns bond
        }
    }

    static void stop(class_3222 player, HulkLife.State state, HulkFreeRoam roam) {
        Run run = roam.activity;
        // interrupted before the snack from the inventory was eaten: give it back
        if (run != null && run.kind == Kind.EAT && run.count == 0 && !run.food.method_7960()
                && run.block == null && !player.method_31548().method_7394(run.food)) {
            player.method_7328(run.food, false);
        }
        // end the running gesture, except for the lookout
        if (run != null && run.kind != Kind.LOOKOUT) {
            HulkGestures.clear(player);
        }
        roam.activity = null;
        roam.goal = null;
        roam.path = null;
        // Any stop, including a player-requested replacement, delays the next self-chosen activity
        // by at least 300 ticks. Max never shortens an existing delay.
        roam.nextActivity = Math.max(roam.nextActivity, state.age + 300);
    }

    // ---------------------------------------------------------------------------------------
    // Self-chosen activity (weighted by circumstances; the last kind sits out).
    // ---------------------------------------------------------------------------------------

    static Kind choose(class_3222 player, HulkLife.State state, HulkFreeRoam roam) {
        class_2487 tag = HulkEgo.data(player);
        long clock = HulkLife.clock(player);
        String last = tag.method_10558("LastActivity");
        boolean open = sky(player) && !player.method_37908().method_8419() && overworld(player);
        Map<Kind, Float> weights = new EnumMap<>(Kind.class);

        if (wet(player)) {
            weights.put(Kind.SHELTER, 8f);
        }
        if (open && night(player)) {
            weights.put(Kind.STARS, 3f);
        }
        if (open && dusk(player)) {
            weights.put(Kind.SUNSET, 5f);
        }
        if (open && !night(player) && !dusk(player)) {
            weights.put(Kind.CLOUDS, 0.8f);
        }
        // A hungry player (below 17) carrying a snack makes eating very likely. Otherwise field
        // food is only considered on half of the rolls.
        if (player.method_7344().method_7586() < 17 && !snack(player).method_7960()) {
            weights.put(Kind.EAT, 6f);
        } else if (player.method_6051().method_43048(2) == 0 && foodBlock(player) != null) {
            weights.put(Kind.EAT, 2f);
        }
        if (animal(player) != null) {
            weights.put(Kind.PET, 3f);
        }
        // 900 ticks is 45 seconds after the last fight.
        weights.put(Kind.FLEX, clock - state.lastCombat < 900 ? 3f : 0.7f);   // proud after a fight
        weights.put(Kind.STRETCH, 0.6f);
        weights.put(Kind.SIT, 0.6f);
        if (jukebox(player) != null) {
            weights.put(Kind.DANCE, 12f);     // THERE'S A JUKEBOX. Hulk LOVES music!
        }
        if (water(player) != null) {
            weights.put(Kind.STONES, 2f);
        }
        if (clock >= tag.method_10537("BellReady") && bell(player) != null) {
            weights.put(Kind.BELL, 2f);
        }
        // Lookout is offered on only half of the rolls, and plan() may still find no high block.
        if (overworld(player) && sky(player) && player.method_6051().method_43048(2) == 0) {
            weights.put(Kind.LOOKOUT, 1.5f);
        }
        // At most one snowman per journal day.
        if (tag.method_10550("SnowDay") != HulkJournal.day(player) && cold(player)) {
            weights.put(Kind.SNOWMAN, 2.5f);
        }
        if (clock >= tag.method_10537("FlowerReady") && flower(player) != null) {
            weights.put(Kind.FLOWER, 1.2f);
        }
        if (!last.isEmpty()) {
            // This is the name written by begin(). Renaming a Kind constant breaks valueOf here
            // for data saved under the old name.
            weights.remove(Kind.valueOf(last));   // no doing the same thing twice running
        }
        float total = 0;
        for (float w : weights.values()) {
            total += w;
        }
        if (total <= 0) {
            return null;
        }
        // Roulette over the weights, walked in EnumMap order, i.e. enum declaration order. For
        // example, with only SHELTER 8, FLEX 0.7, STRETCH 0.6 and SIT 0.6, the total is 9.9, and
        // SHELTER wins about 81% of rolls.
        float roll = player.method_6051().method_43057() * total;
        for (Map.Entry<Kind, Float> entry : weights.entrySet()) {
            roll -= entry.getValue();
            if (roll <= 0) {
                return entry.getKey();
            }
        }
        // Reached only if float rounding leaves roll just above zero after the last entry.
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Finding the spot each activity needs.
    // ---------------------------------------------------------------------------------------

    static Plan plan(class_3222 player, Kind kind) {
        Run run = new Run(kind);
        class_3218 level = player.method_51469();
        switch (kind) {
            case NAP -> {
                class_243 bed = HulkLair.home(player);
                // Go home only when the bed is between 3 and 48 blocks away. Otherwise stand stays
                // null and he naps in place.
                if (bed != null && player.method_19538().method_1025(bed) < 48 * 48
                        && player.method_19538().method_1025(bed) > 3 * 3) {
                    run.stand = bed;        // go home to sleep
                }
            }
            case EAT -> {
                class_1799 snack = snack(player);
                // Inventory snacks are eaten unless hunger is full (20). Only then, or with no
                // snack, does Hulk go for field food.
                if (!snack.method_7960() && player.method_7344().method_7586() < 20) {
                    // One item is split off the inventory stack here. stop() returns it if the
                    // meal is cut short before chewing.
                    run.food = snack.method_7971(1);     // take one from the inventory
                } else {
                    class_2338 food = foodBlock(player);
                    if (food == null) {
                        return new Plan(null, player.method_7344().method_7586() >= 20
                                ? "Belly full. Hulk eats later."
                                : "No food here. Puny one has no snacks either.");
                    }
                    run.block = food;
                    run.stand = near(player, class_243.method_24955(food));
                    if (run.stand == null) {
                        return new Plan(null, "Hulk sees food. Cannot reach.");
                    }
                }
            }
            case PET -> {
                class_1309 beast = animal(player);
                if (beast == null) {
                    return new Plan(null, "No animals here. Hulk looks around.");
                }
                run.animal = beast;
                run.stand = near(player, beast.method_19538());
                if (run.stand == null) {
                    return new Plan(null, "Animal too far. Hulk waves instead.");
                }
            }
            case STARS -> {
                if (!overworld(player) || !sky(player)) {
                    return new Plan(null, "No sky here. Hulk cannot see stars.");
                }
                if (!night(player)) {
                    return new Plan(null, "Stars sleep in the day. Ask Hulk at night.");
                }
                if (player.method_37908().method_8419()) {
                    return new Plan(null, "Clouds hide the stars. Rain.");
                }
            }
            case SUNSET -> {
                if (!overworld(player) || !sky(player)) {
                    return new Plan(null, "No sky here.");
                }
                if (!dusk(player)) {
                    return new Plan(null, "Sun not going down now. Later.");
                }
            }
            case CLOUDS -> {
                if (!overworld(player) || !sky(player)) {
                    return new Plan(null, "No sky here. Only rock.");
                }
                if (night(player)) {
                    return new Plan(null, "Night. Clouds hiding.");
                }
            }
            case STONES -> {
                class_2338 flat = water(player);
                if (flat == null) {
                    return new Plan(null, "No water here. Hulk needs water for rocks.");
                }
                run.block = flat;
                // stand within throwing distance
                if (class_243.method_24953(flat).method_1025(player.method_19538()) > 14 * 14) {
                    run.stand = near(player, class_243.method_24955(flat));
                }
            }
            case BELL -> {
                class_2338 bell = bell(player);
                if (bell == null) {
                    return new Plan(null, "No bell here.");
                }
                run.block = bell;
                run.stand = near(player, class_243.method_24955(bell));
                if (run.stand == null) {
                    return new Plan(null, "Bell too high. Hulk cannot reach.");
                }
            }
            case LOOKOUT -> {
                class_2338 high = lookoutBlock(player);
                if (high == null) {
                    return new Plan(null, "Nothing high here. Hulk already on top.");
                }
                run.block = high;
            }
            case SNOWMAN -> {
                if (!cold(player)) {
                    return new Plan(null, "No snow here. Hulk needs cold place.");
                }
                // The snowman spot is 2.4 blocks ahead of the current facing; no walking is
                // needed.
                class_243 spot = front(player, 2.4);
                if (spot == null) {
                    return new Plan(null, "No room for snow friend here.");
                }
                run.block = class_2338.method_49638(spot);
            }
            case FLOWER -> {
                class_2338 flower = flower(player);
                if (flower == null) {
                    return new Plan(null, "No flowers here.");
                }
                run.block = flower;
                run.stand = near(player, class_243.method_24955(flower));
                if (run.stand == null) {
                    return new Plan(null, "Flower too far.");
                }
            }
            case SHELTER -> {
                if (!level.method_8419()) {
                    return new Plan(null, "No rain. Hulk stays.");
                }
                class_243 roof = roof(player);
                // With no roof found, stand stays null and Hulk sits out the rain in place.
                if (roof != null) {
                    run.stand = roof;
                }
            }
            default -> {
            }
        }
        // An empty reason marks a plan that can run.
        return new Plan(run, "");
    }

    // ---------------------------------------------------------------------------------------
    // Player-requested performance.
    // ---------------------------------------------------------------------------------------

    /** @return true to swallow the turn. */
    static boolean request(class_3222 player, Kind kind) {
        HulkLife.State state = HulkLife.obtain(player);
        if (state.mode == 2) {
            HulkConversation.reply(player, "", "Hulk busy SMASHING!", "Not now! Fight first!");
            return true;
        }
        if (!TalveVik.active(player) || !Transformation.ready(player)) {
            HulkConversation.reply(player, "", "Let Hulk out first.",
                    "Banner cannot do that. Hulk can. Let Hulk out.");
            return true;
        }
        // Naps only happen on Hulk's own initiative; a request is always declined.
        if (kind == Kind.NAP) {
            HulkConversation.reply(player, "", "Hulk not sleepy. Hulk stays awake.",
                    "No nap. Hulk keeps watch.");
            return true;
        }
        // while idle the quick ones happen right where he's standing, no detour
        if (state.mode == 0 && QUICK.contains(kind)) {
            int anim = kind == Kind.FLEX ? 18 : kind == Kind.DANCE ? 19 : 20;
            HulkGestures.play(player, anim, 1.0f, kind == Kind.DANCE ? 120 : kind == Kind.FLEX ? 46 : 56);
            if (kind == Kind.FLEX) {
                player.method_37908().method_8396(null, player.method_24515(), class_3417.field_19148,
                        class_3419.field_15248, 0.45f, 1.25f);
            }
            HulkConversation.reply(player, "", kind == Kind.FLEX ? new String[]{"LOOK AT HULK!", "Muscles! Biggest!"}
                    : kind == Kind.DANCE ? new String[]{"Hulk dances! Floor, be strong.", "Boom boom! Hulk moves!"}
                    : new String[]{"Hrrrmmm. Good stretch.", "Big arms. Big stretch."});
            return true;
        }
        // sky matters: day/night can't be ordered into existence
        if (kind == Kind.STARS && !night(player) && !player.method_37908().method_8419()) {
            kind = Kind.CLOUDS;           // daytime: clouds instead
        } else if (kind == Kind.CLOUDS && night(player)) {
            kind = Kind.STARS;
        }
        Plan plan = plan(player, kind);
        if (plan.run() == null) {
            HulkConversation.reply(player, "", plan.why());
            return true;
        }
        if (state.mode == 0) {
            if (!HulkFreeRoam.start(player)) {
                giveBack(player, plan.run());
                return true;
            }
            // Starting free roam may replace the state object, so it is fetched again before
            // reading mode and roam.
            state = HulkLife.obtain(player);
        }
        if (state.mode != 3 || state.roam == null) {
            giveBack(player, plan.run());
            return true;
        }
        HulkFreeRoam roam = state.roam;
        plan.run().asked = true;
        // The current activity is stopped first so its cleanup runs, including handing back an
        // uneaten snack.
        if (roam.activity != null) {
            stop(player, state, roam);
        }
        begin(player, state, roam, plan.run());
        return true;
    }

    /** Return a snack taken from the inventory by plan() when the activity never begins. */
    private static void giveBack(class_3222 player, Run run) {
        if (run.kind == Kind.EAT && run.block == null && !run.food.method_7960()
                && !player.method_31548().method_7394(run.food)) {
            player.method_7328(run.food, false);
        }
    }

    /** What Hulk is doing right now — null when he's just around. */
    static String describe(class_3222 player) {
        HulkLife.State state = HulkLife.state(player);
        if (state == null || state.roam == null || state.roam.activity == null) {
            return null;
        }
        return switch (state.roam.activity.kind) {
            case NAP -> pick(player, "Hulk WAS sleeping. Now Hulk is talking.", "Shhh. Hulk naps.");
            case EAT -> "Hulk eating! Do not touch Hulk's food.";
            case PET -> "Hulk petting little animal. Gentle hands.";
            case STARS -> "Hulk looks at stars. Counting. Losing count.";
            case SUNSET -> "Hulk watches sun go down.";
            case CLOUDS -> "Hulk looks at clouds. One looks like cow.";
            case FLEX -> "Showing muscles. Obviously.";
            case DANCE -> "DANCING! Puny one sees?";
            case STRETCH -> "Stretching big arms.";
            case STONES -> "Throwing rocks at water. Rocks bounce.";
            case BELL -> "Ringing bell! DING!";
            case LOOKOUT -> "Going up high. Hulk wants to see far.";
            case SNOWMAN -> "Building snow friend.";
            case FLOWER -> "Looking at tiny flower.";
            case SHELTER -> "Hiding from rain. Hulk hates wet.";
            case SIT -> "Sitting. Thinking. Mostly sitting.";
        };
    }

    /** If the words are a request for a performance, which one. */
    static Kind match(String raw) {
        if (raw == null) {
            return null;
        }
        String said = HulkConversation.normalize(raw);
        // A negation anywhere vetoes the request, except in "why not".
        if (HulkConversation.words(said, "don t|dont|do not|never|stop|no more|quit|not") && !HulkConversation.words(said, "why not")) {
            return null;
        }
        // "have you ever…" and "did you…" are questions about Hulk, never commands to perform.
        if (HulkConversation.words(said, "do you like|do you love|do you hate|have you ever|did you|what is|what s|why do you|how do you|when do you|where do you|who taught")) {
            return null;
        }
        // Do not let ordinary conversation about Hulk ("you are...", "I think...") become a
        // surprise dance. A sentence that opens by asking Hulk to do something still counts.
        boolean question = said.matches("(?:what|why|how|who|when|where|which|do|does|did|is|are|have you|has|was|were|should|shall|can i|could i|may i|would you rather) .*");
        boolean statement = said.matches("(?:i|you|he|she|they|we|it) .*")
                && !said.matches("(?:i want you to|i need you to|i d like you to|i wanna see you|i want to see you|you should|you can|you could|you have to|you gotta) .*");
        if (question || statement) {
            return null;
        }
        // "stretch your legs" is a command to MOVE AROUND, not "sit down and stretch".
        if (HulkConversation.words(said, "stretch your legs|stretch my legs|stretch legs")) {
            return null;
        }
        String cleaned = HulkLanguage.clean(raw);
        // First match in ASK order wins, so earlier rows take precedence when phrases overlap.
        // Both the normalized and the cleaned text are tried.
        for (String[] entry : ASK) {
            if (HulkConversation.words(said, entry[1]) || HulkConversation.words(cleaned, entry[1])) {
                return Kind.valueOf(entry[0]);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Targets.
    // ---------------------------------------------------------------------------------------

    static class_1799 snack(class_3222 player) {
        class_1799 best = class_1799.field_8037;
        int nutrition = -1;
        for (class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_7960() || !stack.method_19267() || stack.method_31574(class_1802.field_8511)
                    || stack.method_31574(class_1802.field_8680) || stack.method_31574(class_1802.field_8635)
                    || stack.method_31574(class_1802.field_8323) || stack.method_31574(class_1802.field_8233)
                    || stack.method_31574(class_1802.field_8463) || stack.method_31574(class_1802.field_8367)
                    || stack.method_31574(class_1802.field_8766)) {
                continue;
            }
            class_4174 food = stack.method_7909().getFoodProperties(stack, player);
            // Highest nutrition wins; on ties, the earlier slot is kept. Only foods whose method_19235
            // list is empty are considered.
            if (food != null && food.method_19235().isEmpty() && food.method_19230() > nutrition) {
                nutrition = food.method_19230();
                best = stack;
            }
        }
        // This is the inventory's own stack, so plan() takes one item directly from it.
        return best;
    }

    /** The nearest food block Hulk may take: a melon or a ripe berry bush. */
    static class_2338 foodBlock(class_3222 player) {
        class_1937 level = player.method_37908();
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_2338 pos : class_2338.method_10097(player.method_24515().method_10069(-8, -2, -8),
                player.method_24515().method_10069(8, 2, 8))) {
            if (!level.method_22340(pos)) {
                continue;
            }
            class_2680 state = level.method_8320(pos);
            boolean melon = state.method_27852(class_2246.field_10545);
            boolean berry = state.method_26204() instanceof class_3830
                    && state.method_11654(class_3830.field_17000) >= 2;
            if ((melon || berry)
                    && level.method_8505(player, pos)
                    && !player.field_13995.method_3785(player.method_51469(), pos, player)) {
                if (melon) {
                    boolean untouched = true;
                    for (class_2350 d : class_2350.class_2353.field_11062) {
                        if (level.method_8320(pos.method_10093(d)).method_27852(class_2246.field_10150)) {
                            untouched = false;      // skip melons next to this neighbouring block
                        }
                    }
                    melon = untouched;
                }
                if (melon || berry) {
                    double dist = pos.method_10262(player.method_24515());
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = pos.method_10062();
                    }
                }
            }
        }
        return best;
    }

    /** The nearest pettable animal in sight that isn't a threat. */
    static class_1309 animal(class_3222 player) {
        return player.method_37908().method_8390(class_1309.class,
                        player.method_5829().method_1014(14.0),
                        entity -> entity != player && entity.method_5805()
                                && !(entity instanceof class_1569)
                                // animals and golems, but not iron golems, bees or dolphins
                                && (entity instanceof class_1429 || entity instanceof class_1427)
                                && !(entity instanceof class_1439)
                                && player.method_6057(entity)
                                && !HulkSenses.hidden(entity)
                                && !HulkCharacter.threat(player, entity)
                                && !(entity instanceof class_4466)
                                && !(entity instanceof class_1433))
                .stream().min(Comparator.comparingDouble(player::method_5858)).orElse(null);
    }

    static String petIntro(class_1309 beast) {
        if (beast == null) {
            return "";
        }
        if (beast instanceof class_1493) {
            return "Little wolf! Come here, little wolf.";
        }
        if (beast instanceof class_1451 || beast instanceof class_3701) {
            return "Small cat. Hulk pets small cat. Careful hands.";
        }
        if (beast instanceof class_1430) {
            return "Big quiet cow. Hulk says hi.";
        }
        if (beast instanceof class_1472) {
            return "Cloud animal! Hulk touches cloud.";
        }
        if (beast instanceof class_1452) {
            return "Pink one. Hulk not eats you. ...Today.";
        }
        if (beast instanceof class_1428) {
            return "Tiny loud bird. Hulk careful.";
        }
        if (beast instanceof class_1496) {
            return "Horse. Too small to carry Hulk. Still good horse.";
        }
        if (beast instanceof class_1463) {
            return "Tiny jumper! Hulk jumps higher.";
        }
        if (beast instanceof class_4019) {
            return "Orange sneaky one. Hulk sees you.";
        }
        if (beast instanceof class_1473) {
            return "Snow friend! Hulk says hi.";
        }
        return "Little animal. Hulk is gentle.";
    }

    static String petOutro(class_1309 beast) {
        if (beast instanceof class_1493) {
            return "Good wolf. Hulk's pack.";
        }
        if (beast instanceof class_1451 || beast instanceof class_3701) {
            return "Small cat purrs. Hulk likes the sound.";
        }
        if (beast instanceof class_1430) {
            return "Good cow. Soft cow.";
        }
        if (beast instanceof class_1472) {
            return "Fluffy. Hulk wants a fluffy bed.";
        }
        if (beast instanceof class_1428) {
            return "Bird did not explode. Good.";
        }
        if (beast instanceof class_1496) {
            return "Horse likes Hulk. Smart horse.";
        }
        return "Animal not scared of Hulk. Good.";
    }

    /** A jukebox with a record in it within 24 blocks — dancing to music is HULK'S THING. */
    static class_2338 jukebox(class_3222 player) {
        class_1937 level = player.method_37908();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Only the 3×3 chunks around the player are scanned. The reach along an axis is
                // therefore 16 to 31 blocks, depending on where he stands in his chunk, before the
                // 24-block cut below.
                int cx = (player.method_24515().method_10263() >> 4) + dx;
                int cz = (player.method_24515().method_10260() >> 4) + dz;
                if (!level.method_8393(cx, cz)) {
                    continue;
                }
                for (class_2586 block : level.method_8497(cx, cz).method_12214().values()) {
                    class_2680 state = block.method_11010();
                    if (state.method_26204() instanceof class_2387 && state.method_11654(class_2387.field_11180)
                            && block.method_11016().method_10262(player.method_24515()) < 24 * 24) {
                        // Returns the first playing jukebox found in chunk order, not the nearest.
                        return block.method_11016();
                    }
                }
            }
        }
        return null;
    }

    /** A nearby water surface block, with air above and water below, for stones to bounce across. */
    static class_2338 water(class_3222 player) {
        class_1937 level = player.method_37908();
        class_5819 rnd = player.method_6051();
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        // 60 random samples, 4 to 16 blocks out. The result is random, and an existing lake can be
        // missed on a given call.
        for (int i = 0; i < 60; i++) {
            double angle = rnd.method_43058() * Math.PI * 2;
            double dist = 4 + rnd.method_43058() * 12;
            int x = class_3532.method_15357(player.method_23317() + Math.cos(angle) * dist);
            int z = class_3532.method_15357(player.method_23321() + Math.sin(angle) * dist);
            for (int dy = -3; dy <= 1; dy++) {
                class_2338 face = new class_2338(x, player.method_31478() + dy, z);
                if (!level.method_22340(face)
                        || !level.method_8316(face).method_15767(class_3486.field_15517)
                        || !level.method_8320(face.method_10084()).method_26215()
                        || !level.method_8316(face.method_10074()).method_15767(class_3486.field_15517)) {
                    continue;     // needs open water with air above for the rock to travel
                }
                double d = face.method_10262(player.method_24515());
                if (d < bestDist) {
                    bestDist = d;
                    best = face;
                }
                // Only the lowest qualifying height in each column counts, scanning from 3 below
                // to 1 above the player.
                break;
            }
        }
        return best;
    }

    static class_2338 bell(class_3222 player) {
        return player.method_51469().method_19494()
                .method_20006(holder -> holder.method_40225(class_7477.field_39292), player.method_24515(), 18,
                        class_4153.class_4155.field_18489)
                .filter(pos -> player.method_37908().method_8320(pos).method_26204() instanceof class_3709)
                .orElse(null);
    }

    static boolean cold(class_3222 player) {
        class_2338 pos = player.method_24515();
        return overworld(player) && player.method_37908().method_23753(pos).comp_349().method_33599(pos)
                && sky(player);
    }

    /** A loose flower to pick carefully. */
    static class_2338 flower(class_3222 player) {
        class_1937 level = player.method_37908();
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        for (class_2338 pos : class_2338.method_10097(player.method_24515().method_10069(-7, -2, -7),
                player.method_24515().method_10069(7, 2, 7))) {
            if (level.method_22340(pos) && level.method_8320(pos).method_26164(class_3481.field_15480)
                    && level.method_8320(pos.method_10074()).method_26164(class_3481.field_29822)) {
                double dist = pos.method_10262(player.method_24515());
                if (dist < bestDist) {
                    bestDist = dist;
                    best = pos.method_10062();
                }
            }
        }
        return best;
    }

    /** The highest natural block nearby to stand on and look far. */
    static class_2338 lookoutBlock(class_3222 player) {
        class_3218 level = player.method_51469();
        class_2338 best = null;
        // Starting the bar at 4 above means a lookout must be at least 5 and at most 13 blocks
        // higher. Each accepted column raises the bar, so the highest wins, and the first found
        // wins on ties.
        int bestY = player.method_31478() + 4;
        for (int dx = -14; dx <= 14; dx++) {
            for (int dz = -14; dz <= 14; dz++) {
                // 16 and 196 are squares: only columns between 4 and 14 blocks away, measured
                // flat.
                if (dx * dx + dz * dz < 16 || dx * dx + dz * dz > 196) {
                    continue;
                }
                int x = player.method_31477() + dx;
                int z = player.method_31479() + dz;
                if (!level.method_8393(x >> 4, z >> 4)) {
                    continue;
                }
                int top = level.method_8624(class_2902.class_2903.field_13203, x, z);
                if (top <= bestY || top > player.method_31478() + 13) {
                    continue;
                }
                class_2338 surface = new class_2338(x, top, z);
                class_2680 under = level.method_8320(surface.method_10074());
                if (under.method_26164(class_3481.field_15503) || under.method_26164(class_3481.field_15475) || !HulkLair.natural(under)) {
                    continue;
                }
                if (HulkFreeRoam.safeFeet(player, class_243.method_24955(surface))) {
                    bestY = top;
                    best = surface;
                }
            }
        }
        return best;
    }

    /** A clear ground spot ahead for a building project. */
    static class_243 front(class_3222 player, double ahead) {
        class_243 look = Thunderclap.forward(player.method_36454());
        return HulkFreeRoam.ground(player, player.method_19538().method_1019(look.method_1021(ahead)));
    }

    /** A standable spot with a ROOF over it, or home if it is close. */
    static class_243 roof(class_3222 player) {
        class_243 bed = HulkLair.home(player);
        // A home within 40 blocks is always chosen over a nearby roof.
        if (bed != null && player.method_19538().method_1025(bed) < 40 * 40) {
            return bed;
        }
        class_5819 rnd = player.method_6051();
        class_243 best = null;
        double bestDist = Double.MAX_VALUE;
        // 48 random samples, 2 to 14 blocks out. A spot counts as roofed when the sky check fails
        // 2 blocks above it. The result may be null, and SHELTER then waits where he is.
        for (int i = 0; i < 48; i++) {
            double angle = rnd.method_43058() * Math.PI * 2;
            double dist = 2 + rnd.method_43058() * 12;
            class_243 spot = HulkFreeRoam.ground(player, player.method_19538().method_1031(Math.cos(angle) * dist, 0,
                    Math.sin(angle) * dist));
            if (spot != null && !player.method_37908().method_8311(class_2338.method_49638(spot).method_10086(2))) {
                double d = spot.method_1025(player.method_19538());
                if (d < bestDist) {
                    bestDist = d;
                    best = spot;
                }
            }
        }
        return best;
    }

    /** A standable spot around a point, tried at several distances and angles. */
    static class_243 near(class_3222 player, class_243 target) {
        // Horizontal offset from the target toward the player.
        class_243 side = player.method_19538().method_1020(target).method_18805(1, 0, 1);
        // Player and target in the same column give no usable direction; fall back to +X before
        // normalizing.
        if (side.method_1027() < 0.01) {
            side = new class_243(1, 0, 0);
        }
        side = side.method_1029();
        // Radii are tried in this order, so 1.7 blocks is preferred and 2.8 is the last resort.
        for (double out : new double[]{1.7, 2.2, 1.3, 2.8}) {
            for (int i = 0; i < 8; i++) {
                // Angles alternate sides, so the 8 tries at each radius cover every 45-degree
                // heading: 0, -45, 90, -135, 180, 135, -90, 45. The search starts on the side
                // facing the player.
                double angle = i * Math.PI / 4 * (i % 2 == 0 ? 1 : -1);
                class_243 dir = new class_243(side.field_1352 * Math.cos(angle) - side.field_1350 * Math.sin(angle), 0,
                        side.field_1352 * Math.sin(angle) + side.field_1350 * Math.cos(angle));
                class_243 spot = HulkFreeRoam.ground(player, target.method_1019(dir.method_1021(out)));
                if (spot != null) {
                    return spot;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Shared boring parts.
    // ---------------------------------------------------------------------------------------

    static void firstTime(class_3222 player, String key, String memory) {
        class_2487 tag = HulkEgo.data(player);
        // Each key is recorded once. Later repeats add no milestone and leave Memory untouched.
        if (tag.method_10577("Did" + key)) {
            return;
        }
        tag.method_10556("Did" + key, true);
        HulkMilestones.add(player, memory);
        tag.method_10582("Memory", memory);
    }

    static void talk(class_3222 player, Run run, String line) {
        // An empty line, such as petIntro with no animal, says nothing.
        if (line == null || line.isEmpty()) {
            return;
        }
        // asked-for activities answer the player directly; the rest are idle character lines
        if (run != null && run.asked) {
            HulkEgo.say(player, line);
        } else {
            HulkCharacter.line(player, line);
        }
    }

    static String pick(class_3222 player, String... choices) {
        return choices[player.method_6051().method_43048(choices.length)];
    }

    // ---------------------------------------------------------------------------------------
    // The stones, skipping.
    // ---------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Stones advance once per server tick, at its end.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        skips(event.getServer());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Stones hold a level reference; clearing them on stop keeps none across a server restart.
        SKIPS.clear();
    }

    /** Advance every skipping stone: bounce across the surface, a splash and a sound per bounce. */
    static void skips(MinecraftServer server) {
        if (SKIPS.isEmpty()) {
            return;
        }
        Iterator<Skip> it = SKIPS.iterator();
        while (it.hasNext()) {
            Skip skip = it.next();
            long age = skip.level().method_8510() - skip.start();
            // The start time is 6 ticks after the throw, so a fresh stone waits here until the
            // snowball has had time to fly out.
            if (age < 0) {
                continue;
            }
            // A stone gets one splash per 6 ticks for bounces 0 through count, then is dropped at
            // count*6+2 ticks. For example, count 3 splashes at ages 0, 6, 12 and 18, at 0, 2.6,
            // 5.2 and 7.8 blocks along dir, and is removed at age 21.
            if (age > skip.count() * 6 + 2) {
                it.remove();
                continue;
            }
            if (age % 6 != 0) {
                continue;
            }
            int bounce = (int) (age / 6);
            class_243 at = skip.water().method_1019(skip.dir().method_1021(2.6 * bounce));
            // Water is probed 0.6 below the aim height, so the chain stops at the first bounce
            // point that is not over water.
            class_2338 over = class_2338.method_49637(at.field_1352, skip.water().field_1351 - 0.6, at.field_1350);
            if (!skip.level().method_8316(over).method_15767(class_3486.field_15517)) {
                it.remove();    // left the water
                continue;
            }
            skip.level().method_14199(class_2398.field_11202, at.field_1352, over.method_10264() + 1, at.field_1350,
                    14, 0.2, 0.05, 0.2, 0.1);
            // The last two bounces (bounce + 1 >= count) use the second sound. Pitch rises by 0.1
            // per bounce, from 1.4.
            skip.level().method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    bounce + 1 >= skip.count() ? class_3417.field_14737 : class_3417.field_14810,
                    class_3419.field_15248, 0.4f, 1.4f + bounce * 0.1f);
        }
    }
}
