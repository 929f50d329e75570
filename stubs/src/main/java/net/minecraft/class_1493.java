// Stand-in for Minecraft 1.20.1's class_1493 (intermediary name; a wolf: collar colour, anger, begging, taming, sitting (standing up when hurt), breeding with meat): only what the mod calls.
package net.minecraft;

public class class_1493 extends class_1321 implements class_5354 {
    private class_1767 collar = class_1767.field_7964;
    private int angerTime;
    private java.util.UUID angryAt;
    private boolean begging;

    public class_1493(class_1299<? extends class_1493> type, class_1937 world) {
        super(type, world);
    }

    /** A wolf sits when told, bites its target, follows its owner and takes its owner's fights, as in the game. */
    @Override protected void method_5959() {
        // Far fewer goals than the game's wolf: no swimming, pouncing, wandering, begging or
        // hunting of wild prey.
        field_6201.method_6277(2, new class_1386(this));
        field_6201.method_6277(4, new class_1366(this, 1.0, true));
        field_6201.method_6277(6, new class_1350(this, 1.0, 10.0F, 2.0F, false));
        field_6185.method_6277(1, new class_1403(this));
        field_6185.method_6277(2, new class_1406(this));
        field_6185.method_6277(3, new class_1399(this));
    }

    /** The attributes of a wolf. */
    public static class_5132.class_5133 method_26897() {
        return class_1308.method_26828().method_26868(class_5134.field_23719, 0.3).method_26868(class_5134.field_23716, 8.0)
                .method_26868(class_5134.field_23721, 2.0);
    }

    public class_1767 method_6713() { return collar; }
    public void method_6708(class_1767 color) { this.collar = color; }
    public float method_6714() { return begging ? 0.0F : (float) Math.PI / 5; }
    public void method_6712(boolean begging) { this.begging = begging; }

    @Override public int method_29507() { return angerTime; }
    @Override public void method_29514(int ticks) { angerTime = ticks; }
    @Override public java.util.UUID method_29508() { return angryAt; }
    @Override public void method_29513(java.util.UUID uuid) { angryAt = uuid; }
    @Override public void method_29509() { angerTime = 400 + field_5974.method_43048(380); }

    @Override
    public void method_6173(boolean tamed) {
        super.method_6173(tamed);
        method_5996(class_5134.field_23716).method_6192(tamed ? 20.0 : 8.0);
        method_5996(class_5134.field_23721).method_6192(4.0);
    }

    /** A wolf that is hurt stands up. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source)) return false;
        if (!method_37908().field_9236) method_24346(false);
        // Unlike the game, damage from an attacker that is neither a player nor an arrow is not
        // reduced to (amount + 1) / 2 here.
        return super.method_5643(source, amount);
    }

    /** A wolf breeds with meat. */
    @Override
    public boolean method_6481(class_1799 stack) {
        class_1792 item = stack.method_7909();
        return item.method_19263() && item.method_19264().method_19232();
    }

    /** Only two tamed wolves, the other not sitting, both in love, breed. */
    @Override
    public boolean method_6474(class_1429 other) {
        if (other == this || !method_6181() || !(other instanceof class_1493 wolf) || !wolf.method_6181() || wolf.method_6172()) return false;
        return method_6479() && wolf.method_6479();
    }

    /**
     * A tamed wolf: meat heals it while hurt, else the animal's use (love) applies, and when that does nothing its owner
     * makes it sit or stand. A bone fed to a wild wolf is eaten; one time in three the wolf is tamed by the player and sits.
     */
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (method_6181()) {
            if (method_6481(stack) && method_6032() < method_6063()) {
                if (!method_37908().field_9236) {
                    method_6025(stack.method_7909().method_19264().method_19230());
                    if (!player.method_31549().field_7477) stack.method_7934(1);
                }
                return class_1269.field_5812;
            }
            // A dye used on a tamed wolf does not recolour its collar here, unlike the game.
            class_1269 result = super.method_5992(player, hand);
            if ((!result.method_23665() || method_6109()) && method_6171(player)) {
                method_24346(!method_24345());
                field_6282 = false;
                field_6189.method_6340();
                method_5980(null);
                return class_1269.field_5812;
            }
            return result;
        }
        // Unlike the game, an angry wolf still takes a bone, and taming posts no Forge animal-tame
        // event and shows no heart or smoke particles.
        if (!stack.method_31574(class_1802.field_8606)) return super.method_5992(player, hand);
        if (!method_37908().field_9236) {
            stack.method_7934(1);
            if (field_5974.method_43048(3) == 0) {
                method_6170(player);
                method_24346(true);
                method_6033(method_6063());
            }
        }
        return class_1269.method_29236(method_37908().field_9236);
    }

    @Override
    public class_1296 method_5613(class_3218 world, class_1296 mate) { return method_6717(world, mate); }

    /** A pup of this wolf and its mate: a wolf, tamed for this wolf's owner if it has one. */
    public class_1493 method_6717(class_3218 world, class_1296 mate) {
        class_1493 pup = class_1299.field_6055.method_5883(world);
        if (pup != null && method_6139() != null) {
            pup.method_6174(method_6139());
            pup.method_6173(true);
        }
        return pup;
    }
}
