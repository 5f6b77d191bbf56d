package net.drametro.object.mapper.analysis.result;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.drametro.object.mapper.annotations.group.GroupBehaviour;
import net.drametro.object.mapper.annotations.group.PropertyGroup;
import net.drametro.object.mapper.context.All;

/**
 * One property of a class: its name, its type as seen from the class analysed, its configuration,
 * and the reading and writing of its value.
 */
public abstract class PropertyPathElement {

    private final String name;
    private final Class<?> type;
    private final Type genericType;
    private final List<Class<?>> configuredGroups;
    private final PropertyConfiguration configuration;

    protected PropertyPathElement(String name, Class<?> type, Type genericType, PropertyGroup configuration) {
        this.name = name;
        this.type = type;
        this.genericType = genericType;
        this.configuredGroups = configuration == null ? Collections.<Class<?>>emptyList() : Arrays.<Class<?>>asList(configuration.value());
        this.configuration = configuration == null ? null : new PropertyConfiguration(configuration);
    }

    public String getName() {
        return name;
    }

    /**
     * Raw, as the type of the property's value is not known statically.
     */
    @SuppressWarnings("rawtypes")
    public Class getType() {
        return type;
    }

    /**
     * The declared type with its type arguments, which the collection and map converters read.
     */
    public Type getGenericType() {
        return genericType;
    }

    /**
     * The configuration given for exactly this group, or null.
     */
    public PropertyConfiguration getConfiguration(Class<?> group) {
        return configuredGroups.contains(group) ? configuration : null;
    }

    /**
     * As configured for the group, else for All; a property that says nothing is in the inclusive
     * groups only.
     */
    public boolean isIncludedInGroup(Class<?> group) {
        PropertyConfiguration groupConfiguration = getConfiguration(group);
        if (groupConfiguration == null) {
            groupConfiguration = getConfiguration(All.class);
        }

        if (groupConfiguration != null) {
            return groupConfiguration.isIncluded();
        }

        GroupBehaviour behaviour = group.getAnnotation(GroupBehaviour.class);
        return behaviour != null && behaviour.inclusive();
    }

    public abstract Object getValue(Object object);

    public abstract void setValue(Object object, Object value);

    @Override
    public String toString() {
        return name;
    }
}
