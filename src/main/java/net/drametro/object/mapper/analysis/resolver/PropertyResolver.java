package net.drametro.object.mapper.analysis.resolver;

import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyPath;

/**
 * Finds a class's properties, as trees of nested properties.
 */
public interface PropertyResolver {
    List<PropertyPath> resolvePropertyPaths(Class<?> type);
}
