// Stand-in for the forgeport reflection helper: finds a declared field by name and makes it accessible.
package com.zemobaki.forgeport.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {
    }

    public static <T> Field findField(Class<? super T> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new UnableToFindFieldException(name, type);
    }

    public static final class UnableToFindFieldException extends RuntimeException {
        public UnableToFindFieldException(String name, Class<?> type) {
            super("Field " + name + " not found on " + type.getName());
        }
    }
}
