package net.drametro.object.mapper.analysis.tokenizer;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Splits before capitals and around digit runs: property1Stuff gives property, 1, Stuff.
 */
public class CamelCaseTokenizer implements PropertyNameTokenizer {
    public static final CamelCaseTokenizer INSTANCE = new CamelCaseTokenizer();

    private CamelCaseTokenizer() {
    }

    @Override
    public List<String> tokenize(String propertyName) {
        return Arrays.asList(StringUtils.splitByCharacterTypeCamelCase(propertyName));
    }
}
