/*
 * Contract for choosing a destination class for each population context from registered
 * source-to-destination type pairs.
 */
package net.drametro.object.mapper.construction.type;

import java.util.List;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.construction.PopulationContext;

public interface DestinationTypeProvider {

    Class<?> resolveDestinationType(PopulationContext<?, ?> context);
    void addTypes(TypePair<?, ?> types);
    List<TypePair<?, ?>> getAllTypes();
}
