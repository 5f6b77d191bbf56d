/*
 * Picks the mapping rules for a population context. It first uses the rule classes configured on
 * the source and destination property configurations for the current group, then those configured
 * for the All group. If neither yields any, the configuration's custom rules, followed by the
 * default PropertyGroupRule, are filtered by applicability. Configured classes are obtained
 * through ReflectionUtil and must apply to the context, or resolution fails.
 */
package net.drametro.object.mapper.construction.rule.resolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.drametro.object.mapper.analysis.result.PropertyConfiguration;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.rule.MappingRule;
import net.drametro.object.mapper.construction.rule.PropertyGroupRule;
import net.drametro.object.mapper.context.All;
import net.drametro.object.mapper.context.ExecutionContext;
import net.drametro.object.mapper.util.ReflectionUtil;

public class StandardRuleResolver implements MappingRuleResolver {

    public static final StandardRuleResolver INSTANCE = new StandardRuleResolver();

    /**
     * Fallback rules, appended after the custom rules only when no rule classes are configured.
     */
    private static final List<MappingRule<?, ?>> defaultRules = Arrays.<MappingRule<?, ?>>asList(
            PropertyGroupRule.INSTANCE
    );

    private StandardRuleResolver() {
    }

    @Override
    public <S, T> List<MappingRule<S, T>> getAllApplicableRules(PopulationContext<S, T> context) {
        List<MappingRule<S, T>> toReturn = new ArrayList<MappingRule<S, T>>();

        Class<?> group = ExecutionContext.getConfiguration().getGroup();
        // resolveRuleClasses returns a new ArrayList, so the All-group classes can be appended to
        // it below.
        List<Class<? extends MappingRule>> rulesForGroup = resolveRuleClasses(context, group);

        if (rulesForGroup.isEmpty()) {
            rulesForGroup.addAll(resolveRuleClasses(context, All.class));
        }

        // Custom and default rules run only when neither group configures a rule; configured rule
        // classes replace them entirely.
        if (rulesForGroup.isEmpty()) {
            List<MappingRule<?, ?>> customRules = ExecutionContext.getConfiguration().getCustomRules();
            toReturn.addAll(filterApplicableRules(customRules, context));
            toReturn.addAll(filterApplicableRules(defaultRules, context));
        }
        else {
            for (Class<? extends MappingRule> ruleClass : rulesForGroup) {
                // Raw type, so the rule is added to the typed list without a generic check.
                MappingRule rule = ReflectionUtil.createOrRetrieve(ruleClass);

                // Unlike the fallback path, which skips rules that do not apply, a configured rule
                // that does not apply is an error.
                if (!rule.isApplicableFor(context)) {
                    throw new IllegalStateException("Configured rule " + ruleClass + " is not applicable for context " + context);
                }

                toReturn.add(rule);
            }
        }

        return toReturn;
    }

    @SuppressWarnings("unchecked")
    private <S, T> List<MappingRule<S, T>> filterApplicableRules(List<MappingRule<?, ?>> rules, PopulationContext<S, T> context) {
        List<MappingRule<S, T>> toReturn = new ArrayList<MappingRule<S, T>>();

        for (MappingRule<?, ?> rule : rules) {
            // The cast is unchecked; isApplicableFor is the only thing that vouches that the rule
            // fits S and T.
            if (rule.isApplicableFor(context)) {
                toReturn.add((MappingRule<S, T>) rule);
            }
        }

        return toReturn;
    }

    private List<Class<? extends MappingRule>> resolveRuleClasses(PopulationContext<?, ?> context, Class<?> group) {
        // The source configuration comes first, so its rule classes precede the destination's, and
        // a class listed on both sides appears twice.
        List<PropertyConfiguration> groupConfigurations = Arrays.asList(context.getSourceConfiguration(group),
                context.getDestinationConfiguration(group));

        List<Class<? extends MappingRule>> toReturn = new ArrayList<Class<? extends MappingRule>>();
        for (PropertyConfiguration groupConfiguration : groupConfigurations) {
            if (groupConfiguration == null) {
                continue;
            }

            Class<? extends MappingRule>[] configuredRules = groupConfiguration.getRules();
            if (configuredRules == null) {
                continue;
            }

            for (Class<? extends MappingRule> configuredRule: configuredRules) {
                // Null entries and the MappingRule interface itself are skipped, since neither
                // names a concrete rule class.
                if (configuredRule == null || configuredRule == MappingRule.class) {
                    continue;
                }

                toReturn.add(configuredRule);
            }
        }
        return toReturn;
    }
}
