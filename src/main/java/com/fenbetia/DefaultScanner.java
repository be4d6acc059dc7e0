package com.fenbetia;

import java.util.ArrayList;
import java.util.Collection;

/** The scanner used when no other is installed: it has no source of devices, so it finds none. */
final class DefaultScanner extends Scanner {
    DefaultScanner(ConfigSource config) {
    }

    @Override
    protected Scanner create(ConfigSource config) {
        return new DefaultScanner(config);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public Collection<Device> getScanResults() {
        return new ArrayList<Device>();
    }
}
