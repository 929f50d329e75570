// Stand-in for Minecraft 1.20.1's class_310 (intermediary name; the game client): only what the mod
// calls. One client per process, made on first request: its world and player (set by the host when it
// joins), options, open screen, renderers, managers and window. Nothing is drawn.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    /** Whether the system is a Mac (never, here). */
    public static final boolean field_1703 = false;

    public class_638 field_1687; // world
    public class_746 field_1724; // player
    public final class_315 field_1690 = new class_315(); // options
    public class_437 field_1755; // open screen
    public class_239 field_1765; // crosshair target
    public final class_327 field_1772 = new class_327(); // text renderer
    public final class_757 field_1773 = new class_757(); // game renderer
    public final class_329 field_1705 = new class_329(this); // in-game HUD
    private class_1297 cameraEntity;
    private boolean paused;
    private float tickDelta;

    private final class_1041 window = new class_1041(854, 480, 2.0);
    private final class_1144 soundManager = new class_1144();
    private final class_1142 musicTracker = new class_1142();
    private final class_3300 resourceManager = new class_3300();
    private final class_1060 textureManager = new class_1060(resourceManager);
    private final class_1092 bakedModelManager = new class_1092();
    private final class_324 blockColors = new class_324();
    private final class_776 blockRenderManager = new class_776(bakedModelManager);
    private final class_5599 entityModelLoader = new class_5599();
    private final class_918 itemRenderer = new class_918();
    private final class_824 blockEntityRenderDispatcher;
    private final class_898 entityRenderDispatcher;
    private final class_4599 bufferBuilders = new class_4599();
    private final class_276 framebuffer = new class_6367(854, 480, true, field_1703);
    private final class_374 toastManager = new class_374(this);
    private final class_634 networkHandler = new class_634();

    protected class_310() {
        entityRenderDispatcher = new class_898(entityModelLoader, field_1772, itemRenderer);
        entityRenderDispatcher.setCamera(field_1773.method_19418());
        blockEntityRenderDispatcher = new class_824(entityRenderDispatcher, itemRenderer, entityModelLoader, field_1772);
    }

    /** The client. */
    public static synchronized class_310 method_1551() {
        // The instance is made on first request here; in the game it is the client created at
        // startup.
        if (instance == null) instance = new class_310();
        return instance;
    }

    /** The host puts a world and local player in place (or removes them with nulls). */
    public void joinWorld(class_638 world, class_746 player) {
        this.field_1687 = world;
        this.field_1724 = player;
        this.cameraEntity = player;
    }

    /** Whether the "fabulous" graphics mode is on (it is not: nothing is drawn). */
    public static boolean method_29611() { return false; }

    public class_1144 method_1483() { return soundManager; }

    public class_1142 method_1538() { return musicTracker; }

    /** The partial tick of the frame being drawn. */
    public float method_1488() { return tickDelta; }

    public void setTickDelta(float tickDelta) { this.tickDelta = tickDelta; }

    public boolean method_1493() { return paused; }

    public void setPaused(boolean paused) { this.paused = paused; }

    public class_324 method_1505() { return blockColors; }

    /** Opens a screen (null closes the open one). */
    public void method_1507(class_437 screen) {
        // Null just closes the screen here; the game shows the title screen when no world is
        // loaded and the death screen for a dead player.
        if (field_1755 != null && field_1755 != screen) field_1755.removed();
        field_1755 = screen;
        if (screen != null) screen.init(this, window.method_4486(), window.method_4502());
    }

    public class_276 method_1522() { return framebuffer; }

    public class_1060 method_1531() { return textureManager; }

    public class_776 method_1541() { return blockRenderManager; }

    public class_1092 method_1554() { return bakedModelManager; }

    /** Whether the entity is drawn with an outline: when it glows. */
    public boolean method_27022(class_1297 entity) { return entity.method_5851(); }

    /** The entity the camera follows (the player unless set otherwise). */
    public class_1297 method_1560() { return cameraEntity != null ? cameraEntity : field_1724; }

    public void setCameraEntity(class_1297 entity) { this.cameraEntity = entity; }

    public class_898 method_1561() { return entityRenderDispatcher; }

    public class_634 method_1562() { return networkHandler; }

    public class_374 method_1566() { return toastManager; }

    public class_3300 method_1478() { return resourceManager; }

    public class_1041 method_22683() { return window; }

    public class_4599 method_22940() { return bufferBuilders; }

    public class_5599 method_31974() { return entityModelLoader; }

    public class_824 method_31975() { return blockEntityRenderDispatcher; }

    public class_918 itemRenderer() { return itemRenderer; }

    /** One client tick: sounds update; the open screen ticks. */
    public void tick() {
        soundManager.tick();
        if (field_1755 != null) field_1755.tick();
    }
}
