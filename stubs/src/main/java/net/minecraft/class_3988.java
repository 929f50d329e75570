// Stand-in for Minecraft 1.20.1's class_3988 (intermediary name; a merchant mob): only what the mod calls, and its offers and
// the trade a player makes for one (the game's merchant screen taking the result).
package net.minecraft;

import com.zemobaki.forgeport.common.MinecraftForge;
import com.zemobaki.forgeport.event.entity.player.TradeWithVillagerEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class class_3988 extends class_1296 {
    private final class_4095<class_3988> brain = new class_4095<>();

    /** One offer: what the player pays, what it gets, and how many times it can be used before it runs out. */
    public static final class Offer {
        final class_1799 price, result;
        final int maxUses;
        int uses;

        public Offer(class_1799 price, class_1799 result, int maxUses) {
            this.price = price;
            this.result = result;
            this.maxUses = maxUses;
        }

        @Override
        public String toString() {
            return price.method_7947() + " " + price.method_7909() + " -> " + result.method_7947() + " " + result.method_7909() + " (" + uses + "/" + maxUses + ")";
        }
    }

    /** What this merchant offers. */
    protected final List<Offer> offers = new ArrayList<>();

    /**
     * The player takes the result of an offer, as from the game's merchant screen: the price is paid from the player's
     * main hand, the result goes to its inventory (or drops), the offer is used once and TradeWithVillagerEvent is
     * posted. Returns what happened.
     */
    public String trade(class_1657 player, int index) {
        if (!method_5805() || method_6109()) return "refused: no trades with a baby or the dead";
        if (index < 0 || index >= offers.size()) return "refused: no offer " + index + " (" + offers.size() + " offers)";
        Offer offer = offers.get(index);
        if (offer.uses >= offer.maxUses) return "refused: offer " + index + " is used up";
        // Pays from the main hand only; the game's merchant screen takes up to two price items
        // from its own input slots.
        class_1799 hand = player.method_6047();
        if (hand.method_7909() != offer.price.method_7909() || hand.method_7947() < offer.price.method_7947())
            return "refused: offer " + index + " wants " + offer.price.method_7947() + " " + offer.price.method_7909() + " in hand";
        hand.method_7934(offer.price.method_7947());
        class_1799 got = offer.result.method_7972();
        if (!player.method_31548().method_7394(got)) player.method_7328(got, false);
        // Only the use count changes; the game's trade also grants experience.
        offer.uses++;
        MinecraftForge.EVENT_BUS.post(new TradeWithVillagerEvent(player, this));
        return "traded " + offer;
    }

    protected class_3988(class_1299<? extends class_3988> type, class_1937 world) {
        super(type, world);
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1309> class_4095<T> method_18868() { return (class_4095<T>) (class_4095<?>) brain; }

    @Override
    public void method_5773() {
        super.method_5773();
        // This only expires memories; the game's brain also runs its sensors and tasks.
        brain.tick(method_37908().method_8510());
    }
}
