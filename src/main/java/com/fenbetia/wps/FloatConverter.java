package com.fenbetia.wps;

final class FloatConverter implements StringConverter2<Float> {
    @Override
    public Float convert(String s) throws NumberFormatException {
        return Float.valueOf(s);
    }
}
