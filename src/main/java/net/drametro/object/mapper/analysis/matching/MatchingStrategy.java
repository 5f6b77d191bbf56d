package net.drametro.object.mapper.analysis.matching;

import java.util.List;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPath;

/**
 * Pairs the source properties of a type pair with its destination properties.
 */
public interface MatchingStrategy {
    List<PropertyMapping> resolveMatches(TypePair<?, ?> types, List<PropertyPath> sourcePaths, List<PropertyPath> destinationPaths);
}
