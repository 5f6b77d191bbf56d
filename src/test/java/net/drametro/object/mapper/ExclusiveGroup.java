/*
 * A test group that properties with no group configuration stay out of.
 */
package net.drametro.object.mapper;

import net.drametro.object.mapper.annotations.group.GroupBehaviour;

@GroupBehaviour(inclusive = false)
public class ExclusiveGroup {
}
