package net.drametro.object.mapper.construction.converter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.drametro.object.mapper.construction.PopulationContext;

/**
 * Converts to Boolean or boolean from a Boolean or from the source's text: true, yes, y, on, 1 or
 * false, no, n, off, 0, whatever their case. A null source gives null, or false for a primitive.
 */
public class BooleanConverter implements Converter<Object, Boolean> {
    public static final BooleanConverter INSTANCE = new BooleanConverter();

    private static final List<String> TRUE_STRINGS = Arrays.asList("true", "yes", "y", "on", "1");
    private static final List<String> FALSE_STRINGS = Arrays.asList("false", "no", "n", "off", "0");

    private BooleanConverter() {
    }

    @Override
    public Boolean convert(PopulationContext<Object, Boolean> context) {
        Boolean toReturn;
        Object source = context.getSource();

        if (source == null) {
            toReturn = boolean.class.equals(context.getDestinationType()) ? Boolean.FALSE : null;
        } else if (source instanceof Boolean) {
            toReturn = (Boolean) source;
        } else {
            String text = source.toString().trim().toLowerCase(Locale.ROOT);
            if (TRUE_STRINGS.contains(text)) {
                toReturn = Boolean.TRUE;
            } else if (FALSE_STRINGS.contains(text)) {
                toReturn = Boolean.FALSE;
            } else {
                throw new IllegalArgumentException("Unable to convert " + source + " to " + context.getDestinationType());
            }
        }

        return toReturn;
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        return Boolean.class.equals(context.getDestinationType()) || boolean.class.equals(context.getDestinationType());
    }
}
