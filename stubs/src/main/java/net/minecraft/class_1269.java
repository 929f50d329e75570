// Stand-in for Minecraft 1.20.1's class_1269 (intermediary name; the result of an interaction): only what the mod calls.
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;

    /** SUCCESS on the client side, CONSUME on the server side. */
    public static class_1269 method_29236(boolean client) {
        return client ? field_5812 : field_21466;
    }

    public boolean method_23665() {
        return this == field_5812 || this == field_21466;
    }
}
