package com.fenbetia.wps;

/** The key of a pending request of a {@link LocationEngine}. */
interface RequestKey {
}
