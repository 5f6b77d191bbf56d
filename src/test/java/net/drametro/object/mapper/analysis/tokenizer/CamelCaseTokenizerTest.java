/*
 * Checks that the tokenizer splits a name before each capital and keeps a run of digits as its own
 * token.
 */
package net.drametro.object.mapper.analysis.tokenizer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CamelCaseTokenizerTest {

    @Test
    public void testSplitsBeforeCapitalsAndAroundDigitRuns() {
        assertEquals(Arrays.asList("some", "Email", "Address"), CamelCaseTokenizer.INSTANCE.tokenize("someEmailAddress"));
        assertEquals(Arrays.asList("property", "12", "Stuff"), CamelCaseTokenizer.INSTANCE.tokenize("property12Stuff"));
    }
}
