package com.fenbetia;

/** A condition on values of type {@code T}. */
public interface Predicate<T> {
    boolean eval(T t);
}
