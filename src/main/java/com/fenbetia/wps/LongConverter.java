/*
 * Parses a decimal string into a Long; malformed text throws NumberFormatException.
 */
package com.fenbetia.wps;

final class LongConverter implements Converter<Long> {
    @Override
    public Long convert(String s) throws NumberFormatException {
        return Long.valueOf(s);
    }
}
