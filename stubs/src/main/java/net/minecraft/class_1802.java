// Stand-in for Minecraft 1.20.1's class_1802 (intermediary name; the game's items): only what the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The items the mod names: field_8162 is air (the empty item), registered as minecraft:air; the
 * rest are plain items registered under their field names. The meats and fish are food with the game's values
 * (hunger, saturation, meat; raw chicken and rotten flesh may give hunger): beef 8046/8176 (raw/cooked), porkchop 8389/8261,
 * mutton 8748/8347, chicken 8726/8544, raw rabbit 8504, rotten flesh 8511, raw cod 8429, raw salmon 8209.
 * The fishing rod (8378), tropical fish (8846), emerald (8687) and wheat (8861), for fishing and trading, are
 * registered under the game's ids.
 * The four diamond mining tools (field_8377 pickaxe, field_8250 shovel, field_8556 axe, field_8527 hoe) dig the
 * blocks of their mineable tag at the diamond speed.
 */
public final class class_1802 {
    /** A diamond mining tool: speed 8 on the blocks of its mineable tag (1 elsewhere), and their drops (diamond tier). */
    private static class_1792 tool(class_6862<class_2248> mineable) {
        // Unlike the game's diamond tools, this plain item stacks to 64, takes no damage where the
        // game gives 1561 uses, and has no attack damage.
        return new class_1792(new class_1792.class_1793()) {
            @Override public float method_7865(class_1799 stack, class_2680 state) { return state.method_26164(mineable) ? 8.0F : 1.0F; }
            @Override public boolean method_7856(class_2680 state) { return state.method_26164(mineable); }
        };
    }

    public static final class_1792 field_8162 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8046 = new class_1792(new class_1792.class_1793().method_19265(food(3, 0.3F, true).method_19242()));
    public static final class_1792 field_8145 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8176 = new class_1792(new class_1792.class_1793().method_19265(food(8, 0.8F, true).method_19242()));
    public static final class_1792 field_8183 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8187 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8209 = new class_1792(new class_1792.class_1793().method_19265(food(2, 0.1F, false).method_19242()));
    public static final class_1792 field_8229 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8233 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8250 = tool(class_3481.field_33716);
    public static final class_1792 field_8261 = new class_1792(new class_1792.class_1793().method_19265(food(8, 0.8F, true).method_19242()));
    public static final class_1792 field_8279 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8323 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8347 = new class_1792(new class_1792.class_1793().method_19265(food(6, 0.8F, true).method_19242()));
    public static final class_1792 field_8367 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8377 = tool(class_3481.field_33715);
    public static final class_1792 field_8389 = new class_1792(new class_1792.class_1793().method_19265(food(3, 0.3F, true).method_19242()));
    public static final class_1792 field_8397 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8398 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8423 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8429 = new class_1792(new class_1792.class_1793().method_19265(food(2, 0.1F, false).method_19242()));
    public static final class_1792 field_8449 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8463 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8469 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8470 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8497 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8504 = new class_1792(new class_1792.class_1793().method_19265(food(3, 0.3F, true).method_19242()));
    public static final class_1792 field_8511 = new class_1792(new class_1792.class_1793().method_19265(food(4, 0.1F, true).method_19239(new class_1293(class_1294.field_5903, 600, 0), 0.8F).method_19242()));
    public static final class_1792 field_8512 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8527 = tool(class_3481.field_33714);
    public static final class_1792 field_8544 = new class_1792(new class_1792.class_1793().method_19265(food(6, 0.6F, true).method_19242()));
    public static final class_1792 field_8556 = tool(class_3481.field_33713);
    public static final class_1792 field_8574 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8575 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8606 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8620 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8635 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8675 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8680 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8681 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8694 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8695 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8705 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8712 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8725 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8726 = new class_1792(new class_1792.class_1793().method_19265(food(2, 0.3F, true).method_19239(new class_1293(class_1294.field_5903, 600, 0), 0.3F).method_19242()));
    public static final class_1792 field_8741 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8748 = new class_1792(new class_1792.class_1793().method_19265(food(2, 0.3F, true).method_19242()));
    public static final class_1792 field_8766 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8791 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8814 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8884 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_16998 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_17534 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_20391 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_20417 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_22001 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_27063 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_33400 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_33401 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_41304 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8378 = new class_1787(new class_1792.class_1793().method_7895(64));
    public static final class_1792 field_8846 = new class_1792(new class_1792.class_1793().method_19265(food(1, 0.1F, false).method_19242()));
    public static final class_1792 field_8687 = new class_1792(new class_1792.class_1793());
    public static final class_1792 field_8861 = new class_1792(new class_1792.class_1793());

    static {
        register("air", field_8162);
        register("field_8046", field_8046);
        register("field_8145", field_8145);
        register("field_8176", field_8176);
        register("field_8183", field_8183);
        register("field_8187", field_8187);
        register("field_8209", field_8209);
        register("field_8229", field_8229);
        register("field_8233", field_8233);
        register("field_8250", field_8250);
        register("field_8261", field_8261);
        register("field_8279", field_8279);
        register("field_8323", field_8323);
        register("field_8347", field_8347);
        register("field_8367", field_8367);
        register("field_8377", field_8377);
        register("field_8389", field_8389);
        register("field_8397", field_8397);
        register("field_8398", field_8398);
        register("field_8423", field_8423);
        register("field_8429", field_8429);
        register("field_8449", field_8449);
        register("field_8463", field_8463);
        register("field_8469", field_8469);
        register("field_8470", field_8470);
        register("field_8497", field_8497);
        register("field_8504", field_8504);
        register("field_8511", field_8511);
        register("field_8512", field_8512);
        register("field_8527", field_8527);
        register("field_8544", field_8544);
        register("field_8556", field_8556);
        register("field_8574", field_8574);
        register("field_8575", field_8575);
        register("field_8606", field_8606);
        register("field_8620", field_8620);
        register("field_8635", field_8635);
        register("field_8675", field_8675);
        register("field_8680", field_8680);
        register("field_8681", field_8681);
        register("field_8694", field_8694);
        register("field_8695", field_8695);
        register("field_8705", field_8705);
        register("field_8712", field_8712);
        register("field_8725", field_8725);
        register("field_8726", field_8726);
        register("field_8741", field_8741);
        register("field_8748", field_8748);
        register("field_8766", field_8766);
        register("field_8791", field_8791);
        register("field_8814", field_8814);
        register("field_8884", field_8884);
        register("field_16998", field_16998);
        register("field_17534", field_17534);
        register("field_20391", field_20391);
        register("field_20417", field_20417);
        register("field_22001", field_22001);
        register("field_27063", field_27063);
        register("field_33400", field_33400);
        register("field_33401", field_33401);
        register("field_41304", field_41304);
        register("fishing_rod", field_8378);
        register("tropical_fish", field_8846);
        register("emerald", field_8687);
        register("wheat", field_8861);
    }

    private static void register(String name, class_1792 item) {
        class_7923.field_41178.register(new class_2960("minecraft", name), item);
    }

    /** Items in each tag (filled by whoever defines the tag's members). */
    static final Map<class_6862<class_1792>, Set<class_1792>> TAGS = new HashMap<>();

    static boolean isIn(class_1792 item, class_6862<class_1792> tag) {
        // Members come only from tag(); the game fills item tags from data packs. A tag that was
        // never given members holds nothing here.
        Set<class_1792> members = TAGS.get(tag);
        return members != null && members.contains(item);
    }

    public static void tag(class_6862<class_1792> tag, class_1792... items) {
        // Adds to what the tag already holds, and the set folds repeated items into one.
        java.util.Collections.addAll(TAGS.computeIfAbsent(tag, t -> new HashSet<>()), items);
    }

    private static class_4174.class_4175 food(int hunger, float saturation, boolean meat) {
        class_4174.class_4175 b = new class_4174.class_4175().method_19238(hunger).method_19237(saturation);
        return meat ? b.method_19236() : b;
    }

    private class_1802() {}
}
