package net.drametro.object.mapper.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.reflect.TypeUtils;

public final class TypeResolver {

    private TypeResolver() {
    }

    /**
     * Each of the class's own type variables, with the variables it fills at the top of its
     * superclass chain. A variable that no superclass takes maps to itself; interfaces are not
     * followed.
     */
    public static Map<TypeVariable<?>, Set<TypeVariable<?>>> getTopLevelTypeVars(Class<?> type) {
        Map<TypeVariable<?>, Set<TypeVariable<?>>> toReturn = new HashMap<TypeVariable<?>, Set<TypeVariable<?>>>();

        for (TypeVariable<?> variable : type.getTypeParameters()) {
            toReturn.put(variable, getTopLevelTypeVars(variable, type));
        }

        return toReturn;
    }

    /**
     * The supertype as seen from the type, with the type arguments that the type fixes, such as
     * Collection&lt;Long&gt; for a class extending ArrayList&lt;Long&gt;; null where it is no
     * supertype.
     */
    public static Type resolveGenericType(Class<?> type, Class<?> supertype) {
        Map<TypeVariable<?>, Type> arguments = TypeUtils.getTypeArguments(type, supertype);

        // Nothing to fill where the supertype is not generic or is the type itself.
        if (arguments == null || arguments.isEmpty()) {
            return arguments == null ? null : supertype;
        }

        return TypeUtils.parameterize(supertype, arguments);
    }

    /**
     * A member's declared type as seen from a subclass of its declaring class: a type variable
     * that the subclass fixes gives that type, so in EntityString extends Entity&lt;String&gt;
     * the T of Entity's id is String, and its List&lt;T&gt; is List&lt;String&gt;. A variable
     * that the subclass leaves open stays as declared.
     */
    public static Type resolveMemberType(Class<?> type, Class<?> declaringClass, Type declaredType) {
        Map<TypeVariable<?>, Type> arguments = TypeUtils.getTypeArguments(type, declaringClass);
        Type toReturn = arguments == null ? null : TypeUtils.unrollVariables(arguments, declaredType);

        return toReturn == null ? declaredType : toReturn;
    }

    /**
     * The class of the supertype's type argument at the index, as the generic type fixes it, such
     * as String for the element of a List&lt;String&gt;; Object where it is not known.
     */
    public static Class<?> getTypeArgument(Type genericType, Class<?> supertype, int index) {
        Class<?> toReturn = null;

        Map<TypeVariable<?>, Type> arguments = genericType == null ? null : TypeUtils.getTypeArguments(genericType, supertype);
        if (arguments != null && arguments.get(supertype.getTypeParameters()[index]) != null) {
            // A type variable left open has no raw type.
            toReturn = TypeUtils.getRawType(arguments.get(supertype.getTypeParameters()[index]), null);
        }

        return toReturn == null ? Object.class : toReturn;
    }

    private static Set<TypeVariable<?>> getTopLevelTypeVars(TypeVariable<?> variable, Class<?> type) {
        Set<TypeVariable<?>> toReturn = new HashSet<TypeVariable<?>>();

        Type superclass = type.getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) superclass).getActualTypeArguments();
            // One variable may fill several of the superclass's parameters.
            for (int i = 0; i < arguments.length; i++) {
                if (variable.equals(arguments[i])) {
                    toReturn.addAll(getTopLevelTypeVars(type.getSuperclass().getTypeParameters()[i], type.getSuperclass()));
                }
            }
        }

        if (toReturn.isEmpty()) {
            toReturn.add(variable);
        }

        return toReturn;
    }
}
