// Stand-in for the AMap search SDK: the checked error that search calls declare.
package com.amap.api.services.core;

public class AMapException extends Exception {
}
