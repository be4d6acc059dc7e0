package com.fenbetia.wps;

import com.fenbetia.SourceId;

/** What is known of the location of a signal source. */
public interface LocationInfo {
    SourceId getSourceId();
}
