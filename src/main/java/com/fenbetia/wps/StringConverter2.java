package com.fenbetia.wps;

interface StringConverter2<T> {
    public T convert(String str) throws NumberFormatException;
}
