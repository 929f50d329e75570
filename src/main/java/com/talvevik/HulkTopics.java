/*
 * Turns a chat message that already has a topic label into a reply and, for some topics, into
 * facts stored for each player. answer() normalizes the raw text and dispatches on the label. Most
 * branches pull a value out with one of the regex patterns and write it under the "Facts" compound
 * in the player's HulkEgo data. Each reply is a set of options sent through say(), which hands
 * them to HulkConversation.reply. Later questions read the same facts back through aboutMe() and
 * opinion(). The T_GAME branch stores a "GameUntil" deadline that game() checks on later messages,
 * and fallback() replies from accomplishment wording or word sentiment alone.
 */
package com.talvevik;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3222;

/**
 * Holds only static members; the private constructor at the end keeps it from being instantiated.
 */
final class HulkTopics {
    /**
     * Subjects the reply side treats as shared tastes. Entries are matched whole, or word by word
     * in opinion(), so multi-word entries such as "ice cream" only match an identical extracted
     * subject.
     */
    static final Set<String> HULK_LIKES = new HashSet<>(Arrays.asList("steak","meat","pie","cake","pizza","smash","smashing","fighting","jumping","rain","thunder","storms","mountains","cows","cats","cat","dogs","dog","wolves","wolf","quiet","water","green","purple","explosions","rocks","music","sun","minecraft","parkour","fishing","swimming","running","horses","bunnies","flowers","night","snow","superheroes","marvel","the avengers","thor","pvp","burgers","tacos","apples","bread","cookies","ice cream","football","soccer"));
    /**
     * Subjects the reply side dislikes. In opinion() a hit here wins over a hit in HULK_LIKES when
     * a topic contains words from both sets.
     */
    static final Set<String> HULK_HATES = new HashSet<>(Arrays.asList("creepers","creeper","cages","ross","school","math","army","tanks","guns","silverfish","phantoms","spiders","loki","thanos","abomination","being called monster","bees","homework","lava","traps","lies","bullies","the leader","wither","pillagers","vegetables","broccoli","mondays"));
    /**
     * Filler words fallback() skips when it picks the most notable word of a message.
     */
    static final Set<String> STOP = new HashSet<>(Arrays.asList("a","an","the","and","or","but","so","to","of","in","on","at","for","with","is","are","am","was","be","it","its","this","that","i","me","my","you","your","we","us","our","they","them","he","she","him","her","do","does","did","have","has","had","not","no","yes","just","really","very","hulk","big","guy","please","okay","ok","what","why","how","who","where","when","can","could","would","will","should","im","dont","do","about","like","get","got","go","going","make","made","some","any","all","there","here","then","than","too","also","lol","haha","bro","dude","man","yeah","yo","hey","hi","hello","well","um","uh"));
    /**
     * Group 1 is the single word after a naming phrase, so "my name is steve rogers" stores only
     * "steve".
     */
    static final Pattern NAME = Pattern.compile("(?:my name is|my names|my name s|call me|i am called|im called|i m called|the name is|the names|names|name s|i go by|you can call me|people call me|my real name is)\\s+([a-z0-9]+)");
    /**
     * Group 1 takes everything after the phrase to the end of the text; subject() trims it down
     * later.
     */
    static final Pattern LIKE = Pattern.compile("(?:i really like|i like|i love|i really love|i enjoy|i am a big fan of|i m a big fan of|im a big fan of|i adore|i m into|im into|i am into)\\s+(.+)");
    static final Pattern HATE = Pattern.compile("(?:i really hate|i hate|i do not like|i dont like|i cannot stand|i can t stand|i cant stand|i dislike|i m not a fan of|im not a fan of|i am not a fan of)\\s+(.+)");
    /**
     * Anchored at both ends, so "creepers sucks" matches but "creepers sucks a lot" does not.
     * Group 1 is lazy and holds the complaint's subject.
     */
    static final Pattern SUCKS = Pattern.compile("^(.+?)\\s+(?:sucks|is the worst|are the worst|is trash|is bad)$");
    /**
     * Group 1 is the kind, group 2 the value, as in "my favorite food is pizza".
     */
    static final Pattern FAV = Pattern.compile("my (?:favorite|favourite|fav) ([a-z]+) is (.+)");
    /**
     * The reversed form: in "pizza is my favorite food" group 1 is the value and group 2 the kind.
     */
    static final Pattern FAV2 = Pattern.compile("(.+?) is my (?:favorite|favourite|fav) ([a-z]+)");
    /**
     * Up to three digits followed by a word boundary, so "i am 12" yields "12". Range checking
     * happens in the T_SET_AGE branch.
     */
    static final Pattern AGE = Pattern.compile("(?:i am|im|i m|my age is|i turned|i just turned)\\s+(\\d{1,3})\\b");
    /**
     * Group 1 is the animal kind and group 2 the pet name, as in "i have a dog named rex".
     */
    static final Pattern PET = Pattern.compile("(?:i have|i got|i own) (?:a|an) ([a-z]+) (?:named|called) ([a-z0-9]+)");
    /**
     * Two alternatives with separate groups. "my dogs name is rex" fills groups 1 and 2, with the
     * lazy kind group leaving the trailing "s" to "s?" so kind is "dog". "my dog is called rex"
     * fills groups 3 and 4.
     */
    static final Pattern PET2 = Pattern.compile("my ([a-z]+?)s? name is ([a-z0-9]+)|my ([a-z]+) is (?:named|called) ([a-z0-9]+)");

    /**
     * Each row is a "|"-separated set of alternatives for HulkChatter.has, then a reply. advice()
     * checks rows in order and uses the first hit.
     */
    static final String[][] DANGER = {
            {"nether", "Hot red place is dangerous. Lava everywhere, ghasts spit fire. Bring fire resistance. Bring Hulk."},
            {"the end|end city|dragon", "Dark place is dangerous. Tall ones teleport, dragon hits hard. Bring blocks to stand on."},
            {"deep dark|ancient city|warden", "Deep dark is VERY dangerous. Warden hears everything. Sneak. Even Hulk is quiet there."},
            {"ocean|water|sea", "Ocean has guardians and drowned. Bring air. Hulk sinks, puny one floats."},
            {"cave|mine|mineshaft", "Caves are dark. Spiders, creepers, lava. Bring torches. Lots of torches."},
            {"jungle|desert", "Watch for traps and hidden holes. Hulk smashes traps. Puny one falls in them."},
            {"night|outside|dark", "Night is when monsters come. Stay close to Hulk. Or stay inside."}};

    /**
     * Same row layout as DANGER, also checked in order. "the end portal" hits the dragon row
     * through "the end" before it can reach the nether/portal row.
     */
    static final String[][] ADVICE = {
            {"diamond", "Dig deep. Very deep, near the bottom. Smash stone. Bring iron pickaxe."},
            {"netherite|ancient debris", "Go to hot red place. Dig very low. Beds explode there... use that. Carefully."},
            {"ender dragon|dragon|the end", "Find the end portal. Smash the crystals first. Then smash dragon. Bring blocks."},
            {"wither", "Wither is mean. Fight it underground. Bring milk and strong sword. Or bring Hulk."},
            {"warden", "Do not fight Warden. Be quiet. Sneak. Even Hulk is careful."},
            {"nether|portal|obsidian", "Ten obsidian, make a frame. Flint and steel. Hot place behind it."},
            {"house|build|base", "Hulk does not build. Hulk breaks. Use stone, creepers cannot break stone easy."},
            {"food|hungry|farm", "Cows give steak. Wheat makes bread. Farm close to home."},
            {"village|villager", "Walk far, look for paths and roofs. Do not smash villagers."},
            {"night|survive", "First night: dig into a hill, cover the hole. Monsters cannot get you."},
            {"pvp|fight|win", "Hit first. Hit hard. Do not stop. That is Hulk's secret."},
            {"xp|experience", "Fight monsters, mine coal, smelt things. XP comes."},
            {"wolf|tame", "Bones make wolves friends. Wolves good friends."},
            {"iron", "Iron in mountains and caves. Smash stone, find orange spots."}};

    /**
     * Number words num() accepts, covering 0 to 20 plus 30, 40, 50 and 100. Compounds such as
     * "twenty five" are not combined.
     */
    static final Map<String,Integer> NUMBERS = new HashMap<>();
    static {
        // A word's index in this list is its value, so "seven" maps to 7.
        String[] ones = "zero one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen seventeen eighteen nineteen twenty".split(" ");
        for (int i = 0; i < ones.length; i++) NUMBERS.put(ones[i], i);
        NUMBERS.put("thirty", 30); NUMBERS.put("forty", 40); NUMBERS.put("fifty", 50); NUMBERS.put("hundred", 100);
    }

    /**
     * Counted against NEGATIVE in fallback() to judge the mood of a message.
     */
    static final Set<String> POSITIVE = new HashSet<>(Arrays.asList("good","great","awesome","love","nice","cool","happy","fun","best","amazing","beautiful","glad","yay","wonderful","excited","won","win","fantastic","perfect","sweet"));
    static final Set<String> NEGATIVE = new HashSet<>(Arrays.asList("bad","sad","hate","awful","terrible","worst","angry","mad","died","dead","lost","lose","annoying","hurt","sick","scared","broke","broken","failed","boring","ugh"));

    /**
     * Returns the "Facts" compound inside the player's HulkEgo data. It creates and stores an
     * empty one first if none exists, so callers always write into a compound that lives inside
     * the ego data.
     */
    static class_2487 facts(class_3222 player) {
        class_2487 ego = HulkEgo.data(player);
        if (!ego.method_10545("Facts")) ego.method_10566("Facts", new class_2487());
        return ego.method_10562("Facts");
    }

    /**
     * Prefers the name the player taught through learnName(). An empty stored value means none was
     * taught, and the player's own name is used instead.
     */
    static String name(class_3222 player) {
        String value = facts(player).method_10558("Name");
        return value.isEmpty() ? player.method_5477().getString() : value;
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged. An empty string comes
     * back as is, which avoids charAt(0) on it.
     */
    static String cap(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    // 8 is the NBT string tag type
    static void addTo(class_2487 tag, String key, String value, int max) {
        // Reads the key as a list of string entries. The contents are copied back with
        // method_10566 at the end of the method.
        class_2499 list = tag.method_10554(key, 8);
        // An exact duplicate leaves the list unchanged, so repeating "i like cats" stores "cats"
        // once.
        for (int i = 0; i < list.size(); i++) if (list.method_10608(i).equals(value)) return;
        // Evicts the oldest entry when full. With max 8, a ninth distinct like drops the first one
        // and appends the new one, so the list stays in oldest-to-newest order.
        if (list.size() >= max) list.method_10536(0);
        list.add(class_2519.method_23256(value));
        tag.method_10566(key, list);
    }

    static void removeFrom(class_2487 tag, String key, String value) {
        class_2499 list = tag.method_10554(key, 8);
        // Walks backwards so removing index i does not shift entries still to be checked, and
        // every copy of the value is removed.
        for (int i = list.size() - 1; i >= 0; i--) if (list.method_10608(i).equals(value)) list.method_10536(i);
        tag.method_10566(key, list);
    }

    /**
     * Copies the stored strings into a Java list in stored order, oldest first. Later code relies
     * on this when it takes the last elements as the most recent.
     */
    static List<String> list(class_2487 tag, String key) {
        class_2499 list = tag.method_10554(key, 8);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.method_10608(i));
        return out;
    }

    static String text(String raw) {
        return HulkConversation.normalize(raw);
    }

    /**
     * Uses find(), so the pattern may match anywhere in the input. Returns the requested group of
     * the first match, or null when nothing matches.
     */
    static String group(Pattern pattern, String input, int index) {
        Matcher matcher = pattern.matcher(input);
        return matcher.find() ? matcher.group(index) : null;
    }

    /**
     * Cuts an extracted phrase down to a short subject. For example, "playing minecraft a lot"
     * loses "a lot", has its doubled spaces collapsed and trimmed, then loses the leading "playing
     * ", leaving "minecraft". Only the first such leading word is stripped. At most four words are
     * kept, and blank results become null, so callers treat null as nothing usable.
     */
    static String subject(String topic) {
        if (topic == null) return null;
        String subject = topic.replaceAll("\\b(?:too|a lot|alot|so much|very much|hulk|big guy|bro|dude|please|lol|haha|right now|now|anymore|either|also|though)\\b", " ")
                .replaceAll(" +", " ").trim().replaceFirst("^(?:playing|to play|eating|to eat|watching|doing|to|the|a|an|some|all)\\s+", "");
        String[] words = subject.split(" ");
        if (words.length > 4) subject = String.join(" ", Arrays.copyOf(words, 4));
        return subject.isBlank() ? null : subject;
    }

    static boolean learnName(class_3222 player, String raw) {
        String found = group(NAME, raw, 1);
        if (found == null) return false;
        // Rejects captures that are words rather than names, such as "you" in "call me you" or
        // "the" in "the name is the...".
        if (Set.of("not","no","nobody","a","the","hulk","you").contains(found)) return false;
        facts(player).method_10582("Name", found);
        // Every option repeats the capitalized name, so whichever one is sent confirms what was
        // stored.
        HulkConversation.reply(player, "", "Name is " + cap(found) + ". Hulk remembers, " + cap(found) + ".",
                cap(found) + "... Good name. Strong name.", "Hulk will not forget. " + cap(found) + ".");
        return true;
    }

    /**
     * Returns false when the topic is null, not one of the labels below, or its pattern finds
     * nothing usable. Branches that send a reply return true, because say() always does. Reply
     * text is built from the normalized text except in T_MATH, which gets the raw text so its own
     * symbol handling runs before normalization.
     */
    static boolean answer(class_3222 player, String raw, HulkLife.State state, String topic) {
        if (topic == null) return false;
        String normalized = text(raw);
        class_2487 facts = facts(player), ego = HulkEgo.data(player);
        String playerName = cap(name(player));
        return switch (topic) {
            case "T_SET_NAME" -> learnName(player, normalized);
            case "T_SET_LIKE" -> {
                String subject = subject(group(LIKE, normalized, 1));
                if (subject == null) yield false;
                // Likes aimed at the speaker itself get a special reply and are never stored.
                if (subject.matches("you|u|hulk|you big guy|being with you")) {
                    HulkConversation.reply(player, "", "Hulk likes puny one too. Do not tell anyone.",
                            "Hrrm... Hulk likes you too, " + playerName + ".");
                    yield true;
                }
                // The subject is added to Likes and removed from Hates, so this branch never
                // leaves one subject in both lists. T_SET_HATE does the same in reverse.
                addTo(facts, "Likes", subject, 8);
                removeFrom(facts, "Hates", subject);
                // Checks shared tastes before shared dislikes, and the generic reply is used only
                // when the subject is in neither set.
                if (HULK_LIKES.contains(subject)) yield say(player, "Hulk likes " + subject + " too! We same.", cap(subject) + "! Good choice. Hulk approves.");
                if (HULK_HATES.contains(subject)) yield say(player, cap(subject) + "? Hulk does not like " + subject + ". But puny one can.", "Hrrm. Puny one likes " + subject + ". Hulk will try to understand.");
                yield say(player, "Hulk remembers. " + playerName + " likes " + subject + ".", cap(subject) + "... Hulk will remember that.", "Puny one likes " + subject + ". Hulk learns new things.");
            }
            case "T_SET_HATE" -> {
                String subject = subject(group(HATE, normalized, 1));
                // Tries "i hate X" first, then the "X sucks" form, so either wording can set a
                // dislike.
                if (subject == null) subject = subject(group(SUCKS, normalized, 1));
                if (subject == null) yield false;
                // Dislikes aimed at the speaker are not stored; returning false leaves the message
                // unanswered here.
                if (subject.matches("you|u|hulk")) yield false;
                addTo(facts, "Hates", subject, 8);
                removeFrom(facts, "Likes", subject);
                if (HULK_HATES.contains(subject)) yield say(player, "Hulk hates " + subject + " too! Hulk smash " + subject + "!", "YES. " + cap(subject) + " bad. Hulk agrees.");
                if (HULK_LIKES.contains(subject)) yield say(player, "Puny one hates " + subject + "? Hulk likes " + subject + ". Strange puny one.", "Hrrm. More " + subject + " for Hulk then.");
                yield say(player, "Hulk remembers. No " + subject + " for " + playerName + ".", "Puny one hates " + subject + ". Hulk will smash " + subject + " if it bothers you.");
            }
            case "T_SET_FAV" -> {
                Matcher matcher = FAV.matcher(normalized);
                String kind, value;
                // FAV and FAV2 capture kind and value in opposite group order, which is why the
                // two branches read groups 1 and 2 the other way round.
                if (matcher.find()) {
                    kind = matcher.group(1);
                    value = subject(matcher.group(2));
                } else {
                    matcher = FAV2.matcher(normalized);
                    if (!matcher.find()) yield false;
                    value = subject(matcher.group(1));
                    kind = matcher.group(2);
                }
                if (value == null) yield false;
                // Stored under a key built from the kind, so "my favorite food is pizza" writes
                // "Fav_food" = "pizza". aboutMe() reads the same key back, and the value is also
                // added to Likes.
                facts.method_10582("Fav_" + kind, value);
                addTo(facts, "Likes", value, 8);
                yield say(player, "Favorite " + kind + " is " + value + ". Hulk remembers.", "Hulk's favorite " + kind + "? Hulk not sure. Puny one's is " + value + ". Hulk will remember.");
            }
            case "T_SET_AGE" -> {
                String ageText = group(AGE, normalized, 1);
                if (ageText == null) yield false;
                int age = Integer.parseInt(ageText);
                // Ages outside 3 to 120 get a disbelieving reply and are not stored. For example,
                // "i am 200" parses to 200 and nothing is written.
                if (age < 3 || age > 120) yield say(player, "Hrrm. Hulk does not believe that.");
                facts.method_10569("Age", age);
                // Picks the reply by age band: 12 gives the "Only 12?" line, 15 the "Young and
                // strong" line, and 30 the "Older than" line.
                yield say(player, age < 13 ? "Only " + age + "? Little puny one. Hulk protects little ones." : age < 20 ? age + " years. Young and strong. Hulk remembers." : age + " years. Older than Hulk thinks. Hulk remembers.");
            }
            case "T_SET_PET" -> {
                Matcher matcher = PET.matcher(normalized);
                String kind, petName;
                if (matcher.find()) {
                    kind = matcher.group(1);
                    petName = matcher.group(2);
                } else {
                    matcher = PET2.matcher(normalized);
                    if (!matcher.find()) yield false;
                    // Exactly one PET2 alternative matched, so whichever of groups 1 or 3 is
                    // non-null holds the kind, and groups 2 or 4 the name.
                    kind = matcher.group(1) != null ? matcher.group(1) : matcher.group(3);
                    petName = matcher.group(2) != null ? matcher.group(2) : matcher.group(4);
                }
                facts.method_10582("PetKind", kind);
                facts.method_10582("PetName", petName);
                yield say(player, "A " + kind + " named " + cap(petName) + "! Hulk protects " + cap(petName) + " too.", cap(petName) + "... Hulk likes " + cap(petName) + " already. Small and brave?");
            }
            case "T_MY_NAME" -> {
                // Questions that mention pets go to aboutMe(), which answers from the stored pet
                // facts instead of the name.
                if (HulkChatter.has(normalized, "pet|pets|dog|dogs|cat|cats|wolf|horse|parrot|fox|hamster|bunny|puppy|kitten")) yield aboutMe(player, normalized, facts);
                String realName = facts.method_10558("Name"), nickname = facts.method_10558("Nickname");
                if (HulkChatter.has(normalized, "nickname|nick name|what do you call me|why do you call me"))
                    yield say(player, nickname.isEmpty() ? "No nickname yet. Hulk is still watching you." :
                            "Hulk calls you " + nickname + ". " + HulkNicknames.WHY.getOrDefault(facts.method_10558("NicknameHabit"), "Hulk decided."));
                // The first option depends on whether a real name was stored, the second on
                // whether a nickname exists.
                yield say(player, realName.isEmpty() ? "You are " + player.method_5477().getString() + ". Puny one. Hulk's other half." : "You are " + cap(realName) + "! Hulk remembers.",
                        nickname.isEmpty() ? "Hulk knows you. " + playerName + ". We share body." : "You are " + playerName + ". But Hulk calls you " + nickname + ".");
            }
            case "T_ABOUT_ME" -> aboutMe(player, normalized, facts);
            case "T_OPINION" -> opinion(player, normalized);
            case "T_VERSUS" -> {
                // Fixed opinions from HulkChatter.OPINIONS win first. Element 0 of each row is the
                // match pattern and the rest are reply options.
                for (String[] pair : HulkChatter.OPINIONS)
                    if (HulkChatter.has(normalized, pair[0])) yield say(player, Arrays.copyOfRange(pair, 1, pair.length));
                // Whatever follows a comparison word becomes the opponent, as in "can you beat
                // thor" giving "thor". With no usable opponent the generic boast is sent.
                String other = subject(group(Pattern.compile("(?:beat|vs|versus|than|take|win)\\s+(.+)"), normalized, 1));
                yield say(player, other == null ? "HULK WINS. Always." : "Hulk versus " + other + "? Hulk wins. Easy.", other == null ? "Nobody beats Hulk." : "Bring " + other + " here. Hulk shows you.");
            }
            case "T_GAME" -> {
                // Opens a game window 1200 clock units from now. game() only reacts to picks
                // before this deadline.
                ego.method_10544("GameUntil", HulkLife.clock(player) + 1200L);
                yield say(player, "Game! Rock, paper, scissors. Pick one!", "Hulk plays! Rock, paper or scissors. Choose.");
            }
            case "T_ADVICE" -> advice(player, normalized);
            case "T_MATH" -> math(player, raw);
            case "T_YES" -> say(player, "Good.", "Hrrm. Yes.", "Hulk heard yes.");
            case "T_NO" -> say(player, "No? Okay.", "Hrrm. Fine.", "Puny one says no. Hulk listens.");
            case "T_INNER" -> say(player, "Inside is Hulk's place. Quiet there.", "Puny one wants to see inside? Not now.");
            case "T_DANGER" -> {
                // In autonomous mode the danger turns into an attack order and no spoken reply is
                // sent here. Otherwise the reply depends on whether TalveVik.active reports the
                // player as active.
                if (HulkLife.autonomous(player)) HulkConversation.attackOrder(player, ego, state);
                else yield !TalveVik.active(player)
                        ? say(player, "Danger? Let Hulk out! Hulk smash it!", "Hulk hears danger. Hulk ready. Call Hulk!")
                        : say(player, "Hulk sees it! Smash it, " + playerName + "!", "Hulk ready! Fists up!", "Where? Show Hulk! Hulk smash!");
                yield true;
            }
            case "T_BRAG" -> {
                // Skips any run of filler words after the verb, so "i finally got my first diamond
                // pickaxe" yields "diamond pickaxe". A non-null result is recorded as a milestone.
                String accomplishment = subject(group(Pattern.compile("(?:got|found|beat|killed|built|made|won|finished|passed|leveled)\\s+(?:my |the |a |an |first |full |new |finally )*(.+)"), normalized, 1));
                if (accomplishment != null && !accomplishment.isBlank()) HulkMilestones.add(player, cap(playerName) + " got " + accomplishment + ". Hulk was proud.");
                yield say(player, accomplishment == null ? "Puny one did it! HULK PROUD!" : cap(accomplishment) + "?! Puny one strong too! Hulk proud!",
                        "Good job, " + playerName + "! Hulk would smash a cake to celebrate.",
                        accomplishment == null ? "Hulk proud of " + playerName + "." : "Hulk remembers this. " + cap(playerName) + " got " + accomplishment + "!");
            }
            case "T_LANG" -> say(player, "Hulk only speaks Hulk. And a little English.", "SMASH. Same word in every language.", "Banner knows words. Hulk knows SMASH.");
            case "T_CHALLENGE" -> say(player, "Puny one challenges HULK? HAH! Hulk wins. Always.", "Race? Hulk jumps. Hulk wins.", "Fight Hulk? Brave. Stupid, but brave.", "Arm wrestle? Puny arm breaks. Better not.");
            default -> false;
        };
    }

    /**
     * Answers questions about the player from stored facts, checking in this order: favorites,
     * age, pet, likes or hates lists, then a combined profile.
     */
    static boolean aboutMe(class_3222 player, String normalized, class_2487 facts) {
        String playerName = cap(name(player));
        Matcher favorite = Pattern.compile("(?:my )?(?:favorite|favourite|fav) ([a-z]+)").matcher(normalized);
        // Answers only when a favorite of the named kind was stored.
        if (favorite.find() && !facts.method_10558("Fav_" + favorite.group(1)).isEmpty())
            return say(player, "Your favorite " + favorite.group(1) + " is " + facts.method_10558("Fav_" + favorite.group(1)) + ". Hulk remembers!");
        // find(0) restarts the search from the beginning. It succeeds only when a favorite phrase
        // was present but nothing was stored for that kind, which gets the "never told" reply.
        if (favorite.find(0)) return say(player, "Puny one never told Hulk. What is it?");
        if (HulkChatter.has(normalized, "how old|my age")) {
            int age = facts.method_10550("Age");
            // An age of 0 means no age was stored, since T_SET_AGE never stores anything below 3.
            return say(player, age > 0 ? "You are " + age + ". Hulk remembers." : "Puny one never said. How old?");
        }
        if (HulkChatter.has(normalized, "pet|pets|dog|dogs|cat|cats|wolf|horse|parrot|fox|hamster|bunny|puppy|kitten")) {
            String petName = facts.method_10558("PetName");
            return say(player, petName.isEmpty() ? "Puny one has pet? Tell Hulk its name." : "Your " + facts.method_10558("PetKind") + " is " + cap(petName) + ". Hulk likes " + cap(petName) + ".");
        }
        List<String> likes = list(facts, "Likes"), hates = list(facts, "Hates");
        if (HulkChatter.has(normalized, "i hate|i dont like|i do not like|dislike") && !hates.isEmpty()) return say(player, "Puny one hates " + String.join(", ", hates) + ".");
        if (HulkChatter.has(normalized, "i like|i love|what do i like") && !likes.isEmpty()) return say(player, "Puny one likes " + String.join(", ", likes) + ". Hulk remembers everything.");
        List<String> profile = new ArrayList<>();
        profile.add("You are " + playerName);
        if (facts.method_10550("Age") > 0) profile.add(facts.method_10550("Age") + " years old");
        // Lists only the three most recent likes. Stored order is oldest first, so the tail of the
        // list is taken.
        if (!likes.isEmpty()) profile.add("you like " + String.join(", ", likes.subList(Math.max(0, likes.size() - 3), likes.size())));
        // Only the most recent dislike is mentioned.
        if (!hates.isEmpty()) profile.add("you hate " + hates.get(hates.size() - 1));
        if (!facts.method_10558("PetName").isEmpty()) profile.add("your " + facts.method_10558("PetKind") + " is " + cap(facts.method_10558("PetName")));
        // A profile holding just the name means nothing else is known, so the player is asked for
        // more.
        return profile.size() == 1
                ? say(player, "Hulk knows you are " + playerName + ". Tell Hulk more. What do you like?")
                : say(player, String.join(", ", profile) + ". Hulk remembers.");
    }

    static boolean opinion(class_3222 player, String normalized) {
        for (String[] pair : HulkChatter.OPINIONS)
            if (HulkChatter.has(normalized, pair[0])) return say(player, Arrays.copyOfRange(pair, 1, pair.length));
        // Takes the topic after an opinion phrase and drops a trailing "good", "cool", "bad" or
        // "good or bad". "is creepers bad" yields "creepers".
        String topic = subject(group(Pattern.compile("(?:think of|think about|feel about|thoughts on|opinion on|opinion of|opinion about|take on|do you like|do u like|you like|do you love|do you hate|what about|how about|do you know|is|are)\\s+(.+?)(?:\\s+(?:good|cool|bad|good or bad))?$"), normalized, 1));
        if (topic == null) return false;
        List<String> likes = list(facts(player), "Likes");
        boolean hulkLikes = HULK_LIKES.contains(topic), hulkHates = HULK_HATES.contains(topic);
        // Also checks each word of the topic, so "cake pops" counts as liked through "cake".
        for (String part : topic.split(" ")) { hulkLikes |= HULK_LIKES.contains(part); hulkHates |= HULK_HATES.contains(part); }
        if (hulkLikes && !hulkHates) return say(player, "Hulk likes " + topic + "!", cap(topic) + " good. Hulk approves.");
        // A topic with any hated word gets the dislike reply, even if another word is liked.
        if (hulkHates) return say(player, "Hulk does not like " + topic + ". Hrrr.", cap(topic) + "? Bad. Hulk smash.");
        // With no opinion of its own, it follows the player's stored likes. Otherwise a neutral
        // reply is sent.
        if (likes.contains(topic)) return say(player, "Puny one likes " + topic + ". So Hulk likes " + topic + " too.");
        return say(player, "Hulk never smashed " + topic + ". Maybe " + topic + " is okay.",
                cap(topic) + "... Hulk does not know much about " + topic + ". Tell Hulk?",
                "Hrrm. " + cap(topic) + ". If " + topic + " is nice to puny one, Hulk likes it.");
    }

    static boolean advice(class_3222 player, String normalized) {
        // Danger rows are consulted only when the text uses a danger word, so "is the nether
        // dangerous" gets the danger reply while "how to get to the nether" goes to ADVICE.
        if (HulkChatter.has(normalized, "dangerous|safe|scary|deadly|hard")) for (String[] entry : DANGER) if (HulkChatter.has(normalized, entry[0])) return say(player, entry[1]);
        // Besides the pattern test, the first alternative is also accepted as a plain substring,
        // so "diamonds" contains "diamond".
        for (String[] entry : ADVICE) if (HulkChatter.has(normalized, entry[0]) || normalized.contains(entry[0].split("\\|")[0])) return say(player, entry[1]);
        // Always ends with a reply, so advice() always returns true.
        return say(player, "Hulk advice: smash the problem.", "Hulk not good with plans. Hulk good with fists. Try harder, puny one.", "Banner knows more. Banner is the smart one.");
    }

    static boolean math(class_3222 player, String raw) {
        // Rewrites symbols into words before normalizing. "+", "*" and "/" become "plus", "times"
        // and "over". A "-" becomes "minus" only between digits, so hyphens in words stay. For
        // example, "8-3" becomes "8 minus 3".
        String expression = text(raw.toLowerCase(Locale.ROOT).replace("+", " plus ").replace("*", " times ").replace("/", " over ").replaceAll("(?<=\\d)\\s*-\\s*(?=\\d)", " minus ")).replace("multiplied by", "times").replace("divided by", "over");
        Long left = null, right = null;
        String operator = null;
        // Reads one binary expression: a word or number token, an operator, then another token.
        // Each token must pass num().
        Matcher matcher = Pattern.compile("([a-z0-9]+)\\s*(plus|and|add|minus|times|x|over)\\s*([a-z0-9]+)").matcher(expression);
        if (matcher.find()) {
            left = num(matcher.group(1));
            right = num(matcher.group(3));
            operator = matcher.group(2);
        }
        // If either operand is not a recognized number, a counting joke is sent instead of a
        // result.
        if (left == null || right == null)
            return say(player, "Hulk counts on fingers. Hulk has big fingers. Ten.", "Numbers! Banner likes numbers. Hulk likes smashing numbers.");
        long result = switch (operator) {
            case "minus" -> left - right;
            // Seven-digit operands keep a product below about 10^14, well within a long.
            case "times", "x" -> left * right;
            case "over" -> {
                // operands are at most seven digits, so no real result reaches Long.MIN_VALUE
                if (right == 0) yield Long.MIN_VALUE;
                // Integer division truncates, so "7 over 2" answers 3.
                yield left / right;
            }
            // "plus", "and" and "add" all land here as addition. "two and three" answers 5.
            default -> left + right;
        };
        return result == Long.MIN_VALUE ? say(player, "Divide by zero? Even Hulk scared of that.") :
                say(player, "Hulk counts... " + result + "! Hulk smart too.", result + ". Easy. Banner taught Hulk.", "Hrrm... " + result + ". Hulk sure.");
    }

    /**
     * Accepts one to seven digits or a word from NUMBERS, and returns null for anything else. For
     * example, "12345678" and "fivey" both give null.
     */
    static Long num(String token) {
        if (token.matches("\\d{1,7}")) return Long.parseLong(token);
        Integer value = NUMBERS.get(token);
        return value == null ? null : Long.valueOf(value.longValue());
    }

    /**
     * Plays one round of rock-paper-scissors while the GameUntil deadline is ahead of the clock.
     * Returns false once it has passed or when no pick is found, leaving the message unanswered
     * here.
     */
    static boolean game(class_3222 player, String raw) {
        class_2487 ego = HulkEgo.data(player);
        long now = HulkLife.clock(player);
        if (now >= ego.method_10537("GameUntil")) return false;
        String normalized = text(raw);
        // Whole-word checks, with "stone" counted as rock and singular or plural forms allowed for
        // paper and scissors.
        String choice = normalized.matches(".*\\b(?:rock|stone)\\b.*") ? "rock" :
                normalized.matches(".*\\bpapers?\\b.*") ? "paper" :
                        normalized.matches(".*\\b(?:scissors|scissor)\\b.*") ? "scissors" : null;
        if (choice == null) {
            // A stop word removes the deadline key, ending the game window early.
            if (HulkChatter.has(normalized, "stop|quit|enough|no more|done")) ego.method_10551("GameUntil");
            return false;
        }
        // Rock is chosen when the random float is below 0.5. Otherwise a random boolean picks
        // paper or scissors, so rock comes up about half the time and each of the others about a
        // quarter.
        String hulkPick = player.method_6051().method_43057() < 0.5F ? "rock" : player.method_6051().method_43056() ? "paper" : "scissors";
        // Each valid pick pushes the deadline 1200 units past now, so the game continues as long
        // as the player keeps answering.
        ego.method_10544("GameUntil", now + 1200L);
        int hulkWins = ego.method_10550("GameHulk");
        int punyWins = ego.method_10550("GamePuny");
        String result;
        // Rock beats scissors, paper beats rock, and scissors beats paper. A tie changes no score.
        if (choice.equals(hulkPick)) result = "Same! Again!";
        else if (choice.equals("rock") && hulkPick.equals("scissors") || choice.equals("paper") && hulkPick.equals("rock") || choice.equals("scissors") && hulkPick.equals("paper")) {
            ego.method_10569("GamePuny", punyWins + 1);
            result = "Puny one wins?! Hrrr... again!";
        } else {
            ego.method_10569("GameHulk", hulkWins + 1);
            result = "HULK WINS! Hulk strongest at games too!";
        }
        // The scores are read back from the ego data after the update, so the shown tally includes
        // this round.
        return say(player, "Hulk picks " + hulkPick.toUpperCase(Locale.ROOT) + "! " + result + " (Hulk " + ego.method_10550("GameHulk") + " - " + ego.method_10550("GamePuny") + " puny one)");
    }

    /**
     * Replies with no topic label. A leading accomplishment phrase is checked first, then the
     * word-based reply. Returns false for empty text or when no word qualifies as a topic and the
     * mood is even.
     */
    static boolean fallback(class_3222 player, String raw) {
        String normalized = text(raw);
        if (normalized.isEmpty()) return false;
        // Anchored at the start and captures one word after optional fillers. "i just built a huge
        // castle" gives "castle", which is also recorded as a milestone.
        Matcher accomplishment = Pattern.compile("^i (?:just |finally |also )?(?:built|made|found|got|beat|killed|finished|won|crafted|tamed|caught)\\s+(?:a |an |the |my |some |first |huge |big |new )*([a-z]+)").matcher(normalized);
        if (accomplishment.find()) {
            String thing = accomplishment.group(1);
            HulkMilestones.add(player, cap(name(player)) + " made " + thing + ". Hulk was proud.");
            return say(player, cap(thing) + "?! Puny one did that? HULK PROUD!", "Good job, " + cap(name(player)) + "! Hulk wants to see the " + thing + ".", "Strong puny one! Hulk remembers this " + thing + ".");
        }
        String[] words = normalized.split(" ");
        int score = 0, negative = 0;
        String topic = null;
        for (String word : words) {
            if (POSITIVE.contains(word)) score++;
            if (NEGATIVE.contains(word)) negative++;
            // The topic is the longest word of at least four letters that is not a stop word or
            // all digits, and ties keep the earlier word. In "my cat died today", "died" is
            // picked, then replaced by the longer "today".
            if (!STOP.contains(word) && word.length() >= 4 && !word.matches("\\d+") && (topic == null || word.length() > topic.length())) topic = word;
        }
        // Counts as a question if the raw text has "?" or starts with a question word. The raw
        // text is checked because normalization may drop punctuation.
        boolean question = raw.contains("?") || words[0].matches("what|why|how|who|where|when|is|are|can|do|does|will|would|should");
        // A question about a topic gets this reply before any mood check.
        if (question && topic != null) return say(player, cap(topic) + "? Hulk does not know about " + topic + ". Hulk knows smashing.", "Hrrm... " + topic + ". Banner would know. Hulk only knows " + topic + " is not food.", "Hulk thinks about " + topic + "... Hulk thinks too hard. Hulk head hurts.");
        // The mood decides the reply only when one side has strictly more words. Equal counts fall
        // through to the topic-only reply.
        if (negative > score) return say(player, topic == null ? "Puny one sounds upset. Hulk listens." : "Bad " + topic + "? Hulk can smash " + topic + ".", "That sounds bad. Hulk here.");
        if (score > negative) return say(player, topic == null ? "Puny one sounds happy. Good." : cap(topic) + " sounds good! Hulk happy for you.", "Good! Hulk likes good news.");
        return topic != null ? say(player, cap(topic) + "? Tell Hulk more.", "Hrrm. " + cap(topic) + ". Hulk listening.", "Puny one talks about " + topic + ". Hulk thinks... " + topic + " is interesting.") : false;
    }

    /**
     * Sends one of the options through HulkConversation.reply and always returns true, so handlers
     * can end with return say(...).
     */
    static boolean say(class_3222 player, String... options) {
        HulkConversation.reply(player, "", options);
        return true;
    }

    private HulkTopics() {
    }
}
