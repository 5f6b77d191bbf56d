/*
 * Checks how the shared StandardConverterResolver chooses a converter for a mocked
 * PopulationContext. Custom converters registered in the static ExecutionContext are expected to
 * be tried in registration order before the defaults. A converter class named by the source or
 * destination PropertyConfiguration, for the Default group and then the All group, is expected to
 * be created or taken from a public static field. setUp must install the context before each test,
 * and clearContext must clear it afterwards along with the static CAN_CONVERT flags that switch
 * each nested converter's canConvert from the test.
 */
package net.drametro.object.mapper.construction.converter.resolver;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.when;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.analysis.result.PropertyConfiguration;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.converter.BooleanConverter;
import net.drametro.object.mapper.construction.converter.Converter;
import net.drametro.object.mapper.context.All;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.Default;
import net.drametro.object.mapper.context.ExecutionContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

public class StandardConverterResolverTest {
    @Mock
    private Converter customConverter1;
    @Mock
    private Converter customConverter2;
    @Mock
    private Converter customConverter3;
    @Mock
    private Converter testConverter;
    /**
     * Getters that are not stubbed return null, and canConvert on the mocked converters returns
     * false, so leaving a configuration unstubbed is how a test makes that side absent.
     */
    @Mock
    private PopulationContext context;
    @Mock
    private PropertyConfiguration config1;
    @Mock
    private PropertyConfiguration config2;

    /**
     * The singleton is used as is; all per-test setup goes through ExecutionContext and the mocks.
     */
    private StandardConverterResolver underTest = StandardConverterResolver.INSTANCE;

    @After
    public void clearContext() {
        // The flags are static and outlive a single test, so each is reset here; otherwise a flag
        // left true could hand a converter to a later test that expects IllegalStateException.
        ExecutionContext.clear();
        TestConverterWithHiddenNoArgsConstructor.CAN_CONVERT = false;
        TestConverterWithPublicNoArgsConstructor.CAN_CONVERT = false;
        TestConverterWithPublicStaticFinalInstanceField.CAN_CONVERT = false;
        TestConverterWithPublicStaticInstanceField.CAN_CONVERT = false;
    }

    @Before
    public void setUp() throws Exception {
        // The mock fields are null until this runs, so it has to come before they are handed to
        // ConversionConfiguration.
        MockitoAnnotations.initMocks(this);

        // The custom converters are added in the order 1, 2, 3, and the first-match test relies on
        // that order.
        ConversionConfiguration configuration = new ConversionConfiguration().addConverter(customConverter1).addConverter(customConverter2).addConverter(customConverter3);
        ExecutionContext.set(new ExecutionContext(configuration, new ObjectMappingService()));
    }

    /**
     * Converter 1 refuses while 2 and 3 both accept; the expected result is 2, so the search is
     * expected to stop at the first match in registration order.
     */
    @Test
    public void testGetFirstAppropriateCustomConverterWhenNoSpecificConvertersAreConfigured() {
        when(context.getSourceType()).thenReturn(String.class);
        when(context.getDestinationType()).thenReturn(boolean.class);

        when(customConverter1.canConvert(context)).thenReturn(false);
        when(customConverter2.canConvert(context)).thenReturn(true);
        when(customConverter3.canConvert(context)).thenReturn(true);

        Converter<?, ?> returned = underTest.getFirstAppropriateConverter(context);

        assertEquals(customConverter2, returned);
    }

    /**
     * Nothing is stubbed on the custom mocks, so all three answer false and the default
     * BooleanConverter singleton is expected for String to boolean.
     */
    @Test
    public void testFirstAppropriateDefaultConverterReturnedIfNoCustomConvertersAreAppropriate() {
        when(context.getSourceType()).thenReturn(String.class);
        when(context.getDestinationType()).thenReturn(boolean.class);

        Converter<?, ?> returned = underTest.getFirstAppropriateConverter(context);

        assertEquals(BooleanConverter.INSTANCE, returned);
    }

    /**
     * Only the source Default configuration is stubbed, so that class alone decides, and a new
     * instance is expected from the public no-args constructor; only the class is compared.
     */
    @Test
    public void testConverterConfiguredOnSource() {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);

        stubConverter(config1, TestConverterWithPublicNoArgsConstructor.class);

        TestConverterWithPublicNoArgsConstructor.CAN_CONVERT = true;

        Converter<?, ?> returned = underTest.getFirstAppropriateConverter(context);

        assertEquals(TestConverterWithPublicNoArgsConstructor.class, returned.getClass());
    }

    @Test
    public void testConverterConfiguredOnDestination() {
        when(context.getDestinationConfiguration(Default.class)).thenReturn(config2);

        stubConverter(config2, TestConverterWithPublicNoArgsConstructor.class);

        TestConverterWithPublicNoArgsConstructor.CAN_CONVERT = true;

        Converter<?, ?> returned = underTest.getFirstAppropriateConverter(context);

        assertEquals(TestConverterWithPublicNoArgsConstructor.class, returned.getClass());
    }

    /**
     * Source and destination name different classes for the same group, and this conflict is
     * expected to raise IllegalStateException before anything is returned.
     */
    @Test(expected = IllegalStateException.class)
    public void testDifferentConverterConfiguredOnDestinationAndSource() {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        when(context.getDestinationConfiguration(Default.class)).thenReturn(config2);

        stubConverter(config1, TestConverterWithPublicNoArgsConstructor.class);
        stubConverter(config2, TestConverterWithPublicStaticFinalInstanceField.class);

        TestConverterWithPublicNoArgsConstructor.CAN_CONVERT = true;

        Converter<?, ?> returned = underTest.getFirstAppropriateConverter(context);

        assertEquals(TestConverterWithPublicNoArgsConstructor.class, returned.getClass());
    }

    /**
     * CAN_CONVERT stays false, so the configured converter refuses the context; the expected
     * outcome is IllegalStateException rather than falling back to the custom or default
     * converters.
     */
    @Test(expected = IllegalStateException.class)
    public void testConverterConfiguredForSpecificGroupWhichIsNotApplicableToTheContext() {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);

        stubConverter(config1, TestConverterWithPublicNoArgsConstructor.class);

        underTest.getFirstAppropriateConverter(context);
    }

    /**
     * Naming the Converter interface itself on the Default configuration stands here for no
     * specific converter for that group. The resolver is expected to move on to the All group on
     * the source side and return the existing INSTANCE value, compared by identity because equals
     * is not overridden.
     */
    @Test
    public void testConverterConfiguredForAllReturnedForGroupIfConfiguredOnSourceAndNoSpecificConverterFoundForGroup() {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);

        stubConverter(config1, Converter.class);

        when(context.getDestinationConfiguration(Default.class)).thenReturn(null);
        when(context.getSourceConfiguration(All.class)).thenReturn(config2);

        stubConverter(config2, TestConverterWithPublicStaticInstanceField.class);

        TestConverterWithPublicStaticInstanceField.CAN_CONVERT = true;

        Converter<?, ?> returned = underTest.getFirstAppropriateConverter(context);

        assertEquals(TestConverterWithPublicStaticInstanceField.INSTANCE, returned);
    }

    /**
     * Same fallback with the All entry only on the destination; the field is named SOME_VAR, so
     * the static instance is expected to be found regardless of its name.
     */
    @Test
    public void testConverterConfiguredForAllReturnedForGroupIfConfiguredOnDestinationAndNoSpecificConverterFoundForGroup() {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);

        stubConverter(config1, Converter.class);

        when(context.getDestinationConfiguration(Default.class)).thenReturn(null);
        when(context.getSourceConfiguration(All.class)).thenReturn(null);
        when(context.getDestinationConfiguration(All.class)).thenReturn(config2);

        stubConverter(config2, TestConverterWithPublicStaticFinalInstanceField.class);

        TestConverterWithPublicStaticFinalInstanceField.CAN_CONVERT = true;

        Converter<?, ?> returned = underTest.getFirstAppropriateConverter(context);

        assertEquals(TestConverterWithPublicStaticFinalInstanceField.SOME_VAR, returned);
    }

    /**
     * The All-group converter is found but refuses because its flag is false, which is expected to
     * raise IllegalStateException as in the Default-group case.
     */
    @Test(expected = IllegalStateException.class)
    public void testConverterConfiguredForAllGroupWhichIsNotApplicableToTheContext() {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);

        stubConverter(config1, Converter.class);

        when(context.getDestinationConfiguration(Default.class)).thenReturn(null);
        when(context.getSourceConfiguration(All.class)).thenReturn(config2);

        stubConverter(config2, TestConverterWithPublicStaticFinalInstanceField.class);

        underTest.getFirstAppropriateConverter(context);
    }

    /**
     * canConvert would answer true, but with only a private constructor and no public static
     * instance field no instance can be obtained, so IllegalStateException is expected.
     */
    @Test(expected = IllegalStateException.class)
    public void testConverterWithoutPublicConstructorOrStaticInstanceVariable() {
        when(context.getDestinationConfiguration(Default.class)).thenReturn(config2);

        stubConverter(config2, TestConverterWithHiddenNoArgsConstructor.class);

        TestConverterWithHiddenNoArgsConstructor.CAN_CONVERT = true;

        underTest.getFirstAppropriateConverter(context);
    }

    /**
     * Declares no constructor, so Java's default public no-args constructor is the way to create
     * it.
     */
    public static class TestConverterWithPublicNoArgsConstructor implements Converter<Object, Object> {
        private static boolean CAN_CONVERT = false;

        public Object convert(PopulationContext<Object, Object> context) {
            return null;
        }

        @Override
        public boolean canConvert(PopulationContext<?, ?> context) {
            return CAN_CONVERT;
        }
    }

    public static class TestConverterWithHiddenNoArgsConstructor implements Converter<Object, Object> {
        private static boolean CAN_CONVERT = false;

        private TestConverterWithHiddenNoArgsConstructor() {

        }

        public Object convert(PopulationContext<Object, Object> context) {
            return null;
        }

        @Override
        public boolean canConvert(PopulationContext<?, ?> context) {
            return CAN_CONVERT;
        }
    }

    /**
     * The instance can only be reached through the public static field, because the constructor is
     * private; the field is not final.
     */
    public static class TestConverterWithPublicStaticInstanceField implements Converter<Object, Object> {
        private static boolean CAN_CONVERT = false;
        public static TestConverterWithPublicStaticInstanceField INSTANCE = new TestConverterWithPublicStaticInstanceField();

        private TestConverterWithPublicStaticInstanceField() {

        }

        public Object convert(PopulationContext<Object, Object> context) {
            return null;
        }

        @Override
        public boolean canConvert(PopulationContext<?, ?> context) {
            return CAN_CONVERT;
        }
    }

    public static class TestConverterWithPublicStaticFinalInstanceField implements Converter<Object, Object> {
        private static boolean CAN_CONVERT = false;
        public static final TestConverterWithPublicStaticFinalInstanceField SOME_VAR = new TestConverterWithPublicStaticFinalInstanceField();

        private TestConverterWithPublicStaticFinalInstanceField() {

        }

        public Object convert(PopulationContext<Object, Object> context) {
            return null;
        }

        @Override
        public boolean canConvert(PopulationContext<?, ?> context) {
            return CAN_CONVERT;
        }
    }

    /**
     * Raw Class, so both the Converter interface and the nested test classes can be given to the
     * mocked getConverter.
     */
    private void stubConverter(final PropertyConfiguration config, final Class converterClass) {
        when(config.getConverter()).thenReturn(converterClass);
    }
}
