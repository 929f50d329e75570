// Stand-in for Minecraft 1.20.1's class_2943 (intermediary name; the kinds of tracked entity values): only what the mod calls.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public final class class_2943 {
    private class_2943() {}

    public static final class_2941<Integer> field_13327 = new class_2941<>("int", v -> v);
    public static final class_2941<Long> field_39965 = new class_2941<>("long", v -> v);
    public static final class_2941<Float> field_13320 = new class_2941<>("float", v -> v);
    public static final class_2941<Boolean> field_13323 = new class_2941<>("boolean", v -> v);
    public static final class_2941<String> field_13326 = new class_2941<>("string", v -> v);
    public static final class_2941<Optional<UUID>> field_13313 = new class_2941<>("optional_uuid", v -> v);
    public static final class_2941<class_2487> field_13318 = new class_2941<>("nbt", class_2487::method_10553);
}
