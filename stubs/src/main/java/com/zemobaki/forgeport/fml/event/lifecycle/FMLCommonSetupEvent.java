// Stand-in for the forgeport common setup event, fired on the mod bus after registration.
package com.zemobaki.forgeport.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
