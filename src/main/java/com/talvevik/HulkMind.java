/*
 * Classifies a line of chat into one of a bundled model's labels and reports the top two with
 * their probabilities. ready() loads the gzip resource once into static arrays. classify()
 * normalizes the text, hashes word, character, pair and first-word features into buckets, and
 * takes a dot product with byte weights. It then applies per-label bias and scale and a softmax.
 * read() tries the whole text first and falls back to its clauses when confidence is low; joined()
 * warms the model on a background thread.
 */
package com.talvevik;

import com.mojang.logging.LogUtils;
import com.zemobaki.forgeport.event.entity.player.PlayerEvent;
import com.zemobaki.forgeport.eventbus.api.SubscribeEvent;
import com.zemobaki.forgeport.fml.common.Mod;

import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import net.minecraft.class_3222;

/** Reads free text with a small local model. */
@Mod.EventBusSubscriber(modid = "talvevik")
public final class HulkMind {
    /**
     * Each pair is a raw emote and the word that replaces it, applied in array order on lowercased
     * text, so ">:(" becomes " mad " before ":(" can match its tail.
     */
    private static final String[][] EMOTES = {
        {"<3", " love "},{">:(", " mad "},{">:[", " mad "},{":'(", " sad "},{":(", " sad "},
        {":-(", " sad "},{":[", " sad "},{"):", " sad "},{":)", " smile "},{":-)", " smile "},
        {"(:", " smile "},{":d", " haha "},{"xd", " haha "},{"=)", " smile "},{"^^", " smile "},
        {"^_^", " smile "},{":p", " haha "},{";)", " smile "},{":o", " wow "},{"o_o", " wow "},
        {"-_-", " mad "},{"t_t", " sad "},{";(", " sad "}};

    /**
     * These statics are written only by ready(), and only after the whole resource has been read,
     * so weights stays null after any failed load.
     */
    private static int buckets;
    private static String[] labels;
    private static float[] bias;
    private static float[] scale;
    /**
     * Laid out bucket by bucket: the byte for bucket b and label l sits at b * labels.length + l.
     */
    private static byte[] weights;
    /**
     * Set before the first load attempt, so a missing or corrupt resource is never retried; later
     * calls only report whether weights was loaded.
     */
    private static boolean tried;

    private HulkMind() {}

    record Guess(String label, float confidence, String second, float secondConfidence) {
        boolean topic() {
            return label.startsWith("T_");
        }

        boolean none() {
            return label.equals("NONE");
        }
    }

    /**
     * Synchronized so the login thread and a classify() call cannot load twice; a caller arriving
     * during the background load waits until it finishes.
     */
    private static synchronized boolean ready() {
        if (tried) {
            return weights != null;
        }
        tried = true;
        try (InputStream input = HulkMind.class.getResourceAsStream("/com/talvevik/hulk_mind.bin")) {
            if (input == null) {
                return false;
            }
            DataInputStream data = new DataInputStream(new GZIPInputStream(input, 64 * 1024));
            byte[] magic = new byte[4];
            data.readFully(magic);
            if (!"HMND".equals(new String(magic, StandardCharsets.US_ASCII)) || data.readInt() != 1) {
                return false;
            }
            int bucketCount = data.readInt();
            int labelCount = data.readInt();
            String[] loadedLabels = new String[labelCount];
            float[] loadedBias = new float[labelCount];
            float[] loadedScale = new float[labelCount];
            for (int i = 0; i < labelCount; i++) {
                // Each label is a length-prefixed UTF-8 name followed by that label's bias and
                // scale floats.
                byte[] name = new byte[data.readUnsignedShort()];
                data.readFully(name);
                loadedLabels[i] = new String(name, StandardCharsets.UTF_8);
                loadedBias[i] = data.readFloat();
                loadedScale[i] = data.readFloat();
            }
            // readFully throws on a short file, which lands in the catch and leaves the statics
            // unset.
            byte[] loadedWeights = new byte[bucketCount * labelCount];
            data.readFully(loadedWeights);
            buckets = bucketCount;
            labels = loadedLabels;
            bias = loadedBias;
            scale = loadedScale;
            weights = loadedWeights;
            return true;
        } catch (Exception error) {
            LogUtils.getLogger().warn("Hulk could not load his conversation model", error);
            return false;
        }
    }

    /**
     * Example: "Hi :)!!" becomes " hi  smile !! " after emotes, then "hi smile" once
     * non-alphanumerics collapse and the text is trimmed. The last step caps letter runs at two,
     * so "nooooo" becomes "noo".
     */
    static String normalize(String text) {
        String clean = " " + text.toLowerCase(Locale.ROOT) + " ";
        for (String[] emote : EMOTES) {
            clean = clean.replace(emote[0], emote[1]);
        }
        // NFD splits an accented letter into base plus combining mark, so dropping \p{Mn} turns
        // "é" into "e" before the a-z filter.
        return Normalizer.normalize(clean, Normalizer.Form.NFD)
            .replaceAll("\\p{Mn}", "")
            .replace("'", "").replace("’", "")
            .replaceAll("[^a-z0-9]+", " ")
            .trim()
            .replaceAll("([a-z])\\1{2,}", "$1$1");
    }

    /**
     * Folds in each UTF-8 byte with xor then multiply, then reads the signed result as unsigned
     * before the modulo. A hash of -1 counts as 4294967295, so the index always lies in
     * 0..buckets-1. Needs ready() to have set buckets.
     */
    private static int bucket(String text) {
        int hash = 0x811C9DC5;
        for (byte value : text.getBytes(StandardCharsets.UTF_8)) {
            hash ^= value & 0xFF;
            hash *= 0x01000193;
        }
        return (int) (Integer.toUnsignedLong(hash) % buckets);
    }

    static Guess classify(String text) {
        if (text == null || text.length() > 512 || !ready()) {
            return null;
        }
        String clean = normalize(text);
        if (clean.isEmpty()) {
            return null;
        }
        String[] words = clean.split(" ");
        Map<Integer, Integer> counts = new HashMap<>();
        // Each word adds a whole-word feature plus its 3- to 5-character slices of "<word>"; for
        // "hi" these are "<hi", "hi>" and "<hi>". The one-letter prefixes keep the four feature
        // kinds from sharing a key.
        for (String word : words) {
            counts.merge(bucket("w" + word), 1, Integer::sum);
            String padded = "<" + word + ">";
            for (int size = 3; size <= 5; size++) {
                for (int at = 0; at + size <= padded.length(); at++) {
                    counts.merge(bucket("c" + padded.substring(at, at + size)), 1, Integer::sum);
                }
            }
        }
        for (int i = 0; i + 1 < words.length; i++) {
            counts.merge(bucket("b" + words[i] + "_" + words[i + 1]), 1, Integer::sum);
        }
        counts.merge(bucket("f" + words[0]), 1, Integer::sum);

        // Dividing counts by their Euclidean length gives every message a vector of length one;
        // two features counted once each get 1/sqrt(2) apiece.
        double length = 0.0D;
        for (int count : counts.values()) {
            length += (double) count * count;
        }
        length = Math.sqrt(length);
        float[] score = new float[labels.length];
        for (Map.Entry<Integer, Integer> feature : counts.entrySet()) {
            float value = (float) (feature.getValue() / length);
            int offset = feature.getKey() * labels.length;
            for (int clazz = 0; clazz < labels.length; clazz++) {
                score[clazz] += weights[offset + clazz] * value;
            }
        }
        float top = Float.NEGATIVE_INFINITY;
        for (int clazz = 0; clazz < labels.length; clazz++) {
            score[clazz] = bias[clazz] + score[clazz] * scale[clazz];
            top = Math.max(top, score[clazz]);
        }
        // Subtracting the top score keeps every exp term in (0, 1], so nothing overflows; dividing
        // by total then gives probabilities.
        double total = 0.0D;
        for (int clazz = 0; clazz < score.length; clazz++) {
            score[clazz] = (float) Math.exp(score[clazz] - top);
            total += score[clazz];
        }
        // Ties keep the lower index. best2 stays -1 only with a single label and is then reported
        // as NONE with confidence 0.
        int best = 0, best2 = -1;
        for (int clazz = 1; clazz < score.length; clazz++) {
            if (score[clazz] > score[best]) best = clazz;
        }
        for (int clazz = 0; clazz < score.length; clazz++) {
            if (clazz != best && (best2 < 0 || score[clazz] > score[best2])) best2 = clazz;
        }
        return new Guess(labels[best], (float) (score[best] / total),
            best2 < 0 ? "NONE" : labels[best2], best2 < 0 ? 0.0F : (float) (score[best2] / total));
    }

    /**
     * A whole-text guess that is not NONE and reaches 0.60 is returned at once. Otherwise each
     * clause is classified, and a clause replaces the winner only when its score() beats the
     * winner's by more than 0.10.
     */
    static Guess read(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        Guess winner = classify(text);
        if (winner != null && !winner.none() && winner.confidence() >= 0.60F) {
            return winner;
        }
        List<String> clauses = new ArrayList<>();
        String clean = HulkLanguage.clean(text);
        if (!clean.isEmpty()) clauses.add(clean);
        // Splits on runs of sentence punctuation, or on a comma with an optional "and", "but",
        // "also" or "then"; text with no split point adds no clauses.
        String[] split = text.split("[.!?;]+|,\\s*(?:and |but |also |then )?");
        if (split.length > 1) {
            for (String clause : split) {
                if (!clause.isBlank()) clauses.add(clause.trim());
            }
        }
        for (String clause : clauses) {
            Guess guess = classify(clause);
            // Example: whole text gives NONE at 0.80, scored 0.40; a clause with a real label at
            // 0.55 beats 0.50 and wins.
            if (guess != null && (winner == null || score(guess) > score(winner) + 0.10F)) {
                winner = guess;
            }
        }
        return winner;
    }

    private static float score(Guess guess) {
        return guess.none() ? guess.confidence() * 0.5F : guess.confidence();
    }

    /** Returns {label, confidence} or null. */
    public static String[] guess(String text) {
        Guess result = read(text);
        return result == null ? null : new String[] {result.label(), String.valueOf(result.confidence())};
    }

    /** Starts loading the model on a background thread when a player with the power logs in. */
    @SubscribeEvent
    public static void joined(PlayerEvent.PlayerLoggedInEvent event) {
        // Does nothing once a load has been attempted, or for entities that are not a class_3222
        // with the power.
        if (tried || !(event.getEntity() instanceof class_3222 player) || !HulkLife.hasPower(player)) {
            return;
        }
        // Daemon so it never keeps the process alive, at lowest priority; ready() catches its own
        // failures.
        Thread loader = new Thread(HulkMind::ready, "hulk-mind-load");
        loader.setDaemon(true);
        loader.setPriority(Thread.MIN_PRIORITY);
        loader.start();
    }
}
