/*
 * Declares a single callback that receives a location collection, a key and an index.
 */
package com.fenbetia.wps;

interface ResultCallback {

    void onResult(LocationCollection locations, LocationKey key, int index);
}
