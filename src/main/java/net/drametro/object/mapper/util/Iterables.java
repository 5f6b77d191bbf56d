package net.drametro.object.mapper.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Iterables {

    private Iterables() {
    }

    /**
     * Arrays, primitive ones included, and every Iterable.
     */
    public static boolean isIterable(Class<?> type) {
        return type.isArray() || Iterable.class.isAssignableFrom(type);
    }

    /**
     * Whether the object is an array or a Collection, the sources that the element converters read.
     */
    public static boolean isArrayOrCollection(Object object) {
        return object != null && (object.getClass().isArray() || object instanceof Collection);
    }

    /**
     * The elements of an array or a Collection in their order; primitives come boxed.
     */
    public static List<Object> toList(Object arrayOrCollection) {
        List<Object> toReturn;

        if (arrayOrCollection instanceof Collection) {
            toReturn = new ArrayList<Object>((Collection<?>) arrayOrCollection);
        } else {
            int length = Array.getLength(arrayOrCollection);
            toReturn = new ArrayList<Object>(length);
            for (int i = 0; i < length; i++) {
                toReturn.add(Array.get(arrayOrCollection, i));
            }
        }

        return toReturn;
    }
}
