/*
 * Default group marker, flagged inclusive so both sides must be in it.
 */
package net.drametro.object.mapper.context;

import net.drametro.object.mapper.annotations.group.GroupBehaviour;

@GroupBehaviour(inclusive = true)
public class Default {
}
