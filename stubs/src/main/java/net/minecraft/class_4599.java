// Stand-in for Minecraft 1.20.1's class_4599 (intermediary name; the client's buffer storage): only
// what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;

public class class_4599 {
    /**
     * Every layer shares one builder here; Minecraft dedicates builders to many.
     */
    private final class_4597.class_4598 entityVertexConsumers =
            class_4597.method_22992(new LinkedHashMap<>(), new class_287(256));
    private final class_4618 outlineVertexConsumers =
            new class_4618(class_4597.method_22991(new class_287(256)));

    public class_4597.class_4598 method_23000() { return entityVertexConsumers; }

    public class_4618 method_23003() { return outlineVertexConsumers; }
}
