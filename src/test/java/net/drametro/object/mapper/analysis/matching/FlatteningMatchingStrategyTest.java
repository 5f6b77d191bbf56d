/*
 * Tests name matching in FlatteningMatchingStrategy.INSTANCE, where a property name on one side is
 * matched token by token against a chain of nested properties on the other. Each test builds
 * source and destination trees with createPropertyPath, passes them with the mocked TypePair to
 * resolveMatches, then checks the returned mappings: their source and destination elements, the
 * intermediate paths skipped on each side, and their child mappings. setUp installs a mocked
 * ExecutionContext that serves a default ConversionConfiguration, and tearDown clears it again.
 * Results are sorted by source name wherever the test does not rely on the order the strategy
 * returns them in.
 */
package net.drametro.object.mapper.analysis.matching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPath;
import net.drametro.object.mapper.analysis.result.PropertyPathElement;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentMatcher;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

/**
 * Covers name matching where one side's name is split into tokens across nested levels on the
 * other side.
 */
@SuppressWarnings("unchecked")
public class FlatteningMatchingStrategyTest {

    /**
     * Every test calls resolveMatches on this one instance, with the mocked types and path trees
     * freshly built for that test.
     */
    private FlatteningMatchingStrategy underTest = FlatteningMatchingStrategy.INSTANCE;

    /**
     * Passed to each resolveMatches call but never stubbed, so any call made on it gets Mockito's
     * default answers.
     */
    @Mock
    private TypePair types;

    @Mock
    private ExecutionContext executionContext;

    @Before
    public void setUp() {
        // Must run before ExecutionContext.set, because until then executionContext is still null
        // and null would be installed and stubbed.
        MockitoAnnotations.initMocks(this);
        ExecutionContext.set(executionContext);
        // Without this stub the mock would hand null to any code that asks the installed context
        // for its conversion configuration. Here it returns a default-constructed configuration,
        // new for each test.
        Mockito.when(executionContext.getConversionConfiguration()).thenReturn(new ConversionConfiguration());
    }

    @After
    public void tearDown() {
        // Removes the context installed in setUp so this test's mock is not seen by later tests.
        ExecutionContext.clear();
    }

    @Test
    public void testResolveMatchesForHierarchy() {
        List<PropertyPath> sourcePaths = new ArrayList<>();
        PropertyPath sourceChild1 = createPropertyPath("property1");
        PropertyPath sourceChild2 = createPropertyPath("property2", createPropertyPath("property4"));
        PropertyPath sourceChild3 = createPropertyPath("property3", createPropertyPath("property5"));
        // Source root property1 has children property1 (a leaf), property2 holding property4, and
        // property3 holding property5. The destination root mirrors this, but with property2
        // holding property3, and property4 holding property5.
        PropertyPath sourceProperty1 = createPropertyPath("property1", sourceChild1, sourceChild2, sourceChild3);
        sourcePaths.add(sourceProperty1);

        List<PropertyPath> destinationPaths = new ArrayList<>();
        PropertyPath destChild1 = createPropertyPath("property1");
        PropertyPath destChild2 = createPropertyPath("property2", createPropertyPath("property3"));
        PropertyPath destChild3 = createPropertyPath("property4", createPropertyPath("property5"));
        PropertyPath destProperty1 = createPropertyPath("property1", destChild1, destChild2, destChild3);
        destinationPaths.add(destProperty1);

        List<PropertyMapping> returned = underTest.resolveMatches(types, sourcePaths, destinationPaths);
        // Exactly one top-level mapping is expected: the two roots, both named property1.
        Assert.assertEquals(1, returned.size());

        PropertyMapping propertyMapping = returned.get(0);
        assertMapping(sourceProperty1, destProperty1, propertyMapping);

        List<PropertyMapping> children = new ArrayList<> (propertyMapping.getChildren());
        // The strategy's child order is not asserted here. Sorting by source name fixes positions:
        // "property1" precedes "property2" because '1' < '2' at the last character.
        Collections.sort(children, new PropertyMappingSourceNameComparator());
        // Only two child mappings are expected. property1 and property2 exist directly under both
        // roots, while source property3 and destination property4 have no partner of the same name
        // at that level.
        Assert.assertEquals(2, children.size());
        assertMapping(sourceChild1, destChild1, children.get(0));
        assertMapping(sourceChild2, destChild2, children.get(1));
    }

    @Test
    public void testExpandingPropertiesAtDifferentLevels() {
        List<PropertyPath> sourcePaths = new ArrayList<>();
        PropertyPath sourceChild1 = createPropertyPath("2");
        PropertyPath sourceProperty1 = createPropertyPath("property1", sourceChild1);
        sourcePaths.add(sourceProperty1);

        List<PropertyPath> destinationPaths = new ArrayList<>();
        PropertyPath destChild2 = createPropertyPath("2");
        PropertyPath destChild1 = createPropertyPath("1", destChild2);
        // The source name property1 splits into the tokens property and 1. On the destination
        // these lie on two levels, property then 1, with a child 2 under 1.
        PropertyPath destProperty1 = createPropertyPath("property", destChild1);
        destinationPaths.add(destProperty1);

        // WHEN
        List<PropertyMapping> expandingResult = underTest.resolveMatches(types, sourcePaths, destinationPaths);

        // THEN
        Assert.assertEquals(1, expandingResult.size());
        PropertyMapping topLevelMapping = expandingResult.get(0);
        // The mapping's destination is the inner node 1, not the root. Walking property and then 1
        // uses up both tokens of the source name.
        assertMapping(sourceProperty1, destChild1, topLevelMapping);

        List<PropertyPath> intermediatePaths = topLevelMapping.getDestinationIntermediatePaths();
        Assert.assertEquals(1, intermediatePaths.size());
        // The skipped outer destination level, property, is recorded as the one intermediate path.
        // The source side skips nothing.
        Assert.assertEquals(destProperty1, intermediatePaths.get(0));
        Assert.assertTrue(topLevelMapping.getSourceIntermediatePaths().isEmpty());

        // Below the matched pair, the two nodes named 2 form the single child, a leaf mapping.
        assertSingleChild(sourceChild1, destChild2, topLevelMapping);
    }

    @Test
    public void testFlatteningPropertiesAtDifferentLevels() {
        List<PropertyPath> sourcePaths = new ArrayList<>();
        PropertyPath sourceChild2 = createPropertyPath("2");
        PropertyPath sourceChild1 = createPropertyPath("1", sourceChild2);
        // The mirror of the expanding case: the source chain property then 1 must match the single
        // destination name property1.
        PropertyPath sourceProperty1 = createPropertyPath("property", sourceChild1);
        sourcePaths.add(sourceProperty1);

        List<PropertyPath> destPaths = new ArrayList<>();
        PropertyPath destChild1 = createPropertyPath("2");
        PropertyPath destProperty1 = createPropertyPath("property1", destChild1);
        destPaths.add(destProperty1);

        // WHEN
        List<PropertyMapping> flatteningResult = underTest.resolveMatches(types, sourcePaths, destPaths);

        // THEN
        Assert.assertEquals(1, flatteningResult.size());
        PropertyMapping flatteningTopLevelMapping = flatteningResult.get(0);
        // The source side of the mapping is node 1, reached through property. The destination side
        // is the root property1 itself.
        assertMapping(sourceChild1, destProperty1, flatteningTopLevelMapping);

        List<PropertyPath> intermediateMappings = flatteningTopLevelMapping.getSourceIntermediatePaths();
        Assert.assertEquals(1, intermediateMappings.size());
        // The source root property is the skipped level, so it is the only source intermediate
        // path.
        Assert.assertEquals(sourceProperty1, intermediateMappings.get(0));
        Assert.assertTrue(flatteningTopLevelMapping.getDestinationIntermediatePaths().isEmpty());

        // The two nodes named 2, under source 1 and destination property1, form the single leaf
        // child mapping.
        assertSingleChild(sourceChild2, destChild1, flatteningTopLevelMapping);
    }

    @Test
    public void testFlatteningPropertiesWithRepeatedTokens() {
        List<PropertyPath> sourcePaths = new ArrayList<>();
        PropertyPath sourceChild2 = createPropertyPath("2");
        PropertyPath sourceChild3 = createPropertyPath("stuff");
        // Node 1 holds two children, so the source chain property, 1 is reused for both
        // destination names, property1 and property1Stuff.
        PropertyPath sourceChild1 = createPropertyPath("1", sourceChild2, sourceChild3);
        PropertyPath sourceProperty1 = createPropertyPath("property", sourceChild1);
        sourcePaths.add(sourceProperty1);

        List<PropertyPath> destinationPaths = new ArrayList<>();
        PropertyPath destChild1 = createPropertyPath("2");
        PropertyPath destProperty1 = createPropertyPath("property1", destChild1);
        // Tokens property, 1, Stuff. The test expects the capitalised Stuff to match the lowercase
        // source leaf stuff.
        PropertyPath destProperty2 = createPropertyPath("property1Stuff");
        destinationPaths.add(destProperty1);
        destinationPaths.add(destProperty2);

        // Sorting is done in place on the list resolveMatches returns, so these tests rely on that
        // list being modifiable.
        PropertyMappingSourceNameComparator comparator = new PropertyMappingSourceNameComparator();

        // WHEN
        List<PropertyMapping> flatteningResult = underTest.resolveMatches(types, sourcePaths, destinationPaths);
        // "1" sorts before "stuff" because '1' (code 49) is lower than 's' (code 115).
        Collections.sort(flatteningResult, comparator);

        // THEN
        Assert.assertEquals(2, flatteningResult.size());
        PropertyMapping flatteningTopLevelMapping = flatteningResult.get(0);
        assertMapping(sourceChild1, destProperty1, flatteningTopLevelMapping);

        List<PropertyPath> intermediateMappings = flatteningTopLevelMapping.getSourceIntermediatePaths();
        Assert.assertEquals(1, intermediateMappings.size());
        Assert.assertEquals(sourceProperty1, intermediateMappings.get(0));
        Assert.assertTrue(flatteningTopLevelMapping.getDestinationIntermediatePaths().isEmpty());

        assertSingleChild(sourceChild2, destChild1, flatteningTopLevelMapping);

        // Destination property1Stuff sits at the top level, so its mapping does too, reached on
        // the source through property, then 1.
        PropertyMapping stuffMapping = flatteningResult.get(1);
        assertMapping(sourceChild3, destProperty2, stuffMapping);
        // The stuff mapping skips two source levels, property and then 1, and assertPaths expects
        // them outermost first.
        assertPaths(stuffMapping.getSourceIntermediatePaths(), sourceProperty1, sourceChild1);
        Assert.assertTrue(stuffMapping.getDestinationIntermediatePaths().isEmpty());
    }

    @Test
    public void testExpandingPropertiesWithRepeatedTokens() {
        List<PropertyPath> sourcePaths = new ArrayList<>();
        PropertyPath sourceChild1 = createPropertyPath("2");
        PropertyPath sourceProperty1 = createPropertyPath("property1", sourceChild1);
        // The same prefix is reused on the source side: property1 and property1Stuff must both
        // expand into the destination chain property, 1.
        PropertyPath sourceProperty2 = createPropertyPath("property1Stuff");
        sourcePaths.add(sourceProperty1);
        sourcePaths.add(sourceProperty2);

        List<PropertyPath> destinationPaths = new ArrayList<>();
        PropertyPath destChild2 = createPropertyPath("2");
        PropertyPath destChild3 = createPropertyPath("stuff");
        PropertyPath destChild1 = createPropertyPath("1", destChild2, destChild3);
        PropertyPath destProperty1 = createPropertyPath("property", destChild1);
        destinationPaths.add(destProperty1);

        // WHEN
        List<PropertyMapping> expandingResult = underTest.resolveMatches(types, sourcePaths, destinationPaths);

        // THEN
        PropertyMappingSourceNameComparator comparator = new PropertyMappingSourceNameComparator();
        // "property1" sorts before "property1Stuff" because a string that is a prefix of another
        // compares lower. The property1 mapping is therefore at index 0.
        Collections.sort(expandingResult, comparator);

        Assert.assertEquals(2, expandingResult.size());
        PropertyMapping topLevelMapping = expandingResult.get(0);
        assertMapping(sourceProperty1, destChild1, topLevelMapping);

        List<PropertyPath> intermediatePaths = topLevelMapping.getDestinationIntermediatePaths();
        Assert.assertEquals(1, intermediatePaths.size());
        Assert.assertEquals(destProperty1, intermediatePaths.get(0));
        assertPaths(intermediatePaths, destProperty1);
        Assert.assertTrue(topLevelMapping.getSourceIntermediatePaths().isEmpty());

        assertSingleChild(sourceChild1, destChild2, topLevelMapping);

        PropertyMapping stuffMapping = expandingResult.get(1);
        // Source property1Stuff lands on the destination leaf stuff under 1, three tokens across
        // three levels.
        assertMapping(sourceProperty2, destChild3, stuffMapping);

        // Intermediate paths are expected outermost first: destProperty1, then destChild1.
        // assertPaths checks position, not just membership.
        assertPaths(stuffMapping.getDestinationIntermediatePaths(), destProperty1, destChild1);

        // Every level walked here is on the destination side, so no source intermediate paths are
        // expected.
        Assert.assertTrue(stuffMapping.getSourceIntermediatePaths().isEmpty());
    }

    /**
     * Fails on any size difference as well as on any element out of order.
     */
    private void assertPaths(List<PropertyPath> paths, PropertyPath... expected) {
        // Checking the size first keeps the loop from reading past the end of a shorter list.
        // Without it, that case would throw an IndexOutOfBoundsException instead of failing the
        // assertion.
        Assert.assertEquals(expected.length, paths.size());
        for (int i = 0; i < expected.length; i++) {
            Assert.assertEquals(expected[i], paths.get(i));
        }
    }

    @Test
    public void testDoesNotMatchPropertiesIfNamesAreNotInTheSameOrder() {

        // 1property has the same tokens as property1, but in reverse order. The test expects no
        // mapping, so token order must agree.
        List<PropertyPath> sourcePaths = Arrays.asList(createPropertyPath("property1"));
        List<PropertyPath> destinationPaths = Arrays.asList(createPropertyPath("1property"));

        List<PropertyMapping> returned = underTest.resolveMatches(types, sourcePaths, destinationPaths);

        Assert.assertEquals(0, returned.size());
    }

    @Test
    public void testDoesNotMatchPropertiesWithMissingSourceTokens() {

        // The destination name property covers only the first of the source tokens, property and
        // 1. The test expects that a partial cover gives no mapping.
        List<PropertyPath> sourcePaths = Arrays.asList(createPropertyPath("property1"));
        List<PropertyPath> destinationPaths = Arrays.asList(createPropertyPath("property"));

        List<PropertyMapping> returned = underTest.resolveMatches(types, sourcePaths, destinationPaths);

        Assert.assertEquals(0, returned.size());
    }

    @Test
    public void testDoesNotMatchPropertiesWithMissingDestinationTokens() {

        List<PropertyPath> sourcePaths = Arrays.asList(createPropertyPath("property1"));
        // someProperty1 starts with an extra token, some, that the source does not have. The test
        // expects no mapping rather than a match on the trailing tokens.
        List<PropertyPath> destinationPaths = Arrays.asList(createPropertyPath("someProperty1"));
        List<PropertyMapping> returned = underTest.resolveMatches(types, sourcePaths, destinationPaths);

        Assert.assertEquals(0, returned.size());
    }

    private List<List<String>> createSinglePropertyList(String... tokens) {
        List<String> tokenList = Arrays.asList(tokens);
        List<List<String>> propertyList = Collections.singletonList(tokenList);
        return propertyList;
    }

    private List<List<String>> createPropertiesWithSingleTokenInEach(String... tokens) {
        List<List<String>> propertyList = new ArrayList<>();
        for (String token : tokens) {
            propertyList.add(Collections.singletonList(token));
        }
        return propertyList;
    }

    private void assertMapping(PropertyPath sourceProperty, PropertyPath destProperty, PropertyMapping mapping) {

        // The elements are mocks, so equals here is identity. The mapping must carry the exact
        // element instance that the given path's getProperty returns.
        Assert.assertEquals(sourceProperty.getProperty(), mapping.getSourceProperty());
        Assert.assertEquals(destProperty.getProperty(), mapping.getDestinationProperty());
    }

    /**
     * Both the path and its element are mocks named after the property, so failure output shows
     * that name. Mocks keep identity equality, so assertEquals on paths checks for the very same
     * instance.
     */
    private PropertyPath createPropertyPath(String name, PropertyPath... children) {
        // The name given to the mock appears in Mockito's toString, so assertion failures print
        // which property was involved.
        PropertyPathElement element = Mockito.mock(PropertyPathElement.class, name);
        // The matching works from this stubbed name. It is also what
        // PropertyMappingSourceNameComparator sorts on.
        Mockito.when(element.getName()).thenReturn(name);

        // With no varargs this is an empty list, so a leaf's getChildren returns an empty list
        // rather than null.
        List<PropertyPath> childList = Arrays.asList(children);
        PropertyPath parent = Mockito.mock(PropertyPath.class, name);
        for (PropertyPath childPath : childList) {
            // Children are built before their parent, because varargs are evaluated first. Each
            // child is then stubbed to point back at the new parent, which gives the strategy real
            // parent links to walk.
            Mockito.when(childPath.getParent()).thenReturn(parent);
        }
        // A root's getParent is never stubbed and returns Mockito's default null. A child's
        // getParent is the stub set in the loop above.
        Mockito.when(parent.getChildren()).thenReturn(childList);
        Mockito.when(parent.getProperty()).thenReturn(element);
        // Every element reports Object as its type, so whatever the strategy reads through getType
        // is the same for all nodes.
        Mockito.when(element.getType()).thenReturn(Object.class);
        return parent;
    }

    /**
     * A leaf mapping: no children and no intermediate paths on either side.
     */
    private void assertSimpleMapping(PropertyPath sourcePath, PropertyPath destPath, PropertyMapping mapping) {
        assertMapping(sourcePath, destPath, mapping);
        // A leaf means no child mappings and no skipped levels on either side, so a match that
        // wrongly walked through extra levels fails here.
        Assert.assertTrue(mapping.getChildren().isEmpty());
        Assert.assertTrue(mapping.getDestinationIntermediatePaths().isEmpty());
        Assert.assertTrue(mapping.getSourceIntermediatePaths().isEmpty());
    }

    /**
     * Expects exactly one child, and that child must be a leaf mapping.
     */
    private void assertSingleChild(PropertyPath expectedSourceChild, PropertyPath expectedDestChild, PropertyMapping parent) {
        List<PropertyMapping> flatteningChildren = parent.getChildren();
        // Exactly one child is allowed. An extra or missing child mapping fails before the
        // contents are checked.
        Assert.assertEquals(1, flatteningChildren.size());
        assertSimpleMapping(expectedSourceChild, expectedDestChild, flatteningChildren.get(0));
    }

    /**
     * Orders mappings by source property name so assertions do not depend on the order the
     * strategy returns.
     */
    private static class PropertyMappingSourceNameComparator implements Comparator<PropertyMapping> {

        @Override
        public int compare(PropertyMapping o1, PropertyMapping o2) {
            // String.compareTo orders by UTF-16 character values, with a prefix sorting first. A
            // null source property or name would throw a NullPointerException during the sort.
            return o1.getSourceProperty().getName().compareTo(o2.getSourceProperty().getName());
        }
    }

    private Collection eqIgnoringOrder(final Collection<?> collection) {

        return Mockito.argThat(new ArgumentMatcher<Collection<?>>() {

            @Override
            public boolean matches(Object argument) {

                return new HashSet((Collection<?>) argument).equals(new HashSet<>(collection));
            }
        });
    }
}
