/*
 * Runs one status through the host and checks that all eight powers are registered and that the
 * player has the default health.
 */
package com.talvevik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** P4 and X1: the Fabric entrypoints construct the mod and its eight powers are registered. */
class StartTest {
    @Test
    void entrypointsLoadTheModAndItsPowers() {
        String out = Play.run("status");
        assertTrue(out.contains("[host] powers registered: 8"), out);
        assertTrue(out.contains("health 20.0/20.0"), out);
    }
}
