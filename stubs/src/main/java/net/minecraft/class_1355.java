// Stand-in for Minecraft 1.20.1's class_1355 (intermediary name; a mob's goal selector: prioritised goals that start, run and stop by the controls they claim).
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class class_1355 {
    /** A goal with its priority and whether it runs. */
    public static final class Entry {
        final int priority;
        final class_1352 goal;
        boolean running;

        Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }

        public class_1352 goal() { return goal; }
        public int priority() { return priority; }
        public boolean running() { return running; }
    }

    private final List<Entry> goals = new ArrayList<>();
    private final Map<class_1352.class_4134, Entry> claimed = new EnumMap<>(class_1352.class_4134.class);

    public void method_6277(int priority, class_1352 goal) { goals.add(new Entry(priority, goal)); }

    public void method_6280(class_1352 goal) {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.goal == goal) {
                if (e.running) stop(e);
                goals.remove(e);
            }
        }
    }

    public List<Entry> entries() { return goals; }

    private void stop(Entry e) {
        e.running = false;
        e.goal.method_6270();
        claimed.values().removeIf(x -> x == e);
    }

    /** Stops goals that should not go on, starts the best goals whose controls are free, and ticks the running ones. */
    public void method_6275() {
        for (Entry e : goals) if (e.running && !e.goal.method_6266()) stop(e);
        List<Entry> sorted = new ArrayList<>(goals);
        // The game walks goals in insertion order and lets a lower-numbered goal take a control
        // later in the same tick; sorting here starts the winner first, so a goal that would be
        // replaced at once never starts.
        sorted.sort((a, b) -> Integer.compare(a.priority, b.priority));
        for (Entry e : sorted) {
            if (e.running) continue;
            boolean free = true;
            for (class_1352.class_4134 c : e.goal.method_6271()) {
                Entry holder = claimed.get(c);
                if (holder != null && (holder.priority <= e.priority || !holder.goal.method_6267())) { free = false; break; }
            }
            if (!free || !e.goal.method_6264()) continue;
            for (class_1352.class_4134 c : e.goal.method_6271()) {
                Entry holder = claimed.get(c);
                if (holder != null && holder.running) stop(holder);
                claimed.put(c, e);
            }
            e.running = true;
            e.goal.method_6269();
        }
        for (Entry e : goals) if (e.running) e.goal.method_6268();
    }
}
