package net.drametro.object.mapper.construction;

import java.lang.reflect.Type;

import net.drametro.object.mapper.analysis.result.PropertyConfiguration;

/**
 * One value to populate: the source, the destination type, and the destination once a converter
 * or the population of its properties has made it. A post processor may replace it.
 */
public interface PopulationContext<S, T> {

    S getSource();

    /**
     * The declared type of the source, which a destination type mapping looks up first.
     */
    Class<?> getSourceType();

    Class<T> getDestinationType();

    /**
     * The destination type with its type arguments, where they are known.
     */
    Type getDestinationGenericType();

    T getDestination();

    void setDestination(T destination);

    PropertyConfiguration getSourceConfiguration(Class<?> group);

    PropertyConfiguration getDestinationConfiguration(Class<?> group);
}
