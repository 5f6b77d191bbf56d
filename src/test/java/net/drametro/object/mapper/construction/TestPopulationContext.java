/*
 * A population context for converter tests: each setter stores a value in this class's own field
 * and returns this so calls chain, and the overridden getters read those fields back.
 */
package net.drametro.object.mapper.construction;

import java.lang.reflect.Type;

/**
 * A root context whose source and types a test sets fluently.
 */
@SuppressWarnings("unchecked")
public class TestPopulationContext<S, T> extends RootPopulationContext<S, T> {

    private S source;
    private Class<T> destinationType;
    private Type destinationGenericType;

    public TestPopulationContext() {
        // The parent gets nulls; the source and destination types come from the overrides below
        // instead.
        super(null, null);
    }

    public TestPopulationContext<S, T> setSource(S source) {
        this.source = source;
        return this;
    }

    public TestPopulationContext<S, T> setDestinationType(Class<? extends T> destinationType) {
        this.destinationType = (Class<T>) destinationType;
        return this;
    }

    public TestPopulationContext<S, T> setDestinationGenericType(Type destinationGenericType) {
        this.destinationGenericType = destinationGenericType;
        return this;
    }

    @Override
    public S getSource() {
        return source;
    }

    @Override
    public Class<?> getSourceType() {
        // Derived from the source, so it is null until a source is set.
        return source == null ? null : source.getClass();
    }

    @Override
    public Class<T> getDestinationType() {
        return destinationType;
    }

    @Override
    public Type getDestinationGenericType() {
        return destinationGenericType;
    }
}
