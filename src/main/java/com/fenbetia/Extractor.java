package com.fenbetia;

/** Derives a value of type {@code T} from one of type {@code S}. */
public abstract class Extractor<S, T> {
    public abstract T extract(S s);
}
