/*
 * Tests CalendarToLongConverter: a null source gives null, a Calendar converts to its milliseconds
 * since the epoch for both Long and long destinations, and canConvert requires both a Calendar
 * source and a Long destination.
 */
package net.drametro.object.mapper.construction.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import net.drametro.object.mapper.construction.TestPopulationContext;

import org.junit.Before;
import org.junit.Test;

public class CalendarToLongConverterTest {

    private CalendarToLongConverter underTest = CalendarToLongConverter.INSTANCE;
    private TestPopulationContext<Calendar, Long> context;

    @Before
    public void setUp() throws Exception {
        // The raw TestPopulationContext is assigned to the typed field, and Long is the default
        // destination.
        context = new TestPopulationContext().setDestinationType(Long.class);
    }

    @Test
    public void testConvertNullValue() throws Exception {
        Long returned = underTest.convert(context);

        assertNull(returned);
    }

    @Test
    public void testConvertRealValue() throws Exception {
        Calendar calendar = Calendar.getInstance();
        long returned = underTest.convert(context.setSource(calendar));

        // The expected value is the calendar's Date time in epoch milliseconds, unboxed here to
        // long.
        assertEquals(calendar.getTime().getTime(), returned);
    }

    @Test
    public void testConvertRealValueToPrimitive() throws Exception {
        Calendar calendar = Calendar.getInstance();
        long returned = underTest.convert(context.setSource(calendar).setDestinationType(long.class));

        assertEquals(calendar.getTime().getTime(), returned);
    }

    @Test
    public void testCanConvert() throws Exception {
        // A separately typed context so non-Calendar sources can be set for the negative checks.
        TestPopulationContext<Object, Object> context = new TestPopulationContext();
        context.setDestinationType(Long.class);

        assertFalse(underTest.canConvert(context));
        assertFalse(underTest.canConvert(context.setSource(new Object())));

        context.setSource(Calendar.getInstance());

        // A Calendar source alone is not enough; a String destination is rejected.
        assertFalse(underTest.canConvert(context.setDestinationType(String.class)));
        assertTrue(underTest.canConvert(context.setDestinationType(Long.class)));
    }
}
