package com.fenbetia;

import android.content.Context;

/** Holds an Android context. */
public interface ContextHolder {
    Context getContext();
}
