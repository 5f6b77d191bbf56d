package net.drametro.object.mapper.analysis.result;

import java.util.ArrayList;
import java.util.List;

/**
 * A source property matched to a destination property. The intermediate paths are the levels
 * passed on each side below the parent mapping (flattening and expanding); the children are
 * mapped into the populated destination value.
 */
public class PropertyMapping {

    private final PropertyPathElement sourceProperty;
    private final PropertyPathElement destinationProperty;
    private final List<PropertyPath> sourceIntermediatePaths;
    private final List<PropertyPath> destinationIntermediatePaths;
    private final List<PropertyMapping> children = new ArrayList<PropertyMapping>();

    public PropertyMapping(PropertyPathElement sourceProperty, PropertyPathElement destinationProperty,
            List<PropertyPath> sourceIntermediatePaths, List<PropertyPath> destinationIntermediatePaths) {
        this.sourceProperty = sourceProperty;
        this.destinationProperty = destinationProperty;
        this.sourceIntermediatePaths = sourceIntermediatePaths;
        this.destinationIntermediatePaths = destinationIntermediatePaths;
    }

    public PropertyPathElement getSourceProperty() {
        return sourceProperty;
    }

    public PropertyPathElement getDestinationProperty() {
        return destinationProperty;
    }

    public List<PropertyPath> getSourceIntermediatePaths() {
        return sourceIntermediatePaths;
    }

    public List<PropertyPath> getDestinationIntermediatePaths() {
        return destinationIntermediatePaths;
    }

    public List<PropertyMapping> getChildren() {
        return children;
    }
}
