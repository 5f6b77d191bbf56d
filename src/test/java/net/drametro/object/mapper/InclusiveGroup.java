/*
 * A test group that properties with no group configuration belong to.
 */
package net.drametro.object.mapper;

import net.drametro.object.mapper.annotations.group.GroupBehaviour;

@GroupBehaviour(inclusive = true)
public class InclusiveGroup {
}
