package com.fenbetia;

/** Two values. Pairs compare by their first values, then by their second ones. */
public final class Pair<A, B> implements Comparable<Pair<A, B>> {
    public final A first;
    public final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    /** Same as {@link #create}. */
    public static <A, B> Pair<A, B> of(A first, B second) {
        return create(first, second);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(Pair<A, B> other) {
        int ret = ((Comparable<Object>) first).compareTo(other.first);
        return ret != 0 ? ret : ((Comparable<Object>) second).compareTo(other.second);
    }
}
