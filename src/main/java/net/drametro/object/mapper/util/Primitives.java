package net.drametro.object.mapper.util;

import org.apache.commons.lang3.ClassUtils;

public final class Primitives {

    private Primitives() {
    }

    /**
     * The wrapper of a primitive type; any other type is returned as it is.
     */
    public static Class<?> wrapperFor(Class<?> type) {
        return ClassUtils.primitiveToWrapper(type);
    }
}
