package net.drametro.object.mapper.construction;

import java.lang.reflect.Type;

import net.drametro.object.mapper.analysis.result.PropertyConfiguration;
import net.drametro.object.mapper.analysis.result.PropertyPathElement;

/**
 * The value of one mapped property, inside the context of the object that holds it. Types and
 * configuration come from the two properties.
 */
public class PropertyPopulationContext<S, T> extends RootPopulationContext<S, T> {

    private final PopulationContext<?, ?> parent;
    private final PropertyPathElement destinationProperty;
    private final PropertyPathElement sourceProperty;

    public PropertyPopulationContext(PopulationContext<?, ?> parent, PropertyPathElement destinationProperty,
            PropertyPathElement sourceProperty, S source, Class<T> destinationType) {
        super(source, destinationType);
        this.parent = parent;
        this.destinationProperty = destinationProperty;
        this.sourceProperty = sourceProperty;
    }

    /**
     * The context of the object whose property this is, as a post processor may want its
     * destination.
     */
    public PopulationContext<?, ?> getParent() {
        return parent;
    }

    public PropertyPathElement getDestinationProperty() {
        return destinationProperty;
    }

    public PropertyPathElement getSourceProperty() {
        return sourceProperty;
    }

    @Override
    public Class<?> getSourceType() {
        return sourceProperty.getType();
    }

    @Override
    public Type getDestinationGenericType() {
        return destinationProperty.getGenericType();
    }

    @Override
    public PropertyConfiguration getSourceConfiguration(Class<?> group) {
        return sourceProperty.getConfiguration(group);
    }

    @Override
    public PropertyConfiguration getDestinationConfiguration(Class<?> group) {
        return destinationProperty.getConfiguration(group);
    }
}
