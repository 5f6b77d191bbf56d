package net.drametro.object.mapper.analysis.resolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.drametro.object.mapper.analysis.result.PropertyPath;
import net.drametro.object.mapper.analysis.result.PropertyPathElement;
import net.drametro.object.mapper.util.Types;

/**
 * Builds the tree of paths from the properties that a subclass finds on each class. Known types
 * have no children, and a type already on the way down is not expanded again, so a cycle ends.
 */
public abstract class AbstractPropertyResolver implements PropertyResolver {

    @Override
    public List<PropertyPath> resolvePropertyPaths(Class<?> type) {
        Set<Class<?>> typesOnTheWay = new HashSet<Class<?>>();
        typesOnTheWay.add(type);
        return resolvePropertyPaths(type, typesOnTheWay);
    }

    /**
     * The properties of the class, with their types as seen from it.
     */
    protected abstract List<PropertyPathElement> resolveProperties(Class<?> type);

    private List<PropertyPath> resolvePropertyPaths(Class<?> type, Set<Class<?>> typesOnTheWay) {
        List<PropertyPath> toReturn = new ArrayList<PropertyPath>();

        for (PropertyPathElement property : resolveProperties(type)) {
            PropertyPath path = new PropertyPath(property);
            Class<?> propertyType = property.getType();

            if (!Types.isKnownType(propertyType) && typesOnTheWay.add(propertyType)) {
                path.setChildren(resolvePropertyPaths(propertyType, typesOnTheWay));
                typesOnTheWay.remove(propertyType);
            }

            toReturn.add(path);
        }

        return toReturn;
    }
}
