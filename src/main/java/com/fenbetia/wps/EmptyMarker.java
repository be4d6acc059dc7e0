/*
 * Declares a package-private class with no fields or methods.
 */
package com.fenbetia.wps;

class EmptyMarker {
}
