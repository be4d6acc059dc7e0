package com.fenbetia.wps;

/** Something that holds locations. */
interface LocationContainer {
    int size();
}
