package com.talvevik.amadeus;

import com.talvevik.HulkMind;
import com.zemobaki.forgeport.event.ServerChatEvent;
import com.zemobaki.forgeport.event.TickEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;
import com.zemobaki.forgeport.server.ServerLifecycleHooks;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The inner voice. It answers when the player types something to it in chat.
 *
 * Two layers:
 *
 *  1. Rules catch names, likes, hates, favourites, body questions, requests for quiet and lore topics.
 *  2. The HulkMind guess classifies the rest.
 *
 * Spoken lines are remembered so the same one is not repeated while others are left.
 */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class AmadeusInner {
    private AmadeusInner() {
    }

    static final Map<String, List<String>> LINES = new HashMap<>();
    static boolean loaded = false;

    /** How many spoken lines are remembered so that none repeats too soon. */
    static final int MEMORY = 160;

    /** Load the table out of the jar — each [TAG] opens a list of lines for that tag. */
    static synchronized void load() {
        // loaded is set before reading, so a missing resource or a read error is never retried.
        // LINES keeps whatever lines came before the failure.
        if (loaded) return;
        loaded = true;
        try (InputStream in = AmadeusInner.class.getResourceAsStream("/com/talvevik/amadeus_inner.txt")) {
            if (in == null) return;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String tag = null;
            for (String line; (line = r.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty()) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    // The header text is kept whole, so a header like [CALM|savage] stores its
                    // lines under that exact key.
                    tag = line.substring(1, line.length() - 1);
                    continue;
                }
                // Lines before the first header have no tag and are dropped.
                if (tag != null) LINES.computeIfAbsent(tag, k -> new ArrayList<>()).add(line);
            }
        } catch (Exception ignored) {
        }
    }

    /** Lower-case, strip accents and punctuation, collapse spaces. */
    static String clean(String s) {
        // Accents are dropped after NFD splits them off, so "Déjà vu!" ends up as "deja vu".
        s = Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // Apostrophes become spaces, so "can't" cleans to "can t". The patterns below spell
        // contractions that way.
        s = s.replace('’', '\'').replace("'", " ");
        s = s.replaceAll("[^a-z0-9 ]+", " ").trim();
        return s.replaceAll(" +", " ");
    }

    /** Prefers the savage, then the form, then the calm variant of a tag before the plain one. */
    static List<String> pool(class_3222 p, String tag) {
        load();
        float tamed = AmadeusSide.tamed(p);
        List<String> savage = AmadeusSide.savage(p) ? LINES.get(tag + "|savage") : null;
        if (savage != null) return savage;
        // A tag that already names a variant, such as "FREE_TURN|hulk", skips the form lookup. The
        // calm variant is used only when no form variant exists and sync is at least 75.
        List<String> form = tag.contains("|") ? null : LINES.get(tag + (Amadeus.hulk(p) ? "|hulk" : "|human"));
        List<String> specific = form != null ? form : (tamed >= 75 ? LINES.get(tag + "|calm") : null);
        return specific != null ? specific : LINES.get(tag);
    }

    /** Is there anything to say for this tag? */
    static boolean has(class_3222 p, String tag) {
        List<String> pool = pool(p, tag);
        return pool != null && !pool.isEmpty();
    }

    /** Say one line, filled in, preferring lines that have not been said recently. */
    static String line(class_3222 p, String tag, Map<String, String> vars) {
        List<String> pool = pool(p, tag);
        if (pool == null || pool.isEmpty()) return null;
        boolean hulk = Amadeus.hulk(p);
        // Transform, unleash and takeover lines are spoken whatever the current form.
        boolean universal = tag.startsWith("EV_TRANSFORM") || tag.startsWith("EV_UNLEASH") || tag.startsWith("EV_TAKE");
        // Drop lines that only fit the other form.
        List<String> fits = new ArrayList<>();
        if (universal) {
            fits.addAll(pool);
        } else {
            for (String s : pool) {
                if ((hulk ? HUMAN_ONLY : HULK_ONLY).matcher(s).find()) continue;
                fits.add(s);
            }
        }
        // If the filter emptied the pool, fall back to the plain tag's lines.
        if (fits.isEmpty()) {
            List<String> all = LINES.get(tag);
            if (all != null) for (String s : all) {
                if ((hulk ? HUMAN_ONLY : HULK_ONLY).matcher(s).find()) continue;
                fits.add(s);
            }
        }
        // The equals check ends the recursion: if even UNKNOWN has nothing that fits, null is
        // returned.
        if (fits.isEmpty()) return tag.equals("UNKNOWN") ? null : line(p, "UNKNOWN", vars);
        pool = fits;
        class_2487 data = AmadeusSide.data(p);
        class_2499 said = data.method_10554("Said", 8);
        List<String> fresh = new ArrayList<>();
        for (String s : pool) {
            if (!contains(said, s)) fresh.add(s);
        }
        String pick;
        if (!fresh.isEmpty()) pick = fresh.get(p.method_6051().method_43048(fresh.size()));
        else { // heard them all — then the oldest goes
            // Every pooled line is in Said here, so the lowest index is the one spoken longest
            // ago.
            pick = pool.get(0);
            int best = Integer.MAX_VALUE;
            for (String s : pool) {
                int idx = index(said, s);
                if (idx < best) { best = idx; pick = s; }
            }
        }
        // Remember it — take it out if it was there, append it, keep the rolling window.
        for (int i = said.size() - 1; i >= 0; i--) {
            if (said.method_10608(i).equals(pick)) said.method_10536(i);
        }
        said.add(class_2519.method_23256(pick));
        while (said.size() > MEMORY) said.method_10536(0);
        data.method_10566("Said", said);
        return fill(p, pick, vars);
    }

    static boolean contains(class_2499 said, String s) {
        for (int i = 0; i < said.size(); i++) {
            if (said.method_10608(i).equals(s)) return true;
        }
        return false;
    }

    static int index(class_2499 said, String s) {
        for (int i = 0; i < said.size(); i++) {
            if (said.method_10608(i).equals(s)) return i;
        }
        return -1;
    }

    static String me(class_3222 p) {
        String nick = AmadeusSide.data(p).method_10558("Nick");
        // An empty stored nick falls back to a fixed default name.
        return nick.isEmpty() ? "Cho" : nick;
    }

    /** {x} placeholders, filled from the player's current state; vars override the defaults. */
    static String fill(class_3222 p, String line, Map<String, String> vars) {
        // Lines without a brace skip all the world and state lookups.
        if (!line.contains("{")) return line;
        var b = AmadeusMoves.body(p);
        class_2487 data = AmadeusSide.data(p);
        Map<String, String> v = new HashMap<>();
        v.put("me", me(p));
        v.put("brawn", Math.round(b.brawn) + "%");
        v.put("sync", Math.round(AmadeusSide.tamed(p)) + "%");
        v.put("hp", String.valueOf(Math.round(p.method_6032())));
        v.put("y", String.valueOf(p.method_31478()));
        // Time of day in ticks: 12000 gives "sunset", 500 gives "early morning" and 23500 gives
        // "almost dawn".
        long t = p.method_37908().method_8532() % 24000L;
        v.put("time", t < 1000 ? "early morning" : t < 11000 ? "daytime" : t < 13000 ? "sunset" : t < 23000 ? "night" : "almost dawn");
        v.put("biome", p.method_37908().method_23753(p.method_24515()).method_40230()
                .map(k -> k.method_29177().method_12832().replace('_', ' ')).orElse("middle of nowhere"));
        // The comparisons are strict, so brawn of exactly 80 reads "itching for a fight" and 20
        // reads "calm-ish".
        v.put("moodword", b.brawn > 80 ? "furious" : b.brawn > 50 ? "itching for a fight" : b.brawn > 20 ? "awake" : "calm-ish");
        v.put("fightkey", fightKey(p));
        v.put("weatherline", p.method_37908().method_8546() ? "Thunderstorm. My kind of weather."
                : p.method_37908().method_8419() ? "It's raining. Hair's gonna be a mess." : "Clear sky. Perfect for leaping.");
        // Nearby hostiles, nearest first.
        List<class_1309> foes = foes(p);
        v.put("foes", foes.isEmpty() ? "nothing" : String.valueOf(foes.size()));
        if (foes.isEmpty()) {
            v.put("foeline", "Nothing nearby. Boring.");
        } else {
            class_1309 near = foes.get(0);
            String enemy = near.method_5477().getString();
            int blocks = Math.round(near.method_5739(p));
            v.put("foeline", foes.size() == 1
                    ? "One " + enemy + ", " + blocks + " blocks out. Easy."
                    : foes.size() + " hostiles. Closest is a " + enemy + ", " + blocks + " blocks. Let me at them.");
        }
        // What the player has told it, plus the takeover and smash counts.
        String like = data.method_10558("Like");
        String hate = data.method_10558("Hate");
        v.put("likeline", like.isEmpty() ? "What do YOU like? Tell me, I'll remember." : "And you like " + like + ". I remember.");
        v.put("hateline", hate.isEmpty() ? "What do you hate? Tell me. I'll hate it too." : "You hate " + hate + ". So I hate it too.");
        class_2487 wdata = AmadeusWrist.data(p);
        StringBuilder mem = new StringBuilder();
        mem.append("You're ").append(me(p)).append(". ");
        if (!like.isEmpty()) mem.append("You like ").append(like).append(". ");
        if (!hate.isEmpty()) mem.append("You hate ").append(hate).append(". ");
        int takeovers = data.method_10550("Takeovers");
        int smashed = wdata.method_10550("Smashed");
        mem.append("I took the wheel ").append(takeovers).append(takeovers == 1 ? " time" : " times").append(". ");
        mem.append("We smashed ").append(smashed).append(" things as the big guy.");
        v.put("memoryline", mem.toString());
        v.put("cooldownline", cooldowns(p, b));
        // Values from the caller replace the defaults with the same name.
        if (vars != null) v.putAll(vars);
        // Only lower-case letter names match, so "{Me}" or "{hp2}" are never filled.
        Matcher m = Pattern.compile("\\{([a-z]+)\\}").matcher(line);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(v.getOrDefault(m.group(1), m.group(0))));
        m.appendTail(out);
        return out.toString();
    }

    static String fightKey(class_3222 p) {
        return "Leap";
    }

    /** Which equipped moves are ready and which are still cooling down, skipping slots 0 and 5. */
    static String cooldowns(class_3222 p, AmadeusMoves.Body b) {
        long now = p.method_37908().method_8510();
        List<String> ready = new ArrayList<>();
        List<String> cold = new ArrayList<>();
        int[] slots = Amadeus.hulk(p) ? AmadeusMoves.HULK_KEYS : AmadeusMoves.HUMAN_KEYS;
        for (int k : slots) {
            if (k == 5 || k == 0) continue;
            int move = b.equipped[k];
            long left = b.ready[move] - now;
            if (left <= 0) ready.add(AmadeusMoves.MOVES[move].title());
            else cold.add(AmadeusMoves.MOVES[move].title() + " in " + Math.max(1L, left / 20L) + "s");
        }
        if (cold.isEmpty()) return "Everything's ready. No excuses.";
        if (ready.isEmpty()) return "Nothing's ready. " + String.join(", ", cold) + ".";
        return String.join(", ", ready) + " ready. " + String.join(", ", cold) + ".";
    }

    /** Living mobs within 24 blocks that are hostile or targeting the player, nearest first. */
    static List<class_1309> foes(class_3222 p) {
        List<class_1309> out = new ArrayList<>(
                p.method_37908().method_8390(class_1308.class,
                        p.method_5829().method_1014(24.0),
                        e -> e.method_5805() && (e instanceof class_1569 || e.method_5968() == p)));
        out.sort((a, b) -> Double.compare(a.method_5858(p), b.method_5858(p)));
        return out;
    }

    /** Did he ask for silence that has not run out yet. */
    static boolean quiet(class_3222 p) {
        // A stored QuietUntil of 0 or any past tick means not quiet.
        return AmadeusSide.data(p).method_10537("QuietUntil") > p.method_37908().method_8510();
    }

    /** Spoken to if alone on the server, if named, or if it spoke within the last 400 ticks. */
    static boolean addressed(class_3222 p, String cleaned) {
        if (p.field_13995.method_3788() <= 1) return true;
        // The cleaned text has single spaces and no punctuation, so a space or an end of string is
        // enough to mark a whole word.
        if (cleaned.matches(".*(?:^| )(?:hulk|big guy|brawn|inner|buddy|bro)(?: |$).*")) return true;
        // Every reply stamps LastInner, so for 400 ticks after speaking any message counts as
        // addressed.
        return p.method_37908().method_8510() - AmadeusSide.data(p).method_10537("LastInner") < 400;
    }

    record Heard(UUID player, String text, long at) {
    }

    static final List<Heard> QUEUE = new ArrayList<>();
    /** The last line spoken. */
    public static String last;

    // ===== chat ======================================================================================

    /** Prefixes for when the player repeats the previous message. */
    static final String[] AGAIN = {"Again? ", "You said that already. ", "Deja vu. ", "Same words, new answer. ",
            "Broken record, huh? ", "I heard you the first time. "};

    @SubscribeEvent
    public static void chat(ServerChatEvent e) {
        class_3222 p = e.getPlayer();
        String raw = e.getRawText();
        // Commands, blank text and anything over 256 characters are ignored before any work is
        // done.
        if (p == null || raw == null || raw.isBlank() || raw.startsWith("/") || raw.length() > 256) return;
        if (!Amadeus.has(p) || !Amadeus.active(p)) return;
        String cleaned = clean(raw);
        if (cleaned.isEmpty()) return;
        if (!addressed(p, cleaned)) return;
        synchronized (QUEUE) {
            // At most three pending messages per player.
            if (QUEUE.stream().filter(h -> h.player().equals(p.method_5667())).count() >= 3) return;
            // An at of -1 marks a message that has not yet been given its reading delay.
            QUEUE.add(new Heard(p.method_5667(), raw, -1));
        }
    }

    /** New messages get a reading delay by length; due ones are answered. */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        List<Heard> due = new ArrayList<>();
        synchronized (QUEUE) {
            if (QUEUE.isEmpty()) return;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // With no server the pending messages cannot be answered, so they are discarded.
            if (server == null) { QUEUE.clear(); return; }
            long now = server.method_3780();
            List<Heard> stamped = new ArrayList<>();
            for (Iterator<Heard> it = QUEUE.iterator(); it.hasNext(); ) {
                Heard h = it.next();
                if (h.at() < 0) {
                    it.remove();
                    // A new message is only given its reading delay here and is never answered in
                    // the same tick. The reply waits 10 ticks plus one per 6 characters, so a
                    // 60-character message is answered 20 ticks later.
                    stamped.add(new Heard(h.player(), h.text(), now + 10 + h.text().length() / 6));
                    continue;
                }
                if (now >= h.at()) {
                    it.remove();
                    due.add(h);
                }
            }
            // Stamped entries are added after the loop because adding to QUEUE while its iterator
            // is live would throw ConcurrentModificationException.
            QUEUE.addAll(stamped);
            // Replies are made while QUEUE is still locked, so chat() waits until they finish. A
            // player who left or is no longer active is dropped without a reply.
            for (Heard h : due) {
                class_3222 p = server.method_3760().method_14602(h.player());
                if (p != null && Amadeus.has(p) && Amadeus.active(p)) respond(p, h.text());
            }
        }
    }

    /** Say one line for the tag, falling back to UNKNOWN, and note when it last spoke. */
    static void reply(class_3222 p, String event, Map<String, String> vars) {
        String line = line(p, event, vars);
        if (line == null) line = line(p, "UNKNOWN", vars);
        if (line == null) return;
        // The prefix is added after filling, so it is never scanned for placeholders. An empty
        // prefix leaves the line unchanged.
        if (vars != null && vars.get("again") != null) line = vars.get("again") + line;
        // last is shared by all players and holds whichever reply was made most recently.
        last = line;
        AmadeusSide.data(p).method_10544("LastInner", p.method_37908().method_8510());
        AmadeusSide.speak(p, line);
    }

    static String form(class_3222 p, String base) {
        String tag = base + (Amadeus.hulk(p) ? "|hulk" : "|human");
        // The form variant is used only if it has lines loaded; otherwise the plain tag is used.
        return LINES.containsKey(tag) ? tag : base;
    }
    static final Pattern NAME = Pattern.compile("(?:call me|my name is|my name s|i am called|i m called|im called|name me) ([a-z][a-z0-9_]{1,15})");
    static final Pattern LIKE = Pattern.compile("^(?:i (?:really |kinda |also )?(?:like|love|enjoy|adore)) (.{2,40})$");
    static final Pattern HATE = Pattern.compile("^(?:i (?:really |kinda |also )?(?:hate|dislike|cannot stand|can t stand|despise)) (.{2,40})$");
    static final Pattern FAV = Pattern.compile("^my (?:favorite|favourite|fav) ([a-z]{2,15}) is (.{2,40})$");
    static final Pattern HUSH = Pattern.compile("(?:^| )(?:shut up|be quiet|stop talking|quiet down|silence|leave me alone|stop bugging me|zip it|mute)(?: |$)");
    /** Lines that only fit when the player is in human form. */
    static final Pattern HUMAN_ONLY = Pattern.compile("(?i)(?:let me out|turn(?:ing)? green|go green|brawn key|press it|die small|small body|why do i want out|not that you let me|if you let me|you let me|stuck in here|triple that|from in here|in here)");
    /** Lines that only fit when the player is in Hulk form. */
    static final Pattern HULK_ONLY = Pattern.compile("(?i)(?:green suits you|handsome[.] green[.] huge|our fists|these fists|this body|we're huge|we are huge|stay big|out here)");
    static final Pattern DRIVE = Pattern.compile("(?:^| )(?:take control|take over|takeover|take the wheel|you drive|your turn|go wild|you take it|you can drive|drive for me|your body now|do your thing)(?: |$)");
    /** A question or refusal about a command is not a command — "how do you take over" has "take over" in it. */
    static final Pattern NOT_DRIVE = Pattern.compile("(?:^| )(?:how|why|when|what|don t|dont|do not|never|stop|no)(?: |$)");
    /** Questions about the current form, answered from the form itself. */
    static final Pattern FORM_Q = Pattern.compile("(?:^| )(?:am i green|am green|im green|i m green|am i (?:the )?hulk|are we (?:the )?hulk|are we green|am i big|am i huge|am i small|am i human|what am i|what form|which form|am i a hulk|are we big|are we small|are you out)(?: |$)");
    /** Asking it to talk again lifts the quiet. */
    static final Pattern UNHUSH = Pattern.compile("(?:^| )(?:talk to me|you can talk|speak up|say something|unmute|i miss you talking)(?: |$)");

    /** Answer what the player typed. */
    public static void respond(class_3222 p, String raw) {
        load();
        class_2487 data = AmadeusSide.data(p);
        long now = p.method_37908().method_8510();
        String s = clean(raw);
        // {word} for the confused lines — the longest word typed.
        Map<String, String> vars = new HashMap<>();
        String longest = "";
        for (String w : s.split(" ")) if (w.length() > longest.length()) longest = w;
        vars.put("word", longest);
        // This is checked before HUSH and before the quiet check, so asking it to talk always gets
        // through, even while quiet.
        if (UNHUSH.matcher(s).find()) {
            data.method_10544("QuietUntil", 0L);
            reply(p, "UNHUSH", vars);
            return;
        }
        // Asked to be left alone: quiet for 6000 ticks.
        if (HUSH.matcher(s).find()) {
            reply(p, "HUSH", vars);
            data.method_10544("QuietUntil", now + 6000);
            return;
        }
        // While quiet, say nothing unless savage.
        if (quiet(p) && !AmadeusSide.savage(p)) return;
        // A repeat of the previous message gets an "again" prefix.
        String word = data.method_10558("LastHeard");
        // The previous message is read before it is overwritten, so only an exact repeat of the
        // immediately previous cleaned message gets a prefix.
        data.method_10582("LastHeard", s);
        vars.put("again", s.equals(word) ? AGAIN[p.method_6051().method_43048(AGAIN.length)] : "");
        Matcher nm = NAME.matcher(s);
        // "hulk" is refused as a nickname. The first letter is upper-cased, so "call me bob"
        // stores "Bob".
        if (nm.find() && !nm.group(1).equals("hulk")) {
            data.method_10582("Nick", Character.toUpperCase(nm.group(1).charAt(0)) + nm.group(1).substring(1));
            reply(p, "T_SET_NAME", vars);
            return;
        }
        Matcher fav = FAV.matcher(s);
        if (fav.find()) {
            // A favourite of any kind is stored as the like, and the kind in group 1 is not kept.
            data.method_10582("Like", fav.group(2));
            vars.put("it", fav.group(2));
            reply(p, "T_SET_FAV", vars);
            return;
        }
        Matcher like = LIKE.matcher(s);
        // The anchored pattern must match the whole message. "i like you ..." is left to the guess
        // rather than stored.
        if (like.find() && !like.group(1).startsWith("you")) {
            data.method_10582("Like", like.group(1));
            vars.put("it", like.group(1));
            reply(p, "T_SET_LIKE", vars);
            return;
        }
        Matcher hate = HATE.matcher(s);
        if (hate.find() && !hate.group(1).startsWith("you")) {
            data.method_10582("Hate", hate.group(1));
            vars.put("it", hate.group(1));
            reply(p, "T_SET_HATE", vars);
            return;
        }
        // A question about the body is answered from the body.
        if (FORM_Q.matcher(s).find()) {
            reply(p, form(p, "T_FORM"), vars);
            return;
        }
        // Keyed lore topics get their own lines.
        String kb = lore(s);
        if (kb != null) {
            reply(p, kb, vars);
            return;
        }

        // Otherwise the HulkMind guess, ignored below 0.32 confidence.
        String[] g = HulkMind.guess(raw);
        String cat = g == null ? "NONE" : g[0];
        float conf = g == null ? 0 : Float.parseFloat(g[1]);
        if (conf < 0.32F) cat = "NONE";

        // An explicit request to drive overrides the guess.
        if (DRIVE.matcher(s).find() && !NOT_DRIVE.matcher(s).find()) cat = "FREE_TURN";

        var b = AmadeusMoves.body(p);
        switch (cat) {
            // Kind words to a player who is not savage do not return here; the reply comes from
            // the tag mapping below.
            case "CALM", "APOLOGY", "THANKS", "FRIEND", "ENCOURAGE", "BOND", "T_CARE", "SPACE" -> {
                if (AmadeusSide.savage(p)) {   // kind words talk a savage hulk down
                    AmadeusSide.talkedDown(p, 30);
                    reply(p, "CALM", vars);
                    return;
                }
                // Kindness tames at most once every 400 ticks.
                if (now - data.method_10537("KindAt") > 400) {
                    data.method_10544("KindAt", now);
                    AmadeusSide.tame(p, 0.4f);
                }
                // Brawn drops by 6 for a Hulk, never below 0. An insult raises it by 6, never
                // above 100.
                if (Amadeus.hulk(p)) b.brawn = Math.max(0, b.brawn - 6);
            }
            case "INSULT", "T_MAD" -> {
                if (Amadeus.hulk(p) && cat.equals("INSULT")) b.brawn = Math.min(100, b.brawn + 6);
            }
            // When not savage, these fall through to the mapping below and reply with their own
            // tag.
            case "STOP", "MY_TURN" -> {
                if (AmadeusSide.savage(p)) {
                    AmadeusSide.talkedDown(p, 22);
                    reply(p, cat, vars);
                    return;
                }
            }
            case "FREE_TURN" -> {
                // Only as a Hulk that is not savage and not fully tamed does it accept the invitation.
                if (Amadeus.hulk(p) && !AmadeusSide.savage(p) && AmadeusSide.tamed(p) < 100) {
                    // The "|hulk" suffix makes pool() skip the form lookup and use this variant
                    // directly.
                    reply(p, "FREE_TURN|hulk", vars);
                    AmadeusSide.invite(p);
                    return;
                }
                reply(p, form(p, cat), vars);
                return;
            }
            case "TRANSFORM", "REST" -> {
                reply(p, form(p, cat), vars);
                return;
            }
            default -> {
            }
        }

        // Map the guessed label onto a line tag.
        String ev = switch (cat) {
            case "NONE" -> "UNKNOWN";
            case "SPACE" -> "CALM";
            case "T_CARE" -> "T_CARE";
            case "PROMISE", "PROMISES", "HOSTILES_ONLY", "PROTECT_FRIEND", "PROTECT_VILLAGERS", "FRIENDS_SAFE" -> "FRIEND";
            case "FORGET_ENEMIES", "FORGET_FRIENDS", "LEAVE_THEM" -> "T_ACK";
            case "AIM", "FOCUS", "RETARGET", "UNSTUCK" -> "ATTACK";
            case "HOME", "STAY_NEAR", "EXPLORE" -> "T_DOING";
            case "ROAR" -> "T_SING";
            case "T_SET_AGE", "T_SET_PET", "T_SET_NAME", "T_SET_LIKE", "T_SET_HATE", "T_SET_FAV" -> cat;
            default -> cat;
        };
        // A mapped tag with no lines for this player's state falls back to UNKNOWN.
        if (!has(p, ev)) ev = "UNKNOWN";
        reply(p, ev, vars);
    }

    /** The lore tag for a topic named in the cleaned message, or null. */
    static String lore(String s) {
        // The first match wins, so "bruce and ross" gives K_BANNER.
        if (s.matches(".*\\b(?:bruce|banner)\\b.*")) return "K_BANNER";
        if (s.matches(".*\\bkirby\\b.*")) return "K_KIRBY";
        if (s.matches(".*\\b(?:maddy|madison)\\b.*")) return "K_MADDY";
        if (s.matches(".*\\b(?:red hulk|ross|rulk)\\b.*")) return "K_RED";
        if (s.matches(".*\\bexcello\\b.*")) return "K_EXCELLO";
        // There is no closing boundary, so "nanites" matches too.
        if (s.matches(".*\\bnanite.*")) return "K_NANITE";
        // A takeover phrase counts as lore only with a question word. Because lore runs before the
        // DRIVE check, "how do you take over" is answered here.
        if (s.matches(".*\\b(?:take ?over|takeover|take the wheel|lose control|losing control|control lost)\\b.*")
                && s.matches(".*\\b(?:how|why|when|what)\\b.*")) return "K_TAKEOVER";
        if (s.matches(".*\\bbrawn\\b.*") && s.matches(".*\\b(?:what|how|bar|meter|level)\\b.*")) return "K_BRAWN";
        return null;
    }
}
