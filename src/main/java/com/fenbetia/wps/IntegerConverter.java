/*
 * Parses a decimal string into an Integer; malformed text throws NumberFormatException.
 */
package com.fenbetia.wps;

final class IntegerConverter implements Converter<Integer> {
    @Override
    public Integer convert(String s) throws NumberFormatException {
        return Integer.valueOf(s);
    }
}
