// Stand-in for Minecraft 1.20.1's class_6025 (intermediary name; something with an owner): only what the mod calls.
package net.minecraft;

import java.util.UUID;

public interface class_6025 {
    UUID method_6139();

    class_1924 method_48926();

    default class_1309 method_35057() {
        UUID id = method_6139();
        return id != null && method_48926() instanceof class_1937 w ? w.method_18470(id) : null;
    }
}
