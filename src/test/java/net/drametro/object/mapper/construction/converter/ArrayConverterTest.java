/*
 * Tests ArrayConverter's convert and canConvert with arrays, lists and sets as sources and Object,
 * String and int arrays as destinations, plus one end-to-end mapping through the mapping service.
 * An ExecutionContext is installed once before all tests and cleared after them, because the model
 * test reaches the mapping service through that static holder. Each test gets a fresh
 * TestPopulationContext whose setters return the context, so source and destination type are
 * chained straight into the call. Private overloads compare arrays element by element, chosen by
 * the static types of their arguments.
 */
package net.drametro.object.mapper.construction.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.construction.TestPopulationContext;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ArrayConverterTest {

    private ArrayConverter underTest = ArrayConverter.INSTANCE;
    private TestPopulationContext context;

    /**
     * Runs once per class, so every test shares this context until clearExecutionContext removes
     * it.
     */
    @BeforeClass
    public static void setUpExecutionContext() {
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
    public void testConvertNestedElements() {
        // The source holds a List and an int[] as elements, to check that nested values are
        // carried over as elements rather than flattened.
        Object[] source = new Object[] { Arrays.asList(1, 2, 3), new int[] { 4, 5, 6 } };
        Object[] dest = (Object[]) underTest.convert(context.setSource(source).setDestinationType(Object[].class));
        // Arrays.asList with one Object argument builds a one-element list, so this compares the
        // nested List with the returned element using List equality.
        assertEquals(Arrays.asList(source[0]), Arrays.asList(dest[0]));
        // The wrapped element is an int[], whose equals is identity, so this passes only if the
        // very same array instance comes back.
        assertEquals(Arrays.asList(source[1]), Arrays.asList(dest[1]));
    }

    @Test
    public void testConvertElementsFromArray() {
        int[] source = new int[] { 1, 2, 3 };
        // Each int is expected as its decimal text, so 1, 2, 3 become "1", "2", "3".
        String[] dest = (String[]) underTest.convert(context.setSource(source).setDestinationType(String[].class));
        assertEquals(new String[] { "1", "2", "3" }, dest);
    }

    @Test
    public void testConvertFromSet() {
        Set<Integer> source = new HashSet<Integer>(Arrays.asList(3, 4, 5));
        String[] dest = (String[]) underTest.convert(context.setSource(source).setDestinationType(String[].class));
        // The expected order follows the set's iteration order, which for these small Integers
        // yields 3, 4, 5.
        assertEquals(Arrays.asList("3", "4", "5"), Arrays.asList(dest));
    }

    @Test
    public void testConvertFromList() {
        List<String> source = Arrays.asList("a", "b", "c");
        Object[] dest = (Object[]) underTest.convert(context.setSource(source).setDestinationType(Object[].class));
        List<Object> returnedAsList = Arrays.asList(dest);
        assertEquals(source, returnedAsList);
    }

    @Test
    public void testConvertFromPrimitiveArray() {
        int[] source = new int[] { 1, 2, 3 };
        int[] dest = (int[]) underTest.convert(context.setSource(source).setDestinationType(int[].class));
        assertArrayEquals(source, dest);
    }

    @Test
    public void testConvertFromArray() {
        String[] source = new String[] { "a", "b", "c" };
        assertArrayEquals(source, (String[]) underTest.convert(context.setSource(source).setDestinationType(String[].class)));
    }

    @Test
    public void testConvertFromModel() {
        // S holds int[] {4, 5, 6} and D declares String[] under the same field name, so mapping
        // must route the field through array conversion.
        S source = new S();
        D returned = ExecutionContext.getMappingService().map(source, D.class);
        // Resolves to the int/String overload, which expects "4", "5", "6".
        assertArrayEquals(source.array, returned.array);
    }

    private void assertArrayEquals(int[] source, int[] dest) {
        assertEquals(source.length, dest.length);
        for (int i = 0; i < source.length; i++) {
            assertEquals(source[i], dest[i]);
        }
    }

    /**
     * Builds the expected text with "" + source[i], so 4 must come back as exactly "4".
     */
    private void assertArrayEquals(int[] source, String[] dest) {
        assertEquals(source.length, dest.length);
        for (int i = 0; i < source.length; i++) {
            assertEquals("" + source[i], dest[i]);
        }
    }

    private void assertArrayEquals(String[] source, String[] dest) {
        assertEquals(source.length, dest.length);
        for (int i = 0; i < source.length; i++) {
            assertEquals(source[i], dest[i]);
        }
    }

    @Test
    public void testCanConvert() {
        // Each true case pairs an array, list or set source with an array destination, including
        // LongList, an ArrayList subclass with a fixed element type.
        assertTrue(underTest.canConvert(context.setSource(new ArrayList<Object>()).setDestinationType(Object[].class)));
        assertTrue(underTest.canConvert(context.setSource(new Object[0]).setDestinationType(String[].class)));
        assertTrue(underTest.canConvert(context.setSource(new LongList()).setDestinationType(Long[].class)));
        assertTrue(underTest.canConvert(context.setSource(new HashSet<Object>()).setDestinationType(Long[].class)));

        // The same array source is kept while only the destination changes, so the false results
        // come from non-array destinations alone.
        context.setSource(new Object[0]);
        assertFalse(underTest.canConvert(context.setDestinationType(ArrayList.class)));
        assertFalse(underTest.canConvert(context.setDestinationType(Object.class)));
    }

    static class S {
        int[] array = new int[] { 4, 5, 6 };
    }

    static class D {
        String[] array;
    }

    /**
     * Subclass used only to give canConvert a collection whose class is not ArrayList itself.
     */
    static class LongList extends ArrayList<Long> {}
}
