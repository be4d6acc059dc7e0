/*
 * Opens the traffic.db SQLite database and creates its three tables on first use. current holds
 * state events with the app's byte count, items holds per-item byte counts, and cache holds totals
 * folded from older current rows. Each table has an autoincrement id, a millisecond time column
 * and a byte column.
 */
package com.autonavi.smartcd.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TrafficDBHelper extends SQLiteOpenHelper
{
  public static final String TABLE_NAME_CACHE = "cache";
  /**
   * The constant is named ALL but the table is current; TrafficManager writes state rows here.
   */
  public static final String TABLE_NAME_ALL = "current";
  public static final String TABLE_NAME_ITEM = "items";

  private static final String DB_NAME = "traffic.db";
  /**
   * onUpgrade runs only once this number is raised, and its body is empty, so existing tables keep
   * their layout.
   */
  private static final int DB_VERSION = 1;

  public TrafficDBHelper(Context context)
  {
    super(context, DB_NAME, null, DB_VERSION);

  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    /*
     * state: 0-WIFI关闭, 1-WIFI开启, 2-开机, 3-关机
     */

    String sql = new StringBuilder()
      .append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_ALL)
      .append('(')
      .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
      .append("timestamp INTEGER  NOT NULL,")
      .append("state CHAR(1) NOT NULL,")
      .append("ts INTEGER NOT NULL")
      .append(')')
      .toString();
    db.execSQL(sql);

    sql = new StringBuilder()
      .append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_ITEM)
      .append('(')
      .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
      .append("timestamp INTEGER  NOT NULL,")
      .append("item CHAR(1) NOT NULL,")
      .append("ts INTEGER NOT NULL")
      .append(')')
      .toString();
    db.execSQL(sql);

    // cache uses timefrom and tscache instead of timestamp and ts, so the queries written for the
    // other two tables do not fit it.
    sql = new StringBuilder()
      .append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_CACHE)
      .append('(')
      .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
      .append("timefrom INTEGER NOT NULL,")
      .append("item CHAR(1) NOT NULL,")
      .append("tscache INTEGER NOT NULL")
      .append(')')
      .toString();
    db.execSQL(sql);

  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {

  }
}
