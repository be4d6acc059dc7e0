/*
 * Every 30 seconds (30 * 1000 ms), sends an asynchronous GET to /heartbeat/ with no parameters and
 * logs how many requests were tried against how many returned JSON.
 */
package com.ixnoria.core;

import android.os.Bundle;

import com.ixnoria.common.ALLog;
import com.ixnoria.user.callback.ALBaseNetworkHandler;

import org.json.JSONObject;

public class ALTestRunnable extends ALBaseRunnable {
  private int tryCount = 0;
  private int doneCount = 0;

  public ALTestRunnable(ALCoreService mService) {
    super(mService, 30 * 1000);
  }
  
  public void run(){
    if (isReady() == false) return;
    
    ALLog.debug(TAG, "try internet heartbeat");
    ++tryCount;
    Ixnoria.getInstance().getAsynNetworkRunner().request("/heartbeat/", new Bundle(), "GET", new ALBaseNetworkHandler(null){
      @Override
      public void onJsonResponse(JSONObject jsonObject) throws Exception {
        // Only JSON replies are counted, so tryCount minus doneCount covers unanswered and
        // non-JSON requests as well as ones still in flight.
        ++doneCount;
        ALLog.debug(ALTestRunnable.this.TAG, "heartbeat JSON: "+jsonObject.toString()+" "+tryCount+"/"+doneCount);
      }
    });
  }
}
