package net.drametro.object.mapper.analysis.matching;

/**
 * The matching strategies that the library offers.
 */
public final class MatchingStrategies {

    /**
     * Equal names on the same level.
     */
    public static final MatchingStrategy EXACT = ExactMatchingStrategy.INSTANCE;

    /**
     * The same name tokens in the same order, across levels: a.b matches aB and the other way.
     */
    public static final MatchingStrategy FLATTENING = FlatteningMatchingStrategy.INSTANCE;

    private MatchingStrategies() {
    }
}
