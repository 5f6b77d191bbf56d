package net.drametro.object.mapper.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * A new instance through the public no-argument constructor or, failing that, the value of a
     * public static field of the type's own class, whatever its name. A private constructor is
     * never opened.
     */
    public static <T> T createOrRetrieve(Class<T> type) {
        try {
            for (Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterTypes().length == 0) {
                    return type.cast(constructor.newInstance());
                }
            }

            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && type.equals(field.getType())) {
                    return type.cast(field.get(null));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create or retrieve an instance of " + type, e);
        }

        throw new IllegalStateException("Neither a public no-argument constructor nor a public static instance found on " + type);
    }

    /**
     * A new instance through the no-argument constructor, a non-public one included, as a
     * destination is created.
     */
    public static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create an instance of " + type, e);
        }
    }
}
