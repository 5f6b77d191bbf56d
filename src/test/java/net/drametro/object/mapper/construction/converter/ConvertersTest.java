/*
 * Unit tests for the converters' canConvert and convert methods, driven through one
 * TestPopulationContext per test. setUp installs a new ConversionConfiguration and mapping service
 * as the thread's ExecutionContext before each test, and tearDown clears it. Each test changes the
 * same context step by step, so an assertion sees the source and destination types left by the
 * lines before it.
 */
package net.drametro.object.mapper.construction.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.construction.TestPopulationContext;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ConvertersTest {

    private ConversionConfiguration configuration;
    private TestPopulationContext context;

    @Before
    public void setUp() {
        configuration = new ConversionConfiguration();
        // Converters reach the configuration and mapping service through this context, and tests
        // add date formats or type mappings to the same configuration object afterwards.
        ExecutionContext.set(new ExecutionContext(configuration, new ObjectMappingService()));
        context = new TestPopulationContext();
    }

    @After
    public void tearDown() {
        // Clearing keeps a context from one test reaching the next test on the same thread.
        ExecutionContext.clear();
    }

    @Test
    public void testDateConverterCanConvert() {
        DateConverter underTest = DateConverter.INSTANCE;

        // The source is still null here, yet a Date destination is accepted.
        assertTrue(underTest.canConvert(context.setDestinationType(Date.class)));
        assertTrue(underTest.canConvert(context.setSource("2020-01-02")));
        // The subclass java.sql.Date is refused, so the destination must be Date itself.
        assertFalse(underTest.canConvert(context.setDestinationType(java.sql.Date.class)));
        assertFalse(underTest.canConvert(context.setDestinationType(Object.class)));
    }

    @Test
    public void testDateConverterConvert() {
        DateConverter underTest = DateConverter.INSTANCE;
        configuration.addDateFormat("yyyy-MM-dd").addDateFormat("dd.MM.yyyy HH:mm");
        context.setDestinationType(Date.class);

        assertNull(underTest.convert(context));

        Date date = new Date(123456789L);
        Date fromDate = underTest.convert(context.setSource(date));
        assertEquals(date, fromDate);
        // A Date source comes back equal but as a new object.
        assertNotSame(date, fromDate);

        Calendar calendar = new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6);
        assertEquals(calendar.getTime(), underTest.convert(context.setSource(calendar)));

        // A Long is read as epoch milliseconds.
        assertEquals(new Date(987654321L), underTest.convert(context.setSource(987654321L)));

        // The first text fits yyyy-MM-dd and gives midnight; the second fits dd.MM.yyyy HH:mm and
        // matches the calendar's 05:06 on the same day.
        assertEquals(new GregorianCalendar(2020, Calendar.MARCH, 4).getTime(), underTest.convert(context.setSource("2020-03-04")));
        assertEquals(calendar.getTime(), underTest.convert(context.setSource("04.03.2020 05:06")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void testDateConverterRejectsTextInNoConfiguredFormat() {
        configuration.addDateFormat("yyyy-MM-dd");

        // The only configured format is yyyy-MM-dd, which this text does not fit.
        DateConverter.INSTANCE.convert(context.setDestinationType(Date.class).setSource("04/03/2020"));
    }

    @Test
    public void testDateToLongConverterCanConvert() {
        DateToLongConverter underTest = DateToLongConverter.INSTANCE;

        context.setSource(new Date());
        assertTrue(underTest.canConvert(context.setDestinationType(Long.class)));
        assertTrue(underTest.canConvert(context.setDestinationType(long.class)));
        assertFalse(underTest.canConvert(context.setDestinationType(Integer.class)));

        context.setDestinationType(Long.class);
        // A null source and a Calendar source are both refused; of these sources only a Date
        // qualifies.
        assertFalse(underTest.canConvert(context.setSource(null)));
        assertFalse(underTest.canConvert(context.setSource(Calendar.getInstance())));
    }

    @Test
    public void testDateToLongConverterConvert() {
        DateToLongConverter underTest = DateToLongConverter.INSTANCE;
        context.setDestinationType(Long.class);

        assertNull(underTest.convert(context));
        // A Date gives its epoch milliseconds as a Long.
        assertEquals(Long.valueOf(123456789L), underTest.convert(context.setSource(new Date(123456789L))));
    }

    @Test
    public void testEnumConverterCanConvert() {
        EnumConverter underTest = EnumConverter.INSTANCE;

        assertTrue(underTest.canConvert(context.setDestinationType(TimeUnit.class)));
        assertTrue(underTest.canConvert(context.setSource("SECONDS")));
        assertFalse(underTest.canConvert(context.setDestinationType(Enum.class)));
    }

    @Test
    public void testEnumConverterConvert() {
        EnumConverter underTest = EnumConverter.INSTANCE;
        context.setDestinationType(Colour.class);

        assertNull(underTest.convert(context));
        assertEquals(Colour.RED, underTest.convert(context.setSource(Colour.RED)));
        // An enum of another type is matched by constant name: RetentionPolicy.SOURCE becomes
        // Colour.SOURCE.
        assertEquals(Colour.SOURCE, underTest.convert(context.setSource(RetentionPolicy.SOURCE)));
        assertEquals(Colour.GREEN, underTest.convert(context.setSource("GREEN")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void testEnumConverterRejectsUnknownName() {
        // Colour has no constant named RUNTIME.
        EnumConverter.INSTANCE.convert(context.setDestinationType(Colour.class).setSource(RetentionPolicy.RUNTIME));
    }

    @Test
    public void testMapConverterCanConvert() {
        MapConverter underTest = MapConverter.INSTANCE;

        context.setSource(new HashMap());
        assertTrue(underTest.canConvert(context.setDestinationType(Map.class)));
        assertTrue(underTest.canConvert(context.setDestinationType(TreeMap.class)));
        // Object is refused because it is not a Map type.
        assertFalse(underTest.canConvert(context.setDestinationType(Object.class)));

        context.setDestinationType(Map.class);
        assertFalse(underTest.canConvert(context.setSource(null)));
        // A List source is refused even with a Map destination.
        assertFalse(underTest.canConvert(context.setSource(new ArrayList())));
    }

    @Test
    public void testMapConverterConvert() throws Exception {
        MapConverter underTest = MapConverter.INSTANCE;
        // Holder.map is Map<String, Long>, so keys are mapped to String and values to Long.
        context.setDestinationType(Map.class).setDestinationGenericType(Holder.class.getDeclaredField("map").getGenericType());

        assertNull(underTest.convert(context));

        Map<Integer, String> source = new LinkedHashMap<Integer, String>();
        source.put(3, "30");
        source.put(1, "10");
        source.put(2, "20");
        // Integer keys become their text and String values become Longs, so the entry 3 to "30"
        // becomes "3" to 30L.
        Map returned = underTest.convert(context.setSource(source));

        assertTrue(returned instanceof LinkedHashMap);
        // The LinkedHashMap keeps the source's insertion order 3, 1, 2.
        assertEquals(Arrays.asList("3", "1", "2"), new ArrayList<Object>(returned.keySet()));
        assertEquals(Long.valueOf(30L), returned.get("3"));
        assertEquals(Long.valueOf(10L), returned.get("1"));
        assertEquals(Long.valueOf(20L), returned.get("2"));

        // The same source goes into a TreeMap<String, Long>, which is built through its
        // constructor instead of being replaced by a LinkedHashMap.
        context.setDestinationType(TreeMap.class).setDestinationGenericType(Holder.class.getDeclaredField("sorted").getGenericType());
        returned = underTest.convert(context);
        assertTrue(returned instanceof TreeMap);
        assertEquals(3, returned.size());
        assertEquals(Long.valueOf(10L), returned.get("1"));
    }

    @Test
    public void testMappedDestinationTypeConverterCanConvert() {
        MappedDestinationTypeConverter underTest = MappedDestinationTypeConverter.INSTANCE;
        context.setSource(new Source()).setDestinationType(Dest.class);

        // With no mapping added the resolved type is Dest itself, so nothing is converted.
        assertFalse(underTest.canConvert(context));

        configuration.addDestinationTypeMapping(Source.class, ConcreteDest.class);
        assertTrue(underTest.canConvert(context));
        // Once the declared type is the mapped one, the two are equal and canConvert is false.
        assertFalse(underTest.canConvert(context.setDestinationType(ConcreteDest.class)));

        context.setDestinationType(Dest.class);
        // The mapping is for Source, so an Object source or a null one still resolves to Dest.
        assertFalse(underTest.canConvert(context.setSource(new Object())));
        assertFalse(underTest.canConvert(context.setSource(null)));
    }

    @Test
    public void testMappedDestinationTypeConverterConvert() {
        MappedDestinationTypeConverter underTest = MappedDestinationTypeConverter.INSTANCE;
        configuration.addDestinationTypeMapping(Source.class, ConcreteDest.class);
        context.setDestinationType(Dest.class);

        assertNull(underTest.convert(context));

        // The source is mapped to ConcreteDest with name and count carried over, the int 7
        // becoming the long 7.
        Object returned = underTest.convert(context.setSource(new Source()));
        assertTrue(returned instanceof ConcreteDest);
        assertEquals("name", ((ConcreteDest) returned).name);
        assertEquals(7L, ((ConcreteDest) returned).count);
    }

    @Test
    public void testAssignableTypeConverterCanConvert() {
        AssignableTypeConverter underTest = AssignableTypeConverter.INSTANCE;

        context.setSource(5);
        assertTrue(underTest.canConvert(context.setDestinationType(Integer.class)));
        assertTrue(underTest.canConvert(context.setDestinationType(Number.class)));
        // An Integer source fits int, its unboxed form, but not long, because there is no
        // widening.
        assertTrue(underTest.canConvert(context.setDestinationType(int.class)));
        assertFalse(underTest.canConvert(context.setDestinationType(long.class)));
        assertFalse(underTest.canConvert(context.setDestinationType(String.class)));

        context.setSource(new ConcreteDest());
        // A ConcreteDest fits its interface Dest; a null source is refused.
        assertTrue(underTest.canConvert(context.setDestinationType(Dest.class)));
        assertFalse(underTest.canConvert(context.setSource(null)));
    }

    @Test
    public void testAssignableTypeConverterConvert() {
        AssignableTypeConverter underTest = AssignableTypeConverter.INSTANCE;
        context.setDestinationType(Dest.class);

        assertNull(underTest.convert(context));

        ConcreteDest source = new ConcreteDest();
        // The source itself comes back, not a copy.
        assertSame(source, underTest.convert(context.setSource(source)));
    }

    // SOURCE shares its name with a RetentionPolicy constant for the cross-enum case.
    enum Colour {
        RED, GREEN, SOURCE
    }

    // These fields are read only for their generic types.
    static class Holder {
        Map<String, Long> map;
        TreeMap<String, Long> sorted;
    }

    // Field names and values that the mapped-destination test expects to find on ConcreteDest.
    static class Source {
        String name = "name";
        int count = 7;
    }

    interface Dest {
    }

    static class ConcreteDest implements Dest {
        String name;
        /**
         * This is long where Source's count is int, to show that the value is converted across.
         */
        long count;
    }
}
