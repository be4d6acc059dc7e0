package com.fenbetia;

/**
 * An {@link Predicate} that will be {@code true} only if both of its elements are {@code true}
 */
public class AndPredicate<T>
        implements Predicate<T>
{
    private final Predicate<T> first;
    
    private final Predicate<T> second;

    AndPredicate(Predicate<T> first, Predicate<T> second)
    {
        this.first = first;
        this.second = second;
    }

    public static <T> AndPredicate<T> and(Predicate<T> first, Predicate<T> second)
    {
        return new AndPredicate<T>(first, second);
    }

    @Override
    public boolean eval(T t)
    {
        return first.eval(t) && second.eval(t);
    }
}
