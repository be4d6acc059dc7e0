/*
 * On each ready run, stamps the time when all permissions are held, and restarts the stamp from
 * now once three hours (10,800,000 ms) pass without that.
 */
package com.ixnoria.core;

import com.ixnoria.util.ALUtility;

public class ALPermissionCheckRunnable extends ALBaseRunnable{
  /**
   * Set at class load, so the first three-hour window starts then.
   */
  private static long lastPermissionGrantedTime = System.currentTimeMillis();
  
  public ALPermissionCheckRunnable(ALCoreService mService) {
    super(mService, ALConfig.PERMISSION_CHECKING_INTERVAL);
  }
  
  public void run(){
    if (isReady() == false) return;
    
    boolean allPermissionGranted = ALUtility.hasAllPermissions(mService);
    if (allPermissionGranted){
      lastPermissionGrantedTime = System.currentTimeMillis();
    }
    if (System.currentTimeMillis() - lastPermissionGrantedTime > 3 * 60 * 60 * 1000){
      lastPermissionGrantedTime = System.currentTimeMillis();
    }
  }
}
