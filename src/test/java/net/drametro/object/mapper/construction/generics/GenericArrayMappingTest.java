/*
 * Checks that ObjectMapper converts the elements of generic arrays when their element type comes
 * from a declared subclass such as EntitiesString or, for a raw destination class, from
 * GenericTypeResolver instances added to a configuration built from the mapper's default one. The
 * test resolvers work by delegation: each wrapper resolver passes its inner field to the next
 * resolver, ending at ArrayGenericTypeResolver. That resolver reads the source element type from
 * the first array element and returns the destination element type it was built with. For example,
 * Long[]{5000L} with String.class yields [Long] and [String], and the tests expect the element
 * "5000".
 */
package net.drametro.object.mapper.construction.generics;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import net.drametro.object.mapper.ObjectMapper;
import net.drametro.object.mapper.construction.type.GenericTypeResolver;
import net.drametro.object.mapper.context.ConversionConfiguration;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Before;
import org.junit.Test;

public class GenericArrayMappingTest {
    private ObjectMapper underTest;

    @Before
    public void setUp() throws Exception {
        underTest = new ObjectMapper();
    }

    /**
     * EntitiesString fixes T to String in its declaration, so no resolver is registered and the
     * Long 5000 is expected to arrive as "5000".
     */
    @Test
    public void testDeclaredGenericTypesContainingArrays() {
        Entities<Long> source = new Entities<>();
        source.list = new Long[] {5000L};

        EntitiesString dest = underTest.map(source, EntitiesString.class);

        assertEquals(1, dest.list.length);
        assertEquals("5000", dest.list[0]);
    }

    /**
     * Maps String[]{"22000"} into a same-named Long[] field; with no assertion, the test passes as
     * long as map throws nothing.
     */
    @Test
    public void testObjectContainingNormalArray() {
        underTest.map(new Stuff(), Stuff2.class);
    }

    @Test
    public void testUndeclaredGenericTypesContainingArrays() {
        Entities<Long> source = new Entities<>();
        source.list = new Long[] {5000L};

        // The raw Entities.class destination carries no element type, so String has to come from
        // the added resolver.
        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new EntitiesGenericTypeResolver(String.class));
        Entities<String> dest = underTest.map(source, Entities.class, config);

        assertEquals(1, dest.list.length);
        assertEquals("5000", dest.list[0]);
    }

    /**
     * Plain arrays with declared component types: Long[] to String[] needs no resolver.
     */
    @Test
    public void testDeclaredArrays() {
        Long[] source = new Long[] {5000L};

        Object[] dest = underTest.map(source, String[].class);

        assertEquals(1, dest.length);
        assertEquals("5000", dest[0]);
    }

    /**
     * The wrapper's T reaches the array only through its entities field, so the wrapper resolver
     * delegates one level down.
     */
    @Test
    public void testWrappedUndeclaredGenericArrays() {
        Entities<Long> sourceEntities = new Entities<>();
        sourceEntities.list = new Long[] {5000L};

        EntitiesWrapper<Long> source = new EntitiesWrapper<>();
        source.entities = sourceEntities;

        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new WrappedEntitiesGenericTypeResolver(String.class));

        EntitiesWrapper<String> dest = underTest.map(source, EntitiesWrapper.class, config);

        assertEquals(1, dest.entities.list.length);
        assertEquals("5000", dest.entities.list[0]);
    }

    /**
     * Two levels of wrapping: the resolver chain walks EntitiesWrapperWrapper, EntitiesWrapper and
     * Entities down to the array.
     */
    @Test
    public void testUndeclaredGenericArraysSeveralLayersDeep() {
        Entities<Long> sourceEntities = new Entities<>();
        sourceEntities.list = new Long[] {5000L};

        EntitiesWrapper<Long> wrappedEntities = new EntitiesWrapper<>();
        wrappedEntities.entities = sourceEntities;

        EntitiesWrapperWrapper<Long> source = new EntitiesWrapperWrapper<>();
        source.entities = wrappedEntities;

        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new WrappedWrappedEntitiesGenericTypeResolver(String.class));

        EntitiesWrapperWrapper<String> dest = underTest.map(source, EntitiesWrapperWrapper.class, config);

        assertEquals(1, dest.entities.entities.list.length);
        assertEquals("5000", dest.entities.entities.list[0]);
    }

    /**
     * The same source is mapped twice with resolvers naming String and then Integer; the second
     * result holding Integer 5000 shows the element type is taken from the configuration passed to
     * each call.
     */
    @Test
    public void testMultipleGenericConversions() {
        Entities<Long> sourceEntities = new Entities<>();
        sourceEntities.list = new Long[] {5000L};

        EntitiesWrapper<Long> wrappedEntities = new EntitiesWrapper<>();
        wrappedEntities.entities = sourceEntities;

        EntitiesWrapperWrapper<Long> source = new EntitiesWrapperWrapper<>();
        source.entities = wrappedEntities;

        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new WrappedWrappedEntitiesGenericTypeResolver(String.class));

        EntitiesWrapperWrapper dest = underTest.map(source, EntitiesWrapperWrapper.class, config);

        assertEquals(1, dest.entities.entities.list.length);
        assertEquals("5000", dest.entities.entities.list[0]);

        config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new WrappedWrappedEntitiesGenericTypeResolver(Integer.class));

        dest = underTest.map(source, EntitiesWrapperWrapper.class, config);

        assertEquals(1, dest.entities.entities.list.length);
        assertEquals(new Integer(5000), dest.entities.entities.list[0]);
    }

    /**
     * The resolver asks for Integer, but EntitiesString already fixes String; the expected string
     * "5000" shows resolvers are not consulted when the declared type is specific.
     */
    @Test
    public void testResolversNotUsedWhenTypeIsSpecific() {
        Long[] list = new Long[] {5000L};

        Entities<Long> source = new Entities<>();
        source.list = list;

        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new EntitiesGenericTypeResolver(Integer.class));

        Entities<String> dest = underTest.map(source, EntitiesString.class, config);

        assertEquals(1, dest.list.length);
        assertEquals("5000", dest.list[0]);
    }

    /**
     * Both the wrapper resolver (String) and the Entities resolver (Integer) could apply; the
     * expected "5000" string means the inner field's T is expected to come from the resolver for
     * EntitiesWrapper, which declares T.
     */
    @Test
    public void testArgumentsRetrievedFromTheCorrectTypeWhenMultipleResolversAreApplicable() {
        Entities<Long> sourceEntities = new Entities<>();
        sourceEntities.list = new Long[] {5000L};

        EntitiesWrapper<Long> source = new EntitiesWrapper<>();
        source.entities = sourceEntities;

        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new WrappedEntitiesGenericTypeResolver(String.class))
                .addGenericTypeResolver(new EntitiesGenericTypeResolver(Integer.class));

        EntitiesWrapper<String> dest = underTest.map(source, EntitiesWrapper.class, config);

        assertEquals(1, dest.entities.list.length);
        assertEquals("5000", dest.entities.list[0]);
    }

    /**
     * The wrapper's T resolves to Integer through its entities field, while entities2 is declared
     * Entities2<?> and needs its own resolver, which gives String; the expected results are
     * Integer 5000 and "2000".
     */
    @Test
    public void testArgumentsRetrievedFromSeveralResolversWhenNecessary() {
        Entities<Long> sourceEntities = new Entities<>();
        sourceEntities.list = new Long[] {5000L};

        Entities2<Integer> entities2 = new Entities2<>();
        entities2.list = new Integer[] {2000};

        EntitiesAndEntities2Wrapper<Long> source = new EntitiesAndEntities2Wrapper<>();
        source.entities = sourceEntities;
        source.entities2 = entities2;

        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new EntitiesAndEntities2WrapperResolver(Integer.class))
                .addGenericTypeResolver(new Entities2GenericTypeResolver(String.class));

        EntitiesAndEntities2Wrapper<Integer> dest = underTest.map(source, EntitiesAndEntities2Wrapper.class, config);

        assertEquals(new Integer(5000), dest.entities.list[0]);
        assertEquals("2000", dest.entities2.list[0]);
    }

    /**
     * Stuff and Stuff2 share the field name stuff but differ in array element type, so mapping has
     * to convert each element.
     */
    private static class Stuff {
        private String[] stuff = {"22000"};
    }

    private static class Stuff2 {
        private Long[] stuff;
    }

    static class EntitiesWrapperWrapper<T extends Serializable> {
        private EntitiesWrapper<T> entities;
    }

    static class EntitiesWrapper<T extends Serializable> {
        private Entities<T> entities;
    }

    static class Entities<T extends Serializable> {
        /**
         * Because T extends Serializable, this field's type erases to Serializable[] at runtime,
         * so for a raw Entities the element type must come from somewhere else.
         */
        protected T[] list;
    }

    /**
     * Binding T in the superclass declaration keeps String recoverable by reflection on the class
     * itself.
     */
    static class EntitiesString extends Entities<String> {
    }

    /**
     * Adds nothing over Entities, but as a distinct type it lets Entities2GenericTypeResolver
     * apply to it separately.
     */
    static class Entities2<T extends Serializable> extends Entities<T> {
    }

    static class EntitiesAndEntities2Wrapper<T extends Serializable> {
        private Entities<T> entities;
        /**
         * Wildcard, so the wrapper's T says nothing about this field's element type.
         */
        private Entities2<?> entities2;
    }

    /**
     * Wraps a WrappedEntitiesGenericTypeResolver built with the same destination type and answers
     * both questions by passing in the inner entities field; it applies only to
     * EntitiesWrapperWrapper.
     */
    private class WrappedWrappedEntitiesGenericTypeResolver implements GenericTypeResolver<EntitiesWrapperWrapper> {
        private WrappedEntitiesGenericTypeResolver wrappedEntitiesGenericTypeResolver;
        private Class<?> destinationType;

        private WrappedWrappedEntitiesGenericTypeResolver(final Class<?> destinationType) {
            this.destinationType = destinationType;
            wrappedEntitiesGenericTypeResolver = new WrappedEntitiesGenericTypeResolver(destinationType);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(EntitiesWrapperWrapper source) {
            // source.entities must be non-null, because each delegate in turn reads the fields of
            // what it is given.
            return wrappedEntitiesGenericTypeResolver.getSourceTypeArguments(source.entities);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(EntitiesWrapperWrapper source) {
            return wrappedEntitiesGenericTypeResolver.getDestinationTypeArguments(source.entities);
        }

        public Class<? extends EntitiesWrapperWrapper>[] getApplicableSourceTypes() {
            return new Class[] {EntitiesWrapperWrapper.class};
        }
    }

    /**
     * Same pattern one level lower, passing on EntitiesWrapper's entities field.
     */
    private class WrappedEntitiesGenericTypeResolver implements GenericTypeResolver<EntitiesWrapper> {
        private EntitiesGenericTypeResolver entitiesGenericTypeResolver;

        public WrappedEntitiesGenericTypeResolver(Class<?> destinationType) {
            entitiesGenericTypeResolver = new EntitiesGenericTypeResolver(destinationType);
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
     * Hands the list array to ArrayGenericTypeResolver, so both type-argument lists hold a single
     * class.
     */
    private class EntitiesGenericTypeResolver implements GenericTypeResolver<Entities> {
        private ArrayGenericTypeResolver arrayGenericTypeResolver;

        public EntitiesGenericTypeResolver(Class<?> destinationType) {
            arrayGenericTypeResolver = new ArrayGenericTypeResolver(destinationType);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(Entities source) {
            return arrayGenericTypeResolver.getSourceTypeArguments(source.list);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(Entities source) {
            return arrayGenericTypeResolver.getDestinationTypeArguments(source.list);
        }

        public Class<? extends Entities>[] getApplicableSourceTypes() {
            return new Class[] {Entities.class};
        }
    }

    /**
     * Resolves only through the entities field, so the T it reports comes from that array;
     * entities2 is left to Entities2GenericTypeResolver.
     */
    private class EntitiesAndEntities2WrapperResolver implements GenericTypeResolver<EntitiesAndEntities2Wrapper> {
        private EntitiesGenericTypeResolver entitiesGenericTypeResolver;

        public EntitiesAndEntities2WrapperResolver(Class<?> destinationType) {
            entitiesGenericTypeResolver = new EntitiesGenericTypeResolver(destinationType);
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
            return new Class[] { EntitiesAndEntities2Wrapper.class};
        }
    }

    /**
     * Same as EntitiesGenericTypeResolver but registered against Entities2.
     */
    private class Entities2GenericTypeResolver implements GenericTypeResolver<Entities2> {
        private ArrayGenericTypeResolver listGenericTypeResolver;

        public Entities2GenericTypeResolver(Class<?> destinationType) {
            listGenericTypeResolver = new ArrayGenericTypeResolver(destinationType);
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(Entities2 source) {
            return listGenericTypeResolver.getSourceTypeArguments(source.list);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(Entities2 source) {
            return listGenericTypeResolver.getDestinationTypeArguments(source.list);
        }

        public Class<? extends Entities2>[] getApplicableSourceTypes() {
            return new Class[] {Entities2.class};
        }
    }

    /**
     * No test registers this directly; it is reached only through the resolvers above.
     */
    private static class ArrayGenericTypeResolver implements GenericTypeResolver<Object[]> {
        private Class<?> destinationElementType;

        public ArrayGenericTypeResolver(final Class<?> destinationElementType) {
            this.destinationElementType = destinationElementType;
        }

        @Override
        public List<Class<?>> getSourceTypeArguments(Object[] source) {
            // Object.class is the fallback when the array is null or empty, since
            // ArrayUtils.isNotEmpty is false for both; otherwise the first element's runtime class
            // decides, such as Long for {5000L}.
            Class<?> elementType = Object.class;
            if (ArrayUtils.isNotEmpty(source)) {
                elementType = source[0].getClass();
            }
            return Arrays.asList(elementType);
        }

        @Override
        public List<Class<?>> getDestinationTypeArguments(Object[] source) {
            // Ignores the source and always reports the type given at construction.
            return Arrays.asList(destinationElementType);
        }

        public Class<? extends Object[]>[] getApplicableSourceTypes() {
            return new Class[] {Object[].class, Long[].class, long[].class};
        }
    }
}
