package net.drametro.object.mapper.analysis.matching;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.duplicates.PropertyPathAndTokens;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPath;
import net.drametro.object.mapper.analysis.tokenizer.PropertyNameTokenizer;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.ExecutionContext;

/**
 * Pairs a source and a destination whose name tokens, gathered from the top level down, are the
 * same in the same order, case ignored, so a.b matches aB and the other way. A mapping is the
 * child of the mapping of its source's closest ancestor that is mapped to an ancestor of its
 * destination; the levels passed below that mapping on each side are its intermediate paths,
 * outermost first.
 */
public class FlatteningMatchingStrategy implements MatchingStrategy {
    public static final FlatteningMatchingStrategy INSTANCE = new FlatteningMatchingStrategy();

    private FlatteningMatchingStrategy() {
    }

    @Override
    public List<PropertyMapping> resolveMatches(TypePair<?, ?> types, List<PropertyPath> sourcePaths, List<PropertyPath> destinationPaths) {
        ConversionConfiguration configuration = ExecutionContext.getConfiguration();

        List<PropertyPathAndTokens> sources = new ArrayList<PropertyPathAndTokens>();
        addWithTokens(sourcePaths, new ArrayList<List<String>>(), configuration.getSourceTokenizer(), sources);
        List<PropertyPathAndTokens> destinations = new ArrayList<PropertyPathAndTokens>();
        addWithTokens(destinationPaths, new ArrayList<List<String>>(), configuration.getDestinationTokenizer(), destinations);
        Map<List<String>, List<PropertyPathAndTokens>> destinationsByTokens = new HashMap<List<String>, List<PropertyPathAndTokens>>();
        for (PropertyPathAndTokens destination : destinations) {
            List<String> tokens = toFlatLowerCase(destination);
            if (!destinationsByTokens.containsKey(tokens)) {
                destinationsByTokens.put(tokens, new ArrayList<PropertyPathAndTokens>());
            }
            destinationsByTokens.get(tokens).add(destination);
        }

        List<PropertyMapping> toReturn = new ArrayList<PropertyMapping>();
        Map<PropertyPath, PropertyMapping> mappingsBySource = new HashMap<PropertyPath, PropertyMapping>();
        Map<PropertyPath, PropertyPath> destinationsBySource = new HashMap<PropertyPath, PropertyPath>();

        // Sources come parents first, so a parent's mapping exists before its children look for it.
        for (PropertyPathAndTokens source : sources) {
            List<PropertyPathAndTokens> matches = destinationsByTokens.get(toFlatLowerCase(source));

            List<PropertyPath> chosen = new ArrayList<PropertyPath>();
            if (matches != null && matches.size() == 1) {
                chosen.add(matches.get(0).getPath());
            } else if (matches != null) {
                chosen = configuration.getDuplicateMappingBehaviour().filterDestinationsBySource(source, matches);
            }

            if (!chosen.isEmpty()) {
                PropertyPath sourcePath = source.getPath();
                PropertyPath destinationPath = chosen.get(0);

                PropertyPath mappedAncestor = sourcePath.getParent();
                while (mappedAncestor != null && !isAbove(destinationsBySource.get(mappedAncestor), destinationPath)) {
                    mappedAncestor = mappedAncestor.getParent();
                }

                PropertyMapping mapping = new PropertyMapping(sourcePath.getProperty(), destinationPath.getProperty(),
                    getPathsBetween(mappedAncestor, sourcePath), getPathsBetween(destinationsBySource.get(mappedAncestor), destinationPath));
                mappingsBySource.put(sourcePath, mapping);
                destinationsBySource.put(sourcePath, destinationPath);

                if (mappedAncestor == null) {
                    toReturn.add(mapping);
                } else {
                    mappingsBySource.get(mappedAncestor).getChildren().add(mapping);
                }
            }
        }

        return toReturn;
    }

    /**
     * Each path with the tokens of the properties along it, parents before their children.
     */
    private void addWithTokens(List<PropertyPath> paths, List<List<String>> parentTokens, PropertyNameTokenizer tokenizer, List<PropertyPathAndTokens> toAddTo) {
        for (PropertyPath path : paths) {
            List<List<String>> tokens = new ArrayList<List<String>>(parentTokens);
            tokens.add(tokenizer.tokenize(path.getProperty().getName()));
            toAddTo.add(new PropertyPathAndTokens(path, tokens));
            addWithTokens(path.getChildren(), tokens, tokenizer, toAddTo);
        }
    }

    private List<String> toFlatLowerCase(PropertyPathAndTokens pathAndTokens) {
        List<String> toReturn = new ArrayList<String>();
        for (List<String> propertyTokens : pathAndTokens.getTokens()) {
            for (String token : propertyTokens) {
                toReturn.add(token.toLowerCase(Locale.ROOT));
            }
        }
        return toReturn;
    }

    /**
     * Whether the first path, where it is not null, is an ancestor of the second.
     */
    private boolean isAbove(PropertyPath ancestor, PropertyPath path) {
        PropertyPath current = path.getParent();
        while (current != null && current != ancestor) {
            current = current.getParent();
        }
        return current != null;
    }

    /**
     * The ancestors of the path below the given one (all of them where it is null or not among
     * them), outermost first.
     */
    private List<PropertyPath> getPathsBetween(PropertyPath ancestor, PropertyPath path) {
        List<PropertyPath> toReturn = new ArrayList<PropertyPath>();
        for (PropertyPath current = path.getParent(); current != null && current != ancestor; current = current.getParent()) {
            toReturn.add(0, current);
        }
        return toReturn;
    }
}
