package net.drametro.object.mapper.construction;

import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyConfiguration;
import net.drametro.object.mapper.context.All;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;
import net.drametro.object.mapper.util.ReflectionUtil;

/**
 * Picks a converter or post processor: the type named on the properties for the active group,
 * else for All, else the first applicable one of the configuration's list.
 */
public class ConfigurationResolutionUtil {
    public static final ConfigurationResolutionUtil INSTANCE = new ConfigurationResolutionUtil();

    private ConfigurationResolutionUtil() {
    }

    public <T> T getFirstAppropriate(PopulationContext<?, ?> context, ConfiguredTypeRetriever<T> retriever) {
        T toReturn = null;

        ConversionConfiguration configuration = ExecutionContext.getConfiguration();
        Class<? extends T> configuredType = getConfiguredType(context, configuration.getGroup(), retriever);
        if (configuredType == null) {
            configuredType = getConfiguredType(context, All.class, retriever);
        }

        if (configuredType != null) {
            toReturn = ReflectionUtil.createOrRetrieve(configuredType);
            // A type named on a property is never skipped in favour of the list.
            if (!retriever.isApplicable(toReturn, context)) {
                throw new IllegalStateException("Configured " + configuredType + " is not applicable for context " + context);
            }
        } else {
            for (T item : retriever.getConfigured(configuration)) {
                if (retriever.isApplicable(item, context)) {
                    toReturn = item;
                    break;
                }
            }
        }

        return toReturn;
    }

    private <T> Class<? extends T> getConfiguredType(PopulationContext<?, ?> context, Class<?> group, ConfiguredTypeRetriever<T> retriever) {
        Class<? extends T> sourceType = getConfiguredType(context.getSourceConfiguration(group), retriever);
        Class<? extends T> destinationType = getConfiguredType(context.getDestinationConfiguration(group), retriever);

        if (sourceType != null && destinationType != null && !sourceType.equals(destinationType)) {
            throw new IllegalStateException("Source names " + sourceType + " and destination names " + destinationType + " for group " + group);
        }

        return sourceType != null ? sourceType : destinationType;
    }

    private <T> Class<? extends T> getConfiguredType(PropertyConfiguration configuration, ConfiguredTypeRetriever<T> retriever) {
        Class<? extends T> toReturn = configuration == null ? null : retriever.retrieveType(configuration);
        // The top-level type itself, such as Converter.class, names none.
        return retriever.getTopLevelType().equals(toReturn) ? null : toReturn;
    }

    /**
     * Reads one kind of configured item: its type on a property configuration, and the list kept
     * by the conversion configuration.
     */
    public interface ConfiguredTypeRetriever<T> {
        Class<? extends T> retrieveType(PropertyConfiguration configuration);
        Class<T> getTopLevelType();
        List<? extends T> getConfigured(ConversionConfiguration configuration);
        boolean isApplicable(T item, PopulationContext<?, ?> context);
    }
}
