// Stand-in for Minecraft 1.20.1's class_8080 (intermediary name; a living entity's limb swing: how far and how fast its legs move): only what the mod calls.
package net.minecraft;

public class class_8080 {
    private float prevSpeed, speed, pos;

    public void method_48567(float speed) { this.speed = speed; }

    /** Eases the swing speed toward the target and advances the swing. */
    public void method_48568(float target, float multiplier) {
        prevSpeed = speed;
        speed += (target - speed) * multiplier;
        pos += speed;
    }

    public float method_48566() { return speed; }
    public float method_48570(float tickDelta) { return prevSpeed + (speed - prevSpeed) * tickDelta; }
    public float method_48569() { return pos; }
    public float method_48572(float tickDelta) { return pos - speed * (1.0F - tickDelta); }
}
