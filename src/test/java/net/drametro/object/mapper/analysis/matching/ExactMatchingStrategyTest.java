/*
 * Checks that ExactMatchingStrategy pairs source and destination property trees by exact name at
 * the same depth, and only under parents that were themselves matched. Each test builds
 * PropertyPath trees from mocked elements through createPropertyPath and passes them, with a
 * mocked TypePair, to resolveMatches. It then checks the returned PropertyMapping tree against the
 * input paths with assertMapping. Before each test, setUp installs a mocked ExecutionContext whose
 * configuration is a default ConversionConfiguration; tearDown clears it once after all tests.
 */
package net.drametro.object.mapper.analysis.matching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPath;
import net.drametro.object.mapper.analysis.result.PropertyPathElement;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

@SuppressWarnings("unchecked")
public class ExactMatchingStrategyTest {

    /**
     * The shared singleton is used directly, so every test exercises the same instance.
     */
    private ExactMatchingStrategy underTest = ExactMatchingStrategy.INSTANCE;

    @Mock
    private TypePair types;

    @Mock
    private ExecutionContext executionContext;

    @Before
    public void setUp() {
        MockitoAnnotations.initMocks(this);
        ExecutionContext.set(executionContext);
        // Any configuration lookup made during matching gets a real default object rather than the
        // mock's null.
        Mockito.when(executionContext.getConversionConfiguration()).thenReturn(new ConversionConfiguration());
    }

    @AfterClass
    public static void tearDown() {
        // As an AfterClass method this runs once after the whole class, not after each test.
        ExecutionContext.clear();
    }

    @Before
    public void initMocks() {
        MockitoAnnotations.initMocks(this);
    }

    @Test
    public void testResolveMatchesForHierarchy() {
        List<PropertyPath> sourcePaths = new ArrayList<>();
        PropertyPath sourceChild1 = createPropertyPath("property1");
        PropertyPath sourceChild2 = createPropertyPath("property2", createPropertyPath("property4"));
        PropertyPath sourceChild3 = createPropertyPath("property3", createPropertyPath("property5"));
        PropertyPath sourceProperty1 = createPropertyPath("property1", sourceChild1, sourceChild2, sourceChild3);
        sourcePaths.add(sourceProperty1);

        List<PropertyPath> destinationPaths = new ArrayList<>();
        PropertyPath destChild1 = createPropertyPath("property1");
        // Only property1 and property2 appear at this level on both sides. property5 sits under
        // property3 in the source but under property4 here, so it must not be paired, because its
        // parents differ.
        PropertyPath destChild2 = createPropertyPath("property2", createPropertyPath("property3"));
        PropertyPath destChild3 = createPropertyPath("property4", createPropertyPath("property5"));
        PropertyPath destProperty1 = createPropertyPath("property1", destChild1, destChild2, destChild3);
        destinationPaths.add(destProperty1);

        List<PropertyMapping> returned = underTest.resolveMatches(types, sourcePaths, destinationPaths);
        Assert.assertEquals(1, returned.size());

        PropertyMapping propertyMapping = returned.get(0);
        assertMapping(sourceProperty1, destProperty1, propertyMapping);

        List<PropertyMapping> children = propertyMapping.getChildren();
        // Two children are expected: property1 and property2 match by name. Source property3 has
        // no destination sibling with that name, and destination property4 has no source sibling
        // with that name.
        Assert.assertEquals(2, children.size());
        assertMapping(sourceChild1, destChild1, children.get(0));
        assertMapping(sourceChild2, destChild2, children.get(1));
    }

    @Test
    public void testDoesNotMatchPropertiesAtDifferentLevels() {
        List<PropertyPath> sourcePaths = new ArrayList<>();
        PropertyPath sourceProperty1 = createPropertyPath("property1");
        sourcePaths.add(sourceProperty1);

        List<PropertyPath> destinationPaths = new ArrayList<>();
        PropertyPath destChild1 = createPropertyPath("1");
        // Joining "property" and its child "1" would spell "property1", so an empty result shows
        // names are not joined across levels.
        PropertyPath destProperty1 = createPropertyPath("property", destChild1);
        destinationPaths.add(destProperty1);

        List<PropertyMapping> returned = underTest.resolveMatches(types, sourcePaths, destinationPaths);
        Assert.assertEquals(0, returned.size());
    }

    private void assertMapping(PropertyPath sourceProperty, PropertyPath destProperty, PropertyMapping mapping) {
        // Compares the underlying property objects held by the paths, not the path wrappers.
        Assert.assertEquals(sourceProperty.getProperty(), mapping.getSourceProperty());
        Assert.assertEquals(destProperty.getProperty(), mapping.getDestinationProperty());
    }

    private PropertyPath createPropertyPath(String name, PropertyPath... children) {
        PropertyPathElement element = Mockito.mock(PropertyPathElement.class);
        Mockito.when(element.getName()).thenReturn(name);
        // Every element reports Object as its type, so the trees differ only in their names.
        Mockito.when(element.getType()).thenReturn(Object.class);
        PropertyPath path = new PropertyPath(element);
        // With no children given, Arrays.asList yields an empty list, so leaves carry an empty
        // list rather than null.
        path.setChildren(Arrays.asList(children));

        return path;
    }
}
