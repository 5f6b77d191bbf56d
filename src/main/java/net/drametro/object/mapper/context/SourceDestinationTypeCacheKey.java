package net.drametro.object.mapper.context;

/**
 * Keys a destination made in a run by its type and the very source object it was made from, so a
 * source met again, as in a cycle, finds it whatever the source's equals says.
 */
public class SourceDestinationTypeCacheKey {

    private final Class<?> destinationType;
    private final Object source;

    public SourceDestinationTypeCacheKey(Class<?> destinationType, Object source) {
        this.destinationType = destinationType;
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SourceDestinationTypeCacheKey that = (SourceDestinationTypeCacheKey) o;
        return source == that.source && destinationType.equals(that.destinationType);
    }

    @Override
    public int hashCode() {
        return 31 * destinationType.hashCode() + System.identityHashCode(source);
    }

    @Override
    public String toString() {
        return destinationType.getName() + " from " + source;
    }
}
