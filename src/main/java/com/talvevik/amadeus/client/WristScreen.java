/*
 * Holds the latest WristOpen data from the server together with the local selection state (tab,
 * row, file, scroll) and the clock stamps for opening, file readout and data receipt. receive
 * either opens a new screen or swaps fresh data into the open one. Mouse and keyboard input is
 * resolved through WristHolo hit ids or map cells and becomes either a change to WristHolo's view
 * fields or a WristCmd sent to the server. The file list and the preview dummies are cached
 * statically and shared by every instance.
 */
package com.talvevik.amadeus.client;

import com.talvevik.ClientMoveClock;
import com.talvevik.amadeus.AmadeusNet;
import com.talvevik.amadeus.AmadeusSounds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

/**
 * wrist computer screen: tabbed lists, files and the map hologram, with the drawing
 * and hit testing done by WristHolo.
 */
public final class WristScreen extends class_437 {

    /**
     * Indices match the tab field and the number keys 1 to 5; index 3 is the map, which all of the
     * globe handling checks for.
     */
    static final String[] TABS = { "TARGETS", "FILES", "SYSTEMS", "MAP", "MIND" };
    static final String[] DRONE = { "AUTO", "GUARD", "ATTACK", "LOOT" };
    static final String[] KIRBY = { "FOLLOW", "STAY", "HUNT" };

    /** cached preview entities, keyed by entity type id; null marks a type that failed. */
    static final Map<String, class_1309> DUMMIES = new HashMap<>();

    static {
        // Runs once, when the class is first loaded, before any screen is built.
        WristHolo.init();
    }

    AmadeusNet.WristOpen data;
    /**
     * lastTab is stored when the screen closes, so a reopened screen starts on the tab that was
     * last shown.
     */
    int tab = lastTab;
    int row;
    int file;
    int scroll;
    long opened;
    long fileAt;
    long received;
    /**
     * Stays -1 until this screen sends a satellite launch; satX and satZ then hold the target.
     */
    long satAt = -1;
    double satX, satZ;

    /** parsed on first use from texts/amadeus_files.txt. */
    static List<String[]> files;

    WristScreen(AmadeusNet.WristOpen data) {
        super(class_2561.method_43470("Wristcomp"));
        this.data = data;
        long now = ClientMoveClock.local();
        // all timers start at open.
        this.fileAt = now;
        this.received = now;
        this.opened = now;
    }

    /** opens the screen, or refreshes the data of an already open one. */
    static void receive(AmadeusNet.WristOpen open) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof WristScreen screen) {
            screen.data = open;
            // Restamping here restarts the countdown that the launch check subtracts from the new
            // satLeft.
            screen.received = ClientMoveClock.local();
        } else {
            mc.method_1507(new WristScreen(open));
        }
    }

    /**
     * A line starting with '#' begins an entry, split at the first '|' into title and subtitle,
     * for example "#LOG|first" gives "LOG" and "first", with an empty subtitle when there is no
     * bar. '===' ends the entry and other lines add to its body. Anything before the first header
     * is discarded. On a read error the entries parsed so far are kept and cached, and the file is
     * not read again.
     */
    static List<String[]> files() {
        if (files != null) return files;
        files = new ArrayList<>();
        try (InputStream in = class_310.method_1551().method_1478()
                .open(new class_2960("talvevik", "texts/amadeus_files.txt"));
             BufferedReader r = new BufferedReader(new InputStreamReader(
                     in, StandardCharsets.UTF_8))) {
            String title = null;
            String sub = null;
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("#")) {
                    String[] head = line.substring(1).split("\\|", 2);
                    title = head[0];
                    sub = head.length > 1 ? head[1] : "";
                    body.setLength(0);
                } else if (line.equals("===")) {
                    if (title != null) files.add(new String[] { title, sub, body.toString() });
                    title = null;
                } else {
                    body.append(line).append('\n');
                }
            }
            if (title != null) files.add(new String[] { title, sub, body.toString() });
        } catch (Exception ignored) {}
        return files;
    }

    /**
     * Drops the namespace up to the first colon and turns underscores into spaces, so
     * "minecraft:cave_spider" becomes "cave spider".
     */
    static String pretty(String id) {
        String s = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        return s.replace('_', ' ');
    }

    /** cached dummy for a living entity type id, recreated only on world change. */
    class_1309 dummy(String id) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        // The player type is never instantiated; the local player itself stands in.
        if (id.equals("minecraft:player")) return mc.field_1724;
        class_1309 e = DUMMIES.get(id);
        if (e != null && e.method_37908() == mc.field_1687) return e;
        // A cached null has no world to compare against, so a failed type stays failed even after
        // a world change.
        if (DUMMIES.containsKey(id) && e == null) return null; // already failed here
        e = null;
        try {
            e = class_1299.method_5898(id).map(t -> t.method_5883(mc.field_1687))
                    .filter(class_1309.class::isInstance)
                    .map(class_1309.class::cast).orElse(null);
        } catch (Throwable ignored) {}
        // The whole cache is dropped once it passes 64 entries, before the new one is stored.
        if (DUMMIES.size() > 64) DUMMIES.clear();
        DUMMIES.put(id, e);
        return e;
    }

    /** tab restored when the screen is opened again. */
    static int lastTab;

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25419() {
        lastTab = tab;
        // closing sends a stop command to the server.
        AmadeusNet.command(new AmadeusNet.WristCmd(0, 0, 0, 0));
        super.method_25419();
    }

    /**
     * Pitch tells actions apart: higher for selections and commands, 0.7 for a launch sent and 0.5
     * for one refused.
     */
    static void beep(float pitch) {
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(AmadeusSounds.INTERFACE.get(), pitch, 0.25f));
    }

    // no background is drawn.
    @Override
    public void method_25420(class_332 g) {}

    @Override
    public void method_25394(class_332 g, int mx, int my, float partial) {
        // track the hovered map cell while the map tab is shown, clear it otherwise.
        if (tab == 3 && WristHolo.tableO != null) {
            int[] cell = WristHolo.mapHit(mx, my, field_22789, field_22790);
            WristHolo.hoverX = cell == null ? -1 : cell[0];
            WristHolo.hoverZ = cell == null ? -1 : cell[1];
        } else {
            WristHolo.hoverX = -1;
            WristHolo.hoverZ = -1;
        }
    }

    // drag state for the globe.
    double downX, downY;
    boolean pressing;
    boolean dragging;

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // A press on the map tab that lands on no button starts a possible drag; the middle button
        // resets the globe view instead.
        if (tab == 3 && WristHolo.tableO != null
                && WristHolo.hit(mx, my, field_22789, field_22790) < 0) {
            if (btn == 2) { WristHolo.resetView(); beep(1.2f); return true; }
            pressing = true;
            dragging = false;
            downX = mx;
            downY = my;
            return true;
        }
        if (btn != 0) return super.method_25402(mx, my, btn);
        int id = WristHolo.hit(mx, my, field_22789, field_22790);
        // Hit ids come in bands of a hundred: tabs, rows, files, command kinds 1 and 2, and 600 or
        // 601 for kind 4 with argument 0 or 1. For example, id 203 selects row 3.
        if (id >= 100 && id < 200) { tab = id - 100; scroll = 0; beep(1.3f); return true; }
        if (id >= 200 && id < 300) { row = id - 200; beep(1.6f); return true; }
        // select a file and restart its readout.
        if (id >= 300 && id < 400) {
            file = id - 300; fileAt = ClientMoveClock.local(); scroll = 0; beep(1.5f); return true;
        }
        if (id >= 400 && id < 500) {
            AmadeusNet.command(new AmadeusNet.WristCmd(1, id - 400, 0, 0));
            beep(1.8f); return true;
        }
        if (id >= 500 && id < 600) {
            AmadeusNet.command(new AmadeusNet.WristCmd(2, id - 500, 0, 0));
            beep(1.8f); return true;
        }
        if (id == 600 || id == 601) {
            AmadeusNet.command(new AmadeusNet.WristCmd(4, id - 600, 0, 0));
            beep(1.4f); return true;
        }
        return super.method_25402(mx, my, btn);
    }

    @Override
    public boolean method_25403(double mx, double my, int btn, double dx, double dy) {
        if (tab == 3 && pressing) {
            // Movement under 4 pixels leaves the globe still, so the release is still treated as a
            // click.
            if (!dragging && Math.hypot(mx - downX, my - downY) > 4) dragging = true;
            if (dragging) {
                // turn the globe with the cursor.
                WristHolo.spin = class_3532.method_15393(WristHolo.spin + (float) dx * 0.9f);
                WristHolo.tilt = class_3532.method_15393(WristHolo.tilt - (float) dy * 0.7f);
            }
            return true;
        }
        return super.method_25403(mx, my, btn, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int btn) {
        // Only a press that started on the globe is finished here.
        if (!pressing) return super.method_25406(mx, my, btn);
        pressing = false;
        if (dragging || btn != 0) { dragging = false; return true; }
        // a click on the globe: fix the cell now, hover may not have fired before
        // the pointer came to rest.
        if (tab == 3 && WristHolo.tableO != null) {
            int[] cell = WristHolo.mapHit(mx, my, field_22789, field_22790);
            if (cell != null) { WristHolo.hoverX = cell[0]; WristHolo.hoverZ = cell[1]; }
        }

        // map: launch the satellite at the hovered world block once it is ready.
        if (tab == 3 && WristHolo.hoverX >= 0) {
            // Cell 48 is the map centre, each cell spans STEP blocks, and 0.5 moves to the block
            // centre; with mapX 100, STEP 4 and hoverX 50 this gives 108.5.
            double wx = WristHolo.mapX + (WristHolo.hoverX - 48) * WristHolo.STEP + 0.5;
            double wz = WristHolo.mapZ + (WristHolo.hoverZ - 48) * WristHolo.STEP + 0.5;
            // The cooldown counts down locally from the value received: with satLeft 40 and 50
            // elapsed, 40 - 50 = -10 allows the launch.
            float remaining = ClientMoveClock.local() - received;
            if (!data.satLocked() && data.satLeft() - remaining <= 0) {
                AmadeusNet.command(new AmadeusNet.WristCmd(3, 0, wx, wz));
                satAt = ClientMoveClock.local(); satX = wx; satZ = wz;
                beep(0.7f);
            } else {
                beep(0.5f);
            }
            return true;
        }
        // A release on the globe is consumed even when no cell is under it.
        return true;
    }

    @Override
    public boolean method_25401(double mx, double my, double delta) {
        // the wheel scrolls the lists, or zooms the map one step.
        if (tab == 0) scroll -= (int) Math.signum(delta);
        if (tab == 1) scroll -= (int) Math.signum(delta);
        if (tab == 3) {
            WristHolo.zoom(delta > 0 ? -1 : 1);
            beep(delta > 0 ? 1.5f : 1.2f);
        }
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // GLFW key codes 49 to 53 are the keys 1 to 5 and select tabs 0 to 4; 265 and 264 are up
        // and down.
        if (key >= 49 && key <= 53) { tab = key - 49; scroll = 0; beep(1.3f); return true; }
        if (key == 265 || key == 264) { // up / down: step the list
            int d = key == 265 ? -1 : 1;
            if (tab == 0) row += d;
            if (tab == 1) {
                // The file index is clamped to the list, so with 3 files, down from index 2 stays
                // at 2, and an empty list holds it at 0; row on the targets tab is not clamped.
                file = class_3532.method_15340(file + d, 0, Math.max(0, files().size() - 1));
                fileAt = ClientMoveClock.local();
                scroll = 0;
            }
            beep(1.6f); return true;
        }
        return super.method_25404(key, scan, mods);
    }

}
