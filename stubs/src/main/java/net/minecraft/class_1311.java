// Stand-in for Minecraft 1.20.1's class_1311 (intermediary name; a spawn group): only what the mod calls.
package net.minecraft;

public enum class_1311 {
    field_6302("monster", false),
    field_6294("creature", true),
    field_6303("ambient", true),
    field_17715("misc", true);

    private final String name;
    private final boolean peaceful;

    class_1311(String name, boolean peaceful) {
        this.name = name;
        this.peaceful = peaceful;
    }

    public String method_6133() { return name; }
    public boolean method_6135() { return peaceful; }
    /**
     * Ambient gives true here; Minecraft's ambient group gives false.
     */
    public boolean method_6136() { return this != field_6302; }
}
