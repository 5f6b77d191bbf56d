package net.drametro.object.mapper.annotations.group;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Says how a group class combines the two sides of a mapping. A group without it is not inclusive.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GroupBehaviour {

    /**
     * True: a mapping is in the group only when both its properties are, and a property that
     * says nothing of the group is in it. False: either property being in the group is enough,
     * and a property is in it only when it says so.
     */
    boolean inclusive();
}
