/*
 * Uploads stored location rows to the server. Any token put on the queue watched by ALPostThread
 * makes it drain the whole location table through postAllToServer. Rows are read as JSON text,
 * valid ones are grouped into batches of 600, and doSyncPost gzips, Base64-encodes and sends each
 * batch. The static fields hold counters and timestamps shared by every caller.
 */
package com.ixnoria.core;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;

import com.ixnoria.common.ALLog;
import com.ixnoria.common.ALNetwork;
import com.ixnoria.core.data.ALRow;
import com.ixnoria.util.ALEncrypter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ALPostData {
  private static final int POST_ERROR_INVALID_JSON = 2;
  private static final String TAG = "ALPostData";
  private static ALNetwork mNetworkRunner = new ALNetwork();
  private static int count = 0;
  private static int batchCount = 0;
  private static ALEncrypter encrypter = null;
  /**
   * Stamped just before each request, success or not; the periodic post task reads it to pace
   * uploads.
   */
  private static long lastPostTime = 0;
  /**
   * Counts server replies with error_code 2. Once it is above 2, rows are deleted even after a
   * failed post; only such a deletion resets it.
   */
  private static int invalid_json_request_count = 0;
  private static long lastPostSuccessTime = 0;
  private static boolean hasPostError = false;
  
  public static long getLastPostSuccessTime(){
    return lastPostSuccessTime;
  }
  
  public static boolean hasPostError(){
    return hasPostError;
  }
  
  public static long getLastPostTimeInMs(){
    return lastPostTime;
  }
  
  public static class ALPostThread implements Runnable{
    private volatile boolean running = true;
	/**
	 * Created in the field initializer but started only at the end of the constructor, after
	 * priority and fields are set.
	 */
	Thread t = new Thread(this, "POST_Thread");
	BlockingQueue<Integer> postQueue;
	AtomicBoolean posting;
	ALDbHelper dbHelper;

	public ALPostThread(BlockingQueue<Integer> _postQueue, ALDbHelper dbHelper){
      t.setPriority(3);
      this.dbHelper = dbHelper;
	  this.postQueue = _postQueue;
	  posting = new AtomicBoolean(false);
	  t.start();
	}
	
	public boolean isPosting(){
	  return posting.get();
	}
	
	public void stopPostThread(){
	  running = false;
	}
	
	public void run(){
		while (true) {
		  try {
			// Blocks until a token arrives; an interrupt is logged and still leads into a post run
			// below.
			postQueue.take();
		  } catch (InterruptedException e) {
            ALLog.error(TAG, e.getMessage());
		  }
		  // running is checked after take, so stopPostThread takes effect only when another token
		  // wakes the thread.
		  if (running == false) break;
		  posting.set(true);
		  
		  try {
            // The db helper is static in ALPostDataToServer, so this call sets it for every user
            // of that class.
            ALPostDataToServer.setDbHelper(dbHelper);
            ALPostDataToServer.postAllToServer();
          } catch (Exception e) {
            ALLog.error(TAG, e.getMessage());
          }
		  posting.set(false);
		}
	}
  }
  
  public static class ALPostDataToServer {
    private static final int BATCH_SIZE = 600;
    private static ALDbHelper dbHelper;
    
    public static void setDbHelper(ALDbHelper dbHelper){
      ALPostDataToServer.dbHelper = dbHelper;
    }

    /**
     * Synchronized on the class, so two drains never interleave. Returns early without posting
     * when no encrypter is available or the table is empty; finally still closes the cursor on
     * those returns.
     */
    public static synchronized void postAllToServer() {
      // Get Cursors
      int totalRow = 0;
      int totalPostedCount = 0;
      int totalProcessedRow = 0;
      int index = 0;
      int maxId = Integer.MIN_VALUE;
      int minId = Integer.MAX_VALUE;
      int rowId = 0;
      Cursor cursor = null;
      long currentTimeMs = System.currentTimeMillis();
      int jsonErrCount = 0;
      StringBuilder errorSB = new StringBuilder();
      
      try {
        cursor = dbHelper.getLocationTableCursor(false);
        try {
          encrypter = ALEncrypter.getALEncrypter();
        } catch (Exception e) {
          ALLog.error(TAG, e.getMessage());
          return;
        }
        if (cursor != null) {
          totalRow = cursor.getCount();
          if (totalRow < 1) return;

          cursor.moveToFirst();
          hasPostError = false;
          ArrayList<String> locStrArr = new ArrayList<String>();
          String locStr = null;

          for (int i = 0; i < totalRow; i++) {
            // Both values are read before moveToNext, since the getters read the cursor's current
            // row.
            locStr = ALRow.getRowJSONFromCursor(cursor, encrypter);
            
            rowId = ALRow.getRowIdFromCursor(cursor);
            totalProcessedRow ++;
            cursor.moveToNext();    
            
            // Valid JSON joins the batch; non-empty invalid text is counted and kept for the next
            // L event; null or empty rows are only logged. All three still widen the id range that
            // may be deleted.
            if (locStr !=null && isValidJson(locStr)){
              locStrArr.add(locStr);
              index++;
            }else if (locStr != null && !locStr.equals("")) {
              jsonErrCount ++;
              ALLog.debug(TAG, "invalid json in data: " + locStr);
              errorSB.append(locStr);
            }else{
                ALLog.debug(TAG, "empty json data");
            }
            // update max and min
            if (rowId > maxId) {
              maxId = rowId;
            }
            if (rowId < minId) {
              minId = rowId;
            }
            // post only once a full batch is collected
            if (index < BATCH_SIZE) {
              continue;
            }
            
            // Reached only when index hits 600 valid rows, so e.g. 1,450 valid rows go out as 600
            // and 600 here and the remaining 250 after the loop.
            if (doSyncPost(locStrArr, jsonErrCount, true) == true) {            
              count += locStrArr.size();

              // Logs an L event only if this batch had invalid rows, then resets the error tally
              // for the next batch.
              ALSharedData.saveEvent(currentTimeMs, ALSharedData.Event.L, jsonErrCount, errorSB.toString());

              jsonErrCount = 0;
              errorSB.setLength(0);
              index = 0;
              locStrArr.clear();
            } else {
              // stop at the first failed batch
              hasPostError = true;
              break;
            }
          }
        
          if (!hasPostError && index > 0) {
            if (doSyncPost(locStrArr, jsonErrCount, true) == true) {
              
              ALSharedData.saveEvent(currentTimeMs, ALSharedData.Event.L, jsonErrCount, errorSB.toString());
              count += locStrArr.size();
              totalPostedCount += index;
            }else{
              hasPostError = true;
            }
          }
        
          // If any batch fails, nothing is deleted, batches already accepted included. The
          // exception is more than two counted invalid-JSON rejections, which removes the whole
          // processed range, rejected rows too.
          if (!hasPostError || invalid_json_request_count > POST_ERROR_INVALID_JSON) {
            if (minId <= maxId) {
              String whereClause = " id >=" + minId + " AND id <=" + maxId;
              int num = dbHelper.deleteRows(whereClause);
              invalid_json_request_count = 0;
              ALLog.debug(TAG, "##POST:done, maxId=" + maxId + " minId="
                  + minId + ", totalPostedCount=" + totalPostedCount
                  + ", deletde " + num + " rows: " + whereClause);
            } 
          }
          }
        } catch (Exception e) {
          e.printStackTrace();
          ALLog.error(TAG, e.getMessage());
        } finally {
          if (cursor != null) cursor.close();
      }
    }
    
      /**
       * JSONObject accepts only an object at the top level, so array text counts as invalid.
       */
      private static boolean isValidJson(String rowStr) {
        try {
          new JSONObject(rowStr);
        } catch (JSONException e) {
          e.printStackTrace();
          return false;
        }
        return true;
      }
      
      /**
       * Returns true only for a non-empty reply whose status is ok in any letter case; an empty
       * reply, another status or any exception, including an unparseable reply, gives false.
       */
      private static boolean doSyncPost(ArrayList<String> locStrArr, int jsonErrCount,boolean isfromDb) {
        boolean rStatus = true;
        Bundle parameters = new Bundle();
        String response = null;
        long postTime = System.currentTimeMillis();
        // A P event with the path, row count and attempt number is logged before sending;
        // batchCount grows on every attempt.
        ALSharedData.saveEvent(postTime, ALSharedData.Event.P, "/raw/save/secure/,"+locStrArr.size() + "," + batchCount);
        batchCount ++;

        // ArrayList.toString joins the row texts as a JSON array of the row objects, e.g.
        // [{"x":1}, {"y":2}].
        String locStr = locStrArr.toString();

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
          GZIPOutputStream gzip = new GZIPOutputStream(bout);
          byte data[] = locStr.getBytes();
          gzip.write(data);
          gzip.flush();
          
          // The bytes are read only after close writes the gzip trailer; reading them earlier
          // would give a truncated stream.
          gzip.close(); // close/finish after write
          String encodedData = Base64.encodeToString(bout.toByteArray(), Base64.DEFAULT);

          parameters.putString("userId", String.valueOf(ALCredential
              .getCredential().userId));
          parameters.putString("token", ALCredential.getCredential().token);
          parameters.putString("deviceId", String.valueOf(ALCredential
              .getCredential().getDeviceId()));
          parameters.putString("data", encodedData);
          
          // Every call in this class passes true, so realTime is always sent as 1.
          if (isfromDb) {
            parameters.putString("realTime", "1");
          } 

          parameters.putString("postTime", String.valueOf((System.currentTimeMillis()/1000)));
          if (jsonErrCount > 0) {
            parameters.putString("errorCount", String.valueOf(jsonErrCount));
          }
          lastPostTime = System.currentTimeMillis();
          response = mNetworkRunner.request("/raw/save/secure/", parameters, "POST");
          if (response != null && !response.equals("")) {
            JSONObject result = new JSONObject(response);
            String status = result.optString("status", "error");
            
            ALFlags.REALTIME_TRIGGER_FLAG.get();
            ALLog.debug(TAG, "#POST: STATUS=" + status + "count=" + count
                + "|rows=" + locStrArr.size() + ", response=" + response);
  
            // The realtime trigger flag is cleared after any non-empty reply, whatever its status.
            ALFlags.REALTIME_TRIGGER_FLAG.set(false);
  
            rStatus = status.equalsIgnoreCase("ok");
            if (!rStatus) {
              int errorCode = result.optInt("error_code", -1);
              if (errorCode == POST_ERROR_INVALID_JSON) {
                invalid_json_request_count++;
              }
            } else {
              // The success time is when this attempt began, not when the reply came.
              lastPostSuccessTime = postTime;
              ALSharedData.saveEvent(postTime, ALSharedData.Event.P);
            }
          } else {
            ALLog.error(TAG, "POST response is empty");
            rStatus = false;
          }
        } catch (Exception e) {
          e.printStackTrace();
          ALLog.debug(TAG, "###Fatal Error:" + e.toString());
          rStatus = false;
        }
        return rStatus;
      }
    }
}
