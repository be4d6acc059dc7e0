package com.fenbetia.wps;

/** Requests location fixes. */
interface FixRequester {
}
