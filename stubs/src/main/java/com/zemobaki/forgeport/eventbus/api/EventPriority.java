// Stand-in for the forgeport listener priorities; listeners run from HIGHEST to LOWEST.
package com.zemobaki.forgeport.eventbus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
