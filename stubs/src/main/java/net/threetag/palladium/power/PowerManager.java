// Stand-in for the Palladium mod's PowerManager (another mod; the host stands in for it and counts it loaded only
// when started with it): every living entity has a power handler holding the powers given to it, its superpowers
// (SuperpowerUtil), each with its abilities (the powers the host gives come with none).
package net.threetag.palladium.power;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.threetag.palladium.power.ability.AbilityInstance;

public final class PowerManager {
    /** Each entity's holders by power id, kept while the power is given. */
    private static final Map<class_1309, Map<class_2960, IPowerHolder>> HOLDERS = new WeakHashMap<>();

    /** The entity's handler: its holders follow the superpowers given to it. */
    public static Optional<IPowerHandler> getPowerHandler(class_1309 entity) {
        if (entity == null) return Optional.empty();
        return Optional.of(() -> {
            Map<class_2960, IPowerHolder> held = HOLDERS.computeIfAbsent(entity, e -> new LinkedHashMap<>());
            held.keySet().retainAll(SuperpowerUtil.getSuperpowerIds(entity));
            // New holders start with no abilities, unlike Palladium, where a held power carries
            // the abilities its power defines.
            for (class_2960 id : SuperpowerUtil.getSuperpowerIds(entity)) held.computeIfAbsent(id, i -> new Holder());
            return Collections.unmodifiableMap(new LinkedHashMap<>(held));
        });
    }

    /** A held power: its abilities by name. */
    private static final class Holder implements IPowerHolder {
        private final Map<String, AbilityInstance> abilities = new LinkedHashMap<>();

        @Override public Map<String, AbilityInstance> getAbilities() { return abilities; }
    }

    private PowerManager() {}
}
