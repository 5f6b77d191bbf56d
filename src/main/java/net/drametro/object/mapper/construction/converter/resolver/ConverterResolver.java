/*
 * Declares how to pick the converter to use for one population context, given its source and
 * destination.
 */
package net.drametro.object.mapper.construction.converter.resolver;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.converter.Converter;

public interface ConverterResolver {
    Converter<?, ?> getFirstAppropriateConverter(PopulationContext<?, ?> context);
}
