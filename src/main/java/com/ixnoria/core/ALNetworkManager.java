/*
 * Owns the recorder and post worker threads and the two blocking queues that feed them.
 * initNetworkThread must run before post, record or stopThreads, which otherwise find null fields.
 */
package com.ixnoria.core;

import com.ixnoria.core.data.ALRow;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ALNetworkManager {
  private ALDbHelper mDbhelper;
  private BlockingQueue<ALRow> recordQueue;
  private BlockingQueue<Integer> postQueue;
  private ALRecorderThread recorderThread;
  private ALPostData.ALPostThread postThread;
  
  public ALNetworkManager(ALDbHelper dbhelper){
    this.mDbhelper = dbhelper;
  }
  
  public void initNetworkThread(){
    postQueue = new LinkedBlockingQueue<Integer>();
    postThread = new ALPostData.ALPostThread(postQueue, mDbhelper);

    recordQueue = new LinkedBlockingQueue<ALRow>();
    recorderThread = new ALRecorderThread(recordQueue, postQueue, postThread, mDbhelper);
  }
  
  public void post(){
    try {
      // The queued value is only a wake-up token; the post thread discards it and posts everything
      // stored.
      postQueue.put(new Integer(1));
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  
  public void record(ALRow row){
    try {
      recordQueue.put(row);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  
  public void stopThreads(){
    // Only flags are set; each thread exits after its next take returns, so a stopped thread stays
    // blocked until another item is queued.
    postThread.stopPostThread();
    recorderThread.stopRecordThread();
  }
}
