package com.fenbetia;

import java.util.concurrent.Callable;

/** Starts a {@link GsmScanner} listening, on the thread that runs it. */
final class StartTask implements Callable<Void> {
    private final GsmScanner scanner;

    StartTask(GsmScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public Void call() {
        scanner.startListening();
        return null;
    }
}
