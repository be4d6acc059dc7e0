/*
 * On each ready run, queues a post when the last post attempt is older than an interval chosen by
 * network type: the Wi-Fi one while WIFI_CONNECTED is set, otherwise the mobile-data one.
 */
package com.ixnoria.core;

import com.ixnoria.common.ALLog;

public class ALPeriodicPostRunnable extends ALBaseRunnable {

  public ALPeriodicPostRunnable(ALCoreService mService) {
    super(mService, ALConfig.POST_DATA_CHECK_INTERVAL);
  }
  
  public void run(){
    if (isReady() == false) return;
    
    long currentTimeMs = System.currentTimeMillis();
    if (ALFlags.WIFI_CONNECTED.get()){
      // The last post time is stamped before each request, even one that fails, so failures also
      // restart this wait.
      if (currentTimeMs - ALPostData.getLastPostTimeInMs() > ALConfig.POST_DATA_ON_WIFI_INTERVAL){
        mService.mNetworkManager.post();
      }
    }
    else{
      if (currentTimeMs - ALPostData.getLastPostTimeInMs() > ALConfig.POST_DATA_ON_MOBILE_DATA_INTERVAL){
        mService.mNetworkManager.post();
      }
    }
    ALLog.debug(TAG, "alarm task: "+TAG+" started");
  }
  
}
