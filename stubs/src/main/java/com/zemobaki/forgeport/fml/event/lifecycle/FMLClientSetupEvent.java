// Stand-in for the forgeport client setup event, fired on the mod bus by ModLoading.client.
package com.zemobaki.forgeport.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
