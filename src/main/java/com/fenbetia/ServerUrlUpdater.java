package com.fenbetia;

import java.net.InetAddress;
import java.net.URL;

/** Resolves the host of a new server URL ahead of its first request. */
final class ServerUrlUpdater implements Runnable {
    private final String serverUrl;

    ServerUrlUpdater(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public void run() {
        try {
            InetAddress.getByName(new URL(serverUrl).getHost());
        } catch (Exception e) {
            // the first request reports the problem
        }
    }
}
