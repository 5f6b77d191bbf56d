package net.drametro.object.mapper;

import java.util.Collections;
import java.util.List;

import net.drametro.object.mapper.analysis.PropertyMappingProvider;
import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPath;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.PropertyPopulationContext;
import net.drametro.object.mapper.construction.RootPopulationContext;
import net.drametro.object.mapper.construction.converter.Converter;
import net.drametro.object.mapper.construction.converter.resolver.StandardConverterResolver;
import net.drametro.object.mapper.construction.postprocessor.PostProcessor;
import net.drametro.object.mapper.construction.postprocessor.resolver.StandardPostProcessorResolver;
import net.drametro.object.mapper.construction.rule.MappingRule;
import net.drametro.object.mapper.construction.rule.resolver.StandardRuleResolver;
import net.drametro.object.mapper.context.ExecutionContext;
import net.drametro.object.mapper.util.ReflectionUtil;

/**
 * Maps within the thread's current ExecutionContext. A value is converted by the converter that
 * StandardConverterResolver picks; where none applies, the destination is created and its
 * properties are populated from the property mappings.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ObjectMappingService {

    private final PropertyMappingProvider propertyMappingProvider = new PropertyMappingProvider();

    public <T> T map(Object source, Class<T> destinationType) {
        T toReturn = null;

        if (source != null) {
            toReturn = (T) populate(new RootPopulationContext<Object, T>(source, destinationType), Collections.<PropertyMapping>emptyList());
        }

        return toReturn;
    }

    /**
     * Converts or creates the destination of the context, then runs its post processor. A
     * destination already made in this run for the same source object and type is returned as
     * it is, so a cycle ends. The mappings are those analysed below the context's property; where
     * there are none, those of the source's class and the destination type.
     */
    private Object populate(PopulationContext context, List<PropertyMapping> mappings) {
        Converter converter = StandardConverterResolver.INSTANCE.getFirstAppropriateConverter(context);

        if (converter != null) {
            context.setDestination(converter.convert(context));
        } else {
            Object existing = ExecutionContext.getDestination(context);
            if (existing != null) {
                return existing;
            }

            context.setDestination(ReflectionUtil.newInstance(context.getDestinationType()));
            // Registered before its properties, which may lead back to this source.
            ExecutionContext.registerDestination(context, context.getDestination());
            populateProperties(context, mappings.isEmpty() ? getMappings(context.getSource().getClass(), context.getDestinationType()) : mappings);
        }

        PostProcessor postProcessor = StandardPostProcessorResolver.INSTANCE.getFirstAppropriatePostProcessor(context);
        if (postProcessor != null) {
            postProcessor.postProcess(context);
        }

        return context.getDestination();
    }

    /**
     * A null source value, or a null on the way to it, leaves the destination property alone.
     */
    private void populateProperties(PopulationContext context, List<PropertyMapping> mappings) {
        for (PropertyMapping mapping : mappings) {
            Object value = context.getSource();
            for (PropertyPath intermediatePath : mapping.getSourceIntermediatePaths()) {
                value = value == null ? null : intermediatePath.getProperty().getValue(value);
            }
            value = value == null ? null : mapping.getSourceProperty().getValue(value);

            if (value != null) {
                PropertyPopulationContext propertyContext = new PropertyPopulationContext(context, mapping.getDestinationProperty(),
                    mapping.getSourceProperty(), value, mapping.getDestinationProperty().getType());

                if (isIncluded(propertyContext)) {
                    Object destination = getOrCreateIntermediates(context.getDestination(), mapping.getDestinationIntermediatePaths());
                    mapping.getDestinationProperty().setValue(destination, populate(propertyContext, mapping.getChildren()));
                }
            }
        }
    }

    private boolean isIncluded(PropertyPopulationContext<Object, Object> context) {
        for (MappingRule<Object, Object> rule : StandardRuleResolver.INSTANCE.getAllApplicableRules(context)) {
            if (!rule.isIncluded(context)) {
                return false;
            }
        }
        return true;
    }

    private Object getOrCreateIntermediates(Object destination, List<PropertyPath> intermediatePaths) {
        Object toReturn = destination;

        for (PropertyPath intermediatePath : intermediatePaths) {
            Object intermediate = intermediatePath.getProperty().getValue(toReturn);
            if (intermediate == null) {
                intermediate = ReflectionUtil.newInstance(intermediatePath.getProperty().getType());
                intermediatePath.getProperty().setValue(toReturn, intermediate);
            }
            toReturn = intermediate;
        }

        return toReturn;
    }

    /**
     * Kept in the run's context, so each pair is asked of the provider once a run.
     */
    private List<PropertyMapping> getMappings(Class<?> sourceType, Class<?> destinationType) {
        TypePair<?, ?> types = TypePair.of(sourceType, destinationType);
        List<PropertyMapping> toReturn = ExecutionContext.getMappings(types);

        if (toReturn == null) {
            toReturn = propertyMappingProvider.getOrCreate(sourceType, destinationType);
            ExecutionContext.registerMappings(types, toReturn);
        }

        return toReturn;
    }
}
