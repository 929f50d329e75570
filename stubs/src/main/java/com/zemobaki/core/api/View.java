// Stand-in for the ZemoBaki Core powers framework's View: the HUD state of the selected power, filled by PowerLogic.view each tick.
package com.zemobaki.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One tick's HUD of a player's selected power: a status line per key slot, the options of each
 * slot's wheel with their cooldowns, the equipped option and the resource bar values. Line states:
 * 0 ready, 1 active/busy, 2 charging, 3 unavailable, 4 locked.
 */
public final class View {
    public record Line(int slot, String name, int cooldown, int total, int state, float progress, String note) {}

    public record Option(int slot, String id, int cooldown, int total, boolean locked, boolean active) {}

    private static final String[] STATES = {"ready", "active", "charging", "unavailable", "locked"};

    private final Power power;
    private final long tick;
    private final Map<Integer, Line> lines = new TreeMap<>();
    private final Map<Integer, List<Option>> options = new TreeMap<>();
    private final Map<Integer, String> equipped = new TreeMap<>();
    private final Map<String, Float> resources = new LinkedHashMap<>();

    /** Whether the player was in the power's form (form wheels replace key wheels and label their rows). */
    private final boolean form;

    /**
     * A view of this power (null for none), for a player in the power's form or not (see {@link Power#wheel}); bars
     * start from the held values, else from their start value.
     */
    public View(Power power, long tick, Map<String, Float> held, boolean form) {
        this.power = power;
        this.form = form;
        this.tick = tick;
        if (power != null) for (ResourceBar bar : power.bars)
            resources.put(bar.id, bar.clamp(held != null && held.containsKey(bar.id) ? held.get(bar.id) : bar.start));
    }

    public void line(int slot, String name, int cooldown, int total, int state, float progress, String note) {
        lines.put(slot, new Line(slot, name, Math.max(0, cooldown), Math.max(0, total), state,
                Math.max(0, Math.min(1, progress)), note == null ? "" : note));
    }

    public void option(int slot, String id, int cooldown, int total, boolean locked, boolean active) {
        List<Option> list = options.computeIfAbsent(slot, s -> new ArrayList<>());
        list.removeIf(o -> o.id().equals(id));
        list.add(new Option(slot, id, Math.max(0, cooldown), Math.max(0, total), locked, active));
    }

    public void equipped(int slot, String id) { equipped.put(slot, id); }

    /** Sets a bar's value, held within 0..max of the power's bar of that id. */
    public void resource(String id, float value) {
        ResourceBar bar = power == null ? null : power.bar(id);
        resources.put(id, bar == null ? value : bar.clamp(value));
    }

    public Power power() { return power; }

    public long tick() { return tick; }

    public Map<Integer, Line> lines() { return Collections.unmodifiableMap(lines); }

    public Map<Integer, List<Option>> options() { return Collections.unmodifiableMap(options); }

    public Map<Integer, String> equipped() { return Collections.unmodifiableMap(equipped); }

    public Map<String, Float> resources() { return Collections.unmodifiableMap(resources); }

    public Line line(int slot) { return lines.get(slot); }

    public String equipped(int slot) { return equipped.get(slot); }

    public float resource(String id) { return resources.getOrDefault(id, 0F); }

    /** Printable lines: one per slot (state, cooldown, progress, note, equipped and options), one per bar. */
    public List<String> text() {
        List<String> out = new ArrayList<>();
        if (power == null) return out;
        java.util.Set<Integer> slots = new java.util.TreeSet<>(lines.keySet());
        slots.addAll(options.keySet());
        slots.addAll(equipped.keySet());
        for (int slot : slots) {
            StringBuilder b = new StringBuilder();
            // A row is labelled by what the slot shows: the form wheel's title while in form, else the key's name.
            String key = form && power.formWheels.containsKey(slot) ? power.formWheels.get(slot).title()
                    : slot >= 0 && slot < power.keys.size() ? power.keys.get(slot).name() : "slot " + slot;
            b.append('[').append(slot).append(' ').append(key).append("] ");
            Line l = lines.get(slot);
            if (l != null) {
                b.append(l.name()).append(" - ").append(l.state() >= 0 && l.state() < STATES.length ? STATES[l.state()] : "state " + l.state());
                if (l.cooldown() > 0 || l.total() > 0) b.append(", cd ").append(l.cooldown()).append('/').append(l.total());
                if (l.progress() > 0) b.append(", ").append(Math.round(l.progress() * 100)).append('%');
                if (!l.note().isEmpty()) b.append(" (").append(l.note()).append(')');
            }
            if (equipped.containsKey(slot)) b.append(" | equipped ").append(equipped.get(slot));
            List<Option> opts = options.get(slot);
            if (opts != null && !opts.isEmpty()) {
                b.append(" | options");
                for (Option o : opts) {
                    b.append(' ').append(o.id());
                    if (o.locked()) b.append("(locked)");
                    if (o.active()) b.append("(active)");
                    if (o.cooldown() > 0) b.append("(cd ").append(o.cooldown()).append('/').append(o.total()).append(')');
                }
            }
            out.add(b.toString());
        }
        for (Map.Entry<String, Float> r : resources.entrySet()) {
            ResourceBar bar = power.bar(r.getKey());
            out.add("[bar " + (bar == null ? r.getKey() : bar.name) + "] " + Math.round(r.getValue())
                    + (bar == null ? "" : "/" + Math.round(bar.max)));
        }
        return out;
    }

    @Override public String toString() { return String.join("\n", text()); }
}
