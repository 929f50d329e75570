// Stand-in for Minecraft 1.20.1's class_8110 (intermediary name; a damage type: message id and hunger cost): only what the mod calls.
package net.minecraft;

/**
 * The game's scaling, effects and death message type are missing here.
 */
public class class_8110 {
    private final String msgId;
    private final float exhaustion;

    public class_8110(String msgId, float exhaustion) {
        this.msgId = msgId;
        this.exhaustion = exhaustion;
    }

    public String comp_1242() { return msgId; }
    public float comp_1245() { return exhaustion; }
    @Override public String toString() { return "DamageType[" + msgId + "]"; }
}
