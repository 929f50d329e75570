// Stand-in for Minecraft 1.20.1's class_1792 (intermediary name; an item type): only what the mod calls.
package net.minecraft;

import com.zemobaki.forgeport.client.extensions.common.IClientItemExtensions;
import java.util.List;
import java.util.function.Consumer;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final int maxDamage;
    private final class_1814 rarity;
    private final class_4174 food;
    private final boolean fireproof;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
        this.rarity = settings.rarity;
        this.food = settings.food;
        this.fireproof = settings.fireproof;
    }

    @Override
    public class_1792 method_8389() { return this; }

    public int method_7882() { return maxCount; }

    public int method_7841() { return maxDamage; }

    public boolean method_7846() { return maxDamage > 0; }

    public boolean method_19263() { return food != null; }

    public class_4174 method_19264() { return food; }

    public boolean method_24358() { return fireproof; }

    public class_1814 method_7862(class_1799 stack) {
        // Always the rarity from the settings; the game raises it for an enchanted stack, turning
        // common and uncommon into rare and rare into epic.
        return rarity;
    }

    public class_1799 method_7854() { return new class_1799(this); }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item.unknown" : "item." + id.method_12836() + "." + id.method_12832();
    }

    public class_2561 method_7864(class_1799 stack) { return class_2561.method_43471(method_7876()); }

    public class_2561 method_7848() { return class_2561.method_43471(method_7876()); }

    // --- what an item does (overridden by the mod's items) ----------------------------------

    /** Right click in the air. */
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Unlike the game, this starts eating even when the player cannot eat. The game first
        // checks hunger, or whether the food is always edible, and otherwise fails.
        if (method_19263()) {
            player.method_6019(hand);
            return class_1271.method_22428(player.method_5998(hand));
        }
        return class_1271.method_22430(player.method_5998(hand));
    }

    /** Right click on a block. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** Right click on an entity. */
    public class_1269 method_7847(class_1799 stack, class_1657 player, class_1309 target, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** Done using (eating, drinking...). */
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 user) {
        return method_19263() ? user.method_18866(level, stack) : stack;
    }

    /** One tick of being used, with the ticks remaining. */
    public void method_7852(class_1937 level, class_1309 user, class_1799 stack, int remaining) {
    }

    public int method_7881(class_1799 stack) {
        return method_19263() ? (food.method_19241() ? 16 : 32) : 0;
    }

    public class_1839 method_7853(class_1799 stack) {
        return method_19263() ? class_1839.field_8950 : class_1839.field_8952;
    }

    public void method_7851(class_1799 stack, class_1937 level, List<class_2561> tooltip, class_1836 context) {
    }

    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
    }

    public boolean method_7886(class_1799 stack) {
        return stack.method_7942();
    }

    public boolean method_7870(class_1799 stack) {
        return method_7882() == 1 && method_7846();
    }

    public boolean method_7878(class_1799 stack, class_1799 ingredient) {
        return false;
    }

    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return false;
    }

    public float method_7865(class_1799 stack, class_2680 state) {
        return 1.0F;
    }

    public boolean method_7856(class_2680 state) {
        return false;
    }

    // --- Forge extension ------------------------------------------------------------------------

    public class_4174 getFoodProperties(class_1799 stack, class_1309 entity) {
        return food;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        // Gives the whole id, or the class name when there is none; the game's item gives only the
        // id's path.
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** Builder of item settings. */
    public static class class_1793 {
        int maxCount = 64;
        int maxDamage = 0;
        class_1814 rarity = class_1814.field_8906;
        class_4174 food;
        boolean fireproof;

        /**
         * Unlike the game, this accepts a stack size on a damageable item; the game throws when
         * damage is already set.
         */
        public class_1793 method_7889(int count) { maxCount = count; return this; }

        public class_1793 method_7895(int damage) { maxDamage = damage; maxCount = 1; return this; }

        public class_1793 method_7898(int damage) { return maxDamage == 0 ? method_7895(damage) : this; }

        public class_1793 method_7894(class_1814 rarity) { this.rarity = rarity; return this; }

        public class_1793 method_19265(class_4174 food) { this.food = food; return this; }

        public class_1793 method_24359() { fireproof = true; return this; }
    }
}
