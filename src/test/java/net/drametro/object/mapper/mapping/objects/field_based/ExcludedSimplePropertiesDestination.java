/*
 * Destination with someProperty marked out of InclusiveGroup and an unmarked someValue of
 * SimplePropertiesDestination's inner type; there are getters only, so its fields are written
 * solely by the mapper.
 */
package net.drametro.object.mapper.mapping.objects.field_based;

import net.drametro.object.mapper.InclusiveGroup;
import net.drametro.object.mapper.annotations.group.PropertyGroup;

/**
 * someProperty is out of InclusiveGroup.
 */
public class ExcludedSimplePropertiesDestination {
    @PropertyGroup(value = InclusiveGroup.class, included = false)
    private String someProperty;
    private SimplePropertiesDestination.SimplePropertiesDestinationInner someValue;

    public String getSomeProperty() {
        return someProperty;
    }

    public SimplePropertiesDestination.SimplePropertiesDestinationInner getSomeValue() {
        return someValue;
    }
}
