package net.drametro.object.mapper;

/**
 * No GroupBehaviour, so it behaves as an exclusive group.
 */
public class ImplicitExclusiveGroup {
}
