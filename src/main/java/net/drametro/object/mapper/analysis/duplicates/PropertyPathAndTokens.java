package net.drametro.object.mapper.analysis.duplicates;

import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyPath;

/**
 * A path with the name tokens of each property along it, from the top level down.
 */
public class PropertyPathAndTokens {

    private final PropertyPath path;
    private final List<List<String>> tokens;

    public PropertyPathAndTokens(PropertyPath path, List<List<String>> tokens) {
        this.path = path;
        this.tokens = tokens;
    }

    public PropertyPath getPath() {
        return path;
    }

    public List<List<String>> getTokens() {
        return tokens;
    }
}
