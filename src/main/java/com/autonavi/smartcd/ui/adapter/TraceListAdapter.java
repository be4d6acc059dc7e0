/*
 * Shows the trips held by TraceListActivity, one row per TraceSummary with score, date, distance,
 * duration, addresses, counts and upload progress. Rows whose upload is over get a checkbox;
 * checked row positions are kept in checkedPosition, and they switch the activity's option button
 * between select-all and delete. The row whose traceId matches mCurrentId is highlighted and its
 * holder remembered, so refreshCurrView can refill just that row from a newer summary. Tapping the
 * score or date opens DriveScoreActivity for that trace.
 */
package com.autonavi.smartcd.ui.adapter;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autonavi.smartcd.R;
import com.autonavi.smartcd.model.TimeFormat;
import com.autonavi.smartcd.model.TraceSummary;
import com.autonavi.smartcd.ui.activity.DriveScoreActivity;
import com.autonavi.smartcd.ui.activity.TraceListActivity;
import com.autonavi.smartcd.utils.LogUtils;
import com.autonavi.smartcd.utils.UIUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TraceListAdapter extends BaseAdapter implements View.OnClickListener {
	private TraceListActivity mActivity;

	// 选择删除的列表
	private List<Integer> checkedPosition = new ArrayList<Integer>();
	/**
	 * Index of the row showing the current trace; -1 until such a row has been bound.
	 */
	private int mCurrentPosition = -1;
	/**
	 * Holder of the last bound current-trace row, used by refreshCurrView.
	 */
	private ViewHolder currHolder = null;
	private int mCurrentId;
	
	public TraceListAdapter(TraceListActivity context,int currentId) {
		mActivity = context;
		mCurrentId = currentId;
	}
	/**
	 * Tag 0 goes with the select-all label when nothing is checked, and tag 1 with the delete
	 * label otherwise, so the tag tells which mode the button is in.
	 */
	public final void changeOptionBtn() {
		if (checkedPosition == null || checkedPosition.isEmpty()) {
			mActivity.getOptionBtn().setText(R.string.select_all);
			mActivity.getOptionBtn().setTag(Integer.valueOf(0));
		} else {
			mActivity.getOptionBtn().setText(R.string.delete_traces);
			mActivity.getOptionBtn().setTag(Integer.valueOf(1));
		}
	}

	public final List<Integer> getCheckedPosition() {
		return checkedPosition;
	}

	/**
	 * Besides counting, this shows the empty-list text and hides the option button when there are
	 * no traces, and does the reverse otherwise, so every layout pass keeps those views in step
	 * with the data.
	 */
	@Override
	public final int getCount() {
		int count = 0;
		if (mActivity.getTraces() == null || mActivity.getTraces().isEmpty()) {
			mActivity.getNoListTV().setVisibility(View.VISIBLE);
			mActivity.getOptionBtn().setVisibility(View.GONE);
		} else {
			mActivity.getNoListTV().setVisibility(View.GONE);
			mActivity.getOptionBtn().setVisibility(View.VISIBLE);
			count = mActivity.getTraces().size();
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		return mActivity.getTraces().get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	public final int getCurrentPosition() {
		return mCurrentPosition;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only the checkbox, score and date views get this adapter as click listener, once per
		// inflated row.
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.scd_tracelist_item, null);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.scd_item_delete_checkbox);
			holder.score = (TextView) convertView.findViewById(R.id.scd_item_score);
			holder.monthDay = (TextView) convertView.findViewById(R.id.scd_item_date_month_year);
			holder.edogCount = (TextView) convertView.findViewById(R.id.scd_item_edogcount);
			holder.forbbiden = (TextView) convertView.findViewById(R.id.scd_item_forbbiden);
			holder.length = (TextView) convertView.findViewById(R.id.scd_item_length);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.scd_item_progress);
			holder.time = (TextView) convertView.findViewById(R.id.scd_item_time);
			holder.addStart = (TextView) convertView.findViewById(R.id.scd_item_start);
			holder.addEnd = (TextView) convertView.findViewById(R.id.scd_item_end);
			holder.checkbox.setOnClickListener(this);
			holder.score.setOnClickListener(this);
			holder.monthDay.setOnClickListener(this);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TraceSummary traceSummary = mActivity.getTraces().get(position);
		// A null entry returns the row without binding it, so it may still show the trace it was
		// recycled from.
		if (traceSummary == null) {
			LogUtils.e("TraceSummary NULL!!! " + position);
			return convertView;
		}
		
		fillViewContent(position, holder, traceSummary);
		// traceId is stored so that refreshCurrView can tell whether the remembered holder still
		// shows the current trace after recycling.
		holder.traceId = traceSummary.traceId; 
		// Both branches set a background, because a recycled row that was highlighted would
		// otherwise keep the highlight.
		if (traceSummary.traceId == mCurrentId) {
			mCurrentPosition = position;
			currHolder = holder;
			convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.curr_trace_bg));

		} else {
			
			convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.app_bg_color));
		}
		return convertView;
	}

	@Override
	public final void onClick(View v) {
		// All three clickable views carry their row position as an Integer tag, set in
		// fillViewContent.
		Integer position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.scd_item_delete_checkbox:
			CheckBox checkbox = (CheckBox) v;
			// position is an Integer, so contains and remove match by value, not list index; e.g.
			// removing 3 deletes the entry 3 wherever it sits in the list.
			if (checkedPosition.contains(position)) {
				if (checkedPosition.remove(position)) {
					checkbox.setChecked(false);
				}
			} else {
				if (checkedPosition.add(position)) {
					checkbox.setChecked(true);
				}
			}

			changeOptionBtn();
			break;
		case R.id.scd_item_score:
		case R.id.scd_item_date_month_year:
			// The tagged position indexes the activity's current list; an index that throws and a
			// negative score both end in the same no-score toast.
			List<TraceSummary> list = mActivity.getTraces();
			if (list == null || list.isEmpty()) {
				LogUtils.w("轨迹集合为空！！！");
				return;
			}
			try {
				TraceSummary summary = list.get(position);
				if (summary.traceScore < 0) {
					UIUtils.showToastLong(mActivity, "这条轨迹没有评分");
					return;
				}
				Intent scoreIntent = new Intent(mActivity, DriveScoreActivity.class);
				scoreIntent.putExtra("summary", summary);
				mActivity.startActivity(scoreIntent);
			} catch (Exception e) {
				e.printStackTrace();
				UIUtils.showToastLong(mActivity, "这条轨迹没有评分");
			}
			break;
		default:
			break;
		}
	}

	public void refreshCurrView(TraceSummary summary) {
		// Refills only while the remembered holder still shows mCurrentId; a holder recycled for
		// another trace would otherwise get the current trace's data.
		if (currHolder != null && currHolder.traceId == mCurrentId) {
			fillViewContent(mCurrentPosition, currHolder, summary);
		}
	}
	public final void selectAll() {
		// Each unchecked row whose upload percent is at least 100 gets checked, and every other
		// row is unchecked, including rows already checked. For example, with rows 0 and 1
		// finished and only 0 checked, the result is only 1 checked. getCount runs each iteration,
		// with its view side effects.
		for (int i = 0; i < getCount(); ++i) {
			if (!checkedPosition.contains(i) && getPercent(mActivity.getTraces().get(i)) >= 100) {
				checkedPosition.add(i);
			} else {
				checkedPosition.remove(Integer.valueOf(i));
			}
		}
		notifyDataSetChanged();
		changeOptionBtn();
	}
	public void setCurrentId(int traceId) {
		mCurrentId = traceId;
	}

	

	private void fillViewContent(int position, ViewHolder holder, TraceSummary traceSummary) {
		holder.length.setText(getFormatLength(traceSummary.traceMeter));
		holder.edogCount.setText(String.valueOf(traceSummary.eDogCnt));
		holder.forbbiden.setText(String.valueOf(traceSummary.overSpeedCnt));
		// Upload progress as an integer percent, e.g. 512 of 2048 bytes gives 25.
		int percent = getPercent(traceSummary.uploadByte, traceSummary.traceByte);
		holder.progress.setProgress(percent);
		holder.score.setTag(Integer.valueOf(position));
		// Scores outside 0 to 100 show a dash; otherwise the value shown is the integer mean of
		// trace and oil score, e.g. 80 and 91 give 85.
		if (traceSummary.traceScore < 0 || traceSummary.traceScore > 100) {
			holder.score.setText("-");
		} else {
			holder.score.setText(Html.fromHtml(mActivity.getString(R.string.trace_score, Integer.valueOf((traceSummary.traceScore + traceSummary.oilScore) / 2))));
		}
		holder.monthDay.setTag(Integer.valueOf(position));
		TimeFormat start = traceSummary.startTime;
		// Date label is month then day, e.g. month 3, day 7 shows 3月7日.
		holder.monthDay.setText(new StringBuilder().append((short) start.month).append("月")
				.append((short) start.day).append("日").toString());
		TimeFormat end = traceSummary.endTime;
		// Empty addresses are set to an empty string so a recycled row doesn't keep the text of
		// another trace.
		if (!TextUtils.isEmpty(traceSummary.startAddress)) {
			holder.addStart.setText(traceSummary.startAddress);
			holder.addStart.setSelected(true);
		} else {
			holder.addStart.setText("");
		}
		if (!TextUtils.isEmpty(traceSummary.endAddress)) {
			holder.addEnd.setText(traceSummary.endAddress);
			holder.addEnd.setSelected(true);
		} else {
			holder.addEnd.setText("");
		}
		// Duration in whole seconds from the millisecond difference between end and start time.
		int timeCost = (int) ((end.getMillseconds() - start.getMillseconds()) / 1000);
		holder.time.setText(getFormatTime(timeCost));

		holder.checkbox.setTag(Integer.valueOf(position));
		short uploadOver = (short) traceSummary.uploadOver;
		// A trace whose upload is not over gets a hidden, disabled checkbox and is dropped from
		// checkedPosition each time its row is bound.
		if (uploadOver == 0) {
			holder.checkbox.setEnabled(false);
			holder.checkbox.setChecked(false);
			holder.checkbox.setVisibility(View.INVISIBLE);
			checkedPosition.remove(Integer.valueOf(position));
		} else {
			holder.checkbox.setEnabled(true);
			holder.checkbox.setChecked(checkedPosition.contains(position));
			holder.checkbox.setVisibility(View.VISIBLE);
		}
	}
	private class ViewHolder {
		private TextView score;
		private TextView length;
		private TextView addStart;
		private TextView addEnd;
		private TextView monthDay;
		private TextView time;
		private TextView edogCount;
		private TextView forbbiden;
		private CheckBox checkbox;
		private ProgressBar progress;
		private int traceId;
	}
	
	/**
	 * Below 1000 it shows whole meters; from 1000 up it shows kilometres with at most one decimal
	 * in the default locale, e.g. 1530 gives 1.5公里 and 999 gives 999米.
	 */
	private String getFormatLength(int meter) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		return meter >= 1000 ? new StringBuilder().append(nf.format(meter / 1000F)).append("公里").toString() : new StringBuilder()
				.append(meter).append("米").toString();
	}

	/**
	 * Over an hour shows hours and minutes, 60 to 3600 seconds shows minutes only, and less shows
	 * seconds; e.g. 3725 gives 1小时2分钟, exactly 3600 gives 60分钟, and 59 gives 59秒.
	 */
	private String getFormatTime(int second) {
		String timeCost = null;

		if (second > 3600) {
			timeCost = new StringBuilder().append((int) (second / 3600F)).append("小时")
					.append((int) ((second % 3600F) / 60F)).append("分钟").toString();
		} else if (second >= 60) {
			timeCost = new StringBuilder().append((int) (second / 60F)).append("分钟").toString();
		} else {
			timeCost = new StringBuilder().append(second).append("秒").toString();
		}

		return timeCost;
	}

	/**
	 * Non-zero totals give a truncated integer percent, e.g. 1 of 3 bytes gives 33.
	 */
	private int getPercent(int uploadByte, int traceByte) {
		// 没有记录字节的轨迹上传进度为0
		return traceByte == 0 ? 0 : uploadByte * 100 / traceByte;
	}
	private int getPercent(TraceSummary summary) {
		return getPercent(summary.uploadByte, summary.traceByte);
	}
}
