/*
 * Handles two chat moves and one greeting choice. answer checks whether a normalized message turns
 * the question back or agrees, and replies from a pool chosen by the recently stored topic. greet
 * decides whether a hello should recall recent insults or a long absence. Both read timestamps and
 * counters from the passed state compound and return true when they sent a reply themselves.
 */
package com.talvevik;

import java.util.regex.Pattern;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * Conversational continuity: answering you back when you turn the question (what about you, me
 * too) and opening well — a returning greeter who remembers how you've been treating him.
 */
final class HulkContinue {

    private HulkContinue() {
    }

    /**
     * Turning the question back on him ("what about you"), and agreeing with him ("me too").
     * Both are answered against the last topic, if it was set within the last minute.
     */
    static final Pattern ABOUT_YOU = Pattern.compile(
            "^(?:and |so |well |ok |okay )?(?:what about you|how about you|and you|you|u|"
                    + "what about u|how about u|hbu|wbu|and u|your turn to answer|"
                    + "what about hulk|and hulk|you too)(?: hulk| big guy)?$");
    static final Pattern SAME = Pattern.compile(
            "^(?:me too|same|same here|me neither|me either|i do too|i also|so do i|so am i|"
                    + "i agree|true|facts|real|exactly|yes same)(?: hulk| big guy| lol| haha)?$");

    static boolean answer(class_3222 player, class_2487 state, String msg, long now) {
        String norm = HulkConversation.normalize(msg);
        // The topic counts only if LastTopicAt is under 1200 ticks old. For example, a topic set
        // at 5000 still applies at 6100 but not at 6300, when lastTopic is empty.
        String lastTopic = now - state.method_10537("LastTopicAt") < 1200
                ? state.method_10558("LastTopic") : "";
        // The whole normalized message must match: one optional lead-in, one listed phrasing and
        // an optional " hulk" or " big guy". So "so what about you hulk" matches, "what about you
        // today" does not, and a bare "you" or "u" does.
        if (ABOUT_YOU.matcher(norm).matches()) {
            // With no recent topic, or one not listed, the default pool answers, so this branch
            // replies even when lastTopic is empty.
            String[] reply = switch (lastTopic) {
                case "T_SAD" -> new String[]{"Hulk? Hulk okay when puny one okay.",
                        "Hulk sad sometimes too. Hulk smashes it.", "Hulk not sad. Hulk sits with you anyway."};
                case "T_HAPPY" -> new String[]{"Hulk happy too. Little bit.", "Hulk happy. Do not tell anyone.",
                        "If puny one happy, Hulk happy."};
                case "T_TIRED" -> new String[]{"Hulk never tired. ...Little tired.", "Hulk could sleep on a mountain.",
                        "Hulk rests when Banner drives."};
                case "T_HUNGRY" -> new String[]{"Hulk ALWAYS hungry.", "Hulk wants ten steaks. Maybe eleven.",
                        "Hungry? Hulk is hunger."};
                case "T_BORED" -> new String[]{"Hulk bored too. Let's smash something.", "Hulk never bored. Big world.",
                        "Bored? Hulk finds a mountain to jump on."};
                case "T_MAD" -> new String[]{"Hulk always angry. That is Hulk's secret.", "Hulk angry too. Angry together.",
                        "Hulk is angry for both of us."};
                case "T_SET_LIKE", "T_LIKES", "T_FAVORITE" -> new String[]{"Hulk likes smashing. And pie.",
                        "Hulk likes quiet places. And jumping.", "Hulk likes puny one. Sometimes."};
                case "T_SET_HATE", "T_HATES" -> new String[]{"Hulk hates cages. And Ross.",
                        "Hulk hates being called monster.", "Hulk hates creepers. Sneaky green things."};
                case "T_SET_NAME", "T_MY_NAME", "T_IDENTITY" -> new String[]{"Hulk is Hulk. Strongest there is.",
                        "Hulk. Just Hulk.", "Name is HULK."};
                case "STATUS", "GREETING", "T_MORNING" -> new String[]{"Hulk good. Hulk strong.",
                        "Hulk okay. Better now.", "Hulk fine. Hulk always fine. Mostly."};
                case "T_AGE" -> new String[]{"Hulk does not count years. Hulk counts smashes."};
                case "T_DOING" -> new String[]{"Hulk listening to puny one. That is what Hulk does."};
                default -> new String[]{"Hulk? Hulk is Hulk. Strongest there is.",
                        "Hulk good. Ask Hulk something real.", "Hulk is fine. Hulk is always here."};
            };
            HulkConversation.reply(player, "", reply);
            return true;
        }
        // "me too" — agreement on what you were just talking about.
        if (SAME.matcher(norm).matches() && !lastTopic.isEmpty()) {
            String[] reply = switch (lastTopic) {
                case "T_LIKES", "T_FAVORITE", "T_SET_LIKE" ->
                        new String[]{"We same! Hulk and puny one like same things.",
                                "Good. Puny one has good taste. Like Hulk."};
                case "T_HATES", "T_SET_HATE" -> new String[]{"We hate same things. Good team.",
                        "Then we smash it together."};
                case "T_TIRED" -> new String[]{"Both tired. Rest together.", "Then we sit. No fighting."};
                case "T_HUNGRY" -> new String[]{"Then we eat. Lots.", "Hungry team! Find food!"};
                case "T_BORED" -> new String[]{"Then we go somewhere. Big world."};
                case "STATUS" -> new String[]{"Good. Both okay.", "Hulk glad."};
                default -> new String[]{"We same. Hulk and puny one.", "Hrrm. Same. Good.",
                        "Puny one and Hulk think the same. Strange. Good."};
            };
            HulkConversation.reply(player, "", reply);
            return true;
        }
        // Neither pattern matched and nothing was sent.
        return false;
    }

    /**
     * Continuity at the door: a long-absent greeting, and the callback to having been insulted.
     */
    static boolean greet(class_3222 player, class_2487 state, long now) {
        class_2487 insults = state.method_10562("InsultLog");
        // Needs an insult within the last 24000 ticks, at least two counted under "all", and a 45%
        // roll. This branch leaves LastGreetAt untouched, so a later greet can still give the
        // absence greeting.
        if (now - state.method_10537("InsultLast") < 24000 && insults.method_10550("all") >= 2
                && player.method_6051().method_43057() < 0.45f) {
            HulkConversation.reply(player, "",
                    "Hrrm. Puny one was mean to Hulk before. Hulk remembers.",
                    "Oh. Now puny one says hello. After the bad words?",
                    "Hulk still remembers what puny one called Hulk.");
            return true;
        }
        long last = state.method_10537("LastGreetAt");
        // last > 0 skips players with no recorded greeting, and more than 12000 ticks must have
        // passed before a 40% roll decides. For example, last at 10000 and now at 23000 qualifies.
        if (now - last > 12000 && last > 0 && player.method_6051().method_43057() < 0.4f) {
            state.method_10544("LastGreetAt", now);
            HulkConversation.reply(player, "",
                    "Puny one! Long time. Hulk was waiting.",
                    "There you are. Hulk wondered.",
                    "Hello again. Hulk remembers you.");
            return true;
        }
        // Every call that reaches here resets LastGreetAt, so a failed 40% roll also restarts the
        // absence timer, and the first call ever records the first greeting.
        state.method_10544("LastGreetAt", now);
        return false;
    }
}
