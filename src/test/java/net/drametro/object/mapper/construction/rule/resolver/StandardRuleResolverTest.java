/*
 * Tests how StandardRuleResolver.INSTANCE chooses mapping rules for a mocked PopulationContext.
 * Before each test, a ConversionConfiguration holding three mocked custom rules is installed
 * through the static ExecutionContext. Tests then stub the source and destination
 * PropertyConfigurations for the Default and All groups to return rule classes. They also flip
 * static APPLICABLE flags on the nested rule classes, which decides whether each one reports
 * itself applicable. The resolver is expected to obtain configured rules through a public no-args
 * constructor or a public static instance field, and to throw IllegalStateException when a
 * configured rule is not applicable or cannot be obtained.
 */
package net.drametro.object.mapper.construction.rule.resolver;

import java.util.Arrays;
import java.util.List;

import net.drametro.object.mapper.ObjectMappingService;
import net.drametro.object.mapper.analysis.result.PropertyConfiguration;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.rule.MappingRule;
import net.drametro.object.mapper.construction.rule.PropertyGroupRule;
import net.drametro.object.mapper.context.All;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.Default;
import net.drametro.object.mapper.context.ExecutionContext;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public class StandardRuleResolverTest {

    @Mock
    private MappingRule customRule1;
    @Mock
    private MappingRule customRule2;
    @Mock
    private MappingRule customRule3;
    @Mock
    private MappingRule testRule;
    @Mock
    private PopulationContext context;
    @Mock
    private PropertyConfiguration config1;
    @Mock
    private PropertyConfiguration config2;

    private StandardRuleResolver underTest = StandardRuleResolver.INSTANCE;

    @After
    public void clearContext() {
        // Removes the ExecutionContext installed in setUp, so the configuration holding the mocked
        // custom rules does not reach other tests.
        ExecutionContext.clear();
        // The APPLICABLE flags are static and outlive each test, so they are reset here; otherwise
        // a test that sets one true could make a later test that expects IllegalStateException
        // pass or fail depending on run order.
        TestRuleWithPublicNoArgsConstructor.APPLICABLE = false;
        TestRuleWithPublicStaticInstanceField.APPLICABLE = false;
        TestRuleWithHiddenNoArgsConstructor.APPLICABLE = false;
        TestRuleWithPublicStaticFinalInstanceField.APPLICABLE = false;
    }

    @Before
    public void setUp() throws Exception {
        // Mocks must exist before the configuration below is built, or addRule would receive null
        // fields.
        MockitoAnnotations.initMocks(this);

        // Custom rules are added in the order 1, 2, 3; the first test relies on that order
        // appearing in the result.
        ConversionConfiguration configuration = new ConversionConfiguration()
                .addRule(customRule1)
                .addRule(customRule2)
                .addRule(customRule3);
        ExecutionContext.set(new ExecutionContext(configuration, new ObjectMappingService()));
    }

    @Test
    public void testGetAppropriateCustomRulesCombinedWithDefaultRulesWhenNoSpecificRulesAreConfigured() {
        Mockito.when(customRule1.isApplicableFor(context)).thenReturn(false);
        Mockito.when(customRule2.isApplicableFor(context)).thenReturn(true);
        Mockito.when(customRule3.isApplicableFor(context)).thenReturn(true);

        List<MappingRule<?, ?>> returned = underTest.getAllApplicableRules(context);

        // Rule 1 returns false and is dropped, so the expected list keeps rules 2 and 3 in
        // configured order and appends the default PropertyGroupRule.INSTANCE after them.
        Assert.assertEquals(Arrays.asList(customRule2, customRule3, PropertyGroupRule.INSTANCE), returned);
    }

    @Test
    public void testAppropriateDefaultRulesReturnedIfNoCustomRulesAreAppropriate() {
        // Nothing is stubbed, so the mocked custom rules return Mockito's default false and the
        // context returns null configurations; only the default rule is expected.
        List<MappingRule<?, ?>> returned = underTest.getAllApplicableRules(context);

        Assert.assertEquals(Arrays.asList(PropertyGroupRule.INSTANCE), returned);
    }

    @Test
    public void testRulesConfiguredOnSource() {
        // Rules configured on a property replace the custom and default rules, which is why
        // neither appears in the expected list. TestRuleWithPublicStaticInstanceField has a
        // private constructor, so the resolver has to take its public static INSTANCE.
        Mockito.when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        stubRules(config1, TestRuleWithPublicNoArgsConstructor.class, TestRuleWithPublicStaticInstanceField.class);
        TestRuleWithPublicNoArgsConstructor.APPLICABLE = true;
        TestRuleWithPublicStaticInstanceField.APPLICABLE = true;

        List<MappingRule<?, ?>> returned = underTest.getAllApplicableRules(context);

        assertReturnedRules(returned, TestRuleWithPublicNoArgsConstructor.class, TestRuleWithPublicStaticInstanceField.class);
    }

    @Test
    public void testRulesConfiguredOnDestination() {
        // Only the destination side is stubbed and getSourceConfiguration returns null by default,
        // so the rules can only come from the destination configuration.
        Mockito.when(context.getDestinationConfiguration(Default.class)).thenReturn(config2);
        stubRules(config2, TestRuleWithPublicNoArgsConstructor.class, TestRuleWithPublicStaticInstanceField.class);
        TestRuleWithPublicNoArgsConstructor.APPLICABLE = true;
        TestRuleWithPublicStaticInstanceField.APPLICABLE = true;

        List<MappingRule<?, ?>> returned = underTest.getAllApplicableRules(context);

        assertReturnedRules(returned, TestRuleWithPublicNoArgsConstructor.class, TestRuleWithPublicStaticInstanceField.class);
    }

    @Test
    public void testDifferentRulesConfiguredOnDestinationAndSource() {
        // With rules on both sides, the expected list has the source rule first and the
        // destination rule second, so the resolver is expected to combine the sides rather than
        // let one win.
        Mockito.when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        Mockito.when(context.getDestinationConfiguration(Default.class)).thenReturn(config2);
        stubRules(config1, TestRuleWithPublicNoArgsConstructor.class);
        // This class exposes its instance under the name SOME_VAR, not INSTANCE, and it is final,
        // so the resolver must find the field without relying on that name.
        stubRules(config2, TestRuleWithPublicStaticFinalInstanceField.class);
        TestRuleWithPublicNoArgsConstructor.APPLICABLE = true;
        TestRuleWithPublicStaticFinalInstanceField.APPLICABLE = true;

        List<MappingRule<?, ?>> returned = underTest.getAllApplicableRules(context);

        assertReturnedRules(returned, TestRuleWithPublicNoArgsConstructor.class, TestRuleWithPublicStaticFinalInstanceField.class);
    }

    @Test(expected = IllegalStateException.class)
    public void testRuleConfiguredForSpecificGroupWhichIsNotApplicableToTheContext() {
        // APPLICABLE stays false, so the explicitly configured rule rejects the context; this is
        // expected to raise IllegalStateException rather than be skipped.
        Mockito.when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        stubRules(config1, TestRuleWithPublicNoArgsConstructor.class);

        underTest.getAllApplicableRules(context);
    }

    @Test
    public void testRulesConfiguredForAllReturnedForGroupIfConfiguredOnSourceAndNoSpecificRulesFoundForGroup() {
        Mockito.when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        // The Default-group source names only the MappingRule interface and the destination is
        // null, so the expected rules are exactly the All group's source rules, in their
        // configured order.
        stubRules(config1, MappingRule.class);
        // Returns what the mock would return anyway; the stub makes the absent destination
        // configuration explicit.
        Mockito.when(context.getDestinationConfiguration(Default.class)).thenReturn(null);
        Mockito.when(context.getSourceConfiguration(All.class)).thenReturn(config2);
        stubRules(config2, TestRuleWithPublicStaticInstanceField.class, TestRuleWithPublicNoArgsConstructor.class);
        TestRuleWithPublicStaticInstanceField.APPLICABLE = true;
        TestRuleWithPublicNoArgsConstructor.APPLICABLE = true;

        List<MappingRule<?, ?>> returned = underTest.getAllApplicableRules(context);

        assertReturnedRules(returned, TestRuleWithPublicStaticInstanceField.class, TestRuleWithPublicNoArgsConstructor.class);
    }

    @Test
    public void testRulesConfiguredForAllReturnedForGroupIfConfiguredOnDestinationAndNoSpecificConverterFoundForGroup() {
        Mockito.when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        stubRules(config1, MappingRule.class);
        Mockito.when(context.getDestinationConfiguration(Default.class)).thenReturn(null);
        // The Default destination and the All source are both null, which leaves the All
        // destination configuration as the only place the expected rules can come from.
        Mockito.when(context.getSourceConfiguration(All.class)).thenReturn(null);
        Mockito.when(context.getDestinationConfiguration(All.class)).thenReturn(config2);
        stubRules(config2, TestRuleWithPublicStaticFinalInstanceField.class, TestRuleWithPublicNoArgsConstructor.class);
        TestRuleWithPublicStaticFinalInstanceField.APPLICABLE = true;
        TestRuleWithPublicNoArgsConstructor.APPLICABLE = true;

        List<MappingRule<?, ?>> returned = underTest.getAllApplicableRules(context);

        assertReturnedRules(returned, TestRuleWithPublicStaticFinalInstanceField.class, TestRuleWithPublicNoArgsConstructor.class);
    }

    @Test(expected = IllegalStateException.class)
    public void testRuleConfiguredForAllGroupWhichIsNotApplicableToTheContext() {
        Mockito.when(context.getSourceConfiguration(Default.class)).thenReturn(config1);
        stubRules(config1, MappingRule.class);
        Mockito.when(context.getDestinationConfiguration(Default.class)).thenReturn(null);
        Mockito.when(context.getSourceConfiguration(All.class)).thenReturn(config2);
        // The flag stays false, so the rule reached through the All group rejects the context;
        // this is expected to raise IllegalStateException, just as a Default-group rule does.
        stubRules(config2, TestRuleWithPublicStaticFinalInstanceField.class);

        underTest.getAllApplicableRules(context);
    }

    @Test(expected = IllegalStateException.class)
    public void testRuleWithoutPublicConstructorOrStaticInstanceVariable() {
        Mockito.when(context.getDestinationConfiguration(Default.class)).thenReturn(config2);
        // Setting APPLICABLE true means the exception can only come from failing to obtain an
        // instance, since the class offers neither a public constructor nor a public static
        // instance field.
        stubRules(config2, TestRuleWithHiddenNoArgsConstructor.class);
        TestRuleWithHiddenNoArgsConstructor.APPLICABLE = true;

        underTest.getAllApplicableRules(context);
    }

    /**
     * Has no declared constructor, so it gets the implicit public no-args one; because APPLICABLE
     * is static, it sets the answer of isApplicableFor for every instance.
     */
    public static class TestRuleWithPublicNoArgsConstructor implements MappingRule<Object, Object> {

        private static boolean APPLICABLE = false;

        public boolean isIncluded(PopulationContext<Object, Object> context) {
            return false;
        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context) {
            return APPLICABLE;
        }
    }

    public static class TestRuleWithHiddenNoArgsConstructor implements MappingRule<Object, Object> {

        private static boolean APPLICABLE = false;

        /**
         * The only constructor is private and no static instance exists, so no route to an
         * instance is left.
         */
        private TestRuleWithHiddenNoArgsConstructor() {

        }

        public boolean isIncluded(PopulationContext<Object, Object> context) {
            return false;
        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context) {
            return APPLICABLE;
        }
    }

    public static class TestRuleWithPublicStaticInstanceField implements MappingRule<Object, Object> {

        private static boolean APPLICABLE = false;

        /**
         * The field is public static but not final, which checks that the resolver accepts a
         * non-final instance field.
         */
        public static TestRuleWithPublicStaticInstanceField INSTANCE = new TestRuleWithPublicStaticInstanceField();

        private TestRuleWithPublicStaticInstanceField() {

        }

        public boolean isIncluded(PopulationContext<Object, Object> context) {
            return false;
        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context) {
            return APPLICABLE;
        }
    }

    public static class TestRuleWithPublicStaticFinalInstanceField implements MappingRule<Object, Object> {

        private static boolean APPLICABLE = false;

        public static final TestRuleWithPublicStaticFinalInstanceField SOME_VAR = new TestRuleWithPublicStaticFinalInstanceField();

        private TestRuleWithPublicStaticFinalInstanceField() {

        }

        public boolean isIncluded(PopulationContext<Object, Object> context) {
            return false;
        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context) {
            return APPLICABLE;
        }
    }

    /**
     * The varargs array is exactly what getRules returns, so the order given here is the order the
     * resolver sees.
     */
    private void stubRules(PropertyConfiguration config, Class<? extends MappingRule>... ruleClasses) {
        Mockito.when(config.getRules()).thenReturn(ruleClasses);
    }

    /**
     * Compares classes rather than instances because the resolver creates or fetches the rule
     * objects itself. Checking the size first makes a missing rule fail as a count mismatch before
     * returned.get(i) could go out of bounds.
     */
    private void assertReturnedRules(List<MappingRule<?, ?>> returned, Class<? extends MappingRule>... ruleClasses) {
        Assert.assertEquals(ruleClasses.length, returned.size());

        for (int i = 0; i < ruleClasses.length; i++) {
            Assert.assertEquals(ruleClasses[i], returned.get(i).getClass());
        }
    }
}
