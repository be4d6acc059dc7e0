package com.fenbetia.wps;

/** An element of a server response. */
interface ProtocolElement {
}
