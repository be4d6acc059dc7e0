// Stand-in for the AdsMogo ad SDK: the base type of a custom ad platform adapter.
package com.adsmogo.adapters;

public abstract class AdsMogoAdapter {
}
