/*
 * Checks that ObjectMapper resolves generic arguments when source and destination differ along an
 * inheritance chain: superclass to subclass and back, and implementations whose type parameters
 * reach interfaces in a different order. Each test builds a new ConversionConfiguration holding
 * one resolver whose getApplicableSourceTypes lists both a base class and its subclass, so the
 * same resolver serves either source. The resolvers read source argument classes from the runtime
 * values of fields and return destination classes fixed by their constructors.
 */
package net.drametro.object.mapper.construction.generics;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.List;

import net.drametro.object.mapper.ObjectMapper;
import net.drametro.object.mapper.construction.type.GenericTypeResolver;
import net.drametro.object.mapper.context.ConversionConfiguration;

import org.junit.Before;
import org.junit.Test;

public class GenericMappingWithInheritanceTest {

    private ObjectMapper underTest;

    @Before
    public void setUp() throws Exception {
        underTest = new ObjectMapper();
    }

    @Test
    public void testMappingGenericSuperclassToGenericSubclass() {

        Entity<String> source = new Entity<>();
        source.a = "12";

        ConversionConfiguration config = new ConversionConfiguration()
            .addGenericTypeResolver(new EntityGenericTypeResolver(Long.class));

        // Source is the base class and destination its subclass; the resolver still applies
        // because it lists Entity as applicable, and "12" is expected to become 12L.
        Entity2<Long> dest = underTest.map(source, Entity2.class, config);

        assertEquals(12L, dest.a.longValue());
    }


    @Test
    public void testMappingGenericSubclassToGenericSuperclass() {

        Entity2<String> source = new Entity2<>();
        source.a = "12";

        ConversionConfiguration config = new ConversionConfiguration()
            .addGenericTypeResolver(new EntityGenericTypeResolver(Long.class));

        Entity<Long> dest = underTest.map(source, Entity.class, config);

        assertEquals(12L, dest.a.longValue());
    }


    @Test
    public void testMappingGenericSubclassToGenericSubclass() {

        Entity2<String> source = new Entity2<>();
        source.a = "12";

        ConversionConfiguration config = new ConversionConfiguration()
            .addGenericTypeResolver(new EntityGenericTypeResolver(Long.class));

        Entity2<Long> dest = underTest.map(source, Entity2.class, config);

        assertEquals(12L, dest.a.longValue());
    }

    @Test
    public void testMappingGenericSuperclassToGenericSuperclass() {

        Entity<String> source = new Entity<>();
        source.a = "12";

        ConversionConfiguration config = new ConversionConfiguration()
            .addGenericTypeResolver(new EntityGenericTypeResolver(Long.class));

        Entity<Long> dest = underTest.map(source, Entity.class, config);

        assertEquals(12L, dest.a.longValue());
    }

    @Test
    public void testMappingGenericImplementationToGenericImplementation() {

        Entity3<String, Long> source = new Entity3<>("12", 13L);

        ConversionConfiguration config = new ConversionConfiguration()
            .addGenericTypeResolver(new Entity3GenericTypeResolver(Integer.class, String.class));

        // The resolver declares Integer for A and String for B, so the test expects "12" as 12 and
        // 13L as "13".
        Entity3<Integer, String> dest = underTest.map(source, Entity3.class, config);

        assertEquals(12L, dest.a.intValue());
        assertEquals("13", dest.b);
    }

    @Test
    public void testMappingGenericImplementationToGenericInterface() {

        Entity3<String, Long> source = new Entity3<>("12", 13L);

        // The requested destination is only an interface; the test relies on the type mapping to
        // produce an Entity4, whose single A fills both of Entity3's arguments, hence Integer
        // twice and the result held as Entity4<Integer>.
        ConversionConfiguration config = new ConversionConfiguration()
            .addGenericTypeResolver(new Entity3GenericTypeResolver(Integer.class, Integer.class))
            .addDestinationTypeMapping(Entity3.class, Entity4.class);

        Entity4<Integer> dest = underTest.map(source, EntityInterface1.class, config);

        assertEquals(12L, dest.a.intValue());
        assertEquals(13L, dest.b.intValue());
    }

    @Test
    public void testMappingGenericImplementationToGenericImplementationWithOverlappingTypes() {

        // Entity4's one argument fills both of Entity3's, so the source lookup reports String
        // twice from the values, while the destination Entity3 gets separate Integer and String.
        Entity4<String> source = new Entity4<>("12", "13");

        ConversionConfiguration config = new ConversionConfiguration()
            .addGenericTypeResolver(new Entity3GenericTypeResolver(Integer.class, String.class));

        Entity3<Integer, String> dest = underTest.map(source, Entity3.class, config);

        assertEquals(12L, dest.a.intValue());
        assertEquals("13", dest.b);
    }


    private class Entity3GenericTypeResolver implements GenericTypeResolver<Entity3> {

        /**
         * Destination classes in Entity3's declaration order A, B; getDestinationTypeArguments
         * returns them as a fixed-size list view of this array.
         */
        private Class<?>[] destinationTypes;

        private Entity3GenericTypeResolver(Class<?>... destinationTypes) {
            this.destinationTypes = destinationTypes;
        }

        public List<Class<?>> getSourceTypeArguments(Entity3 source) {
            return asList(source.a.getClass(), source.b.getClass());
        }

        public List<Class<?>> getDestinationTypeArguments(Entity3 source) {
            return asList(destinationTypes);
        }

        public Class<? extends Entity3>[] getApplicableSourceTypes() {
            // Listing Entity4 lets this resolver handle Entity4 sources as well, since Entity4
            // extends Entity3.
            return new Class[]{ Entity3.class, Entity4.class };
        }
    }
    
    private class EntityGenericTypeResolver implements GenericTypeResolver<Entity> {

        private Class<?> destinationType;

        private EntityGenericTypeResolver(Class<?> destinationType) {
            this.destinationType = destinationType;
        }

        public List<Class<?>> getSourceTypeArguments(Entity source) {
            return asList(source.a.getClass());
        }

        public List<Class<?>> getDestinationTypeArguments(Entity source) {
            return asList(destinationType);
        }

        public Class<? extends Entity>[] getApplicableSourceTypes() {
            // Listing Entity2 lets the same resolver serve the subclass, whose a field is
            // inherited from Entity.
            return new Class[]{ Entity.class, Entity2.class };
        }
    }

    private interface EntityInterface1<B> {}

    private interface EntityInterface1A<B> extends EntityInterface1<B> {}

    private interface EntityInterface2<C> {}

    private static class Entity<A> {

        A a;

    }

    private static class Entity2<A> extends Entity<A> {}

    /**
     * The interfaces receive B and A in swapped order, so an argument's position in an interface
     * differs from its position in this class.
     */
    private static class Entity3<A, B> implements EntityInterface1A<B>, EntityInterface2<A> {

        A a;
        B b;

        public Entity3() {}

        public Entity3(A a, B b) {
            this.a = a;
            this.b = b;
        }

    }

    /**
     * Binds both of Entity3's arguments to the single A, so a and b always share one type.
     */
    private static class Entity4<A> extends Entity3<A, A> {

        public Entity4() {}

        public Entity4(A a, A b) {
            super(a, b);
        }
    }
}
