/*
 * Maps objects through ObjectMapper with a ConversionConfiguration that turns on one setting per
 * test, and checks the destination that comes back. The settings covered are the property
 * resolver, matching strategy, converter, rule, post processor, date format, destination type
 * mapping and group, plus PropertyGroup annotations. The nested static classes supply source and
 * destination shapes and small Converter, MappingRule and PostProcessor implementations for the
 * configurations. Each test builds its own configuration, so no setting carries over from one test
 * to another.
 */
package net.drametro.object.mapper.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.drametro.object.mapper.InclusiveGroup;
import net.drametro.object.mapper.ObjectMapper;
import net.drametro.object.mapper.analysis.matching.MatchingStrategies;
import net.drametro.object.mapper.analysis.resolver.PropertyResolvers;
import net.drametro.object.mapper.annotations.group.PropertyGroup;
import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.PropertyPopulationContext;
import net.drametro.object.mapper.construction.converter.Converter;
import net.drametro.object.mapper.construction.postprocessor.PostProcessor;
import net.drametro.object.mapper.construction.rule.MappingRule;
import net.drametro.object.mapper.context.ConversionConfiguration;
import net.drametro.object.mapper.context.Default;
import net.drametro.object.mapper.mapping.objects.java_bean_based.SimplePropertiesJavaBeanDestination;
import net.drametro.object.mapper.mapping.objects.java_bean_based.SimplePropertiesJavaBeanSource;

import org.junit.Test;

/**
 * Maps through ObjectMapper with the parts of a ConversionConfiguration, or of a PropertyGroup
 * annotation, that change what gets mapped and how.
 */
public class ConfiguredMappingTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own mapper;
     * the two-argument map calls use it with no configuration at all.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void javaBeanResolversMapByAccessorNamesNotFieldNames() {
        SimplePropertiesJavaBeanSource source = new SimplePropertiesJavaBeanSource("some value",
            new SimplePropertiesJavaBeanSource.SimplePropertiesInner("inner value"));
        // Both sides must be set to JAVA_BEAN; the assertions below rely on getter names agreeing
        // where the field names do not.
        ConversionConfiguration configuration = new ConversionConfiguration()
            .setSourcePropertyResolver(PropertyResolvers.JAVA_BEAN)
            .setDestinationPropertyResolver(PropertyResolvers.JAVA_BEAN);

        SimplePropertiesJavaBeanDestination destination = mapper.map(source, SimplePropertiesJavaBeanDestination.class, configuration);

        // The fields (someProperty2, somePropertyDestination) differ; only the accessors match.
        assertEquals("some value", destination.getSomeProperty());
        // The inner destination object is still created because the outer getters match, even
        // though none of its own properties get filled.
        assertNotNull(destination.getSomeValue());
        // someValue does not match someValueDestination.
        assertNull(destination.getSomeValue().getSomeValueDestination());
    }

    @Test
    public void exactStrategyMapsEqualNamesOnlyAndDoesNotFlatten() {
        Order source = new Order("Alice", "urgent");

        // Under EXACT, title pairs with title, but customer and customerName have different names,
        // so nothing reaches customerName.
        FlatOrder destination = mapper.map(source, FlatOrder.class, new ConversionConfiguration().setMatchingStrategy(MatchingStrategies.EXACT));

        assertEquals("urgent", destination.title);
        // customer.name would fill customerName under the default flattening strategy.
        assertNull(destination.customerName);
    }

    @Test
    public void flatteningFillsAFlatNameFromANestedOneAndTheOtherWay() {
        // With no configuration, the default strategy joins customer.name into customerName.
        FlatOrder flat = mapper.map(new Order("Alice", "urgent"), FlatOrder.class);

        assertEquals("Alice", flat.customerName);
        assertEquals("urgent", flat.title);

        // Mapping the flat form back splits customerName into customer and name, which needs a
        // Customer instance to exist on the destination.
        Order expanded = mapper.map(flat, Order.class);

        // The intermediate customer is created to hold the name.
        assertNotNull(expanded.customer);
        assertEquals("Alice", expanded.customer.name);
        assertEquals("urgent", expanded.title);
    }

    @Test
    public void customConverterIsTriedBeforeTheBuiltInOnes() {
        Person source = new Person("alice", "smith");

        // UpperCaseConverter accepts every String destination, so both name and other come out
        // upper-cased, for example "alice" becomes "ALICE".
        PersonCopy destination = mapper.map(source, PersonCopy.class, new ConversionConfiguration().addConverter(new UpperCaseConverter()));

        // The built-in StringConverter would copy the text unchanged.
        assertEquals("ALICE", destination.name);
        assertEquals("SMITH", destination.other);
    }

    @Test
    public void converterNamedOnAPropertyForTheGroupIsUsedForThatPropertyOnly() {
        Person source = new Person("alice", "smith");

        // No configuration is passed, so the converter comes only from the Default group
        // annotation on AnnotatedPerson.name; other has no annotation and keeps the built-in copy.
        AnnotatedPerson destination = mapper.map(source, AnnotatedPerson.class);

        assertEquals("ALICE", destination.name);
        assertEquals("smith", destination.other);
    }

    @Test
    public void customRuleKeepsTheExcludedPropertyUnmapped() {
        Person source = new Person("alice", "smith");

        // The rule compares source property names, so "other" is dropped while "name" passes
        // through unchanged.
        PersonCopy destination = mapper.map(source, PersonCopy.class, new ConversionConfiguration().addRule(new SkipPropertyRule("other")));

        assertEquals("alice", destination.name);
        assertNull(destination.other);
    }

    @Test
    public void postProcessorApplicableToTheRootChangesTheMappedDestination() {
        Person source = new Person("alice", "smith");

        PersonCopy destination = mapper.map(source, PersonCopy.class, new ConversionConfiguration().addPostProcessor(new PersonPostProcessor()));

        // The post processor changes the destination only, so the next assertion shows the source
        // still holds "alice".
        assertEquals("alice (processed)", destination.name);
        assertEquals("alice", source.name);
        // Applied to the root only, not to the String property contexts.
        assertEquals("smith", destination.other);
    }

    @Test
    public void dateFormatLetsTextMapToADate() {
        Birth source = new Birth();
        source.born = "2020-01-31";

        // The pattern lets the text "2020-01-31" be parsed as year, month and day; without a date
        // format, no parse pattern is given for the text.
        BirthDate destination = mapper.map(source, BirthDate.class, new ConversionConfiguration().addDateFormat("yyyy-MM-dd"));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(destination.born);
        assertEquals(2020, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, calendar.get(Calendar.MONTH));
        assertEquals(31, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void destinationTypeMappingFillsASupertypeFieldWithTheMappedClass() {
        Owner source = new Owner("Alice", new CatSource("Tom"));

        // OwnerDestination.pet is typed as the Animal interface, which cannot be instantiated, so
        // the mapping names CatDestination as the class to create for a CatSource.
        OwnerDestination destination = mapper.map(source, OwnerDestination.class,
            new ConversionConfiguration().addDestinationTypeMapping(CatSource.class, CatDestination.class));

        assertTrue(destination.pet instanceof CatDestination);
        assertEquals("Tom", ((CatDestination) destination.pet).name);
        assertEquals("Alice", destination.name);
    }

    @Test
    public void cycleGivesBackTheSameDestinationAndAChainIsMappedBeyondTheAnalysedDepth() {
        Node a = new Node("a");
        Node b = new Node("b");
        // a and b point at each other, making a two-object cycle.
        a.next = b;
        b.next = a;

        NodeDestination cyclic = mapper.map(a, NodeDestination.class);

        assertEquals("b", cyclic.next.name);
        // assertSame checks that the cycle comes back as the very same destination instance, not
        // as a new copy at each step.
        assertSame(cyclic, cyclic.next.next);

        Node first = new Node("first");
        // Three distinct nodes; third.next is left null, which the last assertion checks is
        // carried over.
        first.next = new Node("second");
        first.next.next = new Node("third");

        NodeDestination chain = mapper.map(first, NodeDestination.class);

        // The analysis stops at first.next, as next's type is already on the way down.
        assertEquals("third", chain.next.next.name);
        assertNull(chain.next.next.next);
    }

    @Test
    public void copiedConfigurationKeepsBaseSettingsAndAddingToItLeavesBaseUnchanged() {
        Owner source = new Owner("Alice", new CatSource("Tom"));
        // note is set so that its exclusion by InclusiveGroup can be seen as a null on the
        // destination.
        source.note = "private";
        ConversionConfiguration base = new ConversionConfiguration()
            .setGroup(InclusiveGroup.class)
            .addConverter(new UpperCaseConverter())
            .addDestinationTypeMapping(CatSource.class, CatDestination.class);

        // The copy starts with base's group, converter and type mapping; changes to the copy made
        // afterwards are checked not to reach base.
        ConversionConfiguration copy = new ConversionConfiguration(base);
        OwnerDestination fromCopy = mapper.map(source, OwnerDestination.class, copy);

        // note is excluded from InclusiveGroup, the converter upper-cases, the cat is a CatDestination.
        assertNull(fromCopy.note);
        assertEquals("ALICE", fromCopy.name);
        assertTrue(fromCopy.pet instanceof CatDestination);
        assertEquals("TOM", ((CatDestination) fromCopy.pet).name);

        // Adding this rule to the copy would drop name; mapping with base right after shows base
        // still maps it.
        copy.addRule(new SkipPropertyRule("name"));
        OwnerDestination fromBase = mapper.map(source, OwnerDestination.class, base);

        // The rule added to the copy does not reach base.
        assertEquals("ALICE", fromBase.name);
    }

    @Test
    public void closestMatchPrefersTheFlatDestinationOfTheSameName() {
        Contact source = new Contact();
        // The single flat property emailAddress could also be read as the tokens email and
        // address.
        source.emailAddress = "a@b.c";

        ContactDestination destination = mapper.map(source, ContactDestination.class);

        assertEquals("a@b.c", destination.emailAddress);
        // email.address has the same tokens but not the same property, so it is left alone.
        assertNull(destination.email);
    }

    @Test
    public void calendarAndDateMapToLongMilliseconds() {
        Calendar calendar = Calendar.getInstance();
        // The millisecond values are compared unchanged after mapping, so no calendar field needs
        // to be checked.
        calendar.setTimeInMillis(1580428800000L);
        Moments source = new Moments();
        source.since = calendar;
        source.at = new Date(1234567890123L);

        MomentsInMillis destination = mapper.map(source, MomentsInMillis.class);

        // since maps into a primitive long and at into a boxed Long; both forms are tested.
        assertEquals(1580428800000L, destination.since);
        assertEquals(Long.valueOf(1234567890123L), destination.at);
    }

    /**
     * Converts any source to upper-case text with Locale.ROOT, so the result does not depend on
     * the default locale; canConvert accepts only a String destination type. convert calls
     * toString on the source, so it expects a non-null source.
     */
    public static class UpperCaseConverter implements Converter<Object, String> {
        @Override
        public String convert(PopulationContext<Object, String> context) {
            return context.getSource().toString().toUpperCase(Locale.ROOT);
        }

        @Override
        public boolean canConvert(PopulationContext<?, ?> context) {
            return String.class.equals(context.getDestinationType());
        }
    }

    /**
     * Excludes one property by source name; isApplicableFor returns true for every context, and
     * isIncluded casts each context to PropertyPopulationContext, so it relies on being asked only
     * about property contexts.
     */
    static class SkipPropertyRule implements MappingRule<Object, Object> {
        private final String skipped;

        SkipPropertyRule(String skipped) {
            this.skipped = skipped;
        }

        @Override
        public boolean isIncluded(PopulationContext<Object, Object> context) {
            // Name comparison uses equals, so it is case-sensitive: "other" is excluded but
            // "Other" would not be.
            return !skipped.equals(((PropertyPopulationContext<?, ?>) context).getSourceProperty().getName());
        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context) {
            return true;
        }
    }

    /**
     * Appends a marker to PersonCopy.name after mapping; a null name would become "null
     * (processed)" under Java string concatenation.
     */
    static class PersonPostProcessor implements PostProcessor<Object, PersonCopy> {
        @Override
        public void postProcess(PopulationContext<Object, PersonCopy> context) {
            context.getDestination().name += " (processed)";
        }

        @Override
        public boolean isApplicableFor(PopulationContext<?, ?> context) {
            // The instanceof check limits it to the PersonCopy root; the String destinations of
            // name and other do not match, so those are left as mapped.
            return context.getDestination() instanceof PersonCopy;
        }
    }

    static class Person {
        String name;
        String other;

        Person(String name, String other) {
            this.name = name;
            this.other = other;
        }
    }

    /**
     * Has no constructor arguments, setters or getters; its private fields are written by the
     * mapper and read directly by the tests.
     */
    static class PersonCopy {
        private String name;
        private String other;
    }

    static class AnnotatedPerson {
        /**
         * The converter applies only to name and only for the Default group.
         */
        @PropertyGroup(value = Default.class, converter = UpperCaseConverter.class)
        private String name;
        private String other;
    }

    static class Customer {
        private String name;
    }

    static class Order {
        private Customer customer;
        private String title;

        /**
         * Leaves customer null; the reverse flattening test expects the mapper to create the
         * Customer.
         */
        Order() {
        }

        /**
         * Puts the name one level down, under customer, so it can be flattened into customerName.
         */
        Order(String customerName, String title) {
            this.customer = new Customer();
            this.customer.name = customerName;
            this.title = title;
        }
    }

    static class FlatOrder {
        private String customerName;
        private String title;
    }

    static class Birth {
        private String born;
    }

    static class BirthDate {
        private Date born;
    }

    /**
     * Empty marker type, so OwnerDestination.pet can only be filled through a destination type
     * mapping to a concrete class.
     */
    interface Animal {
    }

    static class CatSource {
        private String name;

        CatSource(String name) {
            this.name = name;
        }
    }

    /**
     * Implementing Animal makes it assignable to OwnerDestination.pet.
     */
    static class CatDestination implements Animal {
        private String name;
    }

    static class Owner {
        private String name;
        /**
         * Leaves note out when the configuration's group is InclusiveGroup.
         */
        @PropertyGroup(value = InclusiveGroup.class, included = false)
        private String note;
        private CatSource pet;

        Owner(String name, CatSource pet) {
            this.name = name;
            this.pet = pet;
        }
    }

    static class OwnerDestination {
        private String name;
        private String note;
        private Animal pet;
    }

    static class Node {
        private String name;
        /**
         * Can point back at an earlier node, forming the cycle used in the cycle test.
         */
        private Node next;

        Node(String name) {
            this.name = name;
        }
    }

    static class NodeDestination {
        private String name;
        /**
         * Self-referential, so next has a type that is already on the path being analysed.
         */
        private NodeDestination next;
    }

    static class Contact {
        private String emailAddress;
    }

    static class Email {
        private String address;
    }

    static class ContactDestination {
        private String emailAddress;
        /**
         * Holds the nested form, email.address, next to the flat emailAddress, so the closest
         * match test can show which one is chosen.
         */
        private Email email;
    }

    static class Moments {
        private Calendar since;
        private Date at;
    }

    static class MomentsInMillis {
        /**
         * Primitive long, unlike the boxed Long below, so the tests cover both target forms.
         */
        private long since;
        private Long at;
    }
}
