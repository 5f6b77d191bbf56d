/*
 * Builds a new array of the destination's component type, sized to the source's elements, and
 * fills it by mapping each element through the current execution context's mapping service.
 * canConvert takes an array or Collection source with an array destination type.
 */
package net.drametro.object.mapper.construction.converter;

import java.lang.reflect.Array;
import java.util.List;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.context.ExecutionContext;
import net.drametro.object.mapper.util.Iterables;

/**
 * Converts an array or a Collection to an array, mapping each element to the component type. A
 * null source gives null.
 */
public class ArrayConverter implements Converter<Object, Object> {
    public static final ArrayConverter INSTANCE = new ArrayConverter();

    private ArrayConverter() {
    }

    @Override
    public Object convert(PopulationContext<Object, Object> context) {
        Object toReturn = null;
        Object source = context.getSource();

        if (source != null) {
            Class<?> componentType = context.getDestinationType().getComponentType();
            List<Object> elements = Iterables.toList(source);
            toReturn = Array.newInstance(componentType, elements.size());

            ObjectMappingService mappingService = ExecutionContext.getMappingService();
            for (int i = 0; i < elements.size(); i++) {
                // Each element goes through a full mapping, so elements get their own converters;
                // for an int[] destination, Array.set unboxes each mapped Integer.
                Array.set(toReturn, i, mappingService.map(elements.get(i), componentType));
            }
        }

        return toReturn;
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        return Iterables.isArrayOrCollection(context.getSource()) && context.getDestinationType().isArray();
    }
}
