package net.drametro.object.mapper.analysis.result;

import java.util.Collections;
import java.util.List;

/**
 * A property in the tree of a class's properties: its nested properties are its children.
 */
public class PropertyPath {

    private final PropertyPathElement property;
    private PropertyPath parent;
    private List<PropertyPath> children = Collections.emptyList();

    public PropertyPath(PropertyPathElement property) {
        this.property = property;
    }

    public PropertyPathElement getProperty() {
        return property;
    }

    public PropertyPath getParent() {
        return parent;
    }

    public List<PropertyPath> getChildren() {
        return children;
    }

    /**
     * Also makes this path the parent of each child.
     */
    public void setChildren(List<PropertyPath> children) {
        this.children = children;
        for (PropertyPath child : children) {
            child.parent = this;
        }
    }

    @Override
    public String toString() {
        return parent == null ? property.toString() : parent + "." + property;
    }
}
