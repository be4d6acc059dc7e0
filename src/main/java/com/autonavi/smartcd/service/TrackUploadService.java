/*
 * Uploads recorded traces through TraceUploadManager in repeated rounds, and lets the network type
 * and a stored preference decide whether each round may run. judgeNetwork sets the shared
 * isUploadAllowed flag and then either starts an UploadThread or posts a one-hour delayed message
 * to UploadHandler. That message calls judgeNetwork again, which closes the loop. Each successful
 * onUploaded callback starts the next round at once, and each failure falls back to the hourly
 * wait. The connectivity receiver only rewrites the flag, which the upload thread reads when it
 * runs.
 */
package com.autonavi.smartcd.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.autonavi.smartcd.manager.GpsEngineManager;
import com.autonavi.smartcd.manager.TraceUploadManager;
import com.autonavi.smartcd.utils.LogUtils;

import java.lang.ref.WeakReference;

public class TrackUploadService extends Service implements
        TraceUploadManager.OnUploadedListener {
    /**
     * The only message `what` that UploadHandler acts on; any other value is ignored.
     */
    private static final int MSG_AFTER_WAIT = 0;
    private BroadcastReceiver mReceiver;
    private String mUsername;
    /**
     * Written on the main thread by judgeNetwork, the receiver and the handler, and read later on
     * the upload thread, so the value at run time decides between uploading and waiting.
     */
    private boolean isUploadAllowed = false;
    /**
     * Shared instance from the application context; registering this service as its listener
     * routes every upload result back into onUploaded.
     */
    private TraceUploadManager mTraceUploadManager;
    private UploadHandler mHandler;

    // 连网后开始上传，上传完成后，闲置一段时间，后才看有没有未遍历的track，有则开始遍历上传
    private static final int WAIT_TIME = 1000 * 60 * 60;// 待遍历间隔为一个小时吧

    @Override
    public final IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    // 创建启动的时候执行
    @Override
    public final void onCreate() {
        super.onCreate();
        // The receiver is registered here and unregistered in onDestroy, so the two calls must
        // stay paired.
        mReceiver = new NetworkStatusReceiver();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
        
        // 获取GpsEngineManager 中的用户信息 从中读取一下username
        mUsername = GpsEngineManager.getInstance(this).getUserInfo().username;
        // 初始化 持续轨迹上传管理器
        mTraceUploadManager = TraceUploadManager
                .getInstance(getApplicationContext());
        // From here on, the manager reports each upload result to onUploaded on this service.
        mTraceUploadManager.setOnUploadedListener(this);

        // The handler binds to the thread running onCreate, so MSG_AFTER_WAIT is always handled
        // there; waitNextTask needs it to be non-null.
        if (mHandler == null) {
            mHandler = new UploadHandler(this);
        }
    }

    // 销毁的时候执行
    @Override
    public final void onDestroy() {
        // Any UploadThread that runs after this point waits instead of uploading.
        isUploadAllowed = false;
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    // 开始上传
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // 根据当前网络状态决定立即上传或等待
        judgeNetwork();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 上传是一个异步的过程，所以通过这个回调方法通知上传的结果
     */
    @Override
    public final void onUploaded(boolean success, String message, int traceId) {
        // Every success starts another round straight away, so uploads repeat back to back until
        // one reports failure or the flag stops them.
        if (success) {
            // 直到所有的Track都上传完成为止
            startCurrentTask();
            
            // 广播上报成功信息
            if (0 <= traceId) {
                // Receivers must read the extra under the key spelled exactly "tracdId"; a
                // negative traceId sends no broadcast.
                Intent intent = new Intent("com.autonavi.smartcd.UPLOAD_PROGRESS");
                intent.putExtra("tracdId", traceId);
                sendBroadcast(intent);
            }
        } else {
            // 如果上传失败
            LogUtils.e("上传失败！" + message);

            // A failure does not retry at once; the next attempt comes after WAIT_TIME.
            waitNextTask();
        }
    }

    // 判断网络
    private void judgeNetwork() {
        // Wi-Fi connected means upload now. Only mobile connected means upload if
        // "UploadNetStatus" is nonzero, otherwise wait. Neither connected means wait; a radio the
        // device lacks (state unknown) counts as not connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // gsm网络
        NetworkInfo gsmInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo gives null when the device has no mobile network, which leaves gsm null
        // and counts as not connected.
        android.net.NetworkInfo.State gsm = gsmInfo != null ? gsmInfo.getState() : null;
        // wifi网络
        NetworkInfo wifiInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        android.net.NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
        
        // 仅gsm网络连接时，按设置决定是否上传
        if (NetworkInfo.State.CONNECTED != wifi
                && NetworkInfo.State.CONNECTED == gsm) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            int isUpload2GOr3G = sharedPreferences.getInt("UploadNetStatus", 0);

            if (isUpload2GOr3G == 0) {
                      
                isUploadAllowed = false;
                // Each wait posts another delayed MSG_AFTER_WAIT; earlier ones stay queued.
                waitNextTask();
            } else {
                isUploadAllowed = true;
                startCurrentTask();//开始上传
                     
            }
        } else if (NetworkInfo.State.CONNECTED != wifi
                && NetworkInfo.State.CONNECTED != gsm) {
            isUploadAllowed = false;
            waitNextTask();
        } else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
            isUploadAllowed = true;
            startCurrentTask();
        }
    }

    //一个广播：（连接变化时送出）动作为ConnectivityManager.CONNECTIVITY_ACTION
    //有变化的时候，就修改一下isUploadAllowed的状态。
    private class NetworkStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 判断是否有变化
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gsmInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                android.net.NetworkInfo.State gsm = gsmInfo != null ? gsmInfo.getState() : null;
                NetworkInfo wifiInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                android.net.NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

                // Mobile is tested before Wi-Fi, so when both are connected the preference
                // decides. No branch clears isUploadAllowed when neither is connected, and the receiver only
                // updates isUploadAllowed: it never starts or schedules an upload.
                if (gsm != null && NetworkInfo.State.CONNECTED == gsm) {
                    SharedPreferences sharedPreferences = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    // Only the stored value 1 allows upload on mobile here.
                    isUploadAllowed = ((sharedPreferences.getInt("UploadNetStatus", 0) == 1) ? true
                            : false);

                } else if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
                    isUploadAllowed = true;
                }
            }
        }
    }

    // 开始上传任务
    private void startCurrentTask() {
        LogUtils.e("开始上传 # " + this.mUsername + " #");
        // Each call spawns a fresh thread, so the manager's upload never runs on the main thread.
        new Thread(new UploadThread(), "TrackUploadThread")
                .start();
    }

    /**
     * 上传遍历任务，每个一段比较长的时间遍历一次任务
     */
    private static class UploadHandler extends Handler {
        private WeakReference<TrackUploadService> rService;

        public UploadHandler(TrackUploadService service) {
            rService = new WeakReference<TrackUploadService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || rService == null) {
                return;
            }
            // Returns null once the service has been collected, and the message is then dropped.
            final TrackUploadService service = rService.get();
            if (service != null) {
                switch (msg.what) {
                case MSG_AFTER_WAIT:
                    // 等待完毕，开始下一轮遍历上传，但要检查网络
                    service.isUploadAllowed = true;
                    service.judgeNetwork();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * 上传线程
     */
    private final class UploadThread implements Runnable {
        @Override
        public void run() {
            LogUtils.e("this.username = " + TrackUploadService.this.mUsername);
            // The flag is checked when the thread runs, not when it was started, so a receiver
            // update in between takes effect.
            if (isUploadAllowed) {
                mTraceUploadManager.upload();
            } else {
                // Posting from this background thread is allowed; the message is still delivered
                // on the handler's own thread.
                waitNextTask();
            }
        }
    }

    // 为下次的遍历进行休眠，
    private void waitNextTask() {
        mHandler.sendEmptyMessageDelayed(MSG_AFTER_WAIT, WAIT_TIME);
    }

}
