/*
 * Asks Introspector for the bean's property descriptors and keeps those with both accessors. A
 * read-only property such as getClass's class is therefore dropped. Each kept property's type is
 * resolved against the class being analysed, and every read or write goes through reflective calls
 * to the stored accessor methods.
 */
package net.drametro.object.mapper.analysis.resolver;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyPathElement;
import net.drametro.object.mapper.annotations.group.PropertyGroup;
import net.drametro.object.mapper.util.TypeResolver;

import org.apache.commons.lang3.reflect.TypeUtils;

/**
 * Properties are the JavaBean properties with both a getter and a setter; the fields behind them
 * play no part. Configuration is read from the getter, else from the setter.
 */
public class JavaBeanPropertyResolver extends AbstractPropertyResolver {
    public static final JavaBeanPropertyResolver INSTANCE = new JavaBeanPropertyResolver();

    private JavaBeanPropertyResolver() {
    }

    @Override
    protected List<PropertyPathElement> resolveProperties(Class<?> type) {
        List<PropertyPathElement> toReturn = new ArrayList<PropertyPathElement>();

        try {
            // Introspector includes properties inherited from superclasses, so no walk up the
            // hierarchy is needed here.
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
                Method getter = descriptor.getReadMethod();
                Method setter = descriptor.getWriteMethod();

                if (getter != null && setter != null) {
                    // The getter's generic return type decides the property type, resolved from
                    // the getter's declaring class towards the analysed class.
                    Type genericType = TypeResolver.resolveMemberType(type, getter.getDeclaringClass(), getter.getGenericReturnType());
                    toReturn.add(new JavaBeanPropertyPathElement(descriptor, TypeUtils.getRawType(genericType, null), genericType));
                }
            }
        } catch (IntrospectionException e) {
            // IntrospectionException is checked, so it is rethrown unchecked with the type named.
            throw new IllegalStateException("Unable to resolve the properties of " + type, e);
        }

        return toReturn;
    }

    private static class JavaBeanPropertyPathElement extends PropertyPathElement {
        private final Method getter;
        private final Method setter;

        JavaBeanPropertyPathElement(PropertyDescriptor descriptor, Class<?> type, Type genericType) {
            // The read and write methods are both non-null here, because resolveProperties builds
            // an element only for such descriptors. The group annotation may still be null when
            // neither accessor carries it. Where getRawType gives null, the descriptor's own
            // property type is used instead.
            super(descriptor.getName(), type == null ? descriptor.getPropertyType() : type, genericType,
                descriptor.getReadMethod().isAnnotationPresent(PropertyGroup.class) ? descriptor.getReadMethod().getAnnotation(PropertyGroup.class)
                    : descriptor.getWriteMethod().getAnnotation(PropertyGroup.class));
            this.getter = descriptor.getReadMethod();
            this.setter = descriptor.getWriteMethod();
        }

        @Override
        public Object getValue(Object object) {
            return invoke(getter, object);
        }

        @Override
        public void setValue(Object object, Object value) {
            // The setter's return value, if any, is ignored.
            invoke(setter, object, value);
        }

        private Object invoke(Method method, Object object, Object... arguments) {
            try {
                // A public accessor of a class that is not public needs opening too.
                method.setAccessible(true);
                return method.invoke(object, arguments);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Unable to call " + method, e);
            } catch (InvocationTargetException e) {
                // Unwrapping to the cause attaches the accessor's own exception rather than the
                // reflection wrapper.
                throw new IllegalStateException("Unable to call " + method, e.getCause());
            }
        }
    }
}
