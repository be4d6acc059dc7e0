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
	 * Read as a place profile: the keys are the same, and the visit fields stay 0 when absent.
	 */
	public static Place deserializeFromJson(JSONObject json) throws JSONException
	{
		return PlaceProfile.deserializeProfileFromJson(json);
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
