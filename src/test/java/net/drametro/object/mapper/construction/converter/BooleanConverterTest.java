/*
 * Tests BooleanConverter for boolean and Boolean destinations: a null source gives null for the
 * wrapper and false for the primitive, a Boolean source passes through, each listed true and false
 * word converts both as a String and as an object whose toString and getString return that word,
 * and other text throws a RuntimeException. canConvert is checked to depend on the destination
 * type alone, with null or arbitrary sources accepted.
 */
package net.drametro.object.mapper.construction.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.drametro.object.mapper.construction.TestPopulationContext;

import org.junit.Before;
import org.junit.Test;

public class BooleanConverterTest {

    /**
     * Lowercase words that must map to false or true; the helpers try each one as a String and
     * wrapped in BooleanConverterTestClass.
     */
    private static final String[] FALSE_STRINGS = { "false", "no", "n", "off", "0" };
    private static final String[] TRUE_STRINGS = { "true", "yes", "y", "on", "1" };

    private BooleanConverter underTest = BooleanConverter.INSTANCE;

    private TestPopulationContext context;

    @Before
    public void setUp() throws Exception {
        // The primitive is the default destination; tests that need the wrapper override it.
        context = new TestPopulationContext().setDestinationType(boolean.class);
    }

    @Test
    public void testConvertNullValueToBoolean() throws Exception {
        Boolean returned = underTest.convert(context.setDestinationType(Boolean.class));

        assertNull(returned);
    }

    @Test
    public void testConvertNullValueToBooleanPrimitive() {
        Boolean returned = underTest.convert(context);

        // With no source and a primitive destination the result is false rather than null.
        assertFalse(returned);
    }

    @Test
    public void testConvertPrimitiveToWrapper() {
        Boolean returned = underTest.convert(context.setSource(true).setDestinationType(Boolean.class));

        assertTrue(returned);
    }

    @Test
    public void testConvertFalseStringValuesToBooleanPrimitive() {
        testConversionToPrimitive(FALSE_STRINGS, false);
    }

    @Test
    public void testConvertFalseStringValuesToBoolean() {
        testConversionToWrapper(FALSE_STRINGS, false);
    }

    @Test
    public void testConvertTrueStringValuesToBooleanPrimitive() {
        testConversionToPrimitive(TRUE_STRINGS, true);
    }

    @Test
    public void testConvertTrueStringValuesToBoolean() {
        testConversionToWrapper(TRUE_STRINGS, true);
    }

    @Test(expected=RuntimeException.class)
    public void testAppropriateExceptionThrownIfTypeIsNotConverted() {
        // "some string" is in neither word list, so conversion must throw.
        underTest.convert(context.setSource("some string").setDestinationType(Boolean.class));
    }

    @Test(expected=RuntimeException.class)
    public void testAppropriateExceptionThrownIfTypeIsNotConvertedToPrimitive() {
        underTest.convert(context.setSource("some string"));
    }

    @Test
    public void testCanConvert() throws Exception {
        // No source is set here, so an Object destination fails even before a source is
        // considered.
        assertFalse(underTest.canConvert(context.setDestinationType(Object.class)));
        
        Object source = new Object();
        assertFalse(underTest.canConvert(context.setSource(source).setDestinationType(Object.class)));

        context.setDestinationType(Boolean.class);
        // Both Boolean and boolean accept a null source and a plain Object, so canConvert does not
        // inspect the source.
        assertTrue(underTest.canConvert(context.setSource(null)));
        assertTrue(underTest.canConvert(context.setSource(source)));

        context.setDestinationType(boolean.class);
        assertTrue(underTest.canConvert(context.setSource(null)));
        assertTrue(underTest.canConvert(context.setSource(source)));
    }

    private void testConversionToWrapper(String[] strings, Boolean expected) {
        context.setDestinationType(Boolean.class);

        for (String string : strings) {
            Boolean returned = underTest.convert(context.setSource(string));
            assertEquals(expected, returned);

            // The wrapper is neither a String nor a Boolean, yet the same result is expected as
            // for the bare word.
            returned = underTest.convert(context.setSource(new BooleanConverterTestClass(string)));
            assertEquals(expected, returned);
        }
    }

    /**
     * Relies on setUp leaving boolean as destination type; the primitive result is compared as a
     * Boolean.
     */
    private void testConversionToPrimitive(String[] strings, Boolean expected) {
        for (String string : strings) {
            Boolean returned = underTest.convert(context.setSource(string));
            assertEquals(expected, returned);

            returned = underTest.convert(context.setSource(new BooleanConverterTestClass(string)));
            assertEquals(expected, returned);
        }
    }

    public static final class BooleanConverterTestClass {
        private String string;

        public BooleanConverterTestClass(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }

        @Override
        public String toString() {
            return string;
        }
    }
}
