// Stand-in for Minecraft 1.20.1's class_1839 (intermediary name; how an item is used over time): only what the mod calls.
package net.minecraft;

public enum class_1839 {
    field_8952, // none
    field_8950, // eat
    field_8946, // drink
    field_8949, // block
    field_8953, // bow
    field_8951, // spear
    field_8947, // crossbow
    field_8948, // spyglass
    field_27079, // toot horn
    field_42717  // brush
}
