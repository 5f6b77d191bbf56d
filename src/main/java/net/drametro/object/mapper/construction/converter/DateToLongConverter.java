package net.drametro.object.mapper.construction.converter;

import java.util.Date;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.util.Primitives;

/**
 * Converts a Date to its milliseconds, as a Long or a long. A null source gives null.
 */
public class DateToLongConverter implements Converter<Date, Long> {
    public static final DateToLongConverter INSTANCE = new DateToLongConverter();

    private DateToLongConverter() {
    }

    @Override
    public Long convert(PopulationContext<Date, Long> context) {
        Date source = context.getSource();
        return source == null ? null : source.getTime();
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        return context.getSource() instanceof Date && Long.class.equals(Primitives.wrapperFor(context.getDestinationType()));
    }
}
