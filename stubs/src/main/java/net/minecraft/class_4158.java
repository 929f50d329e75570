// Stand-in for Minecraft 1.20.1's class_4158 (intermediary name; a kind of point of interest, e.g. a village bell or a bed): only what the stand-ins need.
package net.minecraft;

/**
 * Empty here; the game's type holds block states, a ticket count and a search distance.
 */
public final class class_4158 {
}
