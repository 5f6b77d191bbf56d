package net.drametro.object.mapper.util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;

public final class Types {

    private Types() {
    }

    public static boolean isArrayOfType(Class<?> type, Class<?>... componentTypes) {
        return type.isArray() && Arrays.asList(componentTypes).contains(type.getComponentType());
    }

    /**
     * Types that only a converter can populate: they are never created and filled property by
     * property, and the analysis does not look into their properties.
     */
    public static boolean isKnownType(Class<?> type) {
        return type.isPrimitive() || ClassUtils.isPrimitiveWrapper(type) || type.isEnum() || type.isArray()
            || String.class.equals(type) || Number.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type)
            || Calendar.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type)
            || Map.class.isAssignableFrom(type);
    }
}
