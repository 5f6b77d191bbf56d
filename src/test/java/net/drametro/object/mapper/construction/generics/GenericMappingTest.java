/*
 * Exercises ObjectMapper on classes whose fields are typed by generic parameters. A test either
 * names a concrete subclass such as EntityString as the destination, so the field type comes from
 * its superclass declaration, or passes a raw generic class with a ConversionConfiguration copied
 * from the mapper's defaults and extended with GenericTypeResolver instances. Each resolver
 * reports, for a given source object, the runtime classes of its type arguments and the classes
 * the destination's arguments should take. The wrapper resolvers delegate to an inner resolver on
 * a nested field, so one destination argument travels down through several layers of models.
 */
package net.drametro.object.mapper.construction.generics;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.List;

import net.drametro.object.mapper.ObjectMapper;
import net.drametro.object.mapper.construction.type.GenericTypeResolver;
import net.drametro.object.mapper.context.ConversionConfiguration;

import org.junit.Before;
import org.junit.Test;

public class GenericMappingTest {

    /**
     * Replaced by a new instance before every test, so no mapper state carries over between tests.
     */
    private ObjectMapper underTest;

    @Before
    public void setUp() throws Exception {
        underTest = new ObjectMapper();
    }

    @Test
    public void testMapFromGenericType() {

        Entity<Long> source1 = new Entity<>();
        source1.id = 5000L;

        // No resolver is registered; the destination's String field type comes from EntityString's
        // declared superclass argument, and the test expects the Long 5000 to arrive as the text
        // "5000".
        EntityString dest1 = underTest.map(source1, EntityString.class);

        assertEquals(dest1.id, "5000");
    }


    @Test
    public void testMapFromGenericTypeToGenericType() {

        Entity<Long> source1 = new Entity<>();
        source1.id = 5000L;

        EntityInt dest1 = underTest.map(source1, EntityInt.class);

        // intValue() is widened to long here, so the assertion compares 5000L with 5000L.
        assertEquals(dest1.id.intValue(), 5000L);
    }


    @Test
    public void testMapToGenericType() {

        Entity<String> source2 = new Entity<>();
        source2.id = "5000";

        EntityLong dest2 = underTest.map(source2, EntityLong.class);

        assertEquals(dest2.id.longValue(), 5000L);
    }


    @Test
    public void testMapToSameType() {

        EntityLong source = new EntityLong();
        source.id = 5000L;

        EntityLong dest = underTest.map(source, EntityLong.class);

        assertEquals(dest.id.longValue(), 5000L);
    }




    @Test
    public void testUndeclaredGenericTypes() {

        Entity<Long> source = new Entity<>();
        source.id = 5000L;

        // Copying the default configuration keeps the mapper's standard settings while adding the
        // resolver, which sees Long in source.id and declares String as the destination's single
        // argument.
        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new EntityGenericTypeResolver(String.class));

        // Entity.class is raw, so the destination's T can only come from the resolver; the
        // assignment to Entity<String> is unchecked.
        Entity<String> dest = underTest.map(source, Entity.class, config);

        assertEquals("5000", dest.id);
    }

    @Test
    public void testSeveralUndeclaredGenericTypes() {

        // The argument order shifts between source (String, Integer, Long) and destination (Long,
        // String, Integer), so every field needs a conversion, e.g. id "5000" to 5000L and id2 50
        // to "50".
        Entity2<String, Integer, Long> source = new Entity2<>("5000", 50, 20L);

        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new ToLongStringIntGenericTypeResolver());

        Entity2<Long, String, Integer> dest = underTest.map(source, Entity2.class, config);

        assertEquals(5000, dest.id.longValue());
        assertEquals("50", dest.id2);
        assertEquals(20, dest.id3.intValue());
    }


    @Test
    public void testUndeclaredGenericTypesInWrappingParent() {

        Entity<Long> sourceEntity = new Entity<>();
        sourceEntity.id = 5000L;

        EntityWrapper<Long> source = new EntityWrapper<>();
        source.entity = sourceEntity;

        // Only the wrapper has a resolver; it reads Long from source.entity.id and declares String
        // for EntityWrapper's T, which the test expects to type the nested Entity<T> as well.
        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new WrapperGenericTypeResolver(String.class));

        EntityWrapper<String> dest = underTest.map(source, EntityWrapper.class, config);

        assertEquals("5000", dest.entity.id);
    }

    @Test
    public void testUndeclaredGenericTypesSeveralLayersDeep() {

        Entity<Long> sourceEntity = new Entity<>();
        sourceEntity.id = 5000L;

        EntityWrapper<Long> sourceEntityWrapper = new EntityWrapper<>();
        sourceEntityWrapper.entity = sourceEntity;

        EntityWrapperWrapper<Long> source = new EntityWrapperWrapper<>();
        source.entity = sourceEntityWrapper;

        // Two layers of delegation, wrapper-wrapper to wrapper to entity, so the source argument
        // is read from source.entity.entity.id.
        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new WrapperWrapperGenericTypeResolver(String.class));

        EntityWrapperWrapper<String> dest = underTest.map(source, EntityWrapperWrapper.class, config);

        assertEquals("5000", dest.entity.entity.id);
    }

    @Test
    public void testResolversNotUsedWhenTypeIsSpecific() {

        Entity<Long> source = new Entity<>();
        source.id = 5000L;

        // This resolver would declare Integer, yet the test expects the String "5000", because
        // EntityString fixes the argument by its declaration.
        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new EntityGenericTypeResolver(Integer.class));


        Entity<String> dest = underTest.map(source, EntityString.class, config);

        assertEquals("5000", dest.id);
    }

    @Test
    public void testArgumentsRetrievedFromTheCorrectTypeWhenMultipleResolversAreApplicable() {

        Entity<Long> sourceEntity = new Entity<Long>();
        sourceEntity.id = 5000L;

        EntityWrapper<Long> source = new EntityWrapper<>();
        source.entity = sourceEntity;

        // Resolvers exist for both the wrapper and the entity; the test expects the wrapper's
        // String, not the entity resolver's Integer, to type the nested entity.
        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new WrapperGenericTypeResolver(String.class))
                .addGenericTypeResolver(new EntityGenericTypeResolver(Integer.class));

        EntityWrapper<String> dest = underTest.map(source, EntityWrapper.class, config);

        assertEquals("5000", dest.entity.id);
    }


    @Test
    public void testArgumentsRetrievedFromMultipleResolversWhenNecessaryRegardlessOfOrder() {

        Entity<Long> sourceEntity = new Entity<Long>();
        sourceEntity.id = 5000L;

        EntityAndEntity2Wrapper<Long> source = new EntityAndEntity2Wrapper<>();
        source.entity = sourceEntity;

        Entity2<Integer, Long, String> entity2 = new Entity2<>();
        entity2.id = 2000;
        entity2.id2 = 12L;
        entity2.id3 = "11";
        source.entity2 = entity2;

        // The wrapper resolver fixes T to Integer, which types entity.id and Entity2's middle
        // argument, while ToLongStringIntGenericTypeResolver supplies Entity2's first and third.
        // The assertions expect the middle slot to follow T rather than that resolver's String:
        // 2000 becomes Long, 12L becomes Integer 12, "11" becomes Integer 11.
        ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
                .addGenericTypeResolver(new EntityAndEntity2WrapperResolver(Integer.class))
                .addGenericTypeResolver(new ToLongStringIntGenericTypeResolver());

        EntityAndEntity2Wrapper<Integer> dest = underTest.map(source, EntityAndEntity2Wrapper.class, config);

        assertEquals(5000, dest.entity.id.intValue());

        assertEquals(new Long(2000L), dest.entity2.id);
        assertEquals(new Integer(12), dest.entity2.id2);
        assertEquals(new Integer(11), dest.entity2.id3);
    }


    /**
     * Source arguments are the runtime classes of the three fields, so each field must be non-null
     * or getClass throws NullPointerException; destination arguments are always Long, String,
     * Integer in declaration order T, S, U.
     */
    private class ToLongStringIntGenericTypeResolver implements GenericTypeResolver<Entity2> {

        public List<Class<?>> getSourceTypeArguments(Entity2 source) {
            return asList(source.id.getClass(), source.id2.getClass(), source.id3.getClass());
        }

        public List<Class<?>> getDestinationTypeArguments(Entity2 source) {
            return asList(Long.class, String.class, Integer.class);
        }

        public Class<? extends Entity2>[] getApplicableSourceTypes() {
            return new Class[]{ Entity2.class };
        }
    }


    /**
     * Reads Entity's one argument from the runtime class of id, which must be non-null, and
     * returns the class passed to the constructor as the destination argument.
     */
    private class EntityGenericTypeResolver implements GenericTypeResolver<Entity> {

        private Class<?> destinationtype;

        private EntityGenericTypeResolver(Class<?> destinationtype) {
            this.destinationtype = destinationtype;
        }

        public List<Class<?>> getSourceTypeArguments(Entity source) {
            return asList(source.id.getClass());
        }

        public List<Class<?>> getDestinationTypeArguments(Entity source) {
            return asList(destinationtype);
        }

        public Class<? extends Entity>[] getApplicableSourceTypes() {
            return new Class[]{ Entity.class };
        }
    }




    /**
     * Both lookups are forwarded to an EntityGenericTypeResolver applied to source.entity, so the
     * wrapper's T is taken from the inner entity's id; source.entity must be non-null.
     */
    private class WrapperGenericTypeResolver implements GenericTypeResolver<EntityWrapper> {

        private EntityGenericTypeResolver entityGenericTypeResolver;

        private WrapperGenericTypeResolver(Class<?> destinationtype) {
            this.entityGenericTypeResolver = new EntityGenericTypeResolver(destinationtype);
        }

        public List<Class<?>> getSourceTypeArguments(EntityWrapper source) {
            return entityGenericTypeResolver.getSourceTypeArguments(source.entity);
        }

        public List<Class<?>> getDestinationTypeArguments(EntityWrapper source) {
            return entityGenericTypeResolver.getDestinationTypeArguments(source.entity);
        }

        public Class<? extends EntityWrapper>[] getApplicableSourceTypes() {
            return new Class[]{ EntityWrapper.class };
        }
    }



    /**
     * Resolves only T, from the entity field; entity2 is not inspected, so Entity2's remaining
     * arguments must come from a resolver registered for Entity2.
     */
    private class EntityAndEntity2WrapperResolver implements GenericTypeResolver<EntityAndEntity2Wrapper> {

        private EntityGenericTypeResolver entityGenericTypeResolver;

        private EntityAndEntity2WrapperResolver(Class<?> destinationtype) {
            this.entityGenericTypeResolver = new EntityGenericTypeResolver(destinationtype);
        }

        public List<Class<?>> getSourceTypeArguments(EntityAndEntity2Wrapper source) {
            return entityGenericTypeResolver.getSourceTypeArguments(source.entity);
        }

        public List<Class<?>> getDestinationTypeArguments(EntityAndEntity2Wrapper source) {
            return entityGenericTypeResolver.getDestinationTypeArguments(source.entity);
        }

        public Class<? extends EntityAndEntity2Wrapper>[] getApplicableSourceTypes() {
            return new Class[]{ EntityAndEntity2Wrapper.class };
        }
    }

    /**
     * Adds one more delegation layer over WrapperGenericTypeResolver, reaching the innermost
     * Entity through two entity fields.
     */
    private class WrapperWrapperGenericTypeResolver implements GenericTypeResolver<EntityWrapperWrapper> {

        private WrapperGenericTypeResolver genericTypeResolver;

        private WrapperWrapperGenericTypeResolver(Class<?> destinationType) {
            this.genericTypeResolver = new WrapperGenericTypeResolver(destinationType);
        }

        public List<Class<?>> getSourceTypeArguments(EntityWrapperWrapper source) {
            return genericTypeResolver.getSourceTypeArguments(source.entity);
        }

        public List<Class<?>> getDestinationTypeArguments(EntityWrapperWrapper source) {
            return genericTypeResolver.getDestinationTypeArguments(source.entity);
        }

        public Class<? extends EntityWrapperWrapper>[] getApplicableSourceTypes() {
            return new Class[]{ EntityWrapperWrapper.class };
        }
    }



    static class Entity<T extends Serializable> {
        protected T id;
    }

    static class EntityString extends Entity<String> {}
    static class EntityInt extends Entity<Integer> {}
    static class EntityLong extends Entity<Long> {}

    static class Entity2<T extends Serializable, S extends Serializable, U extends Serializable> {
        protected T id;
        protected S id2;
        protected U id3;

        Entity2() {}

        Entity2(T id, S id2, U id3) {
            this.id = id;
            this.id2 = id2;
            this.id3 = id3;
        }
    }

    static class EntityWrapper<T extends Serializable> {
        protected Entity<T> entity;
    }

    static class EntityWrapperWrapper<T extends Serializable> {
        protected EntityWrapper<T> entity;
    }

    static class EntityAndEntity2Wrapper<T extends Serializable> {
        protected Entity<T> entity;
        /**
         * Only the middle argument is tied to T; the wildcards leave the first and third for
         * another resolver to supply.
         */
        protected Entity2<?, T, ?> entity2;
    }
}
