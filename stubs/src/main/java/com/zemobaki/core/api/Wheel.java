// Stand-in for the ZemoBaki Core powers framework's Wheel: the choices one power key can be switched between.
package com.zemobaki.core.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A titled list of entries; picking an entry hands its value to {@link PowerLogic#pick}. */
public final class Wheel {
    /** One choice: its id, shown name, hint line and the value handed to the logic. */
    public record Entry(String id, String name, String hint, String value) {}

    private final String title;
    private final List<Entry> entries;

    private Wheel(String title, List<Entry> entries) {
        this.title = title;
        this.entries = List.copyOf(entries);
    }

    public static Builder builder(String title) { return new Builder(title); }

    public String title() { return title; }

    public List<Entry> entries() { return entries; }

    /** The entry with this id, else the one with this shown name (any case), else the n-th for a number; null if none. */
    public Entry entry(String idOrName) {
        if (idOrName == null) return null;
        for (Entry e : entries) if (e.id().equals(idOrName)) return e;
        for (Entry e : entries) if (e.name().toLowerCase(Locale.ROOT).equals(idOrName.toLowerCase(Locale.ROOT))) return e;
        try {
            int i = Integer.parseInt(idOrName.trim());
            return i >= 0 && i < entries.size() ? entries.get(i) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder(title).append(':');
        for (Entry e : entries) b.append(' ').append(e.id());
        return b.toString();
    }

    public static final class Builder {
        private final String title;
        private final List<Entry> entries = new ArrayList<>();

        private Builder(String title) { this.title = title; }

        public Builder entry(String id, String name, String hint, String value) {
            entries.add(new Entry(id, name, hint, value));
            return this;
        }

        public Wheel build() { return new Wheel(title, entries); }
    }
}
