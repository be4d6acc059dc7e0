/*
 * Backs the list of top-level provinces whose offline data is downloaded through
 * TopProvinceDownManager. The constructor fetches a JSON description over HTTP on a worker thread
 * and builds TopProvince entries, each with its saved status from SharedPreferences. It swaps the
 * finished list in on the UI thread; until then the list is null and getCount returns 0. getView
 * picks each button's text, icon and enabled state from the province's status code. onClick starts
 * a download for the province stored in the button's tag and marks it as downloading.
 */
package com.autonavi.smartcd.ui.adapter;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.autonavi.smartcd.R;
import com.autonavi.smartcd.manager.TopProvinceDownManager;
import com.autonavi.smartcd.model.TopProvince;
import com.autonavi.smartcd.ui.activity.OptionsActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

/**
 * 离线地图数据ListView的适配器
 */
public class ProvinceListAdapter extends BaseAdapter implements View.OnClickListener {
	private OptionsActivity mActivity;
	private List<TopProvince> provinceList;
	/**
	 * Stores each province's status under the key adcode + "_status"; a province with no stored
	 * value starts at status 0.
	 */
	private SharedPreferences mSp;// SharedPreferences存储引擎
	private SharedPreferences.Editor editor;

	public ProvinceListAdapter(OptionsActivity activity) {
		mActivity = activity;
		// 从SharedPreferences中获取数据，先获取存储引用
		if (mSp == null) {
			mSp = PreferenceManager.getDefaultSharedPreferences(mActivity);
		}
		if (editor == null) {
			editor = mSp.edit();
		}
		// 线程处理文件获取的二级省份信息
		new Thread() {
			@Override
	        public void run() {
				String path = com.autonavi.smartcd.utils.Const.url("http://10.19.2.8:8080/smartcd/top/province/city.json");// 获取最终文件的路径
				// 解析json文件
				if (readFile(path) != null) {
				JSONObject jsonObj = JSONObject.parseObject(readFile(path));
				JSONArray jsonArray = jsonObj.getJSONArray("city");
				// Slots follow the order of the JSON "city" array, so rows appear in file order;
				// the id, size and version fields feed adcode, dataSize and gridId.
				TopProvince[] tmpList = new TopProvince[jsonArray.size()];// 用于存放二级省份数据
				for (int i = 0; i < jsonArray.size(); i++) {// 遍历二级省份信息
					tmpList[i] = new TopProvince();
					JSONObject tmp = jsonArray.getJSONObject(i);
					tmpList[i].name = tmp.getString("name");;
					tmpList[i].adcode = tmp.getIntValue("id");
					tmpList[i].dataSize = tmp.getIntValue("size");
					// Status is restored per adcode, e.g. adcode 110000 reads the key
					// 110000_status, defaulting to 0.
					tmpList[i].status=(short) mSp.getInt(tmpList[i].adcode + "_status", 0);
					tmpList[i].gridId = tmp.getString("version");
				}
				final List<TopProvince> list = Arrays.asList(tmpList);// 遍历结束将 数组转成List
				mActivity.runOnUiThread(new Runnable() {// 返回主线程，列表在主线程换上并通知
					@Override
					public void run() {
						// The field is replaced only here on the UI thread, after the list is
						// fully built, so getCount and getView see either null or the complete
						// list.
						provinceList = list;
						notifyDataSetChanged();
					}
				});
				}
			}
		}.start();
	}

	
	/**
	 * Downloads the whole resource at url with a 5 second connect timeout and returns it as a
	 * gb2312-decoded string. Returns null if any step throws. The stream is closed in the finally
	 * block whether or not reading succeeded.
	 */
	public String readFile(String url){
	    InputStream is = null;
	    StringBuffer sb = new StringBuffer();
	    try {
	        URL conUrl = new URL(url);
	        URLConnection con = conUrl.openConnection();
	        con.setConnectTimeout(5000);
	        is = con.getInputStream();
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        byte[] bs = new byte[1024];
	        int len;
	        while ((len=is.read(bs)) != -1) {
	            bos.write(bs, 0, len);
	        }
	        // 读完再按gb2312解码，跨块的字符不被拆开
	        sb.append(new String(bos.toByteArray(), "gb2312"));
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    } finally {
	        try {
	            if (is != null) {
	                is.close();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	
	
	public final List<TopProvince> getCityList() {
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

	/**
	 * Percentage shown on rows in status 10; while it is 0 those rows show the downloading label
	 * instead of a number.
	 */
	public int cent = 0;
	/**
	 * Counts getView calls only for the log message.
	 */
	public int getViewCallCount=0;
	/**
	 * Set by onClick; while true, every row in status 0 gets a disabled button, so no further
	 * download can be started from those rows.
	 */
	public boolean isClicked = false;

	// 关键部分
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Log.v("getView", "getview is invoked!"+getViewCallCount+++" positon="+position);
		
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.scd_options_item_provincelist, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.btn = (Button) convertView.findViewById(R.id.scd_options_provincelist_item_downbtn);
			holder.text = (TextView) convertView.findViewById(R.id.scd_options_provincelist_item_text);

			holder.btn.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopProvince province = provinceList.get(position);
		holder.text.setText(province.name);// 将二级省份名填入
		// Status 2 (finished) is kept as is. Any other status becomes 10 when the download manager
		// reports the province as downloading. The change is written to the shared TopProvince
		// object, not just the row.
		if (province.status != 2) {
			// 如果不是已完成,查看是否在下载
			if (TopProvinceDownManager.getInstance().isDownloading(province)) {
				province.status = 10;// 如果正在下载，则设置item状态为下载中
			}
		}
		// 判断二级省份状态
		switch (province.status) {
		case 0:
			// 未下载,则按钮显示文件大小
			holder.btn.setText(Formatter.formatFileSize(mActivity, province.dataSize));
			holder.btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stat_sys_download_anim0, 0, 0, 0);
			holder.btn.setEnabled(true);
			break;
		case 1:
			// 暂停中,则按钮显示文件大小
			holder.btn.setText(Formatter.formatFileSize(mActivity, province.dataSize));
			holder.btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stat_sys_download_anim3, 0, 0, 0);
			holder.btn.setEnabled(true);
			break;
		case 2:
			// 已完成
			holder.btn.setText(R.string.finished);
			holder.btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_select_all, 0, 0, 0);
			holder.btn.setEnabled(false);
			break;
		case 10:
			// 下载中,显示百分比
			if (cent != 0) {
				holder.btn.setText(cent + "%");// 百分比不为零，与进度条同步
			} else {
				holder.btn.setText(R.string.downloading);// 进度条为零，表示还未开始下载，则显示 下载中....
			}
			// 设置下载动画图标并启动
			holder.btn.setCompoundDrawablesWithIntrinsicBounds(R.anim.downloading_animation, 0, 0, 0);
			holder.btn.setEnabled(false);
			AnimationDrawable anim = (AnimationDrawable) holder.btn.getCompoundDrawables()[0];
			anim.start();
			break;
		default:
			holder.btn.setText(Formatter.formatFileSize(mActivity, province.dataSize));
			holder.btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stat_sys_download_anim0, 0, 0, 0);
			holder.btn.setEnabled(true);
			break;
		}
		// Applied after the switch, so for status 0 it overrides the enabled state chosen above;
		// other statuses keep theirs.
		if (province.status == 0) {
			if (isClicked) {
				holder.btn.setEnabled(false);
			} else {
				holder.btn.setEnabled(true);
			}
		}
		// onClick takes the TopProvince back from this tag, so rebinding a recycled button also
		// changes which province its click downloads.
		holder.btn.setTag(province);
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.scd_options_provincelist_item_downbtn:
			if (v instanceof Button) {
				// Setting the flag and notifying first makes every status-0 row rebind with a
				// disabled button; the clicked button is then changed directly so it shows the
				// downloading state at once.
				isClicked = true;
				notifyDataSetChanged();
				((Button) v).setText(R.string.downloading);
				((Button) v).setCompoundDrawablesWithIntrinsicBounds(R.anim.downloading_animation, 0, 0, 0);
				TopProvince province = (TopProvince) v.getTag();
				TopProvinceDownManager.getInstance().startDownloadFile(mActivity, province);
				// Marking status 10 keeps the row in the downloading state on later binds, even
				// before the manager reports it as downloading.
				province.status = 10;
				AnimationDrawable anim = (AnimationDrawable) ((Button) v).getCompoundDrawables()[0];
				anim.start();
			}
			break;
		}
	}

	/**
	 * 高速缓存ViewHolder
	 */
	private class ViewHolder {
		private TextView text;
		private Button btn;
	}

}
