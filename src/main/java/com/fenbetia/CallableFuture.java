package com.fenbetia;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** A callable that can be posted as a runnable and queried as a future. */
final class CallableFuture<T> extends FutureTask<T> {
    CallableFuture(Callable<T> callable) {
        super(callable);
    }
}
