package net.drametro.object.mapper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import net.drametro.object.mapper.context.ExecutionContext;

import org.junit.Test;

public class ObjectMapperTest {

    /**
     * Character is a known type that no converter takes from text, so the run fails, and the
     * thread is left without a context all the same.
     */
    @Test
    public void testKnownTypeWithoutConverterFailsAndTheContextIsCleared() {
        try {
            new ObjectMapper().map("text", Character.class);
            fail();
        } catch (IllegalStateException e) {
            assertNull(ExecutionContext.get());
        }
    }
}
