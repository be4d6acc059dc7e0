/*
 * Downloads one topology grid tile per call into a local cache folder and hands the file to the
 * GPS engine for blending once the downloader reports type 103. startDownloadTopGrid sets the
 * service, the target path and a fresh DownLoadManager, and that manager then calls
 * downLoadFileOver with type 107 during the download and type 103 when it is done. Both callbacks
 * share mLastCount and mTrafficCount, which turn the downloader's running byte count into a
 * cumulative traffic total. A background thread then writes that total to a single traffic record.
 */
package com.autonavi.smartcd.manager;

import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.service.EdogService;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;
import com.mapabc.general.function.overload.DownLoadManager;
import com.mapabc.general.function.overload.ObserverDownLoadFileOver;

import java.io.File;

/** 
* @ClassName: TopGridDownManager 
* @Description: 下载拓扑分幅数据并融合，同时统计下载流量
*/
public class TopGridDownManager implements ObserverDownLoadFileOver {
    private static TopGridDownManager instance;

    private DownLoadManager mDownManager;

    private EdogService mService;

    private static final String PATH_TOP_GRID = Const.APP_SDCARD_PATH + "cache/topgrid/";

    private String mCurrDownloadFile;
    
    /**
     * Stays -1 until the first traffic write returns a record id; every later write updates that
     * record instead of creating one.
     */
    private long mRowID = -1;
    /**
     * Never reset, so it keeps growing across tile downloads and each write stores the running
     * total, not the bytes of one tile.
     */
    private long mTrafficCount;
    /**
     * Byte count seen at the previous callback: 0 when a download starts, -1 after type 103 so
     * later callbacks add nothing until the next start resets it.
     */
    private long mLastCount;

    private TopGridDownManager() {
        File dir = new File(PATH_TOP_GRID);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static TopGridDownManager getInstance() {
        if (instance == null)
            instance = new TopGridDownManager();
        return instance;
    }

    @Override
    public void downLoadFileOver(int type) {
        //在下载数据的时候统计
        if (103 == type) {
            //取出下载的字节数，并持久化
            if ("10".equals(DeviceUtils.checkNetworkInfo(mService))) {
                // Worked example: type 107 at 300 and 800 bytes, then type 103 at 1000, adds 300,
                // 500 and 200, so the total grows by 1000.
                if (mLastCount != -1) {
                    mTrafficCount += mDownManager.getCurrentCount() - mLastCount;//两次差值
                }
                new DownTrafficDBThread(mTrafficCount).start();
                mLastCount = -1;
            }
            
            //调用融合接口
            if (mService != null && mCurrDownloadFile.contains(PATH_TOP_GRID)) {
                try {
                    LogUtils.e("融合：" + mCurrDownloadFile);
                    GpsEngineManager.getInstance(mService).blendTopData(mCurrDownloadFile);
                } catch (SCException e) {
                    e.printStackTrace();
                }
            }
            
        } else if (107 == type) {
            //网络类型为"10"时记录本次数据
            if ("10".equals(DeviceUtils.checkNetworkInfo(mService))) {
                if (mLastCount != -1) {
                    mTrafficCount += mDownManager.getCurrentCount() - mLastCount;//两次差值
                }
                mLastCount = mDownManager.getCurrentCount();
            }
        }
    }
    
    private class DownTrafficDBThread extends Thread {
        
        private long traffics;

        public DownTrafficDBThread(long traffics) {
            super("DownTrafficDBThread");
            this.traffics = traffics;
        }

        @Override
        public void run() {
            // One write at a time: the first makes the row, the later ones update it.
            synchronized (TopGridDownManager.this) {
                if (mRowID == -1) {
                    mRowID = TrafficManager.writeItemTraffic(mService, TrafficManager.ITEM_TOP, traffics);
                } else {
                    TrafficManager.updateItemTraffic(mService, TrafficManager.ITEM_TOP, mRowID, traffics);
                }
            }
        }
    }

    /**
     * Must run before any callback, since it sets mService and mDownManager, which
     * downLoadFileOver reads; topId picks both the server folder (via getTopBaseId) and the local
     * name <topId>.dat.
     */
    public void startDownloadTopGrid(EdogService service, int topId) {
        this.mService = service;
        //计算所属文件夹
        int bid = getTopBaseId(topId);
        //拼凑下载URL
        String downPath = Const.url("http://tiles.example/smartcd/tgrid/") + String.valueOf(bid) +"/" +String.valueOf(topId) + ".dat";
        LogUtils.w("下载拓扑分幅 - #" + topId + "; URL=" + downPath);
        mCurrDownloadFile = PATH_TOP_GRID + String.valueOf(topId) + ".dat";

        File outFile = new File(mCurrDownloadFile);
        if (outFile != null && outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }

        // The singleton is passed as the observer, so callbacks arrive on the instance that
        // getInstance returns.
        mDownManager = new DownLoadManager(service, instance, downPath, mCurrDownloadFile);
        // Starting from 0 lets the first type-107 callback count every byte received so far.
        mLastCount = 0;
        mDownManager.checkUpdateInfo();
    }
    

    /**
     * 根据topId计算所属文件夹编号
     * 
     * @param topId
     * @return
     */
    private int getTopBaseId(int topId) {
        int level = 0;
        // level ends as the smallest exponent with 4^level >= topId, and the shift drops two bits
        // per level above 6; e.g. topId 5000 gives level 7 (4096 < 5000 <= 16384) and 5000 >> 2 =
        // 1250.
        while (topId > Math.pow(4, level))
            level++;
        return topId >> ((level - 6) << 1);
    }
}
