// Stand-in for Minecraft 1.20.1's class_437 (intermediary name; a screen): only what the mod calls.
// Screens can be opened and closed, sized, drawn into a draw context and fed input; child widgets are
// kept in a list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785; // title
    public int field_22789; // width
    public int field_22790; // height
    protected class_310 field_22787; // client
    protected class_327 field_22793; // text renderer
    private final List<Object> children = new ArrayList<>();
    private int ticks;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 title() { return field_22785; }

    /** Sizes the screen and builds it. */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        method_25426();
    }

    /** Builds the widgets. */
    protected void method_25426() {}

    /** Adds a drawable, clickable child. */
    protected <T> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public List<Object> children() { return List.copyOf(children); }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (Object child : children) if (child instanceof class_474 w) w.render(context, mouseX, mouseY, delta);
    }

    /**
     * Always a flat fill; the game draws a gradient over a world, and otherwise a dirt texture.
     */
    public void method_25420(class_332 context) { context.method_25294(0, 0, field_22789, field_22790, 0xC0101010); }

    /** Whether the game pauses while the screen is open. */
    public boolean method_25421() { return true; }

    /** Closes the screen. */
    public void method_25419() {
        // Acts only when this is the open screen; the game's close always clears the screen.
        if (field_22787 != null && field_22787.field_1755 == this) field_22787.method_1507(null);
    }

    /** Called when the screen goes away. */
    public void removed() {}

    public void tick() { ticks++; }

    public int ticks() { return ticks; }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (Object child : children) {
            if (child instanceof class_474 w && w.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /**
     * Never forwarded to children, unlike the game's screen.
     */
    public boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    public boolean method_25401(double mouseX, double mouseY, double amount) { return false; }

    /** Escape (256) closes the screen. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return false;
    }
}
