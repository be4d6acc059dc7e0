package com.fenbetia.wps;

interface ResultCallback {

    void onResult(LocationCollection locations, LocationKey previous, int numTransmissions);
}
