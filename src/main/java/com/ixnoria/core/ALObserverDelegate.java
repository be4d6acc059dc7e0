/*
 * Process-wide Observer that passes each update to its registered observers in registration order,
 * skipping nulls and ignoring duplicate registrations.
 */
package com.ixnoria.core;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ALObserverDelegate implements Observer {
  private static ALObserverDelegate delegate = new ALObserverDelegate();
  ArrayList<Observer> observers = new ArrayList<Observer>();
  
  public static ALObserverDelegate getDefaultDelegate(){
    return delegate;
  }
  
  public synchronized void addObserver(Observer newObserver){
    if (!observers.contains(newObserver)){
      observers.add(newObserver);
    }
  }
  
  public synchronized void remove(Observer newObserver){
    observers.remove(newObserver);
  }
  
  public synchronized void clear(){
    observers.clear();
  }
  
  /**
   * Observers run while this lock is held and the list is iterated directly, so an observer must
   * not add or remove observers from inside update.
   */
  @Override
  public synchronized void update(Observable observable, Object data) {
    for (Observer o : observers){
      if (o == null) continue;
      o.update(observable, data);
    }
  }
}
