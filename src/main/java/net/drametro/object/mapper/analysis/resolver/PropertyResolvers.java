package net.drametro.object.mapper.analysis.resolver;

/**
 * The property resolvers that the library offers.
 */
public final class PropertyResolvers {

    /**
     * The instance fields of a class and its superclasses, whatever their visibility.
     */
    public static final PropertyResolver FIELD = FieldPropertyResolver.INSTANCE;

    /**
     * The JavaBean properties that have both a getter and a setter.
     */
    public static final PropertyResolver JAVA_BEAN = JavaBeanPropertyResolver.INSTANCE;

    private PropertyResolvers() {
    }
}
