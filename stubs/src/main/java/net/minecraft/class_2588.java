// Stand-in for Minecraft 1.20.1's class_2588 (intermediary name; a translatable text piece): only what the mod calls.
// Its text comes from the language files on the class path (assets/<namespace>/lang/en_us.json), as the game's
// language does; a key no file has stands for its text (with its arguments).
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class class_2588 implements class_7417 {
    private static Map<String, String> language;
    /**
     * Only %s, %N$s and %% are recognised; other conversions such as %d stay as text here, where
     * Minecraft rejects the whole format and shows it raw.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String key;
    private final Object[] args;

    public class_2588(String key, Object... args) { this.key = key; this.args = args; }

    public String method_11022() { return key; }

    @Override public String string() {
        String format = language().get(key);
        if (format == null) {
            if (args.length == 0) return key;
            // Minecraft shows a missing key alone; the arguments appended here do not appear
            // there.
            StringBuilder b = new StringBuilder(key);
            for (Object a : args) b.append(' ').append(text(a));
            return b.toString();
        }
        // %s takes the next argument, %N$s the Nth, %% is a percent sign.
        Matcher m = ARG.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String piece;
            if (m.group().equals("%%")) piece = "%";
            else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An out-of-range index yields an empty piece here; Minecraft treats it as a
                // format error and shows the raw format string.
                piece = i >= 0 && i < args.length ? text(args[i]) : "";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(piece));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String text(Object a) { return a instanceof class_2561 t ? t.getString() : String.valueOf(a); }

    /** Every assets/NAMESPACE/lang/en_us.json on the class path, read once; later files do not replace earlier keys. */
    static synchronized Map<String, String> language() {
        if (language != null) return language;
        Map<String, String> map = new HashMap<>();
        try {
            Enumeration<URL> roots = class_2588.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                List<URL> files = new ArrayList<>();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection jar = (JarURLConnection) root.openConnection();
                    for (var e : jar.getJarFile().stream().toList())
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                            files.add(new URL("jar:" + jar.getJarFileURL() + "!/" + e.getName()));
                } else {
                    try (Stream<Path> spaces = Files.list(Path.of(root.toURI()))) {
                        for (Path f : spaces.map(p -> p.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList())
                            files.add(f.toUri().toURL());
                    }
                }
                for (URL f : files) {
                    try (InputStream in = f.openStream()) {
                        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                                .entrySet().forEach(e -> map.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable file leaves the keys read so far.
        }
        language = map;
        return map;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2588 t && t.key.equals(key) && java.util.Arrays.equals(t.args, args); }
    @Override public int hashCode() { return key.hashCode(); }
}
