/*
 * Contract for a rule that decides, per population context, whether a mapping is included.
 */
package net.drametro.object.mapper.construction.rule;

import net.drametro.object.mapper.construction.PopulationContext;

public interface MappingRule<S, T> {
    boolean isIncluded(PopulationContext<S, T> context);
    boolean isApplicableFor(PopulationContext<?, ?> context);
}
