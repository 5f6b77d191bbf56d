/*
 * Holds the settings that one conversion reads, with defaults set on the fields. Setters and add
 * methods return this for chaining, and all of them except setGroup pass their argument through
 * Assert.notNull. The copy constructor gives the new instance its own lists and rebuilds a
 * DefaultDestinationTypeProvider from the base's pairs, while strategy objects are shared by
 * reference. Equality and hash are computed reflectively over the instance fields.
 */
package net.drametro.object.mapper.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.duplicates.ClosestMatchDuplicatesBehaviour;
import net.drametro.object.mapper.analysis.duplicates.DuplicateMappingBehaviour;
import net.drametro.object.mapper.analysis.matching.MatchingStrategies;
import net.drametro.object.mapper.analysis.matching.MatchingStrategy;
import net.drametro.object.mapper.analysis.resolver.PropertyResolver;
import net.drametro.object.mapper.analysis.resolver.PropertyResolvers;
import net.drametro.object.mapper.analysis.tokenizer.CamelCaseTokenizer;
import net.drametro.object.mapper.analysis.tokenizer.PropertyNameTokenizer;
import net.drametro.object.mapper.construction.converter.Converter;
import net.drametro.object.mapper.construction.postprocessor.PostProcessor;
import net.drametro.object.mapper.construction.rule.MappingRule;
import net.drametro.object.mapper.construction.type.DefaultDestinationTypeProvider;
import net.drametro.object.mapper.construction.type.DestinationTypeProvider;
import net.drametro.object.mapper.util.Assert;
import net.drametro.object.mapper.util.Logger;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ConversionConfiguration {

    private static final Logger logger = Logger.getLogger(ConversionConfiguration.class);

    /**
     * Default group; because it is marked inclusive, PropertyGroupRule needs both sides to be in
     * it unless another group is set.
     */
    private Class<?> group = Default.class;
    private PropertyResolver sourcePropertyResolver = PropertyResolvers.FIELD;
    private PropertyResolver destinationPropertyResolver = PropertyResolvers.FIELD;
    private PropertyNameTokenizer sourceTokenizer = CamelCaseTokenizer.INSTANCE;
    private PropertyNameTokenizer destinationTokenizer = CamelCaseTokenizer.INSTANCE;
    private MatchingStrategy matchingStrategy = MatchingStrategies.FLATTENING;
    /**
     * Getters return these collections as they are, so callers can change them directly.
     */
    private List<Converter<?, ?>> customConverters = new ArrayList<Converter<?, ?>>();
    private List<MappingRule<?, ?>> customRules = new ArrayList<MappingRule<?, ?>>();
    private List<PostProcessor<?, ?>> postProcessors = new ArrayList<PostProcessor<?, ?>>();
    private Collection<String> dateFormats = new ArrayList<String>();
    private DestinationTypeProvider destinationTypeProvider = new DefaultDestinationTypeProvider();
    private DuplicateMappingBehaviour duplicateMappingBehaviour = ClosestMatchDuplicatesBehaviour.INSTANCE;

    public ConversionConfiguration() {
    }

    /**
     * Copies list-valued settings into new lists, so adding to the copy leaves the base untouched;
     * the elements themselves are shared.
     */
    public ConversionConfiguration(ConversionConfiguration base) {
        this.group = base.getGroup();
        this.sourcePropertyResolver = base.getSourcePropertyResolver();
        this.destinationPropertyResolver = base.getDestinationPropertyResolver();
        this.sourceTokenizer = base.getSourceTokenizer();
        this.destinationTokenizer = base.getDestinationTokenizer();
        this.matchingStrategy = base.getMatchingStrategy();
        this.customConverters = new ArrayList<Converter<?, ?>>(base.getCustomConverters());
        this.customRules = new ArrayList<MappingRule<?, ?>>(base.getCustomRules());
        this.postProcessors = new ArrayList<PostProcessor<?, ?>>(base.getPostProcessors());
        this.dateFormats = new ArrayList<String>(base.getDateFormats());
        // A new DefaultDestinationTypeProvider is used even when the base holds another provider
        // type; only the pairs from getAllTypes are carried over.
        this.destinationTypeProvider = new DefaultDestinationTypeProvider();
        this.duplicateMappingBehaviour = base.getDuplicateMappingBehaviour();

        // Replaying the pairs in their original order keeps last-registered-wins for repeated
        // source types.
        for (TypePair<?, ?> typePair : base.getDestinationTypeProvider().getAllTypes()) {
            this.destinationTypeProvider.addTypes(typePair);
        }
    }

    public Class<?> getGroup() {
        return group;
    }

    /**
     * The group is read by PropertyGroupRule and StandardRuleResolver through ExecutionContext, so
     * changing it changes which rules resolve.
     */
    public ConversionConfiguration setGroup(Class<?> group) {
        this.group = group;
        return this;
    }

    public ConversionConfiguration setSourcePropertyResolver(PropertyResolver sourcePropertyResolver) {
        Assert.notNull(sourcePropertyResolver, "sourcePropertyResolver");
        this.sourcePropertyResolver = sourcePropertyResolver;
        return this;
    }

    public PropertyResolver getSourcePropertyResolver() {
        return sourcePropertyResolver;
    }

    public ConversionConfiguration setDestinationPropertyResolver(PropertyResolver destinationPropertyResolver) {
        Assert.notNull(destinationPropertyResolver, "destinationPropertyResolver");
        this.destinationPropertyResolver = destinationPropertyResolver;
        return this;
    }

    public PropertyResolver getDestinationPropertyResolver() {
        return destinationPropertyResolver;
    }

    public ConversionConfiguration setSourceTokenizer(PropertyNameTokenizer sourceTokenizer) {
        Assert.notNull(sourceTokenizer, "sourceTokenizer");
        this.sourceTokenizer = sourceTokenizer;
        return this;
    }

    public PropertyNameTokenizer getSourceTokenizer() {
        return sourceTokenizer;
    }

    public ConversionConfiguration setDestinationTokenizer(PropertyNameTokenizer destinationTokenizer) {
        Assert.notNull(destinationTokenizer, "destinationTokenizer");
        this.destinationTokenizer = destinationTokenizer;
        return this;
    }

    public PropertyNameTokenizer getDestinationTokenizer() {
        return destinationTokenizer;
    }

    public ConversionConfiguration setMatchingStrategy(MatchingStrategy matchingStrategy) {
        Assert.notNull(matchingStrategy, "matchingStrategy");
        this.matchingStrategy = matchingStrategy;
        return this;
    }

    public MatchingStrategy getMatchingStrategy() {
        return matchingStrategy;
    }

    public ConversionConfiguration addConverter(Converter<?, ?> converter) {
        return addTo(customConverters, converter, "converter");
    }

    /**
     * Each converter passes the same check in turn, in array order.
     */
    public ConversionConfiguration addConverters(Converter<?, ?>... converters) {
        for (Converter<?, ?> converter : converters) {
            addTo(customConverters, converter, "converter");
        }
        return this;
    }

    public List<Converter<?, ?>> getCustomConverters() {
        return customConverters;
    }

    /**
     * Custom rules are consulted by StandardRuleResolver only when no rule classes are configured
     * for the current group or for All.
     */
    public ConversionConfiguration addRule(MappingRule<?, ?> rule) {
        return addTo(customRules, rule, "rule");
    }

    public List<MappingRule<?, ?>> getCustomRules() {
        return customRules;
    }

    public List<PostProcessor<?, ?>> getPostProcessors() {
        return postProcessors;
    }

    public ConversionConfiguration addPostProcessor(PostProcessor<?, ?> postProcessor) {
        return addTo(postProcessors, postProcessor, "postProcessor");
    }

    /**
     * Formats keep insertion order, and duplicates are kept.
     */
    public ConversionConfiguration addDateFormat(String format) {
        return addTo(dateFormats, format, "format");
    }

    public Collection<String> getDateFormats() {
        return dateFormats;
    }

    public DestinationTypeProvider getDestinationTypeProvider() {
        return destinationTypeProvider;
    }

    /**
     * Replaces the provider; mappings added before this call stay with the old provider.
     */
    public ConversionConfiguration setDestinationTypeProvider(DestinationTypeProvider destinationTypeProvider) {
        Assert.notNull(destinationTypeProvider, "destinationTypeProvider");
        this.destinationTypeProvider = destinationTypeProvider;
        return this;
    }

    /**
     * If more than one mapping is registered for the same source type,
     * the mapping that is registered last will be used.
     */
    public ConversionConfiguration addDestinationTypeMapping(Class<?> sourceType, Class<?> destinationType) {
        Assert.notNull(sourceType, "sourceType");
        Assert.notNull(destinationType, "destinationType");
        // Goes to whichever provider is current, so call setDestinationTypeProvider before adding
        // mappings when replacing it.
        destinationTypeProvider.addTypes(TypePair.of(sourceType, destinationType));
        return this;
    }

    public DuplicateMappingBehaviour getDuplicateMappingBehaviour() {
        return duplicateMappingBehaviour;
    }

    public ConversionConfiguration setDuplicateMappingBehaviour(DuplicateMappingBehaviour duplicateMappingBehaviour) {
        Assert.notNull(duplicateMappingBehaviour, "duplicateMappingBehaviour");
        this.duplicateMappingBehaviour = duplicateMappingBehaviour;
        return this;
    }

    /**
     * reflectionEquals compares every non-static, non-transient field, which excludes the static
     * logger; the provider compares by its own equals, which for DefaultDestinationTypeProvider
     * looks only at its type map.
     */
    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    /**
     * Shared by the add methods: it checks the item under the given name, appends it, and returns
     * this for chaining.
     */
    private <T> ConversionConfiguration addTo(Collection<T> items, T item, String itemName) {
        Assert.notNull(item, itemName);
        items.add(item);
        return this;
    }
}
