/*
 * Tests CollectionConverter converting int[], String[] and lists into List, ArrayList, Set and
 * Collection destinations, plus an end-to-end mapping of a raw List field through the mapping
 * service. An ExecutionContext set once for the class supplies that mapping service and is cleared
 * after all tests. Each test uses a fresh TestPopulationContext, and the local setDestinationType
 * helper sets both the destination class and its generic type resolved against Collection, so
 * every conversion call sees both.
 */
package net.drametro.object.mapper.construction.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.construction.TestPopulationContext;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;
import net.drametro.object.mapper.util.TypeResolver;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CollectionConverterTest {

    private CollectionConverter underTest = CollectionConverter.INSTANCE;
    private TestPopulationContext context;

    @BeforeClass
    public static void setExecutionContext() {
        ExecutionContext.set(new ExecutionContext(new ConversionConfiguration(), new ObjectMappingService()));
    }

    @AfterClass
    public static void clearExecutionContext() {
        ExecutionContext.clear();
    }

    @Before
    public void setUp() throws Exception {
        context = new TestPopulationContext();
    }

    @Test
    public void testConvertElementsFromArray() {
        int[] source = new int[] { 1, 2, 3 };
        List<Object> dest = (List) underTest.convert(setDestinationType(List.class).setSource(source));
        // The int values are expected back boxed as Integer, so the result equals Arrays.asList(1,
        // 2, 3).
        assertEquals(dest, Arrays.asList(1, 2, 3));
    }

    @Test
    public void testConvertElementsFromList() {
        List<Integer> source = Arrays.asList(1, 2, 3);
        List<Object> dest = (List) underTest.convert(setDestinationType(List.class).setSource(source));
        assertEquals(dest, source);
    }

    @Test
    public void testConvertListToList() {
        List<String> source = Arrays.asList("a", "b", "c");
        // ArrayList is a concrete class rather than an interface, and the result must still equal
        // the source list in order.
        List<Object> returned = (List) underTest.convert(setDestinationType(ArrayList.class).setSource(source));
        assertEquals(source, returned);
    }

    @Test
    public void testConvertArrayToList() {
        String[] source = new String[] { "a", "b", "c" };
        List<Object> returned = (List) underTest.convert(setDestinationType(ArrayList.class).setSource(source));
        assertEquals(Arrays.asList(source), returned);
    }

    @Test
    public void testConvertPrimitiveArrayToCollection() {
        int[] source = new int[] { 1, 2, 3 };
        Collection<Object> dest = (Collection) underTest.convert(setDestinationType(Collection.class).setSource(source));
        assertEquals(Arrays.asList(1, 2, 3), dest);
    }

    @Test
    public void testConvertListToSet() {
        List<String> source = Arrays.asList("a", "b", "c");
        Collection<Object> dest = (Collection) underTest.convert(setDestinationType(Set.class).setSource(source));
        // The result must be a Set; comparing with a LinkedHashSet uses Set equality, so only
        // membership is checked, not order.
        assertTrue(dest instanceof Set);
        assertEquals(new LinkedHashSet<String>(source), dest);
    }

    @Test
    public void testConvertCollectionToCollection() {
        Collection<String> source = Arrays.asList("a", "b", "c");
        // The source is a List, whose equals accepts only another List with the same elements in
        // the same order.
        assertEquals(source, underTest.convert(setDestinationType(Collection.class).setSource(source)));
    }

    @SuppressWarnings({"rawtypes"})
    @Test
    public void testConvertInModel() {
        S source = new S();
        // The raw List field carries no element type, yet the values 7, 8, 9 must arrive
        // unchanged.
        D returned = ExecutionContext.getMappingService().map(source, D.class);
        assertEquals(source.rawlist, returned.rawlist);
    }

    @Test
    public void testCanConvert() throws Exception {
        assertFalse(underTest.canConvert(context.setDestinationType(List.class)));
        assertFalse(underTest.canConvert(context.setDestinationType(Set.class)));
        assertFalse(underTest.canConvert(context.setDestinationType(new String[0].getClass())));
        assertFalse(underTest.canConvert(context.setSource(new ArrayList<>()).setDestinationType(Object.class)));

        // A String array source is accepted for a concrete list, a Set interface and plain
        // Collection.
        context.setSource(new String[0]);

        assertTrue(underTest.canConvert(context.setDestinationType(ArrayList.class)));
        assertTrue(underTest.canConvert(context.setDestinationType(Set.class)));
        assertTrue(underTest.canConvert(context.setDestinationType(Collection.class)));

        // A list source is accepted for Collection, List and HashSet destinations, so source and
        // destination collection kinds need not match.
        context.setSource(new ArrayList<>());

        assertTrue(underTest.canConvert(context.setDestinationType(Collection.class)));
        assertTrue(underTest.canConvert(context.setDestinationType(List.class)));
        assertTrue(underTest.canConvert(context.setDestinationType(HashSet.class)));
    }

    /**
     * Computes the generic type of destinationType viewed as a Collection and stores it next to
     * the raw class, returning the context for chaining.
     */
    private TestPopulationContext setDestinationType(Class<? extends Collection> destinationType) {
        Type genericType = TypeResolver.resolveGenericType(destinationType, Collection.class);

        return context.setDestinationType(destinationType).setDestinationGenericType(genericType);
    }

    @SuppressWarnings({"rawtypes"})
    static class S {
        List rawlist = Arrays.asList(7, 8, 9);
    }

    @SuppressWarnings({"rawtypes"})
    static class D {
        List rawlist;
    }
}
