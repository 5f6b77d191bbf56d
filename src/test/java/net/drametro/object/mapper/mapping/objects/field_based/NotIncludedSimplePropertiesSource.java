/*
 * Source whose constructor sets both properties, with only someValue annotated for ExclusiveGroup;
 * someProperty has no getter, so it can be read only through its field.
 */
package net.drametro.object.mapper.mapping.objects.field_based;

import net.drametro.object.mapper.ExclusiveGroup;
import net.drametro.object.mapper.annotations.group.PropertyGroup;

/**
 * In ExclusiveGroup: someValue is, someProperty is not.
 */
public class NotIncludedSimplePropertiesSource {
    private String someProperty;
    @PropertyGroup(ExclusiveGroup.class)
    private SimplePropertiesSource.SimplePropertiesInner someValue;

    public NotIncludedSimplePropertiesSource(String someProperty, SimplePropertiesSource.SimplePropertiesInner someValue) {
        this.someProperty = someProperty;
        this.someValue = someValue;
    }

    public SimplePropertiesSource.SimplePropertiesInner getSomeValue() {
        return someValue;
    }
}
