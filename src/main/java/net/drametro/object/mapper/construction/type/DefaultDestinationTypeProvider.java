/*
 * Maps source classes to destination classes registered through addTypes, keeping both a lookup
 * map and the ordered list of pairs. Resolution tries the context's declared source type first,
 * then the runtime class of the source object. If neither matches, it falls back to the context's
 * destination type.
 */
package net.drametro.object.mapper.construction.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.construction.PopulationContext;

public class DefaultDestinationTypeProvider implements DestinationTypeProvider {

    /**
     * A later pair for the same source type overwrites the earlier one here, while typePairs keeps
     * every pair in order.
     */
    private Map<Class<?>, Class<?>> typeMap = new HashMap<Class<?>, Class<?>>();
    private List<TypePair<?, ?>> typePairs = new ArrayList<TypePair<?, ?>>();

    @Override
    public Class<?> resolveDestinationType(PopulationContext<?, ?> context) {
        Class<?> toReturn = context.getDestinationType();

        Class<?> sourceType = context.getSourceType();
        // Example: with a declared type of Object, an entry only for String, and a String source,
        // this check misses and the runtime-class check below hits.
        if (typeMap.containsKey(sourceType)) {
            toReturn = typeMap.get(sourceType);
        }
        else {
            Object source = context.getSource();

            if (source != null) {
                Class<?> actualSourceType = source.getClass();

                if (typeMap.containsKey(actualSourceType)) {
                    toReturn = typeMap.get(actualSourceType);
                }
            }
        }
        return toReturn;
    }

    @Override
    public void addTypes(TypePair<?, ?> types) {
        typePairs.add(types);
        typeMap.put(types.getSourceType(), types.getDestinationType());
    }

    @Override
    public List<TypePair<?, ?>> getAllTypes() {
        // Returns the live list, which the copy constructor of ConversionConfiguration replays in
        // order.
        return typePairs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DefaultDestinationTypeProvider that = (DefaultDestinationTypeProvider) o;

        // Equality and hash use only the map, so providers that end with the same mapping but have
        // different pair histories are equal.
        if (typeMap != null ? !typeMap.equals(that.typeMap) : that.typeMap != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return typeMap != null ? typeMap.hashCode() : 0;
    }
}
