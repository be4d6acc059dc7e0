// Stand-in for the AdsMogo ad SDK: the custom ad platforms an app may supply an adapter for.
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
	AdsMogoCustomEventPlatform_1
}
