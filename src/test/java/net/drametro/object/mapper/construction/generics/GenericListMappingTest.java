/*
 * Tests how ObjectMapper converts objects whose List fields hold Long or Integer values into
 * objects whose lists hold String or Integer. When a destination subclass fixes the element type
 * (EntitiesString), the mapper maps without extra setup. When the destination is a raw generic
 * class, each test adds GenericTypeResolver implementations to a ConversionConfiguration built
 * from the mapper's default. The nested resolvers delegate layer by layer: each wrapper resolver
 * passes its inner field to the next resolver down, ending at a ListGenericTypeResolver built with
 * the target element class.
 */
package net.drametro.object.mapper.construction.generics;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.drametro.object.mapper.ObjectMapper;
import net.drametro.object.mapper.construction.type.GenericTypeResolver;
import net.drametro.object.mapper.construction.type.ListGenericTypeResolver;
import net.drametro.object.mapper.context.ConversionConfiguration;

import org.junit.Before;
import org.junit.Test;

public class GenericListMappingTest {
	
	private ObjectMapper underTest;
	
	/**
	 * A new mapper is built before every test, so no state from one mapping carries into the next
	 * test.
	 */
	@Before
	public void setUp() throws Exception {
		underTest = new ObjectMapper();
	}
	
	/**
	 * EntitiesString extends Entities<String>, so the element type is fixed in the class
	 * declaration and no resolver is registered; 5000L must become "5000".
	 */
	@Test
	public void testDeclaredGenericTypesContainingLists() {
		
		Entities<Long> source = new Entities<>();
		source.list = Collections.singletonList(5000L);
		
		EntitiesString dest = (EntitiesString) underTest.map(source, EntitiesString.class);
		
		assertEquals(1, dest.list.size());
		assertEquals(("5000"), dest.list.get(0));
	}
	
	/**
	 * Maps a List<String> holding "22000" onto a List<Long> field; the test has no assertions and
	 * passes as long as map returns without throwing.
	 */
	@Test
	public void testObjectContainingNormalList() {
		Stuff stuff = new Stuff();
		underTest.map(stuff, Stuff2.class);
	}
	
	/**
	 * The destination is the raw Entities.class, so its element type is not in the class;
	 * EntitiesGenericTypeResolver(String.class) supplies String for the list.
	 */
	@Test
	public void testUndeclaredGenericTypesContainingLists() {
		
		Entities<Long> source = new Entities<>();
		source.list = Collections.singletonList(5000L);
		
		// The configuration starts from the mapper's default and adds one resolver, and it is
		// passed only to this map call.
		ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
				.addGenericTypeResolver(new EntitiesGenericTypeResolver(String.class));
		
		Entities<String> dest = (Entities<String>) underTest.map(source, Entities.class, config);
		
		assertEquals(1, dest.list.size());
		assertEquals(("5000"), dest.list.get(0));
	
	}
	
	/**
	 * The source is a bare List rather than a field, so ListGenericTypeResolver is registered
	 * directly with no wrapper resolver.
	 */
	@Test
	public void testUndeclaredGenericLists() {
		
		List<Long> source = new ArrayList<Long>();
		source.add(5000L);
		
		ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
				.addGenericTypeResolver(new ListGenericTypeResolver(String.class));
		
		List<String> dest = (List<String>) underTest.map(source, List.class, config);
		
		assertEquals(1, dest.size());
		assertEquals(("5000"), dest.get(0));
	
	}
	
	/**
	 * One wrapper layer: WrappedEntitiesGenericTypeResolver reaches through source.entities to the
	 * Entities resolver and then to the list.
	 */
	@Test
	public void testWrappedUndeclaredGenericLists() {
		
		Entities<Long> sourceEntities = new Entities<>();
		sourceEntities.list = Collections.singletonList(5000L);
		
		EntitiesWrapper<Long> source = new EntitiesWrapper<>();
		source.entities = sourceEntities;
				
		ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
				.addGenericTypeResolver(new WrappedEntitiesGenericTypeResolver(String.class));
		
		EntitiesWrapper<String> dest = (EntitiesWrapper<String>) underTest.map(source, EntitiesWrapper.class, config);
		
		assertEquals(1, dest.entities.list.size());
		assertEquals(("5000"), dest.entities.list.get(0));
	}
	
	/**
	 * Two wrapper layers, resolved by chaining WrappedWrapped, Wrapped and Entities resolvers down
	 * to the Long list.
	 */
	@Test
	public void testUndeclaredGenericListsSeveralLayersDeep() {
		
		Entities<Long> sourceEntities = new Entities<>();
		sourceEntities.list = Collections.singletonList(5000L);
		
		EntitiesWrapper<Long> wrappedEntities = new EntitiesWrapper<>();
		wrappedEntities.entities = sourceEntities;
		
		EntitiesWrapperWrapper<Long> source = new EntitiesWrapperWrapper<>();
		source.entities = wrappedEntities;
				
		ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
				.addGenericTypeResolver(new WrappedWrappedEntitiesGenericTypeResolver(String.class));
		
		EntitiesWrapperWrapper<String> dest = (EntitiesWrapperWrapper<String>) underTest.map(source, EntitiesWrapperWrapper.class, config);
		
		assertEquals(1, dest.entities.entities.list.size());
		assertEquals(("5000"), dest.entities.entities.list.get(0));
	}
	
	/**
	 * The same source is mapped twice with different configurations; the first gives "5000" and
	 * the second Integer 5000, so the element type depends on the configuration passed to each
	 * call.
	 */
	@Test
	public void testMultipleGenericConversions() {
		
		Entities<Long> sourceEntities = new Entities<>();
		sourceEntities.list = Collections.singletonList(5000L);
		
		EntitiesWrapper<Long> wrappedEntities = new EntitiesWrapper<>();
		wrappedEntities.entities = sourceEntities;
		
		EntitiesWrapperWrapper<Long> source = new EntitiesWrapperWrapper<>();
		source.entities = wrappedEntities;
				
		ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
				.addGenericTypeResolver(new WrappedWrappedEntitiesGenericTypeResolver(String.class));
		
		EntitiesWrapperWrapper<String> dest = (EntitiesWrapperWrapper<String>) underTest.map(source, EntitiesWrapperWrapper.class, config);
		
		assertEquals(1, dest.entities.entities.list.size());
		assertEquals(("5000"), dest.entities.entities.list.get(0));
		
		// A new configuration replaces the String one, so only the Integer resolver is registered
		// for the second call.
		config = new ConversionConfiguration(underTest.getDefaultConfiguration())
					.addGenericTypeResolver(new WrappedWrappedEntitiesGenericTypeResolver(Integer.class));
		
		EntitiesWrapperWrapper<Integer> dest2 = (EntitiesWrapperWrapper<Integer>) underTest.map(source, EntitiesWrapperWrapper.class, config);
		
		assertEquals(1, dest2.entities.entities.list.size());
		assertEquals(new Integer(5000), dest2.entities.entities.list.get(0));
	}
	
	/**
	 * The resolver would say Integer, but the destination EntitiesString declares String and the
	 * expected value is "5000", so the declared type takes precedence over a registered resolver.
	 */
	@Test
	public void testResolversNotUsedWhenTypeIsSpecific() {
		
		List<Long> list = Collections.singletonList(5000L);
		
		Entities<Long> source = new Entities<>();
		source.list = list;
		
		ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
				.addGenericTypeResolver(new EntitiesGenericTypeResolver(Integer.class));
		
		Entities<String> dest = (Entities<String>) underTest.map(source, EntitiesString.class, config);
		
		assertEquals(1, dest.list.size());
		assertEquals(("5000"), dest.list.get(0));
	}
	
	/**
	 * Both resolvers apply to classes in this graph: the wrapper resolver says String and the
	 * Entities resolver says Integer. The expected "5000" shows that the inner list takes the
	 * wrapper resolver's answer.
	 */
	@Test
	public void testArgumentsRetrievedFromTheCorrectTypeWhenMultipleResolversAreApplicable() {
		
		List<Long> sourceList = Collections.singletonList(5000L);
		
		Entities<Long> sourceEntities = new Entities<>();
		sourceEntities.list = sourceList;
		
		EntitiesWrapper<Long> source = new EntitiesWrapper<>();
		source.entities = sourceEntities;
		
		ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
				.addGenericTypeResolver(new WrappedEntitiesGenericTypeResolver(String.class))
				.addGenericTypeResolver(new EntitiesGenericTypeResolver(Integer.class));
		
		EntitiesWrapper<String> dest = (EntitiesWrapper<String>) underTest.map(source, EntitiesWrapper.class, config);
		
		assertEquals(1, dest.entities.list.size());
		assertEquals(("5000"), dest.entities.list.get(0));
	}
	
	/**
	 * The entities field follows T, which EntitiesAndEntities2WrapperResolver(Integer) resolves,
	 * so 5000L becomes Integer 5000. The entities2 field is a wildcard, so
	 * Entities2GenericTypeResolver(String) handles it, and Integer 2000 becomes "2000".
	 */
	@Test
	public void testArgumentsRetrievedFromSeveralResolversWhenNecessary() {
		
		Entities<Long> sourceEntities = new Entities<>();
		sourceEntities.list = Collections.singletonList(5000L);
		
		Entities2<Integer> entities2 = new Entities2<>();
		entities2.list = Collections.singletonList(2000);
		
		EntitiesAndEntities2Wrapper<Long> source = new EntitiesAndEntities2Wrapper<>();
		source.entities = sourceEntities;
		source.entities2 = entities2;
		
		ConversionConfiguration config = new ConversionConfiguration(underTest.getDefaultConfiguration())
				.addGenericTypeResolver(new EntitiesAndEntities2WrapperResolver(Integer.class))
				.addGenericTypeResolver(new Entities2GenericTypeResolver(String.class));
		
		EntitiesAndEntities2Wrapper<String> dest = (EntitiesAndEntities2Wrapper<String>) underTest.map(source, EntitiesAndEntities2Wrapper.class, config);
		
		assertEquals(new Integer(5000), dest.entities.list.get(0));
		assertEquals(("2000"), dest.entities2.list.get(0));
	}
	
	/**
	 * Outermost test type: it holds an EntitiesWrapper whose T is the same T, so one type argument
	 * flows down through two layers to the list.
	 */
	static class EntitiesWrapperWrapper<T extends Serializable> {
		private EntitiesWrapper<T> entities;
	}
	
	static class EntitiesWrapper<T extends Serializable> {
		private Entities<T> entities;
	}
	
	/**
	 * The list is protected so that EntitiesString and Entities2 inherit it; the resolvers read it
	 * directly through source.list.
	 */
	static class Entities<T extends Serializable> {
		protected List<T> list;
	}
	
	/**
	 * Fixes T as String in the superclass declaration, which lets the mapper know the element type
	 * without any resolver.
	 */
	static class EntitiesString extends Entities<String> {}
	
	static class Entities2<T extends Serializable> extends Entities<T> {}
	
	static class EntitiesAndEntities2Wrapper<T extends Serializable> {
		private Entities<T> entities;
		/**
		 * The wildcard separates this field's element type from T, so a resolver for the wrapper
		 * cannot describe it and a second resolver is needed.
		 */
		private Entities2<?> entities2;
	}
	
	/**
	 * Resolves EntitiesWrapperWrapper by passing its inner EntitiesWrapper to a
	 * WrappedEntitiesGenericTypeResolver built with the same destination class.
	 */
	private class WrappedWrappedEntitiesGenericTypeResolver implements GenericTypeResolver<EntitiesWrapperWrapper> {

		private WrappedEntitiesGenericTypeResolver wrappedEntitiesGenericTypeResolver;
		private Class<?> destinationType;

		private WrappedWrappedEntitiesGenericTypeResolver(Class<?> destinationType) {
			this.destinationType = destinationType;
			this.wrappedEntitiesGenericTypeResolver = new WrappedEntitiesGenericTypeResolver(destinationType);
		}

		@Override
		public List<Class<?>> getSourceTypeArguments(EntitiesWrapperWrapper source) {
			// The source and destination arguments both come from the innermost list, reached
			// through two entities fields.
			return wrappedEntitiesGenericTypeResolver.getSourceTypeArguments(source.entities);
		}

		@Override
		public List<Class<?>> getDestinationTypeArguments(EntitiesWrapperWrapper source) {
			return wrappedEntitiesGenericTypeResolver.getDestinationTypeArguments(source.entities);
		}

		/**
		 * Returns a one-element array naming EntitiesWrapperWrapper as the only class this
		 * resolver lists.
		 */
		public Class<? extends EntitiesWrapperWrapper>[] getApplicableSourceTypes() {
			return new Class[]{EntitiesWrapperWrapper.class};
		}
	}
	
	/**
	 * Resolves EntitiesWrapper by delegating its entities field to an EntitiesGenericTypeResolver.
	 */
	private class WrappedEntitiesGenericTypeResolver implements GenericTypeResolver<EntitiesWrapper> {
		
		private EntitiesGenericTypeResolver entitiesGenericTypeResolver;
		
		public WrappedEntitiesGenericTypeResolver(Class<?> destinationType) {
			this.entitiesGenericTypeResolver = new EntitiesGenericTypeResolver(destinationType);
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
			return new Class[]{EntitiesWrapper.class};
		}
	}
	
	/**
	 * Bottom resolver for Entities: it hands the list field to a ListGenericTypeResolver that
	 * carries the requested destination element class.
	 */
	private class EntitiesGenericTypeResolver implements GenericTypeResolver<Entities> {
		
		private ListGenericTypeResolver listGenericTypeResolver;
		
		public EntitiesGenericTypeResolver(Class<?> destinationType) {
			// The raw Class cast passes the wildcard-typed destination class to the
			// ListGenericTypeResolver constructor.
			this.listGenericTypeResolver = new ListGenericTypeResolver((Class) destinationType);
		}

		@Override
		public List<Class<?>> getSourceTypeArguments(Entities source) {
			return listGenericTypeResolver.getSourceTypeArguments(source.list);
		}

		@Override
		public List<Class<?>> getDestinationTypeArguments(Entities source) {
			return listGenericTypeResolver.getDestinationTypeArguments(source.list);
		}

		public Class<? extends Entities>[] getApplicableSourceTypes() {
			return new Class[]{Entities.class};
		}
	}
	
	/**
	 * Covers only the entities field of the two-field wrapper, so the destination class given here
	 * applies to that list and not to entities2.
	 */
	private class EntitiesAndEntities2WrapperResolver implements GenericTypeResolver<EntitiesAndEntities2Wrapper> {
		
		private EntitiesGenericTypeResolver entitiesGenericTypeResolver;
		
		public EntitiesAndEntities2WrapperResolver(Class<?> destinationType) {
			this.entitiesGenericTypeResolver = new EntitiesGenericTypeResolver(destinationType);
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
			return new Class[]{EntitiesAndEntities2Wrapper.class};
		}
	}
	
	/**
	 * Handles Entities2 values such as the wildcard entities2 field, asking a
	 * ListGenericTypeResolver about the inherited list field.
	 */
	private class Entities2GenericTypeResolver implements GenericTypeResolver<Entities2> {
		
		private ListGenericTypeResolver listGenericTypeResolver;
		
		public Entities2GenericTypeResolver(Class<?> destinationType) {
			this.listGenericTypeResolver = new ListGenericTypeResolver((Class) destinationType);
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
			return new Class[]{Entities2.class};
		}
	}
	
	/**
	 * The source holds a one-element String list whose text is numeric, so a conversion to Long is
	 * possible.
	 */
	private static class Stuff {
		
		private List<String> stuff = Arrays.asList("22000");
	}
	
	private static class Stuff2 {
		
		/**
		 * No resolver is registered in that test, so the Long element type comes only from this
		 * field's declaration.
		 */
		private List<Long> stuff;
	}

}
