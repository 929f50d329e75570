// Stand-in for Minecraft 1.20.1's class_1439 (intermediary name; an iron golem: anger, player-made or not): only what the mod calls.
package net.minecraft;

import java.util.UUID;

public class class_1439 extends class_1427 implements class_5354 {
    private int angerTime;
    private UUID angryAt;
    private boolean playerCreated;

    public class_1439(class_1299<? extends class_1439> type, class_1937 world) {
        super(type, world);
    }

    /** The attributes of an iron golem. */
    public static class_5132.class_5133 method_26899() {
        return class_1308.method_26828().method_26868(class_5134.field_23716, 100.0).method_26868(class_5134.field_23719, 0.25)
                .method_26868(class_5134.field_23718, 1.0).method_26868(class_5134.field_23721, 15.0);
    }

    public boolean method_6496() { return playerCreated; }
    public void method_6499(boolean playerCreated) { this.playerCreated = playerCreated; }

    @Override public int method_29507() { return angerTime; }
    @Override public void method_29514(int ticks) { angerTime = ticks; }
    @Override public UUID method_29508() { return angryAt; }
    @Override public void method_29513(UUID uuid) { angryAt = uuid; }
    @Override public void method_29509() { angerTime = 400 + field_5974.method_43048(380); }

    @Override
    public void method_5773() {
        super.method_5773();
        if (angerTime > 0 && --angerTime == 0) angryAt = null;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Unlike the game, PlayerCreated is not saved, and nothing here reads these keys back.
        nbt.method_10569("AngerTime", angerTime);
        if (angryAt != null) nbt.method_25927("AngryAt", angryAt);
    }
}
