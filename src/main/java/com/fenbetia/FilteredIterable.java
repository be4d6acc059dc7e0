/*
 * Filters lazily: each iterator call starts a new pass over the source, and an element is tested
 * only when hasNext needs one.
 */
package com.fenbetia;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The elements of an iterable that satisfy a predicate. */
final class FilteredIterable<T> implements Iterable<T> {
    private final Iterable<T> source;
    private final Predicate<? super T> predicate;

    FilteredIterable(Iterable<T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<T> it = source.iterator();
        return new Iterator<T>() {
            private T next;
            private boolean ready;

            @Override
            public boolean hasNext() {
                // Stops at the first match and caches it, so repeated hasNext calls skip nothing.
                // With source 1, 2, 3, 4 and an even-number test, the first call reads 1 and 2 and
                // holds 2.
                while (!ready && it.hasNext()) {
                    T t = it.next();
                    if (predicate.eval(t)) {
                        next = t;
                        ready = true;
                    }
                }
                return ready;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Clearing the flag lets the next hasNext pull a fresh element.
                ready = false;
                return next;
            }
        };
    }
}
