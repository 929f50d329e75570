/*
 * Normalizes chat text with static helpers that share lookup tables built once, when the class
 * loads. SHORT maps chat shorthand to plain words, COMMON and TARGETS list accepted words, and
 * known() combines these with three HulkLanguage collections so that squeeze() can tell whether a
 * shortened spelling is a real word. emotes() lowercases text and turns emoticons into words, and
 * contractions() rejoins split negatives such as "didn t". rewrite() runs every PHRASES entry in
 * array order as a whole-word regex that turns a wording into a short intent. The static parts run
 * top to bottom, so PATTERNS is compiled only after PHRASES has been filled.
 */
package com.talvevik;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Normalizes chat text before {@link HulkLanguage} handles it: expands chat shorthand, squeezes
 * repeated letters, turns emoticons into words and rewrites common phrases into plain intents.
 */
final class HulkLexicon {

    /** Internet-speak / abbreviations / fillers expanded before matching. */
    static final Map<String, String> SHORT = new HashMap<>();
    /** Common English words the engine should hear even without a language pattern. */
    static final Set<String> COMMON;
    /** Command and intent words, kept separate from COMMON. */
    static final Set<String> TARGETS;

    static {
        // A flat list of key and value pairs, read two at a time by the loop below: each even
        // index holds a shorthand and the next index holds its expansion. Lookups are exact,
        // case-sensitive HashMap matches, so keys are written lowercase and without apostrophes,
        // as in "didnt". An expansion may span several words, such as "imma" to "i am going to".
        // Some keys map to themselves, like "wanna", "mobs" and "sure", which makes containsKey in
        // known() report them as recognized. Adding or removing a single string instead of a whole
        // pair shifts every later key onto a value.
        String[] pairs = {
            // hero / status / common chat shortcuts
            "hlk", "hulk", "hulkk", "hulk", "hulky", "hulk", "hulkie", "hulk",
            "hulkster", "hulk", "greenie", "hulk", "jade", "hulk",
            "u", "you", "yu", "you", "yuo", "you", "yoy", "you", "ya", "you", "youu", "you", "chu", "you",
            "ur", "your", "yr", "your", "youre", "you are", "ure", "you are", "r", "are", "n", "and", "nd", "and", "y", "why", "b", "be",
            "im", "i am", "ima", "i am going to", "imma", "i am going to", "ive", "i have",
            "youve", "you have", "youll", "you will", "theyre", "they are", "theyll", "they will",
            "thats", "that is", "whats", "what is", "wats", "what is", "wat", "what", "wut", "what", "wot", "what", "whut", "what",
            "whos", "who is", "hows", "how is", "wheres", "where is", "its", "it is", "itz", "it is",
            "doesnt", "does not", "didnt", "did not", "isnt", "is not", "arent", "are not", "wasnt", "was not",
            "werent", "were not", "havent", "have not", "hasnt", "has not", "wouldnt", "would not",
            "couldnt", "could not", "aint", "is not", "mustnt", "must not", "dosnt", "does not", "didint", "did not",
            "gonna", "going to", "gona", "going to", "gotta", "got to", "lemme", "let me", "gimmie", "give me",
            "wanna", "wanna", "wana", "wanna", "wantto", "want to",
            "cuz", "because", "coz", "because", "cos", "because", "bc", "because", "bcuz", "because",
            "becuz", "because", "becaus", "because", "bcos", "because",
            "tho", "though", "thru", "through", "rn", "right now", "atm", "right now", "asap", "now",
            "b4", "before", "abt", "about", "bout", "about", "smth", "something", "sth", "something",
            "smthn", "something", "sb", "someone", "sum1", "someone", "ppl", "people", "peeps", "people",
            "fav", "favorite", "fave", "favorite", "favourite", "favorite", "colour", "color",
            "ofc", "of course", "obv", "obviously", "prob", "probably", "prolly", "probably",
            "def", "definitely", "deffo", "definitely", "jk", "joking", "irl", "really",
            "afk", "away", "msg", "message", "bday", "birthday", "l8r", "later", "l8er", "later",
            "gr8", "great", "m8", "mate", "w8", "wait", "2day", "today", "2nite", "tonight",
            "2night", "tonight", "2moro", "tomorrow", "tmrw", "tomorrow", "tmr", "tomorrow",
            "k", "okay", "kk", "okay", "ok", "okay", "okk", "okay", "oki", "okay", "okie", "okay",
            "okey", "okay", "mk", "okay", "mkay", "okay", "aight", "alright", "alrighty", "alright",
            "allright", "alright",
            // gratitude / social
            "ty", "thanks", "tyvm", "thanks", "tysm", "thanks", "thx", "thanks", "thnx", "thanks",
            "thanx", "thanks", "tnx", "thanks", "thks", "thanks", "thnks", "thanks", "tq", "thanks",
            "thank", "thank", "thankyou", "thank you", "thanku", "thank you", "np", "welcome",
            "yw", "welcome", "nvm", "nevermind",
            // filler / hedge / affirmation
            "idk", "unsure", "dunno", "unsure", "idc", "whatever", "wtv", "whatever", "whatev", "whatever",
            "whatevs", "whatever", "ik", "i know", "ikr", "i know right", "imo", "honestly",
            "imho", "honestly", "tbh", "honestly", "ngl", "honestly", "fr", "really", "frfr", "really",
            "deadass", "really", "srsly", "seriously", "sersly", "seriously",
            // emotion / reaction
            "lol", "haha", "lmao", "haha", "lmfao", "haha", "rofl", "haha", "lel", "haha",
            "lul", "haha", "hah", "haha", "hahah", "haha", "hahaha", "haha", "hehe", "haha",
            "heh", "haha", "xd", "haha", "xdd", "haha",
            "omg", "wow", "omfg", "wow", "wtf", "what", "wth", "what", "whoa", "wow",
            "woah", "wow", "dang", "wow", "damn", "wow", "daym", "wow",
            "brb", "be right back", "halp", "help me", "hlp", "help me", "gtg", "got to go",
            "g2g", "got to go", "ttyl", "later", "cya", "bye", "cu", "bye", "bb", "bye", "byee", "bye", "goodbye", "bye", "farewell", "bye",
            // time-of-day
            "gn", "good night", "gnight", "good night", "nite", "night", "goodnight", "good night",
            "gm", "good morning", "mornin", "morning", "gud", "good", "gd", "good", "gg", "good game",
            "wp", "well played", "gj", "good job", "nj", "nice job", "ggs", "good game",
            // politeness / apology / endearment
            "pls", "please", "plz", "please", "plss", "please", "plzz", "please", "pleas", "please", "pleez", "please", "plox", "please", "pleaseee", "please", "pwease", "please", "pwees", "please", "pl0x", "please",
            "srry", "sorry", "sry", "sorry", "soz", "sorry", "sowwy", "sorry", "sorryy", "sorry", "sorri", "sorry", "soory", "sorry", "sori", "sorry", "mb", "my bad",
            "apologies", "sorry",
            "luv", "love", "lov", "love", "lovee", "love", "neer", "near", "nere", "near", "nr", "near",
            // small talk / banter
            "wyd", "what are you doing", "wbu", "how about you", "hbu", "how about you", "doin", "doing",
            "feelin", "feeling", "goin", "going", "nothin", "nothing", "somethin", "something",
            "tryin", "trying", "lookin", "looking", "talkin", "talking", "comin", "coming",
            "runnin", "running", "fightin", "fighting", "smashin", "smashing", "chillin", "chilling",
            "waitin", "waiting", "sayin", "saying", "playin", "playing",
            // affection
            "lub", "love", "ily", "i love you", "ilysm", "i love you", "ly", "love you",
            "wuv", "love",
            // greetings
            "hiya", "hello", "heya", "hello", "howdy", "hello", "hai", "hello", "helo", "hello", "hullo", "hello", "ello", "hello",
            "hii", "hi", "hai", "hello", "heyo", "hey", "ayo", "hey", "yo", "hey", "oi", "hey",
            "sup", "what is up", "wassup", "what is up", "wazzup", "what is up", "whatsup", "what is up", "whaddup", "what is up",
            // yes / no / agreement
            "nah", "no", "nope", "no", "naw", "no", "nay", "no", "nuh", "no", "noo", "no",
            "yea", "yes", "yeah", "yes", "yep", "yes", "yup", "yes", "ye", "yes", "yee", "yes",
            "yass", "yes", "yas", "yes", "aye", "yes", "affirmative", "yes", "yesh", "yes", "ya", "you", "yeh", "yes", "yah", "yes", "sure", "sure",
            "cmon", "come on", "comeon", "come on", "gtfo", "get away", "stfu", "shut up",
            "shush", "shh", "shhh", "shh", "shhhh", "shh", "hush", "shh",
            // relationships
            "bff", "best friend", "bestie", "best friend", "besties", "best friends", "bffs", "best friends",
            "buddies", "friends", "pals", "friends", "mates", "friends", "homies", "friends", "fam", "family",
            // game shortcuts + Hulk common slang (damage, mobs, defend, attack)
            "hp", "health", "dmg", "damage", "mobs", "mobs", "mob", "mob",
            "enemys", "enemies", "enemie", "enemy", "enmy", "enemy",
            "guard", "protect", "defend", "protect", "safeguard", "protect", "bodyguard", "protect",
            "attk", "attack", "atk", "attack", "atack", "attack", "attac", "attack", "kil", "kill",
            "rawr", "roar", "rawrr", "roar", "raaah", "roar", "grr", "grrr", "grrrr", "grrr", "argh", "roar", "aaargh", "roar",
            "u2", "you too", "2u", "to you", "4u", "for you", "4", "for", "2", "to",
            "ez", "easy", "eazy", "easy", "gl", "good luck", "hf", "have fun", "glhf", "good luck",
            "w", "with", "wo", "without", "wif", "with", "wit", "with",
            "da", "the", "teh", "the", "dat", "that", "dis", "this", "dem", "them", "dese", "these", "dose", "those",
            "bruh", "bro", "brah", "bro", "brother", "bro", "bruv", "bro", "dood", "dude", "dudes", "dude", "guyz", "guys"
        };
        // Steps through the array two entries at a time. Because the bound is i + 1 < length, a
        // last entry with no partner would be skipped rather than read past the end. putIfAbsent
        // keeps the first mapping for a key, so a repeated key later in the array never overrides
        // it. "hai" and "ya" each appear twice here, and only the first occurrence of each takes
        // effect, so any change to an expansion must be made at the key's first occurrence.
        for (int i = 0; i + 1 < pairs.length; i += 2) SHORT.putIfAbsent(pairs[i], pairs[i + 1]);
        // A practical vocabulary (high-frequency English + Hulk/Minecraft words and chat slang).
        COMMON = new HashSet<>(Arrays.asList((
            "about above across act action actually add after afternoon again against ago agree ahead air alive almost along already also always " +
            "amazing among animal animals answer anymore anyway apple arm arms army arrow arrows ask asked asleep attack attacking awake away awesome awful " +
            "baby bad badly bag bake ball banana bar barely base bat bath battle beach bear beast beat beautiful became bed bee been beef beer begin behind " +
            "being belly below best better between beyond bike bird birds bit bite black blade blame blast blaze bleed blind block blocks blood blow board " +
            "boat bones boom boss both bottom bow box boy brain brave bread breakfast brick bridge bright bring broke broken brother brown bruce buddy bug build " +
            "building built bunch burn burning bus busy butter button buy cake call called calm came camp cannon cape captain car card care careful carry case " +
            "castle cat catch caught cause cave chair chance chase cheap check cheer cheese chest chicken child children choice circle city claw clean clear cliff " +
            "climb clock closer cloud clouds coal coat cold color colors come coming cook cool copper corner cost couch count country couple course cover cow cows " +
            "crazy cream creeper creepers cried crowd crush cry cute dad damage dance dangerous dark darkness date daughter dead deal dear death decide deep defeat " +
            "desert destroy diamond diamonds die died different dinner dirt dirty dog dogs dollar door double dragon draw dream dress drink drop dry duck dude " +
            "dumb during dust each early earth east eat eating egg eight either elder empty end ender enderman energy engine enjoy enter entire escape even " +
            "evening ever every exactly except excited exist expect eye face fact fair fall fallen false family famous fan fancy farm fast fat father fear " +
            "feed feels feet fell fellow felt fence few field fifty fight fill final finally fine finger finish fire first fish five fix flag flat flight floor " +
            "flower flowers fly flying follow foot force forest forever fought found four fox free fresh fridge friendly frog from front frozen fruit full fun funny " +
            "future garden gas gate gave gem general ghast ghost giant gift girl given glad glass glow goal goat goes going gold golden golem gone good goodbye " +
            "got grab grass grave gray great green grew ground group grow guard guess gun guys had hair half hall hammer handle hands hang happen happened happy " +
            "hard harder has hat head health healthy heard heart heat heavy height held hell helmet her hero heroes hey hid hide high hill him his hit hits " +
            "hold hole holiday honest hope horse hospital hot hotel hour hours huge human hundred hungry hunt hurry husband ice idea important inside instead " +
            "iron island item items jacket job join joke jokes journey juice jump jumped jumping jungle just key kick kid kids kill killed killing king kiss " +
            "kitchen knee knew knife knock know known lake lamp land language large last late later laugh lava law lay lazy lead leaf learn least leg legs less " +
            "letter level lie life lift light like liked likes line lion lips list little live lived lives living load lock lol lonely long longer lost lot lots " +
            "loud lovely lucky lunch machine mad made magic main major making man many map mark market master match maybe meal meat meet member men mess metal " +
            "middle might mind mine minecraft minute minutes mirror miss missed mister mob mobs mom money monkey month moon more morning most mother mountain " +
            "mouth movie mud music must mysterious name nature near nearly neck needed neighbor nether never nevermind news next nice night nine nobody noise " +
            "none noon north nose note nothing notice number ocean off office often oil old once only open orange order other others ours ourselves outside " +
            "over own owner pain paint pair pants paper parent park part party pass past path pause pay pen pencil people perfect perhaps person pet phone " +
            "pick picture pie piece pig pigs pink pizza plan plant plate play player please plenty pocket point poison pool poor pop possible potato power " +
            "powerful pretty prize probably problem pull punch punched purple push put queen question quick quickly quite rabbit race radio rain raining ran " +
            "rather read real really reason red relax remember repeat rest rich ride right ring river road rock rocks room rope rose round rule run running " +
            "sad said salt same sand save saw scary school sea seat second secret seem seen sell send sense serious seven several shadow shake shape share " +
            "sharp sheep shelf shine ship shirt shoe shoes shoot short shot shoulder shout show shower shut sick side sign silly simple since sing single " +
            "sister sit size skeleton skin sky sleep sleepy slime slow smart smell smile snake snow soft soldier some son song soon sort sound soup south " +
            "space speak special speed spend spider spot spring square stairs star stars start stay steak steal step steve stick still stomach stone stop " +
            "store storm story strange street strength strong stuff such sugar suit summer sun super sure surprise sweet swim sword table tail talk talking " +
            "tall taste teach teacher tear tears teeth tell ten tent test than that then thick thin thing things think third thirsty those though thought " +
            "thousand three threw throw thunder ticket tiger time tiny tired today together told tomorrow tonight too took tool top torch total touch tower " +
            "town toy trade train trap travel treasure tree trees trick trip trouble truck true truly trust truth try trying turtle twice two ugly under " +
            "understand until upon upset use used useful usual very village villager villagers voice wait waiting wake walk wall want war warden warm was wash " +
            "watch water wave wear weather week weird welcome went were west wet whatever wheel where which while white whole wide wife wild will win wind " +
            "window wing winter wise wish witch wither woke wolf woman women won wonder wonderful wood wooden word worked world worry worse worst worth would " +
            "wow write wrong yard yeah year yell yellow yesterday young yourself zero zombie zombies " +
            // chat slang and expanded shorthand
            "bro dude pal mate homie bestie buddy guys alright okay haha bye hello hey hi yes no shh grrr nevermind honestly seriously unsure welcome " +
            "whatever sure " +
            // gameplay and banter words
            "mode modes fist fists bump suck sucks sucked breather monsters roam roaming roamed grudge beasts bully bullies " +
            "savage smack slap slaps punches kicks stomp stomps crushed noob noobs lame trash garbage pathetic loser losers clown dummy moron morons " +
            "freak freaks stinky smelly worthless weakling legend legends epic clutch mercy spare spared halt freeze chill relaxed relaxing breathing " +
            "nap naps snack snacks bored boring sing dance dancing joke jokes laugh laughing scream screaming shout shouting yell yelling growl growling " +
            "howl mood moods stuff thing things okay mean meant mind minds hug hugs bff fam bruh nah yeah yep yup nope " +
            "cool cooler coolest awesome amazing incredible strongest stronger weaker weakest " +
            "thanos loki thor odin " +
            "banner bruce stark tony steve alex notch herobrine goku saitama wolverine logan juggernaut abomination creel ross doomsday godzilla kong warden wither ender " +
            "enderman creeper creepers zombie zombies skeleton skeletons piglin piglins ghast blaze slime phantom pillager vindicator ravager evoker vex witch " +
            "hulkbuster avengers marvel superman batman spiderman " +
            "widow hawkeye natasha clint rank ranks team teams base bases spawn spawns house houses home homes grow grows " +
            "growing grown wheat crops crop farm farms seeds plant plants watch watching"
        ).split(" ")));
        // Command and intent words. Kept separate from COMMON.
        TARGETS = new HashSet<>(Arrays.asList((
            "chill relax calm breathe unleash beast monster awesome amazing appreciate " +
            "scared terrified afraid forgive apologize rampage berserk explore wander adventure follow " +
            "spawn village villagers joke favorite strongest hungry bored lonely " +
            "happy angry sorry thanks thank please hello goodbye morning night " +
            "strong weak stupid idiot useless pathetic loser " +
            "defend protect guard remember memory promise promises " +
            "enemies friends friend together team trust " +
            "stop wait freeze attack destroy smash transform banner human " +
            "sleep rest tired focus target switch scout danger stuck around through " +
            "break punch throw jump leap roar scream shout yell growl " +
            "encourage believe proud great awesome legend amazing incredible strongest " +
            "control drive turn take give back home nearby close " +
            "stay leave alone explore exploring wander quiet space " +
            "peace breathe easy slow retarget unstuck scout cooldowns awesome amazing near").split(" ")));
    }

    /**
     * Reports whether a token is already understood. It counts as known if it is a SHORT key (not
     * an expansion), a member of COMMON or TARGETS, or a member of HulkLanguage's VOCAB, ORDINARY
     * or GRAMMAR. Every check is exact and case-sensitive, so callers pass lowercase tokens.
     * Repeated words in COMMON and TARGETS, such as "awesome" listed several times in TARGETS,
     * collapse into one entry because both are sets. The first call also initializes HulkLanguage
     * if that class has not been loaded yet.
     */
    static boolean known(String s) {
        // Evaluated with short-circuit || from left to right, so the local tables are checked
        // before the HulkLanguage ones. The order changes only the cost, never the result.
        return SHORT.containsKey(s) || COMMON.contains(s) || TARGETS.contains(s)
            || HulkLanguage.VOCAB.contains(s) || HulkLanguage.ORDINARY.contains(s)
            || HulkLanguage.GRAMMAR.contains(s);
    }

    /** Collapses letters repeated three or more times ("noooo"), trying a double letter first, then a single one. */
    static String squeeze(String s) {
        // Quick exit. matches() must cover the whole string, and the pattern succeeds only when
        // some lowercase letter occurs three times in a row, so "good" or "hello" come back
        // unchanged. Uppercase runs like "AAA" and punctuation runs like "!!!" never trigger
        // squeezing.
        if (!s.matches(".*([a-z])\\1\\1.*")) return s;
        // The first candidate keeps two letters of each long run: "noooo" becomes "noo" and
        // "grrrrrr" becomes "grr". A double is tried first because many real words contain one,
        // like "good", "cool" or "free".
        String d1 = s.replaceAll("([a-z])\\1{2,}", "$1$1");
        // Both example results are SHORT keys, so they return here and the single-letter form is
        // never tried.
        if (known(d1)) return d1;
        // The second candidate cuts each run of three or more to one letter and leaves the word's
        // existing doubles alone. For example, "sooorry" becomes "sorry", while "byeee" becomes
        // "bye".
        String s1 = s.replaceAll("([a-z])\\1{2,}", "$1");
        // The single-letter form wins when it is known. "sorry" is in TARGETS, so "sooorry" ends
        // here, provided its double form "soorry" was not known first.
        if (known(s1) || HulkLanguage.VOCAB.contains(s1)) return s1;
        // The third candidate starts from d1 and halves every remaining pair, including doubles
        // the word had before squeezing, so it never contains a double letter. For "hhelooo", d1
        // is "hheloo", s1 is "hhelo" and s2 is "helo", which is a SHORT key, so s2 is returned
        // when neither earlier form was known.
        String s2 = d1.replaceAll("([a-z])\\1", "$1");
        // When none of the three forms is known, the single-letter form is the fallback. The
        // result therefore never keeps a run of three identical letters, and s2 is returned only
        // when it is known.
        return known(s2) ? s2 : s1;
    }

    /** Lowercases the text and turns emoticons like ":d" or "<3" into words. */
    static String emotes(String s) {
        // Lowercasing with Locale.ROOT gives the same result whatever the system's default locale
        // is, for example a Turkish one, where "I" lowercases to a dotless i. It also lets the
        // table below list only lowercase forms, because ":D" and "XD" arrive as ":d" and "xd". A
        // space is added on each side before any replacement runs.
        String x = " " + s.toLowerCase(Locale.ROOT) + " ";
        // These are literal substring replacements, not regexes, and they run left to right, so
        // order decides overlaps. ">:(" and ">:[" come before ":(" and ":[", because otherwise a
        // stray ">" would remain in front of " sad ". Each emoticon becomes a word with a space on
        // both sides, so it never joins its neighbour: " :)hi " becomes " smile hi ". Moving an
        // entry can change what an overlapping longer emoticon turns into.
        x = x.replace("<3", " love ").replace(">:(", " mad ").replace(">:[", " mad ")
             .replace(":'(", " sad ").replace(":(", " sad ").replace(":-(", " sad ").replace(":[", " sad ").replace("):", " sad ")
             .replace(":)", " smile ").replace(":-)", " smile ").replace("(:", " smile ")
             .replace(":d", " haha ").replace("xd", " haha ").replace("=)", " smile ")
             .replace("^^", " smile ").replace("^_^", " smile ").replace(":p", " haha ").replace(";)", " smile ")
             .replace(":o", " wow ").replace("o_o", " wow ")
             .replace("-_-", " mad ").replace("t_t", " sad ").replace(";(", " sad ");
        // trim removes the padding and any spaces left at the ends, so ":)hi" returns "smile hi".
        // Doubled spaces inside the text, such as those around an inserted " love ", remain in the
        // result.
        return x.trim();
    }

    /** "didn t" -> "did not", "ain t" -> "is not", "i d" -> "i would". */
    static String contractions(String s) {
        // Expects apostrophes to be spaces already, since it matches "didn t" rather than
        // "didn't". Only the thirteen listed stems take the "n t" rule, and forms such as "don t"
        // pass through unchanged. The \b boundaries stop a rule from firing inside longer words,
        // so "hi d" is left alone because "hi" has no boundary before its "i". Example: "i didn t
        // know i d win" becomes "i did not know i would win". The "ain t" rule cannot overlap the
        // stem rule, because no stem ends in "ai".
        return s.replaceAll("\\b(did|does|is|are|was|were|have|has|had|would|could|must|need)n t\\b", "$1 not")
                .replaceAll("\\bain t\\b", "is not").replaceAll("\\bi d\\b", "i would");
    }

    /** Multi-word chat phrases and the plain intents they are rewritten into. Order matters (specific first). */
    static final String[][] PHRASES = {
        // negated orders before the general ones
        {"(?:do not|dont|never) (?:be|get) (?:so |too )?(?:mad|angry|upset|furious|grumpy|cranky|pissed|crazy)", "calm down"},
        {"(?:do not|dont) (?:worry|panic|freak out|stress)", "calm down"},
        {"(?:you are|you re|your|you) (?:not|never) (?:a |an |so |that |just )?(?:stupid|dumb|idiot|moron|useless|weak|weakling|freak|monster|worthless|bad|evil|dangerous|scary|beast|savage|brute|tool|thing)", "we are a team"},
        {"(?:you are|you re|your) (?:not|never) alone|i (?:will|would) never (?:leave|abandon|forget) you|never leave you", "we are a team"},
        {"i (?:did not|didnt) mean (?:it|to|that)|(?:did not|didnt) mean to", "sorry"},
        {"(?:do not|dont|never) (?:hurt|attack|smash|hit|touch|harm|kill) (?:the )?(?:animals|animal|peaceful mobs|passive mobs|innocents|innocent|cows|pigs|sheep|chickens|pets)", "only attack hostiles"},
        {"(?:do not|dont|never) (?:smash|touch|hit|kill|attack|hurt|harm) (?:the |any |those |these |our |a |any of the )?(?:villagers|villager|village|townsfolk|village people)", "protect villagers"},
        {"(?:do not|dont) (?:go|wander|run) (?:too )?far|(?:do not|dont) leave me", "stay near here"},
        // drop the "no"s in front of stop/wait
        {"no+(?= stop| hulk stop| wait| no stop)|no no(?: no)*(?= stop)", ""},
        {"(?:no one|nobody|noone) (?:is |s |will |would )?(?:gonna |going to )?(?:hurt|harm|attack|touch|get) (?:you|u|us)", "we are safe"},
        {"(?:keep going |keep fighting |come on )?(?:do not|dont) stop(?: now| fighting| smashing| hulk| yet)?$|(?:do not|dont) quit(?: now)?$", "you can do this"},
        {"(?:that|this|your|ur|that last) (?:smash|hit|punch|throw|jump|leap|move|combo|roar|clap|slam) (?:was|is|looked) (?:so |really |very )?(?:sick|insane|crazy|epic|awesome|amazing|cool|great|fire|lit|nuts|wild|brutal|perfect|incredible|legendary|good|nice)", "thanks"},
        {"(?:go )?(?:hit|attack|get|fight|smash|go for|go after|kill) (?:the|that) other(?: one| guy| mob| [a-z]+)?|not (?:him|her|that one|this one|that guy)(?:,)? (?:the|get the|go for the) other(?: one| guy)?", "switch target"},
        {"(?:smash|punch|break|dig|bust) (?:your|ur|you r|you re) way (?:through|out)", "find another way"},
        {"unleash (?:ur|your|the|that|all your|all ur) (?:rage|fury|anger|power|beast|monster|strength)", "transform"},
        {"let me drive(?: now| please)?", "my turn"},
        // sparing animals before the general attack phrases
        {"stop (?:killing|hurting|attacking|smashing|hitting|murdering) (?:the |those |these |all the )?(?:animals|animal|cows|cow|pigs|pig|sheep|chickens|chicken|horses|horse|cats|cat|dogs|dog|wolves|pets|pet|rabbits|bunnies|villagers|passive mobs|peaceful mobs|nice mobs|innocents)|leave (?:the |those |my )?(?:animals|animal|cows|cow|pigs|pig|sheep|chickens|chicken|horses|horse|cats|cat|dogs|dog|wolves|pets|pet|rabbits|bunnies|villagers|passive mobs|peaceful mobs|nice mobs|innocents) alone", "only attack hostiles"},
        {"only (?:kill|attack|hit|smash|fight|hurt|target|go after) (?:the )?(?:monsters|monster|mobs|hostiles|hostile mobs|hostile ones|bad guys|bad mobs|enemies|baddies|evil mobs|zombies|creepers|skeletons)|(?:kill|attack|hit|smash|fight|target) only (?:the )?(?:monsters|monster|mobs|hostiles|hostile mobs|hostile ones|bad guys|bad mobs|enemies|baddies|evil mobs|zombies|creepers|skeletons)|just (?:kill|attack|smash|fight) (?:the )?(?:monsters|monster|mobs|hostiles|hostile mobs|hostile ones|bad guys|bad mobs|enemies|baddies|evil mobs|zombies|creepers|skeletons)", "only attack hostiles"},
        {"(?:do not|dont|stop|quit|never) (?:hit|attack|hurt|punch|smash|kill|crush) (?:me|us)", "stop"},
        // praise for a move, before the attack phrases
        {"nice (?:smash|hit|punch|throw|jump|leap|clap|roar|one|move|combo|kill)|good (?:smash|hit|punch|throw|jump|leap|clap|roar|move|combo|kill)|great (?:smash|hit|punch|throw|jump|move|combo)|sick (?:smash|hit|punch|move|combo)|that was (?:sick|insane|crazy|fire|lit|dope|nuts|wild|awesome|amazing|epic|cool|great|incredible|legendary|brutal|beautiful|perfect)|so good|pog|poggers", "thanks"},
        {"what do you hate|what (?:do|does) hulk hate|what do you not like|what don t you like", "what do you dislike"},
        {"no need to (?:fight|smash|be angry|be mad|rage)|(?:there s|there is|theres) no danger|no (?:enemies|monsters|mobs) (?:here|around|left)", "we are safe"},
        {"(?:do not|dont) give up|never give up|never surrender", "you can do this"},
        {"hulk out|go hulk|go green|turn green|get green|time to smash|smash time|unleash (?:the )?(?:beast|monster|hulk|rage|fury)|let (?:the )?(?:beast|monster|big guy|green guy|rage) out|let hulk out|release (?:the )?(?:hulk|beast)|i summon (?:you|hulk)|i choose you|wake up (?:big guy|hulk)|(?:need|want) (?:the )?(?:big guy|green guy|big green|muscle|muscles)|beast mode|rage mode|power up|get big|go big|bulk up|hulk time|it s hulk time|its hulk time|time for hulk|show yourself|show them hulk|show me (?:the hulk|hulk)|come out (?:and play|big guy|hulk)|we need you|i need you now|help me fight|fight for me|go berserk", "transform"},
        {"(?<!the )(?<!a )(?<!this )(?<!that )(?<!our )(?<!good )(?<!big )(?<!nice )(?:go )?(?:kill|attack|destroy|wreck|beat up|take down|take out|take (?:them|it|him|her|em|that|those) (?:down|out)|fight(?! is| was| over| s over| me| us| you)|smash up|smash(?= (?:em|them|it|everything|that|those|this|these|the|him|her|all)(?![a-z]))|punch(?! through)|hit|crush|go after|get rid of|murder|eliminate|obliterate|annihilate|charge at|get(?= (?:that|those|this|the) [a-z])(?! (?:that|this) one))(?: (?:them|it|him|her|that|those|this|these|everything|all|em|that one|them all|everyone|everybody|the [a-z]+|that [a-z]+|those [a-z]+|this [a-z]+|these [a-z]+))*(?: now| please| hulk| already)*", "attack"},
        {"become (?:bruce|banner|human|normal|puny|small)|(?:bruce|banner) come back|come back (?:bruce|banner)|i want (?:bruce|banner)(?: back)?|turn (?:me )?back|change me back|go to bed|bed time|bedtime|go back to (?:banner|bruce|normal|human)|banner time|be (?:banner|bruce|normal)|shrink|power down|calm down and change back|you can go now|you can rest now|go to sleep|nap time|take a nap|take five|go rest|get some rest|we are done|we re done|job done|job s done|mission complete|all done|you did enough|that s enough for today|thats enough for today|clock out|go back inside|back inside|let banner (?:out|back)|bring banner back|i want banner|switch to banner|become human", "rest"},
        {"^(?:hulk )?wait(?: hulk| up| a sec(?:ond)?| a minute)?$|hold up|hold it|hold on|freeze|halt|cut it out|knock it off|quit it|quit that|stop that|stop it|enough already|that s enough|thats enough|cease|wait wait|stop stop|easy now|whoa there|woah there|no more smashing|stop smashing", "stop"},
        {"chill out|chill|cool it|cool down|cool off|calm yourself|calm urself|relax|breathe|deep breaths?|breath|shh|shhh|easy there|easy big guy|easy hulk|take a chill pill|zen|it s okay|its okay|it is okay|it s ok|its ok|it s alright|its alright|it is alright|it s fine|its fine|it is fine|everything is (?:fine|okay|ok|alright)|everything s fine|all good|we are good|we re good|we re fine|we are fine|no worries|be calm|stay calm|keep calm|settle|simmer down|tone it down|lower your voice|you re safe|you are safe|your safe|nobody will hurt you|i won t hurt you|i will not hurt you|peace", "calm down"},
        {"(?:they|enemies|monsters|mobs|zombies|bad guys|baddies|creepers|skeletons)(?: are| re| r)? (?:gone|dead|all dead|all gone|done|finished|defeated)|danger is gone|threat is gone|(?:they are|they re|theyre|enemies are|monsters are|mobs are) (?:gone|dead|all dead)|nobody is here|coast is clear|all clear|the fight is over|fight is over|fight s over|it s over|its over|it is over|battle is over|we got away|we escaped|they ran away", "we are safe"},
        {"my bad|my b|oops|whoops|oopsie|forgive me|pardon me|i regret|i feel bad|i feel terrible|i m so sorry|i am so sorry|so sorry|really sorry|sorry about that|that was wrong of me|i was wrong|i was rude|i was mean|i shouldn t have|i should not have|please forgive|can you forgive me|i messed up|my mistake|i screwed up", "sorry"},
        {"(?:you are|you re|your|you|u) (?:so |really |very |truly |literally |the |such an? )*(?:awesome|amazing|incredible|cool|great|strong|epic|legendary|the best|best|a beast|goated|sick|insane|powerful|unstoppable|a legend|a hero|my hero|brave|smart|the man)(?! than)|thank (?:u|you|ya)(?: so much| very much| a lot)?|appreciate (?:it|you|that)|much appreciated|cheers|much obliged|you re the best|you are the best|your the best|you rock|you rocked|you re awesome|you are awesome|you re amazing|you are amazing|you re incredible|awesome job|great job|good work|nice job|nice one|nicely done|good boy|good hulk|good big guy|bravo|well played|good game|you were great|you killed it|you crushed it|you smashed it|clutch|legend|mvp|we won|we did it|we beat them|victory|you saved us|you saved my life|that was awesome|that was amazing|that was epic|so cool|you re so strong|you are so strong|you re strong|you are strong|you re cool|you are cool", "thanks"},
        {"i like you|i love you|love you|luv you|i care about you|i m with you|i am with you|i got your back|i have your back|i ve got your back|you can trust me|(?<!do you )(?<!you )trust me|you re my best friend|you are my best friend|best friends|you re my (?:bro|buddy|pal|mate|homie|bestie|partner)|you are my (?:bro|buddy|pal|mate|homie|bestie|partner)|we are (?:buddies|pals|partners|bros|family)|we re (?:buddies|pals|partners|bros|family)|you re family|you are family|i m proud of us|hugs?|high five|fist bump|pat on the back|you matter to me|you re not a monster|i m here for you|i am here for you|i m here|i m always here|i ll always be here|we stick together|side by side|partners", "we are a team"},
        {"you suck|i hate you|go away|get lost|get away from me|screw you|nobody likes you|you re nothing|you are nothing|you re a joke|you are a joke|big dummy|big dumb|green bean|jolly green|shrek|weak sauce|puny hulk|tiny hulk|baby hulk", "stupid"},
        // short insults at the end of a message ("ugly hulk" / "hulk dumb" / "you dummy")
        {"(?:^|you are |you re |your |ur |you |hulk is |hulk you |hulk |what a |such a |big |stupid |dumb )(?:a |an |so |such a |the |big |fat |stupid |dumb )*(?:ugly|dumb|dummy|moron|loser|lame|trash|garbage|useless|pathetic|worthless|failure|freak|dumbass|stinky|smelly|clown|noob|weakling)(?: hulk| monster| thing| beast)?$", "stupid"},
        {"i m scared|i am scared|im scared|i m afraid|i am afraid|i m terrified|i am terrified|so scared|i m in danger|i am in danger|i m dying|i am dying|i m hurt|i am hurt|i m bleeding|low health|low on health|almost dead|they re chasing me|they are chasing me|save me|help help|halp|sos|mayday|i need help|please help|somebody help|get me out of here", "help me"},
        // asking how Hulk is doing
        {"how about you|and you|what about you|how are things|how is everything|how s everything|how s life|how is life|how r you|how are you doing|how you doing|how ya doing|how do you do|you good|you okay|you ok|are you ok|are you okay|are you alright|r you ok|you alright|how s it going|hows it going|how is it going|how you feeling|what s wrong|whats wrong|what is wrong|you feeling (?:ok|okay|good|alright)|how was your day|everything okay|everything ok", "how are you"},
        // asking where the user stands with Hulk
        {"do you like me|do you love me|do you hate me|are we cool|are we good|are we okay|are we ok|are you mad at me|are you angry at me|you still mad|still mad at me|still angry|what do you think of me|what am i to you|do you care about me|are we still friends|will you forgive me", "do you trust me"},
        {"how mad are you|how pissed|rage meter|rage bar|anger meter|how furious|how angry are you|how much anger", "rage"},
        // asking what is around
        {"what do you see|what can you see|anything around|anybody around|any mobs|any monsters|any enemies|are we alone|is it safe|is it clear|sniff around|check for (?:mobs|monsters|enemies)|any danger|see anyone|anyone there|who s there|whos there|who is there|how many (?:enemies|mobs|monsters|bad guys)|are there (?:enemies|mobs|monsters)|is anyone (?:here|near|nearby)|keep watch|keep a lookout|look out", "scout"},
        // asking who Hulk is going for
        {"who is that|what is that|who are you hitting|who are you after|what are you chasing|who are you chasing|what are you attacking|who is your target|what is your target", "your target"},
        {"focus up|lock in|locked in|get it together|eyes on the prize|stay focused|pay attention|concentrate|be smart|think first|use your head", "focus"},
        {"the other one|other one|that one instead|forget that one|ignore that one|ignore (?:him|her|it|them)|attack that one|hit that one|get the other|go for the other|someone else|different target|new target|change targets?", "switch target"},
        // getting Hulk unstuck
        {"get out of there|climb out|jump over (?:it|that|them)|break through|smash through|punch through|dig out|go through the wall|move it|get moving|keep going|come on move|you re stuck|your stuck|you are stuck|you got stuck|stop being stuck|turn around", "find another way"},
        // asking Hulk to roar
        {"show me your (?:power|strength|muscles|might)|flex|show off|scream|yell|shout|howl|growl|roar for me|let me hear you|make (?:some )?noise|be loud|go loud|battle cry|war cry|show them your roar|grrr|grrrr", "roar"},
        {"what do you remember|remember when|do you remember|tell me a story|story time|our story|good times|what happened last time|our adventures|memories together", "memory"},
        {"who are your enemies|who do you hate|who hurt us|enemy list|your enemies|your grudges|what grudges|who are we fighting", "enemy memories"},
        {"our deal|what did we agree|what are our rules|the rules|your rules", "promises"},
        {"i ll let you rest|i will let you rest|you ll get a break|you will get a break|i promise you a break|i promise a break|i promise to let you rest|you can rest later|rest soon|break soon|i promise", "i promise you rest"},
        {"i ll leave you alone|i will leave you alone|i ll give you some space|i will give you some space|take a minute|take a moment|take a breather|have a breather|i ll be quiet|i will be quiet|me time|alone time|time alone|some space", "give you space"},
        {"you can do it|go get (?:em|them)|get them|get em|kick their butts?|kick butt|show them|show em|show them who s boss|you re the strongest|you are the strongest|strongest there is|keep it up|fight on|(?:let s|lets) go+(?! home| explore| exploring| somewhere| back| to | for | find)|lfg|you got it|i believe you can|i know you can|you can win|you will win|we can win|we will win|go go go|come on hulk|go for it|do your best", "you can do this"},
        {"only monsters|only mobs|only bad guys|just the bad guys|only hit enemies|only the enemies|only attack monsters|only fight monsters|only smash monsters|only smash bad guys|leave (?:the )?animals alone|spare (?:the )?animals|bad guys only|monsters only", "only attack hostiles"},
        {"villagers are (?:friends|good|nice|safe)|be nice to (?:the )?villagers|leave the village alone|protect the village|save the village|save the villagers|careful with (?:the )?villagers|guard the village|defend the village", "protect villagers"},
        {"keep (?:him|her|them) safe|watch over (?:him|her|them)|look after (?:him|her|them)|take care of (?:him|her|them)", "protect my friend"},
        {"they re cool|they are cool|they re good|they are good|they re with us|they are with us|those are good guys|they re allies|they are allies|they re friendly|they are friendly|they re nice|they are nice|they are on our side|they re on our side|they mean no harm|they re harmless|they are harmless", "they are our friends"},
        {"forgive them|let it go|forgive and forget|bury the hatchet|no more grudges|let bygones|move on from it|clean slate", "forget old enemies"},
        {"forget everyone|reset friends|delete friends|remove friends|clear the friend list|forget who my friends are", "forget my friends"},
        {"aim for me|help me hit|help me throw|lock on|aim assist|auto aim|steady my hands|guide my throw", "help me aim"},
        {"i want to explore|i wanna explore|want to explore", "go explore"},
        {"can i (?:have|get) (?:the )?control(?: back)?|may i (?:have|get) control|i want (?:the )?control|i need (?:the )?control(?: back)?", "my turn"},
        {"go have fun|have fun|go play|play time|playtime|free time|you can roam|roam free|go roam|do what you want|do whatever you want|be free|you are free|you re free|enjoy yourself|stretch your legs|go for a run|you lead|lead the way|your choice|you choose|take the lead", "your turn"},
        {"my body|me now|i drive|i m driving|switch back|swap back|back to me|control back|i got it from here|i ll take it from here|i will take it from here|let me handle it|let me handle this|i can handle it|step aside|move over|my go|me turn", "my turn"},
        {"go back home|back to base|to the base|go to base|return to base|return to spawn|go to spawn|back to spawn|let s head back|head back|go back to our house|back to the house|go to our house", "go home"},
        {"stay put|stay there|stay close to me|close to me|come here|come back|follow me|heel|by my side|near me|over here|stay with me|do not leave|stick close", "stay near here"},
        {"let (?:it|him|her|them) live|spare (?:it|him|her|them)|leave (?:it|him|her) be|leave (?:it|him|her) alone|walk away|let (?:it|him|her|them) go|that s enough for them|they had enough|show mercy|mercy", "leave them alone"},
        {"^explore$|explore (?:a bit|more|together|with me|this place|here|everything)|let s go somewhere|go somewhere|adventure|let s adventure|wander around|see the world|let s travel|travel|explore around|explore the world|discover|look for new places|find somewhere new", "go explore"},
        {"are your moves ready|moves ready|abilities ready|powers ready|can you use your moves|recharge|recharging|how long until", "cooldowns"},
        // ways of asking why
        {"how come|why not|whyy+|what for|for what reason", "why"},
        // asking how to talk to Hulk
        {"what can i do|what do i say|how do i talk to you|guide|tutorial|how does this work|what should i say|what words|what can i tell you", "commands"},
    };

    /**
     * Holds one compiled regex per PHRASES row, at the same index. rewrite() depends on both
     * arrays having the same length and order.
     */
    static final Pattern[] PATTERNS;
    static {
        // Wraps each phrase in (?<![a-z0-9]) and (?![a-z0-9]), so it matches only as whole words:
        // "chill" matches in "just chill" and "chill!" but not in "chilly". The non-capturing
        // group keeps a phrase's | alternatives inside both guards. This block must stay below
        // PHRASES, because static initializers run in text order and PHRASES would otherwise still
        // be null here. A malformed phrase throws PatternSyntaxException while the class loads,
        // which leaves the whole class unusable.
        PATTERNS = Arrays.stream(PHRASES)
            .map(p -> Pattern.compile("(?<![a-z0-9])(?:" + p[0] + ")(?![a-z0-9])"))
            .toArray(Pattern[]::new);
    }

    /**
     * Applies every phrase rule in array order, each one to the output of the one before. An
     * earlier rule can therefore consume words a later rule would have matched, and later rules
     * can match the intent it produces. That is why negated and specific forms come first: "dont
     * attack the villagers" becomes "protect villagers" before the general attack rule can reduce
     * it to "attack". Input is expected lowercase, with apostrophes turned into spaces, which is
     * the form PHRASES is written in ("you re", "don t").
     */
    static String rewrite(String x) {
        // Matcher.replaceAll treats "$" and backslash in a replacement specially, and no intent
        // contains either, so each intent is inserted as written. An empty intent deletes the
        // match: in "no no stop", the lookahead rule removes both "no"s and leaves "  stop".
        for (int i = 0; i < PHRASES.length; i++) x = PATTERNS[i].matcher(x).replaceAll(PHRASES[i][1]);
        // Collapses the runs of spaces that deletions and replacements leave, then trims the ends,
        // so the example above ends as "stop".
        return x.replaceAll(" +", " ").trim();
    }

    /**
     * No instances are made, because every field and method is static.
     */
    private HulkLexicon() {}
}
