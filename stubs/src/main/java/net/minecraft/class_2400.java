// Stand-in for Minecraft 1.20.1's class_2400 (intermediary name; a particle type without parameters, itself a particle): only what the stand-ins need.
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(String name) { super(name); }

    @Override public class_2400 method_10295() { return this; }
}
