// Stand-in for the forgeport model data: extra per-block data for models (here: named properties).
package com.zemobaki.forgeport.client.model.data;

import java.util.Collections;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Collections.emptyMap());

    private final Map<String, Object> properties;

    private ModelData(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object get(String name) {
        return properties.get(name);
    }
}
