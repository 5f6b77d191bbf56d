package net.drametro.object.mapper.context;

/**
 * Names every group: the per-property configuration given for All applies where none is given
 * for the active group.
 */
public class All {
}
