package net.drametro.object.mapper;

import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;

/**
 * Maps an object graph onto a new object of another class:
 * new ObjectMapper().map(source, Destination.class). The analysis of each pair of types is kept
 * by the mapper and reused while the configuration that shapes it is the same.
 */
public class ObjectMapper {

    private final ObjectMappingService mappingService = new ObjectMappingService();

    /**
     * Maps with a new default configuration. A null source gives null.
     */
    public <T> T map(Object source, Class<T> destinationType) {
        return map(source, destinationType, new ConversionConfiguration());
    }

    public <T> T map(Object source, Class<T> destinationType, ConversionConfiguration configuration) {
        ExecutionContext.set(new ExecutionContext(configuration, mappingService));
        try {
            return mappingService.map(source, destinationType);
        } finally {
            ExecutionContext.clear();
        }
    }
}
