/*
 * Scores each candidate destination as three numbers and keeps the one whose array is greatest,
 * comparing position by position. Only the first number can decide before the later ones are
 * looked at. Example with source tokens [[customer],[name]]: a destination [[customer,Name]]
 * scores [1,0,0], while [[customer],[name]] scores [1,2,1] and is kept.
 */
package net.drametro.object.mapper.analysis.duplicates;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.drametro.object.mapper.analysis.result.PropertyPath;

/**
 * Keeps the destination closest to the source. In order of precedence: the same tokens in the same
 * order, case ignored; then the most source properties found whole among the destination's
 * properties, case ignored; then the same tokens in the same case. A tie for the first place
 * throws.
 */
public class ClosestMatchDuplicatesBehaviour implements DuplicateMappingBehaviour {
    public static final ClosestMatchDuplicatesBehaviour INSTANCE = new ClosestMatchDuplicatesBehaviour();

    private ClosestMatchDuplicatesBehaviour() {
    }

    @Override
    public List<PropertyPath> filterDestinationsBySource(PropertyPathAndTokens source, List<PropertyPathAndTokens> destinations) {
        List<PropertyPath> toReturn = new ArrayList<PropertyPath>();
        PropertyPathAndTokens closest = null;
        int[] closestScore = null;
        boolean tied = false;

        for (PropertyPathAndTokens destination : destinations) {
            int[] score = score(source.getTokens(), destination.getTokens());
            // The first destination always becomes the closest, since there is no score to compare
            // yet.
            int comparison = closestScore == null ? 1 : compare(score, closestScore);

            if (comparison > 0) {
                closest = destination;
                closestScore = score;
                // A strictly better score clears an earlier tie, so only a tie with the final
                // leader throws.
                tied = false;
            } else if (comparison == 0) {
                tied = true;
            }
        }

        if (tied) {
            throw new IllegalStateException("Unable to choose the closest match for " + source.getPath() + " among " + destinations.size() + " destinations");
        }

        // Stays null only for an empty list of destinations, which returns an empty list.
        if (closest != null) {
            toReturn.add(closest.getPath());
        }

        return toReturn;
    }

    private int[] score(List<List<String>> sourceTokens, List<List<String>> destinationTokens) {
        List<List<String>> sourceLowerCase = toLowerCase(sourceTokens);
        List<List<String>> destinationLowerCase = toLowerCase(destinationTokens);

        int sharedProperties = 0;
        for (List<String> property : sourceLowerCase) {
            // Compares a source property's whole token list with each destination property's whole
            // token list, so [customer] does not count against [customer,name].
            if (destinationLowerCase.contains(property)) {
                sharedProperties++;
            }
        }

        return new int[] {
            flatten(sourceLowerCase).equals(flatten(destinationLowerCase)) ? 1 : 0,
            sharedProperties,
            flatten(sourceTokens).equals(flatten(destinationTokens)) ? 1 : 0
        };
    }

    private int compare(int[] score, int[] otherScore) {
        for (int i = 0; i < score.length; i++) {
            if (score[i] != otherScore[i]) {
                // Entries are 0, 1 or a count bounded by the source's property count, so the
                // difference cannot overflow.
                return score[i] - otherScore[i];
            }
        }
        return 0;
    }

    private List<List<String>> toLowerCase(List<List<String>> tokens) {
        List<List<String>> toReturn = new ArrayList<List<String>>();
        for (List<String> property : tokens) {
            List<String> propertyLowerCase = new ArrayList<String>();
            for (String token : property) {
                propertyLowerCase.add(token.toLowerCase(Locale.ROOT));
            }
            toReturn.add(propertyLowerCase);
        }
        return toReturn;
    }

    private List<String> flatten(List<List<String>> tokens) {
        List<String> toReturn = new ArrayList<String>();
        for (List<String> property : tokens) {
            toReturn.addAll(property);
        }
        return toReturn;
    }
}
