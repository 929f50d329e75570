// Stand-in for Minecraft 1.20.1's class_1657 (intermediary name; a player: profile, inventory and hands as simple stacks, abilities,
// hunger, experience, chat and action-bar messages to a sink the host prints, attacks, item cooldowns): only what the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    /** Receives every chat (overlay false) or action-bar (overlay true) message sent to a player. */
    @FunctionalInterface
    public interface MessageSink {
        void accept(class_1657 player, class_2561 message, boolean overlay);
    }

    /** Where messages go; the host sets this to print them. */
    public static MessageSink messages = (player, message, overlay) -> {};

    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    protected class_1702 field_7493 = new class_1702();
    private final class_1796 cooldowns = new class_1796();
    public final class_1723 field_7498;
    public class_1703 field_7512;
    public int field_7520;
    public int field_7495;
    public float field_7510;
    public float field_7505, field_7483;
    /** The last messages this player got, newest last. */
    public final List<String> received = new ArrayList<>();
    private int lastAttackedTicks;
    /** The bobber of this player's cast fishing rod, if one is out. */
    public class_1536 field_7513;

    protected class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(PLAYER, world);
        this.profile = profile;
        // Uses the profile's id as it is; the game derives an offline id from the name when the
        // profile has none.
        this.field_6021 = profile.getId();
        this.field_7498 = new class_1723(inventory, world == null || !world.field_9236, this);
        this.field_7512 = field_7498;
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
    }

    /** The player entity type. */
    public static final class_1299<class_1657> PLAYER = new class_1299<>(null, class_1311.field_17715, false, false, false,
            class_4048.method_18384(0.6F, 1.8F), 32, 2, "minecraft:player");

    /** The attributes every player has. */
    public static class_5132.class_5133 method_26956() {
        return class_1309.method_26827().method_26868(class_5134.field_23721, 1.0).method_26868(class_5134.field_23719, 0.1)
                .method_26867(class_5134.field_23723).method_26867(class_5134.field_23726);
    }

    // --- identity and state ---------------------------------------------------------------------

    public GameProfile method_7334() { return profile; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }
    /** The shown name: the name-format event may replace the plain name; kept until refreshDisplayName. */
    private class_2561 displayName;
    @Override public class_2561 method_5476() {
        if (displayName == null) refreshDisplayName();
        return displayName;
    }
    public void refreshDisplayName() {
        var event = new com.zemobaki.forgeport.event.entity.player.PlayerEvent.NameFormat(this, method_5477());
        com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(event);
        displayName = event.getDisplayname();
    }
    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public class_1702 method_7344() { return field_7493; }
    public class_1796 method_7357() { return cooldowns; }
    public boolean method_7337() { return abilities.field_7477; }
    /**
     * Never a spectator here, so flying always ends on landing.
     */
    @Override public boolean method_7325() { return false; }
    public boolean method_7294() { return abilities.field_7476; }
    /**
     * Always false; the game gives true for a creative player with permission level 2 or more.
     */
    public boolean method_7340() { return false; }
    public boolean method_21823() { return method_5715(); }
    public void method_7355() {}

    /** Shown skin parts, one bit per class_1664 (all shown by default). */
    public int skinParts = 0x7F;
    /**
     * All parts start shown here; the game's tracked mask starts at 0.
     */
    public boolean method_7348(class_1664 part) { return (skinParts & part.method_7430()) != 0; }

    /** Forge extension: how far this player reaches entities. */
    public double getEntityReach() { return method_7337() ? 5.0 : 3.0; }
    /**
     * Both reaches are fixed numbers; Forge reads them from attributes, so reach modifiers do
     * nothing here.
     */
    public double getBlockReach() { return method_7337() ? 5.0 : 4.5; }

    @Override protected float method_18394(class_4050 pose, class_4048 dimensions) {
        return pose == class_4050.field_18078 ? 1.27F : pose == class_4050.field_18079 || pose == class_4050.field_18077 ? 0.4F : 1.62F;
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        if (pose == class_4050.field_18078) return class_4048.method_18384(0.6F, 1.5F);
        if (pose == class_4050.field_18079 || pose == class_4050.field_18077) return class_4048.method_18384(0.6F, 0.6F);
        if (pose == class_4050.field_18081) return class_4048.method_18385(0.2F, 0.2F);
        return class_4048.method_18384(0.6F, 1.8F);
    }

    /** Eating fills the hunger bar by the food's worth. */
    @Override
    public class_1799 method_18866(class_1937 level, class_1799 stack) {
        class_4174 food = stack.method_7909().method_19264();
        if (food != null) field_7493.method_7585(food.method_19230(), food.method_19231());
        return super.method_18866(level, stack);
    }

    // --- messages -------------------------------------------------------------------------------

    /** Sends a chat message, or an action-bar message when overlay is true. */
    public void method_7353(class_2561 message, boolean overlay) {
        received.add((overlay ? "[bar] " : "") + message.getString());
        if (received.size() > 64) received.remove(0);
        messages.accept(this, message, overlay);
    }

    public void method_43496(class_2561 message) { method_7353(message, false); }

    /** Tells watchers that the item in the hand broke. */
    public void method_20236(class_1268 hand) {
        method_20235(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    private final java.util.Map<Object, Integer> stats = new java.util.HashMap<>();

    public void method_7259(class_3445<?> stat) { method_7342(stat, 1); }
    public void method_7342(class_3445<?> stat, int amount) { stats.merge(stat, amount, Integer::sum); }
    public void method_7266(class_3445<?> stat) { stats.put(stat, 0); }
    public int stat(class_3445<?> stat) { return stats.getOrDefault(stat, 0); }

    // --- combat ---------------------------------------------------------------------------------

    public float method_7261(float baseTime) {
        float cooldown = (float) (1.0 / method_26825(class_5134.field_23723) * 20.0);
        return Math.max(0.0F, Math.min(1.0F, (lastAttackedTicks + baseTime) / cooldown));
    }

    public void method_7350() { lastAttackedTicks = 0; }

    /** Whether this player may hurt the other (no teams here: always). */
    public boolean method_7256(class_1657 other) { return true; }

    /** Knocks the shield out of use. */
    public void method_7284(boolean sprinting) {
        // Always disables the shield, whatever sprinting is; the game does it only by chance (0.25
        // plus 0.05 per efficiency level, plus 0.75 when sprinting) and puts the 100-tick cooldown
        // on the shield item.
        if (method_6115()) method_6021();
        cooldowns.method_7906(null, 100);
    }

    /** Attacks the target with the attack-damage attribute, scaled by the swing cooldown. */
    public void method_7324(class_1297 target) {
        if (com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(
                new com.zemobaki.forgeport.event.entity.player.AttackEntityEvent(this, target))) return;
        if (!target.method_5732() || target.method_5698(this)) return;
        float damage = (float) method_26825(class_5134.field_23721);
        float charge = method_7261(0.5F);
        // No critical hits, sweeping or enchantment bonuses here; the game adds these.
        damage *= 0.2F + charge * charge * 0.8F;
        method_7350();
        if (damage <= 0.0F) return;
        if (target.method_5643(method_48923().method_48802(this), damage)) {
            if (target instanceof class_1309 l) {
                double r = method_36454() * Math.PI / 180.0;
                // Sprinting adds 0.5 at any charge; the game gives that only above 0.9 charge and
                // adds the knockback enchantment.
                l.method_6005(0.4 + (method_5624() ? 0.5 : 0.0), Math.sin(r), -Math.cos(r));
            }
            method_6114(target);
            method_7322(0.1F);
        }
    }

    public void method_7322(float exhaustion) {
        // Runs on the client too; the game adds exhaustion only on the server.
        if (!abilities.field_7480) field_7493.method_7583(exhaustion);
    }

    // --- experience -----------------------------------------------------------------------------

    public void method_7255(int levels) {
        // Progress is zeroed whenever the level ends at 0; the game also zeroes total experience,
        // and does both only when the level would go below 0.
        field_7520 = Math.max(0, field_7520 + levels);
        if (field_7520 == 0) field_7510 = 0.0F;
    }

    public void method_7255Points(int points) { field_7495 += points; }

    // --- items ----------------------------------------------------------------------------------

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.field_7544.get(0);
            default -> inventory.field_7548.get(slot.method_5927());
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        class_1799 s = stack == null ? class_1799.field_8037 : stack;
        switch (slot) {
            case field_6173 -> inventory.field_7547.set(inventory.field_7545, s);
            case field_6171 -> inventory.field_7544.set(0, s);
            default -> inventory.field_7548.set(slot.method_5927(), s);
        }
    }

    /** Drops a stack as an item entity in front of the player. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        // retainOwnership is ignored and the throw has no random spread; the game records the
        // thrower when it is true and scatters the throw a little.
        if (stack == null || stack.method_7960() || method_37908() == null) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6982(40);
        class_243 look = method_5720().method_1021(0.3);
        item.method_18800(look.field_1352, look.field_1351 + 0.1, look.field_1350);
        method_37908().method_8649(item);
        return item;
    }

    // --- ticking --------------------------------------------------------------------------------

    @Override
    public void method_5773() {
        var side = method_37908().field_9236 ? com.zemobaki.forgeport.event.TickEvent.LogicalSide.CLIENT
                : com.zemobaki.forgeport.event.TickEvent.LogicalSide.SERVER;
        var bus = com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS;
        bus.post(new com.zemobaki.forgeport.event.TickEvent.PlayerTickEvent(com.zemobaki.forgeport.event.TickEvent.Phase.START, this, side));
        super.method_5773();
        lastAttackedTicks++;
        cooldowns.update();
        if (!method_37908().field_9236) field_7493.method_7588(this);
        field_7505 = field_7483;
        bus.post(new com.zemobaki.forgeport.event.TickEvent.PlayerTickEvent(com.zemobaki.forgeport.event.TickEvent.Phase.END, this, side));
    }

    /** Ticks left for a second jump press to toggle flying, and whether jump was held last tick. */
    private int flyTapTicks;
    private boolean jumpWasHeld;

    /**
     * The movement tick, with flight as the game's local player does it: jump pressed twice within 7 ticks by a
     * player who may fly turns flying on or off; while flying, holding jump rises and sneaking sinks by three times
     * the flying speed a tick; flying ends on touching the ground (not for a spectator).
     */
    @Override
    public void method_6007() {
        if (flyTapTicks > 0) flyTapTicks--;
        boolean pressed = field_6282 && !jumpWasHeld;
        jumpWasHeld = field_6282;
        if (abilities.field_7478 && pressed) {
            if (flyTapTicks == 0) flyTapTicks = 7;
            else {
                abilities.field_7479 = !abilities.field_7479;
                flyTapTicks = 0;
                method_7355();
            }
        }
        int up = (field_6282 ? 1 : 0) - (method_5715() ? 1 : 0);
        if (abilities.field_7479 && up != 0) method_18799(method_18798().method_1031(0.0, up * abilities.method_7252() * 3.0F, 0.0));
        super.method_6007();
        if (abilities.field_7479 && method_24828() && !method_7325()) {
            abilities.field_7479 = false;
            method_7355();
        }
    }

    /** Flying: the input moves the player by its flying speed (doubled sprinting). */
    @Override
    protected float offGroundSpeed() {
        if (!abilities.field_7479 || method_5765()) return super.offGroundSpeed();
        return method_5624() ? abilities.method_7252() * 2.0F : abilities.method_7252();
    }

    /** Flying: no gravity; the vertical speed keeps 60% of what it was each tick, and nothing falls. */
    @Override
    public void method_6091(class_243 input) {
        if (!abilities.field_7479 || method_5765()) {
            super.method_6091(input);
            return;
        }
        double vy = method_18798().field_1351;
        super.method_6091(input);
        class_243 v = method_18798();
        method_18800(v.field_1352, vy * 0.6, v.field_1350);
        field_6017 = 0.0F;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (abilities.field_7480 && !source.method_48789(class_8103.field_42242)) return false;
        // No difficulty scaling: the game makes difficulty-scaled damage 0 on peaceful, min(amount
        // / 2 + 1, amount) on easy and 1.5 times on hard, and refuses damage of 0.
        return super.method_5643(source, amount);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        abilities.method_7251(nbt);
        // Only the level and food level are saved here; the game also saves XpP, XpTotal, Score,
        // saturation, exhaustion and the ender chest.
        nbt.method_10569("XpLevel", field_7520);
        nbt.method_10569("foodLevel", field_7493.method_7586());
        // The game's "Inventory" list: main slots 0-35 (the main hand is the selected one), armour 100-103, off hand -106.
        class_2499 items = new class_2499();
        for (int i = 0; i < inventory.field_7547.size(); i++) {
            class_1799 stack = i == inventory.field_7545 && inventory.field_7547.get(i).method_7960() ? method_6047() : inventory.field_7547.get(i);
            if (!stack.method_7960()) items.add(slot(stack, i));
        }
        for (int k = 0; k < ARMOUR.length; k++) if (!method_6118(ARMOUR[k]).method_7960()) items.add(slot(method_6118(ARMOUR[k]), 100 + k));
        if (!method_6079().method_7960()) items.add(slot(method_6079(), -106));
        nbt.method_10566("Inventory", items);
        nbt.method_10569("SelectedItemSlot", inventory.field_7545);
    }

    /** The armour slots in the order of the saved slots 100-103: feet, legs, chest, head. */
    private static final class_1304[] ARMOUR = {class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169};

    private static class_2487 slot(class_1799 stack, int slot) {
        class_2487 tag = stack.method_7953(new class_2487());
        tag.method_10569("Slot", slot);
        return tag;
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        abilities.method_7249(nbt);
        field_7520 = nbt.method_10550("XpLevel");
        if (nbt.method_10545("foodLevel")) field_7493.method_7580(nbt.method_10550("foodLevel"));
        if (nbt.method_10545("SelectedItemSlot")) inventory.field_7545 = nbt.method_10550("SelectedItemSlot");
        for (class_2520 e : nbt.method_10554("Inventory", 10)) {
            class_2487 tag = (class_2487) e;
            int slot = tag.method_10550("Slot");
            class_1799 stack = class_1799.method_7915(tag);
            if (slot == inventory.field_7545) method_5673(class_1304.field_6173, stack); // the main hand is the selected slot
            else if (slot >= 0 && slot < inventory.field_7547.size()) inventory.field_7547.set(slot, stack);
            else if (slot >= 100 && slot < 104) method_5673(ARMOUR[slot - 100], stack);
            else if (slot == -106) method_5673(class_1304.field_6171, stack);
        }
    }
}
