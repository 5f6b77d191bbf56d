package net.drametro.object.mapper.util;

/**
 * The library's logger, named after the class that uses it and backed by java.util.logging.
 */
public final class Logger {

    private final java.util.logging.Logger delegate;

    private Logger(Class<?> type) {
        this.delegate = java.util.logging.Logger.getLogger(type.getName());
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type);
    }
}
