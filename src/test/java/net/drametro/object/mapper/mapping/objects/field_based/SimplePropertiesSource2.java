/*
 * Source whose two properties each name SimplePropertiesSource2PostProcessor for the All group
 * through PropertyGroup. The post processor accepts every context and then branches on the
 * destination it is handed: an inner destination object is edited in place, and anything else is
 * replaced whole through setDestination. The inner class has no getter, so its text is reachable
 * only through its field.
 */
package net.drametro.object.mapper.mapping.objects.field_based;

import net.drametro.object.mapper.annotations.group.PropertyGroup;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.postprocessor.PostProcessor;
import net.drametro.object.mapper.context.All;
import net.drametro.object.mapper.mapping.objects.field_based.SimplePropertiesDestination.SimplePropertiesDestinationInner;

/**
 * Both properties name a post processor that overwrites what was mapped.
 */
public class SimplePropertiesSource2 {
    @PropertyGroup(value = All.class, postProcessor = SimplePropertiesSource2PostProcessor.class)
    private String someProperty;
    @PropertyGroup(value = All.class, postProcessor = SimplePropertiesSource2PostProcessor.class)
    private SimplePropertiesInner someValue;

    public SimplePropertiesSource2(String someProperty, SimplePropertiesInner someValue) {
        this.someProperty = someProperty;
        this.someValue = someValue;
    }

    public static class SimplePropertiesInner {
        private String someValue;

        public SimplePropertiesInner(String someValue) {
            this.someValue = someValue;
        }
    }

    /**
     * Replaces a mapped text, and changes a populated inner object.
     */
    public static class SimplePropertiesSource2PostProcessor implements PostProcessor<Object, Object> {
        @Override
        public void postProcess(PopulationContext<Object, Object> context) {
            // An inner object is kept and changed in place, so its someValue becomes "Second Test
            // Value".
            if (context.getDestination() instanceof SimplePropertiesDestinationInner) {
                ((SimplePropertiesDestinationInner) context.getDestination()).setSomeValue("Second Test Value");
            } else {
                // Every other destination, including null and the mapped someProperty text, is
                // replaced with this string rather than edited.
                context.setDestination("First Test Value");
            }
        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context) {
            // Any filtering happens inside postProcess, through the instanceof branch.
            return true;
        }
    }
}
