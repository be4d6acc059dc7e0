package com.fenbetia.wps;

/** A store of {@link OrderedEntry}s. */
interface OrderedStore {
}
