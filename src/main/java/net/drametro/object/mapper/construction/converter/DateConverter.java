package net.drametro.object.mapper.construction.converter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.context.ExecutionContext;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Converts to a java.util.Date from a Date, a Calendar, a number of milliseconds, or text in one
 * of the configuration's date formats. A null source gives null.
 */
public class DateConverter implements Converter<Object, Date> {
    public static final DateConverter INSTANCE = new DateConverter();

    private DateConverter() {
    }

    @Override
    public Date convert(PopulationContext<Object, Date> context) {
        Date toReturn = null;
        Object source = context.getSource();

        if (source instanceof Date) {
            // A copy, so the two graphs share no mutable date.
            toReturn = new Date(((Date) source).getTime());
        } else if (source instanceof Calendar) {
            toReturn = ((Calendar) source).getTime();
        } else if (source instanceof Number) {
            toReturn = new Date(((Number) source).longValue());
        } else if (source != null) {
            Collection<String> formats = ExecutionContext.getConfiguration().getDateFormats();
            try {
                toReturn = DateUtils.parseDateStrictly(source.toString(), formats.toArray(new String[formats.size()]));
            } catch (ParseException e) {
                throw new IllegalArgumentException("Unable to parse " + source + " as a date in formats " + formats, e);
            }
        }

        return toReturn;
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        return Date.class.equals(context.getDestinationType());
    }
}
