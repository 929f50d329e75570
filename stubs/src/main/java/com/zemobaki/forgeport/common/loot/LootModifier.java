// Stand-in for the forgeport loot modifier base: applies doApply when every loot condition holds.
package com.zemobaki.forgeport.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1799;
import net.minecraft.class_47;
import net.minecraft.class_5341;

public abstract class LootModifier implements IGlobalLootModifier {
    /**
     * The conditions of a modifier. Condition objects are kept as they are in the data tree; conditions
     * written as data cannot be built here, so such data is refused.
     */
    public static final Codec<class_5341[]> LOOT_CONDITIONS_CODEC = Codec.of(conditions -> new ArrayList<Object>(List.of(conditions)),
            data -> {
                if (data == null) {
                    return new class_5341[0];
                }
                if (!(data instanceof List<?> list)) {
                    throw new IllegalArgumentException("Loot conditions must be a list: " + data);
                }
                class_5341[] out = new class_5341[list.size()];
                for (int i = 0; i < out.length; i++) {
                    if (!(list.get(i) instanceof class_5341 condition)) {
                        throw new IllegalArgumentException("Unsupported loot condition: " + list.get(i));
                    }
                    out[i] = condition;
                }
                return out;
            });

    protected final class_5341[] conditions;

    protected LootModifier(class_5341[] conditions) {
        this.conditions = conditions == null ? new class_5341[0] : conditions;
    }

    /** Starts a modifier's record codec with its conditions field. */
    public static <T extends LootModifier> RecordCodecBuilder.P1<T, class_5341[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(lm -> lm.conditions));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final ObjectArrayList<class_1799> apply(ObjectArrayList<class_1799> generatedLoot, class_47 context) {
        for (class_5341 condition : conditions) {
            if (condition instanceof Predicate p && !p.test(context)) {
                return generatedLoot;
            }
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<class_1799> doApply(ObjectArrayList<class_1799> generatedLoot, class_47 context);
}
