/*
 * Runs end-to-end mappings through a real ObjectMapper, from field-based source fixtures to
 * destination fixtures, and checks which properties get copied. Each test builds a fresh mapper,
 * maps a source with an optional ConversionConfiguration naming a group, and compares the
 * top-level property with the nested inner value. The group tests show that either the source
 * class or the destination class can keep a property out of a mapping. Under ExclusiveGroup a
 * property not included in the group is left null, and under InclusiveGroup a property excluded
 * from it is left null while the others are still copied.
 */
package net.drametro.object.mapper.mapping;

import junit.framework.Assert;

import net.drametro.object.mapper.ExclusiveGroup;
import net.drametro.object.mapper.InclusiveGroup;
import net.drametro.object.mapper.ObjectMapper;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.mapping.objects.field_based.ExcludedSimplePropertiesDestination;
import net.drametro.object.mapper.mapping.objects.field_based.ExcludedSimplePropertiesSource;
import net.drametro.object.mapper.mapping.objects.field_based.NotIncludedSimplePropertiesDestination;
import net.drametro.object.mapper.mapping.objects.field_based.NotIncludedSimplePropertiesSource;
import net.drametro.object.mapper.mapping.objects.field_based.SimplePropertiesDestination;
import net.drametro.object.mapper.mapping.objects.field_based.SimplePropertiesSource;
import net.drametro.object.mapper.mapping.objects.field_based.SimplePropertiesSource2;

import org.junit.Before;
import org.junit.Test;

public class BasicObjectMappingTest {

    private ObjectMapper underTest;

    @Before
    public void setUp() {
        // Created before each test, so no test reuses another test's mapper instance.
        underTest = new ObjectMapper();
    }

    @Test
    public void mappingNullReturnsANullValue() {
        // The mapper is expected to return null for a null source rather than throw or build a
        // destination.
        SimplePropertiesDestination returned = underTest.map(null, SimplePropertiesDestination.class);

        Assert.assertNull(returned);
    }

    @Test
    public void testCanMapSimplePropertiesWithDefaultContext() {
        SimplePropertiesSource source = new SimplePropertiesSource("some Value", new SimplePropertiesSource.SimplePropertiesInner("Some other value"));

        SimplePropertiesDestination destination = underTest.map(source, SimplePropertiesDestination.class);

        Assert.assertEquals(source.getSomeProperty(), destination.getSomeProperty());
        // The nested comparison checks that the inner object is mapped as well, not just the
        // top-level String.
        Assert.assertEquals(source.getSomeValue().getSomeValue(), destination.getSomeValue().getSomeValue());
    }

    @Test
    public void testCanMapSimplePropertiesWithInclusiveGroupContext() {
        SimplePropertiesSource source = new SimplePropertiesSource("some Value", new SimplePropertiesSource.SimplePropertiesInner("Some other value"));

        // With plain fixtures, InclusiveGroup maps every property, giving the same result as the
        // default context.
        SimplePropertiesDestination destination = underTest.map(source, SimplePropertiesDestination.class, new ConversionConfiguration().setGroup(InclusiveGroup.class));

        Assert.assertEquals(source.getSomeProperty(), destination.getSomeProperty());
        Assert.assertEquals(source.getSomeValue().getSomeValue(), destination.getSomeValue().getSomeValue());
    }

    @Test
    public void testMappingWithExclusiveGroupIgnoresPropertiesNotIncludedInTheGroupAccordingToTheSourceObject() {
        NotIncludedSimplePropertiesSource source = new NotIncludedSimplePropertiesSource("some Value", new SimplePropertiesSource.SimplePropertiesInner("Some other value"));

        SimplePropertiesDestination destination = underTest.map(source, SimplePropertiesDestination.class, new ConversionConfiguration().setGroup(ExclusiveGroup.class));

        Assert.assertNull(destination.getSomeProperty());

        // The inner object is still created even though its field is not included in the group;
        // only that field stays null.
        Assert.assertNotNull(destination.getSomeValue());
        Assert.assertNull(destination.getSomeValue().getSomeValue());
    }


    @Test
    public void testMappingWithExclusiveGroupIgnoresPropertiesNotIncludedInTheGroupAccordingToTheDestinationObject() {
        SimplePropertiesSource source = new SimplePropertiesSource("some Value", new SimplePropertiesSource.SimplePropertiesInner("Some other value"));

        NotIncludedSimplePropertiesDestination destination = underTest.map(source, NotIncludedSimplePropertiesDestination.class, new ConversionConfiguration().setGroup(ExclusiveGroup.class));

        // The same outcome as the source-side case, but here the exclusion is declared by the
        // destination class.
        Assert.assertNull(destination.getSomeProperty());

        Assert.assertNotNull(destination.getSomeValue());
        Assert.assertNull(destination.getSomeValue().getSomeValue());
    }

    @Test
    public void testMappingWithInclusiveGroupIgnoresPropertiesExcludedFromTheGroupAccordingToTheSourceObject() {
        ExcludedSimplePropertiesSource source = new ExcludedSimplePropertiesSource("some Value", new SimplePropertiesSource.SimplePropertiesInner("Some other value"));

        SimplePropertiesDestination destination = underTest.map(source, SimplePropertiesDestination.class, new ConversionConfiguration().setGroup(InclusiveGroup.class));

        Assert.assertNull(destination.getSomeProperty());

        // Only someProperty is excluded, so the nested value still arrives; contrast the
        // ExclusiveGroup tests, where the inner value is dropped too.
        Assert.assertEquals(source.getSomeValue().getSomeValue(), destination.getSomeValue().getSomeValue());
    }


    @Test
    public void testMappingWithInclusiveGroupIgnoresPropertiesExcludedFromTheGroupAccordingToTheDestinationObject() {
        SimplePropertiesSource source = new SimplePropertiesSource("some Value", new SimplePropertiesSource.SimplePropertiesInner("Some other value"));

        ExcludedSimplePropertiesDestination destination = underTest.map(source, ExcludedSimplePropertiesDestination.class, new ConversionConfiguration().setGroup(InclusiveGroup.class));

        Assert.assertNull(destination.getSomeProperty());
        Assert.assertEquals(source.getSomeValue().getSomeValue(), destination.getSomeValue().getSomeValue());
    }

    @Test
    public void testBehaviourWithPostProcessorConfigured() {
        SimplePropertiesSource2 source = new SimplePropertiesSource2("some Value", new SimplePropertiesSource2.SimplePropertiesInner("Some other value"));

        SimplePropertiesDestination destination = underTest.map(source, SimplePropertiesDestination.class);

        // The expected strings differ from the source values passed in, so the test checks that
        // the post-processor configured for SimplePropertiesSource2 sets both the top-level and
        // the nested values.
        Assert.assertEquals("First Test Value", destination.getSomeProperty());
        Assert.assertEquals("Second Test Value", destination.getSomeValue().getSomeValue());
    }

}
