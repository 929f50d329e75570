// Stand-in for Minecraft 1.20.1's class_2512 (intermediary name; NBT helpers for block states): only what the mod calls.
package net.minecraft;

public final class class_2512 {
    private class_2512() {}

    /** A block state as NBT: its block's id under "Name" (properties are not kept here). */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 tag = new class_2487();
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        tag.method_10582("Name", id == null ? "minecraft:air" : id.toString());
        return tag;
    }

    /** The default state of the named block; air for a missing or unknown name. */
    public static class_2680 method_10681(class_7225<class_2248> blocks, class_2487 tag) {
        class_2960 id = class_2960.method_12829(tag.method_10558("Name"));
        class_2248 block = id == null ? null : blocks.lookup(id);
        // Properties in the tag are ignored, unlike Minecraft, which applies them to the default
        // state.
        return (block != null ? block : class_2246.field_10124).method_9564();
    }
}
