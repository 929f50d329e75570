// Stand-in for Minecraft 1.20.1's class_1144 (intermediary name; the sound manager): only what the mod
// calls. Nothing is heard: it keeps the playing sounds, ticks the updating ones and drops finished ones.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();
    private final List<class_1113> started = new ArrayList<>();

    /** Starts a sound if it may play. */
    public void method_4873(class_1113 sound) {
        if (sound == null || !sound.method_4785()) return;
        playing.add(sound);
        started.add(sound);
        if (started.size() > 256) started.remove(0);
    }

    public void method_4870(class_1113 sound) { playing.remove(sound); }

    public boolean method_4877(class_1113 sound) { return playing.contains(sound); }

    public void stopAll() { playing.clear(); }

    /** One client tick: updating sounds tick; done and one-shot sounds end. */
    public void tick() {
        for (class_1113 s : new ArrayList<>(playing)) {
            if (s instanceof class_1101 moving) {
                if (!moving.method_4793()) moving.method_16896();
                if (moving.method_4793()) playing.remove(s);
            } else if (!(s instanceof class_1102 b && b.repeats())) {
                playing.remove(s);
            }
        }
    }

    public List<class_1113> playing() { return List.copyOf(playing); }

    /** The last sounds started, oldest first. */
    public List<class_1113> started() { return List.copyOf(started); }
}
