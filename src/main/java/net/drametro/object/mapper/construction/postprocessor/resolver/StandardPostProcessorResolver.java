/*
 * Picks the post-processor for a population context through the generic search in
 * ConfigurationResolutionUtil. PostProcessorRetriever supplies the post-processor class configured
 * on a property, the configuration's post-processors and the applicability test. Unlike the
 * converter resolver, there are no defaults and no exception, so whatever the search returns, null
 * included, goes to the caller.
 */
package net.drametro.object.mapper.construction.postprocessor.resolver;

import java.util.ArrayList;
import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyConfiguration;
import net.drametro.object.mapper.construction.ConfigurationResolutionUtil;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.postprocessor.PostProcessor;
import net.drametro.object.mapper.context.ConversionConfiguration;

public class StandardPostProcessorResolver implements PostProcessorResolver {
    public static StandardPostProcessorResolver INSTANCE = new StandardPostProcessorResolver();
    
    private static final ConfigurationResolutionUtil util = ConfigurationResolutionUtil.INSTANCE;
    private static final PostProcessorRetriever retriever = new PostProcessorRetriever();
    
    private StandardPostProcessorResolver() {
    }

    @Override
    public PostProcessor<?, ?> getFirstAppropriatePostProcessor(PopulationContext<?, ?> context) {
        return util.getFirstAppropriate(context, retriever);
    }
    
    private static class PostProcessorRetriever implements ConfigurationResolutionUtil.ConfiguredTypeRetriever<PostProcessor> {
        @Override
        public Class<? extends PostProcessor> retrieveType(PropertyConfiguration configuration) {
            return configuration.getPostProcessor();
        }
        
        @Override
        public Class<PostProcessor> getTopLevelType() {
            return PostProcessor.class;
        }

        @Override
        public List<? extends PostProcessor> getConfigured(ConversionConfiguration configuration) {
            // Only the configuration's own post-processors are offered, copied into a new list so
            // the search works on its own list.
            return new ArrayList<PostProcessor>(configuration.getPostProcessors());
        }

        @Override
        public boolean isApplicable(PostProcessor item, PopulationContext<?, ?> context) {
            // Applicability rests only on the post-processor's own isApplicableFor.
            return item.isApplicableFor(context);
        }
    }
}
