// Stand-in for Minecraft 1.20.1's class_474 (intermediary name; a book page-turn button): only what the
// mod calls. A 23x13 button at a position that runs its action when clicked while visible and active.
package net.minecraft;

import java.util.function.Consumer;

public class class_474 {
    public boolean field_22764 = true; // visible
    public boolean field_22763 = true; // active
    private int x, y;
    private final int width = 23, height = 13;
    private final boolean forward;
    private final Consumer<class_474> onPress;
    private final boolean playSound;
    private int presses;

    public class_474(int x, int y, boolean forward, Consumer<class_474> onPress, boolean playSound) {
        this.x = x;
        this.y = y;
        this.forward = forward;
        this.onPress = onPress;
        this.playSound = playSound;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x() { return x; }
    public int y() { return y; }
    public boolean forward() { return forward; }
    public int presses() { return presses; }

    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        // A plain white box; Minecraft draws the arrow from the book texture.
        if (field_22764) context.method_25294(x, y, x + width, y + height, 0xFFFFFFFF);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!field_22764 || !field_22763 || button != 0) return false;
        if (mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        // No sound plays here even with playSound set; Minecraft plays the page-turn sound.
        presses++;
        onPress.accept(this);
        return true;
    }
}
