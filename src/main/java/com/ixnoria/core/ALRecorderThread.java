/*
 * Consumer thread that takes rows from the record queue one at a time and writes each to the
 * database through insertRow and insertBufferRow. It starts itself in the constructor and stops
 * only through the running flag.
 */
package com.ixnoria.core;

import com.ixnoria.common.ALLog;
import com.ixnoria.common.ALNetwork;
import com.ixnoria.core.data.ALRow;

import java.util.concurrent.BlockingQueue;

import org.json.JSONException;

public class ALRecorderThread implements Runnable {
  private static final String TAG = "ALRecorderThread";
  private static final int DEFAULT_ROW_NUM_TO_POST = 600;
  private BlockingQueue<ALRow> recordQueue;
  private BlockingQueue<Integer> postQueue;

  private ALNetwork mNetworkRunner;
  ALDbHelper dbHelper;
  private ALPostData.ALPostThread postThread;
  private volatile boolean running = true;
  private Thread t = null;
  private int rowNumThreshold = 600;

  public ALRecorderThread(BlockingQueue<ALRow> _recordQueue,
      BlockingQueue<Integer> _postQueue, ALPostData.ALPostThread _postThread,
      ALDbHelper dbHelper) {
    this.recordQueue = _recordQueue;
    this.postQueue = _postQueue;
    this.dbHelper = dbHelper;
    this.postThread = _postThread;
    this.mNetworkRunner = new ALNetwork();
    
    // The thread starts last, after every field it uses is assigned.
    t = new Thread(this, "RecorderThread");
    t.start();
  }

  public void stopRecordThread() {
    running = false;
  }

  @Override
  public void run() {
    while (true) {
      try {
        ALRow row = recordQueue.take();

        // The flag is read after take, so the row that wakes a stopped thread is dropped
        // unrecorded.
        if (!running) {
          break;
        }
        recordRow(row);
      } catch (InterruptedException e) {
        // Interrupts and JSON errors are logged and the loop keeps taking rows; a row that failed
        // in recordRow is not retried.
        ALLog.error(TAG, e.getMessage());
      } catch (JSONException e) {
        ALLog.error(TAG, e.getMessage());
      }
    }
  }

  public void recordRow(ALRow row) throws JSONException {
    // The same row goes to both tables, the main insert first.
    long numOfRows = dbHelper.insertRow(row);
    dbHelper.insertBufferRow(row.latE6, row.lngE6, row.logTime, row.speedE3,
        row.accuracyE3, row.gpsState, row.type);

    if (postQueue.isEmpty() && !postThread.isPosting() && numOfRows < rowNumThreshold) {
    }
  }
}
