// Stand-in for the AMap map SDK: the checked error that offline-map calls declare.
package com.amap.api.maps;

public class AMapException extends Exception {
}
