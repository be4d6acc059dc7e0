/*
 * On each ready run, retries the last authentication when it is older than an interval picked by
 * network type: the Wi-Fi interval while WIFI_CONNECTED is set, the mobile-data interval
 * otherwise.
 */
package com.ixnoria.core;

import com.ixnoria.common.ALLog;

public class ALReauthencateRunnable extends ALBaseRunnable {

  public ALReauthencateRunnable(ALCoreService mService) {
    super(mService, ALConfig.REAUTHENTICATE_CHECK_INTERVAL);
  }
  
  public void run(){
    if (isReady() == false) return;
    
    long currentTimeMs = System.currentTimeMillis();
    long lastAuthenTime = Ixnoria.getInstance().getLastAuthencationTime();
    if (ALFlags.WIFI_CONNECTED.get()){
      if (currentTimeMs - lastAuthenTime > ALConfig.REAUTHENTICATE_ON_WIFI_INTERVAL){
        Ixnoria.getInstance().retryLastAuthencation();
        ALLog.debug(TAG, "ALReauthencateRunnable: wifi");
      }
    }
    else{
      if (currentTimeMs - lastAuthenTime > ALConfig.REAUTHENTICATE_ON_MOBILE_DATA_INTERVAL){
        Ixnoria.getInstance().retryLastAuthencation();
        ALLog.debug(TAG, "ALReauthencateRunnable: data");
      }
    }
    // Logged on every ready run, whether or not a retry was made.
    ALLog.debug(TAG, "ALReauthencateRunnable");
  }
}
