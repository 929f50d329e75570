// Stand-in for the forgeport ingredient that matches one stack's item and its NBT exactly.
package com.zemobaki.forgeport.common.crafting;

import java.util.Objects;

import net.minecraft.class_1799;
import net.minecraft.class_1856;

public class StrictNBTIngredient extends class_1856 {
    private final class_1799 stack;

    protected StrictNBTIngredient(class_1799 stack) {
        super(other -> other != null && !other.method_7960() && other.method_7909() == stack.method_7909()
                && Objects.equals(other.method_7969(), stack.method_7969()));
        this.stack = stack;
    }

    public static StrictNBTIngredient of(class_1799 stack) {
        return new StrictNBTIngredient(stack.method_7972());
    }

    public class_1799 getStack() {
        return stack.method_7972();
    }
}
