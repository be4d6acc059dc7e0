/*
 * Closes the activity it was built with when it receives the app's close-all broadcast. The caller
 * registers it with that activity, and every other action is ignored.
 */
package com.autonavi.smartcd.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到关闭所有Activity的广播时结束当前Activity
 */
public class CloseAllReceiver extends BroadcastReceiver {

    private Activity mActivity;
    
    public CloseAllReceiver(Activity activity) {
        this.mActivity = activity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Compares the constant against the action first, so an intent with a null action is
        // ignored instead of throwing.
        if ("com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY".equals(intent.getAction())) {
            mActivity.finish();
        }
    }
}
