/*
 * Holds one conversion's configuration, mapping service and caches in a ThreadLocal, so code deep
 * inside a mapping reaches them through static methods. The caches hold property paths per class,
 * property mappings per type pair, and created destination objects per destination type and
 * source, and each key is registered once. A context must be set before any static register or get
 * call and cleared afterwards. The configuration and mapping service getters return null when none
 * is set, while the cache methods call get() and use the result directly.
 */
package net.drametro.object.mapper.context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPath;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.util.Iterables;

public class ExecutionContext {

    /**
     * Per-thread slot, so contexts on different threads share no configuration or caches.
     */
    private static ThreadLocal<ExecutionContext> context = new ThreadLocal<>();

    private ConversionConfiguration configuration;
    private ObjectMappingService mappingService;

    private Map<Class<?>, List<PropertyPath>> pathsByClass;
    private Map<TypePair<?, ?>, List<PropertyMapping>> mappingsByTypes;
    private Map<SourceDestinationTypeCacheKey, Object> destinationsBySource;

    public ExecutionContext(ConversionConfiguration conversionConfiguration, ObjectMappingService mappingService) {
        this.configuration = conversionConfiguration;
        this.mappingService = mappingService;

        this.destinationsBySource = new HashMap<>();
        this.pathsByClass = new HashMap<>();
        this.mappingsByTypes = new HashMap<>();
    }

    public ConversionConfiguration getConversionConfiguration() {
        return configuration;
    }

    public ObjectMappingService getObjectMappingService() {
        return mappingService;
    }

    public Map<Class<?>, List<PropertyPath>> getPathsByClass() {
        return pathsByClass;
    }

    public Map<TypePair<?, ?>, List<PropertyMapping>> getMappingsByTypes() {
        return mappingsByTypes;
    }

    public Map<SourceDestinationTypeCacheKey, Object> getDestinationsBySource() {
        return destinationsBySource;
    }

    public static void set(ExecutionContext executionContext) {
        context.set(executionContext);
    }

    public static void clear() {
        context.remove();
    }

    public static ConversionConfiguration getConfiguration() {
        ExecutionContext executionContext = get();
        return executionContext == null ? null : executionContext.getConversionConfiguration();
    }

    public static ObjectMappingService getMappingService() {
        ExecutionContext executionContext = get();
        return executionContext == null ? null : executionContext.getObjectMappingService();
    }

    public static void registerDestination(PopulationContext context, Object object) {
        Object source = context.getSource();

        // Null sources and iterable sources are never registered, so getDestination finds nothing
        // for them.
        if (source == null || Iterables.isIterable(source.getClass()))
            return;

        // The key pairs the context's destination type with the source object itself.
        SourceDestinationTypeCacheKey cacheKey = createCacheKey(context);

        // A second registration for the same destination type and source throws, unless the stored
        // value is null.
        Map<SourceDestinationTypeCacheKey, Object> destinationsBySource = assertNoValueForKey(get().getDestinationsBySource(), cacheKey, "Object %s already exists for context %s");

        destinationsBySource.put(cacheKey, object);
    }

    public static Object getDestination(PopulationContext context) {
        // The lookup relies on SourceDestinationTypeCacheKey equality over the destination type
        // and source object.
        return get().getDestinationsBySource().get(createCacheKey(context));
    }

    public static void registerPaths(Class<?> clazz, List<PropertyPath> paths) {
        Map<Class<?>, List<PropertyPath>> pathsByClass = assertNoValueForKey(get().getPathsByClass(), clazz, "Paths %s already exist for class %s");
        pathsByClass.put(clazz, paths);
    }

    public static List<PropertyPath> getPaths(Class<?> clazz) {
        return get().getPathsByClass().get(clazz);
    }

    public static void registerMappings(TypePair<?, ?> types, List<PropertyMapping> mappings) {
        Map<TypePair<?, ?>, List<PropertyMapping>> mappingsByTypes = assertNoValueForKey(get().getMappingsByTypes(), types, "Mappings %s already exist for types %s");
        mappingsByTypes.put(types, mappings);
    }

    public static List<PropertyMapping> getMappings(TypePair<?, ?> types) {
        return get().getMappingsByTypes().get(types);
    }

    public static ExecutionContext get() {
        return context.get();
    }

    /**
     * Throws only for a present non-null value, so a key mapped to null may be overwritten; the
     * message gets the existing value first, then the key.
     */
    private static <K,V> Map<K, V> assertNoValueForKey(Map<K, V> map, K key, String errorMessage) {
        if (map.containsKey(key) && map.get(key) != null) {
            throw new IllegalStateException(String.format(errorMessage, map.get(key), key));
        }

        return map;
    }

    private static SourceDestinationTypeCacheKey createCacheKey(PopulationContext context) {
        return new SourceDestinationTypeCacheKey(context.getDestinationType(), context.getSource());
    }
}
