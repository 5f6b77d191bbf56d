package net.drametro.object.mapper.construction.converter;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.context.ExecutionContext;

/**
 * Where the configuration's destination type provider chooses another class than the declared
 * destination type, maps the source to that class. A null source gives null.
 */
public class MappedDestinationTypeConverter implements Converter<Object, Object> {
    public static final MappedDestinationTypeConverter INSTANCE = new MappedDestinationTypeConverter();

    private MappedDestinationTypeConverter() {
    }

    @Override
    public Object convert(PopulationContext<Object, Object> context) {
        return ExecutionContext.getMappingService().map(context.getSource(), resolveDestinationType(context));
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        return !context.getDestinationType().equals(resolveDestinationType(context));
    }

    private Class<?> resolveDestinationType(PopulationContext<?, ?> context) {
        return ExecutionContext.getConfiguration().getDestinationTypeProvider().resolveDestinationType(context);
    }
}
