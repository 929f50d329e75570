// Stand-in for the forgeport global loot modifier: edits the loot a table generated.
package com.zemobaki.forgeport.common.loot;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.class_1799;
import net.minecraft.class_47;

public interface IGlobalLootModifier {
    ObjectArrayList<class_1799> apply(ObjectArrayList<class_1799> generatedLoot, class_47 context);

    Codec<? extends IGlobalLootModifier> codec();
}
