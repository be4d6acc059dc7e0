/*
 * Records and reads the app's network byte counts using the traffic.db tables. writeTotalTraffic
 * stores a state event, such as boot or Wi‑Fi off, with the bytes this app's uid has moved since
 * boot as TrafficStats reports them. readTotalTraffic replays those rows in id order and sums the
 * bytes counted between a boot or Wi‑Fi-off row and the next row. Per-item counts go to the items
 * table and are summed per item. resetAndCacheDb folds old state rows into one cache row and
 * deletes them, while saveTrafficsToSDCard and readTrafficsFromSDCard carry month totals through a
 * properties file.
 */
package com.autonavi.smartcd.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;

import com.autonavi.smartcd.utils.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Properties;

/**
 * 用于统计和读取流量
 */
public final class TrafficManager
{
  /**
   * Stored in the state column of current; only periods opened by BOOT or WIFI_OFF add bytes in
   * readTotalTraffic.
   */
  public static final short STATE_WIFI_OFF = 0;
  public static final short STATE_WIFI_ON = 1;
  public static final short STATE_BOOT = 2;
  public static final short STATE_SHUTDOWN = 3;

  /**
   * Stored in the item column of items; readItemTraffic filters on one of these.
   */
  public static final short ITEM_VOICE = 0;
  public static final short ITEM_EDOG = 1;
  public static final short ITEM_TOP = 2;

  /**
   * Item code of cache rows written by resetAndCacheDb, kept apart from the item codes 0 to 2.
   */
  private static final short ITEM_CACHE_ALL = 10;

  /**
   * Keys of the ts.tmp properties file; saveTrafficsToSDCard writes them and
   * readTrafficsFromSDCard reads them back with 0 as default.
   */
  private static final String PPT_TOTAL_MONTH = "total_month";
  private static final String PPT_VOICE_MONTH = "item_voice_month";
  private static final String PPT_EDOG_MONTH = "item_edog_month";
  private static final String PPT_TOP_MONTH = "item_topo_month";

  private TrafficManager()
  {

  }

  /**
   * Sums ts of the items rows for one item stamped at or after midnight today, or midnight on the
   * 1st when isMonth is true. With no matching rows SUM yields NULL, read as 0.
   */
  public static long readItemTraffic(Context context, short item, boolean isMonth)
  {
    TrafficDBHelper helper = null;
    SQLiteDatabase db = null;
    Cursor cursor = null;
    long totalTs = 0;
    try
    {
		Calendar calendar = Calendar.getInstance();
		if (isMonth)
		{
			// The month starts at midnight on the 1st.
			calendar.set(Calendar.DATE, 1);
		}
	    // Zeroing the time fields makes the bound midnight in the device's time zone.
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    
	    long millMonthBegin = calendar.getTimeInMillis();
		
      helper = new TrafficDBHelper(context);
      db = helper.getReadableDatabase();
      String[] columns = new String[]
      {
        "SUM(ts)"
      };
      // Rows match by insert time, so a count written just after midnight belongs to the new day.
      String selection = "timestamp>=? and item=?";

      String[] selectionArgs = new String[]
      {
        String.valueOf(millMonthBegin), String.valueOf(item)
      };
      cursor = db.query(TrafficDBHelper.TABLE_NAME_ITEM, columns, selection, selectionArgs, null, null, null);
      if (cursor != null && cursor.moveToFirst())
      {
        totalTs = cursor.getLong(0);  
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (db != null)
      {
        db.close();
      }
      if (helper != null)
      {
        helper.close();
      }
    }

    return totalTs;
  }

  /**
   * Sums the bytes recorded in current since midnight today, or since the 1st when isMonth is
   * true, by looking at each pair of consecutive rows.
   */
  public static long readTotalTraffic(Context context, boolean isMonth)
  {
    TrafficDBHelper helper = null;
    SQLiteDatabase db = null;
    Cursor cursor = null;
    long totalTs = 0;
    try
    {
		Calendar calendar = Calendar.getInstance();
		if (isMonth)
		{
			calendar.set(Calendar.DATE, 1);
		}
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    
	    long millMonthBegin = calendar.getTimeInMillis();
		
      helper = new TrafficDBHelper(context);
      db = helper.getReadableDatabase();
      String[] columns = new String[]
      {
        "state","ts"
      };
      String selection = "timestamp>=?";
      // The pair logic needs insert order, and AUTOINCREMENT ids grow with each insert.
      String orderBy = "id asc";
      String[] selectionArgs = new String[]
      {
        String.valueOf(millMonthBegin)
      };
      cursor = db.query(TrafficDBHelper.TABLE_NAME_ALL, columns, selection, selectionArgs, null, null, orderBy);
      short prevState = -1;
      long prevTs = -1;
      while (cursor != null && !cursor.isClosed() && cursor.moveToNext())
      {
        short state = cursor.getShort(0);
        long ts = cursor.getLong(1);

        // The first row only seeds prev; a period counts only once a later row closes it, so bytes
        // after the last row are left out.
        if (prevState == -1)
        {
          prevState = state;
          prevTs = ts;
          continue;
        }
        else
        {
          switch (prevState)
          {
            // The per-uid count restarts at boot, so the whole count of the Wi‑Fi-off row after a
            // boot is taken as bytes since boot. Example: rows BOOT 0, WIFI_OFF 500, WIFI_ON 1500
            // add 500 here and 1000 in the WIFI_OFF case, 1500 in all.
            case STATE_BOOT:
            {
              if (state == STATE_WIFI_OFF)
              {
                totalTs += ts;
              }
            }
            break;
            // Periods that start with shutdown or Wi‑Fi on add nothing.
            case STATE_SHUTDOWN:
              break;
            case STATE_WIFI_ON:
              break;
            case STATE_WIFI_OFF:
            {
              // A boot after Wi‑Fi off restarts the count, so ts - prevTs would not measure this
              // period; it adds nothing.
              if (state == STATE_BOOT)
                break;
              if (prevTs >= 0)
              {
                // Bytes from Wi‑Fi off to the next event, 1500 - 500 = 1000 in the example above.
                long wifiTraffic = ts - prevTs;
                totalTs += wifiTraffic;
              }
              else
              {
                totalTs += ts;
              }
            }
            break;
          }
          prevState = state;
          prevTs = ts;
        }
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (db != null)
      {
        db.close();
      }
      if (helper != null)
      {
        helper.close();
      }
    }

    return totalTs;
  }

  /**
   * Writes the saved month totals back as new rows. The total becomes one mobile period that
   * readTotalTraffic counts whole (BOOT 0, WIFI_OFF total, SHUTDOWN total), and each item gets its
   * own row. A non-numeric value makes Long.valueOf throw, which is not caught here. millis_today
   * and millis_month are not read.
   */
  public static void readTrafficsFromSDCard(Context context)
  {
    File dir = new File(Const.APP_SDCARD_PATH + "cache");
    File file = new File(dir,"ts.tmp");
    Properties properties = new Properties();
    // A missing file ends in a printed FileNotFoundException, and no rows are written.
    try (FileInputStream in = new FileInputStream(file))
    {
      properties.load(in);
      String sTotal = properties.getProperty(PPT_TOTAL_MONTH,"0");
      String sEdog = properties.getProperty(PPT_EDOG_MONTH,"0");
      String sTop = properties.getProperty(PPT_TOP_MONTH,"0");
      String sVoice = properties.getProperty(PPT_VOICE_MONTH,"0");
      
      // These rows get the current time, so the restored totals count toward today and this month.
      writeTotalTraffic(context,STATE_BOOT,0);
      writeTotalTraffic(context,STATE_WIFI_OFF,Long.valueOf(sTotal));
      writeTotalTraffic(context,STATE_SHUTDOWN,Long.valueOf(sTotal));
      writeItemTraffic(context,ITEM_EDOG,Long.valueOf(sEdog));
      writeItemTraffic(context,ITEM_TOP,Long.valueOf(sTop));
      writeItemTraffic(context,ITEM_VOICE,Long.valueOf(sVoice));
      
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }

  /**
   * Folds current rows older than the cutoff into one cache row and deletes them, in one
   * transaction committed only when rows were deleted.
   */
  public static void resetAndCacheDb(Context context)
  {
    TrafficDBHelper helper = null;
    SQLiteDatabase db = null;

    Cursor cursor = null;
    try
    {
      Calendar calendar = Calendar.getInstance();
      // Date 0 makes the lenient calendar roll back to the last day of the previous month, so the
      // cutoff is midnight starting that day, not the 1st of this month.
      calendar.set(Calendar.DATE, 0);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);

      helper = new TrafficDBHelper(context);
      db = helper.getWritableDatabase();

      // Until setTransactionSuccessful runs, endTransaction in finally rolls back the cache insert
      // and the delete.
      db.beginTransaction();
      String tableName = TrafficDBHelper.TABLE_NAME_ALL;
      String[] columns = new String[]
      {
        "count(id)"
      };
      String selection = "timestamp<?";
      long timeThisMonth = calendar.getTimeInMillis();
      String[] selectionArgs = new String[]
      {
        String.valueOf(timeThisMonth)
      };
      cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
      // Stays -1 if count returns no row, which skips the folding just as a count of 0 does.
      int oldRowCount = -1;

      if (cursor.moveToFirst())
      {
        oldRowCount = cursor.getInt(0);
      }
      if (oldRowCount > 0)
      {
        if (cursor != null)
          cursor.close();

        columns = new String[]
        {
          "state", "ts"
        };
        // Re-queries the old rows and sums them with the same pair rules as readTotalTraffic.
        cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
        //计算本月之前记录的流量
        long currentTotalTs = 0;//总量
        short prevState = -1;
        long prevTs = -1;
        while (cursor != null && !cursor.isClosed() && cursor.moveToNext())
        {
          short state = cursor.getShort(0);
          long ts = cursor.getLong(1);

          if (prevState == -1)
          {
            prevState = state;
            prevTs = ts;
            continue;
          }
          else
          {
            switch (prevState)
            {
              case STATE_BOOT:
              {
                if (state == STATE_WIFI_OFF)
                {
                  currentTotalTs += ts;
                }
              }
              break;
              case STATE_SHUTDOWN:
                break;
              case STATE_WIFI_ON:
                break;
              case STATE_WIFI_OFF:
              {
                if (state == STATE_BOOT)
                  break;
                if (prevTs >= 0)
                {
                  long wifiTraffic = ts - prevTs;
                  currentTotalTs += wifiTraffic;
                }
                else
                {
                  currentTotalTs += ts;
                }
              }
              break;
            }
            prevState = state;
            prevTs = ts;
          }
        }
        //上个月的流量统计信息

        if (cursor != null)
          cursor.close();
        // Steps back 15 days, then to date 0, keeping the current time of day: on the 20th this
        // gives the previous month's last day, on the 10th the last day of the month before that.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -15);
        calendar.set(Calendar.DATE, 0);
        ContentValues values = new ContentValues();
        values.put("timefrom", calendar.getTimeInMillis());
        values.put("item", ITEM_CACHE_ALL);
        values.put("tscache", currentTotalTs);
        long cacheRowId = db.insert(TrafficDBHelper.TABLE_NAME_CACHE, null, values);
        // A failed insert returns -1; returning here skips setTransactionSuccessful, so the delete
        // never happens.
        if (cacheRowId == -1)
        {
          return;
        }
        String whereClause = "timestamp<?";
        String[] whereArgs = new String[]
        {
          String.valueOf(timeThisMonth)
        };
        int deletedRows = db.delete(TrafficDBHelper.TABLE_NAME_ALL, whereClause, whereArgs);
        // Committing only after rows are deleted keeps the cache row and the delete together.
        if (deletedRows > 0)
        {
          db.setTransactionSuccessful();
        }
      }
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      if (db != null)
      {
        db.endTransaction();
        db.close();
      }
      if (helper != null)
      {
        helper.close();
      }
    }
  }

  /**
   * Saves this month's total, the three item totals and two reference times to ts.tmp under the
   * app's SD card path, replacing any earlier file.
   */
  public static void saveTrafficsToSDCard(Context context)
  {
    Properties properties = new Properties();
    long totalTs = readTotalTraffic(context,true);
    properties.setProperty(PPT_TOTAL_MONTH,String.valueOf(totalTs));
    //记录当前时间
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    properties.setProperty("millis_today",String.valueOf(calendar.getTimeInMillis()));
    
    // Hours are already zero, so date 0 gives midnight starting the previous month's last day.
    calendar.set(Calendar.DATE, 0);
    properties.setProperty("millis_month",String.valueOf(calendar.getTimeInMillis()));
    
    long cn = readItemTraffic(context, ITEM_VOICE, true);
    properties.setProperty(PPT_VOICE_MONTH, String.valueOf(cn));

    cn = readItemTraffic(context, ITEM_EDOG, true);
    properties.setProperty(PPT_EDOG_MONTH, String.valueOf(cn));
    
    cn = readItemTraffic(context, ITEM_TOP, true);
    properties.setProperty(PPT_TOP_MONTH, String.valueOf(cn));
    
    File dir = new File(Const.APP_SDCARD_PATH + "cache");
    File file = new File(dir,"ts.tmp");//tmp文件
    // The cache folder is created first, because FileOutputStream does not create directories.
    if (file != null && !file.getParentFile().exists())
    {
      file.getParentFile().mkdirs();
    }
    OutputStream out = null;
    try
    {
      out = new FileOutputStream(file);
      // I/O errors are only printed; the method returns normally and out is closed in finally.
      properties.store(out,"Traffic Statistics of SmartCollection Android Application");
      //保存
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Overwrites ts of the items row with the given id, such as one returned by writeItemTraffic;
   * timestamp stays, so the row keeps its day and month.
   */
  public static void updateItemTraffic(Context context, short item, long id, long traffic)
  {
    TrafficDBHelper helper = null;
    SQLiteDatabase db = null;
    try
    {
      helper = new TrafficDBHelper(context);
      db = helper.getWritableDatabase();

      ContentValues values = new ContentValues();
      values.put("ts", traffic);
      String whereClause = "id=?";
      String[] whereArgs = new String[]
      {
        String.valueOf(id)
      };
      db.update(TrafficDBHelper.TABLE_NAME_ITEM, values, whereClause, whereArgs);
    }
    finally
    {
      if (db != null)
      {
        db.close();
      }
      if (helper != null)
      {
        helper.close();
      }
    }
  }

  /**
   * Inserts an items row stamped with the current time and returns its row id, or -1 if the insert
   * fails.
   */
  public static long writeItemTraffic(Context context, short item, long traffic)
  {
    TrafficDBHelper helper = null;
    SQLiteDatabase db = null;
    try
    {
      helper = new TrafficDBHelper(context);
      db = helper.getWritableDatabase();

      ContentValues values = new ContentValues();
      values.put("timestamp", System.currentTimeMillis());
      values.put("item", item);
      values.put("ts", traffic);
      return db.insert(TrafficDBHelper.TABLE_NAME_ITEM, null, values);
    }
    finally
    {
      if (db != null)
      {
        db.close();
      }
      if (helper != null)
      {
        helper.close();
      }
    }
  }

  /*
   * 记录应用当前收发的总字节数及对应状态
   */
  public static void writeTotalTraffic(Context context,short state)
  {
    // TrafficStats gives counts since boot for this uid, or -1 where not supported; clamping to 0
    // keeps rows written here at 0 or more.
    int uid = context.getApplicationInfo().uid;
    long rxByte = TrafficStats.getUidRxBytes(uid);
    long txByte = TrafficStats.getUidTxBytes(uid);
    if (rxByte < 0)
    {
      rxByte = 0;
    }
    if (txByte < 0)
    {
      txByte = 0;
    }
    long traffic = rxByte + txByte;
    writeTotalTraffic(context,state, traffic);
  }
  
  /**
   * Inserts one current row stamped with the current time; readTrafficsFromSDCard calls it
   * directly to store saved totals instead of live counts.
   */
  private static void writeTotalTraffic(Context context, short state, long ts)
  {
    TrafficDBHelper helper = null;
    SQLiteDatabase db = null;
    try
    {
      helper = new TrafficDBHelper(context);
      db = helper.getWritableDatabase();

      ContentValues values = new ContentValues();
      values.put("timestamp", System.currentTimeMillis());
      values.put("state", state);
      values.put("ts", ts);

      db.insert(TrafficDBHelper.TABLE_NAME_ALL, null, values);
    }
    finally
    {
      if (db != null)
      {
        db.close();
      }
      if (helper != null)
      {
        helper.close();
      }
    }
  }
}
