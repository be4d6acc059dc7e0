package com.fenbetia.wps;

final class StringConverter implements StringConverter2<String> {
    @Override
    public String convert(String s) {
        return s;
    }
}
