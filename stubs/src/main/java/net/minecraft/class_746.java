// Stand-in for Minecraft 1.20.1's class_746 (intermediary name; the local client player): only what the
// mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_744 field_3913 = new class_744(); // movement input
    protected final class_310 client;

    public class_746(class_310 client, class_638 world, GameProfile profile) {
        super(world, profile);
        this.client = client;
    }

    /**
     * The movement keys are read into the input each tick; listeners of MovementInputUpdateEvent may change it;
     * then the player jumps and walks from what is left, as the game's local player does.
     */
    @Override
    public void method_6007() {
        class_315 keys = client.field_1690;
        field_3913.field_3910 = keys.field_1894.method_1434();
        field_3913.field_3904 = keys.field_1903.method_1434();
        field_3913.field_3903 = keys.field_1832.method_1434();
        field_3913.update(field_3913.field_3903, 0.3F);
        com.zemobaki.forgeport.common.MinecraftForge.EVENT_BUS.post(
                new com.zemobaki.forgeport.client.event.MovementInputUpdateEvent(this, field_3913));
        field_6212 = field_3913.field_3907;
        field_6250 = field_3913.field_3905;
        method_6100(field_3913.field_3904);
        super.method_6007();
    }

    /**
     * Whether code other than the game's own physics set this player's velocity during its travel (a mod's steering
     * of a jump, say); the host then sends the travel's outcome to the server, as the game's movement packets do.
     */
    public boolean steered;
    private boolean traveling;

    @Override
    public void method_6091(class_243 input) {
        traveling = true;
        try {
            super.method_6091(input);
        } finally {
            traveling = false;
        }
    }

    @Override
    public void method_18799(class_243 velocity) {
        super.method_18799(velocity);
        noteSetter();
    }

    @Override
    public void method_18800(double x, double y, double z) {
        super.method_18800(x, y, z);
        noteSetter();
    }

    private void noteSetter() {
        if (traveling && !steered) steered = !StackWalker.getInstance().walk(s -> s.skip(2).findFirst())
                .map(f -> f.getClassName().startsWith("net.minecraft.")).orElse(true);
    }
}
