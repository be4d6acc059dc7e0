package com.fenbetia.wps;

final class LongConverter implements StringConverter2<Long> {
    @Override
    public Long convert(String s) throws NumberFormatException {
        return Long.valueOf(s);
    }
}
