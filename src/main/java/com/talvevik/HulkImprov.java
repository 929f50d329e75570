/*
 * Turns a free chat message into one short in-character reply built from fixed template buckets.
 * options normalizes the message through HulkConversation.normalize and splits it on spaces. It
 * picks a theme key with key, weight and nounish, counts POSITIVE and NEGATIVE words, and chooses
 * one bucket from the message's shape: shouting, length, question form, leading verb or leading
 * pronoun. fill puts the key or verb into each template, and templates whose placeholders cannot
 * be filled are dropped. compose passes the candidates to HulkVariety.pick with brain and r, then
 * may add an OPEN prefix and a CLOSE suffix; the class itself keeps no changing state.
 */
package com.talvevik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.class_2487;
import net.minecraft.class_5819;

/**
 * Improv mode. The fallback for free conversation: Hulk still answers, in
 * character, in his green simple voice.
 *
 * <p>This is deliberately NOT a chatbot. Improv is mostly PARROTING: the
 * player's strongest word is turned back as a feeling, a guess or a question,
 * picked from a template bucket chosen by the shape and mood of the message.
 */
final class HulkImprov {
    /**
     * Every member is static, so the private constructor only stops instances from being made.
     */
    private HulkImprov() {}

    /** Template buckets. {X} = capitalized key, {x} = key as is; {V}/{v} the same for the verb. */
    static final String[] SELF_POS = {
            "Puny one sounds happy. Good. Hulk happy too.",
            "{X}? Good for puny one! Hulk is proud.",
            "Happy puny one makes quiet Hulk.",
            "HAH! Good news. Hulk likes good news.",
            "Puny one is having good day. Hulk too now."};
    /**
     * Chosen for messages starting with a first-person word when more NEGATIVE than POSITIVE words
     * occur. It is also the fallback when no key exists and negatives win.
     */
    static final String[] SELF_NEG = {
            "Puny one sounds sad. Hulk is here.",
            "{X}? That is bad. Hulk sits with puny one.",
            "Bad things happen. Hulk smashes bad things.",
            "Puny one is upset? Hulk listens. Tell Hulk more.",
            "Hrrm. Hulk does not like when puny one is sad."};
    /**
     * First-person messages with equal mood counts and a key. Every template but the last needs
     * the key.
     */
    static final String[] SELF = {
            "Puny one and {x}. Hulk remembers.",
            "{X}... puny one has interesting life.",
            "Hulk hears. Puny one and {x}. Good to know.",
            "Tell Hulk more about {x}.",
            "{X}? Puny one does strange things. Hulk still likes puny one.",
            "Hulk learns about puny one. {X}. Okay.",
            "Interesting. Hulk does not understand. But interesting."};
    /**
     * Chosen when the message starts with a second-person word or with hulk/hulks. It is kept even
     * without a key, in which case only its key-free templates survive.
     */
    static final String[] ABOUT_HULK = {
            "Hulk hears puny one talk about Hulk. Hulk likes attention.",
            "Hulk? {X}? Hulk does not think so.",
            "Hrrm. Puny one thinks things about Hulk. Hulk thinks things about puny one.",
            "{X}? Hulk is Hulk. That is all.",
            "Hulk is many things. Mostly green.",
            "Puny one knows Hulk well. A little.",
            "HAH! Hulk? Maybe. Hulk does not admit anything."};
    /**
     * Used only by the "my <word>" branch, which replaces the key with the word right after "my".
     */
    static final String[] MY = {
            "Puny one's {x}? Tell Hulk more.",
            "Hulk does not know puny one's {x}. Is {x} nice?",
            "{X}... Hulk protects puny one's {x} too. If {x} is nice.",
            "Puny one talks about {x}. Hulk listens.",
            "Hrrm. Puny one's {x}. Hulk remembers."};
    /**
     * Third-person messages with equal mood counts.
     */
    static final String[] OTHER = {
            "{X}? Hulk does not know {x}. Is {x} friend or enemy?",
            "Hulk hears about {x}. Hulk does not care. Hulk cares about puny one.",
            "{X}. If {x} bothers puny one, Hulk smashes.",
            "Hulk does not know {x}. Bring {x} here. Hulk will see.",
            "{X}... sounds like trouble. Hulk likes trouble."};
    /**
     * Chosen when POSITIVE words outnumber NEGATIVE ones in the third-person or default branch.
     */
    static final String[] STATE_POS = {
            "{X}! Sounds good. Hulk approves.",
            "Good! Hulk likes {x}. Probably.",
            "{X} sounds fun. Hulk wants to try.",
            "Nice. Hulk thinks {x} is good. Hulk does not know why."};
    static final String[] STATE_NEG = {
            "{X}? Bad. Hulk smashes bad things.",
            "Hulk does not like {x} either. Probably.",
            "{X} sounds bad. Hulk is here.",
            "Grrr. {X}. Show Hulk where. Hulk fixes it. With fists."};
    /**
     * Default bucket for neutral statements. Every template needs the key, so without one options
     * switches to another bucket.
     */
    static final String[] STATE = {
            "{X}? Hulk does not know {x}. Hulk thinks {x} is... fine.",
            "Hrrm. {X}. Puny one says many words. Hulk heard {x}.",
            "{X}. Hulk will remember {x}. Maybe.",
            "{X}? Hulk nods. Hulk does not understand. Hulk nods anyway.",
            "Hulk heard {x}. Hulk thinks about {x}. Hulk is done thinking.",
            "{X}! ...Hulk does not know what that means. Hulk says {x} too. {X}!",
            "Puny one talks about {x}. Hulk listens. Hulk is good listener. Sometimes.",
            "{X}? Is {x} in Minecraft? Hulk only knows block world.",
            "Hulk does not know {x}. Hulk knows SMASH. And now Hulk knows {x}. Word only.",
            "{X}. Hulk writes it down. Hulk cannot write. Hulk remembers instead.",
            "{X}... is that a new block? Hulk wants to punch it."};
    /**
     * Questions with a key. Q_NONE below is for questions without one and holds no placeholders.
     */
    static final String[] Q_KNOWN = {
            "{X}? Hulk does not know {x}. Is {x} food?",
            "{X}... Hulk never heard of {x}. Hulk can smash {x} if needed.",
            "Hulk will ask Banner about {x}. Banner is sleeping.",
            "{X}? Hulk thinks {x} is... smashable.",
            "Hulk does not know {x}. Hulk knows smashing. Smashing is enough.",
            "{X}? Too many letters. Hulk calls it \"thing\".",
            "Hulk thinks about {x}... Hulk head hurts.",
            "{X}. Hrrm. Is {x} strong? Hulk stronger.",
            "Hulk does not care about {x}. Hulk cares about puny one.",
            "{X}? Banner would know. Hulk only knows {x} sounds funny.",
            "Ask Hulk about smashing. Not {x}.",
            "{X}... Hulk guesses: yes.",
            "{X}... Hulk guesses: no.",
            "Hulk does not know. But Hulk can find {x} and throw it.",
            "{X}? Hulk heard puny ones talk about {x}. Hulk was not listening.",
            "Hulk has no idea what {x} is. Hulk is fine with that.",
            "{X}? Is that like a cow? Hulk likes cows.",
            "Is {x} dangerous? If dangerous, Hulk smashes. If not, Hulk naps.",
            "Hulk does not know {x}. Show Hulk. Hulk learns by smashing."};
    static final String[] Q_NONE = {
            "Hulk does not know. Hulk is strong, not smart.",
            "Good question. Hulk has bad answer: SMASH.",
            "Ask Banner. Banner knows things. Hulk knows fists.",
            "Hulk thinks... no. Hulk thinks yes. Hulk thinks too much.",
            "Why puny one asks Hulk hard questions?",
            "Hrrm. Answer is green. Answer is always green.",
            "Hulk does not know. Hulk will smash until Hulk knows.",
            "Maybe. Hulk flips a coin. Coin breaks.",
            "Hulk guesses yes. Hulk is usually right.",
            "Hulk guesses no. Hulk is usually right."};
    /**
     * Command replies. They rely on {v}, which options always sets before choosing this bucket.
     */
    static final String[] CMD = {
            "Hulk does not know how to {v}. Hulk can smash instead?",
            "{V}? Hulk tries. ...Something broke.",
            "Hulk does not {v}. Hulk SMASHES.",
            "Puny one wants Hulk to {v}? Hulk is not a butler.",
            "Hrrm. Hulk does that later. Maybe.",
            "{V}? Hulk will think about it. Done thinking. No.",
            "Hulk tries to {v}. Hulk is bad at that. Hulk is good at smashing.",
            "Hulk is too big to {v}. Hulk tries anyway. CRASH."};
    /**
     * No placeholders, so shouting gets a reply even when no key is found.
     */
    static final String[] SHOUT = {
            "WHY PUNY ONE SHOUTS? HULK SHOUTS LOUDER! HRAAAAA!",
            "HULK HEARS! NO NEED TO YELL! ...HULK YELLS TOO!",
            "LOUD PUNY ONE! HULK LIKES LOUD!",
            "Puny one yells. Hulk respects. HRAAA!"};
    /**
     * For messages of one or two words that still yield a key; the key is echoed back.
     */
    static final String[] TINY = {
            "{X}?",
            "Hrrm. {X}.",
            "{X}! ...What?",
            "Hulk does not know {x}. Hulk says {x} back. {X}.",
            "{X}? Is that a word? Hulk will use it. {X}!"};
    /**
     * The empty last entry lets a chosen opener add nothing.
     */
    static final String[] OPEN = {
            "Hrrm. ", "HRRR. ", "Hmm... ", "Puny one says strange things. ",
            "Hulk listens. ", "Hulk thinks... ", "Wait. ", "Okay. ",
            "Huh. ", "Listen. ", "Hulk heard that. ", "Grrr... ",
            "Puny one! ", "So. ", "Hah. ", "Ehh. ", ""};
    /**
     * The empty entries at both ends let a chosen closer add nothing.
     */
    static final String[] CLOSE = {
            "", " Hulk is sure.", " Probably.", " Hulk thinks.", " Do not tell Banner.", " Hrrm.",
            " That is Hulk's answer.", " Simple.", " HULK SMASH.", " Hulk is strongest there is.",
            " Ask Banner for long answer.", " Hulk has spoken.", " Next question.", " Hulk is hungry now.",
            " ...Maybe.", " Puny one is funny.", " Hulk likes talking to puny one.", ""};

    /**
     * Built by splitting one long string on single spaces, so contractions written as "it s" or
     * "don t" add the fragments as separate words. Repeated words such as "so", "yes" and "no" are
     * simply merged by the set. Any word here scores Integer.MIN_VALUE in weight and is never
     * nounish, so "please" and "hulk" can never become the key.
     */
    static final Set<String> STOP = new HashSet<>(Arrays.asList((
            "a an the and or but so to of in on at for with from by about into over under up "
            + "down out off is are am was were be been being it its this that these those there "
            + "here i me my mine you your yours u ur we us our they them their he him his she her "
            + "hers it s i m im ive i ve id i d ill i ll youre you re dont don t do does did doing "
            + "done have has had having not no yes yeah yep nope just really very so too also "
            + "only even still already again then than now today tomorrow yesterday when where "
            + "what why how who which whose whom can could would will should shall may might must "
            + "get got getting go going gone went make made making take took taking give gave "
            + "want wanna need like likes liked love think know knew see saw look looking say said tell told "
            + "let lets ok okay hulk big guy bro dude man lol lmao haha hey yo hi hello please "
            + "pls plz thanks thank well um uh hmm oh ah wow all any some many much more most lot "
            + "lots thing things stuff something anything everything nothing someone anyone "
            + "everyone one two kind sort type way gonna gotta kinda sorta maybe probably "
            + "actually literally basically right yes no if because cause cuz since while").split(" ")));
    /**
     * Counted per word in options to set the mood. Each word also costs 3 points in weight.
     */
    static final Set<String> POSITIVE = new HashSet<>(Arrays.asList(
            "good", "great", "awesome", "love", "nice", "cool", "happy", "fun", "best", "amazing",
            "beautiful", "glad", "yay", "wonderful", "excited", "won", "win", "fantastic", "perfect",
            "sweet", "epic", "lit", "fire", "goated", "yummy", "tasty", "cute", "proud", "lucky",
            "free", "rich", "strong"));
    /**
     * A word here can also sit in PAST ("broke", "lost", "hurt"), so it takes both penalties in
     * weight.
     */
    static final Set<String> NEGATIVE = new HashSet<>(Arrays.asList(
            "bad", "sad", "hate", "awful", "terrible", "worst", "angry", "mad", "died", "dead",
            "lost", "lose", "annoying", "hurt", "sick", "scared", "broke", "broken", "failed",
            "boring", "ugh", "tired", "stuck", "hard", "difficult", "ugly", "gross", "weird",
            "cringe", "sucks", "pain", "crying", "alone", "stupid", "dumb", "mean", "rude",
            "unfair", "late", "wrong", "stole", "steal", "stolen", "bully", "bullied", "bullies",
            "punched", "yelled", "cheated", "lied", "fired", "grounded", "crashed", "ruined"));
    /** Verbs: weighed down as a theme key, never joined as a noun, and they mark commands. */
    static final Set<String> VERBS = new HashSet<>(Arrays.asList(
            "build", "make", "find", "bring", "give", "show", "help", "fix", "open", "close",
            "eat", "drink", "run", "walk", "jump", "swim", "fly", "climb", "dig", "mine", "craft",
            "cook", "play", "sing", "dance", "read", "write", "draw", "throw", "catch", "kick",
            "punch", "break", "smash", "hit", "grab", "hold", "push", "pull", "carry", "lift",
            "stop", "wait", "follow", "come", "go", "stay", "sit", "sleep", "wake", "call", "tell",
            "say", "shout", "yell", "whisper", "count", "spell", "guess", "pick", "choose", "buy",
            "sell", "steal", "hide", "seek", "search", "explore", "visit", "watch", "listen",
            "learn", "teach", "try", "clean", "wash", "paint", "plant", "feed", "pet", "hug", "kiss",
            "fight", "beat", "kill", "save", "protect", "guard", "attack", "destroy", "burn",
            "freeze", "melt", "shoot", "use", "put", "drop", "place", "move", "turn", "spin",
            "flip", "roll", "shake", "wave", "clap", "laugh", "cry", "smile", "stare",
            "think", "remember", "forget", "imagine", "believe", "dream"));

    /** A player bragging about something just done ("i built ...", "i finally won ..."). */
    static final Pattern BRAG = Pattern.compile(
            "^i (?:just |finally |also )?(?:built|made|found|got|beat|killed|finished|won|crafted"
            + "|tamed|caught)\\s+");

    /**
     * Past-tense and third-person verb forms. VERBS is present tense only, so
     * these are listed here to keep words like "stole" from being taken as the
     * subject; the key then falls on the object instead.
     */
    static final Set<String> PAST = new HashSet<>(Arrays.asList(
            "stole", "went", "bought", "took", "made", "said", "came", "ran", "saw", "ate", "fell",
            "broke", "gave", "got", "left", "lost", "won", "told", "thought", "found", "sold",
            "wrote", "drove", "flew", "swam", "sang", "began", "threw", "caught", "fought",
            "hit", "hurt", "kept", "slept", "sent", "spent", "built", "brought", "taught",
            "felt", "met", "paid", "sat", "stood", "understood", "wore", "woke", "became",
            "forgot", "chose", "rode", "hid", "bit", "shook", "drew", "grew", "knew", "heard",
            "held", "led", "meant", "read", "set", "put", "cut", "let", "quit",
            "seems", "looks", "sounds", "feels", "wants", "needs", "gets", "goes", "makes",
            "takes", "keeps"));
    /** Words too generic to make a good theme key; weighed down and never joined as a noun. */
    static final Set<String> GENERIC = new HashSet<>(Arrays.asList(
            "weather", "place", "time", "people", "world", "game", "person", "guy", "girl",
            "boy", "friend", "friends", "life", "day", "night", "week", "year", "idea",
            "question", "problem", "way", "part", "name", "word", "words",
            "crazy", "weird", "fine"));

    /** How specific a word is, from its length minus penalties. Integer.MIN_VALUE if unusable. */
    static int weight(String w) {
        // Words shorter than three letters are rejected before the digit test. That also keeps an
        // empty token from counting as all digits.
        if (w.length() < 3 || STOP.contains(w) || w.chars().allMatch(Character::isDigit)) {
            return Integer.MIN_VALUE;
        }
        // The penalties add up. "hurt" is 4 - 5 (PAST) - 3 (NEGATIVE) = -4, while "creeper" keeps
        // its 7.
        int s = w.length();                       // longer words are usually more specific
        if (VERBS.contains(w) || PAST.contains(w)) {
            s -= 5;                               // verbs name an action, not a subject
        }
        if (w.endsWith("ing") || w.endsWith("ed")) {
            s -= 4;                               // gerunds/participles are rarely the topic
        }
        if (w.endsWith("ly")) {
            s -= 5;                               // adverbs are never a good echoable key
        }
        if (GENERIC.contains(w)) {
            s -= 4;                               // too general: a weak anchor
        }
        if (POSITIVE.contains(w) || NEGATIVE.contains(w)) {
            s -= 3;                               // emotion word, not the subject
        }
        return s;
    }

    /** Plausible noun/subject — not a verb, grammar glue, filler, or emotion word. */
    static boolean nounish(String w) {
        // Applies the same word lists as weight. The difference is that any penalty here
        // disqualifies the word outright instead of lowering its score.
        return w.length() > 2 && !STOP.contains(w) && !VERBS.contains(w) && !PAST.contains(w)
                && !w.endsWith("ing") && !w.endsWith("ed") && !w.endsWith("ly")
                && !POSITIVE.contains(w) && !NEGATIVE.contains(w) && !GENERIC.contains(w);
    }

    /**
     * The best subject for the message, by weight — not the FIRST remaining
     * word. If the strongest word is a noun next to ANOTHER noun, the two are
     * joined into a compound key.
     */
    static String key(String[] w) {
        // Traced on "my diamond sword broke": my is a stop word, diamond scores 7, sword 5, and
        // broke -3. best is diamond at index 1.
        String best = null;
        int bestScore = Integer.MIN_VALUE;
        int at = -1;
        for (int i = 0; i < w.length; i++) {
            int s = weight(w[i]);
            // The comparison is strict, so on a tie the earlier word wins.
            if (s > bestScore) {
                bestScore = s;
                best = w[i];
                at = i;
            }
        }
        // If every word is unusable, no score beats Integer.MIN_VALUE, best stays null, and there
        // is no key.
        if (best == null || bestScore == Integer.MIN_VALUE) {
            return null;
        }
        // The word before is tried before the word after, and only one neighbour is ever joined.
        // In the trace above "my" is not nounish, so the following "sword" is joined, giving
        // "diamond sword".
        if (at > 0 && nounish(w[at - 1]) && nounish(best)) {
            return w[at - 1] + " " + best;
        }
        if (at + 1 < w.length && nounish(w[at + 1]) && nounish(best)) {
            return best + " " + w[at + 1];
        }
        return best;
    }

    static String cap(String s) {
        // Upper-cases only the first character; null and empty pass through unchanged.
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * A null key or verb leaves its placeholders untouched. options filters out such templates
     * before calling fill, so no literal braces reach a reply.
     */
    static String fill(String tmpl, String key, String verb) {
        String r = tmpl;
        if (key != null) {
            r = r.replace("{X}", cap(key)).replace("{x}", key);
        }
        if (verb != null) {
            r = r.replace("{V}", cap(verb)).replace("{v}", verb);
        }
        return r;
    }

    /**
     * The candidate replies for this message, or null to stay silent.
     * Selection lives in HulkVariety.
     */
    static String[] options(String raw) {
        if (raw == null) {
            return null;
        }
        // The raw text is kept for the question mark and shout checks. The normalized form drives
        // all word tests.
        String n = HulkConversation.normalize(raw);
        if (n.isEmpty()) {
            return null;
        }
        String[] w = n.split(" ");
        // The key is taken before the bucket is chosen, but the "my" branch may replace it.
        String key = key(w);

        int pos = 0;
        int neg = 0;
        for (String x : w) {
            if (POSITIVE.contains(x)) {
                pos++;
            }
            if (NEGATIVE.contains(x)) {
                neg++;
            }
        }
        // The question mark is looked for in raw, so it counts even if normalize removes
        // punctuation. A leading question word also counts without any mark.
        boolean q = raw.contains("?") || w[0].matches("what|why|how|who|where|when|which|is|are|am|can|could|do|does|did|will|would|should|have|has|was|were|whats|whos|hows|wheres");
        // The length includes spaces and punctuation, and at least one Latin capital must appear.
        // "HULK SMASH" qualifies; "OK!!!" is too short, and "hulk SMASH" fails the upper-case
        // test.
        boolean shout = raw.length() > 6 && raw.equals(raw.toUpperCase(Locale.ROOT))
                && raw.matches(".*[A-Z].*");

        String verb = null;
        String[] bucket;
        // The order of the branches decides ties: a shouted question gets SHOUT, and a two-word
        // question with a key gets TINY.
        if (shout) {
            bucket = SHOUT;
        } else if (w.length <= 2 && key != null) {
            bucket = TINY;
        } else if (q) {
            bucket = key != null ? Q_KNOWN : Q_NONE;
        } else if (VERBS.contains(w[0]) || w[0].equals("please") && w.length > 1 && VERBS.contains(w[1])) {
            verb = w[0].equals("please") ? w[1] : w[0];
            // "build a house" gives key "house" (build scores 0, house 5), so verb becomes "build
            // house" and a template reads "Hulk does not know how to build house." For "please dig
            // now" the key is dig itself, so the verb stays "dig".
            if (key != null && !key.equals(verb)) {
                verb = verb + " " + key;
            }
            bucket = CMD;
        } else if (w[0].equals("my") && w.length > 1 && !STOP.contains(w[1]) && pos == neg) {
            // The word after "my" is used as it stands, even if it is a verb or short, because
            // only STOP was checked.
            key = w[1];
            bucket = MY;
        } else if (w[0].matches("i|im|ive|id|ill|my|me|we")) {
            // When moods tie and there is no key, SELF_POS is used, since SELF needs a key in all
            // but one template.
            bucket = pos > neg ? SELF_POS : neg > pos ? SELF_NEG
                    : key != null ? SELF : SELF_POS;
        } else if (w[0].matches("you|youre|your|u|ur|hulk|hulks") || n.startsWith("you ")) {
            bucket = ABOUT_HULK;
        } else if (w[0].matches("he|she|they|his|her|their|someone|somebody|everyone|people")) {
            bucket = neg > pos ? STATE_NEG : pos > neg ? STATE_POS : OTHER;
        } else {
            bucket = pos > neg ? STATE_POS : neg > pos ? STATE_NEG : STATE;
        }

        // Only buckets whose templates all or mostly need a key are switched. That means OTHER and
        // the STATE buckets, since TINY and Q_KNOWN already require a key and MY always sets one.
        // They are replaced by a mood bucket or Q_NONE.
        if (key == null && bucket != Q_NONE && bucket != SHOUT && bucket != CMD
                && bucket != SELF_POS && bucket != SELF_NEG && bucket != ABOUT_HULK) {
            bucket = pos > neg ? SELF_POS : neg > pos ? SELF_NEG : Q_NONE;
        }
        List<String> out = new ArrayList<>();
        for (String t : bucket) {
            // Templates that need a missing key or verb are skipped. With no key, SELF_POS keeps
            // four of its five entries.
            if (key == null && (t.contains("{x}") || t.contains("{X}"))) {
                continue;
            }
            if (verb == null && (t.contains("{v}") || t.contains("{V}"))) {
                continue;
            }
            out.add(fill(t, key, verb));
        }
        // null tells the caller to stay silent.
        return out.isEmpty() ? null : out.toArray(new String[0]);
    }

    /** One improv reply, or null to stay silent. */
    static String compose(class_2487 brain, class_5819 r, String raw) {
        // Stays silent when options yields nothing, before r or brain is touched.
        String[] options = options(raw);
        if (options == null) {
            return null;
        }
        // The choice among candidates belongs to HulkVariety.pick. The calls on r then run in a
        // fixed order: the opener gate and index, then the closer gate and index.
        String core = HulkVariety.pick(brain, r, options);
        // An opener is used only when r.method_43048(3) returns 0. Its index then comes from a
        // second call bounded by OPEN.length.
        String pre = r.method_43048(3) == 0 ? OPEN[r.method_43048(OPEN.length)] : "";
        String post = r.method_43048(3) == 0 ? CLOSE[r.method_43048(CLOSE.length)] : "";
        // replies that already open with a roar get no opener
        if (core.startsWith("HRR") || core.startsWith("WHY") || core.startsWith("LOUD")
                || core.startsWith("HULK")) {
            // The opener is cleared only after it has been drawn, so the calls on r happen in the
            // same order whatever the reply starts with.
            pre = "";
        }
        // trim drops any whitespace left at either end of the assembled reply.
        return (pre + core + post).trim();
    }
}
