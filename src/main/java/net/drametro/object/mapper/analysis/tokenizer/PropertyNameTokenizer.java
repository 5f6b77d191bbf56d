package net.drametro.object.mapper.analysis.tokenizer;

import java.util.List;

/**
 * Splits a property name into the tokens that name matching compares.
 */
public interface PropertyNameTokenizer {
    List<String> tokenize(String propertyName);
}
