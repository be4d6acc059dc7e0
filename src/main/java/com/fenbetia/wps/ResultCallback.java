package com.fenbetia.wps;

interface ResultCallback {

    void onResult(LocationCollection locations, LocationRecord previous, int numTransmissions);
}
