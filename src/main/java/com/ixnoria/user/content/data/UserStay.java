/*
 * Holds one stay of the user at a location: its time span, its centroid as degrees times 10^6, the
 * chosen place and the candidate places. deserializeFromJson builds a stay from JSON and derives
 * the confidence flag from the parsed confident and feedback values. Identity rests on id alone,
 * through equals and hashCode. Callers read the selected place, which falls back to the first
 * candidate, and can measure each candidate's distance from the centroid.
 */
package com.ixnoria.user.content.data;

import android.location.Location;

import com.ixnoria.core.ALConstant;
import com.ixnoria.util.ALUtility;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * User Stay which the user has visited
 * 
 *
 */
public class UserStay implements Serializable
{
	private static final long serialVersionUID = -4710445253243256520L;

	/**
	 * Feedback codes 1 to 3 count as confident in isConfident; FEEDBACK_DELETE does not.
	 */
	public static final int FEEDBACK_NONE = 0;

	public static final int FEEDBACK_CORRECTION_WITH_PUBLIC_POI = 1;

	public static final int FEEDBACK_CORRECTION_WITH_PRIVATE_POI = 2;
	
	public static final int FEEDBACK_UPDATE = 3;

	public static final int FEEDBACK_DELETE = 100;

	protected static final byte STATE_PERMANENT = 0, STATE_TEMPORARY = 1;

	private static final int NO_PARENT = -1;

	private static final int CONFIDENT = 1;

	protected long id;

	protected long parentId;

	protected long startTime;

	protected long endTime;

	protected long deviceId;

	protected int centroidLatE6;

	protected int centroidLngE6;

	protected int state;

	protected int feedback;

	protected Place selectedPoi = null;

	protected boolean isConfident = true;

	protected int confident;

	protected boolean wifi;

	protected ArrayList<Place> candidates = new ArrayList<Place>();
	
	public static UserStay deserializeFromJson(JSONObject json) throws JSONException
	{
		UserStay s = new UserStay();

		// These six keys are required and throw JSONException when absent; the remaining keys fall
		// back to defaults.
		s.id = json.getLong("id");
		s.startTime = json.getLong("startTime");
		s.endTime = json.getLong("endTime");
		s.deviceId = json.getLong("deviceId");
		s.centroidLatE6 = json.getInt("centroidLatE6");
		s.centroidLngE6 = json.getInt("centroidLngE6");
		s.feedback = json.optInt("feedback", 0);
		s.state = json.optInt("state", 0);

		JSONObject truthJson = json.optJSONObject("selectedPoi");
		if (truthJson != null)
			s.selectedPoi = Place.deserializeFromJson(truthJson);

		JSONArray candJsonArr = json.optJSONArray("candidates");

		if (candJsonArr != null)
			for (int i = 0; i < candJsonArr.length(); i++)
			{
				JSONObject candidate = candJsonArr.getJSONObject(i);
				Place poi = Place.deserializeFromJson(candidate);
				s.candidates.add(poi);
			}

		s.confident = json.optInt("confident", CONFIDENT);
		s.parentId = json.optLong("parentId", NO_PARENT);

		// This must run after feedback and confident are read, because isConfident() derives its
		// answer from both; the field's initial true is always overwritten here.
		s.isConfident = s.isConfident();

		// Any positive wifi value means true; zero, a negative value or a missing key means false.
		s.wifi = (json.optInt("wifi", 0) > 0) ? true : false;
		return s;
	}

	@Override
	public int hashCode()
	{

		// Folds the 64-bit id the same way Long.hashCode does and adds 31, so equal ids give equal
		// hashes as equals requires; for id 5 the result is 36.
		return 31 + (int) (id ^ (id >>> 32));
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserStay other = (UserStay) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (selectedPoi != null)
			sb.append(selectedPoi.getName()).append("\n").append(selectedPoi.getAddress());
		// Both times are multiplied by 1000 before formatting, so startTime and endTime hold
		// seconds.
		sb.append(ALUtility.formatTime(startTime * 1000)).append(" - ").append(ALUtility.formatTime(endTime * 1000)).append("\n");
		sb.append("(").append(centroidLatE6).append(",").append(centroidLngE6).append(")\n");
		sb.append("[SID=" + id + "|PID=" + (selectedPoi != null ? selectedPoi.id : -1) + "|WIFI=" + wifi + "]").append("\n");
		return sb.toString();
	}

	/**
	 * Get the distance (in miles) between the candidate and the user stay
	 * 
	 * @param idx index of the candidate
	 * @return The distance (in miles) or -1.0f if the index is incorrect
	 */
	public float candidateDistance(int idx)
	{
		if (idx < 0 || idx >= candidates.size())
			return -1.0f;

		float[] results = new float[5];
		Place cand = candidates.get(idx);
		// E6 integers become degrees by dividing by 1E6, so 37123456 gives 37.123456; results[0]
		// receives the distance in meters.
		Location.distanceBetween(((double) this.centroidLatE6) / 1E6, ((double) this.centroidLngE6) / 1E6, ((double) cand.latE6) / 1E6,
				((double) cand.lngE6) / 1E6, results);

		// Meters are converted to miles, then rounding at hundredths keeps two decimals: 1.23456
		// miles gives round(123.456) = 123, which is returned as 1.23.
		return ((float) Math.round(results[0] / ALConstant.METERS_IN_ONE_MILE * 100)) / 100.0f;

	}

	public Place getSelectedPlace()
	{
		// An explicit selection wins; otherwise the first candidate stands in, so this can return
		// a place while hasSelectedPlace is false.
		if (selectedPoi != null)
			return selectedPoi;
		else if (candidates != null && candidates.size() > 0)
			return candidates.get(0);
		else
			return null;
	}

	public void setSelectedPlace(Place selectedPlace)
	{
		this.selectedPoi = selectedPlace;
	}

	public boolean hasSelectedPlace()
	{
		return selectedPoi != null;
	}

	public boolean isConfident()
	{
		// True when confident equals CONFIDENT (1) or feedback is one of the correction or update
		// codes; for example, confident 0 with feedback 100 gives false.
		return (confident == CONFIDENT || (feedback >= 1 && feedback <= 3)) ? true : false;
	}

	public long getId()
	{
		return id;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public int getCentroidLatE6()
	{
		return centroidLatE6;
	}

	public void setCentroidLatE6(int centroidLatE6)
	{
		this.centroidLatE6 = centroidLatE6;
	}

	public int getCentroidLngE6()
	{
		return centroidLngE6;
	}

	public void setCentroidLngE6(int centroidLngE6)
	{
		this.centroidLngE6 = centroidLngE6;
	}

	public ArrayList<Place> getCandidates()
	{
		// Returns the list itself, so additions or removals by the caller change this stay's
		// candidates.
		return this.candidates;
	}
	
	public boolean hasWifi()
	{
		return wifi;
	}


}
