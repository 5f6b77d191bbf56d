/*
 * Source whose constructor sets someProperty, marked out of InclusiveGroup, and someValue of
 * SimplePropertiesSource's inner type; only someValue has a getter, so someProperty can be read
 * only through its field.
 */
package net.drametro.object.mapper.mapping.objects.field_based;

import net.drametro.object.mapper.InclusiveGroup;
import net.drametro.object.mapper.annotations.group.PropertyGroup;

/**
 * someProperty is out of InclusiveGroup.
 */
public class ExcludedSimplePropertiesSource {
    @PropertyGroup(value = InclusiveGroup.class, included = false)
    private String someProperty;
    private SimplePropertiesSource.SimplePropertiesInner someValue;

    public ExcludedSimplePropertiesSource(String someProperty, SimplePropertiesSource.SimplePropertiesInner someValue) {
        this.someProperty = someProperty;
        this.someValue = someValue;
    }

    public SimplePropertiesSource.SimplePropertiesInner getSomeValue() {
        return someValue;
    }
}
