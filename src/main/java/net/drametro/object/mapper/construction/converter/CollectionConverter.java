package net.drametro.object.mapper.construction.converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.context.ExecutionContext;
import net.drametro.object.mapper.util.Iterables;
import net.drametro.object.mapper.util.ReflectionUtil;
import net.drametro.object.mapper.util.TypeResolver;

/**
 * Converts an array or a Collection to a Collection, mapping each element to the element type
 * that the destination's generic type gives. A List or Collection interface gets an ArrayList, a
 * Set a LinkedHashSet, which keeps the order. A null source gives null.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CollectionConverter implements Converter<Object, Collection> {
    public static final CollectionConverter INSTANCE = new CollectionConverter();

    private CollectionConverter() {
    }

    @Override
    public Collection convert(PopulationContext<Object, Collection> context) {
        Collection toReturn = null;
        Object source = context.getSource();

        if (source != null) {
            Class<? extends Collection> destinationType = context.getDestinationType();
            if (!destinationType.isInterface()) {
                toReturn = ReflectionUtil.newInstance(destinationType);
            } else if (destinationType.isAssignableFrom(ArrayList.class)) {
                toReturn = new ArrayList();
            } else {
                toReturn = new LinkedHashSet();
            }

            Class<?> elementType = TypeResolver.getTypeArgument(context.getDestinationGenericType(), Collection.class, 0);
            ObjectMappingService mappingService = ExecutionContext.getMappingService();
            for (Object element : Iterables.toList(source)) {
                toReturn.add(mappingService.map(element, elementType));
            }
        }

        return toReturn;
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        return Iterables.isArrayOrCollection(context.getSource()) && Collection.class.isAssignableFrom(context.getDestinationType());
    }
}
