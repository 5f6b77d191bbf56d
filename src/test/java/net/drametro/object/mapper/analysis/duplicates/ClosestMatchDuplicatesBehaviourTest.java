/*
 * Checks how ClosestMatchDuplicatesBehaviour keeps a single destination path out of several
 * candidates for one source path. Each name is written as a two-level token array: the outer array
 * holds one entry per property level and the inner array holds the name tokens at that level. The
 * helper create turns each array into a PropertyPathAndTokens. The tests rank candidates by
 * structure, case, token count, token order and repeated tokens, and each expects one surviving
 * path, except the last, which expects IllegalStateException when candidates stay tied.
 */
package net.drametro.object.mapper.analysis.duplicates;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyPath;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

public class ClosestMatchDuplicatesBehaviourTest {

    @Mock private PropertyPath sourcePath;
    @Mock private PropertyPath dest1Path;
    @Mock private PropertyPath dest2Path;
    @Mock private PropertyPath dest3Path;

    ClosestMatchDuplicatesBehaviour underTest = ClosestMatchDuplicatesBehaviour.INSTANCE;

    @Before
    public void setUp() {
        // The path mocks carry no stubbing, so candidates differ only by their tokens, and results
        // are checked by mock identity.
        MockitoAnnotations.initMocks(this);
    }

    @Test
    public void testExactMatchIsReturnedOverOneWithMatchingTokensFurtherAwayInTheHierarchy() throws Exception {
        // dest1 splits the source's tokens over two levels, while dest2 keeps them on one level
        // exactly as the source does.
        String[][] sourceTokens = { { "email", "Address" } };
        String[][] dest1Tokens = { { "email" }, { "Address" } };
        String[][] dest2Tokens = { { "email", "Address" } };

        List<PropertyPathAndTokens> destinations = Arrays.asList(
                create(dest1Path, dest1Tokens),
                create(dest2Path, dest2Tokens));

        List<PropertyPath> returned = underTest.filterDestinationsBySource(
                create(sourcePath, sourceTokens),
                destinations);

        assertEquals(1, returned.size());
        assertEquals(dest2Path, returned.get(0));
    }

    @Test
    public void testPropertyWithTheMostSimilarStructureHasPrecedence() throws Exception {
        // Neither candidate is exact; dest2 keeps "some" on its own first level like the source,
        // while dest1 puts all three tokens on one level, and dest2 is expected to win.
        String[][] sourceTokens = { { "some" }, { "email", "Address" } };
        String[][] dest1Tokens = { { "some", "email", "Address" } };
        String[][] dest2Tokens = { { "some" }, { "email" }, { "Address" } };

        List<PropertyPathAndTokens> destinations = Arrays.asList(
                create(dest1Path, dest1Tokens),
                create(dest2Path, dest2Tokens));

        List<PropertyPath> returned = underTest.filterDestinationsBySource(
                create(sourcePath, sourceTokens),
                destinations);

        assertEquals(1, returned.size());
        assertEquals(dest2Path, returned.get(0));
    }

    @Test
    public void testPropertiesWithCaseChangesInTheSameObjectTakePriorityOverThoseWhichAreInOtherObjects() throws Exception {
        // dest2 stays on one level but differs in case ("Email"); dest1 keeps the case but spreads
        // over two levels, and staying on one level wins.
        String[][] sourceTokens = { { "some", "email", "Address" } };
        String[][] dest1Tokens = { { "some" }, { "email", "Address" } };
        String[][] dest2Tokens = { { "some", "Email", "Address" } };

        List<PropertyPathAndTokens> destinations = Arrays.asList(
                create(dest1Path, dest1Tokens),
                create(dest2Path, dest2Tokens));

        List<PropertyPath> returned = underTest.filterDestinationsBySource(
                create(sourcePath, sourceTokens),
                destinations);

        assertEquals(1, returned.size());
        assertEquals(dest2Path, returned.get(0));
    }

    @Test
    public void testPropertiesWithTheSameNumberOfTokensArePreferredOverThoseWithAdditionalTokens() throws Exception {
        // dest1 adds a token "2" on the same level, while dest2 has the same three tokens split
        // over two levels; matching the token count wins.
        String[][] sourceTokens = { { "some", "email", "Address" } };
        String[][] dest1Tokens = { { "some", "email", "Address", "2" } };
        String[][] dest2Tokens = { { "some" }, { "email", "Address" } };

        List<PropertyPathAndTokens> destinations = Arrays.asList(
                create(dest1Path, dest1Tokens),
                create(dest2Path, dest2Tokens));

        List<PropertyPath> returned = underTest.filterDestinationsBySource(
                create(sourcePath, sourceTokens),
                destinations);

        assertEquals(1, returned.size());
        assertEquals(dest2Path, returned.get(0));
    }

    @Test
    public void testPropertiesWithTheSameNumberOfTokensArePreferredOverThoseWithFewerTokens() throws Exception {
        // dest2 lacks "Address", so the full token set of dest1 wins despite its split over two
        // levels, just as the extra token lost in the previous test.
        String[][] sourceTokens = { { "some", "email", "Address" } };
        String[][] dest1Tokens = { { "some" }, { "email", "Address" } };
        String[][] dest2Tokens = { { "some", "email" } };

        List<PropertyPathAndTokens> destinations = Arrays.asList(
                create(dest1Path, dest1Tokens),
                create(dest2Path, dest2Tokens));

        List<PropertyPath> returned = underTest.filterDestinationsBySource(
                create(sourcePath, sourceTokens),
                destinations);

        assertEquals(1, returned.size());
        assertEquals(dest1Path, returned.get(0));
    }

    @Test
    public void testPropertiesWithExactMatchIgnoringCaseTakePrecedenceOverThoseWithMissingOrAdditionalTokens() throws Exception {
        // Of three candidates, dest1 differs from the source only in case and level split, dest2
        // misses a token and dest3 has an extra one; dest1 is kept.
        String[][] sourceTokens = { { "some", "email", "Address" } };
        String[][] dest1Tokens = { { "Some" }, { "Email", "Address" } };
        String[][] dest2Tokens = { { "some", "email" } };
        String[][] dest3Tokens = { { "some", "email", "Address", "2" } };

        List<PropertyPathAndTokens> destinations = Arrays.asList(
                create(dest1Path, dest1Tokens),
                create(dest2Path, dest2Tokens),
                create(dest3Path, dest3Tokens));

        List<PropertyPath> returned = underTest.filterDestinationsBySource(
                create(sourcePath, sourceTokens),
                destinations);

        assertEquals(1, returned.size());
        assertEquals(dest1Path, returned.get(0));
    }

    @Test
    public void testPropertyTokensInTheSameOrderTakePrecedenceOverThoseInADifferentOrder() {
        // dest2 has the exact tokens on one level but with "email" and "some" swapped; dest1 needs
        // case and level changes but keeps the order, and order wins.
        String[][] sourceTokens = { { "some", "email", "Address" } };
        String[][] dest1Tokens = { { "Some" }, { "Email", "Address" } };
        String[][] dest2Tokens = { { "email", "some", "Address" } };

        List<PropertyPathAndTokens> destinations = Arrays.asList(
                create(dest1Path, dest1Tokens),
                create(dest2Path, dest2Tokens));

        List<PropertyPath> returned = underTest.filterDestinationsBySource(
                create(sourcePath, sourceTokens),
                destinations);

        assertEquals(1, returned.size());
        assertEquals(dest1Path, returned.get(0));
    }

    @Test
    public void testRepeatedTokens() {
        // The source repeats "Address"; only dest1 repeats it too. dest2, listed twice under the
        // same path, must not be returned.
        String[][] sourceTokens = { { "email", "Address", "Address" } };
        String[][] dest1Tokens = { { "email", "Address", "Address" } };
        String[][] dest2Tokens = { { "email", "Address" } };

        List<PropertyPathAndTokens> destinations = Arrays.asList(
                create(dest1Path, dest1Tokens),
                create(dest2Path, dest2Tokens),
                create(dest2Path, dest2Tokens));

        List<PropertyPath> returned = underTest.filterDestinationsBySource(
                create(sourcePath, sourceTokens),
                destinations);

        assertEquals(1, returned.size());
        assertEquals(dest1Path, returned.get(0));
    }

    /**
     * dest1 and dest2 both match the source exactly, so nothing separates them and the call is
     * expected to throw.
     */
    @Test(expected = IllegalStateException.class)
    public void testIllegalStateExceptionThrownIfStillUnableToFilterProperly() {
        String[][] sourceTokens = { { "email", "Address" } };
        String[][] dest1Tokens = { { "email", "Address" } };
        String[][] dest2Tokens = { { "email", "Address" } };

        List<PropertyPathAndTokens> destinations = Arrays.asList(
                create(dest1Path, dest1Tokens),
                create(dest2Path, dest2Tokens),
                create(dest2Path, dest2Tokens));

        underTest.filterDestinationsBySource(
                create(sourcePath, sourceTokens),
                destinations);
    }

    /**
     * Each inner array becomes a list through Arrays.asList, and the outer order is kept as the
     * order of levels handed to PropertyPathAndTokens.
     */
    private PropertyPathAndTokens create(PropertyPath path, String[][] properties) {
        List<List<String>> propertiesList = new ArrayList<>();
        for (String[] property : properties) {
            propertiesList.add(Arrays.asList(property));
        }
        return new PropertyPathAndTokens(path, propertiesList);
    }
}
