package com.ixnoria.user.content.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place (POI) as the server sends it: coordinates in E6, and the keys read by
 * PlaceProfile without the visit fields.
 */
public class Place implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected long id;
	protected int latE6;
	protected int lngE6;
	protected int state;
	protected int internalCategoryId;
	protected String name;
	protected String address;
	protected String category;
	protected String source;
	protected String subCategory;
	protected String web;
	protected String phone;
	protected String iconUrl;
	protected String verificationCode;

	protected Place()
	{
	}

	/**
	 * id, latE6, lngE6 and name are required; the rest fall back to defaults.
	 */
	public static Place deserializeFromJson(JSONObject json) throws JSONException
	{
		Place poi = new Place();
		poi.id = Long.valueOf(json.getString("id"));
		poi.latE6 = json.getInt("latE6");
		poi.lngE6 = json.getInt("lngE6");
		poi.name = json.getString("name");
		poi.address = json.optString("address", "");
		poi.category = json.optString("category", "");
		poi.source = json.optString("source", "");
		poi.subCategory = json.optString("subCategory", "");
		poi.web = json.optString("web", "");
		poi.phone = json.optString("phone", "");
		poi.iconUrl = json.optString("iconUrl", "");
		poi.state = json.optInt("state", 0);
		poi.internalCategoryId = json.optInt("internalCategoryId", 1);
		poi.verificationCode = json.optString("verificationCode", "");
		return poi;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}

	public String getCategory()
	{
		return category;
	}
}
