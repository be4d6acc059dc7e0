/*
 * Keeps location samples in two places: an in-memory list of ALBufferRow that callers append to
 * and trim to the newest 100, and the SQLite table raw_data, whose text column holds each ALRow
 * serialized to JSON and then encrypted. The helper never opens the database itself, so
 * setDatabase must supply the handle before any insert, delete, query or count, and close releases
 * it. Reads go through readRows, which decrypts each cursor row back into an ALRow; getDbContent
 * formats fetched rows with the distance between neighbours. getDataSamples filters the in-memory
 * list by a time window and, optionally, GPS type.
 */
package com.ixnoria.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.ixnoria.common.ALLog;
import com.ixnoria.core.data.ALBufferRow;
import com.ixnoria.core.data.ALRow;
import com.ixnoria.util.ALEncrypter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ALDbHelper extends SQLiteOpenHelper {

	// Logging
	private static final String TAG = ALDbHelper.class.getSimpleName();
	
	// database
	private SQLiteDatabase mDb;
	
	// encryption service
	private ALEncrypter mEncrypter = null;
	
	// table name
	private static final String TABLE_LOCATION_HISTORY = "raw_data";
	
	// sql to create store table
	private static final String CREATE_LOCATION_HISTORY_TABLE = 
			"create table if not exists " +
			TABLE_LOCATION_HISTORY + " (" +
			"id" + " INTEGER PRIMARY KEY, " + 
			"row" + " TEXT);";
	
	/**
	 * Reused by every insertRow call: created on first use and cleared afterwards rather than
	 * reallocated.
	 */
	ContentValues mNewRow;
	// caching data losslessly into ram
	private ArrayList <ALBufferRow> mRamDataCache = new ArrayList<ALBufferRow>();
	/**
	 * Divisor that turns E6 fixed-point coordinates into degrees, e.g. 37123456 / 1e6 = 37.123456.
	 */
	private static final double ONEM = 1e6;

	
	public ALDbHelper(Context context) {
		super(context, ALConstant.DB_NAME, null, ALConstant.DATABASE_VERSION);
	}
	
	// TABLE_LOCATION_HISTORY oncreate:
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The id column is an INTEGER PRIMARY KEY, so inserts that omit it get an id assigned
			// by SQLite; ordering by id is what fetchRows and getLocationTableCursor rely on.
			db.execSQL(CREATE_LOCATION_HISTORY_TABLE);
			ALLog.debug(TAG, "creating table " + TABLE_LOCATION_HISTORY);
		} catch (Exception e) {
			// Failure is only logged, so later queries on the missing table fail inside their own
			// handlers.
			ALLog.error(TAG, e.getMessage());
		}
	}
	
	public synchronized void setDatabase(SQLiteDatabase db) {
		mDb = db;
		ALLog.debug(TAG, "setDatabase");
	}

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    ALLog.debug(TAG, "Upgrading database from version " + oldVersion + " to "
        + newVersion + ", which will destroy all old data");
    // Stored rows are dropped, not migrated, whenever the schema version rises.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION_HISTORY);
    onCreate(db);
  }
  
	/**
	 * Only appends to the RAM list; nothing reaches the database here, and the list grows until
	 * adjustBufferRows or clearBuffer runs.
	 */
	public synchronized void insertBufferRow(int lat, int lng, int time, int speed, int accuracy, int gps, int type) {
		ALBufferRow br = new ALBufferRow(lat, lng, time, speed, accuracy, gps, type);
		
		mRamDataCache.add(br);
	}
	
	/**
	 * Keeps the most recently appended 100 rows by removing from the front: with 130 entries,
	 * delta is 30, index 0 is removed 30 times, and the last 100 remain.
	 */
	public synchronized void adjustBufferRows() {
		final int MAX = 100;
		final int sizeBefore = mRamDataCache.size();
		if (sizeBefore > MAX) {
			int delta = sizeBefore - MAX;
			for (int i=0; i<delta; i++) {
				mRamDataCache.remove(0);
			}
		}
		final int sizeAfter = mRamDataCache.size();
		ALLog.debug(TAG, "adjust ram cache size from " + sizeBefore + " to " + sizeAfter);
	}
	
	/** get reference to RAM Buffer */
	public ArrayList<ALBufferRow> getBufferRows() {
		// Returns the same list object the synchronized methods modify, not a copy, and this
		// getter is not synchronized.
		return mRamDataCache;
	}

	/** empty the RAM buffer */
	public synchronized void clearBuffer() {
		mRamDataCache.clear();
	}

	public synchronized void close() {
		if (mDb != null) {
			mDb.close();
			ALLog.debug(TAG, "close");
			mDb = null;

		}
	}

	/** insert a new encrypted row into the raw_data table */
	public long insertRow(ALRow row) throws JSONException {
		// Serialization sits outside the try, so a JSONException reaches the caller; every later
		// failure is logged and returns -1.
		JSONObject jsonObj = row.serializeToJson();
		long rowIndex = -1;
		try {
			if (mNewRow == null) mNewRow = new ContentValues();
			else mNewRow.clear();
			try {
				// If no encrypter can be obtained, nothing is inserted and -1 is returned.
				mEncrypter = ALEncrypter.getALEncrypter();
			} catch (Exception e) {
				ALLog.error(TAG, e.getMessage());
				return rowIndex;
			}
			String encrypted = mEncrypter.encrypt(jsonObj.toString());
			mNewRow.put("row", encrypted);
			rowIndex = mDb.insert(TABLE_LOCATION_HISTORY, null, mNewRow);
		} catch (Exception e) {
			ALLog.error(TAG, "insertRow error: " + e.getMessage());
		}
		return rowIndex;
	}

	/** delete all rows from this table */
	public int deleteAllRows() {
		return mDb.delete(TABLE_LOCATION_HISTORY, null, null);
	}

	/** delete based on where clause */
	public int deleteRows(String where) {
		// The where text is used as raw SQL with no bound arguments; null deletes every row.
		return mDb.delete(TABLE_LOCATION_HISTORY, where, null );
	}
	
	/** get cursor point to TABLE_LOCATION_HISTORY */
	public Cursor getLocationTableCursor(boolean desc) {
		Cursor c = null;
		String orderString = "";
		if (desc) {
			orderString = "id" + " DESC";
		} else {
			orderString = "id";
		}
		try {
			// Returns null if the query throws; a non-null cursor belongs to the caller, who must
			// close it.
			c =	mDb.query(false, TABLE_LOCATION_HISTORY, columns, null, null, null, null, orderString, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Exception to get cursor from table:" + TABLE_LOCATION_HISTORY, e.getMessage());
		}
	    
	    return c;
	}
	
	/**
	 * Returns an empty list for a null cursor but null when the encrypter is unavailable or the
	 * cursor has no rows. Rows that parse to null are skipped while the cursor still advances; the
	 * first row that throws ends the loop, keeping the rows parsed before it.
	 */
	private ArrayList<ALRow> readRows(Cursor c) {
		ArrayList<ALRow> result = new ArrayList<ALRow>();

    if (c == null)
			return result;
		
		// decrypt db data
		ALEncrypter enc = null;
		try {
			enc = ALEncrypter.getALEncrypter();
		} catch (Exception e) {
			ALLog.debug(TAG, e.getMessage());
			return null;
		}
		
		int numRows = c.getCount();
		c.moveToFirst();
		
		if (numRows > 0) {
			for (int i=0; i<numRows; ++i) {
				try {
					ALRow row = ALRow.parseALRowFromCursor(c, enc);
					if (row != null) result.add(row);
					c.moveToNext();
				} catch (Exception e) {
					ALLog.debug(TAG, e.getMessage());		
					break;
				}
			}
		} else {
			return null;
		}
		
		return result;
	}
	
	/** fetch up to the given number of rows, ordered by id */
	public List<ALRow> fetchRows(int number, boolean desc) {
		ArrayList<ALRow> result = new ArrayList<ALRow>();

		Cursor c = null;

		String orderString = "";
		if (desc) {
			orderString = "id" + " DESC";
		} else {
			orderString = "id";
		}
		
		try {
			// Offset 0 and at most number rows, so number 20 with desc returns the 20 highest ids.
			String limit = "0," + number;
			c = mDb.query(
					TABLE_LOCATION_HISTORY, 
					columns, 
					null, null, null, null, 
					orderString, 
					limit);
			
			// May be null when readRows finds no rows; the cursor is closed in finally only after
			// readRows has read it fully.
			result = readRows(c);
		} catch (Exception e) {
			Log.e("Exception on query in fetchRows(" + number + ")", e.toString());
		} finally {
	    if (c != null) {
	    	c.close();
	    }
		}

		return result;
	}
	
	/** get samples of a duration (endTime is supposed to be current) */ 
	public synchronized ArrayList<ALBufferRow> getDataSamples(int nSeconds, int endTime, boolean onlyGPS) {
		ArrayList<ALBufferRow> sample = new ArrayList<ALBufferRow>();
		// Both bounds are exclusive: nSeconds 60 and endTime 1000 give startTime 940, so logTime
		// 941 through 999 qualify.
		int startTime = endTime - nSeconds;
		
		for (int i=0; i<mRamDataCache.size(); i++) {
			ALBufferRow br = mRamDataCache.get(i);
			// type 30 marks a GPS sample
			boolean isGPSData = (br.type == ALConstant.LOCATION_TYPE_GPS);
			
			if (br.logTime > startTime && br.logTime < endTime) {	
				// only issue request when data sample has gps data
				if (!onlyGPS || isGPSData) {
					sample.add(br);
				}
			}
		}
		
		return sample;
	}
	
	public ArrayList<ALBufferRow> getDataSamples(int nSeconds, boolean onlyGPS) {
		// Current time in whole seconds, so logTime values compared with it are expected in
		// seconds.
		final int endTime = (int)(System.currentTimeMillis()/1000);
		return getDataSamples(nSeconds, endTime, onlyGPS);
	}
  
	private static final String[] columns = { "id", "row" };
	
	public String getDbContent(int number) {
		String result = "Displaying Android DB content:\n";
		
		// Newest first, so each distance line compares a row with the row printed just above it.
		List<ALRow> newRows = fetchRows(number,true);
		if (newRows != null) {
			ALRow lastRow = null;
			for (ALRow row : newRows) {
				SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
				// Widened to long before multiplying by 1000 so second counts above about 2.1
				// million do not overflow int.
				Date date = new Date(((long)(row.logTime) * 1000));
				String printedDate = df.format(date);
				   
				if (lastRow != null) {
					double lat1 = lastRow.latE6 / ONEM;
					double lng1 = lastRow.lngE6 / ONEM;
					
					Location loc1 = new Location("");
					loc1.setLatitude(lat1);
					loc1.setLongitude(lng1);
					
					double lat2 = row.latE6 / ONEM;
					double lng2 = row.lngE6 / ONEM;
					
					Location loc2 = new Location("");
					loc2.setLatitude(lat2);
					loc2.setLongitude(lng2);
					
					// Metres, rounded to three decimals: 12.34567 becomes 12345.67, rounds to
					// 12346, then 12.346.
					float distance = loc2.distanceTo(loc1);
					
					result += " d=" + Math.round(distance * 1000) / 1000.0 + "\n";
				}
				
				result += printedDate + " [" + row.latE6 + "," + row.lngE6 + "] s=" + row.speedE3 + 
						" a="	+ row.accuracyE3 + " g=" + row.gpsState + " c=" + row.current	+
						" L=" + row.batteryLevel	+ " t=" + row.type + " th=" + row.thread;
				
				lastRow = row;
			}
			result += "\n";
		} else {
			// Reached when fetchRows yields null: an empty table or no encrypter.
			result += "nothing in database." + "\n";
		}
		
		return result;
	}
	
	
	 public int getNumOfRows() {
	    // Stays -1 when the query or cursor read throws.
	    int num=-1;
		Cursor c = null;
		
		try {
			c =	mDb.query(
					TABLE_LOCATION_HISTORY, 
					new String[]{"COUNT(*)"} , 
					null, null, null, null, null);
			c.moveToFirst();
			num = c.getInt(0); 
		} catch (Exception e) {
			Log.e("Exception on query in getNumOfRows()", e.toString());
		} finally {
	    if (c != null) {
	    	c.close();
	    }
		}
		
		return num;
	}
}
