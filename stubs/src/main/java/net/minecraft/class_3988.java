// Stand-in for Minecraft 1.20.1's class_3988 (intermediary name; a merchant mob): only what the mod calls.
package net.minecraft;

public abstract class class_3988 extends class_1296 {
    private final class_4095<class_3988> brain = new class_4095<>();

    protected class_3988(class_1299<? extends class_3988> type, class_1937 world) {
        super(type, world);
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1309> class_4095<T> method_18868() { return (class_4095<T>) (class_4095<?>) brain; }

    @Override
    public void method_5773() {
        super.method_5773();
        brain.tick(method_37908().method_8510());
    }
}
