/*
 * Lists AMap offline-map provinces, each row showing the province name with its download size and
 * a download button. The province list is taken once from the OfflineMapManager in the constructor
 * and reversed in place, and getView binds rows from it, tagging each button with the province
 * name. A button click reads that name back and runs the update check on a background thread. Back
 * on the UI thread it then either starts the download or shows a toast.
 */
package com.autonavi.smartcd.ui.adapter;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.ui.activity.OptionsActivity;
import com.autonavi.smartcd.utils.UIUtils;

import java.util.Collections;
import java.util.List;

/**
 * 离线地图数据ListView的适配器
 */
public class CityListAdapter extends BaseAdapter implements View.OnClickListener{

	private OfflineMapManager manager;
	private List<OfflineMapProvince> provinceList;
	private OptionsActivity mActivity;
	
	public CityListAdapter(OptionsActivity context, OfflineMapManager manager) {
		mActivity = context;
		this.manager = manager;
		// The manager's list is reversed in place, so row 0 is the last province the manager
		// returned; getCityList hands out this same reversed list.
		provinceList = this.manager.getOfflineMapProvinceList();
		Collections.reverse(provinceList);
	}
	
	public final List<OfflineMapProvince> getCityList() {
		return provinceList;
	}

	@Override
	public final int getCount() {
		return provinceList != null ? provinceList.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return provinceList != null ? provinceList.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Rows are inflated once and then recycled; the holder kept in the tag saves repeated
			// findViewById calls, and the click listener is attached only here because a recycled
			// button already has it.
			convertView = View.inflate(mActivity, R.layout.scd_options_item_citylist, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.btn = (Button) convertView.findViewById(R.id.scd_options_citylist_item_downbtn);
			holder.text = (TextView) convertView.findViewById(R.id.scd_options_citylist_item_text);
			holder.btn.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OfflineMapProvince province = provinceList.get(position);
		holder.text.setText(new StringBuilder()
			.append(province.getProvinceName()).append("(")
			.append(Formatter.formatFileSize(mActivity, province.getSize()))
			.append(")").toString()
		);
		holder.btn.setText(R.string.download_title);
		// onClick casts this tag back to a String and uses it as the province name, so it must
		// stay the name.
		holder.btn.setTag(province.getProvinceName());
		
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.scd_options_citylist_item_downbtn:
			final String name = (String) v.getTag();
			
			// The update check runs on its own thread because it may block; every step that
			// touches views or toasts is posted back with runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final boolean isUpdate = manager.updateOfflineMapProvinceByName(name);
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// When the check returns true, the download is started on the UI
								// thread and the list redrawn; when it returns false, a toast
								// formatted with the province name is shown.
								if (isUpdate) {
									try {
										manager.downloadByProvinceName(name);
										notifyDataSetChanged();
									} catch (AMapException e) {
										e.printStackTrace();
										UIUtils.showToast(mActivity, mActivity.getString(R.string.download_error));
									}
								} else {
									UIUtils.showToast(mActivity,
										mActivity.getString(R.string.option_download_offline_map_toast_unneccessary, name));
								}
							}
						});
					} catch (AMapException e) {
						// A check that throws is reported with the download-error toast, also
						// posted to the UI thread.
						e.printStackTrace();
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UIUtils.showToast(mActivity, mActivity.getString(R.string.download_error));
							}
						});
					}
				}
			}, "UpdateOfflineMapThread").start();
			break;
		}
	}
	
	/**
	 * Maps the SDK state code of a province to a status label. State 0 gives the download title
	 * while completeCode is 0 and the in-progress label after that. Any code not listed falls back
	 * to the download title.
	 */
	private String getDownloadStatus(OfflineMapProvince province) {
		String status = null;
		switch (province.getState()) {
		case -1: status = "失败"; break;
		case 2: status = "等待"; break;
		case 0: status = (province.getcompleteCode() == 0 ? mActivity.getString(R.string.download_title) : "下载中"); break;
		case 1: status = "解压"; break;
		case 3: status = "暂停"; break;
		case 5: status = "停止"; break;
		case 4: status = "成功"; break;
		default: status = mActivity.getString(R.string.download_title); break;
		}
		
		return status;
	}
	
	/**
	 *	高速缓存ViewHolder
	 */
	private class ViewHolder {
		private TextView text;
		private Button btn;
	}
}
