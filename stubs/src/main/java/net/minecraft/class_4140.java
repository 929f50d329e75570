// Stand-in for Minecraft 1.20.1's class_4140 (intermediary name; a kind of brain memory): only what the mod calls.
package net.minecraft;

public class class_4140<U> {
    public static final class_4140<class_1282> field_18451 = new class_4140<>("hurt_by");
    public static final class_4140<class_1309> field_18452 = new class_4140<>("hurt_by_entity");

    private final String name;

    public class_4140(String name) { this.name = name; }

    /**
     * A bare name, without the namespace that the game's registry id adds.
     */
    @Override public String toString() { return name; }
}
