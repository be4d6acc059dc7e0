/*
 * Turns place-detection signals and raw locations from an observed source into arrival, departure
 * and user-stay callbacks, and wraps the server's place and user-stay endpoints. update() takes
 * ALData PLACE events and moves a TriggerState machine to ARRIVAL_SYNCING or DEPARTURE_SYNCING,
 * firing onArrival or onDeparture once per episode; it takes Location objects and passes the
 * listener both the raw point and a GCJ-shifted copy. postAndPullLater flushes pending data and, a
 * minute later, fetchLastKnownUserStay pulls recent stays. onNewUserStay then compares the chosen
 * stay with mLastKnowUserStay to settle the state and fire onUserStayChanged. The transition code
 * in update and onNewUserStay runs under stateLock. The remaining public methods each issue one
 * asynchronous request and hand the parsed result to the caller's listener.
 */
package com.ixnoria.user.content;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.ixnoria.common.ALLog;
import com.ixnoria.common.AsyncALNetworkRunner;
import com.ixnoria.core.ALCredential;
import com.ixnoria.core.ALFlags;
import com.ixnoria.core.ALPostData;
import com.ixnoria.core.ALSharedData;
import com.ixnoria.core.ALSharedData.Event;
import com.ixnoria.core.Ixnoria;
import com.ixnoria.core.data.ALData;
import com.ixnoria.core.data.ALDataType;
import com.ixnoria.user.callback.ALBaseNetworkHandler;
import com.ixnoria.user.callback.ALCurrentLocationListener;
import com.ixnoria.user.callback.ALEventListener;
import com.ixnoria.user.callback.ALPlaceEventListener;
import com.ixnoria.user.content.data.ALEvents;
import com.ixnoria.user.content.data.ALLocation;
import com.ixnoria.user.content.data.Place;
import com.ixnoria.user.content.data.PlaceCategory;
import com.ixnoria.user.content.data.PlaceProfile;
import com.ixnoria.user.content.data.UserStay;
import com.autonavi.gds.coordoffset.NativeCoordOffset;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ALPlaceManager implements Observer {
    private static final String TAG = ALPlaceManager.class.getSimpleName();

    // arrival: record how many consecutive arrivals are made
    private static final int ARRIVAL_BREAK_THRESHOLD = 3;
    /**
     * Static, so every instance shares this count; it counts arrival signals received while
     * already in ARRIVAL_DETECTED and is zeroed by resetState, by departure signals and by
     * user-stay update signals.
     */
    private static int arrivalCount = 0;

	/**
	 * Baseline that onNewUserStay compares each new stay against and then replaces; also supplies
	 * the centroid reported on departure, and filters which fetched stay is accepted while
	 * DEPARTURE_SYNCING.
	 */
	protected volatile UserStay	  mLastKnowUserStay	= null;		
										
	/**
	 * SYNCING states are entered from update() when a signal arrives; DETECTED states are entered
	 * only in onNewUserStay after comparing server stays; resetState returns to UNKNOWN.
	 */
	enum	        TriggerState	{
									     UNKNOWN,
									     ARRIVAL_SYNCING,
									     DEPARTURE_SYNCING,
									     ARRIVAL_DETECTED,
									     DEPARTURE_DETECTED };
									    
	/**
	 * Pattern.matches needs the whole text to match, and this pattern matches any text without
	 * line breaks, so the defaults accept every place name and category.
	 */
	private final String		DEFAULT_PATTERN			= ".*";
	private String				namePattern				= DEFAULT_PATTERN;
	private String				categoryPattern			= DEFAULT_PATTERN;
	private volatile TriggerState	state					= TriggerState.UNKNOWN;
	/**
	 * Keeps onArrival to a single call per arrival episode; only the departure branch clears it,
	 * and the arrival branch likewise clears onDepartureTriggered.
	 */
	private volatile boolean	onArrivalTriggered		= false;
	private volatile boolean	onDepartureTriggered	= false;	
	/**
	 * Milliseconds of the last onDeparture notification; hasLeft compares stay start times against
	 * it, and while it is 0 every stay with a non-negative start time passes.
	 */
	protected volatile long lastDepartureTime;
	/**
	 * Reentrant, so notifyListener and resetState can run while update or onNewUserStay already
	 * holds it; listener callbacks made from those methods run with the lock held.
	 */
	private final Lock			stateLock			= new ReentrantLock();
	/**
	 * Counts fetches that found no new successful post but a post error; it is never reset here,
	 * so after it passes 3 further errors are only logged.
	 */
	private int postRetryCount = 0;
									    
	/**
	 * Copy of ALPostData's last success time as of the last accepted fetch; postAndPullLater uses
	 * it as a rate gate and fetchLastKnownUserStay uses it to detect whether anything new was
	 * posted.
	 */
	private long lastPostSuccessTime = 0;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the instance must
     * be built on a thread that has one, and scheduled fetches run on that thread.
     */
    private Handler handler = new Handler();
    private final long TIME_RANGE_THRESHOLD = 300; // 5 mins
	
	// listener
	protected ALPlaceEventListener	  eventListener		= null;				
	protected ALCurrentLocationListener		 locListener		= null;				
	
	// credential
	protected ALCredential credential;
	
	protected AsyncALNetworkRunner mAsyncNetworkRunner;
	
	/**
	 * Stores the credential, whose userId forms every user-scoped request path, and the runner
	 * that carries out every request; nothing is sent until a method is called.
	 */
	public ALPlaceManager(ALCredential credential, 
	                   	  AsyncALNetworkRunner runner) {
		this.credential = credential;
		mAsyncNetworkRunner = runner;
	}	
	

	
	
	private long getUserId() {
	    return this.credential.userId;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof ALData) {
			long now = System.currentTimeMillis();
			ALData d = (ALData) data;
			
			// Only PLACE data drives the state machine; the lock is taken before the try so the
			// finally never unlocks a lock that was not acquired.
			if(d.type == ALDataType.PLACE) {
			    stateLock.lock(); 
				boolean triggerArrival = false;
				boolean triggerDeparture = false;
				boolean triggerUserstayUpdate = false;

				// Exactly one of the three triggers ends up true: the cluster flag picks arrival
				// or departure, and the update flag below overrides both.
				if(ALFlags.GOOD_POINTS_CLUSTER.get()) {
					triggerArrival = true;
				}
				else {
					triggerDeparture = true;
				}
							
				if(ALFlags.UPDATE_USERSTAY.get()) {
				    triggerArrival = false;
				    triggerDeparture = false;
				    triggerUserstayUpdate = true;
				}
				
				ALLog.debug(TAG, "arrival: " + triggerArrival + ", departure: " + triggerDeparture + ", stay: " + triggerUserstayUpdate);
				
								
				// Snapshot of state and triggers before any transition, for tracing the flow in
				// logs.
				StringBuilder sb = new StringBuilder();
				sb.append(new StringBuilder()
						.append("state=").append(state)
						.append("\t").append("triggerArrival=").append(triggerArrival)
						.append("\t").append("triggerDeparture=").append(triggerDeparture)
						.append("\t").append("triggerUserstayUpdate=").append(triggerUserstayUpdate)
						.append("\t").append("onArrivalTriggered=").append(onArrivalTriggered)
						.append("\t").append("onDepartureTriggered=").append(onDepartureTriggered)
						.toString())
						.append("\n");
				ALLog.debug(TAG, sb.toString());
								
				
				try {
					
					// Collects a short trace code such as U, AT1, A0 [2], D0 or DT1 describing
					// which path was taken, logged at the end.
					StringBuilder flows = new StringBuilder();
					
					
					if(triggerUserstayUpdate) {
					    // Posts only when an arrival time is recorded and more than 240000 ms (4
					    // minutes) have passed since it; e.g. with ARRIVAL_TIME 200000 ms ago it
					    // only logs the gap.
					    if (now - ALFlags.ARRIVAL_TIME > 4*60*1000 && ALFlags.ARRIVAL_TIME > 0) {
					        Ixnoria.getInstance().startPostAndRetryLogic();
					    } else {
					        ALLog.debug(TAG, "time not ready for update (U) yet: now - ALFlags.ARRIVAL_TIME = " +
					                (now - ALFlags.ARRIVAL_TIME));
					    }
						flows.append("U");
						
						// A user-stay update ends any run of repeated arrival signals, so the
						// break threshold counts from zero again.
						arrivalCount = 0;
						
					}
					
					else if(triggerArrival && ! triggerDeparture) {
						flows.append("A");
						

						// revert flags
						onDepartureTriggered = false;
						
						// in case that we have not yet detect ARRIVAL while new A is detected
						// reset trigger states
						// always wait for next U to decide whether this is a reuse or not
						if(state == TriggerState.ARRIVAL_DETECTED || state == TriggerState.ARRIVAL_SYNCING) {
						    // Repeated arrival while one is already pending or detected: the
						    // listener is not called again and no post is started here.
						    flows.append("0 [" + arrivalCount + "]");
						    
						    if (state == TriggerState.ARRIVAL_DETECTED) {
						        // Each extra arrival signal after detection counts toward the
						        // threshold; e.g. three signals in ARRIVAL_DETECTED give 1, 2, 3,
						        // and the third resets to UNKNOWN so the next arrival signal fires
						        // a fresh episode.
						        arrivalCount ++;
						        
						        if (arrivalCount >= ARRIVAL_BREAK_THRESHOLD)
						            resetState();
						    }
						}
						
						else {
						    // Entering ARRIVAL_SYNCING makes the next fetched stay be judged as a
						    // possible new arrival in onNewUserStay.
						    state = TriggerState.ARRIVAL_SYNCING;
						    
							// The flag guards against a second onArrival if the state was reset
							// while the same arrival episode continues.
							if(!onArrivalTriggered){
								notifyListener(Event.A, null);
								onArrivalTriggered = true;
								
								flows.append("T");
							}		
							
							// Same 4-minute gate as the update branch, so a fresh arrival does not
							// post before enough data has been collected.
							if (now - ALFlags.ARRIVAL_TIME > 4*60*1000 && ALFlags.ARRIVAL_TIME > 0) {
							    Ixnoria.getInstance().startPostAndRetryLogic();
							} else {
							    ALLog.debug(TAG, "time not ready for update (A) yet: now - ALFlags.ARRIVAL_TIME = " + 
							                (now - ALFlags.ARRIVAL_TIME));
							}
							flows.append("1");
						}
					}
					
					else if(triggerDeparture && ! triggerArrival) {
						flows.append("D");
						
						// revert flags
						onArrivalTriggered = false;
						// A departure ends the arrival run, so the repeated-arrival counter starts
						// over.
						arrivalCount = 0;
						
						
						// in case that we have not yet detect DEPARTURE while new D is detected
                        // always wait for next U to decide whether this is a reuse or not
						if(state == TriggerState.DEPARTURE_DETECTED || state == TriggerState.DEPARTURE_SYNCING) {
							// Already departing or departed: no callback and no state change.
							flows.append("0");
						}
						
						else {
						    // DEPARTURE_SYNCING makes the fetch step keep only a stay that matches
						    // the last known one, to confirm its end.
						    state = TriggerState.DEPARTURE_SYNCING;
						    
							if(!onDepartureTriggered){
								notifyListener(Event.D, null);
								onDepartureTriggered = true;
								
								flows.append("T");
								
								// Recorded only when onDeparture actually fires; hasLeft later
								// accepts only stays starting at or after this moment.
								lastDepartureTime = System.currentTimeMillis();
							}		
							
							flows.append("1");
						}
					}
					ALLog.debug(TAG, flows.toString());
				}
				finally {
					stateLock.unlock();
				}
				
				
			}
		}
					
		else if(data instanceof Location) {
			// Raw locations bypass the state machine and are only forwarded, paired with a shifted
			// copy.
			Location location = (Location)data;
			
			// convert to GCJ location
			Location locationGCJ = new Location(location);

			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Only points strictly inside latitude 30 to 50 and longitude 105 to 125 are shifted;
			// outside that box both locations passed on hold the same coordinates.
			if(lat < 50 && lat > 30 && lng < 125 && lng > 105) {
				DecimalFormat df_offset = new DecimalFormat("0.######");
				NativeCoordOffset coordoffset = new NativeCoordOffset();
				double[] dx = new double[1];
				double[] dy = new double[1];
				// The native call writes its results into the one-element arrays, longitude into
				// dx and latitude into dy, which is why the arrays are read back instead of a
				// return value.
				coordoffset.WG2China_f(lng, lat, dx, dy, df_offset);
				double olng = dx[0];
				double olat = dy[0];
		
				locationGCJ.setLatitude(olat);
				locationGCJ.setLongitude(olng);
				ALLog.debug(TAG, "location shift: " + lat + "," + lng + " => " + olat + "," + olng);
			}			
			
			// With no listener registered the conversion is still done but its result is dropped.
			if(locListener != null)
				locListener.onLocationChanged(location, locationGCJ);
			
		}			
	}
		
	/**
	 * Reports one event to the listener, if any, and always records it with a timestamp in
	 * ALSharedData; for U the stay must be non-null since its ids are saved.
	 */
	private void notifyListener(Event event, UserStay stay) {
		// An arrival location with both coordinates within 1e-6 of zero is treated as unset and
		// replaced by the current location.
		ALLocation loc = ALSharedData.getArrivalLocation();
		// fall back to the current location when no arrival location is set
		if(Math.abs(loc.getLatitude()) < 1e-6 && Math.abs(loc.getLongitude()) < 1e-6)
			loc = ALSharedData.getCurrentLocation(); 
		
		// Arrival reports the stored arrival point, or the current location when that point is
		// unset.
		if(event == Event.A) {
			if(eventListener != null)
				eventListener.onArrival(loc.getLatitude(), loc.getLongitude());
			ALSharedData.saveEvent(System.currentTimeMillis(), Event.A);
		}					
		else if(event == Event.D) {
			// Departure prefers the last known stay's centroid, stored as integer microdegrees;
			// e.g. 31230416 becomes 31.230416. The location object is overwritten in place.
			if(eventListener != null){
				UserStay s = getLastKnownStay();
				if(s != null) {
					loc.setLatitude((double) s.getCentroidLatE6() / 1e6);
					loc.setLongitude((double) s.getCentroidLngE6() / 1e6);
				}
				eventListener.onDeparture(loc.getLatitude(), loc.getLongitude());
			}
			ALSharedData.saveEvent(System.currentTimeMillis(), Event.D);
		}					
		
		else if(event == Event.U) {
			// For U the stay object itself is handed over, and the save below records both the
			// stay id and its selected place id.
			if(eventListener != null)
				eventListener.onUserStayChanged(stay); 
			
			ALSharedData.saveEvent(System.currentTimeMillis(), Event.U, 
					stay.getId(), stay.getSelectedPlace().getId());
		}
		
		
	
	}
	
	// - if POST is done within X time after the last POST, skip
	// - decide # of mins before calling sync
	public void postAndPullLater() {
		// Sets the realtime flag before the gate, so it is set even when the post is skipped.
		ALFlags.REALTIME_TRIGGER_FLAG.set(true);
		
		long now = System.currentTimeMillis();
		// skip if pull just happened N mins ago
		if (now - lastPostSuccessTime < 3 * 60 * 1000) {
		    // Skips when the last accepted fetch saw a successful post less than 180000 ms (3
		    // minutes) ago; with lastPostSuccessTime still 0 this passes whenever the clock
		    // exceeds that.
		    ALLog.debug(TAG, "skip. pull just happend N ms ago. " + "N=" + (now - lastPostSuccessTime));
		} else {
		    // Uploads buffered data first, then gives the server 60000 ms (1 minute) before
		    // pulling the resulting stays.
		    Ixnoria.getInstance().flush();
	       scheduleSync(1*60*1000);
		}
	}
	
	/**
	 * fetch user stays after the given delay
	 * if server has not received data uploaded by client (e.g., due to connection broken or server down)
	 * we will try again next time after the client issues a POST call again
	 * @param delay delay in milliseconds
	 */
	private void scheduleSync(long delay) {
	    ALLog.debug(TAG, "pull scheduled");
        // The runnable is queued on the handler's thread, so the fetch and its follow-up state
        // changes start there rather than on the caller's thread.
        handler.postDelayed(new Runnable()
        {
            public void run() {
                fetchLastKnownUserStay();
            }
        }, delay);
    }
    
    /**
     * Requests the user's recent stays only if ALPostData reports a post success newer than the
     * one already handled; otherwise it may retry the post.
     */
    private void fetchLastKnownUserStay() {
        // check if there is retry
        // get # of retry
        long postSuccessTime = ALPostData.getLastPostSuccessTime();
        // An unchanged success time means the server has nothing new from us, so fetching would
        // return the stay we already have.
        if (postSuccessTime == lastPostSuccessTime) {
            if (ALPostData.hasPostError()) {
                postRetryCount ++;
                // Retries 1 to 3 go back through postAndPullLater, which still applies its own
                // 3-minute gate; from the fourth error on, only a log line is written.
                if (postRetryCount > 3) {
                    ALLog.debug(TAG, "has post error exceeds max retry #: " + postRetryCount);
                } else {
                    ALLog.debug(TAG, "has post error. retry #: " + postRetryCount);
                    postAndPullLater();
                }
            } else {
                ALLog.debug(TAG, "no new data posted yet");
            }
            return;
        }
        // Recorded before the request is sent, so the update time and the U event mark the fetch
        // attempt, not its response.
        ALFlags.SHC_LAST_UPDATE_TIME = System.currentTimeMillis();
        ALSharedData.saveEvent(System.currentTimeMillis(), Event.U);
        
        // Accepting this success time makes later fetches return early until another post
        // succeeds.
        this.lastPostSuccessTime = postSuccessTime;
        
        long currentTimeInSeconds = System.currentTimeMillis() / 1000;
        Bundle parameters = new Bundle();
        ALLog.debug(TAG, "fetch user stays");
        // The window starts 18000 seconds (5 hours) before now, in Unix seconds.
        parameters.putString("from", String.valueOf(currentTimeInSeconds - 5 * 3600));
        parameters.putString("minimized", "true");
        mAsyncNetworkRunner.request("/user/" + getUserId() + "/userstays/",
                parameters,
                "GET",
                new ALBaseNetworkHandler(null) {
            @Override
            public void onJsonResponse(JSONObject response) throws Exception {
                // A missing or empty array is reported as a server error, which the notifyCallback
                // override below turns into a state reset.
                JSONArray jsonArry = response.optJSONArray("userstays");
                int jsonLen;
                // Not success
                if (jsonArry == null || (jsonLen = jsonArry.length()) <= 0) {
                        notifyCallback(ALEvents.SERVER_ERROR_CALLBACK, null);                    
                } else {
                    // Walks from the last array element backward and stops at the first accepted
                    // stay.
                    for (int i = jsonLen - 1; i >=0; --i) {
                        UserStay stay = UserStay.deserializeFromJson(jsonArry.getJSONObject(i));
                        ALLog.debug(TAG, "1st user stay: " + jsonArry.getJSONObject(i).toString());
                        // While departing with a known stay, only a stay with the same start
                        // window is taken, so the departure is judged against the same visit; if
                        // none matches, nothing is processed.
                        if (state == TriggerState.DEPARTURE_SYNCING && mLastKnowUserStay != null) {
                            if (isSameDetection(mLastKnowUserStay, stay)) {
                                onNewUserStay(stay);
                                break;
                            }
                        } else {
                            onNewUserStay(stay);
                            break;
                        }
                    }
                }
            }
            @Override
            public void notifyCallback(ALEvents event, Object data) {
                // Every event routed here except a user-stays result, including the server error
                // above, drops the state back to UNKNOWN.
                if (event != ALEvents.USERSTAYS_QUERY_CALLBACK) {
                    resetState();
                }
            }
        });
    }
	    
	/**
	 * Returns to the neutral state and clears the repeated-arrival counter; it does not touch the
	 * trigger flags or the last known stay.
	 */
	private void resetState() {
	    state = TriggerState.UNKNOWN;
	    arrivalCount = 0;
	}
	
	/**
	 * Settles the state machine against the newly fetched stay and decides whether to fire
	 * onUserStayChanged, then makes the stay the new baseline.
	 */
	private void onNewUserStay(UserStay stay) {
	    ALLog.debug(TAG, "NEW STAY=" + stay);
	    ALLog.debug(TAG, "CURRENT STAY=" + mLastKnowUserStay);
	    // Clears the detecting flag before locking, so it is cleared even if the lock is
	    // contended.
	    ALFlags.DETECTING_POI.set(false);
	    stateLock.lock(); 
	    try {
	        StringBuilder flows = new StringBuilder();
	        
	        boolean matched = false;
    	    Place p = stay.getSelectedPlace();
			// The stay passes the listener's filters only when it has a selected place whose name
			// and category both fully match the registered patterns.
			if(p != null
			        && matches(namePattern, p.getName()) 
					&& matches(categoryPattern, p.getCategory())) {
				matched = true;
			}
			
			ALLog.debug(TAG, "namePattern=" + namePattern + "\t" + "categoryPattern=" + categoryPattern + "\t" + " matched=" + matched);
			
			// 1st UserStay?
			if(mLastKnowUserStay == null) {
				// With no baseline there is nothing to compare, so a matching stay is reported
				// directly and the state is reset.
				flows.append("N");
				if(matched) {
					notifyListener(Event.U, stay);
					flows.append("1");
				}
				resetState();
			}
			
			else {
				flows.append("F");

				boolean sameDetection = isSameDetection(stay , mLastKnowUserStay);
				boolean samePlace = isSamePlace(stay, mLastKnowUserStay);
				
				ALLog.debug(TAG, "LAST STAY=" + mLastKnowUserStay.toString() + "\nsameDetection=" + sameDetection + 
				        "\nsamePlace=" + samePlace);
				
				
				// Arrival: a stay with the same start window as the last one is just an update of
				// the old visit, so the state resets; a new start window confirms the arrival.
				if(state == TriggerState.ARRIVAL_SYNCING) {
					flows.append("A");
					
					// it's an update of the same stay
					if(sameDetection) {
						flows.append("0");
						// reset to unknown to make the app kind of stateless
						resetState();
					}
					
					else {
					    flows.append("1");
					    state = TriggerState.ARRIVAL_DETECTED;
					}
				}
				
				else if(state == TriggerState.DEPARTURE_SYNCING) {
					flows.append("D");
					// Departure: the same start window confirms the old stay has ended; a
					// different one means the departure is not confirmed, so the state resets.
					if(sameDetection) {
						flows.append("0");
						state = TriggerState.DEPARTURE_DETECTED;
					}
					else {
					    flows.append("1");
					    resetState();
					}
				}
				
				// Reported only when the stay differs from the last in start window or place,
				// passes the filters and began at or after the last departure.
				if(!(sameDetection && samePlace) && matched  && hasLeft(stay))
					notifyListener(Event.U, stay); 
			}
			
			
			// update for the next time
			mLastKnowUserStay = stay;
			
			ALLog.debug(TAG, "state=" + state + "\n" + "callback=" + flows.toString());
			ALLog.debug(TAG, "UPDATED CURRENT STAY=" + mLastKnowUserStay);
	    } finally {
	    stateLock.unlock();
	    }
	}
	
	/**
	 * Two stays count as one detection when both are present and their start times fall within
	 * TIME_RANGE_THRESHOLD of each other.
	 */
	private boolean isSameDetection(UserStay stay1, UserStay stay2) {
		if(stay1 == null || stay2 == null)
			return false;
		
		return matchStartTimeRange(stay1, stay2);
	}
	
	/**
	 * A stay without a selected place is never the same place.
	 */
	private boolean isSamePlace(UserStay s1, UserStay s2) {
		if(s1 == null || s2 == null || s1.getSelectedPlace() == null || s2.getSelectedPlace() == null)
			return false;
		
		// Place ids are compared with ==, which compares values when getId returns a primitive.
		return s1.getSelectedPlace().getId() == s2.getSelectedPlace().getId();
	}
	    
    /**
     * lastDepartureTime is milliseconds, divided by 1000 to compare with start times; e.g. 5000000
     * ms gives 5000.0, so a start of 5000 passes and 4999 does not.
     */
    private boolean hasLeft(UserStay stay) {
    	return stay.getStartTime() >= lastDepartureTime / 1000.0;
    }
    
	private boolean matchStartTimeRange(UserStay s1, UserStay s2) {
		// Strictly less than 300; e.g. starts of 1000 and 1299 match, 1000 and 1300 do not.
		return Math.abs(s1.getStartTime() - s2.getStartTime()) < TIME_RANGE_THRESHOLD;
	}

	/**
	 * Bounds are inclusive, so both poles and the ±180 meridian are accepted.
	 */
	private boolean isValidLatLon(double latitude, double longitude) {
		return (latitude >= -90.0 && latitude <= 90.0) &&
				(longitude >= -180.0 && longitude <= 180.0);
	}
	
	/**
	 * Full-string match through Pattern.matches, which compiles the pattern on every call.
	 */
	private boolean matches(final String reg, final String text) {
		return Pattern.matches(reg, text);
	}
	
	/**
	 * Rejects null, empty and whitespace-only strings.
	 */
	private boolean assertString(String s) {
		return s != null && s.trim().length() > 0 ;
	}
	
	public ALLocation getCurrentLocation() {
		return ALSharedData.getCurrentLocation();
	}
	
	/**
	 * Builds a fresh ALLocation from the shared current location, so shifting it leaves the shared
	 * value unchanged.
	 */
	public ALLocation getCurrentLocation(boolean isWGS) {
		ALLocation result = new ALLocation(ALSharedData.getCurrentLocation().getLatitude(),
                                           ALSharedData.getCurrentLocation().getLongitude());
		
		if(!isWGS) {
			double lat = result.getLatitude();
			double lng = result.getLongitude();
			// Same box test and native shift as in update(); outside the box the GCJ request
			// returns the unshifted coordinates.
			if(lat < 50 && lat > 30 && lng < 125 && lng > 105) {
				DecimalFormat df_offset = new DecimalFormat("0.######");
				NativeCoordOffset coordoffset = new NativeCoordOffset();
				double[] dx = new double[1];
				double[] dy = new double[1];
				coordoffset.WG2China_f(lng, lat, dx, dy, df_offset);
				double olng = dx[0];
				double olat = dy[0];

				result.setLatitude(olat);
				result.setLongitude(olng);

			}					
		}
		
		return result;
	}
	
	public UserStay getLastKnownStay() {
		return getLastKnownStay(false);
	}
	
	/**
	 * Returns the same baseline whether or not candidates are requested.
	 */
	public UserStay getLastKnownStay(boolean withCandidates) {
		return mLastKnowUserStay;
	}
	
	

	/**
	 * Sets this ALPlaceManager's listener. The listener will be notified
	 * when there are ALPlaceManager's events.
	 * @param listener
	 */
	public void registerPlaceEventListener(ALPlaceEventListener listener) {
		registerPlaceEventListener(listener, DEFAULT_PATTERN, DEFAULT_PATTERN);
	}
		
	/**
	 * Sets this ALPlaceManager's listener. The listener will be notified
	 * when there are ALPlaceManager's events with the specified namePattern and categoryPattern.
	 * @param listener
	 */
	public void registerPlaceEventListener(ALPlaceEventListener listener, String namePattern, String categoryPattern) {
		// Only one listener is held; a new registration replaces the previous listener and both
		// patterns, which filter only user-stay callbacks.
		eventListener = listener;
		this.namePattern = namePattern;
		this.categoryPattern = categoryPattern;
	}
	
	/**
	 * Register a listener for user's current location
	 * The callback provides with two locations (WG location, GCJ location) 
	 * @param listener
	 */
	public void registerLocationListener(ALCurrentLocationListener listener) {
		// Only one location listener is held; registering replaces the previous one.
		locListener = listener;
	}
	
	public void unregisterLocationListener( ) {
		locListener = null;
	}	
	
	/**
	 * Searches for all visited places by the current user in a given time range [startTime/endtime],
	 * with a particular category and visitCountFilter and limit
	 * Meaning of the parameters:<br>
	* visitCountFilter - the minimum visitCount required<br>
 	* limit - the max number of separate place visits <br>
	* category - in regex format<br>
	* startTime - start time <br>
	* endTime - end time <br>
	 * 
	 * @param startTime (unix timestamp UTC format)
	 * @param endTime
	 * @param category regex format
	 * @param limit
	 * @param callback
	 */
	public void searchPlaces(long startTime, long endTime,
							 String category, int visitCountFilter, int limit,
							 ALEventListener callback) {

		// All filters go as string query parameters; category is passed through as given.
		Bundle params = new Bundle();
		params.putString("startTime", String.valueOf(startTime));
		params.putString("endTime", String.valueOf(endTime));
		params.putString("cat", category);
		params.putString("visitCount", String.valueOf(visitCountFilter));
		params.putString("limit", String.valueOf(limit));	
				
		mAsyncNetworkRunner.request("/user/" + getUserId() + "/places/search/", params, "GET",
				new ALBaseNetworkHandler(callback) {
			@Override
			public void onJsonResponse(JSONObject response) {
				JSONArray jsonArray = response.optJSONArray("places");
				ArrayList<PlaceProfile> places = new ArrayList<PlaceProfile>();

				// A missing array still yields a callback with an empty list.
				if (jsonArray != null) {
					// iterate over the place list
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							// A malformed entry is logged and skipped; the rest of the list is
							// still returned.
							JSONObject item = jsonArray.getJSONObject(i);
							PlaceProfile place = PlaceProfile.deserializeProfileFromJson(item);
							places.add(place);						    

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				// notify callback
				notifyCallback(ALEvents.PLACES_QUERY_CALLBACK, places);
			}
		});	
	}

	
	/**
	Search the past one day worth of UserStays
	* @param endTime
	*/	
    public void searchUserStaysPastDay(long endTime, ALEventListener callback) {
    	
		Bundle params = new Bundle();
		// The start is endTime minus 86400, so endTime is taken in seconds.
		params.putString("startTime", String.valueOf(endTime - 60 * 60 * 24));
		params.putString("endTime", String.valueOf(endTime));
		params.putString("withCandidates", "1");
		
		mAsyncNetworkRunner.request("/user/" + getUserId() + "/userstays/search", 
									 params, "GET",
									 new ALBaseNetworkHandler(callback) {
        	
            @Override
            public void onJsonResponse(JSONObject response) {
                JSONArray jsonArry = response.optJSONArray("userstays");
                ArrayList<UserStay> userStays = new ArrayList<UserStay>();
                
                if (jsonArry != null) {
                    for (int i = 0; i < jsonArry.length(); ++i) {
                        try {
                            JSONObject item = jsonArry.getJSONObject(i);                            														
							

							UserStay stay = UserStay.deserializeFromJson(item);							
							// Stays without a selected place are left out of the result.
							if(stay.hasSelectedPlace()) {
                                 userStays.add(stay);
							}

                        } catch (JSONException e) {
                        	e.printStackTrace();
                        }
                    }
                }
                
                // notify callback
                notifyCallback(ALEvents.USERSTAYS_QUERY_CALLBACK, userStays);
            }


        });
    }
    
	
	// THIS METHOD IS HERE TO SEARCH USERSTAYS
	public void getUserStays(Place place,  ALEventListener callback)
	    throws InvalidParameterException {
		if(place == null)
			throw new InvalidParameterException("Invalid place");
		
		getUserStays(place.getId(), callback);
	}
	
	// THIS METHOD IS HERE TO SEARCH USERSTAYS
	public void getUserStays(Long placeId,  ALEventListener callback)
	    throws InvalidParameterException {
		// Rejects negative ids before any request; zero is accepted.
		if(placeId < 0)
			throw new InvalidParameterException("invalid place Id");
		
		Bundle params = new Bundle();
		// Sent with no parameters; the place id is carried only in the path.
		mAsyncNetworkRunner.request("/user/" + getUserId() + "/place/" + placeId + "/userstays/", 
								    params, "GET",
								    new ALBaseNetworkHandler(callback) {
            
            @Override
            public void onJsonResponse(JSONObject response) {
                JSONArray jsonArry = response.optJSONArray("userstays");
                ArrayList<UserStay> userStays = new ArrayList<UserStay>();
                
                if (jsonArry != null) {
                    for (int i = 0; i < jsonArry.length(); ++i) {
                        try {
                            JSONObject item = jsonArry.getJSONObject(i);                            														
                                                        
                            UserStay stay = UserStay.deserializeFromJson(item);
                            if(stay.hasSelectedPlace())
                                 userStays.add(stay);
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        }
                    }
                }
                
                // notify callback
                notifyCallback(ALEvents.USERSTATS_OF_A_PLACE_CALLBACK, userStays);
            }
        });
	}
	
	/**
	Searches for UserStays within the specified restrictions. See details in UserStay
     * @param latitude
     * @param longitude
     * @param radius
	* @param startTime
	* @param endTime
	* @param limit
	*/	
    public void searchUserStays(double latitude,
                                     double longitude,
                                     int radius,
                                     long startTime, 
                                     long endTime,
                                     boolean withCandidates,
                                     int limit,
                                     ALEventListener callback) 
	            throws InvalidParameterException {

    	// Checks coordinates and a positive radius before building the request, so nothing is sent
    	// for bad input.
    	if(! isValidLatLon(latitude, longitude) ||
    	   	! (radius > 0)) {
    		throw new InvalidParameterException("invalid latitude or longitude or radius");
    	} 
    	
		Bundle params = new Bundle();
		// Coordinates go as integer microdegrees, truncated toward zero; e.g. 31.2304167 becomes
		// 31230416.
		params.putString("lat", String.valueOf((int)(1e6 *latitude)));
		params.putString("lon", String.valueOf((int)(1e6 * longitude)));
		params.putString("radius", String.valueOf(radius));
		params.putString("startTime", String.valueOf(startTime));
		params.putString("endTime", String.valueOf(endTime));
		params.putString("withCandidates", withCandidates ? "1" : "0");
		params.putString("limit", String.valueOf(limit));
		
		mAsyncNetworkRunner.request("/user/" + getUserId() + "/userstays/search", 
									 params, "GET",
									 new ALBaseNetworkHandler(callback) {
        	
            @Override
            public void onJsonResponse(JSONObject response) {
                JSONArray jsonArry = response.optJSONArray("userstays");
                ArrayList<UserStay> userStays = new ArrayList<UserStay>();
                
                if (jsonArry != null) {
                    for (int i = 0; i < jsonArry.length(); ++i) {
                        try {
                            JSONObject item = jsonArry.getJSONObject(i);                            														
							UserStay stay = UserStay.deserializeFromJson(item);
							if(stay.hasSelectedPlace())
                                 userStays.add(stay);
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        }
                    }
                }
                
                // notify callback
                notifyCallback(ALEvents.USERSTAYS_QUERY_CALLBACK, userStays);
            }
        });
    }

    /**
	Retrieve candidate places based on previously detected stays. See details in UserStay
    * @param stay 
    */	    
    public void getCandidates(  UserStay stay, ALEventListener callback) 
    	throws InvalidParameterException {
    	if(stay ==  null)
    		throw new InvalidParameterException("Invalid User Stay");

    	getCandidates(stay.getId(), callback);
    			
    }
   
    /**
	Retrieve candidate places based on previously detected stays. See details in UserStay
   * @param stayId 
   */	    
   public void getCandidates(  Long stayId, ALEventListener callback) 
   	throws InvalidParameterException {
   	// Negative ids are rejected; zero passes through to the request.
   	if(stayId < 0)
   		throw new InvalidParameterException("Invalid stay id");
    		
	Bundle params = new Bundle();    	
	mAsyncNetworkRunner.request("/userstay/" + stayId + "/candidates/", 
	                             params, "GET",
	                              new ALBaseNetworkHandler(callback) {

           @Override
           public void onJsonResponse(JSONObject response) {
               // Candidates come back as plain Place objects; malformed entries are skipped and a
               // missing array gives an empty list.
               JSONArray poiArr = response.optJSONArray("candidates");
               ArrayList<Place> cands = new ArrayList<Place>();
			   
               if (poiArr != null)
               for (int i = 0; i < poiArr.length(); i++) {
                   try {
                       JSONObject p = poiArr.getJSONObject(i);
                       cands.add(Place.deserializeFromJson(p));
                       
                   } catch (JSONException e) {
                	   e.printStackTrace();
                   }
               }
               
               // notify callback
               notifyCallback(ALEvents.USERSTAY_CANDIDATES_CALLBACK, cands);
           }

		 });       	
    }
      
    /**
      * Correct an incorrect placeId of a user stay
      * @param stayId Id of the record
      * @param poiId Id of the correct POI
      */
    public void correctUserStayWithPOI(  Long stayId, Integer poiId, ALEventListener callback ) {
         
        // Either id being negative throws before any request is made.
        if(stayId < 0 || poiId < 0) {
        	throw new InvalidParameterException("Invalid stay Id or poiId");
        }
        
        Bundle params = new Bundle();        
        // Both ids are carried in the path of the POST; the parameter bundle stays empty.
        String methodName = "/userstay/" + stayId +  "/groundtruth/correct/" +poiId + "/";
        mAsyncNetworkRunner.request(methodName, params, "POST",
				new ALBaseNetworkHandler(callback) {

				@Override
		        public void onJsonResponse(JSONObject response) throws Exception {	
				    ALLog.debug(TAG, "correctUserStayWithPOI: response=" + response);
		            UserStay stay = null;
		            // A missing or unparsable userStay field gives the callback null instead of a
		            // stay.
		            JSONObject p = response.optJSONObject("userStay");
		            if (p != null) {
		                try {
		                    stay = UserStay.deserializeFromJson(p);
		                } catch (JSONException e) {
		              	  e.printStackTrace();
		                }
		            }
		            
		            // notify callback
		            notifyCallback(ALEvents.CORRECT_USERSTAY_WITH_POI_CALLBACK, stay);
		        }
			});
        
       
    }        
        
	
    /**
      * Correct a place by user manual input
      * @param stayId Id of the record
      * @param placeName
      * @param address
      * @param category
      * @param latitude latitude in degrees
      * @param longitude longitude in degrees
      */
    public void correctUserStayWithUserInput(  Integer stayId,
                                                      String placeName,
                                                      String address,
                                                      PlaceCategory category,
                                                      double latitude, // wg format
                                                      double longitude, // wg format
                                                      ALEventListener callback) 
	        throws InvalidParameterException {
                                                          
      
        // Checks run in order: id, coordinates, name, then address, so the first failing one sets
        // the message.
        if(stayId < 0) {
        	throw new InvalidParameterException("Invalid stay Id");
        }
        
        if(! isValidLatLon(latitude, longitude)) {
        	throw new InvalidParameterException("invalid latitude or longitude");
        }
    	
        if(! assertString(placeName))
        	throw new InvalidParameterException("placeName is required");    	
        if(! assertString(address))
        	throw new InvalidParameterException("address is required");    	                
         Bundle params = new Bundle();
         params.putString("name", placeName);
         params.putString("address", address);
         params.putString("lat", String.valueOf((int)(1e6 * latitude)));
         params.putString("lng", String.valueOf((int)(1e6 * longitude)));
         // A null category falls back to GENERIC.
         if(category == null)
        	 category = PlaceCategory.GENERIC;
         // The category is sent as its enum ordinal, so reordering PlaceCategory changes the value
         // the server receives.
         params.putString("category", String.valueOf(category.ordinal()));
         
         String methodName = "/userstay/" + stayId +  "/createPersonalPOI/";
         mAsyncNetworkRunner.request(methodName, params, "POST",
					new ALBaseNetworkHandler(callback) {

		                @Override
		                public void onJsonResponse(JSONObject response) throws Exception {
		                	UserStay stay = null;
		                    JSONObject p = response.optJSONObject("userStay");
		                    if (p != null) {
		                        try {
		                        	stay = UserStay.deserializeFromJson(p);
		
		                        } catch (JSONException e) {
		                      	  e.printStackTrace();
		                        }
		                    }
		                    
		                    // notify callback
				            notifyCallback(ALEvents.CORRECT_USERSTAY_WITH_USER_INPUT_CALLBACK, stay);
		                }
				});       	
    }
    
    
    
    public void deleteUserStay(Long stayId, ALEventListener callback) 
	        throws InvalidParameterException {
    	
    	if(stayId < 0) 
     		throw new InvalidParameterException("Invalid stay Id");

    	
    	Bundle params = new Bundle();
    	// Deletion is sent as a POST carrying method=delete as a parameter; the callback gets null
    	// and no response body is read.
    	params.putString("method", "delete");
    	
    	String methodName = "/userstay/" + stayId + "/";
        mAsyncNetworkRunner.request(methodName, params, "POST", new ALBaseNetworkHandler(callback) {
        		
        		@Override
        		public void onJsonResponse(JSONObject response) throws Exception {    
        		    // notify callback
                    notifyCallback(ALEvents.DELETE_USERSTAY_CALLBACK, null);
        		}
        		
        });
    }
}
