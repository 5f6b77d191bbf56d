package net.drametro.object.mapper.construction.converter;

import java.util.Calendar;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.util.Primitives;

/**
 * Converts a Calendar to its milliseconds, as a Long or a long. A null source gives null.
 */
public class CalendarToLongConverter implements Converter<Calendar, Long> {
    public static final CalendarToLongConverter INSTANCE = new CalendarToLongConverter();

    private CalendarToLongConverter() {
    }

    @Override
    public Long convert(PopulationContext<Calendar, Long> context) {
        Calendar source = context.getSource();
        return source == null ? null : source.getTimeInMillis();
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        return context.getSource() instanceof Calendar && Long.class.equals(Primitives.wrapperFor(context.getDestinationType()));
    }
}
