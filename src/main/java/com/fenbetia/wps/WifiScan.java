package com.fenbetia.wps;

/** A Wi-Fi scan. */
interface WifiScan {
}
