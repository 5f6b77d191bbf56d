/*
 * Turns any non-null source into a String. Character and byte arrays, boxed or primitive, become
 * the text they hold, everything else uses toString, and a null source gives null.
 */
package net.drametro.object.mapper.construction.converter;

import net.drametro.object.mapper.construction.PopulationContext;
import net.drametro.object.mapper.util.Types;

import org.apache.commons.lang3.ArrayUtils;

public final class StringConverter implements Converter<Object, String> {
    public static final StringConverter INSTANCE = new StringConverter();

    private StringConverter() {
    }

    @Override
    public String convert(PopulationContext<Object, String> context) {
        String toReturn = null;
        Object source = context.getSource();

        if (source != null) {
            Class<? extends Object> sourceType = source.getClass();

            if (Types.isArrayOfType(sourceType, Character.class, char.class)) {
                // Boxed Character arrays are unboxed with ArrayUtils.toPrimitive, which throws
                // NullPointerException on a null element.
                char[] chars = Types.isArrayOfType(sourceType, Character.class) ? ArrayUtils.toPrimitive((Character[]) source) : (char[]) source;
                toReturn = new String(chars);
            } else if (Types.isArrayOfType(sourceType, Byte.class, byte.class)) {
                byte[] bytes = Types.isArrayOfType(sourceType, Byte.class) ? ArrayUtils.toPrimitive((Byte[]) source) : (byte[]) source;
                // The bytes are decoded with the platform default charset, so the same array can
                // give different text on different machines.
                toReturn = new String(bytes);
            } else {
                toReturn = source.toString();
            }
        }

        return toReturn;
    }

    @Override
    public boolean canConvert(PopulationContext<?, ?> context) {
        // Only an exact String destination qualifies; a CharSequence or Object destination does
        // not.
        return String.class.equals(context.getDestinationType());
    }
}
