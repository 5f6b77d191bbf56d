/*
 * Tests PropertyGroupRule's inclusion decision by wrapping mocked source and destination path
 * elements in a real PropertyPopulationContext and stubbing what each path answers for the
 * configured group. setUp builds the rule as an anonymous subclass whose getConfiguration override
 * hands back a configuration carrying configuredGroup. Each test therefore records a group through
 * stubConfiguredGroupRetrieval, stubs isIncludedInGroup on both paths for that same group, and
 * only then calls isIncluded. The last test checks isApplicableFor with nothing stubbed.
 */
package net.drametro.object.mapper.construction.rule;

import net.drametro.object.mapper.ExclusiveGroup;
import net.drametro.object.mapper.ImplicitExclusiveGroup;
import net.drametro.object.mapper.InclusiveGroup;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPathElement;
import net.drametro.object.mapper.construction.PropertyPopulationContext;
import net.drametro.object.mapper.construction.RootPopulationContext;
import net.drametro.object.mapper.context.ConversionConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

/**
 * Inclusive groups need both source and destination paths included; exclusive and implicit
 * exclusive groups need either one.
 */
public class PropertyGroupRuleTest
{
    /**
     * Rebuilt in every setUp, so each test starts from a new anonymous subclass.
     */
    private PropertyGroupRule underTest;
    /**
     * Read through the overridden getConfiguration on each call, so a value set after setUp still
     * takes effect.
     */
    private Class<?> configuredGroup;
    /**
     * Built in setUp with the destination path passed before the source path, matching the
     * constructor's parameter order.
     */
    private PropertyPopulationContext<Object, Object> context;

    @Mock
    private PropertyMapping mapping;

    /**
     * Only isIncludedInGroup is stubbed on this mock, and only for the group the test configures.
     */
    @Mock
    private PropertyPathElement sourcePath;

    @Mock
    private PropertyPathElement destPath;

    /**
     * Passed to the context as the source object; no test stubs anything on it.
     */
    @Mock
    private Object source;

    @Mock
    private Object destination;

    @Before
    public void setUp() throws Exception
    {
        // Must run before the context is built, because the path mocks are handed to its
        // constructor and would still be null otherwise.
        MockitoAnnotations.initMocks(this);

        // The rule sees only the mocked source and destination paths.
        context = new PropertyPopulationContext(new RootPopulationContext(new Object(), Object.class),
                destPath, sourcePath, source, Object.class);

        // The override lets each test pick the group through configuredGroup.
        underTest = new PropertyGroupRule()
        {
            // The override replaces the configuration the rule would normally obtain, so the tests
            // need no execution context to be set up.
            protected ConversionConfiguration getConfiguration()
            {
                // A fresh configuration is built on every call, so the latest configuredGroup is
                // always used.
                return new ConversionConfiguration()
                        .setGroup(configuredGroup);
            }
        };
    }

    /**
     * Inclusive means AND: both paths must report membership.
     */
    @Test
    public void testPropertyIncludedInInclusiveGroupIfNeitherIsExcluded()
    {
        // Inclusive with true and true: true AND true gives true.
        stubConfiguredGroupRetrieval(InclusiveGroup.class);
        when(sourcePath.isIncludedInGroup(InclusiveGroup.class)).thenReturn(true);
        when(destPath.isIncludedInGroup(InclusiveGroup.class)).thenReturn(true);
        boolean returned = underTest.isIncluded(context);
        assertTrue(returned);
    }

    @Test
    public void testPropertyExcludedFromInclusiveGroupIfSourceIsExcluded()
    {
        stubConfiguredGroupRetrieval(InclusiveGroup.class);
        // Inclusive with source false and destination true: false AND true gives false, so one
        // missing path is enough to exclude.
        when(sourcePath.isIncludedInGroup(InclusiveGroup.class)).thenReturn(false);
        when(destPath.isIncludedInGroup(InclusiveGroup.class)).thenReturn(true);
        boolean returned = underTest.isIncluded(context);
        assertFalse(returned);
    }

    @Test
    public void testPropertyExcludedFromInclusiveGroupIfDestinationIsExcluded()
    {
        // Inclusive with source true and destination false also gives false.
        stubConfiguredGroupRetrieval(InclusiveGroup.class);
        when(sourcePath.isIncludedInGroup(InclusiveGroup.class)).thenReturn(true);
        when(destPath.isIncludedInGroup(InclusiveGroup.class)).thenReturn(false);
        boolean returned = underTest.isIncluded(context);
        assertFalse(returned);
    }

    /**
     * Exclusive means OR: one included path is enough.
     */
    @Test
    public void testPropertyExcludedFromExclusiveGroupIfNeitherIsIncluded()
    {
        stubConfiguredGroupRetrieval(ExclusiveGroup.class);
        // Exclusive with false and false: false OR false gives false, the only exclusion case.
        when(sourcePath.isIncludedInGroup(ExclusiveGroup.class)).thenReturn(false);
        when(destPath.isIncludedInGroup(ExclusiveGroup.class)).thenReturn(false);
        boolean returned = underTest.isIncluded(context);
        assertFalse(returned);
    }

    @Test
    public void testPropertyIncludedInExclusiveGroupIfSourceIsIncluded()
    {
        stubConfiguredGroupRetrieval(ExclusiveGroup.class);
        // Exclusive with source true and destination false: true OR false gives true.
        when(sourcePath.isIncludedInGroup(ExclusiveGroup.class)).thenReturn(true);
        when(destPath.isIncludedInGroup(ExclusiveGroup.class)).thenReturn(false);
        boolean returned = underTest.isIncluded(context);
        assertTrue(returned);
    }

    @Test
    public void testPropertyIncludedInExclusiveGroupIfDestinationIsIncluded()
    {
        // Exclusive with only the destination path included still gives true.
        stubConfiguredGroupRetrieval(ExclusiveGroup.class);
        when(sourcePath.isIncludedInGroup(ExclusiveGroup.class)).thenReturn(false);
        when(destPath.isIncludedInGroup(ExclusiveGroup.class)).thenReturn(true);
        boolean returned = underTest.isIncluded(context);
        assertTrue(returned);
    }

    /**
     * Implicit exclusive follows the same OR rule as exclusive.
     */
    @Test
    public void testPropertyExcludedFromImplicitExclusiveGroupIfNeitherIsIncluded()
    {
        stubConfiguredGroupRetrieval(ImplicitExclusiveGroup.class);
        // Implicit exclusive with both paths not included: false OR false gives false.
        when(sourcePath.isIncludedInGroup(ImplicitExclusiveGroup.class)).thenReturn(false);
        when(destPath.isIncludedInGroup(ImplicitExclusiveGroup.class)).thenReturn(false);
        boolean returned = underTest.isIncluded(context);
        assertFalse(returned);
    }

    @Test
    public void testPropertyIncludedInImplicitExclusiveGroupIfSourceIsIncluded()
    {
        stubConfiguredGroupRetrieval(ImplicitExclusiveGroup.class);
        // Implicit exclusive with only the source path included gives true.
        when(sourcePath.isIncludedInGroup(ImplicitExclusiveGroup.class)).thenReturn(true);
        when(destPath.isIncludedInGroup(ImplicitExclusiveGroup.class)).thenReturn(false);
        boolean returned = underTest.isIncluded(context);
        assertTrue(returned);
    }

    @Test
    public void testPropertyIncludedInImplicitExclusiveGroupIfDestinationIsIncluded()
    {
        // Implicit exclusive with only the destination path included gives true.
        stubConfiguredGroupRetrieval(ImplicitExclusiveGroup.class);
        when(sourcePath.isIncludedInGroup(ImplicitExclusiveGroup.class)).thenReturn(false);
        when(destPath.isIncludedInGroup(ImplicitExclusiveGroup.class)).thenReturn(true);
        boolean returned = underTest.isIncluded(context);
        assertTrue(returned);
    }

    /**
     * No group is recorded here, so configuredGroup keeps whatever value it had.
     */
    @Test
    public void testApplicableForEverything() throws Exception
    {
        // Nothing is stubbed, so the rule applies whatever the group or paths.
        assertTrue(underTest.isApplicableFor(context));
    }

    /**
     * This only records the group, so it must run before isIncluded, which reads it.
     */
    private void stubConfiguredGroupRetrieval(Class group)
    {
        // The raw Class parameter lets any of the three group classes be passed without generic
        // casts.
        configuredGroup = group;
    }
}
