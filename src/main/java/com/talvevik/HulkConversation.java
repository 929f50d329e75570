/*
 * Turns a player's free-text chat into an intent or a chat topic, then acts on it through the
 * player's stored data. `talk` is the entry point: it passes the message through a series of
 * gates, then classifies it with `understand`. `understand` runs the text through `normalize` and
 * the keyword chain in `understandExact`, and `interpret` may swap the result for a fixed topic or
 * a `HulkMind` guess. The result is then handled by other responders or by the intent switch.
 * Replies go through `reply`, which stores what was said under keys such as `LastReply` and
 * `Reason`. A meaning marked blocked never becomes an order; it only gets a fixed acknowledgement.
 * `second` and `calledDuringPromise` keep the rest promise made through the PROMISE intent.
 */
package com.talvevik;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

/**
 * Stateless apart from the shared pattern cache, so every method is static and reads or writes
 * only the per-player data handed to it or fetched from `HulkEgo`.
 */
final class HulkConversation {
  /**
   * Matches normalized text that opens with optional filler words and then a request verb followed
   * by a space, so "hey hulk can you roar" matches through the fillers "hey " and "hulk ". A bare
   * "can" does not match, because `normalize` trims the text and the verb must be followed by a
   * space.
   */
  static final java.util.regex.Pattern POLITE = java.util.regex.Pattern.compile("^(?:(?:hey|yo|ok|okay|so|please|pls|plz|hulk|big guy|um|uh|well|bro|dude|then|now|and) )*(?:can|could|may|will|would|shall|cannot|do|wanna|want to|you wanna|you want to|want) .*");
    /**
     * Cache of compiled patterns keyed by the raw alternation text passed to `words`. Each phrase
     * list compiles once and later calls reuse it; the concurrent map lets `computeIfAbsent` serve
     * concurrent callers without separate locking.
     */
    private static final Map<String, Pattern> WORDS = new ConcurrentHashMap<>();

    /**
     * Worked case: "Don’t SMASH, Hulk!!" becomes lower case, loses accent marks after NFD, and the
     * curly apostrophe becomes a plain one. That gives "don't smash, hulk!!", then "do not smash,
     * hulk!!", and finally "do not smash hulk". The apostrophe swap must come before the
     * contraction swaps, and both before punctuation becomes spaces; otherwise "don't" would end
     * as "don t". Other contractions still split, which is why the phrase lists use forms such as
     * "i m" and "i ll".
     */
    static String normalize(String msg) { return Normalizer.normalize(msg.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace('\u2019', '\'').replace("don't", "do not").replace("can't", "cannot").replace("won't", "will not").replace("isn't", "is not").replace("shouldn't", "should not").replaceAll("[^a-z0-9]+", " ").trim().replaceAll(" +", " "); }
    /**
     * Expects text already passed through `normalize`, since its phrases use the split forms. For
     * example, "can i take over" matches through the `(?:can|could|may|let) (?:i|me) (?:take
     * over...)` branch, and "i m taking the wheel" matches as a literal phrase.
     */
    static boolean myTurn(String n) { return words(n, "(?:let me|lemme|lme|lem me|let|allow me to|can i|could i|may i) (?:take|have|get) (?:the wheel|control|the control|over|my body|my body back|a turn|my turn)|i take the wheel|i ll take the wheel|i will take the wheel|i m taking the wheel|i am taking the wheel|i m taking over|i am taking over|give me the wheel|give me control|give me the control|gimme control|gimme the wheel|my turn to drive|(?:let me|lemme|lme) (?:drive|control|steer)|(?:can|could|may|let) (?:i|me) (?:take over|take control|take the control|drive|have control|have the control|have my body|have a turn|have my turn|get control|get my body|play now|control)|i take over|i ll take over|i will take over|i m driving|i am driving|im driving|switch back|let me back in|let me back|i want my body back|i need control|i need my body|time for me to drive|my turn now|give me back control|give me back my body|give control back|back in control|i got this|i ve got this|i can handle it|i ll handle it|i will handle it|i can take it from here"); }

    /**
     * Two routes count a request-shaped sentence as polite. In the first, the sentence ends in a
     * tag word, as in "smash it please". In the second, it has the POLITE opening, as in "could
     * you roar". Either way, question or hypothetical words cancel the result, and the second
     * route excludes a longer list. For instance, "could you explain why" is rejected by "why". A
     * polite sentence is treated as an order, not as a question.
     */
    static boolean polite(String n) { if (n.matches(".+ (?:ok|okay|alright|right|yeah|please|pls|plz|hulk|big guy)") && !words(n, "why|what|how|when|where|who|if|unless|explain|happens|mean|means|ever|really|should")) return true; return POLITE.matcher(n).matches() && !words(n, "why|what|how|when|where|who|if|unless|explain|happens|happen|mean|means|ever|really|still|again|remember|know|think|should"); }
    /**
     * Needs both forms: `raw` still carries the '?' that `normalize` strips, and `n` is used for
     * the phrase checks. "why smash" is a question through the first list. "could you roar?" is
     * not a question: the raw '?' and "could you" are both present, but `polite` accepts "could
     * you roar", so the second clause fails.
     */
    static boolean asking(String raw, String n) { return words(n, "why|what does|how do|if i|explain|what happens|should you") || ((raw.contains("?") || words(n, "would you|could you")) && !polite(n)); }
    /**
     * Wraps the alternation so each phrase must start at the text start or after a space, and end
     * at a space or the text end. This is why "hi" does not match inside "this". It relies on
     * `normalize` having left single spaces between words. `find` lets a phrase sit anywhere in
     * the sentence.
     */
    static boolean words(String n, String regex) { return WORDS.computeIfAbsent(regex, r -> Pattern.compile("(?:^| )(?:(" + r + "))(?: |$)")).matcher(n).find(); }

    /**
     * Fails closed: null text or text over 512 characters becomes UNKNOWN and blocked. Insults are
     * checked on the raw text before any cleaning or paraphrase, so an insult is never
     * reclassified as some other intent.
     */
    static Meaning understand(String raw) { if (raw == null || raw.length() > 512) return new Meaning(Intent.UNKNOWN, true); if (HulkInsults.find(raw) != null) return new Meaning(Intent.INSULT, false);
        // `rawQuestion` records a literal '?' that does not sit on a polite request. Later
        // branches use it to block take-control, free-turn and stay-near requests that were only
        // asked about.
        String cleaned = HulkLanguage.clean(raw); boolean rawQuestion = raw.contains("?") && !polite(normalize(cleaned)); if (words(cleaned, "ne|pas|jamais")) return new Meaning(Intent.UNKNOWN, true); // French negation words fail closed instead of becoming player instructions.
        // A request to take back control, unless it is offered as a choice.
        String n = normalize(cleaned); if ((myTurn(n) || myTurn(normalize(raw))) && !words(n, "or|either")) return new Meaning(Intent.MY_TURN, rawQuestion || words(n, "not|never|do not|dont"));
        // Activity requests are matched on the raw text and are never blocked. Because this check
        // comes after the take-control test but before every other phrase list, an activity phrase
        // outranks the encouragement and paraphrase handling below.
        if (HulkActivities.match(raw) != null) return new Meaning(Intent.ACTIVITY, false);
        // These encouragement phrases are checked on the cleaned text before any paraphrase, and
        // the result is never blocked, even when the sentence also contains a negation word.
        if (words(n, "keep going hulk|keep going big guy|keep it up|you got it|go go go|go hulk go|you re doing great|youre doing great")) return new Meaning(Intent.ENCOURAGE,false);
        // Blocked when the sentence was a non-polite question or contains a negation. "off you
        // go?" is blocked, because neither route in `polite` accepts "off you go".
        if (words(n,"off you go|go on then|go ahead hulk|go have fun|have fun out there")) return new Meaning(Intent.FREE_TURN,rawQuestion||words(n,"not|never|do not|dont"));
        // Same blocking rule as the free-turn branch above, applied to asking Hulk to stay close.
        if (words(n,"come back to me|come back here|come to me|stick with me|stick close|stay with me|over here|follow me")) return new Meaning(Intent.STAY_NEAR,rawQuestion||words(n,"not|never|do not|dont"));
        // The five-word limit keeps a greeting phrase inside a longer sentence from being read as
        // a greeting. "what s up with the creeper over there" has eight words, so it falls through
        // to the paraphrase path.
        if (words(n,"whats good|what s good|what is good|whats up|what s up|what is up|wassup|wazzup|sup|hiya|howdy") && n.split(" ").length<=5) return new Meaning(Intent.GREETING,false);
        // If "are you ..." or "r you ..." would paraphrase into thanks, the unparaphrased text is
        // used instead. The sentence is then read as a question about Hulk rather than as praise.
        String resolved = HulkLanguage.paraphrase(cleaned); if ((n.startsWith("are you ") || n.startsWith("r you ")) && understandExact(resolved).intent() == Intent.THANKS) resolved = cleaned; // "R you nice?" is personal.
        // The '?' is appended again so that `asking` inside `understandExact`, which looks for a
        // literal '?', still sees the question after cleaning and paraphrase. `example` marks
        // quoted text or hypothetical and explanatory wording.
        Meaning result = understandExact(resolved + (rawQuestion ? "?" : "")); boolean example = raw.contains("\"") || words(cleaned, "if|unless|until|when i|when you|what happens|what does|example|means|meaning|said|saying");
        // Splits on " and ", " or " and " then " and classifies each part alone. If two parts give
        // different action intents, for instance "smash and rest" when `HulkLanguage.action`
        // accepts both, the whole message becomes UNKNOWN and blocked. Repeating the same action
        // in both parts passes. `command` only holds the first action seen, for this comparison.
        Intent command = null; for (String part : resolved.split(" (?:and|or|then) ")) { Meaning spoken = understandExact(part); if (HulkLanguage.action(spoken.intent())) { if (command != null && command != spoken.intent()) return new Meaning(Intent.UNKNOWN, true); command = spoken.intent(); } }
        // The intent always comes from the whole sentence. It is blocked if it was already
        // blocked, or if it is an action used in an example. `say "smash" if you see a zombie`
        // therefore never triggers an order.
        return new Meaning(result.intent(), result.blocked() || (example && HulkLanguage.action(result.intent()))); }

    /**
     * An ordered chain: the first phrase list that matches decides the intent, so moving a branch
     * changes the priority. Each branch chooses its own blocking flags. HOSTILES_ONLY ignores
     * `refusal`, because its own phrases contain "do not", so "do not attack everyone" stays
     * unblocked; only a question blocks it. The take-control test runs before "your turn", so a
     * request to take the wheel is never read as a free turn.
     */
    static Meaning understandExact(String raw) { String n=normalize(raw); boolean refusal=words(n,"not|no|never|cannot|dont|don't|do not|pas|jamais|ne|non|without|sans|stop saying"); boolean question=asking(raw,n); if(words(n,"only attack hostile mobs|only attack hostiles|hostiles only|only fight enemies|stop attacking everyone|do not attack everyone|do not hurt innocent|spare innocent|promise to spare innocent")) return new Meaning(Intent.HOSTILES_ONLY,question); if(words(n,"help me aim|steady my aim|help aim|steady the throw")) return new Meaning(Intent.AIM,refusal||question); if(myTurn(n)) return new Meaning(Intent.MY_TURN,refusal||question); if(words(n,"your turn|you can drive|take a walk|have some time outside")) return new Meaning(Intent.FREE_TURN,refusal||question); if(words(n,"my turn|give me the wheel|i want control back")) return new Meaning(Intent.MY_TURN,refusal||question); if(words(n,"build yourself a (?:home|house|cave|base|place)|make yourself a (?:home|house|cave|base|place)|(?:make|build|dig) your own (?:cave|home|house|place|base|lair)|build a house|make a house|build a base|make a base|build something|let s build|lets build|build us a house|build me a house|build a shelter|make a shelter|build a hut|build a castle|build a home|make a home|build your home|build a lair|make a lair|your lair|build a cave|make a cave|dig a cave|your cave|your den|build a den|hideout|your own place|go to your cave|go to your lair")) {
        // Lair requests are blocked only by a negation, never by a question. Both "build a house?"
        // and "can you build a house" reach `HulkLair`.
        return new Meaning(Intent.LAIR,refusal);}
        // Information intents (PROMISES, MEMORIES, BOND, RAGE, COOLDOWNS) are never blocked.
        // PROTECT_VILLAGERS is blocked by a question or by "do not protect" or "never protect"
        // rather than by general `refusal`, because its own phrases say "do not hurt". The "do not
        // hurt" friend branch is blocked only by a question for the same reason. A lone "enemies"
        // maps to MEMORIES, while "enemies" inside a longer sentence goes on to SCOUT.
        if(words(n,"let s go home|lets go home|go home")) return new Meaning(Intent.HOME,refusal||question); if(words(n,"stay near here|stay close|stay around here|come back to me|come back here|come to me|stick with me|stay with me|over here|follow me")) return new Meaning(Intent.STAY_NEAR,refusal||question); if(words(n,"leave them alone|leave that enemy alone|leave the guy alone|leave that guy alone|leave him alone|leave her alone|leave that one alone|leave them be|let them be|let him go|let them go")) return new Meaning(Intent.LEAVE_THEM,refusal||question); if(words(n,"let s explore|lets explore|keep exploring|go explore")) return new Meaning(Intent.EXPLORE,refusal||question); if(words(n,"forget old enemies|forgive our enemies|let old grudges go")) return new Meaning(Intent.FORGET_ENEMIES,refusal||question); if(words(n,"forget my friends|clear friends|remove friend protection")) return new Meaning(Intent.FORGET_FRIENDS,refusal||question); if(words(n,"promises|what did you promise|our rules")) return new Meaning(Intent.PROMISES,false); if(words(n,"enemy memories|old enemies|who hurt us|enemies you remember")||n.equals("enemies")) return new Meaning(Intent.MEMORIES,false); if(words(n,"do not hurt villagers|never hurt villagers|leave villagers alone|protect villagers|spare villagers")) return new Meaning(Intent.PROTECT_VILLAGERS,question||words(n,"do not protect|never protect")); if(words(n,"they are our friends|they re our friends|they are friends|these are friends|leave our friends alone")) return new Meaning(Intent.FRIENDS_SAFE,question); if(words(n,"do not hurt|never hurt")&&!words(n,"villagers")) return new Meaning(Intent.PROTECT_FRIEND,question); if(words(n,"protect|keep safe|spare")&&!words(n,"villagers")) return new Meaning(Intent.PROTECT_FRIEND,refusal||question); if(words(n,"we re safe|we are safe|nobody is hurting us")) return new Meaning(Intent.CALM,false); if(words(n,"unstuck|un stuck|get unstuck|move again|keep moving|find another way|find a way around|go around|you are stuck")) return new Meaning(Intent.UNSTUCK,refusal||question); if(words(n,"retarget|switch target|next target|someone else|another target|leave that one")) return new Meaning(Intent.RETARGET,refusal||question); if(words(n,"focus|concentrate|stay sharp|pay attention|eyes up|watch your footing")) return new Meaning(Intent.FOCUS,refusal||question); if(words(n,"who are you fighting|who are you chasing|your target|target report|threat|target")) return new Meaning(Intent.THREAT,refusal); if(words(n,"bond|our relationship|do you trust me|how much do you trust|are we friends|how can i help you")) return new Meaning(Intent.BOND,false); if(words(n,"rage|how angry|anger level")) return new Meaning(Intent.RAGE,false); if(words(n,"cooldowns|cooldown|when can you revive|regeneration ready")) return new Meaning(Intent.COOLDOWNS,false);
        // The player asking for quiet, as opposed to offering Hulk his own space.
        if(words(n,"leave me alone|just leave me alone|leave me be|let me be|stop talking|stop talking hulk|be quiet|be quiet hulk|quiet please|please be quiet|hush|shh|shhh|shhhh|stop bugging me|stop bothering me|not now hulk|not right now|give me a minute|i need a minute|i need some space|give me some space|give me space|i want to be alone|i need to be alone|let me think|i need to think|quiet down|keep it down|not now")&&!words(n,"leave you|leave hulk|let you|let hulk|give you|give hulk")) return new Meaning(Intent.HUSH,false);
        // In the second SPACE test, precedence reads (refusal and not "no rush") or question. "no
        // rush" contains "no", so without that exception it would block itself. Worked case: "no
        // rush" gives refusal true and exception true, so the result is blocked only if it was
        // also a question.
        if(words(n,"leave hulk alone|leave you alone|leave hulk be|leave you be|let hulk rest|let you rest|let hulk be|let you be|give hulk space|give hulk some space|give hulk peace|give you peace|give you some peace|i will leave you alone|i ll leave you alone|ill leave you alone|i will let you rest|i ll let you rest|you can rest now|rest now hulk|take a rest hulk")) return new Meaning(Intent.SPACE,question); if(words(n,"give you space|take your time|no rush|leave you alone for now|some space|need space|personal space|your space|space please")) return new Meaning(Intent.SPACE,refusal&&!words(n,"no rush")||question); if(words(n,"believe in yourself|you can win|you can beat (?:him|her|them|it|this)|you can do this|i believe in you|we got this|keep fighting|stay strong|encourage")) return new Meaning(Intent.ENCOURAGE,refusal); if(words(n,"roar|let it out|make some noise")) return new Meaning(Intent.ROAR,refusal||question);
        // These general words come after the specific phrases, so "why" or "help" only wins when
        // nothing above matched. HELP skips sentences with "need" or "me", so "help me" falls
        // through to FEAR. STATUS is skipped when a negation is present. PROMISE needs both
        // "promise" and "rest" or "break". SCOUT is blocked only by negation, so a question still
        // gets a scouting report.
        if(words(n,"why|reason")) return new Meaning(Intent.WHY,false); if(words(n,"help|commands")&&!words(n,"need|me")) return new Meaning(Intent.HELP,false); if(words(n,"status|mood|how are you|are you angry|are you tired|are you ok|are you okay|you ok|you okay|are you alright|you alright|are you good")&&!refusal) return new Meaning(Intent.STATUS,false); if(words(n,"remember|memory|last time")) return new Meaning(Intent.MEMORY,false); if(words(n,"promise")&&words(n,"rest|break")) return new Meaning(Intent.PROMISE,refusal||question); if(words(n,"attack|go get him|go get her|go get them|go get it|go get that|get him|get her|get em|go get em")) return new Meaning(Intent.ATTACK,refusal||question); if(words(n,"smash|transform|come out|wake up|need your strength|your turn|take the wheel|hulk time|bring out the big guy")) return new Meaning(Intent.TRANSFORM,refusal||question); if(words(n,"go back|go to sleep|return to banner|rest|sleep|stand down|we are safe|go home|take a break")&&!words(n,"cannot|can't")) return new Meaning(Intent.REST,refusal||question); if(words(n,"stop|enough|let me drive|give me control|let go|give it back|listen to me|let me help")) return new Meaning(Intent.STOP,refusal||question); if(words(n,"look around|scout|danger|dangerous|is it safe|safe here|is this place safe|enemies|anyone nearby|who is here|check the area|scan the area|invisible|hidden people")) return new Meaning(Intent.SCOUT,refusal);
        // This sits after the command branches, so "do not smash the monster" has already become a
        // blocked TRANSFORM before it reaches here.
        if(refusal&&words(n,"monster|weapon|alone|hate")) return new Meaning(Intent.FRIEND,false); // "not a monster / not a weapon / never alone" is friendly.
        // The insult check is repeated here because `understandExact` is also called on
        // paraphrased text and on single clauses. Emotional intents carry `refusal` as their
        // blocked flag, so "not sorry" becomes a blocked APOLOGY. Anything left over is UNKNOWN
        // but not blocked, which lets topic guesses take over later.
        if(HulkInsults.find(raw)!=null) return new Meaning(Intent.INSULT,false); if(words(n,"sorry|regret|forgive me|my fault|i messed up|i was wrong|apologize")) return new Meaning(Intent.APOLOGY,refusal); if(words(n,"calm|breathe|relax|peace|easy big guy|settle down|deep breath|count to ten|slow down")) return new Meaning(Intent.CALM,refusal); if(words(n,"whats good|what s good|whats up|what s up|wassup|wazzup|sup")) return new Meaning(Intent.GREETING,false); if(words(n,"thank|thanks|good job|well done|you saved me|proud of you|nice work")) return new Meaning(Intent.THANKS,refusal); if(words(n,"scared|afraid|help me|need you")) return new Meaning(Intent.FEAR,refusal); if(words(n,"friend|together|trust|love|team|i am here|i got you|you matter|you are safe|you belong|i understand")) return new Meaning(Intent.FRIEND,refusal); if(words(n,"hello|hi|hey|there")) return new Meaning(Intent.GREETING,false); return new Meaning(Intent.UNKNOWN,false); }
    /**
     * `blocked` means the intent must not be carried out; `talk` answers a blocked meaning with a
     * fixed line. `interpret` builds intents from classifier labels with `valueOf`, so those
     * labels must spell constant names exactly.
     */
    record Meaning(Intent intent,boolean blocked) {} enum Intent { HOSTILES_ONLY,AIM,FREE_TURN,MY_TURN,HOME,STAY_NEAR,LEAVE_THEM,EXPLORE,HELP,STATUS,WHY,TRANSFORM,REST,STOP,PROMISE,SCOUT,CALM,APOLOGY,THANKS,INSULT,FEAR,GREETING,FRIEND,MEMORY,FOCUS,RETARGET,UNSTUCK,THREAT,BOND,RAGE,COOLDOWNS,ROAR,ENCOURAGE,SPACE,PROTECT_VILLAGERS,PROTECT_FRIEND,FRIENDS_SAFE,MEMORIES,PROMISES,FORGET_ENEMIES,FORGET_FRIENDS,ATTACK,
        LAIR, ACTIVITY, HUSH,
        /**
         * Paired with blocked false, UNKNOWN means "not understood" and opens the path to topics
         * and improvised replies; paired with blocked true, it means the message was refused.
         */
        UNKNOWN }

    /**
     * `topic` holds a label with the "T_" prefix. Every Reading that `interpret` builds with a
     * topic carries an UNKNOWN, unblocked meaning, so the topic alone steers the reply.
     */
    record Reading(Meaning meaning,String topic) {}

    // Phrases that map straight to a chat topic.
    static final String[][] DIRECT = {
        {"T_DOING","(?:what|wat|wut|whatcha|watcha|wachu|whachu) (?:are you|r you|r u|are u|you|u|ya)? ?(?:doing|doin|up to)|whatcha doing|watcha doing|whatcha up to|watcha up to|wyd|what you up to|what are you up to"},
        {"T_HEALTH","how much (?:hp|health|hearts|life)|your (?:hp|health|hearts)|how many hearts|are you (?:low|dying)|low hp"},
        {"T_THERE","hello anyone|hello anybody|hello hello|you there|still there|u there"},
        {"T_DANGER","is it dangerous|dangerous here|is this place dangerous"},
        {"T_BYE","peace out|i m out peace|im out peace|heading out|i m heading out|im heading out|i m out|im out|gotta bounce|gotta dip|i m off|im off|logging out|gtg|g2g|peace out|later hulk|cya"},
        {"T_NO","no thanks|no thank you|nah thanks|nah thank you|no im good|no i m good|nah im good|nah i m good|im good thanks|i m good thanks"},
        {"T_IDENTITY","what s your deal|whats your deal|whats ur deal|what s ur deal|what is your deal|tell me about (?:you|yourself|hulk)|introduce yourself|who r u$|who are u$|who r u hulk$"},
        {"T_MORNING","good morning|morning|mornin|good evening|good afternoon|gm"},
        {"T_FAVORITE","what do you eat|what do you like to eat|what s your food|whats your food|what food"}};
    /**
     * Applied to lower-cased raw text, because `normalize` would erase the operator signs. "what
     * is 12 x 4" and "5+3" both match.
     */
    static final java.util.regex.Pattern MATH = java.util.regex.Pattern.compile("[0-9]+ *(?:[-+*x/]|plus|minus|times|divided by) *[0-9]+");
    /**
     * Applied to normalized text; it captures one word of three to twelve letters after an
     * introduction phrase, allowing an optional greeting in front and "hulk" after. "hey im rowan"
     * captures "rowan".
     */
    static final java.util.regex.Pattern INTRO = java.util.regex.Pattern.compile("^(?:hi |hey |hello |yo )?(?:i am|i m|im|it s|its|call me|my name is|my names|name s|the name s) ([a-z]{3,12})(?: hulk)?$");
    /**
     * Words that often follow "i am" or "im" but describe a state or action. `direct` never treats
     * these as a name, so "i m tired" does not set a name even though `INTRO` matches it.
     */
    static final Set<String> STATES = new HashSet<>(Arrays.asList("tired","sad","happy","hungry","bored","back","home","fine","okay","good","great","here","scared","angry","mad","done","sorry","sick","lost","stuck","dying","hurt","cold","hot","alive","dead","ready","busy","free","alone","lonely","afraid","confused","serious","joking","kidding","bad","awesome","excited","sleepy","thirsty","full","annoyed","pissed","upset","fine","alright","not","the","your","you","going","gonna","sure","right","new","leaving","out","off","winning","losing","strong","weak","rich","poor","safe","tall","short","old","young","bored","ok","cool","nice","amazing","sleeping","eating","playing","building","mining","fighting","coming","what"));
    /**
     * Keyword guards for topic guesses from `HulkMind`. A guess with one of these labels is kept
     * only if the message contains one of its words, so `T_SIZE` needs a word such as "tall" or
     * "weight".
     */
    static final Map<String,String> KEYS = Map.of("T_SIZE","tall|big|bigger|heavy|weigh|weight|size|height|huge|large|giant|massive","T_TRICK","flip|backflip|trick|tricks|cartwheel|handstand|spin|show off","T_MISS","miss|missed|missing","T_CARE","care|cares|caring","T_BACK","back|home|returned|return|again","T_TALK","talk|chat|say|speak|tell|entertain");
    /**
     * Intents whose keyword matches are weak. `interpret` lets a fixed topic or a confident model
     * guess replace them, while any other known intent keeps its local reading.
     */
    static final Set<Intent> PRONE = EnumSet.of(Intent.INSULT,Intent.FRIEND,Intent.FEAR,Intent.GREETING,Intent.STATUS,Intent.RAGE,Intent.HELP,Intent.WHY,Intent.MEMORY,Intent.SCOUT,Intent.BOND,Intent.THREAT,Intent.MEMORIES,Intent.TRANSFORM,Intent.REST);
    /**
     * A plain "how are you" kind of STATUS is kept as is. A fixed phrase from `direct` wins over
     * the local reading, except over an insult, and only when the local intent is UNKNOWN, weak,
     * or not an action.
     */
    static Reading interpret(String raw,Meaning local) { Intent intent=local.intent(); String direct=direct(raw); if(intent==Intent.STATUS&&!local.blocked()&&words(normalize(raw),"how are you|are you ok|are you okay|are you alright|you ok|you okay|you alright")) return new Reading(local,null); if(direct!=null&&intent!=Intent.INSULT&&(intent==Intent.UNKNOWN||PRONE.contains(intent)||!HulkLanguage.action(intent))) return new Reading(new Meaning(Intent.UNKNOWN,false),direct); if(local.blocked()||intent!=Intent.UNKNOWN&&!PRONE.contains(intent)) return new Reading(local,null); // Blocked and confidently known meanings keep their local reading.
        // Each `HulkMind` guess must pass its own guard. Topic labels need their `KEYS` word.
        // `T_MATH` and `T_SET_AGE` need a digit or a number word. `T_REPEAT` on a sentence of more
        // than three words needs a word about repeating. If any guard fails, the local reading is
        // kept.
        if(intent==Intent.INSULT&&HulkInsults.find(raw)!=null) return new Reading(local,null); HulkMind.Guess guess=HulkMind.read(raw); if(guess==null||guess.none()) return new Reading(local,null); if(guess.topic()&&!keyed(guess.label(),normalize(raw))) return new Reading(local,null); if((guess.label().equals("T_MATH")||guess.label().equals("T_SET_AGE"))&&!raw.matches(".*[0-9].*")&&!words(normalize(raw),"plus|minus|times|divided|one|two|three|four|five|six|seven|eight|nine|ten|twenty|hundred|years old|year old|age")) return new Reading(local,null); if(guess.label().equals("T_REPEAT")&&normalize(raw).split(" ").length>3&&!words(normalize(raw),"say|said|repeat|again|pardon|mean|come again")) return new Reading(local,null);
        // A topic guess needs confidence 0.8 when a local intent exists, or 0.33 when it is
        // UNKNOWN. For "how tall are you" with local UNKNOWN, a `T_SIZE` guess at 0.4 passes the
        // "tall" guard and the 0.33 bar. An intent guess must differ from the local one and reach
        // 0.85 or 0.5. An insult guess is dropped if it is negated, or if it names no "you" or
        // Hulk and no listed insult was found. The new meaning is blocked according to `unsafe`.
        if(guess.topic()) return guess.confidence()>=(intent!=Intent.UNKNOWN?.8f:.33f)?new Reading(new Meaning(Intent.UNKNOWN,false),guess.label()):new Reading(local,null); Intent predicted=Intent.valueOf(guess.label()); if(predicted==Intent.INSULT&&words(normalize(raw),"not|never|no|isn t|aren t|arent|isnt|nothing like")) return new Reading(local,null); if(predicted==Intent.INSULT&&HulkInsults.find(raw)==null&&!words(normalize(raw),"you|u|ur|your|youre|yourself|ya|hulk|big guy")) return new Reading(local,null); return predicted!=intent&&guess.confidence()>=(intent!=Intent.UNKNOWN?.85f:.5f)?new Reading(new Meaning(predicted,unsafe(raw,predicted)),null):new Reading(local,null); } // Prevent "do not smash this house" from becoming a smash command.
    /**
     * Runs the full local classification first, then `interpret`, for callers that only have the
     * raw text.
     */
    static Reading interpret(String raw) { return interpret(raw, understand(raw)); }
    /**
     * Labels absent from `KEYS` always pass.
     */
    static boolean keyed(String label,String n){String keys=KEYS.get(label); return keys==null||words(n,keys);} // Topic guesses keep their context guard.
    /**
     * Repeats the blocking tests of `understand` (negation, question, quoted or hypothetical
     * example) on the cleaned and paraphrased text. An action predicted by the model is therefore
     * held to the same conditions as one found by keywords. Non-action intents are never blocked.
     */
    static boolean unsafe(String raw,Intent intent){if(!HulkLanguage.action(intent))return false;String c=HulkLanguage.clean(raw);String n=normalize(HulkLanguage.paraphrase(c));boolean negated=words(n,"not|no|never|cannot|dont|do not|without");boolean question=asking(raw,n);boolean example=raw.contains("\"")||words(c,"if|unless|until|when i|when you|what happens|what does|example|means|meaning|said|saying");return negated||question||example;}
    /**
     * Returns true once some responder has replied. `whole` is false when GREETING or WHY call in,
     * which limits the search to topical answers. The default case passes true, adding the brag
     * fallback and improvised replies.
     */
    static boolean chat(class_3222 player,String raw,HulkLife.State state,String label,boolean whole){
        // Grudge talk answers first, unless another topic was recognised.
        if((label==null||label.equals("T_OPINION")||label.equals("T_VERSUS"))&&HulkGrudges.talk(player,raw))return true;
        // Responders are tried in a fixed order: topic answers, chatter on the raw text, then
        // chatter on the canonical topic name. If `HulkImprov.compose` gives nothing,
        // `HulkTopics.fallback` has the last word, and its result is returned as is.
        if(HulkTopics.answer(player,raw,state,label))return true; if(HulkChatter.reply(player,raw,state))return true; String topic=HulkChatter.canonical(label); if(topic!=null&&HulkChatter.reply(player,topic,state))return true; if("T_ABILITY".equals(label)){reply(player,"","Hulk never tried that. Hulk can try. Smash first.","Hulk can do anything. Mostly smashing.");return true;} if(!whole)return false; if(HulkImprov.BRAG.matcher(normalize(raw)).find()&&HulkTopics.fallback(player,raw))return true; var data=HulkEgo.data(player); String answer=HulkImprov.compose(data,player.method_6051(),raw); if(answer==null)return HulkTopics.fallback(player,raw); reply(player,"",answer); return true; }

    /**
     * A pending `EchoNote` is put in front of exactly one reply and then removed. `LastChoice`
     * keeps the stored line before styling, and `LastReply` keeps the text actually said. `Reason`
     * is written only when non-empty, so a reply without a reason leaves the previous reason in
     * place.
     */
    static void reply(class_3222 player,String reason,String... stored){class_2487 data=HulkEgo.data(player);var source=player.method_6051();String line=HulkVariety.pick(data,source,stored);String styled=HulkAttitude.flavor(player,line);String note=data.method_10558("EchoNote");if(!note.isEmpty()){data.method_10551("EchoNote");styled=note+styled;}data.method_10582("LastChoice",line);data.method_10582("LastReply",styled);if(!reason.isEmpty())data.method_10582("Reason",reason);HulkEgo.say(player,styled);}

    /**
     * Returns 0 when the message is dropped (no power, cooldown, or oversized text) and 1 whenever
     * it was handled, even silently.
     */
    static int talk(class_3222 player,String raw){
        if(!HulkLife.hasPower(player)){HulkEgo.say(player,"Hulk is not inside you.");return 0;}
        // The cooldown uses the server counter `real`, while game logic below uses `now` from
        // `HulkLife.clock`. A message is dropped only if `TalkReady` is ahead of `real` by 40 or
        // less. With real 1000, a `TalkReady` of 1030 drops the message; a stored 5000 is 4000
        // ahead, so the message passes and `TalkReady` becomes 1040.
        if(GammaInhibitor.deaf(player))return 1; if(InnerWorld.answer(player,raw))return 1; if(Capture.talk(player,raw))return 1; var data=HulkEgo.data(player); long now=HulkLife.clock(player),real=player.field_13995.method_3780(); if(real<data.method_10537("TalkReady")&&data.method_10537("TalkReady")-real<=40)return 0;data.method_10544("TalkReady",real+40);
        // The length check comes after the cooldown was stamped, so an oversized message still
        // uses up the window. Support lines are voiced directly and skip `reply`'s styling, though
        // `LastReply` is still recorded. Games only start when `Withdrawal` is zero, and a started
        // game resets `Alone`.
        String heard=raw; if(heard==null||heard.length()>512)return 0; if(HulkBond.calledBanner(player,heard))return 1; if(HulkWorld.support(heard)){String support=HulkVariety.pick(data,player.method_6051(),HulkWorld.SUPPORT);data.method_10582("LastReply",support);HulkEgo.voice(player,support);return 1;} if(data.method_10550("Withdrawal")==0&&HulkTopics.game(player,heard)){data.method_10569("Alone",0);return 1;}
        // `EchoNote` is cleared before classifying, so only an echo set during this message can
        // prefix its reply. An unclassified, unblocked message may be rewritten by
        // `HulkChatter.followUp` and classified again. `known` keeps the local intent from before
        // `interpret`, for `HulkWorld.answer`.
        int variant=HulkVariety.heard(data,heard,now);data.method_10551("EchoNote");Meaning absolute=understand(heard);if(absolute.intent()==Intent.UNKNOWN&&!absolute.blocked()){String next=HulkChatter.followUp(data,heard);if(next!=null){raw=next;absolute=understand(raw);}}Intent known=absolute.intent();
        // Continuation and world answers only run when Hulk is not withdrawn. Any recognised
        // intent or topic is stamped into `LastTopic` with its time. `deep` marks conversational
        // input that `HulkAttitude.fedUp` weighs differently from orders.
        Reading reading=interpret(raw,absolute);Meaning meaning=reading.meaning();Intent intent=meaning.intent();String topic=reading.topic(); if(data.method_10550("Withdrawal")==0&&!meaning.blocked()&&HulkContinue.answer(player,data,raw,now)){data.method_10569("Alone",0);return 1;}if(data.method_10550("Withdrawal")==0){String[] routed=HulkWorld.answer(raw,known,intent,topic,data);if(routed!=null){HulkAttitude.heard(player);reply(player,"",routed);data.method_10569("Alone",0);return 1;}}if(intent!=Intent.UNKNOWN||topic!=null){data.method_10582("LastTopic",topic!=null?topic:intent.name());data.method_10544("LastTopicAt",now);}HulkAttitude.heard(player);boolean deep=topic!=null||intent==Intent.UNKNOWN||intent==Intent.GREETING||intent==Intent.STATUS||intent==Intent.WHY||intent==Intent.BOND||intent==Intent.HELP;
        // Both early answers require `Withdrawal` of zero, and each one resets `Alone` when it
        // replies.
        if(data.method_10550("Withdrawal")==0&&!meaning.blocked()&&HulkAttitude.fedUp(player,deep)){data.method_10569("Alone",0);return 1;}if(data.method_10550("Withdrawal")==0&&HulkCharacter.answer(player,raw,meaning)){data.method_10569("Alone",0);return 1;}
        // A take-control or stop request during free roam is honoured even while withdrawn.
        // Otherwise a withdrawn Hulk stays silent. At level 2, unblocked kind words outside the
        // `RepairReady` window add an apology and 3 trust, then hold that reward back for 1200.
        // Asking about status, help, bond, rage or cooldowns does not reset `Alone` or
        // `LonelyWarning`.
        if(!meaning.blocked()&&HulkLife.mode(player)==3&&(intent==Intent.MY_TURN||intent==Intent.STOP)){HulkFreeRoam.requestReturn(player);return 1;}if(data.method_10550("Withdrawal")!=0){if(data.method_10550("Withdrawal")==2&&kind(intent)&&!meaning.blocked()&&now>=data.method_10537("RepairReady")){data.method_10569("Apologies",data.method_10550("Apologies")+1);data.method_10544("RepairReady",now+1200);HulkEgo.change(data,"Trust",3);}return 1;}if(intent!=Intent.STATUS&&intent!=Intent.HELP&&intent!=Intent.BOND&&intent!=Intent.RAGE&&intent!=Intent.COOLDOWNS){data.method_10569("Alone",0);data.method_10556("LonelyWarning",false);}

        // Every blocked meaning stops here with one fixed line, so nothing below can act on a
        // negated, quoted or questioned order.
        if(meaning.blocked()){reply(player,"Hulk heard a question or a no. Hulk won't turn that into an order.","Hulk hears you. That not a clear order. Hulk stays here.");return 1;}
        HulkLife.State state=HulkLife.obtain(player);

        if(intent==Intent.ATTACK&&!TalveVik.active(player))intent=Intent.TRANSFORM; // Without Hulk present, an attack order calls him out first.
        HulkPersonality.reassurance(player,state,intent);
        // The echo is stored here, and `reply`, called later in this same message, puts it in
        // front of the answer. Actions, insults and activities never get an echo.
        if(intent!=Intent.INSULT&&!HulkLanguage.action(intent)&&intent!=Intent.ACTIVITY){String echo=HulkVariety.echo(variant,player.method_6051());if(!echo.isEmpty())data.method_10582("EchoNote",echo);}
        // Action intents that the inhibitor refuses only get a gesture, with no reply and no
        // `LastAction`.
        if(HulkLanguage.action(intent)&&GammaInhibitor.refuses(player)){HulkAttitude.gestureFor(player,intent,topic);return 1;}
        // Mood defiance applies to every intent, not only to actions.
        if(HulkMood.defies(player,data,intent,state)){HulkAttitude.gestureFor(player,intent,topic);return 1;}
        switch(intent){
            // Outcome by mode: in mode 3 control is handed back, in mode 2 Hulk refuses, and in
            // any other mode the player is told they already have control.
            case MY_TURN -> {if(state.mode==3)HulkFreeRoam.requestReturn(player);else if(state.mode==2)reply(player,"","Hulk too angry! Hulk not letting go!");else reply(player,"","Your hands already. Hulk listening.");}
            case LAIR -> HulkLair.asked(player,state);
            // Matches again on `raw`, which `followUp` may have rewritten since classification. If
            // it no longer matches, a neutral line is given instead.
            case ACTIVITY -> { var kind=HulkActivities.match(raw); if(kind!=null)HulkActivities.request(player,kind); else reply(player,"","Hrrm. Hulk listening."); }
            case ATTACK -> attackOrder(player,data,state);
            case FREE_TURN -> {if(state.mode==3)reply(player,"","Hulk already has turn. Hulk exploring.","Hulk is driving already. Hulk likes it.","Already Hulk's turn! Hulk looks around.");else HulkFreeRoam.start(player);}
            // Maps each of the four intents to the keyword that `HulkFreeRoam.suggest` expects.
            case HOME,STAY_NEAR,LEAVE_THEM,EXPLORE -> HulkFreeRoam.suggest(player,intent==Intent.HOME?"home":intent==Intent.STAY_NEAR?"stay":intent==Intent.LEAVE_THEM?"leave":"explore");
            case HELP -> reply(player,"","Hulk listening. What troubles puny one?");
            // Promises need trust of at least 35 and no crisis. For a friend, cleaned text such as
            // "hulk please protect sam please" is stripped to "sam". A pronoun picks entities
            // crossing a 24-block line along the player's gaze; otherwise the normalized name must
            // equal the phrase. Candidates must be alive, in sight, and sensed if hidden. The
            // nearest one by squared distance wins. A false result from `addFriend` refuses the
            // promise.
            case PROTECT_VILLAGERS,PROTECT_FRIEND -> { if(data.method_10583("Trust")<35||HulkPersonality.crisis(player)){reply(player,"Hulk needs trust and a clearer head before making a promise.","Hulk too angry to promise right now. Help Hulk calm down.");break;} if(intent==Intent.PROTECT_VILLAGERS){data.method_10556("ProtectVillagers",true);data.method_10582("Memory","Hulk promised to spare villagers.");reply(player,"The promise applies when Hulk controls the body, unless total rage overwhelms him.","Hulk won't hurt villagers. Hulk remembers promise.");}else{String phrase=HulkLanguage.clean(raw).replaceFirst("^(?:(?:hulk|please|can you|could you) )*(?:protect|keep safe|spare|do not hurt|never hurt|do not harm) +","").replaceFirst("(?: please)?$","");boolean pronoun=words(phrase,"my friend|our friend|this one|this person|them|him|her");var candidates=player.method_37908().method_8390(class_1309.class,player.method_5829().method_1014(24),e->e!=player&&e.method_5805()&&!e.method_7325()&&!(e instanceof class_1531)&&player.method_6057(e)&&(!HulkSenses.hidden(e)||HulkLife.canSense(player,e)));class_1309 friend=null;double best=Double.MAX_VALUE;for(var e:candidates){boolean selected=pronoun?e.method_5829().method_1014(.35).method_992(player.method_33571(),player.method_33571().method_1019(player.method_5720().method_1021(24))).isPresent():normalize(e.method_5477().getString()).equals(phrase);if(selected&&player.method_5858(e)<best){friend=e;best=player.method_5858(e);}}if(friend==null){reply(player,"Look at a nearby friend and say protect my friend, or use their name while they are in sight.","Show Hulk who. Hulk needs to see friend.");break;}if(!HulkPersonality.addFriend(player,friend)){reply(player,"Hulk can remember eight named friends at once.","Too many names. Hulk cannot remember everyone.");break;}data.method_10582("Memory","Hulk promised to protect "+friend.method_5477().getString()+".");reply(player,"Hulk remembers this friend by identity, even after leaving and returning.","Hulk protects "+friend.method_5477().getString()+". Friend not enemy.");}}
            // With a current target, trust of at least 45 and no crisis, that target is spared for
            // 600. Then the words count as friendly. A target that is now protected is dropped.
            case FRIENDS_SAFE -> { if(state.brain!=null&&state.brain.target!=null&&data.method_10583("Trust")>=45&&!HulkPersonality.crisis(player)){data.method_25927("SpareNow",state.brain.target.method_5667());data.method_10544("SpareUntil",now+600);}bond(player,data,now,Intent.FRIEND);HulkPersonality.reassurance(player,state,Intent.FRIEND); if(state.brain!=null&&state.brain.target!=null&&HulkPersonality.protectedTarget(player,state.brain.target))state.brain.abandon(state,false);}
            // Grudges lead the reply, and named enemies are appended when present; with neither,
            // the "nobody" line is used.
            case MEMORIES -> { class_2499 list=HulkPersonality.list(data,"Enemies");List<String> names=new ArrayList<>();for(class_2520 e:list)names.add(((class_2487)e).method_10558("Name"));String grudges=HulkGrudges.summary(data);reply(player,"Hulk remembers encountered enemies, but only pursues targets he can currently see.",!grudges.isEmpty()?"Hulk HATES: "+grudges+"."+(names.isEmpty()?"":" Also hurt us: "+String.join(", ",names)+"."):names.isEmpty()?"Nobody in Hulk's bad memories yet.":"Hulk remembers who hurt us: "+String.join(", ",names)+ ".");}
            case PROMISES -> { List<String> friends=new ArrayList<>();for(class_2520 e:HulkPersonality.list(data,"Friends"))friends.add(((class_2487)e).method_10558("Name"));reply(player,"Total rage can overwhelm protection promises. Kind words and resisting help recover control.","Hulk remembers. Villagers: "+(data.method_10577("ProtectVillagers")?"spared":"no promise yet")+". Friends: "+(friends.isEmpty()?"none named" : String.join(", ",friends))+". Rest: "+data.method_10550("RestPromise")+" seconds left.");}
            // The three enemy lists are always cleared. `forgive` returns "all", the grudges it
            // kept, or nothing, and that result picks one of three replies.
            case FORGET_ENEMIES -> {data.method_10551("Rivals");data.method_10551("Enemies");data.method_10551("AllyAttacker");String grudges=HulkGrudges.forgive(data);if(grudges.equals("all")){reply(player,"A calm, trusting Hulk lets every grudge go.","Hulk lets it all go. Even that. Feels... lighter.");}else if(!grudges.isEmpty()){reply(player,"Grudges against killers stay until revenge.","Small grudges gone. Not the "+grudges+". NEVER.","Hulk forgets the little ones. Not "+grudges+".");}else reply(player,"Old enemy memories cleared. Current threats still matter.","Hulk lets old grudges go. New trouble better stay away.");}
            case FORGET_FRIENDS -> {data.method_10551("Friends");reply(player,"Named friend protection cleared; the villager promise remains.","Hulk cleared friend names. Tell Hulk who to protect next.");}
            // Runs only during a takeover with trust of at least 35 and after `TacticReady`. The
            // brain is created on first use. RETARGET drops the target and ignores the old one for
            // 80 `age` units, and UNSTUCK sets `stuck` to 12. The next suggestion waits 40 when
            // trust is at least 80, otherwise 80.
            case FOCUS,RETARGET,UNSTUCK -> { if(!HulkLife.autonomous(player))reply(player,"You control movement outside a takeover.","Puny one driving now. Hulk watches. Hulk not moving body for you.");else if(data.method_10583("Trust")<35)reply(player,"Trust is too low for tactical suggestions during a takeover.","Hulk too mad to take orders! Keep fighting inside!");else if(now<data.method_10537("TacticReady"))reply(player,"Hulk is already trying that suggestion.","Hulk heard! Give Hulk a moment!");else{if(state.brain==null)state.brain=new BerserkBrain();BerserkBrain brain=state.brain;class_1309 old=brain.target;brain.refocus(state);if(intent==Intent.RETARGET){brain.abandon(state,false);if(old!=null)brain.ignored.put(old.method_5667(),state.age+80);}if(intent==Intent.UNSTUCK)brain.stuck=12;data.method_10544("TacticReady",now+(data.method_10583("Trust")>=80?40:80));data.method_10582("Memory","Puny one helped Hulk think during the rage.");reply(player,"Hulk accepted a suggestion without giving up control.",intent==Intent.RETARGET?"That one can wait. Hulk finds another!":intent==Intent.UNSTUCK?"Hulk finds another way. Can't cage Hulk!": "Hulk watching feet. Watching enemy. HULK FOCUS!");}}
            // A target is reported only while `BerserkBrain.visible` confirms it, with its
            // distance rounded to whole blocks.
            case THREAT -> { class_1309 target=state.brain==null?null:state.brain.target;reply(player,"Only the current visible target is reported.",target!=null&&BerserkBrain.visible(player,target)?"Hulk chasing "+target.method_5477().getString()+". "+Math.round(player.method_5739(target))+" blocks away. Hulk sees them!":"Hulk not chasing anyone right now. Looking around."); }
            case BOND -> reply(player,"",data.method_10583("Trust")>=60?"Hulk trusts puny one. We stay together.":"Hulk trying to trust. Words not enough. Show Hulk.");
            case RAGE -> reply(player,"",state.rage>=50?"Hulk ANGRY! Everything too loud inside!":"Hulk breathing. Fire inside getting quiet.");
            case COOLDOWNS -> reply(player,"","Hulk needs breath between big hits. Bones still strong.");
            // Needs Hulk present, fully changed and in mode 0. The roar plays at the player's
            // position and sets `RoarReady` 600 ahead; an early repeat gets a refusal line.
            case ROAR -> { if(TalveVik.active(player)&&Transformation.ready(player)&&state.mode==0){ if(now>=data.method_10537("RoarReady")){player.method_37908().method_8396(null,player.method_24515(),TalveVik.ROAR.get(),class_3419.field_15248,1,1);data.method_10544("RoarReady",now+600);reply(player,"","HULK IS HERE!");}else reply(player,"Hulk needs thirty seconds between requested roars.","Hulk already roared. Save breath for smashing.");}else reply(player,"Hulk must be present and in control to answer this request.","Not now. Hulk needs room to breathe.");}
            case ENCOURAGE -> bond(player,data,now,Intent.ENCOURAGE);
            // Needs mode 0, `QuietReady` passed and at least 100 since the last combat. It grants
            // quiet for 1200, blocks new requests for 6000, and clears `Warning`. The reply then
            // comes from `bond`, which has its own cooldown.
            case SPACE -> { if(state.mode!=0)reply(player,"A struggle is still in progress.","Hulk hears. First get through this!");else if(now>=data.method_10537("QuietReady")&&now-state.lastCombat>=100){data.method_10544("QuietReady",now+6000);data.method_10544("QuietUntil",now+1200);data.method_10551("Warning");bond(player,data,now,Intent.SPACE);data.method_10582("Memory","Puny one gave Hulk a quiet minute, without demanding anything.");}else reply(player,"Quiet time needs safety and cannot be requested repeatedly.","Not yet. Let things settle. Hulk needs real quiet.");}
            // Unlike SPACE, hushing has no cooldown and no safety condition; each request pushes
            // `QuietUntil` to 1800 ahead.
            case HUSH -> { data.method_10544("QuietUntil",now+1800);data.method_10551("Warning");reply(player,"","Hrrm. Hulk quiet now.","Fine. Hulk says nothing.","Hulk zips big mouth.","Quiet. Hulk can do quiet. Still here.","Okay. Hulk sits quiet in the back.","Hulk hears. No more words for a while.","Shh. Hulk is a mountain now. Quiet mountain."); }
            // Dropping and then refocusing the current target makes the new rule apply to the
            // fight already under way.
            case HOSTILES_ONLY -> { data.method_10556("HostilesOnly",true);data.method_10582("Memory","Hulk promised to attack only threats.");if(state.brain!=null){state.brain.abandon(state,false);state.brain.refocus(state);}HulkTactics.release(player);reply(player,"","Hulk remembers. Only enemies. Leave others alone."); }
            case AIM -> HulkInstinct.requestAim(player);
            // Above 35% health, Hulk refuses if anger is at least 60, trust is below 25, fatigue
            // is at least 95, or fatigue is at least 80 with trust below 80. At 6 of 20 health
            // (30%), these checks are skipped. After `setForm`, `TalveVik.active` is checked
            // again, because the change can still fail.
            case TRANSFORM -> { if(state.mode!=0)reply(player,"Hulk already fighting for this body.","Not now. Hulk already fighting inside!");else if(TalveVik.active(player))reply(player,"Hulk already here.","Hulk already here. Big green hands. See?");else if(player.method_6032()>player.method_6063()*.35f&&(data.method_10583("Anger")>=60||data.method_10583("Trust")<25||data.method_10583("Fatigue")>=95||(data.method_10583("Fatigue")>=80&&data.method_10583("Trust")<80)))reply(player,"Hulk needs to be calm, rested, and trust puny one before answering a call.",data.method_10583("Anger")>=60?"Hulk too angry to listen! Help Hulk breathe first.":"Hulk not ready. Need rest. Need trust. Not another order.");else{Combat.updateForm(player);HulkLife.setForm(player,true);Combat.updateForm(player);if(TalveVik.active(player)){reply(player,"Puny one asked. Hulk chose to help.","HULK SMASH! We do this together!","Hulk heard you. Hulk coming!");data.method_10582("Memory","Puny one called. Hulk answered.");}else reply(player,"Hulk needs a break before coming out again.","Hulk needs a moment. Try after Hulk rests.");}}
            // Leaving is refused mid-struggle, and while Hulk is unsettled (still changing or
            // anger at least 70). After that, `HulkCharacter.allowReturn` decides, and it may also
            // stay silent.
            case REST -> { if(state.mode!=0)reply(player,"Hulk cannot leave in the middle of this struggle.","Hulk can't let go yet. Keep fighting inside!"); else if(TalveVik.active(player)&&(!Transformation.ready(player)||data.method_10583("Anger")>=70))reply(player,"Hulk must finish changing and calm down before leaving.","Not yet. Let Hulk breathe first."); else if(HulkCharacter.allowReturn(player)){HulkLife.setForm(player,false);Combat.updateForm(player);data.method_10582("Memory","Puny one let Hulk rest.");reply(player,"Hulk was given time to rest.","Hulk rests. Call when you need Hulk.","Okay. Puny one drives now.");}}
            // In mode 2, trust of at least 60 and `ListenReady` passed give Hulk more control.
            // Trust of at least 80 adds 0.25 and lowers anger by 12, with a 300 wait; otherwise it
            // adds 0.15, lowers anger by 8, and waits 600. Control is capped at 0.9, so 0.8 plus
            // 0.25 gives 0.9. Outside struggle and roam, stop is treated as calming.
            case STOP -> { if(state.mode==3)HulkFreeRoam.requestReturn(player);else if(state.mode==2){if(data.method_10583("Trust")>=60&&now>=data.method_10537("ListenReady")){int gain=data.method_10583("Trust")>=80?1:0;state.control=Math.min(.9f,state.control+(gain!=0?.25f:.15f));HulkEgo.change(data,"Anger",gain!=0?-12:-8);data.method_10544("ListenReady",now+(gain!=0?300:600));reply(player,"Hulk trusts that voice, but the struggle is not over.","Hulk... hears you. Keep holding on. Keep fighting Hulk!");}else reply(player,"Rage louder than words right now. Hold jump to fight back.","Hulk can't stop! Puny one must fight harder inside!");}else{data.method_10551("Warning");bond(player,data,now,Intent.CALM);} }
            // `RestPromise` is set to 180 and counts down through `second`, one step per call.
            case PROMISE -> { if(data.method_10550("RestPromise")>0)reply(player,"Promise already made. Actions matter now.","Hulk remembers promise. Show Hulk."); else{data.method_10569("RestPromise",180);data.method_10582("Memory","Puny one promised Hulk three minutes of rest.");reply(player,"Three minutes in Banner keeps the promise. Calling Hulk back early breaks it.","Three minutes of rest. No calling Hulk back. Hulk remembers promises.");} }
            // Counts the visible living things within 20 blocks; the count is not filtered for
            // hostility.
            case SCOUT -> { if(TalveVik.active(player)&&Transformation.ready(player)){var near=player.method_37908().method_8390(class_1309.class,player.method_5829().method_1014(20),e->BerserkBrain.visible(player,e));reply(player,"Hulk reports only living things in sight, not things behind walls.",near.isEmpty()?"Hulk sees nobody nearby. Still keep eyes open.":"Hulk sees "+near.size()+" moving nearby. Not all enemies. Hulk watching.");}else reply(player,"Hulk needs to be here to look around.","Puny one eyes now. Call Hulk first."); }
            case CALM,APOLOGY,THANKS,FRIEND -> bond(player,data,now,intent);
            // `ProvokeReady` is read for the control loss before it is pushed forward, so control
            // drops by 0.08 (never below 0) in mode 2 only once per 600. `HulkVariety.insult`
            // gives an escalation level. A low level with a monster insult costs 3 more trust, and
            // level 3 adds 10 anger and a gesture.
            case INSULT -> { if(state.mode==2&&now>=data.method_10537("ProvokeReady"))state.control=Math.max(0,state.control-.08f);if(now>=data.method_10537("ProvokeReady")){HulkEgo.change(data,"Anger",15);HulkEgo.change(data,"Trust",-5);data.method_10544("ProvokeReady",now+600);data.method_10582("Memory","Puny one hurt Hulk with words.");}HulkInsults.Hit hit=HulkInsults.find(raw);int level=HulkVariety.insult(data,hit,now);if(level<2&&HulkBond.monster(hit)){HulkEgo.change(data,"Trust",-3);reply(player,"Hulk remembers being treated like a monster.",HulkBond.MONSTER_REPLIES);}else if(level>=2){if(level==3){HulkEgo.change(data,"Anger",10);HulkGestures.play(player,8,1,30);}reply(player,"Hulk remembers being treated like a monster.",HulkVariety.insultAgain(hit,level));}else if(hit!=null)reply(player,"Hulk remembers being treated like a monster.",HulkInsults.options(hit));else reply(player,"Hulk remembers being treated like a monster.","Hulk not your punching bag!","Words hurt Hulk too. Remember that.","Hulk NOT monster!","Puny one weak. Puny one small. Hulk could step on you.","Repeat that. Hulk dares you.","Big words from a tiny body.","Hulk remembers who talks like that.");}
            case FEAR -> { if(!HulkChatter.fearless(player,raw))reply(player,"Hulk heard fear, not a command to change.",data.method_10583("Trust")>=60?"Puny one not alone. Hulk here.":"Hulk hears fear. Breathe. Tell Hulk what you need."); }
            case GREETING -> { if(!HulkContinue.greet(player,data,now)&&!chat(player,raw,state,topic,false))reply(player,"",data.method_10583("Trust")>=60?"Hulk here, little friend.":"Hulk listening. What puny one need?","Hrrm. Hulk hears you."); }
            case WHY -> { if(!chat(player,raw,state,topic,false))reply(player,"",data.method_10583("Anger")>=60?"Too much anger inside. Hulk cannot think!":data.method_10583("Fatigue")>=65?"Hulk tired. Even Hulk needs rest.":data.method_10583("Trust")<35?"Hulk not sure puny one means it. Show Hulk.":"Hulk hears you. Hulk trying to understand."); }
            // When a shared milestone exists and a `Memory` string is also stored, the choice
            // comes from the player's source; with no `Memory`, the milestone is always used.
            case MEMORY -> { String common=HulkMilestones.recall(player);if(!common.isEmpty()&&(data.method_10558("Memory").isEmpty()||player.method_6051().method_43056()))reply(player,"","Hulk remembers... "+common);else reply(player,"",data.method_10558("Memory").isEmpty()?"Hulk still learning who puny one is.":data.method_10558("Memory")); }
            // Checks run in a fixed order: anger of at least 60 wins over fatigue of at least 65,
            // which wins over trust of at least 65; the default is "watchful".
            case STATUS -> { if(!HulkChatter.fearless(player,raw))reply(player,"","Hulk feels "+(data.method_10583("Anger")>=60?"angry":data.method_10583("Fatigue")>=65?"tired":data.method_10583("Trust")>=65?"safe with you":"watchful")+"."); }
            default -> { if(!chat(player,raw,state,topic,true))reply(player,"","Hulk not understand. What puny one mean?","Hrrm. Hulk listening.","Small words, puny one. Hulk confused.","Hulk does not know those words. Try again."); }
        }
        // Reached only through the switch: action intents are recorded as `LastAction`, and every
        // handled intent gets a gesture.
        if(HulkLanguage.action(intent))data.method_10582("LastAction",intent.name());HulkAttitude.gestureFor(player,intent,topic);return 1;
    }

    // Finds a direct topic: a self-introduction, arithmetic, or a fixed phrase.
    static String direct(String raw){if(raw==null)return null;Matcher intro=INTRO.matcher(normalize(raw));if(intro.matches()){String name=intro.group(1);boolean explicitName=normalize(raw).matches(".*(?:call me|my name is|my names|name s).*");if(!(STATES.contains(name))&&(explicitName||!(HulkLexicon.known(name)||HulkLanguage.VOCAB.contains(name)||name.matches(".*(?:ed|ing|ful|less|ous|ive|ish|ly|y)$"))))return"T_SET_NAME";}if(MATH.matcher(raw.toLowerCase(Locale.ROOT)).find())return"T_MATH";var n=normalize(raw);for(var slot:DIRECT)if(words(n,slot[1])&&(!(slot[0].equals("T_THERE")||slot[0].equals("T_MORNING"))||n.split(" ").length<=4))return slot[0];return null;}

    /**
     * These intents count toward repair while Hulk is withdrawn at level 2.
     */
    static boolean kind(Intent i){return i==Intent.CALM||i==Intent.APOLOGY||i==Intent.THANKS||i==Intent.FRIEND||i==Intent.SPACE||i==Intent.ENCOURAGE;}

    /** Points Hulk at the entity the player is looking at, or else the nearest threat. */
    static void attackOrder(class_3222 player,class_2487 data,HulkLife.State state){if(!HulkLife.autonomous(player)){reply(player,"","Puny one drives. Puny one smashes! Hulk helps.","Your hands, your fists. Go smash!");return;}if(data.method_10583("Trust")<35&&state.mode==2){reply(player,"","Hulk chooses who to smash!","Hulk not taking orders now!");return;}class_243 eye=player.method_33571();class_243 look=player.method_5720();class_1309 best=null;double score=-1;for(var e:player.method_37908().method_8390(class_1309.class,player.method_5829().method_1014(28),e->e!=player&&e.method_5805()&&!e.method_7325()&&!(e instanceof class_1531)&&player.method_6057(e)&&!HulkPersonality.protectedTarget(player,e)&&!HulkPersonality.friend(player,e))){double align=e.method_5829().method_1005().method_1020(eye).method_1029().method_1026(look);double s=align>.93?2+align:HulkCharacter.threat(player,e)?1-Math.min(.9,player.method_5739(e)/30):-1;if(s>score){score=s;best=e;}}if(best==null||score<0){reply(player,"","Hulk sees nothing to smash.","Nothing there. Show Hulk!");return;}if(state.brain==null)state.brain=new BerserkBrain();HulkPersonality.remember(player,best,10);state.brain.abandon(state,false);state.brain.ignored.remove(best.method_5667());state.brain.target=best;state.brain.nextMove=Math.min(state.brain.nextMove,HulkLife.clock(player)+10);data.method_10582("Memory","Puny one pointed. Hulk smashed "+best.method_5477().getString()+".");reply(player,"","Hulk sees it. HULK SMASH!","That one? Hulk goes!","Smashing "+best.method_5477().getString()+"!");}

    /**
     * Thresholds, checked from the top: 80 or more, 60 or more, 35 or more, else "strained". A
     * trust of 60 gives "trusted partners".
     */
    static String bondName(float trust){return trust>=80?"unbreakable friends":trust>=60?"trusted partners":trust>=35?"learning to trust":"strained";}

    /** Kind words lower anger and build trust, at most once per cooldown. */
    static void bond(class_3222 player,class_2487 data,long now,Intent intent){if(now<data.method_10537("BondReady")){reply(player,"Hulk needs time after hearing reassuring words.","Hulk heard. Give Hulk time to breathe.");return;}if(GammaInhibitor.forgive(player,intent==Intent.APOLOGY)){data.method_10544("BondReady",now+600);reply(player,"Hulk still resents the inhibitor.","Words do not open a cage. Hulk remembers.","Sorry? Hulk screamed inside that cage. Sorry is small.");return;}if(intent==Intent.APOLOGY){data.method_10556("RepairActions",true);data.method_10569("RepairQuiet",0);}HulkEgo.change(data,"Anger",-18);HulkEgo.change(data,"Trust",4);data.method_10544("BondReady",now+600);data.method_10582("Memory",intent==Intent.APOLOGY?"Puny one said sorry. Hulk trying to forgive.":"Puny one treated Hulk like a friend, not a weapon.");reply(player,"Kind words help. Trust grows slowly.",intent==Intent.APOLOGY?"Hulk heard sorry. Show Hulk you mean it.":intent==Intent.THANKS?"Puny one thanked Hulk... Hulk likes that.":"Hulk hears you. Hulk trying... breathe.","Hulk remembers kindness. We try together.");}

    // -------------------------------------------------- promise
    static void second(class_3222 player,class_2487 data,boolean came){int promise=data.method_10550("RestPromise");if(promise>0&&!came){data.method_10569("RestPromise",promise-1);if(promise==1){data.method_10569("KeptPromises",Math.min(3,data.method_10550("KeptPromises")+1));HulkEgo.change(data,"Trust",6);data.method_10582("Memory","Puny one kept the promise. Hulk trusts actions.");HulkEgo.say(player,"Puny one kept promise. Hulk remembers. Thank you.");}}}

    /**
     * Works with `second`, which counts the promise down. Calling Hulk at or below 35% health ends
     * the promise without penalty. Otherwise breaking it lowers `KeptPromises` by one (never below
     * zero), removes 6 trust and adds 8 anger.
     */
    static void calledDuringPromise(class_3222 player,class_2487 data){if(data.method_10550("RestPromise")<=0)return;if(player.method_6032()<=player.method_6063()*.35f){data.method_10569("RestPromise",0);data.method_10582("Memory","Hulk chose to interrupt rest to protect us.");}else{data.method_10569("RestPromise",0);data.method_10569("KeptPromises",Math.max(0,data.method_10550("KeptPromises")-1));HulkEgo.change(data,"Trust",-6);HulkEgo.change(data,"Anger",8);data.method_10582("Memory","Puny one broke a promise of rest.");HulkEgo.say(player,"Puny one promised rest. Hulk remembers broken promises.");}}
}
