/*
 * Picks the converter for a population context by first-match search over the configuration's
 * custom converters followed by the default converters below. ConfigurationResolutionUtil does the
 * search. It asks ConverterRetriever for the converter class set on a property, the list to scan
 * and the applicability test. When nothing fits, null is returned, unless Types.isKnownType
 * accepts the destination, in which case the lookup fails loudly.
 */
package net.drametro.object.mapper.construction.converter.resolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyConfiguration;
import net.drametro.object.mapper.construction.ConfigurationResolutionUtil;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.converter.ArrayConverter;
import net.drametro.object.mapper.construction.converter.AssignableTypeConverter;
import net.drametro.object.mapper.construction.converter.BooleanConverter;
import net.drametro.object.mapper.construction.converter.CalendarToLongConverter;
import net.drametro.object.mapper.construction.converter.CollectionConverter;
import net.drametro.object.mapper.construction.converter.Converter;
import net.drametro.object.mapper.construction.converter.DateConverter;
import net.drametro.object.mapper.construction.converter.DateToLongConverter;
import net.drametro.object.mapper.construction.converter.EnumConverter;
import net.drametro.object.mapper.construction.converter.MapConverter;
import net.drametro.object.mapper.construction.converter.MappedDestinationTypeConverter;
import net.drametro.object.mapper.construction.converter.NumberConverter;
import net.drametro.object.mapper.construction.converter.StringConverter;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.util.Types;

public class StandardConverterResolver implements ConverterResolver {
    public static final StandardConverterResolver INSTANCE = new StandardConverterResolver();
    
    /**
     * Fixed-size list from Arrays.asList that is only ever read; getConfigured copies it into a
     * new list on each call instead of adding to it.
     */
    private static final List<Converter<?, ?>> defaultConverters;
    private static final ConfigurationResolutionUtil util = ConfigurationResolutionUtil.INSTANCE;
    private static final ConverterRetriever retriever = new ConverterRetriever();
    
    static {
        // Order matters because the first converter that can convert wins. StringConverter and
        // NumberConverter come ahead of AssignableTypeConverter, so a String destination gets text
        // conversion even when the source is assignable. CalendarToLongConverter and
        // DateToLongConverter come ahead of NumberConverter, which takes any source for a long.
        defaultConverters = Arrays.asList(new Converter<?, ?>[] {
            StringConverter.INSTANCE,
            EnumConverter.INSTANCE,
            BooleanConverter.INSTANCE,
            CalendarToLongConverter.INSTANCE,
            DateToLongConverter.INSTANCE,
            NumberConverter.INSTANCE,
            DateConverter.INSTANCE,
            MappedDestinationTypeConverter.INSTANCE,
            MapConverter.INSTANCE,
            CollectionConverter.INSTANCE,
            ArrayConverter.INSTANCE,
            AssignableTypeConverter.INSTANCE
        });
    }
    
    private StandardConverterResolver() {
    }

    @Override
    public Converter<?, ?> getFirstAppropriateConverter(PopulationContext<?, ?> context) {
        Converter<?, ?> toReturn = util.getFirstAppropriate(context, retriever);
        
        Class<?> destinationType = context.getDestinationType();
        // For a destination that Types.isKnownType rejects, a null result goes back to the caller,
        // so callers must handle a missing converter.
        if (toReturn == null && Types.isKnownType(destinationType)) {
            throw new IllegalStateException("Unable to convert " + context.getSource() + " to known type " + destinationType);
        }
        
        return toReturn;
    }

    private static class ConverterRetriever implements ConfigurationResolutionUtil.ConfiguredTypeRetriever<Converter> {
        @Override
        public Class<? extends Converter> retrieveType(PropertyConfiguration configuration) {
            return configuration.getConverter();
        }
        
        @Override
        public Class<Converter> getTopLevelType() {
            return Converter.class;
        }

        @Override
        public List<Converter<?, ?>> getConfigured(ConversionConfiguration configuration) {
            // Custom converters sit ahead of the defaults, so under first-match search a custom
            // converter that accepts the context overrides every default one, even
            // StringConverter.
            List<Converter<?, ?>> converters = new ArrayList<Converter<?, ?>>(configuration.getCustomConverters());
            converters.addAll(defaultConverters);
            return converters;
        }

        @Override
        public boolean isApplicable(Converter converter, PopulationContext<?, ?> context) {
            // Applicability rests only on the converter's own canConvert.
            return converter.canConvert(context);
        }
    }
}
