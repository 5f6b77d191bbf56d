/*
 * Keeps two concurrent maps whose keys are lists of the two classes plus the configuration parts
 * that each result depends on. On a miss in the mappings map, the paths map is tried before
 * resolving. A change of only a tokenizer, the matching strategy or the duplicate behaviour
 * therefore reruns the matching but reuses the resolved paths. Every key and the resolvers and
 * strategy come from getConfiguration, so by default each call reads the configuration that
 * ExecutionContext holds at that moment.
 */
package net.drametro.object.mapper.analysis;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPath;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;

/**
 * Gives the property mappings of a source type and a destination type, and keeps them while the
 * parts of the configuration that shape them stay the same: the resolvers for the paths, and with
 * them the tokenizers, the matching strategy and the duplicate behaviour for the mappings.
 */
public class PropertyMappingProvider {

    /**
     * List keys compare element by element with equals. A configuration part that keeps Object's
     * equals therefore hits the cache only when the very same instance is configured again.
     */
    private final Map<List<Object>, List<PropertyMapping>> mappingsCache = new ConcurrentHashMap<List<Object>, List<PropertyMapping>>();
    /**
     * Each value is a two-element list: the source paths, then the destination paths.
     */
    private final Map<List<Object>, List<List<PropertyPath>>> pathsCache = new ConcurrentHashMap<List<Object>, List<List<PropertyPath>>>();

    public List<PropertyMapping> getOrCreate(Class<?> sourceType, Class<?> destinationType) {
        // The key is rebuilt on every call from the current configuration, so switching resolvers
        // or strategy between calls lands on a different entry.
        List<PropertyMapping> toReturn = mappingsCache.get(getMappingsKey(sourceType, destinationType));

        if (toReturn == null) {
            ConversionConfiguration configuration = getConfiguration();
            List<List<PropertyPath>> paths = pathsCache.get(getPathsKey(sourceType, destinationType));

            if (paths == null) {
                List<PropertyPath> sourcePaths = configuration.getSourcePropertyResolver().resolvePropertyPaths(sourceType);
                List<PropertyPath> destinationPaths = configuration.getDestinationPropertyResolver().resolvePropertyPaths(destinationType);
                addToCache(sourceType, destinationType, sourcePaths, destinationPaths);
                // Built in the same shape that addToCache stores, so index 0 is always the source
                // paths and index 1 the destination paths below.
                paths = Arrays.asList(sourcePaths, destinationPaths);
            }

            // Nothing locks the lookup together with the put. Two threads that miss together each
            // resolve and match, the later put replaces the earlier one, and each caller returns
            // its own list.
            toReturn = configuration.getMatchingStrategy().resolveMatches(TypePair.of(sourceType, destinationType), paths.get(0), paths.get(1));
            addToCache(sourceType, destinationType, toReturn);
        }

        return toReturn;
    }

    /**
     * Public, so mappings can also be placed here directly; they are filed under the configuration
     * current at the time of the call.
     */
    public void addToCache(Class<?> sourceType, Class<?> destinationType, List<PropertyMapping> mappings) {
        mappingsCache.put(getMappingsKey(sourceType, destinationType), mappings);
    }

    public void addToCache(Class<?> sourceType, Class<?> destinationType, List<PropertyPath> sourcePaths, List<PropertyPath> destinationPaths) {
        pathsCache.put(getPathsKey(sourceType, destinationType), Arrays.asList(sourcePaths, destinationPaths));
    }

    /**
     * The configuration of the running mapping. Protected, so a subclass can supply another.
     */
    protected ConversionConfiguration getConfiguration() {
        return ExecutionContext.getConfiguration();
    }

    private List<Object> getPathsKey(Class<?> sourceType, Class<?> destinationType) {
        ConversionConfiguration configuration = getConfiguration();
        return Arrays.<Object>asList(sourceType, destinationType, configuration.getSourcePropertyResolver(),
            configuration.getDestinationPropertyResolver());
    }

    /**
     * Example: the same two classes with only a different matching strategy give a different
     * eight-element key but the same paths key.
     */
    private List<Object> getMappingsKey(Class<?> sourceType, Class<?> destinationType) {
        ConversionConfiguration configuration = getConfiguration();
        return Arrays.<Object>asList(sourceType, destinationType, configuration.getSourcePropertyResolver(),
            configuration.getDestinationPropertyResolver(), configuration.getSourceTokenizer(), configuration.getDestinationTokenizer(),
            configuration.getMatchingStrategy(), configuration.getDuplicateMappingBehaviour());
    }
}
