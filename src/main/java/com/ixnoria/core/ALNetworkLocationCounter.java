/*
 * Decides whether a network fix is new enough to record. Each fix is snapped to a 250-microdegree
 * grid cell, and hits are counted per cell in a map keyed by the cell corner. insertWithConflict
 * updates that map and the last raw position, then applies its recording rules. clear prunes cells
 * by age and by distance from a given point. Both methods change the same unsynchronized map.
 */
package com.ixnoria.core;

import android.location.Location;

import com.ixnoria.core.data.ALGeoPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ALNetworkLocationCounter {
  /**
   * One grid cell entry: the time of its latest hit, the snapped cell corner and how many fixes
   * fell in it.
   */
  private static class ALNWCounter{
    public long lastTime;
    public ALGeoPoint point;
    public int count;
    
    public ALNWCounter(long lastTimeMs, ALGeoPoint p, int c){
      this.lastTime = lastTimeMs;
      this.point = p;
      this.count = c;
    }
  }
  private HashMap<String, ALNWCounter> nwLocationList;
  private int lastLatE6;
  private int lastLngE6;
  
  public ALNetworkLocationCounter(){
    this.lastLatE6 = 0;
    this.lastLngE6 = 0;
    this.nwLocationList = new HashMap<String, ALNWCounter>();
  }
  
  /**
   * Counts the network location in a 250E6 grid cell of an internal table and
   * returns true if the network location should be recorded, false if it should not.
   */
  public boolean insertWithConflict(int latE6, int lngE6, long lastOffServiceTimeMs){
    int size = nwLocationList.keySet().size();
    int cellSize = 250;
    // The int cast truncates toward zero to give the cell corner, e.g. 1234567 / 250 = 4938.27 →
    // 4938 → 1234500; -1234567 likewise becomes -1234500.
    int newLatE6 = (int)(((int)(latE6/(float)cellSize))*((float)cellSize));
    int newLngE6 = (int)(((int)(lngE6/(float)cellSize))*((float)cellSize));
    String key = newLatE6+","+newLngE6;
    int counter = 0;
    
    // A missing key makes get return null and obj.count throw, which is caught, so a first hit
    // keeps the counter at 0.
    try{
      ALNWCounter obj = nwLocationList.get(key);
      counter = obj.count;
    }
    catch (Exception e){
      // not found
    }
    counter += 1;
    
    long currentTimeMs = System.currentTimeMillis();
    // A fresh entry is put on every hit, which refreshes lastTime, so the age check in clear
    // counts from the latest fix in that cell.
    ALNWCounter obj = new ALNWCounter(currentTimeMs, new ALGeoPoint(newLatE6, newLngE6), counter);
    nwLocationList.put(key, obj);
    
    float[] result = new float[5];
    // Distance in metres from the previous raw fix; before any call, the previous fix is 0,0.
    Location.distanceBetween(latE6/1e6, lngE6/1e6, lastLatE6/1e6, lastLngE6/1e6, result);
    float distJumped = result[0];
    lastLatE6 = latE6;
    lastLngE6 = lngE6;
    
    // size was read before this insert, so a fix arriving at an empty table only seeds it and is
    // never recorded.
    if (size == 0) return false;
    
    // If service was off less than 5min, we don't record
    if (currentTimeMs - lastOffServiceTimeMs < 300000) return false;
    
    // Any repeat hit in a cell is rejected; true needs a first hit plus a jump within [MIN, MAX).
    if (counter > 1) return false;
    
    if (distJumped >= ALConfig.NEW_NW_LOC_MIN_DIST && distJumped < ALConfig.NEW_NW_LOC_MAX_DIST){
      return true;
    }
    else{
      return false;
    }
  }
  
  public void clear(int currentLatE6, int currentLngE6){
    if (nwLocationList == null || nwLocationList.size() == 0) return;
    
    Iterator<Map.Entry<String, ALNWCounter>> iter = nwLocationList.entrySet().iterator();
    ALGeoPoint currentP = new ALGeoPoint(currentLatE6, currentLngE6);
    long currentTimeMs = System.currentTimeMillis();
    
    // Iterator.remove drops entries during the walk without a ConcurrentModificationException.
    while (iter.hasNext()){
      Map.Entry<String, ALNWCounter> entry = iter.next();
      ALNWCounter v = entry.getValue();
      
      // If the entry was inserted more than 4 hours ago, we remove it
      if (currentTimeMs - v.lastTime > ALConfig.NW_LOC_HASHMAP_FRESH_TIME){
        iter.remove();
        continue;
      }
      
      ALGeoPoint anotherP = v.point;
      float[] result = new float[5];
      Location.distanceBetween(currentP.getLatitudeE6()/1e6, currentP.getLongitudeE6()/1e6,
          anotherP.getLatitudeE6()/1e6, anotherP.getLongitudeE6()/1e6, result);
      if (result[0] > ALConfig.NW_LOC_HASHMAP_FRESH_DIST){
        iter.remove();
      }
    }
  }
}
