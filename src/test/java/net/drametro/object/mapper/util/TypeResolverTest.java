/*
 * Checks TypeResolver.getTopLevelTypeVars, which returns a map from each type parameter of the
 * given class to a set of type variables. The fixtures rename, swap and merge parameters through a
 * chain of generic superclasses and interfaces. Each test traces the keys to the expected
 * parameters of Entity or, for parameters bound only through interfaces, to the class's own
 * parameters.
 */
package net.drametro.object.mapper.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.TypeVariable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class TypeResolverTest {

	private static class Entity<X, Z> { 
	}

	private static class Entity2<C, D> extends Entity<C, D> {
	}

	/**
	 * The parameters are swapped: A reaches Entity2's D and then Entity's Z (index 1), while B
	 * reaches C and then X (index 0).
	 */
	private static class Entity3<A, B> extends Entity2<B, A> {
	}

	// Multiple variables to the same parent type
	private static class Entity3A<A> extends Entity2<A, A> {
	}

	/**
	 * E and F pass down through Entity3 and end at Z and X, while G and H feed only the interface
	 * hierarchy.
	 */
	private static class Entity4<E, F, G, H> extends Entity3<E, F> implements
			EntityInterface1<G, H> {
	}

	private interface EntityInterface<K> {
	}

	private interface EntityInterface1<I, J> extends EntityInterface<J> {
	}

	@Test
	public void testResolvingTypeParametersFromSuperclass() {
		final TypeVariable expectedA = Entity.class.getTypeParameters()[1];
		final TypeVariable expectedB = Entity.class.getTypeParameters()[0];
		final TypeVariable aKey = Entity3.class.getTypeParameters()[0];
		final TypeVariable bKey = Entity3.class.getTypeParameters()[1];

		Map<TypeVariable<?>, Set<TypeVariable<?>>> resolvedVariables = TypeResolver.getTopLevelTypeVars(Entity3.class);
		// There is one entry per Entity3 parameter, so the map has two keys.
		assertEquals(2, resolvedVariables.size());
		assertEquals(Collections.singleton(expectedA), resolvedVariables.get(aKey));
		assertEquals(Collections.singleton(expectedB), resolvedVariables.get(bKey));
	}

	@Test
	public void testResolvingMultipleParentTypeParametersFromSuperclass() {
		final TypeVariable expectedA = Entity.class.getTypeParameters()[1];
		final TypeVariable expectedB = Entity.class.getTypeParameters()[0];
		final TypeVariable aKey = Entity3A.class.getTypeParameters()[0];

		Map<TypeVariable<?>, Set<TypeVariable<?>>> resolvedVariables = TypeResolver.getTopLevelTypeVars(Entity3A.class);
		assertEquals(1, resolvedVariables.size());
		
		Set<TypeVariable<?>> typeVariables = resolvedVariables.get(aKey);
		// A fills both Entity2 slots, so it is expected to map to both X and Z. Comparing the
		// results as sets makes their order irrelevant.
		Set<TypeVariable> expected = new HashSet<>(Arrays.asList(expectedA, expectedB));
		assertEquals(expected, typeVariables);
	}

	@Test
	public void testResolvingTypeParametersFromSuperclassAndInterface() {
		TypeVariable<Class<Entity>>[] entityTypeParams = Entity.class.getTypeParameters();
		TypeVariable<Class<Entity4>>[] entity4TypeParams = Entity4.class.getTypeParameters();
		final TypeVariable expectedA = entityTypeParams[1];
		final TypeVariable expectedB = entityTypeParams[0];
		final TypeVariable expectedG = entity4TypeParams[2];
		final TypeVariable expectedH = entity4TypeParams[3];

		final TypeVariable aKey = entity4TypeParams[0];
		final TypeVariable bKey = entity4TypeParams[1];
		final TypeVariable gKey = entity4TypeParams[2];
		final TypeVariable hKey = entity4TypeParams[3];

		final Map<TypeVariable<?>, Set<TypeVariable<?>>> resolvedVariables = TypeResolver.getTopLevelTypeVars(Entity4.class);
		assertEquals(4, resolvedVariables.size());
		assertEquals(Collections.singleton(expectedA), resolvedVariables.get(aKey));
		assertEquals(Collections.singleton(expectedB), resolvedVariables.get(bKey));
		// G and H are expected to map to themselves rather than to EntityInterface's K, even
		// though H reaches K through EntityInterface1.
		assertEquals(Collections.singleton(expectedG), resolvedVariables.get(gKey));
		assertEquals(Collections.singleton(expectedH), resolvedVariables.get(hKey));
	}
}
