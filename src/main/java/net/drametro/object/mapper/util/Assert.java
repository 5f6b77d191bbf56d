/*
 * Static argument checks that throw IllegalArgumentException; notNull builds its message from the
 * name and hands it to isTrue.
 */
package net.drametro.object.mapper.util;

/**
 * Argument checks that fail with an IllegalArgumentException.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object object, String name) {
        isTrue(object != null, name + " must not be null");
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
