/*
 * Tests AssignableTypeConverter: convert returns the source unchanged, null included, and
 * canConvert depends on the source implementing the destination interface, on a destination
 * generic type being present, and, once a GenericTypeResolver is registered, on the type arguments
 * it reports. Each test builds its own ConversionConfiguration inside a new ExecutionContext, so
 * the resolver added in testCanConvert is seen by the converter through that context, and the
 * context is cleared after each test.
 */
package net.drametro.object.mapper.construction.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.analysis.result.PropertyPathElement;
import net.drametro.object.mapper.construction.TestPopulationContext;
import net.drametro.object.mapper.construction.type.GenericTypeResolver;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

public class AssignableTypeConverterTest {

    private AssignableTypeConverter underTest = AssignableTypeConverter.INSTANCE;

    private TestPopulationContext context;
    private ConversionConfiguration conversionConfiguration;

    @Mock
    private PropertyPathElement destinationProperty;

    @Before
    public void setUp() {
        MockitoAnnotations.initMocks(this);
        // Every test starts with the interface as destination type, so assignability is judged
        // against AssignableTypeTestInterface.
        context = new TestPopulationContext().setDestinationType(AssignableTypeTestInterface.class);
        conversionConfiguration = new ConversionConfiguration();
        ExecutionContext.set(new ExecutionContext(conversionConfiguration, new ObjectMappingService()));
    }

    @After
    public void tearDown() {
        ExecutionContext.clear();
    }

    @Test
    public void testConvertNullObject() throws Exception {
        // No source is set, so the source is null and the expected result is null.
        Object returned = underTest.convert(context);
        
        assertNull(returned);
    }

    @Test
    public void testConvertObject() throws Exception {
        AssignableTypeTestClass source = new AssignableTypeTestClass();
        Object returned = underTest.convert(context.setSource(source));
        
        // The test class does not override equals, so this asserts that the same instance is
        // returned.
        assertEquals(source, returned);
    }

    @Test
    public void testCanConvert() throws Exception {
        context.setDestinationProperty(destinationProperty);

        // A null source and a plain Object both fail, since neither implements the destination
        // interface.
        assertFalse(underTest.canConvert(context));
        assertFalse(underTest.canConvert(context.setSource(new Object())));

        context.setSource(new AssignableTypeTestClass());
        context.setDestinationGenericType(AssignableTypeTestClass.class);

        assertTrue(underTest.canConvert(context));

        // The resolver applies only to AssignableTypeTestClass2 sources, so the next check with an
        // AssignableTypeTestClass source is unaffected.
        conversionConfiguration.addGenericTypeResolver(new AssignableTypeGenericTypeResolver());

        assertTrue(underTest.canConvert(context));

        context.setSource(new AssignableTypeTestClass2());

        // For AssignableTypeTestClass2 the resolver reports Object as both source and destination
        // type argument, and canConvert stays true.
        assertTrue(underTest.canConvert(context));

        // The field is static, so the resolver already registered now reports String against the
        // source's Object and canConvert turns false.
        AssignableTypeGenericTypeResolver.DESTINATION_CLASS = String.class;

        assertFalse(underTest.canConvert(context));

        // The resolver does not apply to this class, so the String destination argument no longer
        // matters.
        context.setSource(new AssignableTypeTestClass());

        assertTrue(underTest.canConvert(context));

        // Without a destination generic type canConvert is false even for an assignable source.
        context.setDestinationGenericType(null);

        assertFalse(underTest.canConvert(context));
    }

    public static class AssignableTypeTestClass implements AssignableTypeTestInterface {
    }

    public static class AssignableTypeTestClass2 implements AssignableTypeTestInterface {
    }

    public interface AssignableTypeTestInterface {
    }

    /**
     * Reports fixed type-argument lists whatever source it is given; only DESTINATION_CLASS can
     * change.
     */
    public static class AssignableTypeGenericTypeResolver implements GenericTypeResolver {

        private static Class<?> DESTINATION_CLASS = Object.class;

        @Override
        public List<Class<?>> getSourceTypeArguments(Object source) {
            return Arrays.asList((Class<?>) Object.class);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(Object source) {
            return Arrays.asList(DESTINATION_CLASS);
        }

        @Override
        public Class[] getApplicableSourceTypes() {
            return new Class[] { AssignableTypeTestClass2.class };
        }
    }
}
