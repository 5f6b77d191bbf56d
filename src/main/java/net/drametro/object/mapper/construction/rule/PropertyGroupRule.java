/*
 * Decides whether a property mapping belongs to the group set in the current thread's conversion
 * configuration. It checks the source and destination property of a PropertyPopulationContext. The
 * group's GroupBehaviour annotation, when present, decides whether both sides must be in the group
 * or whether either side is enough.
 */
package net.drametro.object.mapper.construction.rule;

import net.drametro.object.mapper.annotations.group.GroupBehaviour;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.PropertyPopulationContext;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;

public class PropertyGroupRule implements MappingRule<Object, Object> {

    /**
     * Shared instance placed in the resolver's default rule list; the package-private constructor
     * keeps other packages from creating more.
     */
    public static PropertyGroupRule INSTANCE = new PropertyGroupRule();

    PropertyGroupRule() {
    }

    @Override
    public boolean isIncluded(PopulationContext<Object, Object> context) {
        // The group comes from ExecutionContext, so a context must be set on this thread first,
        // because getConfiguration returns null when none is set.
        Class<?> group = getConfiguration().getGroup();
        boolean inclusiveGroup = false;
        // Without the annotation the group counts as non-inclusive; Default carries inclusive =
        // true.
        if (group.isAnnotationPresent(GroupBehaviour.class)) {
            inclusiveGroup = group.getAnnotation(GroupBehaviour.class).inclusive();
        }

        boolean sourcePathIncluded = false;
        boolean destPathIncluded = false;

        // Any other context type leaves both flags false, so the rule excludes it whatever the
        // group behaviour.
        if (context instanceof PropertyPopulationContext) {
            sourcePathIncluded = ((PropertyPopulationContext) context).getSourceProperty().isIncludedInGroup(group);
            destPathIncluded = ((PropertyPopulationContext) context).getDestinationProperty().isIncludedInGroup(group);
        }

        // inclusive groups need both sides in the group, otherwise either side is enough
        return inclusiveGroup ? sourcePathIncluded && destPathIncluded : sourcePathIncluded || destPathIncluded;
    }

    @Override
    public boolean isApplicableFor(PopulationContext<?, ?> context) {
        // Applies to every context; the instanceof check in isIncluded handles contexts that are
        // not property contexts.
        return true;
    }

    /**
     * Overridable hook for the configuration lookup, which otherwise goes through the thread-bound
     * ExecutionContext.
     */
    protected ConversionConfiguration getConfiguration() {
        return ExecutionContext.getConfiguration();
    }

}
