/*
 * Parses a string into a T; may throw NumberFormatException.
 */
package com.fenbetia.wps;

interface Converter<T> {
    public T convert(String str) throws NumberFormatException;
}
