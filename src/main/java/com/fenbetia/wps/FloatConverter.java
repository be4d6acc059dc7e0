/*
 * Parses a string into a Float; malformed text throws NumberFormatException.
 */
package com.fenbetia.wps;

final class FloatConverter implements Converter<Float> {
    @Override
    public Float convert(String s) throws NumberFormatException {
        return Float.valueOf(s);
    }
}
