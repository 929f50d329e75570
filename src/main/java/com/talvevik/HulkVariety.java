/*
 * Keeps Hulk's speech from sounding repetitive by choosing among interchangeable lines and
 * remembering recent ones in a saved compound. pick expands the given options with their
 * registered variants from MORE and prefers any not in the 'Said' list. When every candidate was
 * said recently, it repeats the oldest one with a prefix or suffix, and remember maintains that
 * list. heard and echo track repeated player input in 'HeardLog' to add a "said that already"
 * remark. insult and insultAgain count repeated insults in 'InsultLog' and return harsher reply
 * pools as the counts rise.
 */
package com.talvevik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_5819;

public final class HulkVariety {
    /**
     * Upper bound on entries in the 'Said' list; remember drops entries from the front, the
     * oldest, once the list grows past this.
     */
    static final int KEEP = 80;
    /**
     * Maps each base line to its variant lines and is filled once by the static block below. pick
     * looks options up here by exact string, so an option gains variants only if it matches a base
     * line character for character.
     */
    static final Map<String, String[]> MORE = new HashMap<>();
    static {
        // Each base line maps to variants that may be picked in its place.
        more("Hulk heard. Give Hulk time to breathe.", "Hulk heard. Slow. Let Hulk breathe.", "Words reached Hulk. Hulk needs a moment.", "Hrrm. Hulk listening. Not ready yet.");
        more("Hulk heard sorry. Show Hulk you mean it.", "Sorry is small word. Show Hulk.", "Hulk heard. Hulk watching what puny one does now.", "Hrrm. Sorry. Hulk thinks about it.", "Hulk forgives. Little bit. Not all.");
        more("Puny one thanked Hulk... Hulk likes that.", "Thanks? Hulk... not used to that. Good.", "Hulk did good? Hulk did good.", "Hrrm. Puny one welcome.", "Nobody thanks Hulk. Puny one does. Hulk remembers.", "HAH! Hulk best helper.");
        more("Hulk hears you. Hulk trying... breathe.", "Hulk breathing. In. Out. Hulk trying.", "Puny one voice is quiet. Good. Hulk calmer.", "Hrrrm. Okay. Okay. Hulk listens.", "Fire getting smaller. Keep talking.");
        more("Hulk remembers kindness. We try together.", "Kind words stay with Hulk.", "Puny one good to Hulk. Hulk good back.", "Together. Hulk likes that word.");
        more("Hulk trusts puny one. We stay together.", "Puny one is Hulk's friend. Only one.", "Hulk trusts you. Do not make Hulk regret.", "We are team. Green team.", "Hulk trusts. Hulk does not say that to many.");
        more("Hulk trying to trust. Words not enough. Show Hulk.", "Trust is earned. Puny one earning. Slowly.", "Hulk not sure yet. Keep showing Hulk.", "Hulk watches. Hulk decides later.");
        more("Hulk ANGRY! Everything too loud inside!", "FIRE INSIDE! Hulk wants to SMASH!", "Rage high! Do not poke Hulk!", "Hulk boiling! Stay back!");
        more("Hulk breathing. Fire inside getting quiet.", "Rage low. Hulk calm. For now.", "Little anger. Hulk keeps it in pocket.", "Quiet inside. Hulk likes quiet.");
        more("Puny one not alone. Hulk here.", "Hulk is here. Nobody hurts puny one.", "Stay behind Hulk. Hulk handles it.", "Breathe. Hulk is big. Hulk is with you.", "Scared is okay. Hulk is not scared for two.");
        more("Hulk hears fear. Breathe. Tell Hulk what you need.", "Puny one scared? Tell Hulk what is wrong.", "What scares puny one? Hulk smashes it.", "Hulk hears. Slow breath. What happened?");
        more("Hulk feels safe with you.", "Hulk feels good. Quiet. Safe.", "Hulk okay. Better when puny one is here.", "Hulk feels strong. And calm. Strange.");
        more("Hulk feels watchful.", "Hulk watching. Always watching.", "Hulk okay. Eyes open.", "Hulk feels... careful. World is loud.");
        more("Hulk feels angry.", "Hulk angry. Do not push Hulk.", "Not good. Hulk wants to smash something.", "Hulk feels hot inside. Angry hot.");
        more("Hulk feels tired.", "Hulk tired. Big arms heavy.", "Hulk needs rest. Even Hulk.", "Tired. Hulk could sleep on a mountain.");
        more("Hulk listening. What puny one need?", "Hulk here. Talk.", "What? Hulk listens.", "Puny one calls. Hulk answers.", "Hulk hears you. Say it.");
        more("Hulk here, little friend.", "Little friend! Hulk here.", "Hulk always here for friend.", "Friend talks. Hulk listens.");
        more("Your hands already. Hulk listening.", "Puny one already driving. Hulk in the back.", "You have body. Hulk waits.", "Banner drives already. Hulk sits quiet.");
        more("Hulk sees nothing to smash.", "Nothing to smash. Hulk looked.", "No enemy there. Point better.", "Hulk sees only air. Air not worth smashing.");
        more("Nothing there. Show Hulk!", "Where? Hulk sees nothing!", "Point at it! Hulk smashes what puny one shows.", "Empty. Hulk needs target.");
        more("Hulk hears you. That not a clear order. Hulk stays here.", "Hulk confused. Yes or no? Hulk waits.", "Hulk not sure what puny one wants. Hulk stays.", "Say it simple. Hulk does it.");
        more("Hulk not understand. What puny one mean?", "Hulk does not get it. Again, smaller words.", "Hrrm? Hulk lost.", "Too many words. Hulk confused.", "Puny one talks like Banner. Hulk does not understand Banner talk.");
        more("Hrrm. Hulk listening.", "Hulk hears. Hulk thinking.", "Hmm. Go on.", "Hulk still here.");
        more("Small words, puny one. Hulk confused.", "Big words make Hulk head hurt.", "Hulk only knows small words. Use those.");
        more("Hulk does not know those words. Try again.", "New words. Hulk does not know them.", "Hulk did not learn that. Try other words.");
        more("Hulk already here. Big green hands. See?", "Look down. Green hands. Hulk is HERE.", "Hulk already out! Puny one not looking?", "Hulk here already. Want Hulk twice?");
        // Short acknowledgements share one pool, so an option equal to "Hrrm. Okay." can come back
        // as any of these five lines or itself.
        more("Hrrm. Okay.", "Okay.", "Fine.", "Hulk hears.", "Good.");
        more("Hulk always here.", "Hulk never leaves.", "Here. Always.", "Hulk is inside. Always listening.");
        more("Puny one laughing? Hulk laughs too. HAH!", "HAH! Funny puny one.", "Hulk laughs. Ground shakes.", "Laugh more. Hulk likes the sound.");
        more("Then rest. Hulk keeps watch.", "Rest. Nothing gets past Hulk.", "Close eyes. Hulk is the night guard.");
        more("Okay. Hulk forgets.", "Forgotten. Maybe.", "Hulk forgets. Hulk good at forgetting small things.");
    }

    // Prefixes for repeated questions, and the prefixes and suffixes that dress a repeated answer.
    static final String[] AGAIN_ASKED = {"Puny one said that already. ", "Again? ", "Hulk heard the first time. ",
            "Same words again? ", "Puny one repeats. Hulk repeats too... no. ", "Hrrm, again. "};
    /**
     * echo uses these instead of AGAIN_ASKED once a phrase has been heard three or more times
     * inside the window.
     */
    static final String[] AGAIN_LOOP = {"Puny one stuck? ", "Puny one is broken record. ", "How many times? ", "Hulk counting. Many times now. "};
    /**
     * Prefixes for a repeated answer. pick trims the chosen prefix and strips its periods, then
     * refuses it when the line already starts with that text.
     */
    static final String[] DRESS_START = {"Hrrm. ", "Again: ", "Hulk says it again. ", "Listen. ", "Hulk told you. ", "HRRR. ", "Okay okay. ", "Puny one knows this. ", "Like Hulk said: ", "Same answer. ", "Hulk repeats for puny ears. ", "Still true: "};
    /**
     * Suffixes used when the coin flip or the prefix check rules out a prefix; each begins with a
     * space so it joins the line directly.
     */
    static final String[] DRESS_END = {" Hulk means it.", " Hulk remembers.", " Simple.", " That is all.", " Hrrm.", " Hulk is sure.", " ...Yes.", " Do not forget.", " Hulk said it before.", " Still true.", " Hulk does not change mind."};

    /**
     * Registers variants for a base line; registering the same line twice replaces the earlier
     * variants rather than merging them.
     */
    static void more(String line, String... variants) {
        MORE.put(line, variants);
    }

    /**
     * Returns one of the options or their variants, preferring one not said recently.
     */
    static String pick(class_2487 saved, class_5819 random, String... options) {
        // No options at all yields an empty string and leaves the memory untouched.
        if (options.length == 0) {
            return "";
        }
        // Builds an ordered candidate list of each option followed by its variants. A duplicate is
        // kept only at its first position, so variants shared by several options appear once.
        List<String> variants = new ArrayList<>();
        for (String option : options) {
            // Null and empty options are skipped and contribute no variants.
            if (option == null || option.isEmpty()) {
                continue;
            }
            if (!variants.contains(option)) {
                variants.add(option);
            }
            String[] more = MORE.get(option);
            if (more != null) {
                for (String extra : more) {
                    if (!variants.contains(extra)) {
                        variants.add(extra);
                    }
                }
            }
        }
        // Reached only when every option was null or empty; the first option is returned as given
        // and is not recorded.
        if (variants.isEmpty()) {
            return options[0];
        }

        // Lines said recently, oldest first, as kept by remember.
        class_2499 memory = saved.method_10554("Said", 8);
        List<String> fresh = new ArrayList<>();
        for (String variant : variants) {
            if (!contains(memory, variant)) {
                fresh.add(variant);
            }
        }
        // Any candidate not in memory can win, chosen uniformly among them, and it is recorded so
        // the next call avoids it.
        if (!fresh.isEmpty()) {
            String choice = fresh.get(random.method_43048(fresh.size()));
            remember(saved, choice);
            return choice;
        }

        // Every variant was said recently: repeat the one said least recently (the most
        // ancient), then dress it so the repetition reads as Hulk repeating himself.
        String leastOld = variants.get(0);
        // Starts at MAX_VALUE so the first candidate found in memory replaces it. A smaller index
        // means said earlier because remember appends at the end: memory [A, B, C] with candidates
        // [C, A] picks A at index 0.
        int leastLatest = Integer.MAX_VALUE;
        for (String variant : variants) {
            int latest = index(memory, variant);
            if (latest < leastLatest) {
                leastLatest = latest;
                leastOld = variant;
            }
        }
        // The plain line moves to the newest end of memory before any dressing is tried.
        remember(saved, leastOld);
        String dressed = leastOld;
        // Makes up to six tries at a dressed form not already in memory. Each try rebuilds from
        // the plain line, so prefixes and suffixes never stack. The loop runs at least once
        // because the plain line is in memory.
        for (int attempt = 0; attempt < 6 && contains(memory, dressed); attempt++) {
            String prefix = DRESS_START[random.method_43048(DRESS_START.length)];
            // Half the time a prefix, otherwise a suffix. "Hrrm. " reduces to "Hrrm", so for
            // "Hrrm. Okay." that prefix is refused and the line gets a suffix such as "Hrrm. Okay.
            // Simple." instead.
            dressed = random.method_43056() && !leastOld.startsWith(prefix.trim().replace(".", "")) ? prefix + leastOld : leastOld + DRESS_END[random.method_43048(DRESS_END.length)];
        }
        // Both the plain and the dressed form end up recorded, the dressed one newest. If all six
        // tries hit memory, the last dressed form tried is returned anyway.
        remember(saved, dressed);
        return dressed;
    }

    /**
     * Lowercases the first character unless the second is uppercase, so "Hulk here." becomes "hulk
     * here." while "HAH! Funny puny one." stays as it is. A one-character string is always
     * lowercased and an empty one is returned as is.
     */
    static String lower(String text) {
        return text.isEmpty() || text.length() > 1 && Character.isUpperCase(text.charAt(1)) ? text : Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * True when the text appears anywhere in memory; relies on index returning MAX_VALUE as its
     * not-found marker.
     */
    static boolean contains(class_2499 memory, String text) {
        return index(memory, text) != Integer.MAX_VALUE;
    }

    /**
     * Returns the position of the last occurrence, scanning from the newest end, and MAX_VALUE
     * when absent, so pick can rank unsaid lines after every said one.
     */
    static int index(class_2499 memory, String text) {
        for (int i = memory.size() - 1; i >= 0; i--) {
            if (memory.method_10608(i).equals(text)) {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Keeps each line at most once. Every existing copy is removed first, scanning backwards so
     * removals do not shift unvisited positions, and then the line is appended as newest.
     */
    static void remember(class_2487 saved, String text) {
        class_2499 memory = saved.method_10554("Said", 8);
        for (int i = memory.size() - 1; i >= 0; i--) {
            if (memory.method_10608(i).equals(text)) {
                memory.method_10536(i);
            }
        }
        memory.add(class_2519.method_23256(text));
        // Trims from the front, dropping the oldest lines, until only KEEP remain.
        while (memory.size() > KEEP) {
            memory.method_10536(0);
        }
        saved.method_10566("Said", memory);
    }

    /**
     * Logs normalized input with its time under 'HeardLog' and returns how many earlier entries
     * still in the window hold the same text, not counting this one. For example, a phrase heard
     * at 100 and 900 and again at 1000 returns 2. At 5000 both old entries have expired and it
     * returns 0.
     */
    static int heard(class_2487 saved, String text, long time) {
        String heard = HulkConversation.normalize(text == null ? "" : text);
        // Null input, or input that normalizes to nothing, is neither logged nor counted.
        if (heard.isEmpty()) {
            return 0;
        }
        class_2499 old = saved.method_10554("HeardLog", 10);
        int repeats = 0;
        // Walks backwards so removing an expired entry keeps the unvisited indices valid; an entry
        // exactly 3600 old is kept and counted.
        for (int i = old.size() - 1; i >= 0; i--) {
            class_2487 item = old.method_10602(i);
            if (time - item.method_10537("At") > 3600L) {
                old.method_10536(i);
            } else if (item.method_10558("Text").equals(heard)) {
                repeats++;
            }
        }
        class_2487 item = new class_2487();
        item.method_10582("Text", heard);
        item.method_10544("At", time);
        old.add(item);
        // Keeps the eight newest entries, so the count on the next call comes from at most eight
        // stored entries.
        while (old.size() > 8) {
            old.method_10536(0);
        }
        saved.method_10566("HeardLog", old);
        return repeats;
    }

    /**
     * Turns a repeat count into an optional prefix. There is none for 0 or less, and an AGAIN_LOOP
     * line always from 3 up. For 1 or 2 an AGAIN_ASKED line comes when the random float is below
     * 0.55, otherwise none.
     */
    static String echo(int repeats, class_5819 random) {
        if (repeats <= 0) {
            return "";
        }
        if (repeats >= 3) {
            return AGAIN_LOOP[random.method_43048(AGAIN_LOOP.length)];
        }
        return random.method_43057() < 0.55F ? AGAIN_ASKED[random.method_43048(AGAIN_ASKED.length)] : "";
    }

    /**
     * Counts insults in the 'InsultLog' compound and returns a repeat level. The whole log starts
     * over when more than 12000 has passed since 'InsultLast'. The level is the larger of this
     * key's count and the overall count plus one, halved: three different insults give 1 against
     * (3 + 1) / 2 = 2, while the same insult three times gives 3.
     */
    static int insult(class_2487 saved, HulkInsults.Hit hit, long time) {
        class_2487 log = saved.method_10562("InsultLog");
        if (time - saved.method_10537("InsultLast") > 12000L) {
            log = new class_2487();
        }
        // A key for a real hit always contains a colon, so it never clashes with the 'all' total
        // or the 'words' key used when hit is null.
        String key = hit == null ? "words" : hit.kind() + ":" + hit.word();
        int same = log.method_10550(key) + 1;
        log.method_10569(key, same);
        log.method_10569("all", log.method_10550("all") + 1);
        saved.method_10566("InsultLog", log);
        // Every insult refreshes InsultLast, so the reset only happens after a quiet spell of more
        // than 12000.
        saved.method_10544("InsultLast", time);
        return Math.max(same, (log.method_10550("all") + 1) / 2);
    }

    /**
     * Replies for an insult heard again; the tone hardens with every repeat.
     */
    static String[] insultAgain(HulkInsults.Hit hit, int same) {
        // "that" is used as the word when no hit is given.
        String word = hit == null ? "that" : hit.word();
        // Only exactly 2 and 3 have their own pools; 1 and anything from 4 up fall through to the
        // dismissive pool.
        if (same == 2) {
            return new String[]{"Again? Hulk heard the first time.", "Puny one says " + word + " again. Puny one needs new words.", "Two times. Hulk is counting.", "Same words. Hulk does not care the second time either.", "Puny one likes that word? Hulk does not.", "Hrrr. Again with the " + word + "."};
        }
        if (same == 3) {
            return new String[]{"THREE TIMES! Hulk getting ANGRY!", "Say it one more time. ONE MORE.", "Puny one is poking the Hulk. Bad idea.", "Hulk warned you. Hulk is not a toy!", "HRRAAA! Stop that!", "Last time Hulk asks nicely. STOP."};
        }
        // The last line upper-cases the word with the root locale, so the result does not depend
        // on the default locale.
        return new String[]{"Hulk not listening to that anymore.", "Boring. Same words. Hulk ignores puny one.", "...", "Puny one talks. Hulk hears wind.", "Hulk is done with this talk.", "Hrrr. Hulk turns back. Talk to the wall.", "Puny one is the " + word.toUpperCase(Locale.ROOT) + " now. Hulk decided."};
    }

    /**
     * Not instantiable; every member is static.
     */
    private HulkVariety() {
    }
}
