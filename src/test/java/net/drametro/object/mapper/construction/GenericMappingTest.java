/*
 * Tests that ObjectMapper converts an id field whose declared type is a generic parameter between
 * String, Integer and Long, and copies it unchanged when both types match. Each test builds a
 * fresh source, maps it to a target subclass and checks the converted id.
 */
package net.drametro.object.mapper.construction;

import java.io.Serializable;

import net.drametro.object.mapper.ObjectMapper;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class GenericMappingTest {

    private ObjectMapper underTest;

    @Before
    public void setUp() throws Exception {
        // A new mapper before each test keeps state from leaking between tests.
        underTest = new ObjectMapper();
    }

    @Test
    public void testMapFromGenericType() {

        final Entity<Long> source1 = new Entity<Long>();
        source1.id = 5000l;

        final EntityString dest1 = underTest.map(source1, EntityString.class);
        Assert.assertEquals(dest1.id, "5000");
    }

    @Test
    public void testMapFromGenericTypeToGenericType() {

        final Entity<Long> source1 = new Entity<Long>();
        source1.id = 5000l;

        final EntityInt dest1 = underTest.map(source1, EntityInt.class);
        // The int 5000 is widened to long, so the long overload of assertEquals is used.
        Assert.assertEquals(dest1.id.intValue(), 5000l);
    }

    @Test
    public void testMapToGenericType() {

        final Entity<String> source2 = new Entity<String>();
        source2.id = "5000";

        final EntityLong dest2 = underTest.map(source2, EntityLong.class);
        // The String "5000" must arrive as the Long 5000.
        Assert.assertEquals(dest2.id.longValue(), 5000l);
    }

    @Test
    public void testMapToSameType() {

        final EntityLong source = new EntityLong();
        source.id = 5000l;

        final EntityLong dest = underTest.map(source, EntityLong.class);
        Assert.assertEquals(dest.id.longValue(), 5000l);
    }

    /**
     * The id field is declared as T, which erases to Serializable; only the subclasses below fix T
     * to a concrete type.
     */
    static class Entity<T extends Serializable> {
        protected T id;
    }

    static class EntityInt extends Entity<Integer> {
    }

    static class EntityLong extends Entity<Long> {
    }

    static class EntityString extends Entity<String> {
    }
}
