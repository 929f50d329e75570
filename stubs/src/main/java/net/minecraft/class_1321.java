// Stand-in for Minecraft 1.20.1's class_1321 (intermediary name; a tameable animal: owner, tamed, sitting): only what the mod calls.
package net.minecraft;

import java.util.UUID;

public abstract class class_1321 extends class_1429 implements class_6025 {
    private UUID owner;
    private boolean tamed, sitting, inSittingPose;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    @Override public UUID method_6139() { return owner; }
    public void method_6174(UUID owner) { this.owner = owner; }
    public boolean method_6181() { return tamed; }
    public void method_6173(boolean tamed) { this.tamed = tamed; }
    public boolean method_24345() { return sitting; }
    public void method_24346(boolean sitting) { this.sitting = sitting; }
    public boolean method_6172() { return inSittingPose; }
    public void method_6179(boolean inSittingPose) { this.inSittingPose = inSittingPose; }

    @Override public class_1924 method_48926() { return method_37908(); }

    @Override
    public class_1309 method_35057() {
        UUID id = owner;
        return id == null ? null : method_37908().method_18470(id);
    }

    public boolean method_6171(class_1309 entity) { return entity != null && owner != null && owner.equals(entity.method_5667()); }

    /** Tames the animal for the player. */
    public void method_6170(class_1657 player) {
        // Unlike the game, no tame-animal advancement trigger fires here for a server player.
        method_6173(true);
        method_6174(player.method_5667());
    }

    /** Whether this should attack the candidate for its owner. */
    public boolean method_6178(class_1309 target, class_1309 owner) { return true; }

    @Override
    public boolean method_5722(class_1297 other) {
        if (method_6181()) {
            class_1309 o = method_35057();
            if (other == o) return true;
            if (o != null) return o.method_5722(other);
        }
        return super.method_5722(other);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (owner != null) nbt.method_25927("Owner", owner);
        nbt.method_10556("Sitting", sitting);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928("Owner")) {
            owner = nbt.method_25926("Owner");
            tamed = true;
        }
        // The game also sets the sitting pose from the saved flag; here the pose stays as it was.
        sitting = nbt.method_10577("Sitting");
    }
}
