/*
 * Exposes one PropertyGroup annotation's settings through getters; PropertyPathElement builds one
 * only for an annotated property, and returns it only for the groups that annotation names.
 */
package net.drametro.object.mapper.analysis.result;

import net.drametro.object.mapper.annotations.group.PropertyGroup;
import net.drametro.object.mapper.construction.converter.Converter;
import net.drametro.object.mapper.construction.postprocessor.PostProcessor;
import net.drametro.object.mapper.construction.rule.MappingRule;

/**
 * What a property's PropertyGroup annotation says for one group.
 */
public class PropertyConfiguration {

    private final PropertyGroup annotation;

    public PropertyConfiguration(PropertyGroup annotation) {
        this.annotation = annotation;
    }

    public boolean isIncluded() {
        return annotation.included();
    }

    /**
     * Converter.class itself, the default, names no converter, so ConfigurationResolutionUtil
     * falls back to the configuration's list.
     */
    public Class<? extends Converter> getConverter() {
        return annotation.converter();
    }

    public Class<? extends PostProcessor> getPostProcessor() {
        return annotation.postProcessor();
    }

    public Class<? extends MappingRule>[] getRules() {
        return annotation.rules();
    }
}
