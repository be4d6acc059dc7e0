/*
 * On each ready run, asks the database helper to adjust its buffer rows; any exception is logged
 * rather than thrown out of the run.
 */
package com.ixnoria.core;

import com.ixnoria.common.ALLog;

public class ALRamDataCheckRunnable extends ALBaseRunnable {

  public ALRamDataCheckRunnable(ALCoreService mService) {
    super(mService, ALConfig.RAM_DATA_CHECK_INTERVAL);
  }
  
  public void run(){
    if (isReady() == false) return;
    
    try{
      Ixnoria.getInstance().getDBHelper().adjustBufferRows();
      ALLog.debug(TAG, "alarm task: "+TAG+" started");
    }catch(Exception e){
      ALLog.debug(TAG, "alarm task exception:" + e.toString());
    }
  }
  
}
