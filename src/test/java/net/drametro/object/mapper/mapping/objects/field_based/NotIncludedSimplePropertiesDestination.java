/*
 * Destination where only someValue carries the ExclusiveGroup annotation and someProperty carries
 * none; it has getters but no setters, so values arrive only through the mapper.
 */
package net.drametro.object.mapper.mapping.objects.field_based;

import net.drametro.object.mapper.ExclusiveGroup;
import net.drametro.object.mapper.annotations.group.PropertyGroup;

/**
 * In ExclusiveGroup: someValue is, someProperty is not.
 */
public class NotIncludedSimplePropertiesDestination {
    private String someProperty;
    @PropertyGroup(ExclusiveGroup.class)
    private SimplePropertiesDestination.SimplePropertiesDestinationInner someValue;

    public String getSomeProperty() {
        return someProperty;
    }

    public SimplePropertiesDestination.SimplePropertiesDestinationInner getSomeValue() {
        return someValue;
    }
}
