/*
 * Converts any source object to a requested Number type. Numbers go straight to numberFor,
 * booleans go as the Integer 1 or 0, and anything else is first made text by StringConverter and
 * read as a BigDecimal. numberFor returns the source unchanged when its type already matches.
 * Otherwise it checks the value against the destination's LIMITS entry, if there is one, and
 * converts it with the destination's PARSERS entry. Both tables are filled once in the static
 * block and are only read afterwards.
 */
package net.drametro.object.mapper.construction.converter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.construction.RootPopulationContext;
import net.drametro.object.mapper.util.Assert;
import net.drametro.object.mapper.util.Primitives;

public class NumberConverter implements Converter<Object, Number> {
    public static final NumberConverter INSTANCE = new NumberConverter();

    /**
     * Only Byte, Integer, Short and Float have range entries, so conversions to Long, Double,
     * BigDecimal and BigInteger get no range check. Float's minimum is -Float.MAX_VALUE because
     * Float.MIN_VALUE is the smallest positive float, not the most negative one.
     */
    private static final Map<Class<? extends Number>, NumberLimits> LIMITS = new HashMap<Class<? extends Number>, NumberLimits>();
    /**
     * A destination with no parser here, such as AtomicInteger, makes numberFor throw
     * IllegalArgumentException.
     */
    private static final Map<Class<? extends Number>, NumberParser<?>> PARSERS = new HashMap<Class<? extends Number>, NumberParser<?>>();

    static {
        LIMITS.put(Byte.class, new NumberLimits<Byte>(Byte.MIN_VALUE, Byte.MAX_VALUE));
        LIMITS.put(Integer.class, new NumberLimits<Integer>(Integer.MIN_VALUE, Integer.MAX_VALUE));
        LIMITS.put(Short.class, new NumberLimits<Short>(Short.MIN_VALUE, Short.MAX_VALUE));
        LIMITS.put(Float.class, new NumberLimits<Float>(-Float.MAX_VALUE, Float.MAX_VALUE));

        PARSERS.put(Byte.class, new ByteParser());
        PARSERS.put(Integer.class, new IntegerParser());
        PARSERS.put(Short.class, new ShortParser());
        PARSERS.put(Float.class, new FloatParser());
        PARSERS.put(Double.class, new DoubleParser());
        PARSERS.put(Long.class, new LongParser());
        PARSERS.put(BigDecimal.class, new BigDecimalParser());
        PARSERS.put(BigInteger.class, new BigIntegerParser());
    }

    private NumberConverter() {
    }

    @Override
    public Number convert(PopulationContext<Object, Number> context) {
        Number toReturn = null;

        Object source = context.getSource();
        Class<? extends Number> destinationType = context.getDestinationType();

        // A null source yields null for any destination, with no range check or parse.
        if (source != null) {
            if (source instanceof Number) {
                toReturn = numberFor((Number) source, destinationType);
            } else if (source instanceof Boolean) {
                // true becomes the Integer 1 and false the Integer 0, and that value then gets the
                // same range check and parser as any other number.
                toReturn = numberFor((Boolean) source ? 1 : 0, destinationType);
            } else {
                // Any other source, such as a String or a char array, becomes text first, so "42"
                // converted to Integer gives 42 while "4x" ends in IllegalArgumentException.
                RootPopulationContext<Object, String> stringContext = new RootPopulationContext<Object, String>(source, String.class);
                return numberFor(StringConverter.INSTANCE.convert(stringContext), destinationType);
            }
        }

        return toReturn;
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        // The source type is not looked at here, so convert must cope with whatever source reaches
        // it.
        return Number.class.isAssignableFrom(Primitives.wrapperFor(context.getDestinationType()));
    }

    private <D extends Number> D numberFor(String source, Class<D> destinationType) {
        try {
            // BigDecimal accepts exponent forms, so "1e3" converted to Integer passes the limits
            // and yields 1000. An empty string or text with surrounding spaces raises
            // NumberFormatException, which is rewrapped below.
            BigDecimal decimal = new BigDecimal(source);
            return numberFor(decimal, destinationType);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unable to convert string " + source + " to " + destinationType, e);
        }
    }

    private <D extends Number> D numberFor(Number source, Class<D> destinationType) {
        D toReturn = null;

        Class<?> sourceType = Primitives.wrapperFor(source.getClass());
        Class<?> destinationWrapperType = Primitives.wrapperFor(destinationType);

        // The second comparison covers a destination whose wrapper type equals the source's type;
        // that destination receives the source object itself, with no check.
        if (destinationType.equals(sourceType) || destinationWrapperType.equals(sourceType)) {
            toReturn = (D) source;
        } else if (PARSERS.containsKey(destinationWrapperType)) {
            // Example: an Integer 300 converted to Byte fails the check because 300 is above 127,
            // while a Double 2.7 converted to Integer passes and intValue truncates it to 2.
            if (LIMITS.containsKey(destinationWrapperType)) {
                NumberLimits limits = LIMITS.get(destinationWrapperType);
                Assert.isTrue(limits.isValid(source), "value " + source + " is not within limits " + limits);
            }

            toReturn = (D) PARSERS.get(destinationWrapperType).parse(source);
        }

        // Every parser returns a non-null value, so this is reached only when the destination has
        // no parser.
        if (toReturn == null) {
            throw new IllegalArgumentException("Unable to convert number of type " + sourceType + " to " + destinationType);
        }

        return toReturn;
    }

    /**
     * Inclusive bounds, compared as BigDecimal values built from toString, so mixed types such as
     * a Long against Integer.MAX_VALUE compare exactly. A null min leaves only the upper bound
     * checked. A NaN or infinite Float or Double source makes the BigDecimal constructor throw
     * NumberFormatException rather than return false.
     */
    private static class NumberLimits<D extends Number> {
        private Number min;
        private Number max;

        public NumberLimits(Number min, Number max) {
            this.min = min;
            this.max = max;
        }

        public boolean isValid(Number value) {
            return (min == null || isLessThanOrEqualTo(min, value)) && isLessThanOrEqualTo(value, max);
        }

        private BigDecimal getNumberForComparison(Number n) {
            return new BigDecimal(n.toString());
        }

        private boolean isLessThanOrEqualTo(Number first, Number second) {
            return getNumberForComparison(first).compareTo(getNumberForComparison(second)) <= 0;
        }

        @Override
        public String toString() {
            return "NumberLimits{" +
                "min=" + min +
                ", max=" + max +
                '}';
        }
    }

    private static class ByteParser implements NumberParser<Byte> {
        @Override
        public Byte parse(Number number) {
            return number.byteValue();
        }
    }

    private static class LongParser implements NumberParser<Long> {
        @Override
        public Long parse(Number number) {
            return number.longValue();
        }
    }

    private static class IntegerParser implements NumberParser<Integer> {
        @Override
        public Integer parse(Number number) {
            return number.intValue();
        }
    }

    private static class ShortParser implements NumberParser<Short> {
        @Override
        public Short parse(Number number) {
            return number.shortValue();
        }
    }

    private static class FloatParser implements NumberParser<Float> {
        @Override
        public Float parse(Number number) {
            return number.floatValue();
        }
    }

    private static class DoubleParser implements NumberParser<Double> {
        @Override
        public Double parse(Number number) {
            // Going through the decimal text turns a Float 0.1f into 0.1 rather than
            // 0.10000000149011612. NaN and the infinities have no BigDecimal form and throw
            // NumberFormatException.
            return new BigDecimal(number.toString()).doubleValue();
        }
    }

    private static class BigDecimalParser implements NumberParser<BigDecimal> {
        @Override
        public BigDecimal parse(Number number) {
            if (number instanceof BigInteger) {
                return new BigDecimal((BigInteger) number);
            } else {
                return new BigDecimal(number.toString());
            }
        }
    }

    /**
     * A BigDecimal loses its fraction through toBigInteger, so 2.9 becomes 2. Any other source
     * goes through longValue, which also drops fractions and turns a Double above Long.MAX_VALUE
     * into Long.MAX_VALUE.
     */
    private static class BigIntegerParser implements NumberParser<BigInteger> {
        @Override
        public BigInteger parse(Number number) {
            if (number instanceof BigDecimal) {
                return ((BigDecimal) number).toBigInteger();
            } else {
                return BigInteger.valueOf(number.longValue());
            }
        }
    }

    private interface NumberParser<D extends Number> {
        public D parse(Number number);
    }
}
