/*
 * Tests that the standard post-processor resolver picks one processor for a population context,
 * either from per-property configuration or from the global list registered in the execution
 * context. Each test stubs the mocked context's source and destination configurations for the
 * Default and All groups, then calls getFirstAppropriatePostProcessor and checks the result or
 * expects an IllegalStateException. The nested test processors report applicability through a
 * static APPLICABLE flag, so tests switch them on directly and the teardown switches them back
 * off. They differ only in how the resolver can obtain an instance: a public constructor, a static
 * instance field, or neither.
 */
package net.drametro.object.mapper.construction.postprocessor.resolver;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.analysis.result.PropertyConfiguration;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.postprocessor.PostProcessor;
import net.drametro.object.mapper.context.All;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.Default;
import net.drametro.object.mapper.context.ExecutionContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.when;

public class StandardPostProcessorResolverTest
{
    /**
     * The shared INSTANCE is used, so these tests cover the resolver as production code gets it.
     */
    private StandardPostProcessorResolver underTest = StandardPostProcessorResolver.INSTANCE;

    @Mock
    private PostProcessor postProcessor1;

    @Mock
    private PostProcessor postProcessor2;

    @Mock
    private PostProcessor postProcessor3;

    @Mock
    private PopulationContext context;

    @Mock
    private PropertyConfiguration config1;

    @Mock
    private PropertyConfiguration config2;

    /**
     * The execution context and the static flags outlive a single test, so both are reset here;
     * otherwise one test's configuration or applicability would leak into the next.
     */
    @After
    public void clearContext()
    {
        ExecutionContext.clear();
        TestProcessorWithPublicStaticInstanceField.APPLICABLE = false;
        TestProcessorWithHiddenNoArgsConstructor.APPLICABLE = false;
        TestProcessorWithPublicNoArgsConstructor.APPLICABLE = false;
        TestProcessorWithPublicStaticFinalInstanceField.APPLICABLE = false;
    }

    /**
     * Registers three mocked processors globally in a fixed order; the fallback test relies on
     * that order.
     */
    @Before
    public void setUp() throws Exception
    {
        MockitoAnnotations.initMocks(this);
        // The processors are added one after another, so their order in the configuration is 1, 2,
        // 3.
        ConversionConfiguration configuration = new ConversionConfiguration()
                .addPostProcessor(postProcessor1)
                .addPostProcessor(postProcessor2)
                .addPostProcessor(postProcessor3);

        ExecutionContext.set(new ExecutionContext(configuration, new ObjectMappingService()));
    }

    /**
     * The context is left unstubbed, so Mockito returns null for every source and destination
     * configuration lookup, leaving only the global list to choose from.
     */
    @Test
    public void testGetFirstAppropriatePostProcessorWhenNoSpecificPostProcessorsAreConfigured()
    {
        // With 1 not applicable and both 2 and 3 applicable, the expected result is 2, showing the
        // first applicable entry in registration order wins rather than the last.
        when(postProcessor1.isApplicableFor(context)).thenReturn(false);
        when(postProcessor2.isApplicableFor(context)).thenReturn(true);
        when(postProcessor3.isApplicableFor(context)).thenReturn(true);

        PostProcessor<?, ?> returned = underTest.getFirstAppropriatePostProcessor(context);

        assertEquals(postProcessor2, returned);
    }

    /**
     * The processor class named by the source configuration for Default must be instantiated, here
     * through its public no-arg constructor, and returned since it is applicable.
     */
    @Test
    public void testPostProcessorConfiguredOnSource()
    {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        stubPostProcessor(config1, TestProcessorWithPublicNoArgsConstructor.class);
        TestProcessorWithPublicNoArgsConstructor.APPLICABLE = true;
        PostProcessor<?, ?> returned = underTest.getFirstAppropriatePostProcessor(context);
        assertEquals(TestProcessorWithPublicNoArgsConstructor.class, returned.getClass());
    }

    @Test
    public void testProcessorConfiguredOnDestination()
    {
        when(context.getDestinationConfiguration(Default.class)).thenReturn(config2);
        stubPostProcessor(config2, TestProcessorWithPublicNoArgsConstructor.class);
        TestProcessorWithPublicNoArgsConstructor.APPLICABLE = true;
        PostProcessor<?, ?> returned = underTest.getFirstAppropriatePostProcessor(context);
        assertEquals(TestProcessorWithPublicNoArgsConstructor.class, returned.getClass());
    }

    /**
     * Source and destination name different classes for the same group, which the resolver is
     * expected to reject with IllegalStateException before returning anything.
     */
    @Test(expected = IllegalStateException.class)
    public void testDifferentProcessorConfiguredOnDestinationAndSource()
    {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        when(context.getDestinationConfiguration(Default.class)).thenReturn(config2);
        stubPostProcessor(config1, TestProcessorWithPublicNoArgsConstructor.class);
        stubPostProcessor(config2, TestProcessorWithPublicStaticFinalInstanceField.class);
        TestProcessorWithPublicNoArgsConstructor.APPLICABLE = true;
        PostProcessor<?, ?> returned = underTest.getFirstAppropriatePostProcessor(context);
        assertEquals(TestProcessorWithPublicNoArgsConstructor.class, returned.getClass());
    }

    /**
     * The configured processor keeps APPLICABLE false, so an explicitly configured but
     * inapplicable processor is expected to fail with IllegalStateException rather than fall back
     * to the global list.
     */
    @Test(expected = IllegalStateException.class)
    public void testProcessorConfiguredForSpecificGroupWhichIsNotApplicableToTheContext()
    {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        stubPostProcessor(config1, TestProcessorWithPublicNoArgsConstructor.class);
        underTest.getFirstAppropriatePostProcessor(context);
    }

    /**
     * Naming the PostProcessor interface itself for Default counts as no specific processor, so
     * the resolver is expected to look at the All group, here found on the source side.
     */
    @Test
    public void testProcessorConfiguredForAllReturnedForGroupIfConfiguredOnSourceAndNoSpecificProcessorFoundForGroup()
    {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        stubPostProcessor(config1, PostProcessor.class);
        when(context.getDestinationConfiguration(Default.class)).thenReturn(null);
        when(context.getSourceConfiguration(All.class)).thenReturn(config2);
        stubPostProcessor(config2, TestProcessorWithPublicStaticInstanceField.class);
        TestProcessorWithPublicStaticInstanceField.APPLICABLE = true;
        PostProcessor<?, ?> returned = underTest.getFirstAppropriatePostProcessor(context);
        // The class has only a private constructor, so the returned object must be the one held in
        // its public static field.
        assertEquals(TestProcessorWithPublicStaticInstanceField.INSTANCE, returned);
    }

    /**
     * Same fallback as above, but the All configuration exists only on the destination, so the
     * lookup must try the source first and then the destination.
     */
    @Test
    public void testProcessorConfiguredForAllReturnedForGroupIfConfiguredOnDestinationAndNoSpecificProcessorFoundForGroup()
    {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        stubPostProcessor(config1, PostProcessor.class);
        when(context.getDestinationConfiguration(Default.class)).thenReturn(null);
        when(context.getSourceConfiguration(All.class)).thenReturn(null);
        when(context.getDestinationConfiguration(All.class)).thenReturn(config2);
        stubPostProcessor(config2, TestProcessorWithPublicStaticFinalInstanceField.class);
        TestProcessorWithPublicStaticFinalInstanceField.APPLICABLE = true;
        PostProcessor<?, ?> returned = underTest.getFirstAppropriatePostProcessor(context);
        // The field is named SOME_VAR, not INSTANCE, so the resolver is expected to find the
        // static instance by its type and not by its name; being final makes no difference.
        assertEquals(TestProcessorWithPublicStaticFinalInstanceField.SOME_VAR, returned);
    }

    /**
     * The All group processor is found but APPLICABLE stays false, so the fallback is expected to
     * fail the same way as an inapplicable group-specific processor.
     */
    @Test(expected = IllegalStateException.class)
    public void testProcessorConfiguredForAllGroupWhichIsNotApplicableToTheContext()
    {
        when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        stubPostProcessor(config1, PostProcessor.class);
        when(context.getDestinationConfiguration(Default.class)).thenReturn(null);
        when(context.getSourceConfiguration(All.class)).thenReturn(config2);
        stubPostProcessor(config2, TestProcessorWithPublicStaticFinalInstanceField.class);
        underTest.getFirstAppropriatePostProcessor(context);
    }

    /**
     * A private constructor and no static instance field leave the resolver no way to get an
     * instance, which is expected to raise IllegalStateException even though the class would be
     * applicable.
     */
    @Test(expected = IllegalStateException.class)
    public void testProcessorWithoutPublicConstructorOrStaticInstanceVariable()
    {
        when(context.getDestinationConfiguration(Default.class)).thenReturn(config2);
        stubPostProcessor(config2, TestProcessorWithHiddenNoArgsConstructor.class);
        TestProcessorWithHiddenNoArgsConstructor.APPLICABLE = true;
        underTest.getFirstAppropriatePostProcessor(context);
    }

    /**
     * Instantiable only through its public no-arg constructor.
     */
    public static class TestProcessorWithPublicNoArgsConstructor implements PostProcessor<Object, Object>
    {
        /**
         * Static so a test can switch applicability without holding the instance the resolver
         * creates.
         */
        private static boolean APPLICABLE = false;

        public void postProcess(PopulationContext<Object, Object> context)
        {

        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context)
        {
            return APPLICABLE;
        }
    }

    /**
     * Has neither a public constructor nor a static instance, so it cannot be obtained.
     */
    public static class TestProcessorWithHiddenNoArgsConstructor implements PostProcessor<Object, Object>
    {
        private static boolean APPLICABLE = false;

        private TestProcessorWithHiddenNoArgsConstructor()
        {
        }

        public void postProcess(PopulationContext<Object, Object> context)
        {

        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context)
        {
            return APPLICABLE;
        }
    }

    /**
     * Instantiable only through the public static, non-final INSTANCE field.
     */
    public static class TestProcessorWithPublicStaticInstanceField implements PostProcessor<Object, Object>
    {
        private static boolean APPLICABLE = false;

        public static TestProcessorWithPublicStaticInstanceField INSTANCE = new TestProcessorWithPublicStaticInstanceField();

        private TestProcessorWithPublicStaticInstanceField()
        {
        }

        public void postProcess(PopulationContext<Object, Object> context)
        {

        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context)
        {
            return APPLICABLE;
        }
    }

    /**
     * Instantiable only through a public static final field with an unrelated name.
     */
    public static class TestProcessorWithPublicStaticFinalInstanceField implements PostProcessor<Object, Object>
    {
        private static boolean APPLICABLE = false;

        public static final TestProcessorWithPublicStaticFinalInstanceField SOME_VAR = new TestProcessorWithPublicStaticFinalInstanceField();

        private TestProcessorWithPublicStaticFinalInstanceField()
        {
        }

        public void postProcess(PopulationContext<Object, Object> context)
        {

        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context)
        {
            return APPLICABLE;
        }
    }

    /**
     * A raw Class parameter lets both the test processors and the PostProcessor interface be
     * passed as the configured value.
     */
    private void stubPostProcessor(PropertyConfiguration config, Class postProcessorClass)
    {
        when(config.getPostProcessor()).thenReturn(postProcessorClass);
    }
}
