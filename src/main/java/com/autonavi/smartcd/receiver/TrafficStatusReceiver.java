/*
 * Reacts to connectivity changes, boot completion and shutdown by telling TrafficManager to record
 * total traffic with a state tag for that event. On a connectivity change, a connected mobile
 * network takes priority over Wi-Fi.
 */
package com.autonavi.smartcd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.autonavi.smartcd.manager.TrafficManager;
import com.autonavi.smartcd.utils.LogUtils;

/**
 *  流量监控（2G/3G/Wifi）
 */
public class TrafficStatusReceiver extends BroadcastReceiver{

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Logs every action that arrives, including ones handled by none of the branches below.
        LogUtils.w(action);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {// 网络改变的广播
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            
            // getNetworkInfo can return null for a type the device lacks. The null checks below
            // handle that case.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // 设备可能不支持某种网络类型，此时没有对应的 NetworkInfo
            NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
            NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
            // Mobile is checked before Wi-Fi, so when both report CONNECTED the event is recorded
            // as STATE_WIFI_OFF. When neither is connected, nothing is written.
            if (mobileState != null && NetworkInfo.State.CONNECTED == mobileState) {
                TrafficManager.writeTotalTraffic(context, TrafficManager.STATE_WIFI_OFF);
            } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                TrafficManager.writeTotalTraffic(context, TrafficManager.STATE_WIFI_ON);
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Boot and shutdown each record traffic with their own state tag, without looking at
            // the network state.
            TrafficManager.writeTotalTraffic(context, TrafficManager.STATE_BOOT);
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            TrafficManager.writeTotalTraffic(context, TrafficManager.STATE_SHUTDOWN);
        }
    }
}
