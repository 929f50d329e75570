// Stand-in for Minecraft 1.20.1's class_1856 (intermediary name; a test on item stacks used by recipes): only what the mod calls.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public class class_1856 implements Predicate<class_1799> {
    private final Predicate<class_1799> test;

    protected class_1856(Predicate<class_1799> test) {
        this.test = test;
    }

    /** Any of the items. */
    public static class_1856 method_8091(class_1935... items) {
        List<class_1792> list = new java.util.ArrayList<>();
        for (class_1935 i : items) list.add(i.method_8389());
        // An empty stack never matches, and an empty item list matches nothing; the game's empty
        // ingredient matches exactly an empty stack.
        return new class_1856(s -> !s.method_7960() && list.contains(s.method_7909()));
    }

    public boolean method_8093(class_1799 stack) {
        return stack != null && test.test(stack);
    }

    @Override
    public boolean test(class_1799 stack) {
        return method_8093(stack);
    }
}
