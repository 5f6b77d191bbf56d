/*
 * Collects properties by walking from the given class up through each superclass until
 * getSuperclass gives null. Fields of the class come before those of its superclasses. Private
 * fields are included, while static and synthetic ones are left out, such as the outer-instance
 * field of an inner class. A subclass field that hides a superclass field of the same name gives
 * two properties with that name.
 */
package net.drametro.object.mapper.analysis.resolver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyPathElement;
import net.drametro.object.mapper.annotations.group.PropertyGroup;
import net.drametro.object.mapper.util.TypeResolver;

import org.apache.commons.lang3.reflect.TypeUtils;

/**
 * Properties are the instance fields of a class and of its superclasses, read and written
 * directly.
 */
public class FieldPropertyResolver extends AbstractPropertyResolver {
    public static final FieldPropertyResolver INSTANCE = new FieldPropertyResolver();

    private FieldPropertyResolver() {
    }

    @Override
    protected List<PropertyPathElement> resolveProperties(Class<?> type) {
        List<PropertyPathElement> toReturn = new ArrayList<PropertyPathElement>();

        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    // Resolved against the starting class rather than the declaring one, so a type
                    // variable of a generic superclass can be bound by the subclass's type
                    // arguments.
                    Type genericType = TypeResolver.resolveMemberType(type, current, field.getGenericType());
                    toReturn.add(new FieldPropertyPathElement(field, TypeUtils.getRawType(genericType, null), genericType));
                }
            }
        }

        return toReturn;
    }

    private static class FieldPropertyPathElement extends PropertyPathElement {
        private final Field field;

        FieldPropertyPathElement(Field field, Class<?> type, Type genericType) {
            // TypeUtils.getRawType returns null when it cannot determine a raw class, for example
            // for a type variable left unbound; the field's declared erased type is used then.
            super(field.getName(), type == null ? field.getType() : type, genericType, field.getAnnotation(PropertyGroup.class));
            this.field = field;
        }

        @Override
        public Object getValue(Object object) {
            try {
                // Opened only when used, so the fields of a type that a converter handles are
                // never touched.
                field.setAccessible(true);
                // A primitive field is read as its boxed value. An IllegalArgumentException for an
                // object or value of the wrong type is not caught here and reaches the caller.
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Unable to read " + field, e);
            }
        }

        @Override
        public void setValue(Object object, Object value) {
            try {
                field.setAccessible(true);
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Unable to write " + field, e);
            }
        }
    }
}
