// Stand-in for Minecraft 1.20.1's class_1750 (intermediary name; placing a block from an item): only what the mod calls.
package net.minecraft;

/** The position is the clicked block if it can be replaced, otherwise the cell on the clicked face. */
public class class_1750 extends class_1838 {
    private final class_2338 placeAt;

    public class_1750(class_1838 context) {
        super(context);
        class_2338 clicked = context.method_8037();
        // Reads only the replaceable flag; the game asks the state whether this placement can
        // replace it.
        this.placeAt = context.method_8045().method_8320(clicked).method_45474() ? clicked : clicked.method_10093(context.method_8038());
    }

    @Override
    public class_2338 method_8037() { return placeAt; }
}
