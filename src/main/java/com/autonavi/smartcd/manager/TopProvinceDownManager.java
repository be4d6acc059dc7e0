/*
 * Downloads a province topology zip, unpacks it, blends the extracted .dat into the GPS engine and
 * marks the province finished. startDownloadFile copies the stream itself on a new thread and then
 * posts message 1, which makes the handler call unzip. startDownload instead posts message 0, so
 * the handler runs downloadZip; that method's DownLoadManager reports through downLoadFileOver and
 * reaches unzip on type 103. Both paths share the file fields set when they start, and the isStart
 * flag stops startDownload from posting while a DownLoadManager download is active. Traffic is
 * counted from the downloader's byte totals in the same way as for grid tiles.
 */
package com.autonavi.smartcd.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.autonavi.smartcd.model.TopProvince;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.mapabc.general.function.overload.DownLoadManager;
import com.mapabc.general.function.overload.ObserverDownLoadFileOver;
import com.mapabc.general.function.util.UnZipFile;
import com.mapabc.general.function.zip.ObserverUnZipFileOver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** 
* @ClassName: TopProvinceDownManager 
* @Description: 下载省级拓扑数据包，解压后融合，同时统计下载流量
*/
public class TopProvinceDownManager implements ObserverDownLoadFileOver {
    private static TopProvinceDownManager instance;

    private DownLoadManager mDownManager;

    private static final String PATH_TOP_GRID = Const.APP_SDCARD_PATH + "cache/topgrid/";

    private String mCurrDownloadFile;
    
    /**
     * Stays -1 until the first traffic write stores the returned record id.
     */
    private long mRowID = -1;
    private long mTrafficCount;
    /**
     * 0 when downloadZip starts and -1 after completion, so callbacks that arrive afterwards add
     * nothing.
     */
    private long mLastCount;

	private TopProvince mTopProvince;
	private Handler mHandler;
	private File zipFile;
	private File datFile;
	private Context mContext;
	private ReentrantReadWriteLock mLock;
	private File tempFile;
	/**
	 * Set by downloadZip and cleared on type 103 or on any type other than 107.
	 */
	private boolean isStart = false;
	private SharedPreferences mSharedPreferences;
	/**
	 * Created once and then reused for every status write.
	 */
	private SharedPreferences.Editor editor = null;
	
    private TopProvinceDownManager() {
        File dir = new File(PATH_TOP_GRID);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mLock = new ReentrantReadWriteLock();
    }

    public static TopProvinceDownManager getInstance() {
        if (instance == null)
            instance = new TopProvinceDownManager();
        return instance;
    }

    @Override
    public void downLoadFileOver(int type) {
        //在下载数据的时候统计
        if (103 == type) {
            //取出下载的字节数，并持久化
            if ("10".equals(DeviceUtils.checkNetworkInfo(mContext))) {
                if (mLastCount != -1) {
                    mTrafficCount += mDownManager.getCurrentCount() - mLastCount;//两次差值
                }
                // The row id is captured now; a thread that starts while it is still -1 creates a
                // record, and that record's id becomes mRowID.
                new DownTrafficDBThread(mRowID, mTrafficCount).start();
                mLastCount = -1;
            }
            isStart = false;
            // Here unzip runs on the callback's thread, not through the handler.
            unzip();
        } else if (107 == type) {
            //网络类型为"10"时记录本次数据
            if ("10".equals(DeviceUtils.checkNetworkInfo(mContext))) {
                if (mLastCount != -1) {
                    mTrafficCount += mDownManager.getCurrentCount() - mLastCount;//两次差值
                }
                mLastCount = mDownManager.getCurrentCount();
            }
        } else {
            isStart = false;
        }
    }
    
    private class DownTrafficDBThread extends Thread {
        
        private long rowID;
        private long traffics;

        public DownTrafficDBThread(long rowID, long traffics) {
            super("DownTrafficDBThread");
            this.rowID = rowID;
            this.traffics = traffics;
        }

        @Override
        public void run() {
            if (rowID == -1) {
                mRowID = TrafficManager.writeItemTraffic(mContext, TrafficManager.ITEM_TOP, traffics);
            } else {
                TrafficManager.updateItemTraffic(mContext, TrafficManager.ITEM_TOP, rowID, traffics);
            }
        }
    }

    /**
     * 是否正在下载，始终返回false
     * @param province
     * @return
     */
    public boolean isDownloading(TopProvince province) {
        return false;
    }
    
	/**
	 * context and handler are kept from the first call only. All three files come from one path:
	 * for adcode 1234 they are data/1234.zip.tmp, data/1234.zip and data/1234.dat under the app
	 * folder.
	 */
	public void startDownloadFile(Context context, final TopProvince province) {
		if (mContext == null) {
			mContext = context;//把context单例化
		}
		if (mHandler == null) {
			mHandler = new TopProvinceDownHandler(this);
		}
		mTopProvince = province;
		// 文件下载路径
		mCurrDownloadFile = Const.APP_SDCARD_PATH + "data/" + province.adcode
				+ ".zip.tmp";
		tempFile = new File(mCurrDownloadFile);
		zipFile = new File(mCurrDownloadFile.replace(
				".tmp", ""));
		datFile = new File(
				mCurrDownloadFile.replace("zip.tmp", "dat"));
		// Copies the stream in 1024-byte chunks; if any exception is thrown, the thread ends
		// silently and sends no message.
		new Thread() {
			@Override
			public void run() {
				try {          
					long lastProgressTime = 0;
					String downPath = Const.url("http://10.19.2.8:8080/smartcd/")
	        				+ "top/province/verdata/"
	        				+ province.adcode + ".zip";
					URL url = new URL(downPath);
					URLConnection con = url.openConnection();
					con.connect();
					InputStream is = con.getInputStream();
					byte[] buffer = new byte[1024];
					int count;
					OutputStream os = new FileOutputStream(mCurrDownloadFile);
					while ((count = is.read(buffer)) != -1) {
						long now = System.currentTimeMillis();
						os.write(buffer, 0, count);
						// 每秒计算一次下载进度
						if (now - lastProgressTime >= 1000) {
							lastProgressTime = now;
							if (tempFile.exists()) {
								int fileSize = (int) tempFile
										.length();
								int percent = fileSize * 100
										/ mTopProvince.dataSize;
							}
						}
					}

					os.close();
					is.close();
					// Sent only after both streams are closed, so unzip sees the complete .tmp
					// file.
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
				}
			}
		}.start();
	}
	
	
	
	/**
	 * Posts message 0 from a new thread only when no DownLoadManager download is running; the
	 * handler then calls downloadZip.
	 */
	public void startDownload(Context context, TopProvince province) {
		if (mContext == null) {
			mContext = context;//把context单例化
		}
		if (mHandler == null) {
			// Handler() without a looper binds to the looper of the thread that makes this first
			// call, and downloadZip and unzip run on that thread.
			mHandler = new TopProvinceDownHandler(this);
		}
		mTopProvince = province;
		// 文件下载路径
		mCurrDownloadFile = Const.APP_SDCARD_PATH + "data/" + mTopProvince.adcode
				+ ".zip.tmp";
		tempFile = new File(mCurrDownloadFile);
		zipFile = new File(mCurrDownloadFile.replace(
				".tmp", ""));
		datFile = new File(
				mCurrDownloadFile.replace("zip.tmp", "dat"));
		new Thread() {
				@Override
				public void run() {
					if(!isStart){
						System.out.println("sendMessage");
						mHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		
	}

	private static class TopProvinceDownHandler extends Handler{
		
		/**
		 * The weak reference lets the manager be collected while messages are still queued; once
		 * it has been cleared, a message is dropped.
		 */
		private WeakReference<TopProvinceDownManager> managerRef;
		
		public TopProvinceDownHandler(TopProvinceDownManager manager){
			managerRef = new WeakReference<TopProvinceDownManager>(manager);
		}
		
		@Override
		public void handleMessage(Message msg){
			if(managerRef!=null){
				TopProvinceDownManager manager = managerRef.get();
				if(manager!=null){
					switch(msg.what){
					
						case 0:
							manager.downloadZip();
							break;
							
						case 1:
							manager.unzip();
							break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Sets isStart before the download begins; the read lock covers only building the URL from the
	 * adcode, and a NoSuchElementException there clears isStart and stops.
	 */
	private void downloadZip() {   
		isStart = true;
		String downPath ;
		try{
        		mLock.readLock().lock();
				     downPath = Const.url("http://10.19.2.8:8080/smartcd/")
								+ "top/province/verdata/"
								+ mTopProvince.adcode + ".zip";
        }catch(NoSuchElementException e){
        	isStart = false;
        	return;
        }finally{
        	mLock.readLock().unlock();
        }
		//任务记录下载路径
		mDownManager = new DownLoadManager(mContext, this,
				downPath, mCurrDownloadFile);
		// Starting from 0 lets the first type-107 callback count every byte.
		mLastCount = 0;
		mDownManager.checkUpdateInfo();
	}
	

    /**
     * Same folder rule as for grid tiles: topId 20000 gives level 8 (16384 < 20000 <= 65536), a
     * shift of 4, and 1250.
     */
    private int getTopBaseId(int topId) {
        int level = 0;
        while (topId > Math.pow(4, level))
            level++;
        return topId >> ((level - 6) << 1);
    }

	/**
	 * The rename and unpack happen only when a .tmp file exists, but the status write and
	 * broadcast below run in every case.
	 */
	private void unzip() {
		
		// 对下载文件去掉tmp标记，并解压
		if (mContext != null
				&& mCurrDownloadFile.endsWith(".tmp")
				&& tempFile.exists()) {
			// The unpack targets the data folder, which yields the .dat file that datFile already
			// points to.
			tempFile.renameTo(zipFile);
			UnZipFile unZipFile = new UnZipFile(
					new ObserverUnZipFileOver() {
						
						@Override
						public void unZipFileOver(boolean isOk) {
							if (isOk) {
								String dataPath = mCurrDownloadFile
										.replace(
												"zip.tmp",
												"dat");
								
								System.out.println(dataPath+"融合数据");
								// The extracted file is blended by its path, and afterwards the
								// zip and the dat are both deleted, whatever the blend returned.
								boolean isBlended = NativeGpsEngine.getInstance(mContext).DMBlendTopData(datFile.getAbsolutePath(), 4);
								System.out.println("b="+isBlended+"融合数据");

								//删除zip文件
								if (zipFile.exists()) {
									zipFile.delete();
								}
								//删除融合文件
								if (datFile.exists()) {
									datFile.delete();
								}
							}
						}
					}, mContext,
					zipFile.getAbsolutePath(),
					Const.APP_SDCARD_PATH + "data/");
			unZipFile.setShowDialog(false);
			// Unpacking runs on its own thread with no dialog, so the status write and broadcast
			// below can happen before blending finishes.
			new Thread(unZipFile).start();
		} 
		// Status 2 is set both on the object and in the default preferences, under the key
		// "<adcode>_status".
		mTopProvince.status = 2;
		if(mSharedPreferences==null){
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		if(editor == null){
			editor = mSharedPreferences.edit();
		}
		editor.putInt(mTopProvince.adcode+"_status", 2);
		editor.commit();
		//广播下载完成
		Intent intent = new Intent("com.autonavi.smartcd.BROADCAST_FINISH_TOPPROVINCE");
		mContext.sendBroadcast(intent);
	}
}
