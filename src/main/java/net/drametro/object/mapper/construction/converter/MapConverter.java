/*
 * Converts a source Map into a new Map of the destination type, passing every key and every value
 * through the thread's mapping service to the type arguments read from the destination's generic
 * type.
 */
package net.drametro.object.mapper.construction.converter;

import java.util.LinkedHashMap;
import java.util.Map;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.context.ExecutionContext;
import net.drametro.object.mapper.util.ReflectionUtil;
import net.drametro.object.mapper.util.TypeResolver;

/**
 * Converts a Map to a Map, mapping each key and value to the types that the destination's generic
 * type gives. A Map interface gets a LinkedHashMap, which keeps the order. A null source gives
 * null.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MapConverter implements Converter<Map, Map> {
    public static final MapConverter INSTANCE = new MapConverter();

    private MapConverter() {
    }

    @Override
    public Map convert(PopulationContext<Map, Map> context) {
        Map toReturn = null;
        Map<?, ?> source = context.getSource();

        if (source != null) {
            Class<? extends Map> destinationType = context.getDestinationType();
            // An interface such as Map cannot be instantiated, so it gets a LinkedHashMap; a
            // concrete type such as TreeMap is built through its no-argument constructor and keeps
            // its own ordering.
            toReturn = destinationType.isInterface() ? new LinkedHashMap() : ReflectionUtil.newInstance(destinationType);

            // For Map<String, Long> the key type is String and the value type Long; a raw Map or
            // no generic type gives Object for both.
            Class<?> keyType = TypeResolver.getTypeArgument(context.getDestinationGenericType(), Map.class, 0);
            Class<?> valueType = TypeResolver.getTypeArgument(context.getDestinationGenericType(), Map.class, 1);
            ObjectMappingService mappingService = ExecutionContext.getMappingService();
            for (Map.Entry<?, ?> entry : source.entrySet()) {
                toReturn.put(mappingService.map(entry.getKey(), keyType), mappingService.map(entry.getValue(), valueType));
            }
        }

        return toReturn;
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        return context.getSource() instanceof Map && Map.class.isAssignableFrom(context.getDestinationType());
    }
}
