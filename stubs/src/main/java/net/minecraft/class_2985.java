// Stand-in for Minecraft 1.20.1's class_2985 (intermediary name; a player's advancement progress: granted criteria per advancement).
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_2985 {
    private final Map<class_161, Set<String>> granted = new HashMap<>();

    /** Grants one criterion; true if it was new. */
    public boolean method_12878(class_161 advancement, String criterion) {
        // Records any criterion name and runs no rewards; the game grants only the advancement's
        // own criteria and rewards completion.
        return granted.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }

    public boolean method_12883(class_161 advancement, String criterion) {
        Set<String> s = granted.get(advancement);
        return s != null && s.remove(criterion);
    }

    public Set<String> criteria(class_161 advancement) { return granted.getOrDefault(advancement, Set.of()); }
    /** The advancements with at least one granted criterion. */
    public Set<class_161> done() {
        Set<class_161> out = new HashSet<>();
        granted.forEach((a, c) -> { if (!c.isEmpty()) out.add(a); });
        return out;
    }
}
