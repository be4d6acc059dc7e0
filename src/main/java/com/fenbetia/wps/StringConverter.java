/*
 * Identity converter that returns the input string itself, null included, without parsing.
 */
package com.fenbetia.wps;

final class StringConverter implements Converter<String> {
    @Override
    public String convert(String s) {
        return s;
    }
}
