package com.fenbetia.wps;

/** Marker parameter type for the package-visible constructors of the cache filters. */
class AccessTag {
    AccessTag() {
    }
}
