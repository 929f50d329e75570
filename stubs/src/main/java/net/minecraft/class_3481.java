// Stand-in for Minecraft 1.20.1's class_3481 (intermediary name; the game's tags of blocks): only what the mod calls.
// No data packs are read here: a tag is named after its field unless its use shows what it is, and whoever defines entries adds them.
package net.minecraft;

public final class class_3481 {
    private class_3481() {}

    private static final class_5321<class_2378<class_2248>> REGISTRY = class_5321.method_29180(new class_2960("block"));
    private static class_6862<class_2248> of(String id) { return class_6862.method_40092(REGISTRY, new class_2960("minecraft", id)); }

    public static final class_6862<class_2248> field_15462 = of("field_15462");
    public static final class_6862<class_2248> field_15466 = of("field_15466");
    public static final class_6862<class_2248> field_15467 = of("field_15467");
    public static final class_6862<class_2248> field_15468 = of("field_15468");
    public static final class_6862<class_2248> field_15471 = of("field_15471");
    public static final class_6862<class_2248> field_15475 = of("logs");
    public static final class_6862<class_2248> field_15477 = of("field_15477");
    public static final class_6862<class_2248> field_15479 = of("field_15479");
    public static final class_6862<class_2248> field_15480 = of("field_15480");
    public static final class_6862<class_2248> field_15481 = of("field_15481");
    public static final class_6862<class_2248> field_15490 = of("field_15490");
    public static final class_6862<class_2248> field_15491 = of("field_15491");
    public static final class_6862<class_2248> field_15494 = of("field_15494");
    public static final class_6862<class_2248> field_15500 = of("field_15500");
    public static final class_6862<class_2248> field_15501 = of("field_15501");
    public static final class_6862<class_2248> field_15502 = of("field_15502");
    public static final class_6862<class_2248> field_15503 = of("leaves");
    public static final class_6862<class_2248> field_16443 = of("field_16443");
    public static final class_6862<class_2248> field_17619 = of("field_17619");
    public static final class_6862<class_2248> field_20339 = of("field_20339");
    public static final class_6862<class_2248> field_20341 = of("field_20341");
    public static final class_6862<class_2248> field_21952 = of("fire");
    public static final class_6862<class_2248> field_21953 = of("field_21953");
    public static final class_6862<class_2248> field_23799 = of("campfires");
    public static final class_6862<class_2248> field_25147 = of("field_25147");
    public static final class_6862<class_2248> field_25806 = of("field_25806");
    public static final class_6862<class_2248> field_25807 = of("field_25807");
    public static final class_6862<class_2248> field_28621 = of("field_28621");
    public static final class_6862<class_2248> field_28989 = of("field_28989");
    public static final class_6862<class_2248> field_29194 = of("field_29194");
    public static final class_6862<class_2248> field_29822 = of("field_29822");
    public static final class_6862<class_2248> field_29823 = of("field_29823");
    public static final class_6862<class_2248> field_33713 = of("field_33713");
    public static final class_6862<class_2248> field_33714 = of("field_33714");
    public static final class_6862<class_2248> field_33715 = of("field_33715");
    public static final class_6862<class_2248> field_33716 = of("field_33716");
    public static final class_6862<class_2248> field_36265 = of("field_36265");
    public static final class_6862<class_2248> field_40986 = of("field_40986");
    public static final class_6862<class_2248> field_44470 = of("field_44470");
    public static final class_6862<class_2248> field_44471 = of("field_44471");

    // The flat floor's own blocks, the oak log, the campfire and the fires in the tags the game puts them in (the mod reads 25806 as stone to mine, 29822 as soil, 15475 as logs, 23799 as campfires, 21952 as fire, 33713 as mineable with an axe).
    static {
        class_2248.tag(field_25806, class_2246.field_10340);
        class_2248.tag(field_21952, class_2246.field_10036, class_2246.field_22089);
        class_2248.tag(field_29822, class_2246.field_10566, class_2246.field_10219);
        // The game's logs tag also holds every other log, wood and stripped variant; here it holds
        // only this one block.
        class_2248.tag(field_15475, class_2246.field_10431);
        // The game's campfires tag also holds the soul campfire; here it holds just this one.
        class_2248.tag(field_23799, class_2246.field_17350);
        // The mineable tags (33713 axe, 33715 pickaxe, 33716 shovel, 33714 hoe) that the diamond tools of class_1802 dig.
        class_2248.tag(field_33713, class_2246.field_10431);
        class_2248.tag(field_33715, class_2246.field_10340, class_2246.field_10085);
        class_2248.tag(field_33716, class_2246.field_10566, class_2246.field_10219);
    }
}
