/*
 * Compares every source path with every destination path on one level by case-sensitive name
 * equality. Each equal pair becomes a mapping with no intermediate paths, and the same comparison
 * runs on the two paths' children. The type pair is passed down unchanged and is not otherwise
 * used. A name occurring twice on one side, such as a field hidden by a subclass, yields one
 * mapping per equal pair.
 */
package net.drametro.object.mapper.analysis.matching;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.drametro.object.mapper.analysis.cache.TypePair;
import net.drametro.object.mapper.analysis.result.PropertyMapping;
import net.drametro.object.mapper.analysis.result.PropertyPath;

/**
 * Pairs properties of equal names on the same level, and their children only under a matched
 * pair, in source order.
 */
public class ExactMatchingStrategy implements MatchingStrategy {
    public static final ExactMatchingStrategy INSTANCE = new ExactMatchingStrategy();

    private ExactMatchingStrategy() {
    }

    @Override
    public List<PropertyMapping> resolveMatches(TypePair<?, ?> types, List<PropertyPath> sourcePaths, List<PropertyPath> destinationPaths) {
        List<PropertyMapping> toReturn = new ArrayList<PropertyMapping>();

        for (PropertyPath sourcePath : sourcePaths) {
            for (PropertyPath destinationPath : destinationPaths) {
                if (sourcePath.getProperty().getName().equals(destinationPath.getProperty().getName())) {
                    PropertyMapping mapping = new PropertyMapping(sourcePath.getProperty(), destinationPath.getProperty(),
                        Collections.<PropertyPath>emptyList(), Collections.<PropertyPath>emptyList());
                    mapping.getChildren().addAll(resolveMatches(types, sourcePath.getChildren(), destinationPath.getChildren()));
                    toReturn.add(mapping);
                }
            }
        }

        return toReturn;
    }
}
