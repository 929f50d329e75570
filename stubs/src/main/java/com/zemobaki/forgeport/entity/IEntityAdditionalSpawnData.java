// Stand-in for the forgeport interface of entities that send extra data with their spawn packet.
package com.zemobaki.forgeport.entity;

import net.minecraft.class_2540;

public interface IEntityAdditionalSpawnData {
    void writeSpawnData(class_2540 buffer);

    void readSpawnData(class_2540 buffer);
}
