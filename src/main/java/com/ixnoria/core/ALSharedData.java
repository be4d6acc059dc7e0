/*
 * Process-wide static state: a first-in, first-out log of comma-separated event strings filled by
 * the saveEvent overloads and drained by getEvent, plus the latest current location and a last
 * arrival location loaded lazily from default shared preferences.
 */
package com.ixnoria.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnoria.user.content.data.ALLocation;

import java.util.ArrayList;

public class ALSharedData {
  /**
   * Public and unbounded; the class lock covers only access through these methods.
   */
  public static ArrayList<String> eventLogs = new ArrayList<String>();
  private static volatile ALLocation currentLocation = new ALLocation(0,0);
  private static ALLocation arrivalLocation = null;
  
  public enum Event{ A,D,U,L,B,R,P,G,W,E,H};
  
  /**
   * Gives E,time, or E,stayId,period,time when both ids are positive, e.g. saveEvent(1000, A, 7,
   * 60) yields A,7,60,1000.
   */
  public static synchronized void saveEvent(long timeMs, Event e, long userStayId, long period){
    StringBuilder sb = new StringBuilder();
    sb.append(e.toString()).append(",");
    if (userStayId > 0 && period > 0){
      sb.append(userStayId).append(",");
      sb.append(period).append(",");
    }
    sb.append(timeMs);
    eventLogs.add(sb.toString());
  }
  
  public static synchronized void saveEvent(long timeMs, Event e){
    // The empty info leaves a trailing comma, as in P,1000, with nothing after it.
    saveEvent(timeMs, e, "");
  }
  
  public static synchronized void saveEvent(long timeMs, Event e, int errorCount, String errLog){
    // Nothing is logged unless errorCount is positive; then the entry reads like L,3,1000 followed
    // by the error text.
    if (errorCount > 0){
      StringBuilder sb = new StringBuilder();
      sb.append(e.toString()).append(",");
      sb.append(errorCount).append(",").append(timeMs);
      sb.append(",").append(errLog);
      eventLogs.add(sb.toString());
    }
  }
  
  public static synchronized void saveEvent(long timeMs, Event e, String info){
    StringBuilder sb = new StringBuilder();
    sb.append(e.toString()).append(",").append(timeMs);
    sb.append(",").append(info);
    eventLogs.add(sb.toString());
  }
  
  /**
   * Checks only the newest entry, by substring, and leaves it in place.
   */
  public static synchronized boolean peekAndCheckEvent(String sub){
    boolean find = false;
    if(eventLogs.isEmpty()){
      return find;
    } else{
      String str = eventLogs.get(eventLogs.size()-1);
      if(str.contains(sub)){
        return true;
      } else{
        return false;
      }
    }
  }
  
  /**
   * Removes and returns the oldest entry; an empty log gives an empty string.
   */
  public static synchronized String getEvent(){
    if(eventLogs.size() > 0)
      return eventLogs.remove(0);
    else
      return "";
  }
  
  public static ALLocation getCurrentLocation(){
    return currentLocation;
  }
  
  public static void setCurrentLocation(ALLocation l){
    currentLocation = l;
  }
  
  public static ALLocation getArrivalLocation(){
    // Both coordinates default to 0 when never saved and are stored as floats, so only about seven
    // significant digits survive.
    if (arrivalLocation == null){
      SharedPreferences sharedPref = PreferenceManager
          .getDefaultSharedPreferences(Ixnoria.getInstance().getAppContext());
      double lat = 1.0*sharedPref.getFloat("LAST_ARRIVAL_LAT", 0);
      double lng = 1.0*sharedPref.getFloat("LAST_ARRIVAL_LNG", 0);
      arrivalLocation = new ALLocation(lat, lng);
    }
    return arrivalLocation;
  }
  
  public static void setArrivalLocation(ALLocation l){
    if (l == null) return;
    // Changes only the cached value; nothing here writes it back to preferences.
    if (arrivalLocation == null || l.equals(arrivalLocation) == false){
      arrivalLocation = l;
    }
  }
}
