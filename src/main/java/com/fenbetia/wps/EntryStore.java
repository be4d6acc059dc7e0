package com.fenbetia.wps;

/** A store of history entries. */
interface EntryStore {
}
