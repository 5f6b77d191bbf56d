package net.drametro.object.mapper.construction.converter;

import net.drametro.object.mapper.construction.PopulationContext;

/**
 * Makes the destination value of a context from its source; canConvert says which contexts it
 * takes.
 */
public interface Converter<S, T> {
    T convert(PopulationContext<S, T> context);
    boolean canConvert(PopulationContext<?, ?> context);
}
