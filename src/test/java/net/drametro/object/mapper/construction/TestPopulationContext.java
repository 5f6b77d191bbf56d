package net.drametro.object.mapper.construction;

import java.lang.reflect.Type;

import net.drametro.object.mapper.analysis.result.PropertyConfiguration;

/**
 * A context whose source and types a test sets fluently; it has no property configuration.
 */
@SuppressWarnings("unchecked")
public class TestPopulationContext<S, T> implements PopulationContext<S, T> {

    private S source;
    private Class<T> destinationType;
    private Type destinationGenericType;
    private T destination;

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

    @Override
    public T getDestination() {
        return destination;
    }

    @Override
    public void setDestination(T destination) {
        this.destination = destination;
    }

    @Override
    public PropertyConfiguration getSourceConfiguration(Class<?> group) {
        return null;
    }

    @Override
    public PropertyConfiguration getDestinationConfiguration(Class<?> group) {
        return null;
    }
}
