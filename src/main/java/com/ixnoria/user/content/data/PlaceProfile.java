/*
 * Extends a place with visit history (first and last visit times and a visit count) and builds it
 * from a JSON object. Both static factories go through deserializeProfileFromJson, and profiles
 * sort by name without regard to case.
 */
package com.ixnoria.user.content.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile information of a place
 * 
 *
 */
public class PlaceProfile extends Place implements Comparable<PlaceProfile> {
	private static final long serialVersionUID = -1520229008240420933L;
	protected long timeOfFirstVisit;
	protected long timeOfLastVisit;
	protected int visitCount;
	
	
	/**
	 * Returns the profile typed as Place; use deserializeProfileFromJson when the visit fields are
	 * needed.
	 */
	public static Place deserializeFromJson(JSONObject json) throws JSONException
	{
		return deserializeProfileFromJson(json);
	}
	
	/**
	 * Only id, latE6, lngE6 and name are required, and a missing one throws JSONException; every
	 * other key falls back to a default. The id is read as a string and then parsed, so a
	 * non-numeric id throws NumberFormatException.
	 */
	public static PlaceProfile deserializeProfileFromJson(JSONObject json) throws JSONException
	{
		PlaceProfile poi = new PlaceProfile();
		poi.id = Long.valueOf(json.getString("id"));
		poi.address = json.optString("address", "");
		poi.category = json.optString("category", "");
		
		poi.latE6 = json.getInt("latE6");
		poi.lngE6 = json.getInt("lngE6");
		poi.name = json.getString("name");        
		poi.source = json.optString("source", "");
		poi.subCategory = json.optString("subCategory", "");
		poi.web = json.optString("web", "");
		poi.phone = json.optString("phone", "");
		
		poi.iconUrl = json.optString("iconUrl", "");
		poi.state = json.optInt("state", 0);
		// Visit keys are all lowercase, unlike the camelCase keys above; when they are absent the
		// count and both times stay at 0.
		poi.visitCount = json.optInt("visitcount", 0);
		poi.timeOfLastVisit = json.optLong("timeoflastvisit", 0);
		poi.timeOfFirstVisit = json.optLong("timeoffirstvisit", 0);
		poi.internalCategoryId = json.optInt("internalCategoryId", 1);                
              
		poi.verificationCode = json.optString("verificationCode", "");
		
		return poi;
	}

    @Override
    public int compareTo(PlaceProfile another)
    {
        // The comparison ignores case, so "cafe" and "Cafe" compare as equal and keep their
        // relative order under a stable sort.
        return this.name.compareToIgnoreCase(another.name);
    }
	
    public int getVisitCount()
	{
		return visitCount;
	}

	public long getTimeOfLastVisit()
	{
		return timeOfLastVisit;
	}

	public long getTimeOfFirstVisit()
	{
		return timeOfFirstVisit;
	}
	
}
