/*
 * Tests that type arguments resolved for an outer generic class reach an EntityInner<A, V> held
 * directly, in a List, as a Map value and in an array. Each test registers one resolver for the
 * outer class. Its source arguments are the runtime classes of the first EntityInner's a and v
 * fields, and its destination arguments are fixed at String and Integer. With a=12 and v=32L the
 * source arguments are Integer and Long, and the mapped copy is expected to hold "12" and Integer
 * 32.
 */
package net.drametro.object.mapper.construction.generics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drametro.object.mapper.ObjectMapper;
import net.drametro.object.mapper.construction.type.GenericTypeResolver;
import net.drametro.object.mapper.context.ConversionConfiguration;

import org.junit.Before;
import org.junit.Test;

public class GenericMappingMultipleLevelsTest {

    private ObjectMapper underTest;

    @Before
    public void setUp() throws Exception {
        underTest = new ObjectMapper();
    }

    @Test
    public void testPassingTypeParametersThroughMultipleLevels() {

        Entity<Integer, Long> source = new Entity<>();
        source.inner = new EntityInner<>(12, 32L);

        // Starts from an empty ConversionConfiguration rather than copying the mapper's default
        // configuration, unlike the map tests.
        ConversionConfiguration config =
                new ConversionConfiguration().addGenericTypeResolver(new EntityGenericTypeResolver(String.class, Integer.class));

        Entity destination = underTest.map(source, Entity.class, config);

        assertNotNull(destination.inner);
        assertEquals("12", destination.inner.a);
        assertEquals(Integer.valueOf(32), destination.inner.v);
    }

    @Test
    public void testPassingTypeParametersThroughMultipleGenericTypesWithLists() {

        ListEntities<Integer, Long> source = new ListEntities<>();
        source.inner = new ArrayList<>();
        // Added as a raw EntityInner, so the element's types are known to the mapper only through
        // the resolver.
        source.inner.add(new EntityInner(12, 32L));

        ConversionConfiguration config =
                new ConversionConfiguration().addGenericTypeResolver(new ListEntitiesGenericTypeResolver(String.class, Integer.class));

        ListEntities destination = underTest.map(source, ListEntities.class, config);

        assertNotNull(destination.inner);
        EntityInner returnedInner = (EntityInner) destination.inner.get(0);
        assertEquals("12", returnedInner.a);
        assertEquals(Integer.valueOf(32), returnedInner.v);
    }

    @Test
    public void testPassingTypeParametersThroughMultipleGenericTypesWithMaps() {

        MapEntities<Integer, Long> source = new MapEntities<>();
        source.inner = new HashMap<>();
        source.inner.put("value", new EntityInner(12, 32L));

        ConversionConfiguration config =
                new ConversionConfiguration().addGenericTypeResolver(new MapEntitiesGenericTypeResolver(String.class, Integer.class));

        MapEntities destination = underTest.map(source, MapEntities.class, config);

        assertNotNull(destination.inner);
        EntityInner returnedInner = (EntityInner) destination.inner.get("value");
        assertEquals("12", returnedInner.a);
        assertEquals(Integer.valueOf(32), returnedInner.v);
    }

    @Test
    public void testMultipleLevelsWithArrays() {

        ArrayEntities<Integer, Long> source = new ArrayEntities<>();
        source.inner = new EntityInner[1];
        source.inner[0] = new EntityInner(12, 32L);

        ConversionConfiguration config =
                new ConversionConfiguration().addGenericTypeResolver(new ArrayEntitiesGenericTypeResolver(String.class, Integer.class));

        ArrayEntities destination = underTest.map(source, ArrayEntities.class, config);

        assertNotNull(destination.inner);
        EntityInner returnedInner = destination.inner[0];
        assertEquals("12", returnedInner.a);
        assertEquals(Integer.valueOf(32), returnedInner.v);
    }

    private static class Entity<A, V> {
        private EntityInner<A, V> inner;
    }

    private static class ListEntities<A, V> {
        private List<EntityInner<A, V>> inner;
    }

    private static class ArrayEntities<A, V> {
        private EntityInner<A, V>[] inner;
    }

    private static class MapEntities<A, V> {
        private Map<String, EntityInner<A, V>> inner;
    }

    /**
     * A and V are the two positions the resolvers fill, in that order: the first destination class
     * replaces A, the second V.
     */
    private static class EntityInner<A, V> {
        private A a;
        private V v;

        private EntityInner() {
        }

        public EntityInner(A a, V v) {
            this.a = a;
            this.v = v;
        }
    }

    private class EntityGenericTypeResolver implements GenericTypeResolver<Entity> {

        /**
         * Fixed-size list backed by the constructor's varargs array, returned as is for every
         * source.
         */
        private List<Class<?>> destinationTypes;

        private EntityGenericTypeResolver(Class<?>... destinationTypes) {
            this.destinationTypes = Arrays.<Class<?>>asList(destinationTypes);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(Entity source) {
            // Reads runtime classes, so source.inner and both of its fields must be non-null, or a
            // NullPointerException is thrown.
            return Arrays.<Class<?>>asList(source.inner.a.getClass(), source.inner.v.getClass());
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(Entity source) {
            return destinationTypes;
        }

        public Class<? extends Entity>[] getApplicableSourceTypes() {
            return new Class[] {Entity.class};
        }
    }

    private class ListEntitiesGenericTypeResolver implements GenericTypeResolver<ListEntities> {

        private List<Class<?>> destinationTypes;

        private ListEntitiesGenericTypeResolver(Class<?>... destinationTypes) {
            this.destinationTypes = Arrays.<Class<?>>asList(destinationTypes);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(ListEntities source) {
            // Only the first element is inspected, so an empty list throws
            // IndexOutOfBoundsException and its classes stand for every element.
            EntityInner first = (EntityInner) source.inner.get(0);
            return Arrays.<Class<?>>asList(first.a.getClass(), first.v.getClass());
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(ListEntities source) {
            return destinationTypes;
        }

        public Class<? extends ListEntities>[] getApplicableSourceTypes() {
            return new Class[] {ListEntities.class};
        }
    }

    private class ArrayEntitiesGenericTypeResolver implements GenericTypeResolver<ArrayEntities> {

        private List<Class<?>> destinationTypes;

        private ArrayEntitiesGenericTypeResolver(Class<?>... destinationTypes) {
            this.destinationTypes = Arrays.<Class<?>>asList(destinationTypes);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(ArrayEntities source) {
            // An empty array throws ArrayIndexOutOfBoundsException; the first element's classes
            // stand for all elements.
            EntityInner first = source.inner[0];
            return Arrays.<Class<?>>asList(first.a.getClass(), first.v.getClass());
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(ArrayEntities source) {
            return destinationTypes;
        }

        public Class<? extends ArrayEntities>[] getApplicableSourceTypes() {
            return new Class[] {ArrayEntities.class};
        }
    }

    private class MapEntitiesGenericTypeResolver implements GenericTypeResolver<MapEntities> {

        private List<Class<?>> destinationTypes;

        private MapEntitiesGenericTypeResolver(Class<?>... destinationTypes) {
            this.destinationTypes = Arrays.<Class<?>>asList(destinationTypes);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(MapEntities source) {
            // An empty map throws NoSuchElementException; with several entries, which value comes
            // first depends on the map's iteration order, so the test uses a single entry.
            EntityInner first = (EntityInner) source.inner.values().iterator().next();
            return Arrays.<Class<?>>asList(first.a.getClass(), first.v.getClass());
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(MapEntities source) {
            return destinationTypes;
        }

        public Class<? extends MapEntities>[] getApplicableSourceTypes() {
            return new Class[] {MapEntities.class};
        }
    }
}
