/*
 * Tests the field and JavaBean property resolvers on the small classes below: which members become
 * property paths and in what order, which ones are not expanded into children, how a type
 * parameter takes the type a subclass fixes, how accessors are used to read and write, and how
 * group membership falls back from the group to All and then to the group's behaviour.
 */
package net.drametro.object.mapper.analysis.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.drametro.object.mapper.ExclusiveGroup;
import net.drametro.object.mapper.analysis.result.PropertyPath;
import net.drametro.object.mapper.annotations.group.PropertyGroup;
import net.drametro.object.mapper.context.All;
import net.drametro.object.mapper.context.Default;
import net.drametro.object.mapper.mapping.objects.java_bean_based.SimplePropertiesJavaBeanSource;
import net.drametro.object.mapper.util.TypeResolver;

import org.junit.Test;

public class PropertyResolversTest {

    @Test
    public void testFieldResolverTakesInstanceFieldsOfTheClassAndItsSuperclasses() {
        // Node's own fields come before those inherited from Entity, and the static ROOT is left
        // out.
        List<PropertyPath> paths = PropertyResolvers.FIELD.resolvePropertyPaths(Node.class);

        assertEquals("[label, next, values, id, ids]", names(paths).toString());
        // Known types and the type already on the way down, here the class itself, are not
        // expanded.
        assertTrue(paths.get(0).getChildren().isEmpty());
        assertTrue(paths.get(1).getChildren().isEmpty());
        assertTrue(paths.get(2).getChildren().isEmpty());
    }

    @Test
    public void testFieldTypedByATypeParameterTakesTheTypeTheSubclassFixes() {
        List<PropertyPath> paths = PropertyResolvers.FIELD.resolvePropertyPaths(Node.class);

        // id is declared as T in Entity and Node extends Entity<Long>, so its type is Long.
        assertEquals(Long.class, paths.get(3).getProperty().getType());
        // Inside a List<T> too, so the elements are mapped to the type the subclass fixes.
        assertEquals(Long.class, TypeResolver.getTypeArgument(paths.get(4).getProperty().getGenericType(), Collection.class, 0));
        // Resolved from Entity itself, T stays open and the type falls back to Object.
        assertEquals(Object.class, PropertyResolvers.FIELD.resolvePropertyPaths(Entity.class).get(0).getProperty().getType());
    }

    @Test
    public void testJavaBeanResolverTakesPropertiesWithGetterAndSetterOnly() {
        List<PropertyPath> paths = PropertyResolvers.JAVA_BEAN.resolvePropertyPaths(SimplePropertiesJavaBeanSource.class);

        assertEquals("[someProperty, someValue]", names(paths).toString());
        // The second property has its own nested property, someValue, as a child.
        assertEquals("[someValue]", names(paths.get(1).getChildren()).toString());
        // In Bean only id has both a getter and a setter; getReadOnly and the static field are
        // skipped.
        assertEquals("[id]", names(PropertyResolvers.JAVA_BEAN.resolvePropertyPaths(Bean.class)).toString());
    }

    @Test
    public void testJavaBeanPropertyReadsAndWritesThroughItsAccessorsAndTakesTheirConfiguration() {
        PropertyPath path = PropertyResolvers.JAVA_BEAN.resolvePropertyPaths(Bean.class).get(0);
        Bean bean = new Bean();

        // setId stores 7 and getId returns the stored value plus one, so reading 8 shows that both
        // go through the accessors, not the field.
        path.getProperty().setValue(bean, 7L);

        assertEquals(8L, path.getProperty().getValue(bean));
        assertEquals(Long.class, path.getProperty().getType());
        // The PropertyGroup on the getter puts id into ExclusiveGroup.
        assertTrue(path.getProperty().isIncludedInGroup(ExclusiveGroup.class));
    }

    /**
     * A property configured for All is in every group unless it names the group itself; one that
     * says nothing is in the inclusive groups only.
     */
    @Test
    public void testGroupMembershipComesFromTheGroupThenAllThenTheGroupsBehaviour() {
        // Paths follow declaration order: excludedEverywhere, unconfigured, includedEverywhere.
        List<PropertyPath> paths = PropertyResolvers.FIELD.resolvePropertyPaths(Grouped.class);

        assertFalse(paths.get(0).getProperty().isIncludedInGroup(Default.class));
        assertFalse(paths.get(0).getProperty().isIncludedInGroup(ExclusiveGroup.class));
        // unconfigured is in Default but not in ExclusiveGroup, so Default behaves as an inclusive
        // group here.
        assertTrue(paths.get(1).getProperty().isIncludedInGroup(Default.class));
        assertFalse(paths.get(1).getProperty().isIncludedInGroup(ExclusiveGroup.class));
        assertTrue(paths.get(2).getProperty().isIncludedInGroup(Default.class));
        assertTrue(paths.get(2).getProperty().isIncludedInGroup(ExclusiveGroup.class));
    }

    private List<String> names(List<PropertyPath> paths) {
        List<String> toReturn = new ArrayList<String>();
        for (PropertyPath path : paths) {
            toReturn.add(path.getProperty().getName());
        }
        return toReturn;
    }

    static class Entity<T> {
        T id;
        List<T> ids;
    }

    static class Node extends Entity<Long> {
        /**
         * A static field, there to show that the field resolver skips it.
         */
        static Node ROOT = new Node();
        String label;
        Node next;
        List<String> values;
    }

    public static class Bean {
        public static String STATIC_VALUE = "static";
        private Long stored;

        @PropertyGroup(ExclusiveGroup.class)
        public Long getId() {
            // The added one lets the test tell a getter read from a direct field read.
            return stored + 1;
        }

        public void setId(Long id) {
            this.stored = id;
        }

        public String getReadOnly() {
            return "read only";
        }
    }

    static class Grouped {
        @PropertyGroup(value = All.class, included = false)
        String excludedEverywhere;
        String unconfigured;
        @PropertyGroup(All.class)
        String includedEverywhere;
    }
}
