/*
 * Tests how ObjectMapper converts generic maps whose key and value types come either from a
 * declared subclass or from GenericTypeResolver instances added to a ConversionConfiguration. Each
 * resolver test nests a Map<Long, Integer> holding 11L→5000 inside one or more wrappers and
 * registers a resolver for the outermost type. It then checks that the key arrives as the String
 * "11" and the value as the requested type. The nested resolvers each step one level down, so the
 * outer one reaches the map through its wrappers, and MapGenericTypeResolver holds the destination
 * key and value classes.
 */
package net.drametro.object.mapper.construction.generics;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drametro.object.mapper.ObjectMapper;
import net.drametro.object.mapper.construction.type.GenericTypeResolver;
import net.drametro.object.mapper.construction.type.MapGenericTypeResolver;
import net.drametro.object.mapper.context.ConversionConfiguration;

import org.junit.Before;
import org.junit.Test;

public class GenericMapMappingTest {

    /**
     * A new mapper is created before each test by setUp, so no test sees another test's mapper.
     */
    private ObjectMapper underTest;

    @Before
    public void setUp() throws Exception {
        underTest = new ObjectMapper();
    }

    @Test
    public void testDeclaredGenericTypesContainingMaps() {
        Entities<Long, Integer> source = new Entities<>();
        source.map = Collections.<Long, Integer>singletonMap(11L, 5000);

        // EntitiesStringInt fixes K=String and V=Integer in its superclass, so no resolver is
        // registered: the Long key 11 is expected back as the String "11" while the Integer 5000
        // keeps its type.
        Entities<String, Integer> dest = underTest.map(source, EntitiesStringInt.class);

        assertEquals(1, dest.map.size());
        assertEquals(new Integer(5000), dest.map.get("11"));
    }

    @Test
    public void testUndeclaredGenericTypesContainingMaps() {
        Entities<Long, Integer> source = new Entities<>();
        source.map = Collections.singletonMap(11L, 5000);

        // Copies the mapper's default configuration and adds a resolver for Entities, because the
        // raw Entities.class target below carries no type arguments of its own.
        ConversionConfiguration config =
            new ConversionConfiguration(underTest.getDefaultConfiguration()).addGenericTypeResolver(new EntitiesGenericTypeResolver(String.class, Long.class));

        // With a raw target class the key and value types come only from the resolver: String keys
        // and Long values, so Integer 5000 is expected to arrive as a Long.
        Entities<String, Long> dest = underTest.map(source, Entities.class, config);

        assertEquals(1, dest.map.size());
        assertEquals(5000, dest.map.get("11").longValue());
    }

    @Test
    public void testUndeclaredGenericMaps() {
        Map<Long, Integer> source = new HashMap<>(Collections.singletonMap(11L, 5000));

        // MapGenericTypeResolver is registered directly here, as the source itself is the map.
        ConversionConfiguration config =
            new ConversionConfiguration(underTest.getDefaultConfiguration()).addGenericTypeResolver(new MapGenericTypeResolver(String.class, Long.class));

        Map<String, Long> dest = underTest.map(source, Map.class, config);

        assertEquals(1, dest.size());
        assertEquals(5000, dest.get("11").longValue());
    }

    @Test
    public void testWrappedUndeclaredGenericTypes() {
        Map<Long, Integer> sourceMap = Collections.singletonMap(11L, 5000);

        Entities<Long, Integer> sourceEntities = new Entities<>();
        sourceEntities.map = sourceMap;

        EntitiesWrapper<Long, Integer> source = new EntitiesWrapper<>();
        source.entities = sourceEntities;

        // Only the outer EntitiesWrapper gets a resolver; it reaches the map through
        // source.entities, so the nested Entities is still expected to get String keys and Long
        // values.
        ConversionConfiguration config =
            new ConversionConfiguration(underTest.getDefaultConfiguration()).addGenericTypeResolver(new WrappedEntitiesGenericTypeResolver(String.class, Long.class));

        EntitiesWrapper<String, Long> dest = underTest.map(source, EntitiesWrapper.class, config);

        assertEquals(1, dest.entities.map.size());
        assertEquals(5000, dest.entities.map.get("11").longValue());
    }

    @Test
    public void testUndeclaredGenericTypesSeveralLayersDeep() {
        Map<Long, Integer> sourceMap = Collections.singletonMap(11L, 5000);

        Entities<Long, Integer> sourceEntities = new Entities<>();
        sourceEntities.map = sourceMap;

        EntitiesWrapper<Long, Integer> entitiesWrapper = new EntitiesWrapper<>();
        entitiesWrapper.entities = sourceEntities;

        EntitiesWrapperWrapper<Long, Integer> source = new EntitiesWrapperWrapper<>();
        source.entities = entitiesWrapper;

        // One resolver on the outermost class covers both wrapper levels, delegating through
        // EntitiesWrapper and Entities down to the map.
        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
            .addGenericTypeResolver(new WrappedWrappedEntitiesGenericTypeResolver(String.class, Long.class));

        EntitiesWrapperWrapper<String, Long> dest = underTest.map(source, EntitiesWrapperWrapper.class, config);

        assertEquals(1, dest.entities.entities.map.size());
        assertEquals(5000, dest.entities.entities.map.get("11").longValue());
    }

    @Test
    public void testResolversNotUsedWhenTypeIsSpecific() {
        Map<Long, Integer> sourceMap = Collections.singletonMap(11L, 5000);

        Entities<Long, Integer> source = new Entities<Long, Integer>();
        source.map = sourceMap;

        ConversionConfiguration config =
            new ConversionConfiguration(underTest.getDefaultConfiguration()).addGenericTypeResolver(new EntitiesGenericTypeResolver(String.class, Long.class));

        // The resolver asks for Long values but EntitiesStringInt declares Integer; the assertion
        // expects an Integer, so declared type arguments take precedence over a registered
        // resolver.
        Entities<String, Integer> dest = underTest.map(source, EntitiesStringInt.class, config);

        assertEquals(new Integer(5000), dest.map.get("11"));
    }

    @Test
    public void testArgumentsRetrievedFromTheCorrectTypeWhenMultipleResolversAreApplicable() {
        Map<Long, Integer> sourceMap = Collections.singletonMap(11L, 5000);

        Entities<Long, Integer> sourceEntities = new Entities<>();
        sourceEntities.map = sourceMap;

        EntitiesWrapper<Long, Integer> source = new EntitiesWrapper<>();
        source.entities = sourceEntities;

        // Both resolvers could apply to the inner Entities: the wrapper one asks for Long values,
        // the Entities one for Integer. The test expects Long, so the arguments resolved for the
        // outer EntitiesWrapper are the ones passed down to its field.
        ConversionConfiguration config =
            new ConversionConfiguration(underTest.getDefaultConfiguration()).addGenericTypeResolver(new WrappedEntitiesGenericTypeResolver(String.class, Long.class))
                .addGenericTypeResolver(new EntitiesGenericTypeResolver(String.class, Integer.class));

        EntitiesWrapper<String, Long> dest = underTest.map(source, EntitiesWrapper.class, config);

        assertEquals(1, dest.entities.map.size());
        assertEquals(5000, dest.entities.map.get("11").longValue());
    }

    @Test
    public void testMultipleConversions() {
        Map<Long, Integer> sourceMap = Collections.singletonMap(11L, 5000);

        Entities<Long, Integer> sourceEntities = new Entities<>();
        sourceEntities.map = sourceMap;

        EntitiesWrapper<Long, Integer> entitiesWrapper = new EntitiesWrapper<>();
        entitiesWrapper.entities = sourceEntities;

        EntitiesWrapperWrapper<Long, Integer> source = new EntitiesWrapperWrapper<>();
        source.entities = entitiesWrapper;

        ConversionConfiguration config =
            new ConversionConfiguration(underTest.getDefaultConfiguration()).addGenericTypeResolver(new WrappedWrappedEntitiesGenericTypeResolver(String.class, Long.class));

        EntitiesWrapperWrapper<String, Long> dest = underTest.map(source, EntitiesWrapperWrapper.class, config);

        assertEquals(1, dest.entities.entities.map.size());
        assertEquals(5000, dest.entities.entities.map.get("11").longValue());

        // A second configuration with the types swapped maps the same source again; the expected
        // Integer key 11 and String value "5000" show that nothing from the first conversion
        // carries into the second.
        config =
            new ConversionConfiguration(underTest.getDefaultConfiguration()).addGenericTypeResolver(new WrappedWrappedEntitiesGenericTypeResolver(Integer.class, String.class));

        EntitiesWrapperWrapper<Integer, String> dest2 = underTest.map(source, EntitiesWrapperWrapper.class, config);

        assertEquals(1, dest2.entities.entities.map.size());
        assertEquals("5000", dest2.entities.entities.map.get(11));
    }

    @Test
    public void testArgumentsRetrievedFromSeveralResolversWhenNecessary() {
        Entities<Long, Integer> sourceEntities = new Entities<>();
        sourceEntities.map = Collections.singletonMap(11L, 5000);

        Entities2<Long, String> entities2 = new Entities2<>();
        entities2.map = Collections.singletonMap(12L, "2000");

        EntitiesAndEntities2Wrapper<Long, Integer> source = new EntitiesAndEntities2Wrapper<>();
        source.entities = sourceEntities;
        source.entities2 = entities2;

        // The wrapper resolver follows only the entities field; entities2 is declared Entities2<?,
        // ?>, so its map types come from the separate Entities2 resolver, which asks for Integer
        // keys and primitive short values.
        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
            .addGenericTypeResolver(new EntitiesAndEntities2WrapperResolver(String.class, Long.class))
            .addGenericTypeResolver(new Entities2GenericTypeResolver(Integer.class, Short.TYPE));

        EntitiesAndEntities2Wrapper<String, Long> dest = underTest.map(source, EntitiesAndEntities2Wrapper.class, config);

        assertEquals(5000, dest.entities.map.get("11").longValue());
        // "2000" under key 12 is expected as the short 2000, boxed on lookup, while the key 12L
        // becomes the Integer 12.
        assertEquals(new Integer("2000").shortValue(), dest.entities2.map.get(12));
    }

    static class EntitiesAndEntities2Wrapper<K extends Serializable, V extends Serializable> {
        private Entities<K, V> entities;
        /**
         * Wildcard arguments, so unlike entities this field is not tied to the class's K and V.
         */
        private Entities2<?, ?> entities2;
    }

    static class EntitiesWrapperWrapper<K extends Serializable, V extends Serializable> {
        private EntitiesWrapper<K, V> entities;
    }

    static class EntitiesWrapper<K extends Serializable, V extends Serializable> {
        private Entities<K, V> entities;
    }

    static class Entities<K extends Serializable, V extends Serializable> {
        protected Map<K, V> map;
    }

    static class Entities2<K extends Serializable, V extends Serializable> {
        protected Map<K, V> map;
    }

    /**
     * Needs no resolver because its superclass declares the type arguments, as the first test
     * shows.
     */
    static class EntitiesStringInt extends Entities<String, Integer> {
    }

    /**
     * Resolves EntitiesWrapperWrapper by passing its entities field to a
     * WrappedEntitiesGenericTypeResolver with the same destination types; source.entities and its
     * own entities field must both be non-null, or the delegation throws NullPointerException.
     */
    private class WrappedWrappedEntitiesGenericTypeResolver implements GenericTypeResolver<EntitiesWrapperWrapper> {
        private WrappedEntitiesGenericTypeResolver wrappedEntitiesResolver;

        private WrappedWrappedEntitiesGenericTypeResolver(Class<?> destinationKeyType, Class<?> destinationValueType) {
            wrappedEntitiesResolver = new WrappedEntitiesGenericTypeResolver(destinationKeyType, destinationValueType);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(EntitiesWrapperWrapper source) {
            return wrappedEntitiesResolver.getSourceTypeArguments(source.entities);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(EntitiesWrapperWrapper source) {
            return wrappedEntitiesResolver.getDestinationTypeArguments(source.entities);
        }

        /**
         * Names the one source class this resolver applies to.
         */
        public Class<? extends EntitiesWrapperWrapper>[] getApplicableSourceTypes() {
            return new Class[] {EntitiesWrapperWrapper.class};
        }
    }

    /**
     * Middle step of the chain: hands EntitiesWrapper.entities to an EntitiesGenericTypeResolver
     * and returns its answers unchanged for both source and destination.
     */
    private class WrappedEntitiesGenericTypeResolver implements GenericTypeResolver<EntitiesWrapper> {
        private EntitiesGenericTypeResolver entitiesGenericTypeResolver;

        public WrappedEntitiesGenericTypeResolver(Class<?> destinationKeyType, Class<?> destinationValueType) {
            entitiesGenericTypeResolver = new EntitiesGenericTypeResolver(destinationKeyType, destinationValueType);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(EntitiesWrapper source) {
            return entitiesGenericTypeResolver.getSourceTypeArguments(source.entities);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(EntitiesWrapper source) {
            return entitiesGenericTypeResolver.getDestinationTypeArguments(source.entities);
        }

        public Class<? extends EntitiesWrapper>[] getApplicableSourceTypes() {
            return new Class[] {EntitiesWrapper.class};
        }
    }

    /**
     * Innermost step for Entities: passes the map field to a MapGenericTypeResolver built with the
     * destination key and value classes and returns whatever it reports for both sides.
     */
    private class EntitiesGenericTypeResolver implements GenericTypeResolver<Entities> {
        private MapGenericTypeResolver mapResolver;

        public EntitiesGenericTypeResolver(Class<?> destinationKeyType, Class<?> destinationValueType) {
            mapResolver = new MapGenericTypeResolver(destinationKeyType, destinationValueType);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(Entities source) {
            return mapResolver.getSourceTypeArguments(source.map);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(Entities source) {
            return mapResolver.getDestinationTypeArguments(source.map);
        }

        public Class<? extends Entities>[] getApplicableSourceTypes() {
            return new Class[] {Entities.class};
        }
    }

    /**
     * Follows only the entities field to reach a map; entities2 is left to a resolver registered
     * for Entities2.
     */
    private class EntitiesAndEntities2WrapperResolver implements GenericTypeResolver<EntitiesAndEntities2Wrapper> {
        private EntitiesGenericTypeResolver entitiesGenericTypeResolver;

        public EntitiesAndEntities2WrapperResolver(Class<?> keyType, Class<?> valueType) {
            entitiesGenericTypeResolver = new EntitiesGenericTypeResolver(keyType, valueType);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(EntitiesAndEntities2Wrapper source) {
            return entitiesGenericTypeResolver.getSourceTypeArguments(source.entities);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(EntitiesAndEntities2Wrapper source) {
            return entitiesGenericTypeResolver.getDestinationTypeArguments(source.entities);
        }

        public Class<? extends EntitiesAndEntities2Wrapper>[] getApplicableSourceTypes() {
            return new Class[] {EntitiesAndEntities2Wrapper.class};
        }
    }

    /**
     * Same shape as EntitiesGenericTypeResolver but for Entities2, whose map field is separate
     * from the one in Entities.
     */
    private class Entities2GenericTypeResolver implements GenericTypeResolver<Entities2> {
        private MapGenericTypeResolver mapGenericTypeResolver;

        public Entities2GenericTypeResolver(Class<?> keyType, Class<?> valueTYpe) {
            mapGenericTypeResolver = new MapGenericTypeResolver(keyType, valueTYpe);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(Entities2 source) {
            return mapGenericTypeResolver.getSourceTypeArguments(source.map);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(Entities2 source) {
            return mapGenericTypeResolver.getDestinationTypeArguments(source.map);
        }

        public Class<? extends Entities2>[] getApplicableSourceTypes() {
            return new Class[] {Entities2.class};
        }
    }
}
