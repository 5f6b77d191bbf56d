package net.drametro.object.mapper.construction.converter;

import net.drametro.object.mapper.construction.PopulationContext;

/**
 * Converts to an enum type, by name, from an enum of any type or from the source's text. A null
 * source gives null.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class EnumConverter implements Converter<Object, Enum> {
    public static final EnumConverter INSTANCE = new EnumConverter();

    private EnumConverter() {
    }

    @Override
    public Enum convert(PopulationContext<Object, Enum> context) {
        Enum toReturn = null;
        Object source = context.getSource();

        if (source != null) {
            String name = source instanceof Enum ? ((Enum) source).name() : source.toString();
            toReturn = Enum.valueOf(context.getDestinationType(), name);
        }

        return toReturn;
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        return context.getDestinationType().isEnum();
    }
}
