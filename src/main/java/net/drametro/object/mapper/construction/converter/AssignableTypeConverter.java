package net.drametro.object.mapper.construction.converter;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.util.Primitives;

/**
 * Hands on the source itself where the destination type can hold it. A null source gives null.
 */
public class AssignableTypeConverter implements Converter<Object, Object> {
    public static final AssignableTypeConverter INSTANCE = new AssignableTypeConverter();

    private AssignableTypeConverter() {
    }

    @Override
    public Object convert(PopulationContext<Object, Object> context) {
        return context.getSource();
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        Object source = context.getSource();
        return source != null && Primitives.wrapperFor(context.getDestinationType()).isAssignableFrom(source.getClass());
    }
}
