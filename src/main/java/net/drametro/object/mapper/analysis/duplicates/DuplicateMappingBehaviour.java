package net.drametro.object.mapper.analysis.duplicates;

import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyPath;

/**
 * Chooses among the destinations that one source matches.
 */
public interface DuplicateMappingBehaviour {
    List<PropertyPath> filterDestinationsBySource(PropertyPathAndTokens source, List<PropertyPathAndTokens> destinations);
}
