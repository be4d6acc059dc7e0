/*
 * Checks in two downloads whether the local topology version data is current. checkTopVersion
 * fetches a small seed file. When that completes and the GPS engine reports the version is not the
 * latest, downloadTopVersion fetches the version management file into the same folder; otherwise
 * the listener is told the check is over. mTopVersionPath records which of the two files is in
 * flight, and downLoadFileOver uses it to choose the next step. The callbacks also accumulate a
 * traffic total, which a background thread writes to a single record.
 */
package com.autonavi.smartcd.manager;

import android.text.TextUtils;

import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.mapabc.general.function.overload.DownLoadManager;
import com.mapabc.general.function.overload.ObserverDownLoadFileOver;

import java.io.File;

/** 
* @ClassName: TopVersionDownManager 
* @Description: 下载拓扑版本管理文件
*/
public class TopVersionDownManager implements ObserverDownLoadFileOver {
    private static TopVersionDownManager instance;

    private DownLoadManager mDownManager;

    private EdogService mService;
    
    /**
     * Must be non-null, because every path that ends the check calls it without testing for null.
     */
    private TopVersionCheckListener mListener;

    /**
     * Holds the seed path during the first stage and the version file path during the second.
     */
    private String mTopVersionPath;
    private long mRowID = -1;
    private long mTrafficCount;
    /**
     * 0 when a download starts and -1 after completion, so late callbacks add nothing.
     */
    private long mLastCount;

    private TopVersionDownManager() {
        File file = new File(Const.TOP_FILEPATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static TopVersionDownManager getInstance() {
        if (instance == null)
            instance = new TopVersionDownManager();
        return instance;
    }

    /**
     * Sets the service and listener that every later callback uses, then starts the seed download.
     */
    public void checkTopVersion(EdogService service, TopVersionCheckListener listener) {
        this.mService = service;
        this.mListener = listener;
        
        //拼凑下载URL
        String downPath = Const.url("http://tiles.example/smartcd/tgrid/") + "topvermgrmakever.dat";
        LogUtils.w("下载拓扑版本种子：URL=" + downPath);
        mTopVersionPath = Const.TOP_FILEPATH + "topvermgrmakever.dat";
        
        File outFile = new File(mTopVersionPath);
        if (outFile != null && outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        } else {
            if (outFile.exists()) {
                outFile.delete();
            }
        }

        mDownManager = new DownLoadManager(service, instance, downPath, mTopVersionPath);
        mLastCount = 0;
        mDownManager.checkUpdateInfo();
    }

    @Override
    public void downLoadFileOver(int type) {
        
        switch (type) {
        case 103:
            // The final byte delta is added and the cumulative total is written, as for grid
            // tiles.
            if ("10".equals(DeviceUtils.checkNetworkInfo(mService))) {
                if (mLastCount != -1) {
                    mTrafficCount += mDownManager.getCurrentCount() - mLastCount;// 两次差值
                }
                new DownTrafficDBThread(mTrafficCount).start();
                mLastCount = -1;
            }
            
            //如果是种子文件，按需下载版本管理文件
            if (mService != null && !TextUtils.isEmpty(mTopVersionPath) && mTopVersionPath.contains("topvermgrmakever.dat")) {
                //如果版本种子文件下载完毕，对比当前版本信息
                LogUtils.e("topvermgrmakever下载完毕：" + mTopVersionPath);
                File outFile = new File(mTopVersionPath);
                // A missing seed file or an up-to-date version ends the check; only an outdated
                // version starts the second download.
                if (outFile.exists() && !GpsEngineManager.getInstance(mService).isTopVersionLatest()) {
                    downloadTopVersion();
                } else {
                    mListener.onTopChecked();
                }
            }else if (mService != null && !TextUtils.isEmpty(mTopVersionPath) && mTopVersionPath.contains("topvermgr.dat")) {
                // 版本管理文件只下载一次，没有生成文件也不再重复下载
                mListener.onTopChecked();
            }
            break;
            
        case 107:
            // 网络类型为"10"时记录本次数据
            if ("10".equals(DeviceUtils.checkNetworkInfo(mService))) {
                if (mLastCount != -1) {
                    mTrafficCount += mDownManager.getCurrentCount() - mLastCount;// 两次差值
                }
                mLastCount = mDownManager.getCurrentCount();
            }
            break;
            
        // Any other callback type also ends the check, so the listener is called even when a
        // download does not complete.
        default:
            mListener.onTopChecked();
            break;
        }
    }
    
    /**
     * 下载拓扑版本管理文件
     */
    private void downloadTopVersion() {
        //拼凑下载URL
        String downPath = Const.url("http://tiles.example/smartcd/tgrid/") + "topvermgr.dat";
        // Changing mTopVersionPath here is what sends the next type-103 callback to the
        // version-file branch.
        mTopVersionPath = Const.TOP_FILEPATH + "topvermgr.dat";
        LogUtils.w("下载拓扑版本管理文件：URL=" + downPath + "; TO: " + mTopVersionPath);

        File outFile = new File(mTopVersionPath);
        if (outFile != null && outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }
        
        mDownManager = new DownLoadManager(mService, instance, downPath, mTopVersionPath);
        mLastCount = 0;
        mDownManager.checkUpdateInfo();
    }

    private class DownTrafficDBThread extends Thread {

        private long traffics;

        public DownTrafficDBThread(long traffics) {
            super("TopVersionDownTrafficDBThread");
            this.traffics = traffics;
        }

        @Override
        public void run() {
            // One write at a time: the first makes the row, the later ones update it.
            synchronized (TopVersionDownManager.this) {
                if (mRowID == -1) {
                    mRowID = TrafficManager.writeItemTraffic(mService, TrafficManager.ITEM_TOP, traffics);
                } else {
                    TrafficManager.updateItemTraffic(mService, TrafficManager.ITEM_TOP, mRowID, traffics);
                }
            }
        }
    }

    public interface TopVersionCheckListener {
        /**
         * 拓扑文件检测完毕，可以进行后序操作
         */
        void onTopChecked();
    }
}
