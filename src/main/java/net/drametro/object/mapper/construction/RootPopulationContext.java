package net.drametro.object.mapper.construction;

import java.lang.reflect.Type;

import net.drametro.object.mapper.analysis.result.PropertyConfiguration;

/**
 * A value mapped on its own, such as the object handed to the mapper or an element of a
 * collection. It has no property, so no property configuration.
 */
public class RootPopulationContext<S, T> implements PopulationContext<S, T> {

    private final S source;
    private final Class<T> destinationType;
    private T destination;

    public RootPopulationContext(S source, Class<T> destinationType) {
        this.source = source;
        this.destinationType = destinationType;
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
        return destinationType;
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
