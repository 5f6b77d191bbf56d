/*
 * Contract for collecting the mapping rules that apply to a population context, typed to its
 * source and destination.
 */
package net.drametro.object.mapper.construction.rule.resolver;

import java.util.List;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.rule.MappingRule;

public interface MappingRuleResolver {

    <S, T> List<MappingRule<S, T>> getAllApplicableRules(PopulationContext<S, T> context);
}
