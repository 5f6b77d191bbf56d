/*
 * Checks how PropertyMappingProvider chooses between returning cached property mappings, matching
 * cached property paths again, and resolving paths from scratch, depending on which part of the
 * ConversionConfiguration has changed since the cache was filled. Each test first fills the cache
 * through the two addToCache overloads. It then replaces the configuration field that the provider
 * reads through its overridden getConfiguration, and calls getOrCreate. Only the steps a test
 * expects to run are stubbed, and verify confirms they ran. Results are compared with the mocked
 * mappings list, which equals only itself, so the exact cached or stubbed instance must come back.
 */
package net.drametro.object.mapper.analysis;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.MockitoAnnotations.initMocks;

import java.util.Arrays;
import java.util.List;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.duplicates.DuplicateMappingBehaviour;
import net.drametro.object.mapper.analysis.matching.MatchingStrategy;
import net.drametro.object.mapper.analysis.resolver.PropertyResolver;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPath;
import net.drametro.object.mapper.analysis.tokenizer.PropertyNameTokenizer;
import net.drametro.object.mapper.construction.converter.MapConverter;
import net.drametro.object.mapper.construction.rule.PropertyGroupRule;
import net.drametro.object.mapper.construction.type.DestinationTypeProvider;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.mapping.objects.field_based.SimplePropertiesDestination;
import net.drametro.object.mapper.mapping.objects.field_based.SimplePropertiesSource;
import net.drametro.object.mapper.mapping.objects.field_based.SimplePropertiesSource2;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;

public class PropertyMappingProviderTest {

	private static final Class<?> SOURCE_TYPE = SimplePropertiesSource.class;
	private static final Class<?> DEST_TYPE = SimplePropertiesDestination.class;
	/**
	 * A subclass of the destination type, so a destination type mapping from SOURCE_TYPE can name
	 * a type other than DEST_TYPE.
	 */
	private static final Class<?> DEST_TYPE_2 = D.class;
    /**
     * The pair expected as the first argument of resolveMatches; stubs and verifies compare it by
     * equals with the pair the provider passes.
     */
    private static final TypePair<?, ?> SOURCE_TO_DEST = TypePair.of(SOURCE_TYPE, DEST_TYPE);

    private PropertyMappingProvider underTest;
    private ConversionConfiguration configuration;

    @Mock private PropertyResolver propertyResolver;
    @Mock private PropertyResolver propertyResolver2;
    @Mock private MatchingStrategy matchingStrategy;
    @Mock private MatchingStrategy matchingStrategy2;
    @Mock private PropertyPath sourcePath1;
    @Mock private PropertyPath sourcePath2;
    @Mock private PropertyPath destPath1;
    @Mock private PropertyPath destPath2;
    @Mock private List<PropertyMapping> mappings;
    @Mock private PropertyNameTokenizer tokenizer;
    @Mock private PropertyNameTokenizer tokenizer2;
    @Mock private DestinationTypeProvider destinationTypeProvider;
    @Mock private DuplicateMappingBehaviour duplicateMappingBehaviour;
    @Mock private DuplicateMappingBehaviour duplicateMappingBehaviour2;

    private List<PropertyPath> sourcePaths;
    private List<PropertyPath> destPaths;

    @Before
    public void setUp() {
        sourcePaths = Arrays.asList(sourcePath1, sourcePath2);
        destPaths = Arrays.asList(destPath1, destPath2);

        // Fills the @Mock fields; it has to run before defaultConfiguration, which hands those
        // mocks to the configuration.
        initMocks(this);

        configuration = defaultConfiguration();

        // Reading the field on each call lets a test swap the configuration after caching, and the
        // next getOrCreate sees it without rebuilding the provider or its cache.
        underTest = new PropertyMappingProvider() {

            @Override
            protected ConversionConfiguration getConfiguration() {
                return configuration;
            }
        };
    }

    @Test
    public void testAnalysisAndMatchingOccursSuccessfullyWhenNotCached() throws Exception {
        // Nothing is cached yet, so both types' paths must be resolved and then matched before the
        // stubbed mappings can come back.
        when(propertyResolver.resolvePropertyPaths(SOURCE_TYPE)).thenReturn(sourcePaths);
        when(propertyResolver.resolvePropertyPaths(DEST_TYPE)).thenReturn(destPaths);
        when(matchingStrategy.resolveMatches(SOURCE_TO_DEST, sourcePaths, destPaths)).thenReturn(mappings);

        List<PropertyMapping> returned = underTest.getOrCreate(SOURCE_TYPE, DEST_TYPE);

        verify(propertyResolver).resolvePropertyPaths(SOURCE_TYPE);
        verify(propertyResolver).resolvePropertyPaths(DEST_TYPE);
        verify(matchingStrategy).resolveMatches(SOURCE_TO_DEST, sourcePaths, destPaths);

        assertEquals(mappings, returned);
    }

    @Test
    public void testCachedValueReturnedWhenMappingIsAlreadyPresentInCache() throws Exception {
        // Caches both the final mappings and the resolved paths; no resolver or strategy is
        // stubbed, so only a cache hit can return the mappings instance.
        addMappingsAndPropertiesToCache();

        assertMappingsForSourceAndDestinationType();
    }

    @Test
    public void testCachedValueReturnedWhenDifferentCustomConvertersAdded() throws Exception {
        addMappingsAndPropertiesToCache();

        // Converters play no part in analysis, so the cached mappings must still be returned; the
        // following tests check the same for rules, date formats, destination type providers,
        // destination type mappings and post-processors.
        configuration = defaultConfiguration().addConverter(MapConverter.INSTANCE);

        assertMappingsForSourceAndDestinationType();
    }

    @Test
    public void testCachedValueReturnedWhenDifferentCustomRulesAdded() throws Exception {
        addMappingsAndPropertiesToCache();

        configuration = defaultConfiguration().addRule(PropertyGroupRule.INSTANCE);

        assertMappingsForSourceAndDestinationType();
    }

    @Test
    public void testCachedValueReturnedWhenDifferentDateFormatsAdded() throws Exception {
        addMappingsAndPropertiesToCache();

        configuration = defaultConfiguration().addDateFormat("some format");

        assertMappingsForSourceAndDestinationType();
    }

    @Test
    public void testCachedValueReturnedWhenDifferentDestinationTypeProviderConfigured() throws Exception {
        addMappingsAndPropertiesToCache();

        configuration = defaultConfiguration().setDestinationTypeProvider(destinationTypeProvider);

        assertMappingsForSourceAndDestinationType();
    }

    @Test
    public void testCachedValueReturnedWhenDestinationTypeMappingAdded() throws Exception {
        addMappingsAndPropertiesToCache();

        // Mapping SOURCE_TYPE to D must not invalidate the entry cached for the explicit
        // SOURCE_TYPE and DEST_TYPE pair.
        configuration = defaultConfiguration().addDestinationTypeMapping(SOURCE_TYPE, DEST_TYPE_2);

        assertMappingsForSourceAndDestinationType();
    }

    @Test
    public void testCachedValueReturnedWhenDifferentPostProcessorAdded() throws Exception {
        addMappingsAndPropertiesToCache();

        configuration = defaultConfiguration().addPostProcessor(new SimplePropertiesSource2.SimplePropertiesSource2PostProcessor());

        assertMappingsForSourceAndDestinationType();
    }

    @Test
    public void testAnalysisAndMatchingOccursSuccessfullyWhenCachedAgainstDifferentSourcePropertyResolver() throws Exception {
        addMappingsAndPropertiesToCache();

        // With a new source resolver the cached paths are not reused: source paths come from
        // propertyResolver2 and matching runs again.
        configuration = defaultConfiguration().setSourcePropertyResolver(propertyResolver2);

        when(propertyResolver2.resolvePropertyPaths(SOURCE_TYPE)).thenReturn(sourcePaths);
        // The destination side still uses propertyResolver, which defaultConfiguration sets for
        // both sides.
        when(propertyResolver.resolvePropertyPaths(DEST_TYPE)).thenReturn(destPaths);
        when(matchingStrategy.resolveMatches(SOURCE_TO_DEST, sourcePaths, destPaths)).thenReturn(mappings);

        List<PropertyMapping> returned = underTest.getOrCreate(SOURCE_TYPE, DEST_TYPE);

        verify(propertyResolver2).resolvePropertyPaths(SOURCE_TYPE);
        verify(propertyResolver).resolvePropertyPaths(DEST_TYPE);
        verify(matchingStrategy).resolveMatches(SOURCE_TO_DEST, sourcePaths, destPaths);

        assertEquals(mappings, returned);
    }

    @Test
    public void testAnalysisAndMatchingOccursSuccessfullyWhenCachedAgainstDifferentDestinationPropertyResolver() throws Exception {
        addMappingsAndPropertiesToCache();

        configuration = defaultConfiguration().setDestinationPropertyResolver(propertyResolver2);

        when(propertyResolver.resolvePropertyPaths(SOURCE_TYPE)).thenReturn(sourcePaths);
        when(propertyResolver2.resolvePropertyPaths(DEST_TYPE)).thenReturn(destPaths);
        when(matchingStrategy.resolveMatches(SOURCE_TO_DEST, sourcePaths, destPaths)).thenReturn(mappings);

        List<PropertyMapping> returned = underTest.getOrCreate(SOURCE_TYPE, DEST_TYPE);

        verify(propertyResolver).resolvePropertyPaths(SOURCE_TYPE);
        verify(propertyResolver2).resolvePropertyPaths(DEST_TYPE);
        verify(matchingStrategy).resolveMatches(SOURCE_TO_DEST, sourcePaths, destPaths);

        assertEquals(mappings, returned);
    }

    @Test
    public void testMatchingOccursAgainstMappedPropertiesWhenCachedAgainstDifferentMatchingStrategy() throws Exception {
        addMappingsAndPropertiesToCache();

        // Only matching depends on the strategy, so the cached paths should be matched again by
        // the new strategy without being resolved again.
        configuration = defaultConfiguration().setMatchingStrategy(matchingStrategy2);

        assertMatchingOccurs(matchingStrategy2);
    }

    @Test
    public void testMatchingOccursAgainstMappedPropertiesWhenCachedAgainstDifferentSourcePathTokenizer() throws Exception {
        addMappingsAndPropertiesToCache();

        // A new tokenizer also forces matching to run again, here with the unchanged default
        // strategy; the next two tests do the same for the destination tokenizer and the duplicate
        // mapping behaviour.
        configuration = defaultConfiguration().setSourceTokenizer(tokenizer2);

        assertMatchingOccurs(matchingStrategy);
    }

    @Test
    public void testMatchingOccursAgainstMappedPropertiesWhenCachedAgainstDifferentDestPathTokenizer() throws Exception {
        addMappingsAndPropertiesToCache();

        configuration = defaultConfiguration().setDestinationTokenizer(tokenizer2);

        assertMatchingOccurs(matchingStrategy);
    }

    @Test
    public void testMatchingOccursAgainstMappedPropertiesWhenCachedAgainstDifferentDuplicateMappingBehaviour() throws Exception {
        addMappingsAndPropertiesToCache();

        configuration = defaultConfiguration().setDuplicateMappingBehaviour(duplicateMappingBehaviour2);

        assertMatchingOccurs(matchingStrategy);
    }

    /**
     * No resolver is stubbed here, so the stubbed match fires only if the provider passes the
     * cached sourcePaths and destPaths; verify then shows matching ran on the given strategy.
     */
    private void assertMatchingOccurs(MatchingStrategy matchingStrategy) {
        when(matchingStrategy.resolveMatches(SOURCE_TO_DEST, sourcePaths, destPaths)).thenReturn(mappings);

        List<PropertyMapping> returned = underTest.getOrCreate(SOURCE_TYPE, DEST_TYPE);

        verify(matchingStrategy).resolveMatches(SOURCE_TO_DEST, sourcePaths, destPaths);

        assertEquals(mappings, returned);
    }

    /**
     * The first overload stores the final mappings; the second stores the resolved paths, which
     * can be matched again when only matching settings change.
     */
    private void addMappingsAndPropertiesToCache() {
        underTest.addToCache(SOURCE_TYPE, DEST_TYPE, mappings);
        underTest.addToCache(SOURCE_TYPE, DEST_TYPE, sourcePaths, destPaths);
    }

    /**
     * One resolver and one tokenizer serve both sides, so a test can replace one side with the
     * second mock and tell the sides apart by which mock is called.
     */
    private ConversionConfiguration defaultConfiguration() {
        return new ConversionConfiguration()
            .setDestinationTokenizer(tokenizer)
            .setSourceTokenizer(tokenizer)
            .setMatchingStrategy(matchingStrategy)
            .setSourcePropertyResolver(propertyResolver)
            .setDestinationPropertyResolver(propertyResolver)
            .setDuplicateMappingBehaviour(duplicateMappingBehaviour);
    }

    private static final class D extends SimplePropertiesDestination { }

	/**
	 * No stubs are set here, so a pass means the cached mappings instance was returned.
	 */
	private void assertMappingsForSourceAndDestinationType() {
		List<PropertyMapping> returned = underTest.getOrCreate(SOURCE_TYPE, DEST_TYPE);

        assertEquals(mappings, returned);
	}
}
