package com.talvevik;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_5819;

/**
 * Detects when the player insults or threatens the Hulk and builds the Hulk's comeback
 * lines: the signature noun/adjective is flipped and thrown back
 * ("idiot?" → "Puny one is the IDIOT!"). Spelling and grammar variations are absorbed by
 * the shared {@link HulkConversation#normalize} pass plus the word lists below.
 */
public final class HulkInsults {

    /** What the Hulk lashes out about. */
    public enum Kind { PHRASE, NOUN, ADJ, THREAT }

    /** A detected insult: the category and the word/phrase that anchors the comeback. */
    public record Hit(Kind kind, String word) {}

    // ── word lists ────────────────────────────────────────────────────────

    /** Multi-word insults. */
    static final String[] PHRASES = {
            "fuck you", "fuck u", "fuk you", "fuk u", "fck you", "fck u", "fk you", "fk u",
            "f you", "f off you", "fuq you", "fuc you", "phuck you", "fuck ya", "fuck off hulk",
            "fuk off", "fck off", "fk off", "fuck off", "fuck yourself", "go fuck yourself",
            "f off", "f u", "fu",
            "screw you", "screw off", "piss off", "sod off", "bugger off", "bugger you",
            "go to hell", "burn in hell", "rot in hell", "damn you", "curse you", "to hell with you",
            "up yours", "bite me", "kiss my ass", "kiss my butt", "eat shit", "eat dirt", "suck my",
            "blow me", "drop dead", "go die", "go away", "get lost", "get out", "get out of here",
            "gtfo", "beat it", "scram", "buzz off", "shove off", "take a hike",
            "shut up", "shut it", "shut your mouth", "shut your face", "shut your trap",
            "shut the fuck up", "stfu", "zip it", "nobody asked", "who asked", "no one asked",
            "i hate you", "i hate u", "i really hate you", "i hate you so much", "i despise you",
            "i loathe you", "i cant stand you", "you disgust me", "you make me sick",
            "you suck", "u suck", "you stink", "you smell", "you reek",
            "nobody likes you", "no one likes you", "nobody loves you", "no one loves you",
            "everyone hates you", "everybody hates you", "everyone laughs at you",
            "you are nothing", "you mean nothing", "you are a joke", "what a joke",
            "skill issue", "cry about it", "cope", "get rekt", "get good", "git gud",
            "get a life", "touch grass", "your mom", "yo mama", "yo momma", "talk to the hand",
            "go cry", "cry more", "boo hoo", "you are dead to me",
            "piece of shit", "piece of crap", "piece of garbage", "piece of trash", "piece of junk",
            "waste of space", "waste of air", "waste of time", "son of a bitch",
            "you are a disappointment", "you ruin everything", "you are the worst",
            "worst hulk ever", "you are so bad", "you are bad",
            "kill yourself", "kys", "go kill yourself",
    };

    /** One-word insulting nouns — flipped back as "puny one is the IDIOT!". */
    static final String[] NOUNS = {
            // generic insults + their common slips
            "idiot", "idot", "idiet", "idjit", "moron", "morron", "imbecile", "cretin",
            "dumbass", "dumb ass", "dummy", "dumbo", "dimwit", "nitwit", "halfwit",
            "numbskull", "numbnut", "knucklehead", "bonehead", "blockhead", "meathead",
            "airhead", "pea brain",
            "fool", "buffoon", "oaf", "clod", "dolt", "dunce", "simpleton",
            "loser", "clown", "bozo", "joke", "noob", "newb", "scrub", "npc",
            "trash", "garbage", "rubbish", "junk", "failure", "freak", "weirdo", "creep",
            "monster", "brute", "ape", "gorilla", "baboon", "caveman", "neanderthal",
            "troll", "ogre", "pig", "slob", "cow", "rat", "worm", "maggot", "snake",
            "weasel", "coward", "wimp", "weakling", "crybaby", "baby",
            "nerd", "dork", "jerk",
            // rude slurs + common slips
            "asshole", "arsehole", "ass", "arse", "bastard", "bitch", "dick", "dickhead",
            "prick", "cock", "twat", "wanker", "tosser", "bellend", "git",
            "pillock", "plonker", "prat", "muppet", "numpty",
            "scumbag", "scum", "dirtbag", "sleazebag", "douche", "douchebag",
            "shithead", "shitface", "turd", "motherfucker", "fucker", "fuckface", "fuckhead",
            "dipshit", "jackass", "punk", "lowlife", "degenerate", "peasant", "lump", "blob",
            "green blob", "freakshow", "nobody", "zero", "disgrace", "embarrassment",
            "mistake", "pest", "parasite", "leech", "menace", "psycho", "lunatic", "maniac",
            "nutjob", "goblin", "gremlin", "hobo", "potato", "walnut", "donkey", "mutt",
            "hag", "witch", "bum", "slacker", "waste", "disappointment", "snowflake", "karen",
            "simp", "tryhard", "weapon", "tool", "lightweight", "pushover", "doormat", "sucker",
            "chump", "sheep", "puppet", "toddler", "hamster",
            "toad", "slug", "cockroach", "roach", "vermin", "loudmouth",
    };

    /** One-word insulting adjectives — flipped as "Hulk not stupid! Puny one STUPID!". */
    static final String[] ADJS = {
            // generic insults + their common slips
            "stupid", "dumb", "stoopid", "stupud", "stupi", "dum", "dumm",
            "idiotic", "moronic", "brainless", "mindless", "clueless", "useless", "worthless",
            "pointless", "hopeless", "pathetic", "pitiful",
            "ugly", "hideous", "gross", "disgusting", "nasty",
            "weak", "feeble", "puny", "lame", "annoying", "irritating", "slow", "fat", "smelly", "stinky",
            "terrible", "awful", "horrible", "dreadful", "boring",
            // internet slang + misspellings
            "cringe", "cringy", "cringey", "braindead", "brain dead", "dense", "thick", "soft",
            "toxic", "trash", "garbage", "dogwater", "dog water", "mid", "washed", "washed up", "bad",
            "crap", "crappy", "shit", "shitty", "sucky", "lousy",
            "incompetent", "clumsy", "slowpoke", "dull", "overrated", "unwanted", "unloved",
            "hated", "dirty", "filthy", "rotten",
            // rude + mental + common slips
            "insane", "crazy", "psycho", "deranged", "unhinged", "demented", "senile",
            "dopey", "goofy", "simple", "obnoxious", "rude", "evil", "vile", "repulsive",
            "revolting", "primitive", "savage", "ignorant", "childish", "immature", "spineless",
            "gutless", "cowardly", "weird", "creepy", "fat headed", "big headed",
            // fear words
            "scared", "afraid", "frightened", "terrified", "chicken",
    };

    /** Soft insults — fired only past extra gating (never alongside praise or in a
     *  question). */
    static final Set<String> SOFT = set("scared", "afraid", "frightened", "terrified", "chicken",
            "sick", "savage", "bad", "crazy", "insane", "simple", "soft", "baby", "sheep", "joke",
            "mid", "thick", "washed", "weird", "dirty", "slow", "dull", "toxic", "evil", "rude");

    /** Hype words — any of them marks the line as praise, which holds back soft bare-word
     *  insults and a few phrases. */
    static final Set<String> HYPE = set("awesome", "amazing", "great", "best", "love", "cool",
            "nice", "incredible", "legend", "legendary", "goat", "epic", "strong", "beautiful",
            "good", "proud", "impressive", "insane", "beast", "sick", "brilliant", "perfect",
            "fantastic", "wonderful", "badass", "fire", "lit", "dope", "clutch", "op", "unstoppable");

    /** Glue words allowed around a bare-word insult while still counting as jabbing AT
     *  the Hulk — pronouns, intensifiers, address words and chat noise. */
    static final Set<String> FILLER = set("you", "u", "ya", "ur", "your", "youre", "are", "r",
            "a", "an", "the", "such", "so", "very", "what", "big", "little", "fat", "stupid", "dumb", "stoopid", "stupud", "stupi", "dum", "dumm", "ugly",
            "fucking", "fuckin", "freaking", "effing", "damn", "bloody", "total", "complete",
            "absolute", "utter", "massive", "huge", "giant", "hulk", "green", "guy", "big guy",
            "man", "dude", "bro", "hey", "yo", "oh", "ok", "okay", "lol", "lmao", "haha", "just",
            "really", "literally", "is", "such a", "as", "of", "and", "an",
            "old", "stinky", "smelly", "lazy", "goofy", "silly", "little");

    /** Negation guard: an insult directly after "not / never / no / isn't …". */
    static final Pattern NEGATED = Pattern.compile(
            "(?:^| )(?:not|never|no|isn t|aren t|is not|are not|ain t|wasn t|nothing like|hardly) "
                    + "(?:a |an |the |so |that |very |really |even )?(?:%s)(?: |$)");

    /** Words that are only a jab when a target stands next to them (otherwise they read
     *  as plain exclamations). */
    static final Set<String> EXCLAIM = set("shit", "crap", "damn", "hell", "fuck", "fucking",
            "bloody", "trash", "garbage", "rubbish", "junk", "sucky", "crappy", "shitty", "lame",
            "mid", "cringe", "gross", "nasty", "ugh");

    /** Second-person targets used by the contextual near() gate. */
    static final Set<String> TARGETS = set("you", "u", "ya", "ur", "your", "yourself",
            "hulk", "guy", "yu");

    // ── threat / doom / coward patterns (contraction-aware) ───────────────

    /** "i'll ruin you" / "I kill u" / "imma smash u" — violence aimed at the Hulk; a run
     *  of helper words may sit between the speaker and the verb. */
    static final Pattern THREAT = Pattern.compile("(?:^| )(?:i|ill|we|imma)(?: (?:am|will|ll|"
            + "shall|m|re|are|gonna|going|to|gunna|finna|about|go|gon|want|wanna|need|really|"
            + "literally|actually|so|just|totally|definitely|gotta|can|could|would|might|swear|"
            + "bout|come|and|ma|kinda|gon na))*"
            + " (kill|murder|smash|destroy|end|beat|punch|hit|hurt|break|crush|slap|stab"
            + "|shoot|bury|wreck|obliterate|annihilate|erase|ruin|choke|strangle|drown|burn"
            + "|kick|slaughter|cut|knock|finish|dismantle|rip|tear)"
            + "(?: (?:up|out|down|apart))?"
            + " (?:you|hulk|hulks|yourself)(?: |$)");

    /** "you will die" / "you are dead" / "die hulk" / a bare "die". */
    static final Pattern DOOM = Pattern.compile("^(?:hey |yo |ok |okay |hulk |big guy )?"
            + "(?:you|hulk)(?: (?:are|is|will|ll|gonna|going|to|re|about|so))* (die|dead|dying)(?: |$)"
            + "|(?:^| )(die|dead) (?:hulk|hulks|you)(?: |$)"
            + "|^(die)$");

    /** Sexual-violence words, always treated as a threat. */
    static final Pattern VILE = Pattern.compile("(?:^| )(rape|raped|raping|rapes|molest)(?: |$)");

    /** "you are so scared" / "you so afraid" / "hulk is chicken" — calling the Hulk a
     *  coward. */
    static final Pattern COWARD = Pattern.compile("(?:^| )(?:you are|hulk is|hulk s|you|hulk)"
            + "(?: (?:so|such|a|really|just|totally|too|very|getting|being|acting|clearly|obviously"
            + "|always|kinda|lowkey|literally|actually|fucking|freaking|big|little))*"
            + " (scared|afraid|frightened|terrified|chicken|scaredy cat|scaredy)(?: |$)");

    /** A line opening like a question. */
    static final Pattern ASKING = Pattern.compile("^(?:what|why|how|who|when|where|which|are|is"
            + "|am|do|does|did|were|was|can|could|would|will|should|have|has|if)(?: |$)");

    /** Fear words — only answered through the coward pattern, with their own comebacks. */
    static final Set<String> FEARFUL = set("scared", "afraid", "frightened", "terrified",
            "chicken", "scaredy", "scaredy cat");

    static Set<String> set(String... values) {
        // Duplicate entries, such as "an" and "little" in FILLER, collapse into one.
        return new HashSet<>(Arrays.asList(values));
    }

    // ── matching helpers ──────────────────────────────────────────────────

    /** Normalizes the message, folds contractions and slang ("ur", "u r", "imma", "im")
     *  into canonical spellings, squeezes long letter runs and collapses spaces. */
    static String prepare(String raw) {
        // The message is padded with spaces so every " x " replacement also fires on the first and
        // last word. Without the padding, "u suck" would keep its "u".
        String viable = " " + HulkConversation.normalize(raw) + " ";
        // " u r " is folded before the lone " u " and " r " rules run. Example: " u r dumb "
        // becomes " you are dumb ".
        viable = viable.replace(" you re ", " you are ")
                .replace(" youre ", " you are ")
                .replace(" ur ", " you are ")
                .replace(" u r ", " you are ")
                .replace(" u ", " you ")
                .replace(" ya ", " you ")
                .replace(" r ", " are ")
                .replace(" ure ", " you are ")
                .replace(" yer ", " you are ")
                .replace(" imma ", " i am going to ")
                .replace(" ima ", " i am ")
                .replace(" im ", " i am ")
                .replace(" i m ", " i am ")
                .replaceAll("([a-z])\\1{2,}", "$1$1") // heeello / stooopid
                .trim();
        // The replacements can leave double spaces. Collapsing them keeps the single-space splits
        // in near(), hype() and onlyInsult() aligned.
        return viable.replaceAll(" +", " ");
    }

    static boolean has(String message, String word) {
        // The padding makes this a whole-word test, and a multi-word entry must appear as one
        // contiguous run. "ass" does not match inside "class".
        return (" " + message + " ").contains(" " + word + " ");
    }

    /** Longest word of {@code words} present as a whole word in {@code message}. */
    static String hit(String message, String[] words) {
        // The longest whole-word match wins, so "go fuck yourself" beats "fuck yourself" and "fuck
        // you". On equal length the earlier array entry stays, because the test is strictly
        // greater. Returns null when nothing matches.
        String best = null;
        for (String word : words) {
            if (has(message, word) && (best == null || word.length() > best.length())) {
                best = word;
            }
        }
        return best;
    }

    /** True when {@code word} shows up negated ("not a coward", "never stupid", "no
     *  idiot"), or the line holds a "don't be / do not be / stop being" request. */
    static boolean negated(String message, String word) {
        // The word is quoted into the %s slot, so list words are matched literally. The pattern is
        // compiled anew on each call. These checks spell contractions as "don t" and "isn t", the
        // form the prepared message is expected to carry.
        return Pattern.compile(String.format(NEGATED.pattern(), Pattern.quote(word)))
                .matcher(message).find()
                || has(message, "don t be")
                || has(message, "do not be")
                || has(message, "stop being");
    }

    /** True when the line contains a hype word or "beast mode". */
    static boolean hype(String message) {
        // Only single words are checked against HYPE, so "beast mode" is tested separately below.
        for (String w : message.split(" ")) {
            if (HYPE.contains(w)) {
                return true;
            }
        }
        return has(message, "beast mode");
    }

    /** True when the line, minus the hit, is only glue words — i.e. the insult words ARE
     *  the sentence, even with no "you" to aim at ("lazy and stinky"). */
    static boolean onlyInsult(String message, String hit) {
        // Every occurrence of the hit is removed, not only the first. An empty remainder means the
        // line was the hit alone.
        String rest = (" " + message + " ").replace(" " + hit + " ", " ").trim();
        if (rest.isEmpty()) {
            return true; // the bare word alone
        }
        for (String w : rest.split(" ")) {
            if (!FILLER.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** True when the matched word is the detected noun. */
    static boolean same(String hit, String other) {
        // Plain equality. Passing the detected noun here selects near()'s noun mode.
        return hit.equals(other);
    }

    /** True when {@code phrase} sits next to a target word aimed AT the Hulk, with only
     *  glue words in between. {@code nounMode} additionally accepts a preceding "your". */
    static boolean near(String message, String phrase, boolean nounMode) {
        String[] words = message.split(" ");
        String[] two = phrase.split(" ");
        // Each occurrence of the phrase's word run is tried in turn, so a second occurrence can
        // still be aimed even when the first is not.
        for (int i = 0; i + two.length <= words.length; i++) {
            boolean match = true;
            for (int j = 0; j < two.length; j++) {
                if (!words[i + j].equals(two[j])) {
                    match = false;
                    break;
                }
            }
            if (!match) {
                continue;
            }
            // walk back over glue words for a target
            for (int j = i - 1; j >= 0; j--) {
                // "your" counts before a noun ("your idiot") but not before an adjective. Because
                // "your" is also FILLER, the walk still passes over it in adjective mode.
                if (TARGETS.contains(words[j]) && (nounMode || !words[j].equals("your"))) {
                    return true;
                }
                if (!FILLER.contains(words[j])) {
                    break;
                }
            }
            // a target trailing within reach ("stupid as you") counts too
            for (int j = i + two.length; j < words.length; j++) {
                // A trailing "your" never counts as a target, in either mode.
                if (TARGETS.contains(words[j]) && !words[j].equals("your")) {
                    return true;
                }
                if (!FILLER.contains(words[j])) {
                    break;
                }
            }
        }
        return false;
    }

    // ── detection (priority order: threats, then insults) ─────────────────

    /** The recognized insult/threat, or null when the line needs no reply. */
    public static Hit find(String raw) {
        // Lines over 512 characters are dropped before any regex runs, so every pattern below only
        // ever sees a bounded prepared message. Blank or null input never gets a reply.
        if (raw == null || raw.isBlank() || raw.length() > 512) {
            return null;
        }
        String message = prepare(raw);
        if (message.isEmpty()) {
            return null;
        }
        // 1. sexual-violence words
        if (VILE.matcher(message).find()) {
            // The fixed word "rape" is the key threat() uses to pick its pool, whichever of the
            // matched forms was typed.
            return new Hit(Kind.THREAT, "rape");
        }

        // 2. threats of violence
        Matcher threat = THREAT.matcher(message);
        if (threat.find()) {
            // group(1) is the verb, such as "smash", and threat() puts it into the reply: "Many
            // tried to smash Hulk."
            return new Hit(Kind.THREAT, threat.group(1));
        }
        if (DOOM.matcher(message).find() && !ASKING.matcher(message).find()
                && !message.startsWith("are you ") && !message.startsWith("is hulk ")
                && !message.startsWith("will you ") && !message.startsWith("did you ")
                && !raw.contains("?") && !has(message, "don t") && !has(message, "dont")
                && !has(message, "not")) {
            // The DOOM group is ignored and the fixed word "die" is returned, because threat()
            // keys its own pool on exactly that word.
            return new Hit(Kind.THREAT, "die");
        }

        // 3. coward calls — "you are so scared", never from a question or a
        //    "don't be a coward" request
        Matcher coward = COWARD.matcher(message);
        if (coward.find() && !ASKING.matcher(message).find() && !raw.contains("?")
                && !message.startsWith("are you ") && !message.startsWith("is hulk ")
                && !negated(message, coward.group(1))) {
            // "scaredy" and "scaredy cat" are reported as "scared", so the reply comes from the
            // fear pool in options().
            return new Hit(Kind.ADJ, coward.group(1).startsWith("scaredy") ? "scared" : coward.group(1));
        }

        boolean praise = hype(message);

        // 4. multi-word insults, even without "you"
        String phrase = hit(message, PHRASES);
        if (phrase != null && !negated(message, phrase)
                && (!phrase.equals("get out") || onlyInsult(message, phrase))
                && (!praise || (!phrase.equals("damn you")
                        && !phrase.equals("you are bad")
                        && !phrase.equals("you are so bad")))) {
            return new Hit(Kind.PHRASE, phrase);
        }

        // 5. single insulting words — aimed at a target ("dumbass hulk") OR a short line
        //    of nothing but the insult and glue words. The noun is tried before the
        //    adjective, and only nouns may lean on a preceding "your".
        String noun = hit(message, NOUNS);
        String adj = hit(message, ADJS);
        // The noun is tried first and the adjective second. Each "continue" falls through to the
        // other, so a vetoed noun still lets the adjective answer.
        for (String word : new String[] {noun, adj}) {
            if (word == null || negated(message, word)) {
                continue;
            }
            if (word.equals("bad") && has(message, "my bad")) {
                continue;
            }
            // exclamation words need a target right beside them
            if (EXCLAIM.contains(word) && !near(message, word, same(word, noun))) {
                continue;
            }
            // praise holds back soft insults
            if (praise && (SOFT.contains(word) || word.equals("shit") || word.equals("crazy"))) {
                continue;
            }
            Kind kind = word.equals(noun) ? Kind.NOUN : Kind.ADJ;
            // Soft words get no reply in a line shaped like a question. This covers one opening
            // with "are you", "is hulk" or "am i", or any "?" in the raw text.
            if (SOFT.contains(word) && (message.startsWith("are you ") || message.startsWith("is hulk ")
                    || message.startsWith("am i ") || raw.contains("?"))) {
                continue;
            }
            // fear words are only answered through the coward pattern
            if (FEARFUL.contains(word)) {
                // Fear words reach a reply only through COWARD in step 3, so a bare "scared" never
                // fires here.
                continue;
            }
            if (near(message, word, kind == Kind.NOUN)) {
                return new Hit(kind, word);
            }
            // a bare word is only a jab when it IS the line (insults+glue, short enough)
            if (onlyInsult(message, word) && message.split(" ").length <= 5) {
                return new Hit(kind, word);
            }
        }
        return null;
    }

    static String withArticle(String word) {
        // The article follows the first letter, not the sound: "an oaf", "a moron". The word must
        // not be empty.
        return ("aeiou".indexOf(word.charAt(0)) >= 0 ? "an " : "a ") + word;
    }

    static String upper(String word) {
        // Locale.ROOT keeps the casing the same whatever the default locale is, such as a Turkish
        // dotless i.
        return word.toUpperCase(Locale.ROOT);
    }

    static String capitalize(String word) {
        // Only the first character is raised, and the word must not be empty.
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    /** The Hulk's shouted comeback for a detected hit, picked at random. */
    public static String reply(Hit hit, class_5819 random) {
        String[] lines = options(hit);
        // Every pool built by options() holds at least two lines.
        return lines[random.method_43048(lines.length)];
    }

    /** The reply pool for a hit. */
    public static String[] options(Hit hit) {
        String w = hit.word();
        return switch (hit.kind()) {
            case PHRASE -> phrase(w);
            case NOUN -> of(
                    capitalize(w) + "?! Puny one is the " + upper(w) + "!",
                    "Hulk not " + withArticle(w) + ". YOU " + upper(withArticle(w)) + "!",
                    "Call Hulk " + withArticle(w) + " again. Hulk dares you.",
                    capitalize(withArticle(w)) + "? Hulk smash " + withArticle(w) + " like puny one.",
                    "Hulk heard that. Puny one is " + withArticle(w) + ". Hulk is HULK.");
            case ADJ -> {
                // fear words get their own comebacks
                if (FEARFUL.contains(w)) {
                    yield of(
                            "HULK NOT SCARED! Hulk scared of NOTHING!",
                            "Scared? Everything runs from HULK!",
                            "Hulk not afraid. Puny one afraid.",
                            "Hulk afraid of nothing! ...Maybe bees.",
                            "Scared?! Hulk shows puny one scared!");
                }
                yield of(
                        "Hulk not " + w + "! Puny one " + upper(w) + "!",
                        capitalize(w) + "? " + capitalize(w) + " is puny one talking to Hulk.",
                        "Puny one calls Hulk " + w + ". Hulk calls puny one " + upper(w) + ".",
                        capitalize(w) + "?! Hulk is STRONGEST there is!",
                        "Say " + w + " again. Hulk is listening.");
            }
            case THREAT -> threat(w);
        };
    }

    static String[] threat(String word) {
        if (word.equals("rape")) {
            return of("Sick words! Hulk SMASH puny mouth!",
                    "Disgusting. Hulk remembers this. Hulk remembers EVERYTHING.",
                    "Say that again. Hulk stops talking to puny one.");
        }
        if (word.equals("die")) {
            return of("Hulk cannot die! Hulk is strongest there is!",
                    "Hulk not dying. Puny one first.",
                    "Many tried to kill Hulk. Hulk still here.");
        }
        // Any verb word gets this pool. Only "rape" and "die" have their own pools, and both are
        // set by find().
        return of(
                "Puny one " + word + " HULK? HAHAHA! Try it!",
                "Many tried to " + word + " Hulk. Hulk still here.",
                "Come. Try. Hulk waits.",
                "Puny one threatens HULK? Hulk not scared!",
                "Tiny body, big tiny words.");
    }

    static String[] phrase(String p) {
        // Branches are tried in order and the first match wins. Example: "fuck off" fails the
        // "fuck you" test below and lands in the "off" branch.
        if (p.contains("kill yourself") || p.equals("kys")) {
            return of("Hulk cannot die! Hulk is strongest there is!",
                    "Bad words. Hulk remembers who says that.",
                    "Hulk not going anywhere. Hulk stays.");
        }
        if (p.startsWith("fuck you") || p.equals("fuck u") || p.equals("f u") || p.equals("fu")) {
            return of("FUCK YOU TOO, puny one!",
                    "Fuck you? Hulk heard that. Hulk remembers.",
                    "Puny one has big mouth. Fuck you too!");
        }
        if (p.contains("off") || p.equals("go away") || p.equals("get lost") || p.equals("get out")
                || p.equals("get out of here") || p.equals("gtfo") || p.equals("beat it")
                || p.equals("scram") || p.equals("take a hike")) {
            // Example: "get lost" gives "Hulk goes nowhere! YOU GET LOST!".
            return of("Hulk goes nowhere! YOU " + upper(p) + "!",
                    "Puny one " + p + ". Hulk stays.",
                    "Hulk not leaving. Hulk lives HERE.");
        }
        if (p.startsWith("shut") || p.equals("stfu") || p.equals("zip it")) {
            return of("YOU shut up!", "Hulk talks when Hulk wants!",
                    "Puny one " + p + ". Hulk SMASH quiet!");
        }
        if (p.contains("hate") || p.contains("despise") || p.contains("loathe")
                || p.contains("cant stand") || p.contains("disgust") || p.contains("sick")) {
            return of("Puny one hates Hulk? Hulk hates puny one too! ...Sometimes.",
                    "Hate makes Hulk STRONGER.",
                    "Hulk heard. Hulk remembers this.");
        }
        if (p.endsWith("suck") || p.endsWith("stink") || p.endsWith("smell") || p.endsWith("reek")) {
            // Example: "you stink" gives "stink" and then "Puny one stinks MORE!".
            String what = p.replaceFirst("^(?:you|u) ", "");
            return of("Puny one " + what + "s MORE!",
                    "Hulk " + what + "s? Puny one " + what + "s worse!",
                    "Hulk smells like WINNING.");
        }
        if (p.contains("worst") || p.contains("bad") || p.contains("disappointment") || p.contains("ruin")) {
            return of("Puny one is the worst! Hulk is the BEST.",
                    "Worst? Hulk is strongest there is!",
                    "Hulk heard. Hulk remembers who says that.");
        }
        if (p.contains("nothing") || p.contains("dead to me")) {
            return of("Hulk is EVERYTHING. Puny one is nothing!",
                    "Nothing? Hulk smashes nothing into dust.");
        }
        if (p.contains("joke")) {
            return of("Puny one is the joke! Hulk not laughing.",
                    "Joke? Hulk smashes jokes.");
        }
        if (p.equals("bite me") || p.contains("kiss my") || p.contains("eat ")
                || p.startsWith("suck my") || p.equals("blow me") || p.equals("up yours")) {
            return of("Disgusting. Hulk says NO.", "Puny one first!",
                    "Hulk not touching puny one. Puny one too small.");
        }
        if (p.contains("life") || p.contains("grass") || p.contains("hand")) {
            return of("Hulk has life. Hulk smashes grass.",
                    "Puny one needs life more than Hulk.");
        }
        if (p.contains("hell") || p.contains("damn") || p.contains("curse")
                || p.contains("die") || p.contains("dead")) {
            return of("Hulk BEEN to hell. Hulk smashed it.",
                    "Puny one first.", "Hulk cannot die. Hulk is strongest there is!");
        }
        if (p.contains("piece of") || p.contains("waste of") || p.contains("son of")) {
            // Example: "piece of junk" gives "Puny one is the PIECE OF JUNK!" and "Hulk not a
            // piece of junk."
            return of("Puny one is the " + upper(p) + "!",
                    "Hulk not " + withArticle(p) + ". YOU " + upper(p) + "!",
                    "Say " + p + " again. Hulk dares you.");
        }
        if (p.contains("likes you") || p.contains("loves you") || p.contains("hates you")
                || p.contains("laughs at you")) {
            return of("Hulk does not need everyone. Hulk is Hulk.",
                    "Everyone runs from Hulk. Same thing.",
                    "Puny one still here. Puny one likes Hulk.");
        }
        if (p.equals("skill issue") || p.equals("get good") || p.equals("git gud")
                || p.equals("get rekt") || p.equals("cope") || p.equals("cry about it")
                || p.equals("cry more") || p.equals("go cry") || p.equals("boo hoo")) {
            return of(capitalize(p) + "? Puny one has the skill issue!",
                    "Hulk does not cry. Hulk SMASHES.",
                    "Hulk heard. " + capitalize(p) + " for puny one.");
        }
        if (p.contains("mom") || p.contains("mama") || p.contains("momma")) {
            return of("Hulk has no mom. Hulk came from gamma!",
                    "Puny one's mom is puny too.");
        }
        if (p.contains("asked")) {
            return of("Hulk asked. Hulk asks everything.",
                    "Nobody asked puny one either!");
        }
        // Phrases no branch claims, such as "go fuck yourself" or "scram"-style leftovers, land
        // here.
        return of(
                capitalize(p) + "? Puny one " + p + "!",
                "Hulk heard. Hulk remembers.",
                "Big words from tiny body.",
                "Repeat that. Hulk dares you.");
    }

    static String[] of(String... lines) {
        // The varargs array is returned as is.
        return lines;
    }

    static String pick(class_5819 random, String... lines) {
        // At least one line must be passed, because indexing an empty array always throws.
        return lines[random.method_43048(lines.length)];
    }
}
