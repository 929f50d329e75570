// Stand-in for Minecraft 1.20.1's class_4618 (intermediary name; the outline vertex consumer
// provider): only what the mod calls. Vertices go to the wrapped provider with the outline colour.
package net.minecraft;

public class class_4618 implements class_4597 {
    private final class_4597.class_4598 plain;
    private int red = 255, green = 255, blue = 255, alpha = 255;

    public class_4618(class_4597.class_4598 plain) { this.plain = plain; }

    public void method_23286(int red, int green, int blue, int alpha) {
        this.red = red; this.green = green; this.blue = blue; this.alpha = alpha;
    }

    @Override
    public class_4588 getBuffer(class_1921 layer) {
        class_4588 out = plain.getBuffer(layer);
        // The colour is fixed on the builder itself; Minecraft wraps the builder and outlines only
        // outline layers.
        out.method_22901(red, green, blue, alpha);
        return out;
    }

    public int[] color() { return new int[] {red, green, blue, alpha}; }
}
