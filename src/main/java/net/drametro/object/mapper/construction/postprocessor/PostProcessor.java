/*
 * Declares a step run on a population context, plus a test of which contexts it applies to.
 */
package net.drametro.object.mapper.construction.postprocessor;

import net.drametro.object.mapper.construction.PopulationContext;

public interface PostProcessor<S, T> {
    void postProcess(PopulationContext<S, T> context);
    boolean isApplicableFor(PopulationContext<?, ?> context);
}
