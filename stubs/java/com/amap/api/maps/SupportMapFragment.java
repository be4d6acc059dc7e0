// Stand-in for the AMap map SDK: the map fragment; its view is a plain empty view, and getMap() gives the AMap stand-in.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final AMap map = new AMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		map.setView(view);
		return view;
	}

	public AMap getMap() {
		return map;
	}
}
