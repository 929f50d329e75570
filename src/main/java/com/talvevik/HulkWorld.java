/*
 * Turns a player's chat line into a set of in-character Hulk replies about whatever subject it
 * names. load() parses two bundled text tables into WORDS (key words to categories) and BY_NAME
 * (categories by header), and registry() lazily adds names from the game's entity and item
 * registries. read() matches the line against ACTS to build a Reading, find() ties its subject to
 * a Category, and respond() builds candidate lines from that category's templates or from fixed
 * lines. answer() first checks the caller's intents and active topic against DENY, HARD_RULED,
 * STRICT, HARD_TOPICS and DENY_TOPICS, and returns null whenever another rule should own the line.
 * respond() also reads and writes LastSubject in the brain so a later "it" can point back to the
 * last subject.
 */
package com.talvevik;

import com.zemobaki.forgeport.registries.ForgeRegistries;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1311;
import net.minecraft.class_2487;
import net.minecraft.class_5819;

/**
 * Open-subject conversation: when a subject from the bundled data tables (hulk_marvel.txt,
 * hulk_world.txt) or the game's registries comes up, Hulk answers in character, along with
 * a fixed set of sentence shapes (would you rather, should i, favorites, and so on).
 */
public final class HulkWorld {

    /**
     * A category from the tables: stance is the word after the header name and steers likes(), and
     * lines maps a key such as like, hate, know, fav, have, can or mention to its reply templates.
     */
    record Category(String name, String stance, Map<String, String[]> lines) {}
    /**
     * A match from find(): word is the text as it appeared in the phrase, so a plural such as
     * "cats" stays "cats" even when the key that matched was "cat".
     */
    record Hit(Category category, String word) {}
    /**
     * The result of read(): act is an ACTS name or one of SELF, MENTION and WORD, and hit is the
     * subject's match or null. What subject and second hold depends on the act; for HOWADJ second
     * is the adjective, and for DOING it is the verb.
     */
    record Reading(String act, String subject, String second, Hit hit) {}

    /**
     * Filled from the tables' "=" lines, each key pointing at the category whose header came
     * before it; putIfAbsent means the first file to list a word keeps it.
     */
    static final Map<String, Category> WORDS = new HashMap<>();
    /**
     * A later header with the same name replaces the entry here, but words already stored in WORDS
     * still point at the older Category object.
     */
    static final Map<String, Category> BY_NAME = new HashMap<>();
    /**
     * Built on first use by registry() and then reused; volatile, so a thread that reads it sees
     * the fully built map.
     */
    static volatile Map<String, Category> registry;
    /**
     * Read and set only inside the synchronized load(), so the tables are parsed on the first call
     * alone.
     */
    static boolean loaded;

    /**
     * tidy() strips these from both ends of a subject, and find()'s last pass skips them as single
     * words.
     */
    static final Set<String> FILLER = new HashSet<>(Arrays.asList(
            "the", "a", "an", "some", "any", "your", "my", "his", "her", "their", "our", "that", "this",
            "those", "these", "much", "many", "lots", "of", "really", "very", "so", "too", "hulk", "big", "guy",
            "bro", "dude", "lol", "haha", "please", "pls", "plz", "right", "now", "anymore", "though", "ever",
            "even", "just", "like", "kind", "sort", "type"));

    // Broad words: a match on one of these is kept only as a fallback when nothing more specific is found.
    static final Set<String> GENERIC = new HashSet<>(Arrays.asList(
            "color", "colors", "colour", "colours", "music", "food", "game", "games", "movie", "movies",
            "show", "sport", "sports", "animal", "animals", "song", "songs", "book", "books", "place",
            "country", "city", "thing", "day", "time", "weather", "money", "work", "job", "school",
            "minecraft", "video game", "video games", "pet", "pets", "car", "cars"));

    // A subject made of one of these refers back to the last subject of the conversation.
    static final Set<String> VAGUE = new HashSet<>(Arrays.asList(
            "it", "that", "this", "them", "those", "these", "him", "her", "one", "there", "something",
            "anything", "everything", "nothing", "stuff", "things", "what", "which", "thing"));

    /** Words that make a subject about Hulk or the speaker. */
    static final Pattern SELF = Pattern.compile("(?:^| )(?:you|your|yours|yourself|u|ur|hulk|hulks|me|myself|"
            + "my name|my age|i live|i am|who i|we|us|our)(?: |$)");

    // Acts whose subject may mention the speaker or Hulk without being about Hulk
    static final Set<String> FREE_SUBJECT = new HashSet<>(Arrays.asList("MY", "HAVEI", "ATE", "PLAY", "WATCH", "GOING", "FROM", "LOST", "CELEBRATE", "SHOULD", "CAN", "WIN", "IAM", "DOING", "WANTI", "BUILT", "FOUND"));

    /**
     * Each row pairs an act name with a pattern, and read() tries the rows from top to bottom. A
     * row whose subject turns out unusable falls through to the next, so order settles overlapping
     * shapes: "do you know that x" is caught by KNOW before FACT is tried. read() also refers to
     * row 4, the bare "x or y" pattern, by its position. The patterns expect lowercase words with
     * each apostrophe turned into a space, as in "what s" and "can t".
     */
    static final Object[][] ACTS = {
            {"CELEBRATE", Pattern.compile("^(?:it s|its|today is|today s|todays|it is) (?:my |our )?"
                    + "(birthday|bday|christmas|xmas|halloween|new year|new years|easter|thanksgiving|valentines day|weekend|friday|summer vacation|vacation)(?: today)?$")},
            {"WHATIF", Pattern.compile("^(?:what if|what would you do if|what happens if|imagine if|imagine) (.+)$")},
            {"FAV", Pattern.compile("^(?:what s|whats|what is|which is|who is|whos|who s) the "
                    + "(?:best|greatest|coolest|strongest|worst) (.+)$")},
            {"RATHER", Pattern.compile("^(?:would you rather|do you prefer|which is better|who is better|"
                    + "who s better|whos better|what s better|whats better|what is better|"
                    + "which do you like more|which one|you prefer|who would you rather|which would you pick|"
                    + "pick one)\\s+(.+?)\\s+or\\s+(.+)$")},
            {"RATHER", Pattern.compile("^([a-z0-9 ]{2,30}?)\\s+or\\s+([a-z0-9 ]{2,30})$")},
            {"FAV", Pattern.compile("^(?:what s|whats|what is|whos|who s|who is|tell me) your "
                    + "(?:favorite|favourite|fav|best) (.+)$")},
            {"FAV", Pattern.compile("^(?:what|which) (?:kind of |type of |sort of )?(.+?) do you "
                    + "(?:like|love|play|watch|listen to|eat|read|prefer|enjoy)(?: most| the most| best)?$")},
            {"FAV", Pattern.compile("^(?:favorite|favourite|fav) (.+)$")},
            {"BELIEVE", Pattern.compile("^(?:do|did) (?:you|u) believe in (.+)$")},
            {"ISIT", Pattern.compile("^(?:is|are) (?:the |a |an )?(.+?) (?:important|necessary|healthy|"
                    + "real|flat|round|true|alive|dead|fake|a thing|still alive|dangerous|safe|bad for you|"
                    + "good for you|evil|nice|smart|strong|stronger than you|scary|cool|good|bad|fun|"
                    + "better|great|awesome|overrated|worth it|tasty)$")},
            {"LIKE", Pattern.compile("^(?:do|did|would|will) (?:you|u|ya|hulk) (?:like|love|enjoy|hate|"
                    + "dislike|eat|drink|play|watch|listen to|read|use|wear|visit|go to|prefer|care about|"
                    + "want|wanna|miss|need|ride|know how to play) (.+)$")},
            {"LIKE", Pattern.compile("^(?:are you|r u|r you|is hulk) "
                    + "(?:a fan of|into|scared of|afraid of|good at) (.+)$")},
            {"LIKE", Pattern.compile("^(?:what do you think|what s your opinion|whats your opinion|"
                    + "what is your opinion|how do you feel|your thoughts|thoughts|opinion|what about|"
                    + "how about|thoughts on)(?: of| about| on)? (.+)$")},
            {"HOWADJ", Pattern.compile("^how (big|far|old|long|tall|fast|strong|heavy|hot|cold|many|much|"
                    + "deep|high|small|loud|smart) (?:is|are|was|were) (?:the |a |an )?(.+)$")},
            {"KNOW", Pattern.compile("^(?:do you know|did you know about|have you heard of|"
                    + "have you heard about|ever heard of|you know|do you remember|have you seen|ever seen|"
                    + "you ever seen|have you met|do you recognize)\\s+"
                    + "(?:about |of |what |who )?(.+)$")},
            {"KNOW", Pattern.compile("^(?:what|who) (?:is|s|are|was|were|re) (?:a |an |the )?(.+)$")},
            {"KNOW", Pattern.compile("^(?:whats|whos|what s|who s|tell me about|explain|define|what are|"
                    + "what does) (?:a |an |the )?(.+?)(?: mean| means| do)?$")},
            {"HAVE", Pattern.compile("^(?:do you have|do you own|have you got|got any|do you got|"
                    + "you got any|you have any|do you have any)\\s+(.+)$")},
            {"EVER", Pattern.compile("^(?:have you ever|did you ever|you ever|ever|have you been to|"
                    + "have you visited|have you tried|have you eaten|have you played)\\s+(.+)$")},
            {"CAN", Pattern.compile("^(?:can|could) (?:you|u|hulk) (?:even )?(.+)$")},
            {"SHOULD", Pattern.compile("^(?:should i|shall i|do you think i should|is it ok if i|"
                    + "is it okay if i|would it be ok to|is it bad if i|is it bad to)\\s+(.+)$")},
            {"WHY", Pattern.compile("^why (?:is|are|do|does|did|can t|cant|cannot|would|is it that|"
                    + "isn t|aren t) (.+)$")},
            {"HOW", Pattern.compile("^how (?:do|does|did|to|can|could|should) (?:i |you |we |people |one )?(.+)$")},
            {"WHERE", Pattern.compile("^where (?:is|are|s|can i find|do i find|do you find|did|do) "
                    + "(?:the |a |my )?(.+)$")},
            {"WHEN", Pattern.compile("^when (?:is|are|will|does|do|did) (.+)$")},
            {"FACT", Pattern.compile("^(?:did you know|fun fact|guess what|do you know that)\\s+(.+)$")},

            {"FROM", Pattern.compile("^(?:i am from|i m from|im from|we are from|we re from) (.+)$|^(?:i|we) live in (.+)$")},
            {"LOST", Pattern.compile("^(?:i|we) (?:lost|broke|dropped|forgot|cant find|can t find|cannot find|ruined|crashed) "
                    + "(?:my |a |the |our )?(.+)$")},
            {"ATE", Pattern.compile("^(?:i|we) (?:ate|eat|am eating|m eating|re eating|just ate|had|am having|"
                    + "m having|just had|cooked|made|baked) "
                    + "(?:a |an |some |the |my )?(.+)$")},
            {"PLAY", Pattern.compile("^(?:i|we) (?:play|played|am playing|m playing|re playing|was playing|"
                    + "love playing|like playing) (.+)$")},
            {"WATCH", Pattern.compile("^(?:i|we) (?:watch|watched|am watching|m watching|re watching|"
                    + "was watching|saw|just saw|just watched) (.+)$")},
            {"GOING", Pattern.compile("^(?:i am going to|i m going to|im going to|im gonna|i m gonna|i am gonna|"
                    + "i will|i ll|ill|i plan to|tomorrow i|today i|later i|we re going to|we are going to|"
                    + "we will|we re gonna) (.+)$")},
            {"WIN", Pattern.compile("^(?:i|we|my team|our team) (?:won|scored|passed|aced|beat|finished|"
                    + "completed|made it|got first|got an a|got a good grade|leveled up|got promoted|"
                    + "graduated|got a job)(?: (.*))?$")},
            {"IAM", Pattern.compile("^(?:i m|im|i am|i feel|i m feeling|im feeling|i am feeling|feeling) "
                    + "(?:so |very |really |kinda |a bit |super |pretty |kind of )?"
                    + "(rich|poor|famous|strong|weak|smart|dumb|stupid|ugly|fat|skinny|short|tall|old|young|"
                    + "a girl|a boy|a gamer|bored|hungry|tired|sleepy|sick|ill|sad|happy|lonely|scared|"
                    + "nervous|stressed|anxious|worried|in love|single|grounded|fine|ok|okay|good|great|bad|"
                    + "alone|depressed|angry|mad|excited|proud|cold|hot|lost|stuck|confused|busy|late|broke|"
                    + "better|worse|awesome|amazing|terrible|awful)(?: .*)?$")},
            {"DOING", Pattern.compile("^(?:i m|im|i am|we re|we are) "
                    + "(studying|working|playing|eating|watching|reading|cooking|building|mining|doing|"
                    + "making|drawing|coding|cleaning|practicing|training|learning|writing|exploring|farming|fishing|"
                    + "grinding|streaming|recording)(?: (.*))?$")},
            {"WANTI", Pattern.compile("^(?:i|we) (?:want|wanna|need|wish i had|would love|really want|"
                    + "kinda want) (?:a |an |some |the |new |a new |to have a |to have )?(.+)$")},
            {"BUILT", Pattern.compile("^(?:i|we) (?:built|made|crafted|created|designed|drew|painted|"
                    + "cooked|baked|wrote) (?:a |an |the |some |my |this |new )?(.+)$")},
            {"FOUND", Pattern.compile("^(?:i|we) (?:found|discovered|just found|finally found) "
                    + "(?:a |an |the |some |my |two |many )?(.+)$")},
            {"ILIKE", Pattern.compile("^(?:i|we) (?:love|like|enjoy|adore|really like|really love|"
                    + "am obsessed with|m obsessed with) (.+)$")},
            {"HAVEI", Pattern.compile("^(?:i|we) (?:have|got|own|bought|found|just got|just found|"
                    + "just bought|have got|received|won|built) "
                    + "(?:a |an |the |some |my |new |a new |two |three |many )?(.+)$")},

            {"MY", Pattern.compile("^my ([a-z]+(?: [a-z]+)?) ((?:is|was|got|has|just|went|keeps|did|said|"
                    + "likes|hates|wants|died|left|broke|made|ran|ran away|passed away|is so|was so|won|lost|"
                    + "loves|hit|yelled|grounded|took|stole)(?: .*)?)$")},
    };

    /**
     * Every member is static, so no instance is ever made.
     */
    private HulkWorld() {}

    /**
     * The flag is set before parsing starts, so a missing or unreadable file is not tried again on
     * a later call.
     */
    static synchronized void load() {
        if (loaded) return;
        loaded = true;
        // This file is read first, so for any word listed in both files WORDS keeps the category
        // from this file.
        parse("/com/talvevik/hulk_marvel.txt");
        parse("/com/talvevik/hulk_world.txt");
    }

    /**
     * Reads one table line by line into the shared maps. Any exception ends the file quietly but
     * keeps whatever was already added.
     */
    static void parse(String path) {
        try (InputStream in = HulkWorld.class.getResourceAsStream(path)) {
            // A resource missing from the classpath leaves the maps as they are.
            if (in == null) return;
            // The charset is fixed as UTF-8, so the tables read the same whatever the platform
            // default is.
            var reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            Category current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                // A header such as "!food like" opens a category named food with stance like; the
                // words after the second one are ignored.
                if (line.startsWith("!")) {
                    String[] parts = line.substring(1).split(" ");
                    // Without a stance word the category counts as mixed, which likes() settles by
                    // hash.
                    current = new Category(parts[0], parts.length > 1 ? parts[1] : "mixed", new HashMap<>());
                    BY_NAME.put(parts[0], current);
                    continue;
                }
                // Lines that come before the first header have no category to go into and are
                // skipped.
                if (current == null) continue;
                if (line.startsWith("=")) {
                    // A word list such as "=apple | pear |" yields the keys apple and pear; the
                    // blank pieces left by a trailing or doubled bar are dropped.
                    for (String word : line.substring(1).split("\\|")) {
                        word = word.trim();
                        if (!word.isEmpty()) WORDS.putIfAbsent(word, current);
                    }
                    continue;
                }
                // Any other line needs a colon: the key comes before it, and the "|"-separated
                // reply lines come after it.
                int colon = line.indexOf(':');
                // A line that is not a header, not a word list and has no colon is ignored.
                if (colon < 0) continue;
                // A key repeated in one category replaces the earlier lines, and empty pieces are
                // filtered out. Example: "like: A | B |" stores key like with [A, B].
                current.lines().put(line.substring(0, colon).trim(), Arrays.stream(line.substring(colon + 1).split("\\|"))
                        .map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Builds a second name map from every entity type and item in ForgeRegistries, naming each by
     * its key with underscores turned into spaces. It maps onto the monsters, mcfriends, mcstuff
     * and food categories from the tables, so it must run after load().
     */
    static Map<String, Category> registry() {
        if (registry != null) return registry;
        Map<String, Category> map = new HashMap<>();
        try {
            // Any of these four names missing from BY_NAME leaves its variable null; such entries
            // are removed below.
            Category monsters = BY_NAME.get("monsters"), friends = BY_NAME.get("mcfriends"),
                    stuff = BY_NAME.get("mcstuff"), food = BY_NAME.get("food");
            // Entity types are walked before items, so when an item shares a name with an entity
            // type, putIfAbsent keeps the entity's category.
            for (var e : ForgeRegistries.ENTITY_TYPES.getEntries()) {
                String name = e.getKey().method_29177().method_12832().replace('_', ' ');
                if (name.length() < 3) continue;
                // The first test sends an entity type to monsters, method_6136() then decides
                // between mcfriends and mcstuff, and only these three outcomes exist.
                map.putIfAbsent(name, e.getValue().method_5891() == class_1311.field_6302 ? monsters
                        : e.getValue().method_5891().method_6136() ? friends : stuff);
            }
            for (var e : ForgeRegistries.ITEMS.getEntries()) {
                String name = e.getKey().method_29177().method_12832().replace('_', ' ');
                if (name.length() < 3) continue;
                // Items split only between food and mcstuff, by method_19263().
                map.putIfAbsent(name, e.getValue().method_19263() ? food : stuff);
            }
        } catch (Throwable ignored) {}
        // Drops names whose category was missing from the tables, so callers never get a Hit with
        // a null category.
        map.values().removeIf(Objects::isNull);
        // The map is stored even if a registry call threw partway, so a partial map is kept and
        // not rebuilt later.
        registry = map;
        return map;
    }

    /**
     * Cuts a captured phrase down to its subject, or returns null for null input or when nothing
     * is left. Example: "the big red car please" loses "please", then "the" and "big" from the
     * front, leaving "red car".
     */
    static String tidy(String raw) {
        if (raw == null) return null;
        // These words and phrases are removed wherever they stand as whole words, not only at the
        // ends, and runs of spaces then collapse to one.
        raw = raw.replaceAll("\\b(?:hulk|big guy|bro|dude|lol|haha|please|pls|plz|right now|anymore|though|too|at all|or not)\\b", " ")
                .replaceAll(" +", " ").trim();
        String[] words = raw.split(" ");
        int start = 0, end = words.length;
        while (start < end && FILLER.contains(words[start])) start++;
        while (end > start && FILLER.contains(words[end - 1])) end--;
        // Every word was filler, as in "the very big", so there is no subject.
        if (start >= end) return null;
        // At most five words survive: "one two three four five six" becomes "one two three four
        // five".
        if (end - start > 5) end = start + 5;
        return String.join(" ", Arrays.copyOfRange(words, start, end));
    }

    /**
     * Swaps first person for second ("my shower" → "your shower").
     */
    static String swap(String phrase) {
        // Null passes through, so the result of tidy() can be handed in directly.
        if (phrase == null) return null;
        StringBuilder out = new StringBuilder();
        // Works word by word on single spaces: "i clean my room" becomes "you clean your room",
        // and "im" turns into the two words "you are".
        for (String word : phrase.split(" ")) {
            String w = switch (word) {
                case "my" -> "your";
                case "i" -> "you";
                case "me" -> "you";
                case "myself" -> "yourself";
                case "am" -> "are";
                case "mine" -> "yours";
                case "im" -> "you are";
                default -> word;
            };
            if (out.length() > 0) out.append(' ');
            out.append(w);
        }
        return out.toString();
    }

    /**
     * Finds the longest known phrase in the text. Window sizes run from four words (fewer for a
     * short phrase) down to one, and at each size windows are tried from left to right against
     * WORDS, then, for sizes of two or more, against the registry names. Example, supposing WORDS
     * holds music and cat: in "music and cats" the generic "music" is only held back, "cats"
     * matches through "cat", and the Hit is (cat's category, "cats").
     */
    static Hit find(String phrase) {
        if (phrase == null || phrase.isBlank()) return null;
        // Both maps depend on the tables, so they are loaded before any lookup.
        load();
        String[] words = phrase.split(" ");
        for (int size = Math.min(4, words.length); size >= 1; size--) {
            // Reset for each size, so a generic match is returned only after the registry pass of
            // that same size has found nothing.
            Hit fallback = null;
            for (int i = 0; i + size <= words.length; i++) {
                String gram = String.join(" ", Arrays.copyOfRange(words, i, i + size));
                Category c = WORDS.get(gram);
                Category the = WORDS.get("the " + gram);
                // A key written with a leading "the" is used when the bare window has no entry,
                // and it also replaces the bare entry when the "the" form belongs to an m_
                // category and the bare form does not.
                if (c == null || (the != null && the.name().startsWith("m_") && !c.name().startsWith("m_"))) c = the != null ? the : c;
                // Plural fallbacks: "cats" is tried as "cat", and "boxes" first as "boxe", then as
                // "box". The length checks keep short words such as "bus" whole.
                if (c == null && gram.length() > 3 && gram.endsWith("s")) c = WORDS.get(gram.substring(0, gram.length() - 1));
                if (c == null && gram.length() > 4 && gram.endsWith("es")) c = WORDS.get(gram.substring(0, gram.length() - 2));
                if (c == null) continue;
                // A specific match ends the search at once, before any shorter window or any
                // registry name is tried.
                if (!GENERIC.contains(gram)) return new Hit(c, gram);
                if (fallback == null) fallback = new Hit(c, gram);
            }
            // Registry names are matched here only as whole multi-word windows, and a registry
            // match wins over a generic WORDS match of the same size.
            if (size >= 2) {
                Map<String, Category> world = registry();
                for (int i = 0; i + size <= words.length; i++) {
                    String gram = String.join(" ", Arrays.copyOfRange(words, i, i + size));
                    Category c = world.get(gram);
                    // The plural fallback here strips only a final "s" and has no length check.
                    if (c == null && gram.endsWith("s")) c = world.get(gram.substring(0, gram.length() - 1));
                    if (c != null) return new Hit(c, gram);
                }
            }
            // A generic match at this size still beats any shorter and more specific window.
            if (fallback != null) return fallback;
        }
        // last resort: any distinctive word that names something
        Map<String, Category> world = registry();
        // Reached only when no window of any size matched: single words of four or more letters
        // that are neither FILLER nor VAGUE are tried against the registry names alone, and the
        // first from the left wins.
        for (int i = 0; i < words.length; i++) {
            String w = words[i];
            if (w.length() < 4 || FILLER.contains(w) || VAGUE.contains(w)) continue;
            Category c = world.get(w);
            if (c == null && w.endsWith("s")) c = world.get(w.substring(0, w.length() - 1));
            if (c != null) return new Hit(c, w);
        }
        return null;
    }

    /** Whether a subject names a known character with "hulk" in its name rather than Hulk himself. */
    static boolean named(String subject) {
        // Pronouns and question words are blanked first, so "do you know red hulk" is checked as
        // just "red hulk".
        subject = subject.replaceAll("\\b(?:you|your|yours|yourself|u|ur|think|about|of|the|a|do|know|like)\\b", " ").trim();
        // If a self word such as "me", "my name" or "we" is still there once "hulk" or "hulks" is
        // removed, the subject is personal, not a named character.
        if (SELF.matcher(" " + subject.replaceAll("\\bhulks?\\b", "") + " ").find()) return false;
        Hit h = find(subject);
        // True only when the match contains hulk as a whole word and is longer than "hulk" alone,
        // so a bare "hulk" match gives false.
        return h != null && h.word().matches(".*\\bhulk\\b.*") && !h.word().equals("hulk");
    }

    /**
     * Turns a raw chat line into a Reading, or null when nothing is recognized. After normalizing,
     * it strips leading interjections and trailing address words, then tries each ACTS row in
     * turn. A line that matches no row becomes MENTION when find() spots a subject in it, or WORD
     * when it is one or two unfamiliar words.
     */
    static Reading read(String raw) {
        String text = HulkConversation.normalize(raw);
        // An empty normalized line returns before any table is loaded.
        if (text.isEmpty()) return null;
        // The prefix group repeats, so "hey so um" is removed in one pass; a leading "hulk" is
        // dropped here without the name check used at the end of the line.
        text = text.replaceFirst("^(?:hey |yo |so |ok |okay |hulk |big guy |um |uh |well |and |but |"
                + "also |btw |bro |dude |hmm |lol )+", "");
        String trimmed = text.replaceFirst("(?: hulk| big guy| bro| lol| haha)+$", "");
        // Example: for "do you like red hulk", if WORDS holds "red hulk", the trailing word stays,
        // since dropping it would leave only "red". Two- and three-word names ending in hulk are
        // checked.
        if (!trimmed.equals(text) && text.endsWith(" hulk")) {
            // a trailing "hulk" that completes a known name stays
            load();
            String[] ws = text.split(" ");
            int n = ws.length;
            boolean characterQ = n >= 2 && (WORDS.containsKey(ws[n - 2] + " hulk")
                    || n >= 3 && WORDS.containsKey(ws[n - 3] + " " + ws[n - 2] + " hulk"));
            if (characterQ) trimmed = text;
        }
        text = trimmed;
        for (Object[] act : ACTS) {
            Matcher m = ((Pattern) act[1]).matcher(text);
            if (!m.find()) continue;
            String verb = (String) act[0];
            String group = null, second = null;
            // Takes the first two capture groups that took part in the match; for FROM, whose two
            // alternatives have one group each, this yields whichever one matched.
            for (int i = 1; i <= m.groupCount(); i++)
                if (m.group(i) != null) { if (group == null) group = m.group(i); else if (second == null) second = m.group(i); }
            // WIN accepts a bare "i won" with no object, so it gets an empty group instead of
            // being skipped.
            if (group == null && verb.equals("WIN")) group = "";
            if (group == null) continue;
            // Asking acts whose subject mentions Hulk or the speaker become SELF, unless named()
            // finds a character whose name includes hulk. FREE_SUBJECT acts and RATHER are exempt,
            // and HOWADJ checks only its subject further down.
            if (!FREE_SUBJECT.contains(verb) && !verb.equals("RATHER") && !verb.equals("HOWADJ") && SELF.matcher(group).find() && !named(group))
                return new Reading("SELF", null, null, null);
            // Lines such as "i like you" yield null outright, not SELF, so no later row is tried.
            if (verb.equals("ILIKE") && SELF.matcher(group).find()) return null;
            if (verb.equals("MY")) {
                String p = tidy(group);
                if (p == null) continue;
                Hit h = find(p);
                // MY captures the owned thing first ("my dog") and the rest of the sentence second
                // ("ran away"); when the thing names nothing known, the rest is searched instead.
                if (h == null && second != null) h = find(second);
                return new Reading(verb, p, second, h);
            }
            if (verb.equals("RATHER")) {
                // Contests such as "who would win" or "x vs y" are not preferences, so the whole
                // line returns null.
                if (text.matches(".*(?:\\bwin\\b|\\bbeat\\b|stronger|\\bvs\\b|versus|who would).*")) return null;
                String a = tidy(group), b = tidy(second);
                if (a == null || b == null) continue;
                // ACTS[4], the bare "x or y" row, matches almost any short line that contains
                // "or", so it counts only when find() knows at least one side; otherwise the rows
                // after it are tried.
                if (act == ACTS[4] && find(a) == null && find(b) == null) continue;
                // Only the first option's hit is kept; respond() scores both options itself.
                return new Reading(verb, a, b, find(a));
            }
            if (verb.equals("HOWADJ")) {
                // The adjective is the first group and the thing the second, so the Reading swaps
                // them. Example: "how tall is the tower" gives subject "tower" and second "tall".
                String obey = tidy(second);
                if (obey == null) continue;
                // "how strong are you" gets here because HOWADJ was exempt from the SELF check
                // above.
                if (SELF.matcher(obey).find()) return new Reading("SELF", null, null, null);
                return new Reading(verb, obey, group, find(obey));
            }
            if (verb.equals("WIN")) {
                String p = tidy(group);
                // A win with no object keeps an empty subject and no hit.
                return new Reading(verb, p == null ? "" : p, null, p == null ? null : find(p));
            }
            if (verb.equals("DOING")) {
                // DOING's first group is the verb ("building") and its second the object; the
                // Reading stores the object as subject and the verb as second.
                String p = second == null ? null : tidy(second);
                return new Reading(verb, p == null ? "" : p, group, p == null ? null : find(p));
            }
            // SHOULD, GOING and IAM keep their raw capture, because respond() runs word patterns
            // over the whole phrase, and tidy() would drop edge words such as "my" and anything
            // past five words.
            String p = verb.equals("SHOULD") || verb.equals("GOING") || verb.equals("IAM") ? group : tidy(group);
            if (p == null) continue;
            // "I have to", "I have no idea" and friends are not possessions
            if (verb.equals("HAVEI") && p.matches("(?:to|no|a question|an idea|nothing|time|question|idea|"
                    + "problem|a problem|homework|been|got to|gotta|fun|a lot of fun|enough|it|this|"
                    + "that).*")) continue;
            // The raw capture is searched first, and its hit is kept only when it spans several
            // words; otherwise the tidied subject is searched, since tidy() may have cut an edge
            // word or everything past five words.
            Hit h = find(group);
            return new Reading(verb, p, null, h != null && h.word().contains(" ") ? h : find(p));
        }
        // no shape matched: a bare mention of a known subject, or a short unknown word
        String[] words = text.split(" ");
        // The whole normalized line is searched, so "zombie today" becomes a MENTION of zombie if
        // find() knows it.
        Hit loose = find(text);
        if (loose != null) return new Reading("MENTION", loose.word(), null, loose);
        // One or two words whose first word HulkLexicon.known rejects and that is longer than two
        // letters become WORD; any other line gives null.
        if (words.length <= 2 && !text.isEmpty() && !HulkLexicon.known(words[0]) && words[0].length() > 2)
            return new Reading("WORD", text, null, null);
        return null;
    }

    /** Talk of self-harm, which gets a caring answer. */
    static final Pattern HARM = Pattern.compile("(?:i (?:want|wanna|am going|m going|m gonna|am gonna|"
            + "will|might|should|feel like i want) (?:to )?(?:die|kill myself|end it all|end my life|hurt myself|"
            + "disappear forever|stop living))|kill myself|suicide|suicidal|self harm|cut myself|"
            + "nobody would miss me|no one would miss me|i don t want to live|i dont want to live|"
            + "i do not want to live|i hate my life|life is not worth|i want to give up on life|"
            + "everyone would be better without me");

    /**
     * Replies meant for lines where support() finds HARM; each urges the speaker to reach out to
     * another person.
     */
    static final String[] SUPPORT = {
            "Puny one... listen to Hulk. Hulk needs you here. Talk to someone you trust. A real person. Today.",
            "No. Hulk is not letting that happen. Tell a grown-up or a friend how you feel. Call a helpline. Please.",
            "Hulk has felt alone too. It passes. Talk to someone close to you, or a helpline. Hulk stays with you.",
            "You matter to Hulk. Please reach out to someone you trust right now. You are not alone."
    };

    static boolean support(String raw) {
        // The text is normalized first, as read() does, and null text never counts.
        return raw != null && HARM.matcher(HulkConversation.normalize(raw)).find();
    }

    // Verbs Hulk's body can actually carry out
    static final Set<String> STRONG_VERBS = new HashSet<>(Arrays.asList("smash", "lift", "jump", "throw",
            "punch", "fight", "run", "break", "carry", "climb", "roar", "hit", "destroy", "beat", "crush",
            "stomp", "win", "swim", "eat", "sleep", "yell", "scream", "catch", "grab", "hold", "push",
            "pull", "tear", "rip", "bend", "survive", "heal", "get angry", "get bigger", "grow", "kick", "jump high", "run fast"));
    /**
     * Matched as exact phrases in respond()'s CAN branch, after STRONG_VERBS and the strong-verb
     * start pattern, so "swim" counts as strong while "swim fast" counts as soft.
     */
    static final Set<String> SOFT_VERBS = new HashSet<>(Arrays.asList("cook", "read", "write", "draw",
            "paint", "sing", "dance", "fly", "code", "program", "drive", "type", "knit", "sew", "whisper",
            "count", "spell", "play piano", "play guitar", "play the guitar", "play the piano", "play chess",
            "juggle", "teleport", "do math", "solve", "speak french", "speak spanish", "talk french",
            "be quiet", "be gentle", "be calm", "be nice", "hide", "sneak", "tiptoe", "do a flip",
            "do a backflip", "use a phone", "text", "shrink", "be small", "be invisible", "turn invisible",
            "go to space", "breathe underwater", "shoot lasers", "shoot webs", "play the drums", "swim fast",
            "help me with math", "help me with homework", "do my homework", "help me"));

    /** Words that make a choice score higher (GOOD) or lower (BAD) with Hulk. */
    static final Pattern GOOD = Pattern.compile(".*(?:smash|fight|food|steak|meat|green|hulk|jump|punch|"
            + "strong|strength|big|loud|thunder|pizza|cake|burger|power|fists|rage|monster truck|dragon|"
            + "dinosaur|dog|cat|cow).*");
    /**
     * GOOD and BAD match anywhere in the text, inside longer words too, and each adds or takes
     * away 3 only once, however many of its words appear.
     */
    static final Pattern BAD = Pattern.compile(".*(?:school|homework|weak|small|tiny|quiet library|vegetable|"
            + "broccoli|salad|cage|rich|money|math|test|exam|work|boring|sleep early|spider|bug).*");

    /**
     * Used to settle a RATHER choice: +2 or -2 by likes() when find() knows the subject, +3 for
     * any GOOD word and -3 for any BAD word. Example: "pizza" with no table entry scores 3; "big
     * homework" scores 3 - 3 = 0 before any category term.
     */
    static int score(String thing) {
        int s = 0;
        Hit h = find(thing);
        if (h != null) s += likes(h.category(), thing) ? 2 : -2;
        if (GOOD.matcher(thing).matches()) s += 3;
        if (BAD.matcher(thing).matches()) s -= 3;
        return s;
    }

    /**
     * Returns null for no category, a missing key or an empty list, so callers can chain fallbacks
     * with one null test.
     */
    static String[] lines(Category c, String key) {
        if (c == null) return null;
        String[] l = c.lines().get(key);
        return l == null || l.length == 0 ? null : l;
    }

    /**
     * Stances like, shy, care and avoid always say yes, and hate always says no. Mixed or any
     * other stance says yes for two of the three hash remainders; with no category, four of the
     * five remainders say yes. String.hashCode depends only on the text, so the same subject
     * always gets the same answer.
     */
    static boolean likes(Category c, String thing) {
        if (c == null) return Math.floorMod(thing.hashCode(), 5) != 0;
        return switch (c.stance()) {
            case "like", "shy", "care", "avoid" -> true;
            case "hate" -> false;
            default -> Math.floorMod(thing.hashCode(), 3) != 0; // mixed: mostly yes
        };
    }

    /**
     * Picks the like or hate lines by likes(), then falls back to like and then know, so hate
     * lines never answer for a liked subject.
     */
    static String[] opinion(Category c, String thing) {
        if (c == null) return null;
        String[] l = lines(c, likes(c, thing) ? "like" : "hate");
        if (l == null) l = lines(c, "like");
        if (l == null) l = lines(c, "know");
        return l;
    }

    /**
     * Puts the subject into each template: {X} gets it capitalized, {x} as it is. The replacements
     * after that undo a doubled article: "Hulk smashes the {x}" with "the tower" becomes "Hulk
     * smashes the the tower", then "Hulk smashes the tower". Null input gives null.
     */
    static String[] fill(String[] lines, String what) {
        if (lines == null) return null;
        String X = cap(what);
        String[] out = new String[lines.length];
        for (int i = 0; i < lines.length; i++)
            out[i] = lines[i].replace("{X}", X).replace("{x}", what)
                    .replace("the the ", "the ").replace("The the ", "The ").replace("a the ", "the ");
        return out;
    }

    /**
     * Only the first character is uppercased; null and empty text pass through.
     */
    static String cap(String s) { return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1); }

    /**
     * Null arrays are skipped, and the result is null rather than empty when nothing is left, as
     * with lines().
     */
    static String[] join(String[]... arrays) {
        List<String> all = new ArrayList<>();
        for (String[] a : arrays) if (a != null) all.addAll(Arrays.asList(a));
        return all.isEmpty() ? null : all.toArray(new String[0]);
    }

    /**
     * The choice among the options, and any use of brain and random, is left to HulkVariety.pick.
     */
    static String pick(class_2487 brain, class_5819 random, String[] options) {
        return HulkVariety.pick(brain, random, options);
    }

    /** Answers whatever a line-based shape turns up for the subject; null means no answer. */
    static String[] respond(Reading reading, class_2487 brain) {
        String thing = reading.subject();
        Hit h = reading.hit();
        // A bare pronoun names nothing now; carry on the conversation's actual subject instead.
        String keep = reading.subject();
        // Only a subject that is one VAGUE word, and is not itself the matched name, is replaced.
        // Example: "do you like it" after a reply about cake becomes a LIKE about cake; with no
        // remembered subject the answer is null.
        if (keep != null && VAGUE.contains(keep) && (h == null || h.word().equals(keep))) {
            // A null brain counts as having no remembered subject.
            String last = brain == null ? "" : brain.method_10558("LastSubject");
            if (last.isEmpty()) return null;
            keep = last;
            h = find(last);
            thing = keep;
        }
        // what is the text the templates show, preferring the word find() matched; c stays null
        // for an unknown subject, and every helper below accepts that.
        String what = h != null ? h.word() : keep;
        Category c = h == null ? null : h.category();

        // Each branch yields candidate lines or null; null means no answer and also skips the
        // LastSubject update at the end.
        String[] answer = switch (reading.act()) {
            case "SELF" -> null; // about Hulk himself
            // Of the CELEBRATE words, only "birthday" and "bday" start with b.
            case "CELEBRATE" -> thing.startsWith("b")
                    ? new String[]{"HAPPY BIRTHDAY, PUNY ONE! Hulk eats cake for you!",
                    "Birthday?! Hulk roars happy birthday! HRAAAAA!",
                    "Puny one is older today. Still puny. Happy birthday!"}
                    : fill(new String[]{"Happy {x}! Hulk shouts it! HAPPY {X}!",
                    "{X}! Hulk likes {x}. Lots of food.",
                    "{X} today? Hulk celebrates. Hulk smashes a pumpkin. Or a cake."}, thing);
            case "RATHER" -> {
                String a = reading.subject(), b = reading.second();
                int sa = score(a), sb = score(b);
                // A tie is settled by the parity of the hash of "a|b", so the same pair in the
                // same order always gets the same pick, while swapping the order may change it.
                boolean pickA = sa == sb ? Math.floorMod((a + "|" + b).hashCode(), 2) == 0 : sa > sb;
                String pick = pickA ? a : b, skip = pickA ? b : a;
                yield new String[]{cap(pick) + "! Easy choice.",
                        "Hulk picks " + pick + ". " + cap(skip) + " is for puny ones.",
                        cap(pick) + ". Hulk does not even think.",
                        "Hrrm... " + pick + ". Definitely " + pick + ".",
                        "Both? No. " + cap(pick) + ". Hulk decided."};
            }
            // When the asked kind is unknown, a final s is dropped ("colors" becomes "color"); the
            // fav lines go out as written, without fill().
            case "FAV" -> {
                if (h == null) {
                    // try the singular of the asked kind
                    Hit k = find(thing.replaceFirst("s$", ""));
                    if (k != null) { h = k; c = k.category(); }
                }
                yield lines(c, "fav");
            }
            case "BELIEVE" -> {
                // Known subjects get the believe line in front of their know lines; unknown ones
                // get the fixed lines.
                String[] k = fill(lines(c, "know"), what);
                yield k != null
                        ? join(new String[]{"Believe in " + what + "? Hulk believes in Hulk. And maybe " + what + "."}, k)
                        : new String[]{"Hulk believes in Hulk. And in puny one.",
                        "Hrrm. " + cap(what) + "? Maybe. Hulk never saw " + what + ". Hulk would smash it.",
                        "Hulk believes what Hulk can punch."};
            }
            case "ISIT" -> {
                // Checked before any category, so every ISIT whose subject contains "earth" or
                // "world" gets the round-earth lines.
                if (thing.contains("earth") || thing.contains("world"))
                    yield new String[]{"Earth is round. Hulk jumped around it. Hulk knows.",
                            "Flat? No. Round. Hulk checked from space."};
                String[] o = fill(opinion(c, what), what);
                yield o != null ? o : new String[]{"Hulk does not know. Hulk smashes it to check.",
                        "Maybe. Maybe not. Hulk thinks... yes.", cap(what) + "? Ask Banner. Banner knows things."};
            }
            case "LIKE" -> {
                String[] o = fill(opinion(c, what), what);
                // With no opinion lines, likes(null, what) picks by hash, and four of the five
                // remainders choose the liking set.
                yield o != null ? o
                        : likes(null, what)
                        ? new String[]{cap(what) + "? Hulk never tried " + what + ". Hulk thinks Hulk likes " + what + ".",
                        cap(what) + "... sounds good. Hulk approves.",
                        "Hulk likes " + what + ". Does " + what + " break easy?"}
                        : new String[]{cap(what) + "? Hulk does not like " + what + ". Hulk does not know why.",
                        "Hrrm. " + cap(what) + "... no. Not for Hulk.",
                        "Hulk smashes " + what + ". That is Hulk's opinion."};
            }
            case "HOWADJ" -> {
                // second holds the adjective, as read() stored it; only the first know line is
                // added after the fixed lines.
                String amount = reading.second();
                String[] k = fill(lines(c, "know"), what);
                yield join(new String[]{"How " + amount + "? Very " + amount + ". Not as " + amount + " as Hulk.",
                        cap(what) + "? Very " + amount + ". Hulk measured with fists.",
                        "Hulk does not know numbers. " + cap(what) + " is " + amount + " enough."},
                        k == null ? null : new String[]{k[0]});
            }
            case "KNOW" -> {
                String[] k = fill(lines(c, "know"), what);
                yield k != null ? k : new String[]{cap(what) + "? Hulk does not know " + what + ". Is " + what + " strong?",
                        "Hulk never heard of " + what + ". Show Hulk.",
                        cap(what) + "... Banner might know. Hulk only knows smashing.",
                        "What is " + what + "? Can Hulk smash it?"};
            }
            // When the love category has no have lines it gets its own refusals; any other unknown
            // falls to the generic lines.
            case "HAVE" -> {
                String[] k = fill(lines(c, "have"), what);
                yield k != null ? k
                        : c != null && c.name().equals("love")
                        ? new String[]{"Hrrm. Hulk... no. Hulk is busy smashing.",
                        "Hulk had someone once. Little spy. She sang to Hulk.",
                        "Not now. Ask Hulk again when Hulk is less green."}
                        : new String[]{"Hulk has no " + what + ". Hulk has fists.",
                        "Hulk does not need " + what + ". Hulk has Hulk.",
                        "No " + what + ". Puny one can give Hulk " + what + ".",
                        "Hulk had " + what + " once. Hulk smashed it."};
            }
            case "EVER" -> {
                // Mixed and avoid categories answer with know lines; others go through opinion().
                // In the fallback, swap() turns "eaten my lunch" into "Hulk eaten your lunch?".
                String[] k = fill(c == null ? null : (c.stance().equals("mixed") || c.stance().equals("avoid"))
                        ? lines(c, "know") : opinion(c, what), what);
                yield k != null ? k : new String[]{"Hulk " + swap(thing) + "? Hulk does everything once. Then smashes it.",
                        "Once. Hulk did that once. Something broke.",
                        "Never. Hulk wants to try. Today.",
                        "Hulk does not remember. Hulk remembers smashing."};
            }
            // Order: the category's can lines, then strong verbs as exact phrases or by a strong
            // first word, then soft ones, then a hedged default. Example: "can you lift a tree"
            // matches the "lift .*" start and gets the boasting lines when the subject's category
            // has no can lines.
            case "CAN" -> c != null && lines(c, "can") != null ? fill(lines(c, "can"), what)
                    : STRONG_VERBS.contains(thing) || thing.matches("(?:smash|lift|throw|punch|break|crush|destroy|beat|jump|carry|fight|stomp|flip|kick|tear|rip|bend|squash|smack|hit) .*")
                    ? new String[]{"Hulk can " + swap(thing) + "! Easy!", "Can Hulk " + swap(thing) + "? HULK CAN DO ANYTHING!",
                    "Watch. Hulk does it. No problem.", "Of course. Hulk is strongest there is."}
                    : SOFT_VERBS.contains(thing) || thing.matches("(?:help me|play|cook|draw|write|sing|read|fly|drive) .*")
                    ? new String[]{"Hulk " + swap(thing) + "? Hrrm. Hulk tried once. Did not go well.",
                    "No. Hulk cannot " + swap(thing) + ". Hulk can SMASH.", "Banner can " + swap(thing) + ". Hulk cannot. Hulk does not care.",
                    "Hulk can... badly. Very badly."}
                    : new String[]{"Hulk can " + swap(thing) + ". Probably. Hulk never tried.",
                    "Maybe. If Hulk smashes first.", "Hulk can do anything. That too.", "Hrrm. Hulk tries later."};
            // The risky list is tested first, so "try to steal" gets a firm no even though "try"
            // is on the encouraging list.
            case "SHOULD" -> thing.matches(".*(?:jump off|kill|steal|hurt|punch my|hit my|fight my|skip school|"
                    + "drink alcohol|do drugs|smoke|vape|run away|lie to|cheat|burn|rob|break the law|die|sell "
                    + "my|drop out).*")
                    ? new String[]{"No. Bad idea. Hulk says NO.", "Do not do that, puny one. Hulk is serious.",
                    "No! Hulk does not want puny one in trouble.", "NO. Hulk will stop puny one. Hulk is strong."}
                    : thing.matches(".*(?:sleep|rest|eat|study|go to bed|drink water|go outside|apologize|say "
                    + "sorry|talk to|ask|try|practice|train|go to school|homework|exercise|call|help|tell|"
                    + "clean|shower|brush).*")
                    ? new String[]{"Yes. " + cap(swap(thing)) + ". Hulk believes in puny one.", "Hulk says yes. Do it.",
                    "Good idea. Hulk proud of puny one.", "Yes. Then come back and tell Hulk."}
                    : new String[]{"Do it. If it goes bad, Hulk smashes.", "Hrrm. Puny one decides. Hulk supports.",
                    "Hulk says... yes. Probably yes.", "Why not? Hulk would. Hulk would also smash something."};
            case "WHY" -> {
                // The subject is swapped to second person before it is quoted, so "why do i
                // sneeze" is echoed as "Why you sneeze?".
                String t = swap(thing);
                yield t.contains("sky") && t.contains("blue")
                        ? new String[]{"Sky is blue because green was taken. By Hulk.", "Banner says light bounces. Hulk says sky likes blue."}
                        : new String[]{"Why " + t + "? Hulk does not know. Hulk smashes the question.",
                        "Ask Banner. Banner knows why.", "Because world is strange. Hulk is strange too.",
                        "Hulk thinks... because nobody smashed it yet.", "Hrrm. Hulk thinks too hard. Hulk head hurts."};
            }
            case "HOW" -> {
                String t = swap(thing);
                // Only the monsters and mcstuff categories get game advice; every other subject
                // gets generic lines built on the swapped text.
                yield c != null && c.name().equals("monsters")
                        ? fill(new String[]{"Beat {x}? Hit hard. Hit fast. Do not stop. That is how Hulk does it.",
                        "{X}? Good armor. Big sword. Or call Hulk.", "Hulk beats {x} with fists. Puny one should use sword and shield."}, what)
                        : c != null && c.name().equals("mcstuff")
                        ? fill(new String[]{"{X}? Dig. Dig deep. Or punch the ground until {x} shows up.",
                        "Hulk gets {x} by smashing everything. Puny one should use pickaxe.", "Ask the crafting table. Hulk just punches."}, what)
                        : new String[]{"How " + t + "? Hulk smashes until it works.",
                        "Hulk does not know how to " + t + ". Hulk knows how to SMASH.",
                        "Step one: be strong. Step two: " + t + ". Easy.",
                        "Banner reads books about that. Ask Banner.",
                        "Hulk would just punch it. That is how Hulk does everything."};
            }
            // Only mcstuff subjects get digging hints; anything else gets the generic lines.
            case "WHERE" -> c != null && c.name().equals("mcstuff")
                    ? fill(new String[]{"{X}? Deep down. Dig, puny one. Hulk smells {x} down there.",
                    "Look deep. Under the rock. Or ask the map.", "{X} hides. Hulk finds by smashing everything."}, what)
                    : new String[]{"Where is " + swap(thing) + "? Hulk does not know. Hulk smashes walls until it appears.",
                    "Hulk does not know where. Look up. Look down. Look everywhere.", "Hrrm. Lost? Hulk helps look.",
                    "Hulk saw it over there. Maybe. Hulk was not paying attention."};
            // Fixed lines: the subject of a WHEN question is never looked at.
            case "WHEN" -> new String[]{"When? Soon. Hulk does not know time.",
                    "Hulk does not watch clocks. Hulk watches enemies.", "Later. Or now. Hulk does not care.", "When Hulk says so."};
            // FACT answers never repeat what the speaker claimed.
            case "FACT" -> new String[]{"Hulk did not know that. Now Hulk knows. Hulk smarter.",
                    "Really? Hrrm. Hulk will remember.", "Puny one knows things. Like Banner.",
                    "Hulk does not believe it. ...Okay, maybe."};
            // thing is the raw unknown text, shown as typed apart from capitalizing.
            case "WORD" -> new String[]{cap(thing) + "? Hulk does not know " + thing + ". Is " + thing + " food?",
                    cap(thing) + "! ...What is " + thing + "? Hulk confused.", "Hrrm. " + cap(thing) + ". Hulk will think about " + thing + ". Hulk thinks... smash.", "Puny one says " + thing + ". Hulk says SMASH."  };
            // The stored place is what, that is the matched word when there is one, else the
            // tidied subject; it is stored even when mention lines give the answer.
            case "FROM" -> {
                String[] k = fill(lines(c, "mention"), what);
                // remember where the player is from
                if (brain != null) brain.method_10582("PunyFrom", what);
                yield k != null ? k : new String[]{cap(what) + "! Hulk remembers. Puny one is from " + what + ".",
                        "Hulk never jumped to " + what + ". Hulk will visit. Loudly.",
                        cap(what) + ". Good place? Hulk believes puny one."};
            }
            // swap() turns "my keys" into "your keys" in the first line.
            case "LOST" -> new String[]{"Puny one lost " + swap(what) + "? Hulk helps find. Hulk flips every rock.",
                    "Hrrm. Bad day. Hulk is sorry, puny one.", "Hulk breaks things too. All the time. It is okay.",
                    "Want Hulk to smash whoever took it?"};
            // A category whose stance says no (hate, or a mixed one by hash) gets sympathy instead
            // of praise.
            case "ATE" -> {
                if (c != null && !likes(c, what))
                    yield new String[]{"Puny one ate " + what + "? Brave puny one.", "Ugh. " + cap(what) + ". Puny one is strong inside."};
                String[] k = fill(c != null ? lines(c, "mention") : null, what);
                // Only the first mention line joins the fixed ones.
                yield k != null ? new String[]{"Puny one ate " + what + "! Did puny one save some for Hulk?",
                        cap(what) + "! Hulk is jealous.", k[0]}
                        : new String[]{"Puny one ate " + what + ". Was it good? Hulk hungry now.",
                        cap(what) + "? Hulk never ate " + what + ". Hulk wants to try.", "Good. Puny body needs food."};
            }
            case "PLAY" -> {
                String[] k = fill(lines(c, "mention"), what);
                yield k != null ? k : new String[]{"Puny one plays " + what + ". Hulk watches. Hulk wants to smash buttons.",
                        cap(what) + "? Is there smashing in " + what + "?", "Good. Win for Hulk."};
            }
            case "WATCH" -> {
                String[] k = fill(lines(c, "mention"), what);
                yield k != null ? k : new String[]{"Puny one watched " + what + ". Was there smashing?",
                        cap(what) + "? Hulk watches next time.", "Good? Tell Hulk. Hulk listens."};
            }
            // Tested in order on the raw capture with whole-word matches, so "going to bed after
            // school" gets the sleep lines.
            case "GOING" -> thing.matches(".*\\b(?:sleep|bed|rest|nap)\\b.*")
                    ? new String[]{"Sleep well, puny one. Hulk watches the dark.", "Rest. Hulk stays awake."}
                    : thing.matches(".*\\b(?:school|work|class|exam|test|college)\\b.*")
                    ? new String[]{"Good luck, puny one. Hulk believes!", "Be strong. Then come back. We smash after.",
                    "School again? Hulk is sorry. Be brave."}
                    : thing.matches(".*\\b(?:eat|dinner|lunch|breakfast|cook)\\b.*")
                    ? new String[]{"Eat! Bring Hulk some.", "Good. Puny body needs food. Big plate."}
                    : thing.matches(".*\\b(?:fight|beat|kill|win|destroy|defeat)\\b.*")
                    ? new String[]{"YES! Puny one fights! Hulk helps!", "Win! Then tell Hulk."}
                    : thing.matches(".*\\b(?:shower|bath|wash)\\b.*")
                    ? new String[]{"Good. Puny one smells... fine. Go.", "Hulk waits. Hulk does not shower. Rain is shower."}
                    : new String[]{"Good luck, puny one! Hulk believes!", "Go. Hulk waits. Hulk always waits.",
                    "Hulk comes too. Inside. Always.", "Do it. Then tell Hulk everything."};
            case "HAVEI" -> {
                // an illness belongs to the health category
                if (thing.matches("(?:a )?(?:cold|flu|fever|headache|cough|covid|virus|stomach ache|toothache|sore throat)")) {
                    // A leading "a " is dropped, so "a cold" is said as "cold", and the health
                    // category's stance then decides the first line; if the tables have no health
                    // category, c is null.
                    c = BY_NAME.get("health");
                    what = thing.replaceFirst("^a ", "");
                }
                // The love category answers with its mention lines alone, with no opening line.
                if (c != null && c.name().equals("love"))
                    yield fill(lines(c, "mention"), what);
                String[] k = fill(lines(c, "mention"), what);
                // hate and care stances open with sympathy, others with praise, and join() drops a
                // missing mention list.
                yield c != null && (c.stance().equals("hate") || c.stance().equals("care"))
                        ? join(new String[]{"Puny one has " + what + "? Ugh. Hulk is sorry."}, k)
                        : k != null ? join(new String[]{"Puny one has " + what + "! Good."}, k)
                        : new String[]{"Puny one has " + what + "! Hulk is proud.", "Good find, puny one.",
                        cap(what) + "? Hulk wants to see " + what + ".", "Keep " + what + " safe. Hulk guards."};
            }
            case "WANTI" -> {
                if (c != null && c.name().equals("love"))
                    yield new String[]{"Puny one wants " + what + "? Be yourself. Be brave. Do not smash anything.",
                            "Hulk is bad at " + what + " things. But Hulk believes in puny one."};
                // The three food-like categories get an eating answer; any other subject gets the
                // generic wanting lines.
                if (c != null && (c.name().equals("food") || c.name().equals("sweets") || c.name().equals("fruit")))
                    yield new String[]{"Then eat " + what + "! Hulk wants " + what + " too.", "Hulk hungry now. Thanks."};
                yield new String[]{"Puny one wants " + swap(what) + "? Hulk wants it for puny one too.",
                        "Hrrm. Work for it. Then Hulk celebrates.",
                        "Hulk could smash a store... no. Hulk waits with puny one."};
            }
            // what may be a matched name or the tidied subject, and it is quoted as it is.
            case "BUILT" -> new String[]{"Puny one made " + what + "! Strong? Hulk wants to see. Hulk will not smash it. Promise.",
                    "Good work, puny one! Hulk is proud.", cap(what) + "! Hulk could never make " + what + ". Hulk only breaks.",
                    "Show Hulk the " + what + "! Gentle hands. Hulk promises."};
            case "FOUND" -> {
                String[] k = fill(lines(c, "mention"), what);
                // Only the first mention line is added to the two fixed lines.
                yield join(new String[]{"Good find, puny one!", cap(what) + "! Lucky puny one."},
                        k == null ? null : new String[]{k[0]});
            }
            case "IAM" -> {
                // Picks the key for the switch: "in love" becomes "love", "a girl" and the like
                // stay whole, and any other capture keys on its first word.
                String f = thing.split(" ")[0];
                if (thing.startsWith("in love")) f = "love";
                if (thing.startsWith("a ")) f = thing;
                yield switch (f) {
                    case "rich" -> new String[]{"Rich? Buy Hulk steak. Many steaks.", "Money does not make strong. Muscles make strong."};
                    case "poor", "broke" -> new String[]{"Hulk has no money either. Hulk has purple pants. We are fine.", "Money not important. Puny one has Hulk."};
                    case "famous" -> new String[]{"Famous? Hulk is more famous. Everyone runs from Hulk."};
                    case "strong" -> new String[]{"Strong? Not Hulk strong. But strong for puny one. Good.", "Show Hulk. Arm wrestle. ...No. Hulk would break arm."};
                    case "weak" -> new String[]{"Puny one is not weak. Puny one carries Hulk inside. That is strong.", "Weak? Hulk trains puny one. Lift rocks."};
                    case "smart" -> new String[]{"Smart like Banner! Good. Hulk is strong. Team."};
                    case "dumb", "stupid", "ugly", "fat", "skinny", "short" -> new String[]{"No. Puny one is not " + f + ". Who said that? Hulk smashes them.", "Do not talk bad about puny one. Only Hulk calls puny one puny."};
                    case "tall", "old", "young" -> new String[]{"Hulk is taller. And older. And younger. Hulk is everything.", cap(f) + "? Still puny. Hulk likes puny one anyway."};
                    case "sick", "ill" -> new String[]{"Sick? Rest, puny one. Drink water. Hulk guards.", "Puny body breaks easy. Get better. Hulk waits."};
                    case "nervous", "stressed", "anxious", "worried", "scared" -> new String[]{"Breathe, puny one. Slow. Hulk is here.", "Hulk gets scared too. Hulk smashes it. Puny one can talk instead.", "Nothing gets puny one while Hulk is here."};
                    case "love" -> new String[]{"In love?! Ooooh. Hulk teases puny one.", "Love... good luck, puny one. If they are mean, Hulk smashes."};
                    case "single", "alone" -> new String[]{"Not alone. Hulk is here. Always.", "Single? Puny one has Hulk. Best friend."};
                    case "grounded" -> new String[]{"Grounded? Hulk was in a cage once. Hulk broke out. Puny one should not break out.", "Grounded. Bad. Hulk keeps puny one company."};
                    case "fine", "ok", "okay", "good", "great", "better", "awesome", "amazing", "happy", "excited", "proud" -> new String[]{"Good! Hulk happy too.", "Happy puny one makes quiet Hulk.", "HAH! Good day!"};
                    case "bad", "worse", "terrible", "awful", "sad", "depressed", "lonely" -> new String[]{"Hulk here. Hulk sits with you.", "Bad day? Hulk had many. They end.", "Talk to Hulk. Or do not talk. Hulk stays."};
                    case "tired", "sleepy" -> new String[]{"Then rest. Hulk keeps watch."};
                    case "hungry" -> new String[]{"Eat! Hulk hungry too."};
                    case "bored" -> new String[]{"Bored? Ask Hulk to dance. Or flex. Or nap."};
                    case "angry", "mad" -> new String[]{"Angry is Hulk's job. Give it to Hulk.", "Who made puny one angry? Show Hulk."};
                    case "cold" -> new String[]{"Cold? Stand near Hulk. Hulk is warm. Angry warm."};
                    case "hot" -> new String[]{"Hot? Hulk too. Jump in water."};
                    case "lost", "stuck", "confused" -> new String[]{"Lost? Hulk helps. Hulk smashes a path.", "Stuck? Hulk breaks the wall."};
                    case "busy", "late" -> new String[]{"Go! Hulk waits.", "Hurry, puny one!"};
                    case "a girl", "a boy", "a gamer" -> new String[]{"Hulk knows. Hulk sees everything from inside.", "Good. Hulk does not care. Puny one is puny one."};
                    default -> new String[]{"Hrrm. Hulk hears. Puny one is " + thing + ".", "Hulk remembers that."};
                };
            }
            case "DOING" -> {
                // second holds the verb from read(); an empty one falls through to the last set of
                // lines.
                String verb = reading.second() == null ? "" : reading.second();
                if (verb.matches("studying|learning|reading|writing"))
                    yield new String[]{"Study hard, puny one. Hulk guards. Quietly.", "Banner would be proud. Hulk is... also proud.", "Learn. Then teach Hulk. Small words."};
                // Only play-like verbs use the object's mention lines.
                if (verb.matches("playing|grinding|streaming|recording")) {
                    String[] k2 = fill(lines(c, "mention"), what);
                    yield k2 != null ? k2 : new String[]{"Have fun! Win for Hulk.", "Hulk watches puny one play."};
                }
                if (verb.matches("eating|cooking"))
                    yield new String[]{"Food! Save some for Hulk.", "Eat well, puny one."};
                if (verb.matches("working|cleaning"))
                    yield new String[]{"Hard work. Hulk respects. A little.", "Work fast. Then fun."};
                if (verb.matches("building|mining|farming|exploring|fishing"))
                    yield new String[]{"Good. Hulk helps smash. ...Hulk means mine.", "Build strong. Hulk tests it later."};
                yield new String[]{"Hulk waits. Quietly. Mostly.", "Good. Hulk watches.", "Hulk is here if puny one needs help."};
            }
            case "ILIKE" -> {
                // remember what the player likes
                if (brain != null && what != null) {
                    // Facts is fetched from brain, the liked subject is added under Likes through
                    // HulkTopics.addTo, and the compound is then put back under the same key.
                    class_2487 f = brain.method_10562("Facts");
                    HulkTopics.addTo(f, "Likes", what, 8);
                    brain.method_10566("Facts", f);
                }
                // Known, liked subjects also get their category's first like line, or a bare
                // "{X}!" when it has none.
                yield c == null
                        ? new String[]{"Puny one likes " + what + ". Hulk remembers.", cap(what) + "? Hulk will try " + what + " one day.", "Hrrm. " + cap(what) + ". Puny one has strange taste. Hulk likes puny one anyway."}
                        : likes(c, what)
                        ? join(new String[]{"Hulk likes " + what + " too! We same!", cap(what) + "! Good taste, puny one."}, fill(new String[]{lines(c, "like") == null ? "{X}!" : lines(c, "like")[0]}, what))
                        : new String[]{"Puny one likes " + what + "? Hulk does not. But puny one can.", "Hrrm. " + cap(what) + ". Not for Hulk. Hulk still likes puny one."};
            }
            case "WHATIF" -> {
                String[] k = fill(lines(c, "mention"), what);
                yield join(new String[]{"Then Hulk smashes it. Problem solved.",
                        "Hulk stands in front. Puny one stands behind. Simple.", "Hulk does not think about what if. Hulk thinks about SMASH."},
                        k == null ? null : new String[]{k[0]});
            }
            case "WIN" -> new String[]{"YES! Puny one WINS! Hulk is proud!", "HAH! Puny one strong today!",
                    "Good! Hulk roars for puny one! HRAAAA!", "Puny one did it. Hulk knew. Hulk always knew."};
            case "MY" -> {
                String p = thing;
                // hurt tests the rest of the sentence, so "my dog ran away" matches "ran away".
                boolean hurt = (reading.second() == null ? "" : reading.second())
                        .matches(".*(?:sick|died|dead|sad|mad|angry|hurt|broke|broken|gone|left|lost|mean|"
                        + "annoying|annoys|yelled|crying|hates me|grounded|grounding|hospital|passed away|"
                        + "ran away|fired|failed|broke up|died|cheated|bullied|bullying|hit me|in trouble).*");
                // The subject is looked up again, not taken from reading.hit(), which may have
                // come from the rest of the sentence.
                Hit mine = find(p);
                yield hurt ? new String[]{"Puny one's " + p + "... Hulk is sorry. Hulk is here.",
                        "Hrrm. That is bad. Hulk sits with puny one.",
                        mine != null && mine.category().name().equals("family")
                                ? "Family is hard sometimes. Hulk knows. Talk to them. Or talk to Hulk."
                                : "Want Hulk to fix it? Hulk fixes things by smashing. Maybe not this time."}
                        : fill(mine == null ? null : lines(mine.category(), "mention"), mine == null ? p : mine.word()) != null
                        ? fill(mine == null ? null : lines(mine.category(), "mention"), mine == null ? p : mine.word())
                        : new String[]{"Puny one's " + p + "... Hulk listens. Tell Hulk more.",
                        "Hrrm. " + cap(p) + ". Hulk wants to know more.",
                        "Hulk remembers puny one's " + p + "."};
            }
            // MENTION and any other act use mention lines only, so a subject with no mention lines
            // gets null.
            case "MENTION" -> fill(lines(c, "mention"), what);
            default -> fill(lines(c, "mention"), what);
        };
        // Remember the subject so a later "it" or "that" can refer back to it.
        if (answer != null && brain != null) {
            // The matched word is stored in place of the full subject. An unmatched subject is
            // kept only when it is not vague and has at most three words, so a later "it" does not
            // point at a long phrase.
            if (h != null) brain.method_10582("LastSubject", h.word());
            else if (keep != null && !VAGUE.contains(keep) && keep.split(" ").length <= 3)
                brain.method_10582("LastSubject", keep);
        }
        return answer;
    }

    /** Whether the text names one of the chatter's curated opinions. */
    static boolean curated(String t) {
        // True as soon as HulkConversation.words(t, fav[0]) holds for any entry of
        // HulkChatter.OPINIONS.
        for (String[] fav : HulkChatter.OPINIONS)
            if (HulkConversation.words(t, fav[0])) return true;
        return false;
    }

    /** Acts that ask Hulk something. */
    static final Set<String> QUESTION_ACTS = new HashSet<>(Arrays.asList(
            "RATHER", "SHOULD", "LIKE", "KNOW", "FAV", "BELIEVE", "ISIT", "HOWADJ", "WHY", "HOW", "WHERE",
            "WHEN", "HAVE", "EVER", "FACT"));
    /**
     * A line counts as a question in answer() only if it opens like one; "i like pizza" never
     * does.
     */
    static final Pattern ASKS = Pattern.compile("^(?:would you rather|should i|shall i|do you|did you|have "
            + "you|which|what|who|whos|whats|is|are|how|why|where|when|tell me about|do u|r u)(?: |$)");

    /** A curated hard rule owns these before Hulk reaches for world knowledge. */
    static final Set<HulkConversation.Intent> HARD_RULED = EnumSet.of(HulkConversation.Intent.INSULT,
            HulkConversation.Intent.MY_TURN, HulkConversation.Intent.FREE_TURN, HulkConversation.Intent.STOP,
            HulkConversation.Intent.ACTIVITY, HulkConversation.Intent.APOLOGY, HulkConversation.Intent.THANKS,
            HulkConversation.Intent.GREETING, HulkConversation.Intent.STATUS);

    /** Intents whose rules win even over a question about a known subject. */
    static final Set<HulkConversation.Intent> STRICT = EnumSet.of(HulkConversation.Intent.INSULT,
            HulkConversation.Intent.STOP, HulkConversation.Intent.MY_TURN,
            HulkConversation.Intent.APOLOGY, HulkConversation.Intent.THANKS);

    /** Sentences that are statements of fact, not a position for Hulk to take. */
    static final Set<String> STATEMENTS = new HashSet<>(Arrays.asList("IAM", "WIN", "DOING", "WANTI",
            "BUILT", "FOUND", "PLAY", "ATE", "WATCH", "HAVEI", "GOING", "MY", "LOST", "FROM", "ILIKE",
            "WHATIF"));

    /** Acts answered even while another rule or topic holds the conversation. */
    static final Set<String> ALWAYS = new HashSet<>(Arrays.asList("ILIKE", "WHATIF", "WIN", "IAM", "DOING",
            "WANTI", "BUILT", "FOUND", "SHOULD", "RATHER", "FACT", "WHY", "HOW", "HOWADJ", "WHERE", "WHEN",
            "CELEBRATE", "FROM", "LOST", "MY", "GOING", "BELIEVE", "ISIT", "ATE", "PLAY", "WATCH", "HAVEI"));

    /**
     * Answers a line through world knowledge, or returns null when another rule should answer.
     */
    static String[] answer(String text, HulkConversation.Intent intent, String activeTopic) {
        // The native intent comes from HulkConversation.understand, and no brain is passed, so a
        // vague subject gets no answer and nothing is remembered.
        return answer(text, HulkConversation.understand(text).intent(), intent, activeTopic, null);
    }

    /**
     * Answers a line through world knowledge, or returns null when another rule should answer.
     */
    static String[] answer(String text, HulkConversation.Intent nativeIntent, HulkConversation.Intent intent,
            String activeTopic, class_2487 brain) {
        // Lines longer than 300 characters are never read.
        if (text == null || text.length() > 300) return null;
        Reading r = read(text);
        // SELF readings are left to the rules about Hulk himself.
        if (r == null || r.act().equals("SELF")) return null;
        String base = HulkConversation.normalize(text);
        // A LIKE whose subject starts with "to " ("do you like to swim") is never a question. The
        // flag also steers the DENY check below: a DENY intent takes a non-question line, and
        // takes a question only when it is in HARD_RULED and either no subject was found or it is
        // STRICT. So GREETING plus a question about a known subject is still answered here.
        boolean question = QUESTION_ACTS.contains(r.act()) && ASKS.matcher(base).find()
                && !(r.act().equals("LIKE") && r.subject() != null && r.subject().startsWith("to "));
        // A subject from an "m_" category, asked about or named alone, is answered directly.
        boolean bareCreature = r.hit() != null && r.hit().category().name().startsWith("m_");
        if (bareCreature && (question || (r.act().equals("MENTION")
                && (base.equals(r.hit().word()) || base.equals("the " + r.hit().word()))))
                && (nativeIntent == null || !STRICT.contains(nativeIntent)) && HulkConversation.direct(text) == null)
            return respond(r, brain);
        // Hard rules own their own shapes before a subject-specific opinion can preempt them.
        if (nativeIntent != null && nativeIntent != HulkConversation.Intent.UNKNOWN && DENY.contains(nativeIntent)
                && (!question || (HARD_RULED.contains(nativeIntent) && (r.hit() == null || STRICT.contains(nativeIntent)))))
            return null;
        // Any direct() result except T_FAVORITE owns the line.
        String hand = HulkConversation.direct(text);
        if (hand != null && !hand.equals("T_FAVORITE")) return null;
        // An active topic that takes the player's own facts keeps the line
        if (activeTopic != null && HARD_TOPICS.contains(activeTopic) && (!STATEMENTS.contains(r.act())
                || activeTopic.equals("T_SET_NAME") || activeTopic.equals("T_MATH")
                || activeTopic.equals("T_SET_PET")
                || activeTopic.equals("T_SET_FAV")
                || (activeTopic.equals("T_SET_LIKE") && base.matches("^i (?:like|love|enjoy|really like|really love) .*"))))
            return null;
        // "I'm sad" is left to the feeling topic already under way
        if (r.act().equals("IAM")) {
            // "i m sad" during T_SAD returns null, so the feeling topic keeps answering; other
            // adjectives map to "", which matches no topic.
            String feeling = switch (r.subject().split(" ")[0]) {
                case "sad", "depressed", "lonely" -> "T_SAD";
                case "happy", "excited", "great", "good" -> "T_HAPPY";
                case "tired", "sleepy" -> "T_TIRED";
                case "hungry" -> "T_HUNGRY";
                case "bored" -> "T_BORED";
                case "angry", "mad" -> "T_MAD";
                default -> "";
            };
            if (feeling.equals(activeTopic)) return null;
        }
        // owned is true when a topic is active or a known intent was found; the checks below use
        // it to leave lines to whichever rule owns them.
        boolean owned = activeTopic != null || (intent != null && intent != HulkConversation.Intent.UNKNOWN);
        // Curated opinions win for unknown subjects and for heroes, villains, monsters and game friends.
        if (r.act().equals("LIKE") && curated(base) && (r.hit() == null
                || Set.of("heroes", "villains", "monsters", "mcfriends").contains(r.hit().category().name())))
            return null;
        // A favorite question about an unknown kind is left to other rules.
        if (r.act().equals("FAV") && r.hit() == null && find(r.subject().replaceFirst("s$", "")) == null)
            return null;
        // A bare mention must not start with a command verb or contain a negative word
        if (r.act().equals("MENTION")) {
            // A bare mention is refused when its first word is in HulkImprov.VERBS or any word is
            // in HulkImprov.NEGATIVE.
            String[] first = base.split(" ");
            if (HulkImprov.VERBS.contains(first[0])) return null;
            for (String word : first) if (HulkImprov.NEGATIVE.contains(word)) return null;
        }
        // MENTION and WORD are dropped when they are owned by an intent alone or under a
        // DENY_TOPICS topic. Other acts are dropped only when owned, outside ALWAYS, unmatched and
        // under a DENY_TOPICS topic.
        if (r.act().equals("MENTION") || r.act().equals("WORD")) {
            if (owned && (activeTopic == null || DENY_TOPICS.contains(activeTopic))) return null;
        } else if (owned && !ALWAYS.contains(r.act()) && r.hit() == null
                && activeTopic != null && DENY_TOPICS.contains(activeTopic)) return null;
        // A CAN question that another rule reads as an action is left to that rule.
        if (r.act().equals("CAN") && owned && intent != null && HulkLanguage.action(intent)) return null;
        // Every check has passed, so the subject's lines answer.
        return respond(r, brain);
    }

    // Intents whose own rules answer before world knowledge
    static final Set<HulkConversation.Intent> DENY = EnumSet.of(HulkConversation.Intent.INSULT,
            HulkConversation.Intent.MY_TURN, HulkConversation.Intent.FREE_TURN, HulkConversation.Intent.STOP,
            HulkConversation.Intent.CALM, HulkConversation.Intent.APOLOGY, HulkConversation.Intent.THANKS,
            HulkConversation.Intent.ACTIVITY, HulkConversation.Intent.TRANSFORM,
            HulkConversation.Intent.REST, HulkConversation.Intent.STAY_NEAR, HulkConversation.Intent.LEAVE_THEM,
            HulkConversation.Intent.HOSTILES_ONLY, HulkConversation.Intent.PROTECT_VILLAGERS,
            HulkConversation.Intent.FRIENDS_SAFE, HulkConversation.Intent.PROMISE,
            HulkConversation.Intent.FORGET_ENEMIES, HulkConversation.Intent.FORGET_FRIENDS,
            HulkConversation.Intent.ENCOURAGE, HulkConversation.Intent.SPACE, HulkConversation.Intent.STATUS,
            HulkConversation.Intent.BOND, HulkConversation.Intent.RAGE, HulkConversation.Intent.COOLDOWNS,
            HulkConversation.Intent.MEMORIES, HulkConversation.Intent.PROMISES,
            HulkConversation.Intent.GREETING, HulkConversation.Intent.ATTACK, HulkConversation.Intent.ROAR,
            HulkConversation.Intent.HOME, HulkConversation.Intent.EXPLORE, HulkConversation.Intent.SCOUT,
            HulkConversation.Intent.LAIR, HulkConversation.Intent.FOCUS,
            HulkConversation.Intent.RETARGET, HulkConversation.Intent.UNSTUCK, HulkConversation.Intent.AIM,
            HulkConversation.Intent.PROTECT_FRIEND);
    // Conversation topics the authored rules answer themselves
    static final Set<String> DENY_TOPICS = new HashSet<>(Arrays.asList("T_SET_NAME", "T_MY_NAME",
            "T_SET_LIKE", "T_SET_HATE", "T_SET_FAV", "T_SET_AGE", "T_SET_PET", "T_ABOUT_ME", "T_GAME", "T_MATH",
            "T_IDENTITY", "T_AGE", "T_ORIGIN", "T_BYE", "T_MORNING", "T_TIME", "T_PLACE", "T_WEATHER",
            "T_HEALTH", "T_FRIENDS", "T_JOKE", "T_SING", "T_DANCE", "T_REAL", "T_DOING", "T_MISS", "T_BACK",
            "T_STRONG", "T_SIZE", "T_SAD", "T_HAPPY", "T_TIRED", "T_HUNGRY", "T_BORED", "T_MAD", "T_YES",
            "T_NO", "T_ACK", "T_WOW", "T_NEVERMIND", "T_UNSURE", "T_LAUGH", "T_THERE", "T_DREAM", "T_ASK",
            "T_INNER", "T_TRICK", "T_CARE", "T_TALK", "T_LANG", "T_CHALLENGE", "T_DANGER", "T_BRAG",
            "T_FAVORITE", "T_LIKES", "T_HATES", "T_WANT", "T_LOOKS"));
    /**
     * Under one of these topics, answer() refuses any act that is not in STATEMENTS. T_SET_NAME,
     * T_MATH, T_SET_PET and T_SET_FAV refuse statements too, T_SET_LIKE refuses only lines opening
     * "i like" and similar, and statements still pass under the rest. All of these topics also
     * appear in DENY_TOPICS.
     */
    static final Set<String> HARD_TOPICS = new HashSet<>(Arrays.asList("T_SET_NAME", "T_SET_LIKE",
            "T_SET_HATE", "T_SET_FAV", "T_SET_AGE", "T_SET_PET", "T_MATH", "T_ABOUT_ME", "T_MY_NAME"));
}
