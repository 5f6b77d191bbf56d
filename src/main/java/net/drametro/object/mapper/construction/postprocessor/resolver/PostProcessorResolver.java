/*
 * Declares how to pick the post-processor, if any, that applies to one population context.
 */
package net.drametro.object.mapper.construction.postprocessor.resolver;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.postprocessor.PostProcessor;

public interface PostProcessorResolver {
    PostProcessor<?, ?> getFirstAppropriatePostProcessor(PopulationContext<?, ?> context);
}
