/*
 * Immutable pair of two classes, compared by value so it can serve as a map key.
 */
package net.drametro.object.mapper.analysis.cache;

/**
 * A source type and a destination type, equal to any other pair of the same two types.
 */
public class TypePair<S, D> {

    private final Class<S> sourceType;
    private final Class<D> destinationType;

    private TypePair(Class<S> sourceType, Class<D> destinationType) {
        this.sourceType = sourceType;
        this.destinationType = destinationType;
    }

    public static <S, D> TypePair<S, D> of(Class<S> sourceType, Class<D> destinationType) {
        return new TypePair<S, D>(sourceType, destinationType);
    }

    public Class<S> getSourceType() {
        return sourceType;
    }

    public Class<D> getDestinationType() {
        return destinationType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TypePair<?, ?> that = (TypePair<?, ?>) o;
        // Both types must be non-null; of does not check them, and equals and hashCode would throw
        // NullPointerException otherwise.
        return sourceType.equals(that.sourceType) && destinationType.equals(that.destinationType);
    }

    @Override
    public int hashCode() {
        // The source hash is weighted by 31, so a pair and its reverse usually hash differently.
        return 31 * sourceType.hashCode() + destinationType.hashCode();
    }

    @Override
    public String toString() {
        return sourceType.getName() + " -> " + destinationType.getName();
    }
}
