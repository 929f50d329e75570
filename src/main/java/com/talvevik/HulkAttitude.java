package com.talvevik;

import com.zemobaki.forgeport.event.ServerChatEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.event.server.ServerStoppedEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.server.ServerLifecycleHooks;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/** Opinion, grumbles, and chat debounce. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkAttitude {

    private HulkAttitude() {}

    /** Openers and closers added to sour replies. */
    static final String[] GRUMBLE_START = {"Hrrr. ", "Ugh. ", "Grrr. ", "Hmph. ", "Puny question. ", "Hulk answers. Once. "};
    static final String[] GRUMBLE_END = {
            " Now leave Hulk alone.", " Hulk busy.", " Stop bugging Hulk.",
            " Hulk not your toy.", " Happy now?", " Do not ask again.",
            " Puny one talks too much.", " Go away now.",
            " Hulk is not a pet.", " Next question better be good.",
    };

    /** Lines for when the player talks too much. */
    static final String[] FED_UP = {
            "Too many words! Hulk head hurts!",
            "STOP TALKING. Hulk needs quiet.",
            "Blah blah blah. Hulk not listening.",
            "Puny mouth never stops! Enough!",
            "Hulk counts to ten. Puny one is still talking.",
            "Talk talk talk. Hulk wants to smash something instead.",
    };

    /** Chance that a reply takes a grumble: rises with anger, low trust and recent chatter. */
    static float sourness(class_3222 player) {
        class_2487 data = HulkEgo.data(player);
        float anger = data.method_10583("Anger");
        float trust = data.method_10583("Trust");
        // Clamped to 0.05..0.75 below. Example: anger 50, trust 30, chatter 5 gives 0.12 + 0.25 +
        // 0.15 + 0.20 = 0.72. The chatter term stops growing at 0.3, from 8 talk times on.
        float sour = 0.12F + anger / 100.0F * 0.5F
                + (trust < 40.0F ? 0.15F : 0.0F)
                - (trust > 75.0F ? 0.08F : 0.0F)
                + Math.min(0.3F, chatter(data) * 0.04F);
        return Math.max(0.05F, Math.min(0.75F, sour));
    }

    /** How many stored talk times fall within 60 seconds of the newest one. */
    static int chatter(class_2487 data) {
        long[] times = data.method_10565("TalkTimes");
        // An empty history gives 0. Otherwise the newest time always counts itself, so the result
        // is at least 1.
        long now = times.length == 0 ? 0 : times[times.length - 1];
        int overlapping = 0;
        for (long t : times) {
            // 1200 ticks is 60 seconds at 20 ticks per second. The bound is strict, so a time
            // exactly 60 seconds old is left out.
            if (now - t < 1200L) {
                overlapping++;
            }
        }
        return overlapping;
    }

    /** Record when the player talked to Hulk — timing only, never the text. */
    static void heard(class_3222 player) {
        class_2487 data = HulkEgo.data(player);
        long clock = HulkLife.clock(player);
        long[] times = data.method_10565("TalkTimes");
        // Keeps the last 11 times plus one new slot, which caps the history at 12. The range runs
        // past the end, so the new slot starts at 0 until the next line sets it.
        long[] next = Arrays.copyOfRange(times, Math.max(0, times.length - 11), times.length + 1);
        next[next.length - 1] = clock;
        data.method_10564("TalkTimes", next);
    }

    /**
     * Fed-up gate: at most every 20 seconds, rolling on how much the player has chattered lately plus anger.
     * Returns whether it spoke.
     */
    static boolean fedUp(class_3222 player, boolean planned) {
        class_2487 data = HulkEgo.data(player);
        long clock = HulkLife.clock(player);
        if (!planned || clock < data.method_10537("FedUpReady")) {
            return false;
        }
        int chatter = chatter(data);
        // Below 7 recent talks with anger under 60, the chance stays 0 and this never fires. Anger
        // of 60 or more alone gives 0.15.
        float chance = chatter >= 9 ? 0.70F : chatter >= 7 ? 0.35F : 0.0F;
        if (data.method_10583("Anger") >= 60.0F) {
            chance += 0.15F;
        }
        if (player.method_6051().method_43057() >= chance) {
            return false;
        }
        // The 400-tick (20 second) cooldown is set before replying.
        data.method_10544("FedUpReady", clock + 400L);
        HulkEgo.change(data, "Anger", 3.0F);
        HulkConversation.reply(player, "", FED_UP);
        gesture(player, 12);
        return true;
    }

    /**
     * Mood in the wording: sometimes swaps in the player's nickname, shouts when very angry, or adds a grumble when
     * sour (shouting and grumbling never both).
     */
    static String flavor(class_3222 player, String line) {
        if (line == null || line.isEmpty()) {
            return line;
        }
        class_2487 data = HulkEgo.data(player);
        class_5819 random = player.method_6051();
        String nick = HulkTopics.facts(player).method_10558("Nickname");
        if (!nick.isEmpty() && random.method_43057() < 0.35F) {
            // Only the first "puny one" is replaced.
            if (line.contains("puny one")) {
                line = line.replaceFirst("puny one", nick);
            } else if (line.startsWith("Puny one")) {
                // 8 is the length of "Puny one".
                line = nick + line.substring(8);
            }
        }
        if (data.method_10583("Anger") >= 75.0F && random.method_43057() < 0.5F) {
            // A period before a space or at the end becomes "!". For example, "Hulk tired. Go."
            // becomes "HULK TIRED! GO!". Shouting returns here, so it never gets a grumble too.
            return line.toUpperCase(Locale.ROOT).replaceAll("\\.( |$)", "!$1");
        }
        if (random.method_43057() < sourness(player)) {
            // A grumble goes either in front or at the end, never both.
            if (random.method_43056()) {
                return GRUMBLE_START[random.method_43048(GRUMBLE_START.length)] + line;
            }
            return line + GRUMBLE_END[random.method_43048(GRUMBLE_END.length)];
        }
        return line;
    }

    /** Plays a gesture only when Hulk is free to move. */
    static void gesture(class_3222 player, int id) {
        HulkLife.State state = HulkLife.state(player);
        if (!TalveVik.active(player) || !Transformation.ready(player) || MoveLoadout.busy(player)
                || state == null || state.mode == 2 || state.mode == 1
                || HulkLeap.charging(player) || WallParkour.attached(player)) {
            return;
        }
        HulkGestures.play(player, id, 1.0F, id == 11 ? 44 : id == 13 ? 40 : 34);
    }

    /** Picks a gesture from the topic tag, or from the intent when there is no tag. */
    static void gestureFor(class_3222 player, HulkConversation.Intent intent, String tag) {
        float anger = HulkEgo.data(player).method_10583("Anger");
        int gesture;
        // A tag takes priority over the intent. An unlisted tag gives no gesture; it does not fall
        // back to the intent.
        if (tag != null) {
            gesture = switch (tag) {
                case "T_MORNING", "T_BYE" -> 9;
                case "T_STRONG", "T_CHALLENGE", "T_BRAG", "T_VERSUS" -> 11;
                case "T_JOKE", "T_LAUGH", "T_GAME" -> 13;
                case "T_DANGER" -> 14;
                case "T_MAD", "T_HATES", "T_SET_HATE" -> 12;
                case "T_ASK", "T_ADVICE", "T_ABILITY", "T_MATH", "T_LANG", "T_REAL", "T_UNSURE", "T_ORIGIN" -> 10;
                default -> 0;
            };
        } else {
            gesture = switch (intent) {
                case GREETING -> 9;
                case THANKS, ENCOURAGE -> 11;
                case THREAT, SCOUT, ATTACK, RETARGET -> 14;
                case INSULT, RAGE -> anger >= 50.0F ? 8 : 12;
                case WHY, HELP, UNKNOWN -> 10;
                default -> 0;
            };
        }
        // 0 means no gesture.
        if (gesture != 0) {
            gesture(player, gesture);
        }
    }

    /**
     * Addressed = said a name for Hulk, is alone on the server, has an open question, or is still in a recent
     * conversation without naming another player.
     */
    static boolean addressed(class_3222 source, String message) {
        String text = HulkLanguage.clean(message);
        // The checks run in order. Naming Hulk answers first, even for the last conversation check
        // below.
        for (String name : ADDRESS) {
            if (HulkConversation.words(text, name)) {
                return true;
            }
        }
        if (source.field_13995.method_3788() <= 1) {
            return true;
        }
        class_2487 data = HulkEgo.data(source);
        long clock = HulkLife.clock(source);
        if (!data.method_10558("Question").isEmpty() && clock < data.method_10537("QuestionUntil")) {
            return true;
        }
        // Public sessions: stay in if you were heard recently; addressing someone else by name sends you home.
        if (clock - data.method_10537("LastChatTalk") > 400L) {
            return false;
        }
        for (class_3222 other : source.field_13995.method_3760().method_14571()) {
            // This is a substring test on the cleaned text, so another player's name inside a
            // longer word also counts.
            if (other != source && text.contains(HulkConversation.normalize(other.method_5477().getString()))) {
                return false;
            }
        }
        return true;
    }

    static final Set<String> ADDRESS = Set.of("hulk", "big guy", "green guy", "big green",
            "greenie", "jade giant", "hulky", "big fella");

    /** Chat waiting to be answered: each message waits a short random beat before Hulk talks. */
    static final Queue<Heard> HEARD = new ConcurrentLinkedQueue<>();

    record Heard(UUID player, String text, long at) {
    }

    @SubscribeEvent
    public static void chat(ServerChatEvent event) {
        class_3222 source = event.getPlayer();
        String message = event.getRawText();
        // Commands, blank lines, messages over 256 characters, and players without the power are
        // ignored before any queue work.
        if (source == null || message == null || message.isBlank() || message.startsWith("/")
                || message.length() > 256
                || !HulkLife.hasPower(source) || !addressed(source, message)) {
            return;
        }
        long now = source.field_13995.method_3780();
        // Drops scheduled entries more than 200 ticks overdue or more than 40 ticks ahead of the
        // server tick. Unscheduled entries (at == 0) are kept.
        HEARD.removeIf(entry -> entry.at() != 0
                && (now - entry.at() > 200L || entry.at() - now > 40L));
        // At most three messages waiting per player.
        if (HEARD.stream().filter(entry -> entry.player().equals(source.method_5667())).count() >= 3) {
            return;
        }
        // at == 0: the next server tick schedules the reply.
        HEARD.add(new Heard(source.method_5667(), message, 0L));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the end phase only.
        if (event.phase != TickEvent.Phase.END || HEARD.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            HEARD.clear();
            return;
        }
        long now = server.method_3780();
        Iterator<Heard> iterator = HEARD.iterator();
        while (iterator.hasNext()) {
            Heard entry = iterator.next();
            // Entries for players who are no longer online are discarded.
            class_3222 player = server.method_3760().method_14602(entry.player());
            if (player == null) {
                iterator.remove();
                continue;
            }
            if (entry.at() == 0) {
                // First seen: schedule the reply 8 to 17 ticks from now.
                iterator.remove();
                // Re-added at the tail, so this pass may meet it again. It then waits, since now
                // is before its time.
                HEARD.add(new Heard(entry.player(), entry.text(), now + 8 + player.method_6051().method_43048(10)));
                continue;
            }
            // A reply waits for TalkReady only when that is at most 40 ticks away. A longer wait
            // is not honored.
            if (now < entry.at() || now < HulkEgo.data(player).method_10537("TalkReady")
                    && HulkEgo.data(player).method_10537("TalkReady") - now <= 40) {
                continue;
            }
            iterator.remove();
            // Mark the session before speaking so follow-ups without Hulk's name are still answered.
            HulkEgo.data(player).method_10544("LastChatTalk", HulkLife.clock(player));
            HulkConversation.talk(player, entry.text());
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Cleared so queued chat never carries over into the next server run.
        HEARD.clear();
    }
}
