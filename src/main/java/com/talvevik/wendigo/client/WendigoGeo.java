/*
 * Loads a text geometry resource once into shared static tables: pivot origins per group, joint
 * tuning floats, tail joint pivots, and parts built from quads. Callers ask through of(), which
 * calls load() lazily. load() seeds default origins, streams the resource through read(), and then
 * indexes the parts into BY_PIECE and TAIL_SEGMENTS. read() sends each record to a handler, and
 * quads are built by Part.quad. All tables are written only inside the synchronized load(), and
 * loaded is set last.
 */
package com.talvevik.wendigo.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * The prebaked Wendigo geometry, read once from {@code /assets/talvevik/geometry/wendigo.txt}.
 *
 * <p>The file is plain text, one record per line; blank lines and lines starting with
 * {@code #} are skipped:
 * <ul>
 * <li>{@code origin GROUP X Y Z}: the pivot of a group (body, head, leftArm, rightArm, leftLeg,
 *     rightLeg).</li>
 * <li>{@code joint NAME VALUE}: one of the joint floats below (kneeX, ankleX, elbowX, wristX,
 *     clawY, clawZ, knuckleY, knuckleZ, eyeX, eyeY, eyeZ, jawY, jawZ, mouthY, mouthZ).</li>
 * <li>{@code tail X Y Z}: the next tail joint pivot, base first.</li>
 * <li>{@code part GROUP PIECE [eye]}: starts a part; PIECE is the number WendigoModel asks for
 *     (for the tail group, the joint index). {@code eye} marks a fullbright eye part.</li>
 * <li>{@code q} followed by four corners of {@code X Y Z U V}: one quad of the current part,
 *     counter-clockwise seen from outside; its normal is worked out from the corners.</li>
 * </ul>
 * Missing origins and joints keep the defaults set here, so an empty file still rigs.
 */
public final class WendigoGeo {
    /**
     * Everything here is static, so the class is never instantiated.
     */
    private WendigoGeo() {}

    public static final class_2960 TEXTURE = new class_2960("talvevik", "textures/entity/wendigo.png");
    /**
     * Used both to open the resource and as the prefix of every parse error message.
     */
    static final String PATH = "/assets/talvevik/geometry/wendigo.txt";

    /** One baked part: {@code quads} quads of four corners, 3 floats per corner position, 2 per uv, 3 per quad normal. */
    public static final class Part {
        public final String group;
        public final int piece;
        public final boolean eye;
        /**
         * The three arrays are always sized from this count: 12 position floats, 8 uv floats and 3
         * normal floats per quad.
         */
        public int quads;
        /**
         * The arrays start empty and are regrown on every quad, so their lengths track quads
         * exactly.
         */
        public float[] xyz = new float[0], uv = new float[0], normal = new float[0];

        Part(String group, int piece, boolean eye) {
            this.group = group;
            this.piece = piece;
            this.eye = eye;
        }

        /** The anatomical right limbs are the model's left groups. */
        public boolean right() {
            // True for leftArm and leftLeg; head, body, tail and right groups all give false.
            return group.startsWith("left");
        }

        /**
         * c holds exactly the 20 floats of one q record, four corners of X Y Z U V, so corner k
         * starts at c[k * 5].
         */
        void quad(float[] c) {
            // The new quad's index is taken before the count goes up, so the first quad writes at
            // offset 0.
            int q = quads++;
            xyz = java.util.Arrays.copyOf(xyz, quads * 12);
            uv = java.util.Arrays.copyOf(uv, quads * 8);
            normal = java.util.Arrays.copyOf(normal, quads * 3);
            for (int k = 0; k < 4; k++) {
                // Corner k's X Y Z lands at q * 12 + k * 3; for example, quad 1 corner 2 fills
                // xyz[18..20].
                System.arraycopy(c, k * 5, xyz, q * 12 + k * 3, 3);
                // U and V sit at offsets 3 and 4 of each corner.
                uv[q * 8 + k * 2] = c[k * 5 + 3];
                uv[q * 8 + k * 2 + 1] = c[k * 5 + 4];
            }
            // Normal from the two diagonals, which also works for slightly bent quads.
            float ax = c[10] - c[0], ay = c[11] - c[1], az = c[12] - c[2];
            // a runs from corner 0 to corner 2, and b from corner 1 to corner 3.
            float bx = c[15] - c[5], by = c[16] - c[6], bz = c[17] - c[7];
            // Cross product a x b. Take the corners (0,0,0), (1,0,0), (1,1,0), (0,1,0): a =
            // (1,1,0) and b = (-1,1,0), so n = (0,0,2), which normalises to (0,0,1) and faces the
            // viewer who sees them counter-clockwise.
            float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            // A zero-area quad would divide by about zero and give NaN, so it gets a straight-up
            // normal instead.
            if (len < 1e-6f) { nx = 0; ny = 1; nz = 0; len = 1; }
            normal[q * 3] = nx / len;
            normal[q * 3 + 1] = ny / len;
            normal[q * 3 + 2] = nz / len;
        }
    }

    /**
     * Parts in file order, tail parts included.
     */
    public static final List<Part> PARTS = new ArrayList<>();
    /**
     * Group name to a 3-float pivot; the file's origin records overwrite the defaults that load()
     * puts first.
     */
    public static final Map<String, float[]> ORIGINS = new HashMap<>();
    /**
     * Tail pivots in file order; position i matches parts whose piece is i.
     */
    public static final List<float[]> TAIL_JOINTS = new ArrayList<>();
    /** Parts of each tail joint, in joint order. */
    public static final List<List<Part>> TAIL_SEGMENTS = new ArrayList<>();
    /**
     * Keyed as group#piece, for example head#0; one key can hold several parts, kept in file
     * order.
     */
    static final Map<String, List<Part>> BY_PIECE = new HashMap<>();
    /**
     * Set only after every table is filled.
     */
    static volatile boolean loaded;

    /**
     * Defaults that joint records replace; with no file they stay as written.
     */
    public static float kneeX = 5f, ankleX = 5f, elbowX = 10f, wristX = 10.5f;
    public static float clawY = 8f, clawZ = -5.5f, knuckleY = 11f, knuckleZ = -5f;
    public static float eyeX = 2.2f, eyeY = 40f, eyeZ = -16f, jawY = 37.5f, jawZ = -10f, mouthY = 37.5f, mouthZ = -17f;

    /** Parts of one group and piece; an empty list when the file has none. */
    public static List<Part> of(String group, int piece) {
        load();
        // Returns the stored list itself, not a copy, or an immutable empty list.
        return BY_PIECE.getOrDefault(group + "#" + piece, List.of());
    }

    /** Reads the file once; safe to call from any thread, later calls return at once. */
    public static synchronized void load() {
        // If reading throws, loaded stays false, so the next call runs the whole load again.
        if (loaded) return;
        // Put before reading so that origin records in the file win.
        ORIGINS.put("body", new float[]{0, 17, 0});
        ORIGINS.put("head", new float[]{0, 36, -8});
        ORIGINS.put("leftArm", new float[]{9, 31, -3});
        ORIGINS.put("rightArm", new float[]{-9, 31, -3});
        ORIGINS.put("leftLeg", new float[]{5, 17, 0});
        ORIGINS.put("rightLeg", new float[]{-5, 17, 0});
        try (InputStream in = WendigoGeo.class.getResourceAsStream(PATH)) {
            // A missing resource gives a null stream, so only the defaults load and all part
            // tables stay empty.
            if (in != null) read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            // Stream errors become unchecked; record errors already arrive from read() as
            // IllegalStateException.
            throw new UncheckedIOException(e);
        }
        // Indexing runs after the whole file is read, so a part's group#piece key can appear
        // anywhere in it.
        for (Part p : PARTS) BY_PIECE.computeIfAbsent(p.group + "#" + p.piece, k -> new ArrayList<>()).add(p);
        // One segment per tail record. A joint with no parts gets an empty list, and tail parts
        // whose index has no joint are left out here.
        for (int i = 0; i < TAIL_JOINTS.size(); i++) TAIL_SEGMENTS.add(BY_PIECE.getOrDefault("tail#" + i, List.of()));
        loaded = true;
    }

    static void read(BufferedReader reader) throws IOException {
        // The part that q records append to; each part record replaces it.
        Part part = null;
        String line;
        // Counts every physical line, skipped ones too, so error messages point at the real line
        // in the file.
        int n = 0;
        while ((line = reader.readLine()) != null) {
            n++;
            // Trimming first lets indented comments and whitespace-only lines be skipped as well.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+");
            // Missing words (ArrayIndexOutOfBounds), bad numbers (NumberFormatException) and
            // unknown records are all rewrapped with the path and line number.
            try {
                switch (w[0]) {
                    // Extra words after the three numbers are ignored.
                    case "origin" -> ORIGINS.put(w[1], floats(w, 2, 3));
                    case "joint" -> joint(w[1], Float.parseFloat(w[2]));
                    case "tail" -> TAIL_JOINTS.add(floats(w, 1, 3));
                    case "part" -> {
                        // The eye flag needs the fourth word to be exactly eye; any other fourth
                        // word is ignored. The piece must parse as an int.
                        part = new Part(w[1], Integer.parseInt(w[2]), w.length > 3 && w[3].equals("eye"));
                        PARTS.add(part);
                    }
                    case "q" -> {
                        if (part == null) throw new IllegalStateException("quad before any part");
                        // Needs the 20 numbers w[1] to w[20]; fewer of them fails.
                        part.quad(floats(w, 1, 20));
                    }
                    default -> throw new IllegalStateException("unknown record " + w[0]);
                }
            } catch (RuntimeException e) {
                throw new IllegalStateException(PATH + " line " + n + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Parses count words from w[from] on; a short line throws here, and read() reports it with its
     * line number.
     */
    static float[] floats(String[] w, int from, int count) {
        float[] f = new float[count];
        for (int i = 0; i < count; i++) f[i] = Float.parseFloat(w[from + i]);
        return f;
    }

    static void joint(String name, float v) {
        // Locale.ROOT lowercasing makes names like KneeX and kneex match, and it does not depend
        // on the default locale's case rules.
        switch (name.toLowerCase(Locale.ROOT)) {
            case "kneex" -> kneeX = v;
            case "anklex" -> ankleX = v;
            case "elbowx" -> elbowX = v;
            case "wristx" -> wristX = v;
            case "clawy" -> clawY = v;
            case "clawz" -> clawZ = v;
            case "knuckley" -> knuckleY = v;
            case "knucklez" -> knuckleZ = v;
            case "eyex" -> eyeX = v;
            case "eyey" -> eyeY = v;
            case "eyez" -> eyeZ = v;
            case "jawy" -> jawY = v;
            case "jawz" -> jawZ = v;
            case "mouthy" -> mouthY = v;
            case "mouthz" -> mouthZ = v;
            default -> throw new IllegalStateException("unknown joint " + name);
        }
    }
}
